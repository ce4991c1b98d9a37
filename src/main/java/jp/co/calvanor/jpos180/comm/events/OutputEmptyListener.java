/*
 * Callback through which an OutputEmptyEvent is delivered to a listener.
 */
package jp.co.calvanor.jpos180.comm.events;

import java.util.EventListener;

public interface OutputEmptyListener extends EventListener {
	public void outputEmptyAvailable(OutputEmptyEvent myEvent);
}
