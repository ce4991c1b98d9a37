/*
 * Drives jpos.Keylock through the loader, with key turns written as "KEY n" lines to the keyboard
 * file that the service reads through the jposcommon.hook.keyboard property. Each turn is mapped
 * through the entry's PositionMap digits, or through a default map, and reported both as a
 * StatusUpdateEvent, read from m_Positions, and as KeyPosition. Each test opens the control
 * itself, so a key can be written before open and show up as the first event after enable.
 */
package jp.co.calvanor.jpos180.lock;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.co.calvanor.jpos180.JposXml;

import jpos.JposConst;
import jpos.JposException;
import jpos.Keylock;

/**
 * Keylock through jpos.Keylock, the loader and the factory; the key is turned through the
 * keyboard hook stand-in (KEY lines appended to its keystroke file).
 */
class KeylockServiceTest
{
	/**
	 * Created once and appended to by every test; the service finds it through the system property
	 * set in setUpConfig.
	 */
	private static Path ms_Keyboard;

	private Keylock m_Keylock;
	private BlockingQueue<Integer> m_Positions = new LinkedBlockingQueue<>();

	@BeforeAll
	static void setUpConfig() throws Exception
	{
		Path dir = Files.createTempDirectory("keylock");
		ms_Keyboard = Files.createFile(dir.resolve("keyboard.txt"));
		// Same service twice: one entry with PositionMap 1245637, so KEY 100, 101 and 102 give 1,
		// 2 and 4, and one without, which uses the default map.
		JposXml.use(JposXml.entry("Keylock", "jp.co.calvanor.jpos180.lock.KeylockService", "Keylock",
				"KeylockInfo", "IM300Info", "PositionMap", "1245637", "PhysicalDevice", "Keylock",
				"DeviceDesc", "Keylock", "deviceCategory", "Keylock"),
				JposXml.entry("KeylockNoMap", "jp.co.calvanor.jpos180.lock.KeylockService", "Keylock",
				"KeylockInfo", "IM300Info", "PhysicalDevice", "Keylock", "DeviceDesc", "Keylock",
				"deviceCategory", "Keylock"));
		// Must be set before the first open, because the service reads the path from it.
		System.setProperty("jposcommon.hook.keyboard", ms_Keyboard.toString());
	}

	/**
	 * Appends one newline-ended line, so each call is one key event to the reader.
	 */
	static void type( String line ) throws Exception
	{
		Files.writeString(ms_Keyboard, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.APPEND);
	}

	@BeforeEach
	void open() throws Exception
	{
		// Only created here, not opened; each test chooses the entry and can type before open.
		m_Keylock = new Keylock();
		m_Keylock.addStatusUpdateListener(e -> m_Positions.add(e.getStatus()));
	}

	@AfterEach
	void close() throws Exception
	{
		m_Keylock.close();
	}

	private int nextPosition() throws InterruptedException
	{
		Integer position = m_Positions.poll(5, TimeUnit.SECONDS);
		assertNotNull(position, "no StatusUpdateEvent");
		return position;
	}

	@Test
	void keyPositionFollowsTheKeyThroughThePositionMap() throws Exception
	{
		type("KEY 101");	// the key stands at the second physical position before open
		m_Keylock.open("Keylock");
		m_Keylock.setDeviceEnabled(true);
		assertEquals(2, nextPosition());
		assertEquals(2, m_Keylock.getKeyPosition());
		// Seven, the number of digits in the map 1245637.
		assertEquals(7, m_Keylock.getPositionCount());

		type("KEY 100");
		assertEquals(1, nextPosition());
		type("KEY 102");	// third physical position: map digit 4
		assertEquals(4, nextPosition());
		assertEquals(4, m_Keylock.getKeyPosition());
	}

	@Test
	void entryWithoutPositionMapUsesTheDefaultMap() throws Exception
	{
		type("KEY 102");	// third physical position: digit 4 of the default map
		m_Keylock.open("KeylockNoMap");
		m_Keylock.setDeviceEnabled(true);
		assertEquals(4, nextPosition());
		assertEquals(4, m_Keylock.getKeyPosition());
	}

	@Test
	void waitForKeylockChangeWaitsForAPositionOrAnyChangeWithinItsTimeOut() throws Exception
	{
		type("KEY 100");
		m_Keylock.open("Keylock");
		m_Keylock.setDeviceEnabled(true);
		assertEquals(1, nextPosition());

		turnLater("KEY 101", "KEY 102");	// 2, then 4
		// Returns only once position 4 is reached and skips the 2 on the way; the events for 2 and
		// 4 stay unread in m_Positions.
		m_Keylock.waitForKeylockChange(4, 5000);
		assertEquals(4, m_Keylock.getKeyPosition());

		turnLater("KEY 100");
		m_Keylock.waitForKeylockChange(0, 5000);	// any change
		assertEquals(1, m_Keylock.getKeyPosition());

		// No key arrives within 100 ms, so the wait ends in E_TIMEOUT.
		JposException timeout = assertThrows(JposException.class, () -> m_Keylock.waitForKeylockChange(0, 100));
		assertEquals(JposConst.JPOS_E_TIMEOUT, timeout.getErrorCode());
		// 8 is no digit of the map
		JposException illegal = assertThrows(JposException.class, () -> m_Keylock.waitForKeylockChange(8, 100));
		assertEquals(JposConst.JPOS_E_ILLEGAL, illegal.getErrorCode());
	}

	/**
	 * Sleeps 100 ms before each key, so the caller's waitForKeylockChange is already waiting when
	 * the turns arrive.
	 */
	private static void turnLater( String... keys )
	{
		Thread t = new Thread(() -> {
			try {
				for (String key : keys) {
					Thread.sleep(100);
					type(key);
				}
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A daemon thread, so one left sleeping does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}
}
