package jp.co.calvanor.jpos180.scan;

import java.awt.Frame;
import java.util.Vector;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.comm.SerialComm;
import jp.co.calvanor.jpos180.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos180.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos180.comm.events.InputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.InputErrorListener;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonScanConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;

import jpos.JposConst;
import jpos.JposException;
import jpos.ScannerConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService18;

/**
 * Base JavaPOS scanner service over a serial port. Subclasses supply symbology reading, decoding,
 * power capability and input framing (checkInput), and hand complete labels to handleData.
 */
public abstract class BaseScannerService extends CommonService implements
       ScannerService18, JposConst, ScannerConst, EpsonScanConst, DataUpdateListener,
       InputErrorListener, LineStatusListener, PowerStatusListener
{

    protected static final int MAX_BARCODE_LENGTH = 255;
    protected IComm m_BaseCommPort = null;
    protected String m_strPortName = null;
    protected int m_iDataCount;
    protected byte[] ma_nScanData     = null;
    protected String m_strStoredData  = null;
    protected byte[] ma_nScanDataLabel;
    protected int    m_iScanDataType;
    protected boolean m_bCapStatisticsReporting = false;
    protected boolean m_bCapUpdateStatistics = false;
    protected DeviceStatistics m_Statistics = null;
    protected String m_strCategory = "";

    protected boolean m_bAutoDisable;
    protected boolean m_bDecodeData = false;
    protected boolean m_bDataLengthPresent = false;
    protected boolean m_bLineHighOnTransmission = false;
    protected boolean m_bSymbologyIDPresent = true;

    private int     m_iBaudRate = -1;

    /**
     * Shared by every instance of every subclass: one vector of PortInfo per port type, so
     * PortType must be 0 to 3. Entries are never removed; claim and release only toggle their
     * claimed flag.
     */
    protected static Vector[] g_Claimed = {
        new Vector(0),
        new Vector(0),
        new Vector(0),
        new Vector(0) };

    protected boolean m_bCheckHealthMode = false;  //indicates checkhealth in progress
    protected HealthDialog m_HealthDialog = null;  //health for blocking dlg
    /**
     * Holds raw label strings in arrival order. m_iDataCount must stay equal to its size.
     */
    protected Vector m_DataQ = new Vector(0);      // Stores (string) data

    protected int m_iCommErrorCount = 0;
    /**
     * A first byte of 0 means no header is expected. checkForHeader, checkPrefix and handleData
     * all test only element 0.
     */
    protected byte[] ma_nHead = { 0 };
    protected byte[] ma_nTerm = { 13 }; // carriage return

    protected abstract void readSymbologies();
    protected abstract void decode(String strBarcodeData);
    protected abstract void setCapPowerReporting();
    protected abstract void checkInput(String strData);


    /**
     *  <p><code>initializeVariables</code> sets all variables to their default
     * states prior to open of the connection.</p>
     */
    private void initializeVariables() {
      // Runs before readJSD on every open, so these are the defaults that any JSD entry overrides.
      m_iPortType = 0;
      m_bOpened = false;
      m_bClaimed = false;
      m_iState = JPOS_S_IDLE;
      m_bAutoDisable = false;
      m_bDeviceEnabled = false;
      m_bDataEventEnabled = false;
      m_bFreezeEvents = false;
      m_strCheckHealthText = "";
      m_bCheckHealthMode = false;
      m_iDataCount = 0;
      m_DataQ = new Vector(0);
      m_bDecodeData = false;
      ma_nScanData = new byte[0];
      ma_nScanDataLabel = new byte[0];
      m_iScanDataType = 0;
      m_bDataLengthPresent = false;
      m_bLineHighOnTransmission = false;
      m_bSymbologyIDPresent = true;
    }

    /**
     *  <p><code>readJSD</code> initalizes all class variables with appropriate
     * values from the JavaPOS Support Document.</p>
     *
     * @param logicalName Name of the JPOS device being used
     */
    private void readJSD( String logicalName ) throws JposException {
      // The outer catch means no failure here ever reaches open. A bad or missing entry leaves the
      // earlier default in place.
      try {
          String strTemp = null;

          // the PortType property is used for CommInterface
          try {
            // Each property has its own try, so one missing or unparsable entry does not skip the
            // ones after it.
            m_iPortType = Integer.parseInt(
               (String) m_JposEntry.getPropertyValue("PortType") );
          } catch( Exception e ) {}

          // Reset the baud rate; it is only read for port type 0
          m_iBaudRate = -1;

          // BaudRate is read only for port type 0. Otherwise it stays -1 and setDeviceEnabled uses
          // its 1000 ms default wait.
          if( m_iPortType == 0 ) {
            try {
              m_iBaudRate = Integer.parseInt(
                (String) m_JposEntry.getPropertyValue("BaudRate") );
            } catch( Exception e ) {}
          }

          try {
            strTemp = (String) m_JposEntry.getPropertyValue("LogicalDevice");
          } catch( Exception e ) {}

          try {
            m_strPortName = (String)
                m_JposEntry.getPropertyValue( "PortName" );
          } catch( Exception e ) {}

          try {
            if( !((String) m_JposEntry.getPropertyValue("PhysicalDevice")).
                    equals(m_strPhysicalDeviceName) ) {
                throw JposExceptionEx.getObject( JPOS_E_NOEXIST );
            }
          } catch( Exception e ) {}

          try {
            m_bCheckedDeviceEnabled  = (Integer.parseInt((String)
              m_JposEntry.getPropertyValue("CheckDeviceEnabled")) != 0);

          } catch( Exception e ) {}

          try {
            m_bDataLengthPresent     = (Integer.parseInt((String)
               m_JposEntry.getPropertyValue("DataLengthPresent")) != 0);
          } catch( Exception e ) {}

          try {
            m_bLineHighOnTransmission
                        = (Integer.parseInt((String)
                m_JposEntry.getPropertyValue("LineHighOnTransmission")) == 0);
          } catch( Exception e ) {}

          // Called after the port and line settings are read and before the symbology settings.
          setCapPowerReporting();

          try {
            m_bSymbologyIDPresent    = (Integer.parseInt((String)
                       m_JposEntry.getPropertyValue("SymbologyIDPresent")) != 0);
          } catch( Exception e ) {}

          try {
            m_strCategory = (String) m_JposEntry.getPropertyValue("deviceCategory");
          } catch( Exception e ) {
            // Use the default value if an invalid Category property is found
            m_strCategory = "Scanner";
          }

          // Runs last, after every other JSD field has been set.
          readSymbologies();

      } catch( Exception e ) {
      }
    }

    /**
     *  <p><code>open</code> enables communication with jpos services.</p>
     *
     * @param String logical device name
     * @param EventCallbacks jpos event callbacks
     */
    public synchronized void open( String logicalName, EventCallbacks cb )
                                            throws JposException   {
      // A second open without close is rejected. State is not reinitialised.
      if (m_bOpened)
          throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1003 );
      initializeVariables();
      readJSD( logicalName );
      m_bCheckedDataEventEnabled  = true;
      startJposEventThread( cb );
      // Set only after the event thread has started. If anything earlier throws, the service stays
      // unopened.
      m_bOpened = true;
    }

    /**
     *  <p><code>close</code> disables communication with jpos services.</p>
     *
     */
    public synchronized void close() throws JposException  {
      checkOpened();
      // Releases first, so the port is closed and the shared claim flag cleared before teardown.
      if( m_bClaimed ) release();
      super.close();
      m_bOpened = false;
      m_iState =  JPOS_S_CLOSED;
      m_BaseCommPort = null;
      m_HealthDialog = null;
      m_DataQ.removeAllElements();
      m_DataQ = null;
    }

    /**
     *  <p><code>claim</code> obtains an exclusive-use lock on the device.</p>
     * If a lock cannot be obtained, an exception will be thrown.
     *
     * @param int time-out for claim
     */
    public synchronized void claim( int nTimeout ) throws JposException {
      int iIndex = -1;
      checkOpened();

       // -1 means wait forever. Any other negative value is illegal.
       if( nTimeout < -1 ) {
           throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
       }

      // Claiming again from the owning instance is a no-op.
      if( m_bClaimed ) return;

      long lStart = System.currentTimeMillis();


      // do-while, so a timeout of 0 still makes exactly one attempt. The loop polls every 10 ms
      // until the timeout runs out.
      do {
          boolean bFree;
          synchronized( g_Claimed[m_iPortType] ) {
          iIndex = getPortNameIndex(); // Has the PortName been claimed already?

          // Port names are stored in an array per port type
          // This PortName does not exist in array yet so create it to handle
          if( iIndex == -1 ) {
            PortInfo pc = new PortInfo( m_strPortName );
            // The entry is registered unclaimed. The check below claims it.
            g_Claimed[m_iPortType].addElement( pc );
            iIndex = getPortNameIndex();
          }

          // Marked claimed before portOpen, so other instances see the port as taken while it
          // opens. The flag is cleared again if opening fails.
          bFree = !( (PortInfo) g_Claimed[m_iPortType].elementAt( iIndex ) ).getClaimed();
          if( bFree ) {
            ( (PortInfo) g_Claimed[m_iPortType].elementAt( iIndex ) ).setClaimed( true );
          }
          }
          if( bFree ) {
            m_BaseCommPort = null;
            try {
              m_BaseCommPort = (SerialComm) ((ICommControl) CommControl.instance()).
                           portOpen(m_iPortType,m_strPortName,m_JposEntry);
              ((SerialComm)m_BaseCommPort).setFlowControl(false);
            } catch (CommControlException cce) {
              if( m_BaseCommPort != null ) {
                try {
                  m_BaseCommPort.portClose();
                } catch (CommControlException cce2) {}
              }
              ( (PortInfo) g_Claimed[m_iPortType].elementAt( iIndex ) ).setClaimed( false );
              throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,
                  cce.getResultCode() );
            }
            m_bClaimed = true;
            return;
          }
          try {
            Thread.sleep(10);
          } catch (Exception ex) {}

      } while( ( System.currentTimeMillis() - lStart ) < nTimeout ||
               nTimeout == -1 );

      throw JposExceptionEx.getObject( JPOS_E_TIMEOUT, "Unable to get Exclusive Access" );
    }

    /**
     *  <p><code>release</code> releases exclusive-use lock of the device.</p>
     *
     */
    public synchronized void release() throws JposException {
      checkOpened();

      if( !m_bClaimed ) {
          throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1004 );
      }
      // Disabling first detaches the data, error and line listeners before the port is closed.
      if( m_bDeviceEnabled ) {
          setDeviceEnabled(false);
      }

      try {
        m_BaseCommPort.clearReadData();
      } catch (CommControlException cce) {
      }
      try {
        m_BaseCommPort.portClose();
      } catch (CommControlException cce) {
        throw new JposException( JPOS_E_ILLEGAL, 1101 );
      }
      // The shared flag is cleared only after portClose succeeds.
      int iIndex = getPortNameIndex(); // gets associated PortName

      if( iIndex != -1 )  // if port name found, release the claimed status
        ((PortInfo)g_Claimed[m_iPortType].elementAt(iIndex)).setClaimed(false);

      m_bClaimed = false;
      // Drops undelivered labels and pending events so the next claim starts empty.
      m_DataQ.removeAllElements();
      m_JposEventQueue.clearAll();
      m_iDataCount = 0;
      m_iState = JPOS_S_IDLE;
    }

    /**
     *  <p><code>setDeviceEnabled</code> initiates/terminates connection with
     * scanner.</p>
     *
     * @param boolean true to open device, false to close device.
     */
    public synchronized void setDeviceEnabled( boolean bValue )
                           throws JposException {
      checkOpenClaim();;
      long lBusyWaitTime;
      int iInitialState = 0;

      // Setting the current value again does nothing, including the flow-control change.
      if( m_bDeviceEnabled == bValue ) return;

      // Flow control follows the enable state: on while enabled, off while disabled. claim turns
      // it off.
      try {
          ((SerialComm)m_BaseCommPort).setFlowControl(bValue);
      } catch (CommControlException cce) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,"Unable to set Flow control");
      }

      if( !bValue ) {
        m_BaseCommPort.removeDataUpdateListener(this );
        m_BaseCommPort.removeInputErrorListener(this );
        if( m_iCapPowerReporting != JPOS_PR_NONE &&
            m_iPowerNotify == JPOS_PN_ENABLED )
            {
            m_BaseCommPort.removeLineStatusListener(this, 3);
            m_iPowerState = JPOS_PS_UNKNOWN;
        }

        m_bDeviceEnabled = false;
        notifyJposEvent();

      } else {

        // The line-status check applies only when LineHighOnTransmission is false. Without it, a
        // low or unreadable line refuses enable with OFFLINE.
        if( !m_bLineHighOnTransmission ) {
          try {
            if( !m_BaseCommPort.getLineStatus(3) ) {
              throw JposExceptionEx.getObject (JPOS_E_OFFLINE,
                  "The device is busy or off-line.");
            }
          } catch( CommControlException cce ) {
            throw JposExceptionEx.getObject( JPOS_E_OFFLINE,
                "The device is busy or off-line.");
          }
        }

        // Settle time before listeners are attached. Any data arriving during this wait is not
        // delivered to this service.
        lBusyWaitTime = 1000; // Default for all baudrates, time in mseconds
        if( m_iBaudRate > 0 && m_iBaudRate < 7 ) {

          // Halves per step of the BaudRate setting: 1 gives 3520 and 2 gives 1760, both capped at
          // 1000. 3 gives 880, 4 gives 440, 5 gives 220, 6 gives 110. 7 or more gives 55.
          lBusyWaitTime = (110) * (64 >> m_iBaudRate);
          if( lBusyWaitTime > 1000 ) lBusyWaitTime = 1000;

        } else if( m_iBaudRate >= 7) {

            lBusyWaitTime = 55;
        }

        try{
          Thread.sleep(lBusyWaitTime);
        }catch(InterruptedException e ){}

        m_BaseCommPort.addDataUpdateListener(this);
        m_BaseCommPort.addInputErrorListener(this);

        if( m_iCapPowerReporting != JPOS_PR_NONE &&
            m_iPowerNotify == JPOS_PN_ENABLED ) {
            // The power state is sampled from the same line right after the listener is added. An
            // unreadable line leaves it UNKNOWN and queues no event.
            m_BaseCommPort.addLineStatusListener(this, 3);
            try {
            if( m_BaseCommPort.getLineStatus(3) ) {
              iInitialState = m_iPowerState=JPOS_PS_ONLINE;
            } else {
              iInitialState = m_iPowerState=JPOS_PS_OFF_OFFLINE;
            }
            }catch( CommControlException cce ) {
              m_iPowerState=JPOS_PS_UNKNOWN;
            }
        }
        m_bDeviceEnabled = true;
        notifyJposEvent();
        // The initial StatusUpdateEvent is queued only after enable completes, so it follows the
        // enable in the event stream.
        if(m_iPowerState != JPOS_PS_UNKNOWN){
          addEventObject( new StatusUpdateEvent( m_EventSource, iInitialState ));
        }
      }
    }

    /**
     *  <p><code>getDeviceEnabled</code> returns current state of the scanner.
     *</p>
     */
    public boolean getDeviceEnabled() throws JposException {
      checkOpenClaim();
      return m_bDeviceEnabled;
    }

    /**
     *  <p><code>setDataEventEnabled</code> enables/disables input from the
     * scanner.</p>
     *
     * @param boolean true to enable, false to disable input.
     */
    public synchronized void setDataEventEnabled(boolean bValue)
                                            throws JposException {
      checkOpened();
      if( m_bDataEventEnabled != bValue ) {
        m_bDataEventEnabled = bValue;
        notifyJposEvent();
      }
    }

    /**
     *  <p><code>checkExclusiveAccess</code> checks to see if exclusive access
     * has been given to another application.</p>
     *
     * @throws JposException
     */
    protected void checkExclusiveAccess() throws JposException {
      int iIndex = getPortNameIndex(); // Does port exists?

      // Passes if this instance holds the claim, if the port was never registered, or if no one
      // holds it. It throws only when another instance holds it.
      if( m_bClaimed || iIndex == -1 ||
          !((PortInfo)g_Claimed[m_iPortType].elementAt(iIndex)).getClaimed() )
          return;

      throw JposExceptionEx.getObject( JPOS_E_CLAIMED );
    }

    /**
     *  <p><code>clearInput</code> clears input from the scanner's buffer.</p>
     *
     */
    public synchronized void clearInput() throws JposException {
      checkOpenClaim();

      try {
        m_BaseCommPort.clearReadData();
      } catch (CommControlException cce) {}

      // Both the queue and the count are reset here, together with the error state that
      // handleError set.
      if( m_iDataCount > 0 ) {
          m_DataQ.removeAllElements();
      }

      m_JposEventQueue.clearInput();
      m_iDataCount = 0;
      // Returning to IDLE lets dataUpdateAvailable accept input again after an error.
      m_iState = JPOS_S_IDLE;
    }

    /**
     *  <p>checkHealth</code> returns the health of the scanner.</p>
     *
     * @param int level: INTERNAL, EXTERNAL, INTERACTIVE.
     */
    public synchronized void checkHealth( int level ) throws JposException {
      checkOpenClaimEnable();
      
      // Only the interactive level is supported. Internal and external levels are refused.
      switch( level ) {
        case JPOS_CH_EXTERNAL:
        case JPOS_CH_INTERNAL:
          throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1006 );
        
        case JPOS_CH_INTERACTIVE:
          Frame baseFrame = new Frame();  
          
          m_HealthDialog = new HealthDialog( this,
                                             baseFrame,
                                             "POS Scanner CheckHealth",
                                             null );

          m_HealthDialog.setString("Scan Barcode");
          m_HealthDialog.setLocation(40, 40);
          // True only while show() runs. During that time handleData and inputErrorAvailable route
          // scans and errors to the dialog instead of the queue.
          m_bCheckHealthMode = true;
          m_HealthDialog.show();
          m_bCheckHealthMode = false;

          // An error recorded by the dialog is both stored in the health text and rethrown.
          JposException jexc = m_HealthDialog.getJposException();

          if( jexc != null ) {
            m_strCheckHealthText = "Interactive HCheck: Error - " +
                                   jexc.getMessage();
            baseFrame.dispose();
            throw jexc;

          } else {
            m_strCheckHealthText = "Interactive HCheck: " +
                                   m_HealthDialog.getString();
          }

          baseFrame.dispose();
          break;
        default:
          throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
      }
    }

    /**
     *  <p>actionCheckHealth</code> dialog cancelled.</p>
     *
     * @throws JposException
     */
    protected void actionCheckHealth() throws JposException {
    }

    /**
     *  <p>retrieveStatistics</code> retrieves statistical information from the
     * scanner.  The first element of buff holds the item names and receives
     * the retrieved statistics.</p>
     *
     * @param String statistics buffer.
     */
    public synchronized void retrieveStatistics(String[] buff)
                                                    throws JposException {
      checkOpenClaimEnable();

      if( !m_bCapStatisticsReporting || m_Statistics == null ) {
          throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
      }

      // buff[0] carries the requested item names in and the statistics result out. A null element
      // is rejected.
      if( buff[0] == null ) {
          throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
      }

      try {
        buff[0] =
        m_Statistics.retrieveStatistics( m_strCategory, buff[0] );
      } catch(JposException e) {
        throw e;
      }
    }

    /**
     *  <p>updateStatistics</code> updates statistical information.</p>
     *
     * @param String statistics buffer.
     */
    public synchronized void updateStatistics(String buff)
                                              throws JposException {
      checkOpenClaimEnable();
      if( !m_bCapUpdateStatistics ) {
        throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
      }
      // Updating needs both capabilities and a statistics object. Each gap gives the same error
      // code.
      if( (!m_bCapStatisticsReporting) || (m_Statistics==null) ) {
        throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
      }
      if( buff == null ) {
          throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
      }
      try{
        m_Statistics.updateStatistics( m_strCategory, buff );
      } catch(JposException e){
        throw e;
      }
    }

    /**
     *  <p>resetStatistics</code> resets the specified scanner statistics.</p>
     *
     * @param String the buff.
     */
    public synchronized void resetStatistics(String buff)
                                             throws JposException {
      checkOpenClaimEnable();
      if( !m_bCapUpdateStatistics ) {
        throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
      }
      if( (!m_bCapStatisticsReporting) || (m_Statistics==null) ) {
        throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
      }
      if( buff == null ) {
          throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
      }
      try {
        m_Statistics.resetStatistics(m_strCategory,buff);
      } catch(JposException e) {
        throw e;
      }
    }

    /**
     *  <p>dataUpdateAvailable</code> DataUpdateEvent interface handler.</p>
     *
     * @param DataUpdateEvent CommControl DataUpdateEvent reference.
     */
    public void dataUpdateAvailable( DataUpdateEvent due ) {

      // Input is dropped while in the error state. It resumes only after clearInput, which
      // fireErrorEvent calls for input or clear errors.
      if( m_iState == JPOS_S_ERROR || !m_bDeviceEnabled )
      {
        return;
      }

      checkInput( new String(due.getData()) );
    }

    /**
     *  <p>handleData</code> checks to see if header/terminator is enabled, if
     * so ensures valid complete barcode has been received, posts a data event
     * to jpos if so.</p>
     *
     * @param String bytes read.
     */
    protected void handleData( String strData ) {

      // A label without the expected first header byte becomes a read error. With a header
      // configured, strData must not be empty, because checkForHeader reads charAt(0).
      if( !checkForHeader(strData) ) {

              if( m_bCheckHealthMode ) {
                m_HealthDialog.setResultString("Error - Scanner Read Error");
                m_HealthDialog.setTextinText("Scanner Read Error");
                return;
              }

              handleError( 6002 );
              return;
      }

      if( m_bCheckHealthMode ) {
          int nHeadLength = 0;
          // Strips the header before display. This assumes a header of ma_nHead.length characters
          // at the start of strData.
          if( ma_nHead[0] != 0 ) { nHeadLength = ma_nHead.length; }
          String strDispData = strData.substring(nHeadLength);
          m_HealthDialog.setResultString("Complete");
          m_HealthDialog.setTextinText(strDispData);
          return;
      }


      // AutoDisable turns the device off before the label is queued. The label is still delivered.
      if (m_bAutoDisable) {
        try {
          setDeviceEnabled(false);
        } catch (JposException jpe) {
        }
      }

      m_DataQ.addElement(strData); // Add barcode data
      m_iDataCount += 1;
      addEventObject( new DataEvent( m_EventSource, 0 ) );
    }

    /**
     *  <p>checkForHeader</code> checks to see if the specified header is present
     * in the specified string.</p>
     *
     * @param String string that may contain a header.
     */
    private boolean checkForHeader( String strBarcode ) {
      // With no header configured, every string passes.
      if( ma_nHead[0] == 0 || ( (char) ma_nHead[0] == strBarcode.charAt(0) ) ) {
        return true;
      } else
        return false;
    }

    /**
     *  <p>getPortNameIndex</code> returns index of specified port.</p>
     *
     */
    protected int getPortNameIndex() {
      try {

          // Matching is by port name within the current port type only, so the same name under two
          // port types is two separate locks.
          for( int i = 0 ; i < g_Claimed[m_iPortType].size() ; i++ ) {
            if( ( (PortInfo) g_Claimed[m_iPortType].elementAt( i ) ).getPortName().
                equals( m_strPortName ) )
                return i;
          }
          return -1;
      } catch( NullPointerException npe ) {}
      return -1;
    }

    /**
     *  <p>handleError</code> error handler for jpos.</p>
     *
     * @param int error code.
     */
    protected void handleError( int iErrorStatus ) {
      m_iState = JPOS_S_ERROR;
      ErrorEvent ee = null;

      // With labels still queued, the first event (CONTINUEINPUT at the INPUT_DATA locus) lets
      // them still be delivered. The second event (6003, CLEAR at the INPUT locus) follows it.
      if( m_iDataCount > 0 ) {
          ee  = new ErrorEvent(m_EventSource,JPOS_E_FAILURE,iErrorStatus,
            JPOS_EL_INPUT_DATA,JPOS_ER_CONTINUEINPUT);
          addEventObject(ee);

          ee = new ErrorEvent(m_EventSource,JPOS_E_FAILURE,6003,
            JPOS_EL_INPUT,JPOS_ER_CLEAR);
          addEventObject(ee);
      } else {
          ee  = new ErrorEvent(m_EventSource,JPOS_E_FAILURE,iErrorStatus,
            JPOS_EL_INPUT,JPOS_ER_CLEAR);
          addEventObject(ee);
      }
    }

    /**
     *  <p>outputErrorAvailable</code> dummy handler (we don't write to
     * scanner).</p>
     *
     * @param OutputErrorEvent output error event reference.
     */
    public void outputErrorAvailable(OutputErrorEvent ooe) {
    }

    /**
     *  <p>outputEmptyAvailable</code> dummy handler (we don't write to
     * scanner).</p>
     *
     * @param OutputEmptyEvent output empty event reference.
     */
    public void outputEmptyAvailable(OutputEmptyEvent ooe) {
    }

    /**
     * <p><code>lineStatusAvailable</code> handler signals that a line status
     * event occured.</p>
     *
     * @param LineStatusEvent line status event reference.
     */
    public void lineStatusAvailable(LineStatusEvent lse) {
       int iNewState=0;
       boolean fNotify = false;
      // An event is queued only on a change between ONLINE and OFF_OFFLINE. From UNKNOWN, the
      // state is updated silently.
      if(lse.getValue()) {
         if(m_iPowerState == JPOS_PS_OFF_OFFLINE) fNotify = true;
         iNewState = m_iPowerState=JPOS_PS_ONLINE;
      } else {
         if(m_iPowerState == JPOS_PS_ONLINE) fNotify = true;
         iNewState = m_iPowerState=JPOS_PS_OFF_OFFLINE;
      }
      if(fNotify){
        addEventObject( new StatusUpdateEvent( m_EventSource, iNewState ));
      }

    }

    /**
     * <p><code>powerStatusAvailable</code> handler signals that a power status
     * event occured.</p>
     *
     * @param PowerStatusEvent power status event reference.
     */
    public void powerStatusAvailable(PowerStatusEvent pse) {
    }

    /**
     *  <p><code>fireDataEvent</code> passes data to jpos services, base method
     * simply removes data from queue and disables events.</p>
     *
     * @param DataEvent data to pass along to jpos services.
     */
    protected void fireDataEvent(DataEvent de) {
      // Makes sure we are in sync with queue
      if( m_iDataCount  == 0 ) {
        // Guards against a queued DataEvent whose label was removed by clearInput or release.
        return;
      }

      // The oldest label is decoded into the scan data properties before it is removed and before
      // the application is called back.
      decode((String)m_DataQ.elementAt(0));
      m_DataQ.removeElementAt(0);
      m_iDataCount -= 1;

      try{
        // Each delivered label turns DataEventEnabled off. The application must set it again to
        // receive the next label.
        setDataEventEnabled(false);
      }catch ( JposException jpe ){}

      cb.fireDataEvent(de);
    }

    /**
     *  <p><code>fireErrorEvent</code> passes error event to jpos, checks to
     * see if error is input or output and notifies plaintext error handler as
     * necessary.</p>
     *
     * @param ErrorEvent error that occured.
     */
    protected void fireErrorEvent( ErrorEvent ee ) {
      // An input error arriving while labels are queued is put back on the event queue rather than
      // fired.
      if( ee.getErrorLocus() == JPOS_EL_INPUT && m_iDataCount >= 1 ) {
        addEventObject( ee );
        return ;
      } else if( ee.getErrorLocus() == JPOS_EL_INPUT_DATA && m_iDataCount == 0 ) {
        ee  = new ErrorEvent(m_EventSource,ee.getErrorCode(), ee.getErrorCodeExtended(),
            JPOS_EL_INPUT,JPOS_ER_CLEAR);
      }


      cb.fireErrorEvent( ee );

      // After the application sees an input or clear error, the queue and the error state are
      // reset through clearInput.
      if( ee.getErrorLocus()   == JPOS_EL_INPUT ||
          ee.getErrorResponse() == JPOS_ER_CLEAR ) {
        try {
          clearInput();
        } catch( JposException jpe ){}
      }
    }

    /**
     *  <p><code>fireOutputCompleteEvent</code> no-op, since we don't write to
     * the device.</p>
     *
     * @param OutputCompleteEvent output complete event reference.
     */
    protected void fireOutputCompleteEvent( OutputCompleteEvent oce ) {
    }

    /**
     *  <p><code>getAutoDisable</code> returns the state of autoDisable,
     * indicating is data events should be automatically disable.</p>
     *
     */
    public boolean getAutoDisable() throws JposException{
        checkOpened();
        return m_bAutoDisable;
    }

    /**
     *  <p><code>setAutoDisable</code> sets the autoDisable status, indicating
     * if data events should be automatically disabled.</p>
     *
     * @param boolean true to disable data events after each input, false to
     * leave enabled.
     */
    public void setAutoDisable(boolean bValue) throws JposException{
        checkOpened();
        if( m_bAutoDisable != bValue) {
          m_bAutoDisable = bValue;
          notifyJposEvent();
        }
    }

    /**
     *  <p><code>getDataCount</code> returns the number of barcodes sent by
     * the scanner that have not yet been dispatched to jpos.</p>
     *
     */
    public int getDataCount() throws JposException {
      checkOpened();
      return m_iDataCount;
    }

    /**
     *  <p><code>getDataEventEnabled</code> returns the enable state of the
     * DataEvent.</p>
     *
     */
    public boolean getDataEventEnabled() throws JposException {
      checkOpened();
      return m_bDataEventEnabled;
    }

    /**
     *  <p><code>getCapStatisticsReporting</code>  indicates if the scanner
     * supports the reporting of statistical information.</p>
     *
     */
    public boolean getCapStatisticsReporting() throws JposException{
      checkOpened();
      return m_bCapStatisticsReporting;
    }

    /**
     *  <p><code>getCapUpdateStatistics</code> indicates if the scanner
     * supports the updating of statistical information.</p>
     *
     */
    public boolean getCapUpdateStatistics() throws JposException {
      checkOpened();
      return m_bCapUpdateStatistics;
    }


    /**
     *  <p><code>getDecodeData</code> DecodeData property indicating whether
     * the application wants the application to decode the scan data or not.
     *</p>
     *
     * @return boolean the current state of decodeData
     */
    public boolean getDecodeData() throws JposException {
      checkOpened();
      return m_bDecodeData;
    }

    /**
     *  <p><code>setDecodeData</code> DecodeData property indicating whether
     * the application wants the application to decode the scan data or not.
     *</p>
     *
     * @param value indicates setting of decodeData
     */
    public void setDecodeData( boolean value ) throws JposException {
      checkOpened();
      m_bDecodeData = value;
    }

    /**
     *  <p><code>getScanData</code> ScanData property will be set to an array
     * of bytes containing the unprocessed scan data from the scanner.</p>
     *
     * @return ScanData as byte array
     */
    public byte[] getScanData() throws JposException {
      checkOpened();
      return ma_nScanData;
    }

    /**
     *  <p><code>getScanDataLabel</code> set to an array of bytes
     *              containing a readable string of bytes from the ScanData
     *              property.</p>
     *
     * @return ScanDataLabel as byte array
     */
    public byte[] getScanDataLabel() throws JposException {
      checkOpened();
      return ma_nScanDataLabel;
    }

    /**
     *  <p><code>getScanDataType</code> method returns the value of the
     * ScanDataType property.</p>
     *
     */
    public int getScanDataType() throws JposException {
      checkOpened();
      return m_iScanDataType;
    }

    /**
     *  <p>inputErrorAvailable</code> InputErrorEvent handler.</p>
     *
     * @param InputErrorEvent input error event.
     */
    public void inputErrorAvailable(InputErrorEvent iee) {

      if( m_bCheckHealthMode ) {
        m_HealthDialog.setResultString("Error - Input Error");
        m_HealthDialog.setTextinText("Input Error");
        return;
      }

      handleError( 6001 );
    }

    /**
     *  <p>checkPrefix</code> checks for the presence of the specified prefix
     * in the specified string.</p>
     *
     * @param String string to check for prefix.
     */
    protected String checkPrefix(String strTemp ) {
      int iCheck = 0;

      if( ma_nHead[0] == 0 ) return strTemp;

      // Keeps the text from the last header occurrence onward. With header H, "xxHabc" gives index
      // 2 and returns "Habc". The two dropped bytes raise read error 6002. With no header found,
      // the string is returned unchanged.
      if( ( iCheck = strTemp.lastIndexOf( new String( ma_nHead ) ) )  != -1 ) {
        strTemp = strTemp.substring(iCheck);
        if( iCheck != 0 ) {
          handleError( 6002 );
        }
      }
      return strTemp;
    }

}
