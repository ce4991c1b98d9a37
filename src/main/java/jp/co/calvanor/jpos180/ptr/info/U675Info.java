package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.POSPrinterConst;

//========================================================================
// U675Info
//========================================================================
//	U675のインフォメーションクラス
//========================================================================
public class U675Info extends PrinterInfo implements POSPrinterConst {
	//=========================================================================
	// プロテクテッドコンストラクタ
	//=========================================================================
	protected U675Info() {
		super.m_bHaveSlip = true;
		super.m_bHaveValidation = true;
		super.m_bSupportMultiLang = true;
	}
	//=========================================================================
	// プリンタのＲＯＭバージョンをチェック
	//=========================================================================
	//【引数】
	//			なし
	//=========================================================================
	//【戻値】
	//			なし
	//=========================================================================
	protected void analyzeRomVersion() {
		if (super.m_iRomVersion >= 6) {
			super.m_iPowerModeSettingType = 1;
			super.m_bSetPowerMode = false;
			super.m_bSupportDLE_DC4 = true;
		}
		else {
			super.m_iPowerModeSettingType = 0;
			super.m_bSetPowerMode = true;
			super.m_bSupportDLE_DC4 = false;
		}
	}
	//=========================================================================
	// プリンタ設定を登録
	//=========================================================================
	//【引数】
	//			PrinterSetting printerSetting：プリンタ設定
	//=========================================================================
	//【戻値】
	//			なし
	//=========================================================================
	public synchronized void setPrinterSetting(PrinterSetting printerSetting) {
		if ( m_PrinterSetting != printerSetting ) {
			super.setPrinterSetting(printerSetting);
			m_iPaperSizeSettingType = 1;
			m_bSetPrintMode = false;
		}
		m_bSetPrinterSetting = true;
	}
	
	//=========================================================================
	// 印字物理モード変更コマンドの作成（オーバーライド）
	//=========================================================================
	//【引数】
	//		なし
	//=========================================================================
	//【戻値】
	//		印字物理モード変更コマンド（作成しない場合は「length=0」）
	//=========================================================================
	protected byte[] getChangePrinterModeCommand() {
		byte[] abytComm1st = new  byte[0];
		ByteArray byteComm = new ByteArray();

		if (super.m_bChangePowerMode) {
			// パワーモードを変更する

			// パワーモード変更コマンドを作成
			byteComm.append("\u001D(E");
			byteComm.append(10);
			byteComm.append("\u0000\u0003\u000122222221");
			abytComm1st = byteComm.getBytes();
		}
		return abytComm1st;
	}
	//=========================================================================
	// ユーザ用スイッチによる用紙サイズモードのチェック（オーバーライド）
	//=========================================================================
	//【引数】
	//			IComm comm：通信インスタンス
	//=========================================================================
	//【戻値】
	//			なし
	//=========================================================================
	//【例外】
	//			JPOSエラー
	//=========================================================================
	protected void checkPaperSizeModeByMemory(IComm comm)
		throws CommControlException, JposException {
		// ＧＳＩ指令を組み立てる
		ByteArray byteComm = new ByteArray(SELECT);
		byteComm.append("\u001DI!");	// コマンド指定識別子

		// ＧＳＩ指令を送信
		byte[] byteRet = null;
		byteRet = getGSI(comm, byteComm);

		// 応答を解析
		if (byteRet != null && byteRet.length == 6) {
			// U375互換モードのチェック
			super.m_bU375Compatible = (byteRet[3] & 0x08) != 0;
		}
		else {

			// 不正応答
			throw JposExceptionEx.getObject(111);
		}
	}
}
