package jp.co.calvanor.jpos180.ptr;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import standin.ModelPrinterDevice;

/**
 * Test helper: a jpos.xml with one entry per printer model stand-in (Ethernet on loopback), the
 * loader pointed at it. Call before the first control is opened (the loader reads it once per JVM).
 */
final class ModelPrinters
{
	private ModelPrinters()
	{
	}

	/**
	 * @param devices logical name to its stand-in; the logical name is "service class" or
	 *            "service class:suffix", the stand-in's model name is the PhysicalDevice
	 * @param props extra properties of an entry by logical name, name and value alternating
	 */
	static void useXml( Path dir, Map<String, ModelPrinterDevice> devices, Map<String, String[]> props ) throws Exception
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><JposEntries>");
		for (Map.Entry<String, ModelPrinterDevice> entry : devices.entrySet()) {
			String strName = entry.getKey();
			ModelPrinterDevice objDevice = entry.getValue();
			String strClass = strName.contains(":") ? strName.substring(0, strName.indexOf(':')) : strName;
			sb.append("<JposEntry logicalName=\"").append(strName).append("\">")
				.append("<creation factoryClass=\"jp.co.calvanor.jpos180.util.EpsonJposServiceInstanceFactory\" serviceClass=\"jp.co.calvanor.jpos180.ptr.")
				.append(strClass).append("\"/>")
				.append("<vendor name=\"v\" url=\"\"/><jpos category=\"POSPrinter\" version=\"1.8\"/><product description=\"d\" name=\"n\" url=\"\"/>")
				.append(POSPrinterTest.prop("PhysicalDevice", "TM-" + objDevice.getModel())).append(POSPrinterTest.prop("PortType", "3"))
				.append(POSPrinterTest.prop("PortName", "127.0.0.1"))
				.append(POSPrinterTest.prop("TcpSocketPort", String.valueOf(objDevice.getTcpPort())))
				.append(POSPrinterTest.prop("UdpSocketPort", String.valueOf(objDevice.getUdpPort())));
			String[] entryProps = props.getOrDefault(strName, new String[0]);
			for (int i = 0; i + 1 < entryProps.length; i += 2) {
				sb.append(POSPrinterTest.prop(entryProps[i], entryProps[i + 1]));
			}
			sb.append("</JposEntry>");
		}
		sb.append("</JposEntries>");
		Path xml = dir.resolve("jpos.xml");
		Files.writeString(xml, sb.toString());
		System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.SimpleXmlRegPopulator");
		System.setProperty("jpos.config.populatorFile", xml.toString());
		System.setProperty("jp.co.calvanor.statistics.dir", dir.resolve("statistics").toString());
	}
}
