package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.info.GetHaveOCRB;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.SettingCommandForOCRB;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitResponse;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class J7500 extends J7000
{
	// Variables for Font attribute
	protected int m_iStartFontType           = -1;	// Font attribute at beginning of OutputID
	protected int m_iImmLastFontType         = -1;	// Latest Font attribute for printimmediate
	
	/*********************************************************************************************
	 * Description: Constructor of Printer class
	 *
	 ********************************************************************************************/
	public J7500( )
	{
		super() ;
		// Modify For Setting Command
		m_StationSetting[ 0 ].m_SetCmd     = new SettingCommandForOCRB( PTR_S_RECEIPT ) ;
		m_StationSetting[ 2 ].m_SetCmd     = new SettingCommandForOCRB( PTR_S_SLIP ) ;
		
		m_PrinterTransInfo.m_TransmitInfo[0].setFontType(0);
		m_PrinterTransInfo.m_TransmitInfo[2].setFontType(0);

		m_PrinterTransInfo.m_TransmitInfo[0].setFontType2(0);
		m_PrinterTransInfo.m_TransmitInfo[2].setFontType2(0);

		// Product specific processing
		m_strDeviceServiceDescription  = "TM-J7500 Printer JavaPOS Service Driver, " +
										 "Copyright(c) Example Devices Inc. 2002-2004" ;
	    m_iDeviceServiceVersion        = 1008103 ;

	    m_strPhysicalDeviceDescription = "Example TM-J7500 Printer" ;
	}

	protected void setSpecificProperties()
	{
		super.setSpecificProperties();

		// Product specific processing
		m_strFontTypefaceList = "OCR-B" ;
	}
	
	protected void setSlpCharInfo( boolean bBackCompati )
	{
		if( super.m_iSlpMoreColumns != 0 ) {
			//  More columns
			super.ma_strSlpLineCharsList[ 0 ] = "87,120" ;
			super.ma_strSlpLineCharsList[ 1 ] = "" ;
			super.ma_iSlpLineChars[ 0 ]       = 87 ;
			super.ma_iSlpLineChars[ 1 ] = 0 ;
		}
		else {
			//  Standard columns
			super.ma_strSlpLineCharsList[ 0 ] = "80,106" ;
			super.ma_strSlpLineCharsList[ 1 ] = "" ;
			super.ma_iSlpLineChars[ 0 ]       = 80 ;
			super.ma_iSlpLineChars[ 1 ] = 0 ;
		}
		// specialty
		m_iLineChars[ 2 ]                  = super.ma_iSlpLineChars[ 0 ] ;
		m_strSlpLineCharsList              = super.ma_strSlpLineCharsList[ 0 ] ;
		m_iSlpLineWidth                    = 960 ;
		m_iSlpSidewaysMaxLines             = 960 ;
		m_iSlpSidewaysMaxChars             = 440 ;
	}
	
	protected void setJposSetting()
	{
		super.setJposSetting();

		m_StationSetting[ 0 ].m_SetCmd.m_strFontType        = "\u001bMa";
		m_StationSetting[ 2 ].m_SetCmd.m_strFontType        = "\u001bMa";
		m_StationSetting[ 2 ].m_SetCmd.m_strChangeSettigSheet   = "\u001bc1\u0004";
	}

	protected void initVartieties() throws JposException
	{
		m_bCapSlpBothSidesPrint             = false ;
		
		// Data transmitted from printer
		GetHaveOCRB getter = (GetHaveOCRB)m_PrinterInfo ;
		if (!getter.getHaveOCRB())
		{
			// When the printer has no OCR-B
			m_strFontTypefaceList = "";
			m_StationSetting[ 0 ].m_SetCmd.m_strFontType = null;
			m_StationSetting[ 2 ].m_SetCmd.m_strFontType	   = null;
		}
	}

	public void setSlipPositioningFlag( boolean value )
	{
		// Not correspond to Flag setting
		return ;
	}
	public void setSlipConfigration( int value )
	{
		// Not correspond to Paper Setting
		return ;
	}

	protected int checkReceiptESC( String strData, int iArgv, int iCurrent, int[] iRetNum )
		throws JposException
	{
		boolean bRetStat = true ;

		int iConsumed = 1 + ( (iArgv==-1) ? 0 : Integer.toString(iArgv).length() ) ;

		int iCount = iRetNum[ 0 ] ;

		if ( iArgv == -1 )
		{	// No argument
			if ( strData.startsWith( "tL", iCurrent ) )				//---------- (tL)
			{
				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "bL", iCurrent ) )			//---------- (bL)
			{
				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "sL", iCurrent ) )			//---------- (sL)
			{
				if( !m_bCapRecStamp)  throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Stamp is not supported." );

				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "bC", iCurrent ) )			//---------- (bC)
			{
				if( !m_bCapRecBold)  throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Bold is not supported." );

				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "iC", iCurrent ) )			//---------- (iC)
			{
				if( !m_bCapRecItalic)  throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Italic is not supported." );

				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "rvC", iCurrent ) )			//---------- (rvC)
			{
				if( m_StationSetting[ 0 ].m_SetCmd.m_strReverse == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Reverse video is not supported." );

				iConsumed += 3 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "tbC", iCurrent ) )			//---------- (tbC)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Subscript is not supported." );
			}
			else if ( strData.startsWith( "tpC", iCurrent ) )			//---------- (tpC)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Superscript video is not supported." );
			}
			else if ( strData.startsWith( "cA", iCurrent ) )			//---------- (cA)
			{
				if( m_StationSetting[ 0 ].m_SetCmd.m_strAlignment == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Center is not supported." );

				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "rA", iCurrent ) )			//---------- (rA)
			{
				if( m_StationSetting[ 0 ].m_SetCmd.m_strAlignment == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Right is not supported." );

				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "N", iCurrent ) )				//---------- (N)
			{
				iConsumed += 1 ;
				bRetStat   = false ;
			}
		}

		if( bRetStat ) {
			if ( strData.startsWith( "P", iCurrent ) )					//---------- (P)
			{
				if( !m_bCapRecPapercut )	throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Cut is not supported." );

				if (iArgv > 100 )			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Cut is not supported." );

				iConsumed += 1 ;
				iCount     = 0 ;
			}
			else if ( strData.startsWith( "fP", iCurrent ) )			//---------- (fP)
			{
				if( !m_bCapRecPapercut )	throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Feed and cut is not supported." );
				if (iArgv > 100 )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Feed and cut is not supported." );
				
				iConsumed += 2 ;
				iCount     = 0 ;
			}
			else if ( strData.startsWith( "sP", iCurrent ) )			//---------- (sP)
			{
				if( !m_bCapRecPapercut || !m_bCapRecStamp )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Feed, cut and stamp is not supported." );
				if (iArgv > 100 )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Feed, cut and stamp is not supported." );
				
				iConsumed += 2 ;
				iCount     = 0 ;
			}
			else if ( strData.startsWith( "B", iCurrent ) )				//---------- (B)
			{
				if( iArgv < 1 ||									// Regurated Number
					iArgv > m_StationSetting[ 0 ].m_SetCmd.m_iTempBmpInfoNum ||
					!m_bCapRecBitmap )	throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Bitmap number is not supported." );

				iConsumed += 1 ;
				iCount     = 0 ;
			}
			else if ( strData.startsWith( "lF", iCurrent ) )			//---------- (lF)
			{
				if( m_StationSetting[ 0 ].m_SetCmd.m_strLineFeed == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Feed is not supported." );
				if (iArgv > 9999 )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Feed is not supported." );
				
				iConsumed += 2 ;
				iCount     = ( iArgv==0 ) ? iCount : 0 ;
			}
			else if ( strData.startsWith( "uF", iCurrent ) )			//---------- (uF)
			{

				if( m_StationSetting[ 0 ].m_SetCmd.m_strUnitFeed == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Feed is not supported." );
				if (iArgv > 9999 )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Feed is not supported." );
				
				iConsumed += 2 ;
				iCount     = ( iArgv==0 ) ? iCount : 0 ;
			}
			else if ( strData.startsWith( "E", iCurrent ) )				//---------- (E)
			{
				if (iArgv == -1)
					iArgv = 1 ;
				else if (iArgv > 999 )
					iArgv = 999 ;

				if( strData.length() <= iCurrent + iArgv )				// Data under length 
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Embedded data length is shorter than specified length." );

				iConsumed += iArgv + 1 ;
			}
			else if ( strData.startsWith( "rF", iCurrent ) )			//---------- (rF)
			{

				if( m_StationSetting[ 0 ].m_SetCmd.m_strReverseFeed == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Feed is not supported." );

				iConsumed += 2 ;
				if (iArgv > m_StationSetting[ 0 ].m_SetCmd.m_iMaxReverseFeed )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Feed is not supported." );
				iCount     = ( iArgv==0 ) ? iCount : 0 ;
			}
			else if ( strData.startsWith( "fT", iCurrent ) )			//---------- (fT)
			{
				if( m_StationSetting[ 0 ].m_SetCmd.m_strFontType == null )
						throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Font set is not supported." );
				
				// Not support Another font type
				if( ( iArgv==0 ) || ( iArgv ==1 ) )
				{
					iConsumed += 2 ;	
				}
				else
				{
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Font set is not supported." );
				}
			}
			else if ( strData.startsWith( "uC", iCurrent ) )			//---------- (uC)
			{
				if( !m_bCapRecUnderline )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Underline is not supported." );

				if (iArgv > m_StationSetting[ 0 ].m_SetCmd.m_iMaxUnderLine )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Underline is not supported." );
				iConsumed += 2 ;
			}
			else if ( strData.startsWith( "rC", iCurrent ) )			//---------- (rC)
			{
				if( !m_bCapRec2Color )
				{
					if( iArgv != 1 )
					{
						throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "This color is not supported." );
					}
					iConsumed += 2 ;
				} 
				else
				{
					if( iArgv != -1 && iArgv != 1 && iArgv != 2 )
						throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "This color is not supported." );
					
					iConsumed += 2 ;
				}
			}
			else if ( strData.startsWith( "sC", iCurrent ) )			//---------- (sC)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "shadow is not supported." );
			}
			else if ( strData.startsWith( "C", iCurrent ) )				//---------- (C)
			{
				if( iArgv < 1 ||		// Invalid value
					iArgv > 4 )			// Invalid value
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "fontsize is not supported." );

				iConsumed++ ;
			}
			else if ( strData.startsWith( "hC", iCurrent ) )			//---------- (hC)
			{
				if( ( m_StationSetting[ 0 ].m_SetCmd.m_strFontSize == null ) && ( ( iArgv == 0 ) || ( iArgv > 2 ) ) )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "fontsize is not supported." );
					
					if (iArgv > m_StationSetting[ 0 ].m_SetCmd.m_iMaxFontWidth || iArgv == 0 )
						throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,  "fontsize is not supported." );
				iConsumed += 2 ;
			}
			else if ( strData.startsWith( "vC", iCurrent ) )			//---------- (vC)
			{
				if( ( m_StationSetting[ 0 ].m_SetCmd.m_strFontSize == null ) && ( ( iArgv == 0 ) || ( iArgv > 2 ) ) )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "fontsize is not supported." );
					
					if (iArgv > m_StationSetting[ 0 ].m_SetCmd.m_iMaxFontHeight || iArgv == 0 )
						throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,  "fontsize is not supported." );
				iConsumed += 2 ;
			}
			else if ( strData.startsWith( "fC", iCurrent ) )			//---------- (fC)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Full color is not supported." );
			}
			else														//---------- Other escape sequence
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Escape sequence is not supported." );
			}
		}
		
		// Output the length corresponding to ESC string
		iRetNum[ 0 ] = iConsumed ;

		return iCount ;
	}
	protected int checkSlipESC( String strData, int iArgv, int iCurrent, int[] iRetNum )
		throws JposException
	{
		boolean bRetStat = true ;

		int iConsumed = 1 + ( (iArgv==-1) ? 0 : Integer.toString(iArgv).length() ) ;

		int iCount = iRetNum[ 0 ] ;

		if ( iArgv == -1 )
		{	// No argument
			if ( strData.startsWith( "tL", iCurrent ) )				//---------- (tL)
			{
				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "bL", iCurrent ) )			//---------- (bL)
			{
				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "sL", iCurrent ) )			//---------- (sL)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Stamp is not supported." );
			}
			else if ( strData.startsWith( "bC", iCurrent ) )			//---------- (bC)
			{
				if( !m_bCapSlpBold)	throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Bold is not supported." );

				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "iC", iCurrent ) )			//---------- (iC)
			{
				if( !m_bCapSlpItalic)	throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Italic is not supported." );

				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "rvC", iCurrent ) )			//---------- (rvC)
			{
				if( m_StationSetting[ 2 ].m_SetCmd.m_strReverse == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Reverse video is not supported." );

				iConsumed += 3 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "tbC", iCurrent ) )			//---------- (tbC)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Subscript is not supported." );
			}
			else if ( strData.startsWith( "tpC", iCurrent ) )			//---------- (tpC)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Superscript video is not supported." );
			}
			else if ( strData.startsWith( "cA", iCurrent ) )			//---------- (cA)
			{
				if( m_StationSetting[ 2 ].m_SetCmd.m_strAlignment == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Center is not supported." );

				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "rA", iCurrent ) )			//---------- (rA)
			{
				if( m_StationSetting[ 2 ].m_SetCmd.m_strAlignment == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Right is not supported." );

				iConsumed += 2 ;
				bRetStat   = false ;
			}
			else if ( strData.startsWith( "N", iCurrent ) )				//---------- (N)
			{
				iConsumed += 1 ;
				bRetStat   = false ;
			}
		}

		if( bRetStat ) {
			if ( strData.startsWith( "P", iCurrent ) )					//---------- (P)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Cut is not supported." );
			}
			else if ( strData.startsWith( "fP", iCurrent ) )			//---------- (fP)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Feed and cut is not supported." );
			}
			else if ( strData.startsWith( "sP", iCurrent ) )			//---------- (sP)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Feed, cut and stamp is not supported." );
			}
			else if ( strData.startsWith( "B", iCurrent ) )				//---------- (B)
			{
				if( iArgv < 1 ||									// Regurated Number
					iArgv > m_StationSetting[ 2 ].m_SetCmd.m_iTempBmpInfoNum ||
					!m_bCapSlpBitmap )	
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Bitmap number is not supported." );

				//  Bitmap cannot be printed when both sides are in use.
				if( m_iSlpPrintSide == 2 ) {
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Bitmap number is not supported." );
				}

				iConsumed += 1 ;
				iCount     = 0 ;
			}
			else if ( strData.startsWith( "lF", iCurrent ) )			//---------- (lF)
			{
				if( m_StationSetting[ 2 ].m_SetCmd.m_strLineFeed == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Feed is not supported." );
				if (iArgv > 9999 )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Feed is not supported." );
				
				iConsumed += 2 ;
				iCount     = ( iArgv==0 ) ? iCount : 0 ;
			}
			else if ( strData.startsWith( "uF", iCurrent ) )			//---------- (uF)
			{

				if( m_StationSetting[ 2 ].m_SetCmd.m_strUnitFeed == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Feed is not supported." );
				if (iArgv > 9999 )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Feed is not supported." );
				
				iConsumed += 2 ;
				iCount     = ( iArgv==0 ) ? iCount : 0 ;
			}
			else if ( strData.startsWith( "E", iCurrent ) )				//---------- (E)
			{
				if (iArgv == -1)
					iArgv = 1 ;
				else if (iArgv > 999 )
					iArgv = 999 ;

				if( strData.length() <= iCurrent + iArgv )				// Data under length 
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Embedded data length is shorter than specified length." );

				iConsumed += iArgv + 1 ;
			}
			else if ( strData.startsWith( "rF", iCurrent ) )			//---------- (rF)
			{

				if( m_StationSetting[ 2 ].m_SetCmd.m_strReverseFeed == null )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Feed is not supported." );

				iConsumed += 2 ;
				if (iArgv > m_StationSetting[ 2 ].m_SetCmd.m_iMaxReverseFeed )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Feed is not supported." );
				iCount     = ( iArgv==0 ) ? iCount : 0 ;
			}
			else if ( strData.startsWith( "fT", iCurrent ) )			//---------- (fT)
			{
				if( m_StationSetting[ 2 ].m_SetCmd.m_strFontType == null )
						throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Font set is not supported." );

				// Not support Another font type
				if( ( iArgv==0 ) || ( iArgv ==1 ) )
				{
					iConsumed += 2 ;	
				}
				else
				{	throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Font set is not supported." );	}
			}
			else if ( strData.startsWith( "uC", iCurrent ) )			//---------- (uC)
			{
				if( !m_bCapSlpUnderline )
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Underline is not supported." );

				if (iArgv > m_StationSetting[ 2 ].m_SetCmd.m_iMaxUnderLine )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "Underline is not supported." );
				iConsumed += 2 ;
			}
			else if ( strData.startsWith( "rC", iCurrent ) )			//---------- (rC)
			{
				if( !m_bCapSlp2Color )
				{
					if( iArgv == 1 )
					{
						iConsumed += 2 ;
					}
					else
					{
						throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "This color is not supported." );
					}
				}
				else
				{
					if( iArgv != -1 && iArgv != 1 && iArgv != 2 )
						throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "This color is not supported." );
					
					iConsumed += 2 ;
				}
			}
			else if ( strData.startsWith( "sC", iCurrent ) )			//---------- (sC)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "shadow is not supported." );
			}
			else if ( strData.startsWith( "C", iCurrent ) )				//---------- (C)
			{
				if( iArgv < 1 ||		// Invalid value
					iArgv > 4 )			// Invalid value
					throw JposExceptionEx.getObject( JPOS_E_FAILURE, "fontsize is not supported." );

				iConsumed++ ;
			}
			else if ( strData.startsWith( "hC", iCurrent ) )			//---------- (hC)
			{
				if( ( m_StationSetting[ 2 ].m_SetCmd.m_strFontSize == null ) && ( ( iArgv == 0 ) || ( iArgv > 2 ) ) )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "fontsize is not supported." );
					
					if (iArgv > m_StationSetting[ 2 ].m_SetCmd.m_iMaxFontWidth || iArgv == 0 )
						throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,  "fontsize is not supported." );
				iConsumed += 2 ;
			}
			else if ( strData.startsWith( "vC", iCurrent ) )			//---------- (vC)
			{
				if( ( m_StationSetting[ 2 ].m_SetCmd.m_strFontSize == null ) && ( ( iArgv == 0 ) || ( iArgv > 2 ) ) )
					throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "fontsize is not supported." );
					
					if (iArgv > m_StationSetting[ 2 ].m_SetCmd.m_iMaxFontHeight || iArgv == 0 )
						throw JposExceptionEx.getObject( JPOS_E_ILLEGAL,  "fontsize is not supported." );
				iConsumed += 2 ;
			}
			else if ( strData.startsWith( "fC", iCurrent ) )			//---------- (fC)
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Full color is not supported." );
			}
			else														//---------- Other escape sequence
			{
				throw JposExceptionEx.getObject( JPOS_E_FAILURE, "Escape sequence is not supported." );
			}
		}
		
		// Output the length corresponding to ESC string
		iRetNum[ 0 ] = iConsumed ;

		return iCount ;
	}

	protected void createOutputInstance()
	{
		if(m_OutputData == null)
		{
			m_OutputData = new OutputToPrinterForTenryuWide();
			m_OutputData.init( this );
			m_TransmitResponse = new TransmitResponse();
		}
		
		m_bChangeCoverOpen=false;
	}
	
	public synchronized void printImmediate( int iStation, String strData )
		throws JposException
	{
		checkOpenClaimEnable();

		if( strData == null )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );
		}
		if( iStation != PTR_S_RECEIPT &&
			iStation != PTR_S_JOURNAL &&
			iStation != PTR_S_SLIP )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}
		if( ( iStation & m_iPtrStations ) != iStation )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
		}

		// Get the region to set out commands from the output station
		int iStationSetIndex = m_PrinterSetting.getStationIndex( iStation ) ;

		// Save the current selection
		int iTmpFontType = m_StationSetting[ iStationSetIndex ].m_SetCmd.getFontType() ;
		m_iStartFontType = m_PrinterTransInfo.m_TransmitInfo[ iStationSetIndex ].getFontType2();

		//Default Font Type set Immediate print
		m_StationSetting[ iStationSetIndex ].m_SetCmd.setFontType(
		m_PrinterTransInfo.m_TransmitInfo[ iStationSetIndex ].getFontType());

		try
		{
			super.printImmediate( iStation, strData );
		}
		finally
		{
			m_iStartFontType = -1;
			// Preserving the last processed font attribute
			if( m_StartRotateTransmitInfo[ iStationSetIndex ] != null ||
				m_StartTransactTransmitInfo[ iStationSetIndex ] != null )
			{
				m_iImmLastFontType = m_PrinterTransInfo.m_TransmitInfo[ iStationSetIndex ].getFontType2();
				m_StationSetting[ iStationSetIndex ].m_SetCmd.setFontType( iTmpFontType );
			}
		}
	}
	
	public synchronized void printNormal( int iStation, String strData )
		throws JposException
	{
		checkOpenClaimEnable();

		if( strData == null )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7002 );
		}
		if( iStation != PTR_S_RECEIPT &&
			iStation != PTR_S_JOURNAL &&
			iStation != PTR_S_SLIP )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 7001 );
		}
		if( ( iStation & m_iPtrStations ) != iStation )
		{
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, 1007 );
		}
		
		// Get the region to set out commands from the output station
		int iStationSetIndex = m_PrinterSetting.getStationIndex( iStation ) ;

		// Setting Initial value of font type
		if( m_StartRotateTransmitInfo[ iStationSetIndex ] == null &&
			m_StartTransactTransmitInfo[ iStationSetIndex ] == null &&
			m_iImmLastFontType != -1 )
		{
			m_iStartFontType = m_iImmLastFontType;
			m_StationSetting[ iStationSetIndex ].m_SetCmd.setFontType( m_iImmLastFontType );
			m_iImmLastFontType = -1;
		}
		else
			m_iStartFontType = m_PrinterTransInfo.m_TransmitInfo[ iStationSetIndex ].getFontType2();

		int iInitFontType = m_iStartFontType ;

		if( m_StartRotateTransmitInfo[ iStationSetIndex ] != null )
		{
			m_iStartFontType = -1;
			if( m_StartRotateTransmitInfo[ iStationSetIndex ].getFontType() == -1 )
			{
				if( m_iImmLastFontType != -1 )
				{
					m_StartRotateTransmitInfo[ iStationSetIndex ].setFontType( m_iImmLastFontType );
					m_StationSetting[ iStationSetIndex ].m_SetCmd.setFontType( m_iImmLastFontType );
					m_iImmLastFontType = -1;
				}
				else
				{
					m_StartRotateTransmitInfo[ iStationSetIndex ].setFontType( iInitFontType );
				}
			}
		}
		if( m_StartTransactTransmitInfo[ iStationSetIndex ] != null )
		{
			m_iStartFontType = -1;
			if( m_StartTransactTransmitInfo[ iStationSetIndex ].getFontType() == -1 )
			{
				if( m_iImmLastFontType != -1 )
				{
					m_StartTransactTransmitInfo[ iStationSetIndex ].setFontType( m_iImmLastFontType );
					m_StationSetting[ iStationSetIndex ].m_SetCmd.setFontType( m_iImmLastFontType );
					m_iImmLastFontType = -1;
				}
				else
				{
					m_StartTransactTransmitInfo[ iStationSetIndex ].setFontType( iInitFontType );
				}
			}
		}

		super.printNormal( iStation, strData );

	}
	
	public void dataOutput( OutputInfo outputInfo )
	throws JposException
	{
		TransmitInfo[] startTransmitInfo = outputInfo.getStartTransmitInfo();
		int iStationSetIndex = m_PrinterSetting.getStationIndex( outputInfo.getStation() ) ;
		TransmitInfo[] endTransmitInfo;
		if( startTransmitInfo != null && startTransmitInfo.length == 1 && outputInfo.getStation() > 0 )
		{
			// Clone
			outputInfo.cloneTransmitInfo();

			if( startTransmitInfo[0].getFontType() == -1 && m_iStartFontType != -1 )
				startTransmitInfo[0].setFontType( m_iStartFontType );	

			endTransmitInfo = outputInfo.getEndTransmitInfo();

			if( endTransmitInfo != null && endTransmitInfo.length == 1 )
			{
				if( endTransmitInfo[0].getFontType() == -1 && startTransmitInfo[0].getFontType() != -1 )
					endTransmitInfo[0].setFontType( m_StationSetting[ iStationSetIndex ].m_SetCmd.getFontType() );	
			}
		}

		m_iStartFontType = -1;

		if( startTransmitInfo != null && startTransmitInfo.length == 1 && getAsyncMode() )
		{
			startTransmitInfo[0].setFontType( -1 );
		}

		try
		{
			super.dataOutput( outputInfo );
		}
		catch ( JposException ex )
		{
			if( startTransmitInfo != null && startTransmitInfo.length == 1 && ( startTransmitInfo[0].getFontType() != -1 ) )
				m_StationSetting[ iStationSetIndex ].m_SetCmd.setFontType( startTransmitInfo[0].getFontType() );
			throw ex;
		}

		if( outputInfo.getAsyncMode() == false )
		{
			if( startTransmitInfo != null && startTransmitInfo.length == 1 && startTransmitInfo[0].getFontType() != -1 )
			{
				m_StationSetting[ iStationSetIndex ].m_SetCmd.setFontType( m_PrinterTransInfo.m_TransmitInfo[ iStationSetIndex ].getFontType2() );
				m_iImmLastFontType = -1;
			}
		}
	}	
}
