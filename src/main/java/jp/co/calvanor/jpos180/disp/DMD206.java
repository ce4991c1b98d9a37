/*
 * Sets up a line display service for one device model. The constructor loads inherited capability
 * and geometry fields, and the methods return byte commands for the parent service to send.
 * Command arrays come from joining DisplayCommand constants with ByteData.jointByte. Constants
 * that carry coordinates are cloned and patched first. initializeDisplay alone writes to the
 * device, via m_outputToDisplay.outputSync. Callers pass 0-based positions, which are converted to
 * the device's 1-based coordinates.
 */
package jp.co.calvanor.jpos180.disp;

import jp.co.calvanor.jpos180.disp.util.ByteData;
import jp.co.calvanor.jpos180.disp.util.DisplayCommand;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class DMD206 extends DMDisplayService {
	private final static int deviceServiceVersion= 1008103;
	private final static String physicalDeviceDescription = "EXAMPLE DM-D206 LineDisplay";
	private final static String physicalDeviceName = "DM-D206";
	private final static String deviceServiceDescription = "DM-D206 LineDisplay JavaPOS Service Driver, Copyright(c) EXAMPLE DEVICES CORPORATION 1999-2004";

	/**
	 * These assignments follow super(), so they override the parent constructor's values. The
	 * default character set 437 is listed first in m_strCharacterSetList.
	 */
	public DMD206() {
		super();
		m_iDeviceServiceVersion          = deviceServiceVersion;
		m_strPhysicalDeviceDescription   = physicalDeviceDescription;
		m_strPhysicalDeviceName          = physicalDeviceName;
		m_strDeviceServiceDescription    = deviceServiceDescription;
		m_iCapPowerReporting             = 1;
		m_bCapDescriptors                = true;
		m_iCharacterSet                  = 437;
		m_strCharacterSetList            = "437,932,850,852,860,863,866,865,858,999,1252";
		m_iCapBlink                      = 1;
		m_bCapBrightness                 = true;
		m_iCapCharacterSet               = 10;
		m_bCapHMarquee                   = true;
		m_bCapICharWait                  = true;
		m_bCapVMarquee                   = false;
		m_iFlowControl                   = 2;
		m_sBrightnesList = new int[5];
		m_sBrightnesList[0]				= 0;
		m_sBrightnesList[1]			    = 20;
		m_sBrightnesList[2]			    = 40;
		m_sBrightnesList[3]			    = 60;
		m_sBrightnesList[4]			    = 100;
        m_iDeviceRows					= 2;
		m_iDeviceColumns				= 20;
		m_iDeviceWindows				= 4;
		m_iDeviceDescriptors			= 20;
		m_iGlyphHeight					= 7;
		m_iGlyphWidth					= 5;
		m_iMaxGlyphCount_B				= 95;
		m_iDefFontSize					= 6;
	}
	public synchronized void open(String logicalName, EventCallbacks eventCallbacks)
			throws JposException {
		super.open(logicalName, eventCallbacks);
	}

	protected void initializeDisplay() throws JposException {
		byte[] tmp = new byte[0];
		// Discards the empty array from the line above. INIT, vertical scroll and cursor clear are
		// concatenated and sent in one synchronous write.
		tmp = DisplayCommand.INIT;
		tmp = ByteData.jointByte(tmp,DisplayCommand.SCROLL_VERTICAL);
		tmp = ByteData.jointByte(tmp,DisplayCommand.CLEAR_CURSOR);
		m_outputToDisplay.outputSync(tmp);
	}

	/**
	 * The window argument is not used; every window is deleted with identical DELETE_VIEWPORT
	 * bytes.
	 */
	protected byte[] deleteWindowCommand(int window){
		byte[] result = new byte[0];
		result = DisplayCommand.DELETE_VIEWPORT;
		return result;
	}

	// viewport corners are sent 1-based
	protected byte[] selectWindowCommand(int window,int posX,int posY,int columns,int rows){
		byte[]    buf;
		byte[] result = new byte[0];
		result = DisplayCommand.DELETE_VIEWPORT;
		// Window 0 returns just DELETE_VIEWPORT; for any other window a fresh viewport is defined
		// after the delete.
		if(window!=0){
			// Cloning keeps the shared CREATE_VIEWPORT array intact while its corner bytes are
			// set.
			buf = DisplayCommand.CREATE_VIEWPORT.clone();
			buf[4] = (byte)(posX+1);
			buf[5] = (byte)(posY+1);
			// The right and bottom edges are inclusive and 1-based, so they equal start plus size.
			// For example, posY 0 with 2 rows gives top 1 and bottom 2.
			buf[6] = (byte)(posX+columns);
			buf[7] = (byte)(posY+rows);
			result = ByteData.jointByte(result,buf);
		}
		return result;
	}

	protected byte[] clearWindowCommand(){
		return DisplayCommand.CLEAR;
	}

	/**
	 * Produces the selectWindowCommand sequence plus vertical scroll after the viewport. A cursor
	 * move is then added for all windows, including window 0.
	 */
	protected byte[] getWindowCommand(int window,int posX,int posY,int columns,int rows){
		byte[]    buf1;
		byte[]    buf2;
		byte[] result = new byte[0];
		result = DisplayCommand.DELETE_VIEWPORT;
		if(window !=0){
			buf1 = DisplayCommand.CREATE_VIEWPORT.clone();
			buf1[4] = (byte)(posX+1);
			buf1[5] = (byte)(posY+1);
			buf1[6] = (byte)(posX+columns);
			buf1[7] = (byte)(posY+rows);
			buf1 = ByteData.jointByte(buf1,DisplayCommand.SCROLL_VERTICAL);
			result = ByteData.jointByte(result,buf1);
		}
		buf2 = DisplayCommand.MOVE.clone();
		// The cursor goes to the 1-based top-left corner of the window; for example, posX 10 and
		// posY 1 give column 11, row 2.
		buf2[2] = (byte)(posX + 1);
		buf2[3] = (byte)(posY + 1);
		result = ByteData.jointByte(result,buf2);
		return result;
	}
}
