package jp.co.calvanor.jpos180.ptr.util;

/**
 * J7600用のエラー管理クラス。<br>
 */
public class J7600PrinterCondition extends J7100PrinterCondition {

}
