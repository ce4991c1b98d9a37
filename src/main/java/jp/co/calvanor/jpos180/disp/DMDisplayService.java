/*
 * Implements an abstract JavaPOS line display service that keeps up to m_iDeviceWindows+1 logical
 * windows, each paired with a DisplayThread and DisplayThreadControl for teletype and marquee
 * output, and sends byte commands through one shared OutputToDisplay. open reads the JposEntry,
 * sets capabilities in initVariables and starts the window threads. claim takes a per-port flag in
 * g_Claimed, opens the port, initializes the display and replays glyphs, windows and descriptors.
 * Enabling starts the threads and replays property sets queued while disabled. Text calls update a
 * window's buffer, send select-window, move and viewport bytes, and undo the buffer when sending
 * fails; subclasses supply the device-specific window commands.
 */
package jp.co.calvanor.jpos180.disp;

import java.awt.Frame;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.disp.util.ByteData;
import jp.co.calvanor.jpos180.disp.util.DisplayCommand;
import jp.co.calvanor.jpos180.disp.util.DisplayThreadControl;
import jp.co.calvanor.jpos180.disp.util.DisplayWindow;
import jp.co.calvanor.jpos180.disp.util.GlyphDataInfo;
import jp.co.calvanor.jpos180.disp.util.GraphicDisplayBmp;
import jp.co.calvanor.jpos180.disp.util.GraphicWindow;
import jp.co.calvanor.jpos180.disp.util.LineWindow;
import jp.co.calvanor.jpos180.disp.util.OutputToDisplay;
import jp.co.calvanor.jpos180.util.ByteArray2;
import jp.co.calvanor.jpos180.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonDisplayConst;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/** 
 * 共通表示クラス
 */
public abstract class DMDisplayService extends BaseDisplayService 
		implements LineStatusListener, PowerStatusListener ,EpsonExtendedConst, JposConst, EpsonDisplayConst
{
	/**
	 * Self reference that initVariables sets and close clears.
	 */
	DMDisplayService m_DMDisplayServiceObject	= null;

	/**
	 * Slots 0..m_iDeviceWindows; slot 0 is the full-screen LineWindow from initVariables, the
	 * other slots stay null until createWindow fills them and destroyWindow clears them again.
	 */
	protected DisplayWindow m_DisplayWindow[];						//ディスプレイウィンドウ
	/**
	 * Same indexing as m_DisplayWindow; slot 0's thread is started in initVariables, slots 1..n in
	 * open, and a thread keeps running after its window is destroyed.
	 */
	protected DisplayThread m_DisplayThread[];						//ディスプレイThread
	/**
	 * Per-window gate that startThread/stopThread flip to let the matching DisplayThread output or
	 * hold; setDeviceEnabled and close walk every slot, so every slot must be filled once open
	 * completes.
	 */
	protected DisplayThreadControl	m_ThreadControl[];				//ThreadControl
	private HealthDialog m_healthDlg		= null;

	//送信クラス
	public OutputToDisplay m_outputToDisplay = new OutputToDisplay();

	/**
	 * Upper limits for the virtual (pheight/pwidth) size of a text window, checked in
	 * createWindow.
	 */
	static public final int	MAXCOL			= 200;				//文字最大列
	static public final int MAXROW			= 50;				//文字最大行
	/**
	 * Upper limits for the virtual size of a graphic window, checked in createWindow.
	 */
	static public final int GRAPHICMAXCOL	= 1024;
	static public final int GRAPHICMAXROW	= 256;
	/**
	 * Read once by createWindow to choose a graphic window and reset to false there before
	 * validation, so it affects only the next createWindow call even if that call fails.
	 */
	protected boolean m_bGraphicMode		= false;			//文字サイズモード
	protected boolean bTransparentMode		= false; 	// true:透過 false:不透過
	/**
	 * Written through setAttribute; the text paths store -1 here after output or after handing
	 * data to the teletype thread.
	 */
	protected int m_iAttribute				= 0;				//点滅、反転、モノクロ
	/**
	 * Window number of the single graphic window, or -1 when none exists; createWindow refuses a
	 * second graphic window and destroyWindow resets it.
	 */
	protected int m_iGraphicWindowNumber	= -1;				//ウィンドウ表示グラフィックモード番号
	protected int m_iGraphicFont			= 8;				//8pixel
	protected int m_iGraphicLineSpacing		= 16;				//16pixel
	protected byte m_byteDisplayMode		= 0;
	protected GraphicDisplayBmp m_GDBitmap	 = new GraphicDisplayBmp();
	/**
	 * While true every window is put into stress-marquee mode and defineGlyph picks the font from
	 * the bitmap length instead of m_iDefFontSize.
	 */
	protected boolean m_bGraphicWindowCreated= false;			//グラフィックウィンドウの生成
	/**
	 * createWindow requires the viewport width to be strictly greater than this value.
	 */
	protected int m_iMinColumns				= 0;				//カラムの最小数

 	/**
 	 * Device type handed to every created window through setDisplayType.
 	 */
 	static public final int DMD_500			= 1;				//ディスプレイタイプ
 	static public final int DMD_10X_20X		= 0;
	protected int m_iDeviceType				= DMD_10X_20X;  	//ディスプレイタイプ
	/**
	 * Set when the marquee type changes from a running type (1 to 4) back to 0, so the next
	 * displayText first resends the window's latest content before writing new text.
	 */
	private boolean m_bShowLatestData		= false;
	/**
	 * On/off state of each descriptor, sized from m_iDeviceDescriptors in open and replayed to the
	 * device on every claim.
	 */
	private boolean[] ma_bDescriptor		= null;
	/**
	 * Display order table: window numbers in the order they were last shown, with -1 filling the
	 * unused tail; showData replays windows in this order, so the last entry ends up on top.
	 */
	private int[] ma_iWindowNumber			= { 0 };
	/**
	 * Blink state captured from OutputToDisplay at release and restored to every window by
	 * showData on the next claim.
	 */
	private int m_iLastAttribute			= 0;
	private boolean m_bInterCharacter		= false;
	protected boolean m_bStyleChange		= false;
	private int m_iLang						= 0;

	/**
	 * These three vectors are parallel queues: the same index holds the window, property ID and
	 * value of one property set made while the device was disabled; reflectPropertySet drains them
	 * and disabling clears them.
	 */
	private Vector m_vWndNo					= new java.util.Vector(0);
	private Vector m_vPropID				= new java.util.Vector(0);
	private Vector m_vPropVal				= new java.util.Vector(0);
	/**
	 * IDs stored in m_vPropID; reflectPropertySet matches them as the literals 1, 2 and 3, so
	 * changing a value here needs the same change there.
	 */
	public final int PID_MarqueeType=1;
	public final int PID_MarqueeFormat=2;
	public final int PID_InterCharWait=3;

	/**
	 * Held by createWindow for validation, window creation and command output.
	 */
	protected Object m_SelectWindowLock	= new Object();
	/**
	 * Value of the JposEntry "Uses" property for port type 0, otherwise empty; handed to
	 * OutputToDisplay.
	 */
	protected String m_strPtrName			= new String() ;
	/**
	 * True only while reflectPropertySet replays queued sets; setMarqueeType then skips starting
	 * the window thread because setDeviceEnabled starts all threads right after the replay.
	 */
	protected boolean m_bReflectFlag		= false;

	/**
	 * Capacities copied into the glyph tables by initVariables; defineGlyph refuses a new code
	 * with 3001 once a table's count would exceed its capacity.
	 */
	protected int m_iMaxGlyphCount_A		= 0;
	protected int m_iMaxGlyphCount_B		= 0;
	protected int m_iDefFontSize;									//フォントサイズ
	/**
	 * Table A is initialized with size 8 and takes 16-byte bitmaps, table B with size 6 and takes
	 * 7-byte bitmaps.
	 */
	protected GlyphDataInfo m_objGDInfo_A	= new GlyphDataInfo();	//グリフデータテーブル
	protected GlyphDataInfo m_objGDInfo_B	= new GlyphDataInfo();	//グリフデータテーブル
	/**
	 * Points at the table being worked on; defineGlyph sets it, and getSaveGlyphData leaves it on
	 * table B after its loop.
	 */
	protected GlyphDataInfo m_objCurrentFont;						//使用グリフデータテーブル
	/**
	 * Set by subDisplayText for attributes 2 and 3 and read back through getReverseOfDisplayText.
	 */
	protected boolean	m_bReverseOfDisplayText		= false;		//この変数がtrueの場合は反転表示を設定する
	/**
	 * Code page numbers from Page254UseCode and Page255UseCode; 0 means not configured, and
	 * getCharacterSetIndex maps a configured value to index 13 or 12.
	 */
	protected int 		m_iPage254useCode			= 0;			//CodePage表記用
	protected int 		m_iPage255useCode			= 0;			//

	protected DeviceStatistics m_Statistics	= null;
	protected String m_strCategory			= "";
	/**
	 * Failed claim steps; the total is written as statistic 1012 on the next successful claim and
	 * then reset to 0.
	 */
	protected int m_iCommErrorCount			= 0;
	/**
	 * Called from open after readJSD, so rows, columns, kanji type, connection type and flow
	 * control already hold the JposEntry values; it sets capabilities, sizes the window arrays and
	 * starts window 0's thread.
	 */
	protected void initVariables()
	{
		super.m_iCapReadBack			= 1;
		super.m_bCapCustomGlyph			= true;
		super.m_iBlinkRate				= 1600;
		super.m_bCapBlinkRate 			= true;
		super.m_iCapCursorType			= 0;
		super.m_iCapReverse				= 2;
		super.m_strCustomGlyphList  	= "20-7E";
		super.m_iCursorType				= 0;
		super.m_bCapBitmap				= false;
		super.m_bCapMapCharacterSet		= false;
		super.m_bCapScreenMode			= false;
		super.m_iCurrentWindow			= 0;
		super.m_iDeviceBrightness		= 100;
		super.m_iDeviceWindows			= 4;
		super.m_bInitialized			= false;

		// One extra slot for window 0: with m_iDeviceWindows 4 the arrays hold indices 0 to 4.
		m_DisplayWindow = new DisplayWindow[super.m_iDeviceWindows+1];
		m_DisplayThread = new DisplayThread[super.m_iDeviceWindows+1];
		m_ThreadControl = new DisplayThreadControl[super.m_iDeviceWindows+1];
		// Window 0 spans the whole device with equal viewport and virtual size, e.g. 8 rows by 42
		// columns for CharacterMode 1.
		m_DisplayWindow[0] = new LineWindow(0,0,super.m_iDeviceRows,super.m_iDeviceColumns,
										super.m_iDeviceRows,super.m_iDeviceColumns,			
										super.m_bCapVMarquee,super.m_bCapHMarquee,m_bStyleChange);
		m_DisplayWindow[0].setDMDispObject(this);
		m_DisplayThread[0] = new DisplayThread();
		m_ThreadControl[0] = new DisplayThreadControl();
		// Daemon threads do not keep the JVM alive if the service is never closed.
		m_DisplayThread[0].setDaemon(true);	
		m_DisplayThread[0].initializeThread(this,0,m_ThreadControl[0]);
		m_DisplayThread[0].start();
		m_DisplayThread[0].setDisplayWindow(m_DisplayWindow[0]);
		for(int i = 1;i<=super.m_iDeviceWindows;i++)
			m_DisplayWindow[i]	= null;
		// A configured two-byte type reports character set capability 11 and enables kanji
		// handling on window 0; otherwise 10.
		if(super.m_iKanjiType != 0)
		{
			super.m_iCapCharacterSet	= 11;
			m_DisplayWindow[0].supportKanji(super.m_iKanjiType);
		}else{
			super.m_iCapCharacterSet	= 10;
		}

		// m_iLang holds the TwoByteCharacter value read before CharacterMode may clear the kanji
		// type; 2 appends 936 and 3 appends 950, and then 932 is removed from the list.
		if(m_iLang==2 || m_iLang==3){
			StringBuffer sb = new StringBuffer(this.m_strCharacterSetList);
			if(m_iLang==2){
				sb.append(",936");
			}else{
				sb.append(",950");
			}
			this.m_strCharacterSetList= sb.toString();

			// remove 932 from the list
			int point = 0;
			String cp1 = new String(super.m_strCharacterSetList);
			// The cut also drops the comma before 932: for "437,932,936" point is 4, so "437" plus
			// ",936" gives "437,936".
			point = cp1.indexOf("932");
			if(point!=-1){
				super.m_strCharacterSetList= new String(cp1.substring(0,point-1));
				super.m_strCharacterSetList= super.m_strCharacterSetList.concat(cp1.substring(point+3));
			}
		}

		if (super.m_iConnectionType == 2
			|| super.m_iConnectionType == 4)
		{
			if (super.m_iFlowControl == 2)
				super.m_iFlowControl = 1;
			else
				super.m_iFlowControl = 2;
		}
		else 
			super.m_iFlowControl = 1;

		// Display numbers outside 1 to 8 are sent to OutputToDisplay as 0.
		if (super.m_iDisplayNumber > 8 || super.m_iDisplayNumber < 1)
			m_outputToDisplay.setDisplayNumber(0);
		else
			m_outputToDisplay.setDisplayNumber(super.m_iDisplayNumber);
		
		m_outputToDisplay.setPtrName(m_strPtrName);
		m_DMDisplayServiceObject	= this;

		m_objGDInfo_A.GlyphDataInfoInit(8);
		m_objGDInfo_B.GlyphDataInfoInit(6);
		m_objGDInfo_A.m_iMaxGlyphCount	= m_iMaxGlyphCount_A;
		m_objGDInfo_B.m_iMaxGlyphCount	= m_iMaxGlyphCount_B;
		// Blink rate 1600 ms becomes 16 in units of 100 ms.
		m_outputToDisplay.setBlinkRate(getBlinkRateTime(super.m_iBlinkRate));

		// Statistics are reported as supported, but their calls need m_Statistics, which exists
		// only between claim and release.
		super.m_bCapStatisticsReporting=true;
		super.m_bCapUpdateStatistics=true;
	}

	//-------------------------------------------------------------------------
	/**
	 * DeviceEnabledAPI
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setDeviceEnabled(boolean data) throws JposException
	{
		// Needs open and claim; setting the current value again returns at once without touching
		// events or threads.
		checkOpenClaim();
		if(m_bDeviceEnabled == data){
			return;
		}
		// Event delivery from OutputToDisplay is held off during the switch and turned back on at
		// the end, where notifyJposEvent delivers what was queued.
		m_outputToDisplay.setFireEventFlag(false);
		if(data==true && m_bDeviceEnabled == false){
			m_bDeviceEnabled = data;
			// Windows are marked enabled before the queued property sets are replayed, so those
			// setters take their enabled path instead of queueing again.
			setDeviceEnabledAll(m_bDeviceEnabled);
			// With power reporting on, the service listens for power and line status and reads the
			// line once to set the starting power state and queue a StatusUpdateEvent; a
			// CommControlException leaves the state unknown.
			if(m_iCapPowerReporting != 0 && m_iPowerNotify == JPOS_PN_ENABLED){
				try{
					m_outputToDisplay.m_portControl.addPowerStatusListener(this);
					if(super.m_iFlowControl == 2){
						m_outputToDisplay.m_portControl.addLineStatusListener(this,3);
						int iLineStatus;
						if(m_outputToDisplay.m_portControl.getLineStatus(3)){
							m_iPowerState = JPOS_PS_ONLINE;
							iLineStatus = JPOS_PS_ONLINE;
						}else{
							m_iPowerState = JPOS_PS_OFF_OFFLINE;
							iLineStatus = JPOS_PS_OFF_OFFLINE;
						}
						addEventObject(new StatusUpdateEvent(m_EventSource,iLineStatus));
					}
					else{
						m_outputToDisplay.m_portControl.addLineStatusListener(this,4);
						int iLineStatus;
						if(m_outputToDisplay.m_portControl.getLineStatus(4)){
							m_iPowerState = JPOS_PS_ONLINE;
							iLineStatus = JPOS_PS_ONLINE;
						}else{
							m_iPowerState = JPOS_PS_OFF_OFFLINE;
							iLineStatus = JPOS_PS_OFF_OFFLINE;
						}
						addEventObject(new StatusUpdateEvent(m_EventSource,iLineStatus));
					}
				}catch(CommControlException ex){
					m_iPowerState = JPOS_PS_UNKNOWN;
				}
			}	
			// Queued property sets are applied before the threads start, so a marquee type set
			// while disabled is in force when output begins.
			reflectPropertySet();

			// Every slot's gate is opened, including those with no window; open created a control
			// object for each.
			for(int i = 0;i <= super.m_iDeviceWindows;i++) {
				m_ThreadControl[i].startThread();
			}
		}
		else if(data==false && m_bDeviceEnabled == true){
			// Listener removal mirrors the registration above, and the power state goes back to
			// unknown.
			if(m_iCapPowerReporting != 0 && m_iPowerNotify == JPOS_PN_ENABLED){
				if(super.m_iFlowControl == 2){
					m_outputToDisplay.m_portControl.removeLineStatusListener(this,3);
				}
				else{
					m_outputToDisplay.m_portControl.removeLineStatusListener(this,4);
				}
				m_outputToDisplay.m_portControl.removePowerStatusListener(this);
				m_iPowerState = JPOS_PS_UNKNOWN;
			}

			// Each window's gate and thread are stopped, then the code polls every 5 ms with no
			// timeout until the control reports it is no longer alive.
			for(int i = 0;i <= super.m_iDeviceWindows;i++){
				m_ThreadControl[i].stopThread();
				m_DisplayThread[i].stopThread1();
				while(m_ThreadControl[i].isAlive()){
					try{Thread.sleep(5);}catch(InterruptedException ex){}
				}
			}
			// The enabled flag is cleared only after the threads stopped, and queued property sets
			// are discarded.
			m_bDeviceEnabled = data;
			setDeviceEnabledAll(m_bDeviceEnabled);
			m_vWndNo.removeAllElements();
			m_vPropID.removeAllElements();
			m_vPropVal.removeAllElements();
		}
		m_outputToDisplay.setFireEventFlag(true);
		notifyJposEvent();
	}

	//-------------------------------------------------------------------------
	/**
	 * DeviceEnabledAPI
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public boolean getDeviceEnabled() throws JposException
	{
		checkOpenClaim();
		return(m_bDeviceEnabled);
	}
	//-------------------------------------------------------------------------
	/** 
	 * DTR/DSR event LISTENER
	 * @param e LineStatusEvent
	 */
	//-------------------------------------------------------------------------
	public void lineStatusAvailable(LineStatusEvent e)
	{
		// An event is queued only on a transition: OFF_OFFLINE followed by a true line gives
		// ONLINE, while a repeated true value changes nothing.
		if(m_iCapPowerReporting != 0 && m_iPowerNotify == JPOS_PN_ENABLED){
			if(m_bDeviceEnabled) {
				boolean bFireEvent = false;
				int iLineStatus;
				if(e.getValue()==true){
					if(m_iPowerState == JPOS_PS_OFF_OFFLINE)
						bFireEvent = true;
					m_iPowerState = JPOS_PS_ONLINE;
					iLineStatus = JPOS_PS_ONLINE;
				}
				else{
					if(m_iPowerState == JPOS_PS_ONLINE)
						bFireEvent = true;
					m_iPowerState = JPOS_PS_OFF_OFFLINE;
					iLineStatus = JPOS_PS_OFF_OFFLINE;
				}
				if(bFireEvent)
					addEventObject(new StatusUpdateEvent(m_EventSource,iLineStatus));
			}
		}
	}
	//-------------------------------------------------------------------------
	/** 
	 * Power status LISTENER
	 * @param e PowerStatusEvent
	 */
	//-------------------------------------------------------------------------
	public void powerStatusAvailable(PowerStatusEvent e){
		// Only value 0 while online is acted on, moving to OFF_OFFLINE with an event; coming back
		// online is reported through lineStatusAvailable.
		if(m_iCapPowerReporting != 0 && m_iPowerNotify == JPOS_PN_ENABLED ){
			if(m_bDeviceEnabled) {
				if(e.getValue()==0){
					if(m_iPowerState == JPOS_PS_ONLINE){
						m_iPowerState = JPOS_PS_OFF_OFFLINE;
						addEventObject(new StatusUpdateEvent(m_EventSource,JPOS_PS_OFF_OFFLINE));
					}
				}
			}
		}
	}
	//-------------------------------------------------------------------------
	/**
	 * CharacterSetAPI
	 * @param c character set
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setCharacterSet(int c) throws JposException
	{
		// Needs open, claim and enable; the value must be in m_sCharacterSetList, whose scan stops
		// at the first 0 entry.
		boolean bExist = false;
		checkOpenClaimEnable();
		// check

		for (int i = 0; i < super.m_sCharacterSetList.length; i++)
		{
			if (super.m_sCharacterSetList[i] == 0)
				break;
			if (super.m_sCharacterSetList[i] == c)
				bExist = true;
		}

		if (bExist == false)
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		}
		super.m_iCharacterSet = c;

		// The device index goes to OutputToDisplay and to every existing window, so later text
		// from any window uses the new code page.
		m_outputToDisplay.setCharacterSet(getCharacterSetIndex(c));
		for(int i = 0;i <= super.m_iDeviceWindows;i++){
			if(m_DisplayWindow[i]!=null){
				m_DisplayWindow[i].setCharacterSet(getCharacterSetIndex(c));
			}
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * Converts a character set into its code page index
	 * @param c character set
	 * @return code page index
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	protected int getCharacterSetIndex(int c) throws JposException
	{
		// Maps a code page to the device's table index, e.g. 866 gives 10 and both 999 and 1252
		// give 11; the configured Page255/Page254 codes give 12/13, and anything else is rejected
		// with 7001.
		int index = 0;
		switch(c)
		{
		case 437:
			index = 0;
			break;
		case 850:
			index = 1;
			break;
		case 858:
			index = 2;
			break;
		case 860:
			index = 3;
			break;
		case 863:
			index = 4;
			break;
		case 865:
			index = 5;
			break;
		case 866:
			index = 10;
			break;
		case 932:
			index = 6;
			break;
		case 936:
			index = 7;
			break;
		case 950:
			index = 8;
			break;
		case 852:
			index = 9;
			break;
		case 999:
		case 1252:
			index = 11;
			break;
		default:
			if(m_iPage255useCode != 0 && m_iPage255useCode == c)
				index = 12;
			else if(m_iPage254useCode != 0 && m_iPage254useCode == c)
				index = 13;
			else{
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
					7001);
			}
		}
		return index;
	}

	//-------------------------------------------------------------------------
	/**
	 * CurrentWindowAPI
	 * @return current window
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public int getCurrentWindow() throws JposException
	{
		checkOpened();
		return super.m_iCurrentWindow;
	}

	//-------------------------------------------------------------------------
	/**
	 * CurrentWindowAPI
	 * @param data window number
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setCurrentWindow(int data) throws JposException
	{
		// Needs only open; the number must be in 0..m_iDeviceWindows and name a created window.
		checkOpened();
		if(data > super.m_iDeviceWindows || data < 0)
	   			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		if(m_DisplayWindow[ data ] == null)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										"the specified window is not created.");
		super.m_iCurrentWindow = data;
	}
	//-------------------------------------------------------------------------
	/**
	 * ColumnsAPI
	 * @return columns of the current window
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public int getColumns() throws JposException
	{
		// The property getters and setters below act on whichever window m_iCurrentWindow selects.
		checkOpened();;

		return ( m_DisplayWindow[ super.m_iCurrentWindow ].getColumns() );
	}

	//-------------------------------------------------------------------------
	/**
	 * CursorColumnAPI
	 * @return cursor column
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public int getCursorColumn() throws JposException
	{
		checkOpened();;
		return ( m_DisplayWindow[ super.m_iCurrentWindow ].getCursorColumn() );
	}
	//-------------------------------------------------------------------------
	/**
	 * CursorColumnAPI
	 * @param data cursor column
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setCursorColumn(int data) throws JposException
	{
		checkOpened();;
		m_DisplayWindow[ super.m_iCurrentWindow ].setCursorColumn(data);
	}

	//-------------------------------------------------------------------------
	/**
	 * CursorRowAPI
	 * @return cursor row
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public int getCursorRow() throws JposException{
		checkOpened();;
		return ( m_DisplayWindow[ super.m_iCurrentWindow ].getCursorRow() );
	}

	//-------------------------------------------------------------------------
	/**
	 * CursorRowAPI
	 * @param data cursor row
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setCursorRow(int data) throws JposException
	{
		checkOpened();;
		m_DisplayWindow[ super.m_iCurrentWindow ].setCursorRow(data);
	}

	//-------------------------------------------------------------------------
	/**
	 * CursorUpdateAPI
	 * @return cursor update
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public boolean getCursorUpdate() throws JposException{
		checkOpened();;
		return ( m_DisplayWindow[ super.m_iCurrentWindow ].getCursorUpdate() );
	}

	//-------------------------------------------------------------------------
	/**
	 * CursorUpdateAPI
	 * @param data cursor update
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setCursorUpdate(boolean data) throws JposException
	{
		checkOpened();;
		m_DisplayWindow[ super.m_iCurrentWindow ].setCursorUpdate(data);
	}

	//-------------------------------------------------------------------------
	/**
	 * CursorTypeAPI
	 * @param data cursor type
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setCursorType(int data) throws JposException
	{
		// With m_iCapCursorType 0, as initVariables sets it, every call is rejected with 1007
		// before the value is looked at; a capability with bit 0 set is rejected the same way.
		checkOpened();;


		if(super.m_iCapCursorType == 0 || (super.m_iCapCursorType & 1) == 1)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);

		// Values 2 to 6 each need their own capability bit: 2 needs 0x02, 3 needs 0x04, up to 6
		// needing 0x20; value 1 is rejected as 7001.
		if (data != 0 && data != 2 &&
		data != 3 && data != 4 &&
		data != 5 && data != 6)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		//exist capability check

		if (data == 2 && (super.m_iCapCursorType & 0x02) == 0)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007 );

		if (data == 3 && (super.m_iCapCursorType & 0x04) == 0)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);

		if (data == 4 && (super.m_iCapCursorType & 0x08) == 0)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);

		if (data == 5 && (super.m_iCapCursorType & 0x10) == 0)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);

		if (data == 6 && (super.m_iCapCursorType & 0x20) == 0)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);

	}


	//-------------------------------------------------------------------------
	/**
	 * setDeviceBrightnessAPI
	 * @param c brightness
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setDeviceBrightness(int c) throws JposException
	{
		// Needs open, claim and enable; accepts 0 to 100.
		checkOpenClaimEnable();

		if (c < 0 || c > 100)
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		}
		// Brightness is handled in five levels of 20: 0-19 is level 0, 20-39 level 1, and so on,
		// with 80-100 capped at level 4; e.g. 50 to 55 stays at level 2, so only the property
		// changes.
		int newbr = c / 20;
		if(newbr > 4) newbr = 4;
		int oldbr = super.m_iDeviceBrightness / 20;
		if(oldbr > 4) oldbr = 4;

		byte[] brightness = DisplayCommand.getBrightness(c);
		if(oldbr!=newbr){
			// Level 0 clears m_bBright, which setBlinkRate checks before resending a blink
			// command.
			if (newbr==0)			
				m_outputToDisplay.m_bBright	= false; 
			else					
				m_outputToDisplay.m_bBright = true;
			try{
				m_outputToDisplay.outputSync(brightness,false);
			}
			catch(JposException je){
				throw je;
			}
			// A change from level 0 to a visible level counts statistic 5001.
			if(newbr!=0 && oldbr==0)
				this.setStatisticsData(5001,1);
		}
		super.m_iDeviceBrightness = c;
	}
	//-------------------------------------------------------------------------
	/**
	 * setBlinkRate
	 * @param data blink data
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setBlinkRate(int data) throws JposException{
		// Needs open; rate must be positive and the blink capability set.
		checkOpened();
		if(!super.m_bCapBlinkRate)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
		if(data<=0)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
		//Update BlinkRate I/F
		int iBlinkRate	= this.getBlinkRateTime(data);
		if(m_outputToDisplay.getBlinkRate() != iBlinkRate){
			// The blink-on command is resent only while claimed, blinking and bright; otherwise
			// the new rate is just stored for the next blink command.
			if(m_bClaimed && m_outputToDisplay.m_iLastBlink == 1 && m_outputToDisplay.m_bBright){
				byte [] blink = this.m_outputToDisplay.blinkOnCommand(iBlinkRate);
				try{
					m_outputToDisplay.outputSync(blink);
				}
				catch(JposException je){
					throw je;
				}
			}
			m_outputToDisplay.setBlinkRate(iBlinkRate);
			//Update BlinkRate Property
			super.m_iBlinkRate	= iBlinkRate * 100;
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * getBlinkRateTime
	 * @param data blink rate in milliseconds
	 * @return blink rate in units of 100 milliseconds (1 - 254)
	 */
	//-------------------------------------------------------------------------
	protected int getBlinkRateTime(int data){
		// Rounds to the nearest 100 ms with halves going up: 1649 gives 16 and 1650 gives 17;
		// results below 1 become 1 and results of 255 or more become 254.
		int iBlinkRate	= 0;
		//Update BlinkRate I/F
		if((data % 100)>=50){
			iBlinkRate	= (data/100);
			iBlinkRate	++;
		}
		else
			iBlinkRate	= (data/100);
		if(iBlinkRate == 0)
			iBlinkRate	= 1;
		if(iBlinkRate>=255)
			iBlinkRate	= 254;
		return iBlinkRate;
	}


	//-------------------------------------------------------------------------
	/**
	 * InterCharacterWaitAPI
	 * @return inter character wait
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public int getInterCharacterWait() throws JposException
	{
		checkOpened();;
		
		return ( m_DisplayWindow[ super.m_iCurrentWindow ].getInterCharacterWait() );
	}

	//-------------------------------------------------------------------------
	/**
	 * InterCharacterWaitAPI
	 * @param data inter character wait
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setInterCharacterWait(int data) throws JposException
	{
		// The new wait is stored in the window first; while disabled it is also queued and
		// replayed at enable.
		checkOpened();
		int bufWait = m_DisplayWindow[ m_iCurrentWindow ].getInterCharacterWait();
		m_DisplayWindow[ m_iCurrentWindow ].setInterCharacterWait(data);
		
		if(!m_bDeviceEnabled){ 
			tmpPropertySet(this.PID_InterCharWait,data);
			return;
		}
		// When the wait drops from non-zero to 0 while teletype data remains, the whole window is
		// refreshed at once; if that send fails the old wait is restored.
		if (data == 0 && (bufWait != 0) && m_DisplayWindow[ m_iCurrentWindow ].checkTeletypeData()  )
		{// [Condition]Wait 1->0
			try{
				refreshWindow(m_iCurrentWindow);
			}
			catch(JposException je){
				m_DisplayWindow[ m_iCurrentWindow ].setInterCharacterWait(bufWait);
				throw je;
			}
			if(m_DisplayThread[ m_iCurrentWindow ].getStockTeleDataFlag()){
				m_DisplayThread[ m_iCurrentWindow ].setStockTeleDataFlag(false);
			}
		}
		// Wakes the window thread waiting on the window monitor when no marquee is set, so it sees
		// the new wait.
		synchronized(m_DisplayWindow[ m_iCurrentWindow ]){
			if(m_DisplayWindow[ m_iCurrentWindow ].getMarqueeType()==0)
				m_DisplayWindow[ m_iCurrentWindow ].notifyAllEx();
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * MarqueeFormatAPI
	 * @return marquee format
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public int getMarqueeFormat() throws JposException
	{
		checkOpened();
		return ( m_DisplayWindow[ super.m_iCurrentWindow ].getMarqueeFormat() );

	}

	//-------------------------------------------------------------------------
	/**
	 * MarqueeFormatAPI
	 * @param data format
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setMarqueeFormat(int data) throws JposException
	{
		// Stored in the window; while disabled it is also queued for replay at enable.
		checkOpened();
		m_DisplayWindow[ super.m_iCurrentWindow ].setMarqueeFormat(data);
		if(!m_bDeviceEnabled){ 
			tmpPropertySet(this.PID_MarqueeFormat,data);
			return;
		}

	}

	//-------------------------------------------------------------------------
	/**
	 * MarqueeRepeatWaitAPI
	 * @return marquee repeat wait
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public int getMarqueeRepeatWait() throws JposException
	{
		checkOpened();
		return ( m_DisplayWindow[ super.m_iCurrentWindow ].getMarqueeRepeatWait() );

	}

	//-------------------------------------------------------------------------
	/**
	 * MarqueeRepeatWaitAPI
	 * @param data marquee repeat wait
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setMarqueeRepeatWait(int data) throws JposException
	{
		// A running repeating marquee (type other than 0 and 5) is woken so the new repeat wait
		// applies.
		checkOpened();
		m_DisplayWindow[ super.m_iCurrentWindow ].setMarqueeRepeatWait(data);
		synchronized(m_DisplayWindow[ m_iCurrentWindow ]){
			int iMType = m_DisplayWindow[ m_iCurrentWindow ].getMarqueeType();
			if(iMType != 0 && iMType != 5)
				if(m_DisplayWindow[ m_iCurrentWindow ].getMarqueeRepeat()){
					m_DisplayWindow[ m_iCurrentWindow ].notifyAllEx();
				}
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * MarqueeTypeAPI
	 * @return marquee type
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public int getMarqueeType() throws JposException
	{
		checkOpened();
		return ( m_DisplayWindow[ super.m_iCurrentWindow ].getMarqueeType() );

	}

	//-------------------------------------------------------------------------
	/**
	 * MarqueeTypeAPI
	 * @param data marquee type
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setMarqueeType(int data) throws JposException
	{
		// The previous type decides the follow-up; while disabled the new type is only queued.
		checkOpened();
		int iBeforeType		= m_DisplayWindow[ super.m_iCurrentWindow ].getMarqueeType();
		m_DisplayWindow[ super.m_iCurrentWindow ].isTeletypeOn();
		m_DisplayWindow[ super.m_iCurrentWindow ].setMarqueeType(data);
		if(!m_bDeviceEnabled){ 
			tmpPropertySet(this.PID_MarqueeType,data);
			return;
		}
		switch(data){
		case 0:
			// Leaving type 5 (marquee init) for 0 aligns every window's attribute and refreshes
			// the window with its buffered data.
			if(iBeforeType == 5){
				//Set all windows to the same attribute at the beginning.
				setAllWindowsAttrib(m_DisplayWindow[super.m_iCurrentWindow].getAttribute());
				if(m_bClaimed && m_bDeviceEnabled){
					refreshWindow(super.m_iCurrentWindow);
				}
			}
			else if(iBeforeType != 0)
				m_bShowLatestData = true;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			//Set all windows to the same attribute at the beginning.
			setAllWindowsAttrib(m_DisplayWindow[super.m_iCurrentWindow].getAttribute());
			if(!m_bReflectFlag){
				m_ThreadControl[super.m_iCurrentWindow].startThread();
			}

			if(m_DisplayThread[ super.m_iCurrentWindow ].getStockTeleDataFlag())
				m_DisplayThread[ super.m_iCurrentWindow ].setStockTeleDataFlag(false);

			// A change of marquee type counts statistic 5001.
			if(iBeforeType!=data)
			{
				setStatisticsData(5001,1);
			}
			break;
		default:
		break;
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * MarqueeUnitWaitAPI
	 * @return marquee unit wait
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public int getMarqueeUnitWait() throws JposException
	{
		checkOpened();
		return ( m_DisplayWindow[ super.m_iCurrentWindow ].getMarqueeUnitWait() );

	}

	//-------------------------------------------------------------------------
	/**
	 * MarqueeUnitWaitAPI
	 * @param data marquee unit wait
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setMarqueeUnitWait(int data) throws JposException
	{
		// Wakes a non-repeating marquee thread so it picks up the new unit wait.
		checkOpened();
		m_DisplayWindow[ super.m_iCurrentWindow ].setMarqueeUnitWait(data);
		synchronized(m_DisplayWindow[ m_iCurrentWindow ]){
			m_DisplayWindow[ m_iCurrentWindow ].getMarqueeType();
			if(!m_DisplayWindow[ m_iCurrentWindow ].getMarqueeRepeat()){
				m_DisplayWindow[ m_iCurrentWindow ].notifyAllEx();
			}
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * RowsAPI
	 * @return rows of the current window
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public int getRows() throws JposException
	{
		checkOpened();
		return ( m_DisplayWindow[ super.m_iCurrentWindow ].getRows() );

	}


	//-------------------------------------------------------------------------
	/**
	 * DeviceOpenAPI
	 * @param logicalName Logical Device Name
	 * @param cb event callbacks
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void open(String logicalName, EventCallbacks cb) throws JposException
	{
		// Steps must stay in this order: readJSD fills configuration, initVariables builds window
		// 0 from it, the character set list is parsed, the event thread starts, then windows 1..n
		// get threads with their gates closed.
		if (m_bOpened)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										1003);

		readJSD(logicalName);

		initVariables();
		m_iState = JPOS_S_IDLE;
		this.GetNumericCharacterSet();


		super.startJposEventThread(cb);

		for(int i = 1;i<=super.m_iDeviceWindows;i++)
		{
			m_DisplayThread[i] = new DisplayThread();
			m_ThreadControl[i] = new DisplayThreadControl();
			m_DisplayThread[i].setDaemon(true);	
			m_DisplayThread[i].initializeThread(this,i,m_ThreadControl[i]);
			m_DisplayThread[i].start();

			m_ThreadControl[i].setFlag(false);	
		}

		// Every descriptor starts off; claim sends this state to the device.
		if(super.m_bCapDescriptors)
		{
			ma_bDescriptor = new boolean[super.m_iDeviceDescriptors];
			for(int i = 0;i < ma_bDescriptor.length; i++)
				ma_bDescriptor[i] = false;
		}
		// Only window 0 is shown at start: with four device windows the table is [0,-1,-1,-1,-1].
		ma_iWindowNumber = new int[ super.m_iDeviceWindows + 1 ];
		for(int i = 1;i<ma_iWindowNumber.length;i++)
			ma_iWindowNumber[i] = -1;
		ma_iWindowNumber[0] = 0;


		m_bOpened = true;
	}

	//-------------------------------------------------------------------------
	/**
	 * Reads the settings from the JposEntry
	 * @param logicalName Logical Device Name
	 */
	//-------------------------------------------------------------------------
	private synchronized void readJSD(String logicalName)
	{
		// Each property is read in its own try, so a missing or malformed entry leaves the
		// matching field unchanged.
		String logicalDeviceName		= "";
		String portname					= "";
		String physicalDeviceName		= "";
		String sReg						= "";
		StringTokenizer stCodePage;
		String strCodePageKey			= new String("");

		try{
			String data	= (String) m_JposEntry.getPropertyValue("PortType");
			this.m_iPortType = Integer.parseInt(data);
		}catch(Exception e){}
	
		try{
			logicalDeviceName = (String) m_JposEntry.getPropertyValue("LogicalDevice");
		}catch(Exception e){}
		// Get Port Name
		try{
			portname = (String) m_JposEntry.getPropertyValue("PortName");	
			super.m_portName		= portname;
		}catch(Exception e){}
		
		// Get & Set Physical Device Name
		try{
			physicalDeviceName =  (String) m_JposEntry.getPropertyValue("PhysicalDevice");
			m_strPhysicalDeviceName = physicalDeviceName;		
		}catch(Exception e){}
		
		// Get & Set Connection Type

		try
		{
			sReg = (String)m_JposEntry.getPropertyValue("ConnectionType");
			super.m_iConnectionType = Integer.parseInt(sReg);
		}catch(Exception ex){}
	
		// Get Two Byte Character Type
		try
		{
			sReg= (String)m_JposEntry.getPropertyValue("TwoByteCharacter");
			super.m_iKanjiType = Integer.parseInt(sReg);
		}catch(Exception ex){}

		// Copied before CharacterMode below may clear m_iKanjiType, so initVariables still sees
		// the configured two-byte type.
		m_iLang = super.m_iKanjiType;

		
		// Get Flow Control
		try
		{
			sReg = (String)m_JposEntry.getPropertyValue("FlowControl");
			super.m_iFlowControl = Integer.parseInt(sReg);
		}catch(Exception ex){}
	
		// International Character
		try{
			sReg = (String)m_JposEntry.getPropertyValue("International");
			// A non-zero International value switches DisplayCommand's character codes.
			m_bInterCharacter = (Integer.parseInt(sReg)!= 0);
			if(m_bInterCharacter)
				DisplayCommand.changeCharacterCode();
		}catch(Exception ex){}

		try{
			m_strPtrName = (String) m_JposEntry.getPropertyValue("Uses");	
		}catch(Exception e){}
		// The printer name is kept only for port type 0.
		if(this.m_iPortType != 0 || m_strPtrName == null)	{
			m_strPtrName = "";
		}
		// Page255UseCode is "<number> <name>": the number becomes the code page and the name its
		// encoding; a missing name or an encoding that is neither known to ByteArray2 nor loadable
		// as a sun.io.ByteToChar class resets the code to 0.
		stCodePage = new StringTokenizer("");
		try{
			stCodePage = new StringTokenizer(
				(String)m_JposEntry.getPropertyValue("Page255UseCode")," ");
		}catch(Exception e){}
		try{
			m_iPage255useCode = Integer.parseInt(stCodePage.nextToken());
		}catch(NoSuchElementException nse){
			m_iPage255useCode = 0;
		}catch(NumberFormatException nfe){
			m_iPage255useCode = 0;
		}
		if(m_iPage255useCode != 0){
			try{
				strCodePageKey = stCodePage.nextToken();
			}catch(NoSuchElementException nse){
				m_iPage255useCode = 0;
			}
			//JposEntry に設定されたコードが有効かどうかテスト。
			try{
				if(!ByteArray2.EpsonCodePageString(strCodePageKey))
					Class.forName("sun.io.ByteToChar" + strCodePageKey);
				//Blank追加
				ByteArray2.setCodePageStringBlank255(strCodePageKey);
			}catch(ClassNotFoundException ce){
				m_iPage255useCode = 0;
			}
		}

		// Page254UseCode follows the same format and checks as Page255UseCode.
		stCodePage = new StringTokenizer("");
		try{
			stCodePage = new StringTokenizer(
				(String)m_JposEntry.getPropertyValue("Page254UseCode")," ");
		}catch(Exception e){}
		try{
			m_iPage254useCode = Integer.parseInt(stCodePage.nextToken());
		}catch(NoSuchElementException nse){
			m_iPage254useCode = 0;
		}catch(NumberFormatException nfe){
			m_iPage254useCode = 0;
		}
		if(m_iPage254useCode != 0){
			try{
				strCodePageKey = stCodePage.nextToken();
			}catch(NoSuchElementException nse){
				m_iPage254useCode = 0;
			}
			//JposEntry に設定されたコードが有効かどうかテスト。
			try{
				if(!ByteArray2.EpsonCodePageString(strCodePageKey))
					Class.forName("sun.io.ByteToChar" + strCodePageKey);
				//Blank追加
				ByteArray2.setCodePageStringBlank254(strCodePageKey);
			}catch(ClassNotFoundException ce){
				m_iPage254useCode = 0;
			}
		}

		// Defaults to "LineDisplay" when the lookup throws; used as the statistics category.
		try{
			m_strCategory = (String)m_JposEntry.getPropertyValue("deviceCategory");	
		}catch(Exception e){
			m_strCategory = "LineDisplay";
		}

		// Get Character mode.

		try
		{
			// CharacterMode picks rows by columns and the screen mode list; modes 0, 1 and unknown
			// values also clear the kanji type, and mode 1 sets a 5x7 glyph with default font size
			// 6.
			sReg = (String)m_JposEntry.getPropertyValue("CharacterMode");
			int mode = Integer.parseInt(sReg);
			switch(mode)
			{
			case 0:		// 2x20
				super.m_iDeviceRows = 2;
				super.m_iDeviceColumns = 20;
				super.m_iKanjiType = 0;
				super.m_strScreenModeList = "2x20";
				break;
			case 1:		// 8*42
				super.m_iDeviceRows = 8;
				super.m_iDeviceColumns = 42;
				super.m_iKanjiType = 0;
				super.m_iGlyphHeight = 7;
				super.m_iGlyphWidth = 5;
				m_iDefFontSize = 6;
				super.m_strScreenModeList = "8x42";
				break;
			case 2:		// 2*32
				super.m_iDeviceRows = 2;
				super.m_iDeviceColumns = 32;
				super.m_strScreenModeList = "2x32";
				break;
			case 3:		// 3*32
				super.m_iDeviceRows = 3;
				super.m_iDeviceColumns = 32;
				super.m_strScreenModeList = "3x32";
				break;
			case 4:		// 4*32
				super.m_iDeviceRows = 4;
				super.m_iDeviceColumns = 32;
				super.m_strScreenModeList = "4x32";
				break;
			
			default:		// 2*20
				super.m_iDeviceRows = 2;
				super.m_iDeviceColumns = 20;
				super.m_iKanjiType = 0;
				super.m_strScreenModeList = "2x20";
			}
		}catch(Exception ex){}
	}

	//-------------------------------------------------------------------------
	/**
	 * CloseAPI
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void close() throws JposException
	{
		// A claimed device is released first, which also disables it and stops the threads.
		checkOpened();
		
		if (m_bClaimed)
			release();

		// Each window thread is stopped and interrupted, with one 10 ms pause if still alive; the
		// thread is not joined.
		for(int i = 0;i <= super.m_iDeviceWindows;i++){
			m_ThreadControl[i].stopThread();
			m_ThreadControl[i].setFlag(true);	
			m_DisplayThread[i].stopThread();
			m_DisplayThread[i].interrupt();
			if(m_DisplayThread[i].isAlive()){
				try{Thread.sleep(10);}catch(InterruptedException ie){}
			}
			m_DisplayThread[i] = null;
		}
		for(int i=0;i<=super.m_iDeviceWindows;i++)
			m_DisplayWindow[i] = null;
		super.close();
		m_iState = JPOS_S_CLOSED;
		m_bOpened = false;
		m_DMDisplayServiceObject = null;

		m_ThreadControl		= null;
		m_healthDlg			= null;
		m_outputToDisplay	= null;
		m_GDBitmap			= null;
		m_SelectWindowLock	= null;
		m_DMDisplayServiceObject = null;

		m_vWndNo.removeAllElements();
		m_vPropID.removeAllElements();
		m_vPropVal.removeAllElements();
		m_vWndNo		= null;
		m_vPropID		= null;
		m_vPropVal		= null;

		m_objGDInfo_A	= null;
		m_objGDInfo_B	= null;
		m_objCurrentFont= null;
	}

	//-------------------------------------------------------------------------
	/**
	 * ClaimAPI
	 * @param timeout Timeout
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void claim(int timeout) throws JposException
	{
		// Timeout -1 waits without limit; values below -1 are rejected with 7001.
		checkOpened();
		if(timeout < -1)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		
		if (m_bClaimed)
			return;

		long beforetime = System.currentTimeMillis(); // current time

		// Under the per-port-type lock the port's PortInfo is found or added and marked claimed if
		// free; otherwise the loop sleeps 10 ms and checks the elapsed time, so timeout 0 fails
		// after one retry pause.
		int index;
		while(true)
		{
			synchronized (g_Claimed[m_iPortType]) {
			index = getPortNameIndex();
			if (	index == -1)
			{
				PortInfo p = new PortInfo(super.m_portName);
				g_Claimed[m_iPortType].addElement(p);
				index	= getPortNameIndex();
			}
			if (!((PortInfo)g_Claimed[m_iPortType].elementAt(index)).getClaimed())
			{
				//set claimed flag
				((PortInfo)g_Claimed[m_iPortType].elementAt(index)).setClaimed(true);
				break;
			}
			}
			try
			{
				Thread.sleep(10);
			}catch(Exception e){}

			if (System.currentTimeMillis() - beforetime >= timeout && timeout != -1)
				throw JposExceptionEx.getObject(JposConst.JPOS_E_TIMEOUT,
											"Unable to get Exclusive Access");
		}	

		// open port
		try
		{
			// A failed open releases the port flag and counts a communication error.
			m_outputToDisplay.open(super.m_portName,m_iPortType,super.m_iFlowControl,m_JposEntry);
		}catch(JposException je)
		{
			++m_iCommErrorCount;
			((PortInfo)g_Claimed[m_iPortType].elementAt(index)).setClaimed(false);
			throw je;
		}

		// initialize display
		try
		{
			// release clears m_bInitialized, so the device is initialized and the configured code
			// pages added to the list on every claim after a release.
			if (!super.m_bInitialized)
			{
				initializeDisplay();
				if(m_iPage254useCode != 0){
					super.m_strCharacterSetList = addCharacterSetList(super.m_strCharacterSetList,m_iPage254useCode);
				}
				if(m_iPage255useCode != 0){
					super.m_strCharacterSetList = addCharacterSetList(super.m_strCharacterSetList,m_iPage255useCode);
				}

				GetNumericCharacterSet();

				super.m_bInitialized = true;
			}
			// set default brightness
			byte[] brightness = new byte[0];
			brightness = ByteData.jointByte(brightness, DisplayCommand.getBrightness(super.m_iDeviceBrightness));

			m_outputToDisplay.outputSync(brightness);
		}catch(JposException je)
		{
			++m_iCommErrorCount;
			m_outputToDisplay.close();
			((PortInfo)g_Claimed[m_iPortType].elementAt(index)).setClaimed(false);
			throw je;
		}
		// Saved glyphs, window contents and descriptor states are replayed so the device matches
		// the service state; any failure closes the port and releases the flag.
		try{
			byte[] glyphdata = this.getSaveGlyphData();
			if(glyphdata.length !=0){
				m_outputToDisplay.outputSync(glyphdata);
			}
			showData();
			if(super.m_bCapDescriptors)
			{
				byte[] data = new byte[0];
				for(int i=0;i<ma_bDescriptor.length;i++)
				{
					if(ma_bDescriptor[i])
					{
						// Each descriptor gets its own on or off command whose last byte is
						// replaced with the 1-based descriptor number.
						data = ByteData.jointByte(data, DisplayCommand.DESCRIPTOR_ON);
						data[data.length -1] = (byte)(i+1);
					}
					else
					{
						data = ByteData.jointByte(data, DisplayCommand.DESCRIPTOR_OFF);
						data[data.length -1] = (byte)(i+1);
					}
				}
				m_outputToDisplay.outputSync(data);
			}
		}catch(JposException je){
			++m_iCommErrorCount;
			m_outputToDisplay.close();
			((PortInfo)g_Claimed[m_iPortType].elementAt(index)).setClaimed(false);
			throw je;
		}

		// A null statistics instance fails the claim after closing the port.
		m_Statistics = DeviceStatistics.instance(m_strCategory,m_strPhysicalDeviceName,"");
		if(m_Statistics==null){
				m_outputToDisplay.close();
				++m_iCommErrorCount;
				((PortInfo)g_Claimed[m_iPortType].elementAt(index)).setClaimed(false);
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
		try{
			m_Statistics.init(
				1008103,
				"EPSON",
				m_strPhysicalDeviceName,
				"",
				"",
				"",
				m_iPortType);
		}catch(JposException je){
			++m_iCommErrorCount;
			m_outputToDisplay.close();
			((PortInfo)g_Claimed[m_iPortType].elementAt(index)).setClaimed(false);
			throw je;
		}
		// Errors counted by earlier failed claims are written as statistic 1012 and then reset.
		m_Statistics.setData(
			m_strCategory,
			1012 ,
			m_iCommErrorCount
			);
		m_iCommErrorCount = 0;

		m_bClaimed = true;
	}

	//-------------------------------------------------------------------------
	/**
	 * ReleaseAPI
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void release() throws JposException
	{
		// Clears m_bInitialized so the next claim reinitializes the display; disabling stops all
		// window threads and drops queued property sets.
		checkOpened();
		if (!m_bClaimed)
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										1004);
		}
		super.m_bInitialized = false;

		this.setDeviceEnabled(false);
		// The blink state is saved so showData can restore it on the next claim.
		m_iLastAttribute = m_outputToDisplay.m_iLastBlink;
		// Statistics are saved unless locked, with save errors ignored, and then closed.
		if(m_Statistics != null && !m_Statistics.isDataLock()){

			try{
				m_Statistics.saveStatisticsData(m_strCategory);
			}catch (JposException je){
				//ignore not get Result
			}
			m_Statistics.close();
			m_Statistics		= null;
		}

		m_outputToDisplay.close();
		
		int index = getPortNameIndex();

		if(index !=-1)
			((PortInfo)g_Claimed[m_iPortType].elementAt(index)).setClaimed(false);

		m_bClaimed = false;
 		m_JposEventQueue.clearAll();

	}

	//-------------------------------------------------------------------------
	/**
	 * CheckHealthAPI
	 * @param data level
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void checkHealth(int data) throws JposException
	{
		// Internal and external checks are rejected with 1006; the interactive check is refused as
		// busy while any window has a marquee on or a non-zero inter-character wait.
		checkOpenClaimEnable();

		switch(data)
		{
		case JPOS_CH_INTERNAL:
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1006);
		case JPOS_CH_EXTERNAL:
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1006);
		case JPOS_CH_INTERACTIVE:
			// a marquee or a teletype must not be running
			for(int i=0;i<=super.m_iDeviceWindows;i++){
				if(m_DisplayWindow[i]==null)
					continue;
				if(m_DisplayWindow[i].isMarqueeOn() ||
				   m_DisplayWindow[i].getInterCharacterWait()!=0)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
			}
			// start Check Health Dialog
			Frame frame = new Frame("");
			// The dialog is shown with show(), and its exception or text is read after that call
			// returns to build m_strCheckHealthText.
			m_healthDlg = new HealthDialog(this,frame,"LineDisplay  Check Health Interactive",
										   "Start");

			m_healthDlg.setString("Click on [Start] Button");
			m_healthDlg.setLocation(40,40);
			m_healthDlg.show();
			frame.dispose();
			// error occur
			Exception errorCode = m_healthDlg.getJposException();

			if ( errorCode != null)
			{
				m_strCheckHealthText = "Interactive HCheck: Error - " + errorCode.getMessage();
				// directly throw the error.
				throw (JposException)errorCode;
			}
			else
				m_strCheckHealthText = "Interactive HCheck: " + m_healthDlg.getString();

			break;
		default:
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		}
	}
	
	//-------------------------------------------------------------------------
	/**
	 * DirectIOAPI
	 * @param command command
	 * @param data data
	 * @param string object
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void directIO(int command, int[] data, Object string) throws JposException
	{

		// Command 100 sends a raw byte[] to the device and needs claim and enable; commands 101 to
		// 106 are rejected with 1006 and any other command with 7001.
		checkOpened();
		switch(command)
		{
		case 100:
			checkOpenClaimEnable();
			if(string instanceof byte[]){
				m_outputToDisplay.outputSync((byte[])string,true,false);
			}
			else
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7003);
			break;
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
		case 106:
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1006);
		default:
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
		}
	}

	public synchronized void clearDescriptors() throws JposException
	{
		// One DESCRIPTOR_OFF command is sent and then every stored descriptor state is reset to
		// off.
		checkOpenClaimEnable();
		if(super.m_bCapDescriptors==false)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										1007);
		m_outputToDisplay.outputSync(DisplayCommand.DESCRIPTOR_OFF);
		if(super.m_bCapDescriptors==true)
		{
			ma_bDescriptor = new boolean[super.m_iDeviceDescriptors];
			for(int i = 0; i <ma_bDescriptor.length; i++)
				ma_bDescriptor[i] = false;
		}
	}

	//-------------------------------------------------------------------------
	/**
	 * ClearTextAPI
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void clearText() throws JposException
	{
		// Behaviour depends on the current window's marquee type: 0 clears and resends, 1 to 4 is
		// refused, 5 (marquee init) clears only the buffer.
		checkOpenClaimEnable();
		switch(m_DisplayWindow[ super.m_iCurrentWindow ].getMarqueeType()){
		case 0:	//NONE
			// The buffer is cleared first; a running teletype thread is stopped and awaited so it
			// cannot write old text after the clear.
			m_DisplayWindow[ super.m_iCurrentWindow ].clearLogicalWindow();
			if(getInterCharacterWait()>0){
				m_ThreadControl[ super.m_iCurrentWindow ].stopThread();
				while(m_ThreadControl[ super.m_iCurrentWindow ].isAlive()){
					try{Thread.sleep(5);}catch(InterruptedException ex){}
				}
			}
			// A graphic window is cleared with select plus clear commands, a line window by
			// resending its now empty display data; on failure the buffer is restored and the
			// teletype gate reopened.
			if(m_DisplayWindow[super.m_iCurrentWindow] instanceof GraphicWindow){
				byte[] temp=selectWindowCommand( super.m_iCurrentWindow,
								   m_DisplayWindow[super.m_iCurrentWindow].getViewportColumnPosition(),
								   m_DisplayWindow[super.m_iCurrentWindow].getViewportRowPosition(),
								   m_DisplayWindow[super.m_iCurrentWindow].getViewportColumns(),
								   m_DisplayWindow[super.m_iCurrentWindow].getViewportRows());
				temp = ByteData.jointByte(temp,clearWindowCommand());
				try{
					m_outputToDisplay.outputSync(temp);
				}catch(JposException je){
					m_DisplayWindow[ super.m_iCurrentWindow ].undoData();
					if(getInterCharacterWait()>0){
						m_ThreadControl[ super.m_iCurrentWindow ].startThread();
					}
					throw je;
				}
				//Purge It
				if(m_DisplayThread[ super.m_iCurrentWindow ].getStockTeleDataFlag())
					m_DisplayThread[ super.m_iCurrentWindow ].setStockTeleDataFlag(false);
						//Clear Latest DisplayBuffer
				m_DisplayWindow[ super.m_iCurrentWindow ].clear();
				m_DisplayWindow[ super.m_iCurrentWindow ].saveData();
			}
			else{
				try{
					showLatestData();
				}catch(JposException je){
					m_DisplayWindow[ super.m_iCurrentWindow ].undoData();
					if(getInterCharacterWait()>0){
						m_ThreadControl[ super.m_iCurrentWindow ].startThread();
					}
					throw je;
				}
				//Purge It
				if(m_DisplayThread[ super.m_iCurrentWindow ].getStockTeleDataFlag())
					m_DisplayThread[ super.m_iCurrentWindow ].setStockTeleDataFlag(false);
						//Clear Latest DisplayBuffer
				m_DisplayWindow[ super.m_iCurrentWindow ].clear();
				m_DisplayWindow[ super.m_iCurrentWindow ].saveData();
			}
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,"A marquee is executing.");
		case 5:
			m_DisplayWindow[ super.m_iCurrentWindow ].clear();
			//Purge It
			if(m_DisplayThread[ super.m_iCurrentWindow ].getStockTeleDataFlag())
				m_DisplayThread[ super.m_iCurrentWindow ].setStockTeleDataFlag(false);
			m_DisplayWindow[ super.m_iCurrentWindow ].saveData();
			break;
		}

	}
	//----------------------------------------------------------------------------------------
	public synchronized void createWindow(
		int row,int column,int height,int width,
		int pheight,int pwidth)
	throws JposException
	{
		// The whole creation runs under m_SelectWindowLock.
		synchronized(m_SelectWindowLock){
			boolean bGraphicWindow			= m_bGraphicMode;
			m_bGraphicMode					= false;

			checkOpenClaimEnable();

			boolean bFullScreen = true;
			// Row and column must lie on the device and the viewport must fit; the virtual size
			// must be at least the viewport and within the limits, and may exceed it in one
			// direction only: on a 2x20 device, height 2 width 20 pheight 2 pwidth 40 passes,
			// while pheight 4 pwidth 40 fails with 7005.
			if(bGraphicWindow){
				if(row < 0 || row > super.m_iDeviceGraphicRows - 1)
				{
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
				}
				if(column < 0 || column > super.m_iDeviceGraphicColumns - 1)
				{
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
				}
				if (height <=0 || height + row > super.m_iDeviceGraphicRows)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
				if(width <= m_iMinColumns || width + column > super.m_iDeviceGraphicColumns)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7004);
				if (pheight < height || pheight > GRAPHICMAXROW)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);
				if (pwidth < width || pwidth > GRAPHICMAXCOL)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7006);
				if(pheight>height && pwidth>width)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);
			}else{
				if(row < 0 || row > super.m_iDeviceRows - 1)
				{
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
				}
				if(column < 0 || column > super.m_iDeviceColumns - 1)
				{
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
				}
				if (height <=0 || height + row > super.m_iDeviceRows)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
				if(width <= m_iMinColumns || width + column > super.m_iDeviceColumns)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7004);
				if (pheight < height || pheight > MAXROW)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);
				if (pwidth < width || pwidth > MAXCOL)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7006);
				if(pheight>height && pwidth>width)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7005);
			}
			// look for an unused window number
			int i;
			// The first free slot from 1 upward is used; when none is free the call fails.
			for(i=1;i<=super.m_iDeviceWindows;i++){
				if(m_DisplayWindow[i] == null){
					bFullScreen	= false;
					break;
				}
			}
			if(bFullScreen){
				throw  JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										"All windows are already used.");
			}
			// only one graphic window can exist
			if(bGraphicWindow && m_iGraphicWindowNumber != -1){
				throw  JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										"All windows are already used.");
			}
			DisplayWindow tmpWindow			= null;
			byte[] windowcommand;
			boolean bWait					= true;
			boolean bOverRun				= true;

			if(bGraphicWindow){
				// A graphic window builds its own creation command; a line window uses the
				// subclass command for its viewport.
				tmpWindow	= new GraphicWindow(row,column,height,width,pheight,pwidth,bWait,bOverRun,
											m_iGraphicFont,m_iGraphicLineSpacing,bTransparentMode,m_GDBitmap);
				tmpWindow.setDMDispObject(this);
				tmpWindow.setDisplayThread(m_DisplayThread[ i ]);
				windowcommand	= tmpWindow.getWindowCommand(i);
			}
			else{
				tmpWindow = new LineWindow(row,column,height,width,pheight,pwidth,false,true,m_bStyleChange);
				tmpWindow.setDMDispObject(this);
				tmpWindow.setDisplayThread(m_DisplayThread[ i ]);
				windowcommand = this.getWindowCommand(i,tmpWindow.getViewportColumnPosition(),
												 tmpWindow.getViewportRowPosition(),
												 tmpWindow.getViewportColumns(),
												 tmpWindow.getViewportRows());
			}

			tmpWindow.setDisplayType(m_iDeviceType);
			tmpWindow.setDeviceEnabled(this.m_bDeviceEnabled);
			if(super.m_iKanjiType == 1){
				tmpWindow.supportKanji(1);
			}else if(super.m_iKanjiType == 2){
				tmpWindow.supportKanji(2);
			}else{
				tmpWindow.supportKanji(0);
			}

			// The window is stored only after its creation command was sent, then it becomes
			// current and moves to the end of the display order.
			m_outputToDisplay.outputSync(windowcommand);
			m_DisplayWindow[i] = tmpWindow;
			super.m_iCurrentWindow = i;
			updateWindowNomber(super.m_iCurrentWindow,true);
			//GraphicData
			if(bGraphicWindow){
				m_iGraphicWindowNumber			= i;
				m_bGraphicWindowCreated			= true;
			}
			// While a graphic window exists every window switches to stress-marquee mode.
			if(m_bGraphicWindowCreated)
				setMarqueeStressAll(true);
			m_DisplayThread[ super.m_iCurrentWindow ].setDisplayWindow(tmpWindow);

			//Define Default LogoData
			windowcommand	= this.getSaveGlyphData();
			m_outputToDisplay.outputSync(windowcommand);
		}
	}
	//----------------------------------------------------------------------------------------

	public synchronized void destroyWindow() throws JposException
	{
		checkOpenClaimEnable();

		// Window 0 cannot be destroyed.
		if(super.m_iCurrentWindow == 0)
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Attempt is being tried to delete the window with window number 0.");

		}
		// The gate is closed, the waiting thread is woken so it sees the stop, and the code polls
		// every 5 ms until it has stopped.
		m_ThreadControl[ super.m_iCurrentWindow ].stopThread();

		synchronized(m_DisplayWindow[super.m_iCurrentWindow]){
			m_DisplayWindow[super.m_iCurrentWindow].notifyAllEx();
		}
		while(m_ThreadControl[ super.m_iCurrentWindow ].isAlive()){
			try{Thread.sleep(5);}catch(InterruptedException ex){}
		}
		byte[] windowdata;
		// The graphic window gets its own delete sequence followed by SELECT_WINDOW with two fixed
		// bytes; other windows use the subclass delete command.
		if(super.m_iCurrentWindow==this.m_iGraphicWindowNumber){
			windowdata = ByteData.jointByte(DisplayCommand.DELETE_WINDOW,
										(byte)super.m_iCurrentWindow);
			windowdata = ByteData.jointByte(windowdata, DisplayCommand.SELECT_WINDOW);
			windowdata = ByteData.jointByte(windowdata, (byte)0);
			windowdata = ByteData.jointByte(windowdata, (byte)1);
		}else{
			windowdata = this.deleteWindowCommand(super.m_iCurrentWindow);
		}
		try{
			m_outputToDisplay.outputSync(windowdata);
		}catch(JposException je){
			// A failed send reopens the gate and leaves the window in place.
			m_ThreadControl[ super.m_iCurrentWindow ].startThread();
			throw je;
		}
		//GraphicData
		if(super.m_iCurrentWindow==this.m_iGraphicWindowNumber){
			setMarqueeStressAll(false);
			m_bGraphicWindowCreated			= false;
			m_iGraphicWindowNumber			= -1;
		}
		if(m_DisplayThread[ super.m_iCurrentWindow ].getStockTeleDataFlag())
			m_DisplayThread[ super.m_iCurrentWindow ].setStockTeleDataFlag(false);
		if(m_DisplayThread[ super.m_iCurrentWindow ].getStockDataFlag())
			m_DisplayThread[ super.m_iCurrentWindow ].setStockDataFlag(false);
		//Delete Window
		m_DisplayWindow[super.m_iCurrentWindow] = null;
		m_DisplayThread[super.m_iCurrentWindow].setDisplayWindow(null);
		//Update LATEST Window Data Table
		updateWindowNomber(super.m_iCurrentWindow,false);
		//Define WindowNo 0
		super.m_iCurrentWindow = 0;
	}

	public synchronized void displayText(String pData,int iAttribute) throws JposException
	{
		// Writes at the current window's cursor position.
		subDisplayText(getCursorRow(),getCursorColumn(),pData,iAttribute);
	}
	private void subDisplayText(int row,int column,String pData,int iAttribute) throws JposException
	{
		checkOpenClaimEnable();
		if (pData == null)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		// Attributes 2 and 3 are reverse variants of 0 and 1: the text gets the reverse-video
		// escape prefix and the attribute is reduced to 0 or 1, so 3 becomes blinking reverse.
		if (iAttribute != 0 && iAttribute != 1 && iAttribute != 2 && iAttribute != 3)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
		String sData = pData;
		if(iAttribute != 2 && iAttribute != 3)
		{
			m_bReverseOfDisplayText = false;
		}
		else
		{
			m_bReverseOfDisplayText = true;
			sData = "\u001b|rvC" + sData;
		}
		if(iAttribute == 0 || iAttribute == 2)
			iAttribute		=	0;
		if(iAttribute == 1 || iAttribute == 3)
			iAttribute		=	1;
		// In a window narrower than 2 columns with code page 932, 936 or 950, any character that
		// encodes to 2 or more bytes is rejected with 7001; an encoding error leaves the one-byte
		// array, so that character passes.
		if ((super.m_iCharacterSet == 932
			|| super.m_iCharacterSet==936
			|| super.m_iCharacterSet==950)
				&& this.getColumns()<2)
		{
			char[] achar = sData.toCharArray();
			char[] bChar = new char[1];
			int iCodePageIndex = getCharacterSetIndex(super.m_iCharacterSet);

			for(int i=0;i<achar.length;i++){
				bChar[0] = achar[i];
				String strTmp = new String(bChar);
				//バイトコードに変換したデータが１バイトを超えていたらエラーを返す。
				byte[] BytesLength = new byte[1];
				try{
					BytesLength = strTmp.getBytes(ByteArray2.getCodePageString(iCodePageIndex));
				}catch(Exception ex){}
				if(BytesLength.length >= 2)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
			}
		}
		// Line breaks are normalized before the text reaches the window.
		String strData		= createWndData(sData);
		int iBufAttribute	= m_DisplayWindow[ super.m_iCurrentWindow ].getAttribute();
		int iBufBlink		= m_outputToDisplay.m_iBlink;
		switch(m_DisplayWindow[ super.m_iCurrentWindow ].getMarqueeType()){
		case 0:	//NONE
		{
			int iWaitTime = m_DisplayWindow[ super.m_iCurrentWindow ].getInterCharacterWait();
			// After a marquee stopped, the window's latest data is resent first; a line window
			// uses showLatestData, other windows send their display data after the select command.
			if(m_bShowLatestData)
			{
				if(m_DisplayWindow[ super.m_iCurrentWindow ] instanceof LineWindow)
					this.showLatestData();
				else{
					byte[] window = ByteData.jointByte(
						selectWindowCommand(super.m_iCurrentWindow,
								   m_DisplayWindow[super.m_iCurrentWindow].getViewportColumnPosition(),
								   m_DisplayWindow[super.m_iCurrentWindow].getViewportRowPosition(),
								   m_DisplayWindow[super.m_iCurrentWindow].getViewportColumns(),
								   m_DisplayWindow[super.m_iCurrentWindow].getViewportRows()) ,
						m_DisplayWindow[super.m_iCurrentWindow].getDisplayData());
					m_outputToDisplay.outputSync(window );
				}
				m_bShowLatestData = false;
			}
			// Without teletype every window takes the new attribute; setData failures restore the
			// buffer, all window attributes and the blink value.
			if(iWaitTime == 0)
				this.setAllWindowsAttrib(iAttribute);
			try{
				m_DisplayWindow[ super.m_iCurrentWindow ].setData(strData,row,column,
					getCharacterSetIndex(super.m_iCharacterSet),iAttribute);
			}catch(JposException je){
				m_DisplayWindow[ super.m_iCurrentWindow ].undoData();
				//Restore previous window attribute value
				this.setAllWindowsAttrib(iBufAttribute);
				m_outputToDisplay.m_iBlink = iBufBlink;
				throw je;
			}
			//for teletype
			if(iWaitTime != 0){
				m_DisplayWindow[super.m_iCurrentWindow].saveData();
				setAttribute(-1);
				m_ThreadControl[ super.m_iCurrentWindow ].startThread();
				if(m_DisplayThread[ super.m_iCurrentWindow ].getStockDataFlag())
					m_DisplayThread[ super.m_iCurrentWindow ].setStockDataFlag(false);
				break;
			}
			// The immediate path sends select plus the current viewport contents after setting
			// blink and the window attribute; a failed send rolls back like setData.
			byte[] window = ByteData.jointByte(selectWindowCommand(super.m_iCurrentWindow,
					   m_DisplayWindow[super.m_iCurrentWindow].getViewportColumnPosition(),
					   m_DisplayWindow[super.m_iCurrentWindow].getViewportRowPosition(),
					   m_DisplayWindow[super.m_iCurrentWindow].getViewportColumns(),
					   m_DisplayWindow[super.m_iCurrentWindow].getViewportRows()) ,
			m_DisplayWindow[super.m_iCurrentWindow].getViewportData());
			try {
				m_outputToDisplay.setBlink(iAttribute);
				m_DisplayWindow[super.m_iCurrentWindow].setAttribute(iAttribute);
				m_outputToDisplay.outputSync(window);
			}catch(JposException je){
				m_DisplayWindow[ super.m_iCurrentWindow ].undoData();
				//Restore previous window attribute value
				this.setAllWindowsAttrib(iBufAttribute);
				m_outputToDisplay.m_iBlink	= iBufBlink;
				throw je;
			}
			m_DisplayWindow[super.m_iCurrentWindow].saveData();
			setAttribute(-1);
			break;
		}
		case 1:
		case 2:
		case 3:
		case 4:
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,"A marquee is executing.");
		// During marquee init (type 5) the text only goes into the buffer and the attribute is
		// recorded.
		case 5:
			try{
				m_DisplayWindow[ super.m_iCurrentWindow ].setData(strData,row,column,
					getCharacterSetIndex(super.m_iCharacterSet),iAttribute);
			}catch(JposException je){
				m_DisplayWindow[ super.m_iCurrentWindow ].undoData();
				//Restore previous window attribute value
				this.setAllWindowsAttrib(iBufAttribute);
				m_outputToDisplay.m_iBlink = iBufBlink;
				throw je;
			}

			setAttribute(iAttribute);
			setAllWindowsAttrib(iAttribute);
			break;
		default:
			break;
		}
		// Statistic 5001 is counted for every call that reaches this point.
		setStatisticsData(5001,1);
	}

	//-------------------------------------------------------------------------
	/**
	 * DisplayTextAtAPI
	 * @param row row
	 * @param column column
	 * @param pData string
	 * @param iAttribute attribute
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void displayTextAt(int row,int column,String pData,int iAttribute) throws JposException{
		checkOpenClaimEnable();

		// Row must be inside the window; column may equal the column count, one past the last
		// position.
		if (row < 0 || row > m_DisplayWindow[ super.m_iCurrentWindow ].getRows() - 1)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		if (column < 0 || column > m_DisplayWindow[ super.m_iCurrentWindow ].getColumns())
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
		try
		{
			subDisplayText(row,column,pData,iAttribute);
		}
		catch(JposException je)
		{
			// Any 7001 or 7002 raised inside subDisplayText is reported as 7003 or 7004, matching
			// this method's two extra leading parameters.
			if (je.getErrorCode() == JposConst.JPOS_E_ILLEGAL && (je.getErrorCodeExtended() == 7001 || je.getErrorCodeExtended() == 7002))
			{
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, je.getErrorCodeExtended() + 2);
			}
			else
				throw je;
		}
	}
	
	//-------------------------------------------------------------------------
	/**
	 * RefreshWindowAPI
	 * @param iIndexNum window no
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	
	public synchronized void refreshWindow(int iIndexNum) throws JposException
	{
		// Builds the refresh bytes, sets blink from the window attribute, sends them, then makes
		// the window current and moves it to the end of the display order.
		checkOpenClaimEnable();
		byte[] send		= subRefreshWindow(iIndexNum);
 		m_outputToDisplay.setBlink(m_DisplayWindow[ iIndexNum ].getAttribute());
		m_outputToDisplay.outputSync(send);
		super.m_iCurrentWindow = iIndexNum;
		updateWindowNomber(super.m_iCurrentWindow,true);
	}

	//-------------------------------------------------------------------------
	/**
	 * Builds the data to refresh a window
	 * @param iIndexNum window no
	 * @return data to send
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	private byte[]  subRefreshWindow(int iIndexNum) throws JposException{
		// The window must exist and have no running marquee; its buffer is refreshed before the
		// bytes are read.
		if(iIndexNum < 0 || iIndexNum > super.m_iDeviceWindows)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		if(m_DisplayWindow[iIndexNum]==null){
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,"the window is not created.");
		}
		if (m_DisplayWindow[ iIndexNum ].isMarqueeOn())
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,"A marquee is executing.");

		m_DisplayWindow[ iIndexNum ].refreshWindow();
		byte[] send			= new byte[1];
		send =	 ByteData.jointByte(selectWindowCommand(iIndexNum,
								   m_DisplayWindow[iIndexNum].getViewportColumnPosition(),
								   m_DisplayWindow[iIndexNum].getViewportRowPosition(),
								   m_DisplayWindow[iIndexNum].getViewportColumns(),
								   m_DisplayWindow[iIndexNum].getViewportRows()),
												  this.getSaveGlyphData());

		// MOVE carries the 1-based viewport origin in bytes 2 and 3: a viewport at column 0, row 0
		// gives 1 and 1.
		byte[] send2		= DisplayCommand.MOVE.clone();
		send2[2]			= (byte)(m_DisplayWindow[ iIndexNum ].getViewportColumnPosition() + 1);
		send2[3]			= (byte)(m_DisplayWindow[ iIndexNum ].getViewportRowPosition() + 1);
		send = ByteData.jointByte(send,send2);
		send = ByteData.jointByte(send,m_DisplayWindow[iIndexNum].getViewportData());
		return send;
	}

	//-------------------------------------------------------------------------
	/**
	 * ScrollTextAPI
	 * @param data1 direction
	 * @param data2 units
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void scrollText(int data1,int data2) throws JposException
	{
		// Direction 1 to 4 and a non-negative count; refused while a marquee or teletype runs, and
		// a count of 0 returns after these checks.
		checkOpenClaimEnable();

		if (data1 != 1 && data1 != 2 &&
		data1 != 3 && data1 != 4)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		if (data2 < 0)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);

		if(m_DisplayWindow[ super.m_iCurrentWindow ].getMarqueeType()!=0 ||
		     m_DisplayWindow[super.m_iCurrentWindow].getInterCharacterWait()>0)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										"A marquee or a teletype is executing.");
		if(data2==0){
			return;
		}
		// The buffer is scrolled first and the viewport resent; a failed send undoes the scroll.
		m_DisplayWindow[super.m_iCurrentWindow].scroll(data1,data2);
		byte[] send = selectWindowCommand( super.m_iCurrentWindow,
								  	   m_DisplayWindow[super.m_iCurrentWindow].getViewportColumnPosition(),
										   m_DisplayWindow[super.m_iCurrentWindow].getViewportRowPosition(),
										   m_DisplayWindow[super.m_iCurrentWindow].getViewportColumns(),
										   m_DisplayWindow[super.m_iCurrentWindow].getViewportRows());
		byte[] send2 = DisplayCommand.MOVE.clone();
		send2[2] = (byte)(m_DisplayWindow[ super.m_iCurrentWindow ].getViewportColumnPosition() + 1);
		send2[3] = (byte)(m_DisplayWindow[ super.m_iCurrentWindow ].getViewportRowPosition() + 1);
		send = ByteData.jointByte(send,send2);
		send = ByteData.jointByte(send,m_DisplayWindow[super.m_iCurrentWindow].getViewportData());
		try{
			m_outputToDisplay.outputSync(send);
		}catch(JposException je){
			m_DisplayWindow[ super.m_iCurrentWindow ].undoData();
			throw je;
		}
		setStatisticsData(5001,1);
		m_DisplayWindow[super.m_iCurrentWindow].saveData();

	}
	//-------------------------------------------------------------------------
	/**
	 * SetDescriptorAPI
	 * @param data1 descriptor
	 * @param data2 attribute (0:off 1:on 2:blink)
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void setDescriptor(int data1,int data2) throws JposException
	{
		// data1 is 0-based and sent 1-based; data2 is 0 off, 1 on, 2 blink.
		checkOpenClaimEnable();
		if(super.m_bCapDescriptors==false)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										1007);
		if (data1 < 0 || data1 > super.m_iDeviceDescriptors - 1)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		if (data2 != 2 && data2 != 1 &&data2 != 0)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);

		int iOldAttribute	= m_DisplayWindow[ super.m_iCurrentWindow ].getAttribute();
		int iBuf			= m_outputToDisplay.m_iBlink;

		byte[] send = new byte[1];
		byte[] on		= new byte[0];
		boolean bFlag	= false;
		switch(data2)
		{
		case 0:
			send	= ByteData.jointByte(DisplayCommand.DESCRIPTOR_OFF,on);
			send[ send.length - 1] = (byte)(data1 + 1);
			bFlag	= false;
			break;
		case 1:
			send	= ByteData.jointByte(DisplayCommand.DESCRIPTOR_ON,on);
			// For on and blink, byte 2 is set to 1 and byte 3 carries the descriptor number; blink
			// also puts every window into blinking attribute 1 and on resets it to 0.
			send[2]	= 1;
			send[3]	= (byte)(data1 + 1);
			m_outputToDisplay.setBlink(0);
			setAllWindowsAttrib(0);
			bFlag	= true;
			break;
		case 2:
			send	= ByteData.jointByte(DisplayCommand.DESCRIPTOR_ON,on);
			send[2]	= 1;
			send[3]	= (byte)(data1 + 1);
			m_outputToDisplay.setBlink(1);
			setAllWindowsAttrib(1);
			bFlag	= true;
			break;
		}
		try{
			m_outputToDisplay.outputSync(send);
		}catch(JposException je){
			setAllWindowsAttrib(iOldAttribute);
			m_outputToDisplay.m_iBlink = iBuf;
			throw je;
		}
		if(bFlag)
			setStatisticsData(5001,1);
		ma_bDescriptor[data1] = bFlag;
		this.setAttribute(-1);
	}

	//-------------------------------------------------------------------------
	/**
	 * ReadCharacterAtCursorAPI
	 * @param code code
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void readCharacterAtCursor(int []code) throws JposException
	{
		checkOpenClaimEnable();

		if (super.m_iCapReadBack == 0)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
		if (code ==null) {
			code = new int [1];
		}	
		// Writes the code of the character under the current window's cursor into code[0].
		code[0] = m_DisplayWindow[ super.m_iCurrentWindow ].getCharacterAtCursorCode();
	}
	//-------------------------------------------------------------------------
	/**
	 * DefineGlyphAPI
	 * @param columnNo glyph code
	 * @param bitmap glyph data
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void defineGlyph(int columnNo,byte[]bitmap) throws JposException
	{
		checkOpenClaimEnable();

		if(super.m_bCapCustomGlyph==false)
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 
											1007);
		}
		
		// Codes 32 to 126 map to table entries 0 to 94.
		if(columnNo < 32 || 126 < columnNo)
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		}
		if(bitmap == null)
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
		}

		// Without a graphic window the size comes from m_iDefFontSize; with one, a 16-byte bitmap
		// selects size 8 and a 7-byte bitmap size 6.
		int size=0;
		if(this.m_bGraphicWindowCreated){
			size	= 14;
		}else{
			size	= m_iDefFontSize;
		}
		switch(size){
		case 6:
			if(bitmap.length != 7)
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
			break;
		case 8:
			if(bitmap.length != 16)
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
			break;
		case 14:// decide the font from the data length
			if(bitmap.length == 16){
				size	= 8;
			}else{
				size	= 6;
				if(bitmap.length != 7)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
			}
			break;
		}
		// Size 6 uses table B and size 8 table A.
		switch(size){
		case 6:
			m_objCurrentFont	= m_objGDInfo_B;
			break;
		case 8:
			m_objCurrentFont	= m_objGDInfo_A;
			break;
		}

		// A code not yet defined counts against the table capacity (3001 when full); redefining a
		// code does not.
		if(!m_objCurrentFont.m_bGlyphDataFlag[columnNo-32]){
			if(m_objCurrentFont.m_iCurrentGlyphCount+1 > m_objCurrentFont.m_iMaxGlyphCount){
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 3001);
			}
			m_objCurrentFont.m_bCountFlag	= true;//Next	
		}else{
			m_objCurrentFont.m_bCountFlag	= false;
		}

		// The converted bitmap follows the table's define command, whose bytes 3 and 4 are both
		// set to the code; the glyph is saved and counted only after the send succeeds.
		byte[] wGlyph					= this.changeGlyph(size,bitmap);
		byte[] GlyphData 				= ByteData.jointByte(m_objCurrentFont.m_byteDefaultCommand,wGlyph);
		GlyphData[3]					= (byte)columnNo;
		GlyphData[4]					= (byte)columnNo;
		m_outputToDisplay.outputSync(GlyphData);
		this.setSaveGlyphData(columnNo,wGlyph);					//GlyphDataTableの更新
		if(m_objCurrentFont.m_bCountFlag){
			m_objCurrentFont.m_iCurrentGlyphCount	++;
			m_objCurrentFont.m_bCountFlag	= false;
		}
	}
	//-------------------------------------------------------------------------
	/**
	 * RetrieveStatisticsAPI
	 * @param pStatistics statistics
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void retrieveStatistics(String[] pStatistics)	throws JposException
	{
		// pStatistics[0] carries the request in and the result out; the device is connected around
		// the call and disconnected on both success and failure.
		checkOpenClaimEnable();
		if(!super.m_bCapStatisticsReporting || m_Statistics==null)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										1007);
		if(pStatistics[0]==null)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
						7001);
		
		m_Statistics.connectDevice(super.m_portName,m_iPortType,
			m_outputToDisplay.m_portControl,this.m_JposEntry);

		//retrieveStatisticsData
		try{
			pStatistics[0]	= m_Statistics.retrieveStatistics(m_strCategory,pStatistics[0]);
		}catch(JposException je){
			m_Statistics.disconnectDevice();
			throw je;
		}
		m_Statistics.disconnectDevice();
	}
	//-------------------------------------------------------------------------
	/**
	 * UpdateStatisticsAPI
	 * @param statistics statistics
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void updateStatistics(String statistics)	throws JposException
	{
		// Needs both statistics capabilities and a claimed statistics instance; the device is
		// connected around the update and disconnected on both paths.
		checkOpenClaimEnable();
		if(super.m_bCapUpdateStatistics==false)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										1007);
		if(super.m_bCapStatisticsReporting==false || m_Statistics==null)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										1007);
		if(statistics==null)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
						7001);
		
		m_Statistics.connectDevice(super.m_portName,m_iPortType,
			m_outputToDisplay.m_portControl,this.m_JposEntry);
		try{
			m_Statistics.updateStatistics(m_strCategory,statistics);
		}catch(JposException je){
			m_Statistics.disconnectDevice();
			throw je;
		}
		m_Statistics.disconnectDevice();
	}
	//-------------------------------------------------------------------------
	/**
	 * ResetStatisticsAPI
	 * @param statistics statistics
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	public synchronized void resetStatistics(String statistics) 	throws JposException
	{
		// Same checks and connect/disconnect pattern as updateStatistics, here for a reset.
		checkOpenClaimEnable();
		if(super.m_bCapUpdateStatistics==false)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										1007);

			if(super.m_bCapStatisticsReporting==false || m_Statistics==null)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										1007);
		if(statistics==null)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
						7001);
		
		m_Statistics.connectDevice(super.m_portName,m_iPortType,
			m_outputToDisplay.m_portControl,this.m_JposEntry);
		//resetStatistics
		try{
			m_Statistics.resetStatistics(m_strCategory,statistics);
		}catch(JposException je){
			m_Statistics.disconnectDevice();
			throw je;
		}
		m_Statistics.disconnectDevice();

	}

	//-------------------------------------------------------------------------
	/**
	 * Converts the glyph bitmap into the device format of the current font
	 * @param iSize font size
	 * @param pData glyph bitmap
	 * @return converted glyph data
	 */
	//-------------------------------------------------------------------------
	protected byte[] changeGlyph(int iSize,byte[] pData){
		// Reads the input bitmap one byte per row, MSB first, into a pixel grid, then packs it
		// column by column with vertical padding at the top of each byte group.
		int input_x		= this.m_objCurrentFont.m_iInputX;
		int input_y		= this.m_objCurrentFont.m_iInputY;
		int output_x	= this.m_objCurrentFont.m_iOutputX;
		int output_y	= this.m_objCurrentFont.m_iOutputY;
		int work;
		int bit_check		= 0x80;
		int output_width	= 0;			//output Bitmap Length
		int output_point	= 0;			//output Bitmap Length
		boolean[][] data	= new boolean[input_x][input_y];
		//Convert Input Bitmap To Temporary Format
		for( int y=0 ; y<input_y ; y++ ){

			work = (byte)(pData[y] & 0xff);
			// The mask only restarts at 0x80 after reaching 0x01, not at each new row, so unless
			// input_x is 8 a row's first pixel is read from the bit after the previous row's last
			// one.
			for( int x=0 ; x<input_x ; x++ ){

				if( (work & bit_check) == 0 ){
					data[x][y]= false;
				}else{
					data[x][y]= true;
				}
				if(bit_check == 1){
					bit_check = 0x80;
				}else{
					bit_check >>>= 1;
				}
			}
		}
		int semiheight		= 0;
		int semiwidth		= 0;
		// padding up to the 8 bit boundary
		if(this.m_objCurrentFont.m_iGlyphWidth%8!=0){
			semiwidth	= 8-this.m_objCurrentFont.m_iGlyphWidth%8;
		}
		if(this.m_objCurrentFont.m_iGlyphHeight%8!=0){
			semiheight	= 8-this.m_objCurrentFont.m_iGlyphHeight%8;
		}
		work = 0x00;

		// Bytes per column are the height rounded up to whole bytes, so height 7 needs 1 byte and
		// the output holds one byte per column of glyph width.
		output_width		= this.m_objCurrentFont.m_iGlyphHeight/8;
		if(this.m_objCurrentFont.m_iGlyphHeight%8!=0){
			output_width ++;
		}
		byte[] byteData = new byte[output_width*this.m_objCurrentFont.m_iGlyphWidth];

		bit_check	= 0x80;

		bit_check	= bit_check>>>semiheight;

		// Input columns are read shifted by semiwidth; each time the mask reaches 0x01 a byte is
		// stored and the mask restarts after the top padding.
		for(int x=0;x<output_x;x++){
			for(int y=0;y<output_y;y++){
				if(data[x+semiwidth][y])	//Padding　Data Shift
					work += bit_check;
				if(bit_check == 0x01){
					bit_check	= 0x80;
					byteData[output_point] = (byte)work;
					output_point++;
					work	= 0;
					bit_check	= bit_check>>>semiheight;
				}else{
					bit_check	= bit_check>>>1;
				}
			}
		}
		return byteData;
	}
	/**
	 * Stores the converted bytes for code columnNo in the current table and marks it defined.
	 */
	protected void setSaveGlyphData(int columnNo,byte[] pData){
		this.m_objCurrentFont.m_byteSaveGlyphData[ columnNo - 32 ] = pData;
		this.m_objCurrentFont.m_bGlyphDataFlag[ columnNo-32 ]		= true;
	}
	/**
	 * Concatenates a define command for every defined code, table A first and then table B, and
	 * prefixes DEFINE_GLYPH_SET; bytes 3 and 4 of each table's command array are overwritten in
	 * place with the code.
	 */
	protected byte[] getSaveGlyphData(){

		byte[] longData = new byte[0];
		
		GlyphDataInfo[] gInfo = { m_objGDInfo_A, m_objGDInfo_B };
		
		for (int fontcall=0;fontcall<gInfo.length;fontcall++)
		{
			if(gInfo[fontcall]==null)
				continue;
			m_objCurrentFont	= gInfo[fontcall ];
		for (int i=0;i<95;i++)
		{
			if (m_objCurrentFont.m_bGlyphDataFlag[ i ])
			{
				m_objCurrentFont.m_byteDefaultCommand[3]	= (byte)(i+32);
				m_objCurrentFont.m_byteDefaultCommand[4]	= (byte)(i+32);
				longData = ByteData.jointByte(longData,
					ByteData.jointByte(m_objCurrentFont.m_byteDefaultCommand,
									   m_objCurrentFont.m_byteSaveGlyphData[i]));
			}
		}
		}
		longData	= ByteData.jointByte(DisplayCommand.DEFINE_GLYPH_SET,longData);
		return longData;
	}
	/**
	 * "\r\n", "\n\r" and a lone "\n" all become "\n\r", while a lone "\r" is kept: "A\r\nB\nC\r"
	 * gives "A\n\rB\n\rC\r".
	 */
	protected String createWndData(String sData){

		StringBuffer buf	= new StringBuffer(sData.length());
		int i;
		char ch;
		for(i = 0; i < sData.length(); i++){
			ch = sData.charAt(i);
			if(ch=='\r'){
				if(i + 1 < sData.length()){
					if(sData.charAt(i + 1) == '\n'){
						buf.append("\n\r");
						i++;
					}
					else
						buf.append('\r');
				}
				else
					buf.append('\r');
			}
			else if(ch=='\n'){
				if(i + 1 < sData.length()){
					if(sData.charAt(i + 1)== '\r'){
						buf.append("\n\r");
						i++;
					}else{
						buf.append("\n\r");
					}
				}
				else
					buf.append("\n\r");
			}
			else
				buf.append(ch);
		}
		return buf.toString();
	}
	/**
	 * Splits m_strCharacterSetList on commas into m_sCharacterSetList, e.g. "437,850,932" gives
	 * {437, 850, 932}; the array size is the comma count plus one.
	 */
	protected void GetNumericCharacterSet(){
		int pos		= 0;
		int start	= 0;
		char[] data;

		char cDlmt	= (char)44;
		data = new char[super.m_strCharacterSetList.length()];
	
		super.m_strCharacterSetList.getChars(0,super.m_strCharacterSetList.length(),data,0);
		if(super.m_strCharacterSetList.length()==0){
			return;
		}
		int max_cnt	= 1;
		while(true){
			if(pos==-1){
				break;
			}
			pos=super.m_strCharacterSetList.indexOf(cDlmt,start);
			if(pos!=-1){
				start	= pos+1;
				max_cnt ++;
			}
			else{
				break;
			}
		}
		super.m_sCharacterSetList = new int[max_cnt];
		pos		= 0;
		start	= 0;
		String buf;

		for(int i=0;i<super.m_sCharacterSetList.length;i++){
			pos=super.m_strCharacterSetList.indexOf(cDlmt,start);
			if(pos==-1){
				if(start!=0){
					buf = new String(data,start,super.m_strCharacterSetList.length()-start);
					super.m_sCharacterSetList[i] = Integer.parseInt(buf);
				}
				break;
			}
			buf = new String(data,start,pos-start);
			super.m_sCharacterSetList[i] = Integer.parseInt(buf);
			start	= pos+1;
		}
	}
	protected void actionCheckHealth() throws JposException
	{
		// Writes the health-check text at the cursor with attribute 0; the "\r\n" pairs are
		// normalized by subDisplayText.
		String test = "\r\nInteractive HCheck!!\r\nDeviceName=" + this.m_strPhysicalDeviceName;
		subDisplayText(getCursorRow(),getCursorColumn(),test,0);

	}

	//-------------------------------------------------------------------------
	/**
	 * Checks whether another instance has claimed the port
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	protected void checkExclusiveAccess() throws JposException
	{
		// An instance that holds the claim passes; otherwise a port already marked claimed fails
		// with JPOS_E_CLAIMED.
		int index = getPortNameIndex();
		if(m_bClaimed) return;

		if (index != -1 && ((PortInfo)g_Claimed[m_iPortType].elementAt(index)).getClaimed())
			throw JposExceptionEx.getObject(JposConst.JPOS_E_CLAIMED);
		
	}
	//-------------------------------------------------------------------------
	/**
	 * Returns the index of the port in the claimed port list
	 * @return index, -1 if not found
	 */
	//-------------------------------------------------------------------------
	protected int getPortNameIndex()
	{
		// Linear search by port name in the vector for this port type; a NullPointerException
		// during the search yields -1.
		try{
			for(int i = 0;i < g_Claimed[m_iPortType].size();i++)
				if(((PortInfo)g_Claimed[m_iPortType].elementAt(i)).
					getPortName().equals(super.m_portName))
					return i;
		}catch(NullPointerException ne){ }
		return -1;
	}
	//-------------------------------------------------------------------------
	/**
	 * SetAttributeAPI
	 * @param attribute attribute
	 */
	//-------------------------------------------------------------------------
	public void setAttribute(int attribute){
		m_iAttribute = attribute;
	}
	public int getAttribute()
	{
		return m_iAttribute;
	}
	//-------------------------------------------------------------------------
	/**
	 * InitializeDisplayAPI
	 * @exception JposException
	 */
	//-------------------------------------------------------------------------
	protected abstract void initializeDisplay() throws JposException;

	//-------------------------------------------------------------------------
	/**
	 * Returns the command to create a window
	 */
	//-------------------------------------------------------------------------
	protected abstract byte[] getWindowCommand(int windowNo,int column,int row,int columns,int rows);

	//-------------------------------------------------------------------------
	/**
	 * Returns the command to clear a window
	 */
	//-------------------------------------------------------------------------
	protected abstract byte[] clearWindowCommand();
	/**
	 * Called before every viewport output with window number, viewport column, row, column count
	 * and row count.
	 */
	protected abstract byte[] selectWindowCommand(int windowNo,int column,int row,int columns,int rows);

	//-------------------------------------------------------------------------
	/**
	 * Returns the command to delete a window
	 */
	//-------------------------------------------------------------------------
	protected abstract byte[] deleteWindowCommand(int windowNo);
	/**
	 * Sends select, MOVE to the 1-based viewport origin and the window's full display data rather
	 * than only the viewport.
	 */
	private void showLatestData() throws JposException{
		byte[] data = new byte[0];
		byte[] data2;

		data = selectWindowCommand(super.m_iCurrentWindow,
			   m_DisplayWindow[super.m_iCurrentWindow].getViewportColumnPosition(),
			   m_DisplayWindow[super.m_iCurrentWindow].getViewportRowPosition(),
			   m_DisplayWindow[super.m_iCurrentWindow].getViewportColumns(),
			   m_DisplayWindow[super.m_iCurrentWindow].getViewportRows());
		data2 = DisplayCommand.MOVE.clone();
		data2[2] = (byte)(m_DisplayWindow[super.m_iCurrentWindow].getViewportColumnPosition() + 1);
		data2[3] = (byte)(m_DisplayWindow[super.m_iCurrentWindow].getViewportRowPosition() + 1);
		data = ByteData.jointByte(data, data2);
		data = ByteData.jointByte(data, m_DisplayWindow[super.m_iCurrentWindow].getDisplayData());

		m_outputToDisplay.outputSync(data);
	}
	/**
	 * Called from claim; walks the display order up to the first -1 and skips destroyed windows,
	 * so windows are redrawn bottom to top.
	 */
	private void showData() throws JposException{

		for (int iIndex=0;iIndex<super.m_iDeviceWindows+1;iIndex++)
		{
			if(ma_iWindowNumber[iIndex]==-1){
				break;
			}
			if(m_DisplayWindow[ ma_iWindowNumber[iIndex] ] == null)
				continue;

			byte[] graphicdata	= new byte[0];
			// The graphic window's creation command is sent ahead of its data, since the device
			// was just reinitialized.
			if(ma_iWindowNumber[iIndex]==m_iGraphicWindowNumber){
				GraphicWindow gwindow = (GraphicWindow)m_DisplayWindow[ma_iWindowNumber[iIndex]];
				graphicdata	= gwindow.getWindowCommand(ma_iWindowNumber[iIndex]);
			}

			// An idle window with no marquee data gets a full refresh, with blink taken from the
			// attribute saved at release.
			if(!m_DisplayWindow[ ma_iWindowNumber[iIndex] ].isMarqueeOn()
				&& m_DisplayWindow[ ma_iWindowNumber[iIndex] ].isMarqueeEmpty())
			{
 				// 1.utilize only last data
				byte[] data = new byte[0];

				if(ma_iWindowNumber[iIndex]==m_iGraphicWindowNumber){
					data = selectWindowCommand(ma_iWindowNumber[iIndex],
														   m_DisplayWindow[ma_iWindowNumber[iIndex]].getViewportColumnPosition(),
														   m_DisplayWindow[ma_iWindowNumber[iIndex]].getViewportRowPosition(),
														   m_DisplayWindow[ma_iWindowNumber[iIndex]].getViewportColumns(),
														   m_DisplayWindow[ma_iWindowNumber[iIndex]].getViewportRows());
					data = ByteData.jointByte(graphicdata,data);
					data = ByteData.jointByte(data, this.getSaveGlyphData());
				}

				if(m_outputToDisplay.m_iLastBlink!=-1){
					m_outputToDisplay.m_iLastBlink = -1;
				}
				data = ByteData.jointByte(data, subRefreshWindow(ma_iWindowNumber[iIndex]) );
				m_outputToDisplay.setBlink(m_iLastAttribute);
				m_outputToDisplay.outputSync(data);
				continue;
			}
			byte[] data;
			byte[] data2;

			// 2.output the current marquee data
			data = selectWindowCommand(ma_iWindowNumber[iIndex],
											m_DisplayWindow[ma_iWindowNumber[iIndex]].getViewportColumnPosition(),
											m_DisplayWindow[ma_iWindowNumber[iIndex]].getViewportRowPosition(),
											m_DisplayWindow[ma_iWindowNumber[iIndex]].getViewportColumns(),
											m_DisplayWindow[ma_iWindowNumber[iIndex]].getViewportRows());
			data = ByteData.jointByte(graphicdata,data);
			data = ByteData.jointByte(data, this.getSaveGlyphData());


			data2 = DisplayCommand.MOVE.clone();
			data2[2] = (byte)(m_DisplayWindow[ma_iWindowNumber[iIndex]].getViewportColumnPosition() + 1);
			data2[3] = (byte)(m_DisplayWindow[ma_iWindowNumber[iIndex]].getViewportRowPosition() + 1);
			data = ByteData.jointByte(data, data2);

			data = ByteData.jointByte(data, m_DisplayWindow[ma_iWindowNumber[iIndex]].getNowMarqueeOutput());
			m_outputToDisplay.outputSync(data);
		}
		// Finally every window takes the blink state saved at release.
		setAllWindowsAttrib(m_iLastAttribute);
	}

	/**
	 * Applies one attribute to every created window.
	 */
	public void setAllWindowsAttrib(int attrib){
		for(int iIndex = 0 ; iIndex <= super.m_iDeviceWindows ; iIndex ++)
			if( m_DisplayWindow[iIndex] != null)
				m_DisplayWindow[ iIndex ].setAttribute(attrib);
	}
	public void setDeviceEnabledAll(boolean data){
		for(int iIndex = 0 ; iIndex <= super.m_iDeviceWindows ; iIndex ++)
			if( m_DisplayWindow[iIndex] != null)
				m_DisplayWindow[ iIndex ].setDeviceEnabled(data);
	}

	// moves the window number to the end of the display order table, or removes it
	private void updateWindowNomber(int windowNo,boolean bAdd){
		// The window's entry is removed by shifting later entries left, then it is put into the
		// first -1 slot when bAdd is set: [0,2,1,-1,-1] with window 2 added becomes [0,1,2,-1,-1].
		for(int i = 0; i < ma_iWindowNumber.length; i++){
			if(ma_iWindowNumber[i] == windowNo){
				ma_iWindowNumber[i] = -1;
				for(int j = i + 1; j < ma_iWindowNumber.length; j++){
					ma_iWindowNumber[j - 1] = ma_iWindowNumber[j];
				}
				ma_iWindowNumber[ma_iWindowNumber.length - 1] = -1;
				break;
			}
		}
		if(bAdd){
			for(int i = 0; i < ma_iWindowNumber.length; i++){
				if(ma_iWindowNumber[i] == -1){
					ma_iWindowNumber[i] = windowNo;
					return;
				}
			}
		}
	}

	// stores a property set while the device is disabled
	private void tmpPropertySet(int propID,int value){
		// Records the current window with the property ID and value in the three parallel vectors.
		m_vWndNo.addElement(new Integer(super.m_iCurrentWindow));
		m_vPropID.addElement(new Integer(propID));
		m_vPropVal.addElement(new Integer(value));
	}

	// applies the property sets stored while the device was disabled
	private void reflectPropertySet(){
		// Replays queued sets first in, first out, switching m_iCurrentWindow to the recorded
		// window for each and restoring it afterwards; errors from a replayed set are ignored.
		m_bReflectFlag = true;
		int iBufWindow = super.m_iCurrentWindow;
		while(m_vPropID.size() != 0){
			super.m_iCurrentWindow = ((Integer)m_vWndNo.elementAt(0)).intValue();
			try{
				switch(((Integer)m_vPropID.elementAt(0)).intValue()){
				case 1:
					setMarqueeType(((Integer)m_vPropVal.elementAt(0)).intValue());
					break;
				case 2:
					setMarqueeFormat(((Integer)m_vPropVal.elementAt(0)).intValue());
					break;
				case 3:
					setInterCharacterWait(((Integer)m_vPropVal.elementAt(0)).intValue());
					break;
				default:
					break;
				}
			}catch(JposException je){}
			m_vWndNo.removeElementAt(0);
			m_vPropID.removeElementAt(0);
			m_vPropVal.removeElementAt(0);
		}
		super.m_iCurrentWindow = iBufWindow;
		m_bReflectFlag = false;
	}

	/**
	 * DirectIO events are not raised by this service.
	 */
	protected void fireDirectIOEvent(DirectIOEvent event){}
	/**
	 * Switches stress-marquee mode on every created window.
	 */
	protected void setMarqueeStressAll(boolean data){
		for(int iIndex = 0 ; iIndex <= super.m_iDeviceWindows ; iIndex ++)
			if( m_DisplayWindow[iIndex] != null)
				m_DisplayWindow[ iIndex ].setStressMarquee(data);
	}
	/**
	 * Returns the list unchanged when the ID is 0 or already present; otherwise adds it, sorts
	 * ascending and rejoins, dropping entries that did not parse: "437,932" plus 858 gives
	 * "437,858,932".
	 */
	protected String addCharacterSetList(final String argCharacterSetList,final int argCharacterSetID){

		if(argCharacterSetID==0)
			return argCharacterSetList;

		String characterSetList	= new String("");
		StringTokenizer st = new StringTokenizer(argCharacterSetList,",");
		boolean bExist	= false;
		int []characterSets = new int[st.countTokens()+1];
		int char_count = 0;
		while(st.hasMoreTokens()){
			try{
				characterSets[char_count] = Integer.parseInt(st.nextToken());
			}catch(NumberFormatException ex){
				characterSets[char_count] = 0;
			}
			if(characterSets[char_count] == argCharacterSetID)
				bExist = true;
			char_count ++;
		}
		if(bExist==true)
			return argCharacterSetList;

		characterSets[char_count] = argCharacterSetID;

		// sort in ascending order
		for(int iIndex=0 ; iIndex < characterSets.length-1 ; iIndex ++){
			for(int iLeProgress=iIndex+1 ; iLeProgress < characterSets.length ; iLeProgress ++){
				if( characterSets[iIndex] > characterSets[iLeProgress]){
					int iConvert = characterSets[iLeProgress];
					characterSets[iLeProgress] = characterSets[iIndex];
					characterSets[iIndex] = iConvert;
				}
			}
		}
		for(int i=0;i<characterSets.length;i++){
			if(characterSets[i]!=0)
				characterSetList	= characterSetList + String.valueOf(characterSets[i])+",";
		}
		characterSetList = characterSetList.substring(0,characterSetList.length()-1);
		return characterSetList;
	}
	public boolean getReverseOfDisplayText(){
		return this.m_bReverseOfDisplayText;
	}
	public synchronized void  displayBitmap(
		String fileName , int displayWidth, int alignment, int mode)
	throws JposException
	{
		// With m_bCapBitmap false, as initVariables sets it, the call fails with 1007.
		checkOpenClaimEnable();
		if(!super.m_bCapBitmap){
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										1007);
		}
	}

	public synchronized void  setBitmap(int bitmapNumber, String fileName,
								int width, int alignment, int mode)
	throws JposException
	{
		// Same capability check as displayBitmap.
		checkOpenClaimEnable();
		if(super.m_bCapBitmap == false){
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
										1007);
		}
	}

	public void setMapCharacterSet(boolean flag) throws JposException
	{
		// Without the capability only false is accepted and stored; true is rejected with 1007.
		checkOpened();

		if (super.m_bCapMapCharacterSet == false)
		{
			if (flag == true)
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
						1007);
			else
				super.m_bMapCharacterSet = flag;
		}

	}

	public void setScreenMode(int mode) throws JposException
	{
		// Without the capability only mode 0 is accepted and stored; other modes are rejected with
		// 1007.
		checkOpenClaim();

		if (super.m_bCapScreenMode == false)
		{
			if (mode != 0)
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
						1007);
			else
				super.m_iScreenMode = 0;
		}
	}

	/**
	 * Does nothing while m_Statistics is null, that is before claim and after release; callers use
	 * code 5001 for display actions.
	 */
	protected void setStatisticsData(final int iCode,final int iValue){
		if(m_Statistics==null)
			return;
		m_Statistics.setData(
			m_strCategory,
			iCode,
			iValue);
	}

}
