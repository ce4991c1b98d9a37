/*
 * Stand-in for the Java Advanced Imaging codec class of this name (no registry serves JAI): only the
 * members this project calls; a file read into memory.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileSeekableStream extends SeekableStream
{
	public FileSeekableStream(String strFile) throws IOException
	{
		super(Files.readAllBytes(Paths.get(strFile)));
	}
}
