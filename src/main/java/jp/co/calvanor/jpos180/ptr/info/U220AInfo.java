/*
 * Printer-specific information that inherits everything from U220Info and adds nothing.
 */
package jp.co.calvanor.jpos180.ptr.info;

import jpos.POSPrinterConst;

/**
 * プリンタ固有情報を保持するクラス。
 */
public class U220AInfo extends U220Info implements POSPrinterConst {
  /**
   * Protected, so only this package or subclasses can create it.
   */
  protected U220AInfo() {
  }
}
