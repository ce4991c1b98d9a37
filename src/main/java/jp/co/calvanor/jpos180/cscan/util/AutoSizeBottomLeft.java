/*
 * Locates a region in an RGB image whose pixels exceed a reference pixel by the border level in
 * every channel. It returns a rectangle from that region's left edge to the image's right side,
 * and from row 0 down to the region's bottom edge, trimmed on both sides by m_iTrimOffset. The
 * left edge comes from probing rows at halving steps, then widening leftwards column by column.
 * The bottom edge comes from probing columns at halving positions, then extending downwards over
 * the columns right of that left edge, so the left result must come first. Without autosize the
 * result comes from nonAutoSize(), and the other overload builds the rectangle from caller bounds.
 */
package jp.co.calvanor.jpos180.cscan.util;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.media.jai.PlanarImage;

class AutoSizeBottomLeft extends BaseAutoSize {
    /**
     * get image size from spcified image.
     * 
     * @param		objImage		<code>RenderedImage</code>-built object.
     * @param		bAutoSize		<code>true</code> use autosize.
     * @return							<code>Rectangle</code>-built object.
     */
    @Override
    public Rectangle getImageSize(RenderedImage objImage, boolean bAutoSize) {
        this.m_objImage = objImage;
        if (!bAutoSize) {
            return nonAutoSize();
        }
        BufferedImage objAwtImage;
        // local variable
        int iSearchLine = 0;
        int iLeft = 0;
        int iChecker = 1;
        // The single border level is copied into R, G and B, so 0x20 gives 0x202020. A pixel
        // matches only if each of its channels reaches the reference channel plus this level, so a
        // reference red of 0x30 needs 0x50. A sum above 0xFF in any channel rules out every pixel.
        int iColor = ((m_iBorderColor << 16) | (m_iBorderColor << 8) | m_iBorderColor);
        int iLeftPoint;
        int iBottom = 0;
        int iRight = 0;
        int iSearchBottomLine;
        //
        int iPos = 0;
        int iMyColor = 0x000000;
        int iWidth;
        int iHeight;
        // make AWT-Image from RenderedImage
        objAwtImage = PlanarImage.wrapRenderedImage(objImage).getAsBufferedImage();
        iRight = iWidth = objAwtImage.getWidth();
        iHeight = objAwtImage.getHeight();
        // For height 1000 the probed rows are 500, 750, 875, 937, 968, 983, 990, 993 and 994; a
        // step of 0 then rescans row 994 and ends the search.
        iLeftPoint = iHeight;
        // search rows at halving steps for the first pixel brighter than the left-most one
        while (iChecker != 0) {
            iLeftPoint /= 2;
            iSearchLine += iLeftPoint;
            iMyColor = objAwtImage.getRGB(0, iSearchLine) & 0xFFFFFF;
            for (int i = 1; i < iWidth; i++) {
                iPos = objAwtImage.getRGB(i, iSearchLine) & 0xFFFFFF;
                if ((((iColor & 0xFF0000) + (iMyColor & 0xFF0000)) <= (iPos & 0xFF0000))
                        && (((iColor & 0xFF00) + (iMyColor & 0xFF00)) <= (iPos & 0xFF00))
                        && (((iColor & 0xFF) + (iMyColor & 0xFF)) <= (iPos & 0xFF))) {
                    iLeft = i;
                    iChecker = 0;
                    break;
                }
            }
            // The pass whose step has reached 0 always ends the search with iLeft at 0, whatever
            // its scan found.
            if (iLeftPoint == 0) {
                iLeft = 0;
                break;
            }
        }
        //
        if (iChecker == 0) {
            // マイナス補正---------------------------------------
            int iPre = iLeft;
            boolean bFound = true;
            // Widens leftwards while each column holds a match in any row, comparing against the
            // reference colour of the last probed row. For example, iLeft 120 with columns 119 to
            // 100 matching and column 99 not gives iLeft 100.
            while (bFound && (--iPre >= 0)) {
                bFound = false;
                for (int i = 0; i < iHeight; i++) {
                    int iTempColor = objAwtImage.getRGB(iPre, i) & 0xFFFFFF;
                    if ((((iColor & 0xFF0000) + (iMyColor & 0xFF0000)) <= (iTempColor & 0xFF0000))
                            && (((iColor & 0xFF00) + (iMyColor & 0xFF00)) <= (iTempColor & 0xFF00))
                            && (((iColor & 0xFF) + (iMyColor & 0xFF)) <= (iTempColor & 0xFF))) {
                        bFound = true;
                        break;
                    }
                }
            }
            // iLeft moves to the first column of the run of matching columns, 0 if the run
            // reaches column 0.
            if (iLeft > iPre) {
                iLeft = iPre + 1;
            }
            // マイナス補正---------------------------------------
        }
        //
        iChecker = 1;
        while (iChecker != 0) {
            // Probed columns halve from the right side toward 0 rather than accumulating: width
            // 800 probes 400, 200, 100, 50, 25, 12, 6, 3, 1 and 0. Each column is compared against
            // its own bottom pixel, climbing from the row above it.
            iRight /= 2;
            iSearchBottomLine = iRight;
            iMyColor = objAwtImage.getRGB(iSearchBottomLine, iHeight - 1) & 0xFFFFFF;
            for (int i = iHeight - 2; i >= 0; i--) {
                iPos = objAwtImage.getRGB(iSearchBottomLine, i) & 0xFFFFFF;
                if ((((iColor & 0xFF0000) + (iMyColor & 0xFF0000)) <= (iPos & 0xFF0000)) && (((iColor & 0xFF00) + (iMyColor & 0xFF00)) <= (iPos & 0xFF00))
                        && (((iColor & 0xFF) + (iMyColor & 0xFF)) <= (iPos & 0xFF))) {
                    iBottom = i;
                    iChecker = 0;
                    break;
                }
            }
            // Once column 0 has been probed, iBottom falls back to the full height.
            if (iRight == 0) {
                iBottom = iHeight;
                break;
            }
        }
        //
        if (iChecker == 0) {
            // マイナス補正--------------------------------------------------
            int iPre = iBottom;
            boolean bFound = true;
            // Extends downwards while each row, from iLeft rightwards, holds a match. For example,
            // iBottom 600 with rows 601 to 650 matching and row 651 not gives 651, an exclusive
            // bottom that is then used as the height.
            while (bFound && (++iPre < iHeight)) {
                bFound = false;
                for (int i = iLeft; i < iWidth; i++) {
                    int iTempColor = objAwtImage.getRGB(i, iPre) & 0xFFFFFF;
                    if ((((iColor & 0xFF0000) + (iMyColor & 0xFF0000)) <= (iTempColor & 0xFF0000))
                            && (((iColor & 0xFF00) + (iMyColor & 0xFF00)) <= (iTempColor & 0xFF00))
                            && (((iColor & 0xFF) + (iMyColor & 0xFF)) <= (iTempColor & 0xFF))) {
                        bFound = true;
                        break;
                    }
                }
            }
            if (iBottom < iPre) {
                iBottom = iPre;
            }
            // マイナス補正----------------------------------------------
        }
        iWidth = iWidth - iLeft;
        iHeight = iBottom;
        //
        iChecker = m_iTrimOffset;
        // Trim comes off both sides: width 700, left 100 and trim 10 give x 110 and width 680.
        // Width 15 cannot hold twice a trim of 10, so the trim drops to 6 and 3 columns remain.
        if (iWidth <= iChecker * 2) {
            iChecker = iWidth / 2 - 1;
        }
        //
        return new Rectangle(iLeft + iChecker, 0, iWidth - iChecker * 2, iHeight);
    }

    /**
     * get image size from spcified values.
     * 
     * @param		iBottom				bottom value.
     * @param		iLeft					left value.
     * @param		iRight				right value.
     * @param		iTop					top value.
     * @return							<code>Rectangle</code>-built object.
     */
    @Override
    public Rectangle getImageSize(int iBottom, int iLeft, int iRight, int iTop) {
        // local variable
        Rectangle objUserImageSize;
        //
        if (iBottom <= 0) {
            // Bottom and left values below 1 are raised to 1.
            iBottom = 1;
        }
        if (iLeft <= 0) {
            iLeft = 1;
        }
        //
        iLeft = iRight - iLeft;
        //
        if (iBottom > iTop) {
            // The height never exceeds top.
            iBottom = iTop;
        }
        // iLeft now counts back from iRight: right 1000 with left 300 gives x 700 and width 300,
        // while left 1200 is clamped to give x 0 and width 1000.
        if (iLeft < 0) {
            iLeft = 0;
        }
        //
        objUserImageSize = new Rectangle(iLeft, 0, iRight - iLeft, iBottom);
        //
        return objUserImageSize;
    }
}
