/*
 * Drives jpos.MSR through the loader with swipes appended to the keyboard file as %track1?;track2?
 * lines, and checks the data and error events, the track bytes and the decoded card fields. Events
 * from both listeners share one queue in arrival order. DataEventEnabled turns off when an event
 * is delivered, so a test that expects a second event turns it back on first. An error is followed
 * by the service clearing its input, which nextError waits for before the next swipe.
 */
package jp.co.calvanor.jpos180.msr;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.JposXml;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSR;
import jpos.MSRConst;
import jpos.events.JposEvent;

/**
 * MSR through jpos.MSR, the loader and the factory; cards are swiped through the keyboard hook
 * stand-in (lines appended to its keystroke file, typed as a keyboard-wedge reader types them).
 */
class MSRServiceTest
{
	static final String TRACK1 = "B4111111111111111^DOE/JOHN Q.MR^2512101123456789";
	static final String TRACK2 = "4111111111111111=2512101123456789";
	/**
	 * Track 1 is 48 characters and track 2 is 33; the status checks below are built from these
	 * lengths.
	 */
	static final String CARD = "%" + TRACK1 + "?;" + TRACK2 + "?";

	private static Path ms_Keyboard;

	private MSR m_MSR;
	private BlockingQueue<JposEvent> m_Events = new LinkedBlockingQueue<>();

	@BeforeAll
	static void setUpConfig() throws Exception
	{
		Path dir = Files.createTempDirectory("msr");
		ms_Keyboard = Files.createFile(dir.resolve("keyboard.txt"));
		// The MSR and keyboard settings are taken as they are, with the statistics and keyboard
		// paths supplied as system properties next.
		JposXml.use(JposXml.entry("MSR", "jp.co.calvanor.jpos180.msr.MSRService", "MSR",
				"MSRInfo", "MR112Info", "PortType", "4", "MSRTimeout", "500", "KeyboardType", "101",
				"deviceCategory", "MSR"));
		System.setProperty("jp.co.calvanor.statistics.dir", dir.toString());
		System.setProperty("jposcommon.hook.keyboard", ms_Keyboard.toString());
	}

	static void swipe( String line ) throws Exception
	{
		Files.writeString(ms_Keyboard, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.APPEND);
	}

	@BeforeEach
	void open() throws Exception
	{
		m_MSR = new MSR();
		m_MSR.addDataListener(m_Events::add);
		// Errors enter the same queue, so nextEvent sees data and errors in the order raised.
		m_MSR.addErrorListener(m_Events::add);
		m_MSR.open("MSR");
		m_MSR.claim(1000);
		m_MSR.setDeviceEnabled(true);
		// Enabled once here; each delivered event turns it off again.
		m_MSR.setDataEventEnabled(true);
	}

	@AfterEach
	void close() throws Exception
	{
		m_MSR.close();
	}

	private JposEvent nextEvent() throws InterruptedException
	{
		JposEvent e = m_Events.poll(5, TimeUnit.SECONDS);
		assertNotNull(e, "no event");
		return e;
	}

	private int nextDataStatus() throws InterruptedException
	{
		JposEvent e = nextEvent();
		assertInstanceOf(jpos.events.DataEvent.class, e);
		// Returns the DataEvent status, which carries the lengths of the tracks read.
		return ((jpos.events.DataEvent)e).getStatus();
	}

	private jpos.events.ErrorEvent nextError() throws Exception
	{
		JposEvent e = nextEvent();
		assertInstanceOf(jpos.events.ErrorEvent.class, e);
		// the service clears the input after the event was handed on: wait for it
		long lLimit = System.currentTimeMillis() + 5000;
		// Polls every 10 ms for up to 5 s; a swipe sent before the state is back to IDLE could be
		// cleared with the error's input.
		while (m_MSR.getState() != JposConst.JPOS_S_IDLE && System.currentTimeMillis() < lLimit) {
			Thread.sleep(10);
		}
		assertEquals(JposConst.JPOS_S_IDLE, m_MSR.getState());
		return (jpos.events.ErrorEvent)e;
	}

	@Test
	void swipeOfTracks1And2GivesTheTracksAndTheDecodedCard() throws Exception
	{
		swipe(CARD);
		// Low byte is the track 1 length and the next byte the track 2 length: 48 + 33 * 256 =
		// 8496.
		assertEquals(TRACK1.length() + TRACK2.length() * 256, nextDataStatus());
		assertArrayEquals(TRACK1.getBytes(), m_MSR.getTrack1Data());
		assertArrayEquals(TRACK2.getBytes(), m_MSR.getTrack2Data());
		assertTrue(m_MSR.getDecodeData());
		assertEquals("4111111111111111", m_MSR.getAccountNumber());
		assertEquals("MR", m_MSR.getTitle());
		assertEquals("JOHN", m_MSR.getFirstName());
		assertEquals("DOE", m_MSR.getSurname());
		assertEquals("2512", m_MSR.getExpirationDate());
		assertEquals("101", m_MSR.getServiceCode());
	}

	@Test
	void accountBeginningWith59AndATwoCharacterNameIsDecoded() throws Exception
	{
		// The name field "AB" has no '/' separator and the account begins with 59.
		swipe("%B5900000000000000^AB^2512101123456789?;5900000000000000=0002512101123456789?");
		nextDataStatus();
		assertEquals("5900000000000000", m_MSR.getAccountNumber());
		assertEquals("2512", m_MSR.getExpirationDate());
	}

	@Test
	void tracksToReadLeavesOutTheOtherTracks() throws Exception
	{
		m_MSR.setTracksToRead(MSRConst.MSR_TR_2);
		swipe(CARD);
		// Only track 2 is read, so the status is 33 * 256 = 8448 and track 1 is empty.
		assertEquals(TRACK2.length() * 256, nextDataStatus());
		assertEquals(0, m_MSR.getTrack1Data().length);
		assertArrayEquals(TRACK2.getBytes(), m_MSR.getTrack2Data());
		assertEquals("4111111111111111", m_MSR.getAccountNumber());
		// The account still comes from track 2, but the surname is empty with track 1 left out.
		assertEquals("", m_MSR.getSurname());
	}

	@Test
	void parseDecodeDataOffLeavesTheCardFieldsEmpty() throws Exception
	{
		// The tracks are still delivered, but no card fields are filled.
		m_MSR.setParseDecodeData(false);
		swipe(CARD);
		nextDataStatus();
		assertArrayEquals(TRACK1.getBytes(), m_MSR.getTrack1Data());
		assertEquals("", m_MSR.getAccountNumber());
		assertEquals("", m_MSR.getSurname());
	}

	@Test
	void badTrackGivesAnErrorEventWithItsTrackStatuses() throws Exception
	{
		String badCard = "%" + TRACK1 + "?;4111111111";	// track 2 without its end sentinel

		// card level: the status of the first bad track
		swipe(badCard);
		jpos.events.ErrorEvent card = nextError();
		assertEquals(JposConst.JPOS_E_EXTENDED, card.getErrorCode());
		// At card level the code is the status of the first bad track alone.
		assertEquals(202, card.getErrorCodeExtended());

		// track level: one byte per track, and the tracks that were read
		m_MSR.setErrorReportingType(MSRConst.MSR_ERT_TRACK);
		// Turned back on because the first error event turned it off.
		m_MSR.setDataEventEnabled(true);
		swipe(badCard);
		jpos.events.ErrorEvent track = nextError();
		assertEquals(JposConst.JPOS_E_EXTENDED, track.getErrorCode());
		// One byte per track: track 1 is good (0) and track 2 holds 202 in the second byte, so the
		// code is 51712.
		assertEquals(202 * 256, track.getErrorCodeExtended());
		// The good track is still delivered and decoded despite the error.
		assertArrayEquals(TRACK1.getBytes(), m_MSR.getTrack1Data());
		assertEquals("DOE", m_MSR.getSurname());
	}

	@Test
	void clearInputDropsTheSwipeNotYetDelivered() throws Exception
	{
		m_MSR.setDataEventEnabled(false);
		swipe(CARD);
		long lLimit = System.currentTimeMillis() + 5000;
		// Polls for up to 5 s until the swipe is queued but not delivered.
		while (m_MSR.getDataCount() == 0 && System.currentTimeMillis() < lLimit) {
			Thread.sleep(10);
		}
		assertEquals(1, m_MSR.getDataCount());

		m_MSR.clearInput();
		assertEquals(0, m_MSR.getDataCount());

		// the next event is that of the next card
		m_MSR.setDataEventEnabled(true);
		// Only track 2 this time, so a status of 33 * 256 shows the cleared swipe, which had a
		// track 1 length, was not delivered first.
		swipe(";" + TRACK2 + "?");
		assertEquals(TRACK2.length() * 256, nextDataStatus());
	}

	@Test
	void checkHealth() throws Exception
	{
		JposException internal = assertThrows(JposException.class,
				() -> m_MSR.checkHealth(JposConst.JPOS_CH_INTERNAL));
		assertEquals(JposConst.JPOS_E_ILLEGAL, internal.getErrorCode());
		// Besides E_ILLEGAL the internal check gives extended code 1006; it is asserted before the
		// headless assumption so it runs everywhere.
		assertEquals(1006, internal.getErrorCodeExtended());

		// interactive: a dialog that shows the card swiped (needs a display, e.g. Xvfb)
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		// The interactive check blocks until its dialog closes, so it runs off the test thread.
		Thread check = new Thread(() -> {
			try { m_MSR.checkHealth(JposConst.JPOS_CH_INTERACTIVE); }
			catch (JposException e) { throw new RuntimeException(e); }
		});
		check.start();
		HealthDialog dialog = null;
		long lLimit = System.currentTimeMillis() + 5000;
		// Looks for a showing HealthDialog every 20 ms for up to 5 s.
		while (dialog == null && System.currentTimeMillis() < lLimit) {
			Thread.sleep(20);
			for (Window w : Window.getWindows()) {
				if (w instanceof HealthDialog && w.isShowing()) {
					dialog = (HealthDialog)w;
				}
			}
		}
		assertNotNull(dialog, "no check health dialog");
		// Swiped only after the dialog shows, so the dialog's reader gets the card.
		swipe(CARD);
		// Allows up to another 5 s, past the first deadline, for the dialog to show "Complete".
		while (!"Complete".equals(dialog.getString()) && System.currentTimeMillis() < lLimit + 5000) {
			Thread.sleep(20);
		}
		// Disposing the dialog lets checkHealth return; join waits up to 5 s before the text is
		// read.
		dialog.dispose();
		check.join(5000);
		assertEquals("Interactive HCheck: Complete", m_MSR.getCheckHealthText());
	}
}
