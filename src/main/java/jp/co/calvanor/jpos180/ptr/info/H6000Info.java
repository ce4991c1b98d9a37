package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

/**
 * H6000用のプリンタ情報を提供するクラス
 */
public class H6000Info extends PrinterInfo
	implements POSPrinterConst {

	/**
	 * 印字モードの有効無効を設定するかどうか
	 */
	private boolean m_bChangePaperSize;

	protected H6000Info(){

		m_bChangePaperSize = false;

		//スリップが使用できる
		m_bHaveSlip = true;

		//多言語が使用できる
		m_bSupportMultiLang = true;
		ma_ASBCommand = new byte[]{ 0x1d, 0x61, (byte)0xff };	// GS a n
		m_objDevSwitch[0] = new MemSwitch();
		m_objDevSwitch[7] = new MemSwitch();
	}

	/**
	 * ファームウェアバージョンを分析し、プロパティの値を変更する
	 */
	protected void analyzeRomVersion(){
		//ROMバージョン 6 以降は DLE DC4 に対応
		if(m_iRomVersion >= 0x06){

			m_iPowerModeSettingType = 1;

			m_bSetPowerMode = false;
			m_bSupportDLE_DC4 = true;
		}
		else{

			m_iPowerModeSettingType = 0;

			m_bSetPowerMode = true;
			m_bSupportDLE_DC4 = false;

		}

	}

	/**
	 * エントリからオートリカバリ設定を読み取り、
	 * メモリスイッチ７のビット８に設定する。
	 *
	 * @param entry JposEntry
	 */
	public void createMemSwitch(JposEntry entry) {

		//entryからオートリカバリ情報の取得
		boolean bAutoRecoveryError = false;				//オートリカバリ設定

		//値を読み取る
		int iMemSw = 0;

		try{
			//戻り値はStringなのでInteger型に変換する
			iMemSw = Integer.parseInt((String)entry.getPropertyValue("MemorySwitch"));
		}
		catch(Exception e){
			//値が正しくない場合は0のまま
		}

		//最下位ビットだけを見る
		bAutoRecoveryError = ((iMemSw & 0x01) != 0);

		//メモリスイッチが未生成の場合
		if(m_objMemSwitch[7] == null){

			//ＭＳのインスタンスが存在しないので生成
			m_objMemSwitch[7] = new MemSwitch();
		}

		//オートリカバリ設定を反映する
		m_objMemSwitch[7].setMemSwitch(8, bAutoRecoveryError);

		//未設定
		m_bSetMemorySwitch = false;

	}

	/**
	 * プリンタ設定を設定する。
	 *
	 * @param PrinterSetting 設定値
	 */
	public synchronized void setPrinterSetting(PrinterSetting PrinterSetting){

		//設定が別の場合には初期化、それ以外はフラグの設定のみ
		if(m_PrinterSetting != PrinterSetting){

			//親クラスの動作
			super.setPrinterSetting(PrinterSetting);

			m_iPaperSizeSettingType = 1;

			//印字モードを再度設定
			m_bSetPrintMode = false;

		}

		//設定済みフラグをON
		m_bSetPrinterSetting = true;

	}

	/**
	 * TypeID等の情報を取得し、プロパティの値を変更する。
	 *
	 * @param c
	 */
	protected void getTypeID(IComm c) throws JposException, CommControlException{

		//基本処理
		super.getTypeID(c);

		//ＭＩＣＲ装置が搭載されている場合
		if(m_bHaveMICR == true){
			//拡張ASBステータスに対応
			m_bHaveExtASB = true;
		}

	}

	/**
	 * プリンタモード（用紙モード選択）の状態をチェックし、足りなければ<br>
	 * 引数のプリンタ設定に基づいてコマンド設定する<br>
	 * プリンタに格納されているプリンタ設定を読み出して確認する。<br>
	 *
	 * @param c
	 */
	protected void checkPaperSizeModeByMemory(IComm c) throws JposException, CommControlException {

		int iCheckPaperSize = 80;

		//プリンタ設定状態を読み込む
		ByteArray ba = new ByteArray(SELECT);
		ba.append("\u001D(E\u0002\u0000\u0004\u0001");

		byte[] baRP = getGS_PARENTHESIS(c, ba);

		//サイズが異常の場合
		if(baRP.length != 11){

			//エラースロー
			throw JposExceptionEx.getObject(111);

		}

		//2色は見ずに用紙サイズのみ見る

		//実際に得た値でデータを詰める
		switch (baRP[7]) {
			case '0':
					iCheckPaperSize = 80;
					break;
			case '1':
					iCheckPaperSize = 58;
					break;
			default:
		}

		//用紙サイズ設定と、プリンタモードの印字モードの状態が異なる時
		if((m_PrinterSetting.m_StationSetting[0].getPaperSize() != iCheckPaperSize)){

			m_bNeedSetting = true;
			m_bChangePaperSize = true;

			m_iPrinterModeSettingType = 1;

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

			baTmp.append("\u001D(E");
			baTmp.append(10);
			baTmp.append("\u0000\u0003\u000122222221");

	        baRet = baTmp.getBytes();

		}

		//印字モードリセット
		if(m_bChangePaperSize){

			baTmp.append("\u001D(E");
			baTmp.append(10);
			baTmp.append("\u0000\u0003\u000122222");

			switch(m_PrinterSetting.m_StationSetting[0].getPaperSize()){
				case 58:
					baTmp.append(49);
					break;
				default:
					baTmp.append(48);
					break;
			}

			baTmp.append("22");

			//コマンド型にしてから
			baRet = baTmp.getBytes();

		}

		return baRet;

	}

	/**
	 * リアルタイムステータスでASBのステータスを取得し、<br>
	 * 追加で読み込んだステータスをST2に反映して返す。<br>
	 *
	 * @param c
	 */
	protected byte[] getASBfromRealtimeStatus(IComm c) throws JposException, CommControlException {

		//親クラスの基本処理
		byte[] baTmp = super.getASBfromRealtimeStatus(c);

		ByteArray baCheckBYTES = new ByteArray(PrinterInfo.SELECT);
		baCheckBYTES.append("\u0010\u0004\u0005");
		byte byCheck = getINPUT(c, baCheckBYTES, 0);

		baTmp[3] |= 0x0c;
		//ビット3をビット0に反映する
		baTmp[3] |= (byCheck & 0x08) >> 3;

		return baTmp;
	}

}
