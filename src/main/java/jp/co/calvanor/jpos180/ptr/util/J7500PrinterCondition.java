package jp.co.calvanor.jpos180.ptr.util;

/**
 * J7500用のエラー管理クラス。<br>
 */
public class J7500PrinterCondition extends J7000PrinterCondition {

}
