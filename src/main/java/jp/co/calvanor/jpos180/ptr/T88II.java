package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * <p>Title: T88II </p>
 * <p>Description: TM-T88II JavaPOS Driver </p>
 */
public class T88II extends BasePrinterService
{
	/**
	 * constructor <br>
	 */
	public T88II()
	{
		m_bASBSupport = true;
		// init m_StationSetting
		m_StationSetting[0] = new StationSetting(POSPrinterConst.PTR_S_RECEIPT);
		// init m_PrinterTransInfo
		m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();

		//JavaPOS Version
		m_strDeviceServiceDescription = "TM-T88II Printer JavaPOS Service Driver, Copyright(c) ACME PRINTERS LTD 1999-2004";
		m_iDeviceServiceVersion = 1008103;

		// Physical Device Description
		m_strPhysicalDeviceDescription = "ACME TM-T88II Printer";

		m_iPtrStations = POSPrinterConst.PTR_S_RECEIPT;
		m_iCapBitmapStation = POSPrinterConst.PTR_S_RECEIPT;
		m_iCapBarCodeStation = POSPrinterConst.PTR_S_RECEIPT;

		m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110";
	}

	/**
	 * setCommonProperties <br>
	 * Set Common Property of TM-T88II<br>
	 */
	protected void setCommonProperties()
	{
		super.setCommonProperties();

		//TM-T88II capability
		m_bCapCoverSensor = true;
		m_bCapTransaction = true;
		m_bCapRecPresent = true;
		m_bCapRecBarCode = true;
		m_bCapRecBitmap = true;
		m_bCapRecBold = true;
		m_bCapRecDhigh = true;
		m_bCapRecDwide = true;
		m_bCapRecDwideDhigh = true;
		m_bCapRecEmptySensor = true;
		m_bCapRecLeft90 = true;
		m_bCapRecNearEndSensor = true;
		m_bCapRecPapercut = true;
		m_bCapRecRight90 = true;
		m_bCapRecRotate180 = true;
		m_bCapRecUnderline = true;

		m_bCapRec2Color = false;
		m_iCapRecColor = POSPrinterConst.PTR_COLOR_PRIMARY;
	}

	/**
	 * setSpecificProperties <br>
	 * Set Specified Property of TM-T88II<br>
	 */
	protected void setSpecificProperties()
	{
		switch( m_iKanjiType )
		{
			case 0:
				m_strCharacterSetList = "437,850,858,860,863,865";
				m_iCapCharacterSet = 998;
				m_iCharacterSet = 437;
				m_iCodePage = 0;
				break;
			case 1:
				m_strCharacterSetList = "437,850,858,860,863,865,932";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 932;
				m_iCodePage = 6;
				break;
			case 2:
				m_strCharacterSetList = "437,850,858,860,863,865,936";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 936;
				m_iCodePage = 7;
				break;
			case 3:
				m_strCharacterSetList = "437,850,858,860,863,865,950";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 950;
				m_iCodePage = 8;
				break;
		}

		switch( m_iPaperSize )
		{
			case 58:
				m_iLineChars[0] = 30;
				m_strRecLineCharsList = "30,40";
				m_iRecLineWidth = 360;
				m_iRecSidewaysMaxLines = 360;
				break;
			default:
				m_iPaperSize = 80;
				m_iLineChars[0] = 42;
				m_strRecLineCharsList = "42,56";
				m_iRecLineWidth = 512;
				m_iRecSidewaysMaxLines = 512;
				break;
		}

		//Default Value
		m_iLineHeight[0] = 24;
		m_iLineSpacing[0] = 30;

		//TM-T88II Spefication
		m_iRecLinesToPaperCut = 145;
		m_iRecSidewaysMaxChars = 831;

		m_strRecBarCodeRotationList = "0,R90,L90,180";
		m_strRecBitmapRotationList = "0,R90,L90,180";
	}

	/**
	 * setJposSetting <br>
	 * Set Setting Information of TM-T88II.<br>
	 */
	protected void setJposSetting()
	{
		//m_PrinterSetting
		m_PrinterSetting.setCharacterSet( m_iCharacterSet );
		// ISO8859 DON'T SUPPORT
		m_PrinterSetting.setInternational( false );
		m_PrinterSetting.setStopPrintingSensor( 0 );								// default value

		//m_StationSetting[0] 
		m_StationSetting[0].set2Color( false );
		m_StationSetting[0].setCharcterInfomation(
			12, 24, 21 );
		m_StationSetting[0].setDPIInfomation(
			180, 180, 2, 1 );
		m_StationSetting[0].setLetterQuality( false );
		m_StationSetting[0].setLineChars( 0 );		// 0->FONTA / 1->FONTB
		m_StationSetting[0].setLineInfomation(
			m_iRecLineWidth, m_iLineSpacing[0], m_iRecSidewaysMaxChars );
		m_StationSetting[0].setPaperSize( m_iPaperSize );
		m_StationSetting[0].setRotate180Infomation( true, true, true );
		m_StationSetting[0].setSidewayInfomation( true, true, true );
		m_StationSetting[0].setDoubleCharcterInfomation( 24, 24, 21 );
		m_StationSetting[0].setCanCR( false );
		
		m_StationSetting[0].setFontSize(0, 12, 24, 21);
		m_StationSetting[0].setFontSize(1, 9, 17, 16);
	
		m_PrinterTransInfo.setSameLetterQuality( false );

		// escape seqence
		// set font:			ESC M n
		m_StationSetting[0].m_SetCmd.m_strFont = "\u001BM";
		// set font for Doble
		m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
		// set line space:		ESC 3 n
		m_StationSetting[0].m_SetCmd.m_strLineSpace = "\u001B3";
		// set base pich:				GS P x y
		m_StationSetting[0].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000";
		// set high quality:			GS b n		n=1
		m_StationSetting[0].m_SetCmd.m_strHighQuality = "\u001Db\u0001";
		// set low quality:				GS b n		n=0
		m_StationSetting[0].m_SetCmd.m_strLowQuality = "\u001Db\u0000";
		// cutter:						GS V m
		m_StationSetting[0].m_SetCmd.m_strCutter = "\u001DV";
		// stamp
		m_StationSetting[0].m_SetCmd.m_strStamp = null;
		// logo
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;
		m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
		m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
		// vertical line feed			ESC d n
		m_StationSetting[0].m_SetCmd.m_strLineFeed = "\u001Bd";
		// unit line feed				ESC J n
		m_StationSetting[0].m_SetCmd.m_strUnitFeed = "\u001BJ";
		// reverse line feeld
		m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;
		// set font type
		m_StationSetting[0].m_SetCmd.m_strFontType = null;
		// set bold:					ESC E n
		m_StationSetting[0].m_SetCmd.m_strBold = "\u001BE";
		// set underline:				ESC - n
		m_StationSetting[0].m_SetCmd.m_strUnderLine = "\u001B-";
		// set underline for double		FS - n
		m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "\u001C-";
		// set Color
		m_StationSetting[0].m_SetCmd.m_strColor = null;
		// set Reverse:					 GS B n
		m_StationSetting[0].m_SetCmd.m_strReverse = "\u001DB";
		// set fontsize:				 GS ! n
		m_StationSetting[0].m_SetCmd.m_strFontSize = "\u001D!";
		// set font size double
		m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
		// set alignment:				 ESC a m
		m_StationSetting[0].m_SetCmd.m_strAlignment = "\u001Ba";
		// set left margine				 GS L n1 n2
		m_StationSetting[0].m_SetCmd.m_strLeftMargin = "\u001DL";
		// change setting sheet
		m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = null;
		// select sheet
		m_StationSetting[0].m_SetCmd.m_strSelectSheet = null;
		// set character height
		m_StationSetting[0].m_SetCmd.m_strCharHeight = null;

		m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
		m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
		m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
		m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
		m_StationSetting[0].m_SetCmd.m_bKanji = ( m_iKanjiType != 0 );
		m_StationSetting[0].m_SetCmd.m_b2Color = false;
		m_StationSetting[0].m_SetCmd.resetAll();

		// init Transmit type by port type
		if( m_iPortType==3 )
		{
			if( !m_bInputWait )
			{
				// notSerial
				m_iTransmitType = 0;
			}
			else
			{
				// Serial Device
				m_iTransmitType = 1;
			}
		}
		else
		{
			m_iTransmitType = 2;
		}

		m_iStationType[0] = 1;
		m_iCurrentBitmapType[0] = 3;
		m_iCurrentSetBitmapType[0] = 128;

		m_StationSetting[0].m_SetCmd.m_iCapBitmap = 131;
		m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 131;
		m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 129;
		m_bSetDownload[m_iStationType[0]] = false;
		m_iMaxDownloadWidth[0] = 255;
		m_iMaxDownloadHeight[0] = 48;
		m_iMaxDownloadSize[0] = 1536;

		m_bHalfToon = false;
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

		switch( m_iKanjiType )
		{
			case 0:
				// NO KANJI
				m_strCharacterSetList = "437,850,858,860,863,865";
				m_iCapCharacterSet = 998;
				m_iCharacterSet = 437;
				m_iCodePage = 0;
				break;
			case 1:
				m_strCharacterSetList = "437,850,858,860,863,865,932";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 932;
				m_iCodePage = 6;
				break;
			case 2:
				m_strCharacterSetList = "437,850,858,860,863,865,936";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 936;
				m_iCodePage = 7;
				break;
			case 3:
				m_strCharacterSetList = "437,850,858,860,863,865,950";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 950;
				m_iCodePage = 8;
				break;
		}
		// if( romversion < 48 ), remove 858
		if( m_PrinterInfo.getRomVersion() < 0x30 )
		{
			int	i = m_strCharacterSetList.indexOf( "858," );
			if( i != -1 )
			{
				m_strCharacterSetList = m_strCharacterSetList.substring( 0, i ) + m_strCharacterSetList.substring( i + 4 );
			}
		}
		// if( romversion < 43 ), force 80mm paper
		if( m_PrinterInfo.getRomVersion() < 0x2B )
		{
			m_iPaperSize = 80;
			m_iLineChars[0] = 42;
			m_strRecLineCharsList = "42,56";
			m_iRecLineWidth = 512;
			m_iRecSidewaysMaxLines = 512;
			m_StationSetting[0].setLineInfomation(
				m_iRecLineWidth, m_iLineSpacing[0], m_iRecSidewaysMaxChars );
		}

		m_PrinterSetting.setCharacterSet( m_iCharacterSet );
		m_StationSetting[0].m_SetCmd.m_bKanji = ( m_iKanjiType != 0 );

		// if(  Version < 68  )
		if( m_iTransmitType == 2 && m_PrinterInfo.getRomVersion() < 0x44 )
		{
			if( !m_bInputWait )
			{
				// else notSerial
				m_iTransmitType = 0;
			}
			else
			{
				// serial device
				m_iTransmitType = 1;
			}
		}
	}

	/**
	 * directIO <br>
	 * DirectIO of Service. <br>
	 * <br>
	 * @param command <br>
	 * @param data <br>
	 * @param object <br>
	 * @exception jpos.JposException <br>
	 */
	public synchronized void directIO(int command, int[] data, Object object)throws JposException
	{
		checkOpenClaimEnable();
		switch( command )
		{
			case 110:
				{
					int maxType = 3;
					if( data != null && data.length != 0 )
					{
						if( data[0] <= maxType && data[0] >= 0 )
						{
							if( ( data[0] & 0x01 ) == 1 )
							{
								m_iCurrentSetBitmapType[0] = 128;
							}
							else
							{
								m_iCurrentSetBitmapType[0] = 3;
							}
						} else {
							throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, 1006 );
						}
					} else {
						throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, 7002 );
					}
				}
				break;
			default:
				super.directIO( command, data, object );
				break;
		}
	}

	/**
	 * setRecCharcterFontInfo <br>
	 * setRecCharcterFontInfo. <br>
	 * <br>
	 */
	protected void setRecCharcterFontInfo()
	{
		switch( m_iCharFontType[0] )
		{
			case 0:
				// notDblHigh
				m_iLineHeight[0] = 24;
				m_StationSetting[0].setCharcterInfomation( 12, 24, 21 );
				break;
			case 1:
				// notDblHigh
				m_iLineHeight[0] = 17;
				m_StationSetting[0].setCharcterInfomation( 9, 17, 16 );
				break;
		}
	}
}
