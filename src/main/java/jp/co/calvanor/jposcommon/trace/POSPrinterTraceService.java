/*
 * Forwards each POSPrinterService18 method to the inherited m_Service, so every printer operation
 * passes through one of two inherited helpers. Void methods, which cover the print, cut, feed,
 * rotate and property setter calls, go through run with the method name, a lambda making the same
 * call, and then the arguments in their declared order. Property and capability getters go through
 * call with the name and a lambda, and call's result is returned directly. The class has no
 * fields, so the inherited m_Service is the only object these methods share.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.POSPrinterService18;

/**
 * The trace service of the POSPrinter: hands every call on to the entry's serviceClass and writes it.
 */
public class POSPrinterTraceService extends BaseTraceService<POSPrinterService18> implements POSPrinterService18
{
	/**
	 * Insertion and removal both take one timeout int, which is passed once to the service and
	 * once to run.
	 */
	public void beginInsertion(int p1) throws JposException { run("beginInsertion", () -> m_Service.beginInsertion(p1), p1); }
	public void beginRemoval(int p1) throws JposException { run("beginRemoval", () -> m_Service.beginRemoval(p1), p1); }
	/**
	 * The print side argument is forwarded unchanged, because no value is checked in this class.
	 */
	public void changePrintSide(int p1) throws JposException { run("changePrintSide", () -> m_Service.changePrintSide(p1), p1); }
	public void clearOutput() throws JposException { run("clearOutput", () -> m_Service.clearOutput()); }
	/**
	 * The cut percentage reaches both m_Service and run as given. For example, cutPaper(90) gives
	 * run Integer 90.
	 */
	public void cutPaper(int p1) throws JposException { run("cutPaper", () -> m_Service.cutPaper(p1), p1); }
	/**
	 * endInsertion and endRemoval have no arguments, so run is given only the name and the lambda.
	 */
	public void endInsertion() throws JposException { run("endInsertion", () -> m_Service.endInsertion()); }
	public void endRemoval() throws JposException { run("endRemoval", () -> m_Service.endRemoval()); }
	/**
	 * Getters return call's result with no conversion, so the declared return type here must match
	 * the type the lambda's service call yields.
	 */
	public boolean getAsyncMode() throws JposException { return call("getAsyncMode", () -> m_Service.getAsyncMode()); }
	public int getCapCharacterSet() throws JposException { return call("getCapCharacterSet", () -> m_Service.getCapCharacterSet()); }
	public boolean getCapConcurrentJrnRec() throws JposException { return call("getCapConcurrentJrnRec", () -> m_Service.getCapConcurrentJrnRec()); }
	public boolean getCapConcurrentJrnSlp() throws JposException { return call("getCapConcurrentJrnSlp", () -> m_Service.getCapConcurrentJrnSlp()); }
	public boolean getCapConcurrentRecSlp() throws JposException { return call("getCapConcurrentRecSlp", () -> m_Service.getCapConcurrentRecSlp()); }
	public boolean getCapCoverSensor() throws JposException { return call("getCapCoverSensor", () -> m_Service.getCapCoverSensor()); }
	/**
	 * The two-color capability is a boolean while getCapJrnColor is an int. Each wrapper must keep
	 * its interface's return type, or the lambda's result would not fit what the method returns.
	 */
	public boolean getCapJrn2Color() throws JposException { return call("getCapJrn2Color", () -> m_Service.getCapJrn2Color()); }
	public boolean getCapJrnBold() throws JposException { return call("getCapJrnBold", () -> m_Service.getCapJrnBold()); }
	/**
	 * Cartridge sensor capabilities are ints; they come back from call unchanged.
	 */
	public int getCapJrnCartridgeSensor() throws JposException { return call("getCapJrnCartridgeSensor", () -> m_Service.getCapJrnCartridgeSensor()); }
	public int getCapJrnColor() throws JposException { return call("getCapJrnColor", () -> m_Service.getCapJrnColor()); }
	public boolean getCapJrnDhigh() throws JposException { return call("getCapJrnDhigh", () -> m_Service.getCapJrnDhigh()); }
	public boolean getCapJrnDwide() throws JposException { return call("getCapJrnDwide", () -> m_Service.getCapJrnDwide()); }
	public boolean getCapJrnDwideDhigh() throws JposException { return call("getCapJrnDwideDhigh", () -> m_Service.getCapJrnDwideDhigh()); }
	public boolean getCapJrnEmptySensor() throws JposException { return call("getCapJrnEmptySensor", () -> m_Service.getCapJrnEmptySensor()); }
	public boolean getCapJrnItalic() throws JposException { return call("getCapJrnItalic", () -> m_Service.getCapJrnItalic()); }
	public boolean getCapJrnNearEndSensor() throws JposException { return call("getCapJrnNearEndSensor", () -> m_Service.getCapJrnNearEndSensor()); }
	public boolean getCapJrnPresent() throws JposException { return call("getCapJrnPresent", () -> m_Service.getCapJrnPresent()); }
	public boolean getCapJrnUnderline() throws JposException { return call("getCapJrnUnderline", () -> m_Service.getCapJrnUnderline()); }
	public boolean getCapMapCharacterSet() throws JposException { return call("getCapMapCharacterSet", () -> m_Service.getCapMapCharacterSet()); }
	/**
	 * The power reporting capability is an int getter with no arguments.
	 */
	public int getCapPowerReporting() throws JposException { return call("getCapPowerReporting", () -> m_Service.getCapPowerReporting()); }
	public boolean getCapRec2Color() throws JposException { return call("getCapRec2Color", () -> m_Service.getCapRec2Color()); }
	public boolean getCapRecBarCode() throws JposException { return call("getCapRecBarCode", () -> m_Service.getCapRecBarCode()); }
	public boolean getCapRecBitmap() throws JposException { return call("getCapRecBitmap", () -> m_Service.getCapRecBitmap()); }
	public boolean getCapRecBold() throws JposException { return call("getCapRecBold", () -> m_Service.getCapRecBold()); }
	public int getCapRecCartridgeSensor() throws JposException { return call("getCapRecCartridgeSensor", () -> m_Service.getCapRecCartridgeSensor()); }
	public int getCapRecColor() throws JposException { return call("getCapRecColor", () -> m_Service.getCapRecColor()); }
	public boolean getCapRecDhigh() throws JposException { return call("getCapRecDhigh", () -> m_Service.getCapRecDhigh()); }
	public boolean getCapRecDwide() throws JposException { return call("getCapRecDwide", () -> m_Service.getCapRecDwide()); }
	public boolean getCapRecDwideDhigh() throws JposException { return call("getCapRecDwideDhigh", () -> m_Service.getCapRecDwideDhigh()); }
	public boolean getCapRecEmptySensor() throws JposException { return call("getCapRecEmptySensor", () -> m_Service.getCapRecEmptySensor()); }
	public boolean getCapRecItalic() throws JposException { return call("getCapRecItalic", () -> m_Service.getCapRecItalic()); }
	public boolean getCapRecLeft90() throws JposException { return call("getCapRecLeft90", () -> m_Service.getCapRecLeft90()); }
	/**
	 * The receipt mark feed capability is an int, unlike most of the boolean receipt capabilities
	 * around it.
	 */
	public int getCapRecMarkFeed() throws JposException { return call("getCapRecMarkFeed", () -> m_Service.getCapRecMarkFeed()); }
	public boolean getCapRecNearEndSensor() throws JposException { return call("getCapRecNearEndSensor", () -> m_Service.getCapRecNearEndSensor()); }
	public boolean getCapRecPapercut() throws JposException { return call("getCapRecPapercut", () -> m_Service.getCapRecPapercut()); }
	public boolean getCapRecPresent() throws JposException { return call("getCapRecPresent", () -> m_Service.getCapRecPresent()); }
	public boolean getCapRecRight90() throws JposException { return call("getCapRecRight90", () -> m_Service.getCapRecRight90()); }
	public boolean getCapRecRotate180() throws JposException { return call("getCapRecRotate180", () -> m_Service.getCapRecRotate180()); }
	public boolean getCapRecStamp() throws JposException { return call("getCapRecStamp", () -> m_Service.getCapRecStamp()); }
	public boolean getCapRecUnderline() throws JposException { return call("getCapRecUnderline", () -> m_Service.getCapRecUnderline()); }
	public boolean getCapSlp2Color() throws JposException { return call("getCapSlp2Color", () -> m_Service.getCapSlp2Color()); }
	public boolean getCapSlpBarCode() throws JposException { return call("getCapSlpBarCode", () -> m_Service.getCapSlpBarCode()); }
	public boolean getCapSlpBitmap() throws JposException { return call("getCapSlpBitmap", () -> m_Service.getCapSlpBitmap()); }
	public boolean getCapSlpBold() throws JposException { return call("getCapSlpBold", () -> m_Service.getCapSlpBold()); }
	/**
	 * Both-sides printing is a slip-only capability and is forwarded like the other slip getters.
	 */
	public boolean getCapSlpBothSidesPrint() throws JposException { return call("getCapSlpBothSidesPrint", () -> m_Service.getCapSlpBothSidesPrint()); }
	public int getCapSlpCartridgeSensor() throws JposException { return call("getCapSlpCartridgeSensor", () -> m_Service.getCapSlpCartridgeSensor()); }
	public int getCapSlpColor() throws JposException { return call("getCapSlpColor", () -> m_Service.getCapSlpColor()); }
	public boolean getCapSlpDhigh() throws JposException { return call("getCapSlpDhigh", () -> m_Service.getCapSlpDhigh()); }
	public boolean getCapSlpDwide() throws JposException { return call("getCapSlpDwide", () -> m_Service.getCapSlpDwide()); }
	public boolean getCapSlpDwideDhigh() throws JposException { return call("getCapSlpDwideDhigh", () -> m_Service.getCapSlpDwideDhigh()); }
	public boolean getCapSlpEmptySensor() throws JposException { return call("getCapSlpEmptySensor", () -> m_Service.getCapSlpEmptySensor()); }
	public boolean getCapSlpFullslip() throws JposException { return call("getCapSlpFullslip", () -> m_Service.getCapSlpFullslip()); }
	public boolean getCapSlpItalic() throws JposException { return call("getCapSlpItalic", () -> m_Service.getCapSlpItalic()); }
	public boolean getCapSlpLeft90() throws JposException { return call("getCapSlpLeft90", () -> m_Service.getCapSlpLeft90()); }
	public boolean getCapSlpNearEndSensor() throws JposException { return call("getCapSlpNearEndSensor", () -> m_Service.getCapSlpNearEndSensor()); }
	public boolean getCapSlpPresent() throws JposException { return call("getCapSlpPresent", () -> m_Service.getCapSlpPresent()); }
	public boolean getCapSlpRight90() throws JposException { return call("getCapSlpRight90", () -> m_Service.getCapSlpRight90()); }
	public boolean getCapSlpRotate180() throws JposException { return call("getCapSlpRotate180", () -> m_Service.getCapSlpRotate180()); }
	public boolean getCapSlpUnderline() throws JposException { return call("getCapSlpUnderline", () -> m_Service.getCapSlpUnderline()); }
	public boolean getCapStatisticsReporting() throws JposException { return call("getCapStatisticsReporting", () -> m_Service.getCapStatisticsReporting()); }
	/**
	 * The transaction capability is a boolean forwarded through call.
	 */
	public boolean getCapTransaction() throws JposException { return call("getCapTransaction", () -> m_Service.getCapTransaction()); }
	public boolean getCapUpdateStatistics() throws JposException { return call("getCapUpdateStatistics", () -> m_Service.getCapUpdateStatistics()); }
	/**
	 * The cartridge notify value is an int getter, paired with setCartridgeNotify further down.
	 */
	public int getCartridgeNotify() throws JposException { return call("getCartridgeNotify", () -> m_Service.getCartridgeNotify()); }
	public int getCharacterSet() throws JposException { return call("getCharacterSet", () -> m_Service.getCharacterSet()); }
	public String getCharacterSetList() throws JposException { return call("getCharacterSetList", () -> m_Service.getCharacterSetList()); }
	public boolean getCoverOpen() throws JposException { return call("getCoverOpen", () -> m_Service.getCoverOpen()); }
	/**
	 * Error level, station and string are read separately, each through its own call with its own
	 * name literal.
	 */
	public int getErrorLevel() throws JposException { return call("getErrorLevel", () -> m_Service.getErrorLevel()); }
	public int getErrorStation() throws JposException { return call("getErrorStation", () -> m_Service.getErrorStation()); }
	/**
	 * The error string is returned as call gives it, null included.
	 */
	public String getErrorString() throws JposException { return call("getErrorString", () -> m_Service.getErrorString()); }
	public boolean getFlagWhenIdle() throws JposException { return call("getFlagWhenIdle", () -> m_Service.getFlagWhenIdle()); }
	public String getFontTypefaceList() throws JposException { return call("getFontTypefaceList", () -> m_Service.getFontTypefaceList()); }
	public int getJrnCartridgeState() throws JposException { return call("getJrnCartridgeState", () -> m_Service.getJrnCartridgeState()); }
	public int getJrnCurrentCartridge() throws JposException { return call("getJrnCurrentCartridge", () -> m_Service.getJrnCurrentCartridge()); }
	public boolean getJrnEmpty() throws JposException { return call("getJrnEmpty", () -> m_Service.getJrnEmpty()); }
	public boolean getJrnLetterQuality() throws JposException { return call("getJrnLetterQuality", () -> m_Service.getJrnLetterQuality()); }
	public int getJrnLineChars() throws JposException { return call("getJrnLineChars", () -> m_Service.getJrnLineChars()); }
	public String getJrnLineCharsList() throws JposException { return call("getJrnLineCharsList", () -> m_Service.getJrnLineCharsList()); }
	public int getJrnLineHeight() throws JposException { return call("getJrnLineHeight", () -> m_Service.getJrnLineHeight()); }
	public int getJrnLineSpacing() throws JposException { return call("getJrnLineSpacing", () -> m_Service.getJrnLineSpacing()); }
	public int getJrnLineWidth() throws JposException { return call("getJrnLineWidth", () -> m_Service.getJrnLineWidth()); }
	public boolean getJrnNearEnd() throws JposException { return call("getJrnNearEnd", () -> m_Service.getJrnNearEnd()); }
	public boolean getMapCharacterSet() throws JposException { return call("getMapCharacterSet", () -> m_Service.getMapCharacterSet()); }
	public int getMapMode() throws JposException { return call("getMapMode", () -> m_Service.getMapMode()); }
	/**
	 * The output ID is a plain int getter, so call gets only its name and lambda.
	 */
	public int getOutputID() throws JposException { return call("getOutputID", () -> m_Service.getOutputID()); }
	public int getPowerNotify() throws JposException { return call("getPowerNotify", () -> m_Service.getPowerNotify()); }
	public int getPowerState() throws JposException { return call("getPowerState", () -> m_Service.getPowerState()); }
	public String getRecBarCodeRotationList() throws JposException { return call("getRecBarCodeRotationList", () -> m_Service.getRecBarCodeRotationList()); }
	public String getRecBitmapRotationList() throws JposException { return call("getRecBitmapRotationList", () -> m_Service.getRecBitmapRotationList()); }
	public int getRecCartridgeState() throws JposException { return call("getRecCartridgeState", () -> m_Service.getRecCartridgeState()); }
	public int getRecCurrentCartridge() throws JposException { return call("getRecCurrentCartridge", () -> m_Service.getRecCurrentCartridge()); }
	public boolean getRecEmpty() throws JposException { return call("getRecEmpty", () -> m_Service.getRecEmpty()); }
	public boolean getRecLetterQuality() throws JposException { return call("getRecLetterQuality", () -> m_Service.getRecLetterQuality()); }
	public int getRecLineChars() throws JposException { return call("getRecLineChars", () -> m_Service.getRecLineChars()); }
	public String getRecLineCharsList() throws JposException { return call("getRecLineCharsList", () -> m_Service.getRecLineCharsList()); }
	public int getRecLineHeight() throws JposException { return call("getRecLineHeight", () -> m_Service.getRecLineHeight()); }
	public int getRecLineSpacing() throws JposException { return call("getRecLineSpacing", () -> m_Service.getRecLineSpacing()); }
	public int getRecLineWidth() throws JposException { return call("getRecLineWidth", () -> m_Service.getRecLineWidth()); }
	/**
	 * Lines-to-paper-cut is an int read straight from the service through call.
	 */
	public int getRecLinesToPaperCut() throws JposException { return call("getRecLinesToPaperCut", () -> m_Service.getRecLinesToPaperCut()); }
	public boolean getRecNearEnd() throws JposException { return call("getRecNearEnd", () -> m_Service.getRecNearEnd()); }
	public int getRecSidewaysMaxChars() throws JposException { return call("getRecSidewaysMaxChars", () -> m_Service.getRecSidewaysMaxChars()); }
	public int getRecSidewaysMaxLines() throws JposException { return call("getRecSidewaysMaxLines", () -> m_Service.getRecSidewaysMaxLines()); }
	/**
	 * The rotate-special value is an int getter, paired with setRotateSpecial further down.
	 */
	public int getRotateSpecial() throws JposException { return call("getRotateSpecial", () -> m_Service.getRotateSpecial()); }
	public String getSlpBarCodeRotationList() throws JposException { return call("getSlpBarCodeRotationList", () -> m_Service.getSlpBarCodeRotationList()); }
	public String getSlpBitmapRotationList() throws JposException { return call("getSlpBitmapRotationList", () -> m_Service.getSlpBitmapRotationList()); }
	public int getSlpCartridgeState() throws JposException { return call("getSlpCartridgeState", () -> m_Service.getSlpCartridgeState()); }
	public int getSlpCurrentCartridge() throws JposException { return call("getSlpCurrentCartridge", () -> m_Service.getSlpCurrentCartridge()); }
	public boolean getSlpEmpty() throws JposException { return call("getSlpEmpty", () -> m_Service.getSlpEmpty()); }
	public boolean getSlpLetterQuality() throws JposException { return call("getSlpLetterQuality", () -> m_Service.getSlpLetterQuality()); }
	public int getSlpLineChars() throws JposException { return call("getSlpLineChars", () -> m_Service.getSlpLineChars()); }
	public String getSlpLineCharsList() throws JposException { return call("getSlpLineCharsList", () -> m_Service.getSlpLineCharsList()); }
	public int getSlpLineHeight() throws JposException { return call("getSlpLineHeight", () -> m_Service.getSlpLineHeight()); }
	public int getSlpLineSpacing() throws JposException { return call("getSlpLineSpacing", () -> m_Service.getSlpLineSpacing()); }
	public int getSlpLineWidth() throws JposException { return call("getSlpLineWidth", () -> m_Service.getSlpLineWidth()); }
	/**
	 * The slip's lines from near-end to end is an int getter like the other slip metrics.
	 */
	public int getSlpLinesNearEndToEnd() throws JposException { return call("getSlpLinesNearEndToEnd", () -> m_Service.getSlpLinesNearEndToEnd()); }
	public int getSlpMaxLines() throws JposException { return call("getSlpMaxLines", () -> m_Service.getSlpMaxLines()); }
	public boolean getSlpNearEnd() throws JposException { return call("getSlpNearEnd", () -> m_Service.getSlpNearEnd()); }
	/**
	 * The current slip print side is returned as call's int.
	 */
	public int getSlpPrintSide() throws JposException { return call("getSlpPrintSide", () -> m_Service.getSlpPrintSide()); }
	public int getSlpSidewaysMaxChars() throws JposException { return call("getSlpSidewaysMaxChars", () -> m_Service.getSlpSidewaysMaxChars()); }
	public int getSlpSidewaysMaxLines() throws JposException { return call("getSlpSidewaysMaxLines", () -> m_Service.getSlpSidewaysMaxLines()); }
	/**
	 * markFeed's one int is forwarded to both the lambda and run.
	 */
	public void markFeed(int p1) throws JposException { run("markFeed", () -> m_Service.markFeed(p1), p1); }
	/**
	 * All seven values keep their declared order in both lists, with the station first and the
	 * data string second. For example, printBarCode(2, "123", 101, 100, 400, -2, -13) gives run 2,
	 * "123", 101, 100, 400, -2, -13, with each int boxed as an Integer.
	 */
	public void printBarCode(int p1, String p2, int p3, int p4, int p5, int p6, int p7) throws JposException { run("printBarCode", () -> m_Service.printBarCode(p1, p2, p3, p4, p5, p6, p7), p1, p2, p3, p4, p5, p6, p7); }
	/**
	 * The station comes first and the file name second, followed by width and alignment, in the
	 * same order for run as for m_Service.
	 */
	public void printBitmap(int p1, String p2, int p3, int p4) throws JposException { run("printBitmap", () -> m_Service.printBitmap(p1, p2, p3, p4), p1, p2, p3, p4); }
	/**
	 * printImmediate and printNormal take a station int and then the text, which reaches run as
	 * is, null included.
	 */
	public void printImmediate(int p1, String p2) throws JposException { run("printImmediate", () -> m_Service.printImmediate(p1, p2), p1, p2); }
	public void printNormal(int p1, String p2) throws JposException { run("printNormal", () -> m_Service.printNormal(p1, p2), p1, p2); }
	/**
	 * Both strings are forwarded in order, and run receives three arguments: the station, the
	 * first string and the second string.
	 */
	public void printTwoNormal(int p1, String p2, String p3) throws JposException { run("printTwoNormal", () -> m_Service.printTwoNormal(p1, p2, p3), p1, p2, p3); }
	public void resetStatistics(String p1) throws JposException { run("resetStatistics", () -> m_Service.resetStatistics(p1), p1); }
	/**
	 * The (Object) cast keeps the statistics array as one argument instead of letting it serve as
	 * an Object... argument array. The service gets that same array to write into.
	 */
	public void retrieveStatistics(String[] p1) throws JposException { run("retrieveStatistics", () -> m_Service.retrieveStatistics(p1), (Object)p1); }
	/**
	 * rotatePrint forwards the station and the rotation in declared order to both the service and
	 * run.
	 */
	public void rotatePrint(int p1, int p2) throws JposException { run("rotatePrint", () -> m_Service.rotatePrint(p1, p2), p1, p2); }
	/**
	 * The async flag is boxed as a Boolean for run and passed as a primitive to the service.
	 */
	public void setAsyncMode(boolean p1) throws JposException { run("setAsyncMode", () -> m_Service.setAsyncMode(p1), p1); }
	/**
	 * The printer's setBitmap takes the bitmap number, then the station, then the file name. This
	 * differs from the display's setBitmap, which has no station, and run receives all five values
	 * in this printer order.
	 */
	public void setBitmap(int p1, int p2, String p3, int p4, int p5) throws JposException { run("setBitmap", () -> m_Service.setBitmap(p1, p2, p3, p4, p5), p1, p2, p3, p4, p5); }
	/**
	 * The notify value is forwarded as given, with no range check here.
	 */
	public void setCartridgeNotify(int p1) throws JposException { run("setCartridgeNotify", () -> m_Service.setCartridgeNotify(p1), p1); }
	public void setCharacterSet(int p1) throws JposException { run("setCharacterSet", () -> m_Service.setCharacterSet(p1), p1); }
	public void setFlagWhenIdle(boolean p1) throws JposException { run("setFlagWhenIdle", () -> m_Service.setFlagWhenIdle(p1), p1); }
	/**
	 * The current cartridge setters for the journal, receipt and slip are separate wrappers, each
	 * forwarding its one int.
	 */
	public void setJrnCurrentCartridge(int p1) throws JposException { run("setJrnCurrentCartridge", () -> m_Service.setJrnCurrentCartridge(p1), p1); }
	public void setJrnLetterQuality(boolean p1) throws JposException { run("setJrnLetterQuality", () -> m_Service.setJrnLetterQuality(p1), p1); }
	public void setJrnLineChars(int p1) throws JposException { run("setJrnLineChars", () -> m_Service.setJrnLineChars(p1), p1); }
	public void setJrnLineHeight(int p1) throws JposException { run("setJrnLineHeight", () -> m_Service.setJrnLineHeight(p1), p1); }
	public void setJrnLineSpacing(int p1) throws JposException { run("setJrnLineSpacing", () -> m_Service.setJrnLineSpacing(p1), p1); }
	/**
	 * setLogo forwards the location int and the data string in order.
	 */
	public void setLogo(int p1, String p2) throws JposException { run("setLogo", () -> m_Service.setLogo(p1, p2), p1, p2); }
	/**
	 * The map-character-set flag follows the usual boolean setter pattern.
	 */
	public void setMapCharacterSet(boolean p1) throws JposException { run("setMapCharacterSet", () -> m_Service.setMapCharacterSet(p1), p1); }
	/**
	 * The map mode int is passed once to the service and once to run.
	 */
	public void setMapMode(int p1) throws JposException { run("setMapMode", () -> m_Service.setMapMode(p1), p1); }
	public void setPowerNotify(int p1) throws JposException { run("setPowerNotify", () -> m_Service.setPowerNotify(p1), p1); }
	public void setRecCurrentCartridge(int p1) throws JposException { run("setRecCurrentCartridge", () -> m_Service.setRecCurrentCartridge(p1), p1); }
	public void setRecLetterQuality(boolean p1) throws JposException { run("setRecLetterQuality", () -> m_Service.setRecLetterQuality(p1), p1); }
	public void setRecLineChars(int p1) throws JposException { run("setRecLineChars", () -> m_Service.setRecLineChars(p1), p1); }
	public void setRecLineHeight(int p1) throws JposException { run("setRecLineHeight", () -> m_Service.setRecLineHeight(p1), p1); }
	public void setRecLineSpacing(int p1) throws JposException { run("setRecLineSpacing", () -> m_Service.setRecLineSpacing(p1), p1); }
	/**
	 * The rotate-special value is forwarded unchanged and boxed for run.
	 */
	public void setRotateSpecial(int p1) throws JposException { run("setRotateSpecial", () -> m_Service.setRotateSpecial(p1), p1); }
	public void setSlpCurrentCartridge(int p1) throws JposException { run("setSlpCurrentCartridge", () -> m_Service.setSlpCurrentCartridge(p1), p1); }
	public void setSlpLetterQuality(boolean p1) throws JposException { run("setSlpLetterQuality", () -> m_Service.setSlpLetterQuality(p1), p1); }
	/**
	 * Slip line chars, height and spacing each forward one int, just as the journal and receipt
	 * setters do.
	 */
	public void setSlpLineChars(int p1) throws JposException { run("setSlpLineChars", () -> m_Service.setSlpLineChars(p1), p1); }
	public void setSlpLineHeight(int p1) throws JposException { run("setSlpLineHeight", () -> m_Service.setSlpLineHeight(p1), p1); }
	public void setSlpLineSpacing(int p1) throws JposException { run("setSlpLineSpacing", () -> m_Service.setSlpLineSpacing(p1), p1); }
	/**
	 * transactionPrint passes the station and the control value in order, so run sees them as two
	 * Integer objects.
	 */
	public void transactionPrint(int p1, int p2) throws JposException { run("transactionPrint", () -> m_Service.transactionPrint(p1, p2), p1, p2); }
	/**
	 * The statistics string reaches both the lambda and run unchanged.
	 */
	public void updateStatistics(String p1) throws JposException { run("updateStatistics", () -> m_Service.updateStatistics(p1), p1); }
	/**
	 * validateData forwards the station and the data string in order, with the string passed to
	 * run as is.
	 */
	public void validateData(int p1, String p2) throws JposException { run("validateData", () -> m_Service.validateData(p1, p2), p1, p2); }
}
