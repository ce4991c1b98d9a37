package jp.co.calvanor.jpos180.ptr.info;

/**
 * OCRB搭載情報を返すインターフェース
 */
public interface GetHaveOCRB {

	/**
	 * OCRB搭載情報を返す。
	 *
	 * @return OCRB搭載情報
	 */
	public boolean getHaveOCRB();
}
