package jp.co.calvanor.jposcommon.driver;

/**
 * Failure of a PrinterDriver call.
 */
public class GeneralIOException extends Exception
{
	public GeneralIOException()
	{
		super();
	}

	public GeneralIOException(String message)
	{
		super(message);
	}
}
