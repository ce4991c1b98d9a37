/*
 * Coordinates a thread that reports printer transmission results with threads that wait for them,
 * all through this object's monitor. setResponse records each result as an ID and a status, raises
 * per-path flags, and sometimes wakes waiters. Each wait method polls its own flag in 10 ms waits
 * until a result matches or lWaitTime milliseconds pass. The caller passes a one-element array
 * holding the ID it expects, and the array is overwritten with the ID that was reached or that
 * failed.
 */
package jp.co.calvanor.jpos180.ptr.util;

public class TransmitResponse {
    public static final int COMPLETE     = 0;
    public static final int POWER_OFF_ON = 1 ;
    public static final int PTR_ERROR    = 2;
    public static final int FINISH       = 3;
    public static final int CLEAR        = 4;
    public static final int OUTPUT_ERROR = 5;
    public static final int RES_TIMEOUT  = 6;
    public static final int COMMAPI_ERROR= 7;
    public static final int UNCLEAR      = 8;
    
    /**
     * Default timeout in milliseconds, 20000 from the constructor, read only by the one-argument
     * waitResponseIDforAsync.
     */
    private long m_lWaitTime                   ;
    private volatile int     m_iOutputID                 = 0    ;
    /**
     * Last ID reported with COMPLETE, compared with >= against the expected ID, so a completion
     * for ID 7 also satisfies a wait for ID 5.
     */
    private volatile int     m_iLastOutputID             = 0    ;
    /**
     * The m_bResponseFinish, m_bLastGSRResponse, m_bResponseProcess and m_bResponseProcessForAsync
     * flags are all set by setResponse, and each is cleared by a different wait method, so one
     * waiter consuming its signal leaves the others intact.
     */
    private volatile boolean m_bLastGSRResponse          = false;
    private volatile int     m_iLastResponseID           = 0    ;
    private volatile int     m_iLastErrorID              = 0    ;
    /**
     * Status of the last response that passed the notify check in setResponse; the constructor's
     * -1 matches no constant, so no error status is seen before the first such response.
     */
    private volatile int     m_iStatus                          ;
    private volatile boolean m_bResponseFinish           = false;
    private volatile boolean m_bResponseGSR              = false;
    private volatile boolean m_bResponseProcess         	= false;
    private volatile boolean m_bResponseProcessForAsync = false;
    private volatile int     m_iCount                    = 0    ;
    /**
     * m_bError stays set from an error until waitFinishTransmit finishes waiting, so until then
     * waitResponseID and waitResponseIDforAsync return the stored error at once.
     */
    private volatile boolean m_bError                    = false;
    private volatile boolean m_bTransmitError            = false;

    
    public TransmitResponse() {
        this.m_lWaitTime = 20000;
        this.m_iOutputID = 0;
        this.m_iStatus = -1;
        this.m_iLastResponseID = 0;
    }
    public synchronized void resetFinishFlag() {
        m_bResponseFinish = false;
    }
    public synchronized void resetGSRFlag() {
        m_bLastGSRResponse = false;
        m_bResponseGSR = false;
    }
    public synchronized void resetProcessIDFlag() {
        m_bResponseProcess = false;
    }
    public synchronized void resetProcessIDForAsyncFlag() {
        m_bResponseProcessForAsync = false;
    }
    public synchronized void setWaitTime(long lWaitTime) {
        this.m_lWaitTime = lWaitTime;
    }
    public synchronized int getLastResponseID() {
        return this.m_iLastResponseID;
    }
    public synchronized void setResponse(int iResID, int iStatus) {
        // FINISH records the ID and raises the wait flags but not m_bResponseFinish, so it alone
        // never ends waitFinishTransmit's loop.
        switch (iStatus) {
	        case TransmitResponse.FINISH:
                m_iLastResponseID = iResID;
                m_bLastGSRResponse = true;
                m_bResponseProcess = true;
                m_bResponseProcessForAsync = true;                
	            break;	        
	        case TransmitResponse.COMMAPI_ERROR:
	            // No break: COMMAPI_ERROR records its ID and then falls into the shared error
	            // handling of the next three cases.
	            m_iLastErrorID = iResID;
	        case TransmitResponse.POWER_OFF_ON:
	        case TransmitResponse.PTR_ERROR:
	        case TransmitResponse.CLEAR:
	            m_bResponseFinish = true;
	            m_bLastGSRResponse = true;
	            m_bResponseProcess = true;
	            m_bResponseProcessForAsync = true;
	            m_bError = true;
	            m_bTransmitError = true;
	            break;
	        case TransmitResponse.UNCLEAR:
	            m_bResponseFinish = true;
	            m_bLastGSRResponse = true;
	            m_bResponseProcess = true;
	            m_bResponseProcessForAsync = true;	            
	            break;	            
	        case TransmitResponse.COMPLETE:
	            // COMPLETE raises only m_bResponseFinish, so only waitFinishTransmit reacts to it.
	            m_bResponseFinish = true;
                m_iLastOutputID = iResID;
	            break;
	        case TransmitResponse.OUTPUT_ERROR:
	            m_iLastErrorID = iResID;
	            m_bResponseFinish = true;
	            m_bLastGSRResponse = true;
	            m_bResponseProcess = true;
	            m_bResponseProcessForAsync = true;
	            m_bError = true;
	            m_bTransmitError = true;	            
	            break;
	        default:
                break;
	    }
        
        // Stores the ID and status and wakes waiters unless iResID equals the last FINISH ID, with
        // zero always passing; a FINISH with a non-zero ID fails this test because its case just
        // stored that ID, so waiters see it through the flags after their 10 ms wait.
        if ((m_iLastResponseID != iResID) || (iResID == 0)) {
	        m_iOutputID = iResID;
	        m_iStatus = iStatus;
	        notifyAll();        
        }
    }
    public synchronized int waitFinishTransmit(int[] aiResID, long lWaitTime) {
        int iReturn = TransmitResponse.RES_TIMEOUT;
        // Returns at once if this ID or a later one has already completed, e.g. expecting 5 with a
        // last output ID of 6 gives COMPLETE and 6.
        if (m_iLastOutputID >= aiResID[0]) {
            aiResID[0] = m_iLastOutputID;
            return TransmitResponse.COMPLETE;
        }        
        // Clears leftover signals so that only responses arriving from here on can end the wait.
        m_bResponseFinish = false;
        m_bTransmitError = false;
        long lStartTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - lStartTime < lWaitTime && !m_bResponseFinish) {
            if (!m_bResponseFinish) {
	            try {
	                wait(10);
	            } catch (InterruptedException ie) {
	            }
            }
            if (m_bResponseFinish) {
	            // An error takes precedence over any ID match; a status outside the error set is
	            // still reported as OUTPUT_ERROR.
	            if (m_bTransmitError) {
	                if (m_iStatus == TransmitResponse.OUTPUT_ERROR		            
	                        || m_iStatus == TransmitResponse.COMMAPI_ERROR		            
	                        || m_iStatus == TransmitResponse.POWER_OFF_ON		            
	                        || m_iStatus == TransmitResponse.PTR_ERROR		            
	                        || m_iStatus == TransmitResponse.UNCLEAR		            
	                        || m_iStatus == TransmitResponse.CLEAR) {
                        iReturn =  m_iStatus;
	                } else {
	                    iReturn = TransmitResponse.OUTPUT_ERROR;
	                }
	                aiResID[0] = m_iOutputID;
                    break;                
                }
	            // A FINISH or COMPLETE ID at or past the expected one counts as completion, and
	            // the array gets whichever ID matched.
	            if (m_iLastResponseID >= aiResID[0]) {
                    iReturn = TransmitResponse.COMPLETE;
                    aiResID[0] = m_iLastResponseID;
	                break;
	            }
	            if (m_iLastOutputID >= aiResID[0]) {
                    iReturn = TransmitResponse.COMPLETE;
                    aiResID[0] = m_iLastOutputID;
	                break;
	            }	            
	            if (m_iStatus == TransmitResponse.OUTPUT_ERROR		            
	                    || m_iStatus == TransmitResponse.COMMAPI_ERROR		            
	                    || m_iStatus == TransmitResponse.POWER_OFF_ON		            
	                    || m_iStatus == TransmitResponse.PTR_ERROR			            
	                    || m_iStatus == TransmitResponse.UNCLEAR		            
	                    || m_iStatus == TransmitResponse.CLEAR) {
                    iReturn = m_iStatus;
	                aiResID[0] = m_iOutputID;
	                break;
	            }
	            // No match yet, so the flag is cleared and the loop condition keeps waiting.
	            m_bResponseFinish = false;
            }
        }
        // Reached on every exit except the early return, this clears the error state so that later
        // waitResponseID calls wait again instead of returning the old error.
        m_bError = false;
        m_bTransmitError = false;
        m_bResponseFinish = false;
	    return iReturn;
    }
    public synchronized int waitGSRResponse(int[] aiResID, long lWaitTime) {
        int iReturn = TransmitResponse.RES_TIMEOUT;
        // A signal that arrived before this call is consumed and reported as FINISH without any
        // look at the status.
        if (m_bLastGSRResponse) {
	        m_bLastGSRResponse = false;
	        return TransmitResponse.FINISH;
        }
        long lStartTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - lStartTime < lWaitTime && !m_bLastGSRResponse) {
            if (!m_bLastGSRResponse) {
	            try {
	                wait(10);
	            } catch (InterruptedException ie) {
	            }
            }
            if (m_bLastGSRResponse) {
                if (!((m_iStatus == TransmitResponse.FINISH) && !m_bLastGSRResponse)) {
                    if (m_iStatus != TransmitResponse.COMPLETE) {
        	            break;
                    }
	            }
            }
        }
        // Timeout without a signal; FINISH leaves the array untouched; any other status is
        // returned with the last stored output ID.
        if (!m_bLastGSRResponse) {
            iReturn = TransmitResponse.RES_TIMEOUT;
        } else if (m_iStatus == TransmitResponse.FINISH) {
            iReturn = TransmitResponse.FINISH;
        } else {
            aiResID[0] = m_iOutputID;
            iReturn = m_iStatus;
        }
        // Consumes the signal so that the next call waits for a fresh one.
        m_bLastGSRResponse = false;
        return iReturn;
    }
    public synchronized int waitResponseID(int[] aiResID, long lWaitTime) {
        int iReturn = TransmitResponse.RES_TIMEOUT;
        // Fast path, e.g. expecting 3 after a FINISH for 4 returns FINISH and 4.
        if (m_iLastResponseID >= aiResID[0]) {
            aiResID[0] = m_iLastResponseID;
            return TransmitResponse.FINISH;
        }  
        // An error not yet cleared by waitFinishTransmit is returned immediately, together with
        // the ID that carried it.
        if (m_bError) {
            aiResID[0] = m_iOutputID;
            return m_iStatus;
        }
        m_bResponseProcess = false;
        long lStartTime = System.currentTimeMillis();
        // This loop ends only on a match or on timeout; a response that is neither a matching ID
        // nor an error clears the flag and the wait goes on.
        while (System.currentTimeMillis() - lStartTime < lWaitTime) {
            if (!m_bResponseProcess) {
	            try {
	                this.wait(10);
	            } catch (InterruptedException ie) {
	            }
            }
            // Checked after every wait, with or without a new signal, so a FINISH recorded without
            // notification is still picked up.
            if (m_iLastResponseID >= aiResID[0]) {
                iReturn = TransmitResponse.FINISH;                
                aiResID[0] = m_iLastResponseID;
                break;
            }
            if (m_bResponseProcess) {
	            if (m_iStatus == TransmitResponse.OUTPUT_ERROR		            
	                    || m_iStatus == TransmitResponse.COMMAPI_ERROR		            
	                    || m_iStatus == TransmitResponse.POWER_OFF_ON		            
	                    || m_iStatus == TransmitResponse.PTR_ERROR		            
	                    || m_iStatus == TransmitResponse.UNCLEAR		            
	                    || m_iStatus == TransmitResponse.CLEAR) {
                    iReturn = m_iStatus;
	                aiResID[0] = m_iOutputID;
	                break;
	            } else {
                    m_bResponseProcess = false;
	            }
            }
        }
        m_bResponseProcess = false;
        return iReturn;
    }
    
    public synchronized int waitResponseIDforAsync(int[] aiResID) {
        return this.waitResponseIDforAsync(aiResID, this.m_lWaitTime);
    }    
    public synchronized int waitResponseIDforAsync(int[] aiResID, long lWaitTime) {
        int iReturn = TransmitResponse.RES_TIMEOUT;
        // Same early exits as waitResponseID, but this path consumes its own flag, so it does not
        // disturb a concurrent waitResponseID.
        if (m_iLastResponseID >= aiResID[0]) {
            aiResID[0] = m_iLastResponseID;
            return TransmitResponse.FINISH;
        }
        if (m_bError) {
            aiResID[0] = m_iOutputID;
            return m_iStatus;
        }        
        m_bResponseProcessForAsync = false;
        long lStartTime = System.currentTimeMillis();
        while (System.currentTimeMillis() - lStartTime < lWaitTime && !m_bResponseProcessForAsync) {
            if (!m_bResponseProcessForAsync) {
	            try {
	                this.wait(10);
	            } catch (InterruptedException ie) {
	            }
            }
            // Without a new signal there is nothing to examine, so the loop keeps waiting.
            if (m_bResponseProcessForAsync == false) {
                continue;    
            }    
            if (m_iLastResponseID >= aiResID[0]) {
                iReturn = TransmitResponse.FINISH;                
                aiResID[0] = m_iLastResponseID;
                break;
            }
            if (m_iStatus == TransmitResponse.OUTPUT_ERROR		            
                    || m_iStatus == TransmitResponse.COMMAPI_ERROR		            
                    || m_iStatus == TransmitResponse.POWER_OFF_ON		            
                    || m_iStatus == TransmitResponse.PTR_ERROR		            
                    || m_iStatus == TransmitResponse.UNCLEAR		            
                    || m_iStatus == TransmitResponse.CLEAR) {
                iReturn = m_iStatus;
                aiResID[0] = m_iOutputID;
                break;
            }
        }
        m_bResponseProcessForAsync = false;
        return iReturn;
    }
}
