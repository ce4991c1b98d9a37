package jp.co.calvanor.jpos180.cscan;

/**
 * Holds slip and check status decoded from printer status replies. Every public accessor is
 * synchronized, so the communication worker's writes and callers' reads of these flags never
 * interleave.
 */
public class ScanSlipState {

    // ASB上位
    protected boolean m_bCheckAtBOF = false;  
    protected boolean m_bCheckAtTOF = false;  
    protected boolean m_bSelectSlp = false;		// true = select 		
    protected boolean m_bStandbySlp = false;	// true = Standby
    protected boolean m_bSelectValid = false;	// true = Valid
    protected boolean m_bCheckEject = false;	// true = EJ exist

    protected boolean m_bScanMode = false;		// true = scannable mode
    protected boolean m_bPreScan = false;

	protected boolean m_bBinary = false;

	// for block mode
	protected boolean m_bSlipSide1;

	// for Memory card
	protected boolean m_bSelectCheck;			// true = Memory card select
	protected int m_iFreeMemorySize;
	protected boolean m_bScanStateFlag;			// true = Scan state data received
	protected boolean m_bASBExFlag;				// true = ASB extra data received
	protected boolean m_bGSI3DFlag;				// true = GS I data received
	protected byte[] m_byGSIData;				// GS I data
	protected byte[] m_byFSgData;				// F S g data
	
    public ScanSlipState () 
    {
    	// for block mode
		m_bSlipSide1 = true;
		// for Memory card
		m_bSelectCheck = false;
		m_iFreeMemorySize = 0;
		m_bScanStateFlag = false;
		m_bASBExFlag = false;
		m_bGSI3DFlag = false;
		m_byGSIData = new byte[0];
		m_byFSgData = new byte[0];
    }

    public synchronized void reset(){
        m_bCheckAtBOF = false;
        m_bCheckAtTOF = false;
        m_bSelectSlp = false;
        m_bStandbySlp = false;
        m_bSelectValid = false;
        m_bCheckEject = false;
        m_bScanMode = false;
        m_bPreScan = false;
		m_bBinary =false;
		// for block mode
		m_bSlipSide1 = true;
		// for Memory card
		m_bSelectCheck = false;
		m_iFreeMemorySize = 0;
		m_bScanStateFlag = false;
		m_bASBExFlag = false;
		m_bGSI3DFlag = false;
		m_byGSIData = new byte[0];
		m_byFSgData = new byte[0];
    }

    /**
     * Most ASB bits are active-low: a set bit means the condition is absent. Eject (0x0040) is the
     * exception and is true when set. Example: 0x4000 gives BOF false, TOF true, slip selected,
     * standby, select valid and no eject.
     */
    public synchronized void setASB(int iASB) {
        if((iASB & 0x4000) != 0){
            m_bCheckAtBOF = false;
        }else {
            m_bCheckAtBOF = true;
        }
        if((iASB & 0x2000) != 0){
            m_bCheckAtTOF = false;
        }else {
            m_bCheckAtTOF = true;
        }
        if((iASB & 0x0001) != 0){
            m_bSelectSlp = false;
        }else {
            m_bSelectSlp = true;
        }
        if((iASB & 0x0002) != 0){
            m_bStandbySlp = false;
        }else {
            m_bStandbySlp = true;
        }
        if((iASB & 0x0004)!= 0){
            m_bSelectValid = false;
        }else {
            m_bSelectValid = true;
        }
        if((iASB & 0x0040)!= 0){
            m_bCheckEject = true;
        }else {
            m_bCheckEject = false;
        }
    }
	
	// for block mode
	public synchronized void setASBEx(byte bASBEx){
		// Bit 0x20 set means the other side, and clear means side 1. Select-check is active-low on
		// bit 0x01. The received flag stays set until resetASBEx.
		if((bASBEx & 0x0020) != 0){
			m_bSlipSide1 = false;
		}else{
			m_bSlipSide1 = true;
		}
		m_bSelectCheck = (bASBEx & 0x0001) != 0x0001;
		m_bASBExFlag = true;
	}
	
	// for Memory card
	public synchronized void setGSI3D(byte[] byData){
		// Stores the caller's array reference. reset and resetGSI3D swap in a new empty array;
		// they do not touch this one.
		m_byGSIData = byData;
		m_bGSI3DFlag = true;
	}
	
	// for Memory card
	public synchronized byte[] getGSI3D(){
		return m_byGSIData;
	}

	// for Memory card
	public synchronized void setScanState(byte[] byData){
		// Replies shorter than 4 bytes are dropped without setting the received flag, so a waiting
		// worker keeps waiting.
		if(byData.length < 4){
			return;
		}
		
		switch(byData[1]){
		case ':':
            // Masking 0x44 and comparing with 64 requires bit 0x40 set and bit 0x04 clear. 0x40
            // gives true; 0x44 and 0x04 give false.
            m_bScanMode = (byData[2] & 0x44) == 64;
			m_bScanStateFlag = true;
			break;
		case '@':
			// Reads byte 5 when present; a reply too short to hold it counts as no prescan result.
			m_bPreScan = byData.length > 5 && (byData[5] & 0x40) == 64;
			m_bScanStateFlag = true;
			break;
		case ';':
			/* state extension */
			m_byFSgData = byData;
			m_bScanStateFlag = true;
			break;
		case 'A':
			String strData = new String(byData);
			// Parses the text between index 2 and the last byte. A 7-byte reply with "1024" at
			// indexes 2–5 yields 1024. Non-digit text throws NumberFormatException to the caller,
			// and the flag stays unset.
			m_iFreeMemorySize = Integer.parseInt(strData.substring(2, strData.length() - 1));
			m_bScanStateFlag = true;
			break;
		case '>':
			int iEndIndex = 0;
			// Finds the first 0x1F separator. The two bytes after it must be '4','8' to select
			// binary mode. With no separator, or fewer than two bytes after it, nothing changes.
			for (; iEndIndex < byData.length; iEndIndex++) {
				if (byData[iEndIndex] == 0x1f)
					break;
			}
			if (iEndIndex +2 >= byData.length) {
				return;
			}
			if(byData[iEndIndex + 1] == '4' && byData[iEndIndex + 2] == '8'){
				m_bBinary = true;
			}else{
				m_bBinary = false;
			}
			m_bScanStateFlag = true;
			break;
		// Unknown reply types are ignored and do not set the received flag.
		default:
			break;
		}
	}
	
	/** Select Check State */ 
    public synchronized boolean readyBeginInsertion()
    {
    	return !m_bSelectSlp && !m_bSelectCheck;
    }

	/** Select Check State */ 
    public synchronized boolean readyEndInsertion()
    {
        // End of insertion needs both TOF and BOF flags true, no standby, and neither slip nor
        // check selected.
        return !m_bSelectSlp && !m_bSelectCheck
        			&& m_bCheckAtTOF && m_bCheckAtBOF
        					&& !m_bStandbySlp;
    }

	/** Select or Select Check State */ 
    public synchronized boolean readyBeginRemoval()
    {
        return (m_bSelectSlp || m_bSelectCheck) && m_bStandbySlp;
    }

	/** Select or Select Check State */ 
    public synchronized boolean readyEndRemoval()
    {
        return !m_bSelectSlp && !m_bSelectCheck;
    }

	/** Select or Select Check State */ 
    public synchronized boolean isEmpty(){
        // Reports empty when the slip is not selected, check mode is selected, or the slip is not
        // on standby.
        return !m_bSelectSlp || m_bSelectCheck || !m_bStandbySlp;
    }
	
	/** Select or Select Check State */	 	
    public synchronized boolean detectSlip(){
        return m_bCheckAtTOF || m_bCheckAtBOF || !m_bCheckEject;
    }
	
	/** Select or Select Check State */	 	
    public synchronized boolean selectSlip()
    {
        return m_bSelectSlp || m_bSelectCheck;
    }
	
	/** Select or Select Check State */	 	
    public synchronized boolean checkWaitInsert()
    {
        return m_bSelectSlp && !m_bStandbySlp && !m_bCheckAtTOF;
    }
	
	/** For block mode */
	public synchronized boolean isSlipSide1(){
		return m_bSlipSide1;
	}

	public synchronized boolean checkScanMode(){
    	return  m_bScanMode;
    }

	public synchronized boolean checkSendByte(){
    	return  m_bBinary;
    }

	public synchronized boolean checkPreScanResult(){
    	return  m_bPreScan;
    }

	// For Communication worker
	public synchronized boolean isReceiveScanState(){
		return m_bScanStateFlag;
	}

	/**
	 * Clears everything setScanState writes, so the next reply can be detected through the flag.
	 * ASB- and ASBEx-derived flags are left as they are.
	 */
	public synchronized void resetScanState(){
        m_bScanMode = false;
        m_bPreScan = false;
		m_bBinary = false;
		m_iFreeMemorySize = 0;
		m_bScanStateFlag = false;
		m_byFSgData = new byte[0];
	}

	// For Communication worker
	public synchronized boolean isReceiveASBEx(){
		return m_bASBExFlag;
	}

	public synchronized void resetASBEx(){
		m_bASBExFlag = false;
	}
		
	// For Communication worker
	public synchronized boolean isReceiveGSI3D(){
		return m_bGSI3DFlag;
	}

	// For Memory card
	public synchronized boolean isSelectCheck(){
		return m_bSelectCheck;
	}
	
	// For Memory card
	public synchronized int getStorageFreeMemory(){
		return m_iFreeMemorySize;
	}

	public synchronized void resetGSI3D(){
		m_byGSIData = new byte[0];
		m_bGSI3DFlag = false;
	}

	// F S g
	public synchronized byte[] getFSgD(){
		return m_byFSgData;
	}
}
