package jp.co.calvanor.jpos180.ptr.info;

import java.util.Random;

import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.PrinterConditionFactory;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.checkdevice.CheckDevice;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

/**
 * <p>
 * タイトル：L90Info.java
 * </p>
 * <p>
 * 説明：L90装置の状態を管理する
 * </p>
 * 
 */
public class L90Info extends PrinterInfo implements POSPrinterConst,
		GetPeelerInfo {

	//一次資材プリント モード設定変更フラグ
	private boolean m_bChangePrinterMode = false;

	//JposEntryのコピー（自動認識用）
	protected JposEntry m_JposEntry = null;
	
	// Peeler導入有無
	protected boolean m_bHavePeeler = false;

	// Peeler動作有無
	protected boolean m_bPeelerMode = false;
	
	//証明書情報
	protected byte[] ma_byteCertif = null;
	protected boolean m_bGetCertif = true;
	
	protected L90Info() {

		//コンストラクタ
		super();

		//Offline Reset 対応
		m_iPowerModeSettingType = 1;

		//L90 Mode Setting方法
		m_bSetPowerMode = false;
		
		//L80 DLE DC4コマンドサポート
		m_bSupportDLE_DC4 = true;

		//L80 多言語サポート
		m_bSupportMultiLang = true;

		//デバイススイッチ
		m_objDevSwitch[0] = new MemSwitch();

		//L80 カットタイプ
		m_objDevSwitch[1] = new MemSwitch();

		//L80 BUZZER
		m_objDevSwitch[7] = new MemSwitch();

	}

	//--------------------------------------------------------------------
	// 論　　理:初期化処理を行う
	// 引　　数:初期化フラグ
	// 戻　　値:なし
	// 例外参照:JposException
	//--------------------------------------------------------------------
	protected synchronized void initData(boolean bForceInit) throws JposException {

		// 通信制御を取得
		ICommControl objCommCtrl = CommControl.instance();

		IComm objComm = null;

		try {
			//プリンタ接続
			//JposEntryをオープンパラメータに追加
			objComm = (IComm)objCommCtrl.portOpen(m_iPortType,
					m_strPortName, m_JposEntry);

			objComm.addPowerStatusListener(this);
			objComm.addLineStatusListener(this, 4);

		} catch (CommControlException e) {
			//ポートオープン失敗
			throw JposExceptionEx.getObject(
					JposConst.JPOS_E_ILLEGAL, e.getResultCode());
		}

		//データ受信イベント通知用リスナーを登録
		m_objInCtrl.addPrinterInputListener(this);

		try {

			if ((!m_bInit) || (!bForceInit)) {

				boolean bRetry = true;
				int iCount = 0;

				while (bRetry) {
					bRetry = false;
					iCount++;
					try {
						//バッファーをクリアする
						clearBuffer(objComm);
					}
					catch (JposException e) {
						if ((m_iPortType == 2) &&
							(e.getErrorCode() == JposConst.JPOS_E_FAILURE) &&
							(iCount < 3)) {
							bRetry = true;
						}
						else {
							getRealtimeASBandSendEvent(objComm);
							throw e;
						}
					} catch (CommControlException e) {
						getRealtimeASBandSendEvent(objComm);
						throw e;
					}
				}

				try {
					//プリンタ初期化
					deviceInitialize(objComm);
				} catch (CommControlException e) {
					getRealtimeASBandSendEvent(objComm);
					throw e;
				}

			}

			//ASBを取得する。
			getAllASB(objComm);

			//統計情報を取得する。
			getStatisticsInfo(objComm);

			if (!m_bInit) {	//ROMバージョンを取得済みか判断

				try {
					//Epsonであるかを確認
					checkEpson(objComm);
				} catch (JposException e) {
					//再度チェックする
					checkEpson(objComm);
				}

				//ROMバージョンを取得する。
				getRomID(objComm);

				//タイプIDを取得する。
				getTypeID(objComm);

				//デバイスIDを取得する。
				getDeviceID(objComm);

		  		if (m_iDeviceID == 77) // 0x4D
				{
					// Peeler導入
					m_bHavePeeler = true;
				}
		  		else
		  		{
					// Peeler無し
					m_bHavePeeler = false;
		  		}
				
				if (m_bHavePeeler) {
					// Peeler動作モード取得
					getPeelerMode(objComm);
				}

				//漢字タイプを取得する。
				if (m_bSupportKanji) {	//サポートしている
					getKanjiType(objComm);
				} else {
					//初期値は未サポート
					m_iKanjiType = 0;

					//Country設定をSwitchSettingに反映
					//PC437に戻す。
					if (m_PrinterSetting != null) {
						m_PrinterSetting.setCharacterSet(437);
					}
				}

			}

			if (m_bHavePeeler) {
				// 認証
				checkDeviceCertification(objComm);
			}

			// プリンタ設定情報の設定
			setPrinterMode(objComm);

			if (!bForceInit) {
				//プリンタ設定必要
				m_bSetPrinterSetting = true;
			}

			//プリンタ初期化情報設定
			ByteArray objTmpInitData = new ByteArray(PrinterInfo.SELECT);
			objTmpInitData.append(getOfflineSettingCommand(false));
			objTmpInitData.append(getMICRSettingCommand());
			objTmpInitData.append(getStationSettingCommand());
			objTmpInitData.append(getASBCommand());
			objTmpInitData.append(getOfflineSettingCommand(true));
			sendInitData(objComm, objTmpInitData.getBytes());

			//外字データ転送
			setNVImage(objComm);

			m_bSetPrinterSetting = false;
			if (m_initThread != null){
				m_initThread.setInit(true);
			}
			
		} catch (CommControlException e) {
			throw JposExceptionEx.getObject(
					JposConst.JPOS_E_OFFLINE, e.getResultCode());
		} catch (JposException e) {
			throw e;
		} finally {

			//リスナーを削除
			m_objInCtrl.removePrinterInputListener(this);

			//プリンタ切断
			try {
				objComm.removeLineStatusListener(this, 4);
				objComm.removePowerStatusListener(this);
				objComm.portClose();
			} catch (CommControlException e) {
				//ポートクローズに失敗
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						  1101);
			}
		}

		return;

	}

	/**
	 * L90 オフライン関係コマンドリスト
	 * 
	 * @param bOn
	 *            オフライン設定有効化フラグ
	 * @return オフライン設定コマンドリスト
	 */
	protected byte[] getOfflineSettingCommand(boolean bOn) {

		if (!m_bHavePeeler)
			return super.getOfflineSettingCommand(bOn);

		ByteArray objTmpInitData = new ByteArray();

		if (m_bSupportDLE_DC4) {
			if (bOn) {
				//カット有効化
				objTmpInitData.append("\u001D(D\u0003\u0000\u0014\u0001\u0001");

				// RSエラー有効化
				if (m_iPortType != 3)
				{
					objTmpInitData.append("\u001D(D\u0003\u0000\u0014");
					objTmpInitData
							.append("\u0002\u0001");
				}
			} else {
				if (!bOn) {
					//カット無効化
					objTmpInitData.append("\u001D(D\u0003\u0000\u0014\u0001\u0000");

					// RSエラー無効化
					objTmpInitData.append("\u001D(D\u0003\u0000\u0014");
					objTmpInitData
							.append("\u0002\u0000");
				}
			}
		}

		return objTmpInitData.getBytes();

	}
	
	/**
	 * 認証コード取得
	 * <br>[機  能] 認証コードを取得する。
	 * <br>[解  説] <BR>   
	 * <br>[備  考] <BR>   
	 * 
	 * @param objComm
	 * @throws JposException
	 * @throws CommControlException
	 */
	protected void checkDeviceCertification(IComm objComm)
						throws JposException, CommControlException{
		
		// 0-0x7f乱数2byteを付けたコマンドを生成し、乱数を保存する。
		int iRange		= 0x7f7f;
		ByteArray byteArray	= new ByteArray(PrinterInfo.SELECT);

		byteArray.append("\u001D(H\u0004\u0000\u00310");
		int iMod = new Random(System.currentTimeMillis()).nextInt();
		int iRND1 = iMod & iRange;
		
		byteArray.append((iRND1 & 0xff));
		byteArray.append((iRND1 >> 8));
		
		byte[] baCertification = null;

		// 上記コマンドを送信する。
		try{
			baCertification = getCertif(objComm, byteArray);

		}catch (JposException e){

			//ロジックのメモリクリア要求が発生したか判断する。
			BasePrinterCondition cond = PrinterConditionFactory.getInstance("");
			cond.setASB(m_iASB);

			int iRetArray[] = new int [1];
			String strRetMemSc[] = { new String() };

			int iRet = cond.checkError(-1, iRetArray, strRetMemSc, 1);

			if((!m_bPowerOffOn) && (iRet == 0)){
				//Offline Resetをしておらず、エラーが無い場合は、そのままthrowする。
				throw e;

			}else{
				//上記以外の場合は、パワーオフエラーとして対応する。
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
			}
		}
		
		if ((baCertification.length < 5) ||			// 返送されたデータ長さが正しくない場合
			(baCertification[1] != 0x20)){			// 0x20が返送されなかった場合

			// 認証コードチェックエラーをthrowする。
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1011, "Device certification failed.");
			
		}
		
		// 認証コードデータをチェックする。チェックエラーの場合はthrowする。
		byte[] baCertificationPurgeHeader = new byte[baCertification.length - 4];
		System.arraycopy(baCertification, 3, baCertificationPurgeHeader, 0, baCertification.length - 4);

		CheckDevice objCheckDevice = new CheckDevice();
		if (!objCheckDevice.checkPattern(1, iRND1,
				new String(baCertificationPurgeHeader))) {
			//認証データの比較チェックでエラーの場合

			// 認証コードチェックエラーをthrowする。
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1011, "Device certification failed.");
		}
		
	}
	
	/***************************************************************************
	 * <br>
	 * [機  能] 認証コマンドにレスポンスがあるか監視する
	 * <br>[解  説]
	 * <br>[備  考]
	 * <br>
	 * @param objComm		通信クラスオブジェクト
	 * @return 受信した認証データ
	 * @throws JposException	JPOSの例外
	 * @throws CommControlException 通信制御エラー
	 */
	protected byte[] getCertif(IComm objComm, ByteArray calledCommand)
					throws JposException, CommControlException {
		
		int iWaitTime = 5;

		ma_byteCertif = null;
		m_bGetCertif = true;

		objComm.writeData(this, calledCommand.getBytes(),
				1,
				-1);

		long lStartTime = System.currentTimeMillis();
		do {
			try {
				Thread.sleep(iWaitTime);
			} catch (InterruptedException e) {
			}

		} while ((m_bGetCertif == true) && ((System.currentTimeMillis() - lStartTime) < m_iResponseWait));

		if ((m_bGetCertif == true) || (ma_byteCertif == null)) {
			//レスポンス内容エラー
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1011, "Device certification failed.");
		}

		return ma_byteCertif;
	}

	/**
	 * 受信データを処理する。
	 */
	public void dataUpdate(PrinterInputEvent objData) {

		switch (objData.getKind()) {
		case 13:
			byte[] bData = objData.getData();
			if (m_bGetCertif == true) {
				ma_byteCertif = bData;
				m_bGetCertif = false;
			}
			break;
		default:
			super.dataUpdate(objData);
			break;

		}

		return;
	}
	
	/**
	 * Peeler動作モードを取得
	 * <br>
	 * <br>[機  能] Peeler動作モードのステータスを取得する。
	 * <br>[解  説] <BR>
	 * <br>[備  考] <BR>
	 * 
	 * @param objComm
	 * @throws JposException
	 * @throws CommControlException
	 */
	protected void getPeelerMode(IComm objComm)
				throws JposException, CommControlException {					

		ByteArray calledCommand = new ByteArray(PrinterInfo.SELECT);
		calledCommand.append("\u001DIu");

		// Peeler ステータス要求
		byte[] result = getGSI_3D(objComm, calledCommand);
		
		m_bPeelerMode = (result[4] & 1) != 0;

	}

	/**
	 * ASBを取得する。<BR>
	 * 
	 * @param objComm
	 *            通信クラスオブジェクト
	 * @return 取得したASB
	 * @throws JposException
	 *             JPOSの例外
	 * @throws CommControlException
	 *             通信制御エラー
	 */
	protected byte[] getASBfromRealtimeStatus(IComm objComm)
			throws JposException, CommControlException {

		byte[] byteASB = new byte[4];

		// 初期化
		byteASB[0] = 0x10;
		byteASB[3] = (byte) 0x00;
		byteASB[2] = (byte) 0x00;
		byteASB[1] = (byte) 0x00;

		// カバーオープン、オフライン、エラー要求
		ByteArray calledCommand = new ByteArray(PrinterInfo.SELECT);
		calledCommand.append("\u0010\u0004\u0001");
		byte byteResult = getINPUT(objComm, calledCommand, 0);

		byteASB[0] |= (byte) (byteResult & 0x0c);
		byteASB[1] |= (byte) ((byteResult & 0x60) >> 5);

		// オフライン時はここで終了する
		if ((byteResult & 0x20) == 0x20)
			return byteASB;

		// ペーパーニアエンド要求
		calledCommand = new ByteArray(PrinterInfo.SELECT);
		calledCommand.append("\u0010\u0004\u0002");
		byteResult = getINPUT(objComm, calledCommand, 0);

		byteASB[0] |= (byte) (((byteResult & 0x0c) << 3));

		// ペーパーエンド要求
		calledCommand = new ByteArray(PrinterInfo.SELECT);
		calledCommand.append("\u0010\u0004\u0003");
		byteResult = getINPUT(objComm, calledCommand, 0);

		byteASB[1] |= (byte) (byteResult & 0x6c);

		// 汎用カウンタ要求
		calledCommand = new ByteArray(PrinterInfo.SELECT);
		calledCommand.append("\u0010\u0004\u0004");
		byteResult = getINPUT(objComm, calledCommand, 0);

		byteASB[2] |= (byte) ((byteResult & 0x0c) >> 2);
		byteASB[2] |= (byte) ((byteResult & 0x60) >> 3);

		//スリップステータスを取得する。
		if (m_bHaveSlip) {
			calledCommand = new ByteArray(PrinterInfo.SELECT);
			calledCommand.append("\u0010\u0004\u0005");
			byteResult = getINPUT(objComm, calledCommand, 0);

			byteASB[2] |= byteResult & 0x60;

			byteASB[3] |= (byteResult & 0x04) >> 2;
			byteASB[3] |= 0x02;
		}

		//検証ステータスを取得する。
		if (m_bHaveValidation) {
			calledCommand = new ByteArray(PrinterInfo.SELECT);
			calledCommand.append("\u0010\u0004\u0006");
			byteResult = getINPUT(objComm, calledCommand, 0);

			byteASB[3] |= (byteResult & 0x64);

			byteASB[3] |= 0x08;
		}
		
		//Peeler導入時
		if (m_bHavePeeler) {
			// スリップステータスを取得する。
			calledCommand = new ByteArray(PrinterInfo.SELECT);
			calledCommand.append("\u0010\u0004\u0005");
			try {
				byteResult = getINPUT(objComm, calledCommand, 0);
			} catch (JposException e){
				//取得できない場合は0として扱う
				byteResult = 0x00;
			}
			
			byteASB[3] |= (byteResult & 0x04) >> 2;		//SlipPaperPresent
			
			byteASB[3] |= (byteResult & 0x20) >> 3;		// Enable Peeler

		}

		return byteASB;
	}

	/**
	 * MemSwitch生成
	 * 
	 */
	public void createMemSwitch(JposEntry entry) {

		int iTmpSetting = 0;

		try {
			iTmpSetting = Integer.parseInt((String) entry
					.getPropertyValue("MemorySwitch"));
		} catch (Exception e) {
			iTmpSetting = 0;
		}

		//カット設定
		boolean bAutoCut = false;

		if ((iTmpSetting & 1) != 0) {
			bAutoCut = true;
		}

		if (m_objMemSwitch[7] == null)
			m_objMemSwitch[7] = new MemSwitch();

		m_objMemSwitch[7].setMemSwitch(8, bAutoCut);


		boolean bSupportNVLogo = false;

		if ((iTmpSetting & 2) != 0) {
			bSupportNVLogo = true;
		}

		if (m_objMemSwitch[0] == null)
			m_objMemSwitch[0] = new MemSwitch();

		m_objMemSwitch[0].setMemSwitch(3, bSupportNVLogo);

		m_bSetMemorySwitch = false;
		
		//Peeler自動認識用に保存しておく：JposEntryを丸ごと
		m_JposEntry = entry;

	}
	
	/**
	 * プリンタ設定情報変更を行う。
	 */
	public synchronized void setPrinterSetting(PrinterSetting objPrinterSetting){

		
		if (m_PrinterSetting != objPrinterSetting){
			super.setPrinterSetting(objPrinterSetting);
			
			//L90 Mode機能　モード切替方法
			m_iPaperSizeSettingType = 1;
			m_iColorSettingType = 1;
			
			// FALSE:Enable時に前回とモードが違う場合は再設定/True:Enable時にFW転送のみ
			m_bSetPrintMode = false;
		}
		
		m_bSetPrinterSetting = true;
		
	}

	/**
	 * RAMからの用紙サイズ設定取得
	 * 
	 * 
	 * @param objComm
	 * @throws JposException
	 * @throws CommControlException
	 */
	protected void checkPaperSizeModeByMemory(IComm objComm)
			throws JposException, CommControlException {
		//プリンタ設定指定されていないか
		if (m_PrinterSetting == null)
			return;

		int iReturnSize = 80;
		//一次資材プリント
		//プリンタ側の設定取得
		ByteArray cmd = new ByteArray(PrinterInfo.SELECT);
		cmd.append("\u001D(E\u0002\u0000\u0006\u0003");

		// モード設定プリンタ情報要求
		byte[] returnData = getGS_PARENTHESIS(objComm, cmd);

		if (returnData.length != 9) { // 返すコマンドと違う		
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
		}

		if ((returnData[6] >= 0x30) && (returnData[6] <= 0x39) &&
			(returnData[7] >= 0x30) && (returnData[7] <= 0x39)) {
			iReturnSize = (returnData[6] - 0x30) * 10 + (returnData[7] - 0x30);
		}

		//用紙サイズチェック
		if (m_PrinterSetting.m_StationSetting[0].getPaperSize() !=
				iReturnSize) {
			m_bNeedSetting = true;
			m_bChangePrinterMode = true;

			//L90 Mode機能　モード切替方法
			m_iPrinterModeSettingType = 1;
		}

		//レイアウトを取得する。
		checkLayout(objComm);

	}
	
	/**
	 * RAMからのカラー設定取得
	 * 
	 * 
	 * @param objComm
	 * @throws JposException
	 * @throws CommControlException
	 */
	protected void checkColorModeByMemory(IComm objComm)
			throws JposException, CommControlException {
		//プリンタ設定指定されていないか
		if (m_PrinterSetting == null)
			return;

		boolean bReturnColor = false;

		//一次資材プリント
		//プリンタ側の設定取得
		ByteArray cmd = new ByteArray(PrinterInfo.SELECT);
		cmd.append("\u001D(E\u0002\u0000\u0006t");

		// モード設定プリンタ情報要求
		byte[] returnData = getGS_PARENTHESIS(objComm, cmd);

		if ((returnData.length != 8) && (returnData.length != 10)) { // 返すコマンドと違う		
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
		}

		if (returnData[6] == 0x32) {
			bReturnColor = true;
		}

		//カラー設定チェック
		if (m_PrinterSetting.m_StationSetting[0].get2Color() != bReturnColor) {
			m_bNeedSetting = true;
			m_bChangePrinterMode = true;

			//L90 Mode機能　モード切替方法
			m_iPrinterModeSettingType = 1;
		}

	}
	
	/**
	 * モード設定（一次資材プリント）のコマンドを取得
	 * <br><br>[機  能] プリンタ設定情報を基に、モード変更するためのコマンドリストを取得する
	 * <br>[解  説] <br>
	 * <br>[備  考] <br>
	 * 
     * @return モード変更コマンドリスト
	 */
    protected byte[] getChangePrinterModeCommand(){
		
		byte[] byteReturn = new byte[0];
		
		ByteArray objTmpInitData = new ByteArray();
		
		if (m_bChangePowerMode){
			//PowerMode
			objTmpInitData.append("\u001D(E");
			objTmpInitData.append(10);
			objTmpInitData.append("\u0000\u0003\u000122222221");
			
			byteReturn = objTmpInitData.getBytes();
		}	
		
		if (m_bChangePrinterMode){
			//PrinterMode
			
			//用紙サイズ
			objTmpInitData.append("\u001D(E\u0004\u0000\u0005\u0003");
			objTmpInitData.append(m_PrinterSetting.m_StationSetting[0].getPaperSize());
			objTmpInitData.append("\u0000\u001D(E\u0004\u0000\u0005");
			objTmpInitData.append((byte) 0x74);
			
			//カラー設定
			if (m_PrinterSetting.m_StationSetting[0].get2Color()) {
				objTmpInitData.append("\u0002\u0000");
			} else {
				objTmpInitData.append("\u0001\u0000");
			}
			
			byteReturn = objTmpInitData.getBytes();
		}	
				
		
		return byteReturn;
		
	}
	
	/**
	 * RAMからのモード設定を受け、プリンタ情報を再設定する。
	 * <br>
	 * <br>[機  能] RAMからのモード設定を受け、プリンタ情報を再設定する。
	 * <br>[解  説] 設定後にレイアウトを取得し直す。
	 * <br>[備  考] <BR>
	 * 
	 * @param objComm			通信クラスオブジェクト
	 * @throws JposException
	 * @throws CommControlException
	 */
	protected void changePrinterModeByMemory(IComm objComm) throws JposException,
			CommControlException {

		super.changePrinterModeByMemory(objComm);

		//レイアウトを取得する。
		checkLayout(objComm);

	}
	
	/**
	 * レイアウトを取得する。
	 * <br>
	 * <br>[機  能] <br>
	 * <br>[解  説] <br>
	 * <br>[備  考] <br>
	 *
	 * @param objComm
	 * @throws JposException
	 * @throws CommControlException
	 */
	protected void checkLayout(IComm objComm)
		throws JposException, CommControlException{
		
		ByteArray cmd = new ByteArray(PrinterInfo.SELECT);
		cmd.append("\u001C(L\u0002\u0000\"0");

		// デバイス情報要求
		byte[] byteTmpResponse = getGS_PARENTHESIS(objComm, cmd);

		if (byteTmpResponse.length < 13) {
			//返信データエラー
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
		}
		
		//レイアウト取得
		int iPaperType = 0;
		iPaperType = 0;
		for (int i = 2; i < 3; i++) {
			iPaperType *= 10;
			iPaperType += (byteTmpResponse[i] - 0x30);
		}

		//L90 Mode対応　ロール紙レイアウト取得
		//0x1Fまたは0x00区切りの10進数字列を順に格納する
		int[] iLayout = {0,0,0,0,0,0,0,0};
		int iTmpLayout = 0;
		int iTmpIndex = 0;
		
		//ロール紙レイアウト
		for (int i = 5; i < byteTmpResponse.length; i++) {
			if (byteTmpResponse[i] == (byte) 0x1F){
				//次へ
				iLayout[iTmpIndex] = iTmpLayout;
				iTmpIndex++;
				iTmpLayout = 0;
			} else if (byteTmpResponse[i] == (byte) 0x00){
				iLayout[iTmpIndex] = iTmpLayout;
				iTmpIndex++;
				iTmpLayout = 0;
			}else {
				iTmpLayout *= 10;
				iTmpLayout += (byteTmpResponse[i] - 0x30);
			}
		}
		
		//ロール紙  LABEL or Mark
		m_iSupportLabel = iLayout[0];
		m_iLabelHeight = iLayout[5];
		m_iLineWidth = iLayout[7];
		
	}
	
	/**
	 * Peelerが導入されているかの状態を取得する
	 * <BR>
	 * @return       	true - 導入有り<BR>
	 * 				 	false - 導入無し<BR>     
	 */
	public boolean getHavePeeler()
	{
		return m_bHavePeeler;
	}
	
	/**
	 * Peeler導入有り無しを設定する。
	 * <BR>
	 * @param bHavePeeler    true - 導入有り<BR>
	 * 						 false - 導入無し<BR>      
	 */
	public void setHavePeeler(boolean bHavePeeler)
	{
		m_bHavePeeler = bHavePeeler;
		return;
	}
	
	/**
	 * Peeler動作モードの状態を取得する
	 * <BR>
	 * @return          true - Peeler動作有り<BR>
	 * 		 			false - Peeler動作無し<BR>
	 */
	public boolean getPeelerMode() {
		
		return m_bPeelerMode;
	}
	
	
}
