package jp.co.calvanor.jpos180.ptr.info;

import java.util.EventListener;

// --------------------------------------------------------------------------
/**
 * 初期化リスナー<BR>
 */
// --------------------------------------------------------------------------
public interface InitDataListener
    extends EventListener
{
    /**
     * 初期化終了
     */
    public void initializeFinished(int iResultCode);
    /**
     * 初期化処理中に、リアルタイムステータスを受信する時は
     * trueが渡される。<br>
     * 
     * 機材によっては、「初期化処理行う」＝「リアルタイムステータス使用禁止」である為、
     * この状態の時の処理はリアルタイムステータスの使用を極力避ける事。
     * @param bFlag 初期化処理でのリアルタイムステータス使用中可否
     */
    public void duringRealtimeStatus(boolean bFlag);
}
