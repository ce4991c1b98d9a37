/*
 * Callback through which an OutputErrorEvent is delivered to a listener.
 */
package jp.co.calvanor.jpos180.comm.events;

import java.util.EventListener;

public interface OutputErrorListener extends EventListener {
	public void outputErrorAvailable(OutputErrorEvent data);
}
