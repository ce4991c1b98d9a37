package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

/**
 * Driver class for the TMJ2000 receipt printer.  
 **/
public class J2000 extends BasePrinterService
{
  /**
   * Constructor.<BR> 
   * Initialize the receipt station setting and the transmit information of PrinterTransInfo.
   * Set fixed properties.<BR>
   **/  
  public J2000() {
    m_bASBSupport = true;
    m_bInkASBSupport = true;
    m_bSupportedHighQuality = true;
    m_StationSetting[0] = new StationSetting(2);
    m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();

    //Device Service Description
    m_strDeviceServiceDescription = "";
    //Device Service Version
    m_iDeviceServiceVersion = 1008103;
    //Physical Device Description
    m_strPhysicalDeviceDescription = "";

    //Receipt station only
    m_iPtrStations = 2;
    //Bitmap and barcode are printed on the receipt station
    m_iCapBitmapStation = 2;
    m_iCapBarCodeStation = 2;
    //List of supported barcode symbology modes
    m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110";
  }

  /**
   * Set basic Properties common to each station<BR>
   * Property value is set and column of fixed property is set in order of the Javapos.<BR>
   *
   **/  
  protected void setCommonProperties() {
    super.setCommonProperties();

    //For the model which has cover open function, set TRUE.
    m_bCapCoverSensor = true;
    //Transaction can be supported.
    m_bCapTransaction = true;
    //Since it becomes RECEIPT model, do TRUE.
    m_bCapRecPresent = true;
    m_bCapRecBarCode = true;
    m_bCapRecBitmap = true;
    m_bCapRecBold = true;
    m_bCapRecDhigh = true;
    m_bCapRecDwide = true;
    m_bCapRecDwideDhigh = true;
    m_bCapRecEmptySensor = true;
    m_bCapRecLeft90 = true;
    m_bCapRecNearEndSensor = true;
    m_bCapRecPapercut = true;
    m_bCapRecRight90 = true;
    m_bCapRecRotate180 = true;
    m_bCapRecUnderline = true;
    //Single color on the receipt
    m_iCapRecColor = 1;
    //Cartridge sensor capability of the receipt station
    m_iCapRecCartridgeSensor = 15;
 }

  /**
   * Set model specific properties.<BR>
   *
   **/  
  protected void setSpecificProperties() {
    //Character set information is acquired by the character type.
    setCharacterSetProperties(m_iKanjiType);

    //Character information for Kanji is set.
    setCharInfo((m_iKanjiType == 1));

    //Line height is 24, line spacing is 30
    m_iLineHeight[0] = 24;
    m_iLineSpacing[0] = m_iLineHeight[0] + 6;

    //Fixed the number of lines from head area to cutter
    m_iRecLinesToPaperCut = 203;

    //clear barcode and Graphics Rotation list 
    m_strRecBarCodeRotationList = "0,R90,L90,180";
    m_strRecBitmapRotationList = "0,R90,L90,180";
  }

  /**
   * Set Character Set.
   *
   * Side Effects:
   *   This method alters the values of:
   *     <UL>
   *     <LI>m_iCapCharacterSet
   *     <LI>m_strCharacterSetList
   *     <LI>m_iCharacterSet
   *     <LI>m_iCodePage
   *     </UL>
   *
   * @param iKanjiType Language Selection
   */
  protected void setCharacterSetProperties(int iKanjiType)
  {
    switch(m_iKanjiType) {

      case 0:
        //Character sets in the CharacterSetList printer device
        m_strCharacterSetList = "437,850,858,860,863,865";
        //Character set on the printer device
        m_iCapCharacterSet = 998;
        //Character set
        m_iCharacterSet = 437;
        //CodePage number update with each CharacterSet
        m_iCodePage = 0;
        break;
      case 1:
        //Character sets in the CharacterSetList printer device
        m_strCharacterSetList = "437,850,858,860,863,865,932";
        //Character set on the printer device
        m_iCapCharacterSet = 11;
        //Character set
        m_iCharacterSet = 932;
        //CodePage number update with each CharacterSet
        m_iCodePage = 6;
        break;
      case 2:
        //Character sets in the CharacterSetList printer device
        m_strCharacterSetList = "437,850,858,860,863,865,936";
        //Character set on the printer device
        m_iCapCharacterSet = 11;
        //Character set
        m_iCharacterSet = 936;
        //CodePage number update with each CharacterSet
        m_iCodePage = 7;
        break;
      case 3:
        //Character sets in the CharacterSetList printer device
        m_strCharacterSetList = "437,850,858,860,863,865,950";
        //Character set on the printer device
        m_iCapCharacterSet = 11;
        //Character set
        m_iCharacterSet = 950;
        //CodePage number update with each CharacterSet
        m_iCodePage = 8;
        break;
    }
  }

  
  /**
   * Attribute of the present print station is initialized.
   * The printer setting is processed.
   * 
   * Side Effects:
   *   This method alters the values of:
   *     <UL>
   *     <LI>BasePrinterService.class m_PrinterSetting
   *     <LI>BasePrinterService.class m_StationSetting
   *     </UL>
   **/  
  protected void setJposSetting()
  {
    //Character Set methode call
    m_PrinterSetting.setCharacterSet(m_iCharacterSet);
    //International character method call
    m_PrinterSetting.setInternational(false);
    //Power Supply Monitoring method call
    m_PrinterSetting.setStopPrintingSensor(0);

    //Monochrome printer
    m_b2Color = false;
	//method is called for station setting of each color
    m_StationSetting[0].set2Color(false);
    //Character information method call
    m_StationSetting[0].setCharcterInfomation(12,24, 21);
    //DPI information method call
    m_StationSetting[0].setDPIInfomation(180,180,2,1);
    //Quality flag method call, Low Quality (False)
    m_StationSetting[0].setLetterQuality(false);
    //Line chars are cleared (0).     
    m_StationSetting[0].setLineChars(0);

    //Number of lines, line interval, and line width are set.
    m_StationSetting[0].setLineInfomation(m_iRecLineWidth
                                                               ,m_iLineSpacing[0]
                                                               ,m_iRecSidewaysMaxChars);
    //Paper width method setting
    m_StationSetting[0].setPaperSize(m_iPaperSize);
    //Rotation information method call
    m_StationSetting[0].setRotate180Infomation(true,true,true);
    //Sideways information method setting
    m_StationSetting[0].setSidewayInfomation(true,true,true);
    //Information about double-size character method setting
    m_StationSetting[0].setDoubleCharcterInfomation(24 ,24 ,21);
    //CR enablement method call, CR is permission (True)
    m_StationSetting[0].setCanCR(true);

    //Except Japanese
    if (m_iKanjiType != 1)
    {
                    m_StationSetting[0].setFontSize(0,12,24,21);
                    m_StationSetting[0].setFontSize(1,9,17,16);

    }
    //Japanese
    else
    {
                    m_StationSetting[0].setFontSize(0,12,24,21);
                    m_StationSetting[0].setFontSize(1,10,24,21);
                    m_StationSetting[0].setFontSize(2,8,16,15);

    }   

    //Same letter quality flag
    m_PrinterTransInfo.setSameLetterQuality(false);
    
    //Font command
    m_StationSetting[0].m_SetCmd.m_strFont = "\u001BM";
    //Font command for double size
    m_StationSetting[0].m_SetCmd.m_strFontForDouble = "\u001C(A\u0002\u00000";
    //Line interval command
    m_StationSetting[0].m_SetCmd.m_strLineSpace = "\u001B3";
    //Reference Pitch command
    m_StationSetting[0].m_SetCmd.m_strBasePich = "\u001DP\u0000\u0000";
    //Command of High Quality print mode
    m_StationSetting[0].m_SetCmd.m_strHighQuality = "\u001Db\u0001";
    //Command of Low Quality print mode
    m_StationSetting[0].m_SetCmd.m_strLowQuality = "\u001Db\u0000";
    //Command of Cutter
    m_StationSetting[0].m_SetCmd.m_strCutter = "\u001DV";
    //Command of Stamp
    m_StationSetting[0].m_SetCmd.m_strStamp = null;
    //Command of Bitmap Print
    m_StationSetting[0].m_SetCmd.m_BitmapInfo[0] = null;
    m_StationSetting[0].m_SetCmd.m_BitmapInfo[1] = null;
    
    //Command of Top Logo
    m_StationSetting[0].m_SetCmd.m_strTopLogo = "";
    //Command of Bottom Logo
    m_StationSetting[0].m_SetCmd.m_strBottomLogo = "";
    //Command of Line Feed
    m_StationSetting[0].m_SetCmd.m_strLineFeed = "\u001Bd";
    //Command of Unit Feed
    m_StationSetting[0].m_SetCmd.m_strUnitFeed = "\u001BJ";
    //Command of Reverse Feed
    m_StationSetting[0].m_SetCmd.m_strReverseFeed = null ;
    //Command of Font Type
    m_StationSetting[0].m_SetCmd.m_strFontType = null;
    //Print Mode Command of Bold body character 
    m_StationSetting[0].m_SetCmd.m_strBold = "\u001BE";
    //Print Mode Command of Underline
    m_StationSetting[0].m_SetCmd.m_strUnderLine = "\u001B-";
    //Print mode Command of underline for double size
    m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "\u001C-";
    //Print mode Command of color
    m_StationSetting[0].m_SetCmd.m_strColor = null;
    //Print mode Command of Reverse
    m_StationSetting[0].m_SetCmd.m_strReverse = "\u001DB";

    //font size setting command
    m_StationSetting[0].m_SetCmd.m_strFontSize = "\u001D!";
    //font size setting command of double size
    m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;

    //Command of Alignment
    m_StationSetting[0].m_SetCmd.m_strAlignment = "\u001Ba";
    //Command of Left Margin
    m_StationSetting[0].m_SetCmd.m_strLeftMargin = "\u001DL";
    //Command of Paper Select Mode
    m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = null;
    //Command of Sheet choice
    m_StationSetting[0].m_SetCmd.m_strSelectSheet = null;
    //Command of Line Height
    m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
    
    //Quality flag
    m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
    //Horizontal direction Maximum font size
    m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
    //Vertical direction Maximum font size
    m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
    //Print mode Flag of Underline
    m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
    
    //Kanji flag
    //If standard character set is selected, FALSE
    m_StationSetting[0].m_SetCmd.m_bKanji = (m_iKanjiType!=0);
    //Print Mode Flag of color
    m_StationSetting[0].m_SetCmd.m_b2Color = false;
    
    //The method of resetting the values of all variables of appropriate CMDCLass is called.
    m_StationSetting[0].m_SetCmd.resetAll();
    
    //Transmit type depends on the port type and the input wait setting.
    if (m_iPortType == 3)
    {
      if (m_bInputWait == false)
      {
        //No input wait
        m_iTransmitType = 0;
      }
      else
      {
        //Input wait
        m_iTransmitType = 1;
      }
    }
    else
    {
      //Other port types
      m_iTransmitType = 2;
    }

    //Receipt stations
    m_iStationType[0] = 2;
    
    //Information for NVRAM is set.
    if (m_bUsedNVRAM) m_iNVRAM = 16777728;
    else m_iNVRAM = 0;

    //Current bitmap type
    m_iCurrentBitmapType[0] = 16;
    //Information on the bit image is changed.
    m_iCurrentSetBitmapType[0] = m_iNVRAM | 0x100; 
    //Bitmap capabilities of the receipt station
    m_StationSetting[0].m_SetCmd.m_iCapBitmap = m_iNVRAM | 0x110;
    m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = m_iNVRAM | 0x110;
    m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = m_iNVRAM | 0x110;
    //No download setting for this station
    m_bSetDownload[m_iStationType[0]] = false;
    //Downloadable Width / Height / Size
    m_iMaxDownloadWidth[0] = 8192;
    m_iMaxDownloadHeight[0] = 2304;
    m_iMaxDownloadSize[0] = 0;
    //Halftone printing is off
    m_bHalfToon = false;
  }

  /**
   * Switch letter construction information (numbers of letters in 1 line, 
   * vertical and horizontal direction multiple size, line spacing, etc.) according to kanji<BR>
   *
   **/  
  protected void initVartieties() throws JposException
  {
    //When the kanji type of the printer differs, the character information is updated.
    if (m_iKanjiType != m_PrinterInfo.getKanjiType())
    {
      
      m_iKanjiType = m_PrinterInfo.getKanjiType();
      
      setCharInfo((m_iKanjiType == 1));
      setCharacterSetProperties(m_iKanjiType);

      //Font command for double size is used only with kanji
      if (m_iKanjiType != 0)
      {
        m_StationSetting[0].m_SetCmd.m_strFontForDouble = "\u001C(A\u0002\u00000";
      }
      else
      {
        m_StationSetting[0].m_SetCmd.m_strFontForDouble = null;
      }

    }
    //Character set is applied to the printer setting.
    m_PrinterSetting.setCharacterSet(m_iCharacterSet);
    m_StationSetting[0].m_SetCmd.m_bKanji = (m_iKanjiType!=0);
  }

    
  /**
   * Kind of Direct IO is ordered to be performed, and necessary processing is executed <BR>
   *
   * @param command Method
   * @param data    Data
   * @param obj     Data
   *
   * @exception JposException 
   **/  
  synchronized public void directIO(int command, int[] data, Object obj) throws JposException
  {
    checkOpenClaimEnable();
    switch(command) {
        case 110:
             //Not supported by this printer.
             throw JposExceptionEx.getObject(106,1006);
        case 111:
            int iColData = 3;
            if (!m_bCapRec2Color){
                iColData = 1;
            }
            if(data == null || data.length == 0){
                //No data in array "data"
                throw JposExceptionEx.getObject(106,7002);
            }
            if(data[0] > iColData || data[0] < 0){
                //The setting value is incorrect.
                throw JposExceptionEx.getObject(106,1006);
            }          
            if((data[0]&0x01)==0x01){
				//halftone printing
				m_bHalfToon = true;
			}
			else{
				m_bHalfToon = false;
			}
			if((data[0]&0x02)==0x02){
				//configured color mode
				m_iCurrentColorMode[0] = m_iColorMode;
			}
			else{
				//default color mode
				m_iCurrentColorMode[0] = 0;
			}
            break;
        case 119:
            if(data == null || data.length < 1){
                //No data in array "data".
                throw JposExceptionEx.getObject(106,7001);
            }
            if(data[0] == 0x00){
                m_bHighQualityPrintting = false;
            }
            else{
                m_bHighQualityPrintting = true;
            }
            break;
        default:
            //In case of another kind of Directio
            super.directIO(command,data,obj);
            break;
    }        
  }
    
  /**
   * Information of receipt, print characters<BR>
   * Switch letter construction information (numbers of letters in 1 line, vertical and horizontal direction multiple size, line spacing, etc.) according to kanji<BR>
   *
   * @param bKanji Kanji is true
   * Side Effects:
   *   This method alters the values of:
   *     <UL>
   *     <LI>m_iPaperSize
   *     <LI>m_iLineChars[0]
   *     <LI>m_strRecLineCharsList
   *     <LI>m_iRecLineWidth
   *     <LI>m_iRecSidewaysMaxLines
   *     <LI>m_iRecSidewaysMaxChars
   *     </UL>
   *
   **/  
  protected void setCharInfo(boolean bKanji)
  {
    //Kanji for information 
    if (bKanji){
      switch(m_iPaperSize)
      {
        case 58:
          m_iLineChars[0] = 30;
          m_strRecLineCharsList = "30,40";
          m_iRecLineWidth = 360;
          m_iRecSidewaysMaxLines = 360;
          m_iRecSidewaysMaxChars = 1184;
          break;
        case 70:
          m_iLineChars[0] = 36;
          m_strRecLineCharsList = "36,48";
          m_iRecLineWidth = 432;
          m_iRecSidewaysMaxLines = 432;
          m_iRecSidewaysMaxChars = 984;
          break;
        case 82:
          m_iLineChars[0] = 42;
          m_strRecLineCharsList = "42,56";
          m_iRecLineWidth = 512;
          m_iRecSidewaysMaxLines = 512;
          m_iRecSidewaysMaxChars = 832;
          break;
        default:
          m_iPaperSize = 76;  //76Default
          m_iLineChars[0] = 40;
          m_strRecLineCharsList = "40,53";
          m_iRecLineWidth = 480;
          m_iRecSidewaysMaxLines = 480;
          m_iRecSidewaysMaxChars = 888;
          break;
      }
    }
    else{
      switch(m_iPaperSize)
      {
        case 58:
          m_iLineChars[0] = 30;
          m_strRecLineCharsList = "30,40";
          m_iRecLineWidth = 360;
          m_iRecSidewaysMaxLines = 360;
          m_iRecSidewaysMaxChars = 1184;
          break;
        case 70:
          m_iLineChars[0] = 36;
          m_strRecLineCharsList = "36,48";
          m_iRecLineWidth = 432;
          m_iRecSidewaysMaxLines = 432;
          m_iRecSidewaysMaxChars = 984;
          break;
        case 82:
          m_iLineChars[0] = 42;
          m_strRecLineCharsList = "42,56";
          m_iRecLineWidth = 512;
          m_iRecSidewaysMaxLines = 512;
          m_iRecSidewaysMaxChars = 832;
          break;
        default:
          m_iPaperSize = 76;  //76Default
          m_iLineChars[0] = 40;
          m_strRecLineCharsList = "40,53";
          m_iRecLineWidth = 480;
          m_iRecSidewaysMaxLines = 480;
          m_iRecSidewaysMaxChars = 888;
          break;
      }
    }
  }

  /**
   * Information of receipt, print characters fonttype<BR>
   * Set the corresponding letter construction information to the receipt station setting<BR>
   *
   * Side Effects:
   *   This method alters the values of:
   *     <UL>
   *     <LI>m_StationSetting[0]
   *     <LI>m_iLineHeight[0]
   *     </UL>
   *
   **/
  protected void setRecCharcterFontInfo()
  {
    //Except Japanese
    if (m_iKanjiType != 1)
    {
      switch(m_iCharFontType[0])
      {
        case 0:
          m_iLineHeight[0] = 24;
          m_StationSetting[0].setCharcterInfomation(12,24,21);
          break;
        case 1:
        	m_iLineHeight[0] = 17;
          m_StationSetting[0].setCharcterInfomation(9,17,16);
        	break;
      }
    }
    //Japanese
    else
    {
      switch(m_iCharFontType[0])
      {
        case 0:
          m_iLineHeight[0] = 24;
          m_StationSetting[0].setCharcterInfomation(12,24,21);
					m_StationSetting[0].setDoubleCharcterInfomation(24 ,24 ,21);
        	break;
    	case 1:
  		    m_iLineHeight[0] = 24;
    		  m_StationSetting[0].setCharcterInfomation(10,24,21);
					m_StationSetting[0].setDoubleCharcterInfomation(20 ,24 ,21);
          break;
    	case 2:
        	m_iLineHeight[0] = 16;
          m_StationSetting[0].setCharcterInfomation(8,16,15);
    			m_StationSetting[0].setDoubleCharcterInfomation(16 ,16 ,15);
        	break;
      }
    }
  }
}
