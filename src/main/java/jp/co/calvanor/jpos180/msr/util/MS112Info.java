/*
 * Fixed description of this reader model: capability flags, device name and description, the
 * sentinel strings to report, and a factory for its hook. Each getMSRRegisterObject call returns a
 * new MS112Hook.
 */
package jp.co.calvanor.jpos180.msr.util;

import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;

import jpos.JposConst;

public class MS112Info implements MSRInfo, JposConst
{
	public boolean getCapISO() {
		return true;
	}

	public boolean getCapJISOne() {
		return true;
	}

	public boolean getCapJISTwo() {
		return true;
	}

	public boolean getCapTransmitSentinels() {
		return true;
	}

	public int getCapPowerReporting() {
		return JPOS_PR_NONE;
	}

	public KeylockMSRRegister getMSRRegisterObject() {
		return new MS112Hook();
	}

	public String getPhysicalDeviceDescription() {
		return "EPSON DM-MS-112 MSR";
	}

	public String getPhysicalDeviceName() {
		return "DM-MS-112";
	}

	public String getMSRTrack1StartSentinel() {
		return "%";
	}

	public String getMSRTrack2StartSentinel() {
		return ";";
	}

	/**
	 * Track 3 reports no sentinel and track 4 reports a space, matching MS112Hook, which stores
	 * its track 3 sentinels in the fourth slot.
	 */
	public String getMSRTrack3StartSentinel() {
		return "";
	}

	public String getMSRTrack4StartSentinel() {
		return " ";
	}

	public String getMSRTrack1EndSentinel() {
		return "?";
	}

	public String getMSRTrack2EndSentinel() {
		return "?";
	}

	public String getMSRTrack3EndSentinel() {
		return "";
	}

	public String getMSRTrack4EndSentinel() {
		return " ";
	}

}
