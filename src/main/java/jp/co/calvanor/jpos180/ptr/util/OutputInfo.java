package jp.co.calvanor.jpos180.ptr.util;

// Class storing the output information
public class OutputInfo {

    // Print station
    int m_iStation = 0;
    // Output data
    byte[] m_baData = new byte[0];
    // Transmission type
    int m_iTransmitType = 0;
    // Table of the output start data
    TransmitInfo[] m_StartTransmitInfo = null;
    // Table of the output completed data
    TransmitInfo[] m_EndTransmitInfo = null;
    // Asynchronous printing
    boolean m_bAsyncMode = false;
    // Immediate
    boolean m_bImmediateMode = false;
    // Flow control
    boolean m_bFlowControl = true;
    // Home position
    boolean m_bHomePosition = true;
    // Output ID that has been set to the output
    int m_iOutputID = 0;
    // Process ID
    int m_iProcessID = 0;
    // To check the output target device
    protected boolean m_bSelectDevice = true;

    // Constructor
    public OutputInfo( int station,
                       byte[] data,
                       int transmitType,
                       TransmitInfo[] transmitInfo,
                       boolean asyncMode,
                       boolean immediateMode,
                       boolean flowControl,
                       boolean homePosition ){
        // Passes one array as both start and completed table. cloneTransmitInfo separates them.
        this(station,data,transmitType,transmitInfo, transmitInfo, asyncMode,immediateMode,flowControl,homePosition );
    }

    public OutputInfo( int station,
                       byte[] data,
                       int transmitType,
                       TransmitInfo[] startTransmitInfo,
                       TransmitInfo[] endTransmitInfo,
                       boolean asyncMode,
                       boolean immediateMode,
                       boolean flowControl,
                       boolean homePosition ){

        m_iStation = station;
        // Data and tables are kept by reference, so later changes by the caller show through.
        m_baData = data;
        m_iTransmitType = transmitType;
        m_StartTransmitInfo = startTransmitInfo;
        m_EndTransmitInfo = endTransmitInfo;
        m_bAsyncMode = asyncMode;
        m_bImmediateMode = immediateMode;
        m_bFlowControl = flowControl;
        m_bHomePosition = homePosition;

    }

    // Set the output ID
    public void setOutputID( int id ){
        m_iOutputID = id;
    }

    // Set the transmission type
    public void setTransmitType( int transmit ){
        m_iTransmitType = transmit;
    }

    // Set the process ID
    public void setProcessID( int id ){
        m_iProcessID = id;
    }

    // Get the print station
    public int getStation(){
        return m_iStation;
    }
    // Get the print data
    public byte[] getData(){
        return m_baData;
    }
    // Get the transmission type
    public int getTransmitType(){
        return m_iTransmitType;
    }
    // Get the table of the output start data
    public TransmitInfo[] getStartTransmitInfo(){
        return m_StartTransmitInfo;
    }
    // Get the table of the output completed data
    public TransmitInfo[] getEndTransmitInfo(){
        return m_EndTransmitInfo;
    }
    // Get the asynchronous printing flag
    public boolean getAsyncMode(){
        return m_bAsyncMode;
    }
    // Get the immediate flag
    public boolean getImmediate(){
        return m_bImmediateMode;
    }
    // Get the output ID
    public int getOutputID(){
        return m_iOutputID;
    }
    // Get the flow control
    public int getFlowControl(){
        // Flow control is exposed as 1 or 0 rather than as a boolean.
        if( m_bFlowControl )
            return 1;
        return 0;
    }
    // Get the process ID
    public int getProcessID(){
        return m_iProcessID;
    }
    // Get the home position flag
    public boolean getHome(){
        return m_bHomePosition;
    }
    // Get the flag for the output device selection check
    public boolean getSelectDevice(){
        return m_bSelectDevice;
    }
    // Set or reset the flag for the output device selection check
    public void setSelectDevice( boolean flag ){
        m_bSelectDevice = flag;
    }
    // If the start and completed tables are the same, clone the TransmitInfo
    public void cloneTransmitInfo(){
        // An identity check, so it copies only when both fields hold the same array. Afterwards,
        // changes to completed entries no longer touch the start entries. If both are null, this
        // throws NullPointerException.
        if( m_StartTransmitInfo == m_EndTransmitInfo ){
            m_EndTransmitInfo = new TransmitInfo[m_StartTransmitInfo.length];
            for( int i=0; i<m_StartTransmitInfo.length; i++ )
                m_EndTransmitInfo[i] = (TransmitInfo) m_StartTransmitInfo[i].clone();
        }
    }
}
