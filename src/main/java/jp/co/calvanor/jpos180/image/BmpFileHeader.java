/*
 * Public fields that hold the values of a bitmap file header; the class has no behaviour.
 */
package jp.co.calvanor.jpos180.image;

public class BmpFileHeader {
    public short  bfType;
    public int   bfSize;
    public short  breserved1;
    public short  breserved2;
    public int   bfOffsetBits;
}
