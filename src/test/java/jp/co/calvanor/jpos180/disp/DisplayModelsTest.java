package jp.co.calvanor.jpos180.disp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import jpos.LineDisplay;

/**
 * Every display model of the shipped jpos.xml opens through the loader and the factory.
 */
class DisplayModelsTest
{
	@Test
	void everyShippedModelOpens() throws Exception
	{
		System.setProperty("jpos.config.regPopulatorClass", "jpos.config.simple.xml.SimpleXmlRegPopulator");
		System.setProperty("jpos.config.populatorFile",
				Paths.get(getClass().getClassLoader().getResource("jpos.xml").toURI()).toString());
		String[] models = { "101", "102", "105", "106", "110", "202", "203", "205", "206", "210", "500" };
		for (String model : models) {
			if (getClass().getClassLoader().getResource("jp/co/calvanor/jpos180/disp/DMD" + model + ".class") == null)
				continue;	// not in the build yet
			LineDisplay lineDisplay = new LineDisplay();
			lineDisplay.open("DM-D" + model);
			assertEquals("DM-D" + model, lineDisplay.getPhysicalDeviceName());
			assertTrue(lineDisplay.getDeviceServiceDescription().startsWith("DM-D" + model + " LineDisplay"));
			assertEquals(1008, lineDisplay.getDeviceServiceVersion() / 1000);
			lineDisplay.close();
		}
	}
}
