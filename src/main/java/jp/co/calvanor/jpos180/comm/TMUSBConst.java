/*
 * Integer codes shared by the USB comm classes for flow-control settings, power states and the
 * line identifier sent in line-status events.
 */
package jp.co.calvanor.jpos180.comm;

/**
 * TMUSBクラス定数定義クラス
 * 
 */
interface TMUSBConst
{
    static final int TMUSB_FLOW_ENABLE          = 0;
    static final int TMUSB_FLOW_DISABLE         = 1;
    
    static final int TMUSB_POWER_ON             = 1;
    static final int TMUSB_POWER_OFF            = 2;
    static final int TMUSB_POWER_OFFLINE        = 3;

    static final int USB_LINE                   = 4;
}
