package jp.co.calvanor.jpos180.ptr.info;

/**
 * 用紙サイズを返すインターフェース
 */
public interface GetPaperSize {

	/**
	 * 用紙サイズを返す。
	 * 
	 * @return 用紙サイズ
	 */
	public int getPaperSize();
}
