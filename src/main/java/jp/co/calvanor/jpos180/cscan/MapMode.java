/*
 * Converts coordinate values between dots, twips, thousandths of an inch and hundredths of a
 * millimetre. The unit pair is packed into one int, source in the high 16 bits. getValue looks up
 * the pair, and mulDiv scales by a ratio with optional rounding up.
 */
package jp.co.calvanor.jpos180.cscan;

/**
 * 座標単位の変換。
 * 上位16ビットが変換元、下位16ビットが変換先の単位
 * (1:DOTS、2:TWIPS(1/1440インチ)、3:ENGLISH(1/1000インチ)、4:METRIC(1/100mm))
 */
public class MapMode {

	/// ENGLISH → METRIC
	public static final int ENGLISH_METRIC = 0x30004;

	/// ENGLISH → TWIPS
	public static final int ENGLISH_TWIPS = 0x30002;
	
	/// ENGLISH → DOTS
	public static final int ENGLISH_DOTS = 0x30001;
	
	/// METRIC → ENGLISH
	public static final int METRIC_ENGLISH = 0x40003;
	
	/// METRIC → TWIPS
	public static final int METRIC_TWIPS = 0x40002;

	/// METRIC → DOTS
	public static final int METRIC_DOTS = 0x40001;

	/// TWIPS → ENGLISH
	public static final int TWIPS_ENGLISH = 0x20003;
	
	/// TWIPS → METRIC
	public static final int TWIPS_METRIC = 0x20004;

	/// TWIPS → DOTS
	public static final int TWIPS_DOTS = 0x20001;
	
	/// DOTS → ENGLISH
	public static final int DOTS_ENGLISH = 0x10003;
	
	/// DOTS → METRIC
	public static final int DOTS_METRIC = 0x10004;
	
	/// DOTS → TWIPS
	public static final int DOTS_TWIPS = 0x10002;
	
	static int getValue(int iValue, int iSrc, int iDst, int iDpi) {
		return getValue(iValue, iSrc, iDst, iDpi, false);
	}
	
	static int getValue(int iValue, int iSrc, int iDst, int iDpi, boolean bCeil) {
		int iResult = iValue;
		// The key packs source and destination the way the constants do; for example, DOTS (1) to
		// METRIC (4) gives 0x10004. Equal or unknown units match no case, so the value comes back
		// unchanged.
		switch (iSrc << 16 | iDst) {
		case MapMode.DOTS_TWIPS:
			// The dots-source cases divide by iDpi, so a dpi of 0 throws ArithmeticException.
			iResult = mulDiv(iValue, 1440, iDpi, bCeil);
			break;
		case MapMode.DOTS_ENGLISH:
			iResult = mulDiv(iValue, 1000, iDpi, bCeil);
			break;
		case MapMode.DOTS_METRIC:
			// For example, 300 dots at 200 dpi gives 300 * 2540 / 200 = 3810 hundredths of a
			// millimetre.
			iResult = mulDiv(iValue, 2540, iDpi, bCeil);
			break;
		case MapMode.TWIPS_DOTS:
			iResult = mulDiv(iValue, iDpi, 1440, bCeil);
			break;
		case MapMode.TWIPS_ENGLISH:
			iResult = mulDiv(iValue, 100, 144, bCeil);
			break;
		case MapMode.TWIPS_METRIC:
			iResult = mulDiv(iValue, 254, 144, bCeil);
			break;
		case MapMode.ENGLISH_DOTS:
			iResult = mulDiv(iValue, iDpi, 1000, bCeil);
			break;
		case MapMode.ENGLISH_TWIPS:
			iResult = mulDiv(iValue, 144, 100, bCeil);
			break;
		case MapMode.ENGLISH_METRIC:
			iResult = mulDiv(iValue, 254, 100, bCeil);
			break;
		case MapMode.METRIC_DOTS:
			iResult = mulDiv(iValue, iDpi, 2540, bCeil);
			break;
		case MapMode.METRIC_TWIPS:
			iResult = mulDiv(iValue, 144, 254, bCeil);
			break;
		case MapMode.METRIC_ENGLISH:
			iResult = mulDiv(iValue, 100, 254, bCeil);
			break;
		}
		return iResult;
	}
	
	static int mulDiv(int iValue, int iSrc, int iDst, boolean iFlg) {
		// The product is formed in int before dividing, so iValue times the multiplier must fit in
		// an int. With rounding up, 7 * 100 / 144 gives 4 with remainder 124, and the result
		// becomes 5.
		int iResult = iValue * iSrc / iDst;
		int iOnr = (iValue * iSrc) % iDst;
		if (iFlg && iOnr != 0) {
			iResult += 1;
		}
		return iResult;
	}
}
