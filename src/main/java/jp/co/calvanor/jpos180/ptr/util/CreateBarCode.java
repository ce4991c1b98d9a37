/*
 * Validates bar code data for a chosen symbology and turns it into one printer command sequence
 * that sets height, module width, character font and text position, then prints the data. create
 * checks the height and requested width and runs the data check for the symbology. It then calls
 * getBarCodeWidth, which picks a module width for the station type and also records the total dot
 * width and margins that getWidth, getLeftMargin and getRightMargin report afterwards. The Codabar
 * and Code93 checks add to m_iWide, the Code128 check sets m_iCode128Length, and getBarCodeWidth
 * reads these counters, so the check must run before the width is computed for the same data. The
 * font given to setFont is used by the next create call.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
  *  Builds the printer command sequence for printing a bar code.
  */
public class CreateBarCode implements ICreateBarCode, JposConst, EpsonExtendedConst, POSPrinterConst
{
	/**
	 * Command template whose parameter bytes at indexes 2, 5, 8, 11, 14 and 15 are overwritten in
	 * place by each create call; the returned command is this array followed by the checked data
	 * bytes.
	 */
	byte BarCodeSequence[] = {0x1d, (byte)'h', 0x00,			// Set Height
							  0x1D, (byte)'w', 0x00,			// Set width
							  0x1D, (byte)'f', 0x00,			// Chars Font
							  0x1D, (byte)'H', 0x00,			// Print Characters
							  0x1D, (byte)'k', 0x00, 0x00};		// Type, data length

	/**
	 * Indexed by pos + 13, so pos must be -13, -12 or -11 (the JavaPOS below, above and none text
	 * positions); -13 selects 0x02, and any other pos falls outside the array.
	 */
	static byte[] TextPosValue = { 0x02, 0x01, 0x00 };		// Bottom,Top,none

	/**
	 * Cost tables for station type 1: entry k is the dot width for module width k + 2, computed as
	 * ITF_PROP_CONST[k] + ITF_PROP_WIDTH[k] * digit count.
	 */
	static int[] ITF_PROP_CONST = {17, 26, 34, 43,
									 52};
	static int[] ITF_PROP_WIDTH = {16,25,32,41,
										  50};

	/**
	 * Station type 2 counterparts, where entry k stands for module width k + 4, up to 12.
	 */
	static int[] ITF_PROP_CONST_360DPI = {34, 43, 52, 60, 69, 77, 86, 95, 103};
	static int[] ITF_PROP_WIDTH_360DPI = {32, 41, 50, 57, 66, 73, 82, 91, 98};
	/**
	 * Station type 0 counterparts, where entry k stands for module width k + 1; getBarCodeWidth
	 * adds 17 dots to each cost.
	 */
	static int[] ITF_PROP_CONST_DOT = {9,17,26,34,43,52};
	static int[] ITF_PROP_WIDTH_DOT = {9, 16, 25, 32, 41, 50};
	/**
	 * Codabar costs per character for station type 1: MWIDE prices the characters counted in
	 * m_iWide and NWIDE prices the rest, with entry k again meaning module width k + 2.
	 */
	static int[] CODABAR_PROP_MWIDE = {25, 39, 50, 64, 78};
	static int[] CODABAR_PROP_NWIDE = {22, 34, 44, 56, 68};
	static int[] CODABAR_PROP_MWIDE_360DPI = {50, 64, 78, 89, 103, 114, 128, 142, 153};
	static int[] CODABAR_PROP_NWIDE_360DPI = {44, 56, 68, 78, 90, 100, 112, 124, 134};
	static int[] CODABAR_PROP_MWIDE_DOT = {14, 25, 39, 50, 64, 78};
	static int[] CODABAR_PROP_NWIDE_DOT = {12, 22, 34, 44, 56, 68};
	/**
	 * Code39 cost per character for station type 1, multiplied by the data length plus two; entry
	 * k means module width k + 2, as in the other tables.
	 */
	static int[] CODE39_PROP = {29, 45, 58, 74, 90};
	static int[] CODE39_PROP_360DPI = {58, 74, 90, 103, 119, 132, 148, 164, 177};
	static int[] CODE39_PROP_DOT = {16, 29, 45, 58, 74, 90};

	/**
	 * Code set states for checkDataCode128; the two SHIFT states last for exactly one following
	 * data character and then fall back to CODE_A or CODE_B.
	 */
	static int CODE_A = 1;
	static int CODE_B = 2;
	static int CODE_C = 3;
	static int CODE_A_SHIFT = 4;
	static int CODE_B_SHIFT = 5;

	/**
	 * Total dot width of the last computed bar code, including the 17-dot space for station type 0
	 * and excluding the margins.
	 */
	private int		m_iBarCodeWidth = 0;
	private int		m_iBarCodeHeight = 0;
	/**
	 * Upper limit for the requested width l; create rejects any larger l with 7005.
	 */
	private int 		m_iMaxWidth = 0;
	/**
	 * Font parameter written at index 8 of the command; it is 0 until setFont is called.
	 */
	private byte		m_byteChars = 0;
	private int		m_iLeftMargin = 0;
	private int		m_iRightMargin = 0;
	/**
	 * Count of characters from the last Codabar or Code93 check that getBarCodeWidth prices at the
	 * wider rate; create resets it to 0 at the start of each call.
	 */
	private int		m_iWide = 0;
	/**
	 * Number of Code128 symbol characters counted by checkDataCode128 (code set switches, escapes
	 * and data characters), priced at 11 dots each in getBarCodeWidth.
	 */
	private int		m_iCode128Length = 0;
	/**
	 * Selects the width rules: 1 and 2 clamp the module width, 0 adds a 17-dot space, and 2 also
	 * adds 64 to the width byte in the command.
	 */
	private int		m_iStationType = 1;

	/**
	 * @param width maximum bar code width
	 * @param stationType station type
	 */
	 public CreateBarCode(int width, int stationType)
	 {
		 // The station type is not range-checked; values other than 0, 1 and 2 match no branch in
		 // getBarCodeWidth.
		 m_iMaxWidth = width;
		 m_iStationType = stationType;
	 }

	/**
	 * Returns the full command for data, with h the bar height, l the requested width and pos the
	 * text position. Bad input raises a JposException with JPOS_E_ILLEGAL: 7004 for the height
	 * check, 7005 for the width check, 7003 for an unknown symbology and 7002 for bad data.
	 */
	public byte[] create(String data, int symbology, int h, int l, int pos)
 throws JposException {
		// Reset before any check, because the Codabar and Code93 checks only ever add to this
		// counter.
		m_iWide = 0;
		// Only the upper bound is checked here, because the height is written into a single byte
		// below.
		if (h > 0xFF)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
											7004);
		if (l > m_iMaxWidth)
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,
											7005);

		int iBarCode = 0;
		int iBarCodeLength = 0;
		int iBarCodeWidth = 0;
		byte	bBarCodeType[] = null;
		switch (symbology)
		{
			case PTR_BCS_UPCA:			// 101
				// UPC-A accepts 11 or 12 digits; checkDataNum has already thrown on any non-digit.
				if ((bBarCodeType = checkDataNum(data)).length>=11&&(bBarCodeType.length<=12))
				{
					iBarCode = 0x41;
					iBarCodeLength = bBarCodeType.length;
					iBarCodeWidth = getBarCodeWidth(symbology,l,iBarCodeLength);
					break;
				}
				throw JposExceptionEx.getObject(
		 			JposConst.JPOS_E_ILLEGAL,
	     			7002);

			case PTR_BCS_UPCE:			// 102
				// UPC-E needs the same 11 or 12 digits and also a leading '0'; the length test
				// runs first, so an empty string fails here rather than at charAt.
				if (data.length()>0&&data.charAt(0)=='0'&&((bBarCodeType=checkDataNum(data)).length>=11&&(bBarCodeType.length<=12)))
				{
					iBarCode = 0x42;
					iBarCodeLength = bBarCodeType.length;
					iBarCodeWidth = getBarCodeWidth(symbology,l,iBarCodeLength);
					break;
				}
				throw JposExceptionEx.getObject(
		 			JposConst.JPOS_E_ILLEGAL,
	     			7002);

			case PTR_BCS_EAN8:			// 103
				if ((bBarCodeType = checkDataNum(data)).length>=7&&(bBarCodeType.length<=8))
				{
					iBarCode = 0x44;
					iBarCodeLength = bBarCodeType.length;
					iBarCodeWidth = getBarCodeWidth(symbology,l,iBarCodeLength);
					break;
				}
				throw JposExceptionEx.getObject(
		 			JposConst.JPOS_E_ILLEGAL,
	     			7002);

			case PTR_BCS_EAN13:			// 104
				if ((bBarCodeType = checkDataNum(data)).length>=12&&(bBarCodeType.length<=13))
				{
					iBarCode = 0x43;
					iBarCodeLength = bBarCodeType.length;
					iBarCodeWidth = getBarCodeWidth(symbology,l,iBarCodeLength);
					break;
				}
				throw JposExceptionEx.getObject(
		 			JposConst.JPOS_E_ILLEGAL,
	     			7002);

			case PTR_BCS_ITF:			// 106
				// ITF needs an even digit count from 2 to 254, because any odd count fails length
				// % 2 != 1.
				if ((bBarCodeType = checkDataNum(data)).length>=1&&(bBarCodeType.length<=255)&&(bBarCodeType.length%2!=1))
				{
					iBarCode = 0x46;
					iBarCodeLength = bBarCodeType.length;
					iBarCodeWidth = getBarCodeWidth(symbology,l,iBarCodeLength);
					break;
				}
				throw JposExceptionEx.getObject(
		 			JposConst.JPOS_E_ILLEGAL,
	     			7002);

			// The Codabar, Code39, Code93 and Code128 checks validate the characters and the
			// length limit themselves and throw on failure, so these cases have no rejection
			// branch of their own.
			case PTR_BCS_Codabar:			// 107
				bBarCodeType = checkDataCodaber(data);
				iBarCode = 0x47;
				iBarCodeLength = bBarCodeType.length;
				iBarCodeWidth = getBarCodeWidth(symbology,l,iBarCodeLength);
				break;

			case PTR_BCS_Code39:		// 108
				bBarCodeType = checkDataCode39(data);
				iBarCode = 0x45;
				iBarCodeLength = bBarCodeType.length;
				iBarCodeWidth = getBarCodeWidth(symbology,l,iBarCodeLength);
				break;

			case PTR_BCS_Code93:		// 109
				bBarCodeType = checkDataCode93(data);
				iBarCode = 0x48;
				iBarCodeLength = bBarCodeType.length;
				iBarCodeWidth = getBarCodeWidth(symbology,l,iBarCodeLength);
				break;

			case PTR_BCS_Code128:		// 110
				bBarCodeType = checkDataCode128(data);
				iBarCode = 0x49;
				iBarCodeLength = bBarCodeType.length;
				iBarCodeWidth = getBarCodeWidth(symbology,l,iBarCodeLength);
				break;

			// Symbology 123 takes Code128 text in which code set C digits are still decimal
			// characters; after packing, it uses the same printer type 0x49 and the Code128 width
			// rules.
			case 123:					// Code128 parsed
				bBarCodeType = checkDataCode128Parsed(data);
				iBarCode = 0x49;
				iBarCodeLength = bBarCodeType.length;
				iBarCodeWidth = getBarCodeWidth(PTR_BCS_Code128,l,iBarCodeLength);
				break;

			default:
				throw JposExceptionEx.getObject(
		 			JposConst.JPOS_E_ILLEGAL,
	     			7003);
		}

		// This fires only when getBarCodeWidth applied no clamp, which happens for a station type
		// other than 0, 1 or 2; there, a quotient of 0 or an untouched 0 is rejected as data that
		// is too big.
		if (iBarCodeWidth < 1)
			throw JposExceptionEx.getObject(
				JposConst.JPOS_E_ILLEGAL,
				7002,
				"BarCode data is too big.");

		ByteArray temp = new ByteArray();

		// The cast keeps only the low byte, which is why h above 0xFF is rejected earlier;
		// m_iBarCodeHeight keeps the same value for getHeight.
		BarCodeSequence[2] = (byte)h;	// 0 to 255
		m_iBarCodeHeight = h;

		// For station type 2 the width byte is the module width plus 64, so, for example, module
		// width 4 is sent as 68.
		if (m_iStationType != 2)
			BarCodeSequence[5] = (byte)iBarCodeWidth;
		else
			BarCodeSequence[5] = (byte)(iBarCodeWidth+64);

		BarCodeSequence[8] = m_byteChars;

		// pos -13 gives index 0 and text position 0x02, -12 gives 0x01, and -11 gives 0x00.
		BarCodeSequence[11] = TextPosValue[(pos + 13)];

		// Each accepted data path is at most 255 bytes: the fixed digit counts, the ITF limit and
		// the < 0x100 checks all guarantee this. The data length therefore fits the single length
		// byte written next.
		BarCodeSequence[14] = (byte)iBarCode;		// GS k m n d1 d2 ... dn
												// m = 65 ~ 73 (Type Name)
		BarCodeSequence[15] = (byte)bBarCodeType.length;			// n : Bar code data length

		temp.append(BarCodeSequence);

		// For symbology 123 these are the packed bytes, not the caller's original string.
		temp.append(bBarCodeType);

		return temp.getBytes();
	}
	/**
	 * Copies the data byte by byte, accepting only ASCII '0' to '9' (0x30 to 0x39) and throwing
	 * 7002 on anything else. An empty string yields an empty array, which each caller then rejects
	 * by its length check.
	 */
	private byte[] checkDataNum(String data) throws JposException
	{
		ByteArray temp = new ByteArray();

		ByteArray input = new ByteArray(data);

		byte[] inputBytes = input.getBytes();

		for (int i=0; i < inputBytes.length; i++)
		{
			if (inputBytes[i] > 0x2F && inputBytes[i] < 0x3A)
				temp.append(inputBytes[i]);
			else
				throw JposExceptionEx.getObject(
					JposConst.JPOS_E_ILLEGAL,
					7002);
		}

		return temp.getBytes();
	}
	/**
	 * Accepts digits, A to D, ':', '/', '.', '+', '$' and '-'. Each A to D and each of ':', '/',
	 * '.' and '+' adds one to m_iWide, which getBarCodeWidth prices with the wider Codabar table;
	 * for example, "A12+B" counts 3.
	 */
	private byte[] checkDataCodaber(String data) throws JposException
	{
		ByteArray temp = new ByteArray();

		ByteArray input = new ByteArray(data);

		byte[] inputBytes = input.getBytes();

		for (int i=0; i < inputBytes.length; i++)
		{
			if (inputBytes[i] > 0x2F && inputBytes[i] < 0x3A)
				temp.append(inputBytes[i]);
			else if (inputBytes[i] > 0x40 && inputBytes[i] < 0x45)
			{
				temp.append(inputBytes[i]);
				m_iWide++;
			}
			else if (inputBytes[i] == 0x3A || inputBytes[i] == 0x2F || inputBytes[i] == 0x2E || inputBytes[i] == 0x2B)
			{
				temp.append(inputBytes[i]);
				m_iWide++;
			}
			else if (inputBytes[i] == 0x24 || inputBytes[i] == 0x2D)
				temp.append(inputBytes[i]);
			else
				throw JposExceptionEx.getObject(
					JposConst.JPOS_E_ILLEGAL,
					7002);
		}

		// The result must be shorter than 256 bytes so that the length byte in create cannot
		// overflow.
		if (temp.length() < 0x100)
			return temp.getBytes();
		else
			throw JposExceptionEx.getObject(
				JposConst.JPOS_E_ILLEGAL,
				7002);
	}

	/**
	 * Accepts '-', '.', '/', digits, A to Z, space, '$', '%' and '+', rejecting lowercase letters,
	 * and caps the result below 256 bytes; Code39 adds nothing to m_iWide.
	 */
	private byte[] checkDataCode39(String data) throws JposException
	{
		ByteArray temp = new ByteArray();

		ByteArray input = new ByteArray(data);

		byte[] inputBytes = input.getBytes();

		for (int i=0; i < inputBytes.length; i++)
		{
			if (inputBytes[i] > 0x2C && inputBytes[i] < 0x3A)
				temp.append(inputBytes[i]);
			else if (inputBytes[i] > 0x40 && inputBytes[i] < 0x5B)
				temp.append(inputBytes[i]);
			else if (inputBytes[i] == 0x20 || inputBytes[i] == 0x24 || inputBytes[i] == 0x25 || inputBytes[i] == 0x2B)
				temp.append(inputBytes[i]);
			else
				throw JposExceptionEx.getObject(
					JposConst.JPOS_E_ILLEGAL,
					7002);
		}

		if (temp.length() < 0x100)
			return temp.getBytes();
		else
			throw JposExceptionEx.getObject(
				JposConst.JPOS_E_ILLEGAL,
				7002);
	}

	/**
	 * Accepts any byte from 0x00 to 0x7F; because Java bytes are signed, bytes 0x80 and above are
	 * negative and fail the first test.
	 */
	private byte[] checkDataCode93(String data) throws JposException
	{
		ByteArray temp = new ByteArray();

		ByteArray input = new ByteArray(data);

		byte[] inputBytes = input.getBytes();

		for (int i=0; i < inputBytes.length; i++)
		{
			// ASCII 00 ~ 127
			if (inputBytes[i] >= 0x00 && inputBytes[i] <= 0x7F)
			{
				temp.append(inputBytes[i]);

				// Every character other than digits, A to Z, space, '$', '%', '+', '-', '.' and
				// '/' adds to m_iWide, and getBarCodeWidth gives each such character 18 dots
				// instead of 9; for example, "ab1" counts 2.
				if (inputBytes[i] >= 0x00 && inputBytes[i] <= 0x1F)
					m_iWide++;
				else if (inputBytes[i] >= 0x21 && inputBytes[i] <= 0x23)
					m_iWide++;
				else if (inputBytes[i] >= 0x26 && inputBytes[i] <= 0x2A)
					m_iWide++;
				else if (inputBytes[i] == 0x2C)
					m_iWide++;
				else if (inputBytes[i] >= 0x3A && inputBytes[i] <= 0x40)
					m_iWide++;
				else if (inputBytes[i] >= 0x5B && inputBytes[i] <= 0x7F)
					m_iWide++;
			}
			else
				throw JposExceptionEx.getObject(
					JposConst.JPOS_E_ILLEGAL,
					7002);
		}

		if (temp.length() < 0x100)
			return temp.getBytes();
		else
			throw JposExceptionEx.getObject(
				JposConst.JPOS_E_ILLEGAL,
				7002);
	}

	/**
	 * Checks Code128 text in which '{' starts a two-character escape. Every byte, escapes
	 * included, is copied unchanged, and symbol characters are counted into m_iCode128Length while
	 * iLeadCode tracks the current code set.
	 */
	private byte[] checkDataCode128(String data) throws JposException
	{
		ByteArray temp = new ByteArray();
		int iLeadCode = 0;

		ByteArray input = new ByteArray(data);

		byte[] inputBytes = input.getBytes();


		// It is a lower limit
		if (inputBytes.length < 2)
		{
			throw JposExceptionEx.getObject(
				JposConst.JPOS_E_ILLEGAL,
				7002);
		}

		// Start Character Check
		if (inputBytes[0] == 0x7B && (inputBytes[0] != 0x7B ||
									  inputBytes[1] == 0x41 ||
									  inputBytes[1] == 0x42 ||
									  inputBytes[1] == 0x43))
		{
			boolean bAsciiCode = false;
			// Reset here because the counter is an instance field that getBarCodeWidth reads
			// afterwards.
			m_iCode128Length = 0;

			for (int i=0; i < inputBytes.length; i++)
			{
				// ASCII 00 ~ 127
				if (inputBytes[i] < 0x00 || inputBytes[i] > 0x7F)
				{
					throw JposExceptionEx.getObject(
						JposConst.JPOS_E_ILLEGAL,
						7002);
				}
				else
					temp.append(inputBytes[i]);

				// Character following the escape '{'
				if (bAsciiCode)
				{
					bAsciiCode = false;

					// Switching to the code set already in use is rejected; each accepted switch,
					// including the initial one, counts as one symbol character.
					if (inputBytes[i] == 0x41)
					{
						if (iLeadCode == CODE_A)
						{
							throw JposExceptionEx.getObject(
								JposConst.JPOS_E_ILLEGAL,
								7002);
						}
						else
						{
							iLeadCode = CODE_A;
							m_iCode128Length++;
						}
					}
					else if (inputBytes[i] == 0x42)
					{
						if (iLeadCode == CODE_B)
						{
							throw JposExceptionEx.getObject(
								JposConst.JPOS_E_ILLEGAL,
								7002);
						}
						else
						{
							iLeadCode = CODE_B;
							m_iCode128Length++;
						}
					}
					else if (inputBytes[i] == 0x43)
					{
						if (iLeadCode == CODE_C)
						{
							throw JposExceptionEx.getObject(
								JposConst.JPOS_E_ILLEGAL,
								7002);
						}
						else
						{
							iLeadCode = CODE_C;
							m_iCode128Length++;
						}
					}
					else
					{
						// 'S' is a one-character shift allowed only from code A or B; it moves to
						// the matching SHIFT state, so the next data character is checked against
						// the other set.
						if( inputBytes[i] == 0x53 )
						{
							if (iLeadCode == CODE_A)
							{
								iLeadCode = CODE_A_SHIFT;
							}
							else
							{
								if( iLeadCode == CODE_B)
								{
									iLeadCode = CODE_B_SHIFT;
								}
								else
								{
									throw JposExceptionEx.getObject(
										JposConst.JPOS_E_ILLEGAL,
										7002);
								}
							}
						}

						// '1' counts in any code set, and '2' to '4' count except in code C. A
						// second '{' is accepted only in code B and adds nothing to the count. Any
						// other escape letter throws 7002.
						if (inputBytes[i] == 0x31)
						{
							m_iCode128Length++;
						}
						else if (inputBytes[i] == 0x32 || inputBytes[i] == 0x33 ||
								 inputBytes[i] == 0x34)
						{
							if (iLeadCode == CODE_C)
							{
								throw JposExceptionEx.getObject(
									JposConst.JPOS_E_ILLEGAL,
									7002);
							}
							else
								m_iCode128Length++;
						}
						else if( inputBytes[i] == 0x53)	// Shift
						{
							if( iLeadCode == CODE_C )
							{
								throw JposExceptionEx.getObject(
									JposConst.JPOS_E_ILLEGAL,
									7002);
							}
							else
							{
								m_iCode128Length++;
							}
						}
						else if (inputBytes[i] == 0x7B)
						{
							// Check the ESC sequence error.
							if (iLeadCode != CODE_B)
							{
								throw JposExceptionEx.getObject(
									JposConst.JPOS_E_ILLEGAL,
									7002);
							}
						}
						else
						{
							throw JposExceptionEx.getObject(
								JposConst.JPOS_E_ILLEGAL,
								7002);
						}
					}
				}
				else if (inputBytes[i] == 0x7B)
				{
					bAsciiCode = true;
				}
				else
				{
					// Data characters are limited per code set. Code A and a shift out of B refuse
					// 0x60 to 0x7F, code B and a shift out of A refuse control bytes 0x00 to 0x1F,
					// and code C accepts only byte values 0 to 99, the packed digit pairs.
					if (((iLeadCode == CODE_A) || (iLeadCode == CODE_B_SHIFT)) && ((inputBytes[i] >= 0x60) && (inputBytes[i] <= 0x7F)))
					{
						throw JposExceptionEx.getObject(
							JposConst.JPOS_E_ILLEGAL,
							7002);
					}

					if (((iLeadCode == CODE_B) || (iLeadCode == CODE_A_SHIFT)) && ((inputBytes[i] >= 0x00) && (inputBytes[i] <= 0x1F)))
					{
						throw JposExceptionEx.getObject(
							JposConst.JPOS_E_ILLEGAL,
							7002);
					}

					if ((iLeadCode == CODE_C) && ((inputBytes[i] >= 0x64) && (inputBytes[i] <= 0x7F)))
					{
						throw JposExceptionEx.getObject(
							JposConst.JPOS_E_ILLEGAL,
							7002);
					}

					bAsciiCode = false;
					m_iCode128Length++;

					// A shift applies to a single character only
					if( iLeadCode == CODE_A_SHIFT)
					{
						iLeadCode = CODE_A;
					}
					else if( iLeadCode == CODE_B_SHIFT)
					{
						iLeadCode = CODE_B;
					}
				}
			}
		}
		else
		{
			throw JposExceptionEx.getObject(
				JposConst.JPOS_E_ILLEGAL,
				7002);
		}

		if (temp.length() < 0x100)
			return temp.getBytes();
		else
			throw JposExceptionEx.getObject(
				JposConst.JPOS_E_ILLEGAL,
				7002);
	}
	/**
	 * Converts Code128 text into the form checkDataCode128 expects. Escapes and characters outside
	 * code C are copied as they are, while each digit run in code C is packed two digits per byte,
	 * and the result is then validated by checkDataCode128.
	 */
	private byte[] checkDataCode128Parsed(String data) throws JposException
	{
		ByteArray temp = new ByteArray();
		ByteArray input = new ByteArray(data);
		ByteArray bTemp = new ByteArray(new byte[2]);
		boolean bDigitMode = false;
 		ByteArray bDigitStr;
		byte bDigitsArr[];
		int i = 0;
		while (i < input.length())
		{
			bTemp = input.substring(i,i+2);
			// A null substring is treated as the end of input: the single byte at i is copied and
			// scanning stops.
			if (bTemp == null)
			{
				temp.append(input.byteAt(i));
				break;
			}
			if ((char)bTemp.byteAt(0) == '{')
			{
				temp.append(bTemp);
				i+=2;
				// '{A' and '{B' leave digit mode and '{C' enters it; any other escape keeps the
				// current mode.
				switch((char)bTemp.byteAt(1))
				{
					case 'A':
					case 'B':
						bDigitMode=false;
						break;
					case 'C':
						bDigitMode=true;
						break;
					default:
						break;
				}
			}
			else
			{
				temp.append(bTemp.byteAt(0));
				i+=1;
			}
			// In code set C, pack each pair of digits into one byte
			if (bDigitMode)
			{
				int iPre = 0;
				int k = 0;
				int iCurPos = 0;
				// The digit run extends to the next '{' or to the end of the input.
				iCurPos = input.indexOf("{".getBytes(),i);
				if (iCurPos==-1) iCurPos=input.length();
				bDigitStr = input.substring(i,iCurPos);
				if (bDigitStr != null)
				{
					i+=bDigitStr.length();
					bDigitsArr = bDigitStr.getBytes();
					for (int j = 0; j < bDigitsArr.length; j++)
					{
						// Every byte of the run must be an ASCII digit, otherwise 7002 is thrown.
						if (bDigitsArr[j] < 0x30 || bDigitsArr[j] > 0x39)
						{
							throw JposExceptionEx.getObject(
									JposConst.JPOS_E_ILLEGAL,
									7002);
						}
					}
					// An odd run gets a leading '0' so that it splits into pairs; for example,
					// "12345" becomes "012345" and packs to 1, 23 and 45.
					if (bDigitsArr.length % 2 != 0)
					{
						bDigitStr.insert(0,(byte)0x30);
					}
					for (k = 0; k < bDigitStr.length(); k++)
					{
						if (k % 2 == 0)
						{
							// Even positions give the tens digit, and odd positions add the units
							// and append the pair's value, from 0 to 99.
							iPre = ((int)bDigitStr.byteAt(k)-0x30) * 10;
						}
						else if (k % 2 == 1)
						{
							iPre += (int)bDigitStr.byteAt(k)-0x30;
							temp.append(iPre);
						}
					}
				}
			}
		}

		String strtemp;

		try
		{
			// Cp437 is a single-byte charset, so each packed byte becomes one char before
			// checkDataCode128 turns the string back into bytes.
			strtemp = new String(temp.getBytes(),"Cp437");
		}
		// fall back to the default charset
		catch (Exception e)
		{
			strtemp = new String(temp.getBytes());
		}
		// The packed text is counted and validated against the code C range 0 to 99 rather than
		// against digit characters.
		return checkDataCode128(strtemp);
	}

	/**
	 * Computes the module width for the symbology and stores the resulting
	 * bar code width and margins.
	 */
	private int getBarCodeWidth(int symbology, int iWidth, int length)
	{
		// Returns the module width placed in the command. The switch cases are the PTR_BCS values
		// passed from create, and a symbology not listed leaves every field unchanged and returns
		// 0.
		int iBarCodeWidth = 0;
		int iMaxWide = 0;

		switch (symbology)
		{
			case 101:
				final int DEF_UPCA_PRINT_DOT = 95;
				// Fixed-size symbologies divide the requested width by the dot count at module 1.
				// Station 1 clamps the result to 2..6 and station 2 to 4..12, so the total can
				// exceed l; station 0 adds 17 dots to the divisor and the total and clamps to
				// 1..6. For example, l = 400 on station 1 gives 400 / 95 = 4, a width of 380 and
				// margins of 44 and 32.
				iBarCodeWidth = iWidth / DEF_UPCA_PRINT_DOT;
				if (m_iStationType == 1)
				{
					if (iBarCodeWidth < 2)
						iBarCodeWidth = 2;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;

					m_iBarCodeWidth = iBarCodeWidth * DEF_UPCA_PRINT_DOT;
				}
				else if (m_iStationType == 2)
				{
					if (iBarCodeWidth < 4)
						iBarCodeWidth = 4;
					else if (iBarCodeWidth > 12)
						iBarCodeWidth = 12;
					m_iBarCodeWidth = iBarCodeWidth * DEF_UPCA_PRINT_DOT;
				}
				else if (m_iStationType == 0)
				{
					final int DEF_PDF417_LEFT_SPACE = 17;
					iBarCodeWidth = iWidth / (DEF_UPCA_PRINT_DOT + DEF_PDF417_LEFT_SPACE);

					if (iBarCodeWidth < 1)
						iBarCodeWidth = 1;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;

					m_iBarCodeWidth = (iBarCodeWidth * DEF_UPCA_PRINT_DOT) + DEF_PDF417_LEFT_SPACE;
				}
				// Margins are multiples of the module width: 11 and 8 modules for UPC-A and EAN13,
				// 7 and 7 for UPC-E and EAN8, and 10 on each side for the rest.
				m_iLeftMargin=iBarCodeWidth*11;
				m_iRightMargin=iBarCodeWidth*8;
				break;

			case 102:
				// UPC-E uses 53 dots per module and EAN8 uses 67, with the same clamping as UPC-A.
				final int DEF_UPCE_PRINT_DOT = 53;
				iBarCodeWidth = iWidth / DEF_UPCE_PRINT_DOT;
				if (m_iStationType == 1)
				{
					if (iBarCodeWidth < 2)
						iBarCodeWidth = 2;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;

					m_iBarCodeWidth = iBarCodeWidth * DEF_UPCE_PRINT_DOT;
				}
				else if (m_iStationType == 2)
				{
					if (iBarCodeWidth < 4)
						iBarCodeWidth = 4;
					else if (iBarCodeWidth > 12)
						iBarCodeWidth = 12;
					m_iBarCodeWidth = iBarCodeWidth * DEF_UPCE_PRINT_DOT;
				}
				else if (m_iStationType == 0)
				{
					final int DEF_PDF417_LEFT_SPACE = 17;
					iBarCodeWidth = iWidth / (DEF_UPCE_PRINT_DOT + DEF_PDF417_LEFT_SPACE);

					if (iBarCodeWidth < 1)
						iBarCodeWidth = 1;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;

					m_iBarCodeWidth = (iBarCodeWidth * DEF_UPCE_PRINT_DOT) + DEF_PDF417_LEFT_SPACE;
				}
				m_iLeftMargin=iBarCodeWidth*7;
				m_iRightMargin=iBarCodeWidth*7;
				break;

			case 103:
				final int DEF_EAN8_PRINT_DOT = 67;
				iBarCodeWidth = iWidth / DEF_EAN8_PRINT_DOT;
				if (m_iStationType == 1)
				{
					if (iBarCodeWidth < 2)
						iBarCodeWidth = 2;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;

					m_iBarCodeWidth = iBarCodeWidth * DEF_EAN8_PRINT_DOT;
				}
				else if (m_iStationType == 2)
				{
					if (iBarCodeWidth < 4)
						iBarCodeWidth = 4;
					else if (iBarCodeWidth > 12)
						iBarCodeWidth = 12;
					m_iBarCodeWidth = iBarCodeWidth * DEF_EAN8_PRINT_DOT;
				}
				else if (m_iStationType == 0)
				{
					final int DEF_PDF417_LEFT_SPACE = 17;
					iBarCodeWidth = iWidth / (DEF_EAN8_PRINT_DOT + DEF_PDF417_LEFT_SPACE);

					if (iBarCodeWidth < 1)
						iBarCodeWidth = 1;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;

					m_iBarCodeWidth = (iBarCodeWidth * DEF_EAN8_PRINT_DOT) + DEF_PDF417_LEFT_SPACE;
				}
				m_iLeftMargin=iBarCodeWidth*7;
				m_iRightMargin=iBarCodeWidth*7;
				break;

			case 104:
				final int DEF_EAN13_PRINT_DOT = 95;
				iBarCodeWidth = iWidth / DEF_EAN13_PRINT_DOT;
				if (m_iStationType == 1)
				{
					if (iBarCodeWidth < 2)
						iBarCodeWidth = 2;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;

					m_iBarCodeWidth = iBarCodeWidth * DEF_EAN13_PRINT_DOT;
				}
				else if (m_iStationType == 2)
				{
					if (iBarCodeWidth < 4)
						iBarCodeWidth = 4;
					else if (iBarCodeWidth > 12)
						iBarCodeWidth = 12;
					m_iBarCodeWidth = iBarCodeWidth * DEF_EAN13_PRINT_DOT;
				}
				else if (m_iStationType == 0)
				{
					final int DEF_PDF417_LEFT_SPACE = 17;
					iBarCodeWidth = iWidth / (DEF_EAN13_PRINT_DOT + DEF_PDF417_LEFT_SPACE);

					if (iBarCodeWidth < 1)
						iBarCodeWidth = 1;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;

					m_iBarCodeWidth = (iBarCodeWidth * DEF_EAN13_PRINT_DOT) + DEF_PDF417_LEFT_SPACE;
				}
				m_iLeftMargin=iBarCodeWidth*11;
				m_iRightMargin=iBarCodeWidth*8;
				break;

			case 106:
				if (m_iStationType == 1)
				{
					int pos;
					// The loop stops at the first entry that no longer fits, or at the last index,
					// so pos - 1 is the widest entry that fits; if entry 1 does not fit, entry 0
					// and the minimum module are used. For example, 10 digits with l = 400: 276
					// and 354 fit but 453 does not, so pos = 3, module 4, width 354.
					for (pos=1;(pos<5) && (ITF_PROP_CONST[pos] + ITF_PROP_WIDTH[pos]*length <= iWidth);pos++);
					iBarCodeWidth= pos+1;
					m_iBarCodeWidth=ITF_PROP_CONST[pos-1]+ITF_PROP_WIDTH[pos-1]*length;
				}
				else if (m_iStationType == 2)
				{
					int pos;
					for (pos=1;(pos<9) && (ITF_PROP_CONST_360DPI[pos] + ITF_PROP_WIDTH_360DPI[pos]*(length) <= iWidth);pos++);
					// Station 2 maps entry pos - 1 to module pos + 3, while station 0 maps it to
					// module pos and adds 17 dots.
					iBarCodeWidth= pos+3;
					m_iBarCodeWidth=ITF_PROP_CONST_360DPI[pos-1]+ITF_PROP_WIDTH_360DPI[pos-1]*(length);

				}
				else if (m_iStationType == 0)
				{
					int pos;
					for (pos=1;(pos<6) && (ITF_PROP_CONST_DOT[pos] + ITF_PROP_WIDTH_DOT[pos]*(length)+17 <= iWidth);pos++);
					iBarCodeWidth= pos;
					m_iBarCodeWidth=ITF_PROP_CONST_DOT[pos-1]+ ITF_PROP_WIDTH_DOT[pos-1]*(length)+17;
				}
				m_iLeftMargin=iBarCodeWidth*10;
				m_iRightMargin=iBarCodeWidth*10;
				break;

			case 107:
				if (m_iStationType == 1)
				{
					int pos;
					// Each Codabar character costs the MWIDE amount if it was counted in m_iWide
					// and the NWIDE amount otherwise, with no fixed term added.
					for (pos=1;(pos<5) && (CODABAR_PROP_MWIDE[pos]*m_iWide+CODABAR_PROP_NWIDE[pos]*(length-m_iWide) <= iWidth);pos++ );
					iBarCodeWidth= pos+1;
					m_iBarCodeWidth=CODABAR_PROP_MWIDE[pos-1]*m_iWide + CODABAR_PROP_NWIDE[pos-1]*(length-m_iWide);
				}
				else if (m_iStationType == 2)
				{
					int pos;
					for (pos=1;(pos<9) && (CODABAR_PROP_MWIDE_360DPI[pos]*m_iWide+CODABAR_PROP_NWIDE_360DPI[pos]*(length-m_iWide) <= iWidth);pos++);
					iBarCodeWidth= pos+3;
					m_iBarCodeWidth=CODABAR_PROP_MWIDE_360DPI[pos-1]*m_iWide + CODABAR_PROP_NWIDE_360DPI[pos-1]*(length-m_iWide);
				}
				else if (m_iStationType == 0)
				{
					int pos;
					for (pos=1;(pos<6) && (CODABAR_PROP_MWIDE_DOT[pos]*m_iWide+CODABAR_PROP_NWIDE_DOT[pos]*(length-m_iWide)+17 <= iWidth);pos++);
					iBarCodeWidth=pos;
					m_iBarCodeWidth=CODABAR_PROP_MWIDE_DOT[pos-1]*m_iWide+CODABAR_PROP_NWIDE_DOT[pos-1]*(length-m_iWide)+17;
				}

				m_iLeftMargin=iBarCodeWidth*10;
				m_iRightMargin=iBarCodeWidth*10;

				break;

			case 108:
				if (m_iStationType == 1)
				{
					int pos;
					// Code39 is priced for the data length plus two characters, with no fixed term
					// except the 17 dots on station 0.
					for (pos=1;(pos<5) && (CODE39_PROP[pos]*(length+2) <= iWidth);pos++);
					iBarCodeWidth=pos+1;
					m_iBarCodeWidth=CODE39_PROP[pos-1]*(length+2);
				}
				else if (m_iStationType == 2)
				{
					int pos;
					for (pos=1;(pos<9 )&&(CODE39_PROP_360DPI[pos]*(length+2) <= iWidth);pos++);
					iBarCodeWidth=pos+3;
					m_iBarCodeWidth=CODE39_PROP_360DPI[pos-1]*(length+2);
				}
				else if (m_iStationType == 0)
				{
					int pos;
					for (pos=1;(pos<6) && (CODE39_PROP_DOT[pos]*(length+2)+17 <= iWidth);pos++);
					iBarCodeWidth=pos;
					m_iBarCodeWidth=CODE39_PROP_DOT[pos-1]*(length+2)+17;
				}
				m_iLeftMargin=iBarCodeWidth*10;
				m_iRightMargin=iBarCodeWidth*10;

				break;

			case 109:
				// Code93 dot count at module 1 is 9 per ordinary character plus two more
				// characters, 18 per wide character, and 19 fixed dots; for example, 5 characters
				// with 1 wide give 9*6 + 18 + 19 = 91.
				final int DEF_CODE93_PRINT_DOT = (9 * (length - m_iWide + 2)) + (18 * m_iWide) + 19;
				iBarCodeWidth = iWidth / DEF_CODE93_PRINT_DOT;
				if (m_iStationType == 1)
				{
					if (iBarCodeWidth < 2)
						iBarCodeWidth = 2;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;

					m_iBarCodeWidth = iBarCodeWidth * DEF_CODE93_PRINT_DOT;
				}
				else if (m_iStationType == 2)
				{
					if (iBarCodeWidth < 4)
						iBarCodeWidth = 4;
					else if (iBarCodeWidth > 12)
						iBarCodeWidth = 12;
					m_iBarCodeWidth = iBarCodeWidth * DEF_CODE93_PRINT_DOT;
				}
				else if (m_iStationType == 0)
				{
					final int DEF_PDF417_LEFT_SPACE = 17;
					iBarCodeWidth = iWidth / (DEF_CODE93_PRINT_DOT + DEF_PDF417_LEFT_SPACE);
					if (iBarCodeWidth < 1)
						iBarCodeWidth = 1;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;
					m_iBarCodeWidth = (iBarCodeWidth * DEF_CODE93_PRINT_DOT) + DEF_PDF417_LEFT_SPACE;
				}
				m_iLeftMargin=iBarCodeWidth*10;
				m_iRightMargin=iBarCodeWidth*10;
				break;

			case 110:
				// Code128 dot count at module 1 is 11 per counted symbol character plus 24. For
				// example, "{BABC" counts 4 and gives 68, so l = 400 on station 1 yields module
				// 400 / 68 = 5 and a width of 340.
				iMaxWide = 11 * m_iCode128Length;
				final int DEF_CODE128_PRINT_DOT = 24 + iMaxWide;
				iBarCodeWidth = iWidth / DEF_CODE128_PRINT_DOT;
				if (m_iStationType == 1)
				{
					if (iBarCodeWidth < 2)
						iBarCodeWidth = 2;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;

					m_iBarCodeWidth = iBarCodeWidth * DEF_CODE128_PRINT_DOT;
				}
				else if (m_iStationType == 2)
				{
					if (iBarCodeWidth < 4)
						iBarCodeWidth = 4;
					else if (iBarCodeWidth > 12)
						iBarCodeWidth = 12;
					m_iBarCodeWidth = iBarCodeWidth * DEF_CODE128_PRINT_DOT;
				}
				else if (m_iStationType == 0)
				{
					final int DEF_PDF417_LEFT_SPACE = 17;
					iBarCodeWidth = iWidth / (DEF_CODE128_PRINT_DOT + DEF_PDF417_LEFT_SPACE);
					if (iBarCodeWidth < 1)
						iBarCodeWidth = 1;
					else if (iBarCodeWidth > 6)
						iBarCodeWidth = 6;
					m_iBarCodeWidth = (iBarCodeWidth * DEF_CODE128_PRINT_DOT) + DEF_PDF417_LEFT_SPACE;
				}

				m_iLeftMargin = (iBarCodeWidth*10);
				m_iRightMargin = (iBarCodeWidth*10);

				break;
			}

		return iBarCodeWidth;
	}

	/**
	 * Total dot width from the last width computation, kept separately from the margins.
	 */
	public int getWidth()
	{
		return m_iBarCodeWidth;
	}
	public int getHeight()
	{
		return m_iBarCodeHeight;
	}
	public int getLeftMargin()
	{
		return m_iLeftMargin;
	}

	/**
	 * The setters override the margins computed by getBarCodeWidth only until the next create
	 * recomputes them.
	 */
	public void setLeftMargin(int iLeftMargin)
	{
		m_iLeftMargin = iLeftMargin;
	}

	public int getRightMargin()
	{
		return m_iRightMargin;
	}

	public void setRightMargin(int iRightMargin)
	{
		m_iRightMargin = iRightMargin;
	}

	/**
	 * Takes effect on the next create, which writes the font into the command.
	 */
	public void setFont(byte font)
	{
		m_byteChars = font;
	}
}
