package jp.co.calvanor.jpos180.ptr;
import java.util.StringTokenizer;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.CreateData;
import jp.co.calvanor.jpos180.ptr.util.InputControl;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.PrinterStatistics;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService18;

public abstract class BasePrinterService extends CommonService
                                         implements  POSPrinterService18,
                                                     JposConst, POSPrinterConst, EpsonExtendedConst,
                                                     PrinterInputListener,
                                                     OutputEmptyListener, OutputErrorListener,
                                                     LineStatusListener, PowerStatusListener,
                                                     InitDataListener, CommPtrConst, CommConst {

    protected InputControl m_InputControl;          // ASB Capture Class
    protected OutputToPrinter m_OutputData;         // Send to Printer Class

                                                    // Data to be kept in specification
    protected int m_iKanjiType = 0;                 // 0:SBCS  /=0:DBCS
    protected int m_iCurrentStation;

    protected StationSetting[] m_StationSetting = {null, null, null};   // Station Setting Class
    protected PrinterSetting m_PrinterSetting = new PrinterSetting();   // Printer Setting Class
    protected BasePrinterCondition m_ErrorCheck = null;                 // Error/Cancel/Invalid Check Class
    protected int m_iTransmitType = 0;              // Data sending setting parameter.
    protected PrinterStatistics m_objPrinterStat = new PrinterStatistics();

    protected boolean m_bCapRec2Color = false;           // CapLineColor
    protected boolean m_bCapSlp2Color = false;           // CapSlpLineColor
    protected boolean m_bCapSlpBothSidesPrint = false;   // CapSlpBothSidesPrint
    protected int m_iMapMode = 0;
    protected int m_iRecLinesToPaperCut = 0;
    protected int m_iSlpPrintSide = 0;

                                                    // ASB Status
    protected int m_iASB = 0;
    protected boolean m_bOnMechanical = false;
    protected boolean m_bOnCutter = false;
    protected boolean m_bOnSelectSlp = false;
    protected boolean m_bOnSlpPrint = false;
    protected boolean m_bOnSlpTOF = false;
    protected boolean m_bOnSlpBOF = false;
    protected boolean m_bPowerOff = false;

    protected int m_iCodePage = 0;
    protected boolean m_bHalfToon = false;
    protected int[] m_iCurrentColorMode = {0, 0, 0};
    protected int m_iColorMode = 0xFF0000;
    protected int m_iColor1Threshold = 75;
    protected int m_iColor2Threshold = 0;
    protected int m_iColorFilter = 0;

    protected boolean m_bUsedNVRAM = false;         // Set Capability
    protected String[] m_strSupportSymbology = {"", "", ""};
    protected int m_iCode128Type = 0;
    protected byte[] m_baBarCodeData = new byte[0];

    protected boolean m_bEjectingSlip = false;
    protected int m_iSerialPowerWait = 0;


    protected void runCheckHealth(int level) throws JposException {
        ByteArray ba;
        if (level == JPOS_CH_EXTERNAL) {
            ba = new ByteArray("External HCheck !!");
        }
        else {
            ba = new ByteArray("Interactive HCheck !!");
        }
        ba.append((byte)0x0a);
        ba.append("EPSON JavaPOS ADK Version 1.8");
        ba.append((byte)0x0a);
        ba.append("DeviceServiceVersion=");

        ba.append(new Integer(m_iDeviceServiceVersion).toString());
        ba.append((byte)0x0a);
        ba.append("PhysicalDeviceName=");
        ba.append(m_strPhysicalDeviceName);
        ba.append((byte)0x0a);
        ba.append((byte)0x0a);


        int iStation = m_iCurrentStation;
        if ((iStation & (PTR_S_JOURNAL | PTR_S_RECEIPT | PTR_S_SLIP)) == 0) {
            iStation = PTR_S_RECEIPT;
        }
        int iIndex = m_PrinterSetting.getStationIndex(iStation);

        TransmitInfo[] tii = {getTransmitInfo(iIndex)};
        tii[0].setMustFeed(true);
        tii[0].setRotate180(false);
        dataOutput(new OutputInfo(iStation, ba.getBytes(), m_iTransmitType,
                                  tii, false, false, true, true));

        CreateData cd = new CreateData(m_StationSetting[iIndex]);
        cd.setProperties(m_iCodePage, m_iMapMode, m_StationSetting[iIndex].getCanCR(),
                         m_iRecLinesToPaperCut, false);
        String str;
        try {
            str = new String(ba.getBytes(), "");
        } catch (Exception e) {
            str = new String(ba.getBytes());
        }
        cd.create(str, m_iKanjiType != 0);

        m_objPrinterStat.setForPrintMethod(iStation, cd);

    }

    protected void actionDirectIO(int command, int[] data, Object object)
    throws JposException {
        switch (command) {
            case 100:     // Received Data printing
                if (object == null) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
                }
                if (object instanceof byte[]) {
                    OutputInfo ofi = new OutputInfo(0x00, (byte[])object, 0, null,
                                                    false, false, true, false);
                    ofi.setSelectDevice(false);
                    dataOutput(ofi);
                }
                else {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
                }
                break;
            case 101:     // Received Data Initialize
                if (object == null) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
                }
                if (object instanceof byte[]) {
                    OutputInfo ofi = new OutputInfo(0x00, (byte[])object, 0, null,
                                                    false, true, false, false);
                    ofi.setSelectDevice(false);
                    dataOutput(ofi);
                    m_OutputData.initializePrinter();
                }
                else {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
                }
                break;
            // Commands not supported by this service
            case 110:
            case 120:
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 301:
            case 500:
            case 900:
            case 1000:
            case 1100:
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);

            case 111:     // Halftone printing
                int cap = 3;
                if (! m_bCapRec2Color) {
                    cap = 1;
                }
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] > cap || data[0] < 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }
                if ((data[0] & 1) == 1) {
                    m_bHalfToon = true;
                }
                else {
                    m_bHalfToon = false;
                }

                break;
            case 112:     // Change the RGB ColorMode
                if (! m_bCapRec2Color) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] != 0xFF0000 && data[0] != 0x00FF00 && data[0] != 0x0000FF){
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                m_iColorMode = data[0];
                if (m_iCurrentColorMode[0] != 0) {
                    m_iCurrentColorMode[0] = data[0];
                }
                if (m_bCapSlp2Color && m_iCurrentColorMode[2] != 0) {
                    m_iCurrentColorMode[2] = data[0];
                }

                break;
            case 113:     // Set 1st color threshold value
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] < -255 || data[0] > 255) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                m_iColor1Threshold = data[0];

                break;
            case 114:     // Set 2nd color threshold value
                if (! m_bCapRec2Color) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] < -255 || data[0] > 255) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                m_iColor2Threshold = data[0];

                break;
            case 115:     // Set ColorFilter value
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] < 0 || data[0] > 3) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                m_iColorFilter = data[0];

                break;
            case 116:     // Delete NV Bitmap Setting
                if (m_bUsedNVRAM == false) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }

                deleteNVImage(data[0]);
                m_objPrinterStat.setNVWriteCount(1);
                m_PrinterSetting.m_ImageControl.deleteKeyCode(data[0]);

                // Indices into m_StationSetting and the matching stations for setBitmap
                int iTempStation[] = {0, 2};
                int iStationBmp[] = {PTR_S_RECEIPT, PTR_S_SLIP};
                for (int i = 0; i < iTempStation.length; i++) {
                    if (m_StationSetting[iTempStation[i]] != null) {
                        for (int j = 0; j < m_StationSetting[iTempStation[i]].m_SetCmd.m_iTempBmpInfoNum; j++) {
                            if (m_StationSetting[iTempStation[i]].m_SetCmd.m_BitmapInfo[j] != null) {
                                if ((m_StationSetting[iTempStation[i]].m_SetCmd.m_BitmapInfo[j].m_iKeyCode != -1) &&
                                   (data[0] == -1 ||
                                    data[0] == m_StationSetting[iTempStation[i]].m_SetCmd.m_BitmapInfo[j].m_iKeyCode)) {
                                    try {

                                        setBitmap((j + 1), iStationBmp[i],
                                                  "", -11, -1);
                                    } catch (Exception ex) {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 121:     // Change printing side for Slip
                if (! m_bCapSlpBothSidesPrint) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }
                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }

                if (data[0] == 0) {             // Front
                    changePrintSide(1);
                }
                else if (data[0] == 1) {        // Back
                    changePrintSide(2);
                }
                else {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                break;
            case 300:     // Recover from cutter or mechanical error
                if (m_InputControl != null) {
                    if ((m_InputControl.getASBData() & 0xc0000) == 0) {
                        return;
                    }
                }
                else {
                    if (! (m_bOnCutter | m_bOnMechanical)) {
                        return;
                    }
                }

                byte[] ba;
                if (m_iPortType != 2) {
                    ba = new byte[0];
                }
                else {
                    ByteArray ba2= new ByteArray();
                    ba2.append("");
                    ba = ba2.getBytes();
                }
                dataOutput(new OutputInfo(0x00, ba, 0, null,
                                          false, true, false, true));
                long cur = System.currentTimeMillis();
                while ((m_iASB & 0xc0000) != 0) {
                    if (System.currentTimeMillis() - cur >= 5000L)
                    {
                        break;
                    }
                }
                if ((m_iASB & 0xc0000) != 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1010);
                }
                m_OutputData.initializePrinter();
                break;
            case 800:     // Set Code128 type
                boolean blnExist = false;

                for (int i = 0; i < m_strSupportSymbology.length; i++) {
                    if (m_strSupportSymbology[i] != null) {
                        if (m_strSupportSymbology[i].indexOf(Integer.toString(110)) != -1) {
                            blnExist = true;
                        }
                    }
                }

                if (blnExist == false) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }

                if (data == null || data.length == 0) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }
                if (data[0] < 0 || data[0] > 2) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
                }

                m_iCode128Type = data[0];
                break;
            case 801:     // Set additional barcode data
                blnExist = false;

                for (int i = 0; i < m_strSupportSymbology.length; i++) {
                    if (m_strSupportSymbology[i] != null) {
                        if (m_strSupportSymbology[i].indexOf(Integer.toString(201)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(202)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(501)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(502)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(503)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(504)) != -1 ||
                            m_strSupportSymbology[i].indexOf(Integer.toString(505)) != -1) {
                            blnExist = true;
                        }
                    }
                }

                if (blnExist == false) {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
                }

                if (object != null && object instanceof byte[]) {
                    m_baBarCodeData = (byte[]) object;
                }
                else {
                    throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
                }
                break;
            default:       // Unknown command
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
        }
    }

    protected void actualBeginInsertion(int iTimeout) throws JposException {
        boolean blnIgnoreFlag = true;

        long cur = System.currentTimeMillis();
        do {
            waitSerialPowerON(m_iSerialPowerWait, true);

            if (m_bOnSlpTOF) {
                blnIgnoreFlag = false;
                break;
            }

            int[] error = new int[1];
            String[] desc = {new String()};
            int ret = m_ErrorCheck.checkError(m_iCurrentStation, error, desc, 1);
            if (ret != 0) {
                throw JposExceptionEx.getObject(ret, error[0], desc[0]);
            }
            sleep(10);
        } while ((System.currentTimeMillis() - cur < iTimeout) ||
                  iTimeout == JPOS_FOREVER);

        if (blnIgnoreFlag) {
            throw JposExceptionEx.getObject(JPOS_E_TIMEOUT, "The specified time has elapsed " +
                                            "without the form being properly inserted.");
        }
    }

    protected void actualBeginRemoval(int iTimeout) throws JposException {
        if (m_bOnSlpPrint) {
            byte[] ba = new byte[0];
            OutputInfo ofi = new OutputInfo(0x00, ba, 0, null,
                                            false, false, true, true);
            m_bEjectingSlip = true;
            try {
                dataOutput(ofi);
            } catch (JposException ex) {
                m_bEjectingSlip = false;
                throw ex;
            }
        }
        
        waitForRemoval(iTimeout);
    }

    protected void actualChangePrintSide(int iSide) throws JposException {
        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
    }

    public void setSlipPositioningFlag(boolean blnflg) {
        return;
    }

    public void setScanning(boolean pscan) { }

    public void setSlipConfigration(int slip) { }

    public void setSlipNeedFeed(boolean blnflg) { }

    protected void checkSlipPaperForInsertion() throws JposException {
        if (! (m_bOnSelectSlp | (m_bOnSlpTOF & m_bOnSlpBOF))) {
            throw JposExceptionEx.getObject(JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY, 
                                            "A form is not inserted in the slip station.");
        }

        if (m_bOnSelectSlp & m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        }
    }

    protected void actualEndInsertion() throws JposException {


        if (!m_bOnSelectSlp && !m_bOnSlpPrint) {
            ByteArray ba = new ByteArray("");

            try {
                TransmitInfo[] tii = {new TransmitInfo()};
                tii[0].setMustFeed(true);
                dataOutput(new OutputInfo(0x00, ba.getBytes(), 0,
                                          tii, false, false, true, true));
            } catch (JposException ex) {
                int[] iError = new int[1];
                String[] strError = {new String()};
                int iRet = m_ErrorCheck.checkError(
                                            m_iCurrentStation, iError, strError, 1);
                if (iRet != 0) {
                    throw JposExceptionEx.getObject(iRet, iError[0], strError[0]);
                }

                throw ex;
            }
        }

        int iRet = checkSlipForm();
        if (iRet != 0) {
            cancelInsertMode();

            int[] iError = new int[1];
            String[] strError = {new String()};
            int iErrorPrm = m_ErrorCheck.checkError(
                                                m_iCurrentStation, iError, strError, 1);

            switch (iRet) {
                case 1:
                    throw JposExceptionEx.getObject(JPOS_E_EXTENDED,
                                                    JPOS_EPTR_SLP_EMPTY,
                                                    "A form is not inserted in the slip station.");
                default:
                    if (m_bPowerOff) {
                        throw JposExceptionEx.getObject(JPOS_E_OFFLINE,
                                                        "The device is busy or off-line.");
                    }
                    if ((iRet == 2) && (iErrorPrm != 0)) {
                        throw JposExceptionEx.getObject(iErrorPrm,
                                                        iError[0], strError[0]);
                    }
                    throw JposExceptionEx.getObject(JPOS_E_EXTENDED,
                                                    JPOS_EPTR_SLP_EMPTY,
                                                    "A form is not inserted in the slip station.");
            }
        }

        m_iSlpPrintSide = 1;
    }

    protected void cancelInsertMode() {
        ByteArray ba = new ByteArray("");
        try {
            dataOutput(new OutputInfo(0x00, ba.getBytes(), 0,
                                      null, false, false, false, true));
        } catch (JposException ex) { }
    }

    protected int checkSlipForm() throws JposException {
        int iReturn = -1;

        long cur = System.currentTimeMillis();
        do {
            if (m_bOnSlpPrint) {
                iReturn = 0;
                break;
            }
            if (! (m_bOnSlpTOF & m_bOnSlpBOF)) {
                iReturn = 1;
                break;
            }

            if (m_bPowerOff) {
                int[] iError = new int[1];
                String[] strError = {new String()};
                int iErrorPrm = m_ErrorCheck.checkError(
                                            m_iCurrentStation, iError, strError, 1);
                if (iErrorPrm != 0) {
                    throw JposExceptionEx.getObject(iErrorPrm, iError[0],
                                                    strError[0]);
                }
                else {
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE, "The device is busy or off-line.");
                }
            }

            // Slip back side status bit
            if ((m_InputControl.getASBData() & 0x8000000) ==
                                                    0x8000000) {
                iReturn = 2;
                break;
            }
            sleep(10);
        } while (System.currentTimeMillis() - cur < 10000);

        return iReturn;
    }

    protected void checkSlipPaperForRemoval() throws JposException {
        if (m_bOnSelectSlp & m_bOnSlpPrint) {
            throw JposExceptionEx.getObject(JPOS_E_EXTENDED,
                                            JPOS_EPTR_SLP_FORM,
                                            "The device was taken out of removal mode while a form was still present.");
        }
    }

    protected void actualEndRemoval() throws JposException {
        if (m_bOnSelectSlp) {
            ByteArray ba = new ByteArray("");
            try {
                dataOutput(new OutputInfo(0x00, ba.getBytes(), 0,
                                          null, false, false, false, true));
            } catch (JposException ex) {
                throw JposExceptionEx.getObject(JPOS_E_EXTENDED,
                                                JPOS_EPTR_SLP_FORM,
                                                "The device was taken out of removal mode while a form was still present.");
            }
            throw JposExceptionEx.getObject(JPOS_E_EXTENDED,
                                            JPOS_EPTR_SLP_FORM,
                                            "The device was taken out of removal mode while a form was still present.");
        }
    }

    protected void actualMarkFeed(int iType) throws JposException {
        switch (iType) {
            default:
                return;
        }
    }

    protected void checkSymbology(int iStation, int iSymbology)
    throws JposException {
        switch (iSymbology) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 131:
            case 132:
            case 201:
            case 202:
            case 501:
                break;
            default:
                if (iSymbology > 501 && iSymbology <= 505) {
                    break;
                }
                else
                    throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7003);
        }

        // Parsed Code128 is checked as Code128
        if (iSymbology == 123) {
            iSymbology = 110;
        }

        StringTokenizer st = new StringTokenizer(m_strSupportSymbology[iStation], ",");
        boolean blnExist = false;
        while (st.hasMoreTokens()) {
            if (st.nextToken().trim().equals(Integer.toString(iSymbology))) {
                blnExist = true;
                break;
            }
        }
        if (blnExist == false) {
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);
        }
    }
}
