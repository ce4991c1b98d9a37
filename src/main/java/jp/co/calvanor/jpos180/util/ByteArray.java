package jp.co.calvanor.jpos180.util;

/**
 * Array of byte.
 **/
public class ByteArray{
    /**
     * Every change allocates a new array and swaps it in. getBytes hands out this array itself,
     * not a copy.
     */
    private byte[] byteArray = new byte[0];

    /**
     * Initialize to zero-length array.
     **/
    public ByteArray(){}

    /**
     * Initialize to byte value.
     * @param value byte value.
     **/
    public ByteArray(byte value){
        this();                 // Initialize zero-length array
        append(value);          // append value
    }

    /**
     * Initialize to byte array.
     * @param array byte array.
     **/
    public ByteArray(byte[] array){
        this();                 // Initialize zero-length array
        append(array);          // append array
    }

    /**
     * Initialize to int value.
     * Error when value is over 255. (array is zero-length array)
     * @param value int value(below 256).
     **/
    public ByteArray(int value){
        this();                 // Initialize zero-length array
        append(value);          // append value
    }

    /**
     * Initialize to char value.
     * @param c char value. use Cp437 encoding. but if Cp437 is not
     * supported, use default encoding.
     **/
    public ByteArray(char c){
        this();                 // Initialize zero-length array
        append(c);              // append value
    }

    /**
     * Initialize to String value.
     * @param s String value. use Cp437 encoding. but if Cp437 is not
     * supported, use default encoding.
     **/
    public ByteArray(String s){
        this();                 // Initialize zero-length array
        append(s);              // append value
    }

    /**
     * Initialize.
     * @param array ByteArray.
     **/
    public ByteArray(ByteArray array){
        this();                 // Initialize zero-length array
        append(array);          // append value
     }

    /**
     * get array length.
     * @return length of array.
     **/
    public int length(){
        return byteArray.length;
    }

    /**
     * get byte array.
     * @return byte array.
     **/
    public byte[] getBytes(){
        // Writes to the returned array change this object. An array obtained before a later append
        // or insert keeps the old contents.
        return byteArray;
    }

    /**
     * append byte.
     * @param value byte value.
     * @return byte array.
     **/
    public byte[] append(byte value){
        // Copies the whole array on every call, so building n bytes one by one costs O(n^2).
        int arrayLen = byteArray.length; // old array length.
        byte[] workArray = new byte[arrayLen + 1]; // work : new array.
        System.arraycopy(byteArray, 0, workArray, 0, arrayLen);
         workArray[arrayLen] = value; // append value.
        byteArray = workArray;
        return byteArray;
   }
    /**
     * append byte array.
     * @param array  byte array.
     * @return byte array.
     **/
    public byte[] append(byte[] array){
        int arrayLen = byteArray.length; // old array length
        int valueLen = array.length;     // array length
        byte[] workArray = new byte[arrayLen + valueLen];
        System.arraycopy(byteArray, 0, workArray, 0, arrayLen);
        System.arraycopy(array, 0, workArray, arrayLen, valueLen);
        byteArray = workArray;
        return byteArray;
     }

    /**
     * append value.
     * Error(do nothing) when value is over 255.
     * @param value int value(below 256).
     * @return byte array.
     **/
    public byte[] append(int value){
        // Only the upper bound is checked. A negative value is cast as is, e.g. -1 becomes 0xFF.
        // Example: 200 becomes 200 - 256 = -56, byte 0xC8.
        if(value > 255) return byteArray;

        byte byteValue = 0;
        if(value > 127) byteValue = (byte)(value - 256);
        else            byteValue = (byte)(value);
        return append(byteValue);

    }

    /**
     * append char value.
     * @param value char value. below 256 it is used as is, otherwise
     * Cp437 encoding, or default encoding if Cp437 is not supported.
     * @return byte array.
     **/
    public byte[] append(char value){
        char[] charValue = {value};
        String  strValue = new String(charValue);
        // For a one-character String, hashCode is the character's code. So U+0000..U+00FF are
        // stored by code value, not through Cp437.
        int code = strValue.hashCode();
        if(code < 256){
            return append(code);
        }

        byte[] byteValue = new byte[0];

        try{
            byteValue = strValue.getBytes("Cp437");
        }catch(java.io.UnsupportedEncodingException e){
            // Platform default charset; the number of bytes per character may differ from Cp437.
            byteValue = strValue.getBytes();
        }
        return append(byteValue);
    }

    /**
     * append String value.
     * @param value String value. use Cp437 encoding. but if Cp437 is not
     * supported, use default encoding.
     * @return byte array.
     **/
    public byte[] append(String value){
        byte[] byteValue = new byte[0];

        try{
            // Every character goes through Cp437, including those below 256. So a character may
            // give a different byte here than through append(char).
            byteValue = value.getBytes("Cp437");
        }catch(java.io.UnsupportedEncodingException e){
            byteValue = value.getBytes();
        }
        return append(byteValue);
    }

    /**
     * append ByteArray value.
     * @param value ByteArray value.
     * @return byte array.
     **/
    public byte[] append(ByteArray value){
        // value.getBytes() is read before the array is replaced, so a.append(a) doubles the
        // contents.
        return append(value.getBytes());
    }

    /**
     * insert byte value.
     * @param idx position.
     * @param value byte value.
     * @return byte array.
     **/
    public byte[] insert(int idx, byte value){
        // idx must be 0..length(); length() appends. Outside that range arraycopy throws, and the
        // contents stay unchanged because the swap comes last.
        int arrayLen = byteArray.length; // old array length.
        byte[] workArray = new byte[arrayLen + 1]; // work : new array.

        System.arraycopy(byteArray, 0, workArray, 0, idx);
        workArray[idx] = value; // insert value
        System.arraycopy(byteArray, idx, workArray, idx + 1, arrayLen - idx);
        byteArray = workArray;
        return byteArray;
    }
    /**
     * insert byte array.
     * @param idx position.
     * @param value byte array.
     * @return byte array.
     **/
    public byte[] insert(int idx, byte[] value){
        int arrayLen = byteArray.length; // old array length.
        int valueLen = value.length;     // insert array length
        byte[] workArray = new byte[arrayLen + valueLen]; // work : new array.

        System.arraycopy(byteArray, 0, workArray, 0, idx);
        System.arraycopy(value, 0, workArray, idx, valueLen); // insert array
        System.arraycopy(byteArray, idx,
                         workArray, idx + valueLen, arrayLen - idx);
        byteArray = workArray;
        return byteArray;
    }

    /**
     * insert int value.
     * Error(do nothing) when value is over 255.
     * @param idx position.
     * @param value int value(below 256).
     * @return byte array.
     **/
    public byte[] insert(int idx, int value){
        // Same range rule and negative-value behaviour as append(int).
        if(value > 255) return byteArray;

        byte byteValue = 0;
        if(value > 127) byteValue = (byte)(value - 256);
        else            byteValue = (byte)(value);

        return insert(idx, byteValue);

    }

    /**
     * insert char value.
     * @param idx position.
     * @param value char value. below 256 it is used as is, otherwise
     * Cp437 encoding, or default encoding if Cp437 is not supported.
     * @return byte array.
     **/
    public byte[] insert(int idx, char value){
        char[] charValue = {value};
        String  strValue = new String(charValue);
        // Same code-value shortcut as append(char).
        int code = strValue.hashCode();
        if(code < 256){
            return insert(idx, code);
        }

        byte[] byteValue = new byte[0];

        try{
            byteValue = strValue.getBytes("Cp437");
        }catch(java.io.UnsupportedEncodingException e){
            byteValue = strValue.getBytes();
        }
        return insert(idx, byteValue);
    }

    /**
     * insert String value.
     * @param idx position.
     * @param value String value. use Cp437 encoding. but if Cp437 is not
     * supported, use default encoding.
     * @return byte array.
     **/
    public byte[] insert(int idx, String value){
        byte[] byteValue = new byte[0];

        try{
            byteValue = value.getBytes("Cp437");
        }catch(java.io.UnsupportedEncodingException e){
            byteValue = value.getBytes();
        }
        return insert(idx, byteValue);
    }

    /**
     * insert ByteArray value.
     * @param idx position.
     * @param value ByteArray value.
     * @return byte array.
     **/
    public byte[] insert(int idx, ByteArray value){
        return insert(idx, value.getBytes());
    }

    /**
     * set byte value.
     * @param idx position.
     * @param value byte value.
     * @return byte array.
     **/
    public byte[] setAt(int idx, byte value){
        // Does not grow the array. idx must be 0..length()-1, otherwise
        // ArrayIndexOutOfBoundsException.
        byteArray[idx] = value;
        return byteArray;
    }
    /**
     * set int value.
     * Error(do nothing) when value is over 255.
     * @param idx position.
     * @param value int value(below 256).
     * @return byte array.
     **/
    public byte[] setAt(int idx, int value){
        if(value > 255) return byteArray;

        byte byteValue = 0;
        if(value > 127) byteValue = (byte)(value - 256);
        else            byteValue = (byte)(value);
        return setAt(idx, byteValue);
    }

    /**
     * search byte value.
     * @param pattern byte value.
     * @return idx.
     **/
     public int indexOf(byte pattern){
        return indexOf(pattern, 0);
     }
    /**
     * search byte array.
     * @param array byte array.
     * @return idx.
     **/
     public int indexOf(byte[] array){
        return indexOf(array, 0);
     }

    /**
     * search byte array.
     * @param array ByteArray.
     * @return idx.
     **/
    public int indexOf(ByteArray array){
         return indexOf(array.getBytes(), 0);
    }

    /**
     * search byte value.
     * @param pattern byte value.
     * @param start start position.
     * @return idx. -1 : mismatch.
     **/
     public int indexOf(byte pattern, int start){
        // A start at or past the end gives -1. A negative start throws.
        if(start >= byteArray.length ) return -1;
        int result = -1;

        for(int i = start, compLength = byteArray.length;
            i < byteArray.length;
            i++){
                if(byteArray[i] == pattern){
                    result = i;
                    break;
                }
        }
        return result;
     }

    /**
     * search byte array.
     * @param array byte array.
     * @param start start position.
     * @return idx. -1 : mismatch.
     **/
    public int indexOf(byte[] array, int start){
        // An empty pattern gives -1, not start.
        if(array.length == 0) return -1;
        // Example: length 5, pattern length 2, start 4 gives 4 + 1 >= 5, so -1.
        if(start + array.length - 1 >= byteArray.length) return -1;
        int result = -1;
        // The last candidate position is length() - array.length, e.g. 3 for length 5 and pattern
        // length 2.
        for(int i = start, compLength = byteArray.length - (array.length - 1);
            i < compLength;
            i++){
            if(byteArray[i] == array[0]){
                boolean matched = true;
                for(int j = i;
                    j < i + array.length;
                    j++){
                    if(byteArray[j] != array[j - i]) matched = false;
                }
                if(matched){
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * search byte array.
     * @param array ByteArray.
     * @param start start position.
     * @return idx. -1 : mismatch.
     **/
    public int indexOf(ByteArray array, int start){
         return indexOf(array.getBytes(), start);
    }

    /**
     * compare position 0 element.
     * @param pattern pattern byte.
     * @return true if matched.
     **/
    public boolean startsWith(byte pattern){
        if(byteArray.length == 0) return false;
        if(byteArray[0] == pattern) return true;

        return false;
    }

    /**
     * compare byte array.
     * @param pattern pattern array.
     * @return true if matched.
     **/
    public boolean startsWith(byte[] pattern){

        // An empty pattern always matches.
        if(byteArray.length < pattern.length) return false;
        for(int i = 0; i < pattern.length; i++){
          if(byteArray[i] != pattern[i]) return false;
        }
        return true;

    }

    /**
     * substring.
     * @param start start position.
     * @return ByteArray.
     **/
    public ByteArray substring(int start){

        // start == length() gives an empty ByteArray. start > length() gives null, not an
        // exception.
        if(byteArray.length < start) return null;

        byte[] workByteArray = new byte[byteArray.length - start];
        for(int idx = start; idx < byteArray.length; idx++){
             workByteArray[idx - start] = byteArray[idx];;
        }

        return new ByteArray(workByteArray);
    }


    /**
     * substring.
     * @param start start position.
     * @param end end position. length() < end returns null.
     * @return ByteArray.
     **/
    public ByteArray substring(int start, int end){

        // start == end gives an empty ByteArray. end > length() or start > end gives null, so
        // callers must check.
        if(start > end)             return null;
        if(byteArray.length < end)  return null;


        byte[] workByteArray = new byte[end - start];
        for(int idx = start; idx < end; idx++){
             workByteArray[idx - start] = byteArray[idx];
        }

        return new ByteArray(workByteArray);
    }


    /**
     * get byte value.
     * @param idx position
     * @return byte value.
     **/
     public byte byteAt(int idx){
         // An index past the end returns 0, which cannot be told apart from a stored zero byte. A
         // negative index throws.
         if(idx >= byteArray.length) return 0;
         return byteArray[idx];
     }

    /**
     * reflesh(clear).
     * init zero-length array.
     **/

     public void reflesh(){
         // Arrays already returned by getBytes keep their old contents.
         byteArray = new byte[0];
     }


}
