/*
 * Pairs a bitmap file header with an info header, both created when the object is constructed.
 */
package jp.co.calvanor.jpos180.image;

public class BmpHeader {
    BmpFileHeader bmpH1 = new BmpFileHeader();
    BmpInfoHeader bmpH2 = new BmpInfoHeader();

    BmpHeader() {
    }
}
