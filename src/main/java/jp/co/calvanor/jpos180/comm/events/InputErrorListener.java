/*
 * Callback interface through which an InputErrorEvent is delivered to a listener.
 */
package jp.co.calvanor.jpos180.comm.events;

import java.util.EventListener;

public interface InputErrorListener extends EventListener {
	public void inputErrorAvailable(InputErrorEvent data);

}
