package jp.co.calvanor.jpos180.ptr;
import java.io.File;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.util.BitmapInfo;
import jp.co.calvanor.jpos180.ptr.util.DownloadBitmapFor2Color_Column;
import jp.co.calvanor.jpos180.ptr.util.ImageData;
import jp.co.calvanor.jpos180.ptr.util.NVDownloadBitmapFor2Color;
import jp.co.calvanor.jpos180.ptr.util.NVDownloadBitmapFor2Color_Column;
import jp.co.calvanor.jpos180.ptr.util.NVDownloadBitmapFor2Color_Raster;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService18;

 abstract public class BasePrinterService extends CommonService 
 	implements POSPrinterService18,JposConst,POSPrinterConst,
	EpsonExtendedConst,PrinterInputListener,OutputEmptyListener,
	OutputErrorListener,LineStatusListener,PowerStatusListener,
	InitDataListener,CommPtrConst,CommConst {

	protected IComm			m_BaseCommPort;
	protected boolean		m_bSmooth					= false;
	protected boolean		m_bLQ						= true;
	protected int			m_iCurrentStation;
	protected StationSetting[]	m_StationSetting		= { null, null, null };
	protected PrinterSetting	m_PrinterSetting		= new PrinterSetting();
	protected int			m_iTransmitType				= 0;

	protected boolean[]		m_bLetterQuality			= { false, false, false };
	protected boolean		m_bHalfToon					= false;

	protected int[]			m_iCurrentColorMode			= { 0, 0, 0 };
	protected int 			m_iColor1Threshold 			= 75;
	protected int 			m_iColor2Threshold 			= 0;
	protected int 			m_iColorFilter 			= 0;
	protected int			m_iDownloadFreeSize			= 0;
	protected String		m_strKeyCode				= null;
	protected int[]			m_iStationType				= {0,0,0};


	/**
	 * Delete of Download Image Data
	 *
	 * @param iIndex	Download Image Number
	 * @param iStation	Station
	 * @param iOption	Option
	 *
	 * @throws JposException	if the output fails or the key code cannot be resolved.
	 */
	protected void deleteImageData(int iIndex,int iStation,int iOption)
	throws JposException{

		byte[]	baSetCmd	= null;
		int		iNativeNum	= iIndex + iStation*m_StationSetting[iStation].m_SetCmd.m_iTempBmpInfoNum;

		// it is image registory file download.
		if((iOption & 0x1000000)==0x1000000){

			// target key code is in device.
			int iKeyCode = checkKeyCode(false);
			int[] iaKeyCode;
			if(iKeyCode != 0){
				if(iKeyCode != -1)	throw new JposException(JPOS_E_ILLEGAL);
				iaKeyCode = m_PrinterSetting.m_ImageControl.getFailureKeyCode();
				if(iaKeyCode.length == 0)	throw new JposException(JPOS_E_ILLEGAL);
				for(int i=0;i<iaKeyCode.length;i++)		deleteNVImage(iaKeyCode[i]);
			}

			baSetCmd = new byte[7];
			baSetCmd[0] = 0x1d;
			baSetCmd[1] = 0x28;
			baSetCmd[2] = 0x4c;
			baSetCmd[3] = 0x02;				// pL (2)
			baSetCmd[4] = 0x00;				// pH (0)
			baSetCmd[5] = 0x30;				// m
			baSetCmd[6] = 0x03;				// fn 0x03
		}else{

			baSetCmd = new byte[16];
			baSetCmd[0] = 0x1d;
			baSetCmd[1] = 0x28;
			baSetCmd[2] = 0x4c;
			baSetCmd[3] = 0x04;				// pL (4)
			baSetCmd[4] = 0x00;				// pH (0)
			baSetCmd[5] = 0x30;				// m
			baSetCmd[6] = 0x52;				// fn 0x52
			baSetCmd[7] = (byte)(iNativeNum+32);// a
			baSetCmd[8] = (byte)(iNativeNum+32);// bx
			baSetCmd[9] = 0x1d;
			baSetCmd[10] = 0x28;
			baSetCmd[11] = 0x4c;
			baSetCmd[12] = 0x02;			// pL (2)
			baSetCmd[13] = 0x00;			// pH (0)
			baSetCmd[14] = 0x30;			// m
			baSetCmd[15] = 0x04;			// fn 0x04
		}

		m_iDownloadFreeSize = -1;

		dataOutput(new OutputInfo(0, baSetCmd,m_iTransmitType, null,false,false,true,false));
		while(true){
			try{Thread.sleep(50);}catch(Exception e){};	// Waiting for results
			if(m_iDownloadFreeSize != -1){
				break;
			}
		}
	}

	/**
	 * Downloads a column image and creates its printing data.
	 *
	 * @param iIndex	Download Image Number
	 * @param iStation	Station
	 * @param iAlignment Allignement
	 * @param imageData	Image Data Object
	 *
	 * @return  true if the image was downloaded
	 *
	 * @throws JposException	if the output fails.
	 */
	protected boolean setDownloadColumnImage(int iIndex,int iStation,int iAlignment,ImageData imageData)
	throws JposException{

		int						iStationType		= m_iStationType[iStation];
		int						iNativeNum			= iIndex + iStation*m_StationSetting[iStation].m_SetCmd.m_iTempBmpInfoNum;
		boolean					bLetterQuality		= m_bLetterQuality[iStation];

		if(m_bLQ && iStationType!=0)	bLetterQuality = imageData.m_bLetterQuality;

		int[]					iScale	= new int[2];
		int iCommandType	= getScaleAndCommandType(iScale,imageData.m_iBitmapType,iStationType,bLetterQuality);


		// RasterImage size
		int	iSize		= ((imageData.m_baPrimaryData.length + 7) / 8 * 8) * imageData.m_baPrimaryData[0].length;
		if(imageData.m_baCustom1Data != null)	iSize *= 2;
		iSize += 16;

		byte[]					baWork				= new byte[0];
		int						iMag				= 1;

		// there is free space, downloads column image.
		if(m_iDownloadFreeSize > iSize){

			// initialization
			ByteArray sendBuff					= new ByteArray();
			ByteArray printBuff					= new ByteArray();

			// scale is x1 and it uses only one dot.
			if(iCommandType == 1){
				iMag				= 1;
				sendBuff.append("");

			}else{

				// LQ Column image sending data create
				sendBuff.append("");

				if(iCommandType == 3){
					iMag = 2;
				}

			}
			sendBuff.append((new DownloadBitmapFor2Color_Column()).create(imageData.m_baPrimaryData,imageData.m_baCustom1Data,imageData.m_iWidth,iNativeNum));

			// output download image data
			TransmitInfo[] t = {getTransmitInfo(m_PrinterSetting.getStationIndex(m_iCurrentStation))};
			t[0].setMustFeed(true);
			dataOutput(new OutputInfo(0, sendBuff.getBytes(),m_iTransmitType, t,false,false,true,false));

			// creates printing data.
			if(iAlignment != 0){
				if(iAlignment == -2){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(1));
				}else if(iAlignment == -3){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(2));
				}else{
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(iAlignment*m_StationSetting[iStation].getHPich()));
				}
			}
			printBuff.append("");
			printBuff.append((byte)(iNativeNum+32));
			printBuff.append((byte)(iNativeNum+32));
			printBuff.append(iMag);
			printBuff.append(iMag);
			if(iAlignment != 0){
				if((iAlignment == -2)||(iAlignment == -3)){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(0));
				}else{
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(0));
				}
			}

			// adjusts scale data
			imageData.m_iHeight = ((imageData.m_iHeight -1) / 8 + 1) * 8;
			if(iCommandType == 1){
				imageData.m_iWidth	/= 2;
				imageData.m_iHeight	/= 2;
			}else if(iCommandType == 3){
				imageData.m_iWidth	*= 2;
				imageData.m_iHeight	*= 2;
			}

			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex]								= new BitmapInfo();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iBitmapType					= imageData.m_iBitmapType;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baSendData					= sendBuff.getBytes();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baPrintData					= printBuff.getBytes();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iWidth						= imageData.m_iWidth;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iHeight						= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLineDot						= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLastLineDot					= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_ImageCommand					= imageData.m_ImageCommand;

			return true;
		}

		return false;
	}

	/**
	 * delete of Register data.
	 *
	 * @param iKeyCode	Key Code, -1 deletes all
	 *
	 * @throws JposException	if the output fails.
	 */
	protected void deleteNVImage(int iKeyCode)
	throws JposException{

		byte[]	cmd1	= new byte[9];

		if(iKeyCode == -1){

			cmd1 = new byte[10];
			cmd1[0] = 0x1d;
			cmd1[1] = 0x28;
			cmd1[2] = 0x4c;
			cmd1[3] = 0x05;				// pL (5)
			cmd1[4] = 0x00;				// pH (0)
			cmd1[5] = 0x30;				// m
			cmd1[6] = 0x41;				// fn 0x41
			cmd1[7] = 0x43;				// 'C'
			cmd1[8] = 0x4c;				// 'L'
			cmd1[9] = 0x52;				// 'R'

		}else{

			cmd1[0] = 0x1d;
			cmd1[1] = 0x28;
			cmd1[2] = 0x4c;
			cmd1[3] = 0x04;				// pL (4)
			cmd1[4] = 0x00;				// pH (0)
			cmd1[5] = 0x30;				// m
			cmd1[6] = 0x42;				// fn 0x42
			cmd1[7] = (byte)(iKeyCode/95 +32);				// a
			cmd1[8] = (byte)(iKeyCode%95 +32);				// [key_code]
		}


		dataOutput(new OutputInfo(0, cmd1,m_iTransmitType, null,false,false,true,false));

	}

	/**
	 * Check of Register data.
	 *
	 * @param iIndex	Register Image Number
	 * @param iStation	Station
	 * @param iAlignment Allignement
	 * @param imageData	Register Image Data
	 *
	 * @return	key code
	 *
	 * @throws JposException	if the output fails.
	 */
	protected int checkNVDownliadImage(int iIndex,int iStation,int iAlignment,ImageData imageData)
	throws JposException{
		int						iKeyCode			= -1;
		int						iStationType		= m_iStationType[iStation];
		int						iNativeNum			= iIndex + iStation*2;
		boolean					bLetterQuality		= m_bLetterQuality[iStation];

		// Station is underline print station and that LQ print mode flag is true
		if(m_bLQ && iStationType!=0)	bLetterQuality = imageData.m_bLetterQuality;

		int[]					iScale				= new int[2];
		int iCommandType	= getScaleAndCommandType(iScale,imageData.m_iBitmapType,iStationType,bLetterQuality);

		// get file size
		int iFileSize 		= 0;
		long lDate	 		= 0;
		try{
			File file = new File(imageData.m_strFileName);
			iFileSize = (int)file.length();
			lDate = file.lastModified();
 		}catch(Throwable e){}

		int iCustom1		= 0;
		if(iCommandType == 1){
			iCustom1 = 144*2+72;
		}

		// calculate digest value
		int		iDigest = 0;
		for(int i=0;i<imageData.m_baPrimaryData.length;i++){
			for(int ii=0;ii<imageData.m_baPrimaryData[i].length;ii++){
				iDigest +=  (imageData.m_baPrimaryData[i][ii]& 0xff)*ii;
				if(iDigest > 0x6fffffff)	iDigest %= 253;		// keeps the sum from overflowing
			}
		}
		iDigest = (iDigest + imageData.m_iHeight)%253;

		// create key string
		String strKey = m_bSmooth+""+
		m_bHalfToon+""+
		m_iCurrentColorMode[iStation]+""+
		m_iColor1Threshold+""+
		m_iColor2Threshold+""+
		m_iColorFilter+""+
		iDigest;

		iKeyCode = m_PrinterSetting.m_ImageControl.checkRegistoryFile(imageData.m_strFileName,iFileSize,lDate,imageData.m_iWidth,strKey,iCustom1);
		if(iKeyCode == -1)	return iKeyCode;

		ByteArray printBuff					= new ByteArray();

		// create Register Raster Data
		int	iMag				= 1;
		if(iCommandType == 1){
			iMag = 1;
		}else if(iCommandType == 3){
			iMag = 2;
		}
		// Print with Station Set
		if(iStationType == 0){
			iCommandType = 2;
			iMag				= 2;
		}

		///////////////////////////////////////////
		// creates a printing data.
		///////////////////////////////////////////
		if(iAlignment != 0){
			if(iAlignment == -2){
				printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(1));
			}else if(iAlignment == -3){
				printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(2));
			}else{
				printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(iAlignment*m_StationSetting[iStation].getHPich()));
			}
		}
		printBuff.append("");
		printBuff.append((byte)(iKeyCode/95 +32));				// a
		printBuff.append((byte)(iKeyCode%95 +32));				//[key_code]

		// 2Underline Set
		if(iStationType==0){
			printBuff.append(2);
			printBuff.append(1);
		}else{
			printBuff.append(iMag);
			printBuff.append(iMag);
		}


		if(iAlignment != 0){
			if((iAlignment == -2)||(iAlignment == -3)){
				printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(0));
			}else{
				printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(0));
			}
		}

		if(iStationType != 0){
			imageData.m_iHeight = ((imageData.m_iHeight -1) / 8 + 1) * 8;
		}
		if(iCommandType == 1){
			imageData.m_iWidth	/= 2;
			imageData.m_iHeight	/= 2;
		}else if(iCommandType == 3){
			imageData.m_iWidth	*= 2;
			imageData.m_iHeight	*= 2;
		}

		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex]								= new BitmapInfo();
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iBitmapType					= imageData.m_iBitmapType;
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baSendData					= new byte[0];
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baPrintData					= printBuff.getBytes();
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iWidth						= imageData.m_iWidth;
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iHeight						= imageData.m_iHeight;
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLineDot						= imageData.m_iHeight;
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLastLineDot					= imageData.m_iHeight;
		m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_ImageCommand					= imageData.m_ImageCommand;

		return iKeyCode;
	}

	/**
	 * Registration of Registor data.
	 *
	 * @param iIndex	Image number
	 * @param iStation	Station
	 * @param iAlignment Allignement
	 * @param imageData	Image Data
	 *
	 * @return	key code
	 *
	 * @throws JposException	if the output fails.
	 */
	protected int setNVDownloadImage(int iIndex,int iStation,int iAlignment,ImageData imageData)
	throws JposException{

		int						iKeyCode			= -1;
		int						iStationType		= m_iStationType[iStation];
		boolean					bLetterQuality		= m_bLetterQuality[iStation];

		//  is underline print station and that LQ print mode flag is true
		if(m_bLQ && iStationType!=0)	bLetterQuality = imageData.m_bLetterQuality;

		int[]					iScale					= new int[2];
		int iCommandType	= getScaleAndCommandType(iScale,imageData.m_iBitmapType,iStationType,bLetterQuality);

		// RasterImage size
		int	iSize		= checkNVImageSize(imageData) ;

		// get file size
		int iFileSize 		= 0;
		long lDate			 = 0;
		try{
			File file = new File(imageData.m_strFileName);
			iFileSize = (int)file.length();
			lDate = file.lastModified();
 		}catch(Throwable e){}

		int iCustom1 		= 0;
		if(iCommandType == 1){
			iCustom1 = 144*2+72;
		}

		int	iDigest = 0;
		for(int i=0;i<imageData.m_baPrimaryData.length;i++){
			for(int ii=0;ii<imageData.m_baPrimaryData[i].length;ii++){
				iDigest +=  (imageData.m_baPrimaryData[i][ii]& 0xff)*ii;
				if(iDigest > 0x6fffffff)	iDigest %= 253;		// keeps the sum from overflowing
			}
		}
		iDigest = (iDigest + imageData.m_iHeight)%253;

		String strKey = m_bSmooth +""+
		m_bHalfToon+""+
		m_iCurrentColorMode[iStation]+""+
		m_iColor1Threshold+""+
		m_iColor2Threshold+""+
		m_iColorFilter+""+
		iDigest;

		if(!m_PrinterSetting.m_ImageControl.canRegistoryFile())			return iKeyCode;

		byte[]					baWork				= new byte[0];

		// download Register Column Image Data because Free space in device is larger compared to data size
		if(m_iDownloadFreeSize > iSize){

			// initialization
			ByteArray sendBuff					= new ByteArray();
			ByteArray printBuff					= new ByteArray();

			int						iMag				= 1;

			// scale is x1 and it uses only one dot.
			if(iCommandType == 1){
				iMag				= 1;
				sendBuff.append("");
			}else{

				// LQ Column image sending data create
				sendBuff.append("");

				if(iCommandType == 3){
					iMag = 2;
				}
			}

			NVDownloadBitmapFor2Color tmpNVDownloadBitmapFor2Color = null;
			// get instance of NV registered
			if((imageData.m_iBitmapType & 0x1000400)==0x1000400){
				tmpNVDownloadBitmapFor2Color = new NVDownloadBitmapFor2Color_Raster();
			}else{
				tmpNVDownloadBitmapFor2Color = new NVDownloadBitmapFor2Color_Column();
			}

			sendBuff.append(tmpNVDownloadBitmapFor2Color.create(imageData.m_baPrimaryData,imageData.m_baCustom1Data,imageData.m_iWidth,m_PrinterSetting.m_ImageControl.getNextKeyCode()));

			TransmitInfo[] t = {getTransmitInfo(m_PrinterSetting.getStationIndex(m_iCurrentStation))};
			t[0].setMustFeed(true);
			dataOutput(new OutputInfo(0, sendBuff.getBytes(),m_iTransmitType, t,false,false,true,true));

			// send status confirmable. Program waits and confirms result.
			if(checkKeyCode(true)!=0)	return iKeyCode;

			try{
				// Register File Data update
				iKeyCode = m_PrinterSetting.m_ImageControl.registoryFile(imageData.m_strFileName,iFileSize,lDate,imageData.m_iWidth,strKey,iCustom1);
			}catch(Exception e){
			}
			m_PrinterSetting.m_ImageControl.setRegistorCommand(sendBuff.getBytes());

			// creates a printing data
			if(iAlignment != 0){
				if(iAlignment == -2){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(1));
				}else if(iAlignment == -3){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(2));
				}else{
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(iAlignment*m_StationSetting[iStation].getHPich()));
				}
			}
			printBuff.append("");
			printBuff.append((byte)(iKeyCode/95 +32));				// a
			printBuff.append((byte)(iKeyCode%95 +32));				//[key_code]

			// 2Underline Set
			if(iStationType==0){
				printBuff.append(2);
				printBuff.append(1);
			}else{
				printBuff.append(iMag);
				printBuff.append(iMag);
			}

			if(iAlignment != 0){
				if((iAlignment == -2)||(iAlignment == -3)){
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getAlignmentCommand(0));
				}else{
					printBuff.append(m_StationSetting[iStation].m_SetCmd.getLeftMarginCommand(0));
				}
			}

			// adjusts scale data
			imageData.m_iHeight = ((imageData.m_iHeight -1) / 8 + 1) * 8;
			// station type 0 keeps the image size unscaled.
			if(iStationType == 0)		iCommandType		= 2;
			if(iCommandType == 1){
				imageData.m_iWidth	/= 2;
				imageData.m_iHeight	/= 2;
			}else if(iCommandType == 3){
				imageData.m_iWidth	*= 2;
				imageData.m_iHeight	*= 2;
			}

			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex]										= new BitmapInfo();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iBitmapType							= imageData.m_iBitmapType;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baSendData							= sendBuff.getBytes();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_baPrintData							= printBuff.getBytes();
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iWidth								= imageData.m_iWidth;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iHeight								= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLineDot								= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_iLastLineDot							= imageData.m_iHeight;
			m_StationSetting[iStation].m_SetCmd.m_BitmapInfo[iIndex].m_ImageCommand							= imageData.m_ImageCommand;
		}


		return iKeyCode;
	}

	/**
	 * Returns size of Registor data.
	 *
	 * @param imageData	image data
	 *
	 * @return image size
	 */
	protected int checkNVImageSize(ImageData	imageData){

		// RasterImage size
		int	iMagNum				= 1;
		if(imageData.m_baCustom1Data != null)	iMagNum = 2;
		int	iSize		= ((imageData.m_baPrimaryData.length + 7) / 8 * 8) * imageData.m_baPrimaryData[0].length * iMagNum;

		//  Raster Data Calculation
		if((imageData.m_iBitmapType & 0x1000400)==0x1000400){
			iSize		= (imageData.m_baPrimaryData.length) * imageData.m_baPrimaryData[0].length * iMagNum +8;
		}
		if(!m_strPhysicalDeviceName.equals("")){
			iSize += 16;
		}else if(iMagNum==2){
			iSize	+= 1;
		}

		return iSize;
	}


	/**
	 * Returns Key code.
	 *
	 * @param registry	true is during update
	 *
	 * @return	result of the key code comparison
	 *
	 * @throws JposException	if the output fails.
	 */
	protected int checkKeyCode(boolean registry) throws JposException{


		int iKeyCode = 0;

		byte[] baSendData = new byte[9];
		baSendData[0] = 0x1d;
		baSendData[1] = 0x28;
		baSendData[2] = 0x4c;
		baSendData[3] = 0x04;				// pL (4)
		baSendData[4] = 0x00;				// pH (0)
		baSendData[5] = 0x30;				// m
		baSendData[6] = 0x40;				// fn 0x40
		baSendData[7] = 0x4b;				// [key_code]
		baSendData[8] = 0x43;

		OutputInfo keyInfo = new OutputInfo(0,baSendData,0,null,false,false,true,false);

		m_strKeyCode	= null;

		try{
			m_BaseCommPort.reserveLockWriteData(this);
			dataOutput(keyInfo);

		}catch(Exception e){
			try{m_BaseCommPort.unlockWriteData(this);}catch(Exception ee){}
			if(e instanceof JposException){
				throw (JposException)e;
			}
		}


		// send status confirmable. Program waits and confirms result.
		while(m_strKeyCode == null){
			try{Thread.sleep(50);}catch(Exception e){};	// Waiting for results
		}


		if(m_strKeyCode != null){
			// comparison with Key code
			iKeyCode = m_PrinterSetting.m_ImageControl.compareKeyCode(m_strKeyCode,registry);

			byte[] baSendDataCancel = new byte[1];
			// Send CAN
			baSendDataCancel[0] = 0x18;
            OutputInfo cancel = new OutputInfo(0,baSendDataCancel,m_iTransmitType,null,false,false,true,false);
            cancel.setSelectDevice(false);
            try{
				dataOutput(cancel);
            }catch(Exception e){
				try{m_BaseCommPort.unlockWriteData(this);}catch(Exception ee){}
				if(e instanceof JposException){
					throw (JposException)e;
				}
			}
		}
		try{m_BaseCommPort.unlockWriteData(this);}catch(Exception ee){}

		return iKeyCode;
	}
 }
