/*
 * Adds a card unit to the slip status tracker. While m_bPhotoIDSupport is true, setASB reads bit
 * 0x0020 as card presence, setASBEx reads bit 0x0002 as card selection, and a ':' scan-state reply
 * is decoded with a mode-dependent mask. Each overridden readiness or detection query goes to its
 * card variant only when support is on and m_iCurrentMode is 1, and to the slip logic otherwise.
 * Call setPhotoIDSupport before status bytes arrive: card fields are left unchanged while support
 * is off.
 */
package jp.co.calvanor.jpos180.cscan;

// Slip state that additionally tracks the card unit (mode 1 = card).
public class ScanSlipStateForPhotoID extends ScanSlipState
{
	public ScanSlipStateForPhotoID(){
		super();
	}
	/**
	 * Only updated while photo ID support is on, so it keeps its last value if support is switched
	 * off.
	 */
	protected boolean m_bCardAtStation = false;  // true = card at station
	protected boolean m_bSelectCard = false;		// true = card select
	protected boolean m_bPhotoIDSupport = false;
	/**
	 * A value of 1 selects the card variants. Any other value uses slip logic, though setScanState
	 * only decodes ':' for 0 and 1.
	 */
	protected int m_iCurrentMode = 0;
	protected boolean m_bDLEDC4Flag= false;

	/**
	 * The mode and the support setting survive a reset; only card state and the one-shot flag are
	 * cleared.
	 */
	public synchronized void reset(){
		super.reset();
        m_bCardAtStation = false;
        m_bSelectCard = false;
        m_bDLEDC4Flag = false;
	}

    public synchronized void setASB(int iASB) {
    		super.setASB(iASB);
        if (m_bPhotoIDSupport){
            // The bit is inverted: a set bit means no card, so iASB = 0x0020 gives false and
            // 0x0000 gives true.
            if((iASB & 0x0020) != 0){
                m_bCardAtStation = false;
            }else {
                m_bCardAtStation = true;
            }
        }
    }

	public synchronized void setASBEx(byte bASBEx){
        if (m_bPhotoIDSupport){
            // The bit is inverted: bASBEx = 0x02 means no card selected. The slip fields are still
            // updated by the super call either way.
            m_bSelectCard = (bASBEx & 0x0002) != 0x0002;
        }
		super.setASBEx(bASBEx);
	}

	public synchronized void setStateForGSParenthesis(byte[] byData){
		// Only this exact three-byte reply sets the flag. Any other reply leaves it as it was; it
		// is cleared only by resetDLEDC4Flag or reset.
		if(byData.length == 3
			&& byData[0] == 0x37
			&& byData[1] == 0x25
			&& byData[2] == 0x00){
			m_bDLEDC4Flag = true;
		}
	}

	public synchronized void resetDLEDC4Flag(){
		m_bDLEDC4Flag = false;
	}

	protected boolean isDLEDC4Flag(){
		return  m_bDLEDC4Flag;
	}

	public synchronized void setScanState(byte[] byData){
		if (m_bPhotoIDSupport){
			if(byData.length < 4){
				return;
			}
			switch(byData[1]){
				case ':':
					// With byData[2] = 0x40, both masks give 64, so scan mode is true. With 0x48,
					// mode 0 gives 64 (true) but mode 1 gives 0x48 (false). For any other mode the
					// value is left unchanged, but the received flag is still set.
					if (m_iCurrentMode == 0) {
				    		m_bScanMode = (byData[2] & 0x44) == 64;
					} else if (m_iCurrentMode == 1) {
				    		m_bScanMode = (byData[2] & 0x48) == 64;
					}
					m_bScanStateFlag = true;
					return;
			}
		}
		// Other reply types, and every reply while support is off, use the slip decoding.
		super.setScanState(byData);
	}


	/** Select Check State */ 
    public synchronized boolean readyBeginInsertion()
    {
        if(m_bPhotoIDSupport && m_iCurrentMode == 1){
            return readyBeginInsertionForCard();
        }else {
            return super.readyBeginInsertion();
        }
    }

	/** Select Check State */ 
    public synchronized boolean readyEndInsertion()
    {
        if(m_bPhotoIDSupport && m_iCurrentMode == 1){
            return readyEndInsertionForCard();
        }else {
            return super.readyEndInsertion();
        }
    }

	/** Select or Select Check State */ 
    public synchronized boolean readyBeginRemoval()
    {
        if(m_bPhotoIDSupport && m_iCurrentMode == 1){
            return readyBeginRemovalForCard();
        }else {
            return super.readyBeginRemoval();
        }
    }

	/** Select or Select Check State */ 
    public synchronized boolean readyEndRemoval()
    {
        if(m_bPhotoIDSupport && m_iCurrentMode == 1){
            return readyEndRemovalForCard();
        }else {
            return super.readyEndRemoval();
        }
    }

	/** Select or Select Check State */ 
    public synchronized boolean isEmpty(){
        if(m_bPhotoIDSupport && m_iCurrentMode == 1){
            return isEmptyForCard();
        }else {
            return super.isEmpty();
        }
    }
	
	/** Select or Select Check State */	 	
    public synchronized boolean detectSlip(){
        if(m_bPhotoIDSupport && m_iCurrentMode == 1){
            return detectCard();
        }else {
            return super.detectSlip();
        }
    }
	
	/**
	 * Chooses by the argument and ignores both m_bPhotoIDSupport and the stored mode.
	 */
	public synchronized boolean detectSlip(int slipMode){
		if(slipMode == 1){
			return detectCard();
		}else {
			return super.detectSlip();
		}
	}
	
	/** Select or Select Check State */	 	
    public synchronized boolean selectSlip(){
        if(m_bPhotoIDSupport && m_iCurrentMode == 1){
            return selectCard();
        }else {
            return super.selectSlip();
        }
    }
	
	public synchronized boolean selectSlip(int slipMode){
		if(slipMode == 1){
			return selectCard();
		}else {
			return super.selectSlip();
		}
	}
	
	/** Select or Select Check State */	 	
    public synchronized boolean checkWaitInsert(){
        if(m_bPhotoIDSupport && m_iCurrentMode == 1){
            return cardWaitInsert();
        }else {
            return super.checkWaitInsert();
        }
    }
	
	public synchronized void setCurrentMode(int mode){
		m_iCurrentMode = mode;
	}
	
	public synchronized void setPhotoIDSupport(boolean bSupport){
		m_bPhotoIDSupport = bSupport;
	}

	protected boolean readyBeginInsertionForCard()
	{
		return !m_bSelectCard;
	}
	
	protected boolean readyEndInsertionForCard()
	{
		return !m_bSelectCard && m_bCardAtStation;
	}
	
    protected boolean readyBeginRemovalForCard()
    {
        return m_bSelectCard;
    }
    protected boolean readyEndRemovalForCard()
    {
        return !m_bSelectCard;
    }
    public synchronized boolean isEmptyForCard()
    {
        return !m_bSelectCard && !m_bCardAtStation;
    }
    protected boolean detectCard()
    {
        return m_bCardAtStation || m_bSelectCard;
    }
    protected boolean selectCard()
    {
        return m_bSelectCard;
    }
    /**
     * The card unit never reports that it is waiting for insertion.
     */
    protected boolean cardWaitInsert()
    {
        return false;
    }
	// Card insertion needs the slip deselected, slip insertion needs the card deselected.
	protected boolean exclusiveBeginInsertion(int currentMode){
		// Without support this is always true. In mode 1 it is true only when the slip is not
		// selected, whether by select or by the ASBEx check.
		if(m_bPhotoIDSupport){
			if(currentMode == 1){
				return !super.selectSlip();
			}else{
				return !selectCard();
			}
		}
		return true;
	}
	
	protected boolean exclusiveEndInsertion(int currentMode){
		return exclusiveBeginInsertion(currentMode);
	}
	
	public int getCurrentMode(){
		return m_iCurrentMode;
	}
}
