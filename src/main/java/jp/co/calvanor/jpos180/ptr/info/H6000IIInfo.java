package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * H6000II用のプリンタ情報を提供するクラス
 * <P>
 * <I>補助インターフェース</I>
 * <li>GetFirmVersion:ファームウェアバージョンを返すインターフェース
 * <li>GetHavePhotoID:フォトID搭載情報を返すインターフェース
 * <li>GetHaveValidation:真贋判定カード搭載情報を返すインターフェース
 * </P>
 */
public class H6000IIInfo extends H6000Info
	implements POSPrinterConst, GetFirmVersion, GetHavePhotoID, GetHaveValidation {

	/**
	 * 印字モードのリセットコマンドを送るかどうか
	 */
	private boolean m_bChangePaperSize;

	/**
	 * ファームウェアバージョン
	 */
	protected String m_strFirmVersion;

	/**
	 * 真贋判定カード搭載フラグ
	 */
	protected boolean m_bHaveValidation;

	/**
	 * フォトID搭載フラグ
	 */
	protected boolean m_bHavePhotoID;

	protected H6000IIInfo(){

		m_bChangePaperSize = false;

		m_strFirmVersion = "";
		m_bHaveValidation = false;						//真贋判定カード未搭載
		m_bHavePhotoID = false;							//フォトID未搭載

		//電源ＯＦＦモード設定
		m_iPowerModeSettingType = 1;

		m_bSetPowerMode = false;
		m_bSupportDLE_DC4 = true;
	}

	/**
	 * ファームウェアバージョンを分析し、プロパティの値を変更する
	 */
	protected void analyzeRomVersion(){

		//ROMバージョンから、ECCの対応状況を決定します。
		if(m_iRomVersion > 0x29){
			//ECCデータ初期化
			m_baECCData = new String("\u001dI!").getBytes();
		}

	}

	/**
	 * TypeID等の情報を取得し、プロパティの値を変更する。<br>
	 * ECC・真贋判定カード・フォトIDの搭載状況も確認する。<br>
	 */
	protected void getTypeID(IComm IC) throws JposException, CommControlException {

		//TypeIDの読み込み
		ByteArray baSend = null;
		baSend = new ByteArray(SELECT);
		baSend.append("\u001dI\u0002");

		try{
			m_iTypeID = getINPUT(IC,baSend);
		}
		catch(JposException e){

			if(CommonService.g_bWindows == true || m_iPortType != 0){

				//エラーをスロー
				throw JposExceptionEx.getObject(111);

			}
			else{

				//既定値をセットし、設定は成功したものとする
				m_iTypeID = 0x03;

			}

		}

		//漢字対応か否か: 0x01
		m_bSupportKanji = (m_iTypeID & 0x01) != 0;

		//自動カッターか: 0x02
		m_bHaveAutoCutter = (m_iTypeID & 0x02) != 0;

		//ＭＩＣＲか: 0x08
		m_bHaveMICR = (m_iTypeID & 0x08)  != 0;

		//EPモード搭載か: 0x40
		m_bHaveEP = (m_iTypeID & 0x40) != 0;

		//ROMバージョンが対応バージョンであれば
		if(m_baECCData != null && m_baECCData.length != 0){

			//ECCを搭載しているか、確認します。
			ByteArray baSendGSI3D;				//送信データ

			baSendGSI3D = new ByteArray(SELECT);
			baSendGSI3D.append(m_baECCData);

			byte[] baStatus = getGSI_3D(IC, baSendGSI3D);

			//ステータスを解析し、必要なら設定します。
			if(baStatus != null && baStatus.length == 5 && (baStatus[2] & 0x10) == 0x10){
				//ECC対応
				m_bHaveECC = true;
			}
			else{
				//ECC非対応
				m_bHaveECC = false;
			}

			//ステータスを解析し、必要なら設定します。
			if(baStatus != null && baStatus.length == 5 && (baStatus[3] & 0x20) == 0x20){
				//真贋判定カード対応
				m_bHaveValidation = true;
			}
			else{
				//真贋判定カード非対応
				m_bHaveValidation = false;
			}

			//ステータスを解析し、必要なら設定します。
			if(baStatus != null && baStatus.length == 5 && (baStatus[3] & 0x04) == 0x04){
				//フォトID対応
				m_bHavePhotoID = true;
			}
			else{
				//フォトID非対応
				m_bHavePhotoID = false;
			}

			//フォトIDが搭載されていた場合はASBコマンドの前にデータを追加する
			if(m_bHavePhotoID)
			{
				byte[] bTmp = new byte[0];

				//バイト配列作成
				ByteArray baTmp = new ByteArray(bTmp);

				//ASBのコマンドを追加
				baTmp.append(ma_ASBCommand);

				//ASBのコマンドを上書き
				ma_ASBCommand = baTmp.getBytes();
			}

		}

		//プリンタ設定に漢字対応を反映
		if(m_PrinterSetting != null){

			m_PrinterSetting.setKanji(m_bSupportKanji);

		}

		//ＭＩＣＲまたはEPモードを搭載している場合
		if(m_bHaveMICR == true || m_bHaveEP == true){
			//拡張ASBステータスに対応
			m_bHaveExtASB = true;
		}

	}

	/**
	 * 真贋判定カード搭載の有無を返す。
	 *
	 * @return m_bHaveValidation 真贋判定カード搭載の有無
	 */
	public boolean getHaveValidation(){

		return m_bHaveValidation;

	}

	/**
	 * フォトＩＤの有無を返す。
	 *
	 * @return m_bHavePhotoID フォトID搭載の有無
	 */
	public boolean getHavePhotoID(){

		return m_bHavePhotoID;

	}

	/**
	 * プリンタの設定を設定する。
	 *
	 * @param PrinterSetting
	 */
	public synchronized void setPrinterSetting(PrinterSetting PrinterSetting){

		//設定が別の場合には初期化、それ以外はフラグの設定のみ
		if(m_PrinterSetting != PrinterSetting){

			//親クラスの動作
			super.setPrinterSetting(PrinterSetting);

		}

		//設定済みフラグをON
		m_bSetPrinterSetting = true;

	}

	/**
	 * プリンタモード（用紙モード選択）の状態をチェックし、足りなければ
	 * 引数のプリンタ設定に基づいてコマンド設定する<br><br>
	 * プリンタに格納されているプリンタ設定を読み出して確認する。
	 */
	protected void checkPaperSizeModeByMemory(IComm c) throws JposException, CommControlException {

		int iCheckPaperSize = 80;
		boolean bCheck2Color = false;

		//プリンタ設定状態を読み込む
		ByteArray ba = new ByteArray(SELECT);
		ba.append("\u001D(E\u0002\u0000\u0004\u0001");

		byte[] baRP = getGS_PARENTHESIS(c, ba);

		//サイズが異常の場合
		if(baRP.length != 11){

			//エラースロー
			throw JposExceptionEx.getObject(111);

		}

		//実際に得た値でデータを詰める
		if(baRP[6] == '1'){
			bCheck2Color = true;
		}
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
		if((m_PrinterSetting.m_StationSetting[0].getPaperSize() != iCheckPaperSize)
			|| (m_PrinterSetting.m_StationSetting[0].get2Color() != bCheck2Color)){

			m_bNeedSetting = true;
			m_bChangePaperSize = true;
			m_iPrinterModeSettingType = 1;
		}

	}


	/**
	 * プリンタモードを変更（リセット）するコマンドを設定する
	 */
	protected byte[] getChangePrinterModeCommand() {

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
			baTmp.append("\u0000\u0003\u00012222");

			if(m_PrinterSetting.m_StationSetting[0].get2Color()){
				baTmp.append(49);		//2色
			}
			else{
				baTmp.append(48);		//1色
			}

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

}
