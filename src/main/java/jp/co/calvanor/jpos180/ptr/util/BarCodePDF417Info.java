package jp.co.calvanor.jpos180.ptr.util;

/**
 * Counts the PDF417 codewords the printer needs for the data: the symbol length descriptor, the
 * data codewords (numeric, text or byte compaction per run) and the error correction codewords of
 * the level that the ratio mode 10 % selects (GS ( k 30 45 31 01). A symbol has at least 3 rows.
 */
public class BarCodePDF417Info {
	private byte[] m_baData;
	private int m_iColumns;

	public BarCodePDF417Info(byte[] baData, int iColumns) {
		m_baData = baData;
		m_iColumns = iColumns;
	}

	public long getCodeWordCount() {
		long lData = 0;
		int i = 0;
		while (i < m_baData.length) {
			int iDigits = 0;
			while (i + iDigits < m_baData.length && m_baData[i + iDigits] >= '0' && m_baData[i + iDigits] <= '9') {
				iDigits++;
			}
			if (iDigits >= 13) {
				// numeric compaction: latch, 15 codewords per 44 digits, rest/3+1
				lData += 1 + (iDigits / 44) * 15 + ((iDigits % 44) == 0 ? 0 : (iDigits % 44) / 3 + 1);
				i += iDigits;
				continue;
			}
			int iText = 0;
			int iSwitch = 0;
			int iLastClass = -1;
			while (i + iText < m_baData.length) {
				int c = m_baData[i + iText] & 0xff;
				if (c < 0x20 && c != '\t' && c != '\n' && c != '\r' || c > 0x7e) {
					break;
				}
				int iClass = (c >= 'A' && c <= 'Z') ? 0 : (c >= 'a' && c <= 'z') ? 1 : (c >= '0' && c <= '9' || c == ' ') ? 2 : 3;
				if (iLastClass != -1 && iClass != iLastClass && c != ' ') {
					iSwitch++;
				}
				iLastClass = iClass;
				iText++;
			}
			if (iText > 0) {
				// text compaction: 2 characters (shifts and latches included) per codeword
				lData += 1 + (iText + iSwitch + 1) / 2;
				i += iText;
				continue;
			}
			int iBytes = 0;
			while (i + iBytes < m_baData.length) {
				int c = m_baData[i + iBytes] & 0xff;
				if (!(c < 0x20 && c != '\t' && c != '\n' && c != '\r' || c > 0x7e)) {
					break;
				}
				iBytes++;
			}
			// byte compaction: latch, 5 codewords per 6 bytes, one per remaining byte
			lData += 1 + (iBytes / 6) * 5 + iBytes % 6;
			i += iBytes;
		}
		lData += 1;	// symbol length descriptor

		long lRatio = (lData + 5) / 10;
		int iLevel;
		if (lRatio <= 3) {
			iLevel = 1;
		} else if (lRatio <= 10) {
			iLevel = 2;
		} else if (lRatio <= 20) {
			iLevel = 3;
		} else if (lRatio <= 45) {
			iLevel = 4;
		} else if (lRatio <= 100) {
			iLevel = 5;
		} else if (lRatio <= 200) {
			iLevel = 6;
		} else if (lRatio <= 400) {
			iLevel = 7;
		} else {
			iLevel = 8;
		}
		long lCount = lData + (2L << iLevel);
		return Math.max(lCount, 3L * m_iColumns);
	}
}
