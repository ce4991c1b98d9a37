/*
 * Callback that hands each DataUpdateEvent, with its bytes and lock object, to a listener.
 */
package jp.co.calvanor.jpos180.comm.events;

import java.util.EventListener;

public interface DataUpdateListener extends EventListener {
	public void dataUpdateAvailable(DataUpdateEvent data);
}
