/*
 * Contract that each reader model's Info class fills with constant answers. It covers capability
 * flags, the power-reporting mode, device name and description, the hook object to register, and
 * start and end sentinel strings for four track slots. The shown models return empty strings for
 * slots they leave unused.
 */
package jp.co.calvanor.jpos180.msr.util;

import jp.co.calvanor.jposcommon.hook.KeylockMSRRegister;

public interface	MSRInfo
{
	public boolean getCapISO();
	public boolean getCapJISOne();
	public boolean getCapJISTwo();
	public boolean getCapTransmitSentinels();

	public int getCapPowerReporting();

	public String getPhysicalDeviceDescription();
	public String getPhysicalDeviceName();

	public KeylockMSRRegister getMSRRegisterObject();
	
	public String getMSRTrack1StartSentinel();
	public String getMSRTrack2StartSentinel();
	public String getMSRTrack3StartSentinel();
	public String getMSRTrack4StartSentinel();
	public String getMSRTrack1EndSentinel();
	public String getMSRTrack2EndSentinel();
	public String getMSRTrack3EndSentinel();
	public String getMSRTrack4EndSentinel();
}
