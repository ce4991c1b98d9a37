/*
 * Builds the display command bytes for a marquee on a graphic line display. A window of characters
 * (a CharacterElement grid) plus bitmap elements, larger than the viewport, is revealed one row or
 * column at a time, scrolling up, down, left or right. The setters prepare the state; each
 * getViewportData call then emits one step and advances the shared index, while
 * getNowMarqueeOutput redraws everything revealed so far without advancing. In walk format each
 * step scrolls the viewport by one and draws the entering line at the edge; in place format the
 * line is drawn at its own position until the index passes the viewport, and after that steps
 * walk. Attribute commands pass through a cache of last-sent settings, so unchanged attributes are
 * skipped, and both output paths start by resetting that cache with defaultSettingBytes.
 */
package jp.co.calvanor.jpos180.disp.util;

import java.util.Vector;

import jp.co.calvanor.jpos180.util.ByteArrayForDisplay;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;

/**
 * graphic display マーキー表示情報クラス
 *
 */
public class GraphicMarqueeInfo implements LineDisplayConst,JposConst, EpsonExtendedConst {

	/// ===================
	///   フィールド変数
	/// ===================
	protected int m_iViewportRows;						/// ビューポート行数
	/**
	 * Viewport size, in the same row and column units as the window; an index below it still lies
	 * inside the viewport, which decides between place and walk output.
	 */
	protected int m_iViewportColumns;					/// ビューポートカラム数

	/**
	 * Size of the whole marquee window; it bounds the loops over m_ceMarqueeOutputData, and the
	 * Right and Down renderers count positions back from these ends.
	 */
	protected int m_iRows;								/// 実際の行数
	protected int m_iColumns;							/// 実際のカラム数

	/**
	 * DISP_MF_WALK or DISP_MF_PLACE; any other value makes getViewportData emit a step with no
	 * marquee body.
	 */
	protected int m_iMarqueeFormat = 0;					/// マーキー形式
	/**
	 * One of the four DISP_MT_ directions; any other value makes the renderers emit nothing and
	 * leaves m_iMaxIndex untouched in setWindowData.
	 */
	protected int m_iMarqueeType = 0;					/// マーキーの向き

	protected int m_iHeight;							/// 縮小記憶領域の高さ
	/**
	 * Step counter: the row or column of the window, counted from the edge the scroll starts at,
	 * that the next getViewportData call reveals; it runs from 0 to m_iMaxIndex - 1.
	 */
	protected int m_iIndex = 0;

	/**
	 * Index used by the step just emitted; getNowMarqueeOutput rebuilds the frame from it plus or
	 * minus one.
	 */
	protected int m_iNowIndex = 0;						/// 現在のインデックス

	/**
	 * Number of steps in one pass: window rows for up and down, window columns for left and right.
	 */
	protected int m_iMaxIndex;

	/**
	 * True while a walk marquee runs backwards after a switch to the opposite direction; the index
	 * then counts down instead of up.
	 */
	protected boolean m_bReturn = false;

	/**
	 * Character grid indexed [row][column]; a cell whose first byte is 0 is skipped as empty.
	 */
	protected CharacterElement[][] m_ceMarqueeOutputData;
	/**
	 * Holds the bitmaps drawn alongside the characters; every renderer casts each element to
	 * BitmapElement, so it must hold only that type.
	 */
	protected Vector m_vGraphicElements;
	/**
	 * Set by the step that completes a pass, meaning the index wrapped forward or counted back
	 * below 0.
	 */
	protected boolean m_bFinish = false;

	// 現在指定されている設定
	protected boolean m_bKanjiSpecified = false;
	/**
	 * Last values sent to the device for each attribute; each get*Bytes helper compares against
	 * them and emits a command only on change, and defaultSettingBytes resets them to match what
	 * it sends.
	 */
	protected int m_iCodePageSpecified = 0;
	protected boolean m_bBoldSpecified = false;
	protected boolean m_bReverseSpecified = false;
	protected int m_iWidthSpecified = 1;
	protected int m_iHeightSpecified = 1;
	protected int m_iFontSpecified = 8;
	protected int m_iLSSpecified = 16;

	/**
	 * Guards the position, format and direction across the step, redraw and setter methods.
	 */
	protected Object m_objLock = new Object();


	/// ==============================
	///   ビューポートサイズ設定
	/// ==============================
	public void setViewportSize(int iRow, int iColumn){

		m_iViewportRows = iRow;
		m_iViewportColumns = iColumn;

		m_iHeight = m_iViewportRows;
	}

	/// ============================================
	///   詳細なマーキー処理のための情報設定
	/// ============================================
	public void setWindowData(int iRow, int iColumn) {

		m_iRows = iRow;
		m_iColumns = iColumn;

		// Only the current direction decides which size becomes m_iMaxIndex; setMarqueeType
		// computes it too, so whichever runs last sets the value, and a setMarqueeType call with
		// the unchanged type returns before recomputing.
		switch (m_iMarqueeType){
		case DISP_MT_UP:
		case DISP_MT_DOWN:
			m_iMaxIndex = m_iRows;
			break;
		case DISP_MT_LEFT:
		case DISP_MT_RIGHT:
			m_iMaxIndex = m_iColumns;
			break;
		}
	}


	/**
	 * Emits one marquee step. It holds both the instance monitor and m_objLock, so setters that
	 * take only m_objLock wait for it.
	 */
	public synchronized byte[] getViewportData(){

		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		synchronized (m_objLock){

			// Each step begins with the full attribute reset, so the cache matches the device
			// before getOutputCommand compares against it.
			baOutData.append(defaultSettingBytes());

			// At the start of a pass the return flag is cleared and the single byte 0x0C is sent
			// ahead of the step.
			if (m_iIndex == 0){
				m_bReturn = false;
				baOutData.append((byte)0xC);
			}

			switch (m_iMarqueeFormat){
			case DISP_MF_WALK:
				baOutData.append(getNextMarqueeOutputWalk());

				break;
			case DISP_MF_PLACE:
				baOutData.append(getNextMarqueeOutputPlace());

				break;
			}

			// Recorded before the index moves, so getNowMarqueeOutput can redraw the frame this
			// step produced.
			m_iNowIndex = m_iIndex;

			// Forward case: with m_iMaxIndex 3 the calls draw indices 0, 1 and 2, and the third
			// call wraps to 0 and sets m_bFinish.
			if (!m_bReturn){
				m_iIndex++;

				if (m_iIndex >= m_iMaxIndex){
					m_bFinish = true;
					m_iIndex = 0;
				} else {
					m_bFinish = false;
				}
			}else { // m_bReturn==true
				// Backward case: stepping past 0 clamps the index, ends the pass and resumes the
				// forward direction.
				m_iIndex--;

				if (m_iIndex < 0){
					m_iIndex = 0;
					m_bFinish = true;
					m_bReturn = false;
				}
			}
		}

		return baOutData.getBytes();
	}


	public void setMarqueeFormat(int iFormat) throws JposException {

		synchronized (m_objLock){

			// A format change while the index is still inside the viewport restarts the pass at 0,
			// moving forward; once the index is past the viewport, where place output already
			// walks, the position is kept.
			switch (m_iMarqueeType){
			case DISP_MT_UP:
			case DISP_MT_DOWN:
				if (m_iMarqueeFormat != iFormat){
					if (m_iIndex < m_iViewportRows){
						m_bReturn = false;
						m_iIndex = 0;
					}
				}
				break;
			case DISP_MT_LEFT:
			case DISP_MT_RIGHT:
				if (m_iMarqueeFormat != iFormat){
					if (m_iIndex < m_iViewportColumns){
						m_bReturn = false;
						m_iIndex = 0;
					}
				}
				break;
			}

			m_iMarqueeFormat = iFormat;

		}
	}

	/**
	 * Switches direction. Reversing on the same axis keeps the marquee going instead of
	 * restarting; switching to the other axis only recomputes m_iMaxIndex and leaves the index and
	 * return flag as they are.
	 */
	public void setMarqueeType(int iType) throws JposException {

		// 設定しようとしているマーキーの向きがいま設定されているマーキーの向きと同じならなにもしないでreturnする
		if (m_iMarqueeType == iType) {
			return;
		}

		synchronized (m_objLock){

			switch(iType){
			case DISP_MT_UP:
				m_iMaxIndex = m_iRows;
				switch(m_iMarqueeType){
				case DISP_MT_DOWN:
					// Inside the viewport, walk runs the same content back by toggling the return
					// flag, while place restarts. Past it the index is recomputed, e.g. rows 10,
					// viewport rows 4, index 6 becomes 10 - (6 - 4) = 8.
					if (m_iIndex < m_iViewportRows){
						// 反転表示させる
						if (m_iMarqueeFormat == DISP_MF_WALK)
							m_bReturn = !m_bReturn;
						else
							m_iIndex = 0;
					}else {
						m_iIndex = m_iRows - (m_iIndex - m_iViewportRows);
					}
					break;
				}
				break;
			case DISP_MT_DOWN:
				m_iMaxIndex = m_iRows;
				switch(m_iMarqueeType){
				case DISP_MT_UP:
					if (m_iIndex < m_iViewportRows){
						// 反転表示させる
						if (m_iMarqueeFormat == DISP_MF_WALK)
							m_bReturn = !m_bReturn;
						else
							m_iIndex = 0;
					}else {
						m_iIndex = m_iRows - (m_iIndex - m_iViewportRows);
					}
					break;
				}
				break;
			case DISP_MT_LEFT:
				m_iMaxIndex = m_iColumns;
				switch(m_iMarqueeType){
				case DISP_MT_RIGHT:
					// Same rule on columns, e.g. 30 columns, viewport 20, index 24 becomes 30 -
					// (24 - 20) = 26.
					if (m_iIndex < m_iViewportColumns){
						// 反転表示させる
						if (m_iMarqueeFormat == DISP_MF_WALK)
							m_bReturn = !m_bReturn;
						else
							m_iIndex = 0;
					}else {
						m_iIndex = m_iColumns - (m_iIndex - m_iViewportColumns);
					}
					break;
				}
				break;
			case DISP_MT_RIGHT:
				m_iMaxIndex = m_iColumns;
				switch(m_iMarqueeType){
				case DISP_MT_LEFT:
					if (m_iIndex < m_iViewportColumns){
						// 反転表示させる
						if (m_iMarqueeFormat == DISP_MF_WALK)
							m_bReturn = !m_bReturn;
						else
							m_iIndex = 0;
					}else {
						m_iIndex = m_iColumns - (m_iIndex - m_iViewportColumns);
					}
					break;
				}
				break;
			}

			// Stored last because the branches above compare against the previous direction.
			m_iMarqueeType = iType;

		}
	}

	/**
	 * Walk step: shifts the viewport contents one row or column, then draws the entering line at
	 * the trailing edge (getMarquee* with 0). While returning, only the shift is sent.
	 */
	protected byte[] getNextMarqueeOutputWalk(){

		/// DISP_MF_WALK

		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		switch(m_iMarqueeType){
		case DISP_MT_UP:
			baOutData.append(moveDispDataUp(1));
			if (!m_bReturn)
				baOutData.append(getMarqueeUp(0));

			break;
		case DISP_MT_DOWN:
			baOutData.append(moveDispDataDown(1));
			if (!m_bReturn)
				baOutData.append(getMarqueeDown(0));

			break;
		case DISP_MT_LEFT:
			baOutData.append(moveDispDataLeft(1));
			if (!m_bReturn)
				baOutData.append(getMarqueeLeft(0));

			break;
		case DISP_MT_RIGHT:
			baOutData.append(moveDispDataRight(1));
			if (!m_bReturn)
				baOutData.append(getMarqueeRight(0));

			break;
		}

		return baOutData.getBytes();
	}

	/**
	 * Place step: draws the line for m_iIndex at its own position (getMarquee* with 1) without
	 * scrolling, so the content builds up in place.
	 */
	protected byte[] getNextMarqueeOutputPlace(){

		/// 移動先が領域外なら、DISP_MF_WALK形式で出力する

		byte[] baOut = new byte[0];

		switch(m_iMarqueeType){
		case DISP_MT_UP:
		case DISP_MT_DOWN:
			// Once the index reaches the viewport size there is no in-place position left, so the
			// step scrolls as in walk.
			if (m_iIndex >= m_iViewportRows){
				return getNextMarqueeOutputWalk();
			}
			break;
		case DISP_MT_LEFT:
		case DISP_MT_RIGHT:
			if (m_iIndex >= m_iViewportColumns){
				return getNextMarqueeOutputWalk();
			}
			break;
		}

		switch(m_iMarqueeType){
		case DISP_MT_UP:
			baOut = getMarqueeUp(1);
			break;
		case DISP_MT_DOWN:
			baOut = getMarqueeDown(1);
			break;
		case DISP_MT_LEFT:
			baOut = getMarqueeLeft(1);
			break;
		case DISP_MT_RIGHT:
			baOut = getMarqueeRight(1);
			break;
		}

		return baOut;
	}

	/**
	 * Draws the single column m_iIndex of the window. iType 0 puts it at the right edge of the
	 * viewport (walk), and any other value puts it at its own column (place).
	 */
	protected byte[] getMarqueeLeft(int iType){

		/// DISP_MT_LEFT

		Vector vOutput = new Vector(0);
		int iSize;
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		// 標準マーキーのvOutputを作成
		for (int i=0; i<m_iRows; i++){
			for (int j=0; j<m_iColumns; j++){

				CharacterElement ceData = new CharacterElement(m_ceMarqueeOutputData[i][j]);

				// Picks characters whose right edge is column m_iIndex + 1, so a wide character is
				// drawn once, on the step of its last column. E.g. index 5, width 2, start 4: 4 +
				// 2 = 6 matches; walk moves it to viewport columns - 2, place to 5 + 1 - 2 = 4.
				if ((ceData.ma_byteData[0] != 0) && ((ceData.m_iStartColumn + ceData.getCharWidth()) == (m_iIndex + 1))){
					if (iType == 0)
						ceData.m_iStartColumn = m_iViewportColumns-ceData.getCharWidth();
					else
						ceData.m_iStartColumn = m_iIndex + 1 - ceData.getCharWidth();

					vOutput.addElement(ceData);
				}
			}
		}

		// Characters are sent before the bitmaps of the same strip.
		baOutData.append(getOutputCommand(vOutput));

		// 標準マーキーのbaOutDataを作成

		iSize = m_vGraphicElements.size();

		int iDrawRow;
		int iDrawColumn;
		for (int i=0; i<iSize; i++){
			BitmapElement bmDraw = (BitmapElement)m_vGraphicElements.elementAt(i);

			// A -1 from either position call means the bitmap has nothing in this one-column
			// strip, and it is skipped.
			iDrawRow = bmDraw.getDrawRowPosition(0, m_iViewportRows);
			iDrawColumn = bmDraw.getDrawColumnPosition(m_iIndex, 1);

			if ( (iDrawRow != -1) && (iDrawColumn != -1)) {
				// 縮小記憶領域をbaOutDataに出力

				if (iType == 0)
					baOutData.append(getMoveCommand(iDrawRow, m_iViewportColumns-1));
				else
					baOutData.append(getMoveCommand(iDrawRow, m_iIndex));

				// The strip handed over is column m_iIndex, row 0, one column wide and viewport
				// rows high, sent after the cursor is moved to where the strip belongs.
				baOutData.append(bmDraw.getBitmapBytes(m_iIndex, 0, 1, m_iViewportRows));
			}
		}

		return baOutData.getBytes();
	}

	/**
	 * Mirror of getMarqueeLeft: step i reveals column m_iColumns - (i + 1), counting in from the
	 * right end of the window.
	 */
	protected byte[] getMarqueeRight(int iType){

		/// DISP_MT_RIGHT

		Vector vOutput = new Vector(0);
		int iSize;
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		// 標準マーキーのvOutputを作成
		for (int i=0; i<m_iRows; i++){
			for (int j=0; j<m_iColumns; j++){

				CharacterElement ceData = new CharacterElement(m_ceMarqueeOutputData[i][j]);

				// Matched on start column, so a wide character is drawn on the step of its first
				// column. E.g. 30 columns, index 2: start 27 matches; walk places it at column 0,
				// place at viewport columns - 3.
				if ((ceData.ma_byteData[0] != 0) && (ceData.m_iStartColumn == (m_iColumns - (m_iIndex + 1)))){
					if (iType == 0)
						ceData.m_iStartColumn = 0;
					else
						ceData.m_iStartColumn = m_iViewportColumns - (m_iIndex + 1);

					vOutput.addElement(ceData);
				}
			}
		}

		baOutData.append(getOutputCommand(vOutput));

		// 標準マーキーのbaOutDataを作成

		iSize = m_vGraphicElements.size();

		int iDrawRow;
		int iDrawColumn;
		for (int i=0; i<iSize; i++){
			BitmapElement bmDraw = (BitmapElement)m_vGraphicElements.elementAt(i);

			iDrawRow = bmDraw.getDrawRowPosition(0, m_iViewportRows);
			iDrawColumn = bmDraw.getDrawColumnPosition(m_iColumns-(m_iIndex + 1), 1);

			if ( (iDrawRow != -1) && (iDrawColumn != -1)) {
				// 縮小記憶領域をbaOutDataに出力

				if (iType == 0)
					baOutData.append(getMoveCommand(iDrawRow, 0));
				else
					baOutData.append(getMoveCommand(iDrawRow, m_iViewportColumns - (m_iIndex + 1)));

				baOutData.append(bmDraw.getBitmapBytes(m_iColumns-(m_iIndex + 1), 0, 1, m_iViewportRows));
			}
		}

		return baOutData.getBytes();
	}

	/**
	 * Row form of getMarqueeLeft: reveals window row m_iIndex, using each character's line spacing
	 * as its height in rows.
	 */
	protected byte[] getMarqueeUp(int iType){

		/// DISP_MT_UP

		Vector vOutput = new Vector(0);
		int iSize;
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		// 標準マーキーのvOutputを作成
		for (int i=0; i<m_iRows; i++){
			for (int j=0; j<m_iColumns; j++){

				CharacterElement ceData = new CharacterElement(m_ceMarqueeOutputData[i][j]);

				// Selected when start row plus line spacing equals m_iIndex + 1; walk then sets
				// the character on the bottom of the viewport, place on its own row. E.g. index
				// 15, spacing 16, start 0 matches and place keeps row 0.
				if ((ceData.ma_byteData[0] != 0) && ((ceData.m_iStartRow + ceData.m_iLineSpacing) == (m_iIndex + 1))){
					if (iType == 0)
						ceData.m_iStartRow = m_iViewportRows - ceData.m_iLineSpacing;
					else
						ceData.m_iStartRow = m_iIndex + 1 - ceData.m_iLineSpacing;

					vOutput.addElement(ceData);
				}
			}
		}

		baOutData.append(getOutputCommand(vOutput));

		// 標準マーキーのbaOutDataを作成

		iSize = m_vGraphicElements.size();

		int iDrawRow;
		int iDrawColumn;
		for (int i=0; i<iSize; i++){
			BitmapElement bmDraw = (BitmapElement)m_vGraphicElements.elementAt(i);

			iDrawRow = bmDraw.getDrawRowPosition(m_iIndex, 1);
			iDrawColumn = bmDraw.getDrawColumnPosition(0, m_iViewportColumns);

			if ( (iDrawRow != -1) && (iDrawColumn != -1)) {
				// 縮小記憶領域をbaOutDataに出力

				if (iType == 0)
					baOutData.append(getMoveCommand(m_iViewportRows-1, iDrawColumn));
				else
					baOutData.append(getMoveCommand(m_iIndex, iDrawColumn));

				// One row high and the viewport width, starting at row m_iIndex.
				baOutData.append(bmDraw.getBitmapBytes(0, m_iIndex, m_iViewportColumns, 1));
			}
		}
		return baOutData.getBytes();
	}

	/**
	 * Reveals row m_iRows - (m_iIndex + 1), counting up from the bottom; walk draws it at row 0,
	 * place at viewport rows - (m_iIndex + 1).
	 */
	protected byte[] getMarqueeDown(int iType){

		/// DISP_MT_DOWN

		Vector vOutput = new Vector(0);
		int iSize;
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		// 標準マーキーのvOutputを作成
		for (int i=0; i<m_iRows; i++){
			for (int j=0; j<m_iColumns; j++){

				CharacterElement ceData = new CharacterElement(m_ceMarqueeOutputData[i][j]);

				if ((ceData.ma_byteData[0] != 0) && (ceData.m_iStartRow == (m_iRows - (m_iIndex + 1)))){
					if (iType == 0)
						ceData.m_iStartRow = 0;
					else
						ceData.m_iStartRow = m_iViewportRows - (m_iIndex + 1);

					vOutput.addElement(ceData);
				}
			}
		}
		baOutData.append(getOutputCommand(vOutput));

		// 標準マーキーのbaOutDataを作成

		iSize = m_vGraphicElements.size();

		int iDrawRow;
		int iDrawColumn;
		for (int i=0; i<iSize; i++){
			BitmapElement bmDraw = (BitmapElement)m_vGraphicElements.elementAt(i);

			iDrawRow = bmDraw.getDrawRowPosition(m_iRows - (m_iIndex + 1), 1);
			iDrawColumn = bmDraw.getDrawColumnPosition(0, m_iViewportColumns);

			if ( (iDrawRow != -1) && (iDrawColumn != -1)) {
				// 縮小記憶領域をbaOutDataに出力

				if (iType == 0)
					baOutData.append(getMoveCommand(0, iDrawColumn));
				else
					baOutData.append(getMoveCommand(m_iViewportRows - (m_iIndex + 1), iDrawColumn));

				baOutData.append(bmDraw.getBitmapBytes(0, m_iRows - (m_iIndex + 1), m_iViewportColumns, 1));
			}
		}
		return baOutData.getBytes();
	}


	/**
	 * Turns the selected characters into commands in vector order. Each attribute helper updates
	 * the cache and returns nothing when the value is unchanged, so a run of alike characters pays
	 * for its attributes once.
	 */
	protected byte[] getOutputCommand(Vector vOutput) {

		/// Vectorのデータを綺麗にコマンド列に変換

		int iSize = vOutput.size();
		int iRow = -1;
		int iColumn = -1;
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		// Code page goes first because getCodePageBytes may leave kanji mode, and getKanjiBytes
		// chooses its commands from the code page cached there.
		for (int i=0; i<iSize; i++){

			CharacterElement ceData = (CharacterElement)(vOutput.elementAt(i));

			/// コード系変更
			baOutData.append(getCodePageBytes(ceData.m_iNewCodePage));

			/// 漢字使用
			baOutData.append(getKanjiBytes(ceData.m_bKanji));

			/// 強調設定
			baOutData.append(getBoldBytes(ceData.m_bBold));

			/// 反転設定
			baOutData.append(getReverseBytes(ceData.m_bReverseColor));

			/// 文字サイズ変更
			baOutData.append(getCharWHBytes(ceData.m_iCharHeight, ceData.m_iCharWidth));

			/// フォント変更
			baOutData.append(getFontBytes(ceData.m_iFont));

			/// 行間設定変更
			baOutData.append(getLSBytes(ceData.m_iLineSpacing));

			// A move is sent only when a character does not start where the previous one ended.
			// E.g. a width-1 character at (0, 3) leaves (0, 4) predicted, so a following one at
			// (0, 4) needs no move; the initial -1 forces a move for the first character.
			if ((iRow != ceData.m_iStartRow) || (iColumn != ceData.m_iStartColumn)){
				baOutData.append(getMoveCommand(ceData.m_iStartRow, ceData.m_iStartColumn));
			}

			baOutData.append(ceData.ma_byteData);

			iRow = ceData.m_iStartRow;
			// Predicted cursor after printing: same row, start column plus character width.
			iColumn = ceData.m_iStartColumn + ceData.getCharWidth();
		}

		return baOutData.getBytes();
	}

	/**
	 * True after a step that completed a pass; in the forward direction the next step clears it
	 * again.
	 */
	public boolean isFinish(){
		return m_bFinish;
	}

	/**
	 * Kept as given and read on every step; the grid must span at least m_iRows by m_iColumns,
	 * since the renderers index it up to those sizes.
	 */
	public void setMarqueeOutput(CharacterElement[][] ce, Vector v) {

		m_ceMarqueeOutputData = ce;
		m_vGraphicElements = v;

	}

	/**
	 * Builds one command that copies the viewport contents one step left: a fixed 6-byte prefix,
	 * then position and size fields, with the width split into a low and a high byte.
	 */
	protected byte[] moveDispDataLeft(int iShift){

		int iWidth = 0;
		int iWidthUpper = 0;
		int iWidthLower = 0;

		// Widths over 255 need the high byte, e.g. 300 columns with shift 1 gives 299 = 1 * 256 +
		// 43, so low 43 and high 1; at 255 or less the high byte stays 0.
		if (m_iViewportColumns - iShift > 255){
			iWidth = m_iViewportColumns-iShift;
			iWidthUpper = iWidth / 256;
			iWidthLower = iWidth % 256;
		}else{
			iWidthLower = m_iViewportColumns - iShift;
		}


		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		baOutData.append(new byte[]{0x1F, 0x28, 0x48, 0x0D, 0x00, 0x21});
		// Left puts iShift in this first x field and zero in the later one, while
		// moveDispDataRight does the opposite; both reduce the width by iShift.
		baOutData.append(iShift);	// x方向移動
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append((byte)iWidthLower);
		baOutData.append((byte)iWidthUpper);
		baOutData.append(m_iViewportRows);
		baOutData.append(0);
		baOutData.append(0);	// ウィンドウ上端x座標
		baOutData.append(0);
		baOutData.append(0);	// ウィンドウ上端y座標
		baOutData.append(0);

		return baOutData.getBytes();
	}

	/**
	 * Vertical counterpart: keeps the full viewport width and reduces the height by iShift. Up
	 * puts iShift in the first y field, and moveDispDataDown puts it in the last one.
	 */
	protected byte[] moveDispDataUp(int iShift){

		int iWidth = 0;
		int iWidthUpper = 0;
		int iWidthLower = 0;

		if (m_iViewportColumns > 255){
			iWidth = m_iViewportColumns;
			iWidthUpper = iWidth / 256;
			iWidthLower = iWidth % 256;
		}else{
			iWidthLower = m_iViewportColumns;
		}

		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		baOutData.append(new byte[]{0x1F, 0x28, 0x48, 0x0D, 0x00, 0x21});
		baOutData.append(0);	// x軸移動
		baOutData.append(0);
		baOutData.append(iShift);	//y方向移動
		baOutData.append(0);
		baOutData.append((byte)iWidthLower);
		baOutData.append((byte)iWidthUpper);
		baOutData.append(m_iViewportRows - iShift);
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append(0);

		return baOutData.getBytes();
	}

	protected byte[] moveDispDataDown(int iShift){

		int iWidth = 0;
		int iWidthUpper = 0;
		int iWidthLower = 0;

		if (m_iViewportColumns > 255){
			iWidth = m_iViewportColumns;
			iWidthUpper = iWidth / 256;
			iWidthLower = iWidth % 256;
		}else{
			iWidthLower = m_iViewportColumns;
		}

		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		baOutData.append(new byte[]{0x1F, 0x28, 0x48, 0x0D, 0x00, 0x21});
		baOutData.append(0);	// x軸移動
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append((byte)iWidthLower);
		baOutData.append((byte)iWidthUpper);
		baOutData.append(m_iViewportRows - iShift);
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append(iShift);	// y方向移動
		baOutData.append(0);

		return baOutData.getBytes();
	}

	protected byte[] moveDispDataRight(int iShift){

		int iWidth = 0;
		int iWidthUpper = 0;
		int iWidthLower = 0;

		if (m_iViewportColumns - iShift > 255){
			iWidth = m_iViewportColumns-iShift;
			iWidthUpper = iWidth / 256;
			iWidthLower = iWidth % 256;
		}else{
			iWidthLower = m_iViewportColumns - iShift;
		}

		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		baOutData.append(new byte[]{0x1F, 0x28, 0x48, 0x0D, 0x00, 0x21});
		baOutData.append(0);	// x軸移動
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append((byte)iWidthLower);
		baOutData.append((byte)iWidthUpper);
		baOutData.append(m_iViewportRows);
		baOutData.append(0);
		baOutData.append(iShift);	// x方向移動
		baOutData.append(0);
		baOutData.append(0);
		baOutData.append(0);

		return baOutData.getBytes();
	}

	/**
	 * Returns a vertical and then a horizontal move command built from the two DisplayCommand
	 * templates, with the target row and column written into byte 7 of each.
	 */
	protected byte[] getMoveCommand(int iRow, int iColumn){

		byte[] bMove = new byte[0];
		byte[] bReturn;
		byte[] bMoveHTintArr;
		byte[] bMoveVTintArr;
		int iMoveVTint = 0;
		int iMoveHTint = 0;

		bMoveHTintArr = ByteData.jointByte(DisplayCommand.GRAPHIC_MOVE_HORIZANTAL, bMove);
		bMoveVTintArr = ByteData.jointByte(DisplayCommand.GRAPHIC_MOVE_VERTICAL, bMove);

		iMoveVTint = iRow;
		iMoveHTint = iColumn;

		// Both branches store the low 8 bits of the value, e.g. column 200 gives byte 0xC8 and
		// column 5 gives 0x05.
		if (iMoveHTint > 127){
			bMoveHTintArr[7] = (byte)iMoveHTint;
		}else{
			bMoveHTintArr[7] = (byte)(iMoveHTint - 256);
		}

		if (iMoveVTint > 127){
			bMoveVTintArr[7] = (byte)iMoveVTint;
		}else{
			bMoveVTintArr[7] = (byte)(iMoveVTint - 256);
		}

		bReturn = ByteData.jointByte(bMoveVTintArr, ByteData.jointByte(bMoveHTintArr, bMove));

		return bReturn;
	}

	/// ============================
	/// 各コマンドに対応したbyte取得
	/// ============================
	protected byte[] getCodePageBytes(int codepage){
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		// On a code page change, kanji mode is switched off first when the previous page is 6, 7
		// or 8, because once the new page is cached, getKanjiBytes would pick its release commands
		// from the new page. The new page is then cached and selected.
		if (m_iCodePageSpecified != codepage) {

			/// 漢字撤退を挟んでないなら挟む
			if ((m_iCodePageSpecified == 6 || m_iCodePageSpecified == 7 || m_iCodePageSpecified == 8)
				 && m_bKanjiSpecified) {
				baOutData.append(getKanjiBytes(false));
				m_bKanjiSpecified = false;
			}

			m_iCodePageSpecified = codepage;
			baOutData.append(DisplayCommand.getCharcterSet(codepage));
		}

		return baOutData.getBytes();
	}

	/**
	 * Sets byte 6 of the DisplayCommand template array to 1 or 0 and returns that array; an
	 * unchanged value yields an empty array. getReverseBytes follows the same pattern.
	 */
	protected byte[] getBoldBytes(boolean bold){
		if (m_bBoldSpecified != bold) {
			byte[] cmd = DisplayCommand.SPECIFY_BOLD_CHAR;
			if (bold) { cmd[6] = 0x01; }
			else { cmd[6] = 0x00; }

			m_bBoldSpecified = bold;
			return cmd;
		}
		else { return new byte[0]; }
	}

	protected byte[] getReverseBytes(boolean rev){
		if (m_bReverseSpecified != rev) {
			byte[] cmd = DisplayCommand.SPECIFY_REVERSE_DISPLAY;
			if (rev) { cmd[6] = 0x01; }
			else { cmd[6] = 0x00; }

			m_bReverseSpecified = rev;
			return cmd;
		}
		else { return new byte[0]; }
	}

	// [6]に幅、[7]に高さを設定
	protected byte[] getCharWHBytes(int height, int width){
		// A change in either dimension resends both.
		if ((m_iWidthSpecified == width) && (m_iHeightSpecified == height)) { return new byte[0]; }
		else {
			byte[] cmd = DisplayCommand.SPECIFY_CHAR_SIZE;
			cmd[6] = (byte)width;
			cmd[7] = (byte)height;

			m_iHeightSpecified = height;
			m_iWidthSpecified = width;
			return cmd;
		}
	}

	// 漢字モードデータ出力(true/false設定のみ)
	protected byte[] getKanjiBytes(boolean kanjimode){
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		// Page 6 releases the Chinese mode before switching kanji on or off, and pages 7 and 8
		// release kanji before switching the Chinese mode; any other page sends nothing, yet the
		// cached flag still changes.
		if (kanjimode != m_bKanjiSpecified){
			m_bKanjiSpecified = kanjimode;

			if (m_iCodePageSpecified == 6) {
					baOutData.append(DisplayCommand.CHINESE_RELEASE_MODE);
				if (kanjimode) {baOutData.append(DisplayCommand.KANJI_SELECT_MODE);}
				else{baOutData.append(DisplayCommand.KANJI_RELEASE_MODE);}
			}
			else if (m_iCodePageSpecified == 7 || m_iCodePageSpecified == 8){
					baOutData.append(DisplayCommand.KANJI_RELEASE_MODE);
				if (kanjimode) {baOutData.append(DisplayCommand.CHINESE_SELECT_MODE);}
				else{baOutData.append(DisplayCommand.CHINESE_RELEASE_MODE);}
			}
		}

		return baOutData.getBytes();
	}

	/**
	 * Only font 6 maps to value 1 in byte 6; any other font sends 0.
	 */
	protected byte[] getFontBytes(int font){
		if (m_iFontSpecified != font){
			m_iFontSpecified = font;

			byte[] cmd = DisplayCommand.SPECIFY_FONT;
			if (font == 6){cmd[6] = 0x01;}
			else{cmd[6] = 0x00;}
			return cmd;
		}
		return new byte[0];
	}

	/**
	 * Line spacing goes into byte 6 as a single byte.
	 */
	protected byte[] getLSBytes(int ls){
		if (m_iLSSpecified != ls){
			byte[] cmd = DisplayCommand.SPECIFY_LINE_SPACING;
			cmd[6] = (byte)ls;

			m_iLSSpecified = ls;
			return cmd;
		}
		return new byte[0];
	}

	/**
	 * Sends a full reset (both double-byte modes off, character set 0, spacing 16, font value 0,
	 * size 1x1, bold and reverse off, then DisplayCommand.OVERWRITE) and sets the cache to match.
	 */
	protected byte[] defaultSettingBytes(){
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();
		baOutData.append(DisplayCommand.KANJI_RELEASE_MODE);
		baOutData.append(DisplayCommand.CHINESE_RELEASE_MODE);
		baOutData.append(DisplayCommand.getCharcterSet(0));

		byte[] cmd = DisplayCommand.SPECIFY_LINE_SPACING;
		cmd[6] = 0x10;
		baOutData.append(cmd);

		cmd = DisplayCommand.SPECIFY_FONT;
		cmd[6] = 0x00;
		baOutData.append(cmd);

		cmd = DisplayCommand.SPECIFY_CHAR_SIZE;
		cmd[6] = 0x01;
		cmd[7] = 0x01;
		baOutData.append(cmd);

		cmd = DisplayCommand.SPECIFY_BOLD_CHAR;
		cmd[6] = 0x00;
		baOutData.append(cmd);

		cmd = DisplayCommand.SPECIFY_REVERSE_DISPLAY;
		cmd[6] = 0x00;
		baOutData.append(cmd);

		baOutData.append(DisplayCommand.OVERWRITE);

		m_bKanjiSpecified = false;
		m_iCodePageSpecified = 0;
		m_bBoldSpecified = false;
		m_bReverseSpecified = false;
		m_iWidthSpecified = 1;
		m_iHeightSpecified = 1;
		// A cached 8 matches the 0 sent above, because getFontBytes sends 0 for any font but 6.
		m_iFontSpecified = 8;
		m_iLSSpecified = 16;

		return baOutData.getBytes();
	}

	/**
	 * Redraws everything revealed so far from m_iNowIndex without moving the index, after the same
	 * attribute reset a step uses.
	 */
	public byte[] getNowMarqueeOutput(){

		synchronized (m_objLock){

		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();

		baOutData.append(defaultSettingBytes());

		byte[] outData;

		/// DISP_MF_PLACEで現在位置がビューポート外なら、DISP_MF_WALKに切り替えて表示
		int iMarqueeFormat = m_iMarqueeFormat;
		// Place format past the viewport is drawn as walk, matching what getNextMarqueeOutputPlace
		// emitted for those steps.
		if (m_iMarqueeFormat == DISP_MF_PLACE){
			switch(m_iMarqueeType){
			case DISP_MT_UP:
			case DISP_MT_DOWN:
				if (m_iNowIndex >= m_iViewportRows){
					iMarqueeFormat = DISP_MF_WALK;
				}
				break;
			case DISP_MT_LEFT:
			case DISP_MT_RIGHT:
				if (m_iNowIndex >= m_iViewportColumns){
					iMarqueeFormat = DISP_MF_WALK;
				}
				break;
			}
		}

		// While the return flag is set, each direction is drawn by its opposite's renderer, and
		// those renderers read m_iNowIndex - 1 instead of + 1.
		if (m_bReturn){	// 折り返し処理
			switch(m_iMarqueeType){
			case DISP_MT_UP:
				outData = getNowMarqueeDown(iMarqueeFormat);
				break;
			case DISP_MT_DOWN:
				outData = getNowMarqueeUp(iMarqueeFormat);
				break;
			case DISP_MT_LEFT:
				outData = getNowMarqueeRight(iMarqueeFormat);
				break;
			case DISP_MT_RIGHT:
				outData = getNowMarqueeLeft(iMarqueeFormat);
				break;
			default:
				outData = new byte[0];
				break;
			}
		}else{	// 通常処理
			switch(m_iMarqueeType){
			case DISP_MT_UP:
				outData = getNowMarqueeUp(iMarqueeFormat);
				break;
			case DISP_MT_DOWN:
				outData = getNowMarqueeDown(iMarqueeFormat);
				break;
			case DISP_MT_LEFT:
				outData = getNowMarqueeLeft(iMarqueeFormat);
				break;
			case DISP_MT_RIGHT:
				outData = getNowMarqueeRight(iMarqueeFormat);
				break;
			default:
				outData = new byte[0];
				break;
			}
		}

		baOutData.append(outData);
		return baOutData.getBytes();
		}
	}

	/**
	 * Draws the revealed span, columns iNowIndex - viewport columns up to iNowIndex. Here iType is
	 * a format (DISP_MF_WALK or place), not the 0/1 flag of getMarqueeLeft.
	 */
	protected byte[] getNowMarqueeLeft(int iType){

		/// DISP_MT_LEFT

		Vector vOutput = new Vector(0);
		int iSize;
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();
		// One past the last drawn column when moving forward, one before it when returning.
		int iNowIndex = (m_bReturn) ? m_iNowIndex - 1 : m_iNowIndex + 1;

		// 標準マーキーのvOutputを作成
		for (int i=0; i<m_iRows; i++){
			for (int j=0; j<m_iColumns; j++){

				CharacterElement ceData = new CharacterElement(m_ceMarqueeOutputData[i][j]);

				/// ceDataがマーキーに現在含まれるなら
				if ((ceData.ma_byteData[0] != 0) && ((iNowIndex - m_iViewportColumns <= ceData.m_iStartColumn)
					&& (ceData.m_iStartColumn + ceData.getCharWidth() <= iNowIndex))){
					// Walk shifts the span so column iNowIndex - 1 lands on the right viewport
					// edge, e.g. viewport 20, iNowIndex 5 sends column 4 to 19; with iNowIndex 25,
					// columns 5 to 24 shift by -5 to 0 to 19.
					if (iType == DISP_MF_WALK)
						ceData.m_iStartColumn = ceData.m_iStartColumn + (m_iViewportColumns - iNowIndex);

					vOutput.addElement(ceData);
				}
			}
		}

		baOutData.append(getOutputCommand(vOutput));

		// 標準マーキーのbaOutDataを作成

		iSize = m_vGraphicElements.size();

		int iStartRow = 0;
		// The bitmap strip starts at column 0 until the revealed span is wider than the viewport.
		int iStartColumn = (iNowIndex - m_iViewportColumns < 0) ? 0 : iNowIndex - m_iViewportColumns;

		int iDrawRow;
		int iDrawColumn;
		for (int i=0; i<iSize; i++){
			BitmapElement bmDraw = (BitmapElement)m_vGraphicElements.elementAt(i);

			iDrawRow = bmDraw.getDrawRowPosition(iStartRow, m_iViewportRows);
			iDrawColumn = bmDraw.getDrawColumnPosition(iStartColumn, iNowIndex - iStartColumn);

			if ( (iDrawRow != -1) && (iDrawColumn != -1)) {
				// 縮小記憶領域をbaOutDataに出力

				if ((iType == DISP_MF_WALK) && (m_iViewportColumns - iNowIndex > 0))
					iDrawColumn += m_iViewportColumns - iNowIndex;

				baOutData.append(getMoveCommand(iDrawRow, iDrawColumn));

				baOutData.append(bmDraw.getBitmapBytes(iStartColumn, iStartRow, iNowIndex - iStartColumn, m_iViewportRows));
			}
		}
		return baOutData.getBytes();
	}

	/**
	 * Counterpart for rightward scrolling: the revealed span starts at column m_iColumns -
	 * iNowIndex and is at most the viewport wide.
	 */
	protected byte[] getNowMarqueeRight(int iType){

		/// DISP_MT_RIGHT

		Vector vOutput = new Vector(0);
		int iSize;
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();
		int iNowIndex = (m_bReturn) ? m_iNowIndex - 1 : m_iNowIndex + 1;
		// Width of the bitmap strip: iNowIndex, capped at the viewport columns.
		int iWidth = (iNowIndex < m_iViewportColumns) ? iNowIndex : m_iViewportColumns;

		// 標準マーキーのvOutputを作成
		for (int i=0; i<m_iRows; i++){
			for (int j=0; j<m_iColumns; j++){

				CharacterElement ceData = new CharacterElement(m_ceMarqueeOutputData[i][j]);

				/// ceDataがマーキーに現在含まれるなら
				if ((ceData.ma_byteData[0] != 0) && ((m_iColumns - iNowIndex <= ceData.m_iStartColumn)
					&& (ceData.m_iStartColumn + ceData.getCharWidth() <= m_iColumns - iNowIndex + m_iViewportColumns ))){

					// Walk makes columns relative to the span start, while place keeps each
					// column's distance from the window's right end. E.g. 30 columns, viewport 20,
					// iNowIndex 3, character at 28: walk gives 1, place gives 20 - 2 = 18.
					if (iType == DISP_MF_WALK)
						ceData.m_iStartColumn = ceData.m_iStartColumn - (m_iColumns - iNowIndex);
					else
						ceData.m_iStartColumn = m_iViewportColumns - (m_iColumns - ceData.m_iStartColumn);

					vOutput.addElement(ceData);
				}
			}
		}

		baOutData.append(getOutputCommand(vOutput));

		// 標準マーキーのbaOutDataを作成

		iSize = m_vGraphicElements.size();

		int iStartRow = 0;
		int iStartColumn = m_iColumns - iNowIndex;
		int iColumns = iStartColumn + iWidth;

		int iDrawRow;
		int iDrawColumn;
		for (int i=0; i<iSize; i++){
			BitmapElement bmDraw = (BitmapElement)m_vGraphicElements.elementAt(i);

			iDrawRow = bmDraw.getDrawRowPosition(iStartRow, m_iViewportRows);
			iDrawColumn = bmDraw.getDrawColumnPosition(iStartColumn, iColumns);

			if ( (iDrawRow != -1) && (iDrawColumn != -1)) {
				// 縮小記憶領域をbaOutDataに出力

				if ((iType == DISP_MF_PLACE) && (m_iViewportColumns - iNowIndex > 0))
					iDrawColumn += m_iViewportColumns - iNowIndex;

				baOutData.append(getMoveCommand(iDrawRow, iDrawColumn));

				baOutData.append(bmDraw.getBitmapBytes(iStartColumn, iStartRow, iColumns - iStartColumn, m_iViewportRows));
			}
		}

		return baOutData.getBytes();
	}

	/**
	 * Row form of getNowMarqueeLeft: walk shifts rows so row iNowIndex - 1 lies on the bottom
	 * viewport row, and place keeps rows as they are.
	 */
	protected byte[] getNowMarqueeUp(int iType){

		/// DISP_MT_UP

		Vector vOutput = new Vector(0);
		int iSize;
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();
		int iNowIndex = (m_bReturn) ? m_iNowIndex - 1 : m_iNowIndex + 1;

		// 標準マーキーのvOutputを作成
		for (int i=0; i<m_iRows; i++){
			for (int j=0; j<m_iColumns; j++){

				CharacterElement ceData = new CharacterElement(m_ceMarqueeOutputData[i][j]);

				/// ceDataがマーキーに現在含まれるなら
				if ((ceData.ma_byteData[0] != 0) && ((iNowIndex - m_iViewportRows <= ceData.m_iStartRow)
					&& (ceData.m_iStartRow + ceData.m_iLineSpacing <= iNowIndex))){
					if (iType == DISP_MF_WALK)
						ceData.m_iStartRow = ceData.m_iStartRow + (m_iViewportRows - iNowIndex);

					vOutput.addElement(ceData);
				}
			}
		}

		baOutData.append(getOutputCommand(vOutput));

		// 標準マーキーのbaOutDataを作成

		iSize = m_vGraphicElements.size();

		// The bitmap strip starts at iNowIndex - viewport rows, or at 0 while fewer rows than the
		// viewport height have been revealed.
		int iStartRow = (iNowIndex - m_iViewportRows < 0) ? 0 : iNowIndex - m_iViewportRows;
		int iStartColumn = 0;

		int iDrawRow;
		int iDrawColumn;
		for (int i=0; i<iSize; i++){
			BitmapElement bmDraw = (BitmapElement)m_vGraphicElements.elementAt(i);

			iDrawRow = bmDraw.getDrawRowPosition(iStartRow, iNowIndex - iStartRow);
			iDrawColumn = bmDraw.getDrawColumnPosition(iStartColumn, m_iViewportColumns);

			if ( (iDrawRow != -1) && (iDrawColumn != -1)) {
				// 縮小記憶領域をbaOutDataに出力

				if ((iType == DISP_MF_WALK) && (m_iViewportRows - iNowIndex > 0))
					iDrawRow += m_iViewportRows - iNowIndex;

				baOutData.append(getMoveCommand(iDrawRow, iDrawColumn));

				baOutData.append(bmDraw.getBitmapBytes(iStartColumn, iStartRow, m_iViewportColumns, iNowIndex - iStartRow));
			}
		}
		return baOutData.getBytes();
	}

	/**
	 * Row form of getNowMarqueeRight: the span starts at row m_iRows - iNowIndex. E.g. rows 64,
	 * viewport 32, iNowIndex 8, row 60: walk gives 60 - 56 = 4, place gives 32 - 4 = 28.
	 */
	protected byte[] getNowMarqueeDown(int iType){

		/// DISP_MT_DOWN

		Vector vOutput = new Vector(0);
		int iSize;
		ByteArrayForDisplay baOutData = new ByteArrayForDisplay();
		int iNowIndex = (m_bReturn) ? m_iNowIndex - 1 : m_iNowIndex + 1;
		// Height of the bitmap strip: iNowIndex, capped at the viewport rows.
		int iHeight = (iNowIndex < m_iViewportRows) ? iNowIndex : m_iViewportRows;

		// 標準マーキーのvOutputを作成
		for (int i=0; i<m_iRows; i++){
			for (int j=0; j<m_iColumns; j++){

				CharacterElement ceData = new CharacterElement(m_ceMarqueeOutputData[i][j]);

				/// ceDataがマーキーに現在含まれるなら
				if ((ceData.ma_byteData[0] != 0) && ((m_iRows - iNowIndex <= ceData.m_iStartRow)
					&& (ceData.m_iStartRow + ceData.m_iLineSpacing <= m_iRows - iNowIndex + m_iViewportRows ))){
					if (iType == DISP_MF_WALK)
						ceData.m_iStartRow = ceData.m_iStartRow - (m_iRows - iNowIndex);
					else
						ceData.m_iStartRow = m_iViewportRows - (m_iRows - ceData.m_iStartRow);

					vOutput.addElement(ceData);
				}
			}
		}

		baOutData.append(getOutputCommand(vOutput));

		// 標準マーキーのbaOutDataを作成

		iSize = m_vGraphicElements.size();

		int iStartRow = m_iRows - iNowIndex;
		int iRows = iStartRow + iHeight;
		int iStartColumn = 0;

		int iDrawRow;
		int iDrawColumn;
		for (int i=0; i<iSize; i++){
			BitmapElement bmDraw = (BitmapElement)m_vGraphicElements.elementAt(i);

			iDrawRow = bmDraw.getDrawRowPosition(iStartRow, iRows);
			iDrawColumn = bmDraw.getDrawColumnPosition(iStartColumn, m_iViewportColumns);

			if ( (iDrawRow != -1) && (iDrawColumn != -1)) {
				// 縮小記憶領域をbaOutDataに出力

				if ((iType == DISP_MF_PLACE) && (m_iViewportRows - iNowIndex > 0))
					iDrawRow += m_iViewportRows - iNowIndex;

				baOutData.append(getMoveCommand(iDrawRow, iDrawColumn));

				baOutData.append(bmDraw.getBitmapBytes(iStartColumn, iStartRow, m_iViewportColumns, iRows - iStartRow));
			}
		}
		return baOutData.getBytes();
	}

}
