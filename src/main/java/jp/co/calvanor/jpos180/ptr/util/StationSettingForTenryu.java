package jp.co.calvanor.jpos180.ptr.util;

// ================================================================================
//
//   StationSettingForTenryu.java
//     Class to contain the printer parameter (presently printing) for each station for Tenryu
//
// ================================================================================

public class StationSettingForTenryu extends StationSetting {
	/**
	 * Start values are no font reduction, page-mode color 1 and page-mode offset 0. None of these
	 * is checked on set, and the parent's resetAll and reset leave them as they are.
	 */
	protected int	m_iFontReduced		= 0;
	protected int	m_iPageModeColor	= 1;
	protected int	m_iPageModeOffset	= 0;

	public StationSettingForTenryu(int iStation) {
		super(iStation);
	}

	//
	//  It sets the font reduction information
	//
	public void setFontReduced(int iData){
		m_iFontReduced = iData;
	}

	//
	//  It acquires the font reduction information
	//
	public int getFontReduced(){
		return m_iFontReduced;
	}

	//
	//  It sets the color for Page mode
	//
	public void setPageModeColor(int iColor){
		m_iPageModeColor = iColor;
	}

	//
	//  It acquires the  color for Page mode
	//
	public int getPageModeColor(){
		return m_iPageModeColor;
	}

	//
	//  It sets the offset for the page mode
	//
	public void setPageModeOffset(int iOffset){
		m_iPageModeOffset = iOffset;
	}

	//
	//  Obtain the offset for the page mode
	//
	public int getPageModeOffset(){
		return m_iPageModeOffset;
	}
}
