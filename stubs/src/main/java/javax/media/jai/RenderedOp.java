/*
 * Stand-in for the Java Advanced Imaging class of this name (no registry serves JAI): the result
 * of JAI.create, already computed.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends PlanarImage
{
	RenderedOp(BufferedImage objImage)
	{
		super(objImage);
	}
}
