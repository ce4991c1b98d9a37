/*
 * Ends a MICR check read much like InsertionWithError17, but most failures are thrown to the
 * caller as JposException instead of being added as error events, and several comm failures are
 * ignored. The constructor replaces the check-read command with one built from the low bit of
 * m_iFSa0_param. dataUpdate handles printer input events: status events go to checkASB, and read
 * events that arrive while m_bEndInsertion is true are reshaped and passed to checkMicrData.
 * endInsertion sets m_bEndInsertion before writing the command and clears it after
 * waitForCheckData returns, which opens and closes that window.
 */
package jp.co.calvanor.jpos180.micr;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.micr.util.DecodeMICRData;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonMICRConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.MICRConst;

/**
 * チェック挿入イベントモデルクラス
 * かつ、クラッチ天竜用の動き
 */
public class InsertionWithErrorForTenryu
	extends InsertionWithError
	implements MICRConst, EpsonMICRConst {

	protected static boolean DEBUG = false;

    // Constructor
    public InsertionWithErrorForTenryu(BaseMICRService micr) {
        super(micr);
	m_CheckReadCommand = new ByteArray();
	m_CheckReadCommand.append("");
	// Only the low bit of m_iFSa0_param is appended, so the command differs only by whether that
	// value is odd or even.
	m_CheckReadCommand.append(m_MICRService.m_iFSa0_param & 0x0001);
    }

    /**
     * MICR 読み取りを終わらせる。
     */
    public synchronized void endInsertion(IComm target)
		throws JposException {
	int rCode=0;
	int wCode=0;
	long timeout;
	boolean bAutoAbled, bReturn;
	String errMessage = "";

	// 一時的に保存
	timeout = m_MICRService.m_lResponseTime;
	bAutoAbled = m_MICRService.m_bAutoDisable;
	m_bCheckHealthMode = m_MICRService.m_bCheckHealthMode;
	m_bGotMICRData = false;
	m_bGotErrorData = false;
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

	    // If checkError(true) returns without throwing, the method continues to the wait with
	    // m_bEndInsertion already false.
	    m_MICRService.checkError(true);
	}

	// チェックデータの受信を待つ。
	waitForCheckData(target, timeout);

	// イベントを生成するのに十分な情報(MICRデータ、エラー)を受け取った。
	m_bEndInsertion = false;

	// エラーの場合、チェック入力停止段階を設定
	if (!m_bGotMICRData || m_bGotErrorData) {
	    // Stage 1000 needs the 0x01 option bit and an error type other than 70; for example,
	    // option 1 with type 72 gives 1000.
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
		// チェックを排出
		byte[] temp = {};
		// A failed eject write is ignored; only the unlock below decides the codes.
		target.writeData(m_MICRService, temp, 1, 0);
	    } catch (CommControlException e) {// 無視
	    }

	    try {
		// チェックアンロード
		target.unlockWriteData(m_MICRService);

		// If the unlock throws, the codes stay 0 and the message keeps its initial value when the
		// exception is thrown below.
		if (!m_bGotErrorData) {
		    // チェック無し
		    rCode = EMICR_NOCHECK;
		    wCode = JPOS_E_EXTENDED;
		    errMessage = "Check not inserted.";
		} else {
		    // 'ビジー'
		    rCode = 0;
		    wCode = JPOS_E_OFFLINE;
		    errMessage = "The device is busy or off-line.";
		}
	    } catch (CommControlException e) {
	    }

	    // Unlike InsertionWithError17, any JposException from checkError propagates out of
	    // endInsertion.
	    m_MICRService.checkError(false);

	    bReturn = true;
	    try {
		// If the line-status query throws, bReturn keeps its preset true and the codes chosen
		// above are thrown; false always throws JPOS_E_OFFLINE.
		bReturn = target.getLineStatus(4);
	    } catch (Exception e) {
	    }
	    if (bReturn == true) {
		throw JposExceptionEx.getObject(wCode, rCode, errMessage);
	    } else {
		wCode = JPOS_E_OFFLINE;
		throw JposExceptionEx.getObject(wCode, "The device is busy or off-line.");
	    }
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
	    // isValidData is set only for type 70, so with the 0x01 option bit set an error read
	    // selects the slip only for a valid type 70 read.
	    if (isValidData &&
		(m_iErrorType == 70 ||
		 m_iErrorType == 72)) {
	    } else {
		bSelectSlip = false;
	    }
	}

	// A JposException from selectSlip propagates, skipping the unlock and leaving the read stage
	// as set above.
	if (bSelectSlip) {
	    // チェックの選択
	    m_MICRService.selectSlip();
	}

	// Unlock failures are ignored so handling of the received data continues.
	try {
	    // チェックアンロード
	    target.unlockWriteData(m_MICRService);
	} catch (CommControlException e) {
	}

	if (m_bGotErrorData && !isValidData) {
	    // エラー有り、Epsonが無効かみなしたエラー
	    if (errAction == 0) {
		// チェックを排出してみる。
		if ((m_iErrorOption & 1) != 0) {
		    // チェックの排出
		    try {
			byte[] temp = {};
			target.writeData(m_MICRService, temp, 1);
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
		// The device is disabled before the data is queued and the data event added; a failed
		// disable does not stop delivery.
		if (bAutoAbled) {
		    // 発行前にデバイスを無効にする。
		    try {
			    m_MICRService.setDeviceEnabled(false);
		    } catch (JposException e) {
			    // noop
		    }
		}

		m_MICRService.m_vDataQ.addElement(m_MicrDataArray);
		if (m_bGotErrorData) {
			m_MICRService.handleDataError(m_iErrorType, true);
		}
		m_MICRService.addDataEvent();
	    }
	}

	// チェック依頼のフラッグを戻す。
	m_MICRService.m_iMICRReadStage = 1002;
    }

	/**
	 * Only event kinds 1 and 8 are acted on; all other kinds are ignored.
	 */
	public void dataUpdate(PrinterInputEvent e){
		byte[] eventData;

		// ステータスイベントを受け取ったばあい、状態をチェックする。
		if (e.getKind() == 1) {
				checkASB(e.getNewValue(), e.getChangeValue());
		}
		// Plain Read or check read イベントを受け取ったばあい、
		else if (e.getKind() == 8) {
			eventData = e.getData();
			// Reshaping applies only while endInsertion is waiting, and only to data longer than 7
			// bytes that starts with 0x37 0x3f.
			if (m_bEndInsertion && 
				eventData.length > 7 && 
				eventData[0] == 0x37 && 
				eventData[1] == 0x3f) {
				// 適したデータを構築する。
				byte[] temp = new byte[eventData.length - 2];
				// The result is two bytes shorter: the header becomes 0x37 0x2a, bytes 2 to 4 are
				// kept, bytes 5 and 6 are dropped and the rest shifts down. For example, 10 input
				// bytes give [0x37, 0x2a, b2, b3, b4, b7, b8, b9].
				temp[0] = 0x37;
				temp[1] = 0x2a;
				temp[2] = eventData[2];
				temp[3] = eventData[3];
				temp[4] = eventData[4];
				System.arraycopy(eventData, 7, temp, 5, eventData.length - 7);

				// 適したデータを処理
				checkMicrData(temp);
			}
		}
	}

}
