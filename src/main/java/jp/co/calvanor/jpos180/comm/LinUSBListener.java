package jp.co.calvanor.jpos180.comm;

import java.util.EventListener;

/**
 * Interface on the event for the printer driver
 */
public interface LinUSBListener extends EventListener {

	public void notifyReadData(byte[] rData);

	/**
	 * iEndPoint is USBTM_ENDPT_TM or USBTM_ENDPT_DM.
	 */
	public void notifyLineState(boolean bLineState, int iEndPoint);

	public void notifyPowerState(boolean bPowerState);

}
