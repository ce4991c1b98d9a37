/*
 * Drives one serial port opened through CommControl on a socat pty. Two Source listeners report
 * into a shared queue of labelled strings while the test mixes plain writes with reserve, lock and
 * unlock calls. It then reads the device end to check byte order and reopens the port to get a
 * fresh instance.
 */
package jp.co.calvanor.jpos180.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.calvanor.jpos180.PtyPair;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputEndEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEndListener;
import jpos.config.simple.SimpleEntry;
import org.junit.jupiter.api.Test;

/**
 * The output queue of Comm (through SerialComm on a socat pty): jobs reach the device in order with
 * their OutputEmptyEvent, a reservation gets its OutputEndEvent once the queue is out and keeps
 * other sources out until it is released, and the last close drops the port.
 */
class CommOutputRulesTest
{
	@Test
	void reservationWaitsForTheQueueAndLocksOthersOut() throws Exception
	{
		// The device end is opened for reading before any write, so the bytes sent through the
		// port can be collected later.
		try (PtyPair pty = new PtyPair(); InputStream device = new FileInputStream(pty.device().toFile())) {
			SimpleEntry entry = new SimpleEntry();
			entry.addProperty("PortName", pty.port().toString());
			entry.addProperty("FlowControl", "0");
			IComm comm = (IComm)CommControl.instance().portOpen(CommConst.SERIAL, pty.port().toString(), entry);

			BlockingQueue<String> events = new LinkedBlockingQueue<String>();
			Source a = new Source("a", events);
			Source b = new Source("b", events);
			comm.addOutputEmptyListener(a);
			comm.addOutputEndListener(a);
			// b gets no end listener, so any end event in the queue can only come from a.
			comm.addOutputEmptyListener(b);

			comm.writeData(b, "b1".getBytes(), 1);
			// The reservation is made while b1 is still queued, and a's end event must wait for
			// it. The two events may arrive in either order, hence the set comparison.
			comm.reserveLockWriteData(a);
			Set<String> got = new HashSet<String>();
			got.add(events.poll(5, TimeUnit.SECONDS));
			got.add(events.poll(5, TimeUnit.SECONDS));
			assertEquals(Set.of("b empty 1", "a end"), got);

			// While a holds the reservation, a write from b is refused with result code 1005
			// instead of being queued.
			CommControlException e = assertThrows(CommControlException.class, () -> comm.writeData(b, "x".getBytes(), 9));
			assertEquals(1005, e.getResultCode());
			comm.lockWriteData(a);
			comm.writeData(a, "a2".getBytes(), 2);
			assertEquals("a empty 2", events.poll(5, TimeUnit.SECONDS));
			comm.unlockWriteData(a);
			// After the unlock, b may write again and its bytes follow a2 on the wire.
			comm.writeData(b, "b3".getBytes(), 3);
			assertEquals("b empty 3", events.poll(5, TimeUnit.SECONDS));

			byte[] data = new byte[6];
			int n = 0;
			// Polls for up to 250 rounds of 20 ms, about 5 s, reading whatever is available until
			// all six bytes b1a2b3 are in.
			for (int i = 0; i < 250 && n < data.length; i++) {
				if (device.available() > 0) {
					n += device.read(data, n, data.length - n);
				} else {
					Thread.sleep(20);
				}
			}
			assertEquals("b1a2b3", new String(data, 0, n));

			comm.portClose();
			// Reopening after the last close must build a new object rather than hand back the
			// closed one.
			IComm again = (IComm)CommControl.instance().portOpen(CommConst.SERIAL, pty.port().toString(), entry);
			assertNotSame(comm, again);
			again.portClose();
		}
	}

	static class Source implements OutputEmptyListener, OutputEndListener
	{
		final String m_strName;
		final BlockingQueue<String> m_events;

		Source(String strName, BlockingQueue<String> events)
		{
			m_strName = strName;
			m_events = events;
		}

		public void outputEmptyAvailable(OutputEmptyEvent e)
		{
			m_events.add(m_strName + " empty " + e.getOutputID());
		}

		public void outputEndAvailable(OutputEndEvent e)
		{
			m_events.add(m_strName + " end");
		}
	}
}
