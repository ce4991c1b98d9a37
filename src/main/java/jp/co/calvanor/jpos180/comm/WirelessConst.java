/*
 * Constants shared by the wireless classes, including the line-status event ID.
 */
package jp.co.calvanor.jpos180.comm;

public interface WirelessConst {
    
    public final int TCPIP = 1;
    
	public final int ENPC_MAX_DATALENGTH = 498;

    // Event ID's
    public static final int ENETLINE = 4;
}
