package jp.co.calvanor.jpos180.ptr.util;

/**
出力データ作成クラスインタフェース
*/
public interface ICreateData extends IPrintStatistics {

	/**
	出力データプロパティ設定
	@param byCharSet 文字セット
	@param byLineChars 列数
	@param bRotate180 180度回転
	@param byLineHeight 文字の高さ指定(ESC/POSコード)
	@param bLetterQuality ESC/POSのa=1指定
	*/
	public void setProperties(int byCharSet, int byLineChars, boolean bRotate180, 
								int byLineHeight, boolean bLetterQuality);

	/**
	カーソル位置の設定
	@param iPosition 列位置
	*/
	public void setCursor(int iPosition);
	
	/**
	カーソル位置の取得
	@return 列位置
	*/
	public int getCursor();

	/**
	ラインフィードが必要かのチェック
	@return true:必要
	*/
	public boolean getNeedFeed();


	/**
	データおよびプロパティ変更メソッド
	@param szData 文字列データ
	@param bLine 一行
	@return 出力データ
	*/
	public byte[] create(String szData, boolean bLine);

}
