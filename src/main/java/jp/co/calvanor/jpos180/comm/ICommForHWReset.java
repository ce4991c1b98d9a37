package jp.co.calvanor.jpos180.comm;

/**
 * ICommForHWReset インターフェース 初期化関連
 *
 */
public interface ICommForHWReset extends IComm
{

/**
 * hardwareReset()<BR>
 * ハードウェアリセットを行う<BR>
 *
 */
	public void hardwareReset();

}
