/*
 * Builds and queues printer command streams for rotated page-mode printing and for registering
 * bitmap images on each station. Rotated printing is a two-step session: initRotateData copies the
 * station's current text settings and transmit info into a CreateRotateData builder, and
 * sendRotateData wraps that builder's page data in page-mode setup and restore commands. It then
 * hands the result either to the station's ICreateTransData builder or straight to dataOutput.
 * actualSetBitmap decides, per bitmap index, whether an image is kept as temporary print data,
 * downloaded to the printer's bitmap or column area, or stored in NV memory, and records the
 * outcome in the station's BitmapInfo table.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.util.BitmapInfo;
import jp.co.calvanor.jpos180.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos180.ptr.util.DownloadBitmap;
import jp.co.calvanor.jpos180.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos180.ptr.util.ImageData;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.PrinterStatistics;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DirectIOEvent;
import jpos.services.POSPrinterService18;

/**
 * Holds per-station state in three-slot arrays indexed by Station, plus printer-wide settings.
 * m_bSetDownload is the exception: it is indexed by m_iStationType[Station], so two stations of
 * the same type share one download-area flag. Subclasses supply getTransmitInfo, dataOutput,
 * getImageData, actualPrintBitmap and the NV and column download helpers that these methods call.
 */
public abstract class BasePrinterService extends CommonService
        implements POSPrinterService18, JposConst, POSPrinterConst,
        EpsonExtendedConst, PrinterInputListener, OutputEmptyListener,
        OutputErrorListener, LineStatusListener,
        PowerStatusListener, InitDataListener, CommPtrConst, CommConst {
    /*====================================================================
   * Class variable
   *====================================================================*/
    protected boolean m_bLQ = true;

    // Current station
    protected int m_iCurrentStation;

    // Description of the font type for each station
    protected int m_iCharFontType[] = {0, 0, 0};

    // Reference to station setting and setting commands.
    protected StationSetting m_StationSetting[] = {null, null, null};

    // Printer-wide settings
    protected PrinterSetting m_PrinterSetting = new PrinterSetting();

    // Transmission type for data output.
    protected int m_iTransmitType = 0;

    // Instance for use for printer statistics
    protected PrinterStatistics m_objPrinterStat = new PrinterStatistics();

    // Flag indicating whether to process asynchronously.
    protected boolean m_bAsyncMode = false;

    // Current character set
    protected int m_iCharacterSet = 0;

    // Current map mode
    protected int m_iMapMode = 0;

    // The character height for each station
    protected int m_iLineHeight[] = {0, 0, 0};

    // The line spacing for each station
    protected int m_iLineSpacing[] = {0, 0, 0};

    // The letter quality setting for each station
    protected boolean[] m_bLetterQuality = {false, false, false};

    // The number of lines before paper cutting.
    protected int m_iRecLinesToPaperCut = 0;

    // Codepage
    protected int m_iCodePage = 0;

    // The bitmap type (such as normal, double width, double height etc...)
    protected int m_iCurrentBitmapType[] = {0, 0, 0};

    // The bitmap type (such as normal, double width, double height etc...) at the time of downloaded.
    protected int m_iCurrentSetBitmapType[] = {0, 0, 0};

    // The Max Download Width, for each station
    protected int m_iMaxDownloadWidth[] = {0, 0, 0};

    // The Max Download Height, for each station
    protected int m_iMaxDownloadHeight[] = {0, 0, 0};

    // The Max Download Data Size, for each station
    protected int m_iMaxDownloadSize[] = {0, 0, 0};

    // Whether a download bitmap has been sent, per station type.
    protected boolean m_bSetDownload[] = {false, false, false};

    // Whether NVRAM is used.
    protected boolean m_bUsedNVRAM = false;

    // The type of each station
    protected int m_iStationType[] = {0, 0, 0};

    // Transaction data builder for each station
    protected ICreateTransData m_TransData[] = {null, null, null};

    // Rotation data builder for each station
    protected CreateRotateData m_RotateData[] = {null, null, null};

    // The current rotation mode of station
    protected int m_iRotateMode[] = {1, 1, 1};

    // The set rotation mode flag.
    protected boolean m_bSetRotateData[] = {false, false, false};

    // Start Rotation Transfer Information (settings immediately after RotationPrinting is executed)
    protected TransmitInfo m_StartRotateTransmitInfo[] = {null, null, null};

    /**
     * Ends a rotation session started by initRotateData for the same Station. The page-mode block
     * only runs when m_bSetRotateData[Station] is true, and it reads
     * m_StartRotateTransmitInfo[Station], so that value must not be null then. On every path that
     * returns normally, the saved transmit info and the builder slot are cleared, so each session
     * is used once. If dataOutput throws, the builder's data is undone rather than flushed, and
     * the exception propagates before the clearing at the end.
     */
    protected void sendRotateData(int Station, int rotationstyle) throws JposException {
        // Commands of queues
        ByteArray PrintData = new ByteArray();

        // Rotated page data
        byte PageData[] = new byte[0];

        /****************************************************/
        /*** Format and queue the relevant command.						*/
        /*** When rotation printing is enables, it must be		*/
        /*** transferred using highest priority.				*/
        /****************************************************/

        if (m_bSetRotateData[Station]) {
            // Takes the rotated page bytes held by the builder; they are appended after the
            // page-mode setup commands and before FF.
            PageData = m_RotateData[Station].getRotateData();

            // Print-area width in dots is characters per line times horizontal pitch, for example
            // 42 columns times 12 dots gives 504.
            int XPichs = m_StationSetting[Station].getLineWidth() * m_StationSetting[Station].getHPich();
            // Print-area height in dots is the builder's page height in lines times vertical
            // pitch. A result of 0 means nothing was written, and then only the restore commands
            // are produced.
            int YPichs = (m_RotateData[Station].m_iPageHeight) * m_StationSetting[Station].getVPich();
            // Check whether data has been entered.
            if (YPichs != 0) {
                // Number of lines fed before printing
                int BeforeFeed = m_RotateData[Station].getFeedBeforePrint();

                // Feeds before the page are sent as a unit feed of lines times vertical pitch, so
                // 2 lines at a pitch of 24 feed 48 units.
                if (BeforeFeed > 0) {
                    // Send a Line Feed Command.
                    PrintData.append(m_StationSetting[Station].m_SetCmd.getUnitFeedCommand(BeforeFeed * m_StationSetting[Station].getVPich()));
                }

                // Eight parameter bytes for ESC W: X origin, Y origin, width and height, each as a
                // low byte followed by a high byte.
                byte SetNVRamCmd1[] = new byte[8];

                // For station type 1 the height gets 2 extra dots but never exceeds the page-mode
                // width times vertical pitch. For example, 240 becomes 242 unless that limit is
                // lower.
                if (m_iStationType[Station] == 1) {
                    // Add 2 dots to the print area, limited to the page mode width.
                    YPichs += 2;

                    // The limit is compared in dots, so both sides are multiplied by the same
                    // vertical pitch.
                    if (YPichs > m_StationSetting[Station].getPageModeWidth() * m_StationSetting[Station].getVPich()) {
                        YPichs = m_StationSetting[Station].getPageModeWidth() * m_StationSetting[Station].getVPich();
                    }
                }

                // The print area always starts at X = 0, Y = 0, so the first four parameter bytes
                // are zero.
                SetNVRamCmd1[0] = (byte) 0x00;        // Specify the starting X position of the printable area for printer drawings, transmitting data of the first byte.
                SetNVRamCmd1[1] = (byte) 0x00;        // Specify the starting X position of the printable area for printer drawings, transmitting data of the second byte.
                SetNVRamCmd1[2] = (byte) 0x00;        // Specify the starting Y position of the printable area for printer drawings, transmitting data of the first byte.
                SetNVRamCmd1[3] = (byte) 0x00;        // Specify the starting Y position of the printable area for printer drawings, transmitting data of the second byte.
                // Low byte of the width. Values above 127 are shifted into signed byte range,
                // which yields the same bit pattern as a plain cast: 504 % 256 = 248, stored as
                // -8, which is 0xF8.
                SetNVRamCmd1[4] = (byte) ((XPichs % 256) > 127 ? (XPichs % 256) - 256 : (XPichs % 256));    // Specify the size (X direction) of print space, transmitting data of the first byte.
                // High byte of the width: 504 / 256 = 1, so 504 is sent as F8 01. Widths of 65536
                // or more would not fit in two bytes.
                SetNVRamCmd1[5] = (byte) ((XPichs / 256));    // Specify the size (X direction) of print space, transmitting data of the second byte.
                // Low byte of the height, derived the same way as the width's low byte.
                SetNVRamCmd1[6] = (byte) ((YPichs % 256) > 127 ? (YPichs % 256) - 256 : (YPichs % 256));    // Specify the size (Y direction) of print space, transmitting data of the first byte.
                // High byte of the height; a height of 242 gives F2 00.
                SetNVRamCmd1[7] = (byte) ((YPichs / 256));    // Specify the size (Y direction) of print space, transmitting data of the second byte.

                // A command specifying rotation directions
                PrintData.append("\u001bT");
                // The ESC T direction argument is 1 when the station's rotate mode is 258 and 3
                // for every other mode.
                if (m_iRotateMode[Station] == 258) {
                    // ByteArray.append with an int adds the direction value after the two ESC T
                    // bytes.
                    PrintData.append(1);
                } else {
                    // Any mode other than 258 takes this branch, including the initial value 1.
                    PrintData.append(3);
                }

                // Store the ESC W command to specify the print space.
                PrintData.append("\u001bW");
                // The eight area bytes must directly follow ESC W, because the printer reads them
                // as its parameters.
                PrintData.append(SetNVRamCmd1);

                // ESC L: select page mode.
                PrintData.append("\u001bL");
                // Inside the page, the character set, font, spacing, height and quality are the
                // ones saved when the session began, not the current ones, so text in the rotated
                // page matches the state at initRotateData.
                PrintData.append(m_PrinterSetting.getCharacterSetCommand(m_StartRotateTransmitInfo[Station].getCharacterSet()));

                // Send the commands specifying the existing font.
                PrintData.append(m_StationSetting[Station].m_SetCmd.getFontCommand(m_StartRotateTransmitInfo[Station].getFont()));
                // Send the command specifying the line spacing.
                PrintData.append(m_StationSetting[Station].m_SetCmd.getLineSpaceCommand(m_StartRotateTransmitInfo[Station].getLineSpace() * m_StationSetting[Station].getHPich()));
                // Send the command specifying the character height.
                PrintData.append(m_StationSetting[Station].m_SetCmd.getCharHeightCommand(m_StartRotateTransmitInfo[Station].getCharHeight()));

                // Send the command specifying the printing quality.
                PrintData.append(m_StationSetting[Station].m_SetCmd.getLetterQualityCommand(m_StartRotateTransmitInfo[Station].getLetterQuality()));

                // Data
                PrintData.append(PageData);

                // FF: print the page mode data.
                PrintData.append((byte) 0x0c);                        // FF

                // ESC a 0: left justification.
                PrintData.append("\u001ba\0");

                // Number of lines fed after printing
                int AfterFeed = m_RotateData[Station].getFeedAfterPrint();
                // Feeds after the page use the same lines times vertical pitch conversion as the
                // feed before it.
                if (AfterFeed > 0) {
                    // Send a Line Feed Command.
                    PrintData.append(m_StationSetting[Station].m_SetCmd.getUnitFeedCommand(AfterFeed * m_StationSetting[Station].getVPich()));
                }
            }

            // Set parameters to the previous condition.
            // Restore the character set.
            PrintData.append(m_PrinterSetting.getCharacterSetCommand());

            // Restore the font, line spacing, character height and print quality.
            PrintData.append(m_StationSetting[Station].m_SetCmd.getFontCommand(m_iCharFontType[Station]));

            // Restoring the station's current settings after the page ensures later normal
            // printing does not inherit the session's page-mode settings.
            PrintData.append(m_StationSetting[Station].m_SetCmd.getLineSpaceCommand(m_iLineSpacing[Station] * m_StationSetting[Station].getVPich()));

            // Restores the current character height from m_iLineHeight for the station.
            PrintData.append(m_StationSetting[Station].m_SetCmd.getCharHeightCommand(m_iLineHeight[Station]));

            // Restores the station's current letter-quality flag.
            PrintData.append(m_StationSetting[Station].m_SetCmd.getLetterQualityCommand(m_bLetterQuality[Station]));
        }

        //====================================================================
        if (m_TransData[Station] != null)       // When Class CreateTransData is used.
        {
            // Check the current printer state. If any of them are impossible, return an error.
            byte ComData[] = checkTransactionCondition(Station, rotationstyle);

            // Set the parameters of the queue for creation
            m_TransData[Station].setProperties(
                    m_iCodePage,
                    m_iMapMode,
                    m_StationSetting[Station].getCanCR(),
                    m_iRecLinesToPaperCut,
                    (rotationstyle == 259)
            );

            // The data that the printing commands and class data arranged side by side.
            PrintData.append(ComData);

            // If a command has been sent.
            if (PrintData.getBytes().length != 0) {
                // If the cursor is not at the start of a line, insert a line feed first.
                if (m_TransData[Station].getCursor() != 0) {
                    // A leading byte 10 (LF) is inserted when the builder's cursor is mid-line, so
                    // the rotated block starts on a fresh line. The cursor is then reset to 0 to
                    // match.
                    PrintData.insert(0, 10);
                    // Keeps the builder's cursor consistent with the inserted line feed.
                    m_TransData[Station].setCursor(0);
                }

                // Formatted command
                m_TransData[Station].setData(PrintData.getBytes());
            }
        } else                                  // When Class CreateTransData is not used
        {
            // If a command has been sent.
            if (PrintData.getBytes().length != 0) {
                // Temporary transmission information
                TransmitInfo ObjTransmitStart[] = {m_StartRotateTransmitInfo[Station]};
                // The end-of-output transmit info is the station's state at this moment, after the
                // restore commands have been queued.
                TransmitInfo ObjTransmitEnd[] = {getTransmitInfo(Station)};

                // Forces a feed at the end of this output, matching the must-feed flag set on the
                // start info in initRotateData.
                ObjTransmitEnd[0].setMustFeed(true);
                // Output priority is 2 for every station except index 2, which uses 4.
                int Priority = 2;
                // Only Station value 2 switches to the other priority.
                if (Station == 2) {
                    Priority = 4;
                }

                // The start and end transmit info are wrapped in one-element arrays as OutputInfo
                // expects. They pass the session's starting state and the current state along with
                // the bytes.
                OutputInfo outInfo = new OutputInfo(Priority,
                        PrintData.getBytes(),
                        m_iTransmitType,
                        ObjTransmitStart, ObjTransmitEnd, m_bAsyncMode, false, true, true);
                // A failure here must leave the builder's data recoverable, so flushing is delayed
                // until output succeeds.
                try {
                    dataOutput(outInfo);
                } catch (JposException e) {
                    // Rolls the builder back before rethrowing, so the rotated data can be sent
                    // again. The session fields are not cleared on this path.
                    m_RotateData[Station].undoRotateData();
                    throw e;
                }

                // Discards held data in CreateRotateData.
                m_RotateData[Station].flushRotateData();
            }
        }

        // Clearing the saved info and the builder ends the session; a new initRotateData is needed
        // before the next rotated print.
        m_StartRotateTransmitInfo[Station] = null;

        // Destroy the class.
        m_RotateData[Station] = null;
    }

    /**
     * Starts a rotation session for Station. For styles other than 1 and 259, it creates a new
     * CreateRotateData and seeds it with the current code page, map mode, CR capability, character
     * set, font, spacing, height and letter quality. It also saves a copy of the current transmit
     * info for sendRotateData to use. For styles 1 and 259 no builder is created. Both branches
     * clear m_bSetRotateData, so a new session never starts with rotated data already marked as
     * present.
     */
    protected void initRotateData(int Station, int rotationstyle) throws JposException {
        // When the rotation is neither normal nor 180 degrees
        if (rotationstyle != 1 && rotationstyle != 259) {
            // Create an instance of the rotation printing class.
            m_RotateData[Station] = new CreateRotateData(m_StationSetting[Station]);

            // The builder copies these values at creation. Later changes to the service fields do
            // not reach it during the session.
            m_RotateData[Station].m_bCanCR = m_StationSetting[Station].getCanCR();
            m_RotateData[Station].m_iCodePage = m_iCodePage;
            m_RotateData[Station].m_iMapMode = m_iMapMode;


            // The baseline offset given to the builder is 9 dots for station type 0 and 21 for
            // every other station type.
            if (m_iStationType[Station] == 0) {
                m_RotateData[Station].m_iBaseLineDot = 9;
            } else {
                m_RotateData[Station].m_iBaseLineDot = 21;
            }

            // The current character set is recorded so the builder starts from the same state the
            // service holds.
            m_RotateData[Station].m_iNowCharacterSet = m_iCharacterSet;

            // Description of the font type for each station
            m_RotateData[Station].m_iNowLineChars = m_iCharFontType[Station];

            // The line spacing for each station
            m_RotateData[Station].m_iNowLineSpace = m_iLineSpacing[Station];

            // The character height for each station
            m_RotateData[Station].m_iNowCharHigh = m_iLineHeight[Station];

            // The letter quality setting for each station
            m_RotateData[Station].m_bNowLetterQuality = m_bLetterQuality[Station];

            // Obtain the current transmit information and temporarily save it.
            m_StartRotateTransmitInfo[Station] = getTransmitInfo(Station);
            // The saved start info always requests a feed and has 180-degree rotation turned off,
            // whatever the current transmit state says.
            m_StartRotateTransmitInfo[Station].setMustFeed(true);
            m_StartRotateTransmitInfo[Station].setRotate180(false);

            // Initialize the setrotation parameter.
            m_bSetRotateData[Station] = false;
        }
        // When the rotation is normal or 180 degrees
        else {
            // Initialize the setrotation parameter.
            m_bSetRotateData[Station] = false;
        }
    }

    /**
     * Create the image for a bitmap index and store its print data.
     *
     * @param Num      The bitmap index.
     * @param Station  Type of printer output station.
     * @param FileName The image file name.
     * @param Width    The image width.
     * @param Margin   The horizontal print position.
     */
    protected void actualSetBitmap(int Num, int Station, String FileName,
                                   int Width, int Margin) throws JposException {
        // Every JposException from this method passes through one handler at the end, which
        // renumbers two extended codes before rethrowing.
        try {
            // Image data management
            ImageData TempImageData = new ImageData();

            // The bitmap type selected when the bitmap was set
            TempImageData.m_iBitmapType = m_iCurrentSetBitmapType[Station];
            // Flag indicating whether a download occurred or not
            boolean bDownload = false;
            // For the temporary image index
            if (Num == m_StationSetting[Station].m_SetCmd.m_iTempBmpInfoNum) {
                // If the Rotate90 image has been set.
                if ((m_iCurrentBitmapType[Station] & 0x00000003) == 3) {
                    // For the temporary index, a Rotate90 setting (low two bits both set) builds
                    // the print data as type 1. The stored entry still records the full current
                    // type.
                    TempImageData.m_iBitmapType = 1;
                } else    // Other than Rotate90.
                {
                    // Any type without both low bits set is built exactly as the current bitmap
                    // type.
                    TempImageData.m_iBitmapType = m_iCurrentBitmapType[Station];    // Create the image as is.
                }

                // Create a temporary image.
                getImageData(Station, FileName, Width, Margin, TempImageData, false);
                // actualPrintBitmap fills m_baPrintCommand and the size fields of TempImageData,
                // which are copied into the new BitmapInfo below.
                actualPrintBitmap(Station, Margin, TempImageData, false);

                // Create bitmap class.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] = new BitmapInfo();

                // Set the parameters to the bitmap class.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintData = TempImageData.m_baPrintCommand;
                // The entry records the current type, including the Rotate90 bits, rather than the
                // type 1 that was actually built.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType = m_iCurrentBitmapType[Station];
                // Stored width and height are in dots after scaling, for example 100 pixels at a
                // horizontal scale of 2 store 200.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iWidth = TempImageData.m_iWidth * TempImageData.m_iwScale;
                // Height is scaled by the vertical factor in the same way as the width.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iHeight = TempImageData.m_iHeight * TempImageData.m_ihScale;
                // Line-dot values come straight from the generated image and are not scaled here.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLineDot = TempImageData.m_iLineDot;
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLastLineDot = TempImageData.m_iLastLineDot;
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_ImageCommand = TempImageData.m_ImageCommand;

                // When using Rotate90
                if ((m_iCurrentBitmapType[Station] & 0x00000003) == 3) {
                    // The print data for Rotate90
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintDataForRotate90 = TempImageData.m_baPrintCommand;

                    // In the Rotate90 case, the same generated data also fills the Rotate90
                    // fields, so both sets hold identical values.
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iWidthForRotate90 = TempImageData.m_iWidth * TempImageData.m_iwScale;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iHeightForRotate90 = TempImageData.m_iHeight * TempImageData.m_ihScale;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLineDotForRotate90 = TempImageData.m_iLineDot;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLastLineDotForRotate90 = TempImageData.m_iLastLineDot;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_ImageCommandForRotate90 = TempImageData.m_ImageCommand;
                }

                // The temporary index never reaches the NV, download or column paths.
                return;
            }

            // The NV path is chosen from the type that was current when the bitmap was set, not
            // from the current bitmap type.
            if ((TempImageData.m_iBitmapType & 0x1000000) == 0x1000000)    // For NVRAM Download printing
            {
                // -1 marks "no NV key yet". Both the lookup and the store report their result
                // through this value.
                int KeyCode = -1;
                // 0 means the index had no previous entry, so the later check for 128 cannot
                // match.
                int BackUpBitmapType = 0;

                // Remember the type of the image previously stored at this index.
                if (m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] != null) {
                    // Saves the type of the image being replaced, because the check after a
                    // successful NV store needs it.
                    BackUpBitmapType = m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType;
                }

                // Clears the low nine bits of the set type while keeping the NV flag, for example
                // 0x1000080 becomes 0x1000000.
                TempImageData.m_iBitmapType = m_iCurrentSetBitmapType[Station] & 0xfffffe00;
                // The image must be built before the lookup, because the lookup compares
                // TempImageData against existing NV images.
                getImageData(Station, FileName, Width, Margin, TempImageData, false);

                // First, check whether the same image is registered.
                KeyCode = checkNVDownliadImage(Num, Station, Margin, TempImageData);

                // If it is not yet downloaded.
                if (KeyCode == -1 && Num < 9) {
                    // Delete the existing image data.
                    deleteImageData(Num, Station, TempImageData.m_iBitmapType);

                    // Only indexes below 9 are stored to NV memory when no match is found. Higher
                    // indexes with no match fall through to the non-NV paths.
                    KeyCode = setNVDownloadImage(Num, Station, Margin, TempImageData);
                }

                // If print data is downloaded.
                // (otherwise temporary print)
                if (KeyCode != -1) {
                    // Records the NV key on the entry at this index so later printing can refer to
                    // it.
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iKeyCode = KeyCode;
                    // If the replaced entry owned the station type's download area, that ownership
                    // ends here.
                    if (BackUpBitmapType == 128) {
                        // The flag is cleared per station type, which frees the area for any
                        // station of that type.
                        m_bSetDownload[m_iStationType[Station]] = false;
                    }
                    // Queues a DirectIO event with number 110, value 3 and the key code. The
                    // download paths use value 2 and the temporary path uses value 1.
                    addEventObject(new DirectIOEvent(m_EventSource,
                            110,
                            3,
                            new Integer(KeyCode))
                    );
                    // Reports one NV write to the printer statistics, then stops, because the
                    // image is fully registered.
                    m_objPrinterStat.setNVWriteCount(1);
                    // A successful NV registration skips the download and temporary paths
                    // entirely.
                    return;
                }
                // Without an NV key, only the low nine bits are kept. For example, 0x1000080
                // becomes 128 and continues on the bitmap download path.
                TempImageData.m_iBitmapType = m_iCurrentSetBitmapType[Station] & 0x000001ff;
            }

            // For Bitmap Download printing
            if (TempImageData.m_iBitmapType == 128) {
                // The download area is held by another image.
                if (m_bSetDownload[m_iStationType[Station]]
                        && ((m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] == null)
                        || (m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType != 128))) {
                    // Skip this block.
                } else {
                    // The download runs when the station type's area is free, or when this index
                    // already owns it with type 128.
                    try {
                        // setDownloadImage sends the image, replaces the entry at Num and sets the
                        // download flag for the station type.
                        setDownloadImage(Num, Station, FileName, Width, Margin, TempImageData);
                        bDownload = true;
                        // The value-2 event is only queued when NVRAM is in use.
                        if (m_bUsedNVRAM) {
                            addEventObject(new DirectIOEvent(m_EventSource,
                                    110,
                                    2,
                                    new Integer(0))
                            );
                        }
                    } catch (JposException e) {
                        // With NVRAM in use, this one error code pair makes the method fall back
                        // to temporary printing instead of failing. Every other error is rethrown.
                        if (m_bUsedNVRAM
                                && e.getErrorCode() == 114
                                && e.getErrorCodeExtended() == 206) {
                            // Fall back to a temporary image.
                            bDownload = false;
                        } else {
                            // Errors other than that code pair abort the method through the outer
                            // handler.
                            throw e;
                        }
                    }
                }
            }
            // For column download
            else if (TempImageData.m_iBitmapType == 256) {
                // Create the image data.
                getImageData(Station, FileName, Width, Margin, TempImageData, false);

                // The existing data at this index is deleted before the column image is stored.
                deleteImageData(Num, Station);
                // The helper's boolean result decides whether temporary print data still has to be
                // built.
                bDownload = setDownloadColumnImage(Num, Station, Margin, TempImageData);
                // As with the bitmap download, the value-2 event is only queued when NVRAM is used
                // and the download succeeded.
                if (bDownload && m_bUsedNVRAM) {
                    addEventObject(new DirectIOEvent(m_EventSource,
                            110,
                            2,
                            new Integer(0))
                    );
                }
            }

            // When temporary printing
            if (!bDownload) {
                // The downloaded image at this index is replaced.
                if (m_bSetDownload[m_iStationType[Station]]
                        && (m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] != null)
                        && (m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType == 128)) {
                    // Replacing the index that owned the download area leaves that area free for
                    // other indexes.
                    m_bSetDownload[m_iStationType[Station]] = false;
                }

                // If the Rotate90 image has been set.
                if ((m_iCurrentBitmapType[Station] & 0x00000003) == 3) {
                    // On this path a Rotate90 setting builds the normal image as type 2. The
                    // temporary-index path uses type 1.
                    TempImageData.m_iBitmapType = 2;
                } else    // Other than Rotate90.
                {
                    // Without the Rotate90 bits, the image is built with the current bitmap type
                    // unchanged.
                    TempImageData.m_iBitmapType = m_iCurrentBitmapType[Station];    //    Create the image as is.
                }

                // Create the image data.
                getImageData(Station, FileName, Width, Margin, TempImageData, false);
                // Normal-orientation data is built first, and its fields are copied before
                // TempImageData is reused for the 180-degree image.
                actualPrintBitmap(Station, Margin, TempImageData, false);

                // Create a bitmap class instance.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] = new BitmapInfo();

                // Set the parameters to the bitmap class.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintData = TempImageData.m_baPrintCommand;
                // Stores the type that was built. The Rotate90 branch below overwrites it with the
                // full current type.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType = TempImageData.m_iBitmapType;
                // Width is stored in scaled dots, as on the temporary-index path.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iWidth = TempImageData.m_iWidth * TempImageData.m_iwScale;
                // Height is stored in scaled dots.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iHeight = TempImageData.m_iHeight * TempImageData.m_ihScale;
                // Line-dot counts come from the normal-orientation build.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLineDot = TempImageData.m_iLineDot;
                // The last line-dot count also comes from the normal-orientation build.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLastLineDot = TempImageData.m_iLastLineDot;
                // The command bytes are taken before TempImageData is rebuilt for 180 degrees.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_ImageCommand = TempImageData.m_ImageCommand;

                // Create a rotate 180 image.
                getImageData(Station, FileName, Width, Margin, TempImageData, true);
                // Rebuilds TempImageData upside down. Only its print command is kept, so the
                // 180-degree variant shares the normal size fields.
                actualPrintBitmap(Station, Margin, TempImageData, true);

                // Set the print data for Rotate180.
                m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintDataForRotate180 = TempImageData.m_baPrintCommand;

                // If the Rotate90 image has been set.
                if ((m_iCurrentBitmapType[Station] & 0x00000003) == 3) {
                    // Create a Rotate90 image.
                    ImageData TempImageDataRotate90 = new ImageData();
                    // A separate ImageData object built as type 1 holds the Rotate90 variant, so
                    // the normal and 180-degree results are left unchanged.
                    TempImageDataRotate90.m_iBitmapType = 1;
                    // The Rotate90 variant is built from the same file, width and margin as the
                    // normal image.
                    getImageData(Station, FileName, Width, Margin, TempImageDataRotate90, false);
                    // actualPrintBitmap fills the Rotate90 object's print command and size fields.
                    actualPrintBitmap(Station, Margin, TempImageDataRotate90, false);

                    // Set the parameters, except for the data.
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType = m_iCurrentBitmapType[Station];

                    // The print data for Rotate90
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintDataForRotate90 = TempImageDataRotate90.m_baPrintCommand;

                    // Rotate90 sizes are again stored in scaled dots.
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iWidthForRotate90 = TempImageDataRotate90.m_iWidth * TempImageData.m_iwScale;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iHeightForRotate90 = TempImageDataRotate90.m_iHeight * TempImageData.m_ihScale;
                    // Rotate90 line-dot values are copied unscaled, as on the other paths.
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLineDotForRotate90 = TempImageDataRotate90.m_iLineDot;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLastLineDotForRotate90 = TempImageDataRotate90.m_iLastLineDot;
                    m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_ImageCommandForRotate90 = TempImageDataRotate90.m_ImageCommand;
                }

                // A temporary registration queues value 1 only when NVRAM is in use.
                if (m_bUsedNVRAM) {
                    // Same event number 110 as the other paths; only the value differs.
                    addEventObject(new DirectIOEvent(m_EventSource,
                            110,
                            1,
                            new Integer(0))
                    );
                }
            }
        } catch (JposException e) {
            // Extended code 7003 is rethrown as code 106 with extended code 7004.
            if (e.getErrorCodeExtended() == 7003) {
                // getObject builds the replacement exception from the code and extended code
                // given.
                throw JposExceptionEx.getObject(106, 7004);
            } else if (e.getErrorCodeExtended() == 7004) {
                // Extended code 7004 becomes 7005. Each mapping applies once, because the rethrown
                // exception leaves the method.
                throw JposExceptionEx.getObject(106, 7005);
            }
            // All other exceptions propagate unchanged.
            throw e;
        }
    }

    /**
     * Set Download image
     *
     * @param Num                Image index.
     * @param Station            Type of printer output station.
     * @param ImageFileName Image file name
     * @param ImageFileNameType The image width.
     * @param Alignment     Alignment
     * @param ImageData     The image data to be processed.
     */
    protected void setDownloadImage(int Num, int Station,
                                    String ImageFileName,
                                    int ImageFileNameType,
                                    int Alignment,
                                    ImageData ImageData) throws JposException {
        // Create a bitmap image.
        getImageData(Station, ImageFileName, ImageFileNameType, Alignment, ImageData, false);

        // Create an instance of the class for bitmap data download.
        DownloadBitmap ObjDownloadBitmap = new DownloadBitmap();
        // Holds the bytes that are sent now and also stored on the entry as m_baSendData.
        ByteArray ByDownloadData = new ByteArray();


        // An optional station-specific command string goes ahead of the image data when present.
        if (m_StationSetting[Station].m_SetCmd.m_strChangeSettigSheet != null) {
            // This prefix is sent with the image and is stored as part of m_baSendData.
            ByDownloadData.append(m_StationSetting[Station].m_SetCmd.m_strChangeSettigSheet);
        }

        // The image bytes come from DownloadBitmap.create, which is also given the station's
        // maximum download width, height and size.
        ByDownloadData.append(ObjDownloadBitmap.create(
                ImageData.m_baPrimaryData,        // Bitmap Data
                ImageData.m_iWidth,                // Bitmap Width
                ImageData.m_iHeight,        // Bitmap Height
                m_iMaxDownloadWidth[Station],
                m_iMaxDownloadHeight[Station],
                m_iMaxDownloadSize[Station]
        ));

        // The temporary transmission information
        TransmitInfo ObjTransmitEnd[] = {getTransmitInfo(m_PrinterSetting.getStationIndex(m_iCurrentStation))};
        // The end transmit info comes from the currently selected station and always requests a
        // feed.
        ObjTransmitEnd[0].setMustFeed(true);

        // Download the data to the printer.
        dataOutput(new OutputInfo(
                        0,
                        ByDownloadData.getBytes(),
                        m_iTransmitType,
                        null,
                        false,
                        false,
                        true,
                        false
                )
        );

        // GS / m: print the downloaded bit image.
        byte[] baCommand = {
                29, '/', (byte) 0x00
        };

        // Select the print mode of the downloaded image.
        if (m_bLQ) {
            // The GS / argument is 1 for station type 0 regardless of quality. For other types it
            // is 3 when quality is off, and otherwise stays 0.
            if (m_iStationType[Station] == 0) {
                // Station type 0 always uses argument 1 when m_bLQ is set.
                baCommand[2] = (byte) 0x01;
            }
            // Use the letter quality of the image data.
            else if (!ImageData.m_bLetterQuality) {
                // When m_bLQ is set, quality comes from the image data's own flag.
                baCommand[2] = (byte) 0x03;
            }
        }
        else
        {
            // The same station-type rule applies when m_bLQ is false.
            if (m_iStationType[Station] == 0) {
                // Station type 0 also uses argument 1 on this branch.
                baCommand[2] = (byte) 0x01;
            }
            // Use the letter quality of the station.
            else if (!m_bLetterQuality[Station]) {
                // When m_bLQ is false, quality comes from the station's flag instead.
                baCommand[2] = (byte) 0x03;
            }
        }

        // Print command for the downloaded image.
        ByteArray ByPrintData = new ByteArray();

        // An Alignment of 0 adds no position commands. -2 centres, -3 right-aligns, and any other
        // value sets a left margin.
        if (Alignment != 0) {
            // Centered
            if (Alignment == -2) {
                // Centring uses alignment value 1 for the download print.
                ByPrintData.append(m_StationSetting[Station].m_SetCmd.getAlignmentCommand(0x01));
            }
            // Right-aligned
            else if (Alignment == -3) {
                // Right alignment uses alignment value 2.
                ByPrintData.append(m_StationSetting[Station].m_SetCmd.getAlignmentCommand(0x02));
            }
            // If the text is printed at a position that is the specified horizontal position from the left margin.
            else {
                // Any other value is a column offset converted to dots, for example 5 times a
                // pitch of 12 gives a left margin of 60.
                ByPrintData.append(m_StationSetting[Station].m_SetCmd.getLeftMarginCommand((Alignment) * m_StationSetting[Station].getHPich()));
            }
        }

        // The print command sits between the position command and its reset, so only this image is
        // affected.
        ByPrintData.append(baCommand);

        // Restore the alignment or left margin.
        if (Alignment != 0) {
            // Centered or right-aligned
            if ((Alignment == -2)
                    || (Alignment == -3)) {
                // Restores alignment 0 afterwards so following text is not centred or
                // right-aligned.
                ByPrintData.append(m_StationSetting[Station].m_SetCmd.getAlignmentCommand(0x00));  //default
            }
            // If the text is printed at a position that is the specified horizontal position from the left margin.
            else {
                // Resets the left margin to 0 after the image.
                ByPrintData.append(m_StationSetting[Station].m_SetCmd.getLeftMarginCommand(0x00));    //default
            }
        }

        // Width in dots is pixel width times horizontal scale.
        int ImageDataWidth = ImageData.m_iWidth * ImageData.m_iwScale;
        // Height is rounded up to whole 8-dot rows, then scaled. For example, 20 pixels give 3
        // rows, which is 24 dots at scale 1 or 48 at scale 2.
        int ImageDataHeight = (((ImageData.m_iHeight - 1) / 8) + 1) * (8 * ImageData.m_ihScale);

        // Store the bitmap information for later printing.
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num] = new BitmapInfo();
        // The new entry replaces whatever was at this index.
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iBitmapType = ImageData.m_iBitmapType;
        // Keeps the exact download bytes so the same data can be sent to the printer again later.
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baSendData = ByDownloadData.getBytes();
        // m_baPrintData holds only the position and GS / commands, because the image itself is
        // already in the printer.
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_baPrintData = ByPrintData.getBytes();
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iWidth = ImageDataWidth;
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iHeight = ImageDataHeight;
        // Line-dot and last-line-dot are both the full rounded height, so the image is handled as
        // a single band.
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLineDot = ImageDataHeight;
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_iLastLineDot = ImageDataHeight;
        m_StationSetting[Station].m_SetCmd.m_BitmapInfo[Num].m_ImageCommand = ImageData.m_ImageCommand;

        // Turned on the downloading flag.
        m_bSetDownload[m_iStationType[Station]] = true;
    }

    /**
     * delete Download image data (cache image data and nvmemory image data)
     *
     * @param nIndex  The image index.
     * @param nStation    Type of printer output station.
     */
    protected void deleteImageData(int nIndex, int nStation) throws JposException {
        // Calls the three-argument form with 0 as the third argument; the NV path passes the
        // bitmap type in that position instead.
        deleteImageData(nIndex, nStation, 0);
    }

}
