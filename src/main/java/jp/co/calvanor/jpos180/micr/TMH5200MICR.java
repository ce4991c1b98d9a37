/*
 * TM-H5200 MICR service that reuses the TM-H5000II setup but sets DLE DC4 support and
 * m_bInsertionWithError to true in its constructor, so they are on whatever the ROM version.
 */
package jp.co.calvanor.jpos180.micr;

public class TMH5200MICR extends TMH50002MICR
{
    public TMH5200MICR()
    {
        m_iDeviceServiceVersion         = 1008103;
        m_strDeviceServiceDescription   = "TM-H5200 MICR JavaPOS Service Driver, Copyright(c) EXAMPLE CORPORATION 2000-2004";
        m_strPhysicalDeviceDescription  = "EXAMPLE TM-H5200 MICR";
        m_strPhysicalDeviceName         = "TM-H5200";
        
        m_bInsertionWithError           = true;
        m_bSupportDLE_DC4               = true;
    }
}
