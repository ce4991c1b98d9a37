package jp.co.calvanor.jpos180.comm;

import jp.co.calvanor.jpos180.comm.events.DataUpdateListener;
import jp.co.calvanor.jpos180.comm.events.InputErrorListener;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputEndListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;

import jpos.services.POSPrinterService12;

/**
 * インターフェース 通信関連
 *
 */
public interface IComm
{

	/**
 * 入出力通信関連<BR>
 * PortBufferを初期状態に戻す。<BR>
 */
	public void clearPortBuffer();


/**
 * writeData<BR>
 *
 * @param iInstance		呼び出し元のクラス特定用キーオブジェクト
 * @param byteData[]		送信する「byte型送信データ」
 * @param iBlockPos		送信開始位置(byteData[]先頭=0)
 */
	public void writeData(Object iInstance, byte byteData[], int iBlockPos) throws CommControlException;


/**
 * writeData<BR>
 *
 * @param iInstance		呼び出し元のクラス特定用キーオブジェクト
 * @param byteData[]		送信する「byte型送信データ」
 * @param iBlockPos		送信開始位置(byteData[]先頭=0)
 * @param iBlockSize		送信サイズ（ブロックサイズ）
 */
	public void writeData(Object iInstance, byte byteData[], int iBlockPos, int iBlockSize) throws CommControlException;


/**
 * writeData<BR>
 *
 * @param iInstance		呼び出し元のクラス特定用キーオブジェクト
 * @param byteData[]		送信する「byte型送信データ」
 * @param iBlockPos		送信開始位置(byteData[]先頭=0)
 * @param iBlockSize		送信サイズ（ブロックサイズ）
 * @param bWithPoll		ポーリング指定
 */
	public void writeData(Object iInstance, byte byteData[], int iBlockPos, int iBlockSize, boolean bWithPoll) throws CommControlException;


/**
 * writeData<BR>
 *
 * @param iInstance		呼び出し元のクラス特定用キーオブジェクト
 * @param byteData[]		送信する「byte型送信データ」
 * @param iBlockPos		送信開始位置(byteData[]先頭=0)
 * @param bWithPoll		ポーリング指定
 * @param bWithEnd		終了指定
 */
	public void writeData(Object iInstance, byte byteData[], int iBlockPos, boolean bWithPoll, boolean bWithEnd) throws CommControlException;


/**
 * writeData<BR>
 *
 * @param iInstance		呼び出し元のクラス特定用キーオブジェクト
 * @param byteData[]		送信する「byte型送信データ」
 * @param iBlockPos		送信開始位置(byteData[]先頭=0)
 * @param iBlockSize		送信サイズ（ブロックサイズ）
 * @param bWithPoll		ポーリング指定
 * @param bWithEnd		終了指定
 */
	public void writeData(Object iInstance, byte byteData[], int iBlockPos, int iBlockSize, boolean bWithPoll, boolean bWithEnd) throws CommControlException;


/**
 * reserveLockWriteData<BR>
 * 呼び出しクラス以外からのPortWrite<BR>
 * 処理をロック可能状態に設定する。<BR>
 *
 * @param iInstance		呼び出し元のクラス特定用キーオブジェクト
 *
 * @exception CommControlException
 */
	public void reserveLockWriteData(Object iInstance) throws CommControlException;


/**
 * lockWriteData<BR>
 * 呼び出しクラス以外からの<BR>
 * PortWriteアクセスをロックする。<BR> 
 *
 * @param iInstance		呼び出し元のクラス特定用キーオブジェクト
*/
	public void lockWriteData(Object iInstance) throws CommControlException;


/**
 * unlockWriteData<BR>
 * PortWriteのロックを解除する。<BR>
 *
 * @param iInstance		呼び出し元のクラス特定用キーオブジェクト
*/
	public void unlockWriteData(Object iInstance) throws CommControlException;


/**
 * clearWriteData<BR>
 * 送信データをクリアする。<BR>
 *
 * @param iInstance		呼び出し元のクラス特定用キーオブジェクト
 *
 * @exception CommControlException
 */
	public void clearWriteData(Object iInstance) throws CommControlException;


/**
 * clearWriteData(Object iInstance,int Data)<BR>
 * 送信データをクリアする<BR>
 *
 * @param iInstance		呼び出し元のクラス特定用キーオブジェクト
 * @param Data	クリア指定
 *
 * @exception CommControlException
 */
	public void clearWriteData(Object iInstance, int Data) throws CommControlException;


/**
 * clearReadData()<BR>
 * 受信データをクリアする<BR>
 *
 * @exception CommControlException
 */
	public void clearReadData() throws CommControlException;


/**
 * getLineStatus(int lineType)<BR>
 * ライン状態の取得<BR>
 *
 * @param lineType	ライン状態タイプ
 *
 * @exception CommControlException
 */
	public boolean getLineStatus(int lineType) throws CommControlException;
 

/**
 * getBaudRate()<BR>
 * ボーレート取得<BR>
 *
 * @return BaudRate
 */
	public int getBaudRate();


/**
 * setPairDevice(POSPrinterService12 psDevice)<BR>
 * サービスオブジェクトのセット<BR>
 *
 * @param psDevice	サービスオブジェクト
 */
	public void setPairDevice(POSPrinterService12 psDevice);


/**
 * getPairDevice()<BR>
 * サービスオブジェクトの取得<BR>
 *
 */
	public POSPrinterService12 getPairDevice();


/**
 * 接続中判定<BR>
 *
 * @return true ：接続中
 *	   false：切断状態<BR>
 */
	public boolean isAlive();


/**
 * ポートクローズ処理<BR>
 *
 * @exception CommControlException
 */
	public void portClose() throws CommControlException;


/**
 * addLineStatusListener(LineStatusListener l,int iType)<BR>
 * ライン状態の変化を通知するリスナーの登録<BR>
 *
 * @param l イベントリスナー
 * @param iType 通知種別<BR>
 */
	public void addLineStatusListener(LineStatusListener l,int iType);


/**
 * removeLineStatusListener(LineStatusListener l,int iType)<BR>
 * ライン状態リスナーの削除<BR>
 *
 * @param l イベントリスナー
 * @param iType 通知種別<BR>
 */
	public void removeLineStatusListener(LineStatusListener l,int iType);


/**
 * 電源状態リスナーの登録<BR>
 *
 * @param l イベントリスナー
 */
	public void addPowerStatusListener(PowerStatusListener l);


/**
 * 電源状態リスナーの削除<BR>
 */
	public void removePowerStatusListener(PowerStatusListener l);


/**
 * 受信イベントリスナーの登録<BR>
 */
	public void addDataUpdateListener(DataUpdateListener l);


/**
 * 受信イベントリスナーの削除<BR>
 */
	public void removeDataUpdateListener(DataUpdateListener l);


/**
 * 入力エラーイベントリスナーの登録<BR>
 */
	public void addInputErrorListener(InputErrorListener l);


/**
 * 入力エラーイベントリスナーの削除<BR>
 */
	public void removeInputErrorListener(InputErrorListener l);


/**
 * 出力エラーイベントリスナーの登録<BR>
 */
	public void addOutputErrorListener(OutputErrorListener l);


/**
 * 出力エラーイベントリスナーの削除<BR>
 */
	public void removeOutputErrorListener(OutputErrorListener l);


/**
 * OutputEmptyイベントリスナーの登録<BR>
 */
	public void addOutputEmptyListener(OutputEmptyListener l);


/**
 * OutputEmptyイベントリスナーの削除<BR>
 */
	public void removeOutputEmptyListener(OutputEmptyListener l);


/**
 * OutputEndイベントリスナーの登録<BR>
 */
	public void addOutputEndListener(OutputEndListener l);


/**
 * OutputEndイベントリスナーの削除<BR>
 */
	public void removeOutputEndListener(OutputEndListener l);


}
