package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

public class SettingCommand
{
	public String m_strChangeSettigSheet			= null;
	public String m_strSelectSheet					= null;
	public boolean m_bKanji							= false;
	public boolean m_b2Color						= false;
	public String m_strFont							= null;
	public String m_strFontForDouble				= null;
	public String m_strLineSpace					= null;
	public String m_strCharHeight					= null;
	public String m_strBasePich						= null;
	public String m_strHighQuality					= null;
	public String m_strLowQuality					= null;
	public String m_strCutter						= null;
	public String m_strStamp						= null;
	public BitmapInfo m_BitmapInfo[]				= { null, null, null, null, null, null, null, null,
														null, null, null, null, null, null, null, null,
														null, null, null, null, null, } ;
	public int m_iTempBmpInfoNum					= m_BitmapInfo.length - 1;
	public String m_strTopLogo						= null;
	public String m_strBottomLogo					= null;
	public String m_strLineFeed						= null;
	public String m_strUnitFeed						= null;
	public String m_strReverseFeed					= null;
	public String m_strFontType						= null;
	public String m_strBold							= null;
	public String m_strUnderLine					= null;
	public String m_strUnderLineForDouble			= null;
	public String m_strItalic						= null;
	public String m_strColor						= null;
	public String m_strReverse						= null;
	public String m_strFontSize						= null;
	public String m_strFontSizeForDouble			= null;
	public String m_strAlignment					= null;
	public String m_strLeftMargin					= null;
	public String m_strReverseEject					= null;
	public String m_strFeedToStartLine				= null;
	public int m_iFont								= 0;
	public int m_iLineSpace							= 0;
	public int m_iCharHeight						= 0;
	public boolean m_bLetterQuality					= false;
	public int m_iCapBitmap							= 0;
	public int m_iCapRotate180Bitmap				= 0;
	public int m_iCapSidewayBitmap					= 0;
	public boolean m_bSupportedFullCut				= false;
	protected int m_iFontType						= 0;
	protected boolean m_bBold						= false;
	public int m_iUnderLine							= 0;
	public int m_iMaxUnderLine						= 1;
	public int m_iMaxReverseFeed					= 255;


	protected boolean m_bItalic						= false;
	protected boolean m_bColor						= false;
	protected boolean m_bReverse					= false;
	public int m_iaFontSize[]						= { 1, 1 };
	public int m_iMaxFontWidth						= 2;
	public int m_iMaxFontHeight						= 2;
	public int m_iLargeCharHeight					= 0;
	public int m_iSmallCharHeight					= 0;
	protected int m_iAlignment						= 0;
	protected int m_iLeftMargin						= 0;
	protected int m_iESCParam						= 0;
	protected int m_iFSParam						= 0;

	protected int m_iStation						= 0;


	public SettingCommand( int iStation )
	{
		m_iStation = iStation;
	}


	public void reset( )
	{
		m_iFontType = 0;
		m_bBold = false;
		m_iUnderLine = 0;
		m_bItalic = false;
		m_bColor = false;
		m_bReverse = false;
		m_iaFontSize[0] = 1 ;
		m_iaFontSize[1] = 1 ;
		m_iAlignment = 0;
		m_iLeftMargin = 0;
		m_iESCParam &= 0x0001;
		m_iFSParam = 0;
	}


	public void resetAll( )
	{
		m_iFont = 0;
		m_iLineSpace = 0;
		m_iCharHeight = 0;
		m_bLetterQuality = false;
		m_BitmapInfo[0] = null;
		m_BitmapInfo[1] = null;
		m_iESCParam = 0;

		reset( );
	}


	public byte[] getCurrentSettingCommand(  int iLineSpace, int iCharHeight, boolean bLetterQuality, int iFont )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( m_strBasePich != null )
		{
			boaCommand.append( m_strBasePich );
		}
		boaCommand.append( getLineSpaceCommand( iLineSpace ) );
		boaCommand.append( getCharHeightCommand( iCharHeight ) );
		boaCommand.append( getLetterQualityCommand( bLetterQuality ) );
		boaCommand.append( getFontTypeCommand( m_iFontType ) );

		if ( m_strFont != null )
		{
			if ( m_strFont.equals( "\u001b!" ) )
			{
				boaCommand.append( getFontCommand( iFont ) );
				boaCommand.append( getFontSizeCommand( m_iaFontSize[0], m_iaFontSize[1] ) );
			}
			else
			{
				boaCommand.append( getFontCommand( iFont ) );
				boaCommand.append( getBoldCommand( m_bBold ) );
				boaCommand.append( getUnderLineCommand( m_iUnderLine ) );
				boaCommand.append( getFontSizeCommand( m_iaFontSize[0], m_iaFontSize[1] ) );
			}
		}

		boaCommand.append( getItalicCommand( m_bItalic ) );
		boaCommand.append( getColorCommand( m_bColor ) );
		boaCommand.append( getReverseCommand( m_bReverse ) );
		boaCommand.append( getAlignmentCommand( m_iAlignment ) );
		boaCommand.append( getLeftMarginCommand( m_iLeftMargin ) );

		if ( m_strReverseEject != null )
		{
			boaCommand.append( m_strReverseEject );
		}

		return boaCommand.getBytes( );
	}


	public byte[] getCharacterAttributeResetCommand( )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_bBold == true ) || ( m_iUnderLine != 0 ) ||
		     ( m_iaFontSize[0] != 1 ) || ( m_iaFontSize[1] != 1 ) )
		{
			m_iESCParam &= 0x0001;
			m_iFSParam = 0;

			if ( m_strFont == null )
			{
				m_bBold = false;
				m_iUnderLine = 0;
				m_iaFontSize[0] = 1;
				m_iaFontSize[1] = 1;
			}
			else if ( m_strFont.equals( "\u001b!" ) )
			{
				m_bBold = false;
				m_iUnderLine = 0;
				m_iaFontSize[0] = 1;
				m_iaFontSize[1] = 1;
				boaCommand.append( getFontCommand( m_iFont ) );
				boaCommand.append( getFontSizeCommand( m_iaFontSize[0], m_iaFontSize[1] ) );
			}
			else
			{
				if ( m_bBold == true )
				{
					boaCommand.append( getBoldCommand( false ) );
				}

				if ( m_iUnderLine != 0 )
				{
					boaCommand.append( getUnderLineCommand( 0 ) );
				}

				if ( ( m_iaFontSize[0] != 0 ) ||
				     ( m_iaFontSize[1] != 0 ) )
				{
					boaCommand.append( getFontSizeCommand( 1, 1 ) );
				}
			}
		}

		if ( m_bItalic == true )
		{
			boaCommand.append( getItalicCommand( false ) );
		}

		if ( m_bColor == true )
		{
			boaCommand.append( getColorCommand( false ) );
		}

		if ( m_bReverse == true )
		{
			boaCommand.append( getReverseCommand( false ) );
		}

		boaCommand.append( getAlignmentCommand( 0 ) );

		if ( m_iLeftMargin != 0 )
		{
			boaCommand.append( getLeftMarginCommand( 0 ) );
		}

		return boaCommand.getBytes( );
	}


	public byte[] getFontCommand( int iNumber )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( m_strFont != null )
		{
			if ( m_strFont.equals( "\u001bM" ) )
			{
				boaCommand.append( m_strFont );
				boaCommand.append( iNumber );
			}
			else if ( m_strFont.equals( "\u001b!" ) )
			{
				boaCommand.append( m_strFont );

				// Bit 0 of the ESC parameter selects the font.
				if ( iNumber == 1 )
				{
					m_iESCParam |= 0x0001;
				}
				else
				{
					m_iESCParam &= 0x00fe;
				}
				boaCommand.append( m_iESCParam );
			}
		}

		if ( m_bKanji == true )
		{
			if ( m_strFontForDouble != null )
			{
				if ( m_strFontForDouble.equals( "\u001c(A\u0002\u00000" ) )
				{
					boaCommand.append( m_strFontForDouble );
					boaCommand.append( iNumber );
				}
			}
		}

		m_iFont = iNumber;

		return boaCommand.getBytes( );
	}


	public byte[] getLineSpaceCommand( int iDotNumber )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_strLineSpace != null ) &&
			 ( m_strLineSpace.equals( "\u001b3" ) ) )
		{
			if ( m_strChangeSettigSheet != null )
			{
				boaCommand.append( m_strChangeSettigSheet );
			}

			if ( iDotNumber == 0 )
			{
				boaCommand.append( "\u001b2" );
				boaCommand.append( iDotNumber );
			}
			else
			{
				boaCommand.append( m_strLineSpace );
				boaCommand.append( iDotNumber );
			}
		}

		m_iLineSpace = iDotNumber;

		return boaCommand.getBytes( );
	}


	public byte[] getCharHeightCommand( int iHeight )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_strCharHeight != null ) &&
			 ( m_strCharHeight.equals( "\u001b!" ) ) )
		{
			if ( iHeight == m_iSmallCharHeight )
			{
				boaCommand.append( m_strCharHeight );
				boaCommand.append( 1 );
			}
			else
			{
				boaCommand.append( m_strCharHeight );
				boaCommand.append( 0 );
			}
		}

		m_iCharHeight = iHeight;

		return boaCommand.getBytes( );
	}


	public byte[] getLetterQualityCommand( boolean bLetterQuality )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( bLetterQuality == true )
		{
			if ( m_strHighQuality != null )
			{
				boaCommand.append( m_strHighQuality );
			}
		}
		else
		{
			if ( m_strLowQuality != null )
			{
				boaCommand.append( m_strLowQuality );
			}
		}

		m_bLetterQuality = bLetterQuality;

		return boaCommand.getBytes( );
	}


	public byte[] getCutterCommand( int iPercentage )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_strCutter != null ) &&
			 ( iPercentage != 0 ) )
		{
			if ( m_strCutter.equals( "\u001dV" ) )
			{
				boaCommand.append( m_strCutter );

				if ( iPercentage == 100 )
				{
					if ( m_bSupportedFullCut == true )
					{
						boaCommand.append( 0 );
					}
					else
					{
						boaCommand.append( 1 );
					}
				}
				else
				{
					boaCommand.append( 1 );
				}
			}
			else if ( m_strCutter.equals( "\u001bi" ) )
			{
				if ( iPercentage == 100 )
				{
					boaCommand.append( m_strCutter );
				}
				else if ( ( iPercentage < 100 ) &&
						  ( iPercentage >= 80 ) )
				{
					boaCommand.append( m_strCutter );
				}
				else
				{
					boaCommand.append( "\u001bm" );
				}
			}
		}

		return boaCommand.getBytes( );
	}


	public byte[] getStampCommand( )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_strStamp != null ) &&
			 ( m_strStamp.equals( "\u001bo" ) ) )
		{
			boaCommand.append( m_strStamp );
		}

		return boaCommand.getBytes( );
	}


	public byte[] getLineFeedCommand( int iFeed )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_strLineFeed != null ) &&
			 ( m_strLineFeed.equals( "\u001bd" ) ) )
		{
			// The feed amount is sent in chunks of at most 255.
			int iAppendFeed;
			while ( iFeed >= 0 )
			{
				if ( iFeed > 255 )
				{
					iAppendFeed = 255;
				}
				else
				{
					iAppendFeed = iFeed;
				}
				boaCommand.append( m_strLineFeed );
				boaCommand.append( iAppendFeed );
				iFeed -= iAppendFeed;

				if ( iFeed == 0 )
				{
					break;
				}
			}
		}

		return boaCommand.getBytes( );
	}


	public byte[] getUnitFeedCommand( int iFeed )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_strUnitFeed != null ) &&
			 ( m_strUnitFeed.equals( "\u001bJ" ) ) )
		{
			// The feed amount is sent in chunks of at most 255.
			int iAppendFeed;
			while ( iFeed >= 0 )
			{
				if ( iFeed > 255 )
				{
					iAppendFeed = 255;
				}
				else
				{
					iAppendFeed = iFeed;
				}
				boaCommand.append( m_strUnitFeed );
				boaCommand.append( iAppendFeed );
				iFeed -= iAppendFeed;

				if ( iFeed == 0 )
				{
					break;
				}
			}
		}

		return boaCommand.getBytes( );
	}


	public byte[] getReverseFeedCommand( int iFeed )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_strReverseFeed != null ) &&
			 ( m_strReverseFeed.equals( "\u001be" ) ) )
		{
			if ( iFeed > 255 )
			{
				iFeed = 255;
			}

			if ( iFeed > m_iMaxReverseFeed )
			{
				iFeed = m_iMaxReverseFeed;
			}

			boaCommand.append( m_strReverseFeed );
			boaCommand.append( iFeed );
		}

		return boaCommand.getBytes( );
	}


	public byte[] getFontTypeCommand( int iNumber )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( m_strFontType == null )
		{
		}

		m_iFontType = iNumber;

		return boaCommand.getBytes( );
	}



	public byte[] getBoldCommand( boolean bBold )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( m_strBold != null )
		{
			if ( m_strBold.equals( "\u001bE" ) )
			{
				boaCommand.append( m_strBold );

				if ( bBold == true )
				{
					boaCommand.append( 1 );
				}
				else
				{
					boaCommand.append( 0 );
				}
			}
			else if ( m_strBold.equals( "\u001b!" ) )
			{
				boaCommand.append( m_strBold );
				// Bit 3 of the ESC parameter selects bold.
				if ( bBold == true )
				{
					m_iESCParam |= 0x0008;
				}
				else
				{
					m_iESCParam &= 0x00f7;
				}
				boaCommand.append( m_iESCParam );
			}
		}

		m_bBold = bBold;

		return boaCommand.getBytes( );
	}


	public byte[] getUnderLineCommand( int iDotHeight )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( m_strUnderLine != null )
		{
			if ( m_strUnderLine.equals( "\u001b-" ) )
			{
				if ( iDotHeight < 0 )
				{
					iDotHeight = 0;
				}
				else if ( iDotHeight > m_iMaxUnderLine )
				{
					iDotHeight = m_iMaxUnderLine;
				}
				boaCommand.append( m_strUnderLine );
				boaCommand.append( iDotHeight );
			}
			else if ( m_strUnderLine.equals( "\u001b!" ) )
			{
				boaCommand.append( m_strUnderLine );

				// Bit 7 of the ESC parameter selects underline.
				if ( iDotHeight != 0 )
				{
					m_iESCParam |= 0x0080;
				}
				else
				{
					m_iESCParam &= 0x007f;
				}
				boaCommand.append( m_iESCParam );
			}
		}

		if ( m_bKanji == true )
		{
			if ( m_strUnderLineForDouble != null )
			{
				if ( m_strUnderLineForDouble.equals( "\u001c-" ) )
				{
					boaCommand.append( m_strUnderLineForDouble );
					boaCommand.append( iDotHeight );
				}
				else if ( m_strUnderLineForDouble.equals( "\u001c!" ) )
				{
					boaCommand.append( m_strUnderLineForDouble );

					if ( iDotHeight != 0 )
					{
						m_iFSParam |= 0x0080;
					}
					else
					{
						m_iFSParam &= 0x007f;
					}
					boaCommand.append( m_iFSParam );
				}
			}
		}

		m_iUnderLine = iDotHeight;

		return boaCommand.getBytes( );
	}


	public byte[] getItalicCommand( boolean bItalic )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( m_strItalic == null )
		{
		}

		m_bItalic = bItalic;

		return boaCommand.getBytes( );
	}


	public byte[] getColorCommand( boolean bColor )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_b2Color == true ) &&
			 ( m_strColor != null ) )
		{
			if ( m_strColor.equals( "\u001d(N\u0002\u00000" ) )
			{
				boaCommand.append( m_strColor );

				if ( bColor == true )
				{
					boaCommand.append( 50 );
				}
				else
				{
					boaCommand.append( 49 );
				}
			}
			else if ( m_strColor.equals( "\u001br" ) )
			{
				boaCommand.append( m_strColor );

				if ( bColor == true )
				{
					boaCommand.append( 1 );
				}
				else
				{
					boaCommand.append( 0 );
				}
			}
		}

		m_bColor = bColor;

		return boaCommand.getBytes( );
	}


	public byte[] getReverseCommand( boolean bReverse )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_strReverse != null ) &&
			 ( m_strReverse.equals( "\u001dB" ) ) )
		{
			boaCommand.append( m_strReverse );

			if ( bReverse == true )
			{
				boaCommand.append( 1 );
			}
			else
			{
				boaCommand.append( 0 );
			}
		}

		m_bReverse = bReverse;

		return boaCommand.getBytes( );
	}


	public byte[] getFontSizeCommand( int iWidth, int iHeight )
	{
		ByteArray boaCommand = new ByteArray( );

		// -1 keeps the current size; other values are clamped to the supported range.
		if ( iWidth == -1 )
		{
			iWidth = m_iaFontSize[0];
		}
		else if ( iWidth > m_iMaxFontWidth )
		{
			iWidth = m_iMaxFontWidth;
		}
		else if ( iWidth < 1 )
		{
			iWidth = 1;
		}

		if ( iHeight == -1 )
		{
			iHeight = m_iaFontSize[1];
		}
		else if ( iHeight > m_iMaxFontHeight )
		{
			iHeight = m_iMaxFontHeight;
		}
		else if ( iHeight < 1 )
		{
			iHeight = 1;
		}

		if ( m_strFontSize != null )
		{
			if ( m_strFontSize.equals( "\u001d!" ) )
			{
				boaCommand.append( m_strFontSize );
				// Width in the upper nibble, height in the lower nibble.
				boaCommand.append( ( ( iWidth - 1 ) << 4 ) | ( iHeight - 1 ) );
			}
			else if ( m_strFontSize.equals( "\u001b!" ) )
			{
				boaCommand.append( m_strFontSize );

				if ( iWidth >= 2 )
				{
					m_iESCParam |= 0x0020;
				}
				else
				{
					m_iESCParam &= 0x00df;
				}

				if ( iHeight >= 2 )
				{
					m_iESCParam |= 0x0010;
				}
				else
				{
					m_iESCParam &= 0x00ef;
				}
				boaCommand.append( m_iESCParam );
			}
		}

		if ( m_bKanji == true )
		{
			if ( m_strFontSizeForDouble != null )
			{
				if ( m_strFontSizeForDouble.equals( "\u001c!" ) )
				{
					boaCommand.append( m_strFontSizeForDouble );

					if ( iWidth >= 2 )
					{
						m_iFSParam |= 0x0004;
					}
					else
					{
						m_iFSParam &= 0x00fb;
					}

					if ( iHeight >= 2 )
					{
						m_iFSParam |= 0x0008;
					}
					else
					{
						m_iFSParam &= 0x00f7;
					}
					boaCommand.append( m_iFSParam );
				}
			}
		}

		m_iaFontSize[0] = iWidth ;
		m_iaFontSize[1] = iHeight ;

		return boaCommand.getBytes( );
	}


	public byte[] getAlignmentCommand( int iAlignment )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_strAlignment != null ) &&
			 ( m_strAlignment.equals( "\u001ba" ) ) )
		{
			boaCommand.append( m_strAlignment );
			boaCommand.append( iAlignment );
		}

		m_iAlignment = iAlignment;

		return boaCommand.getBytes( );
	}


	public byte[] getLeftMarginCommand( int iDotMargin )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( ( m_strLeftMargin != null ) &&
			 ( m_strLeftMargin.equals( "\u001dL" ) ) )
		{
			if ( ( m_strChangeSettigSheet != null ) &&
				 ( m_iLeftMargin == 0 ) &&
				 ( iDotMargin != 0 ) )
			{
				boaCommand.append( m_strChangeSettigSheet );
			}

			// Margin is sent as low byte, then high byte.
			boaCommand.append( m_strLeftMargin );
			boaCommand.append( iDotMargin%256 );
			boaCommand.append( iDotMargin/256 );
		}

		m_iLeftMargin = iDotMargin;

		return boaCommand.getBytes( );
	}


	public int getStation( )
	{
		return m_iStation;
	}


	public int getFontType( )
	{
		return m_iFontType;
	}


	public void setFontType( int iFontType )
	{
		m_iFontType = iFontType;
	}

}
