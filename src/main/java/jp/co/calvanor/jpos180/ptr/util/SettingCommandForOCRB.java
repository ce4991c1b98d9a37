/*
 * Extends the base printer-setting builder so that a chosen font type survives a partial reset and
 * is sent again after every font selection. The font and font-type commands call each other, but
 * only for a nonzero type in one direction and type 0 in the other, so they cannot loop.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

public class SettingCommandForOCRB extends SettingCommand
{
	public SettingCommandForOCRB( int iStation )
	{
		super( iStation );
	}


	// Unlike the base class, the font type is kept.
	public void reset( )
	{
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
		// Cleared here because super.resetAll calls the overridden reset, which keeps the font
		// type.
		m_iFontType = 0;

		super.resetAll();
	}


	public byte[] getFontCommand( int iNumber )
	{
		ByteArray boaCommand = new ByteArray( );

		boaCommand.append( super.getFontCommand( iNumber ) );

		if ( m_iFontType != 0 )
		{
			boaCommand.append( getFontTypeCommand( m_iFontType ) );
		}

		return boaCommand.getBytes( );
	}

	public byte[] getFontTypeCommand( int iNumber )
	{
		ByteArray boaCommand = new ByteArray( );

		if ( m_strFontType == null )
		{
			return boaCommand.getBytes( );
		}

		m_iFontType = iNumber;

		if ( m_iFontType == 1 )
		{
			boaCommand.append( m_strFontType );
		}
		else if ( m_iFontType == 0 )
		{
			return getFontCommand( m_iFont );
		}

		return boaCommand.getBytes( );
	}

}
