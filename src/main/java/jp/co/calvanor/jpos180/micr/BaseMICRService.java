package jp.co.calvanor.jpos180.micr;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JOptionPane;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputEndEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEndListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.micr.util.DecodeMICRData;
import jp.co.calvanor.jpos180.ptr.BasePrinterService;
import jp.co.calvanor.jpos180.ptr.info.GetPrinterResponse;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.InputControl;
import jp.co.calvanor.jpos180.ptr.util.PrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jpos180.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonJposThread;
import jp.co.calvanor.jposcommon.EpsonMICRConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;

import jpos.JposConst;
import jpos.JposException;
import jpos.MICRConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;
import jpos.services.MICRService18;

/**
 * Base class for the MICR services.
 */

public abstract class BaseMICRService extends CommonService
              implements PrinterInputListener, LineStatusListener,
              				OutputErrorListener,OutputEmptyListener,OutputEndListener,
              				MICRConst,EpsonMICRConst, PowerStatusListener, InitDataListener, MICRService18
{
////////////////////////////
////Fields
////////////////////////////
	protected boolean m_bAutoDisable;
	protected boolean m_bCapValidationDevice = true;
	protected boolean m_bCapStatisticsReporting = false;
	protected boolean m_bCapUpdateStatistics = false;

	protected String m_strRawData;
	protected String m_strAccountNumber;
	protected String m_strAmount;
	protected String m_strBankNumber;
	protected String m_strEPC;
	protected String m_strSerialNumber;
	protected String m_strTransitNumber;
	protected int m_iCheckType;
	protected int m_iCountryCode;

	protected boolean m_bCheckAtTOF					= false;
	protected boolean m_bCheckAtBOF					= false;
	protected boolean m_bSelectSlp					= false;	// SelectSlipステータス
	protected boolean m_bStandbySlp					= false;	// StandbySlipステータス
	protected boolean m_bSelectValid				= false;	// ValidationMODEステータス
	protected boolean m_bCheckEject					= true;
	protected boolean m_bCoverOpen					= false;

	protected IComm m_BaseCommPort = null;	//Hold our own copy of Comm Port Object
	protected String m_strPortName 					= null;

	// For multiple instances of device sharing the same port
	protected static Vector ga_vClaimed[] = { new Vector(0), new Vector(0), new Vector(0), new Vector(0)};

	protected InputControl m_InputControl 			= null;
	protected GetPrinterResponse m_PrinterInfo 		= null;
	protected PrinterCondition m_objPState 			= new BasePrinterCondition();
	protected boolean m_bFirstASB					= true;
	protected boolean m_bCheckHealthMode 			= false;

	// MICR Reading Stage Definitions
	protected static final int BEGIN_INSERTION 	= 1000;
	protected static final int END_INSERTION 	= 1001;
	protected static final int BEGIN_REMOVAL 	= 1002;
	protected static final int END_REMOVAL 		= 1003;

	protected int m_iMICRReadStage = BEGIN_INSERTION; //Initial State


	protected String m_strCHRawData;

	// DataQueue for DataEvents; holds the raw MICR data until it is decoded on delivery
	protected Vector m_vDataQ = new Vector(0);


	// UI for CheckHealth
	protected HealthDialog m_HealthDlg = null;

	// For lock transfering
	protected boolean m_bLockComplete = false;

	// For SelectSlip
	protected ByteArray m_EndInsertionData 	= new ByteArray( );
	protected ByteArray m_ValidationData 	= new ByteArray( );

	// For FS a0 Parameter
	protected ByteArray m_MicrDataArray 	= new ByteArray( );

	protected int m_iErrorOption = 1;
	protected int m_iFSa0_param  = 0;

	protected int m_iErrorType = 0;
	protected long m_lResponseTime	= 35000;	// Default is 35sec.

	// For SelectSlipThread
	protected SelectSlipThread m_SelectSlipThread = null;

	// For EndInsertion flag
	protected boolean m_bEndInsertion = false;

	// For DLE DC4
	protected boolean m_bSupportDLE_DC4 = false;

	// For CheckDigit
	protected boolean m_bVerifyCD = false;

	// For InsertionWithError mode
	protected boolean m_bInsertionWithError = false;

	// For Insert view
	protected Insertion m_Insertion = null;

	// For Have BOF sensor
	protected boolean m_bHaveBOFSensor = false;

	// For Have MEM validation device
	protected boolean m_bHaveValidation = false;

	protected int m_iInitIndex 		= 0;
	protected int m_iLastInitIndex 	= 0;

	protected boolean m_bAutoEject = false;
	protected volatile boolean m_bPowerOn = true;

	protected boolean m_b15Compatible = false;

	// For Power notify control
	protected volatile boolean m_bFireStatusEvent = false;

	protected int m_iSerialPowerWait = 0;

	////////////////
	// Statistics
	////////////////
	protected DeviceStatistics m_Statistics 			= null;
	protected String m_strCategory 						= "";
	protected int m_iCommErrorCount 					= 0;

	//Set while waiting for the check to be removed; a following
	//beginRemoval call resumes waiting instead of ejecting again.
	//Reset by endRemoval and when the check is removed.
	protected boolean m_bRetryBeginRemoval = false;

	////////////////////////////////////////////////////////////////////

	//Serial number of the connected device
	protected String m_strDeviceSerialNumber = "";

/////////////////////////////////////////////////////////////////////

	//Constructor
	public BaseMICRService()
	{
		// ESC d 0, ESC f 0 0 (no insertion wait), ESC c 0 4 (slip): take in the inserted check
		m_EndInsertionData = new ByteArray("\u001bd\u0000");
		m_EndInsertionData.append("\u001bf\u0000\u0000");
		m_EndInsertionData.append("\u001bc0\u0004");
		// FS a 1: load the check to the print starting position
		m_ValidationData = new ByteArray("\u001ca1");

		m_iCapPowerReporting = JposConst.JPOS_PR_STANDARD;
	}

////////////////////////////////////////////////////////////////////
	////Jpos Methods
	////////////////////////////////////////////////////////////////////
	/**
	 * This methods returns a boolean value indicating whether the service
	 * automatically disables itself.
	 *
	 * @return The value of AutoDisable.
	 * @throws JposException
	 */
	public boolean getAutoDisable() throws JposException
	{
		checkOpened ();
		return m_bAutoDisable;
	}

	/**
	 * This methods returns whether the data event reporting is enabled
	 * or disabled.
	 *
	 * @return The value of DataEventEnabled.
	 * @throws JposException
	 */
	public boolean getDataEventEnabled() throws JposException
	{
		checkOpened();
		return m_bDataEventEnabled;
	}

	/**
	 * This method returns a boolean signifying the device's ability to perform validation on MICR information using a user-defined device.
	 *
	 * @return The value of CapValidationDevice.
	 * @throws JposException
	 */
	public boolean getCapValidationDevice() throws JposException
	{
		checkOpened();
		return m_bCapValidationDevice;
	}

	/**
	 * This methods returns whether the device is capable of reporting
	 * statistics information.
	 *
	 * @return The value of CapStatisticsReporting.
	 * @throws JposException
	 */
	public boolean getCapStatisticsReporting() throws JposException
	{
		checkOpened();
		return m_bCapStatisticsReporting;
	}

	/**
	 * This methods returns whether the service is capable of updating
	 * statistics information.
	 *
	 * @return The value of CapUpdateStatistics.
	 * @throws JposException
	 */
	public boolean getCapUpdateStatistics() throws JposException
	{
		checkOpened();
		return m_bCapUpdateStatistics;
	}

	/**
	 * This methods returns a value indicating whether the incoming primary
	 * check type is business or personal.
	 *
	 * @return The value of CheckType.
	 * @throws JposException
	 */
	public int getCheckType() throws JposException
	{
		checkOpened();
		return m_iCheckType;
	}

	/**
	 * This methods returns the country code of the incoming primary check.
	 *
	 * @return The value of CountryCode.
	 * @throws JposException
	 */
	public int getCountryCode() throws JposException
	{
		checkOpened();
		return m_iCountryCode;
	}

	/**
	 * This methods returns the number of queued data items.
	 *
	 * @return The value of DataCount.
	 * @throws JposException
	 */
	public int getDataCount() throws JposException
	{
		checkOpened();
		return m_vDataQ.size();
	}

	/**
	 * This methods return the raw MICR data string
	 * as obtained from the MICR data track.
	 *
	 * @return The value of RawData.
	 * @throws JposException
	 */
	public String getRawData() throws JposException
	{
		checkOpened();
		return m_strRawData;
	}

	/**
	 * This methods returns the account number portion of MICRData.
	 *
	 * @return The value of AccountNumber.
	 * @throws JposException
	 */
	public String getAccountNumber() throws JposException
	{
		checkOpened();
		return m_strAccountNumber;
	}

	/**
	 * This methods returns the amount portion of MICRData.
	 *
	 * @return The value of Amount.
	 * @throws JposException
	 */
	public String getAmount() throws JposException
	{
		checkOpened();
		return m_strAmount;
	}

	public String getBankNumber() throws JposException
	{
		checkOpened();
		return m_strBankNumber;
	}

	/** This method return the
	 * Essential Personal Coding
	 */
	public String getEPC() throws JposException
	{
		checkOpened();
		return m_strEPC;
	}

	public String getSerialNumber() throws JposException
	{
		checkOpened();
		return m_strSerialNumber;
	}

	public String getTransitNumber() throws JposException
	{
		checkOpened();
		return m_strTransitNumber;
	}


////////////////////////////
//// Miscellaneous method used
////////////////////////////

	// Check exclusive access
	protected void checkExclusiveAccess() throws JposException
	{
		// Get port name index
		int iPortNameIndex = getPortNameIndex();

		if( (!m_bClaimed) && (iPortNameIndex != -1) )
		{
			if (((PortInfo)ga_vClaimed[m_iPortType].elementAt(iPortNameIndex)).getClaimed())
			{
				throw JposExceptionEx.getObject (JposConst.JPOS_E_CLAIMED);
			}
		}
	}


	/**
	 * 	Identify the index of our port name.
	 * 	If not found -1 is returned.
	 */
	protected int getPortNameIndex ()
	{
		try
		{
			for (int iIterator=0; iIterator<ga_vClaimed[m_iPortType].size (); iIterator++)
			{
				if (((PortInfo)ga_vClaimed[m_iPortType].elementAt (iIterator)).getPortName ().equals (m_strPortName))
				{
					return iIterator;
				}
	    	}
	    }
	    catch(NullPointerException  e)
	    {
	    	;
	    }
	    return -1;
	}

	protected void readJposEntry ()
	{
		Object objPropVal = null;

		// read 1.5 compatibility mode (Must read 1st!!!)
		try
		{
			objPropVal = m_JposEntry.getPropertyValue( "15Compatible" );
			int nProp = Integer.parseInt( (String)objPropVal );
			m_b15Compatible = (nProp != 0);
		}
		catch ( Exception e )
		{
			m_b15Compatible = false;
		}

		//read port type
		try
		{
			objPropVal = m_JposEntry.getPropertyValue( "PortType" );
			m_iPortType = Integer.parseInt( (String)objPropVal );
		}
		catch ( Exception e )
		{
			m_iPortType = 0;
		}

		//read port name
		try
		{
			objPropVal = m_JposEntry.getPropertyValue( "PortName" );
			m_strPortName = (String)objPropVal;
		}
		catch ( Exception e )
		{
			m_strPortName = new String("");
		}

		//read device name
		try
		{
			objPropVal = m_JposEntry.getPropertyValue( "PhysicalDevice" );
			m_strPhysicalDeviceName = (String)objPropVal;
		}
		catch ( Exception e )
		{
			;
		}
		m_bHaveBOFSensor = !m_strPhysicalDeviceName.equals( "" ) &&
						   !m_strPhysicalDeviceName.equals( "" );

		//read CheckDeviceEnabled flag
		try
		{
			objPropVal = m_JposEntry.getPropertyValue( "CheckDeviceEnabled" );
			int nProp = Integer.parseInt( (String)objPropVal );
			m_bCheckedDeviceEnabled = (nProp != 0);
		}
		catch ( Exception e )
		{
			;
		}

		//read FS a0 Parameter
		try
		{
			objPropVal = m_JposEntry.getPropertyValue( "FSa0Param" );
			String strProp = (String)objPropVal;
			if ( strProp.indexOf( "0x" ) != -1 )
			{
				// hexadecimal value after a two character prefix
				m_iFSa0_param = Integer.parseInt( strProp.substring( 2, strProp.length() ), 16 );
			}
		}
		catch ( Exception e )
		{
			if ( !m_strPhysicalDeviceName.equals( "" ) &&
				 !m_strPhysicalDeviceName.equals( "" ) )
			{
				m_iFSa0_param = 48;
			}
			else
			{
				m_iFSa0_param = 32;
			}
			try
			{
				objPropVal = m_JposEntry.getPropertyValue( "" );
				m_iFSa0_param = m_iFSa0_param | Integer.parseInt( (String)objPropVal );
			}
			catch ( Exception e2 )
			{
				;
			}
		}

		//read Response time
		try
		{
			objPropVal = m_JposEntry.getPropertyValue( "ResponseTime" );
			String strProp = (String)objPropVal;
			m_lResponseTime = (long)Integer.parseInt( strProp );
		}
		catch ( Exception e )
		{
			m_lResponseTime = 35000;
		}

		//read ErrorOption
		try
		{
			objPropVal = m_JposEntry.getPropertyValue( "ErrorOption" );
			String strProp = (String)objPropVal;
			m_iErrorOption = Integer.parseInt( strProp );
			if ( (m_iErrorOption & 3) == 3 )
			{
				m_iErrorOption = m_iErrorOption & 0xFC;
			}
		}
		catch ( Exception e )
		{
			m_iErrorOption = 1;
		}

		//read CheckDigit
		try
		{
			objPropVal = m_JposEntry.getPropertyValue( "VerifyCheckDigit" );
			String strProp = (String)objPropVal;
			int nProp = Integer.parseInt( strProp );
			m_bVerifyCD = (nProp != 0);
		}
		catch ( Exception e )
		{
			if ( !m_b15Compatible )
			{
				m_bVerifyCD = true;
			}
			else
			{
				m_bVerifyCD = false;
			}
		}

		// JPOS 15 compatible mode is off, ErrorEvent fires from Device Error.
		if( !m_b15Compatible )
		{
			m_iErrorOption = 2;
		}

		//SerialPowerWait
		try
		{
			objPropVal = m_JposEntry.getPropertyValue( "SerialPowerWait" );
			String strProp = (String)objPropVal;
			m_iSerialPowerWait = Integer.parseInt( strProp );
		}
		catch ( Exception e )
		{
			m_iSerialPowerWait = 500;
		}


		// StatisticsCategory
		try
		{
		        objPropVal = m_JposEntry.getPropertyValue( "deviceCategory" );
		        m_strCategory = ( String )objPropVal;
		}
		catch ( Exception e )
		{
		        m_strCategory = "MICR";
		}

	}

	protected void initializeVariables ()
	{
		m_iPortType = 0;

		m_iMICRReadStage = BEGIN_INSERTION;

		m_strRawData 							= new String( "" );
		m_strAccountNumber 						= new String( "" );
		m_strAmount 							= new String( "" );
		m_strEPC 								= new String( "" );
		m_strSerialNumber 						= new String( "" );
		m_strTransitNumber 						= new String( "" );
		m_strBankNumber 						= new String( "" );

		m_iCountryCode 							= MICR_CC_UNKNOWN;
		m_iCheckType 							= MICR_CT_UNKNOWN;

		m_strCheckHealthText 					= "";

		// Properties
		m_bClaimed 								= false;
		m_bDeviceEnabled 						= false;
		m_bFreezeEvents 						= false;
		m_iState 								= JposConst.JPOS_S_IDLE;
		m_bDataEventEnabled 					= false;

		m_bAutoDisable 							= false;

		m_bCapStatisticsReporting 				= true;
		m_bCapUpdateStatistics 					= true;
	}

	/**
	 * This method causes the device to restore preset values and become operational.
	 */
	public synchronized void open (String strLogicalName, EventCallbacks objEventCallbacks) throws JposException
	{
		if (strLogicalName == null)
		{
			throw JposExceptionEx.getObject (JposConst.JPOS_E_ILLEGAL,7001);
		}
	 	else if(objEventCallbacks == null)
	 	{
	 		throw JposExceptionEx.getObject (JposConst.JPOS_E_ILLEGAL,7002);
	 	}
		else if (m_bOpened)
		{
			throw JposExceptionEx.getObject (JposConst.JPOS_E_ILLEGAL,1003);
		}

		initializeVariables() ;

		readJposEntry( );


	    // serial port: standard power reporting, ports 2 and 3: advanced
	    switch( m_iPortType ){
	        case 0:
	        	m_iCapPowerReporting = JposConst.JPOS_PR_STANDARD;
	            break;
	        case 2:
	        case 3:
	        	m_iCapPowerReporting = JposConst.JPOS_PR_ADVANCED;
	        	break;
	        default:
	        	m_iCapPowerReporting = JposConst.JPOS_PR_NONE;
	            break;
	    }

		m_bCheckedClaimed = true;

		m_bCheckedDataEventEnabled = true;

		// start notification thread
		startJposEventThread( objEventCallbacks );

		m_bOpened = true;
	}

	/**
	 * This method causes the device to terminate internal processing and free resources.
	 */
	public synchronized void close() throws JposException
	{
		checkOpened ();

		//if claimed then release first.
		if (m_bClaimed)
		{
			release ();
		}

		super.close();

		m_bOpened = false;
		m_iState = JposConst.JPOS_S_CLOSED;

		m_HealthDlg = null;

		m_objPState = null;
		m_EndInsertionData = null;
		m_ValidationData = null;
		m_MicrDataArray = null;
	}

	/**
	 * This method opens the device for exclusive use by this application.
	 */
	public synchronized void claim(int iTimeout) throws JposException
	{
		checkOpened ();

		if ( iTimeout < JposConst.JPOS_FOREVER )
		{
			throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, 7001 );
		}

		if ( m_bClaimed )
		{
			return;
		}

		long lStartTime = System.currentTimeMillis();
		int iPortNameIndex = -1;
		boolean bPortClaimed = false;

		do{
			synchronized (ga_vClaimed[m_iPortType]) {
			iPortNameIndex = getPortNameIndex();

			//no entry in port name vector
			if (iPortNameIndex == -1)
			{
					PortInfo objTempPortInfo = new PortInfo(m_strPortName);
					ga_vClaimed[m_iPortType].addElement(objTempPortInfo);
					iPortNameIndex = getPortNameIndex();
			}

			if (((PortInfo)ga_vClaimed[m_iPortType].elementAt (iPortNameIndex)).getClaimed ())
			{
				//another instance holds the port, wait with the registry free and try again
				try {ga_vClaimed[m_iPortType].wait(10);} catch (Exception e) {;}
			}
			else
			{
				((PortInfo)ga_vClaimed[m_iPortType].elementAt (iPortNameIndex)).setClaimed (true);
				bPortClaimed = true;
				break;
			}
			}
		}while((System.currentTimeMillis() - lStartTime) < iTimeout || iTimeout == JposConst.JPOS_FOREVER);

		if ( !bPortClaimed )
		{
			try
			{
				closePort();
			}
			catch ( JposException e )
			{
				;
			}
			throw JposExceptionEx.getObject( JposConst.JPOS_E_TIMEOUT, "Unable to get Exclusive Access" );
		}

		//try getting exclusive access to the comm port
		try
		{
			m_BaseCommPort = (IComm)((ICommControl)CommControl.instance ()).portOpen (m_iPortType,m_strPortName, m_JposEntry);
		}
		catch (CommControlException iFailure)
		{
			++m_iCommErrorCount;
			((PortInfo)ga_vClaimed[m_iPortType].elementAt(iPortNameIndex)).setClaimed(false);
			throw JposExceptionEx.getObject (JposConst.JPOS_E_ILLEGAL,iFailure.getResultCode ()); //throwing
		}

		m_InputControl = InputControl.instance(m_strPortName,m_iPortType,m_JposEntry);
		m_InputControl.addPrinterInputListener( this );

		m_BaseCommPort.addDataUpdateListener( m_InputControl );
		m_BaseCommPort.addInputErrorListener( m_InputControl );

		//create the persistent device information object
		m_PrinterInfo = PrinterInfo.instance( m_strPhysicalDeviceName, m_strPortName, m_iPortType, m_JposEntry );
		if (m_PrinterInfo == null)
		{
			try
			{
				closePort();
			}
			catch ( JposException e )
			{
				;
			}
			((PortInfo)ga_vClaimed[m_iPortType].elementAt(iPortNameIndex)).setClaimed(false);
			throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL ); //throwing
		}

		//Caution the following statement can throw and exception, make sure all the
		//required cleanup and notifications are done.
		try
		{
			m_PrinterInfo.startInitData( 0 );
		}
		//caught exception so close the port for any partial resources grabbed.
		catch ( jpos.JposException e )
		{
			++m_iCommErrorCount;
			try
			{
				closePort();
			}
			catch ( jpos.JposException e2 )
			{
				;
			}
			((PortInfo)ga_vClaimed[m_iPortType].elementAt(iPortNameIndex)).setClaimed(false);
			int iOPOSErrCode 		= 0;
			int[] iErrCode			= new int[1];
			String[] strErrString	= new String[1];
			iOPOSErrCode = m_objPState.checkError ( -1, iErrCode, strErrString );
			if ( iOPOSErrCode != 0 )
			{
				if ( iOPOSErrCode == JposConst.JPOS_E_EXTENDED )	// In case of ExtendedERROR
				{
					iOPOSErrCode = JposConst.JPOS_E_OFFLINE;
				}
				throw JposExceptionEx.getObject( iOPOSErrCode, iErrCode[0], strErrString[0] );	// Throwing
			}
			else
			{
				throw JposExceptionEx.getObject( JposConst.JPOS_E_OFFLINE, 1009 );	// Throwing
			}
		}

		// Instantiate DeviceStatistics Class
		m_Statistics = DeviceStatistics.instance( m_strCategory , m_strPhysicalDeviceName , m_PrinterInfo.getSerialNumber());
		if ( m_Statistics == null )
		{
			++m_iCommErrorCount;
			closePort();
			((PortInfo)ga_vClaimed[m_iPortType].elementAt(iPortNameIndex)).setClaimed(false);
			throw JposExceptionEx.getObject( JposConst.JPOS_E_FAILURE );
		}

		try
		{
			m_Statistics.init( 1008103, m_PrinterInfo.getManufacturerName(), m_PrinterInfo.getDeviceName(), m_PrinterInfo.getFirmVersion(), "" , "" , m_iPortType );
		}
		catch ( jpos.JposException e )
		{
			++m_iCommErrorCount;
			closePort();
			((PortInfo)ga_vClaimed[m_iPortType].elementAt(iPortNameIndex)).setClaimed(false);
			throw e;	// Throwing
		}

		// record the communication errors counted so far
		m_Statistics.setData( m_strCategory, 1012, m_iCommErrorCount );
		m_iCommErrorCount = 0;

		m_strDeviceSerialNumber = m_PrinterInfo.getSerialNumber();

		m_BaseCommPort.addOutputEmptyListener(this);
		m_BaseCommPort.addOutputErrorListener(this);
		m_BaseCommPort.addOutputEndListener(this);

		initVartieties();
		m_iInitIndex 		= 0;
		m_iLastInitIndex 	= 0;

		m_bClaimed = true;
		m_bPowerOn = true;
		notifyJposEvent();

		m_BaseCommPort.addLineStatusListener( this, 4 );
		//register a PowerStatusListener
		m_BaseCommPort.addPowerStatusListener( this );
		m_PrinterInfo.addInitDataListener(this);
	}

	protected void checkError(boolean bFailIfBusy) throws JposException
	{
		// The paired device must not be busy or in error
		BaseService objPairDevice = m_BaseCommPort.getPairDevice();
		if ( objPairDevice != null )
		{
			int iState = JposConst.JPOS_S_CLOSED;
			try
			{
				iState = objPairDevice.getState();
			}
			catch (JposException e)
			{
				;
			}
			if ( iState == JposConst.JPOS_S_BUSY || iState == JposConst.JPOS_S_ERROR )
			{
				throw JposExceptionEx.getObject( JposConst.JPOS_E_BUSY );
			}
		}

		int iOPOSErrCode 		= 0;
		int[] iErrCode			= new int[1];
		String[] strErrString	= new String[1];
		strErrString[0]			= new String();
		iOPOSErrCode = m_objPState.checkError ( -1, iErrCode, strErrString );

		if (iOPOSErrCode != 0)
		{
			if ( iOPOSErrCode == JposConst.JPOS_E_EXTENDED )	// In case of ExtendedERROR
			{
				iOPOSErrCode = JposConst.JPOS_E_OFFLINE;
			}
			throw JposExceptionEx.getObject( iOPOSErrCode, iErrCode[0], strErrString[0] );
		}
		else if( bFailIfBusy )
		{
			throw JposExceptionEx.getObject( JposConst.JPOS_E_OFFLINE, "The device is busy or off-line." );
		}
	}

	protected void waitSerialPowerON( long lTimeout, boolean bCheckError ) throws JposException
	{
		// Only the serial port is waited for
		if( (m_iPortType != 0) || (lTimeout < 0) ) return;

		long lStart = System.currentTimeMillis();
		while( (System.currentTimeMillis() - lStart) < lTimeout )
		{
			if( bCheckError )
			{
				checkError( false );
			}

			try
			{
				if ( m_BaseCommPort.getLineStatus( 4 ) )	// Power on and Online
				{
					return;
				}
			}
			catch ( CommControlException e )
			{
				;
			}
			sleep( 10 );
		}
		throw JposExceptionEx.getObject(JposConst.JPOS_E_OFFLINE, "The printer is offline.");
	}

////////////////////////////
////Inheritance, overriding section
////////////////////////////
	/**
	 * This method releases the device and its resources.
	 */
	public synchronized void release() throws JposException
	{
		checkOpened();

		if (!m_bClaimed)
		{
			throw JposExceptionEx.getObject (JposConst.JPOS_E_ILLEGAL,1004);
		}

		if (m_bDeviceEnabled == true)
		{
			setDeviceEnabled (false);
		}

		//Since the device is disabled, lets remove the various
		//listeners that were added.
		m_BaseCommPort.removeOutputEmptyListener(this);
		m_BaseCommPort.removeOutputErrorListener(this);
		m_BaseCommPort.removeOutputEndListener(this);

		int iPortNameIndex = getPortNameIndex();
		if( iPortNameIndex != -1 )
		{
			((PortInfo)ga_vClaimed[m_iPortType].elementAt(iPortNameIndex)).setClaimed(false);
		}

		m_bClaimed = false;

		notifyJposEvent();

		m_vDataQ.removeAllElements ();

		m_JposEventQueue.clearAll ();

		stopThread();

		if ( (m_Statistics != null) && !m_Statistics.isDataLock() )
		{
			// MICR State -> DeviceStatistics State
			int[] _errCode = new int[1];
			String[] _errMessage = new String[1];
			if( m_objPState.checkError( -1, _errCode, _errMessage ) == JposConst.JPOS_SUCCESS )
			{
				m_Statistics.connectDevice( m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry );
			}
			else
			{
				// DisConnect No Auto Save
				m_Statistics.disconnectALLDevice();
			}

			try
			{
				m_Statistics.saveStatisticsData( m_strCategory );
			}
			catch ( JposException e )
			{
				;
			}

			// DisConnect
			m_Statistics.disconnectDevice();

			m_Statistics.close();
			m_Statistics = null;
		}

		closePort();
	}

	protected void closePort() throws JposException
	{
		if ( m_PrinterInfo != null )
		{
			m_PrinterInfo.removeInitDataListener( this );
			m_PrinterInfo.close();
			m_PrinterInfo = null;
		}

		if ( m_InputControl != null )
		{
			m_InputControl.removePrinterInputListener( this );
			m_InputControl.removePrinterInputListener( m_Insertion );
			m_InputControl.close();
			if ( m_InputControl.getInstanceCount() == 0 )
			{
				m_BaseCommPort.removeDataUpdateListener( m_InputControl );
				m_BaseCommPort.removeInputErrorListener( m_InputControl );
			}
		}

		if ( m_BaseCommPort != null )
		{
			m_BaseCommPort.removeLineStatusListener( this, 4 );
			m_BaseCommPort.removePowerStatusListener( this );
			try
			{
				m_BaseCommPort.portClose();
			}
			catch ( CommControlException e )
			{
				throw new JposException( JposConst.JPOS_E_ILLEGAL, 1101 );
			}
			m_BaseCommPort = null;
			m_InputControl = null;
		}
	}

	protected void stopThread()
	{
		if( m_SelectSlipThread != null )
		{
			((EpsonJposThread)m_SelectSlipThread).stopThread(5000);
			m_SelectSlipThread = null;
			try
			{
				m_BaseCommPort.unlockWriteData( this );
			}
			catch ( CommControlException e )
			{
				;
			}
		}
	}

///////////////////////////////////
	/**
	 * This method is used to clear the data queue.
	 */
	public synchronized void clearInput() throws JposException
	{
		checkOpenClaim();

		m_vDataQ.removeAllElements ();
		m_iState = JposConst.JPOS_S_IDLE;
		m_JposEventQueue.clearInput();
	}

	/**
	 * This method performs the health check of the device.
	 */
	public synchronized void checkHealth(int iLevel) throws JposException
	{
		checkOpenClaimEnable();

		//validate input
		switch (iLevel)
		{
			case JposConst.JPOS_CH_INTERNAL:
			case JposConst.JPOS_CH_EXTERNAL:
				//Only the interactive health check is supported
				throw JposExceptionEx.getObject (JposConst.JPOS_E_ILLEGAL,1006);
			case JposConst.JPOS_CH_INTERACTIVE:
				;
				Frame currentFrame = new Frame("");

				//Swing obj.
				m_HealthDlg = new HealthDialog( this, currentFrame, "POS TMMICRService: CheckHealth", "Read MICR" );
				m_HealthDlg.setString( "Insert Check" );
				m_HealthDlg.setLocation( 40, 40 );

				m_bCheckHealthMode = true;
				m_HealthDlg.show();
				m_bCheckHealthMode = false;
				currentFrame.dispose();

				//if the dialog threw an exception, we process the error
				JposException jposException = null ;
				jposException = m_HealthDlg.getJposException();
				if ( jposException != null )
				{
					m_strCheckHealthText  = new StringBuffer().append("Interactive HCheck: Error - ").append( jposException.getMessage() ).toString();
					throw jposException;
				}
				else
				{
					m_strCheckHealthText  = new StringBuffer().append("Interactive HCheck: ").append( m_HealthDlg.getString() ).toString();
				}
				break;

			default:
				//invalid input
				throw JposExceptionEx.getObject (JposConst.JPOS_E_ILLEGAL,7001);
		}
	}

	/**
	 * This method sends data directly to the device.
	 */
	public void directIO( int iMode, int[] iData, Object object ) throws JposException
	{
		checkOpenClaimEnable();
		if ( iMode != 0 )
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		}

		checkError( false );

		ByteArray bytesEndInsByteArray = new ByteArray(m_EndInsertionData);
		if (m_bSelectSlp == true)
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode");
		}

		if (m_bCheckAtTOF == false || (m_bHaveBOFSensor &&
			 m_bCheckAtBOF == false))
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Check not inserted");
		}
		getLock();

		try
		{
			m_BaseCommPort.writeData(this, bytesEndInsByteArray.getBytes(), 1);
	    }
		catch( CommControlException iException )
		{
			checkError( true );
		}
		finally
		{
			try
			{
				m_BaseCommPort.unlockWriteData(this);
			}
			catch( CommControlException e )
			{
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, e.getResultCode());	// Throwing
			}
		}
	}

	public synchronized void setAutoDisable(boolean bAutoDisable) throws JposException
	{
		checkOpened();
		if(m_bAutoDisable != bAutoDisable)
		{
			m_bAutoDisable = bAutoDisable;
		}
	}

	public synchronized void setPowerNotify(int iPowerNotify) throws JposException
	{
	    checkOpened();
	    if(m_bDeviceEnabled)
	    {
			String strErrText = "Device already enabled";
			throw JposExceptionEx.getObject (JposConst.JPOS_E_ILLEGAL, strErrText);
	    }

	    if(m_iCapPowerReporting == JposConst.JPOS_PR_NONE && iPowerNotify == JposConst.JPOS_PN_ENABLED)
	    {
			String strErrText = "Device does not support power reporting";
			throw JposExceptionEx.getObject (JposConst.JPOS_E_ILLEGAL, strErrText);
	    }
	    else if(iPowerNotify == JposConst.JPOS_PN_ENABLED || iPowerNotify == JposConst.JPOS_PN_DISABLED)
	    {
		    m_iPowerNotify = iPowerNotify;
	    }
	    else
	    {
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,7001);	//throwing
	    }
	}

	public synchronized void setDeviceEnabled (boolean bDeviceEnabled) throws JposException
	{
		checkOpenClaim();

		//Setting the DeviceEnabled property to the same state it is currently in
		//yields no change.
		if (bDeviceEnabled == m_bDeviceEnabled)
		{
			return;
		}

		m_bFireStatusEvent = false;
		m_bDeviceEnabled = bDeviceEnabled;		//Enabled or Disabled.. as Requested.

		notifyJposEvent();

		if ( m_bDeviceEnabled )
		{
			checkASB( m_InputControl.getASBData(), -1 );
			if ( (m_iCapPowerReporting != JposConst.JPOS_PR_NONE) && (m_iPowerNotify == JposConst.JPOS_PN_ENABLED) ) // device reporting power and enabled
			{
				int iSta = JposConst.JPOS_PS_ONLINE;
				try
				{
					if (m_BaseCommPort.getLineStatus( 4 ) == true)
					{                                                          //online state
						m_iPowerState = JposConst.JPOS_PS_ONLINE;
						iSta = JposConst.JPOS_PS_ONLINE;
					}
					else
					{
						//offline state
						if(m_iCapPowerReporting == JposConst.JPOS_PR_STANDARD)
						{
							m_iPowerState = JposConst.JPOS_PS_OFF_OFFLINE;
							iSta = JposConst.JPOS_PS_OFF_OFFLINE;
						}
						else if(m_iCapPowerReporting == JposConst.JPOS_PR_ADVANCED)
						{
							if(m_bPowerOn)
							{
								m_iPowerState = JposConst.JPOS_PS_OFFLINE;
								iSta = JposConst.JPOS_PS_OFFLINE;
							}
							else
							{
								m_iPowerState = JposConst.JPOS_PS_OFF;
								iSta = JposConst.JPOS_PS_OFF;
							}
						}
					}
					//update the power state clients
					addEventObject( new StatusUpdateEvent( m_EventSource, iSta ) );
				}
				catch (CommControlException iFailure)
				{
					m_iPowerState = JposConst.JPOS_PS_UNKNOWN;
				}
			}
		}
		else if ( (m_iCapPowerReporting != JposConst.JPOS_PR_NONE) && (m_iPowerNotify == JposConst.JPOS_PN_ENABLED) ) // disabled
		{
			m_iPowerState = JposConst.JPOS_PS_UNKNOWN;
		}
		m_bFireStatusEvent = true;
	}

	public boolean getDeviceEnabled() throws JposException
	{
		checkOpenClaim();
		return m_bDeviceEnabled;
	}

	public synchronized void setDataEventEnabled (boolean bDataEventEnabled) throws JposException
	{
		checkOpened();

		if( m_bDataEventEnabled != bDataEventEnabled )
		{
			m_bDataEventEnabled = bDataEventEnabled;
			//Property changes
			notifyJposEvent();
		}
	}

	/**
	 * This method initiates the insertion of a check into the device.
	 */
	public synchronized void beginInsertion(int iTimeout) throws JposException
	{
		actualBeginInsertion( iTimeout );
	}

	protected void actualBeginInsertion(int iTimeout) throws JposException
	{
		checkOpenClaimEnable();

		if (iTimeout < JposConst.JPOS_FOREVER)
		{
			throw JposExceptionEx.getObject (JposConst.JPOS_E_ILLEGAL,7001);
		}
		waitSerialPowerON( m_iSerialPowerWait, true );

		checkError( false );

		if( m_bSelectSlp || (m_bSelectValid && m_bHaveValidation) )
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
		}
 		long timeValue = System.currentTimeMillis();
		do
		{
			//poll until the check is detected at the top of form or the timeout elapses
			try
			{
				Thread.sleep( 5 );
			}
			catch( InterruptedException iException )
			{
			}
			waitSerialPowerON( m_iSerialPowerWait, true );
			checkError( false );
		}while((m_bCheckAtTOF == false) && ((System.currentTimeMillis() - timeValue) < iTimeout || iTimeout == JposConst.JPOS_FOREVER));

		if( m_bCheckAtTOF == false )
		{
			throw JposExceptionEx.getObject (JposConst.JPOS_E_TIMEOUT,"Check is not inserted");	//throwing
		}
		m_bRetryBeginRemoval = false;
		m_iMICRReadStage = END_INSERTION;
	}

	/**
	 * This method initiates the removal of a check from the device.
	 */
	public synchronized void beginRemoval(int iTimeout) throws JposException
	{
		actualBeginRemoval( iTimeout );
	}

	protected void actualBeginRemoval(int iTimeout) throws JposException
	{
		checkOpenClaimEnable();

		if (iTimeout < JposConst.JPOS_FOREVER)
		{
			throw JposExceptionEx.getObject (JposConst.JPOS_E_ILLEGAL,7001);
		}

		if( m_bRetryBeginRemoval )
		{
			//the check was already ejected, keep waiting for its removal
			waitForRemoval( iTimeout );
			return;
		}

		checkError( false );
		if( !m_bCheckHealthMode )
		{
			if( !m_bSelectSlp && (m_SelectSlipThread == null) )
			{
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
			}
			stopThread();
		}

		ByteArray bytesTempByteArray = new ByteArray ( "\u001ca2" );	// FS a 2: eject the check
		try
		{
			//send the device a signal to eject the paper
			m_BaseCommPort.writeData( this, bytesTempByteArray.getBytes(), 1 );
		}
		catch( CommControlException iException )
		{
			checkError( true );
		}

		waitForRemoval( iTimeout );

		if (m_iMICRReadStage == BEGIN_REMOVAL)
		{
			m_iMICRReadStage = END_REMOVAL;
		}
	}

	/**
	 * Terminates the insertion process.
	 */
	public synchronized void endInsertion() throws JposException
	{
		actualEndInsertion();
	}

	protected void actualEndInsertion() throws JposException
	{
		checkOpenClaimEnable();

		checkError( false );

		if( m_bSelectSlp || (m_bSelectValid && m_bHaveValidation) )
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
		}

		if (m_bCheckAtTOF == false || (m_bHaveBOFSensor &&
			 m_bCheckAtBOF == false))
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, 201, "Check not inserted");	// Throwing
		}
		getLock();

		try
		{
			checkError( false );
		}
		catch ( JposException e )
		{
			try
			{
				m_BaseCommPort.unlockWriteData( this );
			}
			catch ( CommControlException e2 )
			{
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, e2.getResultCode());	// Throwing
			}
			throw e;
		}

		m_bCoverOpen = false;
		m_Insertion.endInsertion( m_BaseCommPort );
		m_bRetryBeginRemoval = false;
	}

	/**
	 * Terminates the removal process.
	 */
	public synchronized void endRemoval() throws JposException
	{
		actualEndRemoval();
	}

	protected void actualEndRemoval() throws JposException
	{
		checkOpenClaimEnable();

		waitSerialPowerON( m_iSerialPowerWait, true );

		checkError( false );
		if (m_bSelectSlp)
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_EXTENDED, 202, "Ends removing mode without the device removing a check paper.");
		}
		m_iMICRReadStage = BEGIN_INSERTION;
		m_bRetryBeginRemoval = false;
	}

	/**
	 * This method is called to retrieve device statistics.
	 */
	public synchronized void retrieveStatistics( String[] data ) throws JposException
	{
		checkOpenClaimEnable();
		if( !m_bCapStatisticsReporting || m_Statistics == null )
		{
			throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, 1007 );	// Throwing
		}
		if( data[0] == null )
		{
			throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, 7001 );	// Throwing
		}

		// MICR State -> DeviceStatistics State
		int[] _errCode = new int[1];
		String[] _errMessage = new String[1];
		if( m_objPState.checkError( -1, _errCode, _errMessage ) == JposConst.JPOS_SUCCESS )
		{
			m_Statistics.connectDevice( m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry );
		}
		else
		{
			// DisConnect No Auto Save
			m_Statistics.disconnectALLDevice();
		}

		try
		{
			data[0] = m_Statistics.retrieveStatistics( m_strCategory, data[0] );
		}
		catch ( jpos.JposException e )
		{
			m_Statistics.disconnectDevice();
			throw e;	// Throwing
		}

		// DisConnect
		m_Statistics.disconnectDevice();
        }

	/**
	 * This method updates the statistics to which the property names specify.
	 */
	public synchronized void updateStatistics( String StatisticsBuffer ) throws JposException
	{
		checkOpenClaimEnable();
		if( !m_bCapUpdateStatistics)
		{
			throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, 1007 );
		}
		if( !m_bCapStatisticsReporting || m_Statistics == null )
		{
			throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, 1007 );	// Throwing
		}
		if( StatisticsBuffer == null )
		{
			throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, 7001 );	// Throwing
		}

		// MICR State -> DeviceStatistics State
		int[] _errCode = new int[1];
		String[] _errMessage = new String[1];
		if( m_objPState.checkError( -1, _errCode, _errMessage ) == JposConst.JPOS_SUCCESS )
		{
			m_Statistics.connectDevice( m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry );
		}
		else
		{
			// DisConnect No Auto Save
			m_Statistics.disconnectALLDevice();
		}
		try
		{
			m_Statistics.updateStatistics( m_strCategory, StatisticsBuffer );
		}
		catch ( jpos.JposException e )
		{
			m_Statistics.disconnectDevice();
			throw e;	// Throwing
		}

		// DisConnect
		m_Statistics.disconnectDevice();
	}

	/**
	 * This method resets the device statistics.
	 */
	public synchronized void resetStatistics( String StatisticsBuffer ) throws JposException
	{
		checkOpenClaimEnable();
		if( !m_bCapUpdateStatistics)
		{
			throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, 1007 );
		}
		if( !m_bCapStatisticsReporting || m_Statistics == null )
		{
			throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, 1007 );	// Throwing
		}
		if( StatisticsBuffer == null )
		{
			throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, 7001 );	// Throwing
		}

		// MICR State -> DeviceStatistics State
		int[] _errCode = new int[1];
		String[] _errMessage = new String[1];
		if( m_objPState.checkError( -1, _errCode, _errMessage ) == JposConst.JPOS_SUCCESS )
		{
			m_Statistics.connectDevice( m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry );
		}
		else
		{
			// DisConnect No Auto Save
			m_Statistics.disconnectALLDevice();
		}

		try
		{
			m_Statistics.resetStatistics( m_strCategory, StatisticsBuffer );
		}
		catch ( jpos.JposException e )
		{
			m_Statistics.disconnectDevice();
			throw e;	// Throwing
		}

		// DisConnect
		m_Statistics.disconnectDevice();
	}

////////////////////////////////////////////////////////////////////
	//// State/Transistion methods
	////////////////////////////////////////////////////////////////////

	protected void selectSlip() throws JposException
	{
		BasePrinterService objPairDevice = (BasePrinterService)m_BaseCommPort.getPairDevice();
		if( m_bCapValidationDevice && objPairDevice != null )
		{
			objPairDevice.setSlipPositioningFlag( true );
		}
		try
		{
			m_BaseCommPort.writeData(this, m_ValidationData.getBytes(), 1);
    		slipPositioned();
		}
		catch( CommControlException iException )
		{
			if( m_bCapValidationDevice && objPairDevice != null )
			{
				objPairDevice.setSlipPositioningFlag( false );
			}
			if( m_bCoverOpen )
			{
				if ( !m_bAutoEject )
				{
					try
					{
						ByteArray bytesEject = new ByteArray( "\u001ca2" );	// FS a 2: eject
						m_BaseCommPort.writeData( this, bytesEject.getBytes(), 1, 0 );
					}
					catch( CommControlException e )
					{
						;
					}
				}
				try
				{
					m_BaseCommPort.unlockWriteData( this );
				}
				catch( CommControlException e )
				{
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, e.getResultCode());	// Throwing
				}
				checkError( true );
			}
			else
			{
				if( m_SelectSlipThread == null ){
					m_SelectSlipThread = new SelectSlipThread(this);
				}
				((Thread)m_SelectSlipThread).start();

				checkError( true );
			}
		}
        long timeValue = System.currentTimeMillis();

		// wait up to 4 seconds for the slip to be selected and in standby
		do
		{
			try
            {
                Thread.sleep( 5 );
            }
            catch ( InterruptedException e )
            {
                ;
            }

		}while ((m_bSelectSlp == false || m_bStandbySlp == false) && ((System.currentTimeMillis() - timeValue) < 4000 ));

	}

	protected void slipPositioned()
	{
	}


////////////////////////////////////////////////////////////////////
////Miscellaneous methods used
////////////////////////////////////////////////////////////////////
	protected void actionCheckHealth() throws JposException
	{
		boolean bContinue = false;

		do
		{
			try
			{
				actualBeginInsertion( 1000 );
			}
			catch ( JposException e )
			{
				if ( e.getErrorCode() == JposConst.JPOS_E_TIMEOUT )
				{
					int iReturn = JOptionPane.showConfirmDialog( m_HealthDlg, "Please insert check.", "beginInsertion", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE );
					if ( iReturn == JOptionPane.OK_OPTION )
					{
						continue;
					}
				}
				throw e;
			}
			bContinue = true;
		} while ( bContinue == false);
		// endInsertion
		try
		{
			try
			{
				m_bEndInsertion = true;
				actualEndInsertion();
			}
			finally{
				m_bEndInsertion = false;
			}
		}
		catch ( JposException e )
		{
			try
			{
				actualBeginRemoval( JposConst.JPOS_FOREVER );
			}
			catch ( JposException e2 )
			{
				;
			}
			throw e;
		}
		// beginRemoval
		actualBeginRemoval( JposConst.JPOS_FOREVER );
		// endRemoval
		actualEndRemoval();
	}

	/**
     * Method from PrinterInputListener
     * Handles status and power data received from the device.
     */
	public void dataUpdate(PrinterInputEvent objPrinterInputEvent)
	{
		int iASB;

		if(objPrinterInputEvent.getKind() == 1)
		{
			// ASB
			iASB = objPrinterInputEvent.getNewValue();
			checkASB( iASB, objPrinterInputEvent.getChangeValue() );
			m_objPState.setASB(iASB);
		}
		else if(objPrinterInputEvent.getKind() == 2)
		{
			// Nothing
		}
		else if(objPrinterInputEvent.getKind() == 7)
		{
			// power data
			if( m_bClaimed && (m_iPortType == 0) )
			{
				byte[] iPowerData = objPrinterInputEvent.getData();
				m_objPState.setPower( iPowerData );
                if( (iPowerData[0] == 0x3b) && (iPowerData[1] == 0x31) )
                {
                    if( m_PrinterInfo != null )
                    {
                        m_iInitIndex = objPrinterInputEvent.getNewValue();
                        try
                        {
                            m_PrinterInfo.startInitData( m_iInitIndex );
                        }
                        catch ( jpos.JposException e )
                        {
                            ;	// do nothing
                        }
                    }
                    if( m_iLastInitIndex >= m_iInitIndex )
                    {
                        m_objPState.setPower( null );
                    }
                }
			}
		}
	}

	/**
	 * Method from PrinterInputListener
	 */
	public void fireDirectIOEvent(DirectIOEvent e){}  // Does Nothing

	/**
 	* Method from PrinterInputListener
 	*/
	public void fireOutputCompleteEvent(OutputCompleteEvent e){} // Does Nothing

	/**
	 * Method from PrinterInputListener
	 * This Method is used to fire a StatusUpdateEvent to the client.
	 */
	public void fireStatusUpdateEvent( StatusUpdateEvent statusUpdateEvent )
	{
		cb.fireStatusUpdateEvent(statusUpdateEvent);
	}

	/**
	 * Method from PrinterInputListener
	 * This Method is used to fire a JposEvent.
	 */
	public void fireErrorEvent( ErrorEvent errorEvent )
	{
		if( (errorEvent.getErrorLocus() == JposConst.JPOS_EL_INPUT) && !m_vDataQ.isEmpty() )
		{   // Deferred until the queued data has been delivered
			addEventObject( errorEvent );
			return;
		}
		if( (errorEvent.getErrorLocus() == JposConst.JPOS_EL_INPUT_DATA) && m_vDataQ.isEmpty() )
		{  // If there is no more data to process, report it as an input error
			errorEvent =  new ErrorEvent( m_EventSource, errorEvent.getErrorCode() ,errorEvent.getErrorCodeExtended(), JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR );
		}
		cb.fireErrorEvent(errorEvent);
		if ( (errorEvent.getErrorLocus() == JposConst.JPOS_EL_INPUT) || errorEvent.getErrorResponse() == JposConst.JPOS_ER_CLEAR )
		{
			try
			{
				clearInput();
			}
			catch (jpos.JposException e)
			{
				;
			}
		}
	}

	/**
	 * Decodes the first queued MICR data, verifies the check digit and fires the DataEvent.
	 */
	protected void fireDataEvent( jpos.events.DataEvent dataEvent )
	{
		if ( !m_vDataQ.isEmpty() )
		{
			ByteArray w_MicrDataArray = (ByteArray)m_vDataQ.elementAt(0);
			DecodeMICRData decodeMICRData = m_Insertion.getDecodeData(w_MicrDataArray.getBytes());
			//Copy
			m_strRawData 			= decodeMICRData.m_strRawData;
			m_strAccountNumber 		= decodeMICRData.m_strAccountNumber;
			m_strAmount 			= decodeMICRData.m_strAmount;
			m_strEPC 				= decodeMICRData.m_strEPC;
			m_strSerialNumber 		= decodeMICRData.m_strSerialNumber;
			m_strTransitNumber 		= decodeMICRData.m_strTransitNumber;
			m_strBankNumber 		= decodeMICRData.m_strBankNumber;
			m_iCountryCode 			= decodeMICRData.m_iCountryCode;
			m_iCheckType 			= decodeMICRData.m_iCheckType;

			// Transit Number Check Digit Verify
			if( m_bVerifyCD && m_strTransitNumber != null && m_strTransitNumber.length() == 9 )
			{	// Existence Check digit
				char[] cTransitNumber = m_strTransitNumber.toCharArray();
				int[] iWeight = {3,7,1};
				int iCheckDigit = 0;
				// STEP 1:Transit Number の１文字目から順に”３、７、１、３、７・・・８桁目”の乗数を掛け加算
				for( int ii = 0 ; ii < 8 ; ii++ ){
					iCheckDigit += (cTransitNumber[ii] - 0x30) * iWeight[ii % iWeight.length];
				}
				// STEP 2:このとき、クロス・チェック・ディジットは　１０　から　STEP 1 の末尾の数字を引いた値になる
				if( iCheckDigit != 0 )
				{
					iCheckDigit = 10 - iCheckDigit % 10;
				}
				// STEP 3:もしその値が　１０　ならば、クロス・チェック・ディジットは　０
				if( iCheckDigit == 10 )
				{
					iCheckDigit = 0;
				}
				//Compare CheckDigit Result
				if( (cTransitNumber[8] - 0x30) != iCheckDigit )
				{
					m_iState = JposConst.JPOS_S_ERROR;
					ErrorEvent checkDigitErrorEvent;
					if( m_b15Compatible )
					{
						checkDigitErrorEvent = new ErrorEvent( m_EventSource, JposConst.JPOS_E_ILLEGAL,
										4007,
										JposConst.JPOS_EL_INPUT_DATA, JposConst.JPOS_ER_CONTINUEINPUT );
					}
					else
					{
						checkDigitErrorEvent = new ErrorEvent( m_EventSource, JposConst.JPOS_E_EXTENDED,
										207,
										JposConst.JPOS_EL_INPUT_DATA, JposConst.JPOS_ER_CONTINUEINPUT );
					}
					cb.fireErrorEvent( checkDigitErrorEvent );
					if( checkDigitErrorEvent.getErrorResponse() == JposConst.JPOS_ER_CLEAR )
					{
						try
						{
							clearInput();
						}
						catch ( jpos.JposException e )
						{
							;
						}
						return;
					}
					// pass through
					m_iState = JposConst.JPOS_S_ERROR;
					addEventObject( new ErrorEvent( m_EventSource, JposConst.JPOS_E_FAILURE,
										 4004,
										 JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR ) );
				}
			}

			m_vDataQ.removeElementAt(0);
			try
			{
				setDataEventEnabled( false );
			}
			catch ( jpos.JposException e )
			{
				;
			}
			cb.fireDataEvent( dataEvent );
		}
	}

//////////////////////////////////////////////////////
// Output listener Interface Implementations
//////////////////////////////////////////////////////
	public void outputEmptyAvailable(OutputEmptyEvent objOutputEmptyEvent)  // Does Nothing
	{
		/* Dummy */
	}

	public void outputErrorAvailable(OutputErrorEvent objOutputErrorEvent)  // Does Nothing
	{
		/* Dummy */
	}

	public void outputEndAvailable(OutputEndEvent objOutputEndEvent)
	{
		m_bLockComplete = true;
	}

	/**
	 * Method from LineStatusListener
	 * When this Method gets called, it indicates that a linestatus as changed.
	 * The event value represents the online status of the device.
	 */
	public void lineStatusAvailable(LineStatusEvent objLineStatusEvent)
	{
		int iPS = JposConst.JPOS_PS_ONLINE;
		boolean bNotify = false;
		if( m_bFireStatusEvent && (m_iPowerNotify == JposConst.JPOS_PN_ENABLED) )	// device reporting power and enabled
		{
			// power on
			if( objLineStatusEvent.getValue() == true )
			{
				if( m_iPowerState != JposConst.JPOS_PS_ONLINE )
				{
					bNotify = true;
				}
				m_iPowerState = JposConst.JPOS_PS_ONLINE;
				iPS = JposConst.JPOS_PS_ONLINE;
			}
			// power off
			else
			{
				if( m_iCapPowerReporting == JposConst.JPOS_PR_STANDARD )
				{
					if( m_iPowerState != JposConst.JPOS_PS_OFF_OFFLINE )
					{
						bNotify = true;
					}
					m_iPowerState = JposConst.JPOS_PS_OFF_OFFLINE;
					iPS = JposConst.JPOS_PS_OFF_OFFLINE;
				}
				else if(m_iCapPowerReporting == JposConst.JPOS_PR_ADVANCED)
				{
					if( m_iPowerState != JposConst.JPOS_PS_OFFLINE )
					{
						bNotify = true;
					}
					m_iPowerState = JposConst.JPOS_PS_OFFLINE;
					iPS = JposConst.JPOS_PS_OFFLINE;
				}
			}

			if ( bNotify )
			{
				addEventObject( new StatusUpdateEvent( m_EventSource, iPS ) );
			}
		}
	}

	//InitDataListener
	public void initializeFinished( int index )
	{
		m_iLastInitIndex = index;
		if ( m_iLastInitIndex >= m_iInitIndex )
		{
			// Finished initialization
			m_objPState.setPower( null );

			// A different device is connected, switch the statistics over
			if(m_strDeviceSerialNumber != null && !m_strDeviceSerialNumber.equals(m_PrinterInfo.getSerialNumber()))
			{
				// DeviceStatistics State
				if ((m_Statistics != null) && !m_Statistics.isDataLock())
				{
					// DisConnect and SaveStatisticsData
					try
					{
						m_Statistics.connectDevice( m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry );
						m_Statistics.saveStatisticsData(m_strCategory);
					}
					catch (JposException e) {}
					m_Statistics.disconnectDevice();
					m_Statistics.close();
				}

				DeviceStatistics statistics =
					 DeviceStatistics.instance(
						 m_strCategory,
						 m_strPhysicalDeviceName,
						 m_PrinterInfo.getSerialNumber());
				if ( statistics != null )
				{
					m_Statistics = statistics;
				}
				try
				{
					m_Statistics.init( 1008103, m_PrinterInfo.getManufacturerName(), m_PrinterInfo.getDeviceName(), m_PrinterInfo.getFirmVersion(), "" , "" , m_iPortType );
				}
				catch(JposException e)
				{
				}
				m_strDeviceSerialNumber = m_PrinterInfo.getSerialNumber();
			}
		}
	}

	public void duringRealtimeStatus(boolean bDuring)
	{
	}

//////////////////////////////////////////////////////
// PowerStatusListener Interface Implementations
//////////////////////////////////////////////////////

	/**
    * Called when the comm port reports a change of the power state.
    * Power on restarts the initialization, power off reports the new
    * power state and saves the statistics.
    */
	public void powerStatusAvailable( PowerStatusEvent objPowerStatusEvent )
	{
			if( objPowerStatusEvent.getValue() == 1 )	// POWER_ON
			{
				m_bPowerOn = true;
				if( objPowerStatusEvent.getIndex() > m_iInitIndex )
				{
					m_iInitIndex = objPowerStatusEvent.getIndex();
					if( m_PrinterInfo != null )
					{
						m_objPState.setPower( CommonService.POWER_ON_DATA );
						try
						{
							m_PrinterInfo.startInitData( m_iInitIndex );
						}
						catch ( jpos.JposException e )
						{
							;	// do nothing
						}
					}
					if( m_iLastInitIndex >= m_iInitIndex )
					{
						m_objPState.setPower( null );
					}
				}
			}
			else	// POWER_OFF
			{
				if( m_bFireStatusEvent )
				{
					m_bPowerOn = false;
					if( (m_iPowerNotify == JposConst.JPOS_PN_ENABLED) && m_bDeviceEnabled)	// device reporting power and enabled
					{
						int iPS = JposConst.JPOS_PS_OFF_OFFLINE;
						boolean bNotify = false;
						if( m_iCapPowerReporting == JposConst.JPOS_PR_STANDARD )
						{
							if( m_iPowerState != JposConst.JPOS_PS_OFF_OFFLINE )
							{
								bNotify = true;
							}
							m_iPowerState = JposConst.JPOS_PS_OFF_OFFLINE;
							iPS = JposConst.JPOS_PS_OFF_OFFLINE;
						}
						else if(m_iCapPowerReporting == JposConst.JPOS_PR_ADVANCED)
						{
							if( m_iPowerState != JposConst.JPOS_PS_OFF )
							{
								bNotify = true;
							}
							m_iPowerState = JposConst.JPOS_PS_OFF;
							iPS = JposConst.JPOS_PS_OFF;
						}
						if( bNotify )
						{
							addEventObject( new StatusUpdateEvent( m_EventSource, iPS ) );
						}
					}
				}

				m_objPState.setPower( CommonService.POWER_OFF_DATA );

				// DeviceStatistics State
				if ((m_Statistics != null) && !m_Statistics.isDataLock())
				{
					// SaveStatisticsData
					try
					{
						m_Statistics.saveStatisticsData(m_strCategory);
					}
					catch (JposException e) {}
				}
			}
	}


//////////////////////////////////////////////////////
//
//////////////////////////////////////////////////////

	protected void initVartieties()
	{
		//1.5 compatible
		if (m_b15Compatible) 
		{
			if ( m_bInsertionWithError )
			{
				m_Insertion = new InsertionWithError( this );
			}
			else
			{
				m_Insertion = new InsertionWithoutError( this );
			}
		}
		else //1.7:Event error
		{
			if ( m_bInsertionWithError )
			{
				m_Insertion = new InsertionWithError17( this );
			}
			else
			{
				m_Insertion = new InsertionWithoutError17( this );
			}
		}
		m_InputControl.addPrinterInputListener( m_Insertion );
		m_bAutoEject = (m_iPortType != 3 ) && m_bSupportDLE_DC4;

		m_objPState.setPower( null );
	}

	protected void checkASB( int iASB, int iChange )
	{
		if( (iChange & 0x4000) != 0 )
		{
			//  CHECK SENSOR AT BOF
			if( (iASB & 0x4000) != 0 )
			{
				m_bCheckAtBOF = false;
			}
			else
			{
				m_bCheckAtBOF = true;
			}
		}
		if( (iChange & 0x2000) != 0 )
		{
			//  CHECK SENSOR AT TOF
			if( (iASB & 0x2000) != 0 )
			{
				m_bCheckAtTOF = false;
			}
			else
			{
				m_bCheckAtTOF = true;
			}
		}
		if( (iChange & 0x0001) != 0 )
		{
			//	SELECT SLIP
			if( (iASB & 0x0001) != 0 )
			{
				m_bSelectSlp = false;
			}
			else
			{
					m_bSelectSlp = true;
				m_bRetryBeginRemoval = false;
			}
		}
		if( (iChange & 0x0002) != 0 )
		{
			if( (iASB & 0x0002) != 0 )
			{
				//	STANDBY SLIP
				m_bStandbySlp = false;
			}
			else
			{
				m_bStandbySlp = true;
			}
		}
		if( m_bHaveValidation )
		{
			//  SELECT Validation Mode
			if( (iChange & 0x0004) != 0 )
			{
				if( (iASB & 0x0004) != 0 )
				{
					m_bSelectValid = false;
				}
				else
				{
					m_bSelectValid = true;
				}
			}
		}
		if( (iChange & 0x0040) != 0 )
		{
			if( (iASB & 0x0040) != 0 )
			{
				m_bCheckEject = true;
			}
			else //ASBが0のとき
			{
				m_bCheckEject = false;
			}
		}
		if( (iChange & 0x20000000) != 0 )
		{
			//  COVER OPEN
			if((iASB & 0x20000000) != 0)
			{
				m_bCoverOpen = true;
			}
		}
	}

	protected void handleDataError( int iErrorCode, boolean bSuccess )
	{
		int[] iErrExt = new int[1];
		int iJPOSEventCode;
		if( m_b15Compatible )
		{
			iJPOSEventCode = getErrorCode15( iErrorCode, bSuccess, iErrExt );
		}
		else
		{
			iJPOSEventCode = getErrorCode17( iErrorCode, bSuccess, iErrExt );
		}
		addErrorEvent( iJPOSEventCode, iErrExt[0] );
	}

	protected void addErrorEvent( int iEventCode, int iEventCodeExt )
	{
		m_iState = JposConst.JPOS_S_ERROR;
		if( !m_vDataQ.isEmpty() )
		{
			addEventObject( new ErrorEvent( m_EventSource, iEventCode, iEventCodeExt, JposConst.JPOS_EL_INPUT_DATA, JposConst.JPOS_ER_CONTINUEINPUT ) );
			addEventObject( new ErrorEvent( m_EventSource, JposConst.JPOS_E_FAILURE, 4004, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR ) );
		}
		else
		{
			addEventObject( new ErrorEvent( m_EventSource, iEventCode, iEventCodeExt, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_CLEAR ) );
		}
	}

	protected int getErrorCode15( int iErrorCode,boolean bSuccess, int[] iErrExt )
	{
		int iJPOSEventCode;
		int iJPOSEventExtendedErrorCode;
		switch ( iErrorCode )
		{
			case 68:
				iJPOSEventCode = JposConst.JPOS_E_ILLEGAL;
				iJPOSEventExtendedErrorCode = 205;
				break;
			case 69:
				iJPOSEventCode = JposConst.JPOS_E_ILLEGAL;
				iJPOSEventExtendedErrorCode = 204;
				break;

			default:
				if (bSuccess)
				{
					iJPOSEventCode = JposConst.JPOS_E_FAILURE;
					iJPOSEventExtendedErrorCode = 4002;

				}
				else
				{
					iJPOSEventCode = JposConst.JPOS_E_ILLEGAL;
					iJPOSEventExtendedErrorCode = 204;
				}
		}
		iErrExt[0] = iJPOSEventExtendedErrorCode;
		return iJPOSEventCode;
	}

	protected int getErrorCode17( int iErrorCode,boolean bSuccess, int[] iErrExt )
	{
		int iJPOSEventCode;
		int iJPOSEventExtendedErrorCode;
		switch ( iErrorCode )
		{

			case 68:
				iJPOSEventCode = JposConst.JPOS_E_EXTENDED;
				iJPOSEventExtendedErrorCode = 205;
				break;
			case 69:
				iJPOSEventCode = JposConst.JPOS_E_EXTENDED;
				iJPOSEventExtendedErrorCode = 204;
				break;
			case 73:
				iJPOSEventCode = JposConst.JPOS_E_EXTENDED;
				iJPOSEventExtendedErrorCode = 208;
				break;
			case 74:
				iJPOSEventCode = JposConst.JPOS_E_EXTENDED;
				iJPOSEventExtendedErrorCode = 206;
				break;
			default:
				if (bSuccess)
				{
					iJPOSEventCode = JposConst.JPOS_E_EXTENDED;
					iJPOSEventExtendedErrorCode = 203;
				}
				else
				{
					iJPOSEventCode = JposConst.JPOS_E_EXTENDED;
					iJPOSEventExtendedErrorCode = 204;
				}
		}
		iErrExt[0] = iJPOSEventExtendedErrorCode;
		return iJPOSEventCode;
	}

	protected void addDataEvent()
	{
		addEventObject( new DataEvent( m_EventSource, 0 ) );
	}

	protected void getLock() throws JposException
	{
		m_bLockComplete = false;
		try
		{
			m_BaseCommPort.reserveLockWriteData( this );
		}
		catch ( CommControlException e )
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, e.getResultCode());	// Throwing
		}

		// wait until the output end is reported
		while (m_bLockComplete != true)
		{
			try
			{
				checkError( false );
			}
			catch ( JposException e )
			{
				try
				{
					m_BaseCommPort.unlockWriteData( this );
				}
				catch ( CommControlException e2 )
				{
					throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, e2.getResultCode());	// Throwing
				}
				throw e;
			}
			try
			{
				Thread.sleep( 5 );
			}
			catch ( InterruptedException e )
			{
				;
			}
		}

		try
		{
			m_BaseCommPort.lockWriteData( this );
		}
		catch ( CommControlException e )
		{
			throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, e.getResultCode());	// Throwing
		}
	}

	protected void setStatisticsData( int iDeviceCode , int iValue )
	{
		if ( m_Statistics != null )
			m_Statistics.setData( m_strCategory, iDeviceCode, iValue );
	}

	protected void waitForRemoval( int iTimeout ) throws JposException
	{
		long timeValue = System.currentTimeMillis();

		int[] errCodes = new int[1];
		String[] strSuccess = { new String() };
		int iOPOSErrCode;

		m_bRetryBeginRemoval = true;
		do
		{
			//poll until the check is removed or the timeout elapses
			try {Thread.sleep(5);} catch (InterruptedException e) {;}

			iOPOSErrCode = m_objPState.checkError (-1, errCodes, strSuccess);
			if( (iOPOSErrCode == JposConst.JPOS_E_FAILURE) || (errCodes[0] == 5006) )
			{
				checkError( true );
			}
		}while(  (m_bCheckAtBOF || m_bCheckAtTOF || m_bSelectSlp) &&
				((((System.currentTimeMillis() - timeValue) < iTimeout) || iTimeout == JposConst.JPOS_FOREVER) ));

		if( m_bCheckAtBOF || m_bCheckAtTOF || m_bSelectSlp )	// paper still present
		{
			throw JposExceptionEx.getObject (JposConst.JPOS_E_TIMEOUT,"Check has not been removed");
		}

		m_bRetryBeginRemoval = false;
	}

}
