package jp.co.calvanor.jpos180.lock;

import java.awt.Frame;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.lock.util.KeylockInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.EpsonKeylockConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.hook.HookConst;
import jp.co.calvanor.jposcommon.hook.KeylockListener;
import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;

import jpos.JposConst;
import jpos.JposException;
import jpos.KeylockConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.KeylockService18;

/**
 * Implementation of the  JavaPOS KeylockService 1.8 interface.<br> This Class is
 * the top class of the Keylock Service. 
 */
public class KeylockService extends CommonService implements KeylockService18,
                                                             KeylockListener,
                                                             JposConst,
                                                             EpsonExtendedConst,
                                                             KeylockConst,
                                                             HookConst,
                                                             EpsonKeylockConst
{
	// Package of the device specific KeylockInfo classes.
	private static final String DEVICE_CLASSPATH
		= new String("jp.co.calvanor.jpos180.lock.util");

	/**
	* device specific information 
	*/
	private KeylockInfo ms_KeylockInfo = null;
    
	/**
	* Keylock Position
	*/
	protected int m_iKeyPosition = -1;

	/**
	* Keylock Position for Keylock Event
	*/
	protected int m_iKeyPositionEvent  = -1;

	/**
	* Number of key positions of the device
	*/
	protected int m_iPositionCount = 0;

	/**
	* Physical -- Logical Position Map.
	* One digit per physical position, giving the logical key position
	* reported for it.
	*/
	protected String m_strPositionMap = new String("1245637");

	protected HealthDialog m_HealthDialog = null;

    /** 
     * Boolean value whether Check Health Mode.<br>
     * [true: Check Health Mode. false : Other Mode.]<br>
     */
    protected boolean m_bCheckHealthMode = false;

	/**
	* CapStatisticsReportin Property
	*/
	protected boolean m_bCapStatisticsReporting = false;

	/**
	* CapUpdateStatistics Property
	*/
	protected boolean m_bCapUpdateStatistics = false;

	/**
	* Statistics Implement object
	*/
	protected DeviceStatistics m_Statistics = null;

	/**
	* device category 
	*/
	protected String m_strCategory = "";

	/**
	 * CommErrorCount Property
	 */
	protected int m_iCommErrorCount = 0;

	private KeylockMSRRegister m_KeylockObject;
	private String m_strDeviceClass;
	
	// Full class name of the device specific KeylockInfo class.
	private String m_strDeviceClasspath = new String("");
	
	// First event (determined whether the KeyLock SW status is transmitted.
	private boolean m_bFirstStatusEvent = false;
	private int m_iFirstStatusEventCode = -1;
	// Guards the first-event flag and saved code between the hook thread and the application.
	private final Object m_FirstStatusLock = new Object();
	
	// Sentinel Data
	private int[] ma_iSentiData = {-1,-1,-1,-1,-1,-1,-1};
 
	/**
	* HookConnected Flag 
	*/
	private boolean m_bHookConnected = false;

	/** 
	 * logical device name 
	 */
	private String m_strLogicalDeviceName;

	/**
	* Constructer.
	*/
	public KeylockService()
	{
		super();
		m_strDeviceServiceDescription
				= new String(
				"ACME KeyLock JavaPOS Service Driver,"
				+ "Copyright(c) ACME CORPORATION 2000-2004");
		// JavaPOS version encoding: 1008103 is major 1, minor 8, build 103.
		m_iDeviceServiceVersion = 1008103;
		m_bDeviceEnabled = false;
		m_iCapPowerReporting = JPOS_PR_NONE;
		m_iPowerState = JPOS_PS_UNKNOWN;
	}

	/**
	 * Opens a device. This causes JavaPOS to create an object instance of the
	 * requested device service. On return from open, the device service is
	 * enabled for use. Events may occur after calling open even if the device
	 * is disabled.
	 *  
	 * @param logicalName The logical device name from jpos.xml. 
	 * @param eventSource The EventCallbacks instance to be used for device 
	 * 				      event notification.
	 */
	public synchronized void open(String logicalName,
								  EventCallbacks eventSource)
								  throws JposException
	{
		//	Double open
		if (m_bOpened)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
	 							1003);
		}

		//	Reads JSDs
		this.readJSD(logicalName);

        //  Create Keylock Object
        if (!createKeylockObject())
        {
        	throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          11002);
        }

		m_iPositionCount = ms_KeylockInfo.getPositionCount();

		// Only the first m_iPositionCount digits are used for mapping. A longer map is cut, so
		// "1245637" with 3 positions becomes "124". A shorter one falls back to the default map.
		if(m_strPositionMap.length() < m_iPositionCount)
		{
				m_strPositionMap = new String("1245637");
		}
		if(m_strPositionMap.length() > m_iPositionCount)
		{
			m_strPositionMap = m_strPositionMap.substring(0,(m_iPositionCount));
		}

		// Get Sentinel Data
		ma_iSentiData[0] = ms_KeylockInfo.getSentinel1();
		// Index i of ma_iSentiData stands for physical position i. ScanCodeToKeyPosition finds the
		// index whose sentinel equals the scan code and reads the map digit at that index. With
		// the default map, a code equal to the third sentinel gives logical position 4.
		ma_iSentiData[1] = ms_KeylockInfo.getSentinel2();
		ma_iSentiData[2] = ms_KeylockInfo.getSentinel3();
		ma_iSentiData[3] = ms_KeylockInfo.getSentinel4();
		ma_iSentiData[4] = ms_KeylockInfo.getSentinel5();
		ma_iSentiData[5] = ms_KeylockInfo.getSentinel6();
		ma_iSentiData[6] = ms_KeylockInfo.getSentinel7();

		// Connect HOOK. On failure it is retried when the device is enabled.
		m_bHookConnected = true;

		// For HOOK Module 
		try
		{
			m_KeylockObject.connect(logicalName, m_JposEntry);
		}
 		catch (JposException jpose)
 		{
			m_bHookConnected = false;
 		}

		// Marked open only after the object was created, so a failure above leaves the service
		// closed.
		m_bOpened = true;
		m_iState = JPOS_S_IDLE;

		// checked property
		m_bCheckedClaimed = false;
		m_bCheckedDeviceEnabled = true;
		m_bCheckedDataEventEnabled = false;
		m_strLogicalDeviceName = logicalName;

		this.startJposEventThread(eventSource);
	}

	/**
	 * read JSD
	 */
	private void readJSD(String logicalName) 
	{
		try
		{
			// LogicalDeviceName
			String the_strLogicalDeviceName = "";
			try
			{
				the_strLogicalDeviceName = (String)m_JposEntry.getPropertyValue(
																	"LogicalDevice");
			}
			catch( Exception e)
			{
			}

			//	iPositionMap
			try
			{
				m_strPositionMap = (String)m_JposEntry.getPropertyValue(
																"PositionMap");
				if (m_strPositionMap == null)
				{
					m_strPositionMap = new String("1245637");
				}
			}
			catch( Exception e)
			{
				m_strPositionMap = new String("1245637");
			}

			//	PhysicalDeviceName
			try
			{
				m_strPhysicalDeviceName
						= (String)m_JposEntry.getPropertyValue(
                                         	"PhysicalDevice");
			}
			catch( Exception e)
			{
				m_strPhysicalDeviceName = new String("Keylock");
			}

			//	PhysicalDeviceDescription
			try
			{
				m_strPhysicalDeviceDescription
						= (String)m_JposEntry.getPropertyValue(
                                         	"DeviceDesc");
			}
			catch( Exception e)
			{
				m_strPhysicalDeviceDescription
					= new StringBuffer()
						.append(new String("ACME "))
						.append(m_strPhysicalDeviceName)
						.append(" Keylock")
						.toString();
			}

			//	DeviceClass
			try
			{
				m_strDeviceClass
						= (String)m_JposEntry.getPropertyValue(
														"KeylockInfo");
			}
			catch( Exception e)
			{
			}

			//	m_DeviceCategory
			try
			{
				m_strCategory
						= (String)m_JposEntry.getPropertyValue("deviceCategory");
			}
			catch( Exception e)
			{
				m_strCategory = "Keylock";
			}
		}
		catch( Exception e)
		{
			// On this path the class path is not rebuilt. It keeps its previous value, which is
			// empty on the first open, so createKeylockObject fails.
			return;
		}

		//	Internal class name making
		m_strDeviceClasspath
			= DEVICE_CLASSPATH.concat(".").concat(
													m_strDeviceClass);
	}

	/**
	 * Create Keylock Object
	 */
	protected boolean createKeylockObject()
	{
		try
		{
			// The class name is DEVICE_CLASSPATH plus the KeylockInfo entry read in readJSD. Any
			// Throwable, including a missing class or a failed cast, clears both fields and makes
			// open throw.
			ms_KeylockInfo
				= (KeylockInfo)Class.forName(m_strDeviceClasspath).newInstance();

			m_KeylockObject = ms_KeylockInfo.getKeylockRegisterObject();

			return (true);
		}
		catch (Throwable t)
		{
			ms_KeylockInfo = null;
			m_KeylockObject = null;
			return (false);
		}
	}

	/**
	 * Closes the device. After this call, the device  service is unclaimed.
	 */
	public synchronized void close() throws JposException
	{
		checkOpened();

		// Disabling first removes this listener before the hook is disconnected.
		if (m_bDeviceEnabled)
		{
			setDeviceEnabled(false);
		}

		if (m_bHookConnected)
		{
			m_KeylockObject.disconnect();
		}

		ms_KeylockInfo = null;
        
		// Await JPOS EVENT: send all event data finish.
		this.stopJposEventThread();

		// First-event initialize for a next off-on
		m_bFirstStatusEvent = false;
 
		m_KeylockObject = null;

		super.close();

		m_bOpened = false;
		m_iState  = JPOS_S_CLOSED;
	}

	/**
	 * <p> Claims exclusive use of the device; typically required for 
	 *     handling devices that are inherently shared. 
	 * <p> This device does not have a concept of claim, so this method
	 * always throws JPOS_E_ILLEGAL.
	 *
	 * @param timeout timeoutミリ秒単位で指定。
	 * @exception JposException always, with ErrorCode JPOS_E_ILLEGAL.
	 */
	public synchronized void claim(int timeout) throws JposException
	{
		checkOpened();
		//  This device does not need claim.
		throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
	}

	/**
	 * <p> Releases exclusive use of the device so
	 * 	   other applications can gain access. 
     * <p> This device does not have a concept of claim, so this method
	 * 	   always throws JPOS_E_ILLEGAL.
	 * @exception JposException always, with ErrorCode JPOS_E_ILLEGAL.
	 */
	public synchronized void release() throws JposException
	{
		checkOpened();
        // This device does not need claim.
		throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
	}

	/**
	* DirectIO is not supported by this device.
	*/
	public synchronized void directIO(int command,int[] inout,Object object)
				throws JposException
	{
		checkOpened();
		throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
									1006);
	}

	/**
	* Setting value of DeviceEnable is written in this method.
	* This method is especially variable.
	*/
	public synchronized void setDeviceEnabled( boolean enable)
				throws JposException
	{
		checkOpened();

 		if(m_KeylockObject == null)
 		{
 			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
 		}

		if( m_bDeviceEnabled == false && enable == true)
 		{
 			if(!m_bHookConnected)
 			{
 				// Retries a hook connection that failed in open. If this throws, the flag stays
 				// false, the device stays disabled and the next enable tries again.
 				m_KeylockObject.connect(m_strLogicalDeviceName, m_JposEntry);
 				m_bHookConnected = true;
 			}
 		}

		try
		{
			//  Device Enable time	or 	Register Call
			if (m_bDeviceEnabled == false  &&  enable == true)
			{
				// First-event initialize for a next On-Off.
				m_bFirstStatusEvent = false;
				// Cleared so a code saved before an earlier disable is not reported as the current
				// position.
				m_iFirstStatusEventCode = -1;

				m_KeylockObject.addListener(1,this);

				super.callNotify();
 			}
			else if (m_bDeviceEnabled == true  &&  enable == false)
			{
				//	When Device Enable Property False
				m_iKeyPosition = -1;

				m_KeylockObject.removeListener(1,this);

				// There is power supply state management in CommonService.
				m_iPowerState = JPOS_PS_UNKNOWN;

				// First-event flag
				m_bFirstStatusEvent = false;
			}
		}
		catch (JposException jpose)
		{
			throw jpose;
		}
		catch (Exception ex)
		{
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
		// Set only after the listener was added or removed without error, so a failure keeps the
		// previous enable state.
		m_bDeviceEnabled = enable;

		// The initial StatusUpdateEvent comes from the last scan code saved by
		// keylockDataAvailable since addListener. If none arrived, that code is -1, which maps to
		// position -1 unless a sentinel equals -1. Later codes become events only once
		// m_bFirstStatusEvent is true.
		if (m_bDeviceEnabled == true && m_bFirstStatusEvent == false)
		{
			// Get the current information when Device Enable is True.
			synchronized (m_FirstStatusLock)
			{
				m_iKeyPosition = ScanCodeToKeyPosition(m_iFirstStatusEventCode);
				m_bFirstStatusEvent = true;
			}

			// Have the JavaPOS Event manager generate a JavaPOS event
			StatusUpdateEvent supEvent = new StatusUpdateEvent(
											m_EventSource,
                                            m_iKeyPosition);
			m_iKeyPositionEvent = m_iKeyPosition;

			super.callNotify();
 			addEventObject(supEvent);
		}

		notifyJposEvent();
	}

	public synchronized void setFreezeEvents(boolean freezeEvents)
				throws JposException
	{
		checkOpened();
		if (m_bFreezeEvents != freezeEvents)
		{
			boolean bResume = false;
			// Resume means unfreezing while enabled. Freezing, or unfreezing a disabled device,
			// queues nothing here.
			if( m_bFreezeEvents && !freezeEvents && m_bDeviceEnabled)
			{
				bResume = true;
			}
			m_bFreezeEvents = freezeEvents;		// set the property ON/OFF

			notifyJposEvent();

			// On resume, queue the key position that changed while frozen.
			if (bResume)
			{
				// A position change not yet queued as an event is queued once on resume.
				if (m_iKeyPositionEvent != m_iKeyPosition)
				{
					// Make a new event and send an event to a queue.
					StatusUpdateEvent supEvent = new StatusUpdateEvent(
														m_EventSource,
														m_iKeyPosition);

					// hold information of last event history
					m_iKeyPositionEvent = m_iKeyPosition;
					addEventObject(supEvent);
				}
				else if ( m_bFirstStatusEvent == false)
				{
					// Get the first information when turn it ON from OFF.
					m_iKeyPosition = ScanCodeToKeyPosition(m_iFirstStatusEventCode);
					m_bFirstStatusEvent = true;

					// Generating event
					StatusUpdateEvent supEvent = new StatusUpdateEvent(
														m_EventSource,
														m_iKeyPosition);

					// hold information of last event history
					m_iKeyPositionEvent = m_iKeyPosition;
					addEventObject(supEvent);
				}
			}

			// event notify when it turned on OFF
			if (freezeEvents == false)
			{
				super.callNotify();
			}
		}
	}

	/**
	 * This method is used to access the current key position.
	 * The following values are assure to the definition of JavaPOS.
	 * <ul>
	 * 	<li>LOCK_KP_LOCK </li>
	 *  <li>LOCK_KP_NORM </li>
	 *  <li>LOCK_KP_SUPR </li>
	 * </ul>
	 * @return the current key position.
	 */
	public int getKeyPosition() throws JposException
	{
		checkOpenEnable();
		// Returns the position of the last queued StatusUpdateEvent, not the latest scan result,
		// so the value matches the events queued for the application.
		return m_iKeyPositionEvent;
	}

	/**
	 * This method is used to access the PositionCount.
	 */
	public int getPositionCount() throws JposException
	{
		checkOpened();
	 	return m_iPositionCount;
	}

	/**
	 * This method is used to access the CapStatisticsReporting.
	 */
	public boolean getCapStatisticsReporting() throws JposException
	{
		checkOpened();
		return m_bCapStatisticsReporting;
	}

	/**
	 * This method is used to access the CapUpdateStatistics.
	 */
	public boolean getCapUpdateStatistics() throws JposException
	{
		checkOpened();
		return m_bCapUpdateStatistics;
    }

	/**
	 * This method returns when the key reaches the specified position, or
	 * when the key position changes at all if position is 0, within the
	 * timeout range; otherwise a timeout error occurs.
	 * @param position	Key position to wait for, or 0 for any change
	 * @param timeout	Time period up to assigned time, -1 waits forever
	 */
	public synchronized void waitForKeylockChange(int position, int timeout)
				throws JposException
	{
		checkOpenEnable();
		int iUserKeyPosition;
	
		if(timeout < -1)
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
										7002);

		// A nonzero target must be a digit present in the position map. 0 means wait for any
		// change from the position held on entry.
		if( (m_strPositionMap.indexOf(Integer.toString(position))== -1) 
							&& ( position != 0))
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
										    7001);
		}

		long tmp=System.currentTimeMillis();
		long nowtmp=0;

		// Loop
		iUserKeyPosition = m_iKeyPosition;
		while (true)
		{
			if (position == 0)
			{
				if( m_iKeyPosition != iUserKeyPosition)
				{
					// Return with success
					break;
				}
			}
			else
			{
				if( m_iKeyPosition == position)
				{
					// Return with success
					break;
				}
			}

			synchronized (this)
			{
				// wait releases this object's monitor for up to 10 ms, so other synchronized calls
				// such as setDeviceEnabled or close can run while this polls. The position is
				// rechecked about every 10 ms.
				try { wait(10); } catch (InterruptedException e) { }
			}

			// Timeout value judgment
			nowtmp=System.currentTimeMillis();
			// Elapsed time counts from the start of the call. With timeout 0 the position is
			// checked once, and after one wait the call throws JPOS_E_TIMEOUT. With -1 it never
			// times out.
			if( nowtmp-tmp >= timeout && timeout != -1 )
			{
				throw JposExceptionEx.getObject(JPOS_E_TIMEOUT);
			}
		}
		// Return with success
	}

	/**
	 * This method can implement the regular CheckHealth text.
	 *  
	 * @param level == INTERNAL, EXTERNAL:
	 * 					Not supported.
	 * @param level == INTERACTIVE:
	 * 					A dialog prompts the user to change the key position
	 * 					and the result is set to the CheckHealthText.
	 */
	public synchronized void checkHealth(int level) throws JposException
	{
		checkOpenEnable();

		switch(level)
		{
			case JPOS_CH_INTERNAL:
			case JPOS_CH_EXTERNAL:
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
											    1006);

			//	manual key entry is necessary
			case JPOS_CH_INTERACTIVE:

				Frame dialogFrame = new java.awt.Frame();

				m_HealthDialog = new HealthDialog( this,
												   dialogFrame,
												   "POS KeyLockService: CheckHealth",
												   null);
				// default value
				m_HealthDialog.setResultString("Canceled");

				m_HealthDialog.setString("Change KeyLock Position");

				m_HealthDialog.setLocation(40,40);

				// check health mode set
				m_bCheckHealthMode = true;

				// m_bCheckHealthMode stays true while show() runs. During that time
				// keylockDataAvailable writes each new position into the dialog and sets the
				// result to Complete; without a change the result stays Canceled.
				m_HealthDialog.show();

				// check health mode Reset
				m_bCheckHealthMode = false;		// Release

				m_strCheckHealthText = "Interactive HCheck: "
							+ m_HealthDialog.getString();
				dialogFrame.dispose();
				dialogFrame = null;

				break;

			default :
				throw JposExceptionEx.getObject(
												JPOS_E_ILLEGAL,
												7001);
		}
	}

	/**
	 * This method implements  RetrieveStatistics Function.
	 */
	public synchronized void retrieveStatistics(String [] buf)
				throws JposException
	{
		checkOpenClaimEnable();
		if( m_bCapStatisticsReporting ==  false || m_Statistics ==  null)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
									   1007);
		}
		// buf[0] carries the request in and the statistics result out. A null element is rejected
		// before the call.
		if (buf[0] == null)
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,
  										7001);
		}

		try
		{
			buf[0] = m_Statistics.retrieveStatistics(m_strCategory,buf[0]);
		}
		catch (JposException jpose)
		{
			throw(jpose);
		}
	}

	/**
	 * This method implements  UpdateStatistics Function.
	 */
	public synchronized void updateStatistics( String buf)
				throws JposException
	{
		checkOpenClaimEnable();
		if( m_bCapUpdateStatistics ==  false)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
									   1007);
		}
		if( m_bCapStatisticsReporting ==  false || m_Statistics ==  null)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
									   1007);
		}
		if (buf == null)
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,
  										7001);
		}

		try
		{
			m_Statistics.updateStatistics(m_strCategory,buf);
		}
		catch (JposException jpose)
		{
			throw(jpose);
		}
	}

	/**
	 * This method implements  ResetStatistics Function.
	 */
	public synchronized void resetStatistics(String buf) throws JposException
	{
		checkOpenClaimEnable();
		if( m_bCapUpdateStatistics ==  false)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
									   1007);
		}
		if( m_bCapStatisticsReporting ==  false || m_Statistics ==  null)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
									   1007);
		}
		if (buf == null)
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,
  										7001);
		}

		try
		{
			m_Statistics.resetStatistics(m_strCategory,buf);
		}
		catch (JposException jpose)
		{
			throw(jpose);
		}
	}

	/* ----- package method ----- */
	public void actionCheckHealth()	throws JposException
	{
		return;
	}
     
	/* ----- private method ----- */

	/**
	 * Converts a scan code into the mapped key position,
	 * or -1 if no sentinel matches.
	 */
	private int ScanCodeToKeyPosition(int iKeyData)
	{
		int iPosi    = -1;

		for (int iPosiLoop = 0; iPosiLoop < m_iPositionCount; iPosiLoop++)
		{
			// match the check
			if (ma_iSentiData[iPosiLoop] == iKeyData)
			{
				//--Map check
				iPosi = Character.digit(m_strPositionMap.charAt(iPosiLoop), 10);

				break;
			}
		}
		
		return(iPosi);
	}

	/**
	 * Delivery data analysis and process which is taken place inside the data field are handled.
	 */
	public void keylockDataAvailable(int iData)
	{
		int iPosi = -1;    	// Number of Key Position

		// During the First Event
		synchronized (m_FirstStatusLock)
		{
			if (m_bFirstStatusEvent == false)
			{
				// Preserve this data until the first event is sent.
				m_iFirstStatusEventCode = iData;

				return;
			}
		}

		// after the first time
		// Check parsing and data
		if((iPosi = ScanCodeToKeyPosition(iData)) < 0)
		{
			return;
		}

		// check parse data matched POSITION_ID
		if (m_iKeyPosition == iPosi)
		{
			// Get the same data again, and return
			return;
		}

		// notify event
		m_iKeyPosition = iPosi;

		// The position is tracked even while disabled, but no event is queued and the health
		// dialog is not updated.
		if(!m_bDeviceEnabled)
		{
			return;
		}

		// result in dialog box
		if( m_bCheckHealthMode)
		{
			m_HealthDialog.setTextinText("KeyPosition="+iPosi);
			m_HealthDialog.setResultString("Complete");
		}

		// Have the JavaPOS Event manager generate a JavaPOS event
		StatusUpdateEvent supEvent
			= new StatusUpdateEvent(m_EventSource,m_iKeyPosition);

		m_iKeyPositionEvent = m_iKeyPosition;
		notifyJposEvent();

		addEventObject(supEvent);
	}

}
