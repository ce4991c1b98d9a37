/*
 * Sends events from a WirelessComm to the listeners registered on it, chosen by event code. Data
 * and line-status events reach listeners only while m_bPowerOn is true. Line status always records
 * the new online state. A power-status event acts only when the state changes: it stores the new
 * state and notifies power listeners. After a power-on notification it increments the power event
 * index and releases the read thread from its wait. OUTPUT_BUFFER_EMPTY has no case and falls
 * through to default, which does nothing.
 */
package jp.co.calvanor.jpos180.comm;

import java.util.Enumeration;
import java.util.EventObject;

import jp.co.calvanor.jpos180.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos180.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;

class WirelessEvent implements WirelessConst{
    
    private WirelessComm m_objEnetComm = null;
    private final int DATA_AVAILABLE = 1;
    private final int OUTPUT_BUFFER_EMPTY = 2;
    private final int LINE_STATUS = 3;
    private final int POWER_STATUS = 4;
    
    public WirelessEvent(WirelessComm enetcomm){
        m_objEnetComm = enetcomm;
    }
    /**
     * b_online carries the new state for line and power events; s is used only by data events.
     */
    public void fireEvent(int event, boolean b_online, byte[] s){
        boolean isDigital;
        int p = 0;
        Enumeration listener;
        EventObject event_result = null;
        
        switch(event){
            case DATA_AVAILABLE:
                if (m_objEnetComm.m_bPowerOn && 
                    ((Comm)m_objEnetComm).m_vDataUpdateListener != null && 
                    !((Comm)m_objEnetComm).m_vDataUpdateListener.isEmpty())
                {
                    listener = ((Comm)m_objEnetComm).m_vDataUpdateListener.elements();
                    // One event object, carrying the comm's lock object, is shared by every
                    // listener in the loop.
                    event_result = new DataUpdateEvent(this,s,((Comm)m_objEnetComm).m_lockObject);
                    while(listener.hasMoreElements()){
                        ((DataUpdateListener)listener.nextElement()).dataUpdateAvailable(((DataUpdateEvent)(event_result)));
                    }
                }
                break;
                
            case LINE_STATUS:
                if (m_objEnetComm.m_bPowerOn &&
                    m_objEnetComm.m_vLineStatusListener != null && 
                    !m_objEnetComm.m_vLineStatusListener.isEmpty())
                {
                    listener = m_objEnetComm.m_vLineStatusListener.elements();
                    event_result = new LineStatusEvent(this,ENETLINE,b_online,m_objEnetComm.m_udpPort.m_iASB);
                    while(listener.hasMoreElements()){
                        ((LineStatusListener)listener.nextElement()).lineStatusAvailable(((LineStatusEvent)(event_result)));
                    }
                }
                // Recorded even when the comm is powered off or has no listeners, so m_bOnLine
                // always holds the last reported state.
                m_objEnetComm.m_bOnLine = b_online;
                break;
                
            case POWER_STATUS:
                // A repeated report of the same power state is ignored, so several power-off
                // reports from the read thread fire only once.
                if (m_objEnetComm.m_bPowerOn != b_online) {
                    m_objEnetComm.m_bPowerOn = b_online;
                
                    if (b_online == true) {
                        isDigital = true;
                    } else {
                        isDigital = false;
                    }
                
                    if (m_objEnetComm.m_vPowerStatusListener != null){
                        if ( ! m_objEnetComm.m_vPowerStatusListener.isEmpty() ) {
                            listener = m_objEnetComm.m_vPowerStatusListener.elements();
                            // Listeners receive the index from before the increment: with an index
                            // of 0, power on sends 0 and leaves the index at 1.
                            event_result = new PowerStatusEvent(this,(isDigital == true) ? 1 : 0,m_objEnetComm.m_iPowerEventIndex);
                            while(listener.hasMoreElements()) {
                                ((PowerStatusListener)listener.nextElement()).powerStatusAvailable(((PowerStatusEvent)(event_result)));
                            }
                        }
                    
                        // The increment happens only when the listener vector is non-null, even if
                        // it is empty.
                        if (isDigital == true) {
                            // add count
                            m_objEnetComm.m_iPowerEventIndex++;
                        }
                    }
                
                    // Clearing m_bWaitCommand lets WirelessReadThread leave its 50 ms sleep loop
                    // and start reading again.
                    if (m_objEnetComm.m_bPowerOn == true) {
                        // finish the sleep
                        m_objEnetComm.m_readThread.m_bWaitCommand = false;
                    }
                }
                break;
                
            default:{
                break;
            }
        }
    }
}
