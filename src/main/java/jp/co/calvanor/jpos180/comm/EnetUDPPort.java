/*
 * Queries and commands a networked device over UDP, keeping the latest replies in shared fields.
 * create resolves the host and opens the socket. Each exchange method then builds a fixed request,
 * sends it with send, and polls recieve until a reply whose header bytes echo that request arrives
 * or its deadline passes. The results land in fields that callers and getters read: the status
 * word and online flag, flow-control support, NIC type and version strings. setClose raises a flag
 * that the polling loops check, and shutdown releases the socket, after which isWorking reports
 * false.
 */
package jp.co.calvanor.jpos180.comm;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * EnetUDPPortクラス
 *
*/

public class EnetUDPPort implements EnetConst
{
	/* PORT操作クラスオブジェクト（Socket通信） */
	public DatagramSocket m_DatagramSocket;

	/* UDP Port番号 */
	private int m_iUDPPortNum;

	/* 通信タイムアウト */
	private int m_iTimeOut;

	/* ホスト名 */
	private String m_strHostName;

	/* ホストＩＰアドレス */
	private InetAddress m_hostAddress;

	/* ASB情報（自身で保有する最新の状態） */
	public int m_iASB;

	/* 直前のASB情報（自身で保有する受信直前の状態） */
	private int m_iOldASB;

	/* 機器状態のイベント発行フラグ */
	public boolean m_bFireEvent;

	/* ネットワーク接続情報 */
	public boolean m_bDeviceOnline;
	/**
	 * Starts true and is rewritten only by getUIBInformationENPC; while false, checkStatusENPC
	 * reports a status carrying bit 0x08000000 as offline.
	 */
	public boolean m_bUIBSupportFlowControl; //UIBのフロー制御サポート有無

	/* PC側IPアドレス */
	private String m_strMyIPAddress;

	/* EnetUDPPortインスタンス終了フラグ */
	boolean m_bClosing;

	/* IO操作実行時の読込みロック */
	protected Object m_objReadLock = new Object();

	/* UIB情報保持 */
	protected String m_strNICName;
	/**
	 * Set to 1 or 2 by getNICInformationENPC depending on which reply pattern matched; the
	 * constructor default is 1.
	 */
	protected int    m_iNICType;
	/**
	 * Filled by setUIBInformation as hexadecimal "major.minor" strings; empty until a NIC reply
	 * has been parsed.
	 */
	protected String m_strHardVersion;
	protected String m_strFirmVersion;

	/* 速度設定完了フラグ */
	protected boolean m_bSettingTimeout;

	/**
	 * Reply deadline used by getNICInformationENPC until its first success; the constructor raises
	 * it, so it is never below 1000 ms.
	 */
	private int DEFAULT_TIMEOUT = 1000;
	/**
	 * Lower bound applied to m_iTimeOut once a wireless NIC reply is seen.
	 */
	private int UBR_MIN_TIMEOUT = 1000;

////////////////////////////////////////////////////////////////////////


/**
 * コンストラクタ<BR>
 * 動作フラグの初期化
 *
 * @param strHostName	ホスト名
 * @param iUDPPortNum	UDP Port番号
 * @param iTimeOut	通信タイムアウト
*/
	public EnetUDPPort(String strHostName, int iUDPPortNum, int iTimeOut)
	{
		m_DatagramSocket = null;

		m_strHostName = strHostName;
		m_iUDPPortNum = iUDPPortNum;
		m_iTimeOut = iTimeOut;
		m_iASB = 0;
		m_iOldASB = 0;
		m_bFireEvent =false;

		m_bDeviceOnline = false;
		m_bUIBSupportFlowControl = true;

		m_bClosing = false;

		// The getters return these empty strings until the first NIC reply is parsed.
		m_strNICName = new String();
		m_iNICType = 1;	// 有線
		m_strHardVersion = new String();
		m_strFirmVersion = new String();

		m_bSettingTimeout = false;

		// Both floors follow a larger caller timeout: iTimeOut 3000 makes both 3000, while
		// iTimeOut 500 leaves both at 1000 and m_iTimeOut at 500.
		if( iTimeOut > DEFAULT_TIMEOUT )
		{
			DEFAULT_TIMEOUT = iTimeOut;
			UBR_MIN_TIMEOUT = iTimeOut;
		}
	}


/**
 * Create<BR>
 * DataGramSocketを確保<BR>
 * IPアドレス解決
 *
 * @exception IOException
 * @exception UnknownHostException
*/
	public synchronized void create() throws IOException, UnknownHostException
	{
		// Only the first call after construction or shutdown does any work; with a socket already
		// present the call returns at once and m_bClosing is left as it was.
		if(m_DatagramSocket == null)
		{
			try
			{
				m_DatagramSocket = new DatagramSocket();
				// The socket timeout bounds each blocking receive, so recieve gets back to its
				// loop to check the close flag and its deadline.
				m_DatagramSocket.setSoTimeout(m_iTimeOut);
			}
			catch(IOException ioe)
			{
				// Leaving the field null keeps isWorking false and lets a later create try again.
				m_DatagramSocket = null;
				throw ioe;
			}

			try
			{
				// The host name is resolved once here; every later send targets this address.
				m_hostAddress = InetAddress.getByName(m_strHostName);
			}
			catch(UnknownHostException uhe)
			{
				m_DatagramSocket.close();
				m_DatagramSocket = null;
				throw uhe;
			}

			// Connecting a datagram socket sends nothing, but it picks the local interface that
			// routes to the device, so its address can be read. Disconnecting afterwards lets the
			// socket receive from any sender again.
			try
			{
				// ソケットに接続
				m_DatagramSocket.connect(m_hostAddress, m_iUDPPortNum);

				// ローカルＩＰアドレス取得
	    			m_strMyIPAddress = m_DatagramSocket.getLocalAddress().getHostAddress();

				// disconnect です。
				m_DatagramSocket.disconnect();
			}
			catch(Exception e)
			{
				// If the route lookup fails, the machine's own host address is used instead for
				// the later comparison in checkConnectionIPENPC.
				try
				{
					// ローカルＩＰアドレス取得
					m_strMyIPAddress =  InetAddress.getLocalHost().getHostAddress();
				}
				catch(UnknownHostException uhe)
				{
					m_DatagramSocket.close();
					m_DatagramSocket = null;
					throw uhe;
				}
			}

			// Clears the close flag so that the polling loops run again after a reopen.
			m_bClosing = false;
		}
	}


/**
 * send<BR>
 * Socketにデータを書き込み<BR>
 * データを送信<BR>
 *
 * @param data	「送信データ」byte配列型
 */
	private synchronized void send(byte[] data)
		throws IOException
	{
		try
		{
			// The destination is given on every packet because the socket was disconnected in
			// create.
			DatagramPacket dp = new DatagramPacket(data, data.length, m_hostAddress, m_iUDPPortNum);
			m_DatagramSocket.send(dp);
		}
		catch(IOException ioe)
		{
			throw ioe;
		}
	}


/**
 * recieve<BR>
 * ソケットからデータを読み込む。
 * 
 * @return 受信データ、タイムアウトまたはクローズ時はnull
 */
	private synchronized byte[] recieve()
	{
		// Replies are read into a 498-byte buffer; per DatagramPacket, longer datagrams are cut to
		// that size.
		final int	size	= 498;
		byte[]		rcvBuf  = new byte[size];
		long		recieveTimeout;
		boolean 	recieveflg = false;

		DatagramPacket dp = new DatagramPacket(rcvBuf, rcvBuf.length);

		// This deadline is checked only between receives, and each receive can block up to the
		// socket timeout. With a timeout of 1000, an idle call returns null after about 1050 ms.
		recieveTimeout = System.currentTimeMillis() + m_iTimeOut;

		for(;;)
		{
			if(m_bClosing == true)
			{
				break; // Close命令
			}

			try
			{
				try
				{
					// 0.05秒待ちます
					Thread.sleep(50);
				}
				catch(InterruptedException ie)
				{
				}

				// A socket timeout arrives as an InterruptedIOException; it and other IO errors
				// are swallowed and the loop tries again.
				m_DatagramSocket.receive(dp);
				recieveflg = true;
			}
			catch(InterruptedIOException iie)
			{
			}
			catch(IOException ioe)
			{
			}

			if(recieveflg == true)
			{
				// The whole 498-byte backing array is returned, not just the received length. The
				// buffer is new on every call, so bytes past the datagram are zero, and callers
				// index it at fixed offsets.
				return dp.getData(); //正しく終了できました
			}

			if(System.currentTimeMillis() > recieveTimeout)
			{
				//タイムアウトになってしまいました
				return null;
			}
		}

		return null;
	}


/**
 * shutdown<BR>
 * DatagramSocketを解放<BR>
 *
 */
	public synchronized void shutdown()
	{
		// Calling this with no socket does nothing; close errors are ignored.
		if(m_DatagramSocket != null)
		{
			try
			{
				m_DatagramSocket.close();
			}
			catch(Exception e)
			{
			}

			// Nulling the field makes isWorking false and allows create to open a new socket.
			m_DatagramSocket= null;
		}
	}


/**
 * PortError時のリトライ処理<BR>
 *
 * @param iRetryLevel		リトライレベル
 * @param iWaitTime     		連続リトライ間隔
 *
 * @return	true=動作中, false=応答なし
 */
	public boolean isPortAliveENPC(int iRetryLevel, int iWaitTime)
	{
		// The level is clamped to 0..4 and is the number of probes tried; level 0 returns false
		// without sending anything.
		if(iRetryLevel < 0)
		{
			iRetryLevel = 0;
		}
		else if(iRetryLevel > 4)
		{
			iRetryLevel = 4;
		}

		// Waits shorter than 100 ms are raised to 100.
		if(iWaitTime < 100)
		{
			iWaitTime = 100;
		}

		
		// Scratch output for the buffer query; its value is not used here.
		long[] lBufArg = {1};
		boolean bRet = false;

		// Probe i runs on loop pass i, stopping at the first success, with a wait after every
		// failed probe. For example, level 2 tries the NIC and UIB queries, then the status query;
		// if both fail it returns false after two waits.
		for(int i=0; i<iRetryLevel; i++)
		{

			switch(i)
			{
			case 0:
				// Both the NIC query and the UIB query must succeed for this probe to count.
				bRet = getNICInformationENPC();

				if(bRet == true)
				{
					bRet = getUIBInformationENPC();
				}
				break;

			case 1:
				// 機器の状態を取得
				bRet = checkStatusENPC();
				break;

			case 2:
				// 現在のバッファ情報を読込みます
				if(getUIBBufferInfoENPC(lBufArg) >= 0)
				{
					bRet = true;
				}
				else
				{
					bRet = false;
				}
				break;

			case 3:
				// Any of the answers 0, 1 or 2 shows the device replied; only -1 fails.
				if(checkConnectionIPENPC() >= 0)
				{
					bRet = true;
				}
				else
				{
					bRet = false;
				}
				break;

			default:
				bRet = getNICInformationENPC();

				if(bRet == true)
				{
					bRet = getUIBInformationENPC();
				}
				break;
			}

			if(bRet == true)
			{
				return true;
			}
		
		  	try
		  	{
		  		Thread.sleep(iWaitTime);
		  	}
		  	catch(InterruptedException ie)
		  	{

		  	}
	  	}

		return bRet;
	}


/**
 * UIBのASB取得処理<BR>
 * UIBに対し各種コマンド発行を指示する。<BR>
 * 当クラス内ではASB以外の情報を保持しない。<BR>
 *
 *
 * @return　true:UIBのステータス情報を管理プロパティの更新済み<BR>
 * 	    false:UIBのステータス取得に失敗
 */
	public boolean checkStatusENPC()
	{
		// Holding the read lock stops the lock-holding wrappers from taking this exchange's reply
		// off the socket.
		synchronized(m_objReadLock)
		{
			byte[] btSend = {0x45, 0x50, 0x53, 0x4f, 0x4e, 0x51, 3, 0x00,
					   (byte)0x00, 0x10, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

			// Cleared before sending, so a failed or timed-out call leaves status 0, offline and
			// no event.
			m_iASB = 0;	// 初期化
			m_bDeviceOnline = false;	// 初期化
			m_bFireEvent = false; //初期化

			if(m_DatagramSocket != null)
			{
				// ステータス問い合わせを送信
				try
				{
					// A failed send is ignored; the method still waits and then times out.
					send(btSend);
				}
				catch(IOException ioe)
				{
				}

				byte[] receFlag = null;
				// The reply header starts at byte 6. A match needs 3 at byte 6, the request's code
				// 0x10 at byte 9 and zero at bytes 10 and 11.
				final int nOFFSET = 6;
				byte[] byteCommand = new byte[2];	// ２バイト情報
				long recieveTimeout;

				recieveTimeout = System.currentTimeMillis() + m_iTimeOut;

				// Replies that do not match are dropped and polling goes on until the close flag
				// or the deadline.
				for(;;)
				{
					if(m_bClosing == true)
					{
						break; // Close命令
					}

					receFlag = recieve();
					if(receFlag != null)
					{
						// 必要な２バイト分をトリミング
						byteCommand[0] = receFlag[nOFFSET + 4];
						byteCommand[1] = receFlag[nOFFSET + 5];
	
						// 該当するデータか？
						if((receFlag[nOFFSET] == 3)
						&&(receFlag[nOFFSET + 3] == 0x10)
						&&(byteCommand[0] == 0x00)
						&&(byteCommand[1] == 0x00))
						{
							// Bit 0x10 of byte 14 decides online. Bytes 15 to 18 then form m_iASB,
							// high byte first, each masked with 0xff so it does not sign-extend;
							// bytes 12 34 56 78 give 0x12345678.
							if((receFlag[14] & 0x10) == 0x10)
							{
								// オフライン
								m_bDeviceOnline = false;
							}
							else
							{
								m_bDeviceOnline = true;
							}

							// ＡＳＢ取得
							// 32BITなので64K以上でもＯＫ
							m_iASB = ((receFlag[ 15] & 0xff) << 24)
								      |((receFlag[ 16] & 0xff) << 16)
								      |((receFlag[ 17] & 0xff) << 8)
								      |(receFlag[ 18] & 0xff);	// 32 bit fixed

							//フロー制御非対応のUIBの場合
							if(         (m_bUIBSupportFlowControl == false) &&
							       (true == m_bDeviceOnline) &&
 						    	       ((m_iASB&0x08000000) != 0))
							{
								//0x08000000のビットが立っている場合はオフラインとして扱う
								m_bDeviceOnline = false;
							}

							//イベントの発行(通知)可否を記録

							//以下の判定は
							//前回：0x08000000のビットなし
							//今回：0x08000000のビットあり
							//の場合を判定しています。
							if(        ((m_iOldASB&0x08000000)==0) &&
							     	 ((m_iASB&0x08000000)==0x08000000)     )
							{
								// Set only when bit 0x08000000 goes from clear on the previous
								// successful read to set on this one. Old 0 and new 0x08000000
								// gives true; a following read with the bit still set gives false.
								m_bFireEvent = true;
							}

							
							//前回のASBの退避
							m_iOldASB = m_iASB;

							// m_iOldASB changes only on success, so a failed call does not move
							// the baseline even though m_iASB reads 0.
							return true;
						}
					}

					// recieve already waits up to m_iTimeOut itself, so usually only one pass is
					// made before this deadline expires.
					if(System.currentTimeMillis() > recieveTimeout)
					{
						return false;
					}

					try
					{
						// 0.05秒待ちます
						Thread.sleep(50);
					}
					catch(InterruptedException ie)
					{
					}
				}
			}
		}

		return false;
	}


/**
 * resettimeout()<BR>
 * リセットタイムアウトコマンドの送信<BR>
 * 最大５秒間リトライする。
 *
 * @return true 成功, false 失敗
 */
	public boolean resetTimeoutENPC()
	{
		// This method runs without the read lock.
		if(m_DatagramSocket != null)
		{
			byte[] btSend = {0x45, 0x50, 0x53, 0x4f, 0x4e, 0x43, 3, 0x00,
					   (byte)0x00, 0x16, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

		// The outer 5-second window resends the request each time a single reply wait of
		// m_iTimeOut runs out; with 1000 ms, that is about four or five sends.
		final long ResetTimeout	= 5000;	//5sec
			byte[] rece_flag;
			long WaitTime;

			//最大５秒間リトライします
			WaitTime = System.currentTimeMillis() + ResetTimeout;

			while(System.currentTimeMillis() < WaitTime)
			{
				try
				{
					send(btSend);
				}
				catch(Exception e)
				{
				}

				long recieveTimeout = System.currentTimeMillis() + m_iTimeOut;

				for(;;)
				{
					if(m_bClosing == true)
					{
						// The close flag only leaves the inner loop. The outer loop then keeps
						// resending without waiting until the 5 seconds are up, and the method
						// returns false.
						break;
					}

					// A reply is accepted when byte 6 is 3, byte 9 is 0x16 and bytes 10 and 11 are
					// zero.
					rece_flag = recieve();

					//正しいデータかどうか？
					//レスポンス２バイト目＜エラーなし（ＯＫ）＞
					//レスポンス機能４バイト＜受信コマンドファンクション，問い合わせ＞
					if((rece_flag != null) && (rece_flag[6] == 3) &&
					   (rece_flag[9] == 0x16) && (rece_flag[10] == 0x00) && (rece_flag[11] == 0x00))
					{
						//「おっけーです」
						return true;
					}

					if(System.currentTimeMillis() > recieveTimeout)
					{
						//本当にだめでした
						break;
					}

					try
					{
						// 0.05秒待ちます
						Thread.sleep(50);
					}
					catch(InterruptedException ie)
					{
					}
				}
			}

			//５秒間実行してもダメでした
			return false;
		}

		//「ソケットがありません」
		return false;
	}


/**
 * UIBにスプールされたバッファ情報を取得<BR>
 * 
 *
 * @param lBufArg	「遊びバッファサイズの格納先」long配列型<BR>
 *
 * @return	0：情報取得失敗<BR>
 * 		正の値：UIBにデータがスプールされている量を返す
 */
	public long getUIBBufferSizeENPC(long[] lBufArg)
	{
		final int	nLoopRetryCnt = 5;

		long lRetVal = 0;

		int i;
		for(i=0; i<nLoopRetryCnt; i++)
		{
			// The buffer query is tried up to five times, 200 ms apart. After five failures 0 is
			// returned, so callers cannot tell a failure from a computed size of 0. It holds the
			// read lock as checkStatusENPC does, so that neither takes the other's reply.
			synchronized(m_objReadLock)
			{
				lRetVal = getUIBBufferInfoENPC(lBufArg);
			}

			// Zero or positive results return at once; any negative result, including a negative
			// computed size, is retried.
			if(lRetVal >= 0)
			{
				return(lRetVal);
			}
			else
			{
				try
				{
					Thread.sleep(200);
				}
				catch(InterruptedException ie)
				{
				}	// wait
			}
		}

		return(0);
	}


/**
 * getUIBBufferInfo<BR>
 * 「ステータス情報問合せコマンド（EPSONQ）」を発行し<BR>
 * UIBのスプール容量及び遊びバッファ情報を取得する。<P>
 *
 * @param lBufArg		遊びバッファサイズの格納先
 *
 * @return	-1：情報取得失敗<BR>
 *		正の値：UIBにデータがスプールされている量を返す<BR>
 */
	private long getUIBBufferInfoENPC(long[] lBufArg)
	{
		//バッファ情報の取得用コマンド文字列(EPSONQ)
		byte[] btSend = {0x45, 0x50, 0x53, 0x4f, 0x4e, 0x51, 3, 0x00,
				   (byte)0x00, 0x14, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

		// Stays 0 unless a valid reply is parsed; every failure path returns -1 instead.
		long lRetVal = 0;
		long lPlayBuff= 0;
		long lSpoolSize = 0;

		final int nOFFSET = 6;
		long recieveTimeout;
		byte[] rece_flag = null;

		if(m_DatagramSocket != null)
		{
			try
			{
				send(btSend);
			}
			catch(IOException ioe)
			{
			}

			recieveTimeout = System.currentTimeMillis() + m_iTimeOut;

			for(;;)
			{
				if(m_bClosing == true)
				{
					break;
				}

				rece_flag = recieve();
				if(rece_flag != null)
				{
					// 判断
					if((rece_flag[nOFFSET] == 3)
					&&(rece_flag[nOFFSET + 3] == 0x14)
					&&(rece_flag[nOFFSET + 4] == 0x00)
					&&(rece_flag[nOFFSET + 5] == 0x00))
					{
						// ｉｎｔ形式のバイナリ型に統一
						int[] iBuf = {0, 0, 0, 0};

						// Bytes 12 and 13 give the data length as b12*16+b13, which must be 8. A
						// matching header with any other length returns -1 without waiting for
						// another reply.
						if(rece_flag[nOFFSET + 6] * 16 + rece_flag[nOFFSET + 7] == 8)
						{
							// UDPのバッファサイズ(B)
							int i;
							// Bytes 18 to 21 hold the spool size, high byte first; adding 256
							// turns a negative Java byte into 0..255.
							for(i = 0 + nOFFSET + 12; i < 4 + nOFFSET + 12; i++)
							{
								if(rece_flag[i] < 0)
								{
									iBuf[i - (nOFFSET + 12)] = rece_flag[i] + 256;
								}
								else
								{
									iBuf[i - (nOFFSET + 12)] = rece_flag[i];
								}
							}
							// For example, bytes 00 00 10 00 give 4096.
							lSpoolSize = iBuf[0] * 256 * 256 * 256 + iBuf[1] * 256 * 256 + iBuf[2] * 256 + iBuf[3];

							// UDPの遊びバッファサイズ(B)
							for(i = 0 + nOFFSET + 8; i < 4 + nOFFSET + 8; i++)
							{
								if(rece_flag[i] < 0)
								{
									iBuf[i - (nOFFSET + 8)] = rece_flag[i] + 256;
								}
								else
								{
									iBuf[i - (nOFFSET + 8)] = rece_flag[i];
								}
							}
							// Bytes 14 to 17 hold the play buffer size, decoded in the same way.
							lPlayBuff = iBuf[0] * 256 * 256 * 256 + iBuf[1] * 256 * 256 + iBuf[2] * 256 + iBuf[3];

							// The play buffer size goes back through the caller's array, whatever
							// the size result.
							lBufArg[0] = lPlayBuff;

							// With a spool of 4096 and a play buffer of 1024, the result is
							// 4096-1024-1024 = 2048; a spool below play+1024 gives a negative
							// value.
							lRetVal = lSpoolSize - lPlayBuff - 1024;	//さらに1024バイト引きます

							return(lRetVal);
						}
						else
						{
							return(-1);	// 形式が異なる
						}
					}
				}

				if(System.currentTimeMillis() > recieveTimeout)
				{
					return(-1);
				}

				try
				{
					// 0.05秒待ちます
					Thread.sleep(50);
				}
				catch(InterruptedException ie)
				{
				}
			}
		}

		return(-1);
		// エラーコード:-1
		// UIBとのコネクションがないならアウト
	}


/**
 * clearPortBufferENPC<BR>
 * UIBのバッファフラッシュを発行する<BR>
 * 最大５秒間リトライする。<P>
 *
 *
 * @return	true:フラッシュ成功<BR>
 *		false:フラッシュ失敗<BR>
 */
	public boolean clearPortBufferENPC()
	{
		final long	lRetryTimeout = 5000;	//5sec
		long		lWaitTime;
		boolean		bRet;

		bRet = false;	// 最初

		/* 最大５秒間リトライ */
		lWaitTime = System.currentTimeMillis() + lRetryTimeout;
		// The flush is retried for up to 5 seconds, 200 ms apart, without the read lock; false
		// means no success within the window.
		while(System.currentTimeMillis() < lWaitTime)
		{
			bRet =  setUIBBufferFlushENPC();

			if(bRet == true)
			{
				break;	// クリアに成功
			}

			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException ie)
			{
			}//sleep
		}

		return(bRet);
	}


/**
 * hardwareResetENPC<BR>
 * UIBのハードウェアリセットを発行する<BR>
 * 最大５秒間リトライする。<P>
 *
 *
 * @return	true:リセット成功<BR>
 *		false:リセット失敗<BR>
 */
public boolean hardwareResetENPC()
{
	boolean		bRet;
	final long	lRetryTimeout = 5000;	//5sec
	long		lWaitTime;

	// 最初
	bRet = false;

	/* 最大５秒間リトライ */
	lWaitTime = System.currentTimeMillis() + lRetryTimeout;
	// Same 5-second, 200 ms retry pattern as clearPortBufferENPC, here for the reset request.
	while(System.currentTimeMillis() < lWaitTime)
	{
		bRet =  setHardwareResetENPC();

		if(bRet == true)
		{
			// リセット成功
			break;
		}

		try
		{
			Thread.sleep(200);
		}
		catch(InterruptedException ie)
		{
			//sleep
		}
	}

	return(bRet);
}


/**
 * setUIBBufferFlush<BR>
 * UIBにバッファフラッシュ要求を送信<BR>
 *
 *
 * @return  true : 処理成功    false : 処理失敗
 */
	private boolean setUIBBufferFlushENPC()
	{
		long recieveTimeout;

		// フラッシュ要求コマンド（EPSONC）
		byte[] btSend = {0x45, 0x50, 0x53, 0x4f, 0x4e, 0x43, 3, 0x00,
				   (byte)0x00, 0x13, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};


		if(m_DatagramSocket != null)
		{
			try
			{
				send(btSend);
			}
			catch(IOException ioe)
			{
			}

			byte[] rece_flag = null;

			recieveTimeout = System.currentTimeMillis() + m_iTimeOut;

			// This loop has no sleep of its own; the 50 ms wait inside recieve paces it.
			for(;;)
			{
				if(m_bClosing == true)
				{
					return(false);	//UDPPortクラスインスタンスが終わった
				}

				//ソケットを読み込み
				rece_flag = recieve();
				// A reply is accepted when byte 6 is 3, byte 9 is 0x13 and bytes 10 and 11 are
				// zero.
				if((rece_flag != null)		&&
				   (rece_flag[6] == 3)
				  &&(rece_flag[9] == 0x13)	&&
				   (rece_flag[10] == 0x00)
				  &&(rece_flag[11] == 0x00))
				{
					return(true);	
				}

				//  タイムアウト継続失敗か？
	 			if(System.currentTimeMillis() > recieveTimeout)
	 			{
		 			return(false);
	 			}
			}
		}

		// ソケットがありません
		return(false);
	}


/**
 * setHardwareResetENPC<BR>
 * UIBにハードウェアリセット要求を送信<BR>
 *
 * @return	true 成功<BR>
 *		false 失敗<BR>
 */
	private boolean setHardwareResetENPC()
	{
		long	recieveTimeout;
		// This request is 15 bytes, one longer than the query requests; the reply check below
		// matches code 0x12.
		byte[] 	btSend = {0x45, 0x50, 0x53, 0x4f, 0x4e, 0x43, 3, 0x00,
				   (byte)0x00, 0x12, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01,
				   (byte)0x00};

		if(m_DatagramSocket != null)
		{

			try
			{
				send(btSend);
			}
			catch(IOException ioe)
			{
			}

			byte[] rece_flag = null;

			recieveTimeout = System.currentTimeMillis() + m_iTimeOut;

			for(;;)
			{
				if(m_bClosing == true)
				{
					break;
				}

				rece_flag = recieve();

				// 正しいデータかどうか？
				//レスポンス２バイト目＜エラーなし（ＯＫ）＞
				//レスポンス機能４バイト＜受信コマンドファンクション，問い合わせ＞
				if((rece_flag != null)
				&&(rece_flag[6] == 3)
				&&(rece_flag[9] == 0x12)
				&&(rece_flag[10] == 0x00)
				&&(rece_flag[11] == 0x00))
				{
					return(true);	// おっけー☆
				}

				//  タイムアウト継続失敗か？
	 			if(System.currentTimeMillis() > recieveTimeout)
	 			{
		 			return(false);
	 			}

				try
				{
					// 0.05秒待ちます
					Thread.sleep(50);
				}
				catch(InterruptedException ie)
				{
				}
			}

			// クローズされた
			return(false) ;
		}

		return(false) ;	// ソケットがありません
	}


/**
 * setForceSendDataModeOnENPC<BR>
 * UIBのフロー制御の切替えを行う<BR>
 * 失敗した場合はリトライする<BR>
 *
 *
 * @return	true：UIBから該当項目の設定完了が返信された<BR>
 *		false：リトライ回数内、応答がなかったまたは失敗だった<BR>
 */
	public boolean forceSendDataModeOnENPC(boolean bUIBFlowCtrlON)
	{
		final int	nLoopRetryCnt = 5;

		int	i;
		boolean bRet = false;

		// The loop runs from 0 to 5 inclusive, so it makes up to six attempts. After each failure
		// it sleeps 200 ms, even after the last one.
		for(i=0; i<=nLoopRetryCnt; i++)
		{
			// Under the read lock, as the buffer query in getUIBBufferSizeENPC.
			synchronized(m_objReadLock)
			{
				bRet = setUIBFlowControlENPC(bUIBFlowCtrlON);
			}

			if(bRet == true)
			{
				break;  // 設定成功
			}

			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException ie)
			{
			}//sleep
		}

		return(bRet);
	}


/**
 * setUIBFlowControlModeOnENPC<BR>
 * UIBのフロー制御設定<BR>
 *
 *
 * @return	true 成功となる<BR>
 *		false 失敗となる<BR>
 */
	private boolean setUIBFlowControlENPC(boolean bForceSendDataMode)
	{
		long	recieveTimeout;

		// フロー制御設定コマンド（EPSONC）
		byte[] btSend = {0x45, 0x50, 0x53, 0x4f, 0x4e, 0x43, 3, 0x00,
				   (byte)0x00, 0x15, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x01,
				   (byte)0x01};

		if(m_DatagramSocket != null)
		{
			int nChoice = 1;

			// Byte 14 carries the setting sent, 1 for on and 0 for off; nChoice keeps the same
			// value to check against the reply.
			if(bForceSendDataMode == false)
			{
				btSend[14] = 0x00;
				nChoice = 0;
			}

			//（設定変更）の送信
			try
			{
				send(btSend);
			}
			catch(Exception ioe)
			{
			}


			byte[] rece_flag = null;
			recieveTimeout = System.currentTimeMillis() + m_iTimeOut;

			// ループ停止まで実行
			for(;;)
			{
				if(m_bClosing == true)
				{
					return(false);
				}

				//ソケットから読み込み
				rece_flag = recieve();

				//正しいデータかどうかチェック
				//レスポンス２バイト目＜エラーなし（ＯＫ）＞またはファンクション
				//レスポンス機能４バイト＜受信コマンドファンクション，問い合わせ＞
				if((rece_flag != null)
				&&(rece_flag[6] == 3)
				&&(rece_flag[9] == 0x15)
				&&(rece_flag[10] == 0x00)
				&&(rece_flag[11] == 0x00))
				{
					// The data length from bytes 12 and 13 must be 1, and reply byte 14 must echo
					// the value sent. Turning the mode on with a reply byte of 0 returns false at
					// once, and the caller retries.
					int iEffective = rece_flag[12] * 16 + rece_flag[13];

					// 正しい有効バイトとなっているかどうか
					if(iEffective == 1)
					{
						// 実際の変更が正しく伝わっている
						if(nChoice == rece_flag[14])
						{
							return(true);  //  beep beep
						}
						else
						{
							return(false); //ダメでした
						}
					}
					else
					{
						// 何かおかしい
						return(false);
					}
				}

				//  タイムアウト継続失敗か？
	 			if(System.currentTimeMillis() > recieveTimeout)
	 			{
		 			return(false);
	 			}
			}
		}
		// ソケットがありません
		return(false);
	}


/**
 * checkSuportFlowControlENPC<BR>
 * フロー制御モードのサポート判定<BR>
 * 失敗した場合はリトライする<BR>
 *
 *
 * @return	true UIB情報の取得成功<BR>
 * 		false UIB情報の取得失敗<BR>
 */
	public boolean checkSuportFlowControlENPC()
	{
		final int	nLoopRetryCnt = 5;

		boolean bRet = false;

		int	i;

		// Up to six attempts, 200 ms apart; only the UIB query decides the result.
		for(i=0; i<=nLoopRetryCnt; i++)
		{

			// The NIC query is sent only until a NIC reply has been parsed; its result is ignored
			// here, but success switches later waits to m_iTimeOut.
			if(m_bSettingTimeout != true)
			{
				getNICInformationENPC();
			}

			bRet = getUIBInformationENPC();
			if(bRet == true)
			{
				break;
			}

			try
			{
				Thread.sleep(200);
			}
			catch(InterruptedException ie)
			{
			}//sleep
		}

		return(bRet);
	}


/**
 * getUIBInformationENPC<BR>
 * UIB情報を取得し、フロー制御モードのサポートを判定<BR>
 * 受信データの15バイト目が4または5の場合サポートあり<BR>
 *
 *
 * @return	true UIB情報の取得成功<BR>
 * 		false UIB情報の取得失敗<BR>
 */
	private boolean getUIBInformationENPC()
	{
		byte[] btSend = {0x45, 0x50, 0x53, 0x4f, 0x4e, 0x51, 0x03, 0x00,
				   (byte)0x00, 0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

		if(m_DatagramSocket != null)
		{
			try
			{
				send(btSend);
			}
			catch(IOException ioe)
			{
			}

			byte[] receFlag = null;
			int nOFFSET = 6;
			byte[] byteCommand = new byte[2];	//２バイト情報
			long recieveTimeout;

			recieveTimeout = System.currentTimeMillis() + m_iTimeOut;

			for(;;)
			{
				if(m_bClosing == true)
				{
					break;
				}

				receFlag = recieve();
				if(receFlag != null)
				{
					// 2Byteをトリミング
					byteCommand[0] = receFlag[nOFFSET + 4];
					byteCommand[1] = receFlag[nOFFSET + 5];

					// コマンドヘッダ確認
					if((receFlag[nOFFSET] == 3)
					&&(receFlag[nOFFSET + 3] == 0x00)
					&&(byteCommand[0] == 0x00)
					&&(byteCommand[1] == 0x00))
					{
						// Reply byte 15 decides flow-control support: 4 or 5 means supported. This
						// is the only place that writes m_bUIBSupportFlowControl.
						byte UIBFirmware = receFlag[nOFFSET + 9];

						//4または5の場合はフロー制御サポートあり
						if((UIBFirmware == 4) || (UIBFirmware == 5))
						{
							m_bUIBSupportFlowControl = true;
						}
						else
						{
							m_bUIBSupportFlowControl = false;
						}

						return(true);
					}
				}

				if(System.currentTimeMillis() > recieveTimeout)
				{
					return(false);
				}

				try
				{
					//  50ms待ち
					Thread.sleep(50);
				}
				catch(InterruptedException ie)
				{
				}

			}

			return(false);
		}
		return(false);
	}


/**
 * boolean getNICInformationENPC()<BR>
 * NIC判別を行う<BR>
 * 有線・無線情報を取得<BR>
 *
 * @return true : 取得成功    false : 取得失敗
 */
	private boolean getNICInformationENPC()
	{
		long lReceiveTimeoutMsec;
		byte[] reban;

		// Unlike the other requests, byte 6 is 0 here, and the reply must echo 0 at bytes 6 and 9.
		byte[] btSend = {0x45, 0x50, 0x53, 0x4f, 0x4e, 0x51, 0x00, 0x00,
				   (byte)0x00, 0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};

		if(m_DatagramSocket != null)
		{
			try
			{
				send(btSend);
			}
			catch(IOException ioe)
			{
			}

			reban        = null;

			// 基準時間を抽出
			if(m_bSettingTimeout == true){
				// Until the first NIC reply succeeds, the wait uses DEFAULT_TIMEOUT; with iTimeOut
				// 300 the first attempts wait 1000 ms.
				lReceiveTimeoutMsec = System.currentTimeMillis() + m_iTimeOut;
			}
			else{
				lReceiveTimeoutMsec = System.currentTimeMillis() + DEFAULT_TIMEOUT;
			}

			//有無線判断に関するループ処理
			while(m_bClosing != true)
			{
				reban = recieve();
				// Bytes 10 and 11 pick the type: 00 00 means wired, and E0 00 means wireless (E0
				// reads as -32 as a signed byte). Any other pair keeps polling until the deadline.
				if(reban != null && reban[6] == 0 && reban[9] == 0)
				{
					// バイト区分

					if(reban[10] == 0x00 && reban[11] == 0x00)
					{
						//有線NIC仕様

						// NIC設定情報を保存
						setUIBInformation(reban);

						// NICTypeを設定（有線）
						m_iNICType = 1;
						// Once set, later NIC queries use m_iTimeOut and
						// checkSuportFlowControlENPC stops sending them.
						m_bSettingTimeout = true;
						return true;
					}
					else if(reban[10] == -32 && reban[11] == 00)
					{
						//無線NIC仕様

						// NIC設定情報を保存
						setUIBInformation(reban);
						// NICTypeを設定（無線）
						m_iNICType = 2;
						m_bSettingTimeout = true;

						//最小タイムアウトを下回る場合は補正
						if(UBR_MIN_TIMEOUT > m_iTimeOut)
						{
							// A wireless reply raises a short timeout: 500 becomes 1000 with the
							// default floor. It is never lowered.
							m_iTimeOut = UBR_MIN_TIMEOUT;
						}
						return true;
					}
				}

				if(System.currentTimeMillis() > lReceiveTimeoutMsec)
				{
					break;
				}

				try
				{
					//時間待ちに入ります
					Thread.sleep(50);
				}
				catch(InterruptedException ie)
				{
				}
			}

			// 「ＴＯ発生」
			return (false) ;
		}

		return (false) ;
	}


/**
 * setUIBInformation(byte reban [])<BR>
 * UIBからの情報を各変数にセット<BR>
 *
 * @param reban	「受信情報」byte配列型
 */
	private void setUIBInformation(byte reban[])
	{
		// The NIC name is reply bytes 14 to 45, decoded with the platform charset; trailing zero
		// bytes stay in the string.
		byte nicName[] = new byte[32];

		// Hardware version is in bytes 50 and 51, firmware in bytes 52 and 53.
		int UIBHardVersion1 = reban[50];
		int UIBHardVersion2 = reban[51];

		int UIBFirmVersion1 = reban[52];
		int UIBFirmVersion2 = reban[53];

		System.arraycopy(reban, 14, nicName, 0, 32); // 14 - 45
		m_strNICName = new String(nicName);

		// The minor part is padded to two hex digits: bytes 1 and 5 give "1.05", bytes 1 and 0x12
		// give "1.12".
		m_strHardVersion = Integer.toHexString(UIBHardVersion1) + ".";
		if(Integer.toHexString(UIBHardVersion2).length() == 1)
		{
			m_strHardVersion = m_strHardVersion + "0";
		}

		m_strHardVersion = m_strHardVersion + Integer.toHexString(UIBHardVersion2);

		m_strFirmVersion = Integer.toHexString(UIBFirmVersion1) + ".";
		if(Integer.toHexString(UIBFirmVersion2).length() == 1)
		{
			m_strFirmVersion = m_strFirmVersion + "0";
		}

		m_strFirmVersion = m_strFirmVersion + Integer.toHexString(UIBFirmVersion2);
	}


/**
 * checkConnectionIPENPC()<BR>
 * 接続機器のIPアドレスを取得してPCのIPアドレスと一致するか調べる<BR>
 *
 * @return -1 取得失敗<BR>
 * 	    0 外部IPアドレスと一致しない<BR>
 * 	    1 未設定<BR>
 * 	    2 当PCのIPと一致する<BR>
 */
	public int checkConnectionIPENPC()
	{
		byte[] btSend = {0x45, 0x50, 0x53, 0x4f, 0x4e, 0x51, 3, 0x00,
				   (byte)0x00, 0x17, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
		long recieveTimeout;

		if(m_DatagramSocket != null)
		{
			try
			{
				send(btSend);
			}
			catch(IOException ioe)
			{
			}

			byte[] rece_flag = null;

			recieveTimeout = System.currentTimeMillis() + m_iTimeOut;

			for(;;)
			{
				if(m_bClosing == true)
				{
					break;
				}

				rece_flag = recieve();

				//正しいデータかどうか？
				//レスポンス２バイト目＜エラーなし（ＯＫ）＞
				//レスポンス機能４バイト＜受信コマンドファンクション，問い合わせ＞
				if((rece_flag != null)
				&&(rece_flag[6] == 3)
				&&(rece_flag[9] == 0x17)
				&&(rece_flag[10] == 0x00)
				&&(rece_flag[11] == 0x00))
				{
					// All four address bytes (14 to 17) at zero means no address is set, and the
					// method returns 1.
					if(rece_flag[14] == 0x00 && rece_flag[15] == 0x00 && rece_flag[16] == 0x00 && rece_flag[17] == 0x00)
					{
						return(1);
					}

					// 接続中のIPアドレスを組み立てて比較
					int i;

					if(rece_flag[14] < 0)
					{
						i = rece_flag[14] + 256;
					}
					else
					{
						i = rece_flag[14];
					}

					String strRemoteIP = String.valueOf(i) + '.';

					if(rece_flag[15] < 0)
					{
						i = rece_flag[15] + 256;
					}
					else
					{
						i = rece_flag[15];
					}

					strRemoteIP = strRemoteIP + String.valueOf(i) + '.';

					if(rece_flag[16] < 0)
					{
						i = rece_flag[16] + 256;
					}
					else
					{
						i = rece_flag[16];
					}

					strRemoteIP = strRemoteIP + String.valueOf(i) + '.';

					if(rece_flag[17] < 0)
					{
						i = rece_flag[17] + 256;
					}
					else
					{
						i = rece_flag[17];
					}

					strRemoteIP = strRemoteIP + String.valueOf(i);

					// The address is compared with the local address found in create: 2 if they
					// are the same, 0 if not.
					if(strRemoteIP.equalsIgnoreCase(m_strMyIPAddress))
					{
						return(2);
					}
					else
					{
						return(0);
					}
				}

				if(System.currentTimeMillis() > recieveTimeout)
				{
					return(-1);
				}

				try
				{
					// 0.05秒待ちます
					Thread.sleep(50);
				}
				catch(InterruptedException ie)
				{
				}
			}

			// エラーコード:-1  クローズされた
			return(-1);
		}

		// エラーコード:-1
		return(-1);
	}


/**
 * isWorking()<BR>
 * 当インスタンスのクローズ状態を返す。<BR>
 * 実際のSocketインスタンスとは異なる。<BR>
 *
 * @return true : 開いている    false : 閉じている
*/
	public boolean isWorking()
	{
		// Reports only whether a socket exists; the close flag set by setClose is not consulted.
		if(m_DatagramSocket == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}


/**
 * setClose()<BR>
 * クローズ指定<BR>
 *
*/
	public void setClose()
	{
		//  ループ中断指定
		m_bClosing=true;
	}


/**
 * getSettingTimeOutFlag()<BR>
 *
 * @return  true：完了 false：未完了
 */
	public boolean getSettingTimeOutFlag(){ return( m_bSettingTimeout );}


/**
 * setSettingTimeOutFlag(boolean m_bSettingTimeout)<BR>
 *
 * @param  m_bSettingTimeout true：完了 false：未完了
 */
	public void setSettingTimeOutFlag(boolean m_bSettingTimeout){ this.m_bSettingTimeout = m_bSettingTimeout;}


/**
 * getNICName()<BR>
 *
 * @return　NIC名
 */
	public String getNICName(){ return( m_strNICName );}


/**
 * getNICType()<BR>
 *
 * @return NIC種別
 */
	public int getNICType(){ return( m_iNICType );}


/**
 * getUIBHardVersion()<BR>
 *
 * @return UIBハードウェアバージョン
 */
	public String getUIBHardVersion(){ return( m_strHardVersion );}


/**
 * getUIBFirmVersion()<BR>
 *
 * @return UIBファームウェアバージョン
 */
	public String getUIBFirmVersion(){ return( m_strFirmVersion );}

}	/*** End of Class ***/
