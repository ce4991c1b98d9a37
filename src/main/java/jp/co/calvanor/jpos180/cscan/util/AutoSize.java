package jp.co.calvanor.jpos180.cscan.util;

import java.awt.Rectangle;
import java.awt.image.DataBufferByte;
import java.awt.image.RenderedImage;

/**
 * Finds the content rectangle of a scanned image by trimming uniform borders, then applies
 * line-border and trim offsets.
 */
class AutoSize extends BaseAutoSize {
	
	public void setRotateFlag(boolean bFlag){
		m_bRotate = bFlag;
	}
	
	/** Return the area of printable image. <p>
	 * Get the size of drawable the image, and offset the image. <br>
	 * @param		byImageData	image datas
	 * @param		iWidth		image width
	 * @param		iHeight		image height
	 * @param		bAutoSize	true = auto size mode
	 * @return		rectangle area
	 */
	public Rectangle getImageSize(byte[] byImageData, int iWidth, int iHeight, boolean bAutoSize){
		if(!bAutoSize)
			return new Rectangle(0, 0, iWidth, iHeight);

		Rectangle rectReturn = null;
		try{
			// Any exception leaves rectReturn null, and null is returned.
			rectReturn = getImageSizeForGrayscale(byImageData, iWidth, iHeight);
			rectReturn = offsetForLineBorder(rectReturn, iWidth, iHeight);
			offsetRect(rectReturn);
		}catch(Exception err){
		}

		return rectReturn;
	}
	
	public void setCurrentMode(int mode){
		m_iCurrentMode = mode;
	}
	
	/** Return the area of printable image. <p>
	 * Get the size of drawable the image, and offset the image. <br>
	 * @param		objImage	image
	 * @param		bAutoSize	true = auto size mode
	 * @return		rectangle area
	 */
	public Rectangle getImageSize(RenderedImage objImage, boolean bAutoSize){
		m_objImage = objImage;

		if(!bAutoSize)
			return nonAutoSize();
			
		Rectangle rectReturn = null;

		// The cast needs a byte-backed raster. A ClassCastException here is outside the try block.
		byte[] byImageData
				= ((DataBufferByte)(objImage.getData().getDataBuffer())).getData();
		int iWidth = objImage.getWidth();
		int iHeight = objImage.getHeight();

		try{
			if(objImage.getColorModel().getPixelSize() == 1){
				rectReturn = getImageSizeForMono(byImageData, iWidth, iHeight);
			}else{
				rectReturn = getImageSizeForGrayscale(byImageData, iWidth, iHeight);
			}
			rectReturn = offsetForLineBorder(rectReturn, iWidth, iHeight);
			offsetRect(rectReturn);
		}catch(Exception err){
			// The fallback is the whole image less one pixel in each dimension.
			rectReturn = new Rectangle(0, 0, iWidth - 1, iHeight - 1);
		}

		return rectReturn;
	}
	
	/**
	 * Each side scans inward until the level spread exceeds m_iBorderColor. The minimum and
	 * maximum accumulate across lines on that side rather than per line. With a threshold of 50, a
	 * run of 200-level columns stops at the first pixel of 120 (spread 80).
	 */
	protected Rectangle getImageSizeForGrayscale(byte[] byImage, int iWidth, int iHeight){
		Rectangle rectReturn = new Rectangle(0, 0, iWidth - 1, iHeight -1);
		boolean bScan = true;
		int iMax = 0, iMin = 0, iTarget = 0;

		// The left side
		iMax = -1;
		iMin = 256;
		iTarget = - 1;

		while(bScan && ++iTarget < iWidth){
			for(int i = 0 ; i < iHeight ; i++){
				// Reassigns the loop index, so the pixel rows skipPixel names are never sampled.
				if(m_bRotate)
					i = skipPixel(i, iHeight);
				int iLevel = byImage[iTarget + i * iWidth] & 0xFF;
				if(iMax < iLevel)
					iMax = iLevel;
				if(iMin > iLevel)
					iMin = iLevel;
				
				if((iMax - iMin) > m_iBorderColor){
					bScan = false;
					break;
				}
			}
		}

		// If no column exceeds the threshold, iTarget equals iWidth and x stays 0.
		if((iTarget < iWidth) && (iTarget != -1)){
			rectReturn.x = iTarget;
			rectReturn.width -= iTarget;
		}

		// The top
		bScan = true;
		iMax = -1;
		iMin = 256;
		iTarget = - 1;

		while(bScan && ++iTarget < iHeight){
			for(int i = 0; i < iWidth; i++){
				int iLevel = byImage[i + iTarget * iWidth] & 0xFF;
				if(iMax < iLevel)
					iMax = iLevel;
				if(iMin > iLevel)
					iMin = iLevel;
				
				if((iMax - iMin) > m_iBorderColor){
					bScan = false;
					break;
				}
			}
		}

		if((iTarget < iHeight) && (iTarget != -1)){
			rectReturn.y = iTarget;
			rectReturn.height -=iTarget;
		}

		// The right side
		bScan = true;
		iMax = -1;
		iMin = 256;
		iTarget = iWidth;

		// The right scan stops at the left edge already found, so width never goes negative.
		while(bScan && (--iTarget >= rectReturn.x)){
			for(int i = 0 ; i < iHeight ; i++){
				int iLevel = byImage[iTarget + i * iWidth] & 0xFF;
				if(iMax < iLevel)
					iMax = iLevel;
				if(iMin > iLevel)
					iMin = iLevel;
				
				if((iMax - iMin) > m_iBorderColor){
					bScan = false;
					break;
				}
			}
		}

		if(rectReturn.x < iTarget)
			rectReturn.width = iTarget - rectReturn.x;

		// The bottom
		bScan = true;
		iMax = -1;
		iMin = 256;
		iTarget = iHeight;

		while(bScan && (--iTarget >= rectReturn.y)){
			for(int i = 0; i < iWidth; i++){
				if(!m_bRotate)
					i = skipPixel(i, iWidth);
				int iLevel = byImage[i + iTarget * iWidth] & 0xFF;
				if(iMax < iLevel)
					iMax = iLevel;
				if(iMin > iLevel)
					iMin = iLevel;
				
				if((iMax - iMin) > m_iBorderColor){
					bScan = false;
					break;
				}
			}
		}
			
		if(rectReturn.y < iTarget)
			rectReturn.height = iTarget - rectReturn.y;

		return rectReturn;
	}
	
	protected Rectangle getImageSizeForMono(byte[] byImage, int iWidth, int iHeight){
		Rectangle rectReturn = new Rectangle(0, 0, iWidth, iHeight);
		boolean bScan = true;
		int iTarget = 0;
		// Uses one bit per pixel with rows padded to whole bytes, most significant bit first. A
		// clear bit counts as content. With width 10 there are 2 bytes per row, and pixel 9 is
		// byte 1, mask 64.
		int iRowByte = (iWidth + 7) / 8;
		byte[] bySeed = new byte[]{-128, 64, 32, 16 ,8 ,4, 2, 1};

		// The left side
		iTarget = - 1;

		while(bScan && (++iTarget < iWidth)){
			for(int i = 0 ; i < iHeight ; i++){
				byte byField = byImage[i * iRowByte + iTarget / 8];
				
				if((byField & bySeed[iTarget % 8]) == 0){
					bScan = false;
					break;
				}
			}
		}

		if((iTarget < iWidth)){
			rectReturn.x = iTarget;
			rectReturn.width -= iTarget;
		}

		// The top
		bScan = true;
		iTarget = - 1;

		while(bScan && ++iTarget < iHeight){
			for(int i = 0; i < iWidth; i++){
				byte byField = byImage[iTarget * iRowByte + i / 8];
				if((byField & bySeed[i % 8]) == 0){
					bScan = false;
					break;
				}
			}
		}

		if((iTarget < iHeight)){
			rectReturn.y = iTarget;
			rectReturn.height -=iTarget;
		}

		// The right side
		bScan = true;
		iTarget = iWidth;

		while(bScan && (--iTarget >= rectReturn.x)){
			for(int i = 0 ; i < iHeight ; i++){
				byte byField = byImage[i * iRowByte + iTarget / 8];
				if((byField & bySeed[iTarget % 8]) == 0){
					bScan = false;
					break;
				}
			}
		}

		// The mono path counts the stop column inside the rectangle, so it adds 1.
		if(rectReturn.x <= iTarget)
			rectReturn.width = iTarget + 1 - rectReturn.x;

		// The bottom
		bScan = true;
		iTarget = iHeight;

		while(bScan && (--iTarget >= rectReturn.y)){
			for(int i = 0; i < iWidth; i++){
				byte byField = byImage[iTarget * iRowByte + i / 8];
				if((byField & bySeed[i % 8]) == 0){
					bScan = false;
					break;
				}
			}
		}
			
		if(rectReturn.y <= iTarget)
			rectReturn.height = iTarget + 1 - rectReturn.y;

		return rectReturn;
	}
	
	/** Adjust the area.
	 * @param rectMain	adjustment area
	*/
	public void offsetRect(Rectangle rectMain){
		// Shrinks both ends of one axis by m_iTrimOffset: height when rotated, width otherwise.
		// Width 30 with offset 20 clamps to 14, leaving width 2. Width 1 gives offset -1, which
		// grows the rectangle by 1 on each side.
		int iOffset = m_iTrimOffset;
		int iX = 0;
		int iY = 0;

		if(m_bRotate){
			if(rectMain.height <= (iOffset * 2))
				iOffset = (rectMain.height / 2) - 1;
			iY -= iOffset;
		}else{
			if(rectMain.width <= (iOffset * 2))
				iOffset = (rectMain.width / 2) - 1;
			iX -= iOffset;
		}

		rectMain.grow(iX, iY);
	}
	
	/** Return the area of printable image.
	 * Get the printing posi.  and size.
	 * @param		iX			upper left X posi.  of image
	 * @param		iY			upper left Y posi.  of image
	 * @param		iWidth		image width
	 * @param		iHeight		image height
	 * @return		rectangle area
	 */
	public Rectangle getImageSize(int iX, int iY, int iWidth, int iHeight){
		Rectangle rectReturn = null;

		IAutoSize iAutoSize = null;
		// Rotated images use the top-left variant; others use the bottom-left variant.
		if(m_bRotate)
			iAutoSize = new AutoSizeTopLeft();
		else
			iAutoSize = new AutoSizeBottomLeft();
		
		rectReturn = iAutoSize.getImageSize(iX, iY, iWidth, iHeight);
		return rectReturn;
	}
	
	protected Rectangle offsetForLineBorder(Rectangle rectMain, int iWidth, int iHeight){

		// card mode keeps the detected area
		if(m_iCurrentMode == 1){
			return rectMain;
		}

		int iX = (int)rectMain.getX();
		int iY = (int)rectMain.getY();
		int iMainWidth = (int)rectMain.getWidth();
		int iMainHeight = (int)rectMain.getHeight();
		int iWorkWidth = 0;
		int iWorkHeight = 0;

		// Rotated: caps the top margin at 256 and the left margin at 40, and extends the area to
		// the image's bottom and right edges. For iY 300 that gives y 256 and height iHeight-256.
		if(m_bRotate){
			if(iY > CHECK_LONG_LINE_BORDER){
				iWorkHeight = iHeight - CHECK_LONG_LINE_BORDER;
				iY = CHECK_LONG_LINE_BORDER;
			}else
				iWorkHeight = iHeight - iY;
			if(iX > CHECK_SHORT_LINE_BORDER){
				iWorkWidth = iWidth - CHECK_SHORT_LINE_BORDER;
				iX = CHECK_SHORT_LINE_BORDER;
			}else
				iWorkWidth = iWidth - iX;
		}else{
			// Unrotated: y is always 0. Height is iHeight-40 if more than 40 rows lie below the
			// detected area; otherwise it ends at the detected bottom.
			if((iHeight - iY - iMainHeight) > CHECK_SHORT_LINE_BORDER){
				iWorkHeight = iHeight - CHECK_SHORT_LINE_BORDER;
				iY = 0;
			}else{
				iWorkHeight = iMainHeight + iY;
				iY = 0;
			}
			if(iX > CHECK_LONG_LINE_BORDER){
				iWorkWidth = iWidth - CHECK_LONG_LINE_BORDER;
				iX = CHECK_LONG_LINE_BORDER;
			}else
				iWorkWidth = iWidth - iX;
		}

		Rectangle rectWork = new Rectangle(iX, iY, iWorkWidth, iWorkHeight);
		return rectWork;
	}
	
	// In slip mode, jumps over the check's printed border lines at fixed distances from the end.
	protected int skipPixel(int index, int length){
		if(m_iCurrentMode != 0)
			return index;

		// Jumps only when the distance to the end matches a listed value. For length 600, index
		// 463 (distance 137) becomes 478. Every jump keeps the index below length.
		switch(length - index){
			case 19:
			case 137:
				return index + 15;
			case 360:
				return index + 196;
			case 402:
			case 520:
				return index + 15;
		}
		return index;
	}
	
	/**
	 * Rotation defaults to on until setRotateFlag changes it.
	 */
	protected boolean m_bRotate = true;
	protected int m_iCurrentMode;
	
	static final int CHECK_LONG_LINE_BORDER = 256;
	static final int CHECK_SHORT_LINE_BORDER = 40;
}
