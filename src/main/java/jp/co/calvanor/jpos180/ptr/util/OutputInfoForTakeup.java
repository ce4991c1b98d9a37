/*
 * An OutputInfo that also carries a takeup flag. Both constructors pass their arguments straight
 * to OutputInfo, and the flag starts false until setTakeup is called.
 */
package jp.co.calvanor.jpos180.ptr.util;

// Output information class
// for takeup processing
public class OutputInfoForTakeup extends OutputInfo{

	// Takeup flag
	protected boolean m_bTakeup = false;

	// Constructor
    public OutputInfoForTakeup( int station,
                       byte[] data,
                       int transmitType,
                       TransmitInfo[] transmitInfo,
                       boolean asyncMode,
                       boolean immediateMode,
                       boolean flowControl,
                       boolean homePosition ){
		super( station, data, transmitType, transmitInfo, asyncMode, immediateMode, flowControl, homePosition );
	}

    public OutputInfoForTakeup( int station,
                       byte[] data,
                       int transmitType,
                       TransmitInfo[] startTransmitInfo,
                       TransmitInfo[] endTransmitInfo,
                       boolean asyncMode,
                       boolean immediateMode,
                       boolean flowControl,
                       boolean homePosition ){
		super( station, data, transmitType, startTransmitInfo, endTransmitInfo, asyncMode, immediateMode, flowControl, homePosition );
	}

	// Set the takeup flag
	public void setTakeup( boolean takeup ){
		// Only the flag is stored here. Nothing else in this class reads it apart from getTakeup.
		m_bTakeup = takeup;
	}

	// Get the takeup flag
	public boolean getTakeup(){
		return m_bTakeup;
	}
}
