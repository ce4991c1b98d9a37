package jp.co.calvanor.jposcommon.trace;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The trace output shared by every service; write does nothing while no stream is open.
 */
public class BaseTraceOutput
{
	private static EpsonTraceProperties m_Properties = null;
	private static PrintStream m_Stream = null;

	public static synchronized void setProperties( EpsonTraceProperties properties )
	{
		m_Properties = properties;
	}

	/**
	 * Opens the trace file of the properties for appending.
	 */
	public static synchronized void openStream() throws Exception
	{
		if (m_Properties == null || m_Properties.m_strTrace == null) {
			throw new IllegalStateException("No trace destination.");
		}
		m_Stream = new PrintStream(new FileOutputStream(m_Properties.m_strTrace, true), true, "UTF-8");
	}

	public static synchronized void write( String line )
	{
		if (m_Stream != null) {
			m_Stream.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line);
			m_Stream.flush();
		}
	}
}
