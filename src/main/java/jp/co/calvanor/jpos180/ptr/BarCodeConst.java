/*
 * Holds a single shared integer constant, MAX_BARCODE_TYPE, set to 4.
 */
package jp.co.calvanor.jpos180.ptr;

public interface BarCodeConst {
	public static final int MAX_BARCODE_TYPE = 4;
}
