package jp.co.calvanor.jpos180.ptr;

import java.util.StringTokenizer;

import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.ptr.info.GetPeelerInfo;
import jp.co.calvanor.jpos180.ptr.info.L90Info;
import jp.co.calvanor.jpos180.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.CreateTransData;
import jp.co.calvanor.jpos180.ptr.util.L90PeelerPrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.OutputInfoForTakeup;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jpos180.ptr.util.U220InputControl;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService12;

public class L90 extends BasePrinterService
{
	/**
	 * constructor
	 */
	public L90()
	{
		super();

		super.m_bASBSupport = true;

		super.m_StationSetting[0] = new StationSetting(2);
		super.m_PrinterTransInfo.m_TransmitInfo[0] = new TransmitInfo();

		m_strDeviceServiceDescription = "TM-L90 Printer JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION " + "2001-2004";
		m_iDeviceServiceVersion = 1008103; //V1.08.103
		m_strPhysicalDeviceDescription = "EPSON TM-L90 Printer";

		super.m_iPtrStations = 2;
		super.m_iCapBitmapStation = 2;
		super.m_iCapBarCodeStation = 2;

		super.m_strSupportSymbology[0] = "101,102,103,104,106,107,108,109,110";
	}

	/**
	 * read entry.
	 * 
	 * @param strDeviceName name of device
	 */
	protected void readJposEntry(String strDeviceName)
	{
		super.readJposEntry(strDeviceName);

		try
		{
			m_bHavePeeler = Integer.parseInt((String)m_JposEntry.getPropertyValue("HavePeeler")) != 0;
		}
		catch(Exception e)
		{}

		if(m_bHavePeeler == true)
		{
			super.m_ErrorCheck = new L90PeelerPrinterCondition();
		}
	}

	/**
	 * initialize all POSPrinter property .
	 */
	protected void setCommonProperties()
	{
		super.setCommonProperties();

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
		super.m_bCapRecLeft90 = true;
		super.m_bCapRecNearEndSensor = true;
		if(m_bHavePeeler == true)
		{
			super.m_bCapRecPapercut = false;
		}
		else
		{
			super.m_bCapRecPapercut = true;
		}
		super.m_bCapRecRight90 = true;
		super.m_bCapRecRotate180 = true;
		super.m_bCapRecUnderline = true;
		if(super.m_b2Color == true)
		{
			super.m_bCapRec2Color = true;
			super.m_iCapRecColor = 3;
		}
		else
		{
			super.m_bCapRec2Color = false;
			super.m_iCapRecColor = 1;
		}
	}

	/**
	 * initialize specific POSPrinter property .
	 */
	protected void setSpecificProperties()
	{
		setCharacterSetProperties(super.m_iKanjiType);

		if(super.m_iPaperSize >= 78)
		{
			super.m_iRecLineWidth = 576;
		}
		else
		{
			if(super.m_iPaperSize < 38)
			{
				super.m_iPaperSize = 38;
			}
			super.m_iRecLineWidth = 256 + ((super.m_iPaperSize - 38) * 8);
		}
		if(super.m_iKanjiType != 1)
		{
			int iLineCharsA, iLineCharsB;

			iLineCharsA = super.m_iRecLineWidth / 12;
			iLineCharsB = super.m_iRecLineWidth / 9;

			super.m_iLineChars[0] = iLineCharsA;
			super.m_strRecLineCharsList = "" + iLineCharsA + "," + iLineCharsB;
		}
		else
		{
			int iLineCharsA, iLineCharsB, iLineCharsC;

			iLineCharsA = super.m_iRecLineWidth / 12;
			iLineCharsB = super.m_iRecLineWidth / 10;
			iLineCharsC = super.m_iRecLineWidth / 8;

			super.m_iLineChars[0] = iLineCharsA;
			super.m_strRecLineCharsList = "" + iLineCharsA + "," + iLineCharsB + "," + iLineCharsC;
		}
		super.m_iLineHeight[0] = 24;                                    // height
		super.m_iLineSpacing[0] = 30;                                    // space
		if(m_bHavePeeler == true)
		{
			super.m_iRecLinesToPaperCut = 200;
		}
		else
		{
			super.m_iRecLinesToPaperCut = 153;
		}
		super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;
		if(super.m_b2Color == true)
		{
			super.m_iRecSidewaysMaxChars = 738;
		}
		else
		{
			super.m_iRecSidewaysMaxChars = 1476;
		}
		super.m_strRecBarCodeRotationList = "0,R90,L90,180";
		super.m_strRecBitmapRotationList = "0,R90,L90,180";
	}

	/**
	 * set character set property .
	 * 
	 * @param iKanjiType kind of kanji character set
	 */
	protected void setCharacterSetProperties(int iKanjiType)
	{
		switch(super.m_iKanjiType)
		{
			case 0://ascii
				super.m_strCharacterSetList = "437,850,858,860,863,865";
				super.m_iCapCharacterSet = 998;
				super.m_iCharacterSet = 437;
				super.m_iCodePage = 0;
				break;

			case 1:// jis
				super.m_strCharacterSetList = "437,850,858,860,863,865,932";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 932;
				super.m_iCodePage = 6;
				break;

			case 2:// GB
				super.m_strCharacterSetList = "437,850,858,860,863,865,936";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 936;
				super.m_iCodePage = 7;
				break;

			case 3:// BIG5
				super.m_strCharacterSetList = "437,850,858,860,863,865,950";
				super.m_iCapCharacterSet = 11;
				super.m_iCharacterSet = 950;
				super.m_iCodePage = 8;
				break;
		}
	}

	/**
	 * set JposSetting .
	 */
	protected void setJposSetting()
	{
		// set common information
		super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
		super.m_PrinterSetting.setInternational(false);

		super.m_PrinterSetting.setStopPrintingSensor(0);

		// set L90 information
		super.m_StationSetting[0].set2Color(super.m_b2Color);
		super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
		super.m_StationSetting[0].setDPIInfomation(203, 203, 2, 1);
		super.m_StationSetting[0].setLetterQuality(false);
		super.m_StationSetting[0].setLineChars(0);
		super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth, super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars);
		super.m_StationSetting[0].setPaperSize(super.m_iPaperSize);
		super.m_StationSetting[0].setRotate180Infomation(true, true, true);
		super.m_StationSetting[0].setSidewayInfomation(true, true, true);
		super.m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);
		super.m_StationSetting[0].setCanCR(false);

		if(super.m_iKanjiType != 1)
		{
			super.m_StationSetting[0].setFontSize(0, 12, 24, 21);
			super.m_StationSetting[0].setFontSize(1, 9, 17, 16);
		}
		else
		{
			super.m_StationSetting[0].setFontSize(0, 12, 24, 21);
			super.m_StationSetting[0].setFontSize(1, 10, 24, 21);
			super.m_StationSetting[0].setFontSize(2, 8, 16, 15);
		}

		// set transaction information
		super.m_PrinterTransInfo.setSameLetterQuality(false);

		// set command
		super.m_StationSetting[0].m_SetCmd.m_strFont = "\u001BM";
		super.m_StationSetting[0].m_SetCmd.m_strFontForDouble = "\u001C(A\u0002\u00000";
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
		super.m_StationSetting[0].m_SetCmd.m_strUnderLineForDouble = "\u001C-";
		super.m_StationSetting[0].m_SetCmd.m_strColor = "\u001D(N\u0002\u00000";
		super.m_StationSetting[0].m_SetCmd.m_strReverse = "\u001DB";
		super.m_StationSetting[0].m_SetCmd.m_strFontSize = "\u001D!";
		super.m_StationSetting[0].m_SetCmd.m_strFontSizeForDouble = null;
		super.m_StationSetting[0].m_SetCmd.m_strAlignment = "\u001Ba";
		super.m_StationSetting[0].m_SetCmd.m_strLeftMargin = "\u001DL";
		super.m_StationSetting[0].m_SetCmd.m_strChangeSettigSheet = null;
		super.m_StationSetting[0].m_SetCmd.m_strSelectSheet = null;
		super.m_StationSetting[0].m_SetCmd.m_strCharHeight = null;
		super.m_StationSetting[0].m_SetCmd.m_bLetterQuality = false;
		super.m_StationSetting[0].m_SetCmd.m_iMaxFontWidth = 8;
		super.m_StationSetting[0].m_SetCmd.m_iMaxFontHeight = 8;
		super.m_StationSetting[0].m_SetCmd.m_iMaxUnderLine = 2;
		super.m_StationSetting[0].m_SetCmd.m_bKanji = (super.m_iKanjiType != 0);
		super.m_StationSetting[0].m_SetCmd.m_b2Color = super.m_b2Color;
		super.m_StationSetting[0].m_SetCmd.resetAll();

		if(super.m_iPortType == 3)
		{
			if(super.m_bInputWait == false)
			{
				super.m_iTransmitType = 0;
			}
			else
			{
				super.m_iTransmitType = 1;
			}
		}
		else
		{
			super.m_iTransmitType = 2;
		}

		super.m_iStationType[0] = 1;
		if(super.m_bUsedNVRAM == true)
		{
			super.m_iNVRAM = 16778240;
		}
		else
		{
			super.m_iNVRAM = 0;
		}
		if(super.m_bUsedNewImageCommand == true)
		{
			super.m_iCurrentBitmapType[0] = 8;
			super.m_iCurrentSetBitmapType[0] = super.m_iNVRAM | 0x80;

			super.m_StationSetting[0].m_SetCmd.m_iCapBitmap = super.m_iNVRAM | 0x89;
			super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = super.m_iNVRAM | 0x89;
			super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = super.m_iNVRAM | 0x89;
		}
		else
		{
			super.m_iCurrentBitmapType[0] = 2;
			super.m_iCurrentSetBitmapType[0] = super.m_iNVRAM | 0x80;

			super.m_StationSetting[0].m_SetCmd.m_iCapBitmap = super.m_iNVRAM | 0x8b;
			super.m_StationSetting[0].m_SetCmd.m_iCapRotate180Bitmap = super.m_iNVRAM | 0x8b;
			super.m_StationSetting[0].m_SetCmd.m_iCapSidewayBitmap = super.m_iNVRAM | 0x8b;
		}

		super.m_bSetDownload[super.m_iStationType[0]] = false;
		super.m_iMaxDownloadWidth[0] = 255;
		super.m_iMaxDownloadHeight[0] = 46;
		super.m_iMaxDownloadSize[0] = 1536;

		super.m_bHalfToon = false;
	}

	/**
	 * release POSPrinter.
	 * 
	 * @exception jpos.JposException super
	 */
	public synchronized void release() throws JposException
	{
		checkOpened();

		if(!m_bClaimed)
		{
			//	 must be claimed first
			throw JposExceptionEx.getObject(106, 1004);
		}

		if(super.m_PrinterInfo.getLabel() != 0x30)
		{
			boolean bAsyncMode = super.m_bAsyncMode;

			super.m_bAsyncMode = false;
			clearAsyncData(true);
			clearBufferingData();
			try
			{
				actualMarkFeed(4);
			}
			catch(JposException jpe)
			{}
			super.m_bAsyncMode = bAsyncMode;
		}

		super.release();
	}

	/**
	 * initialize UPOSPrinter variety.
	 * 
	 * @exception jpos.JposException super
	 */
	protected void initVartieties() throws JposException
	{
		super.m_iKanjiType = super.m_PrinterInfo.getKanjiType();

		setCharacterSetProperties(super.m_iKanjiType);

		super.m_iRecLineWidth = super.m_PrinterInfo.getLineWidth();
		if(super.m_iRecLineWidth == 0)
		{
			if(super.m_PrinterInfo.getLabel() != 0x40)
			{
				if(super.m_iPaperSize >= 78)
				{
					super.m_iRecLineWidth = 576;
				}
				else
				{
					if(super.m_iPaperSize < 38)
					{
						super.m_iPaperSize = 38;
					}
					super.m_iRecLineWidth = 256 + ((super.m_iPaperSize - 38) * 8);
				}
			}
			else
			{
				if(super.m_iPaperSize >= 80)
				{
					super.m_iRecLineWidth = 560;
				}
				else
				{
					if(super.m_iPaperSize < 38)
					{
						super.m_iPaperSize = 38;
					}
					super.m_iRecLineWidth = 224 + ((super.m_iPaperSize - 38) * 8);
				}
			}
		}

		if(super.m_iKanjiType != 1)
		{
			int iLineCharsA, iLineCharsB;

			iLineCharsA = super.m_iRecLineWidth / 12;
			iLineCharsB = super.m_iRecLineWidth / 9;

			super.m_iLineChars[0] = iLineCharsA;
			super.m_strRecLineCharsList = "" + iLineCharsA + "," + iLineCharsB;
		}
		else
		{
			int iLineCharsA, iLineCharsB, iLineCharsC;

			iLineCharsA = super.m_iRecLineWidth / 12;
			iLineCharsB = super.m_iRecLineWidth / 10;
			iLineCharsC = super.m_iRecLineWidth / 8;

			super.m_iLineChars[0] = iLineCharsA;
			super.m_strRecLineCharsList = "" + iLineCharsA + "," + iLineCharsB + "," + iLineCharsC;
		}

		m_bHavePeeler = ((GetPeelerInfo)super.m_PrinterInfo).getHavePeeler();
		m_bPeelerMode = ((GetPeelerInfo)super.m_PrinterInfo).getPeelerMode();
		if(m_bHavePeeler == true)
		{
			super.m_bCapRecPapercut = false;
			super.m_iRecLinesToPaperCut = 200;

			super.m_StationSetting[0].m_SetCmd.m_strCutter = null;
			super.m_ErrorCheck = new L90PeelerPrinterCondition();
			super.m_ErrorCheck.setASB(super.m_InputControl.getASBData());
		}
		else
		{
			super.m_bCapRecPapercut = true;
			super.m_iRecLinesToPaperCut = 153;

			super.m_StationSetting[0].m_SetCmd.m_strCutter = "\u001DV";
			super.m_ErrorCheck = new BasePrinterCondition();
			super.m_ErrorCheck.setASB(super.m_InputControl.getASBData());
		}

		if(super.m_PrinterInfo.getLabel() != 0x30)
		{
			if(m_bHavePeeler == true)
			{
				if(m_bPeelerMode == true)
				{
					if(super.m_PrinterInfo.getLabel() == 0x31)
					{
						super.m_iCapRecMarkFeed = 13;
					}
					else
					{
						super.m_iCapRecMarkFeed = 5;
					}
				}
				else
				{
					super.m_iCapRecMarkFeed = 13;
				}
			}
			else
			{
				super.m_iCapRecMarkFeed = 15;
			}

			int iHeight = super.m_PrinterInfo.getLabelHeight();

			if((iHeight > 0) && (iHeight < super.m_iRecSidewaysMaxChars))
			{
				super.m_iRecSidewaysMaxChars = iHeight;
			}
		}
		else
		{
			super.m_iCapRecMarkFeed = 0;
		}
		super.m_iRecSidewaysMaxLines = super.m_iRecLineWidth;

		super.m_StationSetting[0].setLineInfomation(super.m_iRecLineWidth, super.m_iLineSpacing[0], super.m_iRecSidewaysMaxChars);

		super.m_PrinterSetting.setCharacterSet(super.m_iCharacterSet);
		super.m_StationSetting[0].m_SetCmd.m_bKanji = (super.m_iKanjiType != 0);
	}

	/**
	 * open port.
	 * 
	 * @exception jpos.JposException super
	 */
	protected void openPort() throws JposException
	{
		try
		{
			// Gets CommPort instance.
			super.m_BaseCommPort = (IComm)((ICommControl)CommControl.instance()).portOpen(
					m_iPortType, super.m_strPortName,
					m_JposEntry);

			super.m_BaseCommPort.setPairDevice((POSPrinterService12)this);

			// Line Status Monitoring is registered.
			super.m_BaseCommPort.addLineStatusListener(this, 4);

			// Power status update
			super.m_BaseCommPort.addPowerStatusListener(this);
		}
		catch(CommControlException e)
		{
			// The trouble occurred at the time of the CommPort instance acquisition.
			// This trouble is treated as having heavy trouble.
			throw JposExceptionEx.getObject(
					106,
					e.getResultCode());
		}

		super.m_InputControl = U220InputControl.instance(
				super.m_strPortName, m_iPortType,
				m_JposEntry);

		super.m_BaseCommPort.addDataUpdateListener(super.m_InputControl);

		super.m_BaseCommPort.addOutputErrorListener(this);
		super.m_BaseCommPort.addOutputEmptyListener(this);
		super.m_InputControl.addPrinterInputListener(this);

	}

	/**
	 * initialize the printer.
	 * 
	 * @exception jpos.JposException super
	 */
	protected void initDevice() throws JposException
	{
		// Printer information object Generation.
		if(super.m_PrinterInfo == null)
		{
			super.m_PrinterInfo = PrinterInfo.instance(
					m_strPhysicalDeviceName,
					super.m_strPortName,
					m_iPortType,
					m_JposEntry);

			super.m_PrinterInfo.addInitDataListener(this);

			((L90Info)super.m_PrinterInfo).setHavePeeler(m_bHavePeeler);
		}

		try
		{// It gets printer information synchronously.
			super.m_PrinterInfo.setPrinterSetting(super.m_PrinterSetting);

			super.m_PrinterInfo.startInitData(0);
			super.m_iLastInitIndex = 0;

		}
		catch(JposException e)
		{
			super.m_PrinterInfo.removeInitDataListener(this);
			super.m_PrinterInfo.close();
			super.m_PrinterInfo = null;

			throw e;
		}
		// Initilization of the member variable
		super.m_bInitVartieties = false;
	}

	/**
	 * execute directIO command.
	 * 
	 * @param iCommand direct io command
	 * @param iInArray direct io input data array
	 * @param pOutObject direct io output data array
	 * @exception JposException super
	 */
	public synchronized void directIO(int iCommand, int[] iInArray, java.lang.Object pOutObject) throws JposException
	{
		checkOpenClaimEnable();

		switch(iCommand)
		{
			case 0x6e:
				{
					int iMaxType = 3;

					if(iInArray == null || iInArray.length == 0)
					{
						throw JposExceptionEx.getObject(106, 7002);
					}
					else if(iInArray[0] > iMaxType || iInArray[0] < 0)
					{
						throw JposExceptionEx.getObject(106, 1006);
					}
					m_iLastBitmapType = iInArray[0];
					if(super.m_bUsedNewImageCommand == true)
					{
						super.m_iCurrentBitmapType[0] = 8;
					}
					else
					{
						super.m_iCurrentBitmapType[0] = 2;
					}

					if((iInArray[0] & 1) == 1)
					{
						super.m_iCurrentSetBitmapType[0] = super.m_iNVRAM | 0x80;
					}
					else
					{
						if(super.m_bUsedNewImageCommand == true)
						{
							super.m_iCurrentSetBitmapType[0] = super.m_iNVRAM | 8;
						}
						else
						{
							super.m_iCurrentSetBitmapType[0] = super.m_iNVRAM | 2;
						}
					}

					if(super.m_iCurrentColorMode[0] != 0)
					{
						// RGB color mode
						super.m_iCurrentBitmapType[0] = 8;
						super.m_iCurrentSetBitmapType[0] = super.m_iNVRAM | 8;
					}
				}
				break;

			case 0x6f:
				{
					int iMaxType;

					if(super.m_bCapRec2Color == false)
					{
						iMaxType = 1;
					}
					else
					{
						iMaxType = 3;
					}

					if(iInArray == null || iInArray.length == 0)
					{
						throw JposExceptionEx.getObject(106, 7002);
					}
					else if(iInArray[0] > iMaxType || iInArray[0] < 0)
					{
						throw JposExceptionEx.getObject(106, 1006);
					}

					if((iInArray[0] & 1) == 1)
					{
						super.m_bHalfToon = true;
					}
					else
					{
						super.m_bHalfToon = false;
					}

					if((iInArray[0] & 2) == 2)
					{
						super.m_iCurrentBitmapType[0] = 8;
						super.m_iCurrentSetBitmapType[0] = super.m_iNVRAM | 8;
						super.m_iCurrentColorMode[0] = super.m_iColorMode;
					}
					else
					{// only mono color mode
						super.m_iCurrentColorMode[0] = 0;
						directIO(0x6e, new int[] { m_iLastBitmapType }, null);
					}
				}
				break;

			case 0xC8:
			case 0xC9:
			case 0xCA:
			case 0xCB:
			case 0xCC:
				labelDirectIO(iCommand, iInArray, pOutObject);
				break;

			default:
				super.directIO(iCommand, iInArray, pOutObject);
				break;
		}
	}

	/**
	 * execute label directIO command.
	 * 
	 * @param iCommand direct io command
	 * @param iInArray direct io input data array
	 * @param pOutObject direct io output data array
	 * @exception JposException super
	 */
	protected void labelDirectIO(int iCommand, int[] iInArray, java.lang.Object pOutObject) throws JposException
	{
		ByteArray baSendData = new ByteArray();
		int iMarkMode;

		if(super.m_iCapRecMarkFeed == 0)
		{
			throw JposExceptionEx.getObject(106, 1006);
		}

		switch(iCommand)
		{
			case 200:
				markFeed(1);
				return;
			case 201:
				if(iInArray == null || iInArray.length == 0)
				{
					throw JposExceptionEx.getObject(106, 7002);
				}
				if(pOutObject == null)
				{
					throw JposExceptionEx.getObject(106, 7003);
				}
				if(iInArray[0] == 0)
				{
					iMarkMode = 0;
				}
				else if(iInArray[0] == 1)
				{
					iMarkMode = 1;
				}
				else if(iInArray[0] == 2)
				{
					iMarkMode = 2;
				}
				else
				{
					throw JposExceptionEx.getObject(106, 7002);
				}
				{
					int iPitch = 0;

					try
					{
						iPitch = Integer.parseInt((String)pOutObject);
						if(iPitch < 0 || iPitch > 5)
						{
							throw new NumberFormatException();
						}
					}
					catch(Throwable t)
					{
						throw JposExceptionEx.getObject(106, 7003);
					}

					baSendData.append("\u001C(L\u0003\u0000@");
					baSendData.append(iPitch);
					baSendData.append(iMarkMode);
				}
				break;

			case 202:
				if(pOutObject != null && (pOutObject instanceof String) == true)
				{
					StringTokenizer stDataList = new StringTokenizer((String)pOutObject, ";");

					int[] iSendData = new int[stDataList.countTokens()];
					int iPos;

					if(stDataList.countTokens() != 5)
					{
						throw JposExceptionEx.getObject(106, 7003);
					}

					try
					{
						iPos = 0;
						while(stDataList.hasMoreTokens() == true)
						{
							iSendData[iPos++] = Integer.parseInt(stDataList.nextToken().trim());
						}
					}
					catch(Throwable t)
					{
						throw JposExceptionEx.getObject(106, 7003);
					}

					if(iSendData[0] < 0 || iSendData[0] > 65535)
					{
						throw JposExceptionEx.getObject(106, 7003);
					}
					if(iSendData[1] < 0 || iSendData[1] > 65535)
					{
						throw JposExceptionEx.getObject(106, 7003);
					}
					if(iSendData[2] < 0 || iSendData[2] > 255)
					{
						throw JposExceptionEx.getObject(106, 7003);
					}
					if(iSendData[3] < 0 || iSendData[3] > 255)
					{
						throw JposExceptionEx.getObject(106, 7003);
					}
					if(iSendData[4] < 0 || iSendData[4] > 65535)
					{
						throw JposExceptionEx.getObject(106, 7003);
					}

					// paper layout: FS ( L pL pH 33 48 n1;n2;n3;n4;n5;
					String strLayout = (new StringBuffer()).append("!0")
									.append(Integer.toString(iSendData[0])).append(";")
									.append(Integer.toString(iSendData[1])).append(";")
									.append(Integer.toString(iSendData[2])).append(";")
									.append(Integer.toString(iSendData[3])).append(";")
									.append(Integer.toString(iSendData[4])).append(";")
									.toString();
					baSendData.append("\u001C(L");
					baSendData.append(strLayout.length() % 256);
					baSendData.append(strLayout.length() / 256);
					baSendData.append(strLayout);
				}
				else
				{
					throw JposExceptionEx.getObject(106, 7003);
				}
				break;

			case 203:
				baSendData.append("\u001C(L\u0002\u0000C1");
				break;

			case 204:
				if(iInArray == null || iInArray.length == 0)
				{
					throw JposExceptionEx.getObject(106, 7002);
				}
				if(iInArray[0] < 0 || iInArray[0] > 0xffff)
				{
					throw JposExceptionEx.getObject(106, 7002);
				}
				baSendData.append("\u001C(L\u0004\u0000P0");
				// low byte, then high byte
				baSendData.append(iInArray[0] % 256);
				baSendData.append(iInArray[0] / 256);
				break;

			default:
				break;
		}

		TransmitInfo[] pStartTransmitInfo = { null };
		int[] iSendStartData = { 0 };

		if(iCommand == 203)
		{
			pStartTransmitInfo[0] = getTransmitInfo(0);
			pStartTransmitInfo[0].setMustFeed(false);
			pStartTransmitInfo[0].setRotate180(false);
			iSendStartData[0] = 2;
		}
		else
		{
			pStartTransmitInfo = null;
		}

		dataOutput(
				new OutputInfo(iSendStartData[0],
						baSendData.getBytes(), 0,
						pStartTransmitInfo, false, false, true, false));
	}

	/**
	 * set rec charcter font info.
	 */
	protected void setRecCharcterFontInfo()
	{
		if(super.m_iKanjiType != 1)
		{
			switch(super.m_iCharFontType[0])
			{
				case 0:
					super.m_iLineHeight[0] = 24;
					super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
					break;

				case 1:
					super.m_iLineHeight[0] = 17;
					super.m_StationSetting[0].setCharcterInfomation(9, 17, 16);
					break;

				default:
					break;
			}
		}
		else
		{
			switch(super.m_iCharFontType[0])
			{
				case 0:
					super.m_iLineHeight[0] = 24;
					super.m_StationSetting[0].setCharcterInfomation(12, 24, 21);
					super.m_StationSetting[0].setDoubleCharcterInfomation(24, 24, 21);
					break;

				case 1:
					super.m_iLineHeight[0] = 24;
					super.m_StationSetting[0].setCharcterInfomation(10, 24, 21);
					super.m_StationSetting[0].setDoubleCharcterInfomation(20, 24, 21);
					break;

				case 2:
					super.m_iLineHeight[0] = 16;
					super.m_StationSetting[0].setCharcterInfomation(8, 16, 15);
					super.m_StationSetting[0].setDoubleCharcterInfomation(16, 16, 15);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * mark feed.
	 * 
	 * @param iMarkFeedMode mark feed type
	 * @exception jpos.JposException super
	 */
	protected void actualMarkFeed(int iMarkFeedMode) throws JposException
	{
		if((super.m_bAsyncMode == false) && (super.m_bTransactionMode[0] == false) &&
				((((iMarkFeedMode == 4) || (iMarkFeedMode == 8)) && (m_bHavePeeler == false)) ||
				(m_bHavePeeler == true)))
		{
			boolean bNotError = false;
			ByteArray baSendData = new ByteArray("\u001C(L\u0002\u000000");

			OutputInfo oInfo = new OutputInfo(0,
					baSendData.getBytes(), 0,
					null, false, false, true, false);

			m_baResponse = null;
			try
			{
				dataOutput(oInfo);
			}
			catch(JposException jpe)
			{
				throw jpe;
			}

			// wait up to 5 seconds for the reply stored by dataUpdate
			long lStartTime = System.currentTimeMillis();
			do
			{
				try
				{
					Thread.sleep(10);
				}
				catch(Exception e)
				{}
			}
			while((m_baResponse == null) && (System.currentTimeMillis() - lStartTime < 5000));

			if(m_baResponse == null)
			{
				throw JposExceptionEx.getObject(JPOS_E_OFFLINE, "The device is busy or off-line.");
			}

			switch(iMarkFeedMode)
			{
				case 1:
					if(m_bPeelerMode == true)
					{
						if((m_baResponse[2] & 0x01) == 0)
						{
							bNotError = true;
						}
					}
					else
					{
						bNotError = true;
					}
					break;

				case 2:
					break;

				case 4:
					if((m_baResponse[3] & 0x01) == 0)
					{
						bNotError = true;
					}
					break;

				case 8:
					if((m_baResponse[3] & 0x02) == 0)
					{
						bNotError = true;
					}
					break;

				default:
					break;
			}

			if(bNotError == false)
			{
				throw new JposException(106, "Invalid mode");
			}
		}

		ByteArray baSendData = new ByteArray("\u001C(L\u0002\u0000");

		switch(iMarkFeedMode)
		{
			case 4:
				baSendData.append("C0");
				break;

			case 8:
				baSendData.append("C1");
				break;

			case 2:
				baSendData.append("B1");
				break;

			case 1:
				if(m_bPeelerMode == true)
				{
					baSendData.append("A1");
				}
				else
				{
					baSendData.append("B1");
				}
				break;

			default:
				break;
		}

		if(super.m_bTransactionMode[0] == true)
		{
			byte[] baNone;

			baNone = checkTransactionCondition(0, super.m_iRotateMode[0]);
			super.m_TransData[0].setProperties(
					super.m_iCodePage, super.m_iMapMode,
					super.m_StationSetting[0].getCanCR(), super.m_iRecLinesToPaperCut,
					(super.m_iRotateMode[0] == 259));
			super.m_TransData[0].setData(baNone);
			super.m_TransData[0].setData(baSendData.getBytes());
			if((iMarkFeedMode == 1) && (m_bPeelerMode == true))
			{
				super.m_TransData[0].setLock(true);
			}
			super.m_bSetTransactionData[0] = true;
		}
		else
		{
			TransmitInfo[] pStartTransmitInfo = { getTransmitInfo(0) };

			pStartTransmitInfo[0].setMustFeed(true);
			pStartTransmitInfo[0].setRotate180(super.m_iRotateSpecial == 259);

			OutputInfo oInfo = null;
			if((iMarkFeedMode == 1) && (m_bPeelerMode == true))
			{
				oInfo = new OutputInfoForTakeup(2,
						baSendData.getBytes(), super.m_iTransmitType,
						pStartTransmitInfo, super.m_bAsyncMode, false, true, true);
				((OutputInfoForTakeup)oInfo).setTakeup(true);
			}
			else
			{
				oInfo = new OutputInfo(2,
						baSendData.getBytes(), super.m_iTransmitType,
						pStartTransmitInfo, super.m_bAsyncMode, false, true, true);
			}

			dataOutput(oInfo);
		}
	}

	/**
	 * data update.
	 * 
	 * @param pEvent data update event
	 */
	public void dataUpdate(PrinterInputEvent pEvent)
	{
		if(pEvent.getKind() == 8)
		{
			byte[] baResponse = pEvent.getData();// Response from printer

			// reply awaited by actualMarkFeed
			if((baResponse[0] == 55) && (baResponse[1] == 56))
			{
				m_baResponse = baResponse;
			}
			else if((baResponse[0] == 0x37) && (baResponse[1] == 0x23))
			{
				if((m_bHavePeeler == true) && ((baResponse[5] & 8) != 0x00))
				{
					((L90PeelerPrinterCondition)super.m_ErrorCheck).setLabelJam(true);

					if(m_bDeviceEnabled == true)
					{
						addEventObject(new DirectIOEvent(
								m_EventSource,
								604,
								0,
								new Integer(0)));
					}
				}
				super.dataUpdate(pEvent);
			}
			else
			{
				super.dataUpdate(pEvent);
			}
		}
		else if(pEvent.getKind() == 1)
		{
			int iASB = pEvent.getNewValue();
			int iChangeASB = pEvent.getChangeValue();

			if(((iChangeASB != -1) || (iChangeASB != 0)) &&
					((iASB & 0x20040000) == 0x20040000) &&
					((iChangeASB & 0x20040000) == 0x20040000))
			{
				iASB &= ~0x40000;
				iChangeASB &= ~0x40000;
			}
			super.m_ErrorCheck.setASB(iASB);

			checkASB(iASB, iChangeASB);

			if((m_iPortType == 2) ||
					(m_iPortType == 0))
			{
				if(super.m_PrinterInfo.getSupportDLE_DC4() == true)
				{
					iASB = pEvent.getNewValue();
					iChangeASB = pEvent.getChangeValue();

					if((iChangeASB != -1) || (iChangeASB != 0))
					{
						if((m_bHavePeeler == true) &&
								((iASB & 0x0001) != 0) && ((iChangeASB & 0x0001) != 0))
						{
							if((super.m_bSendBufferClearForUSB == false) &&
									(m_iPortType != 2))
							{
								sendBufferClearForUSB(true);
								super.m_bSendCleaData = false;
							}
						}

						if(((iASB & 0x20040800) != 0) &&
								((iChangeASB & 0x20040800) != 0))
						{
							if(((iASB & 0x20040000) == 0x20040000) &&
									((iChangeASB & 0x20040000) == 0x20040000))
							{
								if(super.m_bSendBufferClearForUSB == false)
								{
									sendBufferClearForUSB(true);
									super.m_bSendCleaData = false;
								}
								else
								{
									super.m_bSendCleaData = true;
								}
							}
							else if((((iASB & 0x20000000) != 0) &&
									((iChangeASB & 0x20000000) != 0)) ||
									(((iASB & 0x800) != 0) &&
											((iChangeASB & 0x800) != 0)))
							{
								super.m_bSendCleaData = true;
							}
							else if(((iASB & 0x40000) != 0) &&
									((iChangeASB & 0x40000) != 0))
							{
								if((super.m_bSendCleaData == true) &&
										(super.m_bSendBufferClearForUSB == false))
								{
									sendBufferClearForUSB(true);
									super.m_bSendCleaData = false;
								}
							}
						}
						else if(((iASB & 0x20040800) == 0) &&
								((iChangeASB & 0x20040800) != 0))
						{
							if(super.m_bSendBufferClearForUSB == false)
							{
								if(super.m_bSendCleaData == true)
								{
									sendBufferClearForUSB(true);
								}
							}
							super.m_bSendCleaData = false;
						}
					}
				}
			}
		}
		else
		{
			super.dataUpdate(pEvent);
		}
	}

	/**
	 * check asb.
	 * @param iNewASB asb data
	 * @param iChangeASB chenged asb data
	 */
	protected void checkASB(int iNewASB, int iChangeASB)
	{
		if(m_bHavePeeler == false)
		{
			super.checkASB(iNewASB, iChangeASB);
			return;
		}

		super.m_iASB = iNewASB;

		// online/offline asb information
		if((iChangeASB & 0x8000000) == 0x8000000)
		{
			if((iNewASB & 0x8000000) == 0x8000000)
			{
				super.m_bOnOffLine = true;
			}
			else
			{
				super.m_bOnOffLine = false;
			}
		}

		// The asb information of cover  open
		if(super.m_bCapCoverSensor == true)
		{
			if((iChangeASB & 0x20000000) == 0x20000000)
			{
				// Cover open
				if((iNewASB & 0x20000000) == 0x20000000)
				{
					super.m_bCoverOpen = true;
					if(m_bDeviceEnabled == true)
					{
						addEventObject(new StatusUpdateEvent(
								m_EventSource,
								11));
					}
					if(super.m_TransmitResponse != null)
					{
						super.m_TransmitResponse.setResponse(0, 2);
					}
					super.m_objPrinterStat.setCoverOpenCount(
							2,
							1);
				}
				// cover close
				else
				{
					if(m_bPeelerMode == true)
					{
						if((((iChangeASB == -1) || (super.m_bCoverOpen == true)) &&
								(((iNewASB & 0x10000) == 0x10000))) &&
								(m_bDeviceEnabled == true))
						{
							addEventObject(new DirectIOEvent(
									m_EventSource,
									603,
									0,
									new Integer(0)));
						}
					}
					else
					{
						if((iChangeASB == -1) || (super.m_bCoverOpen == true))
						{
							super.m_bCoverOpen = false;
							if(m_bDeviceEnabled == true)
							{
								addEventObject(new StatusUpdateEvent(
										m_EventSource,
										12));
							}
						}
					}
				}
			}
			if(((iChangeASB & 0x10000) == 0x10000) &&
					(m_bPeelerMode == true))
			{
				if(((iNewASB & 0x20010000) == 0) &&
						((iChangeASB == -1) || (super.m_bCoverOpen == true)))
				{
					super.m_bCoverOpen = false;
					if(m_bDeviceEnabled == true)
					{
						addEventObject(new StatusUpdateEvent(
								m_EventSource,
								12));
					}
				}
			}
		}

		// The asb information of near end and empty
		if((super.m_bCapRecPresent == true) &&
				(((iChangeASB & 0x800) == 0x800) ||
				((iChangeASB & 0x200) == 0x200)))
		{
			// the state in which a roll paper exists
			if(((iNewASB & 0x800) == 0) &&
					((iNewASB & 0x200) == 0))
			{
				if((iChangeASB == -1) || (super.m_bRecEmpty == true) ||
						(super.m_bRecNearEnd == true))
				{
					super.m_bRecEmpty = false;
					super.m_bRecNearEnd = false;

					if(m_bDeviceEnabled == true)
					{
						if((super.m_bCapRecEmptySensor == true) ||
								(super.m_bCapRecNearEndSensor == true))
						{
							addEventObject(new StatusUpdateEvent(
									m_EventSource,
									26));
						}
					}
				}
			}
			// receipt paper empty
			else if((iNewASB & 0x800) == 0x800)
			{
				super.m_bRecNearEnd = false;
				if((iChangeASB == -1) || (super.m_bRecEmpty == false))
				{
					super.m_bRecEmpty = true;

					if((m_bDeviceEnabled == true) && (super.m_bCapRecEmptySensor == true))
					{
						addEventObject(new StatusUpdateEvent(
								m_EventSource,
								24));
					}
					if(super.m_TransmitResponse != null)
					{
						super.m_TransmitResponse.setResponse(0, 2);
					}
				}
			}
			//nearend of a part that is roll paper
			else if((iNewASB & 0x200) == 0x200)
			{
				super.m_bRecEmpty = false;

				if((iChangeASB == -1) || (super.m_bRecNearEnd == false))
				{
					super.m_bRecNearEnd = true;

					if((m_bDeviceEnabled == true) && (super.m_bCapRecNearEndSensor == true))
					{
						addEventObject(new StatusUpdateEvent(
								m_EventSource,
								25));
					}
				}
			}
		}

		// The asb information of mechanical error
		if((iChangeASB & 0x40000) == 0x40000)
		{
			if((iNewASB & 0x40000) == 0x40000)
			{
				super.m_bOnMechanical = true;
				super.m_objPrinterStat.setHomeErrorCount(1);
			}
			else
			{
				((L90PeelerPrinterCondition)super.m_ErrorCheck).setLabelJam(false);
				super.m_bOnMechanical = false;
			}
		}

		// The asb information of cutter error
		if((iChangeASB & 0x80000) == 0x80000)
		{
			if((iNewASB & 0x80000) == 0x80000)
			{
				super.m_bOnCutter = true;

				if(super.m_TransmitResponse != null)
				{
					super.m_TransmitResponse.setResponse(0, 2);
				}
				super.m_objPrinterStat.setFailedPaperCutCount(1);
			}
			else
			{
				super.m_bOnCutter = false;
			}
		}

		// The asb information of unrecoverable error 
		if((iChangeASB & 0x200000) == 0x200000)
		{
			if((iNewASB & 0x200000) == 0x200000)
			{
				super.m_bOnUnRecover = true;

				if(super.m_TransmitResponse != null)
				{
					super.m_TransmitResponse.setResponse(0, 2);
				}
				super.m_objPrinterStat.setPrinterFaultCount(1);
			}
			else
			{
				super.m_bOnUnRecover = false;
			}
		}

		// The asb information of autorecoverable error
		if((iChangeASB & 0x400000) == 0x400000)
		{
			if((iNewASB & 0x400000) == 0x400000)
			{
				super.m_bOnAutomatical = true;

				if(super.m_TransmitResponse != null)
				{
					super.m_TransmitResponse.setResponse(0, 2);
				}
				if((super.m_bCapCoverSensor == true) && ((iNewASB & 0x20000000) == 0))
				{
					super.m_objPrinterStat.setMaxTempCount(1);
				}
			}
			else
			{
				super.m_bOnAutomatical = false;
			}
		}
		// bit 0 changed in peeler mode
		if((m_bPeelerMode == true) &&
				((iChangeASB & 0x01) == 0x01))
		{
			if((iNewASB & 0x01) == 0x01)
			{
				if((iChangeASB & 0x10000) == 0)
				{
					addEventObject(new DirectIOEvent(
							m_EventSource,
							601,
							0,
							new Integer(0)));
				}
				if(super.m_TransmitResponse != null)
				{
					super.m_TransmitResponse.setResponse(0, 8);
				}
			}
			else
			{
				addEventObject(new DirectIOEvent(
						m_EventSource,
						602,
						0,
						new Integer(0)));
			}
		}
	}

	/** 
	 * set device enabled.
	 * 
	 * @param bDeviceEnabled true : enable / false : disable
	 * @exception JposException super
	 */
	public synchronized void setDeviceEnabled(boolean bDeviceEnabled) throws JposException
	{
		super.setDeviceEnabled(bDeviceEnabled);

		if(bDeviceEnabled == true)
		{
			if(super.m_AsyncThread == null)
			{
				if(super.m_iTransmitType == 2)
				{
					if(m_bPeelerMode == true)
					{
						super.m_AsyncThread = new AsyncThreadForProcessIDForTakeup();
					}
					else
					{
						super.m_AsyncThread = new AsyncThreadForProcessID();
					}
				}
				else
				{
					super.m_AsyncThread = new AsyncThread();
				}
				super.m_AsyncData.setMaxPendingSize(super.m_iPendingSize);
				super.m_AsyncThread.setService(this);
				super.m_AsyncThread.setEventSource(m_EventSource);
				((Thread)super.m_AsyncThread).setDaemon(true);
				((Thread)super.m_AsyncThread).start();
			}
		}

	}

	/**
	 * create output instace.
	 */
	protected void createOutputInstance()
	{
		if(m_bHavePeeler == true)
		{
			super.m_OutputData = new OutputToPrinterForLabelRemoval();
		}
		else
		{
			super.m_OutputData = new OutputToPrinter();
		}
		super.m_OutputData.init(this);

		super.m_TransmitResponse = new TransmitResponse();
	}

	/**
	 * check transaction condition.
	 * 
	 * @param iStationIndex station index
	 * @param iRotate rotate mode
	 * @return command data
	 * @exception JposException super
	 */
	protected byte[] checkTransactionCondition(int iStationIndex, int iRotate) throws JposException
	{
		return checkTransactionCondition(iStationIndex, iRotate, true);
	}

	/**
	 * check transaction condition.
	 * 
	 * @param iStationIndex station index
	 * @param iRotate rotate mode
	 * @param bFlush true:output is not getting control information
	 * @return command data
	 * @exception JposException super
	 */
	protected byte[] checkTransactionCondition(int iStationIndex, int iRotate,
			boolean bFlush) throws JposException
	{
		return checkTransactionCondition(iStationIndex, iRotate, bFlush, true);
	}

	/**
	 * check transaction condition.
	 * 
	 * @param iStationIndex station index
	 * @param iRotate rotate mode
	 * @param bFlush true:output is not getting control information
	 * @param bStrictCheck true:strict check
	 * @return command data
	 * @exception JposException super
	 */
	protected byte[] checkTransactionCondition(int iStationIndex, int iRotate,
			boolean bFlush, boolean bStrictCheck) throws JposException
	{
		if(bStrictCheck == true)
		{
			if((super.m_TransData[iStationIndex] != null) && (super.m_TransData[iStationIndex].getLock() == true))
			{
				throw JposExceptionEx.getObject(106, "Invalid mode.");
			}
		}

		return super.checkTransactionCondition(iStationIndex, iRotate, bFlush);
	}

	/**
	 * begin/end the transaction printing.
	 * 
	 * @param iStations station
	 * @param iControl transaction type
	 * @exception jpos.JposException super
	 */
	public synchronized void transactionPrint(int iStations, int iControl) throws JposException
	{
		checkOpenClaimEnable();

		if((iStations != 2) &&
				(iStations != 4) &&
				(iStations != 1))
		{
			throw JposExceptionEx.getObject(106, 7001);
		}

		if((iStations & super.m_iPtrStations) != iStations)
		{
			throw JposExceptionEx.getObject(106, 1007);
		}

		if((iControl != 12) &&
				(iControl != 11))
		{
			throw JposExceptionEx.getObject(106, 7002);
		}

		int iChangeStationIndex = super.m_PrinterSetting.getStationIndex(iStations);

		if(((super.m_bTransactionMode[iChangeStationIndex] == true) && (iControl == 11)) ||
				((super.m_bTransactionMode[iChangeStationIndex] == false) && (iControl == 12)))
		{
			return;
		}

		if(iControl == 11)
		{
			if(super.m_RotateData[iChangeStationIndex] != null)
			{
				throw JposExceptionEx.getObject(106);
			}
			super.m_TransData[iChangeStationIndex] = new CreateTransData(super.m_StationSetting[iChangeStationIndex]);
			super.m_TransData[iChangeStationIndex].setProperties(
					super.m_iCodePage, super.m_iMapMode,
					super.m_StationSetting[iChangeStationIndex].getCanCR(), super.m_iRecLinesToPaperCut,
					(super.m_iRotateMode[iChangeStationIndex] == 259));
			super.m_TransData[iChangeStationIndex].setTransactionProperties(
					(super.m_PrinterTransInfo.m_TransmitInfo[iChangeStationIndex].getCharacterSet()),
					super.m_PrinterTransInfo.m_TransmitInfo[iChangeStationIndex].getFont(),
					super.m_PrinterTransInfo.m_TransmitInfo[iChangeStationIndex].getLineSpace(),
					super.m_PrinterTransInfo.m_TransmitInfo[iChangeStationIndex].getCharHeight(),
					super.m_PrinterTransInfo.m_TransmitInfo[iChangeStationIndex].getLetterQuality());
			super.m_TransData[iChangeStationIndex].setSlipSide(super.m_iSlpPrintSide);
			super.m_StartTransactTransmitInfo[iChangeStationIndex] = getTransmitInfo(iChangeStationIndex);
			super.m_StartTransactTransmitInfo[iChangeStationIndex].setMustFeed(true);

			super.m_bSetTransactionData[iChangeStationIndex] = false;
			super.m_bTransactionMode[iChangeStationIndex] = true;
		}
		else
		{
			if((iStations == 4) &&
					(super.m_TransData[iChangeStationIndex].checkSlipSide(super.m_iSlpPrintSide) == false))
			{
				throw JposExceptionEx.getObject(106);
			}

			int iRotateMode = 0;

			if(super.m_bSetTransactionData[iChangeStationIndex] == true)
			{
				if(super.m_RotateData[iChangeStationIndex] != null)
				{
					iRotateMode = super.m_iOrgRotateMode[iChangeStationIndex];
					actualRotatePrint(iChangeStationIndex, 1);
				}

				ByteArray baSendData = new ByteArray(super.m_TransData[iChangeStationIndex].getData());
				baSendData.append(checkTransactionCondition(iChangeStationIndex,
						super.m_iRotateMode[iChangeStationIndex], false, false));
				if(super.m_TransData[iChangeStationIndex].getCursor() != 0)
				{
					baSendData.append(10);
				}
				TransmitInfo[] pStartTransmitInfo = { super.m_StartTransactTransmitInfo[iChangeStationIndex] };
				TransmitInfo[] pEndTransmitInfo = { getTransmitInfo(iChangeStationIndex) };

				OutputInfo oInfo = null;
				if(super.m_TransData[iChangeStationIndex].getLock() == true)
				{
					oInfo = new OutputInfoForTakeup(iStations,
							baSendData.getBytes(), super.m_iTransmitType,
							pStartTransmitInfo, pEndTransmitInfo, super.m_bAsyncMode,
							false, true, true);
					((OutputInfoForTakeup)oInfo).setTakeup(true);
				}
				else
				{
					oInfo = new OutputInfo(iStations,
							baSendData.getBytes(), super.m_iTransmitType,
							pStartTransmitInfo, pEndTransmitInfo, super.m_bAsyncMode,
							false, true, true);
				}

				dataOutput(oInfo);
			}
			super.m_StartTransactTransmitInfo[iChangeStationIndex] = null;
			super.m_TransData[iChangeStationIndex] = null;
			super.m_bTransactionMode[iChangeStationIndex] = false;
			if(iRotateMode != 0)
			{
				rotatePrint(iStations, iRotateMode);
			}
		}
	}

	/**
	 * rotate print.
	 * 
	 * @param iStationIndex station index
	 * @param iRotation rotate mode
	 * @exception jpos.JposException base
	 */
	protected void actualRotatePrint(int iStationIndex, int iRotation) throws JposException
	{
		int iRotate = iRotation & (~0x3000);

		if(((iRotate == 258) || (iRotate == 257)) &&
				((super.m_TransData[iStationIndex] != null) && (super.m_TransData[iStationIndex].getLock() == true)))
		{
			throw JposExceptionEx.getObject(106, "Invalid mode.");
		}
		super.actualRotatePrint(iStationIndex, iRotation);
	}

	/**
	 * send rotate data.
	 * 
	 * @param iStationIndex rotate station index
	 * @param iRotateMode rotate mode
	 * @exception JposException super
	 */
	protected void sendRotateData(int iStationIndex, int iRotateMode) throws JposException
	{
		ByteArray baSendData = new ByteArray();
		byte[] baRotateReplyData = new byte[] {};

		if(super.m_bSetRotateData[iStationIndex] == true)
		{
			baRotateReplyData = super.m_RotateData[iStationIndex].getRotateData();
			int iRotateWidth = super.m_StationSetting[iStationIndex].getLineWidth() *
					super.m_StationSetting[iStationIndex].getHPich();
			int iRotateHeight = super.m_RotateData[iStationIndex].m_iPageHeight *
					super.m_StationSetting[iStationIndex].getVPich();

			if(iRotateHeight != 0)
			{
				int iFeed = super.m_RotateData[iStationIndex].getFeedBeforePrint();
				if(iFeed > 0)
				{
					baSendData.append(super.m_StationSetting[iStationIndex].m_SetCmd.getUnitFeedCommand
							(iFeed * super.m_StationSetting[iStationIndex].getVPich()));
				}

				byte[] baPageMode = new byte[8];
				if(super.m_iStationType[iStationIndex] == 1)
				{
					iRotateHeight += 2;
					if(iRotateHeight > super.m_StationSetting[iStationIndex].getPageModeWidth() *
							super.m_StationSetting[iStationIndex].getVPich())
					{
						iRotateHeight = super.m_StationSetting[iStationIndex].getPageModeWidth() *
								super.m_StationSetting[iStationIndex].getVPich();
					}
				}
				baPageMode[0] = (byte)0;
				baPageMode[1] = (byte)0;
				baPageMode[2] = (byte)0;
				baPageMode[3] = (byte)0;

				baPageMode[4] = (iRotateWidth % 0x100 > 127 ?
						(byte)(iRotateWidth % 0x100 - 0x100) :
						(byte)(iRotateWidth % 0x100));//nL
				baPageMode[5] = (byte)(iRotateWidth / 0x100);					//nH

				baPageMode[6] = (iRotateHeight % 0x100 > 127 ?
						(byte)(iRotateHeight % 0x100 - 0x100) :
						(byte)(iRotateHeight % 0x100));//nL
				baPageMode[7] = (byte)(iRotateHeight / 0x100);					//nH

				baSendData.append("\u001BL\u001BT");
				if(super.m_iRotateMode[iStationIndex] == 258)
				{
					baSendData.append(0x01);
				}
				else
				{
					baSendData.append(0x03);
				}

				baSendData.append("\u001BW");
				baSendData.append(baPageMode);

				baSendData.append("\u001D$\u0000\u0000");
				baSendData.append(super.m_PrinterSetting.getCharacterSetCommand(super.m_StartRotateTransmitInfo[iStationIndex].getCharacterSet()));
				baSendData.append(super.m_StationSetting[iStationIndex].m_SetCmd.getFontCommand(super.m_StartRotateTransmitInfo[iStationIndex].getFont()));
				baSendData.append(super.m_StationSetting[iStationIndex].m_SetCmd.getLineSpaceCommand(super.m_StartRotateTransmitInfo[iStationIndex].getLineSpace() *
						super.m_StationSetting[iStationIndex].getHPich()));
				baSendData.append(super.m_StationSetting[iStationIndex].m_SetCmd.getCharHeightCommand(super.m_StartRotateTransmitInfo[iStationIndex].getCharHeight()));
				baSendData.append(super.m_StationSetting[iStationIndex].m_SetCmd.getLetterQualityCommand(super.m_StartRotateTransmitInfo[iStationIndex].getLetterQuality()));
				baSendData.append(baRotateReplyData);
				baSendData.append((byte)12);

				baSendData.append("\u001BS");
				iFeed = super.m_RotateData[iStationIndex].getFeedAfterPrint();
				if(iFeed > 0)
				{
					baSendData.append(super.m_StationSetting[iStationIndex].m_SetCmd.getUnitFeedCommand
							(iFeed * super.m_StationSetting[iStationIndex].getVPich()));
				}
			}

			baSendData.append(super.m_PrinterSetting.getCharacterSetCommand());
			baSendData.append(super.m_StationSetting[iStationIndex].m_SetCmd.getFontCommand(super.m_iCharFontType[iStationIndex]));
			baSendData.append(super.m_StationSetting[iStationIndex].m_SetCmd.getLineSpaceCommand(super.m_iLineSpacing[iStationIndex] *
					super.m_StationSetting[iStationIndex].getVPich()));
			baSendData.append(super.m_StationSetting[iStationIndex].m_SetCmd.getCharHeightCommand(super.m_iLineHeight[iStationIndex]));
			baSendData.append(super.m_StationSetting[iStationIndex].m_SetCmd.getLetterQualityCommand(super.m_bLetterQuality[iStationIndex]));
		}

		if(super.m_TransData[iStationIndex] != null)
		{
			byte[] baNone;

			baNone = checkTransactionCondition(iStationIndex, iRotateMode, true, false);
			super.m_TransData[iStationIndex].setProperties(
					super.m_iCodePage, super.m_iMapMode,
					super.m_StationSetting[iStationIndex].getCanCR(), super.m_iRecLinesToPaperCut,
					(iRotateMode == 259));
			baSendData.append(baNone);

			if(baSendData.getBytes().length != 0)
			{
				if(super.m_TransData[iStationIndex].getCursor() != 0)
				{
					baSendData.insert(0, 10);
					super.m_TransData[iStationIndex].setCursor(0);
				}
				super.m_TransData[iStationIndex].setData(baSendData.getBytes());
			}
		}
		else
		{
			if(baSendData.getBytes().length != 0)
			{
				TransmitInfo[] pStartTransmitInfo = { super.m_StartRotateTransmitInfo[iStationIndex] };
				TransmitInfo[] pEndTransmitInfo = { getTransmitInfo(iStationIndex) };
				pEndTransmitInfo[0].setMustFeed(true);

				int iStationType = 2;
				if(iStationIndex == 2)
				{
					iStationType = 4;
				}

				OutputInfo oInfo = new OutputInfo(iStationType,
						baSendData.getBytes(), super.m_iTransmitType,
						pStartTransmitInfo, pEndTransmitInfo, super.m_bAsyncMode,
						false, true, true);
				try
				{
					dataOutput(oInfo);
				}
				catch(JposException e)
				{
					super.m_RotateData[iStationIndex].undoRotateData();
					throw e;
				}
				super.m_RotateData[iStationIndex].flushRotateData();
			}
		}
		super.m_StartRotateTransmitInfo[iStationIndex] = null;
		super.m_RotateData[iStationIndex] = null;
	}

	/**
	 * update statistics property.
	 */
	protected void updateStatisticsProperties()
	{
		if(((GetPeelerInfo)super.m_PrinterInfo).getHavePeeler() == true)
		{
			super.m_Statistics.updateProp(super.m_strCategory, 2008, "Count", "Service");
			super.m_Statistics.updateProp(super.m_strCategory, 2008, "Retrieve", false);
			super.m_Statistics.updateProp(super.m_strCategory, 2008, "Update", false);
			super.m_Statistics.updateProp(super.m_strCategory, 2008, "Reset", false);
			super.m_Statistics.updateProp(super.m_strCategory, 2008, "Save", true);
			super.m_Statistics.updateProp(super.m_strCategory, 2008, "ReadCommand", "");
			super.m_Statistics.updateProp(super.m_strCategory, 2008, "UpdateCommand", "");
			super.m_Statistics.updateProp(super.m_strCategory, 2008, "ResetCommand", "");
			super.m_Statistics.updateProp(super.m_strCategory, 2009, "Count", "Service");
			super.m_Statistics.updateProp(super.m_strCategory, 2009, "Retrieve", false);
			super.m_Statistics.updateProp(super.m_strCategory, 2009, "Update", false);
			super.m_Statistics.updateProp(super.m_strCategory, 2009, "Reset", false);
			super.m_Statistics.updateProp(super.m_strCategory, 2009, "Save", true);
			super.m_Statistics.updateProp(super.m_strCategory, 2009, "ReadCommand", "");
			super.m_Statistics.updateProp(super.m_strCategory, 2009, "UpdateCommand", "");
			super.m_Statistics.updateProp(super.m_strCategory, 2009, "ResetCommand", "");
		}
	}

	/**
	 * peeler installed
	 */
	protected boolean m_bHavePeeler = false;

	/**
	 * peel(take-up) mode info
	 */
	protected boolean m_bPeelerMode = false;

	/**
	 * last bitmap type
	 */
	protected int m_iLastBitmapType = 3;

	/**
	 * response from printer
	 */
	protected volatile byte[] m_baResponse = null;
}
