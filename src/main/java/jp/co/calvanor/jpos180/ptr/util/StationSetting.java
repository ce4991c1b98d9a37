/*
 * Holds the current layout state of one printer station and turns it into a command byte sequence
 * through the SettingCommand it owns. That state covers resolution, pitch, character and line
 * sizes, line-character count, letter quality and capability flags. Callers fill the values
 * through the set methods, and setLineInfomation must run before resetAll if resetAll is to
 * restore a non-zero line space. getCurrentSettingCommand passes line space, vertical pitch,
 * character height, letter quality and line characters to the owned command object, and both reset
 * methods forward to it. Values not yet set read as zero or false.
 */
package jp.co.calvanor.jpos180.ptr.util;

// ================================================================================
//
//   StationSetting.java
//     Class to contain the printer parameter (presently printing) for each station
//
// ================================================================================

public class StationSetting {
	/**
	 * The resolution and pitch values stay zero until setDPIInfomation runs, so a command built
	 * earlier receives a line space of zero.
	 */
	private int		m_iVerticalDPI;
	private int		m_iHorizonDPI;
	private int		m_iVerticalPICH;
	private int		m_iHorizonPICH;
	private int		m_iCurrentCharWidth;
	private int		m_iCurrentCharHeight;
	/**
	 * Per-font tables with three slots, indexed by font type 0 to 2. setFontSize and getFontSize
	 * ignore any other index.
	 */
	protected int[]	ma_iFontHeight			= { 0, 0, 0 };
	protected int[]	ma_iFontWidth			= { 0, 0, 0 };
	protected int[]	ma_iFontBaseLine		= { 0, 0, 0 };
	protected int[] ma_iDoubleFontHeight	= { 0, 0, 0 };
	protected int[] ma_iDoubleFontWidth		= { 0, 0, 0 };
	protected int[] ma_iDoubleFontBaseLine	= { 0, 0, 0 };
	private int		m_iLineWidth;
	private int		m_iLineSpace;
	private int		m_iDefaultLineSpace;
	private int		m_iPageModeWidth;
	private int		m_iBaseLine;
	private int		m_iDoubleCurrentCharWidth;
	private int		m_iDoubleCurrentCharHeight;
	private int		m_iDoubleBaseLine;
	private int		m_iLineChars			= 0;
	private boolean	m_bLetterQuality		= false;
	private int		m_iPaperSize			= 0;
	private boolean	m_bSupport2Color		= false;
	private boolean	m_bCapSidewayCharPrint		= false;
	private boolean	m_bCapSidewayBarCodePrint	= false;
	private boolean	m_bCapSidewayImagePrint		= false;
	private boolean	m_bCapRotate180CharPrint	= false;
	private boolean	m_bCapRotate180BarCodePrint	= false;
	private boolean	m_bCapRotate180ImagePrint	= false;
	private boolean m_bCanCR				= false;

	private int				m_iStation		= 0;
	/**
	 * Created in the constructor for the same station. It is public, so it may be replaced or set
	 * to null, and the methods below skip it when it is null.
	 */
	public SettingCommand	m_SetCmd		= null;


	public StationSetting(int iStation) {
		m_SetCmd	= new SettingCommand(iStation);
		m_iStation	= iStation;
	}

	public void setSidewayInfomation(boolean bChara, boolean bBar, boolean bImage){
		m_bCapSidewayCharPrint		= bChara;
		m_bCapSidewayBarCodePrint	= bBar;
		m_bCapSidewayImagePrint		= bImage;
	}

	public void setRotate180Infomation(boolean bChara, boolean bBar, boolean bImage){
		m_bCapRotate180CharPrint	= bChara;
		m_bCapRotate180BarCodePrint	= bBar;
		m_bCapRotate180ImagePrint	= bImage;
	}

	public void setDPIInfomation(int iVDpi, int iHDpi, int iVPich, int iHPich){
		m_iVerticalDPI	= iVDpi;
		m_iHorizonDPI	= iHDpi;
		m_iVerticalPICH	= iVPich;
		m_iHorizonPICH	= iHPich;
	}

	public void setCharcterInfomation(int iWidth, int iHeight, int iBase){
		m_iCurrentCharWidth = iWidth;
		m_iCurrentCharHeight = iHeight;
		m_iBaseLine = iBase;
	}

	public void setDoubleCharcterInfomation(int iWidth, int iHeight, int iBase){
		m_iDoubleCurrentCharWidth = iWidth;
		m_iDoubleCurrentCharHeight = iHeight;
		m_iDoubleBaseLine = iBase;
	}

	public void setLineInfomation(int iLineWidth, int iLineSpace, int iPageModeWidth){
		m_iLineWidth		= iLineWidth;
		// Sets both the current and the default line space, so later setLineSpace changes can be
		// undone by resetAll.
		m_iDefaultLineSpace	= m_iLineSpace		= iLineSpace;
		m_iPageModeWidth	= iPageModeWidth;
	}

	public void setLineSpace(int iLineSpace){
		m_iLineSpace = iLineSpace;
	}

	public void setLineChars(int iChar){
		m_iLineChars = iChar;
		m_SetCmd.getFontCommand(m_iLineChars);
	}

	public void setCharHeight(int iHeight){
		m_iCurrentCharHeight = iHeight;
	}

	public void setLetterQuality(boolean bData){
		m_bLetterQuality = bData;
	}

	public void setPaperSize(int iPaper){
		m_iPaperSize = iPaper;
	}

	public void set2Color(boolean bData){
		m_bSupport2Color = bData;
	}

	public void setCanCR(boolean bCan){
		m_bCanCR = bCan;
	}

	public int getVDPI(){
		return m_iVerticalDPI;
	}

	public int getHDPI(){
		return m_iHorizonDPI;
	}

	public int getVPich(){
		return m_iVerticalPICH;
	}

	public int getHPich(){
		return m_iHorizonPICH;
	}

	public int getCharWidth(){
		return m_iCurrentCharWidth;
	}

	public int getCharHeight(){
		return m_iCurrentCharHeight;
	}

	public int getLineWidth(){
		return m_iLineWidth;
	}

	public int getLineSpace(){
		return m_iLineSpace;
	}

	public int getPageModeWidth(){
		return m_iPageModeWidth;
	}

	public int getBaseLineDot(){
		return m_iBaseLine;
	}

	public int getDoubleCharWidth(){
		return m_iDoubleCurrentCharWidth;
	}

	public int getDoubleCharHeight(){
		return m_iDoubleCurrentCharHeight;
	}

	public int getDoubleBaseLineDot(){
		return m_iDoubleBaseLine;
	}

	public boolean getCapSidewayCharPrint(){
		return m_bCapSidewayCharPrint;
	}

	public boolean getCapSidewayBarCodePrint(){
		return m_bCapSidewayBarCodePrint;
	}

	public boolean getCapSidewayImagePrint(){
		return m_bCapSidewayImagePrint;
	}

	public boolean getCapRotate180CharPrint(){
		return m_bCapRotate180CharPrint;
	}

	public boolean getRotate180BarCodePrint(){
		return m_bCapRotate180BarCodePrint;
	}

	public boolean getRotate180ImagePrint(){
		return m_bCapRotate180ImagePrint;
	}

	public int getPaperSize(){
		return m_iPaperSize;
	}

	public boolean get2Color(){
		return m_bSupport2Color;
	}

	public boolean getCanCR(){
		return m_bCanCR;
	}

	public byte[] getCurrentSettingCommand(){
		byte[] baSend = new byte[0];
		if(m_SetCmd != null){
			// The line space is scaled by the vertical pitch before it is passed, so a line space
			// of 30 with pitch 2 sends 60. When m_SetCmd is null, an empty array is returned.
			baSend = m_SetCmd.getCurrentSettingCommand(m_iLineSpace * m_iVerticalPICH, m_iCurrentCharHeight, m_bLetterQuality, m_iLineChars);
		}
		return baSend;
	}

	//
	//  Clear all the settings of the station
	//
	public void resetAll(){
		m_iLineChars	= 0;
		// Restores the line space given to setLineInfomation, or zero if that method was never
		// called.
		m_iLineSpace	= m_iDefaultLineSpace;
		m_bLetterQuality = false;
		if(m_SetCmd != null){
			m_SetCmd.resetAll();
		}
	}

	//
	//  Clear characteristic setting
	//
	public void reset(){
		if(m_SetCmd != null){
			m_SetCmd.reset();
		}
	}

	//
	//  Acquire the station of the object
	//
	public int getStation(){
		return m_iStation;
	}

	//
	//  Acquire the letter quality
	//
	public boolean getLetterQuality(){
		return m_bLetterQuality;
	}

	//
	//  Acquire the line characters
	//
	public int getLineChars(){
		return m_iLineChars;
	}

	//
	//  Set the font size
	//
	public void setFontSize(int iFontType, int iWidth, int iHeight, int iBaseline){
		// Each table slot is written only for a font type from 0 to 2, so an out-of-range type
		// changes nothing.
		if(iFontType >= 0 && iFontType < ma_iFontWidth.length){
			ma_iFontWidth[iFontType] = iWidth;
		}
		if(iFontType >= 0 && iFontType < ma_iFontHeight.length){
			ma_iFontHeight[iFontType] = iHeight;
		}
		if(iFontType >= 0 && iFontType < ma_iDoubleFontBaseLine.length){
			ma_iFontBaseLine[iFontType] = iBaseline;
		}
	}

	//
	//  Acquire the font size
	//
	public void getFontSize(int iFontType, int[] ia_iWidth, int[] ia_iHeight, int[] ia_iBaseline){
		// Results are returned through element 0 of each caller-supplied array. A null or empty
		// array, or a font type outside the tables, leaves that output untouched, so callers
		// should preset defaults.
		if(iFontType >= 0 && iFontType < ma_iFontWidth.length && ia_iWidth != null && ia_iWidth.length > 0){
			ia_iWidth[0] = ma_iFontWidth[iFontType];
		}
		if(iFontType >= 0 && iFontType < ma_iFontHeight.length && ia_iHeight != null && ia_iHeight.length > 0){
			ia_iHeight[0] = ma_iFontHeight[iFontType];
		}
		if(iFontType >= 0 && iFontType < ma_iFontBaseLine.length && ia_iBaseline != null && ia_iBaseline.length > 0){
			ia_iBaseline[0] = ma_iFontBaseLine[iFontType];
		}
	}
}
