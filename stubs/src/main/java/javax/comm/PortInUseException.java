package javax.comm;

/**
 * Stand-in for the javax.comm API (no registry serves it); see CommPortIdentifier.
 */
public class PortInUseException extends Exception
{
	public PortInUseException()
	{
		super();
	}

	public PortInUseException(String message)
	{
		super(message);
	}
}
