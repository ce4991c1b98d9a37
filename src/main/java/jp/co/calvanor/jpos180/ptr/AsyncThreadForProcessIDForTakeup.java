/*
 * Runs the printer service's asynchronous output with several jobs in flight. Each pass takes the
 * next queued job from the owner's m_AsyncData, checks device errors and station mode, sends it
 * through m_OutputData and records its process ID in m_vPendingDataInfo. Completion is found later
 * by comparing recorded process IDs with the last response ID from m_TransmitResponse, which
 * queues OutputCompleteEvents and removes those jobs from the queue. An error queues an ErrorEvent
 * and blocks this worker until getErrorResponse is called from another thread.
 */
package jp.co.calvanor.jpos180.ptr;

import java.util.Vector;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.OutputInfoForTakeup;
import jp.co.calvanor.jposcommon.EpsonJposThread;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

public class AsyncThreadForProcessIDForTakeup extends EpsonJposThread implements IAsyncThread
{

	private BasePrinterService m_owner;
	private BaseControl m_EventSource = null;

	//エラークリアフラグ
	private volatile boolean m_bClearData = false;
	/**
	 * Set by getErrorResponse once the queued ErrorEvent has been answered; fireErrorEvent waits
	 * on this object until it becomes true.
	 */
	private volatile boolean m_bGetErrorResponse = false;
	/**
	 * When true, the failed job is removed from the queue even if the event's own response is not
	 * clear.
	 */
	private volatile boolean m_bClearEvent = false;

	public AsyncThreadForProcessIDForTakeup()
	{
	}

	public void setService(BasePrinterService owner)
	{
		m_owner = owner;
	}

	public void setEventSource(BaseControl evt)
	{
		m_EventSource = evt;
	}

	public void stopThread()
	{
		// Waits up to 5000 ms for the thread to stop, then drops the owner reference.
		super.stopThread(5000); //5sec
		m_owner = null;
	}

	public synchronized void getErrorResponse(boolean clearEvent)
	{
		m_bGetErrorResponse = true;
		// A clear from clearOutput stays when the delivered event's own answer comes after it.
		m_bClearEvent |= clearEvent;
		// Wakes fireErrorEvent, which waits on this same monitor.
		notify();
	}

	/**
	 * Jobs sent but not yet acknowledged, in send order; checkCompleted stops at the first entry
	 * above the last response, so this order must hold.
	 */
	protected Vector m_vPendingDataInfo = new Vector(0);
	/**
	 * Output ID of the most recently completed job; jobs at or below it are not recorded again,
	 * and errors for them are dropped.
	 */
	protected int m_iLastOutputID = 0;

    public void threadAction()
    {
    	PendingDataInfo pendingInfo = null;

		// An empty queue returns the state to idle; with m_bFlagWhenIdle the idle
		// StatusUpdateEvent is queued only while m_bIdleEvent is false.
		if (m_owner.m_AsyncData.getSize() == 0) {
			m_owner.setState(JposConst.JPOS_S_IDLE);
		}
		if (m_owner.m_bFlagWhenIdle) {
			if (((CommonService) m_owner).getState() == JposConst.JPOS_S_IDLE &&
				!m_owner.m_bIdleEvent) {

				m_owner.m_bIdleEvent = true;
				StatusUpdateEvent evBase = new StatusUpdateEvent(m_EventSource, POSPrinterConst.PTR_SUE_IDLE);
				m_owner.addEventObject(evBase);
			}
		}

    	OutputInfo outputInfo = null;
		try {
			//DeviceEnabledがFalseの場合や同期的に処理済みの場合はそこで待機
			if( (!m_owner.getDeviceEnabled())
				|| ( (m_owner.m_AsyncData.getSize() != 0)
					&& ( (m_owner.m_AsyncData.getSize() >= m_owner.m_AsyncData.getMaxPendingSize())
					|| (m_owner.m_AsyncData.getSize() <= m_owner.m_AsyncData.getPendingCount()) )
					&& ( (m_owner.m_AsyncData.getSize() < m_owner.m_AsyncData.getMaxPendingSize())
					|| (m_owner.m_AsyncData.getMaxPendingSize() <= m_owner.m_AsyncData.getPendingCount()) ) ) )
				{
				// Reached when the device is disabled or every queued job up to the pending limit
				// is already sent: below the limit all queued jobs must be pending (size 3, max 5,
				// pending 3 waits), otherwise pending must reach the limit. The short wait lets
				// responses arrive before the oldest pending job is awaited.
				synchronized (this) {
					//タイムアウトは意味合いはないが一応設定
					try {
						wait(10);
					} catch (Exception e) {
					}
					// outputInfo is still null here, so waitCompleted skips the take-up retry.
					if(m_vPendingDataInfo.size() > 0) waitCompleted(outputInfo);
		    		return;
		    	}
		    }
		    outputInfo = m_owner.m_AsyncData.getOutputInfo();
		} catch (Exception e) {
			return;
		}

		if(outputInfo == null) return;

		int outputID = outputInfo.getOutputID();
		m_bClearData = false;

		int[] extendedErrorCode = new int[1];
		extendedErrorCode[0] = 0;
		String[] errorString = new String[1];
		errorString[0] = new String();
		// checkError fills the one-element arrays with the extended code and message. A nonzero
		// result goes to this job when it is the only one pending, otherwise to the oldest
		// recorded pending job.
		int errorCode = m_owner.m_ErrorCheck.checkError(outputInfo.getStation(), extendedErrorCode, errorString, 1);
		if (errorCode != 0) {
			if (m_owner.m_AsyncData.getPendingCount() == 1) {
				fireErrorEvent(outputInfo.getStation(), errorCode, extendedErrorCode[0], errorString[0], outputInfo.getOutputID());
			}else if(m_owner.m_AsyncData.getPendingCount() > 1){
				pendingInfo = (PendingDataInfo)m_vPendingDataInfo.firstElement();
				fireErrorEvent(pendingInfo.m_iStation, errorCode, extendedErrorCode[0], errorString[0], pendingInfo.m_iOutputID);
			}
		}
		else
		{
			// Output to the slip station while not in slip mode, or the reverse, is rejected; with
			// more than one job pending, only the pending count is lowered and no event is fired.
			if (((m_owner.m_iCurrentStation == POSPrinterConst.PTR_S_SLIP) && (outputInfo.getStation() != POSPrinterConst.PTR_S_SLIP)) ||
				((m_owner.m_iCurrentStation != POSPrinterConst.PTR_S_SLIP) && (outputInfo.getStation() == POSPrinterConst.PTR_S_SLIP))) {
				if (m_owner.m_AsyncData.getPendingCount() == 1) {
					fireErrorEvent(outputInfo.getStation(), JposConst.JPOS_E_ILLEGAL, 0, "Invalid mode", outputInfo.getOutputID());
				}else{
					m_owner.m_AsyncData.reducePendingCount();
				}
				return;
			}
			try {

				int processID;
				//m_vPendingDataInfoの内容を確認する
				if (m_vPendingDataInfo.size() != 0){
					// Retires jobs that are already acknowledged before sending, so completions
					// are reported in order.
					checkCompleted();
				}
    			processID = m_owner.m_OutputData.output(outputInfo, false, m_owner.m_iCurrentStation);

    			synchronized (m_vPendingDataInfo) {
			    	// A job whose ID is not above m_iLastOutputID has already completed, so it is
			    	// sent but not recorded again.
			    	if( m_iLastOutputID < outputInfo.getOutputID() ) {
		    			pendingInfo = new PendingDataInfo();

		    			pendingInfo.m_iProcessID = processID;
		    			pendingInfo.m_iOutputID = outputInfo.getOutputID();
		    			pendingInfo.m_iStation = outputInfo.getStation();
		    			pendingInfo.m_lTimeout = m_owner.m_OutputData.getTimeout();
		    			m_vPendingDataInfo.addElement(pendingInfo);
					}
				}
				// Blocks on the oldest response once the pending limit is reached or every queued
				// job is in flight.
				if( (m_owner.m_AsyncData.getPendingCount() == m_owner.m_AsyncData.getMaxPendingSize())
					|| (m_owner.m_AsyncData.getSize() == m_owner.m_AsyncData.getPendingCount()) ) {
					waitCompleted(outputInfo);
				}

			} catch (JposException e) {
				if (m_owner.m_AsyncData.getPendingCount() == 1) {
					fireErrorEvent(outputInfo.getStation(), e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage(), outputInfo.getOutputID());
				}else if(m_owner.m_AsyncData.getPendingCount() > 1){
					// Completions are collected first. If none remain pending, the error belongs
					// to the job just sent; otherwise it goes to the oldest unacknowledged job.
					checkCompleted();
					if (m_vPendingDataInfo.isEmpty()) {
						fireErrorEvent(outputInfo.getStation(), e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage(), outputInfo.getOutputID());
						return;
					}
					pendingInfo = (PendingDataInfo)m_vPendingDataInfo.firstElement();
					fireErrorEvent(pendingInfo.m_iStation, e.getErrorCode(), e.getErrorCodeExtended(), e.getMessage(), pendingInfo.m_iOutputID);
				}
			}
		}
    }

	private void fireOutputCompleteEvent(int outputID)
	{
		// A completion that arrives in the error state restores busy and clears the error
		// properties, under the lock that guards them.
		synchronized (m_owner.m_objLockErrorProperty) {
			//継続処理
			if (((CommonService) m_owner).getState() == JposConst.JPOS_S_ERROR)
			{
				m_owner.setState(JposConst.JPOS_S_BUSY);
				m_owner.m_iErrorLevel = POSPrinterConst.PTR_EL_NONE;
				m_owner.m_strErrorString = "";
			}
		}

		OutputCompleteEvent evBase = new OutputCompleteEvent(m_EventSource, outputID);
		m_owner.addEventObject(evBase);

	}

	private void fireErrorEvent(int station, int errorCode, int errorCodeExtended, String errorString, int outputID)
	{
		// With nothing left in the queue, the error is dropped and pending tracking is reset.
		if (m_owner.m_AsyncData.getSize() == 0)
		{
			m_vPendingDataInfo.removeAllElements();
			m_owner.m_AsyncData.resetPendingCount();
			return;
		}

		try {
			// The 50 ms pause and checkCompleted let a response that raced the error arrive; if
			// that completes this job or a later one, no error is raised.
			Thread.sleep(50);
		} catch (Exception e) {
		}

		checkCompleted();

		//エラーを発生させる処理番号より、非同期処理が先にjobを終えてしまった場合(後処理)
		if ( m_iLastOutputID  >= outputID) return;
		m_vPendingDataInfo.removeAllElements();

		m_owner.m_AsyncData.resetPendingCount();
		m_owner.m_iAsyncErrorStation = station;
		// Extended code 5001 is reported as fatal; any other code is reported as recoverable.
		if(errorCodeExtended==5001) m_owner.m_iAsyncErrorLevel = POSPrinterConst.PTR_EL_FATAL;
		else m_owner.m_iAsyncErrorLevel = POSPrinterConst.PTR_EL_RECOVERABLE;
		m_owner.m_strAsyncErrorString = errorString;

    	//ステートをエラーに変更する
		m_owner.setState(JposConst.JPOS_S_ERROR);

		// Both flags are reset before the event is queued, so only an answer to this event ends
		// the wait below.
		m_bGetErrorResponse = false;
		m_bClearEvent = false;

		ErrorEvent ev = new ErrorEvent(m_EventSource, errorCode, errorCodeExtended,
										JposConst.JPOS_EL_OUTPUT,
										JposConst.JPOS_ER_RETRY);
		m_owner.addEventObject(ev);
		while(true) {
			synchronized (this) {
				if (m_bGetErrorResponse) break;
				try {
					wait();
				} catch (Exception e) {
				}
			}
			// A stop request ends the wait without applying any response.
			if (m_bStopThread) return;
		}

		// On a clear response, or when m_bClearEvent was set, the failed job is removed, and a
		// clear response also empties the queue. Any other response leaves the job queued and the
		// state in error until a later completion restores busy.
		if ((ev.getErrorResponse() == JposConst.JPOS_ER_CLEAR) || m_bClearEvent) {
			//AsyncData削除
			int iState;
			synchronized (m_owner.m_AsyncData) {
				m_owner.m_AsyncData.removeAt(outputID);
				if (ev.getErrorResponse() == JposConst.JPOS_ER_CLEAR) {
					m_owner.m_AsyncData.removeAll(false);
					//pendingCnt初期化
					m_owner.m_AsyncData.resetPendingCount();
				}
				if (m_owner.m_AsyncData.getSize() == 0){
					iState = JposConst.JPOS_S_IDLE;
				}
				else {
					iState = JposConst.JPOS_S_BUSY;
				}
			}
			synchronized (m_owner.m_objLockErrorProperty){
				m_owner.setState(iState);
				m_owner.m_iErrorLevel = POSPrinterConst.PTR_EL_NONE;
				m_owner.m_strErrorString = "";
			}
		}
	}

	private void checkCompleted()
	{
		PendingDataInfo pendingInfo = null;
		// Entries whose process ID is at or below the last response ID are complete; with last 12,
		// IDs 10 and 12 retire and the loop stops at 14.
		int lastID = m_owner.m_TransmitResponse.getLastResponseID();
		synchronized (m_vPendingDataInfo) {
			//処理番号が最後のレスポンス以下のものを処理する
			for(int i = 0; i < m_vPendingDataInfo.size(); i++){
				pendingInfo = (PendingDataInfo)m_vPendingDataInfo.elementAt(i);
				if( lastID <  pendingInfo.m_iProcessID){
					break;
				}
				//完了イベント
				m_iLastOutputID = pendingInfo.m_iOutputID;
				fireOutputCompleteEvent(pendingInfo.m_iOutputID);
				m_vPendingDataInfo.removeElementAt(i);
				// Steps back so the element that shifted into index i is examined next.
				i--;
				//AsyncDataから該当のものを削除
				m_owner.m_AsyncData.removeAt(pendingInfo.m_iOutputID);
			}
    	}
	}

	private void waitCompleted(OutputInfo outputInfo)
	{
		PendingDataInfo pendingInfo = null;
		synchronized (m_vPendingDataInfo) {
			if (m_vPendingDataInfo.size() == 0) return;
			pendingInfo = (PendingDataInfo)m_vPendingDataInfo.firstElement();
    	}
		int[] response = new int[1];
    	response[0] = pendingInfo.m_iProcessID;

    	int res;

    	boolean takeup = false;
    	// Take-up jobs keep waiting while the result is 8, for up to 500 ms from the first wait;
    	// other jobs wait once.
    	if(outputInfo != null && outputInfo instanceof OutputInfoForTakeup) {
    		takeup = ((OutputInfoForTakeup)outputInfo).getTakeup();
    	}

    	//takeupは500msまで待ち直す
    	int countOfTimeout = 6;
    	long startTimeInMillis = System.currentTimeMillis();
    	do {
    		res = m_owner.m_TransmitResponse.waitResponseIDforAsync(response, pendingInfo.m_lTimeout);
    	} while(res == 8 && takeup && System.currentTimeMillis()-startTimeInMillis < 500);

    	//3: レスポンス受信
    	if (res != 3) {

			int[] extendedErrorCode = new int[1];
			String[] errorString = new String[1];
			errorString[0] = new String();

			int errorCode = m_owner.m_ErrorCheck.checkError(pendingInfo.m_iStation, extendedErrorCode, errorString, 1);

			if(pendingInfo.m_iStation == POSPrinterConst.PTR_S_SLIP){
				// If the slip runs out of paper on a printer that supports DLE DC4, the printer
				// buffer is flushed and slip printing ends before the error is raised.
				if(extendedErrorCode[0] == POSPrinterConst.JPOS_EPTR_SLP_EMPTY &&
					m_owner.m_PrinterInfo.getSupportDLE_DC4()){
					//紙無しのエラーが発生した場合バッファクリアする
					m_owner.sendBufferClearForUSB(true);
					m_owner.m_bPrintingSlip = false;
				}
			}

			if (errorCode != 0) {
				fireErrorEvent(pendingInfo.m_iStation, errorCode, extendedErrorCode[0], errorString[0], pendingInfo.m_iOutputID);
			}else{
				// A failed wait with a clean device status is still reported, as a generic
				// failure.
				fireErrorEvent(pendingInfo.m_iStation, JposConst.JPOS_E_FAILURE, 0, "No response from the device.", pendingInfo.m_iOutputID);
			}
        }else{
    		checkCompleted();
    	}
	}
}
