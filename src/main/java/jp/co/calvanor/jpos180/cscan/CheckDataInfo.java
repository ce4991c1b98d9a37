package jp.co.calvanor.jpos180.cscan;

/**
 * This object is CScan Scanner Status Check class.
 * @see     DataInfoBase
 */
public class CheckDataInfo extends DataInfoBase {
	/** working memory */
	protected byte[]	m_byTmp = new byte[128];

	/**
	 * constructor.
	 */
	CheckDataInfo() {
	}

	/**
	 * file information check.
	 * @param byData information
	 * @return data type
	 */
	protected int checkFileInfoBlock(byte[] byData) {
		int iRetType = 0;
		int iPadExist = 0;
		
		// M2 pad exist check.
		if ( (byData[2] & 0x01) == 0x01) {
			iRetType = 1;
		} else {
			iRetType = 2;
		}
		
		// M2D separator check
		int iSeparator = 0;
		// Finds the first 0x1F separator and points just past it. If there is none, iSeparator
		// equals the length, and the block is treated as an M2 command with result 101 and type 3.
		for (iSeparator = 0; iSeparator < byData.length; iSeparator++) {
			if ( byData[iSeparator] == 0x1f) {
				iSeparator++;
				break;
			}
		}
		if ( byData.length > iSeparator ) {
			// normal image command
			iPadExist = 0;
			m_iResultEx = 0;
			// When bit 0x20 is set, the next byte selects a result code. 96 and 97 go to
			// m_iResultEx instead, and unlisted values leave m_iResult unchanged.
			if ( (byData[iSeparator + 0] & 0x20) == 0x20) {
				iPadExist = 1;
				switch (byData.length > iSeparator + 1 ? byData[iSeparator + 1] : 0) {
					case 65:
						m_iResult = 102; 
						break;
					case 68:
						m_iResult = 104;		
						break;
					case 70:
						m_iResult = 106; 
						break;
					case 71:
						m_iResult = 107; 
						break;
					case 72:	
						m_iResult = 105;
						break;
					case 96:
						m_iResultEx = 109;
						break;
					case 97:
						m_iResultEx = 110;
						break;
					default:		break;
				}
			}
			// retry set
			if (iRetType == 1) {
				m_iResult = -1;
			} else if (iRetType == 2) {
				if (iPadExist == 1) {
					// A status byte on a non-retry block gives type 3 and keeps the code chosen
					// above.
					iRetType = 3;
				} else {
					// normal chekc
					m_iResult = 1; 
				}
			}
		} else {
			// M2 command
			m_iResult = 101;
			iRetType = 3;
		}
		return (iRetType);
	}

	/**
	 * a package information check.
	 * @param byData information
	 * @return data type
	 */
	protected int checkSizeInfoBlock(byte[] byData) {
		int iRetType = 0;

		// M2 pad exist check.
		if ( (byData[2] & 0x01) == 0x01) {
			iRetType = 1;
		} else {
			iRetType = 2;
		}

		// retry set
		if (iRetType == 1) {
			m_iResult = -1; 
		} else if (iRetType == 2) {
			// normal check 
			m_iResult = 1; 
		}

		return (iRetType);
	}

	/**
	 * Image data check.
	 * @param byData information
	 * @return data type
	 */
	protected int checkImageDataBlock(byte[] byData) {
		int iRetType = 0;
		int iLoop = byData.length;

		// M2 pad exist check.
		if ( (byData[2] & 0x01) == 0x01) {
			iRetType = 1;
		} else {
			iRetType = 2;
		}

		// work memory initialize
		if (iLoop > m_byTmp.length) {
			m_byTmp = new byte[iLoop];
		}

		// image data create
		byte[] byWorker = {0 , 0};
		int iWKPos = 0;
		// Each pair of ASCII hex characters from offset 3 becomes one byte. For letters, adding 9
		// makes the low nibble correct, so "3F" gives 0x3F. A trailing odd character is dropped.
		for (int i = 3; i < iLoop - 1; i += 2) {
			for (int j = 0; j < 2; j++) {
				byWorker[j] = byData[i + j];
				if ( (byWorker[j] & 0xf0) == 0x30) {
					// 0-9
					byWorker[j] = (byte)(byWorker[j] & 0x0f);
				} else {
					// A-F
					byWorker[j] += (byte)(9);
				}
			}
			byte byOut = (byte)((byWorker[0] << 4 ) & 0xf0 | (byte)(byWorker[1] & 0x0f));
			m_byTmp[iWKPos++] = byOut;
		}
		m_bosImageData.write(m_byTmp, 0, iWKPos);

		// retry set
		if (iRetType == 1) {
			m_iResult = -1; 
		} else if (iRetType == 2) {
			m_iResult = 1; 
		}

		return (iRetType);
	}

	/**
	 * data type check.
	 * @param byData information
	 * @return data type
	 */
	protected int checkDataType(byte[] byData) {
		int iRetType = 100;
		
		// length check
		if (byData.length < 3) {
			m_iResult = 101;
			return (100);
		}

		// M2 command check
		if (byData[0] == 55) {
			;
		} else {
			m_iResult = 101;
			return (100);
		}

		// M2 type check
		switch (byData[1]) {
			case 116:
				break;
			default:
				m_iResult = 101; 
				return (100);
		}

		switch (byData[2]) {
			case 64:
			case 65:
				iRetType = 103;
				break;
			case 66:
				iRetType = 101;
				break;
			case 67:
				// image data
				if (byData.length >= 9) {
					if (byData[3] == 70) {
						iRetType = 101;
					} else if (byData[3] == 83) {
						iRetType = 102;
					}
				}
				break;
			default:
				// Unknown byte-2 values set result 101 and still return 100.
				m_iResult = 101; 
				break;
		}

		return (iRetType);
	}
}
