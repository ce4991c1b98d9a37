package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.ICommForGetInfo;
import jp.co.calvanor.jpos180.ptr.info.GetFirmVersion;
import jp.co.calvanor.jpos180.ptr.info.GetHavePhotoID;
import jp.co.calvanor.jpos180.ptr.info.GetHaveValidation;
import jp.co.calvanor.jpos180.ptr.util.H6000IIPrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterConditionFactory;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.SettingCommandForSlip;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;

/**
 *  TM-H6000II専用の制御を行います。
 *
 */
public class H6000II extends H6000 {

protected int			m_iLastBitmapType		= 3;				// DirectIO111で白黒に戻すときにも、DirectIO110の最後の値を使う。
	
protected int			m_iKeepASB				= -1;				// スキャン中に保持するASBの変化
	
protected boolean		m_bHaveValidation		= false;			// バリデーションを持っている。
protected boolean		m_bOnSelectSlpForSlip	= false;			// 伝票検出時（伝票センサ）
protected boolean		m_bOnSelectSlpForValid	= false;			// 伝票検出時（バリデーションセンサ）

protected boolean		m_bOnPrintSlpForSlip	= false;			// 伝票印字位置（伝票センサ）
protected boolean		m_bOnPrintSlpForValid	= false;			// 伝票印字位置（バリデーションセンサ）

protected boolean		m_bOnValidTOF			= false;			// とじ代検出

protected boolean		m_bSlpDoubleStrike		= false;			// バリデーション複写指定
	
protected boolean		m_bHavePhotoID			= false;			// フォトIDを持っている。


/**
 * このクラスでは初期化だけ行います。
 */
public H6000II() {
	super();

	m_strDeviceServiceDescription = "TM-H6000II Printer JavaPOS Service Driver, Copyright(c) Acme Devices Ltd. 2001-2004";
	m_iDeviceServiceVersion 		= 1008103;
	m_strPhysicalDeviceDescription	= "Acme TM-H6000II Printer";
}
	
// Protected メソッド
/**
 * DeviceServiceのプロパティを設定します。
 */
protected void setCommonProperties() {
	super.setCommonProperties();
	
	if( m_b2Color ) {
		m_bCapRec2Color			= true;
		m_iCapRecColor			= 3;
	}
	else {
		m_bCapRec2Color			= false;							// 2色機能無
		m_iCapRecColor			= 1;
	}
}

/**
 * プリンタ固有の項目です。<BR>
 * 本タイプは、一部のプロパティ値が異なります。
 */
protected void setSpecificProperties() {
	super.setSpecificProperties();

	if( m_b2Color ) m_iRecSidewaysMaxChars	= 415;
	else			m_iRecSidewaysMaxChars	= 831;
}

protected void setJposSetting() {
	super.setJposSetting();
	
	// for Rec
	m_StationSetting[0].set2Color(m_b2Color);

	// コマンドの情報を設定します。
	m_StationSetting[0].m_SetCmd.m_strColor				= "\u001Br";
	m_StationSetting[0].m_SetCmd.m_b2Color				= m_b2Color;

	// NVRAMの設定
		// NVRAMデフォルトNVRAM設定
	if( m_bUsedNVRAM )	m_iNVRAM	= 0x1000400;
	else				m_iNVRAM	= 0;

		// コマンドに必要な情報を設定します。
	if( m_bUsedNewImageCommand ) {
			// Set
		m_StationSetting[0].m_SetCmd.m_iCapBitmap			= 0x0089 | m_iNVRAM;
		m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap 	= 0x0089 | m_iNVRAM;
		m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap	= 0x0089 | m_iNVRAM;
		// Current
		m_iCurrentBitmapType[0] 							= 8;
		m_iCurrentSetBitmapType[0]							= 0x80 | m_iNVRAM;
	}
	else {
			// Set
		m_StationSetting[0].m_SetCmd.m_iCapBitmap			= 0x008b | m_iNVRAM;
		m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap	= 0x008b | m_iNVRAM;
		m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap	= 0x008b | m_iNVRAM;
		// Current
		m_iCurrentSetBitmapType[0]							= 0x80 | m_iNVRAM;
	}
	// for Slp
	m_iCurrentSetBitmapType[2] 				 |= m_iNVRAM;
	m_StationSetting[2].m_SetCmd.m_iCapBitmap 			 |= m_iNVRAM;
	m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap	 |= m_iNVRAM;
	m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap	 |= m_iNVRAM;
}

// Package protected メソッド
/**
 * TM-H6000II特有のプロパティを設定します。
 */
protected void initVartieties() throws JposException {

	if( m_PrinterInfo.getHaveEP() ) m_bCapSlpBothSidesPrint	= true;	// 両面印字
	else				m_bCapSlpBothSidesPrint		= false;

	// 文字セットの設定（漢字/CODE/プロパティ）
	m_iKanjiType						= m_PrinterInfo.getKanjiType();
	setCharacterSetProperties(m_iKanjiType);				// 漢字か文字セットか
	m_PrinterSetting.setCharacterSet( m_iCharacterSet );	// 文字セットの設定
	
	m_StationSetting[0].m_SetCmd.m_bKanji	= (m_iKanjiType != 0);		// 漢字
	m_StationSetting[2].m_SetCmd.m_bKanji	= (m_iKanjiType != 0);
	if( m_iKanjiType == 0 ) m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110,201";
	
	// 拡張UIBセットがあるか
	m_bScanning = false;
	if( m_PrinterInfo instanceof GetHavePhotoID && ((GetHavePhotoID)m_PrinterInfo).getHavePhotoID() ) {
		m_bHavePhotoID		= true;
		((H6000IIPrinterCondition)m_ErrorCheck).setPhotoID( true );
	}
	if( m_PrinterInfo instanceof GetHaveValidation && ((GetHaveValidation)m_PrinterInfo).getHaveValidation() ) {
		m_bHaveValidation		= true;
		m_StationSetting[2].m_SetCmd							= new SettingCommandForSlip( m_StationSetting[2].m_SetCmd );
		((SettingCommandForSlip)m_StationSetting[2].m_SetCmd).m_strChangeSettigSheetForValidation = "\u001Bc1\u0008";
		((H6000IIPrinterCondition)m_ErrorCheck).setValidation( true );
	}

	// TM-H6000IIの場合は、コマンドでの通信条件を変える場合があるためチェックする。
	if( !(m_bHaveValidation || m_bHavePhotoID) ) {	// TM-H6000IIとしてのチェック
		if( m_iPortType == 2 ) {
			if( m_BaseCommPort instanceof ICommForGetInfo && m_PrinterInfo instanceof GetFirmVersion ) {
				String str = ((GetFirmVersion)m_PrinterInfo).getFirmVersion();
				int nIndex = str.indexOf( " " );
				if( new Double( str.substring(0, nIndex) ).doubleValue() < 7.1 ) {
					if( (((ICommForGetInfo)m_BaseCommPort).getUIBConfig() & 0xc) == 0x4 ) {
						// 旧ファームウェアの場合は送信方式とエラーオプションを変更する。
						m_iTransmitType = 1;
						m_iErrorOption &= ~1;
					}
				}
			}
		}
	}

}

/**
 * TM-H6000II固有のDirectIOコマンドを処理します。
 */
public synchronized void directIO( int iCommand, int pData[], Object pString ) throws JposException {
	checkOpenClaimEnable();

	// 共通コマンドの呼び出し
	switch( iCommand ) {
	case 110:
		super.directIO(iCommand, pData, pString);
		
		int iMax = 3;
		if(!(pData!=null && pData.length != 0)) throw JposExceptionEx.getObject(106, 7002);
		if( pData[0]>iMax || pData[0]<0 ) throw JposExceptionEx.getObject(106, 1006);
		m_iLastBitmapType					= pData[0];
		if( m_bUsedNewImageCommand ) {
				// Current
			m_iCurrentBitmapType[0] = 8;
		}
		else {
			m_iCurrentBitmapType[0] = 2;
		}
		if( (pData[0] & 0x0001) == 1 ) {
			m_iCurrentSetBitmapType[0]   = 0x80 | m_iNVRAM;
			m_iCurrentSetBitmapType[2]   = 0x80 | m_iNVRAM;
		}
		else {
			if( m_bUsedNewImageCommand ) {
				m_iCurrentSetBitmapType[0]   = 8 | m_iNVRAM;
			}
			else {
				m_iCurrentSetBitmapType[0]    = 2 | m_iNVRAM;
			}
			m_iCurrentSetBitmapType[2]     = 1 | m_iNVRAM;
		}
		if( m_iCurrentColorMode[0] != 0 ) {
			m_iCurrentBitmapType[0]      = 8;
			m_iCurrentSetBitmapType[0]   = 8 | m_iNVRAM;		// 自動
		}
		break;
	case 111:
		iMax = 3;
		if( !m_bCapRec2Color )		iMax = 1;
		if(!(pData!=null && pData.length != 0)) throw JposExceptionEx.getObject(106, 7002);
		if( pData[0]>iMax || pData[0]<0 ) throw JposExceptionEx.getObject(106, 1006);

		if( (pData[0] & 0x0001) == 1 )	m_bHalfToon = true;
		else							m_bHalfToon = false;
		if( (pData[0] & 0x0002) == 2 ) {// カラー
			m_iCurrentBitmapType[0] = 8;
			m_iCurrentSetBitmapType[0]   = 8 | m_iNVRAM;		// 自動
			m_iCurrentColorMode[0]		 = m_iColorMode;
		}
		else {
			m_iCurrentColorMode[0]		 = 0;
				// Systemの設定に従う。
			directIO(110, new int[]{m_iLastBitmapType}, null);
		}
		break;

/////
// とじ代
/////
	case 120:	// EPS_TM_SET_SHEET_MODE
		{
		if( !m_bHaveValidation ) throw JposExceptionEx.getObject(106, 1006);
		if(!(pData!=null && pData.length != 0)) throw JposExceptionEx.getObject(106, 7002);
		if( !(pData[0] == 0 || pData[0] == 1) ) {
			throw JposExceptionEx.getObject(106, 7002);
		}
		if( m_bOnSelectSlpForSlip || m_bOnSelectSlpForValid ) throw JposExceptionEx.getObject(106, "Invalid mode.");	// 伝票検出時は不可
		if( m_RotateData[2] != null || m_TransData[2] != null ) {
			throw JposExceptionEx.getObject(106, "Invalid mode.");
		}
		// 状態が同では無視する。
		if( pData[0] == 0 && m_bCapSlpFullslip ) return;
		if( pData[0] == 1 && !m_bCapSlpFullslip ) return;
		switch(pData[0]) {
		case 0:
			m_bCapSlpFullslip							= true;
			m_iSlpMaxLines								= 0;
			m_iSlpSidewaysMaxChars						= 704;
			checkSlipCondition(m_iASB, 24576);
			break;
		case 1:
			m_bCapSlpFullslip							= false;
			m_iSlpMaxLines								= 93;
			m_iSlpSidewaysMaxChars						= 93;
			checkSlipCondition(m_iASB, 96);
			break;
		}
		((H6000IIPrinterCondition)m_ErrorCheck).setSlipMode( pData[0] );
		m_StationSetting[2].setLineInfomation( m_iSlpLineWidth , m_iLineSpacing[2], m_iSlpSidewaysMaxChars );
		}
		break;
		/////
// ダブルストライク
/////
	case 900:	//EPS_TM_SET_SHEET_COMPOSITION
		if( !m_bHaveValidation ) throw JposExceptionEx.getObject(106, 1006);
		if(!(pData!=null && pData.length != 0)) throw JposExceptionEx.getObject(106, 7002);
		if( !(pData[0] == 0 || pData[0] == 1) ) {
			throw JposExceptionEx.getObject(106, 7002);
		}

		if( pData[0] == 1 ) m_bSlpDoubleStrike = true;
		else if( pData[0] == 0 ) m_bSlpDoubleStrike = false;
		break;

	default:
		super.directIO(iCommand, pData, pString);
		break;
	}
}

/**
 * 伝票モードのスリップへのバーコード印字では、引数をこのクラスでチェックします。
 */
public synchronized void printBarCode( int station, String data, int symbology, int height, int width, int alignment, int textPosition ) throws JposException {
	if( m_bCapSlpFullslip || station != 4 ) {	// wppr or スリップ以外は共通処理
		super.printBarCode(station, data, symbology, height, width, alignment, textPosition);
		return;
	}

	checkOpenClaimEnable();

	if( data == null ) {
		throw JposExceptionEx.getObject(106, 7002);
	}
	if( station != 2 && station != 4 ) {
		throw JposExceptionEx.getObject(106, 7001);
	}
	if(( station & m_iCapBarCodeStation ) != station) {
		throw JposExceptionEx.getObject(106, 1007);
	}

	int	iStationType = m_PrinterSetting.getStationIndex(station);
	if( (m_iOrgRotateMode[iStationType] & 0x1000) == 0 ) {						// スリップ回転印字中でない
		checkRotatePrint(station, m_iRotateSpecial, false, false, true);
	}
		// シンボルチェック
	checkSymbology( iStationType, symbology );
	
	int	iHeight	= 0;
	int iWidth = 0;
	if( height <= 0 ) throw JposExceptionEx.getObject(106, 7004);
	if( width <= 0  ) throw JposExceptionEx.getObject(106, 7005);
	if( alignment < 0 && ( alignment > -1 || alignment < -3 ) ) throw JposExceptionEx.getObject(106, 7006);
	if( alignment > 0 ) {
			// 位置が明確に範囲外の場合のみエラーとする。
		if( m_StationSetting[iStationType].m_SetCmd.m_strLeftMargin == null ) throw JposExceptionEx.getObject(106, 1006);
	}
	if( (alignment == -2 || alignment == -3) && m_StationSetting[iStationType].m_SetCmd.m_strAlignment == null ) throw JposExceptionEx.getObject(106, 1006);
	if( textPosition != -11 && textPosition != -12 && textPosition != -13 ) {
		throw JposExceptionEx.getObject(106, 7007);
	}

		// チェック
	if( textPosition != -11 ) iHeight	= m_StationSetting[iStationType].getCharHeight();
	
	if( height > (90 - iHeight) ) throw JposExceptionEx.getObject(106, 7004);
		// Base処理
	super.printBarCode(station, data, symbology, height, width, alignment, textPosition);
}

/**
 * バリデーションの複写指定時に、スリップの回転印字データを送信します。
 */
protected void sendRotateData( int iStationType, int iStation ) throws JposException {
	if( m_bHaveValidation && m_bSlpDoubleStrike && iStationType == 2 ) {
		ByteArray	byteArray = new ByteArray();

		byte		byteKJPrintingStart[] = new byte[0];
		if( m_bSetRotateData[ iStationType ] ) {				// 180度回転セット
			byte byteRotate[] 		= m_RotateData[ iStationType ].getRotateData();	// 回転イメージデータ
				// Raster
			int iWidth 				= m_StationSetting[iStationType].getLineWidth() * m_StationSetting[iStationType].getHPich();		
			int iHeight 			= m_RotateData[iStationType].m_iPageHeight * m_StationSetting[iStationType].getVPich();		
			if( iHeight != 0 ) {
					// 回転前紙送り
				int iFeedBefore = m_RotateData[iStationType].getFeedBeforePrint();
				if( iFeedBefore>0 )	byteArray.append(m_StationSetting[iStationType].m_SetCmd.getUnitFeedCommand(iFeedBefore*m_StationSetting[iStationType].getVPich()));// 上マージン送り	
				byte byteBitData[] 		= new byte[8];
					// Header
					if(m_iStationType[iStationType] == 1) {
						iHeight += 2;
						if( iHeight > (m_StationSetting[iStationType].getPageModeWidth()*m_StationSetting[iStationType].getVPich()) ) 
							iHeight = (m_StationSetting[iStationType].getPageModeWidth()*m_StationSetting[iStationType].getVPich());
					}
				byteBitData[0] =	0;
				byteBitData[1] =	0;
				byteBitData[2] =	0;
				byteBitData[3] =	0;
				byteBitData[4] =	((((iWidth % 256)>127))?(byte)((iWidth % 256)-256):(byte)(iWidth % 256)); // width
				byteBitData[5] =	(byte)((iWidth / 256));
				byteBitData[6] =	((((iHeight % 256)>127))?(byte)((iHeight % 256)-256):(byte)(iHeight % 256)); // height
				byteBitData[7] =	(byte)((iHeight / 256));
					// ★ビットマップ画像
				byteArray.append("\u001BL\u001BT");
				if( m_iRotateMode[iStationType] == 258 ) {		// 上
					byteArray.append(1);
				}
				else {															// 下
					byteArray.append(3);
				}
				byteArray.append("\u001BW");
				byteArray.append(byteBitData);
				byteArray.append("\u001D$\u0000\u0000");
			byteArray.append(m_PrinterSetting.getCharacterSetCommand( m_StartRotateTransmitInfo[ iStationType ].getCharacterSet() ) );
			byteArray.append(m_StationSetting[iStationType].m_SetCmd.getFontCommand( m_StartRotateTransmitInfo[ iStationType ].getFont() ) );					// フォント
			byteArray.append(m_StationSetting[iStationType].m_SetCmd.getLineSpaceCommand( m_StartRotateTransmitInfo[ iStationType ].getLineSpace() * m_StationSetting[iStationType].getHPich()));	// 行間
			byteArray.append(m_StationSetting[iStationType].m_SetCmd.getCharHeightCommand( m_StartRotateTransmitInfo[ iStationType ].getCharHeight() ) );						// 文字高さ
			byteArray.append(m_StationSetting[iStationType].m_SetCmd.getLetterQualityCommand( m_StartRotateTransmitInfo[ iStationType ].getLetterQuality() ) );					// Dジタル高画質
			byteArray.append(byteRotate);
			byteArray.append(m_StationSetting[iStationType].m_SetCmd.getBoldCommand(true));
			byteArray.append((byte)0x0C);
			byteArray.append(m_StationSetting[iStationType].m_SetCmd.getBoldCommand(false));
			byteArray.append("\u001BS");
			// 回転後紙送り
			int iFeedAfter = m_RotateData[iStationType].getFeedAfterPrint();
			if( iFeedAfter>0 ) byteArray.append(m_StationSetting[iStationType].m_SetCmd.getUnitFeedCommand(iFeedAfter*m_StationSetting[iStationType].getVPich()));   // 手前マージン送り
			}

			byteArray.append(m_PrinterSetting.getCharacterSetCommand());
			byteArray.append(m_StationSetting[iStationType].m_SetCmd.getFontCommand(m_iCharFontType[iStationType]));						// フォント
			byteArray.append(m_StationSetting[iStationType].m_SetCmd.getLineSpaceCommand(m_iLineSpacing[iStationType]*m_StationSetting[iStationType].getVPich()));					// 行間
			byteArray.append(m_StationSetting[iStationType].m_SetCmd.getCharHeightCommand(m_iLineHeight[iStationType]));					// 文字高さ
			byteArray.append(m_StationSetting[iStationType].m_SetCmd.getLetterQualityCommand(m_bLetterQuality[iStationType]));					// Digital 高品質
		}
		// for ZeroDataのチェック/
		if( m_TransData[iStationType] != null ) {	// 印字データあり
			byte bData[] 	= checkTransactionCondition(iStationType, iStation);
			m_TransData[iStationType].setProperties(m_iCodePage, m_iMapMode, m_StationSetting[iStationType].getCanCR(), m_iRecLinesToPaperCut, iStation == 259);
			byteArray.append(bData);
			if( byteArray.getBytes().length != 0 ) {
				// 前コマンドありの場合先頭にLF（空行対応）
				if( m_TransData[iStationType].getCursor() != 0 ) {
					byteArray.insert(0, 0x0a);
					m_TransData[iStationType].setCursor(0);
				}
				m_TransData[iStationType].setData(byteArray.getBytes());	
			}
		}
		else		// 空データは送信しない。
		if( byteArray.getBytes().length != 0 ) {
			TransmitInfo Trans[]	= {m_StartRotateTransmitInfo[iStationType]};
			TransmitInfo transEnd[]	= new TransmitInfo[1];
			transEnd[0]				= getTransmitInfo(iStationType);
			transEnd[0].setMustFeed( true );
				// 出力実行
			OutputInfo outputInfo	= new OutputInfo(((iStationType == 2)?4:2),	// Station
												 byteArray.getBytes(),			// Data
												 m_iTransmitType, 				// Type
												 Trans,							// 180度回転時のトランザクション情報
												 transEnd,						// 終了時のトランザクション情報
												 m_bAsyncMode,					// 非同期モードか
												 false,							
												 true,							// 終了時にステータス処理
												 true);
			try {
				dataOutput(outputInfo);			
			}
			catch(JposException e ) {
				// リトライできるようにもとに戻す。
				m_RotateData[iStationType].undoRotateData();
				throw e;
			}
				// 画像データ、フォントを送ったので、内部、プリンタともに必要により変更フラグを有効にします。
			m_RotateData[iStationType].flushRotateData();				
		}
		// 回転終了
		m_StartRotateTransmitInfo[iStationType]	= null;
		m_RotateData[iStationType]				= null;
	}
	else {
		super.sendRotateData(iStationType, iStation);
	}
}

/**
 * とじ代モードでとじ代検出中は、挿入開始を不可とします。
 *
 * @param order 挿入開始の指定
 * @throws JposException
 */
protected void actualBeginInsertion( int order ) throws JposException {
	if( m_bHaveValidation && m_bCapSlpFullslip && m_bOnValidTOF) {	// とじ代モード時は不可
		throw JposExceptionEx.getObject(106, "Invalid mode.");
	}
	super.actualBeginInsertion(order);
}

protected void checkSlipPaperForInsertion() throws JposException {
	if( m_bHaveValidation && m_bCapSlpFullslip && m_bOnValidTOF) {	// とじ代モード時は不可
		throw JposExceptionEx.getObject(106, "Invalid mode.");
	}
	super.checkSlipPaperForInsertion();
}

protected void actualEndInsertion() throws JposException {
	// 流用ベースの処理
	if( !m_bHaveValidation ) {
		super.actualEndInsertion();
		return;
	}
	
	if( !m_bOnSelectSlp && !m_bOnSlpPrint ) {
		ByteArray byteArray;
		if( m_bCapSlpFullslip )	byteArray = new ByteArray("\u001Bc0\u0004");
		else					byteArray = new ByteArray("\u001Bc0\u0008");
	
		try {
			TransmitInfo transEnd[]	= new TransmitInfo[1];
			transEnd[0]				= new TransmitInfo();
			transEnd[0].setMustFeed( true );
				// 出力実行
			OutputInfo outputInfo	= new OutputInfo(0,						// Station
												 byteArray.getBytes(),		// Data
												 0,							// Type
												 transEnd,
												 false,
												 false,
												 true,
												 true);
			dataOutput(outputInfo);

		}
		catch( JposException e ) {	// 失敗
			int				iErrorCode[]	= new int[1];
			String			productCode[]	= {new String()};
			int ecode = m_ErrorCheck.checkError(m_iCurrentStation, iErrorCode, productCode, 1);
			if( ecode != 0 ) throw JposExceptionEx.getObject(ecode, iErrorCode[0], productCode[0] );
			throw e;													// 不明なので呼び出し元にThrowする。
		}	
	}


	int iSlipCheck = checkSlipForm();		// 用紙検出	
	
	if( iSlipCheck != 0 ) {					// エラー
		cancelInsertMode();
		int iErrorCode[] 		= new int[1];
		String productCode[]	= {new String()};
		int nSB					= m_ErrorCheck.checkError(m_iCurrentStation,  iErrorCode, productCode,  1);		// ステータスの取得
		
		if( iSlipCheck == 1 ) {
				throw JposExceptionEx.getObject(114, 204, "A form is not inserted in the slip station.");
		}
		if( m_bPowerOff ) {	// 電源断検出
			throw JposExceptionEx.getObject(108, "The device is busy or off-line.");
		}
		else if( iSlipCheck == 2 && nSB != 0 ) {	// 状態異常発生	
			throw JposExceptionEx.getObject(nSB, iErrorCode[0], productCode[0] );
		}
		else {
			throw JposExceptionEx.getObject(114, 204, "A form is not inserted in the slip station." );
		}
	}
	m_iSlpPrintSide = 1;
	
	return;
}

/**
 * スキャン状態を設定します。スキャン終了時は、保持したステータスでスリップの状態を更新します。
 */
public void setScanning(boolean bScanning) {
	m_bScanning = bScanning;
	if( !m_bScanning ) {
		checkSlipCondition(m_iASB, 0 );
	}
}

/**
 * ASBからスリップの状態を更新します。
 * スキャン中は、ステータスの変化を保持するだけで何もしない。
 */
protected void checkSlipCondition( int bStatus, int bStatusBefor ) {

	if( m_bScanning ) {
		if( m_iKeepASB == -1 )	m_iKeepASB = bStatus ^ bStatusBefor;
	}
	else {
		if( m_iKeepASB != -1 )	bStatusBefor = bStatus ^ m_iKeepASB;
		m_iKeepASB = -1;
		
		if( m_bHaveValidation ) {	// Validation
			checkSlipConditionSub(bStatus, bStatusBefor);		// 独自
			if( m_bOnPrintSlpForSlip || m_bOnPrintSlpForValid )	m_iCurrentStation = 4;		// 印字位置のみ
		}
		else {								// Basic
			super.checkSlipCondition( bStatus, bStatusBefor );
		}
	}
}

/**
 * 独自の処理
 */
protected void checkSlipConditionSub( int bStatus, int bStatusBefor ) {
	m_bOnSelectSlpForSlip	= (bStatus & 0x01) == 0;
	m_bOnPrintSlpForSlip	= (bStatus & 0x02) == 0;
	m_bOnSelectSlpForValid	= (bStatus & 0x04) == 0;
	m_bOnPrintSlpForValid	= (bStatus & 0x08) == 0;
	m_bOnValidTOF			= (bStatus & 0x20) == 0;

	if( m_bCapSlpFullslip ) {
		super.checkSlipCondition( bStatus, bStatusBefor );
		return;
	}
	
	// スリップ(OnSelectSlpはスリップ選択のステータス(0:選択中1:非選択))
	if( ((bStatusBefor & 0x04) == 0x04) ) {
		if( (bStatus & 0x04) == 0x04 ) {
			m_bOnSelectSlp = false;
		}
		else {
			m_bOnSelectSlp = true;
			m_bRetryBeginRemoval = false;
		}
	}

	// Slip Print Drive  スリップ印字ステータス(0:スリップ印字位置へ移動済1:移動していない)
	if( ((bStatusBefor & 0x08) == 0x08) ) {
		if( (bStatus & 0x08) == 0x08 ) 	// 移動していない
			m_bOnSlpPrint	= false;
		else {
			m_bOnSlpPrint	= true;
			m_iCurrentStation = 4;
			m_iSlpPrintSide = 1;
		}
	}

	//　紙検出(小文字はドライバの内部フラグ)
	if( !m_bOnSlpPrint && m_bOnSelectSlp ) {
		if( !m_bOnOffLine ) {	// Station OFF
			m_bOnOffLine = true;
		}
	}
	else if( m_bOnOffLine && ((bStatus & 0x8000000) == 0) ) {
		m_bOnOffLine = false;
	}

	// TOF/BOF
	if( (bStatusBefor & 0x20) == 0x20 ) {
		if( (bStatus & 0x20) == 0x20 ) {
			m_bOnSlpTOF		= false;
			m_bOnSlpBOF		= false;
		}
		else {
			m_bOnSlpTOF		= true;
			m_bOnSlpBOF		= true;
		}
	}
	
	/////////////////// スリップペーパー関係//////////////////////
	boolean bOnSlpEmpty   = m_bSlpEmpty;
	boolean bOnSlpNearEnd = m_bSlpNearEnd;
	if( m_bSlpEmpty ) {												// 紙切れ
		if( (bStatus & 0x20) == 0 ) {
			if( (bStatusBefor & 0x20) != 0 ) m_bSlpEmpty = false;
		}
	} else{
		if( m_bPrintingSlip )	// 印字中
		{
			// スリップ挿入直後は以下の条件で真になるため、印字指示中のみこの処理を行う様にした
			if( ((bStatusBefor & 0x08) == 0x08) &&
				((bStatus	   & 0x08) == 0x08) && !m_bEjectingSlip)
			{
				// 印字中に伝票が印字位置から外れた場合
				m_bSlpEmpty = true;
				setSlipNeedFeed( false );
				if( m_TransmitResponse != null ) m_TransmitResponse.setResponse(0, 2);
				// 印字中に紙切れとなった場合はバッファクリアを行う。
				if( m_bDeviceEnabled && m_iPortType != 3 ) sendBufferClearForUSB(true);
				m_bPrintingSlip = false;
			}
		}
		else																// 上記以外の場合
		{
			if( !m_bOnSelectSlp && !m_bMicrMode ) {
				if( ((bStatus 	   & 0x800) == 0) && ((bStatusBefor & 0x800) == 0x800) ) {
					m_bSlpEmpty = true;
				}
				else if( ((bStatus & 0x20) == 0x20) && ((bStatusBefor & 0x20) == 0x20 ) ) {
					m_bSlpEmpty = true;
				}
			}
			else {
				if( (bStatus & 0x6040) == 0x6040 ) {
					if( !m_bOnSlpPrint ) m_bSlpEmpty = true;
				}
			}
		}
	}

	// スリップ残量ステータスチェック
	if( m_bOnSlpPrint ) { // スリップ印字中
		if( !m_bOnSlpTOF )	// TOF非検出
			m_bSlpNearEnd = true;
		else
			m_bSlpNearEnd = false;
	}

	// スリップ用紙ステータス変化通知
	if( m_bSlpEmpty ) {
		if( !bOnSlpEmpty || bStatusBefor == -1 ) {	// 紙切れ状態へ変化時
			m_bSlpNearEnd = false;
			if( m_bCapSlpEmptySensor && m_bDeviceEnabled ) {
				addEventObject(new StatusUpdateEvent(m_EventSource, 27));
			}
		}
	}
	else {
		if( m_bSlpNearEnd ) {
			if( !bOnSlpNearEnd || bStatusBefor == -1 ) {
				if( m_bDeviceEnabled && m_bCapSlpNearEndSensor ) {
					addEventObject(new StatusUpdateEvent(m_EventSource, 28));
				}
			}
		}
		else  {
			if( bOnSlpEmpty || bOnSlpNearEnd || bStatusBefor == -1 ) {
				if( m_bDeviceEnabled && (m_bCapSlpEmptySensor || m_bCapSlpNearEndSensor) ) {
					addEventObject(new StatusUpdateEvent(m_EventSource, 29));
				}
			}
		}
	}

	if( !m_bOnSelectSlp && !m_bOnSlpTOF ) { 
		if(m_iCurrentStation == 4) {
			m_iCurrentStation = 2;
			m_iSlpPrintSide   = 0;
		}
	}
}

/**
 * JPOSエントリを読み取ります。
 */
protected void readJposEntry(String str) {
	super.readJposEntry(str);

	// 初期化
	m_ErrorCheck			= PrinterConditionFactory.getInstance( m_strPhysicalDeviceName );
	
}

/**
 * プリンタからの入力イベントを処理します。
 */
public void dataUpdate( PrinterInputEvent pinputEvent ) {
	if( pinputEvent.getKind() == 8 ) {
		if( !m_bClaimed )	return;	// Claimされていない。
	
		byte byteData[] = pinputEvent.getData();
		if( byteData[0]== (byte)'7' && byteData[1]== (byte)'#' ) {			// プリンタイニシャライズして見ます。
			if( m_bHavePhotoID ) {	// フォトIDのみ
					// 印字できないキューの処理
				m_PrinterTransInfo.resetAllCursorPosition();

				// メモリに残っている部分は、クリアします。
				if( m_iPortType == 0 || m_iPortType == 2 ) {
					try {
						m_BaseCommPort.clearWriteData( this );
					}
					catch( CommControlException e ) {}
					m_OutputData.initializePrinter();
				}
			}
			else
				super.dataUpdate( pinputEvent );
		}
		else if( byteData[0]== (byte)'7' && byteData[1]== (byte)'%' ) {	// プリンタイニシャライズするのみ
			if( m_bHavePhotoID ) {
				m_OutputData.initializePrinter();
			}

			super.dataUpdate( pinputEvent );
		}
		else
			super.dataUpdate( pinputEvent );
	}
	else {
		super.dataUpdate( pinputEvent );
	}
}

/**
 * スリップorバリデーションの使い分けがある場合のオーバロード
 */
public void setSlipConfigration(int iOption) {

	if( m_bHaveValidation ) return;
	
	super.setSlipConfigration(iOption);
	
	if( m_StationSetting[2].m_SetCmd.m_iCapBitmap !=0 ) {
		m_StationSetting[2].m_SetCmd.m_iCapBitmap 			|= m_iNVRAM;
		m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap	|= m_iNVRAM;
		m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap	|= m_iNVRAM;
	}
}

/**
 * 指定されたPropertyを変更します。
 */
protected void updateStatisticsProperties() {
	// 拡張UIB
	if( m_PrinterInfo instanceof GetHaveValidation && ((GetHaveValidation)m_PrinterInfo).getHaveValidation() == true ) {
		m_Statistics.updateProp(m_strCategory, 2011,  "Retrieve", 	false);
		m_Statistics.updateProp(m_strCategory, 2011,  "Update",   	false);
		m_Statistics.updateProp(m_strCategory, 2011,  "Reset",   		false);
		
		m_Statistics.updateProp(m_strCategory, 2012,  "Retrieve", 	false);
		m_Statistics.updateProp(m_strCategory, 2012,  "Update",   	false);
		m_Statistics.updateProp(m_strCategory, 2012,  "Reset",   		false);
	}
}

}
