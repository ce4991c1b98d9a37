package jp.co.calvanor.jpos180.ptr.util;

import static org.junit.jupiter.api.Assertions.*;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.simple.SimpleEntry;

import org.junit.jupiter.api.Test;

/**
 * The rules the receipt jobs rest on: the status frame (ASB) decoding into errors, and the 2-D barcode
 * commands (the T88 models refuse 2-D symbologies, so these are reached here directly).
 */
public class PrinterRulesTest implements JposConst, POSPrinterConst
{
	static int error(int iASB, int iStation, int[] ext)
	{
		BasePrinterCondition condition = new BasePrinterCondition();
		condition.setASB(iASB);
		return condition.checkError(iStation, ext, new String[1], 1);
	}

	@Test
	void statusFrameDecoding()
	{
		int[] ext = new int[1];
		assertEquals(0, error(0x10000000, PTR_S_RECEIPT, ext));				// idle
		assertEquals(JPOS_E_EXTENDED, error(0x38000000, PTR_S_RECEIPT, ext));	// cover open, offline
		assertEquals(JPOS_EPTR_COVER_OPEN, ext[0]);
		assertEquals(JPOS_E_EXTENDED, error(0x18000C00, PTR_S_RECEIPT, ext));	// paper end
		assertEquals(JPOS_EPTR_REC_EMPTY, ext[0]);
		assertEquals(0, error(0x10000300, PTR_S_RECEIPT, ext));				// near end prints on
		assertEquals(JPOS_E_FAILURE, error(0x18040000, PTR_S_RECEIPT, ext));	// mechanical error
		assertEquals(5003, ext[0]);
		assertEquals(JPOS_E_FAILURE, error(0x18080000, PTR_S_RECEIPT, ext));	// autocutter error
		assertEquals(5002, ext[0]);
	}

	static String hex(byte[] data)
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X ", b & 0xff));
		}
		return sb.toString().trim();
	}

	@Test
	void qrCodeCommands() throws Exception
	{
		CreateBarCodeQR qr = new CreateBarCodeQR(512, 1000, 0);
		String strCmd = hex(qr.create("ABC", 505, 200, 200, 0));
		// model 2, module size, error correction L, store "ABC" (3 + 3 bytes), print
		assertTrue(strCmd.startsWith("1D 28 6B 04 00 31 41 32 00 1D 28 6B 03 00 31 43 "), strCmd);
		assertTrue(strCmd.endsWith("1D 28 6B 03 00 31 45 30 1D 28 6B 06 00 31 50 30 41 42 43 1D 28 6B 03 00 31 51 30"), strCmd);
		assertEquals(21 * 9, qr.getWidth());	// version 1: 21 modules of the largest size within 200 dots
		JposException e = assertThrows(JposException.class, () -> qr.create(new String(new char[3000]).replace('\0', 'x'), 505, 500, 500, 0));
		assertEquals(7002, e.getErrorCodeExtended());
	}

	@Test
	void qrCodeKanjiNeedsThirteenBitsPerCharacter() throws Exception
	{
		CreateBarCodeQR qr = new CreateBarCodeQR(512, 1000, 0);
		// 12 Kanji in Shift-JIS: 4 + 8 + 12 * 13 = 168 bits, beyond version 1 (152), so version 2
		byte[] abyteKanji = "日本国東京都千代田区役所".getBytes("Shift_JIS");
		qr.create(abyteKanji, 505, 200, 200, 0);
		assertEquals(25 * 8, qr.getWidth());	// version 2: 25 modules of size 8 within 200 dots
	}

	@Test
	void pdf417Commands() throws Exception
	{
		CreateBarCodePDF pdf = new CreateBarCodePDF(512, 1000, 0);
		String strCmd = hex(pdf.create("PDF417", PTR_BCS_PDF417, 300, 300, 0));
		// module width 3, columns, ratio error correction, store, print
		assertTrue(strCmd.matches("1D 28 6B 03 00 30 43 03 1D 28 6B 03 00 30 41 0[1-9] 1D 28 6B 04 00 30 45 31 01 1D 28 6B 09 00 30 50 30 50 44 46 34 31 37 1D 28 6B 03 00 30 51 30"), strCmd);
		JposException e = assertThrows(JposException.class, () -> pdf.create(new String(new char[2000]).replace('\0', 'x'), PTR_BCS_PDF417, 300, 120, 0));
		assertEquals(7002, e.getErrorCodeExtended());	// more than 90 rows
	}

	@Test
	void maxiCodeMessage() throws Exception
	{
		CreateBarCodeMAXI maxi = new CreateBarCodeMAXI(512, 1000, 0);
		String strMessage = "[)>\u001e01\u001d96123456789\u001d840\u001d001\u001dSECONDARY";
		String strCmd = hex(maxi.create(strMessage, PTR_BCS_MAXICODE, 200, 200, 0));
		assertTrue(strCmd.startsWith("1D 28 6B 03 00 32 41 32 1D 28 6B "), strCmd);	// mode 2
		assertTrue(strCmd.endsWith("1D 28 6B 03 00 32 51 30"), strCmd);
		// a secondary message beyond the symbol's 84 codewords
		String strLong = "[)>\u001e01\u001d96123456789\u001d840\u001d001\u001d" + "abcdefghij".repeat(6);
		JposException e = assertThrows(JposException.class, () -> maxi.create(strLong, PTR_BCS_MAXICODE, 200, 200, 0));
		assertEquals(7002, e.getErrorCodeExtended());
	}

	@Test
	void fullNVImageRegistry()
	{
		SimpleEntry entry = new SimpleEntry();
		for (int i = 1; i <= 9; i++) {
			entry.addProperty("File" + i, "FileName=image" + i + ".bmp,KeyCode=" + (i == 1 ? 50 : 100 + i));
		}
		NVImageControl control = new NVImageControl("Printer", entry, NVImageControl.LEVEL2, true);
		// nine registered slots: nothing to wipe, no room for another, every code in the table
		assertFalse(control.needReset());
		assertFalse(control.canRegistoryFile());
		assertEquals(0, control.compareKeyCode("50,102,103,104,105,106,107,108,109", false));
	}

	@Test
	void finishWaitGoesOnPastEarlierOutput() throws Exception
	{
		TransmitResponse response = new TransmitResponse();
		Thread printer = new Thread(() -> {
			try {
				Thread.sleep(200);
				response.setResponse(3, TransmitResponse.COMPLETE);
				Thread.sleep(400);
				response.setResponse(5, TransmitResponse.COMPLETE);
			} catch (InterruptedException e) {
			}
		});
		printer.start();
		int[] aiResID = { 5 };
		// output 3 completes first; the wait for output 5 ends only when 5 completes
		assertEquals(TransmitResponse.COMPLETE, response.waitFinishTransmit(aiResID, 5000));
		assertEquals(5, aiResID[0]);
		printer.join();
	}

	@Test
	void nextAsyncOutputWaitsWhileEveryStoredOneIsPending() throws Exception
	{
		AsyncDataBuffer buffer = new AsyncDataBuffer();
		buffer.setMaxPendingSize(2);
		OutputInfo first = new OutputInfo(PTR_S_RECEIPT, new byte[] { 'A' }, 0, null, true, false, true, false);
		OutputInfo second = new OutputInfo(PTR_S_RECEIPT, new byte[] { 'B' }, 0, null, true, false, true, false);
		buffer.setData(first);
		assertSame(first, buffer.getOutputInfo());
		// the one stored output is pending: the next request waits until another is stored
		Thread application = new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			buffer.setData(second);
		});
		application.start();
		assertSame(second, buffer.getOutputInfo());
		application.join();
	}

	@Test
	void emptyUpcEData()
	{
		CreateBarCode barcode = new CreateBarCode(512, 1);
		JposException e = assertThrows(JposException.class, () -> barcode.create("", PTR_BCS_UPCE, 50, 200, PTR_BC_TEXT_NONE));
		assertEquals(7002, e.getErrorCodeExtended());
	}
}
