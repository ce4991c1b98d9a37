/*
 * Implements a line display service for one device model by filling in the capability,
 * character-set and geometry fields of the inherited display service, then supplying
 * device-specific byte command sequences. The constructor sets the capabilities, and open sets the
 * graphic geometry after the base open has run. initializeDisplay builds one start-up command
 * whose display-mode byte is chosen from the configured rows and columns. directIO adds commands
 * 101 to 106 for graphic mode, bitmap registration and deletion, graphic spacing and font, a
 * graphic-window query and transparent mode, and hands every other code to the base class. The
 * window command builders return byte arrays that callers such as DisplayThread put in front of
 * viewport data.
 */
package jp.co.calvanor.jpos180.disp;

import jp.co.calvanor.jpos180.disp.util.ByteData;
import jp.co.calvanor.jpos180.disp.util.DisplayCommand;
import jp.co.calvanor.jpos180.disp.util.GraphicWindow;
import jp.co.calvanor.jpos180.image.CheckBitmap;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.EventCallbacks;

public class DMD500 extends DMDisplayService implements JposConst, POSPrinterConst
{
  private static final String physicalDeviceDescription        = "NORVEX DM-D500 LineDisplay";
  private static final String physicalDeviceName                  = "DM-D500";
  private static final String deviceServiceDescription         = "DM-D500 LineDisplay JavaPOS Service Driver, Copyright(c) NORVEX DEVICES INC. 2000-2004";
  private static final int deviceServiceVersion         = 1008103;

  public DMD500()
  {
    super();
	
    // Identity strings and the version are copied into inherited fields; the static constants are
    // read nowhere else in this file.
    m_iDeviceServiceVersion           = deviceServiceVersion;
    m_strPhysicalDeviceDescription    = physicalDeviceDescription; 
    m_strPhysicalDeviceName           = physicalDeviceName;
    m_strDeviceServiceDescription     = deviceServiceDescription;

    m_iCapPowerReporting = 1;
    m_bCapDescriptors = false;
    m_iCharacterSet = 437;
    // The list holds eleven code pages, and the default of 437 is its first entry.
    m_strCharacterSetList = "437,932,850,852,860,863,866,865,858,999,1252";
    m_iCapBlink = 1;
    m_bCapBrightness = true;
    m_iCapCharacterSet = 11;
    m_bCapHMarquee = true;
    m_bCapICharWait = true;
    m_bCapVMarquee = false;
    m_iFlowControl = 1;
    // Five brightness levels in ascending order, from 0 to 100.
    m_sBrightnesList  = new int[5];
    m_sBrightnesList[0] = 0;
    m_sBrightnesList[1] = 20;
    m_sBrightnesList[2] = 40;
    m_sBrightnesList[3] = 60;
    m_sBrightnesList[4] = 100;

    m_iMinColumns = 0;
    m_iDeviceType = 1;
    m_bStyleChange = true;

    // Each glyph cell is 8 dots wide and 16 dots high.
    m_iGlyphHeight                    = 16;
    m_iGlyphWidth                     = 8;

    m_iMaxGlyphCount_A                = 95;
    m_iMaxGlyphCount_B                = 95;
    m_iDefFontSize                    = 8;
  }
  
  public synchronized void open(String logicalName,EventCallbacks container) throws JposException
  {
    // These assignments follow super.open, so once open returns the graphic area is 256 by 64
    // whatever the base open assigned.
    super.open(logicalName,container);
    
    // Zero descriptors, consistent with m_bCapDescriptors being false.
    m_iDeviceDescriptors                = 0;
    m_iDeviceGraphicRows                = 64;
    m_iDeviceGraphicColumns             = 256;

  }  

  /**
   * Builds a single buffer of init, clear-cursor and specify-mode commands, then the mode byte,
   * then two fixed bytes, and sends it in one synchronous write. Only five row/column pairs have a
   * mode byte; for example 2 rows by 20 columns selects 0x65. For any other size no mode byte is
   * appended, so the two fixed bytes follow SPECIFY_MODE directly and m_byteDisplayMode keeps its
   * previous value.
   */
  protected void initializeDisplay() throws JposException
  {
		  byte[] ma_byOutput          = new byte[0];

		  ma_byOutput = ByteData.jointByte(ma_byOutput, DisplayCommand.INIT);
		  ma_byOutput = ByteData.jointByte(ma_byOutput, DisplayCommand.CLEAR_CURSOR);
		  ma_byOutput = ByteData.jointByte(ma_byOutput, DisplayCommand.SPECIFY_MODE);

		  if( m_iDeviceRows==4 && m_iDeviceColumns==32 )
		  {
			  m_byteDisplayMode = (byte)0x61;
			  ma_byOutput = ByteData.jointByte(ma_byOutput, m_byteDisplayMode);
		  }
		  else if( m_iDeviceRows==8 && m_iDeviceColumns==42 )
		  {
			  m_byteDisplayMode = (byte)0x62;
			  ma_byOutput = ByteData.jointByte(ma_byOutput, m_byteDisplayMode);
		  }
		  else if( m_iDeviceRows==3 && m_iDeviceColumns==32 )
		  {
			  m_byteDisplayMode = (byte)0x63;
			  ma_byOutput = ByteData.jointByte(ma_byOutput, m_byteDisplayMode);
		  }
		  else if( m_iDeviceRows==2 && m_iDeviceColumns==32 )
		  {
			  m_byteDisplayMode = (byte)0x64;
			  ma_byOutput = ByteData.jointByte(ma_byOutput, m_byteDisplayMode);
		  }
		  else if( m_iDeviceRows==2 && m_iDeviceColumns==20 )
		  {
			  m_byteDisplayMode = (byte)0x65;
			  ma_byOutput = ByteData.jointByte(ma_byOutput, m_byteDisplayMode);
		  }
		  // These two bytes are appended in every case, whether or not a mode byte was added.
		  ma_byOutput = ByteData.jointByte(ma_byOutput, (byte)0x01);
		  ma_byOutput = ByteData.jointByte(ma_byOutput, (byte)0x02);

		  // The catch only rethrows, so a failure from outputSync reaches the caller unchanged.
		  try
		  {
			  m_outputToDisplay.outputSync(ma_byOutput);
		  }
		  catch (JposException e)
		  {
			  throw e;
		  }
  }

  public synchronized void directIO(int command, int[] data, Object obj) throws JposException
  {
    checkOpened();
    
    String strBmpPath = null;
    
    switch (command) {
      // Only sets the flag. It is refused once a graphic window has been created.
      case 101: // switch to graphic mode
        if (m_bGraphicWindowCreated) {
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "A Graphic mode window exists already.");
        }
        m_bGraphicMode = true;
        break;
        
      case 102: // register or delete a bitmap
        // data[0] is a bitmap number from 1 to 255.
        if (data.length == 0)
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        if ((data[0] > 255) || (data[0] <= 0))
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);

        // A number may be at most one past the current count, so new bitmaps are appended in
        // order. With 3 registered, 4 passes (4-1 > 3 is false) and 5 fails.
        if ((data[0]-1) > m_GDBitmap.getBitmapCount()) {
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        }
        
        // obj carries the bitmap path, either as a String or as a byte[].
        if (obj == null){
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
                                          7003);
        }       
        // Registration and deletion are only possible before any graphic window exists; afterwards
        // the call fails with "Illegal Mode".
        if (m_bGraphicWindowCreated == false) {
          CheckBitmap cb = null;
                
          if (obj instanceof byte[]){
            // The byte[] is decoded with the platform default charset.
            strBmpPath = new String((byte[])obj);
          }else if (obj instanceof String){
            strBmpPath = (String)obj;
          }else{
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
                                            7003);
          }

      	  cb = new CheckBitmap();
      	  try{
	        // A non-empty path registers or replaces the bitmap; an empty path deletes it.
	        if ((strBmpPath != null) && (strBmpPath.equals("") == false)) {
	          cb.check(strBmpPath,-11,1,1,false,0,0);
          
	          byte[][] buf = cb.m_maBlackTeble;

    	      // A number above the count is a new entry, so its width times height is added to the
    	      // stored total, which must stay within 32768. For example, 30000 already stored plus
    	      // a 100 by 30 bitmap gives 33000, which is rejected.
    	      if (m_GDBitmap.getBitmapCount() < data[0]) {
              int size = m_GDBitmap.getDataSize() + (cb.m_iBmpWidth*cb.m_iBmpHeight);
              if (size > 32*1024) {
    	          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "data to be registered exceeds the permitted data size.");
    	        }
            } else {
              // When replacing, the old bitmap's area is subtracted before the new area is added,
              // so a same-size replacement always fits.
              int iNewSize  = cb.m_iBmpWidth * cb.m_iBmpHeight;
              int iReplaceSize   = m_GDBitmap.getBitmapWidth(data[0]) * m_GDBitmap.getBitmapHeight(data[0]);
              if (((m_GDBitmap.getDataSize() - iReplaceSize) + iNewSize) > 32*1024) {
    	          throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "data to be registered exceeds the permitted data size.");
    	        }
    	      }
            m_GDBitmap.create(data[0], buf,
                              cb.m_iBmpWidth, cb.m_iBmpHeight);
    
	        } else {
    	      // Deleting the number one past the last entry is rejected because nothing is
    	      // registered there.
    	      if (m_GDBitmap.getBitmapCount() < data[0]) {
    	        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                                            7002);
    	      }
            
            m_GDBitmap.destroyBmp(data[0]);
	        }
        }catch(JposException je){
    	   // An extended error from the bitmap check is reported as a missing file. Other
    	   // JposExceptions pass through, and any other exception is wrapped as ILLEGAL with its
    	   // message.
    	   if(je.getErrorCode() == JPOS_E_EXTENDED){
  	        throw JposExceptionEx.getObject(JPOS_E_NOEXIST, "File was not found.");
    	   }else{
              throw je;
    	   }
        }catch(Exception e){
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
                                          e.getMessage());
        }
          
        } else {
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Illegal Mode");
        }
        break;
        
      case 103: // change graphic line spacing
        if (data.length == 0)
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        // Spacing may range from 0 to m_iDeviceGraphicRows, which is 64 after open.
        if ((data[0] < 0) || (data[0] > m_iDeviceGraphicRows)) {
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        }
        // The value is always stored. If a graphic window exists, it is also applied at once, to
        // the current window when that is graphic, otherwise to the window at
        // m_iGraphicWindowNumber unless that is -1.
        m_iGraphicLineSpacing = data[0];
        if (m_bGraphicWindowCreated) {
          if (m_DisplayWindow[m_iCurrentWindow] instanceof GraphicWindow) {
            ((GraphicWindow)m_DisplayWindow[m_iCurrentWindow]).setLineSpacing(m_iGraphicLineSpacing);
						} else {
							if (m_iGraphicWindowNumber != -1)
        	    ((GraphicWindow)m_DisplayWindow[m_iGraphicWindowNumber]).setLineSpacing(m_iGraphicLineSpacing);
					}
        }
        break;

      case 104: // change graphic font
        if (data.length == 0)
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        // Only the values 8 and 6 are accepted. They are stored and then applied the same way as
        // the line spacing in case 103.
        if ((data[0] != 8) && (data[0] != 6)) {
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
        }
        m_iGraphicFont = data[0];
        if (m_bGraphicWindowCreated) {
          if (m_DisplayWindow[m_iCurrentWindow] instanceof GraphicWindow) {
            ((GraphicWindow)m_DisplayWindow[m_iCurrentWindow]).setFont(m_iGraphicFont);
          } else {
            if (m_iGraphicWindowNumber != -1)
              ((GraphicWindow)m_DisplayWindow[m_iGraphicWindowNumber]).setFont(m_iGraphicFont);
          }
        }
        break;
        
      case 105: // read whether the current window is a graphic window
        // The answer is written back into data[0]: 1 for a graphic window, 0 otherwise.
        if(m_DisplayWindow[m_iCurrentWindow] instanceof GraphicWindow){
          data[0] = 1;
        } else {
          data[0] = 0;
        }
        break;

      case 106: // switch transparent mode
        // 20 turns transparent mode off and 21 turns it on; the mode cannot be changed once a
        // graphic window exists.
        if ((data[0] != 20) && (data[0] != 21)) {
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7002);
				}
        if (m_bGraphicWindowCreated) {
          throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Illegal Mode");
        }
				if (data[0] == 20)
					bTransparentMode = false;
				else
					bTransparentMode = true;
        break;

      default:
        // Any other command code is handled by the base service.
        super.directIO(command, data, obj);
    }
  }

	/**
	 * The window number is ignored; the same delete-viewport command is always returned.
	 */
	public byte[] deleteWindowCommand(int window)
	{
		return DisplayCommand.DELETE_VIEWPORT;
	}

	/**
	 * A graphic window supplies its own selection bytes. For a text window, the graphic window's
	 * bytes (built with false) come first, then delete-viewport, then, for windows other than 0, a
	 * create-viewport with 1-based inclusive bounds. For example x=2, y=1, xlen=10, ylen=2 gives
	 * bounds 3, 2, 12, 3. Window 0 gets only the delete, so it covers the whole screen.
	 */
	public byte[] selectWindowCommand(int window, int x, int y, int xlen, int ylen)
	{
		byte[] output          = new byte[0];

	// Holding m_SelectWindowLock keeps the graphic-or-text choice and the command built from it
	// consistent between threads that call this method.
	synchronized(m_SelectWindowLock) {
		if(m_DisplayWindow[window] instanceof GraphicWindow) {
			return ((GraphicWindow)m_DisplayWindow[window]).selectWindowCommand(window, true);
		} else {
		  byte[] graphic_delete = new byte[0];
			if(m_iGraphicWindowNumber != -1)
				graphic_delete = ((GraphicWindow)m_DisplayWindow[m_iGraphicWindowNumber]).selectWindowCommand(window, false);

			byte[] deleteWindow = DisplayCommand.DELETE_VIEWPORT;
		  if(window != 0) {
				// Cloned so the shared constant array is not overwritten by the bounds.
				byte[] createWindow = DisplayCommand.CREATE_VIEWPORT.clone();
				createWindow[4] =  (byte)(x+1);
				createWindow[5] =  (byte)(y+1);
				createWindow[6] =  (byte)(x+xlen);
				createWindow[7] =  (byte)(y+ylen);
        deleteWindow = ByteData.jointByte(deleteWindow, createWindow);
      }
      output = ByteData.jointByte(graphic_delete, deleteWindow);
    }
  }
		return output;
	}

	public byte[] clearWindowCommand()
	{
    return DisplayCommand.CLEAR;
  }
  
	/**
	 * Builds the same viewport as selectWindowCommand but adds vertical scrolling after
	 * create-viewport. It always appends a cursor move to the window's top-left corner, 1-based at
	 * (x+1, y+1), even for window 0.
	 */
	public byte[] getWindowCommand(int window, int x, int y, int xlen, int ylen){
		byte[] output          = new byte[0];
		byte[] deleteWindow = DisplayCommand.DELETE_VIEWPORT;
		if(window != 0) {
			byte[] createWindow = DisplayCommand.CREATE_VIEWPORT.clone();
			createWindow[4] =  (byte)(x+1);
			createWindow[5] =  (byte)(y+1);
			createWindow[6] =  (byte)(x+xlen);
			createWindow[7] =  (byte)(y+ylen);
			byte[] roll = DisplayCommand.SCROLL_VERTICAL;
			byte[] roll_window = ByteData.jointByte(createWindow, roll);
			deleteWindow = ByteData.jointByte(deleteWindow, roll_window);
		}
		byte[] cursor_move =  DisplayCommand.MOVE.clone();
		cursor_move[2] = (byte)(x+1);
		cursor_move[3] = (byte)(y+1);
		output = ByteData.jointByte(deleteWindow, cursor_move);
		return output;
	}
	

}
