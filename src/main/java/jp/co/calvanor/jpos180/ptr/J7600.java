package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.info.GetHaveOCRB;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.SettingCommandForOCRB;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class J7600 extends J7100 {

	/*
	 *  Print imediate control variable
	 */
	protected int		m_iStartFontType		= -1;
	protected int		m_iImmLastFontType		= -1;

	/**
	 * Constructor : setup members
	 */
	public J7600() {
		super();
		
		m_StationSetting[0].m_SetCmd = new SettingCommandForOCRB(2);
		m_StationSetting[2].m_SetCmd = new SettingCommandForOCRB(4);

		/*
		 * Font-Type set default
		 */
		m_PrinterTransInfo.m_TransmitInfo[0].setFontType(0);
		m_PrinterTransInfo.m_TransmitInfo[2].setFontType(0);

		m_PrinterTransInfo.m_TransmitInfo[0].setFontType2(0);
		m_PrinterTransInfo.m_TransmitInfo[2].setFontType2(0);

		/*
		 * TM-J7600 Setup
		 */
		m_strDeviceServiceDescription = "TM-J7600 Printer JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 2002-2004";
		m_iDeviceServiceVersion = 1008103;
		m_strPhysicalDeviceDescription = "EPSON TM-J7600 Printer";

	}

	/**
	 * setup specific data
	 * Font used on this model
	 */
	protected void setSpecificProperties() {
		super.setSpecificProperties();
		
		m_strFontTypefaceList = "OCR-B";
	}
	
	/**
	 * Check the line character count and set m_iLineChars, m_strSlpLineCharsList.
	 */
	protected void setSlpCharInfo(boolean bResoscNeedUp) {
		if (m_iSlpMoreColumns != 0) {
			ma_strSlpLineCharsList[0]	= "87,120";
			ma_strSlpLineCharsList[1]	= "";
			ma_iSlpLineChars[0]			= 87;
			ma_iSlpLineChars[1]			= 0;
		} else {
			ma_strSlpLineCharsList[0]	= "80,106";
			ma_strSlpLineCharsList[1]	= "";
			ma_iSlpLineChars[0]			= 80;
			ma_iSlpLineChars[1]			= 0;
		}
		m_iLineChars[2]						= ma_iSlpLineChars[0];
		m_strSlpLineCharsList				= ma_strSlpLineCharsList[0];
		/*
		 * Change Slip Size
		 */
		m_iSlpLineWidth				= 960;
		m_iSlpSidewaysMaxLines		= 960;
		if (!m_bExtendPageMode) {
			m_iSlpSidewaysMaxChars = 216;
		} else {
			m_iSlpSidewaysMaxChars = 440;
		}
	}


	/**
	 * Set the Jpos detail settings.
	 */
	protected void setJposSetting() 
	{
		super.setJposSetting();

		m_StationSetting[0].m_SetCmd.m_strFontType			= "\u001bMa";
		m_StationSetting[2].m_SetCmd.m_strFontType			= "\u001bMa";
		m_StationSetting[2].m_SetCmd.m_strChangeSettigSheet	= "\u001bc" + "1" + "\u0004";
	}

	/**
	 * Make the varieties initialize.
	 */
	protected void initVartieties() throws JposException {

		m_bCapSlpBothSidesPrint = false;

		//Changed Font Type if J7600 OCR-B is none 
		if (!((GetHaveOCRB)m_PrinterInfo).getHaveOCRB()) {
			m_strFontTypefaceList = "";
			m_StationSetting[0].m_SetCmd.m_strFontType	= null;
			m_StationSetting[2].m_SetCmd.m_strFontType	= null;
		}
	}

	/**
	 * Set the slip flag in response to the slip condition. Does nothing on this model.
	 */
	public void setSlipPositioningFlag(boolean b) {}

	/**
	 * Sets the slip condition. Does nothing on this model.
	 */
	public void setSlipConfigration(int config) {}

	/**
	 * Check the receipt station escape sequence.
	 */
	protected int checkReceiptESC(String strData, int iValue, int iIndex, int[] ma_iPosEscLen) throws JposException {
		int iCheckBody	= 1;
		int iRet		= ma_iPosEscLen[0];
		int iEscLen		= 0;

		iEscLen	+= 1;		// ESC
		if (iValue != -1) {
			iEscLen	+= Integer.toString(iValue).length();
		}

		/*
		* SEIKO ESC-sequence
		* no param
		*/
		if (iValue == -1) {
			if (strData.startsWith("tL", iIndex)) {
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("bL", iIndex)) {
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("sL", iIndex)) {
				if (!m_bCapRecStamp)	throw JposExceptionEx.getObject(111            , "Stamp is not supported."				);
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("bC", iIndex)) {
				if (!m_bCapRecBold)	throw JposExceptionEx.getObject(111            , "Bold is not supported."				);
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("iC", iIndex)) {
				if (!m_bCapRecItalic)	throw JposExceptionEx.getObject(111            , "Italic is not supported."				);
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("rvC", iIndex)) {
				if (this.m_StationSetting[0].m_SetCmd.m_strReverse == null)	throw JposExceptionEx.getObject(111            , "Reverse video is not supported."				);
				iCheckBody	= 0;
				iEscLen	+= 3;
			} else if (strData.startsWith("tbC", iIndex)) {
				throw JposExceptionEx.getObject(111            , "Subscript is not supported."				);
			} else if (strData.startsWith("tpC", iIndex)) {
				throw JposExceptionEx.getObject(111            , "Superscript video is not supported."				);
			} else if (strData.startsWith("cA", iIndex)) {
				if (this.m_StationSetting[0].m_SetCmd.m_strAlignment == null)	throw JposExceptionEx.getObject(111            , "Center is not supported."				);
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("rA", iIndex)) {
				if (this.m_StationSetting[0].m_SetCmd.m_strAlignment == null)	throw JposExceptionEx.getObject(111            , "Right is not supported."				);
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("N", iIndex)) {
				iCheckBody	= 0;
				iEscLen	+= 1;
			}
		}

		/*
		* SEIKO ESC-sequence
		*[iValue]-bodychk
		*/
		if (iCheckBody != 0) {
			if (strData.startsWith("P", iIndex)) {
				if (!m_bCapRecPapercut)	throw JposExceptionEx.getObject(111	, "Cut is not supported."	);
				if (iValue > 100) {
					throw JposExceptionEx.getObject(106, "Cut is not supported."	);
				}
				iEscLen	+= 1;	// 1+1param
				iRet		= 0;	// Command excute
			} else if (strData.startsWith("fP", iIndex)) {
				if (!m_bCapRecPapercut)	throw JposExceptionEx.getObject(111		, "Feed and cut is not supported."	);
				if (iValue > 100) {
					throw JposExceptionEx.getObject(106, "Feed and cut is not supported."	);
				}
				iEscLen	+= 2;	// 2+2param
				iRet		= 0;	// Command excute
			} else if (strData.startsWith("sP", iIndex)) {
				if (!m_bCapRecPapercut || !m_bCapRecStamp)	throw JposExceptionEx.getObject(111	, "Feed, cut and stamp is not supported."	);
				if (iValue > 100) {
					throw JposExceptionEx.getObject(106, "Feed, cut and stamp is not supported."	);
				}
				iEscLen	+= 2;	// 2+2param
				iRet		= 0;	// Command excute
			} else if (strData.startsWith("B", iIndex)) {
				if (iValue < 1 || iValue > this.m_StationSetting[0].m_SetCmd.m_iTempBmpInfoNum || !m_bCapRecBitmap)	throw JposExceptionEx.getObject(111            , "Bitmap number is not supported."				);
				iEscLen	+= 1;	// 1+1param
				iRet		= 0;	// Command excute
			} else if (strData.startsWith("lF", iIndex)) {
				if (this.m_StationSetting[0].m_SetCmd.m_strLineFeed == null)	throw JposExceptionEx.getObject(111            , "Feed is not supported."				);
				if (iValue > 9999) {
					throw JposExceptionEx.getObject(106              , "Feed is not supported."				);
				}
				iEscLen	+= 2;	// 2+2param
				if (iValue != 0) {
					iRet		= 0;	// Command excute
				}
			} else if (strData.startsWith("uF", iIndex)) {
				if (this.m_StationSetting[0].m_SetCmd.m_strUnitFeed == null)				throw JposExceptionEx.getObject(111            , "Feed is not supported."				);
				if (iValue > 9999) {
					throw JposExceptionEx.getObject(106              , "Feed is not supported."				);
				}
				iEscLen	+= 2;	// 2+2param
				if (iValue != 0) {
					iRet		= 0;	// Command excute
				}
			} else if (strData.startsWith("E", iIndex)) {
				if (iValue == -1) {
					iValue = 1;	// Setting a nominal value
				} else if (iValue > 999) {
					iValue = 999;	// Setting the Max value
				}
				if (strData.length() <= iIndex + iValue) {
					throw JposExceptionEx.getObject(106,	"Embedded data length is shorter than specified length."	);
				}
				iEscLen	+= 1 + iValue;
			} else if (strData.startsWith("rF", iIndex)) {
				if (this.m_StationSetting[0].m_SetCmd.m_strReverseFeed == null)	throw JposExceptionEx.getObject(111            , "Feed is not supported."				);
				iEscLen	+= 2;	// 2+2param
				if (iValue > this.m_StationSetting[0].m_SetCmd.m_iMaxReverseFeed)	throw JposExceptionEx.getObject(106              , "Feed is not supported."				);
				if (iValue != 0) {
					iRet		= 0;	// Command excute
				}
			} else if (strData.startsWith("fT", iIndex)) {
				if (this.m_StationSetting[0].m_SetCmd.m_strFontType == null)	throw JposExceptionEx.getObject(111            , "Font set is not supported."				);
				if (iValue == 0 || iValue == 1) {	
					iEscLen	+= 2;	// 2+2param
				} else {
					throw JposExceptionEx.getObject(111            , "Font set is not supported."				);
				}
			} else if (strData.startsWith("uC", iIndex)) {
				if (!m_bCapRecUnderline)	throw JposExceptionEx.getObject(111            , "Underline is not supported."				);
				if (iValue > this.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine)	throw JposExceptionEx.getObject(106              , "Underline is not supported."				);
				iEscLen	+= 2;	// 2+2param
			} else if (strData.startsWith("rC", iIndex)) {
				if (!m_bCapRec2Color) {
					if (iValue != 1) {
						throw JposExceptionEx.getObject(106              , "This color is not supported."				);
					} else {
						iEscLen	+= 2;	// 2+2param
					}
				} else {
					if (iValue != -1 && iValue != 1 && iValue != 2) {
						throw JposExceptionEx.getObject(106, "This color is not supported."	);
					}
					iEscLen	+= 2;	// 2+2param
				}
			} else if (strData.startsWith("sC", iIndex)) {
				throw JposExceptionEx.getObject(111            , "shadow is not supported."				);
			} else if (strData.startsWith("C", iIndex)) {
				if (iValue < 1 || iValue > 4)	throw JposExceptionEx.getObject(111            , "fontsize is not supported."				);
				iEscLen	+= 1;
			} else if (strData.startsWith("hC", iIndex)) {
				if (this.m_StationSetting[0].m_SetCmd.m_strFontSize == null && (iValue == 0 || iValue > 2)){
					throw JposExceptionEx.getObject(106              , "fontsize is not supported."				);
				}
				if (iValue > this.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth || iValue == 0)	{
					throw JposExceptionEx.getObject(106              , "fontsize is not supported."				);
				}
				iEscLen	+= 2;
			} else if (strData.startsWith("vC", iIndex)) {
				if (this.m_StationSetting[0].m_SetCmd.m_strFontSize == null && (iValue == 0 || iValue > 2)){
					throw JposExceptionEx.getObject(106              , "fontsize is not supported."				);
				}
				if (iValue > this.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight || iValue == 0)	{
					throw JposExceptionEx.getObject(106              , "fontsize is not supported."				);
				}
				iEscLen	+= 2;
			} else if (strData.startsWith("fC", iIndex)) {
				throw JposExceptionEx.getObject(111            , "Full color is not supported."				);
			} else {
				throw JposExceptionEx.getObject(111            , "Escape sequence is not supported."				);
			}
		}

		ma_iPosEscLen[0] = iEscLen;
		return iRet;
	}

	/**
	 * Check the slip station escape sequence.
	 * Cut, feed-and-cut and stamp sequences face an error.
	 */
	protected int checkSlipESC(String strData, int iValue, int iIndex, int[] ma_iPosEscLen) throws JposException {
		int iCheckBody	= 1;
		int iRet		= ma_iPosEscLen[0];
		int iEscLen		= 0;

		iEscLen	+= 1;		// ESC
		if (iValue != -1) {
			iEscLen	+= Integer.toString(iValue).length();
		}

		/*
		* SEIKO ESC-sequence
		* no param
		*/
		if (iValue == -1) {
			if (strData.startsWith("tL", iIndex)) {
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("bL", iIndex)) {
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("sL", iIndex)) {
				throw JposExceptionEx.getObject(111            , "Stamp is not supported."				);
			} else if (strData.startsWith("bC", iIndex)) {
				if (!m_bCapSlpBold)	throw JposExceptionEx.getObject(111            , "Bold is not supported."				);
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("iC", iIndex)) {
				if (!m_bCapSlpItalic)	throw JposExceptionEx.getObject(111            , "Italic is not supported."				);
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("rvC", iIndex)) {
				if (this.m_StationSetting[2].m_SetCmd.m_strReverse == null)	throw JposExceptionEx.getObject(111            , "Reverse video is not supported."				);
				iCheckBody	= 0;
				iEscLen	+= 3;
			} else if (strData.startsWith("tbC", iIndex)) {
				throw JposExceptionEx.getObject(111            , "Subscript is not supported."				);
			} else if (strData.startsWith("tpC", iIndex)) {
				throw JposExceptionEx.getObject(111            , "Superscript video is not supported."				);
			} else if (strData.startsWith("cA", iIndex)) {
				if (this.m_StationSetting[2].m_SetCmd.m_strAlignment == null)	throw JposExceptionEx.getObject(111            , "Center is not supported."				);
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("rA", iIndex)) {
				if (this.m_StationSetting[2].m_SetCmd.m_strAlignment == null)	throw JposExceptionEx.getObject(111            , "Right is not supported."				);
				iCheckBody	= 0;
				iEscLen	+= 2;
			} else if (strData.startsWith("N", iIndex)) {
				iCheckBody	= 0;
				iEscLen	+= 1;
			}
		}

		/*
		* SEIKO ESC-sequence
		*[iValue]-bodychk
		*/
		if (iCheckBody != 0) {
			if (strData.startsWith("P", iIndex)) {
				throw JposExceptionEx.getObject(111	, "Cut is not supported."	);
			} else if (strData.startsWith("fP", iIndex)) {
				throw JposExceptionEx.getObject(111		, "Feed and cut is not supported."	);
			} else if (strData.startsWith("sP", iIndex)) {
				throw JposExceptionEx.getObject(111	, "Feed, cut and stamp is not supported."	);
			} else if (strData.startsWith("B", iIndex)) {
				if (iValue < 1 || iValue > this.m_StationSetting[2].m_SetCmd.m_iTempBmpInfoNum || !m_bCapSlpBitmap)	throw JposExceptionEx.getObject(111            , "Bitmap number is not supported."				);
				if (m_iSlpPrintSide == 2)	throw JposExceptionEx.getObject(111            , "Bitmap number is not supported."				);
				iEscLen	+= 1;
				iRet		= 0;
			} else if (strData.startsWith("lF", iIndex)) {
				if (this.m_StationSetting[2].m_SetCmd.m_strLineFeed == null)	throw JposExceptionEx.getObject(111            , "Feed is not supported."				);
				if (iValue > 9999) {
					throw JposExceptionEx.getObject(106              , "Feed is not supported."				);
				}
				iEscLen	+= 2;	// 2+2param
				if (iValue != 0) {
					iRet		= 0;	// Command excute
				}
			} else if (strData.startsWith("uF", iIndex)) {
				if (this.m_StationSetting[2].m_SetCmd.m_strUnitFeed == null)	throw JposExceptionEx.getObject(111            , "Feed is not supported."				);
				if (iValue > 9999) {
					throw JposExceptionEx.getObject(106              , "Feed is not supported."				);
				}
				iEscLen	+= 2;	// 2+2param
				if (iValue != 0) {
					iRet		= 0;	// Command excute
				}
			} else if (strData.startsWith("E", iIndex)) {
				if (iValue == -1) {
					iValue = 1;	// Setting a nominal value
				} else if (iValue > 999) {
					iValue = 999;	// Setting the Max value
				}
				if (strData.length() <= iIndex + iValue) {
					throw JposExceptionEx.getObject(106,	"Embedded data length is shorter than specified length."	);
				}
				iEscLen	+= 1 + iValue;
			} else if (strData.startsWith("rF", iIndex)) {
				if (this.m_StationSetting[2].m_SetCmd.m_strReverseFeed == null)	throw JposExceptionEx.getObject(111            , "Feed is not supported."				);
				iEscLen	+= 2;	// 2+2param
				if (iValue > this.m_StationSetting[2].m_SetCmd.m_iMaxReverseFeed)	throw JposExceptionEx.getObject(106              , "Feed is not supported."				);
				if (iValue != 0) {
					iRet		= 0;	// Command excute
				}
			} else if (strData.startsWith("fT", iIndex)) {
				if (this.m_StationSetting[2].m_SetCmd.m_strFontType == null)	throw JposExceptionEx.getObject(111            , "Font set is not supported."				);
				if (iValue == 0 || iValue == 1) {	
					iEscLen	+= 2;	// 2+2param
				} else {
					throw JposExceptionEx.getObject(111            , "Font set is not supported."				);
				}
			} else if (strData.startsWith("uC", iIndex)) {
				if (!m_bCapSlpUnderline)	throw JposExceptionEx.getObject(111            , "Underline is not supported."				);
				if (iValue > this.m_StationSetting[2].m_SetCmd.m_iMaxUnderLine)	throw JposExceptionEx.getObject(106              , "Underline is not supported."				);
				iEscLen	+= 2;	// 2+2param
			} else if (strData.startsWith("rC", iIndex)) {
				if (!m_bCapSlp2Color) {
					if (iValue != 1) {
						throw JposExceptionEx.getObject(106              , "This color is not supported."				);
					} else {
						iEscLen	+= 2;	// 2+2param
					}
				} else {
					if (iValue != -1 && iValue != 1 && iValue != 2) {
						throw JposExceptionEx.getObject(106, "This color is not supported."	);
					}
					iEscLen	+= 2;	// 2+2param
				}
			} else if (strData.startsWith("sC", iIndex)) {
				throw JposExceptionEx.getObject(111            , "shadow is not supported."				);
			} else if (strData.startsWith("C", iIndex)) {
				if (iValue < 1 || iValue > 4)	throw JposExceptionEx.getObject(111            , "fontsize is not supported."				);
				iEscLen	+= 1;
			} else if (strData.startsWith("hC", iIndex)) {
				if (this.m_StationSetting[2].m_SetCmd.m_strFontSize == null && (iValue == 0 || iValue > 2)){
					throw JposExceptionEx.getObject(106              , "fontsize is not supported."				);
				}
				if (iValue > this.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth || iValue == 0)	{
					throw JposExceptionEx.getObject(106              , "fontsize is not supported."				);
				}
				iEscLen	+= 2;
			} else if (strData.startsWith("vC", iIndex)) {
				if (this.m_StationSetting[2].m_SetCmd.m_strFontSize == null && (iValue == 0 || iValue > 2)){
					throw JposExceptionEx.getObject(106              , "fontsize is not supported."				);
				}
				if (iValue > this.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight || iValue == 0)	{
					throw JposExceptionEx.getObject(106              , "fontsize is not supported."				);
				}
				iEscLen	+= 2;
			} else if (strData.startsWith("fC", iIndex)) {
				throw JposExceptionEx.getObject(111            , "Full color is not supported."				);
			} else {
				throw JposExceptionEx.getObject(111            , "Escape sequence is not supported."				);
			}
		}

		ma_iPosEscLen[0] = iEscLen;
		return iRet;
	}

	// To throw out data - Creating instance ( J7600 Specific )
	protected void createOutputInstance() {

		if (m_OutputData == null) {
			m_OutputData = new OutputToPrinterForTenryuWide();
			m_OutputData.init(this);

			m_TransmitResponse = new TransmitResponse();
		}
		// Cover flag compatibility
		m_bChangeCoverOpen = false;
	}



	/// <summary>
	/// Immediate outputs character data to a station.
	/// </summary>
	/// 
	public synchronized void printImmediate(int iStation, String strData) throws JposException {
		/*
		 * Control is done from a CheckOpenClaimEnable method and a station.
		 */
		checkOpenClaimEnable();

		// Checking a parameter data
		if (strData == null) throw JposExceptionEx.getObject( 106, 7002 );

		// Control of a value of a station
		if (iStation != 2 && iStation != 4 && iStation != 1) throw JposExceptionEx.getObject( 106, 7001 );

		// When the specified station is not effective
		if ((iStation & m_iPtrStations) != iStation) throw JposExceptionEx.getObject(106, 1007);

		// Index of the station
		int iSetStation = m_PrinterSetting.getStationIndex(iStation);
		int iSaveFontType = m_StationSetting[iSetStation].m_SetCmd.getFontType();

		// Get the FontType from transmission data
		m_iStartFontType = m_PrinterTransInfo.m_TransmitInfo[iSetStation].getFontType2();
		m_StationSetting[iSetStation].m_SetCmd.setFontType(m_PrinterTransInfo.m_TransmitInfo[iSetStation].getFontType());

		try {
			super.printImmediate(iStation, strData);
		} finally {
			/*
			 *  Setup FontType when it's async
			 */
			m_iStartFontType = -1;
			if ( m_StartRotateTransmitInfo[iSetStation] != null || m_StartTransactTransmitInfo[iSetStation] != null ) {
				m_iImmLastFontType = m_PrinterTransInfo.m_TransmitInfo[iSetStation].getFontType2();
				m_StationSetting[iSetStation].m_SetCmd.setFontType(iSaveFontType);
			}
		}
	}

	/// <summary>
	/// Outputs character data to a station asynchronously.
	/// </summary>
	/// 
	public synchronized void printNormal(int iStation, String strData) throws JposException {
		/*
		 * Control is done from a CheckOpenClaimEnable method and a station.
		 */
		checkOpenClaimEnable();

		// Checking a parameter data
		if (strData == null) throw JposExceptionEx.getObject( 106, 7002 );

		// Control of a value of a station
		if (iStation != 2 && iStation != 4 && iStation != 1) throw JposExceptionEx.getObject( 106, 7001 );

		// When the specified station is not effective
		if ((iStation & m_iPtrStations) != iStation) throw JposExceptionEx.getObject(106, 1007);

		// Index of the station
		int iSetStation = m_PrinterSetting.getStationIndex(iStation);

		/*
		 * Set value for FontType
		 */
		if ( (m_StartRotateTransmitInfo[iSetStation] == null) && (m_StartTransactTransmitInfo[iSetStation] == null) && (m_iImmLastFontType != -1) ) {
			m_iStartFontType = m_iImmLastFontType;
			m_StationSetting[iSetStation].m_SetCmd.setFontType(m_iImmLastFontType);
			m_iImmLastFontType = -1;
		} else {
			m_iStartFontType = m_PrinterTransInfo.m_TransmitInfo[iSetStation].getFontType2();
		}
		int iStartFontType = m_iStartFontType;

		if (m_StartRotateTransmitInfo[iSetStation] != null) {
			m_iStartFontType = -1;
			if (m_StartRotateTransmitInfo[iSetStation].getFontType() == -1) {
				if ( m_iImmLastFontType != -1 ) {
					m_StartRotateTransmitInfo[iSetStation].setFontType(m_iImmLastFontType);
					m_StationSetting[iSetStation].m_SetCmd.setFontType(m_iImmLastFontType);
					m_iImmLastFontType = -1;
				} else {
					m_StartRotateTransmitInfo[iSetStation].setFontType(iStartFontType);
				}
			}
		}

		if (m_StartTransactTransmitInfo[iSetStation] != null) {
			m_iStartFontType = -1;
			if (m_StartTransactTransmitInfo[iSetStation].getFontType() == -1) {
				if ( m_iImmLastFontType != -1 ) {
					m_StartTransactTransmitInfo[iSetStation].setFontType(m_iImmLastFontType);
					m_StationSetting[iSetStation].m_SetCmd.setFontType(m_iImmLastFontType);
					m_iImmLastFontType = -1;
				} else {
					m_StartTransactTransmitInfo[iSetStation].setFontType(iStartFontType);
				}
			}
		}

		super.printNormal(iStation, strData);
	}

	/*
	 * Output processing
	 */
	public void dataOutput(OutputInfo oi) throws JposException {

		TransmitInfo[]	startTI = oi.getStartTransmitInfo();
		int iIndex = m_PrinterSetting.getStationIndex(oi.getStation());

		// Fontset depending on existingOCR-B, Font settings
		if (startTI != null && startTI.length == 1 && oi.getStation() > 0) {

			oi.cloneTransmitInfo();

			/*
			 * Change font settings above #[c] and #[/000000/c]
			 */
			if ( startTI[0].getFontType() == -1 && m_iStartFontType != -1 ) {
				startTI[0].setFontType(m_iStartFontType);
			}

			/*
			 * Change font settings below #[/000000/c]
			 */
			TransmitInfo[]	endTI = oi.getEndTransmitInfo();
			if ( endTI != null && endTI.length == 1 && endTI[0].getFontType() == -1 && startTI[0].getFontType() != -1 ) {
				endTI[0].setFontType( m_StationSetting[iIndex].m_SetCmd.getFontType() );
			}
		}
		m_iStartFontType = -1;

		// Change the value of FontType to -1 when it's async
		if (startTI != null && startTI.length == 1 && getAsyncMode()) {
			startTI[0].setFontType(-1);
		}

		// Do print
		try {
			super.dataOutput(oi);
		} catch (JposException ex) {
			if (startTI != null && startTI.length == 1 && startTI[0].getFontType() != -1) {
				m_StationSetting[iIndex].m_SetCmd.setFontType(startTI[0].getFontType());
			}
			throw ex;
		}

		// Restore the FontType from transmission data when it's sync
		if (!oi.getAsyncMode() && startTI != null && startTI.length == 1 && startTI[0].getFontType() != -1) {
			m_StationSetting[iIndex].m_SetCmd.setFontType(m_PrinterTransInfo.m_TransmitInfo[iIndex].getFontType2());
			m_iImmLastFontType = -1;
		}
	}
}
