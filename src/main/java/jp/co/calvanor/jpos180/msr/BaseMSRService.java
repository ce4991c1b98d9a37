package jp.co.calvanor.jpos180.msr;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jposcommon.EpsonMSRConst;
import jp.co.calvanor.jposcommon.hook.MSRDataEvent;
import jp.co.calvanor.jposcommon.hook.MSRListener;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.services.MSRService18;

/**
 * Holds MSR property values and their getters. Setters, statistics, clearInput and data handling
 * are left to subclasses, which also fill the capability and data fields.
 */
public abstract class BaseMSRService
	extends CommonService implements MSRService18, MSRConst, JposConst, EpsonMSRConst, MSRListener
{
	/***********************/
	/* Capability variable */
	/***********************/
	protected boolean	 m_bCapISO = false;								// Readable in an ISO format option.
	protected boolean	 m_bCapJISOne = false;								// Readable in an JIS one option.
	protected boolean	 m_bCapJISTwo = false;								// Readable in an JIS two option.
	protected boolean	 m_bCapTransmitSentinels = false;				// Readable Capability of Transmit Sentinels.
	protected boolean	 m_bCapStatisticsReporting = false;				// Readable Capability of Statistics Reporting.
	protected boolean	 m_bCapUpdateStatistics = false;					// Readable Capability of Update Statistics.
	
	/**********************************/
	/* Variable of property of Device */
	/**********************************/
	protected boolean	 m_bParseDecodeData = true;							// ParseDecodeData property value
		protected boolean	 m_bDecodeData = true;								// DecodeData property value
		protected boolean    m_bAutoDisable = false;							// Auto disable property value


	/*****************************/
	/* Internal variable of Data */
	/*****************************/
	protected int		 m_iDataCount = 0;									// DataCount property value
	/**
	 * Track bitmask where 1, 2 and 4 select tracks 1 to 3, so 7 reads all three.
	 */
	protected int		 m_iTracksToRead = 7;								// TracksToRead property value
	protected int		 m_iErrorReportingType = 0;							// ErrorReportingType property value
	protected boolean	 m_bTransmitSentinels = false;						// TransmitSentinels property value
	                                                                        
	/**
	 * The parsed strings and track arrays stay null until a subclass sets them, so their getters
	 * can return null.
	 */
	protected String	 m_strTitle;										// Readable name title
		protected String	m_strSuffix;                                        // Readable name suffix
	protected String	 m_strSurname;										// Readable name
	protected String	 m_strFirstName;									// Readable first name
	protected String	 m_strServiceCode;									// Readable service
	protected String     m_strMiddleInitial;								// Readable middle initial
	protected String	 m_strAccountNumber;								// Readable account number
	protected String	 m_strExpirationDate;								// Readable expiration date
		
	protected byte[]	 ma_nTrack1Data;									// Readable Track1 binary data
	protected byte[]	 ma_nTrack2Data;									// Readable Track2 binary data
	protected byte[]	 ma_nTrack3Data;									// Readable Track3 binary data
	protected byte[]	 ma_nTrack4Data;									// Readable Track4 binary data
	protected byte[]	 ma_nTrack1DiscretionaryData;						// Readable Discretionary data in Track1
	protected byte[]	 ma_nTrack2DiscretionaryData;						// Readable Discretionary data in Track2

	/*************/
	/* Public property */
	/*************/

	// Capability of Readable ISO option.
	public boolean getCapISO() throws JposException 
	{
		// Every getter runs checkOpened before reading its field.
		checkOpened();
			return( m_bCapISO );
		}

	// Capability of Readable JIS one option.
	public boolean getCapJISOne() throws JposException 
	{
		checkOpened();
			return( m_bCapJISOne );
		}

	// Capability of Readable JIS two option.
	public boolean getCapJISTwo() throws JposException 
	{
		checkOpened();
			return( m_bCapJISTwo );
		}

	// Capability of Readable TransmitSentinels.
	public boolean getCapTransmitSentinels() throws JposException 
	{
		checkOpened();
			return( m_bCapTransmitSentinels );
		}

	// Capability of StatisticsReporting
	public boolean getCapStatisticsReporting() throws JposException 
	{
		checkOpened();
			return( m_bCapStatisticsReporting );
		}

	// Capability of UpdateStatistics
	public boolean getCapUpdateStatistics() throws JposException 
	{
		checkOpened();
			return( m_bCapUpdateStatistics );
		}

	// Readable AccountNumber of property 
	public String getAccountNumber() throws JposException 
	{
		checkOpened();
			return( m_strAccountNumber );
		}

	// Readable AutoDisable of property 
	public boolean getAutoDisable() throws JposException 
	{
		checkOpened();
		return( m_bAutoDisable );
	}

	// Readable DataCount of property 
	public int getDataCount() throws JposException 
	{
		checkOpened();
			return( m_iDataCount );
		}

		// Readable DataEventEnabled of property Value
		public boolean getDataEventEnabled() throws JposException 
	{
		checkOpened();
			return( m_bDataEventEnabled );
		}

	// Readable DecodeData of property Value
	public boolean getDecodeData() throws JposException
	{
		checkOpened();
			return( m_bDecodeData );
		}

	//Readable ErrorReportingType of property Value
	public int getErrorReportingType() throws JposException 
	{
		checkOpened();
			return( m_iErrorReportingType );
		}

	// Readable ExpirationDate of property Value
	public String getExpirationDate() throws JposException 
	{
		checkOpened();
			return( m_strExpirationDate );
		}

	// Readable FirstName of property Value
	public String getFirstName() throws JposException 
	{
		checkOpened();
			return( m_strFirstName );
		}

	// Readable MiddleInitial of property Value
	public String getMiddleInitial() throws JposException 
	{
		checkOpened();
			return( m_strMiddleInitial );
		}

	// Readable ParseDecodeData of property Value
	public boolean getParseDecodeData() throws JposException 
	{
		checkOpened();
			return( m_bParseDecodeData );
		}

	// Readable ServiceCode of property Value
	public String getServiceCode() throws JposException 
	{
		checkOpened();
			return( m_strServiceCode );
		}

	// Readable Suffix of property Value
	public String getSuffix() throws JposException 
	{
		checkOpened();
			return( m_strSuffix );
		}

	// Readable Surname of property Value
	public String getSurname() throws JposException 
	{
		checkOpened();
			return( m_strSurname );
		}

	// Readable Title of property Value
	public String getTitle() throws JposException 
	{
		checkOpened();
			return( m_strTitle );
		}

	// Readable Track1Data of property Value
	public byte[] getTrack1Data() throws JposException 
	{
		checkOpened();
			// Returns the stored array itself, so writing into it changes what later callers read.
			return( ma_nTrack1Data );
		}

	// Readable Track1DiscretionaryData of property Value
	public byte[] getTrack1DiscretionaryData() throws JposException 
	{
		checkOpened();
			return( ma_nTrack1DiscretionaryData );
		}

	
	// Readable Track2Data of property Value
	public byte[] getTrack2Data() throws JposException 
	{
		checkOpened();
			return( ma_nTrack2Data );
		}

	// Readable Track2DiscretionaryData of property Value
	public byte[] getTrack2DiscretionaryData() throws JposException 
	{
		checkOpened();
			return( ma_nTrack2DiscretionaryData );
		}

	// Readable Track3Data of property Value
	public byte[] getTrack3Data() throws JposException 
	{
		checkOpened();
			return( ma_nTrack3Data );
		}

	// Readable Track4Data of property Value
	public byte[] getTrack4Data() throws JposException 
	{
		checkOpened();
			return( ma_nTrack4Data );
		}

	// Readable TracksToRead of property Value
	public int getTracksToRead() throws JposException 
	{
		checkOpened();
			return( m_iTracksToRead );
		}

	// Readable TransmitSentinels of property Value
	public boolean getTransmitSentinels() throws JposException 
	{
		checkOpened();
			return( m_bTransmitSentinels );
		}

	// Method 
	abstract public void updateStatistics( String strStatisticsBuffer ) throws JposException;
	abstract public void retrieveStatistics( String[] aStrStatisticsBuffer ) throws JposException;
	abstract public void resetStatistics( String strStatisticsBuffer ) throws JposException;

	abstract public void setTransmitSentinels( boolean bTransmitSentinels ) throws JposException;

	abstract public void clearInput() throws JposException;
	abstract public void setTracksToRead( int iTracksToRead ) throws JposException;

	abstract public void setParseDecodeData( boolean bParseDecodeData ) throws JposException;
	abstract public void setErrorReportingType( int iErrorReportingType ) throws JposException;
	abstract public void setDecodeData( boolean bDecodeData ) throws JposException;

	abstract public void setDataEventEnabled( boolean bDataEventEnabled ) throws JposException;
	abstract public void setAutoDisable( boolean bAutoDisable ) throws JposException;
	
	/**
	 * Receives MSR data as the MSRListener; subclasses define the handling.
	 */
	abstract public void MSRDataAvailable( MSRDataEvent me );

};
