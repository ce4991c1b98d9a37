package jp.co.calvanor.jpos180.ptr.util;

// Output information class
// for DMA printing
public class OutputInfoForDMA extends OutputInfo{
    // Size of the data of the DMA printing
    protected int m_iDMATransSize = 0;
    // Constructor
    public OutputInfoForDMA( int station,
                             byte[] data,
                             int transmitType,
                             TransmitInfo[] transmitInfo,
                             boolean asyncMode,
                             boolean immediateMode,
                             boolean flowControl,
                             boolean homePosition ){
        // The single-table form shares one array for start and completed, as in OutputInfo.
        super( station, data, transmitType, transmitInfo, asyncMode, immediateMode, flowControl, homePosition );
    }
    public OutputInfoForDMA( int station,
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
    // Set the size of the data of the DMA printing
    public void setDMATransSize( int transSize ){
        // Stored as given, with no range check. It stays 0 until set.
        m_iDMATransSize = transSize;
    }
    // Get the size of the data of the DMA printing
    public int getDMATransSize(){
        return m_iDMATransSize;
    }
}
