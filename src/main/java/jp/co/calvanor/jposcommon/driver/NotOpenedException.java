package jp.co.calvanor.jposcommon.driver;

/**
 * Failure of a PrinterDriver call.
 */
public class NotOpenedException extends Exception
{
	public NotOpenedException()
	{
		super();
	}

	public NotOpenedException(String message)
	{
		super(message);
	}
}
