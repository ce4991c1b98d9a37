package jp.co.calvanor.jposcommon.hook;

import java.util.EventListener;
import java.util.Vector;

import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

/**
 * Base of the keylock and MSR hook classes. It connects the device to the keyboard hook of the
 * operating system (the native library; here the stand-in KeyboardHook of stubs/), keeps the
 * listeners per device type and hands them what the hook reports, on the hook's thread.
 * The sentinels, the time-out and the keyboard type are static: the hook is one for the whole
 * keyboard.
 */
public abstract class DLLLoader implements KeylockMSRRegister, JposConst, HookConst
{
	// Start and end sentinels of the MSR tracks, set by the MSR hook classes
	protected static char ms_cTrack1StartSentinel = '\0';
	protected static char ms_cTrack2StartSentinel = '\0';
	protected static char ms_cTrack3StartSentinel = '\0';
	protected static char ms_cTrack1EndSentinel = '\0';
	protected static char ms_cTrack2EndSentinel = '\0';
	protected static char ms_cTrack3EndSentinel = '\0';

	/**
	 * MSRTimeout of the entry in milliseconds: a swipe ends when no key follows within this time.
	 * 0 means no time-out.
	 */
	protected static int ms_iTimeoutValue = 0;

	/**
	 * KeyboardType of the entry: 101 (US layout) or 106 (Japanese layout).
	 */
	protected static int ms_iKeyboardType = 101;

	// Listeners per device type: [0] MSRListener, [1] KeylockListener
	private static Vector[] msa_vListeners = {new Vector(0), new Vector(0)};

	/**
	 * 0 for an MSR, 1 for a keylock.
	 */
	protected abstract int getDeviceType();

	/**
	 * The sentinel table the hook filters the keystrokes with (MSRSentinelInfo or
	 * KeylockSentinelInfo).
	 */
	protected abstract Object getDeviceSpecificObject();

	public void connect( String logicalName, JposEntry entry ) throws JposException
	{
		// A missing or non-numeric value keeps the current one.
		try {
			ms_iTimeoutValue = Integer.parseInt((String)entry.getPropertyValue("MSRTimeout"));
		}
		catch (Exception e) {}
		try {
			ms_iKeyboardType = Integer.parseInt((String)entry.getPropertyValue("KeyboardType"));
		}
		catch (Exception e) {}

		// The sentinel table is built after the entry is read, as it carries the time-out.
		if (!KeyboardHook.install(getDeviceType(), getDeviceSpecificObject()))
		{
			throw JposExceptionEx.getObject(JPOS_E_FAILURE, "The keyboard hook could not be set.");
		}
	}

	public void disconnect() throws JposException
	{
		KeyboardHook.uninstall(getDeviceType());
	}

	public void addListener( int deviceType, EventListener listener ) throws JposException
	{
		if (deviceType < 0 || deviceType >= msa_vListeners.length)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		}
		if (!msa_vListeners[deviceType].contains(listener))
		{
			msa_vListeners[deviceType].addElement(listener);
		}

		// The keylock listener gets the current key code before this returns, as the service
		// takes its first position from it.
		if (deviceType == 1)
		{
			int iCode = KeyboardHook.getKeylockCode();
			if (iCode >= 0)
			{
				((KeylockListener)listener).keylockDataAvailable(iCode);
			}
		}
	}

	public void removeListener( int deviceType, EventListener listener ) throws JposException
	{
		if (deviceType < 0 || deviceType >= msa_vListeners.length)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		}
		msa_vListeners[deviceType].removeElement(listener);
	}

	public void setTracksToRead( int iTracksToRead )
	{
		KeyboardHook.setTracksToRead(iTracksToRead);
	}

	/**
	 * Called by the hook, on its thread, for each key code of the keylock.
	 */
	static void fireKeylockData( int iData )
	{
		Object[] listeners = msa_vListeners[1].toArray();
		for (int i = 0; i < listeners.length; i++)
		{
			((KeylockListener)listeners[i]).keylockDataAvailable(iData);
		}
	}

	/**
	 * Called by the hook, on its thread, for each swipe or reader status.
	 */
	static void fireMSRData( int inpStatus, String[] data, int[] status )
	{
		Object[] listeners = msa_vListeners[0].toArray();
		for (int i = 0; i < listeners.length; i++)
		{
			((MSRListener)listeners[i]).MSRDataAvailable(new MSRDataEvent(inpStatus, data, status));
		}
	}
}
