/*
 * Stand-in for the Java Advanced Imaging class of this name (no registry serves JAI): the
 * operations this project runs ("fileload", "lookup", "transpose", "convolve", "scale"), done with
 * javax.imageio and java.awt.image.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Runs the named image operation at once with java.awt.image and ImageIO and returns the result in
 * an already computed RenderedOp, unlike JAI, whose RenderedOp renders on demand; an operation
 * name it does not know throws IllegalArgumentException.
 */
public final class JAI
{
	/** rendering hint key whose value is a BorderExtender */
	public static final RenderingHints.Key KEY_BORDER_EXTENDER = new HintKey(1, BorderExtender.class);

	private JAI()
	{
	}

	/** "fileload": param is the file name. */
	public static RenderedOp create(String strOp, Object objParam)
	{
		if (!"fileload".equalsIgnoreCase(strOp)) {
			throw new IllegalArgumentException("Unsupported operation: " + strOp);
		}
		BufferedImage objImage = null;
		try {
			objImage = ImageIO.read(new File((String)objParam));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		if (objImage == null) {
			throw new IllegalArgumentException("Unsupported format: " + objParam);
		}
		return new RenderedOp(objImage);
	}

	/** "lookup": param is a LookupTableJAI. */
	public static RenderedOp create(String strOp, RenderedImage objSource, Object objParam)
	{
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(objSource);
		pb.add(objParam);
		return create(strOp, pb, null);
	}

	/**
	 * The hints are ignored here, so a BorderExtender given under KEY_BORDER_EXTENDER changes
	 * nothing, whereas JAI honours it.
	 */
	public static RenderedOp create(String strOp, ParameterBlock pb, RenderingHints objHints)
	{
		BufferedImage objSrc = PlanarImage.toBufferedImage((RenderedImage)pb.getSource(0));
		if ("transpose".equalsIgnoreCase(strOp)) {
			return new RenderedOp(transpose(objSrc, ((Integer)pb.getObjectParameter(0)).intValue()));
		} else if ("lookup".equalsIgnoreCase(strOp)) {
			return new RenderedOp(lookup(objSrc, ((LookupTableJAI)pb.getObjectParameter(0)).m_byTable));
		} else if ("convolve".equalsIgnoreCase(strOp)) {
			KernelJAI objKernel = (KernelJAI)pb.getObjectParameter(0);
			ConvolveOp objOp = new ConvolveOp(new Kernel(objKernel.m_iWidth, objKernel.m_iHeight, objKernel.m_fData),
					ConvolveOp.EDGE_NO_OP, null);
			WritableRaster objDst = objOp.filter(objSrc.getRaster(), null);
			return new RenderedOp(new BufferedImage(objSrc.getColorModel(), objDst, objSrc.isAlphaPremultiplied(), null));
		} else if ("scale".equalsIgnoreCase(strOp)) {
			// Only the two scale factors and the interpolation are read; the translation
			// parameters 2 and 3, which JAI's scale applies, are ignored.
			Interpolation objInterp = (Interpolation)pb.getObjectParameter(4);
			return new RenderedOp(scale(objSrc, pb.getFloatParameter(0), pb.getFloatParameter(1),
					objInterp != null && objInterp.m_iType == Interpolation.INTERP_BILINEAR));
		}
		throw new IllegalArgumentException("Unsupported operation: " + strOp);
	}

	/** Turns the image clockwise by iTurns quarter turns, moving the pixels unchanged. */
	private static BufferedImage transpose(BufferedImage objSrc, int iTurns)
	{
		int iW = objSrc.getWidth();
		int iH = objSrc.getHeight();
		boolean bSwap = (iTurns % 2) == 1;
		WritableRaster objIn = objSrc.getRaster();
		WritableRaster objOut = objIn.createCompatibleWritableRaster(bSwap ? iH : iW, bSwap ? iW : iH);
		Object objPixel = null;
		for (int y = 0; y < iH; y++) {
			for (int x = 0; x < iW; x++) {
				objPixel = objIn.getDataElements(x, y, objPixel);
				switch (iTurns) {
					case 1:
						objOut.setDataElements(iH - 1 - y, x, objPixel);
						break;
					case 2:
						objOut.setDataElements(iW - 1 - x, iH - 1 - y, objPixel);
						break;
					default:
						objOut.setDataElements(y, iW - 1 - x, objPixel);
						break;
				}
			}
		}
		return new BufferedImage(objSrc.getColorModel(), objOut, objSrc.isAlphaPremultiplied(), null);
	}

	/** Maps band 0 of the source through each table into one output band (1 band gray, 3 RGB). */
	private static BufferedImage lookup(BufferedImage objSrc, byte[][] byTable)
	{
		BufferedImage objDst = new BufferedImage(objSrc.getWidth(), objSrc.getHeight(),
				byTable.length == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
		WritableRaster objIn = objSrc.getRaster();
		WritableRaster objOut = objDst.getRaster();
		for (int y = 0; y < objSrc.getHeight(); y++) {
			for (int x = 0; x < objSrc.getWidth(); x++) {
				int iIndex = objIn.getSample(x, y, 0);
				for (int b = 0; b < byTable.length; b++) {
					objOut.setSample(x, y, b, byTable[b][iIndex] & 0xFF);
				}
			}
		}
		return objDst;
	}

	private static BufferedImage scale(BufferedImage objSrc, float fX, float fY, boolean bBilinear)
	{
		int iW = Math.max(1, Math.round(objSrc.getWidth() * fX));
		int iH = Math.max(1, Math.round(objSrc.getHeight() * fY));
		BufferedImage objDst = new BufferedImage(iW, iH,
				objSrc.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = objDst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, bBilinear
				? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.drawImage(objSrc, 0, 0, iW, iH, null);
		g.dispose();
		return objDst;
	}

	private static class HintKey extends RenderingHints.Key
	{
		private Class<?> m_objClass;

		HintKey(int iKey, Class<?> objClass)
		{
			super(iKey);
			m_objClass = objClass;
		}

		public boolean isCompatibleValue(Object objValue)
		{
			return m_objClass.isInstance(objValue);
		}
	}
}
