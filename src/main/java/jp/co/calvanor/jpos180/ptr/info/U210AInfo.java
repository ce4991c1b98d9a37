package jp.co.calvanor.jpos180.ptr.info;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * プリンタ固有情報を保持するクラス。
 */
public class U210AInfo extends PrinterInfo implements POSPrinterConst {

  // -------------------Constructer-------------------
  protected U210AInfo() {
    m_bSupportMultiLang = true;
  }

  /**
   * ROMバージョンから各種対応状況を定義します。
   */
  protected void analyzeRomVersion() {
    if (m_iRomVersion >= 11) {
      m_bSetPowerMode         = false;
      m_iPowerModeSettingType = 2;
    } else {
      m_bSetPowerMode         = true;
      m_iPowerModeSettingType = 0;
    }
  }

  /**
   * プリンタの日本語指定に関するステータスを確認します。
   * @param objNewComm 通信オブジェクト
   * @throws JposException
   * @throws CommControlException
   */
  protected void checkPowerModeByFactory(IComm objNewComm) throws JposException, CommControlException {

    if (m_iKanjiType != 2 && m_iKanjiType != 3) {
      return;
    }
    
    // 現状のステータスを取得
    ByteArray baCommand = new ByteArray(PrinterInfo.SELECT);
    baCommand.append("\u001DI\u0071");

    byte[] abyRet = getGSI(objNewComm, baCommand);

    if (abyRet.length != 3) {
      throw JposExceptionEx.getObject(JposConst.JPOS_E_FAILURE);
    }

    if (abyRet[1] != 0x31) {
      // 期待するモードでないため、設定変更フラグをON
      m_bNeedSetting      = true;
      m_bChangePowerMode  = true;
      m_iPrinterModeSettingType = 2;
    } else {
      m_bChangePowerMode = false;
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
      baSetCommand.append("\u001D(E\u0003\u0000\u0005");
      baSetCommand.append((byte)0x80);
      baSetCommand.append("\u0000");
      abyRet = baSetCommand.getBytes();
    }

    return abyRet;  
  }
}
