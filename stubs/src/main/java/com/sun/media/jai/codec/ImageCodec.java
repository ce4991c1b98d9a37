/*
 * Stand-in for the Java Advanced Imaging codec class of this name (no registry serves JAI): only the
 * members this project calls; finds decoders and encoders by format name ("tiff", "bmp",
 * "jpeg", ...) among the javax.imageio readers and writers.
 */
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public abstract class ImageCodec
{
	/** Names of the formats whose decoder recognises the stream; the stream is not moved. */
	public static String[] getDecoderNames(SeekableStream objStream) throws IOException
	{
		ArrayList<String> objNames = new ArrayList<String>();
		objStream.mark(0);
		try (ImageInputStream objIn = ImageIO.createImageInputStream(
				new ByteArrayInputStream(objStream.readAllBytes()))) {
			Iterator<ImageReader> it = ImageIO.getImageReaders(objIn);
			while (it.hasNext()) {
				String strName = it.next().getFormatName().toLowerCase();
				if (!objNames.contains(strName)) {
					objNames.add(strName);
				}
			}
		}
		objStream.reset();
		return objNames.toArray(new String[0]);
	}

	public static ImageDecoder createImageDecoder(String strName, InputStream objStream, ImageDecodeParam objParam)
	{
		return new ImageDecoder(strName, objStream);
	}

	/** A "tiff" encoder without parameters gets a fresh TIFFEncodeParam. */
	public static ImageEncoder createImageEncoder(String strName, OutputStream objStream, ImageEncodeParam objParam)
	{
		if (objParam == null && "tiff".equalsIgnoreCase(strName)) {
			objParam = new TIFFEncodeParam();
		}
		return new ImageEncoder(strName, objStream, objParam);
	}
}
