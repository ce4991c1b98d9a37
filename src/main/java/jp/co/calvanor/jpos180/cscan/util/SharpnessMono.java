package jp.co.calvanor.jpos180.cscan.util;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/**
 * シャープネス処理モノクロ用クラス<br>
 */
public class SharpnessMono
{
	// 原画像、出力画像、ベースバイト配列などを宣言
	/** ワーク用変数 */
	protected byte[] m_byaOrgImage          = null;								// OriginalBinaryImage
	/** ベースとなるイメージ最大サイズ */
	protected byte[][] m_byaBaseImage         = new byte[1848][1848];				// BaseImage
	/** ゼロ固定データ */
	protected byte[] m_byaZeroArray           = null;					// NullBinaryImageArray
	/** Salt&Papperノイズリダクション用バイト */
	protected byte[][] m_byaSaltPapper         = null;				// SaltPapperByteBuffer
	/** 新しく作成される画像データ */
	protected byte[][] m_byaNewImage          = new byte[1840][230];		// NewImageByteBuffer

	/** 原画像の横サイズ */
	protected int       m_iOrgImageWidth;      // ViewPortWindowWidth
	/** 原画像の縦サイズ */
	protected int       m_iOrgImageHeight;     // ViewPortWindowHeight
	/** 切り取り開始位置(X座標) */
	protected int       m_iCropStartOffsetX;   // CropStartOffsetXbyteBits
	/** 切り取り開始位置(Y座標) */
	protected int       m_iCropStartOffsetY;   // CropStartOffsetYbyteBits
	/** 切り取り幅(X座標) */
	protected int       m_iCropLengthX;        // CropLengthXXbyteBits
	/** 切り取り幅(Y座標) */
	protected int       m_iCropLengthY;        // CropLengthYYbyteBits
	/** ワーク用変数ベース幅 */
	protected int       m_iBaseImageWidth;     // BaseImageWidth
	/** ワーク用変数ベース高さ */
	protected int       m_iBaseImageHeight;    // BaseImageHeight
	/** 対応マトリクス幅 */
	protected int       m_iMatrixSize;         // MatrixSize
	/** 対応マトリクスの半分 */
	protected int       m_iHalfMatrix;         // MatrixHalf
	/** カラーデータかモノクロか */
	protected int       m_iColor;
	/** 黒と判定する濃度閾値 */
	protected int       m_iBlackThreshold;
	/** 白と判定する濃度閾値 */
	protected int       m_iWhiteThreshold;
	/** 固定閾値で黒と判定する再のしきい値 */
	protected int       m_iFixThreshold;

	// 自身のポインタ
	/** シングルトン */
	private static SharpnessMono m_this = null;
	/** 1ピクセルあたりのビット数 */
	protected int       m_iBitsPerPixcel; // BitPerPixcel

	/**
	 * シャープネス処理モノクロクラスインスタンス取得<br>
	 * @return   インスタンス
	 */
	public static SharpnessMono getInstance()
	{
		// One shared instance whose buffers and settings are reused by every call.
		// ConvertImageForSharpness locks it around its setter and effectExec sequence.
		if( m_this == null )
		{
			m_this = new SharpnessMono();
		}
		return m_this;
	}

	/**
	 * このクラスは、外部からオブジェクト化しない<br>
	 */
	private SharpnessMono()
	{
		m_iBitsPerPixcel = 1;
	}

	/**
	 * 原画像全体にシャープネス処理を行う。<br>
	 * @param orgImage  対象となる画像データ
	 * @param bFlag     ノイズリダクションを行うか
	 * @return      成功時       BufferedImageクラス、失敗時 null<br>
	 */
	public RenderedImage effectExec( byte[] orgImage, boolean bFlag )
	{
		// The whole image uses the size set by setOrgImageSize.
		return( effectExec( orgImage, 0, 0,
				m_iOrgImageWidth, m_iOrgImageHeight, bFlag ) );
	}

	/**
	 * 矩形の範囲にシャープネス処理を行う。<br>
	 * @param orgImage   対象となる画像データ
	 * @param rectImage  画像データに対する矩形
	 * @param bFlag      ノイズリダクションを行うか
	 * @return      成功時       BufferedImageクラス、失敗時 null<br>
	 */
	public RenderedImage effectExec( byte[] orgImage, 
			Rectangle rectImage, boolean bFlag )
	{
		return( effectExec( orgImage, (int)rectImage.getX(), (int)rectImage.getY(),
				(int)rectImage.getWidth(), (int)rectImage.getHeight(), bFlag ) );
	}

	/**
	 * 指定範囲にシャープネス処理を行い、1ビット2値画像を生成する。<br>
	 * @param byaOrgImage        対象となる画像データ
	 * @param iCropStartOffsetX  切り取り開始位置(X座標)
	 * @param iCropStartOffsetY  切り取り開始位置(Y座標)
	 * @param iCropLengthX       出力画像サイズ(幅)
	 * @param iCropLengthY       出力画像サイズ(高さ)
	 * @param bFlag              ノイズリダクションを行うか
	 * @return      成功時       BufferedImageクラス、失敗時 null<br>
	 */
	protected RenderedImage effectExec( byte[] byaOrgImage, 
			int iCropStartOffsetX, 
			int iCropStartOffsetY,
			int iCropLengthX,
			int iCropLengthY, boolean bFlag )
	{
		try
		{
			int	iOutImageYcount = 0;			//縦の出力画像
			int iWorkOutImageByte = 0;			// ワーク
			int iLoopCounter = 0;				// ループ カウンター

			// Mono uses a 9x9 matrix (half 4) and grayscale a 3x3 matrix (half 1), and grayscale
			// never uses noise reduction.
			if( m_iColor == 1 )  // モノクロは9*9マトリクス
			{
				m_iMatrixSize = 9;
			}
			// グレースケールの場合、3*3マトリクスでノイズリダクションなし
			else if( m_iColor == 2 )
			{
				bFlag = false;
				m_iMatrixSize = 3;
			}

			m_iHalfMatrix = m_iMatrixSize / 2;
			
			m_byaOrgImage = byaOrgImage;
			m_iCropStartOffsetX = iCropStartOffsetX;
			m_iCropStartOffsetY = iCropStartOffsetY;
			m_iCropLengthX = iCropLengthX;
			m_iCropLengthY = iCropLengthY;

			// ベースとなる画像配列の生成 原画像の元画像を ベースバイト配列に挿入する
			createBaseImageArray();

			// ワークイメージ生成開始
			BufferedImage biWork = null;

			// 8ビット入力の場合
			if( m_iBitsPerPixcel == 8 )
			{
				// Palette index 0 is white (0xFF) and 1 is black, so a set bit means black.
				byte[] byCommon = new byte[2];
				byCommon[0] = (byte)0xFF;
				byCommon[1] = (byte)0x00;
				// 1ビット2値画像を作成し、ビットのオンオフを手動で行う
				IndexColorModel   cm_im2  = new IndexColorModel( 1, 2, byCommon, byCommon, byCommon );
				// The buffers cap the crop at 1840 by 1840 pixels: 1848 base cells less the 8-cell
				// margin, and 230 output bytes of 8 pixels. Larger sizes throw and return null.
				biWork  = new BufferedImage( iCropLengthX, iCropLengthY, BufferedImage.TYPE_BYTE_BINARY, cm_im2 );

				// ノイズリダクション用の作業配列
				if( bFlag )
				{
					// Per column, index 0 holds the result two rows up, 1 one row up and 2 the
					// current row. Only 1840 columns fit.
					if( m_byaSaltPapper == null )
						m_byaSaltPapper = new byte[3][1840];
				}

				int iByteCount = 0;   // 出力ライン中のバイト位置
				int	dAnsSharpness = 0;
				int iCurrentX = 0;
				int iCurrentY = 0;
				int iLengthCount = 0;	// 出力バイト中のビット位置
				// 1ラインあたりの出力バイト数
				int iBytesPerLine = ( m_iCropLengthX + 7 ) / 8;


				int bMask[] = {0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01};
				for( int j = m_iHalfMatrix;j<(m_iBaseImageHeight - m_iHalfMatrix);j++ )
				{
					iOutImageYcount++;
					iCurrentX = 0;
					iByteCount = 0;
					iLengthCount = 0;
					iWorkOutImageByte = 0;

					// The row is cleared first because noise reduction only ORs bits into it
					// afterwards.
					System.arraycopy( m_byaZeroArray, 0, m_byaNewImage[iOutImageYcount-1], 0, m_byaNewImage[iOutImageYcount-1].length );
					for( int k = m_iHalfMatrix;k<m_iBaseImageWidth - m_iHalfMatrix;k++ )
					{
						if( m_iColor == 1 )
						{
							// 現在注目しているピクセルを取得
							int workReg = ( m_byaBaseImage[j][k] & 0x00ff );
							// The black and white thresholds are tested first, so pixels outside
							// that band skip the edge test.
							if( workReg < m_iBlackThreshold )		// 黒閾値未満は黒
							{
								dAnsSharpness = 1;        // 真の黒を意味する
							}
							else if( workReg > m_iWhiteThreshold )	// 白閾値を超えれば白
							{
								dAnsSharpness = 0;
							}
							else if( (0 - (m_byaBaseImage[j - m_iHalfMatrix][k] & 0x00ff )
									- ( m_byaBaseImage[j + m_iHalfMatrix][k] & 0x00ff )
									- ( m_byaBaseImage[j][k - m_iHalfMatrix] & 0x00ff )
									- ( m_byaBaseImage[j][k + m_iHalfMatrix] & 0x00ff )
									+ (workReg * 5 )) >= m_iFixThreshold )
							{
								dAnsSharpness = 0;            // 非黒画素処理
							}
							else
							{
								dAnsSharpness = 1;            // 黒画素処理
							}

							// ノイズリダクション対応
							if( bFlag )
							{
								// マスク
								if( dAnsSharpness == 1 )	iWorkOutImageByte  |= bMask[iLengthCount];
								// 生データ退避
								m_byaSaltPapper[2][iCurrentX] = (byte)dAnsSharpness;
								// Row 0, the first and last columns and the whole last row are
								// written raw. These writes store the whole byte accumulated so
								// far, so bytes holding the first or last column also carry raw
								// bits of their neighbours. Interior pixels of other rows get
								// their value one row later; row 0 is never filtered.
								if( (iCurrentY == 0) || (iCurrentX == 0) || (iCurrentX == m_iCropLengthX-1) )
								{
									//前画素を書き込み
									m_byaNewImage[iCurrentY][iByteCount] = (byte)iWorkOutImageByte;
								}
								// 端部以外のデータ
								else
								{
									// Vertical projection on the previous row counts black among
									// its upper pixel (row 0), its left and right neighbours (row
									// 1) and its lower pixel (row 2). It stays black with 3 or
									// more black neighbours, or with 2 when it was black itself.
									// So a lone dot is dropped and a white pixel with 3 black
									// neighbours is filled. The result is ORed into the row above.
									int iDotCount = 0;
									int iWorkDat = 0;
									// 書き込みデータ配列生成
									if( iCurrentY == m_iCropLengthY-1)				// 画像データ最後
									{
										if( iCurrentY == 1 )
										{}
										else //垂直投影法ノイズ処理
										{
											// ３ドット以上あるか
											iDotCount = 0;
											iWorkDat  = 0;
											if( m_byaSaltPapper[0][iCurrentX] == 1 ) iDotCount++;
											if( m_byaSaltPapper[1][iCurrentX - 1] == 1 ) iDotCount++;
											if( m_byaSaltPapper[1][iCurrentX+1] == 1 ) iDotCount++;
											if( m_byaSaltPapper[2][iCurrentX] == 1 ) iDotCount++;
											if( iDotCount >= 3)			// ３ドット　以上のまとまりで
											{                     // 新しく圧縮後が画像が残る
												// マスク
												iWorkDat  |= bMask[iLengthCount];
											}
											// 孤立したドットを削除
											else if( (iDotCount > 1) && (m_byaSaltPapper[1][iCurrentX] == 1) )
											{
												iWorkDat |= bMask[iLengthCount];
											}
											//上画素に書き込み
											m_byaNewImage[iCurrentY - 1][iByteCount] |= (byte)iWorkDat;
										}
										// 現在注目領域画素にデータ
										m_byaNewImage[iCurrentY][iByteCount] = (byte)iWorkOutImageByte;
									}
									else		// 画像データ中間
									{
										if( iCurrentY == 1 )
										{
										}
										//垂直投影法ノイズ処理
										else
										{
											//3ドット以上あるか
											iDotCount = 0;
											iWorkDat  = 0;
											if( m_byaSaltPapper[0][iCurrentX] == 1 ) iDotCount++;
											if( m_byaSaltPapper[1][iCurrentX - 1] == 1 ) iDotCount++;
											if( m_byaSaltPapper[1][iCurrentX+1] == 1 ) iDotCount++;
											if( m_byaSaltPapper[2][iCurrentX] == 1 ) iDotCount++;
											if( iDotCount >= 3)			// ３ドット　以上のまとまりで
											{                     // 新しく圧縮後が画像が残る
												// マスク
												iWorkDat |= bMask[iLengthCount];
											}
											// 孤立したドットを削除
											else if( (iDotCount > 1) && (m_byaSaltPapper[1][iCurrentX] == 1) )
											{
												iWorkDat |= bMask[iLengthCount];
											}
											// 上画素に書き込み
											m_byaNewImage[iCurrentY - 1][iByteCount] |= (byte)iWorkDat;
										}
									}
								}
								// 次のビットへ移動
								iLengthCount++;
								// The last pixel of a row flushes a partial byte whose bits sit at
								// the top. Example: width 10 leaves 2 bits in the second byte.
								if( (iLengthCount == 8) || (iCurrentX == m_iCropLengthX-1) )
								{
									// バイト加算
									iByteCount++;
									iLengthCount     = 0;
									iWorkOutImageByte = 0;
								}
							}
							// ノイズリダクションなしの場合、書き込みのみ
							else
							{
								// マスク
								if( dAnsSharpness == 1 )
								{
									iWorkOutImageByte  |= bMask[iLengthCount];
								}

								// 次のビットへ移動し、1バイト揃ったら書き込む
								iLengthCount ++;
								if( (iLengthCount == 8) || (iCurrentX == m_iCropLengthX-1) )
								{
									m_byaNewImage[iCurrentY][iByteCount] = (byte)iWorkOutImageByte;
									
									// バイト加算
									iByteCount++;
									iLengthCount = 0;
									iWorkOutImageByte = 0;
								}

							}
						}
						// 現在スキャン位置保存
						iCurrentX ++;
					}	// 横のループここまで

					// 垂直投影法処理時、新しい上下データを更新
					if( bFlag )
					{
						// 次のラスタ
						// 左一時配列に右配列コピー
						System.arraycopy( m_byaSaltPapper[1], 0, m_byaSaltPapper[0], 0, m_iCropLengthX );
						// 右配列にワーク配列その２コピー
						System.arraycopy( m_byaSaltPapper[2], 0, m_byaSaltPapper[1], 0, m_iCropLengthX );
					}
					// 現在ポインタのY方向の更新
					iCurrentY++;
				}

				// Buffered Image への バイト配列挿入
				DataBufferByte dbImage =  (DataBufferByte)biWork.getData().getDataBuffer();
				iLoopCounter = 0;
				for( int j = 0;j<m_iCropLengthY;j++ )
				{
					for( int k = 0;k< iBytesPerLine;k++ )
					{

						dbImage.setElem( iLoopCounter++, m_byaNewImage[j][k] );
					}
				}
				// getData above returns a copy of the raster, so the filled buffer has to be
				// written back here.
				biWork.setData( Raster.createRaster( biWork.getSampleModel(), dbImage, null ) );
			}
			// イメージ作成エラー
			else
			{
				// Only 8 bits per pixel is handled; the constructor default of 1 yields null until
				// setBitsPerPixcel(8) is called.
				biWork = null;
			}
			return( biWork );
		}
		catch( Throwable t2 )
		{
			// Any failure, such as a crop larger than the fixed buffers, returns null.
			return( null );
		}
	}

	/**
	 * 指定された縦×横のサイズ分の配列を生成し、原画像配列の画像データを挿入する。<br>
	 * m_byaBaseImage に、メンバをもとにセットします。
	 */
	protected void createBaseImageArray()
	{
		// ベースとなる画像配列生成(対応マトリクス)
		m_iBaseImageWidth = m_iCropLengthX + (m_iHalfMatrix * 2);
		// The base image adds a margin of m_iHalfMatrix on every side, e.g. crop 100 with half 4
		// gives 108. Cells not covered by the source stay 0.
		m_iBaseImageHeight = m_iCropLengthY + (m_iHalfMatrix * 2);

		// ゼロ配列を一度だけ生成
		if( m_byaZeroArray == null )
		{
			m_byaZeroArray = new byte[1848];
			for( int i = 0;i< m_byaZeroArray.length;i++ )
			{
				m_byaZeroArray[i] = 0;
			}
		}
		// 画像配列を初期化
		for( int i = 0;i<m_iBaseImageHeight;i++ )
		{
			System.arraycopy( m_byaZeroArray, 0, m_byaBaseImage[i], 0, m_iBaseImageWidth );
		}

		// 書き込み開始位置をセット
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		// x
		if( m_iCropStartOffsetX > m_iHalfMatrix )
		{
			x = 0;
		}
		else
		{
			// When the crop start is within m_iHalfMatrix of the image edge, copying starts at
			// source 0 and is shifted right, so the crop still lands at column m_iHalfMatrix.
			// Example with half 4: offset 2 gives x 2, orgX 0, and offset 10 gives x 0, orgX
			// 6. In both cases base column 4 holds the crop's first column.
			x = m_iHalfMatrix - m_iCropStartOffsetX;
		}

		// y
		if( m_iCropStartOffsetY > m_iHalfMatrix )
		{
			y = 0;
		}
		else
		{
			y = m_iHalfMatrix - m_iCropStartOffsetY;
		}
		// 原画像書き込み開始位置をセット
		int orgX = m_iCropStartOffsetX;
		int orgY = m_iCropStartOffsetY;

		// 原画像参照位置をセット
		if( m_iCropStartOffsetX > m_iHalfMatrix )
		{
			orgX = (m_iCropStartOffsetX - m_iHalfMatrix);
		}
		else
		{
			orgX = 0;
		}
		if( m_iCropStartOffsetY > m_iHalfMatrix )
		{
			orgY = (m_iCropStartOffsetY - m_iHalfMatrix);
		}
		else
		{
			orgY = 0;
		}
		// 繰り返し回数
		w = m_iOrgImageWidth - orgX;
		h = m_iOrgImageHeight - orgY;

		if( w > m_iBaseImageWidth - x )
		{
			w = m_iBaseImageWidth - x;
		}

		if( h > m_iBaseImageHeight - y )
		{
			h = m_iBaseImageHeight - y;
		}
		// 画像データ移し替え
		for( int i = y;i<y + h;i++ )
		{
			System.arraycopy( m_byaOrgImage, (orgY * m_iOrgImageWidth) + orgX, m_byaBaseImage[i], x, w );
			orgY++;
		}
		// このクラスでは元画像は不要
		m_byaOrgImage = null;
	}

	/**
	 * 黒と判定する濃度閾値見設定します。
	 * @param iSet ベースイメージの再のしきい値
	 */
	public void setBlackThreshold( int iSet )
	{
		m_iBlackThreshold = iSet;
	}

	/**
	 * 白と判定する濃度閾値を設定します。
	 * @param iSet ベースイメージの再のしきい値
	 */
	public void setWhiteThreshold( int iSet )
	{
		m_iWhiteThreshold = iSet;
	}

	/**
	 * 固定閾値で黒と判定する再のしきい値を設定します。
	 * @param iSet ベースイメージの再のしきい値
	 */
	public void setFixThreshold( int iSet )
	{
		m_iFixThreshold = iSet;
	}

	/**
	 * カラーまたはモノクロのどちらの処理を行うかを設定します。
	 * @param iColor カラーまたはモノクロのどちらの処理を行うかを設定します。
	 */
	public void setColor( int iColor )
	{
		m_iColor = iColor;
	}

	/**
	 * 1ピクセルあたりのビット数を設定します。
	 * @param iBitsPerPixcel 1ピクセルあたりのビット数
	 */
	public void setBitsPerPixcel( int iBitsPerPixcel )
	{
		m_iBitsPerPixcel = iBitsPerPixcel;
	}

	/**
	 * 原画像のサイズを設定します。
	 * set image size
	 * @param iOrgImageWidth 画像の幅
	 * @param iOrgImageHeight 画像の高さ
	 */
	public void setOrgImageSize( int iOrgImageWidth, int iOrgImageHeight )
	{
		m_iOrgImageWidth  = iOrgImageWidth;
		m_iOrgImageHeight = iOrgImageHeight;
	}
}
