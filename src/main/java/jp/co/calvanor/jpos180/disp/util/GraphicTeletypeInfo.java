/*
 * Tracks a viewport over a logical window and hands out pending display elements teletype-style.
 * setViewportSize and setLogicalWindowPosition must come before setWindowData, which copies the
 * visible non-empty cells. setData must come before getNextTeletype. getNextTeletype moves
 * elements from the pending queue into the returned batch, records printable ones as refresh data
 * and shifts that data on line feeds. getRefreshData and the refresh bytes let callers redraw the
 * view.
 */
package jp.co.calvanor.jpos180.disp.util;

import java.util.Vector;

public class GraphicTeletypeInfo {

	private int m_iRowPosition;

	private int m_iColumnPosition;

	private int m_iRows;

	private int m_iColumns;

	private int m_iViewportRows;

	private int m_iViewportColumns;

	private int m_iAttribute = 0;

	/**
	 * Queue of pending elements; getNextTeletype consumes it from the front.
	 */
	private Vector m_vDisplayData;

	/**
	 * Elements currently drawn in the view, kept for refresh; setWindowData appends to it without
	 * clearing.
	 */
	private Vector m_vLogicalWindowData = new Vector(0);

	private byte[] ma_byteViewData = new byte[0];

	public GraphicTeletypeInfo() {
	}

	public void setViewportSize(int iRows, int iColumns) {
		m_iViewportRows = iRows;
		m_iViewportColumns = iColumns;
	}

	public void setWindowData(int iRows, int iColumns,
			CharacterElement[][] caElem) {
		m_iRows = iRows;
		m_iColumns = iColumns;
		for (int i = 0; i < m_iViewportRows; i++) {
			for (int j = 0; j < m_iViewportColumns; j++) {

				CharacterElement caCopy = caElem[i + m_iRowPosition][j
						+ m_iColumnPosition];
				// A cell whose only byte is 0x00 counts as empty and is not copied.
				if (!((caCopy.ma_byteData.length == 1) && (caCopy.ma_byteData[0] == (byte) 0x00))) {
					m_vLogicalWindowData
							.addElement(new CharacterElement(caCopy));
				}
			}
		}
	}

	public void setLogicalWindowPosition(int iRow, int iColumn) {
		m_iRowPosition = iRow;
		m_iColumnPosition = iColumn;
	}

	public int getAttribute() {
		return m_iAttribute;
	}

	public void setAttribute(int iAttr) {
		m_iAttribute = iAttr;
	}

	public void setData(Vector vData) {
		m_vDisplayData = vData;
	}

	/**
	 * Returns null when nothing is pending. With bFlag true the whole queue is returned and
	 * replaced by an empty one. Otherwise, given pending [LF, 'A', 'B'] all inside the view, it
	 * returns [LF, 'A'] and leaves ['B'], because the first printable element ends the batch.
	 */
	public Vector getNextTeletype(boolean bFlag) {

		boolean isScroll = false;
		if (m_vDisplayData.size() == 0) {
			return null;
		} else {

			CharacterElement caOut;
			Vector vOut = new Vector(0);
			if (bFlag == true) {

				vOut = m_vDisplayData;
				m_vDisplayData = new Vector(0);
			} else {
				do {

					caOut = (CharacterElement) m_vDisplayData.elementAt(0);
					m_vDisplayData.removeElementAt(0);

					// Elements not fully inside the viewport are dropped from the queue and not
					// returned.
					if (caOut.m_iStartRow >= m_iRowPosition
							&& caOut.m_iStartColumn >= m_iColumnPosition
							&& (caOut.m_iStartRow + caOut.getCharHeight()) <= (m_iRowPosition + m_iViewportRows)
							&& (caOut.m_iStartColumn + caOut.getCharWidth()) <= (m_iColumnPosition + m_iViewportColumns)) {

						// An in-view element that empties the queue ends the loop, even for a line
						// feed or 0x0D.
						if (m_vDisplayData.size() == 0) {
							isScroll = true;
						} else {

							isScroll = false;

						}

						// 0x0D elements are returned but neither stored nor used to stop the
						// batch.
						if (caOut.ma_byteData[0] != (byte) 0x0D) {

							if (isLineFeed(caOut)) {

								updateRowPosition(caOut);

							} else {

								m_vLogicalWindowData.addElement(caOut);

								isScroll = true;
							}
						}

						vOut.addElement(caOut);
					}
				} while (isScroll != true && m_vDisplayData.size() > 0);
			}
			return vOut;
		}
	}

	protected boolean isLineFeed(CharacterElement CaOut) {
		if (CaOut.ma_byteData[0] == (byte) 0x0A) {
			return true;
		}

		// Elements shorter than 3 bytes throw on index 2; the catch treats that as not a line
		// feed.
		try {
			if ((CaOut.ma_byteData[2] == (byte) 0x0A)) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Passes the element's line spacing to updateStartRow for every stored element, then drops any
	 * whose start row reaches the viewport row count.
	 */
	protected void updateRowPosition(CharacterElement CaOut) {

		int iLineSpacing = CaOut.m_iLineSpacing;

		int iCount = 0;

		for (iCount = 0; iCount < m_vLogicalWindowData.size(); iCount++) {
			((CharacterElement) m_vLogicalWindowData.elementAt(iCount))
					.updateStartRow(iLineSpacing);

			if (((CharacterElement) m_vLogicalWindowData.elementAt(iCount)).m_iStartRow >= m_iViewportRows) {

				m_vLogicalWindowData.removeElementAt(iCount);
				// Stepping the index back keeps the element that just shifted into this slot from
				// being skipped.
				iCount--;

			} else {
				continue;
			}
		}
	}

	/**
	 * Returns the live vector, so changes made by the caller affect later refreshes.
	 */
	public Vector getRefreshData() {
		return m_vLogicalWindowData;
	}

	public void setRefreshBytes(byte[] byteData) {
		ma_byteViewData = byteData;

		return;

	}

	public byte[] getRefreshBytes() {

		return ma_byteViewData;

	}

}
