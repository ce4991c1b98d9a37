/*
 * Extends the H6000 status model with flags for a validation station, MICR mode and card-scan
 * mode. setASB and setASBEx decode these flags from status words, and setValidation, setPhotoID
 * and setSlipMode configure them. checkError turns the flags into one error code, writing the
 * extended code and description into the caller's one-element arrays; the first matching condition
 * wins. The option setters need to run before the status setters, because validation and card-scan
 * flags are decoded only while their option is enabled. All public methods synchronize on the
 * instance.
 */
package jp.co.calvanor.jpos180.ptr.util;

/**
 * H6000II プリンタの状態管理クラス。
 */
public class H6000IIPrinterCondition extends H6000PrinterCondition {
    // ステータス（2）
    protected boolean m_bMicrMode     = false; // MICR モード検知
    protected boolean m_bCardScanMode = false; // カードスキャンモード
    protected boolean m_bPhotoID      = false; // カードスキャン有無
    protected boolean m_bValidation   = false; // バリデーションステーション有無
    protected boolean m_bValidSelect  = false; // バリデーションステーション選択状態
    protected boolean m_bValidStandby = false; // バリデーションステーション挿入待ち状態
    protected int     m_iSlipMode     = 0; // 0: 用紙選択 1: バリデーション

/**
 * コンストラクタ。
 */
    public H6000IIPrinterCondition() {
    }

/**
 * ステータスをチェックしエラーを設定します。<br>
 * 優先順位に従い最初に設定されたエラーを返します。
 * @param station            ステーション
 * @param iErrorCodeExt[]    JposExceptionEx に設定する ErrorCodeExtended を設定します。
 * @param szErrorString[]    JposExceptionEx に設定する Description を設定します。
 * @param errorLevel        JposExceptionEx に設定する ErrorLevel を設定します。
 *
 * @return                    JposException の ErrorCode
 */
    public synchronized int checkError( int station, int[] iErrorCodeExt, String[] szErrorString, int errorLevel ) {
    	// The validation-aware chain is used only when that option is on. Mode errors are reported
    	// only if the chain found nothing, and MICR mode is tested before card-scan mode.
    	int rc;
        if(m_bValidation){
            rc = checkErrorWithValidation(station,iErrorCodeExt,szErrorString,errorLevel);
        }else{
            rc = super.checkError(station,iErrorCodeExt,szErrorString,errorLevel);
        }
        if(rc == 0){
            if(m_bMicrMode){
                rc = 106;
                iErrorCodeExt[0] = 0;
                szErrorString[0] = "Invalid Mode.";
            }else if(m_bCardScanMode){
                rc = 106;
                iErrorCodeExt[0] = 0;
                szErrorString[0] = "Invalid Mode.";
            }
        }
    	return rc;
    }

    /*!
    バリデーションステーション付きの場合のエラーチェック
    (station 1: ジャーナル 2: レシート 4: スリップ)
    */
    protected int checkErrorWithValidation( int station, int[] iErrorCodeExt, String[] szErrorString, int errorLevel ) {
    	// Returns 0 without writing the arrays when no status has arrived or nothing matches, so
    	// callers need to test the return value before reading the arrays.
    	int rc = 0;

    	//	エンパワーステータスが受信されていない場合はチェック処理を行わない。
        if(m_iASB == -1) return rc;
        
        // Branch order sets priority: power states, hardware faults, ink, cover, station-specific
        // paper and slip checks, checks for any station, then transient states.
        if(m_bActualPowerOff){
            rc = 107;
            iErrorCodeExt[0] = 5006;
            szErrorString[0] = "The printer is disconnected or is not powered on.";
        }else if(m_bMustPowerOff){
            rc = 108;
            iErrorCodeExt[0] = 5008;
            szErrorString[0] = "Turn off the POSPrinter";
        }else if(m_bPowerOff){
            rc = 108;
            iErrorCodeExt[0] = 5006;
            szErrorString[0] = "The printer is initializing.";
        }else if(m_bUnRecoverableError){
            rc = 111;
            iErrorCodeExt[0] = 5001;
            szErrorString[0] = "An unrecoverable error has occurred.";
        }else if(m_bMechanicalError){
            rc = 111;
            iErrorCodeExt[0] = 5003;
            szErrorString[0] = "A mechanical error has occurred.";
        }else if(m_bAutoCutterError){
            rc = 111;
            iErrorCodeExt[0] = 5002;
            szErrorString[0] = "A cutter error has occurred.";
        }else if(m_bInkRemoved){
            // Station 4 gets the slip-cartridge codes; any other station, including 1, gets the
            // receipt-cartridge codes.
            if( station == 4 ){
                rc = 114;
                iErrorCodeExt[0] = 214;
                szErrorString[0] = "A slip cartridge is removed.";
            }else{
                rc = 114;
                iErrorCodeExt[0] = 211;
                szErrorString[0] = "A receipt cartridge is removed.";
            }
        }else if(m_bInkEnd){
            if( station == 4 ){
                rc = 114;
                iErrorCodeExt[0] = 215;
                szErrorString[0] = "A slip cartridge is out of ink.";
            }else{
                rc = 114;
                iErrorCodeExt[0] = 212;
                szErrorString[0] = "A receipt cartridge is out of ink.";
            }
        }else if(m_bInkCleaning){
            if( station == 4 ){
                rc = 114;
                iErrorCodeExt[0] = 216;
                szErrorString[0] = "The printer is cleaning slip-printing head.";
            }else{
                rc = 114;
                iErrorCodeExt[0] = 213;
                szErrorString[0] = "The printer is cleaning receipt-printing head.";
            }
        }else if(m_bCoverOpen){
            rc = 114;
            iErrorCodeExt[0] = 201;
            szErrorString[0] = "The printer cover is open.";
        }else if(m_bRecEmpty && station == 2){
            rc = 114;
            iErrorCodeExt[0] = 203;
            szErrorString[0] = "The receipt station is out of paper.";
        }else if(m_bJrnEmpty && station == 1){
            rc = 114;
            iErrorCodeExt[0] = 202;
            szErrorString[0] = "The journal station is out of paper.";
        }else if(((m_bSlipSelect && m_bSlipStandby == false && m_iSlipMode == 0)
                    ||(m_bValidSelect && m_bValidStandby == false && m_iSlipMode == 1)) 
                 && station == 4 ){
            // For station 4, m_iSlipMode picks slip or validation flags, so in mode 1 with the
            // validation station selected but m_bValidStandby false, the result is 204.
            rc = 114;
            iErrorCodeExt[0] = 204;
            szErrorString[0] = "A form is not inserted in the slip station.";
        }else if(((m_bSlipSelect == false && m_iSlipMode == 0)||(m_bValidSelect == false && m_iSlipMode == 1)) && station == 4){
            // Station 4 whose station for the current mode is not selected gets Invalid Mode.
            rc = 106;
            iErrorCodeExt[0] = 0;
            szErrorString[0] = "Invalid Mode.";
		}else if(m_bRecEmpty){
            // Reached for any station once the station-specific checks pass. Station 4 in mode 0,
            // with the slip selected, standby set and receipt paper out, still gets 203.
            rc = 114;
            iErrorCodeExt[0] = 203;
            szErrorString[0] = "The receipt station is out of paper.";
		}else if(m_bJrnEmpty){
            rc = 114;
            iErrorCodeExt[0] = 202;
            szErrorString[0] = "The journal station is out of paper.";
		}else if(((m_bSlipSelect && m_bSlipStandby == false)||(m_bValidSelect & m_bValidStandby== false)) && station != -1){
            // This form check ignores m_iSlipMode and applies to every station except -1, so
            // station 2 with the slip selected and standby false gets 204.
            rc = 114;
            iErrorCodeExt[0] = 204;
            szErrorString[0] = "A form is not inserted in the slip station.";
        }else if(m_bClearBuffer){
            rc = 108;
            iErrorCodeExt[0] = 5007;
            szErrorString[0] = "The printer is being reset.";
        }else if(m_bPaperFeed){
            rc = 108;
            iErrorCodeExt[0] = 0;
            szErrorString[0] = "The printer is feeding paper.";
        }else if(m_bRecoverableError){
            rc = 111;
            iErrorCodeExt[0] = 5005;
            szErrorString[0] = "An auto recoverable error has occurred.";
        }else if(m_bOffLine){
            rc = 108;
            iErrorCodeExt[0] = 0;
            szErrorString[0] = "The printer is offline.";
        }
        	
    	return rc;
    }
    
/**
 * エンパワーステータスからの情報を設定します。<br>
 * 　・チェック処理用に使用されます。
 */
    public synchronized void setASB( int iASB ) {
        // Inherited decoding runs first; validation flags follow only while m_bValidation is set
        // and otherwise keep their last values.
        super.setASB(iASB);

    	// バリデーションステーション
        if(m_bValidation){
        	 // ステータス（2-2）
             if ( (iASB & 0x04) == 0x04 ) {
                 // Bit 0x04 set means not selected, and bit 0x08 set clears standby; with both
                 // bits clear, the station is selected and standby is true.
                 m_bValidSelect = false; // 非選択状態
             } else {
                 m_bValidSelect = true;  // 選択状態
             }
             if ( (iASB & 0x08) == 0x08 ) {
                 m_bValidStandby = false; // 挿入待ち解除
             } else {
                 m_bValidStandby = true;  // 挿入待ち中
             }
        }
    }

    /**
     * エンパワーステータスからの情報を設定します。<br>
     * 　・チェック処理用に使用されます。
     */
    public synchronized void setASBEx( int iASB ) {
    	// Bit 0x01 clear sets MICR mode. Bit 0x02 is read only when m_bPhotoID is set, so iASB
    	// 0x02 with PhotoID gives MICR mode on and card-scan off.
    	if ( (iASB & 0x01) != 0 ) {
    		m_bMicrMode = false;
    	} else {
    		m_bMicrMode = true;
    	}
    	// Photo ID 付きの場合のみ
    	if ( m_bPhotoID ) {
    		if ( (iASB & 0x02) != 0 ) {
    			m_bCardScanMode = false;
    		} else {
    			m_bCardScanMode = true;
    		}
    	}
    }

    
/**
 * カードスキャン付きかを設定します。
 * @param bPhotoID カードスキャン付き
 */
	public synchronized void setPhotoID( boolean bPhotoID ) {
		// Read by setASBEx, so it takes effect at the next call.
		m_bPhotoID = bPhotoID;
	}

/**
 * バリデーション付きかを設定します。
 * @param bValidation バリデーションステーション付き
 */
	public synchronized void setValidation( boolean bValidation ) {
		// The check chain in checkError switches at once, but validation flags update only at the
		// next setASB.
		m_bValidation = bValidation;
	}

/**
 * 用紙モードを設定します。
 * @param iSlipMode  用紙モード 0: 用紙選択 1: バリデーション
 */
    public synchronized void setSlipMode( int iSlipMode ) {
        // Not validated; only 0 and 1 match the mode-specific station-4 branches.
        m_iSlipMode = iSlipMode;
    }

}
