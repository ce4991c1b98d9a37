package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jpos180.util.ByteArray2;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class CreateBarCodePDF implements ICreate2DimensionalBarCode,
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
	private int m_iCodePage = 0;

	public CreateBarCodePDF(int iMaxWidth, int iMaxHeight, int iStationType) {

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

		// Barcode data length
		m_iBarcodeDataLength = byteData.length;
		
		m_iWide = 0;

		// Error Handling ---------------------------------------------------
		// Error if the width is too large
		if ( iWidth > m_iMaxWidth) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}

		// Error if the height is too large
		if ( iHeight > m_iMaxHeight) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7004);
		}
		// Error Handling ---------------------------------------------------


		switch (iType) {
		case PTR_BCS_PDF417:
			if ( m_iBarcodeDataLength < 1 ||
				 m_iBarcodeDataLength  > 65532) {
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
			} 

			// Get the module size 
			byte byteWidth[];
			byteWidth = getBarCodeWidth(iType, iWidth,
						byteData);

			// Calculate the size nL/nH
			int iL = ((m_iBarcodeDataLength +3) % 256);
			int iH = ((m_iBarcodeDataLength +3) / 256);

			// Command that stores the data
			byte[]  baStartCmd = new byte[ 8 ];
			baStartCmd[ 0 ] = ( byte )0x1d;
			baStartCmd[ 1 ] = ( byte )0x28;

			baStartCmd[ 2 ] =  107 ;
			baStartCmd[ 3 ] = iL < 0x80 ? ( byte ) iL : ( byte )( iL - 256 );
			baStartCmd[ 4 ] = iH < 0x80 ? ( byte ) iH : ( byte )( iH - 256 );
			
			baStartCmd[ 5 ] = ( byte )0x30;
			baStartCmd[ 6 ] = ( byte )0x50;
			baStartCmd[ 7 ] = ( byte )0x30;

			byte[] baAreaCmd = {
				0x1d, 0x28, 0x6b, 0x04, 0x00,
				0x30, 0x45, 0x31, 0x01
			};
			
			// Command that prints the stored data
			byte[] baTermCmd = {
				0x1d, 0x28, 0x6b, 0x03, 0x00,
				0x30, 0x51, 0x30
			};

			// Create the command
			ByteArray baCommand = new ByteArray();
			baCommand.append( byteWidth );
			baCommand.append( baAreaCmd );
			baCommand.append( baStartCmd );
			baCommand.append( byteData );
			baCommand.append( baTermCmd );

			return baCommand.getBytes( );
			
		default:
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7003);
		}
	}

	private byte[] getBarCodeWidth( int iType , int iWidth, byte[] byteData ) throws JposException {

		int iHeightColumn = 0;
		boolean faBarCodeSet = false;
	   	int i, firstWidth;
	   	int iMa;
	   	long needkorD, dataL, dataH;
	//	iDent: module width
	   	int iDent = 3;
	//	Aspect 1:3
	   	int iAspe = 3;
	   	byte[] byteWidth = { 0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x43, 0x00, 0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x41, 0x00 };	// GS ( k fn 67 module width, fn 65 columns

	
		if( iWidth < 1 ||
			iWidth > m_iMaxWidth ) {
	       throw JposExceptionEx.getObject(JPOS_E_ILLEGAL);
		}

	 	firstWidth = 0;
		// Find the largest number of columns that fits the requested width
		for ( iMa = 1; iMa <= 30; iMa++) {
			iHeightColumn   = (34 + iMa*17 + 35) * iDent;
			if ( iHeightColumn > m_iMaxWidth) {
	//			Wider than the maximum width: use one column less
				iHeightColumn = iHeightColumn - 17 * iDent;
				faBarCodeSet     = true;
				iMa   = iMa - 1;
				break;
			}
			else if ( iHeightColumn <= iWidth ) {
	            continue;
			}
			else {
	           if ( iMa == 1 ) {
				   faBarCodeSet   = true;
				   break;
			   }
			   else {
	//			Wider than the requested width: use one column less
				   iHeightColumn = iHeightColumn - 17 * iDent;
				   faBarCodeSet     = true;
				   iMa      = iMa - 1;
				   break;
			   }
			}
		}
		if ( faBarCodeSet == false) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7005);
		}
		
		if ( iMa <= 0 ) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,"Can not print this BarCode.");
		}
	//	Defines the number of columns
		Integer iITmp = new Integer(iMa);
		i = iITmp.intValue();
		BarCodePDF417Info barCodeInfo = new BarCodePDF417Info(byteData, i);
		needkorD = barCodeInfo.getCodeWordCount();

		// Number of rows, at most 90
		dataL = needkorD / i;
		if( (needkorD % i ) != 0  ) dataL = dataL + 1;
		if (dataL > 90){
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		// Height must fit within m_iMaxHeight
		dataH = dataL * iAspe * iDent;
		if ( dataH > m_iMaxHeight ) {
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7002);
		}
		// Get the command string
		byteWidth[15] = i < 0x80 ? ( byte ) i : ( byte )( i - 256 );
		byteWidth[7] = iDent < 0x80 ? ( byte ) iDent : ( byte )( iDent - 256 );


		m_iBarCodeWidth  = iHeightColumn;
		m_iBarCodeHeight = (int)(dataL * 9);

		return byteWidth;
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
