package jp.co.calvanor.jpos180.ptr.util;

import java.util.Vector;

/**
 * This class is a thread-safe container for OutputInfo instance.
 */
public class AsyncDataBuffer {
    // vector contains output object
    private Vector m_vAsyncOutputInfo;

    // max pending size for output operation
    private volatile int m_iMaxPendingSize;

    // current pending size
    private volatile int m_iPendingCount;

    public AsyncDataBuffer() {
        m_vAsyncOutputInfo = new Vector();
        m_iMaxPendingSize = 1;
        m_iPendingCount = 0;
        m_iPendingCount = 0;
        m_vAsyncOutputInfo.removeAllElements();
    }

    public void setMaxPendingSize(int iPendingSize) {
        m_iMaxPendingSize = iPendingSize;
    }
    
    public void resetPendingCount() {
        m_iPendingCount = 0;
    }

    public int getPendingCount() {
        return m_iPendingCount;
    }

    public int getMaxPendingSize() {
        return m_iMaxPendingSize;
    }

    /**
     * add the specified OutputInfo object to this container.
     * @param outputInfo
     */
    public synchronized void setData(OutputInfo outputInfo) {
        m_vAsyncOutputInfo.addElement(outputInfo);
        notifyAll();
    }

    /**
     * remove the OutputInfo specified through the given OutputID
     * and decrease the pending count.
     * @param iOutputID
     */
    public synchronized void removeAt(int iOutputID) {
        int iSize = m_vAsyncOutputInfo.size();

      for (int i = 0; i < iSize; i++)
        {
          OutputInfo outputInfo = (OutputInfo) m_vAsyncOutputInfo.elementAt(i);
          if (outputInfo.getOutputID() == iOutputID) 
          {
            m_vAsyncOutputInfo.removeElementAt(i);
            m_iPendingCount--;
            if (m_iPendingCount < 0)
            {
                m_iPendingCount = 0;
            }
            notify();
            break;
          }
        }
    }
    
    public synchronized void removeAll(boolean clearlist) {
        if(!clearlist){
            //remove the pending output items
            for(int i=m_vAsyncOutputInfo.size()-1; i>=m_iPendingCount; i--){
                m_vAsyncOutputInfo.removeElementAt(i);
            }
        }
        else{
            m_vAsyncOutputInfo.removeAllElements();
        }
        notify();
    }

    /**
     * get the next OutputInfo object stored in this container
     * that is not yet pending.
     * When an OutputInfo is retrieved, the pending count will increase one. 
     */
    public synchronized OutputInfo getOutputInfo() {
        // pending is full, wait here until job is completed
        while (m_vAsyncOutputInfo.size() <= m_iPendingCount || m_iPendingCount >= m_iMaxPendingSize) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        OutputInfo outputInfo = (OutputInfo) m_vAsyncOutputInfo.elementAt(m_iPendingCount);
        m_iPendingCount++;
        return outputInfo;
    }
    
    /**
     * return current container size
     */
    public synchronized int getSize() {
        return m_vAsyncOutputInfo.size();
    }
    
    public synchronized boolean isEmpty(){
        if(m_vAsyncOutputInfo.size() == 0){
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * decrease the pending count, not below zero.
     */
    public synchronized void reducePendingCount(){
        m_iPendingCount--;
        if(m_iPendingCount < 0){
            m_iPendingCount = 0;
        }
    }
}
