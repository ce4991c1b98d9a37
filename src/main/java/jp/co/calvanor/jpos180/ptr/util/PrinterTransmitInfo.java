/*
 * Holds the transmit state of three stations and mirrors the current station's character set,
 * font, rotation, height and letter quality. updateTramsmitInfo makes one station current and
 * spreads its settings to the others, copying height and letter quality only when the matching
 * same-flag is set. Resetting the cursor sets a station's must-feed flag.
 */
package jp.co.calvanor.jpos180.ptr.util;

public class PrinterTransmitInfo {

    /**
     * Slots start null. resetCursorPosition and getMustFeed throw NullPointerException on an empty
     * slot, while resetAllCursorPosition skips empty slots.
     */
    public TransmitInfo[] m_TransmitInfo = { null,null,null};
    private boolean m_bSameLetterQuality = false;
    private boolean m_bSameCharHeight = false;
    private int m_iCurrentStationIndex = 0;
    protected boolean m_bRotate180 = false;
    protected boolean m_bLetterQuality = false;
    protected int m_iCharacterSet = 0;
    protected int m_iFont = 0;
    /**
     * Holds a height of 24 until the first update.
     */
    protected int m_iCharHeight = 2 * 12;
    
    public PrinterTransmitInfo() {
    }

    public boolean getRotate180() {
    	return m_bRotate180;
    }
    
    public int getCharacterSet() {
    	return m_iCharacterSet;
    }
    
    public int getFont() {
    	return m_iFont;
    }
    
    public boolean getLetterQuality() {
    	return m_bLetterQuality;
    }
    
    public int getCharHeight() {
    	return m_iCharHeight;
    }
    
    public void setSameLetterQuality(boolean bSameLetterQuality) {
    	m_bSameLetterQuality = bSameLetterQuality;
    }
    
    public boolean getSameLetterQuality() {
    	return m_bSameLetterQuality;
    }
    
    public void setSameCharHeight(boolean bSameCharHeight) {
    	m_bSameCharHeight = bSameCharHeight;
    }
    
    public boolean getSameCharHeight() {
    	return m_bSameCharHeight;
    }
    
    public void setCurrentStationIndex(int iCurrentStationIndex) {
    	m_iCurrentStationIndex = iCurrentStationIndex;
    }
    
    public int getCurrentStationIndex() {
    	return m_iCurrentStationIndex;
    }
    
    /**
     * TransInfo must be non-null and index must be 0 to 2. The object itself becomes the slot, so
     * the ix == index branch reapplies its values to the same object.
     */
    public void updateTramsmitInfo(int index, TransmitInfo TransInfo) {
    	int ix;
    	
    	m_TransmitInfo[index] = TransInfo;
    	m_iCurrentStationIndex = index;

    	
    	m_iCharacterSet = TransInfo.getCharacterSet();
    	m_iFont = TransInfo.getFont();
    	m_bRotate180 = TransInfo.getRotate180();
    	m_iCharHeight = TransInfo.getCharHeight();
    	m_bLetterQuality = TransInfo.getLetterQuality();

        // Example: with same-char-height false, updating slot 0 to height 48 leaves slot 2's
        // height unchanged, while slot 2's font and character set follow slot 0.
        for (ix = 0; ix < m_TransmitInfo.length; ix++) {
	        if (ix == index) {
	            m_TransmitInfo[ix].setCharacterSet(TransInfo.getCharacterSet());
	            m_TransmitInfo[ix].setFont(TransInfo.getFont());
	            m_TransmitInfo[ix].setCharHeight(TransInfo.getCharHeight());
	            m_TransmitInfo[ix].setRotate180(TransInfo.getRotate180());
	            m_TransmitInfo[ix].setLetterQuality(TransInfo.getLetterQuality());
	            m_TransmitInfo[ix].setLineSpace(TransInfo.getLineSpace());
	            m_TransmitInfo[ix].setMustFeed(TransInfo.getMustFeed());

	            m_TransmitInfo[ix].setFontType(TransInfo.getFontType());
	            m_TransmitInfo[ix].setFontType2(TransInfo.getFontType());
	        } else {
            	if (m_TransmitInfo[ix] != null) {
	                m_TransmitInfo[ix].setCharacterSet(TransInfo.getCharacterSet());
	                m_TransmitInfo[ix].setFont(TransInfo.getFont());
	                m_TransmitInfo[ix].setRotate180(TransInfo.getRotate180());
	                m_TransmitInfo[ix].setFontType(TransInfo.getFontType());
	
                    if (m_bSameCharHeight == true) {
		                m_TransmitInfo[ix].setCharHeight(TransInfo.getCharHeight());
    	            }
                    if (m_bSameLetterQuality == true) {
	                    m_TransmitInfo[ix].setLetterQuality(TransInfo.getLetterQuality());
    	            }
        	    }
            }
        }
    }
    
    public void resetCursorPosition() {
    	resetCursorPosition(m_iCurrentStationIndex);
    }
    
    public void resetCursorPosition(int index) {
        m_TransmitInfo[index].setMustFeed(true);
    }

    public void resetAllCursorPosition() {
    	int ix;
    	
        for (ix = 0; ix < m_TransmitInfo.length; ix++) {
        	if (m_TransmitInfo[ix] != null) {
	        	resetCursorPosition(ix);
        	}
        }
    }
    
    /**
     * Reads the current station, which is the index chosen by the last update or
     * setCurrentStationIndex.
     */
    public boolean getMustFeed() {
    	return m_TransmitInfo[m_iCurrentStationIndex].getMustFeed();
    }
}
