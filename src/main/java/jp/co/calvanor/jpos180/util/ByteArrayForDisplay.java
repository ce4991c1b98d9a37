package jp.co.calvanor.jpos180.util;

import java.io.UnsupportedEncodingException;

/**
 * Keeps one contiguous array, and every append or insert copies it whole. Unlike ByteArray2, an
 * insert at or past the end appends.
 */
public class ByteArrayForDisplay {

	byte[] byteArray = new byte[0];
	/**
	 * Index into the ByteArray2 code page table.
	 */
	public int m_CodePage = ByteArray2.CODE932;
	private int length = 0;
	private int maxLength;

	/**
	 * Constructs an empty byte array.
	 */
	public ByteArrayForDisplay() {

	}

	/**
	 * Constructs a byte array initialized with one byte.
	 */
	public ByteArrayForDisplay(byte b) {
		this();
		append(b);
	}

	/**
	 * Constructs a byte array initialized with an array of bytes.
	 */
	public ByteArrayForDisplay(byte[] bytes) {
		this();
		append(bytes);
	}
	
	/**
	 * Constructs a byte array initialized with an integer converted
	 * to one byte.
	 */
	public ByteArrayForDisplay(int i) {
		this();
		append(i);
	}

	/**
	 * Constructs a byte array initialized with a character converted
	 * to an array of bytes.
	 */
	public ByteArrayForDisplay(char c) {
		this();
		append(c);
	}

	/**
	 * Constructs a byte array initialized with a string converted
	 * to an array of bytes.
	 */
	public ByteArrayForDisplay(String s) {
		this();
		append(s);
	}

	/**
	 * Constructs a byte array initialized with an another byte array.
	 */
   public ByteArrayForDisplay(ByteArray byteArray) {
		this();
		append(byteArray);
	}
	
	/**
	 * Returns the length of this byte array.
	 */
	public int length() {
		return length;
	}
	
	/**
	 * Converts this byte array to a byte array.
	 */
	public byte[] getBytes() {
		// Returns the internal array, not a copy. A later append or insert replaces it, so earlier
		// references go stale.
		return byteArray;
	}
	
	/**
	 * Appends one byte to this byte array.
	 */
	public void append(byte b) {
		byte[] tmp = byteArray;
		byteArray = new byte[tmp.length+1];
		for(int i=0; i < tmp.length; i++) {
			byteArray[i]=tmp[i];
		}
		byteArray[tmp.length] = b;
		length++;
	}

	/**
	 * Appends an array of bytes to this byte array.
	 */
	public void append(byte[] bytes) {
		// Copies the incoming bytes, so the caller's array stays independent of this one.
		byte[] tmp = byteArray;
		byteArray = new byte[tmp.length+bytes.length];
		for(int i=0; i < tmp.length; i++) {
			byteArray[i]=tmp[i];
		}
		for(int i=0; i < bytes.length; i++) {
			byteArray[tmp.length+i]=bytes[i];
		}
		length += bytes.length;
	}
	
	/**
	 * Appends an integer converted to one byte to this byte array.
	 */
	public void append(int i) {
		byte b;
		int b2;

		if (i > 255) {
			return;
		}

		if (i > 127)
			b = (byte) (i - 256);
		else
			b = (byte) i;
		append(b);
	}

	/**
	 * Appends a character converted to an array of bytes to this byte array.
	 */
	public void append(char c) {
		char[] chars = new char[1];
		chars[0] = c;
		String ret = new String(chars);
		byte[] b = new byte[0];
		byte[] tmp;
		
		try {
			// Takes only the table name from ByteArray2; the Epson encoders for slots 12 and 13
			// are not used here.
			tmp =  ret.getBytes(ByteArray2.getCodePageString(m_CodePage));
		} catch(UnsupportedEncodingException ue) {
			tmp = ret.getBytes();
		}
		append(tmp);
	}

	/**
	 * Appends a string converted to an array of bytes to this byte array.
	 */
	public void append(String s) {
		byte[] b = new byte[0];
		byte[] tmp;
		
		try {
			tmp =  s.getBytes(ByteArray2.getCodePageString(m_CodePage));
		} catch(UnsupportedEncodingException ue) {
			tmp = s.getBytes();
		}
		append(tmp);
	}

	/**
	 * Appends a byte array to this byte array.
	 */
	public void append(ByteArray byteArray) {
		append(byteArray.getBytes());
	}
	
	/**
	 * Inserts one byte to this byte array.
	 */
	public void insert(int pos, byte b) {

		// Also covers an empty array, where length-1 is -1 and any non-negative pos appends.
		if (pos > byteArray.length-1) {
			append(b);
			return;
		}

		byte[] tmp = byteArray;
		byteArray = new byte[tmp.length+1];

		for (int i = 0; i < pos; i++) {
			byteArray[i] =tmp[i];
		}
		byteArray[pos] = b;
		// Shifts the tail one place right, e.g. [A,B,C] with b at 1 gives [A,b,B,C].
		for (int i = pos; i < tmp.length; i++) {
			byteArray[i+1] = tmp[i];
		}
		length++;
	}

	/**
	 * Inserts an array of bytes to this byte array.
	 */
	public void insert(int pos, byte[] b) {

		if (pos > byteArray.length-1) {
			append(b);
			return;
		}

		byte[] tmp = byteArray;
		byteArray = new byte[tmp.length+b.length];

		for (int i = 0; i < pos; i++) {
			byteArray[i] =tmp[i];
		}
		for (int i = 0; i < b.length; i++) {
			byteArray[pos+i] = b[i];
		}
		for (int i = pos; i < tmp.length; i++) {
			byteArray[i+b.length] = tmp[i];
		}
		length+=b.length;
	}
	
	/**
	 * Inserts an integer converted to one byte to this byte array.
	 */
	public void insert(int pos, int i) {
		byte b;

		if (i > 255) {
			return;
		}

		if (i > 127)
			b = (byte) (i - 256);
		else
			b = (byte) i;
		insert(pos, b);
	}

	/**
	 * Inserts a character converted to an array of bytes to this byte array.
	 */
	public void insert(int pos, char c) {
		char[] chars = new char[1];
		chars[0] = c;
		String ret = new String(chars);
		int retLen = ret.hashCode();

		byte[] b = new byte[0];
		byte[] tmp;

		try {
			tmp =  ret.getBytes(ByteArray2.getCodePageString(m_CodePage));
		} catch(UnsupportedEncodingException ue) {
			tmp = ret.getBytes();
		}

		insert(pos, tmp);
	}
	
	/**
	 * Inserts a string converted to an array of bytes to this byte array.
	 */
	public void insert(int pos, String s) {
		byte[] b = new byte[0];
		byte[] tmp;

		try {
			tmp =  s.getBytes(ByteArray2.getCodePageString(m_CodePage));
		} catch(UnsupportedEncodingException ue) {
			tmp = s.getBytes();
		}

		insert(pos, tmp);
	}
	
	/**
	 * Inserts a byte array to this byte array.
	 */
	public void insert(int pos, ByteArray byteArray) {
		insert(pos, byteArray.getBytes());
	}
	
	/**
	 * Sets a byte at desginated position to this byte array.
	 */
	public void setAt(int pos, byte b) {

		// Positions past the end are ignored.
		if (pos > byteArray.length-1) {
			return;
		}

		byteArray[pos] = b;
	}

	/**
	 * Sets an integer converted to one byte to this byte array at an designated position.
	 */
	public void setAt(int pos, int i) {
		byte b;

		if (i > 255) {
			return;
		}

		if (i > 127)
			b = (byte) (i - 256);
		else
			b = (byte) i;
		setAt(pos, b);
	}
	
	
	/**
	 * Returns a byte at designated position of this byte array.
	 */
	public byte byteAt(int pos) {

		// There is no range check; unlike ByteArray2, an out-of-range pos throws
		// ArrayIndexOutOfBoundsException.
		return byteArray[pos];
	}

}
