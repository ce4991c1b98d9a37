/*
 * Holds the image, border brightness and trim offset shared by the auto-size subclasses, which
 * store the image and read the other two during getImageSize. The setters store values unchecked.
 */
package jp.co.calvanor.jpos180.cscan.util;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;

abstract class BaseAutoSize implements IAutoSize {
    RenderedImage m_objImage = null;
    int m_iBorderColor = 0;
    int m_iTrimOffset = 0;

    public void setBorderColor(int color) {
        m_iBorderColor = color;
    }

    public void setOffset(int offset) {
        m_iTrimOffset = offset;
    }

    public abstract Rectangle getImageSize(RenderedImage objImage, boolean bAutoTrim);

    public abstract Rectangle getImageSize(int iWidth, int iHeight, int iImgWidth, int iImgHeight);

    /**
     * Needs m_objImage assigned first; returns the whole image from (0, 0).
     */
    protected Rectangle nonAutoSize() {
        int iWidth = m_objImage.getWidth();
        int iHeight = m_objImage.getHeight();
        return new Rectangle(0, 0, iWidth, iHeight);
    }
}
