package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;

/**
 * Checks that a MaxiCode mode 2 or 3 message fits the symbol: the primary message (postal code,
 * country code, service class) goes into the structured carrier, the rest (with the optional
 * "[)>RS01GSyy" header) into the secondary message of 84 codewords. A character of code set A
 * takes one codeword, others a shift and the character, and 9 digits in a row take 6.
 */
public class BarCodeMAXIInfo implements JposConst {
	private static final String HEADER = "[)>\u001e01\u001d";
	private static final String SET_A = "\r\u001c\u001d\u001e ABCDEFGHIJKLMNOPQRSTUVWXYZ\"#$%&'()*+,-./0123456789:";

	private String m_strData;
	private byte m_byteMode;

	public BarCodeMAXIInfo(String strData, byte byteMode) {
		m_strData = strData;
		m_byteMode = byteMode;
	}

	public void checkData() throws JposException {
		if (m_byteMode != 50 && m_byteMode != 51) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
		}
		String strHeader = "";
		String strRest = m_strData;
		if (strRest.startsWith(HEADER) && strRest.length() >= HEADER.length() + 2) {
			strHeader = strRest.substring(0, HEADER.length() + 2);
			strRest = strRest.substring(HEADER.length() + 2);
		}
		// the three primary fields end with GS
		for (int i = 0; i < 3; i++) {
			int iPos = strRest.indexOf('\u001d');
			if (iPos == -1) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
			}
			strRest = strRest.substring(iPos + 1);
		}
		String strSecondary = strHeader + strRest;
		int iCodeWords = 0;
		int i = 0;
		while (i < strSecondary.length()) {
			int iDigits = 0;
			while (i + iDigits < strSecondary.length() && Character.isDigit(strSecondary.charAt(i + iDigits))) {
				iDigits++;
			}
			if (iDigits >= 9) {
				iCodeWords += (iDigits / 9) * 6;
				i += (iDigits / 9) * 9;
				continue;
			}
			iCodeWords += (SET_A.indexOf(strSecondary.charAt(i)) >= 0) ? 1 : 2;
			i++;
		}
		if (iCodeWords > 84) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
	}
}
