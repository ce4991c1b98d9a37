/*
 * Keeps a process-wide list of configuration entries, one per logical name plus an NVInfo entry
 * holding the last update time in milliseconds. The list is saved through a SimpleRegPopulator to
 * epson_nv.cfg in a lib/epson folder under the Java home. The static block loads the file and
 * clears m_bUpdate when NVInfo already shows today's date. getInstance hands out one cached
 * NVImageControl per logical name, and for access mode 3 it resets the stored entry only while
 * m_bUpdate is true. updateEntry and updateInfoTime change the list in memory, and
 * updateInfomationFile writes the whole list back, ignoring failures.
 */
package jp.co.calvanor.jpos180.ptr.util;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import jpos.config.JposEntry;
import jpos.config.JposRegPopulator;
import jpos.config.simple.SimpleEntry;
import jpos.config.simple.SimpleRegPopulator;

/**
 * This class supports registering and editing NV image information
 */
public class NVImage
{

    //NVイメージ情報を保持
    protected static Vector m_vEntries = new Vector(0);
    //NVイメージ情報を永続化するためのプロキシオブジェクト
    protected static JposRegPopulator jrp;
    //NVイメージ情報の更新時刻が記録されるエントリのインデックス
    protected static int m_iInfomationIndex = 0;
    //NVイメージ情報の更新時刻が記録されるエントリ
    protected static JposEntry m_InfomantionEntry = null;
    //生成済みのNVImageControlを保持
    protected static Vector m_vControl = new Vector(0);
    //NVイメージ情報が記録されるファイル名
    protected static String m_strFileName = "";
    //trueの場合、access が 3 のとき既存エントリを新規エントリで置き換える
    protected static boolean m_bUpdate = true;

    /**
     * Loads the stored entries and checks whether they were
     * already updated today.
     */
    static
    {
        // Any exception ends loading quietly, keeping whatever entries and flags were set so far.
        // If jrp was never created, every later save ends in a swallowed exception.
        try
        {
            String SLASH = System.getProperty("java.home") + System.getProperty("file.separator") + "lib"
                    + System.getProperty("file.separator") + "epson" + System.getProperty("file.separator");
            // A failure to create the folder is ignored, and loading goes on with the same path.
            try{  new File(SLASH).mkdir(); }catch(Exception e){}
            m_strFileName = SLASH + "epson_nv.cfg";
            jrp = new SimpleRegPopulator(m_strFileName);
            //設定ファイルの値読み取り
            jrp.load(m_strFileName);
            Enumeration e = jrp.getEntries();
            while (e.hasMoreElements())
            {
                JposEntry entry = ((JposEntry)e.nextElement());
                m_vEntries.add(entry);
            }

            //update target figure out ---start---
            Calendar cal = Calendar.getInstance();
            // Only entries whose logicalName is NVInfo are checked. If the stored time falls on
            // the same day of year and year as now, in the local calendar, m_bUpdate becomes false
            // and the search stops.
            for (int i = 0; i < m_vEntries.size(); ++i)
            {
                JposEntry entry = (JposEntry)m_vEntries.elementAt(i);
                if (((String)entry.getPropertyValue
                     ("logicalName")).equals
                    ("NVInfo"))
                {
                    // UpdateTime must parse as a long. Otherwise the exception ends the static
                    // block before the new time is stamped and saved.
                    long lastUpdated = Long.parseLong
                        ((String)entry.getPropertyValue("UpdateTime"));
                    Calendar lastUpdateCal = Calendar.getInstance();
                    lastUpdateCal.setTime(new Date(lastUpdated));
                    m_InfomantionEntry = entry;
                    m_iInfomationIndex = i;
                    //最終更新日が当日なら更新不要
                    if (cal.get(Calendar.DAY_OF_YEAR) ==
                        lastUpdateCal.get(Calendar.DAY_OF_YEAR) &&
                        cal.get(Calendar.YEAR) ==
                        lastUpdateCal.get(Calendar.YEAR))
                    {
                        m_bUpdate = false;
                        break;
                    }
                }
            }
            //update target figure out --- End ---

            updateInfoTime(Long.toString(System.currentTimeMillis()));
            // Loading always stamps the current time and saves, whether or not m_bUpdate was
            // cleared, so a later load on the same day finds today's date.
            updateInfomationFile();
        }
        catch (Exception ex)
        {
        }
    }

    //========================================================
    //    Methods
    //========================================================
    /**
     * Get a NVImageControl instance.
     *
     * @param logicalName logical name
     * @param access   access mode
     *
     * @return NVImageControl instance
     */
    public static NVImageControl getInstance(String logicalName, int access)
    {
        // A control already created for this logical name is returned as is, and the access
        // argument is then ignored.
        NVImageControl icr = null;
        for (int i = 0; i < m_vControl.size(); ++i)
        {
            icr = (NVImageControl)m_vControl.elementAt(i);
            if (logicalName.equals(icr.getLogicalName()))
            {
                return icr;
            }
        }

        int entryIndex = findEntry(logicalName);
        JposEntry entry = null;
        boolean isFirst = true;
        // isFirst stays true when the entry is new, or has just been replaced with one holding
        // only logicalName. It is false only when the stored entry is reused.
        if (entryIndex != -1)
        {
            if (access == 3 && m_bUpdate)
            {
                entry = new SimpleEntry();
                entry.addProperty("logicalName", logicalName);
                m_vEntries.setElementAt(entry, entryIndex);
            }
            else
            {
                entry = (JposEntry)m_vEntries.elementAt(entryIndex);
                isFirst = false;
            }
        }
        else
        {
            entry = new SimpleEntry();
            entry.addProperty("logicalName", logicalName);
            m_vEntries.add(entry);
        }
        icr = new NVImageControl(logicalName, entry, access, isFirst);
        m_vControl.add(icr);

        // Each new control triggers a save of the full list, so a new or reset entry reaches the
        // file at once.
        updateInfomationFile();

        return icr;
    }

    /**
     * Searches the entry with the logical name.
     *
     * @param logicalName logical name
     * @return index of the entry, or -1 if none is found
     */
    static int findEntry(String logicalName)
    {
        // Returns the first matching index. Every entry in the list needs a logicalName property,
        // because its value is cast and compared without a null check.
        int entryIndex = -1;
        for (int i = 0; i < m_vEntries.size(); ++i)
        {
            JposEntry entry = (JposEntry)m_vEntries.elementAt(i);
            if (((String)entry.getPropertyValue("logicalName")).
                equals(logicalName))
            {
                entryIndex = i;
                break;
            }
        }
        return entryIndex;
    }

    /**
     * Replaces the entry of the logical name and saves the file.
     *
     * @param logicalName logical name
     * @param entry  Entry
     */
    static void updateEntry(String logicalName, JposEntry entry)
    {
        // logicalName must already be in the list. For -1, setElementAt throws
        // ArrayIndexOutOfBoundsException before anything is stamped or saved.
        int entryIndex = findEntry(logicalName);
        m_vEntries.setElementAt(entry, entryIndex);
        //現在時刻を更新時刻としてinfoエントリに記録
        updateInfoTime(Long.toString(System.currentTimeMillis()));
        updateInfomationFile();
    }

    /**
     * Sets the update time in the information entry.
     *
     * @param infoTime update time in milliseconds as a string
     */
    static synchronized void updateInfoTime(String infoTime)
    {
        // The NVInfo entry is created only when none was loaded. It is appended and its index
        // remembered, so later calls overwrite that same slot.
        if (m_InfomantionEntry == null)
        {
            m_InfomantionEntry = new SimpleEntry();
            m_InfomantionEntry.addProperty("logicalName",
                                  "NVInfo");
            m_iInfomationIndex = m_vEntries.size();
            m_vEntries.add(m_InfomantionEntry);
        }
        m_InfomantionEntry.addProperty("UpdateTime", infoTime);

        // An empty list gets the entry at index 0. Otherwise the slot at m_iInfomationIndex is
        // overwritten, which relies on that index still pointing at the info entry.
        if (m_vEntries.size() == 0)
        {
            m_vEntries.add(m_InfomantionEntry);
            m_iInfomationIndex = 0;
        }
        else
        {
            m_vEntries.setElementAt(m_InfomantionEntry, m_iInfomationIndex);
        }
    }

    /**
     * Updates the file that retains the entries.
     */
    static synchronized void updateInfomationFile()
    {
        try
        {
            // The whole list, NVInfo entry included, is written in its current order. Any
            // exception is swallowed, so callers cannot tell whether the file was saved.
            jrp.save(m_vEntries.elements(), m_strFileName);
            for (int i = 0; i < m_vEntries.size(); i++)
            {
                JposEntry entry = (JposEntry)m_vEntries.elementAt(i);
            }
        }
        catch (Exception ex)
        {
        }
    }
}
