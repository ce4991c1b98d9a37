/*
 * Abstract base for a JavaPOS POSPrinter service that checks slip escape sequences and reacts to
 * what the communication layer reports back. Listener callbacks from the port (line status, output
 * empty or error, printer input) update shared state such as the power flags, the error-check
 * object, the download free size and key codes. They also queue JavaPOS events through
 * addEventObject. The fire* methods then deliver queued events, and fireErrorEvent first copies
 * the asynchronous error fields under the m_AsyncData lock. Transmit outcomes are reported to
 * m_TransmitResponse as a numeric code keyed by output ID.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.IEnetUIBInfo;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos180.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.InputControl;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterTransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService18;

/**
 * Combines the JavaPOS 1.8 printer service interface with the port and printer-input listener
 * interfaces, so one object both serves the application and receives callbacks from the
 * communication layer.
 */
public abstract class BasePrinterService extends CommonService implements
    POSPrinterService18,
    JposConst, POSPrinterConst, EpsonExtendedConst,
    PrinterInputListener,
    OutputEmptyListener,
    OutputErrorListener,
    LineStatusListener,
    PowerStatusListener,
    InitDataListener,
    CommPtrConst, CommConst {

  /**
   * Used as the lock that fireErrorEvent takes while copying the m_iAsyncError* fields into the
   * error properties.
   */
  protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();
  /**
   * Receives setResponse(true) when a character arrives while it reports isWork(), or on the
   * clear-buffer reply in dataUpdate.
   */
  protected ClearBufferThread m_ClearBufferThread = null;
  protected InputControl m_InputControl;
  protected OutputToPrinter m_OutputData;
  /**
   * Null-checked before every use, so transmit responses are dropped while it is unset.
   */
  protected TransmitResponse m_TransmitResponse;
  /**
   * Port whose pending writes are cleared on power and initialize notifications; for port type 3
   * it may also implement IEnetUIBInfo.
   */
  protected IComm m_BaseCommPort;
  /**
   * Notified after each delivered error event, and tested for AsyncThreadForProcessID before
   * process IDs are checked.
   */
  protected IAsyncThread m_AsyncThread;
  protected boolean m_bIdleEvent;
  /**
   * Three entries; checkSlipESC reads only index 2, so that entry must be set before slip data is
   * checked.
   */
  protected StationSetting[] m_StationSetting = {null, null, null};
  protected PrinterInfo m_PrinterInfo;
  /**
   * Receives the latest ASB, ink ASB, power data and clear-buffer state, and must be set before
   * such events reach dataUpdate.
   */
  protected BasePrinterCondition m_ErrorCheck = null;
  protected PrinterTransmitInfo m_PrinterTransInfo = new PrinterTransmitInfo();
  /**
   * When 1, incoming characters are treated as transmit acknowledgements instead of becoming
   * DirectIO events.
   */
  protected int m_iTransmitType = 0;
  protected DeviceStatistics m_Statistics = null;
  protected String m_strCategory = "";
  protected boolean m_bCapSlp2Color = false;
  protected boolean m_bCapSlpBitmap = false;
  protected boolean m_bCapSlpBold = false;
  protected boolean m_bCapSlpItalic = false;
  protected boolean m_bCapSlpUnderline = false;
  /**
   * Error properties, filled from the asynchronous staging fields only when an error event is
   * fired.
   */
  protected int m_iErrorLevel = 0;
  protected int m_iErrorStation = 0;
  protected String m_strErrorString = "";
  protected boolean m_bFlagWhenIdle = false;
  /**
   * Value 2 rejects numbered bitmaps and character sizes above 1 in checkSlipESC.
   */
  protected int m_iSlpPrintSide = 0;
  /**
   * Set by either power pattern in dataUpdate; while true, characters are not turned into DirectIO
   * events and the first pattern does not clear writes again.
   */
  protected boolean m_bPowerOff = false;
  /**
   * Decimal value parsed from the free-size reply.
   */
  protected int m_iDownloadFreeSize = 0;
  /**
   * Null until a key-code reply arrives; an empty string when the reply carries none.
   */
  protected String m_strKeyCode = null;
  /**
   * Init index from the latest power notification; once m_iLastInitIndex reaches it, the power-off
   * state is cleared.
   */
  protected int m_iInitIndex = 0;
  protected int m_iLastInitIndex = 0;
  /**
   * Staging copies of error station, level and text, moved into m_iErrorStation, m_iErrorLevel and
   * m_strErrorString by fireErrorEvent.
   */
  protected int m_iAsyncErrorStation;
  protected int m_iAsyncErrorLevel;
  protected String m_strAsyncErrorString;
  protected boolean m_bEjectingSlip = false;
  /**
   * While true, characters are not reported as DirectIO events; cleared when a clear-buffer wait
   * gets its response.
   */
  protected boolean m_bNowInitializing = false;
  /**
   * When true, handlers do not call sendBufferClearForUSB again; dataUpdate records the request in
   * m_bSendCleaData instead.
   */
  protected boolean m_bSendBufferClearForUSB = false;
  /**
   * Marks a buffer clear still owed; it is sent once the watched status bits clear, or when bit
   * 0x40000 is set and changes.
   */
  protected boolean m_bSendCleaData = false;
  /**
   * Selects whether power notifications also pass POWER_OFF_DATA to m_ClearBufferThread.
   */
  protected boolean m_bRxTxBug = false;

  /**
   * Gate for lineStatusAvailable; volatile so writes made on other threads are seen by the
   * line-status callback.
   */
  protected volatile boolean m_bFireEvent = false;

  /**
   * Checks an escape sequence for the slip station and stores its length in
   * ilen[0].
   * @param pdata print data
   * @param Id numeric parameter of the sequence, -1 if none
   * @param iPtr index of the sequence name in pdata
   * @param ilen in: value returned unless the sequence prints or feeds;
   *             out: length of the sequence
   * @return the previous value of ilen[0], or 0 when the sequence prints or feeds
   * @exception JposException if the sequence is not supported
   */
  protected int checkSlipESC(String pdata, int Id, int iPtr, int[] ilen) throws
      JposException {

    // iSetEsc stays 1 when a name from the unnumbered group matched; 0 sends the name on to the
    // second group.
    int iSetEsc = 1;
    // Starts at 1 for one leading character, then adds the digits of Id and the length of the
    // name. Example: Id 2 with name C gives 1 + 1 + 1 = 3.
    int iAddLen = 1;
    int iRetVal = ilen[0];

    if (Id != -1) {
      iAddLen += Integer.toString(Id).length(); //Id length
    }
    // Names in this group are only accepted without a number; a numbered bC, for instance, reaches
    // the second group and is rejected there as unsupported.
    if (Id == -1) {
      if (pdata.startsWith("tL", iPtr)) {
        iAddLen += 2;
      }
      else if (pdata.startsWith("bL", iPtr)) {
        iAddLen += 2;
      }
      else if (pdata.startsWith("sL", iPtr)) { //stamp
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Stamp is not supported.");
      }
      else if (pdata.startsWith("bC", iPtr)) { //bold
        if (!m_bCapSlpBold) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Bold is not supported.");
        }
        iAddLen +=
            2;
      }
      else if (pdata.startsWith("iC", iPtr)) {
        if (!m_bCapSlpItalic) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Italic is not supported.");
        }
        iAddLen +=
            2;
      }
      else if (pdata.startsWith("rvC", iPtr)) {
        // rvC, cA and rA depend on command strings in station setting 2; a null string rejects the
        // sequence.
        if (m_StationSetting[2].m_SetCmd.m_strReverse == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Reverse video is not supported.");
        }
        iAddLen +=
            3;
      }
      else if (pdata.startsWith("tbC", iPtr)) {
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Subscript is not supported.");
      }
      else if (pdata.startsWith("tpC", iPtr)) {
        throw JposExceptionEx.getObject
            (JPOS_E_FAILURE,
             "Superscript video is not supported.");
      }
      else if (pdata.startsWith("cA", iPtr)) {
        if (m_StationSetting[2].m_SetCmd.m_strAlignment == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Center is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("rA", iPtr)) {
        if (m_StationSetting[2].m_SetCmd.m_strAlignment == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Right is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("N", iPtr)) {
        iAddLen +=
            1;
      }
      else {
        // Unknown unnumbered names also go through the second group, which holds the names that
        // may carry a number.
        iSetEsc = 0;
      }
    }
    else {
      iSetEsc = 0;
    }

    if (iSetEsc == 0) {
      if (pdata.startsWith("P", iPtr)) { //cut
        throw JposExceptionEx.getObject(JPOS_E_FAILURE, "Cut is not supported.");
      }
      else if (pdata.startsWith("fP", iPtr)) { //cut
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Feed and cut is not supported.");
      }
      else if (pdata.startsWith("sP", iPtr)) {
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Feed, cut and stamp is not supported.");
      }
      else if (pdata.startsWith("B", iPtr)) { //bitmap
        // The bitmap number must lie in 1..m_iTempBmpInfoNum and bitmap capability must be on, so
        // an unnumbered B (Id -1) is rejected.
        if (Id < 1 ||
            Id >
            m_StationSetting[2].m_SetCmd.m_iTempBmpInfoNum ||
            !m_bCapSlpBitmap) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Bitmap number is not supported.");
        }

        if (m_iSlpPrintSide == 2) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Bitmap number is not supported.");
        }
        iAddLen += 1;
        // Returning 0 marks sequences that print or move paper, as the javadoc states.
        iRetVal = 0;
      }
      else if (pdata.startsWith("lF", iPtr)) { //linefeed
        if (m_StationSetting[2].m_SetCmd.m_strLineFeed == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Feed is not supported.");
        }
        // Feed counts up to 9999 pass; an unnumbered lF keeps Id -1, which is not 0, so it also
        // returns 0.
        if (Id > 9999) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "Feed is not supported.");
        }
        iAddLen += 2;
        if (Id != 0) {
          iRetVal = 0;
        }
      }
      else if (pdata.startsWith("uF", iPtr)) {
        if (m_StationSetting[2].m_SetCmd.m_strUnitFeed == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Feed is not supported.");
        }
        if (Id > 9999) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "Feed is not supported.");
        }
        iAddLen += 2;
        if (Id != 0) {
          iRetVal = 0;
        }
      }
      else if (pdata.startsWith("E", iPtr)) {
        // Id is the number of data characters after E; none means 1, and counts above 999 are
        // capped. The digits of the given Id were already counted.
        if (Id == -1) {
          Id = 1;
        }
        else if (Id > 999) {
          Id =
              999;
        }

        // The data occupies iPtr+1 through iPtr+Id, so pdata must be longer than iPtr+Id. Example:
        // iPtr 10 with Id 5 needs a length of at least 16.
        if (pdata.length() <= iPtr + Id) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "Embedded data length is shorter than specified length.");
        }

        // Example: a 5 before E followed by five characters gives 1 + 1 digit + 5 + 1 for E = 8.
        iAddLen += Id + 1;
      }
      else if (pdata.startsWith("rF", iPtr)) {
        if (m_StationSetting[2].m_SetCmd.m_strReverseFeed == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Feed is not supported.");
        }
        iAddLen += 2;
        // Id above m_iMaxReverseFeed is rejected, while -1 passes; the length added just before is
        // lost when this throws.
        if (Id > m_StationSetting[2].m_SetCmd.m_iMaxReverseFeed) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "Feed is not supported.");
        }
        if (Id != 0) {
          iRetVal = 0;
        }
      }
      else if (pdata.startsWith("fT", iPtr)) { //font
        if (m_StationSetting[2].m_SetCmd.m_strFontType == null) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Font set is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("uC", iPtr)) { //underline
        if (!m_bCapSlpUnderline) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "Underline is not supported.");
        }
        if (Id > m_StationSetting[2].m_SetCmd.m_iMaxUnderLine) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "Underline is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("rC", iPtr)) { //color
        // Single-color printers accept only rC with 1, so an unnumbered rC fails; two-color ones
        // accept none, 1 or 2.
        if (!m_bCapSlp2Color) {
          if (Id != 1) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                            "This color is not supported.");
          }
          iAddLen +=
              2;
        }
        else {
          if (Id != -1 && Id != 1 && Id != 2) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                            "This color is not supported.");
          }
          iAddLen +=
              2;
        }
      }
      else if (pdata.startsWith("sC", iPtr)) {
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "shadow is not supported.");
      }
      else if (pdata.startsWith("C", iPtr)) {
        // C needs a number from 1 to 4; sizes above 1 are also refused when m_iSlpPrintSide is 2.
        if (Id < 1 || Id > 4) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "fontsize is not supported.");
        }
        if (Id > 1 && m_iSlpPrintSide == 2) {
          throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                          "fontsize is not supported.");
        }
        iAddLen += 1;
      }
      else if (pdata.startsWith("hC", iPtr)) {
        // Both tests apply in turn. Without a font-size command only none, 1 or 2 pass the first;
        // the second limits Id to m_iMaxFontWidth and rejects 0. Example: with no command and a
        // maximum of 2, hC with 3 fails and 2 passes.
        if (m_StationSetting[2].m_SetCmd.m_strFontSize == null &&
            (Id == 0 || Id > 2)) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "fontsize is not supported.");
        }
        else if (Id > m_StationSetting[2].m_SetCmd.m_iMaxFontWidth ||
                 Id == 0) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "fontsize is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("vC", iPtr)) {
        // Same rules as hC, checked against m_iMaxFontHeight.
        if (m_StationSetting[2].m_SetCmd.m_strFontSize == null &&
            (Id == 0 || Id > 2)) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "fontsize is not supported.");
        }
        else if (Id > m_StationSetting[2].m_SetCmd.m_iMaxFontHeight ||
                 Id == 0) {
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                          "fontsize is not supported.");
        }
        iAddLen += 2;
      }
      else if (pdata.startsWith("fC", iPtr)) { //fullcolor
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Full color is not supported.");
      }
      else {
        // Any other name is rejected, including names from the first group when a number was
        // given.
        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                        "Escape sequence is not supported.");
      }
    }
    // ilen[0] is overwritten only on success; a thrown check leaves the caller's value as it was.
    ilen[0] =
        iAddLen;
    return iRetVal;

  }//checkSlipESC

  protected void fireDataEvent(DataEvent event) {
  }

  protected void fireDirectIOEvent(DirectIOEvent event) {
    cb.fireDirectIOEvent(event);
  }

  protected void fireErrorEvent(ErrorEvent event) {
    // Copies the staged error station, level and text under the m_AsyncData lock so the three
    // values are read together.
    synchronized(m_AsyncData) {
      m_iErrorStation = m_iAsyncErrorStation;
      m_iErrorLevel = m_iAsyncErrorLevel;
      m_strErrorString = m_strAsyncErrorString;
    }
    cb.fireErrorEvent(event);
    // After delivery, the async thread is told through getErrorResponse(false); skipped when no
    // thread exists.
    if (m_AsyncThread != null) {
      m_AsyncThread.getErrorResponse(false);
    }
  }

  protected void fireOutputCompleteEvent(OutputCompleteEvent event) {
    cb.fireOutputCompleteEvent(event);
  }

  protected void fireStatusUpdateEvent(StatusUpdateEvent event) {
    // Status 1001 clears both idle flags before the event is passed on.
    if (event.getStatus() == 1001) {
      m_bIdleEvent = false;
      m_bFlagWhenIdle = false;
    }
    cb.fireStatusUpdateEvent(event);
  }

  public void lineStatusAvailable(LineStatusEvent event) {

      // Everything is ignored until m_bFireEvent is set.
      if(m_bFireEvent) {

        // Power changes are reported only while power notification and the device are both
        // enabled.
        if (m_iPowerNotify == JPOS_PN_ENABLED && m_bDeviceEnabled) {
          boolean bChange = false;
          int iStatus = JPOS_SUE_POWER_ONLINE;
          if (event.getValue()) {
            if (m_iPowerState != JPOS_SUE_POWER_ONLINE) {
              bChange = true;
            }
            m_iPowerState =
                JPOS_SUE_POWER_ONLINE;
            iStatus =
                JPOS_SUE_POWER_ONLINE;
          }
          else {

            // Offline maps to OFF_OFFLINE with standard reporting and OFFLINE with advanced; with
            // any other capability the state stays as it was and nothing is queued.
            if (m_iCapPowerReporting == JPOS_PR_STANDARD) {
              if (m_iPowerState != JPOS_SUE_POWER_OFF_OFFLINE) {
                bChange = true;
              }
              m_iPowerState =
                  JPOS_SUE_POWER_OFF_OFFLINE;
              iStatus =
                  JPOS_SUE_POWER_OFF_OFFLINE;
            }
            else if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
              if (m_iPowerState != JPOS_SUE_POWER_OFFLINE) {
                bChange = true;
              }
              m_iPowerState = JPOS_SUE_POWER_OFFLINE;
              iStatus =
                  JPOS_SUE_POWER_OFFLINE;
            }

          }

          // Events are queued only on a change. Example: state ONLINE, an offline event with
          // standard reporting queues OFF_OFFLINE; a second offline event queues nothing.
          if (bChange) {
            addEventObject(new StatusUpdateEvent(m_EventSource, iStatus));
          }
        }

        // On port type 3, a port implementing IEnetUIBInfo may carry the printer ASB in the line
        // event, but only for the interface type and versions tested below.
        if (m_bDeviceEnabled && m_iPortType == 3 &&
            m_BaseCommPort instanceof IEnetUIBInfo) {

          int iNICType = ((IEnetUIBInfo) m_BaseCommPort).getNICType();
          Float fHardV = ((IEnetUIBInfo) m_BaseCommPort).getUIBHardVersion();
          Float fFirmV = ((IEnetUIBInfo) m_BaseCommPort).getUIBFirmVersion();

          // only this interface hardware and firmware pass the ASB on here
          if (iNICType == 1 &&
              fHardV.floatValue() ==
              1.000000f &&
              fFirmV <=
              1.100000f) {
            int iAsb = event.getASB();
            if (iAsb != 0) {
              // Only a non-zero ASB whose bits under mask 0x9B909090 equal exactly 0x18000000 is
              // handed to m_InputControl.
              int i = iAsb & 0x9B909090;
              if (i == 0x18000000) {
                if (m_InputControl != null) {
                  m_InputControl.setASBData(iAsb);
                }
              }
            }
          }
        }
      }
  }//Event lineStatusAvailable

  /**
   * Is called when a output empty event has been received.
   */
  public void outputEmptyAvailable(OutputEmptyEvent event) {
    // Code 0 is recorded for the output ID; without m_TransmitResponse the event is dropped.
    if (m_TransmitResponse != null) {
      m_TransmitResponse.setResponse(event.getOutputID(),
                                     0);
    }
  }

  /**
   * Is called when a output error event has been received.
   */
  public void outputErrorAvailable(OutputErrorEvent event) {
    if (m_TransmitResponse != null) {
      if (event.getStatus() < 0) {
        // Status -1 records code 7 and starts a buffer clear unless one is already pending; any
        // other status, negative or not, records code 5.
        if (event.getStatus() == -1) {
          m_TransmitResponse.setResponse(event.getOutputID(),
                                         7);
          if (!m_bSendBufferClearForUSB) {
            sendBufferClearForUSB(false);
          }
        }
        else {
          m_TransmitResponse.setResponse(event.getOutputID(),
                                         5);
        }
      }
      else {
        m_TransmitResponse.setResponse(event.getOutputID(),
                                       5);

      }
    }
  }

  /**
   * Is called when a printer data received event has been received.
   */
  public void dataUpdate(PrinterInputEvent event) {

    // Dispatches on the event kind; unmatched kinds are ignored.
    if (event.getKind() == 1) {
      int iNewValue = (int) event.getNewValue();
      int iChangeValue = (int) event.getChangeValue();

      // clear bit 0x40000 when it is reported together with bit 0x20000000
      if ((iChangeValue != -1) || (iChangeValue != 0)) {
        if ( (iNewValue & 0x20040000) == 0x20040000) {
          if ( (iChangeValue & 0x20040000) == 0x20040000) {
            iNewValue &= ~0x40000;
            iChangeValue &= ~0x40000;
          }
        }
      }

      // The error checker and checkASB get the adjusted values, with 0x40000 removed when it comes
      // together with 0x20000000.
      m_ErrorCheck.setASB(iNewValue);
      checkASB(iNewValue, iChangeValue);
      // Port types 0 and 2 with DLE DC4 support also drive the buffer-clear logic, using raw
      // values re-read from the event so bit 0x40000 is seen again.
      if (m_iPortType == 2 || m_iPortType == 0) {
        if (m_PrinterInfo.getSupportDLE_DC4()) {

          iNewValue =(int) event.getNewValue();
          iChangeValue = (int) event.getChangeValue();
          if ((iChangeValue != -1) || (iChangeValue != 0)) {
            // At least one of bits 0x20000000, 0x40000 and 0x800 is set, and at least one of them
            // changed.
            if ( ( (iNewValue & 0x20040800) != 0) &&
                ( (iChangeValue & 0x20040800) != 0)) {

              // Both 0x20000000 and 0x40000 set and changed: clear now if none is pending,
              // otherwise remember it in m_bSendCleaData.
              if ( ( (iNewValue & 0x20040000) == 0x20040000) &&
                  ( (iChangeValue & 0x20040000) == 0x20040000)) {
                if (m_bSendBufferClearForUSB == false) {

                  sendBufferClearForUSB(true);

                  m_bSendCleaData = false;

                }
                else {
                  m_bSendCleaData = true;
                }

              }
              else if ( ( (iNewValue & 0x20000000) != 0 && (iChangeValue & 0x20000000) != 0) ||
                       ( (iNewValue & 0x800) != 0 && (iChangeValue & 0x800) != 0)) {
                m_bSendCleaData = true;
              }
              else if ( ( (iNewValue & 0x40000) != 0 && (iChangeValue & 0x40000) != 0) && m_bSendCleaData == true) {
                if (m_bSendBufferClearForUSB == false) {
                  sendBufferClearForUSB(true);
                  m_bSendCleaData = false;
                }
              }

            }
            else if ( (iNewValue & 0x20040800) == 0 && (iChangeValue & 0x20040800) != 0) {
              if (m_bSendBufferClearForUSB == false && m_bSendCleaData == true) {
                sendBufferClearForUSB(true);
              }
              m_bSendCleaData = false;

            }

          }
        }
      }
    } //ASB
    else if (event.getKind() == 4) {

      int iNewValue = (int) event.getNewValue();

      // The ink ASB is always stored, but only checked while the device is enabled.
      m_ErrorCheck.setASBInk(iNewValue);

      if (m_bDeviceEnabled) {
        checkInkASB(iNewValue, false);
      }
    } //ink ASB
    else if (event.getKind() == 0) {
      // Characters are ignored unless the device is claimed.
      if (!m_bClaimed) {
        return;
      }
      byte bData = (byte) event.getByte();

      if (m_iTransmitType == 1) {

        // bData is sign-extended, so a negative byte has high bits set and fails; the byte must
        // also have bits 0x80 and 0x10 clear. Example: 0x06 passes, 0x15 does not.
        if ( (bData & 0xffffff90) == 0) {
          if (m_TransmitResponse != null) {
            m_TransmitResponse.setResponse(0, 3);
          }
        }
      }
      else {
        // Otherwise non-negative bytes from an enabled device become DirectIO events, except while
        // powered off or initializing.
        if (m_bDeviceEnabled && bData >= 0) {

          if (m_bPowerOff == false && m_bNowInitializing == false) {
            if (bData == 0x06 || bData == 0x15 || bData == 0x18) {
              //ACK,NAK,CAN
              return;
            }

            addEventObject(new DirectIOEvent(m_EventSource, 0, 0,
                                             new Byte(bData)));
          }
        }
      }

      // Any character, reported or not, also ends a running clear-buffer wait and the initializing
      // state.
      if (m_ClearBufferThread != null && m_ClearBufferThread.isWork()) {
        m_ClearBufferThread.setResponse(true);
        m_ErrorCheck.setClearBuffer(false);
        m_bNowInitializing = false;
      }

    } //character

    else if (event.getKind() == 7) {
      // Handled only when claimed on port type 0; the data must hold at least two bytes, and the
      // slip-feed and ejecting flags are reset first.
      if (m_bClaimed && m_iPortType == 0) {
        setSlipNeedFeed(false);
        m_ErrorCheck.setPower(event.getData());
        byte[] bBuf = event.getData();
        m_bEjectingSlip = false;
        // For the pattern 0x3b 0x31, writes are cleared and code 1 recorded only on the first
        // notification, while m_bPowerOff is still false.
        if (bBuf[0] == 0x3b && bBuf[1] == 0x31) {
          if (m_bRxTxBug) {
            if (m_ClearBufferThread != null) {
              m_ClearBufferThread.setPower(POWER_OFF_DATA);
            }
          }

          m_PrinterTransInfo.resetAllCursorPosition(); //clear only cursor position
          if (m_bPowerOff == false) {
            m_bPowerOff = true;
            try {
              m_BaseCommPort.clearWriteData(this);
            }
            catch (CommControlException e) {}
            if (m_TransmitResponse != null) {
              m_TransmitResponse.setResponse(0, 1);
            }
          }

          // The event's new value is the init index; init data loading starts from it, and a
          // failure is ignored so the state update continues.
          if (m_PrinterInfo != null) {
            m_iInitIndex =
                (int) event.getNewValue();
            try {
              m_PrinterInfo.startInitData(m_iInitIndex);
            }
            catch (JposException e) {
              ;
            }

          }

          // Once the last init index is reached, the output side and error checker are reset and
          // m_bPowerOff drops, so a later notification clears writes again.
          if (m_iLastInitIndex >= m_iInitIndex) {
            m_OutputData.setPowerOff();
            m_ErrorCheck.setPower(null);
            m_bPowerOff = false;
          }
        }
        else if (bBuf[0] == 0x3b && bBuf[1] == 0x30) {
          // For the pattern 0x3b 0x30, writes are cleared, code 2 recorded and statistics saved
          // unless locked; save failures are ignored.
          m_bPowerOff = true;

          if (m_bRxTxBug) {
            if (m_ClearBufferThread != null) {
              m_ClearBufferThread.setPower(POWER_OFF_DATA);
            }
          }
          try {
            m_BaseCommPort.clearWriteData(this);
          }
          catch (CommControlException e) {}
          if (m_TransmitResponse != null) {
            m_TransmitResponse.setResponse(0, 2);
          }
          if (m_Statistics != null) {
            if (m_Statistics.isDataLock() == false) {
              try {
                m_Statistics.saveStatisticsData(m_strCategory);
              }
              catch (JposException e) {
                ;
              }
            }
          }

        }

      }
    } //power

    else if (event.getKind() == 8) {

      // Replies are ignored unless claimed; the data needs at least two bytes.
      if (!m_bClaimed) {
        return;
      }
      byte[] bBuf = event.getData();

      if (bBuf[0] == 0x37 && bBuf[1] == 0x22) {

        // A process-ID reply records code 3 for the converted output ID and, with an
        // AsyncThreadForProcessID, also runs checkProcessID.
        int iTransfomoutID = convProIDtoOutID(bBuf);
        if (m_TransmitResponse != null) {
          m_TransmitResponse.setResponse(iTransfomoutID,
                                         3);
        }

        if (m_AsyncThread != null &&
            m_AsyncThread instanceof AsyncThreadForProcessID) {
          checkProcessID(iTransfomoutID);
        }
      }
      else if (bBuf[0] == 0x37 && bBuf[1] == 0x23) { //initialize printer

        m_PrinterTransInfo.resetAllCursorPosition(); //clear only cursor position

        setSlipNeedFeed(false);
        // Port types 0 and 2 also drop pending writes and reset the output side; code 2 is
        // recorded whenever m_TransmitResponse exists.
        if (m_iPortType == 0 || m_iPortType == 2) {
          try {
            m_BaseCommPort.clearWriteData(this);
          }
          catch (CommControlException e) {}
          m_OutputData.initializePrinter();
        }
        if (m_TransmitResponse != null) {
          m_TransmitResponse.setResponse(0, 2);
        }
      }
      else if (bBuf[0] == 0x37 && bBuf[1] == 0x25) {
        // This reply ends the clear-buffer wait without checking isWork().
        setSlipNeedFeed(false);
        if (m_ClearBufferThread != null) {
          m_ClearBufferThread.setResponse(true);
          m_ErrorCheck.setClearBuffer(false);
          m_bNowInitializing = false;
        }
      }
      else if ( (bBuf[0] == 0x37 && bBuf[1] == 0x31) ||
               (bBuf[0] == 0x37 && bBuf[1] == 0x32)) { //free size check

        int iFreeSize = 0;
        int iCnt = 0;

        // Digits run from index 2 to the second-to-last byte, read right to left with rising
        // powers of ten; the last byte is not used. Example: '1', '2', '8' then one more byte give
        // 8 + 20 + 100 = 128.
        for (int i = bBuf.length - 2; i > 1; i--) {
          iFreeSize += (int) ( (bBuf[i] - '0') * Math.pow(10, iCnt++));
        }

        m_iDownloadFreeSize = iFreeSize;

      }
      else if (bBuf[0] == 0x37 && bBuf[1] == 0x72) { //key code

        // A reply of exactly four bytes with '@' at index 2 means no key code and yields an empty
        // string.
        if (! (bBuf[2] == '@' && bBuf.length == 4)) {
          //keycode exist
          String strKeyCode = null;
          // Each pair from index 3 gives (first - 32) * 95 + (second - 32), joined by commas.
          // Example: '!' and '#' give 1 * 95 + 3 = 98. If no pair fits, m_strKeyCode becomes null.
          for (int i = 3; i < bBuf.length - 1; i += 2) {
            if (strKeyCode == null) {
              strKeyCode = "" + ( (bBuf[i] - 32) * 95 + (bBuf[i + 1] - 32));
            }
            else {
              strKeyCode +=
                  "," + ( (bBuf[i] - 32) * 95 + (bBuf[i + 1] - 32));
            }

          }
          m_strKeyCode =
              strKeyCode;
        }
        else {
          //no keycode
          m_strKeyCode = "";
        }
      }
    }
  }

} //BasePrinterService
