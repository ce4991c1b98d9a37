package jp.co.calvanor.jpos180.ptr.info;

import java.util.Random;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.PrinterConditionFactory;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.checkdevice.CheckDevice;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

//=============================================================================
// U220Info
//=============================================================================
//	U220のインフォメーションクラス
//=============================================================================
public class U220Info extends PrinterInfo
	implements POSPrinterConst, GetKanjiPrintControl, GetHaveBM {

	//=========================================================================
	// フィールド
	//=========================================================================
	protected boolean				m_bChangeKanjiType = false;					// 漢字の変更をするか
	protected boolean				m_bChangeCoverOpenStatus = false;			// カバーオープン状態（サンプリング中か）
	protected boolean				m_bChangeCoverOpenError = false;			// カバーオープンエラー状態（発生中か）
	protected int					m_iPrinterSettingCommand = 0;				// 印字モード変更時に使うコマンド
																				//		0：なし
																				//		1：ユーザ用ＳＷによる変更
																				//		2：工場用ＳＷによる変更
	protected JposEntry				m_JposEntry = null;							// JPOSエントリ
	protected boolean				m_bSupportBM = false;						// ＪＰＯＳのＢＭタイプに対応しているか
	protected boolean				m_bHaveBM = false;							// ＢＭタイプかどうか
	protected boolean				m_bCanBiDPrintControl = false;				// プリンタがＢｉ－Ｄ印字の制御に対応しているか
	protected int					m_iKanjiPrintControl = 0;					// Ｂｉ－Ｄ印字（０：デフォルト、１：使用しない、２：使用する）
	protected boolean				m_bChangeKanjiPrintControl = false;			// 漢字印字制御の変更をするか
	protected byte []				ma_byteCertif = null;						// 認証コード
	protected boolean				m_bGetCertif = true;						// 認証コードを取得するか？
	
	//=========================================================================
	// プロテクテッドコンストラクタ
	//=========================================================================
	protected U220Info() {
		super.m_bSupportMultiLang = true;
		super.m_bSetPowerMode = false;
		super.m_iPowerModeSettingType = 2;
		
		// メモリスイッチ領域の確保
		super.m_objDevSwitch[7] = new MemSwitch();
	}
	//=========================================================================
	// 外部から情報を設定
	//=========================================================================
	//　プリンタ情報オブジェクトが作成された後、最初に呼び出される
	//=========================================================================
	//【引数】
	//			JposEntry entry：JPOSエントリ
	//=========================================================================
	//【戻値】
	//			なし
	//=========================================================================
	public void createMemSwitch(JposEntry entry) {
		int iMemSwitch = 0;
		try {
			iMemSwitch = Integer.parseInt((String)entry.getPropertyValue("MemorySwitch"));
		}
		catch (Exception e) {
			// 数値以外の場合は０のまま
		}

		// 設定値のビット０を取得
		boolean bMemSwOn = (iMemSwitch & 1) > 0 ? true : false;
		// メモリスイッチインスタンスの作成
		if (super.m_objMemSwitch[7] == null) {
			super.m_objMemSwitch[7] = new MemSwitch();
		}
		super.m_objMemSwitch[7].setMemSwitch(
			8, bMemSwOn);

		// 設定値のビット１を取得（オフの場合に設定）
		bMemSwOn = (iMemSwitch & 2) == 0 ? true : false;
		// メモリスイッチインスタンスの作成
		if (super.m_objMemSwitch[7] == null) {
			super.m_objMemSwitch[7] = new MemSwitch();
		}
		super.m_objMemSwitch[7].setMemSwitch(
			5, bMemSwOn);

		// メモリスイッチ値を未取得に設定
		super.m_bSetMemorySwitch = false;

		// Ｂｉ－Ｄ印字の制御を取得
		try {
			m_iKanjiPrintControl = Integer.parseInt((String)entry.getPropertyValue("SetUpTwoByteCharacter"));
		}
		catch (Exception e) {
		}
		// ＪＰＯＳエントリを保持
		m_JposEntry = entry;
	}
	//=========================================================================
	// 工場用スイッチによるパワーモードのチェック
	//=========================================================================
	//【引数】
	//			IComm comm：通信インスタンス
	//=========================================================================
	//【戻値】
	//			なし
	//=========================================================================
	protected void checkPowerModeByFactory(IComm comm)
		throws JposException, CommControlException {
		// ＧＳＩ指令の組み立て
		ByteArray byteComm = new ByteArray(SELECT);
		byteComm.append("\u001DIq");

		// ＧＳＩ指令の送信
		byte[] byteRet = getGSI(comm, byteComm);
	
		// 応答を受信
		if (byteRet.length != 3) {
			throw JposExceptionEx.getObject(111);
		}
		else {
			if (byteRet[1] != 0x31) {
				super.m_bNeedSetting = true;
				super.m_bChangePowerMode = true;
				super.m_iPrinterModeSettingType |= 2;
			}
			else {
				super.m_bChangePowerMode = false;
			}
		}
	}

	//=========================================================================
	// 印字物理モードのチェック
	//=========================================================================
	//【引数】
	//		IComm comm：通信インタフェース
	//=========================================================================
	//【戻値】
	//		なし
	//=========================================================================
	protected void checkPrinterMode(IComm comm)
		throws JposException, CommControlException {
		// 文字セットを取得
		int iNowKanjiType = super.m_PrinterSetting.getKanjiType();
		if (	(super.m_iKanjiType == 2 && iNowKanjiType == 5)
			||	(super.m_iKanjiType == 5 && iNowKanjiType == 2)) {

			super.m_bNeedSetting = true;
			m_bChangeKanjiType = true;
			super.m_iPrinterModeSettingType |= 1;
		}
		else {
			m_bChangeKanjiType = false;
		}
		// ＪＰＯＳのＢＭタイプに対応していて、プリンタ側もＢｉ－Ｄ印字の制御に対応し、
		// 漢字印字の制御設定が行われてた場合
		if (m_bSupportBM && m_bCanBiDPrintControl && m_iKanjiPrintControl != 0) {
			// メモリスイッチの初期化
			if (super.m_objMemSwitch[7] == null) {
				super.m_objMemSwitch[7] = new MemSwitch();
			}
			// 設定値からｂｉｔ２の状態を取得
			boolean bDipSw = (m_iKanjiPrintControl == 2) ? true:false;
			// メモリスイッチに設定
			super.m_objMemSwitch[7].setMemSwitch(2, bDipSw);
			// メモリスイッチを未設定に設定
			super.m_bSetMemorySwitch = false;
		}
		// 印字物理モードのチェック
		super.checkPrinterMode(comm);
	}
	//=========================================================================
	// 印字物理モードの変更
	//=========================================================================
	//【引数】
	//		IComm comm：通信オブジェクト
	//=========================================================================
	//【戻値】
	//		なし
	//=========================================================================
	protected void changePrinterMode(IComm comm)
		throws JposException, CommControlException {

		if ((super.m_iPrinterModeSettingType & 2) != 0) {	
			m_iPrinterSettingCommand = 2;	// 工場用ＳＷによる変更
			
			// 工場用ＳＷによる変更
			changePrinterModeByFactory(comm);
			super.m_bChangePowerMode = false;
		}
		if ((super.m_iPrinterModeSettingType & 1) != 0) {

			m_iPrinterSettingCommand = 1;	// ユーザ用ＳＷによる変更
			// ユーザ用ＳＷによる変更
			changePrinterModeByMemory(comm);
			m_bChangeCoverOpenStatus = false;
			m_bChangeCoverOpenError = false;
		}
		if (m_bChangeKanjiType) {
			getKanjiType(comm);
		}
		super.m_bNeedSetting = false;
	}
	//=========================================================================
	// 印字物理モード変更コマンドの作成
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

		if (m_iPrinterSettingCommand == 2) {
			if (super.m_bChangePowerMode) {
				// パワーモードを変更する
				byteComm.append("\u001D(E\u0005\u0000\u0005");
				byteComm.append((byte)0x80);
				byteComm.append("#4");
				abytComm1st = byteComm.getBytes();
			}
		}
		else if (m_iPrinterSettingCommand == 1) {
			if (m_bChangeKanjiType) {

				int iTxtSet = 50;
				if(super.m_PrinterSetting.getKanjiType() == 5) {
					iTxtSet = 48;
				}
				else if(super.m_PrinterSetting.getKanjiType() == 2) {
					iTxtSet = 49;
				}
				else {
					return abytComm1st;
				}
				byteComm.append("\u001D(E");
				byteComm.append(10);
				byteComm.append("\u0000\u0003\u000222222");
				byteComm.append((byte)iTxtSet);
				byteComm.append("22");
				abytComm1st = byteComm.getBytes();
			}
		}
		return abytComm1st;
	}
	//=========================================================================
	// メモリスイッチのチェック
	//=========================================================================
	//【引数】
	//			IComm comm：通信オブジェクト
	//=========================================================================
	//【戻値】
	//			なし
	//=========================================================================
	//【例外】
	//			JPOSエラー
	//=========================================================================
	public void checkMemorySwitch(IComm comm)
		throws JposException, CommControlException {

		// メモリスイッチの取得
		getAllMemorySwitch(comm);

		// メモリスイッチの変更がある場合
		if (getMemorySwitchSettingCommand().length != 0) {
			super.m_bChangeMemorySwitch = true;
			super.m_iPrinterModeSettingType |= 1;
			super.m_bNeedSetting = true;
		}
		super.m_bSetMemorySwitch = true;
	}
	//=========================================================================
	// デバイス初期化（ＪＰＯＳ内部向け）
	//=========================================================================
	//【引数】
	//			boolean bInit：初期化済みの場合に初期化処理を省略するか
	//=========================================================================
	//【戻値】
	//			なし
	//=========================================================================
	//【例外】
	//			JPOSエラー
	//=========================================================================
	protected synchronized void initData(boolean bInit)
		throws JposException {
		// 通信インスタンスの取得
		IComm comm = null;
		ICommControl commCtrl = CommControl.instance();
		try {
			comm = (IComm)commCtrl.portOpen(super.m_iPortType, super.m_strPortName, m_JposEntry);
			comm.addPowerStatusListener(this);
			comm.addLineStatusListener(this, 4);
		}
		catch (CommControlException ce) {
			throw JposExceptionEx.getObject(106, ce.getResultCode());
		}
		// エラーイベント用のリスナを追加
		super.m_objInCtrl.addPrinterInputListener(this);
	
		try {
			// デバイスを初期化
			if (!super.m_bInit || !bInit) {

				int iTryCount = 0;
				do {
					iTryCount++;
					try {
						clearBuffer(comm);
						break;
					}
					catch (JposException jpose) {

						// ポート種別２でエラー１１１の場合は３回まで再試行
						if ((super.m_iPortType == 2) && (jpose.getErrorCode() == 111)) {
							if (iTryCount < 3) {
								continue;
							}
							else {
								getRealtimeASBandSendEvent(comm);
							}
						}
						else {
							getRealtimeASBandSendEvent(comm);
						}
						throw jpose;
					}
					catch (CommControlException commcontrole) {
						getRealtimeASBandSendEvent(comm);
						throw commcontrole;
					}
				} while (true);

				do {
					try {
						deviceInitialize(comm);
					}
					catch (CommControlException commcontrole) {
						getRealtimeASBandSendEvent(comm);
						throw commcontrole;
					}
					break;
				} while (true);
			}
			// ＡＳＢ取得
			getAllASB(comm);

			// プリンタの統計情報を取得
			getStatisticsInfo(comm);

			// 取得しなくてはいけない情報を取得
			if (!super.m_bInit) {
				do {
					try {
						checkEpson(comm);
					}
					catch (JposException jposexcep) {
						checkEpson(comm);
					}

					// ＲＯＭ種類（バージョン）の取得
					getRomID(comm);

					// タイプＩＤを取得
					getTypeID(comm);

					// デバイスＩＤの取得
					getDeviceID(comm);

					// 漢字の種類を取得
					if (super.m_bSupportKanji) {
						getKanjiType(comm);		// 漢字の種類を設定
					}
					else {
						// 漢字非対応の場合、漢字タイプなしとして文字セットを設定
						super.m_iKanjiType = 0;
						if (super.m_PrinterSetting != null) {
							super.m_PrinterSetting.setCharacterSet(437);
						}
					}

					// ＢＭタイプ情報の取得
					if (m_bSupportBM) {
						getHaveBM(comm);
						getCanBiDPrintControl(comm);
					}
				
				} while (false);
			}
			if (m_bSupportBM) {
				// 正規品プリンタチェック
				checkDeviceCertification(comm);
			}

			// 印字物理モードを設定
			setPrinterMode(comm);

			if (!bInit) {
				// 常に設定
				super.m_bSetPrinterSetting = true;
			}
			// 各種設定を行うコマンドの組み立て
			ByteArray byteComm = new ByteArray(SELECT);

			// オンラインモード設定コマンド
			byteComm.append(getOfflineSettingCommand(false));
	
			// ＭＩＣＲ設定コマンド
			byteComm.append(getMICRSettingCommand());
	
			// セットステーション種類設定コマンド
			byteComm.append(getStationSettingCommand());
	
			// ＡＳＢ設定コマンド
			byteComm.append(getASBCommand());
	
			// オフラインモード設定コマンド
			byteComm.append(getOfflineSettingCommand(true));
	
			// コマンドを送信
			sendInitData(comm, byteComm.getBytes());
		
			// ＮＶイメージのキャッシュを行う
			setNVImage(comm);

			// 印字設定実行済みをセットしクリア
			super.m_bSetPrinterSetting = false;

			// イニシャライズ処理フラグ設定
			if (super.m_initThread != null) {
				super.m_initThread.setInit(true);
			}
		}
		catch (CommControlException commcontrole) {
			throw JposExceptionEx.getObject(108,commcontrole.getResultCode());
		}
		// ＪＰＯＳエラーの再スロー
		catch (JposException jposexcep) {
			throw jposexcep;
		}
		finally {
			// エラーイベント用のリスナを削除
			super.m_objInCtrl.removePrinterInputListener(this);

			try {
				comm.removeLineStatusListener(this, 4);
				comm.removePowerStatusListener(this);
				// ポートのクローズ
				comm.portClose();
			}
			catch( CommControlException commcontrole ){
				throw new JposException(106,
										1101);
			}
		}
	}
	//=========================================================================
	// プリンタの統計情報を取得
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

	//=========================================================================
    // ファームバージョン取得
    //=========================================================================
    //【引数】
    //          IComm comm：通信インスタンス
    //=========================================================================
    //【戻値】
    //          なし
    //=========================================================================
    //【例外】
    //          JPOSエラー
    //=========================================================================
    protected void getFirmVersion(IComm comm)
                throws JposException, CommControlException {
    	super.getFirmVersion(comm);
    	
    	int iSpacePos = super.m_strFirmVersion.indexOf(" ");
		// バージョンチェック
		Double fVer = new Double(super.m_strFirmVersion.substring(0,iSpacePos));
		
		if (fVer > 3.06) {
			m_bSupportBM = true;
		}
    }
    
    //=========================================================================
	// ＢＭタイプのプリンタかどうかを取得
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
	protected void getHaveBM(IComm comm)
		throws JposException, CommControlException {

		// ＧＳＩ指令（ＢＭタイプ情報を取得）を組み立てる
		ByteArray byteComm = new ByteArray(SELECT);
		byteComm.append("\u001DIs");

		// ＧＳＩ指令を送信
		byte[] byteRet = null;
		byteRet = getGSI(comm, byteComm);

		// 応答を解析
		if (byteRet != null && byteRet.length > 1) {
			m_bHaveBM = (byteRet[1] == 0x31 ? true : false);
		}
		else {
			throw JposExceptionEx.getObject(111);
		}
	}

	//=========================================================================
	// Ｂｉ－Ｄ印字の制御に対応したプリンタかを判断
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
	protected void getCanBiDPrintControl(IComm comm)
		throws JposException, CommControlException {

		// ＧＳＩ指令（Ｂｉ－Ｄ印字制御の対応状況を取得）を組み立てる
		ByteArray byteComm = new ByteArray(SELECT);
		byteComm.append("\u001DIt");

		// ＧＳＩ指令を送信
		byte[] byteRet = null;
		byteRet = getGSI(comm, byteComm);

		// 応答を解析
		if (byteRet != null && byteRet.length > 1) {
			m_bCanBiDPrintControl = (byteRet[1] == 0x31 ? true : false);
		}
		else {
			throw JposExceptionEx.getObject(111);
		}
	}
	//=========================================================================
	// 正規品プリンタチェック
	//=========================================================================
	//【引数】
	//		IComm comm：通信インスタンス
	//=========================================================================
	//【戻値】
	//		なし
	//=========================================================================
	//【例外】
	//		JPOSエラー
	//=========================================================================
	protected void checkDeviceCertification(IComm comm)
		throws JposException, CommControlException {
	
		// チェックパターンを作成
		//Ｄ２，Ｄ１を生成
		int iRet2, iRet1;
		// 乱数で発生させるためTimeStampから設定
		Random rand = new Random(System.currentTimeMillis());
		int iRet = rand.nextInt();
		iRet &= 0x00007F7F;
		iRet2 = iRet;
		iRet2 >>= 8;
		iRet1 = iRet - (iRet/256) * 256;
		// 認証コマンドの組み立て
		ByteArray byteComm = new ByteArray(SELECT);
		
		byteComm.append("\u001D(H\u0004\u0000\u00310");		// コマンド指定識別子
		byteComm.append(iRet1);		// 乱数下位バイト
		byteComm.append(iRet2);		// 乱数上位バイト

		// 認証コマンド発行
		byte[] byteRet = null;
		do {
			try {
				byteRet = getCertif(comm, byteComm);
				break;
			}
			catch (JposException e) {
				// ASBからエラー状態を判定
				BasePrinterCondition condition = PrinterConditionFactory.getInstance("");
				condition.setASB(super.m_iASB);
				int[] iEvent = new int[1];
				String []strEvent = new String[1];
				strEvent[0] = new String();
				int iRtn = condition.checkError(-1, iEvent, strEvent, 1);
				if (super.m_bPowerOffOn || iRtn != 0) {
					throw JposExceptionEx.getObject(111);
				}
				else {
					throw e;
				}
			}
		} while(true);
		
		// データチェック
		if (byteRet.length < 5 || byteRet[1] != 0x20) {
			throw JposExceptionEx.getObject(106, 1011, "This printer is not EPSON printer");
		}
		else {
			byte []byteTemp = new byte[byteRet.length - 4];
			System.arraycopy(byteRet, 3, byteTemp, 0, byteRet.length-4);
			// チェック計算
			CheckDevice chk = new CheckDevice();
			boolean bRet = chk.checkPattern(1, iRet, new String(byteTemp));
			if (!bRet) {
				throw JposExceptionEx.getObject(106, 1011, "This printer is not EPSON printer");
			}
		}
	}
	//=========================================================================
	// 認証コード取得
	//=========================================================================
	//【引数】
	//		IComm comm：通信インスタンス
	//		ByteArray byteComm：送信コマンド
	//=========================================================================
	//【戻値】
	//		認証コード
	//=========================================================================
	//【例外】
	//		JPOSエラー
	//=========================================================================
	protected byte[] getCertif(IComm comm, ByteArray byteComm)
		throws JposException, CommControlException {
		

		ma_byteCertif = null;
		m_bGetCertif = true;
		comm.writeData(this, byteComm.getBytes(), 1, -1);
		long lNow = System.currentTimeMillis();
		// 応答受信まで待機
		do {
			try {
				Thread.sleep(5);
			}
			catch (InterruptedException e) {
			}
		} while (m_bGetCertif &&
					(System.currentTimeMillis() - lNow < super.m_iResponseWait));
		if (m_bGetCertif || (ma_byteCertif == null)) {
			throw JposExceptionEx.getObject(106, 1011, "This printer is not EPSON printer");
		}
		return ma_byteCertif;
	}
	//=========================================================================
	// プリンタがＢＭタイプかどうかを答える
	//=========================================================================
	//【引数】
	//			なし
	//=========================================================================
	//【戻値】
	//			判断結果
	//=========================================================================
	public boolean getHaveBM() {
		return m_bHaveBM;
	}
	//=========================================================================
	// プリンタのＢｉ－Ｄ印字の制御状態を答える
	//=========================================================================
	//【引数】
	//			なし
	//=========================================================================
	//【戻値】
	//			判断結果（０：デフォルト、１：使用しない、２：使用する）
	//=========================================================================
	public int getKanjiPrintControl() {
		return m_iKanjiPrintControl;
	}
	//=========================================================================
	// JPOS用コールバック
	//=========================================================================
	//【引数】
	//		PrinterInputEvent event：プリンタ入力イベント
	//=========================================================================
	//【戻値】
	//		なし
	//=========================================================================
	public void dataUpdate(PrinterInputEvent event) {
		switch (event.getKind()) {
			// 正規品プリンタチェック情報
			case 13:
				byte[] byteData = event.getData();
				if (m_bGetCertif) {
					ma_byteCertif = byteData;
					m_bGetCertif = false;
				}
				break;
			default:
				super.dataUpdate(event);
				break;
		}
	}
	//=========================================================================
	// 工場用ＳＷによる印字物理モードの変更
	//=========================================================================
	//【引数】
	//		IComm comm：通信インタフェース
	//=========================================================================
	//【戻値】
	//		なし
	//=========================================================================
	protected void changePrinterModeByFactory(IComm comm)
		throws JposException, CommControlException {

		// コマンドを作成
		byte[] abytPowerComm  = getChangePrinterModeCommand();

		// コマンドの作成が成功した場合
		if (abytPowerComm != null && abytPowerComm.length != 0) {

			// 変更前のコマンドを送信
			ByteArray byteComm = new ByteArray(SELECT);
			byteComm.append("\u001D(E\u0006\u0000\u0010");
			byteComm.append(super.m_iDeviceID);
			byteComm.append("\u0000");
			byteComm.append((byte)0xFE);
			byteComm.append((byte)0x80);
			byteComm.append("\0\0");
			comm.writeData(this, byteComm.getBytes(), 1, -1);
		
			// メモリスイッチＮＶ４（機能ビット４）の値取得
			int iNV4SW = 0;
			ByteArray byteCommNV4 = new ByteArray();
			// ＳＷ値の変更
			do {
			
				try {
					iNV4SW = getEpsonNV4(comm);

					byteCommNV4.append(abytPowerComm);
					byteCommNV4.append(iNV4SW | 0x02);
					break;
				}
				finally {
					byteCommNV4.append("\u0000\u001D(E\u0003\u0000\u0011");
					byteCommNV4.append(super.m_iDeviceID);
					byteCommNV4.append("\u0000");
					byteCommNV4.append((byte)0xFD);
					byteCommNV4.append("\u0000");
				
					super.m_bGetListener = false;
					comm.writeData(this, byteCommNV4.getBytes(), 1, -1);
				}
			} while(true);
			try {
				// ５秒スリープ
				Thread.sleep(5000);
			} catch (Exception e) {
			}
			// プリンタの復帰を最大４５秒待機
			long lNow = System.currentTimeMillis();
			do {
				try {
					Thread.sleep(5);
				}
				catch (InterruptedException e) {
				}							
				if (comm.getLineStatus(1)) {
					super.m_bGetListener = true;
				}
			} while (!super.m_bGetListener &&
						(System.currentTimeMillis() - lNow < 45000));
			if (!super.m_bGetListener) {
				throw JposExceptionEx.getObject(111);
			}
		}
	}
	
	//=========================================================================
	// メモリスイッチＮＶ４機能ビットの値を取得
	//=========================================================================
	//【引数】
	//		IComm comm：通信インタフェース
	//=========================================================================
	//【戻値】
	//		メモリスイッチＮＶ４の値
	//=========================================================================
	protected int getEpsonNV4(IComm comm)
		throws JposException, CommControlException {
		// 工場用スイッチモードデータコマンド送信
		ByteArray byteComm = new ByteArray();
		byteComm.append("\u001DI");
		byteComm.append((byte)0x80);
		byteComm.append("#4");

		byte[] byteRet = getGSI(comm, byteComm);
		if (byteRet == null || byteRet.length <= 1) {
			throw JposExceptionEx.getObject(111);
		}
		return byteRet[1];
	}
	//=========================================================================
	//印字物理モードの設定
	//=========================================================================
	//【引数】
	//		IComm comm：通信インタフェース
	//=========================================================================
	//【戻値】
	//		なし
	//=========================================================================
	protected void setPrinterMode(IComm comm)
	throws JposException, CommControlException {
		// 親クラスの同メソッドを実行
		super.setPrinterMode(comm);
		
		if (m_bSupportBM && m_bCanBiDPrintControl) {
			if (m_iKanjiPrintControl == 0) {
				// メモリスイッチ値を取得
				if (super.m_objDevSwitch[7].getMemSwitch(2) == '1') {
					m_iKanjiPrintControl = 2;
				}
				else {
					m_iKanjiPrintControl = 1;
				}
			}
		}
		else {
			m_iKanjiPrintControl = 1;
		}
	}
	//=========================================================================
	// ＡＳＢを取得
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
	protected void getASB(IComm comm)
		throws JposException, CommControlException {
		int iResponseWait = super.m_iResponseWait;
		// Windowsでポート種別２の場合は応答待ち時間を２倍にする
		if (CommonService.g_bWindows) {
			if (super.m_iPortType == 2) {
				super.m_iResponseWait *= 2;
			}
		}
		try {
			super.getASB(comm);
		}
		finally {
			super.m_iResponseWait = iResponseWait;
		}
	}
}
