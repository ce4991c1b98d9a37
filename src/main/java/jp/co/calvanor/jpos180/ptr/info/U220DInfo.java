/*
 * Printer-specific information that reuses U220BInfo's paper-width check and mode-change command
 * unchanged.
 */
package jp.co.calvanor.jpos180.ptr.info;

import jpos.POSPrinterConst;

/**
 * プリンタ固有情報を保持するクラス。
 */
public class U220DInfo extends U220BInfo implements POSPrinterConst {
  /**
   * Protected, so only this package or subclasses can create it.
   */
  protected U220DInfo() {
  }
}
