/*
 * Watches the power code of one TMUSBComm and turns changes into callbacks on it. Each
 * threadAction pass reads checkPowerState, waits up to 50 ms for OFFLINE to clear, and stores any
 * new code in m_iPowerState, which outputData reads through getPowerState. Only a switch between
 * off and on-or-offline, tracked in m_bPrevPowerOn, calls readThreadEnable and updatePowerState;
 * ON and OFFLINE also report line state. While the state is OFF, the pass retries
 * portConnect(null) every 50 ms until it succeeds or the thread is stopped.
 */
package jp.co.calvanor.jpos180.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * TMUSBComm用　Thread
 * 電源パワーＯＦＦ時と再接続監視
 * 
 */
class TMUSBPowerThread extends EpsonJposThread implements TMUSBConst
{
        protected TMUSBComm m_objUSB = null;
        /**
         * Declared volatile because the output path reads it from another thread; it is -1 until
         * start runs.
         */
        protected volatile int m_iPowerState  = -1;             // USBの電源ステータス
        protected boolean      m_bPrevPowerOn = false;          // １つ前の電源ステータス

        /**
         * コンストラクタ
         * 
         * @param TMUSBComm objUSB
         */
        public TMUSBPowerThread( TMUSBComm objUSB )
        {
                m_objUSB        = objUSB;                               // 親クラスを退避
        }
        
        /**
         * スタート
         */
        public void start()
        {
                // Starting from OFF with no previous power-on makes the first ON or OFFLINE
                // reading count as a power-on transition.
                m_iPowerState  =       TMUSB_POWER_OFF;                        // 電源OFF
                m_bPrevPowerOn = (m_iPowerState != TMUSB_POWER_OFF);  // 一つ前の電源状態（オープン時は初期状態）
                super.start();
        }
        
        /**
         * パワーステータス
         * 
         * @return パワーステータス
         */
        public int getPowerState()
        {
                return( m_iPowerState );
        }
        /** 
         * 電源の状態をチェックし、それによって各種処理をする
         * → Powerイベント発行
         * 　その時点で電源ＯＦＦの場合、再接続のチェックも行なう
         */
        protected void threadAction()
        {
        	int	iStat = m_objUSB.checkPowerState();
        	
        	// Polls the power code continuously, without sleeping, for up to 50 ms to let a short
        	// offline period pass before reacting.
        	if (iStat == TMUSB_POWER_OFFLINE && m_iPowerState != TMUSB_POWER_OFFLINE)
        	{
        		// 最大50msec、オフラインが解除されるのを待つ
        		long ulTimer = System.currentTimeMillis()+50;
        		while( System.currentTimeMillis() < ulTimer && iStat == TMUSB_POWER_OFFLINE && !super.m_bStopThread )
        		{
        			iStat = m_objUSB.checkPowerState();
        		}
        	}
        	if (super.m_bStopThread){	// スレッドストップのチェック
        		return;
        	}

                // When the code has not changed, nothing is reported; only the reconnect step
                // below can still run.
                if( iStat != m_iPowerState )
                {
                        // 最新のパワーステータスを設定
                        m_iPowerState = iStat;
                
                        // 電源毎のフラグを設定
                        switch( m_iPowerState ) 
                        {
                            case TMUSB_POWER_ON: 
                                if( m_bPrevPowerOn == false )
                                {
                                    m_objUSB.readThreadEnable(true);
                                    m_objUSB.updatePowerState(true);
                                    m_bPrevPowerOn = true;
                                }
                                m_objUSB.updateLineState(true);
                                break;
                            case TMUSB_POWER_OFF:
                                if( m_bPrevPowerOn == true )
                                {
                                    m_objUSB.readThreadEnable(false);
                                    m_objUSB.updatePowerState(false);
                                    m_bPrevPowerOn = false;
                                }
                                break;
                            // OFFLINE counts as powered for the read thread and the power events,
                            // but reports the line as offline.
                            case TMUSB_POWER_OFFLINE:
                                if( m_bPrevPowerOn == false )
                                {
                                    m_objUSB.readThreadEnable(true);
                                    m_objUSB.updatePowerState(true);
                                    m_bPrevPowerOn = true;
                                }
                                m_objUSB.updateLineState(false);
                                break;
                            default:
                        }
                }
                // ウエイトして再オープンを行う
                if( m_iPowerState == TMUSB_POWER_OFF )
                {
                    // The label lets both the stop check and a successful reconnect leave the
                    // retry loop.
                    us:{
                        while( !super.m_bStopThread )
                        {
                            try
                            {
                                Thread.sleep( 50 );	// 50ms
                            }
                            catch( Exception e )
                            {
                            }
                            // 既にポーリングが終了している場合
                            if( super.m_bStopThread ){
                                break us;
                            }
                            try
                            {
                                // Reopens the stored pipe; this waits until output drains. A
                                // failure is retried after the next 50 ms sleep.
                                m_objUSB.portConnect( null );
                                break us;
                            }
                            catch(CommControlException e)
                            {
                                // 再接続リトライ
                            }
                        }
                    }
                }
                if (super.m_bStopThread){	// スレッドストップのチェック
                	return;
                }
                try
                {
                        // Sets the pace of the polling passes.
                        Thread.sleep( 100 );	// 100ms電源状態遷移待ち
                }
                catch( Exception e )
                {
                }
        }
}
