/*
 * Drives one USB printer port for the Comm base class. The constructor reads the retry, timeout
 * and length properties. It then finds the USB pipe whose device reports the requested model,
 * opens it and starts a power-monitor thread. That thread polls checkPowerState and calls back
 * into updatePowerState, updateLineState and readThreadEnable, which notify the registered
 * listeners and start or pause the read thread; the read thread delivers bytes through
 * notifyDataEvent. outputData takes one queued item per call and writes it. portConnect and
 * closeCommPort wait until m_bOutputData is false and the output queue is empty before they touch
 * the port, and m_bCloseRequest makes each of these stop.
 */
package jp.co.calvanor.jpos180.comm;

import java.util.Enumeration;
import java.util.Vector;

import jp.co.calvanor.jpos180.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos180.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jposcommon.EpsonJposThread;
import jp.co.calvanor.jposcommon.tmusb.TMUSBPort;

import jpos.config.JposEntry;

class TMUSBComm extends Comm implements ICommForHWReset, ICommForGetInfo, CommConst, TMUSBConst
{
    /**
     * Created in openCommPort and set to null by a failed open or by closeCommPort; the other
     * methods dereference it directly, so they may only run while the port is open.
     */
    protected TMUSBPort         m_objPort               = null;     // USBポートクラス
    /**
     * Listener lists hold each listener at most once; the add methods check contains before
     * adding, and the portData argument is ignored.
     */
    protected Vector 	        m_vLineStatusListener   = new Vector(0);
    protected Vector 	        m_vPowerStatusListener  = new Vector(0);
    protected TMUSBReadThread   m_objReadThread         = null;
    protected TMUSBPowerThread  m_objPowerThread        = null;
    /**
     * Set only by closeCommPort; portConnect, outputData and readThreadEnable check it and return
     * early once it is true.
     */
    protected boolean	        m_bCloseRequest 		= false;
    /**
     * Default used when the OutputLength property is missing or does not parse as an integer.
     */
    protected int		m_iOutMaxLen 		= 10;
    /**
     * Set to 1 on open and 0 on close; updatePowerState sends the current value and then raises it
     * only after a power-on event.
     */
    protected int		m_iPowerEventIndex 		= 0;
    /**
     * Holds the resolved pipe name plus a "\TM" or "\DM" suffix; portConnect(null) reopens this
     * name.
     */
    protected String	m_strPipeName	        = null;
    /**
     * Process-wide cache of parallel lists: index i of g_vPrinterName pairs with index i of
     * g_vPipeName. Both lists change only inside getPipeName while it holds the lock on
     * g_vPrinterName.
     */
    protected static Vector   g_vPrinterName       = new Vector();
    protected static Vector   g_vPipeName          = new Vector();
    
    // 接続状態を保持するフラグ
    protected boolean       m_bConnectFlag  = false;
    
    /**
     * コンストラクタ
     * m_objPortの作成をする
     * 
     * @exception CommControlException
     */
    public TMUSBComm( String strPortName, JposEntry entry ) throws CommControlException
    {
    	super( strPortName, entry );

        try 
        {
                // openCommPort reads its properties from m_JposEntry, so the entry must still be
                // set here. It is cleared afterwards on both the success path and the failure
                // path.
                openCommPort( strPortName );
                super.m_strPortName  = strPortName;
                super.m_iPortType   = 2;
                super.m_JposEntry   = null;
        }
        catch( CommControlException e )
        {
        	super.m_JposEntry   = null;
            throw e;
        }
    }
    
    // --------------------------------------------------------------------------------
    // 以下 ラインステータスイベント通知のためのメソッド群
    // --------------------------------------------------------------------------------
    /**
     * ラインステータスイベント通知先を登録する
     */
    public void addLineStatusListener( LineStatusListener listener, int portData )
    {
        // Recreates the list if it was set to null, so registration works even after that.
        if( m_vLineStatusListener == null ) {
                m_vLineStatusListener = new Vector();
        }
        if( ! m_vLineStatusListener.contains( listener ) ) {
                m_vLineStatusListener.addElement( listener );
        }
    }
    
    /**
     * ラインステータスイベント通知登録を抹消する
     */
    public void removeLineStatusListener( LineStatusListener listener, int portData )
    {
    	// Removes the listener only if it is registered; removing an unknown listener does
    	// nothing.
    	if( m_vLineStatusListener != null && m_vLineStatusListener.contains( listener ))
    	{
    		m_vLineStatusListener.removeElement( listener );
    		m_vLineStatusListener.trimToSize();
    	}
    }
    
    // --------------------------------------------------------------------------------
    // 以下 パワーステータスイベント通知のためのメソッド群
    // --------------------------------------------------------------------------------
    /**
     * 電源イベント通知先を登録する
     */
    public void addPowerStatusListener( PowerStatusListener listener )
    {
        if( m_vPowerStatusListener == null ) {
                m_vPowerStatusListener = new Vector();
        }
        if( ! m_vPowerStatusListener.contains( listener ) ) {
                m_vPowerStatusListener.addElement( listener );
        }
    }
    
    /**
     * 電源イベント通知登録を抹消する
     */
    public void removePowerStatusListener( PowerStatusListener listener )
    {
    	if( m_vPowerStatusListener != null && m_vPowerStatusListener.contains( listener ))
    	{
    		m_vPowerStatusListener.removeElement( listener );
    		m_vPowerStatusListener.trimToSize();
    	}
    }
    
    /**
     * ポートの電源状態を返す
     * 
     * @return	true		オンライン状態
     * 			false	オフライン状態
     */
    public boolean getLineStatus( int portData )
    {
    	// Only TMUSB_POWER_ON counts as online; both OFF and OFFLINE give false, and portData is
    	// ignored.
    	if( checkPowerState() == TMUSB_POWER_ON)
    		return(true);
    	else
    		return(false);
    }

    /**
     * ポートのBaudRateを返す
     * 
     * @return -1
     */
    public int getBaudRate()
    {
        // Returns -1 on every call.
        return( -1 );
    }
    
	// --------------------------------------------------------------------------------
	// 以下 USBポート処理
	// --------------------------------------------------------------------------------
    /**
     * ポートをオープンする
     * 
     * @param String strPortName ポート名
     * @exception CommControlException
     */
    protected void openCommPort( String strPortName ) throws CommControlException
    {
        // Every open failure in this class is reported with the same code, 1001.
        if( strPortName == null) {
            throw( new CommControlException( 1001 ) );
        }
        // Properties are read first, so m_iRetryWait is already set when portConnect passes it to
        // setTimeout.
        getDevicePropertyValue();
        // Output スレッド権限をクリアする
        m_bOutputData           = false;
        m_bCloseRequest         = false;
        // Starting at 1 makes the first power-on event carry index 1.
        m_iPowerEventIndex      = 1;

        try
        {
                // Any Throwable from the port constructor, including Errors, becomes
                // CommControlException 1001.
                m_objPort = new TMUSBPort();
        }
        catch( Throwable th )
        {
                // 生成時にエラーの場合に例外発行
                throw( new CommControlException( 1001 ) );
        }


        if( m_objPort == null ) {
                throw( new CommControlException( 1001 ) );
        }
    	
    	// 末尾が"DM"の場合はDM用ポートとして扱う
    	boolean bDM = false;
    	String strPtrName = strPortName;
    	// A trailing "DM" selects the DM pipe and is stripped before lookup. For example, "PRN1DM"
    	// looks up "PRN1" with bDM true, and the pipe gets the suffix "\DM".
    	if (strPortName.endsWith("DM"))
    	{
    		strPtrName = strPortName.substring(0, strPortName.length() -2);
    		bDM = true;
    	}
    	// プリンタの実際のポート名を取得し保存する（PortConnectで必要）<br>
    	m_strPipeName = getPipeName( strPtrName, bDM );
        if( m_strPipeName == null )
        {
        	m_objPort = null;
            throw( new CommControlException( 1001 ) );
        }

    	if (!bDM)
    	{
    		m_strPipeName = m_strPipeName.concat("\\TM");
    	}
    	else
    	{
    		m_strPipeName = m_strPipeName.concat("\\DM");
    	}
    	
        // オープンする
        try
        {
                // On failure the pipe name and the port are cleared so that no half-open state
                // remains.
                portConnect( m_strPipeName );
        }
        catch(CommControlException e )
        {
            // 本Objectのメンバ変数クリア
            m_strPipeName	= null;
            m_objPort = null;
            throw( e );
        }

        // The flag must be true before the power thread starts, because outputData stops at once
        // while it is false.
        m_bConnectFlag = true;
        // Power監視スレッド起動
        m_objPowerThread = new TMUSBPowerThread( this );
        m_objPowerThread.start();

    }
    
    /**
     * プリンタ名よりパイプ名を取得する
     * 
     * @param String strPtrName プリンタ名
     * @return String strPipeName パイプ名（見つからない場合はnull）
     */
    protected String getPipeName( String strPtrName, boolean bDM )
    {
    	int iIndex = 0;
        int iRet        = 0;
        String strPipeName = null;
        // The lock covers both the cache lookup and the device probing, so concurrent opens run
        // one at a time.
        synchronized( g_vPrinterName ) {
    	// 既に取得したプリンタ名が保持されているか？<br>
    	for (int i=0;i < g_vPrinterName.size();i++)
    	{
    		//すでに取得されているか<br>
    		if (strPtrName.equals((String)g_vPrinterName.elementAt(i)))
    		{
    			// A cached DM lookup is returned without probing. A non-DM hit is checked again
    			// with checkPtrName; if that check fails, the stale pair is removed and the device
    			// scan below runs. The break is needed because removal shifts the indices.
    			strPipeName = (String)g_vPipeName.elementAt(i);
       			if (bDM)
    			{
       				return strPipeName;
    			}
		    	if (checkPtrName(strPipeName , strPtrName))
		    	{
		    		return strPipeName;
		    	}
	        	//DM指定ではなく、且つチェックに通らない場合リストよりクリア<br>
	        	g_vPrinterName.removeElementAt(i);
	        	g_vPipeName.removeElementAt(i);
	        	break;
    		}
    	}
        // USBのパイプ名（ポート名）を取得する
        while( true )
        {
    		// Tries pipe index 0, 1, 2, … until one reports the requested model. A null from the
    		// port ends the scan and makes this method return null.
    		strPipeName	= m_objPort.getPipeName( iIndex );
            if( strPipeName == null ) {          // Not Open
                return strPipeName;
            }
            // 接続機器情報と接続先が相違するかをチェックする
            iRet = checkPtrName(strPipeName , strPtrName) == true ? 0 : 1;
            if( iRet == 0 ) {		// CheckPtrName:OK
                break;
            }
            iIndex++;
        }
    	// プリンタ名を保持<br>
    	g_vPrinterName.addElement(strPtrName);
    	g_vPipeName.addElement(strPipeName);
        
        return strPipeName;
        }
    }
    
    /**
     * オープンするポイントと接続機器情報のチェック 
     * 
     * @param strPipeName	ポイント名
     * @return 
     * 			true  処理続行
     * 			false 失敗（指定ポートとプリンタ情報が相違する、接続しているプリンタが停止中など）
     */
    protected boolean checkPtrName( String strPipeName, String strPtrName )
    {
    	byte[] szReq = new byte[3];
    	String	strModelCode = new String();
    		
        boolean bRet = false;

		// TMを埋め込む
		String strPipePort = strPipeName.concat("\\TM");
		
		// 一旦ポートをクローズし、改めてオープンする
		try
		{
			// If the connection cannot be made, the method returns false without probing.
			portConnect(strPipePort);
		}
		catch(CommControlException e )
		{
			return bRet;
		}

		// まずリードバッファをクリアする
		while ( m_objPort.readPort(1024).length > 0 );
		
		// プリンタのＩＤをリクエストする
    	szReq[0] = (byte)0x1d;
    	szReq[1] = (byte)0x49;
    	szReq[2] = (byte)0x43;

		// writePort returns how many bytes it sent from offset iPos. The loop resends the rest
		// every 10 ms until all 3 bytes are out or 500 ms have passed. For example, writes of 1
		// and then 2 bytes give iPos 3, and the loop ends.
		long ulEsxWrtTime = System.currentTimeMillis();
		int iPos = 0;
		// フローを見ずに書き込みをリトライする
		while( true )
		{
			iPos += m_objPort.writePort(szReq, iPos);
			try
			{
				Thread.sleep( 10 );	// 10ms
			}
			catch( Exception e )
			{
			}
			if(iPos < 3 && System.currentTimeMillis() < ulEsxWrtTime+500)
				continue;
			else
				break;
		}
		// On a failed send the port is closed here; the successful path closes it after the
		// comparison.
		if (iPos < 3)	//3バイトとも送れなかった場合はエラー
		{
			m_objPort.closePort();
			return bRet;
		}
		
		// プリンタからIDが送られて来るのを待つ
		long ulTimer = System.currentTimeMillis();
		// Bytes before '_' are ignored, '_' itself is not stored, and the following bytes are
		// collected until a 0 byte arrives or 1000 ms pass. For example, the reply "_XYZ" followed
		// by 0 gives the model code "XYZ".
		boolean bStart = false;
		boolean bLoopEnd = false;
		while( true )
		{
            try
            {
                Thread.sleep( 10 );	// 10ms
            }
            catch( Exception e )
            {
            }
            byte[] rc = null;
            rc = m_objPort.readPort(1024);
            // readPort must return an array, possibly empty, and never null.
            int iReadCount = rc.length;
			if (iReadCount > 0)
			{
				for(int i = 0; i < iReadCount; i++ )
				{
					switch( rc[i] )
					{
					case 0:
						// NULL文字受信
						bLoopEnd = true;
						break;
					case '_':
						// スタート文字受信
						bStart = true;
						break;
					default:
						if (bStart)
						{
							// モデル名のバッファに保持
							strModelCode += (Character.toString((char)rc[i]));
						}
					}
				}
			}
			if (bLoopEnd)
				break;
			// 1000ｍｓ  読み取りタイムアウト
			if ( System.currentTimeMillis() >= ulTimer+1000)
	           	break;
		}
		
		// 取得したモデル名とプリンタ名を比較する
		if (strPtrName.equals( strModelCode ))
		{
			// An exact match passes. The two model codes in the next branch always fail. Only the
			// three names after that fall back to the one-byte ID query; any other mismatch stays
			// false.
			bRet = true;
		}
		else if (strModelCode.equals("TM-H6000II") || strModelCode.equals("TM-T88III")  )
		{
			bRet = false;
		}
		else if (strPtrName.equals("TM-H5000II") || strPtrName.equals("TM-H6000") || strPtrName.equals("TM-T88II") )
		{
			// モデル名で判別できないプリンタはＩＤでチェックする
			bRet = checkPtrID(strPtrName);
		}
		
		// The probe always leaves the port closed; the caller reopens it with portConnect
		// afterwards.
		m_objPort.closePort();
    	return bRet;
    }
    
    /**
     * 古いプリンタの場合ＩＤをチェックする
     */
    protected boolean checkPtrID( String strPtrName )
    {
    	boolean bRet = false;
    	byte[]	rc = null;
        int		iReadCount = 0;
    	
  		// まずリードバッファをクリアする
		while ( m_objPort.readPort(1024).length > 0 );
		
		// プリンタのＩＤをリクエストする
    	byte szReq[] = {0x1d , 0x49, 0x31};

		// Uses the same 3-byte retry scheme as checkPtrName, with a 500 ms limit. On failure the
		// port stays open here and is closed by checkPtrName.
		long ulEsxWrtTime = System.currentTimeMillis();
		int iPos = 0;
		// フローを見ずに書き込みをリトライする
		while( true )
		{
			iPos += m_objPort.writePort(szReq, iPos);
			try
			{
				Thread.sleep( 10 );	// 10ms
			}
			catch( Exception e )
			{
			}
			if(iPos < 3 && System.currentTimeMillis() < ulEsxWrtTime+500)
				continue;
			else
				break;
		}
		if (iPos < 3)
			return bRet;
			
		// プリンタからIDが送られて来るのを待つ
		long ulTimer = System.currentTimeMillis();
		// Reads up to 16 bytes and stops at the first non-empty read or after 1000 ms.
		while( true )
		{
            try
            {
                Thread.sleep( 10 );	// 10ms
            }
            catch( Exception e )
            {
            }
            rc = m_objPort.readPort(16);
            iReadCount = rc.length;
            // 1000ｍｓ  読み取りタイムアウト
			if (iReadCount > 0)
				break;
			else if ( System.currentTimeMillis() >= ulTimer+1000)
	           	break;
		}
		// The reply must be exactly one byte; an empty or longer reply fails.
		if (rc == null || iReadCount != 1)
		{
			return bRet;
		}
		else
		{
			String strModelCode = "";
			// Maps the single reply byte to one of three model names. A byte that is not listed
			// leaves no name, so the comparison fails.
			switch (rc[0])
			{
				case 0x0f:
					strModelCode = "TM-H5000II";
					break;
				case 0x20:
					strModelCode = "TM-T88II";
					break;
				case 0x24:
					strModelCode = "TM-H6000";
					break;
			}
			if (strPtrName.equals(strModelCode))
				bRet = true;
		}
    	return bRet;
    }
    
    /**
     * ポートを一旦クローズし、再度オープンする
     * 出力中またはキューにデータがある場合は、それが無くなるまで待つ
     * 
     * @param String pipeName ポート名（nullの場合は保持しているポート名）
     * @exception CommControlException
     */
    protected void portConnect( String pipeName ) throws CommControlException
    {
        // This local variable hides the field of the same name, so the stored pipe name is read
        // through this.m_strPipeName.
        String m_strPipeName;
        int    iStat = 0;

        // Returns without an exception while a close is pending, so callers cannot tell this case
        // from a successful reconnect.
        if( m_bCloseRequest ) {
                return;
        }
        // A null argument reopens the stored pipe name, but only when the base port name has been
        // set.
        if( pipeName == null ) {
        	// null時の処理は、自身オブジェクトのポート名をオープンする
            // 本Objectの変数チェック
        	if (super.m_strPortName == null )
        		throw( new CommControlException( 1001 ) );
        	
            m_strPipeName = this.m_strPipeName;
        } else {
            m_strPipeName = pipeName;
        }

        // Polls every 10 ms with no time limit until no output is running and the queue is empty,
        // so the port is never reopened in the middle of a write.
        while( !m_bCloseRequest ) {
        	int iSize = super.m_outputInfo.getSize();
        	// 出力中でなく、キューが空の場合のみオープンする
                if( !super.m_bOutputData && iSize == 0)
                {
                    // ポートをオープンする
                    m_objPort.closePort();              // 念のためCloseする
                    // Any nonzero open status becomes CommControlException 1001.
                    iStat = m_objPort.openPort( m_strPipeName );
                    if( iStat != 0 ) {
                            throw( new CommControlException( 1001 ) );
                    }
                    // 入力リトライ時間設定
                    m_objPort.setTimeout( super.m_iRetryWait );
                    // フロー制御判断
                    super.m_bUIBSupportFlowControl = m_objPort.checkFlowControl();
                    if( super.m_bUIBSupportFlowControl ) {      // フロー制御をENABLEにする
                            m_objPort.setFlowControl( TMUSB_FLOW_ENABLE );
                    }
                    break;
            	}
                try
                {
                	Thread.sleep( 10 );	// 10ms
                }
	        	catch( InterruptedException e )
	            {
	        	}
        }
    }
    
    /**
     * ポート接続の開放
     */
    void closeCommPort()
    {
            // Set first, so that outputData and portConnect stop waiting or writing before the
            // threads are joined.
            m_bCloseRequest         = true;                     // 本メソッドがコールされたら出力の停止を要求している
            // The read thread is stopped before the power thread. Both references are cleared, so
            // readThreadEnable would create a new read thread.
            if( m_objReadThread != null )
            {
                ((EpsonJposThread)m_objReadThread).stopThread( 10000 );     // 念のため、動いてたら Read停止
                m_objReadThread = null;
            }
            if( m_objPowerThread != null )
            {
                ((EpsonJposThread)m_objPowerThread).stopThread( 10000 );
                m_objPowerThread = null;
            }
            // Waits with no time limit until output finishes and the queue drains, then closes the
            // port and resets the connection flag and the event index.
            while(true)
            {
            	int iSize = super.m_outputInfo.getSize();
            	if( super.m_bOutputData == false && iSize == 0 ) {
            		m_objPort.closePort();
               		m_objPort = null;
                	m_bConnectFlag  = false;
                	m_iPowerEventIndex = 0;
                    break;
                }
            	
            	try {
					Thread.sleep( 10 );	// 10ms
				} catch (InterruptedException e) 
				{}
            	
            }
    }
    
	// --------------------------------------------------------------------------------
	// 出力処理
	// --------------------------------------------------------------------------------
    /**
     * 出力処理の本体
     */
    void outputData()
    {
    	byte[]  bData       = null;
        Object oTemp = null;
        PortData portDataContainer = null;
        // キューよりデータを取得する
        OutputDataStructure temp = m_outputInfo.getData();
        if( temp == null ) {
            m_bOutputData = false;
            return;
        }
        // ポートの使用権ゲット
        m_bOutputData = true;
        oTemp               = temp.m_Obj;
        portDataContainer   = (PortData)temp.m_PortData;
        bData               = portDataContainer.getByteData();
        int id              = portDataContainer.getOutputID();
        int flow            = portDataContainer.getFlowControl();
        boolean bRes      = portDataContainer.getResponse();
        
        // データをバッファへコピーする
        byte[] buffer       = null;
        buffer              = bData;
        // バッファのポインタ
        int i               = 0;
        // 送信した長さ
        int iOutLen         = 0;
        // バッファのサイズ
        int iBuffLength     = buffer.length;
        
        // A zero-length payload ends the item without any event.
        if( iBuffLength <= 0 ) {
                m_bOutputData = false;
                return;
        }
        
        // When the port supports flow control, it is switched on again and checked every 10 ms
        // until the port reports it enabled or the connection flag drops.
        if( m_bUIBSupportFlowControl )      // フロー制御をENABLEにする
        {
                while( m_bConnectFlag ) {
                        if( m_objPort.getFlowControl() == TMUSB_FLOW_ENABLE ) {
                                break;
                        }
                        m_objPort.setFlowControl( TMUSB_FLOW_ENABLE );
                        try {
                                Thread.sleep( 10 );	// 10ms
                        }
                        catch( Exception e ) {
                        }
                }
        }
        // タイムオーバ計測用カウンタ設定
        long ulEsxWrtTime = System.currentTimeMillis()+m_iTimeout;
        boolean bFlowEnable = true;     // 最初はフロー制御有効
        boolean bTimeOverError = false;
        // Each pass checks close, clear and connection state before it writes, so these conditions
        // stop the item part-way through. The error events report offset i.
        while( i < iBuffLength )
        {
        	//「出力後、その他読み取り　→　その他書き込み」を防ぐ
        	if(m_bCloseRequest == true)
            {
            	m_bOutputData = false;
            	return;
            }
            // Clear処理かどうかの判断
            if( super.m_objClearFlag != null )
            {
                // 引数と現物を比較する
                if( oTemp.equals( super.m_objClearFlag ) )
                {
                    // 出力データは捨てる
                    super.m_objClearFlag    = null;
                    
                    // 終了する
                    m_bOutputData = false;
                    return;
                } else {
                    // 別のクリアーなので、リセットする
                    super.m_objClearFlag    = null;
                }
            }
            // ポートとの接続関係チェック
            if( m_bConnectFlag == false )
            {
                    // Only an owner that is registered as an output-error listener is notified;
                    // any other owner loses the item silently.
                    if( super.m_vOutputErrorListener != null && super.m_vOutputErrorListener.contains( oTemp ) )
                    {
                        OutputErrorEvent oEvent = new OutputErrorEvent( this, id, i );
                        ((OutputErrorListener)oTemp).outputErrorAvailable( oEvent );
                        oEvent = null;
                    }
                    // 処理停止の為にm_bOutputDataをFALSEにセットする
                    m_bOutputData = false;
                    return;
            }

            // 電源がオンラインでない場合
            if( m_objPowerThread.getPowerState() != TMUSB_POWER_ON )
            {
            	if( m_bUIBSupportFlowControl && flow == 0 && bFlowEnable )
            	{
                	m_objPort.setFlowControl( TMUSB_FLOW_DISABLE );
                	bFlowEnable = false;
            	}
            	else
            	{
	                // データがプリンタに当たるまで待つ
	                if( bFlowEnable )
	                {
	                    if( ulEsxWrtTime < System.currentTimeMillis() && !bTimeOverError )
	                    {
	                        // タイムアウト発生時のエラー処理（一度だけ通知する）
	                        if( super.m_vOutputErrorListener != null && super.m_vOutputErrorListener.contains( oTemp ) )
	                        {
	                            OutputErrorEvent oEvent = new OutputErrorEvent( this, id, i );
	                            ((OutputErrorListener)oTemp).outputErrorAvailable( oEvent );
	                            oEvent = null;
	                        }
	                        bTimeOverError = true;
	                    }
	                    // Flow control is switched off when the queue reports checkNONFLOW, so the
	                    // next pass takes the write-and-deadline path.
	                    if( super.m_outputInfo.checkNONFLOW() && m_bUIBSupportFlowControl )
	                    {
	                    	// フロー制御を解除してリトライを進める
		                	bFlowEnable = false;
		                	m_objPort.setFlowControl( TMUSB_FLOW_DISABLE );
	                    }
	                    
                        // 繰り返し時スレッドスリープ
                        try {
                                        // m_iRetryWait is capped at 1000 by
                                        // getDevicePropertyValue.
                                        Thread.sleep( super.m_iRetryWait );
                        } catch (Exception e) {
                        }
                        continue;
                    }
                    else
                    {
                        if( ulEsxWrtTime < System.currentTimeMillis() )
                        {
	                        // タイムアウト発生時のエラー処理
	                        if( !bTimeOverError )
	                        {
		                        if( super.m_vOutputErrorListener != null && super.m_vOutputErrorListener.contains( oTemp ) )
		                        {
		                            OutputErrorEvent oEvent = new OutputErrorEvent( this, id, i );
		                            ((OutputErrorListener)oTemp).outputErrorAvailable( oEvent );
		                            oEvent = null;
		                        }
	                        }
	      					m_bOutputData = false;
                        	return;
                        }
                    }
            	}
            }
            
            // 書き込み開始
            iOutLen = m_objPort.writePort( buffer, i );
            
            // A positive count moves the offset and resets the deadline; a zero count only waits
            // 10 ms and tries again.
            if( iOutLen > 0 ) 
            {
                // タイムオーバカウンタを再設定する
                ulEsxWrtTime = System.currentTimeMillis()+m_iTimeout;
                // バッファポインタを進める
                i += iOutLen;
            } 
            else
            {
                try {
                    Thread.sleep( 10 );	// 10ms
                }
                catch( Exception e )
                {
                }
            }
        }
        // Completion is reported only when no close is pending, the owner is registered for it and
        // the item asked for a response.
        if( !m_bCloseRequest && super.m_vOutputEmptyListener != null
                && super.m_vOutputEmptyListener.contains( oTemp ) && bRes)
        {
                OutputEmptyEvent event = new OutputEmptyEvent( this, id );

                ((OutputEmptyListener)oTemp).outputEmptyAvailable( event );
                event = null;
        }
        // 処理停止の為にm_bOutputDataをFALSEにセットする
        m_bOutputData = false;
    }
    
    /**
     * 電源状態よりフロー可否を返す
     * 
     * @return true:電源ON  false:電源OFF、オフライン
     */
    boolean checkFlowControl( int bKind )
    {
    	boolean bRet = false;
		// Only a power-on code gives true; any other code, including one that is not listed, gives
		// false.
		switch( m_objPort.getPower() )
        {
		case TMUSB_POWER_ON:
			bRet = true;
			break;
		case TMUSB_POWER_OFF:
			bRet = false;
			break;
		case TMUSB_POWER_OFFLINE:
			bRet = false;
			break;
		default:
		}
        return( bRet );
    }
    
    /**
     * フローを調べる
     * @return int -1
     */
    int getFlowControl()
    {
        // Returns -1 on every call.
        return( -1 );
    }
    
    
	// --------------------------------------------------------------------------------
	// 以下 データプロパティの取得処理
	// --------------------------------------------------------------------------------
    /**
     * DevicePropertyValueを各々の変数毎に退避する
     */
    private void getDevicePropertyValue()
    {
        try
        {
            // Each property is parsed on its own. A missing value, a non-numeric value or an unset
            // entry throws, and the existing value stays in place.
            super.m_iRetryWait = Integer.parseInt( (String)super.m_JposEntry.getPropertyValue( "RetryTime" ));
        }
        catch(Exception e)
        {
        }
        // The retry wait is capped at 1000 but has no lower bound; the timeout and the output
        // length are not capped.
        if( super.m_iRetryWait > 1000 )
            super.m_iRetryWait = 1000;

        try
        {
            super.m_iTimeout = Integer.parseInt( (String)super.m_JposEntry.getPropertyValue( "TimeoutTime" ));
        }
        catch(Exception e)
        {
        }
        
        try
        {
            m_iOutMaxLen = Integer.parseInt( (String)super.m_JposEntry.getPropertyValue( "OutputLength" ));
        }
        catch(Exception e)
        {
        }
        
    }
    
    
    // --------------------------------------------------------------------------------
    // 以下 ICommForHWResetの実装メソッド
    // --------------------------------------------------------------------------------
    /**
     * ポートバッファのクリア
     */
    public void clearPortBuffer()
    {
        // なにもしない
    }
    
    // --------------------------------------------------------------------------------
    // 以下 ICommForGetInfoの実装メソッド
    // --------------------------------------------------------------------------------
    /**
     * ポートの電源状態を取得する
     * 
     * @return TMUSB_POWER_ON:電源ＯＮ
     * 		   TMUSB_POWER_OFF:電源ＯＦＦ
     * 		   TMUSB_POWER_OFFLINE:オフライン
     */
    public int checkPowerState()
    {
    	// Returns the port's raw power code, which is normally TMUSB_POWER_ON, TMUSB_POWER_OFF or
    	// TMUSB_POWER_OFFLINE.
    	int iRet = m_objPort.getPower();
        
    	return(iRet);
    }
    
    /**
     * データ取得
     * 
     * @return byte[] ポートから読み込んだデータ
     */
    public byte[] readData( int iBufLength )
	{
    	byte[] rc = m_objPort.readPort(iBufLength);
		return rc;
	}
    
    /**
     * 接続状態を更新し、電源イベントを通知する
     * 電源ON時のみイベントインデックスを進める
     *
     * @param boolean bOnOff true:電源ON  false:電源OFF
     */
    public void updatePowerState(boolean bOnOff)
	{
    	// The connection flag is updated even when no listener is registered, because the listener
    	// checks come after it.
    	int	iStat = 0;
	
    	// フラグチェック
    	if (bOnOff)
    	{
    		iStat = 1;
    		m_bConnectFlag = true;
    	}
    	else
    	{
    		iStat = 0;
    		m_bConnectFlag = false;
    	}
    	
    	if( m_vPowerStatusListener == null ) {
    		return;
    	}
    	
    	if( m_vPowerStatusListener.isEmpty() ) {
            return;
    	}

    	Enumeration enumeration = m_vPowerStatusListener.elements();
    	// All listeners receive the same event object. Example: after open the index is 1;
    	// power-on sends (1, 1) and raises the index to 2; power-off sends (0, 2); the next
    	// power-on sends (1, 2).
    	PowerStatusEvent event = new PowerStatusEvent( this, iStat, m_iPowerEventIndex );
    	while( enumeration.hasMoreElements() )
    	{
    		PowerStatusListener oListener = (PowerStatusListener)enumeration.nextElement();
    		oListener.powerStatusAvailable( event );
    	}
    	event = null;
    	// 電源がOFFの場合には、カウンタアップしない
    	if (iStat==1)
    		m_iPowerEventIndex++;

    }
    
    /**
     * ラインステータスイベントを通知する
     * 
     * @param bOnOffFlag	true:オンライン  false:オフライン
     */
    public void updateLineState(boolean bOnOffFlag)
	{
     	if( m_vLineStatusListener == null ) {
        		return;
     	}
    	
     	if( m_vLineStatusListener.isEmpty() ) {
        		return;
     	}
    	
    	Enumeration enumeration = m_vLineStatusListener.elements();
    	// The line identifier is always USB_LINE.
    	LineStatusEvent event = new LineStatusEvent( this, USB_LINE, bOnOffFlag );
    	while( enumeration.hasMoreElements() ) {
    		LineStatusListener oListener = (LineStatusListener)enumeration.nextElement();
    		oListener.lineStatusAvailable( event );
    	}
    	event = null;
	}

    /**
     * 読み取ったデータを登録先に通知する
     * 
     * @param byte[] bytSendData 読み取ったデータ
     */
    public void notifyDataEvent(byte[] bytSendData )
	{
    	if( super.m_vDataUpdateListener == null )  {
    		return;
    	}
    	
    	if( super.m_vDataUpdateListener.isEmpty() )  {
    		return;
    	}

    	Enumeration enumeration = super.m_vDataUpdateListener.elements();
    	// The event carries the base class lock object together with the data.
    	DataUpdateEvent event = new DataUpdateEvent( this, bytSendData, super.m_lockObject );
    	while( enumeration.hasMoreElements() )
    	{
    		DataUpdateListener oListener = (DataUpdateListener)enumeration.nextElement();
    		oListener.dataUpdateAvailable( event );
    	}
    	event = null;
	}

    /**
     * Readスレッドの生成と読み込みの許可、不許可
     * @param boolean bOnOff 許可、不許可
     */
    public void readThreadEnable(boolean bOnOff)
	{
    	// Ignored once a close has been requested, so no read thread is started while closing.
    	if( m_bCloseRequest )
    		return;
    	
    	// The first call creates and starts the read thread; later calls only switch its power
    	// flag.
    	if (m_objReadThread == null)
    	{
    		m_objReadThread = new TMUSBReadThread(this);
    		((Thread)m_objReadThread).start();
    	}	
    	m_objReadThread.setPowerOn( bOnOff );
    	
	}
    
    /**
     * ハードウェアリセット
     */
	public void hardwareReset()
	{
		// 電源OFF時は何もしない
		if (checkPowerState() == TMUSB_POWER_OFF) return;
		
    	// Readスレッド停止
		if (m_objReadThread != null)
    	{
			((EpsonJposThread)m_objReadThread).stopThread( 10000 );
			// The reference is cleared, so the next readThreadEnable call starts a new read
			// thread.
			m_objReadThread = null;
    	}
    	// ポートのリセット
    	m_objPort.hardwareReset();
	}
	
	/**
	 * UIB設定を取得する
	 * @return UIB設定
	 */
	public int getUIBConfig()
	{
		return(m_objPort.getUIBConfig());
	}

}
