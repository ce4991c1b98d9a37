package jp.co.calvanor.jposcommon.trace;

import java.io.PrintStream;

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

	public static synchronized void openStream() throws Exception
	{
		throw new IllegalStateException("No trace destination.");
	}

	public static synchronized void write( String line )
	{
		if (m_Stream != null) {
			m_Stream.println(line);
			m_Stream.flush();
		}
	}
}
