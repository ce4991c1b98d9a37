package jp.co.calvanor.jpos180.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.calvanor.jpos180.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos180.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jpos.config.simple.SimpleEntry;
import org.junit.jupiter.api.Test;
import standin.EnetDevice;

/**
 * The Ethernet port (PortType 3) against the stand-in UIB on loopback.
 */
class EnetCommTest
{
	@Test
	void writtenBytesReachTheDeviceAndOutputEmptyAndRepliesComeBack() throws Exception
	{
		try (EnetDevice device = new EnetDevice()) {
			SimpleEntry entry = new SimpleEntry();
			entry.addProperty("PortName", "127.0.0.1");
			entry.addProperty("TcpSocketPort", String.valueOf(device.getTcpPort()));
			entry.addProperty("UdpSocketPort", String.valueOf(device.getUdpPort()));
			IComm comm = (IComm)CommControl.instance().portOpen(CommConst.ETHERNET, "127.0.0.1", entry);

			// Bounded at 16 entries, which is enough for the two events this test waits for.
			BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(16);
			Source source = new Source(events);
			comm.addOutputEmptyListener(source);
			comm.addDataUpdateListener(source);

			byte[] data = { 0x1b, 0x40, 'A', 'B', 'C', 0x0a };
			// Output ID 7 is the value the OutputEmptyEvent must carry back.
			comm.writeData(source, data, 7, 0);
			assertArrayEquals(data, device.awaitReceived(data.length, 5000));
			Object event = events.poll(5, TimeUnit.SECONDS);
			assertTrue(event instanceof OutputEmptyEvent, String.valueOf(event));
			assertEquals(7, ((OutputEmptyEvent)event).getOutputID());

			// Bytes sent by the device reach the data update listener as one DataUpdateEvent with
			// the same contents.
			device.send(new byte[] { 0x14, 0x00 });
			event = events.poll(5, TimeUnit.SECONDS);
			assertTrue(event instanceof DataUpdateEvent, String.valueOf(event));
			assertArrayEquals(new byte[] { 0x14, 0x00 }, ((DataUpdateEvent)event).getData());

			comm.portClose();
		}
	}

	/**
	 * Queues the event objects themselves, so the test can check their type and fields.
	 */
	static class Source implements OutputEmptyListener, DataUpdateListener
	{
		final BlockingQueue<Object> m_events;

		Source(BlockingQueue<Object> events)
		{
			m_events = events;
		}

		public void outputEmptyAvailable(OutputEmptyEvent e)
		{
			m_events.add(e);
		}

		public void dataUpdateAvailable(DataUpdateEvent e)
		{
			m_events.add(e);
		}
	}
}
