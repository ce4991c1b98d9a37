/*
 * Abstract base for a JavaPOS POSPrinter service that keeps receipt and slip station properties in
 * three-slot arrays, where index 0 is the receipt and index 2 the slip; index 1 is never read or
 * written here. Every property method first checks device state (opened, claimed, enabled) and
 * then station presence, and only then reads or changes fields. Line spacing, height and width are
 * stored in printer dots and converted to or from map-mode units using the station's vertical or
 * horizontal DPI from its StationSetting. Setters write the new value both to the field and to
 * that station's StationSetting, so the two copies stay in step. open loads the configuration,
 * fills in properties and starts the event thread; close releases any claim and drops the objects
 * this class holds.
 */
package jp.co.calvanor.jpos180.ptr;
import java.util.StringTokenizer;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos180.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.CreateRotateData;
import jp.co.calvanor.jpos180.ptr.util.ICreateTransData;
import jp.co.calvanor.jpos180.ptr.util.InputControl;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.PrinterTransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService18;

/**
 * <p>サービスインスタンスのベースクラス(POSPrinter対応)
 * このクラスはAbstractクラスです。</p>
 */
abstract public class BasePrinterService
    extends CommonService
    implements
    POSPrinterService18,
    JposConst,
    POSPrinterConst,
    EpsonExtendedConst,
    PrinterInputListener,
    OutputEmptyListener,
    OutputErrorListener,
    LineStatusListener,
    PowerStatusListener,
    InitDataListener,
    CommPtrConst,CommConst {

  /** 非同期受信処理クラス */
  protected InputControl m_InputControl;

  /** 非同期送信処理クラス */
  protected OutputToPrinter m_OutputData;

  /** 同期受信処理クラス */
  protected TransmitResponse m_TransmitResponse;

  /** 非同期スレッドクラス */
  protected IAsyncThread m_AsyncThread;

  /** 非同期用オブジェクト */
  protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();

  /** COMポートオブジェクト(ベース用) */
  protected IComm m_BaseCommPort;

  /** ClearBufferThreadのオブジェクト */
  protected ClearBufferThread m_ClearBufferThread = null;

  /** 漢字タイプ */
  protected int m_iKanjiType = 0;

  /** 国際文字セットの是非 */
  protected boolean m_bInterCharacter = false;
  /** 印字に使用している文字セットを表す */
  protected int[] m_iCharFontType = {
      0, 0, 0};

  /** レシート・スリップ・Validationのステーション情報格納用配列 */
  protected StationSetting[] m_StationSetting = {
      null, null, null};

  /** プリンター設定情報格納クラス */
  protected PrinterSetting m_PrinterSetting = new PrinterSetting();

  /** プリンターファームの基準となる情報クラス */
  protected PrinterInfo m_PrinterInfo;

  /** プリンタ状態のチェックに使用 */
  protected BasePrinterCondition m_ErrorCheck = null;

  /** 対象デバイス(ステーション)に送信するデータを格納するクラス */
  protected PrinterTransmitInfo m_PrinterTransInfo = new PrinterTransmitInfo();

  /** レシート印字ができるか */
  protected boolean m_bCapRecPresent = false;
  /** レシートセンサーのサポート状況 */
  protected int m_iCapRecCartridgeSensor = 0;
  /** レシートリボンのサポート状況 */
  protected int m_iCapRecColor = 0;
  /** 用紙の90回転印字がサポートされているか */
  protected boolean m_bCapRecLeft90 = false;
  /** スリップ印字ができるか */
  protected boolean m_bCapSlpPresent = false;
  /** スリップセンサーのサポート状況 */
  protected int m_iCapSlpCartridgeSensor = 0;
  /** スリップリボンのサポート状況 */
  protected int m_iCapSlpColor = 0;
  /** 用紙の90回転印字がサポートされているか */
  protected boolean m_bCapSlpLeft90 = false;
  /** 統計情報の報告ができるか */
  protected boolean m_bCapStatisticsReporting = false;
  /** 統計情報のアップデートができるか */
  protected boolean m_bCapUpdateStatistics = false;

  // ----- プロパティ -----
  /** CartridgeNotifyプロパティ値を保存 */
  protected int m_iCartridgeNotify = 0;

  /** 各ステーションのライン列数を保持（行内の最大文字数） */
  protected int[] m_iLineChars = {
      0, 0, 0};

  /** 各ステーションのライン高さを保持 (ドット単位) */
  protected int[] m_iLineHeight = {
      0, 0, 0};

  /** 各ステーションのライン間隔を保持 (ドット単位) */
  protected int[] m_iLineSpacing = {
      0, 0, 0};

  /** 各ステーションの印字品位を保持 */
  protected boolean[] m_bLetterQuality = {
      false, false, false};

  /**
   * Receipt print width in dots; getRecLineWidth converts it to map-mode units with the horizontal
   * DPI.
   */
  protected int m_iRecLineWidth = 0;

  // Receiptステーション
  /** レシートの空状態 */
  protected boolean m_bRecEmpty = false;
  /** レシートのニアエンド状態 */
  protected boolean m_bRecNearEnd = false;
  /**
   * Holds a vertical extent in dots, not a line count: getRecSidewaysMaxLines subtracts a top
   * margin and divides by the row height to get lines.
   */
  protected int m_iRecSidewaysMaxLines;
  /**
   * Holds a width in dots; getRecSidewaysMaxChars divides it by the current character width to get
   * characters.
   */
  protected int m_iRecSidewaysMaxChars;
  /**
   * Distance to the cutter in dots; getRecLinesToPaperCut turns it into lines by dividing by the
   * line spacing and rounding up.
   */
  protected int m_iRecLinesToPaperCut = 0;
  /** 回転可能なバーコードの種類のリスト */
  protected String m_strRecBarCodeRotationList = "";
  /** 回転可能なイメージの種類のリスト */
  protected String m_strRecBitmapRotationList = "";

  /** レシートカートリッジの状態 */
  protected int m_iRecCartridgeState = 268435456;
  /** レシートカートリッジのタイプ */
  protected int m_iRecCurrentCartridge = 1;

  // Slipステーション
  /** スリップの設定可能な1行文字数のリスト */
  protected String m_strSlpLineCharsList = "";
  /**
   * Slip print width in dots, converted with the slip's horizontal DPI in getSlpLineWidth.
   */
  protected int m_iSlpLineWidth = 0;
  /** Slipの空状態 */
  protected boolean m_bSlpEmpty = false;
  /** Slipのニアエンド状態 */
  protected boolean m_bSlpNearEnd = false;
  /**
   * Slip counterpart of m_iRecSidewaysMaxLines: a dot extent that getSlpSidewaysMaxLines turns
   * into lines.
   */
  protected int m_iSlpSidewaysMaxLines = 0;
  /**
   * Slip counterpart of m_iRecSidewaysMaxChars: a dot width divided by the slip character width.
   */
  protected int m_iSlpSidewaysMaxChars = 0;
  /**
   * Printable slip length in dots; getSlpMaxLines fits one line height into it first, then adds
   * whole line spacings.
   */
  protected int m_iSlpMaxLines = 0;
  /** 回転可能なバーコードの種類のリスト */
  protected String m_strSlpBarCodeRotationList = "";
  /** 回転可能なイメージの種類のリスト */
  protected String m_strSlpBitmapRotationList = "";
  /**
   * Returned unchanged by getSlpPrintSide; nothing in this class writes it.
   */
  protected int m_iSlpPrintSide = 0;
  /** Slipカートリッジの状態 */
  protected int m_iSlpCartridgeState = 268435456;
  /** Slipカートリッジのタイプ */
  protected int m_iSlpCurrentCartridge = 1;

  /** プライマリカートリッジの状態 */
  protected int m_iPrimaryCartridgeState = 268435456;
  /** カスタム1カートリッジの状態 */
  protected int m_iCustom1CartridgeState = 268435456;

  /** 各ステーションのタイプ格納用 */
  protected int[] m_iStationType = {
      0, 0, 0};

  /** 各ステーションの送信データ作成クラス */
  protected ICreateTransData[] m_TransData = {
      null, null, null};
  /**
   * Per-station array with the same index layout as the other station arrays; close sets it to
   * null.
   */
  protected TransmitInfo[] m_StartTransactTransmitInfo = {
      null, null, null};
  /**
   * Per-station array, receipt at 0 and slip at 2; close sets it to null.
   */
  protected CreateRotateData[] m_RotateData = {
      null, null, null};
  /**
   * Per-station array with the shared station index layout; close sets it to null.
   */
  protected TransmitInfo[] m_StartRotateTransmitInfo = {
      null, null, null};
  /**
   * Per-station strings, empty until filled; close sets the array to null.
   */
  protected String[] m_strSupportSymbology = {
      "", "", ""};

  /**
   * open resets this to false each time the device is opened.
   */
  protected boolean m_bInitVartieties = false;

  /**
   * open sets this only when the RXTX version string is exactly RXTX-1.4-13; otherwise it stays
   * false.
   */
  protected boolean m_bRxTxBug = false;

  /**
   * ラインスペースの取得
   * @return int          ライン間隔(マップモード単位) (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecLineSpacing() throws JposException {

    checkOpenClaimEnable();

    // The station-presence check comes after the state check, so on a closed or disabled device
    // the state error is raised, not the missing-station code.
    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    // Spacing is stored in dots, so the getter converts back with the vertical DPI; because the
    // setter clamps, a value read back can be smaller than the one set.
    return changeMapMode(m_iLineSpacing[0],
                         m_StationSetting[0].getVDPI()
                         );
  }

  /**
   * ラインスペースの設定
   * @param lineSpacing    ライン間隔(マップモード単位)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       レシートステーションがない場合、または引数が範囲外の場合
   */
  public synchronized void setRecLineSpacing(int lineSpacing)
      throws JposException {

    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    // Zero and negative values are rejected before any conversion, so the clamp below only ever
    // sees positive input.
    if (lineSpacing <= 0) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      7001);
    }

    // Upper limit in dots, derived from the vertical pitch; for example a pitch of 2 gives 255 / 2
    // = 127.
    int iMaxVSpan = 255 / m_StationSetting[0].getVPich();
    m_iLineSpacing[0] =
        changeDotMode(lineSpacing,
                      m_StationSetting[0].getVDPI());
    // A value over the limit is cut to the limit without an error; with the limit 127, a request
    // that converts to 150 dots is stored as 127.
    if (m_iLineSpacing[0] > iMaxVSpan) {
      m_iLineSpacing[0] = iMaxVSpan;
    }
    // Also written into the receipt's StationSetting so that object and m_iLineSpacing[0] hold the
    // same dot value.
    m_StationSetting[0].setLineSpace(m_iLineSpacing[0]);
  }

  /**
   * 印字位置からのライン幅の取得
   * @return int          ライン幅(マップモード単位) (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecLineWidth() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    // Width is a horizontal measure, so the horizontal DPI is used here, unlike the line spacing
    // getters.
    return changeMapMode(m_iRecLineWidth,
                         m_StationSetting[0].getHDPI());
  }

  /**
   * 印字品位の状態の取得
   * @return boolean       印字品位の状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public boolean getRecLetterQuality() throws JposException {

    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    return m_bLetterQuality[0];
  }

  /**
   * 印字品位の状態の設定
   * @param letterQuality  印字品位の状態
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public synchronized void setRecLetterQuality(boolean letterQuality)
      throws JposException
  {

    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    m_bLetterQuality[0]= letterQuality;
    // The flag is kept in both places; changing only m_bLetterQuality would leave the
    // StationSetting with the old quality.
    m_StationSetting[0].setLetterQuality(letterQuality);
  }

  /**
   * レシートの空状態の取得
   * @return boolean       レシートの空状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public boolean getRecEmpty() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapRecPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_bRecEmpty;
  }

  /**
   * レシートのニアエンド状態の取得
   * @return boolean       レシートのニアエンド状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public boolean getRecNearEnd() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapRecPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_bRecNearEnd;
  }

  /**
   * 横印字最大文字数の取得
   * @return int        横印字最大文字数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecSidewaysMaxChars() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    // A printer without 90-degree rotation reports zero here instead of raising an error.
    if (!m_bCapRecLeft90) {
      return 0;
    }

    // Integer division drops any partial character; a 400-dot extent with a 12-dot character width
    // gives 33.
    return m_iRecSidewaysMaxChars / m_StationSetting[0].getCharWidth();
  }

  /**
   * 横印字最大行数の取得
   * @return int        横印字最大行数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecSidewaysMaxLines() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    if (!m_bCapRecLeft90) {
      return 0;
    }

    int topMargin;
    int iSidewaysCharHeight=0;
    // ステーションタイプにより上端の余白が異なる
    if (m_iStationType[0] == 0) {
      topMargin = 9;
    } else {
      topMargin = 21;
    }

    // ライン間隔と文字高さの大きい方を1行の高さとする
    if(m_iLineSpacing[0]>m_StationSetting[0].getCharHeight())
       iSidewaysCharHeight = m_iLineSpacing[0];
    else
      iSidewaysCharHeight = m_StationSetting[0].getCharHeight();
    // Worked example: an extent of 300 with the 9-dot margin, spacing 30 and character height 24
    // uses a row of 30, so (300 - 9) / 30 + 1 = 9 + 1 = 10 lines.
    return (m_iRecSidewaysMaxLines - topMargin)/iSidewaysCharHeight + 1;

  }

  /**
   * カッターまでの残行数の取得
   * @return int        カッターまでの残行数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecLinesToPaperCut() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1007);
    }

    int iLines = 0;
    // With zero spacing the division is skipped and 0 is returned instead of throwing an
    // ArithmeticException.
    if (m_iLineSpacing[0] != 0) {
      // 端数は1行に切り上げる
      int iDiv = m_iRecLinesToPaperCut % m_iLineSpacing[0] == 0 ? 0 : 1;
      // Rounds up; for 100 dots and spacing 30, 100 % 30 = 10 makes iDiv 1, so 100 / 30 + 1 = 4
      // lines.
      iLines = m_iRecLinesToPaperCut / m_iLineSpacing[0] + iDiv;
    }
    return iLines;
  }

  /**
   * 回転バーコードリストの取得
   * @return String        回転バーコードリスト (プロパティ)
   * @throws JposException オープンされていない場合、
   *                       またはレシートステーションがない場合
   */
  public String getRecBarCodeRotationList() throws JposException
  {
    checkOpened();

    if (! m_bCapRecPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_strRecBarCodeRotationList;
  }

  /**
   * 回転イメージリストの取得
   * @return String        回転イメージリスト (プロパティ)
   * @throws JposException オープンされていない場合、
   *                       またはレシートステーションがない場合
   */
  public String getRecBitmapRotationList() throws JposException
  {
    checkOpened();

    if (! m_bCapRecPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_strRecBitmapRotationList;
  }

  /**
   * レシートカートリッジの状態の取得
   * @return int           レシートカートリッジの状態 (プロパティ)
   * @throws JposException オープン・クレームされていない場合
   */
  public int getRecCartridgeState() throws JposException
  {
    // Only open and claim are required, so this may be called while disabled; in that case the
    // branch below returns the default state.
    checkOpenClaim();
    // CartridgeNotify、デバイスの有効状態、センサーの有無で返す値が変わる

    if (m_iCartridgeNotify == 0 || !m_bDeviceEnabled) {
      // Same value the state fields start with, returned whenever cartridge notification is off,
      // the device is disabled, or no sensor is reported.
      return 268435456;
    }

    if (m_iCapRecCartridgeSensor == 0) {
      return 268435456;
    }

    // Cartridge 1 copies the primary state and 2 copies the custom-1 state; any other current
    // cartridge leaves the last stored m_iRecCartridgeState unchanged.
    if (m_iRecCurrentCartridge == 1) {
      m_iRecCartridgeState =  m_iPrimaryCartridgeState;
    } else if (m_iRecCurrentCartridge == 2) {
      m_iRecCartridgeState =  m_iCustom1CartridgeState;
    }

    return m_iRecCartridgeState;
  }

  /**
   * レシートカートリッジのタイプの取得
   * @return int           レシートカートリッジのタイプ (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはレシートステーションがない場合
   */
  public int getRecCurrentCartridge() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapRecPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_iRecCurrentCartridge;
  }

  /**
   * レシートカートリッジのタイプの設定
   * @param cartridge      レシートカートリッジのタイプ
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       レシートステーションがない場合、
   *                       または指定できないカートリッジの場合
   */
  public synchronized void setRecCurrentCartridge(int cartridge) throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapRecPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    // Validation runs before the assignment, so a rejected cartridge leaves the current one
    // unchanged.
    checkCartridgeCollor(m_iCapRecColor, cartridge);

    m_iRecCurrentCartridge = cartridge;
  }

  /**
   * スリップ印字列数の取得
   * @return int           スリップ印字列数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpLineChars() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_iLineChars[2];
  }

  /**
   * スリップ印字列数の設定
   * @param numChars       スリップ印字列数
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       スリップステーションがない場合、または引数が範囲外の場合
   */
  public synchronized void setSlpLineChars(int numChars) throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    // The comma list is parsed again on every call; tokens are trimmed, so "40, 50" parses the
    // same as "40,50".
    StringTokenizer topToken = new StringTokenizer(m_strSlpLineCharsList, ",");
    int[] iLineCharsValue = new int[topToken.countTokens()];
    int iLineCharsCount = 0;
    int iFontType = 0;
    while (topToken.hasMoreTokens()) {
      iLineCharsValue[iLineCharsCount++] = Integer.parseInt(topToken.nextToken().trim());
    }

    // The argument is checked only after the list is parsed, so a malformed list fails before the
    // argument is examined.
    if (numChars <= 0) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
    }

    // 設定可能な最大文字数を超える場合はエラー
    if (numChars > iLineCharsValue[iLineCharsValue.length - 1]) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
    }

    // 指定文字数以上で最小のフォントを選択する
    for (int i=0; i < iLineCharsValue.length; i++) {
      if (numChars <= iLineCharsValue[i]) {
        iFontType = i;
        m_iCharFontType[2] = iFontType;
        m_iLineChars[2] = iLineCharsValue[i];
        // StationSetting receives the font index, not the character count.
        m_StationSetting[2].setLineChars(iFontType);
        break;
      }
    }
    // Runs after the new font index is stored, so the slip font information is based on the
    // updated selection.
    setSlpCharcterFontInfo();
  }

  /**
   * 使用可能なスリップ印字列数(文字数/行)の取得
   * @return String        使用可能なスリップ印字列数(文字数/行) (プロパティ)
   * @throws JposException オープンされていない場合、
   *                       またはスリップステーションがない場合
   */
  public String getSlpLineCharsList() throws JposException
  {
    checkOpened();
    if (! m_bCapSlpPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_strSlpLineCharsList;
  }

  /**
   * スリップの1行高さの取得
   * @return int           1行高さ (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpLineHeight() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    return changeMapMode(m_iLineHeight[2],
                         m_StationSetting[2].getVDPI());
  }

  /**
   * スリップの1行高さの設定
   * @param height         1行高さ
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       スリップステーションがない場合、または引数が範囲外の場合
   */
  public synchronized void setSlpLineHeight(int height) throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    if (height <= 0) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
    }
  }

  /**
   * スリップのライン間隔の取得
   * @return int           ライン間隔 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpLineSpacing() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    return changeMapMode(m_iLineSpacing[2],
                         m_StationSetting[2].getVDPI());
  }

  /**
   * スリップのライン間隔の設定
   * @param height         ライン間隔
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       スリップステーションがない場合、または引数が範囲外の場合
   */
  public synchronized void setSlpLineSpacing(int height) throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    if (height <= 0) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
    }

    // Same dot conversion and clamp as the receipt, using the slip's vertical pitch and DPI.
    int iMaxVSpan = 255 / m_StationSetting[2].getVPich();
    m_iLineSpacing[2]=
        changeDotMode(height, m_StationSetting[2].getVDPI());
    if (m_iLineSpacing[2] > iMaxVSpan) {
      m_iLineSpacing[2] = iMaxVSpan;
    }
    m_StationSetting[2].setLineSpace(m_iLineSpacing[2]);
  }

  /**
   * 印字位置からのライン幅の取得
   * @return int           ライン幅 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpLineWidth() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    // Converted with the slip's horizontal DPI because this is a width.
    return changeMapMode(m_iSlpLineWidth,
                         m_StationSetting[2].getHDPI());
  }

  /**
   * 印字品位の状態の取得
   * @return boolean       印字品位の状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public boolean getSlpLetterQuality() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    return m_bLetterQuality[2];
  }

  /**
   * 印字品位の状態の設定
   * @param letterQuality  印字品位の状態
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public synchronized void setSlpLetterQuality(boolean letterQuality)
      throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    m_bLetterQuality[2] = letterQuality;
    // Written into the slip's StationSetting from the field, keeping both copies the same.
    m_StationSetting[2].setLetterQuality(m_bLetterQuality[2]);
  }

  /**
   * スリップの空状態の取得
   * @return boolean       空状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public boolean getSlpEmpty() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    return m_bSlpEmpty;
  }

  /**
   * スリップのニアエンド状態の取得
   * @return boolean       ニアエンド状態 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public boolean getSlpNearEnd() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    return m_bSlpNearEnd;
  }

  /**
   * 横印字最大文字数の取得
   * @return int           横印字最大文字数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpSidewaysMaxChars() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    if (!m_bCapSlpLeft90) {
      return 0;
    }

    // Integer division, as on the receipt side, using the slip's character width.
    return m_iSlpSidewaysMaxChars / m_StationSetting[2].getCharWidth();
  }

  /**
   * 横印字最大行数の取得
   * @return int           横印字最大行数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpSidewaysMaxLines() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    if (!m_bCapSlpLeft90) {
      return 0;
    }

    int topMargin;
    int iSidewaysCharHeight=0;
    // ステーションタイプにより上端の余白が異なる
    if (m_iStationType[2] == 0) {
      topMargin = 9;
    } else {
      topMargin = 21;
    }
    // ライン間隔と文字高さの大きい方を1行の高さとする
    if(m_iLineSpacing[2]>m_StationSetting[2].getCharHeight())
       iSidewaysCharHeight = m_iLineSpacing[2];
    else
      iSidewaysCharHeight = m_StationSetting[2].getCharHeight();
    // Slip version of the receipt formula; an extent of 500 with the 21-dot margin and a 24-dot
    // row gives (500 - 21) / 24 + 1 = 19 + 1 = 20 lines.
    return (m_iSlpSidewaysMaxLines - topMargin)/iSidewaysCharHeight + 1;
  }

  /**
   * 最大印字行数の取得
   * @return int           最大印字行数 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpMaxLines() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    // A printable length shorter than one line height gives 0 lines, not a negative count.
    if (m_iSlpMaxLines < m_iLineHeight[2]) {
      return 0;
    }

    // The first line uses the line height and each further line uses the spacing; 600 dots, height
    // 24 and spacing 30 give (600 - 24) / 30 + 1 = 19 + 1 = 20.
    return (m_iSlpMaxLines - m_iLineHeight[2]) / m_iLineSpacing[2] + 1;
  }

  /**
   * ニアエンドからエンドまでの行数の取得
   * @return int           常に0 (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpLinesNearEndToEnd() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    // Returns zero whenever the state and presence checks pass.
    return 0;
  }

  /**
   * 回転バーコードリストの取得
   * @return String        回転バーコードリスト (プロパティ)
   * @throws JposException オープンされていない場合、
   *                       またはスリップステーションがない場合
   */
  public String getSlpBarCodeRotationList() throws JposException
  {
    // Rotation lists need only an opened device, not a claim or enable, unlike most of the slip
    // properties.
    checkOpened();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    return m_strSlpBarCodeRotationList;
  }

  /**
   * 回転イメージリストの取得
   * @return String        回転イメージリスト（プロパティ)
   * @throws JposException オープンされていない場合、
   *                       またはスリップステーションがない場合
   */
  public String getSlpBitmapRotationList() throws JposException
  {
    checkOpened();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }
    return m_strSlpBitmapRotationList;
  }

  /**
   * スリップを印字する面の取得
   * @return int           スリップを印字する面
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpPrintSide() throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent)
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    return m_iSlpPrintSide;
  }

  /**
   * スリップカートリッジの状態の取得
   * @return int           スリップカートリッジの状態 (プロパティ)
   * @throws JposException オープン・クレームされていない場合
   */
  public int getSlpCartridgeState() throws JposException
  {
    checkOpenClaim();

    // The same gating as the receipt: notification off, disabled device or no slip sensor all
    // return the default state.
    if (m_iCartridgeNotify == 0 || !m_bDeviceEnabled) {
      return 268435456;
    }

    if (m_iCapSlpCartridgeSensor == 0) {
      return 268435456;
    }

    // Current cartridge 1 or 2 refreshes the cached slip state; other values return whatever was
    // stored last.
    if (m_iSlpCurrentCartridge == 1) {
      m_iSlpCartridgeState =  m_iPrimaryCartridgeState;
    } else if (m_iSlpCurrentCartridge == 2) {
      m_iSlpCartridgeState = m_iCustom1CartridgeState;
    }
    return m_iSlpCartridgeState;
  }

  /**
   * スリップカートリッジのタイプの取得
   * @return int           スリップカートリッジのタイプ (プロパティ)
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       またはスリップステーションがない場合
   */
  public int getSlpCurrentCartridge() throws JposException
  {
    checkOpenClaimEnable();

    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    return m_iSlpCurrentCartridge;
  }

  /**
   * スリップカートリッジのタイプの設定
   * @param cartridge      スリップカートリッジのタイプ
   * @throws JposException オープン・クレーム・有効化されていない場合、
   *                       スリップステーションがない場合、
   *                       または指定できないカートリッジの場合
   */
  public synchronized void setSlpCurrentCartridge(int cartridge) throws JposException
  {
    checkOpenClaimEnable();
    if (! m_bCapSlpPresent) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    // Checked against the slip's own color capability, which can differ from the receipt's.
    checkCartridgeCollor(m_iCapSlpColor, cartridge);

    m_iSlpCurrentCartridge = cartridge;
  }

  /**
   * 指定されたカートリッジが選択可能かチェックする
   * @param iCap       カラーのサポート状況
   * @param iCartridge 指定されたカートリッジ
   * @throws JposException 選択可能なカートリッジでない場合
   */
  private void checkCartridgeCollor(int iCap, int iCartridge) throws JposException {
    // フルカラー対応
    if ((iCap & 0x80000000) == 0x80000000) {
      // When the top capability bit is set, only the four listed values are accepted and the other
      // capability bits are not consulted.
      switch (iCartridge) {
        case 1 :    // プライマリ
        case 256 :  // シアン
        case 512 :  // マゼンタ
        case 1024 : // イエロー
          break;
        default:
          // 上記以外はエラー
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                    7001);
      }
    } else { // 個別のカートリッジ色に対応
      // Otherwise the cartridge must be exactly one of these single-bit values and that bit must
      // be set in the capability; with iCap 3, cartridge 2 passes, 4 fails because 3 & 4 is 0, and
      // 3 fails because it is not a listed case.
      switch (iCartridge) {
        case 1 :
        case 2 :
        case 4 :
        case 8 :
        case 16 :
        case 32 :
        case 64 :
          // サポートされていない色はエラー
          if ((iCap & iCartridge) == 0)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      7001);
          break;
        default:
          // 上記以外はエラー
          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                    7001);
      }
    }
  }

  /**
   * デバイスをオープンします。
   * <p/>
   * 次の様な処理を行います。
   * <li>1) 論理デバイス名を使用してJposEntryの情報を読み込む
   * <li>2) プリンタ設定と各プロパティを設定する
   * <li>3) イベントスレッドを起動し、オープン状態にする
   * <li>4) RXTXのバージョンを調べる
   *
   * @param deviceName 論理デバイス名
   * @param eventCallbacks ベースとなるCallbacksインターフェース
   * @throws JposException 既にオープンされている場合
   */
  synchronized public void open(String deviceName,
                                EventCallbacks eventCallbacks)
      throws JposException {

    // Opening twice is refused before any configuration is read, so an existing open state is left
    // as it is.
    if (m_bOpened == true) {
      throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                      1003);
    }

    /* JposEntryからの読み込み */
    readJposEntry(deviceName);

    // JposEntryから読み込んだ設定をプリンタ設定にコピーする
    m_PrinterSetting.setInternational(m_bInterCharacter);
    // Both values come from readJposEntry above, so they must be copied after it runs and before
    // the property setup that follows.
    m_PrinterSetting.setKanjiType(m_iKanjiType);

    // Common, model-specific, then entry-based settings are applied in this order, so a later step
    // can overwrite what an earlier one set.
    setCommonProperties();
    setSpecificProperties();
    setJposSetting();

    // Events are started before the device is marked opened.
    startJposEventThread(eventCallbacks);
    m_bOpened = true;
    m_bInitVartieties = false;

    // RXTXのバージョンが1.4-13の場合はフラグを立てる
    m_bRxTxBug = false;
    // Uses reflection so there is no compile-time dependency on RXTX; if the class or method is
    // missing or the call fails, the Throwable is swallowed and the flag stays false.
    try {
      if (((String) Class.forName("gnu.io.RXTXVersion").getMethod("getVersion", null).invoke(null, null))
          .equals("RXTX-1.4-13")) {
        m_bRxTxBug = true;
      }
    } catch (Throwable e) {
    }
    // Set after everything else, so both statistics capabilities are true after every open,
    // whatever the configuration said.
    m_bCapStatisticsReporting = true;
    m_bCapUpdateStatistics = true;
  }

  /**
   * デバイスをクローズし、保持しているオブジェクトを破棄します。
   * クレーム中の場合はリリースします。
   *
   * @throws JposException オープンされていない場合
   */
  synchronized public void close() throws JposException {

    // Closing a device that is not open throws here, before any claim is released or reference
    // cleared.
    checkOpened();

    // Releases first so that release runs while the objects it may need are still set, before
    // super.close and the nulling below.
    if (m_bClaimed == true) {
      release();
    }
    super.close();
    m_bOpened = false;

    // オブジェクト破棄
    m_InputControl = null;
    m_OutputData = null;
    m_TransmitResponse = null;
    m_AsyncThread = null;
    m_AsyncData = null;
    m_BaseCommPort = null;
    m_ClearBufferThread = null;
    // m_bOpened is already false at this point, so getters that start with an open check fail
    // there before they reach these arrays.
    m_StationSetting = null;
    m_PrinterSetting = null;
    m_PrinterInfo = null;
    m_ErrorCheck = null;
    m_PrinterTransInfo = null;
    m_TransData = null;
    m_StartTransactTransmitInfo = null;
    m_RotateData = null;
    m_StartRotateTransmitInfo = null;
    m_strSupportSymbology = null;
  }

}
