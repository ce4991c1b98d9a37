package jp.co.calvanor.jpos180.cscan;

import java.util.Vector;

/**
 * チェック画像データキュー
 * 
 */
public class ImageDataQueue {
	
	/**
	 * Holds CSQueueDataStruct entries. Every access goes through synchronized methods.
	 */
	protected Vector m_vDataList;	// 画像データ
	
	/**
	 * 初期化、データキュー用メモリを確保する。
	 */
	public ImageDataQueue() {
		m_vDataList = new Vector();
	}
	
	/**
	 * データキューへ画像データを追加する。
	 * @param byData 画像データ
	 * @param iFileIndex ファイルインデックス
	 * @param strFileID ファイルID
	 * @param strImageTagData 画像データタグ
	 */
	public synchronized void add(byte[] byData, int iFileIndex, 
			String strFileID, String strImageTagData) {
		CSQueueDataStruct qdsData = new CSQueueDataStruct();
		// The array is stored as given, not copied, so the caller's later changes show in the
		// queue.
		qdsData.byData = byData;
		qdsData.iFileIndex = iFileIndex;
		qdsData.strFileID = strFileID;
		qdsData.strImageTagData = strImageTagData;
		m_vDataList.addElement(qdsData);
	}
	
	/**
	 * データキューにおいて指定のインデックスの画像データを削除する。
	 * @param iIndex インデックス
	 */
	public synchronized void removeAt(int iIndex) {
		// Indexes past the end are ignored. A negative index reaches removeElementAt, which throws
		// ArrayIndexOutOfBoundsException.
		if (m_vDataList.size() <= iIndex) {
			return;
		}
		m_vDataList.removeElementAt(iIndex);
	}
	
	/**
	 * キューの中の全ての画像データを削除する。
	 */
	public synchronized void removeAll() {
		m_vDataList.removeAllElements();
	}
	
	/**
	 * キューの中の画像データのサイズを取得する。
	 * @return 画像データサイズ
	 */
	public synchronized int getSize() {
		return m_vDataList.size();
	}
	
	/**
	 * 指定のインデックスの画像データを取得する。
	 * @param iIndex インデックス
	 * @return 画像データ
	 */
	public synchronized byte[] getData(int iIndex) {
		if (m_vDataList.size() <= iIndex) {
			// A missing entry yields an empty array rather than null.
			return new byte[0];			
		}
		CSQueueDataStruct qdsData = (CSQueueDataStruct)
									m_vDataList.elementAt(iIndex);
		return qdsData.byData;
	}
	
	/**
	 * 指定のインデックスの画像データのファイルインデックスを取得する。
	 * @param iIndex インデックス
	 * @return 画像データのファイルインデックス
	 */
	public synchronized int getFileIndex(int iIndex) {
		if (m_vDataList.size() <= iIndex) {
			// 0 is returned for a missing entry, so it cannot be told apart from a stored index 0.
			return 0;
		}
		CSQueueDataStruct qdsData = (CSQueueDataStruct)
									m_vDataList.elementAt(iIndex);
		return qdsData.iFileIndex;
	}
	
	/**
	 * 指定のインデックスの画像データのファイルIDを取得する。
	 * @param iIndex インデックス
	 * @return 画像データのファイルID
	 */
	public synchronized String getFileID(int iIndex) {
		if (m_vDataList.size() <= iIndex) {
			// A missing entry yields an empty string.
			return "";
		}
		CSQueueDataStruct qdsData = (CSQueueDataStruct)
									m_vDataList.elementAt(iIndex);
		return qdsData.strFileID;
	}
	
	/**
	 * 指定のインデックスの画像データのタグを取得する。
	 * @param iIndex インデックス
	 * @return 画像データのタグ
	 */
	public synchronized String getImageTagData(int iIndex) {
		if (m_vDataList.size() <= iIndex) {
			return "";
		}
		CSQueueDataStruct qdsData = (CSQueueDataStruct)
									m_vDataList.elementAt(iIndex);
		return qdsData.strImageTagData;
	}
	
	/**
	 * キューが空かどうかを判断する。
	 * @return 空かどうかの状態
	 */
	public synchronized boolean isEmpty() {
		return (m_vDataList.size() == 0);
	}
}
