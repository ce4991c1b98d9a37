package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

public class J2000Info extends PrinterInfo implements POSPrinterConst
{
	private boolean m_bChangePaperSize = false;

	protected J2000Info()
	{
		m_bHaveInkASB = true;
		m_iPowerModeSettingType = 1;
		m_bSetPowerMode = false;
		m_bSupportDLE_DC4 = true;
		m_bSupportMultiLang = true;

		m_objDevSwitch[0] = new MemSwitch();
		m_objDevSwitch[1] = new MemSwitch();
		m_objDevSwitch[7] = new MemSwitch();
	}

	public void createMemSwitch(JposEntry entry)
	{
		int iBitField = 0;
		try
		{
			iBitField = Integer.parseInt((String)entry.getPropertyValue("MemorySwitch"));
		}
		catch (Exception ex)
		{
		}
		boolean bSwitchEco = (iBitField & 1) != 0;
		if (m_objMemSwitch[7] == null)
		{
			m_objMemSwitch[7] = new MemSwitch();
		}
		m_objMemSwitch[7].setMemSwitch(8, bSwitchEco);
		boolean bSwitchEject = (iBitField & 2) != 0;
		if (m_objMemSwitch[0] == null)
		{
			m_objMemSwitch[0] = new MemSwitch();
		}
		m_objMemSwitch[0].setMemSwitch(3, bSwitchEject);

		m_bSetMemorySwitch = false;
	}

	protected byte[] getASBCommand()
	{
		return new byte[0];
	}

	public synchronized void setPrinterSetting(PrinterSetting printerSetting)
	{
		if (m_PrinterSetting != printerSetting)
		{
			super.setPrinterSetting(printerSetting);
			m_iPaperSizeSettingType = 1;
			m_bSetPrintMode = false;
		}
		m_bSetPrinterSetting = true;
	}

	protected void checkPaperSizeModeByMemory(IComm comm)
			throws JposException, CommControlException
	{
		byte[] gsParenthesisData;
		int lCurrentPageWidth;
		int paperWidth;

		ByteArray baSearch = new ByteArray(SELECT);
		baSearch.append("\u001D(E\u0002\u0000\u0006\u0003");
		gsParenthesisData = getGS_PARENTHESIS(comm, baSearch);

		if (gsParenthesisData.length != 6)
		{
			throw JposExceptionEx.getObject(111);
		}
		lCurrentPageWidth = 76;
		if (gsParenthesisData[2] == 51 && gsParenthesisData[3] == 31)
		{
			switch (gsParenthesisData[4])
			{
			case 50: // '2'
				lCurrentPageWidth = 58;
				break;

			case 52: // '4'
				lCurrentPageWidth = 70;
				break;

			case 53: // '5'
				lCurrentPageWidth = 76;
				break;

			case 54: // '6'
				lCurrentPageWidth = 82;
				break;

			}
		}
		paperWidth = m_PrinterSetting.m_StationSetting[0].getPaperSize();
		if (paperWidth != lCurrentPageWidth)
		{
			m_bNeedSetting = true;
			m_bChangePaperSize = true;
			m_iPrinterModeSettingType = 1;
		}
	}

	protected byte[] getChangePrinterModeCommand()
	{
		byte[] abyte0;
		ByteArray baData;

		abyte0 = new byte[0];
		baData = new ByteArray();
		if (m_bChangePowerMode)
		{
			baData.append("\u001D(E");
			baData.append(10);
			baData.append("\u0000\u0003\u000122222221");
			abyte0 = baData.getBytes();
		}
		if (m_bChangePaperSize)
		{
			baData.append("\u001D(E\u0004\u0000\u0005\u0003");
			switch (m_PrinterSetting.m_StationSetting[0].getPaperSize())
			{
			case 82: // 'R'
				baData.append(6);
				break;

			case 70: // 'F'
				baData.append(4);
				break;

			case 58: // ':'
				baData.append(2);
				break;

			case 76: // 'L'
			default:
				baData.append(5);
				break;
			}
			baData.append("\u0000");
			abyte0 = baData.getBytes();
		}
		return abyte0;
	}
}
