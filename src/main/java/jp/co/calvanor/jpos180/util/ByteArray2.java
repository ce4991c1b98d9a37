package jp.co.calvanor.jpos180.util;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import jp.co.calvanor.jposcommon.encode.EpsonEncoder;
import jp.co.calvanor.jposcommon.encode.IEpsonEncoderBase;

/**
 * Byte buffer kept as a list of byte[] chunks. length holds the sum of the chunk lengths, and text
 * is encoded with the code page chosen by m_CodePage.
 */
public class ByteArray2 {

    public static final int CODE437 = 0;
    public static final int CODE850 = 1;
    public static final int CODE858 = 2;
    public static final int CODE860 = 3;
    public static final int CODE863 = 4;
    public static final int CODE865 = 5;
    public static final int CODE932 = 6;
    public static final int CODE936 = 7;
    public static final int CODE950 = 8;
    public static final int CODE852 = 9;
    public static final int CODE866 = 10;
    public static final int CODE1252 = 11;
    /**
     * Same index as CODE1252, so both names resolve to "Cp1252".
     */
    public static final int CODE999 = 11; // 配列要素を共有にする
    /**
     * Slots 12 and 13 start empty and are filled by setCodePageStringBlank255 and
     * setCodePageStringBlank254.
     */
    public static final int CODE_BLANK255 = 12;
    public static final int CODE_BLANK254 = 13;
    public static final int CODE_GB18030 = 14;

    Vector byteArray = new Vector();
    /**
     * Indexed by the CODE constants above. The table is static, so platform adjustments and the
     * blank-slot setters change it for every instance.
     */
    private static String[] codePageString = {
        "Cp437", "Cp850", "Cp858", "Cp860", "Cp863", "Cp865", "MS932", "GBK", "MS950",
        "Cp852","Cp866","Cp1252", "", "","GB18030"};
    private static String jdkVersion = "";
    private static String osName = "";
    /**
     * The default is CODE932.
     */
    public int m_CodePage = CODE932;
    private int length = 0;
    private int maxLength;

    /**
     * There is no range check, so an index outside 0 to 14 throws ArrayIndexOutOfBoundsException.
     */
    public static String getCodePageString(int codePageIndex) {
        changeCodePageString();
        return codePageString[codePageIndex];
    }

    /**
     * Runs its checks once; after both properties are cached, later calls return at once. On
     * non-Windows systems the 932, 936 and 950 slots switch to SJIS, EUC_CN and Big5. On Windows
     * only versions below 1.2 change the table.
     */
    private static void changeCodePageString() {
       if(!osName.equals("") && !jdkVersion.equals(""))
            return;


       if(osName.equals("")) osName = System.getProperty("os.name");
       if(jdkVersion.equals("")) jdkVersion = System.getProperty("java.version");

       // Lower-cased so that "Windows ..." matches the "win" prefix.
       osName = osName.toLowerCase();

		if(!osName.startsWith("win")) {
			codePageString[CODE932]="SJIS";
			codePageString[CODE936]="EUC_CN";
			codePageString[CODE950]="Big5";
            return;
		} else{
			// Shorter version strings such as "9" keep the defaults.
			if(jdkVersion.length() < 3) {
			        return;
			}

			// Uses the first three characters, e.g. "1.1.7" gives 1.1 and "11.0.2" gives 11.0.
			Double ver =  new Double(jdkVersion.substring(0,3));

			if(ver >= 1.2) { 
		        return;
	        }

            try { 
            // Index 4 is the last digit of a "1.1.x" string. From '8' up, MS932 is kept only when
            // the converter class loads.
            if(jdkVersion.charAt(4)>='8') {
	            try{
		            // Load CharToByteMS932, which is a Sun extension class.
		            Class.forName("sun.io.CharToByteMS932");
		        }catch(Throwable e){
	                codePageString[CODE932]="SJIS";
		        }
            } else {
			    codePageString[CODE932]="SJIS";
			    codePageString[CODE950]="Big5";
		    }
		    // Catch StringIndexOutofBaundException if jdkVersion.charAt accesses length 
		    // over that of jdkVersion.
            } catch(Throwable e) {
			    codePageString[CODE932]="SJIS";
			    codePageString[CODE950]="Big5";
            }
		}

    }

    /**
     * Constructs an empty byte array.
     */
    public ByteArray2() {
        // Every constructor goes through here, so the table is adjusted before any text is
        // encoded.
        changeCodePageString();
    }

    /**
     * Constructs a byte array initialized with one byte.
     */
    public ByteArray2(byte b) {
        this();
        append(b);
    }

    /**
     * Constructs a byte array initialized with an array of bytes.
     */
    public ByteArray2(byte[] bytes) {
        this();
        append(bytes);
    }

    /**
     * Constructs a byte array initialized with an integer converted
     * to one byte.
     */
    public ByteArray2(int i) {
        this();
        append(i);
    }

    /**
     * Constructs a byte array initialized with a character converted
     * to an array of bytes.
     */
    public ByteArray2(char c) {
        this();
        append(c);
    }

    /**
     * Constructs a byte array initialized with a string converted
     * to an array of bytes.
     */
    public ByteArray2(String s) {
        this();
        append(s);
    }

    /**
     * Constructs a byte array initialized with an another byte array.
     */
   public ByteArray2(ByteArray byteArray) {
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
        // Copies the chunks in list order and relies on length matching the chunk total.
        byte[] bytes = new byte[length];
        int count = 0;
        for (int i = 0; i < byteArray.size(); i++) {
            byte[] bytes2 = (byte[])byteArray.elementAt(i);
            for (int j = 0; j < bytes2.length; j++) {
                bytes[count++] = bytes2[j];
            }
        }
        return bytes;
    }

    /**
     * Appends one byte to this byte array.
     */
    public void append(byte b) {
        byte[] bytes = new byte[1];
        bytes[0] = b;
        byteArray.addElement(bytes);
        length++;
    }

    /**
     * Appends an array of bytes to this byte array.
     */
    public void append(byte[] bytes) {
        // The array itself becomes a chunk, so later writes by setAt reach the caller's array, and
        // the caller's writes show up here.
        byteArray.addElement(bytes);
        length += bytes.length;
    }

    /**
     * Appends an integer converted to one byte to this byte array.
     */
    public void append(int i) {
        byte b;
        int b2;

        // Values above 255 are dropped without notice. Values from 128 to 255 become signed, e.g.
        // 200 is stored as -56.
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
        // One char may encode to several bytes in a double-byte code page.
        char[] chars = new char[1];
        chars[0] = c;
        String ret = new String(chars);

        append(getbytes(ret));
    }

    /**
     * Appends a string converted to an array of bytes to this byte array.
     */
    public void append(String s) {
        append(getbytes(s));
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
        // Finds the chunk holding pos; the local length is that chunk's start offset and shadows
        // the field. A pos at or past the end is ignored, so this cannot append.
        byte[] saveBytes;
        int count = 0, length = 0;

        for (count = 0; count < byteArray.size(); count++) {
            saveBytes = (byte[])byteArray.elementAt(count);
            if (pos < length+saveBytes.length)
                break;
            else
                length += saveBytes.length;
        }

        if (count == byteArray.size()) {
            return;
        }

        saveBytes = (byte[])byteArray.elementAt(count);
        // Rebuilds the chunk one byte longer, e.g. chunk [C,D,E] starting at 2 with pos 3 becomes
        // [C,b,D,E].
        byte[] bytes = new byte[saveBytes.length+1];
        for (int i = 0; i < pos-length; i++) {
            bytes[i] = saveBytes[i];
        }
        bytes[pos-length] = b;
        for (int i = 0; i < bytes.length-(pos-length+1); i++) {
            bytes[pos-length+i+1] = saveBytes[i+(pos-length)];
        }
        byteArray.setElementAt(bytes, count);
        this.length++;
    }

    /**
     * Inserts an array of bytes to this byte array.
     */
    public void insert(int pos, byte[] b) {
        // Splits the chunk into the bytes before pos and the rest, with b stored by reference
        // between them. For example, [C,D,E] at offset 2 with pos 3 gives [C], b, [D,E]. At a
        // chunk start the first part is empty.
        byte[] saveBytes;
        int count = 0, length = 0;

        for (count = 0; count < byteArray.size(); count++) {
            saveBytes = (byte[])byteArray.elementAt(count);
            if (pos < length+saveBytes.length)
                break;
            else
                length += saveBytes.length;
        }

        if (count == byteArray.size()) {
            return;
        }

        saveBytes = (byte[])byteArray.elementAt(count);
        byte[] bytes1 = new byte[pos-length];
        for (int i = 0; i < pos-length; i++) {
            bytes1[i] = saveBytes[i];
        }
        byteArray.setElementAt(bytes1, count);
        byteArray.insertElementAt(b, count+1);

        byte[] bytes2 = new byte[saveBytes.length-(pos-length)];
        for (int i = 0; i < bytes2.length; i++) {
            bytes2[i] = saveBytes[pos-length+i];
        }
        byteArray.insertElementAt(bytes2, count+2);

        this.length+=b.length;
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

        insert(pos, getbytes(ret));
    }

    /**
     * Inserts a string converted to an array of bytes to this byte array.
     */
    public void insert(int pos, String s) {
        insert(pos, getbytes(s));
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
        // Writes into the stored chunk in place; out-of-range positions are ignored.
        byte[] saveBytes;
        int count = 0, length = 0;

        for (count = 0; count < byteArray.size(); count++) {
            saveBytes = (byte[])byteArray.elementAt(count);
            if (pos < length+saveBytes.length)
                break;
            else
                length += saveBytes.length;
        }

        if (count == byteArray.size()) {
            return;
        }

        byte[] bytes = (byte[])byteArray.elementAt(count);
        bytes[pos-length] = b;
        byteArray.setElementAt(bytes, count);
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
        // Returns 0 for a position past the end, which looks the same as a stored zero byte.
        byte[] saveBytes;
        int count = 0, length = 0;
        byte target = 0;

        for (count = 0; count < byteArray.size(); count++) {
            saveBytes = (byte[])byteArray.elementAt(count);
            if (pos < length+saveBytes.length) {
                target = saveBytes[pos-length];
                break;
            } else {
                length += saveBytes.length;
            }
        }

        return target;
    }

    /**
    * sets a code page string.
    */
    public static void setCodePageStringBlank254(String cpName){
        // Static, so this changes encoding for all instances. The name is stored either way, but
        // an encoder is made only for the Epson prefix. On failure, or for other names, enc254
        // is left null.
        codePageString[CODE_BLANK254] = cpName;
        enc254 = null;
	    if (ByteArray2.EpsonCodePageString(cpName)) {
		try { 
	        enc254 = EpsonEncoder.CreateEncoder(cpName);
		} catch (Exception e) {}
	    }

        return;
    }

    /**
    * sets a code page string.
    */
    public static void setCodePageStringBlank255(String cpName){
        codePageString[CODE_BLANK255] = cpName;
        enc255 = null;
	    if (ByteArray2.EpsonCodePageString(cpName)) {
		try { 
	        enc255 = EpsonEncoder.CreateEncoder(cpName);
		} catch (Exception e) {}
	    }

        return;
    }


    /**
     * Shared by all instances and used only when m_CodePage selects the matching blank slot.
     */
    static IEpsonEncoderBase enc255 = null;
    static IEpsonEncoderBase enc254 = null;

    /**
     * Tries the Epson encoder for slot 12, then for slot 13, then the Java charset named in the
     * table. Any encoding failure falls back to the platform default charset.
     */
    private byte[] getbytes(String s) {
        byte[] tmp = new byte[0];

        if (m_CodePage == CODE_BLANK255 && enc255 != null) {
	        try {
		        tmp =  EpsonEncoder.getBytes(s, enc255);
	        }catch (Exception e) {
		        tmp = s.getBytes();
	        }
            return tmp;
        }

        if (m_CodePage == CODE_BLANK254 && enc254 != null) {
	        try {
		        tmp =  EpsonEncoder.getBytes(s, enc254);
	        }catch (Exception e) {
		        tmp = s.getBytes();
	        }
            return tmp;
        }

        try {
			tmp =  s.getBytes(codePageString[m_CodePage]);
		} catch (UnsupportedEncodingException ue) {
			tmp = s.getBytes();
		}

		return tmp;
    }

    // Returns true if the code page name starts with the Epson encoder prefix.
    public static boolean EpsonCodePageString(String cpName){
	    if( cpName.length() < EpsonKeyConst.VAL_EPSONENCODESTRING.length()) return false;

        if (EpsonKeyConst.VAL_EPSONENCODESTRING.equals(cpName.substring(0,EpsonKeyConst.VAL_EPSONENCODESTRING.length())) )
            return true;
	    else
            return false;
    }


}
