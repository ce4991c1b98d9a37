/*
 * Implements a JavaPOS magnetic stripe reader device service. open() reads the registry entry,
 * loads a device-info class by name and takes its register object. claim() records exclusive use
 * of a port name in a static table shared by all instances, and setDeviceEnabled(true) registers
 * this service with the register as a listener. Swipes arrive in MSRDataAvailable, which checks
 * them, keeps per-track bytes in temporary fields and queues a marker, then either posts an
 * ErrorEvent or starts a DisableThread. Delivery through fireDataEvent or fireErrorEvent copies
 * the temporary bytes into the public track and decoded properties. Calls must run in the order
 * open, claim, enable.
 */
package jp.co.calvanor.jpos180.msr;

import java.awt.Frame;
import java.util.Vector;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.msr.util.DecodeMSRData;
import jp.co.calvanor.jpos180.msr.util.MSRInfo;
import jp.co.calvanor.jpos180.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonMSRConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;
import jp.co.calvanor.jposcommon.hook.MSRDataEvent;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * Most m_ state used here (open, claimed and enabled flags, capabilities, event queue, callbacks)
 * is inherited from BaseMSRService; this class adds port sharing, swipe handling and delivery.
 */
public class MSRService extends BaseMSRService implements EpsonMSRConst {

    // Claimed table per port type for exclusive control
    protected static Vector[] msa_vClaimed = {new Vector(0), new Vector(0), new Vector(0), new Vector(0),
            new Vector(0)};
    
    // JavaPOS Device Service Definitions
    private static final String DEVICE_SERVICE_DESCRIPTION = "Acme " +
        "MSR JavaPOS Service Driver, Copyright(c) Acme Devices Ltd. " +
        "2000-2004";
    /**
     * claim() passes the same literal number to the statistics init call, so the two must be kept
     * in step.
     */
    private static final int DEVICE_SERVICE_VERSION = 1008103;	//1.8.103

    private static final int DEVICE_TYPE = 0;
    /**
     * readJSD appends "." and the MSRInfo entry property to this package to form the name of the
     * class that createMSRObject loads.
     */
    private static final String DEVICE_CLASSPATH = "jp.co.calvanor.jpos180.msr.util";

    // Service Temporary Data objects
    private byte[] ma_nTempTrack1Data = null;
    /**
     * Each ma_nTempTrackNData holds the bytes of one track from the latest swipe. These bytes are
     * copied into the public ma_nTrackNData only when the event is delivered, so the properties do
     * not change while an event is still waiting.
     */
    private byte[] ma_nTempTrack2Data = null;
    private byte[] ma_nTempTrack3Data = null;
    private byte[] ma_nTempTrack4Data = null;

    /**
     * Slots 0 to 3 hold tracks 1 to 4. On a JIS-II device the third physical track goes into slot
     * 3 and slot 2 is left empty.
     */
    private String[] ma_strMSRTempData = new String[4];
    /**
     * Status per track slot. It is reset to JPOS_E_FAILURE, so a slot that a swipe does not fill
     * counts as failed.
     */
    private int[] ma_iMSRTempStatus = new int[4];
    /**
     * The queue holds at most one pending swipe. MSRDataAvailable treats a size of 1 as an
     * overrun, and fireDataEvent and fireErrorEvent remove element 0 without reading it.
     */
    private Vector m_vDataQ = new Vector(); //Input data Queue for Logical Service

    /**
     * The register comes from MSRInfo. claim connects it, release disconnects it, and enabling or
     * disabling adds or removes this service as a listener.
     */
    private KeylockMSRRegister m_MSRRegister = null;
    private MSRInfo m_MSRInfo = null;
    /**
     * This flag is true only while the interactive check-health dialog is showing. While it is
     * set, swipes go to the dialog and skip the data queue.
     */
    private boolean m_bCheckHealthMode = false;
    private HealthDialog m_HealthDialog = null;

    // Data objects for JposEntry Property
    private String m_strLogicalName = null;
    private String m_strDeviceClass = "";
    private String m_strDeviceClasspath = "";
    /**
     * This is the index into msa_vClaimed. readJSD only leaves 0 (COM), 1 (LPT) or 4 (keyboard),
     * which keeps it inside the five-entry array.
     */
    private int m_iPortType = 0;
    private String m_strPortName = null;

    // Start and end sentinels of each track
    private String[] ma_strTrackSS = new String[4];
    /**
     * These sentinel strings are wrapped around non-empty track data only when TransmitSentinels
     * is true.
     */
    private String[] ma_strTrackES = new String[4];

    // Statistics Service Variables
    protected DeviceStatistics	m_Statistics = null;
    /**
     * This is the key passed to every statistics call. It falls back to "MSR" only when reading
     * deviceCategory throws.
     */
    protected String			m_strCategory = "";

    /**
     *  Constructor
     */
    public MSRService() {
        super();
        // These values override the base defaults so the description and version properties report
        // this service.
        m_strDeviceServiceDescription = DEVICE_SERVICE_DESCRIPTION;
        m_iDeviceServiceVersion = DEVICE_SERVICE_VERSION;
    }

	/*************************************************************************
	 *	[open]
	 *		InputParam: logical Name for JposEntryRegistration file
	 *					EventCallBack object for Posting JposEvents
	 *      Function:   Open the Logical Device
	 *      Output:     JposException if error
	 *************************************************************************/
	public synchronized void open(String logicalName, EventCallbacks cb)
										throws JposException {

		// If already open, throw JPOS_E_ILLEGAL
		if(m_bOpened == true)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1003);

        // The logical name is kept for m_MSRRegister.connect in claim().
        m_strLogicalName = logicalName;
		// readJSD swallows its own errors. A bad entry shows up on the next line as a class-load
		// failure (8002) rather than here.
		readJSD(logicalName);	// Read JSD

		if(createMSRObject()==false)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 8002);

		// This must run after createMSRObject, because it copies capabilities and sentinels from
		// m_MSRInfo.
		initializeOnOpen();

        m_bCheckedClaimed = false;
	    // Opening leaves DataEventEnabled checking on and exclusive-claim checking off; both flags
	    // are inherited.
	    m_bCheckedDataEventEnabled = true;

        // The event thread starts before m_bOpened is set. Any exception above therefore leaves
        // the service closed, and open can be called again.
        startJposEventThread(cb);

		m_bOpened = true;
		return;
	}

	/*************************************************************************
	 *	[readJSD]
	 *		InputParam: Logical Name
	 *      Function:   Reading the JposEntry for properties description
	 *      Output:     class level variables to be used
	 *************************************************************************/
	private void readJSD(String logicalName) {

		// Default to the keyboard port
        m_iPortType = 4;

		// Any exception that escapes the inner blocks returns before the class path is built,
		// which leaves m_strDeviceClasspath at its previous value.
		try { // Retrieve all the entry properties from JposEntry

            try {
                // The value is read and then discarded.
                String strLogicalDeveice = (String)m_JposEntry.getPropertyValue(
                           		"LogicalDevice");
            }
            catch (Exception e) {}

            // Retrieve MSRInfo
            try {
                // The class is loaded from DEVICE_CLASSPATH plus this name. "Foo" gives
                // "jp.co.calvanor.jpos180.msr.util.Foo". If the lookup throws, the path ends in "."
                // and open fails with 8002.
                m_strDeviceClass = (String)m_JposEntry.getPropertyValue(
                           		"MSRInfo");
            }
            catch (Exception e) {}

            // Retrieve CheckDeviceEnabled
            try {
                String strDeviceEnabled = (String)m_JposEntry.getPropertyValue(
                          		"CheckDeviceEnabled");

                // A value of "0" turns the check off and any other integer turns it on. A missing
                // or non-numeric value leaves the inherited setting.
                m_bCheckedDeviceEnabled = (Integer.parseInt(strDeviceEnabled) != 0);
            }
            catch (Exception e) {}
            
            // Retrieve PortType
            try {
                String    strPortType = (String)m_JposEntry.getPropertyValue
                          ("PortType");
                // For example, "1" gives LPT1. "2" and "3" fall to the default and become keyboard
                // type 4. A non-numeric value throws before the switch, so m_iPortType stays 4.
                m_iPortType = Integer.parseInt(strPortType);

                switch (m_iPortType){
                    case 0:
                        m_strPortName = "COM1";
                        break;
                    case 1:
                        m_strPortName = "LPT1";
                        break;
                    case 4:
                        m_strPortName = "KeyBoard";
                        break;
                    default:
                        m_strPortName = "KeyBoard";
                        m_iPortType = 4;
                        break;
                }
            }
            catch(Exception e) {
                // This is reached when the property is missing or not a number. The port type is
                // still the 4 set at the top of the method.
                m_strPortName = "KeyBoard";
            }

			// Only COM and LPT types may take a PortName entry. If the lookup throws, the
			// COM1/LPT1 default stays.
			if (m_iPortType != 4) { // COM, LPT setting
				try { // the property may not be set by the user

					m_strPortName = (String)m_JposEntry.getPropertyValue
								( "PortName" );
				}
				catch( Exception e ) {} // m_strPortName already initialized
			}

			// Retrieve deviceCategory (For Statistics Service)
			try {
				// The category must be known before claim, which creates the statistics object
				// under it.
				m_strCategory = (String)m_JposEntry.getPropertyValue
					("deviceCategory");
			}
			catch( Exception e ) {
				m_strCategory = "MSR"; // Not Defined.
			}
		}
		catch( Exception e){ // This is for JposEntry Error
			return;
		}

		// We will construct DeviceClasspath string from DeviceClass
		m_strDeviceClasspath = DEVICE_CLASSPATH.concat(".").concat(m_strDeviceClass);
		return;
	}

	/*************************************************************************
	 *	[createMSRObject]
	 *		InputParam: none
	 *      Function:   Create a MSR Info object.
	 *      Output:     true if created
	 *************************************************************************/
	private boolean createMSRObject() {

		// Create the MSR Info object and its register object.
		try {
			// The named class must implement MSRInfo and have a public no-argument constructor. A
			// ClassCastException or a load failure is caught below.
			m_MSRInfo = (MSRInfo)Class.forName(m_strDeviceClasspath)
									  .newInstance();
			m_MSRRegister = m_MSRInfo.getMSRRegisterObject();
		} // end of try
		catch (Throwable e) {
			m_MSRInfo = null;
			m_MSRRegister = null;
			return false;
		} // end of catch
        return true;
    }

	/*************************************************************************
	 *	[initializeOnOpen]
	 *		InputParam: none
	 *      Function:   Initizing class level variables.
	 *      Output:     none
	 *************************************************************************/
    private void initializeOnOpen() {
		
		m_bParseDecodeData = true;	// Parse Decode Data ON

		// setDecodeData always rejects changes, so DecodeData stays true for the life of the
		// service.
		m_bDecodeData = true;		// DecodeData always ON

		m_bAutoDisable = false;		// Overrides init value

		m_bDataEventEnabled = false;// Overrides init value

		m_bTransmitSentinels = false;

		// The mask has one bit per track: 1 for track 1, 2 for track 2, 4 for track 3 and 8 for
		// track 4. 7 = 1|2|4.
		m_iTracksToRead = 7;	// Track 1, 2 and 3
		// 0 makes handleError report one error code. 1 packs one status byte per track into the
		// extended code.
		m_iErrorReportingType = 0;
		m_iDataCount = 0;
		m_iState = JposConst.JPOS_S_IDLE;

		m_bClaimed = false;
		// Both flags are reset so a reopened service starts unclaimed with events not frozen.
		m_bFreezeEvents = false;

		// Init. Temporary data for using at runtime
		initializeTempVariables();

		// Init. Data variables to empty strings
		initializeVariables();

		// If m_MSRInfo is null the capability fields keep their base values. open only gets here
		// after createMSRObject succeeded.
		if(m_MSRInfo != null){

			m_bCapISO = m_MSRInfo.getCapISO();
			m_bCapJISOne = m_MSRInfo.getCapJISOne();
			m_bCapJISTwo = m_MSRInfo.getCapJISTwo();

			m_iCapPowerReporting = m_MSRInfo.getCapPowerReporting();
		
			m_strPhysicalDeviceDescription = m_MSRInfo.getPhysicalDeviceDescription();
			m_strPhysicalDeviceName = m_MSRInfo.getPhysicalDeviceName();

            m_bCapTransmitSentinels = m_MSRInfo.getCapTransmitSentinels();
            // The sentinels are read once at open and used by AddHeaderAndFooter and
            // fireErrorEvent.
            ma_strTrackSS[0] = m_MSRInfo.getMSRTrack1StartSentinel();
            ma_strTrackSS[1] = m_MSRInfo.getMSRTrack2StartSentinel();
            ma_strTrackSS[2] = m_MSRInfo.getMSRTrack3StartSentinel();
            ma_strTrackSS[3] = m_MSRInfo.getMSRTrack4StartSentinel();
            ma_strTrackES[0] = m_MSRInfo.getMSRTrack1EndSentinel();
            ma_strTrackES[1] = m_MSRInfo.getMSRTrack2EndSentinel();
            ma_strTrackES[2] = m_MSRInfo.getMSRTrack3EndSentinel();
            ma_strTrackES[3] = m_MSRInfo.getMSRTrack4EndSentinel();
		}
	}

	// Initialize MSR Temporary Data for using at Runtime only
	//
	private void initializeTempVariables() {

		// The raw strings are nulled, so only a swipe in MSRDataAvailable fills them before
		// checkForError reads them.
		ma_strMSRTempData = new String[4];

		ma_iMSRTempStatus[0] = JposConst.JPOS_E_FAILURE;
		ma_iMSRTempStatus[1] = JposConst.JPOS_E_FAILURE;
		ma_iMSRTempStatus[2] = JposConst.JPOS_E_FAILURE;
		ma_iMSRTempStatus[3] = JposConst.JPOS_E_FAILURE;

		// Empty arrays, not null, let the length checks in fireMSREvent, ParseMSRData and
		// AddHeaderAndFooter run without null tests.
		ma_nTempTrack1Data = new byte[0];
		ma_nTempTrack2Data = new byte[0];
		ma_nTempTrack3Data = new byte[0];
		ma_nTempTrack4Data = new byte[0];
	}

	// Initialize MSR Data Variables to empty string.
	//
	private void initializeVariables() {

		// This runs before each delivery so decoded fields from an earlier card never remain on
		// the next event.
		m_strAccountNumber = "";
		m_strExpirationDate = "";

		m_strTitle = "";
		m_strFirstName = "";
		m_strMiddleInitial = "";
		m_strSurname = "";
		m_strSuffix = "";
		m_strServiceCode = "";

		ma_nTrack1DiscretionaryData = new byte[0];
		ma_nTrack2DiscretionaryData = new byte[0];

		ma_nTrack1Data = new byte[0];
		ma_nTrack2Data = new byte[0];
		ma_nTrack3Data = new byte[0];
		ma_nTrack4Data = new byte[0];

		return;
	}

	//----------------------------------------------------------------------
	//					JavaPOS Methods		(Refer to the Specification)
	//----------------------------------------------------------------------
	public synchronized void claim(int timeout) throws JposException {

		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED
		// A second claim by the owner returns quietly instead of failing.
		if(m_bClaimed) return;

		// Error check on invalid timeout value
		if(timeout < JposConst.JPOS_FOREVER)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);

		// The start time is taken once so that retries count against the whole timeout.
		long startTime = System.currentTimeMillis();

		while(true) { // Check Claim status of the port
			// Locking the shared Vector for this port type keeps the look-up, add and claim steps
			// atomic among all services in the JVM that use the same port type.
			synchronized(msa_vClaimed[m_iPortType]) {
			int iPortIndex = getPortNameIndex();

			// The first claimer of a port name adds its entry. The second look-up then finds the
			// new element.
			if(iPortIndex == -1){ // Create New port entry
				PortInfo portInfo = new PortInfo(m_strPortName);
				msa_vClaimed[m_iPortType].addElement(portInfo);
				iPortIndex = getPortNameIndex();
			}
			if(!(((PortInfo)msa_vClaimed[m_iPortType].elementAt(iPortIndex))
									 .getClaimed())){ //Not be Claimed 

					// Creates this device's statistics, which every swipe counts in.
					m_Statistics = DeviceStatistics.instance(m_strCategory, m_strPhysicalDeviceName, "");
					// Statistics are created before connect. If connect throws, the exception
					// leaves claim with the port entry still unclaimed and m_bClaimed false.
					m_Statistics.init(1008103, "-----", m_strPhysicalDeviceName, "", "", "", m_iPortType);

					m_MSRRegister.connect(m_strLogicalName, m_JposEntry);

					//Set true only if connect() succeeded.
					((PortInfo)msa_vClaimed[m_iPortType].elementAt(iPortIndex))
											   .setClaimed(true);
					// The port entry and m_bClaimed are set only after connect returned without
					// throwing.
					m_bClaimed = true;
					return;

			}
			}

			// The sleep happens outside the lock, so another service can release the port during
			// the wait.
			try { CommonService.sleep((long)10); } // Wait [ms] for next retry
			catch(Exception e) {}

			// With timeout 0, one failed check and a 10 ms sleep make the elapsed time at least 0,
			// so the call throws JPOS_E_TIMEOUT. With JPOS_FOREVER the loop only ends when the
			// port frees.
			if(System.currentTimeMillis() - startTime >= timeout
				&& timeout != JposConst.JPOS_FOREVER)
					throw JposExceptionEx.getObject(JposConst.JPOS_E_TIMEOUT);
		} // end of while
	}

	public synchronized void close() throws JposException {
		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED
		// release also disables the device and disconnects the register before the references are
		// dropped below.
		if(m_bClaimed)
			release();

        m_MSRRegister = null;
        m_MSRInfo = null;

        super.close();
		// The closed state is set after super.close() so the base teardown still sees the earlier
		// state.
		m_iState = JposConst.JPOS_S_CLOSED;

		m_bOpened = false; // Must be placed in the end.
	}

	public synchronized void release() throws JposException {

		checkOpened();  // Issue ResultCode: JPOS_E_CLOSED

		// Releasing when not claimed fails with extended code 1004.
		if(m_bClaimed == false)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1004);

		// The device is disabled first, so the listener is removed before the register is
		// disconnected at the end.
		if(m_bDeviceEnabled) setDeviceEnabled(false);

		// The pending swipe marker and all queued events are dropped, so nothing from this claim
		// is delivered later.
		m_vDataQ.removeAllElements();
		m_JposEventQueue.clearAll();

		m_iDataCount = 0;

		// Clearing the shared entry lets other services' claim loops take the port.
		int iPortIndex = getPortNameIndex();
		if(iPortIndex != -1)
			((PortInfo)msa_vClaimed[m_iPortType].elementAt(iPortIndex)).setClaimed(false);
		m_bClaimed = false;

		// Statistics are saved and closed only when they are not data-locked; otherwise the object
		// is kept. A save failure is ignored so release still finishes.
		if(m_Statistics != null && !m_Statistics.isDataLock()) {
			try { m_Statistics.saveStatisticsData(m_strCategory); }
			catch(JposException e) {}
			m_Statistics.close();
			m_Statistics = null;
		}

        // Unregister Device
        m_MSRRegister.disconnect();
	}

	public synchronized void setDeviceEnabled(boolean deviceStatus)
					throws JposException {

		checkOpened();  // Issue ResultCode: JPOS_E_CLOSED

		// When this instance has not claimed but another service holds the port, the result is
		// JPOS_E_CLAIMED instead of JPOS_E_NOTCLAIMED.
		int index = getPortNameIndex();
		if((m_bClaimed==false)&&(index != -1))
			if(((PortInfo)msa_vClaimed[m_iPortType].elementAt(index)).getClaimed() == true) {
				throw JposExceptionEx.getObject(JposConst.
                                                JPOS_E_CLAIMED);
			}
		if(m_bClaimed == false) // JPOS_E_NOTCLAIMED
			throw JposExceptionEx.getObject(JposConst.JPOS_E_NOTCLAIMED);

		// Setting the current value again does nothing, but only after the claim checks have
		// passed.
		if(deviceStatus == m_bDeviceEnabled) return;

		if(m_MSRRegister == null)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);

 		if(deviceStatus) {	// Enable the device

			// The listener lets the register call MSRDataAvailable. If it fails, the exception is
			// rethrown and the device stays disabled.
			try{ m_MSRRegister.addListener(0, this); }
			catch(JposException e) {
				System.err.println("addListener failed.");
				throw e;
			}

			m_bDeviceEnabled = true;

			// The power-online status event is queued only when power notification is enabled.
			if(m_iPowerNotify == JposConst.JPOS_PN_ENABLED){
				m_iPowerState = JposConst.JPOS_PS_ONLINE;
				addEventObject(new StatusUpdateEvent(m_EventSource,
               										JposConst.JPOS_SUE_POWER_ONLINE));
			}
		}
		else{	// Disable the device

			try { m_MSRRegister.removeListener(0, this); }
			catch(JposException e) {
				System.err.println("removeListener failed.");
				throw e;
			}
			m_bDeviceEnabled = false;

			// Once disabled, the power state is unknown until the device is enabled again or a
			// power event arrives.
			m_iPowerState = JposConst.JPOS_PS_UNKNOWN;
		}

		// Call up notify() and notifyJPOSEvent()
		CallNotifyJposEvent();
	}

	public boolean getDeviceEnabled() throws JposException {

		// This getter is not synchronized and only reads the flag after the open and claim checks.
		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED

		// Issue ResultCode: JPOS_E_NOTCLAIMED
		if(m_bClaimed == false)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_NOTCLAIMED);

		return m_bDeviceEnabled;
	}

	public synchronized void setDataEventEnabled(boolean dataStatus)
					throws JposException {

		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED
		// Only a real change updates the flag and calls CallNotifyJposEvent.
		if(m_bDataEventEnabled!=dataStatus){ // Change the State
			m_bDataEventEnabled = dataStatus;
			CallNotifyJposEvent();
		}
	}

	public synchronized void setAutoDisable(boolean  autoStatus)
					throws JposException {

		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED
		// Only a change to false calls callNotify. Turning AutoDisable on notifies nothing.
		if(m_bAutoDisable!=autoStatus){
			m_bAutoDisable = autoStatus;
			if (m_bAutoDisable == false)
				callNotify();
		}
	}

	public synchronized void setDecodeData(boolean decodeDataStatus)
					throws JposException{

		// No setting accepted; DecodeData is always TRUE.
		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED

		// Any value is rejected, including true, because DecodeData is fixed on.
		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
	}

	public synchronized void setTransmitSentinels(boolean transmitStatus)
					throws JposException {

		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED

		// False is always accepted. True needs the capability read from MSRInfo at open.
		if(transmitStatus == true)
			if( !m_bCapTransmitSentinels )
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
							    "Device does not support transmit sentinels");
		m_bTransmitSentinels = transmitStatus;
	}

	public synchronized void setErrorReportingType(int errorType)
					throws JposException {

		// Issue ResultCode:
		//  JPOS_E_CLOSED
		//  JPOS_E_ILLEGAL:	errorType is not one of the defined values

		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED

		// Only 0 and 1 are valid; see handleError for how each one reports errors.
		switch(errorType) {
		case 0:
		case 1:
			m_iErrorReportingType = errorType;
			break;
		default:
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
		}
		return;
	}

	public synchronized void setParseDecodeData(boolean parseDecodeDataStatus)
					throws JposException{

		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED
		// There is no capability check. The new value takes effect at the next delivery or error.
		m_bParseDecodeData = parseDecodeDataStatus;
		return;
	}

	public synchronized void setTracksToRead(int iTrack)
					throws JposException {

		// Issue ResultCode:
		//  JPOS_E_CLOSED
		//  JPOS_E_ILLEGAL - iTrack is out of the range 1 to 15

		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED
		// Values 1 to 15 cover every non-empty mix of the four track bits.
		if((iTrack <= 0) || (iTrack > 15))
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);

		// The property keeps the mask exactly as the application passed it. Only the register
		// receives the remapped value below.
		m_iTracksToRead = iTrack;

		// Without JIS-II the track-4 bit is dropped. For example, 15 becomes 7 and 8 becomes 0.
		if( !m_bCapJISTwo)
			iTrack = (iTrack & 7);
		else{
			// Track 4 (JIS-II) is read on the third physical track
			int iTmp;
			// With JIS-II, bit 8 moves down to bit 4 because the third physical track carries
			// track 4. For example, 9 (1|8) becomes 1|4 = 5.
			iTmp = (iTrack & 7)
				 | ((iTrack & 8) >> 1);
			iTrack = iTmp;
		}

        // Set new TracksToRead property to Register.
        m_MSRRegister.setTracksToRead( iTrack );
		return;
	}

	public synchronized void checkHealth(int level) throws JposException {

		// Health checks need the device open, claimed and enabled.
		checkOpenClaimEnable();

		switch(level) {
		// Internal and external checks are rejected with extended code 1006.
		case JposConst.JPOS_CH_INTERNAL:
		case JposConst.JPOS_CH_EXTERNAL:
			// Health check is not supported
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);

		case JposConst.JPOS_CH_INTERACTIVE:
			// The Frame only parents the dialog and is disposed after use.
			Frame frm = new Frame("");
			m_HealthDialog = new HealthDialog(this, frm,
					"POS MSRService: CheckHealth", null);
			m_HealthDialog.setString("Swipe the card");
			m_HealthDialog.setLocation(40,40);

			// While the flag is set, MSRDataAvailable sends swipes to ShowDataCheckHealthDialog
			// instead of the data queue.
			m_bCheckHealthMode = true;
			m_HealthDialog.show();
			m_bCheckHealthMode = false;

			// Store the result and return
			m_strCheckHealthText =
                new StringBuffer().append("Interactive HCheck: ").append(
                         m_HealthDialog.getString()).toString();
			frm.dispose();
			frm = null;
			return;
		default:
			// Unknown levels fail with extended code 7001.
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		}
	}

	public synchronized void clearInput() throws JposException {

		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED

		// The port may be claimed by another service
		int index = getPortNameIndex();
		// This is the same other-owner test as in setDeviceEnabled and checkExclusiveAccess, so it
		// gives JPOS_E_CLAIMED before JPOS_E_NOTCLAIMED.
		if((m_bClaimed==false)&&(index != -1))
			if(((PortInfo)msa_vClaimed[m_iPortType].elementAt(index)).getClaimed()
																== true) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_CLAIMED);
			}

		if(m_bClaimed == false) // JPOS_E_NOTCLAIMED
			throw JposExceptionEx.getObject(JposConst.JPOS_E_NOTCLAIMED);

		// The data queue is emptied only while DataCount is positive. Queued input events are
		// cleared either way.
		if(m_iDataCount > 0) m_vDataQ.removeAllElements();
		m_JposEventQueue.clearInput();

		// The state returns to idle and the count is zeroed, which also clears an error state set
		// by MSRDataAvailable or handleError.
		m_iState = JposConst.JPOS_S_IDLE;
		m_iDataCount = 0;
	}

	public synchronized void directIO(int cmd, int[] data, Object obj)
							throws JposException {

		checkOpened(); // Issue ResultCode: JPOS_E_CLOSED

		// No directIO command is supported; every call fails with 1006.
		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);
	}

	public synchronized void retrieveStatistics(String[] pStatistics)
					throws JposException {

		checkOpenClaimEnable();
		// This needs the reporting capability and the statistics object that claim creates.
		if(m_bCapStatisticsReporting && m_Statistics != null){
			// Element 0 carries the request string in and is replaced by the result string.
			if(pStatistics[0] == null)
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
			try {
				pStatistics[0] =
                    m_Statistics.retrieveStatistics(m_strCategory, pStatistics[0]);
			}
			catch(JposException e) {
				// Statistics failures reach the caller unchanged.
				throw e;
			}
		}
		else
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
	}

	public synchronized void updateStatistics(String strStatistics)
                                                       throws JposException {
		checkOpenClaimEnable();
		// The update capability is checked before reporting. Either failure gives extended code
		// 1007.
		if( !m_bCapUpdateStatistics )
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
		if(m_bCapStatisticsReporting && m_Statistics != null){
			if(strStatistics == null)
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
			try {
				m_Statistics.updateStatistics(m_strCategory, strStatistics);
			}
			catch(JposException e) {
				throw e;
			}
		}
		else
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
	}

	public synchronized void resetStatistics(String strStatistics)
                                                      throws JposException {
		checkOpenClaimEnable();
		// The checks and codes are the same as in updateStatistics.
		if( !m_bCapUpdateStatistics )
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
		if(m_bCapStatisticsReporting && m_Statistics != null) {
			if(strStatistics == null)
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
			try {
				m_Statistics.resetStatistics(m_strCategory,
                                             strStatistics);
			}
			catch(JposException e){
				throw e;
			}
		}
		else
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
	}

	/*************************************************************************
	 *	[MSRDataAvailable]
	 *		InputParam: MSR data event from the register
	 *      Function:   Callback function to handle the input data,
	 *					power notifications and read errors
	 *      Output:     Raw data, Event, State Updates
	 *************************************************************************/
	public void MSRDataAvailable(MSRDataEvent msrDataEvent) {

		// Power codes 2001 and 2004 are handled before the enabled check, so power changes are
		// reported even while the device is disabled, if PowerNotify is enabled.
		switch(msrDataEvent.getInpStatus()) {
		case 2001:	// power on
		case 2004:	// power off
			if(m_iPowerNotify == JposConst.JPOS_PN_ENABLED)
                handlePowerStatus(msrDataEvent.getInpStatus());
			return;
		}

		// Swipes are ignored while the device is disabled.
		if( !m_bDeviceEnabled)
			return;

		// During an interactive health check, data goes only to the dialog and nothing is queued.
		if(m_bCheckHealthMode) {
			ShowDataCheckHealthDialog(msrDataEvent);
			return;
		}

		// Previous data not yet delivered: discard input and report an error
		if(m_vDataQ.size()==1) {
			// The overrun empties the input and queues an ErrorEvent with JPOS_E_FAILURE. This new
			// swipe is discarded.
			try{ clearInput(); }
			catch(Exception e){}
            m_iState = JposConst.JPOS_S_ERROR;
            addEventObject(new ErrorEvent(m_EventSource, JposConst.JPOS_E_FAILURE,
                                          0, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
			return;
		}

		switch(msrDataEvent.getInpStatus()) {
		case 0:
			{
                // Statistics item 8001 is bumped by one for every read with input status 0, before
                // any decode check.
                m_Statistics.setData(m_strCategory, 8001, 1);

			// Decode errors are checked before queuing only for reporting type 0. Type 1 meets
			// them later in handleError or ParseMSRData.
			if( m_iErrorReportingType == 0 ){

				int iCondTrack1 = 0;
				int iCondTrack2 = 0;
 
				DecodeMSRData decodedata = new DecodeMSRData();
 
				// Only tracks that are both non-empty and selected in TracksToRead are decoded.
				if(msrDataEvent.getData()[0].length() != 0 && (m_iTracksToRead & 1) != 0)
                    iCondTrack1 = decodedata.decodeTrack1Data( msrDataEvent.getData()[0] );
                if(msrDataEvent.getData()[1].length() != 0 && (m_iTracksToRead & 2) != 0)
					iCondTrack2 = decodedata.decodeTrack2Data( msrDataEvent.getData()[1] );

				// An ErrorEvent here returns before the swipe is queued or stored, so nothing is
				// left for delivery and the state is not set to error.
				if(iCondTrack1 != 0 || iCondTrack2 != 0){

                    switch(iCondTrack1){ // Track 1 decode errors take priority
                        case 8011:
                        case 8012:
                        case 8013:
                            addEventObject(new ErrorEvent(m_EventSource, JposConst.JPOS_E_ILLEGAL,
                                   iCondTrack1, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                            return;
                        default:
                            break;
                    }
                    // Codes not listed in either switch do not stop the swipe; it continues to be
                    // queued.
                    switch(iCondTrack2){
                        case 8006:
                            iCondTrack2 = 8011;	// reported as 8011
                            // fall through
                        case 8011:
                        case 8014:
                        case 8015:
                            addEventObject(new ErrorEvent(m_EventSource, JposConst.JPOS_E_ILLEGAL,
                                   iCondTrack2, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR));
                            return;
                        default:
                            break;
                    }
				}   // end of if(condTrck1 or condTrack2 != 0)
			}

			// A good read resets the state to idle. initializeTempVariables then makes tracks this
			// swipe does not fill count as failed and empty.
			m_iState = JposConst.JPOS_S_IDLE;
			initializeTempVariables();

			// Tracks 1 and 2 map straight to slots 0 and 1.
			ma_strMSRTempData[0] = msrDataEvent.getData()[0];
			ma_strMSRTempData[1] = msrDataEvent.getData()[1];

			// The third physical track is track 3, or track 4 on JIS-II devices
            if(!m_bCapJISTwo) {
                ma_strMSRTempData[2] = msrDataEvent.getData()[2];
                ma_strMSRTempData[3] = "";
            }
            if(m_bCapJISTwo) {
                ma_strMSRTempData[2] = "";

                ma_strMSRTempData[3] = msrDataEvent.getData()[2];
            }
            // Gather & Insert above data into DataQ
            String strData = ma_strMSRTempData[0]
                           .concat(ma_strMSRTempData[1])
                           .concat(ma_strMSRTempData[2])
                           .concat(ma_strMSRTempData[3]);
			// The concatenated string only marks that a swipe is pending. Delivery reads the
			// per-track temporary fields, never this string.
			m_vDataQ.insertElementAt(strData, 0);

			// The slot statuses follow the same JIS-II mapping as the data. Setting the unused
			// slot to JPOS_SUCCESS keeps it from raising an error in checkForError.
			ma_iMSRTempStatus[0] = msrDataEvent.getStatus()[0];
			ma_iMSRTempStatus[1] = msrDataEvent.getStatus()[1];
            if(!m_bCapJISTwo) {
                ma_iMSRTempStatus[2] = msrDataEvent.getStatus()[2];
                ma_iMSRTempStatus[3] = JposConst.JPOS_SUCCESS;
            }
            if(m_bCapJISTwo) {
                ma_iMSRTempStatus[2] = JposConst.JPOS_SUCCESS;
                ma_iMSRTempStatus[3] = msrDataEvent.getStatus()[2];
            }

			// On failure, handleError has already queued the ErrorEvent and set the error state.
			if(checkForError() == false) return;// check error and fire corresp evt.

			// The thread receives the current AutoDisable value and this service.
			DisableThread dThread = new DisableThread(m_bAutoDisable, this);
			dThread.start();
			return;
		}

		// This covers every input status other than 0 and the two power codes.
		default:
            // Statistics item 8002 counts status 8023, and item 8003 counts 8006 and 8024. Other
            // statuses are not counted.
            if(msrDataEvent.getInpStatus() == 8023)
                m_Statistics.setData(m_strCategory, 8002, 1);
            else if(msrDataEvent.getInpStatus() == 8006
                    || msrDataEvent.getInpStatus() == 8024)
                m_Statistics.setData(m_strCategory, 8003, 1);

			// The register's input status is passed unchanged as the extended error code.
			m_iState = JposConst.JPOS_S_ERROR;
            addEventObject(new ErrorEvent(m_EventSource,
                                          JposConst.JPOS_E_EXTENDED,
                                          msrDataEvent.getInpStatus(),
                                          JposConst.JPOS_EL_INPUT,
                                          JposConst.JPOS_ER_CLEAR));
			return;
		}
	}

	public void actionCheckHealth() {}

	//------------------------------------------------------------------
	// Shows the swiped data or the error in the check health dialog
	//------------------------------------------------------------------
	private void ShowDataCheckHealthDialog(MSRDataEvent msrDataEvent) {

		// Local arrays are used, so the health check never touches the queue or the temporary
		// fields of normal reads.
		String[] ma_strTmpMSRData = new String[4];
		int[] ma_iTmpMSRStatus = new int[4];

		ma_iTmpMSRStatus[0] = msrDataEvent.getStatus()[0];
		ma_iTmpMSRStatus[1] = msrDataEvent.getStatus()[1];
        // The JIS-II slot mapping is the same as in MSRDataAvailable.
        if(!m_bCapJISTwo) {
            ma_iTmpMSRStatus[2] = msrDataEvent.getStatus()[2];
            ma_iTmpMSRStatus[3] = JposConst.JPOS_SUCCESS;
        }
        if(m_bCapJISTwo) {
            ma_iTmpMSRStatus[2] = JposConst.JPOS_SUCCESS;
            ma_iTmpMSRStatus[3] = msrDataEvent.getStatus()[2];
        }
   
        // TracksToRead is ignored here: any failed slot or a non-zero input status shows as an
        // error.
        if(msrDataEvent.getInpStatus() != JposConst.JPOS_SUCCESS
            || ma_iTmpMSRStatus[0] != JposConst.JPOS_SUCCESS || ma_iTmpMSRStatus[1] != JposConst.JPOS_SUCCESS
            || ma_iTmpMSRStatus[2] != JposConst.JPOS_SUCCESS || ma_iTmpMSRStatus[3] != JposConst.JPOS_SUCCESS)
        {
            // The dialog shows the register's input status number.
            m_HealthDialog.setResultString("MSR Data Error: Status="+
                                           msrDataEvent.getInpStatus());
            m_HealthDialog.setTextinText("MSR Data Error");
            return;
        }

        ma_strTmpMSRData[0] = msrDataEvent.getData()[0];
        ma_strTmpMSRData[1] = msrDataEvent.getData()[1];
        if(!m_bCapJISTwo) {
            ma_strTmpMSRData[2] = msrDataEvent.getData()[2];
            ma_strTmpMSRData[3] = "";
        }
        if(m_bCapJISTwo) {
            ma_strTmpMSRData[2] = "";
            ma_strTmpMSRData[3] = msrDataEvent.getData()[2];
        }
        // The text shown is the raw tracks joined without separators.
        String strMSRMessage = ma_strTmpMSRData[0]
                             .concat(ma_strTmpMSRData[1])
                             .concat(ma_strTmpMSRData[2])
                             .concat(ma_strTmpMSRData[3]);

        m_HealthDialog.setResultString("Complete");
        m_HealthDialog.setTextinText(strMSRMessage);
        return;
    }

	/*************************************************************************
	 *	[checkForError]
	 *		InputParam: none
	 *      Function:   Stores the track data and handles read errors
	 *
	 *		return:		true	:no error happens on the tracks to read
	 *					false	:an error occurred and was reported
	 *************************************************************************/
	protected boolean checkForError() {


		// Only tracks that succeeded and are selected get bytes. The others keep the empty arrays
		// from initializeTempVariables.
		if( ma_iMSRTempStatus[0] == JposConst.JPOS_SUCCESS && (m_iTracksToRead & 1) != 0)
			ma_nTempTrack1Data = ma_strMSRTempData[0].getBytes();

		if( ma_iMSRTempStatus[1] == JposConst.JPOS_SUCCESS && (m_iTracksToRead & 2) != 0)
			ma_nTempTrack2Data = ma_strMSRTempData[1].getBytes();

		if( ma_iMSRTempStatus[2] == JposConst.JPOS_SUCCESS && (m_iTracksToRead & 4) != 0)
			ma_nTempTrack3Data = ma_strMSRTempData[2].getBytes();

		if( ma_iMSRTempStatus[3] == JposConst.JPOS_SUCCESS && (m_iTracksToRead & 8) != 0)
			ma_nTempTrack4Data = ma_strMSRTempData[3].getBytes();

		// For example, with TracksToRead 3 and slot statuses {0, 0, failure, failure}, tracks 1
		// and 2 are copied and no error is raised, because tracks 3 and 4 are not selected.
		if( (ma_iMSRTempStatus[0] != JposConst.JPOS_SUCCESS && (m_iTracksToRead & 1) != 0) ||
			(ma_iMSRTempStatus[1] != JposConst.JPOS_SUCCESS && (m_iTracksToRead & 2) != 0) ||
			(ma_iMSRTempStatus[2] != JposConst.JPOS_SUCCESS && (m_iTracksToRead & 4) != 0) ||
			(ma_iMSRTempStatus[3] != JposConst.JPOS_SUCCESS && (m_iTracksToRead & 8) != 0) )
		{
				// Handle the error and return false
				handleError();
				return false;
		}

		return true;
	}

	private void handleError() {

		// The error state stays until clearInput, which fireErrorEvent calls after forwarding the
		// event.
		m_iState = JposConst.JPOS_S_ERROR;

		int iError = 0;
		ErrorEvent err = null;

		if(m_iErrorReportingType == 0) {

			// The first failing slot in track order wins, whether selected or not. For example,
			// statuses {0, 202, 0, 0} give 202.
			if(ma_iMSRTempStatus[0] != JposConst.JPOS_SUCCESS)
				iError = ma_iMSRTempStatus[0];
			else if(ma_iMSRTempStatus[1] != JposConst.JPOS_SUCCESS)
				iError = ma_iMSRTempStatus[1];
			else if(ma_iMSRTempStatus[2] != JposConst.JPOS_SUCCESS)
				iError = ma_iMSRTempStatus[2];
			else if(ma_iMSRTempStatus[3] != JposConst.JPOS_SUCCESS)
				iError = ma_iMSRTempStatus[3];

			// Codes 201 to 204 pass through as extended codes. Any other status becomes
			// JPOS_E_FAILURE with extended code 0.
			switch(iError) {
			case 201:
			case 202:
			case 203:
			case 204:
                err = new ErrorEvent(m_EventSource, JposConst.JPOS_E_EXTENDED,
                                     iError, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR);
				break;
			default:
                err = new ErrorEvent(m_EventSource, JposConst.JPOS_E_FAILURE,
                                     0, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR);
				break;
			}
		}
 		else {
			// Extended code: one byte of status per track, track 1 in the lowest byte

			int richncEmuCondition = 0;
			if(m_bParseDecodeData) {
				int emuCond1 = 0;
				int emuCond2 = 0;
				DecodeMSRData decodedata = new DecodeMSRData();

                // Only tracks that have bytes and a success status are decoded; their decode
                // results are used only when building the codes below.
                if(ma_nTempTrack1Data.length != 0 && ma_iMSRTempStatus[0] == JposConst.JPOS_SUCCESS)
					emuCond1 = decodedata.decodeTrack1Data(ma_strMSRTempData[0]);
                if(ma_nTempTrack2Data.length != 0 && ma_iMSRTempStatus[1] == JposConst.JPOS_SUCCESS)
					emuCond2 = decodedata.decodeTrack2Data(ma_strMSRTempData[1]);

                if(emuCond1 == 0 && emuCond2 == 0) {
                    // Each status takes one byte, with track 1 lowest. For example, {0, 202, 0, 0}
                    // gives 202*256 = 51712. A status must be between 0 and 255 to stay within its
                    // own byte.
                    richncEmuCondition = ma_iMSRTempStatus[0]
                                       + ma_iMSRTempStatus[1] * 256
                                       + ma_iMSRTempStatus[2] * 65536
                                       + ma_iMSRTempStatus[3] * 16777216;
                }
                else {
                    // A decode error replaces the track status with 111
                    int iTrack1Code;
                    switch(emuCond1){
                        case 8011:
                        case 8012:
                        case 8013:
                            iTrack1Code = 111;
                            break;
                        default:
                            iTrack1Code = ma_iMSRTempStatus[0];
                            break;
                    }
                    int iTrack2Code;
                    switch(emuCond2){
                        case 8006:
                        case 8011:
                        case 8014:
                        case 8015:
                            iTrack2Code = 111;
                            break;
                        default:
                            iTrack2Code = ma_iMSRTempStatus[1];
                            break;
                    }

                    // For example, a track-1 decode error 8012 plus track-3 status 203 gives 111 +
                    // 0 + 203*65536 = 13303919.
                    richncEmuCondition = iTrack1Code
                                            + iTrack2Code * 256
                                            + ma_iMSRTempStatus[2] * 65536
                                            + ma_iMSRTempStatus[3] * 16777216;
                }
            } // end of if(m_bParseDecodeData)
            else
                richncEmuCondition = ma_iMSRTempStatus[0]
                                           + ma_iMSRTempStatus[1] * 256
                                           + ma_iMSRTempStatus[2] * 65536
                                           + ma_iMSRTempStatus[3] * 16777216;
            // Reporting type 1 always sends JPOS_E_EXTENDED, even when no decode error was found.
            err = new ErrorEvent(m_EventSource,
                                 JposConst.JPOS_E_EXTENDED,
                                 richncEmuCondition,
                                 JposConst.JPOS_EL_INPUT,
                                 JposConst.JPOS_ER_CLEAR);
		}

		//Error posting
        addEventObject(err);
        // The notification follows the queuing so the event thread finds the new event.
        CallNotifyJposEvent();
		return;
	}

	private void handlePowerStatus(int iPowerStatus)
    {
		// Status 2001 sets online. Every other value, which the caller limits to 2004, sets
		// off/offline.
		int updateType = JposConst.JPOS_SUE_POWER_OFF_OFFLINE;
		if(iPowerStatus == 2001) {
			m_iPowerState = JposConst.JPOS_PS_ONLINE;
			updateType = JposConst.JPOS_SUE_POWER_ONLINE;
		}
        else {
			m_iPowerState = JposConst.JPOS_PS_OFF_OFFLINE;
		}

        // Each power change queues one status event and notifies.
        addEventObject(new StatusUpdateEvent(m_EventSource, updateType));
        CallNotifyJposEvent();
		return;
	}

	/*************************************************************************
	 *	[fireMSREvent]
	 *		InputParam: none
	 *      Function:   Queues a DataEvent whose status holds the length
	 *                  of each track read, one byte per track.
	 *      Output:     none
	 *************************************************************************/
	void fireMSREvent() {

		// One byte per selected track. For example, TracksToRead 3 with 76 bytes on track 1 and 37
		// on track 2 gives 76 + 37*256 = 9548. Lengths above 255 spill into the next byte.
		int intStatus = 0;
		
		if( (m_iTracksToRead & 1) != 0)  // Track1
			intStatus += ma_nTempTrack1Data.length;
		if( (m_iTracksToRead & 2) != 0)  // Track2
			intStatus += ma_nTempTrack2Data.length * 256;
		if( (m_iTracksToRead & 4) != 0)  // Track3
			intStatus += ma_nTempTrack3Data.length * 65536;
		if( (m_iTracksToRead & 8) != 0)  // Track4
			intStatus += ma_nTempTrack4Data.length * 16777216;

        // The count is set, not incremented, matching the single pending swipe the queue allows.
        m_iDataCount = 1;

        // The status built above becomes the DataEvent status.
        addEventObject(new DataEvent(m_EventSource, intStatus));

        CallNotifyJposEvent();
		return;
	}

	/*************************************************************************
	 *	[fireDataEvent]
	 *		InputParam: DataEvent
	 *      Function:   Fills the data properties and fires the DataEvent
	 *      Output:     DataEvent, DataQ, DataCount
	 *************************************************************************/
	public void fireDataEvent(DataEvent dataEvent) {

		// With no counted data, nothing is copied and the event is not forwarded.
		if(m_iDataCount > 0) {
			// Properties are cleared first so a failed parse leaves empty decoded fields instead
			// of the previous card's values.
			initializeVariables();

			// On a decode error, ParseMSRData only queues an ErrorEvent and returns early. The raw
			// tracks below are still copied and this data event still fires.
			if( m_bParseDecodeData)
				ParseMSRData();
			// Without sentinels the temporary arrays are handed over as they are; with sentinels,
			// AddHeaderAndFooter builds new arrays.
			if( !m_bTransmitSentinels) {
				ma_nTrack1Data = ma_nTempTrack1Data;
				ma_nTrack2Data = ma_nTempTrack2Data;
				ma_nTrack3Data = ma_nTempTrack3Data;
				ma_nTrack4Data = ma_nTempTrack4Data;
			}
			else
				AddHeaderAndFooter();


			// DataEventEnabled is cleared before forwarding, so the application must enable it
			// again to receive the next event.
			try { setDataEventEnabled(false); }
			catch(JposException e) {}

			// The count and the queue marker are removed before the callback, so a new swipe
			// arriving during the callback is not taken as an overrun.
			m_iDataCount--;		// Update DataCount for reporting
			m_vDataQ.removeElementAt(0);
			cb.fireDataEvent(dataEvent);
		}
		return;
	}

	private void ParseMSRData() {

		int iCondTrack1 = 0;
		int iCondTrack2 = 0;
		// Every track with bytes is decoded. After checkForError, only selected tracks that
		// succeeded have bytes.
		DecodeMSRData decodedata = new DecodeMSRData();

		// Decode only tracks that have data
		if(ma_nTempTrack1Data.length != 0)
			iCondTrack1 = decodedata.decodeTrack1Data(ma_strMSRTempData[0]);
		if(ma_nTempTrack2Data.length != 0)
			iCondTrack2 = decodedata.decodeTrack2Data(ma_strMSRTempData[1]);

		ErrorEvent err = null;			// Init
		if(iCondTrack1 != 0 || iCondTrack2 != 0) {

			// Type 0 reports one error, with track 1 first. 8006 from track 2 is reported as 8011.
			if(m_iErrorReportingType == 0) {

				switch(iCondTrack1){
					case 8011:
						err = new ErrorEvent(m_EventSource,
											 JposConst.JPOS_E_ILLEGAL,
											 8011,
											 JposConst.JPOS_EL_INPUT,
											 JposConst.JPOS_ER_CLEAR);
						addEventObject(err);
						return;
					case 8012:
						err = new ErrorEvent(m_EventSource,
											 JposConst.JPOS_E_ILLEGAL,
											 8012,
											 JposConst.JPOS_EL_INPUT,
											 JposConst.JPOS_ER_CLEAR);
						addEventObject(err);
						return;
					case 8013:
						err = new ErrorEvent(m_EventSource,
											 JposConst.JPOS_E_ILLEGAL,
											 8013,
											 JposConst.JPOS_EL_INPUT,
											 JposConst.JPOS_ER_CLEAR);
						addEventObject(err);
						return;
					default: // -Pass to Track2
						break;
				}
				// A track-2 code not listed here posts nothing, and the decoded fields are copied
				// below.
				switch(iCondTrack2) {
					case 8011:
						err = new ErrorEvent(m_EventSource,
											 JposConst.JPOS_E_ILLEGAL,
											 8011,
											 JposConst.JPOS_EL_INPUT,
											 JposConst.JPOS_ER_CLEAR);
						addEventObject(err);
						return;
					case 8006:	// reported as 8011
						err = new ErrorEvent(m_EventSource,
											 JposConst.JPOS_E_ILLEGAL,
											 8011,
											 JposConst.JPOS_EL_INPUT,
											 JposConst.JPOS_ER_CLEAR);
						addEventObject(err);
						return;
					case 8014:
						err = new ErrorEvent(m_EventSource,
											 JposConst.JPOS_E_ILLEGAL,
											 8014,
											 JposConst.JPOS_EL_INPUT,
											 JposConst.JPOS_ER_CLEAR);
						addEventObject(err);
						return;
					case 8015:
						err = new ErrorEvent(m_EventSource,
											 JposConst.JPOS_E_ILLEGAL,
											 8015,
											 JposConst.JPOS_EL_INPUT,
											 JposConst.JPOS_ER_CLEAR);
						addEventObject(err);
						return;
				} // end of swithch(condTrack2)
			}
			else if(m_iErrorReportingType == 1) {

				// For type 1, a decode error sets that track's byte to 0x6F. Errors on both tracks
				// give 0x6F6F = 28527.
				int iCondition = 0;

				// A decode error sets the track byte to 0x6F
				switch(iCondTrack1){
					case 8011:
					case 8012:
					case 8013:
						iCondition = 0x6F;
						break;
					default:
						break;
				}
				switch(iCondTrack2){
					case 8011:
					case 8014:
					case 8015:
					case 8006:
						iCondition +=(0x6F00);	//shift 8 bits
						break;
					default:
						break;
				}
				// Track1... 1,Track2... 256 ,Track3... 65536*0,Track4... 16777216*0
				iCondition =(iCondition
								+ 0x00
								+(0x00 * 256)
								+(0x00 * 256 * 256)
								+(0x00 * 256 * 256 * 256));

				// The sum above leaves the value unchanged, so the bytes for tracks 3 and 4 are
				// always zero here.
				err = new ErrorEvent(m_EventSource,
									 JposConst.JPOS_E_EXTENDED,
									 iCondition,
									 JposConst.JPOS_EL_INPUT,
									 JposConst.JPOS_ER_CLEAR);
				addEventObject(err);
				return;
			}
		} // end of if(iCondTrack1 != 0 || iCondTrack2 != 0)

		// This is reached only with no decode error, or with type 0 and unlisted codes. Only then
		// are the decoded fields filled.
		m_strTitle = decodedata.getTitle();
		m_strSuffix = decodedata.getSuffix();
		m_strSurname = decodedata.getSurname();
		m_strFirstName = decodedata.getFirstName();
		m_strServiceCode = decodedata.getServiceCode();
		m_strMiddleInitial = decodedata.getMiddleInitial();
		m_strAccountNumber = decodedata.getAccountNumber();
		m_strExpirationDate = decodedata.getExpirationDate();

		ma_nTrack1DiscretionaryData = decodedata.getTrack1DiscretionaryData();
		ma_nTrack2DiscretionaryData = decodedata.getTrack2DiscretionaryData();

		return;
	}

	private void AddHeaderAndFooter() {

		String strTemp;

		// An empty track stays empty and gets no sentinels. Otherwise start sentinel S, data D and
		// end sentinel E give SDE.
		if(ma_nTempTrack1Data.length != 0) {

			// The bytes become a String and then bytes again using the platform default charset.
			strTemp = ma_strTrackSS[0] + new String(ma_nTempTrack1Data);
			strTemp = strTemp + ma_strTrackES[0];
			ma_nTrack1Data = strTemp.getBytes();
		}
		else
			ma_nTrack1Data = ma_nTempTrack1Data;

		if(ma_nTempTrack2Data.length != 0) {

			strTemp = ma_strTrackSS[1] + new String(ma_nTempTrack2Data);
			strTemp = strTemp + ma_strTrackES[1];
			ma_nTrack2Data = strTemp.getBytes();
		}
		else
			ma_nTrack2Data = ma_nTempTrack2Data;

		if(ma_nTempTrack3Data.length != 0) {

			strTemp = ma_strTrackSS[2] + new String(ma_nTempTrack3Data);
			strTemp = strTemp + ma_strTrackES[2];
			ma_nTrack3Data = strTemp.getBytes();
		}
		else
			ma_nTrack3Data = ma_nTempTrack3Data;

		if(ma_nTempTrack4Data.length != 0) {

			strTemp = ma_strTrackSS[3] + new String(ma_nTempTrack4Data);
			strTemp = strTemp + ma_strTrackES[3];
			ma_nTrack4Data = strTemp.getBytes();
		}
		else
			ma_nTrack4Data = ma_nTempTrack4Data;
		return;
	}

	public void fireErrorEvent(ErrorEvent errorEvent) {

		// The pending swipe marker is dropped, which also prevents a later overrun report for it.
		if(m_vDataQ.size()>0) {
			m_vDataQ.removeElementAt(0);

			// Only type 1 refreshes the properties, so the application can read the partial data.
			// Type 0 leaves them as they were.
			if(m_iErrorReportingType == 1){

				initializeVariables();	// Initialize the property variables.

				if(m_bParseDecodeData) {

					DecodeMSRData decodedata = new DecodeMSRData();

					// The decode result codes are ignored here; whatever the decoder produced is
					// copied.
					if(ma_nTempTrack1Data.length != 0)
						decodedata.decodeTrack1Data(ma_strMSRTempData[0]);
					if(ma_nTempTrack2Data.length != 0)
						decodedata.decodeTrack2Data(ma_strMSRTempData[1]);

					m_strTitle = decodedata.getTitle();
					m_strSuffix = decodedata.getSuffix();
					m_strSurname = decodedata.getSurname();
					m_strFirstName = decodedata.getFirstName();
					m_strServiceCode = decodedata.getServiceCode();
					m_strMiddleInitial = decodedata.getMiddleInitial();
					m_strAccountNumber = decodedata.getAccountNumber();
					m_strExpirationDate = decodedata.getExpirationDate();

					ma_nTrack1DiscretionaryData = decodedata.getTrack1DiscretionaryData();
					ma_nTrack2DiscretionaryData = decodedata.getTrack2DiscretionaryData();
				}

				// This wraps the tracks the same way AddHeaderAndFooter does.
				if(m_bTransmitSentinels == false) {
					ma_nTrack1Data = ma_nTempTrack1Data;
					ma_nTrack2Data = ma_nTempTrack2Data;
					ma_nTrack3Data = ma_nTempTrack3Data;
					ma_nTrack4Data = ma_nTempTrack4Data;
				}
				else {
					String strTemp;

					if(ma_nTempTrack1Data.length != 0) {
	                    strTemp = ma_strTrackSS[0] + new String(ma_nTempTrack1Data);
						strTemp = strTemp + ma_strTrackES[0];
						ma_nTrack1Data = strTemp.getBytes();
					}
					else
						ma_nTrack1Data = ma_nTempTrack1Data;

					if(ma_nTempTrack2Data.length != 0) {
	                    strTemp = ma_strTrackSS[1] + new String(ma_nTempTrack2Data);
	                    strTemp = strTemp + ma_strTrackES[1];
						ma_nTrack2Data = strTemp.getBytes();
					}
					else
						ma_nTrack2Data = ma_nTempTrack2Data;

					if(ma_nTempTrack3Data.length != 0) {
						strTemp = ma_strTrackSS[2] + new String(ma_nTempTrack3Data);
						strTemp = strTemp + ma_strTrackES[2];
						ma_nTrack3Data = strTemp.getBytes();
					}
					else
						ma_nTrack3Data = ma_nTempTrack3Data;

					if(ma_nTempTrack4Data.length != 0) {
	                    strTemp = ma_strTrackSS[3] + new String(ma_nTempTrack4Data);
	                    strTemp = strTemp + ma_strTrackES[3];
						ma_nTrack4Data = strTemp.getBytes();
					}
					else
						ma_nTrack4Data = ma_nTempTrack4Data;
				}
			}
		}

		// The application gets the event first, and the input is cleared afterwards.
		cb.fireErrorEvent(errorEvent);
		// Every ErrorEvent this class creates uses JPOS_EL_INPUT, so each one is followed by
		// clearInput, which resets the state to idle.
		if(errorEvent.getErrorLocus() == JposConst.JPOS_EL_INPUT ||
		   errorEvent.getErrorResponse() == JposConst.JPOS_ER_CLEAR){
			try{ clearInput(); }
			catch(JposException e){}
		}
		return;
	}

	protected void CallNotifyJposEvent(){
		// callNotify runs before notifyJposEvent on every path that queues or re-enables events.
		callNotify();
		notifyJposEvent();
	}

	/*************************************************************************
	 *	[getPortNameIndex]
	 *		InputParam: none
	 *      Function:   Searches the index of portname vector
	 *      Output:     index of vector, if none returns -1
	 *************************************************************************/
	private int getPortNameIndex(){

		// This is a linear search by port-name equality in the shared table for the current port
		// type.
		int iSize = 0;
		try {
			iSize = msa_vClaimed[m_iPortType].size();
			for( int index = 0; index < iSize; index++) {

				if(((PortInfo)msa_vClaimed[m_iPortType].elementAt(index)).
											getPortName().equals(m_strPortName))
					return index;
			}
		}
		catch(NullPointerException e) {
			// An entry whose port name is null throws a NullPointerException in equals, and that
			// is reported as not found.
			return -1;
		}
		return -1;
	}

	protected void checkExclusiveAccess() throws JposException {

		// The port may be claimed by another service
		int index = getPortNameIndex();
		// The test fails only when this instance does not own the claim and another service's
		// entry for the same port name is marked claimed.
		if((m_bClaimed==false) && (index != -1))
			if(((PortInfo)msa_vClaimed[m_iPortType].elementAt(index)).getClaimed()
															== true) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_CLAIMED);
			}
	}
}
