package jp.co.calvanor.jpos180.comm;

/**
 * パラレル通信インターフェース
 *
*/

public interface ILptComm extends IComm
{

}	/*** ILptComm IF ***/
