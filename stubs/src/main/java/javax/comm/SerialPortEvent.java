/*
 * Carries one serial port event, which is its type code and, for line changes, the old and new
 * values.
 */
package javax.comm;

import java.util.EventObject;

/**
 * Stand-in for the javax.comm API (no registry serves it); see CommPortIdentifier.
 */
public class SerialPortEvent extends EventObject
{
	public static final int DATA_AVAILABLE = 1;
	public static final int OUTPUT_BUFFER_EMPTY = 2;
	public static final int CTS = 3;
	public static final int DSR = 4;
	public static final int RI = 5;
	public static final int CD = 6;
	public static final int OE = 7;
	public static final int PE = 8;
	public static final int FE = 9;
	public static final int BI = 10;

	private int m_iEventType;
	private boolean m_bOldValue;
	private boolean m_bNewValue;

	public SerialPortEvent(SerialPort source, int iEventType, boolean bOldValue, boolean bNewValue)
	{
		super(source);
		m_iEventType = iEventType;
		m_bOldValue = bOldValue;
		m_bNewValue = bNewValue;
	}

	public int getEventType()
	{
		return m_iEventType;
	}

	public boolean getNewValue()
	{
		return m_bNewValue;
	}

	public boolean getOldValue()
	{
		return m_bOldValue;
	}
}
