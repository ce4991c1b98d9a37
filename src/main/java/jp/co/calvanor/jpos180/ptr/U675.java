package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;

public class U675 extends BasePrinterService {
    //--------------------------------
    // 変数
    //--------------------------------
    protected boolean m_bValidation = false;

    //--------------------------------
    // コンストラクタ
    //--------------------------------
    public U675() {
        super.m_bASBSupport = true;
        super.m_StationSetting[0] = new StationSetting(2);
        super.m_StationSetting[2] = new StationSetting(4);
        super.m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();
        super.m_PrinterTransInfo.m_TransmitInfo[2] = new TransmitInfo();

        m_strDeviceServiceDescription = "";
        m_iDeviceServiceVersion = 1008103;
        m_strPhysicalDeviceDescription = "";
        super.m_iPtrStations = 6;
        super.m_iCapBitmapStation = 6;
        super.m_iCapBarCodeStation = 6;
        super.m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110";
        super.m_strSupportSymbology[2] = "101,102,103,104,106,107,108,109,110";
    }

    //--------------------------------
    // プロパティの設定
    //--------------------------------
    //共通のプロパティの設定（初期値）
    protected void setCommonProperties() {
        super.setCommonProperties();
        super.m_bCapCoverSensor = true;
        super.m_bCapTransaction = true;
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
    }

    //フリーのプロパティの項目（種類別の初期値）
    protected void setSpecificProperties() {
        setCharacterSetProperties(super.m_iKanjiType);
        if (super.m_bU375Compatible) {
            super.m_iLineChars[0] = 33;
            super.m_strRecLineCharsList = "33";
            super.m_iRecLineWidth = 200;    //Printer
            super.m_iRecSidewaysMaxLines = 200;    //sideways
            super.m_iLineChars[2] = 33;
            super.m_strSlpLineCharsList = "33";
            super.m_iSlpLineWidth = 200;    //Printer
            super.m_iSlpSidewaysMaxLines = 200;    //sideways
        } else {
            //デフォルトはこれ。U375 互換の場合のもう一つはＯｐｅｎ時に設定する。
            super.m_iLineChars[0] = 37;
            super.m_strRecLineCharsList = "37";
            super.m_iRecLineWidth = 225;    //Printer
            super.m_iRecSidewaysMaxLines = 225;    //sideways
            super.m_iLineChars[2] = 45;
            super.m_strSlpLineCharsList = "45";
            super.m_iSlpLineWidth = 270;    //Printer
            super.m_iSlpSidewaysMaxLines = 270;    //sideways
        }

        super.m_iLineHeight[0] = 9;
        super.m_iLineSpacing[0] = 12;
        super.m_iRecLinesToPaperCut = 138;
        super.m_iRecSidewaysMaxChars = 704;
        super.m_strRecBarCodeRotationList = "0,R90,L90,180";
        super.m_strRecBitmapRotationList = "0,R90,L90,180";
        super.m_iLineHeight[2] = 9;
        super.m_iLineSpacing[2] = 12;
        super.m_iSlpLinesNearEndToEnd = 167;
        super.m_iSlpSidewaysMaxChars = 704;
        super.m_strSlpBarCodeRotationList = "0,R90,L90,180";
        super.m_strSlpBitmapRotationList = "0,R90,L90,180";
    }

    //文字セット変更時に変わるプロパティの設定
    protected void setCharacterSetProperties(int kanjiType) {
        switch (super.m_iKanjiType) {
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
                super.m_iCodePage = 6;
                break;
            case 2:
                super.m_strCharacterSetList = "437,850,858,860,863,865,936";
                super.m_iCapCharacterSet = 11;
                super.m_iCharacterSet = 936;
                super.m_iCodePage = 7;
                break;
            case 3:
                super.m_strCharacterSetList = "437,850,858,860,863,865,950";
                super.m_iCapCharacterSet = 11;
                super.m_iCharacterSet = 950;
                super.m_iCodePage = 8;
                break;
        }

    }

    //Init時に必要なJpos用プロパティの設定
    protected void setJposSetting() {
        super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
        super.m_PrinterSetting.setInternational(false);
        super.m_PrinterSetting.setStopPrintingSensor(0xfc);

        super.m_StationSetting[0].set2Color(false);
        super.m_StationSetting[0].setCharcterInfomation(6, 9, 9);
        super.m_StationSetting[0].setDPIInfomation(72, 80, 2, 2);
        super.m_StationSetting[0].setLetterQuality(false);
        super.m_StationSetting[0].setLineChars(0);
        super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth, super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars);
        super.m_StationSetting[0].setPaperSize(super.m_iPaperSize);
        super.m_StationSetting[0].setRotate180Infomation(true, true, true);
        super.m_StationSetting[0].setSidewayInfomation(true, false, true);
        super.m_StationSetting[0].setDoubleCharcterInfomation(8, 16, 16);
        super.m_StationSetting[0].setCanCR(true);
        super.m_StationSetting[0].setFontSize(0, 6, 9, 9);
        super.m_StationSetting[2].set2Color(false);
        super.m_StationSetting[2].setCharcterInfomation(6, 9, 9);
        super.m_StationSetting[2].setDPIInfomation(72, 80, 2, 2);
        super.m_StationSetting[2].setLetterQuality(false);
        super.m_StationSetting[2].setLineChars(0);
        super.m_StationSetting[2].setLineInfomation(super.m_iSlpLineWidth, super.m_iLineSpacing[2], super.m_iSlpSidewaysMaxChars);
        super.m_StationSetting[2].setPaperSize(0);
        super.m_StationSetting[2].setRotate180Infomation(true, true, true);
        super.m_StationSetting[2].setSidewayInfomation(true, false, true);
        super.m_StationSetting[2].setDoubleCharcterInfomation(8, 16, 16);
        super.m_StationSetting[2].setCanCR(true);
        super.m_StationSetting[2].setFontSize(0, 6, 9, 9);
        super.m_PrinterTransInfo.setSameLetterQuality(true);

        super.m_StationSetting[0].m_SetCmd.m_strFont = "\u001B!";
        super.m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
        super.m_StationSetting[0].m_SetCmd.m_strLineSpace = "\u001B3";
        super.m_StationSetting[0].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000";
        super.m_StationSetting[0].m_SetCmd.m_strHighQuality = "\u001BU\u0001";
        super.m_StationSetting[0].m_SetCmd.m_strLowQuality = "\u001BU\u0000";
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
        super.m_StationSetting[0].m_SetCmd.m_strBold = "\u001B!";
        super.m_StationSetting[0].m_SetCmd.m_strUnderLine = "\u001B!";
        super.m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "\u001C!";
        super.m_StationSetting[0].m_SetCmd.m_strColor = null;
        super.m_StationSetting[0].m_SetCmd.m_strReverse = null;
        super.m_StationSetting[0].m_SetCmd.m_strFontSize = "\u001B!";
        super.m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
        super.m_StationSetting[0].m_SetCmd.m_strAlignment = "\u001Ba";
        super.m_StationSetting[0].m_SetCmd.m_strLeftMargin = "\u001DL";
        super.m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = "\u001Bc1\u0002";
        super.m_StationSetting[0].m_SetCmd.m_strSelectSheet = "\u001Bc0\u0002";
        super.m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
        super.m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 2;
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 2;
        super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 1;
        super.m_StationSetting[0].m_SetCmd.m_bKanji = !(super.m_iKanjiType == 0);
        super.m_StationSetting[0].m_SetCmd.m_b2Color = false;
        super.m_StationSetting[0].m_SetCmd.resetAll();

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
        super.m_StationSetting[2].m_SetCmd.m_bLetterQuality = false;
        super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth = 2;
        super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight = 2;
        super.m_StationSetting[2].m_SetCmd.m_iMaxUnderLine = 1;
        super.m_StationSetting[2].m_SetCmd.m_bKanji = !(super.m_iKanjiType == 0);
        super.m_StationSetting[2].m_SetCmd.m_b2Color = false;
        super.m_StationSetting[2].m_SetCmd.resetAll();

        if (m_iPortType == 3) {
            if (!super.m_bInputWait) {
                super.m_iTransmitType = 0;
            } else {
                super.m_iTransmitType = 1;
            }
        } else {
            super.m_iTransmitType = 2;
        }

        super.m_iStationType[0] = 0;
        super.m_iStationType[2] = 0;

        super.m_iCurrentBitmapType[0] = 1;
        super.m_iCurrentSetBitmapType[0] = 128;
        super.m_StationSetting[0].m_SetCmd.m_iCapBitmap = 129;
        super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 129;
        super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 129;

        super.m_iCurrentBitmapType[2] = 1;
        super.m_iCurrentSetBitmapType[2] = 128;
        super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 129;
        super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 129;
        super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 129;

        super.m_bSetDownload[super.m_iStationType[0]] = false;
        super.m_bSetDownload[super.m_iStationType[2]] = false;

        super.m_iMaxDownloadWidth[0] = 255;
        super.m_iMaxDownloadHeight[0] = 255;
        super.m_iMaxDownloadSize[0] = 512;
        super.m_iMaxDownloadWidth[2] = 255;
        super.m_iMaxDownloadHeight[2] = 255;
        super.m_iMaxDownloadSize[2] = 512;
        super.m_bHalfToon = false;
    }

    //------------------------------------------------------------------------------
    //
    // Function name	: initVartieties
    // 				  各種クラス変数を初期化します。
    // Parameters		: none
    // Return			: none
    //
    //------------------------------------------------------------------------------
    // 各種クラス変数を初期化します。
    //------------------------------------------------------------------------------
    protected void initVartieties() throws jpos.JposException {

        super.m_iKanjiType = super.m_PrinterInfo.getKanjiType();
        setCharacterSetProperties(super.m_iKanjiType);
        super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
        super.m_StationSetting[0].m_SetCmd.m_bKanji = !(super.m_iKanjiType == 0);
        super.m_StationSetting[2].m_SetCmd.m_bKanji = !(super.m_iKanjiType == 0);

        super.m_bU375Compatible = super.m_PrinterInfo.getU375Compatible();
        if (super.m_bU375Compatible) {
            super.m_iLineChars[0] = 33;
            super.m_strRecLineCharsList = "33";
            super.m_iRecLineWidth = 200;    //Printer
            super.m_iRecSidewaysMaxLines = 200;    //sideways
            super.m_iLineChars[2] = 33;
            super.m_strSlpLineCharsList = "33";
            super.m_iSlpLineWidth = 200;    //Printer
            super.m_iSlpSidewaysMaxLines = 200;    //sideways
        } else {
            super.m_iLineChars[0] = 37;
            super.m_strRecLineCharsList = "37";
            super.m_iRecLineWidth = 225;    //Printer
            super.m_iRecSidewaysMaxLines = 225;    //sideways
            super.m_iLineChars[2] = 45;
            super.m_strSlpLineCharsList = "45";
            super.m_iSlpLineWidth = 270;    //Printer
            super.m_iSlpSidewaysMaxLines = 270;    //sideways
        }
        //LF幅も復活する。
        super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth, super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars);
        super.m_StationSetting[2].setLineInfomation(super.m_iSlpLineWidth, super.m_iLineSpacing[2], super.m_iSlpSidewaysMaxChars);

        super.m_bCapRecPapercut = super.m_PrinterInfo.getHaveAutoCutter();
        if (!super.m_bCapRecPapercut) {
            super.m_iRecLinesToPaperCut = 110;
            super.m_StationSetting[0].m_SetCmd.m_strCutter = null;
        }

        if (super.m_iTransmitType == 2 && super.m_PrinterInfo.getRomVersion() < 6) {
            if (!super.m_bInputWait) {
                super.m_iTransmitType = 0;
            } else {
                super.m_iTransmitType = 1;
            }
        }
    }

    //------------------------------------------------------------------------------
    //
    // Function name	: directIO
    // 				  低レベルＩ／Ｏ機能を実行します。
    // Parameters		: iCommand
    //					  コマンド番号
    //					  piData
    //                    データ
    //                  pvString
    //                    文字列
    // Return			: none
    // Exception		: Jpos Exception
    //
    //------------------------------------------------------------------------------
    // 低レベルＩ／Ｏ機能を実行します。
    //------------------------------------------------------------------------------
    public synchronized void directIO(int iCommand, int[] piData, Object pvString) throws jpos.JposException {
        checkOpenClaimEnable();
        switch (iCommand) {
            case 110:
                int iMaxLogNumber = 1;
                if (piData == null || piData.length == 0) throw JposExceptionEx.getObject(106, 7002);
                if (piData[0] > iMaxLogNumber || piData[0] < 0)
                    throw JposExceptionEx.getObject(106, 1006);
                if ((piData[0] & 1) == 1) {
                    super.m_iCurrentSetBitmapType[0] = 128;
                    super.m_iCurrentSetBitmapType[2] = 128;
                } else {
                    super.m_iCurrentSetBitmapType[0] = 1;
                    super.m_iCurrentSetBitmapType[2] = 1;
                }
                break;
            case 120://通常Slip運用と転写Slip運用切替
                if (piData == null || piData.length == 0) throw JposExceptionEx.getObject(106, 7002);
                if (piData[0] == 0) {
                    if (!m_bValidation) return;
                    if (super.m_bOnSlpPrint)
                        throw JposExceptionEx.getObject(106, "Invalid mode.");
                    setSlipConfigration(1);//通常Slip運用
                } else if (piData[0] == 1) {
                    if (m_bValidation) return;
                    if (super.m_bOnSlpPrint)
                        throw JposExceptionEx.getObject(106, "Invalid mode.");
                    setSlipConfigration(2);//転写Slip運用
                } else {
                    throw JposExceptionEx.getObject(106, 1006);
                }
                break;
            default:
                super.directIO(iCommand, piData, pvString);
        }
    }

    //--------------------------------
    // Font変更時のInfo変更
    //--------------------------------
    protected void setRecCharcterFontInfo() {
        switch (super.m_iCharFontType[0]) {
            case 0:
                super.m_StationSetting[0].setCharcterInfomation(6, 9, 9);
                break;
        }
    }

    protected void setSlpCharcterFontInfo() {
        switch (super.m_iCharFontType[2]) {
            case 0:
                super.m_StationSetting[2].setCharcterInfomation(6, 9, 9);
                break;
        }
    }

    //---------------------------------------------
//
    // Function name	: getSlpMaxLines
    // 				  転写伝票予備行数を取得します。
    // Parameters		: None
    // Return			: 転写伝票予備行数
    // Exception		: Jpos Exception
    // Comment
//
    //---------------------------------------------
// 転写伝票予備行数を取得します。
    //---------------------------------------------
    public int getSlpMaxLines() throws JposException {
        checkOpenClaimEnable();
        if (!super.m_bCapSlpPresent)
            throw JposExceptionEx.getObject(106, 1007);
        if (super.m_iSlpMaxLines == 0)
            return 0;
        int iLines = (m_iSlpMaxLines / super.m_iLineSpacing[2]) * super.m_iLineSpacing[2];
        boolean bNouse = false;
        if (93 - iLines >= super.m_iLineHeight[2]) {
            bNouse = true;
        }
        return (m_iSlpMaxLines / super.m_iLineSpacing[2]) + (bNouse ? 1 : 0);
    }

    /**
     * 通常Slip運用・転写Slip運用の設定を実施する.
     *
     * @param sideNum
     *         1:通常Slip運用, 2:転写Slip運用
     */
    public void setSlipConfigration(int sideNum) {
        if (sideNum == 1) {    //通常Slip運用
            if (!m_bValidation) return;
            super.m_iSlpMaxLines = 0;
            m_bCapSlpFullslip = true;
            m_bValidation = false;
        } else if (sideNum == 2) {    //転写Slip運用
            if (m_bValidation) return;
            super.m_iSlpMaxLines = 85;
            m_bCapSlpFullslip = false;
            m_bValidation = true;
        }
    }

    //オーバーライドして、転写時のInitを実装する。
    protected void actualBeginInsertion(int iTimeout) throws JposException {
        if (m_bValidation) {
            ByteArray baData = new ByteArray("\u001Bc0\u0008");
            try {
                TransmitInfo[] tiInfo = new TransmitInfo[1];
                tiInfo[0] = new TransmitInfo();
                tiInfo[0].setMustFeed(true);
                this.dataOutput(new OutputInfo(0, baData.getBytes(), 0, tiInfo, false, false, true, true));
            } catch (JposException ex) {
                int[] iError = new int[1];
                String[] strError = new String[]{new String()};
                int iErrCode = super.m_ErrorCheck.checkError(super.m_iCurrentStation, iError, strError, 1);
                if (iErrCode != 0)
                    throw JposExceptionEx.getObject(iErrCode, iError[0], strError[0]);
                else
                    throw ex;
            }
        }
        super.actualBeginInsertion(iTimeout);
    }

    //EndInsertion時にSlip排出を実装する。
    protected void actualEndInsertion() throws JposException {
        ByteArray baData;
        if (!super.m_bOnSelectSlp && !super.m_bOnSlpPrint) {
            if (!m_bValidation) {
                baData = new ByteArray("\u001Bc0\u0004\u001Bc3");
                baData.append((byte) 0xfc);
            } else {
                baData = new ByteArray("\u001Bc0\u0008\u001Bc3");
                baData.append((byte) 0xfc);
            }
            try {
                TransmitInfo[] tiTransInfo = new TransmitInfo[1];
                tiTransInfo[0] = new TransmitInfo();
                tiTransInfo[0].setMustFeed(true);
                this.dataOutput(new OutputInfo(0, baData.getBytes(), 0, tiTransInfo, false, false, true, true));
            } catch (JposException ex) {
                int[] iError = new int[1];
                String[] strError = new String[]{new String()};
                int iErrCode = super.m_ErrorCheck.checkError(super.m_iCurrentStation, iError, strError, 1);
                if (iErrCode != 0)
                    throw JposExceptionEx.getObject(iErrCode, iError[0], strError[0]);
                else
                    throw ex;
            }
        }
        //スリップのチェックのみ実施する。
        int iSlipStatus = checkSlipForm();
        if (iSlipStatus != 0) {
            baData = new ByteArray("\u001Bq");
            try {
                this.dataOutput(new OutputInfo(0, baData.getBytes(), 0, null, false, false, false, true));
            } catch (JposException ex) {
            }
            int[] iError = new int[1];
            String[] strError = new String[]{new String()};
            int iErrCode = super.m_ErrorCheck.checkError(super.m_iCurrentStation, iError, strError, 1);
            if (iSlipStatus == 1) {
                throw JposExceptionEx.getObject(114, 204, "A form is not inserted in the slip station.");
            }
            if (super.m_bPowerOff) throw JposExceptionEx.getObject(108, "The device is off-line.");
            if (iSlipStatus == 2 && iErrCode != 0) {
                throw JposExceptionEx.getObject(iErrCode, iError[0], strError[0]);
            }
            throw JposExceptionEx.getObject(114, 204, "A form is not inserted in the slip station.");

        }
        super.m_iSlpPrintSide = 1;
    }

    protected void checkSlipCondition(int iStatus, int iMask) {

        // Select Slip chk
        if (m_bValidation) {
            if ((iMask & 4) == 4) {
                if ((iStatus & 4) == 4) {
                    super.m_bOnSelectSlp = false;
                } else {
                    super.m_bOnSelectSlp = true;
                }
            }
            // Print Slip chk
            if ((iMask & 8) == 8) {
                if ((iStatus & 8) == 8) {
                    super.m_bOnSlpPrint = false;
                } else {
                    super.m_bOnSlpPrint = true;
                    super.m_iCurrentStation = 4;
                    super.m_iSlpPrintSide = 1;
                }
            }
        } else {
            if ((iMask & 1) == 1) {
                if ((iStatus & 1) == 1) {
                    super.m_bOnSelectSlp = false;
                } else {
                    super.m_bOnSelectSlp = true;
                }
            }
            // Print Slip chk
            if ((iMask & 2) == 2) {
                if ((iStatus & 2) == 2) {
                    super.m_bOnSlpPrint = false;
                } else {
                    super.m_bOnSlpPrint = true;
                    super.m_iCurrentStation = 4;
                }
            }
        }

        // Online/Offline chk
        if (!super.m_bOnSlpPrint && super.m_bOnSelectSlp) {
            if (m_bOnOffLine == false) {
                m_bOnOffLine = true;
            }
        } else {
            if (m_bOnOffLine == true) {
                if ((iStatus & 0x08000000) == 0) {
                    m_bOnOffLine = false;
                }
            }
        }

        if (m_bValidation) {
            // Slip Top/Bottom of Form chk
            if ((iMask & 0x60) == 0x60) {
                if ((iStatus & 0x60) == 0x60) {
                    super.m_bOnSlpTOF = false;
                    super.m_bOnSlpBOF = false;
                } else {
                    super.m_bOnSlpTOF = true;
                    super.m_bOnSlpBOF = true;
                }
            }
        } else {
            // Slip Top of Form chk
            if ((iMask & 0x2000) == 0x2000) {
                if ((iStatus & 0x2000) == 0x2000) {
                    super.m_bOnSlpTOF = false;
                } else {
                    super.m_bOnSlpTOF = true;
                }
            }
            // Slip Bottom of Form chk
            if ((iMask & 0x4000) == 0x4000) {
                if ((iStatus & 0x4000) == 0x4000) {
                    super.m_bOnSlpBOF = false;
                } else {
                    super.m_bOnSlpBOF = true;
                }
            }
        }

        if (!super.m_bOnSlpPrint) {
            if (!super.m_bSlpEmpty || iMask == -1) {
                super.m_bSlpEmpty = true;
                if (super.m_bCapSlpEmptySensor) {
                    if (m_bDeviceEnabled) {
                        addEventObject(new StatusUpdateEvent(m_EventSource, 27));
                    }
                    if (!super.m_bEjectingSlip) {
                        if (super.m_TransmitResponse != null) {
                            super.m_TransmitResponse.setResponse(0, 2);
                        }
                        if (m_bDeviceEnabled && m_iPortType != 3) {
                            if (super.m_bPrintingSlip)
                                sendBufferClearForUSB(true);
                            super.m_bPrintingSlip = false;
                        }
                    }
                }
            }
            super.m_bSlpNearEnd = false;
        } else if (!super.m_bOnSlpTOF) {    // Nearend check
            if (!super.m_bSlpNearEnd || iMask == -1) {
                super.m_bSlpNearEnd = true;
                if (m_bDeviceEnabled) {
                    if (super.m_bCapSlpNearEndSensor) {
                        addEventObject(new StatusUpdateEvent(m_EventSource, 28));
                    }
                }
            }
            super.m_bSlpEmpty = false;
        } else {    // empty off check
            if (super.m_bSlpNearEnd || super.m_bSlpEmpty || iMask == -1) {
                super.m_bSlpEmpty = false;
                super.m_bSlpNearEnd = false;
                if (m_bDeviceEnabled) {
                    if (super.m_bCapSlpEmptySensor || super.m_bCapSlpNearEndSensor) {
                        this.addEventObject(new StatusUpdateEvent(m_EventSource, 29));
                    }
                }
            }
        }
        if (!super.m_bOnSelectSlp && !super.m_bOnSlpTOF && super.m_iCurrentStation == 4) {
            super.m_iCurrentStation = 2;
            super.m_iSlpPrintSide = 0;
        }
    }
}
