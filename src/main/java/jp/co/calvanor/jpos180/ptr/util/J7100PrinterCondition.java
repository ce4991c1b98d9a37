package jp.co.calvanor.jpos180.ptr.util;

/**
 * J7100用のエラー管理クラス。<br>
 */
public class J7100PrinterCondition extends J7000PrinterCondition {

}
