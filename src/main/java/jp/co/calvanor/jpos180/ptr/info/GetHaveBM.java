package jp.co.calvanor.jpos180.ptr.info;

/**
 * 黒マーク搭載情報を返すインターフェース
 */
public interface GetHaveBM {

	/**
	 * 黒マーク搭載情報を返す。
	 *
	 * @return 黒マーク搭載情報
	 */
	public boolean getHaveBM();

}
