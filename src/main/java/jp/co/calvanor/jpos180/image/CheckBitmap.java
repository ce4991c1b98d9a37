/*
 * Loads a GIF, JPEG or BMP image from a local path or a URL, optionally rescales it, and packs its
 * pixels into tables of 1 bit per pixel. check normalises the path, picks a loader by file
 * extension and passes the Image to createBitData. createBitData grabs the pixels, computes the
 * target size and rescales, then createData packs 8 pixels per byte with the leftmost pixel in bit
 * 7. In plain mode each pixel is tested against a weighted RGB sum. With bMode set or a nonzero
 * colour mode, pixels go through analysis with an 8x8 ordered-dither matrix, which also sets the
 * per-pixel fields m_iColor, m_iBlack and m_iCounter that createData reads right after each call.
 */
package jp.co.calvanor.jpos180.image;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.RandomAccessFile;
import java.net.URL;

import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;

/*
 * 各画像形式のデータをtable化する
 */

public class CheckBitmap implements JposConst, EpsonExtendedConst {

    /**
     * Pixel width of the most recently converted image, set in createData; m_iBmpHeight below
     * holds its height.
     */
    public int m_iBmpWidth;     //画像幅（解像度）
    public static int MONO = 0;
    public static int HALFTONE = 1;
    
    public int m_iBmpHeight;    //画像高さ（解像度）
    
    RandomAccessFile    m_objRaf;                           //ファイル操作インスタンス
    
    byte[]   ma_byteClrTable = new byte[0];                         //画像の色情報配列
    byte[]   ma_bytebitTable = new byte[0];                         //ビットテーブル
    /**
     * One row per pixel row, ceil(width/8) bytes per row, with bit 7 as the leftmost pixel; a set
     * bit marks a dark pixel.
     */
    public byte[][] m_maBlackTeble = new byte[0][0];                         //白黒イメージのデータ配列
    /**
     * Filled from m_iBlack, and only in high-resolution or colour mode; otherwise it keeps the
     * result of an earlier call.
     */
    public byte[][] m_maBlackTeble1 = new byte[0][0];
    /**
     * Filled from m_iColor under the same condition as m_maBlackTeble1.
     */
    public byte[][] m_maColorTeble = new byte[0][0];

    int m_iClrTableOffset = 0;                                                                  //画像の色情報配列オフセット
    int m_iDataOffset = 0;                                                                  //ビットテーブルオフセット
    /**
     * Bytes per row, rounded up; for example, a width of 20 pixels gives 3.
     */
    int m_iWidth;           //データ幅
    int m_iHeight;          //データ高さ
    BmpFileHeader   m_objBmpFileHeader;
    BmpInfoHeader   m_objBmpInfoHeader;
    int m_iFileSize = 0;      //ファイルサイズ(バイト)
    int m_iMode = 0;
    /**
     * Side outputs that analysis writes for each pixel; createData reads them after each checkMono
     * call.
     */
    int m_iColor = 0;
    int m_iBlack = 0;
    /**
     * Per-row phase of the colour-filter interleave, reset at the start of each row and advanced
     * by analysis for each pixel.
     */
    int m_iCounter = 0;
    boolean m_bMode = false;
	boolean m_bRotate180	= false;

    public boolean   m_bLQ                  = false;
    /**
     * 0 selects plain mono. In high-resolution mode, 255 selects blue, 65280 selects green and any
     * other value selects red. Otherwise the pixel's RGB must equal this value exactly to count as
     * colour.
     */
    public int       m_iColorMode           = 0;         //カラー設定
    public int       m_iColor1Threshold     = 0;         //カラ－閾値１
    public int       m_iColor2Threshold     = 0;         //カラ－閾値２
    public int       m_iColorFilter         = 0;         //カラーフィルタ
    public int       m_iBitmapPrintingType  = 0;         //印刷タイプ
        
    /**
     * 画像イメージ処理（ディザ）の為の閾値データ
     */
    
    int[][] m_iStandardData = {
            {0,128000,32000,160000,8000,136000,40000,168000},
            {192000,64000,224000,96000,200000,72000,232000,104000},
            {48000,176000,16000,144000,56000,184000,24000,152000},
            {240000,112000,208000,80000,248000,120000,216000,88000},
            {12000,140000,44000,172000,4000,132000,36000,164000},
            {204000,76000,236000,108000,196000,68000,228000,100000},
            {60000,188000,28000,156000,52000,180000,20000,148000},
            {252000,124000,220000,92000,244000,116000,212000,84000} };
    
    
/**    ＩＭＧ用プロキシ  */    
    public String   m_strProxyServer    = "";
    /**
     * A proxy is applied only when both the server and the port are non-empty; the port is parsed
     * with Integer.parseInt.
     */
    public String   m_strProxyPort      = "";
    public String   m_strUserName       = "";
    public String   m_strPassword       = "";
    /**
     * When the size changes, selects SCALE_SMOOTH (true) or SCALE_DEFAULT (false).
     */
    protected boolean   m_bSmooth	= true;

     /**
     * イメージの縮小率を設定しない場合、縮小時に平滑化を行う
     */
    public CheckBitmap() {
		m_bSmooth = true;
	}
    
    /**
     * イメージの縮小率を設定する場合、縮小時に平滑化を行うか否か
     */
	public CheckBitmap(boolean bSmooth){
		m_bSmooth = bSmooth;
	}
    
	
    /**
     * 指定されたパスにあるイメージデータを取り込む
     * @param strFile   フルパス名
	 * @param iWidth    イメージの幅もしくは大きさのdot数
	 * @param iMulti    倍率、分子
	 * @param iDivide   倍率、分母
	 * @param bMode     クロールモード、解像度倍率 true=高解像度 false=解像度指定なし
	 * @param iRatioX   解像度倍率、X軸
	 * @param iRatioY   解像度倍率、Y軸
     * @exception JposException  取り込み失敗
     */
    public void check(String strFile,int iWidth,int iMulti,int iDivide,boolean bMode,int iRatioX,int iRatioY) throws JposException{
		// Same as the full overload, without the 180-degree rotation.
		check(strFile, iWidth, iMulti, iDivide, bMode, iRatioX, iRatioY, false);
	}
	public void check(String strFile,int iWidth,int iMulti,int iDivide,boolean bMode,int iRatioX,int iRatioY,boolean bRotate180) throws JposException{
                        
	// Stored in fields because createData, checkMono and analysis read these values rather than
	// taking them as parameters.
	m_bMode = bMode;
	m_bRotate180 = bRotate180;
	Image               objImage = null;   
	
	//////////////////////////////////////////////////////////////////////////////////////
        //file.separatorが/の場合は\を/に変更する。
        //そうでない場合、httpとftpはそのまま、それ以外は/を\に変更する。
	//////////////////////////////////////////////////////////////////////////////////////
	String strSeparator = System.getProperty("file.separator");     //セパレータ句切り文字の文字列を返す
	if ( strSeparator.equals( "/" ) ) {
	    strFile = strFile.replace( '\\', '/' );
	} else {
	    if ( ! ( strFile.startsWith( "http://" ) ||
	             strFile.startsWith( "HTTP://" ) ||
	             strFile.startsWith( "ftp://" ) ||
	             strFile.startsWith( "FTP://" ) ) ) {
	        	strFile = strFile.replace( '/', '\\' );
	    }
	}
        //////////////////////////////////////////////////////////////////////////////////////
        //大文字で指定された場合、小文字に変更             
        //////////////////////////////////////////////////////////////////////////////////////
        String hensu = new String(strFile.toLowerCase());            	
        // The extension is tested at an offset from the end. With a path shorter than the
        // extension the offset is negative, startsWith returns false, and the file is reported as
        // an unsupported format.
        int iHensu = hensu.length();        	
    	// Matching uses a lower-cased copy, so "A.JPG" is accepted, while loading uses the
    	// original strFile.
    	if(	hensu.startsWith(".gif",(iHensu - 4)) ||
    		hensu.startsWith(".jpeg",(iHensu - 5)) || 
    		hensu.startsWith(".jpg",(iHensu - 4)) ){
    		try{
				//ローカルフォルダおよびhttp プロトコルのefileを指定したときのみ読むことが出来る
                if ( hensu.startsWith("http:") ||
                     hensu.startsWith("ftp:")  ||
                     hensu.startsWith("file:") ) {
                    // Only http, ftp and file schemes are opened as URLs; a malformed URL is
                    // caught below and reported as JPOS_E_NOEXIST.
                    URL url = new URL(strFile);
                    // The proxy is set up for http and ftp only, never for file URLs.
                    if((m_strProxyServer != null && !m_strProxyServer.equals("")) &&
                       (m_strProxyPort != null && !m_strProxyPort.equals("")) &&
                         !hensu.startsWith("file:")) {
                        BmpImageLoader objImgLoader = new BmpImageLoader();
                        objImgLoader.setProxySettings(m_strProxyServer, Integer.parseInt(m_strProxyPort),m_strUserName,m_strPassword);
                        objImgLoader.FormProxyProperties(url);               
                    }
                    // Toolkit loads the image lazily, so a missing or unreadable source shows up
                    // when the pixels are grabbed in createBitData, not here.
                    objImage = Toolkit.getDefaultToolkit().createImage(url);                            
                } else {
                    objImage = Toolkit.getDefaultToolkit().createImage(strFile);                        
                }
            }catch(Exception e){
                throw JposExceptionEx.getObject(JPOS_E_NOEXIST,"File was not found.");
            }
        }else{
            //GIF/JPEG/BMP以外はサポートしない
            if ( hensu.startsWith(".bmp",(iHensu - 4)) ) {
            	BmpImageLoader objImgLoader = new BmpImageLoader();
                if((m_strProxyServer != null && !m_strProxyServer.equals("")) &&
                   (m_strProxyPort != null && !m_strProxyPort.equals(""))){
                    objImgLoader.setProxySettings(m_strProxyServer, Integer.parseInt(m_strProxyPort),m_strUserName,m_strPassword);
                }
                try {
                    objImage = objImgLoader.getImage(strFile);
                }catch( JposException jppex ) {
                    throw jppex;
                }catch(Exception e){
                    throw JposExceptionEx.getObject(JPOS_E_NOEXIST,"File was not found.");
                }
            }else{
            	// Any other extension is rejected with extended error 207.
            	throw JposExceptionEx.getObject(JPOS_E_EXTENDED,207,"The specified file is in an unsupported format.");
            }             	
        }        
        try {
			// On failure the image reference is dropped before the exception is rethrown.
			createBitData(objImage, iWidth, iMulti, iDivide, iRatioX, iRatioY);
		}catch( JposException jposex ) {
			objImage = null;
			throw jposex;
		}
    }

	//イメージを指定サイズに変換してビットデータを作成する
	private void createBitData(Image objImage,int iWidth,int iMulti,int iDivide,int iRatioX,int iRatioY)
			 throws JposException{
		PixelGrabber objGrabber = null;
		
		try {
            // Width and height of -1 grab the whole image, and forceRGB makes each pixel a
            // default-RGB int.
            objGrabber = new PixelGrabber(objImage, 0, 0, -1, -1, true);
            objGrabber.grabPixels();
            int iImageWidth = objGrabber.getWidth();
            int iImageHeight= objGrabber.getHeight();
            // A non-positive size is reported as an unsupported format (207); any other failure
            // except a JposException becomes JPOS_E_NOEXIST.
            if( iImageWidth <=0 || iImageHeight <=0 ) {
            	throw JposExceptionEx.getObject(JPOS_E_EXTENDED,207,"The specified file is in an unsupported format.");
            }
        }catch(JposException e){
            throw e;
        }catch(Exception e){
            throw JposExceptionEx.getObject(JPOS_E_NOEXIST,"File was not found.");
        }

        // Rescaling happens only for a target width, a multiplier above 1 or unequal resolution
        // ratios. In every other case, iDivide included, the first grabber is packed as it is.
        if(iWidth > 0 || iMulti > 1 || iRatioX != iRatioY) {	
	        Image objScarledImage = objImage;
			int iImageWidth = objGrabber.getWidth();
			int iImageHeight= objGrabber.getHeight();
			int iH;
			int iW;
			
			if( iRatioX != iRatioY )
			{	//解像度倍率が縦横で異なる場合、高さを補正する
				// Height is scaled by iRatioY/iRatioX, since the 100000 factors cancel, and the
				// long product avoids overflow. For example, a height of 100 with X=2 and Y=1
				// gives 50.
				iImageHeight = (int)((long)iImageHeight* iRatioY*100000 / (iRatioX*100000) );
			}
			
			if( iWidth > 0 )
			{ 
				// Fixed-point factor times 10000, truncated. For example, iWidth 200 on a
				// 300-pixel image gives 6666, so a height of 150 with multiplier 1 and divisor 1
				// becomes 150*6666/10000 = 99.
				int iSizeAdjust = iWidth*10000 / iImageWidth;
				iW = iWidth;
				iH = iImageHeight * iSizeAdjust   * iMulti;
				iH = iH / (iDivide*10000);
				if( iH == 0 )
					iH = 1;
			}else {
				//倍率は高さのみに適用する
				iW = iImageWidth * iMulti;
				// Width is multiplied and then divided by iMulti, so it stays the same; only
				// height gets iMulti/iDivide. For example, 100x80 with 3/2 gives 100x120.
				iH = iImageHeight* iMulti;
				iW = iW / iMulti;
				iH = iH / iDivide;
				// Clamped so the scaled image never has a zero dimension.
				if( iW == 0 )
					iW = 1;
				if( iH == 0 )
					iH = 1;
			}
								
			// Compared with the grabbed size, so when nothing changes the same image is simply
			// grabbed again.
			if( iW != objGrabber.getWidth() || iH != objGrabber.getHeight() ) {
		            if(m_bSmooth){	//縮小時に平滑化を行う
						objScarledImage = objImage.getScaledInstance(iW, iH, Image.SCALE_SMOOTH);
		            }else{	//縮小時に平滑化を行わない
						objScarledImage = objImage.getScaledInstance(iW, iH, Image.SCALE_DEFAULT);
		            }
			}
			// A failure to grab the scaled image is reported as JPOS_E_ILLEGAL rather than
			// JPOS_E_NOEXIST.
			objGrabber = new PixelGrabber(objScarledImage, 0, 0, -1, -1, true);
			try {
		        objGrabber.grabPixels();
			}catch(Exception e){
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,"This file was not read.");
			}
        }

        try {
			// Any exception thrown while packing is reported as JPOS_E_NOEXIST.
			createData(objGrabber);
		}catch(Exception e){
			throw JposExceptionEx.getObject(JPOS_E_NOEXIST,"File was not found.");
		}
	}
    
    /**
     * PixelGrabberからビットデータを作成する
     * @param objGrabber
     */
    private void createData(PixelGrabber  objGrabber) {
														
	        m_iBmpWidth = objGrabber.getWidth();
	        m_iBmpHeight= objGrabber.getHeight();
	        int[] iPix = (int[])objGrabber.getPixels();
			
	        int[]	iTempPix	= new int[iPix.length];
	        // Reversing the whole pixel array mirrors both axes, which is a 180-degree turn. For
	        // example, a 2x2 image [a,b,c,d] becomes [d,c,b,a].
	        if( m_bRotate180 ) {
	        	for( int i = 0 ; i < iPix.length ; i++ )
	        		iTempPix[iTempPix.length-i-1] = iPix[i];
	        		
	        	iPix	= iTempPix;
	        }

	        int iIndex = 0;
	        m_iWidth = (m_iBmpWidth%8 == 0) ? 0 : 1;
	        m_iWidth = m_iWidth + m_iBmpWidth / 8;
	        m_iHeight = m_iBmpHeight;
	        // A new black table is allocated on each call, while the other two tables are replaced
	        // only in the branch below.
	        m_maBlackTeble = new byte[m_iHeight][m_iWidth];
	    
	        
	        // The dither and colour path runs in high-resolution mode or when any colour mode is
	        // set.
	        if(m_bMode == true || m_iColorMode != 0 ) {
	            m_maBlackTeble1 = new byte[m_iHeight][m_iWidth];
	            m_maColorTeble = new byte[m_iHeight][m_iWidth];	        
	            
	            for(int i = 0; i < m_iHeight; i ++) {
					// Filter 1 starts odd rows at phase 1, so the pattern shifts one pixel per
					// row. Any other filter starts odd rows at phase 2, a shift of two pixels.
					if( m_iColorFilter == 1)	// スタンダードモード  1=2行     
						m_iCounter = (i % 2);
					else						//                     2=4行
						m_iCounter = i % 2 * 2;
	            	
	                for(int j = 0; j < m_iWidth; j ++) {
	                    int iChar = 0;
	                    int iColorChar = 0;
	                    int iBlackChar = 0;
	                    // The loop stops at the image width, so padding bits in the last byte stay
	                    // 0 and iIndex moves only over real pixels. For example, at width 10 the
	                    // second byte holds 2 pixels, in bits 7 and 6.
	                    for(int k = 0; k < 8 && k + j * 8 < m_iBmpWidth; k ++) {
	                        // The threshold is taken from the matrix at row mod 8 and column mod 8
	                        // (k is the column within the byte). checkMono must run before the
	                        // next two lines, because analysis sets m_iColor and m_iBlack as it
	                        // runs.
	                        iChar = iChar | checkMono(iPix[iIndex ++], m_iStandardData[i % 8][k]) << (7 - k);
							iColorChar = iColorChar | m_iColor << (7-k);
							iBlackChar = iBlackChar | m_iBlack << (7-k);
	                    }	                    
	                    // Values 128 to 255 are stored as negative bytes with the same bit
	                    // pattern.
	                    if(iChar > 127) {
	                        m_maBlackTeble[i][j] = (byte)(iChar - 256) ;
	                    }else {
	                        m_maBlackTeble[i][j] = (byte)iChar;
	                    }
	                    if(iColorChar > 127) {
	                        m_maColorTeble[i][j] = (byte)(iColorChar - 256);
	                    }else {
	                        m_maColorTeble[i][j] = (byte)iColorChar;
	                    }
	                    if(iBlackChar > 127) {
	                        m_maBlackTeble1[i][j] = (byte)(iBlackChar - 256);
	                    }else {
	                        m_maBlackTeble1[i][j] = (byte)iBlackChar;
	                    }
	                }
	            }
	        }else {
	            for(int i = 0; i < m_iHeight; i ++) {
	                for(int j = 0; j < m_iWidth; j ++) {
	                    int iChar = 0;
	                    for(int k = 0; k < 8 && k + j * 8 < m_iBmpWidth; k ++) {
	                        // The threshold is 0 because the plain mono test does not use it.
	                        iChar = iChar | checkMono(iPix[iIndex ++], 0) << (7 - k);
	                    }
	                    if(iChar > 127) {
	                        m_maBlackTeble[i][j] =  (byte)(iChar - 256);
	                    }else {
	                        m_maBlackTeble[i][j] = (byte)iChar;
	                    }
	                }
	            }                
	       }
    }
 
    /**
     * ピクセルの場所の色を取得する（モノクロ）
     * 青＋緑×6＋赤×3が1280未満の場合、黒判定する。(0:白、1:黒)
     * 高解像度またはカラーモード使用時はanalysisで判定する。
     * @param iPixel   ピクセルの場所の色
     * @param iTable   閾値データ
     * @return 0:白 1:黒
     */
    protected int checkMono(int iPixel, int iTable) {
        // Alpha is ignored; only the low 24 bits are used.
        int iColorBlue = iPixel & 0x000000ff;
        int iColorGreen = (iPixel & 0x0000ff00) >> 8;
        int iColorRed = (iPixel & 0x00ff0000) >> 16;
        if(m_bMode == false && m_iColorMode == 0 ) {	//high res=falseかつカラーモード未使用時
	        // The weights add up to 10, so 1280 is an average level of 128. For example, grey 128
	        // sums to 1280 and is white, while grey 127 sums to 1270 and is black.
	        if( iColorBlue + iColorGreen *6 + iColorRed * 3 < 1280)
		    {
		        return 1;
		    }else {
		        return 0;
		    }
        }else {
        	return analysis(iPixel & 0xFFFFFF, iColorRed, iColorBlue, iColorGreen, iTable);
        }
    }

    /**
     * ピクセルの色を解析し、カラー(m_iColor)と黒(m_iBlack)を設定する
     * @param iPixel      ピクセルの色(RGB)
     * @param iColor      赤
     * @param iColorBlue  青
     * @param iColorGreen 緑
     * @param iTable      閾値データ
     * @return 0:白 1:黒
     */
    private int analysis(int iPixel, int iColor, int iColorBlue, int iColorGreen, int iTable) {
        boolean bColorFlag = false;
        int iBright = 0;
        int iColorRed;
        int iColor1Table = 0;
        int iColor2Table = 0;
        int iColorFlag = 0;        
        // Luma weights times 1000 give a range of 0 to 255000, the same scale as the dither
        // matrix. The channels are scaled by 1000 below to match.
        iBright = (299 * iColor + 587 * iColorGreen + 114 * iColorBlue);
        iColorRed = iColor * 1000;
        iColorBlue = iColorBlue * 1000;
        iColorGreen = iColorGreen * 1000;
        
        // Each threshold lowers the dither value. For example, with table 128000 and threshold 0,
        // grey 100 gives a brightness of 100000, which is below the table, so the pixel is dark
        // and 1 is returned.
        iColor1Table = (iTable - m_iColor1Threshold);
        iColor2Table = (iTable - m_iColor2Threshold);        
    	if(iBright < iColor1Table){
    	    iColorFlag = 1;
        }else {
    	    iColorFlag = 0;
    	  }    	
        if(m_bMode == true ) {
            switch(m_iColorMode){
                case 255:	//青の場合
			        // Blue counts only if red and green are below threshold 2 and blue is above
			        // it; only the last part sets bColorFlag.
			        if(iColorRed < iColor2Table && iColorGreen < iColor2Table ) {
			            m_iColor = 1;
			        }else {
			            m_iColor = 0;
			        }			        	
			        if(iColorBlue > iColor2Table && m_iColor == 1)
			        {
			            bColorFlag = true;
			  	    }
                break;
                case 65280: //緑の場合
	            	if(iColorBlue < iColor2Table && iColorRed <iColor2Table){
	                    m_iColor = 1;
	                }else {
	                    m_iColor = 0;
	                }	            
	 	            if(iColorGreen > iColor2Table && m_iColor == 1) {
	                    bColorFlag = true;
	                }
	            break;        
        	    default: //赤の場合
		            if(iColorGreen < iColor2Table && iColorBlue < iColor2Table) {
	            	    m_iColor = 1;
	    	        }else {
	        	        m_iColor = 0;
		            }		        
			        if(iColorRed > iColor2Table && m_iColor ==1) {
			            bColorFlag = true;
			        }			        
	            break;
            }		        
	        // Filter 3 keeps the colour bit only where the selected channel also passed its own
	        // test.
	        if ( m_iColorFilter ==3 )
	            if( bColorFlag == false )    m_iColor = 0;
        }else{
            if(m_iColorMode == iPixel)
                m_iColor = 1;
            else
                m_iColor = 0;
        }
        if(m_bMode == true ) {	//High Res=true
	        // A pixel is black only when all channels and its brightness are below threshold 1 and
	        // it did not count as colour.
	        if(iColorGreen < iColor1Table && iColorBlue < iColor1Table && iColorRed < iColor1Table   ){
	            if(iBright < iColor1Table && bColorFlag == false) {
	                m_iBlack = 1;
	            }else {
	                m_iBlack = 0;
	            }
	        }else {
	            m_iBlack = 0;
	        }
        }else {
	        // The raw red value is tested with the scaled green and blue, which are zero only when
	        // their raw values are zero, so only pure black qualifies.
	        if(iColorGreen == 0 && iColorBlue == 0 && iColor == 0) {	//青緑赤の全部が0と言うこと。 イメージは黒色だけで構成されている
	            m_iBlack= 1;
	        }else {
                m_iBlack = 0;
            }
        }        

        switch(m_iColorFilter ) {
            case 1:	//スタンダード
            case 2: //フォト
        		// Phases 0 and 1 clear both the colour bit and the returned dither bit, while
        		// phases 2 and 3 clear black, so colour and black alternate in pairs of pixels.
        		int iEVEN_ODD = (m_iCounter%4);
	    		if(iEVEN_ODD == 1 || iEVEN_ODD == 0 ) {
                    iColorFlag = 0;
                    m_iColor = 0;
                }else {
                    m_iBlack = 0;
                }
	    		// The counter is carried across pixels within a row, and createData resets it for
	    		// each row.
	    		m_iCounter++;
    		    break;
	        // Filter 3 and any other value skip the interleave.
	        case 3: //クリスタル
    		default:
    		    
        }
        // Returns the dither bit, which filters 1 and 2 may have cleared.
        return iColorFlag;
    }
}
