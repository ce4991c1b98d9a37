/*
 * Finds the edges of a page in a 1-bit image packed 8 pixels per byte, fits a straight line to
 * each side, and returns the bounding rectangle of the four corners where those lines cross. For
 * each side, a scan collects at most one point per row or column: the first 0 bit met moving
 * inward from that side inside the trim margin. These points are bucketed into DISTRIBUTION_COUNT
 * bands, only those in and next to the most crowded band are kept, and a least-squares line is
 * fitted to them. Top and bottom lines are stored as y = slope * x + offset, and left and right
 * lines as x = slope * y + offset, in m_adbSlope and m_adbOffset indexed by the LINE_ constants.
 * m_iMinOffset and m_iMaxOffset are shared between passes: getImageSizeForMono seeds them, and
 * setOffset narrows them after the first pair of sides to bound the scan of the second pair.
 * offsetForLineBorder separately reshapes a trimming rectangle according to m_bRotate and
 * m_iCurrentMode.
 */
package jp.co.calvanor.jpos180.cscan.util;

import java.awt.Point;
import java.awt.Rectangle;

class AutoSizeForFirmSharpness extends AutoSize {
    // constant-definition-----------------------------------------------------------------------------------
    /** 点数 */
    static final int DISTRIBUTION_COUNT = 100;
    //
    /** 上辺 */
    static final int LINE_TOP = 0;
    /** 下辺 */
    static final int LINE_BOTTOM = 1;
    /** 左辺 */
    static final int LINE_LEFT = 2;
    /** 右辺 */
    static final int LINE_RIGHT = 3;
    //
    /** 左上 */
    static final int POINT_TOP_LEFT = 1;
    /** 右上 */
    static final int POINT_TOP_RIGHT = 2;
    /** 左下 */
    static final int POINT_BOTTOM_LEFT = 3;
    /** 右下 */
    static final int POINT_BOTTOM_RIGHT = 4;
    // end of constant-definition-----------------------------------------------------------------------------------
    // member-definition-----------------------------------------------------------------------------------
    //
    /** トリム幅(px) */
    protected int CONST_TRIM_LINE;
    /** 各辺の交点 */
    protected Point[] m_point = new Point[4];
    //
    /** イメージデータの幅 */
    protected int m_iImageWidth;
    /** イメージデータの高さ */
    protected int m_iImageHeight;
    // for MONO
    /** モノクロイメージデータの幅 */
    protected int m_iImageByteWidth;
    /** 各辺の傾き */
    protected double[] m_adbSlope = new double[4];
    /** 各辺の切片 */
    protected double[] m_adbOffset = new double[4];
    //
    /** イメージの開始位置 */
    protected int m_iMinOffset;
    /** イメージの終了位置 */
    protected int m_iMaxOffset;
    // end of member-definition-----------------------------------------------------------------------------------

    /**
     * コンストラクタ
     */
    AutoSizeForFirmSharpness() {
        // CONST_TRIM_LINE keeps its default of 0 until setTrimLine is called. m_point, m_adbSlope
        // and m_adbOffset are created with the object, with four entries each, one per corner or
        // LINE_ index.
        super();
        // member
        m_iImageWidth = 0;
        m_iImageHeight = 0;
        // for MONO
        m_iImageByteWidth = 0;
        // offset
        m_iMinOffset = 0;
        m_iMaxOffset = 0;
    }

    /**
     * Mono用にイメージサイズの取得
     * 
     * @param		abImageData	イメージデータ
     * @param		iWidth				イメージの幅
     * @param		iHeight				イメージの高さ
     * @return							<code>Rectangle</code>-built object.
     */
    public Rectangle getImageSizeForMono(byte[] abImageData, int iWidth, int iHeight) {
        m_iImageWidth = iWidth;
        m_iImageHeight = iHeight;
        // Rows are packed 8 pixels per byte, rounded up, so a width of 1001 needs 126 bytes per
        // row.
        m_iImageByteWidth = (m_iImageWidth + 7) / 8;
        Rectangle objRect = null;
        try {
            m_iMinOffset = CONST_TRIM_LINE; // トリム分だけ補正
            // The pair of sides fitted first scans positions in [trim, shorter side - trim): rows
            // for left/right, columns for top/bottom. Its setOffset then bounds the other pair's
            // scan to the band between the two lines just fitted, so each pair's range depends on
            // the pair before it.
            if (m_iImageWidth < m_iImageHeight) {
                m_iMaxOffset = iWidth - CONST_TRIM_LINE; // トリム分だけ補正
                // 横の傾きの取得
                checkHorizontalSlope(abImageData);
                // 縦の傾きの取得
                checkVerticalSlope(abImageData);
            } else {
                m_iMaxOffset = iHeight - CONST_TRIM_LINE; // トリム分だけ補正
                // 縦の傾きの取得
                checkVerticalSlope(abImageData);
                // 横の傾きの取得
                checkHorizontalSlope(abImageData);
            }
            // 各辺が交わる点の取得
            m_point[0] = getCrossPoint(POINT_TOP_LEFT);
            // Corners land in m_point in the order top-left, top-right, bottom-left, bottom-right,
            // each truncated to int by getCrossPoint.
            m_point[1] = getCrossPoint(POINT_TOP_RIGHT);
            m_point[2] = getCrossPoint(POINT_BOTTOM_LEFT);
            m_point[3] = getCrossPoint(POINT_BOTTOM_RIGHT);
            // 取得した各点の部分を含む四辺のうち最も外側の四辺が成す四角形
            int iLeft = (m_point[0].x < m_point[2].x ? m_point[0].x : m_point[2].x);
            int iTop = (m_point[0].y < m_point[1].y ? m_point[0].y : m_point[1].y);
            int iRight = (m_point[1].x < m_point[3].x ? m_point[3].x : m_point[1].x);
            int iBottom = (m_point[2].y < m_point[3].y ? m_point[3].y : m_point[2].y);
            objRect = new Rectangle(iLeft, iTop, iRight - iLeft + 1, iBottom - iTop + 1);
        } catch (Exception e) {
            // 例外時は null を返す
        }
        // Any exception thrown while scanning or fitting leaves objRect null, so the caller
        // receives null instead of the exception.
        return objRect;
    }

    /**
     * トリム量の設定
     * 
     * @param		iTrimLine		トリム量
     */
    protected void setTrimLine(int iTrimLine) {
        // Must be set before getImageSizeForMono, because every scan bound and both offset clamps
        // read it.
        CONST_TRIM_LINE = iTrimLine;
    }

    /**
     * 縦の傾き各辺の補正値の取得
     * 
     * @param	abImageData		イメージデータ
     */
    protected void checkVerticalSlope(byte[] abImageData) {
        // Top and bottom share one set of band limits, but aiCount is re-created between them so
        // each side's histogram starts empty. The point arrays are sized by width because each
        // column gives at most one point. The closing setOffset turns the two fitted lines into
        // the row range used by the left and right scans.
        int[] aiCount = new int[DISTRIBUTION_COUNT];
        int[] aiLimit = new int[DISTRIBUTION_COUNT];
        int[] aiYValue = new int[m_iImageWidth];
        int[] aiXValue = new int[m_iImageWidth];
        //
        int iTmp = m_iImageHeight / DISTRIBUTION_COUNT;
        int iTotalCount = 0;
        //
        // 各ポイントを分布させる範囲を決める
        for (int i = 0; i < DISTRIBUTION_COUNT; i++) {
            aiLimit[i] = iTmp * (i + 1);
        }
        aiLimit[DISTRIBUTION_COUNT - 1] = m_iImageHeight;
        // 上辺の傾き値取得
        iTotalCount = getTopBorderPixels(abImageData, aiXValue, aiYValue, m_iImageWidth, aiCount, aiLimit);
        //
        iTotalCount = checkRange(aiYValue, aiXValue, iTotalCount, aiCount, aiLimit, DISTRIBUTION_COUNT);
        //
        checkSlope(aiXValue, aiYValue, iTotalCount, LINE_TOP);
        //
        aiCount = new int[DISTRIBUTION_COUNT];
        //
        // 下辺の傾き値取得
        iTotalCount = getBottomBorderPixels(abImageData, aiXValue, aiYValue, m_iImageWidth, aiCount, aiLimit);
        //
        iTotalCount = checkRange(aiYValue, aiXValue, iTotalCount, aiCount, aiLimit, DISTRIBUTION_COUNT);
        //
        checkSlope(aiXValue, aiYValue, iTotalCount, LINE_BOTTOM);
        // 傾き値取得
        setOffset(LINE_TOP, LINE_BOTTOM);

    }

    /**
     * 横の傾き各辺の補正値の取得
     * 
     * @param	abImageData		イメージデータ
     */
    protected void checkHorizontalSlope(byte[] abImageData) {
        // Mirrors checkVerticalSlope for the left and right sides, with bands over the width. The
        // arrays swap roles in the calls below: checkRange filters on x, and checkSlope takes y as
        // its independent variable, so a near-vertical side gets a slope near 0. The closing
        // setOffset leaves the column range for the top and bottom scans.
        int[] aiCount = new int[DISTRIBUTION_COUNT];
        int[] aiLimit = new int[DISTRIBUTION_COUNT];
        int[] aiYValue = new int[m_iImageHeight];
        int[] aiXValue = new int[m_iImageHeight];
        //
        int iTmp = m_iImageWidth / DISTRIBUTION_COUNT;
        int iTotalCount = 0;
        //
        // 各ポイントを分布させる範囲を決める
        for (int i = 0; i < DISTRIBUTION_COUNT; i++) {
            aiLimit[i] = iTmp * (i + 1);
        }
        aiLimit[DISTRIBUTION_COUNT - 1] = m_iImageWidth;
        // 左辺の傾き値取得
        iTotalCount = getLeftBorderPixels(abImageData, aiXValue, aiYValue, m_iImageHeight, aiCount, aiLimit);
        //
        iTotalCount = checkRange(aiXValue, aiYValue, iTotalCount, aiCount, aiLimit, DISTRIBUTION_COUNT);
        //
        checkSlope(aiYValue, aiXValue, iTotalCount, LINE_LEFT);
        //
        aiCount = new int[DISTRIBUTION_COUNT];
        //
        // 右辺の傾き値取得
        iTotalCount = getRightBorderPixels(abImageData, aiXValue, aiYValue, m_iImageHeight, aiCount, aiLimit);
        //
        iTotalCount = checkRange(aiXValue, aiYValue, iTotalCount, aiCount, aiLimit, DISTRIBUTION_COUNT);
        //
        checkSlope(aiYValue, aiXValue, iTotalCount, LINE_RIGHT);
        //
        setOffset(LINE_LEFT, LINE_RIGHT);
    }

    /**
     * 上辺か下辺での各座標位置の点数分布結果から、どの範囲にあるものにポイントを絞るか決める。
     * 
     * @return	範囲内に残ったポイント数
     */
    protected int checkRange(int[] aiYValue, int[] aiXValue, int iTotalCount, int[] aiCount, int[] aiLimit, int iPointCnt) {
        // Finds the most crowded band; on a tie the lowest index is kept because the comparison is
        // strict.
        int iMax = 0;
        int iTop = 0;
        int iBottom = 0;

        int iResult = 0;
        // 各ポイント数の最大値の位置をiMaxに格納する
        for (int j = 1; j < iPointCnt; j++) {
            if (aiCount[iMax] < aiCount[j]) {
                iMax = j;
            }
        }
        // 最大値のポイントを越えるもので、最大値の1/3を超える値数の範囲ポイントがまだあるようなら、それを範囲ポイントに
        iBottom = 0;
        // The kept range is band iMax, widened by one neighbour on either side whose count exceeds
        // a third of the maximum (integer division). For example, with 10-pixel bands and counts
        // 120, 300 and 50 in bands 2, 3 and 4, coordinates in [20, 40) are kept.
        iTop = aiLimit[iMax];
        if (iMax - 1 >= 0) {
            iBottom = aiLimit[(iMax - 1)];
            if (aiCount[iMax - 1] > (aiCount[iMax] / 3)) {
                iBottom = (iMax - 2) >= 0 ? aiLimit[(iMax - 2)] : 0;
            }
        }
        if (iMax + 1 < iPointCnt) {
            if (aiCount[iMax + 1] > (aiCount[iMax] / 3)) {
                iTop = aiLimit[(iMax + 1)];
            }
        }
        // Points inside [iBottom, iTop) are moved to the front in their original order. The write
        // index never passes the read index j, so no point is overwritten before it is read.
        for (int j = 0; j < iTotalCount; j++) {
            if (aiYValue[j] >= iBottom && aiYValue[j] < iTop) {
                aiYValue[iResult] = aiYValue[j];
                aiXValue[iResult] = aiXValue[j];
                iResult++;
            }
        }
        return iResult;
    }

    /**
     * 各端点の取得後に、その値から各座標位置の傾きを取得する。
     * 
     * @param	iLine	対象の辺
     */
    protected void checkSlope(int[] aiXValue, int[] aiYValue, int iTotalCount, int iLine) {
        // Ordinary least squares of the second array on the first: slope = Sxy / Sxx about the
        // means, and offset = mean y - slope * mean x. For example, points (0,10), (10,12) and
        // (20,14) give slope 0.2 and offset 10.
        int iSumYValue = 0;
        int iSumXValue = 0;
        double[] adbMean = new double[2];
        double dbSigmaXXValue = 0.0;
        double dbSigmaXYValue = 0.0;
        for (int i = 0; i < iTotalCount; i++) {
            iSumYValue += aiYValue[i];
        }
        adbMean[0] = (double) iSumYValue / (double) iTotalCount;
        for (int i = 0; i < iTotalCount; i++) {
            iSumXValue += aiXValue[i];
        }
        adbMean[1] = (double) iSumXValue / (double) iTotalCount;
        for (int i = 0; i < iTotalCount; i++) {
            dbSigmaXYValue += ((double) aiXValue[i] - adbMean[1]) * ((double) aiYValue[i] - adbMean[0]);
            dbSigmaXXValue += ((double) aiXValue[i] - adbMean[1]) * ((double) aiXValue[i] - adbMean[1]);
        }
        // When all points share one first coordinate, or only one point is left, Sxx is 0 and the
        // side is stored as a constant at the mean of the second coordinate.
        if (dbSigmaXXValue == 0.0) {
            m_adbSlope[iLine] = 0.0;
            m_adbOffset[iLine] = adbMean[0];
        } else {
            m_adbSlope[iLine] = dbSigmaXYValue / dbSigmaXXValue;
            m_adbOffset[iLine] = adbMean[0] - (m_adbSlope[iLine] * adbMean[1]);
        }
    }

    /**
     * 縦の傾き各辺の補正値の取得
     * 
     * @param	abImageData		イメージデータ
     * @return	取得したポイント数
     */
    protected int getTopBorderPixels(byte[] abImageData, int[] aiXValue, int[] aiYValue, int iWidth, int[] aiCount,
            int[] aiLimitRangeArray) {
        int i = 0;
        int j = 0;
        int iXLimit = 0;
        int iYLimit = 0;
        int iTotalCount = 0;

        int iColor = 0x00;

        iXLimit = m_iImageWidth - CONST_TRIM_LINE;
        iYLimit = m_iImageHeight - CONST_TRIM_LINE;
        // Each column in [m_iMinOffset, m_iMaxOffset) gives at most one point: the first 0 bit
        // found going down from row CONST_TRIM_LINE, stopping before the bottom trim margin. A
        // column with no 0 bit gives none.
        for (i = m_iMinOffset; i < m_iMaxOffset; i++) {
            for (j = CONST_TRIM_LINE; j < iYLimit; j++) {
                // j（各位置）からイメージデータ幅を取得することで、1ロウ分のビットデータを取り出せる。
                // 白黒では1ビットが各点のデータなので、そのロウのiのビット位置が黒かどうかチェックする。（白黒＝１ビット）
                iColor = abImageData[j * m_iImageByteWidth + i / 8] & (0x80 >> (i % 8));

                // Pixels are packed most significant bit first, so column 13 of row j is byte j *
                // byteWidth + 1 under mask 0x04.
                if (iColor == 0x00) {
                    aiYValue[iTotalCount] = j;
                    aiXValue[iTotalCount] = i;

                    // The point is counted in the first band whose upper limit exceeds its y.
                    for (int l = 0; l < DISTRIBUTION_COUNT; l++) {
                        if (aiYValue[iTotalCount] < aiLimitRangeArray[l]) {
                            aiCount[l]++;
                            break;
                        }
                    }

                    iTotalCount++;
                    break;
                }
            }
        }
        return iTotalCount;
    }

    /**
     * 縦の傾き各辺の補正値の取得
     * 
     * @param	abImageData		イメージデータ
     * @return	取得したポイント数
     */
    protected int getBottomBorderPixels(byte[] abImageData, int[] aiXValue, int[] aiYValue, int iWidth, int[] aiCount,
            int[] aiLimitRangeArray) {
        int i = 0;
        int j = 0;
        int iXLimit = 0;
        int iYLimit = 0;
        int iTotalCount = 0;

        int iColor = 0x00;

        iXLimit = m_iImageWidth - CONST_TRIM_LINE;
        iYLimit = m_iImageHeight - CONST_TRIM_LINE;
        // Columns run from the right end of the range leftwards, and rows climb from just above
        // the bottom trim margin.
        for (i = m_iMaxOffset - 1; i >= m_iMinOffset; i--) {
            // Only without rotation can skipPixel move the column back. The loop's decrement then
            // continues from the returned column, so the columns passed over are never scanned.
            if (!m_bRotate) {
                // 基準線と関係ない位置の黒を拾わないように補正する
                i = skipPixel(i);
            }
            for (j = iYLimit - 1; j >= CONST_TRIM_LINE; j--) {
                // j位置でそのロウのiのビット位置が黒かどうかチェックする。
                iColor = abImageData[j * m_iImageByteWidth + i / 8] & (0x80 >> (i % 8));
                if (iColor == 0x00) {
                    aiYValue[iTotalCount] = j;
                    aiXValue[iTotalCount] = i;

                    for (int l = 0; l < DISTRIBUTION_COUNT; l++) {
                        if (aiYValue[iTotalCount] < aiLimitRangeArray[l]) {
                            aiCount[l]++;
                            break;
                        }
                    }

                    iTotalCount++;
                    break;
                }
            }
        }

        return iTotalCount;
    }

    /**
     * 横の傾き各辺の補正値の取得
     * 
     * @param	abImageData		イメージデータ
     * @return	取得したポイント数
     */
    protected int getLeftBorderPixels(byte[] abImageData, int[] aiXValue, int[] aiYValue, int iHeight, int[] aiCount,
            int[] aiLimitRangeArray) {
        int i = 0;
        int j = 0;
        int iXLimit = 0;
        int iYLimit = 0;
        int iTotalCount = 0;

        int iColor = 0x00;

        iXLimit = m_iImageWidth - CONST_TRIM_LINE;
        iYLimit = m_iImageHeight - CONST_TRIM_LINE;
        // Rows run from the bottom of the range upwards, and with rotation skipPixel can move the
        // row back in the same way.
        for (i = m_iMaxOffset - 1; i >= m_iMinOffset; i--) {
            if (m_bRotate) {
                // 基準線と関係ない位置の黒を拾わないように補正する
                i = skipPixel(i);
            }
            // Columns are scanned left to right inside the trim margin, and the point's x decides
            // its band.
            for (j = CONST_TRIM_LINE; j < iXLimit; j++) {
                // i（各ロウ）からイメージデータ幅を取得することで、1ロウ分のビットデータを取り出せる。
                // 白黒では1ビットが各点のデータなので、そのロウのjのビット位置が黒かどうかチェックする。（白黒＝１ビット）
                iColor = abImageData[i * m_iImageByteWidth + j / 8] & (0x80 >> (j % 8));
                if (iColor == 0x00) {
                    aiYValue[iTotalCount] = i;
                    aiXValue[iTotalCount] = j;

                    for (int l = 0; l < DISTRIBUTION_COUNT; l++) {
                        if (aiXValue[iTotalCount] < aiLimitRangeArray[l]) {
                            aiCount[l]++;
                            break;
                        }
                    }

                    iTotalCount++;
                    break;
                }
            }
        }
        return iTotalCount;
    }

    /**
     * 横の傾き右辺の補正値の取得
     * 
     * @param	abImageData		イメージデータ
     * @return	取得したポイント数
     */
    protected int getRightBorderPixels(byte[] abImageData, int[] aiXValue, int[] aiYValue, int iHeight, int[] aiCount,
            int[] aiLimitRangeArray) {
        int i = 0;
        int j = 0;
        int iXLimit = 0;
        int iYLimit = 0;
        int iTotalCount = 0;

        int iColor = 0x00;

        iXLimit = m_iImageWidth - CONST_TRIM_LINE;
        iYLimit = m_iImageHeight - CONST_TRIM_LINE;
        for (i = m_iMinOffset; i < m_iMaxOffset; i++) {
            // Rows run top down and columns from the right trim margin leftwards; this scan never
            // calls skipPixel.
            for (j = iXLimit - 1; j >= CONST_TRIM_LINE; j--) {
                // i（各ロウ）からイメージデータ幅を取得することで、1ロウ分のビットデータを取り出せる。
                // 白黒では1ビットが各点のデータなので、そのロウのjのビット位置が黒かどうかチェックする。（白黒＝１ビット）
                iColor = abImageData[i * m_iImageByteWidth + j / 8] & (0x80 >> (j % 8));
                if (iColor == 0x00) {
                    aiYValue[iTotalCount] = i;
                    aiXValue[iTotalCount] = j;

                    for (int l = 0; l < DISTRIBUTION_COUNT; l++) {
                        if (aiXValue[iTotalCount] < aiLimitRangeArray[l]) {
                            aiCount[l]++;
                            break;
                        }
                    }

                    iTotalCount++;
                    break;
                }
            }
        }
        return iTotalCount;
    }

    /**
     * 各辺から交わる点を取得
     * 
     * @param	iPoint		取得する交点の位置
     */
    protected Point getCrossPoint(int iPoint) {
        Point objCrossPoint = new Point();
        double dbSlope1 = 0.0;
        double dbSlope2 = 0.0;
        double dbOffset1 = 0.0;
        double dbOffset2 = 0.0;
        //
        switch (iPoint) // 各点による傾き・切片の設定
        {
            // The case labels match the POINT_ constants 1 to 4. Any other value leaves all four
            // terms at 0 and yields (0, 0).
            case 1: // 左上
                dbSlope1 = m_adbSlope[LINE_TOP];
                dbOffset1 = m_adbOffset[LINE_TOP];
                dbSlope2 = m_adbSlope[LINE_LEFT];
                dbOffset2 = m_adbOffset[LINE_LEFT];
                break;
            case 2: // 右上
                dbSlope1 = m_adbSlope[LINE_TOP];
                dbOffset1 = m_adbOffset[LINE_TOP];
                dbSlope2 = m_adbSlope[LINE_RIGHT];
                dbOffset2 = m_adbOffset[LINE_RIGHT];
                break;
            case 3: // 左下
                dbSlope1 = m_adbSlope[LINE_BOTTOM];
                dbOffset1 = m_adbOffset[LINE_BOTTOM];
                dbSlope2 = m_adbSlope[LINE_LEFT];
                dbOffset2 = m_adbOffset[LINE_LEFT];
                break;
            case 4: // 右下
                dbSlope1 = m_adbSlope[LINE_BOTTOM];
                dbOffset1 = m_adbOffset[LINE_BOTTOM];
                dbSlope2 = m_adbSlope[LINE_RIGHT];
                dbOffset2 = m_adbOffset[LINE_RIGHT];
                break;
        }
        // Solves y = s1 * x + o1 (top or bottom) together with x = s2 * y + o2 (left or right).
        // For example, s1 0.01, o1 12, s2 -0.02 and o2 10 give y about 12.10 and x about 9.76,
        // truncated to (9, 12).
        objCrossPoint.y = (int) ((dbSlope1 * dbOffset2 + dbOffset1) / (1 - dbSlope1 * dbSlope2));
        objCrossPoint.x = (int) ((dbSlope2 * dbOffset1 + dbOffset2) / (1 - dbSlope1 * dbSlope2));
        //
        return objCrossPoint;
    }

    /**
     * 各値から最小オフセットと最大オフセットを取得
     * 
     * @param	iLine1		最小オフセットを求める辺
     * @param	iLine2		最大オフセットを求める辺
     */
    protected void setOffset(int iLine1, int iLine2) {
        // minOffset
        int iValue1 = 0;
        int iValue2 = 0;
        // For the first line, m_iMinOffset becomes the smaller of its values at coordinate 0 and
        // at the far edge (width for top/bottom, height for left/right), raised to at least the
        // trim. For example, top y = 0.01x + 12 over width 1000 gives ends 12 and 22, so 12.
        switch (iLine1) {
            case LINE_TOP:
            case LINE_BOTTOM:
                iValue1 = (int) m_adbOffset[iLine1];
                iValue2 = (int) (m_adbSlope[iLine1] * m_iImageWidth + m_adbOffset[iLine1]);
                break;
            case LINE_LEFT:
            case LINE_RIGHT:
                iValue1 = (int) m_adbOffset[iLine1];
                iValue2 = (int) (m_adbSlope[iLine1] * m_iImageHeight + m_adbOffset[iLine1]);
                break;
        }
        m_iMinOffset = iValue1 < iValue2 ? iValue1 : iValue2;
        if (m_iMinOffset < CONST_TRIM_LINE) {
            m_iMinOffset = CONST_TRIM_LINE;
        }
        // maxOffset
        int iLimit = 0;
        // For the second line, m_iMaxOffset becomes the larger end value, capped at height
        // (top/bottom) or width (left/right) minus the trim. For example, bottom y = -0.01x + 990
        // over width 1000 gives 990, under the cap of 995 when height is 1000 and trim is 5.
        switch (iLine2) {
            case LINE_TOP:
            case LINE_BOTTOM:
                iValue1 = (int) m_adbOffset[iLine2];
                iValue2 = (int) (m_adbSlope[iLine2] * m_iImageWidth + m_adbOffset[iLine2]);
                iLimit = m_iImageHeight;
                break;
            case LINE_LEFT:
            case LINE_RIGHT:
                iValue1 = (int) m_adbOffset[iLine2];
                iValue2 = (int) (m_adbSlope[iLine2] * m_iImageHeight + m_adbOffset[iLine2]);
                iLimit = m_iImageWidth;
                break;
        }
        m_iMaxOffset = iValue1 < iValue2 ? iValue2 : iValue1;
        if (m_iMaxOffset > (iLimit - CONST_TRIM_LINE)) {
            m_iMaxOffset = iLimit - CONST_TRIM_LINE;
        }
    }

    /**
     * Works only in mode 0. A position whose distance from the far edge (height when rotated,
     * width otherwise) is one of the listed values is moved back: by 15 for four of them and by
     * 196 for the other. For example, width 1000 and position 878, a distance of 122, give 863.
     * Any other mode or distance returns the position unchanged.
     */
    protected int skipPixel(int iPointValue) {
        if (m_iCurrentMode != 0) {
            // モード0以外では何もしない
            return iPointValue;
        }
        int iLimit = 0;
        if (m_bRotate) {
            iLimit = m_iImageHeight;
        } else {
            iLimit = m_iImageWidth;
        }
        // 端から特定の距離にある位置は読み飛ばす
        switch (iLimit - iPointValue) {
            case 3:
            case 122:
            case 386:
            case 504:
                return iPointValue - 15;
            case 163:
                return iPointValue - 196;
            default:
                return iPointValue;
        }
    }

    /**
     * 上下辺・左右辺の線の位置からトリミング範囲を補正する。
     * 
     * @return 補正後の範囲
     */
    @Override
    protected Rectangle offsetForLineBorder(Rectangle objSourceSize, int iMaxWidth, int iMaxHeight) {
        // Mode 1 returns the given rectangle itself, and a zero trim hands the work to the
        // superclass.
        if (m_iCurrentMode == 1) {
            // モード1では補正しない
            return objSourceSize;
        }

        if (CONST_TRIM_LINE == 0) {
            // 線によるトリミングなし
            return super.offsetForLineBorder(objSourceSize, iMaxWidth, iMaxHeight);
        }

        int iX = (int) objSourceSize.getX();
        int iY = (int) objSourceSize.getY();
        int iWidth = (int) objSourceSize.getWidth();
        int iHeight = (int) objSourceSize.getHeight();

        int iTrimmedHeight;
        int iTrimmedWidth;

        // With rotation, y is capped at 256 - trim and x at 40 - trim. When a cap applies, the
        // size becomes the maximum minus 256 or 40; otherwise it is the maximum minus the origin
        // and the trim. For example, trim 5, maximum height 2000 and y 300 give y 251 and height
        // 1744.
        if (m_bRotate) {
            // 上辺
            if (iY > (256 - CONST_TRIM_LINE)) {
                iTrimmedHeight = iMaxHeight - 256;
                iY = 256 - CONST_TRIM_LINE;
            } else {
                iTrimmedHeight = iMaxHeight - iY - CONST_TRIM_LINE;
            }
            // 左辺
            if (iX > (40 - CONST_TRIM_LINE)) {
                iTrimmedWidth = iMaxWidth - 40;
                iX = 40 - CONST_TRIM_LINE;
            } else {
                iTrimmedWidth = iMaxWidth - iX - CONST_TRIM_LINE;
            }
        } else {
            // 下辺
            if ((iMaxHeight - iY - iHeight) > (40 - CONST_TRIM_LINE)) {
                iTrimmedHeight = iMaxHeight - 40;
                iY = CONST_TRIM_LINE;
            } else {
                iTrimmedHeight = iHeight + iY - CONST_TRIM_LINE;
                iY = CONST_TRIM_LINE;
            }
            // 右辺
            if (iX > (256 - CONST_TRIM_LINE)) {
                // An x above 256 - trim is capped there and the width becomes the maximum minus
                // 256; otherwise the width is the maximum minus x and the trim.
                iTrimmedWidth = iMaxWidth - 256;
                iX = 256 - CONST_TRIM_LINE;
            } else {
                iTrimmedWidth = iMaxWidth - iX - CONST_TRIM_LINE;
            }
        }

        Rectangle objTrimmedSize = new Rectangle(iX, iY, iTrimmedWidth, iTrimmedHeight);

        return objTrimmedSize;
    }

}
