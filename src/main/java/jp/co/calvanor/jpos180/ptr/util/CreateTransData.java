package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.POSPrinterConst;

/**
 * バックグラウンド印刷で使用する文字列を実際の印字データに変換するためのクラス。
 * バックグランドモードで文字列を印字するコントロールは、すべてこのクラスのインスタンスを
 * コントロールのクラス内に保持します。
 * 印字データの作成はCreateDataクラスを継承しています。
 */
public class CreateTransData extends CreateData implements ICreateTransData, POSPrinterConst
{
	protected int m_iNowCharacterSet;		//現在のキャラクタ文字セット
	protected int m_iNowLineChars;			//1行の印字可能文字数（拡大設定も含む）
	protected int m_iNowLineSpace;			//印字行間
	protected int m_iNowCharHigh = 0;			// 現在の垂直方向の文字の大きさ
	protected boolean m_bNowLetterQuality;		// TRUE時、印刷品質設定

	protected ByteArray m_TransData = new ByteArray();	// 対象カテゴリ(Station)のバックグランド印刷情報保持用
	protected int m_iSlipSide = 0;						// 上下どちらのスリップテーブルに挿入するかの指定

	/**
	 * Only a flag; this class takes no lock and does nothing else with it.
	 */
	protected boolean m_bLock = false;
	/**
	 * バックグランド情報を管理するインスタンスを生成します。
	 * @param ss 印字位置ごとの設定
	 */
	public CreateTransData(StationSetting ss)
	{
		super(ss);
	}

	/**
	 * データ作成メソッドにバックグラウンド処理中の印字設定を登録します。
	 * @param iCharacterSet 文字セット
	 * @param iLineChars １行の印字可能文字数
	 * @param iLineSpace 印字行間
	 * @param iCharHigh 垂直方向の文字の大きさ
	 * @param bLetterQuality 印刷品質設定
	 */
	public void setTransactionProperties( int iCharacterSet, int iLineChars, int iLineSpace, int iCharHigh, boolean bLetterQuality )
	{
		m_iNowCharacterSet = iCharacterSet;  // 文字セット
		m_iNowLineChars = iLineChars;		// １行の印字可能文字数
		m_iNowLineSpace = iLineSpace;		// 印字行間
		m_iNowCharHigh = iCharHigh;	// 垂直方向の文字の大きさ
		m_bNowLetterQuality = bLetterQuality;	// 印刷品質設定
	}

	/**
	 * バックグラウンド処理中の180度設定の取得
	 */
	public boolean getNowRotate180()
	{
		return m_bNowRotate180;
	}

	/**
	 * バックグランド印字中の現在の文字セットを取得します。
	 * @return 文字セットを返します。
	 */
	public int getNowCharacterSet()
	{
		return m_iNowCharacterSet;
	}

	/**
	 * バックグランド印字時の1行の印字可能文字数を取得します。
	 * @return 1行の印字可能文字数を返します。
	 */
	public int getNowLineChars()
	{
		return m_iNowLineChars;
	}

	/**
	 * バックグランド印字時の印字行間を取得します。
	 * @return 印字行間を返します。
	 */
	public int getNowLineSpace()
	{
		return m_iNowLineSpace;
	}

	/**
	 * バックグランド印字時の垂直方向の文字の大きさを取得します。
	 * @return 垂直方向の文字の大きさを返します。
	 */
	public int getNowCharHigh()
	{
		return m_iNowCharHigh;
	}

	/**
	 * バックグランド印字時の印刷品質設定を取得します。
	 * @return 印刷品質設定を返します。
	 */
	public boolean getNowLetterQuality()
	{
		return m_bNowLetterQuality;
	}

	/**
	 * バックグランド印字用のバイト配列を取得します。
	 * @return 格納しているバイト配列を返します。
	 */
	public byte[] getData()
	{
		return m_TransData.getBytes();
	}

	/**
	 * バックグランド印字用のバイト配列を設定します。
	 * @param arg 設定したい配列
	 */
	public void setData( byte[] arg )
	{
		// Every setData overload appends. Data accumulates in m_TransData, and nothing in this
		// class clears it.
		m_TransData.append(arg);
	}

	/**
	 * バックグランド印字用のバイト型情報を設定します。
	 * @param arg 設定したい値
	 */
	public void setData(byte arg)
	{
		m_TransData.append(arg);
	}

	/**
	 * バックグランド印字用のバイト型情報を設定します。
	 * @param arg 設定したい値
	 */
	public void setData(int arg)
	{
		m_TransData.append(arg);
	}

	public void setData(ByteArray arg)
	{
		m_TransData.append(arg);
	}

	/**
	 * バックグランド印字用のバイト型情報を設定します。
	 * @param arg 設定したい値
	 */
	public void setData(String arg)
	{
		m_TransData.append(arg);
	}

	/**
	 * 挿入するスリップテーブルを指定します。
	 * 0を指定した場合は1とします。
	 * @param arg 設定したい値
	 */
	public void setSlipSide( int arg )
	{
		// 0 is stored as 1, so after any call the side is never 0; before the first call it is 0.
		m_iSlipSide = ((arg == 0) ? 1 : arg);
	}

	/**
	 * スリップテーブルの設定を返します。
	 * @return スリップテーブルの設定値を返します。
	 */
	public int getSlipSide( )
	{
		return m_iSlipSide;
	}

	/**
	 * スリップテーブルにデータを挿入可能かチェックします。
	 * @param iSlipSide チェックするスリップテーブル
	 * @return　チェックの結果
	 */
	public boolean checkSlipSide( int iSlipSide )
	{
		// A stored side of 2 accepts only 2, and a stored 1 accepts anything but 2. Any other
		// stored value, including the initial 0, accepts every side.
		boolean bCheck = true;
		if (m_iSlipSide == 2 && iSlipSide != 2)
		{
			// バックグランド情報を設定するスリップテーブルが下でチェックするテーブルが上の場合
			bCheck = false;
		}
		else if (m_iSlipSide == 1 && iSlipSide == 2 )
		{
			// バックグランド情報を設定するスリップテーブルが上でチェックするテーブルが下の場合
			bCheck = false;
		}
		return bCheck;
	}

	/**
	 * バックグラウンド印刷情報の同期取得用ロックの有無
	 */
	public boolean getLock()
	{
		return m_bLock;
	}

	/**
	 * バックグラウンド印刷情報の同期取得用ロックのセット
	 * @param arg ロックするか否か
	 */
	public void setLock( boolean arg )
	{
		m_bLock = arg;
	}

}
