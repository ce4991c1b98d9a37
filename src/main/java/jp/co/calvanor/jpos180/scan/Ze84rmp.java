/*
 * Converts serial text from a barcode scanner into scan data, label and type for a
 * twelve-symbology table that includes two-character IDs. checkInput joins each read with any
 * leftover text, splits it at the terminator and passes each complete frame to the inherited
 * handleData. decode removes the head byte and terminator from a frame, selects the longest
 * matching ID prefix, and can skip two length characters. readSymbologies fills the head,
 * terminator and ID table from JposEntry properties that both methods depend on. directIO forwards
 * a raw byte array to the port.
 */
package jp.co.calvanor.jpos180.scan;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class Ze84rmp extends BaseScannerService{
	private static final int deviceServiceVersion = 1008103;

	private static final String deviceServiceDescription =
		"Panasonic ZE-84RMFPE1 Scanner JavaPOS Service Driver, " +
		"Copyright(c) SEIKO EPSON CORPORATION 2001-2004";

	private static final String physicalDeviceDescription =
		"Panasonic ZE-84RMFPE1 Scanner";

	private static final String physicalDeviceName =
		"ZE-84RMFPE1";
	/**
	 * Indices shared by ma_iSymbologyVal and ma_strSymbologyIDs; readSymbologies overrides IDs by
	 * these positions, so the order must match in all three.
	 */
	protected static final int IDX_UPCA       = 0 ;
	protected static final int IDX_UPCE       = 1 ;
	protected static final int IDX_UPCD3      = 2 ;
	protected static final int IDX_EAN8       = 3 ;
	protected static final int IDX_EAN13      = 4 ;
	protected static final int IDX_EAN128     = 5 ;
	protected static final int IDX_Codabar    = 6 ;
	protected static final int IDX_TF         = 7 ;
	protected static final int IDX_ITF        = 8 ;
	protected static final int IDX_CODE39     = 9 ;
	protected static final int IDX_CODE93     = 10;
	protected static final int IDX_CODE128    = 11;


	/**
	 * Only fills the inherited description, version and name fields.
	 */
	public Ze84rmp() {
		m_strDeviceServiceDescription = deviceServiceDescription;
		m_iDeviceServiceVersion = deviceServiceVersion;
		m_strPhysicalDeviceDescription = physicalDeviceDescription;
		m_strPhysicalDeviceName = physicalDeviceName;
	}

	/**
	 * Type values by index. Every entry is nonzero, so decode treats a type of 0 as meaning no ID
	 * matched.
	 */
	static private final int[] ma_iSymbologyVal = {
	    101,   //0 UPCA
	    102,   //1 UPCE
	    115,   //2 UPCD3
	    103,   //3 EAN8
	    104,   //4 EAN13
	    120,   //5 EAN128
	    107,   //6 Codabar
	    105,   //7 TF
	    106,   //8 ITF
	    108,   //9 CODE39
	    109,   //10 CODE93
	    110,   //11 CODE128
	};

	/**
	 * EAN8 "FF" and EAN13 "F" overlap. A frame starting "FF" matches both, and the EAN8 match at
	 * the lower index holds because "F" is not longer, giving 103. A frame starting "F1" matches
	 * only "F", giving 104. "D3" matches only when both characters are present.
	 */
	private String[] ma_strSymbologyIDs = {
	    "A",
	    "E",
	    "D3",
	    "FF",
	    "F",
	    "W",
	    "N",
	    "H",
	    "I",
	    "M",
	    "L",
	    "K",
	};

	/**
	 * Must stay equal to the length of both tables, since decode indexes them up to this count.
	 */
	private static final int MAX_SYMBOLOGY_COUNT = 12;

	/**
	 * The capability is 1 unless m_bLineHighOnTransmission is set, in which case it is 0.
	 */
	protected void setCapPowerReporting(){
	    if(!m_bLineHighOnTransmission)
		    m_iCapPowerReporting = 1;
	    else
		    m_iCapPowerReporting = 0;
    }

	/**
	 * Example with a nonzero head, IDs on, no data length and a one-byte terminator: for head,
	 * "D3123456", terminator, nStart goes 0, then 1, and "D3" matches index 2 for type 115. nStart
	 * then becomes 3, giving label "123456", while the scan data is "D3123456".
	 */
	protected void decode(String strScanData){
		int i;

		int nStart = 0;
		// A nonzero head byte is assumed to take exactly one character at the front of the frame.
		if (ma_nHead[0] != 0x00){
			nStart++;
		}

		//ScanData
		ma_nScanData = strScanData.substring(nStart, strScanData.length() - ma_nTerm.length).getBytes();

		// With decoding off, the label is empty and the type is 0; only the raw scan data is
		// filled.
		if(!m_bDecodeData){
			m_iScanDataType = 0;
			ma_nScanDataLabel = new byte[0];
		}
		else{
			// With no IDs in the data, the payload is copied whole into the label with type 0.
			if(!m_bSymbologyIDPresent){
				m_iScanDataType = 0;
				ma_nScanDataLabel = strScanData.substring(nStart, strScanData.length() - ma_nTerm.length).getBytes();
			}
			else{
				m_iScanDataType = 0;
				boolean bFound = true;
				int nBarcodeIdx = 0;
				// The first match is kept, and a later match replaces it only when its ID is
				// strictly longer.
				for (i=0;i<MAX_SYMBOLOGY_COUNT;i++){
					if (strScanData.startsWith(ma_strSymbologyIDs[i], nStart)){
						//現在までに見つかっているか?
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
				// When no ID matched, nBarcodeIdx is 0 and the type is 0, so the advance is
				// reversed and the label starts right after the head.
				nStart += ma_strSymbologyIDs[nBarcodeIdx].length();
				if(m_iScanDataType == 0){
					nStart -= ma_strSymbologyIDs[nBarcodeIdx].length();
				}
				// Two data length characters are skipped for each matched type except the six
				// listed, which include 115 and 120. Example: "N05A123B" gives type 107 and label
				// "A123B".
				if (m_bDataLengthPresent){
					if((m_iScanDataType != 101) &&
					   (m_iScanDataType != 102) &&
					   (m_iScanDataType != 115) &&
					   (m_iScanDataType != 103) &&
					   (m_iScanDataType != 104) &&
					   (m_iScanDataType != 120) &&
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
	 * Every property value is parsed as hex beginning with "0x". An exception, including one from
	 * a null result of parseBytes, leaves the head at 0x00, the terminator at 0x0d, or the ID
	 * unchanged.
	 */
	protected void readSymbologies(){

		String argHead = null;
		String strValue = null;
		String argTerm = null;

		//Headの取得
		try {
			argHead = (String)m_JposEntry.getPropertyValue("Head");
			// Only the first byte is stored. A missing "0x" yields null and throws here, so the
			// catch resets the head to 0x00 and decode then skips no head character.
			ma_nHead[0] = parseBytes(argHead)[0];
		}
		catch(Exception e) {
			ma_nHead = new byte[1];
			ma_nHead[0] = 0x00;
		}

		//Termの取得
		try {
			argTerm = (String)m_JposEntry.getPropertyValue("Term");
			ma_nTerm = parseBytes(argTerm);
			// The terminator can be one or two bytes; if there is no "0x", it defaults to 0x0d.
			if (ma_nTerm == null) {
				ma_nTerm = new byte[1];
				ma_nTerm[0] = 0x0d;
			}
		}
		catch(Exception e) {
			ma_nTerm = new byte[1];
			ma_nTerm[0] = 0x0d;
		}

		//ユーザーによるシンボロジの指定
		try {
			strValue = (String)m_JposEntry.getPropertyValue("UPCA");
			byte[] argID = parseBytes(strValue);
			// Only the first byte is checked: 0x00, 0x01, 0x02 or printable ASCII 0x20 to 0x7e
			// keeps the new ID, which can be two characters, such as the default "D3".
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_UPCA] = new String(argID);
			}
		}
		catch(Exception e){
		}

		// The following blocks apply the same check to each symbology's own property and slot.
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
			strValue = (String)m_JposEntry.getPropertyValue("UPCD3");
			byte[] argID = parseBytes(strValue);
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_UPCD3] = new String(argID);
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
			strValue = (String)m_JposEntry.getPropertyValue("EAN128");
			byte[] argID = parseBytes(strValue);
			if (argID[0] == 0x00 || argID[0] == 0x01 || argID[0] == 0x02 ||
					(argID[0] >= 0x20 && argID[0] <= 0x7e)){
				ma_strSymbologyIDs[IDX_EAN128] = new String(argID);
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
     * The string must start with "0x", since digits are always taken from index 2. "0x46" gives
     * {0x46}. "0x44,0x33" finds the second "0x" at 5 and reads "44" and "33", so exactly one
     * separator character is assumed between the values. Returns null without any "0x"; null or
     * non-hex input throws.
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
	 * Checks the device state, command, data[0] and argument type, then writes the byte array as
	 * given; an empty array returns without writing.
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
			// A port write failure becomes code 108 with the port's result code as the extended
			// code.
			m_BaseCommPort.writeData(this, byteData, 1);
		} catch (CommControlException e) {
			throw JposExceptionEx.getObject(
			108, e.getResultCode());
		}
	}

	/**
	 * Leftover text from the previous call is joined before the new input. Example: stored "E12"
	 * with input "3", terminator, "A4" delivers "E123" plus terminator and stores "A4".
	 */
	public void checkInput(String strInput) {

		String strTarget = strInput;
		String strRestData = new String("");

		// 前回のデータの繋げる
		if (m_strStoredData != null) {
			strTarget = m_strStoredData.concat(strTarget);
			m_strStoredData = null;
		}

		int nTermCodeLength = ma_nTerm.length;

		// The terminator bytes are compared as a string, so a two-byte terminator must appear as
		// two consecutive characters.
		int nPoint = strTarget.indexOf(new String(ma_nTerm));
		// When more than 255 characters contain no terminator, the read error goes to the health
		// dialog or to handleError, and the text is dropped because m_strStoredData is already
		// null.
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

		// Each complete frame goes to handleData with its terminator, and the search then repeats
		// on the remainder until no terminator is left.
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

		// 読み残しデータのバッファ
		m_strStoredData = strTarget;
		// An empty remainder becomes null so that the next call does not concatenate.
		if (m_strStoredData.length() == 0) {
			m_strStoredData =null;
		}
	}
}
