package jp.co.calvanor.jpos180.ptr.info;

/**
 * 漢字印字の制御方式を返すインターフェース
 */
public interface GetKanjiPrintControl {

	/**
	 * GS ! un方式でプリンタ状態とＵＳ方式の漢字印字コントロールデバイス設定に依存する場合
	 */
	public static final int KANJI_PRINT_DEVICE_SETTING =0;

	/**
	 * 片方向ＧＳ ! un方式・ＥＳＣ ~方式の漢字印字コントロールデバイス設定に依存しない場合
	 */
	public static final int KANJI_PRINT_UNI_D = 1;

	/**
	 * 両方向方式・ＧＳ !式
	 */
	public static final int KANJI_PRINT_BI_D = 2;

	/**
	 * 漢字印字制御方式を返す。
	 * 
	 * @return 漢字印字コントロールデバイス
	 */
	public int getKanjiPrintControl();

}
