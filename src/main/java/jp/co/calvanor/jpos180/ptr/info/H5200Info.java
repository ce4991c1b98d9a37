/*
 * An H5000II variant that keeps the DLE DC4 power-mode settings, type 2, whatever the ROM version.
 */
package jp.co.calvanor.jpos180.ptr.info;

/**
 * H5200用のプリンタ情報を提供するクラス
 */
public class H5200Info extends H5000IIInfo {

	protected H5200Info(){

		m_bSetPowerMode = false;
		m_bSupportDLE_DC4 = true;
		m_iPowerModeSettingType = 2;
	}

	/**
	 * Empty so the constructor values stay.
	 */
	protected void analyzeRomVersion(){
	}

}
