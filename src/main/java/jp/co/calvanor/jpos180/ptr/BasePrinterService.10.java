/*
 * Abstract printer service base that turns bitmap images, two-station text and rotation or
 * transaction requests into printer command bytes. actualPrintBitmap picks a command type with
 * getScaleAndCommandType and builds the image with a builder chosen by bitmap type. It records
 * block line-dot counts on the ImageData and wraps the image in margin or alignment commands.
 * checkRotateCondition and checkTransactionCondition compare the current per-station settings with
 * cached ones and emit commands only for differences. Per-station state lives in three-element
 * arrays indexed by station and shared by every method; checkRotatePrint and actualRotatePrint
 * validate and apply direction changes.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.util.ColumnBitmapFor2Color;
import jp.co.calvanor.jpos180.ptr.util.CreateData;
import jp.co.calvanor.jpos180.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos180.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos180.ptr.util.ImageData;
import jp.co.calvanor.jpos180.ptr.util.NormalBitmap;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.PrinterStatistics;
import jp.co.calvanor.jpos180.ptr.util.RasterBitmap;
import jp.co.calvanor.jpos180.ptr.util.RasterBitmapFor2Color;
import jp.co.calvanor.jpos180.ptr.util.RasterBitmapForVariable;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService18;

public abstract class BasePrinterService extends CommonService implements POSPrinterService18, JposConst, POSPrinterConst, EpsonExtendedConst,
		PrinterInputListener, OutputEmptyListener, OutputErrorListener, LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst,
		CommConst{
	
	protected int m_iKanjiType = 0;					// Kanji processing type

	protected boolean m_bLQ = true;					// Flag to indicate whether letter quality mode is supported

	protected int m_iRasterLength = 0;				// Raster length

	protected int[] m_iCharFontType = {0, 0, 0};	// Font type for each station

	/**
	 * One entry per station index 0 to 2; the methods dereference entries without null checks, so
	 * a station's setting must be installed before anything is printed to it.
	 */
	protected StationSetting m_StationSetting[] = {null, null, null};	// Station settings container for each station

	protected PrinterSetting m_PrinterSetting = new PrinterSetting();	// Printer settings container

	protected int m_iTransmitType = 0;				// Transmission method

	protected PrinterStatistics m_objPrinterStat = new PrinterStatistics();	// Statistics information
	
	/**
	 * Capability flags read by checkRotatePrint; the Rec flags apply to PTR_S_RECEIPT and the Slp
	 * flags to PTR_S_SLIP.
	 */
	protected boolean m_bCapRecLeft90 = false;
	protected boolean m_bCapRecRight90 = false;
	protected boolean m_bCapRecRotate180 = false;
	protected boolean m_bCapSlpLeft90 = false;
	protected boolean m_bCapSlpRight90 = false;
	protected boolean m_bCapSlpRotate180 = false;
	/**
	 * Chooses the value of the fifth OutputInfo argument in actualPrintTwoNormal.
	 */
	protected boolean m_bAsyncMode = false;

	/* Printer status */
	protected int m_iCharacterSet = 0;				// Character set
	protected int m_iMapMode = 0;					// Mapmode
	protected int[] m_iLineHeight = {0, 0, 0};		// Line height
	protected int[] m_iLineSpacing = {0, 0, 0};		// Line spacing
	protected boolean[] m_bLetterQuality = {false, false, false};		// Letter quality mode
	protected int m_iRecLinesToPaperCut = 0;		// Number of cutting lines for a receipt
	/**
	 * checkRotatePrint searches these lists for the substrings R90, L90 and 180; with an empty
	 * list, every rotated request of that kind is rejected when its check is enabled.
	 */
	protected String m_strRecBarCodeRotationList = "";	// Receipt bar code rotation
	protected String m_strRecBitmapRotationList = "";	// Receipt bitmap rotation
	protected String m_strSlpBarCodeRotationList = "";	// Slip bar code rotation
	protected String m_strSlpBitmapRotationList = "";	// Slip bitmap rotation
	
	protected int m_iCodePage = 0;

	/**
	 * Together with m_iPortType, these choose between the two command types returned for bitmap
	 * types 16, 256, 16777728 and 16778240 in getScaleAndCommandType.
	 */
	protected boolean m_bHighQualityPrintting = false;
	protected boolean m_bSupportedHighQuality = false;

	/* Transaction */
	protected int[] m_iStationType = {0, 0, 0};	// Station Type
	/**
	 * checkTransactionCondition needs a non-null entry for its station and compares the settings
	 * recorded in it; actualRotatePrint treats a non-null entry as state to flush on a direction
	 * change.
	 */
	protected ICreateTransData[] m_TransData = {null, null, null};	// Transaction data information
	protected boolean[] m_bTransactionMode = {false, false, false};	// Transaction printing in progress  <true>:in progress  <false>:not in progress

	/* Rotation */
	protected CreateRotateData[] m_RotateData = {null, null, null};
	/**
	 * Effective direction per station, without the barcode and bitmap flags, starting at normal;
	 * actualRotatePrint compares each request against it.
	 */
	protected int[] m_iRotateMode = {PTR_RP_NORMAL, PTR_RP_NORMAL, PTR_RP_NORMAL};
	/**
	 * Raw value last passed to actualRotatePrint, with the flags still included.
	 */
	protected int[] m_iOrgRotateMode = {PTR_RP_NORMAL, PTR_RP_NORMAL, PTR_RP_NORMAL};
	
	/**
	 * <p>Actual printing: bitmap</p>
	 *
	 * @param station Print station
	 * @param margin  Left margin
	 * @param data    Printing data
	 * @param bChkMgn Indication of whether left margin setting is valid
	 * @exception JposException
	 */
	public synchronized void actualPrintBitmap(int station, int margin, ImageData data, boolean bChkMgn) throws JposException{
		// The station index selects the station type and the default letter quality, and both feed
		// getScaleAndCommandType.
		int iType = m_iStationType[station];
		boolean bLetter = m_bLetterQuality[station];

		// The image's own letter-quality flag overrides the station default only when LQ is
		// supported and the station type is non-zero.
		if(m_bLQ && iType != 0){
			bLetter = data.m_bLetterQuality;
		}

		int scale[] = new int[2];
		// The returned command type (0 to 4) drives both the width adjustment and the image
		// builders below.
		int bitmap = getScaleAndCommandType(scale, data.m_iBitmapType, iType, bLetter);
		
		// Convert to dot printer command
		Object image = null;
		// Reset here so that type 4, whose branch never sets it, leaves zero and not a stale
		// count.
		data.m_iLineDot = 0;
		
		// Change Margin
		if(bChkMgn){
			// Width is converted to printed size. Types 16 and 256 halve it for command type 1 and
			// double it for type 3, and other types multiply it by the horizontal scale. Type 8 in
			// letter quality keeps its raw width.
			int iWidth = data.m_iWidth;
			if(!(data.m_iBitmapType == 8 && bLetter)){
				if(data.m_iBitmapType == 16 || data.m_iBitmapType == 256){
					if(bitmap == 1){
						iWidth /= 2;
					} else if(bitmap == 3){
						iWidth  *= 2;
					}
				} else {
					iWidth *= data.m_iwScale;
				}
			}

			// When a left-margin command exists, a non-negative margin becomes an offset from the
			// right edge: line width 512, image 200 and margin 12 give 512-(200+12)=300. A margin
			// of -3 becomes 0, so no margin command is sent.
			if(m_StationSetting[station].m_SetCmd.m_strLeftMargin != null){
				if(margin == -3){
					margin = 0;
				} else if(margin >= 0){
					margin = m_StationSetting[station].getLineWidth() - (iWidth + margin);
				}
			} else {
				// Without a left-margin command, 0 and -3 swap: 0 becomes -3 and is printed
				// through alignment, while -3 becomes 0 and sends nothing; -2 passes through
				// unchanged.
				if(margin == -3){
					margin = 0;
				} else if(margin == 0){
					margin = -3;
				}
			}
		}

		// Each builder returns either a byte[][] of line blocks or a single byte[]; m_iLineDot
		// holds the dots per block and m_iLastLineDot the height of the final block.
		switch(data.m_iBitmapType){
			case 1:
				NormalBitmap normal = new NormalBitmap();
				image = normal.create(data.m_baPrimaryData, data.m_iWidth, data.m_iHeight, bitmap);
				// Both counts are multiplied by the vertical scale, so the feed after each block
				// matches the scaled height.
				data.m_iLineDot = normal.getLineDots() * data.m_ihScale;
				data.m_iLastLineDot = normal.getLineDots() * data.m_ihScale;
				break;
			case 2:
				RasterBitmap rBitmap = new RasterBitmap();
				image = rBitmap.create(data.m_baPrimaryData, bLetter);
				// The raster is one block, so both counts are the full scaled height.
				data.m_iLineDot = data.m_iHeight * data.m_ihScale;
				data.m_iLastLineDot= data.m_iHeight * data.m_ihScale;
				break;
			case 4:
				RasterBitmapForVariable rasVar = new RasterBitmapForVariable();
				image = rasVar.create(data.m_baPrimaryData, bLetter);
				break;
			case 8:
				int iPageWidth = m_StationSetting[station].getPageModeWidth();
				// For two-color raster with second-color data on a non-zero port type, a positive
				// raster length narrower than the page-mode width caps the width passed to the
				// builder.
				if(m_iRasterLength > 0 && m_iPortType != 0 && data.m_baCustom1Data != null && data.m_baCustom1Data[0].length != 0){
					if(m_iRasterLength < m_StationSetting[station].getPageModeWidth()){
						iPageWidth = m_iRasterLength;
					}
				}
				RasterBitmapFor2Color rBitmap2Col = new RasterBitmapFor2Color();
				image = rBitmap2Col.create(data.m_baPrimaryData, data.m_baCustom1Data, data.m_iWidth, bLetter, iPageWidth);
				data.m_iLineDot = rBitmap2Col.getLineDots();
				// The last block is the remainder of the scaled height: height 100, scale 1 and 24
				// line dots give 4. An exact multiple gives a full block instead of 0.
				int iRest = data.m_iHeight * data.m_ihScale % data.m_iLineDot;
				if(iRest == 0){
					iRest = data.m_iLineDot;
				}
				data.m_iLastLineDot = iRest;
				break;
			case 16:
				int iLineDots = 64;
				ColumnBitmapFor2Color col = new ColumnBitmapFor2Color();
				image = col.create(data.m_baPrimaryData, data.m_baCustom1Data, data.m_iWidth, bitmap);
				data.m_iLineDot = iLineDots;
				// Height is rounded up to a multiple of 8, so 13 becomes 16 and 16 stays 16.
				data.m_iHeight = ((data.m_iHeight - 1) / 8 + 1) * 8;
				// Command type 1 halves width and height, and type 3 doubles them along with the
				// line dots. For example, height 200 at type 3 gives 200%64=8, so the last block
				// is 16 and the line dots are 128; at type 1 the height becomes 100, giving a last
				// block of 36.
				if(bitmap == 1){
					data.m_iWidth = data.m_iWidth / 2;
					data.m_iHeight = data.m_iHeight / 2;
					iRest = data.m_iHeight % iLineDots;
					if(iRest == 0){
						iRest = iLineDots;
					}
					data.m_iLastLineDot = iRest;
				} else if(bitmap == 2){
					iRest = data.m_iHeight % iLineDots;
					if(iRest == 0){
						iRest = iLineDots;
					}
					data.m_iLastLineDot = iRest;
				} else if(bitmap == 3){
					iRest = data.m_iHeight % iLineDots;
					if(iRest == 0){
						iRest = iLineDots;
					}
					data.m_iWidth  *= 2;
					data.m_iHeight *= 2;
					data.m_iLineDot *= 2;
					data.m_iLastLineDot = iRest * 2;
				}
				break;
		}

		// Print command creation
		ByteArray baPrint = new ByteArray();
		// The raw image is kept next to the finished command bytes on the same ImageData.
		data.m_ImageCommand = image;

		// -2 and -3 select alignment commands with arguments 1 and 2; any other non-zero margin
		// becomes a left-margin command of margin times the horizontal pitch.
		if(margin != 0){
			if(margin == -2){
				baPrint.append(m_StationSetting[station].m_SetCmd.getAlignmentCommand(1));
			} else if(margin == -3){
				baPrint.append(m_StationSetting[station].m_SetCmd.getAlignmentCommand(2));
			} else {
				baPrint.append(m_StationSetting[station].m_SetCmd.getLeftMarginCommand(margin * m_StationSetting[station].getHPich()));
			}
		}

		if(image instanceof byte[][]){
			byte[][] byteImage = (byte[][])image;
			// Only type 1 blocks are followed by a unit feed of line dots times the vertical
			// pitch; other byte[][] results are appended back to back.
			int iFeed = data.m_iLineDot * m_StationSetting[station].getVPich();
			for(int i = 0; i < byteImage.length; i++){
				baPrint.append(byteImage[i]);
				if(data.m_iBitmapType == 1){
					baPrint.append(m_StationSetting[station].m_SetCmd.getUnitFeedCommand(iFeed));
				}
			}
		} else if(image instanceof byte[]){
			baPrint.append((byte[])image);
		}

		// The matching reset, alignment 0 or left margin 0, follows the image so later output
		// starts from the default position.
		if(margin != 0){
			if(margin == -2 || margin == -3){
				baPrint.append(m_StationSetting[station].m_SetCmd.getAlignmentCommand(0));
			} else {
				baPrint.append(m_StationSetting[station].m_SetCmd.getLeftMarginCommand(0));
			}
		}

		// Nothing is transmitted here; the caller receives the command through m_baPrintCommand.
		data.m_baPrintCommand = baPrint.getBytes();
	}

	/**
	 * Acquire bitmap print scaling type.
	 * 
	 * @param   points Array containing the vertical and horizontal scaling factors
	 * @param   iBitmapType Bitmap type specified during print
	 * @param   iStationType Station type
	 * @param   bLQ Letter quality mode
	 * @return  Scaling type identifier
	 */
	protected int getScaleAndCommandType(int points[], int iBitmapType, int iStationType, boolean bLQ){
		// Both factors default to 1 and the type to 0, and bitmap types not listed below keep
		// these values.
		int iScaling = 0;
		points[0] = 1;
		points[1] = 1;
		// In letter quality, type 1 maps station type 1 to 2, station type 2 to 4 and others to 1.
		// The high-quality group gives 1 when high quality is supported and either port type 3 or
		// high-quality printing is set, and 2 otherwise. Every other bitmap type gives 0.
		if(bLQ){
			switch(iBitmapType){
				case 1:
					if(iStationType == 1){
						iScaling = 2;
					}else if(iStationType == 2){
						iScaling = 4;
					}else{
						iScaling = 1;
					}
					break;
				case 16:
				case 256:
				case 16777728:
				case 16778240:
					if(m_bSupportedHighQuality){
						if(m_iPortType == 3 || m_bHighQualityPrintting){
							iScaling = 1;
						}else{
							iScaling = 2;
						}
					}else{
						iScaling = 2;
					}
					break;
				default:
					break;
			}
		} else {
			// Otherwise, type 1 gives 1 with factors 2,3 on station type 1, 3 with factors 2,2 on
			// station type 2, and 1 elsewhere. Raster types 2, 4, 8 and 128 keep type 0 but set
			// factors 2,2 on non-zero stations. The high-quality group gives 2 or 3 by the same
			// test as above.
			switch(iBitmapType){
				case 1:
					if(iStationType == 1){
						iScaling = 1;
						points[0] = 2;
						points[1] = 3;
					}else if(iStationType == 2){
						iScaling = 3;
						points[0] = 2;
						points[1] = 2;
					}else{
						iScaling = 1;
					}
					break;
				case 2:
				case 4:
				case 8:
				case 128:
					if(iStationType != 0){
						points[0] = 2;
						points[1] = 2;
					}
					break;
				case 16:
				case 256:
				case 16777728:
				case 16778240:
					if(m_bSupportedHighQuality){
						if(m_iPortType == 3 || m_bHighQualityPrintting){
							iScaling = 2;
						}else{
							iScaling = 3;
						}
					}else{
						iScaling = 3;
					}
					break;
			}
		}

		return iScaling;
	}

	/**
	 * Check rotation parameters and create commands for settings that do not match.
	 * 
	 * @param station Station
	 * @return Transmission data
	 */
	protected byte[] checkRotateCondition(int station){
		// Requires m_RotateData[station] to be non-null. Each setting that differs from the cached
		// rotation state emits a command and updates the cache, so a second call with unchanged
		// settings returns an empty array.
		ByteArray baPrint = new ByteArray();

		if(m_RotateData[station].m_iNowCharacterSet != m_iCharacterSet){
			baPrint.append(m_PrinterSetting.getCharacterSetCommand());
			// The code page is cached with the character set, because only a character-set
			// difference is detected here.
			m_RotateData[station].m_iNowCharacterSet = m_iCharacterSet;
			m_RotateData[station].m_iCodePage = m_iCodePage;
		}
		// Font type
		if(m_RotateData[station].m_iNowLineChars != m_iCharFontType[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getFontCommand(m_iCharFontType[station]));
			m_RotateData[station].m_iNowLineChars = m_iCharFontType[station];
		}
		// Line spacing
		if(m_RotateData[station].m_iNowLineSpace != m_iLineSpacing[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getLineSpaceCommand(m_iLineSpacing[station] * m_StationSetting[station].getVPich()));
			m_RotateData[station].m_iNowLineSpace = m_iLineSpacing[station];
		}
		// Character height
		if(m_RotateData[station].m_iNowCharHigh != m_iLineHeight[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getCharHeightCommand(m_iLineHeight[station]));
			m_RotateData[station].m_iNowCharHigh = m_iLineHeight[station];
		}
		// Letter quality
		if(m_RotateData[station].m_bNowLetterQuality != m_bLetterQuality[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getLetterQualityCommand(m_bLetterQuality[station]));
			m_RotateData[station].m_bNowLetterQuality = m_bLetterQuality[station];
		}
		
		return baPrint.getBytes();
	}

	/**
	 * Check transaction settings parameters and create commands for settings that do not match.
	 * 
	 * @param  station Station
	 * @param  iRotateInfo Rotation info
	 * @return Transmission data
	 * @throws JposException An error occurred during execution of this method
	 */
	protected byte[] checkTransactionCondition(int station, int iRotateInfo) throws JposException{
		// Defaults bMode to true, so the current settings are also recorded in the transaction
		// data.
		return checkTransactionCondition(station, iRotateInfo, true);
	}
	protected byte[] checkTransactionCondition(int station, int iRotateInfo, boolean bMode)	throws JposException{
		ByteArray baPrint = new ByteArray();

		// An empty transaction buffer forces every command out, so the first call of a transaction
		// emits the full set.
		boolean bAll = (m_TransData[station].getData().length == 0)? true: false;
		// A non-zero cursor marks a partial line; the line feed ends it and resets the cursor
		// before the direction command is added.
		if(bAll || m_TransData[station].getNowRotate180() != (iRotateInfo == PTR_RP_ROTATE180)){
			// 0x0A: Line feed
			if(m_TransData[station].getCursor() != 0){
				baPrint.append(0x0a);
				m_TransData[station].setCursor(0);
			}

			baPrint.append("");

			// ESC {: Upside-down printing on/off
			if(iRotateInfo == PTR_RP_ROTATE180){
				baPrint.append(((char)0x1b) + "{" + ((char)0x01));
			}else{
				baPrint.append(((char)0x1b) + "{" + ((char)0x00));
			}
		}

		// These comparisons do not update the transaction data one at a time. The values are
		// stored together at the end only when bMode is true, so calls with bMode false keep
		// emitting the same commands.
		if(bAll || m_TransData[station].getNowCharacterSet() != m_iCharacterSet){
			baPrint.append(m_PrinterSetting.getCharacterSetCommand());
		}

		if(bAll || m_TransData[station].getNowLineChars() != m_iCharFontType[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getFontCommand(m_iCharFontType[station]));
		}

		if(bAll || m_TransData[station].getNowLineSpace() != m_iLineSpacing[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getLineSpaceCommand(m_iLineSpacing[station] * m_StationSetting[station].getVPich()));
		}

		if(bAll || m_TransData[station].getNowCharHigh() != m_iLineHeight[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getCharHeightCommand(m_iLineHeight[station]));
		}

		if(bAll || m_TransData[station].getNowLetterQuality() != m_bLetterQuality[station]){
			baPrint.append(m_StationSetting[station].m_SetCmd.getLetterQualityCommand(m_bLetterQuality[station]));
		}

		if(bMode){
			m_TransData[station].setTransactionProperties(m_iCharacterSet, m_iCharFontType[station], m_iLineSpacing[station],
													m_iLineHeight[station], m_bLetterQuality[station]);
		}

		return baPrint.getBytes();
	}

	/**
	 * Print two texts on two stations.
	 * 
	 * @param station Print station
	 * @param strJ Printing data
	 * @param strJCont Printing data for the second station; strJ is used when empty
	 * @exception JposException
	 */
	protected void actualPrintTwoNormal(int station, String strJ, String strJCont)	throws JposException{
		// Rotation check
		switch(m_iRotateMode[0]){
			// Only station 0's rotation and transaction state are checked, whatever the station
			// argument is.
			case PTR_RP_RIGHT90:
			case PTR_RP_LEFT90:
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Sideways printing in progress");
			case PTR_RP_ROTATE180:
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Upside down printing in progress");
		}
		// Transaction printing in progress
		if(m_bTransactionMode[0])	{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Transaction printing in progress");
		}

		// Each station gets its own builder with its own settings and CR capability, sharing the
		// code page, map mode and cut-line count.
		CreateData cJou = new CreateData(m_StationSetting[0]);		// Data for the first station
		cJou.setProperties(m_iCodePage, m_iMapMode, m_StationSetting[0].getCanCR(), m_iRecLinesToPaperCut, false);
		CreateData cJouS = new CreateData(m_StationSetting[1]);	// Data for the second station
		cJouS.setProperties(m_iCodePage, m_iMapMode, m_StationSetting[1].getCanCR(), m_iRecLinesToPaperCut, false);

		byte[] bJCmd = cJou.create(strJ, m_iKanjiType != 0);
		byte[] bJContCmd;
		// A null or empty second text reuses strJ, so the same text prints on both stations.
		if(strJCont != null && strJCont.length()!=0){
			bJContCmd = cJouS.create(strJCont, m_iKanjiType != 0);
		} else {
			bJContCmd = cJouS.create(strJ, m_iKanjiType != 0);
		}

		// Each TransmitInfo is marked with whether its builder needs a trailing feed.
		TransmitInfo[] sendInfo = {getTransmitInfo(0),
									getTransmitInfo(1)};
		sendInfo[0].setMustFeed(cJou.getNeedFeed());
		sendInfo[1].setMustFeed(cJouS.getNeedFeed());

		ByteArray baPrint = new ByteArray(bJCmd);

		// 0x0A: Line feed
		if(cJou.getCursor() != 0){
			baPrint.append(0x0a);
		}

		// Select the paper for the following data
		baPrint.append(((char)0x1b) + "c0" + ((char)0x01));
		// The second station's font is sent after the paper switch and before its text.
		baPrint.append(m_StationSetting[1].m_SetCmd.getFontCommand(m_iCharFontType[1]));

		baPrint.append(bJContCmd);

		// 0x0A: Line feed
		if(cJouS.getCursor() != 0){
			baPrint.append(0x0a);
		}

		// The two calls differ only in the fifth OutputInfo argument, which follows m_bAsyncMode.
		if(!m_bAsyncMode){
			dataOutput(new OutputInfo(station, baPrint.getBytes(), m_iTransmitType, sendInfo, false, false, true, true));
		} else {
			dataOutput(new OutputInfo(station, baPrint.getBytes(), m_iTransmitType, sendInfo, true, false, true, true));
		}
		
		// Statistics are recorded under 2 for the first builder and under 1 for the second.
		m_objPrinterStat.setForPrintMethod(2, cJou);
		m_objPrinterStat.setForPrintMethod(1, cJouS);
	}

	/**
	 * Check whether rotation is supported by the printer.
	 * 
	 * @param iPos Print station
	 * @param iRotate Rotation information
	 * @param bCheckRotate Check rotation capability
	 * @param bCheckBitmap Check bitmap processing
	 * @param bCheckBarCode Check barcode processing
	 * @exception JposException
	 */
	protected void checkRotatePrint(int iPos, int iRotate, boolean bCheckRotate, boolean bCheckBitmap, boolean bCheckBarCode) throws JposException{
		// Supported check
		switch(iPos){
			// For the receipt, each enabled check rejects R90, L90 or 180 when the capability flag
			// or the rotation list does not allow it, with error 1007. A normal-direction request
			// passes every check.
			case PTR_S_RECEIPT:
				// Check rotation capability
				if(bCheckRotate && ( (iRotate == PTR_RP_RIGHT90 && !m_bCapRecRight90) || (iRotate == PTR_RP_LEFT90 && !m_bCapRecLeft90)
					|| (iRotate == PTR_RP_ROTATE180 && !m_bCapRecRotate180) ) ) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported	
				}	
				// Check bitmap / barcode print
				if(bCheckBitmap && ((m_strRecBitmapRotationList.indexOf("R90") == -1 &&  iRotate == PTR_RP_RIGHT90) ||
					(m_strRecBitmapRotationList.indexOf("L90") == -1 &&  iRotate == PTR_RP_LEFT90) ||
					(m_strRecBitmapRotationList.indexOf("180") == -1 &&  iRotate == PTR_RP_ROTATE180) ) ){
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported
				}
				if(bCheckBarCode && ((m_strRecBarCodeRotationList.indexOf("R90")==-1 && iRotate == PTR_RP_RIGHT90) ||
					(m_strRecBarCodeRotationList.indexOf("L90")==-1 && iRotate == PTR_RP_LEFT90) ||
					(m_strRecBarCodeRotationList.indexOf("180")==-1 && iRotate == PTR_RP_ROTATE180) )){
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported
				}
				break;
			// The slip repeats the receipt checks with the slip flags and lists; any other station
			// passes with no checks.
			case PTR_S_SLIP:
				// Check rotation capability
				if(bCheckRotate && ( (iRotate==PTR_RP_RIGHT90 && !m_bCapSlpRight90) || (iRotate==PTR_RP_LEFT90 && !m_bCapSlpLeft90) ||
						(iRotate==PTR_RP_ROTATE180 && !m_bCapSlpRotate180) ) ) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported
				}
				// Check bitmap / barcode print
				if(bCheckBitmap && ((m_strSlpBitmapRotationList.indexOf("R90") == -1 && iRotate==PTR_RP_RIGHT90) ||
						(m_strSlpBitmapRotationList.indexOf("L90") == -1 && iRotate==PTR_RP_LEFT90) ||
						(m_strSlpBitmapRotationList.indexOf("180") == -1 && iRotate==PTR_RP_ROTATE180) ) ){
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported
				}
				if(bCheckBarCode && ((m_strSlpBarCodeRotationList.indexOf("R90") == -1 && iRotate==PTR_RP_RIGHT90) ||
						(m_strSlpBarCodeRotationList.indexOf("L90") ==-1 && iRotate==PTR_RP_LEFT90) ||
						(m_strSlpBarCodeRotationList.indexOf("180") ==-1 && iRotate==PTR_RP_ROTATE180)))	{
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1007);		// Not supported
				}
				break;
		}
	}

	/**
	 * Execute rotation printing.
	 * 
	 * @param station Print station
	 * @param iRotate Rotation information
	 * @throws JposException
	 */
	protected void actualRotatePrint(int station, int iRotate) throws JposException{
		// Rotation information without the barcode / bitmap flags
		int iRotateMode = iRotate & (~PTR_RP_BARCODE &  ~PTR_RP_BITMAP);
		// The barcode and bitmap bits are masked off first, so a flagged request in the current
		// direction compares equal and does nothing. On a real change, existing rotation or
		// transaction state is flushed through sendRotateData before the rotation data is
		// reinitialized.
		if(m_iRotateMode[station] != iRotateMode){

			// Different printing direction from last time
			if((m_RotateData[station] != null) || (m_TransData[station] != null)){
				sendRotateData(station, iRotateMode);
			}
			// Initialize rotation data
			initRotateData(station, iRotateMode);
		}
		// Both values are stored even when the direction is unchanged, so the raw value always
		// carries the latest request's flags.
		m_iRotateMode[station] = iRotateMode;
		m_iOrgRotateMode[station] = iRotate;
	}

}
