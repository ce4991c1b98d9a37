/*
 * Stand-in for the Java Advanced Imaging codec class of this name (no registry serves JAI): only the
 * members this project calls; the whole stream is held in memory so it can be read again from its start.
 */
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SeekableStream extends ByteArrayInputStream
{
	SeekableStream(byte[] byData)
	{
		super(byData);
	}

	public static SeekableStream wrapInputStream(InputStream objStream, boolean bCanSeekBackwards) throws IOException
	{
		return new SeekableStream(objStream.readAllBytes());
	}
}
