package jp.co.calvanor.jposcommon.statistics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

/**
 * Statistics counters of one device (physical device name and serial number), kept per device
 * category and keyed by statistic ID.
 *
 * setData adds to a counter. retrieve/update/resetStatistics follow the UnifiedPOS statistics
 * request and XML contract. saveStatisticsData writes the counters of a category to the device's
 * file in the folder given by the system property "jp.co.calvanor.statistics.dir" (default
 * ~/.jpos180/statistics); instance() reads that file again.
 *
 * isDataLock() is true when the device's file exists but could not be read: the counters it holds
 * are then not overwritten by saving, and the services keep the object open.
 *
 * The counters the device keeps itself are not read through the port: connectDevice keeps the port
 * and the answers come from the stored data.
 */
public class DeviceStatistics
{
	// 保存先フォルダのシステムプロパティ
	public static final String	PROP_DIR	= "jp.co.calvanor.statistics.dir";

	// 統計ID と UnifiedPOS の統計名
	private static final Object[][] STATISTICS = {
		{ "", 1012, "CommunicationErrorCount" },
		{ "POSPrinter", 2001, "BarcodePrintedCount" },
		{ "POSPrinter", 2002, "FormInsertionCount" },
		{ "POSPrinter", 2003, "HomeErrorCount" },
		{ "POSPrinter", 2004, "JournalCharacterPrintedCount" },
		{ "POSPrinter", 2005, "JournalLinePrintedCount" },
		{ "POSPrinter", 2006, "MaximumTempReachedCount" },
		{ "POSPrinter", 2007, "NVRAMWriteCount" },
		{ "POSPrinter", 2008, "PaperCutCount" },
		{ "POSPrinter", 2009, "FailedPaperCutCount" },
		{ "POSPrinter", 2010, "PrinterFaultCount" },
		{ "POSPrinter", 2011, "PrintSideChangeCount" },
		{ "POSPrinter", 2012, "FailedPrintSideChangeCount" },
		{ "POSPrinter", 2013, "ReceiptCharacterPrintedCount" },
		{ "POSPrinter", 2014, "ReceiptLinePrintedCount" },
		{ "POSPrinter", 2015, "ReceiptLineFeedCount" },
		{ "POSPrinter", 2016, "ReceiptCoverOpenCount" },
		{ "POSPrinter", 2017, "SlipCharacterPrintedCount" },
		{ "POSPrinter", 2018, "SlipLinePrintedCount" },
		{ "POSPrinter", 2019, "SlipLineFeedCount" },
		{ "POSPrinter", 2020, "SlipCoverOpenCount" },
		{ "POSPrinter", 2021, "StampFiredCount" },
		{ "MICR", 3001, "GoodReadCount" },
		{ "MICR", 3002, "FailedReadCount" },
		{ "MICR", 3003, "FailedDataParseCount" },
		{ "CheckScanner", 4001, "GoodScanCount" },
		{ "CheckScanner", 4002, "FailedScanCount" },
		{ "LineDisplay", 5001, "OnlineTransitionCount" },
		{ "CashDrawer", 6001, "DrawerGoodOpenCount" },
		{ "CashDrawer", 6002, "DrawerFailedOpenCount" },
		{ "MSR", 8001, "GoodReadCount" },
		{ "MSR", 8002, "FailedReadCount" },
		{ "MSR", 8003, "UnreadableCardCount" },
	};

	private String	m_strPhysicalDeviceName;
	private String	m_strSerialNumber;
	private File	m_File;
	private boolean	m_bDataLock = false;
	private String	m_strInstallationDate;

	// init の引数
	private int		m_iServiceVersion = 0;
	private String	m_strManufacturerName = "";
	private String	m_strModelName = "";
	private String	m_strFirmwareRevision = "";
	private int		m_iPortType = -1;

	// 接続中のポート
	private IComm	m_Port = null;

	// "カテゴリ.ID" → 値
	private Map<String, Integer>	m_Counters = new HashMap<String, Integer>();
	// "カテゴリ.ID.キー" → updateProp の値
	private Map<String, Object>		m_Props = new HashMap<String, Object>();

	private DeviceStatistics( String physicalDeviceName, String serialNumber )
	{
		m_strPhysicalDeviceName = (physicalDeviceName == null) ? "" : physicalDeviceName;
		m_strSerialNumber = (serialNumber == null) ? "" : serialNumber;
		String dir = System.getProperty(PROP_DIR,
				System.getProperty("user.home") + File.separator + ".jpos180" + File.separator + "statistics");
		String name = (m_strPhysicalDeviceName + "_" + m_strSerialNumber).replaceAll("[^A-Za-z0-9._-]", "_");
		m_File = new File(dir, name + ".properties");
		m_strInstallationDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * The statistics of a device, with the counters saved for it before.
	 */
	public static DeviceStatistics instance( String category, String physicalDeviceName, String serialNumber )
	{
		DeviceStatistics statistics = new DeviceStatistics(physicalDeviceName, serialNumber);
		if (statistics.m_File.exists()) {
			try {
				Properties saved = statistics.load();
				for (String key : saved.stringPropertyNames()) {
					if (key.equals("InstallationDate")) {
						statistics.m_strInstallationDate = saved.getProperty(key);
					}
					else {
						statistics.m_Counters.put(key, Integer.valueOf(saved.getProperty(key)));
					}
				}
			} catch (Exception e) {
				statistics.m_Counters.clear();
				statistics.m_bDataLock = true;
			}
		}
		return statistics;
	}

	public synchronized void init( int serviceVersion, String manufacturerName, String modelName, String firmwareRevision,
			String s5, String s6, int portType ) throws JposException
	{
		m_iServiceVersion = serviceVersion;
		m_strManufacturerName = manufacturerName;
		m_strModelName = modelName;
		m_strFirmwareRevision = firmwareRevision;
		m_iPortType = portType;
	}

	/**
	 * Adds value to the counter.
	 */
	public synchronized void setData( String category, int statisticId, int value )
	{
		String key = category + "." + statisticId;
		Integer old = m_Counters.get(key);
		m_Counters.put(key, ((old == null) ? 0 : old.intValue()) + value);
	}

	public synchronized boolean isDataLock()
	{
		return m_bDataLock;
	}

	public synchronized void connectDevice( String portName, int portType, IComm port, JposEntry entry ) throws JposException
	{
		m_Port = port;
	}

	public synchronized void disconnectDevice()
	{
		m_Port = null;
	}

	public synchronized void disconnectALLDevice() throws JposException
	{
		m_Port = null;
	}

	/**
	 * Drops the port; the counters stay and init may be called again.
	 */
	public synchronized void close()
	{
		m_Port = null;
	}

	/**
	 * Writes the counters of the category to the device's file, keeping those of other categories.
	 */
	public synchronized void saveStatisticsData( String category ) throws JposException
	{
		try {
			Properties saved = m_File.exists() ? load() : new Properties();
			saved.setProperty("InstallationDate", m_strInstallationDate);
			for (Map.Entry<String, Integer> counter : m_Counters.entrySet()) {
				String key = counter.getKey();
				if (key.startsWith(category + ".") && isAllowed(key, "Save")) {
					saved.setProperty(key, counter.getValue().toString());
				}
			}
			m_File.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(m_File);
			try {
				saved.store(out, "Statistics of " + m_strPhysicalDeviceName + " " + m_strSerialNumber);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Statistics could not be saved.");
		}
	}

	/**
	 * The UnifiedPOS statistics XML of the requested statistics ("" all, "U_" all UnifiedPOS-defined,
	 * "M_" all manufacturer-defined, or a comma-separated list of names; an unknown name gets an
	 * empty value).
	 */
	public synchronized String retrieveStatistics( String category, String request ) throws JposException
	{
		String upos = (m_iServiceVersion / 1000000) + "." + (m_iServiceVersion / 1000 % 1000);
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<UPOSStat version=\"").append(upos).append(".0\" ");
		xml.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
		xml.append("xsi:noNamespaceSchemaLocation=\"UPOSStat.xsd\">\n");
		xml.append("<Equipment>\n");
		xml.append("<UnifiedPOSVersion>").append(upos).append("</UnifiedPOSVersion>\n");
		xml.append("<DeviceCategory UPOS=\"").append(escape(category)).append("\"/>\n");
		element(xml, "ManufacturerName", m_strManufacturerName);
		element(xml, "ModelName", m_strModelName);
		element(xml, "SerialNumber", m_strSerialNumber);
		element(xml, "FirmwareRevision", m_strFirmwareRevision);
		element(xml, "Interface", getInterface());
		element(xml, "InstallationDate", m_strInstallationDate);
		xml.append("</Equipment>\n");
		for (String name : split(request)) {
			List<Integer> ids = select(category, name, "Retrieve");
			if (ids == null) {
				xml.append("<Parameter>\n");
				element(xml, "Name", name);
				element(xml, "Value", "");
				xml.append("</Parameter>\n");
				continue;
			}
			for (Integer id : ids) {
				Integer value = m_Counters.get(category + "." + id);
				xml.append("<Parameter>\n");
				element(xml, "Name", getName(category, id));
				element(xml, "Value", (value == null) ? "0" : value.toString());
				xml.append("</Parameter>\n");
			}
		}
		xml.append("</UPOSStat>\n");
		return xml.toString();
	}

	/**
	 * Sets the statistics of "name=value,..." (name as in retrieveStatistics).
	 */
	public synchronized void updateStatistics( String category, String request ) throws JposException
	{
		Map<Integer, Integer> values = new TreeMap<Integer, Integer>();
		for (String pair : split(request)) {
			int iEqual = pair.indexOf('=');
			List<Integer> ids = (iEqual < 0) ? null : select(category, pair.substring(0, iEqual).trim(), "Update");
			if (ids == null) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, JposConst.JPOS_ESTATS_ERROR,
						"Cannot update the statistic: " + pair);
			}
			int value;
			try {
				value = Integer.parseInt(pair.substring(iEqual + 1).trim());
			} catch (NumberFormatException e) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Illegal statistic value: " + pair);
			}
			for (Integer id : ids) {
				values.put(id, value);
			}
		}
		for (Map.Entry<Integer, Integer> value : values.entrySet()) {
			m_Counters.put(category + "." + value.getKey(), value.getValue());
		}
	}

	/**
	 * Sets the statistics of the request (as in retrieveStatistics) to zero.
	 */
	public synchronized void resetStatistics( String category, String request ) throws JposException
	{
		StringBuilder update = new StringBuilder();
		for (String name : split(request)) {
			if (select(category, name, "Reset") == null) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, JposConst.JPOS_ESTATS_ERROR,
						"Cannot reset the statistic: " + name);
			}
			update.append(name).append("=0,");
		}
		updateStatistics(category, update.toString());
	}

	public synchronized void updateProp( String category, int statisticId, String key, String value )
	{
		m_Props.put(category + "." + statisticId + "." + key, value);
	}

	public synchronized void updateProp( String category, int statisticId, String key, boolean value )
	{
		m_Props.put(category + "." + statisticId + "." + key, Boolean.valueOf(value));
	}

	// カンマ区切りの要求; 空の要求は "" (全統計) ひとつ
	private static List<String> split( String request )
	{
		List<String> names = new ArrayList<String>();
		for (String name : ((request == null) ? "" : request).split(",")) {
			if (name.trim().length() > 0) {
				names.add(name.trim());
			}
		}
		if (names.isEmpty()) {
			names.add("");
		}
		return names;
	}

	/**
	 * The IDs of the category that a name selects and that the operation (updateProp key) allows;
	 * null for a name that selects none.
	 */
	private List<Integer> select( String category, String name, String operation )
	{
		List<Integer> ids = new ArrayList<Integer>();
		// 製造元定義の統計はない
		if (name.equals("M_")) {
			return ids;
		}
		for (Object[] statistic : STATISTICS) {
			String owner = (String)statistic[0];
			Integer id = (Integer)statistic[1];
			if ((owner.length() == 0 || owner.equals(category))
					&& (name.length() == 0 || name.equals("U_") || name.equals(statistic[2]))
					&& isAllowed(category + "." + id, operation)) {
				ids.add(id);
			}
		}
		return (ids.isEmpty() && name.length() > 0 && !name.equals("U_")) ? null : ids;
	}

	private boolean isAllowed( String key, String operation )
	{
		return !Boolean.FALSE.equals(m_Props.get(key + "." + operation));
	}

	private static String getName( String category, int statisticId )
	{
		for (Object[] statistic : STATISTICS) {
			if (((Integer)statistic[1]).intValue() == statisticId) {
				return (String)statistic[2];
			}
		}
		return category + "_" + statisticId;
	}

	// CommConst のポート種別 → UnifiedPOS の Interface
	private String getInterface()
	{
		switch (m_iPortType) {
			case CommConst.SERIAL:		return "RS232";
			case CommConst.LPT:		return "Centronics";
			case CommConst.USB:		return "USB";
			case CommConst.ETHERNET:		return "Ethernet";
			case CommConst.WIRELESS:		return "Wireless";
			default:	return "";
		}
	}

	private Properties load() throws Exception
	{
		Properties saved = new Properties();
		InputStream in = new FileInputStream(m_File);
		try {
			saved.load(in);
		} finally {
			in.close();
		}
		return saved;
	}

	private static void element( StringBuilder xml, String name, String value )
	{
		xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append(">\n");
	}

	private static String escape( String value )
	{
		return (value == null) ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
