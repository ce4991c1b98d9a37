/*
 * Reads incoming bytes for a TMUSBComm while power is reported on, and passes each batch to
 * notifyDataEvent. setPowerOn, reached through readThreadEnable, changes m_bPowerOn, drains stale
 * input when the flag turns on, and wakes waitForPowerOn. Each threadAction pass waits there
 * first.
 */
package jp.co.calvanor.jpos180.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * TMUSBComm用 Read Thread
 * 
 */
class TMUSBReadThread extends EpsonJposThread
{
    TMUSBComm   m_objUSB        = null;
    boolean     m_bPowerOn      = false;    			// 電源モニタオンフラグ
    
    /**
     * コンストラクタ たんに、USB読み取りクラス退避だけ
     * 
     * @param TMUSBComm objUSB USB通信クラス
     */
    public TMUSBReadThread(TMUSBComm objUSB)
    {
        m_objUSB = objUSB;
    }
    
    /**
     * ﾊﾟﾜｰON時に呼ばれる
     * リードバッファにたまっているデータのクリア
     */
    public void initRead()
    {
        // Readバッファ クリア
        while( m_objUSB.readData( 1024 ).length > 0 ) ;
    	return;

    }
    /**
     * 電源ONを待ってデータを読み込み、読み込んだデータを通知する
     */
    protected void threadAction()
    {
        int maxLength = 0;
        // 1024 * 64 + 4 = 65540 bytes per batch.
        int capacity = 1024*64+4;
        
        // Power OFF時
        waitForPowerOn();
        if ( super.m_bStopThread)	// スレッドストップのチェック
		{
        	return;
        }
        // バッファ準備
        byte[] cbuffer = null;
        
        byte[] buffer = new byte[capacity];
        int writepos = 0;
        
        // データが無くなるか、バッファが一杯になるまで読み込む
        maxLength = capacity;
        cbuffer = m_objUSB.readData( maxLength );		// readData
        // Each read asks only for the space left. For example, after 65000 bytes the next request
        // is 540, so the buffer cannot overflow.
        while ( writepos < maxLength && cbuffer.length > 0 )
        {
        	System.arraycopy(cbuffer, 0, buffer, writepos, cbuffer.length);
        	writepos += cbuffer.length;
        	cbuffer = m_objUSB.readData( maxLength - writepos);		// readData
        }
        
        if ( writepos > 0 )
        {
        	// Copies only the bytes actually read, so listeners get an array of the exact length.
        	byte[] response = new byte[writepos];
        	System.arraycopy(buffer, 0, response, 0, writepos);
        	m_objUSB.notifyDataEvent( response );
        }

        try {
            Thread.sleep(10);	// 10ms
        }
        catch( Exception e ) {
        }
    }
    
    /**
     * リードスレッドの再開、停止
     * 
     * @param bOnOff 停止フラグ　true:再開　false:停止
     */
    protected synchronized void setPowerOn( boolean bOnOff )
    {
    	// Repeating the current value does nothing, so the input is drained once for each switch
    	// from off to on.
    	if (m_bPowerOn == bOnOff)
    		return;
    	m_bPowerOn = bOnOff;
        if (m_bPowerOn)
        {
            initRead();
            // Wakes the thread blocked in waitForPowerOn; this is legal because the method is
            // synchronized.
            this.notifyAll();
        }
    }

    /**
     * 電源ONまたはスレッド停止まで待つ
     */
    protected synchronized void waitForPowerOn()
    {
        while( !m_bPowerOn && !super.m_bStopThread )
        {
            try
            {
                // The 50 ms timed wait lets the stop flag be noticed even when no notify arrives.
                wait( 50 );
            }catch( Exception e )
            {
            }
        }
    }

}
