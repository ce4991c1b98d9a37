/*
 * Callback for LineStatusEvent, plus integer constants 3, 4 and 6 named CTS, DSR and CD.
 */
package jp.co.calvanor.jpos180.comm.events;

import java.util.EventListener;

public interface LineStatusListener extends EventListener {
	public static final int CTS = 3;
	public static final int DSR = 4;
	public static final int CD = 6;

	public void lineStatusAvailable(LineStatusEvent stat);

}
