package jp.co.calvanor.jpos180.ptr.util;

/**
 * Class that records the printer status.
 */
public class BasePrinterCondition implements PrinterCondition {
    // whether the cover is opened
    protected boolean m_bCoverOpen;

    // whether the printer is offline
    protected boolean m_bOffLine;

    // whether feeding paper
    protected boolean m_bPaperFeed;

    // whether a mechanical error has occurred
    protected boolean m_bMechanicalError;

    // whether an autocutter error has occurred
    protected boolean m_bAutoCutterError;

    // whether the recoverable error has occurred
    protected boolean m_bRecoverableError;

    // whether the unrecoverable error has occurred
    protected boolean m_bUnRecoverableError;

    // whether the receipt papers run out
    protected boolean m_bRecEmpty;

    // whether the journal papers run out
    protected boolean m_bJrnEmpty;

    // whether slip selected or no slip selected
    protected boolean m_bSlipSelect;

    // whether a slip is waiting to be inserted
    protected boolean m_bSlipStandby;

    // whether the printer is actually disconnected or powered off
    protected boolean m_bActualPowerOff;

    // whether the printer is initializing
    protected boolean m_bPowerOff;

    // whether a cartridge is removed
    protected boolean m_bInkRemoved;

    // ink-end
    protected boolean m_bInkEnd;

    // ink-cleaning
    protected boolean m_bInkCleaning;

    // whether the printer is being reset
    protected boolean m_bClearBuffer;

    // last automatic status back value, -1 when none has been received
    protected int m_iASB;

    // whether the printer must be turned off after a software reset
    protected boolean m_bMustPowerOff;

    // default constructor
    public BasePrinterCondition() {
        m_bCoverOpen = false;
        m_bOffLine = false;
        m_bPaperFeed = false;
        m_bMechanicalError = false;
        m_bAutoCutterError = false;
        m_bRecoverableError = false;
        m_bUnRecoverableError = false;
        m_bRecEmpty = false;
        m_bJrnEmpty = false;
        m_bSlipSelect = false;
        m_bSlipStandby = false;
        m_bActualPowerOff = false;
        m_bPowerOff = false;
        m_bInkRemoved = false;
        m_bInkEnd = false;
        m_bInkCleaning = false;
        m_bClearBuffer = false;
        m_iASB = -1;
        m_bMustPowerOff = false;
    }

    /*
     * decode the automatic status back flags
     */
    public synchronized void setASB(int iASB) {
        m_iASB = iASB;

        // off line
        if ((iASB & 0x08000000) == 0x08000000) {
            m_bOffLine = true;
        } else {
            m_bOffLine = false;
        }
        // cover open
        if ((iASB & 0x20000000) == 0x20000000) {
            m_bCoverOpen = true;
        } else {
            m_bCoverOpen = false;
        }
        // paper is feeding
        if ((iASB & 0x40000000) == 0x40000000) {
            m_bPaperFeed = true;
        } else {
            m_bPaperFeed = false;
        }
        // mechanical error
        if ((iASB & 0x040000) == 0x040000) {
            m_bMechanicalError = true;
        } else {
            m_bMechanicalError = false;
        }
        // autocutter error
        if ((iASB & 0x080000) == 0x080000) {
            m_bAutoCutterError = true;
        } else {
            m_bAutoCutterError = false;
        }
        // recoverable error
        if ((iASB & 0x400000) == 0x400000) {
            m_bRecoverableError = true;
        } else {
            m_bRecoverableError = false;
        }
        // un-recoverable error
        if ((iASB & 0x200000) == 0x200000) {
            m_bUnRecoverableError = true;
        } else {
            m_bUnRecoverableError = false;
        }
        // journal station is out of paper
        if ((iASB & 0x0400) == 0x0400) {
            m_bJrnEmpty = true;
        } else {
            m_bJrnEmpty = false;
        }
        // receipt station is out of paper
        if ((iASB & 0x0800) == 0x0800) {
            m_bRecEmpty = true;
        } else {
            m_bRecEmpty = false;
        }
        // slip station is selected or not
        if ((iASB & 0x0001) == 0x0001) {
            m_bSlipSelect = false;
        } else {
            m_bSlipSelect = true;
        }
        // Forms insertion is waiting or not
        if ((iASB & 0x0002) == 0x0002) {
            m_bSlipStandby = false;
        } else {
            m_bSlipStandby = true;
        }
    }
    
    /*
     * ink status: 1 -> removed, 2 -> ink end, 8 -> cleaning
     */
    public synchronized void setASBInk(int iASB)
    {
    	int iPrimaryStatus = checkPrimaryInkASB(iASB);
        int iCustom1Status = checkCustom1InkASB(iASB);
        if (iPrimaryStatus == 1 || iCustom1Status == 1) 
        {
            m_bInkRemoved = true;
            m_bInkEnd = true;
            m_bInkCleaning = false;
        }
        else if (iPrimaryStatus == 2 || iCustom1Status == 2) 
        {
            m_bInkRemoved = false;
            m_bInkEnd = true;
            m_bInkCleaning = false;
        }
        else if (iPrimaryStatus == 8 || iCustom1Status == 8) 
        {
            m_bInkRemoved = false;
            m_bInkEnd = false;
            m_bInkCleaning = true;
        }
        else 
        {
            m_bInkRemoved = false;
            m_bInkEnd = false;
            m_bInkCleaning = false;
        }
    }
    
    public synchronized void setASBEx(int iASBEx) 
    {
    }
    
    /*
     * Power on, off, or disconnected
     * set the proper status member variable
     */
    public synchronized void setPower(byte[] baData) {
        if (baData == null || baData.length < 2) {
            m_bActualPowerOff = false;
            m_bPowerOff = false;
            m_bClearBuffer = false;
            m_bMustPowerOff = false;
        } else if (baData[0] == 0x3b && baData[1] == 0x30) { // disconnected or
            // the printer is not
            // power on
            m_bActualPowerOff = true;
            m_bClearBuffer = false;
            m_bMustPowerOff = false;
        } else if (baData[0] == 0x3b && baData[1] == 0x31) {// powers off
            m_bActualPowerOff = false;
            m_bPowerOff = true;
        }
    }

    /*
     * set whether the printer is being reset
     */
    public synchronized void setClearBuffer(boolean bBuffer) {
        m_bClearBuffer = bBuffer;
        if (bBuffer == false) {
            m_bMustPowerOff = false;
        }
    }

    /*
     * Software reset
     */
    public synchronized void stopReset() {
        m_bMustPowerOff = true;
    }

    public synchronized int checkError(int iStation, int[] iaErrorCode,
            String[] sErrorMessage) {
        return checkError(iStation, iaErrorCode, sErrorMessage, 1);
    }

    public synchronized int checkError(int iStation, int[] iaErrorCode,
            String[] sErrorMessage, int iPowerMode) {
        if (m_iASB == -1) {
            return 0;
        }
        int iReturn = 0;
        /*
         * check whether the printer is powered on first
         */
        if (m_bActualPowerOff) { // disconnected or power off
            
            iReturn = 107;
            iaErrorCode[0] = 5006;
            sErrorMessage[0] = "The printer is disconnected or is not powered on.";
        } else if (m_bMustPowerOff) { // Software reset
            iReturn = 108;
            iaErrorCode[0] = 5008;
            sErrorMessage[0] = "Turn off the POSPrinter";
        } else if (m_bPowerOff) { // the printer is initializing
            iReturn = 108;
            iaErrorCode[0] = 5006;
            sErrorMessage[0] = "The printer is initializing.";
        }
        /*
         * check whether printer error
         */
        else if (m_bUnRecoverableError) {
            iReturn = 111;
            iaErrorCode[0] = 5001;
            sErrorMessage[0] = "An unrecoverable error has occurred.";
        } else if (m_bMechanicalError) {
            iReturn = 111;
            iaErrorCode[0] = 5003;
            sErrorMessage[0] = "A mechanical error has occurred.";
        } else if (m_bAutoCutterError) {
            iReturn = 111;
            iaErrorCode[0] = 5002;
            sErrorMessage[0] = "A cutter error has occurred.";
        } else if (m_bInkRemoved) {// cartridge is removed, check whether needed
            // station is valid
            if (iStation == 4) {
                iReturn = 114;
                iaErrorCode[0] = 214;
                sErrorMessage[0] = "A slip cartridge is removed.";
            } else {
                iReturn = 114;
                iaErrorCode[0] = 211;
                sErrorMessage[0] = "A receipt cartridge is removed.";
            }
        } else if (m_bInkEnd) {// ink-end, check whether needed station is
            // valid
            if (iStation == 4) {
                iReturn = 114;
                iaErrorCode[0] = 215;
                sErrorMessage[0] = "A slip cartridge is out of ink.";
            } else {
                iReturn = 114;
                iaErrorCode[0] = 212;
                sErrorMessage[0] = "A receipt cartridge is out of ink.";
            }
        } else if (m_bInkCleaning) { // ink-cleaning check whether needed
            // station is valid
            if (iStation == 4) {
                iReturn = 114;
                iaErrorCode[0] = 216;
                sErrorMessage[0] = "The printer is cleaning slip-printing head.";
            } else {
                iReturn = 114;
                iaErrorCode[0] = 213;
                sErrorMessage[0] = "The printer is cleaning receipt-printing head.";
            }
        }
        /*
         * check whether the cover is opened
         */
        else if (m_bCoverOpen) {
            iReturn = 114;
            iaErrorCode[0] = 201;
            sErrorMessage[0] = "The printer cover is open.";
        }
        /*
         * check whether receipt is empty only when station is receipt
         */
        else if (m_bRecEmpty && (iStation == 2)) {
            iReturn = 114;
            iaErrorCode[0] = 203;
            sErrorMessage[0] = "The receipt station is out of paper.";
        }
        /*
         * check whether journal is empty only when station is journal
         */
        else if (m_bJrnEmpty && (iStation == 1)) {
            iReturn = 114;
            iaErrorCode[0] = 202;
            sErrorMessage[0] = "The journal station is out of paper.";
        }
        /*
         * check whether a slip is inserted only when station is slip
         */
        else if (m_bSlipSelect && !m_bSlipStandby
                && (iStation == 4)) {
            iReturn = 114;
            iaErrorCode[0] = 204;
            sErrorMessage[0] = "A form is not inserted in the slip station.";
        }

        else if (!m_bSlipSelect && (iStation == 4)){
        	iReturn = 106;
            iaErrorCode[0] = 0;
            sErrorMessage[0] = "Invalid Mode.";
        }

        /*
         * check whether receipt is empty general empty status, double station
         * or receipt supported.
         */
        else if (m_bRecEmpty) {
            iReturn = 114;
            iaErrorCode[0] = 203;
            sErrorMessage[0] = "The receipt station is out of paper.";
        }
        /*
         * check whether journal is empty general empty status, double station
         * or journal supported.
         */
        else if (m_bJrnEmpty) {
            iReturn = 114;
            iaErrorCode[0] = 202;
            sErrorMessage[0] = "The journal station is out of paper.";
        }
        /*
         * check whether slip is inserted general slip status, for any
         * station other than -1.
         */
        else if (m_bSlipSelect && !m_bSlipStandby
                && (iStation != -1)) {
            iReturn = 114;
            iaErrorCode[0] = 204;
            sErrorMessage[0] = "A form is not inserted in the slip station.";
        }
        /*
         * clear buffer
         */
        else if (m_bClearBuffer) {
            iReturn = 108;
            iaErrorCode[0] = 5007;
            sErrorMessage[0] = "The printer is being reset.";
        }
        /*
         * paper feed
         */
        else if (m_bPaperFeed) {
            iReturn = 108;
            iaErrorCode[0] = 0;
            sErrorMessage[0] = "The printer is feeding paper.";
        }
        /*
         * check whether can automatic recovery
         */
        else if (m_bRecoverableError) {
            iReturn = 111;
            iaErrorCode[0] = 5005;
            sErrorMessage[0] = "An auto recoverable error has occurred.";
        }
        /*
         * check whether the printer is offline; checked last, so any other
         * error status is reported before off line.
         */
        else if (m_bOffLine) {
            iReturn = 108;
            iaErrorCode[0] = 0;
            sErrorMessage[0] = "The printer is offline.";
        }

        return iReturn;
    }

    public String getErrorString(int iResultCode, int iErrorCode) {
        return "";
    }

    public synchronized void resetState() {
        m_iASB = -1;
    }

    /*
     * returns 1: removed, 2: ink end, 8: cleaning, 4: normal, 0: no status
     */
    protected int checkPrimaryInkASB(int iASB) 
    {
        int iStatus = 0;

        // slot status is the upper byte
        int iSlotStatus = (iASB & 0xFF00) >> 8;
          
        boolean bIsFrontEmpty = ((iSlotStatus & 0x04) != 0) ? true : false;
        boolean bIsMiddleEmpty = ((iSlotStatus & 0x02) != 0) ? true : false;
        boolean bIsRearEmpty = ((iSlotStatus & 0x20) != 0) ? true : false;
        boolean bIsOneEmpty = ((iSlotStatus & 0x01) != 0) ? true
                : false;

        if (bIsFrontEmpty != false) 
        {
            iStatus = 1;
        }
        else if (bIsMiddleEmpty != false) 
        {
            iStatus = 2;
        }
        else if (bIsRearEmpty != false) 
        {
            iStatus = 8;
        }
        else if (bIsOneEmpty != false) 
        {
            iStatus = 4;
        }
        
        return iStatus;
    }
    
    /*
     * returns 1: removed, 2: ink end, 8: cleaning, 4: normal, 0: no status
     */
    protected int checkCustom1InkASB(int iASB) 
    {
        int iStatus = 0;

        // slot status is the upper byte, ink status the lower byte
        int iSlotStatus = (iASB & 0xFF00) >> 8;
        int iInkStatus = iASB & 0xFF;
          
        boolean bIsFrontEmpty = ((iSlotStatus & 0x08) != 0) ? true : false;
        boolean bIsMiddleEmpty = ((iInkStatus & 0x02) != 0) ? true : false;
        boolean bIsRearEmpty = ((iSlotStatus & 0x20) != 0) ? true : false;
        boolean bIsOneEmpty = ((iInkStatus & 0x01) != 0) ? true
                : false;

        if (bIsFrontEmpty != false) 
        {
            iStatus = 1;
        }
        else if (bIsMiddleEmpty != false) 
        {
            iStatus = 2;
        }
        else if (bIsRearEmpty != false) 
        {
            iStatus = 8;
        }
        else if (bIsOneEmpty != false) 
        {
            iStatus = 4;
        }
        
        return iStatus;
    }
}
