package jp.co.calvanor.jpos180.ptr.info;

import java.util.Vector;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.util.InputControl;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

public abstract class PrinterInfo implements GetPrinterResponse,
											 PrinterInputListener,
											 LineStatusListener,
											 PowerStatusListener,
											 JposConst,
											 EpsonExtendedConst,
											 POSPrinterConst {

	public final static int PAPER_SIZE_58MM = 58;
	public final static int PAPER_SIZE_60MM = 60;
	public final static int PAPER_SIZE_70MM = 70;
	public final static int PAPER_SIZE_76MM = 76;
	public final static int PAPER_SIZE_80MM = 80;
	public final static int PAPER_SIZE_82MM = 82;

	public final static int KANJI_NONE       = 0;
	public final static int KANJI_JAPANESE   = 1;
	public final static int KANJI_SIMPLIFIED = 2;
	public final static int KANJI_TRADITIONAL= 3;
	public final static int KANJI_HANGUL     = 4;

    public final static int KANJI_GB18030    = 5;



	protected String 		m_strPortName = null;
	protected int			m_iPortType = 0;
	protected InputControl	m_objInCtrl = null;
	private JposEntry		m_JposEntry = null;

	private static Vector	g_vPortName = new Vector(1);
	private static Vector	g_vPrinterInfo = new Vector(1);

	protected Vector		m_vInitListener = new Vector(0);

	protected byte 	m_byteINPUT = 0x00;
	protected byte[]	ma_byteGSI = null;
	protected byte[]	ma_byteGS_PARENTHESIS = null;
	protected byte[]	ma_byteGSI_3D = null;

	protected boolean 	m_bGetGS = false;
	protected boolean 	m_bGetINPUT = false;
	protected boolean	m_bGetGS_PARENTHESIS = false;
	protected boolean 	m_bGetASB = false;
	protected boolean 	m_bGetInkASB = false;
	protected boolean 	m_bGetExtASB = false;
    protected boolean 	m_bGetGSI_3D = false;


	protected int		m_iRomVersion = 0x00;
	protected int		m_iTypeID = 0x0000;
	protected int		m_iDeviceID = -1;
	protected int		m_iKanjiType = KANJI_NONE;
	protected boolean	m_bSupportPowerReporting = false;
	protected boolean	m_bInit = false;
	protected int		m_iASB =0;
	protected boolean	m_bStopFlag = false;
	protected InitializeThread 	m_initThread = null;
	protected byte[] 			ma_ASBCommand = new byte[]{ 0x1d, 0x61, (byte)0xff };	// GS a n: ASB of every status
	protected byte[] 			ma_InkASBCommand = new byte[]{ 0x1d, 0x6a, 0x03 };		// GS j n: ink ASB
	protected byte[]			ma_ExtASBCommand = new byte[]{ 0x1d, 0x28, 0x65, 0x03, 0x00, 0x33, (byte)0xff, 0x00 };	// GS ( e fn 51: extended ASB

	protected boolean 	m_bHaveInkASB = false;
	protected boolean 	m_bHaveExtASB = false;

	protected boolean 	m_bHave2Color = false;
	protected boolean 	m_bHaveSlip = false;
	protected boolean 	m_bHaveValidation = false;

	protected boolean	m_bSupportDLE_DC4 = false;
	protected boolean	m_bSupportKanji = false ;
	protected boolean	m_bHaveAutoCutter = false;
	protected boolean	m_bHaveMICR = false;
	protected boolean	m_bHaveECC = false;
    protected boolean   m_bHaveEP = false;
	protected boolean	m_bU375Compatible = false;
	protected boolean	m_bSupportMultiLang = false;


	protected static final byte[] SELECT = new byte[] { 0x1b, 0x3d, 0x01 };	// ESC = 1: select the printer
	protected static final byte[] GET_ASB = new byte[] { 0x1d, 0x61, (byte)0xff };	// GS a n

	protected boolean	m_bGetListener = false;

	protected int 		m_iLastInitIndex = 0;

	protected int	m_iPowerModeSettingType = 0x00;
	protected int 	m_iPaperSizeSettingType = 0x00;
	protected int 	m_iColorSettingType = 0x00;
	protected int 	m_iPrinterModeSettingType = 0x00;
	protected boolean m_bSetPowerMode = true;
	protected boolean m_bSetPrintMode = true;
	protected boolean m_bNeedSetting = false;
	protected boolean m_bChangePowerMode = false;

	private int		m_iOpenCounter = 0;

	protected	PrinterSetting	m_PrinterSetting = null;

	protected int	m_iSupportLabel = 0x00;
	protected int	m_iLineWidth = 0x00;
	protected int	m_iLabelHeight = 0x00;

	protected byte[] m_baECCData = null;

	protected boolean	m_bSetPrinterSetting = false;

	protected Object m_LockObject = new Object();

	protected boolean m_bSetMemorySwitch = true;
	protected boolean m_bChangeMemorySwitch = false;
	protected MemSwitch[] m_objMemSwitch = new MemSwitch[8];
	protected MemSwitch[] m_objDevSwitch = new MemSwitch[8];

	protected volatile boolean m_bPowerOffOn = false;


	protected boolean	m_bGetManufacturerName = true;
	protected boolean	m_bGetSerialNumber = true;
	protected boolean	m_bGetFirmVersion = true;
	protected boolean	m_bGetDeviceName = true;

	protected String m_strManufacturerName = "";
	protected String m_strSerialNumber = "";
	protected String m_strFirmVersion = "";
	protected String m_strDeviceName = "";


	protected int m_iResponseWait = 4000;

	protected int 		m_iCommandCount = 0;
	protected int 		m_iResponseCount = 0;
	protected ByteArray m_LumpData = null;
	protected int[]		m_LumpDataOffset = null;
	protected int[]		m_LumpDataLength = null;
	protected int 		m_Offset = 0;


	protected static final int	NO_SETTING = 0x00;
	protected static final int MEMORY_SETTING = 0x01;
	protected static final int FACTORY_SETTING = 0x02;

	protected PrinterInfo()	{
		m_bInit = false;
		m_bHaveInkASB = false;
		m_bHaveExtASB = false;
		m_bHave2Color = false;
		m_bHaveSlip = false;
		m_bHaveValidation = false;
		m_bSupportDLE_DC4 = false;
		m_bU375Compatible = false;
		m_bSupportMultiLang = false;
		m_bSupportKanji = false;
		m_bHaveAutoCutter = false;
		m_bHaveMICR = false;
		m_bHaveEP = false;
		m_iPowerModeSettingType = NO_SETTING;
		m_iPaperSizeSettingType = NO_SETTING;
		m_iColorSettingType = NO_SETTING;
		m_iPrinterModeSettingType = NO_SETTING;
		m_bSetPowerMode = true;
		m_bSetPrintMode = true;
		m_bNeedSetting = false;
		m_bChangePowerMode = false;

		m_bGetManufacturerName = true;
		m_bGetSerialNumber = true;
		m_bGetFirmVersion = true;
		m_bGetDeviceName = true;
	}
	// オブジェクト構築
	public static synchronized PrinterInfo instance(String strLogicalDeviceName, String strPortName, int iPortType, JposEntry objJposEntry)	{
		PrinterInfo PrinterInfo = null;
		int iIndex = -1;
		InputControl	objInCtrl = null;

		iIndex = g_vPortName.indexOf(strPortName);

		// レジスタに登録されていない場合はオブジェクトを構築する。
		if(iIndex == -1){
			String strClassName = null;
			strClassName = CheckInformationClass.getInformationClass(strLogicalDeviceName);

			if(strClassName==null){
				return PrinterInfo;
			}
			try{
				objInCtrl = InputControl.instance(strPortName, iPortType, objJposEntry);
				PrinterInfo = (PrinterInfo)Class.forName(strClassName).newInstance();
				PrinterInfo.m_strPortName = strPortName;
				PrinterInfo.m_iPortType = iPortType;
				PrinterInfo.m_bInit = false;
				PrinterInfo.m_objInCtrl = objInCtrl;
				PrinterInfo.readJposEntry(objJposEntry);
				PrinterInfo.createMemSwitch(objJposEntry);

				// レジスタに登録
				g_vPortName.addElement(PrinterInfo.m_strPortName);
				g_vPrinterInfo.addElement(PrinterInfo);
				PrinterInfo.m_iOpenCounter = 1;

			}catch(Exception e){
				PrinterInfo = null;
			}

		}
		// レジスタに登録されている場合はオブジェクトを取得する。
		else{
			PrinterInfo = (PrinterInfo)g_vPrinterInfo.elementAt(iIndex);
			PrinterInfo.m_iOpenCounter++;

		}
		return PrinterInfo;
	}

	/* ================================================================= */
	/* 初期化処理												 		 */
	/* ================================================================= */
	protected void readJposEntry(JposEntry objJposEntry)	{

		try {
			m_iResponseWait = Integer.parseInt((String)objJposEntry.getPropertyValue("InitializeResponseWait"));
		} catch(Exception e) {
			switch(m_iPortType)	{
				case 0:
					m_iResponseWait = 500;
					break;
				case 2:
					m_iResponseWait = 500;
					break;
				default :
					m_iResponseWait = 4000;
					break;
			}
		}
	
    	m_JposEntry = objJposEntry;
	}

	/* ========================================================= */
	/* プロパティ											     */
	/* ========================================================= */
	/* m_PrinterSettingのセッター								 */
	/* ========================================================= */
	public synchronized void setPrinterSetting(PrinterSetting printerSetting)	{
		// 前と異なる設定の場合はフラグをfalseに

		if(m_PrinterSetting !=printerSetting)
			m_bSetPrintMode = false;

		m_PrinterSetting = printerSetting;
		if(m_bInit){
			m_PrinterSetting.setKanji(m_bSupportKanji);
            if( m_iKanjiType == PrinterInfo.KANJI_JAPANESE )	{
		        m_PrinterSetting.setCharacterSet(932);
			}
            else if(m_iKanjiType ==PrinterInfo.KANJI_GB18030
					|| m_iKanjiType == PrinterInfo.KANJI_SIMPLIFIED)	{
		        m_PrinterSetting.setCharacterSet(936);
			}
            else	{
				m_PrinterSetting.setCharacterSet(437);
		    }
		 }
		m_bSetPrinterSetting = true;
	}
	/* ================================================================= */
	/* モジュールID取得											 */
	/* ================================================================= */
	public int getRomVersion()	{ return m_iRomVersion; }

	/* ================================================================= */
	/* 漢字機種か												 */
	/* ================================================================= */
	public boolean getSupportKanji()	{ return m_bSupportKanji; }
	/* ================================================================= */
	/* オートカッタがついているか on:true							 */
	/* ================================================================= */
	public boolean getHaveAutoCutter()	{ return m_bHaveAutoCutter; }
	/* ================================================================= */
	/* MICRがついているか  on:true									 */
	/* ================================================================= */
	public boolean getHaveMICR()		{ return m_bHaveMICR; }
	/* ================================================================= */
	/* ECCがついているか true:付いている									 */
	/* 				 false:付いていない								 */
	/* ================================================================= */
	public boolean getHaveECC()		{ return m_bHaveECC; }
	/* ================================================================= */
	/* EPキーがついているか 												 */
	/* ================================================================= */
	public boolean getHaveEP()	{ return m_bHaveEP; }
	/* ================================================================= */
	/* 漢字仕様のタイプ取得		   									 */
	/* ================================================================= */
	public int getKanjiType()	{ return m_iKanjiType; }
	/* ================================================================= */
	/* U375と互換があるか											   	 */
	/* ================================================================= */
	public boolean getU375Compatible()		{ return m_bU375Compatible; }
	/* ================================================================= */
	/* DLE-DC4をサポートしているか							 */
	/* ================================================================= */
	public boolean getSupportDLE_DC4()		{ return m_bSupportDLE_DC4; }
	/* ================================================================= */
	/* 紙幅取得	 										 */
	/* ================================================================= */
	public int getLineWidth()	{ return m_iLineWidth; }
	/* ================================================================= */
	/* ラベル高さ取得				 									 */
	/* ================================================================= */
	public int getLabelHeight()	{ return m_iLabelHeight; }
	/* ================================================================= */
	/* ラベル仕様取得													 */
	/* ================================================================= */
	public int getLabel()		{ return m_iSupportLabel; }

	/* ================================================================= */
	/* 製造元名称の取得							   			 */
	/* ================================================================= */
	public String getManufacturerName()	{	return m_strManufacturerName; }
	/* ================================================================= */
	/* シリアル番号の取得							   			 	 */
	/* ================================================================= */
	public String getSerialNumber()		{	return m_strSerialNumber; }
	/* ================================================================= */
	/* ファームウェアバージョンの取得					   			 	 */
	/* ================================================================= */
	public String getFirmVersion()		{	return m_strFirmVersion; }
	/* ================================================================= */
	/* 機種(タイプ）名取得							   			 */
	/* ================================================================= */
	public String getDeviceName()		{	return m_strDeviceName; }

	/* ================================================================= */
	/* オブジェクト解放												 */
	/* ================================================================= */
	public synchronized void close() {

		// オブジェクトの利用カウンタを確認
		if(m_iOpenCounter == 0)	{
			return;
		}

		m_iOpenCounter--;

		if(m_iOpenCounter == 0)	{
			// リスナレジスタの削除
			stopInitThread();
			m_vInitListener.removeAllElements();

			// オブジェクトの解放
			if(g_vPortName.indexOf(m_strPortName) !=-1)
				g_vPortName.removeElement(m_strPortName);
			if(g_vPrinterInfo.indexOf(this) !=-1)
				g_vPrinterInfo.removeElement(this);

			m_objInCtrl.close();

			m_objInCtrl.removePrinterInputListener(this);


			m_objInCtrl=null;
			m_PrinterSetting = null;
			m_vInitListener=null;


		}
	}

	/* ================================================================= */
	/* 初期化実行													 */
	/* ================================================================= */
	public void startInitData(int iPosition) throws JposException {

		// 引数が0の場合はその場で全初期化

		synchronized(m_LockObject)	{
			if(iPosition != 0)	{
				// 実行済みの初期化のみであれば処理を終了
				if(m_iLastInitIndex >= iPosition)
					return;

				m_iLastInitIndex = iPosition;

				if((m_initThread != null) && m_initThread.isWork())	{
					return;
				}
				else	{
					startInitThread();
					return;
				}

			}
		}
		synchronized(this)	{
			try {
				initData(true);
			} catch(JposException e) {
				throw e;
			}
			m_bInit = true;
		}
	}


	/* ================================================================= */
	/* 初期化スレッド開始 *スレッドがない場合作成							 */
	/* ================================================================= */
	private void startInitThread()	{

		if(m_initThread == null)	{
			m_initThread = new InitializeThread();
			m_initThread.setPrinterInfo(this);
			m_initThread.startThread();
			m_initThread.start();
		}
		else	{
			synchronized(m_initThread)	{
				m_initThread.startThread();
				m_initThread.notify();
			}
		}
	}
	/* ================================================================= */
	/* 初期化スレッド終了シグナル											 */
	/* スレッド自身の終了待機											 */
	/* ================================================================= */
	private synchronized void stopInitThread()	{

		if(m_initThread == null)
			return;

		// 残っているスレッドを止める(タイムアウト5秒)
		m_initThread.stopThread(5000L);

		m_initThread = null;
	}


	/* ================================================================= */
	/* 初期化処理												 */
	/* ================================================================= */
	protected synchronized void initData(boolean bAsb) throws JposException {

		ICommControl objCommCtrl = CommControl.instance();
		IComm objComm = null;
		try {
			// ポートオープン
			objComm = (IComm)objCommCtrl.portOpen(m_iPortType, m_strPortName, m_JposEntry);

			// 電源イベントリスナ登録
			objComm.addPowerStatusListener(this);

            objComm.addLineStatusListener(this,4);
		
		} catch(CommControlException e) {
			throw JposExceptionEx.getObject(
						JPOS_E_ILLEGAL, e.getResultCode());
		}
		m_objInCtrl.addPrinterInputListener(this);

		try {
			if((m_bInit == false) || (bAsb == false))	{
				int	iCount = 0;
				do {
					iCount++;
					try {
						// バッファクリア
						clearBuffer(objComm);
						break;
					} catch(JposException e) {
						// ポート種別2ではJPOS_E_FAILURE発生時に3回までリトライ
						if(((m_iPortType == 2) && (e.getErrorCode() == JPOS_E_FAILURE))
							&& (iCount < 3))
							continue;
						// ステータス取得
						getRealtimeASBandSendEvent(objComm);
						throw e;
					} catch(CommControlException e) {
						// ステータス取得
						getRealtimeASBandSendEvent(objComm);
						throw e;
					}
				} while(true);

					try {
						// 装置初期化コマンド送信
						deviceInitialize(objComm);
					} catch(CommControlException e) {
						getRealtimeASBandSendEvent(objComm);

						throw e;
					}
			}

			// ASBの取得
			getAllASB(objComm);
	        // 統計情報の取得
			getStatisticsInfo(objComm);
			if(m_bInit == false)	{
				try {
					// Epson装置か判定
					checkEpson(objComm);
				}
				catch(JposException e) {
					checkEpson(objComm);
				}
				// バージョンの取得
				getRomID(objComm);
				// タイプIDの取得
				getTypeID(objComm);
				// デバイスIDの取得
				getDeviceID(objComm);
				if(m_bSupportKanji)	{
					// 漢字タイプの取得
					getKanjiType(objComm);
				}
				else	{
					m_iKanjiType = PrinterInfo.KANJI_NONE;
					if (m_PrinterSetting != null)	{
						m_PrinterSetting.setCharacterSet(437);
					}
				}
			}

			// 初期設定
			setPrinterMode(objComm);


			if(bAsb == false)
				m_bSetPrinterSetting = true;
			ByteArray Array = new ByteArray(SELECT);
			Array.append(getOfflineSettingCommand(false));
			Array.append(getMICRSettingCommand());
			Array.append(getStationSettingCommand());
			Array.append(getASBCommand());
			Array.append(getOfflineSettingCommand(true));
			sendInitData(objComm, Array.getBytes());

			setNVImage(objComm);
			m_bSetPrinterSetting = false;

			// 初期化コマンド実行完了
			if(m_initThread != null)
				m_initThread.setInit(true);

		} catch(CommControlException e) {
			throw JposExceptionEx.getObject(
						JPOS_E_OFFLINE, e.getResultCode());
		} catch(JposException e) {
			throw e;
		} finally {
			m_objInCtrl.removePrinterInputListener(this);
            try {
               objComm.removeLineStatusListener(this,4);
				objComm.removePowerStatusListener(this);
				objComm.portClose();
			} catch(CommControlException e) {
				throw new JposException(JPOS_E_ILLEGAL,1101);
			}
		}
	}
	/* ================================================================= */
	/* 送信バッファクリア								 		 	 */
	/* ================================================================= */
	protected void clearBuffer(IComm objComm)
	throws
		JposException,
		CommControlException	{

		if(m_bSupportDLE_DC4 == false)	{
			ByteArray Array = new ByteArray(SELECT);
			Array.append("\u0018");
			write(objComm, Array.getBytes(), 0);
		} else	{

			ByteArray Array = new ByteArray(SELECT);
			Array.append("\u0010\u0014\u0008\u0001\u0003\u0014\u0001\u0006\u0002\u0008");

			// 応答の確認
			if(getGS_PARENTHESIS(objComm, Array, 0)[1] !=37){
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);
			}

			// ポート種別3の場合のみ
			if(m_iPortType == 3) {

				// GS r 1: paper sensor status
				ByteArray Array1 = new ByteArray(SELECT);
				Array1.append("\u001d");
				Array1.append("r");
				Array1.append("\u0001");

				// 装置のステータス取得
				getINPUT(objComm,Array1) ;
			}
		}
	}


	/* ================================================================= */
	/* 装置初期化										 		 	 */
	/* ================================================================= */
	protected void deviceInitialize(IComm objComm)
	throws
		JposException,
		CommControlException	{

		ByteArray Array = new ByteArray(SELECT);
		Array.append("\u001b@");
		write(objComm, Array.getBytes(), -1);
	}
	/* ================================================================= */
	/* エプソン装置かどうか判定 									 */
	/* ================================================================= */
	protected void	checkEpson(IComm objComm)
	throws
		JposException,
		CommControlException	{
		ByteArray Array = new ByteArray(SELECT);
		Array.append("\u001dr\u0001");
		if(getINPUT(objComm,Array) != 0)  {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "The device does not answer as a printer of this service.");
		}
	}
	/* ================================================================= */
	/* ROMバージョンコマンド									 */
	/* ================================================================= */
	protected void getRomID(IComm objComm)
	throws
		JposException,
		CommControlException	{
        ByteArray Array = new ByteArray(SELECT);
		Array.append("\u001dI\u0003");
		m_iRomVersion = getINPUT(objComm,Array);

		analyzeRomVersion();

	}
	/* ================================================================= */
	/* タイプID取得 									 */
	/* ================================================================= */
	protected void getTypeID(IComm objComm)
	throws
		JposException,
		CommControlException	{
        ByteArray Array = new ByteArray(SELECT);
		Array.append("\u001dI\u0002");
		try {
			m_iTypeID = getINPUT(objComm, Array);
		} catch(JposException e) {
			if(CommonService.g_bWindows ||
					m_iPortType != 0) {
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);
			} else {
				// 例外発生時は0x03とする
				m_iTypeID = 0x03;
			}
		}
		// 受け取ったIDの分析
		m_bSupportKanji = ((m_iTypeID & 0x000000001) !=0)?true:false;
		m_bHaveAutoCutter = ((m_iTypeID & 0x000000002)!=0)?true:false;
		m_bHaveMICR = ((m_iTypeID & 0x000000008)!=0)?true:false;
		m_bHaveEP = ((m_iTypeID & 0x000000040)!=0)?true:false;
		// ECCの接続判定 4バイトの応答でbit4が立っていれば接続あり
		if((m_baECCData !=null) && (m_baECCData.length !=0))	{

			ByteArray Array1 = new ByteArray(SELECT);
			Array1.append(m_baECCData);
			byte[] baFinish=getGSI_3D(objComm,Array1);
			if((baFinish !=null)
				&& (baFinish.length ==4))	{
				if((baFinish[2] & 0x10)==0x10 )	{
					m_bHaveECC = true;
				}
				else
					m_bHaveECC = false;
			}
			else
				m_bHaveECC = false;
		}

		// 情報をプリンタセッティングに渡す
		if(m_PrinterSetting !=null)
			m_PrinterSetting.setKanji(m_bSupportKanji);
	}
	/* ================================================================= */
	/* デバイスID取得 									  */
	/* ================================================================= */
	protected void getDeviceID(IComm objComm)
	throws
		JposException,
		CommControlException	{
        ByteArray Array = new ByteArray(SELECT);
		Array.append("\u001dI\u0001");
		m_iDeviceID = getINPUT(objComm, Array);
	}

	/* ================================================================= */
	/* 漢字仕様タイプの取得											 */
	/* ================================================================= */
	protected void getKanjiType(IComm objComm)
		throws  CommControlException {

		if(m_bSupportMultiLang== false)	{
			m_iKanjiType = PrinterInfo.KANJI_JAPANESE;
		}
		else	{
			ByteArray Array = new ByteArray(SELECT);
			Array.append("\u001dIE");
			byte[] baKanji = null;
			try {
				baKanji = getGSI(objComm,Array);
			} catch(JposException e){
				baKanji = null;	   // Timeout
			}
			if((baKanji ==null) || (baKanji.length <=1))	{
				// 戻りがない場合は日本語固定
				m_iKanjiType = PrinterInfo.KANJI_JAPANESE;
			}
			else	{
				// 受信したデータを文字列に変換
				StringBuffer sbGetData = new StringBuffer();

				for(int i=1;i<baKanji.length;i++)
				sbGetData.append((char)baKanji[i]);

				if(sbGetData.toString().indexOf("JAPANESE") != -1)
					m_iKanjiType = PrinterInfo.KANJI_JAPANESE;
				else if(sbGetData.toString().indexOf("GB2312") != -1)
					m_iKanjiType = PrinterInfo.KANJI_SIMPLIFIED;
				else if(sbGetData.toString().indexOf("BIG-5") != -1)
					m_iKanjiType = PrinterInfo.KANJI_TRADITIONAL;
				else if(sbGetData.toString().indexOf("GB18030") != -1)
					m_iKanjiType = PrinterInfo.KANJI_GB18030;
				else		// 未知のタイプ
					m_iKanjiType = PrinterInfo.KANJI_JAPANESE;
			}
		}
		// PrinterSettingにもセット
		if	(m_PrinterSetting != null){
			if( m_iKanjiType == PrinterInfo.KANJI_JAPANESE ){
				m_PrinterSetting.setCharacterSet(932);
			}
			else if( m_iKanjiType == PrinterInfo.KANJI_GB18030
						|| m_iKanjiType == PrinterInfo.KANJI_SIMPLIFIED)
			{
				m_PrinterSetting.setCharacterSet(936);
			}
			else{
				m_PrinterSetting.setCharacterSet(437);
			}
		}
	}

	/* ================================================================= */
	/* 統計情報の取得	 											 */
	/* ================================================================= */
	protected void getStatisticsInfo(IComm objComm)
	throws
		JposException,
		CommControlException	{
		int iCount = 0;

		clearLumpData();

		m_strManufacturerName = "";
		m_strDeviceName = "";
		m_strFirmVersion = "";
		m_strSerialNumber = "";

		ByteArray Array = new ByteArray(SELECT);

		if(m_bGetManufacturerName)	{
			iCount++;
			Array.append("\u001dIB");
		}
		if(m_bGetDeviceName)	{
			iCount++;
			Array.append("\u001dIC");
		}
		if(m_bGetFirmVersion)	{
			iCount++;
			Array.append("\u001dIA");
		}
		if(m_bGetSerialNumber)	{
			iCount++;
			Array.append("\u001dID");
		}
		if(iCount == 0)
			return;

		try {
			getGSILump(objComm, Array, iCount);
		} catch(JposException e) {
			clearLumpData();
			throw e;
		} catch(CommControlException e) {
			clearLumpData();
			throw e;
		}

		int iOffsetCount = 0;

		if(m_bGetManufacturerName)	{
			m_strManufacturerName = getIndexOfLumpElement(iOffsetCount++);
		}
		if(m_bGetDeviceName)	{
			m_strDeviceName = getIndexOfLumpElement(iOffsetCount++);
		}

		if(m_bGetFirmVersion)	{
			m_strFirmVersion = getIndexOfLumpElement(iOffsetCount++);
		}

		if(m_bGetSerialNumber)	{
			m_strSerialNumber = getIndexOfLumpElement(iOffsetCount++);
		}

		clearLumpData();

	}


	/* ================================================================= */
	/* 装置製造元名取得											 */
	/* ================================================================= */
	protected void getManufacturerName(IComm objComm)
	throws
		JposException,
		CommControlException	{
		ByteArray Array = new ByteArray(SELECT);
		byte[] baData = null;
		Array.append("\u001dIB");
		baData = getGSI(objComm,Array);
		if((baData !=null) && (baData.length > 1))
			m_strManufacturerName = new String(baData,1,baData.length-1);
	}

	/* ================================================================= */
	/* シリアル番号の取得											 	 */
	/* ================================================================= */
	protected void getSerialNumber(IComm objComm)
	throws
		JposException,
		CommControlException	{
		ByteArray Array = new ByteArray(SELECT);
		byte[] baData = null;
		Array.append("\u001dID");
		baData = getGSI(objComm,Array);
		if((baData !=null) && (baData.length > 1)){
			m_strSerialNumber = new String(baData,1,baData.length-1);
		}
	}
	/* ================================================================= */
	/* ファームウェアバージョンの取得									*/
	/* ================================================================= */
	protected void getFirmVersion(IComm objComm)
	throws
		JposException,
		CommControlException	{
		ByteArray Array = new ByteArray(SELECT);
		byte[] baData = null;
		Array.append("\u001dIA");
		baData = getGSI(objComm,Array);
		if((baData !=null) && (baData.length > 1))
			m_strFirmVersion = new String(baData,1,baData.length-1);
	}
	/* ================================================================= */
	/* タイプ名の取得											 */
	/* ================================================================= */
	protected void getDeviceName(IComm objComm)
	throws
		JposException,
		CommControlException	{
		ByteArray Array = new ByteArray(SELECT);
		byte[] baData = null;
		Array.append("\u001dIC");
		baData = getGSI(objComm,Array);
		if((baData !=null) && (baData.length > 1))
			m_strDeviceName = new String(baData,1,baData.length-1);
	}


	/* ================================================================= */
	/* ASBの取得												 */
	/* ================================================================= */
	protected void getAllASB(IComm objComm)
	throws
		JposException,
		CommControlException	{
		try {
			getASB(objComm);
			if(m_bHaveInkASB)	getInkASB(objComm);
			if(m_bHaveExtASB)	getExtASB(objComm);
		} catch(Exception e) {
			try {
				// 初期化リスナに通知
				for(int i = 0; i < m_vInitListener.size(); i++) {
					((InitDataListener)m_vInitListener.elementAt(i))
												.duringRealtimeStatus(true);
				}

				byte[] baData = getASBfromRealtimeStatus(objComm);
				DataUpdateEvent de = new DataUpdateEvent(this, baData, this);
				m_objInCtrl.dataUpdateAvailable(de);

				if(m_bHaveInkASB){
					baData = getInkASBfromRealtimeStatus(objComm);
					de = new DataUpdateEvent(this, baData, this);
					m_objInCtrl.dataUpdateAvailable(de);
				}
			} catch(CommControlException ce) {
				if(ce.getResultCode() == 1009)
					throw ce;
				else
					throw JposExceptionEx.getObject(JPOS_E_NOHARDWARE);
			} catch(JposException je) {
				throw je;
			} finally {
				// 初期化リスナに通知
				for(int i = 0; i < m_vInitListener.size(); i++) {
					((InitDataListener)m_vInitListener.elementAt(i))
												.duringRealtimeStatus(false);
				}
			}
			throw JposExceptionEx.getObject(JPOS_E_EXTENDED);
		}
	}

	/* ================================================================= */
	/* ＡＳＢの取得												 */
	/* ================================================================= */
	protected void getASB(IComm objComm)
	throws
		JposException,
		CommControlException	{
		ByteArray Array = new ByteArray(SELECT);
		Array.append(ma_ASBCommand);

		m_bGetASB = true;
		write(objComm,Array.getBytes(),-1);
		long lStart = System.currentTimeMillis();
		do {
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) { }
		} while(m_bGetASB && ((System.currentTimeMillis() - lStart) < m_iResponseWait));
		// 未受信の時はエラーとする
		if(m_bGetASB)
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
	}
	/* ================================================================= */
	/* インクASBの取得												 */
	/* ================================================================= */
	protected void getInkASB(IComm objComm)
	throws
		JposException,
		CommControlException	{
		ByteArray Array = new ByteArray(SELECT);
		Array.append(ma_InkASBCommand);

		m_bGetInkASB = true;
		write(objComm,Array.getBytes(),-1);
		long lStart = System.currentTimeMillis();
		do {
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) { }
		} while(m_bGetInkASB && ((System.currentTimeMillis() - lStart) < m_iResponseWait));
		// 未受信の時はエラーとする
		if(m_bGetInkASB)
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
	}

	/* ================================================================= */
	/* 拡張ASBの取得												 */
	/* ================================================================= */
	protected void getExtASB(IComm objComm)
	throws
		JposException,
		CommControlException	{
		ByteArray Array = new ByteArray(SELECT);
		Array.append(ma_ExtASBCommand);

		m_bGetExtASB = true;
		write(objComm,Array.getBytes(),-1);
		long lStart = System.currentTimeMillis();
		do {
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) { }
		} while(m_bGetExtASB && ((System.currentTimeMillis() - lStart) < m_iResponseWait));
		// 未受信の時はエラーとする
		if(m_bGetExtASB)
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
	}

	/* ================================================================= */
	/* リアルタイムステータスからASBの取得 								 */
	/* ================================================================= */
	protected byte[] getASBfromRealtimeStatus(IComm objComm)
	throws
		JposException,
		CommControlException	{

		byte[] bASB = new byte[4];

		bASB[0] |= 0x10;
		bASB[1] = bASB[2] = bASB[3] = 0;

		ByteArray Array = new ByteArray(SELECT);
		Array.append("\u0010\u0004\u0001");
		int iINPUT = getINPUT(objComm,Array, 0);
		bASB[0] |= iINPUT & 0x0C;
		bASB[1] |= (iINPUT & 0x0060) >> 5;

		Array = new ByteArray(SELECT);
		Array.append("\u0010\u0004\u0002");
		iINPUT = getINPUT(objComm,Array, 0);

		bASB[0] |= (iINPUT & 0x0C) << 3;

		Array = new ByteArray(SELECT);
		Array.append("\u0010\u0004\u0003");
		iINPUT = getINPUT(objComm,Array, 0);
		bASB[1] |= iINPUT & 0x6C;

		Array = new ByteArray(SELECT);
		Array.append("\u0010\u0004\u0004");
		iINPUT = getINPUT(objComm,Array, 0);
		bASB[2] |= (iINPUT & 0xC) >> 2;
		bASB[2] |= (iINPUT & 0x60) >> 3;

		// 伝票
		if(m_bHaveSlip)	{
			Array = new ByteArray(SELECT);
			Array.append("\u0010\u0004\u0005");
			iINPUT = getINPUT(objComm,Array, 0);
			bASB[2] |= iINPUT & 0x60;
			bASB[3] |= (iINPUT & 0x4) >>2;
			bASB[3] |= 0x02;
		}

		// バリデーション
		if(m_bHaveValidation){
			Array = new ByteArray(SELECT);
			Array.append("\u0010\u0004\u0006");
			iINPUT = getINPUT(objComm,Array, 0);
			bASB[3] |= iINPUT & 0x64;
			bASB[3] |= 0x08;
		}

		return bASB;
	}

	/* ================================================================= */
	/* リアルタイムステータスからインクASBの取得 						 */
	/* ================================================================= */
	protected byte[] getInkASBfromRealtimeStatus(IComm objComm)
	throws
		JposException,
		CommControlException	{

		byte[] bASB = new byte[4];

		bASB[0] = 0x35;
		bASB[1] = bASB[2] =0x40;
		bASB[3] =0;

		ByteArray Array = new ByteArray(SELECT);
		Array.append("\u0010\u0004\u0007\u0001");
		int iINPUT = getINPUT(objComm,Array, 0);

		bASB[1] |= (iINPUT & 0xC) >> 2;
		bASB[1] |= (iINPUT & 0x20) >> 3 ;
		bASB[1] |= (iINPUT & 0x40) >> 1 ;

		if(m_bHave2Color)	{
			// 2色目
			Array = new ByteArray(SELECT);
			Array.append("\u0010\u0004\u0007\u0002");
			iINPUT = getINPUT(objComm,Array, 0);

			bASB[1] |= (iINPUT & 0x20) >> 2;
			bASB[2] |= (iINPUT & 0xC) >> 2;

		}
		return bASB;
	}
	/* ================================================================= */
	/* プリンタモード設定										 */
	/* ================================================================= */
	protected void setPrinterMode(IComm objComm)
	throws
		JposException,
		CommControlException	{

		m_bNeedSetting = false;

		if(m_bSetPowerMode ==false)
			checkPowerMode(objComm);
		if(m_bSetPrintMode ==false)
			checkPrinterMode(objComm);
		if(m_bSetMemorySwitch == false)
			checkMemorySwitch(objComm);

		if(m_bNeedSetting)
			changePrinterMode(objComm);
	}

	/* ================================================================= */
	/* パワーモード設定										 */
	/* ================================================================= */
	protected void checkPowerMode(IComm objComm)
	throws
		JposException,
		CommControlException	{

		switch(m_iPowerModeSettingType)	{
			case MEMORY_SETTING:	// メモリ設定の場合

				checkPowerModeByMemory(objComm);
				break;

			case FACTORY_SETTING:	// ファクトリ設定の場合
				checkPowerModeByFactory(objComm);
				break;

			default:
				break;
		}
		m_bSetPowerMode = true;
	}

	/* ================================================================= */
	/* パワーモード設定 - Memory - 								 */
	/* ================================================================= */
	protected void checkPowerModeByMemory(IComm objComm)
	throws
		JposException,
		CommControlException	{

		ByteArray Array = new ByteArray(SELECT);
		Array.append("\u001d(E\u0002\u0000\u0004\u0001");
		byte[] Data = getGS_PARENTHESIS(objComm,Array);

		if(Data.length !=11 )
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		if(Data[9] == '0')	{	// 変更が必要
			m_bNeedSetting = true;
			m_bChangePowerMode = true;
			m_iPrinterModeSettingType = MEMORY_SETTING;
		}
		else	{
			m_bChangePowerMode = false;
		}
	}

	/* ================================================================= */
	/* パワーモード設定 - Factory - 								 */
	/* ================================================================= */
	protected void checkPowerModeByFactory(IComm objComm)
	throws
		JposException,
		CommControlException	{

		ByteArray Array = new ByteArray(SELECT);
		Array.append("\u001dIq");
		byte[] Data = getGSI(objComm,Array);

		if(Data.length != 3)
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		if(Data[1] != '1') {
			m_bNeedSetting = true;
			m_bChangePowerMode = true;
			m_iPrinterModeSettingType = FACTORY_SETTING;
		}
		else	{
			m_bChangePowerMode = false;
		}
	}

	/* ================================================================= */
	/* プリンタモード設定										 */
	/* ================================================================= */
	protected void checkPrinterMode(IComm objComm)
	throws
		JposException,
		CommControlException	{

		// 紙幅設定
		switch(m_iPaperSizeSettingType)	{
			case MEMORY_SETTING:	// メモリ設定の場合

				checkPaperSizeModeByMemory(objComm);
				break;

			case FACTORY_SETTING:	// ファクトリ設定の場合
				checkPaperSizeModeByFactory(objComm);
				break;

			default:
				break;
		}

		// 印字色変更
		switch(m_iColorSettingType)	{
			case MEMORY_SETTING:	// メモリ設定の場合

				checkColorModeByMemory(objComm);
				break;

			case FACTORY_SETTING:	// ファクトリ設定の場合

				checkColorModeByFactory(objComm);
				break;

			default:
				break;
		}

		m_bSetPrintMode = true;
	}

	/* ================================================================= */
	/* プリンタモード用紙幅設定 - Memory - 						 */
	/* ================================================================= */
	protected void checkPaperSizeModeByMemory(IComm objComm)
	throws
		JposException,
		CommControlException	{

		// 現在は無処理
		return;
	}

	/* ================================================================= */
	/* プリンタモード用紙幅設定 - Factory - 						 */
	/* ================================================================= */
	protected void checkPaperSizeModeByFactory(IComm objComm)
	throws
		JposException,
		CommControlException	{

		// 現在は無処理
		return;
	}

	/* ================================================================= */
	/* プリンタモード用色設定 - Memory - 							 */
	/* ================================================================= */
	protected void checkColorModeByMemory(IComm objComm)
	throws
		JposException,
		CommControlException	{

		// 現在は無処理
		return;
	}

	/* ================================================================= */
	/* プリンタモード用色設定 - Factory - 							 */
	/* ================================================================= */
	protected void checkColorModeByFactory(IComm objComm)
	throws
		JposException,
		CommControlException	{

		// 現在は無処理
		return;
	}

	/* ================================================================= */
	/* プリンタモード設定変更										 */
	/* ================================================================= */
	protected void changePrinterMode(IComm objComm)
	throws
		JposException,
		CommControlException	{
		switch(m_iPrinterModeSettingType)	{
			case MEMORY_SETTING:	// メモリ設定の場合
			{

				changePrinterModeByMemory(objComm);
				break;
			}

			case FACTORY_SETTING:	// ファクトリ設定の場合
			{

				changePrinterModeByFactory(objComm);
				break;
			}
			default:
				break;
		}
		// すべての設定を行ったのでfalse
		m_bNeedSetting = false;
	}

	/* ================================================================= */
	/* プリンタモード設定変更 - Memory - 							*/
	/* ================================================================= */
	protected void changePrinterModeByMemory(IComm objComm)
	throws
		JposException,
		CommControlException	{

		Object obj = null;
		ByteArray Array = new ByteArray();
		// コマンド作成
		Array.append(getChangePrinterModeCommand());
		Array.append(getMemorySwitchSettingCommand());
		byte[] Data = Array.getBytes();
		if((Data !=null) && (Data.length !=0))	{

			// 現在の状態を取得
			Array = new ByteArray(SELECT);
			Array.append("\u001d(E\u0003\u0000\u0001IN");
			int iTemp = m_iResponseWait;
			m_iResponseWait =4000;
			try {
				obj = getGS_PARENTHESIS(objComm,Array);
			} catch(CommControlException e) {
				throw e;
			} finally {
				m_iResponseWait = iTemp;
			}

			if(((byte[])obj)[1] !=32)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);

			// 変更コマンド送信
			Array = new ByteArray(SELECT);
			Array.append(Data);
			Array.append("\u001d(E\u0004\u0000\u0002OUT");
			m_bGetListener = false;

			write(objComm,Array.getBytes(),-1);
			try {
				Thread.sleep(5000);
			} catch (Exception e) { }
			// オンライン復帰待ち
			long lStart = System.currentTimeMillis();
			do {
				try {
					Thread.sleep(5);
				} catch(InterruptedException e) { }
				if(objComm.getLineStatus(1))
					m_bGetListener = true;
			} while ((!m_bGetListener) && ((System.currentTimeMillis() - lStart) < 45000)) ;

			// 復帰しない時はエラーとする
			if(!m_bGetListener)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		}
	}

	/* ================================================================= */
	/* プリンタモード設定変更 - Factory - 							*/
	/* ================================================================= */
	protected void changePrinterModeByFactory(IComm objComm)
	throws
		JposException,
		CommControlException	{

		byte[] baData = getChangePrinterModeCommand();
		if((baData != null) && (baData.length != 0))	{
			// 変更コマンド作成
			ByteArray Array = new ByteArray(SELECT);
			Array.append("");
			Array.append(m_iDeviceID);
			Array.append("");
			Array.append((byte)0xFE);
			Array.append((byte)0x80);
			Array.append("");
			Array.append(baData);
			Array.append("");
			Array.append(m_iDeviceID);
			Array.append("");
			Array.append((byte)0xFD);
			Array.append("");

			m_bGetListener = false;
			write(objComm,Array.getBytes(),-1);
			try {
				Thread.sleep(3000);
			} catch (Exception e) { }
			// オンライン復帰待ち
			long lStart = System.currentTimeMillis();
			do {
				try {
					Thread.sleep(5);
				} catch(InterruptedException e) { }
				if(objComm.getLineStatus(1))
					m_bGetListener = true;
			} while ((!m_bGetListener) && ((System.currentTimeMillis() - lStart) < 45000)) ;


			if(!m_bGetListener)
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		}

	}

	/* ================================================================= */
	/* プリンタモード設定コマンド取得 									 */
	/* ================================================================= */
	protected byte[] getChangePrinterModeCommand()	{
		return new byte[0];
	}

	/* ================================================================= */
	/* MICRの設定								*/
	/* ================================================================= */
	protected byte[] getMICRSettingCommand()		{
		return new byte[0];
	}
	/* ================================================================= */
	/* プリンタセッティングのコマンド設定						 */
	/* ================================================================= */
	protected byte[] getStationSettingCommand()	{
		byte[] baData = null;
		if(m_PrinterSetting != null &&
				m_bSetPrinterSetting) {
			baData = m_PrinterSetting.getCurrentSettingCommand();
		} else {
			baData = new byte[0];
		}
		return baData;
	}
	/* ================================================================= */
	/* ASB取得コマンド								 */
	/* ================================================================= */
	protected byte[] getASBCommand()	{
		ByteArray Array = new ByteArray();
        Array.append(ma_ASBCommand);
		if(m_bHaveInkASB)
			Array.append(ma_InkASBCommand);
		if(m_bHaveExtASB)
			Array.append(ma_ExtASBCommand);
		return Array.getBytes();
	}
	/* ================================================================= */
	/* オフライン設定コマンド取得						 */
	/* ================================================================= */
	protected byte[] getOfflineSettingCommand(boolean bStartup)	{
		/* DLE_DC4の場合 */
		ByteArray Array = new ByteArray();
		if(m_bSupportDLE_DC4)	{
			if((bStartup) && ( m_iPortType != 3)){
				Array.append("\u0010\u0014");
				Array.append("\u0007");
				Array.append("\u0001");
			}
			else if(bStartup == false){
				Array.append("\u0010\u0014");
				Array.append("\u0007");
				Array.append("\u0001");
			}
		}
		return Array.getBytes();
	}
	/* ================================================================= */
	/* 初期化コマンド送信						   				  */
	/* ================================================================= */
	protected void sendInitData(IComm objComm, byte[] baData)
	throws
		JposException,
		CommControlException	{

		m_bPowerOffOn = false;
		m_bGetASB = true;
		write(objComm,baData,-1);
		long lStart = System.currentTimeMillis();

		do {
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) { }
			if(m_bPowerOffOn)
				throw JposExceptionEx.getObject(JPOS_E_NOHARDWARE);

		} while(m_bGetASB && ((System.currentTimeMillis() - lStart) < 13000));

		// ASB受信済みでビット0x8000000が立っている場合はバッファをクリアしてエラー
		if((!m_bGetASB) && ((m_iASB & 0x8000000) != 0)) {
			try {
				clearBuffer(objComm);
			} catch(JposException e) { }
			throw JposExceptionEx.getObject( JPOS_E_OFFLINE );
		}
	}

	/* ================================================================= */
	/* NV画像設定						   					   */
	/* ================================================================= */
	protected void setNVImage(IComm objComm)
	throws
		JposException,
		CommControlException	{

		int[] iAdd = null;

		if(m_PrinterSetting == null)
			return;
		if(m_PrinterSetting.m_ImageControl == null)	{
			return;
		}
		else if(m_PrinterSetting.m_ImageControl.needReset())	{
			// 全削除
			deleteNVImage(objComm, -1);
			m_PrinterSetting.m_ImageControl.cancelReset();
		}

		// keyCodeのチェック
		iAdd = checkKeyCode(objComm);
		if(iAdd != null)
			updataNVImage(objComm, iAdd);

		m_PrinterSetting.m_ImageControl.deleteCommandFile();

	}
	/* ================================================================= */
	/* keyCodeのチェック						   		 */
	/* ================================================================= */
	protected int[]	checkKeyCode(IComm objComm)
	throws
		JposException,
		CommControlException	{

		int[] iNewKeyCode = null;
		byte bAck[] = new byte[1];

		try	{
		// ロックを取得
		objComm.reserveLockWriteData(this);

		// keyCodeの取得
		ByteArray Array = new ByteArray(SELECT);
		byte baCommand[] = new byte[9];
		baCommand[0] = (byte)0x1d;
		baCommand[1] = (byte)0x28;
		baCommand[2] = (byte)0x4c;
		baCommand[3] = (byte)0x04;
		baCommand[4] = (byte)0x00;
		baCommand[5] = (byte)0x30;
		baCommand[6] = (byte)0x40;
		baCommand[7] = (byte)0x4b;
		baCommand[8] = (byte)0x43;
		Array.append(baCommand);
		byte[] Data = getGS_PARENTHESIS(objComm,Array);

		// CAN(0x18)送信
		bAck[0] = 0x18;
		write(objComm,bAck,-1);
		if(Data[1] !=0x72)	{
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
		}
		else	{
			// KeyCode取得
			String strKeyCode = null;
			if((Data[2] == 0x40) && (Data.length == 4)) {
				strKeyCode = "";
			}
			else	{
				for(int iLoop = 3;iLoop< Data.length-1;iLoop=iLoop+2)	{
					if(strKeyCode == null)
						strKeyCode ="" + ((Data[iLoop]-0x20)*0x5F+(Data[iLoop+1]-0x20));
					else
						strKeyCode = strKeyCode+""+ ((Data[iLoop]-0x20)*0x5F+(Data[iLoop+1]-0x20));
				}
			}
			int iRet = m_PrinterSetting.m_ImageControl.compareKeyCode(strKeyCode, false);
			// 不一致の場合
			if(iRet != 0){
				iNewKeyCode = m_PrinterSetting.m_ImageControl.getFailureKeyCode();
				if((iRet == -1) &&
						(m_PrinterSetting.m_ImageControl.getLevel() != 1))
					iNewKeyCode =new int[0];

				if((iRet == -1) &&
					(m_PrinterSetting.m_ImageControl.getLevel() == 1)){
					// 負の値は削除対象を示す
					for(int iCount = 0 ;iCount< iNewKeyCode.length ;iCount++)
						iNewKeyCode[iCount] = iNewKeyCode[iCount] * -1;
				}
			}
		}
		} catch (JposException e)	{
			throw e;
		} catch(CommControlException e) {
			throw e;
		} finally {
			try {
				objComm.unlockWriteData(this);
			} catch(Exception e) { }
		}
		return iNewKeyCode;
	}
	/* ================================================================= */
	/* NV画像削除				*/
	/* ================================================================= */
	protected void deleteNVImage(IComm objComm, int iKeyCode)
	throws
		JposException,
		CommControlException	{

			byte[] baData;
			if(iKeyCode== -1)	{
				baData = new byte[13];
				baData[0]	= (byte)0x1B;
				baData[1]	= (byte)0x3D;
				baData[2]	= (byte)0x01;
				baData[3]	= (byte)0x1D;
				baData[4]	= (byte)0x28;
				baData[5]	= (byte)0x4C;
				baData[6]	= (byte)0x05;
				baData[7]	= (byte)0x00;
				baData[8]	= (byte)0x30;
				baData[9] 	= (byte)0x41;
				baData[10]	= (byte)0x43;
				baData[11]	= (byte)0x4C;
				baData[12]	= (byte)0x52;
			} else	{
				baData = new byte[12];
				baData[0]	= (byte)0x1B;
				baData[1]	= (byte)0x3D;
				baData[2]	= (byte)0x01;
				baData[3]	= (byte)0x1D;
				baData[4]	= (byte)0x28;
				baData[5]	= (byte)0x4C;
				baData[6]	= (byte)0x04;
				baData[7]	= (byte)0x00;
				baData[8]	= (byte)0x30;
				baData[9] 	= (byte)0x42;
				baData[10]	= (byte)(0x20 + (iKeyCode/0x5F));
				baData[11]	= (byte)(0x20 + (iKeyCode%0x5F)) ;
			}

			write(objComm,baData,-1);
			// 受信待ち
			int iTemp = m_iResponseWait;
			m_iResponseWait =4000;
			try {
				getASB(objComm);
			} finally {
				m_iResponseWait = iTemp;
			}
	}
	/* ================================================================= */
	/* NV画像登録 -BMP															*/
	/* ================================================================= */
	protected void updataNVImage(IComm objComm, int[] iKeyCode) {
		try	{
		if(iKeyCode == null)
			return;
		else if(iKeyCode.length == 0)
			deleteNVImage(objComm, -1);
		if((iKeyCode.length != 0) &&
				(iKeyCode[0] <= 0))	{
			for(int iCount = 0;iCount<iKeyCode.length;iCount++)
				deleteNVImage(objComm, (iKeyCode[iCount]*-1));
			return;
		}

		// 転送コマンド作成
		ByteArray Array = new ByteArray(SELECT);
		Array.append(m_PrinterSetting.m_ImageControl.getNVCommand(iKeyCode));
		Array.append(ma_ASBCommand );

		m_bGetASB = true;
		write(objComm,Array.getBytes(),-1);
		// データサイズに応じて待ち時間を決める
		long lStart = System.currentTimeMillis();
		long lTimeOut = 160000L;
		if(Array.getBytes().length <  300000){
			lTimeOut = Array.getBytes().length/2 + 10000L;
		}
		do {
			try {
				Thread.sleep(500);
			} catch(InterruptedException e) { }
		} while(m_bGetASB && ((System.currentTimeMillis() - lStart) < lTimeOut)) ;
		} catch(Exception e){

		}
	}

	/* ================================================================= */
	/* メモリスイッチ生成			 */
	/* ================================================================= */
	public void createMemSwitch(JposEntry objJposEntry)	{

	}

	/* ================================================================= */
	/* メモリスイッチ状態確定										     */
	/* ================================================================= */
	public void checkMemorySwitch(IComm objComm)
	throws
		JposException,
		CommControlException	{

		// メモリスイッチの値取得
		getAllMemorySwitch(objComm);

		// 変更するコマンドが存在するか確認
		byte[] baSwitch = getMemorySwitchSettingCommand();

		if(baSwitch.length != 0)	{
			m_bChangeMemorySwitch = true;
			m_iPrinterModeSettingType = MEMORY_SETTING;
			m_bNeedSetting = true;
		}
		// フラグ処理済みに
		m_bSetMemorySwitch = true;
	}

	/* ================================================================= */
	/* メモリスイッチステータス取得							 */
	/* ================================================================= */
	public void getAllMemorySwitch(IComm objComm)
	throws
		JposException,
		CommControlException	{

		for(int i = 0; i < m_objDevSwitch.length; i++)	{
			if((m_objDevSwitch[i] !=null)
				&& (m_objMemSwitch[i] !=null))	{
				byte[] baData = null;
				baData = getMemorySwitch(objComm, i+1);
				m_objDevSwitch[i].setMemSwitch(baData);
			}
		}
	}

	/* ================================================================= */
	/* メモリスイッチステータス取得 - Memory - 						*/
	/* ================================================================= */
	public byte[] getMemorySwitch(IComm objComm, int iNo)
	throws
		JposException,
		CommControlException	{

		// 変数の設定
		ByteArray Array = new ByteArray(SELECT);
		Array.append("\u001d(E\u0002\u0000\u0004");
		Array.append(iNo);
		byte[] Data = getGS_PARENTHESIS(objComm,Array);

		if(Data.length != 11)
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		// メモリスイッチステータス変換
		byte[] baSwitch = new byte[8];
		System.arraycopy(Data, 2, baSwitch, 0, 8);

		return baSwitch;
	}

	/* ================================================================= */
	/* メモリスイッチ＋変更コマンド取得						 */
	/* ================================================================= */
	public byte[] getMemorySwitchSettingCommand()	{

		ByteArray baTemp = new ByteArray();

		// 設定されているメモリスイッチの変化確認
		for( int i =0; i<m_objMemSwitch.length;i++)	{
			if((m_objMemSwitch[i] !=null)
				&& (m_objDevSwitch[i] !=null))	{
				byte[] baPrincipal = m_objMemSwitch[i].getMemSetting();
				byte[] Data = m_objDevSwitch[i].getMemSetting();
				// 比較で違う部分があった場合コマンド作成
				boolean bChange = false;
				byte[] baChange = new byte[8];

				for(int j=0; j< 8; j++)		{
					if((baPrincipal[j] == 0x32) ||	    // 0x32は変更なし
						(baPrincipal[j] == Data[j]))	{
						baChange[j] = 0x32;
						continue;
					}
						baChange[j]= baPrincipal[j];
						bChange = true;

				}

				if(bChange)	{
					baTemp.append("\u001d(E");
					baTemp.append(10);
					baTemp.append("\u0000\u0003");
					baTemp.append(i+1);
					baTemp.append(baChange);
				}
			}
		}
		return baTemp.getBytes();
	}

	/* ================================================================= */
	/* インタラプトで取得したINPUTデータを得る						    	 */
	/* ================================================================= */
	protected byte getINPUT(IComm objComm, ByteArray Array)
	throws
		JposException,
		CommControlException	{

		return getINPUT(objComm, Array, -1);
	}

	protected byte getINPUT(IComm objComm, ByteArray Array, int iPriority)
	throws
		JposException,
		CommControlException	{

		// INPUT応答の待機
		m_bGetINPUT = true;
		m_byteINPUT = 0x00;

		write(objComm,Array.getBytes(), iPriority);

		long lStart = System.currentTimeMillis();
		do {
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) { }
		} while(m_bGetINPUT && ((System.currentTimeMillis() - lStart) < m_iResponseWait));
		// timeout
		if(m_bGetINPUT)
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		return m_byteINPUT;
	}

	/* ================================================================= */
	/* インタラプトで取得したGS(データを得る						    	 */
	/* ================================================================= */
	protected byte[] getGS_PARENTHESIS(IComm objComm, ByteArray Array)
	throws
		JposException,
		CommControlException	{

		return getGS_PARENTHESIS(objComm,Array, -1);
	}

	protected byte[] getGS_PARENTHESIS(IComm objComm, ByteArray Array, int iPriority)
	throws
		JposException,
		CommControlException	{

		// GS(応答の待機
		ma_byteGS_PARENTHESIS = null;
		m_bGetGS_PARENTHESIS = true;

		write(objComm,Array.getBytes(), iPriority);

		long lStart = System.currentTimeMillis();
		do {
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) { }
		} while(m_bGetGS_PARENTHESIS && ((System.currentTimeMillis() - lStart) < m_iResponseWait));
		// timeout
		if( m_bGetGS_PARENTHESIS || (ma_byteGS_PARENTHESIS == null) )
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		return ma_byteGS_PARENTHESIS;
	}

	/* ================================================================= */
	/* インタラプトで取得したGSIデータを得る						    	 */
	/* ================================================================= */
	protected byte[] getGSI(IComm objComm, ByteArray Array)
	throws
		JposException,
		CommControlException	{

		// GSI送信
		ma_byteGSI = null;
		m_bGetGS = true;

		write(objComm,Array.getBytes(),-1);

		long lStart = System.currentTimeMillis();
		do {
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) { }
		} while(m_bGetGS && ((System.currentTimeMillis() - lStart) < m_iResponseWait));
		// timeout
		if((m_bGetGS) || (ma_byteGSI ==null))
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		return ma_byteGSI;
	}

	/* ================================================================= */
	/* インタラプトで取得したGSI_3Dデータを得る								 */
	/* ================================================================= */
	protected byte[] getGSI_3D(IComm objComm, ByteArray Array)
	throws
		JposException,
		CommControlException	{

		// GSI送信
		ma_byteGSI_3D = null;
		m_bGetGSI_3D = true;

		write(objComm,Array.getBytes(),-1);

		long lStart = System.currentTimeMillis();
		do {
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) { }
		} while(m_bGetGSI_3D && ((System.currentTimeMillis() - lStart) < m_iResponseWait));
		// timeout
		if((m_bGetGSI_3D) || (ma_byteGSI_3D ==null))
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		return ma_byteGSI_3D;
	}

	/* ================================================================= */
	/* ROMバージョン解析											 */
	/* ================================================================= */
	protected void	analyzeRomVersion()	{

	}

	/* ================================================================= */
	/* インタラプトで取得したデータを取得						 */
	/* ================================================================= */
	public void dataUpdate(PrinterInputEvent PIE)	{
		switch(PIE.getKind())	{
			// ASB取得
			case 1:
				m_iASB = PIE.getNewValue();

				if(m_bGetASB)	{
					m_bGetASB = false;
				}
				break;

			// 電源OFF/ON検出時は送信データをクリア
			case 7:
				if(m_iPortType == 0) {
					m_bPowerOffOn = true;
					ICommControl objCommCtrl = CommControl.instance();
					try	{
						((IComm)objCommCtrl.portOpen(m_iPortType, m_strPortName, m_JposEntry)).clearWriteData(this);
					} catch(CommControlException e)	{
					}
				}
				break;

			// INPUTデータ取得
			case 0:
				byte bData = PIE.getByte();

				if(m_bGetINPUT)	{
					m_byteINPUT = bData;
					m_bGetINPUT = false;
				}
				break;

			// GS(文字列取得
			case 8:
				byte[] baData = PIE.getData();

				if(baData.length < 3)
					break;

				if(baData[1] !='"' &&
					baData[1] !='#' &&
					baData[1] !='$' &&
					m_bGetGS_PARENTHESIS)	{
						ma_byteGS_PARENTHESIS = baData;
						m_bGetGS_PARENTHESIS = false;
						break;
				}
				break;

			// GSI文字列取得
			case 2:
				byte[] Data = PIE.getData();
				if(m_bGetGS)	{
					if(Data[0] =='_')	{
						ma_byteGSI = Data;
						m_bGetGS = false;
					}
				}
				else if((m_iCommandCount > 0) && (m_iCommandCount != m_iResponseCount) && (Data[0] == '_')){
					m_iResponseCount++;
					m_LumpDataOffset[m_iResponseCount-1] = m_Offset;
					m_LumpDataLength[m_iResponseCount-1] = Data.length;
					m_Offset = m_Offset + Data.length;
					m_LumpData.append(Data);
				}
				break;

			// GSI_3D文字列取得
			case 11:
				byte[] ba3DData = PIE.getData();
				if(m_bGetGSI_3D)	{
					if(ba3DData.length >= 3)	{
						ma_byteGSI_3D = ba3DData;
						m_bGetGSI_3D = false;
					}
				}
				break;

            // インクASB取得
            case 4:
				if(m_bGetInkASB)	{
					m_bGetInkASB = false;
				}
                break;

			// 拡張ASB取得
			case 5:
				if(m_bGetExtASB)	{
					m_bGetExtASB = false;
				}
				break;
			default:
				break;
		}
	}

	/* ================================================================= */
	/* 送信											 */
	/* ================================================================= */
	private void write(IComm objComm, byte[] baData, int iPriority)
	throws
		JposException,
		CommControlException	{
		objComm.writeData(this, baData, 1, iPriority);
	}

	/* ================================================================= */
	/* 初期化リスナ登録											     */
	/* ================================================================= */
	public void addInitDataListener(InitDataListener idl)	{
		synchronized(m_vInitListener) {
			if(m_vInitListener.indexOf(idl) == -1)
				m_vInitListener.addElement(idl);
		}
	}
	/* ================================================================= */
	/* 初期化リスナ登録 登録解除									 */
	/* ================================================================= */
	public void removeInitDataListener(InitDataListener idl)	{
		synchronized(m_vInitListener) {
			int iIndex = m_vInitListener.indexOf(idl);
			if(iIndex != -1)
				m_vInitListener.removeElementAt(iIndex);
		}
	}

	/* ================================================================= */
	/* オンライン・オフライン通知						 */
	/* ================================================================= */
	public void lineStatusAvailable(LineStatusEvent LE) {
		if(LE.getValue()) {
			m_bGetListener = true;
		} else {
			m_bGetListener = false;
		}
	}

	/* ================================================================= */
	/* 電源状態通知									 */
	/* ================================================================= */
	public void powerStatusAvailable(PowerStatusEvent p)	{

		m_bPowerOffOn = true;
	}
	/* ================================================================= */
	/* 現在のリアルタイムステータスを取得・送信                 		 */
	/* ================================================================= */
	public void getRealtimeASBandSendEvent(IComm objComm) throws JposException {

		try {
			// 初期化リスナに通知
			for(int i = 0; i < m_vInitListener.size(); i++) {
				((InitDataListener)m_vInitListener.elementAt(i))
												.duringRealtimeStatus(true);
			}

			byte[] baData = getASBfromRealtimeStatus(objComm);
			DataUpdateEvent de = new DataUpdateEvent(this, baData, this);
			m_objInCtrl.dataUpdateAvailable(de);

			if(m_bHaveInkASB){
				baData = getInkASBfromRealtimeStatus(objComm);
				de = new DataUpdateEvent(this, baData, this);
				m_objInCtrl.dataUpdateAvailable(de);
			}
		} catch(CommControlException ce) {
			throw JposExceptionEx.getObject(JPOS_E_NOHARDWARE);

		} catch(JposException je) {
			throw je;
		} finally {
			// 初期化リスナに通知
			for(int i = 0; i < m_vInitListener.size(); i++) {
				((InitDataListener)m_vInitListener.elementAt(i))
											.duringRealtimeStatus(false);
			}
		}
	}

	/* ================================================================= */
	/* ユーティリティ												 */
	/* GSIにてLump送信を行う。										 */
	/* ================================================================= */
	protected void getGSILump(IComm objComm, ByteArray Array, int iCount)
	throws
		JposException,
		CommControlException	{

		clearLumpData();

		if(iCount <= 0)
			return;

		// ポート種別により待ち時間を延長
		int iTime = m_iResponseWait;
		switch(m_iPortType) {
			case 0:
			case 2:
				iTime = m_iResponseWait * 2;
				break;
			default:
				break;
		}
		m_LumpDataLength = new int[iCount];
		m_LumpDataOffset = new int[iCount];
		m_iCommandCount = iCount;
		m_LumpData = new ByteArray();

		write(objComm, Array.getBytes(), -1);

		long lStart = System.currentTimeMillis();
		do {
			try {
				Thread.sleep(5);
			} catch(InterruptedException e) { }
		} while((m_iResponseCount != m_iCommandCount) && ((System.currentTimeMillis() - lStart) < iTime));

		if((m_iResponseCount != m_iCommandCount) || (m_LumpData.length() <= 1))
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);
	}

	/* ================================================================= */
	/* ユーティリティ												 */
	/* LumpDataをクリアする。										 */
	/* ================================================================= */
	protected void clearLumpData()	{
		m_iCommandCount = 0;
		m_iResponseCount = 0;
		m_LumpData = null;
		m_LumpDataOffset = null;
		m_LumpDataLength = null;
		m_Offset = 0;
	}

	/* ================================================================= */
	/* ユーティリティ												 */
	/* 指定したIndexのLumpから文字列取得 								*/
	/* ================================================================= */
	protected String getIndexOfLumpElement(int iIndex)	{
		return new String(m_LumpData.getBytes(),
				m_LumpDataOffset[iIndex] + 1,
				m_LumpDataLength[iIndex] - 2);
	}
}
