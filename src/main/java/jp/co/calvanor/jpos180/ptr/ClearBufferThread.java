package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonJposThread;

import jpos.JposException;

public class ClearBufferThread extends EpsonJposThread
{

	protected BasePrinterService m_owner = null;
	protected volatile boolean m_bGetResponse = false;
	protected volatile boolean m_bWork = false;

	/**
	 * スレッド 開始
	 * （注意）最初の startThread() を呼ぶ前にこの関数を呼ぶ。スレッドを開始する。
	 */
	public void start()
	{
		super.start();
	}

	public synchronized void startThread()
	{
		if(m_bWork == false) {
			m_bWork = true;
			notify();
		}
	}

	public void stopThread()
	{
		long orgTime = System.currentTimeMillis();
		if( m_bWork) {
			do {
				if(m_bGetResponse) break;
				//4sec以上待たない
				try {
					Thread.sleep(100);
				} catch (Exception e) {}
			} while((System.currentTimeMillis() - orgTime) < 4000);
		}

		m_bWork = false;
		super.stopThread(5000); //5sec
		m_owner = null;
	}

	public boolean isWork()
	{
		return m_bWork;
	}
	/**
	 * 親クラスを設定する。
	 *　最初のstartThread()を呼ぶ前にこの関数を呼ぶ。
	 * @param owner 親クラスを設定する。
	 */
	protected void setService(BasePrinterService owner)
	{
		m_owner = owner;
	}

	protected synchronized void setPower(byte[] recvdata) {
		if(recvdata == null || recvdata.length < 2 ||
			(recvdata[0] == 0x3B && recvdata[1] == 0x30))
		{
			//スレッドを終了させる
			m_bWork = false;
			notify();
		}
	}

	protected synchronized void setResponse(boolean bRes)
	{
		m_bGetResponse = bRes;
		if(bRes) {
			//レスポンスが帰って来たらスレッドを終了させる
			//(成功/失敗問わず）
			m_bWork = false;
		}
		notify();
	}

    public void threadAction()
    {
		synchronized (this) {
			while(true) {
				if (m_bWork == true) break;
				try {
					wait();
				} catch (InterruptedException e) {
					if(m_bStopThread) return;
				}
			}
		}
		if(m_bWork) sendBufferClear();
	}

	protected void sendBufferClear()
	{
		m_bGetResponse = false;

		ByteArray byteArray = new ByteArray();
		byteArray.append("\u0010\u0014\u0008\u0001\u0003\u0014\u0001\u0006\u0002\u0008");

		long orgTime = System.currentTimeMillis();
		do {
			//CANCELが帰って来ない場合でもバッファクリアは一応、１０秒で打ち止め
			if((System.currentTimeMillis() - orgTime) > 10000) {
				m_bGetResponse = true;
				m_bWork = false;
		        if(m_owner != null) m_owner.stopClearBufferThread();
		        return;
			}

			try {
				OutputInfo outputInfo = null;
				outputInfo = new OutputInfo(0, byteArray.getBytes(), 0, null,
											false, true, false, true); //選択印字しない指定

				//２重印字しない
				if( m_owner.getPortType() == 2){
					outputInfo.setSelectDevice(false);
				}
                m_owner.dataOutput(outputInfo);
			} catch (JposException e) {
			}

			//1秒を超えたら二重に送る
			if( (System.currentTimeMillis() - orgTime) > 1000) {
				byteArray = new ByteArray();
				byteArray.append("\u0010\u0014\u0008\u0001\u0003\u0014\u0001\u0006\u0002\u0008");
				byteArray.append("\u0010\u0014\u0008\u0001\u0003\u0014\u0001\u0006\u0002\u0008");
			}
			synchronized (this) { //Responseのnotifyのみ待ち
				try {
					wait(500); // 500ms
				} catch (InterruptedException e) {
				}
			}
		} while(!m_bGetResponse && m_bWork); //レスポンスが帰ってくるまで

    }

}
