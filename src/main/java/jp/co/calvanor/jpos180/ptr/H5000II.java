package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class H5000II extends BasePrinterService {
	//コンストラクタ
	public H5000II() {
		super();
		m_bASBSupport = true;
		// レシートステーション
		m_StationSetting[0] = new StationSetting(2);
		// スリップステーション
		m_StationSetting[2] = new StationSetting(4);
		
		// 各プリンタステーション送信パラメータフォーマットの確保
		m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();
		m_PrinterTransInfo.m_TransmitInfo[2] = new TransmitInfo();
		
		// デバイスサービス情報
		m_strDeviceServiceDescription	= "";
		m_iDeviceServiceVersion		= 1008103;
		// デバイス物理サービス情報
		m_strPhysicalDeviceDescription	= "";
		m_iPtrStations = 6;		// サービスが所有しているStation
		
		// 固有のサポート値設定
		m_iCapBitmapStation = 6;	// ビットマップ印字をサポートするステーション
		m_iCapBarCodeStation = 2;					// バーコード印字をサポートするステーション
		m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110";// バーコードタイプリスト
	}
	
	// 共通プロパティ設定
	protected void setCommonProperties() {
		super.setCommonProperties();
		
		/* 以下、共通項目のうち、機種ごとに相違があるものを設定する */
		
		// 共通のサポート値設定
		m_bCapCoverSensor	 = true;// カバーセンサーを持つため
		m_bCapTransaction    = true;
		
		// レシートステーションでサポートされるデータ
		m_bCapRecPresent              = true;
		m_bCapRecBarCode              = true;
		m_bCapRecBitmap               = true;
		m_bCapRecBold                 = true;
		m_bCapRecDhigh                = true;
		m_bCapRecDwide                = true;
		m_bCapRecDwideDhigh           = true;
		m_bCapRecEmptySensor          = true;
		m_bCapRecLeft90               = true;
		m_bCapRecNearEndSensor        = true;
		m_bCapRecPapercut             = true;
		m_bCapRecRight90              = true;
		m_bCapRecRotate180            = true;
		m_bCapRecUnderline            = true;
		m_iCapRecColor                = 1;	// 印字可能色(１色のみ)
		// スリップステーションでサポートされるデータ
		m_bCapSlpBitmap               = true;
		m_bCapSlpBold                 = true;
		m_bCapSlpDhigh                = true;
		m_bCapSlpDwide                = true;
		m_bCapSlpDwideDhigh           = true;
		m_bCapSlpEmptySensor          = true;
		m_bCapSlpFullslip             = true;
		m_bCapSlpNearEndSensor        = true;
		m_bCapSlpPresent              = true;
		m_bCapSlpRotate180            = true;
		m_bCapSlpUnderline            = true;
		m_iCapSlpColor                = 1;	// 印字可能色(１色のみ)
	}
	
	// 機種別固有のプロパティ・内部変数設定
	protected void setSpecificProperties() {
		// 漢字区分に合わせて、サポートする文字セットの設定
		switch (m_iKanjiType) {
			case 0:
				m_strCharacterSetList = "437,850,858,860,863,865";
				m_iCapCharacterSet = 998;
				m_iCharacterSet = 437;		// 現在のキャラクタセット
				m_iCodePage = 0;
				break;
			case 1:
				m_strCharacterSetList = "437,850,858,860,863,865,932";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 932;		// 現在のキャラクタセット
				m_iCodePage = 6;
				break;
			case 2:
				m_strCharacterSetList = "437,850,858,860,863,865,936";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 936;		// 現在のキャラクタセット
				m_iCodePage = 7;
				break;
			case 3:
				m_strCharacterSetList = "437,850,858,860,863,865,950";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 950;		// 現在のキャラクタセット
				m_iCodePage = 8;
				break;
			default:
				break;
		}
		// レシートステーションについてサポートする機能など
		// 行文字数（フォント設定で変化する）
		m_iLineChars[0] = 42;		// 行文字数（行文字数の取れる最大値を入れる用）
		m_strRecLineCharsList = "42,56";		// 行文字数リスト
		m_iLineHeight[0] = 24;	// 行ピッチ（ドット）
		m_iLineSpacing[0] = 30;	// 行スペーシング（ドット）
		m_iRecLineWidth = 512;					// 紙の幅（ドット）
		m_iRecLinesToPaperCut = 145;				// 用紙ギリギリからカットできなくなるまでの紙送り量（ドット）
		m_iRecSidewaysMaxChars = 831;			// 横方向印字時の最大行数
		m_iRecSidewaysMaxLines = 512;			// 縦方向印字時の最大行数
		m_strRecBarCodeRotationList = "0,R90,L90,180"; // 角度リスト
		m_strRecBitmapRotationList = "0,R90,L90,180";// 角度リスト
		// スリップステーションについてサポートする機能など
		// 行文字数（フォント設定で変化する）
		m_iLineChars[2] = 66;				// 行文字数（行文字数の取れる最大値を入れる用）
		m_strSlpLineCharsList = "66";
		m_iLineHeight[2] = 9;				// 行ピッチ（ドット）
		m_iLineSpacing[2] = 12;			// 行スペーシング（ドット）
		m_iSlpLineWidth = 400;						// 紙の幅（ドット）
		m_strSlpBitmapRotationList = "0,180";// 角度リスト
		m_iSlpLinesNearEndToEnd = 62;		// ニアエンド状態から用紙終端近くなるまでの紙送り量（ドット）
	}
	
	// 各ステーション、機種別固有のデフォルト・プロパティセット（設定が常に同じとなる値）
	protected void setJposSetting() {
		// 共通情報
		m_PrinterSetting.setCharacterSet(m_iCharacterSet);
		m_PrinterSetting.setInternational(false);
		m_PrinterSetting.setStopPrintingSensor(0xfc);
		// レシートステーション
		m_StationSetting[0].set2Color(false);
		m_StationSetting[0].setCharcterInfomation(12, 24, 21);
		m_StationSetting[0].setDPIInfomation(180, 180, 0x2, 1);
		m_StationSetting[0].setLetterQuality(false);
		m_StationSetting[0].setLineChars(0);
		m_StationSetting[0].setLineInfomation(m_iRecLineWidth, m_iLineSpacing[0], m_iRecSidewaysMaxChars);
		m_StationSetting[0].setPaperSize(m_iPaperSize);
		m_StationSetting[0].setRotate180Infomation(true, true, true);
		m_StationSetting[0].setSidewayInfomation(true, true, true);
		m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);
		m_StationSetting[0].setCanCR(false);
		m_StationSetting[0].setFontSize(0, 12, 24, 21);
		m_StationSetting[0].setFontSize(1, 9, 17, 16);
		
		// スリップステーション
		m_StationSetting[2].set2Color(false);
		m_StationSetting[2].setCharcterInfomation(6, 9, 9);
		m_StationSetting[2].setDPIInfomation(72, 75, 0x2, 0x2);
		m_StationSetting[2].setLetterQuality(false);
		m_StationSetting[2].setLineChars(0);
		m_StationSetting[2].setLineInfomation(m_iSlpLineWidth, m_iLineSpacing[2], m_iSlpSidewaysMaxChars);
		m_StationSetting[2].setPaperSize(0);
		m_StationSetting[2].setRotate180Infomation(true, false, true);
		m_StationSetting[2].setSidewayInfomation(false, false, false);
		m_StationSetting[2].setDoubleCharcterInfomation(8, 16, 16);
		m_StationSetting[2].setCanCR(true);
		m_StationSetting[2].setFontSize(0, 6, 9, 9);
		
		// レシートステーション、スリップ共通情報
		m_PrinterTransInfo.setSameLetterQuality(false);

		// ここからステーション別に実行する機能を設定する
		// レシートステーションのコマンド
		m_StationSetting[0].m_SetCmd.m_strFont = "\u001BM";
		m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
		m_StationSetting[0].m_SetCmd.m_strLineSpace = "\u001B3";
		m_StationSetting[0].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000";
		m_StationSetting[0].m_SetCmd.m_strHighQuality = "\u001Db\u0001";
		m_StationSetting[0].m_SetCmd.m_strLowQuality = "\u001Db\u0000";
		m_StationSetting[0].m_SetCmd.m_strCutter  = "\u001DV";
		m_StationSetting[0].m_SetCmd.m_strStamp	= null;
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[0]	= null;
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[1]	= null;
		m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
		m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
		
		// レシートステーションの紙送りコマンド
		m_StationSetting[0].m_SetCmd.m_strLineFeed = "\u001Bd";
		m_StationSetting[0].m_SetCmd.m_strUnitFeed = "\u001BJ";
		m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;
		m_StationSetting[0].m_SetCmd.m_strFontType = null;
		// スリップステーションのコマンド
		m_StationSetting[2].m_SetCmd.m_strFont = "\u001B!";
		m_StationSetting[2].m_SetCmd.m_strFontForDouble = null;
		m_StationSetting[2].m_SetCmd.m_strLineSpace = "\u001B3";
		m_StationSetting[2].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000";
		m_StationSetting[2].m_SetCmd.m_strHighQuality = "\u001BU\u0001";
		m_StationSetting[2].m_SetCmd.m_strLowQuality = "\u001BU\u0000";
		
		m_StationSetting[2].m_SetCmd.m_strCutter  = null;
		m_StationSetting[2].m_SetCmd.m_strStamp	= null;
		m_StationSetting[2].m_SetCmd.m_BitmapInfo[0]	= null;
		m_StationSetting[2].m_SetCmd.m_BitmapInfo[1]	= null;
		m_StationSetting[2].m_SetCmd.m_strTopLogo = "";
		m_StationSetting[2].m_SetCmd.m_strBottomLogo = "";
		// スリップステーションの紙送りコマンド
		m_StationSetting[2].m_SetCmd.m_strLineFeed = "\u001Bd";
		m_StationSetting[2].m_SetCmd.m_strUnitFeed = "\u001BJ";
		m_StationSetting[2].m_SetCmd.m_strReverseFeed = "\u001Be";
		m_StationSetting[2].m_SetCmd.m_strFontType   = null;
		
		// 両ステーションの強調コマンド
		m_StationSetting[0].m_SetCmd.m_strBold = "\u001BE";
		m_StationSetting[2].m_SetCmd.m_strBold    = "\u001B!";
		// 両ステーションの下線・色・反転コマンド
		m_StationSetting[0].m_SetCmd.m_strUnderLine = "\u001B-";		// レシート
		m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "\u001C-";
		m_StationSetting[2].m_SetCmd.m_strUnderLine	= "\u001B!";	// スリップ 
		m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble = "\u001C!";
		m_StationSetting[0].m_SetCmd.m_strColor = null;		// レシート
		m_StationSetting[0].m_SetCmd.m_strReverse = "\u001DB";
		m_StationSetting[2].m_SetCmd.m_strColor    = null;		// スリップ
		m_StationSetting[2].m_SetCmd.m_strReverse  = null;
		// 両ステーションの文字サイズコマンド
		m_StationSetting[0].m_SetCmd.m_strFontSize = "\u001D!";
		m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
		m_StationSetting[2].m_SetCmd.m_strFontSize    = "\u001B!";
		m_StationSetting[2].m_SetCmd.m_strFontSizeForDouble = null;
		// 両ステーションの位置揃えコマンド
		m_StationSetting[0].m_SetCmd.m_strAlignment = "\u001Ba";
		m_StationSetting[2].m_SetCmd.m_strAlignment    = "\u001Ba";
		// 両ステーションの左マージンコマンド
		m_StationSetting[0].m_SetCmd.m_strLeftMargin = "\u001DL";
		m_StationSetting[2].m_SetCmd.m_strLeftMargin    = "\u001DL";
		// 両ステーションの設定用紙切り替えコマンド
		m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = "\u001Bc1\u0002";
		m_StationSetting[2].m_SetCmd.m_strChangeSettigSheet    = "\u001Bc1\u0004";
		// 両ステーションの印字用紙選択コマンド
		m_StationSetting[0].m_SetCmd.m_strSelectSheet = "\u001Bc0\u0002";
		m_StationSetting[2].m_SetCmd.m_strSelectSheet    = "\u001Bc0\u0004";
		
		// サイズ計算のみに使用するコマンド
		m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
		m_StationSetting[2].m_SetCmd.m_strCharHeight    = null;

		// スリップステーション固有のコマンド
		if(m_bReverseEject){
			m_StationSetting[2].m_SetCmd.m_strReverseEject = "\u001BF\u0001";
		}
		else{
			m_StationSetting[2].m_SetCmd.m_strReverseEject = "\u001BF\u0000";
		}
		// モデル別のセットコマンド
		// レシートステーションコマンド詳細の機能初期設定
		m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;													// 「文字品質」、サポートしていない。
		m_StationSetting[0].m_SetCmd.m_iMaxFontWidth  = 8;								// 「一回の命令の文字幅の最大値」
		m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;								// 「一回の命令の文字高さの最大値」
		m_StationSetting[0].m_SetCmd.m_iMaxUnderLine  = 2;
		m_StationSetting[0].m_SetCmd.m_bKanji         = m_iKanjiType != 0 ? true : false;						// 「漢字かどうか」
		m_StationSetting[0].m_SetCmd.m_b2Color        = false;					// 「２色モードで動作中かどうか」
		m_StationSetting[0].m_SetCmd.resetAll();
		// スリップステーションコマンド詳細の機能初期設定
		m_StationSetting[2].m_SetCmd.m_bLetterQuality     = false;				// 「文字品質」、サポートしていない。
		m_StationSetting[2].m_SetCmd.m_iMaxFontWidth      = 2;	// 「一回の命令の文字幅の最大値」
		m_StationSetting[2].m_SetCmd.m_iMaxFontHeight     = 2;	// 「一回の命令の文字高さの最大値」
		m_StationSetting[2].m_SetCmd.m_iMaxUnderLine      = 1;
		m_StationSetting[2].m_SetCmd.m_bKanji = m_iKanjiType != 0 ? true : false;						// 「漢字かどうか」
		m_StationSetting[2].m_SetCmd.m_b2Color            = false;				// 「２色モードで動作中かどうか」
		m_StationSetting[2].m_SetCmd.resetAll();
		
		// 送信タイプ
		if (m_iPortType == 3) {
			if (!m_bInputWait) m_iTransmitType = 0;
			else m_iTransmitType = 1;
		}
		else m_iTransmitType = 2;
		// 各ステーションのステーションタイプ
		m_iStationType[0] = 1;
		m_iStationType[2] = 0;
		// ビットマップ座標ごとの、現在のビットマップタイプ
		// レシートステーション
		m_iCurrentBitmapType[0] = 3; 
		m_iCurrentSetBitmapType[0] = 128;
		m_StationSetting[0].m_SetCmd.m_iCapBitmap     = 131;	// 印刷属性+ダウンロード可能属性
		m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap  = 131;	// 印刷属性+１８０度ダウンロード可能属性
		m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 129;	// 印刷属性
		// スリップステーション
		m_iCurrentBitmapType[2] = 1;
		m_iCurrentSetBitmapType[2] = 128;
		m_StationSetting[2].m_SetCmd.m_iCapBitmap     	   	= 129;	// 印刷属性+ダウンロード可能属性
		m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap 	= 129;	// 印刷属性+１８０度ダウンロード可能属性
		m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 129;	// 印刷属性+横方向印字属性
		
		// すでにロゴが保存（DownLoad）されているか。
		m_bSetDownload[m_iStationType[0]] = false;
		m_bSetDownload[m_iStationType[2]] = false;
		
		// ＤＯＷＮＬＯＡＤで登録できる画像サイズの最大値（ドット）
		// レシートステーション
		m_iMaxDownloadWidth[0] = 255 ;
		m_iMaxDownloadHeight[0]= 48;
		m_iMaxDownloadSize[0]  = 1536  ;
		//スリップステーション
		m_iMaxDownloadWidth[2] = 255 ;
		m_iMaxDownloadHeight[2]= 255;
		m_iMaxDownloadSize[2]  = 404  ;
		
		m_bHalfToon		=  false;
	}
	
	// プロパティ初期化（商品が特定されないと、設定できないもの）
	protected void initVartieties() throws JposException {
		// 漢字区分に合わせて、サポートする文字セットの設定
		m_iKanjiType = m_PrinterInfo.getKanjiType();
		switch (m_iKanjiType) {
			case 0:
				m_strCharacterSetList = "437,850,858,860,863,865";
				m_iCapCharacterSet = 998;
				m_iCharacterSet = 437;		// 現在のキャラクタセット
				m_iCodePage = 0;
				break;
			case 1:
				m_strCharacterSetList = "437,850,858,860,863,865,932";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 932;		// 現在のキャラクタセット
				m_iCodePage = 6;
				break;
			case 2:
				m_strCharacterSetList = "437,850,858,860,863,865,936";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 936;		// 現在のキャラクタセット
				m_iCodePage = 7;
				break;
			case 3:
				m_strCharacterSetList = "437,850,858,860,863,865,950";
				m_iCapCharacterSet = 11;
				m_iCharacterSet = 950;		// 現在のキャラクタセット
				m_iCodePage = 8;
				break;
			default:
				break;
		}
				
		// ROMバージョンが古い場合、文字セットリストから一部を取り除く
		if (m_PrinterInfo.getRomVersion() < 0x0030) {
			int tmp = m_strCharacterSetList.indexOf("858,");
			if(tmp != -1){
				String str = m_strCharacterSetList.substring(0,tmp);
				str += m_strCharacterSetList.substring(tmp + 0x4);
				m_strCharacterSetList = str;
			}
		}
		
		if ((m_PrinterInfo.getRomVersion() >= 0x0060) && (m_iKanjiType == 0)) {
			// スリップ対応のための変数設定
			m_bCapSlpBarCode              = true;
			m_bCapSlpLeft90               = true;
			m_bCapSlpRight90              = true;
			m_iSlpSidewaysMaxChars		  = 902;	// 横方向印字時の最大行数
			m_iSlpSidewaysMaxLines		  = 400;	// 縦方向印字時の最大行数
			m_strSlpBarCodeRotationList   = "0,R90,L90,180";// 角度リスト
			m_strSlpBitmapRotationList    = "0,R90,L90,180";// 角度リスト
			m_StationSetting[2].setRotate180Infomation(true, true, true);
			m_StationSetting[2].setSidewayInfomation(true, false, true);
			m_iCapBarCodeStation          = 6;		// バーコード印字をサポートするステーション
			m_strSupportSymbology[2] = "101,102,103,104,106,107,108,109,110";// バーコードタイプリスト
			m_StationSetting[2].setLineInfomation(m_iSlpLineWidth, m_iLineSpacing[2], m_iSlpSidewaysMaxChars);
		}
	
		m_PrinterSetting.setCharacterSet(m_iCharacterSet);
		m_StationSetting[0].m_SetCmd.m_bKanji         = (m_iKanjiType != 0) ? true : false;						// 「漢字かどうか」
		m_StationSetting[2].m_SetCmd.m_bKanji = (m_iKanjiType != 0) ? true : false;						// 「漢字かどうか」
		
		if ((m_iTransmitType == 2) && (m_PrinterInfo.getRomVersion() < 0x0044)) {	// ROMバージョンが古い場合は送信タイプを切り替える
			if (!m_bInputWait) m_iTransmitType = 0;
			else  m_iTransmitType = 1;
		}
	}
	
	// ビットマップ種別の設定を処理する
	public synchronized void directIO(int cmd, int[] data, Object obj) throws JposException {
		checkOpenClaimEnable();
		switch (cmd) {
			case 110:	// ビットマップ設定
				int iMaxBitmapType = 3;
				if (data==null || data.length==0) {
					throw JposExceptionEx.getObject(106, 7002);
				}
				if ((data[0]>iMaxBitmapType)||(data[0]<0)) throw JposExceptionEx.getObject(106, 1006);
				if ( (data[0] & 1) == 1) {
					m_iCurrentSetBitmapType[0] = 128;
					m_iCurrentSetBitmapType[2] = 128;
				}
				else {
					m_iCurrentSetBitmapType[0] = 3;
					m_iCurrentSetBitmapType[2] = 1;
				}
				break;
			
			default:
				super.directIO(cmd, data, obj);
				break;
		}
			
	}
	
	// レシートステーションの文字フォント情報をセットするメソッド
    protected void setRecCharcterFontInfo() { 
		switch(m_iCharFontType[0]){
			case 0:
	    		m_iLineHeight[0] = 24;
	    		m_StationSetting[0].setCharcterInfomation(0xc, 0x18, 0x15);			
				break;		    		
			case 1:	    			
	    		m_iLineHeight[0] = 17;
	    		m_StationSetting[0].setCharcterInfomation(0x9, 0x11, 0x10);						
				break;
			default:
		}
    }
    
    // スリップステーションの文字フォント情報をセットするメソッド
    protected void setSlpCharcterFontInfo() { 
		switch(m_iCharFontType[2]){
			case 0:
				m_StationSetting[2].setCharcterInfomation(0x6, 0x9, 0x9);				
				break;
		}
    }
    
}
