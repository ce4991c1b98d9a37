package jp.co.calvanor.jposcommon.hook;

import java.util.EventListener;

/**
 * Receives the key codes of the keylock from the keyboard hook, on the hook's thread.
 */
public interface KeylockListener extends EventListener
{
	public void keylockDataAvailable( int iData );
}
