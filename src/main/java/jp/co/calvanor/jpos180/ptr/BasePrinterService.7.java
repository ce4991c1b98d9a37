/*
 * Base JavaPOS POS printer service that turns configuration entries into fields, opens the
 * communication port and wires this object in as listener for line, power, output and input
 * events. The usual order is readJposEntry, setCommonProperties, openPort, then initDevice, which
 * starts the printer's data initialization. Output, rotate and transaction state is kept per
 * station in three-element arrays. closePort, stopThread and the clear methods undo that setup,
 * and the check-health methods report through m_strCheckHealthText or by throwing a JposException.
 */
package jp.co.calvanor.jpos180.ptr;

import java.awt.Frame;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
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
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos180.util.ByteArray2;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService12;
import jpos.services.POSPrinterService18;

/**
 * Subclasses fill in the hooks setSpecificProperties, setJposSetting, initVartieties and
 * clearImageData, which do nothing here, and supply runCheckHealth, which the external and action
 * health checks call.
 */
public abstract class BasePrinterService extends CommonService implements
	POSPrinterService18, JposConst, POSPrinterConst, EpsonExtendedConst,
	PrinterInputListener, OutputEmptyListener, OutputErrorListener, LineStatusListener, PowerStatusListener,
	InitDataListener, CommPtrConst, CommConst {

    protected	InputControl	m_InputControl;
    protected	OutputToPrinter	m_OutputData;
    protected	TransmitResponse m_TransmitResponse;
    protected	IAsyncThread	m_AsyncThread;
    protected	IComm			m_BaseCommPort;
    /**
     * Created with the service, so clearAsyncData can be called before any port is opened.
     */
    protected	AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();
    //thread
    protected ClearBufferThread m_ClearBufferThread = null;

    // JavaPOS property
    protected	String	m_strPortName = null;
    /**
     * Stays -1 unless PortType is 0 and a BaudRate entry parses.
     */
    protected	int		m_iBaudRate = -1;
    protected	boolean	m_bU375Compatible = false;
    protected boolean m_b2Color = false;
    protected int m_iPaperSize = 0;
    protected int m_iKanjiType = 0;
    /**
     * Falls back to 1 when the ErrorOption entry is missing or not a number.
     */
    protected int m_iErrorOption = 1;
    protected boolean m_bReverseEject = false;
    protected	boolean	m_bInputWait = true;
    protected	boolean	m_bInterCharacter = false;
    /**
     * Set from the BufferSize entry and left at 2 if that entry can't be read.
     */
    protected	int		m_iPendingSize = 2;
    protected	String	m_strProxyServer = "";
    protected	String	m_strProxyPort = "";
    protected	String	m_strUserName = "";
    protected	String	m_strPassword = "";
    protected boolean	m_bSmooth = false;
    protected	boolean	m_bLQ = true;
    protected	boolean	m_bUsedNewImageCommand = true;
    protected int		m_iRasterLength = 0;
    //
    protected int m_iCurrentStation;
    /**
     * Per-station font types, read by resetPrinterTransInfo at the same index as the transmit info
     * it updates.
     */
    protected int [] m_iCharFontType = {0, 0, 0};
    protected	PrinterSetting	m_PrinterSetting = new PrinterSetting();
    protected	PrinterInfo		m_PrinterInfo;
    protected	BasePrinterCondition	m_ErrorCheck = null;
    protected	PrinterTransmitInfo	m_PrinterTransInfo = new PrinterTransmitInfo();
    protected	String		m_strCategory = "";
    protected	PrinterStatistics	m_objPrinterStat = new PrinterStatistics();
    /**
     * Reset to 0 by setCommonProperties.
     */
    protected	int		m_iOutputID = 0;
    protected	boolean	m_bAsyncMode = false;
    protected	int		m_iCharacterSet = 0;
    protected	boolean	m_bCoverOpen = false;
    protected	int		m_iErrorLevel = 0;
    protected	int		m_iErrorStation = 0;
    protected	String	m_strErrorString = "";
    protected	boolean m_bFlagWhenIdle = false;
    protected	int		m_iMapMode = 0;
    protected	int		m_iRotateSpecial = 0;
    /**
     * The per-station arrays below all have three elements, and the loops in this class index them
     * together by station.
     */
    protected	int[]	m_iLineChars = {0, 0, 0};
    protected	int[]	m_iLineHeight = {0, 0, 0};
    protected	int[]	m_iLineSpacing = {0, 0, 0};
    protected	boolean[]	m_bLetterQuality = {false, false, false};
    protected	String	m_strJrnLineCharsList = "";
    protected	int		m_iJrnLineWidth = 0;
    protected	boolean	m_bJrnEmpty = false;
    protected	boolean	m_bJrnNearEnd = false;
    protected	boolean	m_bRecEmpty = false;
    protected	boolean	m_bRecNearEnd = false;
    protected	boolean	m_bSlpEmpty = false;
    protected	boolean	m_bSlpNearEnd = false;
    protected	int		m_iSlpSidewaysMaxLines = 0;
    protected	int		m_iSlpSidewaysMaxChars = 0;
    protected	int		m_iSlpMaxLines = 0;
    protected	boolean m_bUsedJAI = false;
    protected	boolean m_bUsedNVRAM = false;
    protected	int		m_iAnalysisLevel = 1;
    // transaction mode support
    protected	ICreateTransData[]	m_TransData = {null, null, null};
    protected	boolean[]			m_bTransactionMode = {false, false, false};
    protected	TransmitInfo[]		m_StartTransactTransmitInfo = {null, null, null};
    // rotate print support
    protected	CreateRotateData[]	m_RotateData = {null, null, null};
	/**
	 * Per-station rotate mode. resetPrinterTransInfo turns on 180-degree rotation only where the
	 * value is 259. m_iOrgRotateMode holds a second copy, and both go back to PTR_RP_NORMAL when
	 * buffers are cleared.
	 */
	protected	int[]				m_iRotateMode = {PTR_RP_NORMAL, PTR_RP_NORMAL, PTR_RP_NORMAL};
	protected	int[]				m_iOrgRotateMode = {PTR_RP_NORMAL, PTR_RP_NORMAL, PTR_RP_NORMAL};
	protected   boolean[]            m_bSetRotateData = {false, false, false};
	protected	TransmitInfo[]		m_StartRotateTransmitInfo = {null, null, null};
    // init config control
    protected	int		m_iLastInitIndex = 0;
    protected	int		m_iPage254useCode = 0;
    protected	int		m_iPage255useCode = 0;
    //for serial support
    protected	int		m_iSerialPowerWait = 0;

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
	          ((IComm) m_BaseCommPort).setPairDevice((POSPrinterService12) this);
	          ((IComm) m_BaseCommPort).addLineStatusListener(this, 4);
	          ((IComm) m_BaseCommPort).addPowerStatusListener(this);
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
	   * States 3 and 4 are rejected with code 113 before the printer is queried. The error check
	   * and the line check then run in order, and the first one that fails decides the result.
	   */
	  protected void internalCheckHealth() throws JposException {

	    if (this.m_iState == 3 || this.m_iState == 4) {

	      throw JposExceptionEx.getObject(113);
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
	      if (!((IComm)this.m_BaseCommPort).getLineStatus(4))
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
	    if ((this.m_iState == 3) || (this.m_iState == 4)) {
	      throw JposExceptionEx.getObject(113);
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
	    if ((this.m_iState == 3) || (this.m_iState == 4)) {
	      throw JposExceptionEx.getObject(113);
	    }
	    Frame ownerframe = new Frame();
	    HealthDialog dialog = new HealthDialog(this, ownerframe, "POSPrinterService: CheckHealth", "PrintOut");

	    dialog.setString("Click on [PrintOut] Button");
	    dialog.setLocation(40, 40);
	    dialog.show();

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
}
