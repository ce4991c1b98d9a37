package javax.comm;

/**
 * Stand-in for the javax.comm API (no registry serves it); see CommPortIdentifier.
 */
public class UnsupportedCommOperationException extends Exception
{
	public UnsupportedCommOperationException()
	{
		super();
	}

	public UnsupportedCommOperationException(String message)
	{
		super(message);
	}
}
