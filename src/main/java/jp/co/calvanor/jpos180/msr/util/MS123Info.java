/*
 * Fixed description of this reader model: capability flags, name and description text, sentinel
 * strings for four track slots, and a factory that returns a new MS123Hook on every call.
 */
package jp.co.calvanor.jpos180.msr.util;

import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;

import jpos.JposConst;

public class MS123Info implements MSRInfo, JposConst
{
	public boolean getCapISO() {
		return true;
	}

	public boolean getCapJISOne() {
		return true;
	}

	/**
	 * JIS-II is reported as unsupported, unlike the 112 models.
	 */
	public boolean getCapJISTwo() {
		return false;
	}

	public boolean getCapTransmitSentinels() {
		return true;
	}

	public int getCapPowerReporting() {
		return JPOS_PR_NONE;
	}

	public KeylockMSRRegister getMSRRegisterObject() {
		return new MS123Hook();
	}

	public String getPhysicalDeviceDescription() {
		return "EPSON DM-MS-123 MSR";
	}

	public String getPhysicalDeviceName() {
		return "DM-MS-123";
	}

	public String getMSRTrack1StartSentinel() {
		return "%";
	}

	public String getMSRTrack2StartSentinel() {
		return ";";
	}

	public String getMSRTrack3StartSentinel() {
		return "+";
	}

	/**
	 * Track 4 reports no sentinels, while track 3 carries '+' and '?', matching the third slot
	 * MS123Hook fills.
	 */
	public String getMSRTrack4StartSentinel() {
		return "";
	}

	public String getMSRTrack1EndSentinel() {
		return "?";
	}

	public String getMSRTrack2EndSentinel() {
		return "?";
	}

	public String getMSRTrack3EndSentinel() {
		return "?";
	}

	public String getMSRTrack4EndSentinel() {
		return "";
	}

}
