/*
 * Holds the shared property state of a POS printer service and the JavaPOS property accessors
 * built on it. Each getter or setter first calls an inherited check, checkOpened, checkOpenClaim
 * or checkOpenClaimEnable, which sets how far the device must be opened, claimed or enabled before
 * the property can be used. Setters check the value against capability flags or comma-separated
 * lists, store it in a field, and often copy it into m_PrinterSetting or into a per-station
 * StationSetting. Slot 0 of the per-station arrays is used by the receipt accessors and slot 1 by
 * the journal accessors. Sizes go out through changeMapMode and come in through changeDotMode,
 * using the DPI values read from the station's StationSetting.
 */
package jp.co.calvanor.jpos180.ptr;
import java.util.StringTokenizer;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService18;

public abstract class BasePrinterService
  extends CommonService
  implements POSPrinterService18, JposConst, POSPrinterConst, EpsonExtendedConst, PrinterInputListener, OutputEmptyListener, OutputErrorListener, LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst,CommConst
{
  /**
   * Compared against 5 in setCharacterSet to choose between two code page indexes for charset 936.
   */
  protected int m_iKanjiType = 0;
  protected boolean m_bIdleEvent;
  /**
   * Per-station index into the LineChars list chosen by the set…LineChars methods: slot 0 for
   * receipt, slot 1 for journal.
   */
  protected int[] m_iCharFontType = { 0, 0, 0 };
  /**
   * Per-station settings objects. They start null, so the journal and receipt accessors that call
   * into slots 1 and 0 rely on these being filled in before the device is enabled.
   */
  protected StationSetting[] m_StationSetting = { null, null, null };
  protected PrinterSetting m_PrinterSetting = new PrinterSetting();
  protected boolean m_bCapMapCharacterSet = false;
  protected boolean m_bCapJrnPresent = false;
  protected int m_iCapJrnCartridgeSensor = 0;
  protected int m_iCapJrnColor = 0;
  protected boolean m_bCapRecPresent = false;
  protected int m_iCapRecCartridgeSensor = 0;
  protected int m_iCapRecMarkFeed = 0;
  protected boolean m_bCapRecNearEndSensor = false;
  protected boolean m_bCapRecPapercut = false;
  protected boolean m_bCapRecRight90 = false;
  protected boolean m_bCapRecRotate180 = false;
  protected boolean m_bCapRecStamp = false;
  protected boolean m_bCapRecUnderline = false;
  protected boolean m_bCapSlpPresent = false;
  protected boolean m_bCapSlpFullslip = false;
  protected boolean m_bCapSlp2Color = false;
  protected boolean m_bCapSlpBarCode = false;
  protected boolean m_bCapSlpBitmap = false;
  protected boolean m_bCapSlpBothSidesPrint = false;
  protected int m_iCapSlpCartridgeSensor = 0;
  protected int m_iCapSlpColor = 0;
  protected boolean m_bCapSlpBold = false;
  protected boolean m_bCapSlpDhigh = false;
  protected boolean m_bCapSlpDwide = false;
  protected boolean m_bCapSlpDwideDhigh = false;
  protected boolean m_bCapSlpEmptySensor = false;
  protected boolean m_bCapSlpItalic = false;
  protected boolean m_bCapSlpLeft90 = false;
  protected boolean m_bCapSlpNearEndSensor = false;
  protected boolean m_bCapSlpRight90 = false;
  protected boolean m_bCapSlpRotate180 = false;
  protected boolean m_bCapSlpUnderline = false;
  protected boolean m_bCapStatisticsReporting = false;
  protected boolean m_bCapUpdateStatistics = false;
  protected boolean m_bAsyncMode = false;
  protected int m_iCartridgeNotify = 0;
  protected int m_iCharacterSet = 0;
  /**
   * Default whitelist used by setCharacterSet, which accepts only charset numbers that appear as
   * trimmed tokens here.
   */
  protected String m_strCharacterSetList = "437,850,860,863,865,932";
  protected boolean m_bCoverOpen = false;
  protected int m_iErrorLevel = 0;
  protected int m_iErrorStation = 0;
  protected String m_strErrorString = "";
  protected String m_strFontTypefaceList = "";
  protected boolean m_bFlagWhenIdle = false;
  protected boolean m_bMapCharacterSet = false;
  protected int m_iMapMode = 0;
  protected int m_iRotateSpecial = 0;
  /**
   * Line chars, height and spacing per station in printer dots. Slot 0 is read by the receipt
   * accessors and slot 1 by the journal accessors.
   */
  protected int[] m_iLineChars = { 0, 0, 0 };
  protected int[] m_iLineHeight = { 0, 0, 0 };
  protected int[] m_iLineSpacing = { 0, 0, 0 };
  protected boolean[] m_bLetterQuality = { false, false, false };
  protected String m_strJrnLineCharsList = "";
  protected int m_iJrnLineWidth = 0;
  protected boolean m_bJrnEmpty = false;
  protected boolean m_bJrnNearEnd = false;
  /**
   * Also the value getJrnCartridgeState returns whenever cartridge reporting is off, so the three
   * cartridge-state fields share this starting value.
   */
  protected int m_iJrnCartridgeState = 268435456;
  /**
   * Selects which state getJrnCartridgeState copies: 1 reads m_iPrimaryCartridgeState and 2 reads
   * m_iCustom1CartridgeState.
   */
  protected int m_iJrnCurrentCartridge = 1;
  protected String m_strRecLineCharsList = "";
  protected String m_strRecBarCodeRotationList = "";
  protected int m_iPrimaryCartridgeState = 268435456;
  protected int m_iCustom1CartridgeState = 268435456;
  /**
   * Index derived from the charset in setCharacterSet, for example 437 gives 0 and 932 gives 6.
   */
  protected int m_iCodePage = 0;
  /**
   * Extra charset numbers that setCharacterSet maps to code page indexes 13 (254) and 12 (255). A
   * value of 0 turns the match off, so charset 0 can never take these paths.
   */
  protected int m_iPage254useCode = 0;
  protected int m_iPage255useCode = 0;
  
  public int getCapRecMarkFeed()
    throws JposException
  {
    checkOpened();
    return this.m_iCapRecMarkFeed;
  }
  
  public boolean getCapRecNearEndSensor()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecNearEndSensor;
  }
  
  public boolean getCapRecPapercut()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecPapercut;
  }
  
  public boolean getCapRecRight90()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecRight90;
  }
  
  public boolean getCapRecRotate180()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecRotate180;
  }
  
  public boolean getCapRecStamp()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecStamp;
  }
  
  public boolean getCapRecUnderline()
    throws JposException
  {
    checkOpened();
    return this.m_bCapRecUnderline;
  }
  
  public boolean getCapSlpPresent()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpPresent;
  }
  
  public boolean getCapSlpFullslip()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpFullslip;
  }
  
  public boolean getCapSlp2Color()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlp2Color;
  }
  
  public boolean getCapSlpBarCode()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpBarCode;
  }
  
  public boolean getCapSlpBitmap()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpBitmap;
  }
  
  public boolean getCapSlpBothSidesPrint()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpBothSidesPrint;
  }
  
  public int getCapSlpCartridgeSensor()
    throws JposException
  {
    checkOpened();
    return this.m_iCapSlpCartridgeSensor;
  }
  
  /**
   * Reports 0 whenever the slip station is absent, whatever m_iCapSlpColor holds.
   */
  public int getCapSlpColor()
    throws JposException
  {
    checkOpened();
    if (!this.m_bCapSlpPresent) {
      return 0;
    }
    return this.m_iCapSlpColor;
  }
  
  public boolean getCapSlpBold()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpBold;
  }
  
  public boolean getCapSlpDhigh()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpDhigh;
  }
  
  public boolean getCapSlpDwide()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpDwide;
  }
  
  public boolean getCapSlpDwideDhigh()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpDwideDhigh;
  }
  
  public boolean getCapSlpEmptySensor()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpEmptySensor;
  }
  
  public boolean getCapSlpItalic()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpItalic;
  }
  
  public boolean getCapSlpLeft90()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpLeft90;
  }
  
  public boolean getCapSlpNearEndSensor()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpNearEndSensor;
  }
  
  public boolean getCapSlpRight90()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpRight90;
  }
  
  public boolean getCapSlpRotate180()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpRotate180;
  }
  
  public boolean getCapSlpUnderline()
    throws JposException
  {
    checkOpened();
    return this.m_bCapSlpUnderline;
  }
  
  public boolean getCapStatisticsReporting()
    throws JposException
  {
    checkOpened();
    return this.m_bCapStatisticsReporting;
  }
  
  public boolean getCapUpdateStatistics()
    throws JposException
  {
    checkOpened();
    return this.m_bCapUpdateStatistics;
  }
  
  public boolean getAsyncMode()
    throws JposException
  {
    checkOpened();
    return this.m_bAsyncMode;
  }
  
  public synchronized void setAsyncMode(boolean async)
    throws JposException
  {
    checkOpened();
    this.m_bAsyncMode = async;
  }
  
  public int getCartridgeNotify()
    throws JposException
  {
    checkOpened();
    return this.m_iCartridgeNotify;
  }
  
  /**
   * Checks run in a fixed order. The device must not be enabled. Then PTR_CN_ENABLED is rejected
   * if no station has a cartridge sensor. Finally the value must be exactly DISABLED or ENABLED.
   * For example, notify 5 on a device without sensors passes the second check, because it is not
   * ENABLED, and fails the third.
   */
  public synchronized void setCartridgeNotify(int notify)
    throws JposException
  {
    checkOpened();
    if (this.m_bDeviceEnabled) {
      throw JposExceptionEx.getObject(106, "Device already enabled");
    }
    if ((this.m_iCapJrnCartridgeSensor == 0) && (this.m_iCapRecCartridgeSensor == 0) && (this.m_iCapSlpCartridgeSensor == 0) && (notify == POSPrinterConst.PTR_CN_ENABLED)) {
      throw JposExceptionEx.getObject(106, "Device does not have a cartridge sensor");
    }
    if ((notify != POSPrinterConst.PTR_CN_DISABLED) && (notify != POSPrinterConst.PTR_CN_ENABLED)) {
      throw JposExceptionEx.getObject(106, 7001);
    }
    this.m_iCartridgeNotify = notify;
  }
  
  public int getCharacterSet()
    throws JposException
  {
    checkOpenClaimEnable();
    return this.m_iCharacterSet;
  }
  
  /**
   * Only the whitelist check comes before the switch, so a charset must both appear in
   * m_strCharacterSetList and map to a code page index. 858, for instance, is rejected with the
   * default list even though the switch handles it.
   */
  public synchronized void setCharacterSet(int charset)
    throws JposException
  {
    checkOpenClaimEnable();
    // Tokens are trimmed before comparison, so a list written as "437, 850" still matches 850.
    StringTokenizer token = new StringTokenizer(this.m_strCharacterSetList, ",");
    int check = 0;
    while (token.hasMoreTokens())
    {
      String tktm = token.nextToken();
      if (tktm.trim().equals(Integer.toString(charset))) {
        check = 1;
        break;
      }
    }
    if (check == 0) {
      throw JposExceptionEx.getObject(106, 7001);
    }
    // Reset before the switch so that every branch that does not throw overwrites a known starting
    // value.
    this.m_iCodePage = 0;
    switch (charset)
    {
    case 437: 
      this.m_iCodePage = 0;
      break;
    case 850: 
      this.m_iCodePage = 1;
      break;
    case 858: 
      this.m_iCodePage = 2;
      break;
    case 860: 
      this.m_iCodePage = 3;
      break;
    case 863: 
      this.m_iCodePage = 4;
      break;
    case 865: 
      this.m_iCodePage = 5;
      break;
    case 932: 
      this.m_iCodePage = 6;
      break;
    // With m_iKanjiType 5, charset 936 maps to 14; any other type maps it to 7.
    case 936: 
      if (this.m_iKanjiType == 5) {
        this.m_iCodePage = 14;
      } else {
        this.m_iCodePage = 7;
      }
      break;
    case 950: 
      this.m_iCodePage = 8;
      break;
    case 852: 
      this.m_iCodePage = 9;
      break;
    case 866: 
      this.m_iCodePage = 10;
      break;
    // 1252 and 999 share code page index 11.
    case 1252: 
    case 999: 
      this.m_iCodePage = 11;
      break;
    // Charsets outside the fixed table are accepted only if they equal a nonzero m_iPage255useCode
    // (index 12) or m_iPage254useCode (index 13); 255 is checked first. Anything else throws here,
    // after passing the list check.
    default: 
      if ((this.m_iPage255useCode != 0) && (this.m_iPage255useCode == charset))
      {
        this.m_iCodePage = 12;
      }
      else
      {
        if ((this.m_iPage254useCode != 0) && (this.m_iPage254useCode == charset))
        {
          this.m_iCodePage = 13;
          break;
        }
        throw JposExceptionEx.getObject(106, 7001);
      }
      break;
    }
    // Stored and pushed to m_PrinterSetting only after the mapping succeeds, so a rejected charset
    // leaves m_iCharacterSet unchanged.
    this.m_iCharacterSet = charset;
    this.m_PrinterSetting.setCharacterSet(this.m_iCharacterSet);
  }
  
  public String getCharacterSetList()
    throws JposException
  {
    checkOpened();
    return this.m_strCharacterSetList;
  }
  
  public boolean getCoverOpen()
    throws JposException
  {
    checkOpenClaimEnable();
    return this.m_bCoverOpen;
  }
  
  public int getErrorLevel()
    throws JposException
  {
    checkOpened();
    return this.m_iErrorLevel;
  }
  
  public int getErrorStation()
    throws JposException
  {
    checkOpened();
    return this.m_iErrorStation;
  }
  
  public String getErrorString()
    throws JposException
  {
    checkOpened();
    return this.m_strErrorString;
  }
  
  public boolean getFlagWhenIdle()
    throws JposException
  {
    checkOpened();
    return this.m_bFlagWhenIdle;
  }
  
  /**
   * Returns early when the value does not change, so setting true twice queues only one event.
   */
  public synchronized void setFlagWhenIdle(boolean flag)
    throws JposException
  {
    checkOpened();
    if (this.m_bFlagWhenIdle == flag) {
      return;
    }
    this.m_bFlagWhenIdle = flag;
    // Turning the flag on while enabled and with m_iState equal to 2 raises m_bIdleEvent and at
    // once queues a StatusUpdateEvent with status 1001. In any other state only the flag changes.
    if ((this.m_bDeviceEnabled) && (this.m_bFlagWhenIdle) && (this.m_iState == 2))
    {
      this.m_bIdleEvent = true;
      addEventObject(new StatusUpdateEvent(this.m_EventSource, 1001));
    }
  }
  
  public String getFontTypefaceList()
    throws JposException
  {
    checkOpened();
    return this.m_strFontTypefaceList;
  }
  
  public boolean getMapCharacterSet()
    throws JposException
  {
    checkOpened();
    return this.m_bMapCharacterSet;
  }
  
  /**
   * Only turning mapping on is blocked when m_bCapMapCharacterSet is false; false is always
   * accepted.
   */
  public synchronized void setMapCharacterSet(boolean mapping)
    throws JposException
  {
    checkOpened();
    if ((!this.m_bCapMapCharacterSet) && (mapping))
    {
      throw JposExceptionEx.getObject(106, 1006);
    }
    this.m_bMapCharacterSet = mapping;
  }
  
  public int getMapMode()
    throws JposException
  {
    checkOpened();
    return this.m_iMapMode;
  }
  
  /**
   * The accepted range runs inclusively from PTR_MM_DOTS to PTR_MM_METRIC. Later height, spacing
   * and width values are converted through changeMapMode and changeDotMode.
   */
  public synchronized void setMapMode(int mode)
    throws JposException
  {
    checkOpened();
    if ((mode < POSPrinterConst.PTR_MM_DOTS) || (mode > POSPrinterConst.PTR_MM_METRIC))
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    this.m_iMapMode = mode;
  }
  
  public int getRotateSpecial()
    throws JposException
  {
    checkOpened();
    return this.m_iRotateSpecial;
  }
  
  /**
   * The value is first checked against the four PTR_RP constants. Right and left rotations then
   * need "R90" or "L90" as substrings of m_strRecBarCodeRotationList. An empty list rejects every
   * value, including PTR_RP_NORMAL.
   */
  public synchronized void setRotateSpecial(int rotate)
    throws JposException
  {
    checkOpened();
    if ((rotate != POSPrinterConst.PTR_RP_NORMAL) && (rotate != POSPrinterConst.PTR_RP_RIGHT90) && (rotate != POSPrinterConst.PTR_RP_LEFT90) && (rotate != POSPrinterConst.PTR_RP_ROTATE180))
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    if ((this.m_strRecBarCodeRotationList.indexOf("R90") == -1) && (rotate == POSPrinterConst.PTR_RP_RIGHT90))
    {
      throw JposExceptionEx.getObject(106, 1007);
    }
    if ((this.m_strRecBarCodeRotationList.indexOf("L90") == -1) && (rotate == POSPrinterConst.PTR_RP_LEFT90))
    {
      throw JposExceptionEx.getObject(106, 1007);
    }
    if (this.m_strRecBarCodeRotationList.equals("")) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    this.m_iRotateSpecial = rotate;
  }
  
  public int getJrnLineChars()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_iLineChars[1];
  }
  
  /**
   * The list is parsed on every call, and the request is rounded up to the first entry that is at
   * least as large, so the list is read as ascending. With "42,56": 40 selects index 0 (42), 50
   * selects index 1 (56), and 60 exceeds the last entry and throws.
   */
  public synchronized void setJrnLineChars(int chars)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    StringTokenizer token = new StringTokenizer(this.m_strJrnLineCharsList, ",");
    int[] arr = new int[token.countTokens()];
    int lop = 0;
    while (token.hasMoreTokens())
    {
      String tktm = token.nextToken();
      // Integer.parseInt throws NumberFormatException if a token is not numeric after trimming.
      arr[(lop++)] = Integer.parseInt(tktm.trim());
    }
    if (chars <= 0)
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    if (chars > arr[(arr.length - 1)])
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    for (lop = 0; lop < arr.length; lop++) {
      if (chars <= arr[lop])
      {
        this.m_iCharFontType[1] = lop;
        this.m_iLineChars[1] = arr[lop];
        this.m_StationSetting[1].setLineChars(lop);
        break;
      }
    }
    // Called after the chosen index is stored in m_iCharFontType[1] and in the station setting, so
    // it runs with the new font index.
    setJrnCharcterFontInfo();
  }
  
  public String getJrnLineCharsList()
    throws JposException
  {
    checkOpened();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_strJrnLineCharsList;
  }
  
  public int getJrnLineHeight()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // The stored height is in dots. changeMapMode converts it to the current map mode using the
    // journal station's getVDPI value.
    return changeMapMode(this.m_iLineHeight[1], this.m_StationSetting[1].getVDPI());
  }
  
  public synchronized void setJrnLineHeight(int height)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    if (height <= 0) {
      throw JposExceptionEx.getObject(106, 7001);
    }
  }
  
  public int getJrnLineSpacing()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return changeMapMode(this.m_iLineSpacing[1], this.m_StationSetting[1].getVDPI());
  }
  
  /**
   * The request is converted to dots with changeDotMode and then capped at 255 / getVPich() by
   * integer division. For example, with a getVPich of 2 the cap is 127, so a request that converts
   * to 200 dots is stored as 127. The capped value is what reaches the station setting and what
   * getJrnLineSpacing later reports.
   */
  public synchronized void setJrnLineSpacing(int spacing)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    if (spacing <= 0) {
      throw JposExceptionEx.getObject(106, 7001);
    }
    int maxSpace = 255 / this.m_StationSetting[1].getVPich();
    this.m_iLineSpacing[1] = changeDotMode(spacing, this.m_StationSetting[1].getVDPI());
    if (this.m_iLineSpacing[1] > maxSpace) {
      this.m_iLineSpacing[1] = maxSpace;
    }
    this.m_StationSetting[1].setLineSpace(this.m_iLineSpacing[1]);
  }
  
  public int getJrnLineWidth()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // Width is converted with the horizontal getHDPI value, while height and spacing use getVDPI.
    return changeMapMode(this.m_iJrnLineWidth, this.m_StationSetting[1].getHDPI());
  }
  
  public boolean getJrnLetterQuality()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_bLetterQuality[1];
  }
  
  public synchronized void setJrnLetterQuality(boolean lt)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    this.m_bLetterQuality[1] = lt;
    this.m_StationSetting[1].setLetterQuality(this.m_bLetterQuality[1]);
  }
  
  public boolean getJrnEmpty()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_bJrnEmpty;
  }
  
  public boolean getJrnNearEnd()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_bJrnNearEnd;
  }
  
  /**
   * Needs only open and claim, not enable. When notify is disabled, the device is not enabled, or
   * the journal has no cartridge sensor, it returns 268435456 without touching
   * m_iJrnCartridgeState.
   */
  public int getJrnCartridgeState()
    throws JposException
  {
    checkOpenClaim();
    if ((this.m_iCartridgeNotify == POSPrinterConst.PTR_CN_DISABLED) || (!this.m_bDeviceEnabled) || (this.m_iCapJrnCartridgeSensor == 0)) {
      return 268435456;
    }
    // Copies the live state of the selected cartridge into m_iJrnCartridgeState. For any cartridge
    // number other than 1 or 2, the last copied value is returned.
    if (this.m_iJrnCurrentCartridge == 1) {
      this.m_iJrnCartridgeState = this.m_iPrimaryCartridgeState;
    } else if (this.m_iJrnCurrentCartridge == 2) {
      this.m_iJrnCartridgeState = this.m_iCustom1CartridgeState;
    }
    return this.m_iJrnCartridgeState;
  }
  
  public int getJrnCurrentCartridge()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_iJrnCurrentCartridge;
  }
  
  /**
   * checkCartridgeCollor is given the journal colour capability and the requested cartridge before
   * the value is stored, so a rejected cartridge leaves the current one in place.
   */
  public synchronized void setJrnCurrentCartridge(int cartridge)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapJrnPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    checkCartridgeCollor(this.m_iCapJrnColor, cartridge);
    this.m_iJrnCurrentCartridge = cartridge;
  }
  
  public int getRecLineChars()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapRecPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_iLineChars[0];
  }
  
  /**
   * Works like setJrnLineChars but on slot 0 and m_strRecLineCharsList. With "42,56" a request of
   * 48 stores index 1 and line chars 56, and then setRecCharcterFontInfo runs.
   */
  public synchronized void setRecLineChars(int chars)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapRecPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    StringTokenizer token = new StringTokenizer(this.m_strRecLineCharsList, ",");
    int[] arr = new int[token.countTokens()];
    int lop = 0;
    while (token.hasMoreTokens())
    {
      String tktm = token.nextToken();
      arr[(lop++)] = Integer.parseInt(tktm.trim());
    }
    if (chars <= 0)
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    if (chars > arr[(arr.length - 1)])
    {
      throw JposExceptionEx.getObject(106, 7001);
    }
    for (lop = 0; lop < arr.length; lop++) {
      if (chars <= arr[lop])
      {
        this.m_iCharFontType[0] = lop;
        this.m_iLineChars[0] = arr[lop];
        this.m_StationSetting[0].setLineChars(lop);
        break;
      }
    }
    setRecCharcterFontInfo();
  }
  
  public String getRecLineCharsList()
    throws JposException
  {
    checkOpened();
    if (!this.m_bCapRecPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    return this.m_strRecLineCharsList;
  }
  
  public int getRecLineHeight()
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapRecPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    // Converts the receipt height in dots with the receipt station's getVDPI value.
    return changeMapMode(this.m_iLineHeight[0], this.m_StationSetting[0].getVDPI());
  }
  
  /**
   * Rejects zero or negative heights and a missing receipt station. On success it changes no
   * field.
   */
  public synchronized void setRecLineHeight(int height)
    throws JposException
  {
    checkOpenClaimEnable();
    if (!this.m_bCapRecPresent) {
      throw JposExceptionEx.getObject(106, 1007);
    }
    if (height <= 0) {
      throw JposExceptionEx.getObject(106, 7001);
    }
  }
}
