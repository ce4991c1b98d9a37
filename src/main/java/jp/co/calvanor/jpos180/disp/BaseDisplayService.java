/*
 * Abstract base for a JavaPOS LineDisplay service (LineDisplayService18) that keeps the device's
 * capability and property values in protected fields, which concrete subclasses set in their
 * constructors. Each implemented getter first calls a check inherited from CommonService
 * (checkOpened, checkOpenClaim or checkOpenClaimEnable), and if that check does not throw, it
 * returns the stored field unchanged. Every operation that drives the hardware, and most writable
 * properties, are left abstract for device-specific subclasses. Direct-IO and status-update events
 * are passed on to the callbacks object cb, while the data, error and output-complete fire methods
 * do nothing at this level.
 */
package jp.co.calvanor.jpos180.disp;

import java.util.Vector;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;

import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.LineDisplayService18;

public abstract class BaseDisplayService
  extends CommonService
  implements LineDisplayService18, LineDisplayConst, CommConst
{
  /**
   * JavaPOS encodes versions as major * 1000000 + minor * 1000 + build, so 1008103 reads as
   * 1.8.103. The subclasses shown assign this same number to m_iDeviceServiceVersion.
   */
  protected static final int DEVICE_SERVICE_VERSION = 1008103;
  /**
   * This class only reads the capability fields from here through m_bCapUpdateStatistics. Their
   * values come from subclass constructors; for example, DMD101 sets m_iCapBlink to 1 and
   * m_iCapCharacterSet to 10.
   */
  protected int m_iCapBlink;
  protected boolean m_bCapBrightness;
  protected int m_iCapCharacterSet;
  protected boolean m_bCapDescriptors;
  protected boolean m_bCapHMarquee;
  protected boolean m_bCapICharWait;
  protected boolean m_bCapVMarquee;
  protected boolean m_bCapBlinkRate;
  protected int m_iCapCursorType;
  protected boolean m_bCapCustomGlyph;
  protected int m_iCapReadBack;
  protected int m_iCapReverse;
  protected boolean m_bCapBitmap;
  protected boolean m_bCapMapCharacterSet;
  protected boolean m_bCapScreenMode;
  protected boolean m_bCapStatisticsReporting;
  protected boolean m_bCapUpdateStatistics;
  /**
   * m_iCharacterSet holds one code-page number and m_strCharacterSetList holds a comma-separated
   * list of them. The subclasses shown start at 437 with the list 437,932,850,860,863,865.
   */
  protected int m_iCharacterSet;
  protected String m_strCharacterSetList;
  protected int m_iCurrentWindow;
  protected int m_iDeviceBrightness;
  protected int m_iDeviceColumns;
  protected int m_iDeviceDescriptors;
  protected int m_iDeviceRows;
  protected int m_iDeviceWindows;
  protected int m_iBlinkRate;
  protected int m_iGlyphWidth;
  protected int m_iGlyphHeight;
  protected int m_iCursorType;
  protected String m_strCustomGlyphList;
  protected boolean m_bMapCharacterSet;
  protected int m_iMaximumX;
  protected int m_iMaximumY;
  protected int m_iScreenMode;
  protected String m_strScreenModeList;
  protected int[] m_sCharacterSetList = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  /**
   * This field is left null here, so a subclass must allocate it, as DMD101 and DMD102 do with
   * five levels: 0, 20, 40, 60 and 100.
   */
  protected int[] m_sBrightnesList;
  protected String m_portName;
  /**
   * Because it is static, the four Vectors are shared by every instance of every subclass in the
   * JVM rather than held per service. The array length fixes the number of slots at four.
   */
  protected static Vector[] g_Claimed = { new Vector(0), new Vector(0), new Vector(0), new Vector(0) };
  protected int m_iFlowControl;
  protected boolean m_bCurWindowChanged;
  protected boolean m_bInitialized;
  protected int m_iDeviceGraphicRows;
  protected int m_iDeviceGraphicColumns;
  protected int m_iConnectionType;
  protected int m_iKanjiType;
  protected int m_iDisplayNumber;
  
  /**
   * Forwards the event straight to the callbacks held in cb, with no queuing or filtering in this
   * class.
   */
  protected void fireDirectIOEvent(DirectIOEvent e)
  {
    this.cb.fireDirectIOEvent(e);
  }
  
  /**
   * Data, error and output-complete events are dropped here because these three bodies are empty.
   * A subclass has to override them for such events to reach cb.
   */
  protected void fireDataEvent(DataEvent e) {}
  
  protected void fireErrorEvent(ErrorEvent e) {}
  
  protected void fireOutputCompleteEvent(OutputCompleteEvent e) {}
  
  /**
   * Like fireDirectIOEvent, this passes the event to cb unchanged.
   */
  protected void fireStatusUpdateEvent(StatusUpdateEvent e)
  {
    this.cb.fireStatusUpdateEvent(e);
  }
  
  /**
   * The capability and property getters share one pattern: run the inherited state check, which
   * may throw JposException, then return the field. No getter in this class reads the device.
   */
  public int getCapBlink()
    throws JposException
  {
    checkOpened();
    return m_iCapBlink;
  }
  
  public boolean getCapBrightness()
    throws JposException
  {
    checkOpened();
    return m_bCapBrightness;
  }
  
  public int getCapCharacterSet()
    throws JposException
  {
    checkOpened();
    return m_iCapCharacterSet;
  }
  
  public boolean getCapDescriptors()
    throws JposException
  {
    checkOpened();
    return m_bCapDescriptors;
  }
  
  public boolean getCapHMarquee()
    throws JposException
  {
    checkOpened();
    return m_bCapHMarquee;
  }
  
  public boolean getCapICharWait()
    throws JposException
  {
    checkOpened();
    return m_bCapICharWait;
  }
  
  public boolean getCapVMarquee()
    throws JposException
  {
    checkOpened();
    return m_bCapVMarquee;
  }
  
  /**
   * Marquee, inter-character wait and cursor position properties have no field in this class, so
   * both their getters and their setters are left to the subclass.
   */
  public abstract void setMarqueeUnitWait(int unitWait)
    throws JposException;
  
  public abstract int getMarqueeUnitWait()
    throws JposException;
  
  public abstract void setMarqueeType(int marqueeType)
    throws JposException;
  
  public abstract int getMarqueeType()
    throws JposException;
  
  public abstract void setMarqueeRepeatWait(int repeatWait)
    throws JposException;
  
  public abstract int getMarqueeRepeatWait()
    throws JposException;
  
  public abstract void setMarqueeFormat(int marqueeFormat)
    throws JposException;
  
  public abstract int getMarqueeFormat()
    throws JposException;
  
  public abstract void setInterCharacterWait(int interCharacterWait)
    throws JposException;
  
  public abstract int getInterCharacterWait()
    throws JposException;
  
  /**
   * Brightness is split across classes. getDeviceBrightness below returns m_iDeviceBrightness, so
   * a subclass setter has to store the accepted value there for the getter to report it.
   */
  public abstract void setDeviceBrightness(int brightness)
    throws JposException;
  
  public abstract void setCursorUpdate(boolean cursorUpdate)
    throws JposException;
  
  public abstract boolean getCursorUpdate()
    throws JposException;
  
  public abstract void setCursorRow(int row)
    throws JposException;
  
  public abstract int getCursorRow()
    throws JposException;
  
  public abstract void setCursorColumn(int column)
    throws JposException;
  
  public abstract int getCursorColumn()
    throws JposException;
  
  public boolean getCapBlinkRate()
    throws JposException
  {
    checkOpened();
    return m_bCapBlinkRate;
  }
  
  public int getCapCursorType()
    throws JposException
  {
    checkOpened();
    return m_iCapCursorType;
  }
  
  public boolean getCapCustomGlyph()
    throws JposException
  {
    checkOpened();
    return m_bCapCustomGlyph;
  }
  
  public int getCapReadBack()
    throws JposException
  {
    checkOpened();
    return m_iCapReadBack;
  }
  
  public int getCapReverse()
    throws JposException
  {
    checkOpened();
    return m_iCapReverse;
  }
  
  public abstract void updateStatistics(String statisticsBuffer)
    throws JposException;
  
  public boolean getCapStatisticsReporting()
    throws JposException
  {
    checkOpened();
    return m_bCapStatisticsReporting;
  }
  
  public boolean getCapUpdateStatistics()
    throws JposException
  {
    checkOpened();
    return m_bCapUpdateStatistics;
  }
  
  /**
   * This uses checkOpenClaimEnable rather than checkOpened, the same check as getDeviceBrightness.
   * The list of available sets from getCharacterSetList uses only checkOpened.
   */
  public int getCharacterSet()
    throws JposException
  {
    checkOpenClaimEnable();
    return m_iCharacterSet;
  }
  
  public String getCharacterSetList()
    throws JposException
  {
    checkOpened();
    return m_strCharacterSetList;
  }
  
  /**
   * Returns the stored window index. setCurrentWindow is abstract, so keeping m_iCurrentWindow up
   * to date is the subclass's job.
   */
  public int getCurrentWindow()
    throws JposException
  {
    checkOpened();
    return m_iCurrentWindow;
  }
  
  public int getDeviceBrightness()
    throws JposException
  {
    checkOpenClaimEnable();
    return m_iDeviceBrightness;
  }
  
  public int getDeviceColumns()
    throws JposException
  {
    checkOpened();
    return m_iDeviceColumns;
  }
  
  public int getDeviceDescriptors()
    throws JposException
  {
    checkOpened();
    return m_iDeviceDescriptors;
  }
  
  public int getDeviceRows()
    throws JposException
  {
    checkOpened();
    return m_iDeviceRows;
  }
  
  public int getDeviceWindows()
    throws JposException
  {
    checkOpened();
    return m_iDeviceWindows;
  }
  
  /**
   * m_iBlinkRate and m_iCursorType are returned here, but their setters are abstract, so the
   * subclass decides how these fields change.
   */
  public int getBlinkRate()
    throws JposException
  {
    checkOpened();
    return m_iBlinkRate;
  }
  
  public int getGlyphHeight()
    throws JposException
  {
    checkOpened();
    return m_iGlyphHeight;
  }
  
  public int getGlyphWidth()
    throws JposException
  {
    checkOpened();
    return m_iGlyphWidth;
  }
  
  public int getCursorType()
    throws JposException
  {
    checkOpened();
    return m_iCursorType;
  }
  
  public String getCustomGlyphList()
    throws JposException
  {
    checkOpened();
    return m_strCustomGlyphList;
  }
  
  public boolean getCapBitmap()
    throws JposException
  {
    checkOpened();
    return m_bCapBitmap;
  }
  
  public boolean getCapMapCharacterSet()
    throws JposException
  {
    checkOpened();
    return m_bCapMapCharacterSet;
  }
  
  public boolean getCapScreenMode()
    throws JposException
  {
    checkOpened();
    return m_bCapScreenMode;
  }
  
  public boolean getMapCharacterSet()
    throws JposException
  {
    checkOpened();
    return m_bMapCharacterSet;
  }
  
  public int getMaximumX()
    throws JposException
  {
    checkOpened();
    return m_iMaximumX;
  }
  
  public int getMaximumY()
    throws JposException
  {
    checkOpened();
    return m_iMaximumY;
  }
  
  /**
   * This is the only getter here that calls checkOpenClaim.
   */
  public int getScreenMode()
    throws JposException
  {
    checkOpenClaim();
    return m_iScreenMode;
  }
  
  public String getScreenModeList()
    throws JposException
  {
    checkOpened();
    return m_strScreenModeList;
  }
  
  /**
   * The statistics, bitmap, glyph, window and text operations from here on are all abstract and
   * share no logic in this class.
   */
  public abstract void retrieveStatistics(String[] statisticsBuffer)
    throws JposException;
  
  public abstract void resetStatistics(String statisticsBuffer)
    throws JposException;
  
  public abstract void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY)
    throws JposException;
  
  public abstract void displayBitmap(String fileName, int width, int alignmentX, int alignmentY)
    throws JposException;
  
  public abstract void setScreenMode(int screenMode)
    throws JposException;
  
  public abstract void setMapCharacterSet(boolean mapCharacterSet)
    throws JposException;
  
  public abstract void readCharacterAtCursor(int[] data)
    throws JposException;
  
  public abstract void defineGlyph(int glyphCode, byte[] glyph)
    throws JposException;
  
  public abstract void setCursorType(int cursorType)
    throws JposException;
  
  public abstract void setBlinkRate(int blinkRate)
    throws JposException;
  
  public abstract void setDescriptor(int descriptor, int attribute)
    throws JposException;
  
  public abstract void scrollText(int direction, int units)
    throws JposException;
  
  public abstract void refreshWindow(int window)
    throws JposException;
  
  public abstract void displayTextAt(int row, int column, String data, int attribute)
    throws JposException;
  
  public abstract void displayText(String data, int attribute)
    throws JposException;
  
  public abstract void destroyWindow()
    throws JposException;
  
  public abstract void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth)
    throws JposException;
  
  public abstract void clearText()
    throws JposException;
  
  public abstract void clearDescriptors()
    throws JposException;
  
  /**
   * getRows and getColumns are abstract and separate from getDeviceRows and getDeviceColumns.
   * Those return m_iDeviceRows and m_iDeviceColumns as set by subclasses, which is 2 and 20 in
   * DMD101.
   */
  public abstract int getRows()
    throws JposException;
  
  public abstract void setCurrentWindow(int currentWindow)
    throws JposException;
  
  public abstract int getColumns()
    throws JposException;
  
  public abstract void setCharacterSet(int characterSet)
    throws JposException;
}
