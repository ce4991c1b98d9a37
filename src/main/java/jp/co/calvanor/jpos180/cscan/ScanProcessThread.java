/*
 * Runs the wait-for-scan cycle on its own thread and reports the outcome to the owning service.
 * Other threads drive it through synchronized setters that set shared flags under this object's
 * monitor and, for scan start and new data, notify it. threadAction waits until scan or reset mode
 * is set, then polls for a result. It passes success, timeout, error or retry to the owner, then
 * repeats the owner's reset until no further reset is pending. isReceive, isError and isRetry
 * clear their flag when read, so each event is seen once.
 */
package jp.co.calvanor.jpos180.cscan;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * スキャン処理の実行スレッド。<br>
 *  スキャン実行を担当する。
 */
public class ScanProcessThread extends EpsonJposThread {

	protected BaseCheckScannerService m_owner = null;// 親クラス
	
	/**
	 * Milliseconds that waitInputData waits; receiveData lowers it to 1000.
	 */
	protected int m_iWaitTimeout = 60000;			// スキャン待ち時間
	protected byte[] m_byScanData = new byte[0];	// スキャンデータ
	
	protected boolean m_bNewData = false;			// データが届いた
	protected boolean m_bReceiveOne = false;		// アップデートした
	protected boolean m_bError = false;				// 受信失敗
	
	protected boolean m_bScanMode = false;			// スキャン実行フラグ
	/**
	 * Starts true, so the first cycle cancels the wait at once and runs a reset before any scan.
	 */
	protected boolean m_bResetMode = true;			// スキャンリセット処理実行
	/**
	 * Set by setScanMode(false) so that a reset requested while another is running is not lost.
	 */
	protected boolean m_bResetRequest = false;		// リセット処理中のリセット要求
	
	protected boolean m_bRetry = false; /// リトライ
	
	protected final int DATA_SUCCESS  = 0;			// データ受信成功
	protected final int DATA_TIMEOUT  = 1;			// タイムアウト
	protected final int DATA_CANCEL   = 2;			// データ受信キャンセル
	protected final int DATA_RECEIVE  = 3;			// 受信
	protected final int DATA_ERROR    = 4;			// エラー
	protected final int DATA_RETRY    = 5;			// リトライ
	/**
	 * 処理スレッドを作成します。
	 * @param owner
	 */
	public ScanProcessThread(BaseCheckScannerService owner) {
		m_owner = owner;
	}

	/**
	* スキャン待ち時間を設定する
	 * @param iWaitTimeout 待ち時間
	 */
	public synchronized void setWaitTimeout(int iWaitTimeout) {
		m_iWaitTimeout = iWaitTimeout;
	}
	
	protected synchronized int getWaitTimeout () {
		return m_iWaitTimeout;
	}
	
	/**
	 * データが届いたことを通知する
	 */
	public synchronized void receiveData() {
		m_bReceiveOne = true;
		// The shorter timeout takes effect from the next waitInputData call, because that method
		// reads the timeout once at its start.
		m_iWaitTimeout = 1000;
	}
	
	/**
	 * データが届いたか
	 * @return データが届いたか
	 */
	protected synchronized boolean isReceive() {
		boolean bReceiveFlag = m_bReceiveOne;
		m_bReceiveOne = false;
		return bReceiveFlag;
	}
	
	/**
	 * スキャンデータをリセットする
	 */
	public synchronized void resetScanData() {
		m_bNewData = false;
	}
	
	/**
	 * スキャンの実行結果を設定する
	 * @param byData データ
	 */
	public synchronized void setScanData(byte[] byData) {
		m_byScanData = byData;
		m_bNewData = true;
		// Wakes a thread blocked in wait() in waitScanStart or waitInputData, so the new data is
		// seen without waiting out the poll interval.
		notify();
	}
	
	/**
	 * スキャン結果データを取得
	 * @return スキャン結果データ
	 */
	protected synchronized byte[] getScanData() {
		m_bNewData = false;
		return m_byScanData;
	}
	
	/**
	 * スキャンデータが届いたか
	 * @return データが届いたかどうか
	 */
	protected synchronized boolean isNewData() {
		return m_bNewData;
	}
	
	/**
	 * スキャンの実行が失敗となったことを設定
	 * @param bError  エラー
	 */
	protected synchronized void setError(boolean bError) {
		m_bError = bError;		
	}
	
	/**
	 * スキャンの実行が失敗となったかフラグ取得
	 * @return スキャンの実行が失敗となった
	 */
	protected synchronized boolean isError() {
		boolean bError = m_bError;
		m_bError = false;
		return bError;
	}
	
	/**
	 * スキャンを実行する
	 * @param bActive スキャン実行状態 
	 */
	protected synchronized void setScanMode(boolean bActive) {
		m_bScanMode = bActive;
		if (m_bScanMode) {
			notify();			
		} else {
			// Stopping the scan always requests a reset, and the reset loop in threadAction
			// carries it out.
			m_bResetMode = true;
			m_bResetRequest = true;
		}
	}
	
	/**
	 * スキャンでリトライ実行になった
	 */
	protected synchronized void setRetry() {
		m_bRetry = true;
	}
	
	/**
	 * リトライになったかフラグ取得
	 * @return リトライになったかフラグ
	 */
	protected synchronized boolean isRetry() {
		boolean bRet = m_bRetry;
		m_bRetry = false;
		return bRet;
	}
	
	/**
	 * スキャンモードを取得する
	 * @return スキャンモード
	 */
	protected synchronized boolean isScanMode() {
		return m_bScanMode;
	}
	
	/**
	 * リセットモードを取得する
	 * @return リセットモード
	 */
	protected synchronized boolean isResetMode() {
		return m_bResetMode;
	}

	@Override
	protected void threadAction() {
		
		waitScanStart();
		if (super.m_bStopThread) {
			return;
		}
		
		// DATA_RECEIVE and DATA_CANCEL have no case below, so the owner gets no call for them.
		int iResult = waitInputData();
		
		switch (iResult) {
		case DATA_SUCCESS:
			m_owner.receiveImageData(getScanData());
			break;
		case DATA_TIMEOUT:
			m_owner.receiveTimeout();
			break;
		case DATA_ERROR:
			m_owner.receiveError();
			break;
		case DATA_RETRY:
			m_owner.receiveRetry();
			break;
		}
		
		while (isResetMode() && !super.m_bStopThread) {
			synchronized (this) {
				// The request flag is cleared before the owner's reset runs, so a request made
				// during that call is still seen afterwards.
				m_bResetRequest = false;
			}
			if(m_owner.resetScanMode()) {
				// A reset requested while this one ran keeps the flag set, so it runs again.
				synchronized (this) {
					m_bResetMode = m_bResetRequest;
				}
			} else {
				try {
					// A failed reset is retried every 10 ms until it succeeds or the thread is
					// stopped.
					Thread.sleep(10);
				} catch (InterruptedException e) {

				}
			}
		}
	}

	/**
	 * スキャン処理を待つ
	 */
	protected void waitScanStart() {
		// Polls at most every 100 ms, so the stop flag is seen even without a notify.
		while (!isScanMode() && !isResetMode() && !super.m_bStopThread) {
			try {
				synchronized (this) {
					wait(100);
				}
			} catch (InterruptedException e) {
				
			}
		}
	}
	
	/**
	 * データが届くまでを待つ
	 * 
	 * @return データを受信したことの状態
	 */
	protected int waitInputData() {
		int iResult = DATA_TIMEOUT;
		int iWaitTimeout = getWaitTimeout();
		
		long beginTime = System.currentTimeMillis();		
		while (true) {
			// Cancellation is checked before new data, so a scan type of 0 or a pending reset wins
			// even when data has arrived.
			if (m_owner.getScanType() == 0) {
				iResult = DATA_CANCEL;
				break;
			} else {
				if (m_bResetMode) {
					iResult = DATA_CANCEL;
					break;
				}
			}
			
			// The checks run in a fixed priority: new data, then a receive notice, then error,
			// then retry or owner timeout.
			if (isNewData()) {
				iResult = DATA_SUCCESS;
				break;
			}
			
			if (isReceive()) {
				iResult = DATA_RECEIVE;
				break;
			}
			
			if (isError()) {
				iResult = DATA_ERROR;
				break;
			}
			
			if (isRetry() || m_owner.checkTimeout()) {
				iResult = DATA_RETRY;
				break;
			}
			
			try {
				synchronized (this) {
					wait(20);
				}
			} catch (InterruptedException e) {
				
			}
		
			// Elapsed time is checked after each 20 ms wait. When the limit is reached, the loop
			// ends with the initial DATA_TIMEOUT result.
			if ((System.currentTimeMillis() - beginTime) >= iWaitTimeout) {
				break;
			}
		}
		return iResult;
	}
}
