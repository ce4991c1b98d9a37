/*
 * Turns serial text from a barcode scanner into scan events for a ten-symbology table. checkInput
 * prepends any leftover text to each read, cuts it at the configured terminator and passes each
 * complete frame to the inherited handleData. decode strips the optional head byte and the
 * terminator from a frame, picks the symbology whose ID prefix matches, and fills the scan data,
 * label and type fields. readSymbologies loads the head, terminator and ID overrides from
 * JposEntry properties, and decode and checkInput both read those values. directIO sends a
 * caller's byte array straight to the port.
 */
package jp.co.calvanor.jpos180.scan;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class Densei extends BaseScannerService{

	private static final int deviceServiceVersion = 1008103;

	private static final String deviceServiceDescription =
		"DENSEI BCH5442 Scanner JavaPOS Service Driver, " +
		"Copyright(c) SEIKO EPSON CORPORATION 2001-2004";

	private static final String physicalDeviceDescription =
		"DENSEI BCH5442 Scanner";

	private static final String physicalDeviceName =
		"BCH5442-SEA";
	/**
	 * Positions into ma_iSymbologyVal and ma_strSymbologyIDs; readSymbologies writes each
	 * configured ID at its own index, so all three must keep the same order.
	 */
	protected static final int IDX_UPCA         =    0;
	protected static final int IDX_UPCE         =    1;
	protected static final int IDX_EAN8         =    2;
	protected static final int IDX_EAN13        =    3;
	protected static final int IDX_Codabar      =    4;
	protected static final int IDX_TF           =    5;
	protected static final int IDX_ITF          =    6;
	protected static final int IDX_CODE39       =    7;
	protected static final int IDX_CODE93       =    8;
	protected static final int IDX_CODE128      =    9;

	/**
	 * Sets only the four descriptive fields inherited from BaseScannerService; no port or
	 * configuration is touched here.
	 */
	public Densei() {
		m_strDeviceServiceDescription = deviceServiceDescription;
		m_iDeviceServiceVersion = deviceServiceVersion;
		m_strPhysicalDeviceDescription = physicalDeviceDescription;
		m_strPhysicalDeviceName = physicalDeviceName;
	}

	/**
	 * The type decode copies into m_iScanDataType for the ID at the same index. Every entry is
	 * nonzero, so a type still 0 after the match loop means no ID matched.
	 */
	static private final int[] ma_iSymbologyVal = {
		101,   //0 UPCA
		102,   //1 UPCE
		103,   //2 EAN8
		104,   //3 EAN13
		107,   //4 Codabar
		105,   //5 TF
		106,   //6 ITF
		108,   //7 CODE39
		109,   //8 CODE93
		110    //9 CODE128
	};

	/**
	 * Default ID prefixes, which readSymbologies can replace per instance. UPCA and EAN13 both
	 * default to "A", and decode replaces a match only with a strictly longer one, so "A" resolves
	 * to UPCA (101) unless one of the two is reconfigured.
	 */
	private String[] ma_strSymbologyIDs = {
		"A",
		"C",
		"B",
		"A",
		"N",
		"H",
		"I",
		"M",
		"L",
		"K",
	};

	/**
	 * Must equal the length of both tables above, since decode indexes them up to this count.
	 */
	private static final int MAX_SYMBOLOGY_COUNT   = 10;

	/**
	 * The power reporting capability is 1 when m_bLineHighOnTransmission is false and 0 when it is
	 * true.
	 */
	protected void setCapPowerReporting(){
	    if(!m_bLineHighOnTransmission)
		    m_iCapPowerReporting = 1;
	    else
		    m_iCapPowerReporting = 0;
    }

	/**
	 * Works on one frame that still carries its head byte and terminator. Example with a nonzero
	 * head, IDs enabled and a one-byte terminator: for head, "A012345678905", terminator, nStart
	 * becomes 1 and "A" matches UPCA, giving type 101. nStart then becomes 2, so the label is
	 * "012345678905", while the scan data keeps the ID as "A012345678905".
	 */
	protected void decode(String strScanData){
		int i;

		int nStart = 0;
		// Only whether the head byte is nonzero matters here; a nonzero head is taken to fill
		// exactly one leading character, which is skipped.
		if (ma_nHead[0] != 0x00){
			nStart++;
		}

		//ScanData
		ma_nScanData = strScanData.substring(nStart, strScanData.length() - ma_nTerm.length).getBytes();

		// With decoding off, only the raw scan data above is reported: the label is empty and the
		// type is 0.
		if(!m_bDecodeData){
			m_iScanDataType = 0;
			ma_nScanDataLabel = new byte[0];
		}
		else{
			// Without symbology IDs, the whole payload between head and terminator becomes the
			// label and the type stays 0.
			if(!m_bSymbologyIDPresent){
				m_iScanDataType = 0;
				ma_nScanDataLabel = strScanData.substring(nStart, strScanData.length() - ma_nTerm.length).getBytes();
			}
			else{
				m_iScanDataType = 0;
				// bFound stays true only until the first matching ID has been taken.
				boolean bFound = true;
				int nBarcodeIdx = 0;
				// Every ID is tried at nStart. The first match is kept unless a later match is
				// strictly longer, so equal-length duplicates resolve to the lower index.
				for (i=0;i<MAX_SYMBOLOGY_COUNT;i++){
					if (strScanData.startsWith(ma_strSymbologyIDs[i], nStart)){
						if (bFound){
							nBarcodeIdx = i;
							m_iScanDataType = ma_iSymbologyVal[nBarcodeIdx];
							bFound = false;
						}
						else{
							//より長いシンボロジIDを優先する
							if(ma_strSymbologyIDs[nBarcodeIdx].length() < ma_strSymbologyIDs[i].length()){
								nBarcodeIdx = i;
								m_iScanDataType = ma_iSymbologyVal[nBarcodeIdx];
							}
						}
					}
				}
				// Skips the matched ID. When nothing matched, nBarcodeIdx is still 0 and the next
				// step subtracts the same length again, leaving nStart at the start of the
				// payload.
				nStart += ma_strSymbologyIDs[nBarcodeIdx].length();
				if(m_iScanDataType == 0){
					nStart -= ma_strSymbologyIDs[nBarcodeIdx].length();
				}
				// If a data length is present, two characters after the ID are skipped for every
				// matched type except the four listed. Example: "M12ABC" between head and
				// terminator gives type 108 and label "ABC".
				if (m_bDataLengthPresent){
					if((m_iScanDataType != 101) &&
					   (m_iScanDataType != 102) &&
					   (m_iScanDataType != 103) &&
					   (m_iScanDataType != 104) &&
					   (m_iScanDataType != 0)
					){
						nStart += 2; // Data Length of the Symbol
					}
				}
				ma_nScanDataLabel = strScanData.substring(nStart, strScanData.length() - ma_nTerm.length).getBytes();
			}
		}
	}

	/**
	 * Reads the "Head", "Term" and per-symbology properties through parseBytes, so each value must
	 * be hex text beginning with "0x". Any exception, including a null from parseBytes, falls back
	 * to a default value or leaves the ID unchanged.
	 */
	protected void readSymbologies(){

		String argHead = null;
		String strValue = null;
		String argTerm = null;

		//Headの取得
		try {
			argHead = (String)m_JposEntry.getPropertyValue("Head");
			// Only the first parsed byte is kept. A value without "0x" makes parseBytes return
			// null, and indexing it throws into the catch, which resets the head to 0x00 and so
			// turns off head skipping in decode.
			ma_nHead[0] = parseBytes(argHead)[0];
		}
		catch(Exception e) {
			ma_nHead = new byte[1];
			ma_nHead[0] = 0x00;
		}

		try {
			argTerm = (String)m_JposEntry.getPropertyValue("Term");
			ma_nTerm = parseBytes(argTerm);
			// The terminator may be one or two bytes; it defaults to the single byte 0x0d both
			// here and on any exception.
			if (ma_nTerm == null) {
				ma_nTerm = new byte[1];
				ma_nTerm[0] = 0x0d;
			}
		}
		catch(Exception e) {
			ma_nTerm = new byte[1];
			ma_nTerm[0] = 0x0d;
		}

		try {
			strValue = (String)m_JposEntry.getPropertyValue("UPCA");
			byte[] argID = parseBytes(strValue);
			// Only the first byte is range-checked: 0x00, 0x01, 0x02 or printable ASCII (0x20 to
			// 0x7e) is accepted. Otherwise, or when parsing throws, the default ID stays.
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				// Built with the platform default charset, so a two-byte value such as "0x44,0x33"
				// gives a two-character ID.
				ma_strSymbologyIDs[IDX_UPCA] = new String(argID);
			}
		}
		catch(Exception e){
		}

		// The remaining blocks repeat the same pattern, each writing only its own slot in
		// ma_strSymbologyIDs.
		try {
			strValue = (String)m_JposEntry.getPropertyValue("UPCE");
			byte[] argID = parseBytes(strValue);
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_UPCE] = new String(argID);
			}
		}
		catch(Exception e){
		}
		try {
			strValue = (String)m_JposEntry.getPropertyValue("EAN8");
			byte[] argID = parseBytes(strValue);
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_EAN8] = new String(argID);
			}
		}
		catch(Exception e){
		}
		try {
			strValue = (String)m_JposEntry.getPropertyValue("EAN13");
			byte[] argID = parseBytes(strValue);
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_EAN13] = new String(argID);
			}
		}
		catch(Exception e){
		}
		try {
			strValue = (String)m_JposEntry.getPropertyValue("Codabar");
			byte[] argID = parseBytes(strValue);
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_Codabar] = new String(argID);
			}
		}
		catch(Exception e){
		}
		try {
			strValue = (String)m_JposEntry.getPropertyValue("TF");
			byte[] argID = parseBytes(strValue);
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_TF] = new String(argID);
			}
		}
		catch(Exception e){
		}
		try {
			strValue = (String)m_JposEntry.getPropertyValue("ITF");
			byte[] argID = parseBytes(strValue);
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_ITF] = new String(argID);
			}
		}
		catch(Exception e){
		}
		try {
			strValue = (String)m_JposEntry.getPropertyValue("CODE39");
			byte[] argID = parseBytes(strValue);
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_CODE39] = new String(argID);
			}
		}
		catch(Exception e){
		}
		try {
			strValue = (String)m_JposEntry.getPropertyValue("CODE93");
			byte[] argID = parseBytes(strValue);
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_CODE93] = new String(argID);
			}
		}
		catch(Exception e){
		}
		try {
			strValue = (String)m_JposEntry.getPropertyValue("CODE128");
			byte[] argID = parseBytes(strValue);
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_CODE128] = new String(argID);
			}
		}
		catch(Exception e){
		}
	}

    /**
     * Input must begin with "0x", because the first value is always read from index 2. "0x41"
     * gives {0x41}. "0x44,0x33" gives {0x44, 0x33}: the second "0x" is found at 5 and the first
     * value is taken from 2 up to 4, so exactly one separator character is expected. Returns null
     * when there is no "0x". A null input throws NullPointerException, and non-hex digits throw
     * NumberFormatException.
     */
    private byte[] parseBytes(String strInput){

    	int firstComma = strInput.indexOf("0x");
    	if (firstComma == -1){
    		return null;
    	}
    	else{
        	int secondComma = strInput.indexOf("0x", firstComma+2);
        	byte[] bResult;
        	if (secondComma == -1){
        		bResult = new byte[1];
        		String strTarget = strInput.substring(2, strInput.length());
        		bResult[0] = (byte)Integer.parseInt(strTarget, 16);
        		new String(bResult);
        	}
        	else{
        		bResult = new byte[2];
	    		String sctarget = strInput.substring(2, secondComma-1);
	    		String byteString = strInput.substring(secondComma+2);
        		bResult[0] = (byte)Integer.parseInt(sctarget, 16);
	    		bResult[1] = (byte)Integer.parseInt(byteString, 16);
        		new String(bResult);
        	}
    		return bResult;
    	}
	}

	/**
	 * After the checks below pass, writes the byte array given as the third argument to the port.
	 * An empty array passes the checks and returns without writing anything.
	 */
	synchronized public void directIO(int command,
			int[]data,
			Object string)
	throws JposException
	{
		// Check device state
		checkOpenClaimEnable();

		// Allow only command = 0
		if (command != 0)
			throw JposExceptionEx.getObject(106, 7001);

		// Allow data length >= 1
		if (data[0] < 1)
			throw JposExceptionEx.getObject(106, 7002);

		// Allow "byte[]" type only
		if (!(string instanceof byte[]))
			throw JposExceptionEx.getObject(106, 7003);

		byte [] byteData = (byte[])string;
		if (byteData.length < 1) return;

		// Send command to device
		try {
			// A failed write is rethrown as code 108, carrying the port's own result code.
			m_BaseCommPort.writeData(this, byteData, 1);
		} catch (CommControlException e) {
			throw JposExceptionEx.getObject(
			108, e.getResultCode());
		}
	}

	/**
	 * Stored text from the previous call is joined in front of the new input. Example: stored
	 * "A12" plus input "345", terminator, "B6" sends "A12345" with its terminator to handleData
	 * and keeps "B6" for the next call.
	 */
	public void checkInput(String strInput) {

		String strTarget = strInput;
		String strRestData = new String("");

		/* 前回のデータの繋げる */
		if (m_strStoredData != null) {
			strTarget = m_strStoredData.concat(strTarget);
			m_strStoredData = null;
		}

		int nTermCodeLength = ma_nTerm.length;

		// The terminator is searched for as a string built from its bytes, so a two-byte
		// terminator is found only when both characters are adjacent.
		int nPoint = strTarget.indexOf(new String(ma_nTerm));
		// More than 255 buffered characters with no terminator are given up. The error goes to the
		// health dialog during a health check and to handleError otherwise. m_strStoredData was
		// already cleared above, so the buffered text is dropped.
		if(nPoint == -1 && strTarget.length() > 0xff){
			if (m_bCheckHealthMode) {
				m_HealthDialog.setResultString("Error - Scanner Read Error");
				m_HealthDialog.setTextinText("Scanner Read Error");
			}
			else {
				handleError(6002);
			}
			return;
		}

		// Each pass delivers one frame, terminator included, and then searches the remainder, so
		// several frames in one read are handled in order.
		while (nPoint != -1) {
			try {
				strRestData = strTarget.substring(nPoint + nTermCodeLength);
			}
			catch (Exception e) {
			}
			String strDataBuffer = strTarget.substring(0, nPoint + nTermCodeLength);
			handleData(new String(strDataBuffer));
			strTarget = new String(strRestData);
			strRestData = new String("");
			nPoint = strTarget.indexOf(new String(ma_nTerm));
		}

		/* 読み残しデータのバッファ */
		m_strStoredData = strTarget;
		// An empty remainder is stored as null, so the next call skips the concatenation.
		if (m_strStoredData.length() == 0) {
			m_strStoredData =null;
		}
	}
}
