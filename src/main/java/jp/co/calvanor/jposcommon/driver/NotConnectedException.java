package jp.co.calvanor.jposcommon.driver;

/**
 * Failure of a PrinterDriver call.
 */
public class NotConnectedException extends Exception
{
	public NotConnectedException()
	{
		super();
	}

	public NotConnectedException(String message)
	{
		super(message);
	}
}
