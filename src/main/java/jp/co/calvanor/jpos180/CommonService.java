/*
 * Provides the shared base for the device services. It holds the open, claim, enable, freeze and
 * power state that the getters and setters read, guards calls through the check methods, and
 * delivers events through a queue and a background thread. Subclasses implement open, claim,
 * enable, release, checkHealth and directIO, and must call startJposEventThread with the callbacks
 * before any event is queued or fired, because the queue and cb are null until then. Changes to
 * the flags reach that thread through notifyJposEvent. close stops the thread and waits in 10 ms
 * steps until it has ended.
 */
package jp.co.calvanor.jpos180;

import java.util.Calendar;
import java.util.Date;

import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.EpsonJposServiceInstance;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * Implementing JposConst and the other constant interfaces lets the code use names such as
 * JPOS_S_CLOSED and JPOS_E_ILLEGAL without qualifying them.
 */
public abstract class CommonService implements BaseService,JposConst,EpsonExtendedConst,CommConst, EpsonJposServiceInstance{

	public static final int DEVICE_SERVICE_VERSION = 1008103; //V1.8.103

	protected JposEntry m_JposEntry = null;
	
	//== TimeGuard機能用 ==
	private boolean m_bTimeGuard = false; //TimeGuardのON/OFF

	/**
	 * Holds the cutoff as epoch milliseconds and is set only when m_bTimeGuard is true.
	 */
	private long m_lTimeGuard;
	//=====================

	//OS種類の判断用
	public static boolean g_bWindows = false;

	public static final byte[] POWER_ON_DATA = {(byte)';', (byte)'1', (byte)0x00};
	public static final byte[] POWER_OFF_DATA = {(byte)';', (byte)'0', (byte)0x00};


	//EventCallbacks
	protected EventCallbacks cb = null;

	//EventSource
	protected BaseControl m_EventSource = null;

	//JPOSEVENT にための Object
	protected JposEventThread m_JposEventThread = null;

	//JposEventQueue
	protected JposEventQueue m_JposEventQueue = null;

	//オープンフラグ
	protected boolean m_bOpened = false;

	//CheckHealth 情報
	protected String      m_strCheckHealthText = "";

	//Claim 状態フラグ
	protected volatile boolean   m_bClaimed = false;

	//DeviceEnabled 状態フラグ
	protected volatile boolean  m_bDeviceEnabled = false;

	//DataEventEnabled 状態フラグ
	protected volatile boolean	m_bDataEventEnabled = true;

	//FreezeEvents 状態フラグ
	protected  volatile boolean m_bFreezeEvents = false;

	//DeviceServiceDescription
	protected String      m_strDeviceServiceDescription = "";

	//DeviceServiceVersion
	protected int         m_iDeviceServiceVersion = 0;

	//PhysicalDeviceDescription
	protected String      m_strPhysicalDeviceDescription = "";

	//PhysicalDeviceName
	protected String      m_strPhysicalDeviceName = "";

	//1-CLOSED,2-IDLE,3-BUSY,4-ERROR
	protected  volatile int m_iState = JPOS_S_CLOSED;

	//PowerReporting
	protected int         m_iCapPowerReporting = JPOS_PR_NONE;

	//PowerNotify
	protected  volatile int         m_iPowerNotify  = JPOS_PN_DISABLED;

	//PowerState
	protected  volatile int         m_iPowerState   = JPOS_PS_UNKNOWN;


	//ClaimedChecked
	protected boolean     m_bCheckedClaimed = true;

	//DeviceEnabledChecked
	protected boolean     m_bCheckedDeviceEnabled = true;

	//DataEventEnabledChecked
	protected boolean     m_bCheckedDataEventEnabled = false;

	//設定されているポートタイプ USB or 通信ポート(COM or LPT)
	protected int         m_iPortType = 0;

	public CommonService()
	{
		//system property "ShowInfomation" が指定されていればTimeGuard情報を表示する。
		if(System.getProperty("ShowInfomation") != null){
			System.out.println("TimeGuard is " + m_bTimeGuard);
		}
		
		if(m_bTimeGuard){

			int y = 2002;
			int m = 7;
			int d = 1;
			
			Calendar clr = Calendar.getInstance();
			clr.set(y, m, d, 0 ,0 , 0);
			Date dt = clr.getTime();

			m_lTimeGuard = dt.getTime();
			if(System.getProperty("ShowInfomation") != null){
				System.out.println("TimeGuard time is " + dt.toString());
			}

			if(System.currentTimeMillis() >= m_lTimeGuard){
				System.out.println("Available period has expired.");
				//有効期限切れの場合は配列の範囲外に書き込んで例外を発生させ、
				//初期化されないようにする。
				byte[] ber = new byte[1];
				ber[2] = 0;
			}
		}

		// Every construction checks os.name again; for example "Windows Server" lowercases to text
		// containing "window". The static flag is set to true here but never set back to false in
		// this class, so it applies to all instances.
		if(System.getProperty("os.name").toLowerCase().indexOf("window") != -1){
			//windows系
			g_bWindows = true;
		}

	}
	/**
	 * Only an opened service is closed; when m_bOpened is false the call does nothing.
	 */
	public void deleteInstance() throws JposException{
		//クローズされていない場合はクローズ処理実行。
		if( m_bOpened ) {
			close() ;
		}
	}

	public void setEntry(JposEntry entry){
		m_JposEntry = entry;
	}

	/**
	 * This getter and the others below call checkOpened first, so reading them while closed throws
	 * JPOS_E_CLOSED.
	 */
	public String getCheckHealthText() throws JposException {
		checkOpened();
		return m_strCheckHealthText;
	}

	public boolean getClaimed() throws JposException {
		checkOpened();
		return m_bClaimed;
	}

	/**
	 * Wakes every thread waiting on this service's monitor. It must be synchronized because
	 * notifyAll called without owning the monitor throws IllegalMonitorStateException.
	 */
	public synchronized void callNotify(){
		notifyAll();
	}


	public boolean getDeviceEnabled() throws JposException {
		checkOpened();
		return m_bDeviceEnabled;
	}

	public String getDeviceServiceDescription() throws JposException {
		checkOpened();
		return m_strDeviceServiceDescription;
	}

	/**
	 * Unlike the other getters, this one skips checkOpened, so it can be read before open.
	 */
	public int getDeviceServiceVersion() throws JposException {
		return m_iDeviceServiceVersion;
	}

	public boolean getFreezeEvents() throws JposException {
		checkOpened();
		return m_bFreezeEvents;
	}

	public String getPhysicalDeviceDescription() throws JposException {
		checkOpened();
		return m_strPhysicalDeviceDescription;
	}

	public String getPhysicalDeviceName() throws JposException {
		checkOpened();
		return m_strPhysicalDeviceName;
	}

	/**
	 * Reports JPOS_S_CLOSED whenever m_bOpened is false, whatever m_iState holds, so a stale state
	 * is never reported after close.
	 */
	public int getState() {
		if( !m_bOpened ){
			return JPOS_S_CLOSED;
		} else {
			return m_iState;
		}
	}

	public int getCapPowerReporting() throws JposException {
		checkOpened();
		return m_iCapPowerReporting;
	}

	public int getPowerNotify() throws JposException {
		checkOpened();
		return m_iPowerNotify;
	}

	/**
	 * Checks run in order: open, then not enabled, then capability, then range. For example,
	 * JPOS_PN_DISABLED with no power reporting passes every check and is stored, while an unknown
	 * value fails only at the range check.
	 */
	public void setPowerNotify(int iPowerNotify) throws JposException {
		checkOpened();

		if( m_bDeviceEnabled ){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,"Device already enabled");
		}

		if( (m_iCapPowerReporting == JPOS_PR_NONE) && (iPowerNotify == JPOS_PN_ENABLED) ){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,"Device does not support power reporting");
		} else if( (iPowerNotify != JPOS_PN_ENABLED) && (iPowerNotify != JPOS_PN_DISABLED) ){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,7001);
		} else {
			//有効に変更可能。
			m_iPowerNotify = iPowerNotify;
		}
	}

	/**
	 * Only a real change is pushed to the event thread; setting the same value again does nothing.
	 * The method is synchronized on the same monitor that callNotify uses.
	 */
	public synchronized void setFreezeEvents(boolean bFreezeEvents) throws JposException {
		checkOpened();

		if( m_bFreezeEvents != bFreezeEvents ){
			m_bFreezeEvents = bFreezeEvents;
			//イベントスレッドにフラグを渡す。
			notifyJposEvent();
		}
	}

	public int getPowerState() throws JposException {
		checkOpened();

		return m_iPowerState;
	}


	protected void checkOpened() throws JposException {
		if (m_bOpened == false)
		{
			//101 - Device is closed.
			throw JposExceptionEx.getObject( JPOS_E_CLOSED );
		}
	}

	/**
	 * Order matters: a closed device is reported before the subclass's exclusive-access check, and
	 * that check comes before the not-claimed error.
	 */
	protected void checkOpenClaim() throws JposException {
		checkOpened();
		checkExclusiveAccess() ;

		if( m_bClaimed == false )
		{
			//103 - Device is not claimed.
			throw JposExceptionEx.getObject( JPOS_E_NOTCLAIMED );
		}
	}

	/**
	 * Requires only open and enabled; claim is not checked here.
	 */
	protected void checkOpenEnable() throws JposException {
		checkOpened();

		if( m_bDeviceEnabled == false )
		{
			//105 - Device is not enabled.
			throw JposExceptionEx.getObject( JPOS_E_DISABLED );
		}
	}

	/**
	 * For example, an open device that is neither claimed nor enabled gets JPOS_E_NOTCLAIMED, not
	 * JPOS_E_DISABLED, because claim is tested first.
	 */
	protected void checkOpenClaimEnable() throws JposException {
		checkOpened();
		checkExclusiveAccess() ;

		if( m_bClaimed == false )
		{
			//103 - Device is not claimed.
			throw JposExceptionEx.getObject( JPOS_E_NOTCLAIMED );
		}

		if( m_bDeviceEnabled == false )
		{
			//105 - Device is not enabled.
			throw JposExceptionEx.getObject( JPOS_E_DISABLED );
		}
	}

	//排他アクセスのチェック（必要に応じてサブクラスで実装）
	protected void checkExclusiveAccess() throws JposException {
	}

	/**
	 * Subclasses run the actual health check here; HealthDialog calls it when its command button
	 * is pressed.
	 */
	protected abstract void actionCheckHealth() throws JposException;

	/**
	 * The base close only stops the event thread; it does not change m_bOpened.
	 */
	public void close() throws JposException
	{
		stopJposEventThread();
	}

	/**
	 * Passes the event straight to the callbacks stored by startJposEventThread, so cb must
	 * already be set; the other fire methods below work the same way.
	 */
	protected void fireDataEvent(DataEvent e)
	{
		cb.fireDataEvent(e);
	}

	protected void fireDirectIOEvent(DirectIOEvent e)
	{
		cb.fireDirectIOEvent(e);
	}

	protected void fireErrorEvent(ErrorEvent e)
	{
		cb.fireErrorEvent(e);
	}

	protected void fireOutputCompleteEvent(OutputCompleteEvent e)
	{
		cb.fireOutputCompleteEvent(e);
	}

	protected void fireStatusUpdateEvent(StatusUpdateEvent e)
	{
		cb.fireStatusUpdateEvent(e);
	}

	/**
	 * Drops a StatusUpdateEvent while the device is disabled; all other events, and status updates
	 * while enabled, are queued.
	 */
	protected void addEventObject(JposEvent je)
	{
		if (!((je instanceof StatusUpdateEvent) && (m_bDeviceEnabled == false)))
		{
			m_JposEventQueue.addObject(je);
		}
	}

	/**
	 * Queues any event, including a status update while the device is disabled.
	 */
	protected void addEventObjectSpecial(JposEvent je)
	{
		m_JposEventQueue.addObject(je);
	}

	/**
	 * The thread and queue are created only on the first call; later calls reuse them and only
	 * replace cb. The flags are passed before start() so the thread begins with the current state,
	 * and as a daemon thread it does not keep the JVM running.
	 */
	protected void startJposEventThread(EventCallbacks cb) throws JposException
	{
		m_EventSource = cb.getEventSource();
    	// A null event source throws before any thread is created or cb is stored.
    	if (m_EventSource == null) {
    		//106 - EventSourceがnull
    		throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "EventSource is null." );
		}

		if (m_JposEventThread == null) {
    		m_JposEventThread = new JposEventThread();
			m_JposEventThread.setDaemon(true);
   			m_JposEventQueue = new JposEventQueue();
   			m_JposEventQueue.setFlag(false);

	   		//EventThread初期化
   			m_JposEventThread.initialThread(this, m_JposEventQueue);

   			//CheckedFlag Set
   			m_JposEventThread.setCheckedFlag(m_bCheckedClaimed, m_bCheckedDeviceEnabled, m_bCheckedDataEventEnabled);

   			//Flag Set
   			m_JposEventThread.setFlag(m_bClaimed, m_bDeviceEnabled, m_bFreezeEvents, m_bDataEventEnabled);

   			//EventThread start
   			m_JposEventThread.start();
		}
		
		this.cb=cb;
	}

	/**
	 * The queue flag is set before the interrupt so that a blocked read rethrows the interrupt
	 * instead of ignoring it. The method then polls isAlive every 10 ms and clears both references
	 * so the next start builds new ones.
	 */
	protected void stopJposEventThread()
	{
		if (m_JposEventThread != null){
   			//JposEventQueue set flag to stop process.
   			m_JposEventQueue.setFlag(true);

   			//JposEventThread 停止
   			m_JposEventThread.stopThread();
			//JposEventThread interrupt
   			m_JposEventThread.interrupt();

			while(m_JposEventThread.isAlive() == true){
				sleep(10);
			}

			m_JposEventThread = null;
			m_JposEventQueue = null;
		}
	}

	/**
	 * Sends all four current flags, not just the one that changed, so the thread's copy matches
	 * the service.
	 */
	protected void notifyJposEvent()
	{
		m_JposEventThread.setFlag(m_bClaimed, m_bDeviceEnabled, m_bFreezeEvents, m_bDataEventEnabled);
	}

	/**
	 *
	 * 指定時間が経過するまでスリープする。
	 * 途中で起こされた場合は残り時間分を再度スリープする。
	 * <p>
	 *
	 * @param l_millisec
	 *            時間（ミリ秒）
	 */
	public static void sleep(long l_millisec) {
		long starttime = 0L;
		long endtime = 0L;
		long rest_millisec = 0L;
		long longtime = 0L;

                // With l_millisec of zero or less, the first pass already meets the loop condition
                // and the method returns.
                starttime = System.currentTimeMillis();
                endtime = starttime;
                rest_millisec = l_millisec;

                // Each pass sleeps only for what remains. For example, sleep(10) interrupted after
                // 4 ms sleeps 6 ms more, and the loop ends once at least l_millisec has passed.
                do
                {
                // 経過時間を差し引いた残り時間だけスリープする。
		  longtime = endtime-starttime;

		  // Any exception, including an interrupt, is swallowed, so an interrupt shortens one pass
		  // but does not end the wait; Thread.sleep clears the interrupt status when it throws.
		  try {
                Thread.sleep(l_millisec - longtime);
	      } catch (Exception ex) {
		  }
                endtime = System.currentTimeMillis();
                }while((endtime-starttime)<l_millisec);

        }

	abstract public void release() throws JposException;
	abstract public void open(String logicalName, EventCallbacks cb) throws JposException;
	abstract public void directIO(int command, int[] pData, Object pString) throws JposException;
	abstract public void checkHealth(int level) throws JposException;
	abstract public void claim(int timeout) throws JposException;
	abstract public void setDeviceEnabled(boolean flag) throws JposException;

}
