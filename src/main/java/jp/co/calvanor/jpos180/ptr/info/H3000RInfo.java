package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.POSPrinterConst;

/**
 * H3000R用のプリンタ情報を提供するクラス
 */
public class H3000RInfo extends PrinterInfo implements POSPrinterConst {

	protected H3000RInfo(){
		//スリップが使用できる
		m_bHaveSlip = true;
		m_iPowerModeSettingType = 1;

		m_bSetPowerMode = false;
		m_bSupportDLE_DC4 = true;
	}

	/**
	 * 電源モード変更コマンドを生成し、その結果を返す。
	 */
	protected byte[] getChangePrinterModeCommand(){

		byte[] baRet = new byte[0];
		ByteArray baTmp = new ByteArray();

		//電源モード変更
		if(m_bChangePowerMode){

			baTmp.append("\u001D(E");
			baTmp.append(10);
			baTmp.append("\u0000\u0003\u000122222221");

			baRet = baTmp.getBytes();

		}

		return baRet;

	}
}
