package jp.co.calvanor.jposcommon.trace;

import java.util.Enumeration;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceLoader;

/**
 * The trace settings: the output file named by the "Trace" property (EpsonKeyConst.VAL_TRACE) of an
 * entry in jpos.xml. The first entry found that holds it sets the trace of every device.
 */
public class EpsonTraceProperties
{
	// トレースの出力先
	String m_strTrace = null;

	public EpsonTraceProperties()
	{
	}

	/**
	 * Reads the trace output from the JavaPOS entry registry; throws JposException when no entry
	 * holds one.
	 */
	public void getTraceProperties() throws JposException
	{
		Enumeration entries = JposServiceLoader.getManager().getEntryRegistry().getEntries();
		while (entries.hasMoreElements()) {
			JposEntry entry = (JposEntry)entries.nextElement();
			Object trace = entry.getPropertyValue("Trace");
			if (trace != null && trace.toString().length() > 0) {
				m_strTrace = trace.toString();
				return;
			}
		}
		throw new JposException(JposConst.JPOS_E_NOEXIST, "No trace settings.");
	}
}
