package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

/**
 * T90用プリンタサービス
 * 
 * レシートステーションの各プロパティと印字設定を行う。
 * 
 */

public class T90 extends BasePrinterService {

    /**
     * 最後のBitmap spooling時にBitmapタイプ
     */
    protected int m_iLastBitmapType = 0x03;

    /**
     * インスタンス設定プロパティデータを設定します。
     */
    public T90() {
        // Transmit単位設定
        super.m_bASBSupport = true;

        // Station設定
        super.m_StationSetting[0] = new StationSetting(2);

        // Transmit単位設定
        super.m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();

        // Device service descriptionを設定する。
        m_strDeviceServiceDescription = "";

        // Device service versionを設定する。
        m_iDeviceServiceVersion = 1008103;

        // physical Device Descriptionを設定する。
        m_strPhysicalDeviceDescription = "";

        // 利用可能なStation number設定する。
        super.m_iPtrStations = 2;

        // Bitmapを出力するStation設定する。
        super.m_iCapBitmapStation = 2;

        // 2次元singularを出力するStation設定する。
        super.m_iCapBarCodeStation = 2;

        // 対応シンボルを設定する。
        super.m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110";
    }

    /**
     * JposSetting予定のデータを設定します。
     */
    protected void setCommonProperties() {
        super.setCommonProperties();

        // Cover開閉判断有無設定する。
        super.m_bCapCoverSensor = true;

        // Transaction mode対応するかを設定する。
        super.m_bCapTransaction = true;

        // Stamping対応にするかを設定する。
        super.m_bCapRecPresent = true;

        // 2次元singularを出力対応にするかを設定する。
        super.m_bCapRecBarCode = true;

        // Bitmap出力対応するかを設定する。
        super.m_bCapRecBitmap = true;

        // 基本にbold対応設定する。
        super.m_bCapRecBold = true;

        // 2倍高さの出力対応設定する。
        super.m_bCapRecDhigh = true;

        // 2倍幅の出力対応設定する。
        super.m_bCapRecDwide = true;

        // 2倍幅、2倍高さの出力対応設定する。
        super.m_bCapRecDwideDhigh = true;

        // 用紙ない検知対応設定する。
        super.m_bCapRecEmptySensor = true;

        // 左90度回転設定する。
        super.m_bCapRecLeft90 = true;

        // 用紙の残量検知設定する。
        super.m_bCapRecNearEndSensor = true;

        // Paper Cutを対応設定する。
        super.m_bCapRecPapercut = true;

        // 右90度回転設定する。
        super.m_bCapRecRight90 = true;

        //180度回転設定する。
        super.m_bCapRecRotate180 = true;

        // 下線を付ける。
        super.m_bCapRecUnderline = true;

        // 2色印刷の対応を設定する。
        if (super.m_b2Color) {
            super.m_bCapRec2Color = true;
            super.m_iCapRecColor = 3;
        } else {
            super.m_bCapRec2Color = false;
            super.m_iCapRecColor = 1;
        }
    }

    /**
     * JposSetting予定のデータを設定します。
     */
    protected void setSpecificProperties() {

        // char型、font関連Propertyなどを初期化
        setCharacterSetProperties(super.m_iKanjiType);


        if (super.m_iKanjiType != 1) {
            // Kanjiの印字可能な外字文字数とbuffer sizeの設定
            // また、character印字可能文字幅単位を設定する。
            switch (super.m_iPaperSize) {
                case 58:
                    super.m_iLineChars[0] = 30;
                    super.m_strRecLineCharsList = "30,40";
                    super.m_iRecLineWidth = 360;
                    super.m_iRecSidewaysMaxLines = 360;
                    break;
                case 60:
                    super.m_iLineChars[0] = 32;
                    super.m_strRecLineCharsList = "32,42";
                    super.m_iRecLineWidth = 384;
                    super.m_iRecSidewaysMaxLines = 384;
                    break;
                case 80:
                default:
                    super.m_iPaperSize = 80;
                    super.m_iLineChars[0] = 42;
                    super.m_strRecLineCharsList = "42,56";
                    super.m_iRecLineWidth = 512;
                    super.m_iRecSidewaysMaxLines = 512;
                    break;
            }
            // 2色印刷の有無で回転印字の最大文字数を設定する。
            if (super.m_b2Color) {
                super.m_iRecSidewaysMaxChars = 831;
            } else {
                super.m_iRecSidewaysMaxChars = 1662;
            }
            super.m_iRecLinesToPaperCut = 145;

        } else {
            // Japaneseの印字可能な外字文字数とbuffer sizeの設定
            // また、character印字可能文字幅単位を設定する。
            switch (super.m_iPaperSize) {
                case 58:
                    super.m_iLineChars[0] = 35;
                    super.m_strRecLineCharsList = "35,42,52";
                    super.m_iRecLineWidth = 420;
                    super.m_iRecSidewaysMaxLines = 420;
                    break;
                case 60:
                    super.m_iLineChars[0] = 36;
                    super.m_strRecLineCharsList = "36,43,54";
                    super.m_iRecLineWidth = 436;
                    super.m_iRecSidewaysMaxLines = 436;
                    break;
                case 80:
                default:
                    super.m_iPaperSize = 80;
                    super.m_iLineChars[0] = 48;
                    super.m_strRecLineCharsList = "48,57,72";
                    super.m_iRecLineWidth = 576;
                    super.m_iRecSidewaysMaxLines = 576;
                    break;
            }
            // 2色印刷の有無で回転印字の最大文字数を設定する。
            if (super.m_b2Color) {
                super.m_iRecSidewaysMaxChars = 738;
            } else {
                super.m_iRecSidewaysMaxChars = 1476;
            }
            super.m_iRecLinesToPaperCut = 153;
        }

        // Line高さ設定する。
        super.m_iLineHeight[0] = 24;

        // Line spacing設定する。
        super.m_iLineSpacing[0] = 30;

        // 回転印字時にcharcter配置しない文字設定する。
        super.m_strRecBarCodeRotationList = "0,R90,L90,180";

        // 回転印字時にcharcter配置しない文字設定する。
        super.m_strRecBitmapRotationList = "0,R90,L90,180";
    }

    /**
     * 文字セット関連Propertyなどを初期化します。
     */
    protected void setCharacterSetProperties(int iKanjiType) {

        // 文字種類ごとに文字セットとコードページを設定する。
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
            default:
                break;
        }
    }

    /**
     * インスタンスデータ設定処理を行う。 この処理ではオブジェクトを生成する処理は行わない。
     */
    protected void setJposSetting() {
        // charcter setting設定する。
        super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);

        // 国際file対応設定する。
        super.m_PrinterSetting.setInternational(false);

        // Stop printing mode設定する。
        super.m_PrinterSetting.setStopPrintingSensor(0x00);

        //---------------------------------
        //  StationSetting周辺
        //---------------------------------
        // 2色printer設定する。
        super.m_StationSetting[0].set2Color(super.m_b2Color);

        // 文字基本高さ、幅 設定する。
        super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
        // DPI情報を設定する。
        if (super.m_iKanjiType != 1) {
            super.m_StationSetting[0].setDPIInfomation(180, 180,
                                                       2, 1);
        } else {
            super.m_StationSetting[0].setDPIInfomation(203, 203,
                                                       2, 1);
        }

        // Letter Qualityを設定する。
        super.m_StationSetting[0].setLetterQuality(false);

        // 1行の最大文字数 設定する。
        super.m_StationSetting[0].setLineChars(0);

        // Lineの印字可能領域幅 設定する。
        super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth, super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars);

        // 用紙のサイズ 設定する。
        super.m_StationSetting[0].setPaperSize(super.m_iPaperSize);

        // 180度回転　可 設定する。
        super.m_StationSetting[0].setRotate180Infomation(true, true, true);

        // 90度回転　可 設定する。
        super.m_StationSetting[0].setSidewayInfomation(true, true, true);

        // 2倍文字の高さ、幅 設定する。
        super.m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);

        // 文字分割不可。
        super.m_StationSetting[0].setCanCR(false);

        // フォントごとの幅、高さを設定する。
        if (super.m_iKanjiType != 1) {
            super.m_StationSetting[0].setFontSize(0, 12, 24, 21);
            super.m_StationSetting[0].setFontSize(1, 9, 17, 16);
        } else {
            super.m_StationSetting[0].setFontSize(0, 12, 24, 21);
            super.m_StationSetting[0].setFontSize(1, 10, 24, 21);
            super.m_StationSetting[0].setFontSize(2, 8, 16, 15);
        }

        //---------------------------------
        //  PrinterTransactionInfo周辺
        //---------------------------------
        // Spooling毎にLeter QualityをMode通りにするかを設定する。      
        super.m_PrinterTransInfo.setSameLetterQuality(false);

        // Font設定headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strFont = "\u001BM";

        // Double size Font設定headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strFontForDouble = "\u001C(A\u0002\u00000";

        // Line spacing設定headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strLineSpace = "\u001B3";

        // Base Pitch設定headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000";

        // 高品質Modeに設定headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strHighQuality = "\u001Db\u0001";

        // 低品質Modeに設定headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strLowQuality = "\u001Db\u0000";

        // Paper Cut headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strCutter = "\u001DV";

        // Stamping headerを設定する。 　
        super.m_StationSetting[0].m_SetCmd.m_strStamp = null;

        // Bitmap - normal size - print headerを設定する。 　
        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;

        // Bitmap - double size - print headerを設定する。 　
        super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;

        // Top logo print headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strTopLogo = "";

        // Bottom logo print headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";

        // Line feed headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strLineFeed = "\u001Bd";

        // Unit feed headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strUnitFeed = "\u001BJ";

        // Reverse feed headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;

        // フォント種類変更headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strFontType = null;

        // Bold headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strBold = "\u001BE";

        // 下線 headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strUnderLine = "\u001B-";

        // 2倍サイズfont用下線 headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "\u001C-";

        // Color設定headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strColor = "\u001D(N\u0002\u00000";

        // 反転印字する headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strReverse = "\u001DB";

        // fontsizeの headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strFontSize = "\u001D!";

        // 2倍サイズfontsizeの headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;

        // Alignment headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strAlignment = "\u001Ba";

        // Left margin設定headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strLeftMargin = "\u001DL";

        // シートの設定を変更するheaderを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = null;

        // シート切り替えheaderを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strSelectSheet = null;

        // 文字高さ変更headerを設定する。
        super.m_StationSetting[0].m_SetCmd.m_strCharHeight = null;

        //---------------------------------
        //  SetPrinterCommand周辺
        //---------------------------------
        // Letter Qualityを設定する。
        super.m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;

        // 文字の最大幅 値を設定する。
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;

        // 文字の最大高さ 値を設定する。
        super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;

        // 下線最大高さ 値を設定する。
        super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;

        // Kanji対応を設定する。
        super.m_StationSetting[0].m_SetCmd.m_bKanji = (super.m_iKanjiType != 0);

        // 2色printer設定する。
        super.m_StationSetting[0].m_SetCmd.m_b2Color = super.m_b2Color;

        // Propertyを Resetingする。
        super.m_StationSetting[0].m_SetCmd.resetAll();

        //---------------------------------
        //  フラグ周辺
        //---------------------------------
        // Transmittypeを設定する。
        if (m_iPortType == 3) {
            if (!super.m_bInputWait) {
                super.m_iTransmitType = 0;
            } else {
                super.m_iTransmitType = 1;
            }
        } else {
            super.m_iTransmitType = 2;
        }

        // Station typeを設定する。
        super.m_iStationType[0] = 1;

        // NVRAM出力するか否かを設定する。
        if (super.m_bUsedNVRAM) {
            super.m_iNVRAM = 16778240;
        } else {
            super.m_iNVRAM = 0x00;
        }

        if (super.m_bUsedNewImageCommand) {
            // 1bit NV Logo Command設定 による分散処理を行う。
            // 現在の設定tag状態を初期化する。
            super.m_iCurrentBitmapType[0] = 8;
            // 現在のSetting状態を初期化する。
            super.m_iCurrentSetBitmapType[0] = 0x80 | super.m_iNVRAM;
            // Bitmap設定commandsを設定する。
            super.m_StationSetting[0].m_SetCmd.m_iCapBitmap = (0x89 | super.m_iNVRAM);
            super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = (0x89 | super.m_iNVRAM);
            super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = (0x89 | super.m_iNVRAM);
        } else {
            // 1bit NV Logo Command設定外
            // 現在の設定tag状態を初期化する。
            super.m_iCurrentBitmapType[0] = 2;
            // 現在のSetting状態を初期化する。
            super.m_iCurrentSetBitmapType[0] = 0x80 | super.m_iNVRAM;
            // Bitmap設定commandsを設定する。
            super.m_StationSetting[0].m_SetCmd.m_iCapBitmap = (0x8b | super.m_iNVRAM);
            // Bitmap設定commandsを設定する。
            super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = (0x8b | super.m_iNVRAM);
            // Bitmap設定commandsを設定する。
            super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = (0x8b | super.m_iNVRAM);
        }

        // Download flagを設定する。
        super.m_bSetDownload[super.m_iStationType[0]] = false;

        // Download可能な最大幅、高さ、sizeを設定する。
        super.m_iMaxDownloadWidth[0] = 0xFF;
        super.m_iMaxDownloadHeight[0] = 0x30;
        super.m_iMaxDownloadSize[0] = 1536;

        // 半濃度グレースケールitems出力設定
        super.m_bHalfToon = false;

    }

    /**
     * deviceが有効状態になった後、各Varietiesの初期化を行う。
     * 
     * @exception JposException
     *                失敗時
     */
    protected void initVartieties() throws JposException {
        // character種類を取得する。
        super.m_iKanjiType = super.m_PrinterInfo.getKanjiType();

        // char型、font関連Propertyなどを初期化
        setCharacterSetProperties(super.m_iKanjiType);

        if (super.m_iKanjiType != 1) {
            // Kanjiの印字可能な外字文字数とbuffer sizeの設定
            // また、character印字可能文字幅単位を設定する。
            switch (super.m_iPaperSize) {
                case 58:
                    super.m_iLineChars[0] = 30;
                    super.m_strRecLineCharsList = "30,40";
                    super.m_iRecLineWidth = 360;
                    super.m_iRecSidewaysMaxLines = 360;
                    break;
                case 60:
                    super.m_iLineChars[0] = 32;
                    super.m_strRecLineCharsList = "32,42";
                    super.m_iRecLineWidth = 384;
                    super.m_iRecSidewaysMaxLines = 384;
                    break;
                case 80:
                default:
                    super.m_iPaperSize = 80;
                    super.m_iLineChars[0] = 42;
                    super.m_strRecLineCharsList = "42,56";
                    super.m_iRecLineWidth = 512;
                    super.m_iRecSidewaysMaxLines = 512;
                    break;
            }
            super.m_iRecLinesToPaperCut = 145;
            super.m_StationSetting[0].setDPIInfomation(180, 180,
                                                       2, 1);

            super.m_iMaxDownloadHeight[0] = 48;
        } else {
            // Japaneseの印字可能な外字文字数とbuffer sizeの設定
            // また、character印字可能文字幅単位を設定する。
            switch (super.m_iPaperSize) {
                case 58:
                    super.m_iLineChars[0] = 35;
                    super.m_strRecLineCharsList = "35,42,52";
                    super.m_iRecLineWidth = 420;
                    super.m_iRecSidewaysMaxLines = 420;
                    break;
                case 60:
                    super.m_iLineChars[0] = 36;
                    super.m_strRecLineCharsList = "36,43,54";
                    super.m_iRecLineWidth = 436;
                    super.m_iRecSidewaysMaxLines = 436;
                    break;
                case 80:
                default:
                    super.m_iPaperSize = 80;
                    super.m_iLineChars[0] = 48;
                    super.m_strRecLineCharsList = "48,57,72";
                    super.m_iRecLineWidth = 576;
                    super.m_iRecSidewaysMaxLines = 576;
                    break;
            }
            super.m_iRecLinesToPaperCut = 153;
            super.m_StationSetting[0].setDPIInfomation(203, 203,
                                                       2, 1);

            super.m_iMaxDownloadHeight[0] = 46;
        }

        // Lineの印字可能領域幅 設定する。
        super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth, super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars);

        // charcter setting設定する。
        super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
        // Kanji対応を設定する。
        super.m_StationSetting[0].m_SetCmd.m_bKanji = (super.m_iKanjiType != 0);

    }

    /**
     * <p>generic DirectI/O command to control the device.
     * The meanings of commands and data are dependent on the device
     * and are unrelated to the other methods.
     * 
     * @param command
     *               command Number
     * @param data
     *               data
     * @param obj
     *               Additional Data
     * 
     * @throws JposException
     *              失敗時
     */
    public synchronized void directIO(int command, int[] data, Object obj) throws JposException {
        // Open/Claim state check、Enable state check 
        checkOpenClaimEnable();

        // 引数check
        switch (command) {
            // Bitmap印字設定の変更
            case 110: {
                    final int maxType = 0x03;

                    // 引数が設定されてこなかった場合、ErrorException
                    if (data == null || data.length == 0) {
                        throw JposExceptionEx.getObject(106, 7002);
    
                        // 引数値が範囲外の値の場合、ErrorException
                    } else if (data[0] > maxType || data[0] < 0) {
                        throw JposExceptionEx.getObject(106, 1006);
                    }
    
                    m_iLastBitmapType = data[0];
                    
                    // 1bit NV Logo Command設定 による分散処理を行う。
                    // 現在の設定tag状態を初期化する。
                    if (super.m_bUsedNewImageCommand) {
                        super.m_iCurrentBitmapType[0] = 8;
                    } else {
                        super.m_iCurrentBitmapType[0] = 2;
                    }

                    // 下位bitにより現在のSetting状態を切り替える。
                    if (( data[0] & 0x01) == 0x01) {
                        super.m_iCurrentSetBitmapType[0] = 0x80 | super.m_iNVRAM;
                    } else if (super.m_bUsedNewImageCommand) {
                        super.m_iCurrentSetBitmapType[0] = 8 | super.m_iNVRAM;
                    } else {
                        super.m_iCurrentSetBitmapType[0] = 2 | super.m_iNVRAM;
                    } 
                    if( super.m_iCurrentColorMode[0] != 0 ) {
                        super.m_iCurrentBitmapType[0] = 8;                    
                        super.m_iCurrentSetBitmapType[0] = 8 | super.m_iNVRAM;                    
                    }
                    break;
                }

            // ハーフトーン、カラーモードの変更
            case 111: {
                    int maxType = 0x03;
                    if(!super.m_bCapRec2Color) {
                        maxType = 0x01;
                    }

                    // 引数が設定されてこなかった場合、ErrorException
                    if (data == null || data.length == 0) {
                        throw JposExceptionEx.getObject(106, 7002);
    
                        // 引数値が範囲外の値の場合、ErrorException
                    } else if (data[0] > maxType || data[0] < 0) {
                        throw JposExceptionEx.getObject(106, 1006);
                    }
    
                    // 値 & 01：ハーフトーン使用有無
                    if (( data[0] & 0x01) == 0x01) {
                        super.m_bHalfToon = true;
                    } else {
                        super.m_bHalfToon = false;
                    }
                    // 値 & 10：カラーモード使用有無
                    if (( data[0] & 0x02) == 0x02) {
                        // 現在の設定tag状態を初期化する。
                        super.m_iCurrentBitmapType[0] = 8;
                        super.m_iCurrentSetBitmapType[0] = 8 | super.m_iNVRAM;
                        super.m_iCurrentColorMode[0] = super.m_iColorMode;
                    } else {
                        super.m_iCurrentColorMode[0] = 0;
                        directIO(110, new int[] {m_iLastBitmapType}, null);
                    }
                    
                    break;
                }
            default:
                super.directIO(command, data, obj);
                break;
        }
    }

    /** 
     * 現在のフォント種類に合わせて行の高さと文字情報を設定します。
     */
    protected void setRecCharcterFontInfo() {
        if (super.m_iKanjiType != 1) {
            switch (super.m_iCharFontType[0]) {
                case 0:
                    super.m_iLineHeight[0] = 24;
                    super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
                    break;
                case 1:
                    super.m_iLineHeight[0] = 17;
                    super.m_StationSetting[0].setCharcterInfomation(9, 17, 16);
                    break;
                default:
                    break;
            }
        } else {
            switch (super.m_iCharFontType[0]) {
                case 0:
                    super.m_iLineHeight[0] = 24;
                    super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
                    super.m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);
                    break;
                case 1:
                    super.m_iLineHeight[0] = 24;
                    super.m_StationSetting[0].setCharcterInfomation(10, 24, 21);
                    super.m_StationSetting[0].setDoubleCharcterInfomation(20, 24, 21);
                    break;
                case 2:
                    super.m_iLineHeight[0] = 16;
                    super.m_StationSetting[0].setCharcterInfomation(8, 16, 15);
                    super.m_StationSetting[0].setDoubleCharcterInfomation(16, 16, 15);
                    break;
                default:
                    break;
            }
        }
    }
}
