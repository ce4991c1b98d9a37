package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.ptr.util.BitmapInfo;
import jp.co.calvanor.jpos180.ptr.util.DownloadBitmap;
import jp.co.calvanor.jpos180.ptr.util.ImageData;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;

public class U950 extends BasePrinterService {
	public U950() {
		super.m_bASBSupport = true;
		// station index 0: receipt, 1: journal, 2: slip
		super.m_StationSetting[0]			= new StationSetting(2);
		super.m_StationSetting[1]		= new StationSetting(1);
		super.m_StationSetting[2]			= new StationSetting(4);
	    super.m_PrinterTransInfo.m_TransmitInfo[0]	= new TransmitInfo();
	    super.m_PrinterTransInfo.m_TransmitInfo[1]	= new TransmitInfo();
	    super.m_PrinterTransInfo.m_TransmitInfo[2]	= new TransmitInfo();
		m_strDeviceServiceDescription	= "";
		m_iDeviceServiceVersion = 1008103;
		m_strPhysicalDeviceDescription	= "";

		super.m_iPtrStations			= 7;
		super.m_iCapBitmapStation		= 6;
		super.m_iCapBarCodeStation		= 0;
	}

	protected void setCommonProperties() {
		super.setCommonProperties();

		super.m_bCapConcurrentJrnRec	= true;
		super.m_bCapCoverSensor			= true;
		super.m_bCapTransaction			= true;
		
		super.m_bCapJrnBold				= true;
		super.m_bCapJrnDhigh			= true;
		super.m_bCapJrnDwide			= true;
		super.m_bCapJrnDwideDhigh		= true;
		super.m_bCapJrnEmptySensor		= true;
		super.m_bCapJrnNearEndSensor	= true;
		super.m_bCapJrnPresent			= true;
		super.m_bCapJrnUnderline		= true;
		super.m_iCapJrnColor			= 1;
		
		super.m_bCapRecPresent			= true;
		super.m_bCapRecBitmap			= true;
		super.m_bCapRecBold				= true;
		super.m_bCapRecDhigh			= true;
		super.m_bCapRecDwide			= true;
		super.m_bCapRecDwideDhigh		= true;
		super.m_bCapRecEmptySensor		= true;
		super.m_bCapRecNearEndSensor	= true;
		super.m_bCapRecPapercut			= true;
		super.m_bCapRecRotate180		= true;
		super.m_bCapRecStamp			= true;
		super.m_bCapRecUnderline		= true;
		super.m_iCapRecColor			= 1;

		super.m_bCapSlpBitmap			= true;
		super.m_bCapSlpBold				= true;
		super.m_bCapSlpDhigh			= true;
		super.m_bCapSlpDwide			= true;
		super.m_bCapSlpDwideDhigh		= true;
		super.m_bCapSlpEmptySensor		= true;
		super.m_bCapSlpFullslip			= true;
		super.m_bCapSlpNearEndSensor	= true;
		super.m_bCapSlpPresent			= true;
		super.m_bCapSlpRotate180		= true;
		super.m_bCapSlpUnderline		= true;
		super.m_iCapSlpColor			= 1;
	}
	
	protected void setSpecificProperties() {
		switch (super.m_iKanjiType) {
		case 0:
			super.m_strCharacterSetList	= "437,850,858,860,863,865";
			super.m_iCapCharacterSet		= 998;
			super.m_iCharacterSet			= 437;
			super.m_iCodePage			= 0;
			super.m_bCapRecStamp			= false;
			break;
		case 1:
			super.m_strCharacterSetList	= "437,850,858,860,863,865,932";
			super.m_iCapCharacterSet		= 11;
			super.m_iCharacterSet			= 932;
			super.m_iCodePage			= 6;
			break;
		case 2:
			super.m_strCharacterSetList	= "437,850,858,860,863,865,936";
			super.m_iCapCharacterSet		= 11;
			super.m_iCharacterSet			= 936;
			super.m_iCodePage			= 7;
			break;
		case 3:
			super.m_strCharacterSetList	= "437,850,858,860,863,865,950";
			super.m_iCapCharacterSet		= 11;
			super.m_iCharacterSet			= 950;
			super.m_iCodePage			= 8;
			break;
		}
		
		super.m_iLineChars[1]			= 30;
		super.m_strJrnLineCharsList	= "30,40";
		super.m_iLineHeight[1]			= 9;
		super.m_iLineSpacing[1]		= 12;
		super.m_iJrnLineWidth					= 180;
		
		super.m_iLineChars[2]			= 66;
		super.m_strSlpLineCharsList		= "66";
		super.m_iLineHeight[2]			= 9;
		super.m_iLineSpacing[2]		= 12;
		super.m_iSlpLineWidth			= 400;
		super.m_iSlpLinesNearEndToEnd		= 153;
		super.m_strSlpBitmapRotationList		= "0,180";
		
		super.m_iLineChars[0]			= 30;
		super.m_strRecLineCharsList		= "30,40";
		super.m_iLineHeight[0]			= 9;
		super.m_iLineSpacing[0]		= 12;
		super.m_iRecLineWidth				= 180;
		super.m_iRecLinesToPaperCut		= 123;
        
        super.m_strRecBarCodeRotationList	= "0,R90,L90,180";
        super.m_strRecBitmapRotationList	= "0,R90,L90,180";
	}

	protected void setJposSetting() {
		super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
		super.m_PrinterSetting.setInternational(false);
		super.m_PrinterSetting.setStopPrintingSensor(0x2C);

        super.m_StationSetting[1].set2Color(false);
        super.m_StationSetting[1].setCharcterInfomation(6,9,9);
        super.m_StationSetting[1].setDPIInfomation(72,75,2,2);
        super.m_StationSetting[1].setLetterQuality(false);
        super.m_StationSetting[1].setLineChars(0);
        super.m_StationSetting[1].setLineInfomation(super.m_iJrnLineWidth,super.m_iLineSpacing[1],0);
        super.m_StationSetting[1].setPaperSize(super.m_iPaperSize);
        super.m_StationSetting[1].setRotate180Infomation(false,false,false);
        super.m_StationSetting[1].setSidewayInfomation(false,false,false);
        super.m_StationSetting[1].setDoubleCharcterInfomation(8,16,16);
        super.m_StationSetting[1].setCanCR(true);
        super.m_StationSetting[1].setFontSize(0,6,9,9);
        
        super.m_StationSetting[2].set2Color(false);
        super.m_StationSetting[2].setCharcterInfomation(6,9,9);
        super.m_StationSetting[2].setDPIInfomation(72,75,2,2);
        super.m_StationSetting[2].setLetterQuality(false);
        super.m_StationSetting[2].setLineChars(0);
        super.m_StationSetting[2].setLineInfomation(super.m_iSlpLineWidth,super.m_iLineSpacing[2],super.m_iSlpSidewaysMaxChars);
        super.m_StationSetting[2].setPaperSize(super.m_iPaperSize);
        super.m_StationSetting[2].setRotate180Infomation(true,false,true);
        super.m_StationSetting[2].setSidewayInfomation(false,false,false);
        super.m_StationSetting[2].setDoubleCharcterInfomation(8,16,16);
        super.m_StationSetting[2].setCanCR(true);
        super.m_StationSetting[2].setFontSize(0,6,9,9);
        
        super.m_StationSetting[0].set2Color(false);
        super.m_StationSetting[0].setCharcterInfomation(6,9,9);
        super.m_StationSetting[0].setDPIInfomation(72,75,2,2);
        super.m_StationSetting[0].setLetterQuality(false);
        super.m_StationSetting[0].setLineChars(0);
        super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth,super.m_iLineSpacing[0],super.m_iRecSidewaysMaxChars);
        super.m_StationSetting[0].setPaperSize(super.m_iPaperSize);
        super.m_StationSetting[0].setRotate180Infomation(true,false,true);
        super.m_StationSetting[0].setSidewayInfomation(false,false,false);
        super.m_StationSetting[0].setDoubleCharcterInfomation(8,16,16);
        super.m_StationSetting[0].setCanCR(true);
        super.m_StationSetting[0].setFontSize(0,6,9,9);
        
        super.m_PrinterTransInfo.setSameLetterQuality(true);

 		super.m_StationSetting[0].m_SetCmd.m_strFont				= "\u001B!";
		super.m_StationSetting[0].m_SetCmd.m_strFontForDouble		= null;
		super.m_StationSetting[0].m_SetCmd.m_strLineSpace				= "\u001B3";
		super.m_StationSetting[0].m_SetCmd.m_strBasePich				= "\u001DP\u0000\u0000";
		super.m_StationSetting[0].m_SetCmd.m_strHighQuality				= "\u001BU\u0001";
		super.m_StationSetting[0].m_SetCmd.m_strLowQuality				= "\u001BU\u0000";
		super.m_StationSetting[0].m_SetCmd.m_strCutter					= "\u001DV";
		super.m_StationSetting[0].m_SetCmd.m_strStamp					= "\u001Bo";
		super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[0]			= null;
		super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[1]	= null;
		super.m_StationSetting[0].m_SetCmd.m_strTopLogo					= "";
		super.m_StationSetting[0].m_SetCmd.m_strBottomLogo				= "";
		super.m_StationSetting[0].m_SetCmd.m_strLineFeed					= "\u001Bd";
		super.m_StationSetting[0].m_SetCmd.m_strUnitFeed					= "\u001BJ";
		super.m_StationSetting[0].m_SetCmd.m_strReverseFeed				= "\u001Be";
		super.m_StationSetting[0].m_SetCmd.m_strFontType					= null;
		super.m_StationSetting[0].m_SetCmd.m_strBold					= "\u001B!";
		super.m_StationSetting[0].m_SetCmd.m_strUnderLine				= "\u001B!";
		super.m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble		= "\u001C!";
		super.m_StationSetting[0].m_SetCmd.m_strColor					= null;
		super.m_StationSetting[0].m_SetCmd.m_strReverse					= null;
		super.m_StationSetting[0].m_SetCmd.m_strFontSize				= "\u001B!";
		super.m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble			= "\u001C!";
		super.m_StationSetting[0].m_SetCmd.m_strAlignment				= "\u001Ba";
		super.m_StationSetting[0].m_SetCmd.m_strLeftMargin				= null;
		super.m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet			= "\u001Bc1\u0002";
		super.m_StationSetting[0].m_SetCmd.m_strSelectSheet				= "\u001Bc0\u0002";
		super.m_StationSetting[0].m_SetCmd.m_strCharHeight				= null;
		super.m_StationSetting[0].m_SetCmd.m_bLetterQuality				= false;
		super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth				= 2;
		super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight				= 2;
		super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine				= 1;
		super.m_StationSetting[0].m_SetCmd.m_bKanji						= ((m_iKanjiType!=0)?true:false);
		super.m_StationSetting[0].m_SetCmd.m_b2Color						= false;

		super.m_StationSetting[0].m_SetCmd.resetAll();

		super.m_StationSetting[1].m_SetCmd.m_strFont					= "\u001B!";
		super.m_StationSetting[1].m_SetCmd.m_strFontForDouble			= null;
		super.m_StationSetting[1].m_SetCmd.m_strLineSpace				= "\u001B3";
		super.m_StationSetting[1].m_SetCmd.m_strBasePich				= "\u001DP\u0000\u0000";
		super.m_StationSetting[1].m_SetCmd.m_strHighQuality				= "\u001BU\u0001";
		super.m_StationSetting[1].m_SetCmd.m_strLowQuality				= "\u001BU\u0000";
		super.m_StationSetting[1].m_SetCmd.m_strCutter					= null;
		super.m_StationSetting[1].m_SetCmd.m_strStamp					= null;
		super.m_StationSetting[1].m_SetCmd.m_BitmapInfo[0]			= null;
		super.m_StationSetting[1].m_SetCmd.m_BitmapInfo[1]	= null;
		super.m_StationSetting[1].m_SetCmd.m_strTopLogo					= "";
		super.m_StationSetting[1].m_SetCmd.m_strBottomLogo				= "";
		super.m_StationSetting[1].m_SetCmd.m_strLineFeed				= "\u001Bd";
		super.m_StationSetting[1].m_SetCmd.m_strUnitFeed				= "\u001BJ";
		super.m_StationSetting[1].m_SetCmd.m_strReverseFeed				= "\u001Be";
		super.m_StationSetting[1].m_SetCmd.m_strFontType				= null;
		super.m_StationSetting[1].m_SetCmd.m_strBold					= "\u001B!";
		super.m_StationSetting[1].m_SetCmd.m_strUnderLine				= "\u001B!";
		super.m_StationSetting[1].m_SetCmd.m_strUnderLineForDouble		= "\u001C!";
		super.m_StationSetting[1].m_SetCmd.m_strColor					= null;
		super.m_StationSetting[1].m_SetCmd.m_strReverse					= null;
		super.m_StationSetting[1].m_SetCmd.m_strFontSize				= "\u001B!";
		super.m_StationSetting[1].m_SetCmd.m_strFontSizeForDouble		= "\u001C!";
		super.m_StationSetting[1].m_SetCmd.m_strAlignment				= "\u001Ba";
		super.m_StationSetting[1].m_SetCmd.m_strLeftMargin				= null;
		super.m_StationSetting[1].m_SetCmd.m_strChangeSettigSheet			= "\u001Bc1\u0001";
		super.m_StationSetting[1].m_SetCmd.m_strSelectSheet				= "\u001Bc0\u0001";
		super.m_StationSetting[1].m_SetCmd.m_strCharHeight				= null;
		super.m_StationSetting[1].m_SetCmd.m_bLetterQuality				= false;
		super.m_StationSetting[1].m_SetCmd.m_iMaxFontWidth				= 2;
		super.m_StationSetting[1].m_SetCmd.m_iMaxFontHeight				= 2;
		super.m_StationSetting[1].m_SetCmd.m_iMaxUnderLine				= 1;
		super.m_StationSetting[1].m_SetCmd.m_bKanji					= ((m_iKanjiType!=0)?true:false);
		super.m_StationSetting[1].m_SetCmd.m_b2Color					= false;
		
		super.m_StationSetting[1].m_SetCmd.resetAll();

 		super.m_StationSetting[2].m_SetCmd.m_strFont					= "\u001B!";
		super.m_StationSetting[2].m_SetCmd.m_strFontForDouble			= null;
		super.m_StationSetting[2].m_SetCmd.m_strLineSpace				= "\u001B3";
		super.m_StationSetting[2].m_SetCmd.m_strBasePich				= "\u001DP\u0000\u0000";
		super.m_StationSetting[2].m_SetCmd.m_strHighQuality				= "\u001BU\u0001";
		super.m_StationSetting[2].m_SetCmd.m_strLowQuality				= "\u001BU\u0000";
		super.m_StationSetting[2].m_SetCmd.m_strCutter					= null;
		super.m_StationSetting[2].m_SetCmd.m_strStamp					= null;
		super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[0]			= null;
		super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[1]	= null;
		super.m_StationSetting[2].m_SetCmd.m_strTopLogo					= "";
		super.m_StationSetting[2].m_SetCmd.m_strBottomLogo				= "";
		super.m_StationSetting[2].m_SetCmd.m_strLineFeed				= "\u001Bd";
		super.m_StationSetting[2].m_SetCmd.m_strUnitFeed				= "\u001BJ";
		super.m_StationSetting[2].m_SetCmd.m_strReverseFeed				= "\u001Be";
		super.m_StationSetting[2].m_SetCmd.m_strFontType				= null;
		super.m_StationSetting[2].m_SetCmd.m_strBold					= "\u001B!";
		super.m_StationSetting[2].m_SetCmd.m_strUnderLine				= "\u001B!";
		super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble		= "\u001C!";
		super.m_StationSetting[2].m_SetCmd.m_strColor					= null;
		super.m_StationSetting[2].m_SetCmd.m_strReverse					= null;
		super.m_StationSetting[2].m_SetCmd.m_strFontSize				= "\u001B!";
		super.m_StationSetting[2].m_SetCmd.m_strFontSizeForDouble			= "\u001C!";
		super.m_StationSetting[2].m_SetCmd.m_strAlignment				= "\u001Ba";
		super.m_StationSetting[2].m_SetCmd.m_strLeftMargin				= null;
		super.m_StationSetting[2].m_SetCmd.m_strChangeSettigSheet		= "\u001Bc1\u0004";
		super.m_StationSetting[2].m_SetCmd.m_strSelectSheet				= "\u001Bc0\u0004";
		super.m_StationSetting[2].m_SetCmd.m_strCharHeight				= null;
		super.m_StationSetting[2].m_SetCmd.m_bLetterQuality				= false;
		super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth				= 2;
		super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight				= 2;
		super.m_StationSetting[2].m_SetCmd.m_iMaxUnderLine				= 1;
		super.m_StationSetting[2].m_SetCmd.m_bKanji						= ((m_iKanjiType!=0)?true:false);
		super.m_StationSetting[2].m_SetCmd.m_b2Color						= false;
		
		super.m_StationSetting[2].m_SetCmd.resetAll();
		
		if (!m_bInputWait) {
			super.m_iTransmitType	= 0;
		} else {
			super.m_iTransmitType	= 1;
		}
		
		super.m_iStationType[0]	= 0;
		super.m_iStationType[1]	= 0;
		super.m_iStationType[2]	= 0;
		
		super.m_iCurrentBitmapType[0]  = 1;
		super.m_iCurrentSetBitmapType[0] = 128;
		super.m_StationSetting[0].m_SetCmd.m_iCapBitmap			= 129;
		super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap	= 129;
		super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap	= 0;

		super.m_iCurrentBitmapType[2]  = 1;
		super.m_iCurrentSetBitmapType[2] = 128;
		super.m_StationSetting[2].m_SetCmd.m_iCapBitmap			= 129;
		super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap	= 129;
		super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap	= 0;

		super.m_bSetDownload[super.m_iStationType[0]]				= false;
		super.m_bSetDownload[super.m_iStationType[2]]				= false;
		
		super.m_iMaxDownloadWidth[0]	= 255;
		super.m_iMaxDownloadHeight[0]	= 255;
		super.m_iMaxDownloadSize[0] 	= 155;

		super.m_iMaxDownloadWidth[2]	= 255;
		super.m_iMaxDownloadHeight[2]	= 255;
		super.m_iMaxDownloadSize[2] 	= 155;

		super.m_bHalfToon = false;
	}
	
	protected void initVartieties() throws JposException {
		super.m_iKanjiType			= m_PrinterInfo.getKanjiType();
		
		switch (super.m_iKanjiType) {
		case 0:
			super.m_strCharacterSetList	= "437,850,858,860,863,865";
			super.m_iCapCharacterSet		= 998;
			super.m_iCharacterSet			= 437;
			super.m_iCodePage			= 0;
			super.m_bCapRecStamp			= false;
			break;
		case 1:
			super.m_strCharacterSetList	= "437,850,858,860,863,865,932";
			super.m_iCapCharacterSet		= 11;
			super.m_iCharacterSet			= 932;
			super.m_iCodePage			= 6;
			super.m_bCapRecStamp			= true;
			break;
		case 2:
			super.m_strCharacterSetList	= "437,850,858,860,863,865,936";
			super.m_iCapCharacterSet		= 11;
			super.m_iCharacterSet			= 936;
			super.m_iCodePage			= 7;
			super.m_bCapRecStamp			= true;
			break;
		case 3:
			super.m_strCharacterSetList	= "437,850,858,860,863,865,950";
			super.m_iCapCharacterSet		= 11;
			super.m_iCharacterSet			= 950;
			super.m_iCodePage			= 8;
			super.m_bCapRecStamp			= true;
			break;
		}
		
	    if (((m_PrinterInfo.getRomVersion() < 7) && m_PrinterInfo.getHaveMICR()) || 
	    	(m_PrinterInfo.getRomVersion() < 9)) {
			int index = super.m_strCharacterSetList.indexOf("858,");
			if (index != -1) {
				String aStr = super.m_strCharacterSetList.substring(0, index);
				super.m_strCharacterSetList = aStr + super.m_strCharacterSetList.substring(index + 4);
			}
		}
	
		super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
		
		super.m_StationSetting[0].m_SetCmd.m_bKanji		= ((m_iKanjiType!=0)?true:false);
		super.m_StationSetting[2].m_SetCmd.m_bKanji		= ((m_iKanjiType!=0)?true:false);
	}
	
    protected void createOutputInstance() {
        if (super.m_OutputData == null) {
            super.m_OutputData = new OutputToPrinterForTwoNormal();
            super.m_OutputData.init(this);
            super.m_TransmitResponse = new TransmitResponse();
        }
    }

	public synchronized void directIO(int command, int[] pData, Object pString)
		throws JposException {
		checkOpenClaimEnable();

		switch(command) {
		case 110:
			if (pData == null) {
				throw JposExceptionEx.getObject(106, 7002);
			}
			if ((pData[0] > 1) || (pData[0] < 0)) {
				throw JposExceptionEx.getObject(106, 1006);
			} else {
				if ((pData[0] & 0x01) == 1) {
					super.m_iCurrentSetBitmapType[0] = 128;
					super.m_iCurrentSetBitmapType[2] = 128;
				} else {
					super.m_iCurrentSetBitmapType[0] = 1;
					super.m_iCurrentSetBitmapType[2] = 1;
				}
			}
			break;
		default:
			super.directIO(command, pData, pString);
		}
	}

    public synchronized void printTwoNormal(int station, String data1, String data2) throws JposException {
        String addedData = "";
        String orgData = "";

        if ((data1 != null) && (data1.indexOf("\u001B|") != -1))
        	data1 = checkPrintData(data1);

        if ((data2 != null) && (data2.indexOf("\u001B|") != -1))
        	data2 = checkPrintData(data2);

        super.printTwoNormal(station,data1,data2);
    }
    
    protected void checkSlipPaperForInsertion() throws JposException {
        if (!super.m_bOnSelectSlp && !super.m_bOnSlpTOF) {
            throw JposExceptionEx.getObject(114, 204, "A form is not inserted in the slip station.");
        } else if (super.m_bOnSelectSlp && super.m_bOnSlpPrint) {
        	throw JposExceptionEx.getObject(106, "Invalid mode.");
        }
    }
    
    protected void actualEndRemoval() throws JposException {
        if (super.m_bOnSelectSlp) {
            throw JposExceptionEx.getObject(114, 205, "The device was taken out of removal mode while a form was still present.");
        }
    }
    
    protected int checkSlipForm() throws JposException {
    	int iFeed = -1;
    	long iStart = System.currentTimeMillis();

    	while ((System.currentTimeMillis() - iStart) < 10000) {
    		if (super.m_bOnSlpPrint) {
    			iFeed = 0;
    			break;
    		}

    		if (!super.m_bOnSlpTOF) {
    			iFeed = 1;
    			break;
    		}

    		if (super.m_bPowerOff) {
    			int[] pErrlocus = new int[1];
    			String[] ppErrString = new String[1];
    			ppErrString[0] = new String();
    			int errStatus = m_ErrorCheck.checkError(super.m_iCurrentStation, pErrlocus, ppErrString, 1);
    			if (errStatus != 0) {
    				throw JposExceptionEx.getObject(errStatus, pErrlocus[0], ppErrString[0]);
    			} else {
    				throw JposExceptionEx.getObject(108, "The device is off-line.");
    			}
    		}

    		int iStatus = m_InputControl.getASBData();
    		if ((iStatus & 0x08000000) == 0x08000000) {
    			iFeed = 2;
    			break;
    		}
    		CommonService.sleep(10);
    	}
    	return(iFeed);
    }
    
    protected void checkSlipCondition(int aSts,int aFlag) {
    	if ((aFlag & 0x00000001) == 0x00000001) {
    		if ((aSts & 0x00000001) == 1) {
    			super.m_bOnSelectSlp = false;	// OFF a slip selected.
    		} else {
    			super.m_bOnSelectSlp = true;	// ON  a slip selected
    			super.m_bRetryBeginRemoval = false;
    		}
    	}
    	
    	if ((aFlag & 0x00000002) == 0x00000002) {
    		if ((aSts & 0x00000002) == 2) {
    			super.m_bOnSlpPrint = false;	// OFF in TOF
    		} else {
    			super.m_bOnSlpPrint = true;		// ON  in Print
    			super.m_iCurrentStation = 4;
    			super.m_iSlpPrintSide = 1;
    		}
    	}

    	if (!super.m_bOnSlpPrint && super.m_bOnSelectSlp) {
    		if (!super.m_bOnOffLine) {
    			super.m_bOnOffLine = true;
    		}
    	} else {
    		if (super.m_bOnOffLine) {
    			if ((aSts & 0x08000000) == 0) { // Select (online)
    				super.m_bOnOffLine = false;
    			}
    		}
    	}
    	
    	if ((aFlag & 0x00002000) == 0x00002000) {
    		if ((aSts & 0x00002000) == 0x00002000) { // slip TOF sensor is OFF?
    			super.m_bOnSlpTOF = false;
    		} else {	// slip TOF sensor is ON?
    			super.m_bOnSlpTOF = true;
    		}
    	}

    	if ((aFlag & 0x00004000) == 0x00004000) {
    		if ((aSts & 0x00004000) == 0x00004000) { // slip BOF sensor is off?
    			super.m_bOnSlpBOF = false;
    		} else {  // slip BOF sensor is on?
    			super.m_bOnSlpBOF = true;
    		}
    	}

    	boolean bTmpEmpty = super.m_bSlpEmpty;
    	boolean bTmpNearEnd = super.m_bSlpNearEnd;

    	if (super.m_bSlpEmpty) {
    		if ((aSts & 0x00002000) == 0x00000000 && (aFlag & 0x00002000) != 0) {
    			super.m_bSlpEmpty = false;
    		}
    	} else {
    		if (super.m_bPrintingSlip) {
    			if ((aFlag & 0x00000002) == 0x00000002) {
    				if ((aSts & 0x00000002) == 0x00000002) {
    					if (!super.m_bEjectingSlip) {
    						super.m_bSlpEmpty = true;
    						setSlipNeedFeed(false);
    						if (super.m_TransmitResponse != null)
    						    super.m_TransmitResponse.setResponse(0, 2);
    						super.m_bPrintingSlip = false;
    					}
    				}
    			}
    		} else {
    			if (super.m_bOnSelectSlp) {
    				if (((aSts & 0x00006000) == 0x00006000) && !super.m_bOnSlpPrint) {
    					super.m_bSlpEmpty = true;
    				}
    			} else {    					
    				if (((aSts & 0x00002000) == 0x00002000) && ((aFlag & 0x00002000) == 0x00002000)) {
    					super.m_bSlpEmpty = true;
    				}
    			}
    		}
    	}

    	if (super.m_bOnSlpPrint) {
    		if (!super.m_bOnSlpTOF) {
    			super.m_bSlpNearEnd = true;
    		} else {
    			super.m_bSlpNearEnd = false;
    		}
    	}

    	if (super.m_bSlpEmpty) {
    		if (!bTmpEmpty || aFlag == -1) {
    			super.m_bSlpNearEnd = false;
    			if (super.m_bCapSlpEmptySensor) {
    				if (m_bDeviceEnabled) {
    					addEventObject(new StatusUpdateEvent(m_EventSource, 27));
    				}
    			}
    		}
    	} else if (super.m_bSlpNearEnd) {
    		if (!bTmpNearEnd || aFlag == -1) {
    			if (m_bDeviceEnabled && super.m_bCapSlpNearEndSensor) {
    				addEventObject(new StatusUpdateEvent(m_EventSource, 28));
    			}
    		}
    	} else {
    		if ((bTmpEmpty || bTmpNearEnd|| aFlag == -1) && (m_bDeviceEnabled && (super.m_bCapSlpEmptySensor || super.m_bCapSlpNearEndSensor))) {
    			addEventObject(new StatusUpdateEvent(m_EventSource, 29));
    		}
    	}
    	
    	if (!super.m_bOnSelectSlp && !super.m_bOnSlpBOF && super.m_iCurrentStation == 4) {
    		super.m_iCurrentStation = 2;
    		super.m_iSlpPrintSide	= 0;
    	}
    }
    
    protected void setDownloadImage(int index,int aStation,String aFilename,int aWidth,int aAlignment,ImageData aData) throws JposException {
		getImageData(aStation,aFilename,aWidth,aAlignment,aData,false);

		DownloadBitmap Set = new DownloadBitmap();
		ByteArray ncd = new ByteArray();
		if (super.m_StationSetting[aStation].m_SetCmd.m_strChangeSettigSheet != null) {
			ncd.append(super.m_StationSetting[aStation].m_SetCmd.m_strChangeSettigSheet);
		}
		ncd.append(Set.create(aData.m_baPrimaryData, aData.m_iWidth, aData.m_iHeight, 
				              super.m_iMaxDownloadWidth[aStation], super.m_iMaxDownloadHeight[aStation], super.m_iMaxDownloadSize[aStation]));
		TransmitInfo[] pTransmitInfo = new TransmitInfo[1];
		
		pTransmitInfo[0] = getTransmitInfo(m_PrinterSetting.getStationIndex(super.m_iCurrentStation));
		pTransmitInfo[0].setMustFeed(true);
		dataOutput(new OutputInfo(0, ncd.getBytes(), super.m_iTransmitType, null, false, false, true, false));
		
		byte[] baBuf =  new byte[0];
		ByteArray data = new ByteArray();

		if (aAlignment != 0) {
			if ( aAlignment == -2) {
				data.append(super.m_StationSetting[aStation].m_SetCmd.getAlignmentCommand(1));
			} else if (aAlignment == -3) {
				data.append(super.m_StationSetting[aStation].m_SetCmd.getAlignmentCommand(2));
			} else {
				data.append(super.m_StationSetting[aStation].m_SetCmd.getLeftMarginCommand(aAlignment*super.m_StationSetting[aStation].getHPich()));
			}
		}
		
		data.append(baBuf);
		
		if (aAlignment != 0) {
			if ((aAlignment == -2) || (aAlignment == -3)) {
				data.append(super.m_StationSetting[aStation].m_SetCmd.getAlignmentCommand(0));
			} else {
				data.append(super.m_StationSetting[aStation].m_SetCmd.getLeftMarginCommand(0));
			}
		}
		
		int iWidth = aData.m_iWidth * aData.m_iwScale;
		int iHeight = ((aData.m_iHeight-1)/8+1)*(8 * aData.m_ihScale);
		
		super.m_StationSetting[aStation].m_SetCmd.m_BitmapInfo[index]					= new BitmapInfo();
		super.m_StationSetting[aStation].m_SetCmd.m_BitmapInfo[index].m_iBitmapType	= aData.m_iBitmapType;
		super.m_StationSetting[aStation].m_SetCmd.m_BitmapInfo[index].m_baSendData = ncd.getBytes();
		super.m_StationSetting[aStation].m_SetCmd.m_BitmapInfo[index].m_baPrintData = data.getBytes();
		super.m_StationSetting[aStation].m_SetCmd.m_BitmapInfo[index].m_iWidth		= iWidth;
		super.m_StationSetting[aStation].m_SetCmd.m_BitmapInfo[index].m_iHeight		= iHeight;
		super.m_StationSetting[aStation].m_SetCmd.m_BitmapInfo[index].m_iLineDot	= iHeight;
		super.m_StationSetting[aStation].m_SetCmd.m_BitmapInfo[index].m_iLastLineDot	= iHeight;
		super.m_StationSetting[aStation].m_SetCmd.m_BitmapInfo[index].m_ImageCommand = aData.m_ImageCommand;
		
		super.m_bSetDownload[super.m_iStationType[aStation]] = true;
    }
    
    protected String checkPrintData(String data) {
    	String ret = "";
    	String sb = "";
    	
    	sb = checkESCData(data, "\u001B|sL");
    	sb = checkESCData(sb, "\u001B|tL");
    	sb = checkESCData(sb, "\u001B|bL");
    	sb = checkESCData(sb, "\u001B|1B");
    	sb = checkESCData(sb, "\u001B|2B");
    	sb = checkESCData(sb, "\u001B|rvC");
    	sb = checkESCData(sb, "\u001B|1C");
    	sb = checkESCData(sb, "\u001B|2C");
    	sb = checkESCData(sb, "\u001B|3C");
    	sb = checkESCData(sb, "\u001B|4C");
    	sb = checkESCData(sb, "P", 10, false);
    	sb = checkESCData(sb, "fP", 10, false);
    	sb = checkESCData(sb, "sP", 10, false);
    	sb = checkESCData(sb, "uC", 10, true);
    	sb = checkESCData(sb, "lF", 10, false);
    	sb = checkESCData(sb, "uF", 10, false);
    	sb = checkESCData(sb, "rF", 10, false);
    	sb = checkESCData(sb, "hC", 10, false);
    	ret = sb;
    	
    	return ret;
    }
    
    protected String checkESCData(String data, String keyStr) {
    	StringBuffer sb = new StringBuffer();

		int lastIndex = 0;
		int keyLen = keyStr.length();
		while (lastIndex < data.length()) {
    		int afterIndex = data.indexOf(keyStr, lastIndex);
    		if (afterIndex == -1) {
    			sb.append(data.substring(lastIndex));
    			break;
    		}
    		sb.append(data.substring(lastIndex, afterIndex));
    		lastIndex = afterIndex + keyLen;
    	}
    	return(sb.toString());
    }

    protected String checkESCData(String data, String keyStr, int maxLen, boolean bLoop) {
    	StringBuffer sb = new StringBuffer();
    
		int lastIndex = 0;
		int afterIndex = 0;
		int endIndex = 0;
		int digit = 0;
		int keyLen = keyStr.length();
		while (lastIndex < data.length()) {
    		afterIndex = data.indexOf("\u001B|", lastIndex);
    		if (afterIndex == -1) {
    			sb.append(data.substring(lastIndex));
    			break;
    		}
    		for (endIndex = afterIndex + 2; (endIndex < afterIndex + 2 + maxLen) && (endIndex < data.length());endIndex++) {
    			char tmp = data.charAt(endIndex);
    			if (!(('0' <= tmp) && (tmp <= '9'))) {
    				break;
    			}
    		}
    		if (data.length() < endIndex + keyLen) {
    			sb.append(data.substring(lastIndex));
    			break;
    		} else if (data.substring(endIndex, endIndex + keyLen).startsWith(keyStr)) {
    			if (bLoop && (endIndex == afterIndex + 2)) {
    				sb.append(data.substring(lastIndex, endIndex));
    				lastIndex = endIndex;
    			} else {
    				sb.append(data.substring(lastIndex, afterIndex));
    				lastIndex = endIndex + keyLen;
    			}
    		} else {
    			sb.append(data.substring(lastIndex, endIndex));
    			lastIndex = endIndex;
    		}
    	}
    	return(sb.toString());
    }
}
