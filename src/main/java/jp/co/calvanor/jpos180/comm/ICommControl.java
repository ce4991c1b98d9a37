package jp.co.calvanor.jpos180.comm;

import jpos.config.JposEntry;

/**
 * ICommControlインターフェース
 *
 * ポートのオープンを行う<BR>
 *
 */
public interface ICommControl
{

/**
 * portOpen(int iRoadMap,String strGateway,JposEntry propertyEntry)<BR>
 * ポートをオープンする<BR>
 *
 * @param iRoadMap	ポートの種類
 * @param strGateway	接続先
 * @param propertyEntry	JavaPOSエントリオブジェクト
 * @return ポートオブジェクト
 *
 * @exception CommControlException
 */
	public Object portOpen(int iRoadMap,String strGateway,JposEntry propertyEntry)
												throws CommControlException;

}
