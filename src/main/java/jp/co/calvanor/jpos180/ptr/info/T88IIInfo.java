/*
 * Holds model-specific settings for this printer: analyzeRomVersion picks capability flags and
 * setting types from the ROM version, checkPaperSizeModeByFactory compares the printer's reported
 * paper width with station 0's configured width and flags a change, and
 * getChangePrinterModeCommand turns the power-mode and paper-size flags into one command ending in
 * a width selector byte.
 */
package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.POSPrinterConst;

/**
 *<p>Class for storing information of T88II
 *
 *</p>
 */
public class T88IIInfo extends PrinterInfo implements POSPrinterConst
{
	/*================*/
	/* Member Field   */
	/*================*/

	/** Flag for whether or not to change paper size*/
	private boolean m_bChangePaperSize = false;

	/*================*/
	/* Constructor    */
	/*================*/

	/**
	 *<p>Instantiates the objects of T88IIInfo.
	 *</p>
	 */
	protected T88IIInfo()
	{
		super();
		m_bSupportMultiLang = true;
	}
	

	/*================*/
	/* Protected Method */
	/*================*/

	/**
	 *<p>Analyzes printer ROM version and sets the power mode and paper size setting types accordingly.
	 *</p>
	 */
	protected void analyzeRomVersion()
	{
		// ROM 0x44 and above uses DLE DC4 with power-mode type 2; anything lower sets power mode
		// directly with type 0.
		if(m_iRomVersion >= 0x44)
		{
			m_bSetPowerMode = false;
			m_bSupportDLE_DC4 = true;
			m_iPowerModeSettingType = 2;
		}
		else
		{
			m_bSetPowerMode = true;
			m_bSupportDLE_DC4 = false;
			m_iPowerModeSettingType = 0;
		}
	
		// This threshold is independent, so ROM 0x2b to 0x43 gets paper-size type 2 without DLE
		// DC4 support.
		if(m_iRomVersion >= 0x2b)
			m_iPaperSizeSettingType = 2;
		else
			m_iPaperSizeSettingType = 0;
	}
	

	protected void checkPaperSizeModeByFactory(IComm comm) throws JposException, CommControlException
	{
		int iPaperSize = 80;
		ByteArray barray = new ByteArray( SELECT );
		barray.append("");
		byte[] data = getGSI( comm, barray );

		// The reply must be three bytes; data[1] '0' means 80, '1' means 58, and any other value
		// keeps 80.
		if( data.length != 3 )
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		if(data[1] == '0')
			iPaperSize = 80;
		else if (data[1] == '1')
			iPaperSize = 58;

		// A match leaves the flag as it was.
		if(m_PrinterSetting.m_StationSetting[0].getPaperSize() != iPaperSize)
		{
			m_bNeedSetting       = true;
			m_bChangePaperSize   = true;
			m_iPrinterModeSettingType    = 2;
		}
	}


	protected byte[] getChangePrinterModeCommand()
	{
		byte[] arrayCommand = new byte[0];
		ByteArray barray = new ByteArray();
		// A null setting falls back to 'B'.
		int iGS = ((m_PrinterSetting != null) && (m_PrinterSetting.m_StationSetting[0].getPaperSize() == 58)) ? 'C' : 'B';

		if(m_bChangePowerMode)
		{
			barray.append("");
			barray.append((byte)0x80);
			barray.append("");
			arrayCommand = barray.getBytes();
		}
	
		if(m_bChangePaperSize)
		{
			if(arrayCommand.length == 0)
			{
				barray.append("");
				barray.append((byte)0x80);
				barray.append("");
				arrayCommand = barray.getBytes();
			}
	
			switch(m_PrinterSetting.m_StationSetting[0].getPaperSize())
			{
				case 58:
					iGS = 'C';
					break;
				default:
					iGS = 'B';
					break;
			}
		}

		// With neither change flag set no prefix exists, so an empty array is returned.
		if(arrayCommand.length != 0)
		{
			barray.append((byte)iGS);
	
			arrayCommand = barray.getBytes();
		}
	
		return arrayCommand;
	}

}
