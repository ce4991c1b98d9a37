package jp.co.calvanor.jpos180.ptr.util;

/**
イメージデータを保持するクラス
*/
public class ImageData {

	/*! データタイプ */
	public int m_iBitmapType = 0;
	
	/*! 幅 */
	public int m_iWidth = 0;
	/*! 高さ */
	public int m_iHeight = 0;
	/*! 横倍率 */
	public int m_iwScale = 0;
	/*! 縦倍率 */
	public int m_ihScale = 0;
	/*! 実行コマンド作成用（1行辺りのドット数） */
	public int	m_iLineDot = 0;		
	/*! 実行コマンド作成用（最終行のドット数） */
	public int	m_iLastLineDot = 0;	

	/*! モノクロ時の Primary Data */
	public byte[][] m_baPrimaryData = null;
	
	/*!モノクロ時の Custom1 Data 
	（Custom1 Data が存在しない場合 NULL） */
	public byte[][] m_baCustom1Data = null;


	/*! イメージコマンド */
	public Object m_ImageCommand = null;

	/**
	 * Both command arrays start empty rather than null, so their length can be read without a null
	 * check.
	 */
	public byte[] m_baPrintCommand = new byte[0];
	public byte[] m_baSetCommand = new byte[0];

	/*! ESC/POS 00 フラグ */
	public boolean m_bLetterQuality = false;	// true:  ESC/POS 01 
												// false: ESC/POS 00 
	/*! 作成時に使用されたファイル名 */
	public String m_strFileName = "";

	/*! その他の情報 */
	public String m_strOtherInfo = "";
}
