package jp.co.calvanor.jposcommon.hook;

import java.util.EventListener;

import jpos.JposException;
import jpos.config.JposEntry;

/**
 * Connects a keylock or MSR to the keyboard hook. The device type given with a listener is 0 for
 * an MSRListener and 1 for a KeylockListener.
 */
public interface KeylockMSRRegister
{
	public void connect( String logicalName, JposEntry entry ) throws JposException;

	public void disconnect() throws JposException;

	public void addListener( int deviceType, EventListener listener ) throws JposException;

	public void removeListener( int deviceType, EventListener listener ) throws JposException;

	public void setTracksToRead( int iTracksToRead );
}
