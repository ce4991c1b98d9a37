package jp.co.calvanor.jpos180.cscan.util;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;

/**
 * トリミングのインターフェイス<br>
 */
 interface IAutoSize
{
	/**
	 * 縁切り。画像オブジェクトの場合
	 * @param riImage    元画像
	 * @param bAutoTrim  自動トリミングを行うか
	 * @return トリミング後の四角形
	 */
	public Rectangle getImageSize( RenderedImage riImage, boolean bAutoTrim );

	/**
	 * 縁切りの時のオフセットを指定します。<br>
	 * @param iOffsetX  オフセット
	 */
	public void setOffset( int iOffsetX );

	/**
	 * 境界線の色を設定します。
	 * @param iBorderColor   境界線の色
	 */
	public void setBorderColor( int iBorderColor );

	/**
	 * 縁切り。JPegの場合
	 * @param iCropStartOffsetX カットを開始するX座標
	 * @param iCropStartOffsetY カットを開始するY座標
	 * @param iCropLengthX      カットするデータのX方向の長さ
	 * @param iCropLengthY      カットするデータのY方向の長さ
	 * @return  トリミング後の四角形
	 */
	public Rectangle getImageSize( int iCropStartOffsetX, int iCropStartOffsetY, int iCropLengthX, int iCropLengthY );
}
