package jp.co.calvanor.jpos180.ptr.info;

/**
 * 
 * <p>
 * タイトル：MemSwitch.java
 * </p>
 * <p>
 * 説明：メモリスイッチの情報を管理する。
 * </p>
 * 
 */
public class MemSwitch {

	protected byte[] ma_byteSetting = new byte[8];

	//--------------------------------------------------------------------
	// 論　　理:コンストラクタ
	// 引　　数:なし
	// 戻　　値:なし
	// 例外参照:なし
	//--------------------------------------------------------------------
	public MemSwitch() {

		//プライベートメンバを初期化する。
		for (int i = 0; i < ma_byteSetting.length; i++) {

			ma_byteSetting[i] = '2';

		}

		return;
	}

	//--------------------------------------------------------------------
	// 論　　理:メモリスイッチを設定する
	// 引　　数:設定するメモリスイッチNo.、設定値
	// 戻　　値:なし
	// 例外参照:なし
	//--------------------------------------------------------------------
	public void setMemSwitch(int iMemSwNum, boolean bValue) {

		if (bValue) {
			setMemSwitch(iMemSwNum, (byte) '1');
		} else {
			setMemSwitch(iMemSwNum, (byte) '0');
		}

		return;
	}

	//--------------------------------------------------------------------
	// 論　　理:メモリスイッチを設定する
	// 引　　数:設定するメモリスイッチNo.、設定値
	// 戻　　値:なし
	// 例外参照:なし
	//--------------------------------------------------------------------
	public void setMemSwitch(int iMemSwNum, byte byteValue) {

		if ((iMemSwNum > 0) && (iMemSwNum < 9)) {
			ma_byteSetting[(8 - iMemSwNum)] = byteValue;
		}

		return;
	}

	//--------------------------------------------------------------------
	// 論　　理:メモリスイッチを設定する
	// 引　　数:メモリスイッチ設定配列
	// 戻　　値:なし
	// 例外参照:なし
	//--------------------------------------------------------------------
	public void setMemSwitch(byte[] byteSetting) {

		//値がある
		if (byteSetting != null) {
			if (byteSetting.length == 8) {
				ma_byteSetting = byteSetting;
			}
		}

		return;
	}
	
	//--------------------------------------------------------------------
	// 論　　理:メモリスイッチを取得する
	// 引　　数:なし
	// 戻　　値:byte メモリスイッチ設定配列
	// 例外参照:なし
	//--------------------------------------------------------------------
	public byte[] getMemSetting() {
		return ma_byteSetting;
	}
	
	//--------------------------------------------------------------------
	// 論　　理:メモリスイッチを取得する
	// 引　　数:取得するメモリスイッチNo.
	// 戻　　値:メモリスイッチの設定値
	// 例外参照:なし
	//--------------------------------------------------------------------
	public int getMemSwitch(int iMemSwNum){
		
		if (iMemSwNum < 1){
			iMemSwNum = 1;
		}
		if (iMemSwNum > 8){
			iMemSwNum = 8;
		}
		
		return ma_byteSetting[8-iMemSwNum];
		
	}
	
	
}
