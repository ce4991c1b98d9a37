/*
 * Status evaluation for a label printer with a peeler that uses only the receipt station. setASB
 * clears the slip flags left by the base decoding and reads the label removal, taken sensor and
 * feed wait bits, and checkError ranks the flags into one status, extended code and message. Jam
 * and feed-wait states can also be set directly, though the feed-wait flag holds only until the
 * next setASB.
 */
package jp.co.calvanor.jpos180.ptr.util;

/**
 * Labelプリンタエラー管理クラス。<br>
 * スリップ系のステータスは使用しない。<br>
 */
public class L90PeelerPrinterCondition extends BasePrinterCondition {
    /** LabelRequestセンサー */
    protected boolean m_bLabelRemoval = false;
    /** Taken センサー */
    protected boolean m_TakenSensor = false;
    /** Label JamDetection */
    protected boolean m_bLabelJam = false;

    /** フィード待ち状態 */
    protected boolean m_bWaitFeed = false;

    /**
     * Labelプリンタはレシートのみ<br>
     * スリップステータスが出ない。<br>
     */
    public synchronized void setASB(int iASB) {
        // The base decoding runs first so that any slip flags it sets are cleared right after;
        // checkError here never tests them.
        super.setASB(iASB);

        //Slpエラーを使わない
        m_bSlipSelect = false;
        m_bSlipStandby = false;

        //ラベル取り去り待ち状態をとる
        if ((iASB & 0x01) == 0x01) {
            // Bit 0x01 gives the label removal wait, 0x04 the taken sensor and 0x10000 the feed
            // wait; for example, ASB 0x10001 sets both removal and feed wait.
            m_bLabelRemoval = true;
        } else {
            m_bLabelRemoval = false;
        }

        //TakenSignalのステータスをとる
        if ((iASB & 0x04) == 0x04) {
            m_TakenSensor = true;
        } else {
            m_TakenSensor = false;
        }

        //フィード待ち状態をとる
        if ((iASB & 0x10000) == 0x10000) {
            m_bWaitFeed = true;
        } else {
            m_bWaitFeed = false;
        }
    }

    /**
     * Label Jamの状態をセットする。<br>
     */
    public synchronized void setLabelJam(boolean bLabelJam) {
        // The jam state is not derived from the ASB, so it stays until set again.
        m_bLabelJam = bLabelJam;
    }
    /**
     * フィード待ち状態をセットする。<br>
     */
    public synchronized void setWaitFeed(boolean bWaitFeed) {
        // This overrides the bit read in setASB until the next setASB call replaces it.
        m_bWaitFeed = bWaitFeed;
    }
    /**
     * 仮想ステータスを取得。<br>
     */
    public synchronized int checkError(int iDevice, int[] aiExtendedData, String[] aszMessage, int iASB) {
        //まだ値をASBからセットしていない場合は、ここで戻る。
        int iStatus = 0;
        // A value of -1 means no ASB has arrived yet, so 0 is returned with the arrays untouched.
        if (m_iASB == -1) {
            return iStatus;
        }

        //printerと通信不能な場合
        if (m_bActualPowerOff) {
            iStatus = 107;
            aiExtendedData[0] = 5006;
            aszMessage[0] = "The printer is disconnected or is not powered on.";

        } else if (m_bMustPowerOff) {
            iStatus = 108;
            aiExtendedData[0] = 5008;
            aszMessage[0] = "Turn off the POSPrinter";
            
        } else if (m_bPowerOff) {
            iStatus = 108;
            aiExtendedData[0] = 5006;
            aszMessage[0] = "The printer is initializing.";

        } else if (m_bUnRecoverableError) {
            iStatus = 111;
            aiExtendedData[0] = 5001;
            aszMessage[0] = "An unrecoverable error has occurred.";

        } else if (m_bLabelJam) {
            // A label jam ranks just below an unrecoverable error and above mechanical and cutter
            // errors.
            iStatus = 114;
            aiExtendedData[0] = 5009;
            aszMessage[0] = "A label does JAM.";

        } else if (m_bMechanicalError) {
            iStatus = 111;
            aiExtendedData[0] = 5003;
            aszMessage[0] = "A mechanical error has occurred.";

        } else if (m_bAutoCutterError) {
            iStatus = 111;
            aiExtendedData[0] = 5002;
            aszMessage[0] = "A cutter error has occurred.";

        } else if (m_bCoverOpen) {
            iStatus = 114;
            aiExtendedData[0] = 201;
            aszMessage[0] = "The printer cover is open.";

        } else if (m_bRecEmpty && (iDevice == 2)) {
            // Both empty-receipt branches give the same result, so here the outcome does not
            // depend on iDevice.
            iStatus = 114;
            aiExtendedData[0] = 203;
            aszMessage[0] = "The receipt station is out of paper.";

        } else if (m_bRecEmpty) {
            iStatus = 114;
            aiExtendedData[0] = 203;
            aszMessage[0] = "The receipt station is out of paper.";

        } else if (m_bLabelRemoval && m_bWaitFeed) {
            // Removal and feed wait together are reported as 108 with 5012. Either alone gives 114
            // with 5010 or 5011, with removal checked first. For example, ASB 0x10001 yields 108
            // and 5012 if no condition above holds.
            iStatus = 108;
            aiExtendedData[0] = 5012;
            aszMessage[0] = "The printer is waiting for label removal and the paper feed.";

        } else if (m_bLabelRemoval) {
            iStatus = 114;
            aiExtendedData[0] = 5010;
            aszMessage[0] = "The printer is waiting for label removal.";

        } else if (m_bWaitFeed) {
            iStatus = 114;
            aiExtendedData[0] = 5011;
            aszMessage[0] = "The printer is waiting for the paper feed.";

        } else if (m_bClearBuffer) {
            iStatus = 108;
            aiExtendedData[0] = 5007;
            aszMessage[0] = "The printer is being reset.";

        } else if (m_bPaperFeed) {
            iStatus = 108;
            aiExtendedData[0] = 0;
            aszMessage[0] = "The printer is feeding paper.";

        } else if (m_bRecoverableError) {
            iStatus = 111;
            aiExtendedData[0] = 5005;
            aszMessage[0] = "An auto recoverable error has occurred.";

        } else if (m_bOffLine) {
            iStatus = 108;
            aiExtendedData[0] = 0;
            aszMessage[0] = "The printer is offline.";
        }

        // A result of 0 means none of the listed conditions holds, and the arrays then keep their
        // earlier contents.
        return iStatus;

    }
}
