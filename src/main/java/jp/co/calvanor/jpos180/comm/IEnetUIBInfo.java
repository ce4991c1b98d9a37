package jp.co.calvanor.jpos180.comm;

/**
 * インターフェース UIB情報関連<BR>
 *
 */
public interface IEnetUIBInfo
{

/**
 * getNICName()<BR>
 * NIC名の取得<BR>
 *
 * @return　NIC名
 */
	public String getNICName();


/**
 * getNICType()<BR>
 * NIC種別の取得<BR>
 *
 * @return NIC種別
 */
	public int getNICType();


/**
 * getUIBHardVersion()<BR>
 * UIBハードウェアバージョンの取得<BR>
 *
 * @return UIBハードウェアバージョン
 */
	public String getUIBHardVersion();


/**
 * getUIBFirmVersion()<BR>
 * UIBファームウェアバージョンの取得<BR>
 *
 * @return UIBファームウェアバージョン
 */
	public String getUIBFirmVersion();

}	/*** IEnetUIBInfo IF ***/
