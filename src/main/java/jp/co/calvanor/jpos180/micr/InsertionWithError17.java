/*
 * Finishes a MICR check read by sending the check-read command and waiting for the reply. It then
 * uses the received flags and m_iErrorOption to decide whether to eject the check, select the
 * slip, queue the data or report an error. Failures while waiting, from checkError(false),
 * selectSlip and the unlock are turned into error events on m_MICRService followed by a return,
 * while an invalid check still throws. m_bEndInsertion is true from before the command write until
 * waiting ends, and m_iMICRReadStage is set to 1000 or 1002 depending on the path.
 */
package jp.co.calvanor.jpos180.micr;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.micr.util.DecodeMICRData;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonMICRConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.MICRConst;

/**
 * 挿入イベントモデルクラス
 */
public class InsertionWithError17
	extends InsertionWithError
	implements MICRConst, EpsonMICRConst {

    // Constructor
    public InsertionWithError17(BaseMICRService micr) {
        super(micr);
    }

    /**
     * MICR 読み取りを終わらせる。
     */
    public synchronized void endInsertion(IComm target)
		throws JposException {
	int rCode;
	int wCode = 0;
	long timeout;
	boolean bAutoAbled, bReturn;
	ByteArray command;

	// 一時的に保存
	timeout = m_MICRService.m_lResponseTime;
	// The auto-disable setting is captured here, so the delivery branch disables the device
	// according to the value at the start of the read.
	bAutoAbled = m_MICRService.m_bAutoDisable;
	m_bCheckHealthMode = m_MICRService.m_bCheckHealthMode;
	m_bGotMICRData = false;
	m_bGotErrorData = false;
	// Every result flag is reset before the command is written, so values from an earlier read
	// cannot steer the decisions below.
	m_bEndInsertion = true;
	m_iErrorType = 0;

	// LOCK・チェックリードコマンド発行
	try {
	    // Write data
	    target.writeData(m_MICRService, m_CheckReadCommand.getBytes(), 1);
	} catch (CommControlException ex) {
	    m_bEndInsertion = false;

	    // Unlock
	    try {
		target.unlockWriteData(m_MICRService);
	    } catch (CommControlException eex) {
	    }

	    // If checkError(true) returns instead of throwing, execution still falls through to the
	    // wait with m_bEndInsertion already false.
	    m_MICRService.checkError(true);
	}
	try {
	    // チェックデータの受信を待つ。
	    waitForCheckData(target, timeout);
	} catch (JposException e) {
	    wCode = e.getErrorCode();
	    rCode = e.getErrorCodeExtended();
	    // A missing-check extended code is reported as JPOS_E_EXTENDED with extended code 208,
	    // other codes pass through unchanged, and the read stage is left untouched.
	    if (rCode == EMICR_NOCHECK) {
		wCode = JPOS_E_EXTENDED;
		rCode = 208;
	    }
	    m_MICRService.addErrorEvent(wCode, rCode);
	    return;
	}

	// イベントを生成するのに十分な情報(MICRデータ、エラー)を受け取った。
	m_bEndInsertion = false;

	// エラーの場合、チェック入力停止段階を設定
	if (!m_bGotMICRData || m_bGotErrorData) {
	    // Stage 1000 needs the 0x01 option bit and an error type other than 70. For example,
	    // option 1 with type 72 gives 1000, while option 1 with type 70, or option 0, gives 1002.
	    if ((m_iErrorOption & 1) != 0 &&
		(m_iErrorType != 70)) {
		m_MICRService.m_iMICRReadStage = 1000;
	    } else {
		m_MICRService.m_iMICRReadStage = 1002;
	    }
	}

	// 有効なMICRデータが無い場合
	if (!(m_bGotMICRData &&
	      (!m_bGotErrorData || 
		m_iErrorType != 73))) {
	    // 受け取った情報に応じて、処理
	    try {
		// チェックアンロード
		target.unlockWriteData(m_MICRService);

		// チェックを排出
		command = new ByteArray("\u001ca2");
		// Reached when no MICR data arrived, or when data arrived with error type 73; the unlock
		// is done before the eject write.
		target.writeData(m_MICRService, command.getBytes(), 1, 0);

		if (!m_bGotErrorData) {
		    // チェック無し
		    wCode = JPOS_E_EXTENDED;
		    rCode = EMICR_NOCHECK;
		} else {
		    // 'ビジー'
		    wCode = JPOS_E_OFFLINE;
		    rCode = 0;
		}
	    } catch (CommControlException e) {
		// A failed unlock or eject skips the code choice above, so the event carries
		// JPOS_E_ILLEGAL and the comm result code.
		wCode = JPOS_E_ILLEGAL;
		rCode = e.getResultCode();
	    }
	    
	    try {
		// A throwing checkError replaces the chosen codes with its own, again remapping a
		// missing-check code to 208.
		m_MICRService.checkError(false);
	    } catch (JposException jpe) {
		int tmp;

		tmp = jpe.getErrorCode();
		rCode = jpe.getErrorCodeExtended();
		if (rCode == EMICR_NOCHECK) {
		    tmp = JPOS_E_EXTENDED;
		    rCode = 208;
		}
		m_MICRService.addErrorEvent(tmp, rCode);
		return;
	    }
	    try {
		// A true line status, or an exception while reading it, reports the codes chosen above;
		// false reports JPOS_E_OFFLINE with extended code 0.
		bReturn = target.getLineStatus(4);
	    } catch (Exception e) {
		bReturn = true;
	    }
	    if (bReturn == true) {
		m_MICRService.addErrorEvent(wCode, rCode);
		return;
	    }
	    m_MICRService.addErrorEvent(JPOS_E_OFFLINE, 0);
	    return;
	}

	// チェック確定
	int errAction = 0;
	boolean isValidData = false;
	if (m_bGotErrorData) {
	    // 読み取りデータの文字が有効かを調べる。
	    if (m_iErrorType == 70) {
		String rawCheckData = getRawCheckData(m_MicrDataArray);
		DecodeMICRData data = new DecodeMICRData(rawCheckData);
		// Only error type 70 can count as valid: the 0x04 option bit must be clear and
		// checkValidChars must return true.
		isValidData = (m_iErrorOption & 4) == 0 && data.checkValidChars();
	    }
	    // errAction is 0 only when the 0x02 option bit is clear and the data is not valid; it is
	    // used only in the invalid-data branch below.
	    if ((m_iErrorOption & 2) == 0 && !isValidData) {
		errAction = 0;
	    } else {
		errAction = 1;
	    }
	}

	boolean bSelectSlip = true;

	// チェックの選択
	if (m_bCheckHealthMode) {
	    bSelectSlip = false;
	} else if (m_bGotErrorData && 
	    (m_iErrorOption & 1) != 0) {
	    // isValidData can only become true for type 70, so with the 0x01 option bit set an error
	    // read selects the slip only for a valid type 70 read.
	    if (isValidData &&
		(m_iErrorType == 70 ||
		 m_iErrorType == 72)) {
	    } else {
		bSelectSlip = false;
	    }
	}

	if (bSelectSlip) {
	    try {
		// チェックの選択
		m_MICRService.selectSlip();
	    } catch (JposException e) {
		wCode = e.getErrorCode();
		rCode = e.getErrorCodeExtended();
		// Returning here skips both unlockWriteData and the final stage reset, so m_iMICRReadStage
		// keeps the value set above.
		m_MICRService.addErrorEvent(wCode, rCode);
				
		return;
	    }
	}

	try {
	    // チェックアンロード
	    target.unlockWriteData(m_MICRService);
	} catch (CommControlException e) {
	    m_MICRService.addErrorEvent(JPOS_E_ILLEGAL, e.getResultCode());
			
	    return;
	}

	// Entered only when an error arrived and the data was not judged valid; both throws below also
	// skip the final stage reset.
	if (m_bGotErrorData && !isValidData) {
	    // エラー有り、Epsonが無効かみなしたエラー
	    if (errAction == 0) {
		// チェックを排出してみる。
		if ((m_iErrorOption & 1) != 0) {
		    try {
			// チェックの排出
			command = new ByteArray("\u001ca2");
			target.writeData(m_MICRService, 
				    command.getBytes(), 1, 0);
		    } catch (CommControlException e) {
			// 無視
		    }
		}

		// 無効な例外をスローする。
		throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 204, "Invalid check.");
	    }

	    // Health mode ?
	    if (m_bCheckHealthMode) {
		throw JposExceptionEx.getObject(JPOS_E_EXTENDED, EMICR_NOCHECK, "Invalid check.");
	    }

	    // Handle error.
	    m_MICRService.handleDataError(m_iErrorType, isValidData);
	} else {
	    if (m_bCheckHealthMode) {
		// health mode のときはイベントを生成しない。
	    } else {
		// The device is disabled before the data is queued and the data event added, and a failed
		// disable does not stop delivery.
		if (bAutoAbled) {
		    try {
			// 発行前にデバイスを無効にする。
			m_MICRService.setDeviceEnabled(false);
		    } catch (JposException e) {
			// noop
		    }
		}

		m_MICRService.m_vDataQ.addElement(m_MicrDataArray);
		// Data that came with an error is still delivered, with handleDataError told the data is
		// valid.
		if (m_bGotErrorData) {
			m_MICRService.handleDataError(m_iErrorType, true);
		}
		m_MICRService.addDataEvent();
	    }
	}

	// チェック依頼のフラッグを戻す。
	m_MICRService.m_iMICRReadStage = 1002;
    }

}
