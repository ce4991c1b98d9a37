package jp.co.calvanor.jpos180.ptr;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jpos.JposConst;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ModelPrinterDevice;

/**
 * Ink and cartridge state on the ink-jet J2000 through jpos.POSPrinter against the stand-in: the
 * cartridge state properties and the StatusUpdateEvents for near-end, empty and refilled ink.
 */
public class InkTest implements POSPrinterConst, JposConst
{
	@TempDir
	static Path m_Dir;
	static ModelPrinterDevice m_Device;
	static POSPrinter m_Ptr;
	static final BlockingQueue<Integer> m_Events = new LinkedBlockingQueue<Integer>();

	@BeforeAll
	static void setUp() throws Exception
	{
		m_Device = new ModelPrinterDevice("J2000");
		Map<String, ModelPrinterDevice> devices = new LinkedHashMap<String, ModelPrinterDevice>();
		devices.put("J2000", m_Device);
		ModelPrinters.useXml(m_Dir, devices, new HashMap<String, String[]>());
		m_Ptr = new POSPrinter();
		m_Ptr.addStatusUpdateListener((StatusUpdateEvent e) -> m_Events.add(e.getStatus()));
		m_Ptr.open("J2000");
		m_Ptr.claim(10000);
		m_Ptr.setCartridgeNotify(PTR_CN_ENABLED);		// set while disabled
		m_Ptr.setDeviceEnabled(true);
	}

	@AfterAll
	static void tearDown() throws Exception
	{
		m_Ptr.close();
		m_Device.close();
	}

	/** Waits for the StatusUpdateEvent iStatus, skipping others. */
	static void awaitStatus( int iStatus ) throws InterruptedException
	{
		long lEnd = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < lEnd) {
			Integer status = m_Events.poll(lEnd - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			if (status != null && status == iStatus) {
				return;
			}
		}
		fail("no StatusUpdateEvent " + iStatus);
	}

	/** The state is stored just after the event is queued: reads it until it has the value. */
	static void assertState( int iState ) throws Exception
	{
		long lEnd = System.currentTimeMillis() + 2000;
		while (m_Ptr.getRecCartridgeState() != iState && System.currentTimeMillis() < lEnd) {
			Thread.sleep(10);
		}
		assertEquals(iState, m_Ptr.getRecCartridgeState());
	}

	@Test
	void cartridgeStateAndItsEvents() throws Exception
	{
		assertNotEquals(0, m_Ptr.getCapRecCartridgeSensor());
		assertEquals(PTR_CART_OK, m_Ptr.getRecCartridgeState());
		m_Events.clear();

		m_Device.setInk(0x01, 0x00);		// near end
		awaitStatus(PTR_SUE_REC_CARTRIDGE_NEAREMPTY);
		assertState(PTR_CART_NEAREND);

		m_Device.setInk(0x02, 0x00);		// empty
		awaitStatus(PTR_SUE_REC_CARTRIDGE_EMPTY);
		assertState(PTR_CART_EMPTY);

		m_Device.setInk(0x00, 0x00);		// a new cartridge
		awaitStatus(PTR_SUE_REC_CARTRIDGE_OK);
		assertState(PTR_CART_OK);
	}
}
