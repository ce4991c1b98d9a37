/*
 * Adds battery-status replies and a framed power/certificate message to the shared input parser.
 * Instances are shared per port name through static registries, and finished frames are passed on
 * as PrinterInputEvent objects through dataUpdateAll.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.config.JposEntry;

public class P60InputControl extends InputControl {

	//Battery Status
	protected byte[] ma_byBatteryStatus = null;

	/**
	 * Returns the single instance for a port, creating and registering it on first use.
	 * ms_vCommVector and ms_vInputVector must stay index-aligned, and every call, new or reused,
	 * bumps the instance count.
	 */
	public static synchronized InputControl instance(String strPortName, int iPortType, JposEntry jeDevice) {
		InputControl inpContCurrent = null;
		int index = ms_vCommVector.indexOf(strPortName);
		if (index == -1) {
			inpContCurrent = new P60InputControl();
			inpContCurrent.m_strPortName = strPortName;
			inpContCurrent.m_iPortType = iPortType;
			inpContCurrent.m_jposEntry = jeDevice;
			ms_vCommVector.addElement(strPortName);
			ms_vInputVector.addElement(inpContCurrent);
		} else {
			inpContCurrent = (InputControl) ms_vInputVector.elementAt(index);
		}
		inpContCurrent.m_iInstanceCnt++;
		return inpContCurrent;
	}

	protected int decodeMICRData(byte[] byData) {
		// 2 is returned for replies shorter than two bytes or starting with 0x5F. 12, the same
		// value as P60PrinterInputEvent.BATTERY, marks a battery reply whose bytes are kept for
		// getBatteryStatus.
		int iRet = 2;
		if (byData.length < 2) return iRet;
		
		if (byData[0] == 0x5F) return iRet;
		switch (byData[1]) {
			case 0x45:
				ma_byBatteryStatus = new byte[byData.length];
				System.arraycopy(byData, 0, ma_byBatteryStatus, 0, byData.length);
				iRet = 12;
				break;
			default:
				iRet = super.decodeMICRData(byData);
				break;
		}
		return iRet;
	}

	protected boolean checkPowerData(byte byData) {
		boolean bRet = true;
		PrinterInputEvent pieWork = null;
		// Frame state machine: 0x3B opens a frame, later bytes are appended, and a 0 byte closes
		// and dispatches it. Returns true while the byte belongs to an open frame, false on the
		// closing byte or outside a frame.
		if (!m_bDataFlag && byData == 0x3B) {
			ma_byData = new ByteArray(byData);
			m_bDataFlag = true;
		} else if (m_bDataFlag && byData == 0) {
			ma_byData.append(byData);
			pieWork = null;
			// A second frame byte of 0x32 selects CERTIF. Otherwise a POWER event carries the
			// pre-incremented counter, so the first power event reports 1.
			if (ma_byData.byteAt(1) == 0x32) {
				pieWork = new PrinterInputEvent(this, P60PrinterInputEvent.CERTIF, 0, 0, ma_byData.getBytes());
			} else {
				pieWork = new PrinterInputEvent(this, PrinterInputEvent.POWER, ++m_iPowerCounter, 0, ma_byData.getBytes());
			}
			dataUpdateAll(pieWork);
			m_bDataFlag = false;
			ma_byData = null;
			bRet = false;
		} else if (m_bDataFlag) {
			ma_byData.append(byData);
		} else {
			bRet = false;
		}
		return bRet;
	}

	public byte[] getBatteryStatus() {
		return ma_byBatteryStatus;
	}

}
