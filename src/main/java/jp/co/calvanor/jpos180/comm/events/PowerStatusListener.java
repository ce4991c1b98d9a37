/*
 * Callback for PowerStatusEvent, with constants 1 named POWERON and 0 named POWEROFF.
 */
package jp.co.calvanor.jpos180.comm.events;

import java.util.EventListener;

public interface PowerStatusListener extends EventListener{
	
	public static final int POWERON			= 1;
	public static final int POWEROFF		= 0;
	
	public void powerStatusAvailable(PowerStatusEvent stat);

}
