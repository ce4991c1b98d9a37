/*
 * U220B variant without a paper cutter: it limits mark feed to 1 and removes cut capability and
 * the cutter command.
 */
package jp.co.calvanor.jpos180.ptr;

/**
* 
* TM-U220D
*/
public class U220D extends U220B {
    /**
     * コンストラクタ
     */
    public U220D() {
        m_strDeviceServiceDescription =
            "TM-U220D Printer JavaPOS Service Driver, Copyright(c) NORTHWIND LTD. 2003-2004"; //$NON-NLS-1$
        m_iDeviceServiceVersion = 1008103;
        m_strPhysicalDeviceDescription = "NORTHWIND TM-U220D Printer"; //$NON-NLS-1$
    }

    /**
     * サブクラスで行う制限値チューニング
     */
    protected void setCommonProperties() {
        super.setCommonProperties();
        // Replaces the 2 set by U220.setCommonProperties, matching the 1 that U220.initVartieties
        // picks when paper cut is not possible.
        if (m_bUseBM) {
            m_iCapRecMarkFeed = 1;
        }
    }

    /**
     * サブクラスで行う制限値チューニング
     */
    protected void setSpecificProperties() {
        super.setSpecificProperties();
        // カッターは非サポート
        m_bCapRecPapercut = false;
        m_iRecLinesToPaperCut = 69;
    }

    protected void setJposSetting() {
        super.setJposSetting();
        // カッターは非サポート
        m_StationSetting[0].m_SetCmd.m_strCutter = null;
    }
}
