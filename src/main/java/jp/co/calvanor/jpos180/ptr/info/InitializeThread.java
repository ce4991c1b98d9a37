/*
 * A worker that waits until work is requested, then runs initialization under the PrinterInfo lock
 * and reports m_iLastInitIndex to every registered InitDataListener. setPrinterInfo must come
 * first because m_pi is locked. Exceptions from initialization or from listeners are discarded.
 */
package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jposcommon.EpsonJposThread;

import jpos.JposException;

/**
 * 初期化待ちのスレッド
 */
public class InitializeThread extends EpsonJposThread {

	private volatile boolean m_bStopFlag;
	private volatile boolean m_bWork;
	private volatile boolean m_bInit;
	private PrinterInfo m_pi;

	/**
	 * コンストラクタ
	 */
	public InitializeThread() {

		m_bStopFlag = false;
		m_bWork = false;
		m_bInit = false;
		m_pi = null;

	}

	/**
	 * PrinterInfoを設定する
	 * @param pi PrinterInfo
	 */
	public void setPrinterInfo(PrinterInfo pi) {

		m_pi = pi;

	}

	/**
	 * スレッドを始動する
	 */
	public void startThread() {

		m_bWork = true;
		m_bInit = false;

	}

	/**
	 * 作業中か
	 * @return true:作業中、false:作業なし
	 */
	public boolean isWork() {
		return m_bWork;
	}

	/**
	 * 初期化済みであることを設定する
	 * @param bInit true:初期化済み、false:初期化未完了
	 */
	public void setInit(boolean bInit) {
		m_bInit = bInit;
	}

	/**
	 * 作業要求を待って初期化を行い、全てのリスナーに通知する
	 */
	public void threadAction() {

		//作業要求を待つ
		synchronized(this) {
			// The flag is checked again after each wakeup. A stop request clears the work flag and
			// returns before any initialization.
			while(m_bWork == false) {

				try {
					this.wait();
				} catch(Exception ex) {

				}
				if(super.m_bStopThread == true) {
					m_bWork = false;
					return;
				}
			}
		}

		try {
			synchronized (m_pi) {

				// After setInit(true), initData is skipped, but listeners are still told the last
				// result.
				if(m_bInit == false) {
					//初期化
					m_pi.initData(false);
				}

				//全てのリスナーに伝える
				for(int i = 0; i < m_pi.m_vInitListener.size(); i ++) {
					((InitDataListener) m_pi.m_vInitListener.elementAt(i)).initializeFinished(m_pi.m_iLastInitIndex);
				}

				//初期化済み
				m_bWork = false;
			}
		}
		catch (JposException ex) {

		}
		catch (Exception ex) {

		}

		try {
			Thread.sleep(100);
		} catch (Exception ex) {
		}

	}
}
