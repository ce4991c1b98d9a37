package jp.co.calvanor.jposcommon.statistics;

import jp.co.calvanor.jpos180.comm.IComm;

import jpos.JposException;
import jpos.config.JposEntry;

/**
 * Statistics counters of one device (SKELETON: to be completed).
 */
public class DeviceStatistics
{
	public static DeviceStatistics instance( String category, String physicalDeviceName, String serialNumber )
	{
		return new DeviceStatistics();
	}

	public void init( int serviceVersion, String manufacturerName, String modelName, String firmwareRevision,
			String s5, String s6, int portType ) throws JposException
	{
	}

	public void setData( String category, int statisticId, int value )
	{
	}

	public boolean isDataLock()
	{
		return false;
	}

	public void connectDevice( String portName, int portType, IComm port, JposEntry entry ) throws JposException
	{
	}

	public void disconnectDevice()
	{
	}

	public void disconnectALLDevice() throws JposException
	{
	}

	public void close()
	{
	}

	public void saveStatisticsData( String category ) throws JposException
	{
	}

	public String retrieveStatistics( String category, String request ) throws JposException
	{
		return "";
	}

	public void updateStatistics( String category, String request ) throws JposException
	{
	}

	public void resetStatistics( String category, String request ) throws JposException
	{
	}

	public void updateProp( String category, int statisticId, String key, String value )
	{
	}

	public void updateProp( String category, int statisticId, String key, boolean value )
	{
	}
}
