package jp.co.calvanor.jpos180.comm;

import java.io.IOException;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import jp.co.calvanor.jpos180.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos180.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos180.comm.events.InputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.InputErrorListener;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;

import jpos.config.JposEntry;

/**
 * this class supports implementation of serial comm port.
 */
public class SerialComm extends Comm implements ISerialComm, SerialPortEventListener, CommConst {

    //The following table shows the serial baud rate (BPS) 
    //of the current command and the standard command 
    //that are available when a value is set
    //                                   -------------------------------------
    // Value :  0   1   2    3    4    5    6     7     8     9      10
    // BPS   :150 300 600 1200 2400 4800 9600 19200 38400 57600 115200 (bps)
    //                                   -------------------------------------

    /** Enumeration of the serial bit per second */
    private int m_Bps[] = { 
        150, 300, 600, 1200, 2400, 4800,
        9600, 19200, 38400, 57600, 115200};
    /**
     * Index into m_Bps, not a rate. The default 7 selects 19200, which matches the iBPS default in
     * openCommPort, so getBaudRate reports the port's real rate when no BaudRate property is
     * given.
     */
    private int m_iBPS = 7;  		//And the initial value of BPS
    private int m_BaseTime[] = {
        67, 34, 17, 9, 5, 3,
        2, 1, 1, 1, 1};
    /**
     * Maps a configured parity index to a javax.comm parity constant. Index 1 gives 2
     * (PARITY_EVEN) and index 2 gives 1 (PARITY_ODD), so the order is not the constants' own
     * order.
     */
    private int m_Paritys[] = 		//current Enumeration of the serial parity
    {0, 2, 1, 3, 4};

    /**
     * Index 0 selects 7 data bits and index 1 selects 8. Larger configured values clamp to 8.
     */
    private int m_DataBits[] = 		//current Enumeration of the serial data bit
    {7, 8};

    /**
     * Index 2 selects 2 stop bits. Any larger configured value clamps to it.
     */
    private int m_StopBits[] = 		//current Enumeration of the serial stop bit
    {1, 1, 2};	// 1.5bit is set to 1bit
    private SerialPort m_serialPort = null;	// serial port object

    private boolean m_bOutputBufferEmpty = false;	//ouput buffer empty
    /**
     * Chunk size for outputData. It must be at least 1, because a chunk of 0 bytes never moves the
     * offset.
     */
    private int m_iOutMaxLen = 10;		//max output data

    /**
     * Set only while closeCommPort runs. outputData reads it to give up on data that cannot be
     * sent.
     */
    private boolean m_closing = false;		//closing 

    // temporary var
    private int m_iOffset;		//current offset of data
    private byte[] m_Data;		//current data
    private int m_iDataLength;	// hold the length of the data
    private int m_iFlow;
    private boolean m_bOutputErrorExists = false;	  // OutputError exists

    /**
     * 0 means no handshake, and any other value means RTS/CTS output handshake. If the FlowControl
     * property cannot be parsed, it falls back to 1.
     */
    private int m_iFlowControl = 1;	// hold flow control type

    // line status listeners
    protected Vector m_vDSRListener = null;
    protected Vector m_vCTSListener = null;

    private Vector m_vEventTimeout = new Vector(0);		// event time
    private Vector m_vRequestObject = new Vector(0);
 
    private long m_lStartTime = 0L;		//time of the last write

    private boolean m_bFlowControl = false;	// flowcontrol value
    private boolean m_bWindows = false;	// controller is windows 
    /**
     * True while serialEvent is running. closeCommPort waits for it to drop before closing the
     * port, so a callback never reads a closed stream.
     */
    private volatile boolean m_bSerialEvent = false;
    private boolean m_bIBMJDK = false;	// running on an IBM JDK
    private LineStatusThread m_lineThread;
    /**
     * When set, DSR is polled by LineStatusThread while CTS still comes from the port event.
     */
    private boolean m_bSerialEventThread = false; // use LineStatusThread

    private int m_iIntervalTime = 50; //time (ms) DSR must stay off before it is reported

    /**
     * Constructor
     * @param strUserPortName user specific port name
     * @param jposEntry jposEntry object which facilitates
     *                  us to communicate with config loader
     * @exception CommControlException if the port cannot be opened
     */
    public SerialComm( String strUserPortName, JposEntry jposEntry )
    throws CommControlException {

        super(strUserPortName, jposEntry );

        // The config entry is only read while the port is being opened. It is cleared on success
        // and on failure, so later code cannot read properties from it.
        try{
            /* Open the port */
            openCommPort( strUserPortName );
            super.m_JposEntry = null;

        } catch( CommControlException objCE ){
            super.m_JposEntry = null;
            throw objCE;
        }

        // Name and type are recorded only after a successful open; a failed open throws before
        // reaching here.
        super.m_strPortName = strUserPortName;
        super.m_iPortType   = 0;

    } /* SerialComm( String strUserPortName, JposEntry entry ) 
         throws CommControlException */

    /**
     * open comm port
     * @param strUserPortName user specific port name
     * @exception CommControlException if the port cannot be opened
     */
    private void openCommPort( String strUserPortName )
    throws CommControlException{

        if( System.getProperty( "os.name" ).toLowerCase().indexOf( "window" ) != -1 )
            m_bWindows = true;
        // always handled as windows
        m_bWindows = true;

        // On an IBM JDK, both DSR and CTS are polled by LineStatusThread instead of using port
        // events.
        if(System.getProperty("java.vm.vendor").indexOf("IBM") != -1)
            m_bIBMJDK = true;

        String strPortName = strUserPortName;
        // A null user name is rejected before the PortName property is looked at, even if that
        // property is set.
        if( strUserPortName == null )
            throw new CommControlException( 1001 ); 

        /* set the default value */
        int iBPS = 19200; 
        int iParity = 0; 
        int iData = 8; 
        int iStop = 1; 
        int iTimerTime = 10;
        m_iFlowControl = 1; 
        // Defaults are 10 ms between flow-control checks and 5000 ms before a flow timeout. Each
        // property below overrides one default; a missing or bad value leaves that default.
        super.m_iRetryWait = 10;
        super.m_iTimeout = 5000; 
        m_iOutMaxLen = 10;

        //====================================================
        /* Get the properties */
        try{	// get the InherentPropertyValue
            // A PortName property, when present, replaces the user-supplied name for the actual
            // open.
            Object obj = super.m_JposEntry.getPropertyValue( "PortName" );
            if( obj != null )
                strPortName = ( String )obj;

        }catch( Exception e ){}

        try{	// get the Serial comm values
            Object obj = super.m_JposEntry.getPropertyValue( "BaudRate" );

            // BaudRate is an index that is clamped into the table. For example, "12" becomes 10
            // (115200 bps) and "-3" becomes 0 (150 bps). If parsing fails, m_iBPS keeps its
            // earlier value.
            m_iBPS = Integer.parseInt( ( String ) obj );
            m_iBPS = ( m_iBPS < m_Bps.length ? m_iBPS : m_Bps.length-1 );
            m_iBPS = ( m_iBPS < 0 ? 0 : m_iBPS );
            iBPS = m_Bps[ m_iBPS ];

        }catch(Exception e ){}

        try{	// get the Parity values
            Object obj = super.m_JposEntry.getPropertyValue( "Parity" );

            // Parity is clamped the same way, so "9" becomes index 4 and maps to 4.
            iParity = Integer.parseInt( ( String ) obj );
            iParity = ( iParity < m_Paritys.length ? iParity 
                    : m_Paritys.length-1 );
            iParity = ( iParity < 0 ? 0 : iParity );
            iParity = m_Paritys[ iParity ];
        }catch( Exception e ){}

        try{	// get the data bits values
            Object obj = super.m_JposEntry.getPropertyValue( "DataLen" );

            iData = Integer.parseInt( ( String ) obj );
            iData = ( iData < m_DataBits.length ? iData : m_DataBits.length-1 );
            iData = ( iData < 0 ? 0 : iData );
            iData = m_DataBits[ iData ];
        }catch( Exception e ){}

        try{	// get the the stop bit values
            Object obj = super.m_JposEntry.getPropertyValue( "StopBit" );

            // StopBit is clamped the same way, so "5" becomes index 2 and gives 2 stop bits.
            iStop = Integer.parseInt( ( String ) obj );
            iStop = ( iStop < m_StopBits.length ? iStop : m_StopBits.length-1 );
            iStop = ( iStop < 0 ? 0 : iStop );
            iStop = m_StopBits[ iStop ];
        }catch( Exception e ){}	

        try{	// get the flowcontrol
            Object obj = super.m_JposEntry.getPropertyValue( "FlowControl" );

            m_iFlowControl = Integer.parseInt( ( String )obj );
        }catch( Exception e ){
            m_iFlowControl = 1;
        }

        try{	//get the period time
            Object obj = super.m_JposEntry.getPropertyValue( "RetryTime" );
            super.m_iRetryWait = Integer.parseInt( ( String )obj );
        }catch(Exception e ){}

        try{	//get the time out
            Object obj = super.m_JposEntry.getPropertyValue( "TimeoutTime" );
            super.m_iTimeout = Integer.parseInt( ( String )obj );
        }catch( Exception e ){}

        try{	//get the maxmum length of the output 
            Object obj = super.m_JposEntry.getPropertyValue( "OutputLength" );
            m_iOutMaxLen = Integer.parseInt( ( String )obj );
        }catch( Exception e ){}

        try{
            // Get the receive timeout
            Object obj = super.m_JposEntry.getPropertyValue( "ReceiveTimeout" );
            // ReceiveTimeout is in milliseconds and defaults to 10. It bounds each blocking read()
            // on the input stream.
            iTimerTime = Integer.parseInt( ( String )obj );

        }catch( Exception e ){}

        try{
            // Get the physical device name
            Object obj = super.m_JposEntry.getPropertyValue( "PhysicalDevice" );
            String strMan = ( String )obj;

            // On Windows, a PhysicalDevice lookup that completes switches DSR to thread polling.
            // If the lookup throws, the port events are used instead.
            if(System.getProperty( "os.name" ).toLowerCase().indexOf( "window" ) != -1){
                m_bSerialEventThread = true;
            }

        }catch( Exception e ){}
        //===============================================================

        /* open the specific port */
        CommPortIdentifier portId;		//default object of port

        try{
            // Get COM port information
            portId = CommPortIdentifier.getPortIdentifier( strPortName );

            try{
                // open the specific port
                m_serialPort = ( SerialPort )portId.open( "JavaPOS Serial Comm", 0);

            }catch( PortInUseException e ){
                // throw the exception ( already in use ) 
                throw new CommControlException( 1002 );
            }catch( Throwable e ){
                // throw the exception ( already in use ) 
                throw new CommControlException( 1002 );
            }
        }catch( NoSuchPortException e ){
            // there is not specified port
            throw new CommControlException( 1001 );
        }catch( CommControlException e ){
            throw e;
        }catch( Throwable e ){
            // there is not specified port
            throw new CommControlException( 1001 );
        }

        // =========================================================
        /* Get the streams */
        try{
            // If the streams cannot be obtained, the port is closed before throwing so it is not
            // left held.
            super.m_objOutstream = ( ( CommPort )m_serialPort ).getOutputStream();
            super.m_objInstream  = ( ( CommPort )m_serialPort ).getInputStream();
        }catch( IOException e ){
            // close the port
            ( ( CommPort )m_serialPort ).close();

            // throw the exception ( cannot get IO )
            throw new CommControlException( 10002 );
        }

        // =========================================================
        /* setting the param */
        try{
            // The chosen flow mode is remembered in m_bFlowControl, so outputData only switches
            // the port mode when a request needs a different one.
            if( m_bWindows ){
                /* no flow control on windows */
                m_serialPort.setFlowControlMode( javax.comm.SerialPort.FLOWCONTROL_NONE );
            }else if( m_iFlowControl != 0 ){
                m_serialPort.setFlowControlMode( javax.comm.SerialPort.FLOWCONTROL_RTSCTS_OUT );
                m_bFlowControl = true;
            }else{
                m_serialPort.setFlowControlMode( javax.comm.SerialPort.FLOWCONTROL_NONE );
                m_bFlowControl = false;
            }
            /* set the serial param */
            m_serialPort.setSerialPortParams( 
                    iBPS,
                    iData,
                    iStop,
                    iParity );
        }catch( UnsupportedCommOperationException e ){
            // close the port
            ( ( CommPort )m_serialPort ).close();

            // throw the exception ( this settings cannot be set )
            throw new CommControlException( 10003 );
        }
        // =========================================================
        try{
            // set ReceiveTimeout(ms) when InputStream read()
            ( ( CommPort ) m_serialPort ).enableReceiveTimeout( iTimerTime );

        }catch( UnsupportedCommOperationException e ){
            // close the port
            ( ( CommPort ) m_serialPort ).close();
            // The port is closed before throwing, as with the other setup failures.
            throw new CommControlException( 10003 );
        }
        // =========================================================
        /* common */
        // set the SerialEvent for RecieveEvent, OutputEvent, ErrorStatusEvent
        try{
            // javax.comm allows one listener per port. If another is already registered, this one
            // is skipped and no serial events reach this class.
            m_serialPort.addEventListener( this );
        }catch( TooManyListenersException e ){
        }
        // if port recives the data
        m_serialPort.notifyOnDataAvailable( true );
        // if port overrun the error
        m_serialPort.notifyOnOverrunError( true );

        // if port changes the line status
        if( m_bIBMJDK || m_bSerialEventThread ){
            // There are three line-status modes. In thread mode, DSR is polled and CTS comes from
            // the event. On an IBM JDK without thread mode, both lines are polled. Otherwise, both
            // come from port events. closeCommPort undoes them the same way.
            if( m_lineThread == null ){
                m_lineThread = new LineStatusThread( this );
            }

            if( m_bSerialEventThread ){
                // DSR is polled by the thread, CTS comes from the port event
                m_lineThread.setDSRNotify( true );
                m_lineThread.setCTSNotify( false );
                m_serialPort.notifyOnCTS( true );
            }else{
                m_lineThread.setDSRNotify( true );
                m_lineThread.setCTSNotify( true );
            }
            m_lineThread.start();

        }else {
            m_serialPort.notifyOnDSR( true );
            m_serialPort.notifyOnCTS( true );
        }

        // if port parity the error
        m_serialPort.notifyOnParityError( true );

        // if port framing the error
        m_serialPort.notifyOnFramingError( true );

        // initialize the data-member
        m_closing = false;
        // No output is in progress yet; closeCommPort waits on this flag.
        super.m_bOutputData = false;
        m_bSerialEvent = false;

        // Raises DTR and RTS so the device sees the host as ready.
        setFlowControl( true );	//(DTR,RTS = on)

        try{
            // Gives the device 100 ms to react to the raised lines before the constructor returns.
            Thread.sleep( 100 );
        }catch( Exception e ){}

    } /* private void openCommPort( String strUserPortName )
         throws CommControlException { */

    /**
     * setting fow control (it is specific of serial )
     * @param bControl DTR,RTS setting
     */
    public synchronized void setFlowControl( boolean bControl )
    throws CommControlException {

        // DTR is active
        m_serialPort.setDTR( bControl );

        // RTS is active
        m_serialPort.setRTS( bControl );

    } /* public synchronized void setFlowControl( boolean bControl )
         throws CommControlException { */

    /**
     * implement of SerialPortEventListener
     * @param event SerialPortEvent object hold by event of the serial 
     */
    public void serialEvent( SerialPortEvent event ){
        int iLen = 0;
        byte[] byteBuf = null;
        // Cleared at the end of the method. closeCommPort polls it to avoid closing the port
        // during a callback.
        m_bSerialEvent = true;

        // select the event type
        switch( event.getEventType()){
        case SerialPortEvent.DSR: //generate DSR Event
            if( m_vDSRListener != null ){
                if( !m_vDSRListener.isEmpty()){
                    Enumeration en = m_vDSRListener.elements();
                    // 4 is the DSR code, matching addLineStatusListener and getLineStatus.
                    LineStatusEvent lineEvent = new LineStatusEvent( 
                            this, 4 , m_serialPort.isDSR());

                    while( en.hasMoreElements()){
                        ( ( LineStatusListener )en.nextElement()).lineStatusAvailable( lineEvent );
                    }
                }
            } 
            break; /* case DSR: */

        case SerialPortEvent.CD: //none
            break; /* case CD: */

            // generate CTS Event
        case SerialPortEvent.CTS: 
            if( m_vCTSListener != null ){
                if( !m_vCTSListener.isEmpty()){
                    Enumeration en = m_vCTSListener.elements();
                    // 3 is the CTS code.
                    LineStatusEvent lineEvent = new LineStatusEvent( 
                            this, 3 , m_serialPort.isCTS());

                    while( en.hasMoreElements() ){
                        (( LineStatusListener ) en.nextElement()).lineStatusAvailable( lineEvent );
                    }
                }
            }
            break; /* case CTS: */

        case SerialPortEvent.RI:  //none
            break; /* case RI: */

            // generate SerialErrorEvent
        case SerialPortEvent.PE:
            if( super.m_vInputErrorListener != null &&
                    !super.m_vInputErrorListener.isEmpty()){
                // make the Enumeration
                Enumeration en = super.m_vInputErrorListener.elements();
                // The SerialPortEvent type itself is passed as the error code, so listeners can
                // tell PE, FE and OE apart.
                InputErrorEvent errorEvent = new InputErrorEvent( this, SerialPortEvent.PE );

                while( en.hasMoreElements()){
                    (( InputErrorListener )en.nextElement()).inputErrorAvailable( errorEvent );
                }
            }
            break; /* case PE: */

        case SerialPortEvent.FE:
            if( super.m_vInputErrorListener != null &&
                    !super.m_vInputErrorListener.isEmpty()){
                // make the Enumeration
                Enumeration en = super.m_vInputErrorListener.elements();
                InputErrorEvent errorEvent = new InputErrorEvent( this, SerialPortEvent.FE );

                while( en.hasMoreElements()){
                    (( InputErrorListener )en.nextElement()).inputErrorAvailable( errorEvent );
                }
            }
            break; /* case FE: */

        case SerialPortEvent.OE:
            if( super.m_vInputErrorListener != null &&
                    !super.m_vInputErrorListener.isEmpty()){
                // make the Enumeration
                Enumeration en = super.m_vInputErrorListener.elements();
                InputErrorEvent errorEvent = new InputErrorEvent( this, SerialPortEvent.OE );

                while( en.hasMoreElements()){
                    (( InputErrorListener )en.nextElement()).inputErrorAvailable( errorEvent );
                }
            }
            break; /* case OE: */

        case SerialPortEvent.DATA_AVAILABLE:
            /* read the append data */
            do{
                try{
                    // Reads until the stream reports nothing left. Each pass delivers one chunk
                    // sized by available().
                    iLen = super.m_objInstream.available();
                }catch( IOException e ){}

                //<< end the read, if 0 was return
                if( iLen <= 0 ){
                    break;
                }

                // allocate the buffer size
                byteBuf = new byte[ iLen ];
                int iRet = 0;
                int i = 0;

                try{
                    i = 0;
                    while( i < iLen ){
                        iRet = super.m_objInstream.read();

                        // Maps 0..255 to the signed byte range; for example, 200 becomes -56.
                        byteBuf[ i ] = ( byte )( iRet < 127 ? 
                                iRet : iRet - 256 );
                        i++;
                    }
                }catch( IOException e ){ 

                    //<< end the read, if nothing was read
                    if( i == 0 ){
                        break;
                    }else{
                        // After a failed read, only the bytes read so far are delivered. If none
                        // were read, the loop ends.
                        byte[] bBuf = new byte[ i ];
                        System.arraycopy( byteBuf, 0, bBuf, 0, i );
                        byteBuf = bBuf;
                    }
                }
                //===============================================
                if( super.m_vDataUpdateListener == null ){
                    // With no listener vector, the loop stops and unread bytes stay in the stream.
                    // An empty vector instead keeps reading and drops the data.
                    break;
                }

                if( !super.m_vDataUpdateListener.isEmpty()){
                    // access data structure
                    Enumeration en = super.m_vDataUpdateListener.elements();
                    // Listeners receive the shared lock object along with each chunk.
                    DataUpdateEvent dataEvent = new DataUpdateEvent( this, byteBuf, super.m_lockObject );
                    while( en.hasMoreElements() ){
                        ((DataUpdateListener)en.nextElement()).dataUpdateAvailable( dataEvent );
                    }
                }

                // a single 0xff byte ends the read
                if(iLen == 1 ){
                    // Only a pass whose available() count was exactly 1 and whose byte is 0xff
                    // stops the loop here.
                    if( byteBuf[ 0 ] == ( byte )0xff ){
                        break;
                    }
                }

            }while( true ); // read while 
            break;

        default:
            break;

        } /* switch( event.getEventType()){	*/

        m_bSerialEvent = false;

    }	/* public void serialEvent( SerialPortEvent event ) { */

    /**
     * add the PowerStatusListener
     * @param objListener object hold by listener
     */
    public void addPowerStatusListener( PowerStatusListener objListener ){

    } /* public void addPowerStatusListener( objListener ) { */

    /**
     * remove the PowerStatusListener
     * @param objListener object hold by listener
     */
    public void removePowerStatusListener( PowerStatusListener objListener ){

    } /* public void removePowerStatusListener( objListener ) { */

    /**
     * add the LineStatusListener
     * @param objListener object hold by listener
     * @param iStatus hold the status
     */
    public void addLineStatusListener( LineStatusListener objListener, int iStatus ){

        // select the type
        switch( iStatus ){
        // The vector is created on first use, a listener already present is not added twice, and
        // status codes other than 3 and 4 are ignored.
        case 4: if( m_vDSRListener == null )	// DSR
            m_vDSRListener = new Vector();
        if( !m_vDSRListener.contains( objListener ))
            m_vDSRListener.addElement( objListener );
        break;

        case 3: if( m_vCTSListener == null )	// CTS
            m_vCTSListener = new Vector();
        if( !m_vCTSListener.contains( objListener ))
            m_vCTSListener.addElement( objListener );
        break;

        default: break;	
        } /* switch( iStatus ){ */

    } /* public void addLineStatusListener( objListener, iStatus ) { */

    /**
     * remove the LineStatusListener
     * @param objListener object hold by listener
     * @param iStatus hold the status
     */
    public void removeLineStatusListener( LineStatusListener objListener, int iStatus ){

        switch( iStatus ){
        case 4:if( m_vDSRListener != null &&	// DSR
                m_vDSRListener.contains( objListener )){
            m_vDSRListener.removeElement( objListener );
            // An unknown listener or an unknown status code leaves the lists unchanged.
            m_vDSRListener.trimToSize();
        }
        break;

        case 3:if( m_vCTSListener != null &&	// CTS
                m_vCTSListener.contains( objListener )){
            m_vCTSListener.removeElement( objListener );
            m_vCTSListener.trimToSize();
        }
        break;

        default: break;
        } /* switch( iStatus ){ */

    } /* public void removeLineStatusListener( objListener, iStatus ) { */

    /**
     * get the line status
     * @param iStatus hold the status
     * @exception CommControlException library related exception
     */
    public boolean getLineStatus( int iStatus ) throws CommControlException {

        // select the type
        switch( iStatus ){
        // 1 and 4 read DSR, 2 and 3 read CTS, and 6 reads CD. Any other code throws.
        case 1:
        case 4: return m_serialPort.isDSR();
        case 2:
        case 3: return m_serialPort.isCTS();
        case 6: return m_serialPort.isCD();
        default:
            break;
        }

        // throw the line status exception
        throw new CommControlException( 10003 );

    } /* public boolean getLineStatus( iStatus ) { */

    /**
     * output the data
     */
    protected void outputData(){
        // Sends one queued request in chunks of m_iOutMaxLen, waiting for the request's flow line
        // before each chunk. For example, 25 bytes with a chunk size of 10 go out as 10, 10 and 5.
        // The request object also serves as its own error and empty listener.
        byte[] byteBuf = null;	// output chunk
        int iLen = 0;
        int iError = 1;		// multiplier for the output ID
        long lElapsedTime;
        long lStartTime;	// for calculating the elapsed time

        // Running offset into m_Data. It is reported in OutputErrorEvent as the number of bytes
        // already written.
        m_iOffset = 0;			//current position of data
        // get the current data
        OutputDataStructure objData = super.m_outputInfo.getData();

        if( objData != null ){

            // Stays true until every return path below clears it; closeCommPort waits for it.
            super.m_bOutputData = true; //started the output
            Object objectReq = objData.m_Obj;
            PortData objPortData = ( PortData )objData.m_PortData;
            m_Data = objPortData.getByteData();
            int iOutputID = objPortData.getOutputID(); 
            m_iFlow = objPortData.getFlowControl();

            // change out flowcontrol
            if( !m_bWindows ){
                // not use windows JDK 
                if( m_iFlow != 0 && m_bFlowControl != true ){
                    // Mode-change failures are ignored, but the flag is still updated, so the port
                    // is not asked again.
                    try{
                        m_serialPort.setFlowControlMode( 
                                javax.comm.SerialPort.FLOWCONTROL_RTSCTS_OUT);
                    }catch( Exception e ){
                    }
                    m_bFlowControl = true;

                }else if( m_iFlow == 0 && m_bFlowControl == true ){
                    try{
                        m_serialPort.setFlowControlMode( 
                                javax.comm.SerialPort.FLOWCONTROL_NONE );
                    }catch( Exception e ){
                    }
                    m_bFlowControl = false;
                }
            }

            // Cleared after a CTS write error, which suppresses the OutputEmptyEvent for this
            // request.
            boolean bResponse = true;
            PortData pd = null;

            pd = (PortData)objData.m_PortData;
            bResponse = pd.getResponse();

            boolean bError = false;
            m_iDataLength = m_Data.length;
            int iOrgLength = m_iDataLength;
            // Reused for every full chunk; only a shorter last chunk gets its own array.
            byteBuf = new byte[ m_iOutMaxLen ];

            // outputing the data
            while( m_iDataLength > 0 ){

                // check the exist of the close call
                if( m_closing == true && bError == true )
                {
                    // bError from the previous pass means a flow timeout during close, so the rest
                    // of the data is dropped.
                    super.m_bOutputData = false;
                    return;
                }

                // check the interrupt data
                if( super.m_objClearFlag != null )
                {
                    // A clear flag that matches this request aborts it without OutputEmptyEvent. A
                    // flag naming another request is simply discarded.
                    if( objectReq.equals( super.m_objClearFlag ))
                    {
                        super.m_objClearFlag = null;

                        if( m_bWindows == false )
                        {
                            if(super.m_pairObject != null )
                            {
                                do{
                                    try{
                                        // send the recovery sequence until it is written
                                        byte[] reset = { 0x1b, 0x3d, 
                                            0x01, 0x10, 0x14, 
                                            0x08, 0x01, 0x03,
                                            0x14, 0x01, 0x06,
                                            0x02, 0x08};
                                        // Rewritten until one write succeeds; there is no retry
                                        // limit.
                                        super.m_objOutstream.write( reset, 0, reset.length);
                                    }catch( IOException e ){
                                        continue;
                                    }
                                    break;
                                }while( true );

                                try{
                                    Thread.sleep( 100 );
                                }catch( Exception e ){}
                            }
                        }// m_bWindows == false 
                        super.m_bOutputData = false;
                        return;
                    }// objectReq.equals( super.m_objClearFlag )
                    // different object
                    super.m_objClearFlag = null;
                }// ClearFlag=non-NULL        

                // Polls the flow line every m_iRetryWait ms for up to m_iTimeout ms, checking the
                // clear flag on each pass. With defaults of 10 ms and 5000 ms, that is about 500
                // checks.
                lStartTime = System.currentTimeMillis();
                lElapsedTime =0;	//ElapsedTime check

                do{
                    // check the close existing
                    bError = false;
                    // check the close call
                    if( super.m_objClearFlag != null ){
                        if( objectReq.equals( super.m_objClearFlag )){
                            super.m_objClearFlag = null;
                            super.m_bOutputData = false;
                            return;
                        }else{
                            super.m_objClearFlag = null;
                        }
                    }

                    // An interrupted sleep is treated as an immediate timeout check. The elapsed
                    // time is recomputed right after.
                    try{
                        // if false sleep the RetryWait times
                        if( checkFlowControl( m_iFlow ) == true ){
                            break;
                        }
                        Thread.sleep( super.m_iRetryWait );

                    }catch( InterruptedException e ){
                        // if sleep is excepted
                        lElapsedTime = super.m_iTimeout;
                    }
                    // get the elapsted time
                    lElapsedTime = System.currentTimeMillis()-lStartTime;

                }while( lElapsedTime < super.m_iTimeout );

                // if Timeout occured
                if( lElapsedTime >= super.m_iTimeout ){

                    // While closing, a timeout turns flow control off and marks an error, so the
                    // next pass of the outer loop returns.
                    if( m_closing == true ){
                        bError = true;
                        m_iFlow = 0;

                        // change out flowcontrol
                        if( m_bWindows == false )
                        {
                            if( m_bFlowControl == true )
                            {
                                try{
                                    m_serialPort.setFlowControlMode( 
                                            javax.comm.SerialPort.FLOWCONTROL_NONE );
                                }catch( Exception e ){
                                }
                                m_bFlowControl = false;
                            }
                        }// end m_bWindows == false
                        continue;
                    }

                    // if Timeout occured, do Timeout process
                    if( m_iFlow == 2 && super.m_outputInfo.checkDTRDSR() == true ){
                        // A CTS wait that times out falls back to DSR flow control when the output
                        // info allows it, then tries again.
                        bError = true;
                        m_iFlow = 1;
                        continue;
                    }

                    // check the non flow control
                    if( super.m_outputInfo.checkNONFLOW() == true ){
                        // When allowed, the request falls back to no flow control and the next
                        // chunk is sent without waiting.
                        bError = true;
                        m_iFlow = 0;

                        // change out flowcontrol
                        if( m_bWindows == false ){
                            if( m_bFlowControl == true ){
                                try{
                                    m_serialPort.setFlowControlMode( 
                                            javax.comm.SerialPort.FLOWCONTROL_NONE );
                                }catch( Exception e ){
                                }
                                m_bFlowControl = false;
                            } //m_bFlowControl == true
                        }//m_bWindows == false 
                        continue;
                    }//if( super.m_outputInfo.checkNONFLOW() == true )

                    // With no registered error listener, the request keeps retrying silently; it
                    // does not give up.
                    if( super.m_vOutputErrorListener == null ){
                        bError = true;
                        continue;
                    }
                    // Only a request present in the error-listener list gets the event.
                    if( !super.m_vOutputErrorListener.contains( objectReq ) ){
                        bError = true;
                        continue;
                    }

                    // fire the OutErrorevent
                    OutputErrorEvent errorevent = new OutputErrorEvent( this, iOutputID, m_iOffset );
                    (( OutputErrorListener )objectReq).outputErrorAvailable( errorevent );

                    // After reporting, the same chunk is retried with a fresh timeout window.
                    bError = true;
                    continue;
                }//lElapsedTime >= super.m_iTimeout

                // ------------------------------------------------
                // write the data
                // ------------------------------------------------
                // set the writelength
                iLen = ( m_iDataLength < m_iOutMaxLen ) ? 
                    m_iDataLength : m_iOutMaxLen;

                // A failed write is retried from the same chunk; a CTS error restarts the whole
                // request's state instead.
                try{
                    if( iLen != m_iOutMaxLen ){
                        byteBuf = new byte[ iLen ];
                    }

                    // copy the data
                    System.arraycopy( m_Data, m_iOffset, byteBuf, 0, iLen );
                    // Offset and remaining length advance before the write. The catch below rolls
                    // them back on failure.
                    m_bOutputBufferEmpty = false;
                    // move the offset
                    m_iOffset += iLen;
                    // substract the length
                    m_iDataLength -= iLen;
                    // write to the port
                    super.m_objOutstream.write( byteBuf, 0, iLen );
                    super.m_objOutstream.flush();
                    m_lStartTime = System.currentTimeMillis();
                    continue;

                }catch( IOException e ){
                    // if port perform the IOExcepted 
                    String strErr = e.getMessage();
                    // Matched by message text, so this recovery depends on the driver's exact
                    // wording.
                    if( strErr != null && strErr.indexOf( "ERROR 11, CTS signal of port" )
                            != -1 ){

                        do{
                            try{
                                // send the recovery sequence until it is written
                                byte[] reset = { 0x1b, 0x3d, 
                                    0x01, 0x10, 0x14, 
                                    0x08, 0x01, 0x03,
                                    0x14, 0x01, 0x06,
                                    0x02, 0x08};
                                super.m_objOutstream.write( reset, 0, reset.length );

                            }catch( IOException eBy ){
                                continue;
                            }
                            break;
                        }while( true );

                        // An offset of -1 in the event marks this CTS recovery rather than a flow
                        // timeout.
                        if( super.m_vOutputErrorListener != null && 
                                super.m_vOutputErrorListener.contains( objectReq )){
                            OutputErrorEvent errorevent = new OutputErrorEvent( 
                                    this, iOutputID, -1 );
                            (( OutputErrorListener )objectReq).outputErrorAvailable( errorevent );
                        }

                        try{
                            Thread.sleep( 100 );
                        }catch( Exception eBy ){}

                        // Offset and length are reset and the loop exits. The request is not
                        // resent, and no OutputEmptyEvent follows.
                        m_iOffset = 0;
                        m_iDataLength = m_Data.length;
                        bResponse = false; 
                        break;

                    }
                    // a moving offset is returned to original
                    m_iOffset -= iLen;
                    // a substracted length is returned to original
                    m_iDataLength += iLen;
                    continue;
                }// try{

            }

            /* when the output process was close, 
             *before return to the caller invokes it moves  
             */
            if( m_closing == true ){
                // is not support windows
                if( m_bWindows == false ){
                    try{
                        // Waits an estimated line time per byte for the baud index. For example,
                        // 100 bytes at index 7 wait 100 ms, and at index 0 they wait 6700 ms.
                        Thread.sleep( (long)( iOrgLength * ( new double[]{
                            67.0, 34.0, 17.0, 9.0, 5.0, 3.0,
                            2.0, 1.0, 0.5, 0.4, 0.3} )[ m_iBPS ]) );
                    }catch( Exception e ){/*not process*/}
                }
                super.m_bOutputData = false;
                return;
            }
            // notify the output completion
            if( super.m_vOutputEmptyListener != null && 
                    super.m_vOutputEmptyListener.contains( objectReq ) && 
                    bResponse == true ){
                // Sent only when the request is registered and no CTS recovery happened.
                OutputEmptyEvent emptyevent = new OutputEmptyEvent( 
                        this, iOutputID * iError );
                (( OutputEmptyListener )objectReq).outputEmptyAvailable( emptyevent );
            }
            super.m_bOutputData = false;

        } // if( objData != null )
        // Also reached when the queue is empty, which makes outputData a no-op.
        m_Data = null;
        return;

    } /* protected void outputData() { */

    /**
     * check the flowcontrol
     * @param iFlow flowcontrol type the value
     */

    protected boolean checkFlowControl( int iFlow ){

        // 1 waits on DSR and 2 waits on CTS. Any other value never blocks.
        boolean bFlow = true;	

        // check the FlowControl
        if( iFlow == 1 )
            bFlow = m_serialPort.isDSR();
        else if( iFlow == 2 )
            bFlow = m_serialPort.isCTS();

        return bFlow;

    } /* protected boolean checkFlowControl( int iFlow ) { */

    /**
     * close the serial comm port
     */
    protected void closeCommPort(){

        // Lets outputData give up on flow timeouts so the drain loop below can finish.
        m_closing = true;

        // wait until the queued data is transmitted
        while( true ){
            // No time limit applies: closing blocks until the queue is empty and no request is
            // being sent.
            if( super.m_outputInfo.getSize() == 0
                    && !super.m_bOutputData )
            {
                break;
            }
            try{
                Thread.sleep( 10 );
            }catch( InterruptedException e ){}
        }
        // Listener removal comes first so no new serialEvent starts; the wait below covers one
        // that is already running.
        m_serialPort.removeEventListener();

        // remove if port recives the data
        try{
            m_serialPort.notifyOnDataAvailable( false );
            // remove if port overrun the error
            m_serialPort.notifyOnOverrunError( false );
            // remove if port changes the line status

            if( m_bIBMJDK || m_bSerialEventThread ){
                if( m_lineThread != null ){
                    // stopThread ends the loop, and interrupt wakes its 10 ms sleep early.
                    m_lineThread.stopThread();
                    m_lineThread.interrupt();
                    for( int i = 0; i < 20; i++ ){
                        if( !m_lineThread.isAlive()){
                            break;
                        }
                        try{
                            Thread.sleep( 100 );
                        }catch(Exception e){ }
                    }

                    // if the thread not finish, thread stop.
                    if( m_lineThread.isAlive()){
                        // Waits at most 20 × 100 ms = 2 s for the poller to exit, then force-stops
                        // it.
                        m_lineThread.stop();
                    }
                    m_lineThread = null;
                }

            }else {
                m_serialPort.notifyOnDSR( false );
                // remove if port changes the line status
                m_serialPort.notifyOnCTS( false );
            }
            // remove if port parity the error
            m_serialPort.notifyOnParityError( false );
            // remove if port framing the error
            m_serialPort.notifyOnFramingError( false );
        }catch( Throwable e ){}

        // The port must not close while serialEvent may still read its stream.
        while( true ){
            if( m_bSerialEvent != true ){
                break;
            }
            try{
                Thread.sleep( 10 );
            }catch( InterruptedException e ){}
        }

        ( ( CommPort )m_serialPort ).close();

        // Reset so a later output on this object is not treated as closing.
        m_closing = false;

    } /* protected void closeCommPort() { */

    /**
     * get the baurate
     * @return baudrate.
     */
    public int getBaudRate(){
        // Returns -1 only if the index is outside the table; openCommPort always clamps it into
        // range.
        int iBaudRate = -1;
        try{
            iBaudRate = m_Bps[ m_iBPS ];
        }catch(Exception e ){}	//not process

        return iBaudRate;
    } /* public int getBaudRate() { */

    /**
     * does nothing for the serial port
     */
    public void clearPortBuffer(){
    }

    /**
     * get the flowcontrol
     * @return m_iFlowControl flowcontrol property 
     */
    protected int getFlowControl(){        
        return m_iFlowControl;

    } /* protected int getFlowControl() { */

    //---------------------------------------------------
    // LineStatusThread Class
    //---------------------------------------------------
    // polls the DSR / CTS line status and fires LineStatusEvents
    static class LineStatusThread extends Thread{
        /**
         * Volatile so stopThread, called from another thread, ends the loop.
         */
        volatile boolean m_bRun;
        boolean m_bLastDSR;
        boolean m_bLastCTS;
        boolean m_EventDSR;
        boolean m_EventCTS;
        private final SerialComm serialComm;

        LineStatusThread( SerialComm sc ){
            serialComm = sc;
            m_bRun = true;
            m_EventDSR = true;
            m_EventCTS = true;
        }

        public void stopThread(){
            m_bRun = false;
        }

        public void setDSRNotify( boolean bStatus ){
            m_EventDSR = bStatus;
        }

        public void setCTSNotify( boolean bStatus ){
            m_EventCTS = bStatus;
        }

        /**
         * Events here use the thread object as their source, not the SerialComm.
         */
        public void run(){
            m_bRun = true;

            m_bLastDSR = serialComm.m_serialPort.isDSR();
            m_bLastCTS = serialComm.m_serialPort.isCTS();

            // check the line status every 10ms
            // but DSR is chatter.
            // so DSR off is reported only after it stayed off for m_iIntervalTime.
            long lTimerTime = 0;
            // If DSR is already off at start, the debounce timer runs, so off is reported after
            // m_iIntervalTime.
            if( m_bLastDSR == false ){
                lTimerTime = System.currentTimeMillis();
            }

            while( m_bRun == true ){
                // Every exception is swallowed, including the interrupt from closeCommPort. The
                // loop ends only when m_bRun is false.
                try{
                    if( m_EventDSR == true ){ 
                        // check the DSR only
                        if( m_bLastDSR != serialComm.m_serialPort.isDSR()){
                            // DSR check the timer
                            if( serialComm.m_serialPort.isDSR() == false ){
                                // DSR going off only starts the timer. DSR coming on is reported
                                // at once and cancels a pending off report.
                                lTimerTime = System.currentTimeMillis();
                            }else{
                                lTimerTime = 0;
                            }
                            m_bLastDSR = serialComm.m_serialPort.isDSR();

                            // generate DSR Event
                            if( serialComm.m_vDSRListener != null ){
                                // Only an on transition is reported here; off waits for the
                                // debounce below.
                                if( serialComm.m_serialPort.isDSR() == true 
                                        && !serialComm.m_vDSRListener.isEmpty()){
                                    Enumeration en = serialComm.m_vDSRListener.elements();
                                    LineStatusEvent lineEvent = new LineStatusEvent( 
                                            this, 4 , m_bLastDSR);

                                    while( en.hasMoreElements() ){
                                        (( LineStatusListener )
                                         en.nextElement()).lineStatusAvailable( lineEvent );
                                    }
                                }
                            }// end DSR status
                        } 	// m_bLastDSR != serialComm.m_serialPort.isDSR()

                        // if DSR is false.
                        if( serialComm.m_vDSRListener != null &&
                                serialComm.m_serialPort.isDSR() == false &&
                                lTimerTime != 0)
                        {
                            // Off is reported once after DSR stays off for m_iIntervalTime. For
                            // example, off at t=0 and still off at t=50 ms gives one false event.
                            if( System.currentTimeMillis() >= 
                                    lTimerTime + serialComm.m_iIntervalTime)
                            {
                                lTimerTime = 0;
                                if( !serialComm.m_vDSRListener.isEmpty()){
                                    Enumeration en = serialComm.m_vDSRListener.elements();
                                    LineStatusEvent lineEvent = new LineStatusEvent( 
                                            this, 4 , m_bLastDSR);

                                    while( en.hasMoreElements()){
                                        (( LineStatusListener )
                                         en.nextElement()).lineStatusAvailable( lineEvent );
                                    }
                                }
                            }
                        }
                    } //if( m_EventDSR == true )

                    // generate CTS Event
                    if( m_EventCTS == true ){
                        // check the CTS only
                        if( m_bLastCTS != serialComm.m_serialPort.isCTS()){
                            // CTS has no debounce: each change seen by the 10 ms poll is reported
                            // at once.
                            m_bLastCTS = serialComm.m_serialPort.isCTS();

                            // generate CTS Event
                            if( serialComm.m_vCTSListener != null ){
                                if( !serialComm.m_vCTSListener.isEmpty()){
                                    Enumeration en = serialComm.m_vCTSListener.elements();
                                    LineStatusEvent lineEvent = new LineStatusEvent( 
                                            this, 3 , m_bLastCTS);

                                    while( en.hasMoreElements()){
                                        (( LineStatusListener )
                                         en.nextElement()).lineStatusAvailable( lineEvent );
                                    }
                                }
                            } /* end CTS status */
                        } /* m_bLastCTS != serialComm.m_serialPort.isCTS() */
                    }// if( m_EventCTS == true )

                    //<< sleep 
                    Thread.sleep( 10 );

                }catch( Exception e){//no process.
                }
            }// while( m_bRun == true ){

        } // run()

    }// LineStatusThread

}/* public class SerialComm extends Comm implements ISerialComm, 
    SerialPortEventListener { */
