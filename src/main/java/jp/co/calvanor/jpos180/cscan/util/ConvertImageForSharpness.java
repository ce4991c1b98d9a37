/*
 * Turns a scanned image into output data, sharpening it in software or handing it to the parent
 * ConvertImage. setImageData keeps the input here when both sharpness flags are on, or when the
 * input is an 8-bit BMP; every other input goes to the parent. On this path the BMP rows are
 * unpacked into a buffer, a trim rectangle is found, and the image is optionally rotated.
 * Grayscale is then decoded with JAI and convolved, while mono is binarized by the shared
 * SharpnessMono. The setters must be called before setImageData, which leaves m_objImage and
 * m_rectImage for getCropImageData to crop and encode as JPEG.
 */
package jp.co.calvanor.jpos180.cscan.util;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.media.jai.JAI;

import jp.co.calvanor.jpos180.cscan.CSImageDataStruct;

/**
 * シャープネス処理を行う画像変換クラス。<br>
 */
public class ConvertImageForSharpness extends ConvertImage
{
	/** シャープネスを有効化するかを保存します。 */
	protected boolean m_bSharpness = false;
	/** ソフトウェア処理でのシャープネス処理を行うかを保存します。 */
	protected boolean m_bSoftwareSharpness = true;
	/** 色の種類を保存します。1 : モノクロ、2 : グレースケール */
	protected int m_iColor = 1;
	/** 固定しきい値処理の閾値を保存します。 */
	protected int m_iFixThreshold;
	/** 白とみなす画素の濃度を保存します。 */
	protected int m_iWhiteThreshold;
	/** 黒とみなす画素の濃度を保存します。 */
	protected int m_iBlackThreshold;
	/** 元画像の一時保存 */
	protected byte[] m_byaOrgImageData = new byte[1472000];
	/** 回転用画像配列 */
	protected byte[] m_byaRotateImage = null;
	/** モノクロ画像の圧縮率を設定します。 */
	protected float m_fJpegCompressMono;
	/** グレースケール画像の圧縮率を設定します。 */
	protected float m_fJpegCompressGrayScale;
	/** 現在の動作モード */
	protected int m_iCurrentMode; 

	/**
	 * ConvertImageForSharpnessクラスのデフォルトコンストラクタ。<br>
	 * @throws Throwable Error   Java VMに依存する予期しないエラーが発生した場合
	 * @throws Throwable Exception   Java VMに依存する予期しないエラーが発生した場合
	 * @throws Throwable Throwable   Java VMに依存する予期しないエラーが発生した場合
	 */
	public ConvertImageForSharpness( ) throws Throwable
	{
		// Passed to the AutoSize instance by setBorderColor before automatic trimming.
		m_iBorderColor = 0x50;
	}

	/**
	 * 画像のシャープネスの有効／無効を設定します。<br>
	 * @param bState  true:有効、 false:無効
	 */
	public void setSharpness( boolean bState )
	{
		m_bSharpness = bState;
	}

	/**
	 * ソフトウェア処理でのシャープネスの有効／無効を設定します。<br>
	 * @param bState  true:有効、 false:無効
	 */
	public void setSoftwareSharpness( boolean bState )
	{
		m_bSoftwareSharpness = bState;
	}

	/**
	 * 色の設定値を変更します。<br>
	 * @param iColor 色情報を設定します。
	 */
	public void setColor( int iColor )
	{
		m_iColor = iColor;
	}

	/**
	 * 固定しきい値処理の閾値を設定します。<br>
	 * @param iFixThreshold 閾値を設定します。
	 */
	public void setFixThreshold( int iFixThreshold )
	{
		m_iFixThreshold = iFixThreshold;
	}

	/**
	 * 白とみなす画素の濃度を設定します。<br>
	 * @param iWhiteThreshold  濃度を設定します。
	 */
	public void setWhiteThreshold( int iWhiteThreshold )
	{
		m_iWhiteThreshold = iWhiteThreshold;
	}

	/**
	 * 黒とみなす画素の濃度を設定します。<br>
	 * @param iBlackThreshold  濃度を設定します。
	 */
	public void setBlackhreshold( int iBlackThreshold )
	{
		m_iBlackThreshold = iBlackThreshold;
	}

	/**
	 * モノクロ画像データの画像圧縮率を設定します。<br>
	 * @param fJpegCompressMono   圧縮率(0～1)を設定します。
	 */
	public void setJpegCompressMono( float fJpegCompressMono )
	{
		m_fJpegCompressMono = fJpegCompressMono;
	}

	/**
	 * グレースケール画像データの画像圧縮率を設定します。<br>
	 * @param fJpegCompressGrayScale   圧縮率(0～1)を設定します。
	 */
	public void setJpegCompressGrayScale( float fJpegCompressGrayScale )
	{
		m_fJpegCompressGrayScale = fJpegCompressGrayScale;
	}

	/**
	 * 現在の動作モードを設定します。
	 * @param curMode 動作モード
	 */
	public void setCurrentMode( int curMode )
	{
		m_iCurrentMode = curMode;
	}

	/**
	 * 画像データ設定
	 */
	public boolean setImageData( CSImageDataStruct imageDataStruct )
	{
		boolean bFlag = false;
		// When both flags are on, every input takes this class's path and only BMP succeeds there;
		// otherwise only 8-bit BMP stays here.
		if( m_bSoftwareSharpness && m_bSharpness )
		{
		}
		else
		{
			bFlag = false;
			// Raw or BMP か、
			int iAnsFormat = checkFormat( imageDataStruct.iDataFormat );
			if( iAnsFormat < 0 )	// Format Error!!-----BMP,Raw以外。または画像なし
			{
				return( false );
			}
			m_iSourceImageFormat = iAnsFormat;
			// 8ビットのBMPデータのみこのクラスで処理する
			if( m_iSourceImageFormat != 1 )
			{
				bFlag = true;
			}
			else
			{
				byte byImageData[] = imageDataStruct.byData;
				// Bytes 28 and 29 of a BMP header hold the little-endian bits-per-pixel field, so
				// 0x08, 0x00 gives 8.
				int iColorBits = (( byImageData[29] & 0x00ff ) << 8 ) | (byImageData[28] & 0x00ff );
				if( iColorBits != 8 )		// ８ビットじゃない時は
				{
					bFlag = true;
				}
			}
		}
		if( bFlag )
		{
			return( super.setImageData( imageDataStruct ) );
		}
		int iFormat = imageDataStruct.iDataFormat;
		byte[] byData = imageDataStruct.byData;
		boolean bAutoTrim = imageDataStruct.bAutoTrim;
		boolean bManualTrim = imageDataStruct.bManualTrim;
		boolean bRotate = imageDataStruct.bRotate;
		
		// Raw or BMP か、
		int iAnsFormat = checkFormat( iFormat );
		if( iAnsFormat < 0 )	// Format Error!!-----BMP,Raw以外。または画像なし
		{
			return( false );
		}
		m_iSourceImageFormat = iAnsFormat;
		
		// 濃淡画像用のシャープネス処理
		try
		{
			// BMPデータ
			if( m_iSourceImageFormat == 1 )
			{
				// もう一度BMPチェック
				if( byData[0] == 0x42 && byData[1] == 0x4D )
				{
				}
				else
				{
					// Input whose first two bytes are not the BMP signature "BM" is rejected.
					return( false );
				}
				// もう一度ビットマップ チェック
				int iColorBits = (( byData[29] & 0x00ff ) << 8 ) | (byData[28] & 0x00ff );
				if( iColorBits != 8 )		// ８ビットじゃない時 カラーの可能性あり
				{
					return( false );
				}
				// BMPヘッダから画像の幅と高さを取得
				int iCurrentCount = 0;		// 現在のバイトカウンター
				// Width is read from offset 18 and height from offset 22, each as a little-endian
				// 32-bit value.
				int iWidth = ((byData[21]&0xff)<<24)|((byData[20]&0xff)<<16)|((byData[19]&0xff)<<8)|((byData[18]&0xff));
				int iHeight = ((byData[25]&0xff)<<24)|((byData[24]&0xff)<<16)|((byData[23]&0xff)<<8)|((byData[22]&0xff));

				// BMPの1ラインは4バイト境界
				int iBMPWidth = ((iWidth+3) / 4) * 4;
				// BMP rows are padded to four bytes and stored bottom-up, so copying starts from
				// the last padded row at the array's end. Example: width 10 pads to 12, so the top
				// row is read from length-12 and the next from length-24.
				int iStartOffset = byData.length - iBMPWidth;
				for( int j = 0;j<iHeight;j++ )
				{
					// Rows are packed without padding, iWidth bytes each, so width times height
					// must fit the 1,472,000-byte buffer or the copy throws.
					System.arraycopy( byData, iStartOffset, m_byaOrgImageData, (j*iWidth) , iWidth );			//オリジナルイメージに画像データを待避
					iStartOffset -= iBMPWidth;
				}

				m_objAutoSize = null;
				// On this path m_iSourceImageFormat is already 1, so the rotate flag passed here
				// is always false.
				m_objAutoSize = createAutoSizeInstance( bRotate && m_iColor == 2 && m_iSourceImageFormat != 1 );

				// 自動トリミングフラグを渡してRectangleを生成する。、
				if(!bManualTrim) {
				    // 各インスタンスに書き込み線の色を設定する
				    m_objAutoSize.setBorderColor(m_iBorderColor);
				    // 自動トリミングでRectangleを生成
				    m_rectImage = ((jp.co.calvanor.jpos180.cscan.util.AutoSize)m_objAutoSize).getImageSize( m_byaOrgImageData, iWidth, iHeight,bAutoTrim );
				} else {
				    // マニュアルトリミングの場合
				    m_rectImage = m_objAutoSize.getImageSize( imageDataStruct.iWidth, imageDataStruct.iHeight, iWidth, iHeight );
				}
				
				// 回転処理
				if( bRotate )
				{
					// Only mono rotates the byte buffer; grayscale is rotated after decoding,
					// while the rectangle and sizes below are turned for both.
					if( m_iColor == 1 )
					{
						// Rotates clockwise: source row k, column l lands at row l, column
						// iHeight-1-k of a buffer iHeight wide. Example with width 3 and height 2:
						// pixel (0,0) goes to index 1 and pixel (1,0) to index 0.
						int iCounter = 0;
						int ix = iHeight;
						int	iy = 0;
						
						// ワーク用配列がNullを避ける
						if( m_byaRotateImage == null )
						{
							m_byaRotateImage = new byte[1472000];
						}

						for( int k = 0;k<iHeight;k++ )
						{
							ix--;
							for( int l = 0;l<iWidth;l++ )
							{
								m_byaRotateImage[(iy + ix)] = m_byaOrgImageData[iCounter++];
								iy += iHeight;
							}
							iy = 0;
						}
						// Copied back so SharpnessMono reads the rotated pixels from
						// m_byaOrgImageData.
						System.arraycopy( m_byaRotateImage, 0, m_byaOrgImageData, 0, (iWidth*iHeight) );

					}
					// 四角形座標も変換
					m_rectImage.setRect(iHeight-( (int)m_rectImage.getHeight() + (int)m_rectImage.getY() ),
							(int)m_rectImage.getX(),
							m_rectImage.getHeight(),
							m_rectImage.getWidth());
					
					// The rectangle was mapped clockwise above, so x 2, y 1, size 5x3 in a 10-high
					// image becomes x 6, y 2, size 3x5. Width and height now match the rotated
					// buffer.
					int iTemp = iWidth;
					iWidth = iHeight;
					iHeight = iTemp;
				}
				
				// グレースケールの場合
				if( m_iColor == 2 )
				{
					ByteArrayInputStream bais = new ByteArrayInputStream( byData );
					// Grayscale decodes the whole original BMP bytes, so m_byaOrgImageData served
					// only for trimming.
					ImageDecoder idecoder = ImageCodec.createImageDecoder( m_strFormatArray[m_iSourceImageFormat],
							bais, null );
					m_objImage = idecoder.decodeAsRenderedImage();
					// 回転処理
					if( bRotate )
					{
						rotateImage();
					}
					if( m_bSoftwareSharpness && m_bSharpness )
					{
						// Sharpening is applied after rotation, so it works on the turned image.
						effectSharpnessWithJAI();
					}
				}
				else
				{
					// SharpnessMono is a single shared instance, so its settings and effectExec
					// run under one lock to keep another caller from changing them in between.
					SharpnessMono smSharpness = SharpnessMono.getInstance();
					synchronized( smSharpness )
					{
					    // Bits per pixel is 8 here; SharpnessMono builds an image only for 8, and
					    // returns null otherwise.
					    smSharpness.setBitsPerPixcel( iColorBits );	// ビットパーピクセル
					    smSharpness.setBlackThreshold( m_iBlackThreshold );			// 黒闘値
					    smSharpness.setFixThreshold( m_iFixThreshold );				// 固定閾値
					    smSharpness.setWhiteThreshold( m_iWhiteThreshold );			// 白闘値
					    smSharpness.setColor( m_iColor );							// カラーフラグ
					    smSharpness.setOrgImageSize( iWidth, iHeight );						// イメージサイズセット
						// The result is a 1-bit image already cropped to m_rectImage, which is why
						// the rectangle is then moved to origin 0,0.
						m_objImage = smSharpness.effectExec( m_byaOrgImageData, m_rectImage, true );
						if( m_objImage == null )
						{
							return( false );
						}
						// 四角形座標をクリア
						m_rectImage.setRect( 0, 0, m_rectImage.getWidth(), m_rectImage.getHeight() );
					}
				}
			}
			// BMP以外は処理しない
			else
			{
				return( false );
			}
		}
		catch( Throwable t2 )
		{
			// Any error thrown here, including index errors from oversized images, is reported as
			// false.
			return( false );
		}
		
		return( true );
	}
	
	/**
	 * 指定形式、指定サイズで画像データを取得する。<br>
	 * @param iDataFormat      出力画像フォーマット
	 * @param iCropStartOffsetX	切り取り開始位置(X座標)
	 * @param iCropStartOffsetY	切り取り開始位置(Y座標)
	 * @param iCropLengthX		切り取りサイズ(X座標)
	 * @param iCropLengthY		切り取りサイズ(Y座標)
	 * @return	実際の画像データ
	 */
	public byte[] getCropImageData( int iDataFormat, int iCropStartOffsetX, int iCropStartOffsetY, int iCropLengthX, int iCropLengthY )
	{
		byte[] byaImage = null;
		int iAnsFormat;
		// Own encoding is used only with both flags on and format code 4; all other requests go to
		// the parent.
		if( !m_bSharpness || !m_bSoftwareSharpness || iDataFormat != 4 )
		{
			return super.getCropImageData( iDataFormat, iCropStartOffsetX, iCropStartOffsetY, iCropLengthX, iCropLengthY );
		}
		else
		{
			iAnsFormat = checkFormat( iDataFormat );
			if( iAnsFormat < 0 )	// Format Error!!-----BMP,Raw以外。または画像なし
			{
				return( null );
			}

			// 画像が何もない場合は、 nullで戻る。
			if( m_objImage == null )	return( null );
			// JAI専用の切り取りサイズを作成
			Rectangle r = new Rectangle();
			if( (iCropStartOffsetX == 0 && iCropStartOffsetY == 0 && iCropLengthX == 0 && iCropLengthY == 0 ) )
			{
				// All-zero arguments select the whole trim rectangle; r then refers to m_rectImage
				// itself.
				r = m_rectImage;
			}
			else
			{
				// Offsets are relative to the trim rectangle. Starts clamp to its last column or
				// row, and lengths to what remains: with x 10, width 100 and offset 150, r.x
				// becomes 109 and any length shrinks to 1.
				r.x = m_rectImage.x + iCropStartOffsetX;
				// 切り取り開始位置をクランプ
				if( r.x >= m_rectImage.x + m_rectImage.width )
				{
					r.x = m_rectImage.x + m_rectImage.width-1;
				}
				r.y = m_rectImage.y + iCropStartOffsetY;
				// 切り取り開始位置をクランプ
				if( r.y >= m_rectImage.y + m_rectImage.height )
				{
					r.y = m_rectImage.y + m_rectImage.height -1;
				}
				r.width = iCropLengthX;
				// 切り取りサイズをクランプ
				if( r.width > m_rectImage.x + m_rectImage.width - r.x )
				{
					r.width = m_rectImage.x + m_rectImage.width - r.x;
				}
				r.height = iCropLengthY;
				// 切り取りサイズをクランプ
				if( r.height > m_rectImage.y + m_rectImage.height - r.y )
				{
					r.height = m_rectImage.y + m_rectImage.height - r.y;
				}
			}
			try
			{
				// キャスト
				RenderedImage ri = (RenderedImage)m_objImage;
				// 出力用バイナリストリーム生成
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ImageEncoder ie = null;		// エンコーダクラス
				JPEGEncodeParam	jep = new JPEGEncodeParam();

				// モノクロの場合、特定の圧縮率に設定
				if( m_iColor == 1 )
				{
					// Quality comes from the setter matching the color mode.
					jep.setQuality( m_fJpegCompressMono );
				}
				else
				{
					jep.setQuality( m_fJpegCompressGrayScale );
				}
				ie = ImageCodec.createImageEncoder( "jpeg", baos, jep );
				// getData copies the region into a Raster, which is encoded with the image's color
				// model.
				ie.encode( ri.getData(r), ri.getColorModel() );
				byaImage = baos.toByteArray();
				baos.close();
				baos = null;
			}
			catch( Throwable t )
			{
				// Any encoding failure returns null.
				byaImage = null;
			}
		}
		return( byaImage );
	}
	
	/**
	 * JAIを使ってシャープネス処理を行う。
	 */
	protected void effectSharpnessWithJAI()
	{
		/* シャープニングフィルタ
		* (  0,   -0.5,  0   )
		* ( -0.5,  3,   -0.5 )
		* (  0,   -0.5,  0   )
		*/
		RenderedImage ri0 = (RenderedImage)m_objImage;
		// The kernel weights sum to 1, so flat areas keep their level: a uniform 100 gives 300
		// minus 4 times 50, which is 100, while edges are amplified.
		float[]   fa      = {0f, -0.5f, 0f, -0.5f, 3f, -0.5f, 0f, -0.5f, 0f};
		// カーネル作成
		javax.media.jai.KernelJAI   kern = new javax.media.jai.KernelJAI(3, 3, 1, 1, fa);
		// パラメーターブロック
		java.awt.image.renderable.ParameterBlock pb  = new java.awt.image.renderable.ParameterBlock();
		pb.addSource(ri0);
		pb.add(kern);
		// The convolved image replaces m_objImage, so a second call sharpens again.
		m_objImage = JAI.create("convolve",pb,null);
	}

	/**
	 * IAutoSizeインスタンス作成処理<br>
	 */
	protected IAutoSize createAutoSizeInstance( boolean bRotate )
	{
		AutoSize objAutoSize = null;
		// Trim line is 4 when sharpening is on and software sharpening is off, else 0; the current
		// mode is passed on too.
		objAutoSize = new AutoSizeForFirmSharpness();
		// ファーム側でシャープネス処理を行う時はトリムラインを4にする
		if( m_bSharpness && !m_bSoftwareSharpness )
		{
			((AutoSizeForFirmSharpness)objAutoSize).setTrimLine(  5 - 1  );
		}
		else
		{
			((AutoSizeForFirmSharpness)objAutoSize).setTrimLine( 1 - 1 );
		}
    	((AutoSizeForFirmSharpness) objAutoSize).setCurrentMode( m_iCurrentMode );
		// The instance is new on each call, so no trim settings carry over between images.
		objAutoSize.setRotateFlag( bRotate );
		return( objAutoSize );
	}
}
