package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * H5000II用のプリンタ情報を提供するクラス
 */
public class H5000IIInfo extends PrinterInfo implements POSPrinterConst {

	protected H5000IIInfo(){
		//スリップが使用できる
		m_bHaveSlip = true;

		//多言語が使用できる
		m_bSupportMultiLang = true;
	}

	/**
	 * ファームウェアバージョンを分析し、プロパティの値を変更
	 * する。
	 * <br><br>
	 * (ROMバージョン 68 以降は DLE DC4 で電源モードを設定する)
	 */
	protected void analyzeRomVersion(){

		if(m_iRomVersion >= 0x44)
		{
			m_bSetPowerMode = false;
			m_bSupportDLE_DC4 = true;
			m_iPowerModeSettingType = 2;
		}
		else
		{
			m_bSetPowerMode = true;
			m_bSupportDLE_DC4 = false;
			m_iPowerModeSettingType = 0;
		}

	}

	/**
	 * 電源モード変更コマンドを生成し、その結果を返す。
	 *
	 * @return 生成された電源モード変更コマンド。
	 */
	protected byte[] getChangePrinterModeCommand(){

		byte[] baRet = new byte[0];
		ByteArray baTmp = new ByteArray();

		//電源モード変更
		if(m_bChangePowerMode){

			baTmp.append("\u001D(E\u0003\u0000\u0005");

			baTmp.append((byte)0x80);

			baTmp.append("\u0000");

			baRet = baTmp.getBytes();

		}

		return baRet;

	}

	/**
	 * ASBのステータスを読み込む。<br><br>
	 * Windows で COM ポートの場合は応答待ち時間を２倍にして読み込む。
	 */
	protected void getASB(IComm c) throws JposException,CommControlException{

		int iSaveWait = m_iResponseWait;

		if (CommonService.g_bWindows && m_iPortType == 2){
			m_iResponseWait *= 2;
		}

		try{
			//親クラスの処理
			super.getASB(c);
		}
		finally{
			m_iResponseWait = iSaveWait;
		}

	}

}
