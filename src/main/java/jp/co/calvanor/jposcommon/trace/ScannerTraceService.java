/*
 * Implements the Scanner-specific ScannerService18 methods as one-line forwards to the wrapped
 * m_Service. Each real call is wrapped in a lambda and handed, with the method's name, to the
 * inherited run when there is no result or to call when there is one. The call's return type
 * follows the lambda. Any argument is passed after the lambda so it travels with the name; getters
 * pass none.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.ScannerService18;

/**
 * The trace service of the Scanner: hands every call on to the entry's serviceClass and writes it.
 */
public class ScannerTraceService extends BaseTraceService<ScannerService18> implements ScannerService18
{
	/**
	 * Void methods go through run, and the lambda holds back the actual service call until run
	 * invokes it.
	 */
	public void clearInput() throws JposException { run("clearInput", () -> m_Service.clearInput()); }
	public boolean getAutoDisable() throws JposException { return call("getAutoDisable", () -> m_Service.getAutoDisable()); }
	public int getCapPowerReporting() throws JposException { return call("getCapPowerReporting", () -> m_Service.getCapPowerReporting()); }
	public boolean getCapStatisticsReporting() throws JposException { return call("getCapStatisticsReporting", () -> m_Service.getCapStatisticsReporting()); }
	public boolean getCapUpdateStatistics() throws JposException { return call("getCapUpdateStatistics", () -> m_Service.getCapUpdateStatistics()); }
	public int getDataCount() throws JposException { return call("getDataCount", () -> m_Service.getDataCount()); }
	public boolean getDataEventEnabled() throws JposException { return call("getDataEventEnabled", () -> m_Service.getDataEventEnabled()); }
	public boolean getDecodeData() throws JposException { return call("getDecodeData", () -> m_Service.getDecodeData()); }
	public int getPowerNotify() throws JposException { return call("getPowerNotify", () -> m_Service.getPowerNotify()); }
	public int getPowerState() throws JposException { return call("getPowerState", () -> m_Service.getPowerState()); }
	public byte[] getScanData() throws JposException { return call("getScanData", () -> m_Service.getScanData()); }
	public byte[] getScanDataLabel() throws JposException { return call("getScanDataLabel", () -> m_Service.getScanDataLabel()); }
	public int getScanDataType() throws JposException { return call("getScanDataType", () -> m_Service.getScanDataType()); }
	/**
	 * Setters and statistics methods pass their argument after the lambda, so it reaches run
	 * together with the method name.
	 */
	public void resetStatistics(String p1) throws JposException { run("resetStatistics", () -> m_Service.resetStatistics(p1), p1); }
	/**
	 * The cast to Object makes the String array a single argument. Passed bare to an Object
	 * varargs parameter, a String[] would itself be taken as the argument array, and its elements
	 * would arrive as separate arguments.
	 */
	public void retrieveStatistics(String[] p1) throws JposException { run("retrieveStatistics", () -> m_Service.retrieveStatistics(p1), (Object)p1); }
	public void setAutoDisable(boolean p1) throws JposException { run("setAutoDisable", () -> m_Service.setAutoDisable(p1), p1); }
	public void setDataEventEnabled(boolean p1) throws JposException { run("setDataEventEnabled", () -> m_Service.setDataEventEnabled(p1), p1); }
	public void setDecodeData(boolean p1) throws JposException { run("setDecodeData", () -> m_Service.setDecodeData(p1), p1); }
	public void setPowerNotify(int p1) throws JposException { run("setPowerNotify", () -> m_Service.setPowerNotify(p1), p1); }
	public void updateStatistics(String p1) throws JposException { run("updateStatistics", () -> m_Service.updateStatistics(p1), p1); }
}
