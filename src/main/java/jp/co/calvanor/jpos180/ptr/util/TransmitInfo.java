/*
 * Carries the print attributes chosen for one print request: feed and rotation flags, character
 * set, font, letter quality, line space, character height and two font-type slots. The fields are
 * set and read through plain accessors, and clone produces a separate copy for reuse.
 */
package jp.co.calvanor.jpos180.ptr.util;

// ================================================================================
//
//   TransmitInfo.java
//     Class for saving the information of the data for Printing Requested
//
// ================================================================================

public class TransmitInfo {
	private boolean	m_bMustFeed 		= false;
	private boolean	m_bRotate180		= false;
	private int		m_iCharacterSet 	= 0;
	private int		m_iFont 			= 0;
	private boolean	m_bLetterQuality	= false;
	/**
	 * Line space defaults to 30 and character height to 24, and both font-type slots start at -1.
	 */
	private int		m_iLineSpace 		= 30;
	private int		m_iCharHeight 		= 24;
	protected int	m_iFontType			= -1;
	protected int	m_iFontType2		= -1;

	/**
	 * Repeats the field initializers. m_iFontType2 is not reassigned here and keeps its initial
	 * -1.
	 */
	public TransmitInfo(){
		m_bMustFeed = false;
		m_bRotate180 = false;
		m_iCharacterSet = 0;
		m_iFont = 0;
		m_bLetterQuality = false;
		m_iLineSpace	= 30;
		m_iCharHeight	= 24;
		m_iFontType		= -1;
	}

	public void setMustFeed(boolean bData){
		m_bMustFeed = bData;
	}

	public void setRotate180(boolean bData){
		m_bRotate180 = bData;
	}

	public void setCharacterSet(int iData){
		m_iCharacterSet = iData;
	}

	public void setFont(int iData){
		m_iFont = iData;
	}

	public void setLetterQuality(boolean bData){
		m_bLetterQuality = bData;
	}

	public void setLineSpace(int iData){
		m_iLineSpace = iData;
	}

	public void setCharHeight(int iData){
		m_iCharHeight = iData;
	}

	public boolean getMustFeed(){
		return m_bMustFeed;
	}

	public boolean getRotate180(){
		return m_bRotate180;
	}

	public int getCharacterSet(){
		return m_iCharacterSet;
	}

	public int getFont(){
		return m_iFont;
	}

	public boolean getLetterQuality(){
		return m_bLetterQuality;
	}

	public int getLineSpace(){
		return m_iLineSpace;
	}

	public int getCharHeight(){
		return m_iCharHeight;
	}

	public int getFontType(){
		return m_iFontType;
	}

	public void setFontType(int iType){
		m_iFontType = iType;
	}

	public int getFontType2(){
		return m_iFontType2;
	}

	public void setFontType2(int iType){
		m_iFontType2 = iType;
	}

	/**
	 * Builds a new TransmitInfo and copies fields by assignment instead of using Object.clone, so
	 * the result is a plain TransmitInfo even when called on a subclass, and callers must cast it.
	 * m_iFontType2 is not copied and stays -1 in the copy.
	 */
	public Object clone(){
		TransmitInfo obj = new TransmitInfo();
		obj.m_bMustFeed 		= m_bMustFeed;
		obj.m_bRotate180		= m_bRotate180;
		obj.m_iFont				= m_iFont;
		obj.m_iLineSpace		= m_iLineSpace;
		obj.m_iCharHeight		= m_iCharHeight;
		obj.m_iFontType			= m_iFontType;
		obj.m_iCharacterSet		= m_iCharacterSet;
		obj.m_bLetterQuality	= m_bLetterQuality;
		return obj;
	}
}
