/*
 * Polls a USB connection owner about every 100 ms and forwards what it finds back to that owner.
 * While the owner reports it is connected and reading is active, each pass checks line status and
 * then reads data. Status changes go to the owner's fireStausAvail and received bytes go to
 * fireDataAvail. If the owner is disconnected or reading is inactive, or either read throws, the
 * thread clears the owner's active-read flag. setOwner must be called before the thread runs,
 * since threadAction uses m_owner without a null check.
 */
package jp.co.calvanor.jpos180.comm;

import jp.co.calvanor.jposcommon.EpsonJposThread;

public class USBReadThread extends EpsonJposThread {
   
    USBComm m_owner = null;
    
    boolean m_bTMLineStatus = false;
    boolean m_bDMLineStatus = false;
    /**
     * False until the first status pass finishes, so that pass reports both lines whatever their
     * earlier values; it is reset on disconnect so a new connection reports again.
     */
    boolean m_bInit = false;
    
    /**
    * Set connection port to the object.
    *
    * @param owner  : USBComm instance
    */
    public void setOwner(USBComm owner)   {    
        m_owner = owner; 
    }
    
    /**
    * main action of this Thread
    */
    protected void threadAction()  {
        if(!m_owner.m_bConnected || !m_owner.m_bActiveReadThread )    {
            
            // Clearing m_bInit here makes the next connected pass fire the current status even if
            // it matches the last stored value.
            m_owner.m_bActiveReadThread = false;
            m_bInit = false;
            
        } else    {
            
            try    {
                
                readStatus();
                readData();
                
            } catch(Exception e) {
                
                m_owner.m_bActiveReadThread = false;
            }   
        }
        
        try {  Thread.sleep(100);  } catch(Exception  e) { } 
      
    }
    
    private void readStatus() throws Exception  {
        
        boolean bTMAvailable = true;
        
        bTMAvailable = m_owner.getTMModemLineStatus();
        if( (!m_bInit) || (m_bTMLineStatus != bTMAvailable) ){
        	m_bTMLineStatus = bTMAvailable;
            // The TM line is reported with code 4 and the DM line with code 3.
            m_owner.fireStausAvail(bTMAvailable, 4);
        }
        
        // DM line status is only polled while someone listens for it
        if(m_owner.m_vDMLineStatusListener != null && m_owner.m_vDMLineStatusListener.size() != 0) {
        
            boolean bDMAvailable = true;
        
            bDMAvailable = m_owner.getDMModemLineStatus();
            if( (!m_bInit) || (m_bDMLineStatus != bDMAvailable) ){
            	m_bDMLineStatus = bDMAvailable;
                m_owner.fireStausAvail(bDMAvailable, 3);
            }
        }
        
        // Set only after both lines are checked, so the first pass fires both when a DM listener
        // exists.
        m_bInit = true;
    }
    
    private void readData() throws Exception {
             
        byte[] tmpData = new byte[0];
        byte[] readData = null;
        
        try  {
   
            readData = m_owner.getReadData(130, 1000);
            
        } catch(Exception e) {
            throw e;
        }
        
        // A null or empty result means nothing arrived in this pass, so no data event fires.
        if(readData == null || readData.length <= 0)    return;
            
        m_owner.fireDataAvail(readData);
    }

}
