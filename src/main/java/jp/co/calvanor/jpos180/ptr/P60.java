package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos180.ptr.util.CreateTransDataForDMA;
import jp.co.calvanor.jpos180.ptr.util.ImageData;
import jp.co.calvanor.jpos180.ptr.util.NVImage;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.OutputInfoForDMA;
import jp.co.calvanor.jpos180.ptr.util.P60InputControl;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.PrinterSettingForDMA;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jpos180.util.PortInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService12;

/**
 * 本クラスは、TM-P60プリンタのドライバ管理を担うクラスです。<br>
 * 各プリンタのドライバクラスはBasePrinterServiceクラスからの
 * 継承クラスです。<br>
 */
public class P60 extends BasePrinterService {
	/**
	 * 最終のPowerSource値を保持します。<br>
	 */
	protected int m_iLastPowerSource;
	/**
	 * 最終のBatteryStatus値を保持します。<br>
	 */
	protected int m_iLastPowerLevel;
	
	/**
	 * 初期設定処理で設定されるポートタイプを保持します。<br>
	 */
	protected int m_iOrgPortType;

	/**
	 * BatteryStatusを取得する処理のデバイスからのレスポンスを保持します。
	 */
	protected volatile int m_iGetBatteryStatus;
	
	/**
	 * 本クラスのデフォルトコンストラクタです。<br>
	 * 各メンバーのインスタンス化や変数の初期化を行います。<br>
	 */
	public P60() {
		// ASBのサポートを行います。
		m_bASBSupport = true;

		// DMA用プリンタ設定クラスの生成
		m_PrinterSetting = new PrinterSettingForDMA();
		m_PrinterSetting.m_StationSetting = m_StationSetting;
		m_PrinterSetting.setPrinterTransmitInfo(m_PrinterTransInfo);

		// それぞれのクラスのインスタンスの生成及び、値の初期化を行います。
		m_StationSetting[0] = new StationSetting(2);
		m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();
		// デフォルトのフォントを設定します。
		m_iCharFontType[0] = 1;
		
		m_strDeviceServiceDescription = "TM-P60 Printer JavaPOS Service Driver, " +
				                        "Copyright(c) SEIKO EPSON CORPORATION 2004";
		m_iDeviceServiceVersion = 1008103;
		m_strPhysicalDeviceDescription = "EPSON TM-P60 Printer";
		
		// 出力可能なステーションを設定
		m_iPtrStations = 2;
		// ビットマップ、バーコードの印書可能ステーションを設定
		m_iCapBitmapStation = 2;
		m_iCapBarCodeStation = 2;
		
		m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110";
	}

	/**
	 * 本メソッドは、デバイスの有効/無効を設定するためのメソッドです。<br>
	 * 有効にした場合は、電源状態を取得して通知します。<br>
	 * 
	 * @param bData true:有効 false:無効<br>
	 * 
	 * @throws JposException	オープン、クレイムされていない場合
	 */
	public synchronized void setDeviceEnabled(boolean bData) throws JposException {
		
		checkOpenClaim();
		
		// 設定値と現在値が同じ場合、処理しない
		if (bData == m_bDeviceEnabled) {
			return;
		}
		super.setDeviceEnabled(bData);
		
		if (bData) {
			// AC,BatteryStatus 取得
			checkPowerStatus(((P60InputControl)m_InputControl).getBatteryStatus(), true);
		}
	}

	/**
	 * ポートタイプの変更を行います。<br>
	 * 
	 * @param strKey	JposEntryインスタンスのキーを表す値を格納
	 */
	protected void readJposEntry(String strKey) {
		// 親クラスの変数にJposEntryの値を設定します。
		super.readJposEntry(strKey);
		
		// 本クラスで使用する変数にセットします。
		m_iOrgPortType = m_iPortType;
		// ポートタイプが5の場合は3に変更します。
		if (m_iPortType == 5) {
			m_iPortType = 3;
		}
	}

	/**
	 * 本メソッドは、プリンターの他アプリケーションからの占有を開始するためのメソッド
	 * です。<br>
	 * ポートのオープン、デバイスの初期化、統計情報の設定などを行います。<br>
	 * ポートが他で占有されている場合は、指定時間まで占有の解放を待ちます。<br>
	 * <br>
	 * @param iData 待ち時間(ミリ秒)。-1の場合は無期限に待ちます。<br>
	 * @throws JposException Open状態でない場合や本メソッドを使用できない場合をトラップします。<br>
	 */
	public synchronized void claim(int iData) throws JposException {
		// 初期化
		int iCount = -1;
		long lStartTime;

		checkOpened();
		if (iData < -1) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		}
		
		if (m_bClaimed) {
			return;
		}

		lStartTime = System.currentTimeMillis();
		
		while (true) {
			boolean bFree;
			synchronized (ms_vClaimed[m_iPortType]) {
			iCount = getPortNameIndex();
			if (iCount == -1) {
				PortInfo portInfo = new PortInfo(m_strPortName);
				ms_vClaimed[m_iPortType].addElement(portInfo);
				iCount = getPortNameIndex();
			}
			
			bFree = !((PortInfo)ms_vClaimed[m_iPortType].elementAt(iCount)).getClaimed();
			if (bFree) {
				((PortInfo)ms_vClaimed[m_iPortType].elementAt(iCount)).setClaimed(true);
			}
			}
			
			if (bFree) {
				// デバイスのオープン
				try {
					openPort();
				} catch (JposException jpe) {
					m_iCommErrorCount++;
					((PortInfo)ms_vClaimed[m_iPortType].elementAt(iCount)).setClaimed(false);
					throw jpe;
				}
				
				// NVメモリ画像を使う場合、画像管理クラスを設定
				if ((m_iCurrentSetBitmapType[0] & 0x1000000) == 16777216) {
					m_PrinterSetting.m_ImageControl = NVImage.getInstance((String)m_JposEntry.getPropertyValue("logicalName"),
																	m_iAnalysisLevel);
				}
				
				// デバイスの初期化
				try {
					initDevice();
					m_bNowInitializing = false;
				} catch (JposException je) {
					m_iCommErrorCount++;
					closePort();
					((PortInfo)ms_vClaimed[m_iPortType].elementAt(iCount)).setClaimed(false);
					// エラー状態を確認
					int[] iaErrorCode = new int[1];
					String[] straErrorMsg = new String[1];
					int iErrorCode = m_ErrorCheck.checkError(-1, iaErrorCode, straErrorMsg);
					
					if (iErrorCode != 0) {
						throw JposExceptionEx.getObject(iErrorCode, iaErrorCode[0], straErrorMsg[0]);
					}
					
					// 拡張エラーコードが1011の場合はそのまま通知
					if (je.getErrorCodeExtended() == 1011) {
						throw je;
					}
					// その他の場合デバイスの接続が適正でないと判断する
					throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE, 1009);
				}

				if (m_bCapSlpPresent) {
					checkASB(m_InputControl.getASBData(), -1);
					
					if (m_bOnSelectSlp) {
						// コマンド送信
						try {
							byte baData[] = { 0x1B, 0x3D, 0x01, 0x0C };
							m_BaseCommPort.writeData(this, baData, 1, 1);
						} catch (CommControlException ce) {
							m_iCommErrorCount++;
							closePort();
							((PortInfo)ms_vClaimed[m_iPortType].elementAt(iCount)).setClaimed(false);
							throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE, 1009);
						}
				
						// 受信待ち
						lStartTime = System.currentTimeMillis();
						while (m_bOnSelectSlp) {
							try {
								Thread.sleep(100);
							} catch (Exception ex) {
							} 
							if (System.currentTimeMillis() - lStartTime >= 6000) {
								break;
							}
						}
						// 応答がない場合
						if (m_bOnSelectSlp) {
							m_iCommErrorCount++;
							closePort();
							((PortInfo)ms_vClaimed[m_iPortType].elementAt(iCount)).setClaimed(false);
							throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
						}
					}
				}
				
				// JPOSStatistic の各パラメータを設定
				m_Statistics = DeviceStatistics.instance(m_strCategory, m_strPhysicalDeviceName, m_PrinterInfo.getSerialNumber());
				if (m_Statistics == null) {
					m_iCommErrorCount++;
					closePort();
					((PortInfo)ms_vClaimed[m_iPortType].elementAt(iCount)).setClaimed(false);
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
				}

				try {
					m_Statistics.init(1008103,
									m_PrinterInfo.getManufacturerName(),
									m_PrinterInfo.getDeviceName(),
									m_PrinterInfo.getFirmVersion(),
									"", "", m_iPortType);
				} catch (JposException jpe) {
					m_iCommErrorCount++;
					closePort();
					((PortInfo)ms_vClaimed[m_iPortType].elementAt(iCount)).setClaimed(false);
					throw jpe;
				}
				m_Statistics.setData(m_strCategory, 1012, m_iCommErrorCount);
				m_iCommErrorCount = 0;
				
				m_strSerialNumber = m_PrinterInfo.getSerialNumber();
				
				m_objPrinterStat.setDeviceStatistics(m_Statistics);
				
				if (m_ClearBufferThread == null) {
					if ((m_iPortType == 0) ||
							(m_iPortType == 2)) {
						m_ClearBufferThread = new ClearBufferThread();
						m_ClearBufferThread.setService(this);
						m_ClearBufferThread.start();
					}
				}
				
				m_bClaimed = true;
				m_bPowerOn = true;

				callNotify();

				if (!m_bInitVartieties) {
					// 初回クレイム時のみ回す
					initVartieties();

					if (m_iPage254useCode != 0) {
						m_strCharacterSetList = addCharacterSetList(m_strCharacterSetList, m_iPage254useCode);
					}
					if (m_iPage255useCode != 0) {
						m_strCharacterSetList = addCharacterSetList(m_strCharacterSetList, m_iPage255useCode);
					}

					m_PrinterSetting.setPage254UseCode(m_iPage254useCode);
					m_PrinterSetting.setPage255UseCode(m_iPage255useCode);
				}
				m_bInitVartieties = true;
				
				resetPrinterTransInfo();

				// インスタンスの生成
				createOutputInstance();
				
				m_bPowerOff = false;
				
				// ペンディングカウンタクリア
				m_AsyncData.resetPendingCount();
				
				// バーコードデータ初期化
				m_baBarCodeData = new byte[0];
				
				// 電源エラーを消す
				m_ErrorCheck.setPower(null);
				
				return;
			}
			
			CommonService.sleep(10);

			// -1の場合は無期限に待つ
			if (System.currentTimeMillis() - lStartTime >= iData && iData != -1) {
				break;
			}
		}

		if (!m_bClaimed) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_TIMEOUT, "Unable to get Exclusive Access.");
		}
		
		m_bEjectingSlip = false;
	}
	
	protected void openPort() throws JposException {
		try {
			m_BaseCommPort = (IComm)((ICommControl)CommControl.instance()).portOpen(m_iOrgPortType, m_strPortName, m_JposEntry);
			m_BaseCommPort.setPairDevice((POSPrinterService12)this);
			m_BaseCommPort.addLineStatusListener(this, 4);
			m_BaseCommPort.addPowerStatusListener(this);
		} catch (CommControlException ce) {
			// ポートが使用できない場合
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, ce.getResultCode());
		}
		
		// 個別管理する用に、入力データを受け取るクラス生成
		m_InputControl = P60InputControl.instance(m_strPortName, m_iOrgPortType, m_JposEntry);
		m_BaseCommPort.addDataUpdateListener(m_InputControl);
		m_BaseCommPort.addOutputErrorListener(this);
		m_BaseCommPort.addOutputEmptyListener(this);
		m_InputControl.addPrinterInputListener(this);
	}

	/**
	 * 本メソッドは、デバイスの初期化を行うためのメソッドです。<br>
	 * <br>
	 * プリンタの状態管理を行っているm_PrinterInfoに初期化に必要な
	 * クラスの登録とステータス取得要求を出します。<br>
	 * <br>
	 * @throws JposException	プリンタ情報管理クラスの初期化に失敗した場合をトラップします。
	 */
	protected void initDevice() throws JposException {
		// 状態管理クラスのインスタンス化
		if (m_PrinterInfo == null) {
			m_PrinterInfo = PrinterInfo.instance(m_strPhysicalDeviceName, m_strPortName, m_iOrgPortType, m_JposEntry);
			m_PrinterInfo.addInitDataListener(this);
		}

		try {
			// 初期化に必要な情報を渡す
			m_PrinterInfo.setPrinterSetting(m_PrinterSetting);

			// 初期化コマンド送信
			m_PrinterInfo.startInitData(0);
			m_iLastInitIndex = 0;
		} catch (JposException je) {
			m_PrinterInfo.removeInitDataListener(this);
			m_PrinterInfo.close();
			m_PrinterInfo = null;
			throw je;
		}
	}

	protected void setCommonProperties() {
		super.setCommonProperties();
		
		// プリンタ固有の値を設定します。
		m_bCapCoverSensor = true;
		m_bCapTransaction = true;
		m_bCapRecPresent = true;
		m_bCapRecBarCode = true;
		m_bCapRecBitmap = true;
		m_bCapRecBold = true;
		m_bCapRecDhigh = true;
		m_bCapRecDwide = true;
		m_bCapRecDwideDhigh = true;
		m_bCapRecEmptySensor = true;
		m_bCapRecLeft90 = true;
		m_bCapRecNearEndSensor = false;
		m_bCapRecPapercut = true;
		m_bCapRecRight90 = true;
		m_bCapRecRotate180 = true;
		m_bCapRecUnderline = true;
		m_bCapRec2Color = false;
		m_iCapRecColor = 1;
	}
	
	protected void setCharacterSetProperties(int kanjiType) {
		// 漢字モードによってCharacterSetの値を変更します。
		switch (m_iKanjiType) {
			case 0 :
				// 値の初期化
				m_strCharacterSetList = "437,850,858,860,863,865";
				// 使用CodePageの値を設定
				m_iCapCharacterSet = 998;
				m_iCharacterSet = 437;
				m_iCodePage = 0;
			break;
			case 1 :
				// 値の初期化
				m_strCharacterSetList = "437,850,858,860,863,865,932";
				// 使用CodePageの値を設定
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 932;
				m_iCodePage = 6;
			break;
			case 2 :
				// 値の初期化
				m_strCharacterSetList = "437,850,858,860,863,865,936";
				// 使用CodePageの値を設定
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 936;
				m_iCodePage = 7;
			break;
			case 3 :
				// 値の初期化
				m_strCharacterSetList = "437,850,858,860,863,865,950";
				// 使用CodePageの値を設定
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 950;
				m_iCodePage = 8;
			break;
			case 5 :
				// 値の初期化
				m_strCharacterSetList = "437,850,858,860,863,865,936";
				// 使用CodePageの値を設定
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 936;
				m_iCodePage = 14;
			break;
			default :
			break;
		}
	}
	
	protected void setSpecificProperties() {
		// 設定値の初期化
		setCharacterSetProperties(m_iKanjiType);
		
		switch (m_iPaperSize) {
			case 58 :
				m_iLineChars[0] = 42;
				m_strRecLineCharsList = "42,52";
				m_iRecLineWidth = 420;
				m_iRecSidewaysMaxLines = 420;
				break;
			default : // 幅 60mm
				m_iPaperSize = 60;
				m_iLineChars[0] = 43;
				m_strRecLineCharsList = "43,54";
				m_iRecLineWidth = 432;
				m_iRecSidewaysMaxLines = 432;
				break;
		}
		// 共通の値を設定
		m_iLineHeight[0] = 24;
		m_iLineSpacing[0] = 30;
		m_iRecLinesToPaperCut = 72;
		m_iRecSidewaysMaxChars = 1200;
		
		m_strRecBarCodeRotationList = "0,R90,L90,180";
		m_strRecBitmapRotationList = "0,R90,L90,180";
	}
	
	protected void setJposSetting() {
		// プリンタの設定値
		m_PrinterSetting.setCharacterSet(m_iCharacterSet);
		m_PrinterSetting.setInternational(false);
		m_PrinterSetting.setStopPrintingSensor(0);

		// 印書ステーションの設定値を反映
		m_StationSetting[0].set2Color(false);
		m_StationSetting[0].setCharcterInfomation(10, 24, 21);
		m_StationSetting[0].setDPIInfomation(203, 203, 1, 1);
		m_StationSetting[0].setLetterQuality(false);
		m_StationSetting[0].setLineChars(m_iCharFontType[0]);
		m_StationSetting[0].setLineInfomation(m_iRecLineWidth, m_iLineSpacing[0], m_iRecSidewaysMaxChars);
		m_StationSetting[0].setPaperSize(m_iPaperSize);
		m_StationSetting[0].setRotate180Infomation(true, true, true);
		m_StationSetting[0].setSidewayInfomation(true, true, true);
		m_StationSetting[0].setDoubleCharcterInfomation(20, 24, 21);

		m_StationSetting[0].setCanCR(false);
		
		// 漢字タイプ1以外とそれ以外でフォントサイズを切り替える
		if (m_iKanjiType != 1) {
			m_StationSetting[0].setFontSize(0, 12, 24, 21);
			m_StationSetting[0].setFontSize(1, 10, 24, 21);
			m_StationSetting[0].setFontSize(2, 8, 16, 15);
		} else {
			m_StationSetting[0].setFontSize(0, 24, 24, 21);
			m_StationSetting[0].setFontSize(1, 20, 24, 21);
			m_StationSetting[0].setFontSize(2, 16, 16, 15);
		}
		m_PrinterTransInfo.setSameLetterQuality(false);
		
		// 各送信コマンドの値を初期化
		// 未使用の項目には null を設定
		m_StationSetting[0].m_SetCmd.m_strFont = "\u001BM";
		if (m_iKanjiType != 0) {
			m_StationSetting[0].m_SetCmd.m_strFontForDouble = "\u001C(A\u0002\u00000";
		} else {
			m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
		}
		m_StationSetting[0].m_SetCmd.m_strLineSpace = "\u001B3";
		m_StationSetting[0].m_SetCmd.m_strBasePich = null;
		m_StationSetting[0].m_SetCmd.m_strHighQuality = "\u001Db\u0001";
		m_StationSetting[0].m_SetCmd.m_strLowQuality = "\u001Db\u0000";
		m_StationSetting[0].m_SetCmd.m_strCutter = "\u001DV";
		m_StationSetting[0].m_SetCmd.m_strStamp = null;
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;
		m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
		m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
		m_StationSetting[0].m_SetCmd.m_strLineFeed = "\u001Bd";
		m_StationSetting[0].m_SetCmd.m_strUnitFeed = "\u001BJ";
		m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;
		m_StationSetting[0].m_SetCmd.m_strFontType = null;
		m_StationSetting[0].m_SetCmd.m_strBold = "\u001BE";
		m_StationSetting[0].m_SetCmd.m_strUnderLine = "\u001B-";
		m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "\u001C-";
		m_StationSetting[0].m_SetCmd.m_strColor = null;
		m_StationSetting[0].m_SetCmd.m_strReverse = "\u001DB";
		m_StationSetting[0].m_SetCmd.m_strFontSize = "\u001D!";
		m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
		m_StationSetting[0].m_SetCmd.m_strAlignment = "\u001Ba";
		m_StationSetting[0].m_SetCmd.m_strLeftMargin = "\u001DL";
		m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = null;
		m_StationSetting[0].m_SetCmd.m_strSelectSheet = null;
		m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
		
		m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
		m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
		m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
		m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
		m_StationSetting[0].m_SetCmd.m_bKanji = (m_iKanjiType != 0);
		m_StationSetting[0].m_SetCmd.m_b2Color = false;
		m_StationSetting[0].m_SetCmd.resetAll();
		
		if (m_iPortType == 3) {
			if (!m_bInputWait) {
				m_iTransmitType = 0;
			} else {
				m_iTransmitType = 1;
			}
		} else {
			m_iTransmitType = 2;
		}

		// プロパティで使用するステーションを設定
		m_iStationType[0] = 1;
		
		// NVRAMの設定
		if (m_bUsedNVRAM) {
			m_iNVRAM = 16778240;
		} else {
			m_iNVRAM = 0;
		}
		m_iCurrentBitmapType[0] = 8;
		m_iCurrentSetBitmapType[0] = m_iNVRAM;

		// 印書ステーションの値設定
		m_StationSetting[0].m_SetCmd.m_iCapBitmap = 8 | m_iNVRAM;
		m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 8 | m_iNVRAM;
		m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 8 | m_iNVRAM;
		// ダウンロードの設定値
		m_bSetDownload[m_iStationType[0]] = false;
		m_iMaxDownloadWidth[0] = 0;
		m_iMaxDownloadHeight[0] = 0;
		m_iMaxDownloadSize[0] = 0;

		m_bHalfToon = false;
	}
	
	protected void initVartieties() throws JposException {
		// 漢字情報を取得
		m_iKanjiType = m_PrinterInfo.getKanjiType();
		
		setCharacterSetProperties(m_iKanjiType);
		m_PrinterSetting.setCharacterSet(m_iCharacterSet);
		
		// 各送信コマンドに漢字情報を反映
		m_StationSetting[0].m_SetCmd.m_bKanji = (m_iKanjiType != 0);
		if (m_iKanjiType != 0) {
			m_StationSetting[0].m_SetCmd.m_strFontForDouble = "\u001C(A\u0002\u00000";
		} else {
			m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
		}
	}
	
	/**
	 * 本メソッドは、プリンタ固有の処理を直接実行する際に使用します。<br>
	 * @param iData	処理を示す番号<br>
	 *              1000: ブザー鳴動<br>
	 *              1100: 電源状態の取得<br>
	 *              その他: 上位クラスで処理<br>
	 * @param iaNumber	処理に必要な数値の配列<br>
	 * @param obData	処理に必要なオブジェクト<br>
	 * @throws JposException	不正な値を渡された場合をトラップします。
	 */
	public synchronized void directIO(int iData, int[] iaNumber, Object obData) throws JposException {
		checkOpenClaimEnable();

		switch (iData) {
		
			case 1000:
				directIO_RingBuzzer(iaNumber, obData);
			break;
		
			case 1100:
				directIO_GetBatteryStatus(iaNumber, obData);
			break;
			
			default :
				super.directIO(iData, iaNumber, obData);
			break;
		}
		return;
	}
	
	protected void directIO_RingBuzzer(int[] iaNumber, Object obData) 
			throws JposException {
		// 引数のチェック
		if (iaNumber == null || iaNumber.length == 0) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 
												7002);
		}
		if (iaNumber[0] < 0x30 || iaNumber[0] > 0x3a) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 
											7002);
		}

		ByteArray baTmp = new ByteArray();
		baTmp.append("\u001B(A\u0004\u00000");
		baTmp.append(iaNumber[0]);
		baTmp.append("\u0001");
		baTmp.append(10);
		dataOutput(new OutputInfo(0, 
								  baTmp.getBytes(), 
								  0, 
								  null, 
								  false,
								  false, 
								  true, 
								  false));
	}
	
	protected void directIO_GetBatteryStatus(int[] iaNumber, Object obData) 
			throws JposException {
		// 引数のチェック
		if (iaNumber == null || iaNumber.length == 0) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 
												7002);
		}

		ByteArray baTmp = new ByteArray();
		baTmp.append("\u001D(U\u0002\u000000");
		
		m_iGetBatteryStatus = 0;
		
		dataOutput(new OutputInfo(0, 
								  baTmp.getBytes(), 
								  0, 
								  null, 
								  false,
								  false, 
								  true, 
								  false));
		
		int[] iaErrorCode = new int[1];
		String[] straErrorMsg = {new String()};

		long lStartTime = System.currentTimeMillis();
		
		while (true) {
			int iResultCode = m_ErrorCheck.checkError(-1, iaErrorCode, straErrorMsg, 1);
			if (iResultCode != 0) {
				throw JposExceptionEx.getObject(iResultCode, iaErrorCode[0], straErrorMsg[0]);
			}

			try {
				Thread.sleep(50);
			} catch (Exception ex) {
			}
			
			if (m_iGetBatteryStatus != 0) {
				break;
			}
			
			// 応答待ち(4秒間はループを行う）
			if (System.currentTimeMillis() - lStartTime >= 4000) {
				break;
			}
		}
		
		if (m_iGetBatteryStatus == 0) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, 
											"No response from the device.");
		}

		iaNumber[0] = m_iGetBatteryStatus;
	}
	
	protected void setRecCharcterFontInfo() {
		switch (m_iCharFontType[0]) {
			case 0:
				m_iLineHeight[0] = 24;
				m_StationSetting[0].setCharcterInfomation(12, 24, 21);
			break;
			case 1:
				m_iLineHeight[0] = 24;
				m_StationSetting[0].setCharcterInfomation(10, 24, 21);
			break;
			case 2:
				m_iLineHeight[0] = 16;
				m_StationSetting[0].setCharcterInfomation(8, 16, 15);
			break;
			default :
			break;
		}

		// 漢字タイプ1の場合、倍角の値も変更
		if (m_iKanjiType == 1) {
			switch (m_iCharFontType[0]) {
				case 0:
					m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);
				break;
				case 1:
					m_StationSetting[0].setDoubleCharcterInfomation(20, 24, 21);
				break;
				case 2:
					m_StationSetting[0].setDoubleCharcterInfomation(16, 16, 15);
				break;
				default :
				break;
			}
		}
	}
	
	public void dataUpdate(PrinterInputEvent pie) {
		if (pie.getKind() == 12) {
			checkPowerStatus(pie.getData(), false);
		} else {
			super.dataUpdate(pie);
		}
	}

	/**
	 * デバイスから受信した電源状態を解析し、変化があった場合に
	 * StatusUpdateEventを通知します。<br>
	 * <br>
	 * @param baStatus デバイスから受信した電源状態データ<br>
	 * @param bForce trueの場合、変化の有無に関わらず通知します。<br>
	 */
	protected void checkPowerStatus(byte[] baStatus, boolean bForce) {
		boolean bSourceChange = false;
		boolean bLevelChange = false;
		int iPowerSource = 0;
		int iPowerLevel = 0;
		int iPSBitmask = 0;
		int iBSBitmask = 0;
		
		// 電源の種別
		switch (baStatus[2]) {
			case 0x30 :
				iPowerSource = 100001;
				iPSBitmask = 256;
			break;
			
			case 0x31 :
				iPowerSource = 100002;
				iPSBitmask = 512;
			break;
			
			default :
			break;
		}
		
		// バッテリの状態
		switch (baStatus[3]) {
			case 0x30 :
				iPowerLevel = 100003;
				iBSBitmask = 16;
			break;
			
			case 0x31 :
				iPowerLevel = 100004;
				iBSBitmask = 8;
			break;
			
			case 0x32 :
				iPowerLevel = 100005;
				iBSBitmask = 4;
			break;
			
			case 0x33 :
				iPowerLevel = 100006;
				iBSBitmask = 2;
			break;
			
			case 0x34 : 
				iPowerLevel = 100008;
				iBSBitmask = 1;
			break;
			
			default :
			break;
		}

		m_iGetBatteryStatus = iPSBitmask | iBSBitmask;
		
		// PowerSource変更を検出します。
		if (bForce || m_iLastPowerSource != iPowerSource) {
			bSourceChange = true;
			bForce = true;
			m_iLastPowerSource = iPowerSource;
		}
		
		// BatteryStatus 変更を検出します。
		if (iPowerSource == 100001) {
			// 100008との間で変化した場合のみ通知し、100008以外は100007として通知
			if (bForce || 
				((m_iLastPowerLevel == 100008) && 
					(iPowerLevel != 100008)) || 
				((m_iLastPowerLevel != 100008) && 
					(iPowerLevel == 100008))) {
				bLevelChange = true;
				m_iLastPowerLevel = iPowerLevel;
				if (iPowerLevel != 100008) {
					iPowerLevel = 100007;
				}
			}
		} else if (iPowerSource == 100002) {
			if (bForce || 
				((m_iLastPowerLevel != iPowerLevel) && 
													(iPowerLevel != 100008))) {
				bLevelChange = true;
				m_iLastPowerLevel = iPowerLevel;
			}
		}
		
		if (m_bDeviceEnabled) {
			if (bSourceChange) {
				addEventObject(new StatusUpdateEvent(
											 this.m_EventSource, 
											 iPowerSource));
			}
			if (bLevelChange) {
				addEventObject(new StatusUpdateEvent(
											this.m_EventSource, 
											iPowerLevel));
			}
		}
	}

	/**
	 * シンボル107のバーコード印書時に、データのチェックを行います。<br>
	 * <br>
	 * 先頭と末尾の文字がA〜Dであり、それ以外の位置にA〜Dが
	 * 含まれないことを確認します。<br>
	 */
	public synchronized void actualPrintBarcode(int iStation, String strData, int iSymbology, int iHeight, int iWidth, int iAlignment, int iTextPosition, int iTextAlignment) 
		throws JposException {
		
		if (iSymbology == 107) {
			// 送信時用ByteArrayに値をセット
			ByteArray baDataToOutput = new ByteArray(strData);
			byte[] baData = baDataToOutput.getBytes();
			
			int iLastCount = baData.length - 1;
			
			// 長さが1以下はエラー
			if (baData.length <= 1) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 
						7002);
			}

			// 最初のデータがA〜Dのいずれでもない場合はエラー
			if ((baData[0] < 0x41) || (baData[0] > 0x44)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 
						7002);
			}
			
			// 最後のデータも同じくチェック
			if ((baData[iLastCount] < 0x41) || (baData[iLastCount] > 0x44)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 
						7002);
			}

			// 最初と最後を除くデータにA〜Dが存在する場合エラー
			for (int i=1; i<iLastCount; i++) {
				if ((baData[i] >= 0x41) && (baData[i] <= 0x44)){
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 
							7002);
				}
			}
		}
		
		// 振り替え
		super.actualPrintBarcode(iStation, strData, iSymbology, iHeight, iWidth, iAlignment, iTextPosition, iTextAlignment);
	}

	/**
	 * 本メソッドは、トランザクションバッファリングの開始、終了を行うためのメソッドです。<br>
	 * 開始後は出力データをバッファリングし、終了時にまとめて出力します。<br>
	 * 
	 * @param iStation	印書ステーション<br>
	 * @param iData	11:トランザクション開始 12:トランザクション終了<br>
	 * @throws JposException 値の不正、実行順序の誤りを行った場合にトラップする。<br>
	 */
	public synchronized void transactionPrint(int iStation, int iData) throws JposException {
		int iStationIndex;
		OutputInfoForDMA oidma;
		
		checkOpenClaimEnable();

		// ステーション正常性チェック
		if (iStation != 2 && iStation != 4 && iStation != 1) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 
													7001);
		}
		if ((iStation & m_iPtrStations) != iStation) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);
		}
		if (iData != 12 && iData != 11) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7002);
		}
		
		iStationIndex = m_PrinterSetting.getStationIndex(iStation);
		if (      (m_bTransactionMode[iStationIndex] && iData == 11)
			   || (!m_bTransactionMode[iStationIndex] && iData == 12)) {
			return;
		}
		// トランザクション開始
		if (iData == 11) {
			if (m_RotateData[iStationIndex] != null) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
			}
			m_TransData[iStationIndex] = new CreateTransDataForDMA(m_StationSetting[iStationIndex]);
			m_TransData[iStationIndex].setProperties(
									   m_iCodePage,
									   m_iMapMode, 
									   m_StationSetting[iStationIndex].getCanCR(),
									   m_iRecLinesToPaperCut, 
									   (m_iRotateMode[iStationIndex] == 259));
									   
			m_TransData[iStationIndex].setTransactionProperties(
				m_PrinterTransInfo.m_TransmitInfo[iStationIndex].getCharacterSet(), 
				m_PrinterTransInfo.m_TransmitInfo[iStationIndex].getFont(), 
				m_PrinterTransInfo.m_TransmitInfo[iStationIndex].getLineSpace(), 
				m_PrinterTransInfo.m_TransmitInfo[iStationIndex].getCharHeight(), 
				m_PrinterTransInfo.m_TransmitInfo[iStationIndex].getLetterQuality());

			m_TransData[iStationIndex].setSlipSide(m_iSlpPrintSide);

			// 開始時点での TransmitInfo を入れる
			m_StartTransactTransmitInfo[iStationIndex] = getTransmitInfo(iStationIndex);
			
			m_StartTransactTransmitInfo[iStationIndex].setMustFeed(true);
			
			m_bSetTransactionData[iStationIndex] = false;
			m_bTransactionMode[iStationIndex] = true;
		} 
		// トランザクション終了
		else {
			if (iStation == 4 && 
				!m_TransData[iStationIndex].checkSlipSide(m_iSlpPrintSide) ) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
			}
			int iRotateMode = 0;
			// 出力データに値を格納
			if (m_bSetTransactionData[iStationIndex]) {
				//回転印書の途中の場合、出力
				if (m_RotateData[iStationIndex] != null) {
					iRotateMode = m_iOrgRotateMode[iStationIndex];
					
					actualRotatePrint(iStationIndex, 1);
				}
				ByteArray baData = new ByteArray(m_TransData[iStationIndex].getData());
				baData.append(checkTransactionCondition(iStationIndex, 
														m_iRotateMode[iStationIndex], 
														false));
				if (m_TransData[iStationIndex].getCursor() != 0) {
					baData.append(10);
				}
				
				oidma = new OutputInfoForDMA(iStation, 
										 baData.getBytes(), 
										 m_iTransmitType,
										 new TransmitInfo[] {m_StartTransactTransmitInfo[iStationIndex]},
										 new TransmitInfo[] {getTransmitInfo(iStationIndex)},
										 m_bAsyncMode,
										 false, 
										 true,
										 true);
				oidma.setDMATransSize(((CreateTransDataForDMA)m_TransData[iStationIndex]).getDMATransSize());

				dataOutput(oidma);
			}
			// クリア
			m_StartTransactTransmitInfo[iStationIndex] = null;
			m_TransData[iStationIndex] = null;
			m_bTransactionMode[iStationIndex] = false;
			
			// 回転印書の途中だった場合、回転状態を戻す
			if (iRotateMode != 0) {
				rotatePrint(iStation, iRotateMode);
			}
		}
	}

	/**
	 * ビットマップの印書を行います。
	 * @param iStation 印書ステーション
	 * @param strFileName ビットマップデータのパス
	 * @param iWidth 印書する幅の設定
	 * @param iAlignment 揃え位置の設定値
	 */
	public synchronized void printBitmap(int iStation, String strFileName, int iWidth, int iAlignment) throws JposException {

		checkOpenClaimEnable();
		
		if (strFileName == null) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 
				7002);
		}

		// Station 確認
		if (iStation != 2 && iStation != 4) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
												 7001);
		}
		if ((iStation & m_iCapBitmapStation) != iStation) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
												1007);
		}
		
		int iStationIndex = m_PrinterSetting.getStationIndex(iStation);

		// 変数の宣言
		int iPrintWidth = 0;
		int iPrintLeft;
		int iLineWidth;
				
		if ( ((m_iOrgRotateMode[iStationIndex] & 0x2000) != 0)
				&& (  m_iRotateMode[iStationIndex] == 258
					|| m_iRotateMode[iStationIndex] == 257)) {
			iLineWidth = m_StationSetting[iStationIndex].getPageModeWidth();
			iAlignment = 0;
		} else {
			iLineWidth = m_StationSetting[iStationIndex].getLineWidth();
		}
		
		// 幅の指定値の変換(-11の場合は画像本来の大きさ)
		if (iWidth != -11) {
			if (iWidth <= 0) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
					7003);
			}
			// 画像の幅を計算
			iPrintWidth = changeDotMode(iWidth, m_StationSetting[iStationIndex].getHDPI());
		}
		
		// 開始位置の変換
		// -1〜-3は揃え位置の指定
		if ((iAlignment <= -1) && (iAlignment >= -3)) {
			iPrintLeft = 0;
		// 正数の場合、ドット単位に変換
		} else if (iAlignment > 0) {
			iPrintLeft = changeDotMode(iAlignment, m_StationSetting[iStationIndex].getHDPI());
		// 0の場合、問題なし
		} else if (iAlignment == 0) {
			iPrintLeft = 0;
		// それ以外の場合、エラー
		} else {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
				7004);
		}

		// 位置指定で左マージンのコマンドがない場合はエラー
		if (iAlignment > 0 && m_StationSetting[iStationIndex].m_SetCmd.m_strLeftMargin == null) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
												1006);
		}
		// 中央揃え、右揃えの場合、揃えコマンドがあるかないかチェック
		if (((iAlignment == -2 || iAlignment == -3) &&
				m_StationSetting[iStationIndex].m_SetCmd.m_strAlignment == null)) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
											1006);
		}
		// 左揃えの場合は0、位置指定の場合はドット単位の値に変更
		if (iAlignment == -1) {
			iAlignment = 0;
		} else if (iAlignment > 0) {
			iAlignment = iPrintLeft;
		}
		
		// チェック。画像の実際の印書幅がプリンタの幅を超えないようにする
		if (iPrintWidth > iLineWidth) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
		}
		if (iPrintLeft >= iLineWidth) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7004);
		}
		if (iPrintLeft + iPrintWidth > iLineWidth) {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7004);
		}
		
		if (iWidth != -11) {
			iWidth = iPrintWidth;
		}

		int iPrintRotateMode; 
		if ((m_iOrgRotateMode[iStationIndex] & 0x2000) != 0) {
			iPrintRotateMode = m_iRotateMode[iStationIndex]; 
		} else {
			iPrintRotateMode = 1;
		}

		switch (iPrintRotateMode)  {
			// 左及び右90°回転中の場合
			case 257:
			case 258:
				if ((m_iOrgRotateMode[iStationIndex] & 0x2000) == 0) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
				}
				
				int iTargetIndex = m_StationSetting[0].m_SetCmd.m_iTempBmpInfoNum;

				try {
					actualSetBitmap(iTargetIndex, iStationIndex, strFileName, iWidth, iAlignment);
				} catch (JposException jpe) {
					// 設定値に問題があった場合
					if (jpe.getErrorCodeExtended() == 7004) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
															7003);
					} else if (jpe.getErrorCodeExtended() == 7005) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
															7004);
					} else {
						throw jpe;
					}
				}

				byte[] baData = checkRotateCondition(iStationIndex);
				m_RotateData[iStationIndex].m_iCodePage = m_iCodePage;
				m_RotateData[iStationIndex].m_iMapMode = m_iMapMode;

				if (baData.length != 0) {
					m_RotateData[iStationIndex].appendRotateData(baData);
				}

				// 登録したビットマップの番号から値を作成
				StringBuffer sbSetData = new StringBuffer();
				sbSetData.append("\u001B|");
				sbSetData.append(iTargetIndex + 1);
				sbSetData.append("B");

				if (m_iStationType[iStationIndex] == 0) {
					m_RotateData[iStationIndex].create(sbSetData.toString(), false);
				} else {
					m_RotateData[iStationIndex].create(sbSetData.toString(), (m_iKanjiType != 0));
				}
				
				// データをStatisticsに引き渡す。
				m_objPrinterStat.setForPrintMethod(iStation, m_RotateData[iStationIndex]);
				
				// ビットマップ情報のクリア
				m_StationSetting[iStationIndex].m_SetCmd.m_BitmapInfo[iTargetIndex] = null;
				
				m_bSetRotateData[iStationIndex] = true;
				if (m_TransData[iStationIndex] != null) {
					m_bSetTransactionData[iStationIndex] = true;
				}

			break;

			default:
				// 印刷用ObjectにBitmapデータの作成を依頼します。
				ImageData id = new ImageData();
				if ((m_iCurrentBitmapType[iStationIndex] & 3) == 3) {
					id.m_iBitmapType = 2;
				} else {
					id.m_iBitmapType = m_iCurrentBitmapType[iStationIndex];
				}
				// 値を設定します。
				getImageData(iStationIndex, strFileName, iWidth, iAlignment,
							 id, iPrintRotateMode == 259);
				
				// 印刷データ等を作成して印刷処理をおこないます。
				actualPrintBitmap(iStationIndex, iAlignment, id,
							   		iPrintRotateMode == 259);
				
				// 出力データを作成します。
				boolean bSetLQPrint = false;
				if (id.m_iBitmapType == 8) {
					bSetLQPrint = m_bLetterQuality[iStationIndex];
					if (m_bLQ && 
						m_iStationType[iStationIndex] != 0) {
						bSetLQPrint = id.m_bLetterQuality;
					}
				}
				
				if (m_bTransactionMode[iStationIndex]) {
					if (iStation == 4 && 
						!m_TransData[iStationIndex].checkSlipSide(m_iSlpPrintSide) ) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
					}
					baData = checkTransactionCondition(iStationIndex, 1);
					m_TransData[iStationIndex].setProperties(m_iCodePage, 
															m_iMapMode, 
															m_StationSetting[iStationIndex].getCanCR(),
															m_iRecLinesToPaperCut, false);
					
					if (m_TransData[iStationIndex].getCursor() != 0) {
						m_TransData[iStationIndex].setData(10);
						m_TransData[iStationIndex].setCursor(0);
					}
					m_TransData[iStationIndex].setData(baData);
					m_TransData[iStationIndex].setData(id.m_baPrintCommand);

					if (bSetLQPrint) {
						((CreateTransDataForDMA)m_TransData[iStationIndex]).setDMATransSize(id.m_baPrintCommand.length);
					}
					m_bSetTransactionData[iStationIndex] = true;
				} else {
					// 印刷データ
					TransmitInfo[] ai = {getTransmitInfo(iStationIndex)};
					ai[0].setMustFeed(true);
					ai[0].setRotate180(false);
					
					OutputInfoForDMA oidma = new OutputInfoForDMA(iStation, 
												   id.m_baPrintCommand, 
	                                               m_iTransmitType,
	                                               ai,
	                                               m_bAsyncMode, 
	                                               false,
	                                               true,
	                                               true);

					if (bSetLQPrint) {
						oidma.setDMATransSize(id.m_baPrintCommand.length);
					}
					// データの出力
					dataOutput(oidma);
				}
				// 統計情報に印書サイズを設定
				setStatisticsForPrintBlock(iStation, (id.m_iWidth * id.m_iwScale), (id.m_iHeight * id.m_ihScale));
			break;
		}
	}
	
	/**
	 * TM-P60のm_OutputDataインスタンスの生成を行います。<br>
	 */
	protected void createOutputInstance() {
		// インスタンスの生成
		if (m_OutputData == null) {
			m_OutputData = new OutputToPrinterForDMA();
			m_OutputData.init(this);
			
			if (m_iPortType == 0) {
				// ポートタイプ0の場合は、送信時間を追加で設定します。
				int iTime = 10000;
				try {
					iTime = Integer.parseInt((String)m_JposEntry.getPropertyValue("TimeoutTime"));
				} catch (Exception ex) {
				}
				
				((OutputToPrinterForDMA)m_OutputData).setAddedTransmitTime(iTime);
			}

			m_TransmitResponse = new TransmitResponse();
		}
	}
}
