/*
 * Keeps the device path as the port name and declares fewer members than javax.comm's CommPort.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the javax.comm API (no registry serves it); see CommPortIdentifier.
 */
public abstract class CommPort
{
	protected String name;

	public String getName()
	{
		return name;
	}

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void close();

	public abstract void enableReceiveTimeout(int iTimeout) throws UnsupportedCommOperationException;

	public abstract int getOutputBufferSize();
}
