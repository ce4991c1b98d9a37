package javax.comm;

import java.util.EventListener;

/**
 * Stand-in for the javax.comm API (no registry serves it); see CommPortIdentifier.
 */
public interface SerialPortEventListener extends EventListener
{
	public void serialEvent(SerialPortEvent event);
}
