package jp.co.calvanor.jposcommon.driver;

/**
 * Failure of a PrinterDriver call.
 */
public class BusyException extends Exception
{
	public BusyException()
	{
		super();
	}

	public BusyException(String message)
	{
		super(message);
	}
}
