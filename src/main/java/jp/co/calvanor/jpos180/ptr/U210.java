package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

/******************************************************************************
* @memo U210 Printer JavaPOS Service Class
******************************************************************************/
public class U210 extends BasePrinterService {
	/**
	 * The constructor of printer services class.
	 */
	public U210() {
		super();
		m_bASBSupport=true;
		//Setting of receipt station
		m_StationSetting[0] = new StationSetting(2);
		m_PrinterTransInfo.m_TransmitInfo[0]=new TransmitInfo();
		m_iPtrStations=2;
		m_iCapBitmapStation=2;
	}
	
	/**
	 * Set common properties about this printer.
	 */
	protected void setCommonProperties() {
		super.setCommonProperties();
		
		// Transaction
		m_bCapTransaction=true;

		// Receipt
		m_bCapRec2Color=m_b2Color;
		m_bCapRecPresent=true;
		m_bCapRecBitmap=true;
		m_bCapRecBold=true;
		m_bCapRecDhigh=true;
		m_bCapRecDwide=true;
		m_bCapRecDwideDhigh=true;
		m_bCapRecEmptySensor=true;
		m_bCapRecNearEndSensor=true;
		m_bCapRecPapercut=true;
		m_bCapRecRotate180=true;
		m_bCapRecUnderline=true;
		if (m_b2Color) {
			m_iCapRecColor=3;
		}
		else {
			m_iCapRecColor=1;
		}
		
	}
	
	/**
	 * Set properties specific to this printer.
	 */
	protected void setSpecificProperties() {
		switch (m_iKanjiType) {
		case 0:
			m_strCharacterSetList = "437,850,858,860,863,865";
			m_iCapCharacterSet=998;
			m_iCharacterSet=437;
			m_iCodePage=0;
			break;
		case 1:
			m_strCharacterSetList = "437,850,858,860,863,865,932";
			m_iCapCharacterSet=11;
			m_iCharacterSet=932;
			m_iCodePage=6;
			break;
		case 2:
			m_strCharacterSetList = "437,850,858,860,863,865,936";
			m_iCapCharacterSet=11;
			m_iCharacterSet=936;
			m_iCodePage=7;
			break;
		case 3:
			m_strCharacterSetList = "437,850,858,860,863,865,950";
			m_iCapCharacterSet=11;
			m_iCharacterSet=950;
			m_iCodePage=8;
			break;
		}
		
		// Receipt
		m_iLineChars[0]=33;
		m_strRecLineCharsList="33,40";
		m_iLineHeight[0]=9;
		m_iLineSpacing[0]=12;
		m_iRecLineWidth=200;
		m_iRecLinesToPaperCut=90;
		m_iRecSidewaysMaxChars=0; //No support
		m_iRecSidewaysMaxLines=0; //No support
		m_strRecBarCodeRotationList="";
		m_strRecBitmapRotationList="0,180";		
	}
	
	/**
	 * Apply the current settings to the printer and station settings.
	 */
	protected void setJposSetting() {
		m_PrinterSetting.setCharacterSet(m_iCharacterSet);
		m_PrinterSetting.setInternational(false);
		m_PrinterSetting.setStopPrintingSensor(0);
		// Receipt
		m_StationSetting[0].set2Color(m_b2Color);
		m_StationSetting[0].setCharcterInfomation(6,9,9);
		m_StationSetting[0].setDPIInfomation(72,80,2,2);
		m_StationSetting[0].setLetterQuality(false);
		m_StationSetting[0].setLineChars(0);
		m_StationSetting[0].setLineInfomation(m_iRecLineWidth,m_iLineSpacing[0],m_iRecSidewaysMaxChars);
		m_StationSetting[0].setPaperSize(m_iPaperSize);
		m_StationSetting[0].setRotate180Infomation(true,false,true);
		m_StationSetting[0].setSidewayInfomation(false,false,false);
		m_StationSetting[0].setDoubleCharcterInfomation(8,16,16);
		m_StationSetting[0].setCanCR(true);
		m_StationSetting[0].setFontSize(0,6,9,9);
		m_StationSetting[0].setFontSize(1,5,9,9);
		m_PrinterTransInfo.setSameLetterQuality(false);

		//Build command set
		m_StationSetting[0].m_SetCmd.m_strFont="\u001b!";
		m_StationSetting[0].m_SetCmd.m_strFontForDouble=null;
		m_StationSetting[0].m_SetCmd.m_strLineSpace="\u001b3";
		m_StationSetting[0].m_SetCmd.m_strBasePich="\u001dP\0\0";
		m_StationSetting[0].m_SetCmd.m_strHighQuality="\u001bU\u0001";
		m_StationSetting[0].m_SetCmd.m_strLowQuality="\u001bU\0";
		m_StationSetting[0].m_SetCmd.m_strCutter="\u001dV";
		m_StationSetting[0].m_SetCmd.m_strStamp=null;
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[0]=null;
		m_StationSetting[0].m_SetCmd.m_BitmapInfo[1]=null;
		m_StationSetting[0].m_SetCmd.m_strTopLogo="";
		m_StationSetting[0].m_SetCmd.m_strBottomLogo="";
		m_StationSetting[0].m_SetCmd.m_strLineFeed="\u001bd";
		m_StationSetting[0].m_SetCmd.m_strUnitFeed="\u001bJ";
		m_StationSetting[0].m_SetCmd.m_strReverseFeed="\u001be";
		m_StationSetting[0].m_SetCmd.m_strFontType=null;
		m_StationSetting[0].m_SetCmd.m_strBold="\u001b!";
		m_StationSetting[0].m_SetCmd.m_strUnderLine="\u001b!";
		m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble="\u001c!";
		m_StationSetting[0].m_SetCmd.m_strColor="\u001br";
		m_StationSetting[0].m_SetCmd.m_strReverse=null;
		m_StationSetting[0].m_SetCmd.m_strFontSize="\u001b!";
		m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble="\u001c!";
		m_StationSetting[0].m_SetCmd.m_strAlignment="\u001ba";
		m_StationSetting[0].m_SetCmd.m_strLeftMargin=null;
		m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet=null;
		m_StationSetting[0].m_SetCmd.m_strSelectSheet=null;
		m_StationSetting[0].m_SetCmd.m_strCharHeight=null;
		m_StationSetting[0].m_SetCmd.m_bLetterQuality=false;
		m_StationSetting[0].m_SetCmd.m_iMaxFontWidth=2;
		m_StationSetting[0].m_SetCmd.m_iMaxFontHeight=2;
		m_StationSetting[0].m_SetCmd.m_iMaxUnderLine=1;
		m_StationSetting[0].m_SetCmd.m_iMaxReverseFeed=2;
		m_StationSetting[0].m_SetCmd.m_bKanji=(m_iKanjiType!=0);
		m_StationSetting[0].m_SetCmd.m_b2Color=m_b2Color;
		m_StationSetting[0].m_SetCmd.resetAll();
		
		if (!m_bInputWait) {
			m_iTransmitType = 0;
		} else {
			m_iTransmitType = 1;
		}
		m_iStationType[0]=0;
		m_iCurrentBitmapType[0]=1;
		m_iCurrentSetBitmapType[0]= m_iCurrentBitmapType[0];
		m_StationSetting[0].m_SetCmd.m_iCapBitmap=1;
		m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap=1;
		m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap=0;
		m_bSetDownload[m_iStationType[0]]=false;
		m_iMaxDownloadWidth[0]=0;
		m_iMaxDownloadHeight[0]=0;
		m_iMaxDownloadSize[0]=0;

		//Half-tone off by default
		m_bHalfToon=false;
	}
	
    
	/**
	 * Initialize printer information about what varies with the model.
	 *
	 * @exception JposException
	 */
	protected void initVartieties() throws JposException {
		//Set kanji type and code page
		m_iKanjiType=m_PrinterInfo.getKanjiType();
		switch (m_iKanjiType) {
		case 0:
			m_strCharacterSetList = "437,850,858,860,863,865";
			m_iCapCharacterSet=998;
			m_iCharacterSet=437;
			m_iCodePage=0;
			break;
		case 1:
			m_strCharacterSetList = "437,850,858,860,863,865,932";
			m_iCapCharacterSet=11;
			m_iCharacterSet=932;
			m_iCodePage=6;
			break;
		case 2:
			m_strCharacterSetList = "437,850,858,860,863,865,936";
			m_iCapCharacterSet=11;
			m_iCharacterSet=936;
			m_iCodePage=7;
			break;
		case 3:
			m_strCharacterSetList = "437,850,858,860,863,865,950";
			m_iCapCharacterSet=11;
			m_iCharacterSet=950;
			m_iCodePage=8;
			break;
		}

		if (m_PrinterInfo.getRomVersion() < 11)  {//Older firmware has no code page 858
			int inMacthIndex=m_strCharacterSetList.indexOf("858,");
			if(inMacthIndex!=-1){
				String strTempList=m_strCharacterSetList.substring(0,inMacthIndex);//previous string
				String strCurrentList=m_strCharacterSetList.substring(inMacthIndex+"858,".length());//backward string
				strTempList += strCurrentList;
				m_strCharacterSetList = strTempList; 
			}	
		}
		
		m_PrinterSetting.setCharacterSet(m_iCharacterSet);
		m_StationSetting[0].m_SetCmd.m_bKanji=(m_iKanjiType!=0);
		
		//Cutter
		m_bCapRecPapercut=m_PrinterInfo.getHaveAutoCutter();
		if (!m_bCapRecPapercut) {
			m_StationSetting[0].m_SetCmd.m_strCutter=null;
		}
	}
	
    
	/**
	 * Execute Direct I/O.
	 *
	 * @param eventNumber For the differentiation of the event
	 * @param pData       Data to be transferred
	 * @param pString     String to be transferred
	 * @exception         JposException
	 */
 	public synchronized void directIO(int eventNumber, int[] pData, Object pString) throws JposException {
		checkOpenClaimEnable();
		switch (eventNumber) {
		case 110:{
			throw JposExceptionEx.getObject(106, 1006);
		}
		case 111:{
			if( (pData==null) || (pData.length==0) ) {//ERR
				throw JposExceptionEx.getObject(106, 7002);
			}
			int MaxHelfton=1;//0:halftone off 1:halftone on
			if( (pData[0]>MaxHelfton) || (pData[0]<0) ) {//ERR
				throw JposExceptionEx.getObject(106, 1006);
			}
			
			if( ( pData[0] & 1 ) == 1 ){
				m_bHalfToon=true;
			}else{
				m_bHalfToon=false;
			}
			break;
		}
		case 112:{
			throw JposExceptionEx.getObject(106, 1006);
		}
		case 114:{
			throw JposExceptionEx.getObject(106, 1006);
		}
		default: {
			super.directIO(eventNumber,pData,pString);
			return;
			}
		}
	}
}
