package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.ptr.info.GetHaveBM;
import jp.co.calvanor.jpos180.ptr.info.GetKanjiPrintControl;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.U220InputControl;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

/**
 *  TM-U220用サービスオブジェクトフルImpl クラス<BR>
 */
public class U220 extends U210 {
    // U220ドライバ専用属性（JposEntryで定義）
    protected boolean m_bUseBM = false;
    protected int m_iKanjiPrintControl = 0;
    
    /**
    * サブクラスで行うCapabilities・制限値チューニング
    */
    protected void setCommonProperties() {
        super.setCommonProperties();
        m_bCapCoverSensor = true;
        if (m_bUseBM) {
          m_iCapRecMarkFeed = 2;
        }
    }

    /**
    * サブクラスで行う制限値チューニング
    */
    protected void setSpecificProperties() {
        super.setSpecificProperties();
        
        // 文字セットチューニング
        setCharacterSetProperties(m_iKanjiType);
    }

    protected void setJposSetting() {
        super.setJposSetting();
        m_StationSetting[0].m_SetCmd.m_strBasePich = null;
    }
    
    /**
    * サブクラスで行う Variety 系プロパティの設定
    * @throws JposException
    */
    protected void initVartieties() throws JposException {
        
        // Kanji設定
        m_iKanjiType = m_PrinterInfo.getKanjiType();

        // CharacterSetの設定
        setCharacterSetProperties(m_iKanjiType);
        m_PrinterSetting.setCharacterSet(m_iCharacterSet);
        
        m_StationSetting[0].m_SetCmd.m_bKanji = m_iKanjiType != 0;
        
        // 漢字プリントコントロールの設定
        if(m_PrinterInfo instanceof GetKanjiPrintControl){
            if(((GetKanjiPrintControl)m_PrinterInfo).getKanjiPrintControl() == 2) {
                switch (m_iPaperSize) {
                case 58:
                    m_iLineChars[0] = 23;
                    m_strRecLineCharsList = "23,28";
                    m_iRecLineWidth = 141;
                    break;
                case 70:
                    m_iLineChars[0] = 28;
                    m_strRecLineCharsList = "28,34";
                    m_iRecLineWidth = 171;
                    break;
                case 76:
                    m_iLineChars[0] = 30;
                    m_strRecLineCharsList = "30,36";
                    m_iRecLineWidth = 180;
                    break;
                default:
                    this.m_iPaperSize = 76; //迷ったら76mm
                    m_iLineChars[0] = 30;
                    m_strRecLineCharsList = "30,36";
                    m_iRecLineWidth = 180;
                    break;
                }
                m_StationSetting[0].setLineInfomation(m_iRecLineWidth, m_iLineSpacing[0], m_iRecSidewaysMaxChars);
            } else {
                switch (m_iPaperSize) {
                case 58:
                    m_iLineChars[0] = 25;
                    m_strRecLineCharsList = "25,30";
                    m_iRecLineWidth = 150;
                    break;
                case 70:
                    m_iLineChars[0] = 30;
                    m_strRecLineCharsList = "30,36";
                    m_iRecLineWidth = 180;
                    break;
                case 76:
                    m_iLineChars[0] = 33;
                    m_strRecLineCharsList = "33,40";
                    m_iRecLineWidth = 200;
                    break;
                default:
                    this.m_iPaperSize = 76; //迷ったら76mm
                    m_iLineChars[0] = 33;
                    m_strRecLineCharsList = "33,40";
                    m_iRecLineWidth = 200;
                    break;
                }
                m_StationSetting[0].setLineInfomation(m_iRecLineWidth, m_iLineSpacing[0], m_iRecSidewaysMaxChars);
                    
            }
        }
        
        if (m_PrinterInfo instanceof GetHaveBM) {
            // マークフィード
            if (((GetHaveBM)m_PrinterInfo).getHaveBM() && m_bUseBM) {
                if (m_bCapRecPapercut) {
                    m_iCapRecMarkFeed = 2;
                } else {
                    m_iCapRecMarkFeed = 1;
                }
            } else {
                m_iCapRecMarkFeed = 0;
            }
        }
    }
    
    /**
    * 漢字の設定などに従い CharacterSet を設定
    * これをサブクラスでoverRideして、対象機種固有の文字セット設定をする
    */
    protected void setCharacterSetProperties(int kanjiType) {
        switch (kanjiType) {
        case 0:
            m_strCharacterSetList = "437,850,852,858,860,863,865,866,999,1252";
            m_iCapCharacterSet = 998;
            m_iCharacterSet = 437;
            m_iCodePage = 0;
            break;

        case 1:
            m_strCharacterSetList = "437,850,852,858,860,863,865,866,932,999,1252";
            m_iCapCharacterSet = 11;
            m_iCharacterSet = 932;
            m_iCodePage = 6;
            break;

        case 2:
            m_strCharacterSetList = "437,850,852,858,860,863,865,866,936,999,1252";
            m_iCapCharacterSet = 11;
            m_iCharacterSet = 936;
            m_iCodePage = 7;
            break;

        case 3:
            m_strCharacterSetList = "437,850,852,858,860,863,865,866,950,999,1252";
            m_iCapCharacterSet = 11;
            m_iCharacterSet = 950;
            m_iCodePage = 8;
            break;
                
        case 5:
            m_strCharacterSetList = "437,850,852,858,860,863,865,866,936,999,1252";
            m_iCapCharacterSet = 11;
            m_iCharacterSet = 936;
            m_iCodePage = 14;
            break;

        default:
            break;
        }
    }
    
    
    /**
    * U220でサポートしているDirectIOコマンド
    */
    protected void actionDirectIO(int command, int[] pData, Object pString) throws JposException {
        switch (command) {
            case 300:
                {
                    // 対象のステータスが立っていなければ何もしない
                    if (m_InputControl != null) {
                        if ((m_InputControl.getASBData() & 0xc0000) == 0)
                            return;
                    } else {
                        if (!m_bOnCutter && !m_bOnMechanical)
                            return;
                    }

                    byte cmd[] = {0x10, 0x05, 0x02};
                    dataOutput(new OutputInfo(0, cmd, 0, null, false, true, false, true)); // 即時リクエスト

                    long lEndTime = System.currentTimeMillis();
                    // ステータスが解除されるまで最大5秒待つ
                    while ((m_iASB & 0xc0000) != 0) {
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                        }
                        if ((System.currentTimeMillis() - lEndTime) >= 5 * 1000)
                            break;
                    }

                    // 状態チェック
                    if ((m_iASB & 0xc0000) != 0) {
                        throw JposExceptionEx.getObject(106, 1010);
                    }
                    // 印刷データの破棄とプリンターの初期化
                    m_OutputData.initializePrinter();
                    break;
                }
            default:
                super.actionDirectIO(command, pData, pString);
                break;
        }
    }
    
    
    /**
    * U220 ASBデータ変化リスナ
    * @param pie
    */
     public void dataUpdate(PrinterInputEvent pie) {
         if (pie.getKind() == 1) {
             int newData = pie.getNewValue();
             int changeData = pie.getChangeValue();

             if ((changeData != -1) && (changeData != 0)) {
                 if (((newData & 0x20040000) == 0x20040000) && ((changeData & 0x20040000) == 0x20040000)) {
                     newData &= 0xfffbffff;
                     changeData &= 0xfffbffff;
                 }
             }
             m_ErrorCheck.setASB(newData);
             checkASB(newData, changeData);
         } else {
             super.dataUpdate(pie);
         }
     }

     /* 拡張プロパティの読み出し */
     protected void readJposEntry(String logicalName) {
         super.readJposEntry(logicalName);
         try {
             m_bUseBM = Integer.parseInt((String)m_JposEntry.getPropertyValue("UseBlackMark")) != 0; 
         } catch (Exception e) {
         }

         try {
             m_iKanjiPrintControl = Integer.parseInt((String)m_JposEntry.getPropertyValue("SetUpTwoByteCharacter"));
         } catch (Exception e) {
             m_iKanjiPrintControl = 0;   
         }
     }

     
     /**
     * U220ドライバ用ポートのオーブン
     * @throws JposException オーブンに失敗したときに例外をスロー
     */
     protected void openPort() throws JposException {
         try {
             m_BaseCommPort = (IComm)((ICommControl)CommControl.instance()).portOpen(m_iPortType, m_strPortName, m_JposEntry);
             m_BaseCommPort.setPairDevice(this);
             // ラインステータス変化通知登録
             m_BaseCommPort.addLineStatusListener(this, 4);
             // パワーステータス変化通知登録
             m_BaseCommPort.addPowerStatusListener(this);
         } catch (CommControlException ce) {
             throw JposExceptionEx.getObject(106, ce.getResultCode());
         }

         // 受信データ入力処理の登録
         m_InputControl = U220InputControl.instance(m_strPortName, m_iPortType, m_JposEntry);
         m_BaseCommPort.addDataUpdateListener(m_InputControl);
         m_BaseCommPort.addOutputErrorListener(this);
         m_BaseCommPort.addOutputEmptyListener(this);
         m_InputControl.addPrinterInputListener(this);
     }
    
    /**
    * Receipt用のマークフィードを実行、U220/A/B/D
    * @param type
    * @throws JposException
    */
    protected void actualMarkFeed(int type) throws JposException {
        ByteArray cmd = new ByteArray("\u001c(L\u0002\0");
        
        switch (type) {
        case 1:
        case 2:
            cmd.append("B1");
            break;
        default:
            return;
        }

        if (m_bTransactionMode[0]) {
            byte[] setCommand = checkTransactionCondition(0, m_iRotateMode[0]);
            m_TransData[0].setProperties(m_iCodePage, m_iMapMode, m_StationSetting[0].getCanCR(), m_iRecLinesToPaperCut, m_iRotateMode[0] == 259);
            m_TransData[0].setData(setCommand);
            m_TransData[0].setData(cmd.getBytes());
            m_bSetTransactionData[0] = true;
        } else {
            TransmitInfo[] ti = { getTransmitInfo(0) };
            ti[0].setMustFeed(true);
            ti[0].setRotate180(m_iRotateSpecial == 259);
            dataOutput(new OutputInfo(2, cmd.getBytes(), m_iTransmitType, ti, m_bAsyncMode, false, true, true));
        }
    }
}
