/*
 * Maps printer counters to numeric statistic IDs and writes them into a DeviceStatistics store
 * under a category. Per-station setters choose the ID from the station code (1 journal, 2 receipt,
 * 4 slip) and silently drop any code they have no case for.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;
import jp.co.calvanor.jposcommon.statistics.StatisticsConst;

public class PrinterStatistics implements StatisticsConst{
    //Device Statistics
    protected DeviceStatistics m_objDeviceStatistics = null;
    //Category
    protected String m_strCategory   = null;

	public PrinterStatistics() {
	}

	public void setDeviceStatistics(DeviceStatistics deviceStatistics) {
		m_objDeviceStatistics = deviceStatistics;
	}
	
	public void setCategory(String strCategory) {
		m_strCategory = strCategory;
	}

	/**
	 * Records the printed line count as getLinePrint() plus one; paper cuts are counted without a
	 * station.
	 */
	public void setForPrintMethod(int station, IPrintStatistics statistics) {
		setCharacterPrintedCount(station, statistics.getChars());
		setLinePrintedCount(station, statistics.getLinePrint() + 1);
		setLineFeedCount(station, statistics.getLineFeed());
		setPaperCutCount(statistics.getPaperCut());
	}

	/**
	 * There is no journal case, so journal line feeds are ignored here.
	 */
	public void setLineFeedCount(int station, int count) {
		switch (station) {
		case 2: //Receipt
			setData(2015, count);
			break;
		case 4: //Slip
			setData(2019, count);
			break;
		}
	}

	public void setLinePrintedCount(int station, int count) {
		switch (station) {
		case 1: //Journal
			setData(2005, count);
			break;
		case 2: //Receipt
			setData(2014, count);
			break;
		case 4: //Slip
			setData(2018, count);
			break;
		}
	}

	public void setCharacterPrintedCount(int station, int count) {
		switch (station) {
		case 1: //Journal
			setData(2004, count);
			break;
		case 2: //Receipt
			setData(2013, count);
			break;
		case 4: //Slip
			setData(2017, count);
			break;
		}
	}

	/**
	 * The station argument is not used; every station shares ID 2001.
	 */
	public void setBarcodePrintedCount(int station, int count) {
		setData(2001, count);
	}

	public void setFormInsertionCount(int count) {
		setData(2002, count);
	}

	public void setHomeErrorCount(int count) {
		setData(2003, count);
	}

	public void setMaxTempCount(int count) {
		setData(2006, count);
	}

	public void setNVWriteCount(int count) {
		setData(2007, count);
	}

	public void setPaperCutCount(int count) {
		setData(2008, count);
	}

	public void setFailedPaperCutCount(int count) {
		setData(2009, count);
	}

	public void setPrinterFaultCount(int count) {
		setData(2010, count);
	}

	public void setPrintSideChangeCount(int count) {
		setData(2011, count);
	}

	public void setFailedPrintSideChangeCount(int count) {
		setData(2012, count);
	}

	/**
	 * As with line feeds, only receipt and slip have IDs here.
	 */
	public void setCoverOpenCount(int station, int count) {
		switch (station) {
		case 2: //Receipt
			setData(2016, count);
			break;
		case 4: //Slip
			setData(2020, count);
			break;
		}
	}

	/**
	 * The station is ignored, as it is for barcodes.
	 */
	public void setStampFireCount(int station, int count) {
		setData(2021, count);
	}
    
    /**
     * Writes are dropped until setDeviceStatistics supplies a store. setCategory should be called
     * first, or the category passed on is null.
     */
    public void setData(int index,int iData ) {
        if(m_objDeviceStatistics!=null) {
            m_objDeviceStatistics.setData(m_strCategory,index,iData);
        }
    }
   
}
