/*
 * Precomputes the frames of a scrolling line-display viewport and hands them out one per call.
 * setViewportSize and setWindowData must supply the geometry first. setMarqueeOutput then turns a
 * CellData grid into one byte command sequence per frame: for types 3 and 4 it shifts text one
 * cell per frame, inserts code page, kanji-mode, bold and reverse commands, and puts a cursor move
 * in front of each viewport row. getNextMarqueeOutput walks those frames with m_iIndex and sets
 * m_bFinish when it wraps. When setMarqueeOutput is called with the type opposite to the current
 * one, checkReverseMarquee can keep a copy of the frames already shown, and the next calls play
 * that copy backwards before the new frames start.
 */
package jp.co.calvanor.jpos180.disp.util;

import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jpos180.util.ByteArrayForDisplay;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;

public class MarqueeInfo implements LineDisplayConst, JposConst, EpsonExtendedConst {
	/**
	 * Viewport height in rows. setViewportSize copies it into iHeight, which setbyteMarqueeOutput
	 * uses as the number of rows drawn per frame.
	 */
	protected int m_iViewportRows;

	/**
	 * Viewport width in cells; every frame row is first built with exactly this many cells, and
	 * commands are inserted among them afterwards.
	 */
	protected int m_iViewportColumns;

	/**
	 * Logical window row count; for marquee types other than 3 and 4, getNextMarqueeOutput wraps
	 * m_iIndex when it reaches this value.
	 */
	protected int m_iRows;

	/**
	 * Logical window column count. It is both the number of frames setMarqueeOutput builds and the
	 * point where m_iIndex wraps for types 3 and 4.
	 */
	protected int m_iColumns;

	/**
	 * When greater than zero, addCodePageBytes and addCharStyleBytes add kanji and Chinese mode
	 * select and release commands around code pages 6, 7 and 8.
	 */
	protected int m_iSupportKanji;

	/**
	 * 0 makes text enter at one edge and shift from the first frame on. Any other value first
	 * writes the text in place from the opposite edge, one more cell per frame, and starts
	 * shifting only once the viewport is full.
	 */
	protected int m_iMarqueeFormat = 0;

	/**
	 * Current marquee type. Types 3 and 4 build horizontal frames in setMarqueeOutput, and 1 and 2
	 * are paired as opposites by checkReverseMarquee. Any other value leaves every frame at its
	 * initial 0x7F cells.
	 */
	protected int m_iMarqueeType = 0;

	/**
	 * Top row of the viewport on the display; setbyteMarqueeOutput writes this value plus one
	 * (plus the frame row) into the cursor-move command.
	 */
	protected int m_iRowPosition;

	/**
	 * Left column of the viewport on the display; setbyteMarqueeOutput writes this value plus one
	 * into the cursor-move command.
	 */
	protected int m_iColumnPosition;

	/**
	 * Copy of m_iViewportRows taken in setViewportSize; it is the number of rows
	 * setbyteMarqueeOutput emits for each frame.
	 */
	protected int iHeight;

	/**
	 * Index of the next frame getNextMarqueeOutput returns. During a reverse walk it counts down
	 * towards 0 instead.
	 */
	protected int m_iIndex;

	/**
	 * Index of the frame returned last; getNowMarqueeOutput replays it.
	 */
	protected int m_iNowIndex;

	/**
	 * Finished frames, one byte command sequence per logical column, rebuilt as a new array by
	 * every setbyteMarqueeOutput call.
	 */
	protected byte[][] m_byteMarqueeOutputData;

	/**
	 * Cell bytes indexed [frame][viewport row]. addCodePageBytes inserts commands into them before
	 * setbyteMarqueeOutput flattens them into m_byteMarqueeOutputData.
	 */
	protected ByteArrayForDisplay[][] m_byteMarqueeOutput;

	/**
	 * Frames shown before a direction reversal, kept by setReverseData and played backwards while
	 * m_bGoBackMarquee is set; it is set to null when the walk ends or is cancelled.
	 */
	protected byte[][] m_byteMarqueeOutputBackData;

	/**
	 * Set when the latest getNextMarqueeOutput call wrapped m_iIndex back to 0, meaning a full
	 * pass through the frames has been returned.
	 */
	protected boolean m_bFinish = false;

	/**
	 * While false, getBoldBytes returns no bytes, so bold commands are neither inserted into
	 * frames nor appended after them.
	 */
	protected boolean m_bStyleChange = false;

	/**
	 * True while a reverse walk is in progress; getMarqueeOutputData reads
	 * m_byteMarqueeOutputBackData instead of the forward frames while it is set.
	 */
	protected boolean m_bGoBackMarquee = false;

	/**
	 * Logical window cells indexed [row][column]; setMarqueeOutput reads at least m_iViewportRows
	 * rows and m_iColumns columns from it.
	 */
	protected CellData[][] m_LogicalWindowData;

	public void setViewportSize(int rowPosition, int columnPosition,
			int lowCount, int columnCount) {
		// Call this before setMarqueeOutput, which sizes its arrays from these values. lowCount is
		// the viewport row count.
		m_iRowPosition = rowPosition;
		m_iColumnPosition = columnPosition;
		m_iViewportRows = lowCount;
		m_iViewportColumns = columnCount;
		iHeight = m_iViewportRows;
	}

	public void setWindowData(int iRows, int iColumns, int iSupportKanji) {
		// Call this before setMarqueeOutput: iColumns sets the frame count, and iRows sets the
		// wrap point for types other than 3 and 4.
		m_iRows = iRows;
		m_iColumns = iColumns;
		m_iSupportKanji = iSupportKanji;
	}

	public void dataChanged() {
		// Restarts playback at frame 0 and leaves the built frames alone; if a reverse walk is
		// pending, it ends on the next call because m_iIndex is now 0.
		m_iIndex = 0;
		m_iNowIndex = 0;
	}

	public byte[] getViewportData() {
		// Delegates to getNextMarqueeOutput, so every call advances playback by one frame.
		return getNextMarqueeOutput();
	}

	public void setMarqueeFormat(int iMarqueeFormat) throws JposException {
		// A change of format resets playback and cancels a reverse walk only while m_iIndex is
		// still below one viewport's length along the scroll axis (rows for types 1 and 2, columns
		// for 3 and 4). Example: type 3, width 8, m_iIndex 12 keeps its position. The stored
		// format is read by the next setMarqueeOutput and checkReverseMarquee.
		switch (m_iMarqueeType) {
		case 1:
		case 2:
			if (m_iMarqueeFormat != iMarqueeFormat) {
				if (m_iIndex < m_iViewportRows) {
					m_iIndex = 0;
					m_iNowIndex = 0;
					m_bGoBackMarquee = false;
				}
			}
			break;
		case 3:
		case 4:
			if (m_iMarqueeFormat != iMarqueeFormat) {
				if (m_iIndex < m_iViewportColumns) {
					m_iIndex = 0;
					m_iNowIndex = 0;
					m_bGoBackMarquee = false;
				}
			}
			break;
		default:
			break;
		}
		m_iMarqueeFormat = iMarqueeFormat;
	}

	public synchronized byte[] getNextMarqueeOutput() {
		byte[] bytes = new byte[0];
		// 逆走を行う場合 (表示方向転換時)
		if ((m_bGoBackMarquee) && (m_iIndex > 0)) {
			m_iIndex--;
			bytes = ByteData.jointByte(bytes, getMarqueeOutputData(m_iIndex));
			m_iNowIndex = m_iIndex;
		} else {
			// The walk has reached frame 0: the copy is dropped and forward playback of the
			// current frames restarts at frame 0.
			if (m_bGoBackMarquee) // 逆走終了
			{
				m_byteMarqueeOutputBackData = null;
				m_bGoBackMarquee = false;
				m_iIndex = 0;
			}
			bytes = ByteData.jointByte(bytes, getMarqueeOutputData(m_iIndex)); // 出力データ取得
			m_iNowIndex = m_iIndex;
			m_iIndex++;
			// Types 3 and 4 have one frame per logical column; the other types wrap on the logical
			// row count. Example: m_iColumns 5, returning frame 4 makes m_iIndex 5, so m_bFinish
			// becomes true and m_iIndex goes back to 0.
			if ((m_iMarqueeType == 3) || (m_iMarqueeType == 4)) {
				if (m_iIndex >= m_iColumns) {
					m_bFinish = true;
					m_iIndex = 0;
				} else {
					m_bFinish = false;
				}
			} else {
				// 走影完了？
				if (m_iIndex >= m_iRows) {
					m_bFinish = true;
					m_iIndex = 0;
				} else {
					m_bFinish = false;
				}
			}
		}
		// These resets are appended after every frame in both directions; the bold part is empty
		// while m_bStyleChange is false.
		bytes = ByteData.jointByte(bytes, getBoldBytes(false)); // 太字モードOFF
		bytes = ByteData.jointByte(bytes, getReverseBytes(false)); // 文字反転OFF

		return bytes;
	}

	// 現在の走影画面を取得
	public synchronized byte[] getNowMarqueeOutput() {
		// Returns the frame at m_iNowIndex again without advancing. Unlike getNextMarqueeOutput,
		// it appends no bold or reverse reset.
		return getMarqueeOutputData(m_iNowIndex);
	}

	public byte[] getMarqueeOutputData(int index) {
		// m_bGoBackMarquee decides which array is read. index must be below that array's length:
		// the copied frame count for the back data, or m_iColumns for the forward frames.
		if (m_bGoBackMarquee) {
			return m_byteMarqueeOutputBackData[index];// 逆走データ
		} else {
			return m_byteMarqueeOutputData[index];
		}
	}

	// 走影完了
	public boolean isFinish() {
		// Reflects only the latest getNextMarqueeOutput call; the next call that does not wrap
		// sets it back to false.
		return m_bFinish;
	}

	public void setMarqueeOutput(CellData[][] data, int marqueeType)
			throws JposException {
		// Rebuilds every frame for marqueeType from data; each frame index is one scroll step. The
		// four parallel arrays hold, per cell, its code page, its flag (0 for a single-byte cell,
		// 1 and 2 for the first and second half of a two-cell kanji), bold and reverse, so that
		// addCodePageBytes can later insert the matching commands.
		int[][][] codePages;
		int[][][] OneByteTwoBYteC;
		boolean[][][] bold;
		boolean[][][] reverse;
		int iBufferPosition = 0;
		int iViewportRows = m_iViewportRows;
		int iViewportColumns = m_iViewportColumns;
		int iBufferCharColumn = 0;

		// The arrays are sized [frame][viewport row][viewport column], with one frame per logical
		// column.
		codePages = new int[m_iColumns][iViewportRows][iViewportColumns];
		OneByteTwoBYteC = new int[m_iColumns][iViewportRows][iViewportColumns];
		bold = new boolean[m_iColumns][iViewportRows][iViewportColumns];
		reverse = new boolean[m_iColumns][iViewportRows][iViewportColumns];
		// 逆走の確認
		// 逆走中の場合、逆走データクリア
		checkReverseMarquee(marqueeType);

		// 走影タイプ保持
		m_iMarqueeType = marqueeType;

		// 論理ウィンドウデータ保持
		m_LogicalWindowData = data;

		// 文字列格納
		try {
			// checkReverseMarquee has already run at this point against the old m_iMarqueeType and
			// the old m_byteMarqueeOutputData. Both are replaced afterwards, here and in
			// setbyteMarqueeOutput, so calling it later would lose both the type comparison and
			// the frames to play back.
			m_byteMarqueeOutput = new ByteArrayForDisplay[m_iColumns][iViewportRows];
			for (int col = 0; col < m_iColumns; col++) {
				for (int row = 0; row < iViewportRows; row++) {
					m_byteMarqueeOutput[col][row] = new ByteArrayForDisplay();
					for (int position = 0; position < iViewportColumns; position++) {
						// 文字設定
						m_byteMarqueeOutput[col][row].append(0x7f);
						// Every cell starts as byte 0x7F with code page 0, flag 0, and bold and
						// reverse off. Cells that no branch below writes keep these values, and
						// types other than 3 and 4 keep them in every frame.
						codePages[col][row][position] = 0x00;
						OneByteTwoBYteC[col][row][position] = 0;
						bold[col][row][position] = false;
						reverse[col][row][position] = false;
					}
				}
			}
		} catch (Exception e) {
			// Any exception raised while allocating or filling the frames is reported as
			// JposExceptionEx.getObject(111).
			throw JposExceptionEx.getObject(111);
		}

		switch (m_iMarqueeType) {
		case 3:
			// Type 3, format 0: text enters at the right edge and moves one cell left per frame,
			// so frame k ends with logical column k.
			if (m_iMarqueeFormat == 0)
			{
				try {
					// 先頭画面（右端に先頭文字を格納）
					for (int row = 0; row < iViewportRows; row++) {
						// 先頭文字コード判定
						if (m_LogicalWindowData[row][0].isKanji() == 0x01) // 漢字先頭
						{
							// A first half cannot be shown alone, so the edge cell gets 0x7F. Its
							// flag is set to 0, so the shift in the next frame carries no
							// half-pair mark.
							m_byteMarqueeOutput[0][row].setAt(
									iViewportColumns - 1, (byte) 0x7F);
							codePages[0][row][iViewportColumns - 1] = m_LogicalWindowData[row][0]
									.getCodePage();
							OneByteTwoBYteC[0][row][iViewportColumns - 1] = 0;
							bold[0][row][iViewportColumns - 1] = false;
							reverse[0][row][iViewportColumns - 1] = false;
						} else // 通常文字コード
						{
							m_byteMarqueeOutput[0][row].setAt(
									iViewportColumns - 1,
									m_LogicalWindowData[row][0].getData());
							codePages[0][row][iViewportColumns - 1] = m_LogicalWindowData[row][0]
									.getCodePage();
							OneByteTwoBYteC[0][row][iViewportColumns - 1] = m_LogicalWindowData[row][0]
									.isKanji();
							bold[0][row][iViewportColumns - 1] = m_LogicalWindowData[row][0]
									.isBoldMode();
							reverse[0][row][iViewportColumns - 1] = m_LogicalWindowData[row][0]
									.isReverseMode();

						}
					}

					// Each later frame copies the previous frame shifted one cell left, then
					// writes logical column col into the rightmost cell.
					for (int col = 1; col < m_iColumns; col++) {
						for (int row = 0; row < iViewportRows; row++) {
							// 前画面から1文字左へシフト
							for (int position = 0; position < iViewportColumns - 1; position++) {
								// The rightmost cell is not copied; it keeps 0x7F until logical
								// column col is written below.
								int compareData = position + 1;
								m_byteMarqueeOutput[col][row].setAt(position,
										m_byteMarqueeOutput[col - 1][row]
												.byteAt(compareData));
								codePages[col][row][position] = codePages[col - 1][row][position + 1];
								OneByteTwoBYteC[col][row][position] = OneByteTwoBYteC[col - 1][row][position + 1];
								bold[col][row][position] = bold[col - 1][row][position + 1];
								reverse[col][row][position] = reverse[col - 1][row][position + 1];
							}
							// 左端が漢字2バイト目の場合は0x7Fを設定
							if (OneByteTwoBYteC[col][row][0] == 0x02) {
								// A second half shifted onto the left edge has lost its first
								// half, so it is replaced by 0x7F with code page 0.
								m_byteMarqueeOutput[col][row].setAt(0,
										(byte) 0x7F);
								codePages[col][row][0] = 0x00;
								OneByteTwoBYteC[col][row][0] = 0;
								bold[col][row][0] = false;
								reverse[col][row][0] = false;
							}

							// 1バイト目のKanjiチェック
							if (m_LogicalWindowData[row][col].isKanji() == 0x01) {
								// A first half arriving is shown as 0x7F for now; the next frame
								// writes both halves together.
								m_byteMarqueeOutput[col][row].setAt(
										iViewportColumns - 1, (byte) 0x7F);
								codePages[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.getCodePage();
								OneByteTwoBYteC[col][row][iViewportColumns - 1] = 0;
								bold[col][row][iViewportColumns - 1] = false;
								reverse[col][row][iViewportColumns - 1] = false;
							}
							// 2バイト目のKanjiチェック
							if ((m_LogicalWindowData[row][col].isKanji() == 2)
									&& (iViewportColumns - 1) > 0) {
								// A second half arriving writes the pair into the last two cells,
								// overwriting the 0x7F the shift carried over. Example: width 4,
								// logical columns 2 and 3 form a pair; frame 2 ends with 0x7F and
								// frame 3 ends with columns 2 and 3. The width check stops a
								// one-cell viewport from writing at index -1.
								m_byteMarqueeOutput[col][row].setAt(
										iViewportColumns - 2,
										m_LogicalWindowData[row][col - 1]
												.getData());
								codePages[col][row][iViewportColumns - 2] = m_LogicalWindowData[row][col - 1]
										.getCodePage();
								OneByteTwoBYteC[col][row][iViewportColumns - 2] = m_LogicalWindowData[row][col - 1]
										.isKanji();
								bold[col][row][iViewportColumns - 2] = m_LogicalWindowData[row][col - 1]
										.isBoldMode();
								reverse[col][row][iViewportColumns - 2] = m_LogicalWindowData[row][col - 1]
										.isReverseMode();

								m_byteMarqueeOutput[col][row].setAt(
										iViewportColumns - 1,
										m_LogicalWindowData[row][col].getData());
								codePages[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.getCodePage();
								OneByteTwoBYteC[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isKanji();
								bold[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isBoldMode();
								reverse[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isReverseMode();

							}
							// 通常文字のチェック
							if (m_LogicalWindowData[row][col].isKanji() == 0x00) {
								// A single-byte cell goes straight into the rightmost cell.
								m_byteMarqueeOutput[col][row].setAt(
										iViewportColumns - 1,
										m_LogicalWindowData[row][col].getData());
								codePages[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.getCodePage();
								OneByteTwoBYteC[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isKanji();
								bold[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isBoldMode();
								reverse[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isReverseMode();

							}
						}
					}
					// This break leaves the switch; only the format 0 path reaches it.
					break;// case
				} catch (Exception e) {
					throw JposExceptionEx.getObject(111);
				}
			}
			else
			{
				// Type 3, other formats: while col is below the viewport width, frame col shows
				// logical columns 0 to col in place from the left edge; after that each frame
				// shifts left as in format 0. Example: width 4, frame 2 shows columns 0 to 2, and
				// frame 4 is frame 3 shifted left with column 4 at the right. This branch sits
				// outside a try, so exceptions here are not turned into code 111.
				for (int col = 0; col < m_iColumns; col++) {
					for (int row = 0; row < iViewportRows; row++) {
						if (col < m_iViewportColumns) {
							for (int position = 0; position <= col; position++) {
								// A first half is written as 0x7F. If its second half lies at
								// position+1 within this frame, the next iteration overwrites that
								// 0x7F with the real byte.
								if (m_LogicalWindowData[row][position]
										.isKanji() == 0x01) {
									m_byteMarqueeOutput[col][row].setAt(
											position, (byte) 0x7F);
									bold[col][row][position] = false;
									reverse[col][row][position] = false;
								} else if (m_LogicalWindowData[row][position]
										.isKanji() == 0x02
										&& position > 0) {
									if (position == m_iViewportColumns) {
										// 2バイト目の漢字を1文字あふれた状態
										m_byteMarqueeOutput[col][row].setAt(
												position - 1, (byte) 0x7F);
										bold[col][row][position - 1] = false;
										reverse[col][row][position - 1] = false;
										break;
									} else {
										// Writes both halves of the pair, at position-1 and
										// position.
										m_byteMarqueeOutput[col][row]
												.setAt(position - 1,
														m_LogicalWindowData[row][position - 1]
																.getData());
										bold[col][row][position - 1] = m_LogicalWindowData[row][position - 1]
												.isBoldMode();
										reverse[col][row][position - 1] = m_LogicalWindowData[row][position - 1]
												.isReverseMode();
										codePages[col][row][position - 1] = m_LogicalWindowData[row][position - 1]
												.getCodePage();
										OneByteTwoBYteC[col][row][position - 1] = m_LogicalWindowData[row][position - 1]
												.isKanji();
										m_byteMarqueeOutput[col][row].setAt(
												position,
												m_LogicalWindowData[row][position]
														.getData());
										codePages[col][row][position] = m_LogicalWindowData[row][position]
												.getCodePage();
										OneByteTwoBYteC[col][row][position] = m_LogicalWindowData[row][position]
												.isKanji();
										bold[col][row][position] = m_LogicalWindowData[row][position]
												.isBoldMode();
										reverse[col][row][position] = m_LogicalWindowData[row][position]
												.isReverseMode();
									}
								} else // 上記以外の文字は格納
								{
									// Single-byte cells are copied unchanged, and so is a second
									// half at position 0.
									m_byteMarqueeOutput[col][row].setAt(
											position, m_LogicalWindowData[row][position]
													.getData());
									codePages[col][row][position] = m_LogicalWindowData[row][position]
											.getCodePage();
									OneByteTwoBYteC[col][row][position] = m_LogicalWindowData[row][position]
											.isKanji();
									bold[col][row][position] = m_LogicalWindowData[row][position]
											.isBoldMode();
									reverse[col][row][position] = m_LogicalWindowData[row][position]
											.isReverseMode();
								}
							}
						} else {
							// 前画面から1文字左へシフト
							for (int position = 0; position < m_iViewportColumns - 1; position++) {
								// From this frame on, the same left shift and right-edge rules as
								// in format 0 apply.
								m_byteMarqueeOutput[col][row]
										.setAt(position, m_byteMarqueeOutput[col - 1][row].byteAt(position + 1));
								codePages[col][row][position] = codePages[col - 1][row][position + 1];
								OneByteTwoBYteC[col][row][position] = OneByteTwoBYteC[col - 1][row][position + 1];
								bold[col][row][position] = bold[col - 1][row][position + 1];
								reverse[col][row][position] = reverse[col - 1][row][position + 1];

							}
							// 左端が漢字2バイト目の場合は0x7Fを設定
							if (OneByteTwoBYteC[col][row][0] == 0x02) {
								m_byteMarqueeOutput[col][row].setAt(0,
										(byte) 0x7F);
								codePages[col][row][0] = 0x00;
								OneByteTwoBYteC[col][row][0] = 0;
								bold[col][row][0] = false;
								reverse[col][row][0] = false;
							}

							// Unlike format 0, this records flag 1 for the 0x7F cell. If the next
							// logical cell is not a second half, that flag is carried left by the
							// following shifts.
							if (m_LogicalWindowData[row][col].isKanji() == 0x01) // 漢字1バイト目の場合は0x7Fを書き込む
							{
								m_byteMarqueeOutput[col][row].setAt(
										iViewportColumns - 1, (byte) 0x7F);
								codePages[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.getCodePage();
								OneByteTwoBYteC[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isKanji();
								bold[col][row][iViewportColumns - 1] = false;
								bold[col][row][iViewportColumns - 1] = false;
							}
							// 2バイト目のKanjiチェック
							if ((m_LogicalWindowData[row][col].isKanji() == 2)
									&& (iViewportColumns - 1) > 0) {
								m_byteMarqueeOutput[col][row].setAt(
										iViewportColumns - 2,
										m_LogicalWindowData[row][col - 1]
												.getData());
								codePages[col][row][iViewportColumns - 2] = m_LogicalWindowData[row][col - 1]
										.getCodePage();
								OneByteTwoBYteC[col][row][iViewportColumns - 2] = m_LogicalWindowData[row][col - 1]
										.isKanji();
								bold[col][row][iViewportColumns - 2] = m_LogicalWindowData[row][col - 1]
										.isBoldMode();
								reverse[col][row][iViewportColumns - 2] = m_LogicalWindowData[row][col - 1]
										.isReverseMode();

								m_byteMarqueeOutput[col][row].setAt(
										iViewportColumns - 1,
										m_LogicalWindowData[row][col].getData());
								codePages[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.getCodePage();
								OneByteTwoBYteC[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isKanji();
								bold[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isBoldMode();
								reverse[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isReverseMode();

							}
							if (m_LogicalWindowData[row][col].isKanji() == 0x00) {
								m_byteMarqueeOutput[col][row].setAt(
										iViewportColumns - 1, m_LogicalWindowData[row][col]
												.getData());
								codePages[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.getCodePage();
								OneByteTwoBYteC[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isKanji();
								bold[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isBoldMode();
								reverse[col][row][iViewportColumns - 1] = m_LogicalWindowData[row][col]
										.isReverseMode();
							}
						}
					}
				}
			}
			break;
		// Type 4 mirrors type 3: the logical row is read from its last column backwards and the
		// text moves right. In format 0, frame k starts with logical column m_iColumns-1-k at the
		// left edge.
		case 4:
			try {
				if (m_iMarqueeFormat == 0)
				{
					// 先頭画面（左端に最終桁の文字を格納）
					for (int row = 0; row < iViewportRows; row++) {

						// 最終桁が漢字2バイト目かを判別
						if (m_LogicalWindowData[row][m_iColumns - 1]
								.isKanji() == 0x02) // 漢字だった場合は0x7Fを設定漢数フラグを0
						{
							// A second half cannot be shown without the first half to its left, so
							// the left edge gets 0x7F.
							m_byteMarqueeOutput[0][row].setAt(0, (byte) 0x7F);
							codePages[0][row][0] = 0x00;
							OneByteTwoBYteC[0][row][0] = 0;
							bold[0][row][0] = false;
							reverse[0][row][0] = false;
						} else // 通常文字の場合はそのまま格納
						{
							m_byteMarqueeOutput[0][row].setAt(0,
									m_LogicalWindowData[row][m_iColumns - 1]
											.getData());
							codePages[0][row][0] = m_LogicalWindowData[row][m_iColumns - 1]
									.getCodePage();
							OneByteTwoBYteC[0][row][0] = m_LogicalWindowData[row][m_iColumns - 1]
									.isKanji();
							bold[0][row][0] = m_LogicalWindowData[row][m_iColumns - 1]
									.isBoldMode();
							reverse[0][row][0] = m_LogicalWindowData[row][m_iColumns - 1]
									.isReverseMode();

						}
					}

					// 2画面目以降
					for (int col = 1; col < m_iColumns; col++) {
						for (int row = 0; row < iViewportRows; row++) {
							// 前画面から1文字右へシフト
							for (int position = iViewportColumns - 1; position > 0; position--) {
								// Right shift by one: cell position takes the previous frame's
								// cell position-1, and the left edge is written below.
								int compareData = position - 1;
								m_byteMarqueeOutput[col][row].setAt(position,
										m_byteMarqueeOutput[col - 1][row].byteAt(compareData));
								codePages[col][row][position] = codePages[col - 1][row][position - 1];
								OneByteTwoBYteC[col][row][position] = OneByteTwoBYteC[col - 1][row][position - 1];
								bold[col][row][position] = bold[col - 1][row][position - 1];
								reverse[col][row][position] = reverse[col - 1][row][position - 1];
							}

							// 右端が漢字1バイト目だった場合は「0x7F」を設定
							if (OneByteTwoBYteC[col][row][iViewportColumns - 1] == 0x01) {
								// A first half pushed onto the right edge has lost its second
								// half, so it becomes 0x7F.
								m_byteMarqueeOutput[col][row].setAt(
										iViewportColumns - 1, (byte) 0x7F);
								codePages[col][row][iViewportColumns - 1] = 0x00;
								OneByteTwoBYteC[col][row][iViewportColumns - 1] = 0;
								bold[col][row][iViewportColumns - 1] = false;
								reverse[col][row][iViewportColumns - 1] = false;
							}

							// iBufferPosition is never changed from 0, so the new logical cell
							// always lands in the leftmost cell. A second half arriving is shown
							// as 0x7F until the first half arrives in the next frame.
							if (m_LogicalWindowData[row][m_iColumns - 1 - col]
									.isKanji() == 0x02) {
								m_byteMarqueeOutput[col][row].setAt(
										iBufferPosition, (byte) 0x7F);
								codePages[col][row][iBufferPosition] = 0x00;
								OneByteTwoBYteC[col][row][iBufferPosition] = 0;
								bold[col][row][iBufferPosition] = false;
								reverse[col][row][iBufferPosition] = false;
							}

							// A first half arriving is written at 0, and its second half (logical
							// column m_iColumns-col, which entered in the previous frame) is
							// written at 1, replacing the 0x7F the shift moved there. Example:
							// m_iColumns 10, frame 3 reads column 6 and, if that is a first half,
							// column 7 again.
							if ((m_LogicalWindowData[row][m_iColumns - 1 - col]
									.isKanji() == 0x01)
									&& (iBufferPosition + 1) < m_iViewportColumns) {
								m_byteMarqueeOutput[col][row].setAt(
										iBufferPosition + 1,
										m_LogicalWindowData[row][m_iColumns
												- col].getData());
								codePages[col][row][iBufferPosition + 1] = m_LogicalWindowData[row][m_iColumns
										- col].getCodePage();
								OneByteTwoBYteC[col][row][iBufferPosition + 1] = m_LogicalWindowData[row][m_iColumns
										- col].isKanji();
								bold[col][row][iBufferPosition + 1] = m_LogicalWindowData[row][m_iColumns
										- col].isBoldMode();
								reverse[col][row][iBufferPosition + 1] = m_LogicalWindowData[row][m_iColumns
										- col].isReverseMode();

								m_byteMarqueeOutput[col][row]
										.setAt(
												iBufferPosition,
												m_LogicalWindowData[row][m_iColumns
														- 1 - col].getData());
								codePages[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
										- 1 - col].getCodePage();
								OneByteTwoBYteC[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
										- 1 - col].isKanji();
								bold[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
										- 1 - col].isBoldMode();
								reverse[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
										- 1 - col].isReverseMode();

							}

							// A single-byte cell goes straight into the left edge.
							if (m_LogicalWindowData[row][m_iColumns - 1 - col]
									.isKanji() == 0x00) {
								m_byteMarqueeOutput[col][row].setAt(
										iBufferPosition,
										m_LogicalWindowData[row][m_iColumns
												- 1 - col].getData());
								codePages[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
										- 1 - col].getCodePage();
								OneByteTwoBYteC[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
										- 1 - col].isKanji();
								bold[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
										- 1 - col].isBoldMode();
								reverse[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
										- 1 - col].isReverseMode();

							}

						}
					}
				} else
				{
					// Type 4, other formats: frame col first writes the last col+1 logical columns
					// in place from the right edge, putting logical column m_iColumns-1-position
					// at viewport column m_iViewportColumns-1-position. From frame
					// m_iViewportColumns on, it shifts right as in format 0. Example: m_iColumns
					// 10, width 4, frame 1 shows columns 8 and 9 in the two rightmost cells.
					for (int col = 0; col < m_iColumns; col++) {
						for (int row = 0; row < iViewportRows; row++) {
							if (col < m_iViewportColumns) {
								for (int position = 0; position <= col; position++) {
									// A second half is written as 0x7F. If its first half is the
									// next position and within this frame, the following iteration
									// rewrites this cell with the real byte.
									if (m_LogicalWindowData[row][m_iColumns
											- 1 - position].isKanji() == 0x02) // 漢字2バイト目の場合は0x7Fを書き込みフラグを0にする
									{
										iBufferCharColumn = m_iViewportColumns - 1
												- position;

										m_byteMarqueeOutput[col][row].setAt(
												iBufferCharColumn,
												(byte) 0x7F);
										codePages[col][row][iBufferCharColumn] = 0x00;
										OneByteTwoBYteC[col][row][iBufferCharColumn] = 0;
										bold[col][row][iBufferCharColumn] = false;
										reverse[col][row][iBufferCharColumn] = false;
									} else if (m_LogicalWindowData[row][m_iColumns
											- 1 - position].isKanji() == 0x01
											&& position - 1 >= 0) {
										// A first half rewrites the cell to its right with its
										// second half, then writes itself one cell further left.
										iBufferCharColumn = m_iViewportColumns
												- 1 - (position - 1);
										m_byteMarqueeOutput[col][row].setAt(
												iBufferCharColumn,
												m_LogicalWindowData[row][m_iColumns
														- 1 - (position - 1)]
														.getData());
										codePages[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - (position - 1)]
												.getCodePage();
										OneByteTwoBYteC[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - (position - 1)]
												.isKanji();
										bold[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - (position - 1)]
												.isBoldMode();
										reverse[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - (position - 1)]
												.isReverseMode();
										iBufferCharColumn = m_iViewportColumns
												- 1 - position;
										m_byteMarqueeOutput[col][row].setAt(
												iBufferCharColumn,
												m_LogicalWindowData[row][m_iColumns
														- 1 - position]
														.getData());
										codePages[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - position].getCodePage();
										OneByteTwoBYteC[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - position].isKanji();
										bold[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - position].isBoldMode();
										reverse[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - position].isReverseMode();

									} else // 上記以外の通常文字は格納
									{
										// Single-byte cells are copied unchanged, and so is a
										// first half at position 0, whose second half would lie
										// past the end of the logical row.
										iBufferCharColumn = m_iViewportColumns
												- 1 - position;
										m_byteMarqueeOutput[col][row].setAt(
												iBufferCharColumn,
												m_LogicalWindowData[row][m_iColumns
														- 1 - position]
														.getData());
										codePages[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - position].getCodePage();
										OneByteTwoBYteC[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - position].isKanji();
										bold[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - position].isBoldMode();
										reverse[col][row][iBufferCharColumn] = m_LogicalWindowData[row][m_iColumns
												- 1 - position].isReverseMode();

									}
								}
							} else {
								// 前画面から1文字右へシフト
								for (int position = m_iViewportColumns - 1; position > 0; position--) {
									// From this frame on, the same right shift and left-edge rules
									// as in format 0 apply.
									m_byteMarqueeOutput[col][row]
											.setAt(position, m_byteMarqueeOutput[col - 1][row].byteAt(position - 1));
									codePages[col][row][position] = codePages[col - 1][row][position - 1];
									OneByteTwoBYteC[col][row][position] = OneByteTwoBYteC[col - 1][row][position - 1];
									bold[col][row][position] = bold[col - 1][row][position - 1];
									reverse[col][row][position] = reverse[col - 1][row][position - 1];

								}
								// 右端が漢字1バイト目の場合は0x7Fを設定
								if (OneByteTwoBYteC[col][row][iViewportColumns - 1] == 0x01) {
									m_byteMarqueeOutput[col][row].setAt(
											iViewportColumns - 1, (byte) 0x7F);
									codePages[col][row][iViewportColumns - 1] = 0x00;
									OneByteTwoBYteC[col][row][iViewportColumns - 1] = 0;
									bold[col][row][iViewportColumns - 1] = false;
									reverse[col][row][iViewportColumns - 1] = false;
								}

								if (m_LogicalWindowData[row][m_iColumns - 1
										- col].isKanji() == 0x02) // 漢字2バイト目の場合は0x7Fを書き込みフラグを0にする
								{
									m_byteMarqueeOutput[col][row].setAt(
											iBufferPosition, (byte) 0x7F);
									codePages[col][row][iBufferPosition] = 0x00;
									OneByteTwoBYteC[col][row][iBufferPosition] = 0;
									bold[col][row][iBufferPosition] = false;
									reverse[col][row][iBufferPosition] = false;
								}

								if (m_LogicalWindowData[row][m_iColumns - 1
										- col].isKanji() == 0x01
										&& (iBufferPosition + 1) < m_iViewportColumns) {
									m_byteMarqueeOutput[col][row].setAt(
											iBufferPosition + 1,
											m_LogicalWindowData[row][m_iColumns
													- col].getData());
									codePages[col][row][iBufferPosition + 1] = m_LogicalWindowData[row][m_iColumns
											- col].getCodePage();
									OneByteTwoBYteC[col][row][iBufferPosition + 1] = m_LogicalWindowData[row][m_iColumns
											- col].isKanji();
									bold[col][row][iBufferPosition + 1] = m_LogicalWindowData[row][m_iColumns
											- col].isBoldMode();
									reverse[col][row][iBufferPosition + 1] = m_LogicalWindowData[row][m_iColumns
											- col].isReverseMode();
									m_byteMarqueeOutput[col][row]
											.setAt(
													iBufferPosition,
													m_LogicalWindowData[row][m_iColumns
															- 1 - col].getData());
									codePages[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
											- 1 - col].getCodePage();
									OneByteTwoBYteC[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
											- 1 - col].isKanji();
									bold[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
											- 1 - col].isBoldMode();
									reverse[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
											- 1 - col].isReverseMode();

								}

								if (m_LogicalWindowData[row][m_iColumns - 1
										- col].isKanji() == 0x00) {
									m_byteMarqueeOutput[col][row]
											.setAt(iBufferPosition,
													m_LogicalWindowData[row][m_iColumns
															- 1 - col]
															.getData());
									codePages[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
											- 1 - col].getCodePage();
									OneByteTwoBYteC[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
											- 1 - col].isKanji();
									bold[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
											- 1 - col].isBoldMode();
									reverse[col][row][iBufferPosition] = m_LogicalWindowData[row][m_iColumns
											- 1 - col].isReverseMode();

								}
							}
						}
					}

				}// else
			} catch (Exception e) {
				throw JposExceptionEx.getObject(111);
			}
			break;

		// Types 1, 2 and any other value write no content: their frames keep the initial cells but
		// still get the commands and cursor moves that addCodePageBytes and setbyteMarqueeOutput
		// add after the switch.
		default:
			break;
		}
		// 文字コードNOが変更になった場合、文字コード選択の追加
		addCodePageBytes(codePages, OneByteTwoBYteC, bold, reverse);

		// 文字列差し込み
		setbyteMarqueeOutput(m_byteMarqueeOutput, m_iColumns);
	}

	public void setbyteMarqueeOutput(ByteArrayForDisplay[][] marqueeOutput,
			int lLine) throws JposException {
		// Runs after addCodePageBytes has inserted its commands into marqueeOutput, so the
		// flattened frames carry them. For every viewport row, each frame becomes a cursor move,
		// an overwrite command and that row's bytes, so any one frame redraws the whole viewport
		// by itself. The frame count comes from m_iColumns.
		int iLine = 0;
		int iRow = 0;
		byte[] cmd1 = new byte[]{};

		m_byteMarqueeOutputData = new byte[m_iColumns][0];

		byte[] bpass = new byte[]{};
		bpass = ByteData.jointByte(DisplayCommand.MOVE, bpass);
		// Bytes 2 and 3 of the move command take the column and the row plus one; the row byte is
		// rewritten for each viewport row below. Example: a viewport at row 1, column 0 gives a
		// column byte of 1 and, for its second row, a row byte of 3.
		bpass[2] = (byte) (m_iColumnPosition + 1);
		bpass[3] = (byte) (m_iRowPosition + 1);

		try {
			for (iLine = 0; iLine < m_iColumns; iLine++) {
				cmd1 = new byte[]{};
				for (iRow = 0; iRow < iHeight; iRow++) {

					// 各行の先頭へカーソル移動後、上書き表示
					bpass[3] = (byte) (m_iRowPosition + iRow + 1);
					cmd1 = ByteData.jointByte(cmd1, bpass);
					cmd1 = ByteData.jointByte(cmd1,
							DisplayCommand.OVERWRITE);
					cmd1 = ByteData.jointByte(cmd1,
							marqueeOutput[iLine][iRow].getBytes());

				}
				m_byteMarqueeOutputData[iLine] = ByteData.jointByte(
						m_byteMarqueeOutputData[iLine], cmd1);
			}
		} catch (Exception e) {
			throw JposExceptionEx.getObject(111);
		}
	}

	// 文字コードNO追加
	// 仕様:新しい文字コードNOが登場する場合に、
	// 新しい文字コードNOに対する選択コマンドが付加される。
	// 漢字対応の品種では、漢字モードON,OFFコマンドを追加する
	protected void addCodePageBytes(int[][][] codePages,
			int[][][] iOneByteTwoByteFlag, boolean[][][] Bold,
			boolean[][][] Reverse) {
		// Inserts display commands into each frame row of m_byteMarqueeOutput, just ahead of the
		// cell they govern. A code page command is inserted when the code page changes, kanji or
		// Chinese mode commands when m_iSupportKanji is positive, bold when m_bStyleChange is set,
		// and reverse, each whenever its value changes and always at column 0. The last-seen
		// values carry across rows and frames, but the column-0 rule makes every row open with its
		// own code page and reverse commands.
		int iLine;
		int iyPosition;
		int height = m_iViewportRows;
		int ixPosition;
		int codePage = 0;
		// The 0xff start value matters only before the first cell, and column 0 forces a command
		// there anyway.
		int lastCodePage = 0xff;
		int flag2 = 0;
		boolean lastBold = false;
		boolean lastReverse = false;

		byte[] cmd;
		int iByteCounter = 0;
		int iByteCounter2;

		for (iLine = 0; iLine < m_iColumns; iLine++) {

			for (iyPosition = 0; iyPosition < height; iyPosition++) {
				// iByteCounter counts the bytes already inserted in this row, so ixPosition +
				// iByteCounter is where cell ixPosition now sits. Example: a 3-byte command
				// inserted before cell 0 moves cell 1 to index 4.
				iByteCounter = 0;
				for (ixPosition = 0; ixPosition < m_iViewportColumns; ixPosition++) {
					// 文字コードの取得
					codePage = codePages[iLine][iyPosition][ixPosition];

					// 以下に文字コードNOが登場する度に文字コードNOに対する選択コマンドを追加する処理を行う

					if (lastCodePage != codePage || ixPosition == 0) {
						lastCodePage = codePage;

						// 文字フォントの取得
						cmd = getCodePageBytes(lastCodePage);

						// 漢字モードON,OFFコマンドの付加
						if (m_iSupportKanji > 0) {
							// When leaving code pages 6 to 8, both release commands go in front of
							// the code page command, but only if a mode was on (flag2) or at the
							// start of a row.
							if (lastCodePage != 0x06 && lastCodePage != 0x07
									&& lastCodePage != 0x08) {
								if (flag2 != 0 || ixPosition == 0) {
									cmd = ByteData.jointByte(
											DisplayCommand.KANJI_RELEASE_MODE, cmd);
									cmd = ByteData.jointByte(
											DisplayCommand.CHINESE_RELEASE_MODE, cmd);
									flag2 = 0;
								}
							} else {
								// Code page 6 appends kanji select after the code page command.
								// Code pages 7 and 8 append Chinese select on every code page
								// change, whatever flag2 holds.
								if (lastCodePage == 0x06) {
									if (flag2 == 0 || ixPosition == 0) {

										cmd = ByteData.jointByte(cmd,
												DisplayCommand.KANJI_SELECT_MODE);
										flag2 = 1;
									}
								} else if (lastCodePage == 0x07
										|| lastCodePage == 0x08) {
									cmd = ByteData.jointByte(cmd,
											DisplayCommand.CHINESE_SELECT_MODE);
									flag2 = 1;
								}

							}
						}

						// コマンドを格納
						for (iByteCounter2 = 0; iByteCounter2 < cmd.length; iByteCounter2++) {
							// Each byte goes to the next offset, so cmd keeps its byte order
							// inside the row.
							m_byteMarqueeOutput[iLine][iyPosition].insert(
									ixPosition + iByteCounter + iByteCounter2,
									cmd[iByteCounter2]);
						}
						iByteCounter += cmd.length;

					}
					// Bold commands are inserted only while m_bStyleChange is set; getBoldBytes
					// would return nothing otherwise.
					if (m_bStyleChange) {
						if ((lastBold != Bold[iLine][iyPosition][ixPosition])
								|| (ixPosition == 0)) {
							lastBold = Bold[iLine][iyPosition][ixPosition];

							// 文字太字モード
							cmd = getBoldBytes(lastBold);

							// コマンドを格納
							for (iByteCounter2 = 0; iByteCounter2 < cmd.length; iByteCounter2++) {
								m_byteMarqueeOutput[iLine][iyPosition].insert(
										ixPosition + iByteCounter + iByteCounter2,
										cmd[iByteCounter2]);
							}
							iByteCounter += cmd.length;
						}
					}

					// Reverse commands are always inserted, at column 0 and on every change, after
					// any code page and bold commands for the same cell.
					if ((lastReverse != Reverse[iLine][iyPosition][ixPosition])
							|| (ixPosition == 0)) {
						lastReverse = Reverse[iLine][iyPosition][ixPosition];
						// 反転モード
						cmd = getReverseBytes(lastReverse);

						// コマンドを格納
						for (iByteCounter2 = 0; iByteCounter2 < cmd.length; iByteCounter2++) {
							m_byteMarqueeOutput[iLine][iyPosition].insert(
									ixPosition + iByteCounter + iByteCounter2,
									cmd[iByteCounter2]);
						}
						iByteCounter += cmd.length;
					}

				}
			}
		}
	}

	protected void addCharStyleBytes(int[][][] codePages,
			int[][][] iOneByteTwoByteFlag, boolean[][][] Bold,
			boolean[][][] Reverse) {
		// Works like the code page part of addCodePageBytes, but emits the code page command
		// before every cell rather than only on a change, and adds no bold or reverse. flag2 still
		// carries across rows and frames.
		int m_iViewportRows = this.m_iViewportRows;
		int m_iViewportColumns = this.m_iViewportColumns;
		int iLine;
		int ixPosition = 0;
		int codePage = 0;
		int flag2 = 0;
		byte[] cmd;
		int byteCounter;
		int row;
		for (iLine = 0; iLine < m_iColumns; iLine++) {
			for (row = 0; row < m_iViewportRows; row++) {
				// byteCounter counts the bytes inserted in this row, so each command lands just
				// before its cell.
				byteCounter = 0;
				for (ixPosition = 0; ixPosition < m_iViewportColumns; ixPosition++) {
					// 文字コードの取得
					codePage = codePages[iLine][row][ixPosition];

					// 文字フォントの取得
					cmd = getCodePageBytes(codePage);

					// 漢字モードON,OFFコマンドの付加
					if (m_iSupportKanji > 0) {
						if (codePage != 0x06 && codePage != 0x07
								&& codePage != 0x08) {
							if (flag2 != 0 || ixPosition == 0) {

								cmd = ByteData.jointByte(
										DisplayCommand.KANJI_RELEASE_MODE, cmd);
								cmd = ByteData.jointByte(
										DisplayCommand.CHINESE_RELEASE_MODE, cmd);
								flag2 = 0;

							}
						} else {
							if (codePage == 0x06) {
								if (flag2 == 0 || ixPosition == 0) {
									cmd = ByteData.jointByte(cmd,
											DisplayCommand.KANJI_SELECT_MODE);
									flag2 = 1;
								}
							} else if (codePage == 0x07 || codePage == 0x08) {
								cmd = ByteData.jointByte(cmd,
										DisplayCommand.CHINESE_SELECT_MODE);
								flag2 = 1;
							}
						}
					}

					// バイト配列格納開始
					for (int index = 0; index < cmd.length; index++) {
						m_byteMarqueeOutput[iLine][row].insert(ixPosition + byteCounter,
								cmd[index]);
						byteCounter++;
					}

				}
			}
		}
	}

	public void setCharStyleEnabled(boolean t) {
		// Takes effect in the next setMarqueeOutput and in the bold reset that
		// getNextMarqueeOutput appends.
		m_bStyleChange = t;
	}

	protected byte[] getCodePageBytes(int codePage) {
		return DisplayCommand.getCharcterSet(codePage);
	}

	protected byte[] getBoldBytes(boolean flg) {

		// With character styles off, no bold command is emitted at all, whether on or off.
		if (!m_bStyleChange) {
			return new byte[0];
		}

		// cmd is the DisplayCommand.SPECIFY_BOLD_CHAR array itself, so writing byte 6 changes the
		// array returned by every earlier call.
		byte[] cmd = DisplayCommand.SPECIFY_BOLD_CHAR;

		if (flg) {
			cmd[6] = 0x01;
		} else {
			cmd[6] = 0;
		}
		return cmd;

	}

	protected byte[] getReverseBytes(boolean flg) {
		// cmd is the DisplayCommand.REVERSE_DISPLAY array itself; byte 2 is overwritten on each
		// call, which changes what earlier callers were given.
		byte[] cmd = DisplayCommand.REVERSE_DISPLAY;

		if (flg) {
			cmd[2] = 0x01;
		} else {
			cmd[2] = 0x00;
		}
		return cmd;
	}

	// 逆走の確認
	// 逆走中の場合、保持していた逆走データ削除
	protected void checkReverseMarquee(int nextMarqueeType) {
		// Must run before m_iMarqueeType is updated, because it compares nextMarqueeType with the
		// current type. Types 1 and 2 are opposites, as are 3 and 4; lMax is the viewport size and
		// lRowMax the logical size along that scroll axis.
		boolean isReverse = false;
		int lMax = 0;
		int lRowMax = 0;

		// 逆走するか判別
		switch (nextMarqueeType) {
		case 1:
			isReverse = (m_iMarqueeType == 2);
			lMax = m_iViewportRows;
			lRowMax = m_iRows;
			break;
		case 2:
			isReverse = (m_iMarqueeType == 1);
			lMax = m_iViewportRows;
			lRowMax = m_iRows;
			break;
		case 3:
			isReverse = (m_iMarqueeType == 4);
			lMax = m_iViewportColumns;
			lRowMax = m_iColumns;
			break;
		case 4:
			isReverse = (m_iMarqueeType == 3);
			lMax = m_iViewportColumns;
			lRowMax = m_iColumns;
			break;
		default:
			break;
		}

		if (isReverse) {
			// Reversing again in the middle of a walk drops the copy. m_iIndex keeps the position
			// the walk had reached, so the new frames resume from there.
			if (m_bGoBackMarquee) // 逆走の場合
			{
				m_byteMarqueeOutputBackData = null;
				m_bGoBackMarquee = false;
			} else if (m_iIndex <= lMax) // 逆走指定でマーキー
			{
				if (m_iMarqueeFormat == 0)
				{
					setReverseData();
				} else
				{
					m_iIndex = 0;
					m_iNowIndex = 0;
				}
			} else {
				// Later in the pass, the index is moved to a frame of the new direction. Example:
				// lRowMax 20, lMax 8 and m_iIndex 12 give 20 - (12 - 8) = 16.
				m_iIndex = lRowMax - (m_iIndex - lMax);

				if (lRowMax <= m_iIndex) // マーキー用データ以上の場合
				{
					m_iIndex = 0;
				}
			}
		}
	}

	protected void setReverseData() {

		int i;
		ByteArray ba;

		// With at most one frame shown there is nothing to walk back through, so playback just
		// restarts at frame 0.
		if (m_iIndex <= 1) {
			m_iIndex = 0;
			m_iNowIndex = 0;

			return;
		}

		// 逆走データ作成
		m_byteMarqueeOutputBackData = new byte[m_iIndex][0];

		// Copies frames 0 to m_iIndex-1 into a new outer array before setMarqueeOutput replaces
		// m_byteMarqueeOutputData with the frames of the new direction.
		for (i = 0; i < m_iIndex; i++) {
			ba = new ByteArray(m_byteMarqueeOutputData[i]);
			m_byteMarqueeOutputBackData[i] = ba.getBytes();
		}
		// Moves to the frame on screen. getNextMarqueeOutput decrements again before reading, so
		// with m_iIndex 5 the walk returns frames 3, 2, 1 and 0, then restarts forward at frame 0
		// of the new frames.
		m_iIndex--;
		m_bGoBackMarquee = true;
	}

}
