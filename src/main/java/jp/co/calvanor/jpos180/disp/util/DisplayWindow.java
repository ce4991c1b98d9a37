/*
 * Declares what a display window offers to DMDisplayService and DisplayThread. Both types are
 * imported only for the setDMDispObject and setDisplayThread parameters. The methods fall into two
 * groups: property accessors that may fail with JposException, and accessors and actions that
 * throw no checked exception.
 */
package jp.co.calvanor.jpos180.disp.util;

import jp.co.calvanor.jpos180.disp.DMDisplayService;
import jp.co.calvanor.jpos180.disp.DisplayThread;

import jpos.JposException;

/**
 * A window of the line display as the service and the display thread see it: the character
 * window (LineWindow) or the dot window of the graphic model (GraphicWindow).
 */
public interface DisplayWindow {

	/**
	 * From here to the second setData, every method declares JposException, so each call site must
	 * catch it or pass it on.
	 */
	public int getColumns() throws JposException;
	public int getRows() throws JposException;
	public int getCursorColumn() throws JposException;
	public void setCursorColumn(int iCursorColumn) throws JposException;
	public int getCursorRow() throws JposException;
	public void setCursorRow(int iCursorRow) throws JposException;
	public boolean getCursorUpdate() throws JposException;
	public void setCursorUpdate(boolean bCursorUpdate) throws JposException;
	public int getInterCharacterWait() throws JposException;
	public void setInterCharacterWait(int iInterCharacterWait) throws JposException;
	public int getMarqueeFormat() throws JposException;
	public void setMarqueeFormat(int iMarqueeFormat) throws JposException;
	public int getMarqueeRepeatWait() throws JposException;
	public void setMarqueeRepeatWait(int iMarqueeRepeatWait) throws JposException;
	public int getMarqueeType() throws JposException;
	public void setMarqueeType(int iMarqueeType) throws JposException;
	public int getMarqueeUnitWait() throws JposException;
	public void setMarqueeUnitWait(int iMarqueeUnitWait) throws JposException;
	/**
	 * This overload takes an explicit row and column; the overload below takes only the text,
	 * character set and attribute.
	 */
	public void setData(String sData, int iRow, int iColumn, int iCharacterSet, int iAttribute) throws JposException;
	public void setData(String sData, int iCharacterSet, int iAttribute) throws JposException;

	/**
	 * From here on, no method declares a checked exception, so these methods cannot report failure
	 * through JposException.
	 */
	public boolean checkTeletypeData();
	public void clear();
	public void clearLogicalWindow();
	public int getAttribute();
	public void setAttribute(int iAttribute);
	public int getCharacterAtCursorCode();
	public boolean getClearText();
	public void setClearText(boolean bClearText);
	/**
	 * getDisplayData, getNowMarqueeOutput, getViewportData and getWindowCommand return their
	 * content as raw bytes, not as a String.
	 */
	public byte[] getDisplayData();
	public boolean getMarqueeRepeat();
	public void setMarqueeRepeat(boolean bMarqueeRepeat);
	public boolean getNotify();
	public void setNotify(boolean bNotify);
	public byte[] getNowMarqueeOutput();
	public boolean getRefreshWindow();
	public void setRefreshWindow(boolean bRefreshWindow);
	public int getViewportColumnPosition();
	public int getViewportRowPosition();
	public int getViewportColumns();
	public int getViewportRows();
	public byte[] getViewportData();
	public int getWaitingTime();
	public byte[] getWindowCommand(int iWindow);
	public boolean isMarqueeEmpty();
	public boolean isMarqueeOn();
	public boolean isTeletypeOn();
	public void notifyEx();
	public void notifyAllEx();
	public void refreshWindow();
	/**
	 * saveData and undoData take no arguments, so whatever is saved must be held inside the window
	 * object itself.
	 */
	public void saveData();
	public void undoData();
	public void scroll(int iDirection, int iUnits);
	public void setCharacterSet(int iCharacterSet);
	/**
	 * The service and the display thread are handed to the window through setters rather than a
	 * constructor, because an interface cannot declare a constructor.
	 */
	public void setDMDispObject(DMDisplayService objService);
	public void setDeviceEnabled(boolean bEnable);
	public void setDisplayThread(DisplayThread objThread);
	public void setDisplayType(int iID);
	public void setStressMarquee(boolean bFlag);
	public void supportKanji(int iSupportKanji);
}
