package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.JposException;
import jpos.POSPrinterConst;

//=============================================================================
// U230Info
//=============================================================================
//	U230のインフォメーションクラス
//=============================================================================
public class U230Info extends PrinterInfo implements POSPrinterConst {
	//=========================================================================
	// プロテクテッドコンストラクタ
	//=========================================================================
	protected U230Info() {
		super.m_bSetPowerMode = false;
		super.m_iPowerModeSettingType = 2;
		super.m_bSupportMultiLang = true;
	}
	//=========================================================================
	//	工場用ＳＷによる印字物理モード変更コマンドの作成（オーバーライド）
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
			byteComm.append("\u001D(E\u0003\u0000\u0005");
			byteComm.append((byte)0x80);
			byteComm.append("\u0000");
			abytComm1st = byteComm.getBytes();
		}
		return abytComm1st;
	}
	//=========================================================================
	// プリンタの統計情報を取得（オーバライド）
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
	protected void getStatisticsInfo(IComm comm)
		throws JposException, CommControlException {

		if (super.m_iPortType != 3) {
			super.getStatisticsInfo(comm);
		}
		else {
			// 一括取得データを初期化
			clearLumpData();

			// 製造者名を取得
			if (super.m_bGetManufacturerName) {
				getManufacturerName(comm);
			}
			// シリアル番号を取得
			if (super.m_bGetSerialNumber) {
				getSerialNumber(comm);
			}
			// ファームバージョンを取得
			if (super.m_bGetFirmVersion) {
				getFirmVersion(comm);
			}
			// デバイス名を取得
			if (super.m_bGetDeviceName) {
				getDeviceName(comm);
			}
		}
	}
}
