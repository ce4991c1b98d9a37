/*
 * U220 variant whose tuning fixes a 30-character, 180-wide receipt line for any paper size when
 * two-byte print control is 2.
 */
package jp.co.calvanor.jpos180.ptr;

/**
* 
* TM-U220A
*/
public class U220A extends U220 {
    
    /**
     * コンストラクタ
     */
    public U220A() {
        m_strDeviceServiceDescription = "TM-U220A Printer JavaPOS Service Driver, Copyright(c) NORTHWIND LTD. 2003-2004"; //$NON-NLS-1$
        m_iDeviceServiceVersion = 1008103;
        m_strPhysicalDeviceDescription = "NORTHWIND TM-U220A Printer"; //$NON-NLS-1$
    }

   /**
    * サブクラスで行う制限値チューニング
    */
    protected void setSpecificProperties() {
        super.setSpecificProperties();
        // Runs after parent tuning so it overrides it; the value is 0 when SetUpTwoByteCharacter
        // is absent or not a number.
        if (super.m_iKanjiPrintControl == 2){
            m_iLineChars[0] = 30;
            m_strRecLineCharsList = "30,36";
            m_iRecLineWidth = 180;
        }
    }
}
