/*
 * Builds the byte sequences sent to a check scanner. Each method returns a new array and nothing
 * is kept between calls, since the class has only constants, so calls can come in any order. GS (
 * G and FS g commands start with a three-byte prefix. Next come two length bytes, low byte first,
 * then a function byte and its parameters. ESC commands start with the single ESC byte. Some
 * methods return fixed arrays or an empty array instead of assembling a command.
 */
package jp.co.calvanor.jpos180.cscan;

import jp.co.calvanor.jpos180.util.ByteArray;

/**
 * チェックスキャナ用コマンド生成。
 *
 */
class ChkScnCommand {
	
	/**
	 * The three prefix bytes are followed by a two-byte length (low byte first), a function byte
	 * and its parameters.
	 */
	protected static final byte[] CHK_CMD_GS_G = {0x1D, 0x28, (byte)0x47};
	protected static final byte[] CHK_CMD_FS_g = {0x1C, 0x28, (byte)0x67};
	protected static final byte[] CHK_CMD_ESC = {0x1B};

	/**
	 * Reply byte patterns; each _END form adds a trailing zero byte to the single code.
	 */
	public static final byte[] RES_ACK = {(byte)0x06};
	public static final byte[] RES_ACK_END = {(byte)0x06, (byte)0x00};
	public static final byte[] RES_NAC = {(byte)0x15};
	public static final byte[] RES_CAN = {(byte)0x18};
	public static final byte[] RES_CAN_END = {(byte)0x18, (byte)0x00};
	
	/**
	 * Format codes taken by sendDataFormatCmd: TEXT selects parameter 0x31 and BINARY selects
	 * 0x30.
	 */
	public static final int SEND_DF_TEXT = 1;
	public static final int SEND_DF_BINARY = 2;
	
	public ChkScnCommand() {

	}
	
	/// GS ( G コマンド(PreScanの実行)
	public byte[] preScanCmd() {
		// The length bytes 0x02,0x00 count the function byte 0x43 and the one parameter 0x30.
		ByteArray byCmd = new ByteArray(CHK_CMD_GS_G);
		byCmd.append(new byte[]{0x02, 0x00, 0x43, 0x30});
		return byCmd.getBytes();
	}
	
	/// GS ( G コマンド(Scanの実行)
	public byte[] scanCmd(byte[] byScanInfo, int iCroppingCnt) {
		ByteArray byCmd = new ByteArray(CHK_CMD_GS_G);
		byCmd.append(new byte[]{0x00, 0x00, 0x41, (byte)0xFF, (byte)0xFF, 0x30,
							(byte)0x30});
		// Counts the five bytes after the length field: function 0x41, two count bytes and two
		// parameter bytes. Scan info adds to this below.
		int iDataLen = 5;
		if (iCroppingCnt != 0) {
			// Overwrites the two 0xFF placeholders at indices 6 and 7 with the count, low byte
			// first, and sets the parameter at index 8 to 0x31. Counts above 0xFFFF keep only
			// their low 16 bits, and a count of 0 leaves 0xFF,0xFF and 0x30 in place.
			byCmd.setAt(6, (byte)(iCroppingCnt & 0xFF));
			byCmd.setAt(7, (byte)((iCroppingCnt & 0xff00) >> 8 & 0xff));
			byCmd.setAt(8, (byte)0x31);
		}
		
		if (byScanInfo != null) {
			iDataLen += byScanInfo.length;
			byCmd.append(byScanInfo);
		}
		
		// The length is written last because scan info changes it. For example, a 3-byte scan info
		// gives 5 + 3 = 8, so indices 3 and 4 become 0x08,0x00.
		byCmd.setAt(3, (byte)(iDataLen & 0xFF));
		byCmd.setAt(4, (byte)((iDataLen & 0xff00) >> 8 & 0xff));

		return byCmd.getBytes();
	}

	/// FS g コマンド(読み取りエリア設定)
	public byte[] setReadAreaCmd(int iLeft, int iTop, int iRight, int iBottom) {
		ByteArray byCmd = new ByteArray(CHK_CMD_FS_g);
		// The length field is fixed at 5 here and not computed; function 0x29 selects the read
		// area.
		byCmd.append(new byte[]{0x05, 0x00, 0x29});
		byCmd.append(iLeft);
		byCmd.append(iTop);
		byCmd.append(iRight);
		byCmd.append(iBottom);
		return byCmd.getBytes();
	}

	/// FS g コマンド(切り出しエリア設定)
	public byte[] setCroppingAreaCmd(int iLeft, int iTop, int iRight, 
								int iBottom, int iCroppingNumber) {
		ByteArray byCmd = new ByteArray(CHK_CMD_FS_g);
		// Function 0x39; the cropping number follows the four coordinates.
		byCmd.append(new byte[]{0x06, 0x00, 0x39});
		byCmd.append(iLeft);
		byCmd.append(iTop);
		byCmd.append(iRight);
		byCmd.append(iBottom);
		byCmd.append(iCroppingNumber);

		return byCmd.getBytes();
	}

	/// FS g コマンド(読み取りエリア設定リセット)
	public byte[] resetReadAreaCmd() {
		// Reset is the same read-area command with all four coordinates zero.
		return setReadAreaCmd(0, 0, 0, 0);
	}

	/// FS g コマンド(切り出しエリア設定リセット)
	public byte[] resetCroppingAreaCmd(int iCroppingNumber) {
		ByteArray byCmd = new ByteArray(CHK_CMD_FS_g);
		// Function 0x38 clears the cropping area whose number follows.
		byCmd.append(new byte[]{0x02, 0x00, 0x38});
		byCmd.append(iCroppingNumber);
		return byCmd.getBytes();
	}

	/// FS g コマンド(オリジナル読み取りサイズ設定)
	public byte[] formatCmd(int iImageSize) {
		// Defaults to the horizontal variant.
		return formatCmd(iImageSize, true);
	}

	public byte[] formatCmd(int iImageSize, boolean bHorizontal) {
		ByteArray byCmd = new ByteArray(CHK_CMD_FS_g);
		byCmd.append(new byte[]{0x03, 0x00, 0x32});
		// Size 2 gives 0x31,0x30 when horizontal and 0x30,0x32 when not. Size 3 gives 0x30,0x31
		// and size 4 gives 0x32,0x30. Any other size adds no parameter bytes, so only the function
		// byte follows the length field.
		switch (iImageSize) {
		case 2:
			if (bHorizontal) {
				byCmd.append(0x31);
				byCmd.append(0x30);
			} else {
				byCmd.append(0x30);
				byCmd.append(0x32);
			}
			break;
		case 3:
			byCmd.append(0x30);
			byCmd.append(0x31);
			break;
		case 4:
			byCmd.append(0x32);
			byCmd.append(0x30);
			break;
		}
		return byCmd.getBytes();
	}

	/// FS g コマンド(オリジナル読み取り画質設定。現状、未サポート)
	public byte[] qualityCmd(int iImageQuality) {
		// Returns zero bytes whatever the argument.
		return new byte[0];
	}

	/// FS g コマンド(オリジナル読み取り画質設定)
	public byte[] colorCmd(int iColorMode, byte byImageQuality) {
		ByteArray byCmd = new ByteArray(CHK_CMD_FS_g);
		byte[] byColorCmd = new byte[]{0x05, 0x00, 0x28, 0x30, 0x01,
								(byte)0x31};
		// Index 4 starts at 0x01, so mode 1 and any unlisted mode both send 0x01, while mode 2
		// sends 0x08. The quality byte is appended after the fixed 0x31.
		switch (iColorMode) {
		case 1:
			byColorCmd[4] = 0x01;
			break;
		case 2:
			byColorCmd[4] = 0x08;
			break;
		default:
			break;
		}
		byCmd.append(byColorCmd);

		byCmd.append(byImageQuality);
		return byCmd.getBytes();
	}
	
	/// FS g コマンド(Scan Data列の送信単位を指定)
	public byte[] sendDataFormatCmd(int iFormat) {
		ByteArray byCmd = new ByteArray(CHK_CMD_FS_g);
		byte[] byDataFormatCmd = new byte[]{0x02, 0x00, 0x3C, 0x30};
		// An unlisted format keeps the initial 0x30, the same byte as SEND_DF_BINARY.
		switch (iFormat) {
		case SEND_DF_TEXT:
			byDataFormatCmd[3] = 0x31;
			break;
		case SEND_DF_BINARY:
			byDataFormatCmd[3] = 0x30;
			break;
		default:
			break;
		}
		byCmd.append(byDataFormatCmd);
		return byCmd.getBytes();
	}
	
	/// ESC c コマンド(原稿挿入待受状態)
	public byte[] checkInsertionCmd() {
		ByteArray byCmd = new ByteArray(CHK_CMD_ESC);
		// ESC is followed by the characters "c0" and then the value 4.
		byCmd.append("c0");
		byCmd.append(4);
		return byCmd.getBytes();
	}

	/// ESC f コマンド
	public byte[] checkInsertionWaitCmd(int iLiveTime, int iTime) {
		ByteArray byCmd = new ByteArray(CHK_CMD_ESC);
		byCmd.append("f");
		// Only the low 8 bits of each time are sent, so 300 (0x12C) becomes 0x2C.
		byCmd.append((byte)(iLiveTime & 0xFF));
		byCmd.append((byte)(iTime & 0xFF));
		return byCmd.getBytes();
	}

	/// 未サポート
	public byte[] checkRemovalCmd() {
		return new byte[]{0x0C};
	}

	/// GS ( G コマンド(給紙する／給紙イベント未使用の時のみ使用)
	public byte[] activeSheet(boolean bActive) {
		ByteArray byCmd = new ByteArray(CHK_CMD_GS_G);
		byCmd.append(new byte[]{0x02, 0x00, 0x50});
		// True appends 0x20 and false appends 0x03.
		if (bActive) {
			byCmd.append(0x20);
		} else {
			byCmd.append(0x03);
		}
		return byCmd.getBytes();
	}

	/// スキャン待ちキャンセルコマンド(未サポート)
	public byte[] insertCancelCmd() {
		return new byte[]{0x10, 0x05, 0x03, 0x0C};
	}
	
	/// スキャンモード確認
	public byte[] checkScanModeCmd() {
		ByteArray byCmd = new ByteArray(CHK_CMD_GS_G);
		byCmd.append(new byte[]{0x02, 0x00, 0x20, 0x30});
		return byCmd.getBytes();
	}

	/// GS ( G コマンド(原稿の指定)
	public byte[] selectSlipCmd(boolean bSlip) {
		ByteArray byCmd = new ByteArray(CHK_CMD_GS_G);
		byCmd.append(new byte[]{0x02, 0x00, 0x30});
		// True selects 0x04 and false selects 0x44.
		if (bSlip) {
			byCmd.append(0x04);
		} else {
			byCmd.append(0x44);
		}
		return byCmd.getBytes();
	}

	/// チェックスキャナ用ESC(未サポート)
	public byte[] clearBufferCmd() {
		ByteArray byCmd = new ByteArray(CHK_CMD_ESC);
		byCmd.append(new byte[]{0x64, 0x00});
		return byCmd.getBytes();
	}

	/// FS ( g コマンド(原稿挿入待受状態でも原稿が排出されないように指定値設定)
	public byte[] checkSendDataFormatCmd() {
		ByteArray byCmd = new ByteArray(CHK_CMD_FS_g);
		byCmd.append(new byte[]{0x02, 0x00, 0x64, 0x30});
		return byCmd.getBytes();
	}
	
	/// イメージセーバセットアップ(常に伝票モードにしておく)
	public byte[] setupSlipCmd() {
		ByteArray byCmd = new ByteArray(CHK_CMD_GS_G);
		byCmd.append(new byte[]{0x02, 0x00, 0x54, 0x01});
		return byCmd.getBytes();
	}
	
	/// 未サポート
	public byte[] deviceCapCheck() {
		return new byte[]{0x1D, 0x49, 0x21};
	}

	/// GS ( G コマンド(残容量の取得)
	public byte[] getStorageFreeMemory() {
		ByteArray byCmd = new ByteArray(CHK_CMD_GS_G);
		byCmd.append(new byte[]{0x02, 0x00, 0x47, 0x30});
		return byCmd.getBytes();
	}

}
