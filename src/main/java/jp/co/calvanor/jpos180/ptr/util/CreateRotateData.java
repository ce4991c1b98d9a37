/*
 * Collects the bytes of one rotated page in m_RotateData and raises m_iPageHeight to the longest
 * text line or barcode seen. create converts text through the superclass and measures each line in
 * dots; appendRotateData and appendBarcodeData add commands. getRotateData hands the page out,
 * after which the caller must call flushRotateData once the page is sent, or undoRotateData if
 * sending failed.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

/**
 * 90度回転印字(ページモード)で使用する文字列を実際の印字データに変換するためのクラス。
 * rotatePrintの開始から終了までの文字列、コマンドおよびバーコードをページの内容として保持し、
 * サービスはgetRotateDataで取り出したデータをESC T、ESC W、ESC L … FFの間に置いて送信します。
 * 印字データの作成はCreateTransDataを継承しています。
 * ページの高さ(紙送り方向の大きさ)は、最も長い行のドット数です。
 */
public class CreateRotateData extends CreateTransData
{
	// サービス(ptrパッケージ)から直接設定される値。create時にスーパークラスの値へ写します。
	public int m_iCodePage = 0;				// 表示する文字セット
	/**
	 * At every create, setProperties copies this value into the superclass together with
	 * m_iCodePage and m_bCanCR, so a change takes effect from the next create.
	 */
	public int m_iMapMode = 0;				// 印字座標モード
	public boolean m_bCanCR = false;		// \rや\nが解釈できるか
	public int m_iBaseLineDot = 0;			// 行の先頭からベースラインまでのドット数
	public int m_iNowCharacterSet;			// 現在のキャラクタ文字セット
	public int m_iNowLineChars;				// 現在のフォント種別
	public int m_iNowLineSpace;				// 印字行間
	public int m_iNowCharHigh = 0;			// 現在の垂直方向の文字の大きさ
	public boolean m_bNowLetterQuality;		// TRUE時、印刷品質設定
	/**
	 * This class only raises this value and never lowers or resets it.
	 */
	public int m_iPageHeight = 0;			// ページの紙送り方向の大きさ(ドット)

	protected ByteArray m_RotateData = new ByteArray();	// ページの内容
	/**
	 * Non-null while a page is handed out and neither flushed nor undone; during that time
	 * getRotateData returns this same array instead of taking a new page.
	 */
	protected byte[] m_baSending = null;					// getRotateDataで取り出し、送信中のページの内容
	protected int m_iLineDots = 0;							// 現在の行の長さ(ドット)
	protected int m_iFeedBeforePrint = 0;					// 印字前の紙送り行数
	protected int m_iFeedAfterPrint = 0;					// 印字後の紙送り行数

	/**
	 * 回転印字の情報を管理するインスタンスを生成します。
	 * @param ss 印字位置ごとの設定
	 */
	public CreateRotateData( StationSetting ss )
	{
		super(ss);
	}

	/**
	 * 文字列(ESC|シーケンスを含む)をページの内容に変換して追加します。
	 * @param strArg 印字する文字列
	 * @param bControlChar 2バイト文字のモード切替コマンドを付加するかどうか
	 * @return 追加した印字データ
	 */
	public byte[] create( String strArg, boolean bControlChar )
	{
		setProperties(m_iCodePage, m_iMapMode, m_bCanCR, m_iLineToPaperCut, false);
		byte[] baData = super.create(strArg, bControlChar);
		m_RotateData.append(baData);

		// 行の長さを数える。ESC|シーケンスは大文字で終わり、2Cと4Cは倍幅です。
		int iCharWidth = m_ss.getCharWidth();
		for (int i = 0; i < strArg.length(); i++)
		{
			char c = strArg.charAt(i);
			if (c == '\n')
			{
				// Each new line starts at zero dots and in single width, so a 2C before a newline
				// does not carry over to the next line.
				m_iLineDots = 0;
				iCharWidth = m_ss.getCharWidth();
			}
			else if (strArg.startsWith("\u001b|", i))
			{
				// Scans to the first uppercase letter, which ends the sequence; for ESC|2C the
				// substring is 2C and the width becomes double. Without an uppercase letter, the
				// rest of the string is taken and i jumps to its end.
				int iEnd = i + 2;
				while (iEnd < strArg.length() && !Character.isUpperCase(strArg.charAt(iEnd)))
				{
					iEnd++;
				}
				String strSeq = strArg.substring(i + 2, Math.min(iEnd + 1, strArg.length()));
				if (strSeq.equals("2C") || strSeq.equals("4C"))
				{
					iCharWidth = m_ss.getDoubleCharWidth();
				}
				else if (strSeq.equals("1C") || strSeq.equals("3C") || strSeq.equals("N"))
				{
					iCharWidth = m_ss.getCharWidth();
				}
				i = iEnd;
			}
			else if (c > 31)
			{
				m_iLineDots += iCharWidth;
				if (m_iLineDots > m_iPageHeight)
				{
					m_iPageHeight = m_iLineDots;
				}
			}
		}
		return baData;
	}

	/**
	 * 設定変更コマンドをそのままページの内容に追加します。
	 * @param baCommand コマンド
	 */
	public void appendRotateData( byte[] baCommand )
	{
		m_RotateData.append(baCommand);
	}

	/**
	 * バーコードをページの内容に追加します。ページモードではバーコードが印字位置から上に
	 * 印字されるため、先にその高さ(ベースラインまでを除く)だけ紙送りします。
	 * @param baData バーコード印字コマンド
	 * @param iWidth バーコードの長さ(右余白を含む、ドット)
	 * @param iHeight 文字を含む高さ(ドット)
	 * @param iHeightWithoutText 文字を除く高さ(2次元バーコードは0)
	 * @param iTextPosition 0:下または無し 2:上 8:PDF417
	 */
	public void appendBarcodeData( byte[] baData, int iWidth, int iHeight, int iHeightWithoutText, int iTextPosition )
	{
		// A barcode always starts on a fresh line, so a pending line is ended with LF and both
		// counters are reset.
		if (m_iCursor != 0 || m_iLineDots != 0)
		{
			m_RotateData.append(0x0a);
			m_iCursor = 0;
			m_iLineDots = 0;
		}
		// With text below, iHeightWithoutText 100, iHeight 130 and a baseline of 20, the feed is
		// 80 dots; with text above, it is 110.
		int iFeed = ((iTextPosition == 0 && iHeightWithoutText > 0) ? iHeightWithoutText : iHeight) - m_iBaseLineDot;
		if (iFeed > 0)
		{
			m_RotateData.append(m_ss.m_SetCmd.getUnitFeedCommand(iFeed * m_ss.getVPich()));
		}
		m_RotateData.append(baData);
		m_RotateData.append(0x0a);
		// The barcode length counts toward the page height, just like a text line.
		if (iWidth > m_iPageHeight)
		{
			m_iPageHeight = iWidth;
		}
	}

	public void setFeedBeforePrint( int iLines )
	{
		m_iFeedBeforePrint = iLines;
	}

	public void setFeedAfterPrint( int iLines )
	{
		m_iFeedAfterPrint = iLines;
	}

	public int getFeedBeforePrint()
	{
		return m_iFeedBeforePrint;
	}

	public int getFeedAfterPrint()
	{
		return m_iFeedAfterPrint;
	}

	/**
	 * ページの内容を取り出します。送信が終わるまで(flushRotateDataまたはundoRotateData)保持します。
	 * @return ページの内容
	 */
	public byte[] getRotateData()
	{
		if (m_baSending == null)
		{
			m_baSending = m_RotateData.getBytes();
			m_RotateData = new ByteArray();
		}
		return m_baSending;
	}

	/**
	 * 送信に失敗したとき、取り出したページの内容を戻します。
	 */
	public void undoRotateData()
	{
		if (m_baSending != null)
		{
			// Inserting at 0 puts the unsent page ahead of anything appended since getRotateData,
			// which keeps the original order.
			m_RotateData.insert(0, m_baSending);
			m_baSending = null;
		}
	}

	/**
	 * 送信が終わったページの内容を破棄します。
	 */
	public void flushRotateData()
	{
		// Anything appended after getRotateData stays in m_RotateData for the next page.
		m_baSending = null;
	}
}
