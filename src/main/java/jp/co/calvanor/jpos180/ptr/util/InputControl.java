/*
 * Splits the byte stream arriving from a printer port into framed messages and forwards each
 * decoded frame to registered PrinterInputListener objects as a PrinterInputEvent. One shared
 * object per port name is kept in two parallel static vectors and reference-counted through
 * instance() and close(). dataUpdateAvailable drives a state machine held in m_iDataType. In state
 * 0 each byte is offered to the check methods in a fixed order, and the first that accepts it
 * picks the frame type; later bytes go only to that check until it returns false. The delimited
 * frames share one buffer and m_bDataFlag, so only one of them can be open at a time. MICR and
 * ECCD frames also arm a 1.5 second deadline that isTimeout() polls.
 */
package jp.co.calvanor.jpos180.ptr.util;

import java.util.Vector;

import jp.co.calvanor.jpos180.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos180.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos180.comm.events.InputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.InputErrorListener;
import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.config.JposEntry;

/**
 * データ入力を共通に管理するクラス。
 */
public class InputControl implements DataUpdateListener, InputErrorListener {
    /** 共通化した通信ポートを管理する配列 */
    protected static Vector ms_vCommVector = new Vector(1);
    /** インスタンスを管理する配列 */
    protected static Vector ms_vInputVector = new Vector(1);

    /** イベントを通知するリスナー */
    protected Vector m_vInputEventListener = new Vector(0);
    /** 受信中データのバイト数 */
    protected int m_iDataCount = 0;
    /** 前回リードしたデータの種類 */
    protected int m_iDataType = 0;
    /** ASBデータ、最新のステータス */
    protected int m_iASB = 0;
    /** ASBデータ、比較用の過去のステータス */
    protected int m_iOldASB = 0;
    /** インクASBデータ、最新のステータス */
    protected int m_iInkASB = 0;
    /** 拡張ASBデータ */
    protected int m_iExtASB = 0;
    /** インクASBデータ、比較用の過去のステータス */
    protected int m_iOldInkASB = 0;
    /** 拡張ASBデータ、比較用の過去のステータス */
    protected int m_iOldExtASB = 0;
    /** Power Offのカウント */
    protected int m_iPowerCounter = 0;
    /** このクラスをインスタンス化した回数 */
    protected int m_iInstanceCnt = 0;

    /** ポートタイプ */
    protected int m_iPortType = 0;
    /** ポートネーム */
    protected String m_strPortName = null;

    /** Jpos Entry */
    protected JposEntry m_jposEntry = null;

    /** バイナリデータのモードを示す */
    protected boolean m_bDataFlag = false;

    /** MICRデータ・EJデータ・ECCDデータなどの受信バッファ */
    ByteArray ma_byData = null;
    /** 同じデータを再処理するか否かのフラグ */
    boolean m_bReAnalyze = false;
    /** ECCDデータのデータ長の保存 */
    protected int m_iDataLength = 0;
    /** ECCDデータのMICRデータの保存 */
    protected byte[] m_baECCData = new byte[0];
    /** ECCDデータのMICRデータの保存終了時間 */
    protected long m_lECCDataIntervalTime = 0;

    /** インプットエラーフラグ */
    protected volatile boolean m_bInputErrorFlag = false;
    /** データ処理中か否か */
    protected volatile boolean m_bInputWait = false;

    /**
     * インスタンスの数をカウントアップする。
     * @param strPort ポートの名称
     * @param iPortType ポートタイプ
     * @param jposEntry JposEntry
     * @return 自分自身
     */
    public static synchronized InputControl instance(String strPort, int iPortType, JposEntry jposEntry) {
        // Callers must go through this factory because the constructor is protected. Port names
        // and instances sit at the same index of the two static vectors, so the index found for
        // the name also selects the instance.
        InputControl that = null;
        //すでに同一名で開かれているかを検索する。
        int iCommIndex = ms_vCommVector.indexOf(strPort);
        // indexOf compares with equals, so a different String with the same text reuses the
        // existing instance. The port type and JposEntry passed by later calls are then ignored,
        // and only the first caller's values are kept.
        if (iCommIndex == -1) {
            //見つからなかったので新たに作成する
            that = new InputControl();
            that.m_strPortName = strPort;
            that.m_iPortType = iPortType;
            that.m_jposEntry = jposEntry;

            // Both vectors must grow together to keep their indexes aligned, and close() removes
            // from both for the same reason.
            ms_vCommVector.addElement(strPort);
            ms_vInputVector.addElement(that);

        } else {
            //見つかったのでそのインスタンスを返す
            that = (InputControl)ms_vInputVector.elementAt(iCommIndex);

        }
        // Every call, new or reused, adds one reference that a matching close() must release. For
        // example, two opens of one port give a count of 2, and only the second close unregisters
        // it.
        that.m_iInstanceCnt++;
        return that;
    }

    /**
     * デフォルトの構造。
     */
    protected InputControl() {
        m_iDataCount = 0;
        m_iInstanceCnt = 0;
        m_iPowerCounter = 0;
        m_iDataType = 0;
    }

    /** 参照のクローズ */
    public void close() {
        synchronized (InputControl.class) {
            // Extra close() calls after the count has reached 0 do nothing, so the count never
            // goes negative.
            if (m_iInstanceCnt <= 0) {
                return;
            }
            m_iInstanceCnt--;
            // Only the last reference removes the port from the registry and drops all listeners.
            // A later instance() with the same name then builds a fresh object with reset parser
            // state.
            if (m_iInstanceCnt == 0) {
                ms_vCommVector.removeElement(m_strPortName);
                ms_vInputVector.removeElement(this);
                m_vInputEventListener.removeAllElements();
            }
        }
    }

    /** 
     * データ入力のリスナー登録
     * @param listener PrinterInputListener
     */
    public void addPrinterInputListener(PrinterInputListener listener) {
        // A listener that is already registered is not added again, so it receives each event
        // once.
        if (m_vInputEventListener.indexOf(listener) == -1) {
            m_vInputEventListener.addElement(listener);
        }
    }
    /**
     * データ入力のリスナー削除
     * @param listener PrinterInputListener
     */
    public void removePrinterInputListener(PrinterInputListener listener) {
        m_vInputEventListener.removeElement(listener);
        m_vInputEventListener.trimToSize();
    }

    /**
     * Returns ASBData 
     * @return ASBData
     * 
     */
    public int getASBData() {
        // Returns the last complete ASB value, because m_iOldASB is updated only after listeners
        // have been told of the change. It stays 0 until the first four-byte ASB frame is parsed.
        return m_iOldASB;
    }

    /**
     * Sets ASBData
     * 
     * @param iASB ASBData data to set.
     */
    public void setASBData(int iASB) {
        //差分を計算
        int iDiff = iASB ^ m_iOldASB;
        //初期化前には、データを入れない。
        if (m_iOldASB == 0) {
            // Values injected before checkASBData has stored a first frame are dropped. The first
            // change report, which marks all bits as changed, therefore comes from a parsed frame.
            return;
        }
        //リスナーに転送
        dataUpdateAll(new PrinterInputEvent(this, 1, iASB, iDiff));

        // The value is stored after dispatch so that iDiff was computed against the previous
        // value; for example, old 0x14000000 and new 0x14000008 give iDiff 0x00000008.
        m_iOldASB = iASB;
    }

    /**
     * Returns Ink-ASBData
     * 
     * @return ASBData data.
     */
    public int getInkASBData() {
        // Returns the two status bytes of the last complete ink ASB frame as joined by
        // checkInkASBData, or 0 before any frame.
        return m_iOldInkASB;
    }

    /**
     * ライン単位でデータをリスナーに入力する。
     */
    public void dataUpdateAvailable(DataUpdateEvent event) {
        // The locked object, when not null, names the single listener that plain bytes go to.
        byte[] byData = event.getData();
        ByteArray baData = new ByteArray();
        Object objListener = event.getLockedObject();

        //スリップ受付が完了しているか確認
        //m_bInputWaitはタイムアウト～次のスリップ入力完了までTrue
        //→Falseのとき時間判定してなお時間外の場合Timeoutを入力
        if ((m_iDataType == 10) || (m_iDataType == 2)) {
            // New data arrived while a MICR or ECCD frame was open, so the pending-timeout mark is
            // cleared. It is set again at the end of this call if the frame is still open, so
            // isTimeout only fires after a gap longer than the deadline.
            m_bInputWait = false;
            // If the 1.5 second window set by the previous call has already passed, the half-read
            // frame is abandoned. Parsing then restarts in state 0 with an empty shared buffer, so
            // stale bytes are not joined to new ones.
            if(m_lECCDataIntervalTime < System.currentTimeMillis()){
                m_iDataType = 0;
                m_lECCDataIntervalTime=0;
                m_bDataFlag = false;
                ma_byData = null;
            }
        }
        //受け取ったデータに対してステートマシンを使用する。
        for (int i = 0; i < byData.length; i++) {
            //エラーチェックの時のみ同じデータを再処理する
            m_bReAnalyze = false;

            // State values are 0 idle, 1 ASB, 2 MICR, 3 EJ, 4 ink ASB, 5 extended ASB, 7 power, 10
            // ECCD and 11 GSI3D. Each nonzero state feeds the byte to its own check and falls back
            // to 0 once that check returns false, either because the frame completed and was
            // dispatched or because the byte did not fit.
            switch (m_iDataType) {
            case 0:
                // The fixed-length ASB-style checks count bytes in m_iDataCount, so it is zeroed
                // before any check sees what may be the first byte of a new frame.
                m_iDataCount = 0;
                //最初の一個目は少なくともチェック
                if (checkMICRData(byData[i])) {
                    m_iDataType = 2;
                } else if (checkGSI3DData(byData[i])) {
                    m_iDataType = 11;
                } else if (checkECCDData(byData[i])) {
                    m_iDataType = 10;
                } else if (checkASBData(byData[i])) {
                    m_iDataType = 1;
                } else if (checkInkASBData(byData[i])) {
                    m_iDataType = 4;
                } else if (checkEJData(byData[i])) {
                    m_iDataType = 3;
                } else if (checkExtASBData(byData[i])) {
                    m_iDataType = 5;
                } else if (checkPowerData(byData[i])) {
                    m_iDataType = 7;
                    //BusyFlagをONの状態にしてPowerOnをマイナーステータスコードから検出する。
                    event.setLastData((byte)0xf0);
                } else if ((byData[i] & 0x80) == 0) {
                    // A byte with bit 7 clear that starts no frame is passed on alone as a type 0
                    // event. It goes to every listener when the event names no listener, otherwise
                    // only to the named one if it is registered. In all three paths the byte is
                    // still recorded as last data.
                    if (objListener == null) {
                        //リスナーAllで転送
                        PrinterInputEvent pe = new PrinterInputEvent(this, 0, 0, 0, byData[i]);
                        for (int l = 0; l < m_vInputEventListener.size(); l++) {
                            ((PrinterInputListener)m_vInputEventListener.elementAt(l)).dataUpdate(pe);
                        }
                        event.setLastData(byData[i]);

                    } else if (m_vInputEventListener.indexOf(objListener) != -1) {
                        //リスナー指定して単独で転送
                        PrinterInputEvent pe = new PrinterInputEvent(this, 0, 0, 0, byData[i]);
                        ((PrinterInputListener)objListener).dataUpdate(pe);
                        event.setLastData(byData[i]);
                    } else {
                        event.setLastData(byData[i]);
                    }
                    //とりあえず保存
                } else {
                    // Bytes with bit 7 set that match no start code are only recorded as last data
                    // and are not forwarded.
                    event.setLastData(byData[i]);
                }
                break;
            case 1:
                //ASBデータ
                if (!checkASBData(byData[i])) {
                    // When a byte fails the mask test, checkASBData sets m_bReAnalyze, and the
                    // index is stepped back so the same byte is parsed again in state 0 and can
                    // start a new frame. A completed frame returns false without setting the flag,
                    // so its last byte is not reprocessed.
                    m_iDataType = 0;
                    //同じデータを再処理する
                    if (m_bReAnalyze) {
                        i--;
                    }
                }
                break;
            case 2:
                //MICRデータ
                if (!checkMICRData(byData[i])) {
                    m_iDataType = 0;
                }
                break;
            case 3:
                //ＥＪデータ
                if (!checkEJData(byData[i])) {
                    m_iDataType = 0;
                }
                break;
            case 4:
                //インクに関するASBデータ
                if (!checkInkASBData(byData[i])) {
                    m_iDataType = 0;
                }
                break;
            case 5:
                //拡張ASBデータ
                if (!checkExtASBData(byData[i])) {
                    m_iDataType = 0;
                }
                break;
            case 7:
                //Power Offのデータ
                if (!checkPowerData(byData[i])) {
                    m_iDataType = 0;
                }
                break;
            case 10:
                //ECCDデータ
                if (!checkECCDData(byData[i])) {
                    m_iDataType = 0;
                }
                break;
            case 11:
                //generic serial IO 3D input
                if (!checkGSI3DData(byData[i])) {
                    m_iDataType = 0;
                }
                break;
            default:
            }
        }
        //スリップ受付開始を確認
        //ECC,MICRのとき、タイムアウト＋1.5秒で次のスリップ入力維持
        if ((m_iDataType == 10) || (m_iDataType == 2)) {
            // When a MICR or ECCD frame is still open after this batch, the rest must arrive
            // within 1.5 seconds. For example, bytes read at t=10000 ms give a deadline of 11500
            // ms, which the next call and isTimeout() check.
            m_lECCDataIntervalTime = System.currentTimeMillis() + 1500;
            m_bInputWait = true;
        }
    }

    /**
     * エラーを受け取る。
     */
    public void inputErrorAvailable(InputErrorEvent event) {
        // This only raises a flag. The next MICR or ECCD frame to complete reports it as 1 in its
        // event and clears it, and isTimeout() and clearInputError() also clear it.
        m_bInputErrorFlag = true;
    }

    /**
     * MICRDataがEndコードになるまで読み続ける。<br>
     * 
     * @param byData
     *            チェックするバイトデータ
     * @return MICRDataが継続していればtrue
     */
    protected boolean checkMICRData(byte byData) {
        // A MICR frame starts with 0x37 or 0x5f only when no other delimited frame is open, and
        // ends at the first 0x00. The whole buffer, terminator included, is passed to listeners.
        if ((m_bDataFlag == false) && ((byData == 0x37) || (byData == 0x5f))) {
            //最初の一個目
            ma_byData = new ByteArray(byData);
            m_bDataFlag = true;
            return true;

        } else if ((m_bDataFlag == true) && (byData == 0x00)) {
            //Endコード
            ma_byData.append(byData);
            byte[] byBuffer = ma_byData.getBytes();
            // decodeMICRData picks the event type from the finished bytes, so listeners get a type
            // such as 9 or 10 instead of one fixed MICR code.
            int iMicrType = decodeMICRData(byBuffer);
            int iInputError = 0;
            //２コード以上返ってきた時は上書き
            if (m_bInputErrorFlag) {
                // A pending input error is reported with this frame and then consumed, so it is
                // attached to one frame only. Several errors before the frame still give just 1.
                iInputError = 1;
                m_bInputErrorFlag = false;
            }
            dataUpdateAll(new PrinterInputEvent(this, iMicrType, iInputError, 0, byBuffer));
            m_bDataFlag = false;
            ma_byData = null;
            return false;

        } else if (m_bDataFlag == true) {
            //Endコードではない
            if (ma_byData.getBytes().length == 1) {
                //２コード目
                if (byData < 0) {
                    //ESCコードではない
                    m_bDataFlag = false;
                    // A second byte with bit 7 set, which is negative as a signed byte, ends the
                    // frame without dispatch, and that byte is not appended.
                    ma_byData = null;
                    return false;
                }
            } else if (ma_byData.getBytes().length == 2) {
                //３コード目
                if (byData < 0) {
                    //種別が2または8のときは、マイナスの値を受け付けない
                    int iMicrType = decodeMICRData(ma_byData.getBytes());
                    // For the third byte, the type decoded from the first two decides. For
                    // example, 0x37 0x2a decodes to 2, so a byte such as 0x85 aborts the frame,
                    // while 0x37 0x3a decodes to 9 and accepts it.
                    if ((iMicrType == 2) || (iMicrType == 8)) {
                        m_bDataFlag = false;
                        ma_byData = null;
                        return false;
                    }
                }
            }
            // Any later byte, including negative ones, is kept until the 0x00 terminator arrives.
            ma_byData.append(byData);
            return true;
        }
        //処理なし
        return false;
    }

    /**
     * MICRDataの種類を返す。
     */
    protected int decodeMICRData(byte[] byData) {
        //最低二文字はなくてはならない
        int iId = 2;
        // Buffers shorter than two bytes fall back to type 2, as does any buffer starting with
        // 0x5f regardless of its second byte.
        if (byData.length < 2) {
            return iId;
        }
        if (byData[0] == 0x5f) {
            return 2;
        }
        // Otherwise the second byte selects the type, and values not listed give 8.
        switch (byData[1]) {
        case 0x20:// space: the device certification reply (L90, U220), longer than the setting reply 37 20 00
            // The length separates the two replies that share a space as second byte: 0x37 0x20
            // 0x00 has length 3 and gives 8, while a buffer with a fourth byte gives 13.
            iId = (byData.length > 3) ? 13 : 8;
            break;
        case 0x22://"
        case 0x23://#
        case 0x24://$
        case 0x25://%
            iId = 8;
            break;
        case 0x2a://*
            iId = 2;
            break;
        case 0x3a://:
        case 0x3b://;
        case 0x3c://<
        case 0x3d://=
        case 0x3e://>
        case 0x40://@
        case 0x41://A
            iId = 9;
            break;
        case 0x74://t
            iId = 10;
            break;
        default:
            iId = 8;
        }
        return iId;
    }

    /**
     * ASBDataをチェックする。
     * 
     * @param byData
     *            チェックするバイトデータ
     * @return ASBDataが継続していればtrue
     */
    protected boolean checkASBData(byte byData) {
        // ASB frames are exactly four bytes counted in m_iDataCount, with no start or end code, so
        // each byte is recognized only by its bit pattern.
        boolean bData = false;
        switch (m_iDataCount) {
        case 0:
            m_iASB = 0;
            // The first byte must have bit 4 set and bits 7, 1 and 0 clear, with bits 6, 5, 3 and
            // 2 free; for example, 0x14 passes and 0x11 fails.
            bData = ((byData & 0xff & ~0x6c) == 0x10);
            break;
        case 1:
        case 2:
        case 3:
            // Bytes two to four must have bits 7 and 4 clear, with all other bits free.
            bData = ((byData & 0xff & ~0x6f) == 0x00);
            break;
        default:
            bData = false;
        }
        if (bData) {
            // Bytes are shifted in big-endian order, so 0x14, 0x00, 0x08, 0x00 build 0x14000800.
            m_iASB = (m_iASB << 8) | (byData & 0xff);
            m_iDataCount++;
        } else {
            // A mismatch restarts the count and asks dataUpdateAvailable to parse the byte again.
            m_bReAnalyze = true;
            m_iDataCount = 0;
        }
        // After the fourth byte the frame is complete, and false is returned even though the byte
        // fit. This sends the state machine back to 0 without parsing the byte again.
        if (m_iDataCount == 4) {
            int iDiff = m_iASB ^ m_iOldASB;
            //初期化動作（パワーオン動作）
            if (m_iOldASB == 0) {
                // The first frame has no earlier value to compare with, so every bit is reported
                // as changed.
                iDiff = 0xffffffff;
            }
            dataUpdateAll(new PrinterInputEvent(this, 1, m_iASB, iDiff));
            m_iDataCount = 0;
            // The frame is saved only after dispatch so that iDiff was taken against the previous
            // frame; getASBData and setASBData read this value.
            m_iOldASB = m_iASB;
            return false;
        }
        return bData;
    }

    /**
     * 拡張ASBDataをチェックする。 '9' 01xxxxxx 01000000 NUL
     * 
     * @param byData
     *            チェックするバイトデータ
     * @return ASBDataが継続していればtrue
     */
    protected boolean checkExtASBData(byte byData) {
        // The extended frame is 0x39, then a byte with bit 6 set, then exactly 0x40, then 0x00;
        // only the second byte is kept.
        if (m_iDataCount == 0 && byData == (byte)0x39) {
            m_iExtASB = 0;
            m_iDataCount++;
            return true;
        } else if (m_iDataCount == 1 && (byData & 0x40) == 0x40) {
            // The signed byte is stored as is, and the event later gets it back through a cast to
            // byte.
            m_iExtASB = byData;
            m_iDataCount++;
            return true;
        } else if (m_iDataCount == 2 && byData == 0x40) {
            m_iDataCount++;
            return true;
        } else if (m_iDataCount == 3 && byData == 0x00) {
            // The event carries type 5 and the saved byte, and both int fields are 0.
            dataUpdateAll(new PrinterInputEvent(this, 5, 0, 0, (byte)m_iExtASB));
            m_iDataCount = 0;
            m_iOldExtASB = m_iExtASB;
            return false;
        }
        // Any byte out of sequence resets the count and sets m_bReAnalyze, which
        // dataUpdateAvailable acts on only in the ASB state.
        m_bReAnalyze = true;
        m_iDataCount = 0;
        return false;
    }

    /**
     * Ink-ASBDataをチェックする。 '5' 01xxxxxx 01xxxxxx NUL
     * 
     * @param byData
     *            チェックするバイトデータ
     * @return Ink-ASBDataが継続していればtrue
     */
    protected boolean checkInkASBData(byte byData) {
        // The ink frame is 0x35, then two bytes with bit 6 set, then 0x00.
        if (m_iDataCount == 0 && byData == (byte)0x35) {
            m_iInkASB = 0;
            m_iDataCount++;
            return true;
        } else if (m_iDataCount == 1 && (byData & 0x40) == 0x40) {
            m_iInkASB = byData;
            m_iDataCount++;
            return true;
        } else if (m_iDataCount == 2 && (byData & 0x40) == 0x40) {
            // The two status bytes are joined with the first in the high byte; for example, 0x41
            // then 0x42 give 0x4142.
            m_iInkASB = (m_iInkASB << 8) | byData;
            m_iDataCount++;
            return true;
        } else if (m_iDataCount == 3 && byData == 0x00) {
            // The int field gets the joined value, while the byte field gets only its low byte,
            // which is the second status byte (0x42 in the example).
            dataUpdateAll(new PrinterInputEvent(this, 4, m_iInkASB, 0, (byte)m_iInkASB));
            m_iDataCount = 0;
            m_iOldInkASB = m_iInkASB;
            return false;
        }
        m_bReAnalyze = true;
        m_iDataCount = 0;
        return false;
    }

    /**
     * PowerOnDataをEndコードになるまで読み続ける。<br>
     * ;NUL
     * @param byData
     *            チェックするバイトデータ
     * @return PowerOnDataが継続していればtrue
     */
    protected boolean checkPowerData(byte byData) {
        // Power frames start with 0x3b and run to 0x00, using the shared buffer and flag.
        if ((m_bDataFlag == false) && (byData == 0x3b)) {
            //最初の一個目
            ma_byData = new ByteArray(byData);
            m_bDataFlag = true;
            return true;

        } else if ((m_bDataFlag == true) && (byData == 0x00)) {
            //Endコード
            ma_byData.append(byData);
            // The pre-increment counts completed power frames since this object was created, so
            // the first event carries 1 and the second carries 2.
            dataUpdateAll(new PrinterInputEvent(this, 7, ++m_iPowerCounter, 0, ma_byData.getBytes()));
            //リセット;
            m_bDataFlag = false;
            ma_byData = null;
            return false;

        } else if (m_bDataFlag == true) {
            //Endコードではない
            ma_byData.append(byData);
            return true;
        }
        //処理なし
        return false;
    }

    /**
     * EJDataをEndコードになるまで読み続ける。<br>
     * [NUL
     * @param byData
     *            チェックするバイトデータ
     * @return EJDataが継続していればtrue
     */
    protected boolean checkEJData(byte byData) {
        // The EJ frame runs from start byte 0x5b to end byte 0x00, and the buffer with both ends
        // goes to listeners as type 3.
        if ((m_bDataFlag == false) && (byData == 0x5b)) {
            //最初の一個目
            ma_byData = new ByteArray(byData);
            m_bDataFlag = true;
            return true;

        } else if ((m_bDataFlag == true) && (byData == 0x00)) {
            //Endコード
            ma_byData.append(byData);
            dataUpdateAll(new PrinterInputEvent(this, 3, 0, 0, ma_byData.getBytes()));
            //リセット
            m_bDataFlag = false;
            ma_byData = null;
            return false;

        } else if (m_bDataFlag == true) {
            //その前のデータはそのまま
            ma_byData.append(byData);
            return true;
        }
        //処理なし
        return false;
    }
    
    /**
     * GSI3DInputDataをEndコードになるまで読み続ける。<br>
     * =NUL
     * @param byData
     *            チェックするバイトデータ
     * @return GSI3DInputDataが継続していればtrue
     */
    protected boolean checkGSI3DData(byte byData) {
        // The GSI3D frame runs from start byte 0x3d to end byte 0x00 and is sent as type 11.
        if ((m_bDataFlag == false) && (byData == 0x3d)) {
            //最初の一個目
            ma_byData = new ByteArray(byData);
            m_bDataFlag = true;
            return true;

        } else if ((m_bDataFlag == true) && (byData == 0x00)) {
            //Endコード
            ma_byData.append(byData);
            dataUpdateAll(new PrinterInputEvent(this, 11, 0, 0, ma_byData.getBytes()));
            //リセット
            m_bDataFlag = false;
            ma_byData = null;
            return false;

        } else if (m_bDataFlag == true) {
            //その前のデータはそのまま
            ma_byData.append(byData);
            return true;
        }
        //処理なし
        return false;
    }

    /**
     * ECCDDataを指定されたデータ長になるまで読み続ける。<br>
     * S
     * @param byData
     *            チェックするバイトデータ
     * @return ECCDDataが継続していればtrue
     */
    protected boolean checkECCDData(byte byData) {
        // ECCD frames have no terminator: they are 0x53, four more header bytes, then as many
        // binary bytes as the header's length field states. Inside the frame every byte, 0x00
        // included, is accepted, and m_iDataCount counts the bytes taken, with the start byte
        // counted as 1.
        if ((m_bDataFlag == false) && (byData == 0x53)) {
            //最初の一個目
            ma_byData = new ByteArray(byData);
            m_bDataFlag = true;
            m_iDataCount = 1;
            m_baECCData = new byte[0];
            return true;

        } else if (m_bDataFlag == true) {

            m_iDataCount++;

            // Bytes 2 to 5 complete the header in ma_byData. From byte 6 on, bytes go to
            // m_baECCData at offset count minus 6.
            if (m_iDataCount < 6) {
                ma_byData.append(byData);
            } else {
                //BinaryDataのIn
                m_baECCData[m_iDataCount - 6] = byData;
            }

            //ヘッダ5バイトを受信済み
            if (m_iDataCount == 5) {
                //データ長をセット
                m_iDataLength = ((ma_byData.getBytes()[3] & 0xff) | (ma_byData.getBytes()[4] & 0xff) << 8);
                // The length is read little-endian from header indexes 3 and 4, so 0x10, 0x00 give
                // 16 and the payload array gets 16 slots.
                m_baECCData = new byte[m_iDataLength];
            }

            // Before the header is done, count minus 5 is negative and cannot match. With length
            // 16 the frame completes at count 21, giving 21 bytes; with length 0 it completes
            // right at count 5 with the header alone.
            if (m_iDataCount - 5 == m_iDataLength) {
                //Data転送
                ma_byData.append(m_baECCData);
                int iInputError = 0;
                //２コード以上返ってきた時は上書き
                if (m_bInputErrorFlag) {
                    iInputError = 1;
                    m_bInputErrorFlag = false;
                }
                // As for MICR, a pending input error is reported with this frame once and then
                // consumed.
                dataUpdateAll(new PrinterInputEvent(this, 10, iInputError, 0, ma_byData.getBytes()));
                //リセット
                m_bDataFlag = false;
                ma_byData = null;
                m_baECCData = new byte[0];
                return false;
            }
            return true;
        }

        //処理なし
        return false;
    }

    /**
     * すべてのリスナーにイベントを転送する。
     */
    protected void dataUpdateAll(PrinterInputEvent pe) {
        // Listeners are called synchronously in registration order on the thread that delivered
        // the data.
        for (int l = 0; l < m_vInputEventListener.size(); l++) {
            ((PrinterInputListener)m_vInputEventListener.elementAt(l)).dataUpdate(pe);
        }
    }

    public int getInstanceCount() {
        return m_iInstanceCnt;
    }

    public boolean isTimeout() {
        //Timeoutかどうか判定して、True返した場合入力フラグOFFにする
        //Slpの時、Timeout後、次のスリップが来るまでTimeoutを返し続けることの抑制
        boolean bTimeout = false;
        // A timeout is reported only once per gap. It requires an open MICR or ECCD frame, the
        // wait mark set by dataUpdateAvailable, and a passed deadline, and it then clears the mark
        // so later polls return false until new data arms it again. The frame itself stays open
        // until the next dataUpdateAvailable call drops it.
        if (((m_iDataType == 10) || (m_iDataType == 2)) && (m_bInputWait)) {
            if (m_lECCDataIntervalTime < System.currentTimeMillis()) {
                bTimeout = true;
                m_bInputWait = false;
                // A pending input error is discarded with the timeout, so it is not attached to
                // the next frame.
                m_bInputErrorFlag = false;
            }
        }
        return bTimeout;
    }

    public void clearInputError() {
        m_bInputErrorFlag = false;
    }
}
