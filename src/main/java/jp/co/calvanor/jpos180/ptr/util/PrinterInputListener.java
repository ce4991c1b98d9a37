/*
 * Callback interface through which parsed printer input events are delivered.
 */
package jp.co.calvanor.jpos180.ptr.util;

import java.util.EventListener;

public interface PrinterInputListener extends java.util.EventListener {
    public void dataUpdate(PrinterInputEvent pieWork);
}
