package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jpos180.util.ByteArray2;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class CreateBarCodeQR implements ICreate2DimensionalBarCode,
		JposConst, EpsonExtendedConst, POSPrinterConst {

	private static final int PTR_QR_UNKNOWN = 0xffffffff;
	private static final int PTR_QR_NUMBER = 0x00000000;
	private static final int PTR_QR_ALPHA = 0x00000001;
	private static final int PTR_QR_BINARY = 0x00000002;
	private static final int PTR_QR_KANJI = 0x00000003;
	
	// Character count indicator lengths for versions 1-9, 10-26 and 27-40
	private static final int[] PTR_QR_INDICATOR_NUM = {10, 12, 14};
	private static final int[] PTR_QR_INDICATOR_ALPH = {9, 11, 13};
	private static final int[] PTR_QR_INDICATOR_BIN = {8, 16, 16};
	private static final int[] PTR_QR_INDICATOR_KANJI = {8, 10, 12};
	
	private static final int PTR_QR1_VERSION_COUNT = 14;
	private static final int PTR_QR2_VERSION_COUNT = 40;
	
	private static final int[] PTR_QR1_BIT = { 152, 288, 456, 688, 936, 1224, 1528, 1888, 2264, 2672, 3120, 3600, 4128, 4672 };	// data bits at error correction level L
	
	private static final int[] PTR_QR2_BIT = { 152, 272, 440, 640, 864, 1088, 1248, 1552, 1856, 2192, 2592, 2960, 3424, 3688, 4184, 4712, 5176, 5768, 6360, 6888, 7456, 8048, 8752, 9392, 10208, 10960, 11744, 12248, 13048, 13880, 14744, 15640, 16568, 17528, 18448, 19472, 20528, 21616, 22496, 23648 };
	
	private static final int PTR_QR_MODULE_MIN = 1;
	private static final int PTR_QR_MODULE_MAX = 16;
	
	private int m_iBarCodeWidth = 0;
	private int m_iBarCodeHeight = 0;
	private int m_iMaxWidth = 0;
	private int m_iMaxHeight = 0;
	private int m_iModuleSize = 0;
	private boolean m_bSideways = false;
	private byte m_byteChars = 0;

	private int m_iLeftMargin = 6;
	private int m_iRightMargin = 6;

	private int m_iWide = 0;

	private int m_iStationType = 1;
	private int m_iCodePage = 0;

	public CreateBarCodeQR(int iMaxWidth, int iMaxHeight, int iStationType) {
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
					.getCodePageString(m_iCodePage)), iType, iHeight, iWidth,
					iAlignment);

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

		m_iWide = 0;

		// Width Error handling ----------------------------------------------------
		if (iWidth > m_iMaxWidth) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}
		// Get the module size : return info to m_iModuleSize
		getBarCodeWidth(iType, byteData, iWidth);

		// Size Error handling ----------------------------------------------------
		if ( m_iBarCodeWidth > m_iMaxWidth) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}

		// The symbol is square, so its width is also its height
		if (m_iBarCodeWidth > m_iMaxHeight) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
		}

		// Create the command
		ByteArray baBarcodeCommand = new ByteArray();

		baBarcodeCommand.append("\u001d(k\u0004\u00001A");

		// Model
		if (iType == 504) {
			baBarcodeCommand.append( 0x31 );
		} else {
			baBarcodeCommand.append( 		0x32 );
		}

		baBarcodeCommand.append(0x00);

		baBarcodeCommand.append("\u001d(k\u0003\u00001C");

		// Module size
		baBarcodeCommand.append( m_iModuleSize );

		baBarcodeCommand.append("\u001d(k\u0003\u00001E0");
		baBarcodeCommand.append("\u001d(k");

		// Data length + 3    nL
		baBarcodeCommand.append(( ( byteData.length + 0x03 ) % 256 ));

		// Data length + 3    nH
		baBarcodeCommand.append(( ( byteData.length + 0x03 ) / 256 ));
		
		baBarcodeCommand.append("1P0");
		
		// Add the data to the command
		baBarcodeCommand.append( byteData );
		
		baBarcodeCommand.append( "\u001d(k\u0003\u00001Q0" );

		return baBarcodeCommand.getBytes( );
	}

	private void getBarCodeWidth( int iType, byte[] byteData , int iWidth ) throws JposException {

	   	int  iWidthPerLine, iNeed, iVersion, i;
		
	   	// Smallest version that holds the data
	   	iVersion = getVersion( iType, byteData  );
		
	   	// Number of modules per line for that version
	   	iWidthPerLine = getModelePerLine( iVersion );
		
	   	iNeed = iWidthPerLine;

		m_iModuleSize = 0;

		// Find the largest module size whose symbol still fits the requested width
		for ( i = PTR_QR_MODULE_MIN; i <= PTR_QR_MODULE_MAX; i++ ) {
			if ( iWidth >= i * iNeed ) {
				// Next, verify
				continue;
			}
			if ( i == PTR_QR_MODULE_MIN ) {
				// Even the minimum module size is wider than requested; use the minimum
				m_iModuleSize = PTR_QR_MODULE_MIN;
				break;
			}
			// The previous module size is the largest that fits
			m_iModuleSize = i - 1;
			break;
		}
		// Every module size fits: use the maximum
		if ( i > PTR_QR_MODULE_MAX ) {
			m_iModuleSize = PTR_QR_MODULE_MAX;
		}

		// Calculate the width from the module size
		m_iBarCodeWidth       = (iNeed * m_iModuleSize);

		return;
	}

	private int getVersion( int iType, byte[] byteData ) throws JposException {

		int[]   iCode = {PTR_QR_NUMBER};
		int  dataLen, iGroupDataLength, iGroupCharCount, iCharCount, iLibr;
		int  iNumberGroupCount, iAlphaGroupCount, iBinaryGroupCount, iKanjiGroupCount;
		int  dataStart  = 0  ;

		iNumberGroupCount = 0;
		iAlphaGroupCount  = 0;
		iBinaryGroupCount = 0;
		iKanjiGroupCount  = 0;
		iGroupDataLength  = 0;
		iLibr             = 0;
							
		// Bits of the mode indicator of each group
		iGroupCharCount = 4;
		// Split the data into groups of the same encoding method and
		// add up the bit size of every group
		dataLen = byteData.length;

	 	while( dataLen > 0 ) {
	     	// Count the characters of the same encoding method in a row
	     	iCharCount = getCount( byteData, dataStart, dataLen ,iCode );
	
	     	switch ( iCode[0] ) {
	        	case PTR_QR_NUMBER:						// numeric
	        	    iGroupDataLength = ( iCharCount / 3 ) * 10;
	        	    if ( ( iCharCount % 3 ) == 1 ) {
	             		iGroupDataLength += 4;			// If "1" remains, 4 bits
	        	    } else {
	        	         if ( ( iCharCount % 3 ) == 2 ) {
	         	         	iGroupDataLength += 7;		// If "2" remains, 7 bits
	        	         }
					}
	        	    iNumberGroupCount ++;
					break;
	        	case PTR_QR_ALPHA:								// alphanumeric
	        	    iGroupDataLength = ( iCharCount / 2 ) * 11;	// 11 bits per pair of characters
	        	    if ( ( iCharCount % 2) != 0 ) {
	         	        iGroupDataLength += 6;				// If one remains, 6 bits
	        	    }
	        	    iAlphaGroupCount ++;
					break;
	        	case PTR_QR_BINARY: 							// the number of bytes
	        	    iGroupDataLength  = iCharCount * 8;		// 8 bits per byte
	        	    iBinaryGroupCount ++;
					break;
	        	case PTR_QR_KANJI: 							// the number of double-byte characters
	        	    iGroupDataLength  = ( iCharCount / 2 ) * 13;	// 13 bits per double byte
   	        	    iKanjiGroupCount ++;
					break;
	     	}
	
	     	iLibr     += iGroupCharCount + iGroupDataLength;	// Add the size of the group
	     	dataLen   -= iCharCount;									// Number of remaining characters
	     	dataStart += iCharCount;									// Position of the next group
		}

	//	Verification with smallest version
		int i, v, iVersion = 0, iTotalBits;
		boolean faError = false;
		boolean faVerify;

		for ( v = 0; v < 3; v++ ) {
	    	faVerify = false;
	    	iVersion = 0;
	
			// Add the character count indicators of all groups to the data size
			// Error correction level is not considered
	    	iTotalBits = iLibr + iNumberGroupCount * PTR_QR_INDICATOR_NUM[v]
	        			+iAlphaGroupCount  * PTR_QR_INDICATOR_ALPH[v]
	                    +iBinaryGroupCount * PTR_QR_INDICATOR_BIN[v]
						+iKanjiGroupCount  * PTR_QR_INDICATOR_KANJI[v];
	    
	    	// Barcode type is QRCode model 1
	    	if ( iType == 504 ) {
	       		for ( i = 0; i < PTR_QR1_VERSION_COUNT ; i++ ) {
	                // Version obtained
	           		if ( iTotalBits <= PTR_QR1_BIT[i] ) {
	               		iVersion = i + 1;
	               		break;
	            	}
	       		}	// for
	    	} 
	    	// Barcode type is QRCode model 2
	    	else {
	        	for ( i = 0; i < PTR_QR2_VERSION_COUNT ; i++ ) {
	            	// Version obtained
	           		if ( iTotalBits <= PTR_QR2_BIT[i] ) {
	           			iVersion = i + 1;
	               		break;
	            	}
	       		}	// for        
	    	}	// if (version)
	
	  		if ( iVersion == 0 ) {
	        	// Too much data
	   			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
	    	}
	    
	    	switch ( v ) {
	        	case 0:
	            	// Indicator lengths apply up to version 9
	        		if ( iVersion <= 9 ) {
	        		    faVerify = true;
					}
					break;
	        	case 1:
	            	// Indicator lengths apply up to version 26
	        		if ( iVersion <= 26 ) {
	        		    faVerify = true;
					}
					break;
	        	case 2:
            		// Indicator lengths apply up to version 40
	        		if ( iVersion <= 40 ) {
	        	    	faVerify = true;
					}
					break;
	    	}
	    
	    	if ( faVerify ) {
	    		break;
			}
		}	//  for     
		return  iVersion;
	}

	//	Counts the leading characters that share one encoding method and returns the method in iCode[0]
	private int getCount( byte[] byteData, int i, int dataLen, int[] iCode  ) throws JposException {

		int iCodeBuffer;
		int iCount = 0   ;
		iCode[0] = PTR_QR_UNKNOWN;

		if ( dataLen <= 0 ) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}

		for ( int j = 0; j < dataLen; j++) {
			iCodeBuffer = getMode( byteData , i+j, dataLen-j );

			if ( iCode[0] != PTR_QR_UNKNOWN && iCode[0] != iCodeBuffer ) {
				break;
			}
			iCode[0] = iCodeBuffer;

			if ( iCodeBuffer == PTR_QR_KANJI ) {
				iCount += 2;
	            j        ++;
			} else {
				iCount ++;
			}
		}
		return  iCount;
	}

	private int getMode( byte[] byteData, int i, int dataLen ) throws JposException {

		int iCode = PTR_QR_UNKNOWN;

	    // 0-9  
		if( byteData[i] >= 0x30 & byteData[i] <= 0x39 ){
	    	iCode = PTR_QR_NUMBER;
		}
		else // Code for A-Z,space,$,%,*,+,-,.,slash (/),:
			if( ( byteData[i] >= 0x41 & byteData[i] <= 0x5A ) |
			    ( byteData[i] == 0x20 ) | ( byteData[i] == 0x24 ) | ( byteData[i] == 0x25 ) | ( byteData[i] == 0x2A ) |
			    ( byteData[i] == 0x2B ) |
			    ( byteData[i] >= 0x2D & byteData[i] <= 0x2F ) | ( byteData[i] == 0x3A )	){
			iCode = PTR_QR_ALPHA;
		}
		else	// Remain data is 1 byte
			if( dataLen <= 1 ){
	        iCode = PTR_QR_BINARY;
			}
		  	else	// two byte code
	    		if( ( ( byteData[i]& 0xff ) >= 0x81 & ( byteData[i]& 0xff ) <= 0x9F ) |
	        	( ( byteData[i]& 0xff ) >= 0XE0 & ( byteData[i]& 0xff ) <= 0xEA ) | ( ( byteData[i]& 0xff ) == ( 0xEB& 0xff ) & ( byteData[i+1]& 0xff ) <= ( 0xFC& 0xff ) ) ){
	        		if (( ( byteData[i+1]& 0xff ) >= ( 0x40& 0xff ) & ( byteData[i+1]& 0xff ) <= ( 0xFC& 0xff )   )
					  & ( byteData[i+1]& 0xff ) != ( 0x7F& 0xff ) ) {
	        				iCode = PTR_QR_KANJI;
					}
					else {
	            			iCode = PTR_QR_BINARY;
					}
				} else {
	        		iCode = PTR_QR_BINARY;
		    	}

		return iCode;
	}

	private int getModelePerLine( int iVersion ) throws JposException {

		int iModuleWidth   = 0;

		// Only versions 1-40 are valid
		if ( (iVersion < 1 )| ( iVersion > 40 ) ) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}

		// Calculate the module number from the version
		iModuleWidth = 17 + iVersion * 4;

		return iModuleWidth;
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
