/*
 * The abstract base of a POS printer service: per-station state is kept in parallel arrays of
 * three, all indexed by the station index that m_PrinterSetting.getStationIndex returns. setBitmap
 * checks a bitmap request, converts sizes to dots with the station's horizontal DPI, and then
 * stores it through actualSetBitmap or clears the stored slot. transactionPrint switches a station
 * in and out of transaction mode: entering creates a CreateTransData buffer and snapshots the
 * transmit state, and leaving joins the buffered bytes and hands them to dataOutput as one
 * OutputInfo. The statistics methods connect m_Statistics to the port only when the error check
 * reports no error, run the request and then disconnect. Every public method is synchronized and
 * calls checkOpenClaimEnable before it checks any argument.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos180.ptr.util.CreateTransData;
import jp.co.calvanor.jpos180.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.PrinterTransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService18;

/**
 * This class defines the printer base class.
*/
public abstract class BasePrinterService extends CommonService
    implements POSPrinterService18, JposConst, POSPrinterConst, EpsonExtendedConst,
        PrinterInputListener, OutputEmptyListener, OutputErrorListener, LineStatusListener,PowerStatusListener,
        InitDataListener,CommPtrConst,CommConst
{
    /**
     * Communication port
    */
    protected IComm m_BaseCommPort;
    /**
     * Port name
    */
    protected String m_strPortName = null;
    /**
     * Supported print stations
    */
    protected int m_iPtrStations;
    /**
     * Stations that can print bitmaps
    */
    protected int m_iCapBitmapStation;
    /**
     * station information
    */
    protected StationSetting[] m_StationSetting = {null,null,null};
    /**
     * printer hardware information
    */
    protected PrinterSetting m_PrinterSetting = new PrinterSetting();
    /**
     * Printer condition checker
    */
    protected BasePrinterCondition m_ErrorCheck = null;

    /**
     * instances to send printer data 
    */
    protected PrinterTransmitInfo m_PrinterTransInfo = new PrinterTransmitInfo();
    /**
     * Transmit Type
    */
    protected int m_iTransmitType = 0;
    /**
     * Statistics information management object
    */
    protected DeviceStatistics m_Statistics = null;
    /**
     * Printer category name
    */
    protected String m_strCategory = "";
    /**
     * Cap Statistics Reporting
    */
    protected boolean m_bCapStatisticsReporting = false;
    /**
     * Cap Update Statistics
    */
    protected boolean m_bCapUpdateStatistics = false;
    /**
     * Whether output is asynchronous
    */
    protected boolean m_bAsyncMode = false;
    /**
     * MapMode property
    */
    protected int m_iMapMode = 0;
    /**
     * RecLinesToPaperCut property
    */
    protected int m_iRecLinesToPaperCut = 0;
    /**
     * SlpPrintSide property
    */
    protected int m_iSlpPrintSide = 0;
    /**
     * Character code page
    */
    protected int m_iCodePage = 0;
    /**
     * Whether downloaded data is set, per station type
    */
    protected boolean m_bSetDownload[] = {false,false,false};
    /**
     * Station type
    */
    protected int m_iStationType[] = {0,0,0};

    /**
     * Rotated printing information
    */
    protected CreateRotateData m_RotateData[] = {null,null,null};
    /**
     * Transaction information
    */
    protected ICreateTransData m_TransData[] = {null,null,null};

    /**
     * Transaction status
    */
    protected boolean m_bTransactionMode[] = {false,false,false};
    /**
     * Whether data configuration 
    */
    protected boolean m_bSetTransactionData[] = {false,false,false};
    /**
     * Transmit information at the start of the transaction
    */
    protected TransmitInfo m_StartTransactTransmitInfo[] = {null,null,null};
    /**
     * Rotation mode
    */
    protected int m_iRotateMode[] = {1,1,1};
    /**
     * Rotation mode to restore after a transaction
    */
    protected int m_iOrgRotateMode[] = {1,1,1};

    //******************************************
    // interface POSPrinterService18
    //******************************************
    /**
     * setting the Bitmap.
     * @param bitmapNo Contains the bitmap identifier which is used to reference the bitmap by print methods.
     * @param station Contains the station to which to download the bitmap.
     * <UL>
     * <LI>PTR_S_RECEIPT<BR>
     * Receipt station.
     * <LI>PTR_S_SLIP<BR>
     * Slip station.
     * </UL>
     * @param bitmap String; a path and filename to a bitmap, or blank to remove the bitmap from storage. 
     * @param width Int; width of the bitmap, or PTR_BM_ASIS.
     * @param alignment Int; PTR_BM_LEFT, PTR_BM_CENTER, PTR_BM_RIGHT or an offset from the left margin.
     * @exception JPOS_E_ILLEGAL The parameter has illegal value.
    */
    public synchronized void setBitmap(int bitmapNo, int station, String bitmap,
                  int width, int alignment) throws JposException{
        // Runs before the argument checks, so a device-state error is reported ahead of any
        // bad-parameter error.
        checkOpenClaimEnable();
        int iStationIndex = 0;
        int iWidth = 0;
        int iAlignment = 0;
        int iPrintArea = 0;
        // A null path is rejected here, before bitmap.equals("") below could be reached with it.
        if( bitmap == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7003);
        }
        // The upper bound is read from station 0's settings whatever station is requested, so
        // m_StationSetting[0] must be set; with a limit of 20, bitmapNo 0 and 21 are both
        // rejected.
        if( bitmapNo < 1 || m_StationSetting[0].m_SetCmd.m_iTempBmpInfoNum < bitmapNo){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        // Only one station is accepted: a combined mask such as receipt OR slip fails this test
        // even if both stations support bitmaps.
        if( station != PTR_S_RECEIPT && station !=  PTR_S_SLIP ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        }
        // The station's bit must be in the bitmap-capable mask; a slip request on a receipt-only
        // printer fails here with 1007 rather than 7002.
        if( (station & m_iCapBitmapStation) != station){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        // This index selects the entry in m_StationSetting, m_iStationType and the other
        // per-station arrays used below.
        iStationIndex = m_PrinterSetting.getStationIndex(station);

        // Width
        iWidth = 0;
        // The station's line width is the limit that the dot-converted width and offset are
        // checked against below.
        iPrintArea = m_StationSetting[iStationIndex].getLineWidth();
        // With PTR_BM_ASIS, iWidth stays 0, so the width checks below always pass and only the
        // offset limits the bitmap.
        if( width != PTR_BM_ASIS ){
            // Zero and negative widths other than PTR_BM_ASIS are rejected before conversion.
            if( width <= 0 ){
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7004);
            }
            iWidth = changeDotMode(width,m_StationSetting[iStationIndex].getHDPI());
        }
        // Alignment
        iAlignment = 0;
        // In JavaPOS the keywords PTR_BM_LEFT, PTR_BM_CENTER and PTR_BM_RIGHT are the negative
        // values from -1 down to -3, so this range holds exactly the three keywords, and they add
        // no dot offset. A positive value is an offset converted to dots, zero gives offset 0, and
        // any value below the keyword range is rejected.
        if( alignment <= PTR_BM_LEFT && alignment >= PTR_BM_RIGHT){
            iAlignment = 0;
        } else if( alignment > 0 ){
            iAlignment = changeDotMode(alignment,m_StationSetting[iStationIndex].getHDPI());
        } else if( alignment != 0){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7005);
        }

        // A positive offset needs a left-margin command for this station; when that command string
        // is null the offset cannot be applied, and 1006 is thrown.
        if( alignment > 0 && null == m_StationSetting[iStationIndex].m_SetCmd.m_strLeftMargin ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1006);
        }
        // Centre and right alignment likewise need the station's alignment command.
        if( (alignment == PTR_BM_RIGHT || alignment == PTR_BM_CENTER ) &&
            null == m_StationSetting[iStationIndex].m_SetCmd.m_strAlignment ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1006);
        }
        // Validate this size    
        if( iWidth > iPrintArea ){
            // The bitmap alone is wider than the station's print area.
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7004);
        }else {
            // The offset must start inside the print area; an offset equal to the line width is
            // already out of range.
            if( iAlignment >= iPrintArea){
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7005);
            }else if( (iWidth+iAlignment) > iPrintArea ){
               // Width and offset together must fit: with a line width of 512 dots, a width of 400
               // and an offset of 200 give 600, so 7005 is thrown.
               throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7005);
            }
        }
        // From here on width carries dots, except that PTR_BM_ASIS passes through unchanged so
        // actualSetBitmap can still tell it apart.
        if(width != PTR_BM_ASIS ){
            width = iWidth;
        }
        // Left alignment becomes offset 0, a positive offset is replaced by its dot value, and the
        // centre and right keywords pass through as they are.
        if(alignment == PTR_BM_LEFT ) {
            alignment = 0;
        } else if (alignment > 0 ){
            alignment = iAlignment;
        }
        // bitmapNo starts at 1, and the BitmapInfo slots start at 0.
        int iBitmapIndex = bitmapNo - 1;
        // An empty path means removal: the slot is cleared instead of loading a file.
        if( bitmap.equals("") ){
            // Remove the stored bitmap
            if( m_bSetDownload[m_iStationType[iStationIndex]] &&
                m_StationSetting[iStationIndex].m_SetCmd.m_BitmapInfo[iBitmapIndex] != null ){
                // Removal undoes a download only when this station type's download flag is set and
                // the slot is filled. Type 128 clears that flag, type 256 calls deleteImageData,
                // and any other type just has its slot cleared.
                if( m_StationSetting[iStationIndex].m_SetCmd.m_BitmapInfo[iBitmapIndex].m_iBitmapType == 128 ){
                    m_bSetDownload[m_iStationType[iStationIndex]] = false;
                } else if( m_StationSetting[iStationIndex].m_SetCmd.m_BitmapInfo[iBitmapIndex].m_iBitmapType == 256 ){
                    deleteImageData(iBitmapIndex,iStationIndex);
                }
            }
            // The slot is cleared on every removal, even when nothing was stored in it.
            m_StationSetting[iStationIndex].m_SetCmd.m_BitmapInfo[iBitmapIndex] = null;
        } else {
            // actualSetBitmap receives the zero-based slot, the station index and the width and
            // alignment after conversion.
            actualSetBitmap(iBitmapIndex,iStationIndex, bitmap, width, alignment);
        }


        return;
    }

    /**
     * setting the Logo character string.
     * @param location Contains the location at which to print the logo. <BR>
       <LI>PTR_L_TOP:<BR>
       specify the top logo. <BR>
       <LI>PTR_L_BOTTOM:<BR>
       specify the bottom logo. <BR>
     * @param logo String; the string of characters to print as the logo.
     * @exception JposException All the exceptions.
    */
    public synchronized void setLogo(int location, String logo) throws JposException{
        int i;

        // As in the other methods, the device state is checked before location and logo.
        checkOpenClaimEnable();

        // PTR_L_TOP and PTR_L_BOTTOM are 1 and 2 in JavaPOS, so this rejects any other location.
        if( location < 1 || location > 2){
             throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        // The logo must not contain logo escape sequences
        if(logo.indexOf("\u001b|tL") !=-1 ||
           logo.indexOf("\u001b|bL") !=-1){
            // A logo that held a logo escape sequence would call for a logo while printing a logo,
            // so 7002 is thrown for it.
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        }
        // One logo string is shared by all stations: it is copied into each configured station's
        // settings, and null entries for stations the printer lacks are skipped.
        for (i = 0 ; i < m_StationSetting.length ; i++){
            if( m_StationSetting[i] != null ){
                switch(location){
                  case PTR_L_TOP : // Top Logo.
                      m_StationSetting[i].m_SetCmd.m_strTopLogo  = logo;
                      break;
                  case PTR_L_BOTTOM : // Bottom Logo.
                      m_StationSetting[i].m_SetCmd.m_strBottomLogo  = logo;
                      break;
                  default:
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
                }
            }
        }

    }

    /**
     * Starts or ends transaction mode; ending it sends the buffered print data.
     * @param station Station identifier.
     * @param control PTR_TP_TRANSACTION or PTR_TP_NORMAL.
    */
    public synchronized void transactionPrint(int station, int control)
                  throws JposException{
        int iStationSelectIdx = 0;
        int iOrgRotateMode  = 0;
        checkOpenClaimEnable();
        // Exactly one station is accepted here; combined masks are rejected.
        if( station != PTR_S_RECEIPT && station !=  PTR_S_SLIP &&
            station != PTR_S_JOURNAL ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        // The station must be in the supported-station mask m_iPtrStations.
        if( (station & m_iPtrStations) != station  ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        switch( control ){
          case PTR_TP_NORMAL :
          case PTR_TP_TRANSACTION :
            break;
          default:
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        }
        iStationSelectIdx = m_PrinterSetting.getStationIndex(station);
        // Asking for the mode the station is already in is a no-op, so starting a transaction
        // twice, or ending one that was never started, changes nothing.
        if( m_bTransactionMode[iStationSelectIdx] && control == PTR_TP_TRANSACTION ||
            !m_bTransactionMode[iStationSelectIdx] && control == PTR_TP_NORMAL ){
            return;
        }
        if( control == PTR_TP_TRANSACTION ){

            // Rotational printing
            if( m_RotateData[iStationSelectIdx] != null){
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
            }
            // Instance creation.(Character mode table)
            m_TransData[iStationSelectIdx] =
                           new CreateTransData(m_StationSetting[iStationSelectIdx]);
            m_TransData[iStationSelectIdx].setProperties(
                                m_iCodePage,
                                m_iMapMode,
                                m_StationSetting[iStationSelectIdx].getCanCR(),
                                m_iRecLinesToPaperCut,
                                m_iRotateMode[iStationSelectIdx] == PTR_RP_ROTATE180);
            // The current character set, font, line spacing, character height and letter quality
            // are seeded into the buffer, so buffered text starts from the printer's present
            // state.
            m_TransData[iStationSelectIdx].setTransactionProperties(
                                m_PrinterTransInfo.m_TransmitInfo[iStationSelectIdx].getCharacterSet(),
                                m_PrinterTransInfo.m_TransmitInfo[iStationSelectIdx].getFont(),
                                m_PrinterTransInfo.m_TransmitInfo[iStationSelectIdx].getLineSpace(),
                                m_PrinterTransInfo.m_TransmitInfo[iStationSelectIdx].getCharHeight(),
                                m_PrinterTransInfo.m_TransmitInfo[iStationSelectIdx].getLetterQuality());

            m_TransData[iStationSelectIdx].setSlipSide(m_iSlpPrintSide);
            // This snapshot is sent later as the transmit state before the data, with must-feed
            // set.
            m_StartTransactTransmitInfo[iStationSelectIdx] =
                getTransmitInfo(iStationSelectIdx);
            m_StartTransactTransmitInfo[iStationSelectIdx].setMustFeed(true);

            // Cleared so that ending a transaction with no buffered data sends nothing, as the
            // test at 358 shows.
            m_bSetTransactionData[iStationSelectIdx] = false;
            m_bTransactionMode[iStationSelectIdx]=true;
        }else{
            // When ending on the slip station, the buffer must agree with the current
            // SlpPrintSide, or the call fails and the transaction stays open.
            if( station==PTR_S_SLIP &&
                m_TransData[iStationSelectIdx].checkSlipSide(m_iSlpPrintSide)== false ){
                throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
            }
            iOrgRotateMode = 0;
            if( m_bSetTransactionData[iStationSelectIdx] ) {
                // If rotated printing is still open, the rotation mode is saved and rotation is
                // ended before the buffer is read. The saved mode is put back at 391.
                if( m_RotateData[iStationSelectIdx] != null){
                    iOrgRotateMode = m_iOrgRotateMode[iStationSelectIdx];
                    actualRotatePrint(iStationSelectIdx,PTR_RP_NORMAL);
                }

                // The bytes buffered during the transaction become the start of the output.
                ByteArray sendData = new ByteArray(m_TransData[iStationSelectIdx].getData());

                // Closing bytes for the station's current rotate mode are appended after the
                // buffered data.
                sendData.append(checkTransactionCondition(iStationSelectIdx,
                                                              m_iRotateMode[iStationSelectIdx],false));

                // If the last buffered line is unfinished, a line feed (10) is appended to
                // complete it.
                if( m_TransData[iStationSelectIdx].getCursor() !=0 ){
                    sendData.append(10);
                }

                // The output carries two transmit states: the snapshot taken when the transaction
                // started, and the state as it is now.
                TransmitInfo info[] = new TransmitInfo[] {
                    m_StartTransactTransmitInfo[iStationSelectIdx] 
                };
                TransmitInfo info2[] = new TransmitInfo[] { 
                    getTransmitInfo(iStationSelectIdx) 
                };
                // One OutputInfo carries the whole transaction, so it goes out in a single
                // dataOutput call, synchronously or not according to m_bAsyncMode.
                OutputInfo outputInfo = new OutputInfo(
                                            station,
                                            sendData.getBytes(),
                                            m_iTransmitType,info,info2,
                                            m_bAsyncMode,
                                            false,true,true);
                dataOutput(outputInfo);
            }

            // Transaction state is cleared whether or not any data was sent.
            m_StartTransactTransmitInfo[iStationSelectIdx] = null;
            m_TransData[iStationSelectIdx] = null;
            m_bTransactionMode[iStationSelectIdx] = false;
            // A non-zero value means rotation was ended at 361, so it is restored through
            // rotatePrint once transaction mode is off.
            if( iOrgRotateMode != 0 ) {
                rotatePrint(station,iOrgRotateMode);
            }
        }
    }

    /**
     * Checks whether the data can be printed on the station.
    */
    public synchronized void validateData(int station, String data)
                                        throws JposException{
        checkOpenClaimEnable();
        if( station != PTR_S_RECEIPT && station !=  PTR_S_SLIP &&
            station != PTR_S_JOURNAL ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        if( (station & m_iPtrStations) != station  ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        // After the same station checks as transactionPrint, checkData decides whether the data
        // can be printed.
        checkData(station,data );    
    }

    /**
     * Retrieves the requested statistics.
    */
    public synchronized void retrieveStatistics(String[] statisticsBuffer) throws JposException{
        checkOpenClaimEnable();
        // Statistics reporting must be supported and the statistics object must exist.
        if( !m_bCapStatisticsReporting || m_Statistics == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        // Element 0 carries the request in and the result out, so it must be non-null.
        if( statisticsBuffer[0] == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        int[] iErrorCode = new int[1];
        String[] strErrorInfo = new String[1];
        // Connect only when the printer has no error
        if( m_ErrorCheck.checkError(-1,iErrorCode,strErrorInfo) == 0 ){
            m_Statistics.connectDevice(m_strPortName,m_iPortType,m_BaseCommPort,m_JposEntry);
        }else {
            m_Statistics.disconnectALLDevice();
        }
        try {
            // The retrieved statistics overwrite the request string in element 0.
            statisticsBuffer[0] = m_Statistics.retrieveStatistics(m_strCategory,statisticsBuffer[0]);
        }
        catch(JposException e){
            throw e;
        }
        // Reached only when the call above returns normally.
        m_Statistics.disconnectDevice();
    }

    /**
     * Updates the specified statistics.
    */
    public synchronized void updateStatistics(String statisticsBuffer) throws JposException{
        checkOpenClaimEnable();
        // Updating needs the update capability and, checked next, the reporting capability with a
        // statistics object.
        if( !m_bCapUpdateStatistics ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        if( !m_bCapStatisticsReporting || m_Statistics == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        if( statisticsBuffer == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        int[] iErrorCode = new int[1];
        String[] strErrorInfo = new String[1];
        // Connect only when the printer has no error
        if( m_ErrorCheck.checkError(-1,iErrorCode,strErrorInfo) == 0 ){
            m_Statistics.connectDevice(m_strPortName,m_iPortType,m_BaseCommPort,m_JposEntry);
        }else {
            m_Statistics.disconnectALLDevice();
        }
        try {
            m_Statistics.updateStatistics(m_strCategory,statisticsBuffer);
        }
        catch(JposException e){
            throw e;
        }
        // Reached only when the update returns normally.
        m_Statistics.disconnectDevice();
    }

    /**
     * Resets the specified statistics.
    */
    public synchronized void resetStatistics(String statisticsBuffer) throws JposException{
        checkOpenClaimEnable();
        // Resetting needs the same two capabilities as updating.
        if( !m_bCapUpdateStatistics ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        if( !m_bCapStatisticsReporting || m_Statistics == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1007);
        }
        if( statisticsBuffer == null ){
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);
        }
        int[] iErrorCode = new int[1];
        String[] strErrorInfo = new String[1];
        // Connect only when the printer has no error
        if( m_ErrorCheck.checkError(-1,iErrorCode,strErrorInfo) == 0 ){
            m_Statistics.connectDevice(m_strPortName,m_iPortType,m_BaseCommPort,m_JposEntry);
        }else {
            m_Statistics.disconnectALLDevice();
        }
        try {
            m_Statistics.resetStatistics(m_strCategory,statisticsBuffer);
        }
        catch(JposException e){
            throw e;
        }
        // Reached only when the reset returns normally.
        m_Statistics.disconnectDevice();
    }

    /**
     * Empty by default; a subclass may override it to set receipt font information.
     */
    protected void setRecCharcterFontInfo() {
    }
    /**
     * Empty by default; a subclass may override it to set journal font information.
     */
    protected void setJrnCharcterFontInfo() {
    }
    /**
     * Empty by default; a subclass may override it to set slip font information.
     */
    protected void setSlpCharcterFontInfo() {
    }
}
