package jp.co.calvanor.jpos180.ptr.info;

/**
 * フォトID搭載情報を返すインターフェース
 */
public interface GetHavePhotoID {

	/**
	 * フォトID搭載情報を返す。
	 * 
	 * @return フォトID搭載情報
	 */
	public boolean getHavePhotoID();
}
