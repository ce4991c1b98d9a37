package jp.co.calvanor.jposcommon.driver;

/**
 * Failure of a PrinterDriver call.
 */
public class IoctlFailException extends Exception
{
	public IoctlFailException()
	{
		super();
	}

	public IoctlFailException(String message)
	{
		super(message);
	}
}
