/*
 * Status evaluation for printers with receipt, journal and slip stations. setASB refines the base
 * class decoding of the ASB value, and checkError maps the resulting flags to a status, an
 * extended code and a message. checkError walks a fixed priority list and reports only the first
 * condition that holds, writing element 0 of the caller's arrays. Both methods are synchronized on
 * the instance, so checkError does not run in the middle of this class's setASB.
 */
package jp.co.calvanor.jpos180.ptr.util;

/**
 * J7000系のエラー管理クラス。<br>
 */
public class J7000PrinterCondition extends BasePrinterCondition {
    /** スリップセレクト中にSlpEmptyを無視するか否かのフラグ */
    protected volatile boolean m_bIgnoreSlpEmpty = false;

    /** スリップセレクト中にSlpEmptyを無視するか否かのフラグをセットする */
    public void setIgnoreSlpEmpty(boolean bIgnoreSlpEmpty) {
        // Read by checkError: while this is true, missing-form code 204 is not raised for a
        // selected slip that has no form.
        m_bIgnoreSlpEmpty = bIgnoreSlpEmpty;
    }

    /**
     * ASBをセットする。<br>
     * ASBのビット10でレシートの紙無し状態を判定し、ジャーナルは常に紙ありとする。<br>
     */
    public synchronized void setASB(int asb) {
        // The base decoding runs first, so the receipt and journal empty flags set below override
        // what it derived. For example, an ASB with bit 0x400 set marks the receipt empty, and the
        // journal is never reported empty.
        super.setASB(asb);
        //10ビット目の 1024をみて、RecEmptyが入っていることを確認する。
        if ((asb & 0x400) == 1024) {
            //Receiptセンサー紙無し状態
            m_bRecEmpty = true;
        } else {
            //Receiptセンサー紙あり状態
            m_bRecEmpty = false;
        }
        //Journalは紙無しにしない
        m_bJrnEmpty = false;
    }

    /**
     * 仮想ステータスを判定して、拡張コードとメッセージをセットする。<br>
     */
    public synchronized int checkError(int dType, int[] viExtendedCode, String[] vszMessage, int iCounter) {
        //まだ値をASBからセットしていない場合は、ここで戻る。
        int iStatus = 0;
        // A value of -1 marks that no ASB has been received yet, so status 0 is returned and the
        // arrays are left as they are.
        if (m_iASB == -1) {
            return iStatus;
        }

        //printerと通信不能な場合
        if (m_bActualPowerOff) {
            // Power states outrank every other condition. The first true branch wins, and the
            // arrays are written only when a branch matches.
            iStatus = 107;
            viExtendedCode[0] = 5006;
            vszMessage[0] = "The printer is disconnected or is not powered on.";

        } else if (m_bMustPowerOff) {
            iStatus = 108;
            viExtendedCode[0] = 5008;
            vszMessage[0] = "Turn off the POSPrinter";
            
        } else if (m_bPowerOff) {
            iStatus = 108;
            viExtendedCode[0] = 5006;
            vszMessage[0] = "The printer is initializing.";

        } else if (m_bUnRecoverableError) {
            iStatus = 111;
            viExtendedCode[0] = 5001;
            vszMessage[0] = "An unrecoverable error has occurred.";

        } else if (m_bMechanicalError) {
            iStatus = 111;
            viExtendedCode[0] = 5003;
            vszMessage[0] = "A mechanical error has occurred.";

        } else if (m_bAutoCutterError) {
            iStatus = 111;
            viExtendedCode[0] = 5002;
            vszMessage[0] = "A cutter error has occurred.";

        } else if (m_bInkRemoved) {
            // Ink conditions pick the code by station: dType 4 gives a slip code from 214 to 216,
            // and any other value gives a receipt code from 211 to 213.
            if (dType == 4) {
                iStatus = 114;
                viExtendedCode[0] = 214;
                vszMessage[0] = "A slip cartridge is removed.";
            } else {
                iStatus = 114;
                viExtendedCode[0] = 211;
                vszMessage[0] = "A receipt cartridge is removed.";
            }

        } else if (m_bInkEnd) {
            if (dType == 4) {
                iStatus = 114;
                viExtendedCode[0] = 215;
                vszMessage[0] = "A slip cartridge is out of ink.";
            } else {
                iStatus = 114;
                viExtendedCode[0] = 212;
                vszMessage[0] = "A receipt cartridge is out of ink.";
            }

        } else if (m_bInkCleaning) {
            if (dType == 4) {
                iStatus = 114;
                viExtendedCode[0] = 216;
                vszMessage[0] = "The printer is cleaning slip-printing head.";
            } else {
                iStatus = 114;
                viExtendedCode[0] = 213;
                vszMessage[0] = "The printer is cleaning receipt-printing head.";
            }

        } else if (m_bCoverOpen) {
            iStatus = 114;
            viExtendedCode[0] = 201;
            vszMessage[0] = "The printer cover is open.";

        } else if (m_bRecEmpty && (dType == 2)) {
            // For dType 2, an empty receipt ranks above the slip checks. For other types it comes
            // after them, so with dType 4 a missing form or invalid mode is reported before an
            // empty receipt.
            iStatus = 114;
            viExtendedCode[0] = 203;
            vszMessage[0] = "The receipt station is out of paper.";

        } else if (m_bSlipSelect && !m_bSlipStandby && (dType == 4) && !m_bIgnoreSlpEmpty) {
            // When the slip is selected but not in standby and slip printing is requested, a
            // missing form is reported unless setIgnoreSlpEmpty(true) was called.
            iStatus = 114;
            viExtendedCode[0] = 204;
            vszMessage[0] = "A form is not inserted in the slip station.";

        } else if (!m_bSlipSelect && (dType == 4)) {
            // Slip printing requested without slip mode selected is an invalid mode, whatever the
            // form state.
            iStatus = 106;
            viExtendedCode[0] = 0;
            vszMessage[0] = "Invalid Mode.";

        } else if (m_bRecEmpty) {
            iStatus = 114;
            viExtendedCode[0] = 203;
            vszMessage[0] = "The receipt station is out of paper.";

        } else if (m_bSlipSelect && !m_bSlipStandby && (dType != -1) && !m_bIgnoreSlpEmpty) {
            // This is the same missing-form check for any dType except -1. A dType of -1 skips it
            // and falls through to the reset, feed, recoverable and offline states.
            iStatus = 114;
            viExtendedCode[0] = 204;
            vszMessage[0] = "A form is not inserted in the slip station.";

        } else if (m_bClearBuffer) {
            iStatus = 108;
            viExtendedCode[0] = 5007;
            vszMessage[0] = "The printer is being reset.";

        } else if (m_bPaperFeed) {
            iStatus = 108;
            viExtendedCode[0] = 0;
            vszMessage[0] = "The printer is feeding paper.";

        } else if (m_bRecoverableError) {
            iStatus = 111;
            viExtendedCode[0] = 5005;
            vszMessage[0] = "An auto recoverable error has occurred.";

        } else if (m_bOffLine) {
            iStatus = 108;
            viExtendedCode[0] = 0;
            vszMessage[0] = "The printer is offline.";
        }

        //レシート指定時にスリップの紙無しは不正モードとする
        if ((viExtendedCode[0] == 204) && (dType == 2)) {
            // For example, dType 2 with the slip selected, no form and receipt paper present
            // reaches the second missing-form branch with 204, which is turned into 106 with code
            // 0 here.
            iStatus = 106;
            viExtendedCode[0] = 0;
            vszMessage[0] = "Invalid mode.";
        }

        return iStatus;
    }
}
