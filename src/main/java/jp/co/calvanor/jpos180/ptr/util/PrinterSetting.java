package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

public class PrinterSetting {

    //Station
    public static final int RECEIPT = 0;
    public static final int JOURNAL = 1;
    public static final int SLIP = 2;

    public StationSetting[] m_StationSetting = null;
    public NVImageControl m_ImageControl = null;
    
    private int m_iCharacterSet = 437;
    private boolean m_bInternational = false;
    private int m_iStopPrintingSensor = 0;
    protected int m_iKanjiType = 0;
    private int m_iPage254useCode = 0;
    private int m_iPage255useCode = 0; 
    protected PrinterTransmitInfo m_PrinterTransInfo = null;
    
    public PrinterSetting() {

    }

    public void setPrinterTransmitInfo(PrinterTransmitInfo PrinterTransInfo) {
    	m_PrinterTransInfo = PrinterTransInfo;
    }

    public int getStationIndex(int station) {
    	int index=0;
    	
    	switch(station) {
    	case 2: //Receipt
    		index= RECEIPT;
    		break;
    	case 1: //Journal
    		index= JOURNAL;
    		break;
    	case 4: //Slip
    		index= SLIP;
    		break;
    	}
    	return index;
    }
    
    public void setCharacterSet(int characterSet) {
    	m_iCharacterSet = characterSet;
    }

    public int getCharacterSet() {
        return m_iCharacterSet;
    }

    public void setInternational(boolean bInternational) {
    	m_bInternational = bInternational;
    }

    public void setPage254UseCode(int code) {
    	m_iPage254useCode = code;
    }
    
    public void setPage255UseCode(int code) {
    	m_iPage255useCode = code;
    }
    
    public int getKanjiType() {
		return m_iKanjiType;
	}

	public void setKanjiType(int iType) {
		m_iKanjiType = iType;
	}
	
    public byte[] getCharacterSetCommand() {
    	return getCharacterSetCommand(m_iCharacterSet);
    }

    public void setStopPrintingSensor(int sensor) {
    	m_iStopPrintingSensor = sensor;
    }
    
    public byte[] getCharacterSetCommand(int characterSet) {
        byte[] byWork = new byte[6];
        byWork[0] = 0x1B;
        byWork[1] = 0x74;
        byWork[2] = 0x01;
        byWork[3] = 0x1B;
        byWork[4] = 0x52;
        byWork[5] = 0x00;  //U.S.A.
        switch (characterSet) {
        case 999:
        case 1252:
            byWork[2] = 0x10;  //Windows-1252
            break;
        case 437:
            byWork[2] = 0x00;
            break;
        case 850:
            byWork[2] = 0x02;
            break;
        case 852:
        	byWork[2] = 0x12;
        	break;
        case 858:
        	byWork[2] = 0x13;
        	break;
        case 860:
            byWork[2] = 0x03;
            break;
        case 863:
            byWork[2] = 0x04;
            if (m_bInternational) byWork[5] = 0x01;  //France
            break;
        case 865:
            byWork[2] = 0x05;
            if (m_bInternational) byWork[5] = 0x09;  //Norway
            break;
        case 866:
        	byWork[2] = 0x11;
        	break;
        case 936:
        	byWork[2] = 0x00;
        	byWork[5] = 0x0f;
        	break;
        case 950:
        	byWork[2] = 0x00;
        	break;
        case 932:
        	byWork[5] = 0x08; //Japan
        	break;
        default:
        	if ((m_iPage255useCode != 0) && (m_iPage255useCode == characterSet)) {
        		byWork[2] = (byte)0xff;
        	} else 	if ((m_iPage254useCode != 0) && (m_iPage254useCode == characterSet)) {
        		byWork[2] = (byte)0xfe;
        	}
        }
        return byWork;
    }

    public byte[] getCurrentSettingCommand() {
    	return getCurrentSettingCommand(true);
    }
    
    public byte[] getCurrentSettingCommand(boolean fSendImage) {
    	ByteArray baCommand = new ByteArray();
        byte[] dat=new byte[0];
        int startstation = -1;
        int setstation=0;
        int stationCount=0;
        int font=0;
        int charheight=0;
        boolean letterquality=false;
    	int index;
    	boolean fSendBitmap = false;
    	
    	if (m_StationSetting == null) {
    		return dat;
    	}
    	if (m_StationSetting.length != 3) {
    		return dat;
    	}
    	
        baCommand.append(getCharacterSetCommand());
        if (m_iStopPrintingSensor != 0) {
        	baCommand.append("\u001bc4");
        	baCommand.append(m_iStopPrintingSensor);
        }
        for (index = m_StationSetting.length - 1; index >= 0; index--) {
        	if (m_StationSetting[index] != null) {
        		setstation = index;	            
        		stationCount++;
        		font = m_StationSetting[index].getLineChars();		    
        		charheight = m_StationSetting[index].getCharHeight();		    
        		letterquality = m_StationSetting[index].getLetterQuality();
        		//select/defaultsheet
        		if (m_StationSetting[index].m_SetCmd.m_strChangeSettigSheet != null) {
        			baCommand.append(m_StationSetting[index].m_SetCmd.m_strChangeSettigSheet);
        		}
        		
        		//fontCommand
        		baCommand.append(m_StationSetting[index].getCurrentSettingCommand());

        		//image
        		if (fSendImage) {
        			int iCount = 0;
        			for (iCount = 0; iCount < 2; iCount++) {
        				if (m_StationSetting[index].m_SetCmd.m_BitmapInfo[iCount] != null) {
        					//NVBitmap
        					if (m_StationSetting[index].m_SetCmd.m_BitmapInfo[iCount].m_iBitmapType == 128) {
        						baCommand.append(m_StationSetting[index].m_SetCmd.m_BitmapInfo[iCount].m_baSendData);
        					} else if (m_StationSetting[index].m_SetCmd.m_BitmapInfo[iCount].m_iBitmapType == 256) {
        						if (!fSendBitmap) {
        							baCommand.append("\u001d(L\u0004\u000001\u0032\u0032");
        							fSendBitmap = true;
        						}
        						baCommand.append(m_StationSetting[index].m_SetCmd.m_BitmapInfo[iCount].m_baSendData);
        					}
        				}
        			}
        		}
        	}
        }
        
        if ((stationCount > 1) && (m_PrinterTransInfo != null)) {
        	if (font != m_PrinterTransInfo.getFont()) {
        		baCommand.append(m_StationSetting[setstation].m_SetCmd.getFontCommand(m_PrinterTransInfo.getFont()));
        	}
        	if (m_PrinterTransInfo.getSameLetterQuality()) {
        		if (letterquality != m_PrinterTransInfo.getLetterQuality()) {
        			baCommand.append(m_StationSetting[setstation].m_SetCmd.getLetterQualityCommand(m_PrinterTransInfo.getLetterQuality()));
        		}
        	}
        	if (m_PrinterTransInfo.getSameCharHeight()) {
            	if (charheight !=m_PrinterTransInfo.getCharHeight()) {
                	baCommand.append(m_StationSetting[setstation].m_SetCmd.getCharHeightCommand(m_PrinterTransInfo.getCharHeight()));
        		}
        	}
        }
        
        if ((startstation != -1) && (m_StationSetting[startstation].m_SetCmd.m_strSelectSheet != null)) {
        	baCommand.append(m_StationSetting[startstation].m_SetCmd.m_strSelectSheet);
        }        
    	return baCommand.getBytes();
    }
    
    public void resetValue() {
    	int ix;
    	
    	if (m_StationSetting==null) {
    		return;
    	}
    	
    	if (m_StationSetting.length != 3) {
    		return;
    	}
        for (ix = 0; ix < m_StationSetting.length; ix++) {
        	if (m_StationSetting[ix] != null) {
        		m_StationSetting[ix].resetAll();
        	}
        }
    }
    
    public void setKanji(boolean b) {
    	int ix;
    	
    	if (m_StationSetting==null) {
    		return;
    	}
    	
    	if (m_StationSetting.length != 3) {
    		return;
    	}
        for (ix = 0; ix < m_StationSetting.length; ix++) {
        	if (m_StationSetting[ix] != null) {
        		m_StationSetting[ix].m_SetCmd.m_bKanji = b;
        	}
        }
    }
}
