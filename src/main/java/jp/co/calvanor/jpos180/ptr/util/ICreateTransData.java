package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

/**
トランザクション用の出力データ作成クラスインタフェース
*/
public interface ICreateTransData extends ICreateData {
	/**
	出力データプロパティ設定
	@param byCharSet 文字セット
	@param byLineChars 列数
	@param iLineSpace 行間隔
	@param byLineHeight 文字の高さ指定(ESC/POSコード)
	@param bLetterQuality ESC/POSのa=1指定
	*/
	public void setTransactionProperties(	int byCharSet, int byLineChars, int iLineSpace,
											int byLineHeight, boolean bLetterQuality);

	/**
	現在有効な１８０度回転有効化状態の取得
	@return 有効な１８０度回転
	*/
	public boolean getNowRotate180();

	/**
	現在有効な文字セット値の取得
	@return 文字セット値
	*/
	public int getNowCharacterSet();
	
	/**
	現在有効な列数の取得
	@return 列数
	*/
	public int getNowLineChars();

	/**
	現在有効な行間隔の取得
	@return 行間隔
	*/
	public int getNowLineSpace();

	/**
	現在有効な文字の高さ指定値取得
	@return 文字の高さ指定
	*/
	public int getNowCharHigh();

	/**
	現在有効なESC/POSのa=1指定有効化状態の取得
	@return ESC/POSのa=1指定有効化状態
	*/
	public boolean getNowLetterQuality();

	
	/***************************** データの設定 ******************************/
	
	/**
	データの取得
	@return データ
	*/
	public byte[] getData();

	/**
	データの設定
	@param data　データ
	*/
	public void setData(byte[] data);

	/**
	データの設定
	@param data　データ
	*/
	public void setData(byte data);

	/**
	データの設定
	@param data　データ
	*/
	public void setData(int data);

	/**
	データの設定
	@param data　データ
	*/
	public void setData(ByteArray data);

	/**
	データの設定
	@param data　データ
	*/
	public void setData(String data);

	/**
	現在の印刷位置をプロパティ設定
	@param iStatus 印刷位置のステータス
	*/
	public void setSlipSide(int iStatus);

	/**
	現在の印刷位置をステータス出力
	@return 印刷位置のステータス
	*/
	public int getSlipSide();

	/**
	現在の印刷位置の確認
	@param iStatus 印刷位置のステータス
	@return true:指定した状態に一致した
	*/
	public boolean checkSlipSide(int iStatus);

	/**
	印刷位置の優先権 ステータス出力
	@return 優先権状態
	*/
	public boolean getLock();

	/**
	印刷位置の優先権設定
	@param　bLock 優先権
	*/
	public void setLock(boolean bLock);

}
