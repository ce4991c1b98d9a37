package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jpos180.util.ByteArray2;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class CreateBarCodeMAXI implements ICreate2DimensionalBarCode,
		JposConst, EpsonExtendedConst, POSPrinterConst {

	private int m_iBarCodeWidth = 0;
	private int m_iBarCodeHeight = 0;
	private int m_iMaxWidth = 0;
	private int m_iMaxHeight = 0;
	private int m_iBarcodeDataLength = 0;
	private boolean m_bSideways = false;
	private byte m_byteChars = 0;

	private int m_iLeftMargin = 6;
	private int m_iRightMargin = 6;

	private int m_iWide = 0;

	private int m_iStationType = 1;

	private int m_iMode = 0;

	private int m_iCodePage = 0;

	public CreateBarCodeMAXI(int iMaxWidth, int iMaxHeight, int iStationType) {

		m_iMaxWidth = iMaxWidth;
		m_iMaxHeight = iMaxHeight;

	}

	public void setCodePage(int iCodePage) {
		m_iCodePage = iCodePage;
	}

	public byte[] create(String sData, // Barcode data
			int iType, // Barcode type
			int iHeight, // Height
			int iWidth, // Width
			int iAlignment // Alignment
	) throws JposException {
		try {
			return create(sData.getBytes(ByteArray2
					.getCodePageString(m_iCodePage)), iType, // Barcode type
					iHeight, iWidth, iAlignment);

		} catch (JposException e) {
			throw e;
		} catch (Exception e) {
			// The string data could not be converted
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
	}

	public byte[] create(byte[] byteData, // Barcode data
			int iType, // Barcode type
			int iHeight, // Height
			int iWidth, // Width
			int iAlignment // Alignment
	) throws JposException {

		String sData = "";

		try {
			sData = new String(byteData, "ISO-8859-1");
		} catch (Exception e) {
			sData = new String(byteData);
		}

		// Barcode data length
		m_iBarcodeDataLength = sData.length();

		m_iWide = 0;

		// Error Handling ---------------------------------------------------
		// Width
		if (iWidth > m_iMaxWidth) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}

		// Height
		if (iHeight > m_iMaxHeight) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
		}
		// Error Handling ---------------------------------------------------

		m_iBarCodeWidth = iWidth;
		
		switch (iType) {
		case PTR_BCS_MAXICODE:
		case 501:
			checkData2or3(iType, sData);
			break;
		case 502:
			checkData4or5(iType, sData);

			break;
		case 503:
			checkData6(iType, sData);
			break;

			default:
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
		}

		// Create the Command string
		ByteArray baCommand = new ByteArray();

		baCommand.append(createCommand(sData));

		return baCommand.getBytes();

	}

	private void checkData2or3(int iType, String sData ) throws JposException {

		boolean bCheckControl = false;
		String sMode = "";
		String sCount;
		String sStruct;
		String sLevel = "";
		String[] sModeArray = { "", "", "" };

		int iStart;
		int iModeDatNo = 0;
		int position;
		
		int iMaxAppendMode = 9;
		int iMaxLength = 0x06;
		int iEscModeAlpha= 50;
		int iEscModeSisu= 51;

		// Optional header at the start of the data
		if ( sData.length( ) >= iMaxAppendMode ) {
			sMode = sData.substring( 0, iMaxAppendMode );
			if (
			    ( sMode.startsWith( "[)>\u001e01\u001d" ) ) &&
			    // Two digits at the end of the header
			    ( sMode.charAt( 7 ) >= 0x30 ) && ( sMode.charAt( 7 ) <= 0x39 ) &&
				( sMode.charAt( 8 ) >= 0x30 ) &&  ( sMode.charAt( 8 ) <= 0x39) ) {
				
				bCheckControl = true;
				// The header adds to the minimum length
				iMaxLength += iMaxAppendMode;
			}
		}
		// Data length unsatisfactory?
		if ( sData.length( ) < iMaxLength ) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		
		// Skip the header
		if( bCheckControl == false ){
			sMode = sData;
		}else{
			sMode = sData.substring( iMaxAppendMode );
		}
		
		// Split off the three leading fields
		for( iStart = 0; iStart < 3; iStart ++ ){
			position  = sMode.indexOf( "\u001d" );
			if( position == -1  ){
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
			}
			sModeArray[ iStart ] = sMode.substring( 0, position );
			sMode = sMode.substring( position +1 );
		
		}
		new String( sMode );

		int mode0Len = sModeArray[ 0 ].length();

		switch (iType) {
			case PTR_BCS_MAXICODE :
				// First field: 1 to 9 digits
				if( ( mode0Len >= 1 ) && ( mode0Len <= 9 ) ) {
					try {
						iModeDatNo = Integer.parseInt( sModeArray[0] );
					} catch ( Throwable ex ) {
						throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
					}
					m_iMode = iEscModeAlpha;
				} else {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				}
				break;

			case 501 :
				// First field: 1 to 6 characters
				if( ( mode0Len >= 1 ) && ( mode0Len <= 6 ) ) {
					// Only upper-case letters, digits, space and some punctuation
					for( position = 0; position < mode0Len; position ++ ){
						if(( sModeArray[0].charAt( position ) < 0x41 || sModeArray[0].charAt( position ) > 0x5A ) &&
							( sModeArray[0].charAt( position ) != 0x20) && ( sModeArray[0].charAt( position ) < 0x22 || sModeArray[0].charAt( position ) > 0x2F ) &&
							( sModeArray[0].charAt( position ) < 0x30 || sModeArray[0].charAt( position ) > 0x39 ) && ( sModeArray[0].charAt( position ) != 0x3A )
							){
							throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
						}
					}
					m_iMode = iEscModeSisu;

				} else {
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
				}
				break;

			default:
				break;

		}//end of switch

		// Second field: 1 to 3 digits
		mode0Len = sModeArray[ 1 ].length( );
		if ( ( mode0Len >= 1 ) && ( mode0Len <= 3) ) {
			try {
				iModeDatNo = Integer.parseInt( sModeArray[ 1 ] );
			} catch ( Throwable ex ) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
			}
		} else {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}

		// Third field: 1 to 3 digits
		mode0Len = sModeArray[ 2 ].length( );
		if ( ( mode0Len >= 1 ) && ( mode0Len <= 3) ) {
			try {
				iModeDatNo = Integer.parseInt( sModeArray[ 2 ] );
			} catch ( Throwable ex ) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
			}
		} else {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}

		// Validate the whole data
		try {
			new BarCodeMAXIInfo( sData, ( byte )m_iMode ).checkData( );
		} catch ( JposException ex ) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
	
	}

	private void checkData4or5(int iType, String sData) throws JposException {

		int iMaxDataLen = sData.length();
		if (iMaxDataLen <= 0
		        || iMaxDataLen > 80) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		} else if (iMaxDataLen > 50) {
			m_iMode = 52;
		} else {
			m_iMode = 53;
		}
	   
	   }	

	private void checkData6(int iType, String sData) throws JposException {

		int iDataLen = sData.length();
		if (iDataLen <= 0
		        || iDataLen > 80) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		} else {
			m_iMode = 54;
		}
	}

	private byte[] createCommand(String sData) throws JposException {

		byte[] byteCommand = new byte[] {};

		
		if (   !(1 <= sData.length() &&
				 sData.length() <= 138)
		    ) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		ByteArray baCommand = new ByteArray();

		baCommand.append("\u001d(k\u0003\u00002A");

		// Mode
		baCommand.append(m_iMode);

		baCommand.append("\u001d(k");

		// Data length + 3    nL
		baCommand.append(((sData.length() + 3) % 256));

		// Data length + 3    nH
		baCommand.append(((sData.length() + 3) / 256));
		
		baCommand.append("2P0");

		try {
			baCommand.append(sData.getBytes("ISO-8859-1"));
		} catch (Exception ex) {
			//	Failed to convert
			baCommand.append(sData.getBytes());
		}

		baCommand.append("\u001d(k\u0003\u0000");

		baCommand.append(50);

		baCommand.append("Q0");
		
		return baCommand.getBytes();
	}
	
	
	public int getWidth() {
		return m_iBarCodeWidth;
	}

	public int getHeight() {
		return m_iBarCodeHeight;
	}

	public int getLeftMargin() {
		return m_iLeftMargin;
	}

	public void setLeftMargin(int iLeftMargin) {
		m_iLeftMargin = iLeftMargin;
	}

	public int getRightMargin() {
		return m_iRightMargin;
	}

	public void setRightMargin(int iRightMargin) {
		m_iRightMargin = iRightMargin;
	}

	public void setFont(byte byteChars) {
		m_byteChars = byteChars;
	}

}
