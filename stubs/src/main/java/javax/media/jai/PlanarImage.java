/*
 * Stand-in for the Java Advanced Imaging class of this name (no registry serves JAI): only the
 * members this project calls, backed by a java.awt.image.BufferedImage.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage
{
	/** the pixels of this image */
	protected BufferedImage m_objImage;

	protected PlanarImage(BufferedImage objImage)
	{
		m_objImage = objImage;
	}

	/** Wraps any RenderedImage; a PlanarImage is returned as it is. */
	public static PlanarImage wrapRenderedImage(RenderedImage objImage)
	{
		if (objImage instanceof PlanarImage) {
			return (PlanarImage)objImage;
		}
		return new RenderedOp(toBufferedImage(objImage));
	}

	public BufferedImage getAsBufferedImage()
	{
		return m_objImage;
	}

	/** A BufferedImage as it is; any other image copied to (0,0) with its own colour model. */
	static BufferedImage toBufferedImage(RenderedImage objImage)
	{
		if (objImage instanceof BufferedImage) {
			return (BufferedImage)objImage;
		}
		if (objImage instanceof PlanarImage) {
			return ((PlanarImage)objImage).m_objImage;
		}
		return toBufferedImage(objImage.getData(), objImage.getColorModel());
	}

	/** Builds an image from a raster whose origin may be anywhere (e.g. getData(Rectangle)). */
	static BufferedImage toBufferedImage(Raster objRaster, ColorModel objModel)
	{
		WritableRaster objDst = objRaster.createCompatibleWritableRaster(objRaster.getWidth(), objRaster.getHeight());
		objDst.setRect(-objRaster.getMinX(), -objRaster.getMinY(), objRaster);
		return new BufferedImage(objModel, objDst, objModel.isAlphaPremultiplied(), null);
	}

	public Vector<RenderedImage> getSources() { return null; }
	public Object getProperty(String strName) { return m_objImage.getProperty(strName); }
	public String[] getPropertyNames() { return m_objImage.getPropertyNames(); }
	public ColorModel getColorModel() { return m_objImage.getColorModel(); }
	public SampleModel getSampleModel() { return m_objImage.getSampleModel(); }
	public int getWidth() { return m_objImage.getWidth(); }
	public int getHeight() { return m_objImage.getHeight(); }
	public int getMinX() { return m_objImage.getMinX(); }
	public int getMinY() { return m_objImage.getMinY(); }
	public int getNumXTiles() { return m_objImage.getNumXTiles(); }
	public int getNumYTiles() { return m_objImage.getNumYTiles(); }
	public int getMinTileX() { return m_objImage.getMinTileX(); }
	public int getMinTileY() { return m_objImage.getMinTileY(); }
	public int getTileWidth() { return m_objImage.getTileWidth(); }
	public int getTileHeight() { return m_objImage.getTileHeight(); }
	public int getTileGridXOffset() { return m_objImage.getTileGridXOffset(); }
	public int getTileGridYOffset() { return m_objImage.getTileGridYOffset(); }
	public Raster getTile(int iX, int iY) { return m_objImage.getTile(iX, iY); }
	public Raster getData() { return m_objImage.getData(); }
	public Raster getData(Rectangle rect) { return m_objImage.getData(rect); }
	public WritableRaster copyData(WritableRaster objRaster) { return m_objImage.copyData(objRaster); }
}
