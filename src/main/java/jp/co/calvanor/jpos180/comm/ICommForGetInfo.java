package jp.co.calvanor.jpos180.comm;

/**
 * ICommForGetInfo インターフェース 情報取得関連
 *
 */
public interface ICommForGetInfo extends IComm
{

/**
 * getUIBConfig()<BR>
 * UIB設定情報の取得<BR>
 *
 * @return UIB設定情報
 */
	public int getUIBConfig();

}
