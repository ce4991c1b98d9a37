/*
 * Calls outputDataDM on its owning USBComm with a 5 ms pause between calls until stopThread sets
 * its own stop flag, then empties the owner's DM queue. setOwner must run before the thread
 * starts, because threadAction uses the owner.
 */
package jp.co.calvanor.jpos180.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

/**
 * USBComm用 DM出力Thread
 * 
 */
public class USBOutputThreadForDM extends EpsonJposThread
{
	/**
	 * Separate from the base stop flag; the loop in threadAction tests only this flag.
	 */
	boolean m_bStopOutputThread = false;
	USBComm m_owner = null;
	
    /**
     * コンストラクタへ相当する関数<br>
     * 
     * @param USBComm<br>
     * USB通信クラス<br>
     */
    protected void setOwner(USBComm owner)
    {
    	// オーナー退避及びオブジェクトの出力を停止をクリア
    	this.m_bStopOutputThread = false;
    	this.m_owner = owner;
    }
	
	public void stopThread() {
		m_bStopOutputThread = true;
		m_owner.m_outputInfoDM.setData( null, false );
		super.stopThread( 12000 );
	}
    protected void threadAction()
    {
    	while (!m_bStopOutputThread)
    	{
    		this.m_owner.outputDataDM();
	    	
	    	//  5msスレッドがスリープする
            try
            {
                Thread.sleep( 5 );	// 5ms
            }
            catch( Exception e )
            {
            }
    	}
    	// 停止時に残りの出力データを破棄する
    	this.m_owner.m_outputInfoDM.removeAll( );
    }
}
