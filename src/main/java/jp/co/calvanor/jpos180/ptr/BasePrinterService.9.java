/*
 * Turns barcode and bitmap requests into printer command bytes for one of three stations, each
 * with its own slot in the three-element arrays below, picked by the index from
 * m_PrinterSetting.getStationIndex. actualPrintBarcode checks and builds the barcode, wraps it in
 * rotation or alignment commands, and then routes the bytes to the station's rotation buffer, to
 * its transaction buffer, or straight to dataOutput. getImageData picks letter quality and
 * scaling, runs a CheckBitmap over the file, checks the width against the station line, and fills
 * the caller's ImageData. Both read settings such as code page, map mode, colour mode and
 * thresholds from the shared fields, so those must be set before either is called.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.image.CheckBitmap;
import jp.co.calvanor.jpos180.image.CheckBitmapForJAI;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCode;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCodeMAXI;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCodePDF;
import jp.co.calvanor.jpos180.ptr.util.CreateBarCodeQR;
import jp.co.calvanor.jpos180.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos180.ptr.util.ICreate2DimensionalBarCode;
import jp.co.calvanor.jpos180.ptr.util.ICreateBarCode;
import jp.co.calvanor.jpos180.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos180.ptr.util.ImageData;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService18;

public abstract class BasePrinterService extends CommonService implements
        POSPrinterService18, JposConst, POSPrinterConst,
        EpsonExtendedConst, PrinterInputListener, OutputEmptyListener,
        OutputErrorListener, LineStatusListener, PowerStatusListener,
        InitDataListener, CommPtrConst, CommConst {

	/**
	 * Proxy host, port and credentials are not used for printing; getImageData copies them onto
	 * every CheckBitmap it creates.
	 */
	protected String m_strProxyServer = "";
	protected String m_strProxyPort = "";
	protected String m_strUserName = "";
	protected String m_strPassword = "";

	protected boolean m_bSmooth = false;
	protected boolean m_bLQ = true;

	/**
	 * Each three-element array holds one entry per station and is read with the index from
	 * getStationIndex, never with the raw station constant.
	 */
	protected int[] m_iCharFontType = {0, 0, 0};

	protected StationSetting[] m_StationSetting
			= {null, null, null};
	protected PrinterSetting m_PrinterSetting = new PrinterSetting();

	/**
	 * Transmit type and async flag are passed unchanged into the OutputInfo built for direct
	 * output.
	 */
	protected int m_iTransmitType = 0;
	protected boolean m_bAsyncMode = false;

	/**
	 * Map mode and code page are copied into the rotation and transaction buffers just before data
	 * is appended, so later changes only affect later calls.
	 */
	protected int m_iMapMode = 0;
	/**
	 * Rotation used for a barcode when bit 0x1000 of the station's m_iOrgRotateMode is clear; when
	 * the bit is set, the station's m_iRotateMode is used.
	 */
	protected int m_iRotateSpecial = 0;
	
	protected boolean[] m_bLetterQuality = {false, false, false};
	
	/**
	 * Width limit given to the 2D barcode builders when the barcode is not turned by 90 degrees;
	 * turned barcodes use the station line width.
	 */
	protected int m_iRecSidewaysMaxChars;
	protected int m_iRecLinesToPaperCut = 0;

	protected int m_iSlpPrintSide = 0;
	protected int m_iCodePage = 0;

	protected boolean m_bHighQualityPrintting = false;

	protected boolean m_bHalfToon = false;
	protected int[] m_iCurrentColorMode = {0, 0, 0};
	/**
	 * Thresholds are stored as given and multiplied by 1000 when handed to CheckBitmap, so 75
	 * becomes 75000.
	 */
	protected int m_iColor1Threshold = 75;
	protected int m_iColor2Threshold = 0;
	protected int m_iColorFilter = 0;

	protected boolean m_bSupportedHighQuality = false;
	
	protected boolean m_bUsedJAI = false;
	
	protected int[] m_iStationType = {0, 0, 0};


	/**
	 * Transaction and rotation buffers must be non-null for a station whenever its
	 * transaction-mode flag, or bit 0x1000 of its original rotate mode, is set, because they are
	 * dereferenced without a null check.
	 */
	protected ICreateTransData[] m_TransData = {null, null, null};
	protected boolean[] m_bTransactionMode = {false, false, false};
	protected boolean[] m_bSetTransactionData = {false, false, false};

	protected CreateRotateData[] m_RotateData = {null, null, null};
	protected int[] m_iRotateMode = {PTR_RP_NORMAL,
			PTR_RP_NORMAL, PTR_RP_NORMAL};
	protected int[] m_iOrgRotateMode = {PTR_RP_NORMAL,
			PTR_RP_NORMAL, PTR_RP_NORMAL};
	protected boolean[] m_bSetRotateData = {false, false, false};
	/**
	 * Selects the code set prefix added to Code128 data: 0 gives {A, 1 gives {B, 2 gives {C, and
	 * any other value adds nothing.
	 */
	protected int m_iCode128Type = 0;
	/**
	 * Bytes used as 2D barcode content when actualPrintBarcode receives an empty string for a 2D
	 * symbology.
	 */
	protected byte[] m_baBarCodeData = new byte[0];

	/**
	 * Each check throws a JposException before anything is queued, so a failed call leaves the
	 * buffers and the printer untouched, except that a rotated barcode whose height does not fit
	 * fails after its command bytes are built but before they are stored.
	 */
	public synchronized void actualPrintBarcode(int station,
			String data, int symbology, int height, int width,
			int alignment, int textPos, int areaWidth) throws JposException {
		int iStationIndex = m_PrinterSetting.getStationIndex(station);
		int iRotateModeOrg1 = PTR_RP_NORMAL;
		// Bit 0x1000 decides where the effective rotation comes from, and the same bit later sends
		// 90-degree barcodes into the rotation buffer.
		if ((m_iOrgRotateMode[iStationIndex] & 0x1000) != 0) {
			iRotateModeOrg1 = m_iRotateMode[iStationIndex];
		} else {
			iRotateModeOrg1 = m_iRotateSpecial;
		}
		// Code128 and symbology 123 need a code set prefix; with m_iCode128Type 2, data "12345"
		// becomes "{C12345", while "{B12" is left as is.
		if ((symbology == PTR_BCS_Code128) || (symbology == 123)) {
			if (data.length() == 0) {
				throw (JposExceptionEx.getObject(
						JPOS_E_ILLEGAL, 7002));
			}
			if (data.startsWith("{A") || data.startsWith("{B") || data.startsWith("{C")) {
				//コードセットが指定済みの場合はそのまま出力する
			} else {
				//コードセットが未指定の場合はコードタイプにより付加する
				String sCodeType  = new String("");
				// set code type
				switch (m_iCode128Type) {
				case 0:
					sCodeType = "{A";
					break;
				case 1:
					sCodeType = "{B";
					break;
				case 2:
					sCodeType = "{C";
					break;
				}
				data = new StringBuffer().append(sCodeType).append(data).toString();
			}
		}
		// 2D symbologies all suppress human-readable text and need a width limit; 1D codes go to
		// CreateBarCode with the area width.
		ICreateBarCode objBarCode = null;
		if (symbology == PTR_BCS_PDF417) {
			textPos = PTR_BC_TEXT_NONE;
			if ((iRotateModeOrg1 == PTR_RP_RIGHT90)
					|| (iRotateModeOrg1 == PTR_RP_LEFT90)) {
				objBarCode = new CreateBarCodePDF(areaWidth,
						m_StationSetting[iStationIndex].getLineWidth(),
						m_iStationType[iStationIndex]);
			} else {
				objBarCode = new CreateBarCodePDF(areaWidth,
						m_iRecSidewaysMaxChars,
						m_iStationType[iStationIndex]);
			}
			((ICreate2DimensionalBarCode) objBarCode)
					.setCodePage(m_iCodePage);
		} else if ((symbology == PTR_BCS_MAXICODE) || (symbology == 501)
				|| (symbology == 502) || (symbology == 503)) {
			textPos = PTR_BC_TEXT_NONE;
			// MaxiCode ignores the caller's size: 180 dpi vertical gives 180 by 167, and every
			// other resolution gives 210 by 200.
			if (m_StationSetting[iStationIndex].getVDPI() == 180) {
				width = 180;
				height = 167;
			} else if (m_StationSetting[iStationIndex].getVDPI() == 203) {
				width = 210;
				height = 200;
			} else {
				width = 210;
				height = 200;
			}
			if ((iRotateModeOrg1 == PTR_RP_RIGHT90)
					|| (iRotateModeOrg1 == PTR_RP_LEFT90)) {
				objBarCode = new CreateBarCodeMAXI(areaWidth,
						m_StationSetting[iStationIndex].getLineWidth(),
						m_iStationType[iStationIndex]);
			} else {
				objBarCode = new CreateBarCodeMAXI(areaWidth,
						m_iRecSidewaysMaxChars,
						m_iStationType[iStationIndex]);
			}
			((ICreate2DimensionalBarCode) objBarCode)
					.setCodePage(m_iCodePage);
		} else if ((symbology == 504) || (symbology == 505)) {
			textPos = PTR_BC_TEXT_NONE;
			if ((iRotateModeOrg1 == PTR_RP_RIGHT90)
					|| (iRotateModeOrg1 == PTR_RP_LEFT90)) {
				objBarCode = new CreateBarCodeQR(areaWidth,
						m_StationSetting[iStationIndex].getLineWidth(),
						m_iStationType[iStationIndex]);
			} else {
				objBarCode = new CreateBarCodeQR(areaWidth,
						m_iRecSidewaysMaxChars,
						m_iStationType[iStationIndex]);
			}
			((ICreate2DimensionalBarCode) objBarCode)
					.setCodePage(m_iCodePage);
		} else {
			// Only 1D barcodes are limited to height 255 here; 2D heights are passed to the
			// builder unchecked.
			if (height > 255) {
				throw (JposExceptionEx.getObject(
						JPOS_E_ILLEGAL, 7004));
			}
			int iWidth = areaWidth;
			// On station type 2 at 180 dpi with pitch 1, dot counts are doubled here and for the
			// module width below, and the computed length is halved again later, so an area of 200
			// is built as 400 dots.
			if (m_iStationType[iStationIndex] == 2) {
				if ((m_StationSetting[iStationIndex].getHDPI() == 180)
						&& (m_StationSetting[iStationIndex].getHPich() == 1)) {
					iWidth *= 2;
				}
			}
			objBarCode = new CreateBarCode(iWidth,
					m_iStationType[iStationIndex]);
		}

		ByteArray baCommand = new ByteArray();
		ByteArray baBarCode = new ByteArray();
		objBarCode.setFont((byte) m_iCharFontType[iStationIndex]);
		// An empty string is allowed for 2D codes only when m_baBarCodeData holds bytes, which
		// then become the symbol content.
		if (((symbology == PTR_BCS_PDF417)
				|| (symbology == PTR_BCS_MAXICODE) || (symbology == 501)
				|| (symbology == 502) || (symbology == 503)
				|| (symbology == 504) || (symbology == 505))
				&& (data.length() == 0)) {
			if ((m_baBarCodeData != null) && (m_baBarCodeData.length != 0)) {
				baBarCode
						.append(((ICreate2DimensionalBarCode) objBarCode)
								.create(m_baBarCodeData, symbology, height, width,
										textPos));
			} else {
				throw (JposExceptionEx.getObject(
						JPOS_E_ILLEGAL, 7002));
			}
		} else {
			if (data.length() == 0) {
				throw (JposExceptionEx.getObject(
						JPOS_E_ILLEGAL, 7002));
			}

			if (m_iStationType[iStationIndex] == 2) {
				if ((m_StationSetting[iStationIndex].getHDPI() == 180)
						&& (m_StationSetting[iStationIndex].getHPich() == 1)) {
					width *= 2;
				}
			}
			baBarCode.append(objBarCode.create(data, symbology, height,
					width, textPos));
		}

		// Converts the built barcode width from dots into area units; a 300-dot barcode at pitch 2
		// gives 150, and station type 0 uses the dot width directly.
		int iLen = objBarCode.getWidth() / m_StationSetting[iStationIndex].getHPich();
		if (m_iStationType[iStationIndex] == 2) {
			if ((m_StationSetting[iStationIndex].getHDPI() == 180)
					&& (m_StationSetting[iStationIndex].getHPich() == 1)) {
				iLen /= 2;
			}
		} else if (m_iStationType[iStationIndex] == 0) {
			iLen = objBarCode.getWidth();
		}
		// Rejects a barcode wider than the area, then a numeric alignment at or past the area
		// edge, then one that would push the barcode past it; area 200, length 150 and alignment
		// 60 fails on 210 > 200.
		if (iLen > areaWidth) {
			throw (JposExceptionEx.getObject(
					JPOS_E_ILLEGAL, 7002));
		}
		if (alignment >= areaWidth) {
			throw (JposExceptionEx.getObject(
					JPOS_E_ILLEGAL, 7006));
		}
		if ((iLen + alignment) > areaWidth) {
			throw (JposExceptionEx.getObject(
					JPOS_E_ILLEGAL, 7006));
		}

		int iRightMargin = 0;
		int iLeftMargin = 0;
		if ((iRotateModeOrg1 == PTR_RP_RIGHT90)
				|| (iRotateModeOrg1 == PTR_RP_LEFT90)) {
			// Eight-byte area of low and high byte pairs, where only the width and height bytes
			// are set; width 600 gives 88 and 2, height 300 gives 44 and 1.
			byte[] bBlockFormat = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

			int iBlockHeight = iLen
					* m_StationSetting[iStationIndex].getVPich();
			int iBlockWidth = m_StationSetting[iStationIndex].getLineWidth()
					* m_StationSetting[iStationIndex].getHPich();
			bBlockFormat[0] = (byte) (0);
			bBlockFormat[1] = (byte) (0);
			bBlockFormat[2] = (byte) (0);
			bBlockFormat[3] = (byte) (0);
			// The ternary gives the same byte as a plain cast of iBlockWidth % 256, since values
			// above 127 wrap to negative either way.
			bBlockFormat[4] = (iBlockWidth % 256 > 127) ? (byte) ((iBlockWidth % 256) - 256)
					: (byte) (iBlockWidth % 256);
			bBlockFormat[5] = (byte) (iBlockWidth / 256);
			bBlockFormat[6] = (iBlockHeight % 256 > 127) ? (byte) ((iBlockHeight % 256) - 256)
					: (byte) (iBlockHeight % 256);
			bBlockFormat[7] = (byte) (iBlockHeight / 256);

			// Margins from the builder are converted to feed units with the vertical pitch and
			// halved on 180 dpi type 2 stations; left rotation feeds the right margin first and
			// keeps the left one for after the barcode, right rotation does the reverse.
			if (iRotateModeOrg1 == PTR_RP_LEFT90) {
				iRightMargin = objBarCode.getRightMargin()
						* m_StationSetting[iStationIndex].getVPich();
				if (m_iStationType[iStationIndex] == 2) {
					if (m_StationSetting[iStationIndex].getHDPI() == 180) {
						iRightMargin /= 2;
					}
				}
				iLeftMargin = objBarCode.getLeftMargin()
						* m_StationSetting[iStationIndex].getVPich();
				if (m_iStationType[iStationIndex] == 2) {
					if (m_StationSetting[iStationIndex].getHDPI() == 180) {
						iLeftMargin /= 2;
					}
				}

				objBarCode.setLeftMargin(iLeftMargin);
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
						.getUnitFeedCommand(iRightMargin));
			} else {
				iRightMargin = objBarCode.getRightMargin()
						* m_StationSetting[iStationIndex].getVPich();
				if (m_iStationType[iStationIndex] == 2) {
					if (m_StationSetting[iStationIndex].getHDPI() == 180) {
						iRightMargin /= 2;
					}
				}
				iLeftMargin = objBarCode.getLeftMargin()
						* m_StationSetting[iStationIndex].getVPich();
				if (m_iStationType[iStationIndex] == 2) {
					if (m_StationSetting[iStationIndex].getHDPI() == 180) {
						iLeftMargin /= 2;
					}
				}

				objBarCode.setRightMargin(iRightMargin);
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
						.getUnitFeedCommand(iLeftMargin));
			}

			// ESC T with 1 is written for left rotation and 3 otherwise, followed by ESC W with
			// the area bytes and ESC L.
			baCommand.append("\u001bT");
			if (iRotateModeOrg1 == PTR_RP_LEFT90) {
				baCommand.append(1);
			} else {
				baCommand.append(3);
			}

			baCommand.append("\u001bW");
			baCommand.append(bBlockFormat);
			baCommand.append("\u001bL");
			
			if ((symbology == PTR_BCS_PDF417) || 
				(symbology == PTR_BCS_MAXICODE) || 
				(symbology == 501) || 
				(symbology == 502) || 
				(symbology == 503) || 
				(symbology == 504) || 
				(symbology == 505)) {
				
				// 2D symbologies also get GS $ with two zero bytes before their data.
				baCommand.append("\u001d$\0\0");
			}

			// 回転用のブランクスを算出する。
			int iFeed = 0;
			// Rotated 1D barcodes get a lead-in feed of height minus 21 on station types 1 and 2,
			// plus a text line when text is above; height 50 with character height 24 gives 29 +
			// 26 = 55, clamped at 0 and dropped for 2D codes.
			if (m_iStationType[iStationIndex] == 1) {
				iFeed = height - 21;
			} else if (m_iStationType[iStationIndex] == 2) {
				iFeed = height - 21;
			}
			if (textPos == PTR_BC_TEXT_ABOVE) {
				iFeed += m_StationSetting[iStationIndex].getCharHeight() + 2;
			}

			iFeed = (iFeed < 0) ? 0 : iFeed;

			if ((symbology == PTR_BCS_PDF417) || 
				(symbology == PTR_BCS_MAXICODE) || 
				(symbology == 501) || 
				(symbology == 502) || 
				(symbology == 503) || 
				(symbology == 504) || 
				(symbology == 505)) {
				iFeed = 0;
			}

			if (iFeed != 0) {
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
						.getUnitFeedCommand(iFeed
								* m_StationSetting[iStationIndex].getHPich()));
			}

			// When rotated, barcode height runs across the paper, so height plus any text line
			// must fit in the line width; height 162 with a 24-dot font needs 188.
			if ((textPos == PTR_BC_TEXT_ABOVE) || (textPos == PTR_BC_TEXT_BELOW)) {
				height += m_StationSetting[iStationIndex].getCharHeight() + 2;
			}

			if (height > m_StationSetting[iStationIndex].getLineWidth()) {
				throw (JposExceptionEx.getObject(
						JPOS_E_ILLEGAL, 7004));
			}

			baCommand.append(baBarCode.getBytes());

			// Byte 12 follows the barcode data, and then the margin kept aside earlier is fed.
			baCommand.append((byte) 12);

			if (iRotateModeOrg1 == PTR_RP_LEFT90) {
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
						.getUnitFeedCommand(objBarCode.getLeftMargin()));
            } else if (iRotateModeOrg1 == PTR_RP_RIGHT90) {
                baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
                        .getUnitFeedCommand(objBarCode.getRightMargin()));
            }
		} else {
			// Unrotated placement: PTR_BC_LEFT, CENTER and RIGHT map to alignment commands 0, 1
			// and 2, a plain number sets a left margin of alignment times horizontal pitch, and 0
			// uses left alignment.
			if (alignment != 0) {
				if (alignment == PTR_BC_LEFT) {
					baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
							.getAlignmentCommand(0));
				} else if (alignment == PTR_BC_CENTER) {
					baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
							.getAlignmentCommand(1));
				} else if (alignment == PTR_BC_RIGHT) {
					baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
							.getAlignmentCommand(2));
				} else {
					baCommand
							.append(m_StationSetting[iStationIndex].m_SetCmd
									.getLeftMarginCommand(alignment
											* m_StationSetting[iStationIndex]
											.getHPich()));
				}
			} else {
				baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
						.getAlignmentCommand(0));
			}
			baCommand.append(baBarCode);
			// Restores the default after the barcode: numeric and left alignments reset the left
			// margin to 0, while centre and right reset alignment to 0.
			if (alignment != 0) {
				if ((alignment != PTR_BC_RIGHT)
						&& (alignment != PTR_BC_CENTER)) {
					baCommand
							.append(m_StationSetting[iStationIndex].m_SetCmd
									.getLeftMarginCommand(0));
				} else {
					baCommand.append(m_StationSetting[iStationIndex].m_SetCmd
							.getAlignmentCommand(0));
				}
			}
		}

		// Rotated 90-degree barcodes on a station with bit 0x1000 set are buffered in m_RotateData
		// and the method returns early, so neither transaction data nor direct output is produced
		// for them.
		if ((m_iOrgRotateMode[iStationIndex] & 0x1000) != 0) {
			if (((m_iOrgRotateMode[iStationIndex] & 0x1000) != 0)
					&& ((iRotateModeOrg1 == PTR_RP_RIGHT90) || (iRotateModeOrg1 == PTR_RP_LEFT90))) {

				byte[] baNop = checkRotateCondition(iStationIndex);
				m_RotateData[iStationIndex].m_iCodePage = m_iCodePage;
				m_RotateData[iStationIndex].m_iMapMode = m_iMapMode;
				if (baNop.length != 0) {
					m_RotateData[iStationIndex].appendRotateData(baNop);
				}

				// height1 is the barcode height without a text line below it, and 0 for 2D codes;
				// iTextPosition is 2 for text above, and PDF417 uses 8 along with the builder's
				// own height.
				int height1 = height;
				if ((symbology != PTR_BCS_PDF417) && (symbology != PTR_BCS_MAXICODE)
						&& (symbology != 501) && (symbology != 502) && (symbology != 503)
						&& (symbology != 504) && (symbology != 505)) {
					if (textPos == PTR_BC_TEXT_BELOW) {
						height1 -= m_StationSetting[iStationIndex]
								.getCharHeight() + 2;
					}
				} else {
					height1 = 0;
				}
				int iTextPosition = 0;
				if (textPos == PTR_BC_TEXT_ABOVE) {
					iTextPosition = 2;
				}
								
				// The buffered width is the barcode length plus the right margin in area units,
				// and the left margin becomes a side feed before printing for right rotation or
				// after it for left rotation.
				int iWidth = iLen;
				int iSideFeedBefore = 0;
				int iSideFeedAfter = 0;
				
				iWidth += iRightMargin/m_StationSetting[iStationIndex].getVPich();
				if (iRotateModeOrg1 == PTR_RP_RIGHT90) {
					iSideFeedBefore = iLeftMargin/m_StationSetting[iStationIndex].getVPich();
				} else if (iRotateModeOrg1 == PTR_RP_LEFT90) {
					iSideFeedAfter = iLeftMargin/m_StationSetting[iStationIndex].getVPich();
				}

				if (symbology == PTR_BCS_PDF417) {
					height = objBarCode.getHeight();
					iTextPosition = 8;
				}

				m_RotateData[iStationIndex].appendBarcodeData(baBarCode
						.getBytes(), iWidth, height, height1, iTextPosition);
				m_RotateData[iStationIndex].setFeedBeforePrint(iSideFeedBefore);
				m_RotateData[iStationIndex].setFeedAfterPrint(iSideFeedAfter);

				// Setting statistics counter.
				setStatisticsForPrintBlock(station, iLen, height);
				
				// Marks the station as holding rotated data, and also as holding transaction data
				// when a transaction buffer exists.
				m_bSetRotateData[iStationIndex] = true; 				
				
				if (m_TransData[iStationIndex] != null) {
					m_bSetTransactionData[iStationIndex] = true;
				}
				return;
			}

		}

		// In transaction mode the bytes are buffered; a slip barcode fails unless the buffer
		// accepts the current print side.
		if (m_bTransactionMode[iStationIndex]) {
			if (station == PTR_S_SLIP) {
				if (!m_TransData[iStationIndex].checkSlipSide(m_iSlpPrintSide)) {
					throw (JposExceptionEx.getObject(JPOS_E_ILLEGAL));
				}
			}

			byte[] baNop = checkTransactionCondition(iStationIndex, iRotateModeOrg1);
			m_TransData[iStationIndex].setProperties(m_iCodePage, m_iMapMode,
					m_StationSetting[iStationIndex].getCanCR(),
					m_iRecLinesToPaperCut, iRotateModeOrg1 == PTR_RP_ROTATE180);

			// A non-zero cursor means the buffered line is partly filled, so byte 10 is added and
			// the cursor is reset before the barcode.
			if (m_TransData[iStationIndex].getCursor() != 0) {
				m_TransData[iStationIndex].setData(10);
				m_TransData[iStationIndex].setCursor(0);
			}

			m_TransData[iStationIndex].setData(baNop);
			m_TransData[iStationIndex].setData(baCommand.getBytes());

			m_bSetTransactionData[iStationIndex] = true;

		} else {
			// Outside transaction mode the bytes go straight to dataOutput, marked as needing a
			// feed and carrying the 180-degree flag.
			TransmitInfo[] tTransInfo = {getTransmitInfo(iStationIndex)};
			tTransInfo[0].setMustFeed(true);
			tTransInfo[0].setRotate180(iRotateModeOrg1 == PTR_RP_ROTATE180);
			OutputInfo tOutputInfo = new OutputInfo(station, baCommand
					.getBytes(), m_iTransmitType, tTransInfo, m_bAsyncMode,
					false, true, true);
			dataOutput(tOutputInfo);
		}

		// Setting statistics counter.
		if (symbology == PTR_BCS_PDF417) {
			height = objBarCode.getHeight();
		}
		if ((textPos == PTR_BC_TEXT_ABOVE) || (textPos == PTR_BC_TEXT_BELOW)) {
			height += m_StationSetting[iStationIndex].getCharHeight() + 2;
		}

		setStatisticsForPrintBlock(station, iLen, height);
	}
	


	/**
	 * ImageData作成
	 * 
	 * @param iStationIndex
	 * @param sFileName
	 * @param iWidth
	 * @param iAlignment
	 * @param imgData
	 * @param bAlignmentLeftMargin
	 * @throws JposException
	 */
	protected void getImageData(int iStationIndex, String sFileName,
			int iWidth, int iAlignment, ImageData imgData, boolean bAlignmentLeftMargin)
    	throws JposException {

		// Letter quality starts from the station's setting and is forced on when m_bLQ is set and
		// the station type is non-zero or the bitmap type has bit 0x1000000; on type 2 stations
		// with high-quality support and width -11 it is turned off for port type 3 or when
		// m_bHighQualityPrintting is set.
		int iStationType = m_iStationType[iStationIndex];
		boolean bLetterQuality = m_bLetterQuality[iStationIndex];
		if (m_bLQ) {
			if ((iStationType != 0)
					|| ((imgData.m_iBitmapType & 0x1000000) == 0x1000000)) {
				bLetterQuality = true;
				if ((iStationType == 2)
						&& m_bSupportedHighQuality && (iWidth == -11)) {
					if ((m_iPortType == 3) || m_bHighQualityPrintting) {
						bLetterQuality = false;
					}
				} 
			}
		}
    	imgData.m_bLetterQuality = bLetterQuality;
		
		
		int[] iRet = new int[2];
		// The helper writes the horizontal and vertical scales into iRet[0] and iRet[1] and
		// returns the image type used in the width rules below.
		int iImageType = getScaleAndCommandType(iRet, imgData.m_iBitmapType,
				iStationType, bLetterQuality);

		imgData.m_iwScale = iRet[0];
		imgData.m_ihScale = iRet[1];
		
		// Station type 0 and bitmaps with bit 0x1000000 are never scaled.
		if ((iStationType == 0)
				|| ((imgData.m_iBitmapType & 0x1000000) == 0x1000000)) {
			imgData.m_iwScale = 1;
			imgData.m_ihScale = 1;
		}

		// A positive width is divided by the horizontal scale, never below 1, then doubled for
		// image type 1 or halved for type 3 on types 16, 256 and flagged bitmaps; 400 at scale 2
		// becomes 200, then 100 for type 3.
		if (iWidth > 0) {
			if (imgData.m_iwScale > 1) {
				iWidth /= imgData.m_iwScale;
				iWidth = iWidth == 0 ? 1 : iWidth;
			}
			if ((imgData.m_iBitmapType == 16)
					|| (imgData.m_iBitmapType == 256)
					|| ((imgData.m_iBitmapType & 0x1000000) == 0x1000000)) {
				if (iImageType == 1) {
					iWidth *= 2;
				} else if (iImageType == 3) {
					iWidth /= 2;
					iWidth = iWidth == 0 ? 1 : iWidth;
				}
			}
		} else if (iWidth == -11) {
			iWidth *= imgData.m_iwScale;
		}

		CheckBitmap objCheckBmp = null;
		
		if (m_bUsedJAI) {
			objCheckBmp = new CheckBitmapForJAI(m_bSmooth);
		} else {
			objCheckBmp = new CheckBitmap(m_bSmooth);
		}
		
		
		objCheckBmp.m_strProxyServer = m_strProxyServer;
		objCheckBmp.m_strProxyPort = m_strProxyPort;
		objCheckBmp.m_strUserName = m_strUserName;
		objCheckBmp.m_strPassword = m_strPassword;

		objCheckBmp.m_bLQ = bLetterQuality;
		objCheckBmp.m_iColorMode = m_iCurrentColorMode[iStationIndex];
		objCheckBmp.m_iColor1Threshold = 1000 * m_iColor1Threshold;
		objCheckBmp.m_iColor2Threshold = 1000 * m_iColor2Threshold;
		objCheckBmp.m_iColorFilter = m_iColorFilter;

		objCheckBmp.check(sFileName, iWidth, imgData.m_iwScale,
				imgData.m_ihScale, m_bHalfToon, m_StationSetting[iStationIndex]
						.getHDPI(), m_StationSetting[iStationIndex].getVDPI(),
				bAlignmentLeftMargin);

		// Monochrome uses the black table alone; any colour mode uses the second black table plus
		// the colour table.
		byte[][] baPrintData1 = objCheckBmp.m_maBlackTeble;
		byte[][] baPrintData2 = null;
		if (m_iCurrentColorMode[iStationIndex] != 0) {
			baPrintData1 = objCheckBmp.m_maBlackTeble1;
			baPrintData2 = objCheckBmp.m_maColorTeble;
		}

		// Converts the checker's width back to printed dots unless the bitmap is type 8 in letter
		// quality; a 200-wide bitmap at scale 2 prints 400 dots.
		int iBitmapWidth = objCheckBmp.m_iBmpWidth;
		if ((imgData.m_iBitmapType != 8)
				|| !bLetterQuality) {
			if ((imgData.m_iBitmapType == 16)
					|| (imgData.m_iBitmapType == 256)
					|| ((imgData.m_iBitmapType & 0x1000000) == 0x1000000)) {
				if (iImageType == 1) {
					iBitmapWidth /= 2;
				} else if (iImageType == 3) {
					iBitmapWidth *= 2;
				}
			} else {
				iBitmapWidth *= imgData.m_iwScale;
			}
		}

		// Too wide for the line gives extended error 206; a non-negative alignment is also checked
		// so alignment plus width fits, while negative alignment values skip that check.
		if (iBitmapWidth > m_StationSetting[iStationIndex]
				.getLineWidth()) {
			throw (JposExceptionEx
					.getObject(
							JPOS_E_EXTENDED,
							206,
							"The bitmap is either too wide to print without transformation."));
		} else if (iAlignment >= 0) {
			if ((iAlignment + iBitmapWidth) > m_StationSetting[iStationIndex]
					.getLineWidth()) {
				throw (JposExceptionEx.getObject(JPOS_E_ILLEGAL,
						7004));
			}
		}

		// Stores the checker's width and height, not the scaled print width used for the checks
		// above.
		imgData.m_iWidth = objCheckBmp.m_iBmpWidth;
		imgData.m_iHeight = objCheckBmp.m_iBmpHeight;
		imgData.m_baPrimaryData = baPrintData1;
		imgData.m_baCustom1Data = baPrintData2;

		// Flagged bitmaps keep the file name and a dot-separated settings string; smooth on,
		// colour mode 0, thresholds 75 and 0, filter 0 gives "true.0.75.0.0".
		if ((imgData.m_iBitmapType & 0x1000000) == 0x1000000) {
			imgData.m_strFileName = sFileName;
			imgData.m_strOtherInfo = "";
			imgData.m_strOtherInfo += m_bSmooth + ".";
			imgData.m_strOtherInfo += objCheckBmp.m_iColorMode + ".";
			imgData.m_strOtherInfo += m_iColor1Threshold + ".";
			imgData.m_strOtherInfo += m_iColor2Threshold + ".";
			imgData.m_strOtherInfo += m_iColorFilter;
		}
	}
	
}
