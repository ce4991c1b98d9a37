/*
 * U220 variant whose limit tuning derives receipt characters per line, the allowed list and line
 * width from paper size (58, 70, 76) and the two-byte print control entry, falling back to 76 for
 * other sizes.
 */
package jp.co.calvanor.jpos180.ptr;

/**
* 
* TM-U220B
*/
public class U220B extends U220 {
    /**
     * コンストラクタ
     */
    public U220B() {
        m_strDeviceServiceDescription =
            "TM-U220B Printer JavaPOS Service Driver, Copyright(c) NORTHWIND LTD. 2003-2004"; //$NON-NLS-1$
        m_iDeviceServiceVersion = 1008103;
        m_strPhysicalDeviceDescription = "NORTHWIND TM-U220B Printer"; //$NON-NLS-1$
    }

    /**
     * サブクラスで行う制限値チューニング
     */
    protected void setSpecificProperties() {
        super.setSpecificProperties();
        // Control 2 gives narrower lines, e.g. 58 mm yields 23 characters, list "23,28", width
        // 141, against 25, "25,30", 150 otherwise; both tables match those U220.initVartieties
        // applies from printer info.
        if (super.m_iKanjiPrintControl == 2) {
            switch (m_iPaperSize) {
            case 58:
                m_iLineChars[0] = 23;
                m_strRecLineCharsList = "23,28";
                m_iRecLineWidth = 141;
                break;
            case 70:
                m_iLineChars[0] = 28;
                m_strRecLineCharsList = "28,34";
                m_iRecLineWidth = 171;
                break;
            case 76:
                m_iLineChars[0] = 30;
                m_strRecLineCharsList = "30,36";
                m_iRecLineWidth = 180;
                break;
            // Any other paper size is rewritten to 76 so later code sees a size consistent with
            // the layout chosen here.
            default:
                this.m_iPaperSize = 76;
                m_iLineChars[0] = 30;
                m_strRecLineCharsList = "30,36";
                m_iRecLineWidth = 180;
                break;
            }
        } else {
            switch (m_iPaperSize) {
            case 58:
                m_iLineChars[0] = 25;
                m_strRecLineCharsList = "25,30";
                m_iRecLineWidth = 150;
                break;
            case 70:
                m_iLineChars[0] = 30;
                m_strRecLineCharsList = "30,36";
                m_iRecLineWidth = 180;
                break;
            case 76:
                m_iLineChars[0] = 33;
                m_strRecLineCharsList = "33,40";
                m_iRecLineWidth = 200;
                break;
            // Same 76 fallback for the normal table, e.g. 80 becomes 76 with 33 characters and
            // width 200.
            default:
                this.m_iPaperSize = 76;
                m_iLineChars[0] = 33;
                m_strRecLineCharsList = "33,40";
                m_iRecLineWidth = 200;
                break;
            }
        }
    }
}
