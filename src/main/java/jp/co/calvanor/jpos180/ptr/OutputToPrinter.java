package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

//------------------------------------------------------------------------------
//
//! @brief <b>Class of printing control</b>
//!
//! @note &nbsp;<b>Class function</b><br>
//!		Class for printing control
//!
//------------------------------------------------------------------------------
public class OutputToPrinter
{

	//------------------------------------------------------------------------------
	// Variable && Object definition
	//------------------------------------------------------------------------------
	
		private int m_iPrintStation = 2;

	//! BasePrinterService class Instance
	private BasePrinterService m_owner = null;
	
	//! Whether Init Device
	private boolean m_bInit = false;
	
	//! Whether Send Rotate180 Command.
	private boolean m_bMustSendRotate180 = false;
	
	//! Whether Power Off status.
	private boolean m_bPowerOff = false;
	
	//! Output ID
	private int m_iLocalOutputID = 0;
	
	//! Transmit Time per 1byte by ms
	private int m_iTransmitBaseTime = 1;

	private int m_iTransmitStatus = 0;
	
	//! Printting Time per 1byte by ms
	private int m_iPrinttingBaseTime = 20;
	
	private long m_lPrinttingTime = 20;
	
	//! Base Time for each Baudrate
	private int[] m_BaseTime = { 67, 34, 17, 9, 5, 3, 2, 1, 1, 1, 1, 1 };	// ms per byte at BaudRate index 0..11 (150 to 115200 bps)
	
	//! Specify whether need EjectSlip
	protected boolean m_bSlipNeedFeed = false;

    
    
	//------------------------------------------------------------------------------
	//
	//	Method definition (Public)
	//
	//------------------------------------------------------------------------------
	
	//------------------------------------------------------------------------------
	//
	//! @brief Initialize method
	//! @param BasePrinterService owner class instance
	//
	//------------------------------------------------------------------------------
	public void init(BasePrinterService owner)
	{
		m_owner = owner;
		
		m_bInit = false;
		
		// Output ID
		m_iLocalOutputID = 2;
		
		if (m_owner.m_iBaudRate > 0 && m_owner.m_iBaudRate < 12)
		{
			m_iTransmitBaseTime = m_BaseTime[m_owner.m_iBaudRate];
		}
		
	}
	
	//------------------------------------------------------------------------------
	//
	//! @brief	Initialize Printer Setting
	//
	//------------------------------------------------------------------------------
	public void initializePrinter()
	{
		m_bInit = true;
	}
	
	//------------------------------------------------------------------------------
	//
	//! @brief	Set Power Off Status
	//
	//------------------------------------------------------------------------------
	public void setPowerOff()
	{
		m_bPowerOff = true;
	}
	
	//------------------------------------------------------------------------------
	//
	//! @brief	Set SlipNeedFeed
	//
	//------------------------------------------------------------------------------
	public void setSlipNeedFeed(boolean bVal)
	{
		m_bSlipNeedFeed = bVal;
	}
	
	//------------------------------------------------------------------------------
	//
	//! @brief	get Timeout
	//
	//------------------------------------------------------------------------------
	public long getTimeout()
	{
		return m_lPrinttingTime;
	}
	
	//------------------------------------------------------------------------------
	//
	//! @brief Output method to printer
	//! @param outputInfo for Output Data, br whether to wait for the response ID
	//! @retval Output ID
	//
	//------------------------------------------------------------------------------
	public synchronized int output(OutputInfo outputInfo, boolean br, int iWait) throws JposException
	{
		// check device status after Error
		if (outputInfo.getFlowControl() != 0 || m_owner.m_bPowerOff)
		{
			int piErrCode[] = new int[1];
			String pstrErrCode[] = {new String()};
			int piExtErrCode = m_owner.m_ErrorCheck.checkError(outputInfo.getStation(), piErrCode, pstrErrCode, 1);
			if (piExtErrCode != 0)
			{
				throw JposExceptionEx.getObject(piExtErrCode, piErrCode[0], pstrErrCode[0]);
			}
		}

		// Check Slip Status
		if (outputInfo.getStation() != 0 &&
				((m_owner.m_iCurrentStation == 4 && outputInfo.getStation() != 4)||
				 (m_owner.m_iCurrentStation != 4 && outputInfo.getStation() == 4)))
		{
			throw JposExceptionEx.getObject(106);
		}
		
		ByteArray transmitData = new ByteArray();
		
		if (outputInfo.getSelectDevice())
		{
			transmitData.append("\u001b=\u0001");
		}
		
		if (m_bInit && (outputInfo.getFlowControl() != 0))
		{
			transmitData.append(m_owner.m_PrinterSetting.getCurrentSettingCommand(false));
			m_bMustSendRotate180 = true;
		}
		else if (m_bPowerOff)
		{
			m_bMustSendRotate180 = true;
		}
		
		if (m_bSlipNeedFeed && outputInfo.getStation() == 4)
		{
			String strFeed = m_owner.m_StationSetting[2].m_SetCmd.m_strFeedToStartLine;
			if (strFeed != null)
			{
				m_owner.m_bEjectingSlip = true;
				transmitData.append(strFeed);
			}
		}
		
		int iStation = outputInfo.getStation();
		int[] iStationType = null;
		TransmitInfo[] pStartTransInfo = outputInfo.getStartTransmitInfo();
		int iStationCount = 0;
		byte[] data = outputInfo.getData();
		boolean bResetCursor = false;
		int iResetCursorStation = 0;
		
		if (iStation != 0 && pStartTransInfo != null)
		{
			boolean bFeedLine = false;
			iStationCount = pStartTransInfo.length;
			
			if (iStation == 3)
			{
				iStationType = new int[2];
				iStationType[0] = m_owner.m_PrinterSetting.getStationIndex(2);
				iStationType[1] = m_owner.m_PrinterSetting.getStationIndex(1);
				if (m_owner.m_iCurrentStation != 2)
				{
					transmitData.append(m_owner.m_StationSetting[iStationType[0]].m_SetCmd.m_strSelectSheet);
				}
				
				if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationType[0]].getMustFeed())
				{
					transmitData.append(10);
					if (m_owner.m_iStationType[iStationType[0]] == 1)
					{
						transmitData.append(m_owner.m_StationSetting[iStationType[0]].m_SetCmd.getAlignmentCommand(0));
					}
				}
				
				if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationType[1]].getMustFeed())
				{
					transmitData.append(m_owner.m_StationSetting[iStationType[1]].m_SetCmd.m_strSelectSheet);
					transmitData.append(10);
					if (m_owner.m_iStationType[iStationType[1]] == 1)
					{
						transmitData.append(m_owner.m_StationSetting[iStationType[1]].m_SetCmd.getAlignmentCommand(0));
					}
					transmitData.append(m_owner.m_StationSetting[iStationType[0]].m_SetCmd.m_strSelectSheet);
				}	
				bFeedLine = true;
			}
			else
			{
				iStationType = new int[1];
				iStationType[0] = m_owner.m_PrinterSetting.getStationIndex(outputInfo.getStation());


				if (m_owner.m_iCurrentStation != iStation)
				{
					if (iStation == 2 && m_owner.m_iCurrentStation == 1)
					{
						if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[1].getMustFeed() && !bFeedLine)
						{
							bFeedLine = true;
							transmitData.append(10);
							if (m_owner.m_iStationType[1] == 1)
							{
								transmitData.append(m_owner.m_StationSetting[1].m_SetCmd.getAlignmentCommand(0));
							}

							bResetCursor = true;
							iResetCursorStation = 1;
						}
					}
					else if (iStation == 1 && m_owner.m_iCurrentStation == 2)
					{
						if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[0].getMustFeed() && !bFeedLine)
						{
							bFeedLine = true;
							transmitData.append(10);
							if (m_owner.m_iStationType[0] == 1)
							{
								transmitData.append(m_owner.m_StationSetting[0].m_SetCmd.getAlignmentCommand(0));
							}
							bResetCursor = true;
							iResetCursorStation = 0;
						}
					}
					
					if (m_owner.m_StationSetting[iStationType[0]].m_SetCmd.m_strSelectSheet != null)
					{
						transmitData.append(m_owner.m_StationSetting[iStationType[0]].m_SetCmd.m_strSelectSheet);
					}
				}
			}
			
			for (int iCnt = 0; iCnt < iStationCount; iCnt++)
			{
				boolean bRotate180 = pStartTransInfo[iCnt].getRotate180();
				int iCharacterSet = pStartTransInfo[iCnt].getCharacterSet();
				int iFont = pStartTransInfo[iCnt].getFont();
				boolean bLetterQuality = pStartTransInfo[iCnt].getLetterQuality();
				int iLineSpace = pStartTransInfo[iCnt].getLineSpace();
				int iCharHeight = pStartTransInfo[iCnt].getCharHeight();

				// must feed needs feed
				// In case screening, feed if not already feeded
				if (pStartTransInfo[iCnt].getMustFeed() && !m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationType[iCnt]].getMustFeed() && !bFeedLine)
				{
					bFeedLine = true;
					transmitData.append(10);
					if (m_owner.m_iStationType[iStationType[iCnt]] == 1)
					{
						transmitData.append(m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.getAlignmentCommand(0));
					}
				}
				
				ByteArray setData = new ByteArray();
				
				if (bRotate180 != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationType[iCnt]].getRotate180() || m_bMustSendRotate180)
				{
					if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationType[iCnt]].getMustFeed() && !bFeedLine)
					{
						bFeedLine = true;
						transmitData.append(10);
						if (m_owner.m_iStationType[iStationType[iCnt]] == 1)
						{
							transmitData.append(m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.getAlignmentCommand(0));
						}
					}
					
					if (bRotate180)
					{
						setData.append("\u001b{\u0001");
					}
					else
					{
						setData.append("\u001b{\u0000");
					}
				}
				
				if (iCharacterSet != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationType[iCnt]].getCharacterSet())
				{
					setData.append(m_owner.m_PrinterSetting.getCharacterSetCommand());
				}
				
				if (iFont != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationType[iCnt]].getFont())
				{
					setData.append(m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.getFontCommand(iFont));
				}
				
				if (iCnt == 1 && m_owner.m_PrinterTransInfo.getSameLetterQuality())
				{
					if (bLetterQuality != pStartTransInfo[0].getLetterQuality())
					{
						setData.append(m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.getLetterQualityCommand(bLetterQuality));
					}
				}
				else
				{
					if (bLetterQuality != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationType[iCnt]].getLetterQuality())
					{
						setData.append(m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.getLetterQualityCommand(bLetterQuality));
					}
				}
				
				if (iLineSpace != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationType[iCnt]].getLineSpace())
				{
					setData.append(m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.getLineSpaceCommand(iLineSpace * m_owner.m_StationSetting[iStationType[iCnt]].getVPich()));
				}
				
				if (iCnt == 1 && m_owner.m_PrinterTransInfo.getSameLetterQuality())
				{
					if (iCharHeight != pStartTransInfo[0].getCharHeight())
					{
						setData.append(m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.getCharHeightCommand(iCharHeight));
					}
				}
				else
				{
					if (iCharHeight != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationType[iCnt]].getCharHeight())
					{
						setData.append(m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.getCharHeightCommand(iCharHeight));
					}
				}
				
				if (setData.getBytes().length != 0)
				{
					if (iCnt == 1)
					{
						if (m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.m_strChangeSettigSheet != null)
						{
							setData.insert(0, m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.m_strChangeSettigSheet);
						}
						
						ByteArray byteArray = new ByteArray(data);
						int index = byteArray.indexOf(new ByteArray("\u001bc0\u0001"));
						if (index != -1)
						{
							byteArray.insert(index, setData);
						}
						data = byteArray.getBytes();
						
					}
					else
					{
						if (m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.m_strChangeSettigSheet != null)
						{
							transmitData.append(m_owner.m_StationSetting[iStationType[iCnt]].m_SetCmd.m_strChangeSettigSheet);
						}
						transmitData.append(setData.getBytes());
					}
				}
			}
		}
		else if (outputInfo.getStartTransmitInfo() != null && !m_owner.m_PrinterTransInfo.getMustFeed())
		{
			
			transmitData.append(10);
		}
		
		transmitData.append(data);
		
		if (outputInfo.getTransmitType() == 2)
		{
			transmitData.append("\u001d(H\u0006\u000000");
			transmitData.append(convOutIDtoProID(m_iLocalOutputID));
		}
		else if (outputInfo.getTransmitType() == 1)
		{
			transmitData.append("\u001dr\u0001");
		}
		
		long lTimeout = (long) m_iTransmitBaseTime * transmitData.getBytes().length + 5000L;
		if (m_iTransmitBaseTime < 20 && transmitData.getBytes().length > 256)
		{
			lTimeout = 20L * transmitData.getBytes().length + 5000L;
		}
		
		m_lPrinttingTime = (long) m_iPrinttingBaseTime * transmitData.getBytes().length + 20000L;
		
		// issue the writing Instruction
		try
		{
			m_owner.m_TransmitResponse.resetGSRFlag();
			m_owner.m_BaseCommPort.writeData(m_owner, transmitData.getBytes(), m_iLocalOutputID, outputInfo.getFlowControl(), outputInfo.getImmediate(), true);
			if (iStation == 4)
			{
				m_owner.m_bPrintingSlip = true;
			}
		}
		catch (Exception ex)
		{
			if (m_bSlipNeedFeed && outputInfo.getStation() == 4)
			{
				String strFeed = m_owner.m_StationSetting[2].m_SetCmd.m_strFeedToStartLine;
				if (strFeed != null)
				{
					m_owner.m_bEjectingSlip = false;
				}
			}
			
			// check device status after Error
			int piErrCode[] = new int[1];
			String pstrErrCode[] = {new String()};
			int piExtErrCode = m_owner.m_ErrorCheck.checkError(iStation, piErrCode, pstrErrCode, 1);
			if (piExtErrCode != 0)
			{
				throw JposExceptionEx.getObject(piExtErrCode, piErrCode[0], pstrErrCode[0]);
			}
			else
			{
				throw new JposException(106, 1009, "The printer is offline.");
			}
		}
		
		
		// Output ID have been inclementable for the net time
		m_iLocalOutputID++;
		
		// Wait Finish Data Transmission 
		try
		{
			if (!waitFinishTransmit(m_iLocalOutputID - 1, lTimeout, outputInfo.getFlowControl() != 0))
			{
				if (outputInfo.getTransmitType() == 1 && (m_owner.m_iErrorOption & 1) == 1)
				{
					checkErrorForGSR(iStation);
				}
				else
				{
					checkError(iStation);
				}
			}
			
			if (outputInfo.getTransmitType() == 1)
			{
				if (!waitGSRResponse(m_iLocalOutputID - 1, m_lPrinttingTime))
				{
					if ((m_owner.m_iErrorOption & 1) == 1)
					{
						checkErrorForGSR(iStation);
					}
					else
					{
						checkError(iStation);
					}
				}
			}
			else if (outputInfo.getTransmitType() == 2 && br)
			{
				if (!waitResponseID(m_iLocalOutputID - 1, m_lPrinttingTime))
				{
					checkError(iStation);
				}
			}
		}
		catch (JposException ex)
		{
			// resetInfo
			if (outputInfo.getTransmitType() != 2)
			{
				m_bMustSendRotate180 = true;
				m_bInit = true;
			}
			
			throw ex;
		}
		finally
		{
			if (outputInfo.getStation() == 4 && m_owner.m_StationSetting[2].m_SetCmd.m_strFeedToStartLine != null)
			{
				m_bSlipNeedFeed = false;
				m_owner.m_bEjectingSlip = false;
			}
		}
		
		if (outputInfo.getFlowControl() != 0)
		{
			m_bInit = false;
		
			if (iStation != 0 && pStartTransInfo != null)
			{
				m_bMustSendRotate180 = false;
			}
			
			m_bPowerOff = false;
		}
		
		if (iStation != 0 && outputInfo.getEndTransmitInfo() != null)
		{
			for (int iCnt = 0; iCnt < iStationCount; iCnt++)
			{
				outputInfo.getEndTransmitInfo()[iCnt].setMustFeed(outputInfo.getHome());
				m_owner.setTransmitInfo(iStationType[iCnt], outputInfo.getEndTransmitInfo()[iCnt]);
			}		
		}
		else if (outputInfo.getHome())
		{
			m_owner.m_PrinterTransInfo.resetCursorPosition();	
		}
		
		if (iStation != 0)
		{
			if (iStationCount == 1)
			{
				m_owner.m_iCurrentStation = iStation;
			}
			else
			{
				m_owner.m_iCurrentStation = 1;
			}
			
			if (bResetCursor)
			{
				m_owner.m_PrinterTransInfo.resetCursorPosition(iResetCursorStation);
			}
		}
		
		if (iStation == 4 && br)
		{
			m_owner.m_bPrintingSlip = false;
		}
		
		return m_iLocalOutputID - 1;
	}
	
	//------------------------------------------------------------------------------
	//
	//! @brief Convert Output ID To proID
	//! @param Output ID
	//! @retval character string
	//
	//------------------------------------------------------------------------------
	private byte[] convOutIDtoProID(int iOutputID)
	{
		byte pstrProID[] = {' ', ' ', ' ', ' '};
		int quotient;
		
		// 5? <- 4th
		quotient = iOutputID;
		int id_5 = quotient % 95;
		
		// 4? <- 3rd
		quotient = iOutputID / 95;
		int id_4 = quotient % 95;
		
		// 3? <- 2nd
		quotient = iOutputID / (95 * 95);
		int id_3 = quotient % 95;
		
		// 2? <- 1st
		quotient = iOutputID / (95 * 95 * 95);
		int id_2 = quotient % 95;
		
		pstrProID[3] += id_5;
		pstrProID[2] += id_4;
		pstrProID[1] += id_3;
		pstrProID[0] += id_2;
		
		return pstrProID;
	}
	

	//------------------------------------------------------------------------------
	//
	//! @brief Wait Finish Data Transmission 
	//! @param Output ID, Data Transmission TimeOut Time, whether not to retry
	//! @retval true if the transmission finished successfully
	//
	//------------------------------------------------------------------------------
	public boolean waitFinishTransmit(int iOutputID, long lTimeout, boolean bNoWait)
	{
		m_iTransmitStatus = 0;

		int[] outID = new int[]{iOutputID};
		
		
		do
		{
			m_iTransmitStatus = m_owner.m_TransmitResponse.waitFinishTransmit(outID, lTimeout);
		} while (m_iTransmitStatus != 0 && m_iTransmitStatus != 1 && !(m_iTransmitStatus == 5 && m_owner.getPortType() == 2) && !bNoWait);
		
		if (m_iTransmitStatus == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	//------------------------------------------------------------------------------
	//
	//! @brief Wait GSR Response
	//! @param Output ID, Data Transmission TimeOut Time
	//! @retval true if the response was received
	//
	//------------------------------------------------------------------------------
	public boolean waitGSRResponse(int iOutputID, long lTimeout)
	{
		boolean bRet = true;
		int transmitStatus = 0;
		
		int[] outID = new int[]{iOutputID};
		
		if (m_owner.m_TransmitResponse.waitGSRResponse(outID, lTimeout) == 3)
		{
			bRet = true;
		}
		else
		{
			bRet = false;
		}
		
		return bRet;
	}

	//------------------------------------------------------------------------------
	//
	//! @brief Wait ResponseID
	//! @param Output ID, Data Transmission TimeOut Time
	//! @retval true if the response was received
	//
	//------------------------------------------------------------------------------
	public boolean waitResponseID(int iOutputID, long lTimeout)
	{
		boolean bRet = true;
		int transmitStatus = 0;
		
		int[] outID = new int[]{iOutputID};
		
		if (m_owner.m_TransmitResponse.waitResponseID(outID, lTimeout) == 3)
		{
			bRet = true;
		}
		else
		{
			bRet = false;
		}
		
		return bRet;
	}
	
	//------------------------------------------------------------------------------
	//
	//	Method definition (Private)
	//
	//------------------------------------------------------------------------------

		//------------------------------------------------------------------------------
	//
	//! @brief Check error
	//! @param station - station ID
	//! @retval <none>
	//
	//------------------------------------------------------------------------------
	private void checkError(int station) throws JposException
	{
		int piErrCode[] = new int[1];
		String pstrErrCode[] = {new String()};
		int piExtErrCode = m_owner.m_ErrorCheck.checkError(station, piErrCode, pstrErrCode, 1);
		if (piExtErrCode != 0)
		{
			if (piExtErrCode == 108 && piErrCode[0] == 0 && pstrErrCode[0].indexOf("feeding paper") != -1)
			{
				throw JposExceptionEx.getObject(106, 1010, "Operation could not be completed within the timeout period.");
			}
			throw JposExceptionEx.getObject(piExtErrCode, piErrCode[0], pstrErrCode[0]);
		}
		else
		{
			throw JposExceptionEx.getObject(106, 1010, "Operation could not be completed within the timeout period.");
		}
	}

	//------------------------------------------------------------------------------
	//
	//! @brief Check error
	//! @param iStation - station ID
	//! @retval <none>
	//
	//------------------------------------------------------------------------------
	private void checkErrorForGSR(int station) throws JposException
	{
		int piErrCode[] = new int[1];
		String pstrErrCode[] = {new String()};
		int piExtErrCode = m_owner.m_ErrorCheck.checkError(station, piErrCode, pstrErrCode, 1);
		if (piExtErrCode != 0)
		{
			if (piErrCode[0] == 5001 || piErrCode[0] == 5002 || piErrCode[0] == 5003 || piErrCode[0] == 5006)
			{
				throw JposExceptionEx.getObject(piExtErrCode, piErrCode[0], pstrErrCode[0]);
			}
			else
			{
				throw JposExceptionEx.getObject(106, 1010, "Operation could not be completed within the timeout period.");
			}
		}
		else
		{
			throw JposExceptionEx.getObject(106, 1010, "Operation could not be completed within the timeout period.");
		}
	}
}
