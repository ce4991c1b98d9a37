package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.StationSettingForTenryu;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

/** This class sends the print data to the printer. */
public class OutputToPrinterForTenryuWide extends OutputToPrinter 
{
	////////////////////////////////////////////////////////////////////////////////
	// Member variables
	////////////////////////////////////////////////////////////////////////////////
	private int                 m_iPrintStation = 2;
	private BasePrinterService	      m_owner                   = null;
	private boolean                   m_bInit                   = false;
	private boolean                   m_bMustSendRotate180      = false;
	private boolean                   m_bPowerOff               = false;
  /** The local output id. */
	private int                       m_iLocalOutputID          = 0;
  /** The transmit base time. */
	private                 int       m_iTransmitBaseTime       = 1;
  /** The transmit status. */
	private int                 m_iTransmitStatus         = 0;
  /** The printting base time. */
	private                 int       m_iPrinttingBaseTime      = 20;
  /** The printting time. */
	private long              m_lPrinttingTime          = 20;
  /** The base times. */
  private int[]             m_BaseTime                = { 67, 34, 17, 9, 5, 3, 2, 1, 1, 1, 1, 1 }	// ms per byte at BaudRate index 0..11 (150 to 115200 bps) 


  ;

	////////////////////////////////////////////////////////////////////////////////
	// Method
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Init parameters necessary to output data.
	 * @param owner Instance of BasePrinterService.
	 * @return None
	 */
	public void init(BasePrinterService owner)
	{
		m_owner = owner;

		m_bInit = false;
		m_iLocalOutputID = 2;

		// Calculate the transfer time to print the data.
		if ((m_owner.m_iBaudRate >0) && (m_owner.m_iBaudRate < 12))
			m_iTransmitBaseTime = m_BaseTime[m_owner.m_iBaudRate];

		return;

	}

	/**
	 * Set the flag to send the printer settings again with the next output.
	 * @return None
	 */
	public void initializePrinter()
	{
		m_bInit = true;
        return;
	}

	/**
	 * Set the m_bPowerOff flag.
	 * @return None
	 */
	public void setPowerOff()
	{
		m_bPowerOff = true;
        return;
	}

	/**
	 * Returns time-out value.
	 * @return m_lPrinttingTime The timeout to wait for the printing.
	 */
	public long getTimeout(){
		return m_lPrinttingTime;
	}

	/**
	 * Output the data.
	 * @param info output information.
	 * @param waitresponse wait response flag.
	 * @param id id of printing process.
	 * @return Returns the output ID.
	 */
	public synchronized int output(OutputInfo info, 
    boolean waitresponse, 
    int id)
   throws JposException{
		// Check the printer error status.
		boolean bChecked = false;
		if ((info.getFlowControl() != 0)||(m_owner.m_bPowerOff)) bChecked = true;

		if (bChecked)
		{
			int[]     alError     = new int[1];
			String[] strErrorMsg = new String[1]; strErrorMsg[0] = new String();

			int iResult = m_owner.m_ErrorCheck.checkError(info.getStation(), alError, strErrorMsg, 1);

			if (iResult != 0)
			{
				throw JposExceptionEx.getObject(iResult, alError[0], strErrorMsg[0]);
			}
		}

		if (info.getStation() > 0)
			if (m_owner.m_iCurrentStation == 4)
			{
				if (info.getStation() != 4)
				{
					throw JposExceptionEx.getObject(106);
				}
			}
			else
			{
				if (info.getStation() == 4)
				{
					throw JposExceptionEx.getObject(106);
				}
			}

		ByteArray RealOutputData = new ByteArray();


		if (info.getSelectDevice())
		{
			// Select the printer.
			RealOutputData.append("\u001b=\u0001");
		}

		boolean bOutputPageModeInfo = false;
		if ((m_bInit)&&(info.getFlowControl() != 0))
		{
			
			// Get the command to restore the printer settings.
			RealOutputData.append(m_owner.m_PrinterSetting.getCurrentSettingCommand(false));

			m_bMustSendRotate180 = true;

			int iPageModeColor    = ((StationSettingForTenryu)m_owner.m_StationSetting[0]).getPageModeColor();
			int iPageModeOffset   = ((StationSettingForTenryu)m_owner.m_StationSetting[0]).getPageModeOffset();
			int iPageModeWidth    = m_owner.m_StationSetting[0].getLineWidth();
			int iPageModeHeight   = m_owner.m_StationSetting[0].getPageModeWidth();

			RealOutputData.append("");
			RealOutputData.append(iPageModeWidth   % 256);
			RealOutputData.append(iPageModeWidth   / 256);
			RealOutputData.append(iPageModeHeight  % 256);
			RealOutputData.append(iPageModeHeight  / 256);
			RealOutputData.append(iPageModeOffset % 256);
			RealOutputData.append(iPageModeOffset / 256);
			RealOutputData.append(iPageModeColor);

			bOutputPageModeInfo = true;

		}
		else if (m_bPowerOff)
		{
			m_bMustSendRotate180 = true;
		}
		int iCurrentStation = info.getStation();

		int[] aiStation = null;
		TransmitInfo[] astTransmitInfo = info.getStartTransmitInfo();
		int iNumStation = 0;

		byte[] OutputDataArray = info.getData();

		boolean bChengeStation = false;
		int iChengeStationNumber=0;
		if ((iCurrentStation > 0) &&
			(astTransmitInfo != null))
		{
			// Whether a line feed has already been added.
			boolean bExecutedFeed = false;
			iNumStation = astTransmitInfo.length;
			// Checks if the data is printed on two stations at the same time.
			if (iCurrentStation == 3)
			{
				aiStation = new int[2];
				aiStation[0] = m_owner.m_PrinterSetting.getStationIndex(2);
				aiStation[1] = m_owner.m_PrinterSetting.getStationIndex(1);

				if (m_owner.m_iCurrentStation != 2)
				{
					// Select the sheet of the first station.
					RealOutputData.append(m_owner.m_StationSetting[aiStation[0]].m_SetCmd.m_strSelectSheet);
				}

				// Insert the Line Feed, if it's not on a new paper.
				if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[aiStation[0]].getMustFeed())
				{
					RealOutputData.append(10);
					// Set the alignment for station type 1.
					if (m_owner.m_iStationType[aiStation[0]] == 1)
					{
						// Set the left alignment.
						RealOutputData.append(m_owner.m_StationSetting[aiStation[0]].m_SetCmd.getAlignmentCommand(0));
					}
				}
				if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[aiStation[1]].getMustFeed())
				{
					RealOutputData.append(m_owner.m_StationSetting[aiStation[1]].m_SetCmd.m_strSelectSheet);
					RealOutputData.append(10);
					// Set the alignment for station type 1.
					if (m_owner.m_iStationType[aiStation[1]] == 1)
					{
						// Set the left alignment.
						RealOutputData.append(m_owner.m_StationSetting[aiStation[1]].m_SetCmd.getAlignmentCommand(0));
					}

					RealOutputData.append(m_owner.m_StationSetting[aiStation[0]].m_SetCmd.m_strSelectSheet);

				}
				bExecutedFeed = true;


			}
			else
			{
				aiStation = new int[1];
				aiStation[0]= m_owner.m_PrinterSetting.getStationIndex(info.getStation());

				if (m_owner.m_iCurrentStation != iCurrentStation)
				{
					if ((iCurrentStation == 2) && (m_owner.m_iCurrentStation == 1))
					{
						// Feed a line before changing the station.
						if ((!m_owner.m_PrinterTransInfo.m_TransmitInfo[1].getMustFeed()) &&
							(!bExecutedFeed))
						{
							bExecutedFeed = true;
							RealOutputData.append(10);
							// Set the alignment for station type 1.
							if (m_owner.m_iStationType[1] == 1)
							{
								// Set the left alignment.
								RealOutputData.append(m_owner.m_StationSetting[1].m_SetCmd.getAlignmentCommand(0));
							}


							bChengeStation = true;
							iChengeStationNumber = 1;


						}
					}
					else if ((iCurrentStation == 1) && (m_owner.m_iCurrentStation == 2))
					{
						// Feed a line before changing the station.
						if ((!m_owner.m_PrinterTransInfo.m_TransmitInfo[0].getMustFeed()) &&
							(!bExecutedFeed))
						{
							bExecutedFeed = true;
							RealOutputData.append(10);
							// Set the alignment for station type 1.
							if (m_owner.m_iStationType[0] == 1)
							{
								// Set the left alignment.
								RealOutputData.append(m_owner.m_StationSetting[0].m_SetCmd.getAlignmentCommand(0));
							}


							bChengeStation = true;
							iChengeStationNumber = 0;



						}
					}

					if (m_owner.m_StationSetting[aiStation[0]].m_SetCmd.m_strSelectSheet != null)
					{
						RealOutputData.append(m_owner.m_StationSetting[aiStation[0]].m_SetCmd.m_strSelectSheet);

					}

					// Set the page mode information.
					if (!bOutputPageModeInfo)
					{
						int iPageModeColor    = ((StationSettingForTenryu)m_owner.m_StationSetting[aiStation[0]]).getPageModeColor();
						int iPageModeOffset   = ((StationSettingForTenryu)m_owner.m_StationSetting[aiStation[0]]).getPageModeOffset();
						int iPageModeWidth    = m_owner.m_StationSetting[aiStation[0]].getLineWidth();
						int iPageModeHeight   = m_owner.m_StationSetting[aiStation[0]].getPageModeWidth();

						RealOutputData.append("");
						RealOutputData.append(iPageModeWidth   % 256);
						RealOutputData.append(iPageModeWidth   / 256);
						RealOutputData.append(iPageModeHeight  % 256);
						RealOutputData.append(iPageModeHeight  / 256);
						RealOutputData.append(iPageModeOffset % 256);
						RealOutputData.append(iPageModeOffset / 256);
						RealOutputData.append(iPageModeColor);

						bOutputPageModeInfo = true;

					}
				}
				if ((astTransmitInfo[0].getMustFeed()) && (!bOutputPageModeInfo))
				{	
					// Set the page mode information.
					int iPageModeColor    = ((StationSettingForTenryu)m_owner.m_StationSetting[aiStation[0]]).getPageModeColor();
					int iPageModeOffset   = ((StationSettingForTenryu)m_owner.m_StationSetting[aiStation[0]]).getPageModeOffset();
					int iPageModeWidth    = m_owner.m_StationSetting[aiStation[0]].getLineWidth();
					int iPageModeHeight   = m_owner.m_StationSetting[aiStation[0]].getPageModeWidth();

					RealOutputData.append("");
					RealOutputData.append(iPageModeWidth   % 256);
					RealOutputData.append(iPageModeWidth   / 256);
					RealOutputData.append(iPageModeHeight  % 256);
					RealOutputData.append(iPageModeHeight  / 256);
					RealOutputData.append(iPageModeOffset % 256);
					RealOutputData.append(iPageModeOffset / 256);
					RealOutputData.append(iPageModeColor);

					bOutputPageModeInfo = true;
				}
			}
			for (int iTr = 0;iTr < iNumStation; iTr++)
			{
				boolean bRotate180          = astTransmitInfo[iTr].getRotate180();
				int     iCharacterSet       = astTransmitInfo[iTr].getCharacterSet();
				int     iFont               = astTransmitInfo[iTr].getFont();
				boolean bLetterQuality      = astTransmitInfo[iTr].getLetterQuality();
				int     iLineSpace          = astTransmitInfo[iTr].getLineSpace();
				int     iCharHeight         = astTransmitInfo[iTr].getCharHeight();
				int     iType               = astTransmitInfo[iTr].getFontType();
				// Feed a line if the cursor must be at the home position.
				if (astTransmitInfo[iTr].getMustFeed()&&
					(!m_owner.m_PrinterTransInfo.m_TransmitInfo[aiStation[iTr]].getMustFeed()))
				{
					if (!bExecutedFeed)
					{
						bExecutedFeed = true;

						RealOutputData.append(10);
						// Set the alignment for station type 1.
						if (m_owner.m_iStationType[aiStation[iTr]] == 1)
						{
							// Set the left alignment.
							RealOutputData.append(m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.getAlignmentCommand(0));
						}
					}
				}

				// Create temporary data. 
				ByteArray dataTemp = new ByteArray();

				// Print upside down.
				if ((bRotate180 != m_owner.m_PrinterTransInfo.m_TransmitInfo[aiStation[iTr]].getRotate180())||(m_bMustSendRotate180))
				{
					// Insert the Line Feed, if it's not on a new paper.
					if ((!m_owner.m_PrinterTransInfo.m_TransmitInfo[aiStation[iTr]].getMustFeed()) &&
						(!bExecutedFeed))
					{
						bExecutedFeed = true;
						RealOutputData.append(10);
						// Set the alignment for station type 1.
						if (m_owner.m_iStationType[aiStation[iTr]] == 1)
						{
							// Set the left alignment.
							RealOutputData.append(m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.getAlignmentCommand(0));
						}



					}
					if (bRotate180)
					{
						dataTemp.append("\u001b{\u0001");
						
					}
					else
					{
						dataTemp.append("\u001b{\u0000");
					}
				}

				// Font type
				if ((iType!=-1)&&(iType != m_owner.m_PrinterTransInfo.m_TransmitInfo[aiStation[iTr]].getFontType()))
				{
					// Set the font type.
					dataTemp.append(m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.getFontTypeCommand(iType));
				}

				// Character Set.
				if (iCharacterSet != m_owner.m_PrinterTransInfo.m_TransmitInfo[aiStation[iTr]].getCharacterSet())
				{
					dataTemp.append(m_owner.m_PrinterSetting.getCharacterSetCommand());
				}

				// Character Font.
				if (iFont != m_owner.m_PrinterTransInfo.m_TransmitInfo[aiStation[iTr]].getFont())
				{
					dataTemp.append(m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.getFontCommand(iFont));
				}

				// Letter Quality
				if ((iTr == 1)&&
					(m_owner.m_PrinterTransInfo.getSameLetterQuality()))
				{
					if (bLetterQuality != astTransmitInfo[0].getLetterQuality())
					{
						dataTemp.append(m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.getLetterQualityCommand(bLetterQuality));
					}
				}
				else
				{
					if (bLetterQuality != m_owner.m_PrinterTransInfo.m_TransmitInfo[aiStation[iTr]].getLetterQuality())
					{
						dataTemp.append(m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.getLetterQualityCommand(bLetterQuality));
					}
				}


				// Line Space
				if (iLineSpace != m_owner.m_PrinterTransInfo.m_TransmitInfo[aiStation[iTr]].getLineSpace())
				{
					dataTemp.append(m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.getLineSpaceCommand(iLineSpace * m_owner.m_StationSetting[aiStation[iTr]].getVPich()));
				}

				// Character Height.
				if ((iTr == 1)&&
					(m_owner.m_PrinterTransInfo.getSameLetterQuality()))
				{
					if (iCharHeight != astTransmitInfo[0].getCharHeight())
					{
						dataTemp.append(m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.getCharHeightCommand(iCharHeight));
					}
				}
				else
				{
					if (iCharHeight != m_owner.m_PrinterTransInfo.m_TransmitInfo[aiStation[iTr]].getCharHeight())
					{
						dataTemp.append(m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.getCharHeightCommand(iCharHeight));
					}
				}
				// Prepare the data.
				if (dataTemp.getBytes().length != 0)
				{
                    if(iTr == 1)
                    {
                        // Insert the command to change the sheet settings.
		                if (m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.m_strChangeSettigSheet != null)
		                {
			                dataTemp.insert(0,m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.m_strChangeSettigSheet);

		                }
                        ByteArray output = new ByteArray(OutputDataArray);
                        int index =  output.indexOf(new ByteArray("\u001bc0\u0001"));
                        if(index != -1){
                            output.insert(index, dataTemp);
                        }
                        OutputDataArray = output.getBytes();
                            
                    }
                    else
                    {
                        // Insert the command to change the sheet settings.
		                if (m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.m_strChangeSettigSheet != null)
		                {
			                RealOutputData.append(m_owner.m_StationSetting[aiStation[iTr]].m_SetCmd.m_strChangeSettigSheet);

		                }
                        RealOutputData.append(dataTemp.getBytes());

                    }
				}
			}
		}
		else
		{
			if ((info.getStartTransmitInfo() != null)&&
				(! m_owner.m_PrinterTransInfo.getMustFeed()))
			{
				// Insert the Line Feed, if it's not on a new paper.
				RealOutputData.append(10);
			}
		}

		// Print data
		RealOutputData.append(OutputDataArray);

		if (info.getTransmitType() == 2)
		{
			RealOutputData.append("\u001d(H\u0006\u000000");
			RealOutputData.append(convOutIDtoProID(m_iLocalOutputID));
		}
		else if (info.getTransmitType() == 1)
		{
			RealOutputData.append("\u001dr\u0001");
		}

		// Set the timeout to wait until all the data are transmitted to the printer:
		// the transmit time per byte × the number of bytes in the data + 5000 milliseconds.
		long lTransmitTime = (long)m_iTransmitBaseTime * RealOutputData.getBytes().length + 5000L;

		// For data longer than 256 bytes, use at least 20 milliseconds per byte.
		if ((m_iTransmitBaseTime<20) && (RealOutputData.getBytes().length > 256))
		{
			lTransmitTime = 20*RealOutputData.getBytes().length + 5000L;
		}

		// Set the timeout to wait for the printing: the printing time per byte × the number of bytes
		// in the data + 20000 milliseconds.
		m_lPrinttingTime = (long)m_iPrinttingBaseTime * RealOutputData.getBytes().length + 20000L;

		// Send the data to the printer.
		try
		{
			m_owner.m_TransmitResponse.resetGSRFlag();
			m_owner.m_BaseCommPort.writeData(m_owner, 
        RealOutputData.getBytes(), 
        m_iLocalOutputID, 
        info.getFlowControl(),
        				info.getImmediate(),
						true);

			if (iCurrentStation == 4)
			{
				m_owner.m_bPrintingSlip = true;
			}
		}
		catch(Exception e){

			int[]     alError     = new int[1];
			String[] strErrorMsg = new String[1]; strErrorMsg[0] = new String();

			int iResult = m_owner.m_ErrorCheck.checkError(iCurrentStation, alError, strErrorMsg, 1);

			if (iResult != 0)
			{
				throw JposExceptionEx.getObject(iResult, alError[0], strErrorMsg[0]);
			}
			else
			{
				throw new JposException(106,1009,"The printer is offline.");
			}		
		}

		m_iLocalOutputID ++;

		// Wait for the transmission and the response.
		try
		{
			if (!waitFinishTransmit(m_iLocalOutputID - 1,lTransmitTime, (info.getFlowControl() != 0)))
			{
				if ((info.getTransmitType() == 1)&&((m_owner.m_iErrorOption&1) == 1))
				{
					checkErrorForGSR(iCurrentStation);
				}
				else
				{
					checkError(iCurrentStation);
				}
			}

			if (info.getTransmitType() == 1)
			{
				if (!waitGSRResponse(m_iLocalOutputID - 1,m_lPrinttingTime))
				{
					if ((m_owner.m_iErrorOption&1) == 1)
						checkErrorForGSR(iCurrentStation);
					else
					    checkError(iCurrentStation);
				}
			}
			else if (info.getTransmitType() == 2){
				if (waitresponse)
				{
					if (!waitResponseID(m_iLocalOutputID - 1,m_lPrinttingTime))
					{
						// Check the printing error.
						checkError(iCurrentStation);
					}
				}
			}

		}
		catch(JposException e)
		{
			m_bMustSendRotate180 = true;
			m_bInit = true;
			throw e;
		}

		// Clear the flags after the data has been sent.
		if (info.getFlowControl() != 0)
		{
			m_bInit = false;

			if ((iCurrentStation > 0) && 
				(astTransmitInfo != null))
			{
				m_bMustSendRotate180 = false;
			}

			m_bPowerOff = false;
		}
		// Update the transmit information.
		if ((iCurrentStation > 0) && (info.getEndTransmitInfo() != null))
		{
			for (int iTr = 0;iTr < iNumStation; iTr++)
			{
				info.getEndTransmitInfo()[iTr].setMustFeed(info.getHome());

				// Store the transmit information.
				m_owner.setTransmitInfo(aiStation[iTr], info.getEndTransmitInfo()[iTr]);

			}
		}
		else
		{

			if (info.getHome())
			{
				m_owner.m_PrinterTransInfo.resetCursorPosition();
			}
		}


		// Set the current station.
		if (iCurrentStation > 0)
		{
			if (iNumStation == 1)
			{
				m_owner.m_iCurrentStation = iCurrentStation;
			}
			else
			{
				m_owner.m_iCurrentStation = 1;

			}
			if (bChengeStation)
			{
				m_owner.m_PrinterTransInfo.resetCursorPosition(iChengeStationNumber);
			}
		}

		if (iCurrentStation == 4)
		{
			if (waitresponse)
			{
				m_owner.m_bPrintingSlip = false;
			}
		}

		return m_iLocalOutputID - 1;
	}

	/**
	 * Converts the Output ID to Product ID.
	 * @param iID Output ID.
	 * @return Returns the Product ID.
	 */
	private byte[] convOutIDtoProID(int iID)
	{
		byte[] arrID = {' ',' ',' ',' '};
		int i3 =(iID % 95);  
		int i2 =(iID / 95) %  95;
		int i1 =(iID / 9025) %  95;
		int i0 =(iID / 857375) %  95;

		arrID[3] += i3;
		arrID[2] += i2;
		arrID[1] += i1;
		arrID[0] += i0;
		return arrID;
	}

	/**
	 * Wait until the data is transmitted to the printer.
	 * @param OutputID output ID.
	 * @param lTimeout timeout value.
	 * @param immediate transmit flag.
	 * @return Returns true if data is transmitted.
	 * @return Returns false if data is not transmitted, and if an error occurs.
	 */
	public boolean waitFinishTransmit(int OutputID, long lTimeout,boolean immediate)
	{

		m_iTransmitStatus = 0;

		int[] aID = new int[1];
		aID[0] = OutputID;

		while((m_iTransmitStatus = m_owner.m_TransmitResponse.waitFinishTransmit(aID, lTimeout)) != 0)
		{
			if (m_iTransmitStatus == 1)
			{
				break;
			}
			else if ((m_iTransmitStatus == 5)&&(m_owner.getPortType() == 2))
			{
				break;
			}
			else if (immediate)
			{
				break;
			}
		}

		if (m_iTransmitStatus != 0)
		{
			return false;
		}
		else
		{
			return true;
		}

		
	}

	/**
	 * Waits for getting the response to the + GSR command for the print data. 
	 * @param OutputID output ID.
	 * @param lTimeout timeout value.
	 * @return Returns true if the response is receibed.
	 * @return Returns false if the response is not receibed.
	 */
	public boolean waitGSRResponse(int OutputID, long lTimeout)
	{
		int iFeedingErrorVersion = 0;

		int[] aID = new int[1];
		aID[0] = OutputID;

		int iStatus = m_owner.m_TransmitResponse.waitGSRResponse(aID,lTimeout);

		if (iStatus == 3)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Waits for getting the response to the XML command for the print data. 
	 * @param OutputID output ID.
	 * @param lTimeout timeout value.
	 * @return Returns true if the response is received.
	 * @return Returns false if the response is not receibed.
	 */
	public boolean waitResponseID(int OutputID, long lTimeout)
	{
		int iFeedingErrorVersion = 0;

		int[] aID = new int[1];
		aID[0] = OutputID;

		int iStatus = m_owner.m_TransmitResponse.waitResponseID(aID,lTimeout);

		if (iStatus == 3)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * checks the error. 
	 * @param iCurrentStation current station.
	 * @return None
	 */
	private void checkError(int iCurrentStation) throws JposException{


		int[]     alError     = new int[1];
		String[] strErrorMsg = new String[1]; strErrorMsg[0] = new String();

		int iResult = m_owner.m_ErrorCheck.checkError(iCurrentStation,alError, strErrorMsg, 1);

		if (iResult != 0)
		{
			// Process the paper feeding error.
			if ((iResult == 108)&&
				(alError[0]== 0)&&
				(strErrorMsg[0].indexOf("feeding paper") != -1))
			{
				// Return a timeout as a printing error.
				throw JposExceptionEx.getObject(106,1010,"Operation could not be completed within the timeout period.");
			}
			else
			{
				throw JposExceptionEx.getObject(iResult, alError[0], strErrorMsg[0]);
			}
		}
		else
		{
			// Return a timeout as a printing error.
			throw JposExceptionEx.getObject(106,1010,"Operation could not be completed within the timeout period.");
		}
	}

	/**
	 * check error for gsr command. 
	 * @param iCurrentStation current station.
	 * @return None
	 */	
	private void checkErrorForGSR(int iCurrentStation) throws JposException{

		int[]     alError     = new int[1];
		String[] strErrorMsg = new String[1]; strErrorMsg[0] = new String();

		int iResult = m_owner.m_ErrorCheck.checkError(iCurrentStation,alError, strErrorMsg, 1);
		if (iResult != 0)
		{
			// Only these extended errors are reported as they are.
			if ((alError[0] == 5001)||
				(alError[0] == 5002)||
				(alError[0] == 5003)||
				(alError[0] == 5006))
			{
				throw JposExceptionEx.getObject(iResult, alError[0], strErrorMsg[0]);
			}
			else
			{
				// Return a timeout as a printing error.
				throw JposExceptionEx.getObject(106,1010,"Operation could not be completed within the timeout period.");
			}

		}
		else
		{
			// Return a timeout as a printing error.
			throw JposExceptionEx.getObject(106,1010,"Operation could not be completed within the timeout period.");
		}	
	}
}
