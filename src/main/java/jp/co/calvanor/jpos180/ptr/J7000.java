package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCode;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCodeMAXI;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCodePDF;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCodeQR;
import jp.co.calvanor.jpos180.ptr.util.ICreate2DimensionalBarCode;
import jp.co.calvanor.jpos180.ptr.util.ICreateBarCode;
import jp.co.calvanor.jpos180.ptr.util.ImageData;
import jp.co.calvanor.jpos180.ptr.util.J7000PrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterConditionFactory;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.StationSettingForTenryu;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

public class J7000 extends BasePrinterService {

    protected volatile boolean     m_bPositioning           = false;
    protected volatile boolean     m_bNowChangeSide         = false;

    protected volatile boolean     m_bOnWaitInsert          = false;
    protected volatile boolean     m_bOnWaitRemove          = false;

    protected volatile boolean     m_bGetSlpStatus          = false;
    protected volatile boolean     m_bCanFeedTOF            = false;

    protected boolean              m_bExtendPageMode        = false;
    
    protected int                  m_iRecPageModeColor      = 1;
    protected int                  m_iSlpPageModeColor      = 1;

    protected int                  m_iRecMoreColumns        = 0;
    protected int                  m_iSlpMoreColumns        = 0;

    protected int                  m_iSlpSettingSide        = 0;
    protected int[]                ma_iSlpLineChars         = { 0, 0 };
    protected int[]                ma_iSlpCharFontType      = { 0, 0 };
    protected String[]             ma_strSlpLineCharsList   = { "", "" };

    protected int                  m_iChangeSideCount       = 0;
    
    protected boolean              m_bChangeCoverOpen       = false;
    
    protected volatile boolean     m_bMicrMode              = false;            
    
    public J7000()
    {
        super();

        super.m_bASBSupport = true;
        super.m_bInkASBSupport = true;

        super.m_StationSetting[0] = new StationSettingForTenryu(2);
        super.m_StationSetting[2] = new StationSettingForTenryu(4);

        super.m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();
        super.m_PrinterTransInfo.m_TransmitInfo[2] = new TransmitInfo();

        m_strDeviceServiceDescription = "TM-J7000 Printer JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 2002-2004";
        m_iDeviceServiceVersion = 1008103;
        m_strPhysicalDeviceDescription = "EPSON TM-J7000 Printer";

        // Receipt and slip station.
        super.m_iPtrStations = 6;

        // Stations that support bitmaps.
        super.m_iCapBitmapStation = 6;

        // Stations that support barcodes.
        super.m_iCapBarCodeStation = 6;

        // A list of barcodes.
        super.m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110";
        super.m_strSupportSymbology[2] = "101,102,103,104,106,107,108,109,110";
    }

    /**
     * Load the JavaPOS init file.
     * 
     * @param tag
     *            The device name.
     */
    protected void readJposEntry(String tag) {
        super.readJposEntry(tag);

        // Read FontReduced parameter.
        try {
            m_iRecMoreColumns = Integer.parseInt((String) m_JposEntry
                    .getPropertyValue("RecMoreColumns"));
        }
        catch (Exception e) {
        }
        try {
            m_iSlpMoreColumns = Integer.parseInt((String) m_JposEntry
                    .getPropertyValue("SlpMoreColumns"));
        }
        catch (Exception e) {
        }
        
        if (m_iRecMoreColumns != 0) {
            m_iRecMoreColumns = 1;
        }
        if (m_iSlpMoreColumns != 0) {
            m_iSlpMoreColumns = 1;
        }
        
        super.m_ErrorCheck = PrinterConditionFactory.getInstance(m_strPhysicalDeviceName); 
    }

    /**
     * Set each CAP property of printer.
     */
    protected void setCommonProperties() {
        super.setCommonProperties();
        super.m_bCapCoverSensor = true; // CapCoverSensor : true
        super.m_bCapTransaction = true; // CapTransaction: true

        super.m_bCapRecPresent = true; // CapRecPresent

        super.m_bCapRecBarCode = true; // CapRecBarCode : full
        super.m_bCapRecBitmap = true; // CapRecBitmap : full
        super.m_bCapRecBold = true; // CapRecBold
        super.m_bCapRecDhigh = true; // CapRecDhigh
        super.m_bCapRecDwide = true; // CapRecDwide
        super.m_bCapRecDwideDhigh = true; // CapRecDwideDhigh
        super.m_bCapRecEmptySensor = true; // CapRecEmptySensor
        super.m_bCapRecLeft90 = true; // CapRecLeft90
        super.m_bCapRecNearEndSensor = true; // CapRecNearEndSensor
        super.m_bCapRecPapercut = true; // CapRecPapercut
        super.m_bCapRecRight90 = true; // CapRecRight90
        super.m_bCapRecRotate180 = true; // CapRecRotate180
        super.m_bCapRecUnderline = true; // CapRecUnderline

        super.m_iCapRecColor = 1; // CapRecColor
        super.m_iCapRecCartridgeSensor = 0x0F; // CapRecCartridgeSenser

        super.m_bCapSlpBitmap = true; // CapSlpBitmap
        super.m_bCapSlpBarCode = true; // CapSlpBarCode
        super.m_bCapSlpBold = true; // CapSlpBold
        super.m_bCapSlpDhigh = true; // CapSlpDhigh
        super.m_bCapSlpDwide = true; // CapSlpDwide
        super.m_bCapSlpDwideDhigh = true; // CapSlpDwideDhigh
        super.m_bCapSlpEmptySensor = true; // CapSlpEmptySensor
        super.m_bCapSlpFullslip = true; // CapSlpFullslip
        super.m_bCapSlpNearEndSensor = true; // CapSlpNearEndSensor
        super.m_bCapSlpPresent = true; // CapSlpPresent
        super.m_bCapSlpLeft90 = true; // CapSlpLeft90
        super.m_bCapSlpRight90 = true; // CapSlpRight90
        super.m_bCapSlpRotate180 = true; // CapSlpRotate180
        super.m_bCapSlpUnderline = true; // CapSlpUnderline

        super.m_iCapSlpColor = 1; // CapSlpColor

        super.m_iCapSlpCartridgeSensor = 0x0F; // CapSlpCartridgeSenser

        super.m_bCapSlpBothSidesPrint = false;
    }

    /**
     * Set the parameter which is specific to this printer.
     */
    protected void setSpecificProperties() {
        // *********************************************************
        // Receipt
        // *********************************************************

        // CharacterSet Information
        setCharacterSetInfo(super.m_iKanjiType);

        // Line Information
        setRecCharInfo(super.m_iKanjiType == 1);
        setSlpCharInfo(super.m_iKanjiType == 1);

        // FontInfomation
        super.m_iLineHeight[0] = 24;
        super.m_iLineSpacing[0] = 30;

        super.m_iRecLinesToPaperCut = 180;

        // CapRecRotationList
        super.m_strRecBarCodeRotationList = "0,R90,L90,180";
        super.m_strRecBitmapRotationList = "0,R90,L90,180";

        // *********************************************************
        // Slip
        // *********************************************************

        // FontInfomation
        super.m_iLineHeight[2] = 24;
        super.m_iLineSpacing[2] = 30;

        super.m_iSlpLinesNearEndToEnd = 0;

        // CapSlpRotationList
        super.m_strSlpBarCodeRotationList = "0,180";
        super.m_strSlpBitmapRotationList = "0,180";

        m_iSlpSettingSide = 0;
    }

    /**
     * Set the parameter.
     */
    protected void setJposSetting() {
        // ================================================
        // Machine dependent
        // ================================================

        // Document: CharacterSet.
        super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
        super.m_PrinterSetting.setInternational(false);
        super.m_PrinterSetting.setStopPrintingSensor(252);

        super.m_b2Color = false;
        
        //CommonDoc: Receipt
        super.m_StationSetting[0].set2Color(false);
        super.m_StationSetting[0].setCharcterInfomation(12 - m_iRecMoreColumns, 24, 21);
        super.m_StationSetting[0].setDPIInfomation(180, 180, 1, 1);
        super.m_StationSetting[0].setLetterQuality(false);
        super.m_StationSetting[0].setLineChars(0);
        super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth, super.m_iLineSpacing[0],
                super.m_iRecSidewaysMaxChars);
        super.m_StationSetting[0].setPaperSize(super.m_iPaperSize);
        super.m_StationSetting[0].setRotate180Infomation(true, true, true);
        super.m_StationSetting[0].setSidewayInfomation(true, true, true);
        super.m_StationSetting[0].setDoubleCharcterInfomation(0, 0, 0);

        // Data transfer
        super.m_StationSetting[0].setCanCR(true);

        // Reduce font size.
        ((StationSettingForTenryu) super.m_StationSetting[0]).setFontReduced(m_iRecMoreColumns);
        // Set the default color of page mode.
        ((StationSettingForTenryu) super.m_StationSetting[0]).setPageModeColor(m_iRecPageModeColor);
        
        // Font size
        super.m_StationSetting[0].setFontSize(0, 12-m_iRecMoreColumns,24,21);
        super.m_StationSetting[0].setFontSize(1, 9-m_iRecMoreColumns,17,16);
        
        //CommonDoc: Slip
        super.m_StationSetting[2].set2Color(false);
        super.m_StationSetting[2].setCharcterInfomation(12 - m_iSlpMoreColumns, 24, 21);
        super.m_StationSetting[2].setDPIInfomation(180, 180, 1, 1);
        super.m_StationSetting[2].setLetterQuality(false);
        super.m_StationSetting[2].setLineChars(0);
        super.m_StationSetting[2].setLineInfomation(super.m_iSlpLineWidth, super.m_iLineSpacing[2],
                super.m_iSlpSidewaysMaxChars);
        super.m_StationSetting[2].setPaperSize(0);
        super.m_StationSetting[2].setRotate180Infomation(true, true, true);
        super.m_StationSetting[2].setSidewayInfomation(true, false, true);
        super.m_StationSetting[2].setDoubleCharcterInfomation(0, 0, 0);

        // Data transfer
        super.m_StationSetting[2].setCanCR(true);

        // Reduce font size.
        ((StationSettingForTenryu) super.m_StationSetting[2]).setFontReduced(m_iSlpMoreColumns);
        // Set the default color of page mode.
        ((StationSettingForTenryu) super.m_StationSetting[2]).setPageModeColor(m_iSlpPageModeColor);

        // Font size
        super.m_StationSetting[2].setFontSize(0, 12-m_iSlpMoreColumns,24,21);
        super.m_StationSetting[2].setFontSize(1, 9-m_iSlpMoreColumns,17,16);
        
        // ================================================
        // Machine independent.
        // ================================================

        // TransacionPrint Information
        super.m_PrinterTransInfo.setSameLetterQuality(true);

        // === OutputUnit ===
        // Receipt station
        super.m_StationSetting[0].m_SetCmd.m_strFont = "\u001BM"; // Font
        super.m_StationSetting[0].m_SetCmd.m_strFontForDouble = null; // FontForDouble
        super.m_StationSetting[0].m_SetCmd.m_strLineSpace = "\u001B3"; // LineSpace
        super.m_StationSetting[0].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000"; // BasePich
        super.m_StationSetting[0].m_SetCmd.m_strHighQuality = "\u001Db\u0001"; // HighQuality
        super.m_StationSetting[0].m_SetCmd.m_strLowQuality = "\u001Db\u0000"; // LowQuality
        super.m_StationSetting[0].m_SetCmd.m_strCutter = "\u001DV"; // Cutter
        super.m_StationSetting[0].m_SetCmd.m_strStamp = null; // Stamp

        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null; // BitmapInfo
        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null; // BitmapInfo

        super.m_StationSetting[0].m_SetCmd.m_strTopLogo = ""; // Toplogo
        super.m_StationSetting[0].m_SetCmd.m_strBottomLogo = ""; // BottomLogo
        super.m_StationSetting[0].m_SetCmd.m_strLineFeed = "\u001Bd"; // LineFeed
        super.m_StationSetting[0].m_SetCmd.m_strUnitFeed = "\u001BJ"; // UnitFeed
        super.m_StationSetting[0].m_SetCmd.m_strReverseFeed = null; // ReverseFeed
        super.m_StationSetting[0].m_SetCmd.m_strFontType = null; // FontType
        super.m_StationSetting[0].m_SetCmd.m_strBold = "\u001BE"; // Bold
        super.m_StationSetting[0].m_SetCmd.m_strUnderLine = "\u001B-"; // UnderLine
        super.m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "\u001C-"; // UnderLineForDouble
        super.m_StationSetting[0].m_SetCmd.m_strColor = null; // Color
        super.m_StationSetting[0].m_SetCmd.m_strReverse = "\u001DB"; // Reverse
        super.m_StationSetting[0].m_SetCmd.m_strFontSize = "\u001D!"; // FontSize
        super.m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null; // FontSizeForDouble
        super.m_StationSetting[0].m_SetCmd.m_strAlignment = "\u001Ba"; // Alignment
        super.m_StationSetting[0].m_SetCmd.m_strLeftMargin = "\u001DL"; // LeftMargin
        // TMJ-7000
        super.m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = "\u001Bc1\u0002"; // ChangeSettingSheet
        super.m_StationSetting[0].m_SetCmd.m_strSelectSheet = "\u001Bc0\u0002"; // SelectSheet
        super.m_StationSetting[0].m_SetCmd.m_strCharHeight = null; // CharHeight
        // TMJ-7000
        super.m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
        super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
        super.m_StationSetting[0].m_SetCmd.m_bKanji = (super.m_iKanjiType != 0);
        super.m_StationSetting[0].m_SetCmd.m_b2Color = false;
        super.m_StationSetting[0].m_SetCmd.resetAll();

        // Slip station
        super.m_StationSetting[2].m_SetCmd.m_strFont = "\u001BM"; // Font
        super.m_StationSetting[2].m_SetCmd.m_strFontForDouble = null; // FontForDouble
        super.m_StationSetting[2].m_SetCmd.m_strLineSpace = "\u001B3"; // LineSpace
        super.m_StationSetting[2].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000"; // BasePich
        super.m_StationSetting[2].m_SetCmd.m_strHighQuality = "\u001Db\u0001"; // HighQuality
        super.m_StationSetting[2].m_SetCmd.m_strLowQuality = "\u001Db\u0000"; // LowQuality
        super.m_StationSetting[2].m_SetCmd.m_strCutter = null; // Cutter
        super.m_StationSetting[2].m_SetCmd.m_strStamp = null; // Stamp

        super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[0] = null; // BitmapInfo
        super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[1] = null; // BitmapInfo

        super.m_StationSetting[2].m_SetCmd.m_strTopLogo = ""; // Toplogo
        super.m_StationSetting[2].m_SetCmd.m_strBottomLogo = ""; // BottomLogo
        super.m_StationSetting[2].m_SetCmd.m_strLineFeed = "\u001Bd"; // LineFeed
        super.m_StationSetting[2].m_SetCmd.m_strUnitFeed = "\u001BJ"; // UnitFeed
        super.m_StationSetting[2].m_SetCmd.m_strReverseFeed = "\u001Be"; // ReverseFeed
        super.m_StationSetting[2].m_SetCmd.m_strFontType = null; // FontType

        super.m_StationSetting[2].m_SetCmd.m_strBold = "\u001BE"; // Bold
        super.m_StationSetting[2].m_SetCmd.m_strUnderLine = "\u001B-"; // UnderLine
        super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble = null; // UnderLineForDouble

        super.m_StationSetting[2].m_SetCmd.m_strColor = null; // Color
        super.m_StationSetting[2].m_SetCmd.m_strReverse = "\u001DB"; // Reverse

        super.m_StationSetting[2].m_SetCmd.m_strFontSize = "\u001D!"; // FontSize
        super.m_StationSetting[2].m_SetCmd.m_strFontSizeForDouble = null; // FontSizeForDouble

        super.m_StationSetting[2].m_SetCmd.m_strAlignment = "\u001Ba"; // Alignment
        super.m_StationSetting[2].m_SetCmd.m_strLeftMargin = "\u001DL"; // LeftMargin
        // TMJ-7000
        super.m_StationSetting[2].m_SetCmd.m_strChangeSettigSheet = "\u001Bc1\u0004"; // ChangeSettingSheet
        super.m_StationSetting[2].m_SetCmd.m_strSelectSheet = "\u001Bc0\u0004"; // SelectSheet
        super.m_StationSetting[2].m_SetCmd.m_strCharHeight = null; // CharHeight
        // TMJ-7000
        super.m_StationSetting[2].m_SetCmd.m_strFeedToStartLine = "\u001D(G\u0002\u0000P\u0001"; // FeedToStartLine
        if (super.m_bReverseEject) {
            super.m_StationSetting[2].m_SetCmd.m_strReverseEject = "\u001BF\u0001";
        }
        else {
            super.m_StationSetting[2].m_SetCmd.m_strReverseEject = "\u001BF\u0000"; // ReverseEject
        }

        super.m_StationSetting[2].m_SetCmd.m_bLetterQuality = false;
        super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth = 8;
        super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight = 8;
        super.m_StationSetting[2].m_SetCmd.m_iMaxUnderLine = 2;

        super.m_StationSetting[2].m_SetCmd.m_bKanji = (super.m_iKanjiType != 0);
        super.m_StationSetting[2].m_SetCmd.m_b2Color = false;
        super.m_StationSetting[2].m_SetCmd.resetAll();

        if (m_iPortType == 3) {
            if (super.m_bInputWait == false) {
                super.m_iTransmitType = 0;
            }
            else {
                super.m_iTransmitType = 1;
            }
        }
        else {
            super.m_iTransmitType = 2;
        }

        // === For Printer Command ===
        // Specify the staion that is using for printing.
        super.m_iStationType[0] = 2;
        super.m_iStationType[2] = 2;
        // If NV are supported, device downloads the bitmap to NV.
        if (super.m_bUsedNVRAM) {
            super.m_iNVRAM = 0x1000200;
        }
        else {
            super.m_iNVRAM = 0;
        }

        super.m_iCurrentBitmapType[0] = 0x10;
        super.m_iCurrentSetBitmapType[0] = 0x100 | super.m_iNVRAM;
        super.m_StationSetting[0].m_SetCmd.m_iCapBitmap = 0x110 | super.m_iNVRAM;
        super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 0x110
                | super.m_iNVRAM;
        super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 0x110
                | super.m_iNVRAM;
        super.m_iCurrentBitmapType[2] = 0x10;
        super.m_iCurrentSetBitmapType[2] = 0x100 | super.m_iNVRAM;
        super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 0x110 | super.m_iNVRAM;
        super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 0x110
                | super.m_iNVRAM;
        super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 0x110
                | super.m_iNVRAM;

        // DownLoad Information
        // Save the flag about downloading the bitmap to printer.
        super.m_bSetDownload[super.m_iStationType[0]] = false;
        
        // Save the max size of bitmap that printer can download.
        super.m_iMaxDownloadWidth[0] = 8192;
        super.m_iMaxDownloadHeight[0] = 2304;
        super.m_iMaxDownloadSize[0] = 12304;
        // Save the flag about downloading the bitmap to printer.
        super.m_bSetDownload[super.m_iStationType[2]] = false;
        // Save the max size of bitmap that printer can download.
        super.m_iMaxDownloadWidth[2] = 8192;
        super.m_iMaxDownloadHeight[2] = 2304;
        super.m_iMaxDownloadSize[2] = 12304;

        super.m_bHalfToon = false;
    }
    
    /**
     * Initialize the settings that depend on the printer information.
     */
    protected void initVartieties() throws JposException {

        if (super.m_PrinterInfo.getHaveEP()) {
            super.m_bCapSlpBothSidesPrint = true;
        }
        else {
            super.m_bCapSlpBothSidesPrint = false;
        }
        
        if (super.m_iKanjiType != super.m_PrinterInfo.getKanjiType()) {
            ;
        }

    }

    /**
     * Create and initialize the several supported output type instance
     */
    protected void createOutputInstance() {
        // Create output instance
        if (super.m_OutputData == null) {
            super.m_OutputData = new OutputToPrinterForTenryu();
            super.m_OutputData.init(this);
            super.m_TransmitResponse = new TransmitResponse();
        }

        m_bChangeCoverOpen = false;
    }
    
    /**
     * Set the parameter for printing on receipt station.
     * 
     * @param bJap
     *            Is Japanese.
     */
    protected void setRecCharInfo(boolean bJap) {
        // FontInfomation
        switch (super.m_iPaperSize) {
        case 58:
            // Set the max line characters according to paper size for
            // A Font, B Font.
            if (m_iRecMoreColumns != 0) {
                super.m_iLineChars[0] = 32;
                super.m_strRecLineCharsList = "32,45";
            } 
            else {
                super.m_iLineChars[0] = 30;
                super.m_strRecLineCharsList = "30,40";
            }

            // Set the max lines, horizontal dots for drawing bitmap according to
            // paper size.
            super.m_iRecLineWidth = 360;
            super.m_iRecSidewaysMaxLines = 360;
            super.m_iRecSidewaysMaxChars = 1176;
            break;
        case 70:
            // Set the max line characters according to paper size for
            // A Font, B Font.
            if (m_iRecMoreColumns != 0) {
                super.m_iLineChars[0] = 39;
                super.m_strRecLineCharsList = "39,54";
            } 
            else {
                super.m_iLineChars[0] = 36;
                super.m_strRecLineCharsList = "36,48";
            }

            // Set the max lines, horizontal dots for drawing bitmap according to
            // paper size.
            super.m_iRecLineWidth = 432;
            super.m_iRecSidewaysMaxLines = 432;
            super.m_iRecSidewaysMaxChars = 984;
            break;
        case 82:
            // Set the max line characters according to paper size for
            // A Font, B Font.
            if (m_iRecMoreColumns != 0) {
                super.m_iLineChars[0] = 46;
                super.m_strRecLineCharsList = "46,64";
            } 
            else {
                super.m_iLineChars[0] = 42;
                super.m_strRecLineCharsList = "42,56";
            }

            // Set the max lines, horizontal dots for drawing bitmap according to
            // paper size.
            super.m_iRecLineWidth = 512;
            super.m_iRecSidewaysMaxLines = 512;
            super.m_iRecSidewaysMaxChars = 832;
            break;
        default:
            // Set the max line characters according to paper size for
            // A Font, B Font.
            if (m_iRecMoreColumns != 0) {
                super.m_iLineChars[0] = 43;
                super.m_strRecLineCharsList = "43,60";
            } 
            else {
                super.m_iLineChars[0] = 40;
                super.m_strRecLineCharsList = "40,53";
            }

            super.m_iPaperSize = 76;

            // Set the max lines, horizontal dots for drawing bitmap according to
            // paper size.
            super.m_iRecLineWidth = 480;
            super.m_iRecSidewaysMaxLines = 480;
            super.m_iRecSidewaysMaxChars = 880;
            break;
        }
    }

    
    /**
     * Set the parameter for printing on slip station.
     * 
     * @param bJap
     *            Is Japanese.
     */
    protected void setSlpCharInfo(boolean bJap) {
        //FontInfomation
        if (m_iSlpMoreColumns != 0) {
            ma_strSlpLineCharsList[0] = "52,72";
            ma_strSlpLineCharsList[1] = "50,69";
            
            ma_iSlpLineChars[0] = 52;
            ma_iSlpLineChars[1] = 50;
        }
        else {
            ma_strSlpLineCharsList[0] = "48,64";
            ma_strSlpLineCharsList[1] = "46,61";
            
            ma_iSlpLineChars[0] = 48;
            ma_iSlpLineChars[1] = 46;
        }
        
        super.m_iLineChars[2] = ma_iSlpLineChars[0];
        super.m_strSlpLineCharsList = ma_strSlpLineCharsList[0];
        // Max line width and length
        super.m_iSlpLineWidth = 576;
        super.m_iSlpSidewaysMaxLines = 576;
        super.m_iSlpSidewaysMaxChars = 736;
    }

    /**
     * Set the parameter for CharacterSet.
     * 
     * @param kanjitype
     *            Kanji type of the printer.
     */
    protected void setCharacterSetInfo(int kanjitype) {
        switch (kanjitype) {
        case 0:
            super.m_strCharacterSetList = "437,850,858,860,863,865";
            super.m_iCapCharacterSet = 998;
            super.m_iCharacterSet = 437;
            super.m_iCodePage = 0;

            break;
        case 1:
            super.m_strCharacterSetList = "437,850,858,860,863,865,932";
            super.m_iCapCharacterSet = 11;
            super.m_iCharacterSet = 932;
            // TM-TMJ-7000
            super.m_iCodePage = 6;
            break;
        case 2:
            super.m_strCharacterSetList = "437,850,858,860,863,865,936";
            super.m_iCapCharacterSet = 11;
            super.m_iCharacterSet = 936;
            // TM-TMJ-7000
            super.m_iCodePage = 7;
            break;
        case 3:
            super.m_strCharacterSetList = "437,850,858,860,863,865,950";
            super.m_iCapCharacterSet = 11;
            super.m_iCharacterSet = 950;
            // TM-TMJ-7000
            super.m_iCodePage = 8;
            break;
        default:
            break;
        }
    }

    protected void setRecCharcterFontInfo() {
        switch (super.m_iCharFontType[0]) {
        case 0:
            super.m_iLineHeight[0] = 24;
            super.m_StationSetting[0].setCharcterInfomation(
                    12 - m_iRecMoreColumns, 24, 21);
            break;
        case 1:
            super.m_iLineHeight[0] = 17;
            super.m_StationSetting[0].setCharcterInfomation(
                    9 - m_iRecMoreColumns, 17, 16);
            break;
        default:
            break;
        }
    }

    protected void setSlpCharcterFontInfo() {
        switch (super.m_iCharFontType[2]) {
        case 0:
            super.m_iLineHeight[2] = 24;
            super.m_StationSetting[2].setCharcterInfomation(
                    12 - m_iSlpMoreColumns, 24, 21);
            break;
        case 1:
            super.m_iLineHeight[2] = 17;
            super.m_StationSetting[2].setCharcterInfomation(
                    9 - m_iSlpMoreColumns, 17, 16);
            break;
        default:
            break;
        }
    }

    // ===============================
    // JavaPOS Interfaces
    // ===============================
    /**
     * Direct command.
     * 
     * @param command
     *            Command number.
     * @param data
     *            Input data.
     * @param strData
     *            Output data.
     * 
     * @throws JposException
     * 
     */
    public void actionDirectIO(int command, int[] data, Object strData)
            throws JposException {
        switch (command) {
        // ColorCartridge.
        case 111:

            int maxMode = 3;
            if (super.m_bCapRec2Color == false)
                maxMode = 1;

            if (data == null || data.length == 0) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
            }

            if (data[0] > maxMode || data[0] < 0) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);
            }

            if ((data[0] & 0x01) == 0x01)
                super.m_bHalfToon = true;
            else
                super.m_bHalfToon = false;

            if ((data[0] & 0x02) == 0x02)
                {
                super.m_iCurrentColorMode[0] = super.m_iColorMode;
                super.m_iCurrentColorMode[2] = super.m_iColorMode;
                }
            else {
                super.m_iCurrentColorMode[0] = 0;
                super.m_iCurrentColorMode[2] = 0;
            }
            break;

        default:
            super.actionDirectIO(command, data, strData);
        }
    }

    /**
     * Positions a form inserted in a slip station(pulling-in mode) and sets the
     * printer into insert mode.
     * 
     * @param timeout
     *            Timeout value, in milliseconds.
     * @throws JposException
     * 
     */
    public synchronized void beginInsertion(int timeout) throws JposException {
        checkOpenClaimEnable();

        // Check the parameter.
        if (super.m_bCapSlpPresent == false) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }

        if (timeout < -1) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        if ((m_iState == JposConst.JPOS_S_BUSY || m_iState == JposConst.JPOS_S_ERROR)
                && (super.m_AsyncData.isEmpty() == false)) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
        }

        // Check the error.
        int[] error = new int[1];
        String[] detailError = new String[] { new String() };

        int errorReport = super.m_ErrorCheck.checkError(-1, error, detailError, 1);
        if (errorReport != JposConst.JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(errorReport, error[0], detailError[0]);
        }

        if (super.m_bOnSelectSlp && !m_bOnWaitInsert) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "An invalid station mode.");
        }

        if (m_bOnWaitRemove) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "An invalid station mode.");
        }

        // Execute.
        actualBeginInsertion(timeout);

        // retryBeginRemoval disable.
        super.m_bRetryBeginRemoval = false;
    }

    /**
     * Exits from insert mode, normally resulting in a change to a non-busy state.
     * 
     * @throws JposException
     * 
     */
    public synchronized void endInsertion() throws JposException {
        checkOpenClaimEnable();

        // Check the parameter.
        if (super.m_bCapSlpPresent == false) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }

        if ((m_iState == JposConst.JPOS_S_BUSY || m_iState == JposConst.JPOS_S_ERROR)
                && (super.m_AsyncData.isEmpty() == false)) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
        }

        // Check the error.
        int[] error = new int[1];
        String[] detailError = new String[] { new String() };

        int errorReport = super.m_ErrorCheck.checkError(-1, error, detailError, 1);
        if (errorReport != JposConst.JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(errorReport, error[0], detailError[0]);
        }

        // Check the condition for beginInsertion.
        checkSlipPaperForInsertion();

        // Execute.
        actualEndInsertion();

        // retryBeginRemoval disable.
        super.m_bRetryBeginRemoval = false;

        super.m_objPrinterStat.setFormInsertionCount(1);
    }

    /**
     * Enables form removal mode and, if a form is present in the slip station,
     * ejects the form.
     * 
     * @param timeout
     *            Timeout value, in milliseconds.
     * @throws JposException
     * 
     */
    public synchronized void beginRemoval(int timeout) throws JposException {
        checkOpenClaimEnable();

        // Check the parameter.
        if (super.m_bCapSlpPresent == false) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }

        if (timeout < -1) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }

        if ((m_iState == JposConst.JPOS_S_BUSY || m_iState == JposConst.JPOS_S_ERROR)
                && (super.m_AsyncData.isEmpty() == false)) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
        }

        if (super.m_bRetryBeginRemoval) {
            waitForRemoval(timeout);
            return;
        }

        // Check the error.
        int[] error = new int[1];
        String[] detailError = new String[] { new String() };

        int errorReport = super.m_ErrorCheck.checkError(super.m_iCurrentStation, error, detailError, 1);
        if (errorReport != JposConst.JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(errorReport, error[0], detailError[0]);
        }

        if (errorReport != JposConst.JPOS_SUCCESS) {
            throw JposExceptionEx.getObject(108);
        }

        if (super.m_bOnSlpPrint == false) {
            if (super.m_bOnSelectSlp == false) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
            }

            if (m_bOnWaitInsert | m_bOnWaitRemove) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, 204,
                        "A form is not inserted in the slip station.");
            }
        }

        // Execute.
        actualBeginRemoval(timeout);
    }

    /**
     * Switches the side of a form that is being printed on.
     * 
     * @param side
     *            Side to print on.
     * @throws JposException
     * 
     */
    public synchronized void changePrintSide(int side) throws JposException {
        checkOpenClaimEnable();

        // Check the parameter.
        if (super.m_bCapSlpPresent == false || super.m_bCapSlpBothSidesPrint == false) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
        }

        if ((m_iState == JposConst.JPOS_S_BUSY || m_iState == JposConst.JPOS_S_ERROR)
                && (super.m_AsyncData.isEmpty() == false)) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
        }

        if (super.m_bOnSlpPrint == false && super.m_OutputData.m_bSlipNeedFeed == false) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }

        // Check the parameter.
        switch (side) {
        case 1:
        case 2: {
            if (super.m_iSlpPrintSide == side) {
                return;
            }

            // Execute.
            actualChangePrintSide(side);
            super.m_objPrinterStat.setPrintSideChangeCount(1);
        }
            break;
        case 3: {
            int toggleSide = 1;

            if (super.m_iSlpPrintSide == 1) {
                toggleSide = 2;
            }
            else {
                toggleSide = 1;
            }

            // Execute.
            actualChangePrintSide(toggleSide);
            super.m_objPrinterStat.setPrintSideChangeCount(1);
        }
            break;
        default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
        }
    }

    // ===============================
    // Internal methods
    // ===============================
    /**
     * Change the form position for printing into inserting mode.
     * 
     * @param timeout
     *            Timeout value, in milliseconds.
     * @throws JposException
     * 
     */
    protected void actualBeginInsertion(int timeout) throws JposException {
        // TM-J7000
        // - If the printer is not waiting for insertion, request it and wait
        // until the printer reports wait-for-insertion mode.
        // - If the printer is already waiting for insertion, send nothing.
        if (m_bOnWaitInsert == false) {
            byte[] data = { 0x1B, 0x63, 0x30, 0x04 };
            OutputInfo output = new OutputInfo(-1, // Station
                    data, // Data
                    0, // TransmitType
                    null, // TransmitInfo
                    false, // AsyncMode
                    false, // Immediate
                    true, // IsTransmitResp
                    true); // IsStatusRetry

            try {
                dataOutput(output);
            }
            catch (JposException e) {
                throw e;
            }

            boolean waitTimeOut = true;
            long beginTime = System.currentTimeMillis();
            do {
                if (m_bOnWaitInsert) {
                    waitTimeOut = false;
                    break;
                }

                // Error occurred
                if (super.m_bPowerOff == true
                        || ((super.m_InputControl.getASBData() & 0x282c0000) != 0)) {
                    int[] errorCode = new int[1];
                    String[] errorMsg = new String[] { new String() };

                    int result = super.m_ErrorCheck.checkError(super.m_iCurrentStation, errorCode, errorMsg, 1);
                    if (result != JposConst.JPOS_SUCCESS) {
                        throw JposExceptionEx.getObject(result, errorCode[0], errorMsg[0]);
                    }

                    throw JposExceptionEx.getObject(108, "The device is busy or off-line.");
                }

                CommonService.sleep(10);
            }
            while ((System.currentTimeMillis() - beginTime) < (5000));

            if (waitTimeOut == true) {
                throw JposExceptionEx.getObject(108, "The device is busy or off-line.");
            }
        }

        boolean waitTimeOut = true;
        long beginTime = System.currentTimeMillis();
        do {
            // Monitor the statouts of TOF and form insertion.
            waitSerialPowerON(super.m_iSerialPowerWait, false);

            if (super.m_bOnSlpTOF && m_bOnWaitInsert) {
                waitTimeOut = false;
                break;
            }

            // Error occurred.
            if (super.m_bPowerOff == true
                    || ((super.m_InputControl.getASBData() & 0x282c0000) != 0)) {
                int[] errorCode = new int[1];
                String[] errorString = new String[] { new String() };

                int result = super.m_ErrorCheck.checkError(super.m_iCurrentStation, errorCode, errorString, 1);
                if (result != JposConst.JPOS_SUCCESS) {
                    throw JposExceptionEx.getObject(result, errorCode[0], errorString[0]);
                }

                throw JposExceptionEx.getObject(108, "The device is busy or off-line.");
            }

            CommonService.sleep(10);
        }
        while ((System.currentTimeMillis() - beginTime) < timeout || timeout == -1);

        if (waitTimeOut == true) {
            throw JposExceptionEx.getObject(112, "The specified time has elapsed without the form being "
                    + "properly inserted.");
        }
    }

    /**
     * Check the result of actualBeginInsertion*.
     */
    protected void checkSlipPaperForInsertion() throws JposException {
        if (m_bOnWaitInsert
                && (super.m_bOnSlpTOF == false || super.m_bOnSlpBOF == false)) {
            cancelInsertMode();

            throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, 204,
                    "A form is not inserted in the slip station.");
        }
        else if (m_bOnWaitInsert == false) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }
    }

    /**
     * Stop the wait-for-insertion state.
     * @throws JposException 
     */
    protected void actualEndInsertion() throws JposException {
        // TM-J7000
        // If an inserted paper is a slip, the printer executes a feed until
        // reaching a valid TOF.If an inserted paper is a normal paper, the
        // printer cancels wait-for-insertion state.
        // - Check that am inserted paper is a slip or not.
        byte[] send = { 0x1D, 0x28, 0x47, 0x02, 0x00, 0x30, 0x04 };
        OutputInfo output = new OutputInfo(-1, // Station
                send, // Data
                0, // TransmitType
                null, // TransmitInfo
                false, // AsyncMode
                false, // Immediate
                true, // IsTransmitResp
                true); // IsStatusRetry

        try {
            dataOutput(output);
        }
        catch (JposException e) {
            throw e;
        }

        // Check the inserted paper.
        int result = 0;
        JposException exception = null;
        try {
            result = checkFeedTOF();
        }
        catch (JposException e) {
            m_bGetSlpStatus = false;
            exception = e;
        }

        // A inserted paper is a slip
        if (result == 0 && exception == null) {
            // Feed to HOME position.
            feedTOF();

            // Set TOF related status.
            super.m_iSlpPrintSide = 1;
        }
        else {
            // Setting beforehand state
            cancelInsertMode();

            if (exception != null) {
                throw exception;
            }

            // Not TOF
            if (result == 1) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, 204,
                        "A form is not inserted in the slip station.");
            }
            else {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
            }
        }
    }

    /**
     * Check the valid of TOF position for a inserted slip side.
     * 
     * @return Inserted paper.
     * @throws JposException
     */
    protected int checkFeedTOF() throws JposException {
        int checkResult = 0;

        // TOF
        byte[] send = { 0x1D, 0x28, 0x47, 0x02, 0x00, 0x3A, 0x00 };
        OutputInfo output = new OutputInfo(-1, // Station
                send, // Data
                0, // TransmitType
                null, // TransmitInfo
                false, // AsyncMode
                false, // Immediate
                true, // IsTransmitResp
                true); // IsStatusRetry

        m_bGetSlpStatus = true;
        m_bCanFeedTOF = false;

        // Transmit
        try {
            dataOutput(output);
        }
        catch (JposException e) {
            throw e;
        }

        long beginTime = System.currentTimeMillis();
        while (true) {
            // Check the slip side.
            if (super.m_bOnSlpBOF == false && super.m_bOnSlpTOF == false) {
                checkResult = 1;
                break;
            }

            // Error occurred.
            if (super.m_bPowerOff == true || super.m_bOnOffLine == true) {
                int[] errorCode = new int[1];
                String[] errorDetail = new String[] { new String() };

                int result = super.m_ErrorCheck.checkError(-1, // Station
                        errorCode, errorDetail, 1);
                if (result != JposConst.JPOS_SUCCESS) {
                    throw JposExceptionEx.getObject(result, errorCode[0], errorDetail[0]);
                }
                else {
                    throw JposExceptionEx.getObject(108, "The device is busy or off-line.");
                }
            }

            try {
                Thread.sleep(10);
            }
            catch (InterruptedException ie) {
            }

            // Wait for timeout.
            if (m_bGetSlpStatus == true && (System.currentTimeMillis() - beginTime) < 5000) {

            }
            else {
                if (m_bGetSlpStatus == true) {
                    checkResult = 2; // Timeout
                }
                else if (m_bCanFeedTOF == false) {
                    checkResult = 3; // Backward feed
                }

                break;
            }
        }

        return checkResult;
    }

    /**
     * Detect the TOF position and move to it.
     */
    protected void feedTOF() throws JposException {
        // TOF
        byte[] send = { 0x1D, 0x28, 0x47, 0x02, 0x00, 0x50, 0x01 };
        OutputInfo output = new OutputInfo(-1, // Station
                send, // Data
                0, // TransmitType
                null, // TransmitInfo
                false, // AsyncMode
                false, // Immediate
                true, // IsTransmitResp
                true); // IsStatusRetry
        try {
            dataOutput(output);
        }
        catch (JposException e) {
            throw e;
        }

        boolean existSlip = false;
        long beginTime = System.currentTimeMillis();
        while (super.m_bOnSlpTOF == true || super.m_bOnSlpBOF == true) {
            if (super.m_bOnSlpPrint && super.m_bOnSlpTOF) {
                existSlip = true;
                break;
            }

            // Error occurred.
            if (super.m_bPowerOff == true || super.m_bOnOffLine == true) {
                int[] errorCode = new int[1];
                String[] errorDetail = new String[] { new String() };

                int result = super.m_ErrorCheck.checkError(-1, // Station
                        errorCode, errorDetail, 1);
                if (result != JposConst.JPOS_SUCCESS) {
                    throw JposExceptionEx.getObject(result, errorCode[0], errorDetail[0]);
                }
                else {
                    throw JposExceptionEx.getObject(108, "The device is busy or off-line.");
                }
            }

            try {
                Thread.sleep(10);
            }
            catch (InterruptedException ie) {
            }

            if ((System.currentTimeMillis() - beginTime) >= 5000) {
                break;
            }
        }

        if (existSlip == false) {
            cancelInsertMode();

            throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, 204,
                    "A form is not inserted in the slip station.");
        }
    }

    /**
     * Cancel the insert mode.
     */
    protected void cancelInsertMode() {
        // Send cancel command for insert mode to printer
        // Release the flag of waiting for insertion
        byte[] send = { 0x1B, 0x63, 0x30, 0x02 };
        OutputInfo output = new OutputInfo(-1, // Station
                send, // Data
                0, // TransmitType
                null, // TransmitInfo
                false, // AsyncMode
                false, // Immediate
                false, // IsTransmitResp
                true); // IsStatusRetry

        try {
            dataOutput(output);
        }
        catch (JposException e) {
            // Ignore exception which occurs here.
        }
    }

    /**
     * Eject the slip and wait for its removal.
     * 
     * @param timeout
     *            Timeout value, in milliseconds.
     * 
     * @throws JposException
     */
    protected void actualBeginRemoval(int timeout) throws JposException {
        byte[] send = { 0x0C };
        OutputInfo output = new OutputInfo(0, // Station
                send, // Data
                0, // TransmitType
                null, // TransmitInfo
                false, // AsyncMode
                false, // Immediate
                true, // IsTransmitResp
                true); // IsStatusRetry

        // Set eject-slip mode.
        super.m_bEjectingSlip = true;

        // Transmit.
        try {
            dataOutput(output);
        }
        catch (JposException e) {
            super.m_bEjectingSlip = false;
            throw e;
        }

        // Wait for the form to be removed.
        waitForRemoval(timeout);
    }

    /**
     * Check the slip state for removal.
     * 
     * @throws JposException
     */
    protected void checkSlipPaperForRemoval() throws JposException {
        if (super.m_bOnSelectSlp && m_bOnWaitInsert) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }

        if (super.m_bOnSelectSlp && super.m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, 205,
                    "The device was taken out of removal mode while a form was still present.");
        }
    }

    /**
     * Move slip paper to the position for printing the another side.
     * @param side
     *          Side to change.(1: front, 2: back)
     * @throws JposException
     */
    protected void actualChangePrintSide(int side) throws JposException {
        if (m_iChangeSideCount > 0) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }

        int oldSide = super.m_iSlpPrintSide;
        boolean orgAsync = super.m_bAsyncMode;

        // Transactionprint
        try {
            // Print synchronously while changing the side.
            if (orgAsync == true) {
                super.m_bAsyncMode = false;
            }

            // Finish rotated printing before changing to the back side.
            if (side == 2 && super.m_iRotateMode[2] != 259) {
                rotatePrint(4, 1);
            }

            // Finish a pending transaction that does not match the new side.
            if (super.m_TransData[2] == null
                    || super.m_TransData[2].checkSlipSide(side) == false) {
                transactionPrint(4, 12);
            }

        }
        catch (JposException e) {
            super.m_bAsyncMode = orgAsync;
            throw e;
        }

        super.m_bAsyncMode = orgAsync;

        // Move slip to print.
        ByteArray outBuffer = new ByteArray("\u001Bc0\u0004");
        if (side == 1) {
            outBuffer.append("\u001D(G\u0002\u00000\u0004");
        }
        else if (side == 2) {
            outBuffer.append("\u001D(G\u0002\u00000\u0044");
        }

        // Transmit.
        byte[] buf = outBuffer.getBytes();
        OutputInfo output = new OutputInfo(-1, // Station
                buf, // Data
                0, // TransmitType
                null, // TransmitInfo
                false, // AsyncMode
                false, // Immediate
                true, // IsTransmitResp
                true); // IsStatusRetry

        try {
            m_bPositioning = true;
            m_bNowChangeSide = false;
            dataOutput(output);
        }
        catch (JposException e) {
            m_bPositioning = false;
            m_bNowChangeSide = false;
            throw e;
        }

        // Set slip status.
        int result = 0;
        JposException exception = null;
        try {
            result = checkFeedTOF();
        }
        catch (JposException e) {
            m_bGetSlpStatus = false;
            exception = e;
        }

        if (result == 0 && exception == null) {
            try {
                feedTOF();
            }
            catch (JposException e) {
                // Set statistics.
                super.m_objPrinterStat.setFailedPrintSideChangeCount(1);

                m_bPositioning = false;
                m_bNowChangeSide = false;

                setSlipConfigration(oldSide);

                super.m_iSlpPrintSide = oldSide;

                throw e;
            }

            setSlipConfigration(side);

            super.m_iSlpPrintSide = side;
            m_iChangeSideCount++;

            return;
        }

        // Set statistics.
        super.m_objPrinterStat.setFailedPrintSideChangeCount(1);

        // Check slip not ready.
        ByteArray send = new ByteArray();

        if (side == 1) {
            send.append("\u001D(G\u0002\u00000\u0044");
        }
        else if (side == 2) {
            send.append("\u001D(G\u0002\u00000\u0004");
        }

        // Transmit.
        byte[] buffer = send.getBytes();
        OutputInfo outputInfo = new OutputInfo(-1, // Station
                buffer, // Data
                0, // TransmitType
                null, // TransmitInfo
                false, // AsyncMode
                false, // Immediate
                true, // IsTransmitResp
                true); // IsStatusRetry

        try {
            dataOutput(outputInfo);
        }
        catch (JposException e) {

            throw e;
        }
        finally {
            m_bPositioning = false;
            m_bNowChangeSide = false;
        }

        if (exception == null) {
            // Invalid mode.
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }

        throw exception;
    }

    /**
     * Delete the bitmaps (downloaded to printer) and the data transmitted to printer.
     * @param bitmapNumber
     *          Specified bitmap.
     * @param station
     *          Station for deleting.
     * 
     * @throws JposException
     */
    protected void deleteImageData(int bitmapNumber, int station) throws JposException {
        super.deleteImageData(bitmapNumber, station);

        super.m_bSetDownload[super.m_iStationType[station]] = false;
    }

    /**
     * Expand the bitmaps to fill its width. Download it to printer.
     * @param bitmapNumber
     *          Specified bitmap.
     * @param station
     *          Station.
     * @param width
     *          Width for expansion.
     * @param imageData
     *          Image data.
     * @return Whether the bitmap was downloaded.
     */
    protected boolean setDownloadColumnImage(int bitmapNumber, int station, int width, ImageData imageData)
            throws JposException {
        if (super.setDownloadColumnImage(bitmapNumber, station, width, imageData) == true) {
            super.m_bSetDownload[super.m_iStationType[station]] = true;
            return true;
        }

        return false;
    }

    /**
     * Set the positioning flag.
     * @param bechange
     *          Is changing side.
     */
    public void setSlipPositioningFlag(boolean bechange) {
        m_bPositioning = bechange;

        if (m_bPositioning) {
            super.m_iSlpPrintSide = 2;
        }
        else {
            if (super.m_bOnSelectSlp) {
                super.m_iSlpPrintSide = 1;

            }
            else {
                super.m_iSlpPrintSide = 0;
            }
        }
    }

    /**
     * Set the slip need feed flag.
     * @param needfeed
     *          Need feed.
     */
    public void setSlipNeedFeed(boolean needfeed) {
        if (super.m_OutputData != null) {
            super.m_OutputData.setSlipNeedFeed(needfeed);
        }

        ((J7000PrinterCondition) super.m_ErrorCheck).setIgnoreSlpEmpty(needfeed);

        if (needfeed) {
            super.m_iCurrentStation = 4;
        }
    }
        
    /**
     * Set the CAP of slip config.
     * @param side
     *          Side for setting.(1: front, 2: back)
     */
    public void setSlipConfigration(int side) {
        // [SPEC]
        // After finished changing(Front side -> Back side), CAP property is as following:
        // CAPs which can't set for back side printing:
        // SlpNearEndSensor,  SlpLeft90, SlpRight90, SlpBitmap
        if (super.m_bCapSlpBothSidesPrint == false && side == 2) {
            super.m_iSlpPrintSide = 1;
        }
        else if (side == 2) {
            super.m_bCapSlpNearEndSensor = false;

            super.m_bCapSlpLeft90 = false;
            super.m_bCapSlpRight90 = false;

            super.m_bCapSlpBitmap = false;
            super.m_iCapBitmapStation = 2;
            
            // Set the characterSet and font type
            super.m_strSlpLineCharsList = ma_strSlpLineCharsList[1];
            ma_iSlpCharFontType[m_iSlpSettingSide] = super.m_iCharFontType[2];
            super.m_iCharFontType[2] = ma_iSlpCharFontType[1];
            
            ma_iSlpLineChars[m_iSlpSettingSide] = super.m_iLineChars[2];
            super.m_iLineChars[2] = ma_iSlpLineChars[1];
            m_iSlpSettingSide = 1;
            
            setSlpCharcterFontInfo();
            
            super.m_iSlpLineWidth = 552;
            super.m_iSlpLinesNearEndToEnd = 0;
            super.m_iSlpSidewaysMaxChars = 0;
            super.m_iSlpSidewaysMaxLines = 0;

            super.m_strSlpBitmapRotationList = "0,180";

            super.m_StationSetting[2].setLineInfomation(
                    super.m_iSlpLineWidth, 
                    super.m_iLineSpacing[2],
                    super.m_iSlpSidewaysMaxChars);
            super.m_StationSetting[2].setRotate180Infomation(true, true, false);
            super.m_StationSetting[2].setSidewayInfomation(false, false, false);

            super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 0x0000;
            super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 0x0000;
            super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 0x0000;
        }
        else if (side == 1 && super.m_iSlpPrintSide == 2) {
            super.m_bCapSlpNearEndSensor = true;

            super.m_bCapSlpLeft90 = true;
            super.m_bCapSlpRight90 = true;

            super.m_bCapSlpBitmap = true;
            super.m_iCapBitmapStation = 6;

            super.m_strSlpLineCharsList = ma_strSlpLineCharsList[0];
            ma_iSlpCharFontType[m_iSlpSettingSide] = super.m_iCharFontType[2];
            super.m_iCharFontType[2] = ma_iSlpCharFontType[0];
            
            ma_iSlpLineChars[m_iSlpSettingSide] = super.m_iLineChars[2];
            super.m_iLineChars[2] = ma_iSlpLineChars[0];
            m_iSlpSettingSide = 0;
            
            setSlpCharcterFontInfo();
            
            super.m_iSlpLineWidth = 576;
            super.m_iSlpLinesNearEndToEnd = 0;
            super.m_iSlpSidewaysMaxChars = 736;
            super.m_iSlpSidewaysMaxLines = 576;

            super.m_strSlpBitmapRotationList = "0,180";
            
            super.m_StationSetting[2].setLineInfomation(
                    super.m_iSlpLineWidth, 
                    super.m_iLineSpacing[2],
                    super.m_iSlpSidewaysMaxChars);
            super.m_StationSetting[2].setRotate180Infomation(true, true, true);
            super.m_StationSetting[2].setSidewayInfomation(true, false, true);

            super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 0x110;
            super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 0x110;
            super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 0x110;
        }
    }

    // ===============================
    // First Level Interface
    // ===============================
    /**
     * Handle the data received from the printer.
     * 
     * @param evt
     *            Received data.
     */
    public void dataUpdate(PrinterInputEvent evt) {
        // Status data.
        if (evt.getKind() == 8) {
            byte[] ba = evt.getData();

            // This status is consumed here.
            if (ba[0] == 0x37 && ba[1] == 0x3f) {
                // status condition
            }
            else {
                super.dataUpdate(evt);
            }
        }
        // Status with result.
        else if (evt.getKind() == 9) {
            byte[] ba = evt.getData();

            // Response to the slip status request.
            if (ba[0] == 0x37 && ba[1] == 0x3a && m_bGetSlpStatus) {
                m_bCanFeedTOF = (ba[2] & 0x01) == 0 ? true : false;
                m_bGetSlpStatus = false;
            }
        }
        // Status notification.
        else if (evt.getKind() == 7) {
            if (m_bClaimed
                    && m_iPortType == 0) {
                byte[] buf = evt.getData();

                if (buf[0] == 0x3b && buf[1] == 0x31) {
                    m_bChangeCoverOpen = true;
                }
            }
            super.dataUpdate(evt);
        }
        // ASB.
        else if (evt.getKind() == 1) {
            int newASB = evt.getNewValue();
            int changeMask = evt.getChangeValue();

            // Ignore bit 0x40000 while it is reported together with bit 0x20000000.
            if (changeMask != 0xFFFFFFFF || changeMask != 0x00000000) {
                if ((newASB & 0x20040000) == 0x20040000
                        && (changeMask & 0x20040000) == 0x20040000) {
                    newASB = newASB & ~(0x40000);
                    changeMask = changeMask & ~(0x40000);
                }
            }

            super.m_ErrorCheck.setASB(newASB);

            // Get the ASB status.
            checkASB(newASB, changeMask);

            if (m_iPortType == 2
                    || m_iPortType == 0) {
                newASB = evt.getNewValue();
                changeMask = evt.getChangeValue();

                if (changeMask != 0xFFFFFFFF
                        || changeMask != 0x00000000) {
                    if ((newASB & 0x20040400) != 0
                            && (changeMask & 0x20040400) != 0) {
                        if ((newASB & 0x20040000) == 0x20040000
                                && (changeMask & 0x20040000) == 0x20040000) {
                            if (super.m_bSendBufferClearForUSB == false) {
                                sendBufferClearForUSB(true);
                                super.m_bSendCleaData = false;
                            }
                            else {
                                super.m_bSendCleaData = true;
                            }
                        }
                        else if (((newASB & 0x20000000) != 0
                                && (changeMask & 0x20000000) != 0)
                                || ((newASB & 0x400) != 0
                                        && (changeMask & 0x400) != 0)) {
                            super.m_bSendCleaData = true;
                        }
                    }
                    else if ((newASB & 0x20040400) == 0
                            && (changeMask & 0x20040400) != 0) {
                        if (super.m_bSendBufferClearForUSB == false && super.m_bSendCleaData) {
                            sendBufferClearForUSB(true);
                        }
                        // Clean data not exist.
                        super.m_bSendCleaData = false;
                    }
                    else if ((newASB & 0x40000) != 0
                            && (changeMask & 0x400000) != 0) {
                        if (super.m_bSendCleaData && super.m_bSendBufferClearForUSB == false) {
                            sendBufferClearForUSB(true);
                            super.m_bSendCleaData = false;
                        }
                    }
                }
            } // End monitor a sensor
        }// End detect ASB.
        // Detect a micr condition.
        else if (evt.getKind() == 5) {

            byte tmpMICR = evt.getByte();

            super.m_ErrorCheck.setASBEx(tmpMICR);

            // Micr mode.
            if ((tmpMICR & 0x01) != 0) {
                m_bMicrMode = false;
            }
            else {
                m_bMicrMode = true;
            }

        }
        // Other data.
        else {
            super.dataUpdate(evt);
        }
    }

    /**
     * Check the every single sensor.
     * 
     * @param asb
     *            ASB status.
     * @param change
     *            Changed bits.
     */
    protected void checkASB(int asb, int change) {
        super.m_iASB = asb;

        // Online / offline
        if ((change & 0x08000000) == 0x08000000) {
            if ((asb & 0x08000000) == 0x08000000) {
                // Change into offline. 
                super.m_bOnOffLine = true;
            }
            else {
                // Change into online.
                super.m_bOnOffLine = false;
            }
        }

        // Cover
        if (super.m_bCapCoverSensor
                && (change & 0x20000000) == 0x20000000) {
            // Cover open
            if ((asb & 0x20000000) == 0x20000000) {
                if (change == 0xFFFFFFFF
                        || !super.m_bCoverOpen) {
                    // The first time at the time of opening
                    super.m_bCoverOpen = true;

                    // Send DeviceEvent
                    if (m_bDeviceEnabled) {
                        addEventObject(new StatusUpdateEvent(m_EventSource, 11));
                    }

                    // Transmit response
                    if (super.m_TransmitResponse != null) {
                        super.m_TransmitResponse.setResponse(0x00, 2);
                    }
                }
                // Count the number of opening times of a cover
                if ((asb & 0x01) == 0x01) {
                    super.m_objPrinterStat.setCoverOpenCount(2, 1);
                }
                else {
                    super.m_objPrinterStat.setCoverOpenCount(4, 1);
                }
            }
            else {
                // Cover close
                if (change == 0xFFFFFFFF
                        || super.m_bCoverOpen) {
                    // The first time at the time of closing
                    super.m_bCoverOpen = false;

                    if (change != 0xFFFFFFFF) {
                        m_bChangeCoverOpen = true;
                    }

                    // Send DeviceEvent
                    if (m_bDeviceEnabled) {
                        addEventObject(new StatusUpdateEvent(m_EventSource, 12));
                    }
                }
            }
        }

        // Receipt paper end / near end
        if (super.m_bCapRecPresent
                && ((change & 0x400) == 0x400 || (change & 0x100) == 0x100)) {
            if ((asb & 0x400) == 0
                    && (asb & 0x100) == 0) {
                // Receipt paper detected
                if (change == 0xFFFFFFFF
                        || super.m_bRecEmpty
                        || super.m_bRecNearEnd) {
                    // At the time, the status is changed form empty to detected
                    super.m_bRecEmpty = false;
                    super.m_bRecNearEnd = false;

                    // Send DeviceEvent
                    if (m_bDeviceEnabled
                            && (super.m_bCapRecEmptySensor
                                    || super.m_bCapRecNearEndSensor)) {
                        addEventObject(new StatusUpdateEvent(m_EventSource, 26));
                    }
                }
            }
            else if ((asb & 0x400) == 0x400) {
                // Receipt paper empty
                super.m_bRecNearEnd = false;

                if (change == 0xFFFFFFFF
                        || !super.m_bRecEmpty) {
                    // At the time, the status is changed form detected to empty
                    super.m_bRecEmpty = true;

                    // Send DeviceEvent
                    if (m_bDeviceEnabled
                            && super.m_bCapRecEmptySensor) {
                        addEventObject(new StatusUpdateEvent(m_EventSource, 24));
                    }

                    // Transmit response
                    if (super.m_TransmitResponse != null) {
                        super.m_TransmitResponse.setResponse(0x00, 0x02);
                    }
                }
            }
            else if ((asb & 0x100) == 0x100) {
                // Receipt paper near end
                super.m_bRecEmpty = false;

                if (change == 0xFFFFFFFF
                        || !super.m_bRecNearEnd) {
                    // At the time, the status is changed form normal to near end
                    super.m_bRecNearEnd = true;

                    // Send DeviceEvent
                    if (m_bDeviceEnabled
                            && super.m_bCapRecNearEndSensor) {
                        addEventObject(new StatusUpdateEvent(m_EventSource, 25));
                    }
                }
            }
        }

        // Home position error
        if ((change & 0x40000) == 0x40000) {
            // Error
            if ((asb & 0x40000) == 0x40000) {
                super.m_bOnMechanical = true;

                // Transmit response
                if (super.m_TransmitResponse != null) {
                    super.m_TransmitResponse.setResponse(0x00, 0x02);
                }

                super.m_objPrinterStat.setHomeErrorCount(1);
            }
            else {

                super.m_bOnMechanical = false;
            }
        }

        // Cutter error
        if ((change & 0x80000) == 0x80000) {
            // Error
            if ((asb & 0x80000) == 0x80000) {
                super.m_bOnCutter = true;

                // Transmit response
                if (super.m_TransmitResponse != null) {
                    super.m_TransmitResponse.setResponse(0x00, 0x02);
                }

                super.m_objPrinterStat.setFailedPaperCutCount(1);
            }
            else {
                super.m_bOnCutter = false;
            }
        }

        // Unrecoverable error
        if ((change & 0x200000) == 0x200000) {
            if ((asb & 0x200000) == 0x200000) {
                super.m_bOnUnRecover = true;

                // Transmit response
                if (super.m_TransmitResponse != null) {
                    super.m_TransmitResponse.setResponse(0x00, 0x02);
                }

                super.m_objPrinterStat.setPrinterFaultCount(1);
            }
            else {
                super.m_bOnUnRecover = false;
            }
        }

        // Auto-recoverable error
        if ((change & 0x400000) == 0x400000) {
            if ((asb & 0x400000) == 0x400000) {
                super.m_bOnAutomatical = true;

                // Transmit response
                if (super.m_TransmitResponse != null) {
                    super.m_TransmitResponse.setResponse(0x00, 0x02);
                }

                if (super.m_bCapCoverSensor && (asb & 0x20000000) != 0x20000000) {
                    super.m_objPrinterStat.setMaxTempCount(1);
                }
            }
            else {
                super.m_bOnAutomatical = false;
            }
        }

        if (super.m_bCapSlpPresent) {
            checkSlipCondition(asb, change);
        }
    }

    protected void checkSlipCondition(int asb, int change) {
        // Slip selected
        if ((change & 0x01) == 0x01) {
            if ((asb & 0x01) == 0x01) {
                super.m_bOnSelectSlp = false;
            }
            else {
                super.m_bOnSelectSlp = true;
                super.m_bRetryBeginRemoval = false;
            }
        }

        // Is SLIP printing?
        if ((change & 0x02) == 0x02) {
            if ((asb & 0x02) == 0x02) {
                super.m_bOnSlpPrint = false;
            }
            else {
                super.m_bOnSlpPrint = true;
                super.m_iCurrentStation = 4;
                super.m_bEjectingSlip = false;
            }
        }

        // Wait for insertion
        if ((change & 0x200) == 0x200) {
            if ((asb & 0x200) == 0x200) {
                m_bOnWaitInsert = true;
            }
            else {
                m_bOnWaitInsert = false;
            }
        }

        // Wait for removal
        if ((change & 0x800) == 0x800) {
            if ((asb & 0x800) == 0x800) {
                m_bOnWaitRemove = true;
            }
            else {
                m_bOnWaitRemove = false;
            }
        }

        // Cancel online processing
        if (!super.m_bOnSlpPrint && super.m_bOnSelectSlp) {

        }
        else {
            if (super.m_bOnOffLine == true
                    && (asb & 0x08000000) == 0) {
                super.m_bOnOffLine = false;
            }
        }

        // change positioning -> not positioning
        if (m_bPositioning) {
            if (!super.m_bOnSlpPrint) {
                m_bNowChangeSide = true;
            }
            else if (super.m_bOnSlpPrint
                    && m_bNowChangeSide) {
                m_bPositioning = false;
                m_bNowChangeSide = false;
                super.m_iSlpPrintSide = 2;
            }
            else {
                // Do nothing.
            }

            // Both TOF and BOF report no paper: stop positioning.
            if ((asb & 0x2000) == 0x2000
                    && (asb & 0x4000) == 0x4000) {
                super.m_bOnSlpTOF = false;
                super.m_bOnSlpBOF = false;

                m_bPositioning = false;
                m_bNowChangeSide = false;
            }

        }

        // Not a positioning status, Set the TOF sensor
        if (!m_bPositioning) {
            if (super.m_iSlpPrintSide != 2) {
                // TOF sensor
                if ((asb & 0x2000) == 0x2000) {
                    super.m_bOnSlpTOF = false;
                }
                else {
                    super.m_bOnSlpTOF = true;
                }

                // BOF sensor
                if ((asb & 0x4000) == 0x4000) {
                    super.m_bOnSlpBOF = false;
                }
                else {
                    super.m_bOnSlpBOF = true;
                }
            }
            else {
                // Back side: TOF decides both sensors.
                if ((asb & 0x2000) == 0x2000) {
                    super.m_bOnSlpTOF = false;
                    super.m_bOnSlpBOF = false;
                }
                else {
                    super.m_bOnSlpTOF = true;
                    super.m_bOnSlpBOF = true;
                }
            }

            // Set maintenance slip near end
            boolean bWasEmpty = super.m_bSlpEmpty;
            boolean bWasNearEnd = super.m_bSlpNearEnd;

            // There is no paper.
            if (super.m_bSlpEmpty) {
                // Paper detected again by TOF and BOF.
                if ((asb & 0x6000) == 0
                        && ((change & 0x6000) != 0)) {
                    super.m_bSlpEmpty = false;
                }
                else {
                    //
                }
            }
            else {
                // There is paper.
                if (super.m_bPrintingSlip) {
                    // The slip was released while printing, or removed after ejection.
                    if (((change & 0x02) == 0x02) && ((asb & 0x02) == 0x02) && !super.m_bEjectingSlip
                            || ((change & 0x800) == 0x800) && ((asb & 0x800) == 0x800) && super.m_bEjectingSlip) {
                        super.m_bSlpEmpty = true;

                        // NeedFeed Clear
                        setSlipNeedFeed(false);

                        // Transmit response.
                        if (super.m_TransmitResponse != null) {
                            super.m_TransmitResponse.setResponse(0x00, 0x02);
                        }

                        // Clear the send buffer.
                        if (m_bDeviceEnabled && m_iPortType != 3) {
                            sendBufferClearForUSB(true);
                        }
                        super.m_bPrintingSlip = false;
                    }
                }
                else {
                    if (super.m_bOnSelectSlp && !m_bOnWaitInsert || m_bMicrMode) {
                        if ((asb & 0x6000) == 0x6000 && !super.m_bOnSlpPrint) {
                            super.m_bSlpEmpty = true;
                        }
                        else {
                            //
                        }
                    }
                    else {
                        // TOF changed to no paper.
                        if ((asb & 0x2000) == 0x2000 && (change & 0x2000) == 0x2000) {
                            super.m_bSlpEmpty = true;
                        }
                    }
                }
            }

            // The last line is detected near the BOF.
            if (super.m_bOnSlpPrint) {
                if (!super.m_bOnSlpBOF) {
                    super.m_bSlpNearEnd = true;
                }
                else {
                    super.m_bSlpNearEnd = false;
                }
            }

            // Empty
            if (super.m_bSlpEmpty) {
                if (bWasEmpty && change != 0xFFFFFFFF) {
                    //
                }
                else {
                    super.m_bSlpNearEnd = false;
                    // Send DeviceEvent
                    if (super.m_bCapSlpEmptySensor && m_bDeviceEnabled) {
                        addEventObject(new StatusUpdateEvent(m_EventSource, 27));
                    }
                }
            }
            else {
                // Near end
                if (super.m_bSlpNearEnd) {
                    if ((bWasNearEnd && change != 0xFFFFFFFF)) {
                        //
                    }
                    else {
                        // Send DeviceEvent
                        if (m_bDeviceEnabled && super.m_bCapSlpNearEndSensor) {
                            addEventObject(new StatusUpdateEvent(m_EventSource, 28));
                        }
                    }
                }
                else {
                    // PaperOK
                    if ((bWasEmpty || bWasNearEnd || change == 0xFFFFFFFF)
                            && m_bDeviceEnabled
                            && (super.m_bCapSlpEmptySensor || super.m_bCapSlpNearEndSensor)) {
                        addEventObject(new StatusUpdateEvent(m_EventSource, 29));
                    }
                }
            }
        }

        if (false == super.m_bOnSelectSlp && !super.m_bOnSlpTOF) {
            if (super.m_iCurrentStation == 4) {
                super.m_iCurrentStation = 2;
            }

            setSlipConfigration(1);
            super.m_iSlpPrintSide = 0;
            m_iChangeSideCount = 0;
        }
    }

    protected void checkInkASB(int asb, boolean isInit) {
        super.m_iInkASB = asb;
        int custom1Sta = 0x10000000;

        if (super.m_iCapRecColor != 0) {
            int recColorSta = checkPrimaryInkASB(asb);
            if ((super.m_iCapRecColor & 0x02) == 0x02) {
                custom1Sta = checkCustom1InkASB(asb);
            }

            int evt = 48;
            boolean needSendEvent = false;

            switch (recColorSta) {
            case 0:
                evt = 48;
                // Keep state 4 until the cover has been opened and closed.
                if (super.m_iPrimaryCartridgeState == 4 && !m_bChangeCoverOpen) {
                    recColorSta = 4;
                    evt = 46;
                }
                break;
            case 1:
                evt = 45;
                break;
            case 2:
                evt = 45;
                break;
            case 4:
                evt = 46;
                break;
            case 8:
                evt = 47;
                break;
            default:
                break;
            }

            // cartridge of secondary color.
            if ((super.m_iCapRecColor & 0x02) == 0x02) {
                switch (custom1Sta) {
                case 0:
                    if (super.m_iCustom1CartridgeState == 4 && !m_bChangeCoverOpen) {
                        custom1Sta = 4;
                    }
                    if (evt == 48 && super.m_iCustom1CartridgeState == 4 && !m_bChangeCoverOpen) {
                        evt = 46;
                    }
                    break;
                case 1:
                    evt = 45;
                    break;
                case 2:
                    evt = 45;
                    break;
                case 4:
                    if (evt != 45 && evt != 47) {
                        evt = 46;
                    }
                    break;
                case 8:
                    if (evt != 45) {
                        evt = 47;
                    }
                    break;
                default:
                    break;
                }
            }

            m_bChangeCoverOpen = false;

            if (super.m_iLastCartridgeEventType != evt || isInit) {
                needSendEvent = true;
            }

            // Transmit response
            if ((evt == 45 || evt == 47) && super.m_TransmitResponse != null) {
                super.m_TransmitResponse.setResponse(0x00, 0x02);
            }

            // Send event.
            if (super.m_iCartridgeNotify == 1 && needSendEvent) {
                super.m_iLastCartridgeEventType = evt;
                if (super.m_iCapRecColor != 0) {
                    addEventObject(new StatusUpdateEvent(m_EventSource, evt));
                }
                if (super.m_iCapSlpColor != 0) {
                    addEventObject(new StatusUpdateEvent(m_EventSource, (evt + 4)));
                }
            }

            super.m_iPrimaryCartridgeState = recColorSta;
            super.m_iCustom1CartridgeState = custom1Sta;
            return;
        }
    }

    /**
     * Change power status.
     * 
     * @param evt
     *            Data and event type for change.
     */
    public void powerStatusAvailable(PowerStatusEvent evt) {
        // Change power status.
        if (m_bClaimed && evt.getValue() == 0) {
            m_bChangeCoverOpen = true;
        }

        super.powerStatusAvailable(evt);
    }

    /**
     * Print barcode 
     * @param station
     *          Printer station.
     * @param data
     *          A string which is converted to a barcode symbol.
     * @param symbology
     *          Barcode symbology.
     * @param height
     *          Row-to-row height to scale to this height, in units.
     * @param width
     *          The width is scaled to this value, in units.
     * @param alignment
     *          Horizontal position where printed. Negative numbers are standard
     *          alignment constants.
     * @param textPosition
     *          Specifies the position of the printed text.
     * @param maxChars
     *          Width of the print area, in columns.
     * 
     * @throws JposException
     */
    public synchronized void actualPrintBarcode(int station, String data, 
            int symbology, int height, int width, int alignment, int textPosition, int maxChars)
            throws JposException {
        
        // Get the station index.
        int index = super.m_PrinterSetting.getStationIndex(station);
        int rotate = 0;

        ICreateBarCode createCode = null;

        // TM-TMJ-7000.
        if ((super.m_iOrgRotateMode[index] & 0x1000) != 0) {
            rotate = super.m_iRotateMode[index];
        }
        else {
            rotate = super.m_iRotateSpecial;
        }


        // CODE128
        if (symbology == 110
                || symbology == 123) {
            if (data.length() == 0) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
            }
            else if (data.startsWith("{A") != true
                    && data.startsWith("{B") != true
                    && data.startsWith("{C") != true) {
                String prefix = new String("");

                switch (super.m_iCode128Type) {
                case 0:
                    prefix = "{A";
                    break;
                case 1:
                    prefix = "{B";
                    break;
                case 2:
                    prefix = "{C";
                    break;
                default:
                    break;
                }

                data = prefix + data;
            }
        }

        if (symbology == 201) {
            textPosition = -11;
            if ((rotate == 257 || rotate == 258)) {
                createCode = new CreateBarCodePDF(maxChars,
                        super.m_StationSetting[index].getLineWidth(),
                        1);
            }
            else {
                createCode = new CreateBarCodePDF(maxChars, // Width(columns).
                        m_iRecSidewaysMaxChars, // Width(dots).
                        1); // Print mode.
            }
            ((ICreate2DimensionalBarCode) createCode).setCodePage(super.m_iCodePage);
        }
        else if (symbology == 202
                || symbology == 501
                || symbology == 502
                || symbology == 503) {
            textPosition = -11;

            if ((rotate == 257 || rotate == 258)) {
                createCode = new CreateBarCodeMAXI(maxChars, // Width(columns).
                        super.m_StationSetting[index].getLineWidth(), // Width(dots).
                        1); // PriintMode.
            }
            else {
                createCode = new CreateBarCodeMAXI(maxChars, // Width(columns).
                        m_iRecSidewaysMaxChars, // Width(dots).
                        1); // Print mode.
            }
            ((ICreate2DimensionalBarCode) createCode).setCodePage(super.m_iCodePage);

            if (super.m_StationSetting[index].getVDPI() == 180) {
                width = 180;
                height = 167;
            }
            else if (super.m_StationSetting[index].getVDPI() == 203) {
                width = 210;
                height = 200;
            }
            else {
                width = 210;
                height = 200;
            }
        }
        else if (symbology == 504 || symbology == 505) {
            textPosition = -11;

            if ((rotate == 257 || rotate == 258)) {
                createCode = new CreateBarCodeQR(maxChars,
                        super.m_StationSetting[index].getLineWidth(),
                        1);
            }
            else {
                createCode = new CreateBarCodeQR(maxChars, // Width(columns).
                        m_iRecSidewaysMaxChars, // Width(dots).
                        1); // Print mode.
            }
            ((ICreate2DimensionalBarCode) createCode).setCodePage(super.m_iCodePage);

        }
        else {
            if (height > 255) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7004);
            }

            createCode = new CreateBarCode(maxChars, // Width(columns).
                    1); // Print mode.
        }

        ByteArray baBarcode = new ByteArray();
        ByteArray transBuffer = new ByteArray();

        createCode.setFont((byte) super.m_iCharFontType[index]);
        if ((symbology != 201)
                && (symbology != 202)
                && (symbology != 501)
                && (symbology != 502)
                && (symbology != 503)
                && (symbology != 504)
                && (symbology != 505)
                || data.length() != 0) {
            if (data.length() == 0) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
            }

            baBarcode.append(createCode.create(data, // Data.
                    symbology, // Symbology.
                    height, // Height.
                    width, // Width.
                    textPosition)); // Text position.

        }
        else {
            // Two-dimensional barcode with binary data.
            if (super.m_baBarCodeData == null
                    || super.m_baBarCodeData.length == 0) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
            }

            baBarcode.append(((ICreate2DimensionalBarCode) createCode).create(super.m_baBarCodeData, // Data.
                    symbology, // Symbology.
                    height, // Height.
                    width, // Width.
                    textPosition)); // Text position.
        }

        // Barcode width(columns)
        int lineNum = createCode.getWidth() / super.m_StationSetting[index].getHPich();

        if (lineNum > maxChars) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
        }

        // TM-TMJ-7000.
        if (alignment >= maxChars) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7006);
        }
        else if ((alignment + lineNum) > maxChars) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7006);
        }

        // The margin with right and left of barcode.
        int leftMargin = 0;
        int rightMargin = 0;

        if (rotate != 257 && rotate != 258) {
            // Add the alignment command on horizontal line. 
            if (alignment == 0) {
                // Horizontal left align.
                transBuffer.append(super.m_StationSetting[index].m_SetCmd
                        .getAlignmentCommand(0));
            }
            else if (alignment == -1) {
                transBuffer.append(super.m_StationSetting[index].m_SetCmd
                        .getAlignmentCommand(0));
            }
            else if (alignment == -2) {
                transBuffer.append(super.m_StationSetting[index].m_SetCmd
                        .getAlignmentCommand(1));
            }
            else if (alignment == -3) {
                transBuffer.append(super.m_StationSetting[index].m_SetCmd
                        .getAlignmentCommand(2));
            }
            else {
                transBuffer.append(super.m_StationSetting[index].m_SetCmd
                        .getLeftMarginCommand(alignment
                                * super.m_StationSetting[index].getHPich()));
            }
            
            transBuffer.append(baBarcode);
            
            // Restore the alignment.
            if (alignment == -2 || alignment == -3) {
                transBuffer.append(super.m_StationSetting[index].m_SetCmd
                        .getAlignmentCommand(0));
            }
            else if (alignment != 0) {
                transBuffer.append(super.m_StationSetting[index].m_SetCmd
                        .getLeftMarginCommand(0));
            }
        }
        else { // Sideways print
            // Obtaion the barcode width feed the paper before and after.
            byte[] baHeader = new byte[8];
            int vFeed = lineNum * super.m_StationSetting[index].getVPich();
            int recHPich = super.m_StationSetting[index].getLineWidth()
                    * super.m_StationSetting[index].getHPich();

            baHeader[0] = 0x00;
            baHeader[1] = 0x00;
            baHeader[2] = 0x00;
            baHeader[3] = 0x00;
            baHeader[4] = (byte) ((recHPich % 256) > 127 ? ((recHPich % 256) - 256)
                    : (recHPich % 256));
            baHeader[5] = (byte) (recHPich / 256);
            baHeader[6] = (byte) ((vFeed % 256) > 127 ? ((vFeed % 256) - 256) : (vFeed % 256));
            baHeader[7] = (byte) (vFeed / 256);

            if (rotate == 258) {
                rightMargin = createCode.getRightMargin()
                        * super.m_StationSetting[index].getVPich();
                leftMargin = createCode.getLeftMargin()
                        * super.m_StationSetting[index].getVPich();
                createCode.setLeftMargin(leftMargin);
                transBuffer.append(super.m_StationSetting[index].m_SetCmd
                        .getUnitFeedCommand(rightMargin));
            }
            else {
                rightMargin = createCode.getRightMargin()
                        * super.m_StationSetting[index].getVPich();
                leftMargin = createCode.getLeftMargin()
                        * super.m_StationSetting[index].getVPich();
                createCode.setRightMargin(rightMargin);
                transBuffer.append(super.m_StationSetting[index].m_SetCmd
                        .getUnitFeedCommand(leftMargin));
            }
                
            transBuffer.append("\u001BL\u001BT");

            if (rotate == 258) {
                transBuffer.append(0x01);
            }
            else {
                transBuffer.append(0x03);
            }

            transBuffer.append("\u001BW");
            transBuffer.append(baHeader);
            transBuffer.append("\u001D$\u0000\u0000");

            if ((symbology == 201)
                    || (symbology == 202)
                    || (symbology == 501)
                    || (symbology == 502)
                    || (symbology == 503)
                    || (symbology == 504)
                    || (symbology == 505)) {
                transBuffer.append("\u001Ba\u0000");
            }

            // Cut bitmap. 
            int feedLines = height - 21;
            if (textPosition == -12) {
                feedLines = feedLines
                        + super.m_StationSetting[index].getCharHeight() + 2;
            }

            if (feedLines < 0) {
                feedLines = 0;
            }
            else {
                if ((symbology == 201)
                        || (symbology == 202)
                        || (symbology == 501)
                        || (symbology == 502)
                        || (symbology == 503)
                        || (symbology == 504)
                        || (symbology == 505)) {
                    feedLines = 0;
                }
            }

            if (feedLines > 0) {
                transBuffer.append(super.m_StationSetting[index].m_SetCmd
                        .getUnitFeedCommand((feedLines)
                                * super.m_StationSetting[index].getHPich()));
            }

            // Total height of barcode. 
            if ((textPosition == -12)
                    || (textPosition == -13)) {
                height = height
                        + super.m_StationSetting[index].getCharHeight() + 2;
            }


            if (height > super.m_StationSetting[index].getLineWidth()) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7004);
            }

            transBuffer.append(baBarcode.getBytes());

            transBuffer.append((byte) 0x0c); // Fixed.

            // Add the height of margin.
            if (rotate == 258) {
                transBuffer.append(super.m_StationSetting[index].m_SetCmd.getUnitFeedCommand(createCode.getLeftMargin()));
            }
            else if (rotate == 257) {
                transBuffer.append(super.m_StationSetting[index].m_SetCmd.getUnitFeedCommand(createCode.getRightMargin()));
            }
        }

        // Add margin for table printing.
        if (((super.m_iOrgRotateMode[index] & 0x1000) != 0)
                && (super.m_iOrgRotateMode[index] & 0x1000) != 0
                && (rotate == 257 || rotate == 258)) {
            // Obatains rotates according to ModeRotate.
            byte[] checkRet = checkRotateCondition(index);

            // TM-TMJ-7000.
            super.m_RotateData[index].m_iCodePage = super.m_iCodePage;
            super.m_RotateData[index].m_iMapMode = super.m_iMapMode;

            if (checkRet.length != 0) {
                super.m_RotateData[index].appendRotateData(checkRet);
            }

            int textHeigth = height;
            if ((symbology != 201)
                    && (symbology != 202)
                    && (symbology != 501)
                    && (symbology != 502)
                    && (symbology != 503)
                    && (symbology != 504)
                    && (symbology != 505)) {
                if (textPosition == -13) {
                    textHeigth = height - (super.m_StationSetting[index].getCharHeight() + 2);
                }
            }
            else {
                textHeigth = 0;
            }

            int textBelow = 0;

            if (textPosition == -12) {
                textBelow = 2;
            }
   
            // Assign the target data.
            int feedBeforePrint = 0;
            int feedAfterPrint = 0;

            int xMargin = lineNum + (rightMargin / super.m_StationSetting[index].getVPich());
            
            // TM-TMJ-7000.
            if (rotate == 257) {
                feedBeforePrint = leftMargin / super.m_StationSetting[index].getVPich();
            }
            else if (rotate == 258) {
                feedAfterPrint = leftMargin / super.m_StationSetting[index].getVPich();
            }

            if (symbology == 201) {
                height = createCode.getHeight();
            }

            super.m_RotateData[index].appendBarcodeData(baBarcode.getBytes(),
                    xMargin, height, textHeigth, textBelow);

            super.m_RotateData[index].setFeedBeforePrint(feedBeforePrint);
            super.m_RotateData[index].setFeedAfterPrint(feedAfterPrint);
            setStatisticsForPrintBlock(station, lineNum, height);

            super.m_bSetRotateData[index] = true;
            if (super.m_TransData[index] != null) {
                super.m_bSetTransactionData[index] = true;
            }

            return;
        }

 
        if (super.m_bTransactionMode[index]) {
            if (station == 4
                    && super.m_TransData[index].checkSlipSide(super.m_iSlpPrintSide) != true) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
            }

            byte[] checkRet = checkTransactionCondition(index,
                    rotate);

            super.m_TransData[index].setProperties(super.m_iCodePage,
                    super.m_iMapMode,
                    super.m_StationSetting[index].getCanCR(),
                    super.m_iRecLinesToPaperCut, rotate == 259);

            if (super.m_TransData[index].getCursor() != 0) {
                super.m_TransData[index].setData(0x0A);
                super.m_TransData[index].setCursor(0);
            }

            super.m_TransData[index].setData(checkRet);
            super.m_TransData[index].setData(transBuffer.getBytes());
            super.m_bSetTransactionData[index] = true;
        }
        else {
            TransmitInfo[] suppData = new TransmitInfo[1];

            suppData[0] = getTransmitInfo(index);
            suppData[0].setMustFeed(true);
            suppData[0].setRotate180(rotate == 259);

            // Print barcode data in non-transaction mode.
            byte[] buffer = transBuffer.getBytes();
            OutputInfo output = new OutputInfo(station, // Station
                    buffer, // Data
                    super.m_iTransmitType, // TransmitType
                    suppData, // TransmitInfo
                    super.m_bAsyncMode, // AsyncMode
                    false, // Immediate
                    true, // IsTransmitResp
                    true);

            dataOutput(output);
        }

        if (symbology == 201) {
            height = createCode.getHeight();
        }

        if ((textPosition == -12)
                || (textPosition == -13)) {
            height = height + super.m_StationSetting[index].getCharHeight() + 2;
        }

        setStatisticsForPrintBlock(station, lineNum, height);
    }

    /**
     * The data is sent to printer.
     * @param output
     *            The object of OutputInfo.
     *            
     * @throws JposException
     * 
     */
    public void dataOutput(OutputInfo output) throws JposException {
        if (output.getAsyncMode() == false) {
            if (output.getImmediate() == false) {
                if (m_iState == JposConst.JPOS_S_BUSY 
                        || m_iState == JposConst.JPOS_S_ERROR) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_BUSY);
                }
            }

            if (output.getFlowControl() != 0) {
                int[] error = new int[1];
                error[0] = 1008;
                String[] detailError = new String[] { new String() };

                int errorReport = super.m_ErrorCheck.checkError(output.getStation(), error, detailError, 1);
                if (errorReport != JposConst.JPOS_SUCCESS) {
                    throw JposExceptionEx.getObject(errorReport, error[0], detailError[0]);
                }
            }
            else {
                if (super.m_bPowerOff) {
                    int[] error = new int[1];
                    error[0] = 1008;
                    String[] detailError = new String[] { new String() };

                    int errorReport = super.m_ErrorCheck.checkError(output.getStation(), error, detailError, 1);
                    if (errorReport != JposConst.JPOS_SUCCESS) {
                        throw JposExceptionEx.getObject(errorReport, error[0], detailError[0]);
                    }
                }
            }
        }

        if ((output.getAsyncMode() == true) && (output.getImmediate() == false)) {
            super.m_iOutputID++;
            synchronized (super.m_AsyncData) {
                if (m_iState == JposConst.JPOS_S_IDLE) {
                    m_iState = JposConst.JPOS_S_BUSY;
                }
                output.setOutputID(super.m_iOutputID);
                super.m_AsyncData.setData(output);
            }
        }
        else {
            // Check the station.
            if (output.getStation() > 0) {
                // It is a slip mode.
                if (super.m_iCurrentStation == 4
                        && output.getStation() != 4) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
                }

                if (super.m_iCurrentStation != 4
                        && output.getStation() == 4) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
                }
            }

            // Send data wait response.
            super.m_OutputData.output(output, true, super.m_iCurrentStation);
        }
    }

    protected int checkSlipESC(String data, int argData, int nextIndex, int[] escSize) throws JposException {
        int esc = 1;

        if (argData != -1) {
            // Decimal number.
            esc += Integer.toString(argData).length();
        }

        int count = escSize[0];
        boolean doAgain = true;

        // Sequences without a numeric argument.
        if (argData == -1) {
            if (data.startsWith("tL", nextIndex)) {
                esc += 2;
                doAgain = false;
            }
            else if (data.startsWith("bL", nextIndex)) {
                esc += 2;
                doAgain = false;
            }
            else if (data.startsWith("sL", nextIndex)) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Stamp is not supported.");
            }
            else if (data.startsWith("bC", nextIndex)) {
                if (!super.m_bCapSlpBold) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Bold is not supported.");
                }
                esc += 2;
                doAgain = false;
            }
            else if (data.startsWith("iC", nextIndex)) {
                if (!super.m_bCapSlpItalic) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Italic is not supported.");
                }
                esc += 2;
                doAgain = false;
            }
            else if (data.startsWith("rvC", nextIndex)) {
                if (super.m_StationSetting[2].m_SetCmd.m_strReverse == null) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Reverse video is not supported.");
                }

                esc += 3;
                doAgain = false;
            }
            else if (data.startsWith("tbC", nextIndex)) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Subscript is not supported.");
            }
            else if (data.startsWith("tpC", nextIndex)) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Superscript video is not supported.");
            }
            else if (data.startsWith("cA", nextIndex)) {
                if (super.m_StationSetting[2].m_SetCmd.m_strAlignment == null) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Center is not supported.");
                }
                esc += 2;
                doAgain = false;
            }
            else if (data.startsWith("rA", nextIndex)) {
                if (super.m_StationSetting[2].m_SetCmd.m_strAlignment == null) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Right is not supported.");
                }
                esc += 2;
                doAgain = false;
            }
            else if (data.startsWith("N", nextIndex)) {
                esc += 1;
                doAgain = false;
            }
        }

        if (doAgain) {
            if (data.startsWith("P", nextIndex)) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Cut is not supported.");
            }
            else if (data.startsWith("fP", nextIndex)) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed and cut is not supported.");
            }
            else if (data.startsWith("sP", nextIndex)) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed, cut and stamp is not supported.");
            }
            else if (data.startsWith("B", nextIndex)) {
                // Check bitmap number.
                if (argData < 1
                        || argData > super.m_StationSetting[2].m_SetCmd.m_iTempBmpInfoNum
                        || !super.m_bCapSlpBitmap) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Bitmap number is not supported.");
                }
                else if (super.m_iSlpPrintSide == 2) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Bitmap number is not supported.");
                }

                esc++;
                count = 0;
            }
            else if (data.startsWith("lF", nextIndex)) {
                if (super.m_StationSetting[2].m_SetCmd.m_strLineFeed == null) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
                }

                if (argData > 9999) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
                }

                esc += 2;

                if (argData != 0) {
                    count = 0;
                }
            }
            else if (data.startsWith("uF", nextIndex)) {
                if (super.m_StationSetting[2].m_SetCmd.m_strUnitFeed == null) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
                }

                if (argData > 9999) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
                }

                esc += 2;
                if (argData != 0) {
                    count = 0;
                }
            }
            else if (data.startsWith("E", nextIndex)) {
                if (argData == -1) {
                    argData = 1;
                }
                else if (argData > 999) {
                    argData = 999;
                }

                // Some datas exist after argData.
                if (data.length() <= (nextIndex + argData)) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
                            "Embedded data length is shorter than specified length.");
                }

                esc += argData + 1; // Number of argData and characters.
            }
            else if (data.startsWith("rF", nextIndex)) {
                if (super.m_StationSetting[2].m_SetCmd.m_strReverseFeed == null) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
                }

                esc += 2;

                if (argData > super.m_StationSetting[2].m_SetCmd.m_iMaxReverseFeed) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
                }

                if (argData != 0) {
                    count = 0;
                }
            }
            else if (data.startsWith("fT", nextIndex)) {
                if (super.m_StationSetting[2].m_SetCmd.m_strFontType == null) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Font set is not supported.");
                }

                esc += 2;
            }
            else if (data.startsWith("uC", nextIndex)) {
                if (!super.m_bCapSlpUnderline) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Underline is not supported.");
                }

                if (argData > super.m_StationSetting[2].m_SetCmd.m_iMaxUnderLine) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Underline is not supported.");
                }

                esc += 2;
            }
            else if (data.startsWith("rC", nextIndex)) {
                if (!super.m_bCapSlp2Color) {
                    if (argData != 1) {
                        throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "This color is not supported.");
                    }
                    else {
                        esc += 2;
                    }
                }
                else {
                    if (argData != -1 && argData != 1 && argData != 2) {
                        throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "This color is not supported.");
                    }
                    esc += 2;
                }
            }
            else if (data.startsWith("sC", nextIndex)) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "shadow is not supported.");
            }
            else if (data.startsWith("C", nextIndex)) {
                if (argData < 1 || argData > 4) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "fontsize is not supported.");
                }
                esc += 1;
            }
            else if (data.startsWith("hC", nextIndex)) {
                if (super.m_StationSetting[2].m_SetCmd.m_strFontSize == null && (argData == 0 || argData > 2)) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
                }
                if (argData > super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth || argData == 0) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
                }
                esc += 2;
            }
            else if (data.startsWith("vC", nextIndex)) {
                if (super.m_StationSetting[2].m_SetCmd.m_strFontSize == null && (argData == 0 || argData > 2)) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
                }
                if (argData > super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight || argData == 0) {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
                }
                esc += 2;
            }
            else if (data.startsWith("fC", nextIndex)) {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Full color is not supported.");
            }
            else {
                throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Escape sequence is not supported.");
            }
        }

        escSize[0] = esc;
        return count;
    }
}
