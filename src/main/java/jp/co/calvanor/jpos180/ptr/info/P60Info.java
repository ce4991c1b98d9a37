package jp.co.calvanor.jpos180.ptr.info;

import java.util.Random;

import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.PrinterConditionFactory;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.PrinterSettingForDMA;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.checkdevice.CheckDevice;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;

/**
 *<p>Class for storing information of P60.
 *
 *</p>
 */
public class P60Info extends PrinterInfo implements POSPrinterConst,CommConst
{

	/*================*/
	/* Member Field   */
	/*================*/

	/** Flag for whether or not to change paper size*/
	protected boolean m_bChangePaperSize = false;

	/** Flag for whether or not to change auto power-off time */
	protected boolean m_bChangeAutoPowerOff = false;

	/** auto power off time */
	protected int m_iAutoPowerOff = 20;

	/** Certification data */
	protected byte[] ma_byteCertif = null;

	/** Flag for whether or not a response to the certification is still awaited */
	protected boolean m_bGetCertif = true;

	/** Battery information */
	protected byte[] ma_byteBattery = null;

	/** Flag for whether or not a response to the battery information is still awaited */
	protected boolean m_bGetBattery = true;

	/** Memory of JposEntry */
	protected JposEntry m_JposEntry = null;


	/*================*/
	/* Constructor    */
	/*================*/

	/**
	 *<p>Instantiates the objects of P60Info.
	 *</p>
	 */
	protected P60Info()
	{
		super();
		m_bSupportMultiLang = false;
		m_bSetPowerMode = false;
		m_bSupportDLE_DC4 = true;
		m_iPowerModeSettingType = 1;
		m_iPaperSizeSettingType = 0;
		m_iColorSettingType = 0;
		m_bSetPrintMode = true;
	}


	/*================*/
	/* Public Method  */
	/*================*/

	/**
	 *<p>Stores information of Jpos Entry set to the member.
	 *</p>
	 *@param		jeJposEntry	Jpos Entry to store
	 */
	public void createMemSwitch( JposEntry jeJposEntry )
	{

		m_JposEntry = jeJposEntry;

		try
		{
			m_iAutoPowerOff = Integer.parseInt( (String)jeJposEntry.getPropertyValue( "AutoPowerOff" ) );
		}
		catch ( Exception e )
		{
		}

		if( m_iAutoPowerOff < 0 )
			m_iAutoPowerOff = 0;
		if( m_iAutoPowerOff > 60 )
			m_iAutoPowerOff = 60;
	}


	/**
	*<p>Called from the controller to store the printer settings received from the upper-layer. 
	 * Stores the received settings to PrinterSetting.
	*</p>
	* @param	ps		information printer setting received from the upper-layer
	*/
	public synchronized void setPrinterSetting( PrinterSetting ps )
	{
		if( m_PrinterSetting != ps )
		{
			super.setPrinterSetting( ps );
			m_iPaperSizeSettingType = 1;
			m_bSetPrintMode = false;
		}
		m_bSetPrinterSetting = true;
	}


	/*================*/
	/* Protected Method */
	/*================*/

	/**
	 *<p>Analyzes printer ROM version. Overrides the superclass.
	 *</p>
	 */
	protected void analyzeRomVersion()
	{
	}


	/**
	 *<p>Initializes printer information. After obtaining an input/output stream, initializes printer information and 
	 * monitoring thread to the connected printer. After initializing information, the process ends.
	 *</p>
	 */
	protected synchronized void initData( boolean bIsClearCommError ) throws JposException
	{

		// port open
		IComm comm = null;
		ICommControl objCommControl = CommControl.instance();
		try {
			comm = (IComm) objCommControl.portOpen( m_iPortType, m_strPortName, m_JposEntry );
			comm.addPowerStatusListener( this );
			comm.addLineStatusListener( this, 4 );
		} catch( CommControlException e ) {
			throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, e.getResultCode() );
		}

		m_objInCtrl.addPrinterInputListener( this );

		m_bPowerOffOn = false;

		try{
			try{
				if((m_bInit)&&(bIsClearCommError))
				{
					// Without executing clearBuffer and deviceInitialize, ASB, Cert, Battery, and BatteryStatistic are acquired.
					;
				}
				else
				{
					// clearBuffer is tried up to three times when it fails on port type 2.
					for(int retryCount = 0;;retryCount++)
					{
						try{
							clearBuffer(comm);
							break;
						}catch( JposException exception ){
							if((m_iPortType == 2)&&(exception.getErrorCode() == JPOS_E_FAILURE)&&(retryCount < 2))
							{
								continue;
							}
							// Necessary processes should be executed with stopping the process flow.
							getRealtimeASBandSendEvent(comm);
							throw exception;
						}catch( CommControlException exception ){
							// Necessary processes should be executed with stopping the process flow.
							getRealtimeASBandSendEvent(comm);
							throw exception;
						}
					}
		
					try{
						deviceInitialize(comm);		// Reset the device.
					}catch( CommControlException exception ){
						// Necessary processes should be executed with stopping the process flow.
						getRealtimeASBandSendEvent(comm);
						throw exception;
					}
				}

				getAllASB(comm);
		
				//-------------------------
				//  Get Certification
				//  Get Battery Statistics
				//-------------------------
				checkDeviceCertification(comm);
				getBatteryStatus(comm);
				getStatisticsInfo(comm);

				if(!m_bInit)
				{
					try
					{
						checkEpson(comm);
					}catch(JposException exception){
						checkEpson(comm);			// In case of power-off or ASB status change. 
					}
					
					getRomID(comm);
					getTypeID(comm);
					getDeviceID(comm);
					if(m_bSupportKanji)
						getKanjiType(comm);
					else
					{
						m_iKanjiType = 0;
						if(m_PrinterSetting != null)
							m_PrinterSetting.setCharacterSet( 437 );
					}
				}
		
				setPrinterMode(comm);
				
				if(!bIsClearCommError)
					m_bSetPrinterSetting = true;

				ByteArray barray = new ByteArray( SELECT );
				barray.append(getOfflineSettingCommand(false));
				barray.append( getMICRSettingCommand() );
				barray.append( getStationSettingCommand() );
				barray.append( getASBCommand() );
				barray.append(getOfflineSettingCommand(true));
				sendInitData( comm, barray.getBytes() );
				setNVImage( comm );
				m_bSetPrinterSetting = false;
				if(m_initThread != null)
					m_initThread.setInit(true);
			}
			catch ( CommControlException e ) {
				throw JposExceptionEx.getObject( JPOS_E_OFFLINE, e.getResultCode() );
			}
			catch ( JposException ee ){
				throw ee;
			} 
		} finally {
			m_objInCtrl.removePrinterInputListener( this );
	
			try
			{
				comm.removeLineStatusListener( this, 4 );
				comm.removePowerStatusListener( this );
				comm.portClose();
			}
			catch( CommControlException e )
			{
				throw new JposException( JPOS_E_ILLEGAL, 1101 );
			}
		}
	}

	/*================*/
	/* Override       */
	/*================*/

	 /**
	  *<P>Executes clear buffer command, using the DLE_DC4 command when the printer supports it.
	  *</P>
	  */
	protected void clearBuffer( IComm comm ) throws JposException, CommControlException
	{
		if( !m_bSupportDLE_DC4 )
		{
			ByteArray barray = new ByteArray( SELECT );
			barray.append("\u0018");
			comm.writeData( this, barray.getBytes(), 1, 0 );
		}
		else
		{
			ByteArray barray = new ByteArray( SELECT );
			barray.append("\u0010\u0014\u0008\u0001\u0003\u0014\u0001\u0006\u0002\u0008");
			byte[] ba_info = null;
			try
			{
				ba_info = getGS_PARENTHESIS( comm, barray, 0 );
			} catch( JposException e ) {

				// Send dummy data so that jobs still pending in the printer are flushed. 
				// Not done for port type 0.
				if(m_iPortType != 0 && comm.getLineStatus(1)) {
					int iDMATransSize;
					if(m_PrinterSetting instanceof PrinterSettingForDMA)
					{
						iDMATransSize = ((PrinterSettingForDMA)m_PrinterSetting).getDMATransSize();
						if(iDMATransSize > 65535)
							iDMATransSize = 65535;
					}
					else
					{
						iDMATransSize = 65535;
					}

					sendDummyData(comm,iDMATransSize);
					if(m_PrinterSetting instanceof PrinterSettingForDMA)
						((PrinterSettingForDMA)m_PrinterSetting).setDMATransSize(0);
				}
				throw e;
			}

			if( ba_info[1] != 37 )
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);

			// Execute INPUT Command only for port types 3 and 5.
			if((m_iPortType == 3)||(m_iPortType == 5))
			{
				barray = new ByteArray( SELECT );
				barray.append("\u001D");
				barray.append("r");
				barray.append("\u0001");
				barray.append("\u0000");
				getINPUT( comm, barray );
			}
		}
	}

	/**
	 * Sends the battery status request to the printer and waits for the response.
	 *<p>
	 * @param	comm
	 * 			Communication object
	 * @throws	CommControlException 
	 * 			exception when obtaining status
	 */
	protected void getBatteryStatus(IComm comm) throws JposException, CommControlException
	{
		ByteArray barray = new ByteArray( SELECT );
		barray.append("\u001D(U\u0002\u000000");
		getBatteryStatus( comm, barray );
	}


	/**
	 *<p>Checks whether or not the certification of the printer is a valid one. 
	 * The received data is compared with the check pattern sent beforehand. All judgments are carried out on the Check Device.
	 * Certification data is obtained.
	 *</p>
	 * @param	comm
	 * 			Communication object
	 * @throws	JposException 
	 * 			When the authentic definition is invalid
	 * @throws	CommControlException 
	 * 			When certification acquisition fails
	 */
	protected void checkDeviceCertification(IComm comm) throws JposException, CommControlException
	{
		// Generate a check pattern.
		Random rand = new Random( System.currentTimeMillis() );
		int iPattern = rand.nextInt() & 0x7F7F;

		ByteArray barray = new ByteArray( SELECT );
		barray.append("\u001D(H\u0004\u0000\u00310");
		barray.append(iPattern & 0xff);
		barray.append(iPattern >> 8);
		byte[] ba_Cert = null;
		try {
			ba_Cert = getCertif( comm, barray );
		} catch( JposException e ) {
			BasePrinterCondition condition = PrinterConditionFactory.getInstance("");
			condition.setASB( m_iASB );
			int ac_status[] = new int[1];
			String message[] = { new String() };
			int iResult = condition.checkError(-1, ac_status, message, 1);
			if( m_bPowerOffOn || iResult != 0 )
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);
			else
				throw e;
		}

		if ( ( ba_Cert.length < 5 ) || ( ba_Cert[1] != 0x32 ) )
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1011, "Device certification failed.");
		else
		{
			//-------------------------------------
			//  Machine authentication process
			//-------------------------------------
			byte[] ba_real = new byte[ba_Cert.length - 4];
			System.arraycopy( ba_Cert, 3, ba_real, 0, ba_Cert.length - 4 );
			CheckDevice device = new CheckDevice();
			if ( !device.checkPattern( 1, iPattern, new String(ba_real) ) )
				throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1011, "Device certification failed.");
		}
	}


	/**
	 *<p>Returns the printer setting command concerning Offline (execution timing of immediate effect setting).
	 *</p>
	 *<p>@return	Offline setting command
	 *</p>
	 */
	protected byte[] getOfflineSettingCommand(boolean bOffLine)
	{
		ByteArray barray = new ByteArray();
		if(m_bSupportDLE_DC4)
		{
			if((bOffLine)&&!(m_iPortType == 3||m_iPortType == 5))
				barray.append("\u001D(D\u0003\u0000\u0014\u0001\u0000");
			else if(!bOffLine)
				barray.append("\u001D(D\u0003\u0000\u0014\u0001\u0001");
		}

		return barray.getBytes();
	}

	
	protected void checkPrinterMode(IComm comm) throws JposException, CommControlException
	{
		super.checkPrinterMode(comm);
		checkAutoPowerOffModeByMemory(comm);
		m_bSetPrintMode = true;
	}

	/**
	 *<p>Checks whether or not to change the printer memory operation mode setting - power mode.
	 *</p>
	 */
	protected void checkPowerModeByMemory(IComm comm) throws JposException, CommControlException
	{
		ByteArray barray = new ByteArray( SELECT );
		barray.append("\u001D(E\u0002\u0000\u0004\u0001");
		byte[] data = getGS_PARENTHESIS( comm, barray );

		if(data.length != 11 )
				throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		if((data[9]) == 0x30)
		{
			m_bNeedSetting = true;
			m_bChangePowerMode = true;
			m_iPrinterModeSettingType = 1;
		}
		else
		{
			m_bChangePowerMode = false;
		}
	}


	/**
	 *<p>Checks whether or not to change the printer memory operation mode setting - paper width setting.
	 *</p>
	 */
	protected void checkPaperSizeModeByMemory(IComm comm) throws JposException, CommControlException
	{
		int iPaperSize = 60;
		ByteArray barray = new ByteArray( SELECT );
		barray.append("\u001D(E\u0002\u0000\u0006\u0003");
		byte[] data = getGS_PARENTHESIS( comm, barray );
		if( data.length != (2+1+3) )
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		if((data[2] == '3')&&(data[3] == 0x1F))
		{
			switch(data[4])
			{
				case '2':
					iPaperSize = 58;
					break;
				case '3':
					iPaperSize = 60;
					break;
			}
		}

		if(m_PrinterSetting.m_StationSetting[0].getPaperSize() != iPaperSize)
		{
			m_bNeedSetting       = true;
			m_bChangePaperSize   = true;
			m_iPrinterModeSettingType    = 1;
		}
		else
		{
			m_bChangePaperSize = false;
		}
	}

	/**
	 *<p>Checks whether or not to change the printer memory operation mode setting - auto power-off time.
	 *</p>
	 */
	protected void checkAutoPowerOffModeByMemory(IComm comm) throws JposException, CommControlException
	{
		int iAutoPowerOff = 20;
		ByteArray barray = new ByteArray( SELECT );
		barray.append("\u001D(E\u0002\u0000\u0006e");
		byte[] data = getGS_PARENTHESIS( comm, barray );

		if(!((data.length == 8) || (data.length == 9)))
			throw JposExceptionEx.getObject(JPOS_E_FAILURE);

		if((data[2] == '1')&&(data[3] == '0')&&(data[4] == '1'))
		{
			iAutoPowerOff = 0;
			for(int loop = 6; loop < data.length-1; loop++)
				iAutoPowerOff = (iAutoPowerOff*10 + (data[loop] - '0'));
		}

		if(m_iAutoPowerOff != iAutoPowerOff)
		{
			m_bNeedSetting       = true;
			m_bChangeAutoPowerOff = true;
			m_iPrinterModeSettingType    = 1;
		}
		else
		{
			m_bChangeAutoPowerOff = false;
		}

	}

	protected byte[] getChangePrinterModeCommand()
	{
		byte[] arrayCommand = new byte[0];
		ByteArray barray = new ByteArray();

		if(m_bChangePowerMode)
		{
			barray.append("\u001D(E");
			barray.append(10);
			barray.append("\u0000\u0003\u000122222221");
			arrayCommand = barray.getBytes();
		}
	
		if(m_bChangePaperSize || m_bChangeAutoPowerOff)
		{
			// GS ( E fn 5 with a group per setting; pL is set once the groups are in
			int iStart = barray.length();
			barray.append("\u001D(E\u0000\u0000\u0005");

			if(m_bChangePaperSize)
			{
				barray.append("\u0003");
				switch(m_PrinterSetting.m_StationSetting[0].getPaperSize())
				{
					case 58:
						barray.append(2);
						break;
					case 60:
						barray.append(3);
						break;
					default:
						barray.append(2);
						break;
				}
				barray.append("\u0000");
			}

			if(m_bChangeAutoPowerOff)
			{
				barray.append("e");
				barray.append(m_iAutoPowerOff%256);
				barray.append(m_iAutoPowerOff/256);
			}

			barray.setAt(iStart + 3,barray.length() - iStart - 5);

			arrayCommand = barray.getBytes();
		}

		return arrayCommand;
	}

	// For certification acquisition

	/**
	 *<p>Obtains authentic data corresponding to the sent check pattern.
	 *</p>
	 * @param	ba_cmnd 	check device command
	 * @return	data Array Authentic data corresponding to the check pattern
	 * @throws	JposException		exception when certification acquisition is not completed within specified time
	 * @throws	CommControlException 	when sending data fails
	 */
	protected byte[] getCertif(IComm comm, ByteArray ba_cmnd) throws JposException, CommControlException
	{
		// Reset the response state before sending the request.
		ma_byteCertif = null;

		m_bGetCertif = true;

		comm.writeData( this, ba_cmnd.getBytes(), 1, JPOS_FOREVER );
		// Obtain the certification. If the process does not complete within the specified time, transmitted error.
		long lCurrentTime = System.currentTimeMillis();

		do {
			try {
				Thread.sleep( 5 );
			} catch (InterruptedException e) {
			}
			
		} while (m_bGetCertif && (System.currentTimeMillis() - lCurrentTime < m_iResponseWait));

		if(!m_bGetCertif && ma_byteCertif != null)
			return ma_byteCertif;

		throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1011, "Device certification failed.");
	}

	/**
	 *<p>Transmits the command for obtaining battery information and wait until the data is completely received.
	 *</p>
	 * @param	comm
	 * 			Communication object
	 * @param	ba_cmnd 
	 * 			battery status command
	 * @return	data Array 
	 * 			Data received
	 * @throws	JposException		exception when battery information is not received within specified time
	 * @throws	CommControlException 	when sending data fails
	 */
	protected byte[] getBatteryStatus(IComm comm, ByteArray ba_cmnd) throws JposException, CommControlException
	{
		// Reset the response state before sending the request.
		ma_byteBattery = null;

		m_bGetBattery = true;

		comm.writeData( this, ba_cmnd.getBytes(), 1, JPOS_FOREVER );
		// Obtain the Battery Statistics. If the process does not complete within the specified time, transmitted error.
		long lCurrentTime = System.currentTimeMillis();
		do {
			try {
				Thread.sleep( 5 );
			} catch (InterruptedException e) {
			}
			
		} while (m_bGetBattery && (System.currentTimeMillis() - lCurrentTime < m_iResponseWait));

		if(!m_bGetBattery && ma_byteBattery != null)
			return ma_byteBattery;

		throw JposExceptionEx.getObject(JPOS_E_FAILURE);
	}

	/**
	 * Receives PrinterInputEvent and updates the data elements in the class for each event type.
	 * 
	 * @param   piEvent 
	 * 			printer input event
	 */
	public void dataUpdate(PrinterInputEvent piEvent )
	{
		switch(piEvent.getKind())
		{
			case 12:	// battery information

				byte[] data = piEvent.getData();

				if((m_bGetBattery)){
					ma_byteBattery = data;
					m_bGetBattery = false;
				}
				break;
			case 13:	// certification data
				data = piEvent.getData();
				if(m_bGetCertif){
					ma_byteCertif = data;
					m_bGetCertif = false;
				}
				break;
			default:
				super.dataUpdate( piEvent );
		}
	}

	protected void sendDummyData(IComm comm,int iSize) throws CommControlException
	{
		byte[] dummyData = new byte[iSize];
		comm.writeData( this, dummyData, 1 );

		m_bGetASB     = true;
		comm.writeData( this, ma_ASBCommand, 1 );

		long timer = System.currentTimeMillis();
		long waittime = 160000;
		if(dummyData.length < 300000)
			waittime = (dummyData.length/2) + 10000;
		do {
			try{
				Thread.sleep( 500 );
			} catch (InterruptedException e) {
			}
		} while (m_bGetASB && (System.currentTimeMillis() - timer < waittime ));
	}
}
