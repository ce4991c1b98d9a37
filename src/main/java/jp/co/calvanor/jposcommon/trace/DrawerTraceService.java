/*
 * Forwards each CashDrawerService18 method to the inherited m_Service. Void methods go through
 * run, with their arguments listed after the lambda, and methods with a result go through call.
 * Each is tagged with a literal equal to its method name.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.CashDrawerService18;

/**
 * The trace service of the CashDrawer: hands every call on to the entry's serviceClass and writes it.
 */
public class DrawerTraceService extends BaseTraceService<CashDrawerService18> implements CashDrawerService18
{
	/**
	 * Getters hand call only the name and a lambda, and they return call's result directly as an
	 * int or a boolean.
	 */
	public int getCapPowerReporting() throws JposException { return call("getCapPowerReporting", () -> m_Service.getCapPowerReporting()); }
	public boolean getCapStatisticsReporting() throws JposException { return call("getCapStatisticsReporting", () -> m_Service.getCapStatisticsReporting()); }
	public boolean getCapStatus() throws JposException { return call("getCapStatus", () -> m_Service.getCapStatus()); }
	public boolean getCapStatusMultiDrawerDetect() throws JposException { return call("getCapStatusMultiDrawerDetect", () -> m_Service.getCapStatusMultiDrawerDetect()); }
	public boolean getCapUpdateStatistics() throws JposException { return call("getCapUpdateStatistics", () -> m_Service.getCapUpdateStatistics()); }
	public boolean getDrawerOpened() throws JposException { return call("getDrawerOpened", () -> m_Service.getDrawerOpened()); }
	public int getPowerNotify() throws JposException { return call("getPowerNotify", () -> m_Service.getPowerNotify()); }
	public int getPowerState() throws JposException { return call("getPowerState", () -> m_Service.getPowerState()); }
	/**
	 * openDrawer takes no arguments, so run is given only the name and the lambda.
	 */
	public void openDrawer() throws JposException { run("openDrawer", () -> m_Service.openDrawer()); }
	public void resetStatistics(String p1) throws JposException { run("resetStatistics", () -> m_Service.resetStatistics(p1), p1); }
	/**
	 * The cast keeps the String[] as one argument to run instead of letting it serve as the
	 * varargs array. The lambda still gives the service the same array to fill.
	 */
	public void retrieveStatistics(String[] p1) throws JposException { run("retrieveStatistics", () -> m_Service.retrieveStatistics(p1), (Object)p1); }
	public void setPowerNotify(int p1) throws JposException { run("setPowerNotify", () -> m_Service.setPowerNotify(p1), p1); }
	public void updateStatistics(String p1) throws JposException { run("updateStatistics", () -> m_Service.updateStatistics(p1), p1); }
	/**
	 * All four ints reach m_Service and run in the same order. For example,
	 * waitForDrawerClose(2000, 500, 200, 3) gives run 2000, 500, 200, 3 boxed as Integer objects.
	 */
	public void waitForDrawerClose(int p1, int p2, int p3, int p4) throws JposException { run("waitForDrawerClose", () -> m_Service.waitForDrawerClose(p1, p2, p3, p4), p1, p2, p3, p4); }
}
