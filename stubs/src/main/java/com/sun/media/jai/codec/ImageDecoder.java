/*
 * Stand-in for the Java Advanced Imaging codec class of this name (no registry serves JAI): only the
 * members this project calls; decodes one image through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageDecoder
{
	String m_strFormat;
	InputStream m_objStream;

	ImageDecoder(String strFormat, InputStream objStream)
	{
		m_strFormat = strFormat;
		m_objStream = objStream;
	}

	public RenderedImage decodeAsRenderedImage() throws IOException
	{
		Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName(m_strFormat);
		if (!it.hasNext()) {
			throw new IOException("No decoder for " + m_strFormat);
		}
		ImageReader objReader = it.next();
		try (ImageInputStream objIn = ImageIO.createImageInputStream(m_objStream)) {
			objReader.setInput(objIn);
			BufferedImage objImage = objReader.read(0);
			if (objImage == null) {
				throw new IOException("Not a " + m_strFormat + " image");
			}
			return objImage;
		} finally {
			objReader.dispose();
		}
	}
}
