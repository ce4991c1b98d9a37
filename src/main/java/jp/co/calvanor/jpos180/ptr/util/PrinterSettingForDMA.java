/*
 * Printer settings plus a DMA transfer size, stored as given and defaulting to 0.
 */
package jp.co.calvanor.jpos180.ptr.util;

public class PrinterSettingForDMA extends PrinterSetting {

	protected int m_iDMATransSize = 0;

	public void setDMATransSize(int DMATransSize) {
		m_iDMATransSize = DMATransSize;
	}

	public int getDMATransSize() {
		return m_iDMATransSize;
	}

}
