package jp.co.calvanor.jpos180.comm;

/**
 * Fixed table of max device slots. Each index must be 0 to max-1.
 */
public class LinUSBInfo {

	protected boolean[] ma_bOpened = null;
	protected String[] ma_strSerialNumber = null;
	protected String[] ma_strPrinterName = null;

	protected static final String DEVICE_FILE = "/proc/bus/usb/devices";
	protected int m_iMax = 0;
	protected int m_iDevice = 0;

	/**
	 * LinUSBInfo constructor
	 * 
	 * @param int max
	 */
	public LinUSBInfo(int max) {
		m_iMax = max;
		m_iDevice = 0;
		ma_bOpened = new boolean[max];
		ma_strSerialNumber = new String[max];
		ma_strPrinterName = new String[max];

		for (int i = 0; i < max; i++) {
			ma_bOpened[i] = false;
			ma_strSerialNumber[i] = new String("");
			ma_strPrinterName[i] = new String("");
		}
	}

	/**
	 * getDevice
	 * 
	 * @return the number of devices
	 */
	public int getDevice() {
		return m_iDevice;
	}

	/**
	 * getOpened
	 * 
	 * @param index
	 * @return <code>true</code> : port is open <code>false</code> : port is
	 *         closed
	 */
	public boolean getOpened(int index) {
		return ma_bOpened[index];
	}

	/**
	 * setOpened
	 * 
	 * @param index
	 * @param opened
	 */
	public void setOpened(int index, boolean opened) {
		// The count changes only when a slot actually opens or closes, so repeated calls don't
		// count twice.
		if (ma_bOpened[index] == false && opened == true) {
			m_iDevice++;
		} else if (ma_bOpened[index] == true && opened == false) {
			m_iDevice--;
		}
		ma_bOpened[index] = opened;
	}

	/**
	 * setSerialNumber
	 * 
	 * @param index
	 * @param name
	 */
	public void setSerialNumber(int index, String name) {
		ma_strSerialNumber[index] = name;
	}

	/**
	 * setPrinterName
	 * 
	 * @param index
	 * @param name
	 */
	public void setPrinterName(int index, String name) {
		ma_strPrinterName[index] = name;
	}

	/**
	 * indexOfSerialNumber
	 * 
	 * @param serialNumber
	 * @return index of serial number
	 */
	public int indexOfSerialNumber(String serialNumber) {
		int result = -1;

		// Returns the first matching slot, or -1. A null argument never matches.
		for (int i = 0; i < m_iMax; i++) {
			if (ma_strSerialNumber[i].equals(serialNumber)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * indexOfPrinterName
	 * 
	 * @param printerName
	 * @return index of printer name
	 */
	public int indexOfPrinterName(String printerName) {
		int result = -1;

		for (int i = 0; i < m_iMax; i++) {
			if (ma_strPrinterName[i].equals(printerName)) {
				result = i;
				break;
			}
		}
		return result;
	}
}
