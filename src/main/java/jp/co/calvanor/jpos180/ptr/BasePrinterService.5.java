/*
 * Implements the printing entry points of a JavaPOS POSPrinter service. Each public method checks
 * the open, claim and enable state, checks the station against a capability mask and the
 * parameters against the station's settings, converts sizes to printer dots, and passes the work
 * to the actual* helpers or to dataOutput. Per-station state sits in three-slot arrays indexed
 * through m_PrinterSetting.getStationIndex. That state decides whether output is sent at once,
 * appended to a transaction buffer (m_TransData) or collected in a rotation buffer (m_RotateData).
 * The public methods are synchronized, so two of them never run at once on one instance.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.util.CreateData;
import jp.co.calvanor.jpos180.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos180.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos180.ptr.util.ImageData;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.PrinterStatistics;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService18;

/**
 * Abstract base that validates and routes print requests; device-specific output is left to the
 * methods it calls, such as actualPrintBarcode, actualPrintBitmap, actualSetBitmap,
 * actualRotatePrint and dataOutput.
 */
public abstract class BasePrinterService extends CommonService implements
        POSPrinterService18, JposConst, POSPrinterConst, EpsonExtendedConst,
        PrinterInputListener, OutputEmptyListener, OutputErrorListener,
        LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst, CommConst {

    protected int m_iKanjiType = 0;
    /**
     * Bit mask of the stations the device has; a request passes only when (station & mask) ==
     * station, so every bit of the requested station must be present.
     */
    protected int m_iPtrStations;
    /**
     * Same mask rule as m_iPtrStations, but applied only to printBitmap; m_iCapBarCodeStation does
     * the same for printBarCode.
     */
    protected int m_iCapBitmapStation;
    protected int m_iCapBarCodeStation;
    /**
     * The three-slot arrays from here down are indexed by the value getStationIndex returns, never
     * by the station constant itself.
     */
    protected StationSetting[] m_StationSetting = { null, null, null };
    protected PrinterSetting m_PrinterSetting = new PrinterSetting();
    protected int m_iTransmitType = 0;
    protected PrinterStatistics m_objPrinterStat = new PrinterStatistics();
    protected boolean m_bCapConcurrentJrnRec = false;
    protected boolean m_bCapConcurrentJrnSlp = false;
    protected boolean m_bCapConcurrentRecSlp = false;
    protected boolean m_bAsyncMode = false;
    protected int m_iMapMode = 0;
    protected int m_iRotateSpecial = 0;
    protected int m_iRecLinesToPaperCut = 0;
    protected int m_iSlpPrintSide = 0;
    protected int m_iCodePage = 0;
    /**
     * When both low bits of a station's entry are set, printBitmap uses bitmap type 2 instead of
     * the stored value.
     */
    protected int[] m_iCurrentBitmapType = { 0, 0, 0 };
    protected int[] m_iStationType = { 0, 0, 0 };
    protected ICreateTransData[] m_TransData = { null, null, null };
    protected boolean[] m_bTransactionMode = { false, false, false };
    protected boolean[] m_bSetTransactionData = { false, false, false };
    protected CreateRotateData[] m_RotateData = { null, null, null };
    /**
     * Starts at 1 (normal) for each station; the print methods compare it with 257 and 258
     * (quarter turns) and 259 (upside down) without masking off any flag bits.
     */
    protected int[] m_iRotateMode = { 1, 1, 1 };
    /**
     * The flag bits 0x1000 and 0x2000 are tested in this value, and rotatePrint compares it with
     * its whole argument, so it holds the rotation including those flags.
     */
    protected int[] m_iOrgRotateMode = { 1, 1, 1 };
    /**
     * Set once rotated output has been buffered in m_RotateData for the station, so the buffer is
     * known to hold pending content.
     */
    protected boolean[] m_bSetRotateData = { false, false, false };

    /**
     * Checks every argument before anything is printed, converts height, width and offset to dots
     * with axes swapped for quarter-turn rotation, checks that the barcode fits the printable
     * width, then prints and counts it.
     */
    public synchronized void printBarCode(int inStation, String data, int symbology, int height, int width, int alignment, int position) throws JposException {
        this.checkOpenClaimEnable();
        if (data == null) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        // Only stations 2 and 4 (receipt and slip) accept barcodes; station 1 and combined values
        // fall through to the exception at the end.
        if (inStation == 2 || inStation == 4) {
            if ((inStation & this.m_iCapBarCodeStation) != inStation) {
                throw JposExceptionEx.getObject(106, 1007);
            }
            int iSIdx = this.m_PrinterSetting.getStationIndex(inStation);
            // When barcode rotation was not requested in rotatePrint, the barcode must still be
            // acceptable under the current special rotation mode.
            if ((this.m_iOrgRotateMode[iSIdx] & 0x1000) == 0) {
                this.checkRotatePrint(inStation, this.m_iRotateSpecial, false, false, true);
            }
            this.checkSymbology(iSIdx, symbology);
            boolean bCubRotate = false;
            int width1 = 0;
            if (height <= 0) {
                throw JposExceptionEx.getObject(106, 7004);
            }
            if (width <= 0) {
                throw JposExceptionEx.getObject(106, 7005);
            }
            // Together the tests reject only negatives below -3; -1 to -3 are named alignments and
            // any positive value is a left offset.
            if (alignment < 0 && (alignment > -1 || alignment < -3)) {
                throw JposExceptionEx.getObject(106, 7006);
            }
            // A positive offset needs a left margin command for the station, and center or right
            // alignment needs an alignment command.
            if (alignment > 0 && (this.m_StationSetting[iSIdx]).m_SetCmd.m_strLeftMargin == null) {
                throw JposExceptionEx.getObject(106, 1006);
            }
            if ((alignment == -2 || alignment == -3) && (this.m_StationSetting[iSIdx]).m_SetCmd.m_strAlignment == null) {
                throw JposExceptionEx.getObject(106, 1006);
            }
            // The text position must be one of -11, -12 or -13; every other value is rejected.
            if (position != -11 && position != -12 && position != -13) {
                throw JposExceptionEx.getObject(106, 7007);
            }
            // There are two routes to a rotated barcode: a special rotation without the barcode
            // flag, or the barcode flag together with a quarter-turn mode.
            if ((this.m_iRotateSpecial == 257 || this.m_iRotateSpecial == 258) && (this.m_iOrgRotateMode[iSIdx] & 0x1000) == 0) {
                bCubRotate = true;
            }
            if (((this.m_iOrgRotateMode[iSIdx] & 0x1000) != 0) && (this.m_iRotateMode[iSIdx] == 257 || this.m_iRotateMode[iSIdx] == 258)) {
                bCubRotate = true;
            }
            if (bCubRotate) {
                // rotated barcode: dot axes swap and the page mode width applies
                width1 = this.changeDotMode(width, (this.m_StationSetting[iSIdx]).getVDPI());
                height = this.changeDotMode(height, (this.m_StationSetting[iSIdx]).getHDPI());
                alignment = 0;
                width = (this.m_StationSetting[iSIdx]).getPageModeWidth();
            } else {
                width1 = this.changeDotMode(width, (this.m_StationSetting[iSIdx]).getHDPI());
                height = this.changeDotMode(height, (this.m_StationSetting[iSIdx]).getVDPI());
                width = (this.m_StationSetting[iSIdx]).getLineWidth();
                // center and right alignment values are passed on unchanged
                if (alignment != -3 && alignment != -2) {
                    // -1 (left) becomes a zero dot offset; a positive offset is converted to dots
                    // with the horizontal resolution.
                    if (alignment == -1) {
                        alignment = 0;
                    } else {
                        alignment = this.changeDotMode(alignment, (this.m_StationSetting[iSIdx]).getHDPI());
                    }
                }
            }
            // Example: line width 512 dots, barcode 400 dots, offset 150 dots; 400 fits, 150 <
            // 512, but 400 + 150 = 550 > 512, so the third check rejects it.
            if (width1 > width) {
                throw JposExceptionEx.getObject(106, 7005);
            }
            if (alignment >= width) {
                throw JposExceptionEx.getObject(106, 7006);
            }
            if (width1 + alignment > width) {
                throw JposExceptionEx.getObject(106, 7005);
            }
            this.actualPrintBarcode(inStation, data, symbology, height, width1, alignment, position, width);
            // The barcode is counted only after actualPrintBarcode returns without throwing.
            this.m_objPrinterStat.setBarcodePrintedCount(inStation, 1);
            return;
        }
        throw JposExceptionEx.getObject(106, 7001);
    }

    /**
     * Checks the station and arguments, converts width and offset to dots, then either stores the
     * image for the rotation buffer (quarter turn with the bitmap flag) or builds print commands
     * and sends them at once or into the transaction buffer.
     */
    public synchronized void printBitmap(int inStation, String FileName, int width, int alignment) throws JposException {
        this.checkOpenClaimEnable();
        if (FileName == null) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        if (inStation == 2 || inStation == 4) {
            if ((inStation & this.m_iCapBitmapStation) != inStation) {
                throw JposExceptionEx.getObject(106, 1007);
            }
            int iSIdx = this.m_PrinterSetting.getStationIndex(inStation);
            int iPrintableWidth = 0;
            int iHeightDots = 0;
            int iIntWidth = 0;
            int iLineWidth;
            // A quarter-turn bitmap is limited by the page mode width, and its alignment is forced
            // to 0.
            if ((this.m_iOrgRotateMode[iSIdx] & 0x2000) != 0 && (this.m_iRotateMode[iSIdx] == 258 || this.m_iRotateMode[iSIdx] == 257)) {
                iLineWidth = (this.m_StationSetting[iSIdx]).getPageModeWidth();
                alignment = 0;
            } else {
                iLineWidth = (this.m_StationSetting[iSIdx]).getLineWidth();
            }
            // -11 keeps the image's own width, so iIntWidth stays 0 and only the offset is checked
            // against the line width.
            if (width != -11) {
                if (width <= 0) {
                    throw JposExceptionEx.getObject(106, 7003);
                }
                iIntWidth = this.changeDotMode(width, (this.m_StationSetting[iSIdx]).getHDPI());
            }
            // Skips -1 to -3; a positive offset becomes dots in iHeightDots and needs a left
            // margin command, zero means no offset, and other values are rejected.
            if (alignment > -1 || alignment < -3) {
                if (alignment > 0) {
                    iHeightDots = this.changeDotMode(alignment, (this.m_StationSetting[iSIdx]).getHDPI());
                    if ((this.m_StationSetting[iSIdx]).m_SetCmd.m_strLeftMargin == null) {
                        throw JposExceptionEx.getObject(106, 1006);
                    }
                } else {
                    if (alignment != 0) {
                        throw JposExceptionEx.getObject(106, 7004);
                    }
                    iHeightDots = 0;
                }
            }
            if ((alignment == -2 || alignment == -3) && (this.m_StationSetting[iSIdx]).m_SetCmd.m_strAlignment == null) {
                throw JposExceptionEx.getObject(106, 1006);
            }
            // After this step alignment is 0, -2, -3 or a dot offset, the form passed on to the
            // image helpers.
            if (alignment == -1) {
                alignment = 0;
            } else if (alignment > 0) {
                alignment = iHeightDots;
            }
            // Example: line width 512, image 300 dots, offset 250 dots; 300 + 250 = 550 > 512 is
            // rejected, while an offset of 200 (total 500) passes.
            if (iIntWidth > iLineWidth) {
                throw JposExceptionEx.getObject(106, 7003);
            }
            if (iHeightDots >= iLineWidth) {
                throw JposExceptionEx.getObject(106, 7004);
            }
            if (iIntWidth + iHeightDots > iLineWidth) {
                throw JposExceptionEx.getObject(106, 7004);
            }
            if (width != -11) {
                width = iIntWidth;
            }
            iPrintableWidth = width;
            // width is reused from here to hold the effective rotation: the station's mode when
            // the bitmap flag is set, otherwise 1.
            width = (this.m_iOrgRotateMode[iSIdx] & 0x2000) != 0 ? this.m_iRotateMode[iSIdx] : 1;
            switch (width) {
                case 257:
                case 258: {
                    if ((this.m_iOrgRotateMode[iSIdx] & 0x2000) == 0) {
                        throw JposExceptionEx.getObject(106);
                    }
                    // The temporary bitmap slot number is always read from station index 0's
                    // settings, whatever station is printing.
                    int iTempBmpInfoNum = (this.m_StationSetting[0]).m_SetCmd.m_iTempBmpInfoNum;
                    try {
                        this.actualSetBitmap(iTempBmpInfoNum, iSIdx, FileName, iPrintableWidth, alignment);
                    } catch (JposException e) {
                        if (e.getErrorCodeExtended() == 7004) {
                            throw JposExceptionEx.getObject(106, 7003);
                        }
                        if (e.getErrorCodeExtended() == 7005) {
                            throw JposExceptionEx.getObject(106, 7004);
                        }
                        throw e;
                    }
                    // Any pending rotation commands are appended before the bitmap reference, so
                    // the buffer keeps the order of the calls.
                    byte[] tempData = this.checkRotateCondition(iSIdx);
                    (this.m_RotateData[iSIdx]).m_iCodePage = this.m_iCodePage;
                    (this.m_RotateData[iSIdx]).m_iMapMode = this.m_iMapMode;
                    if (tempData.length != 0) {
                        (this.m_RotateData[iSIdx]).appendRotateData(tempData);
                    }
                    // Builds an ESC|<n>B escape sequence whose number is the slot number plus one,
                    // so the rotation buffer refers to the stored bitmap.
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append("\u001B|");
                    strBuf.append(iTempBmpInfoNum + 1);
                    strBuf.append("B");
                    // Kanji handling is used only when the station type is non-zero and a kanji
                    // type is set.
                    if (this.m_iStationType[iSIdx] == 0) {
                        (this.m_RotateData[iSIdx]).create(strBuf.toString(), false);
                    } else {
                        (this.m_RotateData[iSIdx]).create(strBuf.toString(), this.m_iKanjiType != 0);
                    }
                    this.m_objPrinterStat.setCharacterPrintedCount(inStation, (this.m_RotateData[iSIdx]).getChars());
                    this.m_objPrinterStat.setLinePrintedCount(inStation, (this.m_RotateData[iSIdx]).getLinePrint());
                    this.m_objPrinterStat.setLineFeedCount(inStation, (this.m_RotateData[iSIdx]).getLineFeed());
                    this.m_objPrinterStat.setPaperCutCount((this.m_RotateData[iSIdx]).getPaperCut());
                    (this.m_StationSetting[iSIdx]).m_SetCmd.m_BitmapInfo[iTempBmpInfoNum] = null;
                    this.m_bSetRotateData[iSIdx] = true;
                    // An active transaction is marked as holding data too, since rotated output
                    // belongs to it.
                    if (this.m_TransData[iSIdx] != null) {
                        this.m_bSetTransactionData[iSIdx] = true;
                    }
                    break;
                }
                default: {
                    TransmitInfo[] TI = null;
                    ImageData img_data = new ImageData();
                    if ((this.m_iCurrentBitmapType[iSIdx] & 0x3) == 3) {
                        img_data.m_iBitmapType = 2;
                    } else {
                        img_data.m_iBitmapType = this.m_iCurrentBitmapType[iSIdx];
                    }
                    // Passing width == 259 asks the image helpers for an upside-down image.
                    this.getImageData(iSIdx, FileName, iPrintableWidth, alignment, img_data, width == 259);
                    this.actualPrintBitmap(iSIdx, alignment, img_data, width == 259);
                    int width2;
                    // In transaction mode the commands are queued rather than sent; on the slip
                    // the queued data must match the current print side.
                    if (this.m_bTransactionMode[iSIdx]) {
                        if (inStation == 4 && !this.m_TransData[iSIdx].checkSlipSide(this.m_iSlpPrintSide)) {
                            throw JposExceptionEx.getObject(106);
                        }
                        byte[] tranCmd = this.checkTransactionCondition(iSIdx, 1);
                        this.m_TransData[iSIdx].setProperties(this.m_iCodePage, this.m_iMapMode, (this.m_StationSetting[iSIdx]).getCanCR(), this.m_iRecLinesToPaperCut, false);
                        // A line feed (10) is inserted when the cursor is mid-line, so the image
                        // starts on a fresh line.
                        if (this.m_TransData[iSIdx].getCursor() != 0) {
                            this.m_TransData[iSIdx].setData(10);
                            this.m_TransData[iSIdx].setCursor(0);
                        }
                        this.m_TransData[iSIdx].setData(tranCmd);
                        this.m_TransData[iSIdx].setData(img_data.m_baPrintCommand);
                        this.m_bSetTransactionData[iSIdx] = true;
                    } else {
                        // Sent at once; feeding is always requested after a bitmap, and the
                        // 180-degree flag is cleared because the image data is already rotated.
                        TI = new TransmitInfo[]{this.getTransmitInfo(iSIdx)};
                        TI[0].setMustFeed(true);
                        TI[0].setRotate180(false);
                        OutputInfo out = new OutputInfo(inStation, img_data.m_baPrintCommand, this.m_iTransmitType, TI, this.m_bAsyncMode, false, true, true);
                        this.dataOutput(out);
                    }
                    // Statistics use the scaled size; for example a 200 by 80 image with scales 2
                    // and 1 counts as a 400 by 80 block.
                    width2 = img_data.m_iWidth * img_data.m_iwScale;
                    width = img_data.m_iHeight * img_data.m_ihScale;
                    this.setStatisticsForPrintBlock(inStation, width2, width);
                    break;
                }
            }
            return;
        }
        throw JposExceptionEx.getObject(106, 7001);
    }

    /**
     * Formats the data with a throwaway CreateData and sends it straight away, skipping the
     * rotation and transaction buffers; unlike the other print methods it also accepts station 1
     * (journal).
     */
    public synchronized void printImmediate(int inStation, String data) throws JposException {
        TransmitInfo[] TI = null;
        this.checkOpenClaimEnable();
        if (data == null) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        if (inStation == 2 || inStation == 4 || inStation == 1) {
            if ((inStation & this.m_iPtrStations) != inStation) {
                throw JposExceptionEx.getObject(106, 1007);
            }
            int iSIdx = this.m_PrinterSetting.getStationIndex(inStation);
            CreateData tempData = new CreateData(this.m_StationSetting[iSIdx]);
            tempData.setProperties(this.m_iCodePage, this.m_iMapMode, (this.m_StationSetting[iSIdx]).getCanCR(), this.m_iRecLinesToPaperCut, this.m_iRotateMode[iSIdx] == 259);
            byte[] printData = tempData.create(data, this.m_iKanjiType != 0);
            TI = new TransmitInfo[]{this.getTransmitInfo(iSIdx)};
            TI[0].setMustFeed(tempData.getNeedFeed());
            // The async argument is always false here, whatever m_bAsyncMode holds.
            OutputInfo out = new OutputInfo(inStation, printData, this.m_iTransmitType, TI, false, true, true, tempData.getCursor() == 0);
            this.dataOutput(out);
            this.m_objPrinterStat.setForPrintMethod(inStation, tempData);
            return;
        }
        throw JposExceptionEx.getObject(106, 7001);
    }

    /**
     * Sends formatted text by one of three routes: into the rotation buffer for quarter-turn
     * modes, into the transaction buffer when a transaction is open, or straight out through
     * dataOutput.
     */
    public synchronized void printNormal(int inStation, String data) throws JposException {
        this.checkOpenClaimEnable();
        if (data == null) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        if (inStation == 2 || inStation == 4 || inStation == 1) {
            if ((inStation & this.m_iPtrStations) != inStation) {
                throw JposExceptionEx.getObject(106, 1007);
            }
            int iSIdx = this.m_PrinterSetting.getStationIndex(inStation);
            switch (this.m_iRotateMode[iSIdx]) {
                case 257:
                case 258: {
                    // Rotated text on the slip is refused while m_iSlpPrintSide is 2.
                    if (inStation == 4 && this.m_iSlpPrintSide == 2) {
                        throw JposExceptionEx.getObject(106, 1007);
                    }
                    byte[] tempData = this.checkRotateCondition(iSIdx);
                    (this.m_RotateData[iSIdx]).m_iCodePage = this.m_iCodePage;
                    (this.m_RotateData[iSIdx]).m_iMapMode = this.m_iMapMode;
                    if (tempData.length != 0) {
                        (this.m_RotateData[iSIdx]).appendRotateData(tempData);
                    }
                    // Kanji encoding is used only when the station type is non-zero and a kanji
                    // type is set.
                    if (this.m_iStationType[iSIdx] == 0) {
                        (this.m_RotateData[iSIdx]).create(data, false);
                    } else {
                        (this.m_RotateData[iSIdx]).create(data, this.m_iKanjiType != 0);
                    }
                    this.m_bSetRotateData[iSIdx] = true;
                    if (this.m_TransData[iSIdx] != null) {
                        this.m_bSetTransactionData[iSIdx] = true;
                    }
                    this.m_objPrinterStat.setForPrintMethod(inStation, this.m_RotateData[iSIdx]);
                    break;
                }
                default: {
                    TransmitInfo[] TI = null;
                    if (this.m_bTransactionMode[iSIdx]) {
                        if (inStation == 4 && !this.m_TransData[iSIdx].checkSlipSide(this.m_iSlpPrintSide)) {
                            throw JposExceptionEx.getObject(106);
                        }
                        // The rotation mode passed here can only be 1 or 259, since quarter turns
                        // took the other branch.
                        byte[] tranCmd = this.checkTransactionCondition(iSIdx, this.m_iRotateMode[iSIdx]);
                        this.m_TransData[iSIdx].setProperties(this.m_iCodePage, this.m_iMapMode, (this.m_StationSetting[iSIdx]).getCanCR(), this.m_iRecLinesToPaperCut, this.m_iRotateMode[iSIdx] == 259);
                        byte[] printData = this.m_TransData[iSIdx].create(data, this.m_iKanjiType != 0);
                        this.m_TransData[iSIdx].setData(tranCmd);
                        this.m_TransData[iSIdx].setData(printData);
                        this.m_bSetTransactionData[iSIdx] = true;
                        this.m_objPrinterStat.setForPrintMethod(inStation, this.m_TransData[iSIdx]);
                        break;
                    }
                    // The direct path builds a fresh CreateData for each call, so no formatting
                    // state carries over between calls.
                    CreateData tempData = new CreateData(this.m_StationSetting[iSIdx]);
                    tempData.setProperties(this.m_iCodePage, this.m_iMapMode, (this.m_StationSetting[iSIdx]).getCanCR(), this.m_iRecLinesToPaperCut, this.m_iRotateMode[iSIdx] == 259);
                    byte[] printData = tempData.create(data, this.m_iKanjiType != 0);
                    TI = new TransmitInfo[]{this.getTransmitInfo(iSIdx)};
                    TI[0].setMustFeed(tempData.getNeedFeed());
                    OutputInfo out = new OutputInfo(inStation, printData, this.m_iTransmitType, TI, this.m_bAsyncMode, false, true, tempData.getCursor() == 0);
                    this.dataOutput(out);
                    this.m_objPrinterStat.setForPrintMethod(inStation, tempData);
                }
            }
            return;
        }
        throw JposExceptionEx.getObject(106, 7001);
    }

    /**
     * Prints on two stations at once: the 0x8000 bit is masked off first, and only the combined
     * stations 3, 5 and 6 are accepted, each needing its matching concurrent capability.
     */
    public synchronized void printTwoNormal(int inStation, String jpredata, String slpdata) throws JposException {
        this.checkOpenClaimEnable();
        if (jpredata == null || slpdata == null) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        // Example: 0x8006 becomes 6, which needs m_bCapConcurrentRecSlp.
        int station = inStation & 0xFFFF7FFF;
        if (station == 3 || station == 5 || station == 6) {
            if (station == 3 && !this.m_bCapConcurrentJrnRec || station == 5 && !this.m_bCapConcurrentJrnSlp || station == 6 && !this.m_bCapConcurrentRecSlp) {
                throw JposExceptionEx.getObject(106, 1007);
            }
            this.actualPrintTwoNormal(station, jpredata, slpdata);
            return;
        } else {
            throw JposExceptionEx.getObject(106, 7001);
        }
    }

    /**
     * Checks a rotation request for station 2 or 4, splits off the bitmap and barcode flags, then
     * applies it unless the station already has exactly this value.
     */
    public synchronized void rotatePrint(int inStation, int inRotation) throws JposException {
        this.checkOpenClaimEnable();
        if (inStation != 2 && inStation != 4) {
            throw JposExceptionEx.getObject(106, 7001);
        }
        if ((inStation & this.m_iPtrStations) != inStation) {
            throw JposExceptionEx.getObject(106, 1007);
        }
        // 0x2000 and 0x1000 flag rotation of bitmaps and barcodes
        int rotate = inRotation & ~0x3000;
        boolean bPage = (inRotation & 0x2000) != 0;
        boolean bLine = (inRotation & 0x1000) != 0;
        // Example: 0x2101 gives rotate 257 with bPage set and passes; 0x1001 is rejected because
        // normal rotation cannot carry a flag.
        if (rotate != 1) {
            if (rotate < 257 || rotate > 259) {
                throw JposExceptionEx.getObject(106, 7002);
            }
        } else if (bPage || bLine) {
            throw JposExceptionEx.getObject(106, 7002);
        }
        this.checkRotatePrint(inStation, rotate, true, bPage, bLine);
        int iSIdx = this.m_PrinterSetting.getStationIndex(inStation);
        // Repeating the stored value, flags included, changes nothing, so actualRotatePrint is
        // skipped.
        if (this.m_iOrgRotateMode[iSIdx] == inRotation) {
            return;
        }
        this.actualRotatePrint(iSIdx, inRotation);
    }

}
