/*
 * Abstract JavaPOS 1.8 POSPrinter service shared by several printer models, holding the
 * capability, property and per-station state that concrete services fill in and read. Three-slot
 * arrays hold receipt, journal and slip values in that order (index 0, 1, 2), as
 * PrinterSetting.RECEIPT, JOURNAL and SLIP number them. The constructor links the shared station array and transmit info into m_PrinterSetting.
 * setDeviceEnabled rechecks stored ASB status, queues power and idle StatusUpdateEvents with
 * addEventObject, and starts the async output thread once. Queued events reach the application
 * only through notifyJposEvent, after m_bFireEvent is set back to true.
 */
package jp.co.calvanor.jpos180.ptr;
import java.awt.Frame;
import java.io.File;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.comm.IEnetUIBInfo;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.image.CheckBitmap;
import jp.co.calvanor.jpos180.image.CheckBitmapForJAI;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos180.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.BitmapInfo;
import jp.co.calvanor.jpos180.ptr.util.ColumnBitmapFor2Color;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCode;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCodeMAXI;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCodePDF;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCodeQR;
import jp.co.calvanor.jpos180.ptr.util.CreateData;
import jp.co.calvanor.jpos180.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos180.ptr.util.CreateTransData;
import jp.co.calvanor.jpos180.ptr.util.DownloadBitmap;
import jp.co.calvanor.jpos180.ptr.util.DownloadBitmapFor2Color_Column;
import jp.co.calvanor.jpos180.ptr.util.ICreate2DimensionalBarCode;
import jp.co.calvanor.jpos180.ptr.util.ICreateBarCode;
import jp.co.calvanor.jpos180.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos180.ptr.util.ImageData;
import jp.co.calvanor.jpos180.ptr.util.InputControl;
import jp.co.calvanor.jpos180.ptr.util.NVDownloadBitmapFor2Color;
import jp.co.calvanor.jpos180.ptr.util.NVDownloadBitmapFor2Color_Column;
import jp.co.calvanor.jpos180.ptr.util.NVDownloadBitmapFor2Color_Raster;
import jp.co.calvanor.jpos180.ptr.util.NVImage;
import jp.co.calvanor.jpos180.ptr.util.NormalBitmap;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.PrinterStatistics;
import jp.co.calvanor.jpos180.ptr.util.PrinterTransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.RasterBitmap;
import jp.co.calvanor.jpos180.ptr.util.RasterBitmapFor2Color;
import jp.co.calvanor.jpos180.ptr.util.RasterBitmapForVariable;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jpos180.util.ByteArray2;
import jp.co.calvanor.jpos180.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService12;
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


	// フォントタイプ(REC、JRN、SLP)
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
	 * Per-station line settings, indexed receipt, journal, slip like the other three-slot arrays.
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


	/*
	 * Holds the shared property state of a POS printer service and the JavaPOS property accessors
	 * built on it. Each getter or setter first calls an inherited check, checkOpened, checkOpenClaim
	 * or checkOpenClaimEnable, which sets how far the device must be opened, claimed or enabled before
	 * the property can be used. Setters check the value against capability flags or comma-separated
	 * lists, store it in a field, and often copy it into m_PrinterSetting or into a per-station
	 * StationSetting. Slot 0 of the per-station arrays is used by the receipt accessors and slot 1 by
	 * the journal accessors. Sizes go out through changeMapMode and come in through changeDotMode,
	 * using the DPI values read from the station's StationSetting.
	 */
  
  public int getCapRecMarkFeed()
    throws JposException
  {
    checkOpened();
    return this.m_iCapRecMarkFeed;
  }
  
  public boolean getCapRecNearEndSensor()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecNearEndSensor;
  }
  
  public boolean getCapRecPapercut()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecPapercut;
  }
  
  public boolean getCapRecRight90()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecRight90;
  }
  
  public boolean getCapRecRotate180()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecRotate180;
  }
  
  public boolean getCapRecStamp()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecStamp;
  }
  
  public boolean getCapRecUnderline()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecUnderline;
  }
  
  public boolean getCapSlpPresent()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpPresent;
  }
  
  public boolean getCapSlpFullslip()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpFullslip;
  }
  
  public boolean getCapSlp2Color()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlp2Color;
  }
  
  public boolean getCapSlpBarCode()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpBarCode;
  }
  
  public boolean getCapSlpBitmap()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpBitmap;
  }
  
  public boolean getCapSlpBothSidesPrint()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpBothSidesPrint;
  }
  
  public int getCapSlpCartridgeSensor()
    throws JposException
  {
    checkOpened();
    return this.m_iCapSlpCartridgeSensor;
  }
  
  /**
   * Reports 0 whenever the slip station is absent, whatever m_iCapSlpColor holds.
   */
  public int getCapSlpColor()
    throws JposException
  {
    checkOpened();
    if (!this.m_bCapSlpPresent) {
      return 0;
    }
    return this.m_iCapSlpColor;
  }
  
  public boolean getCapSlpBold()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpBold;
  }
  
  public boolean getCapSlpDhigh()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpDhigh;
  }
  
  public boolean getCapSlpDwide()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpDwide;
  }
  
  public boolean getCapSlpDwideDhigh()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpDwideDhigh;
  }
  
  public boolean getCapSlpEmptySensor()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpEmptySensor;
  }
  
  public boolean getCapSlpItalic()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpItalic;
  }
  
  public boolean getCapSlpLeft90()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpLeft90;
  }
  
  public boolean getCapSlpNearEndSensor()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpNearEndSensor;
  }
  
  public boolean getCapSlpRight90()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpRight90;
  }
  
  public boolean getCapSlpRotate180()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpRotate180;
  }
  
  public boolean getCapSlpUnderline()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpUnderline;
  }
  
  public boolean getCapStatisticsReporting()
    throws JposException
  {
    checkOpened();
    return this.m_bCapStatisticsReporting;
  }
  
  public boolean getCapUpdateStatistics()
    throws JposException
  {
    checkOpened();
    return this.m_bCapUpdateStatistics;
  }
  
  public boolean getAsyncMode()
    throws JposException
  {
    checkOpened();
    return this.m_bAsyncMode;
  }
  
  public synchronized void setAsyncMode(boolean async)
    throws JposException
  {
    checkOpened();
    this.m_bAsyncMode = async;
  }
  
  public int getCartridgeNotify()
    throws JposException
  {
    checkOpened();
    return this.m_iCartridgeNotify;
  }
  
  /**
   * Checks run in a fixed order. The device must not be enabled. Then PTR_CN_ENABLED is rejected
   * if no station has a cartridge sensor. Finally the value must be exactly DISABLED or ENABLED.
   * For example, notify 5 on a device without sensors passes the second check, because it is not
   * ENABLED, and fails the third.
   */
  public synchronized void setCartridgeNotify(int notify)
    throws JposException
  {
    checkOpened();
    if (this.m_bDeviceEnabled) {
      throw JposExceptionEx.getObject(106, "Device already enabled");
    }
    if ((this.m_iCapJrnCartridgeSensor == 0) && (this.m_iCapRecCartridgeSensor == 0) && (this.m_iCapSlpCartridgeSensor == 0) && (notify == POSPrinterConst.PTR_CN_ENABLED)) {
      throw JposExceptionEx.getObject(106, "Device does not have a cartridge sensor");
    }
    if ((notify != POSPrinterConst.PTR_CN_DISABLED) && (notify != POSPrinterConst.PTR_CN_ENABLED)) {
      throw JposExceptionEx.getObject(106, 7001);
    }
    this.m_iCartridgeNotify = notify;
  }
  
  public int getCharacterSet()
    throws JposException
  {
    checkOpenClaimEnable();
    return this.m_iCharacterSet;
  }
  
  /**
   * Only the whitelist check comes before the switch, so a charset must both appear in
   * m_strCharacterSetList and map to a code page index. 858, for instance, is rejected with the
   * default list even though the switch handles it.
   */
  public synchronized void setCharacterSet(int charset)
    throws JposException
  {
    checkOpenClaimEnable();
    // Tokens are trimmed before comparison, so a list written as "437, 850" still matches 850.
    StringTokenizer token = new StringTokenizer(this.m_strCharacterSetList, ",");
    int check = 0;
    while (token.hasMoreTokens())
    {
      String tktm = token.nextToken();
      if (tktm.trim().equals(Integer.toString(charset))) {
        check = 1;
        break;
      }
    }
    if (check == 0) {
      throw JposExceptionEx.getObject(106, 7001);
    }
    // Reset before the switch so that every branch that does not throw overwrites a known starting
    // value.
    this.m_iCodePage = 0;
    switch (charset)
    {
    case 437: 
      this.m_iCodePage = 0;
      break;
    case 850: 
      this.m_iCodePage = 1;
      break;
    case 858: 
      this.m_iCodePage = 2;
      break;
    case 860: 
      this.m_iCodePage = 3;
      break;
    case 863: 
      this.m_iCodePage = 4;
      break;
    case 865: 
      this.m_iCodePage = 5;
      break;
    case 932: 
      this.m_iCodePage = 6;
      break;
    // With m_iKanjiType 5, charset 936 maps to 14; any other type maps it to 7.
    case 936: 
      if (this.m_iKanjiType == 5) {
        this.m_iCodePage = 14;
      } else {
        this.m_iCodePage = 7;
      }
      break;
    case 950: 
      this.m_iCodePage = 8;
      break;
    case 852: 
      this.m_iCodePage = 9;
      break;
    case 866: 
      this.m_iCodePage = 10;
      break;
    // 1252 and 999 share code page index 11.
    case 1252: 
    case 999: 
      this.m_iCodePage = 11;
      break;
    // Charsets outside the fixed table are accepted only if they equal a nonzero m_iPage255useCode
    // (index 12) or m_iPage254useCode (index 13); 255 is checked first. Anything else throws here,
    // after passing the list check.
    default: 
      if ((this.m_iPage255useCode != 0) && (this.m_iPage255useCode == charset))
      {
        this.m_iCodePage = 12;
      }
      else
      {
        if ((this.m_iPage254useCode != 0) && (this.m_iPage254useCode == charset))
        {
          this.m_iCodePage = 13;
          break;
        }
        throw JposExceptionEx.getObject(106, 7001);
      }
      break;
    }
    // Stored and pushed to m_PrinterSetting only after the mapping succeeds, so a rejected charset
    // leaves m_iCharacterSet unchanged.
    this.m_iCharacterSet = charset;
    this.m_PrinterSetting.setCharacterSet(this.m_iCharacterSet);
  }
  
  public String getCharacterSetList()
    throws JposException
  {
    checkOpened();
    return this.m_strCharacterSetList;
  }
  
  public boolean getCoverOpen()
    throws JposException
  {
    checkOpenClaimEnable();
    return this.m_bCoverOpen;
  }
  
  public int getErrorLevel()
    throws JposException
  {
    checkOpened();
    return this.m_iErrorLevel;
  }
  
  public int getErrorStation()
    throws JposException
  {
    checkOpened();
    return this.m_iErrorStation;
  }
  
  public String getErrorString()
    throws JposException
  {
    checkOpened();
    return this.m_strErrorString;
  }
  
  public boolean getFlagWhenIdle()
    throws JposException
  {
    checkOpened();
    return this.m_bFlagWhenIdle;
  }
  
  /**
   * Returns early when the value does not change, so setting true twice queues only one event.
   */
  public synchronized void setFlagWhenIdle(boolean flag)
    throws JposException
  {
    checkOpened();
    if (this.m_bFlagWhenIdle == flag) {
      return;
    }
    this.m_bFlagWhenIdle = flag;
    // Turning the flag on while enabled and idle raises m_bIdleEvent and at once queues a
    // StatusUpdateEvent with status PTR_SUE_IDLE. In any other state only the flag changes.
    if ((this.m_bDeviceEnabled) && (this.m_bFlagWhenIdle) && (this.m_iState == JPOS_S_IDLE))
    {
      this.m_bIdleEvent = true;
      addEventObject(new StatusUpdateEvent(this.m_EventSource, PTR_SUE_IDLE));
    }
  }
  
  public String getFontTypefaceList()
    throws JposException
  {
    checkOpened();
    return this.m_strFontTypefaceList;
  }
  
  public boolean getMapCharacterSet()
    throws JposException
  {
    checkOpened();
    return this.m_bMapCharacterSet;
  }
  
  /**
   * Only turning mapping on is blocked when m_bCapMapCharacterSet is false; false is always
   * accepted.
   */
  public synchronized void setMapCharacterSet(boolean mapping)
    throws JposException
  {
    checkOpened();
    if ((!this.m_bCapMapCharacterSet) && (mapping))
    {
      throw JposExceptionEx.getObject(106, 1006);
    }
    this.m_bMapCharacterSet = mapping;
  }
  
  public int getMapMode()
    throws JposException
  {
    checkOpened();
    return this.m_iMapMode;
  }
  
  /**
   * The accepted range runs inclusively from PTR_MM_DOTS to PTR_MM_METRIC. Later height, spacing
   * and width values are converted through changeMapMode and changeDotMode.
   */
  public synchronized void setMapMode(int mode)
    throws JposException
  {
    checkOpened();
    if ((mode < POSPrinterConst.PTR_MM_DOTS) || (mode > POSPrinterConst.PTR_MM_METRIC))
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    this.m_iMapMode = mode;
  }
  
  public int getRotateSpecial()
    throws JposException
  {
    checkOpened();
    return this.m_iRotateSpecial;
  }
  
  /**
   * The value is first checked against the four PTR_RP constants. Right and left rotations then
   * need "R90" or "L90" as substrings of m_strRecBarCodeRotationList. An empty list rejects every
   * value, including PTR_RP_NORMAL.
   */
  public synchronized void setRotateSpecial(int rotate)
    throws JposException
  {
    checkOpened();
    if ((rotate != POSPrinterConst.PTR_RP_NORMAL) && (rotate != POSPrinterConst.PTR_RP_RIGHT90) && (rotate != POSPrinterConst.PTR_RP_LEFT90) && (rotate != POSPrinterConst.PTR_RP_ROTATE180))
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    if ((this.m_strRecBarCodeRotationList.indexOf("R90") == -1) && (rotate == POSPrinterConst.PTR_RP_RIGHT90))
    {
      throw JposExceptionEx.getObject(106, 1007);
    }
    if ((this.m_strRecBarCodeRotationList.indexOf("L90") == -1) && (rotate == POSPrinterConst.PTR_RP_LEFT90))
    {
      throw JposExceptionEx.getObject(106, 1007);
    }
    if (this.m_strRecBarCodeRotationList.equals("")) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    this.m_iRotateSpecial = rotate;
  }
  
  public int getJrnLineChars()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_iLineChars[1];
  }
  
  /**
   * The list is parsed on every call, and the request is rounded up to the first entry that is at
   * least as large, so the list is read as ascending. With "42,56": 40 selects index 0 (42), 50
   * selects index 1 (56), and 60 exceeds the last entry and throws.
   */
  public synchronized void setJrnLineChars(int chars)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    StringTokenizer token = new StringTokenizer(this.m_strJrnLineCharsList, ",");
    int[] arr = new int[token.countTokens()];
    int lop = 0;
    while (token.hasMoreTokens())
    {
      String tktm = token.nextToken();
      // Integer.parseInt throws NumberFormatException if a token is not numeric after trimming.
      arr[(lop++)] = Integer.parseInt(tktm.trim());
    }
    if (chars <= 0)
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    if (chars > arr[(arr.length - 1)])
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    for (lop = 0; lop < arr.length; lop++) {
      if (chars <= arr[lop])
      {
        this.m_iCharFontType[1] = lop;
        this.m_iLineChars[1] = arr[lop];
        this.m_StationSetting[1].setLineChars(lop);
        break;
      }
    }
    // Called after the chosen index is stored in m_iCharFontType[1] and in the station setting, so
    // it runs with the new font index.
    setJrnCharcterFontInfo();
  }
  
  public String getJrnLineCharsList()
    throws JposException
  {
    checkOpened();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_strJrnLineCharsList;
  }
  
  public int getJrnLineHeight()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // The stored height is in dots. changeMapMode converts it to the current map mode using the
    // journal station's getVDPI value.
    return changeMapMode(this.m_iLineHeight[1], this.m_StationSetting[1].getVDPI());
  }
  
  public synchronized void setJrnLineHeight(int height)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    if (height <= 0) {
      throw JposExceptionEx.getObject(106, 7001);
    }
  }
  
  public int getJrnLineSpacing()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return changeMapMode(this.m_iLineSpacing[1], this.m_StationSetting[1].getVDPI());
  }
  
  /**
   * The request is converted to dots with changeDotMode and then capped at 255 / getVPich() by
   * integer division. For example, with a getVPich of 2 the cap is 127, so a request that converts
   * to 200 dots is stored as 127. The capped value is what reaches the station setting and what
   * getJrnLineSpacing later reports.
   */
  public synchronized void setJrnLineSpacing(int spacing)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    if (spacing <= 0) {
      throw JposExceptionEx.getObject(106, 7001);
    }
    int maxSpace = 255 / this.m_StationSetting[1].getVPich();
    this.m_iLineSpacing[1] = changeDotMode(spacing, this.m_StationSetting[1].getVDPI());
    if (this.m_iLineSpacing[1] > maxSpace) {
      this.m_iLineSpacing[1] = maxSpace;
    }
    this.m_StationSetting[1].setLineSpace(this.m_iLineSpacing[1]);
  }
  
  public int getJrnLineWidth()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // Width is converted with the horizontal getHDPI value, while height and spacing use getVDPI.
    return changeMapMode(this.m_iJrnLineWidth, this.m_StationSetting[1].getHDPI());
  }
  
  public boolean getJrnLetterQuality()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_bLetterQuality[1];
  }
  
  public synchronized void setJrnLetterQuality(boolean lt)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    this.m_bLetterQuality[1] = lt;
    this.m_StationSetting[1].setLetterQuality(this.m_bLetterQuality[1]);
  }
  
  public boolean getJrnEmpty()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_bJrnEmpty;
  }
  
  public boolean getJrnNearEnd()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_bJrnNearEnd;
  }
  
  /**
   * Needs only open and claim, not enable. When notify is disabled, the device is not enabled, or
   * the journal has no cartridge sensor, it returns 268435456 without touching
   * m_iJrnCartridgeState.
   */
  public int getJrnCartridgeState()
    throws JposException
  {
    checkOpenClaim();
    if ((this.m_iCartridgeNotify == POSPrinterConst.PTR_CN_DISABLED) || (!this.m_bDeviceEnabled) || (this.m_iCapJrnCartridgeSensor == 0)) {
      return 268435456;
    }
    // Copies the live state of the selected cartridge into m_iJrnCartridgeState. For any cartridge
    // number other than 1 or 2, the last copied value is returned.
    if (this.m_iJrnCurrentCartridge == 1) {
      this.m_iJrnCartridgeState = this.m_iPrimaryCartridgeState;
    } else if (this.m_iJrnCurrentCartridge == 2) {
      this.m_iJrnCartridgeState = this.m_iCustom1CartridgeState;
    }
    return this.m_iJrnCartridgeState;
  }
  
  public int getJrnCurrentCartridge()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_iJrnCurrentCartridge;
  }
  
  /**
   * checkCartridgeCollor is given the journal colour capability and the requested cartridge before
   * the value is stored, so a rejected cartridge leaves the current one in place.
   */
  public synchronized void setJrnCurrentCartridge(int cartridge)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    checkCartridgeCollor(this.m_iCapJrnColor, cartridge);
    this.m_iJrnCurrentCartridge = cartridge;
  }
  
  public int getRecLineChars()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapRecPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_iLineChars[0];
  }
  
  /**
   * Works like setJrnLineChars but on slot 0 and m_strRecLineCharsList. With "42,56" a request of
   * 48 stores index 1 and line chars 56, and then setRecCharcterFontInfo runs.
   */
  public synchronized void setRecLineChars(int chars)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapRecPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    StringTokenizer token = new StringTokenizer(this.m_strRecLineCharsList, ",");
    int[] arr = new int[token.countTokens()];
    int lop = 0;
    while (token.hasMoreTokens())
    {
      String tktm = token.nextToken();
      arr[(lop++)] = Integer.parseInt(tktm.trim());
    }
    if (chars <= 0)
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    if (chars > arr[(arr.length - 1)])
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    for (lop = 0; lop < arr.length; lop++) {
      if (chars <= arr[lop])
      {
        this.m_iCharFontType[0] = lop;
        this.m_iLineChars[0] = arr[lop];
        this.m_StationSetting[0].setLineChars(lop);
        break;
      }
    }
    setRecCharcterFontInfo();
  }
  
  public String getRecLineCharsList()
    throws JposException
  {
    checkOpened();
    if (!this.m_bCapRecPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_strRecLineCharsList;
  }
  
  public int getRecLineHeight()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapRecPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // Converts the receipt height in dots with the receipt station's getVDPI value.
    return changeMapMode(this.m_iLineHeight[0], this.m_StationSetting[0].getVDPI());
  }
  
  /**
   * Rejects zero or negative heights and a missing receipt station. On success it changes no
   * field.
   */
  public synchronized void setRecLineHeight(int height)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapRecPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    if (height <= 0) {
      throw JposExceptionEx.getObject(106, 7001);
    }
  }

	/*
	 * Abstract base for a JavaPOS POSPrinter service that keeps receipt and slip station properties in
	 * three-slot arrays, where index 0 is the receipt and index 2 the slip; index 1 is never read or
	 * written here. Every property method first checks device state (opened, claimed, enabled) and
	 * then station presence, and only then reads or changes fields. Line spacing, height and width are
	 * stored in printer dots and converted to or from map-mode units using the station's vertical or
	 * horizontal DPI from its StationSetting. Setters write the new value both to the field and to
	 * that station's StationSetting, so the two copies stay in step. open loads the configuration,
	 * fills in properties and starts the event thread; close releases any claim and drops the objects
	 * this class holds.
	 */

  /**
   * ラインスペースの取得
   * @return int          ライン間隔(マップモード単位) (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecLineSpacing() throws JposException {

    checkOpenClaimEnable();

    // The station-presence check comes after the state check, so on a closed or disabled device
    // the state error is raised, not the missing-station code.
    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    // Spacing is stored in dots, so the getter converts back with the vertical DPI; because the
    // setter clamps, a value read back can be smaller than the one set.
    return changeMapMode(m_iLineSpacing[0],
                         m_StationSetting[0].getVDPI()
                         );
  }

  /**
   * ラインスペースの設定
   * @param lineSpacing    ライン間隔(マップモード単位)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       レシートステーションがない場合、または引数が範囲外の場合
   */
  public synchronized void setRecLineSpacing(int lineSpacing)
      throws JposException {

    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    // Zero and negative values are rejected before any conversion, so the clamp below only ever
    // sees positive input.
    if (lineSpacing <= 0) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      7001);
    }

    // Upper limit in dots, derived from the vertical pitch; for example a pitch of 2 gives 255 / 2
    // = 127.
    int iMaxVSpan = 255 / m_StationSetting[0].getVPich();
    m_iLineSpacing[0] =
        changeDotMode(lineSpacing,
                      m_StationSetting[0].getVDPI());
    // A value over the limit is cut to the limit without an error; with the limit 127, a request
    // that converts to 150 dots is stored as 127.
    if (m_iLineSpacing[0] > iMaxVSpan) {
      m_iLineSpacing[0] = iMaxVSpan;
    }
    // Also written into the receipt's StationSetting so that object and m_iLineSpacing[0] hold the
    // same dot value.
    m_StationSetting[0].setLineSpace(m_iLineSpacing[0]);
  }

  /**
   * 印字位置からのライン幅の取得
   * @return int          ライン幅(マップモード単位) (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecLineWidth() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    // Width is a horizontal measure, so the horizontal DPI is used here, unlike the line spacing
    // getters.
    return changeMapMode(m_iRecLineWidth,
                         m_StationSetting[0].getHDPI());
  }

  /**
   * 印字品位の状態の取得
   * @return boolean       印字品位の状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public boolean getRecLetterQuality() throws JposException {

    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    return m_bLetterQuality[0];
  }

  /**
   * 印字品位の状態の設定
   * @param letterQuality  印字品位の状態
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public synchronized void setRecLetterQuality(boolean letterQuality)
      throws JposException
  {

    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    m_bLetterQuality[0]= letterQuality;
    // The flag is kept in both places; changing only m_bLetterQuality would leave the
    // StationSetting with the old quality.
    m_StationSetting[0].setLetterQuality(letterQuality);
  }

  /**
   * レシートの空状態の取得
   * @return boolean       レシートの空状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public boolean getRecEmpty() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapRecPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_bRecEmpty;
  }

  /**
   * レシートのニアエンド状態の取得
   * @return boolean       レシートのニアエンド状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public boolean getRecNearEnd() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapRecPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_bRecNearEnd;
  }

  /**
   * 横印字最大文字数の取得
   * @return int        横印字最大文字数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecSidewaysMaxChars() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    // A printer without 90-degree rotation reports zero here instead of raising an error.
    if (!m_bCapRecLeft90) {
      return 0;
    }

    // Integer division drops any partial character; a 400-dot extent with a 12-dot character width
    // gives 33.
    return m_iRecSidewaysMaxChars / m_StationSetting[0].getCharWidth();
  }

  /**
   * 横印字最大行数の取得
   * @return int        横印字最大行数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecSidewaysMaxLines() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    if (!m_bCapRecLeft90) {
      return 0;
    }

    int topMargin;
    int iSidewaysCharHeight=0;
    // ステーションタイプにより上端の余白が異なる
    if (m_iStationType[0] == 0) {
      topMargin = 9;
    } else {
      topMargin = 21;
    }

    // ライン間隔と文字高さの大きい方を1行の高さとする
    if(m_iLineSpacing[0]>m_StationSetting[0].getCharHeight())
       iSidewaysCharHeight = m_iLineSpacing[0];
    else
      iSidewaysCharHeight = m_StationSetting[0].getCharHeight();
    // Worked example: an extent of 300 with the 9-dot margin, spacing 30 and character height 24
    // uses a row of 30, so (300 - 9) / 30 + 1 = 9 + 1 = 10 lines.
    return (m_iRecSidewaysMaxLines - topMargin)/iSidewaysCharHeight + 1;

  }

  /**
   * カッターまでの残行数の取得
   * @return int        カッターまでの残行数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecLinesToPaperCut() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    int iLines = 0;
    // With zero spacing the division is skipped and 0 is returned instead of throwing an
    // ArithmeticException.
    if (m_iLineSpacing[0] != 0) {
      // 端数は1行に切り上げる
      int iDiv = m_iRecLinesToPaperCut % m_iLineSpacing[0] == 0 ? 0 : 1;
      // Rounds up; for 100 dots and spacing 30, 100 % 30 = 10 makes iDiv 1, so 100 / 30 + 1 = 4
      // lines.
      iLines = m_iRecLinesToPaperCut / m_iLineSpacing[0] + iDiv;
    }
    return iLines;
  }

  /**
   * 回転バーコードリストの取得
   * @return String        回転バーコードリスト (プロパティ)
   * @throws JposException オープンされていない場合、
   *                       またはレシートステーションがない場合
   */
  public String getRecBarCodeRotationList() throws JposException
  {
    checkOpened();

    if (! m_bCapRecPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_strRecBarCodeRotationList;
  }

  /**
   * 回転イメージリストの取得
   * @return String        回転イメージリスト (プロパティ)
   * @throws JposException オープンされていない場合、
   *                       またはレシートステーションがない場合
   */
  public String getRecBitmapRotationList() throws JposException
  {
    checkOpened();

    if (! m_bCapRecPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_strRecBitmapRotationList;
  }

  /**
   * レシートカートリッジの状態の取得
   * @return int           レシートカートリッジの状態 (プロパティ)
   * @throws JposException オープン・クレームされていない場合
   */
  public int getRecCartridgeState() throws JposException
  {
    // Only open and claim are required, so this may be called while disabled; in that case the
    // branch below returns the default state.
    checkOpenClaim();
    // CartridgeNotify、デバイスの有効状態、センサーの有無で返す値が変わる

    if (m_iCartridgeNotify == 0 || !m_bDeviceEnabled) {
      // Same value the state fields start with, returned whenever cartridge notification is off,
      // the device is disabled, or no sensor is reported.
      return 268435456;
    }

    if (m_iCapRecCartridgeSensor == 0) {
      return 268435456;
    }

    // Cartridge 1 copies the primary state and 2 copies the custom-1 state; any other current
    // cartridge leaves the last stored m_iRecCartridgeState unchanged.
    if (m_iRecCurrentCartridge == 1) {
      m_iRecCartridgeState =  m_iPrimaryCartridgeState;
    } else if (m_iRecCurrentCartridge == 2) {
      m_iRecCartridgeState =  m_iCustom1CartridgeState;
    }

    return m_iRecCartridgeState;
  }

  /**
   * レシートカートリッジのタイプの取得
   * @return int           レシートカートリッジのタイプ (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecCurrentCartridge() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapRecPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_iRecCurrentCartridge;
  }

  /**
   * レシートカートリッジのタイプの設定
   * @param cartridge      レシートカートリッジのタイプ
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       レシートステーションがない場合、
   *                       または指定できないカートリッジの場合
   */
  public synchronized void setRecCurrentCartridge(int cartridge) throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    // Validation runs before the assignment, so a rejected cartridge leaves the current one
    // unchanged.
    checkCartridgeCollor(m_iCapRecColor, cartridge);

    m_iRecCurrentCartridge = cartridge;
  }

  /**
   * スリップ印字列数の取得
   * @return int           スリップ印字列数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpLineChars() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_iLineChars[2];
  }

  /**
   * スリップ印字列数の設定
   * @param numChars       スリップ印字列数
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       スリップステーションがない場合、または引数が範囲外の場合
   */
  public synchronized void setSlpLineChars(int numChars) throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    // The comma list is parsed again on every call; tokens are trimmed, so "40, 50" parses the
    // same as "40,50".
    StringTokenizer topToken = new StringTokenizer(m_strSlpLineCharsList, ",");
    int[] iLineCharsValue = new int[topToken.countTokens()];
    int iLineCharsCount = 0;
    int iFontType = 0;
    while (topToken.hasMoreTokens()) {
      iLineCharsValue[iLineCharsCount++] = Integer.parseInt(topToken.nextToken().trim());
    }

    // The argument is checked only after the list is parsed, so a malformed list fails before the
    // argument is examined.
    if (numChars <= 0) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
    }

    // 設定可能な最大文字数を超える場合はエラー
    if (numChars > iLineCharsValue[iLineCharsValue.length - 1]) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
    }

    // 指定文字数以上で最小のフォントを選択する
    for (int i=0; i < iLineCharsValue.length; i++) {
      if (numChars <= iLineCharsValue[i]) {
        iFontType = i;
        m_iCharFontType[2] = iFontType;
        m_iLineChars[2] = iLineCharsValue[i];
        // StationSetting receives the font index, not the character count.
        m_StationSetting[2].setLineChars(iFontType);
        break;
      }
    }
    // Runs after the new font index is stored, so the slip font information is based on the
    // updated selection.
    setSlpCharcterFontInfo();
  }

  /**
   * 使用可能なスリップ印字列数(文字数/行)の取得
   * @return String        使用可能なスリップ印字列数(文字数/行) (プロパティ)
   * @throws JposException オープンされていない場合、
   *                       またはスリップステーションがない場合
   */
  public String getSlpLineCharsList() throws JposException
  {
    checkOpened();
    if (! m_bCapSlpPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_strSlpLineCharsList;
  }

  /**
   * スリップの1行高さの取得
   * @return int           1行高さ (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpLineHeight() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    return changeMapMode(m_iLineHeight[2],
                         m_StationSetting[2].getVDPI());
  }

  /**
   * スリップの1行高さの設定
   * @param height         1行高さ
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       スリップステーションがない場合、または引数が範囲外の場合
   */
  public synchronized void setSlpLineHeight(int height) throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    if (height <= 0) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
    }
  }

  /**
   * スリップのライン間隔の取得
   * @return int           ライン間隔 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpLineSpacing() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    return changeMapMode(m_iLineSpacing[2],
                         m_StationSetting[2].getVDPI());
  }

  /**
   * スリップのライン間隔の設定
   * @param height         ライン間隔
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       スリップステーションがない場合、または引数が範囲外の場合
   */
  public synchronized void setSlpLineSpacing(int height) throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    if (height <= 0) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
    }

    // Same dot conversion and clamp as the receipt, using the slip's vertical pitch and DPI.
    int iMaxVSpan = 255 / m_StationSetting[2].getVPich();
    m_iLineSpacing[2]=
        changeDotMode(height, m_StationSetting[2].getVDPI());
    if (m_iLineSpacing[2] > iMaxVSpan) {
      m_iLineSpacing[2] = iMaxVSpan;
    }
    m_StationSetting[2].setLineSpace(m_iLineSpacing[2]);
  }

  /**
   * 印字位置からのライン幅の取得
   * @return int           ライン幅 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpLineWidth() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    // Converted with the slip's horizontal DPI because this is a width.
    return changeMapMode(m_iSlpLineWidth,
                         m_StationSetting[2].getHDPI());
  }

  /**
   * 印字品位の状態の取得
   * @return boolean       印字品位の状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public boolean getSlpLetterQuality() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    return m_bLetterQuality[2];
  }

  /**
   * 印字品位の状態の設定
   * @param letterQuality  印字品位の状態
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public synchronized void setSlpLetterQuality(boolean letterQuality)
      throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    m_bLetterQuality[2] = letterQuality;
    // Written into the slip's StationSetting from the field, keeping both copies the same.
    m_StationSetting[2].setLetterQuality(m_bLetterQuality[2]);
  }

  /**
   * スリップの空状態の取得
   * @return boolean       空状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public boolean getSlpEmpty() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    return m_bSlpEmpty;
  }

  /**
   * スリップのニアエンド状態の取得
   * @return boolean       ニアエンド状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public boolean getSlpNearEnd() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    return m_bSlpNearEnd;
  }

  /**
   * 横印字最大文字数の取得
   * @return int           横印字最大文字数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpSidewaysMaxChars() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    if (!m_bCapSlpLeft90) {
      return 0;
    }

    // Integer division, as on the receipt side, using the slip's character width.
    return m_iSlpSidewaysMaxChars / m_StationSetting[2].getCharWidth();
  }

  /**
   * 横印字最大行数の取得
   * @return int           横印字最大行数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpSidewaysMaxLines() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    if (!m_bCapSlpLeft90) {
      return 0;
    }

    int topMargin;
    int iSidewaysCharHeight=0;
    // ステーションタイプにより上端の余白が異なる
    if (m_iStationType[2] == 0) {
      topMargin = 9;
    } else {
      topMargin = 21;
    }
    // ライン間隔と文字高さの大きい方を1行の高さとする
    if(m_iLineSpacing[2]>m_StationSetting[2].getCharHeight())
       iSidewaysCharHeight = m_iLineSpacing[2];
    else
      iSidewaysCharHeight = m_StationSetting[2].getCharHeight();
    // Slip version of the receipt formula; an extent of 500 with the 21-dot margin and a 24-dot
    // row gives (500 - 21) / 24 + 1 = 19 + 1 = 20 lines.
    return (m_iSlpSidewaysMaxLines - topMargin)/iSidewaysCharHeight + 1;
  }

  /**
   * 最大印字行数の取得
   * @return int           最大印字行数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpMaxLines() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    // A printable length shorter than one line height gives 0 lines, not a negative count.
    if (m_iSlpMaxLines < m_iLineHeight[2]) {
      return 0;
    }

    // The first line uses the line height and each further line uses the spacing; 600 dots, height
    // 24 and spacing 30 give (600 - 24) / 30 + 1 = 19 + 1 = 20.
    return (m_iSlpMaxLines - m_iLineHeight[2]) / m_iLineSpacing[2] + 1;
  }

  /**
   * ニアエンドからエンドまでの行数の取得
   * @return int           常に0 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpLinesNearEndToEnd() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    // Returns zero whenever the state and presence checks pass.
    return 0;
  }

  /**
   * 回転バーコードリストの取得
   * @return String        回転バーコードリスト (プロパティ)
   * @throws JposException オープンされていない場合、
   *                       またはスリップステーションがない場合
   */
  public String getSlpBarCodeRotationList() throws JposException
  {
    // Rotation lists need only an opened device, not a claim or enable, unlike most of the slip
    // properties.
    checkOpened();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    return m_strSlpBarCodeRotationList;
  }

  /**
   * 回転イメージリストの取得
   * @return String        回転イメージリスト（プロパティ)
   * @throws JposException オープンされていない場合、
   *                       またはスリップステーションがない場合
   */
  public String getSlpBitmapRotationList() throws JposException
  {
    checkOpened();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    return m_strSlpBitmapRotationList;
  }

  /**
   * スリップを印字する面の取得
   * @return int           スリップを印字する面
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpPrintSide() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_iSlpPrintSide;
  }

  /**
   * スリップカートリッジの状態の取得
   * @return int           スリップカートリッジの状態 (プロパティ)
   * @throws JposException オープン・クレームされていない場合
   */
  public int getSlpCartridgeState() throws JposException
  {
    checkOpenClaim();

    // The same gating as the receipt: notification off, disabled device or no slip sensor all
    // return the default state.
    if (m_iCartridgeNotify == 0 || !m_bDeviceEnabled) {
      return 268435456;
    }

    if (m_iCapSlpCartridgeSensor == 0) {
      return 268435456;
    }

    // Current cartridge 1 or 2 refreshes the cached slip state; other values return whatever was
    // stored last.
    if (m_iSlpCurrentCartridge == 1) {
      m_iSlpCartridgeState =  m_iPrimaryCartridgeState;
    } else if (m_iSlpCurrentCartridge == 2) {
      m_iSlpCartridgeState = m_iCustom1CartridgeState;
    }
    return m_iSlpCartridgeState;
  }

  /**
   * スリップカートリッジのタイプの取得
   * @return int           スリップカートリッジのタイプ (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpCurrentCartridge() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    return m_iSlpCurrentCartridge;
  }

  /**
   * スリップカートリッジのタイプの設定
   * @param cartridge      スリップカートリッジのタイプ
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       スリップステーションがない場合、
   *                       または指定できないカートリッジの場合
   */
  public synchronized void setSlpCurrentCartridge(int cartridge) throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    // Checked against the slip's own color capability, which can differ from the receipt's.
    checkCartridgeCollor(m_iCapSlpColor, cartridge);

    m_iSlpCurrentCartridge = cartridge;
  }

  /**
   * 指定されたカートリッジが選択可能かチェックする
   * @param iCap       カラーのサポート状況
   * @param iCartridge 指定されたカートリッジ
   * @throws JposException 選択可能なカートリッジでない場合
   */
  private void checkCartridgeCollor(int iCap, int iCartridge) throws JposException {
    // フルカラー対応
    if ((iCap & 0x80000000) == 0x80000000) {
      // When the top capability bit is set, only the four listed values are accepted and the other
      // capability bits are not consulted.
      switch (iCartridge) {
        case 1 :    // プライマリ
        case 256 :  // シアン
        case 512 :  // マゼンタ
        case 1024 : // イエロー
          break;
        default:
          // 上記以外はエラー
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                    7001);
      }
    } else { // 個別のカートリッジ色に対応
      // Otherwise the cartridge must be exactly one of these single-bit values and that bit must
      // be set in the capability; with iCap 3, cartridge 2 passes, 4 fails because 3 & 4 is 0, and
      // 3 fails because it is not a listed case.
      switch (iCartridge) {
        case 1 :
        case 2 :
        case 4 :
        case 8 :
        case 16 :
        case 32 :
        case 64 :
          // サポートされていない色はエラー
          if ((iCap & iCartridge) == 0)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      7001);
          break;
        default:
          // 上記以外はエラー
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                    7001);
      }
    }
  }

  /**
   * デバイスをオープンします。
   * <p/>
   * 次の様な処理を行います。
   * <li>1) 論理デバイス名を使用してJposEntryの情報を読み込む
   * <li>2) プリンタ設定と各プロパティを設定する
   * <li>3) イベントスレッドを起動し、オープン状態にする
   * <li>4) RXTXのバージョンを調べる
   *
   * @param deviceName 論理デバイス名
   * @param eventCallbacks ベースとなるCallbacksインターフェース
   * @throws JposException 既にオープンされている場合
   */
  synchronized public void open(String deviceName,
                                EventCallbacks eventCallbacks)
      throws JposException {

    // Opening twice is refused before any configuration is read, so an existing open state is left
    // as it is.
    if (m_bOpened == true) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1003);
    }

    /* JposEntryからの読み込み */
    readJposEntry(deviceName);

    // JposEntryから読み込んだ設定をプリンタ設定にコピーする
    m_PrinterSetting.setInternational(m_bInterCharacter);
    // Both values come from readJposEntry above, so they must be copied after it runs and before
    // the property setup that follows.
    m_PrinterSetting.setKanjiType(m_iKanjiType);

    // Common, model-specific, then entry-based settings are applied in this order, so a later step
    // can overwrite what an earlier one set.
    setCommonProperties();
    setSpecificProperties();
    setJposSetting();

    // Events are started before the device is marked opened.
    startJposEventThread(eventCallbacks);
    m_bOpened = true;
    m_bInitVartieties = false;

    // RXTXのバージョンが1.4-13の場合はフラグを立てる
    m_bRxTxBug = false;
    // Uses reflection so there is no compile-time dependency on RXTX; if the class or method is
    // missing or the call fails, the Throwable is swallowed and the flag stays false.
    try {
      if (((String) Class.forName("gnu.io.RXTXVersion").getMethod("getVersion", null).invoke(null, null))
          .equals("RXTX-1.4-13")) {
        m_bRxTxBug = true;
      }
    } catch (Throwable e) {
    }
    // Set after everything else, so both statistics capabilities are true after every open,
    // whatever the configuration said.
    m_bCapStatisticsReporting = true;
    m_bCapUpdateStatistics = true;
  }

  /**
   * デバイスをクローズし、保持しているオブジェクトを破棄します。
   * クレーム中の場合はリリースします。
   *
   * @throws JposException オープンされていない場合
   */
  synchronized public void close() throws JposException {

    // Closing a device that is not open throws here, before any claim is released or reference
    // cleared.
    checkOpened();

    // Releases first so that release runs while the objects it may need are still set, before
    // super.close and the nulling below.
    if (m_bClaimed == true) {
      release();
    }
    super.close();
    m_bOpened = false;

    // オブジェクト破棄
    m_InputControl = null;
    m_OutputData = null;
    m_TransmitResponse = null;
    m_AsyncThread = null;
    m_AsyncData = null;
    m_BaseCommPort = null;
    m_ClearBufferThread = null;
    // m_bOpened is already false at this point, so getters that start with an open check fail
    // there before they reach these arrays.
    m_StationSetting = null;
    m_PrinterSetting = null;
    m_PrinterInfo = null;
    m_ErrorCheck = null;
    m_PrinterTransInfo = null;
    m_TransData = null;
    m_StartTransactTransmitInfo = null;
    m_RotateData = null;
    m_StartRotateTransmitInfo = null;
    m_strSupportSymbology = null;
  }

	/*
	 * Implements the shared claim, release and paper-handling layer of a JavaPOS 1.8 POS printer
	 * service, handing device-specific work to methods such as openPort, initDevice,
	 * actualBeginInsertion, actualChangePrintSide and actualMarkFeed. claim marks the port as held in
	 * a static table keyed by port type, opens it, initializes the printer, and sets up statistics and
	 * output state; release undoes those steps and frees the port entry last. Most public operations
	 * follow the same order: check the open, claim and enable state, refuse the call while
	 * asynchronous output is still queued in a busy or error state, ask m_ErrorCheck for the current
	 * station's error, then delegate. The state, error properties and event queue are changed only
	 * under m_objLockErrorProperty.
	 */

    /**
     * <br>機能：デバイスを専有しオープンする。
     * <br>引数：[timeout]claim の待ち時間(ミリ秒) -1 は成功するまで繰り返し実行
     * <br>戻値：なし
     * <br>例外：JposException を参照
     * <br>       JPOS_E_TIMEOUT：実行時間内にデバイスが専有出来なかった
     * <br>       JPOS_E_ILLEGAL：入力パラメータが不正
     * <br>       JPOS_E_OFFLINE：デバイスの初期化または通信に失敗
     * <br>       JPOS_E_FAILURE：実行が失敗
     */
    public synchronized void claim(int timeout) throws JposException {

        int iIndex = -1;
        long lTime = 0;

        checkOpened();
        // -1 means wait without limit; any lower value is rejected before port state is touched.
        if (timeout < -1) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }

        // A repeat claim on an instance that is already claimed returns quietly, without
        // initializing again.
        if (m_bClaimed) {
            return;
        }
        lTime = System.currentTimeMillis();

        // Each pass looks up the shared entry for this port and retries every 10 ms while another
        // instance holds it; with a timeout of 50 that is about five passes, and a timeout of 0
        // still gets one pass because the test is at the bottom.
        do {
            boolean bFree;
            synchronized (ms_vClaimed[m_iPortType]) {
            // 当該インスタンスの属するポート情報の取得
            iIndex = getPortNameIndex();

            // The first claim of this port name for this port type registers a new entry, then
            // looks up its index again.
            if (-1 == iIndex) {
                // 専有状態を保持する クラスのポート情報に追加
                PortInfo tmpInfo = new PortInfo(m_strPortName);
                ms_vClaimed[m_iPortType].addElement(tmpInfo); // ポート情報を登録
                iIndex = getPortNameIndex();
            }

            bFree = !((PortInfo) ms_vClaimed[m_iPortType].elementAt(iIndex)).getClaimed();
            if (bFree) {
                // 当該ポートを専有状態にする
                ((PortInfo) ms_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(true);
            }
            }

            // 当該ポートが未だ取得されていない場合はオープンする。
            if (bFree) {

                // ポートはまだ Openしていない場合
                try {
                    // The entry is already marked as claimed, so every failure from here on must
                    // clear that mark before throwing, or no instance could claim the port again.
                    openPort();
                } catch (JposException jposExp) {
                    m_iCommErrorCount++;
                    ((PortInfo) ms_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
                    throw jposExp;
                }

                // The NV image control for this logical name is fetched only when this bit is set
                // in the first bitmap type entry.
                if ((m_iCurrentSetBitmapType[0] & 0x01000000) == 0x01000000) {
                    m_PrinterSetting.m_ImageControl = NVImage.getInstance(
                            (String) m_JposEntry.getPropertyValue("logicalName"), m_iAnalysisLevel);
                }

                // If initDevice fails (a refused device check included), the port is closed and the
                // entry freed; an error reported by checkError(-1, ...) is thrown in preference, and
                // OFFLINE with code 1009 only when it reports none.
                try {
                    // 初期設定を実施
                    initDevice();
                    m_bNowInitializing = false;

                } catch (JposException jposExp) {
                    m_iCommErrorCount++;
                    closePort();
                    ((PortInfo) ms_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
                    int iErrCode[] = new int[1];
                    String strErr[] = new String[1];
                    int iRet = m_ErrorCheck.checkError(-1, iErrCode, strErr);
                    if (iRet != 0) {
                        throw JposExceptionEx.getObject(iRet, iErrCode[0], strErr[0]);
                    }
                    throw JposExceptionEx.getObject(JPOS_E_OFFLINE, 1009);
                }

                // With a slip station, the current status is evaluated first; if the slip is
                // selected, a command is written and claim waits for the selection to end.
                if (m_bCapSlpPresent) {
                    checkASB(m_InputControl.getASBData(), -1);
                    if (m_bOnSelectSlp) {
                        try {
                            byte baBuffer[] = { 0x1B, '=', 0x01, 0x0C };
                            m_BaseCommPort.writeData(this, baBuffer, 1, 1);
                        } catch (CommControlException ioExp) {
                            m_iCommErrorCount++;
                            closePort();
                            ((PortInfo) ms_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
                            throw JposExceptionEx.getObject(JPOS_E_OFFLINE, 1009);
                        }

                        // スリップ選択状態が解除されるまで最大6秒待つ
                        long lSelectSlpStartTime = System.currentTimeMillis();
                        // The loop only sleeps, so m_bOnSelectSlp has to be cleared by status
                        // handling on another thread; it polls every 100 ms and stops after 6000
                        // ms, about 60 passes.
                        while (m_bOnSelectSlp) {

                            try {
                                Thread.sleep(100);
                            } catch (Exception eExp) {

                            }

                            if ((System.currentTimeMillis() - lSelectSlpStartTime) >= 6000) {
                                break;
                            }
                        }

                        // Still selected after the wait: the port is rolled back and claim fails
                        // with FAILURE.
                        if (m_bOnSelectSlp) {
                            m_iCommErrorCount++;
                            closePort();
                            ((PortInfo) ms_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
                            throw JposExceptionEx.getObject(JPOS_E_FAILURE);
                        }
                    }
                }

                m_Statistics = DeviceStatistics.instance(m_strCategory, m_strPhysicalDeviceName,
                        m_PrinterInfo.getSerialNumber());

                // A missing statistics instance aborts the claim like any other failure, with full
                // port rollback.
                if (m_Statistics == null) {
                    m_iCommErrorCount++;
                    closePort();
                    ((PortInfo) ms_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
                    throw JposExceptionEx.getObject(JPOS_E_FAILURE);
                }

                // A failure while initializing statistics rolls back the port and rethrows the
                // original exception unchanged.
                try {
                    updateStatisticsProperties();
                    m_Statistics.init(1008103,
                            m_PrinterInfo.getManufacturerName(), m_PrinterInfo.getDeviceName(),
                            m_PrinterInfo.getFirmVersion(), "", "", m_iPortType);
                } catch (JposException jposExp) {
                    m_iCommErrorCount++;
                    closePort();
                    ((PortInfo) ms_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);

                    throw jposExp;
                }

                // 通信エラー発生回数を統計情報に反映
                m_Statistics.setData(m_strCategory, 1012, m_iCommErrorCount);
                // The count has just been written to statistics entry 1012, so it starts again at
                // zero; failed attempts before this success are reported once.
                m_iCommErrorCount = 0;

                m_strSerialNumber = m_PrinterInfo.getSerialNumber();
                m_objPrinterStat.setDeviceStatistics(m_Statistics);

                // ClearBufferThreadの起動
                if ((m_ClearBufferThread == null) && ((m_iPortType == 0) || (m_iPortType == 2))) {
                    // The thread is created only once per instance; later claims reuse it until
                    // release stops it.
                    m_ClearBufferThread = new ClearBufferThread();
                    m_ClearBufferThread.setService(this);
                    m_ClearBufferThread.start();
                }

                // プロパティ更新
                m_bClaimed = true;

                m_bPowerOn = true;

                super.callNotify();

                // Vendor-specific setup runs only on the first successful claim, so later claims
                // do not append the page 254 or 255 codes to the character set list a second time.
                if (!m_bInitVartieties) {
                    initVartieties(); // ベンダ対応プロパティ初期化

                    if (m_iPage254useCode != 0) {
                        m_strCharacterSetList = addCharacterSetList(m_strCharacterSetList, m_iPage254useCode);
                    }

                    if (m_iPage255useCode != 0) {
                        m_strCharacterSetList = addCharacterSetList(m_strCharacterSetList, m_iPage255useCode);
                    }

                    m_PrinterSetting.setPage254UseCode(m_iPage254useCode);
                    m_PrinterSetting.setPage255UseCode(m_iPage255useCode);
                }
                m_bInitVartieties = true;

                //インスタンス変数の印字情報初期化
                resetPrinterTransInfo();
                // Output objects are rebuilt and the pending async count is reset on each claim,
                // so no count from an earlier session carries over.
                createOutputInstance();

                m_bPowerOff = false;

                m_AsyncData.resetPendingCount();

                m_baBarCodeData = new byte[0];

                // コントロールクラス初期化
                m_ErrorCheck.setPower(null);
                // Success returns from inside the loop, so the code after the loop runs only when
                // the timeout runs out.
                return;
            }

            // Port held by another instance: wait 10 ms before checking its entry again.
            sleep(10);
        } while ((((System.currentTimeMillis() - lTime) < timeout) || (timeout == -1)));
        if (!(m_bClaimed)) {
            throw JposExceptionEx.getObject(JPOS_E_TIMEOUT, "Unable to get Exclusive Access");
        }
        m_bEjectingSlip = false;
    }

    /**
     * <br>機能：デバイスの専有を解放する。
     * <br>引数：なし
     * <br>戻値：なし
     * <br>例外：JposException を参照
     * <br>       JPOS_E_ILLEGAL :デバイスが専有されていない
     */
    public synchronized void release() throws JposException {
        checkOpened();

        // Releasing a device that is not claimed is illegal, with code 1004.
        if (!m_bClaimed) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1004);
        }
        // The device is disabled and queued async data discarded before any recovery, statistics
        // or port work.
        setDeviceEnabled(false);

        // 非同期印字データを破棄する
        clearAsyncData(true);

        if (m_InputControl != null) {
            // When status bits 0x000C0000 are set, or, without input control, when the cutter or
            // mechanical flag is set, directIO command 300 is issued; its failures are ignored so
            // release always goes on.
            if ((m_InputControl.getASBData() & 0x000C0000) != 0) {
                try {
                    actionDirectIO(300, null, null);
                } catch (JposException je) {
                }
            }
        } else {
            if ((m_bOnCutter || m_bOnMechanical)) {
                try {
                    actionDirectIO(300, null, null);
                } catch (JposException je) {
                }
            }
        }

        // Statistics are saved only when not locked; with no current error the device connection
        // is passed in for the save, otherwise all devices are disconnected first, and save errors
        // are ignored.
        if (m_Statistics != null) {
            if (!m_Statistics.isDataLock()) {
                int iTmpErrorCode[] = new int[1];
                String strmpErrorMsg[] = new String[1];

                if (m_ErrorCheck.checkError(-1, iTmpErrorCode, strmpErrorMsg) == 0) {
                    m_Statistics.connectDevice(m_strPortName, m_iPortType, this.m_BaseCommPort, m_JposEntry);

                } else {
                    m_Statistics.disconnectALLDevice();
                }

                try {
                    m_Statistics.saveStatisticsData(m_strCategory);
                } catch (JposException se) {

                }

                m_Statistics.disconnectDevice();
                m_Statistics.close();
                m_Statistics = null;
            }
        }

        // m_PrinterInfo is null after this, so code that reads it must run only while the device
        // is claimed.
        m_PrinterInfo.removeInitDataListener(this);

        m_PrinterInfo.close();
        m_PrinterInfo = null;

        // Output events, the event queue and the state are reset under the same lock that
        // clearOutput uses.
        synchronized (m_objLockErrorProperty) {

            clearOutputEvent();

            // イベントキューをクリアする
            m_JposEventQueue.clearAll();
            m_iState = JPOS_S_IDLE;
        }
        clearBufferingData(); // 標準のバッファデータ消去

        // ClearBufferThreadの終了
        stopThread();

        // m_bClaimed is cleared before the port closes and the shared entry is freed; freeing the
        // entry lets claim loops waiting in other instances succeed.
        m_bClaimed = false;

        closePort();

        // 当該ポートの専有を解放する
        int iIndex = getPortNameIndex();
        // A missing entry is tolerated, so release never fails at this last step.
        if (-1 != iIndex) {
            ((PortInfo) ms_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
        }
    }

    /**
     * <br>機能：デバイスの状態を診断する
     * <br>引数：[level]チェックヘルスのレベル
     * <br>      JPOS_CH_INTERNAL：内部診断
     * <br>         JPOS_CH_EXTERNAL：外部診断
     * <br>         JPOS_CH_INTERACTIVE：対話型診断
     *
     * <br>戻値：なし
     * <br>例外：JposException を参照
     * <br>       JPOS_E_ILLEGAL :無効なパラメータ　指定値が範囲外
     */
    public synchronized void checkHealth(int level) throws JposException {
        checkOpenClaimEnable(); // デバイスチェック

        // Each of the three standard levels goes to its own check; any other value is rejected
        // with code 7001.
        switch (level) {
        case JPOS_CH_INTERNAL:
            internalCheckHealth();
            break;
        case JPOS_CH_EXTERNAL:
            externalCheckHealth();
            break;
        case JPOS_CH_INTERACTIVE:
            interactiveCheckHealth();
            break;
        default:
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }
    }

    /**
     * <br>機能：イベントキューとプリンターバッファからデータを消去する
     * <br>引数：なし
     * <br>戻値：なし
     */
    public synchronized void clearOutput() throws JposException {
        checkOpenClaim(); // デバイスチェック

        // The state becomes IDLE only if clearAsyncData(false) leaves the async buffer empty,
        // otherwise BUSY; error level and string are reset in the same locked step.
        synchronized (m_objLockErrorProperty) {
            clearOutputEvent();
            clearAsyncData(false);
            if (m_AsyncData.isEmpty()) {
            	m_iState = JPOS_S_IDLE;
            } else {
            	m_iState = JPOS_S_BUSY;
            }

            m_iErrorLevel = PTR_EL_NONE;
            m_strErrorString = "";
        }

        // The standard buffered data is cleared after the lock is released.
        clearBufferingData();

    }

    /**
     * <br>機能：ダイレクトIOを実行する
     * <br>引数：[command]
     * <br>      [data]
     * <br>      [object]ダイレクトIO呼び出しの Object データ
     * <br>戻値：なし
     */
    public synchronized void directIO(int command, int[] data, Object object) throws JposException {
        checkOpenClaimEnable();

        // No check of the command value is made here; all arguments go to actionDirectIO, the same
        // method release uses for command 300.
        actionDirectIO(command, data, object);
    }

    /**
     * <br>機能：スリップユニットへの書式挿入を開始する.
     * <br>引数：[timeout] タイムアウト値
     * <br>戻値：なし
     * <br>例外：JposException を参照
     * <br>      JPOS_E_ILLEGAL:　CapSlpPresentが false、無効なパラメータ、無効なステーションモード
     * <br>      JPOS_E_BUSY: 非同期出力中
     * <br>      JPOS_E_OFFLINE: 実行が失敗
     */
    public synchronized void beginInsertion(int timeout) throws JposException {
        checkOpenClaimEnable(); // デバイスチェック

        if (!m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }

        // -1 is accepted as a timeout; lower values are rejected.
        if (timeout < -1) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }

        // A busy or error state blocks the call only while async data is still queued; with an
        // empty buffer the call goes on.
        if ((m_iState == JPOS_S_BUSY) || (m_iState == JPOS_S_ERROR)) {
            if (!m_AsyncData.isEmpty()) {
                throw JposExceptionEx.getObject(JPOS_E_BUSY);
            }
        }

        // The serial power wait runs before the status check; the second argument is true here and
        // false in endRemoval.
        waitSerialPowerON(m_iSerialPowerWait, true);
        int iErrorCode[] = new int[1];
        String strErrorMessage[] = new String[1];
        strErrorMessage[0] = new String();

        int iRet;
        // A non-zero result becomes the exception's error code, with the extended code and message
        // taken from the one-element output arrays.
        iRet = m_ErrorCheck.checkError(m_iCurrentStation, iErrorCode, strErrorMessage, 1);
        if (iRet != 0) {
            throw JposExceptionEx.getObject(iRet, iErrorCode[0], strErrorMessage[0]);
        }

        if (iRet != 0) {
            throw JposExceptionEx.getObject(JPOS_E_OFFLINE);
        }

        // A slip that is already selected means a wrong station mode for starting insertion.
        if (m_bOnSelectSlp) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "An invalid station mode.");
        }

        actualBeginInsertion(timeout);
        // Starting an insertion clears the removal retry flag, so the next beginRemoval runs its
        // full checks.
        m_bRetryBeginRemoval = false;
    }

    /**
     * <br>機能：スリップユニットからの書式取り外しを開始する
     * <br>引数：[timeout] タイムアウト値
     * <br>戻値：なし
     * <br>例外：JposException を参照
     * <br>       JPOS_E_ILLEGAL:　CapSlpPresentが false、無効なパラメータ、無効なモード
     * <br>       JPOS_E_BUSY: 非同期出力中
     * <br>       JPOS_E_EXTENDED: スリップに書式が挿入されていない
     * <br>       JPOS_E_OFFLINE: 実行が失敗
     */
    public synchronized void beginRemoval(int timeout) throws JposException {
        checkOpenClaimEnable(); // デバイスチェック

        if (!m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }

        if (timeout < -1) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }

        if ((m_iState == JPOS_S_BUSY) || (m_iState == JPOS_S_ERROR)) {
            if (!m_AsyncData.isEmpty()) {
                throw JposExceptionEx.getObject(JPOS_E_BUSY);
            }
        }

        // With the retry flag set, the error and mode checks are skipped and only the wait for
        // removal runs, with the caller's timeout.
        if (m_bRetryBeginRemoval) {
            waitForRemoval(timeout);
            return;
        }

        int iErrorCode[] = new int[1];
        String strErrorMessage[] = new String[1];
        strErrorMessage[0] = new String();

        int iRet = m_ErrorCheck.checkError(m_iCurrentStation, iErrorCode, strErrorMessage,
                1);
        if (iRet != 0) {
            throw JposExceptionEx.getObject(iRet, iErrorCode[0], strErrorMessage[0]);
        }

        if (iRet != 0) {
            throw JposExceptionEx.getObject(JPOS_E_OFFLINE);
        }

        // Outside slip print mode, a selected slip means no form is inserted and gives extended
        // SLP_EMPTY; otherwise the mode is illegal.
        if (!m_bOnSlpPrint) {
            if (m_bOnSelectSlp) {
                throw JposExceptionEx.getObject(JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY,
                    "A form is not inserted in the slip station.");
            } else {
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid mode.");
            }
        }

        actualBeginRemoval(timeout);
    }

    /**
     * <br>機能：スリップユニットの印字面を変更する
     * <br>引数：[side] 印字面
     * <br>戻値：なし
     * <br>例外：JposException を参照
     * <br>       JPOS_E_ILLEGAL : 両面印字未サポート、無効なパラメータ、無効なモード
     * <br>       JPOS_E_BUSY : 非同期出力中
     */
    public synchronized void changePrintSide(int side) throws JposException {
        checkOpenClaimEnable(); // デバイスチェック

        // Requires both slip presence and both-sides support.
        if ((!m_bCapSlpPresent) || (!m_bCapSlpBothSidesPrint)) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }

        if ((m_iState == JPOS_S_BUSY) || (m_iState == JPOS_S_ERROR)) {
            if (!m_AsyncData.isEmpty()) {
                throw JposExceptionEx.getObject(JPOS_E_BUSY);
            }
        }

        // Allowed only while a form is in print position.
        if (!m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid mode.");
        }

        switch (side) {
        case PTR_SIDE_SIDE1:
        case PTR_SIDE_SIDE2:
            // An explicit side that is already current causes no device action and no count.
            if (m_iSlpPrintSide != side) {
                // 印字面変更 実行
                actualChangePrintSide(side);
                m_objPrinterStat.setPrintSideChangeCount(1);
            }
            break;

        // Opposite flips from the current side; any value other than SIDE1, such as 0 before any
        // change, becomes SIDE1, and the change is always counted.
        case PTR_SIDE_OPPOSITE:
            int iPrintSide = 0;

            if (m_iSlpPrintSide == PTR_SIDE_SIDE1) {
                iPrintSide = PTR_SIDE_SIDE2;
            } else {
                iPrintSide = PTR_SIDE_SIDE1;
            }

            actualChangePrintSide(iPrintSide);
            m_objPrinterStat.setPrintSideChangeCount(1);
            break;

        default:
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }
    }

    /**
     * <br>機能：レシートの用紙カットを行う.
     * <br>引数：[lines] カット率(1～100)
     * <br>戻値：なし
     * <br>例外：JposException を参照
     * <br>       JPOS_E_ILLEGAL : CapRecPapercutがfalse、無効なパラメータ、回転印字中
     */
    public synchronized void cutPaper(int lines) throws JposException {
        checkOpenClaimEnable(); // デバイスチェック

        if (!m_bCapRecPapercut) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }

        // lines is a percentage from 1 to 100; for example 0 or 101 is rejected with code 7001.
        if ((lines < 1) || (lines > 100)) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }

        // 通常はREC
        int STATION = POSPrinterConst.PTR_S_RECEIPT;
        // 印字指令の取得
        byte baBuffer[] = null;
        // Receipt station PTR_S_RECEIPT (2) maps to index 0 of the per-queue arrays.
        int iQueue = STATION - 2;

        // A 90-degree rotation refuses the cut; normal and 180-degree modes go on.
        switch (m_iRotateMode[iQueue]) {
        // 90度回転印字中はカット不可
        case POSPrinterConst.PTR_RP_RIGHT90:
        case POSPrinterConst.PTR_RP_LEFT90:
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid Mode");

        default:
            // In transaction mode the cut is appended to the transaction data instead of sent; the
            // builder is refreshed first with code page, map mode, CR setting, lines to cut and
            // whether 180-degree rotation is on.
            if (m_bTransactionMode[iQueue]) {

                byte[] baCutCommand = null;

                baBuffer = checkTransactionCondition(iQueue, m_iRotateMode[iQueue]);
                m_TransData[iQueue].setProperties(m_iCodePage, m_iMapMode, m_StationSetting[iQueue].getCanCR(),
                    m_iRecLinesToPaperCut, (m_iRotateMode[iQueue] == POSPrinterConst.PTR_RP_ROTATE180));

                baCutCommand = m_StationSetting[iQueue].m_SetCmd.getCutterCommand(lines);

                m_TransData[iQueue].setData(baBuffer);
                // When the builder's cursor is not at 0, byte 10 and the cut command are queued
                // and the cursor is reset to 0.
                if (m_TransData[iQueue].getCursor() != 0) {
                    m_TransData[iQueue].setData(10);
                    m_TransData[iQueue].setData(baCutCommand);
                    m_TransData[iQueue].setCursor(0);
                }

                m_TransData[iQueue].setData(baCutCommand);
                m_bSetTransactionData[iQueue] = true;
            } else {
                // Outside transaction mode the cut is sent at once with must-feed set, using the
                // current transmit type and async mode.
                baBuffer = m_StationSetting[iQueue].m_SetCmd.getCutterCommand(lines);
                TransmitInfo transInfo = getTransmitInfo(iQueue);
                transInfo.setMustFeed(true);
                dataOutput(new OutputInfo(STATION, baBuffer, m_iTransmitType, new TransmitInfo[] { transInfo },
                    m_bAsyncMode, false, true, true));
            }

            // Counted once per call, whether the cut was sent or only queued.
            m_objPrinterStat.setPaperCutCount(1);
            break;

        }
    }

    /**
     * <br>機能：スリップユニットへの書式挿入を終了する
     * <br>引数：なし
     * <br>戻値：なし
     * <br>例外：JposException を参照
     * <br>          JPOS_E_ILLEGAL:CapSlpPresentがfalse
     * <br>          JPOS_E_BUSY:非同期出力中
     */
    public synchronized void endInsertion() throws JposException {
        checkOpenClaimEnable(); // デバイスチェック

        if (!m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }

        if ((m_iState == JPOS_S_BUSY) || (m_iState == JPOS_S_ERROR)) {
            if (!m_AsyncData.isEmpty()) {
                throw JposExceptionEx.getObject(JPOS_E_BUSY);
            }
        }

        int iErrorCode[] = new int[1];
        String strErrorMessage[] = new String[1];
        strErrorMessage[0] = new String();

        int iRet = m_ErrorCheck.checkError(m_iCurrentStation, iErrorCode, strErrorMessage,
                1);
        // Only extended code SLP_EMPTY is tolerated, treated as still waiting for insertion; every
        // other error is thrown.
        if (iRet != 0) {
            // スリップ用紙なしは挿入待ちとして続行する
            if (iErrorCode[0] != JPOS_EPTR_SLP_EMPTY) {
                throw JposExceptionEx.getObject(iRet, iErrorCode[0], strErrorMessage[0]);
            }
        } else if (iRet != 0) {
            throw JposExceptionEx.getObject(JPOS_E_OFFLINE);
        }

        // Slip paper is checked before actualEndInsertion, and the insertion is counted only after
        // both succeed.
        checkSlipPaperForInsertion();
        actualEndInsertion();
        m_bRetryBeginRemoval = false;
        m_objPrinterStat.setFormInsertionCount(1);
    }

    /**
     * <br>機能：スリップユニットからの書式取り外しを終了する
     * <br>引数：なし
     * <br>戻値：なし
     * <br>例外：JposException を参照
     * <br>       JPOS_E_ILLEGAL:CapSlpPresentがfalse
     * <br>       JPOS_E_BUSY:非同期出力中
     */
    public synchronized void endRemoval() throws JposException {
        checkOpenClaimEnable(); // デバイスチェック

        if (!m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }

        if ((m_iState == JPOS_S_BUSY) || (m_iState == JPOS_S_ERROR)) {
            if (!m_AsyncData.isEmpty()) {
                throw JposExceptionEx.getObject(JPOS_E_BUSY);
            }
        }

        int iErrorCode[] = new int[1];
        String strErrorMessage[] = new String[1];
        strErrorMessage[0] = new String();

        int iRet = m_ErrorCheck.checkError(m_iCurrentStation, iErrorCode, strErrorMessage,
                1);
        if (iRet != 0) {
            // スリップ用紙なしは取り外し済みとして続行する
            if (iRet != JPOS_E_EXTENDED || iErrorCode[0] != JPOS_EPTR_SLP_EMPTY) {
                throw JposExceptionEx.getObject(iRet, iErrorCode[0], strErrorMessage[0]);
            }
        } else if (iRet != 0) {
            throw JposExceptionEx.getObject(JPOS_E_OFFLINE);
        }

        // Power wait and slip paper check both come before actualEndRemoval.
        waitSerialPowerON(m_iSerialPowerWait, false);
        checkSlipPaperForRemoval();

        actualEndRemoval();
        m_bRetryBeginRemoval = false;
    }

    /**
     * <br>機能：マークをフィードする
     * <br>引数：[type] フィードするマークのタイプ
     * <br>戻値：なし
     * <br>例外：JposException を参照
     * <br>       JPOS_E_ILLEGAL:  無効なパラメータ、CapRecMarkFeed が未サポート
     */
    public synchronized void markFeed(int type) throws JposException {
        checkOpenClaimEnable(); // デバイスチェック

        // type must be exactly one of the four values; a combination such as TAKEUP|CUTTER is
        // rejected with 7001 before capabilities are looked at.
        if ((type != PTR_MF_TO_TAKEUP) && (type != PTR_MF_TO_CUTTER) && (type != PTR_MF_TO_CURRENT_TOF)
                && (type != PTR_MF_TO_NEXT_TOF)) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }
        // Example: capability 3 (takeup and cutter) with PTR_MF_TO_NEXT_TOF (8) gives 0 and code
        // 1007; with PTR_MF_TO_CUTTER (2) it gives 2.
        int iRecvType = (m_iCapRecMarkFeed & type);
        switch (iRecvType) {
        case PTR_MF_TO_TAKEUP:
        case PTR_MF_TO_CUTTER:
        case PTR_MF_TO_CURRENT_TOF:
        case PTR_MF_TO_NEXT_TOF:
            break;
        default:
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }

        // Here the masked value always equals the requested type.
        actualMarkFeed(iRecvType);
    }

	/*
	 * Implements the printing entry points of a JavaPOS POSPrinter service. Each public method checks
	 * the open, claim and enable state, checks the station against a capability mask and the
	 * parameters against the station's settings, converts sizes to printer dots, and passes the work
	 * to the actual* helpers or to dataOutput. Per-station state sits in three-slot arrays indexed
	 * through m_PrinterSetting.getStationIndex. That state decides whether output is sent at once,
	 * appended to a transaction buffer (m_TransData) or collected in a rotation buffer (m_RotateData).
	 * The public methods are synchronized, so two of them never run at once on one instance.
	 */

    /**
     * Checks every argument before anything is printed, converts height, width and offset to dots
     * with axes swapped for quarter-turn rotation, checks that the barcode fits the printable
     * width, then prints and counts it.
     */
    public synchronized void printBarCode(int inStation, String data, int symbology, int height, int width, int alignment, int position) throws JposException {
        this.checkOpenClaimEnable();
        if (data == null) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        // Only stations 2 and 4 (receipt and slip) accept barcodes; station 1 and combined values
        // fall through to the exception at the end.
        if (inStation == 2 || inStation == 4) {
            if ((inStation & this.m_iCapBarCodeStation) != inStation) {
                throw JposExceptionEx.getObject(106, 1007);
            }
            int iSIdx = this.m_PrinterSetting.getStationIndex(inStation);
            // When barcode rotation was not requested in rotatePrint, the barcode must still be
            // acceptable under the current special rotation mode.
            if ((this.m_iOrgRotateMode[iSIdx] & 0x1000) == 0) {
                this.checkRotatePrint(inStation, this.m_iRotateSpecial, false, false, true);
            }
            this.checkSymbology(iSIdx, symbology);
            boolean bCubRotate = false;
            int width1 = 0;
            if (height <= 0) {
                throw JposExceptionEx.getObject(106, 7004);
            }
            if (width <= 0) {
                throw JposExceptionEx.getObject(106, 7005);
            }
            // Together the tests reject only negatives below -3; -1 to -3 are named alignments and
            // any positive value is a left offset.
            if (alignment < 0 && (alignment > -1 || alignment < -3)) {
                throw JposExceptionEx.getObject(106, 7006);
            }
            // A positive offset needs a left margin command for the station, and center or right
            // alignment needs an alignment command.
            if (alignment > 0 && (this.m_StationSetting[iSIdx]).m_SetCmd.m_strLeftMargin == null) {
                throw JposExceptionEx.getObject(106, 1006);
            }
            if ((alignment == -2 || alignment == -3) && (this.m_StationSetting[iSIdx]).m_SetCmd.m_strAlignment == null) {
                throw JposExceptionEx.getObject(106, 1006);
            }
            // The text position must be one of -11, -12 or -13; every other value is rejected.
            if (position != -11 && position != -12 && position != -13) {
                throw JposExceptionEx.getObject(106, 7007);
            }
            // There are two routes to a rotated barcode: a special rotation without the barcode
            // flag, or the barcode flag together with a quarter-turn mode.
            if ((this.m_iRotateSpecial == 257 || this.m_iRotateSpecial == 258) && (this.m_iOrgRotateMode[iSIdx] & 0x1000) == 0) {
                bCubRotate = true;
            }
            if (((this.m_iOrgRotateMode[iSIdx] & 0x1000) != 0) && (this.m_iRotateMode[iSIdx] == 257 || this.m_iRotateMode[iSIdx] == 258)) {
                bCubRotate = true;
            }
            if (bCubRotate) {
                // rotated barcode: dot axes swap and the page mode width applies
                width1 = this.changeDotMode(width, (this.m_StationSetting[iSIdx]).getVDPI());
                height = this.changeDotMode(height, (this.m_StationSetting[iSIdx]).getHDPI());
                alignment = 0;
                width = (this.m_StationSetting[iSIdx]).getPageModeWidth();
            } else {
                width1 = this.changeDotMode(width, (this.m_StationSetting[iSIdx]).getHDPI());
                height = this.changeDotMode(height, (this.m_StationSetting[iSIdx]).getVDPI());
                width = (this.m_StationSetting[iSIdx]).getLineWidth();
                // center and right alignment values are passed on unchanged
                if (alignment != -3 && alignment != -2) {
                    // -1 (left) becomes a zero dot offset; a positive offset is converted to dots
                    // with the horizontal resolution.
                    if (alignment == -1) {
                        alignment = 0;
                    } else {
                        alignment = this.changeDotMode(alignment, (this.m_StationSetting[iSIdx]).getHDPI());
                    }
                }
            }
            // Example: line width 512 dots, barcode 400 dots, offset 150 dots; 400 fits, 150 <
            // 512, but 400 + 150 = 550 > 512, so the third check rejects it.
            if (width1 > width) {
                throw JposExceptionEx.getObject(106, 7005);
            }
            if (alignment >= width) {
                throw JposExceptionEx.getObject(106, 7006);
            }
            if (width1 + alignment > width) {
                throw JposExceptionEx.getObject(106, 7005);
            }
            this.actualPrintBarcode(inStation, data, symbology, height, width1, alignment, position, width);
            // The barcode is counted only after actualPrintBarcode returns without throwing.
            this.m_objPrinterStat.setBarcodePrintedCount(inStation, 1);
            return;
        }
        throw JposExceptionEx.getObject(106, 7001);
    }

    /**
     * Checks the station and arguments, converts width and offset to dots, then either stores the
     * image for the rotation buffer (quarter turn with the bitmap flag) or builds print commands
     * and sends them at once or into the transaction buffer.
     */
    public synchronized void printBitmap(int inStation, String FileName, int width, int alignment) throws JposException {
        this.checkOpenClaimEnable();
        if (FileName == null) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        if (inStation == 2 || inStation == 4) {
            if ((inStation & this.m_iCapBitmapStation) != inStation) {
                throw JposExceptionEx.getObject(106, 1007);
            }
            int iSIdx = this.m_PrinterSetting.getStationIndex(inStation);
            int iPrintableWidth = 0;
            int iHeightDots = 0;
            int iIntWidth = 0;
            int iLineWidth;
            // A quarter-turn bitmap is limited by the page mode width, and its alignment is forced
            // to 0.
            if ((this.m_iOrgRotateMode[iSIdx] & 0x2000) != 0 && (this.m_iRotateMode[iSIdx] == 258 || this.m_iRotateMode[iSIdx] == 257)) {
                iLineWidth = (this.m_StationSetting[iSIdx]).getPageModeWidth();
                alignment = 0;
            } else {
                iLineWidth = (this.m_StationSetting[iSIdx]).getLineWidth();
            }
            // -11 keeps the image's own width, so iIntWidth stays 0 and only the offset is checked
            // against the line width.
            if (width != -11) {
                if (width <= 0) {
                    throw JposExceptionEx.getObject(106, 7003);
                }
                iIntWidth = this.changeDotMode(width, (this.m_StationSetting[iSIdx]).getHDPI());
            }
            // Skips -1 to -3; a positive offset becomes dots in iHeightDots and needs a left
            // margin command, zero means no offset, and other values are rejected.
            if (alignment > -1 || alignment < -3) {
                if (alignment > 0) {
                    iHeightDots = this.changeDotMode(alignment, (this.m_StationSetting[iSIdx]).getHDPI());
                    if ((this.m_StationSetting[iSIdx]).m_SetCmd.m_strLeftMargin == null) {
                        throw JposExceptionEx.getObject(106, 1006);
                    }
                } else {
                    if (alignment != 0) {
                        throw JposExceptionEx.getObject(106, 7004);
                    }
                    iHeightDots = 0;
                }
            }
            if ((alignment == -2 || alignment == -3) && (this.m_StationSetting[iSIdx]).m_SetCmd.m_strAlignment == null) {
                throw JposExceptionEx.getObject(106, 1006);
            }
            // After this step alignment is 0, -2, -3 or a dot offset, the form passed on to the
            // image helpers.
            if (alignment == -1) {
                alignment = 0;
            } else if (alignment > 0) {
                alignment = iHeightDots;
            }
            // Example: line width 512, image 300 dots, offset 250 dots; 300 + 250 = 550 > 512 is
            // rejected, while an offset of 200 (total 500) passes.
            if (iIntWidth > iLineWidth) {
                throw JposExceptionEx.getObject(106, 7003);
            }
            if (iHeightDots >= iLineWidth) {
                throw JposExceptionEx.getObject(106, 7004);
            }
            if (iIntWidth + iHeightDots > iLineWidth) {
                throw JposExceptionEx.getObject(106, 7004);
            }
            if (width != -11) {
                width = iIntWidth;
            }
            iPrintableWidth = width;
            // width is reused from here to hold the effective rotation: the station's mode when
            // the bitmap flag is set, otherwise 1.
            width = (this.m_iOrgRotateMode[iSIdx] & 0x2000) != 0 ? this.m_iRotateMode[iSIdx] : 1;
            switch (width) {
                case 257:
                case 258: {
                    if ((this.m_iOrgRotateMode[iSIdx] & 0x2000) == 0) {
                        throw JposExceptionEx.getObject(106);
                    }
                    // The temporary bitmap slot number is always read from station index 0's
                    // settings, whatever station is printing.
                    int iTempBmpInfoNum = (this.m_StationSetting[0]).m_SetCmd.m_iTempBmpInfoNum;
                    try {
                        this.actualSetBitmap(iTempBmpInfoNum, iSIdx, FileName, iPrintableWidth, alignment);
                    } catch (JposException e) {
                        if (e.getErrorCodeExtended() == 7004) {
                            throw JposExceptionEx.getObject(106, 7003);
                        }
                        if (e.getErrorCodeExtended() == 7005) {
                            throw JposExceptionEx.getObject(106, 7004);
                        }
                        throw e;
                    }
                    // Any pending rotation commands are appended before the bitmap reference, so
                    // the buffer keeps the order of the calls.
                    byte[] tempData = this.checkRotateCondition(iSIdx);
                    (this.m_RotateData[iSIdx]).m_iCodePage = this.m_iCodePage;
                    (this.m_RotateData[iSIdx]).m_iMapMode = this.m_iMapMode;
                    if (tempData.length != 0) {
                        (this.m_RotateData[iSIdx]).appendRotateData(tempData);
                    }
                    // Builds an ESC|<n>B escape sequence whose number is the slot number plus one,
                    // so the rotation buffer refers to the stored bitmap.
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append("\u001B|");
                    strBuf.append(iTempBmpInfoNum + 1);
                    strBuf.append("B");
                    // Kanji handling is used only when the station type is non-zero and a kanji
                    // type is set.
                    if (this.m_iStationType[iSIdx] == 0) {
                        (this.m_RotateData[iSIdx]).create(strBuf.toString(), false);
                    } else {
                        (this.m_RotateData[iSIdx]).create(strBuf.toString(), this.m_iKanjiType != 0);
                    }
                    this.m_objPrinterStat.setCharacterPrintedCount(inStation, (this.m_RotateData[iSIdx]).getChars());
                    this.m_objPrinterStat.setLinePrintedCount(inStation, (this.m_RotateData[iSIdx]).getLinePrint());
                    this.m_objPrinterStat.setLineFeedCount(inStation, (this.m_RotateData[iSIdx]).getLineFeed());
                    this.m_objPrinterStat.setPaperCutCount((this.m_RotateData[iSIdx]).getPaperCut());
                    (this.m_StationSetting[iSIdx]).m_SetCmd.m_BitmapInfo[iTempBmpInfoNum] = null;
                    this.m_bSetRotateData[iSIdx] = true;
                    // An active transaction is marked as holding data too, since rotated output
                    // belongs to it.
                    if (this.m_TransData[iSIdx] != null) {
                        this.m_bSetTransactionData[iSIdx] = true;
                    }
                    break;
                }
                default: {
                    TransmitInfo[] TI = null;
                    ImageData img_data = new ImageData();
                    if ((this.m_iCurrentBitmapType[iSIdx] & 0x3) == 3) {
                        img_data.m_iBitmapType = 2;
                    } else {
                        img_data.m_iBitmapType = this.m_iCurrentBitmapType[iSIdx];
                    }
                    // Passing width == 259 asks the image helpers for an upside-down image.
                    this.getImageData(iSIdx, FileName, iPrintableWidth, alignment, img_data, width == 259);
                    this.actualPrintBitmap(iSIdx, alignment, img_data, width == 259);
                    int width2;
                    // In transaction mode the commands are queued rather than sent; on the slip
                    // the queued data must match the current print side.
                    if (this.m_bTransactionMode[iSIdx]) {
                        if (inStation == 4 && !this.m_TransData[iSIdx].checkSlipSide(this.m_iSlpPrintSide)) {
                            throw JposExceptionEx.getObject(106);
                        }
                        byte[] tranCmd = this.checkTransactionCondition(iSIdx, 1);
                        this.m_TransData[iSIdx].setProperties(this.m_iCodePage, this.m_iMapMode, (this.m_StationSetting[iSIdx]).getCanCR(), this.m_iRecLinesToPaperCut, false);
                        // A line feed (10) is inserted when the cursor is mid-line, so the image
                        // starts on a fresh line.
                        if (this.m_TransData[iSIdx].getCursor() != 0) {
                            this.m_TransData[iSIdx].setData(10);
                            this.m_TransData[iSIdx].setCursor(0);
                        }
                        this.m_TransData[iSIdx].setData(tranCmd);
                        this.m_TransData[iSIdx].setData(img_data.m_baPrintCommand);
                        this.m_bSetTransactionData[iSIdx] = true;
                    } else {
                        // Sent at once; feeding is always requested after a bitmap, and the
                        // 180-degree flag is cleared because the image data is already rotated.
                        TI = new TransmitInfo[]{this.getTransmitInfo(iSIdx)};
                        TI[0].setMustFeed(true);
                        TI[0].setRotate180(false);
                        OutputInfo out = new OutputInfo(inStation, img_data.m_baPrintCommand, this.m_iTransmitType, TI, this.m_bAsyncMode, false, true, true);
                        this.dataOutput(out);
                    }
                    // Statistics use the scaled size; for example a 200 by 80 image with scales 2
                    // and 1 counts as a 400 by 80 block.
                    width2 = img_data.m_iWidth * img_data.m_iwScale;
                    width = img_data.m_iHeight * img_data.m_ihScale;
                    this.setStatisticsForPrintBlock(inStation, width2, width);
                    break;
                }
            }
            return;
        }
        throw JposExceptionEx.getObject(106, 7001);
    }

    /**
     * Formats the data with a throwaway CreateData and sends it straight away, skipping the
     * rotation and transaction buffers; unlike the other print methods it also accepts station 1
     * (journal).
     */
    public synchronized void printImmediate(int inStation, String data) throws JposException {
        TransmitInfo[] TI = null;
        this.checkOpenClaimEnable();
        if (data == null) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        if (inStation == 2 || inStation == 4 || inStation == 1) {
            if ((inStation & this.m_iPtrStations) != inStation) {
                throw JposExceptionEx.getObject(106, 1007);
            }
            int iSIdx = this.m_PrinterSetting.getStationIndex(inStation);
            CreateData tempData = new CreateData(this.m_StationSetting[iSIdx]);
            tempData.setProperties(this.m_iCodePage, this.m_iMapMode, (this.m_StationSetting[iSIdx]).getCanCR(), this.m_iRecLinesToPaperCut, this.m_iRotateMode[iSIdx] == 259);
            byte[] printData = tempData.create(data, this.m_iKanjiType != 0);
            TI = new TransmitInfo[]{this.getTransmitInfo(iSIdx)};
            TI[0].setMustFeed(tempData.getNeedFeed());
            // The async argument is always false here, whatever m_bAsyncMode holds.
            OutputInfo out = new OutputInfo(inStation, printData, this.m_iTransmitType, TI, false, true, true, tempData.getCursor() == 0);
            this.dataOutput(out);
            this.m_objPrinterStat.setForPrintMethod(inStation, tempData);
            return;
        }
        throw JposExceptionEx.getObject(106, 7001);
    }

    /**
     * Sends formatted text by one of three routes: into the rotation buffer for quarter-turn
     * modes, into the transaction buffer when a transaction is open, or straight out through
     * dataOutput.
     */
    public synchronized void printNormal(int inStation, String data) throws JposException {
        this.checkOpenClaimEnable();
        if (data == null) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        if (inStation == 2 || inStation == 4 || inStation == 1) {
            if ((inStation & this.m_iPtrStations) != inStation) {
                throw JposExceptionEx.getObject(106, 1007);
            }
            int iSIdx = this.m_PrinterSetting.getStationIndex(inStation);
            switch (this.m_iRotateMode[iSIdx]) {
                case 257:
                case 258: {
                    // Rotated text on the slip is refused while m_iSlpPrintSide is 2.
                    if (inStation == 4 && this.m_iSlpPrintSide == 2) {
                        throw JposExceptionEx.getObject(106, 1007);
                    }
                    byte[] tempData = this.checkRotateCondition(iSIdx);
                    (this.m_RotateData[iSIdx]).m_iCodePage = this.m_iCodePage;
                    (this.m_RotateData[iSIdx]).m_iMapMode = this.m_iMapMode;
                    if (tempData.length != 0) {
                        (this.m_RotateData[iSIdx]).appendRotateData(tempData);
                    }
                    // Kanji encoding is used only when the station type is non-zero and a kanji
                    // type is set.
                    if (this.m_iStationType[iSIdx] == 0) {
                        (this.m_RotateData[iSIdx]).create(data, false);
                    } else {
                        (this.m_RotateData[iSIdx]).create(data, this.m_iKanjiType != 0);
                    }
                    this.m_bSetRotateData[iSIdx] = true;
                    if (this.m_TransData[iSIdx] != null) {
                        this.m_bSetTransactionData[iSIdx] = true;
                    }
                    this.m_objPrinterStat.setForPrintMethod(inStation, this.m_RotateData[iSIdx]);
                    break;
                }
                default: {
                    TransmitInfo[] TI = null;
                    if (this.m_bTransactionMode[iSIdx]) {
                        if (inStation == 4 && !this.m_TransData[iSIdx].checkSlipSide(this.m_iSlpPrintSide)) {
                            throw JposExceptionEx.getObject(106);
                        }
                        // The rotation mode passed here can only be 1 or 259, since quarter turns
                        // took the other branch.
                        byte[] tranCmd = this.checkTransactionCondition(iSIdx, this.m_iRotateMode[iSIdx]);
                        this.m_TransData[iSIdx].setProperties(this.m_iCodePage, this.m_iMapMode, (this.m_StationSetting[iSIdx]).getCanCR(), this.m_iRecLinesToPaperCut, this.m_iRotateMode[iSIdx] == 259);
                        byte[] printData = this.m_TransData[iSIdx].create(data, this.m_iKanjiType != 0);
                        this.m_TransData[iSIdx].setData(tranCmd);
                        this.m_TransData[iSIdx].setData(printData);
                        this.m_bSetTransactionData[iSIdx] = true;
                        this.m_objPrinterStat.setForPrintMethod(inStation, this.m_TransData[iSIdx]);
                        break;
                    }
                    // The direct path builds a fresh CreateData for each call, so no formatting
                    // state carries over between calls.
                    CreateData tempData = new CreateData(this.m_StationSetting[iSIdx]);
                    tempData.setProperties(this.m_iCodePage, this.m_iMapMode, (this.m_StationSetting[iSIdx]).getCanCR(), this.m_iRecLinesToPaperCut, this.m_iRotateMode[iSIdx] == 259);
                    byte[] printData = tempData.create(data, this.m_iKanjiType != 0);
                    TI = new TransmitInfo[]{this.getTransmitInfo(iSIdx)};
                    TI[0].setMustFeed(tempData.getNeedFeed());
                    OutputInfo out = new OutputInfo(inStation, printData, this.m_iTransmitType, TI, this.m_bAsyncMode, false, true, tempData.getCursor() == 0);
                    this.dataOutput(out);
                    this.m_objPrinterStat.setForPrintMethod(inStation, tempData);
                }
            }
            return;
        }
        throw JposExceptionEx.getObject(106, 7001);
    }

    /**
     * Prints on two stations at once: the 0x8000 bit is masked off first, and only the combined
     * stations 3, 5 and 6 are accepted, each needing its matching concurrent capability.
     */
    public synchronized void printTwoNormal(int inStation, String jpredata, String slpdata) throws JposException {
        this.checkOpenClaimEnable();
        if (jpredata == null || slpdata == null) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        // Example: 0x8006 becomes 6, which needs m_bCapConcurrentRecSlp.
        int station = inStation & 0xFFFF7FFF;
        if (station == 3 || station == 5 || station == 6) {
            if (station == 3 && !this.m_bCapConcurrentJrnRec || station == 5 && !this.m_bCapConcurrentJrnSlp || station == 6 && !this.m_bCapConcurrentRecSlp) {
                throw JposExceptionEx.getObject(106, 1007);
            }
            this.actualPrintTwoNormal(station, jpredata, slpdata);
            return;
        } else {
            throw JposExceptionEx.getObject(106, 7001);
        }
    }

    /**
     * Checks a rotation request for station 2 or 4, splits off the bitmap and barcode flags, then
     * applies it unless the station already has exactly this value.
     */
    public synchronized void rotatePrint(int inStation, int inRotation) throws JposException {
        this.checkOpenClaimEnable();
        if (inStation != 2 && inStation != 4) {
            throw JposExceptionEx.getObject(106, 7001);
        }
        if ((inStation & this.m_iPtrStations) != inStation) {
            throw JposExceptionEx.getObject(106, 1007);
        }
        // 0x2000 and 0x1000 flag rotation of bitmaps and barcodes
        int rotate = inRotation & ~0x3000;
        boolean bPage = (inRotation & 0x2000) != 0;
        boolean bLine = (inRotation & 0x1000) != 0;
        // Example: 0x2101 gives rotate 257 with bPage set and passes; 0x1001 is rejected because
        // normal rotation cannot carry a flag.
        if (rotate != 1) {
            if (rotate < 257 || rotate > 259) {
                throw JposExceptionEx.getObject(106, 7002);
            }
        } else if (bPage || bLine) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        this.checkRotatePrint(inStation, rotate, true, bPage, bLine);
        int iSIdx = this.m_PrinterSetting.getStationIndex(inStation);
        // Repeating the stored value, flags included, changes nothing, so actualRotatePrint is
        // skipped.
        if (this.m_iOrgRotateMode[iSIdx] == inRotation) {
            return;
        }
        this.actualRotatePrint(iSIdx, inRotation);
    }

	/*
	 * The abstract base of a POS printer service: per-station state is kept in parallel arrays of
	 * three, all indexed by the station index that m_PrinterSetting.getStationIndex returns. setBitmap
	 * checks a bitmap request, converts sizes to dots with the station's horizontal DPI, and then
	 * stores it through actualSetBitmap or clears the stored slot. transactionPrint switches a station
	 * in and out of transaction mode: entering creates a CreateTransData buffer and snapshots the
	 * transmit state, and leaving joins the buffered bytes and hands them to dataOutput as one
	 * OutputInfo. The statistics methods connect m_Statistics to the port only when the error check
	 * reports no error, run the request and then disconnect. Every public method is synchronized and
	 * calls checkOpenClaimEnable before it checks any argument.
	 */

    //******************************************
    // interface POSPrinterService18
    //******************************************
    /**
     * setting the Bitmap.
     * @param bitmapNo Contains the bitmap identifier which is used to reference the bitmap by print methods.
     * @param station Contains the station to which to download the bitmap.
     * <UL>
     * <LI>PTR_S_RECEIPT<BR>
     * Receipt station.
     * <LI>PTR_S_SLIP<BR>
     * Slip station.
     * </UL>
     * @param bitmap String; a path and filename to a bitmap, or blank to remove the bitmap from storage. 
     * @param width Int; width of the bitmap, or PTR_BM_ASIS.
     * @param alignment Int; PTR_BM_LEFT, PTR_BM_CENTER, PTR_BM_RIGHT or an offset from the left margin.
     * @exception JPOS_E_ILLEGAL The parameter has illegal value.
    */
    public synchronized void setBitmap(int bitmapNo, int station, String bitmap,
                  int width, int alignment) throws JposException{
        // Runs before the argument checks, so a device-state error is reported ahead of any
        // bad-parameter error.
        checkOpenClaimEnable();
        int iStationIndex = 0;
        int iWidth = 0;
        int iAlignment = 0;
        int iPrintArea = 0;
        // A null path is rejected here, before bitmap.equals("") below could be reached with it.
        if( bitmap == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7003);
        }
        // The upper bound is read from station 0's settings whatever station is requested, so
        // m_StationSetting[0] must be set; with a limit of 20, bitmapNo 0 and 21 are both
        // rejected.
        if( bitmapNo < 1 || m_StationSetting[0].m_SetCmd.m_iTempBmpInfoNum < bitmapNo){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        // Only one station is accepted: a combined mask such as receipt OR slip fails this test
        // even if both stations support bitmaps.
        if( station != PTR_S_RECEIPT && station !=  PTR_S_SLIP ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        }
        // The station's bit must be in the bitmap-capable mask; a slip request on a receipt-only
        // printer fails here with 1007 rather than 7002.
        if( (station & m_iCapBitmapStation) != station){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        // This index selects the entry in m_StationSetting, m_iStationType and the other
        // per-station arrays used below.
        iStationIndex = m_PrinterSetting.getStationIndex(station);

        // Width
        iWidth = 0;
        // The station's line width is the limit that the dot-converted width and offset are
        // checked against below.
        iPrintArea = m_StationSetting[iStationIndex].getLineWidth();
        // With PTR_BM_ASIS, iWidth stays 0, so the width checks below always pass and only the
        // offset limits the bitmap.
        if( width != PTR_BM_ASIS ){
            // Zero and negative widths other than PTR_BM_ASIS are rejected before conversion.
            if( width <= 0 ){
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7004);
            }
            iWidth = changeDotMode(width,m_StationSetting[iStationIndex].getHDPI());
        }
        // Alignment
        iAlignment = 0;
        // In JavaPOS the keywords PTR_BM_LEFT, PTR_BM_CENTER and PTR_BM_RIGHT are the negative
        // values from -1 down to -3, so this range holds exactly the three keywords, and they add
        // no dot offset. A positive value is an offset converted to dots, zero gives offset 0, and
        // any value below the keyword range is rejected.
        if( alignment <= PTR_BM_LEFT && alignment >= PTR_BM_RIGHT){
            iAlignment = 0;
        } else if( alignment > 0 ){
            iAlignment = changeDotMode(alignment,m_StationSetting[iStationIndex].getHDPI());
        } else if( alignment != 0){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7005);
        }

        // A positive offset needs a left-margin command for this station; when that command string
        // is null the offset cannot be applied, and 1006 is thrown.
        if( alignment > 0 && null == m_StationSetting[iStationIndex].m_SetCmd.m_strLeftMargin ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1006);
        }
        // Centre and right alignment likewise need the station's alignment command.
        if( (alignment == PTR_BM_RIGHT || alignment == PTR_BM_CENTER ) &&
            null == m_StationSetting[iStationIndex].m_SetCmd.m_strAlignment ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1006);
        }
        // Validate this size    
        if( iWidth > iPrintArea ){
            // The bitmap alone is wider than the station's print area.
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7004);
        }else {
            // The offset must start inside the print area; an offset equal to the line width is
            // already out of range.
            if( iAlignment >= iPrintArea){
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7005);
            }else if( (iWidth+iAlignment) > iPrintArea ){
               // Width and offset together must fit: with a line width of 512 dots, a width of 400
               // and an offset of 200 give 600, so 7005 is thrown.
               throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7005);
            }
        }
        // From here on width carries dots, except that PTR_BM_ASIS passes through unchanged so
        // actualSetBitmap can still tell it apart.
        if(width != PTR_BM_ASIS ){
            width = iWidth;
        }
        // Left alignment becomes offset 0, a positive offset is replaced by its dot value, and the
        // centre and right keywords pass through as they are.
        if(alignment == PTR_BM_LEFT ) {
            alignment = 0;
        } else if (alignment > 0 ){
            alignment = iAlignment;
        }
        // bitmapNo starts at 1, and the BitmapInfo slots start at 0.
        int iBitmapIndex = bitmapNo - 1;
        // An empty path means removal: the slot is cleared instead of loading a file.
        if( bitmap.equals("") ){
            // Remove the stored bitmap
            if( m_bSetDownload[m_iStationType[iStationIndex]] &&
                m_StationSetting[iStationIndex].m_SetCmd.m_BitmapInfo[iBitmapIndex] != null ){
                // Removal undoes a download only when this station type's download flag is set and
                // the slot is filled. Type 128 clears that flag, type 256 calls deleteImageData,
                // and any other type just has its slot cleared.
                if( m_StationSetting[iStationIndex].m_SetCmd.m_BitmapInfo[iBitmapIndex].m_iBitmapType == 128 ){
                    m_bSetDownload[m_iStationType[iStationIndex]] = false;
                } else if( m_StationSetting[iStationIndex].m_SetCmd.m_BitmapInfo[iBitmapIndex].m_iBitmapType == 256 ){
                    deleteImageData(iBitmapIndex,iStationIndex);
                }
            }
            // The slot is cleared on every removal, even when nothing was stored in it.
            m_StationSetting[iStationIndex].m_SetCmd.m_BitmapInfo[iBitmapIndex] = null;
        } else {
            // actualSetBitmap receives the zero-based slot, the station index and the width and
            // alignment after conversion.
            actualSetBitmap(iBitmapIndex,iStationIndex, bitmap, width, alignment);
        }


        return;
    }

    /**
     * setting the Logo character string.
     * @param location Contains the location at which to print the logo. <BR>
       <LI>PTR_L_TOP:<BR>
       specify the top logo. <BR>
       <LI>PTR_L_BOTTOM:<BR>
       specify the bottom logo. <BR>
     * @param logo String; the string of characters to print as the logo.
     * @exception JposException All the exceptions.
    */
    public synchronized void setLogo(int location, String logo) throws JposException{
        int i;

        // As in the other methods, the device state is checked before location and logo.
        checkOpenClaimEnable();

        // PTR_L_TOP and PTR_L_BOTTOM are 1 and 2 in JavaPOS, so this rejects any other location.
        if( location < 1 || location > 2){
             throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        // The logo must not contain logo escape sequences
        if(logo.indexOf("\u001b|tL") !=-1 ||
           logo.indexOf("\u001b|bL") !=-1){
            // A logo that held a logo escape sequence would call for a logo while printing a logo,
            // so 7002 is thrown for it.
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        }
        // One logo string is shared by all stations: it is copied into each configured station's
        // settings, and null entries for stations the printer lacks are skipped.
        for (i = 0 ; i < m_StationSetting.length ; i++){
            if( m_StationSetting[i] != null ){
                switch(location){
                  case PTR_L_TOP : // Top Logo.
                      m_StationSetting[i].m_SetCmd.m_strTopLogo  = logo;
                      break;
                  case PTR_L_BOTTOM : // Bottom Logo.
                      m_StationSetting[i].m_SetCmd.m_strBottomLogo  = logo;
                      break;
                  default:
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
                }
            }
        }

    }

    /**
     * Starts or ends transaction mode; ending it sends the buffered print data.
     * @param station Station identifier.
     * @param control PTR_TP_TRANSACTION or PTR_TP_NORMAL.
    */
    public synchronized void transactionPrint(int station, int control)
                  throws JposException{
        int iStationSelectIdx = 0;
        int iOrgRotateMode  = 0;
        checkOpenClaimEnable();
        // Exactly one station is accepted here; combined masks are rejected.
        if( station != PTR_S_RECEIPT && station !=  PTR_S_SLIP &&
            station != PTR_S_JOURNAL ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        // The station must be in the supported-station mask m_iPtrStations.
        if( (station & m_iPtrStations) != station  ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        switch( control ){
          case PTR_TP_NORMAL :
          case PTR_TP_TRANSACTION :
            break;
          default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        }
        iStationSelectIdx = m_PrinterSetting.getStationIndex(station);
        // Asking for the mode the station is already in is a no-op, so starting a transaction
        // twice, or ending one that was never started, changes nothing.
        if( m_bTransactionMode[iStationSelectIdx] && control == PTR_TP_TRANSACTION ||
            !m_bTransactionMode[iStationSelectIdx] && control == PTR_TP_NORMAL ){
            return;
        }
        if( control == PTR_TP_TRANSACTION ){

            // Rotational printing
            if( m_RotateData[iStationSelectIdx] != null){
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
            }
            // Instance creation.(Character mode table)
            m_TransData[iStationSelectIdx] =
                           new CreateTransData(m_StationSetting[iStationSelectIdx]);
            m_TransData[iStationSelectIdx].setProperties(
                                m_iCodePage,
                                m_iMapMode,
                                m_StationSetting[iStationSelectIdx].getCanCR(),
                                m_iRecLinesToPaperCut,
                                m_iRotateMode[iStationSelectIdx] == PTR_RP_ROTATE180);
            // The current character set, font, line spacing, character height and letter quality
            // are seeded into the buffer, so buffered text starts from the printer's present
            // state.
            m_TransData[iStationSelectIdx].setTransactionProperties(
                                m_PrinterTransInfo.m_TransmitInfo[iStationSelectIdx].getCharacterSet(),
                                m_PrinterTransInfo.m_TransmitInfo[iStationSelectIdx].getFont(),
                                m_PrinterTransInfo.m_TransmitInfo[iStationSelectIdx].getLineSpace(),
                                m_PrinterTransInfo.m_TransmitInfo[iStationSelectIdx].getCharHeight(),
                                m_PrinterTransInfo.m_TransmitInfo[iStationSelectIdx].getLetterQuality());

            m_TransData[iStationSelectIdx].setSlipSide(m_iSlpPrintSide);
            // This snapshot is sent later as the transmit state before the data, with must-feed
            // set.
            m_StartTransactTransmitInfo[iStationSelectIdx] =
                getTransmitInfo(iStationSelectIdx);
            m_StartTransactTransmitInfo[iStationSelectIdx].setMustFeed(true);

            // Cleared so that ending a transaction with no buffered data sends nothing, as the
            // test at 358 shows.
            m_bSetTransactionData[iStationSelectIdx] = false;
            m_bTransactionMode[iStationSelectIdx]=true;
        }else{
            // When ending on the slip station, the buffer must agree with the current
            // SlpPrintSide, or the call fails and the transaction stays open.
            if( station==PTR_S_SLIP &&
                m_TransData[iStationSelectIdx].checkSlipSide(m_iSlpPrintSide)== false ){
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
            }
            iOrgRotateMode = 0;
            if( m_bSetTransactionData[iStationSelectIdx] ) {
                // If rotated printing is still open, the rotation mode is saved and rotation is
                // ended before the buffer is read. The saved mode is put back at 391.
                if( m_RotateData[iStationSelectIdx] != null){
                    iOrgRotateMode = m_iOrgRotateMode[iStationSelectIdx];
                    actualRotatePrint(iStationSelectIdx,PTR_RP_NORMAL);
                }

                // The bytes buffered during the transaction become the start of the output.
                ByteArray sendData = new ByteArray(m_TransData[iStationSelectIdx].getData());

                // Closing bytes for the station's current rotate mode are appended after the
                // buffered data.
                sendData.append(checkTransactionCondition(iStationSelectIdx,
                                                              m_iRotateMode[iStationSelectIdx],false));

                // If the last buffered line is unfinished, a line feed (10) is appended to
                // complete it.
                if( m_TransData[iStationSelectIdx].getCursor() !=0 ){
                    sendData.append(10);
                }

                // The output carries two transmit states: the snapshot taken when the transaction
                // started, and the state as it is now.
                TransmitInfo info[] = new TransmitInfo[] {
                    m_StartTransactTransmitInfo[iStationSelectIdx] 
                };
                TransmitInfo info2[] = new TransmitInfo[] { 
                    getTransmitInfo(iStationSelectIdx) 
                };
                // One OutputInfo carries the whole transaction, so it goes out in a single
                // dataOutput call, synchronously or not according to m_bAsyncMode.
                OutputInfo outputInfo = new OutputInfo(
                                            station,
                                            sendData.getBytes(),
                                            m_iTransmitType,info,info2,
                                            m_bAsyncMode,
                                            false,true,true);
                dataOutput(outputInfo);
            }

            // Transaction state is cleared whether or not any data was sent.
            m_StartTransactTransmitInfo[iStationSelectIdx] = null;
            m_TransData[iStationSelectIdx] = null;
            m_bTransactionMode[iStationSelectIdx] = false;
            // A non-zero value means rotation was ended at 361, so it is restored through
            // rotatePrint once transaction mode is off.
            if( iOrgRotateMode != 0 ) {
                rotatePrint(station,iOrgRotateMode);
            }
        }
    }

    /**
     * Checks whether the data can be printed on the station.
    */
    public synchronized void validateData(int station, String data)
                                        throws JposException{
        checkOpenClaimEnable();
        if( station != PTR_S_RECEIPT && station !=  PTR_S_SLIP &&
            station != PTR_S_JOURNAL ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        if( (station & m_iPtrStations) != station  ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        // After the same station checks as transactionPrint, checkData decides whether the data
        // can be printed.
        checkData(station,data );    
    }

    /**
     * Retrieves the requested statistics.
    */
    public synchronized void retrieveStatistics(String[] statisticsBuffer) throws JposException{
        checkOpenClaimEnable();
        // Statistics reporting must be supported and the statistics object must exist.
        if( !m_bCapStatisticsReporting || m_Statistics == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        // Element 0 carries the request in and the result out, so it must be non-null.
        if( statisticsBuffer[0] == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        int[] iErrorCode = new int[1];
        String[] strErrorInfo = new String[1];
        // Connect only when the printer has no error
        if( m_ErrorCheck.checkError(-1,iErrorCode,strErrorInfo) == 0 ){
            m_Statistics.connectDevice(m_strPortName,m_iPortType,m_BaseCommPort,m_JposEntry);
        }else {
            m_Statistics.disconnectALLDevice();
        }
        try {
            // The retrieved statistics overwrite the request string in element 0.
            statisticsBuffer[0] = m_Statistics.retrieveStatistics(m_strCategory,statisticsBuffer[0]);
        }
        catch(JposException e){
            m_Statistics.disconnectDevice();
            throw e;
        }
        // Reached only when the call above returns normally.
        m_Statistics.disconnectDevice();
    }

    /**
     * Updates the specified statistics.
    */
    public synchronized void updateStatistics(String statisticsBuffer) throws JposException{
        checkOpenClaimEnable();
        // Updating needs the update capability and, checked next, the reporting capability with a
        // statistics object.
        if( !m_bCapUpdateStatistics ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        if( !m_bCapStatisticsReporting || m_Statistics == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        if( statisticsBuffer == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        int[] iErrorCode = new int[1];
        String[] strErrorInfo = new String[1];
        // Connect only when the printer has no error
        if( m_ErrorCheck.checkError(-1,iErrorCode,strErrorInfo) == 0 ){
            m_Statistics.connectDevice(m_strPortName,m_iPortType,m_BaseCommPort,m_JposEntry);
        }else {
            m_Statistics.disconnectALLDevice();
        }
        try {
            m_Statistics.updateStatistics(m_strCategory,statisticsBuffer);
        }
        catch(JposException e){
            m_Statistics.disconnectDevice();
            throw e;
        }
        // Reached only when the update returns normally.
        m_Statistics.disconnectDevice();
    }

    /**
     * Resets the specified statistics.
    */
    public synchronized void resetStatistics(String statisticsBuffer) throws JposException{
        checkOpenClaimEnable();
        // Resetting needs the same two capabilities as updating.
        if( !m_bCapUpdateStatistics ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        if( !m_bCapStatisticsReporting || m_Statistics == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        if( statisticsBuffer == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        int[] iErrorCode = new int[1];
        String[] strErrorInfo = new String[1];
        // Connect only when the printer has no error
        if( m_ErrorCheck.checkError(-1,iErrorCode,strErrorInfo) == 0 ){
            m_Statistics.connectDevice(m_strPortName,m_iPortType,m_BaseCommPort,m_JposEntry);
        }else {
            m_Statistics.disconnectALLDevice();
        }
        try {
            m_Statistics.resetStatistics(m_strCategory,statisticsBuffer);
        }
        catch(JposException e){
            m_Statistics.disconnectDevice();
            throw e;
        }
        // Reached only when the reset returns normally.
        m_Statistics.disconnectDevice();
    }

    /**
     * Empty by default; a subclass may override it to set receipt font information.
     */
    protected void setRecCharcterFontInfo() {
    }
    /**
     * Empty by default; a subclass may override it to set journal font information.
     */
    protected void setJrnCharcterFontInfo() {
    }
    /**
     * Empty by default; a subclass may override it to set slip font information.
     */
    protected void setSlpCharcterFontInfo() {
    }

	/*
	 * Base JavaPOS POS printer service that turns configuration entries into fields, opens the
	 * communication port and wires this object in as listener for line, power, output and input
	 * events. The usual order is readJposEntry, setCommonProperties, openPort, then initDevice, which
	 * starts the printer's data initialization. Output, rotate and transaction state is kept per
	 * station in three-element arrays. closePort, stopThread and the clear methods undo that setup,
	 * and the check-health methods report through m_strCheckHealthText or by throwing a JposException.
	 */

	/**
	 * Each entry is read in its own try block, so a missing, non-string or badly formed value
	 * affects only that field. Some catch blocks set a default. Others are empty, which keeps the
	 * field's current value, for example the initializer value or what an earlier call set.
	 */
	protected void readJposEntry(String logicalName) {
	    String strLogicalName = logicalName;
	    String str;
	    try {
	        str = (String)m_JposEntry.getPropertyValue("LogicalDevice");
	    } catch (Exception e) {
	    }

	    try {
	        // Read before BaudRate and UsedNewImage because both depend on it. If the entry can't
	        // be read, m_iPortType keeps whatever value it already had.
	        m_iPortType = Integer.parseInt((String)m_JposEntry.getPropertyValue("PortType"));
	    } catch (Exception e) {
	    }

	    // Only port type 0 uses a baud rate. Every other port type, and a BaudRate entry that
	    // fails to parse, leaves -1.
	    if (m_iPortType == 0) {
	        try {
	            m_iBaudRate = Integer.parseInt((String)m_JposEntry.getPropertyValue("BaudRate"));
	        } catch (Throwable e) {
	            m_iBaudRate = -1;
	        }

	    }
	    else
	    {
	        m_iBaudRate = -1;
	    }

	    try {
	        m_strPortName = (String)m_JposEntry.getPropertyValue("PortName");
	    } catch (Exception e) {
	    }

	    try {
	        m_strPhysicalDeviceName = (String)m_JposEntry.getPropertyValue("PhysicalDevice");
	    } catch (Exception e) {
	    }

	    try {
	        // Any non-zero integer turns compatibility on. A missing or non-numeric entry turns it
	        // off.
	        m_bU375Compatible = Integer.parseInt((String)m_JposEntry.getPropertyValue("U375Compatible")) != 0;
	    } catch (Exception e) {
	        m_bU375Compatible = false;
	    }

	    new StringTokenizer("");
	    String str2 = new String("");
	    StringTokenizer tokenizer;

	    try
	    {
	      // The entry is split on spaces: a number first, then a code page name. If the entry
	      // can't be read, "0" is used, which turns the feature off.
	      tokenizer = new StringTokenizer((String)m_JposEntry.getPropertyValue("Page255UseCode"), " ");
	    }
	    catch (Exception e)
	    {
	      tokenizer = new StringTokenizer("0", " ");
	    }
	    try
	    {
	      m_iPage255useCode = Integer.parseInt(tokenizer.nextToken());
	    } catch (NoSuchElementException e) {
	      m_iPage255useCode = 0;
	    }
	    catch (NumberFormatException e)
	    {
	      m_iPage255useCode = 0;
	    }
	    // A non-zero number needs a second token. If that token is missing, the code is reset to
	    // 0, but the code page check below still runs with whatever str2 holds.
	    if (m_iPage255useCode != 0)
	    {
	      try
	      {
	        str2 = tokenizer.nextToken();
	      } catch (NoSuchElementException e) {
	        m_iPage255useCode = 0;
	      }
	      try
	      {
	        // a code page not known to Epson must have a converter class
	        if (!ByteArray2.EpsonCodePageString(str2))
	        {
	          str = "sun.io.ByteToChar" + str2;
	          Class.forName(str);
	        }
	        // This is reached only when the name is an Epson code page or its converter class
	        // loaded.
	        ByteArray2.setCodePageStringBlank255(str2);
	      }
	      catch (ClassNotFoundException e) {
	        m_iPage255useCode = 0;
	      }
	    }

	    try
	    {
	      // Same format and fallback rules as Page255UseCode, applied to the 254 slot.
	      tokenizer = new StringTokenizer((String)m_JposEntry.getPropertyValue("Page254UseCode"), " ");
	    }
	    catch (Exception e)
	    {
	      tokenizer = new StringTokenizer("0", " ");
	    }
	    try {
	      m_iPage254useCode = Integer.parseInt(tokenizer.nextToken());
	    } catch (NoSuchElementException e) {
	      m_iPage254useCode = 0;
	    }
	    catch (NumberFormatException e)
	    {
	      m_iPage254useCode = 0;
	    }
	    if (m_iPage254useCode != 0)
	    {
	      try
	      {
	        str2 = tokenizer.nextToken();
	      } catch (NoSuchElementException e) {
	        m_iPage254useCode = 0;
	      }
	      try
	      {
	        // An unrecognized name again needs a loadable sun.io.ByteToChar class, or the 254 code
	        // is reset to 0.
	        if (!ByteArray2.EpsonCodePageString(str2))
	        {
	          str = "sun.io.ByteToChar" + str2;
	          Class.forName(str);
	        }
	        ByteArray2.setCodePageStringBlank254(str2);
	      }
	      catch (ClassNotFoundException e) {
	        m_iPage254useCode = 0;
	      }
	    }
	    try {
	        m_iErrorOption = Integer.parseInt((String)m_JposEntry.getPropertyValue("ErrorOption"));
	    }
	    catch (Exception e) {
	    	m_iErrorOption = 1;
	    }

	    try {
	        m_bReverseEject = Integer.parseInt((String)m_JposEntry.getPropertyValue("ReverseEject")) != 0;
	    }catch (Exception eject) {
	    	m_bReverseEject = false;
	    }

	    try {
	        m_iKanjiType = Integer.parseInt((String)m_JposEntry.getPropertyValue("TwoByteCharacter"));
	    }
	    catch (Exception kanji) {
	    	m_iKanjiType = 0;
	    }

	    try {
	        m_b2Color = Integer.parseInt((String)m_JposEntry.getPropertyValue("TwoColor")) != 0;
	    }
	    catch (Exception e) {
	    }
	    try {
	        m_iPaperSize = Integer.parseInt((String)m_JposEntry.getPropertyValue("PaperSize"));
	    }
	    catch (Exception e) {
	    }
		try {
		    m_bInputWait = Integer.parseInt((String)m_JposEntry.getPropertyValue("InputWait")) != 0;
		}
		catch (Exception e) {
		}
		try {
		    m_bInterCharacter = Integer.parseInt((String)m_JposEntry.getPropertyValue("International")) != 0;
		}
		catch (Exception e) {
		}
		try {
		    m_iPendingSize = Integer.parseInt((String)m_JposEntry.getPropertyValue("BufferSize"));
		}
		catch (Exception e) {
		}
		try {
		    // 0 means false and any other integer means true. A missing or bad entry turns
		    // smoothing off.
		    m_bSmooth = (Integer.parseInt((String)m_JposEntry.getPropertyValue("Smooth")) == 0 ? false : true);
		}
		catch (Exception e) {
			m_bSmooth = false;
		}
		try {
			// UsedNewImage
		    m_bUsedNewImageCommand = (Integer.parseInt((String)m_JposEntry.getPropertyValue("UsedNewImage")) == 0 ? false : true);
		}
		catch (Exception e) {
			// The default depends on the port: true for port type 0 and false for any other type,
			// whenever the UsedNewImage entry can't be parsed.
			if (m_iPortType != 0)
			{
				m_bUsedNewImageCommand = false;
			}
			else
			{
	        	m_bUsedNewImageCommand = true;
			}
		}
		try {
		    // If the entry is unusable, letter-quality switching stays on.
		    m_bLQ = (Integer.parseInt((String)m_JposEntry.getPropertyValue("ChangeLQ")) == 0 ? false : true);
		}
		catch (Exception e) {
			m_bLQ = true;
		}
		try {
		    m_iRasterLength = Integer.parseInt((String)m_JposEntry.getPropertyValue("RasterLength"));
		}
		catch (Exception e) {
			m_iRasterLength = 0;
		}

	    try {
	        m_strProxyServer = (String)m_JposEntry.getPropertyValue("ProxyServer");
	    } catch (Exception e) {
	    }
	    // A missing entry can give null, so these network fields are turned into empty strings.
	    // Later code always sees a non-null value.
	    if (m_strProxyServer == null) {
	        m_strProxyServer = "";
	    }
	    try {
	        m_strProxyPort = (String)m_JposEntry.getPropertyValue("ProxyPort");
	    }
	    catch (Exception e)
	    {
	    }
	    if (m_strProxyPort == null) {
	        m_strProxyPort = "";
	    }
	    try {
	        m_strUserName = (String)m_JposEntry.getPropertyValue("UserName");
	    }
	    catch (Exception e)
	    {
	    }
	    if (m_strUserName == null) {
	        m_strUserName = "";
	    }
	    try {
	        m_strPassword = (String)m_JposEntry.getPropertyValue("Password");
	    }
	    catch (Exception e)
	    {
	    }
	    if (m_strPassword == null) {
	        m_strPassword = "";
	    }

	    try {
	        m_bUsedJAI = Integer.parseInt((String)m_JposEntry.getPropertyValue("UsedJAI")) != 0;
	    } catch (Exception e) {
	    	m_bUsedJAI = false;
	    }

	    try {
	        m_bUsedNVRAM = Integer.parseInt((String)m_JposEntry.getPropertyValue("UsedNVRAM")) != 0;
	    } catch (Exception e) {
	    	m_bUsedNVRAM = false;
	    }

	    try {
	        m_iAnalysisLevel = Integer.parseInt((String)m_JposEntry.getPropertyValue("AnalysisLevel"));
	        // Only levels 1 to 3 are accepted. For example, 0 or 5 becomes 1, and so does a value
	        // that isn't a number.
	        if (m_iAnalysisLevel < 1 || m_iAnalysisLevel > 3) {
	        	m_iAnalysisLevel = 1;
	        }
	    } catch (Exception e) {
	    	m_iAnalysisLevel = 1;
	    }

	    try {
	        m_iSerialPowerWait = Integer.parseInt((String)m_JposEntry.getPropertyValue("SerialPowerWait"));
	    }
	    catch (Exception e) {
	    	// 500 is used only when the entry is missing or not a number. A value that parses is
	    	// kept as it is, including 0 or a negative number.
	    	m_iSerialPowerWait = 500;
	    }

	    try {
	        m_strCategory = (String)m_JposEntry.getPropertyValue("deviceCategory");
	    } 
	    catch (Exception e) {
	    	m_strCategory = "POSPrinter";
	    }
	    // Runs on every call, so the statistics object always gets a category, either the entry's
	    // value or "POSPrinter".
	    m_objPrinterStat.setCategory(m_strCategory);
	}

	/**
	 * Sets the runtime properties back to their defaults for a new session. Map mode is set to 1,
	 * the character set to 437 and error level to 1, and the line, paper and sideways values are
	 * set to zero or false.
	 */
	protected void setCommonProperties() {
	    m_strCheckHealthText = "";
	    m_bClaimed = false;
	    m_bDeviceEnabled = false;
	    m_bFreezeEvents = false;
	    m_iState = JPOS_S_IDLE;

	    m_iOutputID = 0;
	    m_iErrorLevel = 1;
	    m_iErrorStation = 0;
	    m_strErrorString = "";
	    m_bAsyncMode = false;

	    m_bCoverOpen = false;
	    m_bFlagWhenIdle = false;

	    //Map Mode
	    m_iMapMode = 1;

	    m_iRotateSpecial = PTR_RP_NORMAL;

	    // CharacterSet
	    m_iCharacterSet = 437;

	    // Clears the three stations' line values. Font types and rotate modes are not touched
	    // here.
	    for (int i = 0; i < 3; i++) {
	        m_bLetterQuality[i] = false;
	        m_iLineChars[i] = 0;
	        m_iLineHeight[i] = 0;
	        m_iLineSpacing[i] = 0;
	    }

	    m_bJrnEmpty = false;
	    m_strJrnLineCharsList = "";
	    m_iJrnLineWidth = 0;
	    m_bJrnNearEnd = false;
	    m_bRecEmpty = false;
	    m_bRecNearEnd = false;
	    m_bSlpEmpty = false;
	    m_iSlpMaxLines = 0;
	    m_bSlpNearEnd = false;

	    // for Sideways printing
	    m_iSlpSidewaysMaxChars = 0;
	    m_iSlpSidewaysMaxLines = 0;

	    m_iCapPowerReporting = JPOS_PR_NONE;
	    // Only port types 2 and 3 report standard power status. Every other type reports none.
	    if ((m_iPortType == 2)||(m_iPortType == 3))
	    {
	      m_iCapPowerReporting = JPOS_PR_STANDARD;
	    }
	}

	protected void setSpecificProperties() {
	}

	protected void setJposSetting() {
	}

	    /**
	     * The port comes from the CommControl singleton. This service is made the port's pair
	     * device and a listener for line status 4 and power status.
	     */
	    protected void openPort() throws JposException {
	    	try
	        {
	    		m_BaseCommPort = ((IComm)((ICommControl)CommControl.instance()).portOpen(m_iPortType, m_strPortName, m_JposEntry));
	          m_BaseCommPort.setPairDevice((POSPrinterService12) this);
	          m_BaseCommPort.addLineStatusListener(this, 4);
	          m_BaseCommPort.addPowerStatusListener(this);
	        }
	        catch (CommControlException e)
	        {	  
	          // The exception is re-thrown as a JposException with code 106, carrying the comm
	          // layer's result code. Nothing else is registered after a failure.
	          throw JposExceptionEx.getObject(106, e.getResultCode());
	        }

	    // The InputControl is obtained per port name and type. closePort checks getInstanceCount
	    // because several services can share it, and it detaches it from the port only when that
	    // count reaches zero.
	    m_InputControl = InputControl.instance(m_strPortName, m_iPortType, m_JposEntry);
	    // Data from the port goes to the InputControl, which calls this service back through the
	    // PrinterInputListener registration below.
	    m_BaseCommPort.addDataUpdateListener(m_InputControl);
	    m_BaseCommPort.addOutputErrorListener(this);
	    m_BaseCommPort.addOutputEmptyListener(this);
	    m_InputControl.addPrinterInputListener(this);
	  }

	/**
	 * PrinterInfo is created and this service registered as its init-data listener only when there
	 * is none yet. Initialization then restarts from index 0 with the current PrinterSetting.
	 */
	protected void initDevice() throws JposException
	{
	    if (m_PrinterInfo == null) {
	        m_PrinterInfo = PrinterInfo.instance(m_strPhysicalDeviceName,
	                m_strPortName, m_iPortType, m_JposEntry);
	    m_PrinterInfo.addInitDataListener(this);
	    }
	    try {
	      m_PrinterInfo.setPrinterSetting(m_PrinterSetting);
	      m_PrinterInfo.startInitData(0);
	      m_iLastInitIndex = 0;
	    }
	    catch (JposException e) {
	        // After a failure the listener is removed, PrinterInfo is closed and the field is set
	        // to null, so the next call builds a new instance before the exception is re-thrown.
	        m_PrinterInfo.removeInitDataListener(this);
	        m_PrinterInfo.close();
	        m_PrinterInfo = null;
	        throw e;
	    }
	}

	  protected void initVartieties() throws JposException{}

	  /**
	   * Copies each station's font, height, quality, spacing and rotate values, plus the shared
	   * character set, into its transmit info and marks it as needing a feed. The index is also
	   * used on the three-element station arrays, so the transmit info array must not be longer
	   * than three.
	   */
	  protected void resetPrinterTransInfo() {
	    for (int i = this.m_PrinterTransInfo.m_TransmitInfo.length - 1; i >= 0; i--)
	    {
	      if (this.m_PrinterTransInfo.m_TransmitInfo[i] != null) {
	        this.m_PrinterTransInfo.m_TransmitInfo[i].setFont(this.m_iCharFontType[i]);
	        this.m_PrinterTransInfo.m_TransmitInfo[i].setCharHeight(this.m_iLineHeight[i]);
	        this.m_PrinterTransInfo.m_TransmitInfo[i].setLetterQuality(this.m_bLetterQuality[i]);
	        this.m_PrinterTransInfo.m_TransmitInfo[i].setLineSpace(this.m_iLineSpacing[i]);
	        this.m_PrinterTransInfo.m_TransmitInfo[i].setCharacterSet(this.m_iCharacterSet);
	        this.m_PrinterTransInfo.m_TransmitInfo[i].setRotate180(this.m_iRotateMode[i] == 259);
	        this.m_PrinterTransInfo.m_TransmitInfo[i].setMustFeed(true);
	        // The loop runs from high to low indexes, so the current station ends up as the lowest
	        // index with transmit info. For example, if slot 0 is null and slots 1 and 2 are set,
	        // station 1 is current.
	        this.m_PrinterTransInfo.setCurrentStationIndex(i);
	      }
	    }
	  }
	  /**
	   * The output object and the TransmitResponse are created together, and only once. Later
	   * calls keep the existing instances.
	   */
	  protected void createOutputInstance() {
	    if (this.m_OutputData == null) {
	      this.m_OutputData = new OutputToPrinter();
	      this.m_OutputData.init(this);
	      this.m_TransmitResponse = new TransmitResponse();
	    }
	  }

	  /**
	   * Undoes openPort. m_BaseCommPort and m_InputControl must have been set by openPort, and
	   * afterwards openPort and initDevice have to run again before output.
	   */
	  protected void closePort()
	  {
	    this.m_BaseCommPort.removeLineStatusListener(this, 4);

	    this.m_BaseCommPort.removePowerStatusListener(this);
	    this.m_BaseCommPort.removeOutputErrorListener(this);
	    this.m_BaseCommPort.removeOutputEmptyListener(this);

	     // The input control is closed before its instance count is checked, so the port listeners
	     // are removed only when no other user remains.
	     m_InputControl.close();
	     m_InputControl.removePrinterInputListener(this);

	     if (m_InputControl.getInstanceCount() == 0)
	     {
	       this.m_BaseCommPort.removeDataUpdateListener(m_InputControl);
	       this.m_BaseCommPort.removeInputErrorListener(m_InputControl);
	     }
	    try
	    {
	      // A CommControlException while releasing or closing the port is ignored, so the
	      // references below are always cleared.
	      this.m_BaseCommPort.setPairDevice(null);
	      this.m_BaseCommPort.portClose();
	    } catch (CommControlException e) {
	    }
	    this.m_PrinterInfo = null;
	    this.m_BaseCommPort = null;
	  }
	  /**
	   * Stops each worker thread that exists and drops its reference. A second call finds both
	   * null and does nothing.
	   */
	  protected void stopThread() {
	    if (this.m_AsyncThread != null) {
	      this.m_AsyncThread.stopThread();
	    }
	    this.m_AsyncThread = null;

	    if (this.m_ClearBufferThread != null) {
	      this.m_ClearBufferThread.stopThread();
	    }
	    this.m_ClearBufferThread = null;
	  }

	  /**
	   * The enterCS flag is passed through unchanged to AsyncDataBuffer.removeAll.
	   */
	  protected void clearAsyncData(boolean enterCS) throws JposException {
	    // remove all async data
	    this.m_AsyncData.removeAll(enterCS);
	  }

	  protected void clearOutputEvent() throws JposException {
	    // clear output event
	    this.m_JposEventQueue.clearOutput();
	    // Without an async thread, only the event queue is cleared.
	    if (this.m_AsyncThread != null) {
	      this.m_AsyncThread.getErrorResponse(true);
	    }
	  }

	  protected void clearImageData() throws JposException {
	    }

	  /**
	   * Returns all three stations to normal rotate mode and turns transaction mode off, throwing
	   * away any rotate or transaction data that was built up.
	   */
	  protected void clearBufferingData() {
	    for( int i=0;i<m_RotateData.length;i++ ){
	      m_RotateData[ i ] = null;
	      m_bSetRotateData[ i ] = false;
	      m_StartRotateTransmitInfo[ i ] = null;
	      m_iRotateMode[i] = PTR_RP_NORMAL;
	      m_iOrgRotateMode[i] = PTR_RP_NORMAL;
	      // transaction mode support
	      m_TransData[ i ] = null;
	      m_bTransactionMode[ i ] = false;
	      m_StartTransactTransmitInfo[ i ] = null;
	    }
	  }

	  /**
	   * The busy and error states are rejected with JPOS_E_BUSY before the printer is queried. The
	   * error check and the line check then run in order, and the first one that fails decides the
	   * result.
	   */
	  protected void internalCheckHealth() throws JposException {

	    if (this.m_iState == JPOS_S_BUSY || this.m_iState == JPOS_S_ERROR) {

	      throw JposExceptionEx.getObject(JPOS_E_BUSY);
	    }

	    // These one-element arrays act as output parameters that checkError fills with the error
	    // level and text for the current station.
	    int [] errorlevel = new int[1];
	    String [] errorstring = new String[1];
	    errorstring[0] = new String();
	    int errorcode = this.m_ErrorCheck.checkError(this.m_iCurrentStation, errorlevel, errorstring, 1);

	    // Any result other than JPOS_SUCCESS is re-thrown with the level and text that checkError
	    // returned, and the same text goes into the health text.
	    if (errorcode != JPOS_SUCCESS)
	    {
	      this.m_strCheckHealthText = ("Internal HCheck: Error - " + errorstring[0]);

	      JposException ex = JposExceptionEx.getObject(errorcode, errorlevel[0], errorstring[0]);

	      throw ex;
	    }
	    try
	    {
	      // The offline exception thrown here is also caught by the catch block below. That block
	      // reports any exception from the line status query, including this one, as code 108
	      // "Offline".
	      if (!this.m_BaseCommPort.getLineStatus(4))
	      {
	        this.m_strCheckHealthText = "Internal HCheck: Error - Offline";
	        JposException ex = JposExceptionEx.getObject(108, "Offline");

	        throw ex;
	      }
	    } catch (Exception e) {
	      this.m_strCheckHealthText = "Internal HCheck: Error - Offline";
	      throw JposExceptionEx.getObject(108, "Offline");
	    }

	    // Reached only when both checks passed.
	    this.m_strCheckHealthText = "Internal HCheck: Successful";
	  }

	  /**
	   * Uses the same state guard as the internal check, then hands off to the subclass with
	   * argument 2. The health text records success or the exception's message before the
	   * exception is re-thrown.
	   */
	  protected void externalCheckHealth()
	    throws JposException
	  {
	    if ((this.m_iState == JPOS_S_BUSY) || (this.m_iState == JPOS_S_ERROR)) {
	      throw JposExceptionEx.getObject(JPOS_E_BUSY);
	    }
	    try
	    {
	      runCheckHealth(2);
	      this.m_strCheckHealthText = "External HCheck: Successful";
	    }
	    catch (JposException ex) {
	      this.m_strCheckHealthText = ("External HCheck: Error - " + ex.getMessage());
	      throw ex;
	    }
	  }

	  /**
	   * A new owner frame and HealthDialog are made on every call. The result is read after show
	   * returns: an exception stored in the dialog is re-thrown, and otherwise the dialog's string
	   * becomes the health text.
	   */
	  protected void interactiveCheckHealth() throws JposException {
	    if ((this.m_iState == JPOS_S_BUSY) || (this.m_iState == JPOS_S_ERROR)) {
	      throw JposExceptionEx.getObject(JPOS_E_BUSY);
	    }
	    Frame ownerframe = new Frame();
	    HealthDialog dialog = new HealthDialog(this, ownerframe, "POSPrinterService: CheckHealth", "PrintOut");

	    dialog.setString("Click on [PrintOut] Button");
	    dialog.setLocation(40, 40);
	    dialog.show();
	    ownerframe.dispose();

	    JposException ex = dialog.getJposException();
	    if (ex != null) {
	      this.m_strCheckHealthText = ("Interactive HCheck: Error - " + ex.getMessage());
	      throw ex;
	    }
	    
	    this.m_strCheckHealthText = ("Interactive HCheck: " + dialog.getString());
	  }

	  /**
	   * Passes argument 3 to runCheckHealth. Unlike the other checks, it has no state guard and
	   * doesn't set the health text here.
	   */
	  protected void actionCheckHealth()
	    throws JposException
	  {
	    runCheckHealth(3);
	  }


    protected void runCheckHealth(int level) throws JposException {
        ByteArray ba;
        if (level == JPOS_CH_EXTERNAL) {
            ba = new ByteArray("External HCheck !!");
        }
        else {
            ba = new ByteArray("Interactive HCheck !!");
        }
        ba.append((byte)0x0a);
        ba.append("EPSON JavaPOS ADK Version 1.8");
        ba.append((byte)0x0a);
        ba.append("DeviceServiceVersion=");

        ba.append(new Integer(m_iDeviceServiceVersion).toString());
        ba.append((byte)0x0a);
        ba.append("PhysicalDeviceName=");
        ba.append(m_strPhysicalDeviceName);
        ba.append((byte)0x0a);
        ba.append((byte)0x0a);


        int iStation = m_iCurrentStation;
        if ((iStation & (PTR_S_JOURNAL | PTR_S_RECEIPT | PTR_S_SLIP)) == 0) {
            iStation = PTR_S_RECEIPT;
        }
        int iIndex = m_PrinterSetting.getStationIndex(iStation);

        TransmitInfo[] tii = {getTransmitInfo(iIndex)};
        tii[0].setMustFeed(true);
        tii[0].setRotate180(false);
        dataOutput(new OutputInfo(iStation, ba.getBytes(), m_iTransmitType,
                                  tii, false, false, true, true));

        CreateData cd = new CreateData(m_StationSetting[iIndex]);
        cd.setProperties(m_iCodePage, m_iMapMode, m_StationSetting[iIndex].getCanCR(),
                         m_iRecLinesToPaperCut, false);
        String str;
        try {
            str = new String(ba.getBytes(), "");
        } catch (Exception e) {
            str = new String(ba.getBytes());
        }
        cd.create(str, m_iKanjiType != 0);

        m_objPrinterStat.setForPrintMethod(iStation, cd);

    }

    protected void actionDirectIO(int command, int[] data, Object object)
    throws JposException {
        switch (command) {
            case 100:     // Received Data printing
                if (object == null) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
                }
                if (object instanceof byte[]) {
                    OutputInfo ofi = new OutputInfo(0x00, (byte[])object, 0, null,
                                                    false, false, true, false);
                    ofi.setSelectDevice(false);
                    dataOutput(ofi);
                }
                else {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
                }
                break;
            case 101:     // Received Data Initialize
                if (object == null) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
                }
                if (object instanceof byte[]) {
                    OutputInfo ofi = new OutputInfo(0x00, (byte[])object, 0, null,
                                                    false, true, false, false);
                    ofi.setSelectDevice(false);
                    dataOutput(ofi);
                    m_OutputData.initializePrinter();
                }
                else {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
                }
                break;
            // Commands not supported by this service
            case 110:
            case 120:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 301:
            case 500:
            case 900:
            case 1000:
            case 1100:
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);

            case 111:     // Halftone printing
                int cap = 3;
                if (! m_bCapRec2Color) {
                    cap = 1;
                }
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] > cap || data[0] < 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }
                if ((data[0] & 1) == 1) {
                    m_bHalfToon = true;
                }
                else {
                    m_bHalfToon = false;
                }

                break;
            case 112:     // Change the RGB ColorMode
                if (! m_bCapRec2Color) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] != 0xFF0000 && data[0] != 0x00FF00 && data[0] != 0x0000FF){
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                m_iColorMode = data[0];
                if (m_iCurrentColorMode[0] != 0) {
                    m_iCurrentColorMode[0] = data[0];
                }
                if (m_bCapSlp2Color && m_iCurrentColorMode[2] != 0) {
                    m_iCurrentColorMode[2] = data[0];
                }

                break;
            case 113:     // Set 1st color threshold value
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] < -255 || data[0] > 255) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                m_iColor1Threshold = data[0];

                break;
            case 114:     // Set 2nd color threshold value
                if (! m_bCapRec2Color) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] < -255 || data[0] > 255) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                m_iColor2Threshold = data[0];

                break;
            case 115:     // Set ColorFilter value
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] < 0 || data[0] > 3) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                m_iColorFilter = data[0];

                break;
            case 116:     // Delete NV Bitmap Setting
                if (m_bUsedNVRAM == false) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }

                deleteNVImage(data[0]);
                m_objPrinterStat.setNVWriteCount(1);
                m_PrinterSetting.m_ImageControl.deleteKeyCode(data[0]);

                // Indices into m_StationSetting and the matching stations for setBitmap
                int iTempStation[] = {0, 2};
                int iStationBmp[] = {PTR_S_RECEIPT, PTR_S_SLIP};
                for (int i = 0; i < iTempStation.length; i++) {
                    if (m_StationSetting[iTempStation[i]] != null) {
                        for (int j = 0; j < m_StationSetting[iTempStation[i]].m_SetCmd.m_iTempBmpInfoNum; j++) {
                            if (m_StationSetting[iTempStation[i]].m_SetCmd.m_BitmapInfo[j] != null) {
                                if ((m_StationSetting[iTempStation[i]].m_SetCmd.m_BitmapInfo[j].m_iKeyCode != -1) &&
                                   (data[0] == -1 ||
                                    data[0] == m_StationSetting[iTempStation[i]].m_SetCmd.m_BitmapInfo[j].m_iKeyCode)) {
                                    try {

                                        setBitmap((j + 1), iStationBmp[i],
                                                  "", -11, -1);
                                    } catch (Exception ex) {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 121:     // Change printing side for Slip
                if (! m_bCapSlpBothSidesPrint) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }

                if (data[0] == 0) {             // Front
                    changePrintSide(1);
                }
                else if (data[0] == 1) {        // Back
                    changePrintSide(2);
                }
                else {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                break;
            case 300:     // Recover from cutter or mechanical error
                if (m_InputControl != null) {
                    if ((m_InputControl.getASBData() & 0xc0000) == 0) {
                        return;
                    }
                }
                else {
                    if (! (m_bOnCutter | m_bOnMechanical)) {
                        return;
                    }
                }

                byte[] ba;
                if (m_iPortType != 2) {
                    ba = new byte[0];
                }
                else {
                    ByteArray ba2= new ByteArray();
                    ba2.append("\u0010\u0005\u0001");
                    ba = ba2.getBytes();
                }
                dataOutput(new OutputInfo(0x00, ba, 0, null,
                                          false, true, false, true));
                long cur = System.currentTimeMillis();
                while ((m_iASB & 0xc0000) != 0) {
                    if (System.currentTimeMillis() - cur >= 5000L)
                    {
                        break;
                    }
                }
                if ((m_iASB & 0xc0000) != 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1010);
                }
                m_OutputData.initializePrinter();
                break;
            case 800:     // Set Code128 type
                boolean blnExist = false;

                for (int i = 0; i < m_strSupportSymbology.length; i++) {
                    if (m_strSupportSymbology[i] != null) {
                        if (m_strSupportSymbology[i].indexOf(Integer.toString(110)) != -1) {
                            blnExist = true;
                        }
                    }
                }

                if (blnExist == false) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }

                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] < 0 || data[0] > 2) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }

                m_iCode128Type = data[0];
                break;
            case 801:     // Set additional barcode data
                blnExist = false;

                for (int i = 0; i < m_strSupportSymbology.length; i++) {
                    if (m_strSupportSymbology[i] != null) {
                        if (m_strSupportSymbology[i].indexOf(Integer.toString(201)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(202)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(501)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(502)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(503)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(504)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(505)) != -1) {
                            blnExist = true;
                        }
                    }
                }

                if (blnExist == false) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }

                if (object != null && object instanceof byte[]) {
                    m_baBarCodeData = (byte[]) object;
                }
                else {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
                }
                break;
            default:       // Unknown command
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }
    }

    protected void actualBeginInsertion(int iTimeout) throws JposException {
        boolean blnIgnoreFlag = true;

        long cur = System.currentTimeMillis();
        do {
            waitSerialPowerON(m_iSerialPowerWait, true);

            if (m_bOnSlpTOF) {
                blnIgnoreFlag = false;
                break;
            }

            int[] error = new int[1];
            String[] desc = {new String()};
            int ret = m_ErrorCheck.checkError(m_iCurrentStation, error, desc, 1);
            if (ret != 0) {
                throw JposExceptionEx.getObject(ret, error[0], desc[0]);
            }
            sleep(10);
        } while ((System.currentTimeMillis() - cur < iTimeout) ||
                  iTimeout == JPOS_FOREVER);

        if (blnIgnoreFlag) {
            throw JposExceptionEx.getObject(JPOS_E_TIMEOUT, "The specified time has elapsed " +
                                            "without the form being properly inserted.");
        }
    }

    protected void actualBeginRemoval(int iTimeout) throws JposException {
        if (m_bOnSlpPrint) {
            byte[] ba = new byte[] { 0x0c };	// FF: eject the slip
            OutputInfo ofi = new OutputInfo(0x00, ba, 0, null,
                                            false, false, true, true);
            m_bEjectingSlip = true;
            try {
                dataOutput(ofi);
            } catch (JposException ex) {
                m_bEjectingSlip = false;
                throw ex;
            }
        }
        
        waitForRemoval(iTimeout);
    }

    protected void actualChangePrintSide(int iSide) throws JposException {
        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
    }

    public void setSlipPositioningFlag(boolean blnflg) {
        return;
    }

    public void setScanning(boolean pscan) { }

    public void setSlipConfigration(int slip) { }

    public void setSlipNeedFeed(boolean blnflg) { }

    protected void checkSlipPaperForInsertion() throws JposException {
        if (! (m_bOnSelectSlp | (m_bOnSlpTOF & m_bOnSlpBOF))) {
            throw JposExceptionEx.getObject(JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY, 
                                            "A form is not inserted in the slip station.");
        }

        if (m_bOnSelectSlp & m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }
    }

    protected void actualEndInsertion() throws JposException {


        if (!m_bOnSelectSlp && !m_bOnSlpPrint) {
            ByteArray ba = new ByteArray("\u001bc0\u0004");

            try {
                TransmitInfo[] tii = {new TransmitInfo()};
                tii[0].setMustFeed(true);
                dataOutput(new OutputInfo(0x00, ba.getBytes(), 0,
                                          tii, false, false, true, true));
            } catch (JposException ex) {
                int[] iError = new int[1];
                String[] strError = {new String()};
                int iRet = m_ErrorCheck.checkError(
                                            m_iCurrentStation, iError, strError, 1);
                if (iRet != 0) {
                    throw JposExceptionEx.getObject(iRet, iError[0], strError[0]);
                }

                throw ex;
            }
        }

        int iRet = checkSlipForm();
        if (iRet != 0) {
            cancelInsertMode();

            int[] iError = new int[1];
            String[] strError = {new String()};
            int iErrorPrm = m_ErrorCheck.checkError(
                                                m_iCurrentStation, iError, strError, 1);

            switch (iRet) {
                case 1:
                    throw JposExceptionEx.getObject(JPOS_E_EXTENDED,
                                                    JPOS_EPTR_SLP_EMPTY,
                                                    "A form is not inserted in the slip station.");
                default:
                    if (m_bPowerOff) {
                        throw JposExceptionEx.getObject(JPOS_E_OFFLINE,
                                                        "The device is busy or off-line.");
                    }
                    if ((iRet == 2) && (iErrorPrm != 0)) {
                        throw JposExceptionEx.getObject(iErrorPrm,
                                                        iError[0], strError[0]);
                    }
                    throw JposExceptionEx.getObject(JPOS_E_EXTENDED,
                                                    JPOS_EPTR_SLP_EMPTY,
                                                    "A form is not inserted in the slip station.");
            }
        }

        m_iSlpPrintSide = 1;
    }

    protected void cancelInsertMode() {
        ByteArray ba = new ByteArray("\u001bc0\u0002");
        try {
            dataOutput(new OutputInfo(0x00, ba.getBytes(), 0,
                                      null, false, false, false, true));
        } catch (JposException ex) { }
    }

    protected int checkSlipForm() throws JposException {
        int iReturn = -1;

        long cur = System.currentTimeMillis();
        do {
            if (m_bOnSlpPrint) {
                iReturn = 0;
                break;
            }
            if (! (m_bOnSlpTOF & m_bOnSlpBOF)) {
                iReturn = 1;
                break;
            }

            if (m_bPowerOff) {
                int[] iError = new int[1];
                String[] strError = {new String()};
                int iErrorPrm = m_ErrorCheck.checkError(
                                            m_iCurrentStation, iError, strError, 1);
                if (iErrorPrm != 0) {
                    throw JposExceptionEx.getObject(iErrorPrm, iError[0],
                                                    strError[0]);
                }
                else {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE, "The device is busy or off-line.");
                }
            }

            // Slip back side status bit
            if ((m_InputControl.getASBData() & 0x8000000) ==
                                                    0x8000000) {
                iReturn = 2;
                break;
            }
            sleep(10);
        } while (System.currentTimeMillis() - cur < 10000);

        return iReturn;
    }

    protected void checkSlipPaperForRemoval() throws JposException {
        if (m_bOnSelectSlp & m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JPOS_E_EXTENDED,
                                            JPOS_EPTR_SLP_FORM,
                                            "The device was taken out of removal mode while a form was still present.");
        }
    }

    protected void actualEndRemoval() throws JposException {
        if (m_bOnSelectSlp) {
            ByteArray ba = new ByteArray("\u001bc0\u0002");
            try {
                dataOutput(new OutputInfo(0x00, ba.getBytes(), 0,
                                          null, false, false, false, true));
            } catch (JposException ex) {
                throw JposExceptionEx.getObject(JPOS_E_EXTENDED,
                                                JPOS_EPTR_SLP_FORM,
                                                "The device was taken out of removal mode while a form was still present.");
            }
            throw JposExceptionEx.getObject(JPOS_E_EXTENDED,
                                            JPOS_EPTR_SLP_FORM,
                                            "The device was taken out of removal mode while a form was still present.");
        }
    }

    protected void actualMarkFeed(int iType) throws JposException {
        switch (iType) {
            default:
                return;
        }
    }

    protected void checkSymbology(int iStation, int iSymbology)
    throws JposException {
        switch (iSymbology) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 131:
            case 132:
            case 201:
            case 202:
            case 501:
                break;
            default:
                if (iSymbology > 501 && iSymbology <= 505) {
                    break;
                }
                else
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }

        // Parsed Code128 is checked as Code128
        if (iSymbology == 123) {
            iSymbology = 110;
        }

        StringTokenizer st = new StringTokenizer(m_strSupportSymbology[iStation], ",");
        boolean blnExist = false;
        while (st.hasMoreTokens()) {
            if (st.nextToken().trim().equals(Integer.toString(iSymbology))) {
                blnExist = true;
                break;
            }
        }
        if (blnExist == false) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);
        }
    }

	/*
	 * Turns barcode and bitmap requests into printer command bytes for one of three stations, each
	 * with its own slot in the three-element arrays below, picked by the index from
	 * m_PrinterSetting.getStationIndex. actualPrintBarcode checks and builds the barcode, wraps it in
	 * rotation or alignment commands, and then routes the bytes to the station's rotation buffer, to
	 * its transaction buffer, or straight to dataOutput. getImageData picks letter quality and
	 * scaling, runs a CheckBitmap over the file, checks the width against the station line, and fills
	 * the caller's ImageData. Both read settings such as code page, map mode, colour mode and
	 * thresholds from the shared fields, so those must be set before either is called.
	 */

	/**
	 * Each check throws a JposException before anything is queued, so a failed call leaves the
	 * buffers and the printer untouched, except that a rotated barcode whose height does not fit
	 * fails after its command bytes are built but before they are stored.
	 */
	public synchronized void actualPrintBarcode(int station,
			String data, int symbology, int height, int width,
			int alignment, int textPos, int areaWidth) throws JposException {
		int iStationIndex = m_PrinterSetting.getStationIndex(station);
		int iRotateModeOrg1 = PTR_RP_NORMAL;
		// Bit 0x1000 decides where the effective rotation comes from, and the same bit later sends
		// 90-degree barcodes into the rotation buffer.
		if ((m_iOrgRotateMode[iStationIndex] & 0x1000) != 0) {
			iRotateModeOrg1 = m_iRotateMode[iStationIndex];
		} else {
			iRotateModeOrg1 = m_iRotateSpecial;
		}
		// Code128 and symbology 123 need a code set prefix; with m_iCode128Type 2, data "12345"
		// becomes "{C12345", while "{B12" is left as is.
		if ((symbology == PTR_BCS_Code128) || (symbology == 123)) {
			if (data.length() == 0) {
				throw (JposExceptionEx.getObject(
						JPOS_E_ILLEGAL, 7002));
			}
			if (data.startsWith("{A") || data.startsWith("{B") || data.startsWith("{C")) {
				//コードセットが指定済みの場合はそのまま出力する
			} else {
				//コードセットが未指定の場合はコードタイプにより付加する
				String sCodeType  = new String("");
				// set code type
				switch (m_iCode128Type) {
				case 0:
					sCodeType = "{A";
					break;
				case 1:
					sCodeType = "{B";
					break;
				case 2:
					sCodeType = "{C";
					break;
				}
				data = new StringBuffer().append(sCodeType).append(data).toString();
			}
		}
		// 2D symbologies all suppress human-readable text and need a width limit; 1D codes go to
		// CreateBarCode with the area width.
		ICreateBarCode objBarCode = null;
		if (symbology == PTR_BCS_PDF417) {
			textPos = PTR_BC_TEXT_NONE;
			if ((iRotateModeOrg1 == PTR_RP_RIGHT90)
					|| (iRotateModeOrg1 == PTR_RP_LEFT90)) {
				objBarCode = new CreateBarCodePDF(areaWidth,
						m_StationSetting[iStationIndex].getLineWidth(),
						m_iStationType[iStationIndex]);
			} else {
				objBarCode = new CreateBarCodePDF(areaWidth,
						m_iRecSidewaysMaxChars,
						m_iStationType[iStationIndex]);
			}
			((ICreate2DimensionalBarCode) objBarCode)
					.setCodePage(m_iCodePage);
		} else if ((symbology == PTR_BCS_MAXICODE) || (symbology == 501)
				|| (symbology == 502) || (symbology == 503)) {
			textPos = PTR_BC_TEXT_NONE;
			// MaxiCode ignores the caller's size: 180 dpi vertical gives 180 by 167, and every
			// other resolution gives 210 by 200.
			if (m_StationSetting[iStationIndex].getVDPI() == 180) {
				width = 180;
				height = 167;
			} else if (m_StationSetting[iStationIndex].getVDPI() == 203) {
				width = 210;
				height = 200;
			} else {
				width = 210;
				height = 200;
			}
			if ((iRotateModeOrg1 == PTR_RP_RIGHT90)
					|| (iRotateModeOrg1 == PTR_RP_LEFT90)) {
				objBarCode = new CreateBarCodeMAXI(areaWidth,
						m_StationSetting[iStationIndex].getLineWidth(),
						m_iStationType[iStationIndex]);
			} else {
				objBarCode = new CreateBarCodeMAXI(areaWidth,
						m_iRecSidewaysMaxChars,
						m_iStationType[iStationIndex]);
			}
			((ICreate2DimensionalBarCode) objBarCode)
					.setCodePage(m_iCodePage);
		} else if ((symbology == 504) || (symbology == 505)) {
			textPos = PTR_BC_TEXT_NONE;
			if ((iRotateModeOrg1 == PTR_RP_RIGHT90)
					|| (iRotateModeOrg1 == PTR_RP_LEFT90)) {
				objBarCode = new CreateBarCodeQR(areaWidth,
						m_StationSetting[iStationIndex].getLineWidth(),
						m_iStationType[iStationIndex]);
			} else {
				objBarCode = new CreateBarCodeQR(areaWidth,
						m_iRecSidewaysMaxChars,
						m_iStationType[iStationIndex]);
			}
			((ICreate2DimensionalBarCode) objBarCode)
					.setCodePage(m_iCodePage);
		} else {
			// Only 1D barcodes are limited to height 255 here; 2D heights are passed to the
			// builder unchecked.
			if (height > 255) {
				throw (JposExceptionEx.getObject(
						JPOS_E_ILLEGAL, 7004));
			}
			int iWidth = areaWidth;
			// On station type 2 at 180 dpi with pitch 1, dot counts are doubled here and for the
			// module width below, and the computed length is halved again later, so an area of 200
			// is built as 400 dots.
			if (m_iStationType[iStationIndex] == 2) {
				if ((m_StationSetting[iStationIndex].getHDPI() == 180)
						&& (m_StationSetting[iStationIndex].getHPich() == 1)) {
					iWidth *= 2;
				}
			}
			objBarCode = new CreateBarCode(iWidth,
					m_iStationType[iStationIndex]);
		}

		ByteArray baCommand = new ByteArray();
		ByteArray baBarCode = new ByteArray();
		objBarCode.setFont((byte) m_iCharFontType[iStationIndex]);
		// An empty string is allowed for 2D codes only when m_baBarCodeData holds bytes, which
		// then become the symbol content.
		if (((symbology == PTR_BCS_PDF417)
				|| (symbology == PTR_BCS_MAXICODE) || (symbology == 501)
				|| (symbology == 502) || (symbology == 503)
				|| (symbology == 504) || (symbology == 505))
				&& (data.length() == 0)) {
			if ((m_baBarCodeData != null) && (m_baBarCodeData.length != 0)) {
				baBarCode
						.append(((ICreate2DimensionalBarCode) objBarCode)
								.create(m_baBarCodeData, symbology, height, width,
										textPos));
			} else {
				throw (JposExceptionEx.getObject(
						JPOS_E_ILLEGAL, 7002));
			}
		} else {
			if (data.length() == 0) {
				throw (JposExceptionEx.getObject(
						JPOS_E_ILLEGAL, 7002));
			}

			if (m_iStationType[iStationIndex] == 2) {
				if ((m_StationSetting[iStationIndex].getHDPI() == 180)
						&& (m_StationSetting[iStationIndex].getHPich() == 1)) {
					width *= 2;
				}
			}
			baBarCode.append(objBarCode.create(data, symbology, height,
					width, textPos));
		}

		// Converts the built barcode width from dots into area units; a 300-dot barcode at pitch 2
		// gives 150, and station type 0 uses the dot width directly.
		int iLen = objBarCode.getWidth() / m_StationSetting[iStationIndex].getHPich();
		if (m_iStationType[iStationIndex] == 2) {
			if ((m_StationSetting[iStationIndex].getHDPI() == 180)
					&& (m_StationSetting[iStationIndex].getHPich() == 1)) {
				iLen /= 2;
			}
		} else if (m_iStationType[iStationIndex] == 0) {
			iLen = objBarCode.getWidth();
		}
		// Rejects a barcode wider than the area, then a numeric alignment at or past the area
		// edge, then one that would push the barcode past it; area 200, length 150 and alignment
		// 60 fails on 210 > 200.
		if (iLen > areaWidth) {
			throw (JposExceptionEx.getObject(
					JPOS_E_ILLEGAL, 7002));
		}
		if (alignment >= areaWidth) {
			throw (JposExceptionEx.getObject(
					JPOS_E_ILLEGAL, 7006));
		}
		if ((iLen + alignment) > areaWidth) {
			throw (JposExceptionEx.getObject(
					JPOS_E_ILLEGAL, 7006));
		}

		int iRightMargin = 0;
		int iLeftMargin = 0;
		if ((iRotateModeOrg1 == PTR_RP_RIGHT90)
				|| (iRotateModeOrg1 == PTR_RP_LEFT90)) {
			// Eight-byte area of low and high byte pairs, where only the width and height bytes
			// are set; width 600 gives 88 and 2, height 300 gives 44 and 1.
			byte[] bBlockFormat = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

			int iBlockHeight = iLen
					* m_StationSetting[iStationIndex].getVPich();
			int iBlockWidth = m_StationSetting[iStationIndex].getLineWidth()
					* m_StationSetting[iStationIndex].getHPich();
			bBlockFormat[0] = (byte) (0);
			bBlockFormat[1] = (byte) (0);
			bBlockFormat[2] = (byte) (0);
			bBlockFormat[3] = (byte) (0);
			// The ternary gives the same byte as a plain cast of iBlockWidth % 256, since values
			// above 127 wrap to negative either way.
			bBlockFormat[4] = (iBlockWidth % 256 > 127) ? (byte) ((iBlockWidth % 256) - 256)
					: (byte) (iBlockWidth % 256);
			bBlockFormat[5] = (byte) (iBlockWidth / 256);
			bBlockFormat[6] = (iBlockHeight % 256 > 127) ? (byte) ((iBlockHeight % 256) - 256)
					: (byte) (iBlockHeight % 256);
			bBlockFormat[7] = (byte) (iBlockHeight / 256);

			// Margins from the builder are converted to feed units with the vertical pitch and
			// halved on 180 dpi type 2 stations; left rotation feeds the right margin first and
			// keeps the left one for after the barcode, right rotation does the reverse.
			if (iRotateModeOrg1 == PTR_RP_LEFT90) {
				iRightMargin = objBarCode.getRightMargin()
						* m_StationSetting[iStationIndex].getVPich();
				if (m_iStationType[iStationIndex] == 2) {
					if (m_StationSetting[iStationIndex].getHDPI() == 180) {
						iRightMargin /= 2;
					}
				}
				iLeftMargin = objBarCode.getLeftMargin()
						* m_StationSetting[iStationIndex].getVPich();
				if (m_iStationType[iStationIndex] == 2) {
					if (m_StationSetting[iStationIndex].getHDPI() == 180) {
						iLeftMargin /= 2;
					}
				}

				objBarCode.setLeftMargin(iLeftMargin);
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
						.getUnitFeedCommand(iRightMargin));
			} else {
				iRightMargin = objBarCode.getRightMargin()
						* m_StationSetting[iStationIndex].getVPich();
				if (m_iStationType[iStationIndex] == 2) {
					if (m_StationSetting[iStationIndex].getHDPI() == 180) {
						iRightMargin /= 2;
					}
				}
				iLeftMargin = objBarCode.getLeftMargin()
						* m_StationSetting[iStationIndex].getVPich();
				if (m_iStationType[iStationIndex] == 2) {
					if (m_StationSetting[iStationIndex].getHDPI() == 180) {
						iLeftMargin /= 2;
					}
				}

				objBarCode.setRightMargin(iRightMargin);
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
						.getUnitFeedCommand(iLeftMargin));
			}

			// ESC T with 1 is written for left rotation and 3 otherwise, followed by ESC W with
			// the area bytes and ESC L.
			baCommand.append("\u001bT");
			if (iRotateModeOrg1 == PTR_RP_LEFT90) {
				baCommand.append(1);
			} else {
				baCommand.append(3);
			}

			baCommand.append("\u001bW");
			baCommand.append(bBlockFormat);
			baCommand.append("\u001bL");
			
			if ((symbology == PTR_BCS_PDF417) || 
				(symbology == PTR_BCS_MAXICODE) || 
				(symbology == 501) || 
				(symbology == 502) || 
				(symbology == 503) || 
				(symbology == 504) || 
				(symbology == 505)) {
				
				// 2D symbologies also get GS $ with two zero bytes before their data.
				baCommand.append("\u001d$\0\0");
			}

			// 回転用のブランクスを算出する。
			int iFeed = 0;
			// Rotated 1D barcodes get a lead-in feed of height minus 21 on station types 1 and 2,
			// plus a text line when text is above; height 50 with character height 24 gives 29 +
			// 26 = 55, clamped at 0 and dropped for 2D codes.
			if (m_iStationType[iStationIndex] == 1) {
				iFeed = height - 21;
			} else if (m_iStationType[iStationIndex] == 2) {
				iFeed = height - 21;
			}
			if (textPos == PTR_BC_TEXT_ABOVE) {
				iFeed += m_StationSetting[iStationIndex].getCharHeight() + 2;
			}

			iFeed = (iFeed < 0) ? 0 : iFeed;

			if ((symbology == PTR_BCS_PDF417) || 
				(symbology == PTR_BCS_MAXICODE) || 
				(symbology == 501) || 
				(symbology == 502) || 
				(symbology == 503) || 
				(symbology == 504) || 
				(symbology == 505)) {
				iFeed = 0;
			}

			if (iFeed != 0) {
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
						.getUnitFeedCommand(iFeed
								* m_StationSetting[iStationIndex].getHPich()));
			}

			// When rotated, barcode height runs across the paper, so height plus any text line
			// must fit in the line width; height 162 with a 24-dot font needs 188.
			if ((textPos == PTR_BC_TEXT_ABOVE) || (textPos == PTR_BC_TEXT_BELOW)) {
				height += m_StationSetting[iStationIndex].getCharHeight() + 2;
			}

			if (height > m_StationSetting[iStationIndex].getLineWidth()) {
				throw (JposExceptionEx.getObject(
						JPOS_E_ILLEGAL, 7004));
			}

			baCommand.append(baBarCode.getBytes());

			// Byte 12 follows the barcode data, and then the margin kept aside earlier is fed.
			baCommand.append((byte) 12);

			if (iRotateModeOrg1 == PTR_RP_LEFT90) {
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
						.getUnitFeedCommand(objBarCode.getLeftMargin()));
            } else if (iRotateModeOrg1 == PTR_RP_RIGHT90) {
                baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
                        .getUnitFeedCommand(objBarCode.getRightMargin()));
            }
		} else {
			// Unrotated placement: PTR_BC_LEFT, CENTER and RIGHT map to alignment commands 0, 1
			// and 2, a plain number sets a left margin of alignment times horizontal pitch, and 0
			// uses left alignment.
			if (alignment != 0) {
				if (alignment == PTR_BC_LEFT) {
					baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
							.getAlignmentCommand(0));
				} else if (alignment == PTR_BC_CENTER) {
					baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
							.getAlignmentCommand(1));
				} else if (alignment == PTR_BC_RIGHT) {
					baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
							.getAlignmentCommand(2));
				} else {
					baCommand
							.append(m_StationSetting[iStationIndex].m_SetCmd
									.getLeftMarginCommand(alignment
											* m_StationSetting[iStationIndex]
											.getHPich()));
				}
			} else {
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
						.getAlignmentCommand(0));
			}
			baCommand.append(baBarCode);
			// Restores the default after the barcode: numeric and left alignments reset the left
			// margin to 0, while centre and right reset alignment to 0.
			if (alignment != 0) {
				if ((alignment != PTR_BC_RIGHT)
						&& (alignment != PTR_BC_CENTER)) {
					baCommand
							.append(m_StationSetting[iStationIndex].m_SetCmd
									.getLeftMarginCommand(0));
				} else {
					baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
							.getAlignmentCommand(0));
				}
			}
		}

		// Rotated 90-degree barcodes on a station with bit 0x1000 set are buffered in m_RotateData
		// and the method returns early, so neither transaction data nor direct output is produced
		// for them.
		if ((m_iOrgRotateMode[iStationIndex] & 0x1000) != 0) {
			if (((m_iOrgRotateMode[iStationIndex] & 0x1000) != 0)
					&& ((iRotateModeOrg1 == PTR_RP_RIGHT90) || (iRotateModeOrg1 == PTR_RP_LEFT90))) {

				byte[] baNop = checkRotateCondition(iStationIndex);
				m_RotateData[iStationIndex].m_iCodePage = m_iCodePage;
				m_RotateData[iStationIndex].m_iMapMode = m_iMapMode;
				if (baNop.length != 0) {
					m_RotateData[iStationIndex].appendRotateData(baNop);
				}

				// height1 is the barcode height without a text line below it, and 0 for 2D codes;
				// iTextPosition is 2 for text above, and PDF417 uses 8 along with the builder's
				// own height.
				int height1 = height;
				if ((symbology != PTR_BCS_PDF417) && (symbology != PTR_BCS_MAXICODE)
						&& (symbology != 501) && (symbology != 502) && (symbology != 503)
						&& (symbology != 504) && (symbology != 505)) {
					if (textPos == PTR_BC_TEXT_BELOW) {
						height1 -= m_StationSetting[iStationIndex]
								.getCharHeight() + 2;
					}
				} else {
					height1 = 0;
				}
				int iTextPosition = 0;
				if (textPos == PTR_BC_TEXT_ABOVE) {
					iTextPosition = 2;
				}
								
				// The buffered width is the barcode length plus the right margin in area units,
				// and the left margin becomes a side feed before printing for right rotation or
				// after it for left rotation.
				int iWidth = iLen;
				int iSideFeedBefore = 0;
				int iSideFeedAfter = 0;
				
				iWidth += iRightMargin/m_StationSetting[iStationIndex].getVPich();
				if (iRotateModeOrg1 == PTR_RP_RIGHT90) {
					iSideFeedBefore = iLeftMargin/m_StationSetting[iStationIndex].getVPich();
				} else if (iRotateModeOrg1 == PTR_RP_LEFT90) {
					iSideFeedAfter = iLeftMargin/m_StationSetting[iStationIndex].getVPich();
				}

				if (symbology == PTR_BCS_PDF417) {
					height = objBarCode.getHeight();
					iTextPosition = 8;
				}

				m_RotateData[iStationIndex].appendBarcodeData(baBarCode
						.getBytes(), iWidth, height, height1, iTextPosition);
				m_RotateData[iStationIndex].setFeedBeforePrint(iSideFeedBefore);
				m_RotateData[iStationIndex].setFeedAfterPrint(iSideFeedAfter);

				// Setting statistics counter.
				setStatisticsForPrintBlock(station, iLen, height);
				
				// Marks the station as holding rotated data, and also as holding transaction data
				// when a transaction buffer exists.
				m_bSetRotateData[iStationIndex] = true; 				
				
				if (m_TransData[iStationIndex] != null) {
					m_bSetTransactionData[iStationIndex] = true;
				}
				return;
			}

		}

		// In transaction mode the bytes are buffered; a slip barcode fails unless the buffer
		// accepts the current print side.
		if (m_bTransactionMode[iStationIndex]) {
			if (station == PTR_S_SLIP) {
				if (!m_TransData[iStationIndex].checkSlipSide(m_iSlpPrintSide)) {
					throw (JposExceptionEx.getObject(JPOS_E_ILLEGAL));
				}
			}

			byte[] baNop = checkTransactionCondition(iStationIndex, iRotateModeOrg1);
			m_TransData[iStationIndex].setProperties(m_iCodePage, m_iMapMode,
					m_StationSetting[iStationIndex].getCanCR(),
					m_iRecLinesToPaperCut, iRotateModeOrg1 == PTR_RP_ROTATE180);

			// A non-zero cursor means the buffered line is partly filled, so byte 10 is added and
			// the cursor is reset before the barcode.
			if (m_TransData[iStationIndex].getCursor() != 0) {
				m_TransData[iStationIndex].setData(10);
				m_TransData[iStationIndex].setCursor(0);
			}

			m_TransData[iStationIndex].setData(baNop);
			m_TransData[iStationIndex].setData(baCommand.getBytes());

			m_bSetTransactionData[iStationIndex] = true;

		} else {
			// Outside transaction mode the bytes go straight to dataOutput, marked as needing a
			// feed and carrying the 180-degree flag.
			TransmitInfo[] tTransInfo = {getTransmitInfo(iStationIndex)};
			tTransInfo[0].setMustFeed(true);
			tTransInfo[0].setRotate180(iRotateModeOrg1 == PTR_RP_ROTATE180);
			OutputInfo tOutputInfo = new OutputInfo(station, baCommand
					.getBytes(), m_iTransmitType, tTransInfo, m_bAsyncMode,
					false, true, true);
			dataOutput(tOutputInfo);
		}

		// Setting statistics counter.
		if (symbology == PTR_BCS_PDF417) {
			height = objBarCode.getHeight();
		}
		if ((textPos == PTR_BC_TEXT_ABOVE) || (textPos == PTR_BC_TEXT_BELOW)) {
			height += m_StationSetting[iStationIndex].getCharHeight() + 2;
		}

		setStatisticsForPrintBlock(station, iLen, height);
	}
	


	/**
	 * ImageData作成
	 * 
	 * @param iStationIndex
	 * @param sFileName
	 * @param iWidth
	 * @param iAlignment
	 * @param imgData
	 * @param bAlignmentLeftMargin
	 * @throws JposException
	 */
	protected void getImageData(int iStationIndex, String sFileName,
			int iWidth, int iAlignment, ImageData imgData, boolean bAlignmentLeftMargin)
    	throws JposException {

		// Letter quality starts from the station's setting and is forced on when m_bLQ is set and
		// the station type is non-zero or the bitmap type has bit 0x1000000; on type 2 stations
		// with high-quality support and width -11 it is turned off for port type 3 or when
		// m_bHighQualityPrintting is set.
		int iStationType = m_iStationType[iStationIndex];
		boolean bLetterQuality = m_bLetterQuality[iStationIndex];
		if (m_bLQ) {
			if ((iStationType != 0)
					|| ((imgData.m_iBitmapType & 0x1000000) == 0x1000000)) {
				bLetterQuality = true;
				if ((iStationType == 2)
						&& m_bSupportedHighQuality && (iWidth == -11)) {
					if ((m_iPortType == 3) || m_bHighQualityPrintting) {
						bLetterQuality = false;
					}
				} 
			}
		}
    	imgData.m_bLetterQuality = bLetterQuality;
		
		
		int[] iRet = new int[2];
		// The helper writes the horizontal and vertical scales into iRet[0] and iRet[1] and
		// returns the image type used in the width rules below.
		int iImageType = getScaleAndCommandType(iRet, imgData.m_iBitmapType,
				iStationType, bLetterQuality);

		imgData.m_iwScale = iRet[0];
		imgData.m_ihScale = iRet[1];
		
		// Station type 0 and bitmaps with bit 0x1000000 are never scaled.
		if ((iStationType == 0)
				|| ((imgData.m_iBitmapType & 0x1000000) == 0x1000000)) {
			imgData.m_iwScale = 1;
			imgData.m_ihScale = 1;
		}

		// A positive width is divided by the horizontal scale, never below 1, then doubled for
		// image type 1 or halved for type 3 on types 16, 256 and flagged bitmaps; 400 at scale 2
		// becomes 200, then 100 for type 3.
		if (iWidth > 0) {
			if (imgData.m_iwScale > 1) {
				iWidth /= imgData.m_iwScale;
				iWidth = iWidth == 0 ? 1 : iWidth;
			}
			if ((imgData.m_iBitmapType == 16)
					|| (imgData.m_iBitmapType == 256)
					|| ((imgData.m_iBitmapType & 0x1000000) == 0x1000000)) {
				if (iImageType == 1) {
					iWidth *= 2;
				} else if (iImageType == 3) {
					iWidth /= 2;
					iWidth = iWidth == 0 ? 1 : iWidth;
				}
			}
		} else if (iWidth == -11) {
			iWidth *= imgData.m_iwScale;
		}

		CheckBitmap objCheckBmp = null;
		
		if (m_bUsedJAI) {
			objCheckBmp = new CheckBitmapForJAI(m_bSmooth);
		} else {
			objCheckBmp = new CheckBitmap(m_bSmooth);
		}
		
		
		objCheckBmp.m_strProxyServer = m_strProxyServer;
		objCheckBmp.m_strProxyPort = m_strProxyPort;
		objCheckBmp.m_strUserName = m_strUserName;
		objCheckBmp.m_strPassword = m_strPassword;

		objCheckBmp.m_bLQ = bLetterQuality;
		objCheckBmp.m_iColorMode = m_iCurrentColorMode[iStationIndex];
		objCheckBmp.m_iColor1Threshold = 1000 * m_iColor1Threshold;
		objCheckBmp.m_iColor2Threshold = 1000 * m_iColor2Threshold;
		objCheckBmp.m_iColorFilter = m_iColorFilter;

		objCheckBmp.check(sFileName, iWidth, imgData.m_iwScale,
				imgData.m_ihScale, m_bHalfToon, m_StationSetting[iStationIndex]
						.getHDPI(), m_StationSetting[iStationIndex].getVDPI(),
				bAlignmentLeftMargin);

		// Monochrome uses the black table alone; any colour mode uses the second black table plus
		// the colour table.
		byte[][] baPrintData1 = objCheckBmp.m_maBlackTeble;
		byte[][] baPrintData2 = null;
		if (m_iCurrentColorMode[iStationIndex] != 0) {
			baPrintData1 = objCheckBmp.m_maBlackTeble1;
			baPrintData2 = objCheckBmp.m_maColorTeble;
		}

		// Converts the checker's width back to printed dots unless the bitmap is type 8 in letter
		// quality; a 200-wide bitmap at scale 2 prints 400 dots.
		int iBitmapWidth = objCheckBmp.m_iBmpWidth;
		if ((imgData.m_iBitmapType != 8)
				|| !bLetterQuality) {
			if ((imgData.m_iBitmapType == 16)
					|| (imgData.m_iBitmapType == 256)
					|| ((imgData.m_iBitmapType & 0x1000000) == 0x1000000)) {
				if (iImageType == 1) {
					iBitmapWidth /= 2;
				} else if (iImageType == 3) {
					iBitmapWidth *= 2;
				}
			} else {
				iBitmapWidth *= imgData.m_iwScale;
			}
		}

		// Too wide for the line gives extended error 206; a non-negative alignment is also checked
		// so alignment plus width fits, while negative alignment values skip that check.
		if (iBitmapWidth > m_StationSetting[iStationIndex]
				.getLineWidth()) {
			throw (JposExceptionEx
					.getObject(
							JPOS_E_EXTENDED,
							206,
							"The bitmap is either too wide to print without transformation."));
		} else if (iAlignment >= 0) {
			if ((iAlignment + iBitmapWidth) > m_StationSetting[iStationIndex]
					.getLineWidth()) {
				throw (JposExceptionEx.getObject(JPOS_E_ILLEGAL,
						7004));
			}
		}

		// Stores the checker's width and height, not the scaled print width used for the checks
		// above.
		imgData.m_iWidth = objCheckBmp.m_iBmpWidth;
		imgData.m_iHeight = objCheckBmp.m_iBmpHeight;
		imgData.m_baPrimaryData = baPrintData1;
		imgData.m_baCustom1Data = baPrintData2;

		// Flagged bitmaps keep the file name and a dot-separated settings string; smooth on,
		// colour mode 0, thresholds 75 and 0, filter 0 gives "true.0.75.0.0".
		if ((imgData.m_iBitmapType & 0x1000000) == 0x1000000) {
			imgData.m_strFileName = sFileName;
			imgData.m_strOtherInfo = "";
			imgData.m_strOtherInfo += m_bSmooth + ".";
			imgData.m_strOtherInfo += objCheckBmp.m_iColorMode + ".";
			imgData.m_strOtherInfo += m_iColor1Threshold + ".";
			imgData.m_strOtherInfo += m_iColor2Threshold + ".";
			imgData.m_strOtherInfo += m_iColorFilter;
		}
	}

	/*
	 * Abstract printer service base that turns bitmap images, two-station text and rotation or
	 * transaction requests into printer command bytes. actualPrintBitmap picks a command type with
	 * getScaleAndCommandType and builds the image with a builder chosen by bitmap type. It records
	 * block line-dot counts on the ImageData and wraps the image in margin or alignment commands.
	 * checkRotateCondition and checkTransactionCondition compare the current per-station settings with
	 * cached ones and emit commands only for differences. Per-station state lives in three-element
	 * arrays indexed by station and shared by every method; checkRotatePrint and actualRotatePrint
	 * validate and apply direction changes.
	 */
	
	/**
	 * <p>Actual printing: bitmap</p>
	 *
	 * @param station Print station
	 * @param margin  Left margin
	 * @param data    Printing data
	 * @param bChkMgn Indication of whether left margin setting is valid
	 * @exception JposException
	 */
	public synchronized void actualPrintBitmap(int station, int margin, ImageData data, boolean bChkMgn) throws JposException{
		// The station index selects the station type and the default letter quality, and both feed
		// getScaleAndCommandType.
		int iType = m_iStationType[station];
		boolean bLetter = m_bLetterQuality[station];

		// The image's own letter-quality flag overrides the station default only when LQ is
		// supported and the station type is non-zero.
		if(m_bLQ && iType != 0){
			bLetter = data.m_bLetterQuality;
		}

		int scale[] = new int[2];
		// The returned command type (0 to 4) drives both the width adjustment and the image
		// builders below.
		int bitmap = getScaleAndCommandType(scale, data.m_iBitmapType, iType, bLetter);
		
		// Convert to dot printer command
		Object image = null;
		// Reset here so that type 4, whose branch never sets it, leaves zero and not a stale
		// count.
		data.m_iLineDot = 0;
		
		// Change Margin
		if(bChkMgn){
			// Width is converted to printed size. Types 16 and 256 halve it for command type 1 and
			// double it for type 3, and other types multiply it by the horizontal scale. Type 8 in
			// letter quality keeps its raw width.
			int iWidth = data.m_iWidth;
			if(!(data.m_iBitmapType == 8 && bLetter)){
				if(data.m_iBitmapType == 16 || data.m_iBitmapType == 256){
					if(bitmap == 1){
						iWidth /= 2;
					} else if(bitmap == 3){
						iWidth  *= 2;
					}
				} else {
					iWidth *= data.m_iwScale;
				}
			}

			// When a left-margin command exists, a non-negative margin becomes an offset from the
			// right edge: line width 512, image 200 and margin 12 give 512-(200+12)=300. A margin
			// of -3 becomes 0, so no margin command is sent.
			if(m_StationSetting[station].m_SetCmd.m_strLeftMargin != null){
				if(margin == -3){
					margin = 0;
				} else if(margin >= 0){
					margin = m_StationSetting[station].getLineWidth() - (iWidth + margin);
				}
			} else {
				// Without a left-margin command, 0 and -3 swap: 0 becomes -3 and is printed
				// through alignment, while -3 becomes 0 and sends nothing; -2 passes through
				// unchanged.
				if(margin == -3){
					margin = 0;
				} else if(margin == 0){
					margin = -3;
				}
			}
		}

		// Each builder returns either a byte[][] of line blocks or a single byte[]; m_iLineDot
		// holds the dots per block and m_iLastLineDot the height of the final block.
		switch(data.m_iBitmapType){
			case 1:
				NormalBitmap normal = new NormalBitmap();
				image = normal.create(data.m_baPrimaryData, data.m_iWidth, data.m_iHeight, bitmap);
				// Both counts are multiplied by the vertical scale, so the feed after each block
				// matches the scaled height.
				data.m_iLineDot = normal.getLineDots() * data.m_ihScale;
				data.m_iLastLineDot = normal.getLineDots() * data.m_ihScale;
				break;
			case 2:
				RasterBitmap rBitmap = new RasterBitmap();
				image = rBitmap.create(data.m_baPrimaryData, bLetter);
				// The raster is one block, so both counts are the full scaled height.
				data.m_iLineDot = data.m_iHeight * data.m_ihScale;
				data.m_iLastLineDot= data.m_iHeight * data.m_ihScale;
				break;
			case 4:
				RasterBitmapForVariable rasVar = new RasterBitmapForVariable();
				image = rasVar.create(data.m_baPrimaryData, bLetter);
				break;
			case 8:
				int iPageWidth = m_StationSetting[station].getPageModeWidth();
				// For two-color raster with second-color data on a non-zero port type, a positive
				// raster length narrower than the page-mode width caps the width passed to the
				// builder.
				if(m_iRasterLength > 0 && m_iPortType != 0 && data.m_baCustom1Data != null && data.m_baCustom1Data[0].length != 0){
					if(m_iRasterLength < m_StationSetting[station].getPageModeWidth()){
						iPageWidth = m_iRasterLength;
					}
				}
				RasterBitmapFor2Color rBitmap2Col = new RasterBitmapFor2Color();
				image = rBitmap2Col.create(data.m_baPrimaryData, data.m_baCustom1Data, data.m_iWidth, bLetter, iPageWidth);
				data.m_iLineDot = rBitmap2Col.getLineDots();
				// The last block is the remainder of the scaled height: height 100, scale 1 and 24
				// line dots give 4. An exact multiple gives a full block instead of 0.
				int iRest = data.m_iHeight * data.m_ihScale % data.m_iLineDot;
				if(iRest == 0){
					iRest = data.m_iLineDot;
				}
				data.m_iLastLineDot = iRest;
				break;
			case 16:
				int iLineDots = 64;
				ColumnBitmapFor2Color col = new ColumnBitmapFor2Color();
				image = col.create(data.m_baPrimaryData, data.m_baCustom1Data, data.m_iWidth, bitmap);
				data.m_iLineDot = iLineDots;
				// Height is rounded up to a multiple of 8, so 13 becomes 16 and 16 stays 16.
				data.m_iHeight = ((data.m_iHeight - 1) / 8 + 1) * 8;
				// Command type 1 halves width and height, and type 3 doubles them along with the
				// line dots. For example, height 200 at type 3 gives 200%64=8, so the last block
				// is 16 and the line dots are 128; at type 1 the height becomes 100, giving a last
				// block of 36.
				if(bitmap == 1){
					data.m_iWidth = data.m_iWidth / 2;
					data.m_iHeight = data.m_iHeight / 2;
					iRest = data.m_iHeight % iLineDots;
					if(iRest == 0){
						iRest = iLineDots;
					}
					data.m_iLastLineDot = iRest;
				} else if(bitmap == 2){
					iRest = data.m_iHeight % iLineDots;
					if(iRest == 0){
						iRest = iLineDots;
					}
					data.m_iLastLineDot = iRest;
				} else if(bitmap == 3){
					iRest = data.m_iHeight % iLineDots;
					if(iRest == 0){
						iRest = iLineDots;
					}
					data.m_iWidth  *= 2;
					data.m_iHeight *= 2;
					data.m_iLineDot *= 2;
					data.m_iLastLineDot = iRest * 2;
				}
				break;
		}

		// Print command creation
		ByteArray baPrint = new ByteArray();
		// The raw image is kept next to the finished command bytes on the same ImageData.
		data.m_ImageCommand = image;

		// -2 and -3 select alignment commands with arguments 1 and 2; any other non-zero margin
		// becomes a left-margin command of margin times the horizontal pitch.
		if(margin != 0){
			if(margin == -2){
				baPrint.append(m_StationSetting[station].m_SetCmd.getAlignmentCommand(1));
			} else if(margin == -3){
				baPrint.append(m_StationSetting[station].m_SetCmd.getAlignmentCommand(2));
			} else {
				baPrint.append(m_StationSetting[station].m_SetCmd.getLeftMarginCommand(margin * m_StationSetting[station].getHPich()));
			}
		}

		if(image instanceof byte[][]){
			byte[][] byteImage = (byte[][])image;
			// Only type 1 blocks are followed by a unit feed of line dots times the vertical
			// pitch; other byte[][] results are appended back to back.
			int iFeed = data.m_iLineDot * m_StationSetting[station].getVPich();
			for(int i = 0; i < byteImage.length; i++){
				baPrint.append(byteImage[i]);
				if(data.m_iBitmapType == 1){
					baPrint.append(m_StationSetting[station].m_SetCmd.getUnitFeedCommand(iFeed));
				}
			}
		} else if(image instanceof byte[]){
			baPrint.append((byte[])image);
		}

		// The matching reset, alignment 0 or left margin 0, follows the image so later output
		// starts from the default position.
		if(margin != 0){
			if(margin == -2 || margin == -3){
				baPrint.append(m_StationSetting[station].m_SetCmd.getAlignmentCommand(0));
			} else {
				baPrint.append(m_StationSetting[station].m_SetCmd.getLeftMarginCommand(0));
			}
		}

		// Nothing is transmitted here; the caller receives the command through m_baPrintCommand.
		data.m_baPrintCommand = baPrint.getBytes();
	}

	/**
	 * Acquire bitmap print scaling type.
	 * 
	 * @param   points Array containing the vertical and horizontal scaling factors
	 * @param   iBitmapType Bitmap type specified during print
	 * @param   iStationType Station type
	 * @param   bLQ Letter quality mode
	 * @return  Scaling type identifier
	 */
	protected int getScaleAndCommandType(int points[], int iBitmapType, int iStationType, boolean bLQ){
		// Both factors default to 1 and the type to 0, and bitmap types not listed below keep
		// these values.
		int iScaling = 0;
		points[0] = 1;
		points[1] = 1;
		// In letter quality, type 1 maps station type 1 to 2, station type 2 to 4 and others to 1.
		// The high-quality group gives 1 when high quality is supported and either port type 3 or
		// high-quality printing is set, and 2 otherwise. Every other bitmap type gives 0.
		if(bLQ){
			switch(iBitmapType){
				case 1:
					if(iStationType == 1){
						iScaling = 2;
					}else if(iStationType == 2){
						iScaling = 4;
					}else{
						iScaling = 1;
					}
					break;
				case 16:
				case 256:
				case 16777728:
				case 16778240:
					if(m_bSupportedHighQuality){
						if(m_iPortType == 3 || m_bHighQualityPrintting){
							iScaling = 1;
						}else{
							iScaling = 2;
						}
					}else{
						iScaling = 2;
					}
					break;
				default:
					break;
			}
		} else {
			// Otherwise, type 1 gives 1 with factors 2,3 on station type 1, 3 with factors 2,2 on
			// station type 2, and 1 elsewhere. Raster types 2, 4, 8 and 128 keep type 0 but set
			// factors 2,2 on non-zero stations. The high-quality group gives 2 or 3 by the same
			// test as above.
			switch(iBitmapType){
				case 1:
					if(iStationType == 1){
						iScaling = 1;
						points[0] = 2;
						points[1] = 3;
					}else if(iStationType == 2){
						iScaling = 3;
						points[0] = 2;
						points[1] = 2;
					}else{
						iScaling = 1;
					}
					break;
				case 2:
				case 4:
				case 8:
				case 128:
					if(iStationType != 0){
						points[0] = 2;
						points[1] = 2;
					}
					break;
				case 16:
				case 256:
				case 16777728:
				case 16778240:
					if(m_bSupportedHighQuality){
						if(m_iPortType == 3 || m_bHighQualityPrintting){
							iScaling = 2;
						}else{
							iScaling = 3;
						}
					}else{
						iScaling = 3;
					}
					break;
			}
		}

		return iScaling;
	}

	/**
	 * Check rotation parameters and create commands for settings that do not match.
	 * 
	 * @param station Station
	 * @return Transmission data
	 */
	protected byte[] checkRotateCondition(int station){
		// Requires m_RotateData[station] to be non-null. Each setting that differs from the cached
		// rotation state emits a command and updates the cache, so a second call with unchanged
		// settings returns an empty array.
		ByteArray baPrint = new ByteArray();

		if(m_RotateData[station].m_iNowCharacterSet != m_iCharacterSet){
			baPrint.append(m_PrinterSetting.getCharacterSetCommand());
			// The code page is cached with the character set, because only a character-set
			// difference is detected here.
			m_RotateData[station].m_iNowCharacterSet = m_iCharacterSet;
			m_RotateData[station].m_iCodePage = m_iCodePage;
		}
		// Font type
		if(m_RotateData[station].m_iNowLineChars != m_iCharFontType[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getFontCommand(m_iCharFontType[station]));
			m_RotateData[station].m_iNowLineChars = m_iCharFontType[station];
		}
		// Line spacing
		if(m_RotateData[station].m_iNowLineSpace != m_iLineSpacing[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getLineSpaceCommand(m_iLineSpacing[station] * m_StationSetting[station].getVPich()));
			m_RotateData[station].m_iNowLineSpace = m_iLineSpacing[station];
		}
		// Character height
		if(m_RotateData[station].m_iNowCharHigh != m_iLineHeight[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getCharHeightCommand(m_iLineHeight[station]));
			m_RotateData[station].m_iNowCharHigh = m_iLineHeight[station];
		}
		// Letter quality
		if(m_RotateData[station].m_bNowLetterQuality != m_bLetterQuality[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getLetterQualityCommand(m_bLetterQuality[station]));
			m_RotateData[station].m_bNowLetterQuality = m_bLetterQuality[station];
		}
		
		return baPrint.getBytes();
	}

	/**
	 * Check transaction settings parameters and create commands for settings that do not match.
	 * 
	 * @param  station Station
	 * @param  iRotateInfo Rotation info
	 * @return Transmission data
	 * @throws JposException An error occurred during execution of this method
	 */
	protected byte[] checkTransactionCondition(int station, int iRotateInfo) throws JposException{
		// Defaults bMode to true, so the current settings are also recorded in the transaction
		// data.
		return checkTransactionCondition(station, iRotateInfo, true);
	}
	protected byte[] checkTransactionCondition(int station, int iRotateInfo, boolean bMode)	throws JposException{
		ByteArray baPrint = new ByteArray();

		// An empty transaction buffer forces every command out, so the first call of a transaction
		// emits the full set.
		boolean bAll = (m_TransData[station].getData().length == 0)? true: false;
		// A non-zero cursor marks a partial line; the line feed ends it and resets the cursor
		// before the direction command is added.
		if(bAll || m_TransData[station].getNowRotate180() != (iRotateInfo == PTR_RP_ROTATE180)){
			// 0x0A: Line feed
			if(m_TransData[station].getCursor() != 0){
				baPrint.append(0x0a);
				m_TransData[station].setCursor(0);
			}

			baPrint.append("\u001ba\u0000");

			// ESC {: Upside-down printing on/off
			if(iRotateInfo == PTR_RP_ROTATE180){
				baPrint.append(((char)0x1b) + "{" + ((char)0x01));
			}else{
				baPrint.append(((char)0x1b) + "{" + ((char)0x00));
			}
		}

		// These comparisons do not update the transaction data one at a time. The values are
		// stored together at the end only when bMode is true, so calls with bMode false keep
		// emitting the same commands.
		if(bAll || m_TransData[station].getNowCharacterSet() != m_iCharacterSet){
			baPrint.append(m_PrinterSetting.getCharacterSetCommand());
		}

		if(bAll || m_TransData[station].getNowLineChars() != m_iCharFontType[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getFontCommand(m_iCharFontType[station]));
		}

		if(bAll || m_TransData[station].getNowLineSpace() != m_iLineSpacing[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getLineSpaceCommand(m_iLineSpacing[station] * m_StationSetting[station].getVPich()));
		}

		if(bAll || m_TransData[station].getNowCharHigh() != m_iLineHeight[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getCharHeightCommand(m_iLineHeight[station]));
		}

		if(bAll || m_TransData[station].getNowLetterQuality() != m_bLetterQuality[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getLetterQualityCommand(m_bLetterQuality[station]));
		}

		if(bMode){
			m_TransData[station].setTransactionProperties(m_iCharacterSet, m_iCharFontType[station], m_iLineSpacing[station],
													m_iLineHeight[station], m_bLetterQuality[station]);
		}

		return baPrint.getBytes();
	}

	/**
	 * Print two texts on two stations.
	 * 
	 * @param station Print station
	 * @param strJ Printing data
	 * @param strJCont Printing data for the second station; strJ is used when empty
	 * @exception JposException
	 */
	protected void actualPrintTwoNormal(int station, String strJ, String strJCont)	throws JposException{
		// Rotation check
		switch(m_iRotateMode[0]){
			// Only station 0's rotation and transaction state are checked, whatever the station
			// argument is.
			case PTR_RP_RIGHT90:
			case PTR_RP_LEFT90:
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Sideways printing in progress");
			case PTR_RP_ROTATE180:
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Upside down printing in progress");
		}
		// Transaction printing in progress
		if(m_bTransactionMode[0])	{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Transaction printing in progress");
		}

		// Each station gets its own builder with its own settings and CR capability, sharing the
		// code page, map mode and cut-line count.
		CreateData cJou = new CreateData(m_StationSetting[0]);		// Data for the first station
		cJou.setProperties(m_iCodePage, m_iMapMode, m_StationSetting[0].getCanCR(), m_iRecLinesToPaperCut, false);
		CreateData cJouS = new CreateData(m_StationSetting[1]);	// Data for the second station
		cJouS.setProperties(m_iCodePage, m_iMapMode, m_StationSetting[1].getCanCR(), m_iRecLinesToPaperCut, false);

		byte[] bJCmd = cJou.create(strJ, m_iKanjiType != 0);
		byte[] bJContCmd;
		// A null or empty second text reuses strJ, so the same text prints on both stations.
		if(strJCont != null && strJCont.length()!=0){
			bJContCmd = cJouS.create(strJCont, m_iKanjiType != 0);
		} else {
			bJContCmd = cJouS.create(strJ, m_iKanjiType != 0);
		}

		// Each TransmitInfo is marked with whether its builder needs a trailing feed.
		TransmitInfo[] sendInfo = {getTransmitInfo(0),
									getTransmitInfo(1)};
		sendInfo[0].setMustFeed(cJou.getNeedFeed());
		sendInfo[1].setMustFeed(cJouS.getNeedFeed());

		ByteArray baPrint = new ByteArray(bJCmd);

		// 0x0A: Line feed
		if(cJou.getCursor() != 0){
			baPrint.append(0x0a);
		}

		// Select the paper for the following data
		baPrint.append(((char)0x1b) + "c0" + ((char)0x01));
		// The second station's font is sent after the paper switch and before its text.
		baPrint.append(m_StationSetting[1].m_SetCmd.getFontCommand(m_iCharFontType[1]));

		baPrint.append(bJContCmd);

		// 0x0A: Line feed
		if(cJouS.getCursor() != 0){
			baPrint.append(0x0a);
		}

		// The two calls differ only in the fifth OutputInfo argument, which follows m_bAsyncMode.
		if(!m_bAsyncMode){
			dataOutput(new OutputInfo(station, baPrint.getBytes(), m_iTransmitType, sendInfo, false, false, true, true));
		} else {
			dataOutput(new OutputInfo(station, baPrint.getBytes(), m_iTransmitType, sendInfo, true, false, true, true));
		}
		
		// Statistics are recorded under 2 for the first builder and under 1 for the second.
		m_objPrinterStat.setForPrintMethod(2, cJou);
		m_objPrinterStat.setForPrintMethod(1, cJouS);
	}

	/**
	 * Check whether rotation is supported by the printer.
	 * 
	 * @param iPos Print station
	 * @param iRotate Rotation information
	 * @param bCheckRotate Check rotation capability
	 * @param bCheckBitmap Check bitmap processing
	 * @param bCheckBarCode Check barcode processing
	 * @exception JposException
	 */
	protected void checkRotatePrint(int iPos, int iRotate, boolean bCheckRotate, boolean bCheckBitmap, boolean bCheckBarCode) throws JposException{
		// Supported check
		switch(iPos){
			// For the receipt, each enabled check rejects R90, L90 or 180 when the capability flag
			// or the rotation list does not allow it, with error 1007. A normal-direction request
			// passes every check.
			case PTR_S_RECEIPT:
				// Check rotation capability
				if(bCheckRotate && ( (iRotate == PTR_RP_RIGHT90 && !m_bCapRecRight90) || (iRotate == PTR_RP_LEFT90 && !m_bCapRecLeft90)
					|| (iRotate == PTR_RP_ROTATE180 && !m_bCapRecRotate180) ) ) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported	
				}	
				// Check bitmap / barcode print
				if(bCheckBitmap && ((m_strRecBitmapRotationList.indexOf("R90") == -1 &&  iRotate == PTR_RP_RIGHT90) ||
					(m_strRecBitmapRotationList.indexOf("L90") == -1 &&  iRotate == PTR_RP_LEFT90) ||
					(m_strRecBitmapRotationList.indexOf("180") == -1 &&  iRotate == PTR_RP_ROTATE180) ) ){
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported
				}
				if(bCheckBarCode && ((m_strRecBarCodeRotationList.indexOf("R90")==-1 && iRotate == PTR_RP_RIGHT90) ||
					(m_strRecBarCodeRotationList.indexOf("L90")==-1 && iRotate == PTR_RP_LEFT90) ||
					(m_strRecBarCodeRotationList.indexOf("180")==-1 && iRotate == PTR_RP_ROTATE180) )){
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported
				}
				break;
			// The slip repeats the receipt checks with the slip flags and lists; any other station
			// passes with no checks.
			case PTR_S_SLIP:
				// Check rotation capability
				if(bCheckRotate && ( (iRotate==PTR_RP_RIGHT90 && !m_bCapSlpRight90) || (iRotate==PTR_RP_LEFT90 && !m_bCapSlpLeft90) ||
						(iRotate==PTR_RP_ROTATE180 && !m_bCapSlpRotate180) ) ) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported
				}
				// Check bitmap / barcode print
				if(bCheckBitmap && ((m_strSlpBitmapRotationList.indexOf("R90") == -1 && iRotate==PTR_RP_RIGHT90) ||
						(m_strSlpBitmapRotationList.indexOf("L90") == -1 && iRotate==PTR_RP_LEFT90) ||
						(m_strSlpBitmapRotationList.indexOf("180") == -1 && iRotate==PTR_RP_ROTATE180) ) ){
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported
				}
				if(bCheckBarCode && ((m_strSlpBarCodeRotationList.indexOf("R90") == -1 && iRotate==PTR_RP_RIGHT90) ||
						(m_strSlpBarCodeRotationList.indexOf("L90") ==-1 && iRotate==PTR_RP_LEFT90) ||
						(m_strSlpBarCodeRotationList.indexOf("180") ==-1 && iRotate==PTR_RP_ROTATE180)))	{
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported
				}
				break;
		}
	}

	/**
	 * Execute rotation printing.
	 * 
	 * @param station Print station
	 * @param iRotate Rotation information
	 * @throws JposException
	 */
	protected void actualRotatePrint(int station, int iRotate) throws JposException{
		// Rotation information without the barcode / bitmap flags
		int iRotateMode = iRotate & (~PTR_RP_BARCODE &  ~PTR_RP_BITMAP);
		// The barcode and bitmap bits are masked off first, so a flagged request in the current
		// direction compares equal and does nothing. On a real change, existing rotation or
		// transaction state is flushed through sendRotateData before the rotation data is
		// reinitialized.
		if(m_iRotateMode[station] != iRotateMode){

			// Different printing direction from last time
			if((m_RotateData[station] != null) || (m_TransData[station] != null)){
				sendRotateData(station, iRotateMode);
			}
			// Initialize rotation data
			initRotateData(station, iRotateMode);
		}
		// Both values are stored even when the direction is unchanged, so the raw value always
		// carries the latest request's flags.
		m_iRotateMode[station] = iRotateMode;
		m_iOrgRotateMode[station] = iRotate;
	}

	/*
	 * Builds and queues printer command streams for rotated page-mode printing and for registering
	 * bitmap images on each station. Rotated printing is a two-step session: initRotateData copies the
	 * station's current text settings and transmit info into a CreateRotateData builder, and
	 * sendRotateData wraps that builder's page data in page-mode setup and restore commands. It then
	 * hands the result either to the station's ICreateTransData builder or straight to dataOutput.
	 * actualSetBitmap decides, per bitmap index, whether an image is kept as temporary print data,
	 * downloaded to the printer's bitmap or column area, or stored in NV memory, and records the
	 * outcome in the station's BitmapInfo table.
	 */

    /**
     * Ends a rotation session started by initRotateData for the same Station. The page-mode block
     * only runs when m_bSetRotateData[Station] is true, and it reads
     * m_StartRotateTransmitInfo[Station], so that value must not be null then. On every path that
     * returns normally, the saved transmit info and the builder slot are cleared, so each session
     * is used once. If dataOutput throws, the builder's data is undone rather than flushed, and
     * the exception propagates before the clearing at the end.
     */
    protected void sendRotateData(int Station, int rotationstyle) throws JposException {
        // Commands of queues
        ByteArray PrintData = new ByteArray();

        // Rotated page data
        byte PageData[] = new byte[0];

        /****************************************************/
        /*** Format and queue the relevant command.						*/
        /*** When rotation printing is enables, it must be		*/
        /*** transferred using highest priority.				*/
        /****************************************************/

        if (m_bSetRotateData[Station]) {
            // Takes the rotated page bytes held by the builder; they are appended after the
            // page-mode setup commands and before FF.
            PageData = m_RotateData[Station].getRotateData();

            // Print-area width in dots is characters per line times horizontal pitch, for example
            // 42 columns times 12 dots gives 504.
            int XPichs = m_StationSetting[Station].getLineWidth() * m_StationSetting[Station].getHPich();
            // Print-area height in dots is the builder's page height in lines times vertical
            // pitch. A result of 0 means nothing was written, and then only the restore commands
            // are produced.
            int YPichs = (m_RotateData[Station].m_iPageHeight) * m_StationSetting[Station].getVPich();
            // Check whether data has been entered.
            if (YPichs != 0) {
                // Number of lines fed before printing
                int BeforeFeed = m_RotateData[Station].getFeedBeforePrint();

                // Feeds before the page are sent as a unit feed of lines times vertical pitch, so
                // 2 lines at a pitch of 24 feed 48 units.
                if (BeforeFeed > 0) {
                    // Send a Line Feed Command.
                    PrintData.append(m_StationSetting[Station].m_SetCmd.getUnitFeedCommand(BeforeFeed * m_StationSetting[Station].getVPich()));
                }

                // Eight parameter bytes for ESC W: X origin, Y origin, width and height, each as a
                // low byte followed by a high byte.
                byte SetNVRamCmd1[] = new byte[8];

                // For station type 1 the height gets 2 extra dots but never exceeds the page-mode
                // width times vertical pitch. For example, 240 becomes 242 unless that limit is
                // lower.
                if (m_iStationType[Station] == 1) {
                    // Add 2 dots to the print area, limited to the page mode width.
                    YPichs += 2;

                    // The limit is compared in dots, so both sides are multiplied by the same
                    // vertical pitch.
                    if (YPichs > m_StationSetting[Station].getPageModeWidth() * m_StationSetting[Station].getVPich()) {
                        YPichs = m_StationSetting[Station].getPageModeWidth() * m_StationSetting[Station].getVPich();
                    }
                }

                // The print area always starts at X = 0, Y = 0, so the first four parameter bytes
                // are zero.
                SetNVRamCmd1[0] = (byte) 0x00;        // Specify the starting X position of the printable area for printer drawings, transmitting data of the first byte.
                SetNVRamCmd1[1] = (byte) 0x00;        // Specify the starting X position of the printable area for printer drawings, transmitting data of the second byte.
                SetNVRamCmd1[2] = (byte) 0x00;        // Specify the starting Y position of the printable area for printer drawings, transmitting data of the first byte.
                SetNVRamCmd1[3] = (byte) 0x00;        // Specify the starting Y position of the printable area for printer drawings, transmitting data of the second byte.
                // Low byte of the width. Values above 127 are shifted into signed byte range,
                // which yields the same bit pattern as a plain cast: 504 % 256 = 248, stored as
                // -8, which is 0xF8.
                SetNVRamCmd1[4] = (byte) ((XPichs % 256) > 127 ? (XPichs % 256) - 256 : (XPichs % 256));    // Specify the size (X direction) of print space, transmitting data of the first byte.
                // High byte of the width: 504 / 256 = 1, so 504 is sent as F8 01. Widths of 65536
                // or more would not fit in two bytes.
                SetNVRamCmd1[5] = (byte) ((XPichs / 256));    // Specify the size (X direction) of print space, transmitting data of the second byte.
                // Low byte of the height, derived the same way as the width's low byte.
                SetNVRamCmd1[6] = (byte) ((YPichs % 256) > 127 ? (YPichs % 256) - 256 : (YPichs % 256));    // Specify the size (Y direction) of print space, transmitting data of the first byte.
                // High byte of the height; a height of 242 gives F2 00.
                SetNVRamCmd1[7] = (byte) ((YPichs / 256));    // Specify the size (Y direction) of print space, transmitting data of the second byte.

                // A command specifying rotation directions
                PrintData.append("\u001bT");
                // The ESC T direction argument is 1 when the station's rotate mode is 258 and 3
                // for every other mode.
                if (m_iRotateMode[Station] == 258) {
                    // ByteArray.append with an int adds the direction value after the two ESC T
                    // bytes.
                    PrintData.append(1);
                } else {
                    // Any mode other than 258 takes this branch, including the initial value 1.
                    PrintData.append(3);
                }

                // Store the ESC W command to specify the print space.
                PrintData.append("\u001bW");
                // The eight area bytes must directly follow ESC W, because the printer reads them
                // as its parameters.
                PrintData.append(SetNVRamCmd1);

                // ESC L: select page mode.
                PrintData.append("\u001bL");
                // Inside the page, the character set, font, spacing, height and quality are the
                // ones saved when the session began, not the current ones, so text in the rotated
                // page matches the state at initRotateData.
                PrintData.append(m_PrinterSetting.getCharacterSetCommand(m_StartRotateTransmitInfo[Station].getCharacterSet()));

                // Send the commands specifying the existing font.
                PrintData.append(m_StationSetting[Station].m_SetCmd.getFontCommand(m_StartRotateTransmitInfo[Station].getFont()));
                // Send the command specifying the line spacing.
                PrintData.append(m_StationSetting[Station].m_SetCmd.getLineSpaceCommand(m_StartRotateTransmitInfo[Station].getLineSpace() * m_StationSetting[Station].getHPich()));
                // Send the command specifying the character height.
                PrintData.append(m_StationSetting[Station].m_SetCmd.getCharHeightCommand(m_StartRotateTransmitInfo[Station].getCharHeight()));

                // Send the command specifying the printing quality.
                PrintData.append(m_StationSetting[Station].m_SetCmd.getLetterQualityCommand(m_StartRotateTransmitInfo[Station].getLetterQuality()));

                // Data
                PrintData.append(PageData);

                // FF: print the page mode data.
                PrintData.append((byte) 0x0c);                        // FF

                // ESC a 0: left justification.
                PrintData.append("\u001ba\0");

                // Number of lines fed after printing
                int AfterFeed = m_RotateData[Station].getFeedAfterPrint();
                // Feeds after the page use the same lines times vertical pitch conversion as the
                // feed before it.
                if (AfterFeed > 0) {
                    // Send a Line Feed Command.
                    PrintData.append(m_StationSetting[Station].m_SetCmd.getUnitFeedCommand(AfterFeed * m_StationSetting[Station].getVPich()));
                }
            }

            // Set parameters to the previous condition.
            // Restore the character set.
            PrintData.append(m_PrinterSetting.getCharacterSetCommand());

            // Restore the font, line spacing, character height and print quality.
            PrintData.append(m_StationSetting[Station].m_SetCmd.getFontCommand(m_iCharFontType[Station]));

            // Restoring the station's current settings after the page ensures later normal
            // printing does not inherit the session's page-mode settings.
            PrintData.append(m_StationSetting[Station].m_SetCmd.getLineSpaceCommand(m_iLineSpacing[Station] * m_StationSetting[Station].getVPich()));

            // Restores the current character height from m_iLineHeight for the station.
            PrintData.append(m_StationSetting[Station].m_SetCmd.getCharHeightCommand(m_iLineHeight[Station]));

            // Restores the station's current letter-quality flag.
            PrintData.append(m_StationSetting[Station].m_SetCmd.getLetterQualityCommand(m_bLetterQuality[Station]));
        }

        //====================================================================
        if (m_TransData[Station] != null)       // When Class CreateTransData is used.
        {
            // Check the current printer state. If any of them are impossible, return an error.
            byte ComData[] = checkTransactionCondition(Station, rotationstyle);

            // Set the parameters of the queue for creation
            m_TransData[Station].setProperties(
                    m_iCodePage,
                    m_iMapMode,
                    m_StationSetting[Station].getCanCR(),
                    m_iRecLinesToPaperCut,
                    (rotationstyle == 259)
            );

            // The data that the printing commands and class data arranged side by side.
            PrintData.append(ComData);

            // If a command has been sent.
            if (PrintData.getBytes().length != 0) {
                // If the cursor is not at the start of a line, insert a line feed first.
                if (m_TransData[Station].getCursor() != 0) {
                    // A leading byte 10 (LF) is inserted when the builder's cursor is mid-line, so
                    // the rotated block starts on a fresh line. The cursor is then reset to 0 to
                    // match.
                    PrintData.insert(0, 10);
                    // Keeps the builder's cursor consistent with the inserted line feed.
                    m_TransData[Station].setCursor(0);
                }

                // Formatted command
                m_TransData[Station].setData(PrintData.getBytes());
            }
        } else                                  // When Class CreateTransData is not used
        {
            // If a command has been sent.
            if (PrintData.getBytes().length != 0) {
                // Temporary transmission information
                TransmitInfo ObjTransmitStart[] = {m_StartRotateTransmitInfo[Station]};
                // The end-of-output transmit info is the station's state at this moment, after the
                // restore commands have been queued.
                TransmitInfo ObjTransmitEnd[] = {getTransmitInfo(Station)};

                // Forces a feed at the end of this output, matching the must-feed flag set on the
                // start info in initRotateData.
                ObjTransmitEnd[0].setMustFeed(true);
                // Output priority is 2 for every station except index 2, which uses 4.
                int Priority = 2;
                // Only Station value 2 switches to the other priority.
                if (Station == 2) {
                    Priority = 4;
                }

                // The start and end transmit info are wrapped in one-element arrays as OutputInfo
                // expects. They pass the session's starting state and the current state along with
                // the bytes.
                OutputInfo outInfo = new OutputInfo(Priority,
                        PrintData.getBytes(),
                        m_iTransmitType,
                        ObjTransmitStart, ObjTransmitEnd, m_bAsyncMode, false, true, true);
                // A failure here must leave the builder's data recoverable, so flushing is delayed
                // until output succeeds.
                try {
                    dataOutput(outInfo);
                } catch (JposException e) {
                    // Rolls the builder back before rethrowing, so the rotated data can be sent
                    // again. The session fields are not cleared on this path.
                    m_RotateData[Station].undoRotateData();
                    throw e;
                }

                // Discards held data in CreateRotateData.
                m_RotateData[Station].flushRotateData();
            }
        }

        // Clearing the saved info and the builder ends the session; a new initRotateData is needed
        // before the next rotated print.
        m_StartRotateTransmitInfo[Station] = null;

        // Destroy the class.
        m_RotateData[Station] = null;
    }

    /**
     * Starts a rotation session for Station. For styles other than 1 and 259, it creates a new
     * CreateRotateData and seeds it with the current code page, map mode, CR capability, character
     * set, font, spacing, height and letter quality. It also saves a copy of the current transmit
     * info for sendRotateData to use. For styles 1 and 259 no builder is created. Both branches
     * clear m_bSetRotateData, so a new session never starts with rotated data already marked as
     * present.
     */
    protected void initRotateData(int Station, int rotationstyle) throws JposException {
        // When the rotation is neither normal nor 180 degrees
        if (rotationstyle != 1 && rotationstyle != 259) {
            // Create an instance of the rotation printing class.
            m_RotateData[Station] = new CreateRotateData(m_StationSetting[Station]);

            // The builder copies these values at creation. Later changes to the service fields do
            // not reach it during the session.
            m_RotateData[Station].m_bCanCR = m_StationSetting[Station].getCanCR();
            m_RotateData[Station].m_iCodePage = m_iCodePage;
            m_RotateData[Station].m_iMapMode = m_iMapMode;


            // The baseline offset given to the builder is 9 dots for station type 0 and 21 for
            // every other station type.
            if (m_iStationType[Station] == 0) {
                m_RotateData[Station].m_iBaseLineDot = 9;
            } else {
                m_RotateData[Station].m_iBaseLineDot = 21;
            }

            // The current character set is recorded so the builder starts from the same state the
            // service holds.
            m_RotateData[Station].m_iNowCharacterSet = m_iCharacterSet;

            // Description of the font type for each station
            m_RotateData[Station].m_iNowLineChars = m_iCharFontType[Station];

            // The line spacing for each station
            m_RotateData[Station].m_iNowLineSpace = m_iLineSpacing[Station];

            // The character height for each station
            m_RotateData[Station].m_iNowCharHigh = m_iLineHeight[Station];

            // The letter quality setting for each station
            m_RotateData[Station].m_bNowLetterQuality = m_bLetterQuality[Station];

            // Obtain the current transmit information and temporarily save it.
            m_StartRotateTransmitInfo[Station] = getTransmitInfo(Station);
            // The saved start info always requests a feed and has 180-degree rotation turned off,
            // whatever the current transmit state says.
            m_StartRotateTransmitInfo[Station].setMustFeed(true);
            m_StartRotateTransmitInfo[Station].setRotate180(false);

            // Initialize the setrotation parameter.
            m_bSetRotateData[Station] = false;
        }
        // When the rotation is normal or 180 degrees
        else {
            // Initialize the setrotation parameter.
            m_bSetRotateData[Station] = false;
        }
    }

    /**
     * Create the image for a bitmap index and store its print data.
     *
     * @param Num      The bitmap index.
     * @param Station  Type of printer output station.
     * @param FileName The image file name.
     * @param Width    The image width.
     * @param Margin   The horizontal print position.
     */
    protected void actualSetBitmap(int Num, int Station, String FileName,
                                   int Width, int Margin) throws JposException {
        // Every JposException from this method passes through one handler at the end, which
        // renumbers two extended codes before rethrowing.
        try {
            // Image data management
            ImageData TempImageData = new ImageData();

            // The bitmap type selected when the bitmap was set
            TempImageData.m_iBitmapType = m_iCurrentSetBitmapType[Station];
            // Flag indicating whether a download occurred or not
            boolean bDownload = false;
            // For the temporary image index
            if (Num == m_StationSetting[Station].m_SetCmd.m_iTempBmpInfoNum) {
                // If the Rotate90 image has been set.
                if ((m_iCurrentBitmapType[Station] & 0x00000003) == 3) {
                    // For the temporary index, a Rotate90 setting (low two bits both set) builds
                    // the print data as type 1. The stored entry still records the full current
                    // type.
                    TempImageData.m_iBitmapType = 1;
                } else    // Other than Rotate90.
                {
                    // Any type without both low bits set is built exactly as the current bitmap
                    // type.
                    TempImageData.m_iBitmapType = m_iCurrentBitmapType[Station];    // Create the image as is.
                }

                // Create a temporary image.
                getImageData(Station, FileName, Width, Margin, TempImageData, false);
                // actualPrintBitmap fills m_baPrintCommand and the size fields of TempImageData,
                // which are copied into the new BitmapInfo below.
                actualPrintBitmap(Station, Margin, TempImageData, false);

                // Create bitmap class.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] = new BitmapInfo();

                // Set the parameters to the bitmap class.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintData = TempImageData.m_baPrintCommand;
                // The entry records the current type, including the Rotate90 bits, rather than the
                // type 1 that was actually built.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType = m_iCurrentBitmapType[Station];
                // Stored width and height are in dots after scaling, for example 100 pixels at a
                // horizontal scale of 2 store 200.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iWidth = TempImageData.m_iWidth * TempImageData.m_iwScale;
                // Height is scaled by the vertical factor in the same way as the width.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iHeight = TempImageData.m_iHeight * TempImageData.m_ihScale;
                // Line-dot values come straight from the generated image and are not scaled here.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLineDot = TempImageData.m_iLineDot;
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLastLineDot = TempImageData.m_iLastLineDot;
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_ImageCommand = TempImageData.m_ImageCommand;

                // When using Rotate90
                if ((m_iCurrentBitmapType[Station] & 0x00000003) == 3) {
                    // The print data for Rotate90
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintDataForRotate90 = TempImageData.m_baPrintCommand;

                    // In the Rotate90 case, the same generated data also fills the Rotate90
                    // fields, so both sets hold identical values.
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iWidthForRotate90 = TempImageData.m_iWidth * TempImageData.m_iwScale;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iHeightForRotate90 = TempImageData.m_iHeight * TempImageData.m_ihScale;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLineDotForRotate90 = TempImageData.m_iLineDot;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLastLineDotForRotate90 = TempImageData.m_iLastLineDot;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_ImageCommandForRotate90 = TempImageData.m_ImageCommand;
                }

                // The temporary index never reaches the NV, download or column paths.
                return;
            }

            // The NV path is chosen from the type that was current when the bitmap was set, not
            // from the current bitmap type.
            if ((TempImageData.m_iBitmapType & 0x1000000) == 0x1000000)    // For NVRAM Download printing
            {
                // -1 marks "no NV key yet". Both the lookup and the store report their result
                // through this value.
                int KeyCode = -1;
                // 0 means the index had no previous entry, so the later check for 128 cannot
                // match.
                int BackUpBitmapType = 0;

                // Remember the type of the image previously stored at this index.
                if (m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] != null) {
                    // Saves the type of the image being replaced, because the check after a
                    // successful NV store needs it.
                    BackUpBitmapType = m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType;
                }

                // Clears the low nine bits of the set type while keeping the NV flag, for example
                // 0x1000080 becomes 0x1000000.
                TempImageData.m_iBitmapType = m_iCurrentSetBitmapType[Station] & 0xfffffe00;
                // The image must be built before the lookup, because the lookup compares
                // TempImageData against existing NV images.
                getImageData(Station, FileName, Width, Margin, TempImageData, false);

                // First, check whether the same image is registered.
                KeyCode = checkNVDownliadImage(Num, Station, Margin, TempImageData);

                // If it is not yet downloaded.
                if (KeyCode == -1 && Num < 9) {
                    // Delete the existing image data.
                    deleteImageData(Num, Station, TempImageData.m_iBitmapType);

                    // Only indexes below 9 are stored to NV memory when no match is found. Higher
                    // indexes with no match fall through to the non-NV paths.
                    KeyCode = setNVDownloadImage(Num, Station, Margin, TempImageData);
                }

                // If print data is downloaded.
                // (otherwise temporary print)
                if (KeyCode != -1) {
                    // Records the NV key on the entry at this index so later printing can refer to
                    // it.
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iKeyCode = KeyCode;
                    // If the replaced entry owned the station type's download area, that ownership
                    // ends here.
                    if (BackUpBitmapType == 128) {
                        // The flag is cleared per station type, which frees the area for any
                        // station of that type.
                        m_bSetDownload[m_iStationType[Station]] = false;
                    }
                    // Queues a DirectIO event with number 110, value 3 and the key code. The
                    // download paths use value 2 and the temporary path uses value 1.
                    addEventObject(new DirectIOEvent(m_EventSource,
                            110,
                            3,
                            new Integer(KeyCode))
                    );
                    // Reports one NV write to the printer statistics, then stops, because the
                    // image is fully registered.
                    m_objPrinterStat.setNVWriteCount(1);
                    // A successful NV registration skips the download and temporary paths
                    // entirely.
                    return;
                }
                // Without an NV key, only the low nine bits are kept. For example, 0x1000080
                // becomes 128 and continues on the bitmap download path.
                TempImageData.m_iBitmapType = m_iCurrentSetBitmapType[Station] & 0x000001ff;
            }

            // For Bitmap Download printing
            if (TempImageData.m_iBitmapType == 128) {
                // The download area is held by another image.
                if (m_bSetDownload[m_iStationType[Station]]
                        && ((m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] == null)
                        || (m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType != 128))) {
                    // Skip this block.
                } else {
                    // The download runs when the station type's area is free, or when this index
                    // already owns it with type 128.
                    try {
                        // setDownloadImage sends the image, replaces the entry at Num and sets the
                        // download flag for the station type.
                        setDownloadImage(Num, Station, FileName, Width, Margin, TempImageData);
                        bDownload = true;
                        // The value-2 event is only queued when NVRAM is in use.
                        if (m_bUsedNVRAM) {
                            addEventObject(new DirectIOEvent(m_EventSource,
                                    110,
                                    2,
                                    new Integer(0))
                            );
                        }
                    } catch (JposException e) {
                        // With NVRAM in use, this one error code pair makes the method fall back
                        // to temporary printing instead of failing. Every other error is rethrown.
                        if (m_bUsedNVRAM
                                && e.getErrorCode() == 114
                                && e.getErrorCodeExtended() == 206) {
                            // Fall back to a temporary image.
                            bDownload = false;
                        } else {
                            // Errors other than that code pair abort the method through the outer
                            // handler.
                            throw e;
                        }
                    }
                }
            }
            // For column download
            else if (TempImageData.m_iBitmapType == 256) {
                // Create the image data.
                getImageData(Station, FileName, Width, Margin, TempImageData, false);

                // The existing data at this index is deleted before the column image is stored.
                deleteImageData(Num, Station);
                // The helper's boolean result decides whether temporary print data still has to be
                // built.
                bDownload = setDownloadColumnImage(Num, Station, Margin, TempImageData);
                // As with the bitmap download, the value-2 event is only queued when NVRAM is used
                // and the download succeeded.
                if (bDownload && m_bUsedNVRAM) {
                    addEventObject(new DirectIOEvent(m_EventSource,
                            110,
                            2,
                            new Integer(0))
                    );
                }
            }

            // When temporary printing
            if (!bDownload) {
                // The downloaded image at this index is replaced.
                if (m_bSetDownload[m_iStationType[Station]]
                        && (m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] != null)
                        && (m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType == 128)) {
                    // Replacing the index that owned the download area leaves that area free for
                    // other indexes.
                    m_bSetDownload[m_iStationType[Station]] = false;
                }

                // If the Rotate90 image has been set.
                if ((m_iCurrentBitmapType[Station] & 0x00000003) == 3) {
                    // On this path a Rotate90 setting builds the normal image as type 2. The
                    // temporary-index path uses type 1.
                    TempImageData.m_iBitmapType = 2;
                } else    // Other than Rotate90.
                {
                    // Without the Rotate90 bits, the image is built with the current bitmap type
                    // unchanged.
                    TempImageData.m_iBitmapType = m_iCurrentBitmapType[Station];    //    Create the image as is.
                }

                // Create the image data.
                getImageData(Station, FileName, Width, Margin, TempImageData, false);
                // Normal-orientation data is built first, and its fields are copied before
                // TempImageData is reused for the 180-degree image.
                actualPrintBitmap(Station, Margin, TempImageData, false);

                // Create a bitmap class instance.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] = new BitmapInfo();

                // Set the parameters to the bitmap class.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintData = TempImageData.m_baPrintCommand;
                // Stores the type that was built. The Rotate90 branch below overwrites it with the
                // full current type.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType = TempImageData.m_iBitmapType;
                // Width is stored in scaled dots, as on the temporary-index path.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iWidth = TempImageData.m_iWidth * TempImageData.m_iwScale;
                // Height is stored in scaled dots.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iHeight = TempImageData.m_iHeight * TempImageData.m_ihScale;
                // Line-dot counts come from the normal-orientation build.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLineDot = TempImageData.m_iLineDot;
                // The last line-dot count also comes from the normal-orientation build.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLastLineDot = TempImageData.m_iLastLineDot;
                // The command bytes are taken before TempImageData is rebuilt for 180 degrees.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_ImageCommand = TempImageData.m_ImageCommand;

                // Create a rotate 180 image.
                getImageData(Station, FileName, Width, Margin, TempImageData, true);
                // Rebuilds TempImageData upside down. Only its print command is kept, so the
                // 180-degree variant shares the normal size fields.
                actualPrintBitmap(Station, Margin, TempImageData, true);

                // Set the print data for Rotate180.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintDataForRotate180 = TempImageData.m_baPrintCommand;

                // If the Rotate90 image has been set.
                if ((m_iCurrentBitmapType[Station] & 0x00000003) == 3) {
                    // Create a Rotate90 image.
                    ImageData TempImageDataRotate90 = new ImageData();
                    // A separate ImageData object built as type 1 holds the Rotate90 variant, so
                    // the normal and 180-degree results are left unchanged.
                    TempImageDataRotate90.m_iBitmapType = 1;
                    // The Rotate90 variant is built from the same file, width and margin as the
                    // normal image.
                    getImageData(Station, FileName, Width, Margin, TempImageDataRotate90, false);
                    // actualPrintBitmap fills the Rotate90 object's print command and size fields.
                    actualPrintBitmap(Station, Margin, TempImageDataRotate90, false);

                    // Set the parameters, except for the data.
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType = m_iCurrentBitmapType[Station];

                    // The print data for Rotate90
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintDataForRotate90 = TempImageDataRotate90.m_baPrintCommand;

                    // Rotate90 sizes are again stored in scaled dots.
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iWidthForRotate90 = TempImageDataRotate90.m_iWidth * TempImageData.m_iwScale;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iHeightForRotate90 = TempImageDataRotate90.m_iHeight * TempImageData.m_ihScale;
                    // Rotate90 line-dot values are copied unscaled, as on the other paths.
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLineDotForRotate90 = TempImageDataRotate90.m_iLineDot;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLastLineDotForRotate90 = TempImageDataRotate90.m_iLastLineDot;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_ImageCommandForRotate90 = TempImageDataRotate90.m_ImageCommand;
                }

                // A temporary registration queues value 1 only when NVRAM is in use.
                if (m_bUsedNVRAM) {
                    // Same event number 110 as the other paths; only the value differs.
                    addEventObject(new DirectIOEvent(m_EventSource,
                            110,
                            1,
                            new Integer(0))
                    );
                }
            }
        } catch (JposException e) {
            // Extended code 7003 is rethrown as code 106 with extended code 7004.
            if (e.getErrorCodeExtended() == 7003) {
                // getObject builds the replacement exception from the code and extended code
                // given.
                throw JposExceptionEx.getObject(106, 7004);
            } else if (e.getErrorCodeExtended() == 7004) {
                // Extended code 7004 becomes 7005. Each mapping applies once, because the rethrown
                // exception leaves the method.
                throw JposExceptionEx.getObject(106, 7005);
            }
            // All other exceptions propagate unchanged.
            throw e;
        }
    }

    /**
     * Set Download image
     *
     * @param Num                Image index.
     * @param Station            Type of printer output station.
     * @param ImageFileName Image file name
     * @param ImageFileNameType The image width.
     * @param Alignment     Alignment
     * @param ImageData     The image data to be processed.
     */
    protected void setDownloadImage(int Num, int Station,
                                    String ImageFileName,
                                    int ImageFileNameType,
                                    int Alignment,
                                    ImageData ImageData) throws JposException {
        // Create a bitmap image.
        getImageData(Station, ImageFileName, ImageFileNameType, Alignment, ImageData, false);

        // Create an instance of the class for bitmap data download.
        DownloadBitmap ObjDownloadBitmap = new DownloadBitmap();
        // Holds the bytes that are sent now and also stored on the entry as m_baSendData.
        ByteArray ByDownloadData = new ByteArray();


        // An optional station-specific command string goes ahead of the image data when present.
        if (m_StationSetting[Station].m_SetCmd.m_strChangeSettigSheet != null) {
            // This prefix is sent with the image and is stored as part of m_baSendData.
            ByDownloadData.append(m_StationSetting[Station].m_SetCmd.m_strChangeSettigSheet);
        }

        // The image bytes come from DownloadBitmap.create, which is also given the station's
        // maximum download width, height and size.
        ByDownloadData.append(ObjDownloadBitmap.create(
                ImageData.m_baPrimaryData,        // Bitmap Data
                ImageData.m_iWidth,                // Bitmap Width
                ImageData.m_iHeight,        // Bitmap Height
                m_iMaxDownloadWidth[Station],
                m_iMaxDownloadHeight[Station],
                m_iMaxDownloadSize[Station]
        ));

        // The temporary transmission information
        TransmitInfo ObjTransmitEnd[] = {getTransmitInfo(m_PrinterSetting.getStationIndex(m_iCurrentStation))};
        // The end transmit info comes from the currently selected station and always requests a
        // feed.
        ObjTransmitEnd[0].setMustFeed(true);

        // Download the data to the printer.
        dataOutput(new OutputInfo(
                        0,
                        ByDownloadData.getBytes(),
                        m_iTransmitType,
                        null,
                        false,
                        false,
                        true,
                        false
                )
        );

        // GS / m: print the downloaded bit image.
        byte[] baCommand = {
                29, '/', (byte) 0x00
        };

        // Select the print mode of the downloaded image.
        if (m_bLQ) {
            // The GS / argument is 1 for station type 0 regardless of quality. For other types it
            // is 3 when quality is off, and otherwise stays 0.
            if (m_iStationType[Station] == 0) {
                // Station type 0 always uses argument 1 when m_bLQ is set.
                baCommand[2] = (byte) 0x01;
            }
            // Use the letter quality of the image data.
            else if (!ImageData.m_bLetterQuality) {
                // When m_bLQ is set, quality comes from the image data's own flag.
                baCommand[2] = (byte) 0x03;
            }
        }
        else
        {
            // The same station-type rule applies when m_bLQ is false.
            if (m_iStationType[Station] == 0) {
                // Station type 0 also uses argument 1 on this branch.
                baCommand[2] = (byte) 0x01;
            }
            // Use the letter quality of the station.
            else if (!m_bLetterQuality[Station]) {
                // When m_bLQ is false, quality comes from the station's flag instead.
                baCommand[2] = (byte) 0x03;
            }
        }

        // Print command for the downloaded image.
        ByteArray ByPrintData = new ByteArray();

        // An Alignment of 0 adds no position commands. -2 centres, -3 right-aligns, and any other
        // value sets a left margin.
        if (Alignment != 0) {
            // Centered
            if (Alignment == -2) {
                // Centring uses alignment value 1 for the download print.
                ByPrintData.append(m_StationSetting[Station].m_SetCmd.getAlignmentCommand(0x01));
            }
            // Right-aligned
            else if (Alignment == -3) {
                // Right alignment uses alignment value 2.
                ByPrintData.append(m_StationSetting[Station].m_SetCmd.getAlignmentCommand(0x02));
            }
            // If the text is printed at a position that is the specified horizontal position from the left margin.
            else {
                // Any other value is a column offset converted to dots, for example 5 times a
                // pitch of 12 gives a left margin of 60.
                ByPrintData.append(m_StationSetting[Station].m_SetCmd.getLeftMarginCommand((Alignment) * m_StationSetting[Station].getHPich()));
            }
        }

        // The print command sits between the position command and its reset, so only this image is
        // affected.
        ByPrintData.append(baCommand);

        // Restore the alignment or left margin.
        if (Alignment != 0) {
            // Centered or right-aligned
            if ((Alignment == -2)
                    || (Alignment == -3)) {
                // Restores alignment 0 afterwards so following text is not centred or
                // right-aligned.
                ByPrintData.append(m_StationSetting[Station].m_SetCmd.getAlignmentCommand(0x00));  //default
            }
            // If the text is printed at a position that is the specified horizontal position from the left margin.
            else {
                // Resets the left margin to 0 after the image.
                ByPrintData.append(m_StationSetting[Station].m_SetCmd.getLeftMarginCommand(0x00));    //default
            }
        }

        // Width in dots is pixel width times horizontal scale.
        int ImageDataWidth = ImageData.m_iWidth * ImageData.m_iwScale;
        // Height is rounded up to whole 8-dot rows, then scaled. For example, 20 pixels give 3
        // rows, which is 24 dots at scale 1 or 48 at scale 2.
        int ImageDataHeight = (((ImageData.m_iHeight - 1) / 8) + 1) * (8 * ImageData.m_ihScale);

        // Store the bitmap information for later printing.
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] = new BitmapInfo();
        // The new entry replaces whatever was at this index.
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType = ImageData.m_iBitmapType;
        // Keeps the exact download bytes so the same data can be sent to the printer again later.
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baSendData = ByDownloadData.getBytes();
        // m_baPrintData holds only the position and GS / commands, because the image itself is
        // already in the printer.
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintData = ByPrintData.getBytes();
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iWidth = ImageDataWidth;
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iHeight = ImageDataHeight;
        // Line-dot and last-line-dot are both the full rounded height, so the image is handled as
        // a single band.
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLineDot = ImageDataHeight;
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLastLineDot = ImageDataHeight;
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_ImageCommand = ImageData.m_ImageCommand;

        // Turned on the downloading flag.
        m_bSetDownload[m_iStationType[Station]] = true;
    }

    /**
     * delete Download image data (cache image data and nvmemory image data)
     *
     * @param nIndex  The image index.
     * @param nStation    Type of printer output station.
     */
    protected void deleteImageData(int nIndex, int nStation) throws JposException {
        // Calls the three-argument form with 0 as the third argument; the NV path passes the
        // bitmap type in that position instead.
        deleteImageData(nIndex, nStation, 0);
    }


	/**
	 * Delete of Download Image Data
	 *
	 * @param iIndex	Download Image Number
	 * @param iStation	Station
	 * @param iOption	Option
	 *
	 * @throws JposException	if the output fails or the key code cannot be resolved.
	 */
	protected void deleteImageData(int iIndex,int iStation,int iOption)
	throws JposException{

		byte[]	baSetCmd	= null;
		int		iNativeNum	= iIndex + iStation*m_StationSetting[iStation].m_SetCmd.m_iTempBmpInfoNum;

		// it is image registory file download.
		if((iOption & 0x1000000)==0x1000000){

			// target key code is in device.
			int iKeyCode = checkKeyCode(false);
			int[] iaKeyCode;
			if(iKeyCode != 0){
				if(iKeyCode != -1)	throw new JposException(JPOS_E_ILLEGAL);
				iaKeyCode = m_PrinterSetting.m_ImageControl.getFailureKeyCode();
				if(iaKeyCode.length == 0)	throw new JposException(JPOS_E_ILLEGAL);
				for(int i=0;i<iaKeyCode.length;i++)		deleteNVImage(iaKeyCode[i]);
			}

			baSetCmd = new byte[7];
			baSetCmd[0] = 0x1d;
			baSetCmd[1] = 0x28;
			baSetCmd[2] = 0x4c;
			baSetCmd[3] = 0x02;				// pL (2)
			baSetCmd[4] = 0x00;				// pH (0)
			baSetCmd[5] = 0x30;				// m
			baSetCmd[6] = 0x03;				// fn 0x03
		}else{

			baSetCmd = new byte[16];
			baSetCmd[0] = 0x1d;
			baSetCmd[1] = 0x28;
			baSetCmd[2] = 0x4c;
			baSetCmd[3] = 0x04;				// pL (4)
			baSetCmd[4] = 0x00;				// pH (0)
			baSetCmd[5] = 0x30;				// m
			baSetCmd[6] = 0x52;				// fn 0x52
			baSetCmd[7] = (byte)(iNativeNum+32);// a
			baSetCmd[8] = (byte)(iNativeNum+32);// bx
			baSetCmd[9] = 0x1d;
			baSetCmd[10] = 0x28;
			baSetCmd[11] = 0x4c;
			baSetCmd[12] = 0x02;			// pL (2)
			baSetCmd[13] = 0x00;			// pH (0)
			baSetCmd[14] = 0x30;			// m
			baSetCmd[15] = 0x04;			// fn 0x04
		}

		m_iDownloadFreeSize = -1;

		dataOutput(new OutputInfo(0, baSetCmd,m_iTransmitType, null,false,false,true,false));
		while(true){
			try{Thread.sleep(50);}catch(Exception e){};	// Waiting for results
			if(m_iDownloadFreeSize != -1){
				break;
			}
		}
	}

	/**
	 * Downloads a column image and creates its printing data.
	 *
	 * @param iIndex	Download Image Number
	 * @param iStation	Station
	 * @param iAlignment Allignement
	 * @param imageData	Image Data Object
	 *
	 * @return  true if the image was downloaded
	 *
	 * @throws JposException	if the output fails.
	 */
	protected boolean setDownloadColumnImage(int iIndex,int iStation,int iAlignment,ImageData imageData)
	throws JposException{

		int						iStationType		= m_iStationType[iStation];
		int						iNativeNum			= iIndex + iStation*m_StationSetting[iStation].m_SetCmd.m_iTempBmpInfoNum;
		boolean					bLetterQuality		= m_bLetterQuality[iStation];

		if(m_bLQ && iStationType!=0)	bLetterQuality = imageData.m_bLetterQuality;

		int[]					iScale	= new int[2];
		int iCommandType	= getScaleAndCommandType(iScale,imageData.m_iBitmapType,iStationType,bLetterQuality);


		// RasterImage size
		int	iSize		= ((imageData.m_baPrimaryData.length + 7) / 8 * 8) * imageData.m_baPrimaryData[0].length;
		if(imageData.m_baCustom1Data != null)	iSize *= 2;
		iSize += 16;

		byte[]					baWork				= new byte[0];
		int						iMag				= 1;

		// there is free space, downloads column image.
		if(m_iDownloadFreeSize > iSize){

			// initialization
			ByteArray sendBuff					= new ByteArray();
			ByteArray printBuff					= new ByteArray();

			// scale is x1 and it uses only one dot.
			if(iCommandType == 1){
				iMag				= 1;
				sendBuff.append("\u001d(L\u0004\u000001\u0032\u0032");

			}else{

				// LQ Column image sending data create
				sendBuff.append("\u001d(L\u0004\u000001\u0033\u0033");

				if(iCommandType == 3){
					iMag = 2;
				}

			}
			sendBuff.append((new DownloadBitmapFor2Color_Column()).create(imageData.m_baPrimaryData,imageData.m_baCustom1Data,imageData.m_iWidth,iNativeNum));

			// output download image data
			TransmitInfo[] t = {getTransmitInfo(m_PrinterSetting.getStationIndex(m_iCurrentStation))};
			t[0].setMustFeed(true);
			dataOutput(new OutputInfo(0, sendBuff.getBytes(),m_iTransmitType, t,false,false,true,false));

			// creates printing data.
			if(iAlignment != 0){
				if(iAlignment == -2){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(1));
				}else if(iAlignment == -3){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(2));
				}else{
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(iAlignment*m_StationSetting[iStation].getHPich()));
				}
			}
			printBuff.append("\u001d(L\u0006\u00000U");
			printBuff.append((byte)(iNativeNum+32));
			printBuff.append((byte)(iNativeNum+32));
			printBuff.append(iMag);
			printBuff.append(iMag);
			if(iAlignment != 0){
				if((iAlignment == -2)||(iAlignment == -3)){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(0));
				}else{
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(0));
				}
			}

			// adjusts scale data
			imageData.m_iHeight = ((imageData.m_iHeight -1) / 8 + 1) * 8;
			if(iCommandType == 1){
				imageData.m_iWidth	/= 2;
				imageData.m_iHeight	/= 2;
			}else if(iCommandType == 3){
				imageData.m_iWidth	*= 2;
				imageData.m_iHeight	*= 2;
			}

			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex]								= new BitmapInfo();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iBitmapType					= imageData.m_iBitmapType;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baSendData					= sendBuff.getBytes();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baPrintData					= printBuff.getBytes();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iWidth						= imageData.m_iWidth;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iHeight						= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLineDot						= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLastLineDot					= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_ImageCommand					= imageData.m_ImageCommand;

			return true;
		}

		return false;
	}

	/**
	 * delete of Register data.
	 *
	 * @param iKeyCode	Key Code, -1 deletes all
	 *
	 * @throws JposException	if the output fails.
	 */
	protected void deleteNVImage(int iKeyCode)
	throws JposException{

		byte[]	cmd1	= new byte[9];

		if(iKeyCode == -1){

			cmd1 = new byte[10];
			cmd1[0] = 0x1d;
			cmd1[1] = 0x28;
			cmd1[2] = 0x4c;
			cmd1[3] = 0x05;				// pL (5)
			cmd1[4] = 0x00;				// pH (0)
			cmd1[5] = 0x30;				// m
			cmd1[6] = 0x41;				// fn 0x41
			cmd1[7] = 0x43;				// 'C'
			cmd1[8] = 0x4c;				// 'L'
			cmd1[9] = 0x52;				// 'R'

		}else{

			cmd1[0] = 0x1d;
			cmd1[1] = 0x28;
			cmd1[2] = 0x4c;
			cmd1[3] = 0x04;				// pL (4)
			cmd1[4] = 0x00;				// pH (0)
			cmd1[5] = 0x30;				// m
			cmd1[6] = 0x42;				// fn 0x42
			cmd1[7] = (byte)(iKeyCode/95 +32);				// a
			cmd1[8] = (byte)(iKeyCode%95 +32);				// [key_code]
		}


		dataOutput(new OutputInfo(0, cmd1,m_iTransmitType, null,false,false,true,false));

	}

	/**
	 * Check of Register data.
	 *
	 * @param iIndex	Register Image Number
	 * @param iStation	Station
	 * @param iAlignment Allignement
	 * @param imageData	Register Image Data
	 *
	 * @return	key code
	 *
	 * @throws JposException	if the output fails.
	 */
	protected int checkNVDownliadImage(int iIndex,int iStation,int iAlignment,ImageData imageData)
	throws JposException{
		int						iKeyCode			= -1;
		int						iStationType		= m_iStationType[iStation];
		int						iNativeNum			= iIndex + iStation*2;
		boolean					bLetterQuality		= m_bLetterQuality[iStation];

		// Station is underline print station and that LQ print mode flag is true
		if(m_bLQ && iStationType!=0)	bLetterQuality = imageData.m_bLetterQuality;

		int[]					iScale				= new int[2];
		int iCommandType	= getScaleAndCommandType(iScale,imageData.m_iBitmapType,iStationType,bLetterQuality);

		// get file size
		int iFileSize 		= 0;
		long lDate	 		= 0;
		try{
			File file = new File(imageData.m_strFileName);
			iFileSize = (int)file.length();
			lDate = file.lastModified();
 		}catch(Throwable e){}

		int iCustom1		= 0;
		if(iCommandType == 1){
			iCustom1 = 144*2+72;
		}

		// calculate digest value
		int		iDigest = 0;
		for(int i=0;i<imageData.m_baPrimaryData.length;i++){
			for(int ii=0;ii<imageData.m_baPrimaryData[i].length;ii++){
				iDigest +=  (imageData.m_baPrimaryData[i][ii]& 0xff)*ii;
				if(iDigest > 0x6fffffff)	iDigest %= 253;		// keeps the sum from overflowing
			}
		}
		iDigest = (iDigest + imageData.m_iHeight)%253;

		// create key string
		String strKey = m_bSmooth+""+
		m_bHalfToon+""+
		m_iCurrentColorMode[iStation]+""+
		m_iColor1Threshold+""+
		m_iColor2Threshold+""+
		m_iColorFilter+""+
		iDigest;

		iKeyCode = m_PrinterSetting.m_ImageControl.checkRegistoryFile(imageData.m_strFileName,iFileSize,lDate,imageData.m_iWidth,strKey,iCustom1);
		if(iKeyCode == -1)	return iKeyCode;

		ByteArray printBuff					= new ByteArray();

		// create Register Raster Data
		int	iMag				= 1;
		if(iCommandType == 1){
			iMag = 1;
		}else if(iCommandType == 3){
			iMag = 2;
		}
		// Print with Station Set
		if(iStationType == 0){
			iCommandType = 2;
			iMag				= 2;
		}

		///////////////////////////////////////////
		// creates a printing data.
		///////////////////////////////////////////
		if(iAlignment != 0){
			if(iAlignment == -2){
				printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(1));
			}else if(iAlignment == -3){
				printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(2));
			}else{
				printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(iAlignment*m_StationSetting[iStation].getHPich()));
			}
		}
		printBuff.append("\u001d(L\u0006\u00000E");
		printBuff.append((byte)(iKeyCode/95 +32));				// a
		printBuff.append((byte)(iKeyCode%95 +32));				//[key_code]

		// 2Underline Set
		if(iStationType==0){
			printBuff.append(2);
			printBuff.append(1);
		}else{
			printBuff.append(iMag);
			printBuff.append(iMag);
		}


		if(iAlignment != 0){
			if((iAlignment == -2)||(iAlignment == -3)){
				printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(0));
			}else{
				printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(0));
			}
		}

		if(iStationType != 0){
			imageData.m_iHeight = ((imageData.m_iHeight -1) / 8 + 1) * 8;
		}
		if(iCommandType == 1){
			imageData.m_iWidth	/= 2;
			imageData.m_iHeight	/= 2;
		}else if(iCommandType == 3){
			imageData.m_iWidth	*= 2;
			imageData.m_iHeight	*= 2;
		}

		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex]								= new BitmapInfo();
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iBitmapType					= imageData.m_iBitmapType;
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baSendData					= new byte[0];
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baPrintData					= printBuff.getBytes();
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iWidth						= imageData.m_iWidth;
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iHeight						= imageData.m_iHeight;
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLineDot						= imageData.m_iHeight;
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLastLineDot					= imageData.m_iHeight;
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_ImageCommand					= imageData.m_ImageCommand;

		return iKeyCode;
	}

	/**
	 * Registration of Registor data.
	 *
	 * @param iIndex	Image number
	 * @param iStation	Station
	 * @param iAlignment Allignement
	 * @param imageData	Image Data
	 *
	 * @return	key code
	 *
	 * @throws JposException	if the output fails.
	 */
	protected int setNVDownloadImage(int iIndex,int iStation,int iAlignment,ImageData imageData)
	throws JposException{

		int						iKeyCode			= -1;
		int						iStationType		= m_iStationType[iStation];
		boolean					bLetterQuality		= m_bLetterQuality[iStation];

		//  is underline print station and that LQ print mode flag is true
		if(m_bLQ && iStationType!=0)	bLetterQuality = imageData.m_bLetterQuality;

		int[]					iScale					= new int[2];
		int iCommandType	= getScaleAndCommandType(iScale,imageData.m_iBitmapType,iStationType,bLetterQuality);

		// RasterImage size
		int	iSize		= checkNVImageSize(imageData) ;

		// get file size
		int iFileSize 		= 0;
		long lDate			 = 0;
		try{
			File file = new File(imageData.m_strFileName);
			iFileSize = (int)file.length();
			lDate = file.lastModified();
 		}catch(Throwable e){}

		int iCustom1 		= 0;
		if(iCommandType == 1){
			iCustom1 = 144*2+72;
		}

		int	iDigest = 0;
		for(int i=0;i<imageData.m_baPrimaryData.length;i++){
			for(int ii=0;ii<imageData.m_baPrimaryData[i].length;ii++){
				iDigest +=  (imageData.m_baPrimaryData[i][ii]& 0xff)*ii;
				if(iDigest > 0x6fffffff)	iDigest %= 253;		// keeps the sum from overflowing
			}
		}
		iDigest = (iDigest + imageData.m_iHeight)%253;

		String strKey = m_bSmooth +""+
		m_bHalfToon+""+
		m_iCurrentColorMode[iStation]+""+
		m_iColor1Threshold+""+
		m_iColor2Threshold+""+
		m_iColorFilter+""+
		iDigest;

		if(!m_PrinterSetting.m_ImageControl.canRegistoryFile())			return iKeyCode;

		byte[]					baWork				= new byte[0];

		// download Register Column Image Data because Free space in device is larger compared to data size
		if(m_iDownloadFreeSize > iSize){

			// initialization
			ByteArray sendBuff					= new ByteArray();
			ByteArray printBuff					= new ByteArray();

			int						iMag				= 1;

			// scale is x1 and it uses only one dot.
			if(iCommandType == 1){
				iMag				= 1;
				sendBuff.append("\u001d(L\u0004\u000001\u0032\u0032");
			}else{

				// LQ Column image sending data create
				sendBuff.append("\u001d(L\u0004\u000001\u0033\u0033");

				if(iCommandType == 3){
					iMag = 2;
				}
			}

			NVDownloadBitmapFor2Color tmpNVDownloadBitmapFor2Color = null;
			// get instance of NV registered
			if((imageData.m_iBitmapType & 0x1000400)==0x1000400){
				tmpNVDownloadBitmapFor2Color = new NVDownloadBitmapFor2Color_Raster();
			}else{
				tmpNVDownloadBitmapFor2Color = new NVDownloadBitmapFor2Color_Column();
			}

			sendBuff.append(tmpNVDownloadBitmapFor2Color.create(imageData.m_baPrimaryData,imageData.m_baCustom1Data,imageData.m_iWidth,m_PrinterSetting.m_ImageControl.getNextKeyCode()));

			TransmitInfo[] t = {getTransmitInfo(m_PrinterSetting.getStationIndex(m_iCurrentStation))};
			t[0].setMustFeed(true);
			dataOutput(new OutputInfo(0, sendBuff.getBytes(),m_iTransmitType, t,false,false,true,true));

			// send status confirmable. Program waits and confirms result.
			if(checkKeyCode(true)!=0)	return iKeyCode;

			try{
				// Register File Data update
				iKeyCode = m_PrinterSetting.m_ImageControl.registoryFile(imageData.m_strFileName,iFileSize,lDate,imageData.m_iWidth,strKey,iCustom1);
			}catch(Exception e){
			}
			m_PrinterSetting.m_ImageControl.setRegistorCommand(sendBuff.getBytes());

			// creates a printing data
			if(iAlignment != 0){
				if(iAlignment == -2){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(1));
				}else if(iAlignment == -3){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(2));
				}else{
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(iAlignment*m_StationSetting[iStation].getHPich()));
				}
			}
			printBuff.append("\u001d(L\u0006\u00000E");
			printBuff.append((byte)(iKeyCode/95 +32));				// a
			printBuff.append((byte)(iKeyCode%95 +32));				//[key_code]

			// 2Underline Set
			if(iStationType==0){
				printBuff.append(2);
				printBuff.append(1);
			}else{
				printBuff.append(iMag);
				printBuff.append(iMag);
			}

			if(iAlignment != 0){
				if((iAlignment == -2)||(iAlignment == -3)){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(0));
				}else{
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(0));
				}
			}

			// adjusts scale data
			imageData.m_iHeight = ((imageData.m_iHeight -1) / 8 + 1) * 8;
			// station type 0 keeps the image size unscaled.
			if(iStationType == 0)		iCommandType		= 2;
			if(iCommandType == 1){
				imageData.m_iWidth	/= 2;
				imageData.m_iHeight	/= 2;
			}else if(iCommandType == 3){
				imageData.m_iWidth	*= 2;
				imageData.m_iHeight	*= 2;
			}

			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex]										= new BitmapInfo();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iBitmapType							= imageData.m_iBitmapType;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baSendData							= sendBuff.getBytes();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baPrintData							= printBuff.getBytes();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iWidth								= imageData.m_iWidth;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iHeight								= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLineDot								= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLastLineDot							= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_ImageCommand							= imageData.m_ImageCommand;
		}


		return iKeyCode;
	}

	/**
	 * Returns size of Registor data.
	 *
	 * @param imageData	image data
	 *
	 * @return image size
	 */
	protected int checkNVImageSize(ImageData	imageData){

		// RasterImage size
		int	iMagNum				= 1;
		if(imageData.m_baCustom1Data != null)	iMagNum = 2;
		int	iSize		= ((imageData.m_baPrimaryData.length + 7) / 8 * 8) * imageData.m_baPrimaryData[0].length * iMagNum;

		//  Raster Data Calculation
		if((imageData.m_iBitmapType & 0x1000400)==0x1000400){
			iSize		= (imageData.m_baPrimaryData.length) * imageData.m_baPrimaryData[0].length * iMagNum +8;
		}
		if(!m_strPhysicalDeviceName.equals("")){
			iSize += 16;
		}else if(iMagNum==2){
			iSize	+= 1;
		}

		return iSize;
	}


	/**
	 * Returns Key code.
	 *
	 * @param registry	true is during update
	 *
	 * @return	result of the key code comparison
	 *
	 * @throws JposException	if the output fails.
	 */
	protected int checkKeyCode(boolean registry) throws JposException{


		int iKeyCode = 0;

		byte[] baSendData = new byte[9];
		baSendData[0] = 0x1d;
		baSendData[1] = 0x28;
		baSendData[2] = 0x4c;
		baSendData[3] = 0x04;				// pL (4)
		baSendData[4] = 0x00;				// pH (0)
		baSendData[5] = 0x30;				// m
		baSendData[6] = 0x40;				// fn 0x40
		baSendData[7] = 0x4b;				// [key_code]
		baSendData[8] = 0x43;

		OutputInfo keyInfo = new OutputInfo(0,baSendData,0,null,false,false,true,false);

		m_strKeyCode	= null;

		try{
			m_BaseCommPort.reserveLockWriteData(this);
			dataOutput(keyInfo);

		}catch(Exception e){
			try{m_BaseCommPort.unlockWriteData(this);}catch(Exception ee){}
			if(e instanceof JposException){
				throw (JposException)e;
			}
		}


		// send status confirmable. Program waits and confirms result.
		while(m_strKeyCode == null){
			try{Thread.sleep(50);}catch(Exception e){};	// Waiting for results
		}


		if(m_strKeyCode != null){
			// comparison with Key code
			iKeyCode = m_PrinterSetting.m_ImageControl.compareKeyCode(m_strKeyCode,registry);

			byte[] baSendDataCancel = new byte[1];
			// Send CAN
			baSendDataCancel[0] = 0x18;
            OutputInfo cancel = new OutputInfo(0,baSendDataCancel,m_iTransmitType,null,false,false,true,false);
            cancel.setSelectDevice(false);
            try{
				dataOutput(cancel);
            }catch(Exception e){
				try{m_BaseCommPort.unlockWriteData(this);}catch(Exception ee){}
				if(e instanceof JposException){
					throw (JposException)e;
				}
			}
		}
		try{m_BaseCommPort.unlockWriteData(this);}catch(Exception ee){}

		return iKeyCode;
	}

	/*
	 * Validates print data for a POS printer station before it is sent, walking the string character
	 * by character and rejecting escape sequences that the station or printer cannot perform.
	 * checkData scans the text, keeping a column count and a start-of-line flag. On each ESC '|' it
	 * hands off to checkESC, which parses an optional decimal parameter and dispatches by station to
	 * checkJournalESC, checkReceiptESC or checkSlipESC. Those checkers receive the column in pos[0],
	 * overwrite it with the number of characters the sequence occupies after the ESC, and return the
	 * updated column. All checks read the shared capability flags and m_StationSetting entries, so
	 * these must be filled in before checkData runs; unsupported features raise JPOS_E_FAILURE and
	 * out-of-range parameters raise JPOS_E_ILLEGAL.
	 */


	/** データチェックをする。[下請け]
	********************************************************************************
	*/
	protected void checkData(int station, String data)
		throws JposException
	{
		char ch;
		// Column of the current line; it counts ordinary characters and is reset by LF and by any
		// sequence whose checker returns 0.
		int pos = 0;
		// True until anything other than an LF is seen after the last LF; a bare CR on a station
		// without CR support is allowed only in this state.
		boolean startFlag = true;

		// An empty string passes without any check.
		for (int i = 0; i < data.length(); ++i) {
			ch = data.charAt(i);
			if (ch == '\n') {
				pos = 0;
				startFlag = true;
				continue;
			} else if (ch == '\r') {
				//
				// CR
				//
				if (i >= data.length() - 1 || data.charAt(i + 1) != '\n') {
					// Only a CR not followed by LF is checked here; in CR LF the CR is skipped and
					// the LF resets the line. Example: "A\rB" throws on a station whose getCanCR()
					// is false, while "\rB" passes because the CR comes first.
					int idx = m_PrinterSetting.getStationIndex(station);
					if (m_StationSetting[idx].getCanCR() == false && startFlag == false) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "CR is not supported.");
					}
					// A second bare CR straight after a leading one, as in "\r\rB", is therefore
					// rejected as well.
					startFlag = false;
				}
				continue;
			}

			// 先頭以外の時は、startFlagをfalseにする
			startFlag = false;

			//
			// コマンドのチェック
			//
			if (data.startsWith("\u001b|", i)) {
				// The one-element array carries the current column in and the consumed length out,
				// and the return value becomes the new column.
				int[] newpos = new int[1];
				newpos[0] = pos;
				pos = checkESC(station, data, i + 2, newpos);
				i += newpos[0];
				continue;
			}

			//
			// 通常文字列
			//

			++ pos;
		} // for
	} /* checkData() [下請け] */


	/** ESCコマンドをチェックする。[下請け]
	********************************************************************************
	*/
	protected int checkESC(int station, String data, int currentPos, int[] pos)
		throws JposException
	{
		// -1 means the sequence has no numeric parameter; every station checker relies on this
		// sentinel.
		int digit = -1;
		boolean digitflag = false;
		int newpos = pos[0];

		// ESCコマンドが不完全
		if (currentPos > (data.length() - 1)) {
			// A trailing ESC '|' with nothing after it is accepted; a length of 1 makes checkData
			// skip only the '|'.
			pos[0] = 1;
			return newpos;
		}

		//
		// パラメータの数値を取得
		//
		if (data.charAt(currentPos) >= '0' && data.charAt(currentPos) <= '9') {
			// Digits are collected and reparsed one at a time, so the value stays the last one
			// that fits in an int. On overflow, parsing stops with currentPos on the digit that
			// did not fit, so the receipt and journal checkers find no command letter there and
			// reject the sequence. Leading zeros are consumed but vanish from the value, e.g.
			// "007" yields 7.
			StringBuffer sbNum = new StringBuffer();
			int j = currentPos;
			while (j < data.length()) {
				if (data.charAt(j) < '0' || data.charAt(j) > '9') {
					break;
				}
				sbNum.append(data.charAt(j));
				try	{
					digit = Integer.parseInt(sbNum.toString());
				} catch (NumberFormatException e) {
					break;
				}
				++j;
			}
			// currentPos now points at the first command letter.
			currentPos = j;
			digitflag = true;
		}
		if (!digitflag) {
			digit = -1;
		}

		// ステーションによる分岐
		switch (station) {
			// ジャーナル
			case PTR_S_JOURNAL :
				return checkJournalESC(data, digit, currentPos, pos);

			// レシート
			case PTR_S_RECEIPT :
				return checkReceiptESC(data, digit, currentPos, pos);

			// スリップ
			case PTR_S_SLIP :
				return checkSlipESC(data, digit, currentPos, pos);
		}
		// Reached only for a station other than journal, receipt and slip: nothing is checked and
		// pos[0] still holds the incoming column.
		return newpos;
	} /* checkESC() [下請け] */


	/** レシートの ESCコマンドをチェックする。[下請け]
	********************************************************************************
	*/
	protected int checkReceiptESC(String data, int digit, int currentPos, int[] pos)
		throws JposException
	{
		// Saves the incoming column, which is returned unchanged unless a cut, bitmap or non-zero
		// feed resets it to 0.
		int newpos = pos[0];
		// komegin stays true until a parameterless sequence matches, so everything else, including
		// every sequence with a number, falls through to the second chain.
		boolean komegin = true;

		// pos[0] にはコマンドの長さを返す
		pos[0] = 1;
		if (digit != -1) {
			// Adds the decimal digit count of the parsed value, e.g. 12 adds 2, so that pos[0]
			// ends as 1 + digit count + letter count, which is what checkData skips after the ESC.
			pos[0] += Integer.toString(digit).length();
		}

		//
		// 数値を含まない時は先にチェックする。
		//
		if (digit == -1){
			// These sequences are recognised only without a number; ESC|2bC instead drops to the
			// second chain and ends at the unsupported-sequence error.
			if (data.startsWith("tL", currentPos)) {
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("bL", currentPos)) {
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("sL", currentPos)) {
				if (m_bCapRecStamp == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Stamp is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("bC", currentPos)) {
				if (m_bCapRecBold == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Bold is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("iC", currentPos)) {
				if (m_bCapRecItalic == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Italic is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("rvC", currentPos)) {
				// Reverse video, alignment, and the feed, font and size limits below come from the
				// command table of slot 0, where a null command string means the printer lacks
				// that command.
				if (m_StationSetting[0].m_SetCmd.m_strReverse == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Reverse video is not supported.");
				}
				pos[0] += 3;
				komegin = false;
			} else if (data.startsWith("tbC", currentPos)) {
				// Subscript, superscript, shadow and full color are rejected for every receipt
				// configuration.
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Subscript is not supported.");
			} else if (data.startsWith("tpC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Superscript video is not supported.");
			} else if (data.startsWith("cA", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strAlignment == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Center is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("rA", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strAlignment == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Right is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("N", currentPos)) {
				// ESC|N takes a single letter.
				++pos[0];
				komegin = false;
			}
		}

		//
		// ここから先は、上でチェックされなかったコマンド
		//
		if (komegin) {
			// The cut variants accept a value up to 100; without a number digit is -1, which
			// passes the range check.
			if (data.startsWith("P", currentPos)) {
				if (m_bCapRecPapercut == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Cut is not supported.");
				} else if (digit > 100) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Cut is not supported.");
				}
				++pos[0];
				// A cut starts a fresh line, so the column returns to 0.
				newpos = 0;
			} else if (data.startsWith("fP", currentPos)) {
				if (m_bCapRecPapercut == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed and cut is not supported.");
				} else if (digit > 100) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed and cut is not supported.");
				}
				pos[0] += 2;
				newpos = 0;
			} else if (data.startsWith("sP", currentPos)) {
				if (m_bCapRecPapercut == false || m_bCapRecStamp == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed, cut and stamp is not supported.");
				} else if (digit > 100) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed, cut and stamp is not supported.");
				}
				pos[0] += 2;
				newpos = 0;
			} else if (data.startsWith("B", currentPos)) {
				// The bitmap number must be given; ESC|B without one fails because digit is -1.
				if (digit < 1 || digit > m_StationSetting[0].m_SetCmd.m_iTempBmpInfoNum || m_bCapRecBitmap == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Bitmap number is not supported.");
				}
				++pos[0];
				newpos = 0;
			} else if (data.startsWith("lF", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strLineFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				} else if (digit > 9999) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				pos[0] += 2;
				// Any feed other than ESC|0lF, including one without a number, resets the column.
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("uF", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strUnitFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				} else if (digit > 9999) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				pos[0] += 2;
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("rF", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strReverseFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				}
				pos[0] += 2;
				// The reverse feed limit is the slot's m_iMaxReverseFeed; a missing number (-1)
				// always passes.
				if (digit > m_StationSetting[0].m_SetCmd.m_iMaxReverseFeed) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("E", currentPos)) {

				// ESC|nE embeds the next n characters verbatim: no number means 1, and values over
				// 999 are treated as 999.
				if (digit == -1) {
					digit = 1;
				} else if (digit > 999) {
					digit = 999;
				}
				// The embedded characters start after the 'E', so index currentPos + digit must
				// exist. Example: ESC|3Eabc with 'E' at k needs a length greater than k+3, and the
				// length returned is 1 + 1 + 3 + 1 = 6, so checkData resumes just past 'c'.
				if (data.length() <= currentPos + digit) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Embedded data length is shorter than specified length.");
				}
				pos[0] += (digit + 1);
			} else if (data.startsWith("fT", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strFontType == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Font set is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("uC", currentPos)) {
				// Underline thickness must not exceed m_iMaxUnderLine; without a number it passes.
				if (m_bCapRecUnderline == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Underline is not supported.");
				} else if (digit > m_StationSetting[0].m_SetCmd.m_iMaxUnderLine) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Underline is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("rC", currentPos)) {
				// A single-color receipt accepts only ESC|1rC; a two-color one also accepts 2 or
				// no number.
				if (m_bCapRec2Color == false) {
					if (digit != 1) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "This color is not supported.");
					} else {
						pos[0] += 2;
					}
				} else {
					if (digit != -1 && digit != 1 && digit != 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "This color is not supported.");
					} else {
						pos[0] += 2;
					}
				}
			} else if (data.startsWith("sC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "shadow is not supported.");
			} else if (data.startsWith("C", currentPos)) {
				// ESC|nC needs n from 1 to 4; a missing number is rejected.
				if (digit < 1 || digit > 4) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "fontsize is not supported.");
				}
				++pos[0];
			} else if (data.startsWith("hC", currentPos)) {
				// Without a dedicated font-size command only scales 1 and 2 are allowed. In every
				// case the value must be non-zero and no larger than m_iMaxFontWidth, so 3 passes
				// when the command exists and the maximum is at least 3. A missing number (-1)
				// passes both tests.
				if (m_StationSetting[0].m_SetCmd.m_strFontSize == null) {
					if (digit == 0 || digit > 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
					}
				}
				if (digit > m_StationSetting[0].m_SetCmd.m_iMaxFontWidth || digit == 0) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("vC", currentPos)) {
				// Same rule for height, bounded by m_iMaxFontHeight.
				if (m_StationSetting[0].m_SetCmd.m_strFontSize == null) {
					if (digit == 0 || digit > 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
					}
				}
				if (digit > m_StationSetting[0].m_SetCmd.m_iMaxFontHeight || digit == 0) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("fC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Full color is not supported.");
			} else {
				// Any other letters, and any number not followed by a known command, end here.
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Escape sequence is not supported.");
			}
		}
		// Style changes, font settings and embedded data leave the saved column unchanged.
		return newpos;
	} /* checkReceiptESC() [下請け] */

	/** ジャーナルの ESCコマンドをチェックする。[下請け]
	********************************************************************************
	*/
	protected int checkJournalESC(String data, int digit, int currentPos, int[] pos)
		throws JposException
	{
		// Follows the same scheme as checkReceiptESC but reads slot 1 and the journal flags, and
		// gives the journal no cut, stamp or bitmap support.
		int newpos = pos[0];
		boolean komegin = true;

		// pos[0] にはコマンドの長さを返す
		pos[0] = 1;
		if (digit != -1) {
			pos[0] += Integer.toString(digit).length();
		}
		//
		// 数値を含まない時は先にチェックする。
		//
		if (digit == -1){
			if (data.startsWith("tL", currentPos)) {
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("bL", currentPos)) {
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("sL", currentPos)) {
				// Stamp is rejected outright on the journal, whereas the receipt consults
				// m_bCapRecStamp.
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Stamp is not supported.");
			} else if (data.startsWith("bC", currentPos)) {
				if (m_bCapJrnBold == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Bold is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("iC", currentPos)) {
				if (m_bCapJrnItalic == false) {
	                throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Italic is not supported.");
		    	}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("rvC", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strReverse == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Reverse video is not supported.");
				}
				pos[0] += 3;
				komegin = false;
			} else if (data.startsWith("tbC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Subscript is not supported.");
			} else if (data.startsWith("tpC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Superscript video is not supported.");
			} else if (data.startsWith("cA", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strAlignment == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Center is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("rA", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strAlignment == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Right is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("N", currentPos)) {
				++pos[0];
				komegin = false;
			}
		}

		//
		// ここから先は、上でチェックされなかったコマンド
		//
		if (komegin) {
			// Cuts, stamps and bitmaps always fail here, whatever their number.
			if (data.startsWith("P", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Cut is not supported.");
			} else if (data.startsWith("fP", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed and cut is not supported.");
			} else if (data.startsWith("sP", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed, cut and stamp is not supported.");
			} else if (data.startsWith("B", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Bitmap number is not supported.");
			} else if (data.startsWith("lF", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strLineFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				} else if (digit > 9999) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				pos[0] += 2;
				// As on the receipt, any feed but zero restarts the column.
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("uF", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strUnitFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				} else if (digit > 9999) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				pos[0] += 2;
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("E", currentPos)) {

				// The embedded-data rule matches the receipt: default length 1, capped at 999, and
				// every embedded character must be present.
				if (digit == -1) {
					digit = 1;
				} else if (digit > 999) {
					digit = 999;
				}
				if (data.length() <= currentPos + digit) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Embedded data length is shorter than specified length.");
				}
				pos[0] += (digit + 1);
			} else if (data.startsWith("rF", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strReverseFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				}
				pos[0] += 2;
				if (digit > m_StationSetting[1].m_SetCmd.m_iMaxReverseFeed) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("fT", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strFontType == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Font set is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("uC", currentPos)) {
				if (m_bCapJrnUnderline == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Underline is not supported.");
				} else if (digit > m_StationSetting[1].m_SetCmd.m_iMaxUnderLine) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Underline is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("rC", currentPos)) {
				// Color selection follows the receipt rule, using m_bCapJrn2Color.
				if (m_bCapJrn2Color == false) {
					if (digit != 1) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "This color is not supported.");
					} else {
						pos[0] += 2;
					}
				} else {
					if (digit != -1 && digit != 1 && digit != 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "This color is not supported.");
					} else {
						pos[0] += 2;
					}
				}
			} else if (data.startsWith("sC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "shadow is not supported.");
			} else if (data.startsWith("C", currentPos)) {
				if (digit < 1 || digit > 4) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "fontsize is not supported.");
				}
				++pos[0];
			} else if (data.startsWith("hC", currentPos)) {
				// Font scaling uses slot 1's m_iMaxFontWidth and m_iMaxFontHeight limits.
				if (m_StationSetting[1].m_SetCmd.m_strFontSize == null) {
					if (digit == 0 || digit > 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
					}
				}
				if (digit > m_StationSetting[1].m_SetCmd.m_iMaxFontWidth || digit == 0) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("vC", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strFontSize == null) {
					if (digit == 0 || digit > 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
					}
				}
				if (digit > m_StationSetting[1].m_SetCmd.m_iMaxFontHeight || digit == 0) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("fC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Full color is not supported.");
			} else {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Escape sequence is not supported.");
			}
		}

		// Returns the incoming column, or 0 after a non-zero line, unit or reverse feed, the only
		// journal sequences that reset it.
		return newpos;
	} /* checkJournalESC() [下請け] */

	/*
	 * Abstract base for a JavaPOS POSPrinter service that checks slip escape sequences and reacts to
	 * what the communication layer reports back. Listener callbacks from the port (line status, output
	 * empty or error, printer input) update shared state such as the power flags, the error-check
	 * object, the download free size and key codes. They also queue JavaPOS events through
	 * addEventObject. The fire* methods then deliver queued events, and fireErrorEvent first copies
	 * the asynchronous error fields under the m_AsyncData lock. Transmit outcomes are reported to
	 * m_TransmitResponse as a numeric code keyed by output ID.
	 */

  /**
   * Checks an escape sequence for the slip station and stores its length in
   * ilen[0].
   * @param pdata print data
   * @param Id numeric parameter of the sequence, -1 if none
   * @param iPtr index of the sequence name in pdata
   * @param ilen in: value returned unless the sequence prints or feeds;
   *             out: length of the sequence
   * @return the previous value of ilen[0], or 0 when the sequence prints or feeds
   * @exception JposException if the sequence is not supported
   */
  protected int checkSlipESC(String pdata, int Id, int iPtr, int[] ilen) throws
      JposException {

    // iSetEsc stays 1 when a name from the unnumbered group matched; 0 sends the name on to the
    // second group.
    int iSetEsc = 1;
    // Starts at 1 for one leading character, then adds the digits of Id and the length of the
    // name. Example: Id 2 with name C gives 1 + 1 + 1 = 3.
    int iAddLen = 1;
    int iRetVal = ilen[0];

    if (Id != -1) {
      iAddLen += Integer.toString(Id).length(); //Id length
    }
    // Names in this group are only accepted without a number; a numbered bC, for instance, reaches
    // the second group and is rejected there as unsupported.
    if (Id == -1) {
      if (pdata.startsWith("tL", iPtr)) {
        iAddLen += 2;
      }
      else if (pdata.startsWith("bL", iPtr)) {
        iAddLen += 2;
      }
      else if (pdata.startsWith("sL", iPtr)) { //stamp
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Stamp is not supported.");
      }
      else if (pdata.startsWith("bC", iPtr)) { //bold
        if (!m_bCapSlpBold) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Bold is not supported.");
        }
        iAddLen +=
            2;
      }
      else if (pdata.startsWith("iC", iPtr)) {
        if (!m_bCapSlpItalic) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Italic is not supported.");
        }
        iAddLen +=
            2;
      }
      else if (pdata.startsWith("rvC", iPtr)) {
        // rvC, cA and rA depend on command strings in station setting 2; a null string rejects the
        // sequence.
        if (m_StationSetting[2].m_SetCmd.m_strReverse == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Reverse video is not supported.");
        }
        iAddLen +=
            3;
      }
      else if (pdata.startsWith("tbC", iPtr)) {
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Subscript is not supported.");
      }
      else if (pdata.startsWith("tpC", iPtr)) {
        throw JposExceptionEx.getObject
            (JPOS_E_FAILURE,
             "Superscript video is not supported.");
      }
      else if (pdata.startsWith("cA", iPtr)) {
        if (m_StationSetting[2].m_SetCmd.m_strAlignment == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Center is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("rA", iPtr)) {
        if (m_StationSetting[2].m_SetCmd.m_strAlignment == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Right is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("N", iPtr)) {
        iAddLen +=
            1;
      }
      else {
        // Unknown unnumbered names also go through the second group, which holds the names that
        // may carry a number.
        iSetEsc = 0;
      }
    }
    else {
      iSetEsc = 0;
    }

    if (iSetEsc == 0) {
      if (pdata.startsWith("P", iPtr)) { //cut
        throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Cut is not supported.");
      }
      else if (pdata.startsWith("fP", iPtr)) { //cut
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Feed and cut is not supported.");
      }
      else if (pdata.startsWith("sP", iPtr)) {
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Feed, cut and stamp is not supported.");
      }
      else if (pdata.startsWith("B", iPtr)) { //bitmap
        // The bitmap number must lie in 1..m_iTempBmpInfoNum and bitmap capability must be on, so
        // an unnumbered B (Id -1) is rejected.
        if (Id < 1 ||
            Id >
            m_StationSetting[2].m_SetCmd.m_iTempBmpInfoNum ||
            !m_bCapSlpBitmap) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Bitmap number is not supported.");
        }

        if (m_iSlpPrintSide == 2) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Bitmap number is not supported.");
        }
        iAddLen += 1;
        // Returning 0 marks sequences that print or move paper, as the javadoc states.
        iRetVal = 0;
      }
      else if (pdata.startsWith("lF", iPtr)) { //linefeed
        if (m_StationSetting[2].m_SetCmd.m_strLineFeed == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Feed is not supported.");
        }
        // Feed counts up to 9999 pass; an unnumbered lF keeps Id -1, which is not 0, so it also
        // returns 0.
        if (Id > 9999) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "Feed is not supported.");
        }
        iAddLen += 2;
        if (Id != 0) {
          iRetVal = 0;
        }
      }
      else if (pdata.startsWith("uF", iPtr)) {
        if (m_StationSetting[2].m_SetCmd.m_strUnitFeed == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Feed is not supported.");
        }
        if (Id > 9999) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "Feed is not supported.");
        }
        iAddLen += 2;
        if (Id != 0) {
          iRetVal = 0;
        }
      }
      else if (pdata.startsWith("E", iPtr)) {
        // Id is the number of data characters after E; none means 1, and counts above 999 are
        // capped. The digits of the given Id were already counted.
        if (Id == -1) {
          Id = 1;
        }
        else if (Id > 999) {
          Id =
              999;
        }

        // The data occupies iPtr+1 through iPtr+Id, so pdata must be longer than iPtr+Id. Example:
        // iPtr 10 with Id 5 needs a length of at least 16.
        if (pdata.length() <= iPtr + Id) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "Embedded data length is shorter than specified length.");
        }

        // Example: a 5 before E followed by five characters gives 1 + 1 digit + 5 + 1 for E = 8.
        iAddLen += Id + 1;
      }
      else if (pdata.startsWith("rF", iPtr)) {
        if (m_StationSetting[2].m_SetCmd.m_strReverseFeed == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Feed is not supported.");
        }
        iAddLen += 2;
        // Id above m_iMaxReverseFeed is rejected, while -1 passes; the length added just before is
        // lost when this throws.
        if (Id > m_StationSetting[2].m_SetCmd.m_iMaxReverseFeed) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "Feed is not supported.");
        }
        if (Id != 0) {
          iRetVal = 0;
        }
      }
      else if (pdata.startsWith("fT", iPtr)) { //font
        if (m_StationSetting[2].m_SetCmd.m_strFontType == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Font set is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("uC", iPtr)) { //underline
        if (!m_bCapSlpUnderline) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Underline is not supported.");
        }
        if (Id > m_StationSetting[2].m_SetCmd.m_iMaxUnderLine) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "Underline is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("rC", iPtr)) { //color
        // Single-color printers accept only rC with 1, so an unnumbered rC fails; two-color ones
        // accept none, 1 or 2.
        if (!m_bCapSlp2Color) {
          if (Id != 1) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                            "This color is not supported.");
          }
          iAddLen +=
              2;
        }
        else {
          if (Id != -1 && Id != 1 && Id != 2) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                            "This color is not supported.");
          }
          iAddLen +=
              2;
        }
      }
      else if (pdata.startsWith("sC", iPtr)) {
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "shadow is not supported.");
      }
      else if (pdata.startsWith("C", iPtr)) {
        // C needs a number from 1 to 4; sizes above 1 are also refused when m_iSlpPrintSide is 2.
        if (Id < 1 || Id > 4) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "fontsize is not supported.");
        }
        if (Id > 1 && m_iSlpPrintSide == 2) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "fontsize is not supported.");
        }
        iAddLen += 1;
      }
      else if (pdata.startsWith("hC", iPtr)) {
        // Both tests apply in turn. Without a font-size command only none, 1 or 2 pass the first;
        // the second limits Id to m_iMaxFontWidth and rejects 0. Example: with no command and a
        // maximum of 2, hC with 3 fails and 2 passes.
        if (m_StationSetting[2].m_SetCmd.m_strFontSize == null &&
            (Id == 0 || Id > 2)) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "fontsize is not supported.");
        }
        else if (Id > m_StationSetting[2].m_SetCmd.m_iMaxFontWidth ||
                 Id == 0) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "fontsize is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("vC", iPtr)) {
        // Same rules as hC, checked against m_iMaxFontHeight.
        if (m_StationSetting[2].m_SetCmd.m_strFontSize == null &&
            (Id == 0 || Id > 2)) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "fontsize is not supported.");
        }
        else if (Id > m_StationSetting[2].m_SetCmd.m_iMaxFontHeight ||
                 Id == 0) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "fontsize is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("fC", iPtr)) { //fullcolor
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Full color is not supported.");
      }
      else {
        // Any other name is rejected, including names from the first group when a number was
        // given.
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Escape sequence is not supported.");
      }
    }
    // ilen[0] is overwritten only on success; a thrown check leaves the caller's value as it was.
    ilen[0] =
        iAddLen;
    return iRetVal;

  }//checkSlipESC

  protected void fireDataEvent(DataEvent event) {
  }

  protected void fireDirectIOEvent(DirectIOEvent event) {
    cb.fireDirectIOEvent(event);
  }

  protected void fireErrorEvent(ErrorEvent event) {
    // Copies the staged error station, level and text under the m_AsyncData lock so the three
    // values are read together.
    synchronized(m_AsyncData) {
      m_iErrorStation = m_iAsyncErrorStation;
      m_iErrorLevel = m_iAsyncErrorLevel;
      m_strErrorString = m_strAsyncErrorString;
    }
    cb.fireErrorEvent(event);
    // After delivery, the async thread is told through getErrorResponse(false); skipped when no
    // thread exists.
    if (m_AsyncThread != null) {
      m_AsyncThread.getErrorResponse(false);
    }
  }

  protected void fireOutputCompleteEvent(OutputCompleteEvent event) {
    cb.fireOutputCompleteEvent(event);
  }

  protected void fireStatusUpdateEvent(StatusUpdateEvent event) {
    // Status 1001 clears both idle flags before the event is passed on.
    if (event.getStatus() == 1001) {
      m_bIdleEvent = false;
      m_bFlagWhenIdle = false;
    }
    cb.fireStatusUpdateEvent(event);
  }

  public void lineStatusAvailable(LineStatusEvent event) {

      // Everything is ignored until m_bFireEvent is set.
      if(m_bFireEvent) {

        // Power changes are reported only while power notification and the device are both
        // enabled.
        if (m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled) {
          boolean bChange = false;
          int iStatus = JPOS_SUE_POWER_ONLINE;
          if (event.getValue()) {
            if (m_iPowerState != JPOS_SUE_POWER_ONLINE) {
              bChange = true;
            }
            m_iPowerState =
                JPOS_SUE_POWER_ONLINE;
            iStatus =
                JPOS_SUE_POWER_ONLINE;
          }
          else {

            // Offline maps to OFF_OFFLINE with standard reporting and OFFLINE with advanced; with
            // any other capability the state stays as it was and nothing is queued.
            if (m_iCapPowerReporting == JPOS_PR_STANDARD) {
              if (m_iPowerState != JPOS_SUE_POWER_OFF_OFFLINE) {
                bChange = true;
              }
              m_iPowerState =
                  JPOS_SUE_POWER_OFF_OFFLINE;
              iStatus =
                  JPOS_SUE_POWER_OFF_OFFLINE;
            }
            else if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
              if (m_iPowerState != JPOS_SUE_POWER_OFFLINE) {
                bChange = true;
              }
              m_iPowerState = JPOS_SUE_POWER_OFFLINE;
              iStatus =
                  JPOS_SUE_POWER_OFFLINE;
            }

          }

          // Events are queued only on a change. Example: state ONLINE, an offline event with
          // standard reporting queues OFF_OFFLINE; a second offline event queues nothing.
          if (bChange) {
            addEventObject(new StatusUpdateEvent(m_EventSource, iStatus));
          }
        }

        // On port type 3, a port implementing IEnetUIBInfo may carry the printer ASB in the line
        // event, but only for the interface type and versions tested below.
        if (m_bDeviceEnabled && m_iPortType == 3 &&
            m_BaseCommPort instanceof IEnetUIBInfo) {

          int iNICType = ((IEnetUIBInfo) m_BaseCommPort).getNICType();
          // The versions come as text; one that is not a number (e.g. not read yet) fails the test below.
          Float fHardV = Float.valueOf(0.0f);
          Float fFirmV = Float.valueOf(0.0f);
          try {
            fHardV = Float.valueOf(((IEnetUIBInfo) m_BaseCommPort).getUIBHardVersion());
            fFirmV = Float.valueOf(((IEnetUIBInfo) m_BaseCommPort).getUIBFirmVersion());
          } catch (NumberFormatException e) {
            fHardV = Float.valueOf(0.0f);
          }

          // only this interface hardware and firmware pass the ASB on here
          if (iNICType == 1 &&
              fHardV.floatValue() ==
              1.000000f &&
              fFirmV <=
              1.100000f) {
            int iAsb = event.getASB();
            if (iAsb != 0) {
              // Only a non-zero ASB whose bits under mask 0x9B909090 equal exactly 0x18000000 is
              // handed to m_InputControl.
              int i = iAsb & 0x9B909090;
              if (i == 0x18000000) {
                if (m_InputControl != null) {
                  m_InputControl.setASBData(iAsb);
                }
              }
            }
          }
        }
      }
  }//Event lineStatusAvailable

  /**
   * Is called when a output empty event has been received.
   */
  public void outputEmptyAvailable(OutputEmptyEvent event) {
    // Code 0 is recorded for the output ID; without m_TransmitResponse the event is dropped.
    if (m_TransmitResponse != null) {
      m_TransmitResponse.setResponse(event.getOutputID(),
                                     0);
    }
  }

  /**
   * Is called when a output error event has been received.
   */
  public void outputErrorAvailable(OutputErrorEvent event) {
    if (m_TransmitResponse != null) {
      if (event.getStatus() < 0) {
        // Status -1 records code 7 and starts a buffer clear unless one is already pending; any
        // other status, negative or not, records code 5.
        if (event.getStatus() == -1) {
          m_TransmitResponse.setResponse(event.getOutputID(),
                                         7);
          if (!m_bSendBufferClearForUSB) {
            sendBufferClearForUSB(false);
          }
        }
        else {
          m_TransmitResponse.setResponse(event.getOutputID(),
                                         5);
        }
      }
      else {
        m_TransmitResponse.setResponse(event.getOutputID(),
                                       5);

      }
    }
  }

  /**
   * Is called when a printer data received event has been received.
   */
  public void dataUpdate(PrinterInputEvent event) {

    // Dispatches on the event kind; unmatched kinds are ignored.
    if (event.getKind() == 1) {
      int iNewValue = event.getNewValue();
      int iChangeValue = event.getChangeValue();

      // clear bit 0x40000 when it is reported together with bit 0x20000000
      if ((iChangeValue != -1) || (iChangeValue != 0)) {
        if ( (iNewValue & 0x20040000) == 0x20040000) {
          if ( (iChangeValue & 0x20040000) == 0x20040000) {
            iNewValue &= ~0x40000;
            iChangeValue &= ~0x40000;
          }
        }
      }

      // The error checker and checkASB get the adjusted values, with 0x40000 removed when it comes
      // together with 0x20000000.
      m_ErrorCheck.setASB(iNewValue);
      checkASB(iNewValue, iChangeValue);
      // Port types 0 and 2 with DLE DC4 support also drive the buffer-clear logic, using raw
      // values re-read from the event so bit 0x40000 is seen again.
      if (m_iPortType == 2 || m_iPortType == 0) {
        if (m_PrinterInfo.getSupportDLE_DC4()) {

          iNewValue =event.getNewValue();
          iChangeValue = event.getChangeValue();
          if ((iChangeValue != -1) || (iChangeValue != 0)) {
            // At least one of bits 0x20000000, 0x40000 and 0x800 is set, and at least one of them
            // changed.
            if ( ( (iNewValue & 0x20040800) != 0) &&
                ( (iChangeValue & 0x20040800) != 0)) {

              // Both 0x20000000 and 0x40000 set and changed: clear now if none is pending,
              // otherwise remember it in m_bSendCleaData.
              if ( ( (iNewValue & 0x20040000) == 0x20040000) &&
                  ( (iChangeValue & 0x20040000) == 0x20040000)) {
                if (m_bSendBufferClearForUSB == false) {

                  sendBufferClearForUSB(true);

                  m_bSendCleaData = false;

                }
                else {
                  m_bSendCleaData = true;
                }

              }
              else if ( ( (iNewValue & 0x20000000) != 0 && (iChangeValue & 0x20000000) != 0) ||
                       ( (iNewValue & 0x800) != 0 && (iChangeValue & 0x800) != 0)) {
                m_bSendCleaData = true;
              }
              else if ( ( (iNewValue & 0x40000) != 0 && (iChangeValue & 0x40000) != 0) && m_bSendCleaData == true) {
                if (m_bSendBufferClearForUSB == false) {
                  sendBufferClearForUSB(true);
                  m_bSendCleaData = false;
                }
              }

            }
            else if ( (iNewValue & 0x20040800) == 0 && (iChangeValue & 0x20040800) != 0) {
              if (m_bSendBufferClearForUSB == false && m_bSendCleaData == true) {
                sendBufferClearForUSB(true);
              }
              m_bSendCleaData = false;

            }

          }
        }
      }
    } //ASB
    else if (event.getKind() == 4) {

      int iNewValue = event.getNewValue();

      // The ink ASB is always stored, but only checked while the device is enabled.
      m_ErrorCheck.setASBInk(iNewValue);

      if (m_bDeviceEnabled) {
        checkInkASB(iNewValue, false);
      }
    } //ink ASB
    else if (event.getKind() == 0) {
      // Characters are ignored unless the device is claimed.
      if (!m_bClaimed) {
        return;
      }
      byte bData = event.getByte();

      if (m_iTransmitType == 1) {

        // bData is sign-extended, so a negative byte has high bits set and fails; the byte must
        // also have bits 0x80 and 0x10 clear. Example: 0x06 passes, 0x15 does not.
        if ( (bData & 0xffffff90) == 0) {
          if (m_TransmitResponse != null) {
            m_TransmitResponse.setResponse(0, 3);
          }
        }
      }
      else {
        // Otherwise non-negative bytes from an enabled device become DirectIO events, except while
        // powered off or initializing.
        if (m_bDeviceEnabled && bData >= 0) {

          if (m_bPowerOff == false && m_bNowInitializing == false) {
            if (bData == 0x06 || bData == 0x15 || bData == 0x18) {
              //ACK,NAK,CAN
              return;
            }

            addEventObject(new DirectIOEvent(m_EventSource, 0, 0,
                                             new Byte(bData)));
          }
        }
      }

      // Any character, reported or not, also ends a running clear-buffer wait and the initializing
      // state.
      if (m_ClearBufferThread != null && m_ClearBufferThread.isWork()) {
        m_ClearBufferThread.setResponse(true);
        m_ErrorCheck.setClearBuffer(false);
        m_bNowInitializing = false;
      }

    } //character

    else if (event.getKind() == 7) {
      // Handled only when claimed on port type 0; the data must hold at least two bytes, and the
      // slip-feed and ejecting flags are reset first.
      if (m_bClaimed && m_iPortType == 0) {
        setSlipNeedFeed(false);
        m_ErrorCheck.setPower(event.getData());
        byte[] bBuf = event.getData();
        m_bEjectingSlip = false;
        // For the pattern 0x3b 0x31, writes are cleared and code 1 recorded only on the first
        // notification, while m_bPowerOff is still false.
        if (bBuf[0] == 0x3b && bBuf[1] == 0x31) {
          if (m_bRxTxBug) {
            if (m_ClearBufferThread != null) {
              m_ClearBufferThread.setPower(POWER_OFF_DATA);
            }
          }

          m_PrinterTransInfo.resetAllCursorPosition(); //clear only cursor position
          if (m_bPowerOff == false) {
            m_bPowerOff = true;
            try {
              m_BaseCommPort.clearWriteData(this);
            }
            catch (CommControlException e) {}
            if (m_TransmitResponse != null) {
              m_TransmitResponse.setResponse(0, 1);
            }
          }

          // The event's new value is the init index; init data loading starts from it, and a
          // failure is ignored so the state update continues.
          if (m_PrinterInfo != null) {
            m_iInitIndex =
                event.getNewValue();
            try {
              m_PrinterInfo.startInitData(m_iInitIndex);
            }
            catch (JposException e) {
              ;
            }

          }

          // Once the last init index is reached, the output side and error checker are reset and
          // m_bPowerOff drops, so a later notification clears writes again.
          if (m_iLastInitIndex >= m_iInitIndex) {
            m_OutputData.setPowerOff();
            m_ErrorCheck.setPower(null);
            m_bPowerOff = false;
          }
        }
        else if (bBuf[0] == 0x3b && bBuf[1] == 0x30) {
          // For the pattern 0x3b 0x30, writes are cleared, code 2 recorded and statistics saved
          // unless locked; save failures are ignored.
          m_bPowerOff = true;

          if (m_bRxTxBug) {
            if (m_ClearBufferThread != null) {
              m_ClearBufferThread.setPower(POWER_OFF_DATA);
            }
          }
          try {
            m_BaseCommPort.clearWriteData(this);
          }
          catch (CommControlException e) {}
          if (m_TransmitResponse != null) {
            m_TransmitResponse.setResponse(0, 2);
          }
          if (m_Statistics != null) {
            if (m_Statistics.isDataLock() == false) {
              try {
                m_Statistics.saveStatisticsData(m_strCategory);
              }
              catch (JposException e) {
                ;
              }
            }
          }

        }

      }
    } //power

    else if (event.getKind() == 8) {

      // Replies are ignored unless claimed; the data needs at least two bytes.
      if (!m_bClaimed) {
        return;
      }
      byte[] bBuf = event.getData();

      if (bBuf[0] == 0x37 && bBuf[1] == 0x22) {

        // A process-ID reply records code 3 for the converted output ID and, with an
        // AsyncThreadForProcessID, also runs checkProcessID.
        int iTransfomoutID = convProIDtoOutID(bBuf);
        if (m_TransmitResponse != null) {
          m_TransmitResponse.setResponse(iTransfomoutID,
                                         3);
        }

        if (m_AsyncThread != null &&
            m_AsyncThread instanceof AsyncThreadForProcessID) {
          checkProcessID(iTransfomoutID);
        }
      }
      else if (bBuf[0] == 0x37 && bBuf[1] == 0x23) { //initialize printer

        m_PrinterTransInfo.resetAllCursorPosition(); //clear only cursor position

        setSlipNeedFeed(false);
        // Port types 0 and 2 also drop pending writes and reset the output side; code 2 is
        // recorded whenever m_TransmitResponse exists.
        if (m_iPortType == 0 || m_iPortType == 2) {
          try {
            m_BaseCommPort.clearWriteData(this);
          }
          catch (CommControlException e) {}
          m_OutputData.initializePrinter();
        }
        if (m_TransmitResponse != null) {
          m_TransmitResponse.setResponse(0, 2);
        }
      }
      else if (bBuf[0] == 0x37 && bBuf[1] == 0x25) {
        // This reply ends the clear-buffer wait without checking isWork().
        setSlipNeedFeed(false);
        if (m_ClearBufferThread != null) {
          m_ClearBufferThread.setResponse(true);
          m_ErrorCheck.setClearBuffer(false);
          m_bNowInitializing = false;
        }
      }
      else if ( (bBuf[0] == 0x37 && bBuf[1] == 0x31) ||
               (bBuf[0] == 0x37 && bBuf[1] == 0x32)) { //free size check

        int iFreeSize = 0;
        int iCnt = 0;

        // Digits run from index 2 to the second-to-last byte, read right to left with rising
        // powers of ten; the last byte is not used. Example: '1', '2', '8' then one more byte give
        // 8 + 20 + 100 = 128.
        for (int i = bBuf.length - 2; i > 1; i--) {
          iFreeSize += (int) ( (bBuf[i] - '0') * Math.pow(10, iCnt++));
        }

        m_iDownloadFreeSize = iFreeSize;

      }
      else if (bBuf[0] == 0x37 && bBuf[1] == 0x72) { //key code

        // A reply of exactly four bytes with '@' at index 2 means no key code and yields an empty
        // string.
        if (! (bBuf[2] == '@' && bBuf.length == 4)) {
          //keycode exist
          String strKeyCode = null;
          // Each pair from index 3 gives (first - 32) * 95 + (second - 32), joined by commas.
          // Example: '!' and '#' give 1 * 95 + 3 = 98. If no pair fits, m_strKeyCode becomes null.
          for (int i = 3; i < bBuf.length - 1; i += 2) {
            if (strKeyCode == null) {
              strKeyCode = "" + ( (bBuf[i] - 32) * 95 + (bBuf[i + 1] - 32));
            }
            else {
              strKeyCode +=
                  "," + ( (bBuf[i] - 32) * 95 + (bBuf[i + 1] - 32));
            }

          }
          m_strKeyCode =
              strKeyCode;
        }
        else {
          //no keycode
          m_strKeyCode = "";
        }
      }
    }
  }

	/*
	 * Tracks a printer's power, turn-on initialization and automatic status reports, and turns them
	 * into JavaPOS state and queued StatusUpdateEvent objects. Power events from the comm layer set
	 * m_bPowerOff and the required turn-on level; initializeFinished clears the flag once
	 * initialization reaches that level, and switches statistics when the serial number has changed.
	 * Each status report reaches checkASB with a mask of changed bits, which updates the cached error
	 * and paper flags, counts faults in m_objPrinterStat, and hands slip bits to checkSlipCondition.
	 * checkInkASB does the same for cartridges, and checkProcessID completes pending outputs the
	 * printer has processed.
	 */

	/**
	 *	<p>PowerStatusEvent (Power event) is sent from a Comm driver object. </p>
	 *	<p>The power state and the turn-on level are evaluated, and a StatusUpdateEvent is generated when the power goes off. </p> 
	 *
	 *	@param	event		The status of an incoming event.
	 */
	public void powerStatusAvailable(PowerStatusEvent event)
	{
		// A value of 1 means power on; any other value is handled as power off.
		int iStatus = event.getValue();
		
		if(iStatus == 1) {
			m_bPowerOn = true;
		}
		else {
			m_bPowerOn = false;
		}

		//DeviceEnabled has not been confirmed.
		if(m_bClaimed == true) {
			if(iStatus == 1) {
				// Power On.
				m_ErrorCheck.setPower(CommonService.POWER_ON_DATA);

				// Cursor positions are lost at power-on, so they are reset before any new output
				// is built.
				m_PrinterTransInfo.resetAllCursorPosition();
				// Blocks output and signals the transmit response once, so a repeated power-on
				// does not signal it twice.
				if(m_bPowerOff == false) {
					m_bPowerOff = true;
					if(m_TransmitResponse != null)
						m_TransmitResponse.setResponse(0, 1);
				}
				m_iInitIndex = event.getIndex();
				if(m_PrinterInfo != null) {
					try { m_PrinterInfo.startInitData(m_iInitIndex); } catch(JposException je) {}
				}
				// If the printer's current turn-on level was already initialized, output resumes
				// at once; otherwise m_bPowerOff stays set until initializeFinished reaches that
				// level.
				if(m_iLastInitIndex >= m_iInitIndex) {
					// No initialization required.
					m_OutputData.setPowerOff();
					m_ErrorCheck.setPower(null);

					m_bPowerOff = false;
				}
			}
			else {
				// Power Off.
				int iState = JPOS_PS_OFF_OFFLINE;
				boolean bUpdate = false;
				// An event is queued only when power notification is enabled, the device is
				// enabled and firing is allowed, and only when the stored power state actually
				// changes; STANDARD reporting uses OFF_OFFLINE, ADVANCED uses OFF.
				if(m_bFireEvent == true && m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled == true) {
					if(m_iCapPowerReporting == JPOS_PR_STANDARD) {
						if(m_iPowerState != JPOS_PS_OFF_OFFLINE) {
							bUpdate = true;
						}
						m_iPowerState = iState = JPOS_PS_OFF_OFFLINE;
					}
					else if(m_iCapPowerReporting == JPOS_PR_ADVANCED) {
						if(m_iPowerState != JPOS_PS_OFF) {
							bUpdate = true;
						}
						m_iPowerState = iState = JPOS_PS_OFF;
					}
					if(bUpdate == true) {
						addEventObject(new StatusUpdateEvent(m_EventSource, iState));
					}
				}
				// Any slip feed in progress is cancelled because the printer cannot continue it
				// after losing power.
				setSlipNeedFeed(false);
				
				m_ErrorCheck.setPower(CommonService.POWER_OFF_DATA);
				if(m_ClearBufferThread != null) {
					m_ClearBufferThread.setPower(CommonService.POWER_OFF_DATA);
				}
				// Blocks further output and wakes any waiter on the transmit response before
				// statistics are saved.
				m_bPowerOff = true;
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 1);
				// Statistics are saved at power-off because the printer may return as a different
				// device with another serial number.
				if(m_Statistics != null && m_Statistics.isDataLock() == false) {
					try { m_Statistics.saveStatisticsData(m_strCategory); } catch(JposException je) {}
				}
			}
		}
	}
	
	/**
	 *	<p>Called when initialization up to a turn-on level has finished. When it reaches the current turn-on level,
	 *	output is resumed and the statistics are switched over if the printer's serial number has changed. </p> 
	 *
	 *	@param	iIndex	Turn-on level to which the initialization finished. 
	 */
	public void initializeFinished(int iIndex)
	{		
		m_iLastInitIndex = iIndex;
		
		// A level below the stored turn-on level leaves output blocked; only reaching or passing
		// it resumes output.
		if(m_iLastInitIndex >= m_iInitIndex) {
			// Initialization complete.
			m_OutputData.setPowerOff();
			m_ErrorCheck.setPower(null);

			m_bPowerOff = false;		

			// A changed serial number means another printer is now attached: the old statistics
			// are written and closed before a set for the new serial is fetched; a null
			// m_strSerialNumber skips the switch entirely.
			if(m_strSerialNumber != null && m_strSerialNumber.equals(m_PrinterInfo.getSerialNumber()) == false) {
				if(m_Statistics != null && m_Statistics.isDataLock() == false) {
					try {
						m_Statistics.connectDevice(m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry);
						m_Statistics.saveStatisticsData(m_strCategory);
					} catch(JposException e) {}
					m_Statistics.disconnectDevice();
					m_Statistics.close();							
				}
	
				DeviceStatistics obj = DeviceStatistics.instance(m_strCategory, m_strPhysicalDeviceName, m_PrinterInfo.getSerialNumber());
				// When no instance is returned, m_Statistics keeps the previous object.
				if(obj != null) {
					m_Statistics = obj;
				}
				
				try {
					updateStatisticsProperties();
					m_Statistics.init(1008103, 
								m_PrinterInfo.getManufacturerName(),
								m_PrinterInfo.getDeviceName(),
								m_PrinterInfo.getFirmVersion(),
								"",
								"",
								m_iPortType);
				} catch (JposException e) {}
				// Stored last, so a later finish with the same printer does not repeat the switch.
				m_strSerialNumber = m_PrinterInfo.getSerialNumber();
			}
		}
	}
	
	/**
	 * Records whether a real-time status query is running as part of initialization.
	 */
	public void duringRealtimeStatus(boolean bInit)
	{
		m_bNowInitializing = bInit;
	}
	
	
	// Decodes the four base-95 digits (offset 0x20) at positions 2..5 of a process ID.
	protected int convProIDtoOutID(byte[] aid)
	{
		// Example: bytes 0x20, 0x20, 0x21, 0x22 at positions 2..5 give ((0*95+0)*95+1)*95+2 = 97.
		// The array needs at least six bytes, and the largest result, 95^4-1, fits in an int.
		int iOutID = 0;
		for(int i = 2; i< 6; i++) {
			iOutID *= 95;
			iOutID += aid[i] - 0x20;
		}
		
		return iOutID;
	}
	
	/**
	 * Completes every pending output whose process ID is at most iProcID. The loop stops at the
	 * first larger ID, so the pending list must be in ascending process-ID order; m_AsyncThread
	 * must be an AsyncThreadForProcessID or the cast throws.
	 */
	protected void checkProcessID(int iProcID)
	{
		PendingDataInfo objOutputInfo = null;
		// The pending list is locked for the whole scan so the async thread cannot append or
		// remove entries while indices shift.
		synchronized(((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo) {
			for(int i = 0; i < ((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.size(); i++) {
				objOutputInfo = (PendingDataInfo)((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.elementAt(i);
				if(iProcID >= objOutputInfo.m_iProcessID) {
					synchronized(m_objLockErrorProperty) {
						// Leave the error state once the pending output has been processed.
						if( this.getState()==JPOS_S_ERROR ){
							setState(JPOS_S_BUSY);
							m_iErrorLevel = PTR_EL_NONE;
							m_strErrorString = "";
							
						}
					}
					((AsyncThreadForProcessID)m_AsyncThread).m_iLastOutputID = objOutputInfo.m_iOutputID;
					// The event is queued before the entry and its buffered data are removed, so
					// the output ID stays known until the event is queued.
					addEventObject(new OutputCompleteEvent(m_EventSource, objOutputInfo.m_iOutputID));
					//Delete the pending data after the event is fired.
					((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.removeElementAt(i);
					m_AsyncData.removeAt(objOutputInfo.m_iOutputID);
					// The next entry has moved to this index.
					i--;
				}
				else {
					break;
				}
			}
		}
	}
	
	/**
	 * iBACKUP_SR is a mask of bits that changed since the last report; each block below acts only
	 * when its bits are in the mask. A mask of 0xFFFFFFFF forces every status event to be queued
	 * even if the cached flag already matches.
	 */
	protected void checkASB(int iASB, int iBACKUP_SR)
	{
		m_iASB = iASB;
		// Check which ASB is changed.

		// Check offline ASB.
		if((iBACKUP_SR & 0x08000000) == 0x08000000) {
			// Sets the off-line flag; checkSlipCondition may override it afterwards for slip
			// printers.
			if((m_iASB & 0x08000000) == 0x08000000)
				m_bOnOffLine = true;
			else
				m_bOnOffLine = false;
		}

		// Check cover ASB.
		if(m_bCapCoverSensor == true && (iBACKUP_SR & 0x20000000) == 0x20000000) {
			if((m_iASB & 0x20000000) == 0x20000000) {
				if(iBACKUP_SR == 0xFFFFFFFF || m_bCoverOpen == false) {
					m_bCoverOpen = true;
					if(m_bDeviceEnabled == true) {
						addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_COVER_OPEN));
					}
					if(m_TransmitResponse != null)
						m_TransmitResponse.setResponse(0, 2);
				}
				// The cover-open count is recorded on every report with the cover bit set and in
				// the mask, not only on a change; the first argument is 4 when the slip-select bit
				// is clear on a slip printer, otherwise 2.
				if((m_iASB & 0x00000001) != 0x00000001 && m_bCapSlpPresent == true)
					m_objPrinterStat.setCoverOpenCount(4, 1);
				else
					m_objPrinterStat.setCoverOpenCount(2, 1);
			}
			else {
				if(iBACKUP_SR == 0xFFFFFFFF || m_bCoverOpen == true) {
					m_bCoverOpen = false;
					if(m_bDeviceEnabled == true)
						addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_COVER_OK));
				}
			}
		}


		// Check journal ASB.
		if(m_bCapJrnPresent == true && ((iBACKUP_SR & 0x00000400) == 0x00000400 || (iBACKUP_SR & 0x00000100) == 0x00000100)) {
			// Both bits clear means paper is fine; the event two above PTR_SUE_JRN_EMPTY is queued
			// only when leaving an empty or near-end state, or when forced.
			if((m_iASB & 0x00000400) == 0 && (m_iASB & 0x00000100) == 0) {
				if(iBACKUP_SR == 0xFFFFFFFF || m_bJrnEmpty == true || m_bJrnNearEnd == true) {
					m_bJrnEmpty = false;
					m_bJrnNearEnd = false;
					if(m_bDeviceEnabled == true && (m_bCapJrnEmptySensor == true || m_bCapJrnNearEndSensor == true))
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_EMPTY+2));
				}
			}
			else if((m_iASB & 0x00000400) == 0x00000400) {
				m_bJrnNearEnd = false;
				if(iBACKUP_SR == 0xFFFFFFFF || m_bJrnEmpty == false) {
					m_bJrnEmpty = true;
					if(m_bDeviceEnabled == true) {
						if(m_bCapJrnEmptySensor == true) {
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_EMPTY));
						}
					}
					if(m_TransmitResponse != null)
						m_TransmitResponse.setResponse(0, 2);
				}
			}
			else if((m_iASB & 0x00000100) == 0x00000100) {
				m_bJrnEmpty = false;
				if(iBACKUP_SR == 0xFFFFFFFF || m_bJrnNearEnd == false) {
					m_bJrnNearEnd = true;
					if(m_bDeviceEnabled == true) {
						if(m_bCapJrnNearEndSensor == true) {
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_NEAREMPTY));
						}
					}
				}
			}
		}
		
		// Check receipt ASB.
		if(m_bCapRecPresent == true && ((iBACKUP_SR & 0x00000800) == 0x00000800 || (iBACKUP_SR & 0x00000200) == 0x00000200)) {
			// Same rules as the journal block, using the receipt bits and receipt sensor
			// capabilities.
			if((m_iASB & 0x00000800) == 0 && (m_iASB & 0x00000200) == 0) {
				if(iBACKUP_SR == 0xFFFFFFFF || m_bRecEmpty == true || m_bRecNearEnd == true) {
					m_bRecEmpty = false;
					m_bRecNearEnd = false;
					if (m_bDeviceEnabled == true) {
						if(m_bCapRecEmptySensor == true || m_bCapRecNearEndSensor == true) {
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_EMPTY+2));
						}
					}
				}
			}
			else if((m_iASB & 0x00000800) == 0x00000800) {
				m_bRecNearEnd = false;
				if(iBACKUP_SR == 0xFFFFFFFF || m_bRecEmpty == false) {
					m_bRecEmpty = true;
					if(m_bDeviceEnabled == true) {
						if(m_bCapRecEmptySensor == true)
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_EMPTY));
					}
					if(m_TransmitResponse != null)
						m_TransmitResponse.setResponse(0, 2);
				}
			}
			else if((m_iASB & 0x00000200) == 0x00000200) {
				m_bRecEmpty = false;
				if(iBACKUP_SR == 0xFFFFFFFF || m_bRecNearEnd == false) {
					m_bRecNearEnd = true;
					if(m_bDeviceEnabled == true) {
						if(m_bCapRecNearEndSensor == true)
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_NEAREMPTY));
					}
				}
			}
		}

		// Check mechanical error ASB.
		if((iBACKUP_SR & 0x00040000) == 0x00040000) {
			// The fault counters in these error blocks are incremented on every report with the
			// bit set and in the mask, so a repeated report counts again.
			if((m_iASB & 0x00040000) == 0x00040000) {
				m_bOnMechanical = true;
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 2);
				m_objPrinterStat.setHomeErrorCount(1);
			}
			else {
				m_bOnMechanical = false;
			}
		}

		// Check cutter ASB.
		if((iBACKUP_SR & 0x00080000) == 0x00080000) {
			if((m_iASB & 0x00080000) == 0x00080000) {
				m_bOnCutter = true;
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 2);
				m_objPrinterStat.setFailedPaperCutCount(1);
			}
			else {
				m_bOnCutter = false;
			}
		}
		
		// Check critical at unrecoverable error.
		if((iBACKUP_SR & 0x00200000) == 0x00200000) {
			if((m_iASB & 0x00200000) == 0x00200000) {
				m_bOnUnRecover = true;
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 2);
				m_objPrinterStat.setPrinterFaultCount(1);
			}
			else {
				m_bOnUnRecover = false;
			}
		}

		// Check automatically recoverable error (counted as high temperature when the cover is closed).
		if((iBACKUP_SR & 0x00400000) == 0x00400000) {
			if((m_iASB & 0x00400000) == 0x00400000) {
				m_bOnAutomatical = true;
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 2);
				// Counted as high temperature only on printers with a cover sensor and only while
				// the cover bit is clear.
				if(m_bCapCoverSensor == true && (m_iASB & 0x20000000) == 0)
					m_objPrinterStat.setMaxTempCount(1);
			}
			else {
				m_bOnAutomatical = false;
			}
		}

		// Check slip stations and flags.
		if(m_bCapSlpPresent == true) {
				checkSlipCondition(m_iASB, iBACKUP_SR);
		}
	}
	
	
	/**
	 * Slip sensor bits are active-low here: a clear bit means selected, printing position, or the
	 * TOF/BOF flag set. Runs after checkASB, so its off-line decision overrides the one made
	 * there.
	 */
	protected void checkSlipCondition(int iASB, int iBACKUP_SR)
	{
		// Check slip selection station (select/unselect) with the last received ASB.
		if((iBACKUP_SR & 0x00000001) == 0x00000001) {
			if((iASB & 0x00000001) == 0x00000001)
				m_bOnSelectSlp = false;
			else {
				// Pick slip.
				m_bOnSelectSlp = true;
				// A newly selected slip cancels any pending retry of beginRemoval.
				m_bRetryBeginRemoval = false;
			}
		}

		// Check slip printing station. (Printing/Not printing)
		if((iBACKUP_SR & 0x00000002) == 0x00000002) {
			if((iASB & 0x00000002) == 0x00000002)
				m_bOnSlpPrint = false;
			else {
				m_bOnSlpPrint = true;
				m_iCurrentStation = PTR_S_SLIP;
				// Entering the printing position switches output to the slip station, side 1.
				m_iSlpPrintSide = 1;
			}
		}

		// Change slip station and flags depending on the last received ASB.
		if(m_bOnSlpPrint == false && m_bOnSelectSlp == true) {
			// Slip is selected but not at the printing position: treat as off-line.
			if(m_bOnOffLine == false)
				m_bOnOffLine = true;
		}
		else if(m_bOnOffLine == true && (iASB & 0x08000000) == 0){
			// Clear the off-line state when the off-line bit is not set.
			m_bOnOffLine = false;
		}

		// On receipt of TOF sensor  ASB, set relevant flag depending on the sensor..
		if((iBACKUP_SR & 0x00002000) == 0x00002000) {
			if((iASB & 0x00002000) == 0x00002000)
				m_bOnSlpTOF = false;
			else
				m_bOnSlpTOF = true;
		}

		// On receipt of BOF sensor ASB, set relevant flag depending on the sensor.
		if((iBACKUP_SR & 0x00004000) == 0x00004000) {
			if((iASB & 0x00004000) == 0x00004000)
				m_bOnSlpBOF = false;
			else
				m_bOnSlpBOF = true;
		}
		
		// Calculate current slip status.
		boolean bBackupSlpEmpty = m_bSlpEmpty;
		boolean bBackupSlpNearEnd = m_bSlpNearEnd;
		
		if (m_bSlpEmpty == true) {
			// Clear empty flag if slip is filled.
			if (((iASB & 0x00006000) == 0) && ((iBACKUP_SR & 0x00006000) != 0)) {
				m_bSlpEmpty = false;
			}
		}
		else {
			if(m_bPrintingSlip == true) {
				// The slip left the printing position while printing: the slip is empty.
		    	if(((iASB & 0x00000002) == 0x00000002) && ((iBACKUP_SR & 0x00000002) == 0x00000002)) {
		    		if (m_bEjectingSlip == false) {
						if(m_bSlpEmpty != true) {
							m_bSlpEmpty = true;
							// Feeding stops and the transmit response is signalled before the
							// buffer clear, so waiting output sees the error.
							setSlipNeedFeed(false);
							if(m_TransmitResponse != null)
								m_TransmitResponse.setResponse(0, 2);
							
							if(m_bDeviceEnabled == true) {
								// Only for port types other than 3 and printers that support DLE
								// DC4.
								if(m_iPortType != 3 && m_PrinterInfo.getSupportDLE_DC4()){
									// Clear the printer buffer.
									sendBufferClearForUSB(true);
								}
							}
						}
						m_bPrintingSlip = false;
		    		}
		    	}
			} else {
				// Slip paper status becomes empty in case of printing interrupt only. 
				if (((iASB & 0x00006003) == 0x00006003) && ((iBACKUP_SR & 0x00006003) != 0)) {
					m_bSlpEmpty = true;
				}
				// Slip paper status becomes empty if printing is requested before selecting slip paper.
				else if (((iASB & 0x00002000) == 0x00002000) && ((iBACKUP_SR & 0x00002000) == 0x00002000) &&
						 (m_bOnSelectSlp == false)) {
					m_bSlpEmpty = true;
				}
			}
		}

		// Calculate current slip status.
		if (m_bOnSlpPrint == true) {
			if (m_bOnSlpBOF == false) {
				m_bSlpNearEnd = true;
			}
			else {
				m_bSlpNearEnd = false;
			}
		}
		
		// Fire the slip status event when the status has changed.
		if (m_bSlpEmpty == true) {
			if ((bBackupSlpEmpty == false) || (iBACKUP_SR == 0xFFFFFFFF)) {
				m_bSlpNearEnd = false;
				if (m_bCapSlpEmptySensor == true && m_bDeviceEnabled == true) {
					addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_SLP_EMPTY));
				}
			}
		}
		else if (m_bSlpNearEnd == true) {
			if ((bBackupSlpNearEnd == false) || (iBACKUP_SR == 0xFFFFFFFF)) {
				if (m_bDeviceEnabled == true && m_bCapSlpNearEndSensor == true) {
					addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_SLP_NEAREMPTY));
				}
			}
		}
		else if (((bBackupSlpEmpty == true) || (bBackupSlpNearEnd == true)) || (iBACKUP_SR == 0xFFFFFFFF)) {
			if (m_bDeviceEnabled == true) {
				if ((m_bCapSlpEmptySensor == true) || (m_bCapSlpNearEndSensor == true)) {
					addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_SLP_NEAREMPTY+1));
				}
			}
		}
		
		// Return to the receipt station when the slip is neither selected nor at TOF.
		if(m_bOnSelectSlp == false && m_bOnSlpTOF == false && m_iCurrentStation == PTR_S_SLIP) {
			m_iCurrentStation = PTR_S_RECEIPT;
			m_iSlpPrintSide = 0;
		}
	}

	
	protected void checkInkASB(int iInkASB, boolean bInit)
	{
		// Check ink status.

		m_iInkASB = iInkASB;
		
		// Stays 0x10000000 when the printer has no custom color 1 cartridge.
		int iCustom1State = 0x10000000;
		
		// Nothing is done if the device has no ink.
		if(m_iCapRecColor != 0) {
			int iPrimaryState = checkPrimaryInkASB(iInkASB);
			if ((m_iCapRecColor & 2) == 2) {
				iCustom1State = checkCustom1InkASB(iInkASB);
			}
			
			// Event type for the receipt cartridge; the slip event type is 4 higher.
			int iChangeEventType = 48;
			boolean bChange = false;
			
			switch(iPrimaryState) {
			case 0:
				iChangeEventType = 48;
				// A previous state of 4 is kept while the new reading is 0, so that state persists
				// until another state is reported.
				if(m_iPrimaryCartridgeState == 4) {
					iPrimaryState = 4;
					iChangeEventType = 46;
				}
				break;
			case 1:
				iChangeEventType = 45;
				break;
			case 2:
				iChangeEventType = 45;
				break;
			case 4:
				iChangeEventType = 46;
				break;
			case 8:
				iChangeEventType = 47;
				break;
			default:
				break;
			}

			// The custom color 1 cartridge only.
			if((m_iCapRecColor & 2) == 2) {  
				// Merges the custom color 1 state by priority: 45 outranks 47, 47 outranks 46, and
				// 46 outranks 48. Example: primary 8 gives 47, and custom state 4 leaves it 47;
				// primary 0 with custom state 1 gives 45.
				switch(iCustom1State) {
				case 0:
					if(m_iCustom1CartridgeState == 4) {
						iCustom1State = 4;
					}
					if(iChangeEventType == 48 && m_iCustom1CartridgeState == 4) {
						iChangeEventType = 46;
					}
					break;
				case 1:
					iChangeEventType = 45;
					break;
				case 2:
					iChangeEventType = 45;
					break;
				case 4:
					if(iChangeEventType != 45 && iChangeEventType != 47) {
						iChangeEventType = 46;
					}
					break;
				case 8:
					if(iChangeEventType != 45) {
						iChangeEventType = 47;
					}
					break;
				default:
					break;
				}
			}

			if ((m_iLastCartridgeEventType != iChangeEventType) || (bInit == true)) {			// When ink state is changes.
				bChange = true;
			}

			// These two types signal the transmit response on every call, whether or not the state
			// changed.
			if(iChangeEventType == 45 || iChangeEventType == 47) {
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 2);
			}

			if (m_iCartridgeNotify == PTR_CN_ENABLED) {											// In the case of StatusUpdateEvent permission setting.
				if(bChange == true) {
					// Updated only when cartridge notification is enabled, so while it is disabled
					// the next enabled call can still see a change.
					m_iLastCartridgeEventType = iChangeEventType;
					if(m_iCapRecColor != 0) {									// In thecase ink is provided for receipt.
						addEventObject(new StatusUpdateEvent(m_EventSource, iChangeEventType));
					}
					if (m_iCapSlpColor != 0) {									// In the case ink is provided for slip.
						// The slip event uses the same state, four above the receipt type.
						addEventObject(new StatusUpdateEvent(m_EventSource, iChangeEventType + 4));
					}
				}
			}
			
			// Stored after the events so the next call can compare against state 4 in the case 0
			// branches.
			m_iPrimaryCartridgeState = iPrimaryState;
			m_iCustom1CartridgeState = iCustom1State;
		}
	}

	/*
	 * Provides the shared core of a JavaPOS POS printer service: it routes each print request either
	 * straight to the OutputToPrinter object or into the AsyncDataBuffer queue, and tracks the device
	 * state around that queue. Three-element arrays, indexed by station, hold the formatting that
	 * getTransmitInfo packs for output. A static table of per-port-type lists records which ports are
	 * claimed, so separate instances can detect each other's claims. Helper methods convert between
	 * map mode units and printer dots, decode ink bits from ASB status words, and poll the port or
	 * status every 10 ms while waiting for power-on or slip removal.
	 */


  	/** Checks the primary ink status in the ASB data.
	 *  
	 * @param monitor ASB data
	 * @return Result code
	 * */
    protected int checkPrimaryInkASB(int monitor){

    	// Only the high byte of monitor is tested, and the first matching bit wins in the order
    	// 0x04, 0x02, 0x20, 0x01, giving 1, 2, 8 or 4; with none set the result is 0. Example:
    	// monitor 0x0600 gives high byte 0x06, so 0x04 matches first and the result is 1.
    	int iReturnCode = 0;

		boolean bInk3 = false;
		boolean bInk2 = false;
		boolean bInk1 = false;
		boolean bInk0 = false;
		boolean bInkEmpty = false;

    	int iMonitor0 = (monitor & 0xFF00) >> 8;
        int iMonitor1 = monitor & 0xFF;

		bInk2 = ((iMonitor0 & 0x04) != 0);
		bInk1 = ((iMonitor0 & 0x02) != 0);
		bInk3 = ((iMonitor0 & 0x20) != 0);
		bInk0 = ((iMonitor0 & 0x01) != 0);

		bInkEmpty = !bInk2 && !bInk1 && !bInk3 && !bInk0;

        if( bInk2 )
			iReturnCode = 1;
    	else if ( bInk1 )
    		iReturnCode = 2;
    	else if ( bInk3 )
    		iReturnCode = 8;
    	else if ( bInk0 )
    		iReturnCode = 4;
        
    	return iReturnCode;
    }


  	/** Checks the ink status in the ASB data (CustomModel1).
	 * 
	 * @param monitor ASB data
	 * @return Result code
	 * */
	protected int checkCustom1InkASB(int monitor){

    	// Unlike checkPrimaryInkASB, this reads both bytes: bits 0x08 and 0x20 of the high byte
    	// and bits 0x02 and 0x01 of the low byte. Priority is high 0x08 (1), low 0x02 (2), high
    	// 0x20 (8), low 0x01 (4), else 0. Example: monitor 0x0003 has low byte 0x03, no high bit
    	// matches first, so low 0x02 wins and the result is 2.
    	int iReturnCode = 0;

		boolean bInk3 = false;
		boolean bInk2 = false;
		boolean bInk1 = false;
		boolean bInk0 = false;
		boolean bInkEmpty = false;

    	int iMonitor0 = (monitor & 0xFF00) >> 8;
        int iMonitor1 = monitor & 0xFF;

		bInk3 = ((iMonitor0 & 0x08) != 0);
		bInk1 = ((iMonitor1 & 0x02) != 0);
		bInk2 = ((iMonitor0 & 0x20) != 0);
		bInk0 = ((iMonitor1 & 0x01) != 0);

		bInkEmpty = !bInk3 && !bInk1 && !bInk0 && !bInk2;

		if( bInk3 )
			iReturnCode = 1;
    	else if ( bInk1 )
    		iReturnCode = 2;
    	else if ( bInk2 )
    		iReturnCode = 8;
    	else if ( bInk0 )
    		iReturnCode = 4;

		 	return iReturnCode;

	}

	/******************************************************************
	 * Checks extended ASB data; does nothing here
	 * 【Argument】
	 *  No.1  monitor0
	 *  No.2  monitor1
	 * 【Return Code】
	 *  none
	 ******************************************************************/

    protected void checkExtASB(int monitor0,int monitor1){
}



	/******************************************************************
	 * Check printer exclusive control
	 * 【Argument】
	 *  none
	 * 【Return Code】
	 *  none
	 ******************************************************************/

	protected void checkExclusiveAccess() throws JposException{

		// JPOS_E_CLAIMED is thrown only when this instance holds no claim, the port name is in the
		// claim list for this port type, and that entry is marked claimed; a port missing from the
		// list passes.
		int iIndex = getPortNameIndex();

		if(!m_bClaimed && iIndex != -1 && ((PortInfo)ms_vClaimed[m_iPortType].elementAt(iIndex)).getClaimed()){
			throw JposExceptionEx.getObject(JPOS_E_CLAIMED);
		}
	}


	/******************************************************************
	 * Get port name index
	 * 【Argument】
	 *  none
	 * 【Return Code】
	 *  Index of the port, or -1 if not found
	 ******************************************************************/

	protected int getPortNameIndex(){

		// A linear search of the list for m_iPortType, one of four lists, compared with equals; a
		// NullPointerException, such as from an entry with a null name, is swallowed and reported
		// as not found (-1).
		try{
			for(int i=0;i<ms_vClaimed[m_iPortType].size();i++){
				PortInfo pinfo = (PortInfo)ms_vClaimed[m_iPortType].elementAt(i);
				if(pinfo.getPortName().equals(m_strPortName)){
					return i;
				}
			}
		}catch(NullPointerException e){}

		return -1;
	}


   /******************************************************************
    * Performs a map mode conversion.
    * 【Argument】
    *   no.1  value               Value in dots
    *   no.2  defaultValue        Printer resolution
    * 【Return Code】
    *   Mode coversion result
    ******************************************************************/
	protected int changeMapMode(int value, int defaultValue){
		// Converts dots to the current map mode as value times units-per-inch divided by the
		// printer resolution, truncating. Example: 180 dots at 180 dpi in metric mode gives
		// 180*2540/180 = 2540. A defaultValue of zero throws ArithmeticException.
		int defTwips = value;
		int mapModeSetting = 0;

		switch(m_iMapMode){
			case PTR_MM_DOTS:
				return value;
			case PTR_MM_TWIPS:
				mapModeSetting = 1440;
				break;
			case PTR_MM_ENGLISH:
				mapModeSetting = 1000;
				break;
			case PTR_MM_METRIC:
				mapModeSetting = 2540;
				break;
		}

		return (value * mapModeSetting) / defaultValue;
	}

   /*************************************************************************
	* Converts from specified Map Mode to dots
	* 【Argument】
	*   value             Value in  Map Mode
	*   dotMode           Resolution of printer
	* 【Return Code】
	*   dots
	**************************************************************************/
	protected int changeDotMode(int value, int dotMode){
		// The inverse of changeMapMode: units-per-inch is chosen the same way, but the division
		// rounds up instead of truncating.
		int mapModeSetting = 0;

		switch(m_iMapMode){
			case PTR_MM_DOTS:
				return value;
			case PTR_MM_TWIPS:
				mapModeSetting = 1440;
				break;
			case PTR_MM_ENGLISH:
				mapModeSetting = 1000;
				break;
			case PTR_MM_METRIC:
				mapModeSetting = 2540;
				break;
		}
		// Adding mapModeSetting - 1 before dividing gives a ceiling. Example: 100 metric units at
		// 180 dpi is (18000 + 2539) / 2540 = 8 dots, where plain division would give 7.
		return (value * dotMode + (mapModeSetting - 1)) / mapModeSetting;
	}

   /*************************************************************************
	* Sets state of the POS Printer and reports if changed of State
	* 【Argument】
	*   state             State of the printer
	* 【Return Code】
	*   none
	*************************************************************************/
	protected synchronized void setState(int state){

		// Synchronized on the service, so state changes from different threads do not interleave.
		m_iState = state;

		// A BUSY request with nothing left in the async buffer becomes IDLE, so callers can pass
		// BUSY without checking the queue.
		if(m_iState == JPOS_S_BUSY && m_AsyncData.getSize() == 0){
			m_iState = JPOS_S_IDLE;
		}

		// The idle StatusUpdateEvent is queued only when m_bFlagWhenIdle is set and no idle event
		// is already outstanding. This method sets m_bIdleEvent but never clears it.
		if(m_bFlagWhenIdle && m_iState == JPOS_S_IDLE && !m_bIdleEvent){
			m_bIdleEvent = true;
			addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_IDLE));
		}
	}

   /*************************************************************************
	* Returns Jpos Source
	* 【Argument】
	*   none
	* 【Return Code】
	*   Event source
	*************************************************************************/
	protected BaseControl getEventSource(){
		return m_EventSource;
	}

   /*************************************************************************
	* Returns port Type
	* 【Argument】
	*   none
	* 【Return Code】
	*   Port type
	*************************************************************************/
	protected int getPortType(){
		return m_iPortType;
	}

	/******************************************************************
	 * Performs output processing
	 * 【Argument】
	 *   data Output information
	 * 【Return Code】
	 *   none
	 ******************************************************************/

	public void dataOutput(OutputInfo data) throws JposException{

		// Only synchronous requests are checked here; an asynchronous request is accepted even
		// while the device is busy or in error.
		if(!data.getAsyncMode()){
			if(!data.getImmediate() && (m_iState == JPOS_S_BUSY || m_iState == JPOS_S_ERROR)){
				throw JposExceptionEx.getObject(JPOS_E_BUSY);
			}
			if(data.getFlowControl() != 0){
				int[] ecode = new int[1];
				// ecode is a one-element array so checkError can write back into it; it goes in as
				// 1008, and whatever it holds afterwards becomes the exception's extended code.
				ecode[0] = 1008;
				String[] message = {new String()};

				int result = m_ErrorCheck.checkError(data.getStation(), ecode, message, 1);

				if(result != 0){
					throw JposExceptionEx.getObject(result, ecode[0], message[0]);
				}
			}else if(m_bPowerOff){

				int[] ecode = new int[1];
				ecode[0] = 1008;
				String[] message = {new String()};

				int result = m_ErrorCheck.checkError(data.getStation(), ecode, message, 1);

				if(result != 0){
					throw JposExceptionEx.getObject(result, ecode[0], message[0]);
				}
			}
		}

		// Synchronous or immediate requests skip queuing; only asynchronous non-immediate ones go
		// into m_AsyncData.
		if (!data.getAsyncMode() || data.getImmediate()){
		}else{
			//Set to state S_BUSY
			m_iOutputID++;
			// The state change and the enqueue happen under the buffer's lock, so a consumer
			// holding the same lock sees a queued item only together with BUSY. Only IDLE moves to
			// BUSY; ERROR is kept.
			synchronized(m_AsyncData){
				if(m_iState == JPOS_S_IDLE){
					m_iState = JPOS_S_BUSY;
				}

				data.setOutputID(m_iOutputID);
				m_AsyncData.setData(data);
			}
		}

		// Station 0 skips the mode check. Otherwise a slip request is refused unless the slip
		// station is current, and a non-slip request is refused while it is.
		if(!data.getAsyncMode() || data.getImmediate()){

			if(data.getStation() != 0){
				if(m_iCurrentStation == PTR_S_SLIP && data.getStation() != PTR_S_SLIP){
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid mode.");
				}else if(m_iCurrentStation != PTR_S_SLIP && data.getStation() == PTR_S_SLIP){
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid mode.");
				}
			}

			// Queued asynchronous data is not sent here; only the direct path reaches
			// OutputToPrinter at this point.
			m_OutputData.output(data, true, m_iCurrentStation);
		}
	}

	/******************************************************************
	 * Drop buffer using for USB
	 * Discards the pending write data, then starts the clear buffer
	 * thread and initializes the printer.
	 * 【Argument】
	 *  isClaim  (not used)
	 * 【Return Code】
	 *  none
	 ******************************************************************/

    protected void sendBufferClearForUSB(boolean isClaim) {
        // Does nothing unless claimed. m_bSendBufferClearForUSB is true only while this method
        // runs.
        if ( !m_bClaimed ) {
            return;
        }
		m_bSendBufferClearForUSB = true;

		// m_ClearBufferThread must be non-null here, since it is locked. If the thread is already
		// working, the whole reset is skipped.
		synchronized(m_ClearBufferThread){
	        if(!m_ClearBufferThread.isWork()){	//Is the clear buffer thread free?
    	        //Notify the communication layer: writing will not be performed.
            	try{
                	// Pending writes are discarded first so old data is not sent after the reset;
                	// a CommControlException is ignored and the reset still goes on.
                	m_BaseCommPort.clearWriteData(this);
	                } catch(CommControlException e){
            	}
	            //Start the thread
    	        m_bNowInitializing = true;
        	    // Flags are set before the thread starts, so the thread and the error checker see
        	    // the initializing state from its first pass; m_bPrintingSlip is cleared because
        	    // any slip job is dropped with the buffer.
        	    m_ErrorCheck.setClearBuffer( true );

            	m_bPrintingSlip = false;

                m_ClearBufferThread.startThread();

                m_OutputData.initializePrinter();
	        }
	    }

		m_bSendBufferClearForUSB = false;

    }

	/*******************************
	 * Stops the clear buffer thread
	 * ****************************/
	protected void stopClearBufferThread() {
		//Stop the processing done during the clear buffer thread
		m_ErrorCheck.stopReset();
		// Undoes the m_bNowInitializing flag set by sendBufferClearForUSB after the error
		// checker's reset is stopped.
		m_bNowInitializing = false;
	}


	/******************************************************************
	 * Retrieves registered attributes.
	 * 【Argument】
	 *  no.1    Index
	 * 【Return Code】
	 *  Registered attributes
	 ******************************************************************/

	protected TransmitInfo getTransmitInfo(int type){

		// Builds a new TransmitInfo from the per-station fields on every call; it does not read
		// m_PrinterTransInfo, which setTransmitInfo writes.
		TransmitInfo getInfo = new TransmitInfo();

		getInfo.setCharacterSet(m_iCharacterSet);

		switch(type){
			case 0:
			case 1:
			case 2:
				getInfo.setFont(m_iCharFontType[type]);
				getInfo.setLetterQuality(m_bLetterQuality[type]);
				getInfo.setCharHeight(m_iLineHeight[type]);
				getInfo.setLineSpace(m_iLineSpacing[type]);
				getInfo.setRotate180(m_iRotateMode[type] == PTR_RP_ROTATE180);
				break;
			default:
				getInfo.setFont(m_iCharFontType[0]);
				getInfo.setLetterQuality(m_bLetterQuality[0]);
				getInfo.setCharHeight(m_iLineHeight[0]);
				getInfo.setLineSpace(m_iLineSpacing[0]);
				getInfo.setRotate180(m_iRotateMode[0] == PTR_RP_ROTATE180);
				break;
		}

		return getInfo;
	}

	/******************************************************************
	 * Registration attributes
	 * 【Argument】
	 *  no.1    Index
	 *  no.2    TransmitInfo
	 * 【Return Code】
	 *  none
	 ******************************************************************/

	protected void setTransmitInfo(int type,TransmitInfo trInfo){

		m_PrinterTransInfo.updateTramsmitInfo(type ,trInfo);

		return;
	}

	/**
	 * Only forwards to CommonService; it stays here as the point where subclasses can intercept
	 * events.
	 */
	protected void addEventObject(JposEvent e) {
			super.addEventObject(e);
	}

	/**
	 * Adds index to a comma-separated numeric list, keeping it sorted ascending. Index 0 or a
	 * value already present returns the input unchanged. Example: "437,850" with index 1252 gives
	 * [437,850,1252] and the result "437,850,1252".
	 */
	protected String addCharacterSetList(String charListStr,int index){
		if(index == 0){
			return charListStr;
		}

		String createStr = new String("");

        StringTokenizer st = new StringTokenizer(charListStr,",");
        // One slot more than the token count is kept for the new index.
        int[] charArray = new int[st.countTokens() + 1];
        int iCount = 0;
        boolean bCompFlg = false;

        while(st.hasMoreTokens()){
        	try{
            	charArray[iCount] = Integer.parseInt(st.nextToken());
            }catch(NumberFormatException e){
        		// Tokens that are not numbers become 0; they still count toward duplicate
        		// detection, but zeros are left out when the list is rebuilt.
        		charArray[iCount] = 0;
        	}
            if(charArray[iCount] == index){
            	bCompFlg = true;
            }

            iCount++;
        }

        if(bCompFlg == true) return charListStr;	//No update required.

        charArray[iCount] = index;

        //Bubble sort (ascending)
        for( int i = 0; i < charArray.length - 1; i++ ){
            for( int j = i + 1; j < charArray.length; j++ ){
	        	if( charArray[i] > charArray[j] ){
	            	int work = charArray[j];
	            	charArray[j] = charArray[i];
	            	charArray[i] = work;
	       	    }
			}
	    }

        for(int i=0;i<charArray.length;i++){
        	if(charArray[i] != 0){
	        	createStr = createStr + String.valueOf(charArray[i]) + ",";
	        }
        }

        // Index is non-zero here, so at least one value is written and there is always a trailing
        // comma to remove. An empty input gives just the index.
        createStr = createStr.substring(0,createStr.length() - 1);

		return createStr;
	}

	/** Detect if printer power is ON within the wait period
	 *  
	 * @param millis Wait time
	 * @param startup Whether printer errors are checked while waiting
	 * @throws jpos.JposException
	 * 
	 * */
    protected void waitSerialPowerON(long millis, boolean startup) throws JposException {

    	int[] ResultCode = new int[1];
		String[] ErrorString = {new String()};

        // Polling happens only for port type 0 and a positive wait; any other port or wait returns
        // at once.
        if(m_iPortType == 0 && millis > 0){
	        long lstartTime = System.currentTimeMillis();
    	    while(true){

				if(startup){
					// With startup set, printer errors are checked on every pass before the line
					// status, so an error is raised ahead of the offline timeout.
					int bReturn = m_ErrorCheck.checkError(m_iCurrentStation, ResultCode, ErrorString, 1);
					if(bReturn != 0){
						throw JposExceptionEx.getObject(bReturn, ResultCode[0], ErrorString[0]);
					}
				}

	            try{
	                if(m_BaseCommPort.getLineStatus(4)){
		                break;
		            }
                }catch(CommControlException e){//No processing is performed for errors like port not open error
                }

                // The elapsed time is checked after sleeping, so the line is polled at least once;
                // a 500 ms wait gives about 50 polls before JPOS_E_OFFLINE.
                sleep(10);//Call again after sleeping a certain amount of time so other objects can be processed
				if(System.currentTimeMillis() - lstartTime >= millis){
					throw JposExceptionEx.getObject(JPOS_E_OFFLINE,"The printer is offline.");
				}
			}
		}
	}

	/**
	 * Update printer statistics for block printing
	 * @param station Station
	 * @param size Data size
	 * @param count Number of lines
	 * 
	 * */
    protected void setStatisticsForPrintBlock(int station, int size, int count) {

        int[] iCharHeight = new int[1];
        int[] iCharWidth = new int[1];

    	//[Get the station font size]
        int iStation = m_PrinterSetting.getStationIndex(station);
       	// m_StationSetting must already hold an entry for the station index returned here; the
       	// fields start as null.
       	m_StationSetting[iStation].getFontSize(0,iCharWidth,iCharHeight,null);
	    int iCharCount = 0;

   		// Counts come from size times count divided by the font's cell area. Example: size 576,
   		// count 48 and a 12x24 font give 576*48/288 = 96 characters and 48/24 = 2 lines. A zero
   		// font dimension leaves both at 0.
   		if(iCharHeight[0] * iCharWidth[0] > 0){
       		iCharCount = size * count / (iCharHeight[0] * iCharWidth[0]);
   	    }

        int iLineCount = 0;

        if(iCharHeight[0] > 0){
            iLineCount = count / iCharHeight[0];
        }

    	//[Set the statistical information for the station to a count value.]
        m_objPrinterStat.setCharacterPrintedCount(station,iCharCount);
        // The line feed count is set to the same value as the line count.
        m_objPrinterStat.setLinePrintedCount(station,iLineCount);
        m_objPrinterStat.setLineFeedCount(station,iLineCount);
    }

	/** Waits until the slip is removed
	 *  
	 * @param timeout Wait time (-1 waits without limit)
	 * @throws jpos.JposException
	 * */

	protected void waitForRemoval(int timeout) throws JposException{

		// bTimeOut stays true unless the slip deselect flag is seen, so leaving the loop by time
		// alone reports a timeout.
		boolean bTimeOut = true;

		m_bRetryBeginRemoval = true;

        long lstartTime = System.currentTimeMillis();
		do{
			if(m_bOnSelectSlp == false){
				bTimeOut = false;
				break;
			}

			// Checked on every pass: power off, or any ASB bit under mask 0x2C0000, ends the wait
			// with the checkError result or, if that is 0, with JPOS_E_OFFLINE.
			int iMonitor = m_InputControl.getASBData();

        	if(m_bPowerOff || (iMonitor & 0x2C0000) != 0){
				m_bEjectingSlip = false;
        		setSlipConfigration(1);

				int[] ecode = new int[1];
				String[] message = {new String()};
				int result = m_ErrorCheck.checkError(m_iCurrentStation, ecode, message, 1);
				if(result != 0){
					throw JposExceptionEx.getObject(result, ecode[0], message[0]);
				}

        		throw JposExceptionEx.getObject(JPOS_E_OFFLINE, "The device is busy or off-line.");
        	}
        	
			// The do-while runs at least one pass even for timeout 0; -1 loops until the slip is
			// deselected or an error occurs, and any other negative value ends after one pass.
			sleep(10);
			
		}while((System.currentTimeMillis() - lstartTime < timeout) || timeout == -1);

		// The slip configuration is reset on normal completion only when the slip is no longer
		// selected; on timeout it is left as is.
		m_bEjectingSlip = false;
		if(m_bOnSelectSlp == false){
			setSlipConfigration(1);
		}

		if(bTimeOut)
			throw JposExceptionEx.getObject(JPOS_E_TIMEOUT,"The specified time has elapsed without the form being properly inserted.");

		m_bRetryBeginRemoval = false;

	}
	/**
	 * Empty in this class; calling it has no effect here.
	 */
	protected void clearEvents() {
	}
   
    /**
     * Empty in this class; statistics are updated only through the m_objPrinterStat calls in
     * setStatisticsForPrintBlock.
     */
    protected void updateStatisticsProperties() {
    	
    }
}
