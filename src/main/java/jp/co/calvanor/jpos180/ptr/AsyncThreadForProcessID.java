/*
 * Sends queued outputs without waiting for each one to finish. Each send returns a process ID,
 * which is kept with the output ID, station and timeout in m_vPendingDataInfo. Completion is
 * detected by comparing those IDs with the last response ID from m_owner.m_TransmitResponse. The
 * m_AsyncData pending count limits how many outputs are in flight; at the limit, or once every
 * queued entry is in flight, waitCompleted blocks on the oldest. checkCompleted posts
 * OutputCompleteEvents in send order and removes finished entries. Errors go through
 * fireErrorEvent, which blocks until getErrorResponse answers, then drops entries if the answer
 * asks for a clear.
 */
package jp.co.calvanor.jpos180.ptr;

import java.util.Vector;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jposcommon.EpsonJposThread;

import jpos.BaseControl;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

public class AsyncThreadForProcessID extends EpsonJposThread implements IAsyncThread {
    private BasePrinterService m_owner;

    public void setService(BasePrinterService owner) {
        m_owner = owner;
    }

    private BaseControl m_EventSource = null;
    public void setEventSource(BaseControl eventsource){
        m_EventSource = eventsource;
    }

    /**
     * m_vPendingDataInfo holds sent but unconfirmed outputs, oldest first. m_iLastOutputID is the
     * output ID that checkCompleted last confirmed, starting at 0.
     */
    protected Vector m_vPendingDataInfo = new Vector(0);
    protected int m_iLastOutputID = 0;

    public void stopThread() {
        super.stopThread(5 * 1000);
        m_owner = null;
    }

    private volatile boolean m_bClearData = false;

    private volatile boolean m_bGetErrorResponse = false;   // ERROR EVENTへ応答を返したかどうかのフラグ
    private volatile boolean m_bClearEvent = false;         // ERROR EVENTへの応答でクリアするかどうか

    /**
     * ERROR EVENTへの応答を設定
     * @param clearEvent 出力データをクリアする場合true
     */
    public synchronized void getErrorResponse(boolean clearEvent) {
        m_bGetErrorResponse = true;
        // A clear from clearOutput stays when the delivered event's own answer comes after it.
        m_bClearEvent |= clearEvent;
        this.notify();
    }

    /**
     * AsyncThreadForProcessIDにより実行される内容を記述
     */
    public void threadAction() {
        // An empty queue forces state 2 on every pass, before the idle check reads it.
        if (m_owner.m_AsyncData.getSize() == 0) {   // 出力データdequeが空の場合
            m_owner.setState(2);
        }

        if (m_owner.m_bFlagWhenIdle
                && ((CommonService)m_owner).getState() == 2
                && !m_owner.m_bIdleEvent) {
            m_owner.m_bIdleEvent = true;
            StatusUpdateEvent eventb = new StatusUpdateEvent(m_EventSource, 1001);
            m_owner.addEventObject(eventb);
        }

        OutputInfo outputinfo = null;
        // The pass waits when the device is disabled, or when the queue is non-empty and the
        // in-flight limit is reached. That limit is the max pending size when the queue holds at
        // least that many, and otherwise the queue size. Example: max 3, size 5, pending 3 means
        // wait; max 3, size 2, pending 2 also means wait.
        try {
            // 無効、もしくは待ちが上限に達している状態の場合
            if (m_owner.getDeviceEnabled() == false ||
                    (m_owner.m_AsyncData.getSize() != 0 &&
                            ((m_owner.m_AsyncData.getSize() >= m_owner.m_AsyncData.getMaxPendingSize() && m_owner.m_AsyncData.getMaxPendingSize() <= m_owner.m_AsyncData.getPendingCount()) ||
                                    (m_owner.m_AsyncData.getSize() < m_owner.m_AsyncData.getMaxPendingSize() && m_owner.m_AsyncData.getSize() <= m_owner.m_AsyncData.getPendingCount())))) {
                synchronized (this) {
                    try {   // 10ms待機
                        wait(10);
                    }
                    catch (Exception e) {
                        //ignore exception
                    }


                    // The idle wait also serves to confirm the oldest in-flight output.
                    if (m_vPendingDataInfo.size() > 0) {
                        waitCompleted();    // 待ちデータ処理を実行
                    }

                    return;
                }
            }
            outputinfo = m_owner.m_AsyncData.getOutputInfo();    // 最初のスロット情報を取得
        }
        catch (Exception e) {
            //ignore exception
            return;
        }

        if (outputinfo == null) {
            return;
        }

        m_bClearData = false;   // single_outputの内容をクリアするかどうかのフラグ(true:クリア / false:継続)

        int[] errcode_ext = {0};    // タイムアウト発生時のエラー読み込み用
        String[] errcode_extstr = {new String()};

        // ErrorCheckを行う
        int errorcode = m_owner.m_ErrorCheck.checkError(outputinfo.getStation(), errcode_ext, errcode_extstr, 1);

        // With one output pending, the error is reported against this output. With more than one,
        // it is reported against the oldest tracked entry. With a pending count of 0, neither
        // branch posts an event.
        if (errorcode != 0) {      // エラー発生時
            if (m_owner.m_AsyncData.getPendingCount() == 1) {
                fireErrorEvent(outputinfo.getStation(), errorcode, errcode_ext[0], errcode_extstr[0], outputinfo.getOutputID()); // ERROR EVENTのfire
            }
            else if (m_owner.m_AsyncData.getPendingCount() > 1) {
                PendingDataInfo pdi = (PendingDataInfo)m_vPendingDataInfo.firstElement();   // 先頭要素を取得
                fireErrorEvent(pdi.m_iStation, errorcode, errcode_ext[0], errcode_extstr[0], pdi.m_iOutputID); // ERROR EVENTのfire
            }
        }
        else if ((m_owner.m_iCurrentStation == 4
                && outputinfo.getStation() != 4)
                || (m_owner.m_iCurrentStation != 4
                && outputinfo.getStation() == 4)) {

            // invalid mode
            if (m_owner.m_AsyncData.getPendingCount() == 1) {
                // A mode mismatch posts error 106 only when it is the single pending output.
                // Otherwise the pending count is decremented, and the pass ends either way.
                fireErrorEvent(outputinfo.getStation(), 106, 0, "Invalid mode", outputinfo.getOutputID());
            }
            else {
                m_owner.m_AsyncData.reducePendingCount();
            }

            return;
        }
        else {  // 正常時
            try {
                // 待ちデータがある場合
                if (m_vPendingDataInfo.size() != 0) {
                    // Outputs that have already finished are retired first, so their complete
                    // events come before any event from this send.
                    checkCompleted();   // 終了したものを判別
                }

                // データ出力
                int processID = m_owner.m_OutputData.output(outputinfo, false, m_owner.m_iCurrentStation);

                // 待ちデータsynchronized
                synchronized (m_vPendingDataInfo) {
                    // An output whose ID is not above the last confirmed one is not tracked again.
                    // Example: if m_iLastOutputID is 7 and output 7 is sent, no entry is added.
                    if (m_iLastOutputID < outputinfo.getOutputID()) {
                        PendingDataInfo pdi = new PendingDataInfo();    // 待ち情報を生成
                        pdi.m_iProcessID = processID;
                        pdi.m_iOutputID = outputinfo.getOutputID();
                        pdi.m_iStation = outputinfo.getStation();
                        // The timeout in force at send time is kept for waitCompleted to use.
                        pdi.m_lTimeout = m_owner.m_OutputData.getTimeout();
                        m_vPendingDataInfo.addElement(pdi);
                    }
                }

                // 待ちが上限に達したか全データ出力後に完了待ち
                if (m_owner.m_AsyncData.getPendingCount() == m_owner.m_AsyncData.getMaxPendingSize() ||
                    m_owner.m_AsyncData.getSize() == m_owner.m_AsyncData.getPendingCount()) {
                    waitCompleted();
                }
            }
            catch (JposException e) {
                // With several outputs in flight, finished ones are retired first. The error then
                // goes to the oldest remaining entry, or to this output if none remain.
                if (m_owner.m_AsyncData.getPendingCount() == 1) {   // 待ちデータが1つだけの場合
                    fireErrorEvent(outputinfo.getStation(), e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage(), outputinfo.getOutputID());  // ERROR EVENTのfire
                }
                else if (m_owner.m_AsyncData.getPendingCount() > 1) {   // 待ちデータが2つ以上ある場合
                    checkCompleted(); // 終了したものを判別

                    if (m_vPendingDataInfo.isEmpty()) {
                        fireErrorEvent(outputinfo.getStation(), e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage(), outputinfo.getOutputID());  // ERROR EVENTのfire
                        return;
                    }
                    PendingDataInfo pdi = (PendingDataInfo)m_vPendingDataInfo.firstElement();   // 先頭要素を取得
                    fireErrorEvent(pdi.m_iStation, e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage(), pdi.m_iOutputID); // ERROR EVENTのfire
                }
            }
        }
    }

    /**
     * OUTPUT COMPLETE EVENTを発生
     */
    private void fireOutputCompleteEvent(int outputid) {
        // A completion seen while the state is 4 moves the state to 3 and resets the error
        // properties, under the same lock used elsewhere for them.
        synchronized (m_owner.m_objLockErrorProperty) {
            if (((CommonService)m_owner).getState() == 4) {
                m_owner.setState(3);
                m_owner.m_iErrorLevel = 1;
                m_owner.m_strErrorString = "";
            }
        }

        OutputCompleteEvent oe = new OutputCompleteEvent(m_EventSource, outputid);
        m_owner.addEventObject(oe);    // OUTPUT COMPLETE EVENTを発生
    }

    /**
     * ERROR EVENTを発生。
     * 特にClear Outputを待っている。
     */
    private void fireErrorEvent(int errorstation, int errorcode, int errorcodeext, String strErrorCodeExt, int outputid) {
        // With nothing queued there is nothing to report. Tracking and the pending count are
        // reset, and no event is posted.
        if (m_owner.m_AsyncData.getSize() == 0) {
            m_vPendingDataInfo.removeAllElements();
            m_owner.m_AsyncData.resetPendingCount();
            return;
        }

        try {
            Thread.sleep(50);    // ERROR EVENT直前のOUTPUT COMPLETE EVENT発生待ち
        }
        catch (Exception e) {
            //ignore exception
        }

        checkCompleted(); // 終了したものを判別
        // The error is dropped if this output was confirmed during the 50 ms wait. Example: an
        // error for output 5 after checkCompleted set m_iLastOutputID to 5 returns here.
        if (m_iLastOutputID >= outputid) {
            return;
        }

        // All in-flight tracking is discarded before the error is raised.
        m_vPendingDataInfo.removeAllElements();
        m_owner.m_AsyncData.resetPendingCount();

        m_owner.m_iAsyncErrorStation = errorstation; // 非同期エラーを設定

        if (errorcodeext == 5001) {
            m_owner.m_iAsyncErrorLevel = 3;
        }
        else {
            m_owner.m_iAsyncErrorLevel = 2;
        }

        m_owner.m_strAsyncErrorString = strErrorCodeExt;
        m_owner.setState(4);

        // Both flags are reset before posting, so a quick answer to this event is not erased.
        m_bGetErrorResponse = false;    // フラグ初期化
        m_bClearEvent = false;

        // ERORR EVENTを発生
        ErrorEvent ee = new ErrorEvent(m_EventSource, errorcode, errorcodeext, 1, 11);
        m_owner.addEventObject(ee);

        // ERROR EVENTへの応答待ち
        synchronized (this) {
            while(!m_bGetErrorResponse){
                try {
                    this.wait();
                }
                catch (Exception e) {
                }

                // If the base thread's stop flag is seen after a wake, the method returns without
                // touching the queue.
                if(super.m_bStopThread){
                    return;
                }
            }
        }

        // Only the failing output is removed when the clear comes from getErrorResponse(true). The
        // rest of the queue is also dropped only when the event's own response is 12. Without a
        // clear, the entry stays and the state stays 4.
        if (ee.getErrorResponse() == 12 || m_bClearEvent) { // ERROR EVENTへの応答がClearOutputの場合
            int lcl_State = 2;
            synchronized (m_owner.m_AsyncData) { // asyncDataに対してLock
                m_owner.m_AsyncData.removeAt(outputid); // 該当データを削除

                if (ee.getErrorResponse() == 12) {
                    m_owner.m_AsyncData.removeAll(false);
                    m_owner.m_AsyncData.resetPendingCount();
                }

                if (m_owner.m_AsyncData.getSize() == 0) {
                    lcl_State = 2;
                }
                else {
                    lcl_State = 3;
                }
            }

            synchronized (m_owner.m_objLockErrorProperty) {
                m_owner.setState(lcl_State);
                m_owner.m_iErrorLevel = 1;
                m_owner.m_strErrorString = "";
            }
        }
    }

    /**
     * 待ちデータ処理を終了しているか判別
     */
    private void checkCompleted() {
        // Entries whose process ID is at or below this value are treated as finished.
        int lasttxprocessid = m_owner.m_TransmitResponse.getLastResponseID(); // 最終レスポンスIDを取得
        synchronized (m_vPendingDataInfo) {
            // 全ての待ちデータ処理を確認
            for (int i = 0; i < m_vPendingDataInfo.size(); i++) {
                PendingDataInfo pdi = (PendingDataInfo)m_vPendingDataInfo.elementAt(i);
                // Entries are in send order, so the first unfinished one ends the scan. Example:
                // process IDs 10, 11, 12 with last response 11 complete 10 and 11, and 12 stays.
                if (lasttxprocessid < pdi.m_iProcessID) {
                    break;
                }

                m_iLastOutputID = pdi.m_iOutputID;

                // This call takes m_objLockErrorProperty while m_vPendingDataInfo is held.
                fireOutputCompleteEvent(pdi.m_iOutputID);    // OUTPUT COMPLETE EVENTを発生

                m_vPendingDataInfo.removeElementAt(i);    // 処理を完了させたスロットを除去
                i--;    // 除去により後続要素が前に詰まるため
                m_owner.m_AsyncData.removeAt(pdi.m_iOutputID);    // 処理を完了させたスロットを除去

                // Finishing a station 4 output clears m_bPrintingSlip.
                if (pdi.m_iStation == 4) {
                    m_owner.m_bPrintingSlip = false;
                }
            }
        }
    }

    /**
     * 待ちデータ処理を終了しているかを待って判別
     */
    private void waitCompleted() {
        PendingDataInfo pdi = null;
        synchronized (m_vPendingDataInfo) {
            if (m_vPendingDataInfo.size() == 0) {
                return;
            }
            // Only the oldest entry is read under the lock. The blocking wait runs outside it.
            pdi = (PendingDataInfo)m_vPendingDataInfo.firstElement();
        }

        int[] lasttxprocessid = {pdi.m_iProcessID};

        // 先頭の待ちデータ処理完了を待つ
        int waitResult = m_owner.m_TransmitResponse.waitResponseIDforAsync(lasttxprocessid, pdi.m_lTimeout);
        // A result of 3 means the awaited response arrived, so every finished entry is retired.
        // Any other result checks the device and raises an error for the oldest entry.
        if (waitResult == 3) {
            checkCompleted();    // 全ての待ちデータ処理を確認
        }
        else {  // 待ち失敗時
            int[] errcode_ext = new int[1];    // タイムアウト発生時のエラー読み込み用
            String[] errcode_extstr = {new String()};
            int errorcode = m_owner.m_ErrorCheck.checkError(pdi.m_iStation, errcode_ext, errcode_extstr, 1);

            // For station 4 with extended code 204, when the printer supports DLE DC4, the buffer
            // is cleared and m_bPrintingSlip is reset before the error is raised.
            if (pdi.m_iStation == 4
                    && errcode_ext[0] == 204
                    && m_owner.m_PrinterInfo.getSupportDLE_DC4()) {
                m_owner.sendBufferClearForUSB(true);    // バッファクリアを行う
                m_owner.m_bPrintingSlip = false;
            }

            // A device error is reported as found. With no error, code 111 is reported as no
            // response.
            if (errorcode != 0) {      // エラー発生時
                fireErrorEvent(pdi.m_iStation, errorcode, errcode_ext[0], errcode_extstr[0], pdi.m_iOutputID); // ERROR EVENTのfire
            }
            else {
                // no response
                fireErrorEvent(pdi.m_iStation, 111, 0, "No response from the device.", pdi.m_iOutputID);
            }
        }
    }

}
