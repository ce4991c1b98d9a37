package javax.comm;

import java.util.EventObject;

/**
 * Stand-in for the javax.comm API (no registry serves it); see CommPortIdentifier.
 */
public class ParallelPortEvent extends EventObject
{
	public static final int PAR_EV_ERROR = 1;
	public static final int PAR_EV_BUFFER = 2;

	private int m_iEventType;

	public ParallelPortEvent(ParallelPort source, int iEventType)
	{
		super(source);
		m_iEventType = iEventType;
	}

	public int getEventType()
	{
		return m_iEventType;
	}
}
