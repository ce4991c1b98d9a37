/*
 * Forwards each MICRService18 method to the inherited m_Service, wrapping every one in the
 * inherited run or call. run is used for void methods and also receives their arguments after the
 * lambda. call is used for getters and returns their value directly. Each method passes a literal
 * equal to its own name.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.MICRService18;

/**
 * The trace service of the MICR: hands every call on to the entry's serviceClass and writes it.
 */
public class MICRTraceService extends BaseTraceService<MICRService18> implements MICRService18
{
	/**
	 * The timeout is the only argument and goes unchanged to both the lambda and run.
	 */
	public void beginInsertion(int p1) throws JposException { run("beginInsertion", () -> m_Service.beginInsertion(p1), p1); }
	public void beginRemoval(int p1) throws JposException { run("beginRemoval", () -> m_Service.beginRemoval(p1), p1); }
	/**
	 * Methods without arguments, such as clearInput, endInsertion and endRemoval, give run only
	 * the name and the lambda.
	 */
	public void clearInput() throws JposException { run("clearInput", () -> m_Service.clearInput()); }
	public void endInsertion() throws JposException { run("endInsertion", () -> m_Service.endInsertion()); }
	public void endRemoval() throws JposException { run("endRemoval", () -> m_Service.endRemoval()); }
	/**
	 * The String fields read from a check, such as the account, amount and bank number, pass
	 * through call unchanged. A null from the service is returned as null.
	 */
	public String getAccountNumber() throws JposException { return call("getAccountNumber", () -> m_Service.getAccountNumber()); }
	public String getAmount() throws JposException { return call("getAmount", () -> m_Service.getAmount()); }
	public boolean getAutoDisable() throws JposException { return call("getAutoDisable", () -> m_Service.getAutoDisable()); }
	public String getBankNumber() throws JposException { return call("getBankNumber", () -> m_Service.getBankNumber()); }
	public int getCapPowerReporting() throws JposException { return call("getCapPowerReporting", () -> m_Service.getCapPowerReporting()); }
	public boolean getCapStatisticsReporting() throws JposException { return call("getCapStatisticsReporting", () -> m_Service.getCapStatisticsReporting()); }
	public boolean getCapUpdateStatistics() throws JposException { return call("getCapUpdateStatistics", () -> m_Service.getCapUpdateStatistics()); }
	public boolean getCapValidationDevice() throws JposException { return call("getCapValidationDevice", () -> m_Service.getCapValidationDevice()); }
	/**
	 * Int properties such as the check type, country code and data count come back from call as
	 * plain ints.
	 */
	public int getCheckType() throws JposException { return call("getCheckType", () -> m_Service.getCheckType()); }
	public int getCountryCode() throws JposException { return call("getCountryCode", () -> m_Service.getCountryCode()); }
	public int getDataCount() throws JposException { return call("getDataCount", () -> m_Service.getDataCount()); }
	public boolean getDataEventEnabled() throws JposException { return call("getDataEventEnabled", () -> m_Service.getDataEventEnabled()); }
	public String getEPC() throws JposException { return call("getEPC", () -> m_Service.getEPC()); }
	public int getPowerNotify() throws JposException { return call("getPowerNotify", () -> m_Service.getPowerNotify()); }
	public int getPowerState() throws JposException { return call("getPowerState", () -> m_Service.getPowerState()); }
	public String getRawData() throws JposException { return call("getRawData", () -> m_Service.getRawData()); }
	public String getSerialNumber() throws JposException { return call("getSerialNumber", () -> m_Service.getSerialNumber()); }
	public String getTransitNumber() throws JposException { return call("getTransitNumber", () -> m_Service.getTransitNumber()); }
	public void resetStatistics(String p1) throws JposException { run("resetStatistics", () -> m_Service.resetStatistics(p1), p1); }
	/**
	 * The (Object) cast keeps the statistics array from being taken as run's own varargs array.
	 * The lambda passes the same array reference to the service.
	 */
	public void retrieveStatistics(String[] p1) throws JposException { run("retrieveStatistics", () -> m_Service.retrieveStatistics(p1), (Object)p1); }
	/**
	 * Boolean setters box their value for run and pass the primitive to m_Service.
	 */
	public void setAutoDisable(boolean p1) throws JposException { run("setAutoDisable", () -> m_Service.setAutoDisable(p1), p1); }
	/**
	 * The data event flag is forwarded once to the service and once to run, so both always see the
	 * same value.
	 */
	public void setDataEventEnabled(boolean p1) throws JposException { run("setDataEventEnabled", () -> m_Service.setDataEventEnabled(p1), p1); }
	public void setPowerNotify(int p1) throws JposException { run("setPowerNotify", () -> m_Service.setPowerNotify(p1), p1); }
	/**
	 * The statistics string is forwarded unchanged to both the lambda and run.
	 */
	public void updateStatistics(String p1) throws JposException { run("updateStatistics", () -> m_Service.updateStatistics(p1), p1); }
}
