/*
 * Sets up the base display service for one two-row, twenty-column model. It also supplies, through
 * protected methods marked as overrides, the command bytes for initialization, window deletion and
 * selection, clearing and cursor moves. The constructor only fills inherited capability and
 * geometry fields, and open hands all its work to the base class. Each builder joins prebuilt
 * DisplayCommand arrays with ByteData.jointByte, and clones a template first whenever it writes
 * bytes into it.
 */
package jp.co.calvanor.jpos180.disp;

import jp.co.calvanor.jpos180.disp.util.ByteData;
import jp.co.calvanor.jpos180.disp.util.DisplayCommand;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * DM-D105 モデルクラス
 */
public class DMD105 extends DMDisplayService {    
    /**
     * コンストラクタ
     */
    public DMD105(){
        // The names and the version come from the static constants at the end of the class; as
        // compile-time constants they already hold their values here. The version uses the JavaPOS
        // encoding major×1,000,000 + minor×1,000 + build, so 1008103 reads as 1.8.103.
        m_iDeviceServiceVersion = deviceServiceVersion;
		m_strPhysicalDeviceDescription = physicalDeviceDescription;
		m_strPhysicalDeviceName = physicalDeviceName;
		m_strDeviceServiceDescription =   deviceServiceDescription;

        //ディスプレイの性能に関する設定
        m_iCapPowerReporting = 1;
        m_bCapDescriptors    = false;
        // 437 is also the first entry of the list set next, so the default is one of the
        // advertised sets.
        m_iCharacterSet      = 437;  //デフォルトの文字セット設定
        //文字セットリストの指定
        m_strCharacterSetList  = "437,932,850,852,860,863,866,865,858,999,1252";
        m_iCapBlink          = 1;
        m_bCapBrightness     = true;
        m_iCapCharacterSet   = 10;
        m_bCapHMarquee       = true;
        m_bCapICharWait      = true;
        m_bCapVMarquee       = false;
        m_iFlowControl       = 1;

        //表示デバイスで表示可能な明るさリストの指定
        m_sBrightnesList = new int[5];
        // Five ascending brightness steps, from 0 to 100.
        m_sBrightnesList[0] = 0;
        m_sBrightnesList[1] = 20;
        m_sBrightnesList[2] = 40;
        m_sBrightnesList[3] = 60;
        m_sBrightnesList[4] = 100;

        //デバイスのウィンドウサイズの設定
        m_iDeviceRows        = 2;   // 文字行数
        // Two rows by twenty columns give 40 character cells; the builders below take 0-based x
        // and y inside this grid.
        m_iDeviceColumns     = 20;  // 文字列数
        m_iDeviceWindows     = 4;   // ウィンドウ数
        m_iDeviceDescriptors = 0;   // ディスクリプタの個数

        //グリフパターン取得に関する設定
        m_iGlyphHeight  = 7;  // フォント高さ
        m_iGlyphWidth   = 5;  // フォント幅
        m_iMaxGlyphCount_B = 95;    // 最大グリフ数(1byte文字)
        m_iDefFontSize = 6;    // グリフ1文字のデフォルトデータサイズ(byte)

    }
   
    /**
     * オープン処理を行います
     * 
     * @param devName  デバイスサービス名
     * @param evCb     イベントコールバック
     */
    public synchronized void open( String devName, EventCallbacks evCb) 
                throws JposException {

        super.open( devName , evCb);
    }

    /**
     * 表示デバイスの初期化を行います(オーバーライド)
     */
    protected void initializeDisplay()
        throws JposException {

        byte[] b1 = ByteData.jointByte( DisplayCommand.INIT,
                                       DisplayCommand.SCROLL_VERTICAL );
        byte[] b2 = ByteData.jointByte( b1,DisplayCommand.CLEAR_CURSOR );
        super.m_outputToDisplay.outputSync( b2 );
    }

    /**
     * ウィンドウの削除 コマンドのコマンド配列を生成します(オーバーライド)
     */
    protected byte[] deleteWindowCommand( int windowNo ){
        byte[] ret = new byte[ 0 ];
        // windowNo is not read, so every window gets the same fixed delete bytes, and the
        // DisplayCommand array itself is returned.
        ret = DisplayCommand.DELETE_VIEWPORT;
        return ret;
    }

    /**
     * ウィンドウの選択 コマンドのコマンド配列を生成します(オーバーライド)
     */
    protected byte[] selectWindowCommand
        ( int windowNo,int x,int y,int width,int height )
    {
        byte[] ret = new byte[0];
        // The delete always comes first; for window 0 it is the whole result.
        ret = DisplayCommand.DELETE_VIEWPORT;

        if( windowNo != 0 ){
          // Cloned because bytes 4 to 7 are overwritten; writing into the template itself would
          // change it for every later caller.
          byte[] cmd = DisplayCommand.CREATE_VIEWPORT.clone();
          // Corners are 1-based and inclusive: x=0, y=0, width=20, height=2 gives columns 1 to 20
          // and rows 1 to 2. The byte cast keeps only the low 8 bits, which values on this grid
          // fit in.
          cmd[ 4 ] = (byte) (x+1);
          cmd[ 5 ] = (byte) (y+1);
          cmd[ 6 ] = (byte) (x+width);
          cmd[ 7 ] = (byte) (y+height);
          ret = ByteData.jointByte( ret,cmd );
        }

        return ret;
    }

    /**
     * 全消去 コマンドのコマンド配列を生成します(オーバーライド)
     */
    protected byte[] clearWindowCommand(){
        return DisplayCommand.CLEAR;
    }

    /**
     * カーソル移動 コマンドのコマンド配列を生成します(オーバーライド)
     */
    protected byte[] getWindowCommand
        ( int windowNo,int x,int y,int width,int height )
    {
        byte[] ret = new byte[0];
        // Builds the viewport exactly as selectWindowCommand does and adds SCROLL_VERTICAL after
        // it; the cursor move is appended for every window, window 0 included.
        ret = DisplayCommand.DELETE_VIEWPORT;
        if( windowNo != 0 ){
          byte[] cmd = DisplayCommand.CREATE_VIEWPORT.clone();
          cmd[ 4 ] = (byte) (x+1);
          cmd[ 5 ] = (byte) (y+1);
          cmd[ 6 ] = (byte) (x+width);
          cmd[ 7 ] = (byte) (y+height);
          ret = ByteData.jointByte( ret,cmd );
          ret = ByteData.jointByte
                ( ret , DisplayCommand.SCROLL_VERTICAL );
        }

        // The cursor goes to the window's top-left corner, so x=0, y=1 gives column 1, row 2.
        byte[] ret2 = DisplayCommand.MOVE.clone();
        ret2[ 2 ] = (byte) (x+1);    // x 座標
        ret2[ 3 ] = (byte) (y+1);    // y 座標

        // Example: window 1 at x=0, y=0, size 20×1 gives DELETE_VIEWPORT, CREATE_VIEWPORT with
        // 1,1,20,1, SCROLL_VERTICAL, then MOVE with 1,1.
        return ByteData.jointByte( ret , ret2 );
    }
    
    // デバイスｻｰﾋﾞｽ名
	private static final String deviceServiceDescription = "DM-D105 LineDisplay JavaPOS Service Driver, Copyright(c) SAMPLE CORPORATION 1999-2004";
    // ﾃﾞﾊﾞｲｽｻｰﾋﾞｽﾊﾞｰｼﾞｮﾝ
	private static final int deviceServiceVersion = 1008103;
    // 製品名
	private static final String physicalDeviceDescription = "SAMPLE DM-D105 LineDisplay";
    // 物理的ﾃﾞﾊﾞｲｽ名
	private static final String physicalDeviceName = "DM-D105";
}
