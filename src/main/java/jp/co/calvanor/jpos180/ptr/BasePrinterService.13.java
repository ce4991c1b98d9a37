/*
 * Validates print data for a POS printer station before it is sent, walking the string character
 * by character and rejecting escape sequences that the station or printer cannot perform.
 * checkData scans the text, keeping a column count and a start-of-line flag. On each ESC '|' it
 * hands off to checkESC, which parses an optional decimal parameter and dispatches by station to
 * checkJournalESC, checkReceiptESC or checkSlipESC. Those checkers receive the column in pos[0],
 * overwrite it with the number of characters the sequence occupies after the ESC, and return the
 * updated column. All checks read the shared capability flags and m_StationSetting entries, so
 * these must be filled in before checkData runs; unsupported features raise JPOS_E_FAILURE and
 * out-of-range parameters raise JPOS_E_ILLEGAL.
 */
package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService18;

/**
 * Abstract JavaPOS POSPrinter 1.8 service base that also listens for printer input, output, line,
 * power and init-data events; the validation below depends on subclasses loading the station
 * settings and capability flags first.
 */
abstract public class BasePrinterService extends CommonService
	implements POSPrinterService18, JposConst, POSPrinterConst, EpsonExtendedConst, PrinterInputListener,
		OutputEmptyListener, OutputErrorListener, LineStatusListener, PowerStatusListener, InitDataListener, CommPtrConst,
		CommConst
{
	/** ステーション情報 */
	protected StationSetting[] m_StationSetting = { null, null, null };

	/** プリンタ情報 */
	protected PrinterSetting m_PrinterSetting = new PrinterSetting();

	/** ジャーナルが2色対応かどうか
	********************************************************************************
	*/
	protected boolean m_bCapJrn2Color = false;

	/** ジャーナルが太字対応かどうか
	********************************************************************************
	*/
	protected boolean m_bCapJrnBold = false;

	/** ジャーナルが斜体対応かどうか
	********************************************************************************
	*/
	protected boolean m_bCapJrnItalic = false;

	/** ジャーナルが下線対応かどうか
	********************************************************************************
	*/
	protected boolean m_bCapJrnUnderline = false;

	/** レシートが2色対応かどうか
	********************************************************************************
	*/
	protected boolean m_bCapRec2Color = false;

	/** レシートがビットマップ対応かどうか
	********************************************************************************
	*/
	protected boolean m_bCapRecBitmap = false;

	/** レシートが太字対応かどうか
	********************************************************************************
	*/
	protected boolean m_bCapRecBold = false;

	/** レシートが斜体対応かどうか
	********************************************************************************
	*/
	protected boolean m_bCapRecItalic = false;

	/** レシートがAuto Cutterを持っているかどうか
	********************************************************************************
	*/
	protected boolean m_bCapRecPapercut = false;

	/** レシートが刻印ユニットを持っているかどうか
	********************************************************************************
	*/
	protected boolean m_bCapRecStamp = false;

	/** レシートが下線対応かどうか
	********************************************************************************
	*/
	protected boolean m_bCapRecUnderline = false;


	/** データチェックをする。[下請け]
	********************************************************************************
	*/
	protected void checkData(int station, String data)
		throws JposException
	{
		char ch;
		// Column of the current line; it counts ordinary characters and is reset by LF and by any
		// sequence whose checker returns 0.
		int pos = 0;
		// True until anything other than an LF is seen after the last LF; a bare CR on a station
		// without CR support is allowed only in this state.
		boolean startFlag = true;

		// An empty string passes without any check.
		for (int i = 0; i < data.length(); ++i) {
			ch = data.charAt(i);
			if (ch == '\n') {
				pos = 0;
				startFlag = true;
				continue;
			} else if (ch == '\r') {
				//
				// CR
				//
				if (i >= data.length() - 1 || data.charAt(i + 1) != '\n') {
					// Only a CR not followed by LF is checked here; in CR LF the CR is skipped and
					// the LF resets the line. Example: "A\rB" throws on a station whose getCanCR()
					// is false, while "\rB" passes because the CR comes first.
					int idx = m_PrinterSetting.getStationIndex(station);
					if (m_StationSetting[idx].getCanCR() == false && startFlag == false) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "CR is not supported.");
					}
					// A second bare CR straight after a leading one, as in "\r\rB", is therefore
					// rejected as well.
					startFlag = false;
				}
				continue;
			}

			// 先頭以外の時は、startFlagをfalseにする
			startFlag = false;

			//
			// コマンドのチェック
			//
			if (data.startsWith("\u001b|", i)) {
				// The one-element array carries the current column in and the consumed length out,
				// and the return value becomes the new column.
				int[] newpos = new int[1];
				newpos[0] = pos;
				pos = checkESC(station, data, i + 2, newpos);
				i += newpos[0];
				continue;
			}

			//
			// 通常文字列
			//

			++ pos;
		} // for
	} /* checkData() [下請け] */


	/** ESCコマンドをチェックする。[下請け]
	********************************************************************************
	*/
	protected int checkESC(int station, String data, int currentPos, int[] pos)
		throws JposException
	{
		// -1 means the sequence has no numeric parameter; every station checker relies on this
		// sentinel.
		int digit = -1;
		boolean digitflag = false;
		int newpos = pos[0];

		// ESCコマンドが不完全
		if (currentPos > (data.length() - 1)) {
			// A trailing ESC '|' with nothing after it is accepted; a length of 1 makes checkData
			// skip only the '|'.
			pos[0] = 1;
			return newpos;
		}

		//
		// パラメータの数値を取得
		//
		if (data.charAt(currentPos) >= '0' && data.charAt(currentPos) <= '9') {
			// Digits are collected and reparsed one at a time, so the value stays the last one
			// that fits in an int. On overflow, parsing stops with currentPos on the digit that
			// did not fit, so the receipt and journal checkers find no command letter there and
			// reject the sequence. Leading zeros are consumed but vanish from the value, e.g.
			// "007" yields 7.
			StringBuffer sbNum = new StringBuffer();
			int j = currentPos;
			while (j < data.length()) {
				if (data.charAt(j) < '0' || data.charAt(j) > '9') {
					break;
				}
				sbNum.append(data.charAt(j));
				try	{
					digit = Integer.parseInt(sbNum.toString());
				} catch (NumberFormatException e) {
					break;
				}
				++j;
			}
			// currentPos now points at the first command letter.
			currentPos = j;
			digitflag = true;
		}
		if (!digitflag) {
			digit = -1;
		}

		// ステーションによる分岐
		switch (station) {
			// ジャーナル
			case PTR_S_JOURNAL :
				return checkJournalESC(data, digit, currentPos, pos);

			// レシート
			case PTR_S_RECEIPT :
				return checkReceiptESC(data, digit, currentPos, pos);

			// スリップ
			case PTR_S_SLIP :
				return checkSlipESC(data, digit, currentPos, pos);
		}
		// Reached only for a station other than journal, receipt and slip: nothing is checked and
		// pos[0] still holds the incoming column.
		return newpos;
	} /* checkESC() [下請け] */


	/** レシートの ESCコマンドをチェックする。[下請け]
	********************************************************************************
	*/
	protected int checkReceiptESC(String data, int digit, int currentPos, int[] pos)
		throws JposException
	{
		// Saves the incoming column, which is returned unchanged unless a cut, bitmap or non-zero
		// feed resets it to 0.
		int newpos = pos[0];
		// komegin stays true until a parameterless sequence matches, so everything else, including
		// every sequence with a number, falls through to the second chain.
		boolean komegin = true;

		// pos[0] にはコマンドの長さを返す
		pos[0] = 1;
		if (digit != -1) {
			// Adds the decimal digit count of the parsed value, e.g. 12 adds 2, so that pos[0]
			// ends as 1 + digit count + letter count, which is what checkData skips after the ESC.
			pos[0] += Integer.toString(digit).length();
		}

		//
		// 数値を含まない時は先にチェックする。
		//
		if (digit == -1){
			// These sequences are recognised only without a number; ESC|2bC instead drops to the
			// second chain and ends at the unsupported-sequence error.
			if (data.startsWith("tL", currentPos)) {
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("bL", currentPos)) {
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("sL", currentPos)) {
				if (m_bCapRecStamp == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Stamp is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("bC", currentPos)) {
				if (m_bCapRecBold == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Bold is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("iC", currentPos)) {
				if (m_bCapRecItalic == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Italic is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("rvC", currentPos)) {
				// Reverse video, alignment, and the feed, font and size limits below come from the
				// command table of slot 0, where a null command string means the printer lacks
				// that command.
				if (m_StationSetting[0].m_SetCmd.m_strReverse == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Reverse video is not supported.");
				}
				pos[0] += 3;
				komegin = false;
			} else if (data.startsWith("tbC", currentPos)) {
				// Subscript, superscript, shadow and full color are rejected for every receipt
				// configuration.
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Subscript is not supported.");
			} else if (data.startsWith("tpC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Superscript video is not supported.");
			} else if (data.startsWith("cA", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strAlignment == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Center is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("rA", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strAlignment == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Right is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("N", currentPos)) {
				// ESC|N takes a single letter.
				++pos[0];
				komegin = false;
			}
		}

		//
		// ここから先は、上でチェックされなかったコマンド
		//
		if (komegin) {
			// The cut variants accept a value up to 100; without a number digit is -1, which
			// passes the range check.
			if (data.startsWith("P", currentPos)) {
				if (m_bCapRecPapercut == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Cut is not supported.");
				} else if (digit > 100) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Cut is not supported.");
				}
				++pos[0];
				// A cut starts a fresh line, so the column returns to 0.
				newpos = 0;
			} else if (data.startsWith("fP", currentPos)) {
				if (m_bCapRecPapercut == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed and cut is not supported.");
				} else if (digit > 100) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed and cut is not supported.");
				}
				pos[0] += 2;
				newpos = 0;
			} else if (data.startsWith("sP", currentPos)) {
				if (m_bCapRecPapercut == false || m_bCapRecStamp == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed, cut and stamp is not supported.");
				} else if (digit > 100) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed, cut and stamp is not supported.");
				}
				pos[0] += 2;
				newpos = 0;
			} else if (data.startsWith("B", currentPos)) {
				// The bitmap number must be given; ESC|B without one fails because digit is -1.
				if (digit < 1 || digit > m_StationSetting[0].m_SetCmd.m_iTempBmpInfoNum || m_bCapRecBitmap == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Bitmap number is not supported.");
				}
				++pos[0];
				newpos = 0;
			} else if (data.startsWith("lF", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strLineFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				} else if (digit > 9999) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				pos[0] += 2;
				// Any feed other than ESC|0lF, including one without a number, resets the column.
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("uF", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strUnitFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				} else if (digit > 9999) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				pos[0] += 2;
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("rF", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strReverseFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				}
				pos[0] += 2;
				// The reverse feed limit is the slot's m_iMaxReverseFeed; a missing number (-1)
				// always passes.
				if (digit > m_StationSetting[0].m_SetCmd.m_iMaxReverseFeed) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("E", currentPos)) {

				// ESC|nE embeds the next n characters verbatim: no number means 1, and values over
				// 999 are treated as 999.
				if (digit == -1) {
					digit = 1;
				} else if (digit > 999) {
					digit = 999;
				}
				// The embedded characters start after the 'E', so index currentPos + digit must
				// exist. Example: ESC|3Eabc with 'E' at k needs a length greater than k+3, and the
				// length returned is 1 + 1 + 3 + 1 = 6, so checkData resumes just past 'c'.
				if (data.length() <= currentPos + digit) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Embedded data length is shorter than specified length.");
				}
				pos[0] += (digit + 1);
			} else if (data.startsWith("fT", currentPos)) {
				if (m_StationSetting[0].m_SetCmd.m_strFontType == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Font set is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("uC", currentPos)) {
				// Underline thickness must not exceed m_iMaxUnderLine; without a number it passes.
				if (m_bCapRecUnderline == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Underline is not supported.");
				} else if (digit > m_StationSetting[0].m_SetCmd.m_iMaxUnderLine) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Underline is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("rC", currentPos)) {
				// A single-color receipt accepts only ESC|1rC; a two-color one also accepts 2 or
				// no number.
				if (m_bCapRec2Color == false) {
					if (digit != 1) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "This color is not supported.");
					} else {
						pos[0] += 2;
					}
				} else {
					if (digit != -1 && digit != 1 && digit != 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "This color is not supported.");
					} else {
						pos[0] += 2;
					}
				}
			} else if (data.startsWith("sC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "shadow is not supported.");
			} else if (data.startsWith("C", currentPos)) {
				// ESC|nC needs n from 1 to 4; a missing number is rejected.
				if (digit < 1 || digit > 4) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "fontsize is not supported.");
				}
				++pos[0];
			} else if (data.startsWith("hC", currentPos)) {
				// Without a dedicated font-size command only scales 1 and 2 are allowed. In every
				// case the value must be non-zero and no larger than m_iMaxFontWidth, so 3 passes
				// when the command exists and the maximum is at least 3. A missing number (-1)
				// passes both tests.
				if (m_StationSetting[0].m_SetCmd.m_strFontSize == null) {
					if (digit == 0 || digit > 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
					}
				}
				if (digit > m_StationSetting[0].m_SetCmd.m_iMaxFontWidth || digit == 0) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("vC", currentPos)) {
				// Same rule for height, bounded by m_iMaxFontHeight.
				if (m_StationSetting[0].m_SetCmd.m_strFontSize == null) {
					if (digit == 0 || digit > 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
					}
				}
				if (digit > m_StationSetting[0].m_SetCmd.m_iMaxFontHeight || digit == 0) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("fC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Full color is not supported.");
			} else {
				// Any other letters, and any number not followed by a known command, end here.
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Escape sequence is not supported.");
			}
		}
		// Style changes, font settings and embedded data leave the saved column unchanged.
		return newpos;
	} /* checkReceiptESC() [下請け] */

	/** ジャーナルの ESCコマンドをチェックする。[下請け]
	********************************************************************************
	*/
	protected int checkJournalESC(String data, int digit, int currentPos, int[] pos)
		throws JposException
	{
		// Follows the same scheme as checkReceiptESC but reads slot 1 and the journal flags, and
		// gives the journal no cut, stamp or bitmap support.
		int newpos = pos[0];
		boolean komegin = true;

		// pos[0] にはコマンドの長さを返す
		pos[0] = 1;
		if (digit != -1) {
			pos[0] += Integer.toString(digit).length();
		}
		//
		// 数値を含まない時は先にチェックする。
		//
		if (digit == -1){
			if (data.startsWith("tL", currentPos)) {
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("bL", currentPos)) {
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("sL", currentPos)) {
				// Stamp is rejected outright on the journal, whereas the receipt consults
				// m_bCapRecStamp.
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Stamp is not supported.");
			} else if (data.startsWith("bC", currentPos)) {
				if (m_bCapJrnBold == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Bold is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("iC", currentPos)) {
				if (m_bCapJrnItalic == false) {
	                throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Italic is not supported.");
		    	}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("rvC", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strReverse == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Reverse video is not supported.");
				}
				pos[0] += 3;
				komegin = false;
			} else if (data.startsWith("tbC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Subscript is not supported.");
			} else if (data.startsWith("tpC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Superscript video is not supported.");
			} else if (data.startsWith("cA", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strAlignment == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Center is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("rA", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strAlignment == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Right is not supported.");
				}
				pos[0] += 2;
				komegin = false;
			} else if (data.startsWith("N", currentPos)) {
				++pos[0];
				komegin = false;
			}
		}

		//
		// ここから先は、上でチェックされなかったコマンド
		//
		if (komegin) {
			// Cuts, stamps and bitmaps always fail here, whatever their number.
			if (data.startsWith("P", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Cut is not supported.");
			} else if (data.startsWith("fP", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed and cut is not supported.");
			} else if (data.startsWith("sP", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed, cut and stamp is not supported.");
			} else if (data.startsWith("B", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Bitmap number is not supported.");
			} else if (data.startsWith("lF", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strLineFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				} else if (digit > 9999) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				pos[0] += 2;
				// As on the receipt, any feed but zero restarts the column.
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("uF", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strUnitFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				} else if (digit > 9999) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				pos[0] += 2;
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("E", currentPos)) {

				// The embedded-data rule matches the receipt: default length 1, capped at 999, and
				// every embedded character must be present.
				if (digit == -1) {
					digit = 1;
				} else if (digit > 999) {
					digit = 999;
				}
				if (data.length() <= currentPos + digit) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Embedded data length is shorter than specified length.");
				}
				pos[0] += (digit + 1);
			} else if (data.startsWith("rF", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strReverseFeed == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Feed is not supported.");
				}
				pos[0] += 2;
				if (digit > m_StationSetting[1].m_SetCmd.m_iMaxReverseFeed) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Feed is not supported.");
				}
				if (digit != 0) {
					newpos = 0;
				}
			} else if (data.startsWith("fT", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strFontType == null) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Font set is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("uC", currentPos)) {
				if (m_bCapJrnUnderline == false) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Underline is not supported.");
				} else if (digit > m_StationSetting[1].m_SetCmd.m_iMaxUnderLine) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Underline is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("rC", currentPos)) {
				// Color selection follows the receipt rule, using m_bCapJrn2Color.
				if (m_bCapJrn2Color == false) {
					if (digit != 1) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "This color is not supported.");
					} else {
						pos[0] += 2;
					}
				} else {
					if (digit != -1 && digit != 1 && digit != 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "This color is not supported.");
					} else {
						pos[0] += 2;
					}
				}
			} else if (data.startsWith("sC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "shadow is not supported.");
			} else if (data.startsWith("C", currentPos)) {
				if (digit < 1 || digit > 4) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "fontsize is not supported.");
				}
				++pos[0];
			} else if (data.startsWith("hC", currentPos)) {
				// Font scaling uses slot 1's m_iMaxFontWidth and m_iMaxFontHeight limits.
				if (m_StationSetting[1].m_SetCmd.m_strFontSize == null) {
					if (digit == 0 || digit > 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
					}
				}
				if (digit > m_StationSetting[1].m_SetCmd.m_iMaxFontWidth || digit == 0) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("vC", currentPos)) {
				if (m_StationSetting[1].m_SetCmd.m_strFontSize == null) {
					if (digit == 0 || digit > 2) {
						throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
					}
				}
				if (digit > m_StationSetting[1].m_SetCmd.m_iMaxFontHeight || digit == 0) {
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "fontsize is not supported.");
				}
				pos[0] += 2;
			} else if (data.startsWith("fC", currentPos)) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Full color is not supported.");
			} else {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE, "Escape sequence is not supported.");
			}
		}

		// Returns the incoming column, or 0 after a non-zero line, unit or reverse feed, the only
		// journal sequences that reset it.
		return newpos;
	} /* checkJournalESC() [下請け] */


}
