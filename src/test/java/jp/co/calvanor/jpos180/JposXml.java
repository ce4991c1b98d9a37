package jp.co.calvanor.jpos180;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: writes a jpos.xml with the given entries to a temp folder and points the JavaPOS
 * config loader at it. The loader reads its file once per JVM (surefire forks one per test class),
 * so call it before the first control is opened.
 */
public final class JposXml
{
	private JposXml()
	{
	}

	/**
	 * One JposEntry for the factory.
	 * @param props property names and values, alternating
	 */
	public static String entry(String logicalName, String serviceClass, String category, String... props)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<JposEntry logicalName=\"").append(logicalName).append("\">\n")
			.append(" <creation factoryClass=\"jp.co.calvanor.jpos180.util.EpsonJposServiceInstanceFactory\" serviceClass=\"")
			.append(serviceClass).append("\"/>\n")
			.append(" <vendor name=\"test\" url=\"\"/>\n <jpos category=\"").append(category).append("\" version=\"1.8\"/>\n")
			.append(" <product description=\"").append(logicalName).append("\" name=\"").append(logicalName)
			.append("\" url=\"\"/>\n");
		for (int i = 0; i + 1 < props.length; i += 2) {
			sb.append(" <prop name=\"").append(props[i]).append("\" type=\"String\" value=\"").append(props[i + 1])
				.append("\"/>\n");
		}
		return sb.append("</JposEntry>\n").toString();
	}

	/**
	 * Writes the entries to a new temp folder's jpos.xml and sets the loader's system properties.
	 * @return the file
	 */
	public static Path use(String... entries) throws IOException
	{
		Path xml = Files.createTempDirectory("jposxml").resolve("jpos.xml");
		Files.writeString(xml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<JposEntries>\n" + String.join("", entries)
			+ "</JposEntries>\n");
		System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.SimpleXmlRegPopulator");
		System.setProperty("jpos.config.populatorFile", xml.toString());
		return xml;
	}
}
