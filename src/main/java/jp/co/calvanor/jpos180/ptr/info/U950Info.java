/*
 * Sets up U950 defaults entirely in its constructor: slip and multi-language support are enabled,
 * and all four statistics-query flags are cleared.
 */
package jp.co.calvanor.jpos180.ptr.info;

import jpos.POSPrinterConst;

//=============================================================================
// U950Info
//=============================================================================
//	U950のインフォメーションクラス
//=============================================================================
public class U950Info extends PrinterInfo implements POSPrinterConst {
	//=========================================================================
	// プロテクテッドコンストラクタ
	//=========================================================================
	protected U950Info() {
		super.m_bHaveSlip = true;
		super.m_bSupportMultiLang = true;
		
		// プリンタ統計情報取得のコマンドを実行しない
		super.m_bGetManufacturerName = false;
		// In the getStatisticsInfo overrides shown, each flag gates one query, so clearing all
		// four leaves only clearLumpData running there.
		super.m_bGetSerialNumber = false;
		super.m_bGetFirmVersion = false;
		super.m_bGetDeviceName = false;
	}
}
