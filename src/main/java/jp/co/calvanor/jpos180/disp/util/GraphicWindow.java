package jp.co.calvanor.jpos180.disp.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import jp.co.calvanor.jpos180.disp.DMDisplayService;
import jp.co.calvanor.jpos180.disp.DisplayThread;
import jp.co.calvanor.jpos180.util.ByteArray2;
import jp.co.calvanor.jpos180.util.ByteArrayForDisplay;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.POSPrinterConst;

/**
 * <p>
 * All data concerning GraphicMD is managed.
 * </p>
 */
public class GraphicWindow implements DisplayWindow, JposConst, LineDisplayConst, EpsonExtendedConst, POSPrinterConst {

	// teletype information
	/** Store  data for teletype. */
	private Vector m_vTeletypeInfo = new Vector(0);
	/** Data of doing	teletype. */
	private GraphicTeletypeInfo m_TeletypeInfo;
	/** Data of doing	marquee. */
	private GraphicMarqueeInfo m_MarqueeInfo;
	/** Store logical position of the cursor for row. */
	private int m_iCursorRow;
	/** Store logical position of the cursor for column. */
	private int m_iCursorColumn;
	/** Store the physical position of the view port in the display for column. */
	private int m_iRowPosition;
	/** Store the physical position of the view port in the display for row. */
	private int m_iColumnPosition;
	/** Store the number of column of the logical window. */
	private int m_iColumnsMax;
	/** Store the number of row of the logical window. */
	private int m_iRowsMax;
	/** Store the number of column of the view port. */
	private int m_iViewportColumns;
	/** Store the number of row of the view port. */
	private int m_iViewportRows;
	/** Store whether vertical scroll can be performed, or not. */				
	private boolean m_bCapVMarquee = false;
	/** Store whether horizontal scroll can be performed, or not. */				
	private boolean m_bCapHMarquee = false;
	/** Store whether cursor can be changed or not. */
	private boolean m_bCursorUpdate = true;
	/** Store the number of column of the window. */			
	private int m_iColumns;
	/** Store the number of row of the window. */			
	private int m_iRows;

	// teletype parameter
	/** Store wait time for teletype. */
	private int m_iInterCharacterWait;

	// marquee parameter	
	/** Store the format of a marquee.	 */
	private int m_iMarqueeFormat;
	/** Store a marquee repeat wait time. */
	private int m_iMarqueeRepeatWait;
	/** Store whether completed marguee has been output or not.*/
	private boolean m_bMarqueeRepeat = false;	
	/** Store marquee type.*/
	private int m_iMarqueeType;
	/** Store a marquee unit wait time.*/
	private int m_iMarqueeUnitWait;
	
	// view port data
	/** Store data of the view port.*/
	private byte[] m_bViewportCommand;
	/** Store that marquee is working or not.*/
	private boolean m_bMarqueeOn = false;
	
	// logical window data
	/** Store a row of the left-upper corner of the logical window.*/
	private int m_iViewportRow;
	/** Store a column of the left-upper corner of the logical window.*/
	private int m_iViewportColumn;

	// bitmap data
	/** Define horizantal graphic font size.*/
	protected int m_iHorizantalFactor = 8;
	/** Define vertical graphic font size.*/
	protected int m_iVerticalFactor = 16;

	/** Define size of normal width. */
	protected int m_iGraphicFont = 8;
	/** Define space size of a line. */
	protected int m_iLineSpacing = 0;

	/** Define transparent color is enable color or not. */
	protected boolean m_bTransparentMode = false;

	/**
	 * Source of the bitmap data for the window definition and of the sizes used by handleBitmap.
	 */
	protected GraphicDisplayBmp GDBitmap;

	/** There is Kanji character in the previous data or not.*/
	private boolean m_bIsLastCharKanji = false;

	/** Bold mode is on or off.*/
	protected boolean m_bBoldMode = false;	
	/** reverse mode is on or off.*/
	protected boolean m_bReverseMode = false;	
	/** height for character.*/
	protected int m_iCharHeight = 1;
	/** width for character.*/
	protected int m_iCharWidth = 1;
	
	/** Kanji display is supported or not.*/
	private int m_iSupportKanji = 0;
	
	/** Manage data  for logical	window.*/
	private Vector m_vGraphicElements = new Vector(0);
	/** Manage data  for logical	window.*/
	private Vector m_vGraphicElementsBackup = new Vector(0);
	/** Manage data  for logical	window.*/
	private CharacterElement[][] m_ceLogicalWindowData;
	/** Manage data  for logical	window.*/
	private CharacterElement[][] m_ceLogicalWindowDataBackup;
	/** Elements output by the latest data.*/
	private Vector m_vRecentOutputElements = new Vector(0);
	/** Attribute data.*/
	private int m_iAttribute = -1;
	/** Assign Data is require line feed or not.*/
	protected boolean m_bLFNeeded = false;
	/** Assign Data is require line feed or not on a teletype.*/
	protected boolean m_bLFNeededForTeletype = false;
	/** Device type.*/
	protected int m_iDeviceType = 1;
	/** Logical window have been cleared or not.*/
	private boolean m_bClearText = false;
	/** There is a window refreshing request  or not.*/
	private boolean m_bRefreshWindow = false;
	/** There is a method for sendig notify() pending or not.*/
	private boolean m_bNotify = false;
	/** There is a teletype refreshing request  or not.*/
	private boolean m_bTeletypeRefresh = false;
	/** The device is able or not.*/
	private boolean m_bDeviceEnabled = false;
	/** Store Wait value of DeviceEnabled(false).*/
	private int m_iInterCharacterWaitTmp;
	/** Store Format value of DeviceEnabled(false).*/
	private int m_iMarqueeFormatTmp;
	/** Store Type of DeviceEnabled(false).*/
	private int m_iMarqueeTypeTmp;

	/** parent. */
	private DMDisplayService m_objService = null;

	/**
	 * Supplies the output-error flag read in getViewportData; it must be set before a scrolling
	 * marquee is read.
	 */
	protected DisplayThread	m_objThread = null;
	// backup data
	/** Store row of the cursor.*/
	protected int m_iCursorRowOld;
	/** Store column of the cursor.*/
	protected int m_iCursorColumnOld;
	/** Store row of the view port.*/
	protected int m_iViewportRowOld;	
	/** Store column of the view port.*/
	protected int m_iViewportColumnOld;

	//******************************************************************************************/
	//constructer
	//******************************************************************************************/
	/**
	 * <p>
	 * The constructor assign data and initialize
	 * </p>
	 * @param  iRowPosition	the position of the view port in the device for column
	 * @param  iColumnPosition	the position of the view port in the device for row
	 * @param  iViewportRows	the number	of rows	of the	view port.
	 * @param  iViewportColumns	the	number of columns	of the view port.
	 * @param  iRows	number of rows in the window
	 * @param  iColumns	number of columns in the window
	 * @param  bCapVMarquee	support vertical marquee or not.
	 * @param  bCapHMarquee	support horizontal marquee or not.
	 * @param  iHorizantalFactor	graphic horizantal font size
	 * @param  iVerticalFactor	graphic	vertical font size
	 * @param  lTransparentMode	trannsparent color is valid or not
	 * @param  GDBitmap graphic bitmap	bits
	 */
	public GraphicWindow(
		int iRowPosition, int iColumnPosition, 
		int iViewportRows, int iViewportColumns, 
		int iRows, int iColumns,
		boolean bCapVMarquee,
		boolean bCapHMarquee,
		int iHorizantalFactor,
		int iVerticalFactor,
		boolean lTransparentMode,
		GraphicDisplayBmp GDBitmap)
	{
		// Only 6 and 8 are accepted for the horizontal factor; any other value falls back to 8.
		if((iHorizantalFactor == 6) || (iHorizantalFactor == 8))
		{		
			this.m_iHorizantalFactor = iHorizantalFactor;
		}
		else
		{
			this.m_iHorizantalFactor = 8;
		}
		
		this.m_iVerticalFactor = iVerticalFactor;

		
		m_iRowPosition = iRowPosition;
		m_iColumnPosition = iColumnPosition;
		m_iViewportRows = iViewportRows;
		m_iViewportColumns = iViewportColumns;
		m_iRows = iRows;
		m_iColumns = iColumns;
		m_bCapVMarquee = bCapVMarquee;
		m_bCapHMarquee = bCapHMarquee;
		m_iCursorRow = 0;
		m_iCursorColumn = 0;

		this.m_iGraphicFont = iHorizantalFactor;
		// The vertical factor also serves as the line spacing, so one text line is m_iLineSpacing
		// dots high.
		this.m_iLineSpacing = iVerticalFactor;

		this.m_bTransparentMode = lTransparentMode;

		this.GDBitmap = GDBitmap;

		// view port data
		m_iViewportRow = 0;
		m_iViewportColumn = 0;
		
		// Rows and columns count dots; each character is stored at the cell of its top-left dot.
		m_ceLogicalWindowData = new CharacterElement[m_iRows][m_iColumns];
		m_ceLogicalWindowDataBackup = new CharacterElement[m_iRows][m_iColumns];

		// clear() fills every cell with an empty element, so the grid holds no null cells after
		// construction.
		clear();
	}
	
	/**
	 * <p>
	 * The	method	acquire cursor column of the view port.	
	 * </p>
	 * @return	m_iCursorColumn	cursor column of the view port
	 * @throws jpos.JposException
	 */
	public int getCursorColumn() throws JposException
	{
		return m_iCursorColumn;
	}

	/**
	 * <p>
	 *  The	method	set cursor column of the view port.
	 * </p>
	 * @param  iColumn	The value to be set
	 * @throws jpos.JposException
	 */
	public void setCursorColumn(int iColumn) throws JposException
	{
		// Allows m_iColumns, one past the last column, while setCursorRow stops at m_iRows - 1.
		if(iColumn < 0 || iColumn > m_iColumns)
		{
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
		m_iCursorColumn	= iColumn;
	}

	/**
	 * <p>
	 * The	method	acquire cursor row of the view port.	
	 * </p>
	 * @return	m_iCursorRow	cursor row of the view port
	 * @throws jpos.JposException
	 */
	public int getCursorRow() throws JposException
	{
		return m_iCursorRow;
	}

	/**
	 * <p>
	 *  The	method	set cursor row of the view port.
	 * </p>
	 * @param  iRow	the	value to be set
	 * @throws jpos.JposException
	 */
	public void setCursorRow(int iRow) throws JposException
	{
		if(iRow < 0 || iRow > m_iRows-1)
		{
			throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL,	7001);
		}
		m_iCursorRow = iRow;
	}

	/**
	 * <p>
	 * The	method	acquire cursor update.	
	 * </p>
	 * @return	m_bCursorUpdate	cursor update
	 * @throws jpos.JposException
	 */
	public boolean getCursorUpdate() throws JposException
	{
		return m_bCursorUpdate;
	}

	/**
	 * <p>
	 *  The	method	set cursor update.
	 * </p>
	 * @param  bCursorUpdate	the	value to be set
	 * @throws jpos.JposException
	 */
	public void setCursorUpdate(boolean bCursorUpdate) throws JposException
	{
		this.m_bCursorUpdate = bCursorUpdate;
	}

	/**
	 * <p>
	 * The	method	acquire columns of the logical window.
	 * </p>
	 * @return	m_iColumns	columns of the logical window
	 * @throws jpos.JposException
	 */
	public int getColumns() throws JposException
	{
		return m_iColumns;
	}

	/**
	 * <p>
	 * The	method	acquire rows of the logical window.	
	 * </p>
	 * @return	m_iRows	rows of the logical window
	 * @throws jpos.JposException
	 */
	public int getRows() throws JposException
	{
		return m_iRows;
	}

	/**
	 * <p>
	 * The	method	acquire teletype wait.	
	 * </p>
	 * @return	m_iInterCharacterWait	teletype	wait
	 * @throws jpos.JposException
	 */
	public int getInterCharacterWait() throws JposException
	{
		// While disabled, the wait, format and type getters and setters use the Tmp copies; the
		// live values stay unchanged.
		if(m_bDeviceEnabled	== false)
		{
			return m_iInterCharacterWaitTmp;
		}
		else
		{
			return m_iInterCharacterWait;
		}
	}

	/**
	 * <p>
	 *  The	method	set teletype wait	.
	 * </p>
	 * @param  iWait	the	value to be set
	 * @throws jpos.JposException
	 */
	public void setInterCharacterWait(int iWait) throws JposException
	{
		if(iWait < 0){
			throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL,	7001);
		}
		
		if(m_bDeviceEnabled == false) {
			m_iInterCharacterWaitTmp = iWait;
		} else {
				m_iInterCharacterWait = iWait;
		}

	}

	/**
	 * <p>
	 * The	method	acquire marquee format.	
	 * </p>
	 * @return	m_iMarqueeFormat	Marquee format
	 * @throws jpos.JposException
	 */
	public int getMarqueeFormat() throws JposException
	{
		if(m_bDeviceEnabled	== false)
		{
			return m_iMarqueeFormatTmp;
		}
		else
		{
			return m_iMarqueeFormat;
		}
	}

	/**
	 * <p>
	 *  The	method	set marquee format.
	 * </p>
	 * @param  iFormat	the	value to be set
	 * @throws jpos.JposException
	 */
	public void setMarqueeFormat(int iFormat) throws JposException
	{
		if(iFormat != DISP_MF_WALK && iFormat != DISP_MF_PLACE)
		{
			throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
		if(m_bDeviceEnabled	== false) {
			this.m_iMarqueeFormatTmp = iFormat;
		} else{
			this.m_iMarqueeFormat	= iFormat;
			// Passed on to the marquee state only while a marquee type is set.
			if(m_iMarqueeType != DISP_MT_NONE && m_MarqueeInfo != null){
				m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
			}
		}
	}

	/**
	 * <p>
	 * The	method	acquire marquee repeat wait time.	
	 * </p>
	 * @return	m_iMarqueeRepeatWait	the	value got by method
	 * @throws jpos.JposException
	 */
	public int getMarqueeRepeatWait() throws JposException
	{
		return m_iMarqueeRepeatWait;
	}

	/**
	 * <p>
	 *  The	method	set marquee repeat wait time.
	 * </p>
	 * @param  iRepeatWait	the	value to be set
	 * @throws jpos.JposException
	 */
	public void setMarqueeRepeatWait(int iRepeatWait) throws JposException
	{
		if(iRepeatWait < 0)
		{
			throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
		}
		this.m_iMarqueeRepeatWait = iRepeatWait;
	}

	/**
	 * <p>
	 * The	method	acquire marquee type.	
	 * </p>
	 * @return	m_iMarqueeType	the	value got by method
	 * @throws jpos.JposException
	 */
	public int getMarqueeType() throws JposException
	{
		if(m_bDeviceEnabled	== false)
		{
			return m_iMarqueeTypeTmp;
		}
		else
		{
			return m_iMarqueeType;
		}
	}

	/**
	 * <p>
	 *  The	method	set marquee type.
	 * </p>
	 * @param  iType	the	value to be set
	 * @throws jpos.JposException
	 */
	public void setMarqueeType(int iType) throws JposException
	{
			switch (iType)
			{
				case DISP_MT_NONE:
					if(m_bDeviceEnabled	== false)
						m_iMarqueeTypeTmp = iType;
					else {
						m_iMarqueeType = iType;
						// m_MarqueeInfo is kept here; getDisplayData drops it once the type is
						// DISP_MT_NONE.
						m_bMarqueeOn = false;
					}
					break;

				case DISP_MT_UP:									
				case DISP_MT_DOWN:									
					if(!m_bCapVMarquee){									
						throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
					}
								
					// Up and down need a view port as wide as the window but less tall.
					if(m_iViewportColumns != m_iColumns || m_iViewportRows == m_iRows){
						throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL, "The sizes of the window and the view port are the same.");
					}
					else {
						if(m_bDeviceEnabled	== false) {
							m_iMarqueeTypeTmp = iType;
							break;
						}
						else {
							// A pending teletype is ended. The last queued entry's attribute is
							// kept, the queue cleared, the full view port stored for output and
							// the waiting thread notified.
							if(m_vTeletypeInfo.size() > 0) {
								m_TeletypeInfo = null;
								m_TeletypeInfo = (GraphicTeletypeInfo) m_vTeletypeInfo.lastElement();
								m_iAttribute = m_TeletypeInfo.getAttribute();
								m_vTeletypeInfo.removeAllElements();
								m_TeletypeInfo = null;
								m_bViewportCommand = getDisplayData();
								
								
								synchronized (this) {
									this.notifyEx();
								}
							} else {
									if(m_TeletypeInfo != null) {					
										m_iAttribute = m_TeletypeInfo.getAttribute();
										m_TeletypeInfo = null;
										m_bViewportCommand = getDisplayData();
										synchronized (this) {
											this.notifyEx();
										}
								}
							}
							
							// Marquee state left from type 5 is discarded, so a new one is built
							// below.
							if(m_iMarqueeType == 5) {
								m_MarqueeInfo = null;
							}

							m_iMarqueeType =	iType;
							// Existing marquee state is reused; its view port size is set only
							// when it is first created.
							if(m_MarqueeInfo != null){
								m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
								m_MarqueeInfo.setWindowData(m_iRows, m_iColumns);								
								m_MarqueeInfo.setMarqueeOutput(m_ceLogicalWindowData, m_vGraphicElements);								
								m_MarqueeInfo.setMarqueeType(m_iMarqueeType);
								m_bMarqueeOn = true;
								break;
							}
							m_MarqueeInfo =	new	GraphicMarqueeInfo();
							m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
							m_MarqueeInfo.setViewportSize(m_iViewportRows, m_iViewportColumns);
							m_MarqueeInfo.setWindowData(m_iRows, m_iColumns);
							m_MarqueeInfo.setMarqueeOutput(m_ceLogicalWindowData, m_vGraphicElements);
							m_MarqueeInfo.setMarqueeType(m_iMarqueeType);
							m_bMarqueeOn = true;
						}
					}
					break;

				case DISP_MT_LEFT:
				case DISP_MT_RIGHT:
					if(!m_bCapHMarquee){
						throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
					}
					// Left and right need a view port as tall as the window but narrower.
					if(m_iViewportRows != m_iRows || m_iViewportColumns == m_iColumns){
						throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL, "The sizes of the window and the view port are the same.");
					}
					else {
						if(m_bDeviceEnabled	== false) {
							m_iMarqueeTypeTmp = iType;
							break;
						}
						else {
						
							if(m_vTeletypeInfo.size() > 0) {
								m_TeletypeInfo = null;
								m_TeletypeInfo = (GraphicTeletypeInfo) m_vTeletypeInfo.lastElement();
								m_iAttribute = m_TeletypeInfo.getAttribute();
								m_vTeletypeInfo.removeAllElements();
								m_TeletypeInfo = null;
								m_bViewportCommand = getDisplayData();
								
								synchronized (this) {
									this.notifyEx();
								}
							} else {	
									if(m_TeletypeInfo != null) {					
										m_iAttribute = m_TeletypeInfo.getAttribute();
										m_TeletypeInfo = null;
										m_bViewportCommand = getDisplayData();
										synchronized (this) {
											this.notifyEx();
										}
									}
							}
							if(m_iMarqueeType == 5) {
								m_MarqueeInfo = null;
							}
													
							m_iMarqueeType = iType;			
					
							if(m_MarqueeInfo != null){
								m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
								m_MarqueeInfo.setWindowData(m_iRows, m_iColumns);								
								m_MarqueeInfo.setMarqueeOutput(m_ceLogicalWindowData, m_vGraphicElements);								
								m_MarqueeInfo.setMarqueeType(m_iMarqueeType);
								m_bMarqueeOn = true;
								break;
							}				
							m_MarqueeInfo =	new	GraphicMarqueeInfo();
							m_MarqueeInfo.setMarqueeFormat(m_iMarqueeFormat);
							m_MarqueeInfo.setViewportSize(m_iViewportRows, m_iViewportColumns);
							m_MarqueeInfo.setWindowData(m_iRows, m_iColumns);
							m_MarqueeInfo.setMarqueeOutput(m_ceLogicalWindowData, m_vGraphicElements);
							m_MarqueeInfo.setMarqueeType(m_iMarqueeType);
							m_bMarqueeOn = true;
						}	
					}	
					break;

				case 5:
					// Type 5 needs at least one marquee capability. With only one, the same size
					// rules as up/down or left/right apply. With both, only equal sizes are
					// refused.
					if((m_bCapHMarquee  == false ) && (m_bCapVMarquee == false)){
						throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
					}
					if(m_iViewportColumns == m_iColumns && m_iViewportRows == m_iRows){
						throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL, "The sizes of the window and the view port are the same.");
					}
					if(m_bCapVMarquee  == true && m_bCapHMarquee == false && 
					((m_iViewportColumns != m_iColumns) || (m_iViewportRows == m_iRows))){
						throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL, "The sizes of the window and the view port are the same.");
					}
					if(m_bCapVMarquee  == false && m_bCapHMarquee == true && 
					((m_iViewportRows != m_iRows) || (m_iViewportColumns == m_iColumns))){
						throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL, "The sizes of the window and the view port are the same.");
					}					
					
					if(m_bDeviceEnabled	== false) {
						m_iMarqueeTypeTmp = iType;
						break;
					}
					else {
						// Teletype entries are dropped without rebuilding the view port output.
						if(m_vTeletypeInfo.size() > 0) {
							m_TeletypeInfo = null;
							m_TeletypeInfo = (GraphicTeletypeInfo) m_vTeletypeInfo.lastElement();
							m_iAttribute = m_TeletypeInfo.getAttribute();
							m_vTeletypeInfo.removeAllElements();
							m_TeletypeInfo = null;
							synchronized (this) {
								this.notifyEx();
							}
						} else {	
								if(m_TeletypeInfo != null) {					
									m_iAttribute = m_TeletypeInfo.getAttribute();
									m_TeletypeInfo = null;
									synchronized (this) {
										this.notifyEx();
									}
								}
						}
					}

					m_vTeletypeInfo.removeAllElements();
					m_TeletypeInfo=null;

					// Type 5 leaves m_bMarqueeOn false and resets the repeat flag.
					m_iMarqueeType = iType;
					m_bMarqueeRepeat = false;
					m_bMarqueeOn = false;
					break;
					
				default:
					throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
				}
	}

	/**
	 * <p>
	 * The	method	acquire marquee unit wait time.	
	 * </p>
	 * @return	m_iMarqueeUnitWait	marquee unit wait time
	 * @throws jpos.JposException
	 */
	public int getMarqueeUnitWait() throws JposException
	{
		return m_iMarqueeUnitWait;
	}

	/**
	 * <p>
	 *  The	method	set marquee unit wait time.
	 * </p>
	 * @param  iUnitWait	the	value to be set
	 * @throws jpos.JposException
	 */
	public void setMarqueeUnitWait(int iUnitWait) throws JposException
	{
		
		if(iUnitWait < 0)
		{
			throw	JposExceptionEx.getObject(JPOS_E_ILLEGAL,	7001);
		}
		this.m_iMarqueeUnitWait = iUnitWait;
	}

	/**
	 * <p>
	 * The	method	sets data to view port.
	 * </p>
	 * @param  strData	the	value to be set
	 * @param  iCodePage	the	value to be set
	 * @param  iAttribute	the	value to be set
	 * @throws jpos.JposException
	 */
 	public void setData(String strData, int iCodePage, int iAttribute) throws JposException{
		setData(strData, m_iCursorRow, m_iCursorColumn, iCodePage, iAttribute);
	}
 	
	/**
	 * <p>
	 * Set	the String	data to view	port.		
	 * </p>
	 * @param  strData	the	value to be set
	 * @param  iRow	the	value to be set
	 * @param  iColumn	the	value to be set	
	 * @param  iCodePage	the	value to be set
	 * @param  iAttribute	the	value to be set
	 * @throws jpos.JposException
	 */
	public void setData(String strData, int iRow, int iColumn, int iCodePage, int iAttribute) throws JposException {
		m_vRecentOutputElements.removeAllElements();
		
		// Marquee type 5 and a zero wait write straight into the window. Otherwise the text is
		// also queued as a teletype entry.
		if(m_iMarqueeType == 5) {
			setAttribute(iAttribute);
			updateWindowData(strData, iRow, iColumn, iCodePage);
		}
		else if(m_iInterCharacterWait == 0) {
			updateWindowData(strData, iRow, iColumn, iCodePage);
		}
		else {//teletype
			GraphicTeletypeInfo objTeletypeInfo = new GraphicTeletypeInfo();
			// The entry receives the view port and window state before updateWindowData changes
			// it.
			objTeletypeInfo.setViewportSize(m_iViewportRows, m_iViewportColumns);
			objTeletypeInfo.setLogicalWindowPosition(m_iViewportRow, m_iViewportColumn);
			objTeletypeInfo.setWindowData(m_iRows, m_iColumns, m_ceLogicalWindowData);

			updateWindowData(strData, iRow, iColumn, iCodePage);

			objTeletypeInfo.setData(m_vRecentOutputElements);
			objTeletypeInfo.setAttribute(iAttribute);
			
			// A new vector replaces the one handed to the entry. The removeAllElements at the
			// start of the next setData then leaves the entry's data alone.
			m_vRecentOutputElements = new Vector(0);

			// The first entry becomes current at once. Later ones queue in arrival order and are
			// taken by getNextTeletypeOutput.
			if(m_TeletypeInfo == null) {
				m_TeletypeInfo = objTeletypeInfo;
				m_iAttribute = iAttribute;
			}
			else {
				m_vTeletypeInfo.addElement(objTeletypeInfo);
			}
		}
	}

	/**
	 * <p>
	 * One	of the value of a marquee ,etc.
	 * </p>
	 * @return	data data to be displayed
	 */
	public byte[] getViewportData() {
		byte[] bData = new byte[0];
		try{		
			if(m_iMarqueeType == DISP_MT_LEFT || m_iMarqueeType == DISP_MT_RIGHT || m_iMarqueeType == DISP_MT_UP ||m_iMarqueeType == DISP_MT_DOWN) {
				// After an output error a single 0x00 byte replaces the next marquee step. The
				// flag is cleared, so this happens once per error.
				if (m_objThread.getOutputError()){
					byte[] bReturnData = new byte[1];
					bReturnData[0] = (byte)0x00;
					m_objThread.setOutputError(false);
					return bReturnData;
				}
				
				bData = m_MarqueeInfo.getViewportData();

				// isFinish decides whether getWaitingTime uses the repeat wait or the unit wait
				// next.
				m_bMarqueeRepeat = m_MarqueeInfo.isFinish();
				return bData;
			}
			else if(m_TeletypeInfo != null) {//teletype
	
				// A pending refresh is sent once, ahead of any further teletype output.
				if(m_bTeletypeRefresh) {//*** refresh
					m_bTeletypeRefresh = false;
					return m_TeletypeInfo.getRefreshBytes();
				}
				// If the wait was set to 0 while entries were pending, all of them are dropped and
				// the full view port is sent at once.
				if(m_iInterCharacterWait == 0){
					setTeletypeData();
					return getDisplayData();			
				}
				return getNextTeletypeOutput();
			}
		}
		catch(Exception e){
			// Returns bData, which is empty unless the marquee step had already produced it.
			return bData;
		}

		// With no marquee or teletype, this is the last command stored by updateWindowData, scroll
		// or refreshWindow. It is null after clearLogicalWindow until one of them runs.
		return m_bViewportCommand;
	}

	/**
	 * <p>
	 * The	method	clears logical	window, teletype information , marquee information.
	 * </p>
	 */
	public void clear()
	{
		clearLogicalWindow();
		m_vTeletypeInfo.removeAllElements();
		m_TeletypeInfo = null;
		m_MarqueeInfo =	null;
		// Set before notifying, so the woken thread can see that the text was cleared.
		m_bClearText = true;
		synchronized (this) {
			this.notifyEx();
		}
	}
	
	/**
	 * <p>
	 * The	method	undo data in the logical window.
	 * </p>
	 */
	public void undoData() {
		
		// Cells are restored only where a backup exists. Before the first saveData the backup grid
		// is all null and the grid is left as is, while bitmaps and cursor still come from the
		// backup fields.
		for(int row=0; row<m_iRows; row++){
			for(int col=0;col<m_iColumns;col++){
				if(m_ceLogicalWindowDataBackup[row][col] != null){
					m_ceLogicalWindowData[row][col] = new CharacterElement(m_ceLogicalWindowDataBackup[row][col]);
				}
			}
		}
		
		int iSize = m_vGraphicElementsBackup.size();
		
		m_vGraphicElements.removeAllElements();
		
		for(int i = 0; i < iSize; i++) {
			BitmapElement	bitElement = new BitmapElement((BitmapElement)m_vGraphicElementsBackup.elementAt(i));
			m_vGraphicElements.addElement(bitElement);
		}
		
		m_iCursorColumn = m_iCursorColumnOld;
		m_iCursorRow = m_iCursorRowOld;
		m_iViewportRow = m_iViewportRowOld;
		m_iViewportColumn = m_iViewportColumnOld;
	}
	
	/**
	 * <p>
	 * The	method	store data in the logical window.
	 * </p>
	 */
	public void saveData() {
		for(int row=0; row<m_iRows; row++){
			for(int col=0;col<m_iColumns;col++){
				// A new element per cell, so later shifts of the live elements leave the saved
				// positions unchanged.
				m_ceLogicalWindowDataBackup[row][col] = new CharacterElement(m_ceLogicalWindowData[row][col]);
			}
		}
		
		int iSize = m_vGraphicElements.size();
		
		m_vGraphicElementsBackup.removeAllElements();

		for(int i = 0; i < iSize; i++) {
			BitmapElement	bitElement = new BitmapElement((BitmapElement)m_vGraphicElements.elementAt(i));
			m_vGraphicElementsBackup.addElement(bitElement);
		}

		m_iCursorColumnOld = m_iCursorColumn;
		m_iCursorRowOld = m_iCursorRow;
		m_iViewportRowOld = m_iViewportRow;
		m_iViewportColumnOld = m_iViewportColumn;
		
	}
	/**
	 * <p>
	 * The	method	to refresh a window.
	 * </p>
	 */
	public void refreshWindow()				
	{
		// During a teletype without a marquee, the refresh is built from the entry's own data and
		// sent once by getViewportData. Otherwise the full view port is rebuilt.
		if(m_TeletypeInfo != null && m_iMarqueeType == DISP_MT_NONE) {
			m_TeletypeInfo.setRefreshBytes(this.getWindowToViewportData(m_TeletypeInfo.getRefreshData()));
			m_bTeletypeRefresh = true;
		}
		else {
			m_bViewportCommand = this.getDisplayData();
		}
	}

	/**
	 * <p>
	 * The	method	to get the waiting time.
	 * </p>
	 * @return	iWaitingTime	waiting time
	 */
	public int getWaitingTime() {
		int iWaitingTime = 0;
			
		if(m_iMarqueeType == DISP_MT_LEFT || m_iMarqueeType == DISP_MT_RIGHT || m_iMarqueeType == DISP_MT_UP ||m_iMarqueeType == DISP_MT_DOWN) {
			if(m_bMarqueeRepeat) {
				// Marquee waits have a floor of 250 ms, e.g. a unit wait of 100 gives 250 and 400
				// gives 400. The teletype wait is used as set, and every other case waits 0.
				if(m_iMarqueeRepeatWait < 250) {
					iWaitingTime = 250;
				} else {
					iWaitingTime = m_iMarqueeRepeatWait;
				}
			} else {
				if(m_iMarqueeUnitWait < 250) {
					iWaitingTime = 250;
				} else {
					iWaitingTime = m_iMarqueeUnitWait;
				}
			}
		} else {
			if(isTeletypeOn()) {
				iWaitingTime = m_iInterCharacterWait;			
			}				
		}
		return iWaitingTime;
	}
	
	/**
	 * <p>
	 * The	method	to scroll the view port.
	 * </p>
	 * @param  iDirection	direction of moving
	 * @param  iUnits	unit of the view port
	 */
	public void scroll(int iDirection, int iUnits) {

		switch (iDirection) {
			case 1 : // up
				// When the window is taller than the view port, only the view port moves. It is
				// clamped at the window's last row, e.g. 64 rows, view port of 32 at row 20, asked
				// for 20, moves to 32.
				if (m_iViewportRows < m_iRows) {
					if (m_iViewportRow + iUnits > m_iRows - m_iViewportRows) {
						iUnits = (m_iRows - m_iViewportRows) - m_iViewportRow;
					}
					// A negative count after clamping is treated as 0.
					if (iUnits < 0) {
						iUnits = 0;
					}
					// This keeps m_iViewportRow + m_iViewportRows within m_iRows, which the loops
					// in getDisplayData rely on.
					m_iViewportRow += iUnits;

				} else {
					// With the view port as tall as the window, the window content itself is
					// shifted instead.
					this.updateRowPosition(iUnits);
				}
				//view port data store
				m_bViewportCommand = getDisplayData();
				break;
			case 2 : // down
				if (m_iViewportRows < m_iRows) {
					// Cannot go above row 0, e.g. at row 5 a request of 8 moves 5.
					if (m_iViewportRow - iUnits < 0) {
						iUnits = m_iViewportRow;
					}
					m_iViewportRow -= iUnits;

				} else {
					this.updateRowPosition(-iUnits);
				}
				//view port data store
				m_bViewportCommand = getDisplayData();
				break;
			case 3 : // left
				// Same clamping as for rows, against the window's last column.
				if (m_iViewportColumns < m_iColumns) {
					if (m_iViewportColumn + iUnits > m_iColumns - m_iViewportColumns) {
						iUnits = m_iColumns - m_iViewportColumns - m_iViewportColumn;
					}
					if (iUnits < 0) {
						iUnits = 0;
					}

					m_iViewportColumn += iUnits;
				} else {

					this.updateColumnPosition(iUnits);
				}
				//view port data store
				m_bViewportCommand = getDisplayData();
				break;
			case 4 : // right
				if (m_iViewportColumns < m_iColumns) {
						// Cannot go left of column 0.
						if (m_iViewportColumn - iUnits < 0) {
							iUnits = m_iViewportColumn;
						}
						m_iViewportColumn -= iUnits;
					} else {
						this.updateColumnPosition(-iUnits);
					}
				//view port data store
				m_bViewportCommand = getDisplayData();
				break;
		default:
			break; 
		}
	}

	/**
	 * <p>
	 * The	method	to get attribute.
	 * </p>
	 * @return	m_iAttribute	current attribute
	 */
	public int getAttribute() {

		int	m_iAttribute = -1;
		
		// The current teletype entry's attribute takes precedence over the stored one.
		if(m_TeletypeInfo != null){
			m_iAttribute = m_TeletypeInfo.getAttribute();
		}
		else{
			m_iAttribute = this.m_iAttribute;
		}

		return m_iAttribute;
	}
	
	/**
	 * <p>
	 * The	method	to set windows data.
	 * </p>
	 * @param  iWindow	window number
	 * @return	bData buffer includes window command
	 */
	public byte[] getWindowCommand(int iWindow) {
		
		int iBAddHeight = 0;

		byte byWindowId = (byte)iWindow;
		byte[] bName;
		byte bBitWidth;

		byte[] bCommand = new byte[0];

		
		// Window 0 gets no definition and an empty array is returned.
		if(iWindow != 0) {
			bName = DisplayCommand.DEFINE_WINDOW;
			bName = ByteData.jointByte(bName,byWindowId);

			// The width goes out as a low byte then a high byte. 256 columns are sent as 0x00 and
			// 0x01.
			if(m_iViewportColumns == 256){
				iBAddHeight = 1;
				bBitWidth = (byte)0x00;
			}
			else {
				if(m_iViewportColumns < 256) {
					// From 128 to 255 the subtraction keeps the same low eight bits, e.g. 200
					// becomes -56, sent as 0xC8.
					if(m_iViewportColumns > 127)
						bBitWidth = (byte)(m_iViewportColumns - 256);
					else
						bBitWidth = (byte)m_iViewportColumns;
				}
				else{
					bBitWidth = (byte)0x00;
				}
			}

			bCommand = ByteData.jointByte( bName,(byte)0x41 );		//mode
			
			//transparent mode		
			if(false == m_bTransparentMode)
				bCommand = ByteData.jointByte( bCommand, (byte)0x01);		//mode
			else
				bCommand = ByteData.jointByte( bCommand, (byte)0x00);		//mode

			bCommand = ByteData.jointByte( bCommand, (byte)0x02 );	//unit
			// Each position and the height take one low byte with a high byte of 0, so each must
			// be 0 to 255.
			bCommand = ByteData.jointByte( bCommand, (byte)m_iColumnPosition);//ypos1
			bCommand = ByteData.jointByte( bCommand, (byte)0);		//ypos1
			bCommand = ByteData.jointByte( bCommand, (byte)m_iRowPosition);	//xpos1
			bCommand = ByteData.jointByte( bCommand, (byte)0);		//xpos1
			bCommand = ByteData.jointByte( bCommand, bBitWidth);	//width	1 byte
			bCommand = ByteData.jointByte( bCommand, (byte)iBAddHeight);		//width	1 byte	for 256
			bCommand = ByteData.jointByte( bCommand, (byte)m_iViewportRows);	//height	1 byte
			bCommand = ByteData.jointByte( bCommand, (byte)0x00);		//height	1 byte
			bCommand = ByteData.jointByte( bCommand, DisplayCommand.SCROLL_VERTICAL);	//上下スクロール

			byte[] bCharFont = DisplayCommand.SPECIFY_FONT;

			// The 8-dot font sets 0 and any other value 1, a different rule from getFontBytes.
			if( this.m_iGraphicFont == 8 )
			{
				bCharFont[6] = 0;
			}
			else
			{
				bCharFont[6] = 1;
			}

			bCommand = ByteData.jointByte( bCommand, bCharFont);
			
			byte[] bLineSpace = DisplayCommand.SPECIFY_LINE_SPACING;
			
			bLineSpace[6] = (byte)0x01;
			bLineSpace[6] = (byte)m_iVerticalFactor;
			
			bCommand = ByteData.jointByte( bCommand, bLineSpace);
			
			// The registered bitmaps follow the window definition; if reading them fails, nothing
			// is added.
			bCommand = ByteData.jointByte( bCommand, setBitmapData());
		}

		return bCommand;
	}

	protected byte[] setBitmapData() {
		
		byte[] bitData;
			
		try{
			bitData = this.GDBitmap.getBitmapBytes();
		}
		catch(Exception e){
			bitData = new byte[0];
		}
		return bitData;
	}
	
	//******************************************************************************************/
	//method
	//******************************************************************************************/
	/**
	 * <p>
	 * Set	the String	data to logical	window.		
	 * </p>
	 * @param  strData	the	value to be set
	 * @param  iRow	the	value to be row
	 * @param  iColumn	the	value to be column	
	 * @param  iCodePage	the	value to be set
	 * @throws jpos.JposException
	 */
	private synchronized void updateWindowData(String strData, int iRow,  int iColumn, int iCodePage) throws JposException{
		
		//Output data
		ByteArrayForDisplay objOutData = new ByteArrayForDisplay();

		try {
			// Bold, reverse and size are reset at the start and end, so escape sequences affect
			// only the data of one call.
			m_bReverseMode = false;
			m_bBoldMode = false;
			m_iCharWidth = 1;
			m_iCharHeight = 1;

			ReturnData objReturnData	= new ReturnData(objOutData,iColumn,iRow);

			byte[] bData = null;
			 
			// Records the cursor from before this call; undoData restores it.
			m_iCursorColumnOld = m_iCursorColumn;
			m_iCursorRowOld = m_iCursorRow;

			for (int iCount=0;	iCount <	strData.length();	iCount++)	{

				if(strData.charAt(iCount) == '\u001b'){
				
					// parseData returns the index of the last character it consumed, and the loop
					// increment moves past it. For an unrecognised sequence only the ESC itself is
					// skipped, and the following characters are drawn as text.
					iCount	= parseData(strData,iCount,objReturnData);

					iRow = objReturnData.m_iCursorRow;
					iColumn	= objReturnData.m_iCursorColumn;
					
				}
				else if(strData.charAt(iCount) == '\r')
				{
					iCount = handleCR(strData, iCount, objReturnData, iCodePage);
					iRow = objReturnData.m_iCursorRow;
					iColumn	= objReturnData.m_iCursorColumn;
				}
				else if(strData.charAt(iCount) == '\n')
				{
					iCount = handleLF(strData, iCount, objReturnData, iCodePage);
					iRow = objReturnData.m_iCursorRow;
					iColumn	= objReturnData.m_iCursorColumn;
				}
				else
				{
					if(iCount >= strData.length())
					{
						break;
					}

					bData = getStrBytes(strData, iCount,iCodePage);
	
					// A one-byte result is drawn as a single-byte character and a two-byte result
					// as Kanji. Results of any other length are skipped without moving the cursor.
					if(bData.length == 1)
					{
						// Character height in dots for the current font: 16 for the 8-dot font, 8
						// for the 6-dot font. E.g. double height with the 8-dot font needs a view
						// port of at least 32 rows.
						int iGetCharHeight;
						if(this.m_iHorizantalFactor == 8)
						{
							iGetCharHeight = 16;
						}
						else
						{
							iGetCharHeight = 8;
						}						

						// the character must fit in the view port
						if((m_iViewportColumns < m_iHorizantalFactor * m_iCharWidth) || (m_iViewportRows < iGetCharHeight * m_iCharHeight))
						{				
							throw	JposExceptionEx.getObject	(	JPOS_E_ILLEGAL,	
																7001);					
						}
						else
						{
							// handleNormal is used when the window and view port are equally tall,
							// handleNormal3 otherwise.
							if(m_iRows == m_iViewportRows)
							{
								iCount = handleNormal(bData, iCount, objReturnData, iCodePage);
							}
							else
							{
								iCount = handleNormal3(bData, iCount, objReturnData, iCodePage);
							}
						}
					}
					else if(bData.length == 2) //Kanji Char
					{
						// A Kanji needs 16 dots per unit of width and height, e.g. double width
						// needs at least 32 view port columns.
						if((m_iViewportColumns < 16 * m_iCharWidth) || (m_iViewportRows < 16 * m_iCharHeight))
						{				
							throw	JposExceptionEx.getObject	(	JPOS_E_ILLEGAL,	
																7001);					
						}
						else{
							if(m_iRows == m_iViewportRows)
							{
								iCount = handleKanji(bData, iCount, objReturnData, iCodePage);
							}
							else
							{
								iCount = handleKanji3(bData, iCount, objReturnData, iCodePage);
							}
						}
					}

					if(iCount == -1) {
						throw	JposExceptionEx.getObject	(	JPOS_E_ILLEGAL,	
																			7001);					
					}
					iRow = objReturnData.m_iCursorRow;
					iColumn	= objReturnData.m_iCursorColumn;
				}

			}	// end of for 

			m_bReverseMode = false;
			m_bBoldMode = false;
			m_iCharWidth = 1;
			m_iCharHeight = 1;
			// With CursorUpdate false the stored cursor is left where it was, and the next setData
			// without a position starts from there again.
			if(this.m_bCursorUpdate){
				this.m_iCursorColumn = iColumn;
				this.m_iCursorRow = iRow;
			}
			// Only without a marquee is the view port output rebuilt, from the elements this call
			// produced.
			if(m_iMarqueeType	==DISP_MT_NONE){	
				m_bViewportCommand = this.getWindowToViewportData(m_vRecentOutputElements);
			}
	}
	catch (JposException je){
			throw je;
	}
	catch (Exception ae) {		
		// Any other failure, such as a null service in parseData, is reported as JPOS_E_FAILURE.
		throw	JposExceptionEx.getObject	(	JPOS_E_FAILURE);
	}

	return;
}

	/**
	 * <p>
	 * To	get a byte array from a String to	logical	window.		
	 * </p>
	 * @param  sIn	The	value to be set
	 * @param  iCount		The	position of the character
	 * @param  iCodePage	The	code page
	 * @return	oBytes	One	byte of array
	 */
	protected byte[] getStrBytes(String sIn, int iCount, int iCodePage) {

		byte[] oBytes = null;

		try {
			// One character is encoded with the code page's charset; if that name is unsupported,
			// the platform default charset is used.
			oBytes = sIn.substring(iCount,iCount + 1).getBytes(ByteArray2.getCodePageString(iCodePage));
		} catch (UnsupportedEncodingException ae) {

			oBytes = sIn.substring(iCount,iCount + 1).getBytes();
		}
			
		return oBytes;

	}

	/**
	 * <p>
	 * To	get the wait flag if useful or useless.
	 * </p>
	 * @return	m_bMarqueeOn	flag of on off.
	 */
	public boolean isMarqueeOn() {
		return m_bMarqueeOn;
	}

	/**
	 * <p>
	 * To	get whether teletype is working or not.
	 * </p>
	 * @return	flag of on off.
	 */
	public boolean isTeletypeOn() {
		// True only with a nonzero wait, no marquee type and a current entry.
		if(m_iInterCharacterWait == 0)
			return false;
		if(m_iMarqueeType != DISP_MT_NONE)
			return false;
		if( m_iInterCharacterWait != 0 && m_TeletypeInfo == null)
			return false;
		
		return true;
	}

	/**
	 * <p>
	 * To	initialize data	in	a	logical	window.		
	 * </p>
	 */
	public void clearLogicalWindow()
	{
		m_vRecentOutputElements.removeAllElements();
		
		m_bViewportCommand = null;
		
		m_iCursorRow = 0;
		m_iCursorColumn = 0;
		
		m_iViewportRow = 0;
		m_iViewportColumn = 0;
		
		m_bLFNeeded = false;
		
		for(int iRowLoop=0; iRowLoop<this.m_iRows; iRowLoop++)
		{
			for(int iColLoop=0; iColLoop<this.m_iColumns;iColLoop++)
			{
				m_ceLogicalWindowData[iRowLoop][iColLoop] = new CharacterElement();	
			}
		}
	
		m_vGraphicElements.removeAllElements();
		
	}
	
	/**
	 * <p>
	 * It is acquired	in	a	the value of	view port.		
	 * </p>
	 * @return	Data	value of view port.
	 */
	public byte[] getDisplayData()
	{
		ByteArrayForDisplay	objBuf = new ByteArrayForDisplay();

		CharacterElement currentElement	= null;
		CharacterElement lastElement	= null;

		boolean bBoldMode	= false;
		boolean bReverseMode	= false;
		boolean bKanji	= false;
		int iNewCodePage	= 0;
		int iCharHeight	= 1;
		int iCharWidth	= 1;
		int iFont	= 8;
		int iInterCharacterSpaceLines	= this.m_iVerticalFactor;
		BitmapElement bmpElement;

		int iViewportRows = m_iViewportRows;
		int iViewportColumns = m_iViewportColumns;

		boolean bContinuedPlacement = false;

		// Leaving marquee mode drops the marquee state here, so the next marquee builds a new one.
		if(m_iMarqueeType == DISP_MT_NONE){
			m_MarqueeInfo	=	null;
		}
		
		// All modes are first set to defaults so the local copies below match the device. Later
		// commands are then sent only on change. CLEAR starts from an empty view port.
		objBuf.append(getKanjiReleaseBytes());
		objBuf.append(this.getCodePageBytes(0));
		objBuf.append(this.getFontBytes(8));
		objBuf.append(this.getBoldBytes(false));
		objBuf.append(this.getReverseBytes(false));
		objBuf.append(this.getCharWHBytes(1, 1));
		objBuf.append(this.getLineSpacingBytes(iInterCharacterSpaceLines));
		objBuf.append(DisplayCommand.OVERWRITE);
		objBuf.append(DisplayCommand.CLEAR);

		for(int iRowCount = m_iViewportRow; iRowCount < iViewportRows + m_iViewportRow; iRowCount++){
			for(int iColCount = m_iViewportColumn; iColCount < iViewportColumns + m_iViewportColumn; iColCount++){
				currentElement = m_ceLogicalWindowData[iRowCount][iColCount];
				// Empty cells (a single 0 byte) and characters that would cross the right or
				// bottom view port edge are not drawn.
				if(((currentElement.ma_byteData[0] == 0) && (currentElement.ma_byteData.length == 1 )) 
					||
					(currentElement.m_iStartColumn + currentElement.getCharWidth() >
					( iViewportColumns + m_iViewportColumn ) ) ||
					
					(currentElement.m_iStartRow + m_iVerticalFactor >
					( iViewportRows + m_iViewportRow ) )
				)
				{
					continue;
				}
				else{
					if(	bBoldMode != currentElement.m_bBold ||
						bReverseMode != currentElement.m_bReverseColor)
					{
						if(bBoldMode != currentElement.m_bBold)
						{
							bBoldMode = currentElement.m_bBold;
							objBuf.append(this.getBoldBytes(bBoldMode));
						}
						if(bReverseMode != currentElement.m_bReverseColor)
						{
							bReverseMode = currentElement.m_bReverseColor;
							objBuf.append(this.getReverseBytes(bReverseMode));
						}
					}
					if(iCharHeight != currentElement.m_iCharHeight ||
						iCharWidth != currentElement.m_iCharWidth)
					{
						iCharHeight = currentElement.m_iCharHeight;
						iCharWidth = currentElement.m_iCharWidth;

						objBuf.append(this.getCharWHBytes(iCharHeight, iCharWidth));
					}

					if(iNewCodePage != currentElement.m_iNewCodePage)
					{
						// Kanji mode is released under the old code page before the new code page
						// is sent.
						if(	((iNewCodePage == 6 ) ||
							(iNewCodePage == 7 ) ||
							(iNewCodePage == 8 )) && bKanji == true)
						{
							objBuf.append(getKanjiSpecifyBytes(iNewCodePage, false));
							bKanji = false;		
						}
						iNewCodePage = currentElement.m_iNewCodePage;
						objBuf.append(this.getCodePageBytes(iNewCodePage));
					}

					if(bKanji != currentElement.m_bKanji)
					{
						bKanji = currentElement.m_bKanji;
						objBuf.append(getKanjiSpecifyBytes(currentElement.m_iNewCodePage, bKanji));
					}

					if(iFont != currentElement.m_iFont)
					{
						iFont = currentElement.m_iFont;
						objBuf.append(this.getFontBytes(iFont));
					}

					if(iInterCharacterSpaceLines != currentElement.m_iLineSpacing)
					{
						iInterCharacterSpaceLines = currentElement.m_iLineSpacing;

						objBuf.append(this.getLineSpacingBytes(iInterCharacterSpaceLines));
					}

					// a move command is needed unless this character follows the previous one
					if(lastElement != null &&
						( ( lastElement.m_iStartColumn + lastElement.getCharWidth() != 
							currentElement.m_iStartColumn ) || 
							lastElement.m_iStartRow != currentElement.m_iStartRow ) ){
								
						bContinuedPlacement = false;
					}

					if(!bContinuedPlacement){
						// Move positions are relative to the view port's top-left corner.
						objBuf.append(getMoveCommand(currentElement.m_iStartRow - m_iViewportRow, currentElement.m_iStartColumn - m_iViewportColumn));
						bContinuedPlacement = true;
					}
					objBuf.append(currentElement.ma_byteData);

					lastElement = currentElement;
				}
			}
		}
	
	//if there	is bitmap data.

		//メモリから必要なデータを読みこんでバイト配列に格納する。その結果を返却
		int iSize = m_vGraphicElements.size();
		for (int i=0;i<iSize;i++) {

			bmpElement = (BitmapElement)m_vGraphicElements.elementAt(i);
			// -1 from either lookup means the bitmap lies outside the view port.
			int rowPos = bmpElement.getDrawRowPosition(m_iViewportRow, iViewportRows);
			int colPos = bmpElement.getDrawColumnPosition(m_iViewportColumn, iViewportColumns);

			if(rowPos!=-1 && colPos!=-1){

				objBuf.append(this.getMoveCommand(rowPos, colPos));
				objBuf.append(bmpElement.getBitmapBytes(m_iViewportColumn, m_iViewportRow, iViewportColumns, iViewportRows));

			}
		}
		// Ends with bold, reverse and size at their defaults, so the next output starts from a
		// known state.
		objBuf.append(this.getBoldBytes(false));
		objBuf.append(this.getReverseBytes(false));
		objBuf.append(this.getCharWHBytes(1, 1));
	
		return objBuf.getBytes();
	}
	
	/**
	 * <p>
	 * The method	is	in	a	character under element parsing.		
	 * </p>
	 * @param  strData	Goal string.
	 * @param  iPos	move position.
	 * @param  objReturnData	current data in window.
	 * @return	int	currently	position.
	 * @throws jpos.JposException
	 */
	protected int parseData(String strData, int iPos, ReturnData objReturnData) throws JposException
	{
		char	sC0	= strData.charAt(iPos);
		char	sC1	= 0;
		char	sC2	= 0;
		char	sC3	= 0;
		char	sC4	= 0;
		char	sC5	= 0;

		if(sC0 == (char)0x1B) //ESC
		{
			// Characters beyond the end of the string stay 0, so a sequence cut short at the end
			// of the data matches no branch.
			if(	(iPos + 1) < strData.length()	)
				sC1	= strData.charAt(iPos	+	1);
			if(	(iPos + 2) < strData.length()	)
				sC2	= strData.charAt(iPos	+	2);
			if(	(iPos + 3) < strData.length()	)
				sC3	= strData.charAt(iPos	+	3);
			if(	(iPos + 4) < strData.length()	)
				sC4	= strData.charAt(iPos	+	4);
			if(	(iPos + 5) < strData.length()	)
				sC5	= strData.charAt(iPos	+	5);
								
			if(sC1 == 0x7C)//|
			{
				if(sC2 == 0x4E)//N
				{
					// m_objService must have been set through setDMDispObject before this runs. A
					// null service throws here, and updateWindowData reports that as
					// JPOS_E_FAILURE. When the service reports reversed display text, reverse mode
					// survives ESC|N.
					if (!m_objService.getReverseOfDisplayText()) {
					  m_bReverseMode = false;
					}
					m_bBoldMode = false;
					m_iCharWidth = 1;
					m_iCharHeight = 1;

					// Leaves iPos on the 'N', e.g. ESC at 0 gives 2.
					iPos += 2;
				} 
				else if(	(sC2 == 0x72) && //r
						(sC3 == 0x76) && 
						(sC4 == 0x43))
				{ //v C
					// ESC|rvC leaves iPos on the 'C'. This test comes before the height form
					// below, which would read 'r' as a digit.
					iPos += 4;
					m_bReverseMode = true;
				}
				else if((sC2 == 0x62) && (sC3 == 0x43)) //b C
				{
					iPos += 3;
					m_bBoldMode = true;
				}
				else if((sC3 == 0x76) && (sC4 == 0x43)) //v C
				{
					// Height digit 1 to 8, e.g. ESC|3vC gives height 3 and iPos ends on the 'C'.
					// An out-of-range digit consumes nothing.
					int iHeight = ((int)sC2) - 0x30;
					if(checkRange(iHeight, 1, 8))
					{
						m_iCharHeight =iHeight;
						iPos += 4;
					}
				}
				else if((sC3 == 0x68) && (sC4 == 0x43)) //h C
				{
					// Width digit 1 to 8, e.g. ESC|2hC gives width 2. An out-of-range digit
					// consumes nothing.
					int iWidth = ((int)sC2) - 0x30;
					if(checkRange(iWidth, 1, 8))
					{
						m_iCharWidth = iWidth;
						iPos += 4;
					}
				}
				else if(sC3 == 0x43) //C
				{
					int iType = 0;
					boolean bValid = true;

					iType = ((int)sC2) - 0x30;

					// Type 1 is normal, 2 double width, 3 double height and 4 both. Any other
					// digit consumes nothing.
					if(iType == 1)
					{
						m_iCharWidth = 1;
						m_iCharHeight = 1;
					}
					else if(iType == 2)
					{
						m_iCharWidth = 2;
						m_iCharHeight = 1;
					}
					else if(iType == 3)
					{
						m_iCharWidth = 1;
						m_iCharHeight = 2;
					}
					else if(iType == 4)
					{
						m_iCharWidth = 2;
						m_iCharHeight = 2;
					}
					else
					{
						bValid = false;
					}
					
					if(bValid)
					{
						iPos += 3;		
					}					
				}
				else if(sC3 == 0x42) //B
				{
					// One-digit bitmap number, 1 to 9. A single 0 fails here, and because this
					// branch was taken, the longer forms below are not tried.
					int iBitmap = sC2 - 0x30;
					if(checkRange(iBitmap, 1, 9))
					{
						// bitmaps cannot be output while teletype is active
						if((m_iInterCharacterWait != 0) && (m_iMarqueeType == DISP_MT_NONE)){
							throw	JposExceptionEx.getObject(	JPOS_E_ILLEGAL, "A marquee is executing.");
						}					

						handleBitmap(iBitmap, objReturnData);
						iPos += 3;
					}
				}
				else if(sC4 == 0x42) //B
				{
					int iHigh = sC2 - 0x30;
					int iLow = sC3 - 0x30;
					int iBitmap = 0;
					boolean bHighOk = false;
					boolean bLowOk = false;
					bHighOk = checkRange(iHigh, 0, 9);
					bLowOk = checkRange(iLow, 0, 9);

					bLowOk = (bHighOk ? bLowOk : false);

					// Two digits, e.g. ESC|07B gives 7 and ESC|42B gives 42. Both must be digits
					// and the result must be 1 to 99.
					iBitmap = 10 * iHigh + iLow;
					if(	(bLowOk) &&
						(checkRange(iBitmap, 1, 99)))
					{
						// bitmaps cannot be output while teletype is active
						if((m_iInterCharacterWait != 0) && (m_iMarqueeType == DISP_MT_NONE)){
							throw	JposExceptionEx	.getObject(JPOS_E_ILLEGAL, "A marquee is executing.");
						}					

						handleBitmap(iBitmap, objReturnData);
						iPos += 4;
					}
				}
				else if(sC5 == 0x42) //B
				{
					int iHigh = sC2 - 0x30;
					int iMiddle = sC3 - 0x30;
					int iLow = sC4 - 0x30;
					boolean bHighOk = false;
					boolean bMiddleOk = false;
					boolean bLowOk = false;

					int iBitmap = 0;

					bHighOk = checkRange(iHigh, 0, 9);
					bMiddleOk = checkRange(iMiddle, 0, 9);
					bLowOk = checkRange(iLow, 0, 9);

					bLowOk = (bMiddleOk ? bLowOk : false);
					bLowOk = (bHighOk ? bLowOk : false);
					
					// Three digits, e.g. ESC|255B gives 255. Values from 256 to 999 are not
					// consumed.
					iBitmap = 100 * iHigh + 10 * iMiddle + iLow;

					if(	(bLowOk) &&
						(checkRange(iBitmap, 1, 255)))
					{
						// bitmaps cannot be output while teletype is active
						if((m_iInterCharacterWait != 0) && (m_iMarqueeType == DISP_MT_NONE)){
							throw	JposExceptionEx	.getObject(JPOS_E_ILLEGAL, "A marquee is executing.");
						}					

						handleBitmap(iBitmap, objReturnData);
						iPos += 5;							
					}
				}
			}
		}

		return iPos;
	}

	/**
	 * <p>
	 * Range check.
	 * </p>
	 * @param  iValue	The	value to be set.
	 * @param  iMin	minimum value.
	 * @param  iMax	maximum value.
	 * @return	ture or false.
	 */
	boolean checkRange(int iValue, int iMin, int iMax)
	{
		boolean	bResult = false;

		if(	(iMin	<= iValue)	&&	
			(iValue	<= iMax))
		{
			bResult = true;
		}

		return	bResult;
	}

	/**
	 * <p>
	 * The method	is	in	a	character under element parsing.		
	 * </p>
	 * @param  strData	Goal string.
	 * @param  iPos	move position.
	 * @param  iCodePage	Code page ID.
	 * @param  objReturnData	current	data in	window.
	 * @return	int	currently	position.
	 */
	protected	int	handleCR(String strData, int iPos, ReturnData objReturnData, int	iCodePage)
		{	
		
		int	iCursorColumn;
		int	iCursorRow;

		byte[] bData	= null;
		bData	= new	byte[1];
		// 13 is the CR code; the element is output like a character at column 0.
		bData[0] =	13;

		iCursorColumn	= objReturnData.m_iCursorColumn;
		iCursorRow = objReturnData.m_iCursorRow;

		// A CR is recorded only when the cursor is not already at column 0. It goes to the recent
		// output list, never to the grid.
		if(	iCursorColumn !=	0 )
		{
			CharacterElement objSavePiece	= new	CharacterElement(bData,	
																							0,
																							iCursorRow,
																							m_bBoldMode,
																							m_bReverseMode,
																							false,
																							1,
																							1,
																							iCodePage,
																							this.m_iHorizantalFactor,
																							this.m_iLineSpacing);
			m_vRecentOutputElements.addElement(objSavePiece);
			iCursorColumn =	0;
		}

		objReturnData.m_iCursorColumn	= iCursorColumn;
		objReturnData.m_iCursorRow = iCursorRow;

		return	iPos;
	}
	
	/**
	 * <p>
	 * The method	is	in	a	line feed under element parsing.		
	 * </p>
	 * @param  strData	Goal string.
	 * @param  iPos	move position.
	 * @param  iCodePage	Code page ID.
	 * @param  objReturnData	current	data in	window.
	 * @return	int	currently	position.
	 */
	protected	int	handleLF(String strData, int iPos, ReturnData objReturnData, int	iCodePage)
	{	
		
		int	iCursorColumn;
		int	iCursorRow;

		iCursorColumn	= objReturnData.m_iCursorColumn;
		iCursorRow = objReturnData.m_iCursorRow;

		// With no room for another full line below the cursor, the window scrolls instead of the
		// cursor moving. E.g. with 64 rows and spacing 16, row 32 moves to 48 but row 40 stays and
		// scrolls.
		if( iCursorRow	>	m_iRows - m_iVerticalFactor * 2)
		{
			//* メモリの情報はスクロールする。
			//* 位置情報は、クリアで初期位置にする。
			//* LFを出力するためのバイト列を作成する。
			//* 表示は、view port	データとLFを出力するデータとで表示する。
			setLfCode(iCodePage);
			// The line feed element is queued first, then the grid scrolls, then the new last line
			// is queued. Output therefore sends the line feed before redrawing that line.
			updateRowPosition();	
			getLastViewportLineData(); 
			iCursorColumn =	0;
		}
		else{
			iCursorColumn =	0;
			iCursorRow = iCursorRow + m_iVerticalFactor;
			if(iCursorRow > m_iRows - m_iVerticalFactor) {
				iCursorRow = m_iRows - m_iVerticalFactor;
			}
		}

		objReturnData.m_iCursorColumn	= iCursorColumn;
		objReturnData.m_iCursorRow = iCursorRow;

		return	iPos;
	}
	
	/**
	 * <p>
	 * The method	assign one	piece	of	char.	
	 * </p>
	 * @param  bData	byte data.
	 * @param  iPos	move position.
	 * @param  iCodePage	Code page ID.
	 * @param  objReturnData	current	data in	window.
	 * @return	int	currently	position.	
	 */
	protected int handleNormal(	byte[] bData, int	iPos, ReturnData objReturnData, int	iCodePage)	{


		int	iRow;
		int	iColumn;
		// The local named iViewportRows holds the window's row count m_iRows.
		int iViewportRows = m_iRows;

		iColumn	= objReturnData.m_iCursorColumn;
		iRow = objReturnData.m_iCursorRow;

		int iDiffPos = 0;
		
		//****** check over of viewport *****
		iDiffPos = m_iVerticalFactor - (iViewportRows - iRow);
		if(iDiffPos < 0)
			iDiffPos = 0;

		if((iRow >	(iViewportRows - m_iVerticalFactor)) ) //*****
		{	
			// The content and the cursor row both shift by iDiffPos. If the row would go above 0,
			// -1 is returned and updateWindowData throws JPOS_E_ILLEGAL.
			setLfCode(iCodePage, iDiffPos);
			updateRowPosition(iDiffPos);
			getLastViewportLineData();
			iRow = iRow - iDiffPos;
			if(iRow < 0)
				return -1;
		}
		//******Horizontal Process******
		if((iColumn + this.m_iHorizantalFactor * m_iCharWidth) >	m_iColumns	){	
			if(iRow + m_iVerticalFactor * 2 <= iViewportRows) {
				iRow =	iRow + m_iVerticalFactor;
				iColumn	= 0;
			}
			else{

				//*** over
				setLfCode(iCodePage);
				updateRowPosition();
				getLastViewportLineData();
				iColumn	= 0;
			}
		}
		//******
		CharacterElement objSavePiece	= new	CharacterElement(bData,
																						iColumn,
																						iRow,
																						m_bBoldMode,
																						m_bReverseMode,
																						false,
																						m_iCharWidth,
																						m_iCharHeight,
																						iCodePage,
																						this.m_iHorizantalFactor,
																						this.m_iLineSpacing);

		// A second, separate element goes to the recent output list. Later shifts of the grid
		// element through updateStartRow or updateStartColumn then do not move the one already
		// queued for output.
		CharacterElement objSavePiece2	= new	CharacterElement(bData,
																						iColumn,
																						iRow,
																						m_bBoldMode,
																						m_bReverseMode,
																						false,
																						m_iCharWidth,
																						m_iCharHeight,
																						iCodePage,
																						this.m_iHorizantalFactor,
																						this.m_iLineSpacing);

		// The grid stores a character only in the cell of its top-left dot. The other cells it
		// covers keep empty elements, and getCharacterAtCursorCode relies on this.
		m_ceLogicalWindowData[iRow][iColumn] = objSavePiece;	
		m_vRecentOutputElements.	addElement(objSavePiece2);

		// Advances by font times width, e.g. 8 * 2 = 16 dots for a double-width character.
		iColumn	+=	this.m_iHorizantalFactor * m_iCharWidth;

		objReturnData.m_iCursorColumn	= iColumn;
		objReturnData.m_iCursorRow = iRow;
		
		return	iPos;
	}
	
	/**
	 * <p>
	 * The method	assign one	piece	of	char.	
	 * </p>
	 * @param  bData	byte data.
	 * @param  iPos	move position.
	 * @param  iCodePage	Code page ID.
	 * @param  objReturnData	current	data in	window.
	 */
	protected int handleNormal3(	byte[] bData, int	iPos, ReturnData objReturnData, int	iCodePage)	{


		int	iRow;
		int	iColumn;
		int iViewportRows = m_iRows;

		iColumn	= objReturnData.m_iCursorColumn;
		iRow = objReturnData.m_iCursorRow;

		int iDiffPos = 0;
		
		//****** check over of viewport *****
		iDiffPos = m_iVerticalFactor - (iViewportRows - iRow);
		if(iDiffPos < 0)
			iDiffPos = 0;

		// Same bottom-edge handling as in handleNormal.
		if((iRow >	(iViewportRows - m_iVerticalFactor)) ) //*****
		{	
			setLfCode(iCodePage, iDiffPos);
			updateRowPosition(iDiffPos);
			getLastViewportLineData();
			iRow = iRow - iDiffPos;
			if(iRow < 0)
				return -1;
		}
		//******Horizontal Process******
		if((iColumn + this.m_iHorizantalFactor * m_iCharWidth) >	m_iColumns	){	
			if(iRow + m_iVerticalFactor * 2 > iViewportRows) {	
				//*** over
				setLfCode(iCodePage);
				updateRowPosition();
				getLastViewportLineData();
				iColumn	= 0;
			}
			else{
				iRow =	iRow + m_iVerticalFactor;
				iColumn	= 0;
			}
		}
		//******
		CharacterElement objSavePiece	= new	CharacterElement(bData,
																						iColumn,
																						iRow,
																						m_bBoldMode,
																						m_bReverseMode,
																						false,
																						m_iCharWidth,
																						m_iCharHeight,
																						iCodePage,
																						this.m_iHorizantalFactor,
																						this.m_iLineSpacing);

		// A separate copy goes to the recent output list, so grid shifts do not move the queued
		// element.
		CharacterElement objSavePiece2	= new	CharacterElement(bData,
																						iColumn,
																						iRow,
																						m_bBoldMode,
																						m_bReverseMode,
																						false,
																						m_iCharWidth,
																						m_iCharHeight,
																						iCodePage,
																						this.m_iHorizantalFactor,
																						this.m_iLineSpacing);

		m_ceLogicalWindowData[iRow][iColumn] = objSavePiece;	
		m_vRecentOutputElements.	addElement(objSavePiece2);

		iColumn	+=	this.m_iHorizantalFactor * m_iCharWidth;

		objReturnData.m_iCursorColumn	= iColumn;
		objReturnData.m_iCursorRow = iRow;
		
		return	iPos;
	}
	
	/**
	 * <p>
	 * The method	assign one	piece	of	char(Kanji).	</p>
	 * @param  bData	byte data.
	 * @param  iPos	move position.
	 * @param  iCodePage	Code page ID.
	 * @param  objReturnData	current	data in	window.
	 * @return	iPos int currently position.
	 */
	protected int handleKanji3( byte[] bData, int	iPos, ReturnData objReturnData, int	iCodePage)	{
		
		int	iRow;
		int	iColumn;
		int iViewportRows = m_iRows;

		iColumn	= objReturnData.m_iCursorColumn;
		iRow = objReturnData.m_iCursorRow;

		int iDiffPos = 0;

		//****** check over of viewport *****
		iDiffPos = m_iVerticalFactor - (iViewportRows - iRow);
		if(iDiffPos < 0)
			iDiffPos = 0;

		if((iRow >	(iViewportRows - m_iVerticalFactor)) ) //*****
		{	
			setLfCode(iCodePage, iDiffPos);
			updateRowPosition(iDiffPos);
			getLastViewportLineData();
			iRow = iRow - iDiffPos;
			if(iRow < 0)
				return -1;

		}
		//******Horizontal Process******
		if((iColumn + 16 * m_iCharWidth)	>m_iColumns	){ 
			if(iRow + m_iVerticalFactor * 2 > iViewportRows) {
				//*** over
				setLfCode(iCodePage);
				updateRowPosition();
				getLastViewportLineData();
				iColumn	= 0;
			}
			else{
				iRow =	iRow + m_iVerticalFactor;
				iColumn	= 0;
			}
		}
		//******

		CharacterElement objSavePiece	= new CharacterElement(bData,
																				iColumn,
																				iRow,
																				m_bBoldMode,
																				m_bReverseMode,
																				true,
																				m_iCharWidth,
																				m_iCharHeight,
																				iCodePage,
																				16,
																				this.m_iLineSpacing);

		// A separate copy goes to the recent output list, so grid shifts do not move the queued
		// element.
		CharacterElement objSavePiece2	= new	CharacterElement(bData,
																						iColumn,
																						iRow,
																						m_bBoldMode,
																						m_bReverseMode,
																						true,
																						m_iCharWidth,
																						m_iCharHeight,
																						iCodePage,
																						16,
																						this.m_iLineSpacing);

		m_ceLogicalWindowData[iRow][iColumn] = objSavePiece;	
		m_vRecentOutputElements.	addElement(objSavePiece2);	
		iColumn	=	iColumn +(16 * m_iCharWidth);

		objReturnData.m_iCursorColumn	= iColumn;
		objReturnData.m_iCursorRow = iRow;
		
		return	iPos;
	}

	/**
	 * <p>
	 * The method	assign one	piece	of	char(Kanji).	</p>
	 * @param  bData	byte data.
	 * @param  iPos	move position.
	 * @param  iCodePage	Code page ID.
	 * @param  objReturnData	current	data in	window.
	 * @return	iPos int currently position.
	 */
	protected int handleKanji( byte[] bData, int	iPos, ReturnData objReturnData, int	iCodePage)	{
		
		int	iRow;
		int	iColumn;
		int iViewportRows = m_iRows;

		iColumn	= objReturnData.m_iCursorColumn;
		iRow = objReturnData.m_iCursorRow;

		int iDiffPos = 0;

		//****** check over of viewport *****
		iDiffPos = m_iVerticalFactor - (iViewportRows - iRow);
		if(iDiffPos < 0)
			iDiffPos = 0;

		if((iRow >	(iViewportRows - m_iVerticalFactor)) ) //*****
		{	
			setLfCode(iCodePage, iDiffPos);
			updateRowPosition(iDiffPos);
			getLastViewportLineData();
			iRow = iRow - iDiffPos;
			if(iRow < 0)
				return -1;

		}
		//******Horizontal Process******
		if((iColumn + 16 * m_iCharWidth)	>m_iColumns	){ 
			if(iRow + m_iVerticalFactor * 2 <= iViewportRows) {
				iRow =	iRow + m_iVerticalFactor;
				iColumn	= 0;
			}
			else{
				//*** over
				setLfCode(iCodePage);
				updateRowPosition();
				getLastViewportLineData();
				iColumn	= 0;
			}
		}
		//******

		CharacterElement objSavePiece	= new CharacterElement(bData,
																				iColumn,
																				iRow,
																				m_bBoldMode,
																				m_bReverseMode,
																				true,
																				m_iCharWidth,
																				m_iCharHeight,
																				iCodePage,
																				16,
																				this.m_iLineSpacing);

		// A separate copy goes to the recent output list, so grid shifts do not move the queued
		// element.
		CharacterElement objSavePiece2	= new	CharacterElement(bData,
																						iColumn,
																						iRow,
																						m_bBoldMode,
																						m_bReverseMode,
																						true,
																						m_iCharWidth,
																						m_iCharHeight,
																						iCodePage,
																						16,
																						this.m_iLineSpacing);

		m_ceLogicalWindowData[iRow][iColumn] = objSavePiece;	
		m_vRecentOutputElements.	addElement(objSavePiece2);	
		iColumn	=	iColumn +(16 * m_iCharWidth);

		objReturnData.m_iCursorColumn	= iColumn;
		objReturnData.m_iCursorRow = iRow;
		
		return	iPos;
	}

	/**
	 * <p>
	 * The method	set bitmap	command.
	 * </p>
	 * @param  iBitmap	bitmap number.
	 * @param  objReturnData	current	data in	window.
	 */
	protected void handleBitmap(	int iBitmap, ReturnData objReturnData) {

		int	iRow;
		int	iColumn;
		int iWidth;
		int iHeight;

		iColumn	= objReturnData.m_iCursorColumn;
		iRow = objReturnData.m_iCursorRow;

		iWidth = GDBitmap.getBitmapWidth(iBitmap);
		iHeight	= GDBitmap.getBitmapHeight(iBitmap);
		
		// -1 from either size lookup means the number is not registered. In that case nothing is
		// stored and the cursor stays put.
		if(iWidth != -1 && iHeight != -1) {	// regist bitmap?

			// A bitmap is placed only while the cursor is inside the window. It is kept in
			// m_vGraphicElements, not in the character grid.
			if((iColumn < m_iColumns) && (iRow < m_iRows)){

				BitmapElement objSaveBit		= new BitmapElement(iBitmap, iWidth, iHeight,
																					iColumn, iRow,
																					iColumn + iWidth,
																					iRow + iHeight);

				// A separate copy goes to the recent output list, so later row or column shifts of
				// the stored bitmap leave the queued one as placed.
				BitmapElement objSaveBit2		= new BitmapElement(iBitmap, iWidth, iHeight,
																					iColumn, iRow,
																					iColumn + iWidth,
																					iRow + iHeight);

				//bitmap register to memory
				m_vGraphicElements.addElement(objSaveBit);
				m_vRecentOutputElements.addElement(objSaveBit2);

				
				// Only the column advances, clamped to the window width, e.g. 128 columns, cursor
				// 100 and width 40 give 128.
				iColumn += iWidth;
				if(iColumn > m_iColumns)
					iColumn = m_iColumns;

			}
		}

		objReturnData.m_iCursorColumn	= iColumn;
		objReturnData.m_iCursorRow = iRow;

		return;
	}
	
	/**
	 * <p>
	 * It is acquired	in	a	a BoldCommand which display data set
	 * </p>
	 * @param  lSetValue	on or off.
	 * @return	bData byte array include command.
	 */
	protected byte[] getBoldBytes(boolean lSetValue){
		// This writes into the array held by DisplayCommand itself, not a new one, so byte 6 keeps
		// whatever the latest call set.
		byte[] bData = DisplayCommand.SPECIFY_BOLD_CHAR;

		if(lSetValue)
		{
			bData[6] =	0x01;
		}
		else
		{
			bData[6] =	0x00;
		}

		return bData;
	}
	
	/**
	 * <p>
	 * It is acquired	in	a	the font command which display data set
	 * </p>
	 * @param  iFont	font size.
	 * @return	bData byte array include command.
	 */
	protected byte[] getFontBytes(int iFont){
		// Same shared array as in getWindowCommand. Only 6 selects the small font here; every
		// other value selects the normal one.
		byte[] bData = DisplayCommand.SPECIFY_FONT;

		if(iFont == 6)
		{
			bData[6] =	0x01;//You use	Small	Char
		}
		else
		{
			bData[6] =	0x00;//You use	Normal	Char
		}

		return bData;
	}
	
	/**
	 * <p>
	 * It is acquired	in	a	the lin feed  command which display data set
	 * </p>
	 * @param  iLines	line feed.
	 * @return	bData byte array include command.
	 */
	protected byte[] getLineSpacingBytes(int iLines){
		// Writes into the shared DisplayCommand array. The spacing is sent as one byte, so values
		// above 255 keep only their low eight bits.
		byte[] bData = DisplayCommand.SPECIFY_LINE_SPACING;
				
		bData[6] = (byte)iLines;

		return bData;
	}
	
	/**
	 * <p>
	 * It is acquired	in	a	reverse  command which display data set
	 * </p>
	 * @param  lSetValue	on or off.
	 * @return	bData byte array include command.
	 */
	protected byte[] getReverseBytes(boolean lSetValue){
		// Writes into the shared DisplayCommand array, so byte 6 holds the latest setting.
		byte[] bData = DisplayCommand.SPECIFY_REVERSE_DISPLAY;

		if(lSetValue)
		{
			bData[6] =	0x01;
		}
		else
		{
			bData[6] =	0x00;
		}

		return bData;
	}
	
	/**
	 * <p>
	 * It is acquired	in	a	the char width command which display data set
	 * </p>
	 * @param  lHeight	a	height of char.
	 * @param  lWidth	a	width of char.
	 * @return	bData byte array include command.
	 */
	protected byte[] getCharWHBytes(int lHeight, int lWidth){
		// Writes into the shared DisplayCommand array.
		byte[] bData = DisplayCommand.SPECIFY_CHAR_SIZE;

		
		// Byte 6 takes the width and byte 7 the height, although the parameters come height first.
		bData[6] = (byte)lWidth;
		bData[7] = (byte)lHeight;

		return bData;
	}
	
	/**
	 * <p>
	 * It is acquired	in	a	a BitmapCommand command which display data set
	 * </p>
	 * @param  lSetValue	a	number of bitmap data.
	 * @return	bData byte array include command.
	 */
	protected byte[] getBitmapData(int lSetValue){				
		// Writes into the shared DisplayCommand array. Bitmap numbers above 255 keep only their
		// low eight bits.
		byte[] bData = DisplayCommand.DISPLAY_BITMAP;

		bData[6] = (byte)lSetValue;

		return bData;
	}
	
	/**
	 * <p>
	 * It is acquired	in	a	the code page command which display data set
	 * </p>
	 * @param  lCodePage	PageId.
	 * @return	bCommand byte array include command.
	 */
	protected byte[] getCodePageBytes(int lCodePage){
		return DisplayCommand.getCharcterSet(lCodePage);
	}

	/**
	 * <p>
	 * It is acquired	in	a	the sKanji	specify command which display data set
	 * </p>
	 * @param  lCodePage	PageId.
	 * @param  bKanji	kanji charcter.
	 * @return	bCommand byte array include command.
	 */
	protected byte[] getKanjiSpecifyBytes(	int	lCodePage,	boolean bKanji) {
	
		ByteArrayForDisplay objOut =  new ByteArrayForDisplay();
		
		// Page 6 releases the Chinese mode before setting Kanji mode. Pages 7 and 8 do the
		// reverse. Any other page gives an empty array.
		if(lCodePage == 6) {

		objOut.append(DisplayCommand.CHINESE_RELEASE_MODE);		
	
			if(bKanji == true) {
				objOut.append(DisplayCommand.KANJI_SELECT_MODE);	
			}
			else{
				objOut.append(DisplayCommand.KANJI_RELEASE_MODE);		
			}
		}
		else if(lCodePage	== 7 || lCodePage	== 8) {
				objOut.append(DisplayCommand.KANJI_RELEASE_MODE);		
		
			if(bKanji == true){
				objOut.append(DisplayCommand.CHINESE_SELECT_MODE);	
			}
			else{
				objOut.append(DisplayCommand.CHINESE_RELEASE_MODE);		
			}
		}

		return objOut.getBytes();
	}

	/**
	 * <p>
	 * It is acquired	in	a	a Kanji	Releace command which display data set
	 * </p>
	 * @return	bCommand byte array include command.
	 */
	protected byte[] getKanjiReleaseBytes() {
		ByteArrayForDisplay objOut =  new ByteArrayForDisplay();
		
		objOut.append(DisplayCommand.KANJI_RELEASE_MODE);		
		objOut.append(DisplayCommand.CHINESE_RELEASE_MODE);		
		
		return objOut.getBytes();
	}

	/**
	 * <p>
	 * Supporot check.
	 * </p>
	 * @param  iSupportKanji	a	flag.
	 */
	public void supportKanji(int iSupportKanji)
	{
		m_iSupportKanji = iSupportKanji;
	}

	/**
	 * True while a current or queued teletype entry exists.
	 */
	public boolean checkTeletypeData() {
		if(m_TeletypeInfo == null && m_vTeletypeInfo.size() == 0)
			return false;
		else
			return true;
	}

	public int getViewportColumnPosition()
	{
		return m_iColumnPosition;
	}

	public int getViewportRowPosition()
	{
		return m_iRowPosition;
	}

	public int getViewportRows()
	{
		return m_iViewportRows;
	}

	public int getViewportColumns()
	{
		return m_iViewportColumns;
	}
	
	/**
	 * <p>
	 * Store linespaing size..
	 * </p>
	 * @param  iLineSpacing	Line space.
	 */
	public void setLineSpacing(int iLineSpacing){
		this.m_iLineSpacing = iLineSpacing;
		// The line spacing and the vertical factor are kept equal.
		this.m_iVerticalFactor = this.m_iLineSpacing;
	}
	
	/**
	 * <p>
	 * Store font data.
	 * </p>
	 * @param  iFont	Font Size.
	 */
	public void setFont(int iFont){
		this.m_iGraphicFont = iFont;
		this.m_iHorizantalFactor = m_iGraphicFont;
	}

	protected byte[] getNextTeletypeOutput() {
		Vector vNextTeletype = null;
		do {
			// When the current entry runs out, the next queued entry becomes current with its
			// attribute. null is returned once the queue is empty.
			if(m_TeletypeInfo == null) {
				if(m_vTeletypeInfo.size() == 0) {
					return null;
				}
				m_TeletypeInfo = (GraphicTeletypeInfo)m_vTeletypeInfo.elementAt(0);
				m_vTeletypeInfo.removeElementAt(0);
				m_iAttribute = m_TeletypeInfo.getAttribute();
			}

			vNextTeletype = m_TeletypeInfo.getNextTeletype(false);
			if(	vNextTeletype == null) {
				m_TeletypeInfo = null;
			}
		} while (m_TeletypeInfo == null);

		if(vNextTeletype == null) {
			return null;
		}


		return getWindowToViewportData(vNextTeletype);
	}
	/** 
	 * <p>
	 * Get Marquee now data.
	 * </p>
	 * @return	Return now data.
	 */
	public byte[] getNowMarqueeOutput() {
		
		if(m_MarqueeInfo == null) {
			return getDisplayData();
		}

		return m_MarqueeInfo.getNowMarqueeOutput();
	}


	/**
	 * <p>
	 * Get all teletype data.
	 * </p>
	 * @return	byte[]
	 */
	
	protected synchronized byte[] getAllTeletypeOutput(){
         	
		Vector vAllTeletype = new Vector(0);
				
		// Each pass takes all remaining steps of the current entry, then makes the queue head
		// current. After the loop, the last entry's steps are added and its attribute kept.
		while(m_vTeletypeInfo.size() != 0) {
		
			Vector vNextTeletype = m_TeletypeInfo.getNextTeletype(true);
			
			if(	vNextTeletype == null) {
				m_TeletypeInfo = null;
			}
			
			int iTeletypeCount = (vNextTeletype == null) ? 0 : vNextTeletype.size();
			
			for(int i = 0; i < iTeletypeCount; i++) {
				vAllTeletype.addElement(vNextTeletype.elementAt(i));
			} 
			
			m_TeletypeInfo = (GraphicTeletypeInfo)m_vTeletypeInfo.elementAt(0);
			m_vTeletypeInfo.removeElementAt(0);
		}
		
		Vector vNextTeletype = m_TeletypeInfo.getNextTeletype(true);
		
		if(	vNextTeletype == null) {
		    m_iAttribute = m_TeletypeInfo.getAttribute();
		    m_TeletypeInfo = null;
		    vNextTeletype = new Vector(0);
		}
		
		int iTeletypeCount = vNextTeletype.size();
		
		for(int i = 0; i < iTeletypeCount; i++) {
			vAllTeletype.addElement(vNextTeletype.elementAt(i));
		} 
	
		
		if(m_TeletypeInfo != null)
			m_iAttribute = m_TeletypeInfo.getAttribute();

		return getWindowToViewportData(vAllTeletype);
	}

	/**
	 * <p>
	 * To Convert Window to ViewPort  data.
	 * </p>
	 * @param  vDataOut	data.
	 * @return	Convert byte array.	
	 */
	
	protected synchronized byte[] getWindowToViewportData(Vector vDataOut){

		// An empty list gives an empty array, without the default-mode commands.
		if(vDataOut.size() == 0) {
			byte[] bClearData = new byte[0];			
			return bClearData;
		}

		ByteArrayForDisplay objBuf = new ByteArrayForDisplay();

		CharacterElement currentElement	= null;
		CharacterElement lastElement	= null;

		boolean	bBoldMode	= false;
		boolean	bReverseMode	= false;
		boolean	bKanji	= false;
		int	iNewCodePage	= 0;
		int	iCharHeight	= 1;
		int	iCharWidth	= 1;
		int	iFont	= 8;
		int	iInterCharacterSpaceLines	= m_iVerticalFactor;

		boolean bContinuedPlacement = false;



		int iViewportRows = m_iViewportRows;
		int iViewportColumns = m_iViewportColumns;

		objBuf.append(getKanjiReleaseBytes());
		objBuf.append(this.getCodePageBytes(0));
		objBuf.append(this.getFontBytes(8));
		objBuf.append(this.getBoldBytes(false));
		objBuf.append(this.getReverseBytes(false));
		objBuf.append(this.getCharWHBytes(1, 1));
		objBuf.append(this.getLineSpacingBytes(iInterCharacterSpaceLines));
		// Unlike getDisplayData, no CLEAR is sent; the elements are drawn over what is already
		// shown.
		objBuf.append(DisplayCommand.OVERWRITE);

		for(int iCount = 0; iCount < vDataOut.size(); iCount++)
		{	

			Object obj = vDataOut.elementAt(iCount);
			
			if(obj instanceof CharacterElement){
				currentElement = (CharacterElement)obj;

				if( (currentElement.ma_byteData[0] == 0) &&
						(currentElement.ma_byteData.length == 1 )  
					)
				{
					continue;
				}

				// Elements outside the view port are skipped and break contiguity, so the next
				// drawn element gets its own move command.
				if(currentElement.m_iStartRow > iViewportRows + m_iViewportRow - 1 ||
					currentElement.m_iStartRow < m_iViewportRow ||
					currentElement.m_iStartColumn > iViewportColumns + m_iViewportColumn - 1 ||
					currentElement.m_iStartColumn < m_iViewportColumn ||
					currentElement.m_iStartRow + currentElement.m_iLineSpacing > 
					( iViewportRows + m_iViewportRow ) ){
					
					bContinuedPlacement = false;
	
					continue;
				}
				//SIZE error
				if( iViewportColumns + m_iViewportColumn != m_iColumns && 
					(currentElement.m_iStartColumn + currentElement.m_iCharWidth * currentElement.m_iFont >
					( iViewportColumns + m_iViewportColumn ) ) ) 
				{
					bContinuedPlacement = false;
					continue;
				}
				
					// Command is need?
				if(	bBoldMode != currentElement.m_bBold ||
					bReverseMode != currentElement.m_bReverseColor 
					)
				{
					
					if(bBoldMode != currentElement.m_bBold)
					{
						bBoldMode = currentElement.m_bBold;
						objBuf.append(this.getBoldBytes(bBoldMode));
					}
					if(bReverseMode != currentElement.m_bReverseColor)
					{
						bReverseMode = currentElement.m_bReverseColor;
						objBuf.append(this.getReverseBytes(bReverseMode));
					}		
	
					
				}

				if(iCharHeight != currentElement.m_iCharHeight ||
					iCharWidth != currentElement.m_iCharWidth)
				{
					iCharHeight = currentElement.m_iCharHeight;
					iCharWidth = currentElement.m_iCharWidth;

					objBuf.append(this.getCharWHBytes(iCharHeight, iCharWidth));
				}

				if(iNewCodePage != currentElement.m_iNewCodePage)
				{
					if((iNewCodePage == 6 ) || (iNewCodePage == 7 ) || (iNewCodePage == 8 )  )
					{
						if(bKanji == true){
							objBuf.append(getKanjiSpecifyBytes(iNewCodePage, false));
							bKanji = false;
						}
					}

					iNewCodePage = currentElement.m_iNewCodePage;
					objBuf.append(this.getCodePageBytes(iNewCodePage));

				}
				if( bKanji != currentElement.m_bKanji)
				{
					bKanji = currentElement.m_bKanji;
					objBuf.append(getKanjiSpecifyBytes(currentElement.m_iNewCodePage, bKanji));
				}
				if(	iFont != currentElement.m_iFont)
				{
					iFont = currentElement.m_iFont;
					objBuf.append(this.getFontBytes(iFont));
				}

				if(iInterCharacterSpaceLines != currentElement.m_iLineSpacing)
				{
					iInterCharacterSpaceLines = currentElement.m_iLineSpacing;
					objBuf.append(this.getLineSpacingBytes(iInterCharacterSpaceLines));
				}

				// a move command is needed unless this character follows the previous one
				if(lastElement != null &&
					( ( lastElement.m_iStartColumn + lastElement.getCharWidth() != 
						currentElement.m_iStartColumn ) || 
						lastElement.m_iStartRow != currentElement.m_iStartRow ) ){
							
					bContinuedPlacement = false;
				}

				if(!bContinuedPlacement){
					// With a line feed pending and the element within two lines of the bottom, the
					// move goes to the view port's last line, e.g. 32 rows and spacing 16 give row
					// 16.
					if(m_bLFNeeded && ( m_iViewportRows - ( currentElement.m_iStartRow - m_iViewportRow )  < 
						iInterCharacterSpaceLines * 2 )) {
						objBuf.append(getMoveCommand(m_iViewportRows - iInterCharacterSpaceLines, currentElement.m_iStartColumn - m_iViewportColumn));
					} else {
						objBuf.append(getMoveCommand(currentElement.m_iStartRow - m_iViewportRow, currentElement.m_iStartColumn - m_iViewportColumn));
					}
					// With a teletype wait, every character gets its own move command.
					if(m_iInterCharacterWait==0)
						bContinuedPlacement = true;
				}					
	
				// The pending line feed is sent once, after the first move, and the flag is
				// cleared.
				if(m_bLFNeeded) {
					objBuf.append(DisplayCommand.SCROLL_VERTICAL);
					objBuf.append((byte)0x0A);
					objBuf.append(DisplayCommand.OVERWRITE);
					m_bLFNeeded = false;
				}					

				lastElement = currentElement;
				objBuf.append(currentElement.ma_byteData);
			}
			else{
				BitmapElement bmpObject = (BitmapElement)obj;
				
				int rowPos = bmpObject.getDrawRowPosition(m_iViewportRow, iViewportRows);
				int colPos = bmpObject.getDrawColumnPosition(m_iViewportColumn, iViewportColumns);
				
				if(rowPos!=-1 && colPos!=-1){
					objBuf.append(this.getMoveCommand(rowPos, colPos));
					objBuf.append(bmpObject.getBitmapBytes(m_iViewportColumn, m_iViewportRow, iViewportColumns, iViewportRows));
					// Drawing a bitmap moves the device position, so the next character needs a
					// move.
					bContinuedPlacement = false;
				}
			}
		}
		// The list is emptied only for direct output with no teletype entry.
		if(m_iInterCharacterWait == 0 && m_TeletypeInfo == null)
			vDataOut.removeAllElements();
		objBuf.append(this.getBoldBytes(false));
		objBuf.append(this.getReverseBytes(false));
		objBuf.append(this.getCharWHBytes(1, 1));

		return objBuf.getBytes();
	}
	
	protected byte[] getMoveCommand(int iYPos, int iXPos){

		byte[] bOut = new byte[0];
		byte[] bXMoveCommand = ByteData.jointByte(DisplayCommand.GRAPHIC_MOVE_HORIZANTAL ,bOut);

		byte[] bYMoveCommand = ByteData.jointByte(DisplayCommand.GRAPHIC_MOVE_VERTICAL,bOut );
		
		byte[] bCommand = new byte[0] ;	
		int iYHighData = 0;
		int iXHighData = 0;
		
		iYHighData = iYPos;
		iXHighData = iXPos;
		
		// Both branches store the same low eight bits, e.g. 100 and 100 - 256 both give 0x64. Only
		// positions 0 to 255 are encoded exactly. The vertical command is placed before the
		// horizontal one.
		if(iXHighData > 127){
			bXMoveCommand[7] = (byte)iXHighData;
		}
		else {
			bXMoveCommand[7] = (byte)(iXHighData - 256);
		}
		if(iYHighData > 127){
			bYMoveCommand[7] = (byte)iYHighData;
		}
		else {
			bYMoveCommand[7] = (byte)(iYHighData - 256);
		}
		
		bCommand = ByteData.jointByte(bYMoveCommand ,bXMoveCommand);
		
		return bCommand ;
	}
	
	/**
	 * <p>
	 * Get last data of view port
	 * </p>
	 */
	protected void getLastViewportLineData(){
		for(int iRow=0;iRow<m_iRows;iRow++){
			for(int iCol=0;iCol<m_iColumns;iCol++){
				CharacterElement cElement = m_ceLogicalWindowData[iRow][iCol];
				
				//data  add vector 
				if((cElement.m_iStartRow + cElement.m_iLineSpacing > m_iViewportRow + m_iViewportRows - m_iLineSpacing) &&
					(cElement.m_iStartRow + cElement.m_iLineSpacing <= m_iViewportRow + m_iViewportRows) &&
					( (cElement.ma_byteData.length != 1) || 
					(cElement.ma_byteData[0] != 0) )
					){

					m_vRecentOutputElements.addElement(new CharacterElement(cElement));					

				}
			}
		}	
		
		
		for(int iDrawBmp=0; iDrawBmp<m_vGraphicElements.size(); iDrawBmp++){
			BitmapElement		be = (BitmapElement)m_vGraphicElements.elementAt(iDrawBmp);
			// Bitmaps reaching into that last line are queued again as well.
			if( be.getDrawRowPosition(m_iViewportRow+m_iViewportRows-m_iLineSpacing, m_iLineSpacing) >= 0){
				m_vRecentOutputElements.addElement(new BitmapElement(be));
			}
		}	
	}
	
	/**
	 * <p>
	 * Set line feed code
	 * </p>
	 */	
	protected void setLfCode(int iCodePage){
		// Uses a full line spacing.
		setLfCode(iCodePage, m_iLineSpacing);
	}

	protected void setLfCode(int iCodePage, int iLineSpace){
		byte[] table = {(byte)0x1F, (byte)0x02, (byte)0x0A, (byte)0x1F, (byte)0x01};
		
		// The line feed is queued as a character element on the view port's last line, so it goes
		// out with a move to that line.
		CharacterElement cElement  = new CharacterElement(table,
															m_iViewportColumn,
															m_iViewportRow + m_iViewportRows - iLineSpace,
															m_bBoldMode,
															m_bReverseMode,
															false,
															1,
															1,
															iCodePage,
															this.m_iHorizantalFactor,
															iLineSpace);
												
			m_vRecentOutputElements.addElement(cElement);
	}

	protected void updateRowPosition() {
		for(int iRow=0;iRow<m_iRows;iRow++){
			for(int iCol=0;iCol<m_iColumns;iCol++){
				// Each element is adjusted once, when the loop reaches the row it started in. Only
				// then is that cell overwritten with the element from m_iVerticalFactor rows
				// below. The last m_iVerticalFactor rows receive empty elements.
				m_ceLogicalWindowData[iRow][iCol].updateStartRow(m_iVerticalFactor);
				//data  shift
				if(iRow + m_iVerticalFactor < m_iRows)
					m_ceLogicalWindowData[iRow][iCol] = m_ceLogicalWindowData[iRow+m_iVerticalFactor][iCol];
				else
					m_ceLogicalWindowData[iRow][iCol] = new CharacterElement();	
			}
		}	
		 
		for(int i = 0; i < m_vGraphicElements.size(); i++){
			BitmapElement		be = (BitmapElement)m_vGraphicElements.elementAt(i);
			be.updateStartRow(m_iVerticalFactor);
			if( be.getDrawRowPosition(0, m_iRows) < 0)
			{
				// i-- compensates for the removal so the next bitmap is not skipped.
				m_vGraphicElements.removeElementAt(i--);
			}
		}
	}

	protected void updateRowPosition(int iDiff) {
		CharacterElement[][] ceLogicalWindowData = new CharacterElement[m_iRows][m_iColumns];
		for(int iRow=0;iRow<m_iRows;iRow++){
			for(int iColCnt=0; iColCnt<m_iColumns; iColCnt++){
				ceLogicalWindowData[iRow][iColCnt] = new CharacterElement();
			}
		}
		for(int iRow=0;iRow<m_iRows;iRow++){
			for(int iCol=0;iCol<m_iColumns;iCol++){
				CharacterElement cElement = m_ceLogicalWindowData[iRow][iCol];
				
				cElement.updateStartRow(iDiff);

				//data  shift
				if((cElement.m_iStartRow >= 0 && cElement.m_iStartRow < m_iRows) && 
						(cElement.ma_byteData[0] != 0) )
					ceLogicalWindowData[cElement.m_iStartRow][cElement.m_iStartColumn]  = cElement;
			}
		}
		m_ceLogicalWindowData = ceLogicalWindowData;
		 
		for(int i = 0; i < m_vGraphicElements.size(); i++){
			BitmapElement		be = (BitmapElement)m_vGraphicElements.elementAt(i);
			be.updateStartRow(iDiff);
			if( be.getDrawRowPosition(0, m_iRows) < 0)
			{
				m_vGraphicElements.removeElementAt(i--);
			}
		}
	}

	protected void updateColumnPosition(int iDiff) {
		CharacterElement[][] ceLogicalWindowData = new CharacterElement[m_iRows][m_iColumns];
		for(int iRow=0;iRow<m_iRows;iRow++){
			for(int iColCnt=0; iColCnt<m_iColumns; iColCnt++){
				ceLogicalWindowData[iRow][iColCnt] = new CharacterElement();
			}
		}
		for(int iRow=0;iRow<m_iRows;iRow++){
			for(int iCol=0;iCol<m_iColumns;iCol++){
				CharacterElement cElement = m_ceLogicalWindowData[iRow][iCol];
				cElement.updateStartColumn(iDiff);

				//data  shift
				if((cElement.m_iStartColumn >= 0 && cElement.m_iStartColumn < m_iColumns) && (cElement.ma_byteData[0] != 0) )
					ceLogicalWindowData[cElement.m_iStartRow][cElement.m_iStartColumn]  = cElement;
			}
		}
		m_ceLogicalWindowData = ceLogicalWindowData;
		 
		for(int i = 0; i < m_vGraphicElements.size(); i++){
			BitmapElement		be = (BitmapElement)m_vGraphicElements.elementAt(i);

			be.updateStartColumn(iDiff);
			if( be.getDrawColumnPosition(0, m_iColumns) < 0)
			{
				m_vGraphicElements.removeElementAt(i--);
			}
		}
	}
	
	/**
	 * <p>
	 * Set teletype data.
	 * </p>
	 */
	public void setTeletypeData() {
		//set attribute
		if(m_vTeletypeInfo.size() != 0)
			m_iAttribute = ((GraphicTeletypeInfo)m_vTeletypeInfo.lastElement()).getAttribute();

		m_vTeletypeInfo.removeAllElements();
		m_TeletypeInfo=null;
	}

	public void setCharacterSet(int i) {
		
	}
	
	/***************************************************************************
	 * <p>
	 * <b>isInViewport</b>: Determine whether the character is displayed in the viewport or not
	 * </p><p>
	 * If ...ce is in the viewport
	 * </p>
	 * @param	cE	CharacterElement
	 * @return	True if character is in the viewport
	 * @throws	none
	 ***************************************************************************/	
	public boolean isInViewport(CharacterElement cE) {
		if(cE.m_iStartRow > m_iViewportRows + m_iViewportRow - 1 ||
			cE.m_iStartRow < m_iViewportRow ||
			cE.m_iStartColumn > m_iViewportColumns + m_iViewportColumn - 1 ||
			cE.m_iStartColumn < m_iViewportColumn)
			return false;

		//SIZE error
		if( m_iViewportColumns + m_iViewportColumn != m_iColumns && 
			(cE.m_iStartColumn + cE.m_iCharWidth * cE.m_iFont > ( m_iViewportColumns + m_iViewportColumn ) ) ) 
		{
				return false;
		}
		
		return true;
	}

	/***************************************************************************
	 * <p>
	 * <b>selectWindowCommand</b>: Makes a command that selects a window to draw characters on and sets the viewport to fit the candidate space
	 * </p><p>
	 * Makes a command that ends the view in the specified area and selects a window.
	 * </p>
	 * @param	iWinId	Window ID
	 * @param	bEnable	If the viewport is set forcibly and so forth is enabled
	 * @return	byte[]	Select window command
	 * @throws	none
	 ***************************************************************************/	
	public byte[] selectWindowCommand(int iWinId, boolean bEnable){
		byte[] bWinCommand = ByteData.jointByte(DisplayCommand.SELECT_WINDOW,(byte)iWinId);
		
		// 0x01 enables the window. Otherwise the window is released and followed by a second
		// select that carries the transparency byte.
		if(bEnable){
			bWinCommand = ByteData.jointByte(bWinCommand,(byte)0x01);
		}else{
			//release Command of Window
			byte[] bReleaseCommand = new byte[0];

			//variables set
			bReleaseCommand = ByteData.jointByte(bWinCommand,(byte)0x00);
			bReleaseCommand = ByteData.jointByte(bReleaseCommand,DisplayCommand.SELECT_WINDOW);
			bReleaseCommand = ByteData.jointByte(bReleaseCommand,(byte)0x00);
			if(false == m_bTransparentMode)
				bReleaseCommand = ByteData.jointByte(bReleaseCommand,(byte)0x01);
			else
				bReleaseCommand = ByteData.jointByte(bReleaseCommand,(byte)0x00);

			bWinCommand = bReleaseCommand;
		}

		return	bWinCommand;
	}

	/***************************************************************************
	 * <p>
	 * <b>getMarqueeRepeat</b>: Gets the flag that indicates whether the marquee continues
	 * </p><p>
	 * When the marquee continues, true is returned; otherwise, false is returned
	 * </p>
	 * @param	none
	 * @return	bMarqueeRepeat	Whether the marquee continues
	 * @throws	none
	 ***************************************************************************/	
	public boolean getMarqueeRepeat() {
		return m_bMarqueeRepeat;
	}

	/***************************************************************************
	 * <p>
	 * <b>setMarqueeRepeat</b>: Sets the flag that indicates whether the marquee continues
	 * </p><p>
	 * When the marquee continues, true is set; otherwise, false is set
	 * </p>
	 * @param	bMarqueeRepeat	Whether the marquee continues
	 * @return	none
	 * @throws	none
	 ***************************************************************************/	
	public void setMarqueeRepeat(boolean bMarqueeRepeat){
		m_bMarqueeRepeat = bMarqueeRepeat;
	}

	/***************************************************************************
	 * <p>
	 * <b>setDisplayType</b>: Sets the type of a display to use now
	 * </p><p>
	 * Sets the type of a display to use now from the character type and the graphic type
	 * </p>
	 * @param	iDisplayType	Type of current display
	 * @return	none
	 * @throws	none
	 ***************************************************************************/	
	public void setDisplayType(int iDisplayType){
		m_iDeviceType = iDisplayType;
	}

	/***************************************************************************
	 * <p>
	 * <b>setAttribute</b>: Sets an attribute parameter of the CharacterInfo class (for Teletype)
	 * </p><p>
	 * Sets an attribute parameter of the CharacterInfo class object--for teletype.
	 * </p>
	 * @param	iAttribute	Attribute of Teletype object
	 * @return	none
	 * @throws	none
	 ***************************************************************************/	
	public void setAttribute(int iAttribute){
		if(m_TeletypeInfo != null)
			m_TeletypeInfo.setAttribute(iAttribute);

		m_iAttribute = iAttribute;
	}


	
	/***************************************************************************
	 * <p>
	 * <b>getClearText</b>: Gets a flag for clearing a viewport
	 * </p><p>
	 * Gets a flag that indicates whether the viewport is cleared
	 * </p>
	 * @param	none
	 * @return	m_bClearText	Whether to clear the viewport
	 * @throws	none
	 ***************************************************************************/	
	public boolean getClearText(){
		return m_bClearText;
	}

	/***************************************************************************
	 * <p>
	 * <b>setClearText</b>: Set a flag for clearing a viewport
	 * </p><p>
	 * Sets a flag that indicates whether the viewport is cleared
	 * </p>
	 * @param	bClearText Whether to clear the viewport
	 * @return	none
	 * @throws	none
	 ***************************************************************************/	
	public void setClearText(boolean bClearText){
		m_bClearText = bClearText;
	}


	
	/***************************************************************************
	 * <p>
	 * <b>getRefreshWindow</b>: Sets a flag gets window refresh
	 * </p><p>
	 * Check the flag that indicates whether the window is refreshed
	 * </p>
	 * @param		m_bRefreshWindow Whether the window is refresh
	 * @return	none
	 * @throws	none
	 ***************************************************************************/	
	public boolean getRefreshWindow(){
		return m_bRefreshWindow;
	}

	/***************************************************************************
	 * <p>
	 * <b>setRefreshWindow</b>: Sets a flag gets window refresh.
	 * </p><p>
	 * Check the flag that indicates whether the window is refreshed
	 * </p>
	 * @param	bRefreshWindow Whether to indicate that the window is refresh
	 * @return	none
	 * @throws	none
	 ***************************************************************************/	
	public void setRefreshWindow(boolean bRefreshWindow){
		m_bRefreshWindow = bRefreshWindow;
	}

	synchronized public void notifyEx(){
		// The flag is set before notify() so a signal sent while no thread waits is still visible
		// through getNotify.
		m_bNotify = true;
		this.notify();
	}

	synchronized public void notifyAllEx(){
		m_bNotify = true;
		this.notifyAll();
	}
	
	public boolean getNotify(){
		return m_bNotify;
	}

	public void setNotify(boolean bNotify){
		m_bNotify = bNotify;
	}

	/**
	 * <p>
	 * Sets DeviceEnabled status.
	 * </p>
	 */
	public void setDeviceEnabled(boolean bDeviceEnabled) {

		//*** backup
		if(bDeviceEnabled == false && m_bDeviceEnabled == true) {
			// Only a change from enabled to disabled copies the live values into the Tmp fields.
			m_iInterCharacterWaitTmp  = m_iInterCharacterWait;
			m_iMarqueeFormatTmp  = m_iMarqueeFormat;
			m_iMarqueeTypeTmp = m_iMarqueeType;				
		}

		m_bDeviceEnabled = bDeviceEnabled;

	}


	/***************************************************************************
	 * <p>
	 * <b>isMarqueeEmpty</b>: Checks that MarqueeInfo is NULL
	 * </p><p>
	 * Returns true if objMarqueeInfo is NULL; otherwise, false
	 * </p>
	 * @param		none
	 * @return	bReturn Whether objMarqueeInfo is NULL
	 * @throws	none
	 ***************************************************************************/	
	public boolean isMarqueeEmpty(){
		return (m_MarqueeInfo==null);
	}


	
	/***************************************************************************
	 * <p>
	 * <b>setDMDispObject</b>: Sets the definition of the display class
	 * </p><p>
	 * Sets the definition of the display class
	 * </p>
	 * @param	objDisp	Definition of the display class
	 * @return	none
	 * @throws	none
	 ***************************************************************************/	
	public void setDMDispObject(DMDisplayService objDisp){
		m_objService = objDisp;
	}

	/**
	 * <p>
	 * Stress  Marquee 
	 * </p>
	 * @param bStressMarquee flag.
	 */
	public void setStressMarquee(boolean bStressMarquee) {
	}

	/**
	 * <p>
	 * Get the character code at the cursor.
	 * </p>
	 */
	public int getCharacterAtCursorCode(){
		byte bSetByte = (byte)0x00;
		
		// cursor is at the end of the window
		if(this.m_iCursorRow == m_iRows || this.m_iCursorColumn == m_iColumns) {
			return 0;
		}
		
		boolean bData = false;
		
		CharacterElement cFirstElnt = m_ceLogicalWindowData[m_iCursorRow][this.m_iCursorColumn];
	
		if(!cFirstElnt.m_bSetData){
			int i;
			// An empty cell may be covered by a wider character to its left, so the nearest set
			// cell in the row is taken.
			for(i=this.m_iCursorColumn; i>=0; i--){
				if(m_ceLogicalWindowData[m_iCursorRow][i].m_bSetData) {
					bData = true;
					cFirstElnt = m_ceLogicalWindowData[m_iCursorRow][i];
					break;
				}
			}

			if(bData){
				if(cFirstElnt.m_bKanji){
					// the cursor is on the second half of a Kanji character
					if(cFirstElnt.m_iCharWidth * 16 / 2 + i == this.m_iCursorColumn) {
						bSetByte = cFirstElnt.ma_byteData[1];
					}
				}
			}			
		}
		else {
			bSetByte = cFirstElnt.ma_byteData[0];
		}

	// Masked to 0 to 255; 0 also means nothing was found.
	return (int)bSetByte & 0xFF;
	}

	public void setDisplayThread(DisplayThread objThread) {
		m_objThread = objThread;		
	}

}
