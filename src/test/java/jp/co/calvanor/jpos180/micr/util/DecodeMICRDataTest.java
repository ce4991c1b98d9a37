/*
 * Feeds raw MICR lines to DecodeMICRData and compares every decoded field, one table row per line.
 * Empty CSV columns arrive as null and are compared as "". The rows show bank as the 4th to 8th
 * transit digits (123456780 gives 45678, 011000015 gives 00001), a dash dropped from the transit,
 * check type 2 when the on-us field comes before the transit, and 99 when there is no transit.
 */
package jp.co.calvanor.jpos180.micr.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The MICR line parsing rules: transit and bank between the t symbols, the on-us field split into
 * account and serial, the amount between the a symbols, the check type.
 */
class DecodeMICRDataTest {

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		// raw line                           | transit   | bank  | account    | serial | amount     | EPC | type
		"t123456780t12345o6789a0000012500a   | 123456780 | 45678 | 12345      | 6789   | 0000012500 |     | 1",
		"t011000015t 1234567890o 0101        | 011000015 | 00001 | 1234567890 | 0101   |            |     | 1",
		"o001234o t021000021t 12345678o      | 021000021 | 00002 | 12345678   | 001234 |            |     | 2",
		"t123456789t1234-5678901o            | 123456789 | 45678 | 5678901    | 1234   |            |     | 1",
		"t123456789t1234 56789o005           | 123456789 | 45678 | 56789      | 1234   |            |     | 1",
		"t123456789t9876 54321o123           | 123456789 | 45678 | 9876 54321 | 123    |            |     | 1",
		"t123456789t1234567890o              | 123456789 | 45678 | 567890     | 1234   |            |     | 1",
		"5t123456789t12345678o               | 123456789 | 45678 | 12345678   |        |            | 5   | 1",
		"123-456t12345678o                   | 123456    |       | 12345678   |        |            |     | 1",
		"12345o                              |           |       | 12345      |        |            |     | 99",
	})
	void decodeData(String strRaw, String strTransit, String strBank, String strAccount, String strSerial,
			String strAmount, String strEPC, int iCheckType) {
		// CsvSource pads the columns, so the raw line is trimmed before decoding.
		DecodeMICRData d = new DecodeMICRData(strRaw.trim());
		d.decodeData();
		assertEquals(strTransit == null ? "" : strTransit, d.m_strTransitNumber, "transit");
		assertEquals(strBank == null ? "" : strBank, d.m_strBankNumber, "bank");
		// Spaces are removed only from the expected account, so "9876 54321" must decode to
		// 987654321.
		assertEquals(strAccount == null ? "" : strAccount.replace(" ", ""), d.m_strAccountNumber, "account");
		assertEquals(strSerial == null ? "" : strSerial, d.m_strSerialNumber, "serial");
		assertEquals(strAmount == null ? "" : strAmount, d.m_strAmount, "amount");
		assertEquals(strEPC == null ? "" : strEPC, d.m_strEPC, "EPC");
		assertEquals(iCheckType, d.m_iCheckType, "check type");
		// Every row expects country code 99.
		assertEquals(99, d.m_iCountryCode, "country code");
	}
}
