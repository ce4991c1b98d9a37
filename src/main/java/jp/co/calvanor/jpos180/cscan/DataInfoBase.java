package jp.co.calvanor.jpos180.cscan;

import java.io.ByteArrayOutputStream;

/**
 * 画像データの管理とそれの内容チェック。
 */
public abstract class DataInfoBase {

	/**
	 * Step codes returned by addReceiveData. They share numbers with the result codes below but
	 * are kept in different values.
	 */
	public final static int CHECK_SUCCESS  	= 0;		// データチェック成功
	public final static int CHECK_NEXT	  	= 1;		// 次のデータが必要
	public final static int CHECK_END		= 2;		// 無効(終了)
	public final static int CHECK_ERROR	  	= 3;		// データチェック失敗
	public final static int CHECK_PRE		= 4;		// プレスキャン残容量チェック

	//result
	public final static int CHECK_NODATA	= 0;		// データなし
	public final static int CHECK_COMPLETE	= 1;		// スキャン完成

	public final static int CHECK_E_BADFORMAT		= 101;	// フォーマット異常
	public final static int CHECK_E_NOCHECK			= 102;	// スキャン未実行
	public final static int CHECK_E_CANCEL			= 103;	// スキャンキャンセル
	public final static int CHECK_E_COVEROPEN		= 104;	// カバーオープン
	public final static int CHECK_E_PTRERROR		= 105;	// スキャン失敗
	public final static int CHECK_E_SIZE			= 106;	// 画像サイズの差は大きい場合
	public final static int CHECK_E_COMPRESSION		= 107;	// 圧縮形式の違い
	public final static int CHECK_E_TIMEOUT			= 108;	// タイムアウト

	public final static int CHECK_EX_NOMEMORY		= 109;	// 空き容量不足
	public final static int CHECK_EX_WRITE			= 110;	// ファイルの書き込みに失敗

	/* プレスキャンの結果 */
	public final static int CHECK_PRE_SUCCESS		= 200;	// 成功
	public final static int CHECK_PRE_FAILED		= 201;	// 失敗

	public final static int CHECK_READ  	= -1;			// データ取得済み

	/**
	 * Block types returned by checkDataType. 101 to 103 match CHECK_E_* numbers but are only
	 * compared with one another.
	 */
	protected final static int CHECK_BT_ELSE	= 100;		// 不要なディバイスから送信された
	protected final static int CHECK_BT_FILE    = 101;
	protected final static int CHECK_BT_SIZE	= 102;
	protected final static int CHECK_BT_IMAGE   = 103;

	// データ受信フラグ
	protected boolean m_bReceived = false;
	// チェック結果
	protected int m_iResult = 0;
	// 拡張された結果
	protected int m_iResultEx = 0;
	// データ
	protected ByteArrayOutputStream m_bosImageData;

	/**
	 * 結果を初期化し、画像データ用バッファを確保します。
	 */
	DataInfoBase() {
		m_iResult = CHECK_NODATA;
		// The initial capacity is 64 KiB. The stream grows as image data is appended.
		m_bosImageData = new ByteArrayOutputStream(64 * 1024);
	}

	/**
	 * チェックスキャナ用受信メッセージ判別
	 * @param byData 受信するデータ
	 * @return 受信メッセージタイプ
	 */
	protected abstract int checkDataType(byte[] byData);
	
	/**
	 * ファイル情報ブロックのチェック
	 * @param byData 受信するデータ
	 * @return チェック結果
	 */
	protected abstract int checkFileInfoBlock(byte[] byData);

	/**
	 * サイズ情報ブロックのチェック
	 * @param byData 受信するデータ
	 * @return チェック結果
	 */
	protected abstract int checkSizeInfoBlock(byte[] byData);

	/**
	 * 画像データブロックのチェック
	 * @param byData 受信するデータ
	 * @return チェック結果
	 */
	protected abstract int checkImageDataBlock(byte[] byData);

	/**
	 * ファームから受信した画像データを準備する
	 * @param byImageData 画像データ
	 * @return 受信したデータ判定
	 */
	public synchronized int addReceiveData(byte[] byImageData) {
		int iResult = CHECK_ERROR;
		// Any type other than FILE, SIZE or IMAGE, including CHECK_BT_ELSE, leaves the result at
		// CHECK_ERROR.
		int iDataType = checkDataType(byImageData);
		
		switch (iDataType) {
		case CHECK_BT_FILE:
			iResult = checkFileInfoBlock(byImageData);
			break;
		case CHECK_BT_SIZE:
			iResult = checkSizeInfoBlock(byImageData);
			break;
		case CHECK_BT_IMAGE:
			iResult = checkImageDataBlock(byImageData);
			break;
		default:
			break;
		}
		
		// Only an error marks receipt here. Other outcomes set the flag through setResult.
		if (iResult == CHECK_ERROR) {
			m_bReceived = true;
		}
		return iResult;
	}

	/**
	 * 完成の画像データ取得。
	 *
	 * @return 画像データ
	 *
	 */
	public synchronized byte[] getCheckData() {
		// Returns a copy of the buffered bytes, so later appends do not change it.
		return m_bosImageData.toByteArray();
	}

	/**
	 * すべての受信データをクリアします。
	 */
	public synchronized void deleteData() {
		// Clears all state. reset() empties the buffer but keeps its allocated capacity.
		m_iResult = CHECK_NODATA;
		m_bosImageData.reset();
		m_bReceived = false;
		m_iResultEx = 0;
	}

	/**
	 * データ受信フラグ取得
	 * @return データ受信フラグ
	 */
	public synchronized boolean getReceiveFlag() {
		return m_bReceived;
	}

	/**
	 * 処理結果をセットする
	 * @param iResult 結果コード
	 */
	public synchronized void setResult(int iResult) {
		// Setting any result also raises the received flag read by getReceiveFlag.
		m_iResult = iResult;
		m_bReceived = true;
	}

	/**
	 * スキャン処理の結果を取得する
	 * @return 処理結果
	 */
	public synchronized int getResult() {
		return m_iResult;
	}

	/**
	 * スキャン処理のエラー詳細コードを取得する
	 * @return 詳細コード
	 */
	public synchronized int getResultEx() {
		return m_iResultEx;
	}

}
