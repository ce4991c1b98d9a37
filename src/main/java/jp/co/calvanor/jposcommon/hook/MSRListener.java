package jp.co.calvanor.jposcommon.hook;

import java.util.EventListener;

/**
 * Receives the card swipes from the keyboard hook, on the hook's thread.
 */
public interface MSRListener extends EventListener
{
	public void MSRDataAvailable( MSRDataEvent me );
}
