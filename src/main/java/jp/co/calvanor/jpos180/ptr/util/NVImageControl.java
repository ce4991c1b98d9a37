/*
 * Manages up to nine registered image files recorded as properties File1 to File9 of a JavaPOS
 * entry, each a comma-separated key=value record that carries a numeric KeyCode. Alongside these,
 * it keeps a comma-separated KeyCode table in the same slot order and one command file per code on
 * disk. needReset fills the table from the entry, and checkRegistoryFile looks for an existing
 * matching record. If none is found, getNextKeyCode picks a free code, then registoryFile and
 * setRegistorCommand record the file and its command bytes. compareKeyCode checks a reported code
 * list against the table, getNVCommand reassembles stored command bytes, and deleteKeyCode removes
 * records and orphaned command files.
 */
package jp.co.calvanor.jpos180.ptr.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.config.JposEntry;

public class NVImageControl {

    /* Compatibility levels */
    public final static int LEVEL1                  = 1;
    public final static int LEVEL2                  = 2;
    public final static int LEVEL3                  = 3;

    /* Registry filename count */
    public final static int REGISTORY_MAX           = 9;    // The maximum number of a filename to registry.

    /**
     * The entry supplies the File slots, and its "logicalName" property is what gets passed to
     * NVImage.updateEntry.
     */
    protected JposEntry     m_entry                 = null; // Entry information of the JavaPOS configuration file.
    /**
     * The level sets how strictly checkRegistoryFile matches a record, and whether
     * checkFailureKeyCode works out exact failure codes.
     */
    protected int           m_iLevel                = LEVEL2;  // Compatibility level
    /**
     * Number of consecutive filled File slots found by the last scan, or added since. needReset
     * treats 0 as "not scanned yet" and scans again.
     */
    protected int           m_iRegistoryCounter     = 0;    // Registry counter
    /**
     * Stays -1 until getNextKeyCode runs. registoryFile, setRegistorCommand and compareKeyCode all
     * use the value last picked.
     */
    protected int           m_iNewKeyCode           = -1;   // New KeyCode
    /**
     * Codes appear in File-slot order, for example "120,300,450" for File1 to File3. deleteKeyCode
     * relies on this order when it renumbers slots.
     */
    protected String        m_strKeyCodeTable       = ""; // KeyCode table
    protected String        m_strLogicalName        = null; // Logical name
    protected boolean       m_bReset                = false; // Reset necessity
    /**
     * Filled by checkFailureKeyCode and read through getFailureKeyCode. It is either completely
     * filled or empty.
     */
    protected int[]         m_iFailureKeyCode       = new int[0];

    /***********************************************
     *  Constructor
     ***********************************************/
    protected NVImageControl( String LogicalName, JposEntry Entry, int Level, boolean Reset ){
        // Reset is only reported by needReset. cancelReset clears it.
        m_entry          = Entry;
        m_iLevel         = Level;
        m_strLogicalName = LogicalName;
        m_bReset         = Reset;
    }

    protected String getLogicalName(){
        return m_strLogicalName;
    }

    public int getLevel(){
        return m_iLevel;
    }

    /***********************************************
     *  Method to check reset
     ***********************************************/
    public boolean needReset(){
        int     i;
        boolean result = false;
        String  EntryName;
        String  tmp;
        ByteArrayInputStream is;
        Properties pro;

        // The first call rebuilds the KeyCode table from the slots in order, stopping at the first
        // empty slot. Each record must hold a numeric KeyCode, because parseInt reads it with no
        // guard. If no slot is filled, the counter stays 0, so a later call scans again, and the
        // method returns true only when the reset flag is also set.
        if( m_iRegistoryCounter == 0 ){
            for( i = 0; i < REGISTORY_MAX; i++ ){
                EntryName = "File" + Integer.toString(i + 1);
                tmp = (String) m_entry.getPropertyValue(EntryName);
                if( tmp == null || tmp.length() == 0 ){
                    m_iRegistoryCounter = i;
                    break;
                }
                // Turning the commas into newlines lets Properties.load read each key=value pair.
                // For example, "FileName=a.bmp,KeyCode=120" becomes two lines.
                tmp = tmp.replace(',','\n');
                is = new ByteArrayInputStream(tmp.getBytes());
                pro = new Properties();
                try{
                    pro.load(is);
                }catch(Exception e){}

                tmp = Integer.toString(Integer.parseInt(pro.getProperty("KeyCode")));
                m_strKeyCodeTable = (m_strKeyCodeTable.length() == 0) ? tmp : m_strKeyCodeTable + "," + tmp;
            }
            // The loop ended without finding an empty slot, so all nine slots are in use.
            if( i == REGISTORY_MAX )
                m_iRegistoryCounter = REGISTORY_MAX;
        }
        if( m_iRegistoryCounter == 0 )
            result = true;

        return (m_bReset & result);
    }

    public void cancelReset(){
        m_bReset = false;
    }

    /***********************************************
     *  Method to check for a redundant definition
     ***********************************************/
    public int checkRegistoryFile( String FileName,
                                   int    FSize,
                                   long   DownTime,
                                   int    Width,
                                   String OtherSet,
                                   int    Dpi ){
        int     i;
        int     result = -1;
        String  EntryName;
        String  tmp;
        ByteArrayInputStream is;
        Properties pro;

        // Scans the slots in order and returns the KeyCode of the first record that matches, or
        // -1. The counter is only updated when the scan reaches an empty or unreadable slot, or
        // the end.
        for( i = 0; i < REGISTORY_MAX; i++ ){
            EntryName = "File" + Integer.toString(i + 1);
            tmp = (String) m_entry.getPropertyValue(EntryName);
            if( tmp == null || tmp.length() == 0 ){
                m_iRegistoryCounter = i;
                break;
            }
            tmp = tmp.replace(',','\n');
            is = new ByteArrayInputStream(tmp.getBytes());
            pro = new Properties();
            try{
                pro.load(is);
                tmp = pro.getProperty("FileName");
                if( tmp == null || tmp.length() == 0 ){
                    m_iRegistoryCounter = i;
                    return result;
                }
            }
            catch(Exception e){
                m_iRegistoryCounter = i;
                return result;
            }

            if(FileName.equals(pro.getProperty("FileName")) ){
                // LEVEL3 checks TimeStamp and then falls through to the FileSize check, LEVEL2
                // checks FileSize only, and other levels match on the name alone. A continue here
                // moves on to the next slot. For example, at LEVEL3 a record with TimeStamp=1000
                // is skipped when DownTime is 999.
                switch(m_iLevel){
                  case LEVEL3:
                    if( Long.parseLong(pro.getProperty("TimeStamp")) != DownTime )
                        continue;
                  case LEVEL2:
                    if( Integer.parseInt(pro.getProperty("FileSize")) != FSize )
                        continue;
                    break;
                  default:
                    break;
                }
                // Width, Dpi and OtherSet must match at every level before the stored code is
                // returned.
                if( Integer.parseInt(pro.getProperty("Width")) == Width &&
                    Integer.parseInt(pro.getProperty("Dpi"))   == Dpi   &&
                    OtherSet.equals(pro.getProperty("OtherSet")) ){
                    return Integer.parseInt(pro.getProperty("KeyCode"));
                }
            }
        }

        if( i == REGISTORY_MAX )
            m_iRegistoryCounter = REGISTORY_MAX;
        return result;
    }

    /***********************************************
     *  Method returning a new KeyCode
     ***********************************************/
    public int getNextKeyCode(){
        // Seeding with the current time gives different codes across runs. The remainder lies
        // between -8885 and 8885, and flipping the sign brings it into 0 to 8885. Draws repeat
        // until checkKeyCode accepts one.
        int RandNo = 0;
        Random rd = new Random();
        rd.setSeed(System.currentTimeMillis());
        do{
            RandNo = rd.nextInt()%8886;
            if( RandNo < 0 )
                RandNo *= -1;
        }while( checkKeyCode(RandNo) != true );
        m_iNewKeyCode = RandNo;
        return m_iNewKeyCode;
    }

    /***********************************************
     *  Registry file record
     ***********************************************/
    public int registoryFile( String FileName,
                              int    FSize,
                              long   DownTime,
                              int    Width,
                              String OtherSet,
                              int    Dpi ){
        String EntryValue = null;

        // A full registry is refused with -1, and no slot, table entry or key code is changed.
        if( m_iRegistoryCounter == REGISTORY_MAX )
            return -1;

        // Incrementing first makes the counter the new slot number. For example, with 3 records
        // the new one is written as File4.
        m_iRegistoryCounter++;
        // m_iNewKeyCode must have been set by getNextKeyCode beforehand, or -1 is written as the
        // KeyCode.
        EntryValue =   "FileName="  + FileName
                     + ",FileSize=" + Integer.toString(FSize)
                     + ",TimeStamp=" + Long.toString(DownTime)
                     + ",Width="    + Integer.toString(Width)
                     + ",KeyCode="  + Integer.toString(m_iNewKeyCode)
                     + ",OtherSet=" + OtherSet
                     + ",Dpi="      + Integer.toString(Dpi);

        /* Register the entry into the JavaPOS configuration */
        m_entry.addProperty("File" + Integer.toString(m_iRegistoryCounter), EntryValue);
        // The updated entry is passed on under its own logicalName property, and then the code is
        // appended to the table.
        NVImage.updateEntry((String)m_entry.getPropertyValue("logicalName"), m_entry);
        setKeyCode(m_iNewKeyCode);

        return m_iNewKeyCode;
    }

    /***********************************************
     *  Definition possibility judgement method
     ***********************************************/
    public boolean canRegistoryFile(){
        if( m_iRegistoryCounter == REGISTORY_MAX )
            return false;
        return true;
    }

    /***********************************************
     *  KeyCode compare and receive result
     ***********************************************/
    public int compareKeyCode( String KeyCode, boolean IsCheckOffline ){
        int result = 0;
        // With IsCheckOffline, the pending new code counts as registered. For example, table
        // "120,300" plus new code 450 gives "120,300,450".
        String tmpKeyCodeTable = new String(m_strKeyCodeTable);
        if( m_iNewKeyCode != -1 && IsCheckOffline == true ){
            if( m_strKeyCodeTable.length() == 0 )
                tmpKeyCodeTable = "" + m_iNewKeyCode;
            else
                tmpKeyCodeTable = m_strKeyCodeTable + "," + m_iNewKeyCode;
        }
        m_iFailureKeyCode = new int[0];
        // An exact string match returns 0. Any other difference, even spacing, goes to the
        // token-by-token check, which trims each code.
        if( KeyCode.equals(tmpKeyCodeTable) == false ){
            result = checkFailureKeyCode( KeyCode, tmpKeyCodeTable );
        }

        return result;
    }

    public int checkFailureKeyCode( String KeyCode, String tmpKeyCodeTable ){
        m_iFailureKeyCode = new int[0];
        StringTokenizer source = new StringTokenizer(KeyCode,",");
        StringTokenizer after  = new StringTokenizer(tmpKeyCodeTable,",");
        int sourceTmp = -1;
        int afterTmp  = -1;
        int loop = 0;

        // An equal count returns 1 and leaves no failure codes.
        if( source.countTokens() == after.countTokens() ){
            return 1;
        }
        else if( source.countTokens() < after.countTokens() ){
            // Get the exact failure data
            if( m_iLevel != LEVEL1 )
                return 1;
            // At LEVEL1, when the reported list is a prefix of the table, the table codes after
            // that prefix become the failure codes. For example, "120" against "120,300,450" gives
            // [300,450]. A mismatch, or an empty reported list, leaves the array empty.
            m_iFailureKeyCode = new int[after.countTokens() - source.countTokens()];
            while( source.hasMoreTokens() ){
                sourceTmp = Integer.parseInt(source.nextToken().trim());
                if( after.hasMoreTokens() ){
                    afterTmp  = Integer.parseInt(after.nextToken().trim());
                }
                else{
                    afterTmp = -1;
                }
                if( sourceTmp != afterTmp ){
                    afterTmp = -1;
                    break;
                }
            }
            if( afterTmp != -1 ){
                loop = 0;
                while( after.hasMoreTokens() ){
                    m_iFailureKeyCode[loop++] = Integer.parseInt(after.nextToken().trim());
                }
                return 1;
            }
            m_iFailureKeyCode = new int[0];
            return 1;
        }
        else{
            // source has more codes than the table: collect the codes missing from the table
            m_iFailureKeyCode = new int[source.countTokens() - after.countTokens()];
            afterTmp  = -1;
            if( after.hasMoreTokens() ){
                afterTmp  = Integer.parseInt(after.nextToken().trim());
            }
            loop = 0;
            while( source.hasMoreTokens() ){
                sourceTmp = Integer.parseInt(source.nextToken().trim());
                if( sourceTmp != afterTmp ){
                    if( loop == m_iFailureKeyCode.length ){
                        m_iFailureKeyCode = new int[0];
                        break;
                    }
                    m_iFailureKeyCode[loop++] = sourceTmp;
                }
                else{
                    if( after.hasMoreTokens() ){
                        afterTmp  = Integer.parseInt(after.nextToken().trim());
                    }
                    else{
                        afterTmp = -1;
                    }
                }
            }
            return -1;
        }
    }


    /***********************************************
     *  KeyCode storage method
     ***********************************************/
    protected void setKeyCode( int KeyCode ){
        // Codes rejected by checkKeyCode are dropped without notice.
        if( checkKeyCode(KeyCode) == true ){
            if( m_strKeyCodeTable.length() == 0 )
                m_strKeyCodeTable = Integer.toString(KeyCode);
            else
                m_strKeyCodeTable += "," + Integer.toString(KeyCode);
        }
    }
    /***********************************************
     *  KeyCode limit checking method
     ***********************************************/
    protected boolean checkKeyCode( int KeyCode ){
        // Rules, in order: the code must be nonzero, must not already be in the table, must be at
        // least 95 while nothing is registered, and otherwise must not equal the last new code
        // plus one.
        int tmpInt;
        StringTokenizer st = new StringTokenizer(m_strKeyCodeTable, ",");

        if( KeyCode == 0 ){
           /* KeyCode must be more than 0 */
           return false;
        }

        /* KeyCode duplicate checking */
        while( st.hasMoreTokens() ){
           tmpInt = Integer.parseInt(st.nextToken().trim());
           if( tmpInt == KeyCode )
               return false;
        }

        if( m_iRegistoryCounter == 0 ){
            /* No filename registered yet */
            if( KeyCode < 95 ){ // KeyCode must be 95 or more
                return false;
            }
        }
        else{
            /* Filenames registered: KeyCode must not directly follow the last new KeyCode */
            if( KeyCode == (m_iNewKeyCode + 1) ) // Duplicates were already checked above
                return false;
        }
        return true;
    }

    public void setRegistorCommand( byte[] NVCommand ){
        // The command file name is the logical name joined to the new code, for example
        // "PTR1_450", in a fixed subdirectory of the Java home lib directory. Any write error is
        // swallowed.
        String temppath = System.getProperty("java.home");
        String separator = System.getProperty("file.separator");
        temppath = temppath + separator + "lib" + separator + "epson" + separator;
        FileOutputStream fs = null;
        try{
            fs = new FileOutputStream(temppath + m_strLogicalName + "_" + m_iNewKeyCode);
            fs.write(NVCommand);
            fs.close();
        }
        catch(Exception e){
            try{ if( fs != null ) fs.close(); }catch(Exception ex){}
        }
    }

    public byte[] getNVCommand( int[] NeedsKeyCode ){
        String temppath = System.getProperty("java.home");
        String separator = System.getProperty("file.separator");
        temppath = temppath + separator + "lib" + separator + "epson" + separator;
        int keyCodeTableIndex[];
        int num = 0;
        // A null or empty request means every code in the table, in table order.
        if( NeedsKeyCode == null || NeedsKeyCode.length == 0 ){
            StringTokenizer st = new StringTokenizer(m_strKeyCodeTable, ",");
            keyCodeTableIndex = new int[st.countTokens()];
            while( st.hasMoreTokens() )
                keyCodeTableIndex[num++] = Integer.parseInt(st.nextToken().trim());
        }
        else{
            keyCodeTableIndex = NeedsKeyCode;
        }

        FileInputStream fs = null;
        byte[] temppCmd;
        ByteArray baodata = new ByteArray();
        for( int i = 0; i < keyCodeTableIndex.length; i++ ){
            try{
                // Each code's file is read whole, using available() as its size, and appended in
                // request order. A file that is missing or unreadable is skipped, so the result
                // may be shorter or empty.
                fs = new FileInputStream(temppath + m_strLogicalName + "_" + keyCodeTableIndex[i]);
                temppCmd = new byte[fs.available()];
                fs.read(temppCmd);
                fs.close();
                baodata.append(temppCmd);
            }
            catch(Exception e){
                try{ if( fs != null ) fs.close(); }catch(Exception ex){}
            }
        }
        return baodata.getBytes();
    }

    public void deleteKeyCode( int Delete ){
        StringTokenizer st = new StringTokenizer(m_strKeyCodeTable, ",");
        String temppath = System.getProperty("java.home");
        String separator = System.getProperty("file.separator");
        temppath = temppath + separator + "lib" + separator + "epson" + separator;
        int keyCodeTableIndex[] = new int[st.countTokens()];
        int num = 0;
        while( st.hasMoreTokens() )
            keyCodeTableIndex[num++] = Integer.parseInt(st.nextToken().trim());

        // -1 removes File1 up to FileN, where N is the number of codes in the table, and then
        // clears the table and the counter.
        if( Delete == -1 ){
            // all delete
            for( int i = 0; i < keyCodeTableIndex.length; i++ ){
                try{
                    m_entry.removeProperty("File" + Integer.toString(i + 1));
                }catch(Exception e){
                }
            }
            m_strKeyCodeTable = "";
            m_iRegistoryCounter = 0;
        }
        else{
            // delete the specified index
            m_strKeyCodeTable = "";
            // Survivors are renumbered from File1. For example, deleting 300 from "120,300,450"
            // leaves File1=120 and moves File3 to File2, and the table becomes "120,450".
            num = 1;
            for( int i = 0; i < keyCodeTableIndex.length; i++ ){
                if( Delete == keyCodeTableIndex[i] ){
                    try{
                        m_entry.removeProperty("File" + Integer.toString(i + 1));
                        m_iRegistoryCounter--;
                    }catch(Exception e){
                    }
                }
                else{
                    if( m_strKeyCodeTable.length() == 0 )
                        m_strKeyCodeTable = Integer.toString(keyCodeTableIndex[i]);
                    else
                        m_strKeyCodeTable += "," + Integer.toString(keyCodeTableIndex[i]);
                    String tmp = (String)m_entry.getPropertyValue("File" + Integer.toString(i + 1));
                    m_entry.removeProperty("File" + Integer.toString(i + 1));
                    m_entry.addProperty("File" + Integer.toString(num++),tmp);
                }
            }
        }
        // After the table has been rebuilt, command files for removed codes are deleted, and the
        // entry is then passed to NVImage.updateEntry.
        deleteCommandFile();
        NVImage.updateEntry((String)m_entry.getPropertyValue("logicalName"), m_entry);
    }
    public void deleteCommandFile(){
        StringTokenizer st = new StringTokenizer(m_strKeyCodeTable, ",");
        String temppath = System.getProperty("java.home");
        String separator = System.getProperty("file.separator");
        String filename;
        temppath = temppath + separator + "lib" + separator + "epson" + separator;
        int keyCodeTableIndex[] = new int[st.countTokens()];
        int num = 0;
        while( st.hasMoreTokens() )
            keyCodeTableIndex[num++] = Integer.parseInt(st.nextToken().trim());

        int tmp = -1;
        filename = "";

        num = 0;
        // A null listing, which happens when the directory is absent, ends the method without
        // deleting anything.
        File f = new File(temppath);
        File[] files = f.listFiles();
        if( files == null )
            return;

        for( int i = 0; i < files.length; i++ ){
            tmp = 0;
            // Any name containing the logical name and an underscore is a candidate. The text
            // after that prefix length must parse as a number, or the file is kept. For example,
            // "PTR1_450" is deleted when 450 is not in the table, while "PTR1_abc" is left alone.
            tmp = files[i].getName().indexOf(m_strLogicalName+"_");
            if( tmp != -1){
                tmp = files[i].getName().lastIndexOf(separator);
                if( tmp != -1 )
                    filename = files[i].getName().substring(tmp+1);
                else
                    filename = files[i].getName();
                try{
                    tmp = Integer.parseInt(filename.substring(m_strLogicalName.length()+1));
                    boolean notExist = true;
                    for( int j = 0; j < keyCodeTableIndex.length; j++ ){
                        if( tmp == keyCodeTableIndex[j] ){
                            notExist = false;
                            break;
                        }
                    }
                    if( notExist )
                        files[i].delete();
                }
                catch(Exception e){
                }
            }
        }
    }

    /**
     * Returns the array set by the last compareKeyCode or checkFailureKeyCode call, and it may be
     * empty.
     */
    public int[] getFailureKeyCode(){
        return m_iFailureKeyCode;
    }
}
