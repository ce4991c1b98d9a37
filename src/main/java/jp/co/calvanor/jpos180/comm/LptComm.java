/*
 * Drives a parallel printer port through javax.comm. The constructor opens and configures the port
 * from JposEntry properties. outputData takes one queued job from m_outputInfo and writes it in
 * blocks, and each block waits until the printer's busy, paper-out and error lines allow output.
 * parallelEvent, registered as the port listener, sets m_bOutputBufferEmpty under this object's
 * monitor to wake the wait at the end of outputData. closeCommPort sets m_bClosing, which makes
 * outputData give up, then waits for the queue and the running job to finish before it releases
 * the port.
 */
package jp.co.calvanor.jpos180.comm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.ParallelPort;
import javax.comm.ParallelPortEvent;
import javax.comm.ParallelPortEventListener;
import javax.comm.PortInUseException;

import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;

import jpos.config.JposEntry;

//--------------------------------------------------------------------
// LPT PORT
//--------------------------------------------------------------------
public class LptComm extends Comm implements ILptComm,CommConst, ParallelPortEventListener  {
	/**
	 * Null until openCommPort succeeds; the methods that use it assume the port is open.
	 */
	private ParallelPort m_ParallelPort		= null;
	/**
	 * Cleared before each block is written and set by parallelEvent; outputData waits on it under
	 * this object's monitor.
	 */
	private boolean m_bOutputBufferEmpty;
	private boolean m_bOutputError;
	private int m_iThreshold		= 8;
	/**
	 * Largest block written in one call: 10 bytes by default, replaced by the OutputLength
	 * property.
	 */
	private int m_iOutMaxLen		= 10;
	/**
	 * Set by closeCommPort so that outputData leaves its busy wait and drops the bytes still to
	 * send.
	 */
	private boolean m_bClosing = false;

	private int m_iMode = 1;

//-------------------------------------------------------------------------
//
//-------------------------------------------------------------------------
	public LptComm(String strPortName,JposEntry je) throws CommControlException {
		super(strPortName,je);
		try {
			openCommPort(strPortName);
			super.m_JposEntry = null;
		} catch (CommControlException ere) {
			super.m_JposEntry = null;
			throw ere;
		}
		super.m_strPortName = strPortName;
		super.m_iPortType = 1;
	}

	//-------------------------------------------------------------------------
	// Method	: openCommPort()
	// Function	: LPT port open
	// Argument	: portname
	//-------------------------------------------------------------------------
	private void openCommPort(String portname) throws CommControlException {
		CommPortIdentifier portId		= null;
		ParallelPort	parallelPort	= null;
		String	name = portname;

		if(portname == null) {
			throw new CommControlException(1001);
		}

		super.m_iRetryWait	= 10;
		super.m_iTimeout	= 5000;

		// パルプリンタバッファマックスバイト
		m_iOutMaxLen = 10;

		try {
			// Each property is read in its own try block, so a missing or non-numeric value, or a
			// null entry, just keeps the default without skipping the other properties.
			if(super.m_JposEntry.getPropertyValue("PortName") != null) {
				name = (String)super.m_JposEntry.getPropertyValue("PortName");
			}
		}catch(Exception e) {
		}

		try {
			super.m_iRetryWait = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("RetryTime"));
	    }catch(Exception e) {
	    }

		try {
			super.m_iTimeout = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("TimeoutTime"));
		}catch(Exception e) {
		}
		try {
			m_iOutMaxLen = Integer.parseInt((String)super.m_JposEntry.getPropertyValue("OutputLength"));
		}catch(Exception e) {
		}

		// 接続ポートオープン
		try {
			portId = (CommPortIdentifier.getPortIdentifier(name));
			try {
				parallelPort = (ParallelPort)portId.open("JavaPOS Parallel Port",0);
			} catch(PortInUseException e) {
				throw new CommControlException(1002);
			}
		} catch(NoSuchPortException e) {
				throw new CommControlException(1001);
		}

		if(parallelPort == null) {
			throw new CommControlException(1001);
		}
		m_ParallelPort		= parallelPort;

		// 送信用ストリームオブジェクトの準備
		try {
			super.m_objOutstream = ((CommPort)m_ParallelPort).getOutputStream();
		} catch (IOException e) {
			((CommPort)m_ParallelPort).close();
			throw new CommControlException(10002);
		}

		try{
			m_ParallelPort.setMode(m_iMode);
		}catch(Exception e){
			 ((CommPort)m_ParallelPort).close();
			throw new CommControlException(1001);
		}

		// A TooManyListenersException is ignored, and opening goes on.
		try{
			m_ParallelPort.addEventListener(this);
		}catch(TooManyListenersException e){
		}

		// These notifications feed parallelEvent, which outputData depends on to leave its final
		// wait.
		m_ParallelPort.notifyOnBuffer(true);
		m_ParallelPort.notifyOnError(true);

		// ステータス変数のセット
		m_bClosing = false;
		super.m_bOutputData	= false;
	}

	//-------------------------------------------------------------------------
	// Method	: checkFlowControl()
	// Function	: checks whether the printer can accept data
	// Argument	: iEP (unused)
	// Return	: true when data can be sent
	//-------------------------------------------------------------------------
	protected boolean checkFlowControl(int iEP){
		/* ask the device */
		if(m_ParallelPort.isPrinterBusy()){
			return(false);			//データ送信はできない
		}
		if(m_ParallelPort.isPaperOut()){
			return(false);			//データ送信はできない
		}
		if(m_ParallelPort.isPrinterError()){
			return(false);			//データ送信はできない
		}
		return(true);
	}
	//-------------------------------------------------------------------------
	// Method	: addPowerStatusListener()
	// Function	: none
	//-------------------------------------------------------------------------
	public void addPowerStatusListener(PowerStatusListener l){
	}
	//-------------------------------------------------------------------------
	// Method	: removePowerStatusListener()
	// Function	: none
	//-------------------------------------------------------------------------
	public void removePowerStatusListener(PowerStatusListener l){
	}
	//-------------------------------------------------------------------------
	// Method	: addLineStatusListener()
	// Function	: none
	//-------------------------------------------------------------------------
	public void addLineStatusListener(LineStatusListener l,int iEP){
	}
	//-------------------------------------------------------------------------
	// Method	: removeLineStatusListener()
	// Function	: none
	//-------------------------------------------------------------------------
	public void removeLineStatusListener(LineStatusListener l,int iEP){
	}

	//-------------------------------------------------------------------------
	// Method	: getLineStatus()
	// Function	: returns the result of checkFlowControl()
	//-------------------------------------------------------------------------
	public boolean getLineStatus(int iEP){
		return (checkFlowControl(iEP));
	}

	//-------------------------------------------------------------------------
	// Method	: outputData()
	// Function	: sends the next queued data
	//-------------------------------------------------------------------------
	protected void outputData() {
		// getData blocks while the queue is empty; m_bOutputData then tells closeCommPort that a
		// job is in progress.
		OutputDataStructure	objODS      = super.m_outputInfo.getData();		// データ獲得
		super.m_bOutputData = true;
		Object	objSource           = objODS.m_Obj;             // ソースオブジェクト
		PortData objPortData         = (PortData)objODS.m_PortData;             // 送出データ
		byte[] byteData             = objPortData.getByteData();       //  送出バイト列
		int iOutputID               = objPortData.getOutputID();          //  OutputID
		boolean bResponse           = objPortData.getResponse();             // レスポンスの有り無し

		int iTimeoutTime     = super.m_iTimeout;
		int iOutputPoint     = 0;    //  出力ポインター
		// A zero-length array skips the write loop entirely.
		int iOutDataLength   = byteData.length;	//  出力バイトデータ数
		int iWriteLen        = 0;

		//　送信バイトデータ数はメイン送信バッファーが消尽するまでループする。
		while(iOutDataLength>0){
			long lSTime = System.currentTimeMillis();
			long lETime = 0;

			//ビジー状態が終わるまでのタイムアウトをチェック
			while(true){
				try{
					// 1つ前のブロックデータが送信完了するまでウエイトし送信状態をチェック
					if(checkFlowControl(0) || m_bClosing){	//データ送出可
						break;
					}
					Thread.sleep(super.m_iRetryWait);
				}catch(InterruptedException e) {
				}
				lETime = System.currentTimeMillis() - lSTime;
				if(lETime<iTimeoutTime){
					continue;
				}else
					break;
			}
			if(m_bClosing){
				break;
			}
			// On a timeout, an error event with the current offset goes to the job's source if it
			// is a registered error listener. Nothing is consumed, so the outer loop retries the
			// same block with a fresh timeout.
			if(lETime >=iTimeoutTime){
				if(super.m_vOutputErrorListener.contains(objSource)) {
					OutputErrorEvent oe = new OutputErrorEvent(this,iOutputID,iOutputPoint);
					((OutputErrorListener)objSource).outputErrorAvailable(oe);
				}
			}else{
				// 送信データ数を１ブロックあたりの送信バッファーサイズとする
				if(iOutDataLength < m_iOutMaxLen)
				{
					iWriteLen = iOutDataLength;
				}
				else
				{
					iWriteLen = m_iOutMaxLen;
				}
				// This comparison caps the block at the free space in the port buffer, when the
				// port reports any.
				if(iWriteLen > m_ParallelPort.getOutputBufferFree() && m_ParallelPort.getOutputBufferFree() > 0){
					iWriteLen = m_ParallelPort.getOutputBufferFree();
				}
				try {
					// The empty flag is cleared before each write, so the wait after the loop
					// needs a buffer event that comes after the last block.
					m_bOutputBufferEmpty	= false;
					m_bOutputError			= false;
					super.m_objOutstream.write(byteData,iOutputPoint,iWriteLen);	// 送出
					iOutputPoint += iWriteLen;		//  出力ポインター更新
					iOutDataLength -= iWriteLen;				//  出力データ数更新
				} catch(IOException e) {
					if(super.m_vOutputErrorListener.contains(objSource)) {
						OutputErrorEvent oe = new OutputErrorEvent(this,iOutputID,iOutputPoint);
						((OutputErrorListener)objSource).outputErrorAvailable(oe);
					}
				}
			}
		}
		//送信出力バッファーがエンプティになるまでウェイトする
		synchronized(this){
			while(m_bOutputBufferEmpty == false){
				 try{
					 wait(10);
				 }catch(InterruptedException e){
				}
				if(!checkFlowControl(0) && m_bClosing){
					break;	//クローズ中のプリンタエラー時は見切り
				}
			}
		}

		//送信出力バッファー、プリンターエンプティウェイトエンド処理
		try{
			// The empty event goes only to a source registered as an empty listener, and only when
			// the job asked for a response. Listener exceptions are swallowed so that
			// m_bOutputData is still cleared.
			if((super.m_vOutputEmptyListener.contains(objSource)) && bResponse){
				OutputEmptyEvent oe = new OutputEmptyEvent(this,iOutputID);
				((OutputEmptyListener)objSource).outputEmptyAvailable(oe);
			}
		}catch(Exception e){}
		//送信出力処理終了
		super.m_bOutputData = false;
	}

	//-------------------------------------------------------------------------
	// Method	: closeCommPort()
	// Function	: comm port close
	// Argument	: none
	//-------------------------------------------------------------------------
	protected void closeCommPort(){
		// Raising m_bClosing first makes a running outputData stop writing. The loop then polls
		// every 10 ms until the queue is empty and no job runs. Only after that are notifications
		// turned off, the listener removed and the port closed.
		m_bClosing = true;
		//キューの出力データ数が０かつ出力処理が終了するまでループする。
		while((super.m_outputInfo.getSize() != 0) || (super.m_bOutputData != false)){
			 try{
				 Thread.sleep(10);
			 }catch(InterruptedException e){
			}
		}
		m_ParallelPort.notifyOnBuffer(false);
		m_ParallelPort.notifyOnError(false);
		m_ParallelPort.removeEventListener();
		((CommPort)m_ParallelPort).close();
		m_bClosing = false;
	}

	//-------------------------------------------------------------------------
	// Method	: parallelEvent()
	// Function	: to receive parallel events
	// Argument	: ParallelPortEvent
	//-------------------------------------------------------------------------
	public void parallelEvent(ParallelPortEvent event){
		// The case that sets m_bOutputBufferEmpty wakes outputData's wait. The other handled case
		// sets m_bOutputError and sends every registered error listener one event with output ID
		// -1 and offset 0 instead of a job's values.
		switch(event.getEventType()) {
			//空き状態イベント
			case 2:
					synchronized(this){
						m_bOutputBufferEmpty	= true;
						//空き状態になるまで送信ループで停止中の場合待ち状態を解除
						notify();
					}
					break;
			//エラーイベント
			case 1:
					//エラー状態になるまで送信ループで停止中の場合待ち状態を解除
					synchronized(this){
						m_bOutputError	= true;
						notify();
					}
					// イベントをリスナーに通知
					if(super.m_vOutputErrorListener != null){
						if(!(super.m_vOutputErrorListener.isEmpty())){
							Enumeration e = super.m_vOutputErrorListener.elements();
							OutputErrorEvent oe = new OutputErrorEvent(this,-1,0);
							while(e.hasMoreElements()){
								((OutputErrorListener)e.nextElement()).outputErrorAvailable(oe);
							}
						}
					}
					break;
			default:
					break;
		}
	}
	/*-------------------------------------------------------------------------
	Function	: getBaudRate();
		Return		: -1
	-------------------------------------------------------------------------*/
	public int getBaudRate(){
	    return(-1);
	}
	/*-------------------------------------------------------------------------
	Function	: getFlowControl();
		Argument	: none
		Return		: -1
	-------------------------------------------------------------------------*/
	protected int getFlowControl(){
        return(-1);
	}
	/*-------------------------------------------------------------------------
	Function	: clearPortBuffer();
	-------------------------------------------------------------------------*/
	public void clearPortBuffer(){
	}
}
