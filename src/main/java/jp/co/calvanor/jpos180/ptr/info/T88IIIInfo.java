package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.POSPrinterConst;

/**
 *<p>Class for storing information of T88III
 *
 *</p>
 */
public class T88IIIInfo extends T88IIInfo implements POSPrinterConst, GetPaperSize
{
	/*================*/
	/* Member Field   */
	/*================*/

	/** Flag for whether or not to change paper size*/
	private boolean m_bChangePaperSize = false;

	/** Flag for whether or not to change character set */
	protected boolean m_bChangeKanjiType = false;

	/** Paper size */
	protected int m_iPaperSize = 80;


	/*================*/
	/* Constructor    */
	/*================*/

	/**
	 *<p>Instantiates the objects of T88IIIInfo.
	 *</p>
	 */
	protected T88IIIInfo()
	{
		super();
		m_bSupportMultiLang = true;
		m_bSetPowerMode = false;
		m_bSupportDLE_DC4 = true;
		m_iPowerModeSettingType = 2;
		m_iPaperSizeSettingType = 2;
		m_iColorSettingType = 0;
		m_bSetPrintMode = true;
	}


	/*================*/
	/* Protected Method */
	/*================*/

	/**
	 *<p>Analyzes printer ROM version. Nothing is done for this model.
	 *</p>
	 */
	protected void analyzeRomVersion()
	{
	}

	/**
	 *<p>Obtains and sets whether or not the printer can use multiple languages. Printer monitoring timer is set at greater than 2 seconds in this process.
	 * <p/>
	 * @param   comm 	
	 *			 			Communication object
	 * @throws  CommControlException	when failing to acquire and set information
	 * @see PrinterInfo#getKanjiType
	 */
	protected void getKanjiType( IComm comm ) throws CommControlException
	{
		int iPrintTime = m_iResponseWait;
		if(m_iResponseWait < 2000)
			m_iResponseWait = 2000;
		try
		{
			super.getKanjiType( comm );
		}finally{
			m_iResponseWait = iPrintTime;
		}
	}
	
	/**
	 *<p>Returns the default printer setting command to be set during association with the control.
	 *</p>
	 *@return	arrayCommand printer memory switch setting for control
	 *</p>
	 */
	protected byte[] getChangePrinterModeCommand()
	{
		byte[] arrayCommand = new byte[0];
		ByteArray barray = new ByteArray();

		if(m_bChangePowerMode)
		{
			barray.append("");
			barray.append((byte)0x80);
			barray.append("");
			arrayCommand = barray.getBytes();
		}

		if(arrayCommand.length != 0)
		{
			int iGS = (m_iPaperSize == 58) ? 'C' : 'B';
			barray.append((byte)iGS);

			arrayCommand = barray.getBytes();
		}

		return arrayCommand;
	}
	protected void checkPaperSizeModeByFactory(IComm comm) throws JposException, CommControlException
	{

		ByteArray barray = new ByteArray( SELECT );
		barray.append("\u001dIr");
		byte[] data = getGSI( comm, barray );

		if( data.length != 3 )
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		if(data[1] == '0')
			m_iPaperSize = 80;
		else if (data[1] == '1')
			m_iPaperSize = 58;
	}

	/**
	 *<P>Returns Printable Paper Size.
	 *</p>
	 * @return	paper width (80,58)
	 */
	public int getPaperSize()
	{
		return m_iPaperSize;
	}
}
