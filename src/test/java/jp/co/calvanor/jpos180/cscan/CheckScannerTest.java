package jp.co.calvanor.jpos180.cscan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.micr.MICRTest;
import jpos.CheckScanner;
import jpos.CheckScannerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import standin.CheckSlipDevice;

/**
 * The CheckScanner jobs through jpos.CheckScanner, the loader and the factory (H6000IIScanner on
 * Ethernet), against the stand-in slip printer whose scanner sends a 400x200 check with a black
 * block at x 50..149, y 40..89.
 */
class CheckScannerTest implements CheckScannerConst {

	@TempDir
	static Path m_Dir;
	static CheckSlipDevice m_Device;
	CheckScanner m_Scanner;
	final BlockingQueue<JposEvent> m_Events = new LinkedBlockingQueue<JposEvent>();

	/** A white 400x200 check with one black rectangle, written as PNG to the temp folder. */
	static Path writeCheck(String strName, int iX, int iY, int iWidth, int iHeight) throws Exception {
		BufferedImage bi = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 200);
		g.setColor(Color.BLACK);
		g.fillRect(iX, iY, iWidth, iHeight);
		g.dispose();
		Path objImage = m_Dir.resolve(strName);
		ImageIO.write(bi, "png", objImage.toFile());
		return objImage;
	}

	@BeforeAll
	static void device() throws Exception {
		Path objImage = writeCheck("check.png", 50, 40, 100, 50);
		m_Device = new CheckSlipDevice(null);
		m_Device.setScanImage(objImage.toString());
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE JposEntries PUBLIC \"-//JavaPOS//DTD//EN\" \"jpos/res/jcl.dtd\">"
				+ "<JposEntries><JposEntry logicalName=\"CheckScanner\"><creation factoryClass="
				+ "\"jp.co.calvanor.jpos180.util.EpsonJposServiceInstanceFactory\" serviceClass=\"jp.co.calvanor.jpos180.cscan.H6000IIScanner\"/>"
				+ "<vendor name=\"v\" url=\"\"/><jpos category=\"CheckScanner\" version=\"1.8\"/><product description=\"d\" name=\"n\" url=\"\"/>"
				+ "<prop name=\"PortType\" type=\"String\" value=\"3\"/><prop name=\"PortName\" type=\"String\" value=\"127.0.0.1\"/>"
				+ "<prop name=\"TcpSocketPort\" type=\"String\" value=\"" + m_Device.getTcpPort() + "\"/>"
				+ "<prop name=\"UdpSocketPort\" type=\"String\" value=\"" + m_Device.getUdpPort() + "\"/>"
				+ "<prop name=\"StorageDirectory\" type=\"String\" value=\"" + m_Dir.resolve("store") + "\"/>"
				+ "<prop name=\"PhysicalDevice\" type=\"String\" value=\"TM-H6000II\"/></JposEntry></JposEntries>";
		Path objXml = Files.writeString(m_Dir.resolve("jpos.xml"), xml);
		System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.SimpleXmlRegPopulator");
		System.setProperty("jpos.config.populatorFile", objXml.toString());
		System.setProperty("jp.co.calvanor.statistics.dir", m_Dir.resolve("statistics").toString());
	}

	@AfterAll
	static void closeDevice() {
		m_Device.close();
	}

	@BeforeEach
	void open() throws Exception {
		m_Device.removeCheck();
		m_Scanner = new CheckScanner();
		m_Scanner.addDataListener(m_Events::add);
		m_Scanner.addErrorListener(m_Events::add);
		m_Scanner.addStatusUpdateListener(m_Events::add);
		m_Scanner.open("CheckScanner");
		m_Scanner.claim(10000);
		m_Scanner.setDeviceEnabled(true);
		m_Scanner.setDataEventEnabled(true);
		m_Scanner.setMapMode(CHK_MM_DOTS);
	}

	/**
	 * After the claim and after each scan the scan thread's reset pass waits 1 s for a check
	 * selected for scanning; scans are refused until then (BaseCheckScannerService.resetScanMode).
	 */
	static void waitForResetPass() throws InterruptedException {
		Thread.sleep(1100);
	}

	@AfterEach
	void close() throws Exception {
		m_Scanner.close();
	}

	JposEvent nextEvent() throws InterruptedException {
		JposEvent e = m_Events.poll(10, TimeUnit.SECONDS);
		assertNotNull(e, "no event");
		return e;
	}

	/** Inserts a check, scans it, waits for the scan-complete status and removes the check. */
	void scan() throws Exception {
		waitForResetPass();
		m_Device.insertCheck();
		m_Scanner.beginInsertion(5000);
		m_Scanner.endInsertion();
		assertEquals(CHK_SUE_SCANCOMPLETE, ((StatusUpdateEvent)nextEvent()).getStatus());
		m_Scanner.beginRemoval(5000);
		m_Scanner.endRemoval();
		assertEquals(CheckSlipDevice.ASB_NO_CHECK, m_Device.getASB());
	}

	/** retrieveImage and the image of its DataEvent. */
	byte[] retrieve(int iCropArea) throws Exception {
		m_Scanner.retrieveImage(iCropArea);
		assertTrue(nextEvent() instanceof DataEvent);
		m_Scanner.setDataEventEnabled(true);
		return m_Scanner.getImageData();
	}

	static BufferedImage read(byte[] by) throws Exception {
		BufferedImage bi = ImageIO.read(new ByteArrayInputStream(by));
		assertNotNull(bi, "not an image");
		return bi;
	}

	@Test
	void scanAndRetrieveInEachFormat() throws Exception {
		scan();
		byte[] by = retrieve(CHK_CROP_AREA_ENTIRE_IMAGE);
		assertEquals('M', by[0], "TIFF");
		// turned 90 degrees clockwise: (x, y) goes to (199 - y, x); the trimmed rectangle is one
		// dot short of the image on each side (AutoSize)
		BufferedImage bi = read(by);
		assertTrue(bi.getWidth() >= 199 && bi.getWidth() <= 200 && bi.getHeight() >= 399, bi.getWidth() + "x" + bi.getHeight());
		assertEquals(0, bi.getRGB(199 - 60, 100) & 0xFFFFFF, "black block");
		assertEquals(0xFFFFFF, bi.getRGB(199 - 60, 300) & 0xFFFFFF);
		assertEquals(bi.getWidth(), m_Scanner.getDocumentWidth());

		// the format and colour are those in force at the scan
		m_Scanner.setImageFormat(CHK_IF_BMP);
		scan();
		by = retrieve(CHK_CROP_AREA_ENTIRE_IMAGE);
		assertEquals('B', by[0]);
		assertEquals(bi.getHeight(), read(by).getHeight());

		m_Scanner.setImageFormat(CHK_IF_JPEG);
		m_Scanner.setColor(CHK_CL_GRAYSCALE);
		m_Scanner.setQuality(200);
		assertEquals(JposConst.JPOS_E_ILLEGAL, assertThrows(JposException.class, () -> m_Scanner.setQuality(300)).getErrorCode());
		scan();
		by = retrieve(CHK_CROP_AREA_ENTIRE_IMAGE);
		assertEquals((byte)0xFF, by[0], "JPEG");
		assertEquals((byte)0xD8, by[1]);
		bi = read(by);
		assertTrue(bi.getHeight() > bi.getWidth(), "turned, trimmed to the check");
		assertEquals(8, bi.getColorModel().getPixelSize(), "gray");
	}

	@Test
	void storeRetrieveAndClearImages() throws Exception {
		scan();
		byte[] by = retrieve(CHK_CROP_AREA_ENTIRE_IMAGE);
		m_Scanner.setFileID("check-1");
		m_Scanner.setImageTagData("tag-1");
		m_Scanner.storeImage(CHK_CROP_AREA_ENTIRE_IMAGE);
		int iIndex = m_Scanner.getFileIndex();

		m_Scanner.setFileIndex(iIndex);
		m_Scanner.retrieveMemory(CHK_LOCATE_BY_FILEINDEX);
		assertTrue(nextEvent() instanceof DataEvent);
		assertArrayEquals(by, m_Scanner.getImageData());
		assertEquals("check-1", m_Scanner.getFileID());
		m_Scanner.setDataEventEnabled(true);
		m_Scanner.setImageTagData("tag-1");
		m_Scanner.retrieveMemory(CHK_LOCATE_BY_IMAGETAGDATA);
		assertTrue(nextEvent() instanceof DataEvent);
		assertArrayEquals(by, m_Scanner.getImageData());

		m_Scanner.setImageTagData("tag-1");
		m_Scanner.clearImage(CHK_CLR_BY_IMAGETAGDATA);
		m_Scanner.setFileIndex(iIndex);
		assertThrows(JposException.class, () -> m_Scanner.retrieveMemory(CHK_LOCATE_BY_FILEINDEX));
	}

	@Test
	void cropArea() throws Exception {
		scan();
		m_Scanner.defineCropArea(1, 50, 40, 100, 50);
		BufferedImage bi = read(retrieve(1));
		assertEquals(100, bi.getWidth());
		assertEquals(50, bi.getHeight());
		// the turned block lies at x 110..159, y 50..149: black from (60, 10) of the crop on
		assertEquals(0, bi.getRGB(80, 30) & 0xFFFFFF);
		assertEquals(0xFFFFFF, bi.getRGB(20, 30) & 0xFFFFFF);
		m_Scanner.defineCropArea(CHK_CROP_AREA_RESET_ALL, 0, 0, 0, 0);
		assertThrows(JposException.class, () -> m_Scanner.retrieveImage(1));
	}

	@Test
	void clearInput() throws Exception {
		scan();
		m_Scanner.setDataEventEnabled(false);
		m_Scanner.retrieveImage(CHK_CROP_AREA_ENTIRE_IMAGE);
		assertEquals(1, m_Scanner.getDataCount());
		m_Scanner.clearInput();
		assertEquals(0, m_Scanner.getDataCount());
	}

	@Test
	void statisticsCountScans() throws Exception {
		scan();
		String[] xml = { "GoodScanCount" };
		m_Scanner.retrieveStatistics(xml);
		assertTrue(xml[0].matches("(?s).*<Name>GoodScanCount</Name>\\s*<Value>[1-9].*"), xml[0]);
	}

	@Test
	void directIOReadAreaRotationAndSupport() throws Exception {
		int[] i = { 0 };
		m_Scanner.directIO(15, i, null);
		assertEquals(1, i[0], "base functions only");

		m_Scanner.directIO(9, new int[] { 0 }, null);	// no rotation
		m_Scanner.directIO(4, new int[1], "10,20,30,40");	// read area top, left, bottom, right
		m_Scanner.directIO(2, new int[] { 2 }, null);	// end insertion with the read area
		int iBefore = m_Device.getReceived().length;
		scan();
		byte[] sent = m_Device.getReceived();
		String strSent = new String(sent, iBefore, sent.length - iBefore, "ISO-8859-1");
		assertTrue(strSent.contains("\u001c(g\u0005\u0000)"), "read area command");
		BufferedImage bi = read(retrieve(CHK_CROP_AREA_ENTIRE_IMAGE));
		assertTrue(bi.getWidth() > bi.getHeight(), "not turned");
		assertEquals(JposConst.JPOS_E_ILLEGAL,
				assertThrows(JposException.class, () -> m_Scanner.directIO(9, new int[] { 2 }, null)).getErrorCode());
	}

	@Test
	void autoSizeKeepsContentNearTheBottomOfAnUnturnedScan() throws Exception {
		// a full-width band at y 30..179 ends 20 rows above the bottom: the document ends with it
		m_Device.setScanImage(writeCheck("band.png", 0, 30, 400, 150).toString());
		try {
			m_Scanner.directIO(9, new int[] { 0 }, null);	// no rotation
			scan();
			assertEquals(180, m_Scanner.getDocumentHeight());
		} finally {
			m_Device.setScanImage(m_Dir.resolve("check.png").toString());
		}
	}

	@Test
	void claimTimesOutWhileAnotherInstanceHoldsTheDeviceAfterARelease() throws Exception {
		// a released instance asking again while another instance holds the device times out
		m_Scanner.release();
		CheckScanner objOther = new CheckScanner();
		objOther.open("CheckScanner");
		try {
			objOther.claim(10000);
			assertEquals(JposConst.JPOS_E_TIMEOUT, assertThrows(JposException.class, () -> m_Scanner.claim(100)).getErrorCode());
			objOther.release();
		} finally {
			objOther.close();
		}
		m_Scanner.claim(10000);
	}

	@Test
	void interactiveHealthCheckShowsTheImage() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		waitForResetPass();
		m_Device.insertCheck();
		Thread objCheck = new Thread(() -> {
			try {
				m_Scanner.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
			} catch (JposException e) {
			}
		});
		objCheck.start();
		HealthDialog dlg = (HealthDialog)MICRTest.waitForWindow(HealthDialog.class);
		try {
			press(dlg, "Read");
			ShowImageDialog objShow = (ShowImageDialog)MICRTest.waitForWindow(ShowImageDialog.class);
			EventQueue.invokeLater(() -> objShow.actionPerformed(new ActionEvent(objShow, ActionEvent.ACTION_PERFORMED, "OK")));
			long lEnd = System.currentTimeMillis() + 10000;
			while (!"Complete".equals(dlg.getString()) && System.currentTimeMillis() < lEnd) {
				Thread.sleep(20);
			}
		} finally {
			// the modal check holds the service until its dialog closes: close it also when a step failed
			for (Window w : Window.getWindows()) {
				if (w instanceof ShowImageDialog) {
					EventQueue.invokeLater(w::dispose);
				}
			}
			press(dlg, "Close");
			objCheck.join(5000);
		}
		assertEquals("Interactive HCheck: Complete", m_Scanner.getCheckHealthText());
	}

	static void press(HealthDialog dlg, String strLabel) throws Exception {
		for (Component c : dlg.getComponents()) {
			if (c instanceof Button && strLabel.equals(((Button)c).getLabel())) {
				EventQueue.invokeLater(() -> dlg.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, strLabel)));
				return;
			}
		}
		throw new AssertionError("no button " + strLabel);
	}
}
