/*
 * Extends CSMemory so that the image object is a ConvertImageForSharpness, and adds setters that
 * forward sharpness, hue, threshold, JPEG compression and mode values to it. Storage, retrieval
 * and clearing are inherited unchanged. The setters only change converter settings, so they should
 * be called before setImageData or a retrieve when the new values are to affect the image data
 * returned.
 */
package jp.co.calvanor.jpos180.cscan;

import jp.co.calvanor.jpos180.cscan.util.ConvertImageForSharpness;

/**
 * CSMemory that uses ConvertImageForSharpness as its image library.
 * @see     ConvertImage
 */
public class CSMemoryForSharpness extends CSMemory {
	/**
	 * constructor.
	 * @param useImageLib use Image Library
	 * @param strDir storage
	 * @param iSize memory maximum size
	 * @exception Throwable Initialization failure
	 */
	CSMemoryForSharpness(boolean useImageLib, String strDir, int iSize) throws Throwable {
		// The base constructor runs first: it builds the storage maps and scans the store through
		// initMemory, and may create a plain ConvertImage.
		super(useImageLib, strDir, iSize);

		// image library load
		try {
			// Replaces whatever the base constructor put in m_objImage. This runs even when
			// useImageLib is false, so m_objImage can be set while m_bImageAPI stays false.
			m_objImage = new ConvertImageForSharpness();
		} catch (Throwable t) {
			// not use image library
			m_bImageAPI = false;
		}
	}
	
	/**
	 * 鮮鋭処理実装フラグを設定
	 */
	public void setSharpness(boolean sharpness){
		// Returns without doing anything when there is no image object, as every setter in this
		// class does.
		if (m_objImage == null) return ;
		((ConvertImageForSharpness)m_objImage).setSharpness(sharpness);
	}
	
	/**
	 * 線引き一括変換処理で鮮鋭処理あるいは色相変換処理で鮮鋭処理の実装フラグを外部から設定
	 */
	public void setSoftwareSharpness(boolean softwaresharpness){
		if (m_objImage == null) return ;
		((ConvertImageForSharpness)m_objImage).setSoftwareSharpness(softwaresharpness);		
	}
	
	/**
	 * 色相を設定
	 */
	public void setColor(int value) {
		if (m_objImage == null) return ;
		((ConvertImageForSharpness)m_objImage).setColor(value);
	}
	
	/**
	 * 固定閾値を設定
	 */
	public void setFixThreshold(int value) {
		if (m_objImage == null) return ;
		((ConvertImageForSharpness)m_objImage).setFixThreshold(value);
	}
	
	public void setWhiteThreshold(int value){
		if (m_objImage == null) return ;
		((ConvertImageForSharpness)m_objImage).setWhiteThreshold(value);
	}
	
	public void setBlackThreshold(int value){
		if (m_objImage == null) return ;
		((ConvertImageForSharpness)m_objImage).setBlackhreshold(value);
	}

	public void setJpegCompressMono(float jpegCompressMono){
		if (m_objImage == null) return ;
		((ConvertImageForSharpness)m_objImage).setJpegCompressMono(jpegCompressMono);	
	}

	public void setJpegCompressGrayScale(float jpegCompressGrayScale){
		if (m_objImage == null) return ;
		((ConvertImageForSharpness)m_objImage).setJpegCompressGrayScale(jpegCompressGrayScale);	
	}

	public void setCurrentMode (int value){
		if (m_objImage == null) return ;
		((ConvertImageForSharpness)m_objImage).setCurrentMode(value);	
	}
	
}
