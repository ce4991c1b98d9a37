package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class J8000 extends BasePrinterService{

	public J8000() {
		super();
		super.m_bASBSupport = true;
		super.m_bInkASBSupport = true;
		super.m_bSupportedHighQuality = true;
		super.m_StationSetting[0] = new StationSetting(2);
		super.m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();
		super.m_StationSetting[2] = new StationSetting(4);
		super.m_PrinterTransInfo.m_TransmitInfo[2] = new TransmitInfo();
		m_strDeviceServiceDescription = "";
		m_iDeviceServiceVersion = 1008103;
		m_strPhysicalDeviceDescription = "";
		super.m_iPtrStations = 6;
		super.m_iCapBitmapStation = 6;
		super.m_iCapBarCodeStation = 6;
		super.m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110";
		super.m_strSupportSymbology[2] = "101,102,103,104,106,107,108,109,110";
	}
	
	protected void setCommonProperties() {
		super.setCommonProperties();
		super.m_bCapCoverSensor = true;
		super.m_bCapTransaction = true;
		super.m_bCapCoverSensor = true;
		super.m_bCapTransaction = true;
		super.m_bCapRecPresent = true;
		super.m_bCapRecBarCode = true;
		super.m_bCapRecBitmap = true;
		super.m_bCapRecBold = true;
		super.m_bCapRecDhigh = true;
		super.m_bCapRecDwide = true;
		super.m_bCapRecDwideDhigh = true;
		super.m_bCapRecEmptySensor = true;
		super.m_bCapRecNearEndSensor = true;
		super.m_bCapRecPapercut = true;
		super.m_bCapRecRotate180 = true;
		super.m_bCapRecUnderline = true;
		super.m_iCapRecColor = 1;
		super.m_iCapRecCartridgeSensor = 15;
		super.m_bCapSlpBitmap = true;
		super.m_bCapSlpBarCode = true;
		super.m_bCapSlpBold = true;
		super.m_bCapSlpDhigh = true;
		super.m_bCapSlpDwide = true;
		super.m_bCapSlpDwideDhigh = true;
		super.m_bCapSlpEmptySensor = true;
		super.m_bCapSlpFullslip = true;
		super.m_bCapSlpNearEndSensor = true;
		super.m_bCapSlpPresent = true;
		super.m_bCapSlpRotate180 = true;
		super.m_bCapSlpUnderline = true;
		super.m_iCapSlpColor = 1;
		super.m_iCapSlpCartridgeSensor = 15;
	}	
	
	protected void setSpecificProperties() {
		super.m_strCharacterSetList = "437,850,858,860,863,865";
		super.m_iCapCharacterSet = 998;
		super.m_iCharacterSet = 437;
		super.m_iLineChars[0] = 42;
		super.m_strRecLineCharsList = "42,56";
		super.m_iLineHeight[0] = 48;
		super.m_iLineSpacing[0] = 60;
		super.m_iRecLineWidth = 924;
		super.m_iRecLinesToPaperCut = 639;
		super.m_iRecSidewaysMaxLines = 0;
		super.m_iRecSidewaysMaxChars = 0;
		super.m_strRecBarCodeRotationList = "0,180";
		super.m_strRecBitmapRotationList = "0,180";
		super.m_iLineChars[2] = 130;
		super.m_strSlpLineCharsList = "130";
		super.m_iLineHeight[2] = 48;
		super.m_iLineSpacing[2] = 60;
		super.m_iSlpLineWidth = 2860;
		super.m_iSlpLinesNearEndToEnd = 1717;
		super.m_iSlpSidewaysMaxLines = 0;
		super.m_iSlpSidewaysMaxChars = 0;
		super.m_strSlpBarCodeRotationList = "0,180";
		super.m_strSlpBitmapRotationList = "0,180";
	}
	
	protected void setJposSetting() {
		super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
		super.m_PrinterSetting.setInternational(false);
		super.m_PrinterSetting.setStopPrintingSensor(32);
		m_b2Color = false;
		super.m_StationSetting[0].set2Color(false);
		super.m_StationSetting[0].setCharcterInfomation(22, 48, 0);
		super.m_StationSetting[0].setDPIInfomation(360, 360, 1, 1);
		super.m_StationSetting[0].setLetterQuality(false);
		super.m_StationSetting[0].setLineChars(0);
		super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth, super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars);
		super.m_StationSetting[0].setPaperSize(super.m_iPaperSize);
		super.m_StationSetting[0].setRotate180Infomation(true, true, true);
		super.m_StationSetting[0].setSidewayInfomation(false, false, false);
		super.m_StationSetting[0].setDoubleCharcterInfomation(48, 48, 0);
		super.m_StationSetting[0].setCanCR(true);
		super.m_StationSetting[0].setFontSize(0, 22, 48, 0);
		super.m_StationSetting[0].setFontSize(1, 18, 36, 0);
		super.m_StationSetting[2].set2Color(false);
		super.m_StationSetting[2].setCharcterInfomation(24, 48, 0);
		super.m_StationSetting[2].setDPIInfomation(360, 360, 1, 1);
		super.m_StationSetting[2].setLetterQuality(false);
		super.m_StationSetting[2].setLineChars(0);
		super.m_StationSetting[2].setLineInfomation(super.m_iSlpLineWidth, super.m_iLineSpacing[2], super.m_iSlpSidewaysMaxChars);
		super.m_StationSetting[2].setPaperSize(super.m_iPaperSize);
		super.m_StationSetting[2].setRotate180Infomation(true, true, true);
		super.m_StationSetting[2].setSidewayInfomation(false, false, false);
		super.m_StationSetting[2].setDoubleCharcterInfomation(48, 48, 0);
		super.m_StationSetting[2].setCanCR(true);
		super.m_StationSetting[2].setFontSize(0, 22, 48, 0);
		super.m_StationSetting[2].setFontSize(1, 18, 36, 0);
		super.m_PrinterTransInfo.setSameLetterQuality(true);
		super.m_StationSetting[0].m_SetCmd.m_strFont = "\u001BM";
		super.m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
		super.m_StationSetting[0].m_SetCmd.m_strLineSpace = "\u001B3";
		super.m_StationSetting[0].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000";
		super.m_StationSetting[0].m_SetCmd.m_strHighQuality = "\u001Db\u0001";
		super.m_StationSetting[0].m_SetCmd.m_strLowQuality = "\u001Db\u0000";
		super.m_StationSetting[0].m_SetCmd.m_strCutter = "\u001DV";
		super.m_StationSetting[0].m_SetCmd.m_strStamp = null;
		super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;
		super.m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;
		super.m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
		super.m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
		super.m_StationSetting[0].m_SetCmd.m_strLineFeed = "\u001Bd";
		super.m_StationSetting[0].m_SetCmd.m_strUnitFeed = "\u001BJ";
		super.m_StationSetting[0].m_SetCmd.m_strReverseFeed = null;
		super.m_StationSetting[0].m_SetCmd.m_strFontType = null;
		super.m_StationSetting[0].m_SetCmd.m_strBold = "\u001BE";
		super.m_StationSetting[0].m_SetCmd.m_strUnderLine = "\u001B-";
		super.m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = null;
		super.m_StationSetting[0].m_SetCmd.m_strColor = null;
		super.m_StationSetting[0].m_SetCmd.m_strReverse = "\u001DB";
		super.m_StationSetting[0].m_SetCmd.m_strFontSize = "\u001D!";
		super.m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
		super.m_StationSetting[0].m_SetCmd.m_strAlignment = "\u001Ba";
		super.m_StationSetting[0].m_SetCmd.m_strLeftMargin = "\u001DL";
		super.m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = "\u001Bc1\u0002";
		super.m_StationSetting[0].m_SetCmd.m_strSelectSheet = "\u001Bc0\u0002";
		super.m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
		super.m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
		super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
		super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
		super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
		super.m_StationSetting[0].m_SetCmd.m_bKanji = false;
		super.m_StationSetting[0].m_SetCmd.m_b2Color = false;
		super.m_StationSetting[0].m_SetCmd.resetAll();
		super.m_StationSetting[2].m_SetCmd.m_strFont = "\u001BM";
		super.m_StationSetting[2].m_SetCmd.m_strFontForDouble = null;
		super.m_StationSetting[2].m_SetCmd.m_strLineSpace = "\u001B3";
		super.m_StationSetting[2].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000";
		super.m_StationSetting[2].m_SetCmd.m_strHighQuality = "\u001Db\u0001";
		super.m_StationSetting[2].m_SetCmd.m_strLowQuality = "\u001Db\u0000";
		super.m_StationSetting[2].m_SetCmd.m_strCutter = null;
		super.m_StationSetting[2].m_SetCmd.m_strStamp = null;
		super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[0] = null;
		super.m_StationSetting[2].m_SetCmd.m_BitmapInfo[1] = null;
		super.m_StationSetting[2].m_SetCmd.m_strTopLogo = "";
		super.m_StationSetting[2].m_SetCmd.m_strBottomLogo = "";
		super.m_StationSetting[2].m_SetCmd.m_strLineFeed = "\u001Bd";
		super.m_StationSetting[2].m_SetCmd.m_strUnitFeed = "\u001BJ";
		super.m_StationSetting[2].m_SetCmd.m_strReverseFeed = null;
		super.m_StationSetting[2].m_SetCmd.m_strFontType = null;
		super.m_StationSetting[2].m_SetCmd.m_strBold = "\u001BE";
		super.m_StationSetting[2].m_SetCmd.m_strUnderLine = "\u001B-";
		super.m_StationSetting[2].m_SetCmd.m_strUnderLineForDouble = null;
		super.m_StationSetting[2].m_SetCmd.m_strColor = "\u001Br";
		super.m_StationSetting[2].m_SetCmd.m_strReverse = "\u001DB";
		super.m_StationSetting[2].m_SetCmd.m_strFontSize = "\u001D!";
		super.m_StationSetting[2].m_SetCmd.m_strFontSizeForDouble = null;
		super.m_StationSetting[2].m_SetCmd.m_strAlignment = "\u001Ba";
		super.m_StationSetting[2].m_SetCmd.m_strLeftMargin = "\u001DL";
		super.m_StationSetting[2].m_SetCmd.m_strChangeSettigSheet = "\u001Bc1\u0004";
		super.m_StationSetting[2].m_SetCmd.m_strSelectSheet = "\u001Bc0\u0004";
		super.m_StationSetting[2].m_SetCmd.m_strCharHeight = null;
		super.m_StationSetting[2].m_SetCmd.m_bLetterQuality = false;
		super.m_StationSetting[2].m_SetCmd.m_iMaxFontWidth = 8;
		super.m_StationSetting[2].m_SetCmd.m_iMaxFontHeight = 8;
		super.m_StationSetting[2].m_SetCmd.m_iMaxUnderLine = 2;
		super.m_StationSetting[2].m_SetCmd.m_bKanji = false;
		super.m_StationSetting[2].m_SetCmd.m_b2Color = false;
		super.m_StationSetting[2].m_SetCmd.resetAll();
		if (!m_bInputWait)
			super.m_iTransmitType = 0;
		else
			super.m_iTransmitType = 1;
		super.m_iStationType[0] = 2;
		super.m_iStationType[2] = 2;
		super.m_iCurrentBitmapType[0] = 4; 
		super.m_iCurrentSetBitmapType[0] = 128;
		super.m_StationSetting[0].m_SetCmd.m_iCapBitmap = 133;
		super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = 133;
		super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = 0;
		super.m_iCurrentBitmapType[2] = 4; 
		super.m_iCurrentSetBitmapType[2] = 128;
		super.m_StationSetting[2].m_SetCmd.m_iCapBitmap = 133;
		super.m_StationSetting[2].m_SetCmd.m_iCapRotate180Bitmap = 133;
		super.m_StationSetting[2].m_SetCmd.m_iCapSidewayBitmap = 0;
		super.m_bSetDownload[super.m_iStationType[0]] = false;
		super.m_bSetDownload[super.m_iStationType[2]] = false;
		super.m_iMaxDownloadWidth[0] =255;
		super.m_iMaxDownloadHeight[0] = 255;
		super.m_iMaxDownloadSize[0] = 14784;
		super.m_iMaxDownloadWidth[2] = 255;
		super.m_iMaxDownloadHeight[2] = 255;
		super.m_iMaxDownloadSize[2] = 14784;
		super.m_bHalfToon = false;
	}

	protected void initVartieties() throws JposException {
		
	}
	
    public synchronized void directIO(int command, int [] data, Object object ) throws jpos.JposException{
    	int maxValue = 3;

    	checkOpenClaimEnable();
    	switch(command){
			case 110: {
				// Selects the bitmap print type for receipt and slip; bit 0 picks the type
				if(data == null || data.length == 0) 
					throw JposExceptionEx.getObject(106, 7002);
				if(data[0] > maxValue|| data[0] < 0)
					throw JposExceptionEx.getObject(106, 1006);
				if(((data[0] & 0x01) == 0x01)){
					super.m_iCurrentSetBitmapType[0] = 128;
					super.m_iCurrentSetBitmapType[2] = 128;
				}else{
					super.m_iCurrentSetBitmapType[0] = 4;
					super.m_iCurrentSetBitmapType[2] = 4;
				}
				break;
			}
			default:{
		    		super.directIO(command, data, object);
					break;
			}
    	}
	}

	protected void setRecCharcterFontInfo() {
		
		switch(super.m_iCharFontType[0]){
		case 0 :
			super.m_iLineHeight[0] = 48;
			super.m_StationSetting[0].setCharcterInfomation(22, 48, 0);				
			break;
		case 1 :
			super.m_iLineHeight[0] = 36;
			super.m_StationSetting[0].setCharcterInfomation(18, 36, 0);			
			break;
		default:
			break;
		}
	}	
	
	protected void setSlpCharcterFontInfo() {
		
		switch(super.m_iCharFontType[2]){
		case 0 :
			super.m_iLineHeight[2] = 48;
			super.m_StationSetting[2].setCharcterInfomation(22, 48, 0);				
			break;
		case 1 :
			super.m_iLineHeight[2] = 36;
			super.m_StationSetting[2].setCharcterInfomation(18, 36, 0);			
			break;
		default:
			break;
		}
	}
	
	// Polls the slip state for up to 10 seconds; returns -1 on timeout
	protected int checkSlipForm() throws JposException {
    	int iRet = -1;
    	long iLastTime = System.currentTimeMillis();
		do {
			if(m_bOnSlpPrint){
				iRet = 0;
    			break;
			}
			if(!m_bOnSlpBOF && !m_bOnSlpTOF){
	    		iRet = 1;
	    		break;
    		}
			if(m_bPowerOff){
        		int Errno[] = new int[1];
        		String message[] = new String[1];
        		message[0] = new String();
        		int iErrorCode = super.m_ErrorCheck.checkError(super.m_iCurrentStation, Errno, message, 1);
        		if(iErrorCode != 0)
    	 			throw JposExceptionEx.getObject(iErrorCode, Errno[0], message[0]);
	 			throw JposExceptionEx.getObject(108, "The device is off-line.");
	    	}
			if((m_InputControl.getASBData() & 0x8000000) == 0x8000000){
	    		iRet = 2;
		    	break;
	    	}
	    	CommonService.sleep(10L);
		} while ((System.currentTimeMillis() - iLastTime) < 10000L);
		
		return iRet;
	}
	
    public void dataUpdate(PrinterInputEvent event){
		if(event.getKind() == 7){
			if(m_bClaimed && m_iPortType == 0){
				super.m_ErrorCheck.setPower(event.getData());
				byte[] data = event.getData();
				super.m_bEjectingSlip = false;
     			if(data[0] == 59 && data[1] == 48){
    				m_PrinterTransInfo.resetAllCursorPosition();
     				m_bPowerOff = true;
        			try {
        				super.m_BaseCommPort.clearWriteData(this);
        			}catch (CommControlException e) {}
        			if(super.m_TransmitResponse != null)
        				super.m_TransmitResponse.setResponse(0, 2);
					if(super.m_PrinterInfo != null){
						m_iInitIndex = event.getNewValue();		
        				try {
        					super.m_PrinterInfo.startInitData(m_iInitIndex);
        				}catch (JposException e) {}
					}
					if((m_iLastInitIndex >= m_iInitIndex))
	    				{
	    					m_OutputData.setPowerOff();
	    					 m_ErrorCheck.setPower(null);
	    					 m_bPowerOff = false;
	    				}
        			if(m_Statistics != null)
        			{
        				if(!m_Statistics.isDataLock())
        				{
        					try {
        						m_Statistics.saveStatisticsData(m_strCategory);
        					} catch (JposException e) {}
        				}
        			}  
    				
    			}else{
    				super.dataUpdate(event);
    			}   				
    		}else{
    			super.dataUpdate(event);
    		}
    	}else{
    		super.dataUpdate(event);
    	}
    }  
}
