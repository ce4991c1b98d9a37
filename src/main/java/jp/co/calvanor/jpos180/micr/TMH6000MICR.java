/*
 * Adapts the base MICR service to one model by overriding initialization and slip selection.
 * initVartieties sets DLE_DC4 support and validation capability from printer info before base
 * setup. selectSlip writes the validation command, then polls until the slip-selected and
 * slip-standby flags are both set or 4 seconds pass, and then passes positioning and feed flags to
 * the paired printer service.
 */
package jp.co.calvanor.jpos180.micr;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.ptr.BasePrinterService;
import jp.co.calvanor.jpos180.ptr.util.PrinterConditionFactory;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class TMH6000MICR extends BaseMICRService {

	public TMH6000MICR()
	{
		super();
		m_iDeviceServiceVersion = 1008103;
		m_strDeviceServiceDescription = "";
		m_strPhysicalDeviceDescription = "";
		m_strPhysicalDeviceName = "";
	    
		m_EndInsertionData.append("");
		m_bCapValidationDevice = false;

		m_bInsertionWithError = true;
	}

	protected void readJposEntry()
	{
		super.readJposEntry();
		// Runs after the base entries are read, so the condition object is looked up with the
		// physical device name as it stands at that point.
		m_objPState = PrinterConditionFactory.getInstance(m_strPhysicalDeviceName);
	}

	protected void slipPositioned()
	{
		BasePrinterService printerServiceForMICR = (BasePrinterService)m_BaseCommPort.getPairDevice();
		if (printerServiceForMICR != null)
		{
			printerServiceForMICR.setSlipConfigration(2);
		}
	}

	protected void initVartieties()
	{
		// ROM version 6 or newer turns DLE_DC4 support on, and a value that is already true is
		// left alone; this happens before super.initVartieties runs.
		if (!m_bSupportDLE_DC4 && 6 <= m_PrinterInfo.getRomVersion())
		{
			m_bSupportDLE_DC4 = true;
		}
		if (!m_bCapValidationDevice)
		{
			m_bCapValidationDevice = m_PrinterInfo.getHaveEP();
			if (m_bCapValidationDevice)
			{
				m_ValidationData = new ByteArray("\u001ca1");
			} else
			{
				m_ValidationData = new ByteArray("\u001ca1");
			}
		}
		super.initVartieties();
	}

	protected void selectSlip()
		throws JposException
	{
		BasePrinterService printerServiceForMICR = (BasePrinterService)m_BaseCommPort.getPairDevice();
		try
		{
			m_BaseCommPort.writeData(this, m_ValidationData.getBytes(), 1);
			slipPositioned();
		}
		catch (CommControlException e)
		{
			// With the cover open, a command is written with timeout 0 unless auto-eject is on,
			// and its failure is ignored; the write lock is then released before checkError(true)
			// reports the state.
			if (m_bCoverOpen)
			{
				if (!m_bAutoEject)
				{
					try
					{
						byte rawData[] = (new ByteArray("\u001ca2")).getBytes();
						m_BaseCommPort.writeData(this, rawData, 1, 0);
					}
					catch (CommControlException cce) { }
				}
				try
				{
					m_BaseCommPort.unlockWriteData(this);
				}
				catch (CommControlException e2)
				{
		            throw JposExceptionEx.getObject(106, e2.getResultCode());
				}
				checkError(true);
			} else
			{
				if (m_SelectSlipThread == null)
				{
					m_SelectSlipThread = new SelectSlipThread(this);
				}
				((Thread) (m_SelectSlipThread)).start();
				checkError(true);
			}
		}
		// Polls every 5 ms for up to 4000 ms. The positioning flag is sent only if both flags came
		// up in time, while slip-needs-feed is set whenever a paired printer exists.
		long startTime = System.currentTimeMillis();
		do
		{
			try
			{
				Thread.sleep(5L);
			}
			catch (InterruptedException e) { }
		} while ((!m_bSelectSlp || !m_bStandbySlp) && System.currentTimeMillis() - startTime < 4000L);
		if (m_bSelectSlp && m_bStandbySlp && printerServiceForMICR != null)
		{
			if (m_bCapValidationDevice)
			{
				printerServiceForMICR.setSlipPositioningFlag(true);
			} else
			{
				printerServiceForMICR.setSlipPositioningFlag(false);
			}
		}
		if (printerServiceForMICR != null)
		{
			printerServiceForMICR.setSlipNeedFeed(true);
		}
	}
}
