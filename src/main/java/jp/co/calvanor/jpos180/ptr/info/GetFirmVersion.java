package jp.co.calvanor.jpos180.ptr.info;

/**
 * ファームウェアバージョンを返すインターフェース
 */
public interface GetFirmVersion {

	/**
	 * ファームウェアバージョンを返す。
	 * 
	 * @return ファームウェアバージョン
	 */
	public String getFirmVersion();

}
