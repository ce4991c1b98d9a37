/*
 * Abstract JavaPOS 1.8 POSPrinter service shared by several printer models, holding the
 * capability, property and per-station state that concrete services fill in and read. Three-slot
 * arrays hold journal, receipt and slip values in that order, as the font-type array comment
 * records. The constructor links the shared station array and transmit info into m_PrinterSetting.
 * setDeviceEnabled rechecks stored ASB status, queues power and idle StatusUpdateEvents with
 * addEventObject, and starts the async output thread once. Queued events reach the application
 * only through notifyJposEvent, after m_bFireEvent is set back to true.
 */
package jp.co.calvanor.jpos180.ptr;
import java.util.Vector;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos180.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos180.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos180.ptr.util.InputControl;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.PrinterStatistics;
import jp.co.calvanor.jpos180.ptr.util.PrinterTransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService18;

/**
 *<BR/>
 * 機種共通のPOSPrinterService1.8用abstractサービスクラス<BR/>
 */
public abstract class BasePrinterService extends CommonService
					implements POSPrinterService18, JposConst, POSPrinterConst, EpsonExtendedConst,
							       PrinterInputListener, OutputEmptyListener, OutputErrorListener, LineStatusListener,
							       PowerStatusListener,
							       InitDataListener, CommPtrConst,CommConst
{

	/**
	 * Kanji type codes; m_iKanjiType starts at KANJI_NONE. The values run 0, 1, 2, 3 and then 5,
	 * so code must compare against these constants rather than assume a contiguous range.
	 */
	protected static final int KANJI_NONE = 0;
	protected static final int JAPANESE_KANJI = 1;
	protected static final int CHINESE_SIMPLIFIED = 2;
	protected static final int CHINESE_TRADITIONAL = 3;
	protected static final int CHINESE_GB18030 = 5;

	/**
	 * Transmit modes held in m_iTransmitType. setDeviceEnabled checks only TRANSMIT_PROCESSID,
	 * which makes it create an AsyncThreadForProcessID; any other value, including the default 0,
	 * gets a plain AsyncThread.
	 */
	protected static final int TRANSMIT_NONE = 0;
	protected static final int TRANSMIT_GSR = 1;
	protected static final int TRANSMIT_PROCESSID = 2;


	public static final int IMPACT = 0;
	public static final int THERMAL = 1;
	public static final int INK = 2;

	/** 縦倍角 */
	public static final int COLUMN = 0x0001;
	/** ラスタ */
	public static final int RASTER = 0x0002;
	/** 可変行率ラスタ */
	public static final int RASTER_VARIABLE_HEIGHT = 0x0004;
	/** 2カラー対応ラスタ */
	public static final int RASTER_2COLOR = 0x0008;
	/** 2カラー対応縦倍角 */
	public static final int COLUMN_2COLOR = 0x0010;

	/** DLBMP */
	public static final int DOWNLOAD = 0x0080;
	/** 2カラー縦倍角DLBMP */
	public static final int DOWNLOAD_COLUMN_2COLOR = 0x0100;

	/** NV Image Memory LBmp */
	public static final int NV_DOWNLOAD = 0x01000000;
	/** NV Image Memory 2カラー縦倍角LBmp */
	public static final int NV_DOWNLOAD_COLUMN_2COLOR = 0x01000200 | NV_DOWNLOAD;
	/** NV Image Memory 2カラーラスタLBmp */
	public static final int NV_DOWNLOAD_RASTER_2COLOR = 0x01000400 | NV_DOWNLOAD;
	
	// BarCodeをSpecialで回転させる場合
	public static final int BARCODE_ROTATE_SPECIAL = 0;
	public static final int BARCODE_ROTATE_PRINT = 1;

	/**
	 * Support flags for automatic and ink status back data. setDeviceEnabled calls checkASB and
	 * checkInkASB on every enable, whatever these flags hold.
	 */
	protected boolean m_bASBSupport = false;
	protected boolean m_bInkASBSupport = false;
	protected boolean m_bExtASBSupport = false;
	protected InputControl m_InputControl;
	protected OutputToPrinter m_OutputData;
	protected TransmitResponse m_TransmitResponse;
	/**
	 * Null until the first successful enable, when setDeviceEnabled creates and starts it. It is
	 * never cleared in this class, so later enables reuse the running thread, and disabling does
	 * not stop it.
	 */
	protected IAsyncThread m_AsyncThread;
	/**
	 * Queue of pending asynchronous output; its maximum pending size comes from m_iPendingSize
	 * when the async thread is first started.
	 */
	protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();


// プリンタクラスのポート関連
	protected IComm m_BaseCommPort;

	protected ClearBufferThread m_ClearBufferThread = null;
	protected String m_strPortName = null;
	/**
	 * -1 is the unset marker until a baud rate is assigned.
	 */
	protected int m_iBaudRate = -1;

	protected boolean m_bU375Compatible = false;

	protected boolean m_b2Color = false;				// 2-color print mode

// Int型の状態観察系
	protected int m_iPaperSize = 0;
	protected int m_iKanjiType = KANJI_NONE;
	protected int m_iErrorOption = 1;

	protected boolean m_bReverseEject     = false;	// Reverse Eject Sequence Support Flag
	protected boolean m_bInputWait = true;			// Wait After Input Property

	protected int m_iFlowControl = 1;
	protected boolean m_bInterCharacter = false;
	/**
	 * Passed to m_AsyncData.setMaxPendingSize only when the async thread is created. A change made
	 * after the first enable is not applied by setDeviceEnabled.
	 */
	protected int m_iPendingSize = 2;

	protected String m_strProxyServer = "";
	protected String m_strProxyPort = "";
	protected String m_strUserName = "";
	protected String m_strPassword = "";

	protected boolean m_bSmooth = false;
	protected boolean m_bLQ = true;
	protected boolean m_bUsedNewImageCommand = true;

	protected int m_iRasterLength = 0;

	// マルチステーション関連
	protected int m_iCurrentStation;
	protected int m_iAsyncStation;
	/**
	 * Set by setDeviceEnabled after it queues PTR_SUE_IDLE, so enabling again while still idle
	 * does not queue a second idle event. This class only sets it; clearing it is left to other
	 * code.
	 */
	protected boolean m_bIdleEvent;					// for FlagWhenIdle
	protected boolean m_bSupportProcessID;


	// フォントタイプ(JRN、REC、SLP)
	protected int m_iCharFontType[] = {0, 0, 0};

	// Station Status を保存する配列
	protected int m_iPtrStations;
	protected int m_iCapBitmapStation;
	protected int m_iCapBarCodeStation;
	/**
	 * The constructor hands this same array instance to m_PrinterSetting, so a StationSetting
	 * placed in any slot later is seen through both references.
	 */
	protected StationSetting[] m_StationSetting = {null, null, null};
	protected PrinterSetting m_PrinterSetting = new PrinterSetting();
	protected PrinterInfo m_PrinterInfo;
	/**
	 * Starts null here, but the constructor always replaces it with a new BasePrinterCondition.
	 */
	protected BasePrinterCondition m_ErrorCheck = null;
	protected PrinterTransmitInfo m_PrinterTransInfo = new PrinterTransmitInfo();
	protected int m_iTransmitType = 0;
	protected int m_iPortNum = 0;
	/**
	 * Static, so these four vectors are shared by every service instance in the JVM rather than
	 * held per device.
	 */
	protected static Vector[] ms_vClaimed = {new Vector(0), new Vector(0), new Vector(0), new Vector(0) };

	protected DeviceStatistics m_Statistics =  null;
	protected String m_strCategory = "";
	protected String m_strSerialNumber = "";
	protected PrinterStatistics m_objPrinterStat =  new PrinterStatistics();

	protected int m_iCommErrorCount = 0;


// 以下、プロパティ関連
	protected int m_iOutputID = 0;
	protected int m_iCapCharacterSet = 998;
	protected boolean m_bCapConcurrentJrnRec = false;
	protected boolean m_bCapConcurrentJrnSlp = false;
	protected boolean m_bCapConcurrentRecSlp = false;
	protected boolean m_bCapCoverSensor = false;
	protected boolean m_bCapMapCharacterSet = false;
	protected boolean m_bCapTransaction = false;

	protected boolean m_bCapJrnPresent = false;
	protected boolean m_bCapJrn2Color = false;
	protected boolean m_bCapJrnBold = false;
	protected int m_iCapJrnCartridgeSensor = 0;
	protected int m_iCapJrnColor = 0;
	protected boolean m_bCapJrnDhigh = false;
	protected boolean m_bCapJrnDwide = false;
	protected boolean m_bCapJrnDwideDhigh = false;
	protected boolean m_bCapJrnEmptySensor = false;
	protected boolean m_bCapJrnItalic = false;
	protected boolean m_bCapJrnNearEndSensor = false;
	protected boolean m_bCapJrnUnderline = false;

	protected boolean m_bCapRecPresent = false;
	protected boolean m_bCapRec2Color = false;
	protected boolean m_bCapRecBarCode = false;
	protected boolean m_bCapRecBitmap = false;
	protected boolean m_bCapRecBold = false;
	protected int m_iCapRecCartridgeSensor = 0;
	protected int m_iCapRecColor = 0;
	protected boolean m_bCapRecDhigh = false;
	protected boolean m_bCapRecDwide = false;
	protected boolean m_bCapRecDwideDhigh = false;
	protected boolean m_bCapRecEmptySensor = false;
	protected boolean m_bCapRecItalic = false;
	protected boolean m_bCapRecLeft90 = false;

	protected int m_iCapRecMarkFeed = 0;
	protected boolean m_bCapRecNearEndSensor = false;
	protected boolean m_bCapRecPapercut = false;
	protected boolean m_bCapRecRight90 = false;
	protected boolean m_bCapRecRotate180 = false;
	protected boolean m_bCapRecStamp = false;
	protected boolean m_bCapRecUnderline = false;

	protected boolean m_bCapSlpPresent = false;
	protected boolean m_bCapSlpFullslip = false;
	protected boolean m_bCapSlp2Color = false;
	protected boolean m_bCapSlpBarCode = false;
	protected boolean m_bCapSlpBitmap = false;
	protected boolean m_bCapSlpBothSidesPrint = false;
	protected int m_iCapSlpCartridgeSensor = 0;
	protected int m_iCapSlpColor = 0;
	protected boolean m_bCapSlpBold = false;
	protected boolean m_bCapSlpDhigh = false;
	protected boolean m_bCapSlpDwide = false;
	protected boolean m_bCapSlpDwideDhigh = false;
	protected boolean m_bCapSlpEmptySensor = false;
	protected boolean m_bCapSlpItalic = false;
	protected boolean m_bCapSlpLeft90 = false;
	protected boolean m_bCapSlpNearEndSensor = false;
	protected boolean m_bCapSlpRight90 = false;
	protected boolean m_bCapSlpRotate180 = false;
	protected boolean m_bCapSlpUnderline = false;



	protected boolean m_bCapStatisticsReporting = false;
	protected boolean m_bCapUpdateStatistics = false;


	protected boolean m_bAsyncMode = false;
	protected int m_iCartridgeNotify = 0;
	protected int m_iCharacterSet = 0;
	/**
	 * Default comma-separated list of character set codes reported before a model sets its own.
	 */
	protected String m_strCharacterSetList = "437,850,860,863,865,932";
	protected boolean m_bCoverOpen = false;
	protected int m_iErrorLevel = 0;
	protected int m_iErrorStation = 0;
	protected String m_strErrorString = "";

	protected String m_strFontTypefaceList = "";

	protected boolean m_bFlagWhenIdle = false;
	protected boolean m_bMapCharacterSet = false;
	protected int m_iMapMode = 0;
	protected int m_iRotateSpecial = 0;

	/**
	 * Per-station line settings, indexed journal, receipt, slip like the other three-slot arrays.
	 */
	protected int m_iLineChars[] = {0, 0, 0};
	protected int m_iLineHeight[] = {0, 0, 0};
	protected int m_iLineSpacing[] = {0, 0, 0};
	protected boolean m_bLetterQuality[] = {false, false, false};

// ----- Journal -----
	protected String m_strJrnLineCharsList = "";
	protected int m_iJrnLineWidth = 0;
	protected boolean m_bJrnEmpty = false;
	protected boolean m_bJrnNearEnd = false;

	protected int m_iJrnCartridgeState = 268435456;
	protected int m_iJrnCurrentCartridge = 1;

// ----- Receipt -----
	protected String m_strRecLineCharsList = "";
	protected int m_iRecLineWidth = 0;
	protected boolean m_bRecEmpty = false;
	protected boolean m_bRecNearEnd = false;

	protected int m_iRecSidewaysMaxLines;
	protected int m_iRecSidewaysMaxChars;

	protected int m_iRecLinesToPaperCut = 0;

	protected String m_strRecBarCodeRotationList = "";
	protected String m_strRecBitmapRotationList = "";

	protected int m_iRecCartridgeState = 268435456;
	protected int m_iRecCurrentCartridge = 1;

// ----- Slip -----
	protected String m_strSlpLineCharsList = "";
	protected int m_iSlpLineWidth = 0;
	protected boolean m_bSlpEmpty = false;
	protected boolean m_bSlpNearEnd = false;

	protected int m_iSlpSidewaysMaxLines = 0;
	protected int m_iSlpSidewaysMaxChars = 0;
	protected int m_iSlpMaxLines = 0;
	protected int m_iSlpLinesNearEndToEnd = 0;
	protected String m_strSlpBarCodeRotationList = "";
	protected String m_strSlpBitmapRotationList = "";
	protected int m_iSlpPrintSide = 0;

	protected int m_iSlpCartridgeState = 268435456;
	protected int m_iSlpCurrentCartridge = 1;

	protected int m_iRomVersion = 0;
	protected boolean m_bHaveAutoCutter = false;
	protected boolean m_bHaveMICR = false;
	protected boolean m_bHaveEP = false;
	protected int m_iASB = 0;
	protected int m_iInkASB = 0;

	/**
	 * Cartridge state fields all start from the same value as the journal, receipt and slip
	 * cartridge states.
	 */
	protected int m_iPrimaryCartridgeState = 268435456;
	protected int m_iCustom1CartridgeState = 268435456;

	protected int m_iLastCartridgeEventType = 0;

	protected boolean m_bOnOffLine = false;
	protected boolean m_bOnMechanical =false;
	protected boolean m_bOnCutter = false;
	protected boolean m_bOnUnRecover =false;
	protected boolean m_bOnAutomatical =false;
	protected boolean m_bOnSelectSlp = false;
	protected boolean m_bOnSlpPrint = false;
	protected boolean m_bOnSlpTOF = false;
	protected boolean m_bOnSlpBOF = false;

	protected boolean m_bPowerOff = false;

	protected int m_iCodePage = 0;

	protected boolean m_bHighQualityPrintting = false;
	protected boolean m_bHalfToon = false;

	protected int m_iCurrentColorMode[]   = { 0, 0, 0 };
	protected int m_iColorMode   = 0xFF0000;
	protected int m_iColor1Threshold = 75;
	protected int m_iColor2Threshold = 0;
	protected int m_iColorFilter = 0;
	
	protected int m_iCurrentBitmapType[] = { 0, 0, 0 };
	protected int m_iCurrentSetBitmapType[] = { 0, 0, 0 };
	protected int m_iMaxDownloadWidth[] = { 0, 0, 0 };
	protected int m_iMaxDownloadHeight[] = { 0, 0, 0 };
	protected int m_iMaxDownloadSize[] = { 0, 0, 0 };
	protected boolean m_bSetDownload[] = { false, false, false };
	protected int m_iDownloadFreeSize = 0;
	
	protected boolean m_bSupportedHighQuality = false;

	protected boolean m_bUsedJAI = false;
	protected String m_strKeyCode = null;
	protected boolean m_bUsedNVRAM = false;
	protected int m_iNVRAM = 0;
	
	protected int m_iAnalysisLevel = 1;
	protected int m_iStationType[] = { 0, 0, 0 };
	 
	/**
	 * Per-station transaction and rotation buffers; a null slot means no data builder has been
	 * attached for that station yet.
	 */
	protected ICreateTransData m_TransData[] = { null, null, null };
	protected boolean m_bTransactionMode[] = { false, false, false };
	protected boolean m_bSetTransactionData[] = { false, false, false };

	protected TransmitInfo m_StartTransactTransmitInfo[] = { null, null, null };

	protected CreateRotateData m_RotateData[] = { null, null, null };
	protected int m_iRotateMode[] = { 1, 1, 1 };
	protected int m_iOrgRotateMode[] = { 1, 1, 1 };
	protected boolean m_bSetRotateData[] = { false, false, false };
	protected TransmitInfo m_StartRotateTransmitInfo[] = { null, null, null };

	protected int m_iInitIndex = 0;
	protected int m_iLastInitIndex = 0;

	protected String m_strSupportSymbology[] = { "", "", "" };
	protected int m_iCode128Type = 0;
	protected byte[] m_baBarCodeData = new byte[0];
	protected int m_iAsyncErrorStation;
	protected int m_iAsyncErrorLevel;
	protected String m_strAsyncErrorString;
	protected boolean m_bEjectingSlip = false;
	protected boolean m_bNowInitializing  = false;
	protected boolean m_bInitVartieties  = false;

	protected boolean m_bSendBufferClearForUSB  = false;
	protected boolean m_bSendCleaData  = false;
	protected boolean m_bRxTxBug = false;
	/**
	 * Volatile because another thread may write it while setDeviceEnabled reads it. Under advanced
	 * power reporting with the line offline, true reports JPOS_PS_OFFLINE and false reports
	 * JPOS_PS_OFF.
	 */
	protected volatile boolean m_bPowerOn = true;
	protected volatile boolean m_bPrintingSlip = false;

	protected int m_iPage254useCode = 0;
	protected int m_iPage255useCode = 0;

	/**
	 * False while setDeviceEnabled changes state and queues events, and set back to true just
	 * before notifyJposEvent, so events are released only after enabling is complete.
	 */
	protected volatile boolean m_bFireEvent = false;

	protected int m_iSerialPowerWait = 0;
	/**
	 * Shared monitor object intended for guarding error property updates across threads.
	 */
	protected Object m_objLockErrorProperty = new Object();
	protected boolean m_bRetryBeginRemoval = false;
	/**
	 * Wiring happens before any property is used: m_PrinterSetting must see the station array and
	 * transmit info that subclasses later fill in, and m_ErrorCheck is given its instance here.
	 */
	public BasePrinterService()
	{

		m_PrinterSetting.m_StationSetting = m_StationSetting;
		m_PrinterSetting.setPrinterTransmitInfo(m_PrinterTransInfo);

		m_ErrorCheck = new BasePrinterCondition();

	}

	/**
	 * Needs an open and claimed device, unlike the capability getters below, which need only an
	 * open one.
	 */
	public boolean getDeviceEnabled() throws JposException
	{
		checkOpenClaim();
		return m_bDeviceEnabled;
	}

	/**
	 * Synchronized so that an enable and a disable cannot interleave their event queuing or the
	 * one-time thread start.
	 */
	public synchronized void setDeviceEnabled(boolean bDeviceEnabled) throws JposException
	{
		// Holds the power state sent in the StatusUpdateEvent, kept separate from the
		// m_iPowerState property.
		int iPowerState = 0;

		// The open and claim check runs before the unchanged-value shortcut, so calling on an
		// unclaimed device always throws, even when the value would not change.
		checkOpenClaim();

		// Setting the current value again returns at once, queuing no events and leaving the async
		// thread untouched.
		if(m_bDeviceEnabled == bDeviceEnabled){
			return;
		}



		m_bFireEvent = false;
		m_bDeviceEnabled = bDeviceEnabled;

		if(bDeviceEnabled)
		{
			// Check ASB
			if(m_bASBSupport){
			}
			// Status is rechecked from the ASB and ink ASB data last stored in m_InputControl
			// before any power or idle event is queued, so related properties are current first.
			checkASB(m_InputControl.getASBData(), -1);
			if(m_bInkASBSupport){
			}
			checkInkASB(m_InputControl.getInkASBData(), true);

			// Check PowerState condition
			if (m_iPowerNotify == JPOS_PN_ENABLED)
			{
				// ONLINE is assumed before the line is queried. With power reporting that is
				// neither standard nor advanced, an offline line leaves it ONLINE. For example,
				// JPOS_PR_NONE plus an offline switch still reports JPOS_PS_ONLINE.
				iPowerState = JPOS_PS_ONLINE;
				m_iPowerState = iPowerState;
				try
				{
					// line status 4: off/online switch
					if (m_BaseCommPort.getLineStatus(4))
					{
						iPowerState = JPOS_PS_ONLINE;
						m_iPowerState = JPOS_PS_ONLINE;
					}
					else
					{
						// Standard reporting cannot tell off from offline, so it uses the combined
						// OFF_OFFLINE value. Advanced reporting splits the two with m_bPowerOn.
						if(m_iCapPowerReporting == JPOS_PR_STANDARD)
						{
							iPowerState = JPOS_PS_OFF_OFFLINE;
							m_iPowerState = JPOS_PS_OFF_OFFLINE;
						}
						else if(m_iCapPowerReporting == JPOS_PR_ADVANCED)
						{
							if(m_bPowerOn){
								iPowerState = JPOS_PS_OFFLINE;
								m_iPowerState = JPOS_PS_OFFLINE;
							}else{
								iPowerState = JPOS_PS_OFF;
								m_iPowerState = JPOS_PS_OFF;
							}
						}
					}
				}
				catch (CommControlException ex)
				{
					m_iPowerState = JPOS_PS_UNKNOWN;
				}
				// Queued, not delivered; delivery waits for notifyJposEvent at the end of the
				// method.
				addEventObject(new StatusUpdateEvent(m_EventSource, iPowerState));
			}

			// Idle Event
			if(m_bFlagWhenIdle )
			{
				// The idle event is sent only when FlagWhenIdle is set, the service is idle, and
				// no idle event has already been flagged.
				if(m_iState == JPOS_S_IDLE)
				{
					if( !m_bIdleEvent ){
						m_bIdleEvent = true;
						addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_IDLE));
					}
				}
			}

			// AsyncThread Start
			if(m_AsyncThread == null)
			{
				// The thread class is fixed at first enable. A change to m_iTransmitType
				// afterwards does not replace the running thread.
				if(m_iTransmitType == TRANSMIT_PROCESSID)
				{
					m_AsyncThread = new AsyncThreadForProcessID();
				}
				else
				{
					m_AsyncThread = new AsyncThread();
				}

				// The pending-size limit must be set, and the service and event source attached,
				// before start, because the thread may begin consuming m_AsyncData at once.
				m_AsyncData.setMaxPendingSize(m_iPendingSize);
				m_AsyncThread.setService(this);
				m_AsyncThread.setEventSource(m_EventSource);
				// The cast requires every IAsyncThread implementation used here to be a Thread
				// subclass. As a daemon, the thread does not keep the JVM alive after the
				// application exits.
				Thread t = ((Thread)m_AsyncThread);
				t.setDaemon(true);
				t.start();
			}
		}
		else{
			// Disabling only resets the power state property. It queues no power event, and the
			// async thread keeps running.
			m_iPowerState = JPOS_PS_UNKNOWN;
		}

		m_bFireEvent = true;
		// Flushes whatever the enable path queued. It also runs after a disable, so events already
		// waiting can still be delivered.
		notifyJposEvent();
	}

	/**
	 * Needs only an open device, not a claim. Setting the current value again is a no-op.
	 */
	public synchronized void setFreezeEvents(boolean bFreezeEvents) throws JposException
	{
		checkOpened();
		if(m_bFreezeEvents == bFreezeEvents){
			return;
		}
		m_bFreezeEvents = bFreezeEvents;
		
		// Unfreezing lets events held in the queue be delivered now; freezing calls it too, and
		// holding back delivery is left to notifyJposEvent.
		notifyJposEvent();
	}

	// ************************************************************************
	//   S P E C I A L   P R O P E R T I E S  --  common
	// ************************************************************************
	public int getOutputID() throws JposException { checkOpened(); return m_iOutputID; }
	/**
	 * Capability getters below check only that the device is open and return the field the model
	 * service set, without querying the printer.
	 */
	public int getCapCharacterSet() throws JposException { checkOpened(); return m_iCapCharacterSet; }

	public boolean getCapConcurrentJrnRec() throws JposException { checkOpened(); return m_bCapConcurrentJrnRec; }
	public boolean getCapConcurrentJrnSlp() throws JposException { checkOpened(); return m_bCapConcurrentJrnSlp; }
	public boolean getCapConcurrentRecSlp() throws JposException { checkOpened(); return m_bCapConcurrentRecSlp; }

	public boolean getCapCoverSensor() throws JposException { checkOpened(); return m_bCapCoverSensor; }
	public boolean getCapMapCharacterSet() throws JposException	{ checkOpened(); return m_bCapMapCharacterSet; }
	public boolean getCapTransaction() throws JposException { checkOpened(); return m_bCapTransaction; }

	// ************************************************************************
	//   S P E C I A L   P R O P E R T I E S  --  journal
	// ************************************************************************
	public boolean getCapJrnPresent() throws JposException { checkOpened(); return m_bCapJrnPresent; }
	public boolean getCapJrn2Color() throws JposException {	checkOpened(); return m_bCapJrn2Color; }
	public boolean getCapJrnBold() throws JposException { checkOpened(); return m_bCapJrnBold; }
	public int getCapJrnCartridgeSensor() throws JposException { checkOpened(); return m_iCapJrnCartridgeSensor; }
	/**
	 * Returns 0 whenever the journal is absent, whatever m_iCapJrnColor holds. For example, a
	 * model that leaves a color value set but has m_bCapJrnPresent false still reports 0.
	 */
	public int getCapJrnColor() throws JposException
	{
		checkOpened();
		if(!m_bCapJrnPresent)return 0;
		return m_iCapJrnColor;
	}

	public boolean getCapJrnDhigh() throws JposException {	checkOpened(); return m_bCapJrnDhigh; }
	public boolean getCapJrnDwide() throws JposException { checkOpened(); return m_bCapJrnDwide; }
	public boolean getCapJrnDwideDhigh() throws JposException { checkOpened(); return m_bCapJrnDwideDhigh; }
	public boolean getCapJrnEmptySensor() throws JposException { checkOpened(); return m_bCapJrnEmptySensor;	}
	public boolean getCapJrnItalic() throws JposException { checkOpened(); return m_bCapJrnItalic; }
	public boolean getCapJrnNearEndSensor() throws JposException { checkOpened(); return m_bCapJrnNearEndSensor; }
	public boolean getCapJrnUnderline() throws JposException { checkOpened(); return m_bCapJrnUnderline; }

	// ************************************************************************
	//   S P E C I A L   P R O P E R T I E S  --  receipt
	// ************************************************************************
	public boolean getCapRecPresent() throws JposException { checkOpened(); return m_bCapRecPresent; }
	public boolean getCapRec2Color() throws JposException { checkOpened(); return m_bCapRec2Color; }
	public boolean getCapRecBarCode() throws JposException { checkOpened(); return m_bCapRecBarCode; }
	public boolean getCapRecBitmap() throws JposException { checkOpened(); return m_bCapRecBitmap; }
	public boolean getCapRecBold() throws JposException { checkOpened(); return m_bCapRecBold; }
	public int getCapRecCartridgeSensor() throws JposException { checkOpened(); return m_iCapRecCartridgeSensor; }
	/**
	 * Same rule as the journal: an absent receipt station reports color capability 0 regardless of
	 * m_iCapRecColor.
	 */
	public int getCapRecColor() throws JposException
	{
		checkOpened();
		if(!m_bCapRecPresent)return 0;
		return m_iCapRecColor;
	}
	public boolean getCapRecDhigh() throws JposException { checkOpened(); return m_bCapRecDhigh; }
	public boolean getCapRecDwide() throws JposException { checkOpened(); return m_bCapRecDwide; }
	public boolean getCapRecDwideDhigh() throws JposException { checkOpened(); return m_bCapRecDwideDhigh; }
	public boolean getCapRecEmptySensor() throws JposException { checkOpened(); return m_bCapRecEmptySensor; }
	public boolean getCapRecItalic() throws JposException { checkOpened(); return m_bCapRecItalic; }
	/**
	 * Rotation capability is read from its flag alone; unlike the color getters, no check is made
	 * against m_bCapRecPresent.
	 */
	public boolean getCapRecLeft90() throws JposException { checkOpened(); return m_bCapRecLeft90; }

}
