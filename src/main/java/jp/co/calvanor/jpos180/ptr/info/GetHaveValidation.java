package jp.co.calvanor.jpos180.ptr.info;

/**
 * 真贋判定カード搭載情報を返すインターフェース
 */
public interface GetHaveValidation {

	/**
	 * 真贋判定カード搭載情報を返す。
	 * 
	 * @return 真贋判定カード搭載情報
	 */
	public boolean getHaveValidation();

}
