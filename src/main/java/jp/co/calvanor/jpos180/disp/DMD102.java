/*
 * Concrete LineDisplay service for a two-row, twenty-column device. The constructor fills the
 * inherited capability and property fields. The protected methods build byte command sequences by
 * cloning DisplayCommand templates, writing position bytes and joining the parts with
 * ByteData.jointByte. Only initializeDisplay writes to the device, through
 * m_outputToDisplay.outputSync; the other builders return their bytes to the caller.
 */
package jp.co.calvanor.jpos180.disp;

import jp.co.calvanor.jpos180.disp.util.ByteData;
import jp.co.calvanor.jpos180.disp.util.DisplayCommand;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class DMD102
  extends DMDisplayService
{
  private static final String deviceServiceDescription = "DM-D102 LineDisplay JavaPOS Service Driver, Copyright(c) ACME DISPLAY INC. 1999-2004";
  private static final int deviceServiceVersion = 1008103;
  private static final String physicalDeviceDescription = "ACME DM-D102 LineDisplay";
  private static final String physicalDeviceName = "DM-D102";
  
  /**
   * Supplies all the device-specific values that the base getters return. Apart from the name and
   * description strings, only m_iFlowControl differs from DMD101: it is 2 here instead of 1.
   */
  public DMD102()
  {
    this.m_iDeviceServiceVersion = 1008103;
    this.m_strPhysicalDeviceDescription = "ACME DM-D102 LineDisplay";
    this.m_strPhysicalDeviceName = "DM-D102";
    this.m_strDeviceServiceDescription = "DM-D102 LineDisplay JavaPOS Service Driver, Copyright(c) ACME DISPLAY INC. 1999-2004";
    this.m_iCapPowerReporting = 1;
    this.m_bCapDescriptors = false;
    this.m_iCharacterSet = 437;
    this.m_strCharacterSetList = "437,932,850,860,863,865";
    this.m_iCapBlink = 1;
    this.m_bCapBrightness = true;
    this.m_iCapCharacterSet = 10;
    this.m_bCapHMarquee = true;
    this.m_bCapICharWait = true;
    this.m_bCapVMarquee = false;
    this.m_iFlowControl = 2;
    this.m_sBrightnesList = new int[5];
    this.m_sBrightnesList[0] = 0;
    this.m_sBrightnesList[1] = 20;
    this.m_sBrightnesList[2] = 40;
    this.m_sBrightnesList[3] = 60;
    this.m_sBrightnesList[4] = 100;
    this.m_iDeviceRows = 2;
    this.m_iDeviceColumns = 20;
    this.m_iDeviceWindows = 4;
    this.m_iDeviceDescriptors = 0;
    this.m_iGlyphHeight = 7;
    this.m_iGlyphWidth = 5;
    this.m_iMaxGlyphCount_B = 4;
    this.m_iDefFontSize = 6;
  }
  
  public synchronized void open(String logicalDeviceName, EventCallbacks cb)
    throws JposException
  {
    super.open(logicalDeviceName, cb);
  }
  
  /**
   * INIT, SCROLL_VERTICAL and CLEAR_CURSOR are joined in that order and sent together through one
   * synchronous outputSync call.
   */
  protected void initializeDisplay()
    throws JposException
  {
    byte[] cmd = DisplayCommand.INIT;
    cmd = ByteData.jointByte(cmd, DisplayCommand.SCROLL_VERTICAL);
    cmd = ByteData.jointByte(cmd, DisplayCommand.CLEAR_CURSOR);
    this.m_outputToDisplay.outputSync(cmd);
  }
  
  /**
   * iWindow is ignored. The shared DELETE_VIEWPORT array is returned directly rather than cloned.
   */
  protected byte[] deleteWindowCommand(int iWindow)
  {
    byte[] cmds = new byte[0];
    return DisplayCommand.DELETE_VIEWPORT;
  }
  
  /**
   * For window 0 only the delete command is produced. Other windows get the delete followed by a
   * new viewport built from the rectangle.
   */
  protected byte[] selectWindowCommand(int iWindow, int top_col, int top_line, int width, int height)
  {
    byte[] cmds = new byte[0];
    cmds = DisplayCommand.DELETE_VIEWPORT;
    if (iWindow != 0)
    {
      // Viewport corners are 1-based on the device
      byte[] tmpCmds = DisplayCommand.CREATE_VIEWPORT.clone();
      // The template is cloned so that the shared CREATE_VIEWPORT stays intact. For example,
      // top_col 5, top_line 1, width 15 and height 1 give bytes 4 to 7 of 6, 2, 20 and 2.
      tmpCmds[4] = ((byte)(top_col + 1));
      tmpCmds[5] = ((byte)(top_line + 1));
      tmpCmds[6] = ((byte)(top_col + width));
      tmpCmds[7] = ((byte)(top_line + height));
      cmds = ByteData.jointByte(cmds, tmpCmds);
    }
    return cmds;
  }
  
  protected byte[] clearWindowCommand()
  {
    return DisplayCommand.CLEAR;
  }
  
  protected byte[] getWindowCommand(int iWindow, int top_col, int top_line, int width, int height)
  {
    byte[] cmds = new byte[0];
    cmds = DisplayCommand.DELETE_VIEWPORT;
    if (iWindow != 0)
    {
      byte[] tmpCmds = DisplayCommand.CREATE_VIEWPORT.clone();
      tmpCmds[4] = ((byte)(top_col + 1));
      tmpCmds[5] = ((byte)(top_line + 1));
      tmpCmds[6] = ((byte)(top_col + width));
      tmpCmds[7] = ((byte)(top_line + height));
      cmds = ByteData.jointByte(cmds, tmpCmds);
      cmds = ByteData.jointByte(cmds, DisplayCommand.SCROLL_VERTICAL);
    }
    byte[] cmds2 = DisplayCommand.MOVE.clone();
    cmds2[2] = ((byte)(top_col + 1));
    cmds2[3] = ((byte)(top_line + 1));
    cmds = ByteData.jointByte(cmds, cmds2);
    
    return cmds;
  }
}
