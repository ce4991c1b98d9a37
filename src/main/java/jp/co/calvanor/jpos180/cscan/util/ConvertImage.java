package jp.co.calvanor.jpos180.cscan.util;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.media.jai.JAI;
import javax.media.jai.operator.TransposeDescriptor;

import jp.co.calvanor.jpos180.cscan.CSImageDataStruct;

public class ConvertImage {
    /**
     * イメージフォーマット
     */
    protected int m_iSourceImageFormat = 0;

    /**
     * 真っ白非対象範囲
     */
    protected Rectangle m_rectImage = null;

    /**
     * イメージインスタンス
     */
    protected Object m_objImage = null;

    /**
     * 背景を白判定する（背景色の輝度）
     */
    protected int m_iBorderColor = 80;

    /**
     * トリムする余裕幅
     */
    protected int m_iTrimOffset = 0;
    protected IAutoSize m_objAutoSize = null;

    /**
     * イメージフォーマット
     */
    protected final String[] m_strFormatArray = {"tiff", "bmp", "jpeg"};
    protected final int m_iFormatCount = 3;

    public final int IMAGE_FORMAT_TIFF = 0;
    public final int IMAGE_FORMAT_BMP = 1;
    public final int IMAGE_FORMAT_JPEG = 2;

    public ConvertImage() throws Throwable {
        Class.forName("com.sun.media.jai.codec.ImageCodec");
    }

    /**
     * 白判定背景色設定
     * <p>
     * <} 背景色の白輝度を設定します。
     * </out>
     */
    public void setBorderColor(int iBorder) {
        if (0 > iBorder) {
            iBorder = 0;
        } else if (iBorder > 254) {
            iBorder = 254;
        }
        m_iBorderColor = iBorder;
    }

    /**
     * トリム追加幅設定
     * <p>
     * <} ラベルの周り余裕幅を設定します。
     * </out>
     */
    public void setTrimOffset(int iOffset) {
        if (0 > iOffset) {
            iOffset = 0;
        } else if (iOffset > 255) {
            iOffset = 255;
        }
        m_iTrimOffset = iOffset;
    }

    /**
     * イメージデータ設定と自動トリミング
     * <p>
     * <} イメージデータを設定し、同時にトリミング範囲を求めます。
     * </out>
     */
    public boolean setImageData(int iFormat, byte[] byImgData, boolean bAutoTrim) {
        CSImageDataStruct objData = new CSImageDataStruct();

        objData.byData = byImgData;
        objData.iDataFormat = iFormat;
        objData.bAutoTrim = bAutoTrim;

        return setImageData(objData);
    }

    /**
     * イメージデータ設定と自動トリミング (構造体)
     * <p>
     * <} イメージデータを設定し、同時にトリミング範囲を求めます。
     * <} この関数では各サイドの領域をOffsetパラメータで指定できます。
     * </out>
     */
    public boolean setImageData(CSImageDataStruct objData) {
        int iFormat = 0;
        byte[] byImgData = null;
        boolean bAutoTrim = false;
        boolean bMTrim = false;
        boolean bRotate = false;

        iFormat = objData.iDataFormat;
        byImgData = objData.byData;
        bAutoTrim = objData.bAutoTrim;
        bMTrim = objData.bManualTrim;
        bRotate = objData.bRotate;

        int iDecodeFormat = checkFormat(iFormat);
        if (iDecodeFormat < 0) {
            return false;
        }
        m_iSourceImageFormat = iDecodeFormat;

        try {
            ByteArrayInputStream objStream = new ByteArrayInputStream(byImgData);
            ImageDecoder objDecode = ImageCodec.createImageDecoder(m_strFormatArray[m_iSourceImageFormat], objStream, null);
            m_objImage = objDecode.decodeAsRenderedImage();
            if (bRotate) {
                rotateImage();
                if (m_objAutoSize instanceof AutoSizeTopLeft == false) {
                    m_objAutoSize = null;
                    m_objAutoSize = createAutoSizeInstance(bRotate);
                }
            } else {
                if (m_objAutoSize instanceof AutoSizeBottomLeft == false) {
                    m_objAutoSize = null;
                    m_objAutoSize = createAutoSizeInstance(bRotate);
                }
            }
            if (bMTrim == false) {
                checkSize(bAutoTrim);
            } else {
                int iImgWidth = ((RenderedImage) m_objImage).getWidth();
                int iImgHeight = ((RenderedImage) m_objImage).getHeight();
                int iWidth = objData.iWidth;
                int iHeight = objData.iHeight;
                m_rectImage = m_objAutoSize.getImageSize(iWidth, iHeight, iImgWidth, iImgHeight);
            }

            return true;

        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * RetrieveFrame取り込みデータ
     * <p>
     * <} RetrieveFrame取り込みデータを設定します。
     * <} 取り込みフォーマットの判定を行います。
     * </out>
     */
    public int setRetrieveData(byte[] byImgData) {
        if (byImgData.length < 2) {
            return -1;
        }
        int iDecodeFormat = 0;
        int iEDFLen = 0;

        if ((byImgData[0] == 'M' && byImgData[1] == 'M') || (byImgData[0] == 'I' && byImgData[1] == 'I')) {
            iDecodeFormat = IMAGE_FORMAT_TIFF;
            iEDFLen = 2;
        } else if (byImgData[0] == 'B' && byImgData[1] == 'M') {
            iDecodeFormat = IMAGE_FORMAT_BMP;
            iEDFLen = 3;
        } else {
            iDecodeFormat = IMAGE_FORMAT_JPEG;
            iEDFLen = 4;
        }
        m_iSourceImageFormat = iDecodeFormat;
        try {
            ByteArrayInputStream objStream = new ByteArrayInputStream(byImgData);
            ImageDecoder objDecode = ImageCodec.createImageDecoder(m_strFormatArray[m_iSourceImageFormat], objStream, null);
            m_objImage = objDecode.decodeAsRenderedImage();

            if (m_objAutoSize == null) {
                m_objAutoSize = createAutoSizeInstance();
            }
            checkSize(false);
            return iEDFLen;

        } catch (Throwable e) {
        }

        return -1;
    }

    /**
     * 画像データ取得
     * <p>
     * <} 画像データを取得します。
     * </out>
     */
    public byte[] getImageData(int iDataFormat) {
        return getCropImageData(iDataFormat, 0, 0, 0, 0);
    }

    /**
     * 画像幅の取得
     * <p>
     * <} 画像幅を返します。
     * </out>
     */
    public int getWidth() {
        int iResult = 0;
        if (m_objImage != null) {
            if (m_rectImage != null) {
                iResult = m_rectImage.width;
            }
        }
        return iResult;
    }

    /**
     * 画像高さの取得
     * <p>
     * <} 画像高さを返します。
     * </out>
     */
    public int getHeight() {
        int iResult = 0;
        if (m_objImage != null) {
            if (m_rectImage != null) {
                iResult = m_rectImage.height;
            }
        }
        return iResult;
    }

    /**
     * 設定済みかどうか取得
     * <p>
     * <} ConvertImage内のデータ状態を返します。
     * <} イメージデータがあるかどうかを判定します。
     * </out>
     */
    public boolean isEmpty() {
        if (m_objImage == null) {
            return true;
        }
        return false;
    }

    /**
     * 画像データ取得 (クロップ)
     * <p>
     * <} 指定ポイントから画像データを取得します。
     * <} この関数を使うと、一部の画像データを取得することができます。
     * </out>
     */
    public byte[] getCropImageData(int iDataFormat, int iPointX, int iPointY, int iWidth, int iHeight) {
        byte[] byData = null;
        int iEncodeFormat = checkFormat(iDataFormat);
        if (iEncodeFormat < 0) {
            return null;
        }
        if (m_objImage == null) {
            return null;
        }
        Rectangle rectChk = new Rectangle();

        if (iPointX == 0 && iPointY == 0 && iWidth == 0 && iHeight == 0) {
            rectChk = m_rectImage;
        } else {
            rectChk.x = m_rectImage.x + iPointX;
            if (rectChk.x >= m_rectImage.x + m_rectImage.width) {
                rectChk.x = m_rectImage.x + m_rectImage.width - 1;
            }
            rectChk.y = m_rectImage.y + iPointY;
            if (rectChk.y >= m_rectImage.y + m_rectImage.height) {
                rectChk.y = m_rectImage.y + m_rectImage.height - 1;
            }
            rectChk.width = iWidth;
            if (rectChk.width > m_rectImage.x + m_rectImage.width - rectChk.x) {
                rectChk.width = m_rectImage.x + m_rectImage.width - rectChk.x;
            }
            rectChk.height = iHeight;
            if (rectChk.height > m_rectImage.y + m_rectImage.height - rectChk.y) {
                rectChk.height = m_rectImage.y + m_rectImage.height - rectChk.y;
            }
        }

        try {
            RenderedImage objRImage = (RenderedImage) m_objImage;

            ByteArrayOutputStream objOutStrm = new ByteArrayOutputStream();
            ImageEncoder objEncode = ImageCodec.createImageEncoder(m_strFormatArray[iEncodeFormat], objOutStrm, null);
            if (objEncode.getParam() instanceof TIFFEncodeParam) {
                TIFFEncodeParam objParam = (TIFFEncodeParam) objEncode.getParam();
                ColorModel objCModel = objRImage.getColorModel();
                if (objCModel != null && objCModel.getPixelSize() == 1) {
                    objParam.setCompression(TIFFEncodeParam.COMPRESSION_GROUP4);
                }
                if (objParam.getExtraFields() == null) { // Not specified yet.
                    TIFFField[] aExtraFields = new TIFFField[3];
                    aExtraFields[0] = new TIFFField(282,    // XResolution
                            TIFFField.TIFF_RATIONAL, 1, new long[][]{{200, 1}});    // 200dpi
                    aExtraFields[1] = new TIFFField(283,    // YResolution
                            TIFFField.TIFF_RATIONAL, 1, new long[][]{{200, 1}});    // 200dpi
                    aExtraFields[2] = new TIFFField(296,    // ResolutionUnit: inch
                            TIFFField.TIFF_SHORT, 1, new char[]{'\u0002'});
                    objParam.setExtraFields( aExtraFields );
                    objEncode.setParam(objParam);
                }
            }

            objEncode.encode(objRImage.getData(rectChk), objRImage.getColorModel());

            byData = objOutStrm.toByteArray();
            objOutStrm.close();

        } catch (Throwable e) {
        }

        return byData;
    }

    /**
     * イメージフォーマットのチェック
     */
    protected int checkFormat(int iFormat) {
        int iEncodeFormat = -1;
        switch (iFormat) {
            case 2:
                iEncodeFormat = IMAGE_FORMAT_TIFF;
                break;
            case 3:
                iEncodeFormat = IMAGE_FORMAT_BMP;
                break;
            case 4:
                iEncodeFormat = IMAGE_FORMAT_JPEG;
                break;
            default:
                break;
        }

        return iEncodeFormat;
    }

    /**
     * チェック・イメージ要領のサイズを求める
     */
    protected void checkSize(boolean bAutoTrim) {
        if (m_objAutoSize == null) {
            m_objAutoSize = createAutoSizeInstance();
        }
        RenderedImage objImg = (RenderedImage) m_objImage;
        m_objAutoSize.setBorderColor(m_iBorderColor);
        m_objAutoSize.setOffset(m_iTrimOffset);

        m_rectImage = m_objAutoSize.getImageSize(objImg, bAutoTrim);
    }

    /**
     * 現在の画像を時計回りに90度で回転します。
     */
    protected void rotateImage() {
        RenderedImage objImage = (RenderedImage) m_objImage;

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(objImage);
        pb.add(TransposeDescriptor.ROTATE_90);
        m_objImage = JAI.create("transpose", pb, null);
    }

    protected IAutoSize createAutoSizeInstance() {
        return createAutoSizeInstance(true);
    }

    protected IAutoSize createAutoSizeInstance(boolean rotateflag) {
        BaseAutoSize objSize = null;
        if (rotateflag) {
            objSize = new AutoSizeTopLeft();
        } else {
            objSize = new AutoSizeBottomLeft();
        }
        return objSize;
    }
}
