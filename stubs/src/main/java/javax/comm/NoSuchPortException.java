package javax.comm;

/**
 * Stand-in for the javax.comm API (no registry serves it); see CommPortIdentifier.
 */
public class NoSuchPortException extends Exception
{
	public NoSuchPortException()
	{
		super();
	}

	public NoSuchPortException(String message)
	{
		super(message);
	}
}
