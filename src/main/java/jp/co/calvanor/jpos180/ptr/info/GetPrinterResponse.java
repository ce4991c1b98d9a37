/*
 * Declares how callers gather printer information. They hand over a PrinterSetting, register
 * InitDataListener objects, start collection with startInitData for a given kind, read the results
 * through the getters and call close.
 */
package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;

import jpos.JposException;

/**
 * プリンタの応答を取得インタフェース
 */
public interface GetPrinterResponse {

	/**
	 * 情報の取得を開始する
	 */
	public void startInitData(int InfoKind) throws JposException;

	/**
	 * 使用をクローズ
	 */
	public void close() ;

	/**
	 * 初期値設定リスナーの追加
	 * @param l リスナー
	 */
	public void addInitDataListener(InitDataListener l);

	/**
	 * 初期値設定リスナーの削除
	 * @param l リスナー
	 */
	public void removeInitDataListener(InitDataListener l);

	/**
	 * プリンタ設定を設定
	 */
	public void setPrinterSetting(PrinterSetting s);

	/**
	 * From here down, only argument-free queries for capabilities and identity strings follow.
	 * Unlike startInitData, none of them declares JposException.
	 */
	public int getRomVersion()	;
	public boolean getSupportKanji() ;
	public boolean getHaveAutoCutter() ;
	public boolean getHaveMICR() ;
	public boolean getHaveECC()	;
	public boolean getHaveEP()	;
	public int getKanjiType()	;
	public boolean getU375Compatible()	;

	public int getLineWidth() ;

	public int getLabel();

	public int getLabelHeight();

	public String getManufacturerName() ;

    public String getSerialNumber() ;

	public String getFirmVersion() ;

	public String getDeviceName();

}
