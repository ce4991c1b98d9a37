/*
 * Forwards each MSRService18 method to the inherited m_Service. Getters go through call, which
 * returns their value unchanged, and void methods go through run, which receives the name, a
 * lambda and the arguments in order. The literal always equals the method name, and this class
 * holds no state of its own.
 */
package jp.co.calvanor.jposcommon.trace;

import jpos.JposException;
import jpos.services.MSRService18;

/**
 * The trace service of the MSR: hands every call on to the entry's serviceClass and writes it.
 */
public class MSRTraceService extends BaseTraceService<MSRService18> implements MSRService18
{
	public void clearInput() throws JposException { run("clearInput", () -> m_Service.clearInput()); }
	/**
	 * The card's String fields pass through call exactly as the service returns them.
	 */
	public String getAccountNumber() throws JposException { return call("getAccountNumber", () -> m_Service.getAccountNumber()); }
	public boolean getAutoDisable() throws JposException { return call("getAutoDisable", () -> m_Service.getAutoDisable()); }
	/**
	 * The ISO and JIS capability getters are separate one-line forwards, so each has its own name
	 * literal for call.
	 */
	public boolean getCapISO() throws JposException { return call("getCapISO", () -> m_Service.getCapISO()); }
	public boolean getCapJISOne() throws JposException { return call("getCapJISOne", () -> m_Service.getCapJISOne()); }
	public boolean getCapJISTwo() throws JposException { return call("getCapJISTwo", () -> m_Service.getCapJISTwo()); }
	public int getCapPowerReporting() throws JposException { return call("getCapPowerReporting", () -> m_Service.getCapPowerReporting()); }
	public boolean getCapStatisticsReporting() throws JposException { return call("getCapStatisticsReporting", () -> m_Service.getCapStatisticsReporting()); }
	public boolean getCapTransmitSentinels() throws JposException { return call("getCapTransmitSentinels", () -> m_Service.getCapTransmitSentinels()); }
	public boolean getCapUpdateStatistics() throws JposException { return call("getCapUpdateStatistics", () -> m_Service.getCapUpdateStatistics()); }
	public int getDataCount() throws JposException { return call("getDataCount", () -> m_Service.getDataCount()); }
	public boolean getDataEventEnabled() throws JposException { return call("getDataEventEnabled", () -> m_Service.getDataEventEnabled()); }
	public boolean getDecodeData() throws JposException { return call("getDecodeData", () -> m_Service.getDecodeData()); }
	/**
	 * The error reporting type is returned as the int that call yields.
	 */
	public int getErrorReportingType() throws JposException { return call("getErrorReportingType", () -> m_Service.getErrorReportingType()); }
	/**
	 * The expiration date and the name fields that follow are each a String getter with no
	 * arguments, so call gets only the name and the lambda.
	 */
	public String getExpirationDate() throws JposException { return call("getExpirationDate", () -> m_Service.getExpirationDate()); }
	public String getFirstName() throws JposException { return call("getFirstName", () -> m_Service.getFirstName()); }
	public String getMiddleInitial() throws JposException { return call("getMiddleInitial", () -> m_Service.getMiddleInitial()); }
	public boolean getParseDecodeData() throws JposException { return call("getParseDecodeData", () -> m_Service.getParseDecodeData()); }
	public int getPowerNotify() throws JposException { return call("getPowerNotify", () -> m_Service.getPowerNotify()); }
	public int getPowerState() throws JposException { return call("getPowerState", () -> m_Service.getPowerState()); }
	public String getServiceCode() throws JposException { return call("getServiceCode", () -> m_Service.getServiceCode()); }
	public String getSuffix() throws JposException { return call("getSuffix", () -> m_Service.getSuffix()); }
	public String getSurname() throws JposException { return call("getSurname", () -> m_Service.getSurname()); }
	public String getTitle() throws JposException { return call("getTitle", () -> m_Service.getTitle()); }
	/**
	 * Track data getters return byte arrays, so call's result type here is byte[]. The reference
	 * is returned exactly as call gives it.
	 */
	public byte[] getTrack1Data() throws JposException { return call("getTrack1Data", () -> m_Service.getTrack1Data()); }
	public byte[] getTrack1DiscretionaryData() throws JposException { return call("getTrack1DiscretionaryData", () -> m_Service.getTrack1DiscretionaryData()); }
	public byte[] getTrack2Data() throws JposException { return call("getTrack2Data", () -> m_Service.getTrack2Data()); }
	public byte[] getTrack2DiscretionaryData() throws JposException { return call("getTrack2DiscretionaryData", () -> m_Service.getTrack2DiscretionaryData()); }
	/**
	 * Track 3 and track 4 use the same pattern as tracks 1 and 2; only the literal and the service
	 * method change.
	 */
	public byte[] getTrack3Data() throws JposException { return call("getTrack3Data", () -> m_Service.getTrack3Data()); }
	public byte[] getTrack4Data() throws JposException { return call("getTrack4Data", () -> m_Service.getTrack4Data()); }
	/**
	 * The tracks-to-read value is an int getter, paired with setTracksToRead further down.
	 */
	public int getTracksToRead() throws JposException { return call("getTracksToRead", () -> m_Service.getTracksToRead()); }
	public boolean getTransmitSentinels() throws JposException { return call("getTransmitSentinels", () -> m_Service.getTransmitSentinels()); }
	public void resetStatistics(String p1) throws JposException { run("resetStatistics", () -> m_Service.resetStatistics(p1), p1); }
	/**
	 * The cast stops an Object... parameter from taking the String[] as its argument array, which
	 * would make each statistic name a separate argument. The service receives the array itself.
	 */
	public void retrieveStatistics(String[] p1) throws JposException { run("retrieveStatistics", () -> m_Service.retrieveStatistics(p1), (Object)p1); }
	public void setAutoDisable(boolean p1) throws JposException { run("setAutoDisable", () -> m_Service.setAutoDisable(p1), p1); }
	public void setDataEventEnabled(boolean p1) throws JposException { run("setDataEventEnabled", () -> m_Service.setDataEventEnabled(p1), p1); }
	/**
	 * The decode flag is boxed as a Boolean for run and passed as a primitive to m_Service.
	 */
	public void setDecodeData(boolean p1) throws JposException { run("setDecodeData", () -> m_Service.setDecodeData(p1), p1); }
	/**
	 * A single int is forwarded, and run receives it as an Integer.
	 */
	public void setErrorReportingType(int p1) throws JposException { run("setErrorReportingType", () -> m_Service.setErrorReportingType(p1), p1); }
	public void setParseDecodeData(boolean p1) throws JposException { run("setParseDecodeData", () -> m_Service.setParseDecodeData(p1), p1); }
	public void setPowerNotify(int p1) throws JposException { run("setPowerNotify", () -> m_Service.setPowerNotify(p1), p1); }
	/**
	 * Whatever int the caller gives reaches both the service and run, because this class checks no
	 * ranges.
	 */
	public void setTracksToRead(int p1) throws JposException { run("setTracksToRead", () -> m_Service.setTracksToRead(p1), p1); }
	/**
	 * The sentinel flag follows the same boolean setter pattern as setDecodeData.
	 */
	public void setTransmitSentinels(boolean p1) throws JposException { run("setTransmitSentinels", () -> m_Service.setTransmitSentinels(p1), p1); }
	/**
	 * The statistics string goes through to both the lambda and run unchanged.
	 */
	public void updateStatistics(String p1) throws JposException { run("updateStatistics", () -> m_Service.updateStatistics(p1), p1); }
}
