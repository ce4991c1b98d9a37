/*
 * Keeps a map from a name string to an integer type and mirrors it in one binary file in a given
 * directory. The constructor creates the directory and loads any existing file. Every add, delete
 * or deleteAll then rewrites the whole file from the map, or deletes it when the map is empty.
 * Public methods synchronize on the instance. After releaseObject the map is null, so that must be
 * the last call.
 */
package jp.co.calvanor.jpos180.cscan.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CSFileMap {

    Map m_objMap = null;
    String m_strDir = null;
    String m_strFileName = null;
    File m_objFile = null;

    public CSFileMap(String strDir, String strFileName) {
        m_strDir = strDir;
        m_strFileName = strFileName;

        m_objMap = new HashMap();

        initFile();
        loadData();
    }

    public synchronized void releaseObject() {
        m_objMap.clear();
        m_objMap = null;
    }

    protected void initFile() {
        File dir = new File(m_strDir);
        try {
            // A failure to create the directory is ignored; it then shows only as loadData finding
            // no file and saveData returning when the stream cannot open.
            dir.mkdirs();
        } catch (SecurityException e) {
        }

        m_objFile = new File(m_strDir, m_strFileName);
    }

    public synchronized boolean containsKey(String strMedia) {
        return m_objMap.containsKey(strMedia);
    }

    public synchronized void add(String strMedia, int iType) {
        m_objMap.put(strMedia, new Integer(iType));
        saveData();
    }

    public synchronized void delete(String strMedia) {
        m_objMap.remove(strMedia);
        saveData();
    }

    public synchronized void deleteAll() {
        m_objMap.clear();
        saveData();
    }

    public synchronized int get(String strMedia) {
        Integer objType = null;

        objType = (Integer) m_objMap.get(strMedia);
        // An absent name reads as 0, the same as a stored type of 0, so containsKey is needed to
        // tell them apart.
        if (objType == null) {
            return 0;
        } else {
            return objType;
        }
    }

    protected void loadData() {
        if (m_objFile.exists() == false) {
            return;
        }

        FileInputStream stream = null;
        try {
            stream = new FileInputStream(m_objFile);
        } catch (FileNotFoundException e) {
            return;
        }
        int iFileSize = (int) m_objFile.length();
        byte[] objRead = new byte[iFileSize];
        try {
            stream.read(objRead);
        } catch (IOException e) {
        }
        try {
            stream.close();
        } catch (IOException e) {
        }

        int iPos = 0;
        int iLen = 0;
        int iType = 0;
        String strMedia = null;

        // The file becomes the only source of entries; a name appearing twice keeps its last type.
        m_objMap.clear();

        // each record: 4-byte type, 4-byte length (little endian), then the name bytes
        while (iPos + 8 <= iFileSize) {
            iType = (objRead[iPos + 0] & 0xFF)
                    + ((objRead[iPos + 1] & 0xFF) << 8)
                    + ((objRead[iPos + 2] & 0xFF) << 16)
                    + ((objRead[iPos + 3] & 0xFF) << 24);
            iLen = (objRead[iPos + 4] & 0xFF)
                    + ((objRead[iPos + 5] & 0xFF) << 8)
                    + ((objRead[iPos + 6] & 0xFF) << 16)
                    + ((objRead[iPos + 7] & 0xFF) << 24);
            iPos = iPos + 8;
            // A record whose name runs past the end of the data stops parsing, keeping the records
            // already read.
            if (iFileSize < iPos + iLen) {
                break;
            }
            strMedia = new String(objRead, iPos, iLen);
            iPos = iPos + iLen;

            m_objMap.put(strMedia, new Integer(iType));
        }
    }

    protected void saveData() {
        // An empty map deletes the file, so no file is left behind.
        if (m_objMap.size() == 0 && m_objFile.exists()) {
            try {
                m_objFile.delete();
            } catch (SecurityException e) {
            }
        }
        if (m_objMap.size() == 0) {
            return;
        }

        FileOutputStream stream = null;
        try {
            // Opening truncates the file; records are written in HashMap iteration order, which
            // need not match insertion order.
            stream = new FileOutputStream(m_objFile);
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
        }

        Map.Entry objMaps = null;
        Set objSet = null;
        Iterator objIte = null;
        byte[] objBinary = null;

        objSet = m_objMap.entrySet();
        objIte = objSet.iterator();

        while (objIte.hasNext()) {
            objMaps = (Map.Entry) objIte.next();
            objBinary = getBinary((Integer) objMaps.getValue(), (String) objMaps.getKey());
            try {
                stream.write(objBinary);
            } catch (IOException e) {
            }
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Builds one record in the layout loadData parses; the length counts bytes of the
     * default-charset name, which can exceed its character count.
     */
    protected byte[] getBinary(int iType, String strMedia) {
        byte[] objName = strMedia.getBytes();
        int iBinSize = objName.length;
        byte objBin[] = new byte[iBinSize + 8];

        objBin[0] = (byte) (iType & 0xFF);
        objBin[1] = (byte) ((iType & 0xFF00) >> 8);
        objBin[2] = (byte) ((iType & 0xFF0000) >> 16);
        // The arithmetic shift sign-extends a negative type, so the mask keeps one byte: -1 gives
        // 0xFFFFFFFF after the shift and 0xFF after masking.
        objBin[3] = (byte) (((iType & 0xFF000000) >> 24) & 0xFF);

        objBin[4] = (byte) (iBinSize & 0xFF);
        objBin[5] = (byte) ((iBinSize & 0xFF00) >> 8);
        objBin[6] = (byte) ((iBinSize & 0xFF0000) >> 16);
        objBin[7] = (byte) (((iBinSize & 0xFF000000) >> 24) & 0xFF);

        System.arraycopy(objName, 0, objBin, 8, iBinSize);
        return objBin;
    }
}
