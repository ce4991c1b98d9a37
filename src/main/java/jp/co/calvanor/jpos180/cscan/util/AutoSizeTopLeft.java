/*
 * Finds a trim rectangle in a decoded image, either by scanning for pixels brighter than the local
 * background or by placing a requested size against the bottom-right corner. The scan probes rows
 * to find a left edge and widens it leftward. It then probes columns to find a top edge and widens
 * that upward, using the left edge to limit the scan. The result reaches the image's right edge,
 * and its bottom edge less the offset, with only the vertical extent shrunk by the trim offset.
 */
package jp.co.calvanor.jpos180.cscan.util;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.media.jai.PlanarImage;

class AutoSizeTopLeft extends BaseAutoSize {
    public Rectangle getImageSize(RenderedImage objImage, boolean bAutoTrim) {
        int i, j;
        m_objImage = objImage;
        if (bAutoTrim == false) {
            return nonAutoSize();
        }
        BufferedImage objImg = null;
        PlanarImage objPlanar = PlanarImage.wrapRenderedImage(m_objImage);
        objImg = objPlanar.getAsBufferedImage();
        int iTop = 0, iBottom = 0, iLeft = 0, iRight = 0, iMin = 0;

        boolean bIsSame = true;			//同じ色か
        int iBkColor = 0;
        // Repeats the 0-255 brightness in the red, green and blue bytes so each channel meets the
        // same threshold; 80 gives 0x505050.
        int iBorderColor = m_iBorderColor << 16 | m_iBorderColor << 8 | m_iBorderColor;
        int iWidth = objImg.getWidth();
        int iHeight = objImg.getHeight();
        int iHeightStep = iHeight;

        i = 0;
        // Probes rows ever lower by adding half of a halving step: for a height of 100 the rows
        // are 50, 75, 87, 93, 96, 97 and 97 again, then the step is 0. Each probe takes column 0
        // of its row as background.
        while (bIsSame) {
            i = i + iHeightStep / 2;
            iHeightStep /= 2;
            iBkColor = objImg.getRGB(0, i) & 0xffffff;
            for (j = 1; j < iWidth; j++) {
                iMin = objImg.getRGB(j, i) & 0xffffff;
                // A pixel counts as content only when every channel reaches the background channel
                // plus the border amount; with background 0x202020 and border 0x50, each channel
                // needs 0x70 or more.
                if (((iBorderColor & 0xff0000) + (iBkColor & 0xff0000)) > (iMin & 0xff0000)) {
                    continue;
                }
                if (((iBorderColor & 0xff00) + (iBkColor & 0xff00)) > (iMin & 0xff00)) {
                    continue;
                }
                if (((iBorderColor & 0xff) + (iBkColor & 0xff)) > (iMin & 0xff)) {
                    continue;
                }
                bIsSame = false;
                iLeft = j;
                break;
            }
            // This check runs after the scan, so when the step reaches 0 the left edge becomes 0
            // even if that last probe found a column.
            if (iHeightStep == 0) {
                iLeft = 0;
                break;
            }
        }

        // Widens leftward past every column holding content and stops at the first column without
        // any. If column 0 is passed first, iLeft becomes 0.
        if (bIsSame == false) {
            boolean bSpaceColor = true; //境界探索用
            // iBkColor still holds the background of the last probed row, so every column here is
            // judged against that one color.
            int iX = iLeft;
            while (bSpaceColor == true) {
                iX--;
                if (iX < 0) {
                    break;
                }
                bSpaceColor = false;
                for (j = 0; j < iHeight; j++) {
                    iMin = objImg.getRGB(iX, j) & 0xffffff;
                    if (((iBorderColor & 0xff0000) + (iBkColor & 0xff0000)) > (iMin & 0xff0000)) {
                        continue;
                    }
                    if (((iBorderColor & 0xff00) + (iBkColor & 0xff00)) > (iMin & 0xff00)) {
                        continue;
                    }
                    if (((iBorderColor & 0xff) + (iBkColor & 0xff)) > (iMin & 0xff)) {
                        continue;
                    }
                    bSpaceColor = true;
                    break;
                }
            }
            if (iLeft > iX) {
                iLeft = iX + 1;
            }
        }

        bIsSame = true;
        i = 0;
        // Same halving probe over columns, with row 0 of each probed column as background; the
        // first qualifying row becomes the top edge.
        iHeightStep = iWidth;
        while (bIsSame) {
            i = i + iHeightStep / 2;
            iHeightStep /= 2;
            iBkColor = objImg.getRGB(i, 0) & 0xffffff;
            for (j = 1; j < iHeight; j++) {
                iMin = objImg.getRGB(i, j) & 0xffffff;
                if (((iBorderColor & 0xff0000) + (iBkColor & 0xff0000)) > (iMin & 0xff0000)) {
                    continue;
                }
                if (((iBorderColor & 0xff00) + (iBkColor & 0xff00)) > (iMin & 0xff00)) {
                    continue;
                }
                if (((iBorderColor & 0xff) + (iBkColor & 0xff)) > (iMin & 0xff)) {
                    continue;
                }
                bIsSame = false;
                iTop = j;
                break;
            }
            if (iHeightStep == 0) {
                iTop = 0;
                break;
            }
        }

        if (bIsSame == false) {
            boolean bSpaceColor = true; //境界探索用
            int iY = iTop;
            while (bSpaceColor == true) {
                iY--;
                if (iY < 0) {
                    break;
                }
                bSpaceColor = false;
                // Only columns from the left edge to the right side are checked, so content left
                // of the trim area cannot raise the top edge.
                for (j = iWidth - 1; j >= iLeft; j--) {
                    iMin = objImg.getRGB(j, iY) & 0xffffff;
                    if (((iBorderColor & 0xff0000) + (iBkColor & 0xff0000)) > (iMin & 0xff0000)) {
                        continue;
                    }
                    if (((iBorderColor & 0xff00) + (iBkColor & 0xff00)) > (iMin & 0xff00)) {
                        continue;
                    }
                    if (((iBorderColor & 0xff) + (iBkColor & 0xff)) > (iMin & 0xff)) {
                        continue;
                    }
                    bSpaceColor = true;
                    break;
                }
            }
            if (iTop > iY) {
                iTop = iY + 1;
            }
        }

        iRight = iWidth - iLeft;
        iBottom = iHeight - iTop;

        int iOffset = m_iTrimOffset;
        // An offset too large for the height is cut to just under half: height 10 with offset 6
        // gives offset 4, so y moves down 4 and height becomes 2.
        if (iBottom <= iOffset * 2) {
            iOffset = iBottom / 2 - 1;
        }

        return new Rectangle(iLeft, iTop + iOffset, iRight, iBottom - iOffset * 2);
    }

    /**
     * Anchors the requested size at the bottom-right: an 800x600 image with a 300x200 request
     * gives (500, 400, 300, 200), and a 1000-wide request clamps x to 0, giving width 800. Sizes
     * of zero or less become 1.
     */
    public Rectangle getImageSize(int iWidth, int iHeight, int iImgWidth, int iImgHeight) {
        int tmpWidth = iWidth;
        int tmpHeight = iHeight;
        int iTop = 0, iLeft = 0;

        if (tmpWidth <= 0) {
            tmpWidth = 1;
        }
        if (tmpHeight <= 0) {
            tmpHeight = 1;
        }

        iLeft = iImgWidth - tmpWidth;
        iTop = iImgHeight - tmpHeight;

        if (iLeft < 0) {
            iLeft = 0;
        }
        if (iTop < 0) {
            iTop = 0;
        }

        return new Rectangle(iLeft, iTop, iImgWidth - iLeft, iImgHeight - iTop);
    }
}
