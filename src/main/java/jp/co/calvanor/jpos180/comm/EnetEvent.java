package jp.co.calvanor.jpos180.comm;

import java.util.Enumeration;

import jp.co.calvanor.jpos180.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos180.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;

/**
 * Delivers events from EnetComm to the listener vectors it holds. Data and line status events are
 * not delivered while m_bPowerOn is false.
 */
class EnetEvent implements EnetConst {

	// ********************************************************************************
	// Variable Definition
	// ********************************************************************************
	/**
	 * Ethernet communication class
	 */
	private EnetComm m_objEnetComm = null;

	/**
	 * Event types
	 */
	private final int DATA_AVAILABLE = 1;
	private final int OUTPUT_BUFFER_EMPTY = 2;
	private final int LINE_STATUS = 3;
	private final int POWER_STATUS = 4;

	// ********************************************************************************
	// Constructor
	// ********************************************************************************
	/**
		 ****************************************************************************
		 * Constructor
		 ****************************************************************************
		 */
	public EnetEvent(EnetComm objSource) {
		m_objEnetComm = objSource;
	}

	// ********************************************************************************
	// Method
	// ********************************************************************************
	/**
	 ****************************************************************************
	 * Event notification method. 
	 *
	 * @param  iEventType : Event type
	 * @param  bStatus : Status
	 * @param  data   : DataUpdateEvent/Data to pass(byte[])
	 *
	 ****************************************************************************
	 */
	public void fireEvent(int iEventType, boolean bStatus, byte[] data) {
		Enumeration e;
		switch (iEventType) {
		case DATA_AVAILABLE:
			// Data that arrives while power is reported off is dropped here, not queued, so
			// listeners never see it.
			if(!m_objEnetComm.m_bPowerOn)
			{
				break; //Enetのみ、電源断監視
			}
			// -----" DataUpdateListener events vectors are checked
			if (((Comm) m_objEnetComm).m_vDataUpdateListener != null && !((Comm) m_objEnetComm).m_vDataUpdateListener.isEmpty()) {

				// ---" Create enumeration to later traverse the objects stored in it
				e = ((Comm) m_objEnetComm).m_vDataUpdateListener.elements();

				// ---" Compile event to send the status
				DataUpdateEvent objDataUpdateEvent = new DataUpdateEvent(this, data, ((Comm) m_objEnetComm).m_lockObject);

				// ---" Traverse the vector for each object
				while (e.hasMoreElements()) {
					// ---" Uses the dataUpdateAvailable method to send the event
					((DataUpdateListener) e.nextElement()).dataUpdateAvailable(objDataUpdateEvent);
				}
			}

			break;
		// This event type is accepted but nothing is sent.
		case OUTPUT_BUFFER_EMPTY:
			break;
		case LINE_STATUS:
			// -----" LineStatusListener events vectors are checked (Enetのみ、電源断監視)
			if (m_objEnetComm.m_bPowerOn && m_objEnetComm.m_vLineStatusListener != null && !m_objEnetComm.m_vLineStatusListener.isEmpty()) {

				// ---" Create enumeration to later traverse the objects stored in it
				e = m_objEnetComm.m_vLineStatusListener.elements();

				// ---" Compile event to send the status
				LineStatusEvent objLineStatusEvent = new LineStatusEvent(this, 4,
						bStatus, m_objEnetComm.m_udpPort.m_iASB);

				// ---" Traverse the vector for each object
				while (e.hasMoreElements()) {
					// ---" Uses the lineStatusAvailable method to send the event
					((LineStatusListener) e.nextElement()).lineStatusAvailable(objLineStatusEvent);
				}
			}

			// m_bOnLine is updated even when no listener is told, for example while power is off
			// or the vector is empty.
			m_objEnetComm.m_bOnLine = bStatus;
			break;
		case POWER_STATUS:
			// Only a change of power state is acted on, so a repeated report of the same state
			// sends no event.
			if (m_objEnetComm.m_bPowerOn != bStatus) {
				m_objEnetComm.m_bPowerOn = bStatus;
				// 0: power failure, 1: power on
				int iPowerStatus = 0;
				if (bStatus == true) {
					iPowerStatus = 1;
				}
				if (m_objEnetComm.m_vPowerStatusListener != null) {
					if (!m_objEnetComm.m_vPowerStatusListener.isEmpty()) {
						// Get the held listeners
						e = m_objEnetComm.m_vPowerStatusListener.elements();
						// Compile event to send the status
						PowerStatusEvent objPowerStatusEvent = new PowerStatusEvent(this, iPowerStatus, m_objEnetComm.m_iPowerEventIndex);
						// Run the objects contained in the vector
						while (e.hasMoreElements()) {
							// Use the powerStatus method to send the event
							((PowerStatusListener) e.nextElement()).powerStatusAvailable(objPowerStatusEvent);
						}
					}
					// The index is raised after delivery, so listeners see the value from before
					// this power-on. It is raised only on power on, and only when the listener
					// vector exists.
					if (iPowerStatus == 1) {
						m_objEnetComm.m_iPowerEventIndex++;
					}
				}
				// Clearing m_bWaitCommand lets the read thread, which pauses after a system error,
				// start reading again.
				if (m_objEnetComm.m_bPowerOn) {
					m_objEnetComm.m_readThread.m_bWaitCommand = false;
				}
			}
			break;
		default:
			break;
		}
	}

}
