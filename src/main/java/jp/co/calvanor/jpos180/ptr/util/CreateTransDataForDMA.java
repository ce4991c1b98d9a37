/*
 * Extends the background-print data holder with the largest DMA queue size recorded for it.
 */
package jp.co.calvanor.jpos180.ptr.util;

/**
 * DMA印字のデータがバックグラウンドに存在するかを知るためのクラスです。
 *
 */
public class CreateTransDataForDMA extends CreateTransData
{

	/**
	 * Only ever grows. Calls with 3, 5 and then 2 leave it at 5.
	 */
	protected int m_iDMATransSize = 0;

	/**
	 * バックグランド情報を管理するインスタンスを生成します。
	 * @param ss 印字位置ごとの設定
	 */
	public CreateTransDataForDMA(StationSetting ss)
	{
		super(ss);
	}

	/** 
	 * バックグラウンド情報にDMA印字のデータが存在することを記録します。
	 * @param iSize 現在のDMAキューのサイズ
	 */ 
	public void setDMATransSize(int iSize)
	{
		// 既存の値よりキューサイズの方が大きい場合
		if(m_iDMATransSize < iSize)
			// 最大のキューのサイズを記憶
			m_iDMATransSize = iSize;
	}

	/**
	 * バックグラウンド情報に存在するDMA印字のキューの最大値を返します。
	 */
	public int getDMATransSize()
	{
		return m_iDMATransSize;
	}
}
