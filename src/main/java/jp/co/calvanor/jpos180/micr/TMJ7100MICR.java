/*
 * Reuses the parent service, changing only the descriptions and forcing DLE_DC4 support on, so
 * auto-eject then depends on port type alone.
 */
package jp.co.calvanor.jpos180.micr;

public class TMJ7100MICR
    extends TMJ7000MICR
{

    public TMJ7100MICR()
    {
        m_iDeviceServiceVersion = 1008103;
        m_strDeviceServiceDescription = "TM-J7100 MICR JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 2002-2004";
        m_strPhysicalDeviceDescription = "EPSON TM-J7100 MICR";
        m_strPhysicalDeviceName = "";
        m_bSupportDLE_DC4 = true;
    }
}
