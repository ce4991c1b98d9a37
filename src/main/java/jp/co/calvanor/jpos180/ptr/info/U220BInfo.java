package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * プリンタ固有情報を保持するクラス。
 */
public class U220BInfo extends U220Info implements POSPrinterConst {

  protected boolean    m_bChangePaperSize  = false;

  // -------------------Constructer-------------------
  protected U220BInfo() {
  }

  /**
   * プリンタセッティングをセットします。
   * 
   * @param pstrSetting プリンタセッティング
   */
  public synchronized void setPrinterSetting(PrinterSetting pstrSetting) {

    // セッティングが変更された場合
    if (m_PrinterSetting != pstrSetting) {

      super.setPrinterSetting(pstrSetting);

      // 用紙サイズの設定方法を指定
      m_iPaperSizeSettingType = 1;
      m_bSetPrintMode         = false;
    }
    m_bSetPrinterSetting    = true;
  }

  /**
   * プリンタの現在の用紙モードを確認します。
   * 取得した値が期待値と異なる場合は設定変更フラグをセットします。
   * 現在のサイズを取得するために、ここでプリンタへ要求コマンドを送ります。
   * @param objNewComm 通信オブジェクト
   * @throws JposException
   * @throws CommControlException
   */
  protected void checkPaperSizeModeByMemory(IComm objNewComm) throws JposException, CommControlException {

    // 現状のステータスを取得
    ByteArray baCommand = new ByteArray(PrinterInfo.SELECT);
    baCommand.append("\u001D(E\u0002\u0000\u0006\u0003");

    byte[] abyRet = getGS_PARENTHESIS(objNewComm, baCommand);

    if (abyRet.length != 6) {
      throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
    }

    int iCurrentPaperSize = 76;
    if (abyRet[2] == 0x33 && abyRet[3] == 0x1F) {
      switch (abyRet[4]) {
        case 0x32:
          iCurrentPaperSize = 58;
          break;
        case 0x34:
          iCurrentPaperSize = 70;
          break;
        case 0x35:
          iCurrentPaperSize = 76;
          break;
      }
    }

    if (m_PrinterSetting.m_StationSetting[0].getPaperSize() != iCurrentPaperSize) {
      m_bNeedSetting   = true;
      m_bChangePaperSize   = true;

      m_iPrinterModeSettingType |= 1;
    }
  }

  /**
   * プリンタを指定モードで設定します。
   * 
   * @param objNewComm 通信オブジェクト
   * @throws JposException
   * @throws CommControlException
   */
  protected void changePrinterMode(IComm objNewComm) throws JposException, CommControlException {

    super.changePrinterMode(objNewComm);

    if ((m_iPrinterModeSettingType & 1) != 0) {
      m_bChangePaperSize   = false;
    }
  }

  /**
   * プリンタを指定モードで設定するためのコマンドを生成して返します。
   * @return プリンタ設定コマンド
   */
  protected byte[] getChangePrinterModeCommand() {

    byte[] abyRet = super.getChangePrinterModeCommand();

    ByteArray baSetCommand = new ByteArray(abyRet);
  
    if (m_iPrinterSettingCommand == 1) {
      if (m_bChangePaperSize) {
        // 用紙幅設定コマンド
        baSetCommand.append("\u001D(E\u0004\u0000\u0005\u0003");
        
        switch (m_PrinterSetting.m_StationSetting[0].getPaperSize()) {
          case 76:
            baSetCommand.append(5);
            break;
          case 70:
            baSetCommand.append(4);
            break;
          case 58:
            baSetCommand.append(2);
            break;
          default:
            baSetCommand.append(5);
            break;
        }
        baSetCommand.append("\u0000");
        abyRet = baSetCommand.getBytes();
      }
    }
    
    return abyRet;
  }

}
