package jp.co.calvanor.jpos180.comm;

/**
 * プリンタ名の対応情報保持<br>
 */
class USBInfo
{
	// ポート名
	String m_strPortName = null;
	// シリアルナンバー
	String m_strSerialNumber = null;
}
