/*
 * Plain public-field holder grouping a station, process ID, output ID and timeout.
 */
package jp.co.calvanor.jpos180.ptr;

public class PendingDataInfo {
    public int m_iStation;
    public int m_iProcessID;
    public int m_iOutputID;
    public long m_lTimeout;
}
