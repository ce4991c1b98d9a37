/*
 * Service for a model derived straight from U210: it adds cover sensor capability, chooses the
 * character set list, default set and code page from the printer's kanji type, and accepts direct
 * IO command 500 before handing other commands to the parent.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

/**
 * 
 * TM-U230
 */
public class U230 extends U210 {

    /**
     * コンストラクタ
     */
    public U230() {
        m_strDeviceServiceDescription = "TM-U230 Printer JavaPOS Service Driver, Copyright(c) NORTHWIND LTD. 2000-2004"; //$NON-NLS-1$
        m_iDeviceServiceVersion = 1008103;
        m_strPhysicalDeviceDescription = "NORTHWIND TM-U230 Printer"; //$NON-NLS-1$
    }
    
    protected void setCommonProperties() {
        super.setCommonProperties();
        // カバーセンサ
        m_bCapCoverSensor = true;
    }
    
    /**
     * サブクラスで行う Variety 系プロパティの設定
     * 
     * @throws JposException
     */
    protected void initVartieties() throws JposException {

        // Kanji設定
        m_iKanjiType = m_PrinterInfo.getKanjiType();

        // CharacterSetの設定
        switch (m_iKanjiType) {
        // Kanji type 0 offers single-byte sets only; types 1 to 3 add 932, 936 or 950 and make it
        // the default, with code pages 6, 7 and 8.
        case 0:
            m_strCharacterSetList = "437,850,858,860,863,865";
            m_iCapCharacterSet = 998;
            m_iCharacterSet = 437;
            m_iCodePage = 0;
            break;

        case 1:
            m_strCharacterSetList = "437,850,858,860,863,865,932";
            m_iCapCharacterSet = 11;
            m_iCharacterSet = 932;
            m_iCodePage = 6;
            break;

        case 2:
            m_strCharacterSetList = "437,850,858,860,863,865,936";
            m_iCapCharacterSet = 11;
            m_iCharacterSet = 936;
            m_iCodePage = 7;
            break;

        case 3:
            m_strCharacterSetList = "437,850,858,860,863,865,950";
            m_iCapCharacterSet = 11;
            m_iCharacterSet = 950;
            m_iCodePage = 8;
            break;

        // Unknown types keep earlier values, and those are still pushed to the printer setting
        // below.
        default:
            break;
        }
        m_PrinterSetting.setCharacterSet(m_iCharacterSet);

    }

    /**
     * U230 固有のDirectIOコマンド
     * 
     * @throws JposException
     */
    public synchronized void directIO(int directIOCommand, int[] pData, Object pStringData) throws JposException {
        checkOpenClaimEnable();

        switch (directIOCommand) {
        case 500:
            ByteArray cmd = new ByteArray("\u001dVb");
            // pData must hold exactly one element; null, empty or longer arrays fail with error
            // 106/7002, as does a value outside 0..255, so {10} is sent and {256} is rejected.
            if (pData == null || pData.length == 0 || pData.length != 1) {
                throw JposExceptionEx.getObject(106, 7002);
            }
            else if (0 <= pData[0] && pData[0] <= 255) {
                cmd.append(pData[0]);
            } else {
                throw JposExceptionEx.getObject(106, 7002);
            }
            // Goes to station 0 with must-feed set; the fifth argument is false regardless of the
            // async setting, where U220.actualMarkFeed passes m_bAsyncMode.
            TransmitInfo[] ti = { getTransmitInfo(0) };
            ti[0].setMustFeed(true);
            dataOutput(new OutputInfo(2, cmd.getBytes(), m_iTransmitType, ti, false, false, true, true));
            break;
        default:
            super.directIO(directIOCommand, pData, pStringData);
            break;
        }
    }
}
