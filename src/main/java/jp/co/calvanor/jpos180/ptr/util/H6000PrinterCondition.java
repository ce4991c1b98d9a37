/*
 * Refines base status decoding: receipt/slip paper end comes from bit 0x0400 alone, and journal
 * paper end is cleared.
 */
package jp.co.calvanor.jpos180.ptr.util;

/**
 * H6000 プリンタの状態管理クラス。
 */
public class H6000PrinterCondition extends BasePrinterCondition {

/**
 * コンストラクタ。
 */
    public H6000PrinterCondition() {
    }


/**
 * エンパワーステータスからの情報を設定します。<br>
 * 　・チェック処理用に使用されます。
 */
    public synchronized void setASB( int iASB ) {
    	super.setASB( iASB );
    	
    	// オーバーライド
    	// ステータス（1-3）ジャーナル用紙エンド有無
    	// ステータス（1-3）レシート/スリップ用紙エンド有無
		if ( (iASB & 0x0400) == 0x0400 ) {
			m_bRecEmpty = true;
		} else {
			m_bRecEmpty = false;
		}
		// Runs after super.setASB, so any journal-empty value the base decoding set is overridden.
		m_bJrnEmpty = false;
	}

}
