/*
 * Callback through which an OutputEndEvent is delivered to a listener.
 */
package jp.co.calvanor.jpos180.comm.events;

import java.util.EventListener;

public interface OutputEndListener extends EventListener {
	public void outputEndAvailable(OutputEndEvent data);
}
