/*
 * Declares vendor-specific property key strings on top of the keys inherited from JposKeyConst.
 * They are grouped as common, communication, device, per-setting, display, MSR, keylock, FileIO
 * and check scanner keys. As interface fields, every constant is implicitly public static final,
 * and each compile-time String constant is copied into the classes that use it when they compile,
 * so changing a value means rebuilding those classes. VAL_EPSONENCODESTRING is the prefix that
 * ByteArray2.EpsonCodePageString tests for. ByteArray2.setCodePageStringBlank254 and
 * setCodePageStringBlank255 build an Epson encoder only for names that pass that test.
 */
package jp.co.calvanor.jpos180.util;

/*
 * 仕様外（Epson独自）のKey Constant 定義
 */
public interface EpsonKeyConst extends JposKeyConst {
	/**
	 * 共通プロパティのキー
	 */
	// 製品名
	public final String VAL_DEVDESC					= "DeviceDesc";
	// デバイス接続チェックの有効/無効
	public final String VAL_CHKDE					= "CheckDeviceEnabled";
	// トレースの出力先
	public final String VAL_TRACE					= "Trace";
	// ポート名
	public final String VAL_PORTNAME				= "PortName";
	
	/**
	 * 通信属性プロパティのキー
	 */
	// 送信速度
	public final String VAL_BPS						= "BaudRate";
	// データサイズ
	public final String VAL_DATA					= "DataLen";
	// ストップビット
	public final String VAL_STOP					= "StopBit";
	// パリティ
	public final String VAL_PARITY					= "Parity";
	// フロー制御
	public final String VAL_FLOW					= "FlowControl";
	// ステータスの自動送信間隔時間
	public final String VAL_STATUSINTERVAL	        = "StatusIntervalTime";
	// リトライ時の待ち時間
	public final String VAL_RETRYWAIT				= "RetryTime";
	// ACK/NAKのタイムアウト時間(msec)
	public final String VAL_TIMEOUT					= "TimeoutTime";
	// 有線LANのACK/NAKのタイムアウト時間(msec)
	public final String VAL_ENETTIMEOUT				= "EthernetTimeoutTime";
	// Response timeout for UDP ethernet
	public final String VAL_ENETUDPTIMEOUT			= "EthernetUDPTimeout";
	// 出力長
	public final String VAL_OUTPUTLEN				= "OutputLength";
	// VAL_TCPSOCKETタイトルは、(TCPソケット)のポートNoを取得する。
	public final String VAL_TCPSOCKET				= "TcpSocketPort";
	// 受信タイムアウト時間
	public final String VAL_RECEIVETIMEOUT			= "ReceiveTimeout";
	// VAL_UDPSOCKETタイトルは、(UDPソケット)のポートNoを取得する。
	public final String VAL_UDPSOCKET				= "UdpSocketPort";
	// 有線LANの Pingの再送回数
	public final String VAL_ENETPINGRETRY			= "EthernetPingRetry";
	// Add value for detecting line-off status.
	public final String VAL_ENETOFFLINECOUNT	    = "EthernetOfflineCount";
	// 有線LANのオフ回数
	public final String VAL_ENETOFFCOUNT	  		= "EthernetOffCount";
	// Wait time after power on until serial I/O power is on
	public final String VAL_SERIALPOWERWAIT			= "SerialPowerWait";
	// Response timeout for Initialize function.
	public final String VAL_INITRESPONSEWAIT		= "InitializeResponseWait";

	/**
	 * デバイス別プロパティのキー
	 */
	// オンパルス
	public final String VAL_ONTIME		= "PulseONTime";
	// オフパルス
	public final String VAL_OFFTIME		= "PulseOFFTime";
	// ドロワーキックピン出力
	public final String VAL_PINNO		= "PinNO";
	// 開放状態
	public final String VAL_CSPHASE		= "ClosedStatusPhase";
	// ヘッダ
	public final String VAL_HEAD		= "Head";
	// ターミネータ
	public final String VAL_TERM		= "Term";
	// SymbologyID
	public final String VAL_SYMBL		= "SymbologyID";
	// シンボロジ名
	public final String VAL_UPCA		= "UPCA";
	/**
	 * Symbology keys are plain case-sensitive strings. Most are all capitals, but VAL_CODABAR is
	 * "Codabar", so the text "CODABAR" is not equal to it under String.equals.
	 */
	public final String VAL_UPCE		= "UPCE";
	public final String VAL_EAN8		= "EAN8";
	public final String VAL_EAN13		= "EAN13";
	public final String VAL_EAN128		= "EAN128";
	public final String VAL_CODABAR		= "Codabar";
	/**
	 * VAL_TF and VAL_ITF are separate keys whose values differ by one leading letter, so only an
	 * exact comparison tells them apart.
	 */
	public final String VAL_TF			= "TF";
	public final String VAL_ITF			= "ITF";
	public final String VAL_CODE39		= "CODE39";
	public final String VAL_CODE93		= "CODE93";
	public final String VAL_CODE128		= "CODE128";
	public final String VAL_UPCD3		= "UPCD3";
	// データレングスが伝送時に存在
	public final String VAL_DATALENGTHPRESENT		= "DataLengthPresent";
	// 伝送時に改行
	public final String VAL_LINEHIGHONTRANSMISSION	= "LineHighOnTransmission";
	// SymbologyIDが伝送時に存在
	public final String VAL_SYMBOLOGYIDPRESENT		= "SymbologyIDPresent";
	// LRCが有効になるようにする
	public final String VAL_LRCENABLED				= "LRCEnabled";
	// LRCをSecondByteとして計算する
	public final String VAL_LRCONSECONDBYTE			= "LRCOnSecondByte";
	// ポジション数を取得する
	public final String VAL_POSCNT					= "PositionCount";
	// ポジション情報を取得する
	public final String VAL_POSMAP					= "PositionMap";

	/**
	 * 個別設定プロパティのキー
	 */
	// ROMのバージョンを取得
	public final String VAL_ROMVERSION				= "RomVersion";
	// 入力待ち時間
	public final String VAL_INPUTWAIT				= "InputWait";
	// u375ドラバー コマパティブル 
	public final String VAL_U375COMPATIBLE			= "U375Compatible";
	// リバース排出
	public final String VAL_REVERSEEJECT			= "ReverseEject";
	// 中国語
	public final String VAL_CHINESE					= "Chinese";
	// 国際版
	public final String VAL_INTERNATIONAL			= "International";
	// UDP socket proxy server を指定する;
	public final String VAL_PROXYSERVER				= "ProxyServer";
	// UDP socket proxy の ポートナンバへを指定する;
	public final String VAL_PROXYPORT				= "ProxyPort";
	// UserName for authentication;
	public final String VAL_USENAME					= "UserName";
	// Password for authentication;
	public final String VAL_PASSWORD				= "Password";
	// 用紙サイズ
	public final String VAL_PAPERSIZE				= "PaperSize";
	// 2色印刷
	public final String VAL_2COLOR					= "TwoColor";
	// バッファサイズ
	public final String VAL_PENDINGSIZE				= "BufferSize";
	// スムージング
	public final String VAL_SMOOTH					= "Smooth";
	// 新イメージ処理を使用する
	public final String VAL_USEDGSL					= "UsedNewImage";
	// LQ切り替え
	public final String VAL_CHANGELQ				= "ChangeLQ";
	// ラスタ長
	public final String VAL_RASTERLEN				= "RasterLength";
	// レシートの桁数拡張
	public final String VAL_RECMORECOLUMNS			= "RecMoreColumns";
	// スリップの桁数拡張
	public final String VAL_SLPMORECOLUMNS			= "SlpMoreColumns";
	// ページモード拡張
	public final String VAL_PAGEMODEEXT				= "PageModeExt";
	// 画像印刷時にJAIを使うかどうかを表すプロパティ
	public final String VAL_USEDJAI					= "UsedJAI";
	// NVRAMを使うかどうかのフラッグ;
	public final String VAL_USEDNVRAM				= "UsedNVRAM";
	// 解析レベル
	public final String VAL_ANALYSISLEVEL			= "AnalysisLevel";
	// MaxiCodeの長さ
	public final String VAL_MAXILENGTH				= "MaxiLength";
	// 無通信時の自動電源OFF時間;
	public final String VAL_AUTOPOWEROFF				= "AutoPowerOff";
	// ピーラーの有無
	public final String VAL_HAVEPEELER				= "HavePeeler";
	// ブラックマークの使用
	public final String VAL_USEBM					= "UseBlackMark";
	// 2バイト文字の印字に関するドライバーの設定
	public final String VAL_KANJIPRINT				= "SetUpTwoByteCharacter";
	// DrawBarcodeコマンドを利用する際のFSa0で使用する文字列
	public final String VAL_FSPARAM				= "FSa0Param";
	// 応答時間
	public final String VAL_RESTIME				= "ResponseTime";
	// ERROR出力時のバイナリ／文字列
	public final String VAL_ERROROPTION				= "ErrorOption";
	// MICR関連の値
	public final String VAL_MICRTYPE				= "MICRType";
	// チェックディジットを検証する
	public final String VAL_VERIFYCD				= "VerifyCheckDigit";
	// 1.5互換
	public final String VAL_15COMPATIBLE			= "15Compatible";

	/*
	 * Display用プロパティキーの定義
	 */
	// キャラクタモード
	public final String VAL_CHARMODE		= "CharacterMode";
	// 接続タイプ
	public final String VAL_CONNECTTYPE		= "ConnectionType";
	// 2バイト文字のキャラクタット
	public final String VAL_TWOBYTES	= "TwoByteCharacter";

	/*
	 * MSR用プロパティキーの定義
	 */
	// MSR情報
	public final String VAL_MSRINFO			= "MSRInfo";
	// MSRタイムアウト
	public final String VAL_MSRTIMEOUT		= "MSRTimeout";

	/*
	 * Keylock用プロパティキーの定義
	 */
	// キーロック情報
	public final String VAL_KEYLOCKINFO		= "KeylockInfo";
	// キーボードタイプ
	public final String VAL_KEYBOARDTYPE	= "KeyboardType";

	/*
	 * FileIO用プロパティキーの定義
	 */
	// ドライブ名はオープンFileIO時に使われる。
	public final String VAL_DRIVENAME		= "DriveName";
	// バイナリ読み込み
	public final String VAL_READBINARY		= "ReadBinary";
	// Data Receive 時にタイムアウトを設定可能。
	public final String VAL_READTIMEOUT		= "ReadTimeout";
	// ファイル処理を行う際の作業ディレクトリ
	public final String VAL_STORAGEDIR		= "StorageDirectory";

	/*
	 * CheckScanner用プロパティキーの定義
	 */
	// スキャナーデバイスのイメージのポワイトさを示す合成輝度
	public final String VAL_THRESHOLD					= "Threshold";
	// スキャナーデバイスのイメージの白黒の中間部分の判断する輝度の最低ユニットの基準
	public final String VAL_BLACKTHRESHOLD				= "BlackThreshold";
	// スキャナーデバイスのイメージの白黒の中間部分の判断する輝度の最高ユニットの基準				
	public final String VAL_WHITETHRESHOLD				= "WhiteThreshold";
	// モノクロJPEG圧縮
	public final String VAL_JPEGCOMPRESSMONO			= "JPEGCompressMono";
	// グレースケールJPEG圧縮
	public final String VAL_JPEGCOMPRESSGRAYSCALE		= "JPEGCompressGrayScale";

	/**
	 * The page 254 and page 255 keys differ only in their digits. In ByteArray2, the CODE_BLANK254
	 * and CODE_BLANK255 slots of the static code page table get a name only through
	 * setCodePageStringBlank254 and setCodePageStringBlank255.
	 */
	public final String VAL_P254USECODE					= "Page254UseCode";
	/**
	 * ByteArray2 keeps its page 255 name and encoder in static fields, so the latest
	 * setCodePageStringBlank255 call changes the encoding for every instance whose m_CodePage is
	 * CODE_BLANK255.
	 */
	public final String VAL_P255USECODE					= "Page255UseCode";
	// Epsonエンコーダを示すコードページ名の接頭辞
	public final String VAL_EPSONENCODESTRING	        = "Epson";

	/**
	 * A constant declared here with the same name as one in JposKeyConst hides it for code that
	 * reaches it through EpsonKeyConst. The compiler does not stop two keys from sharing a value,
	 * so each new key needs a name and a value used in neither interface.
	 */
	public final String VAL_MEMORYSWITCH	        = "MemorySwitch";
}
