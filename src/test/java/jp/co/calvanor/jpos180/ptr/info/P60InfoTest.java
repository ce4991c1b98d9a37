package jp.co.calvanor.jpos180.ptr.info;

import static org.junit.jupiter.api.Assertions.*;

import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;

import org.junit.jupiter.api.Test;

/**
 * The P60 printer-mode commands, built directly (the P60 is refused at claim, see ModelClaimTest).
 */
class P60InfoTest
{
	@Test
	void powerModePaperSizeAndAutoPowerOffEachKeepTheirLength()
	{
		P60Info info = new P60Info();
		info.m_PrinterSetting = new PrinterSetting();
		info.m_PrinterSetting.m_StationSetting = new StationSetting[] { new StationSetting(2) };
		info.m_PrinterSetting.m_StationSetting[0].setPaperSize(58);
		info.m_bChangePowerMode = true;
		info.m_bChangePaperSize = true;
		info.m_bChangeAutoPowerOff = true;
		info.m_iAutoPowerOff = 20;
		// GS ( E fn 3 (10 bytes), then one GS ( E fn 5 with paper size 58 (2) and auto power-off 20 (7 bytes)
		assertArrayEquals(new byte[] { 0x1d, '(', 'E', 10, 0, 3, 1, '2', '2', '2', '2', '2', '2', '2', '1',
				0x1d, '(', 'E', 7, 0, 5, 3, 2, 0, 'e', 20, 0 }, info.getChangePrinterModeCommand());
	}
}
