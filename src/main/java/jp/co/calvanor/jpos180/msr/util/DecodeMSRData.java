/*
 * Splits decoded magnetic-stripe track text into card fields. decodeTrack1Data cuts a 'B'-format
 * track 1 at '^', and decodeTrack2Data cuts track 2 at '='. Both write the same fields and neither
 * clears them. Decoding track 1 and then track 2 on one instance therefore makes track 2 check the
 * account number, expiration date and service code against track 1. Each method returns
 * JPOS_SUCCESS or a numeric error code.
 */
package jp.co.calvanor.jpos180.msr.util;

import jp.co.calvanor.jposcommon.EpsonMSRConst;

import jpos.JposConst;

public class DecodeMSRData
	implements JposConst, EpsonMSRConst
{
	private String 	m_strTitle;
	private String 	m_strSuffix;
	private String	m_strSurname;
	private String	m_strFirstName;
	private String	m_strServiceCode;
	private String	m_strMiddleInitial;
	private String	m_strAccountNumber;
	private String	m_strExpirationDate;
	private byte[]	ma_bTrack1DiscretionaryData;
	private byte[]	ma_bTrack2DiscretionaryData;

/**
 * Empty values mean "not yet set", and decodeTrack2Data relies on that when choosing between
 * storing a value and comparing against it.
 */
public DecodeMSRData() {

	m_strTitle								= new String("");
	m_strSuffix								= new String("");
	m_strSurname							= new String("");
	m_strFirstName							= new String("");
	m_strServiceCode						= new String("");
	m_strMiddleInitial						= new String("");
	m_strAccountNumber						= new String("");
	m_strExpirationDate						= new String("");
	ma_bTrack1DiscretionaryData				= new byte[0];
	ma_bTrack2DiscretionaryData				= new byte[0];

}

public String getTitle()
{
	return	m_strTitle;
}

public String getSuffix()
{
	return	m_strSuffix;
}

public String getSurname()
{
	return	m_strSurname;
}

public String getFirstName()
{
	return	m_strFirstName;
}

public String getServiceCode()
{
	return	m_strServiceCode;
}

public String getMiddleInitial()
{
	return	m_strMiddleInitial;
}

public String getAccountNumber()
{
	return	m_strAccountNumber;
}

public String getExpirationDate()
{
	return	m_strExpirationDate;
}

public byte[] getTrack1DiscretionaryData()
{
	return	ma_bTrack1DiscretionaryData;
}

public byte[] getTrack2DiscretionaryData()
{
	return	ma_bTrack2DiscretionaryData;
}

/**
 * Needs a non-empty string. Example: "B4111111111111111^DOE/JOHN Q.MR^2512101XYZ" gives account
 * 4111111111111111, surname DOE, first name JOHN, middle initial Q, title MR, expiration 2512,
 * service code 101 and discretionary XYZ.
 */
public int decodeTrack1Data(String strDecodeData)
{
	int		iSaveSeparator;
	int		iFieldSeparator;
	int		iSlash;
	int		iSpace;
	int		iPeriod;
	String	strName;

	// Any other format code counts as success and stores nothing.
	if (strDecodeData.charAt(0) != 'B') {
		return	JPOS_SUCCESS;
	}

	//	Get account number
	if (
		(iSaveSeparator = strDecodeData.indexOf('^')) < 2
		|| 
		iSaveSeparator > 20
	) 
	{
		// The first '^' must sit at index 2 to 20, which gives an account number of 1 to 19
		// characters; a missing '^' yields -1 and also fails here.
		return	8011;
	}
		
	m_strAccountNumber = strDecodeData.substring(1, iSaveSeparator);

	//	Get title, surname, and first name data
	iFieldSeparator = iSaveSeparator + 1;
	// The name field between the two '^' must be 2 to 26 characters long; when this check fails,
	// the account number is already stored.
	if (
		(iSaveSeparator = strDecodeData.indexOf('^', iFieldSeparator)) == -1
		||
		iSaveSeparator == iFieldSeparator
		||
		iSaveSeparator - iFieldSeparator > 26
		||
		iSaveSeparator - iFieldSeparator < 2
	) 
	{
		return	8013;
	}

	//	Skip extra characters for account numbers beginning with "59"
	if (m_strAccountNumber.startsWith("59")) iFieldSeparator = Math.min(iFieldSeparator + 3, iSaveSeparator);

	// For accounts starting with 59, up to three leading name characters have been skipped.
	// do-while(false) lets each break stop at the first missing part: no '/' keeps the whole
	// untrimmed field as surname, no later space keeps the rest as first name, and no period keeps
	// the rest as middle initial.
	do {
		strName = strDecodeData.substring(iFieldSeparator, iSaveSeparator);
		if ((iSlash = strName.indexOf('/')) == -1) {
			m_strSurname = strName;
			break;
		}
		try {
			m_strSurname = strName.substring(0, iSlash).trim();
			if ((iSpace = strName.indexOf(' ', iSlash + 1)) == -1) {
				m_strFirstName = strName.substring(iSlash + 1).trim();
				break;
			}

			m_strFirstName = strName.substring(iSlash + 1, iSpace).trim();
			if ((iPeriod = strName.indexOf('.', iSpace)) == -1) {
				m_strMiddleInitial = strName.substring(iSpace + 1).trim();
				break;
			}

			m_strMiddleInitial = strName.substring(iSpace + 1, iPeriod).trim();
			// A trailing period fails with 8012 after the other name parts are already stored.
			if (strName.substring(iPeriod + 1).length() < 1) {
				return	8012;
			}

			m_strTitle = strName.substring(iPeriod + 1).trim();
		} catch (Exception e) {
		}
	} while (false);

	// Get expiration date, service code, and discretionary data
	try {
		// The widths after the second '^' are fixed: four characters for the expiration date and
		// three for the service code. If the string is too short, the exception is swallowed and
		// the old value stays.
		m_strExpirationDate =  strDecodeData.substring(iSaveSeparator + 1, iSaveSeparator + 5);
	} catch (Exception e) {
	}
	try {
		m_strServiceCode =  strDecodeData.substring(iSaveSeparator + 5, iSaveSeparator + 8);
	} catch (Exception e) {
	}
	strName = new String("");
	try {
		// The offset adds the stored field lengths, so with 2512 and 101 the data starts eight
		// characters past the '^'.
		ma_bTrack1DiscretionaryData 
			= strDecodeData.substring(
				iSaveSeparator 
				+ m_strExpirationDate.length() 
				+ m_strServiceCode.length()
				+ 1
			).getBytes();
	} catch (Exception e) {
	}

	return	JPOS_SUCCESS;
}

/**
 * Example: "4111111111111111=2512101123" gives account 4111111111111111, expiration 2512, service
 * code 101 and discretionary 123.
 */
public int decodeTrack2Data(String strDecodeData)
{
	int		iSaveSeparator;
	String	strDate;
	String	strCode;
	String	strName;
	
	iSaveSeparator = strDecodeData.indexOf('=');
	// The '=' must be at index 1 to 19.
	if (iSaveSeparator <= 0 || iSaveSeparator > 19) {
		return	8011;
	}
	

	//	Check account number
	if (m_strAccountNumber.length() == 0) {
		m_strAccountNumber = strDecodeData.substring(0, iSaveSeparator);
	}
	else {
		// The same 8011 marks an account number that differs from the one track 1 stored.
		if (m_strAccountNumber.equals(strDecodeData.substring(0, iSaveSeparator)) == false) {
			return	8011;
		}
	}
	//	Skip extra characters for account numbers beginning with "59"
	if (m_strAccountNumber.startsWith("59")) iSaveSeparator += 3;


	//	Check expiration date
	strDate = new String("");
	// For accounts starting with 59, the separator has moved three places, so the date is read
	// after those extra characters. An empty stored date is filled from this track; one stored by
	// track 1 must match, else 8014.
	try {
		strDate = strDecodeData.substring(iSaveSeparator + 1, iSaveSeparator + 5);
		if (m_strExpirationDate.length() == 0) {
			m_strExpirationDate = strDate;
		}
		else {
			if (m_strExpirationDate.equals(strDate) == false) {
				return	8014;
			}
		}
	} catch (Exception e) {
	}

	//	Check service code
	strCode = new String("");
	// The service code follows the same store-or-match rule, failing with 8015.
	try {
		strCode = strDecodeData.substring(iSaveSeparator + 5, iSaveSeparator + 8);
		if (m_strServiceCode.length() == 0) {
			m_strServiceCode = strCode;
		}
		else {
			if (m_strServiceCode.equals(strCode) == false) {
				return	8015;
			}
		}
	} catch (Exception e) {
	}

	// Check discretionary data
	strName = new String("");
	try {
		// Unlike track 1, the offset uses this call's local date and code, which stay empty when
		// the string was too short.
		ma_bTrack2DiscretionaryData 
			= strDecodeData.substring(
				iSaveSeparator 
				+ strDate.length() 
				+ strCode.length()
				+ 1
			).getBytes();
	} catch (Exception e) {
	}

	return	JPOS_SUCCESS;
}

}
