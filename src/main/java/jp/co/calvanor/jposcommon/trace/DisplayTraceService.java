/*
 * Wraps a LineDisplayService18 so that each of its methods is forwarded to the inherited m_Service
 * through one of two inherited helpers. Methods returning void go through run, which receives the
 * method name as a string literal, a lambda that makes the same call on m_Service, and then the
 * method's arguments in their declared order. Methods returning a value go through call, which
 * receives the name and a lambda, and whatever call yields is returned unchanged. Each literal
 * matches its Java method name exactly, and the class keeps no fields of its own, so a new method
 * should follow the same one-line pattern.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.LineDisplayService18;

/**
 * The trace service of the LineDisplay: hands every call on to the entry's serviceClass and writes it.
 */
public class DisplayTraceService extends BaseTraceService<LineDisplayService18> implements LineDisplayService18
{
	/**
	 * Methods without parameters pass only the name and the lambda, so run is given no argument
	 * values alongside the name.
	 */
	public void clearDescriptors() throws JposException { run("clearDescriptors", () -> m_Service.clearDescriptors()); }
	/**
	 * The lambdas call methods that throw JposException and do not catch it, so the functional
	 * types that run and call accept must allow JposException to be thrown; a plain Runnable or
	 * Supplier would not compile here.
	 */
	public void clearText() throws JposException { run("clearText", () -> m_Service.clearText()); }
	/**
	 * The same six ints go to m_Service and to run in the same order. For example, createWindow(0,
	 * 0, 2, 20, 4, 40) gives m_Service exactly those values and gives run 0, 0, 2, 20, 4, 40 boxed
	 * as Integer objects; reordering either list would make the two disagree.
	 */
	public void createWindow(int p1, int p2, int p3, int p4, int p5, int p6) throws JposException { run("createWindow", () -> m_Service.createWindow(p1, p2, p3, p4, p5, p6), p1, p2, p3, p4, p5, p6); }
	/**
	 * p2 is a byte[], which is not an Object[], so it reaches run as a single argument without the
	 * cast that retrieveStatistics needs. Both the lambda and run receive the same array
	 * reference.
	 */
	public void defineGlyph(int p1, byte[] p2) throws JposException { run("defineGlyph", () -> m_Service.defineGlyph(p1, p2), p1, p2); }
	public void destroyWindow() throws JposException { run("destroyWindow", () -> m_Service.destroyWindow()); }
	/**
	 * The bitmap file name is passed on as is, null included, because nothing here checks it. The
	 * three ints that follow keep their declared order in both lists.
	 */
	public void displayBitmap(String p1, int p2, int p3, int p4) throws JposException { run("displayBitmap", () -> m_Service.displayBitmap(p1, p2, p3, p4), p1, p2, p3, p4); }
	/**
	 * The text and the attribute go unchanged to both m_Service and run. The int is boxed for run,
	 * so displayText("ABC", 0) gives run "ABC" and Integer 0.
	 */
	public void displayText(String p1, int p2) throws JposException { run("displayText", () -> m_Service.displayText(p1, p2), p1, p2); }
	/**
	 * Here the row and column come before the text, unlike displayText, and run is given them in
	 * that same order: row, column, text, attribute.
	 */
	public void displayTextAt(int p1, int p2, String p3, int p4) throws JposException { run("displayTextAt", () -> m_Service.displayTextAt(p1, p2, p3, p4), p1, p2, p3, p4); }
	/**
	 * Getters pass no arguments to call, and call's result is returned directly. Its type must
	 * therefore match this method's, which is int here and boolean or String elsewhere in this
	 * class.
	 */
	public int getBlinkRate() throws JposException { return call("getBlinkRate", () -> m_Service.getBlinkRate()); }
	/**
	 * A boolean getter follows the same shape as an int getter; only the type the lambda yields
	 * differs, and that type is what call hands back.
	 */
	public boolean getCapBitmap() throws JposException { return call("getCapBitmap", () -> m_Service.getCapBitmap()); }
	public int getCapBlink() throws JposException { return call("getCapBlink", () -> m_Service.getCapBlink()); }
	public boolean getCapBlinkRate() throws JposException { return call("getCapBlinkRate", () -> m_Service.getCapBlinkRate()); }
	public boolean getCapBrightness() throws JposException { return call("getCapBrightness", () -> m_Service.getCapBrightness()); }
	public int getCapCharacterSet() throws JposException { return call("getCapCharacterSet", () -> m_Service.getCapCharacterSet()); }
	public int getCapCursorType() throws JposException { return call("getCapCursorType", () -> m_Service.getCapCursorType()); }
	public boolean getCapCustomGlyph() throws JposException { return call("getCapCustomGlyph", () -> m_Service.getCapCustomGlyph()); }
	public boolean getCapDescriptors() throws JposException { return call("getCapDescriptors", () -> m_Service.getCapDescriptors()); }
	public boolean getCapHMarquee() throws JposException { return call("getCapHMarquee", () -> m_Service.getCapHMarquee()); }
	public boolean getCapICharWait() throws JposException { return call("getCapICharWait", () -> m_Service.getCapICharWait()); }
	public boolean getCapMapCharacterSet() throws JposException { return call("getCapMapCharacterSet", () -> m_Service.getCapMapCharacterSet()); }
	public int getCapPowerReporting() throws JposException { return call("getCapPowerReporting", () -> m_Service.getCapPowerReporting()); }
	public int getCapReadBack() throws JposException { return call("getCapReadBack", () -> m_Service.getCapReadBack()); }
	public int getCapReverse() throws JposException { return call("getCapReverse", () -> m_Service.getCapReverse()); }
	public boolean getCapScreenMode() throws JposException { return call("getCapScreenMode", () -> m_Service.getCapScreenMode()); }
	public boolean getCapStatisticsReporting() throws JposException { return call("getCapStatisticsReporting", () -> m_Service.getCapStatisticsReporting()); }
	public boolean getCapUpdateStatistics() throws JposException { return call("getCapUpdateStatistics", () -> m_Service.getCapUpdateStatistics()); }
	public boolean getCapVMarquee() throws JposException { return call("getCapVMarquee", () -> m_Service.getCapVMarquee()); }
	public int getCharacterSet() throws JposException { return call("getCharacterSet", () -> m_Service.getCharacterSet()); }
	/**
	 * A String result such as a character set list is returned exactly as call gives it, null
	 * included, with no conversion in this class.
	 */
	public String getCharacterSetList() throws JposException { return call("getCharacterSetList", () -> m_Service.getCharacterSetList()); }
	public int getColumns() throws JposException { return call("getColumns", () -> m_Service.getColumns()); }
	public int getCurrentWindow() throws JposException { return call("getCurrentWindow", () -> m_Service.getCurrentWindow()); }
	public int getCursorColumn() throws JposException { return call("getCursorColumn", () -> m_Service.getCursorColumn()); }
	public int getCursorRow() throws JposException { return call("getCursorRow", () -> m_Service.getCursorRow()); }
	public int getCursorType() throws JposException { return call("getCursorType", () -> m_Service.getCursorType()); }
	public boolean getCursorUpdate() throws JposException { return call("getCursorUpdate", () -> m_Service.getCursorUpdate()); }
	/**
	 * The custom glyph list is another String getter and passes straight through call.
	 */
	public String getCustomGlyphList() throws JposException { return call("getCustomGlyphList", () -> m_Service.getCustomGlyphList()); }
	public int getDeviceBrightness() throws JposException { return call("getDeviceBrightness", () -> m_Service.getDeviceBrightness()); }
	public int getDeviceColumns() throws JposException { return call("getDeviceColumns", () -> m_Service.getDeviceColumns()); }
	public int getDeviceDescriptors() throws JposException { return call("getDeviceDescriptors", () -> m_Service.getDeviceDescriptors()); }
	public int getDeviceRows() throws JposException { return call("getDeviceRows", () -> m_Service.getDeviceRows()); }
	public int getDeviceWindows() throws JposException { return call("getDeviceWindows", () -> m_Service.getDeviceWindows()); }
	public int getGlyphHeight() throws JposException { return call("getGlyphHeight", () -> m_Service.getGlyphHeight()); }
	public int getGlyphWidth() throws JposException { return call("getGlyphWidth", () -> m_Service.getGlyphWidth()); }
	public int getInterCharacterWait() throws JposException { return call("getInterCharacterWait", () -> m_Service.getInterCharacterWait()); }
	public boolean getMapCharacterSet() throws JposException { return call("getMapCharacterSet", () -> m_Service.getMapCharacterSet()); }
	public int getMarqueeFormat() throws JposException { return call("getMarqueeFormat", () -> m_Service.getMarqueeFormat()); }
	public int getMarqueeRepeatWait() throws JposException { return call("getMarqueeRepeatWait", () -> m_Service.getMarqueeRepeatWait()); }
	public int getMarqueeType() throws JposException { return call("getMarqueeType", () -> m_Service.getMarqueeType()); }
	public int getMarqueeUnitWait() throws JposException { return call("getMarqueeUnitWait", () -> m_Service.getMarqueeUnitWait()); }
	/**
	 * getMaximumX and getMaximumY each forward with no arguments, so only the name literal tells
	 * them apart when they are passed to call.
	 */
	public int getMaximumX() throws JposException { return call("getMaximumX", () -> m_Service.getMaximumX()); }
	public int getMaximumY() throws JposException { return call("getMaximumY", () -> m_Service.getMaximumY()); }
	public int getPowerNotify() throws JposException { return call("getPowerNotify", () -> m_Service.getPowerNotify()); }
	public int getPowerState() throws JposException { return call("getPowerState", () -> m_Service.getPowerState()); }
	public int getRows() throws JposException { return call("getRows", () -> m_Service.getRows()); }
	public int getScreenMode() throws JposException { return call("getScreenMode", () -> m_Service.getScreenMode()); }
	public String getScreenModeList() throws JposException { return call("getScreenModeList", () -> m_Service.getScreenModeList()); }
	/**
	 * p1 is an out array: the lambda hands m_Service the very array the caller passed, so whatever
	 * the service writes into it reaches the caller. An int[] is not an Object[], so run receives
	 * it as a single argument with no cast.
	 */
	public void readCharacterAtCursor(int[] p1) throws JposException { run("readCharacterAtCursor", () -> m_Service.readCharacterAtCursor(p1), p1); }
	public void refreshWindow(int p1) throws JposException { run("refreshWindow", () -> m_Service.refreshWindow(p1), p1); }
	public void resetStatistics(String p1) throws JposException { run("resetStatistics", () -> m_Service.resetStatistics(p1), p1); }
	/**
	 * The cast makes the String[] one argument. Passed uncast to an Object... parameter, a
	 * String[] would itself become the argument array, and each statistic name would arrive as a
	 * separate argument. The lambda still passes the original array, so the service can write its
	 * results into it.
	 */
	public void retrieveStatistics(String[] p1) throws JposException { run("retrieveStatistics", () -> m_Service.retrieveStatistics(p1), (Object)p1); }
	public void scrollText(int p1, int p2) throws JposException { run("scrollText", () -> m_Service.scrollText(p1, p2), p1, p2); }
	/**
	 * The display's setBitmap takes the bitmap number first and the file name second. The same
	 * five values go to run in that order.
	 */
	public void setBitmap(int p1, String p2, int p3, int p4, int p5) throws JposException { run("setBitmap", () -> m_Service.setBitmap(p1, p2, p3, p4, p5), p1, p2, p3, p4, p5); }
	public void setBlinkRate(int p1) throws JposException { run("setBlinkRate", () -> m_Service.setBlinkRate(p1), p1); }
	public void setCharacterSet(int p1) throws JposException { run("setCharacterSet", () -> m_Service.setCharacterSet(p1), p1); }
	public void setCurrentWindow(int p1) throws JposException { run("setCurrentWindow", () -> m_Service.setCurrentWindow(p1), p1); }
	public void setCursorColumn(int p1) throws JposException { run("setCursorColumn", () -> m_Service.setCursorColumn(p1), p1); }
	public void setCursorRow(int p1) throws JposException { run("setCursorRow", () -> m_Service.setCursorRow(p1), p1); }
	public void setCursorType(int p1) throws JposException { run("setCursorType", () -> m_Service.setCursorType(p1), p1); }
	/**
	 * The boolean is boxed to a Boolean for run, while m_Service receives the primitive value.
	 */
	public void setCursorUpdate(boolean p1) throws JposException { run("setCursorUpdate", () -> m_Service.setCursorUpdate(p1), p1); }
	/**
	 * Both ints are forwarded in their declared order, descriptor first and attribute second.
	 */
	public void setDescriptor(int p1, int p2) throws JposException { run("setDescriptor", () -> m_Service.setDescriptor(p1, p2), p1, p2); }
	public void setDeviceBrightness(int p1) throws JposException { run("setDeviceBrightness", () -> m_Service.setDeviceBrightness(p1), p1); }
	public void setInterCharacterWait(int p1) throws JposException { run("setInterCharacterWait", () -> m_Service.setInterCharacterWait(p1), p1); }
	public void setMapCharacterSet(boolean p1) throws JposException { run("setMapCharacterSet", () -> m_Service.setMapCharacterSet(p1), p1); }
	public void setMarqueeFormat(int p1) throws JposException { run("setMarqueeFormat", () -> m_Service.setMarqueeFormat(p1), p1); }
	public void setMarqueeRepeatWait(int p1) throws JposException { run("setMarqueeRepeatWait", () -> m_Service.setMarqueeRepeatWait(p1), p1); }
	public void setMarqueeType(int p1) throws JposException { run("setMarqueeType", () -> m_Service.setMarqueeType(p1), p1); }
	public void setMarqueeUnitWait(int p1) throws JposException { run("setMarqueeUnitWait", () -> m_Service.setMarqueeUnitWait(p1), p1); }
	public void setPowerNotify(int p1) throws JposException { run("setPowerNotify", () -> m_Service.setPowerNotify(p1), p1); }
	/**
	 * Setters with one argument pass it once to the lambda and once to run, so the value run
	 * receives always equals the value set on the service.
	 */
	public void setScreenMode(int p1) throws JposException { run("setScreenMode", () -> m_Service.setScreenMode(p1), p1); }
	/**
	 * The statistics string is forwarded unchanged, null included, because nothing in this class
	 * inspects it.
	 */
	public void updateStatistics(String p1) throws JposException { run("updateStatistics", () -> m_Service.updateStatistics(p1), p1); }
}
