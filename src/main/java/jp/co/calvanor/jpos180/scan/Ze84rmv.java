/*
 * Turns raw text from a serial barcode scanner into scan data, a symbology type and a label for a
 * JavaPOS scanner service built on BaseScannerService. checkInput joins incoming text across
 * calls, cuts it at each terminator and passes each complete frame, terminator included, to
 * handleData. decode strips an optional one-byte header and the terminator, picks the longest
 * matching symbology prefix and may skip two length digits. readSymbologies fills the header,
 * terminator and prefix table that decode and checkInput read, from JposEntry properties. directIO
 * writes raw bytes to the port.
 */
package jp.co.calvanor.jpos180.scan;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class Ze84rmv extends BaseScannerService
{
    private static final int    deviceServiceVersion           = 1008103;
    private static final String deviceServiceDescription       = "Panasonic ZE-84RMSMV Scanner JavaPOS Service Driver, Copyright(c) Sample Devices Ltd. 1999-2004";
    private static final String physicalDeviceDescription      = "Panasonic ZE-84RMSMV Scanner";
    private static final String physicalDeviceName             = "ZE-84RMSMV";
      
    /**
     * Each index selects the same symbology in both ma_strSymbologyIDs and ma_iSymbologyVal, so
     * the two tables must keep this order.
     */
    protected static final int   IDX_UPCA     =  0;
    protected static final int   IDX_UPCE     =  1;
    protected static final int   IDX_UPCD3    =  2;
    protected static final int   IDX_EAN8     =  3;
    protected static final int   IDX_EAN13    =  4;
    protected static final int   IDX_Codabar  =  5;
    protected static final int   IDX_TF       =  6;
    protected static final int   IDX_ITF      =  7;
    protected static final int   IDX_CODE39   =  8;
    protected static final int   IDX_CODE93   =  9;
    protected static final int   IDX_CODE128  = 10;

    /**
     * Copies the static descriptions and version into the inherited fields that the base service
     * reports.
     */
    public Ze84rmv()
    {
        m_strDeviceServiceDescription = deviceServiceDescription;
        m_iDeviceServiceVersion       = deviceServiceVersion;
        m_strPhysicalDeviceDescription = physicalDeviceDescription;
        m_strPhysicalDeviceName = physicalDeviceName;
    }

    /**
     * Equals the entry count of both symbology tables (11); decode loops over exactly this many,
     * so adding a symbology means changing the tables, an IDX constant and this count together.
     */
    private static final int MAX_SYMBOLOGY_COUNT = 11;
    /**
     * Power reporting is standard only while m_bLineHighOnTransmission is false; otherwise none is
     * reported.
     */
    protected void setCapPowerReporting(){
        if( !m_bLineHighOnTransmission ){
            m_iCapPowerReporting = JPOS_PR_STANDARD;
        }
        else{
            m_iCapPowerReporting = JPOS_PR_NONE;
        }
    }
    protected void decode( String strData ){
        int start;

        start = 0;

        // A non-zero configured header byte means each frame begins with one header character that
        // is skipped; zero means there is no header.
        if( ma_nHead[0] != 0) start++;

        // Scan data drops the header and terminator but keeps any prefix and length digits, e.g.
        // "A0123456789012\r" with no header and a CR terminator gives "A0123456789012".
        ma_nScanData = strData.substring(start, strData.length() - ma_nTerm.length).getBytes();
        if( !m_bDecodeData ){
            m_iScanDataType = 0; // unknown
            ma_nScanDataLabel = new byte[0];
            return;
        }
        // Without symbology IDs the label is the same text as the scan data and the type stays
        // unknown.
        if(!m_bSymbologyIDPresent){
            m_iScanDataType = 0; // unknown
            ma_nScanDataLabel = strData.substring(start, strData.length() - ma_nTerm.length).getBytes();
            return;
        }
        m_iScanDataType = 0; // unknown

        // pick the longest symbology ID matching the data
        boolean bNotSet = true;
        int idx = 0;
        // Every prefix that matches at start is considered; a longer one replaces the current pick
        // and a tie keeps the lower index. For "FF1234567" index 3 ("FF") matches first and index
        // 4 ("F") is shorter, so the type is 103.
        for(int i = 0; i < MAX_SYMBOLOGY_COUNT ; i++){
            if(strData.startsWith(ma_strSymbologyIDs[i], start)){
                if(bNotSet){
                    idx = i;
                    bNotSet = false;
                    m_iScanDataType = ma_iSymbologyVal[idx];
                }
                else{
                    if(ma_strSymbologyIDs[idx].length() < ma_strSymbologyIDs[i].length()){
                        idx = i;
                        m_iScanDataType = ma_iSymbologyVal[idx];
                    }
                }
            }
        }
        // When nothing matched, idx is still 0, so start2 is reset to start to keep the whole text
        // after the header.
        int start2 = start + ma_strSymbologyIDs[idx].length();
        if(m_iScanDataType == 0) start2 = start;

        // skip the two length digits, except for UPC/EAN and unknown data
        if(m_bDataLengthPresent){
            // Other symbologies carry two length digits after the prefix, e.g. "M05ABCDE\r" with
            // no header is type 108 and start2 = 0 + 1 + 2 = 3, giving the label "ABCDE".
            if( m_iScanDataType != 101    // UPCA
                && m_iScanDataType != 102 // UPCE
                && m_iScanDataType != 115 // UPCD3
                && m_iScanDataType != 103 // EAN8
                && m_iScanDataType != 104 // EAN13
                && m_iScanDataType != 0)  // unknown
            {
                start2 = start2 + 2;
            }
        }
        // The label ends before the terminator, whose length comes from ma_nTerm.
        ma_nScanDataLabel = strData.substring(start2,
                                              strData.length() - ma_nTerm.length).getBytes();
    }
    /**
     * Scan data type reported for each prefix, matched by position with ma_strSymbologyIDs.
     */
    private static final int[] ma_iSymbologyVal =
        {101, // UPCA
         102, // UPCE
         115, // UPCD3
         103, // EAN8
         104, // EAN13
         107, // CODABAR
         105, // TF
         106, // ITF
         108, // CODE39
         109, // CODE93
         110, // CODE128
        };

    /**
     * Default prefixes; this is an instance field, so readSymbologies overrides them per service
     * object.
     */
    private String[] ma_strSymbologyIDs = { "A" , //UPCA
                                            "E" , //UPCE
                                            "D3" , //UPCD3
                                            "FF" , //FF = EAN8
                                            "F" , //F = EAN13
                                            "N" , //CODABAR
                                            "H" , //TF
                                            "I" , //ITF
                                            "M" , //CODE39
                                            "L" , //CODE93
                                            "K" , //CODE128
    };
    protected void readSymbologies(){
        // Head
        try {
            String strHead   = (String)m_JposEntry.getPropertyValue ("Head");
            // Only the first parsed byte is kept; a missing property or any parse failure falls
            // back to a one-byte zero header, which decode treats as no header.
            ma_nHead[0] = parseBytes(strHead)[0];
        }
        catch (Exception ex)
        {
            ma_nHead = new byte[1];
            ma_nHead[0] = 0;
        }
        // Term
        try {
            // The terminator may be one or two bytes; on any exception it falls back to a single
            // carriage return (13).
            ma_nTerm   = parseBytes((String)m_JposEntry.getPropertyValue("Term"));
        }
        catch (Exception ex2)
        {
            ma_nTerm = new byte[1];
            ma_nTerm[0] = 13;
        }
        // Symbologies

        try{
            // A configured prefix is accepted when its first byte is 0, 1, 2 or printable ASCII
            // 32..126, e.g. "0x44 0x33" yields "D3". A missing property, bad hex or a rejected
            // byte leaves the default in place, since the exception is swallowed.
            byte[] buff = parseBytes((String)m_JposEntry.getPropertyValue("UPCA"));
            if(    buff[0] == 0
                   || buff[0] == 1
                   || buff[0] == 2
                   || (buff[0] >= 32 && buff[0] <=126)
            ){
                  ma_strSymbologyIDs[IDX_UPCA] = new String(buff);
            }
        }
        catch(Exception e){}
        try{
            // Each block below applies the same rule as UPCA to its own property and table slot.
            byte[] buff = parseBytes((String)m_JposEntry.getPropertyValue("UPCE"));
            if(    buff[0] == 0
                   || buff[0] == 1
                   || buff[0] == 2
                   || (buff[0] >= 32 && buff[0] <=126)
            ){
                  ma_strSymbologyIDs[IDX_UPCE] = new String(buff);
            }
        }
        catch(Exception e){}
        try{
            byte[] buff = parseBytes((String)m_JposEntry.getPropertyValue("UPCD3"));
            if(    buff[0] == 0
                   || buff[0] == 1
                   || buff[0] == 2
                   || (buff[0] >= 32 && buff[0] <=126)
            ){
                  ma_strSymbologyIDs[IDX_UPCD3] = new String(buff);
            }
        }
        catch(Exception e){}
        try{
            byte[] buff = parseBytes((String)m_JposEntry.getPropertyValue("EAN8"));
            if(    buff[0] == 0
                   || buff[0] == 1
                   || buff[0] == 2
                   || (buff[0] >= 32 && buff[0] <=126)
            ){
                  ma_strSymbologyIDs[IDX_EAN8] = new String(buff);
            }
        }
        catch(Exception e){}
        try{
            byte[] buff = parseBytes((String)m_JposEntry.getPropertyValue("EAN13"));
            if(    buff[0] == 0
                   || buff[0] == 1
                   || buff[0] == 2
                   || (buff[0] >= 32 && buff[0] <=126)
            ){
                  ma_strSymbologyIDs[IDX_EAN13] = new String(buff);
            }
        }
        catch(Exception e){}
        try{
            byte[] buff = parseBytes((String)m_JposEntry.getPropertyValue("Codabar"));
            if(    buff[0] == 0
                   || buff[0] == 1
                   || buff[0] == 2
                   || (buff[0] >= 32 && buff[0] <=126)
            ){
                  ma_strSymbologyIDs[IDX_Codabar] = new String(buff);
            }
        }
        catch(Exception e){}
        try{
            byte[] buff = parseBytes((String)m_JposEntry.getPropertyValue("TF"));
            if(    buff[0] == 0
                   || buff[0] == 1
                   || buff[0] == 2
                   || (buff[0] >= 32 && buff[0] <=126)
            ){
                  ma_strSymbologyIDs[IDX_TF] = new String(buff);
            }
        }
        catch(Exception e){}
        try{
            byte[] buff = parseBytes((String)m_JposEntry.getPropertyValue("ITF"));
            if(    buff[0] == 0
                   || buff[0] == 1
                   || buff[0] == 2
                   || (buff[0] >= 32 && buff[0] <=126)
            ){
                  ma_strSymbologyIDs[IDX_ITF] = new String(buff);
            }
        }
        catch(Exception e){}
        try{
            byte[] buff = parseBytes((String)m_JposEntry.getPropertyValue("CODE39"));
            if(    buff[0] == 0
                   || buff[0] == 1
                   || buff[0] == 2
                   || (buff[0] >= 32 && buff[0] <=126)
            ){
                  ma_strSymbologyIDs[IDX_CODE39] = new String(buff);
            }
        }
        catch(Exception e){}
        try{
            byte[] buff = parseBytes((String)m_JposEntry.getPropertyValue("CODE93"));
            if(    buff[0] == 0
                   || buff[0] == 1
                   || buff[0] == 2
                   || (buff[0] >= 32 && buff[0] <=126)
            ){
                  ma_strSymbologyIDs[IDX_CODE93] = new String(buff);
            }
        }
        catch(Exception e){}
        try{
            byte[] buff = parseBytes((String)m_JposEntry.getPropertyValue("CODE128"));
            if(    buff[0] == 0
                   || buff[0] == 1
                   || buff[0] == 2
                   || (buff[0] >= 32 && buff[0] <=126)
            ){
                  ma_strSymbologyIDs[IDX_CODE128] = new String(buff);
            }
        }
        catch(Exception e){}
    }

    // parses "0xNN" or "0xNN 0xNN" into one or two bytes
    private byte[] parseBytes(String str){
        int idx;
        byte[] buff;
        // Text without any "0x" yields null.
        idx = str.indexOf("0x");
        if (idx == -1) return null;
        // A second "0x" decides whether one or two bytes are produced.
        idx = str.indexOf("0x", idx + 2);
        if (idx == -1) {
            buff = new byte[1];
            // The hex digits are read from position 2 to the end, so the text must begin with
            // "0x", e.g. "0x0D" gives 13; the byte cast keeps the low 8 bits, so "0xFF" gives -1.
            buff[0] = (byte)Integer.parseInt(str.substring(2, str.length()), 16);
            String tmp = new String(buff);
        }
        else {
            buff = new byte[2];
            // The first value ends one character before the second "0x", assuming one separator,
            // e.g. "0x0D 0x0A" gives 13 and 10.
            String tmp1 = str.substring(2, idx-1);
            String tmp2 = str.substring(idx+2);
            buff[0] = (byte)Integer.parseInt(tmp1, 16);
            buff[1] = (byte)Integer.parseInt(tmp2, 16);
            String tmp = new String(buff);
        }
        return buff;
    }

    public synchronized void directIO( int iCommand, int[] pData, Object pString )
        throws JposException
    {
        // State is checked before the arguments, so codes 7001 to 7003 only appear once that check
        // passes.
        checkOpenClaimEnable();

        // Only command 0 is accepted, pData[0] must be at least 1, and pString must be a byte
        // array.
        if( iCommand != 0)
            throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
        if( pData[0] < 1)
            throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );
        if( !(pString instanceof byte[] ))
            throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7003 );
        byte[] buff = (byte[])pString;
        // An empty array returns without writing anything.
        if(buff.length < 1) return;
        try{
            m_BaseCommPort.writeData( this, buff, 1 );
        }
        catch( CommControlException e ){
            // A port failure is reported as offline, carrying the port's result code.
            throw JposExceptionEx.getObject( JPOS_E_OFFLINE, e.getResultCode() );
        }
    }

    /**
     * Input may arrive in fragments, so text after the last terminator is held in m_strStoredData
     * until a later call completes it.
     */
    public void checkInput(String strTemp){
        int idx1;
        int termlen = ma_nTerm.length;

        String strWorkTemp1, strWorkTemp2;
        strWorkTemp1 = strTemp;
        strWorkTemp2 = new String("");

        // Leftover text from the previous call goes in front, and the stored copy is cleared.
        if (m_strStoredData != null){
            strWorkTemp1 = m_strStoredData + strWorkTemp1;
            m_strStoredData = null;
        }

        idx1 = strWorkTemp1.indexOf(new String(ma_nTerm));
        if (idx1 == -1) {
            // With no terminator in over 255 characters the text is treated as a read error and
            // discarded, because the stored copy is already null and this return skips the store
            // below.
            if (strWorkTemp1.length() > 255){// maybe error
                if( m_bCheckHealthMode ){
                    m_HealthDialog.setResultString( "Error - Scanner Read Error" );
                    m_HealthDialog.setTextinText( "Scanner Read Error" );
                }
                else{
                    handleError(6002);
                }
                return; // do nothing
            }
        }

        // Each pass hands one frame up to and including the terminator to handleData and keeps the
        // rest. For a stored "A12" and input "3\rE4" with a CR terminator, "A123\r" is handled and
        // "E4" is kept.
        while (idx1 != -1) {
            try{
                // substring at the exact end returns an empty string, so a frame ending the input
                // leaves nothing over.
                strWorkTemp2 = strWorkTemp1.substring(idx1 + termlen);
            }
            catch(Exception e){}
            strWorkTemp1 = strWorkTemp1.substring(0, idx1 + termlen);
            handleData(new String(strWorkTemp1));
            strWorkTemp1 = new String(strWorkTemp2);
            strWorkTemp2 = new String("");
            idx1 = strWorkTemp1.indexOf(new String(ma_nTerm));
        }
        m_strStoredData = strWorkTemp1;
        // An empty remainder is stored as null, so the next call does not prepend it.
        if (m_strStoredData.length() == 0) m_strStoredData = null;
    }

}
