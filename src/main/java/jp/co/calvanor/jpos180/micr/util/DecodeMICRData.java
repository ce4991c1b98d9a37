/*
 * Splits a raw MICR line, where 't', 'o' and 'a' act as field delimiters, into transit number,
 * EPC, serial number, account number, amount and bank number. The constructor stores the raw text,
 * with null becoming empty, and resets every result string to empty and both int codes to 99.
 * decodeData must then be called to fill the public fields. It splits the line at the last 't',
 * reads the transit-side fields, reads amount, account and serial from the on-us side, then moves
 * text between serial and account using digit-count rules, strips characters chosen by the setting
 * bits and derives the bank number.
 */
package jp.co.calvanor.jpos180.micr.util;

import java.util.StringTokenizer;

/*
 * Decoding to the MICR string 
 */
public class DecodeMICRData
{
	public String	m_strRawData;
	public String	m_strAccountNumber;
	public String	m_strAmount;
	public String	m_strBankNumber;      
	public String	m_strEPC;
	public String	m_strSerialNumber;
	public String	m_strTransitNumber;
	public int		m_iCheckType;
	public int		m_iCountryCode;

	/**
	 * Bit 0x01 removes spaces and bit 0x02 removes hyphens from every result field at the end of
	 * decodeData; the default 3 removes both.
	 */
	protected int	m_iSetting		= 3;

	public DecodeMICRData( String strData )
	{
		this( strData, 3 );
	}

	public DecodeMICRData( String strData, int iSetting )
	{
		if( strData != null )
			m_strRawData = strData;
		else
			m_strRawData = new String("");

		m_strAccountNumber  = new String("");
		m_strAmount         = new String("");
		m_strBankNumber     = new String("");
		m_strEPC            = new String("");
		m_strSerialNumber   = new String("");
		m_strTransitNumber  = new String("");

		// decodeData changes m_iCheckType only when a transit part exists, and never assigns
		// m_iCountryCode, so 99 remains for input with no 't'.
		m_iCheckType = 99;
		m_iCountryCode = 99;

		m_iSetting = iSetting;
	}

	// Decoding to Transit number, Account number, Serial number and Amount
	public void decodeData()
	{
		String	strTransitPart = new String("");
		String	strOnUsPart = new String("");
		int		iEnd = 0;
		String	strRaw = m_strRawData;

		// Separate into two groups at the last [t]
		int iLastT = strRaw.lastIndexOf("t");
		// With no 't', the whole line is treated as the on-us part and the transit branch is
		// skipped.
		if( iLastT == -1 )
		{
			strOnUsPart = strRaw;
		}
		else
		{
			// The transit part keeps the last 't'; for example "t123456789t12345o" gives transit
			// "t123456789t" and on-us "12345o".
			strTransitPart = strRaw.substring(0, iLastT + 1);
			if( iLastT != strRaw.length() )
			{
				strOnUsPart = strRaw.substring(iLastT + 1);
			}
		}

		if( !strTransitPart.equals("") )
		{
			// Transit number is enclosed by the [t]
			int iStart = strTransitPart.indexOf("t");
			int iNext;
			if( iStart != strTransitPart.length() )
				iNext = strTransitPart.indexOf("t", iStart + 1);
			else
				iNext = -1;

			if( iStart != -1 && iNext != -1 )
			{
				// The transit number is the text between the first and second 't'.
				m_strTransitNumber = strTransitPart.substring(iStart + 1, iNext);
			}

			if( iStart != -1 )
			{
				// Take the last token in front of the first [t]
				String strAux = strTransitPart.substring(0, iStart);
				// Reversing, taking the first token on the delimiters and reversing it back gives
				// the last delimiter-free run before the first 't'. For example, "o12o5" reverses
				// to "5o21o", whose first token is "5".
				StringBuffer buffer = new StringBuffer(strAux).reverse();
				StringTokenizer strTok = new StringTokenizer(buffer.toString(), "toa");
				if( strTok.hasMoreTokens() )
				{
					strAux = new StringBuffer(strTok.nextToken()).reverse().toString();
				}
				int iCount = getNumericNumber(strAux);
				// A single digit is taken as the EPC; more digits become the transit number only
				// if none was found between two 't's.
				if( iCount == 1 )
				{
					m_strEPC = strAux;
				}
				else if( iCount > 1 && m_strTransitNumber.equals("") )
				{
					m_strTransitNumber = strAux;
				}
			}

			// Check the symbol [o]
			int iOStart = strTransitPart.indexOf("o");
			if( iOStart != strTransitPart.length() )
				iEnd = strTransitPart.indexOf("o", iOStart + 1);
			else
				iEnd = -1;

			// The serial lies between the first two 'o's or, with one 'o', is everything before
			// it.
			if( iOStart != -1 && iEnd != -1 )
			{
				m_strSerialNumber = strTransitPart.substring(iOStart + 1, iEnd);
			}
			else if( iOStart != -1 )
			{
				m_strSerialNumber = strTransitPart.substring(0, iOStart);
			}

			// Check type 2 marks a serial taken from the transit side, and the on-us logic below
			// then leaves it alone.
			if( getNumericNumber(m_strSerialNumber) < 3 )
			{
				m_strSerialNumber = new String("");
				m_iCheckType = 1;
			}
			else
			{
				m_iCheckType = 2;
			}
		}

		if( !strOnUsPart.equals("") )
		{
			// Amount is enclosed by the [a]
			int iAStart = strOnUsPart.indexOf("a");
			if( iAStart != strOnUsPart.length() )
			{
				iEnd = strOnUsPart.indexOf("a", iAStart + 1);
			}
			// The amount between the first two 'a's is cut out so the 'o' search below no longer
			// sees it. For example, "12345o678a0000001500a" gives amount "0000001500" and leaves
			// "12345o678".
			if( iAStart != -1 && iEnd != -1 )
			{
				m_strAmount = strOnUsPart.substring(iAStart + 1, iEnd);
				strOnUsPart = new StringBuffer().append(strOnUsPart.substring(0, iAStart)).append(strOnUsPart.substring(iEnd + 1)).toString();
			}

			// Check the symbol [o]
			int iOStart = strOnUsPart.indexOf("o");
			int iOEnd;
			if( iOStart != strOnUsPart.length() )
				iOEnd = strOnUsPart.indexOf("o", iOStart + 1);
			else
				iOEnd = -1;

			// str1 is the text before the first 'o', str2 the text between the first two 'o's, and
			// str3 the text after the second 'o', or after a lone 'o' up to the next delimiter.
			String	str1 = new String("");
			String	str2 = new String("");
			String	str3 = new String("");

			if( iOStart != -1 )
			{
				str1 = strOnUsPart.substring(0, iOStart);
			}
			if( iOStart != -1 && iOEnd != -1 )
			{
				str2 = strOnUsPart.substring(iOStart + 1, iOEnd);
			}
			if( iOEnd != -1 )
			{
				str3 = strOnUsPart.substring(iOEnd + 1);
			}
			else if( iOStart != -1 )
			{
				// Only "o" is one.
				str3 = strOnUsPart.substring(iOStart + 1);
				StringTokenizer strTok = new StringTokenizer(str3, "toa");
				if( strTok.hasMoreTokens() )
				{
					str3 = strTok.nextToken();
				}
			}

			// Digits between two 'o's win as the account; otherwise digits before the first 'o';
			// otherwise the text after the last 'o'.
			if( getNumericNumber(str2) != 0 )
			{
				m_strAccountNumber = str2;
				if( m_iCheckType != 2 )
				{
					if( getNumericNumber(str1) == 0 )
						m_strSerialNumber = str3;
					else
						m_strSerialNumber = str1;
				}
			}
			else if( getNumericNumber(str1) != 0 )
			{
				m_strAccountNumber = str1;
				if( m_iCheckType != 2 && getNumericNumber(str3) != 0 )
				{
					boolean bFound = false;

					// Format "NNNN-NNN..."
					if( str1.length() >= 6 )
					{
						String strAux1 = str1.substring(0, 4);
						String strAux2 = str1.substring(5);
						// For example, "1234-567890" gives serial "1234" and account "567890"; the
						// hyphen must sit at index 4 with only digits on both sides.
						if( str1.indexOf("-") == 4 && getNumericNumber(strAux1) == strAux1.length()
								&& getNumericNumber(strAux2) == strAux2.length() )
						{
							m_strSerialNumber = strAux1;
							m_strAccountNumber = strAux2;
							bFound = true;
						}
					}

					// Format "NNNN NNN..." followed by a 3-digit numeral sequence
					if( str1.length() >= 5 && str3.length() >= 3 && !bFound && getNumericNumber(str3.substring(0, 3)) == 3
							&& getNumericNumber(str1.substring(0, 4)) == 4 && str1.indexOf(" ") == 4
							&& (str3.length() == 3 || str3.length() > 3 && (str3.charAt(3) == ' ' || str3.charAt(3) == 'a')) )
					{
						// The first three characters of str3 are all digits here, so parseInt
						// cannot fail. A value from 0 to 9, such as "005", keeps str1's 4-digit
						// prefix as the serial; any other value makes those three digits the
						// serial.
						int iValue = Integer.parseInt(str3.substring(0, 3));
						if( 0 <= iValue && iValue <= 9 )
						{
							m_strSerialNumber = str1.substring(0, 4);
							m_strAccountNumber = str1.substring(5);
						}
						else
						{
							m_strSerialNumber = str3.substring(0, 3);
							m_strAccountNumber = str1;
						}
						bFound = true;
					}

					if( !bFound )
					{
						// Falls back to the first space-separated token of str3 that has at least
						// 3 digits.
						m_strSerialNumber = reconfirmSerialNumber(str3);
					}
				}
			}
			else
			{
				m_strAccountNumber = str3;
			}
		}

		// A serial with fewer than 3 digits is dropped, whichever branch set it.
		if( getNumericNumber(m_strSerialNumber) < 3 )
		{
			m_strSerialNumber = new String("");
		}

		// The Overflowing data deletes.
		m_strAccountNumber = m_strAccountNumber.trim();
		m_strAmount = m_strAmount.trim();
		m_strEPC = m_strEPC.trim();
		m_strSerialNumber = m_strSerialNumber.trim();
		m_strTransitNumber = m_strTransitNumber.trim();

		int iSpaceIndex = 0;
		int iDashIndex = 0;

		// With no serial, the account is split at its earliest space or hyphen. For example, "123
		// 4567890" has 10 digits and the prefix "123" has 3, leaving 7, so the serial becomes
		// "123" and the account becomes "4567890" after the trim.
		if( m_strSerialNumber.equals("") && !m_strAccountNumber.equals("") )
		{
			iSpaceIndex = m_strAccountNumber.indexOf(" ");
			iDashIndex = m_strAccountNumber.indexOf("-");

			int iCount = getNumericNumber(m_strAccountNumber);

			if( iSpaceIndex != -1 || iDashIndex != -1 )
			{
				String str1;
				int iOffset;
				if( (iSpaceIndex > iDashIndex && iDashIndex != -1) || iSpaceIndex == -1 )
				{
					str1 = m_strAccountNumber.substring(0, iDashIndex);
					iOffset = iDashIndex;
				}
				else
				{
					str1 = m_strAccountNumber.substring(0, iSpaceIndex);
					iOffset = iSpaceIndex;
				}
				int iCount1 = getNumericNumber(str1);

				// Require the Serial number of the 3-digit numeral sequence
				// and an A/c number of over 6-digit numeral sequence
				if( iCount1 >= 3 && iCount - iCount1 >= 6 )
				{
					m_strSerialNumber = str1;
					m_strAccountNumber = m_strAccountNumber.substring(iOffset);
				}
				else
				{
					// Otherwise the part from the last separator on, which includes the separator,
					// is tried under the same 3-digit and 6-digit rule.
					int iLastSpaceIndex = m_strAccountNumber.lastIndexOf(" ");
					int iLastDashIndex = m_strAccountNumber.lastIndexOf("-");

					if( iLastSpaceIndex != -1 || iLastDashIndex != -1 )
					{
						String str2;
						int iLastOffset;
						if( iLastSpaceIndex > iLastDashIndex )
						{
							str2 = m_strAccountNumber.substring(iLastSpaceIndex);
							iLastOffset = iLastSpaceIndex;
						}
						else
						{
							str2 = m_strAccountNumber.substring(iLastDashIndex);
							iLastOffset = iLastDashIndex;
						}
						int iCount2 = getNumericNumber(str2);

						// Require the Serial number of the 3-digit numeral sequence
						// and an A/c number of over 6-digit numeral sequence
						if( iCount2 >= 3 && iCount - iCount2 >= 6 )
						{
							m_strSerialNumber = str2;
							m_strAccountNumber = m_strAccountNumber.substring(0, iLastOffset);
						}
					}
				}

				m_strAccountNumber = m_strAccountNumber.trim();
				m_strSerialNumber = m_strSerialNumber.trim();
			}
		}
		else if( !m_strSerialNumber.equals("") && m_iCheckType != 2
				&& getNumericNumber(m_strAccountNumber) - getNumericNumber(m_strSerialNumber) >= 6 )
		{
			// Remove the Serial number contained in the A/c number
			if( m_strAccountNumber.startsWith(m_strSerialNumber) )
			{
				// A serial not set from the transit side is removed from the start or end of the
				// account when the account has at least 6 more digits.
				int iStrLength = m_strSerialNumber.length();
				m_strAccountNumber = m_strAccountNumber.substring(iStrLength);
			}
			else if( m_strAccountNumber.endsWith(m_strSerialNumber) )
			{
				int iStrLength = m_strSerialNumber.length();
				m_strAccountNumber = m_strAccountNumber.substring(0, m_strAccountNumber.length() - iStrLength);
			}
			m_strAccountNumber = m_strAccountNumber.trim();
		}

		// The Finding of the serial number of the Postal money order
		if( m_strSerialNumber.equals("") && !m_strAccountNumber.equals("") ) 
		{
			iSpaceIndex = m_strAccountNumber.indexOf(" ");
			iDashIndex = m_strAccountNumber.indexOf("-");

			// An unbroken account of 10 or more digits gives up its first 4 characters; for
			// example, "1234567890" gives serial "1234" and account "567890".
			if( iSpaceIndex == -1 && iDashIndex == -1 && getNumericNumber(m_strAccountNumber) >= 10 )
			{
				// Extract the first 4 digits as the Serial number
				m_strSerialNumber = m_strAccountNumber.substring(0, 4);
				m_strAccountNumber = m_strAccountNumber.substring(4);
			}
		}

		if( (m_iSetting & 0x01) != 0 ) 
		{
			// When the setting 1 is assumed to be given, space is deleted.
			m_strAccountNumber = deleteChar(m_strAccountNumber, " ");
			m_strAmount = deleteChar(m_strAmount, " ");
			m_strEPC = deleteChar(m_strEPC, " ");
			m_strSerialNumber = deleteChar(m_strSerialNumber, " ");
			m_strTransitNumber = deleteChar(m_strTransitNumber, " ");
		}

		if( (m_iSetting & 0x02) != 0 ) 
		{
			// When the setting 2 is assumed to be given, hyphen is deleted.
			m_strAccountNumber = deleteChar(m_strAccountNumber, "-");
			m_strAmount = deleteChar(m_strAmount, "-");
			m_strEPC = deleteChar(m_strEPC, "-");
			m_strSerialNumber = deleteChar(m_strSerialNumber, "-");
			m_strTransitNumber = deleteChar(m_strTransitNumber, "-");
		}

		// Bank number is taken from the Transit number
		if( m_strTransitNumber.length() >= 8 )
		{
			// Runs after separator removal, so the characters at indexes 3 to 7 are counted
			// without hyphens or spaces; for example, "123456789" gives "45678".
			m_strBankNumber = m_strTransitNumber.substring(3, 8);
		}
	}

	/**
	 * Returns true at the first character that is neither a space nor '?', and false for empty
	 * input; it reads only the raw data and does not depend on decodeData.
	 */
	public boolean checkValidChars()
	{
		int length = m_strRawData.length();
		char c = 0;

		for(int i=0; i<length; i++) 
		{
			c = m_strRawData.charAt(i);

			if( c != ' ' && c != '?' )
				return true;
		}

		return false;
	}

	/**
	 * Counts only ASCII '0' to '9' and ignores everything else, so "12-3" gives 3; the result
	 * fields are never null after construction.
	 */
	protected int getNumericNumber( String str1 )
	{
		int     iLength = str1.length();
		int     iCount = 0;
		char    buff = 0x00;

		for(int i = 0; i < iLength; i++)
		{
			buff = str1.charAt(i);
			if( '0' <= buff && buff <= '9' )
				iCount++;
		}
		return( iCount );
	}

	/**
	 * Rescans from the start after each removal. Each match drops one character, which fits the
	 * single-character strings passed in by decodeData.
	 */
	protected String deleteChar( String target, String del )
	{
		int i;

		// Repeat until the character string of the target cannot be found.
		do
		{
			i = target.indexOf(del);

			if( i != -1 )
			{
				target = target.substring(0,i) + target.substring(i+1);
			}
		} while( i != -1 );

		return target;
	}

	protected String reconfirmSerialNumber( String str1 )
	{
		String strSerialNum = str1;
		// Returns the first token with at least 3 digits, else the last token, or str1 itself when
		// it has no tokens.
		StringTokenizer strTok = new StringTokenizer( str1, " ", false );

		while( strTok.hasMoreElements() )
		{
			strSerialNum = strTok.nextToken();
			if( getNumericNumber( strSerialNum ) >= 3 )
				break;
		}

		return( strSerialNum );
	}
}
