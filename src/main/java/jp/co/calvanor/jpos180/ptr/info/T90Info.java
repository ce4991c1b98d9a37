package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

/**
 * プリンタ固有情報を保持するクラス。
 */
public class T90Info extends PrinterInfo implements POSPrinterConst {
  private boolean    m_bChangePrinterMode = false;

  // -------------------Constructer-------------------
  protected T90Info() {

    m_iPowerModeSettingType = 1;
    m_bSetPowerMode         = false;
    m_bSupportDLE_DC4       = true;
    m_bSupportMultiLang     = true;

    m_objDevSwitch[0] = new MemSwitch();
    m_objDevSwitch[1] = new MemSwitch();
    m_objDevSwitch[7] = new MemSwitch();
  }

  /**
   * JposEntryの設定値からメモリスイッチ3つを管理用のMemSwitch配列に格納します。
   */
  public void createMemSwitch(JposEntry jenSetting) {

    int iTmp;

    try {
      iTmp = Integer.parseInt((String)jenSetting.getPropertyValue("MemorySwitch"));
    } catch (Exception e) {
      iTmp = 0;
    }

    boolean bTmp;

    bTmp = (iTmp & 0x01) != 0;
    if (m_objMemSwitch[7] == null) {
      m_objMemSwitch[7] = new MemSwitch();
    }
    m_objMemSwitch[7].setMemSwitch(8, bTmp);

    bTmp = (iTmp & 0x02) != 0;
    if (m_objMemSwitch[0] == null) {
      m_objMemSwitch[0] = new MemSwitch();
    }
    m_objMemSwitch[0].setMemSwitch(3, bTmp);

    bTmp = (iTmp & 0x04) != 0;
    if (m_objMemSwitch[7] == null) {
      m_objMemSwitch[7] = new MemSwitch();
    }
    m_objMemSwitch[7].setMemSwitch(7, bTmp);

    m_bSetMemorySwitch = false;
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

      // 用紙サイズ、カラーモードの設定方法を指定
      m_iPaperSizeSettingType = 1;
      m_iColorSettingType     = 1;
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

    if (m_PrinterSetting == null) {
      return;
    }

    // 現状のステータスを取得
    ByteArray baCommand = new ByteArray(PrinterInfo.SELECT);
    baCommand.append("\u001D(E\u0002\u0000\u0006\u0003");

    byte[] abyRet = getGS_PARENTHESIS(objNewComm, baCommand);

    if (abyRet.length != 6) {
      throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
    }

    int iCurrentPaperSize = 80;
    switch (abyRet[4]) {
      case 0x32:
        iCurrentPaperSize = 58;
        break;
      case 0x33:
        iCurrentPaperSize = 60;
        break;
      case 0x36:
        iCurrentPaperSize = 80;
        break;
    }

    if (m_PrinterSetting.m_StationSetting[0].getPaperSize() != iCurrentPaperSize) {
      m_bNeedSetting   = true;
      m_bChangePrinterMode = true;
      m_iPrinterModeSettingType = 1;
    }
  }

  /**
   * プリンタの現在の印字色を確認します。
   * 期待値と不一致の場合は設定変更フラグをONにします。
   * 
   * @param objNewComm 通信オブジェクト
   * @throws JposException
   * @throws CommControlException
   */
  protected void checkColorModeByMemory(IComm objNewComm) throws JposException, CommControlException {

    if (m_PrinterSetting == null) {
      return;
    }

    // 現状のステータスを取得
    ByteArray baCommand = new ByteArray(PrinterInfo.SELECT);
    baCommand.append("\u001D(E\u0002\u0000\u0006t");
  
    byte[] abyRet = getGS_PARENTHESIS(objNewComm, baCommand);
  
    if (abyRet.length != 8 && abyRet.length != 10) {
      throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
    }
  
    boolean bCurrent2Color = false;
    if (abyRet[6] == 0x32) {
      bCurrent2Color = true;
    }
  
    if (m_PrinterSetting.m_StationSetting[0].get2Color() != bCurrent2Color) {
      m_bNeedSetting   = true;
      m_bChangePrinterMode = true;
      m_iPrinterModeSettingType = 1;
    }
  }

  /**
   * プリンタを指定モードで設定するためのコマンドを生成して返します。
   * @return プリンタ設定コマンド
   */
  protected byte[] getChangePrinterModeCommand() {

    byte[] abyRet = new byte[0];

    ByteArray baSetCommand = new ByteArray();

    if (m_bChangePowerMode) {
      // 電源モード設定コマンド
      baSetCommand.append("\u001D(E");
      baSetCommand.append(10);
      baSetCommand.append("\u0000\u0003\u000122222221");

      abyRet = baSetCommand.getBytes();
    }

    if (m_bChangePrinterMode) {

      // 用紙幅設定
      baSetCommand.append("\u001D(E\u0004\u0000\u0005\u0003");
      switch (m_PrinterSetting.m_StationSetting[0].getPaperSize()) {
        case 58:
          baSetCommand.append(2);
          break;
        case 60:
          baSetCommand.append(3);
          break;
        default:
          baSetCommand.append(6);
          break;
      }

      // 印字色設定
      baSetCommand.append("\u0000\u001D(E\u0004\u0000\u0005");
      baSetCommand.append((byte)0x74);
      if (m_PrinterSetting.m_StationSetting[0].get2Color()) {
        baSetCommand.append("\u0002\u0000");
      } else {
        baSetCommand.append("\u0001\u0000");
      }

      abyRet = baSetCommand.getBytes();
    }

    return abyRet;
  }

}
