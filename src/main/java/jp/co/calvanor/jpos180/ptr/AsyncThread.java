/*
 * Runs one pass per threadAction call. Each pass takes the first queued output from the owning
 * printer service's m_AsyncData, checks the device for errors, prints the output, and posts an
 * OutputCompleteEvent or an ErrorEvent through the owner's event queue. setService and
 * setEventSource must be called before the thread runs, because threadAction uses m_owner with no
 * null check and every event carries m_EventSource. After posting an ErrorEvent the thread blocks
 * until getErrorResponse wakes it, and that answer decides whether the current entry, or the whole
 * queue, is dropped.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jposcommon.EpsonJposThread;

import jpos.BaseControl;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

public class AsyncThread extends EpsonJposThread implements IAsyncThread {
    private BasePrinterService m_owner;

    public void setService(BasePrinterService owner) {
        m_owner = owner;
    }

    private BaseControl m_EventSource = null;
    public void setEventSource(BaseControl eventsource){
        m_EventSource = eventsource;
    }

    public void stopThread() {
        // 5000 is handed to the base class stop. Clearing m_owner afterwards means threadAction
        // must not run again.
        super.stopThread(5 * 1000);
        m_owner = null;
    }

    /**
     * m_bClearData holds the outcome of the current pass. m_bClearAllData is set by fireErrorEvent
     * and used, then reset, under the m_AsyncData lock in threadAction.
     */
    private volatile boolean m_bClearData = false;
    protected volatile boolean m_bClearAllData = false;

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
        // The flag is set before notify under the same monitor, and the wait loop tests the flag
        // before waiting. So an answer that arrives before the thread starts waiting is not lost.
        this.notify();
    }

    /**
     * AsyncThreadにより実行される内容を記述
     */
    public void threadAction() {
        // Posts StatusUpdateEvent 1001 when m_bFlagWhenIdle is set and the state is 2.
        // m_bIdleEvent keeps it from being posted again on later passes while it stays true.
        if (m_owner.m_bFlagWhenIdle
                && ((CommonService)m_owner).getState() == 2
                && !m_owner.m_bIdleEvent) {
            m_owner.m_bIdleEvent = true;
            StatusUpdateEvent eventb = new StatusUpdateEvent(m_EventSource, 1001);
            m_owner.addEventObject(eventb);
        }

        try {
            // While disabled, the pass waits up to 10 ms on this monitor and returns, so the loop
            // polls instead of spinning. An exception from getDeviceEnabled also ends the pass.
            if (m_owner.getDeviceEnabled() == false) {  // setDeviceEnable(false)された
                synchronized (this) {
                    try {
                        wait(10);
                    } catch (Exception e) {
                    }
                }
                return;
            }
        }
        catch (Exception e) {
            //ignore exception
            return;
        }

        OutputInfo outputinfo = m_owner.m_AsyncData.getOutputInfo();   // 最初のスロット情報を取得
        if (outputinfo == null) {
            return;
        }

        // The ID is read before output so the complete event and removeAt refer to the same entry.
        int lcl_outputid = outputinfo.getOutputID();

        m_bClearData = false;   // single_outputの内容をクリアするかどうかのフラグ(true:クリア / false:継続)

        int[] errcode_ext = {0};    // タイムアウト発生時のエラー読み込み用
        String[] errcode_extstr = {new String()};

        // ErrorCheckを行う
        int errorcode = m_owner.m_ErrorCheck.checkError(outputinfo.getStation(), errcode_ext, errcode_extstr, 1);
        if (errorcode != 0) {      // エラー発生時
            fireErrorEvent(outputinfo.getStation(), errorcode, errcode_ext[0], errcode_extstr[0]); // ERROR EVENTのfire
        }

        else if (m_owner.m_iCurrentStation == 4 && outputinfo.getStation() != 4) {
            // invalid mode
            fireErrorEvent(outputinfo.getStation(), 106, 0, "Invalid mode");
        }
        else if(m_owner.m_iCurrentStation != 4 && outputinfo.getStation() == 4){
            // invalid mode
            fireErrorEvent(outputinfo.getStation(), 106, 0, "Invalid mode");
        }
        else {  // 正常時
            try {
                // データ出力
                m_owner.m_OutputData.output(outputinfo, true, m_owner.m_iCurrentStation);

                // Posted only when output returns without throwing. Any JposException goes to the
                // error path, which blocks until answered.
                fireOutputCompleteEvent(lcl_outputid);   // OUTPUT COMPLETE EVENTを発生

                m_bClearData = true;    // 処理が成功したのでsingle_outputをクリア
            }
            catch (JposException e) {
                fireErrorEvent(outputinfo.getStation(), e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage());  // ERROR EVENTのfire
            }
        }

        // True after a successful output, or after an error answered with a clear. Otherwise the
        // entry stays queued for the next pass, and only the pending count is reset.
        if (m_bClearData) { // m_OutputDataのsingle_outputのスロットをクリアする場合
            int lcl_State = 2;
            // Example: with 3 entries and a successful output, removeAt leaves 2 and the state
            // becomes 3. With a clear answer, removeAll(true) also empties the rest, size is 0 and
            // the state becomes 2.
            synchronized (m_owner.m_AsyncData) {
                m_owner.m_AsyncData.removeAt(lcl_outputid);

                if (m_bClearAllData) {
                    m_owner.m_AsyncData.removeAll(true);
                    m_owner.m_AsyncData.resetPendingCount();
                    m_bClearAllData = false;
                }

                if (m_owner.m_AsyncData.getSize() == 0) {
                    lcl_State = 2;
                }
                else {
                    lcl_State = 3;
                }
            }

            // State and error properties change together under m_objLockErrorProperty. The error
            // level goes back to 1.
            synchronized (m_owner.m_objLockErrorProperty) {
                m_owner.setState(lcl_State);
                m_owner.m_iErrorLevel = 1;
                m_owner.m_strErrorString = "";
            }
        }
        else {  // m_OutputDataのsingle_outputのスロットをクリアしない場合
            m_owner.m_AsyncData.resetPendingCount();
        }
    }

    /**
     * OUTPUT COMPLETE EVENTを発生
     */
    private void fireOutputCompleteEvent(int outputid) {
        OutputCompleteEvent oe = new OutputCompleteEvent(m_EventSource, outputid);
        m_owner.addEventObject(oe);    // OUTPUT COMPLETE EVENTを発生
    }

    /**
     * ERROR EVENTを発生。
     * 特にClear Outputを待っている。
     */
    private void fireErrorEvent(int errorstation, int errorcode, int errorcodeext, String strErrorCodeExt) {
        try {
            Thread.sleep(50);    // ERROR EVENT直前のOUTPUT COMPLETE EVENT発生待ち
        }
        catch (Exception e) {
            //ignore exception
        }

        m_owner.m_iAsyncErrorStation = errorstation; // 非同期エラーを設定

        // An extended code of 5001 sets async error level 3; any other code sets 2.
        if (errorcodeext == 5001) {
            m_owner.m_iAsyncErrorLevel = 3;
        }
        else {
            m_owner.m_iAsyncErrorLevel = 2;
        }

        m_owner.m_strAsyncErrorString = strErrorCodeExt;
        m_owner.setState(4);

        // Both flags are reset before the event is posted. A reset after posting could erase an
        // answer that arrives quickly.
        m_bGetErrorResponse = false;    // フラグ初期化
        m_bClearEvent = false;

        // ERORR EVENTを発生
        ErrorEvent ee = new ErrorEvent(m_EventSource, errorcode, errorcodeext, 1, 11);
        m_owner.addEventObject(ee);

        // ERROR EVENTへの応答待ち
        synchronized (this) {
            // The loop absorbs spurious wakeups. If the base thread's stop flag is seen after a
            // wake, the method returns without setting any clear flag.
            while(!m_bGetErrorResponse){
                try {
                    this.wait();
                }
                catch (Exception e) {
                }

                if(super.m_bStopThread){
                    return;
                }
            }
        }

        // A clear comes either from the event's own response 12 or from getErrorResponse(true).
        // Any other answer leaves the entry queued to be retried.
        if (ee.getErrorResponse() == 12 || m_bClearEvent) { // ERROR EVENTへの応答がClearOutputの場合
            m_bClearData = true;    // m_OutputDataのsingle_outputのスロットをクリアする場合
            m_bClearAllData = true; // m_AsyncDataのすべてをクリアするかのフラグをtrue
        }
    }

}
