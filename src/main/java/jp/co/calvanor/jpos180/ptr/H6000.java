package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.ICommForHWReset;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterConditionFactory;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;

/** The H6000 specific printer service class. */
public class H6000 extends BasePrinterService {

    protected volatile boolean m_bPositioning = false;

    protected volatile boolean m_bNowChangeSide = false;


    protected volatile boolean m_bScanning = false;

    protected volatile boolean m_bMicrMode = false;


    protected volatile int m_iRemainSlipSize = -1;

    /**
     * Constructor
     */
    public H6000() {

        super.m_bASBSupport = true;

        //station information
        super.m_StationSetting[0] = new StationSetting(2);
        super.m_StationSetting[2] = new StationSetting(4);

        //transmit information
        super.m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();
        super.m_PrinterTransInfo.m_TransmitInfo[2] = new TransmitInfo();

        // Device Information
        m_strDeviceServiceDescription = "";
        m_iDeviceServiceVersion = 1008103; // Version 1.8.103
        m_strPhysicalDeviceDescription = "";
        super.m_iPtrStations = 6;
        super.m_iCapBitmapStation = 6;
        super.m_iCapBarCodeStation = 6;
        super.m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110";
        super.m_strSupportSymbology[2] = "101,102,103,104,106,107,108,109,110";
    }

    /**
     * Reads JavaPOS Property file.
     * @param pn Physical Device Name
     */
    protected void readJposEntry(String pn) {
        super.readJposEntry(pn);
        super.m_ErrorCheck = PrinterConditionFactory.getInstance(m_strPhysicalDeviceName);
    }

    /**
     * Set Common Properties for H6000
     */
    protected void setCommonProperties() {
        super.setCommonProperties();

        // Posprinter Capability
        super.m_bCapCoverSensor = true;
        super.m_bCapTransaction = true;

        // Receipt Capability
        super.m_bCapRecPresent = true;
        super.m_bCapRecBarCode = true;
        super.m_bCapRecBitmap = true;
        super.m_bCapRecBold = true;
        super.m_bCapRecDhigh = true;
        super.m_bCapRecDwide = true;
        super.m_bCapRecDwideDhigh = true;
        super.m_bCapRecEmptySensor = true;
        super.m_bCapRecLeft90 = true;
        super.m_bCapRecNearEndSensor = true;
        super.m_bCapRecPapercut = true;
        super.m_bCapRecRight90 = true;
        super.m_bCapRecRotate180 = true;
        super.m_bCapRecUnderline = true;
        super.m_iCapRecColor = 1;

        // Slip Capability
        super.m_bCapSlpBitmap = true;
        super.m_bCapSlpBarCode = true;
        super.m_bCapSlpBold = true;
        super.m_bCapSlpDhigh = true;
        super.m_bCapSlpDwide = true;
        super.m_bCapSlpDwideDhigh = true;
        super.m_bCapSlpEmptySensor = true;
        super.m_bCapSlpFullslip = true;
        super.m_bCapSlpNearEndSensor = true;
        super.m_bCapSlpPresent = true;
        super.m_bCapSlpLeft90 = true;
        super.m_bCapSlpRight90 = true;
        super.m_bCapSlpRotate180 = true;
        super.m_bCapSlpUnderline = true;
        super.m_iCapSlpColor = 1;
        super.m_bCapSlpBothSidesPrint = false;
    }

    /**
     * Set Printer Specific Properties for H6000
     */
    protected void setSpecificProperties() {

        // Receipt Station
        setCharacterSetProperties(super.m_iKanjiType);

        switch(super.m_iPaperSize) {
            case 58:
                super.m_iLineChars[0] = 30;
                super.m_strRecLineCharsList = "30,40";
                super.m_iRecLineWidth = 360;
                super.m_iRecSidewaysMaxLines = 360;
                break;
            default:
                super.m_iPaperSize = 80;
                super.m_iLineChars[0] = 42;
                super.m_strRecLineCharsList = "42,56";
                super.m_iRecLineWidth = 512;
                super.m_iRecSidewaysMaxLines = 512;
                break;
        }
        super.m_iLineHeight[0] = 24;
        super.m_iLineSpacing[0] = 30;
        super.m_iRecLinesToPaperCut = 109;
        super.m_iRecSidewaysMaxChars = 831;
        super.m_strRecBarCodeRotationList = "0,R90,L90,180";
        super.m_strRecBitmapRotationList = "0,R90,L90,180";


        // Slip Station
        super.m_iLineChars[2] = 45;
        super.m_strSlpLineCharsList = "45";
        super.m_iLineHeight[2] = 9;
        super.m_iLineSpacing[2] = 12;
        super.m_iSlpLineWidth = 270;
        super.m_iSlpLinesNearEndToEnd = 167;
        super.m_iSlpSidewaysMaxChars = 704;
        super.m_iSlpSidewaysMaxLines = 270;
        super.m_strSlpBarCodeRotationList = "0,R90,L90,180";
        super.m_strSlpBitmapRotationList = "0,R90,L90,180";
    }

    protected void setCharacterSetProperties(int keiType) {
        switch( super.m_iKanjiType ) {
            case 0:
                super.m_strCharacterSetList = "437,850,858,860,863,865";
                super.m_iCapCharacterSet = 998; //ASCII
                super.m_iCharacterSet = 437;
                super.m_iCodePage = 0; // 0 means code0
                break;
            case 1:
                super.m_strCharacterSetList = "437,850,858,860,863,865,932";
                super.m_iCapCharacterSet = 11; //ASCII + KANJI
                super.m_iCharacterSet = 932;
                super.m_iCodePage = 6; // 6 means code6
                break;
            case 2:
                super.m_strCharacterSetList = "437,850,858,860,863,865,936";
                super.m_iCapCharacterSet = 11; //ASCII + KANJI
                super.m_iCharacterSet = 936;
                super.m_iCodePage = 7; // 7 means code7
                break;
            case 3:
                super.m_strCharacterSetList = "437,850,858,860,863,865,950";
                super.m_iCapCharacterSet = 11; //ASCII + KANJI
                super.m_iCharacterSet = 950;
                super.m_iCodePage = 8; // 8 means code8
                break;
            default:
                break;
        }
    }

    /**
     * Set JavaPOS Default Properties.
     */
    protected void setJposSetting() {

        // for Receipt Station
        super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
        super.m_PrinterSetting.setInternational(false);
        super.m_PrinterSetting.setStopPrintingSensor(252);

        super.m_StationSetting[0].set2Color(false);
        super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
        super.m_StationSetting[0].setDPIInfomation(180, 180, 2, 1);
        super.m_StationSetting[0].setLetterQuality(false);
        super.m_StationSetting[0].setLineChars(0);
        super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth,
            super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars);
        super.m_StationSetting[0].setPaperSize(super.m_iPaperSize);
        super.m_StationSetting[0].setRotate180Infomation(true, true, true);
        super.m_StationSetting[0].setSidewayInfomation(true, true, true);
        super.m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);
        super.m_StationSetting[0].setCanCR(false);

        super.m_StationSetting[0].setFontSize(0, 12, 24, 21);
        super.m_StationSetting[0].setFontSize(1, 9, 17, 16);

        // for Slip Station
        super.m_StationSetting[2].set2Color(false);
        super.m_StationSetting[2].setCharcterInfomation(6, 9, 9);
        super.m_StationSetting[2].setDPIInfomation(72, 80, 2, 2);
        super.m_StationSetting[2].setLetterQuality(false);
        super.m_StationSetting[2].setLineChars(0);
        super.m_StationSetting[2].setLineInfomation(super.m_iSlpLineWidth,
            super.m_iLineSpacing[2], super.m_iSlpSidewaysMaxChars);
        super.m_StationSetting[2].setPaperSize(0);
        super.m_StationSetting[2].setRotate180Infomation(true, true, true);
        super.m_StationSetting[2].setSidewayInfomation(true, false, true);
        super.m_StationSetting[2].setDoubleCharcterInfomation(8, 16, 16);
        super.m_StationSetting[2].setCanCR(true);

        super.m_StationSetting[2].setFontSize(0, 6, 9, 9);

        //for Transmit and Transaction
        super.m_PrinterTransInfo.setSameLetterQuality(false);


        //for Print Command
        // Rreceipt
        super.m_StationSetting[0].m_SetCmd.m_strFont = "\u001BM";
        super.m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
        super.m_StationSetting[0].m_SetCmd.m_strLineSpace = "\u001B3";
        super.m_StationSetting[0].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000";
        super.m_StationSetting[0].m_SetCmd.m_strHighQuality = "\u001Db\u0001";
        super.m_StationSetting[0].m_SetCmd.m_strLowQuality = "\u001Db\u0000";
        super.m_StationSetting[0].m_SetCmd.m_strCutter = "\u001DV";
        super.m_StationSetting[0].m_SetCmd.m_strStamp = null;
        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;
        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;
        super.m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
        super.m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
        super.m_StationSetting[0].m_SetCmd.m_strLineFeed = "\u001Bd";
        super.m_StationSetting[0].m_SetCmd.m_strUnitFeed = "\u001BJ";
        super.m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;
        super.m_StationSetting[0].m_SetCmd.m_strFontType = null;
        super.m_StationSetting[0].m_SetCmd.m_strBold = "\u001BE";
        super.m_StationSetting[0].m_SetCmd.m_strUnderLine = "\u001B-";
        super.m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "\u001C-";
        super.m_StationSetting[0].m_SetCmd.m_strColor = null;
        super.m_StationSetting[0].m_SetCmd.m_strReverse = "\u001DB";
        super.m_StationSetting[0].m_SetCmd.m_strFontSize = "\u001D!";
        super.m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
        super.m_StationSetting[0].m_SetCmd.m_strAlignment = "\u001Ba";
        super.m_StationSetting[0].m_SetCmd.m_strLeftMargin = "\u001DL";
        super.m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = "\u001Bc1\u0002";
        super.m_StationSetting[0].m_SetCmd.m_strSelectSheet = "\u001Bc0\u0002";
        super.m_StationSetting[0].m_SetCmd.m_strCharHeight = null;

        super.m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
        super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
        super.m_StationSetting[0].m_SetCmd.m_bKanji = super.m_iKanjiType != 0;
        super.m_StationSetting[0].m_SetCmd.m_b2Color = false;
        super.m_StationSetting[0].m_SetCmd.resetAll();

        // Slip
        super.m_StationSetting[2].m_SetCmd.m_strFont = "\u001B!";
        super.m_StationSetting[2].m_SetCmd.m_strFontForDouble = null;
        super.m_StationSetting[2].m_SetCmd.m_strLineSpace = "\u001B3";
        super.m_StationSetting[2].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000";
        super.m_StationSetting[2].m_SetCmd.m_strHighQuality = "\u001BU\u0001";
        super.m_StationSetting[2].m_SetCmd.m_strLowQuality = "\u001BU\u0000";
        super.m_StationSetting[2].m_SetCmd.m_strCutter = null;
        super.m_StationSetting[2].m_SetCmd.m_strStamp = null;
        super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[0] = null;
        super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[1] = null;
        super.m_StationSetting[2].m_SetCmd.m_strTopLogo = "";
        super.m_StationSetting[2].m_SetCmd.m_strBottomLogo = "";
        super.m_StationSetting[2].m_SetCmd.m_strLineFeed = "\u001Bd";
        super.m_StationSetting[2].m_SetCmd.m_strUnitFeed = "\u001BJ";
        super.m_StationSetting[2].m_SetCmd.m_strReverseFeed = "\u001Be";
        super.m_StationSetting[2].m_SetCmd.m_strFontType = null;
        super.m_StationSetting[2].m_SetCmd.m_strBold = "\u001B!";
        super.m_StationSetting[2].m_SetCmd.m_strUnderLine = "\u001B!";
        super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble = "\u001C!";
        super.m_StationSetting[2].m_SetCmd.m_strColor = null;
        super.m_StationSetting[2].m_SetCmd.m_strReverse = null;
        super.m_StationSetting[2].m_SetCmd.m_strFontSize = "\u001B!";
        super.m_StationSetting[2].m_SetCmd.m_strFontSizeForDouble = null;
        super.m_StationSetting[2].m_SetCmd.m_strAlignment = "\u001Ba";
        super.m_StationSetting[2].m_SetCmd.m_strLeftMargin = "\u001DL";
        super.m_StationSetting[2].m_SetCmd.m_strChangeSettigSheet = "\u001Bc1\u0004";
        super.m_StationSetting[2].m_SetCmd.m_strSelectSheet = "\u001Bc0\u0004";
        super.m_StationSetting[2].m_SetCmd.m_strCharHeight = null;
        super.m_StationSetting[2].m_SetCmd.m_strFeedToStartLine = "\u001D(G\u0002\u0000P\u0001";

        if( super.m_bReverseEject ) {
            super.m_StationSetting[2].m_SetCmd.m_strReverseEject = "\u001BF\u0001";
        } else {
            super.m_StationSetting[2].m_SetCmd.m_strReverseEject = "\u001BF\u0000";
        }

        super.m_StationSetting[2].m_SetCmd.m_bLetterQuality = false;
        super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth = 2;
        super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight = 2;
        super.m_StationSetting[2].m_SetCmd.m_iMaxUnderLine = 1;
        super.m_StationSetting[2].m_SetCmd.m_bKanji = super.m_iKanjiType != 0;
        super.m_StationSetting[2].m_SetCmd.m_b2Color = false;
        super.m_StationSetting[2].m_SetCmd.resetAll();

        // TransmitType
        if (m_iPortType == 3) {
            if (!super.m_bInputWait)
                super.m_iTransmitType = 0;
            else
                super.m_iTransmitType = 1;
        } else {
            super.m_iTransmitType = 2;
        }

        // Station type
        super.m_iStationType[0] = 1;
        super.m_iStationType[2] = 0;

        // BitmapInfo
        super.m_iCurrentBitmapType[0] = 2;
        super.m_iCurrentSetBitmapType[0] = 128;
        super.m_StationSetting[0].m_SetCmd.m_iCapBitmap = 131;
        super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 131;
        super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 131;

        super.m_iCurrentBitmapType[2] = 1;
        super.m_iCurrentSetBitmapType[2] = 128;
        super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 129;
        super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 129;
        super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 129;

        // Download Information
        super.m_bSetDownload[super.m_iStationType[0]] = false;
        super.m_bSetDownload[super.m_iStationType[2]] = false;
        super.m_iMaxDownloadWidth[0] = 255;
        super.m_iMaxDownloadHeight[0] = 48;
        super.m_iMaxDownloadSize[0] = 1536;
        super.m_iMaxDownloadWidth[2] = 255;
        super.m_iMaxDownloadHeight[2] = 255;
        super.m_iMaxDownloadSize[2] = 512;

        super.m_bHalfToon = false;

    }



    protected void initVartieties() throws JposException {
        if( super.m_PrinterInfo.getHaveEP() ) {
            super.m_bCapSlpBothSidesPrint = true;
        } else {
            super.m_bCapSlpBothSidesPrint = false;
        }

        super.m_iKanjiType = super.m_PrinterInfo.getKanjiType();
        setCharacterSetProperties(super.m_iKanjiType);
        super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
        super.m_StationSetting[0].m_SetCmd.m_bKanji =
            super.m_iKanjiType != 0;
        super.m_StationSetting[2].m_SetCmd.m_bKanji =
            super.m_iKanjiType != 0;

        if( super.m_PrinterInfo.getRomVersion() > 8 ) {
            if( super.m_iKanjiType == 0 ) {
                super.m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110,201";
            }
        }

        // older ROM versions cannot use the transaction transmit type
        if( (super.m_iTransmitType == 2) &&
            (super.m_PrinterInfo.getRomVersion() < 6) ) {
            if (!super.m_bInputWait)
                super.m_iTransmitType = 0;
            else
                super.m_iTransmitType = 1;
        }
    }

    public synchronized void directIO( int iCommand, int[] aiData, Object obj )
        throws JposException {
        checkOpenClaimEnable();

        switch (iCommand) {
            case 110:
                // select the bitmap buffer type
                if( aiData == null || aiData.length == 0 ) {
                    // Invalid Value
                    throw JposExceptionEx.getObject(106, 7002);
                }
                int iMax = 3;
                if ((aiData[0] > iMax) || (aiData[0] < 0)) {
                    // Invalid Value
                    throw JposExceptionEx.getObject(106, 1006);
                }

                if( (aiData[0] & 0x01) == 0x01 ) {
                    super.m_iCurrentSetBitmapType[0] = 128;
                    super.m_iCurrentSetBitmapType[2] = 128;
                } else {
                    super.m_iCurrentSetBitmapType[0] = 2;
                    super.m_iCurrentSetBitmapType[2] = 1;
                }
                break;

            case 301:
                // hardware reset, only when the printer reports an error
                if( m_iPortType == 2 || m_iPortType == 3 ) {
                    if (m_InputControl != null) {
                        if (((m_InputControl.getASBData() & 0x2c0000) == 0)) {
                            return; // no error
                        }
                    } else if( !super.m_bOnCutter && !super.m_bOnMechanical &&
                        !super.m_bOnUnRecover ) {
                        return;
                    }

                    if( super.m_BaseCommPort != null
                        && super.m_BaseCommPort instanceof ICommForHWReset ) {
                        ( ( ICommForHWReset ) super.m_BaseCommPort ).hardwareReset();

                        // Wait for "Online"
                        long sttime = System.currentTimeMillis();

                        try {
                            Thread.sleep( 1000 );
                        } catch( Exception ee ) {} // IGNORE
                        while ( !super.m_bOnOffLine ) {
                            try {
                                Thread.sleep( 100 );
                            } catch( Exception ee ) {} // IGNORE
                            if( ( System.currentTimeMillis() - sttime ) >= 30000 ) {
                                break;
                            }// timeout
                        }
                        if( !super.m_bOnOffLine ) {
                            throw JposExceptionEx.getObject( 111 );
                        }

                    } else {
                        throw JposExceptionEx.getObject( 106 );

                    }
                } else {
                    super.directIO(iCommand, aiData, obj);
                }
                break;
            default:
                super.directIO(iCommand, aiData, obj);
                break;
        }

    }


    /**
     * @see jpos.POSPrinter#getSlpLineChars()
     */
    public int getSlpLineChars() throws JposException {
            checkOpenClaimEnable();
            if( !super.m_bCapSlpPresent ) {
                throw JposExceptionEx.getObject(106, 1007);
            }
            if( super.m_iSlpPrintSide == 2 ) {
                return 40;
            }
            else {
                return super.getSlpLineChars();
            }
    }

    /**
     * @see jpos.POSPrinter#setSlpLineChars(int)
     */
    public synchronized void setSlpLineChars(int iSlpLeChars)
        throws JposException {
        checkOpenClaimEnable();
        if (!super.m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(106, 1007);
        }
        if( super.m_iSlpPrintSide == 2 ) {
            if (iSlpLeChars > 40) {
                throw JposExceptionEx.getObject(106, 7001);
            }
        }
        else {
            super.setSlpLineChars(iSlpLeChars);
        }

    }

    /**
     * @see jpos.POSPrinter#getSlpLineSpacing()
     */
    public int getSlpLineSpacing() throws JposException {
        checkOpenClaimEnable();

        if (!super.m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(106, 1007);
        }
        if( super.m_iSlpPrintSide == 2 ) {
            return ( changeMapMode(10,
                         super.m_StationSetting[2].getVDPI()));
        }
        else {
            return (changeMapMode(super.m_iLineSpacing[2],
                                super.m_StationSetting[2].getVDPI()));
        }
    }

    /**
     * @see jpos.POSPrinter#setSlpLineSpacing(int)
     */
    public synchronized void setSlpLineSpacing(int aiSlpLineSpacing)
        throws JposException {
        checkOpenClaimEnable();

        if (!super.m_bCapSlpPresent) {
            throw JposExceptionEx.getObject(106, 1007);
        }
        if (aiSlpLineSpacing <= 0) {
            throw JposExceptionEx.getObject(106, 7001);
        }
        if( super.m_iSlpPrintSide != 2 ) {
            super.setSlpLineSpacing(aiSlpLineSpacing);
        }
    }

    /* Impriment H6000 dependent method */
    protected void setRecCharcterFontInfo() {
        switch( super.m_iCharFontType[0] ) {
            case 0: // Font A
                super.m_iLineHeight[0] = 24;
                super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
                break;
            case 1: // Font B
                super.m_iLineHeight[0] = 17;
                super.m_StationSetting[0].setCharcterInfomation(9, 17, 16);
                break;
            default:
                break;
        }
    }

    /* Impriment H6000 dependent method */
    protected void setSlpCharcterFontInfo() {
        switch( super.m_iCharFontType[2] ) {
            case 0: // Font A
                super.m_StationSetting[2].setCharcterInfomation(6, 9, 9);
                break;
            default:
                break;
        }
    }

    protected void actualChangePrintSide(int iSide) throws JposException {
        if (super.m_iKanjiType != 0) {
            throw JposExceptionEx.getObject(106, 1006);
        }
        int iErrorCode;

        int iPreSide = super.m_iSlpPrintSide;

        // printing for the side change must run synchronously
        boolean bPreAsyncMode = super.m_bAsyncMode;
        if(super.m_bAsyncMode) {
            super.m_bAsyncMode = false;
        }
        try {
            if( iSide == 2 ) {
                if(super.m_iRotateMode[2] != 259) {
                    this.rotatePrint(4, 1);
                }
            }
            if (super.m_TransData[2] != null) {
                if( !super.m_TransData[2].checkSlipSide(iSide) ) {
                    this.transactionPrint(4, 12);
                }
            } else {
                this.transactionPrint(4, 12);
            }
        } catch( JposException ee ) {
            super.m_bAsyncMode = bPreAsyncMode;
            throw ee;
        }
        super.m_bAsyncMode = bPreAsyncMode;


        checkSlipPosition();


        ByteArray excution = new ByteArray();
        if( iSide == 1 ) {
            excution.append("\u001D(G\u0002\u00000\u0004");
        } else if( iSide == 2 ) {
            excution.append("\u001D(G\u0002\u00000\u0044");
        }

        try {
            m_bPositioning = true;
            m_bNowChangeSide = false;

            TransmitInfo[] objTLI = {
                     new TransmitInfo()};
            objTLI[0].setMustFeed( true );
            OutputInfo outputInfo =
                    new OutputInfo( 0,
                        excution.getBytes(), 0,
                        objTLI, false, false, true, true);
            super.m_iSlpPrintSide = iSide;
            dataOutput( outputInfo );

        } catch( JposException ee ) {
            super.m_iSlpPrintSide = iPreSide;
            m_bPositioning = false;
            m_bNowChangeSide = false;

            int[] aiError = new int[1];
            String[] asErrorString = new String[1];
            asErrorString[0] = new String();
            iErrorCode = super.m_ErrorCheck.checkError(
                super.m_iCurrentStation, aiError, asErrorString, 1);
            if( iErrorCode != 0 ) {
                throw JposExceptionEx.getObject(iErrorCode, aiError[0],
                    asErrorString[0]);
            } else {
                throw ee;
            }
        }

        setSlipNeedFeed(false);

        long StTime = System.currentTimeMillis();
        boolean flag = false;
        long offtime = 0;
        for(;;) {
            if (super.m_bOnSlpPrint) {
                if (offtime == 0) {
                    // slip detected, start timing
                    offtime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - offtime > 500) {
                    // slip stayed in place long enough
                    flag = true;
                    break;
                } // End if
            } else {
                offtime = 0; // slip not in place, restart timing
            }
            if (super.m_bPowerOff || super.m_bOnUnRecover ||
                super.m_bOnCutter || super.m_bOnMechanical) {
                super.m_objPrinterStat.setFailedPrintSideChangeCount(1);
                m_bPositioning = false;

                int[] aiError = new int[1];
                String[] asErrorString = new String[1];
                asErrorString[0] = new String();
                iErrorCode = super.m_ErrorCheck.checkError(
                    -1, aiError, asErrorString, 1);
                if( iErrorCode != 0 ) {
                    throw JposExceptionEx.getObject(iErrorCode, aiError[0],
                        asErrorString[0]);
                } else {
                    throw JposExceptionEx.getObject(108, "The device is off-line.");
                }
            }
            try {
                Thread.sleep(10);
            } catch (Exception ee) {}// IGNORE
            if ((System.currentTimeMillis() - StTime) >= 10000) {
                break;
            }
        }//End for

        if (!flag) {
            super.m_objPrinterStat.setFailedPrintSideChangeCount(1);
            throw JposExceptionEx.getObject(111, "Failed to change the print side.");
        }

        setSlipConfigration(iSide);


        super.m_iSlpPrintSide = iSide;
    }

    public void setSlipPositioningFlag(boolean bFlag) {
        m_bPositioning = bFlag;
        if( bFlag ) {
            super.m_iSlpPrintSide = 2;
        } else {
            if( super.m_bOnSlpPrint ) {
                super.m_iSlpPrintSide = 1;
            } else {
                super.m_iSlpPrintSide = 0;
            }
        }
    }

    public void setSlipNeedFeed(boolean aFlag) {
        if (super.m_OutputData != null) {
            super.m_OutputData.setSlipNeedFeed(aFlag);
        }
    }

    public void dataUpdate(PrinterInputEvent event) {
        if( event.getKind() == 1 ) {
            int current = event.getNewValue();
            int change = event.getChangeValue();
            // cover open together with the mechanical error bit: ignore the mechanical error
            if( ( change != -1 || change != 0 ) &&
                ( current & 0x20040000 ) == 0x20040000 &&
                ( change & 0x20040000 ) == 0x20040000 ) {
                     current = (current & (~0x40000));
                     change = (change & (~0x40000));
            }


            super.m_ErrorCheck.setASB(current);
            checkASB(current, change);

            // for USB
            if( ( ( m_iPortType == 2 ) ||
                ( m_iPortType == 0 ) ) &&
                super.m_PrinterInfo.getSupportDLE_DC4() ) {
                int currentStatus = event.getNewValue();
                int changeOfStatus = event.getChangeValue();
                if( changeOfStatus != -1 || changeOfStatus != 0 ) {
                    if( ( currentStatus & 0x20040400 ) != 0 &&
                        ( changeOfStatus & 0x20040400 ) != 0 ) {
                        if( ( currentStatus & 0x20040000 ) == 0x20040000 &&
                            ( changeOfStatus & 0x20040000 ) == 0x20040000 ) {
                            if( !super.m_bSendBufferClearForUSB ) {
                                sendBufferClearForUSB(true);
                                super.m_bSendCleaData = false;
                            } else {
                                super.m_bSendCleaData = true;
                            }
                        } else if( ( currentStatus & 0x20000000 ) != 0 &&
                                   ( changeOfStatus & 0x20000000 ) != 0 ||
                                   ( currentStatus & 0x400 ) != 0 &&
                                   ( changeOfStatus & 0x400 ) != 0 ) {
                            super.m_bSendCleaData = true;
                        } else if( ( currentStatus & 0x40000 ) != 0 &&
                                   ( changeOfStatus & 0x40000 ) != 0 &&
                                   super.m_bSendCleaData &&
                                   !super.m_bSendBufferClearForUSB ) {
                            sendBufferClearForUSB(true);
                            super.m_bSendCleaData = false;
                        }
                    } else if( ( currentStatus & 0x20040400 ) == 0 &&
                               ( changeOfStatus & 0x20040400 ) != 0 ) {
                        if( !super.m_bSendBufferClearForUSB && super.m_bSendCleaData ) {
                            sendBufferClearForUSB(true);
                        }
                        super.m_bSendCleaData = false;
                    }
                }
            }
        } else if( event.getKind() == 5 ) {
            byte bData = event.getByte();
            super.m_ErrorCheck.setASBEx(bData);
            if( ( bData & 1 ) != 0 ) {
                m_bMicrMode = false;
            } else {
                m_bMicrMode = true;
            }
        }
        // for remaining slip
        else if( event.getKind() == 8 ) {
            if( !m_bClaimed ) {
                return;
            }

            byte[] receiveData = event.getData();
            // Remaining slip response
            if( receiveData[0] == '7' && receiveData[1] == '+' ) {
                int iData = 0;
                for( int i = 2; i < receiveData.length - 1; i++ ) {
                    iData = iData * 10 + receiveData[i] - '0';
                }
                m_iRemainSlipSize = iData;
            } else {
                super.dataUpdate(event);
            }
        } else {
            super.dataUpdate(event);
        } // End if
    }


    /**
     * Check interrupt request data from Printer
     *
     * @param iASB ASB data received from Printer
     * @param iChangedData changed bits, or -1 to evaluate all bits
     */
    protected void checkASB(int iASB, int iChangedData) {
        super.m_iASB = iASB;

        // online / offline
        if( ( iChangedData & 0x8000000 ) == 0x8000000 ) {
            if( ( iASB & 0x8000000 ) == 0x8000000 ) {
                super.m_bOnOffLine = true;
            } else {
                super.m_bOnOffLine = false;
            }
        }

        // cover open
        if( super.m_bCapCoverSensor &&
            ( iChangedData & 0x20000000 ) == 0x20000000 ) {
            if( ( iASB & 0x20000000 ) == 0x20000000 ) {
                if( iChangedData == -1 ||
                    !super.m_bCoverOpen ) {
                    super.m_bCoverOpen = true;
                    if( m_bDeviceEnabled ) {
                        addEventObject(
                            new StatusUpdateEvent(
                                m_EventSource, 11));
                    }
                    if( super.m_TransmitResponse != null ) {
                        super.m_TransmitResponse
                            .setResponse(0, 2);
                    }
                }


                if( ( iASB & 1 ) == 0x01 ) {
                    super.m_objPrinterStat.setCoverOpenCount( 2, 1 );
                } else {
                    super.m_objPrinterStat.setCoverOpenCount( 4, 1 );
                }


            } else {
                if( iChangedData == -1 ||
                    super.m_bCoverOpen ) {
                    super.m_bCoverOpen = false;
                    if( m_bDeviceEnabled ) {
                        addEventObject(
                            new StatusUpdateEvent(
                                m_EventSource, 12));
                    }
                }
            }
        }


        // receipt paper empty / near end
        if( ( super.m_bCapRecPresent ) &&
            ( ( iChangedData & 0x400 ) == 0x400 ||
                ( iChangedData & 0x200 ) == 0x200 ) ) {
            if( ( iASB & 0x400 ) == 0 &&
                ( iASB & 0x200 ) == 0 ) {
                if( iChangedData == -1 ||
                    super.m_bRecEmpty ||
                    super.m_bRecNearEnd ) {
                    super.m_bRecEmpty = false;
                    super.m_bRecNearEnd = false;
                    if( m_bDeviceEnabled ) {
                        if( super.m_bCapRecEmptySensor ||
                            super.m_bCapRecNearEndSensor ) {
                            addEventObject(
                                new StatusUpdateEvent(
                                    m_EventSource, 26));
                        }
                    }
                }
            } else if( ( iASB & 0x400 ) == 0x400 ) {
                super.m_bRecNearEnd = false;
                if( iChangedData == -1 ||
                    !super.m_bRecEmpty ) {
                    super.m_bRecEmpty = true;

                    if( m_bDeviceEnabled ) {
                        if( super.m_bCapRecEmptySensor ) {
                            addEventObject(
                                new StatusUpdateEvent(
                                    m_EventSource, 24));
                        }
                    }
                    if( super.m_TransmitResponse != null ) {
                        super.m_TransmitResponse.setResponse(0, 2);
                    }
                }
            } else if( ( iASB & 0x200 ) == 0x200 ) {
                super.m_bRecEmpty = false;
                if( iChangedData == -1 ||
                    !super.m_bRecNearEnd ) {
                    super.m_bRecNearEnd = true;
                    if( m_bDeviceEnabled ) {
                        if( super.m_bCapRecNearEndSensor ) {
                            addEventObject(
                                new StatusUpdateEvent(
                                    m_EventSource, 25));
                        }
                    }
                }

            }
        }

        // Home position error
        if( ( iChangedData & 0x40000 ) == 0x40000 ) {
            if( ( iASB & 0x40000 ) == 0x40000 ) {
                super.m_bOnMechanical = true;
                if( super.m_TransmitResponse != null ) {
                    super.m_TransmitResponse.setResponse(0, 2);
                }

                super.m_objPrinterStat.setHomeErrorCount( 1 );
            } else {
                super.m_bOnMechanical = false;
            }

        }

        // Cutter error
        if( ( iChangedData & 0x80000 ) == 0x80000 ) {
            if( ( iASB & 0x80000 ) == 0x80000 ) {
                super.m_bOnCutter = true;
                if( super.m_TransmitResponse != null ) {
                    super.m_TransmitResponse.setResponse(0, 2);
                }
                super.m_objPrinterStat.setFailedPaperCutCount( 1);
            } else {
                super.m_bOnCutter = false;
            }
        }

        // Unrecoverable error
        if( ( iChangedData & 0x200000 ) == 0x200000 ) {
            if( ( iASB & 0x200000 ) == 0x200000 ) {
                super.m_bOnUnRecover = true;
                if( super.m_TransmitResponse != null ) {
                    super.m_TransmitResponse.setResponse(0, 2);
                }
                super.m_objPrinterStat.setPrinterFaultCount( 1);
            } else {
                super.m_bOnUnRecover = false;
            }
        }

        // Automatically recoverable error
        if( ( iChangedData & 0x400000 ) == 0x400000 ) {
            if( ( iASB & 0x400000 ) == 0x400000 ) {
                super.m_bOnAutomatical = true;
                if( super.m_TransmitResponse != null ) {
                    super.m_TransmitResponse.setResponse(0, 2);
                }

                if( super.m_bCapCoverSensor ) {
                    if( ( iASB & 0x20000000 ) == 0 ) {
                        // return maxtemp
                        super.m_objPrinterStat.setMaxTempCount( 1 );
                    }
                }

            } else {
                super.m_bOnAutomatical = false;
            }
        }


        if( super.m_bCapSlpPresent ) {
            checkSlipCondition(iASB, iChangedData);
        }

    }

    public void setSlipConfigration(int aiSlipConfigration) {
        if (!super.m_bCapSlpBothSidesPrint) {
            if( aiSlipConfigration == 2 ) {
                super.m_iSlpPrintSide = 1;
                return;
            }
        }

        if( aiSlipConfigration == 2 ) {
            super.m_bCapSlpNearEndSensor = true;
            super.m_bCapSlpBold = false;
            super.m_bCapSlpDhigh = false;
            super.m_bCapSlpDwide = false;
            super.m_bCapSlpDwideDhigh = false;
            super.m_bCapSlpLeft90 = false;
            super.m_bCapSlpRight90 = false;
            super.m_bCapSlpUnderline = false;

            super.m_bCapSlpBarCode = false;
            super.m_iCapBarCodeStation = 2;

            super.m_strSlpLineCharsList = "40";
            super.m_iLineHeight[2] = 7;
            super.m_iSlpLineWidth = 240;
            super.m_iSlpLinesNearEndToEnd = 140;
            super.m_iSlpSidewaysMaxChars = 0;
            super.m_iSlpSidewaysMaxLines = 0;
            super.m_strSlpBarCodeRotationList = "0";
            super.m_strSlpBitmapRotationList = "0";

            super.m_StationSetting[2].setDPIInfomation(72, 127, 2, 1);
            super.m_StationSetting[2].setLineInfomation(super.m_iSlpLineWidth,
                super.m_iLineSpacing[2], super.m_iSlpSidewaysMaxChars);

            super.m_StationSetting[2].m_SetCmd.m_strBold = null;
            super.m_StationSetting[2].m_SetCmd.m_strUnderLine = null;
            super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble = null;
            super.m_StationSetting[2].m_SetCmd.m_strAlignment = null;
            super.m_StationSetting[2].m_SetCmd.m_strLeftMargin = null;
            super.m_StationSetting[2].setRotate180Infomation(true, false, false);
            super.m_StationSetting[2].setSidewayInfomation(true, false, false);
            super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 0x00;
            super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 0x00;
            super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 0x00;
            super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth = 1;
            super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight = 1;

        } else {
            super.m_bCapSlpNearEndSensor = true;
            super.m_bCapSlpBold = true;
            super.m_bCapSlpDhigh = true;
            super.m_bCapSlpDwide = true;
            super.m_bCapSlpDwideDhigh = true;
            super.m_bCapSlpLeft90 = true;
            super.m_bCapSlpRight90 = true;
            super.m_bCapSlpUnderline = true;

            super.m_bCapSlpBarCode = true;
            super.m_iCapBarCodeStation = 6;
            super.m_strSlpLineCharsList = "45";
            super.m_iLineHeight[2] = 9;
            super.m_iSlpLineWidth = 270;
            super.m_iSlpLinesNearEndToEnd = 167;
            super.m_iSlpSidewaysMaxChars = 704;
            super.m_iSlpSidewaysMaxLines = 270;
            super.m_strSlpBarCodeRotationList = "0,R90,L90,180";
            super.m_strSlpBitmapRotationList = "0,R90,L90,180";

            super.m_StationSetting[2].setLineInfomation(super.m_iSlpLineWidth,
                super.m_iLineSpacing[2], super.m_iSlpSidewaysMaxChars);
            super.m_StationSetting[2].setDPIInfomation(72, 80, 2, 2);
            super.m_StationSetting[2].m_SetCmd.m_strFont = "\u001B!";
            super.m_StationSetting[2].m_SetCmd.m_strBold = "\u001B!";
            super.m_StationSetting[2].m_SetCmd.m_strUnderLine = "\u001B!";
            super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble = "\u001C!";
            super.m_StationSetting[2].m_SetCmd.m_strAlignment = "\u001Ba";
            super.m_StationSetting[2].m_SetCmd.m_strLeftMargin = "\u001DL";
            super.m_StationSetting[2].setRotate180Infomation(true, true, true);
            super.m_StationSetting[2].setSidewayInfomation(true, false, true);
            super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 129;
            super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 129;
            super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 129;
            super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth = 2;
            super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight = 2;

        }



    }

    protected int checkSlipForm() throws JposException {
        int iResult = -1;
        long StartTime = System.currentTimeMillis();
        for(;;) {
            if( super.m_bOnSlpPrint ) {
                // Slip has been set on the printer
                iResult = 0;
                break; // ForEver
            }
            if( !super.m_bOnSlpTOF ) {
                // Slip has been set on the paper guide
                iResult = 1;
                break; // ForEver
            }
            if( super.m_bPowerOff ) {
                int[] aiError = new int[1];
                String[] asErrorString = new String[1];
                asErrorString[0] = new String();
                int iErrorCode = super.m_ErrorCheck.checkError(super.m_iCurrentStation,
                    aiError, asErrorString, 1);
                if( iErrorCode != 0 ) {
                    throw JposExceptionEx.getObject(iErrorCode, aiError[0],
                        asErrorString[0]);
                } else {
                    throw JposExceptionEx.getObject(108, "The device is off-line.");
                }
            }
            if( ( m_InputControl.getASBData() & 0x8000000 ) ==
                0x8000000 ) {
                // offline bit is set
                iResult = 2;
                break; // ForEver
            }

            CommonService.sleep(10);

            if( ( System.currentTimeMillis() - StartTime ) >= 10000 ) {
                break;
            }
        }

        return iResult;
    }

    protected void checkSlipCondition(int iASB, int iChangedData) {
        // slip select / deselect
        if( (iChangedData & 1) == 1 ) {
            if( ( iASB & 1 ) == 1 ) {
                super.m_bOnSelectSlp = false;
            } else {
                super.m_bOnSelectSlp = true;
                super.m_bRetryBeginRemoval = false;
            }
        }
        // slip on print position
        if( (iChangedData & 2) == 2 && !m_bScanning ) {
            if( (iASB & 2 ) == 2 ) {
                super.m_bOnSlpPrint = false;
            } else {
                super.m_bOnSlpPrint = true;
                super.m_iCurrentStation = 4;
                super.m_bEjectingSlip = false;
            }
        }


        if( !super.m_bOnSlpPrint && super.m_bOnSelectSlp ) {
            if( !super.m_bOnOffLine ) {
                super.m_bOnOffLine = true;
            }
        } else {
            if( super.m_bOnOffLine ) {
                if( ( iASB & 0x8000000 ) == 0 ) {
                    super.m_bOnOffLine = false;
                }
            }
        }


        if( m_bPositioning ) {
            if( !super.m_bOnSlpPrint ) {
                m_bNowChangeSide = true;
            } else if( super.m_bOnSlpPrint && m_bNowChangeSide ) {
                // slip is back in place after the side change
                m_bPositioning = false;
                m_bNowChangeSide = false;
            }

            if( ( iASB & 0x2000 ) == 0x2000 &&
                ( iASB & 0x4000 ) == 0x4000 &&
                ( iASB & 0x40 ) == 0x40 ) {
                // no slip detected by any sensor
                super.m_bOnSlpTOF = false;
                super.m_bOnSlpBOF = false;
                m_bPositioning = false;
                m_bNowChangeSide = false;
            }
        }


        if( !m_bPositioning ) {
            if( super.m_iSlpPrintSide != 2 ) {
                // Slip upper sensor
                if( ( iASB & 0x2000 ) == 0x2000 ) {
                    super.m_bOnSlpTOF = false;
                } else {
                    super.m_bOnSlpTOF = true;
                }

                // Slip under  sensor
                if( ( iASB & 0x4000 ) == 0x4000 ) {
                    super.m_bOnSlpBOF = false;
                } else {
                    super.m_bOnSlpBOF = true;
                }
            } else {
                // set slip into reverse side
                if( ( iASB & 0x40 ) == 0x40 ) {
                    super.m_bOnSlpTOF = false;
                    super.m_bOnSlpBOF = false;
                } else {
                    super.m_bOnSlpTOF = true;
                    super.m_bOnSlpBOF = true;
                }
            }

            // Save old status
            boolean oldEmptyFlag = super.m_bSlpEmpty;
            boolean oldBFlag = super.m_bSlpNearEnd;


            if( super.m_bSlpEmpty ) {
                if( ( ( iASB & 0x6000 ) == 0 ) &&
                    ( iChangedData & 0x6000 ) != 0 ) {
                    // Paper out is recovered
                    super.m_bSlpEmpty = false;
                }
            } else if( super.m_bPrintingSlip ) {
                if( ( ( iChangedData & 2 ) == 2 &&
                      ( iASB & 2 ) == 2 &&
                      !m_bScanning && !super.m_bEjectingSlip ) ||
                    ( ( iChangedData & 0x800 ) == 0x800 &&
                     ( iASB & 0x800 ) == 0x800 &&
                     super.m_bEjectingSlip ) ) {
                    super.m_bSlpEmpty = true;
                    setSlipNeedFeed(false);
                    if( super.m_TransmitResponse != null ) {
                        super.m_TransmitResponse.setResponse(0, 2);
                    }

                    if( m_bDeviceEnabled ) {
                        if( m_iPortType == 3 ) {
                            // Parallel can not clear buffer
                        } else {
                            sendBufferClearForUSB(true);
                        }
                    }

                    super.m_bPrintingSlip = false;
                }
            } else {
                if( super.m_bOnSelectSlp || m_bMicrMode ) {
                    if( ( iASB & 0x6040 ) == 0x6040 &&
                        !super.m_bOnSlpPrint ) {
                        super.m_bSlpEmpty = true;
                    }
                } else {
                    if( ( iASB & 0x2000 ) == 0x2000 &&
                        ( iChangedData & 0x2000 ) == 0x2000 ) {
                        super.m_bSlpEmpty = true;
                    }
                }
            } // End if


            if( super.m_bOnSlpPrint && !super.m_bSlpEmpty ) {
                if( !super.m_bOnSlpTOF ) {
                    super.m_bSlpNearEnd = true;
                } else {
                    super.m_bSlpNearEnd = false;
                }
            }


            if( super.m_bSlpEmpty ) {
                if( !oldEmptyFlag || iChangedData == -1 ) {
                    super.m_bSlpNearEnd = false;
                    if( super.m_bCapSlpEmptySensor ) {
                        if( m_bDeviceEnabled ) {
                            addEventObject(
                                new StatusUpdateEvent(
                                    m_EventSource, 27));
                        }
                    }
                }
            } else if( super.m_bSlpNearEnd ) {
                if( ( !oldBFlag || iChangedData == -1 ) &&
                    m_bDeviceEnabled &&
                    super.m_bCapSlpNearEndSensor ) {
                    addEventObject(
                        new StatusUpdateEvent(
                            m_EventSource, 28));
                }
            } else {
                if( ( iChangedData == -1 ||
                      oldBFlag ||
                      oldEmptyFlag ) &&
                    m_bDeviceEnabled &&
                    ( super.m_bCapSlpEmptySensor ||
                     super.m_bCapSlpNearEndSensor ) ) {
                    addEventObject(
                        new StatusUpdateEvent(
                            m_EventSource, 29));
                }
            }
        } // End if

        if( !super.m_bOnSelectSlp &&
            !super.m_bOnSlpTOF &&
            !m_bScanning ) {
            if( super.m_iCurrentStation == 4 ) {
                super.m_iCurrentStation = 2;
            }
            setSlipConfigration(1);
            super.m_iSlpPrintSide = 0;
        }

    }


    public synchronized void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException {
        checkOpenClaimEnable();
        if( station == 4 &&
            super.m_iSlpPrintSide == 2 ) {
            throw JposExceptionEx.getObject(106, "Invalid mode.");
        }
        super.setBitmap(bitmapNumber, station, fileName, width, alignment);
    }

    protected void checkSlipPosition() throws JposException {
        ByteArray excution = new ByteArray();
        excution.append("\u001D(G\u0002\u0000+\u0004");
        if( super.m_iSlpPrintSide == 2 ) {
            excution.insert(0, "\u001D(G\u0002\u00000\u0004");
        }

        // request the remaining slip size and wait for the answer
        long StartTime = System.currentTimeMillis();
        m_iRemainSlipSize = -1;
        OutputInfo out = new OutputInfo(
                0,
                excution.getBytes(), 0, null, false, false, true, false);
        dataOutput( out );

        for(;;) {
            try {
                Thread.sleep(50);
            } catch( Exception ee ) {} // IGNORE
            if( m_iRemainSlipSize != -1 ) {
                break;
            }
            if( System.currentTimeMillis() - StartTime >= 4000 ) {
                break;
            } // timeout again
        }

        boolean tof = ( super.m_InputControl.getASBData() & 0x2000 ) == 0;
        if( m_iRemainSlipSize <= 71 &&
            ( super.m_iSlpPrintSide != 2 || !tof ) ) {

            if( super.m_iSlpPrintSide == 2 ) {
                ByteArray cmd = new ByteArray();
                cmd.append("\u000C");
                out =
                        new OutputInfo(
                                0,
                                cmd.getBytes(), 0, null, false, false, true, false);
                dataOutput( out );
            }
            throw JposExceptionEx.getObject(106, "Invalid mode.");
        }

    }

}
