package jp.co.calvanor.jpos180.ptr.util;

import jpos.JposException;

/**
 * Create the NV image data (monochrome/2color) for download
 */
public abstract class NVDownloadBitmapFor2Color{
    /**
     * Create the NV image data to output.
     * @param colorData1  The color number 1 image data
     * @param colorData2  The color number 2 image data
     * @param width      The image width (unused)
     * @param printArea  The key code of the NV image
     * @return The NV image data to output
     * @throws JposException
     *             if the data cannot be created
     */
    public abstract byte[] create(byte[][] colorData1, byte[][] colorData2,
            int width, int printArea) throws JposException;
}
