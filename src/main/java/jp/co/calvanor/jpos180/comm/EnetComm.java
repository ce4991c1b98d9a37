package jp.co.calvanor.jpos180.comm;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Vector;

import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.cscan.BaseCheckScannerService;
import jp.co.calvanor.jposcommon.EpsonJposThread;

import jpos.config.JposEntry;

public class EnetComm extends jp.co.calvanor.jpos180.comm.Comm
implements IEnetComm				// Ethernet Communication interface
,CommConst									// Common const
,EnetConst									// Ethernet const
,IEnetUIBInfo{							// UIB Information interface

  private String 						m_strTCPIPAddress=null;		// TCP IP address
  private int 							m_iTCPPortNo=-1;					// TCP Port No
  private String 						m_strUDPIPAddress=null;		// UDP IP address
  private int 							m_iUDPPortNo=-1;					// UDP Port No
  private int								m_iOutMaxLen=10;					// Data max size of 1 writing
  protected EnetUDPPort            m_udpPort=null;						// Port
  protected EnetTCPIPPort          m_tcpPort=null;						// Port
  private EnetStatusThread 			m_statusThread=null;			// Status check thread
  protected EnetReadThread      	m_readThread=null;				// Read data
  protected boolean 							m_bPowerOn=false;					// Power
  protected boolean 							m_bOnLine=false;					// Communication power
  protected Vector 							m_vLineStatusListener=new Vector(0); // LineStatusListener
  protected Vector 							m_vPowerStatusListener=new Vector(0);// PowerStatusListener
  public final static int 			DATA_AVAILABLE = 1;
  public final static int 			OUTPUT_BUFFER_EMPTY = 2;
  public final static int 			LINE_STATUS = 3;
  public final static int 			POWER_STATUS = 4;
  private final long 		m_lThreadTimeout = 5000L;			// Thread stop timeout
  private boolean 							m_bClosing=false;							// Closing
  private EnetEvent             m_objEnetEvent=null;					// Ethernet event class
  protected int                 m_iPowerEventIndex=0;					// Power status index
  protected int                 m_iStatusIntervalTime=500;		// Status check interval time
  private long                  m_lUIBFreeMemory=0;						// UIB Free Memory
  private int                   m_iEnetTimeout=2000;	// Ethernet TIMEOUT time
  private int                   m_iPingRetry=3;			// Ping retry
  private int                   m_iTCPSocketTimeout=500;	// TCP Socket receive timeout
  private int                   m_iUDPSocketTimeout=500;	// UDP Socket receive timeout
  private boolean 						    m_bACK_MODE=false;		// ACK mode

  // Ethernet power off time off line count
  protected int                 m_iOfflineCount=0;
  // Entry offlinecount
  protected int                 m_iEntry_OfflineCount=-1;
  // Ethernet power off count
  protected int                 m_iOffCount=3;
  // Entry offcount
  protected int                 m_iEntry_OffCount=-1;
  // Ethernet power off time off line count (UBE use value)
  protected int                 UBE_OFFLINE_COUNT=0;
  // Ethernet power off count(UBE use value)
  protected int                 UBE_OFF_COUNT=2;
  // Ethernet power off time off line count (ANOTHER use value)
  protected int                 ANY_UIB_OFFLINE_COUNT=2;
  // Ethernet power off count(ANOTHER use value)
  protected int                 ANY_UIB_OFF_COUNT=3;


  /**
   *	Constructor
   * @param strPortName Port name
   * @param jeb Information
   * @exception CommControlException open error
   */
  public EnetComm(String strPortName,JposEntry jeb) throws CommControlException{
    super(strPortName,jeb);
    try{
      // Open and initialize port
      openCommPort(strPortName);

      // Port name
      this.m_strPortName = strPortName;
      // PortType
      this.m_iPortType = 3;
      // Setting information
      this.m_JposEntry=null;		// The information was acquired, so initialize

    }catch(CommControlException cce){
      // Setting information
      this.m_JposEntry=null;		// The information was acquired, so initialize
      throw cce;
    }
  }

  /**
   * Add listener
   * @param listener Add LineStatusListener
   */
  public void addLineStatusListener(LineStatusListener listener,int iNum){

    if (this.m_vLineStatusListener == null) {
      this.m_vLineStatusListener = new Vector();
    }

    // Duplicate registrations are ignored.
    if (!this.m_vLineStatusListener.contains(listener)) {
      this.m_vLineStatusListener.addElement(listener);
    }

  }

  /**
   * Unregister the listener
   * @param listener Remove LineStatusListener
   */
  public void removeLineStatusListener(LineStatusListener listener,int iNum){

    if (this.m_vLineStatusListener != null) {
      if (this.m_vLineStatusListener.contains(listener)) {
        this.m_vLineStatusListener.removeElement(listener);
        this.m_vLineStatusListener.trimToSize();
      }
    }

  }

  /**
   * Register the listener
   * @param listener PowerStatusListener
   */
  public void addPowerStatusListener(PowerStatusListener  listener){

    if (this.m_vPowerStatusListener == null) {
      this.m_vPowerStatusListener = new Vector();
    }

    if (!this.m_vPowerStatusListener.contains(listener)) {
      this.m_vPowerStatusListener.addElement(listener);
    }

  }

  /**
   * Unregister the listener
   * @param listener Remove PowerStatusListener
   */
  public void removePowerStatusListener(PowerStatusListener listener){

    if (this.m_vPowerStatusListener != null) {
      if (this.m_vPowerStatusListener.contains(listener)) {
        this.m_vPowerStatusListener.removeElement(listener);
        this.m_vPowerStatusListener.trimToSize();
      }
    }

  }

  /**
   * Get the current line status
   * @param streamNumber Stream number
   * @return Line status
   */
  public boolean getLineStatus(int streamNumber) {

    return checkFlowControl(streamNumber);

	}

	/**
	 * Get the baud rate
	 */
	public int getBaudRate()  {

    // An Ethernet port has no baud rate, so -1 is returned.
    return -1;

	}

  /**
   * Clear buffer
   */
  public void clearPortBuffer(){
    if (m_bPowerOn) {
      // UDP port alive?
      if (m_udpPort != null && m_udpPort.isWorking()) {
        try{
          m_udpPort.clearPortBufferENPC();
        }catch(NullPointerException ne){}
      }
      // Check power status
      checkPowerStatus(false);
    }
  }

	/**
	 * Hardware reset
   *
	 */
	public void hardwareReset(){

    if (m_bPowerOn) {
      // UDP port alive?
      if (m_udpPort != null && m_udpPort.isWorking()) {
        try{
          m_udpPort.hardwareResetENPC();
        }catch(NullPointerException ne){}
      }
    }

  }

  /**
   * Output data
   */
  protected void outputData(){

    Object   obj = null;                  // Object
    byte[]  byteData;                     // Printing data
    OutputDataStructure outputData = null;  // Print data buffer
    PortData pd=null;            // Print data buffer
    boolean writeError = false;           // Writing error
    boolean bPrintFlowControl=false;

    // Get an output buffer
    outputData = m_outputInfo.getData();

    // Start writing
    m_bOutputData = true;

    // outputData
    if (outputData != null) {
      // Setting
      obj = outputData.m_Obj;
      pd = (PortData) outputData.m_PortData;
      byteData = pd.getByteData();
      int iOutputID=pd.getOutputID();

      // Setting of buffer size
      long lWriteSize = byteData.length;
      long lWriteStart = 0;
      long lWriteCount = 0;

      int iFlow=pd.getFlowControl();
      boolean bResp=pd.getResponse();

      if( this.m_bUIBSupportFlowControl==true &&
          iFlow==0){
        bPrintFlowControl=true;
      }

      boolean bForceON = false;

      // check and Swich ACK_MODE
      if (this.m_bACK_MODE) {
        if (obj instanceof BaseCheckScannerService) {
          // ACK OR NAK
          if (byteData.length == 2 &&
              (byteData[0] == 0x06 || byteData[0] == 0x18)) {

            byte bTmp=byteData[0];
            byteData=new byte[1];
            byteData[0]=bTmp;
            lWriteSize=1;
            // set back ACK_MOD
            this.m_bACK_MODE=false;

          // ACK
          }else if(byteData.length == 1 && byteData[0] == 0x06){
            // nothing here

          // Any other data ends ACK mode
          }else{
            this.m_bACK_MODE=false;
          }

        // Other devices end ACK mode
        }else{
          this.m_bACK_MODE=false;
        }
      }

      // Write any data
      while (lWriteSize > 0) {

        // Check exit
        if (this.m_bClosing) {
          m_bOutputData = false;
          return;
        }

        // Check cancel
        // Obtain object of clear
        if (this.m_objClearFlag != null) {
          // Check canceled data or not
          if (obj.equals(this.m_objClearFlag)) {
            this.m_objClearFlag = null;
            // Clear
            m_bOutputData = false;
            clearPortBuffer();
            return;
          } else {
            this.m_objClearFlag = null;
          }
        }

        int iSignal=0;
        boolean bBufferEmpty=false;
        // In ACK mode, bytes go straight to the stream without UIB buffer or signal checks.
        if(!this.m_bACK_MODE){
          // UIB support flow control?
          if (bPrintFlowControl) {
            // Check UIB buffer
            int iStatus = checkUIBBuffer(obj);
            if (iStatus != 0) {
              if (iStatus < 0) {
                m_bOutputData = false;
                // Exception
                if (iStatus == -2) {
                  // Clear
                  clearPortBuffer();
                }
                return;
              }
              bBufferEmpty=true;
            }
          }
            // Check Signal
            iSignal = checkSignalON(obj, bPrintFlowControl);
          // Check eror
          if (iSignal != 0) {
            if (iSignal < 0) {
              m_bOutputData = false;
              // Exception
              if (iSignal == -2) {
                // Clear
                clearPortBuffer();
              }
              return;
            } else if (iSignal!= 2) {
              // Signal timeout (1). The error event fires once per output item. Only if nothing
              // has been written yet is the item dropped.
              if (!writeError) {
                writeError = true;
                // Fire writing event
                fireOutputErrorEvent(obj, iOutputID,
                                     (int) lWriteStart);
              }
              // Nothing written yet
              if (lWriteStart == 0) {
                m_bOutputData = false;
                return;
              } else {
                if( m_outputInfo.checkNONFLOW() ){
                  bPrintFlowControl=true;
                }
                // Execute as flow control
                continue;
              }
            }
            // A result of 2 from checkSignalON counts as the buffer being empty, which allows
            // force send mode below.
            bBufferEmpty=true;
          }
        }

        // Buffer free memory is small or less than write data?
        if (this.m_lUIBFreeMemory <= 1024 || this.m_lUIBFreeMemory < lWriteSize){
          // UIB buffer free size
          if (this.m_udpPort == null || !this.m_udpPort.isWorking()) {
            m_bOutputData = false;
            return;
          }
          // One-element array; the UDP port reports the UIB's queued size in it. It is set to 1
          // before the call, and 0 after the call means empty.
          long[] alSize=new long[1];
          alSize[0]=1;
          try{
            //free memory
            this.m_lUIBFreeMemory = this.m_udpPort.getUIBBufferSizeENPC(alSize);
          }catch(NullPointerException ne){
            m_bOutputData = false;
            return;
          }
        }

        // With no free UIB memory, the loop spins until memory appears. Force send mode is
        // switched on at most once per item, and only when flow control applies and the buffer was
        // seen empty.
        if (this.m_lUIBFreeMemory <= 0) {
          if( bPrintFlowControl && bBufferEmpty && !bForceON){
            if (this.m_udpPort == null || !this.m_udpPort.isWorking()) {
              m_bOutputData = false;
              return;
            }
            try{
              this.m_udpPort.forceSendDataModeOnENPC(true);
              bForceON=true;
              continue;
            }catch(NullPointerException ne){
              m_bOutputData = false;
              return;
            }
          }else{
            continue;
          }
        }


        // Buffer is under maxLength?
        if (this.m_lUIBFreeMemory < lWriteSize) {
          // Each write is limited to the UIB free memory. For example, 3000 bytes left with 1200
          // free writes 1200 bytes this pass.
          lWriteCount = this.m_lUIBFreeMemory;
        } else {
          lWriteCount = lWriteSize;
        }

        try {
          if( bPrintFlowControl && bBufferEmpty && !bForceON){
            if (this.m_udpPort == null || !this.m_udpPort.isWorking()) {
              m_bOutputData = false;
              return;
            }
            try{
              this.m_udpPort.forceSendDataModeOnENPC(true);
              bForceON=true;
            }catch(NullPointerException ne){
              m_bOutputData = false;
              return;
            }
          }

          m_objOutstream.write(byteData, (int) lWriteStart, (int) lWriteCount);
          m_objOutstream.flush();
          lWriteStart += lWriteCount;
          lWriteSize -= lWriteCount;
          this.m_lUIBFreeMemory -= lWriteCount;
        }catch(IOException ie){
          if (!writeError) {
            writeError = true;
            // Fire writing event
            fireOutputErrorEvent(obj, iOutputID,
                                 (int) lWriteStart);
          }
        }catch(Exception e){
          // do nohing
        }
      }
      // On close, the item ends without cancelling force send mode or firing the empty event.
      // After power off, it ends the same way.
      if(!this.m_bClosing){
        if(!this.m_bPowerOn){
          m_bOutputData = false;
          return;
        }
        // Cancel ForceON
        if( bForceON ){
          // Force send mode is cancelled only after the UIB buffer has drained (see
          // setForceSendDataENPC).
          setForceSendDataENPC(false);
        }
        // Response
        if (bResp) {
          // Writing success, fire event
          if (!writeError) {
            // Fire writing buffer empty event
            fireOutputEmptyEvent(obj, iOutputID);
          }
        }
      }
      // Switch ACK_MODE
      if(!this.m_bACK_MODE){
        if(obj instanceof BaseCheckScannerService){
         if(byteData.length==1 && byteData[0]==0x06){
           this.m_bACK_MODE=true;
         }
        }
      }
    }
    m_bOutputData = false;
  }

  /**
   * Check flow control
   * @param streamNumber Stream number Check flow control
   * @return Check result
   */
  protected boolean checkFlowControl(int streamNumber){

    // Power off?
    if (! this.m_bPowerOn) {
      return false;
    }

    // Power is checked before and after the status check because power may go off while waiting on
    // the status thread.
    this.checkStatus();

    if(! this.m_bPowerOn){
      return false;
    }

    return this.m_bOnLine;

  }

  /**
   * Close
   */
  protected void closeCommPort(){
    // Start exiting
    this.m_bClosing=true;

    // Invalidate UDP port
    this.m_udpPort.setClose();

    // Waits, with no time limit, until the queue is empty and no write is in progress.
    while (true) {
      int iOutputDataSize=this.m_outputInfo.getSize();
      if (!this.m_bOutputData && iOutputDataSize==0) {
        break;
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
      }
    }
    // Read thread running?
    if (m_readThread != null) {
      // Stop the thread
      ((EpsonJposThread) m_readThread).stopThread(m_lThreadTimeout);
      m_readThread=null;
    }

    // Status thread running?
    if (m_statusThread != null) {
      // Stop the thread
      ((EpsonJposThread) m_statusThread).stopThread(m_lThreadTimeout);
      m_statusThread = null;
    }

    // Close stream
    if (m_objOutstream != null) {
      try {
        m_objOutstream.close();
      } catch (Exception e) {
      }
      m_objOutstream = null;
    }

    // Close stream
    if (m_objInstream != null) {
      try {
        m_objInstream.close();
      } catch (Exception e) {
      }
      m_objInstream = null;
    }

    // Port open?
    if (m_tcpPort != null) {
      // Shutdown port
      this.m_tcpPort.shutdown();
      m_tcpPort = null;
    }
    // Port open?
    if (m_udpPort != null) {
      // Shutdown port
      this.m_udpPort.shutdown();
      m_udpPort = null;
    }

    m_objEnetEvent=null;
    this.m_iPowerEventIndex=0;
    // Cleared so the first write after a reopen queries the UIB again.
    this.m_lUIBFreeMemory=0;

  }

  /**
   * Get flow control
   * @return int Flow control 
   */
  protected int getFlowControl() {
    return -1;
  }

  /**
   * Clear read data
   */
  public synchronized void clearReadData() throws CommControlException{

    // A closed or disconnected port has no input stream, and the call does nothing.
    if (this.m_objInstream == null) {
      // Port is closed
      return ;
    }

    // clearReadData
    super.clearReadData();

  }

  /**
   * Open the connection
   * @param strPortName Port name
   */
  private void openCommPort(String strPortName) throws CommControlException{

    // Obtain port name is NUll?
    if (strPortName == null) {
      throw new CommControlException(1001);
    }

    boolean bOpenError=false;
    this.m_udpPort=null;
    this.m_tcpPort=null;
    this.m_statusThread = null;
    this.m_readThread = null;
    this.m_bOutputData = false;
    this.m_bClosing=false;
    this.m_bOnLine = false;
    this.m_bPowerOn=false;
    // The status thread is created with m_iStatusIntervalTime, so it is reset here before the
    // entry values are read.
    this.m_iPowerEventIndex=1;
    this.m_iStatusIntervalTime=500;
    this.m_lUIBFreeMemory=0;
    // Get the information value
    getDevicePropertyValue();

    this.m_objEnetEvent= new EnetEvent(this);


    // A missing PortName, or a missing or unparsable port number, leaves these defaults and fails
    // the open.
    if (this.m_strTCPIPAddress == null || this.m_strUDPIPAddress == null ||
        this.m_iTCPPortNo == -1 || this.m_iUDPPortNo == -1) {
      // Address or port number is not set
      this.m_objEnetEvent=null;
      throw new CommControlException(1001);
    }

    // UDPPort open
    try {
      this.m_udpPort = new EnetUDPPort(
                this.m_strUDPIPAddress,
                this.m_iUDPPortNo,
                this.m_iUDPSocketTimeout);
      this.m_udpPort.create();

      bOpenError=false;
    } catch (UnknownHostException ue) {
      this.m_udpPort=null;
      this.m_objEnetEvent=null;
      throw new CommControlException(1001);
    } catch (IOException ie) {
      this.m_udpPort=null;
      this.m_objEnetEvent=null;
      throw new CommControlException(1001);
    }
    // Checking the ping
    boolean bOnline=false;
    try{
      // The connection is opened in a fixed order: UDP ping, flow control query, TCP connect,
      // status thread, streams, read thread. Each failure releases what is already open and
      // throws.
      bOnline = this.m_udpPort.isPortAliveENPC(
          this.m_iPingRetry , this.m_iStatusIntervalTime);
      if( bOnline ){
        // Set the offline count
        setOfflineCount();
      }
    }catch(NullPointerException ne){}
    if (! bOnline) {
      // UDP port shutdown
      this.m_udpPort.shutdown();
      this.m_udpPort = null;
      this.m_objEnetEvent=null;
      throw new CommControlException(1001);
    }
    // UIB supports flow control
    this.m_bUIBSupportFlowControl=true;
    bOnline=false;
    try{
      bOnline = this.m_udpPort.checkSuportFlowControlENPC();
    }catch(NullPointerException ne){}
    if (! bOnline) {
      // UDP port shutdown
      this.m_udpPort.shutdown();
      this.m_udpPort = null;
      this.m_objEnetEvent=null;
      throw new CommControlException(1001);
    }

    this.m_bUIBSupportFlowControl=this.m_udpPort.m_bUIBSupportFlowControl;

    // TCPConnect port
    try {
      this.m_tcpPort = new EnetTCPIPPort(
                this.m_strTCPIPAddress,
                this.m_iTCPPortNo,
                this.m_iTCPSocketTimeout);
      this.m_tcpPort.connect();
    } catch (UnknownHostException ue) {
      this.m_tcpPort = null;
      // UDP port shutdown
      this.m_udpPort.shutdown();
      this.m_udpPort = null;
      this.m_objEnetEvent=null;
      throw new CommControlException(1001);
    } catch (IOException ie) {
      this.m_tcpPort = null;
      // UDP port shutdown
      this.m_udpPort.shutdown();
      this.m_udpPort = null;
      this.m_objEnetEvent=null;
      throw new CommControlException(1001);
    }

    // Make threads
    this.m_statusThread = new EnetStatusThread(this,this.m_iStatusIntervalTime);
    ((Thread) this.m_statusThread).setDaemon(true);
    // Start the thread
    ((Thread) this.m_statusThread).start();

    // Get the stream
    try {
      this.m_objOutstream = this.m_tcpPort.getOutputStream();
    } catch (Exception e) {
      // Status thread running?
      if (this.m_statusThread != null) {
        // Stop the thread
        ((EpsonJposThread) m_statusThread).stopThread(m_lThreadTimeout);
        this.m_statusThread = null;
      }
      // Shutdown port
      this.m_tcpPort.shutdown();
      this.m_tcpPort = null;
      // UDP port shutdown
      this.m_udpPort.shutdown();
      this.m_udpPort = null;
      this.m_objEnetEvent=null;
      throw new CommControlException(10002);
    }
    // Obtain stream
    try {
      this.m_objInstream = this.m_tcpPort.getInputStream();
    } catch (Exception e) {
      // Status thread running?
      if (this.m_statusThread != null) {
        // Stop the thread
        ((EpsonJposThread) m_statusThread).stopThread(m_lThreadTimeout);
        this.m_statusThread = null;
      }
      // Close output stream
      try{
        this.m_objOutstream.close();
      }catch(Exception de){}
      this.m_objOutstream=null;
      this.m_objInstream=null;
      // Shutdown port
      this.m_tcpPort.shutdown();
      // UDP port shutdown
      this.m_udpPort.shutdown();
      this.m_objEnetEvent=null;
      throw new CommControlException(10002);
    }
    // Make threads
    this.m_readThread = new EnetReadThread(this);
    // Start the thread
    ((Thread) this.m_readThread).start();

    // Wait until the status thread is processing
    while (!this.m_statusThread.m_bProcessThread) {
      try{
        Thread.sleep(10);
      }catch(Exception e){}
    }
    return ;

  }

  /**
   * Obtain each information value
   */
  private void getDevicePropertyValue(){

    // Default values
    this.m_strTCPIPAddress=null;
    this.m_iTCPPortNo=-1;
    this.m_strUDPIPAddress=null;
    this.m_iUDPPortNo=-1;
    this.m_iRetryWait=100;
    this.m_iTimeout=500;
    this.m_iOutMaxLen=10;
    this.m_iEnetTimeout=2000;
    this.m_iTCPSocketTimeout=500;
    this.m_iUDPSocketTimeout=500;

    try{
      // The TCP and UDP addresses both come from PortName; only the port numbers differ.
      this.m_strTCPIPAddress=(String)this.m_JposEntry.getPropertyValue("PortName");
    }catch(Exception e){
      // Nothing
    }

    try{
      this.m_iTCPPortNo=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("TcpSocketPort"));
    }catch(Exception e){
      // Nothing
    }

    try{
      this.m_strUDPIPAddress=(String)this.m_JposEntry.getPropertyValue("PortName");
    }catch(Exception e){
      // Nothing
    }

    try{
      this.m_iUDPPortNo=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("UdpSocketPort"));
    }catch(Exception e){
      // Nothing
    }

    try{
      // For these properties, a missing or unparsable value keeps the default set above.
      this.m_iRetryWait=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("RetryTime"));
    }catch(Exception e){
      // Nothing
    }

    try{
      this.m_iTimeout=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("TimeoutTime"));
    }catch(Exception e){
      // Nothing
    }

    try{
      this.m_iOutMaxLen=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("OutputLength"));
    }catch(Exception e){
      // Nothing
    }

    try{
      this.m_iStatusIntervalTime=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("StatusIntervalTime"));
    }catch(Exception e){
      // Nothing
    }


    // Ethernet timeout
    try{
      this.m_iEnetTimeout=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("EthernetTimeoutTime"));
    }catch(Exception e){
      this.m_iEnetTimeout=2000;
    }

    // Ping
    try{
      this.m_iPingRetry=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("EthernetPingRetry"));
    }catch(Exception e){
      this.m_iPingRetry=3;
    }

    // TCP/IP Socket timeout
    try{
      this.m_iTCPSocketTimeout=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("ReceiveTimeout"));
    }catch(Exception e){
      this.m_iTCPSocketTimeout=10;
    }

    // change mili sec
    this.m_iTCPSocketTimeout = this.m_iTCPSocketTimeout * 50;

    // UDP Socket timeout
    try{
      this.m_iUDPSocketTimeout=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("EthernetUDPTimeout"));
    }catch(Exception e){
      // When EthernetUDPTimeout is absent, the UDP timeout takes the already scaled TCP value. A
      // value read from EthernetUDPTimeout is used as given, without scaling.
      this.m_iUDPSocketTimeout = this.m_iTCPSocketTimeout;
    }

    // OfflineCount value
    try{
      // -1 means no entry value; setOfflineCount then picks a value by NIC type.
      this.m_iEntry_OfflineCount=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("EthernetOfflineCount"));
    }catch(Exception e){
      this.m_iEntry_OfflineCount = -1;
    }

    // OffCount value
    try{
      this.m_iEntry_OffCount=Integer.parseInt((String)this.m_JposEntry.getPropertyValue("EthernetOffCount"));
    }catch(Exception e){
      this.m_iEntry_OffCount = -1;
    }
  }

  /**
   * Disconnect
   */
  private void shutDownConnection(){

    // Thread stopped?
    this.m_statusThread.m_bWaitCommand=true;
    this.m_readThread.m_bWaitCommand=true;

    while (true) {
      if (this.m_bClosing){
        return;
      }
      if (this.m_statusThread.m_bWaitFlag &&
          this.m_readThread.m_bWaitFlag) {
        break;
      }
      try{
        Thread.sleep(50);
      }catch(Exception e){}
    }

    // Both port monitors are held, UDP first and then TCP. Other code locking both must take them
    // in this order to avoid deadlock.
    synchronized(this.m_udpPort){
      synchronized(this.m_tcpPort){

        // Write stream
        // Close stream
        try{
         this.m_objOutstream.close();
        }catch(Exception e){}
         this.m_objOutstream=null;
        // Read stream
        // Close Stream
        try{
         this.m_objInstream.close();
        }catch(Exception e){}
        this.m_objOutstream=null;
        this.m_objInstream=null;
        // TCPSocket port
        this.m_tcpPort.shutdown();
        // UDPPort
        // UDP port shutdown
        this.m_udpPort.shutdown();

        this.m_udpPort.setSettingTimeOutFlag(false);

      }
    }



    this.m_lUIBFreeMemory=0;
    // Refresh flag
    this.m_statusThread.m_bStartReConnectMode=true;
    this.m_statusThread.m_bPrevPowerOn=false;
    // On off
    this.m_statusThread.m_bWaitCommand=false;
  }

  /**
   * Check power status
   * @param bStatus Power status
   */
  protected void checkPowerStatus(boolean bStatus) {

    // Events fire only on a change. On power off, the event is fired before the connection is torn
    // down.
    if (bStatus != this.m_bPowerOn) {

      // Fire power status event
      synchronized(this.m_objEnetEvent){
        this.m_objEnetEvent.fireEvent(POWER_STATUS,bStatus,null);
      }
      if(!bStatus){
        // Disconnect
        shutDownConnection();
      }
    }

  }

  /**
   * Check line status
   * @param bStatus Line status
   * @param bForce Fire the event even if the status is unchanged
   */
  protected void checkLineStatus(boolean bStatus,boolean bForce) {

    // m_udpPort.m_bFireEvent forces an event even when the line status is unchanged.
    if (bStatus != this.m_bOnLine || bForce || this.m_udpPort.m_bFireEvent) {
      // Fire line status event
      synchronized(this.m_objEnetEvent){
         this.m_objEnetEvent.fireEvent(LINE_STATUS,bStatus,null);
      }
    }

  }

  /**
   * Read data
   */
  protected void checkReadStatus(byte[] readData){
    boolean bStatus=false;

    // Fire data event
    synchronized(this.m_objEnetEvent){
        this.m_objEnetEvent.fireEvent(DATA_AVAILABLE,bStatus,readData);
    }

  }

  /**
   * Create the UDP port
   * @return OK true NG false
   */
  protected boolean crateUdpPort(){
    // An existing UDP port object is reused; only create() is repeated.
    if(this.m_udpPort==null){
      this.m_udpPort = new EnetUDPPort(
                this.m_strUDPIPAddress,
                this.m_iUDPPortNo,
                this.m_iUDPSocketTimeout);
    }
    try{
      this.m_udpPort.create();
    }catch(UnknownHostException ue){
      return false;
    }catch(IOException ie){
      return false;
    }
    return true;
  }
  
  /**
   * Create the TCP port and obtain its streams
   * @return OK true NG false
   */
  protected boolean crateTcpPort(){
    // On failure the TCP port object is kept, so the next reconnect reuses it.
    if(this.m_tcpPort==null){
      this.m_tcpPort = new EnetTCPIPPort(
                this.m_strTCPIPAddress,
                this.m_iTCPPortNo,
                this.m_iTCPSocketTimeout);
    }

    try{
        this.m_tcpPort.connect();
    }catch(UnknownHostException ue){
        return false;
    }catch(IOException ie){
        return false;
    }

    // Obtain stream
    try{
        this.m_objInstream=this.m_tcpPort.getInputStream();
    }catch(Exception e){
      // Shutdown port
      this.m_tcpPort.shutdown();
      return false;
    }
    // Get the stream
    try {
      this.m_objOutstream=this.m_tcpPort.getOutputStream();
    }catch(Exception e){
      // Close stream
      try{
        this.m_objInstream.close();
      }catch(Exception de){}
      // Shutdown port
      this.m_tcpPort.shutdown();
      return false;
    }
    
    return true;

  }
  
  
  /**
   * Set force send data mode
   * @param bTrue On / Cancel
   */
  private void setForceSendDataENPC(boolean bTrue){

    int iCount=0;
    long llSize=0;
    long[] alSize=new long[1];
    alSize[0]=1;
    
    // Wait until the UIB buffer is sent out
    while (true) {
      // exit or power off, force send data mode is not changed
      if (this.m_bClosing || !this.m_bPowerOn) {
        return;
      }
      
      if (this.m_udpPort != null && this.m_udpPort.isWorking()){
        try{
          this.m_lUIBFreeMemory = this.m_udpPort.getUIBBufferSizeENPC(alSize);
        }catch(NullPointerException ne){
          break;
        }
        if( alSize[0]==0){
          break;
        }
        if( llSize!=alSize[0] ){
          llSize=alSize[0];
          iCount=0;
          // Wait about 4 ms per 1000 bytes still queued, never less than 50 ms. For example, 20000
          // bytes gives 80 ms, and 10000 bytes gives 40, raised to 50.
          int iTmp=(int)(llSize*0.004);
          if( iTmp < 50 ){
            iTmp = 50;
          }
          try{
            Thread.sleep(iTmp);
          }catch(Exception e){}
        }else{
          iCount++;
          if(iCount > 3){
            break;
          }
          try{
            Thread.sleep(100);
          }catch(Exception e){}
        }
      }
      else{
        break;
      }
    }
    // Second phase: the mode request repeats every 100 ms until the UDP port confirms it, power
    // goes off, or the port stops working.
    while (true) {

      if (this.m_udpPort != null && this.m_udpPort.isWorking()){
        boolean bCompleate=false;
          try{
            bCompleate=this.m_udpPort.forceSendDataModeOnENPC(bTrue);
          }catch(NullPointerException ne){
            break;
          }
          try{
            Thread.sleep(100);
          }catch(Exception e){}
          if (bCompleate || !this.m_bPowerOn) {
            break;
          }
      }
      else{
        break;
      }
    }

  }

  /**
   * Check UIB buffer
   * @param objCheck current object
   * @return 0 buffer empty, 1 timeout, -1 exit or error, -2 cleared
   */
  private int checkUIBBuffer(Object objCheck) {
    long[] alSize = new long[1];
    alSize[0] = 1;
    // start time out value
    long lLastTimeOutStart = System.currentTimeMillis();
    int iSignal = 0;
    long llSize = 0;

    // check UIB buffer
    while (true) {
      // exit or power off
      if (this.m_bClosing || !this.m_bPowerOn) {
        iSignal = -1;
        break;
      }
      // error clear
      if (this.m_objClearFlag != null) {
        // A clear request for another object is discarded, not kept. Only a match ends the wait
        // with -2.
        if (objCheck.equals(this.m_objClearFlag)) {
          this.m_objClearFlag = null;
          iSignal = -2;
          break;
        } else {
          this.m_objClearFlag = null;
        }
      }

      // Read UIB free memory
      if (this.m_udpPort == null || !this.m_udpPort.isWorking()) {
        iSignal = -1;
        break;
      }
      try {
        this.m_lUIBFreeMemory = this.m_udpPort.getUIBBufferSizeENPC(alSize);
      } catch (NullPointerException ne) {
        iSignal = -1;
        break;
      }
      // A reported remaining size of 0 means the UIB has sent everything, so 0 is returned.
      if( alSize[0] == 0){
        iSignal=0;
        break;
      }
      if( llSize != alSize[0] ){
        llSize=alSize[0];
        lLastTimeOutStart= System.currentTimeMillis();
        // Same wait rule as in setForceSendDataENPC: size times 0.004 ms, at least 50 ms. The
        // timeout clock restarts because the queue is still moving.
        int iTmp= (int)(llSize * 0.004);
        if( iTmp < 50 ){
          iTmp = 50;
        }
        // Wait while the data is processed
        try{
          Thread.sleep(iTmp);
        }catch(Exception e){}
        continue;
      }
      // Time out value
      if ((System.currentTimeMillis() - lLastTimeOutStart) <
          this.m_iEnetTimeout) {
        try{
          Thread.sleep(100);
        }catch(Exception e){}
        continue;
      }
      // Set Time out value
      iSignal = 1;
      break;

    }
    return iSignal;
  }


  /**
   *Check the signal
   * @param tempObj Object
   * @param bUIBBuffer UIB BUFFER
   * @return 0 OK, 1 timeout, 2 wait, -1 exit or power off, -2 cleared
   */
  private int checkSignalON(Object tempObj,boolean bUIBBuffer){

    // start time out value
    long lLastTimeOutStart = System.currentTimeMillis();
    int iSignal = 0;
    int iRetry=0;
    // check
    while (true) {
      // exit or power off
      if (this.m_bClosing || !this.m_bPowerOn) {
        iSignal = -1;
        break;
      }
      // error clear
      if (this.m_objClearFlag != null) {
        if (tempObj.equals(this.m_objClearFlag)) {
          this.m_objClearFlag = null;
          iSignal = -2;
          break;
        } else {
          this.m_objClearFlag = null;
        }
      }

      try {
        // check
        boolean bStatus = checkFlowControl(0);
        // check
        if (!bStatus && (this.m_bClosing || !this.m_bPowerOn)) {
          iSignal = -1;
          break;
        }
        // OK
        if (bStatus) {
          iSignal = 0;
          break;
        }
        // wait
        if( iRetry > 2 && bUIBBuffer){
          iSignal = 2;
          break;
        }
        iRetry++;
        try{
          Thread.sleep(this.m_iRetryWait);
        }catch(Exception e){}
      } catch (Exception e) {
        // go on to the time out check
      }
      // time out
      if ((System.currentTimeMillis() - lLastTimeOutStart) >=
          this.m_iTimeout) {
        // wait
        if( bUIBBuffer){
          iSignal = 2;
          break;
        }
        // Without UIB flow control, a timeout restarts the wait only if the UIB buffer drains.
        // Otherwise it reports 1.
        if (checkUIBBuffer(tempObj) == 0) {
          lLastTimeOutStart = System.currentTimeMillis();
          iRetry=0;
          continue;
        } else {
          iSignal = 1;
          break;
        }
      }
    }
    // Return result
    return iSignal;
  }

  /**
   * Fire output empty event
   * @param obj Listener
   * @param iOutputID Output ID
   */
  private void fireOutputEmptyEvent(Object obj, int iOutputID) {

    OutputEmptyEvent oee = null;

    if (this.m_vOutputEmptyListener != null) {

      // obj is the caller that queued the data. The event reaches it only if it is registered as a
      // listener.
      if (this.m_vOutputEmptyListener.contains(obj)) {
        oee = new OutputEmptyEvent(this,iOutputID);
        ((OutputEmptyListener) obj).outputEmptyAvailable(oee);
      }

    }

  }

  /**
   * Fire output error event
   * @param obj Listener
   * @param iOutputID Output ID
   * @param lastOffset Offset of the data written so far
   */
  private void fireOutputErrorEvent(Object obj, int iOutputID, int lastOffset) {

    OutputErrorEvent oee = null;

    if (this.m_vOutputErrorListener != null) {

      if (this.m_vOutputErrorListener.contains(obj)) {
        // lastOffset is the number of bytes written before the failure.
        oee = new OutputErrorEvent(this,iOutputID,lastOffset);
        ((OutputErrorListener) obj).outputErrorAvailable(oee);
      }

    }

  }

  /**
   * Reconnect
   * @return OK true NG false
   */
  protected boolean reConnectPort(){

    // Reset so the first write after reconnecting queries the UIB free memory.
    this.m_lUIBFreeMemory=0;

    // Connect UDP port
    if( crateUdpPort() ){
      // Ping
      boolean bOnline=false;
      try{
        bOnline = this.m_udpPort.isPortAliveENPC(
                    this.m_iPingRetry,this.m_iStatusIntervalTime);
        if( bOnline ){
          // Set .off line count
          setOfflineCount();
        }
      }catch(NullPointerException ne){}
      if (bOnline) {
        // TCPConnect port
        if(crateTcpPort()){
          return true;
        }
        // UDP port shutdown
        this.m_udpPort.shutdown();
      }
    }
    return false;
  }

  /**
   * Wait for the status check
   */
  private void checkStatus(){

    int iW=0;
    // At most five status checks with four 50 ms sleeps, about 200 ms in all. The loop stops early
    // on power off.
    while (! this.m_statusThread.checkStatus(false,0)) {
      if(! this.m_bPowerOn){
        break;
      }
      if( iW > 3 ){
        break;
      }
      try{
        Thread.sleep(50);
      }catch(Exception e){}
      iW++;
    }

  }

  /**
   * Set the offline count
   */
  protected void setOfflineCount(){

    if (this.m_udpPort != null) {
      // Offline count
      if( this.m_iEntry_OfflineCount >= 0 ){
        this.m_iOfflineCount=this.m_iEntry_OfflineCount;
      }else if (this.m_udpPort.getNICType() == 1) {
        this.m_iOfflineCount = UBE_OFFLINE_COUNT;
      } else {
        this.m_iOfflineCount = ANY_UIB_OFFLINE_COUNT;
      }
      // Off count
      if( this.m_iEntry_OffCount >= 0 ){
        this.m_iOffCount=this.m_iEntry_OffCount;
      }else if (this.m_udpPort.getNICType() == 1) {
        this.m_iOffCount = UBE_OFF_COUNT;
      } else {
        this.m_iOffCount = ANY_UIB_OFF_COUNT;
      }

    }
  }

  /**
   * Set the setting timeout flag of the UDP port
   * @param bTOut Setting timeout flag
   */
  public void setSettingTimeOutFlag(boolean bTOut){
    if (this.m_udpPort != null) {
      this.m_udpPort.setSettingTimeOutFlag(bTOut);
    }
  }


  /**
   * @return NIC name
   */
  public String getNICName(){
    if (this.m_udpPort != null) {
      return this.m_udpPort.getNICName();
    }
    return "";
  }

  /**
   * @return NIC type
   */
  public int getNICType(){
    if (this.m_udpPort != null) {
      return this.m_udpPort.getNICType();
    }
    // Without a UDP port, type 2 is reported, which setOfflineCount treats as a type other than 1.
    return 2;
  }

  /**
   * @return UIB HARD VERSION
   */
  public String getUIBHardVersion(){
    if (this.m_udpPort != null) {
      return this.m_udpPort.getUIBHardVersion();
    }
    return "";
  }

  /**
   * @return UIB FIRM VERSION
   */
  public String getUIBFirmVersion(){
    if (this.m_udpPort != null) {
      return this.m_udpPort.getUIBFirmVersion();
    }
    return "";
  }

}
