/*
 * Extends the base command builder so that several commands depend on a mode number set through
 * setCurrentMode. In mode 0, activeSheet, checkInsertionCmd, checkInsertionWaitCmd and
 * insertCancelCmd return the base class bytes. Any other mode switches them to GS ( G forms, or to
 * nothing for the wait command. The mode must be set before building these commands, because each
 * call reads it.
 */
package jp.co.calvanor.jpos180.cscan;

import jp.co.calvanor.jpos180.util.ByteArray;

/**
 * チェックスキャナ用コマンド生成。
 *
 */
class ChkScnCommandForPhotoID extends ChkScnCommand {

	/**
	 * Starts at 0, which selects the base class behaviour in every overridden method.
	 */
	protected int m_iCurrentMode;

	public ChkScnCommandForPhotoID() {
		m_iCurrentMode = 0;
	}
	
	/// FS g コマンド(オリジナル読み取り画質設定)
	public byte[] colorCmd(int iColorMode, byte byImageQuality, boolean bJudge) {
		// With bJudge false the base command is returned unchanged. With true, the only difference
		// is the last fixed byte, 0x32 instead of 0x31.
		if (bJudge == false) {
			return super.colorCmd(iColorMode, byImageQuality);
		}
		
		ByteArray byCmd = new ByteArray(CHK_CMD_FS_g);
		byte[] byColorCmd = new byte[]{0x05, 0x00, 0x28, 0x30, 0x01,
								(byte)0x31};	// 通常は0x31、判別書類は0x32
		if (bJudge == true) {
			byColorCmd[5] = 0x32;
		}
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
	
	/// GS ( G コマンド(給紙する／給紙イベント未使用の時のみ使用)
	public byte[] activeSheet(boolean bActive) {
		if (m_iCurrentMode == 0) {
			return super.activeSheet(bActive);
		}
		ByteArray byCmd = new ByteArray(CHK_CMD_GS_G);
		byCmd.append(new byte[]{0x02, 0x00, 0x50});
		if (bActive) {
			// Outside mode 0, an active request sends 0x10 where the base class sends 0x20.
			byCmd.append(0x10);
		} else {
			byCmd.append(0x03);
		}
		return byCmd.getBytes();		
	}
	
	
	/// FS g コマンド(スキャナモード設定)
	public byte[] setImageScannerCmd() {
		ByteArray byCmd = new ByteArray(CHK_CMD_FS_g);
		byCmd.append(new byte[]{0x02, 0x00, 0x20});
		// Only mode 1 gives 0x31; mode 0 and every other mode give 0x30.
		if (m_iCurrentMode == 1) {
			byCmd.append(0x31);
		} else {
			byCmd.append(0x30);
		}
		return byCmd.getBytes();
	}
	
	
	/// 原稿挿入待受状態(モード0以外はGS ( G コマンド)
	public byte[] checkInsertionCmd() {
		if (m_iCurrentMode == 0) {
			return super.checkInsertionCmd(); 
		}
		ByteArray byCmd = new ByteArray(CHK_CMD_GS_G);
		byCmd.append(new byte[]{0x02, 0x00, 0x53, 0x30});
		return byCmd.getBytes();
	}
	
	
	/// ESC f コマンド(モード0以外は送信しない)
	public byte[] checkInsertionWaitCmd(int iLiveTime, int iTime) {
		if (m_iCurrentMode == 0) {
			return super.checkInsertionWaitCmd(iLiveTime, iTime);
		}
		// Outside mode 0 no ESC f bytes are produced.
		return new byte[0];
	}
	
	/// GS ( G コマンド(カード処理終了)
	public byte[] cardEndCmd() {
		ByteArray byCmd = new ByteArray(CHK_CMD_GS_G);
		byCmd.append(new byte[]{0x02, 0x00, 0x55, 0x30});
		return byCmd.getBytes();
	}
	
	
	/// スキャン待ちキャンセルコマンド
	public byte[] insertCancelCmd() {
		if (m_iCurrentMode == 0) {
			return super.insertCancelCmd();
		}
		// Outside mode 0 the cancel sequence is the prefix 0x10,0x05,0x03 followed by the whole
		// card-end command, instead of the base class's trailing 0x0C.
		ByteArray byCmd = new ByteArray();
		byte[] byCmdPrefix = new byte[]{0x10, 0x05, 0x03};
		byte[] byCmdAppend = cardEndCmd();
		
		byCmd.append(byCmdPrefix);
		byCmd.append(byCmdAppend);
		
		return byCmd.getBytes();
	}
	
	/// DLE DC4 8コマンド
	public byte[] DLEDC48Cmd() {
		return new byte[]{0x10, 0x14, 0x08, 0x01, 0x03, 0x14, 0x01, 0x06,
		 	0x02, 0x08};
	}
	
	
	public void setCurrentMode(int iCurMode) {
		m_iCurrentMode = iCurMode;
	}

}
