package jp.co.calvanor.jpos180.cscan;

/** 
 * This object acts as repository for the information.
 */
public class CSPropertiesInfo {

	// member variable declaration
	/** CapDefineCropArea property */
	protected boolean	 	m_bCapDefineCropArea = false;
	/** CapMICRDevice property */
	protected boolean	 	m_bCapMICRDevice = false;
	/** CapAutoGenerateImageTagData property */
	protected boolean	 	m_bCapAutoGenerateImageTagData = false;
	/** CapAutoGenerateFileID property */
	protected boolean	 	m_bCapAutoGenerateFileID = false;
	/** CapAutoSize property */
	protected boolean	 	m_bCapAutoSize = false;
	/** CapConcurrentMICR property */
	protected boolean	 	m_bCapConcurrentMICR = false;
	/** CapImageTagData property */
	protected boolean	 	m_bCapImageTagData = false;
	/** CapStoreImageFiles property */
	protected boolean	 	m_bCapStoreImageFiles = false;
	/** CapValidationDevice property */
	protected boolean	 	m_bCapValidationDevice = false;
	/** CapImageFormat property */
	protected int			m_iCapImageFormat = 0;
	/** CapColor property */
	protected int			m_iCapColor = 0;
	/** ConcurrentMICR property */
	protected boolean 		m_bConcurrentMICR = false;
	/** ImageFormat property */
	protected int			m_iImageFormat = 0;
	/** Quality property */
	protected int			m_iQuality = 0;
	/** Color property */
	protected int			m_iColor = 0;
	/** QualityList property */
	protected String	 	m_strQualityList = new String();
	/** QualityList property */
	protected int[]			m_aiQualityList = new int[0];

	/**
	 * constructor.
	 */
	public CSPropertiesInfo() {
	}

}
