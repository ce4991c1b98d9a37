/*
 * Extends the base setting sequence for printers whose font uses the combined ESC ! command while
 * bold uses its own command. In that case the base sequence skips bold and underline, so this
 * class appends them afterwards from the stored state.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

public class SettingCommandForOldThermal extends SettingCommand
{
	public SettingCommandForOldThermal( int iStation )
	{
		super( iStation );
	}


	public byte[] getCurrentSettingCommand( int iLineSpace, int iCharHeight, boolean bLetterQuality, int iFont )
	{
		ByteArray boaCommand = new ByteArray( );

		boaCommand.append( super.getCurrentSettingCommand( iLineSpace, iCharHeight, bLetterQuality, iFont ) );

		if ( ( m_strFont != null ) && ( m_strFont.equals( "\u001b!" ) ) )
		{
			if( !m_strBold.equals( "\u001b!" )  ) {
				boaCommand.append( getBoldCommand( m_bBold ) );
				boaCommand.append( getUnderLineCommand( m_iUnderLine ) );
			}
		}

		return boaCommand.getBytes( );
	}

}
