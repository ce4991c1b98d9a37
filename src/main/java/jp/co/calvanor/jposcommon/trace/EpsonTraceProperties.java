package jp.co.calvanor.jposcommon.trace;

import jpos.JposConst;
import jpos.JposException;

/**
 * The trace settings.
 */
public class EpsonTraceProperties
{
	public EpsonTraceProperties()
	{
	}

	/**
	 * Throws JposException when no trace is set up.
	 */
	public void getTraceProperties() throws JposException
	{
		throw new JposException(JposConst.JPOS_E_NOEXIST, "No trace settings.");
	}
}
