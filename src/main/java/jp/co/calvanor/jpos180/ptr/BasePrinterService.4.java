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
import jp.co.calvanor.jpos180.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos180.ptr.util.InputControl;
import jp.co.calvanor.jpos180.ptr.util.NVImage;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.PrinterStatistics;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService18;

/**
 * 概要：JavaPOS Ver1.8 Printer クラス
 * 機能説明：JavaPOS Ver1.8 Printer.が要求する機能
 */
public abstract class BasePrinterService extends CommonService
        implements POSPrinterService18, JposConst, POSPrinterConst, EpsonExtendedConst, PrinterInputListener,
        OutputEmptyListener, OutputErrorListener, LineStatusListener, PowerStatusListener, InitDataListener,
        CommPtrConst, CommConst {
    /**
     * Communication port the printer is written to; claim writes through it to end slip selection,
     * and release passes it to the statistics object before the port is closed.
     */
    protected IComm m_BaseCommPort;

    // 非同期通信用
    protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();
    // プリンタ制御クラス
    protected BasePrinterCondition m_ErrorCheck = null;

    /**
     * Source of the status data read by claim and release; when it is null, release falls back to
     * the cutter and mechanical-error flags.
     */
    protected InputControl m_InputControl;

    /**
     * Background thread that claim creates once, only for port types 0 and 2; release stops it
     * through stopThread.
     */
    protected ClearBufferThread m_ClearBufferThread = null;

    /**
     * Key used to find this service's entry in the shared claim table, so instances naming the
     * same port compete for the same entry.
     */
    protected String m_strPortName = null;

    /**
     * Station passed to every checkError call in the slip methods.
     */
    protected int m_iCurrentStation;

    // 各ステーションの関連情報
    protected StationSetting[] m_StationSetting = { null, null, null };

    /**
     * Printer-wide settings; claim installs the NV image control here when the bitmap flag is set,
     * and copies the page 254 and 255 code choices into it.
     */
    protected PrinterSetting m_PrinterSetting = new PrinterSetting();
    // プリンタ情報クラス
    protected PrinterInfo m_PrinterInfo;
    // 送信種別
    protected int m_iTransmitType = 0;

    // ポート種別ごとの専有状態
    protected static Vector[] ms_vClaimed = { new Vector(0), new Vector(0), new Vector(0), new Vector(0) };

    /**
     * Statistics handle obtained in claim from the category, physical device name and serial
     * number; release saves it and sets it back to null, but only when its data is not locked.
     */
    protected DeviceStatistics m_Statistics = null;

    protected String m_strCategory = "";

    /**
     * Serial number captured only at the end of a successful claim.
     */
    protected String m_strSerialNumber = "";

    /**
     * Counters for cuts, side changes and form insertions; claim binds it to m_Statistics, so each
     * increment of 1 reaches the device statistics.
     */
    protected PrinterStatistics m_objPrinterStat = new PrinterStatistics();

    /** 通信エラー発生回数 */
    protected int m_iCommErrorCount = 0;

    /**
     * Bit mask of supported mark-feed types; markFeed ANDs the requested type with it, so a type
     * whose bit is missing gives 0 and is rejected.
     */
    protected int m_iCapRecMarkFeed = 0;

    /** ペーパカット機能のサポート状態 */
    protected boolean m_bCapRecPapercut = false;

    /** スリップ状態のサポート状態 */
    protected boolean m_bCapSlpPresent = false;

    /**
     * Both-sides slip printing support; changePrintSide needs it together with m_bCapSlpPresent.
     */
    protected boolean m_bCapSlpBothSidesPrint = false;

    /** async mode */
    protected boolean m_bAsyncMode = false;

    /** 文字セットリスト */
    protected String m_strCharacterSetList = "437,850,860,863,865,932";

    /**
     * Reset to PTR_EL_NONE by clearOutput, inside the error-property lock.
     */
    protected int m_iErrorLevel = 0;

    /**
     * Emptied together with m_iErrorLevel by clearOutput.
     */
    protected String m_strErrorString = "";

    /** マッピングモード */
    protected int m_iMapMode = 0;

    /** RecToPaperCut印字 */
    protected int m_iRecLinesToPaperCut = 0;

    /** スリップ印字対象面 */
    protected int m_iSlpPrintSide = 0;

    /** 機械的エラーの状態 */
    protected boolean m_bOnMechanical = false;

    /** カッターフォルトの状態 */
    protected boolean m_bOnCutter = false;

    /** スリップフォームを選択しているか */
    protected boolean m_bOnSelectSlp = false;

    /**
     * True while a form is in slip print position; beginRemoval and changePrintSide reject their
     * calls when it is false.
     */
    protected boolean m_bOnSlpPrint = false;

    /**
     * Cleared by every successful claim.
     */
    protected boolean m_bPowerOff = false;

    /** 設定しているコードページ */
    protected int m_iCodePage = 0;

    /**
     * Per-station bitmap type flags; claim tests bit 0x01000000 of the first entry to decide
     * whether to fetch the NV image control.
     */
    protected int[] m_iCurrentSetBitmapType = { 0, 0, 0 };

    /**
     * Analysis level passed to NVImage.getInstance during claim.
     */
    protected int m_iAnalysisLevel = 1;

    /** 他の文字コードページ対応処理　使用コードページ情報 */
    protected int m_iPage254useCode = 0;
    /**
     * When either page code is non-zero, the first successful claim appends it to
     * m_strCharacterSetList and passes both codes to the printer settings.
     */
    protected int m_iPage255useCode = 0;

    /** シリアル電源ON待ち時間 */
    protected int m_iSerialPowerWait = 0;

    /**
     * Per-queue transaction data builders; cutPaper appends to the receipt entry instead of
     * sending when that queue is in transaction mode.
     */
    protected ICreateTransData[] m_TransData = { null, null, null };

    /**
     * Per-queue transaction mode flags; the receipt entry decides whether cutPaper queues the cut
     * or sends it.
     */
    protected boolean[] m_bTransactionMode = { false, false, false };

    /**
     * Set for the receipt queue once cutPaper has added a cut to its transaction data.
     */
    protected boolean[] m_bSetTransactionData = { false, false, false };

    /**
     * Per-queue rotation mode; cutPaper refuses to cut while the receipt entry holds a 90-degree
     * mode.
     */
    protected int[] m_iRotateMode = { 1, 1, 1 };

    /**
     * Emptied on every successful claim.
     */
    protected byte[] m_baBarCodeData = new byte[0];

    /**
     * Cleared only after claim's retry loop ends.
     */
    protected boolean m_bEjectingSlip = false;

    /**
     * Cleared after initDevice succeeds in claim.
     */
    protected boolean m_bNowInitializing = false;

    /** ベンダ対応変数や,関数　初期化処理済みか */
    protected boolean m_bInitVartieties = false;

    /**
     * Volatile, so writes made by other threads are seen without locking; claim sets it back to
     * true.
     */
    protected volatile boolean m_bPowerOn = true;

    /**
     * Lock for m_iState, the error level and string, output events and the event queue, separate
     * from the monitor the synchronized methods hold.
     */
    protected Object m_objLockErrorProperty = new Object();

    /** beginRemoval()実行でコマンド再送させるフラグ */
    protected boolean m_bRetryBeginRemoval = false;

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

            // 当該ポートが未だ取得されていない場合はオープンする。
            if (!((PortInfo) ms_vClaimed[m_iPortType].elementAt(iIndex)).getClaimed()) {

                // 当該ポートを専有状態にする
                ((PortInfo) ms_vClaimed[m_iPortType].elementAt(iIndex)).setClaimed(true);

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

                // If initDevice fails, the port is closed and the entry freed; an error reported
                // by checkError(-1, ...) is thrown in preference, and OFFLINE with code 1009 only
                // when it reports none.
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
                    int iRet = ((BasePrinterCondition) m_ErrorCheck).checkError(-1, iErrCode, strErr);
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
        iRet = ((BasePrinterCondition) m_ErrorCheck).checkError(m_iCurrentStation, iErrorCode, strErrorMessage, 1);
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

        int iRet = ((BasePrinterCondition) m_ErrorCheck).checkError(m_iCurrentStation, iErrorCode, strErrorMessage,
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

        int iRet = ((BasePrinterCondition) m_ErrorCheck).checkError(m_iCurrentStation, iErrorCode, strErrorMessage,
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

        int iRet = ((BasePrinterCondition) m_ErrorCheck).checkError(m_iCurrentStation, iErrorCode, strErrorMessage,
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

}
