/*
 * TM-H5000II MICR service: the constructor sets its version and descriptions, and before the base
 * setup it turns on DLE DC4 support and m_bInsertionWithError when the printer ROM version is 68
 * or higher.
 */
package jp.co.calvanor.jpos180.micr;

public class TMH50002MICR extends BaseMICRService
{
    public TMH50002MICR()
    {
        m_iDeviceServiceVersion         = 1008103;
        m_strDeviceServiceDescription   = "TM-H5000II MICR JavaPOS Service Driver, Copyright(c) EXAMPLE CORPORATION 1999-2004";
        m_strPhysicalDeviceDescription  = "EXAMPLE TM-H5000II MICR";
        m_strPhysicalDeviceName         = "TM-H5000II";
    }

    protected void initVartieties()
    {
        // A flag that is already true stays true, so this check can only switch it on.
        if( ! m_bSupportDLE_DC4 && m_PrinterInfo.getRomVersion() >= 68 )
        {
            m_bSupportDLE_DC4 = true;
        }
        
        //  Insertion Without Error check
        if( !m_bInsertionWithError && 
            m_PrinterInfo.getRomVersion() >= 68 
          )
        {
            m_bInsertionWithError = true;
        }

        super.initVartieties();        
    }
}
