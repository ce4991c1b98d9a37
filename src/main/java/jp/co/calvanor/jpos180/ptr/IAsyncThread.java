package jp.co.calvanor.jpos180.ptr;

import jpos.BaseControl;

/**
 * 非同期スレッドが実装するインターフェース。<BR>
 * 非同期スレッドと、サービスとの接続を行う。
 */
public interface IAsyncThread {

	/**
	 * イベントの発生元となるコントロールを設定する。<BR>
	 * @param source 	連携するコントロール
	 */
	public void setEventSource(BaseControl source);
	
	/**
	 * 非同期スレッドへ、ステータスリクエストのエラーレスポンスの受け取りを指示する。<BR>
	 * @param clearEvent	出力データをクリアする場合true
	 */
	public void getErrorResponse(boolean clearEvent);
	
	/**
	 * 連携するサービスを設定する。<BR>
	 * @param service 	連携するサービス
	 */
	public void	setService(BasePrinterService service);
	
	/**
	 * 非同期スレッドを停止する。<BR>
	 */
	public void stopThread();
}
