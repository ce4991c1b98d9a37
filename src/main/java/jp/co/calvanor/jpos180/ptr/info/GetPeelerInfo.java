package jp.co.calvanor.jpos180.ptr.info;

/**
 * ピーラー情報を返すインターフェース
 */
public interface GetPeelerInfo {

	/**
	 * ピーラー搭載情報を返す。
	 * 
	 * @return ピーラー搭載情報
	 */
	public boolean getHavePeeler();
	
	/**
	 * 機器のピーラーモード情報を返す。
	 * 
	 * <li> true:ピーラーモードに設定
	 * <li> false:ピーラーモードに設定しない
	 * 
	 * @return true:ピーラーモードに設定, false:ピーラーモードに設定しない
	 */
	public boolean getPeelerMode();

}
