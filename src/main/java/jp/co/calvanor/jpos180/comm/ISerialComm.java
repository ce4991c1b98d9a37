package jp.co.calvanor.jpos180.comm;

/**
 * シリアル通信インターフェース
 *
*/

public interface ISerialComm extends IComm
{
/**
 * setFlowControl()<BR>
 * フロー制御の設定<BR>
 *
 */
	public void setFlowControl(boolean ret) throws CommControlException;

}	/*** ISerialComm IF ***/
