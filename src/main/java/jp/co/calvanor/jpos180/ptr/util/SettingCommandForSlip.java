/*
 * Builds printer control byte sequences for the slip station, extending SettingCommand so that its
 * line-spacing and left-margin commands can carry a second, validation-specific sheet-change
 * prefix. An instance is made either for a station number or by copying the settings of an
 * existing SettingCommand. The two overridden builders then add or repeat commands, but only when
 * the configured command strings match the exact escape sequences they test for. The validation
 * prefix is the only extra state, and neither constructor fills it, so the caller must set it
 * before building.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

// ================================================================================
//
//   SettingCommandForSlip.java
//     Class for Controlling the Printer for the slip station (Set by station)
//
// ================================================================================

public class SettingCommandForSlip extends SettingCommand {
	/**
	 * Prefix written before the validation copy of a command. While it is null, no prefix is
	 * emitted and only the command itself is written for that part.
	 */
	public String m_strChangeSettigSheetForValidation	= null;

	public SettingCommandForSlip(int iStation){
		super(iStation);
	}

	/**
	 * Copies each listed setting from cmdObj by plain field assignment, so any object-valued
	 * fields end up shared with cmdObj rather than duplicated. The validation prefix is not copied
	 * and stays null.
	 */
	public SettingCommandForSlip(SettingCommand cmdObj){
		super(cmdObj.m_iStation);
		m_strChangeSettigSheet		= cmdObj.m_strChangeSettigSheet;
		m_strSelectSheet			= cmdObj.m_strSelectSheet;
		m_bKanji					= cmdObj.m_bKanji;
		m_b2Color					= cmdObj.m_b2Color;
		m_strFont					= cmdObj.m_strFont;
		m_strFontForDouble			= cmdObj.m_strFontForDouble;
		m_strLineSpace				= cmdObj.m_strLineSpace;
		m_strCharHeight				= cmdObj.m_strCharHeight;
		m_strBasePich				= cmdObj.m_strBasePich;
		m_strHighQuality			= cmdObj.m_strHighQuality;
		m_strLowQuality				= cmdObj.m_strLowQuality;
		m_strCutter					= cmdObj.m_strCutter;
		m_strStamp					= cmdObj.m_strStamp;
		m_BitmapInfo				= cmdObj.m_BitmapInfo;
		m_iTempBmpInfoNum			= cmdObj.m_iTempBmpInfoNum;
		m_strTopLogo				= cmdObj.m_strTopLogo;
		m_strBottomLogo				= cmdObj.m_strBottomLogo;
		m_strLineFeed				= cmdObj.m_strLineFeed;
		m_strUnitFeed				= cmdObj.m_strUnitFeed;
		m_strReverseFeed			= cmdObj.m_strReverseFeed;
		m_strFontType				= cmdObj.m_strFontType;
		m_strBold					= cmdObj.m_strBold;
		m_strUnderLine				= cmdObj.m_strUnderLine;
		m_strUnderLineForDouble		= cmdObj.m_strUnderLineForDouble;
		m_strItalic					= cmdObj.m_strItalic;
		m_strColor					= cmdObj.m_strColor;
		m_strReverse				= cmdObj.m_strReverse;
		m_strFontSize				= cmdObj.m_strFontSize;
		m_strFontSizeForDouble		= cmdObj.m_strFontSizeForDouble;
		m_strAlignment				= cmdObj.m_strAlignment;
		m_strLeftMargin				= cmdObj.m_strLeftMargin;
		m_strReverseEject			= cmdObj.m_strReverseEject;
		m_strFeedToStartLine		= cmdObj.m_strFeedToStartLine;
		m_iFont						= cmdObj.m_iFont;
		m_iLineSpace				= cmdObj.m_iLineSpace;
		m_iCharHeight				= cmdObj.m_iCharHeight;
		m_bLetterQuality			= cmdObj.m_bLetterQuality;
		m_iCapBitmap				= cmdObj.m_iCapBitmap;
		m_iCapRotate180Bitmap		= cmdObj.m_iCapRotate180Bitmap;
		m_iCapSidewayBitmap			= cmdObj.m_iCapSidewayBitmap;
		m_bSupportedFullCut			= cmdObj.m_bSupportedFullCut;
		m_iFontType					= cmdObj.m_iFontType;
		m_bBold						= cmdObj.m_bBold;
		m_iUnderLine				= cmdObj.m_iUnderLine;
		m_iMaxUnderLine				= cmdObj.m_iMaxUnderLine;
		m_iMaxReverseFeed			= cmdObj.m_iMaxReverseFeed;
		m_bItalic					= cmdObj.m_bItalic;
		m_bColor					= cmdObj.m_bColor;
		m_bReverse					= cmdObj.m_bReverse;
		m_iaFontSize				= cmdObj.m_iaFontSize;
		m_iMaxFontWidth				= cmdObj.m_iMaxFontWidth;
		m_iMaxFontHeight			= cmdObj.m_iMaxFontHeight;
		m_iLargeCharHeight			= cmdObj.m_iLargeCharHeight;
		m_iSmallCharHeight			= cmdObj.m_iSmallCharHeight;
		m_iAlignment				= cmdObj.m_iAlignment;
		m_iLeftMargin				= cmdObj.m_iLeftMargin;
		m_iESCParam					= cmdObj.m_iESCParam;
		m_iFSParam					= cmdObj.m_iFSParam;
	}

	public byte[] getLineSpaceCommand(int iPich){
		ByteArray barrayData = new ByteArray();
		// An extra command is built ahead of the superclass output only when the configured
		// line-space command is exactly ESC followed by '3'. For any other or null value, the
		// result is just the superclass bytes.
		if(m_strLineSpace != null && m_strLineSpace.equals("\u001b3")){
			if(m_strChangeSettigSheetForValidation != null){
				barrayData.append(m_strChangeSettigSheetForValidation);
			}
			// A pitch of 0 switches to the ESC '2' sequence instead of the configured one, still
			// followed by the value 0.
			if(iPich == 0){
				barrayData.append("\u001b2");
				barrayData.append(iPich);
			}else{
				barrayData.append(m_strLineSpace);
				barrayData.append(iPich);
			}
		}
		// Appended in every case, so with ESC '3' configured the output holds the extra command
		// first and the superclass command after it.
		barrayData.append(super.getLineSpaceCommand(iPich));
		return barrayData.getBytes();
	}

	public byte[] getLeftMarginCommand(int iNum){
		ByteArray barrayData = new ByteArray();
		// Emits nothing unless the configured margin command is exactly GS followed by 'L'. In
		// that case the same command is written twice: once after the validation prefix and once
		// after the normal sheet-change prefix, with each prefix written only if it is non-null.
		if(m_strLeftMargin != null && m_strLeftMargin.equals("\u001dL")){
			if(m_strChangeSettigSheetForValidation != null){
				barrayData.append(m_strChangeSettigSheetForValidation);
			}
			barrayData.append(m_strLeftMargin);
			// The margin is split into a low part and then a high part, so 300 gives 44 and 1.
			// Values above 65535 give a high part above 255.
			barrayData.append(iNum % 256);
			barrayData.append(iNum / 256);
			if(m_strChangeSettigSheet != null){
				barrayData.append(m_strChangeSettigSheet);
			}
			barrayData.append(m_strLeftMargin);
			barrayData.append(iNum % 256);
			barrayData.append(iNum / 256);
		}
		// Stored even when no bytes are emitted, so the recorded margin follows every call.
		m_iLeftMargin = iNum;
		return barrayData.getBytes();
	}
}
