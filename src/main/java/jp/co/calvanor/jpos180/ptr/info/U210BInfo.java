package jp.co.calvanor.jpos180.ptr.info;

import jpos.POSPrinterConst;

/**
 * プリンタ固有情報を保持するクラス。
 */
public class U210BInfo extends U210Info implements POSPrinterConst {

  // -------------------Constructer-------------------
  protected U210BInfo() {
  }
}
