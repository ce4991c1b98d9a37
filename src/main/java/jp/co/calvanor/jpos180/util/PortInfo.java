package jp.co.calvanor.jpos180.util;

/**
 * Holds a port name and whether the port is currently claimed.
 *
 */
public class PortInfo {

    /**
     * port name of this PortInfo such as "COM1"
     */

    private String  m_portName = null;

    /**
     * flag of usage situation of port; true if this port is occupied by a
     * device
     */

    private boolean m_claimed  = false;
    
    /**
     * Leaves the name null, so getPortName returns null until setPortName is called.
     */
    public PortInfo(){
        m_portName = null;
        m_claimed  = false;
    }
    
    /**
     * A new port always starts unclaimed. The caller must mark it claimed.
     */
    public PortInfo(String portName){
        m_portName = portName;
        m_claimed = false;
    }

    /**
     * set flag of usage situation of port
     * @param claimed flag of occupied situation
     */
    public void setClaimed(boolean claimed){
        m_claimed = claimed;
    }

    /**
     * get flag of usage situation of port
     * @return true when occupied by device.
     */
    public boolean getClaimed(){
        return m_claimed;
    }

    /**
     * get port name
     * @return port name
     */
    public String getPortName(){
        return m_portName;
    }

    /**
     * set port name
     * @param portName port name
     */
    public void setPortName(String portName){
        // The name can change while the port is claimed, because nothing ties the two fields
        // together.
        m_portName = portName;
    }
}
