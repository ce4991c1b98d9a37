package jp.co.calvanor.jposcommon.hook;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import jp.co.calvanor.jpos180.lock.util.KeylockSentinelInfo;
import jp.co.calvanor.jpos180.msr.util.MSRSentinelInfo;

/**
 * STAND-IN for the native keyboard hook that DLLLoader connects the keylock and the MSR to. The
 * real one is native code of the operating system's keyboard layer and cannot be had here; this
 * one takes its keystrokes from a file instead of the keyboard and otherwise works as the hook
 * does: it filters them with the sentinel tables of the connected devices and reports keylock
 * codes and card swipes to DLLLoader on its own thread.
 *
 * The file is named by the system property "jposcommon.hook.keyboard" (without it the hook has
 * no keystrokes). A run appends lines to it:
 *   KEY n          presses the key with key code n (decimal or 0x..). A code in the keylock's
 *                  table (KeylockSentinelInfo, 100 to 106) is taken as the keylock turned there.
 *   any other line is typed as it stands, then Enter (CR), as a keyboard-wedge reader types a
 *                  card, e.g. %B4111111111111111^DOE/JOHN Q.MR^2512101?;4111111111111111=2512101?
 * The lines in the file when the hook is first set are read at once (the keylock's current
 * position); later lines when they are appended. Keystrokes come as characters here, so the
 * keyboard type (the 0x20 bit of trackInfo) has nothing to change.
 *
 * MSR: a start sentinel (SS1 to SS4, of the tracks set in the low four bits of trackInfo) begins
 * a track, its end sentinel ends it. The swipe ends at generalFooter (if not '\0'), when every
 * track of trackInfo is read, at the start sentinel of a track already read (a new card), or when
 * no key follows within the time-out (milliseconds, 0 for none). A track begun but not ended
 * is reported empty with the status 200 + its number (201 to 204); the others with 0. The third
 * string is track 3, or track 4 where the model reads it in the fourth slot (JIS-II). Tracks not
 * in TracksToRead (all, after each connect) are reported empty.
 */
public class KeyboardHook extends Thread
{
	public static final String SOURCE_PROPERTY = "jposcommon.hook.keyboard";

	// the running hook, null while no device is connected
	private static KeyboardHook ms_Hook = null;

	// sentinel tables of the connected devices
	private static volatile MSRSentinelInfo ms_MSRInfo = null;
	private static volatile KeylockSentinelInfo ms_KeylockInfo = null;

	private static volatile int ms_iKeylockCode = -1;
	private static volatile int ms_iTracksToRead = 7;

	// read position in the file, kept while the hook is removed
	private static long ms_lPosition = 0;

	private File m_Source;
	private volatile boolean m_bStop = false;
	private volatile boolean m_bReady = false;

	// the swipe being read: slot buffers (null: track not begun), ended tracks, current slot
	private StringBuffer[] ma_Track = new StringBuffer[4];
	private boolean[] ma_bEnded = new boolean[4];
	private int m_iCurrent = -1;
	private boolean m_bSwipe = false;
	private long m_lLastKey = 0;

	private KeyboardHook( File source )
	{
		super("KeyboardHook");
		setDaemon(true);
		m_Source = source;
	}

	/**
	 * Connects a device (0 MSR, 1 keylock) with its sentinel table; sets the hook with the first.
	 * False if the keystroke file is named but cannot be read.
	 */
	static synchronized boolean install( int deviceType, Object info )
	{
		String strPath = System.getProperty(SOURCE_PROPERTY);
		File source = (strPath == null) ? null : new File(strPath);
		if (source != null && !source.canRead())
		{
			return false;
		}
		if (deviceType == 0)
		{
			ms_MSRInfo = (MSRSentinelInfo)info;
			ms_iTracksToRead = 7;	// a new connection reads every track
		}
		else
		{
			ms_KeylockInfo = (KeylockSentinelInfo)info;
		}

		if (ms_Hook != null && ms_Hook.m_bStop)
		{
			// the hook removed last may still be in a callback: it ends before a new one reads
			try { ms_Hook.join(1000); } catch (InterruptedException e) {}
			ms_Hook = null;
		}
		if (ms_Hook == null)
		{
			ms_Hook = new KeyboardHook(source);
			ms_Hook.start();
			// the keystrokes already there are read before the device goes on
			long lLimit = System.currentTimeMillis() + 5000;
			while (!ms_Hook.m_bReady && System.currentTimeMillis() < lLimit)
			{
				try { Thread.sleep(5); } catch (InterruptedException e) { break; }
			}
		}
		return true;
	}

	/**
	 * Disconnects a device; removes the hook with the last one.
	 */
	static synchronized void uninstall( int deviceType )
	{
		if (deviceType == 0)
		{
			ms_MSRInfo = null;
		}
		else
		{
			ms_KeylockInfo = null;
		}

		// The caller may hold a lock a callback in progress waits for: no waiting here.
		if (ms_MSRInfo == null && ms_KeylockInfo == null && ms_Hook != null)
		{
			ms_Hook.m_bStop = true;
		}
	}

	static void setTracksToRead( int iTracksToRead )
	{
		ms_iTracksToRead = iTracksToRead;
	}

	/**
	 * The last keylock code seen, -1 if none.
	 */
	static int getKeylockCode()
	{
		return ms_iKeylockCode;
	}

	public void run()
	{
		while (!m_bStop)
		{
			readSource();
			m_bReady = true;

			MSRSentinelInfo info = ms_MSRInfo;
			if (m_bSwipe && info == null)
			{
				endSwipe(false);	// the MSR went, with its swipe
			}
			else if (m_bSwipe && (info.timeout & 0xFFFF) > 0
					&& System.currentTimeMillis() - m_lLastKey >= (info.timeout & 0xFFFF))
			{
				endSwipe(true);
			}
			try { Thread.sleep(10); } catch (InterruptedException e) {}
		}
	}

	// Reads the whole lines appended since the last read.
	private void readSource()
	{
		if (m_Source == null)
		{
			return;
		}
		try (RandomAccessFile file = new RandomAccessFile(m_Source, "r"))
		{
			long lLength = file.length();
			if (lLength < ms_lPosition)
			{
				ms_lPosition = 0;	// the file was started anew
			}
			if (lLength == ms_lPosition)
			{
				return;
			}
			byte[] buf = new byte[(int)(lLength - ms_lPosition)];
			file.seek(ms_lPosition);
			file.readFully(buf);

			int iEnd = buf.length;
			while (iEnd > 0 && buf[iEnd - 1] != '\n')
			{
				iEnd--;
			}
			if (iEnd == 0)
			{
				return;	// no whole line yet
			}
			ms_lPosition += iEnd;
			String[] lines = new String(buf, 0, iEnd, StandardCharsets.UTF_8).split("\n");
			for (int i = 0; i < lines.length && !m_bStop; i++)
			{
				processLine(lines[i]);
			}
		}
		catch (IOException e)
		{
		}
	}

	private void processLine( String strLine )
	{
		if (strLine.endsWith("\r"))
		{
			strLine = strLine.substring(0, strLine.length() - 1);
		}
		if (strLine.startsWith("KEY "))
		{
			try { pressKey(Integer.decode(strLine.substring(4).trim()).intValue()); }
			catch (NumberFormatException e) {}
			return;
		}
		for (int i = 0; i < strLine.length(); i++)
		{
			typeChar(strLine.charAt(i));
		}
		typeChar('\r');
	}

	private void pressKey( int iCode )
	{
		KeylockSentinelInfo info = ms_KeylockInfo;
		if (info == null)
		{
			return;
		}
		for (int i = 0; i < info.length; i++)
		{
			if (info.data[i] == iCode)
			{
				ms_iKeylockCode = iCode;
				DLLLoader.fireKeylockData(iCode);
				return;
			}
		}
	}

	private void typeChar( char c )
	{
		MSRSentinelInfo info = ms_MSRInfo;
		if (info == null)
		{
			return;
		}
		m_lLastKey = System.currentTimeMillis();
		char[] ss = {info.SS1, info.SS2, info.SS3, info.SS4};
		char[] es = {info.ES1, info.ES2, info.ES3, info.ES4};
		boolean bFooter = (info.generalFooter != '\0' && c == info.generalFooter);

		// inside a track
		if (m_iCurrent >= 0)
		{
			if (c == es[m_iCurrent])
			{
				ma_bEnded[m_iCurrent] = true;
				m_iCurrent = -1;
				if (isAllRead(info, ss))
				{
					endSwipe(true);
				}
			}
			else if (bFooter)
			{
				endSwipe(true);
			}
			else
			{
				ma_Track[m_iCurrent].append(c);
			}
			return;
		}

		int iSlot = -1;
		for (int i = 0; i < 4; i++)
		{
			if ((info.trackInfo & (1 << i)) != 0 && ss[i] != '\0' && c == ss[i])
			{
				iSlot = i;
				break;
			}
		}
		if (m_bSwipe && (bFooter || (iSlot >= 0 && ma_Track[iSlot] != null)))
		{
			endSwipe(true);
		}
		if (iSlot >= 0 && !bFooter)
		{
			m_bSwipe = true;
			ma_Track[iSlot] = new StringBuffer();
			m_iCurrent = iSlot;
		}
	}

	private boolean isAllRead( MSRSentinelInfo info, char[] ss )
	{
		for (int i = 0; i < 4; i++)
		{
			if ((info.trackInfo & (1 << i)) != 0 && ss[i] != '\0' && !ma_bEnded[i])
			{
				return false;
			}
		}
		return true;
	}

	private void endSwipe( boolean bReport )
	{
		String[] data = {"", "", ""};
		int[] status = {0, 0, 0};
		int iTracks = ms_iTracksToRead;
		for (int i = 0; i < 4; i++)
		{
			int iIndex = (i < 3) ? i : 2;
			if (ma_Track[i] != null && (iTracks & (1 << iIndex)) != 0)
			{
				data[iIndex] = ma_bEnded[i] ? ma_Track[i].toString() : "";
				status[iIndex] = ma_bEnded[i] ? 0 : 201 + i;
			}
			ma_Track[i] = null;
			ma_bEnded[i] = false;
		}
		m_iCurrent = -1;
		m_bSwipe = false;
		if (bReport)
		{
			DLLLoader.fireMSRData(0, data, status);
		}
	}
}
