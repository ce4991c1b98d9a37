/*
 * Configures the H5200 printer model on top of H5000II, changing only what differs: descriptions,
 * barcode support on the slip station, and the slip station's sideways and rotation limits. Each
 * override except the ROM-dependent one calls the inherited method first and then overwrites
 * fields, so its values replace the base ones.
 */
package jp.co.calvanor.jpos180.ptr;

import jpos.JposException;

public class H5200 extends H5000II {
	// コンストラクタ
	public H5200() {
		super();
		// デバイスサービス情報
		m_strDeviceServiceDescription = "TM-H5200 Printer JavaPOS Service Driver, Copyright(c) EXAMPLE CORPORATION 2000-2004";															
		m_iDeviceServiceVersion		  = 1008103;
		// デバイス物理サービス情報
		m_strPhysicalDeviceDescription	= "EXAMPLE TM-H5200 Printer";
		// 固有のサポート値設定
		m_iCapBarCodeStation = 6;			// スリップ、レシートステーションにてバーコード印字をサポート
		m_strSupportSymbology[2] = "101,102,103,104,106,107,108,109,110";// バーコードタイプリスト
	}
	
	// 共通プロパティ設定
	protected void setCommonProperties() {
		/* 漢字区分を非漢字に固定する */
		m_iKanjiType = 0;
		// The kanji type is fixed to 0 before the inherited setup runs, so that setup already sees
		// the non-kanji type.
		super.setCommonProperties();			/* 共通項目のプロパティ設定のもと、下記設定を行う*/
		// スリップステーションでサポートされるデータ
		m_bCapSlpBarCode			 = true;
		m_bCapSlpLeft90				 = true;
		m_bCapSlpRight90			 = true;
	}

	// 機種別固有のプロパティ・内部変数設定
	protected void setSpecificProperties() {
		super.setSpecificProperties();			/* 機種別固有のプロパティ・内部変数設定のもと、下記設定を行う*/
		// スリップステーションについてサポートする機能など
		m_iSlpSidewaysMaxChars	= 902;	// 横方向印字時の最大行数
		m_iSlpSidewaysMaxLines	= 400;	// 縦方向印字時の最大行数
		// Slip barcodes are limited to upright and 180 degrees, while slip bitmaps keep the
		// sideways angles.
		m_strSlpBarCodeRotationList  = "0,180";	// 角度リスト
		m_strSlpBitmapRotationList   = "0,R90,L90,180";														 	// 角度リスト
	}

	// 各ステーション、機種別固有のデフォルト・プロパティセット（設定が常に同じとなる値）
	protected void setJposSetting() {
		super.setJposSetting();			/* JPOSサービス共通、機種別固有のデフォルト・プロパティセットのもと、下記設定を行う*/
		// These replace the H5000II slip values, which disable sideways printing, with settings
		// matching the enabled slip rotation capabilities.
		m_StationSetting[2].setRotate180Infomation(true, true, true);
		m_StationSetting[2].setSidewayInfomation(true, false, true);
	}
	
	// プロパティ初期化（商品が特定されないと、設定できないもの）
	protected void initVartieties() throws JposException {
		// Any ROM version above 0x0001 adds symbology 201 to the receipt barcode list.
		if(m_PrinterInfo.getRomVersion()>0x0001 ) {
			m_strSupportSymbology[0]		= "101,102,103,104,106,107,108,109,110,201";// バーコードタイプリスト
		}
	}
}
