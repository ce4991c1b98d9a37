/*
 * Adds two printer-specific event kinds, BATTERY (12) and CERTIF (13), numbered after
 * PrinterInputEvent's last kind (11); the constructors only forward to the parent.
 */
package jp.co.calvanor.jpos180.ptr.util;

public class P60PrinterInputEvent extends PrinterInputEvent {

	public static final int BATTERY = 12;
	
	public static final int CERTIF = 13;

	public P60PrinterInputEvent(Object source, int kind, int newValue, int changeValue){
		super(source, kind, newValue, changeValue);
	}

	public P60PrinterInputEvent(Object source, int kind, int newValue, int changeValue, byte data){
		super(source, kind, newValue, changeValue, data);
	}

	public P60PrinterInputEvent(Object source, int kind, int newValue, int changeValue, byte[] data){
		super(source, kind, newValue, changeValue, data);
	}
	
}
