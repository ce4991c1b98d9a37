/*
 * Stand-in for the Java Advanced Imaging codec class of this name (no registry serves JAI): only the
 * members this project calls; encodes one image through javax.imageio (TIFF compression and
 * extra tags, JPEG quality).
 */
package com.sun.media.jai.codec;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

/**
 * In JAI, ImageEncoder is an interface; here it is a class built by ImageCodec that encodes with
 * the first javax.imageio writer for the format.
 */
public class ImageEncoder
{
	String m_strFormat;
	OutputStream m_objStream;
	ImageEncodeParam m_objParam;

	ImageEncoder(String strFormat, OutputStream objStream, ImageEncodeParam objParam)
	{
		m_strFormat = strFormat;
		m_objStream = objStream;
		m_objParam = objParam;
	}

	public ImageEncodeParam getParam()
	{
		return m_objParam;
	}

	public void setParam(ImageEncodeParam objParam)
	{
		m_objParam = objParam;
	}

	/** Encodes the raster (its origin may be anywhere) with the colour model. */
	public void encode(Raster objRaster, ColorModel objModel) throws IOException
	{
		WritableRaster objPixels = objRaster.createCompatibleWritableRaster(objRaster.getWidth(), objRaster.getHeight());
		objPixels.setRect(-objRaster.getMinX(), -objRaster.getMinY(), objRaster);
		BufferedImage objImage = new BufferedImage(objModel, objPixels, objModel.isAlphaPremultiplied(), null);

		Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(m_strFormat);
		if (!it.hasNext()) {
			throw new IOException("No encoder for " + m_strFormat);
		}
		ImageWriter objWriter = it.next();
		ImageWriteParam objWriteParam = objWriter.getDefaultWriteParam();
		IIOMetadata objMeta = null;
		if (m_objParam instanceof TIFFEncodeParam) {
			TIFFEncodeParam objTiff = (TIFFEncodeParam)m_objParam;
			// Only COMPRESSION_GROUP4 changes the writer's compression, so any other code is
			// ignored here, whereas JAI applies each TIFF compression it defines.
			if (objTiff.m_iCompression == TIFFEncodeParam.COMPRESSION_GROUP4) {
				objWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				objWriteParam.setCompressionType("CCITT T.6");
			}
			if (objTiff.m_objExtraFields != null) {
				TIFFDirectory objDir = TIFFDirectory.createFromMetadata(
						objWriter.getDefaultImageMetadata(new ImageTypeSpecifier(objImage), objWriteParam));
				for (TIFFField objField : objTiff.m_objExtraFields) {
					TIFFTag objTag = BaselineTIFFTagSet.getInstance().getTag(objField.m_iTag);
					if (objTag == null) {
						objTag = new TIFFTag("Tag" + objField.m_iTag, objField.m_iTag, 1 << objField.m_iType);
					}
					objDir.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(objTag, objField.m_iType,
							objField.m_iCount, objField.m_objData));
				}
				objMeta = objDir.getAsMetadata();
			}
		} else if (m_objParam instanceof JPEGEncodeParam) {
			objWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			objWriteParam.setCompressionQuality(((JPEGEncodeParam)m_objParam).m_fQuality);
		}
		try (ImageOutputStream objOut = ImageIO.createImageOutputStream(m_objStream)) {
			objWriter.setOutput(objOut);
			objWriter.write(null, new IIOImage(objImage, null, objMeta), objWriteParam);
		} finally {
			objWriter.dispose();
		}
	}
}
