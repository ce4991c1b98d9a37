package jp.co.calvanor.jpos180.disp.util;

/**
 * Command bytes of the customer display (ESC/POS for customer displays). Callers patch the
 * parameter bytes of a copy of these arrays, so each array is as long as its highest patched
 * index.
 */
public class DisplayCommand {

	/** ESC @ : initialize display */
	public static byte[] INIT = { 0x1B, 0x40 };
	/** CLR : clear the window */
	public static byte[] CLEAR = { 0x0C };
	/** US C 0 : cursor off */
	public static byte[] CLEAR_CURSOR = { 0x1F, 0x43, 0x00 };
	/** US MD1 : overwrite mode */
	public static byte[] OVERWRITE = { 0x1F, 0x01 };
	/** US MD2 : vertical scroll mode */
	public static byte[] SCROLL_VERTICAL = { 0x1F, 0x02 };
	/** US MD3 : horizontal scroll mode */
	public static byte[] SCROLL_HORIZONTAL = { 0x1F, 0x03 };
	/** US $ x y : move the cursor, [2] column and [3] row, 1-based */
	public static byte[] MOVE = { 0x1F, 0x24, 0x01, 0x01 };
	/** US LF : cursor up one line */
	public static byte[] UP = { 0x1F, 0x0A };
	/** ESC W n 0 : cancel the window range */
	public static byte[] DELETE_VIEWPORT = { 0x1B, 0x57, 0x01, 0x00 };
	/** ESC W n 1 x1 y1 x2 y2 : set the window range, [4]..[7] corners, 1-based and inclusive */
	public static byte[] CREATE_VIEWPORT = { 0x1B, 0x57, 0x01, 0x01, 0x01, 0x01, 0x14, 0x02 };
	/** US # 1 m : annunciator m on */
	public static byte[] DESCRIPTOR_ON = { 0x1F, 0x23, 0x01, 0x00 };
	/** US # 0 m : annunciator m off, m = 0 all */
	public static byte[] DESCRIPTOR_OFF = { 0x1F, 0x23, 0x00, 0x00 };
	/** US E n : blink, [2] interval in 100 ms */
	public static byte[] BLINK_ON = { 0x1F, 0x45, 0x0A };
	/** US E 0 : blink off */
	public static byte[] BLINK_OFF = { 0x1F, 0x45, 0x00 };
	/** US X 1 : brightness step 1, turns a blanked screen back on */
	public static byte[] BRIGHTNESS1 = { 0x1F, 0x58, 0x01 };
	/** FS & : Kanji mode */
	public static byte[] KANJI_SELECT_MODE = { 0x1C, 0x26 };
	/** FS . : cancel Kanji mode */
	public static byte[] KANJI_RELEASE_MODE = { 0x1C, 0x2E };
	/** FS & : two-byte character mode (GB2312 / Big5) */
	public static byte[] CHINESE_SELECT_MODE = { 0x1C, 0x26 };
	/** FS . : cancel two-byte character mode */
	public static byte[] CHINESE_RELEASE_MODE = { 0x1C, 0x2E };
	/** ESC = 2 : select the customer display */
	public static byte[] SELECT_DISPLAY = { 0x1B, 0x3D, 0x02 };
	/** US ( A 3 0 48 49 m : select display, [7] display number */
	public static byte[] SPECIFY_DISPLAY_NUMBER = { 0x1F, 0x28, 0x41, 0x03, 0x00, 0x30, 0x31, 0x01 };
	/** ESC % 1 : select the user-defined character set */
	public static byte[] DEFINE_GLYPH_SET = { 0x1B, 0x25, 0x01 };
	/** ESC & 1 c1 c2 5 : define 5x7 characters c1..c2, 5 column bytes each follow */
	public static byte[] GLYPH_SET_B = { 0x1B, 0x26, 0x01, 0x20, 0x20, 0x05 };
	/** ESC & 2 c1 c2 8 : define 8x16 characters c1..c2, 16 bytes each follow */
	public static byte[] GLYPH_SET_A = { 0x1B, 0x26, 0x02, 0x20, 0x20, 0x08 };
	/** US r n : reverse display, [2] on/off */
	public static byte[] REVERSE_DISPLAY = { 0x1F, 0x72, 0x00 };

	/* Graphic display (DM-D500), US ( G fn n : [6] parameter */
	/** US ( G fn 0x40 : font, [6] 0 = 8-dot, 1 = 6-dot */
	public static byte[] SPECIFY_FONT = { 0x1F, 0x28, 0x47, 0x02, 0x00, 0x40, 0x00 };
	/** US ( G fn 0x41 : bold, [6] on/off */
	public static byte[] SPECIFY_BOLD_CHAR = { 0x1F, 0x28, 0x47, 0x02, 0x00, 0x41, 0x00 };
	/** US ( G fn 0x42 : reverse, [6] on/off */
	public static byte[] SPECIFY_REVERSE_DISPLAY = { 0x1F, 0x28, 0x47, 0x02, 0x00, 0x42, 0x00 };
	/** US ( G fn 0x43 : line spacing, [6] dots */
	public static byte[] SPECIFY_LINE_SPACING = { 0x1F, 0x28, 0x47, 0x02, 0x00, 0x43, 0x10 };
	/** US ( G fn 0x44 : character size, [6] width and [7] height multipliers */
	public static byte[] SPECIFY_CHAR_SIZE = { 0x1F, 0x28, 0x47, 0x03, 0x00, 0x44, 0x01, 0x01 };
	/** US ( G fn 0x45 m 1 2 : display mode, the mode byte and 01 02 follow */
	public static byte[] SPECIFY_MODE = { 0x1F, 0x28, 0x47, 0x04, 0x00, 0x45 };
	/** US ( F fn 3 : display registered bitmap, [6] number */
	public static byte[] DISPLAY_BITMAP = { 0x1F, 0x28, 0x46, 0x02, 0x00, 0x03, 0x01 };
	/** US ( D fn 6 48 nL nH : move the cursor to dot column [7] */
	public static byte[] GRAPHIC_MOVE_HORIZANTAL = { 0x1F, 0x28, 0x44, 0x04, 0x00, 0x06, 0x30, 0x00, 0x00 };
	/** US ( D fn 6 49 nL nH : move the cursor to dot line [7] */
	public static byte[] GRAPHIC_MOVE_VERTICAL = { 0x1F, 0x28, 0x44, 0x04, 0x00, 0x06, 0x31, 0x00, 0x00 };
	/** US ( D fn 1 : define window; number, mode, unit, x, y, width, height follow */
	public static byte[] DEFINE_WINDOW = { 0x1F, 0x28, 0x44, 0x0D, 0x00, 0x01 };
	/** US ( D fn 2 : cancel window; the number follows */
	public static byte[] DELETE_WINDOW = { 0x1F, 0x28, 0x44, 0x02, 0x00, 0x02 };
	/** US ( D fn 3 : select window; the number and on/off follow */
	public static byte[] SELECT_WINDOW = { 0x1F, 0x28, 0x44, 0x03, 0x00, 0x03 };

	/**
	 * ESC t n and ESC R m per code page index (ByteArray2 CODE* numbers): 437, 850, 858, 860, 863,
	 * 865, 932, 936, 950, 852, 866, 1252, user page 255, user page 254.
	 */
	protected static byte[] ma_bytePage = { 0x00, 0x02, 0x13, 0x03, 0x04, 0x05, 0x01, 0x00, 0x00,
		0x12, 0x11, 0x10, (byte)0xFF, (byte)0xFE };
	protected static byte[] ma_byteInternational = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08, 0x0F,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	/**
	 * Command that selects a code page.
	 * @param iIndex code page index
	 * @return ESC t n ESC R m
	 */
	public static byte[] getCharcterSet(int iIndex)
	{
		if(iIndex < 0 || iIndex >= ma_bytePage.length)
			iIndex = 0;
		byte[] command = { 0x1B, 0x74, ma_bytePage[iIndex], 0x1B, 0x52, ma_byteInternational[iIndex] };
		return command;
	}

	/**
	 * Command for a brightness in percent: step 0 (below 20) blanks the screen (US E 255), steps 1
	 * to 4 set the brightness (US X n).
	 * @param iBrightness 0 to 100
	 */
	public static byte[] getBrightness(int iBrightness)
	{
		int iStep = iBrightness / 20;
		if(iStep > 4) iStep = 4;
		if(iStep <= 0){
			byte[] command = { 0x1F, 0x45, (byte)0xFF };
			return command;
		}
		byte[] command = { 0x1F, 0x58, (byte)iStep };
		return command;
	}

	/**
	 * International characters (JSD International): 863 uses the French set and 865 the
	 * Norwegian set.
	 */
	public static void changeCharacterCode()
	{
		ma_byteInternational[4] = 0x01;
		ma_byteInternational[5] = 0x09;
	}
}
