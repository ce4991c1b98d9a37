package jp.co.calvanor.jpos180.comm;

import java.util.Vector;

import jpos.config.JposEntry;

/**
 * USB port with a printer (TM) and a display (DM) line, served by USBReadThread and
 * USBOutputThreadForDM. The Linux and Windows USB ports in use are LinUSBComm and TMUSBComm.
 */
abstract class USBComm extends Comm
{
	boolean m_bConnected = false;						// Connected
	boolean m_bActiveReadThread = false;				// Read thread active
	Vector m_vDMLineStatusListener = new Vector(0);		// DM LineStatusListener
	OutputDataInfo m_outputInfoDM = new OutputDataInfo();	// DM output queue

	public USBComm(String strPortName, JposEntry entry)
	{
		super(strPortName, entry);
	}

	abstract boolean getTMModemLineStatus() throws Exception;

	abstract boolean getDMModemLineStatus() throws Exception;

	abstract void fireStausAvail(boolean bStatus, int iLine);

	abstract byte[] getReadData(int iLength, int iTimeout) throws Exception;

	abstract void fireDataAvail(byte[] data);

	abstract void outputDataDM();
}
