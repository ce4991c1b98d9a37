/*
 * Implements the JavaPOS CheckScanner service on a shared communication port. open reads the
 * registry entry and resets properties. claim opens the port, registers this object as its
 * listener and starts a ScanProcessThread, and the public methods then drive a scan through
 * beginInsertion, endInsertion, beginRemoval and endRemoval. Commands go out through outputData,
 * which writes to the port and then polls until the port reports output empty or error; device
 * replies arrive in dataUpdate, which updates m_SlipState and passes image blocks to the scan
 * thread. receiveImageData and its helpers turn those blocks into m_DataInfo results, CSMemory
 * contents and queued DataEvent, ErrorEvent or StatusUpdateEvent objects, while the caller's
 * thread waits in polling loops on the same shared state. A paired printer service on the same
 * port is told when scanning starts and stops, and its busy or error state blocks scanner
 * commands.
 */
package jp.co.calvanor.jpos180.cscan;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputEndEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEndListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.cscan.util.ConvertImage;
import jp.co.calvanor.jpos180.image.BmpImageLoader;
import jp.co.calvanor.jpos180.ptr.BasePrinterService;
import jp.co.calvanor.jpos180.ptr.info.GetPrinterResponse;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.InputControl;
import jp.co.calvanor.jpos180.ptr.util.PrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.PrinterConditionFactory;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jpos180.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonJposThread;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.CheckScannerService18;
import jpos.services.EventCallbacks;

public abstract class BaseCheckScannerService extends CommonService
        implements PrinterInputListener, LineStatusListener, OutputErrorListener, OutputEmptyListener, OutputEndListener,
                   PowerStatusListener, InitDataListener, CheckScannerService18
{
    // Properties
    protected boolean   m_bAutoDisable;
    /**
     * Capability flags returned by the Cap getters. Among them, initializeVariables only sets the
     * two statistics flags (to true). m_bCapConcurrentMICR, m_bCapImageTagData,
     * m_bCapStoreImageFiles and m_bCapAutoSize gate setConcurrentMICR, setImageTagData, storeImage
     * and the size update in setReceiveData.
     */
    protected boolean   m_bCapDefineCropArea;
    protected boolean   m_bCapMICRDevice;
    protected boolean   m_bCapAutoGenerateImageTagData;
    protected boolean   m_bCapAutoGenerateFileID;
    protected boolean   m_bCapAutoSize;
    protected boolean   m_bCapConcurrentMICR;
    protected boolean   m_bCapImageTagData;
    protected boolean   m_bCapStoreImageFiles;
    protected boolean   m_bCapValidationDevice;
    protected boolean   m_bCapStatisticsReporting;
    protected boolean   m_bCapUpdateStatistics;
    /**
     * Bit mask of allowed ImageFormat values; setImageFormat accepts format n only when bit
     * 1<<(n-1) is set.
     */
    protected int       m_iCapImageFormat;
    /**
     * Bit mask of allowed Color values, tested by setColor in the same way as m_iCapImageFormat.
     */
    protected int       m_iCapColor;
    protected boolean   m_bConcurrentMICR;
    protected int       m_iCropAreaCount;
    /**
     * Document height and width are held in map mode 1 units; the setters convert into that unit,
     * the getters convert back to m_iMapMode, and setReceiveData overwrites them from the stored
     * image when auto size is on.
     */
    protected volatile int       m_iDocumentHeight;
    protected volatile int       m_iDocumentWidth;
    protected int       m_iImageMemoryStatus;
    protected int       m_iMaxCropAreas;
    /**
     * Requested output format 1..5; getScanCommand copies it into m_iReadImageFormat and may ask
     * the device for a different format to convert from.
     */
    protected volatile int       m_iImageFormat;
    /**
     * Must be one of m_aiQualityList; besides being sent to the device by qualityCmd, it is the
     * DPI argument for most MapMode conversions in this class.
     */
    protected int       m_iQuality;
    protected int       m_iRemainingImagesEstimate;
    /**
     * Volatile because fireDataEvent on the event path writes them while the application thread
     * reads them through the getters.
     */
    protected volatile int m_iFileIndex;
    protected volatile int m_iMapMode;
    protected volatile int m_iColor;

    /**
     * Holds the image of the last delivered DataEvent; fireDataEvent replaces it with the head
     * entry of m_DataQ.
     */
    protected byte[]    m_abyImageData = new byte[0];
    protected volatile String  m_strImageTagData;
    protected volatile String  m_strFileID;
    /**
     * Only the int array is checked by setQuality; the string is what getQualityList reports, and
     * initializeVariables empties both.
     */
    protected String    m_strQualityList = new String();
    protected int[]     m_aiQualityList = new int[0];
    /**
     * Slot i holds crop area i+1; null marks an undefined area, which isDefinedIndex and
     * defineCropArea rely on.
     */
    protected DefineAreaStruct[] m_aRectCropping = null;
    // Variable

    protected ImageDataQueue   m_DataQ = new ImageDataQueue();   // Check image data queue
    /**
     * Updated from device status in dataUpdate and polled by the insertion, removal and scan
     * waits.
     */
    protected ScanSlipState    m_SlipState = new ScanSlipState(); // Slip and scan state
    /**
     * Chosen in selectSendFormat during claim as BinaryDataInfo or CheckDataInfo, so it is null
     * before the first claim; it collects received blocks and the scan result code.
     */
    protected DataInfoBase     m_DataInfo = null;         // Scan flag/data
    /**
     * True while a scan sequence holds the port's write lock; outputData then omits its three-byte
     * prefix, and scanCancel does nothing while it is false.
     */
    protected boolean          m_bSelectCheck;            // true if select slip and waiting insert
    /**
     * Chooses where receiveEnd, receiveError and receiveTimeout deliver a result; waitInputData
     * waits for it to return to SCAN_IDLE.
     */
    protected int              m_iScanType;               // 0:idle, 1:real scan 2:PreScan, 3:HealthCheck
    /**
     * Set by selectSendFormat and sent again in each scan command through sendDataFormatCmd.
     */
    protected int              m_iSendFormat;             // 1:text, 2:binary
    protected static final int SCAN_IDLE   = 0;
    protected static final int SCAN_SYNC   = 1;
    protected static final int SCAN_PRE    = 2;
    protected static final int SCAN_HEALTH = 3;

    // Thread
    protected ScanProcessThread   m_ScanThread = null;      // Thread for reading check data

    // Comm
    protected IComm               m_BaseCommPort = null;
    protected String              m_strPortName = null;
    /**
     * One vector of PortInfo entries per port type, indexed by m_iPortType (0..3) and shared by
     * every instance in the JVM, so two services on the same port name see the same claimed flag;
     * claim locks the array while testing and setting it.
     */
    protected static Vector[]     ga_vClaimed = {
                                      new Vector(0),
                                      new Vector(0),
                                      new Vector(0),
                                      new Vector(0)
                                  };
    /**
     * Obtained per port from InputControl.instance and shared, which is why closePort detaches it
     * from the port only when its instance count falls to zero.
     */
    protected InputControl        m_InputControl = null;
    protected GetPrinterResponse  m_PrinterInfo = null;
    /**
     * Replaced in readJposEntry by the condition object for the configured physical device;
     * checkError and the statistics methods read device errors from it.
     */
    protected PrinterCondition    m_objPState = new BasePrinterCondition();
    /**
     * Makes the first ASB report after construction be treated as having no previous value.
     */
    protected boolean             m_bFirstASB = true;
    /**
     * Set by power-on reports and cleared before each scan; waitInputData and preScanProc treat it
     * as a scan interrupted by a power cycle.
     */
    protected boolean             m_bPowerOn = false;
    /**
     * Tracks the last power report; setDeviceEnabledProc uses it to choose between POWER_OFFLINE
     * and POWER_OFF under advanced reporting.
     */
    protected boolean             m_bPowerFlag = false;

    // Health Check
    protected boolean             m_bCheckHealthMode = false;
    protected HealthDialog        m_HealthDlg = null;
    /**
     * Image captured by a health-check scan in receiveEnd, shown and then cleared at the end of
     * actionCheckHealth.
     */
    protected byte[]              m_byHealthData = null;
    /**
     * Non-zero after a failed health scan; actionCheckHealth throws it together with
     * m_iHealthResultEx and m_strHealthString.
     */
    protected int                 m_iHealthResult = 0;
    protected int                 m_iHealthResultEx = 0;
    protected String              m_strHealthString = "";

    // Initialize
    protected int                 m_iInitIndex = 0;
    protected int                 m_iLastInitIndex = 0;

    // JPOS Property
    protected boolean             m_bBinaryMode = false;
    /**
     * Timeout in milliseconds passed to the scan thread for every image block after the first;
     * taken from ReadTimeout, default 5000.
     */
    protected int                 m_iBlockTimeout = 5000;
    /**
     * Set with each queued ErrorEvent so that re-enabling data events with an empty queue raises
     * another error.
     */
    protected boolean             m_bErrorFlag = false;      // true if fire ErrorEvent
    /**
     * True when a ConvertImage can be constructed at open; it decides whether getScanCommand may
     * ask the device for a format that is converted afterwards.
     */
    protected boolean             m_bImageConversion = false;// jar having ConvertImage
    /**
     * m_iReadImageFormat is the format the image must end in, m_iReadConvertFormat the format
     * requested from the device; both are set by getScanCommand and copied into each
     * CSImageDataStruct.
     */
    protected int                 m_iReadImageFormat = 0;    // Read image data format
    protected int                 m_iReadConvertFormat = 0;  // Read data(internal format)
    /**
     * Copied from m_iQuality at the end of open and used for document size and maximum size
     * conversions.
     */
    protected int                 m_iImageDPI = 0;           // Image dpi value

    // DirectIO
    protected boolean             m_bPreScanExec = false;
    /**
     * Options for endInsertion, set through directIO code 2; m_bDioAttach is cleared there and
     * read in endInsertionProc.
     */
    protected boolean             m_bDioReadArea = false;
    protected boolean             m_bDioFilter = false;
    protected boolean             m_bDioPreScan = false;
    protected boolean             m_bDioAttach = false;
    /**
     * Copied into each image as bRotate; directIO code 9 sets it.
     */
    protected boolean             m_bDioRotate = true;
    /**
     * Border byte passed with every colorCmd; directIO code 8 accepts -128..127.
     */
    protected byte                m_bDioBorderColor = 0;

    /**
     * Storage ID sent with the scan command when device-side storage is on; directIO code 10
     * limits it to 1..65534.
     */
    protected int                 m_iDioStoreID = 1;
    /**
     * m_bDioTmStore is true only when both the endInsertion option and m_bTMStoreMemory allow it;
     * m_bDioErrorRetry decides whether a storage error on the first block is acknowledged and the
     * scan continued.
     */
    protected boolean             m_bDioTmStore = false;
    protected boolean             m_bDioErrorRetry = false;
    /**
     * Cleared by initializeVariables; directIO codes 10, 11 and 12 and the storage option of code
     * 2 are refused while it is false.
     */
    protected boolean             m_bTMStoreMemory = false;
    /**
     * True until the first image block of a scan is handled, so that the printer is told scanning
     * ended once and the storage check in receiveNext runs once.
     */
    protected boolean             m_bFirstImageBlock = true;
    /**
     * Record whether the last getDioAreaCommand actually sent a read area or filter, which decides
     * the trimming mode in setReceiveData.
     */
    protected boolean             m_bSettingReadArea = false;
    protected boolean             m_bSettingFilter = false;

    /** Filter area. Null indicates no setting. */
    protected DefineAreaStruct[]  m_aDioFilter = null;
    /** Area to read. Null indicates no setting. */
    protected DefineAreaStruct    m_objDioReadArea = null;
    /** Maximum number of filters */
    protected int                 m_iDioFilterCount = 0;    // depends on the device
    /** Attached data. */
    protected String              m_strDioAttached = "";

    // Memory
    protected CSMemory            m_objMemory = null;
    /** Directory where stored files are kept */
    protected String              m_strStorageDirectory = null;
    /** Capacity to store in memory */
    protected int                 m_iMemoryCapacity = 1024 * 1024 * 16; // 16M byte

    // Etc
    protected boolean             m_bOutputEmpty = false;
    /**
     * Set by the port's output-empty and output-error callbacks and cleared by outputData before
     * each write; outputData polls them to learn when a write has finished.
     */
    protected boolean             m_bOutputError = false;
    protected int                 m_iRetryCount = 0;        // Number of ACK/NAK transmission
    protected int                 m_iMaxRetryCount = 3;     // Max Number of ACK/NAK transmission
    /**
     * False while setDeviceEnabledProc changes state, so line and power callbacks do not queue
     * status events during the switch.
     */
    protected volatile boolean m_bFireEvent = false;
    protected ChkScnCommand       m_objCommand = null;      // Command generation
    /**
     * Milliseconds to wait for the serial line status before insertion or removal;
     * SerialPowerWait, default 500.
     */
    protected int                 m_iSerialPowerWait = 0;
    /**
     * Statistics store for this device's serial number; null outside a claim and when creation
     * failed.
     */
    protected DeviceStatistics    m_Statistics = null;
    protected String              m_strCategory = "";
    protected String              m_strSerialNumber = "";
    /**
     * Counts failed claim attempts, is reported as statistics entry 1012 on the next successful
     * claim, and then restarts at zero.
     */
    protected int                 m_iCommErrorCount = 0;

    // Check retry BeginRemoval
    protected boolean             m_bRetryBeginRemoval = false;

    /**
     * Tells the paired printer service on the same port whether a scan is running; nothing is sent
     * when the port has no pair.
     */
    protected void setScanMode(boolean bScan) {
        BasePrinterService service = (BasePrinterService)m_BaseCommPort.getPairDevice();
        if (service != null) {
            service.setScanning(bScan);
        }
    }

    /**
     * Passes the start or end of a realtime status phase on to the paired printer service, if any.
     */
    protected void notifyInitialize(boolean start) {
        BasePrinterService service = (BasePrinterService)m_BaseCommPort.getPairDevice();
        if (service != null) {
            service.duringRealtimeStatus(start);
        }
    }

    /**
    Creates an instance of BaseCheckScannerService.
    */
    public BaseCheckScannerService() {
        // Standard power reporting is assumed until open sets it from the port type.
        m_iCapPowerReporting = JposConst.JPOS_PR_STANDARD;

        // Ten filter slots; initDioValue sizes m_aDioFilter from this value.
        m_iDioFilterCount = 10;
        m_objCommand = new ChkScnCommand();
    }

    public boolean getAutoDisable() throws JposException {
        checkOpened();
        return m_bAutoDisable;
    }

    public boolean getDataEventEnabled() throws JposException {
        checkOpened();
        return m_bDataEventEnabled;
    }

    /**
     * Counts the images waiting in m_DataQ, not the events still on the event queue.
     */
    public int getDataCount() throws JposException {
        checkOpened();
        return m_DataQ.getSize();
    }

    public boolean getCapDefineCropArea() throws JposException {
        checkOpened();
        return m_bCapDefineCropArea;
    }

    public int getCapImageFormat() throws JposException {
        checkOpened();
        return m_iCapImageFormat;
    }

    public int getCapColor() throws JposException {
        checkOpened();
        return m_iCapColor;
    }

    public boolean getCapMICRDevice() throws JposException {
        checkOpened();
        return m_bCapMICRDevice;
    }

    public boolean getCapAutoGenerateFileID() throws JposException {
        checkOpened();
        return m_bCapAutoGenerateFileID;
    }

    public boolean getCapAutoGenerateImageTagData() throws JposException {
        checkOpened();
        return m_bCapAutoGenerateImageTagData;
    }

    public boolean getCapAutoSize() throws JposException {
        checkOpened();
        return m_bCapAutoSize;
    }

    public boolean getCapConcurrentMICR() throws JposException {
        checkOpened();
        return m_bCapConcurrentMICR;
    }

    public boolean getCapImageTagData() throws JposException {
        checkOpened();
        return m_bCapImageTagData;
    }

    public boolean getCapStoreImageFiles() throws JposException {
        checkOpened();
        return m_bCapStoreImageFiles;
    }

    public boolean getCapValidationDevice() throws JposException {
        checkOpened();
        return m_bCapValidationDevice;
    }

    public boolean getCapStatisticsReporting() throws JposException {
        checkOpened();
        return m_bCapStatisticsReporting;
    }

    public boolean getCapUpdateStatistics() throws JposException {
        checkOpened();
        return m_bCapUpdateStatistics;
    }

    /**
     * The array itself is returned, so the caller shares it with the service.
     */
    public byte[] getImageData() throws JposException {
        checkOpened();
        return m_abyImageData;
    }

    public int getImageFormat() throws JposException {
        checkOpened();
        return m_iImageFormat;
    }

    /**
     * Maps format n (1..5) to capability bit 1<<(n-1) and rejects unsupported formats. For
     * example, with m_iCapImageFormat 5 (bits 1 and 4), format 3 gives bit 4 and is accepted,
     * while format 2 gives bit 2 and fails with extended code 1007.
     */
    public synchronized void setImageFormat( int iFormat ) throws JposException {
        checkOpened();

        int iCap = 0;

        // map the format to its capability bit
        switch (iFormat) {
        case 1:
            iCap = 1;
            break;
        case 2:
            iCap = 2;
            break;
        case 3:
            iCap = 4;
            break;
        case 4:
            iCap = 8;
            break;
        case 5:
            iCap = 16;
            break;
        default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        // The whole bit must be present in the mask; any other value was already rejected with
        // 7001 by the switch.
        if ((m_iCapImageFormat & iCap)!=iCap) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }

        m_iImageFormat=iFormat;
    }

    public int getQuality() throws JposException {
        checkOpened();
        return m_iQuality;
    }

    /**
     * Linear search of m_aiQualityList; with the empty list set by initializeVariables, every
     * value is rejected with 7001.
     */
    public synchronized void setQuality( int iQuality ) throws JposException {
        checkOpened();
        for(int i=0; i<m_aiQualityList.length; i++) {
            if(m_aiQualityList[i]==iQuality) {
                m_iQuality=iQuality;
                return;
            }
        }
        throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
    }

    public String getQualityList() throws JposException {
        checkOpened();
        return m_strQualityList;
    }

    public int getMapMode() throws JposException {
        checkOpened();
        return m_iMapMode;
    }

    /**
     * Only modes 1..4 are accepted. Stored sizes are not converted here because they are held in
     * mode 1 and converted on each read.
     */
    public synchronized void setMapMode( int iMapMode ) throws JposException {
        checkOpened();

        switch (iMapMode) {
        case 1:
        case 2:
        case 3:
        case 4:
            m_iMapMode=iMapMode;
            break;
        default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
    }

    public int getColor() throws JposException {
        checkOpened();
        return m_iColor;
    }

    /**
     * Same bit mapping as setImageFormat, checked against m_iCapColor; for example, color 5 needs
     * bit 16.
     */
    public synchronized void setColor( int iColor ) throws JposException {
        checkOpened();

        int iCap = 0;

        // map the color to its capability bit
        switch (iColor) {
        case 1:
            iCap = 1;
            break;
        case 2:
            iCap = 2;
            break;
        case 3:
            iCap = 4;
            break;
        case 4:
            iCap = 8;
            break;
        case 5:
            iCap = 16;
            break;
        default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        if ((m_iCapColor & iCap)!=iCap) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }

        m_iColor=iColor;
    }

    public int getCropAreaCount() throws JposException {
        checkOpened();
        return m_iCropAreaCount;
    }

    public int getImageMemoryStatus() throws JposException {
        checkOpenClaim();
        return m_iImageMemoryStatus;
    }

    public int getMaxCropAreas() throws JposException {
        checkOpened();
        return m_iMaxCropAreas;
    }

    public boolean getConcurrentMICR() throws JposException {
        checkOpened();
        return m_bConcurrentMICR;
    }

    /**
     * The flag can be changed only when the device reports concurrent MICR capability.
     */
    public synchronized void setConcurrentMICR( boolean bConcurrentMICR ) throws JposException {
        checkOpened();
        if (!m_bCapConcurrentMICR) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }

        m_bConcurrentMICR = bConcurrentMICR;
    }

    public int getDocumentHeight() throws JposException {
        checkOpened();
        // Converts the stored mode-1 height into the current map mode at the image DPI.
        return MapMode.getValue(m_iDocumentHeight,1,m_iMapMode,m_iImageDPI);
    }

    /**
     * Negative heights fail. A height above getMaximumSize is clamped to the mode-4 maximum of
     * 25500, and any other height is converted from the current map mode into mode 1 for storage.
     */
    public synchronized void setDocumentHeight( int iHeight ) throws JposException {
        checkOpened();

        if (iHeight    < 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
        else if (getMaximumSize()<iHeight) {
            m_iDocumentHeight = MapMode.getValue(25500, 4, 1, m_iImageDPI, true);
        }
        else {
            m_iDocumentHeight = MapMode.getValue(iHeight, m_iMapMode, 1, m_iImageDPI, true);
        }
    }

    public int getDocumentWidth() throws JposException {
        checkOpened();
        return MapMode.getValue(m_iDocumentWidth,1,m_iMapMode,m_iImageDPI);
    }

    /**
     * Same rules as setDocumentHeight, applied to the width.
     */
    public synchronized void setDocumentWidth( int iWidth ) throws JposException {
        checkOpened();

        if (iWidth < 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
        else if (getMaximumSize()<iWidth) {
            m_iDocumentWidth = MapMode.getValue(25500, 4, 1, m_iImageDPI, true);
        }
        else {
            m_iDocumentWidth = MapMode.getValue(iWidth, m_iMapMode, 1, m_iImageDPI, true);
        }
    }

    public String getFileID() throws JposException {
        checkOpened();
        return m_strFileID;
    }

    public synchronized void setFileID( String strFileID ) throws JposException {
        checkOpened();

        // IDs of up to 1024 characters are stored as a copy; a null ID ends in a
        // NullPointerException from length().
        if (strFileID.length() > 1024) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        m_strFileID = new String(strFileID);
    }

    public int getFileIndex() throws JposException {
        checkOpened();
        return m_iFileIndex;
    }

    /**
     * Only negative indexes are refused; the index is used by retrieveMemory type 2 and clearImage
     * type 3.
     */
    public synchronized void setFileIndex( int iFileIndex ) throws JposException {
        checkOpened();

        if (iFileIndex < 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        m_iFileIndex = iFileIndex;
    }

    public String getImageTagData() throws JposException {
        checkOpened();
        return m_strImageTagData;
    }

    /**
     * Requires tag capability and at most 1024 characters; the stored copy is used by storeImage,
     * retrieveMemory type 3 and clearImage type 4.
     */
    public synchronized void setImageTagData( String strImageTagData ) throws JposException {
        checkOpened();
        if (!m_bCapImageTagData) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }
        if (strImageTagData.length() > 1024) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        m_strImageTagData = new String(strImageTagData);
    }

    /**
     * Refreshed from CSMemory after storeImage, clearImage and initMemory.
     */
    public int getRemainingImagesEstimate() throws JposException {
        checkOpened();
        return m_iRemainingImagesEstimate;
    }

    /**
       Check if it is possible to obtain an exclusive port
    */
    protected void checkExclusiveAccess() throws JposException
    {
        // Throws JPOS_E_CLAIMED when this instance has no claim but the shared PortInfo entry for
        // its port name is marked claimed; a port not yet listed counts as free.
        int iIndex = getPortNameIndex();
        if (!m_bClaimed && iIndex!=-1) {
            if (((PortInfo)ga_vClaimed[m_iPortType].elementAt(iIndex)).getClaimed()) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_CLAIMED);
            }
        }
    }

    /**
       Returns
       - port index in "ga_vClaimed" corresponds to the port name
       - -1 if it is not possible to find the port index in "ga_vClaimed"
    */
    protected int getPortNameIndex()
    {
        try {
            // Linear search by name within the vector of the current port type; a
            // NullPointerException during the search, such as from an entry whose name is null,
            // yields -1 as well.
            for (int i=0; i<ga_vClaimed[m_iPortType].size(); i++) {
                if (((PortInfo)ga_vClaimed[m_iPortType].elementAt(i)).getPortName().equals(m_strPortName)) {
                    return i;
                }
            }
            return -1;
        }
        catch(NullPointerException e) {
            // Can not obtain the port index
        }
        return -1;
    }

    //-------------------------------------------------------------------------------
    // BaseService
    //-------------------------------------------------------------------------------
    /**
       Reads JposEntry properties
     */
    protected void readJposEntry() {

        try {
            // Each registry property is read in its own try block, so a missing or unparsable
            // value falls back to its default without affecting the others.
            m_iPortType = Integer.parseInt((String)m_JposEntry.getPropertyValue("PortType"));
        }
        catch (Exception e) {
            m_iPortType = 0;
        }

        try {
            m_strPortName = (String)m_JposEntry.getPropertyValue("PortName");

        }
        catch (Exception e) {
            m_strPortName = new String("");
        }

        try {
            m_strPhysicalDeviceName = (String)m_JposEntry.getPropertyValue("PhysicalDevice");
        }
        catch (Exception e) {
            // keep the current physical device name
        }

        try {
            // Any non-zero number asks for binary transfer; selectSendFormat later keeps it only
            // if the device confirms.
            m_bBinaryMode = Integer.parseInt((String)m_JposEntry.getPropertyValue("ReadBinary")) != 0;
        }
        catch (Exception e) {
            m_bBinaryMode = false;
        }

        try {
            // Becomes the per-block timeout used by receiveNext.
            m_iBlockTimeout = Integer.parseInt((String)m_JposEntry.getPropertyValue("ReadTimeout"));
        }
        catch (Exception e) {
            m_iBlockTimeout = 5000;
        }

        try {
            m_strStorageDirectory = (String)m_JposEntry.getPropertyValue("StorageDirectory");
        }
        catch (Exception e) {
            m_strStorageDirectory = null;
        }
        // With no StorageDirectory, the directory is derived from the port name: separators and
        // dots become underscores and a leading COM becomes Serial. For example, PortName COM3
        // gives CSStore/Serial3 (with the platform separator).
        if (m_strStorageDirectory == null || m_strStorageDirectory.equals("")) {

            // set default value
            try {
                m_strStorageDirectory = (String)m_JposEntry.getPropertyValue("PortName");
            }
            catch (Exception e) {
                m_strStorageDirectory = "";
            }
            if (m_strStorageDirectory == null) {
                m_strStorageDirectory = "";
            }
            else {
                // just in case, for variables containing "\" or "."
                m_strStorageDirectory = m_strStorageDirectory.replace(File.separatorChar, '_');
                m_strStorageDirectory = m_strStorageDirectory.replace('.', '_');
                // a leading "COM" is replaced with "Serial"
                if (m_strStorageDirectory.startsWith("COM")) {
                    m_strStorageDirectory = "Serial" + m_strStorageDirectory.substring(3);
                }
            }
            m_strStorageDirectory = "CSStore" + File.separator + m_strStorageDirectory;
        }

        // Picks the device-specific condition object before anything reads error state from it.
        m_objPState = PrinterConditionFactory.getInstance(m_strPhysicalDeviceName);

        // Port type 2 always uses binary transfer, overriding ReadBinary.
        if (m_iPortType == 2) {
            m_bBinaryMode = true;
        }

        try {
            // An unparsable value gives 500 ms; waitSerialPowerON does nothing for zero or
            // negative values.
            m_iSerialPowerWait = Integer.parseInt((String)m_JposEntry.getPropertyValue("SerialPowerWait"));
        }
        catch (Exception e) {
            m_iSerialPowerWait = 500;
        }

        // The default category is kept only when the lookup throws; a lookup that returns a value
        // replaces it.
        m_strCategory = "CheckScanner";
        try {
            m_strCategory = (String)m_JposEntry.getPropertyValue("deviceCategory");
        }
        catch (Exception e) {
        }
    }

    /**
     * Resets the JavaPOS properties and state flags to their closed-device values; open calls it
     * before the crop and DirectIO arrays are built.
     */
    protected void initializeVariables() {
        m_bConcurrentMICR = false;
        m_iCropAreaCount = 0;
        m_iDocumentHeight = 0;
        m_iDocumentWidth = 0;
        m_iImageMemoryStatus = 0;
        m_iMaxCropAreas = 0;
        m_abyImageData = new byte[0];
        m_strImageTagData = new String("");
        m_iRemainingImagesEstimate = 0;
        m_iFileIndex = 0;
        m_iImageFormat = 0;
        m_iQuality = 0;
        m_strQualityList = new String("");
        m_iMapMode = 0;
        m_iColor= 0;
        m_aiQualityList = new int[0];
        m_aRectCropping = null;

        m_strCheckHealthText = "";
        m_bClaimed = false;
        m_bDeviceEnabled = false;
        m_bFreezeEvents = false;
        m_iState = JposConst.JPOS_S_IDLE;
        m_bDataEventEnabled = false;
        m_bAutoDisable = false;
        m_bTMStoreMemory = false;
        m_bCapStatisticsReporting = true;
        m_bCapUpdateStatistics = true;
    }

    protected int getMaximumSize() {
        // The mode-4 size limit 25500 converted into the current map mode at m_iImageDPI; it
        // bounds document sizes and crop areas.
        return MapMode.getValue(25500, 4, m_iMapMode, m_iImageDPI, false);
    }

    /**
       <BR>
       Open a connection to a device.
    */
    public synchronized void open(String logicalDeviceName, EventCallbacks cb)
            throws JposException
    {
        // Argument and state checks come before readJposEntry, so a rejected call leaves the entry
        // unread.
        if (logicalDeviceName == null)
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);

        if (cb == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }

        if (m_bOpened) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1003);
        }

        readJposEntry();

        // Image conversion counts as available only if a ConvertImage can be constructed; any
        // Throwable, including a missing class, turns it off.
        m_bImageConversion = true;
        try {
            ConvertImage objConvertImage = new ConvertImage();
        }
        catch (Throwable e) {
            m_bImageConversion = false;
        }
        // Must run before initCropArea and initDioValue, which size their arrays from
        // m_iMaxCropAreas and m_iDioFilterCount.
        initializeVariables();

        // If initialization failed.
        if (!initCropArea()) {
            // Both initializers in this class always return true, so these failures arise only
            // from overriding versions.
            throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
        }

        // If initialization failed.
        if (!initDioValue()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
        }

        // Port type 0 gets standard power reporting, types 2 and 3 advanced, and any other type
        // none, which setPowerNotify later uses to refuse enabling notification.
        switch (m_iPortType) {
        case 0:
            m_iCapPowerReporting = JposConst.JPOS_PR_STANDARD;
            break;
        case 2:
        case 3:
            m_iCapPowerReporting = JposConst.JPOS_PR_ADVANCED;
            break;
        default:
            m_iCapPowerReporting = JposConst.JPOS_PR_NONE;
            break;
        }

        // Asks the inherited base to check claim and DataEventEnabled state itself.
        m_bCheckedClaimed = true;
        m_bCheckedDataEventEnabled = true;

        // The event thread starts before m_bOpened is set, so event delivery is in place once the
        // open succeeds.
        startJposEventThread(cb);
        m_bOpened = true;

        // The DPI for size conversions is taken from m_iQuality as it stands at the end of open.
        m_iImageDPI = m_iQuality;
    }

    /**
       <BR>
       Close a connection to the device.
    */
    public synchronized void close() throws JposException
    {
        // Releases first when claimed, so the port, statistics and scan thread are shut down
        // before the base close.
        checkOpened();

        if (m_bClaimed) {
            release();
        }

        super.close();

        m_bOpened = false;
        m_iState = JposConst.JPOS_S_CLOSED;
    }


    /**
       <BR>
       Obtain exclusive access to the device.
    */
    public synchronized void claim(int iTimeout)
         throws JposException
    {
        // Timeout -1 waits forever; any value below -1 is rejected.
        checkOpened();

        if (iTimeout < -1) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        // A second claim by the same instance returns at once without reopening the port.
        if (m_bClaimed) {
            return;
        }

        long lStart = System.currentTimeMillis();


        // Each pass tries once to take the shared claim flag for the port and, when it is held
        // elsewhere, sleeps 10 ms. Because of the do-while, claim(0) still makes one attempt.
        do {

            int iIndex;
            boolean bFree;
            // Finding or adding the PortInfo entry and testing and setting its flag happen under
            // the same lock on ga_vClaimed, so two services cannot both see the port as free.
            synchronized (ga_vClaimed) {
                iIndex = getPortNameIndex();

                if (iIndex==-1) {
                    // Add if the exclusive port does not exist
                    PortInfo objPortInfo = new PortInfo(m_strPortName);
                    ga_vClaimed[m_iPortType].addElement(objPortInfo);
                    iIndex = getPortNameIndex();
                }

                // bFree is kept after the lock is left, so only the thread that set the flag goes
                // on to open the port.
                bFree = !((PortInfo)ga_vClaimed[m_iPortType].elementAt(iIndex)).getClaimed();
                if (bFree) {
                    ((PortInfo)ga_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(true);
                }
            }
            if (bFree) {

                try {
                    // On a port-open failure the claim flag is given back before the exception, so
                    // a later claim can retry.
                    m_BaseCommPort = (IComm)((ICommControl)CommControl.instance()).portOpen(m_iPortType, m_strPortName, m_JposEntry);
                }
                catch (CommControlException e) {
                    m_iCommErrorCount++;
                    ((PortInfo)ga_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
                    throw (JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, e.getResultCode()));
                }

                // The input controller is shared per port, and this service registers itself for
                // its printer input events before the port is attached to it.
                m_InputControl = InputControl.instance(m_strPortName, m_iPortType, m_JposEntry);
                m_InputControl.addPrinterInputListener(this);
                m_BaseCommPort.addDataUpdateListener(m_InputControl);
                m_BaseCommPort.addInputErrorListener(m_InputControl);
                m_BaseCommPort.addOutputEmptyListener(this);
                m_BaseCommPort.addOutputErrorListener(this);
                m_BaseCommPort.addOutputEndListener(this);

                // From here until the statistics step, any JposException closes the port, frees
                // the claim flag and is replaced by the device condition error, or by OFFLINE 1009
                // when the condition reports none.
                m_PrinterInfo = PrinterInfo.instance(m_strPhysicalDeviceName, m_strPortName, m_iPortType, m_JposEntry);
                try {
                    if (m_PrinterInfo == null) {
                        throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
                    }
                    else {
                        // Starts initialization data exchange at index 0 and clears the power-on
                        // marker before the device-specific setup.
                        m_PrinterInfo.startInitData(0);
                        m_bPowerOn = false;

                        // Hook for subclasses, called after the port and printer info are set up
                        // but before the send format is chosen.
                        claimSpecific();

                        // Must come before initMemory and the scan thread, because it creates
                        // m_DataInfo according to the transfer format.
                        selectSendFormat();

                        // prepare storage for the output data
                        if( !initMemory() ) {
                            throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Storage memory initialize error!");
                        }
                    }
                }
                catch (JposException e) {
                    m_iCommErrorCount++;
                    m_objMemory = null;
                    try { closePort(); } catch (JposException e1) { }
                    ((PortInfo)ga_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);

                    int [] piError = new int[1];
                    String [] pstrError = new String[1];
                    // The original exception is dropped; the thrown error comes only from the
                    // device condition object.
                    int iRet = m_objPState.checkError(-1, piError, pstrError);
                    if (iRet != 0) {
                        throw JposExceptionEx.getObject(iRet, piError[0], pstrError[0]);
                    }
                    else {
                        throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE, 1009);
                    }
                }

                // Statistics are kept per category, device and serial number; failing to get them
                // also undoes the claim.
                m_Statistics = DeviceStatistics.instance(m_strCategory, m_strPhysicalDeviceName, m_PrinterInfo.getSerialNumber());
                if (m_Statistics == null) {
                    m_iCommErrorCount++;
                    closePort();
                    ((PortInfo)ga_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
                }
                try {
                    m_Statistics.init(1008103, m_PrinterInfo.getManufacturerName(), m_PrinterInfo.getDeviceName(), m_PrinterInfo.getFirmVersion(), "", "", m_iPortType);
                }
                catch (JposException e) {
                    m_iCommErrorCount++;
                    closePort();
                    ((PortInfo)ga_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
                    throw e;
                }
                // Reports the failures counted before this claim, then restarts the count.
                m_Statistics.setData(m_strCategory, 1012, m_iCommErrorCount);
                m_strSerialNumber = m_PrinterInfo.getSerialNumber();
                m_iCommErrorCount = 0;

                // Starts a new scan thread and resets the initialization indexes for this claim.
                initVartieties();
                m_iInitIndex = 0;
                m_iLastInitIndex = 0;
                m_bClaimed = true;
                m_bPowerFlag = true;
                m_bPreScanExec = false;

                // Wake the event thread.
                notifyJposEvent();
                break;
            }

            // Claim is retried every 10 ms while the port is held by another service.
            try { Thread.sleep(10); } catch (Exception e) {}//10ms Wait

        } while ((System.currentTimeMillis()-lStart) < iTimeout || iTimeout == -1);

        // Reached only when the timeout ran out without a claim; references are cleared and
        // JPOS_E_TIMEOUT is thrown.
        if (!m_bClaimed) {
            m_objMemory = null;
            m_PrinterInfo = null;
            m_InputControl = null;
            m_BaseCommPort = null;
            try { closePort(); } catch (JposException e1) {}
            throw (JposExceptionEx.getObject(JposConst.JPOS_E_TIMEOUT, "Unable to get Exclusive Access"));
        }
        // Line and power listeners are added only after a successful claim, so their callbacks
        // never see an unclaimed service during setup.
        m_BaseCommPort.addLineStatusListener(this, 4);
        m_BaseCommPort.addPowerStatusListener(this);
        m_PrinterInfo.addInitDataListener(this);
    }

    /**
     * Empty hook for subclasses; an exception from it aborts claim through the error path above.
     */
    protected void claimSpecific() throws JposException { }


    /**
       <BR>
       Releases exclusive access to a device.
    */
    public synchronized void release() throws JposException
    {
        // Order matters: disable first, then free the shared claim flag and memory, then stop the
        // event and scan activity, save statistics and finally close the port.
        checkOpened();

        if (!m_bClaimed) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1004);
        }

        // Uses the internal routine so no claim check runs again and power state is reset.
        if (m_bDeviceEnabled) {
            setDeviceEnabledProc(false);
        }

        int iIndex = getPortNameIndex();
        if (iIndex!=-1) {
            ((PortInfo)ga_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(false);
        }

        // m_objMemory is set by every successful claim, so it is present whenever m_bClaimed was
        // true.
        m_objMemory.releaseObject();
        m_objMemory = null;

        // Cleared before waking the event thread so it sees the released state.
        m_bClaimed = false;
        notifyJposEvent();

        // Pending images and events are discarded; stopThread then waits up to 5 seconds for the
        // scan thread.
        m_DataQ.removeAll();
        m_JposEventQueue.clearAll();
        stopThread();

        // Statistics are saved only when not locked; the device is connected for saving when the
        // condition reports no error, otherwise all devices are disconnected first.
        if (m_Statistics != null && !m_Statistics.isDataLock()) {
            int [] piError = new int[1];
            String [] pstrError = new String[1];
            if  (m_objPState.checkError(-1, piError, pstrError) == 0) {
                m_Statistics.connectDevice(m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry);
            }
            else {
                m_Statistics.disconnectALLDevice();
            }
            try { m_Statistics.saveStatisticsData(m_strCategory); } catch (JposException e1) {}
            m_Statistics.disconnectDevice();
            m_Statistics.close();
            m_Statistics = null;
        }

        closePort();
    }

    protected void closePort() throws JposException
    {
        // Each part is detached only if it was created, so this also cleans up after a partly
        // failed claim.
        if (m_PrinterInfo != null) {
            m_PrinterInfo.removeInitDataListener(this);
            m_PrinterInfo.close();
        }
        if (m_InputControl != null) {
            m_InputControl.removePrinterInputListener(this);
            m_InputControl.close();
            // The shared input controller stays attached to the port while other services still
            // hold instances of it.
            if (m_InputControl.getInstanceCount() == 0) {
                m_BaseCommPort.removeDataUpdateListener(m_InputControl);
                m_BaseCommPort.removeInputErrorListener(m_InputControl);
            }
        }
        if (m_BaseCommPort != null) {
            m_BaseCommPort.removeLineStatusListener(this, 4);
            m_BaseCommPort.removePowerStatusListener(this);
            m_BaseCommPort.removeOutputEmptyListener(this);
            m_BaseCommPort.removeOutputErrorListener(this);
            m_BaseCommPort.removeOutputEndListener(this);
            try {
                m_BaseCommPort.portClose();
            }
            catch (CommControlException e) {
                // A port close failure is reported as illegal with extended code 1101 after all
                // listeners were removed.
                throw new JposException(JposConst.JPOS_E_ILLEGAL, 1101);
            }
        }
    }

    /**
    <BR>Stop thread
    */
    protected void stopThread() {
        // Waits up to 5000 ms for the scan thread to end, then drops it and the scan data holder.
        if (m_ScanThread != null) {
            ((EpsonJposThread)m_ScanThread).stopThread(5000);
            m_ScanThread = null;
        }
        m_DataInfo = null;
    }

    /**
    The common ClearInput method
    */
    public synchronized void clearInput() throws JposException {
        // Drops waiting images and input events, clears the error flag and returns to idle, then
        // wakes the event thread.
        checkOpenClaim();
        m_DataQ.removeAll();
        m_bErrorFlag = false;
        m_iState = JposConst.JPOS_S_IDLE;

        // Flush JposEvent queue
        m_JposEventQueue.clearInput();

        notifyJposEvent();
    }

    //-------------------------------------------------------------------------------
    // Methods of CheckScanner
    //-------------------------------------------------------------------------------
    public synchronized void checkHealth(int iLevel) throws JposException
    {
      // Only interactive health checks are supported: internal and external levels fail with 1006,
      // and unknown levels with 7001.
      checkOpenClaimEnable();
      switch(iLevel) {
      case JposConst.JPOS_CH_INTERNAL:
      case JposConst.JPOS_CH_EXTERNAL:
        throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);

      case JposConst.JPOS_CH_INTERACTIVE:
          // The dialog needs a parent frame, which is disposed once the dialog returns.
          Frame frm = new Frame("");
          m_HealthDlg = new HealthDialog(this, frm, "CheckScannerService: CheckHealth", "Read");
          m_HealthDlg.setString("Insert Check");
          m_HealthDlg.setLocation(40, 40);
          // The mode flag brackets the dialog so removal during the check bypasses the normal
          // state checks.
          m_bCheckHealthMode = true;
          m_HealthDlg.show();
          m_bCheckHealthMode = false;
          frm.dispose();
          frm = null;

          // An exception recorded by the dialog is rethrown after CheckHealthText is set to
          // describe it.
          Throwable e = m_HealthDlg.getJposException();
          if (e != null) {
            m_strCheckHealthText = "Interactive HCheck: Error - " + e.getMessage();
            m_HealthDlg = null;
            throw (JposException)e;
          }
          m_strCheckHealthText = "Interactive HCheck: " + m_HealthDlg.getString();

          m_HealthDlg = null;
          break;
      default:
        throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
      }
    }

    /**
     * Codes 2, 3, 4, 5, 7, 8, 9, 10, 11 and 12 are handled; every other code, including 1 and 6,
     * fails with 7001.
     */
    public synchronized void directIO(int iCmd, int[] pInt, Object pObject)
            throws JposException {
        // checks the open, claimed and enabled states
        checkOpenClaimEnable();

        switch (iCmd) {
        // EndInsertionEx : scan options for endInsertion
        case 2 :
            directIO_EndInsertionEx(pInt);
            break;
        // PreScan
        case 3 :
            directIO_PreScan();
            break;
        // SetReadArea
        case 4 :
            directIO_ReadArea(pObject);
            break;
        // SetFilterArea
        case 5 :
            directIO_Filter(pInt, pObject);
            break;
        // SetSize : Offset and size of image
        case 7 :
            directIO_SizeOffset(pInt);
            break;
        // SetBordercolor : Color of border when rotate image
        case 8 :
            directIO_SetBorderColor(pInt);
            break;
        //  SetRotate : Rotate image to top
        case 9 :
            directIO_RotateImage(pInt);
            break;
        // TM SetID
        case 10 :
            directIO_SetIndex(pInt);
            break;
        // TM ErrorState : Action when memory is full 
        case 11 :
            directIO_ErrorMode(pInt);
            break;
        // TM Free : Get TM Free Memory
        case 12 :
            directIO_GetFreeMem(pInt);
            break;
        default :
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
    }

    //-------------------------------------------------------------------------------
    // jpos180 extended method
    //-------------------------------------------------------------------------------
    public synchronized void setAutoDisable(boolean bAutoDisable ) throws JposException {
        checkOpened();

        if (m_bAutoDisable != bAutoDisable) {
            m_bAutoDisable = bAutoDisable;
        }
    }

    /**
     * Power notification can change only while the device is disabled, and can be enabled only
     * when power reporting is not NONE.
     */
    public synchronized void setPowerNotify( int iPowerNotification ) throws JposException {
        checkOpened();

        if (m_bDeviceEnabled) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Device already enabled");
        }

        if (iPowerNotification==JposConst.JPOS_PN_ENABLED && m_iCapPowerReporting==JposConst.JPOS_PR_NONE) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Device does not support power reporting");
        }
        else if (iPowerNotification == JposConst.JPOS_PN_ENABLED || iPowerNotification == JposConst.JPOS_PN_DISABLED) {
            m_iPowerNotify = iPowerNotification;
        }
        else {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
    }

    public boolean getDeviceEnabled() throws JposException {
        checkOpenClaim();
        return m_bDeviceEnabled;
    }

    /**
     * The public setter adds the open and claim checks; release and setReceiveData call the
     * internal routine directly.
     */
    public synchronized void setDeviceEnabled( boolean bDeviceEnabled ) throws JposException {
        checkOpenClaim();
        setDeviceEnabledProc(bDeviceEnabled);
    }

    /**
     * Setting the current value again does nothing and queues no event.
     */
    public void setDeviceEnabledProc( boolean bDeviceEnabled ) throws JposException {
        if (bDeviceEnabled == m_bDeviceEnabled) {
            return;
        }

        // Event callbacks stay muted from here until the end of the method, so the initial status
        // below is the only one queued for the switch.
        m_bFireEvent = false;
        m_bDeviceEnabled = bDeviceEnabled;
        notifyJposEvent();

        if (bDeviceEnabled) {
            // On enable with notification on, the current line status decides the first
            // StatusUpdateEvent.
            if (m_iCapPowerReporting != JposConst.JPOS_PR_NONE && m_iPowerNotify == JposConst.JPOS_PN_ENABLED) {
                StatusUpdateEvent objStatusEvent;
                int iEventStatus = JposConst.JPOS_SUE_POWER_ONLINE;

                m_iPowerState = JposConst.JPOS_SUE_POWER_ONLINE;
                try {
                    // A live line gives ONLINE. Otherwise standard reporting gives OFF_OFFLINE,
                    // and advanced reporting gives OFFLINE after the last power-on report or OFF
                    // after a power-off report.
                    if (m_BaseCommPort.getLineStatus(4)) {
                        m_iPowerState = JposConst.JPOS_SUE_POWER_ONLINE;
                        iEventStatus = JposConst.JPOS_SUE_POWER_ONLINE;
                    }
                    else if (m_iCapPowerReporting == JposConst.JPOS_PR_STANDARD) {
                        m_iPowerState = JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
                        iEventStatus = JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
                    }
                    else if (m_iCapPowerReporting == JposConst.JPOS_PR_ADVANCED) {
                        if (m_bPowerFlag) {
                            m_iPowerState = JposConst.JPOS_SUE_POWER_OFFLINE;
                            iEventStatus = JposConst.JPOS_SUE_POWER_OFFLINE;
                        }
                        else {
                            m_iPowerState = JposConst.JPOS_SUE_POWER_OFF;
                            iEventStatus = JposConst.JPOS_SUE_POWER_OFF;
                        }
                    }
                    objStatusEvent = new StatusUpdateEvent(m_EventSource, iEventStatus);
                    addEventObject(objStatusEvent);
                }
                catch (CommControlException e) {
                    // If the line status cannot be read, the power state is unknown and no event
                    // is queued.
                    m_iPowerState = JposConst.JPOS_PS_UNKNOWN;
                }
            }
        } else {
            // Disabling forgets the power state, so the next enable reports afresh.
            if (m_iCapPowerReporting != JposConst.JPOS_PR_NONE && m_iPowerNotify == JposConst.JPOS_PN_ENABLED) {
                m_iPowerState = JposConst.JPOS_PS_UNKNOWN;
            }
        }
        m_bFireEvent = true;
    }

    public synchronized void setDataEventEnabled( boolean bDataEventEnabled ) throws JposException {
        checkOpened();

        if (m_bDataEventEnabled != bDataEventEnabled) {
            // Turning data events on with no waiting data but an earlier error queues a new
            // ErrorEvent (FAILURE, 9005).
            if (m_DataQ.getSize() == 0 && m_bErrorFlag && bDataEventEnabled) {
                addErrorEvent(JposConst.JPOS_E_FAILURE, 9005);
            }
            m_bDataEventEnabled = bDataEventEnabled;
            notifyJposEvent();
        }
    }

    public synchronized void beginInsertion( int iTimeout ) throws JposException {
        beginInsertionProc(iTimeout);
    }

    /**
     * Waits until the device is ready to accept a check. Timeout -1 waits forever; timeout 0 still
     * checks once.
     */
    protected void beginInsertionProc( int iTimeout ) throws JposException {
        checkOpenClaimEnable();
        if (iTimeout < -1) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        // On serial ports (type 0) this waits up to m_iSerialPowerWait for the line; other port
        // types skip it.
        waitSerialPowerON(m_iSerialPowerWait, true);
        checkError(false);
        // A device that is already waiting for insertion, or already holds a check, counts as
        // success without waiting.
        if (!m_SlipState.readyBeginInsertion()) {
            if (m_SlipState.readyEndInsertion()) {
                // already in BeginInsertion state
                return;
            }
            if (m_SlipState.readyBeginRemoval()) {
                // check already inserted
                return;
            }
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }
        // Polls every 5 ms, rechecking power and device errors, until insertion becomes possible
        // or the time runs out.
        long lStart = System.currentTimeMillis();
        do {
            try { Thread.sleep(5); } catch (InterruptedException ce) {  }
            waitSerialPowerON(m_iSerialPowerWait, true);
            checkError(false);
        } while (!m_SlipState.readyEndInsertion() &&
                 ((System.currentTimeMillis() - lStart) < iTimeout || iTimeout == -1));
        if (!m_SlipState.readyEndInsertion()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_TIMEOUT, "Check is not inserted");
        }

        // A completed insertion cancels any pending removal retry.
        m_bRetryBeginRemoval = false;
    }

    public synchronized void beginRemoval( int iTimeout ) throws JposException {
        beginRemovalProc(iTimeout);
    }

    /**
     * After a timed-out removal wait the flag stays set, so the next call only waits again and
     * does not resend the removal command.
     */
    protected void beginRemovalProc( int iTimeout ) throws JposException {
        checkOpenClaimEnable();
        if (iTimeout < -1) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        if (m_bRetryBeginRemoval) {
            waitForRemoval(iTimeout);
            return;
        }
        checkError(false);
        // Outside a health check, a device already waiting for removal with no slip detected
        // returns at once, and any other state except ready-for-removal is invalid.
        if (!m_bCheckHealthMode) {
            if (m_SlipState.readyEndRemoval() && !m_SlipState.detectSlip()) {
                // already in BeginRemoval state
                return;
            }

            if (!m_SlipState.readyBeginRemoval()) {
                // not ready for removal
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
            }
        }
        // Starts removal on the device, then waits until the slip state shows the check is gone.
        outputData(m_objCommand.checkRemovalCmd());

        waitForRemoval(iTimeout);
    }

    public synchronized void endInsertion() throws JposException {
        endInsertionProc();
    }

    /**
     * Either confirms insertion or checks an already selected slip, optionally pre-scans, then
     * runs a synchronous scan with no timeout.
     */
    protected void endInsertionProc() throws JposException {
        checkOpenClaimEnable();
        byte[] abyData;
        checkError(false);
        // With no slip selected yet, checkInsertionProc drives the insertion; with one selected,
        // the device must already be ready for removal or the insertion is cancelled and the call
        // fails.
        if (!m_SlipState.selectSlip()) {
            checkInsertionProc();
        }
        else if (!m_SlipState.readyBeginRemoval()) {
            abyData = m_objCommand.insertCancelCmd();
            try {
                outputData(abyData, false);
            }
            catch (Exception e) { }
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }
        // The optional pre-scan runs with the printer told that scanning is in progress; a failure
        // cancels the insertion and reports any device error in preference to the pre-scan error.
        if (m_bDioPreScan) {
            setScanMode(true);
            try {
                preScanProc(false);
            }
            catch(JposException je) {
                abyData = m_objCommand.insertCancelCmd();
                try {
                    outputData(abyData, false);
                }
                catch (Exception e) { }
                checkError(false);
                throw je;
            } finally {
                setScanMode(false);
            }
        }

        // Attached bytes are sent only when the attach option is on; otherwise null goes to the
        // scan command.
        byte[] abyAttach = null;
        if (m_bDioAttach) {
            abyAttach = m_strDioAttached.getBytes();
        }

        // SCAN_SYNC makes receiveEnd deliver the image through setReceiveData.
        m_iScanType = SCAN_SYNC;
        try {
            setScanMode(true);
            commonScanProc(abyAttach, -1, false);
        }
        catch(JposException je) {
            // On a scan failure a cancel response is sent (the END form on port type 3), then an
            // insertion cancel, and a device error, if any, replaces the scan exception.
            abyData = m_objCommand.insertCancelCmd();
            try {
                if (m_iPortType != 3) {
                    outputData(ChkScnCommand.RES_CAN, false);
                }
                else {
                    outputData(ChkScnCommand.RES_CAN_END, false);
                }
                outputData(abyData, false);
            }
            catch (Exception e) { }

            checkError(false);
            throw je;
        } finally {
            setScanMode(false);
        }

        m_bRetryBeginRemoval = false;
    }

    /**
     * Sends buffer clear, insertion wait and insertion commands in one write, then polls every 5
     * ms for up to 10 seconds until the device is ready for removal.
     */
    protected void checkInsertionProc() throws JposException
    {
        if (!m_SlipState.readyEndInsertion()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, 201, "Check not inserted");
        }
        
        // The three commands are joined so they go out in one outputData call.
        ByteArray pcmd = new ByteArray();
        pcmd.append(m_objCommand.clearBufferCmd());
        pcmd.append(m_objCommand.checkInsertionWaitCmd(0, 0));
        pcmd.append(m_objCommand.checkInsertionCmd());
        byte[] abyData = pcmd.getBytes();
        outputData(abyData);
        try {
            long lStart = System.currentTimeMillis();
            do {
                try { Thread.sleep(5); } catch (InterruptedException ce) { }
                checkError(false);
                // An empty slip state with no slip detected ends the wait at once as "not
                // inserted".
                if (m_SlipState.isEmpty() && !m_SlipState.detectSlip()) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, 201, "Check not inserted");
                }
            } while (!m_SlipState.readyBeginRemoval() &&
                     ((System.currentTimeMillis() - lStart) < 10000));
            if (!m_SlipState.readyBeginRemoval()) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
            }
        }
        catch (JposException e) {
            // Every failure here sends an insertion cancel before rethrowing.
            byte[] abyC = m_objCommand.insertCancelCmd();
            try { 
                outputData(abyC, false);
            } catch (Exception e1) { }
            throw e;
        }
    }

    public synchronized void endRemoval() throws JposException {
        endRemovalProc();
    }

    /**
     * Succeeds only when the device reports the removal finished; otherwise extended error 202.
     */
    protected void endRemovalProc() throws JposException {
        checkOpenClaimEnable();

        waitSerialPowerON(m_iSerialPowerWait, true);
        checkError(false);
        if (!m_SlipState.readyEndRemoval()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED,
                202, "The device was taken out of removal mode while a check was still present.");
        }

        m_bRetryBeginRemoval = false;
    }

    /**
     * -1 returns the whole stored image; a positive index must name a defined crop area, whose
     * rectangle is converted to map mode 1 at m_iQuality and cut from the stored image.
     */
    public synchronized void retrieveImage(int iIndex)
            throws JposException {
        checkOpenClaimEnable();

        byte[] abyImageData;
        Rectangle rectDoc = null;

        if (iIndex != -1) {
            if (iIndex <= 0) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
            }
            if (!isDefinedIndex(iIndex)) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
            }
            rectDoc = getRectangle(m_aRectCropping[iIndex-1], 1, m_iQuality);
            abyImageData = m_objMemory.retrieveImage(rectDoc.x, rectDoc.y, rectDoc.width, rectDoc.height);
        }
        else {
            abyImageData = m_objMemory.retrieveImage();
        }

        // The image is queued with index 0 and the current FileID and ImageTagData, and is
        // delivered by fireDataEvent.
        addDataEvent(abyImageData, 0, m_strFileID, m_strImageTagData);
    }

    /**
     * Type 1 looks up by FileID, type 2 by FileIndex and type 3 by ImageTagData; the memory call
     * fills index[0] and the other two values come from the last match.
     */
    public synchronized void retrieveMemory(int iType)
            throws JposException {
        checkOpenClaimEnable();

        byte[] abyImageData;

        String strFileID = new String("");
        String strImageTagData = new String("");
        int index[] = new int[1];

        switch (iType) {
        // by file ID
        case 1:
            strFileID = m_strFileID;
            abyImageData = m_objMemory.retrieveMemoryFromID(index, strFileID);
            strImageTagData = m_objMemory.getLastTag();
            break;
        // by file index
        case 2:
            // For type 2 the index array goes in holding FileIndex and comes back from the memory
            // call.
            index[0] = m_iFileIndex;
            abyImageData = m_objMemory.retrieveMemoryFromIndex(index);
            strFileID = m_objMemory.getLastID();
            strImageTagData = m_objMemory.getLastTag();
            break;
        // by image tag data
        case 3:
            strImageTagData = m_strImageTagData;
            abyImageData = m_objMemory.retrieveMemoryFromTag(index, strImageTagData);
            strFileID = m_objMemory.getLastID();
            break;
        default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        // The DataEvent carries the index found, unlike retrieveImage, which always uses 0.
        addDataEvent(abyImageData, index[0], strFileID, strImageTagData);
    }

    /**
     * -1 stores the whole image, shown by the empty rectangle; a positive index stores only that
     * crop area.
     */
    public synchronized void storeImage(int iIndex)
            throws JposException {
        checkOpenClaimEnable();

        if (!m_bCapStoreImageFiles) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }

        Rectangle rectDoc = new Rectangle(0, 0, 0, 0);

        if (iIndex != -1) {
            if (iIndex <= 0) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
            }
            if (!isDefinedIndex(iIndex)) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
            }
            rectDoc = getRectangle(m_aRectCropping[iIndex-1], 1, m_iQuality);
        }

        try {
            m_iFileIndex = m_objMemory.storeImage(m_strFileID, m_strImageTagData,
                                               rectDoc.x, rectDoc.y, rectDoc.width, rectDoc.height);
        } catch (JposException e) {
            // Memory status and the remaining estimate are refreshed even when storing fails, so
            // the properties match memory before the error is rethrown.
            m_iImageMemoryStatus = m_objMemory.getImageMemoryStatus();
            m_iRemainingImagesEstimate = m_objMemory.getRemainingImagesEstimate();
            throw e;
        }
        m_iImageMemoryStatus = m_objMemory.getImageMemoryStatus();
        m_iRemainingImagesEstimate = m_objMemory.getRemainingImagesEstimate();
    }

    /**
     * Type 1 clears all stored images, 2 by FileID, 3 by FileIndex and 4 by ImageTagData; memory
     * status is refreshed afterwards.
     */
    public synchronized void clearImage(int iType)
            throws JposException {
        checkOpenClaimEnable();

        String str = new String();

        switch (iType) {
        // all
        case 1:
            m_objMemory.clearImageAll();
            break;
        // by file ID
        case 2:
          str = m_strFileID;
          m_objMemory.clearImageFromID(str);
            break;
        // by file index
        case 3:
          int iIndex = m_iFileIndex;
          m_objMemory.clearImageFromIndex(iIndex);
            break;
        // by image tag data
        case 4:
          str = m_strImageTagData;
            m_objMemory.clearImageFromTag(str);
            break;
        default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        m_iImageMemoryStatus = m_objMemory.getImageMemoryStatus();
        m_iRemainingImagesEstimate = m_objMemory.getRemainingImagesEstimate();
    }

    /**
     * -2 clears all crop areas and -1 is accepted with no effect; other indexes must be
     * 1..m_iMaxCropAreas.
     */
    public synchronized void defineCropArea(int index, int x, int y, int width, int height)
            throws JposException {
        checkOpenClaimEnable();
        if (index == -2) {
            initCropArea();
            return;
        }
        if (index == -1) {
            return;
        }

        if (index < 1 || index > m_iMaxCropAreas) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }


        DefineAreaStruct stru = new DefineAreaStruct();
        // checkAndSetArea codes 1..4 (x, y, width, height) become extended codes 7002..7005; for
        // example, a negative y gives 2 and then 7003.
        int iRet = checkAndSetArea(stru, x, y, width, height, false);
        if (iRet != 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7000 + iRet + 1);
        }

        // The count grows only when an empty slot is filled, so redefining an area does not count
        // it twice.
        if (m_aRectCropping[index-1] == null) {
            m_iCropAreaCount++;
        }
        m_aRectCropping[index-1] = stru;
    }

    /**
     * The device is connected for the statistics call only when no condition error is reported,
     * and is always disconnected afterwards by the finally block.
     */
    public synchronized void retrieveStatistics(String[] astrParam)
            throws JposException {
        checkOpenClaimEnable();

        if (!m_bCapStatisticsReporting || m_Statistics == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }
        if (astrParam[0] == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
        int [] piError = new int[1];
        String [] pstrError = new String[1];
        if  (m_objPState.checkError(-1, piError, pstrError) == 0) {
            m_Statistics.connectDevice(m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry);
        }
        else {
            m_Statistics.disconnectALLDevice();
        }
        try {
            astrParam[0] = m_Statistics.retrieveStatistics(m_strCategory, astrParam[0]);
        }
        catch (JposException e) {
            throw e;
        }
        finally {
            m_Statistics.disconnectDevice();
        }
    }

    /**
     * Updating needs both the update and the reporting capability and a statistics store; the
     * connect and disconnect pattern matches retrieveStatistics.
     */
    public synchronized void updateStatistics(String strParam)
            throws JposException {
        checkOpenClaimEnable();

        if (!m_bCapUpdateStatistics) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }
        if (!m_bCapStatisticsReporting || m_Statistics == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }
        if (strParam == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        int [] piError = new int[1];
        String [] pstrError = new String[1];
        if  (m_objPState.checkError(-1, piError, pstrError) == 0) {
            m_Statistics.connectDevice(m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry);
        }
        else {
            m_Statistics.disconnectALLDevice();
        }
        try {
            m_Statistics.updateStatistics(m_strCategory, strParam);
        }
        catch (JposException e) {
            throw e;
        }
        finally {
            m_Statistics.disconnectDevice();
        }
    }

    /**
     * Same checks and connect and disconnect pattern as updateStatistics, but resets the named
     * entries.
     */
    public synchronized void resetStatistics(String strParam)
            throws JposException {
        checkOpenClaimEnable();

        if (!m_bCapUpdateStatistics) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }
        if (!m_bCapStatisticsReporting || m_Statistics == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }
        if (strParam == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        int [] piError = new int[1];
        String [] pstrError = new String[1];
        if  (m_objPState.checkError(-1, piError, pstrError) == 0) {
            m_Statistics.connectDevice(m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry);
        }
        else {
            m_Statistics.disconnectALLDevice();
        }
        try {
            m_Statistics.resetStatistics(m_strCategory, strParam);
        }
        catch (JposException e) {
            throw e;
        }
        finally {
            m_Statistics.disconnectDevice();
        }
    }

    /**
       <BR>
       Checks that the parameters passed in are valid.
       <BR>
    */
    protected int checkAndSetArea(DefineAreaStruct stru, int x, int y, int width, int height, boolean bStat1)
    {
        // Checks x, y, width and height in that order and returns the first failing one as 1..4.
        // With bStat1 false, width or height -1 means "to the maximum"; with bStat1 true it is an
        // error.
        int iReturn = 0;

        if (x < 0)                                  { iReturn = 1; }  // x
        else if (y < 0)                             { iReturn = 2; }  // y
        else if (width <= 0 &&(width!=-1 || bStat1)) { iReturn = 3; }  // width
        else if (height <= 0 &&(height!=-1 || bStat1)) { iReturn = 4; }  // height

        // Coordinates are clamped to the maximum size, and widths and heights to the room left.
        // For example, with a maximum of 1000, x=200 and width=-1 give width 800.
        int iMaxSize = getMaximumSize();
        if (x >= iMaxSize) {
            x = iMaxSize -1;
        }
        if (y >= iMaxSize) {
            y = iMaxSize -1;
        }
        if (width > iMaxSize - x || (width==-1 && !bStat1)) {
            width = iMaxSize - x;
        }
        if (height > iMaxSize - y || (height==-1 && !bStat1)) {
            height = iMaxSize - y;
        }

        // The structure is filled only when all checks passed, and it records the current map mode
        // with the rectangle.
        if (iReturn == 0) {
            Rectangle rect = new Rectangle(x, y, width, height);
            stru.iMapMode = m_iMapMode;
            stru.rectArea = rect;
        }

        return iReturn;
    }

    //-------------------------------------------------------------------------------
    // Methods that system internal uses
    //-------------------------------------------------------------------------------

    protected void preScanProc(boolean bSlip) throws JposException
    {
        // Requires a check ready for removal and a device able to scan; pre-scans it with color
        // mode 1 and then re-selects the slip on the side it was on.
        checkOpenClaimEnable();
        byte[] abyData;
        checkError(false);
        m_bPowerOn = false;
        if (!m_SlipState.readyBeginRemoval()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "PreScan failed.");
        }
        // The current side is remembered so selectSlip can return to it after the pre-scan.
        boolean bSide1 = m_SlipState.isSlipSide1();
        if (!checkScanExec()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "PreScan failed.");
        }

        // The write lock is held for the whole pre-scan and is released on every path below.
        exclusivePort(true);
        ByteArray cmd = new ByteArray();
        cmd.append(m_objCommand.colorCmd(1, m_bDioBorderColor));
        cmd.append(m_objCommand.activeSheet(true));
        cmd.append(m_objCommand.preScanCmd());
        // The scan state is cleared before the command is sent so waitScanState only sees the
        // reply to this command.
        m_SlipState.resetScanState();
        try {
            abyData = cmd.getBytes();
            outputData(abyData);
        }
        catch (JposException e) {
            try { exclusivePort(false); } catch (JposException e1) { }
            throw e;
        }

        m_bSelectCheck = true;

        JposException je = null;
        boolean bReceive = false;
        try {
            // A wait failure is kept rather than thrown, so the slip is still re-selected and the
            // port unlocked first.
            bReceive = waitScanState(10000);
        }
        catch (JposException e) {
            je = e;
        }

        // A reply that fails the pre-scan check fails the pre-scan. No reply after a power-on also
        // fails it, and no reply without another error gives extended code 1010.
        if (bReceive) {
            if (!m_SlipState.checkPreScanResult()) {
                je = JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "PreScan failed.");
            }
        }
        else if (m_bPowerOn) {
            je = JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "PreScan failed.");
        }
        else if (je == null) {
            je = JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1010);
        }

        // If the device can no longer scan, the scan is cancelled and failure replaces any earlier
        // error.
        if (checkScanExec()) {
            selectSlip(bSide1, bSlip);
        }
        else {
            scanCancel();
            je = JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "PreScan failed.");
        }
        try { exclusivePort(false); } catch (JposException e1) { }

        if (je != null) {
            throw je;
        }

        // Tells the next getScanCommand that color 1 is already set.
        m_bPreScanExec = true;
    }

    protected void commonScanProc(byte[] abyAttach, int iTimeout, boolean bHealth) throws JposException
    {
        // Prepares the scan thread, sends the full scan command and waits for the result; each
        // early failure first returns m_iScanType to idle.
        byte[] abyData;
        checkError(false);
        m_bPowerOn = false;
        // Old block data is removed before a new scan starts.
        m_DataInfo.deleteData();

        if (!m_SlipState.readyBeginRemoval()) {
            m_iScanType = SCAN_IDLE;
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }

        if (!checkScanExec()) {
            m_iScanType = SCAN_IDLE;
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }

        // The scan thread must not be in reset mode.
        if (m_ScanThread.isResetMode()) {
            m_iScanType = SCAN_IDLE;
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }

        // The write lock is taken here only if no earlier step already holds it for this scan.
        if (!m_bSelectCheck) {
            try {
                exclusivePort(true);
            }
            catch (JposException e) {
                m_iScanType = SCAN_IDLE;
                throw e;
            }
        }

        // Busy while scanning
        if (m_iState != JposConst.JPOS_S_ERROR) {
            // An error state is kept during the scan; otherwise the device reports busy until the
            // scan ends.
            m_iState = JposConst.JPOS_S_BUSY;
        }

        // The first block may take up to 80 seconds; receiveNext then switches to m_iBlockTimeout
        // for later blocks.
        m_ScanThread.resetScanData();
        m_ScanThread.setWaitTimeout(80000);
        m_ScanThread.setScanMode(true);
        m_bFirstImageBlock = true;
        m_iRetryCount = 0;
        m_InputControl.clearInputError();

        try {
            abyData = getScanCommand(abyAttach, bHealth);
            outputData(abyData);
        }
        catch (JposException e) {
            if (m_iState != JposConst.JPOS_S_ERROR) {
                m_iState = JposConst.JPOS_S_IDLE;
            }
            try {
                m_ScanThread.setScanMode(false);
                exclusivePort(false);
            } catch (JposException e1) { }
            throw e;
        }

        // From here the service holds the port for the scan, so scanCancel will send its cancel
        // sequence.
        m_bSelectCheck = true;

        // endInsertion passes -1 (wait forever) and the health check 100000 ms.
        waitInputData(iTimeout);

        // With device-side storage, a storage result in m_DataInfo is turned into an exception
        // here.
        if (m_bDioTmStore) {
            storageError(false);
        }
    }

    /**
       Selects the format for sending data<BR>
    */
    protected void selectSendFormat() throws JposException {
        // In binary mode the device is switched to binary transfer and asked to confirm it; no
        // reply within 4 seconds throws OFFLINE even without a reported error.
        byte[] abyData;
        if (m_bBinaryMode) {
            outputData(m_objCommand.sendDataFormatCmd(2));
            m_SlipState.resetScanState();
            abyData = m_objCommand.checkSendDataFormatCmd();
            outputData(abyData);

            if (!waitScanState(4000)) {
                checkError(true);
            }
            // Binary mode stays on only if the device confirmed it.
            m_bBinaryMode = m_SlipState.checkSendByte();
        }
        if (m_bBinaryMode) {
            m_DataInfo = new BinaryDataInfo();
            m_iSendFormat = 2;
        }
        else {
            m_DataInfo = new CheckDataInfo();
            m_iSendFormat = 1;
        }
    }

    /**
     * Takes or frees the port's write lock for this service; port failures become illegal errors
     * with the port's result code.
     */
    protected void exclusivePort(boolean bLock) throws JposException {
        if (bLock) {
            try {
                m_BaseCommPort.reserveLockWriteData(this);
            }
            catch (CommControlException e) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, e.getResultCode());
            }
        } else {
            try {
                m_BaseCommPort.unlockWriteData(this);
            }
            catch (CommControlException e) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, e.getResultCode());
            }
        }
    }

    /**
     * Sends slip select (and optionally setup, followed by a 1 second pause), then polls every 50
     * ms for up to 2.5 seconds until the slip is selected on side b and is not empty.
     */
    protected void selectSlip(boolean b, boolean bSetup) {
        ByteArray cmd = new ByteArray();
        cmd.append(m_objCommand.selectSlipCmd(b));
        if (bSetup) {
            cmd.append(m_objCommand.setupSlipCmd());
        }
        try {
            checkError(false);
            outputData(cmd.getBytes());
        } catch (JposException e) {
            m_ScanThread.setScanMode(false);
            m_bSelectCheck = false;
            return;
        }

        // The setup command gets a fixed 1 second before polling starts.
        if (bSetup) {
            try { Thread.sleep(1000); } catch (InterruptedException ce) { }
        }

        long lStart = System.currentTimeMillis();
        do {
            try { Thread.sleep(50); } catch (InterruptedException ce) { }
            try {
                checkError(false);
            }
            catch (JposException e) {
                break;
            }
        } while ((!m_SlipState.selectSlip() ||
                  m_SlipState.isSlipSide1() != b ||
                  m_SlipState.isEmpty()) &&
                 (System.currentTimeMillis() - lStart) < 2500L);
        // Whatever the outcome, the service no longer counts as holding a selected slip.
        m_bSelectCheck = false;
    }

    /**
       Checks whether the device is able to scan<BR>
    */
    protected boolean checkScanExec() {
        // If no slip is selected yet, this method locks the port and activates the sheet itself,
        // and it undoes that at the end so the caller's state is unchanged.
        boolean isSelected = m_bSelectCheck;
        boolean bCurrentSide1 = m_SlipState.isSlipSide1();
        if (!isSelected) {
            try {
                exclusivePort(true);
            }
            catch (JposException e) {
                return false;
            }

            try {
                ByteArray cmd = new ByteArray();
                cmd.append(m_objCommand.clearBufferCmd());
                cmd.append(m_objCommand.activeSheet(true));
                outputData(cmd.getBytes());
            } catch (JposException e) {
                try { exclusivePort(false); } catch (JposException e1) { }
                return false;
            }
            m_bSelectCheck = true;
        }

        // The scan state is cleared, then queried with up to 5 seconds to answer; errors while
        // waiting are ignored and the slip state gives the answer.
        m_SlipState.resetScanState();
        try {
            byte[] abyData = m_objCommand.checkScanModeCmd();
            outputData(abyData);

            waitScanState(5000);
        }
        catch (JposException e) { }

        boolean bRet = m_SlipState.checkScanMode();
        // Only the selection made here is undone: the slip returns to its original side and the
        // port is unlocked.
        if (!isSelected) {
            selectSlip(bCurrentSide1, false);
            try { exclusivePort(false); } catch (JposException e) { }
        }
        return bRet;
    }

    /**
     * Returns true as soon as a scan state reply is seen and false after iTimeout ms; device
     * errors found while polling are thrown.
     */
    protected boolean waitScanState(int iTimeout) throws JposException{
        long lStart = System.currentTimeMillis();
        boolean bRet = false;
        do {
            if (m_SlipState.isReceiveScanState()) {
                bRet = true;
                break;
            }
            checkError(false);
            try { Thread.sleep(10); } catch (InterruptedException ce) { }
        } while ((System.currentTimeMillis() - lStart) < iTimeout);
        return bRet;
    }

    /**
     * Builds the full scan command: buffer clear, send format, quality, area resets, color and
     * format, areas, insertion, sheet activation and scan.
     */
    protected byte[] getScanCommand(byte[] abyAttach, boolean bHealth) {
        ByteArray cmd = new ByteArray();
        cmd.append(m_objCommand.clearBufferCmd());
        cmd.append(m_objCommand.sendDataFormatCmd(m_iSendFormat));
        cmd.append(m_objCommand.qualityCmd(m_iQuality));
        cmd.append(m_objCommand.resetCroppingAreaCmd(0));
        cmd.append(m_objCommand.resetReadAreaCmd());
        // Health scans use the current color, end in format 3 and read a fixed small area; with
        // conversion the device sends format 4 for color 2 and format 2 for other colors.
        if (bHealth) {
            cmd.append(m_objCommand.colorCmd(m_iColor, m_bDioBorderColor));
            if (m_bImageConversion) {
                m_iReadImageFormat = 3;
                if (m_iColor == 2) {
                    m_iReadConvertFormat = 4;
                } else {
                    m_iReadConvertFormat = 2;
                }
                cmd.append(m_objCommand.formatCmd(m_iReadConvertFormat));
            } else {
                m_iReadImageFormat = 3;
                m_iReadConvertFormat = 3;
                cmd.append(m_objCommand.formatCmd(m_iReadConvertFormat));
            }
            // Health scans use this fixed read area in place of the DirectIO areas.
            cmd.append(m_objCommand.setReadAreaCmd(0, 0, 50, 30));
        } else {
            // Normal scans ask for the requested format unless conversion applies; bExpand is
            // cleared only for color 2.
            boolean bExpand = true;
            m_iReadImageFormat = m_iImageFormat;
            m_iReadConvertFormat = m_iImageFormat;
            // For color 2 with conversion, format 2 and no device storage, the device is asked for
            // format 3 and the result is converted to 2.
            if (m_iColor == 2) {
                cmd.append(m_objCommand.colorCmd(m_iColor, m_bDioBorderColor));
                if (m_bImageConversion && m_iReadImageFormat == 2 && !m_bDioTmStore) {
                    m_iReadConvertFormat = 3;
                }
                bExpand = false;
            } else if (m_iColor == 1) {
                // The color command is skipped right after a pre-scan.
                if (!m_bPreScanExec) {
                    cmd.append(m_objCommand.colorCmd(m_iColor, m_bDioBorderColor));
                }
                // For color 1 with conversion (or device storage with format 4), the device sends
                // format 2, except binary transfer on port type 2 for formats 2 or 3, which uses
                // format 3. For example, text mode with format 3 gives device format 2, converted
                // back to 3.
                if ((m_bImageConversion && !m_bDioTmStore) ||
                    (m_bDioTmStore && m_iReadImageFormat == 4)) {
                    if (m_iSendFormat != 2 || m_iPortType != 2 ||
                        (m_iReadImageFormat != 3 && m_iReadImageFormat != 2)) {
                        m_iReadConvertFormat = 2;
                    } else {
                        m_iReadConvertFormat = 3;
                    }
                }
            }
            cmd.append(m_objCommand.formatCmd(m_iReadConvertFormat, bExpand));

            cmd.append(getDioAreaCommand());
        }
        cmd.append(m_objCommand.checkInsertionCmd());
        cmd.append(m_objCommand.activeSheet(true));

        // The storage ID is sent only for normal scans with device storage; otherwise ID 0.
        if (m_bDioTmStore && !bHealth) {
            cmd.append(m_objCommand.scanCmd(abyAttach, m_iDioStoreID));
        } else {
            cmd.append(m_objCommand.scanCmd(abyAttach, 0));
        }

        // The pre-scan marker applies to one scan only.
        m_bPreScanExec = false;

        return cmd.getBytes();
    }

    /**
     * Builds read area and filter commands from the DirectIO areas; the two flags record which
     * were actually sent, for the trimming choice in setReceiveData.
     */
    protected byte[] getDioAreaCommand() {
        ByteArray cmd = new ByteArray();

        m_bSettingReadArea = false;
        m_bSettingFilter = false;

        if (m_bDioReadArea && m_objDioReadArea != null) {
            // Areas are converted to map mode 4 and divided by 100, then mirrored, made at least 1
            // unit wide and high, and snapped to a 2-unit grid within 100 by 230.
            Rectangle rect = getRectangle(m_objDioReadArea, 4, m_iQuality);
            rect.x = rect.x / 100;
            rect.y = rect.y / 100;
            rect.width = rect.width / 100;
            rect.height = rect.height / 100;
            changeDioRect(rect);
            if (rect.width == 0) {
                rect.width = 1;
            }
            if (rect.height == 0) {
                rect.height = 1;
            }
            if (checkRectangle(rect, 100, 230, 2)) {
                cmd.append(m_objCommand.setReadAreaCmd(rect.x, rect.y, rect.x+rect.width, rect.y+rect.height));
                m_bSettingReadArea = true;
            }
        }

        // Each defined filter slot i is sent as cropping area i+1; empty slots are skipped.
        if (m_bDioFilter) {
            for (int i = 0; i < m_aDioFilter.length; i++) {
                DefineAreaStruct struFilter = m_aDioFilter[i];
                if (struFilter == null) {
                    continue;
                }
                Rectangle rect = getRectangle(struFilter, 4, m_iQuality);
                rect.x = rect.x / 100;
                rect.y = rect.y / 100;
                rect.width = rect.width / 100;
                rect.height = rect.height / 100;
                changeDioRect(rect);

                if (rect.width == 0) {
                    rect.width = 1;
                }
                if (rect.height == 0) {
                    rect.height = 1;
                }

                if (checkRectangle(rect, 100, 230, 2)) {
                    cmd.append(m_objCommand.setCroppingAreaCmd(i+1, rect.x,rect. y, rect.x+rect.width, rect.y+rect.height));
                    m_bSettingFilter = true;
                }
            }
        }

        return cmd.getBytes();
    }

    /**
     * Mirrors a rectangle within the document: x becomes height-limit minus right edge and y
     * becomes width-limit minus bottom edge, with limits capped at 100 and 230. For example,
     * limits 80 and 200 turn x=10,y=20,w=30,h=40 into x=40,y=140,w=30,h=40; the far edges are at
     * least 2 and the near edges at least 0.
     */
    protected void changeDioRect(Rectangle rect) {
        int iTD = MapMode.getValue(m_iDocumentHeight, 1, 4, m_iQuality, true)/100;
        int iDD = MapMode.getValue(m_iDocumentWidth, 1, 4, m_iQuality, true)/100;

        int left = rect.x;
        int top = rect.y;

        int right = rect.x + rect.width;
        int bottom = rect.y + rect.height;

        if (iTD > 100) {
            iTD = 100;
        }
        if (iDD > 230) {
            iDD = 230;
        }
        int iCW = iTD - left;
        int iCH = iDD - top;
        if (iCW <= 2) {
            iCW = 2;
        }
        if (iCH <= 2) {
            iCH = 2;
        }

        int iCL = iTD - right;
        int iCT = iDD - bottom;
        if (iCL < 0) {
            iCL = 0;
        }
        if (iCT < 0) {
            iCT = 0;
        }
        rect.x = iCL;
        rect.y = iCT;
        rect.width = iCW - iCL;
        rect.height = iCH - iCT;
    }

    /*
       For waiting until Check data received<BR>
    */
    protected void waitInputData(int iTimeout) throws JposException {
        long lStart = System.currentTimeMillis();
        do {
            // Success needs both a received result and the scan back in idle; the method then
            // waits up to 10 seconds more for the device to leave the check-select state.
            if (m_DataInfo.getReceiveFlag() && m_iScanType == SCAN_IDLE) {
                long wait = System.currentTimeMillis() + 10000;
                while (m_SlipState.isSelectCheck() && wait > System.currentTimeMillis()) {
                    try { Thread.sleep(100); } catch (InterruptedException ce) { }
                }
                return;
            }

            // A power-on during the scan records result 105 and tells the scan thread an error
            // occurred, ending the wait without an exception.
            if (m_bPowerOn) {
                m_DataInfo.setResult(105);
                m_ScanThread.setError(true);
                return;
            }

            // A device still waiting for insertion means the scan did not start; the scan and the
            // insertion are cancelled and the call fails as invalid.
            if (m_SlipState.checkWaitInsert()) {
                // Cancel when waiting at check insertion
                scanCancel();

                byte[] abyData = m_objCommand.insertCancelCmd();
                try {
                    outputData(abyData, false);
                }
                catch (Exception e) { }
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
            }
            // The loop polls every 10 ms; -1 waits forever.
            try { Thread.sleep(10); } catch (InterruptedException ce) { }
        }while ((System.currentTimeMillis() - lStart) < iTimeout || iTimeout == -1);

        // Timeout Before Scan
        if (m_iState != JposConst.JPOS_S_ERROR) {
            m_iState = JposConst.JPOS_S_IDLE;
        }

        // On timeout the scan is cancelled and JPOS_E_TIMEOUT is thrown.
        scanCancel();
        throw JposExceptionEx.getObject(JposConst.JPOS_E_TIMEOUT);
    }

    /**
     * Runs one health-check scan: wait for insertion (asking the user again on each 1-second
     * timeout), scan with SCAN_HEALTH, remove the check, then show the scanned image.
     */
    protected void actionCheckHealth() throws JposException {

        boolean bSuccess = false;
        while (!bSuccess) {
            try {
                beginInsertionProc(1000);
                bSuccess = true;
            }
            catch (JposException je) {
                // Only a timeout leads to the prompt; OK retries insertion, and Cancel or any
                // other error is rethrown.
                if (je.getErrorCode() == JposConst.JPOS_E_TIMEOUT) {

                    if ( JOptionPane.showConfirmDialog(m_HealthDlg, "Please insert check.",
                        "beginInsertion", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE)==JOptionPane.OK_OPTION) {
                        continue;
                    }
                }
                throw je;
            }
        }
        try {
            // If the slip is not yet selected, insertion is confirmed first.
            if (!m_SlipState.selectSlip()) {
                checkInsertionProc();
            }

            m_iHealthResult = 0;
            m_iHealthResultEx = 0;
            m_strHealthString = "";

            // Scan Mode;
            m_iScanType = SCAN_HEALTH;
            // The health scan may take up to 100000 ms; receiveEnd, receiveError and
            // receiveTimeout fill the m_iHealth fields.
            commonScanProc(null, 100000, true);

            // A failed scan is thrown with the code, extended code and text collected by the
            // receive handlers.
            if (m_iHealthResult != 0) {
                throw JposExceptionEx.getObject(m_iHealthResult, m_iHealthResultEx, m_strHealthString);
            }
        }
        catch (JposException e) {
            // Any failure here cancels the insertion before rethrowing.
            byte[] abyC = m_objCommand.insertCancelCmd();
            try { 
                outputData(abyC, false);
            } catch (Exception e1) { }
            throw e;
        }

        // Removal errors are ignored so the image can still be shown.
        try {
            beginRemovalProc(-1);
            endRemovalProc();
        }
        catch (JposException je) {
            // If an exception occurs during a remove action.
        }

        // No image means the scan ended without data for the dialog.
        if (m_byHealthData == null) {
            return;
        }

        // show dialog
        Frame frm = new Frame();
        ShowImageDialog dlg = new ShowImageDialog(frm, "CheckScanner");

        // load the bitmap
        BmpImageLoader bil = new BmpImageLoader();
        Image img;
        try {
            // An image that cannot be decoded closes the dialog silently.
            img = bil.getImage(getInputStreamFromByteArray(m_byHealthData));
        } catch (Exception e) {
            dlg.dispose();
            frm.dispose();
            return;
        }

        // set image
        dlg.setImage(img);

        // The health dialog is made non-modal while the image dialog is shown, then modal again.
        m_HealthDlg.setModal(false);
        dlg.show();
        m_HealthDlg.setModal(true);

        dlg.dispose();
        frm.dispose();
        dlg = null;
        bil = null;
        img = null;
        m_byHealthData = null;
    }

     /**
      * Wraps the bytes in a stream for the bitmap loader.
      */
     protected DataInputStream getInputStreamFromByteArray( byte[] abData ) {

        DataInputStream diReturn = null;
        ByteArrayInputStream bais = null;

        bais = new ByteArrayInputStream(abData);
        diReturn = new DataInputStream(bais);

        return(diReturn);
    }

    /**
       Determines whether the specified `index` has already been defined.
       @return TRUE if this index has already been defined; FALSE otherwise.
       @param iIndex
    */
    protected boolean isDefinedIndex(int iIndex) {

        // Out-of-range indexes count as undefined, so callers need no separate range check.
        if (0 < iIndex && iIndex <= m_iMaxCropAreas) {
          return (m_aRectCropping[iIndex-1] != null);
        }
        else {
          return false;
        }
    }

    /**
       Returns the area converted to the requested coordinate unit
       @return converted rectangle
       @param stru Area with its own coordinate unit.
       @param iMapMode Expected coordinate unit of return value
    */
    protected Rectangle getRectangle(DefineAreaStruct stru, int iMapMode, int iImageDPI)
    {
        // Converts each value from the area's own map mode to iMapMode at iImageDPI and raises
        // width and height to at least 1.
        int x = MapMode.getValue(stru.rectArea.x, stru.iMapMode, iMapMode, iImageDPI);
        int y = MapMode.getValue(stru.rectArea.y, stru.iMapMode, iMapMode, iImageDPI);
        int iW = MapMode.getValue(stru.rectArea.width, stru.iMapMode, iMapMode, iImageDPI);
        int iH = MapMode.getValue(stru.rectArea.height, stru.iMapMode, iMapMode, iImageDPI);

        if (iW <= 0) {
            iW = 1;
        }
        if (iH <= 0) {
            iH = 1;
        }

        return new Rectangle(x,y,iW,iH);
    }

    /**
       Check width and height of the Rectangle
    */
    protected boolean checkRectangle(Rectangle rect, int iMaxWidth, int iMaxHeight, int iUD) {

        // Snaps x and y down and width and height up to multiples of iUD, then fits the rectangle
        // in iMaxWidth by iMaxHeight. For example, with iUD 2 and maximum 100, x=99 and width 7
        // become x=98 and width 2; only null returns false.
        if (rect == null) {
            return false;
        }

        rect.x = (rect.x/iUD)*iUD;
        rect.y = (rect.y/iUD)*iUD;
        rect.width = (rect.width/iUD)*iUD + (rect.width%iUD == 0 ? 0:iUD);
        rect.height = (rect.height/iUD)*iUD + (rect.height%iUD == 0 ? 0:iUD);

        // The origin is kept at least one grid step inside the limits.
        if (rect.x > iMaxWidth - iUD) {
            rect.x = iMaxWidth - iUD;
        }
        if (rect.y > iMaxHeight - iUD) {
            rect.y = iMaxHeight - iUD;
        }
        if (rect.x + rect.width> iMaxWidth || rect.width==-1) {
            rect.width= iMaxWidth - rect.x;
        }
        if (rect.y + rect.height > iMaxHeight || rect.height==-1) {
            rect.height = iMaxHeight - rect.y;
        }
        return true;
    }

    /**
      Called when the printer input reports new data.
    */
    public void dataUpdate( PrinterInputEvent pie ) {

        // Kind 1 is ASB status, 5 extended ASB, 11 and 9 scan-related status, 10 image blocks or
        // retry requests, and 7 power reports, which are handled only while claimed.
        if (pie.getKind() == 1) {
            // ASB
            int iAsb = pie.getNewValue();
            int iOld = pie.getChangeValue();

            // The first report after construction is treated as having no earlier value.
            if (m_bFirstASB) {
                iOld = -1;
                m_bFirstASB = false;
            }

            // The selected state is compared before and after the update to detect a newly
            // selected slip.
            boolean bOldSl = m_SlipState.selectSlip();
            m_SlipState.setASB(iAsb);
            m_objPState.setASB(iAsb);
            boolean bNewSl = m_SlipState.selectSlip();

            // A newly selected slip cancels a pending removal retry.
            if (!bOldSl && bNewSl) {
                m_bRetryBeginRemoval = false;
            }

        } else if (pie.getKind() == 5) {
            // extended ASB
            byte b = pie.getByte();
            m_SlipState.setASBEx(b);
        } else if (pie.getKind() == 11) {
            m_SlipState.setGSI3D(pie.getData());
        } else if (pie.getKind() == 9) {
            // Updates the scan state that waitScanState and the slip checks poll.
            m_SlipState.setScanState(pie.getData());
        } else if (pie.getKind() == 10) {
            // scan data block or retry request
            if (pie.getNewValue() == 1) {
                // A retry request and a data block are both passed to the scan thread, which keeps
                // the scan timing.
                m_ScanThread.setRetry();
            } else {
                m_ScanThread.setScanData(pie.getData());
            }
        } else if (pie.getKind() == 7 && m_bClaimed) {
            // power
            if (m_iPortType == 0) {
                // Power reports from this path are used only on serial ports (type 0); other port
                // types get power through powerStatusAvailable.
                byte[] data = pie.getData();
                m_objPState.setPower(data);
                // Only a report starting with this byte pair counts as power-on: it marks the
                // power cycle and restarts initialization at the index given by the event.
                if (data[0] == 0x3b && data[1] == 0x31) {
                    m_bPowerOn = true;

                    // Send initialize command
                    if (m_PrinterInfo != null) {
                        m_iInitIndex = pie.getNewValue();
                        try{
                            m_PrinterInfo.startInitData(m_iInitIndex);
                        } catch (JposException e) {}
                    }

                    // Already Initialized, PowerOn only event
                    if (m_iLastInitIndex >= m_iInitIndex) {
                        // If that initialization already finished, the power state recorded above
                        // is cleared.
                        m_objPState.setPower(null);
                    }
                }
            }
        }
    }

    /**
    This method will cause a DirectIOEvent to be fired to the DirectIO listener.
    */
    protected void fireDirectIOEvent( DirectIOEvent diE ) {
    }

    /**
    This method will cause an OutputCompleteEvent to be fired to the output complete listener.
    */
    protected void fireOutputCompleteEvent( OutputCompleteEvent ocE ) {
    }

    /**
    This method will cause the StatusUpdateEvent to be fired to the status update listener.
    */
    protected void fireStatusUpdateEvent( StatusUpdateEvent suE ) {
        // Passes the event straight to the application callbacks.
        cb.fireStatusUpdateEvent(suE);
    }

    /**
    This method will cause an ErrorEvent to be fired to the error listener.
    */
    protected void fireErrorEvent(ErrorEvent ee) {
        // An input error that arrives while images are still queued is queued again, so it comes
        // after the data.
        if (ee.getErrorLocus() == JposConst.JPOS_EL_INPUT && !m_DataQ.isEmpty()) {
            addEventObject(ee);
            return;
        }

        // An input-data error with no data left is turned into a plain input error with a clear
        // response.
        if (ee.getErrorLocus() == JposConst.JPOS_EL_INPUT_DATA && m_DataQ.isEmpty()) {
            ee = new ErrorEvent(m_EventSource, ee.getErrorCode(), ee.getErrorCodeExtended(), JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR);
        }

        cb.fireErrorEvent(ee);

        // After an input error or a clear response, queued input is discarded.
        if (ee.getErrorLocus() == JposConst.JPOS_EL_INPUT || ee.getErrorResponse() == JposConst.JPOS_ER_CLEAR) {
            try {
                clearInput();
            } catch (JposException e) {}
        }
    }

    /**
    This method will cause a DataEvent to be fired to the data listener.
    */
    protected void fireDataEvent(DataEvent de) {
        // Moves the head of m_DataQ into the image, file and tag properties before firing; with an
        // empty queue no event is fired.
        if (!m_DataQ.isEmpty()) {
            m_abyImageData = m_DataQ.getData(0);
            m_iFileIndex = m_DataQ.getFileIndex(0);
            m_strFileID = m_DataQ.getFileID(0);
            m_strImageTagData = m_DataQ.getImageTagData(0);
            m_DataQ.removeAt(0);

            try {
                // Data events are disabled before delivery, so the application re-enables them for
                // the next image, as JavaPOS expects.
                setDataEventEnabled(false);
            } catch (JposException ec) {
            }

            cb.fireDataEvent(de);
        }
    }

    /**
    <BR>Called when an output empty event occurs.
    */
    public void outputEmptyAvailable(OutputEmptyEvent oee) {
        // Read by the polling loop in outputData.
        m_bOutputEmpty = true;
    }

    /**
    <BR>Called when an output error event occurs.
    */
    public void outputErrorAvailable(OutputErrorEvent oee) {
        // Ends the outputData wait like output empty.
        m_bOutputError = true;
    }

    /**
    <BR>Called when an output end event occurs.
    */
    public void outputEndAvailable(OutputEndEvent oee) {
    }

    /**
    <BR>Called when a line status event occurs.
    */
    public void lineStatusAvailable(LineStatusEvent lse) {
        // Ignored while enabling is in progress, when power notification is off or when the device
        // is disabled.
        int iEventStatus = 0;
        boolean bChange = false;
        boolean bNow = lse.getValue();
        // A live line means ONLINE; a dead line means OFFLINE under advanced reporting and
        // OFF_OFFLINE otherwise.
        if (!m_bFireEvent || m_iPowerNotify != JposConst.JPOS_PN_ENABLED || !m_bDeviceEnabled) {
            return;
        }
        if (bNow) {
            if (m_iPowerState != JposConst.JPOS_SUE_POWER_ONLINE) {
                bChange = true;
            }
            m_iPowerState = JposConst.JPOS_SUE_POWER_ONLINE;
            iEventStatus = JposConst.JPOS_SUE_POWER_ONLINE;
        }
        else {
            if (m_iCapPowerReporting == JposConst.JPOS_PR_ADVANCED) {
                if (m_iPowerState != JposConst.JPOS_SUE_POWER_OFFLINE) {
                    bChange = true;
                }
                m_iPowerState = JposConst.JPOS_SUE_POWER_OFFLINE;
                iEventStatus = JposConst.JPOS_SUE_POWER_OFFLINE;
            }
            else {
                if (m_iPowerState != JposConst.JPOS_SUE_POWER_OFF_OFFLINE) {
                    bChange = true;
                }
                m_iPowerState = JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
                iEventStatus = JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
            }
        }
        // An event is queued only when the power state changes.
        if (bChange) {
            StatusUpdateEvent objStatusEvent = new StatusUpdateEvent(m_EventSource, iEventStatus);
            addEventObject(objStatusEvent);
        }
    }

    /**
    <BR>Called when a power event occurs.
    */
    public void powerStatusAvailable(PowerStatusEvent pse) {
        // Value 1 is power-on; any other value is power-off.
        StatusUpdateEvent objStatusEvent;
        if (pse.getValue() == 1) {
            m_bPowerOn = true;

            m_bPowerFlag = true;
            // Initialization restarts only for an index newer than the last one requested; the
            // power-on data is recorded first.
            if (pse.getIndex() > m_iInitIndex) {

                // Send initialize command
                m_iInitIndex = pse.getIndex();
                if (m_PrinterInfo != null) {
                    m_objPState.setPower(POWER_ON_DATA);
                    try{
                        m_PrinterInfo.startInitData(m_iInitIndex);
                    } catch (JposException e) {}
                }

                // Already Initialized, PowerOn only event
                if (m_iLastInitIndex >= m_iInitIndex) {
                    // If initialization has already reached that index, the recorded power state
                    // is cleared.
                    m_objPState.setPower(null);
                }
            }
        }
        else {
            m_bPowerFlag = false;
            // A power-off event is queued once, when the state changes, and only while
            // notification and the device are enabled.
            if (m_bFireEvent && m_iPowerNotify == JposConst.JPOS_PN_ENABLED && m_bDeviceEnabled) {
                if (m_iPowerState != JposConst.JPOS_SUE_POWER_OFF) {
                    objStatusEvent = new StatusUpdateEvent(m_EventSource, JposConst.JPOS_SUE_POWER_OFF);
                    addEventObject(objStatusEvent);
                }
                m_iPowerState = JposConst.JPOS_SUE_POWER_OFF;
            }
            // Statistics are saved on power-off unless locked.
            if (m_Statistics != null && !m_Statistics.isDataLock()) {
                try { m_Statistics.saveStatisticsData(m_strCategory); } catch (JposException e1) {}
            }
            // The condition object now reports power off, so checkError fails until power returns.
            m_objPState.setPower(POWER_OFF_DATA);
        }
    }

    /**
    <BR>This is called by PrinterInfo when an initialization has finished.
    */
    public void initializeFinished(int iValue) {
        // Once the finished index catches up with the requested one, the power state is cleared;
        // if the serial number changed, the old statistics are saved and closed and a new store is
        // opened.
        m_iLastInitIndex = iValue;
        if (m_iLastInitIndex >= m_iInitIndex) {
            m_objPState.setPower(null);
            if (m_strSerialNumber != null && !m_strSerialNumber.equals(m_PrinterInfo.getSerialNumber())) {
                if (m_Statistics != null && !m_Statistics.isDataLock()) {
                    try { 
                        m_Statistics.connectDevice(m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry);
                        m_Statistics.saveStatisticsData(m_strCategory);
                    } catch (JposException e1) {}
                    m_Statistics.disconnectDevice();
                    m_Statistics.close();
                }
                // If no new store is available, the old object stays in m_Statistics and is
                // initialized again.
                DeviceStatistics objStat = DeviceStatistics.instance(m_strCategory, m_strPhysicalDeviceName, m_PrinterInfo.getSerialNumber());
                if (objStat != null) {
                    m_Statistics = objStat;
                }
                try {
                    // Failures in the new statistics setup are ignored; the serial number is
                    // updated anyway.
                    m_Statistics.init(1008103, m_PrinterInfo.getManufacturerName(), m_PrinterInfo.getDeviceName(), m_PrinterInfo.getFirmVersion(), "", "", m_iPortType);
                }
                catch (JposException e) {}
                m_strSerialNumber = m_PrinterInfo.getSerialNumber();
            }
        }
    }

    /**
    <BR>This is called by PrinterInfo when a realtime status starts or finishes.
    */
    public void duringRealtimeStatus(boolean bStart) {
    }

    //-------------------------------------------------------------------------------
    // Variable initialization method
    //-------------------------------------------------------------------------------

    /**
    <BR> Initializes the various instance variables.
    */
    protected void initVartieties() {
        // Called once per claim; each claim starts a new scan thread for this service.
        m_bSelectCheck = false;                 // true if select slip and waiting insert
        m_bErrorFlag = false;                   // true if fire ErrorEvent
        m_iScanType = SCAN_IDLE;
        m_ScanThread = new ScanProcessThread(this);
        ((Thread)m_ScanThread).start();         // Thread for reading check data
        m_objPState.setPower(null);
    }

    /**
    <BR> Initializes CSMemory for saving data
     @return Returns TRUE if initializing was successful.
    */
    protected boolean initMemory() {
        // Any Throwable from CSMemory makes this return false, which fails the claim.
        try {
            m_objMemory = new CSMemory(m_bImageConversion, m_strStorageDirectory, m_iMemoryCapacity);
        } catch (Throwable e) { return false; }
        m_iRemainingImagesEstimate = m_objMemory.getRemainingImagesEstimate();
        m_iImageMemoryStatus = m_objMemory.getImageMemoryStatus();

        return true;
    }

    /**
    <BR> Initializes "m_aRectCropping".
     @return Returns TRUE if initializing was successful.
    */
    protected boolean initCropArea() {
        // The array is sized from m_iMaxCropAreas as it stands when called; defineCropArea(-2)
        // also calls this to clear all areas.
        m_aRectCropping = new DefineAreaStruct[m_iMaxCropAreas];
        for(int i=0; i<m_iMaxCropAreas; i++) {
            m_aRectCropping[i] = null;
        }
        m_iCropAreaCount=0;

        return true;
    }

    /**
    <BR> Initializes values for DirectIO.
     @return Returns true if initializing was successful.
    */
    protected boolean initDioValue() {
        // All DirectIO options return to their defaults: no areas, no attach, rotation on, storage
        // ID 1, no device storage and border 0.
        m_aDioFilter = new DefineAreaStruct[m_iDioFilterCount];
        for (int i = 0; i < m_iDioFilterCount; i++) {
            m_aDioFilter[i] = null;
        }

        m_objDioReadArea = null;
        m_strDioAttached = "";
        m_bDioPreScan = false;
        m_bDioReadArea = false;
        m_bDioFilter = false;
        m_bDioAttach = false;
        m_bDioRotate = true;

        m_iDioStoreID = 1;
        m_bDioTmStore = false;
        m_bDioErrorRetry = false;

        m_bDioBorderColor = 0;

        return true;
    }

    /**
    <BR> Adds the specified DataEvent to the JposEvent queue.
    @param abyData
    @param iImageIndex The file index.
    @param strFileID   The string identifier attached to this data.
    @param strTagData  The string data to tag this image with upon storage.
    */
    protected void addDataEvent(byte[] abyData, int iImageIndex, String strFileID, String strTagData) {
        // The image data goes on m_DataQ and a DataEvent on the event queue; fireDataEvent pairs
        // them in order.
        m_DataQ.add(abyData, iImageIndex, strFileID, strTagData);
        addEventObject(new DataEvent(m_EventSource,0));
    }

    /**
    <BR> Adds the specified ErrorEvent to the JposEvent queue.
    @param iErrorCode The error reported on.
    @param iErrorCodeExtended The specific extended error code.
    */
    protected void addErrorEvent(int iErrorCode, int iErrorCodeExtended) {
        // With no queued images the error has locus INPUT and response CLEAR; with images waiting
        // it has locus INPUT_DATA and response CONTINUEINPUT.
        int iLocus = m_DataQ.getSize() == 0 ? JposConst.JPOS_EL_INPUT : JposConst.JPOS_EL_INPUT_DATA;
        int iResponse = JposConst.JPOS_ER_CLEAR;
        if (iLocus == JposConst.JPOS_EL_INPUT_DATA) {
            iResponse = JposConst.JPOS_ER_CONTINUEINPUT;
        }
        ErrorEvent ee = new ErrorEvent(m_EventSource, iErrorCode, iErrorCodeExtended, iLocus, iResponse);
        // The state becomes ERROR; scan code keeps that state rather than resetting it to idle.
        m_iState = JposConst.JPOS_S_ERROR;
        m_bErrorFlag = true;
        addEventObject(ee);
    }

    /**
    Throws an exception when the paired device is busy or m_objPState reports an error.

    @param bBusyOrOffline Throws JPOS_E_OFFLINE even if no error is reported
    */
    protected void checkError(boolean bBusyOrOffline) throws JposException
    {
        // A paired service that is busy or in error blocks this scanner with JPOS_E_BUSY; a
        // failure to read its state counts as closed.
        BaseService objService =  (BaseService)m_BaseCommPort.getPairDevice();
        if (objService != null) {
            int iState = JposConst.JPOS_S_CLOSED;
            try { iState = objService.getState(); } catch (JposException e) {}
            if (iState == JposConst.JPOS_S_BUSY || iState == JposConst.JPOS_S_ERROR) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
            }
        }

        int [] piError = new int[1];
        String [] pstrError = {new String()};
        int iRet = m_objPState.checkError(-1, piError, pstrError);

        if (iRet != 0) {
            // Extended condition errors are reported as OFFLINE.
            if (iRet == JposConst.JPOS_E_EXTENDED) iRet = JposConst.JPOS_E_OFFLINE;

            throw JposExceptionEx.getObject(iRet, piError[0], pstrError[0]);
        }
        else {
            // Callers pass true when they already know something went wrong, so OFFLINE is thrown
            // even when the condition reports nothing.
            if (bBusyOrOffline) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE, "The device is busy or off-line.");
            }
        }
    }

    /**
    Output command data by using BaseCommService
    @param abyData
    */
    protected void outputData(byte[] abyData) throws JposException {
        // The default form checks for errors while writing.
        outputData(abyData, true);
    }

    /**
    Output command data by using BaseCommService
    @param abyData
    */
    protected void outputData(byte[] abyData, boolean bCheckError) throws JposException {

        // Writes one command and waits up to 5 seconds for the port to report output empty or
        // error.
        ByteArray cmd = new ByteArray();

        // The three-byte prefix is added only when no scan sequence holds the port.
        if (!m_bSelectCheck) {
            byte[] abyTemp = { 0x1b, 0x3d, 0x01 };
            cmd.append(abyTemp);
        }

        cmd.append(abyData);
        // Cleared before writing so the wait sees only callbacks for this write.
        m_bOutputEmpty = false;
        m_bOutputError = false;

        try {
            if (bCheckError) {
                m_BaseCommPort.writeData(this, cmd.getBytes(), 1);
            }
            else {
                m_BaseCommPort.writeData(this, cmd.getBytes(), 1, 0);
            }
        }
        catch (CommControlException e) {
            // A write failure always ends in an exception from checkError(true).
            checkError(true);
        }

        // Polls every 50 ms; a timeout or a device error ends the wait quietly, so the call
        // returns normally.
        long lEnd = System.currentTimeMillis() + 5000;
        while (!m_bOutputEmpty && !m_bOutputError)
        {
            try { Thread.sleep(50); } catch (InterruptedException ce) { }
            if (lEnd < System.currentTimeMillis()) { break; }
            try {
                checkError(false);
            }
            catch (Exception e) {
                break;
            }
        }
    }

    /**
    <BR>This is called by DirectIO for output command data
    */
    protected void directIO_OutputData(Object pObject)
        throws JposException
    {
        // Only a non-null byte array is accepted; it is written like any other command.
        if (pObject == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }
        if (!(pObject instanceof byte[])) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }

        outputData((byte[])pObject);
    }

    /**
     * <BR>
     * Sets the scan options used by endInsertion.
     */
    protected void directIO_EndInsertionEx(int [] pInt) throws JposException
    {
        // Bits 0x01 pre-scan, 0x02 read area, 0x04 filters and 0x10 device storage may be
        // combined; Integer.MIN_VALUE clears all options.
        if (pInt == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }
        if (pInt.length == 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }

        int flag = pInt[0];
        if (flag == Integer.MIN_VALUE) {
            // reset all options
            m_bDioPreScan = false;
            m_bDioReadArea = false;
            m_bDioFilter = false;
            m_bDioAttach = false;
            m_bDioTmStore = false;
        }
        else if (flag == 0 || (flag & ~0x17) != 0) {
            // Zero or any bit outside 0x17 is rejected; for example, 0x05 selects pre-scan and
            // filters, while 0x08 fails with 7002.
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }
        else {
            // Device storage can be requested only when the device has storage memory.
            if ((flag & 0x10) == 0x10) {
                if (!m_bTMStoreMemory) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
                }
            }
            m_bDioPreScan = (flag & 0x01) == 0x01;
            m_bDioReadArea = (flag & 0x02) == 0x02;
            m_bDioFilter = (flag & 0x04) == 0x04;
            m_bDioTmStore = (flag & 0x10) == 0x10;
            m_bDioTmStore = m_bDioTmStore && m_bTMStoreMemory;
        }
    }

    /**
     * <BR>
     * Executes a pre-scan.
     * @throws JposException The exception class(JposException class host)
     */
    protected void directIO_PreScan() throws JposException
    {
        // Runs preScanProc with slip setup while the printer is told scanning is in progress; a
        // failure cancels the insertion.
        checkError(false);

        setScanMode(true);
        try {
            preScanProc(true);
        }
        catch(JposException je) {
            byte[] abyData = m_objCommand.insertCancelCmd();
            try {
                outputData(abyData, false);
            } catch (Exception e) { }
            throw je;

        } finally {
            setScanMode(false);
        }
    }

    /**
     * <BR>
     * Sets the area to read.
     * @param pObject "The Object class"
     * @throws JposException The exception class(JposException class host)
     */
    protected void directIO_ReadArea(Object pObject) 
        throws JposException
    {
        // An empty string removes the read area; otherwise the string is parsed by
        // stringToAreaData.
        if (pObject == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }
        if (!(pObject instanceof String)) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }

        String dio = (String) pObject;

        if (dio.equals("")) {
            m_objDioReadArea = null;
            return;
        }

        DefineAreaStruct stru = new DefineAreaStruct();
        stringToAreaData(stru, dio);
        m_objDioReadArea = stru;
    }

    /**
     * <BR>
     * Sets or clears a filter area.
     * @param pInt "The Integer class"
     * @param pObject "The Object class"
     * @throws JposException The exception class(JposException class host)
     */
    protected void directIO_Filter(int [] pInt, Object pObject) 
        throws JposException
    {
        // Index 0 with an empty string clears all filters; an empty string with index 1..10 clears
        // that slot, and a non-empty string defines it.
        if (pInt == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }
        if (pObject == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }
        if (pInt.length == 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }
        if (!(pObject instanceof String)) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }

        int index = pInt[0];
        String dio = (String) pObject;

        if ((index == 0) && (dio.equals(""))) {
            for (int i = 0; i < m_iDioFilterCount; i++) {
                m_aDioFilter[i] = null;
            }
            return;
        }
        // Only indexes 1 to 10 are accepted.
        if (!(0 < index && index <= 10)) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }

        DefineAreaStruct stru = null;
        if (!dio.equals("")) {
            stru = new DefineAreaStruct();
            stringToAreaData(stru, dio);
        }

        m_aDioFilter[index - 1] = stru;
    }

    /**
     * <BR>
     * Sets the data attached to the scan.
     * @param pObject "The Object class"
     * @throws JposException The exception class(JposException class host)
     */
    protected void directIO_Attached(Object pObject) 
        throws JposException
    {
        // Accepts a string of up to 1024 characters, kept as a copy in m_strDioAttached.
        if (pObject == null) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }
        if (!(pObject instanceof String)) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }

        String strAttach = (String) pObject;
        if (strAttach.length() > 1024) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }

        m_strDioAttached = new String(strAttach);
    }

    protected void directIO_SizeOffset(int [] pInt) 
        throws JposException
    {
        // Negative offsets fail; values above 65535 are clamped, converted from the current map
        // mode to mode 1 and passed to memory as the trim offset.
        if (pInt == null || pInt.length == 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }

        int iOffset = pInt[0];
        if (iOffset < 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }
        if (iOffset > 65535) {
            iOffset = 65535;
        }

        int iTD = 0;

        iTD = MapMode.getValue(iOffset, m_iMapMode, 1, m_iQuality, true);

        m_objMemory.setTrimOffset(iTD);
    }

    protected void directIO_SetBorderColor(int [] pInt)
        throws JposException
    {
        // Only values that fit in a signed byte are accepted; for example, 255 is rejected even
        // though its low byte is valid.
        if (pInt == null || pInt.length == 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }

        int iColor = pInt[0];
        if (iColor < Byte.MIN_VALUE || Byte.MAX_VALUE < iColor) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }

        m_bDioBorderColor = (byte)(iColor & 0xff);
    }

    protected void directIO_RotateImage(int [] pInt) 
        throws JposException
    {
        // 0 turns rotation off and 1 turns it on; any other value fails.
        if (pInt == null || pInt.length == 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }

        switch(pInt[0]) {
        case 0:
            m_bDioRotate = false;
            break;
        case 1:
            m_bDioRotate = true;
            break;
        default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }
    }

    protected void directIO_SetIndex(int [] pInt) 
        throws JposException
    {
        // Needs device storage memory; IDs must be 1..65534.
        if (pInt == null || pInt.length == 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }
        if (!m_bTMStoreMemory) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);
        }

        int iID = pInt[0];
        if (iID < 1 || 65534 < iID) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }

        m_iDioStoreID = iID;
    }

    protected void directIO_ErrorMode(int [] pInt)
        throws JposException
    {
        // 0 cancels the scan on a storage error and 1 continues it; see receiveNext.
        if (pInt == null || pInt.length == 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }
        if (!m_bTMStoreMemory) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);
        }

        switch(pInt[0]) {
        case 0:
            m_bDioErrorRetry = false;
            break;
        case 1:
            m_bDioErrorRetry = true;
            break;
        default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }
    }

    protected void directIO_GetFreeMem(int [] pInt)
        throws JposException
    {
        // Queries the device's free storage and returns it in pInt[0]; no reply within 4 seconds
        // throws OFFLINE.
        if (pInt == null || pInt.length == 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }
        if (!m_bTMStoreMemory) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);
        }

        m_SlipState.resetScanState();
        outputData(m_objCommand.getStorageFreeMemory());

        if (!waitScanState(4000)) {
            checkError(true);
        }
        pInt[0] = m_SlipState.getStorageFreeMemory();
    }

    /**
     *
     * Parses an area string of four comma separated values into the area structure.
     *
     */
    protected void stringToAreaData(DefineAreaStruct stru, String dio) 
        throws JposException
    {
        // Parses four non-negative integers a,b,c,d as area top a, left b, bottom c and right d.
        // For example, "10,20,110,220" gives x=20, y=10, width 200 and height 100.
        if (dio.endsWith(",")) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }

        // StringTokenizer skips empty tokens, so doubled commas are merged; only a trailing comma
        // is caught separately.
        StringTokenizer st = new StringTokenizer(dio, ",");

        int[] param = new int[4];
        int j = 0;
        while (st.hasMoreTokens()) {
            try {
                // A fifth value fails; so does a negative or non-numeric value.
                if (j >= 4) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
                }
                param[j] = Integer.parseInt(st.nextToken());
                if (param[j] < 0) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
                }
                j++;
            }
            catch (NumberFormatException e) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
            }

        }
        if (j < 4) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }

        // Parsed areas go through strict checking (bStat1 true), so width and height must be
        // positive and -1 is not a wildcard.
        int iRet = checkAndSetArea(stru, param[1], param[0], param[3]-param[1], param[2]-param[0], true);
        if (iRet != 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }
    }

    /**
     * Hands a completed image to CSMemory with its format pair, trimming mode, rotation and
     * document size, then queues the completion status.
     */
    protected void setReceiveData(byte[] abyData) {

        // Create information classes for manipulating image data
        CSImageDataStruct objStruImageData = new CSImageDataStruct();

        objStruImageData.byData = abyData;
        objStruImageData.iDataFormat = m_iReadConvertFormat;
        objStruImageData.iDataFormat2 = m_iReadImageFormat;
        // Automatic trimming applies when neither a read area nor a filter was sent; manual
        // trimming applies with filters only.
        objStruImageData.bAutoTrim = (!m_bSettingReadArea && !m_bSettingFilter);
        objStruImageData.bManualTrim = (!m_bSettingReadArea && m_bSettingFilter);
        objStruImageData.bRotate = m_bDioRotate;
        objStruImageData.iHeight = m_iDocumentHeight;
        objStruImageData.iWidth = m_iDocumentWidth;
        objStruImageData.strAttachData = null;
        m_objMemory.setImageData(objStruImageData);

        // With auto size, the document size becomes the size of the stored image.
        if (m_bCapAutoSize) {
            m_iDocumentWidth = m_objMemory.getImageWidth();
            m_iDocumentHeight = m_objMemory.getImageHeight();
        }

        StatusUpdateEvent event = new StatusUpdateEvent(m_EventSource, 11);

        // Auto disable happens before the completion event is queued.
        if (m_bAutoDisable) {

            try { setDeviceEnabledProc(false); }
            catch (JposException jpe) {};
        }

        addEventObjectSpecial(event);
    }

    /**
     * Gives the current scan type to code outside this class.
     */
    protected int getScanType() {
        return m_iScanType;
    }

    /**
     * The first block tells the printer scanning is over; m_DataInfo then reports 1 for more
     * blocks, 2 for the last block and 3 for an error.
     */
    protected void receiveImageData(byte[] abyData) {
        if (m_bFirstImageBlock) {
            setScanMode(false);
        }
        switch (m_DataInfo.addReceiveData(abyData)) {
        // next block
        case 1:
            receiveNext();
            break;
        // last block
        case 2:
            receiveEnd();
            break;
        // error
        case 3:
            receiveError();
            break;
        default:
            break;
        }
    }

    /**
     * Later blocks use the configured block timeout in place of the 80-second first-block timeout.
     */
    protected void receiveNext() {
        m_ScanThread.setWaitTimeout(m_iBlockTimeout);
        // Tmmemory store retry
        if (m_iScanType != SCAN_HEALTH && m_bDioTmStore && m_bFirstImageBlock) {
            // error
            int iResultEx = m_DataInfo.getResultEx();
            // With device storage, the first block carries the storage result: an error with retry
            // on is acknowledged and the scan continues, otherwise the scan ends here with result
            // 1.
            if (iResultEx != 0 && m_bDioErrorRetry) {
                sendResponse(ChkScnCommand.RES_ACK);
                m_bFirstImageBlock = false;
                return;
            }

            // Return to idle unless in error state.
            if (m_iState != JposConst.JPOS_S_ERROR) {
                m_iState = JposConst.JPOS_S_IDLE;
            }

            // Statistics count success (4001) or failure (4002) from the storage result.
            if (iResultEx == 0) {
                setStatisticsData(4001, 1);
            } else {
                setStatisticsData(4002, 1);
            }

            // The result is set to 1 and the scan cancelled, so waitInputData ends once the type
            // is idle.
            m_DataInfo.setResult(1);
            scanCancel();
            m_iScanType = SCAN_IDLE;

            return;
        }
        // Normal blocks are acknowledged and the next is awaited.
        m_bFirstImageBlock = false;
        sendResponse(ChkScnCommand.RES_ACK);
    }

    /**
     * Acknowledges the last block (END form on port type 3), returns to idle unless in error, then
     * delivers or reports the result.
     */
    protected void receiveEnd() {
        try {
            if (m_iPortType != 3) {
                outputData(ChkScnCommand.RES_ACK, false);
            }
            else {
                outputData(ChkScnCommand.RES_ACK_END, false);
            }
        }
        catch (JposException e2) { }

        // Return to idle unless in error state.
        if (m_iState != JposConst.JPOS_S_ERROR) {
            m_iState = JposConst.JPOS_S_IDLE;
        }

        // Result 1 is a good image: SCAN_SYNC sends it to setReceiveData and SCAN_HEALTH keeps it
        // for display.
        int iResult = m_DataInfo.getResult();
        if (iResult == 1) {
            byte[] abyData = m_DataInfo.getCheckData();
            m_DataInfo.setResult(iResult);
            switch (m_iScanType) {
            case SCAN_SYNC:
                setReceiveData(abyData);
                break;
            case SCAN_HEALTH:
                if (m_HealthDlg != null) {
                    // convert to the requested image format
                    if (m_bImageConversion) {
                        // A conversion failure leaves the health image unconverted.
                        try {
                            ConvertImage objConvertImage = new ConvertImage();
                            objConvertImage.setImageData(m_iReadConvertFormat, abyData, false);
                            abyData = objConvertImage.getImageData(m_iReadImageFormat);
                            objConvertImage = null;
                        }
                        catch (Throwable e) { }
                    }
                    m_byHealthData = abyData;
                    m_iHealthResult = 0;
                    m_iHealthResultEx = 0;
                    m_strHealthString = "";
                }
                break;
            default:
                break;
            }
            // Every good image counts as statistics entry 4001.
            setStatisticsData(4001, 1);
        }
        else {
            // Any other result goes through receiveError.
            m_DataInfo.setResult(iResult);
            receiveError();
        }
        // The scan is cancelled and made idle in both cases, which releases waitInputData.
        scanCancel();
        m_iScanType = SCAN_IDLE;
    }

    /**
     * Maps m_DataInfo's result to a JavaPOS code; sync scans queue an ErrorEvent and health scans
     * record it for actionCheckHealth.
     */
    protected void receiveError() {
        int [] piErrorEx = new int[1];
        int iErrorCode = getScanErrorCode(piErrorEx);

        // Return to idle unless in error state.
        if (m_iState != JposConst.JPOS_S_ERROR) {
            m_iState = JposConst.JPOS_S_IDLE;
        }

        switch(m_iScanType) {
        case SCAN_SYNC:
            addErrorEvent(iErrorCode, piErrorEx[0]);
            break;
        case SCAN_HEALTH:
            if (m_HealthDlg != null) {
                m_iHealthResult = iErrorCode;
                m_iHealthResultEx = piErrorEx[0];
            }
            break;
        default:
            break;
        }
        scanCancel();
        m_iScanType = SCAN_IDLE;
        setStatisticsData(4002, 1);
    }

    /**
     * Records result 108, which getScanErrorCode reports as a scan timeout (ILLEGAL, 9006), then
     * cancels the scan.
     */
    protected void receiveTimeout() {
        int [] piErrorEx = new int[1];

        // Return to idle unless in error state.
        if (m_iState != JposConst.JPOS_S_ERROR) {
            m_iState = JposConst.JPOS_S_IDLE;
        }

        switch(m_iScanType) {
        case SCAN_SYNC:
            m_DataInfo.setResult(108);
            addErrorEvent(getScanErrorCode(piErrorEx), piErrorEx[0]);
            scanCancel();
            setStatisticsData(4002, 1);
            break;
        case SCAN_HEALTH:
            m_DataInfo.setResult(108);
            int iErrorCode = getScanErrorCode(piErrorEx);
            if (m_HealthDlg != null) {
                m_iHealthResult = iErrorCode;
                m_iHealthResultEx = piErrorEx[0];
            }
            setStatisticsData(4002, 1);
            scanCancel();
            break;
        default:
            break;
        }
        m_iScanType = SCAN_IDLE;
    }

    /**
     * Each retry request is answered with a negative acknowledgement up to m_iMaxRetryCount times.
     * The next one (the fourth with the default 3) fails the scan with result 0, reported as
     * FAILURE 9003.
     */
    protected void receiveRetry() {
        m_InputControl.clearInputError();
        if (m_iRetryCount < m_iMaxRetryCount) {
            sendResponse(ChkScnCommand.RES_NAC);
            m_iRetryCount++;
        }
        else {
            int[] piErrorEx = new int[1];
            m_DataInfo.setResult(0);
            addErrorEvent(getScanErrorCode(piErrorEx), piErrorEx[0]);
            scanCancel();
        }
    }

    /**
     * Sends one acknowledgement. The extended code shows the failing step: 9009 when the device
     * check fails, 9008 when the write fails.
     */
    protected void sendResponse(byte[] abyData) {
        String strError = "Printer error!";
        int iErrorEx = 9009;
        try {
            checkError(false);
            strError = "Response error!";
            iErrorEx = 9008;
            outputData(abyData, false);
            iErrorEx = 0;
        }
        catch (JposException je) {
            // Return to idle unless in error state.
            if (m_iState != JposConst.JPOS_S_ERROR) {
                m_iState = JposConst.JPOS_S_IDLE;
            }

            // A failed response counts as result 105, is reported like a receive error and cancels
            // the scan.
            m_DataInfo.setResult(105);
            switch(m_iScanType) {
            case SCAN_SYNC:
                addErrorEvent(JposConst.JPOS_E_ILLEGAL, iErrorEx);
                break;
            case SCAN_HEALTH:
                if (m_HealthDlg != null) {
                    m_iHealthResult = JposConst.JPOS_E_ILLEGAL;
                    m_iHealthResultEx = iErrorEx;
                    m_strHealthString = strError;
                }
                break;
            default:
                break;
            }
            setStatisticsData(4002, 1);
            scanCancel();
        }
    }

    /**
     * Asks the input controller whether its input timed out.
     */
    protected boolean checkTimeout() {
        return m_InputControl.isTimeout();
    }

    /**
     * Does nothing unless a scan sequence holds the port; otherwise sends the cancel response, an
     * insertion cancel and sheet deactivation, ignoring failures, then stops scan mode and unlocks
     * the port.
     */
    protected void scanCancel() {
        if (!m_bSelectCheck) {
            return;
        }
        m_iScanType = SCAN_IDLE;
        try{
            if (m_iPortType != 3) {
                outputData(ChkScnCommand.RES_CAN, false);
            }
            else {
                outputData(ChkScnCommand.RES_CAN_END, false);
            }
        }
        catch (JposException e) { }

        byte[] abyData = m_objCommand.insertCancelCmd();
        try {
            outputData(abyData, false);
        }
        catch (Exception e) { }
        try {
            outputData(m_objCommand.activeSheet(false), true);
        } catch (JposException e) {
        }
        // Cleared before unlocking so later outputData calls add the prefix again.
        m_bSelectCheck = false;

        m_ScanThread.setScanMode(false);
        try { exclusivePort(false); } catch (JposException e) { }
    }

    /**
     * Returns true when a power cycle already cleared scan mode, or when the device leaves
     * check-select within 1 second. Otherwise it sends cancel and deactivation and returns whether
     * the device left that state within 500 ms.
     */
    protected boolean resetScanMode() {
        if (m_bPowerOn) {
            // Already cleared.
            return true;
        }

        try {
            checkError(false);
        }
        catch (JposException e) {
            return false;
        }


        long lStart = System.currentTimeMillis();
        while(!m_SlipState.isSelectCheck()) {
            try { Thread.sleep(20); } catch (InterruptedException ce) { }
            if ((System.currentTimeMillis() - lStart) >= 1000) {
                break;
            }
        }

        // Not in check-select after the wait means nothing is left to reset.
        if (!m_SlipState.isSelectCheck()) {
            return true;
        }


        try {
            if (m_iPortType != 3) {
                outputData(ChkScnCommand.RES_CAN);
            }
            else {
                outputData(ChkScnCommand.RES_CAN_END);
            }

            outputData(m_objCommand.activeSheet(false), true);
        }
        catch (JposException e) {
            return false;
        }

        // A device error before the cancel, or a failed write, returns false instead.
        boolean bRet = false;
        lStart = System.currentTimeMillis();
        do {
            if (!m_SlipState.isSelectCheck()) {
                bRet = true;
                break;
            }
            try { Thread.sleep(20); } catch (InterruptedException ce) { }
        } while ((System.currentTimeMillis() - lStart) < 500);

        return bRet;
    }

    /**
     *
     * get error code
     *
     */
    protected int getScanErrorCode(int[] piErrorEx) {
        // Result -1 or 108 is a timeout, 0 or 101 a data error, 102 another data error, 103 or 104
        // a cancel, 105 a printer error, 106 a size error and 107 a compression error; each sets
        // the extended code and health text.
        int iResult = m_DataInfo.getResult();

        m_strHealthString = "";
        switch(iResult) {
        case -1 :
        case 108 :
            piErrorEx[0] = 9006;
            iResult = JposConst.JPOS_E_ILLEGAL;
            m_strHealthString = "scan timeout!";
            break;
        case 0 :
        case 101 :
            piErrorEx[0] = 9003;
            iResult = JposConst.JPOS_E_FAILURE;
            m_strHealthString = "Scan data error!";
            break;
        case 102 :
            piErrorEx[0] = 9007;
            iResult = JposConst.JPOS_E_FAILURE;
            m_strHealthString = "Scan data error!";
            break;
        case 103 :
        case 104 :
            piErrorEx[0] = 9004;
            iResult = JposConst.JPOS_E_ILLEGAL;
            m_strHealthString = "Scan cancel!";
            break;
        case 105 :
            piErrorEx[0] = 9009;
            iResult = JposConst.JPOS_E_ILLEGAL;
            m_strHealthString = "Printer error!";
            break;
        case 106 :
            piErrorEx[0] = 9010;
            iResult = JposConst.JPOS_E_ILLEGAL;
            m_strHealthString = "size error!";
            break;
        case 107 :
            piErrorEx[0] = 9011;
            iResult = JposConst.JPOS_E_FAILURE;
            m_strHealthString = "compress error!!";
            break;
        // An unlisted result is returned unchanged, with the extended code left as the caller set
        // it.
        default:
            break;
        }
        return iResult;
    }

    /**
     *
     * Exception generation process for TMSTORE function
     *
     */
    protected void storageError(boolean bAddEvent) throws JposException
    {
        // Extract result data
        int iResultEx = m_DataInfo.getResultEx();
        // Result 109 maps to ILLEGAL 9016 and 110 to FAILURE 9017; any other storage result is not
        // an error.
        int iErrorCode = 0;
        int iErrorCodeEx = 0;
        String strOutputFailed = "";

        // result conversion
        switch(iResultEx) {
        case 109:
            iErrorCodeEx = 9016;
            iErrorCode = JposConst.JPOS_E_ILLEGAL;
            strOutputFailed = "Storage Error!!";
            break;
        case 110:
            iErrorCodeEx = 9017;
            iErrorCode = JposConst.JPOS_E_FAILURE;
            strOutputFailed = "Storage Error!!";
            break;
        }

        // Handling of generated events
        if (iErrorCode != 0) {
            // The same error is either queued as an event or thrown, depending on the caller.
            if (bAddEvent) {
                addErrorEvent(iErrorCode, iErrorCodeEx);
            }
            else {
                throw JposExceptionEx.getObject(iErrorCode, iErrorCodeEx, strOutputFailed);
            }
        }
    }

    /**
     * Only serial ports (type 0) with a positive wait are checked: the line is polled every 10 ms
     * and OFFLINE is thrown if it never comes up. For example, with the default 500 ms, up to
     * about 50 polls run.
     */
    protected void waitSerialPowerON(long lWaitTime, boolean bCheckError) throws JposException {
        if (m_iPortType != 0 || lWaitTime <= 0) {
            return;
        }

        long lStart = System.currentTimeMillis();
        while (System.currentTimeMillis() - lStart < lWaitTime) {
            if (bCheckError) {
                checkError(false);
            }
            try {
                if (m_BaseCommPort.getLineStatus(4)) {
                    return;
                }
            }
            catch (CommControlException e) {
            }
            sleep(10);
        }
        throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE,"The printer is offline.");
    }

    protected void waitForRemoval(int iTimeout) throws JposException {
        long lStart = System.currentTimeMillis();
        int [] piError = new int[1];
        String [] pstrError = {new String()};
        // The retry flag stays set if this wait fails, so the next beginRemoval only waits again.
        m_bRetryBeginRemoval = true;
        do {
            try { Thread.sleep(5); } catch (InterruptedException ce) { }

            // The full error check runs only when the condition reports FAILURE or extended code
            // 5006; other errors do not stop the wait.
            if (m_objPState.checkError(-1, piError, pstrError) == JposConst.JPOS_E_FAILURE || piError[0] == 5006) {
                checkError(true);
            }
        }while (!m_SlipState.readyEndRemoval() &&
                ((System.currentTimeMillis() - lStart) < iTimeout || iTimeout == -1));

        if (!m_SlipState.readyEndRemoval()) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_TIMEOUT, "Check has not been removed");
        }

        // A completed removal clears the retry flag.
        m_bRetryBeginRemoval = false;
    }

    /**
     * Statistics are skipped when no store exists, such as outside a claim.
     */
    protected void setStatisticsData(int iType, int iValue) {
        if (m_Statistics != null) {
            m_Statistics.setData(m_strCategory, iType, iValue);
        }
    }
}
