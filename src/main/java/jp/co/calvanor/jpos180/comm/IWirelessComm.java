package jp.co.calvanor.jpos180.comm;

/**
 * 無線通信インターフェース<BR>
 */
public interface IWirelessComm extends IEnetComm {

}	/*** End of IF ***/
