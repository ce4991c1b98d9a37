package jp.co.calvanor.jpos180.comm;

/**
 * Enetインターフェース
 *
 * 有線・無線共通<BR>
 *
*/

public interface IEnetComm extends ICommForHWReset
{

}	/*** IEnetComm IF ***/
