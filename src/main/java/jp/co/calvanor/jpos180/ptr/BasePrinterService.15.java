/*
 * Tracks a printer's power, turn-on initialization and automatic status reports, and turns them
 * into JavaPOS state and queued StatusUpdateEvent objects. Power events from the comm layer set
 * m_bPowerOff and the required turn-on level; initializeFinished clears the flag once
 * initialization reaches that level, and switches statistics when the serial number has changed.
 * Each status report reaches checkASB with a mask of changed bits, which updates the cached error
 * and paper flags, counts faults in m_objPrinterStat, and hands slip bits to checkSlipCondition.
 * checkInkASB does the same for cartridges, and checkProcessID completes pending outputs the
 * printer has processed.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos180.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterStatistics;
import jp.co.calvanor.jpos180.ptr.util.PrinterTransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService18;

/**
 * Abstract base that listens to comm, input and initialization callbacks itself, so the cached
 * flags below are written from those callbacks and read by the JavaPOS property and output code.
 */
public abstract class BasePrinterService
	extends CommonService
	implements POSPrinterService18, JposConst, POSPrinterConst, EpsonExtendedConst, 
				PrinterInputListener, OutputEmptyListener, OutputErrorListener, LineStatusListener, PowerStatusListener, InitDataListener, 
				CommPtrConst, CommConst
{
	protected OutputToPrinter m_OutputData;			// OutputToPrinter object.
	protected TransmitResponse m_TransmitResponse;	// Transmit response object.
	protected IAsyncThread m_AsyncThread;			// AsyncThread object.
	/**
	 * Holds output data by output ID until checkProcessID reports it done and removes it.
	 */
	protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();			// AsyncDataBuffer object.
	protected IComm m_BaseCommPort;					// Base comm object.
	protected ClearBufferThread m_ClearBufferThread = null;
	protected String m_strPortName = null;
	protected int m_iCurrentStation;				// Current station.
	
	protected PrinterInfo m_PrinterInfo;			// PrinterInfo object.
	protected BasePrinterCondition m_ErrorCheck = null;			// PrinterCondition object.
	protected PrinterTransmitInfo m_PrinterTransInfo = new PrinterTransmitInfo();		// PrinterTransmitInfo object.
	protected DeviceStatistics m_Statistics = null;
	protected String m_strCategory = "";
	protected String m_strSerialNumber = "";						// Serial number.
	protected PrinterStatistics m_objPrinterStat = new PrinterStatistics();		// PrinterStatistics object.

	
	// POSPrinter Capabilities.
	protected boolean m_bCapCoverSensor = false;									// CapCoverSensor.
	protected boolean m_bCapJrnPresent = false;										// CapJrnPresent.
	protected boolean m_bCapJrnEmptySensor = false;									// The CapJrnEmptySensor as an indicator of capabilities.
	protected boolean m_bCapJrnNearEndSensor = false;								// The CapJrnNearEndSensor as an indicator of capabilities.
	protected boolean m_bCapRecPresent = false;										// CapRecPresent.
	protected int m_iCapRecColor = 0;										// CapRecColor.
	protected boolean m_bCapRecEmptySensor = false;									// The CapRecEmptySensor as an indicator of capabilities.
	protected boolean m_bCapRecNearEndSensor = false;								// The CapRecNearEndSensor as an indicator of capabilities.
	protected boolean m_bCapSlpPresent = false;										// CapSlpPresent.
	protected int m_iCapSlpColor = 0;										// CapSlpColor.
	protected boolean m_bCapSlpEmptySensor = false;									// The CapSlpEmptySensor as an indicator of capabilities.
	protected boolean m_bCapSlpNearEndSensor = false;								// The CapSlpNearEndSensor as an indicator of capabilities.
	
	
	// POSPrinter properties.
	protected int m_iCartridgeNotify = 0;										// CartridgeNotify.
	protected boolean m_bCoverOpen = false;											// CoverOpen.
	protected int m_iErrorLevel = 0;										// ErrorLevel.
	protected String m_strErrorString = "";										// ErrorString.
	protected boolean m_bJrnEmpty = false;											// JrnEmpty.
	protected boolean m_bJrnNearEnd = false;										// JrnNearEnd.
	protected boolean m_bRecEmpty = false;											// RecEmpty.
	protected boolean m_bRecNearEnd = false;										// RecNearEnd.
	protected boolean m_bSlpEmpty = false;											// SlpEmpty.
	protected boolean m_bSlpNearEnd = false;										// SlpNearEnd.
	protected int m_iSlpPrintSide = 0;										// SlpPrintSide.
	 
	
	// POSPrinter ASB/Ink infomation
	protected int m_iASB = 0x00000000;												// ASB infomation.
	protected int m_iInkASB = 0x00000000;											// Ink infomation.
	
	/**
	 * 0x10000000 matches none of the switch cases in checkInkASB, so only an actual report moves
	 * these states into the 0/1/2/4/8 values handled there.
	 */
	protected int m_iPrimaryCartridgeState = 0x10000000;							// State of the primary cartridge.
	protected int m_iCustom1CartridgeState = 0x10000000;							// State of the custom color 1 cartridge.
	/**
	 * Compared with each newly computed type so a cartridge event is queued only on change, unless
	 * checkInkASB is called with bInit set.
	 */
	protected int m_iLastCartridgeEventType = 0;							// Last sent CartridgeEventType.

	
	// POSPrinter Status flags.
	protected boolean m_bOnOffLine = false;					// Off-line flag.
	protected boolean m_bOnMechanical = false;				// Mechanical error flag.
	protected boolean m_bOnCutter = false;					// Failed cut paper error flag.
	protected boolean m_bOnUnRecover = false;				// Unrecoverable error flag.
	protected boolean m_bOnAutomatical = false;						// Automatically recoverable error flag.
	protected boolean m_bOnSelectSlp = false;						// Select slip paper flag.
	protected boolean m_bOnSlpPrint = false;						// Paper slip printing flag (Paper slip is selected, too)
	protected boolean m_bOnSlpTOF = false;							// Paper slip TOF flag.
	protected boolean m_bOnSlpBOF = false;							// Paper slip BOF flag.

	
	// POSPrinter Internal flags.
	protected boolean m_bPowerOff = false;																// Flag of restricting receipt of data.

	/**
	 * Power-on stores the level the printer reports here; initializeFinished stores the level
	 * reached in m_iLastInitIndex, and output resumes once the latter is not below the former.
	 */
	protected int m_iInitIndex = 0;						// POSPrinter turn-on level.
	protected int m_iLastInitIndex = 0;					// In last turn-on level
	
	// Slip control flags.
	protected boolean m_bEjectingSlip = false;					// A slip paper is being ejected.
	protected boolean m_bNowInitializing = false;
	protected volatile boolean m_bPowerOn = true;			// Power on check.
	/**
	 * Set while a slip is being printed; checkSlipCondition clears it when it detects the slip has
	 * left the printing position.
	 */
	protected volatile boolean m_bPrintingSlip = false;		// Slip printing is in progress.
	protected volatile boolean m_bFireEvent = false;		// Power status events may be fired.
	
	// Error flags.
	protected Object m_objLockErrorProperty = new Object();							// Lock objects.
	protected boolean m_bRetryBeginRemoval = false;									// Retry beginRemoval.

	/**
	 *	<p>PowerStatusEvent (Power event) is sent from a Comm driver object. </p>
	 *	<p>The power state and the turn-on level are evaluated, and a StatusUpdateEvent is generated when the power goes off. </p> 
	 *
	 *	@param	event		The status of an incoming event.
	 */
	public void powerStatusAvailable(PowerStatusEvent event)
	{
		// A value of 1 means power on; any other value is handled as power off.
		int iStatus = event.getValue();
		
		if(iStatus == 1) {
			m_bPowerOn = true;
		}
		else {
			m_bPowerOn = false;
		}

		//DeviceEnabled has not been confirmed.
		if(m_bClaimed == true) {
			if(iStatus == 1) {
				// Power On.
				m_ErrorCheck.setPower(CommonService.POWER_ON_DATA);

				// Cursor positions are lost at power-on, so they are reset before any new output
				// is built.
				m_PrinterTransInfo.resetAllCursorPosition();
				// Blocks output and signals the transmit response once, so a repeated power-on
				// does not signal it twice.
				if(m_bPowerOff == false) {
					m_bPowerOff = true;
					if(m_TransmitResponse != null)
						m_TransmitResponse.setResponse(0, 1);
				}
				m_iInitIndex = event.getIndex();
				if(m_PrinterInfo != null) {
					try { m_PrinterInfo.startInitData(m_iInitIndex); } catch(JposException je) {}
				}
				// If the printer's current turn-on level was already initialized, output resumes
				// at once; otherwise m_bPowerOff stays set until initializeFinished reaches that
				// level.
				if(m_iLastInitIndex >= m_iInitIndex) {
					// No initialization required.
					m_OutputData.setPowerOff();
					m_ErrorCheck.setPower(null);

					m_bPowerOff = false;
				}
			}
			else {
				// Power Off.
				int iState = JPOS_PS_OFF_OFFLINE;
				boolean bUpdate = false;
				// An event is queued only when power notification is enabled, the device is
				// enabled and firing is allowed, and only when the stored power state actually
				// changes; STANDARD reporting uses OFF_OFFLINE, ADVANCED uses OFF.
				if(m_bFireEvent == true && m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled == true) {
					if(m_iCapPowerReporting == JPOS_PR_STANDARD) {
						if(m_iPowerState != JPOS_PS_OFF_OFFLINE) {
							bUpdate = true;
						}
						m_iPowerState = iState = JPOS_PS_OFF_OFFLINE;
					}
					else if(m_iCapPowerReporting == JPOS_PR_ADVANCED) {
						if(m_iPowerState != JPOS_PS_OFF) {
							bUpdate = true;
						}
						m_iPowerState = iState = JPOS_PS_OFF;
					}
					if(bUpdate == true) {
						addEventObject(new StatusUpdateEvent(m_EventSource, iState));
					}
				}
				// Any slip feed in progress is cancelled because the printer cannot continue it
				// after losing power.
				setSlipNeedFeed(false);
				
				m_ErrorCheck.setPower(CommonService.POWER_OFF_DATA);
				if(m_ClearBufferThread != null) {
					m_ClearBufferThread.setPower(CommonService.POWER_OFF_DATA);
				}
				// Blocks further output and wakes any waiter on the transmit response before
				// statistics are saved.
				m_bPowerOff = true;
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 1);
				// Statistics are saved at power-off because the printer may return as a different
				// device with another serial number.
				if(m_Statistics != null && m_Statistics.isDataLock() == false) {
					try { m_Statistics.saveStatisticsData(m_strCategory); } catch(JposException je) {}
				}
			}
		}
	}
	
	/**
	 *	<p>Called when initialization up to a turn-on level has finished. When it reaches the current turn-on level,
	 *	output is resumed and the statistics are switched over if the printer's serial number has changed. </p> 
	 *
	 *	@param	iIndex	Turn-on level to which the initialization finished. 
	 */
	public void initializeFinished(int iIndex)
	{		
		m_iLastInitIndex = iIndex;
		
		// A level below the stored turn-on level leaves output blocked; only reaching or passing
		// it resumes output.
		if(m_iLastInitIndex >= m_iInitIndex) {
			// Initialization complete.
			m_OutputData.setPowerOff();
			m_ErrorCheck.setPower(null);

			m_bPowerOff = false;		

			// A changed serial number means another printer is now attached: the old statistics
			// are written and closed before a set for the new serial is fetched; a null
			// m_strSerialNumber skips the switch entirely.
			if(m_strSerialNumber != null && m_strSerialNumber.equals(m_PrinterInfo.getSerialNumber()) == false) {
				if(m_Statistics != null && m_Statistics.isDataLock() == false) {
					try {
						m_Statistics.connectDevice(m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry);
						m_Statistics.saveStatisticsData(m_strCategory);
					} catch(JposException e) {}
					m_Statistics.disconnectDevice();
					m_Statistics.close();							
				}
	
				DeviceStatistics obj = DeviceStatistics.instance(m_strCategory, m_strPhysicalDeviceName, m_PrinterInfo.getSerialNumber());
				// When no instance is returned, m_Statistics keeps the previous object.
				if(obj != null) {
					m_Statistics = obj;
				}
				
				try {
					updateStatisticsProperties();
					m_Statistics.init(1008103, 
								m_PrinterInfo.getManufacturerName(),
								m_PrinterInfo.getDeviceName(),
								m_PrinterInfo.getFirmVersion(),
								"",
								"",
								m_iPortType);
				} catch (JposException e) {}
				// Stored last, so a later finish with the same printer does not repeat the switch.
				m_strSerialNumber = m_PrinterInfo.getSerialNumber();
			}
		}
	}
	
	/**
	 * Records whether a real-time status query is running as part of initialization.
	 */
	public void duringRealtimeStatus(boolean bInit)
	{
		m_bNowInitializing = bInit;
	}
	
	
	// Decodes the four base-95 digits (offset 0x20) at positions 2..5 of a process ID.
	protected int convProIDtoOutID(byte[] aid)
	{
		// Example: bytes 0x20, 0x20, 0x21, 0x22 at positions 2..5 give ((0*95+0)*95+1)*95+2 = 97.
		// The array needs at least six bytes, and the largest result, 95^4-1, fits in an int.
		int iOutID = 0;
		for(int i = 2; i< 6; i++) {
			iOutID *= 95;
			iOutID += aid[i] - 0x20;
		}
		
		return iOutID;
	}
	
	/**
	 * Completes every pending output whose process ID is at most iProcID. The loop stops at the
	 * first larger ID, so the pending list must be in ascending process-ID order; m_AsyncThread
	 * must be an AsyncThreadForProcessID or the cast throws.
	 */
	protected void checkProcessID(int iProcID)
	{
		PendingDataInfo objOutputInfo = null;
		// The pending list is locked for the whole scan so the async thread cannot append or
		// remove entries while indices shift.
		synchronized(((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo) {
			for(int i = 0; i < ((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.size(); i++) {
				objOutputInfo = (PendingDataInfo)((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.elementAt(i);
				if(iProcID >= objOutputInfo.m_iProcessID) {
					synchronized(m_objLockErrorProperty) {
						// Leave the error state once the pending output has been processed.
						if( this.getState()==JPOS_S_ERROR ){
							setState(JPOS_S_BUSY);
							m_iErrorLevel = PTR_EL_NONE;
							m_strErrorString = "";
							
						}
					}
					((AsyncThreadForProcessID)m_AsyncThread).m_iLastOutputID = objOutputInfo.m_iOutputID;
					// The event is queued before the entry and its buffered data are removed, so
					// the output ID stays known until the event is queued.
					addEventObject(new OutputCompleteEvent(m_EventSource, objOutputInfo.m_iOutputID));
					//Delete the pending data after the event is fired.
					((AsyncThreadForProcessID)m_AsyncThread).m_vPendingDataInfo.removeElementAt(i);
					m_AsyncData.removeAt(objOutputInfo.m_iOutputID);
					// The next entry has moved to this index.
					i--;
				}
				else {
					break;
				}
			}
		}
	}
	
	/**
	 * iBACKUP_SR is a mask of bits that changed since the last report; each block below acts only
	 * when its bits are in the mask. A mask of 0xFFFFFFFF forces every status event to be queued
	 * even if the cached flag already matches.
	 */
	protected void checkASB(int iASB, int iBACKUP_SR)
	{
		m_iASB = iASB;
		// Check which ASB is changed.

		// Check offline ASB.
		if((iBACKUP_SR & 0x08000000) == 0x08000000) {
			// Sets the off-line flag; checkSlipCondition may override it afterwards for slip
			// printers.
			if((m_iASB & 0x08000000) == 0x08000000)
				m_bOnOffLine = true;
			else
				m_bOnOffLine = false;
		}

		// Check cover ASB.
		if(m_bCapCoverSensor == true && (iBACKUP_SR & 0x20000000) == 0x20000000) {
			if((m_iASB & 0x20000000) == 0x20000000) {
				if(iBACKUP_SR == 0xFFFFFFFF || m_bCoverOpen == false) {
					m_bCoverOpen = true;
					if(m_bDeviceEnabled == true) {
						addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_COVER_OPEN));
					}
					if(m_TransmitResponse != null)
						m_TransmitResponse.setResponse(0, 2);
				}
				// The cover-open count is recorded on every report with the cover bit set and in
				// the mask, not only on a change; the first argument is 4 when the slip-select bit
				// is clear on a slip printer, otherwise 2.
				if((m_iASB & 0x00000001) != 0x00000001 && m_bCapSlpPresent == true)
					m_objPrinterStat.setCoverOpenCount(4, 1);
				else
					m_objPrinterStat.setCoverOpenCount(2, 1);
			}
			else {
				if(iBACKUP_SR == 0xFFFFFFFF || m_bCoverOpen == true) {
					m_bCoverOpen = false;
					if(m_bDeviceEnabled == true)
						addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_COVER_OK));
				}
			}
		}


		// Check journal ASB.
		if(m_bCapJrnPresent == true && ((iBACKUP_SR & 0x00000400) == 0x00000400 || (iBACKUP_SR & 0x00000100) == 0x00000100)) {
			// Both bits clear means paper is fine; the event two above PTR_SUE_JRN_EMPTY is queued
			// only when leaving an empty or near-end state, or when forced.
			if((m_iASB & 0x00000400) == 0 && (m_iASB & 0x00000100) == 0) {
				if(iBACKUP_SR == 0xFFFFFFFF || m_bJrnEmpty == true || m_bJrnNearEnd == true) {
					m_bJrnEmpty = false;
					m_bJrnNearEnd = false;
					if(m_bDeviceEnabled == true && (m_bCapJrnEmptySensor == true || m_bCapJrnNearEndSensor == true))
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_EMPTY+2));
				}
			}
			else if((m_iASB & 0x00000400) == 0x00000400) {
				m_bJrnNearEnd = false;
				if(iBACKUP_SR == 0xFFFFFFFF || m_bJrnEmpty == false) {
					m_bJrnEmpty = true;
					if(m_bDeviceEnabled == true) {
						if(m_bCapJrnEmptySensor == true) {
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_EMPTY));
						}
					}
					if(m_TransmitResponse != null)
						m_TransmitResponse.setResponse(0, 2);
				}
			}
			else if((m_iASB & 0x00000100) == 0x00000100) {
				m_bJrnEmpty = false;
				if(iBACKUP_SR == 0xFFFFFFFF || m_bJrnNearEnd == false) {
					m_bJrnNearEnd = true;
					if(m_bDeviceEnabled == true) {
						if(m_bCapJrnNearEndSensor == true) {
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_JRN_NEAREMPTY));
						}
					}
				}
			}
		}
		
		// Check receipt ASB.
		if(m_bCapRecPresent == true && ((iBACKUP_SR & 0x00000800) == 0x00000800 || (iBACKUP_SR & 0x00000200) == 0x00000200)) {
			// Same rules as the journal block, using the receipt bits and receipt sensor
			// capabilities.
			if((m_iASB & 0x00000800) == 0 && (m_iASB & 0x00000200) == 0) {
				if(iBACKUP_SR == 0xFFFFFFFF || m_bRecEmpty == true || m_bRecNearEnd == true) {
					m_bRecEmpty = false;
					m_bRecNearEnd = false;
					if (m_bDeviceEnabled == true) {
						if(m_bCapRecEmptySensor == true || m_bCapRecNearEndSensor == true) {
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_EMPTY+2));
						}
					}
				}
			}
			else if((m_iASB & 0x00000800) == 0x00000800) {
				m_bRecNearEnd = false;
				if(iBACKUP_SR == 0xFFFFFFFF || m_bRecEmpty == false) {
					m_bRecEmpty = true;
					if(m_bDeviceEnabled == true) {
						if(m_bCapRecEmptySensor == true)
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_EMPTY));
					}
					if(m_TransmitResponse != null)
						m_TransmitResponse.setResponse(0, 2);
				}
			}
			else if((m_iASB & 0x00000200) == 0x00000200) {
				m_bRecEmpty = false;
				if(iBACKUP_SR == 0xFFFFFFFF || m_bRecNearEnd == false) {
					m_bRecNearEnd = true;
					if(m_bDeviceEnabled == true) {
						if(m_bCapRecNearEndSensor == true)
							addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_REC_NEAREMPTY));
					}
				}
			}
		}

		// Check mechanical error ASB.
		if((iBACKUP_SR & 0x00040000) == 0x00040000) {
			// The fault counters in these error blocks are incremented on every report with the
			// bit set and in the mask, so a repeated report counts again.
			if((m_iASB & 0x00040000) == 0x00040000) {
				m_bOnMechanical = true;
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 2);
				m_objPrinterStat.setHomeErrorCount(1);
			}
			else {
				m_bOnMechanical = false;
			}
		}

		// Check cutter ASB.
		if((iBACKUP_SR & 0x00080000) == 0x00080000) {
			if((m_iASB & 0x00080000) == 0x00080000) {
				m_bOnCutter = true;
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 2);
				m_objPrinterStat.setFailedPaperCutCount(1);
			}
			else {
				m_bOnCutter = false;
			}
		}
		
		// Check critical at unrecoverable error.
		if((iBACKUP_SR & 0x00200000) == 0x00200000) {
			if((m_iASB & 0x00200000) == 0x00200000) {
				m_bOnUnRecover = true;
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 2);
				m_objPrinterStat.setPrinterFaultCount(1);
			}
			else {
				m_bOnUnRecover = false;
			}
		}

		// Check automatically recoverable error (counted as high temperature when the cover is closed).
		if((iBACKUP_SR & 0x00400000) == 0x00400000) {
			if((m_iASB & 0x00400000) == 0x00400000) {
				m_bOnAutomatical = true;
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 2);
				// Counted as high temperature only on printers with a cover sensor and only while
				// the cover bit is clear.
				if(m_bCapCoverSensor == true && (m_iASB & 0x20000000) == 0)
					m_objPrinterStat.setMaxTempCount(1);
			}
			else {
				m_bOnAutomatical = false;
			}
		}

		// Check slip stations and flags.
		if(m_bCapSlpPresent == true) {
				checkSlipCondition(m_iASB, iBACKUP_SR);
		}
	}
	
	
	/**
	 * Slip sensor bits are active-low here: a clear bit means selected, printing position, or the
	 * TOF/BOF flag set. Runs after checkASB, so its off-line decision overrides the one made
	 * there.
	 */
	protected void checkSlipCondition(int iASB, int iBACKUP_SR)
	{
		// Check slip selection station (select/unselect) with the last received ASB.
		if((iBACKUP_SR & 0x00000001) == 0x00000001) {
			if((iASB & 0x00000001) == 0x00000001)
				m_bOnSelectSlp = false;
			else {
				// Pick slip.
				m_bOnSelectSlp = true;
				// A newly selected slip cancels any pending retry of beginRemoval.
				m_bRetryBeginRemoval = false;
			}
		}

		// Check slip printing station. (Printing/Not printing)
		if((iBACKUP_SR & 0x00000002) == 0x00000002) {
			if((iASB & 0x00000002) == 0x00000002)
				m_bOnSlpPrint = false;
			else {
				m_bOnSlpPrint = true;
				m_iCurrentStation = PTR_S_SLIP;
				// Entering the printing position switches output to the slip station, side 1.
				m_iSlpPrintSide = 1;
			}
		}

		// Change slip station and flags depending on the last received ASB.
		if(m_bOnSlpPrint == false && m_bOnSelectSlp == true) {
			// Slip is selected but not at the printing position: treat as off-line.
			if(m_bOnOffLine == false)
				m_bOnOffLine = true;
		}
		else if(m_bOnOffLine == true && (iASB & 0x08000000) == 0){
			// Clear the off-line state when the off-line bit is not set.
			m_bOnOffLine = false;
		}

		// On receipt of TOF sensor  ASB, set relevant flag depending on the sensor..
		if((iBACKUP_SR & 0x00002000) == 0x00002000) {
			if((iASB & 0x00002000) == 0x00002000)
				m_bOnSlpTOF = false;
			else
				m_bOnSlpTOF = true;
		}

		// On receipt of BOF sensor ASB, set relevant flag depending on the sensor.
		if((iBACKUP_SR & 0x00004000) == 0x00004000) {
			if((iASB & 0x00004000) == 0x00004000)
				m_bOnSlpBOF = false;
			else
				m_bOnSlpBOF = true;
		}
		
		// Calculate current slip status.
		boolean bBackupSlpEmpty = m_bSlpEmpty;
		boolean bBackupSlpNearEnd = m_bSlpNearEnd;
		
		if (m_bSlpEmpty == true) {
			// Clear empty flag if slip is filled.
			if (((iASB & 0x00006000) == 0) && ((iBACKUP_SR & 0x00006000) != 0)) {
				m_bSlpEmpty = false;
			}
		}
		else {
			if(m_bPrintingSlip == true) {
				// The slip left the printing position while printing: the slip is empty.
		    	if(((iASB & 0x00000002) == 0x00000002) && ((iBACKUP_SR & 0x00000002) == 0x00000002)) {
		    		if (m_bEjectingSlip == false) {
						if(m_bSlpEmpty != true) {
							m_bSlpEmpty = true;
							// Feeding stops and the transmit response is signalled before the
							// buffer clear, so waiting output sees the error.
							setSlipNeedFeed(false);
							if(m_TransmitResponse != null)
								m_TransmitResponse.setResponse(0, 2);
							
							if(m_bDeviceEnabled == true) {
								// Only for port types other than 3 and printers that support DLE
								// DC4.
								if(m_iPortType != 3 && m_PrinterInfo.getSupportDLE_DC4()){
									// Clear the printer buffer.
									sendBufferClearForUSB(true);
								}
							}
						}
						m_bPrintingSlip = false;
		    		}
		    	}
			} else {
				// Slip paper status becomes empty in case of printing interrupt only. 
				if (((iASB & 0x00006003) == 0x00006003) && ((iBACKUP_SR & 0x00006003) != 0)) {
					m_bSlpEmpty = true;
				}
				// Slip paper status becomes empty if printing is requested before selecting slip paper.
				else if (((iASB & 0x00002000) == 0x00002000) && ((iBACKUP_SR & 0x00002000) == 0x00002000) &&
						 (m_bOnSelectSlp == false)) {
					m_bSlpEmpty = true;
				}
			}
		}

		// Calculate current slip status.
		if (m_bOnSlpPrint == true) {
			if (m_bOnSlpBOF == false) {
				m_bSlpNearEnd = true;
			}
			else {
				m_bSlpNearEnd = false;
			}
		}
		
		// Fire the slip status event when the status has changed.
		if (m_bSlpEmpty == true) {
			if ((bBackupSlpEmpty == false) || (iBACKUP_SR == 0xFFFFFFFF)) {
				m_bSlpNearEnd = false;
				if (m_bCapSlpEmptySensor == true && m_bDeviceEnabled == true) {
					addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_SLP_EMPTY));
				}
			}
		}
		else if (m_bSlpNearEnd == true) {
			if ((bBackupSlpNearEnd == false) || (iBACKUP_SR == 0xFFFFFFFF)) {
				if (m_bDeviceEnabled == true && m_bCapSlpNearEndSensor == true) {
					addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_SLP_NEAREMPTY));
				}
			}
		}
		else if (((bBackupSlpEmpty == true) || (bBackupSlpNearEnd == true)) || (iBACKUP_SR == 0xFFFFFFFF)) {
			if (m_bDeviceEnabled == true) {
				if ((m_bCapSlpEmptySensor == true) || (m_bCapSlpNearEndSensor == true)) {
					addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_SLP_NEAREMPTY+1));
				}
			}
		}
		
		// Return to the receipt station when the slip is neither selected nor at TOF.
		if(m_bOnSelectSlp == false && m_bOnSlpTOF == false && m_iCurrentStation == PTR_S_SLIP) {
			m_iCurrentStation = PTR_S_RECEIPT;
			m_iSlpPrintSide = 0;
		}
	}

	
	protected void checkInkASB(int iInkASB, boolean bInit)
	{
		// Check ink status.

		m_iInkASB = iInkASB;
		
		// Stays 0x10000000 when the printer has no custom color 1 cartridge.
		int iCustom1State = 0x10000000;
		
		// Nothing is done if the device has no ink.
		if(m_iCapRecColor != 0) {
			int iPrimaryState = checkPrimaryInkASB(iInkASB);
			if ((m_iCapRecColor & 2) == 2) {
				iCustom1State = checkCustom1InkASB(iInkASB);
			}
			
			// Event type for the receipt cartridge; the slip event type is 4 higher.
			int iChangeEventType = 48;
			boolean bChange = false;
			
			switch(iPrimaryState) {
			case 0:
				iChangeEventType = 48;
				// A previous state of 4 is kept while the new reading is 0, so that state persists
				// until another state is reported.
				if(m_iPrimaryCartridgeState == 4) {
					iPrimaryState = 4;
					iChangeEventType = 46;
				}
				break;
			case 1:
				iChangeEventType = 45;
				break;
			case 2:
				iChangeEventType = 45;
				break;
			case 4:
				iChangeEventType = 46;
				break;
			case 8:
				iChangeEventType = 47;
				break;
			default:
				break;
			}

			// The custom color 1 cartridge only.
			if((m_iCapRecColor & 2) == 2) {  
				// Merges the custom color 1 state by priority: 45 outranks 47, 47 outranks 46, and
				// 46 outranks 48. Example: primary 8 gives 47, and custom state 4 leaves it 47;
				// primary 0 with custom state 1 gives 45.
				switch(iCustom1State) {
				case 0:
					if(m_iCustom1CartridgeState == 4) {
						iCustom1State = 4;
					}
					if(iChangeEventType == 48 && m_iCustom1CartridgeState == 4) {
						iChangeEventType = 46;
					}
					break;
				case 1:
					iChangeEventType = 45;
					break;
				case 2:
					iChangeEventType = 45;
					break;
				case 4:
					if(iChangeEventType != 45 && iChangeEventType != 47) {
						iChangeEventType = 46;
					}
					break;
				case 8:
					if(iChangeEventType != 45) {
						iChangeEventType = 47;
					}
					break;
				default:
					break;
				}
			}

			if ((m_iLastCartridgeEventType != iChangeEventType) || (bInit == true)) {			// When ink state is changes.
				bChange = true;
			}

			// These two types signal the transmit response on every call, whether or not the state
			// changed.
			if(iChangeEventType == 45 || iChangeEventType == 47) {
				if(m_TransmitResponse != null)
					m_TransmitResponse.setResponse(0, 2);
			}

			if (m_iCartridgeNotify == PTR_CN_ENABLED) {											// In the case of StatusUpdateEvent permission setting.
				if(bChange == true) {
					// Updated only when cartridge notification is enabled, so while it is disabled
					// the next enabled call can still see a change.
					m_iLastCartridgeEventType = iChangeEventType;
					if(m_iCapRecColor != 0) {									// In thecase ink is provided for receipt.
						addEventObject(new StatusUpdateEvent(m_EventSource, iChangeEventType));
					}
					if (m_iCapSlpColor != 0) {									// In the case ink is provided for slip.
						// The slip event uses the same state, four above the receipt type.
						addEventObject(new StatusUpdateEvent(m_EventSource, iChangeEventType + 4));
					}
				}
			}
			
			// Stored after the events so the next call can compare against state 4 in the case 0
			// branches.
			m_iPrimaryCartridgeState = iPrimaryState;
			m_iCustom1CartridgeState = iCustom1State;
		}
	}
	

}
