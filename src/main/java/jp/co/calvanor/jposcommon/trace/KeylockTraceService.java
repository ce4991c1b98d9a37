/*
 * Forwards each KeylockService18 method to the inherited m_Service. Methods with results go
 * through call and void methods through run, which also receives the arguments, and each passes
 * its own method name as a literal.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.KeylockService18;

/**
 * The trace service of the Keylock: hands every call on to the entry's serviceClass and writes it.
 */
public class KeylockTraceService extends BaseTraceService<KeylockService18> implements KeylockService18
{
	public int getCapPowerReporting() throws JposException { return call("getCapPowerReporting", () -> m_Service.getCapPowerReporting()); }
	public boolean getCapStatisticsReporting() throws JposException { return call("getCapStatisticsReporting", () -> m_Service.getCapStatisticsReporting()); }
	public boolean getCapUpdateStatistics() throws JposException { return call("getCapUpdateStatistics", () -> m_Service.getCapUpdateStatistics()); }
	/**
	 * The key position comes back as the int that call yields, unchanged.
	 */
	public int getKeyPosition() throws JposException { return call("getKeyPosition", () -> m_Service.getKeyPosition()); }
	public int getPositionCount() throws JposException { return call("getPositionCount", () -> m_Service.getPositionCount()); }
	public int getPowerNotify() throws JposException { return call("getPowerNotify", () -> m_Service.getPowerNotify()); }
	public int getPowerState() throws JposException { return call("getPowerState", () -> m_Service.getPowerState()); }
	public void resetStatistics(String p1) throws JposException { run("resetStatistics", () -> m_Service.resetStatistics(p1), p1); }
	/**
	 * Without the cast, a String[] given to an Object... parameter would be spread into separate
	 * arguments. The cast keeps it as a single argument, while the service still gets the original
	 * array.
	 */
	public void retrieveStatistics(String[] p1) throws JposException { run("retrieveStatistics", () -> m_Service.retrieveStatistics(p1), (Object)p1); }
	public void setPowerNotify(int p1) throws JposException { run("setPowerNotify", () -> m_Service.setPowerNotify(p1), p1); }
	public void updateStatistics(String p1) throws JposException { run("updateStatistics", () -> m_Service.updateStatistics(p1), p1); }
	/**
	 * Both ints are forwarded in declared order, so waitForKeylockChange(1, 5000) gives run
	 * Integer 1 and then Integer 5000.
	 */
	public void waitForKeylockChange(int p1, int p2) throws JposException { run("waitForKeylockChange", () -> m_Service.waitForKeylockChange(p1, p2), p1, p2); }
}
