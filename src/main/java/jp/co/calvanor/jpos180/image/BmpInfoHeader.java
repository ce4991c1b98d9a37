/*
 * Public fields for a bitmap info header, plus a colour model and an int pixel array; the class
 * only holds values and has no logic.
 */
package jp.co.calvanor.jpos180.image;

import java.awt.image.ColorModel;

public class BmpInfoHeader {
    public int   biSize;
    public int   biWidth;
    public int   biHeight;
    public short  biPlanes;
    public short  biBitcount;
    public int   biCompression;
    public int   biSizeImage;
    public int   biXPelsPerMeter;
    public int   biYPelsPerMeter;
    public int   biColorsUsed;
    public int   biColorsImp;
	public ColorModel    colorModel;
	public int[]            pix;
}
