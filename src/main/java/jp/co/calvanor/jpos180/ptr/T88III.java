package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.info.GetPaperSize;

import jpos.JposException;

/**
 * <p>Title: T88III </p>
 * <p>Description: TM-T88III JavaPOS Driver </p>
 */
public class T88III extends T88II
{
	/**
	 * constructor <br>
	 */
	public T88III()
	{
		//JavaPOS Version
		m_strDeviceServiceDescription = "TM-T88III Printer JavaPOS Service Driver, Copyright(c) ACME PRINTERS LTD 2001-2004";
		m_iDeviceServiceVersion = 1008103;

		// Physical Device Description
		m_strPhysicalDeviceDescription = "ACME TM-T88III Printer";

		// Baseline that initVartieties compares the reported paper size against; a different
		// report reruns setSpecificProperties.
		m_iPaperSize = 80;
	}

	/**
	 * setSpecificProperties <br>
	 * Set Specified Property of TM-T88III<br>
	 */
	protected void setSpecificProperties()
	{
		// Must run first, because the T88II character set lists set there are then overwritten by
		// the wider T88III lists.
		super.setSpecificProperties();
		setCharacterSetProperties( m_iKanjiType );
	}

	/**
	 * setCharacterSetProperties <br>
	 *<br>
	 * @param kanjiType <br>
	 */
	protected void setCharacterSetProperties( int kanjiType )
	{
		// Switches on m_iKanjiType; a type not listed keeps whatever values were set before.
		switch( m_iKanjiType )
		{
			case 0:
				m_strCharacterSetList = "437,850,852,858,860,863,865,866,999,1252";
				m_iCapCharacterSet = 998;
				m_iCharacterSet = 437;
				m_iCodePage = 0;
				break;
			case 1:
				m_strCharacterSetList = "437,850,852,858,860,863,865,866,932,999,1252";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 932;
				m_iCodePage = 6;
				break;
			case 2:
				m_strCharacterSetList = "437,850,852,858,860,863,865,866,936,999,1252";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 936;
				m_iCodePage = 7;
				break;
			case 3:
				m_strCharacterSetList = "437,850,852,858,860,863,865,866,950,999,1252";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 950;
				m_iCodePage = 8;
				break;
			case 5:
				m_strCharacterSetList = "437,850,852,858,860,863,865,866,936,999,1252";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 936;
				m_iCodePage = 14;
				break;
		}
	}

	/**
	 * initVartieties <br>
	 * Iniitialize any Information. <br>
	 * <br>
	 * @exception jpos.JposException <br>
	 */
	protected void initVartieties() throws JposException
    {
		// inquery any Infomation
		m_iKanjiType = m_PrinterInfo.getKanjiType();
		setCharacterSetProperties( m_iKanjiType );

		// if the printer reports its paper size and it differs, reapply paper settings
		if( m_PrinterInfo instanceof GetPaperSize )
		{
			int	paperSize = ( ( GetPaperSize )m_PrinterInfo).getPaperSize();
			if( paperSize != m_iPaperSize )
			{
				m_iPaperSize = paperSize;
				// Recomputes line widths for the new size; any size other than 58 is turned back
				// into 80.
				setSpecificProperties();
				m_StationSetting[0].setLineInfomation(
					m_iRecLineWidth, m_iLineSpacing[0], m_iRecSidewaysMaxChars );
					m_StationSetting[0].setPaperSize( m_iPaperSize );
			}
		}

		// Sent after any rerun so the printer setting matches the final character set.
		m_PrinterSetting.setCharacterSet( m_iCharacterSet );
	}
}
