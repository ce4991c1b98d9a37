/*
 * Event carrying data parsed from printer input: a kind code, two int values and a payload that is
 * either a single byte or a byte array, depending on the constructor.
 */
package jp.co.calvanor.jpos180.ptr.util;

import java.util.EventObject;

public class PrinterInputEvent extends java.util.EventObject {

    private int m_iKind;
    private int m_iNewValue;
    private int m_iChangeValue;
    /**
     * Only one of these two payload fields is set per event; the other keeps its default of 0 or
     * null.
     */
    private byte m_byteData1;
    private byte[] ma_byteData2;
    
    //Event kinds
    public static final int INPUT = 0;
    public static final int ASB = 1;
    public static final int MICR = 2;
    public static final int EJ = 3;
    public static final int INKASB = 4;
    public static final int EXTASB = 5;
    public static final int GS = 6;
    public static final int POWER = 7;
    public static final int GS_PARENTHESIS = 8;
	public static final int ECC1 = 9;
	public static final int ECC2 = 10;
	public static final int GSI_3D = 11;
	
    //Input results
    public static final int INPUT_SUCCESS = 0;
    public static final int INPUT_FAILED = 1;
    
    /**
     * Delegates with byte 0, so getByte returns 0 and getData returns null.
     */
    public PrinterInputEvent(Object source, int kind, int newValue, int changeValue) {
        this(source, kind, newValue, changeValue, (byte) 0);
    }

    public PrinterInputEvent(Object source, int kind, int newValue, int changeValue, byte data) {
    	super(source);
    	m_iKind = kind;
    	m_iNewValue = newValue;
    	m_iChangeValue = changeValue;
    	m_byteData1 = data;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through getData;
     * getByte stays 0.
     */
    public PrinterInputEvent(Object source, int kind, int newValue, int changeValue, byte[] data) {
    	super(source);
    	m_iKind = kind;
    	m_iNewValue = newValue;
    	m_iChangeValue = changeValue;
    	ma_byteData2 = data;
    }

    /**
     * Returns one of the kind constants above, or a kind defined by a subclass such as
     * P60PrinterInputEvent.
     */
    public int getKind(){
    	return m_iKind;
    }

    public int getNewValue() {
    	return m_iNewValue;
    }

    public int getChangeValue() {
    	return m_iChangeValue;
    }

    public byte[] getData() {
    	return ma_byteData2;
    }

    public byte getByte() {
    	return m_byteData1;
    }
    
}
