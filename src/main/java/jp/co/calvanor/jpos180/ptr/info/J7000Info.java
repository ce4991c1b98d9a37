package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.StationSettingForTenryu;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

public class J7000Info extends PrinterInfo implements POSPrinterConst
{
	protected boolean m_bChangePaperSize = false;

	protected boolean m_bChangeFontSize = false;

	protected J7000Info()
	{
		m_bHaveInkASB = true;
		m_bHaveSlip = true;
		m_iPowerModeSettingType = 1;
		m_bSetPowerMode = false;
		m_bSupportDLE_DC4 = true;
		m_bSupportMultiLang = true;
		ma_ASBCommand = new byte[0];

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

	protected byte[] getOfflineSettingCommand(boolean isOffline)
	{
		ByteArray baData = new ByteArray();
		if (m_bSupportDLE_DC4)
		{
			if (isOffline && m_iPortType != 3)
			{
				baData.append("\u0010");
				baData.append("\u0014");
				baData.append("\u0007");
				baData.append("\u0001");
			}
			else if(!isOffline)
			{
				baData.append("\u0010");
				baData.append("\u0014");
				baData.append("\u0007");
				baData.append("\u0001");
			}
		}
		return baData.getBytes();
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

	protected void clearBuffer(IComm comm)
		throws JposException, CommControlException
	{
		ByteArray byteArray = new ByteArray(SELECT);
		byteArray.append("\u0010\u0014\u0008\u0001\u0003\u0014\u0001\u0006\u0002\u0008");
		comm.writeData(this, byteArray.getBytes(), 1, 0);
	}

	protected void getTypeID(IComm comm)
		throws JposException, CommControlException
	{
		byte[] gsIData;
		ByteArray baSearch;

		super.getTypeID(comm);
		baSearch = new ByteArray(SELECT);
		baSearch.append("\u001DIp");
		gsIData = getGSI(comm, baSearch);
		if (gsIData.length != 3)
		{
			throw JposExceptionEx.getObject(111);
		}
		m_bHaveEP = (gsIData[1] & 2) != 0;
		if(m_bHaveMICR)
		{
			// EXTASB support.
			m_bHaveExtASB = true;
		}
	}

	protected void checkPrinterMode(IComm comm)
		throws JposException, CommControlException
	{
	  super.checkPrinterMode(comm);
	  checkFontSizeModeByMemory(comm);
	  m_bSetPrintMode = true;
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

	protected void checkFontSizeModeByMemory(IComm comm)
		throws JposException, CommControlException
	{
		byte[] gsParenthesisData;
		int journalReduceMode = ((StationSettingForTenryu)m_PrinterSetting.m_StationSetting[0]).getFontReduced();
		int slipReduceMode = ((StationSettingForTenryu)m_PrinterSetting.m_StationSetting[2]).getFontReduced();
		ByteArray baSearch = new ByteArray(SELECT);
		baSearch.append("\u001D(E\u0002\u0000\u0004\u0002");
		gsParenthesisData = getGS_PARENTHESIS(comm, baSearch);
		if (gsParenthesisData.length != 11)
		{
			throw JposExceptionEx.getObject(111);
		}
		if (gsParenthesisData[3] != '0'+journalReduceMode || gsParenthesisData[4] != '0'+slipReduceMode)
		{
			m_bNeedSetting = true;
			m_bChangeFontSize = true;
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
		if(m_bChangeFontSize)
		{
			int journalReduceMode = ((StationSettingForTenryu)m_PrinterSetting.m_StationSetting[0]).getFontReduced();
			int slipReduceMode = ((StationSettingForTenryu)m_PrinterSetting.m_StationSetting[2]).getFontReduced();
			baData.append("\u001D(E");
			baData.append(10);
			baData.append("\u0000\u0003\u0002");
			baData.append("2");
			baData.append('0'+journalReduceMode);
			baData.append('0'+slipReduceMode);
			baData.append("22222");
			abyte0 = baData.getBytes();
		}
		return abyte0;
	}

	protected void changePrinterModeByMemory(IComm comm)
		throws JposException, CommControlException
	{
		byte[] abyte2 = null;
		abyte2 = getChangePrinterModeCommand();
		ByteArray baSetting = new ByteArray();
		baSetting.append(abyte2);
		baSetting.append(getMemorySwitchSettingCommand());
		byte[] abyte1 = baSetting.getBytes();

		if (abyte1 != null && abyte1.length != 0)
		{

			ByteArray byteArray = new ByteArray(SELECT);
			 byteArray.append("\u001D(E\u0003\u0000\u0001IN");
			ma_byteGS_PARENTHESIS = null;
			m_bGetGS_PARENTHESIS = true;
			comm.writeData(this, byteArray.getBytes(), 1, -1);
			boolean result = false;
			long tStart = System.currentTimeMillis();
			do
			{
				try
				{
					Thread.sleep(5L);
				}
				catch(InterruptedException ie)
				{
				}
			}while(m_bGetGS_PARENTHESIS && System.currentTimeMillis() - tStart < 8000);

			result = !m_bGetGS_PARENTHESIS && ma_byteGS_PARENTHESIS!= null && ma_byteGS_PARENTHESIS[1] == 32;
			ByteArray byteArray2 = new ByteArray(SELECT);
			byteArray2.append(abyte1);
			byteArray2.append("\u001D(E\u0004\u0000\u0002OUT");
			m_bGetListener = false;
			comm.writeData(this, byteArray2.getBytes(), 1, 0);
			if(!result)
			{
				CommonService.sleep(1000);
				throw JposExceptionEx.getObject(111);
			}
			try
			{
				Thread.sleep(5000);
			}
			catch (Exception e) {
			}
			tStart = System.currentTimeMillis();
			do
			{
				try
				{
					Thread.sleep(5L);
				}
				catch(InterruptedException ie)
				{
				}
				if(comm.getLineStatus(1))
				{
					m_bGetListener = true;
				}
			}while (!m_bGetListener && System.currentTimeMillis() - tStart < 45000);
			if(! m_bGetListener)
			{
				throw JposExceptionEx.getObject(111);
			}
		}
	}

	protected byte[] getStationSettingCommand()
	{
		if(m_PrinterSetting != null && m_bSetPrinterSetting)
		{
			ByteArray baSettingCommand = new ByteArray();
			baSettingCommand.append(m_PrinterSetting.getCurrentSettingCommand());
			baSettingCommand.append(getPageModeSettingCommand());
			return baSettingCommand.getBytes();
		}
		else
		{
			return new byte[0];
		}
	}

	protected byte[] getPageModeSettingCommand()
	{
		if(m_PrinterSetting != null && m_bSetPrinterSetting)
		{
			((StationSettingForTenryu)m_PrinterSetting.m_StationSetting[0]).getPageModeColor();
			((StationSettingForTenryu)m_PrinterSetting.m_StationSetting[0]).getPageModeOffset();
			m_PrinterSetting.m_StationSetting[0].getLineWidth();
			m_PrinterSetting.m_StationSetting[0].getPageModeWidth();
			((StationSettingForTenryu)m_PrinterSetting.m_StationSetting[2]).getPageModeColor();
			((StationSettingForTenryu)m_PrinterSetting.m_StationSetting[2]).getPageModeOffset();
			m_PrinterSetting.m_StationSetting[2].getLineWidth();
			m_PrinterSetting.m_StationSetting[2].getPageModeWidth();

			ByteArray baSettingCommand = new ByteArray();
			return baSettingCommand.getBytes();
		}
		else
		{
			return new byte[0];
		}
	}

	public void dataUpdate(PrinterInputEvent event)
	{
		if(event.getKind() == 8)
		{
			byte[] data = event.getData();
			if (data[0] != 0x37 || data[1] != 0x3f)
			{
				super.dataUpdate(event);
			}
		}
		else
		{
			super.dataUpdate(event);
		}
	}
}
