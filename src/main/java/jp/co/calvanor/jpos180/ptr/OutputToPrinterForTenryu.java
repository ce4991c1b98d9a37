package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.StationSettingForTenryu;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class OutputToPrinterForTenryu extends OutputToPrinter {

	private int m_iPrintStation = 2;

	private BasePrinterService m_owner = null;

	private boolean m_bInit = false;
	private boolean m_bMustSendRotate180 = false;
	private boolean m_bPowerOff = false;

	private int m_iLocalOutputID = 0;

	private int m_iTransmitBaseTime = 1;

	private int m_iTransmitStatus = 0;

	private int m_iPrinttingBaseTime = 20;
	private long m_lPrinttingTime = 20L;

	private int[] m_BaseTime = { 67, 34, 17, 9, 5, 3, 2, 1, 1, 1, 1, 1 };	// ms per byte at BaudRate index 0..11 (150 to 115200 bps)

	public void init(BasePrinterService owner) {
		m_owner = owner;
		m_bInit = false;

		m_iLocalOutputID = 2;

		if (m_owner.m_iBaudRate > 0 && m_owner.m_iBaudRate < 12) {
			m_iTransmitBaseTime = m_BaseTime[m_owner.m_iBaudRate];
		}
	}

	public void initializePrinter() {
		m_bInit = true;
	}

	public void setPowerOff() {
		m_bPowerOff = true;
	}

	public long getTimeout() {
		return m_lPrinttingTime;
	}

	public synchronized int output(OutputInfo outputData, boolean waitRespons,
			int controlFeed) throws JposException {

		int station = 0;
		int errCode[] = new int[1];
		String errMessage[] = new String[] { new String() };
		int setforStation[] = null;

		ByteArray sendCommand = new ByteArray();

		byte outbuff[] = null;

		int check = 0;
		int iChangeStation = 0;
		boolean restoreflag = false;

		TransmitInfo[] arrTransmit;
		int transmitInfoLength = 0;

		int pageModeColor = 0;
		int pageModeOffset = 0;
		int pageModeWidth = 0;
		int lineWidth = 0;

		// Check printer status before output
		if (outputData.getFlowControl() != 0
				|| m_owner.m_bPowerOff) {
			errCode = new int[1];
			errMessage = new String[] { new String() };

			check = m_owner.m_ErrorCheck.checkError(outputData.getStation(),
					errCode, errMessage, 1);
			if (check != 0) {
				throw JposExceptionEx.getObject(check, errCode[0],
						errMessage[0]);
			}
		}

		if (outputData.getStation() > 0
				&& ((m_owner.m_iCurrentStation == 4 && outputData
						.getStation() != 4) || (m_owner.m_iCurrentStation != 4 && outputData
						.getStation() == 4))) {
			throw JposExceptionEx.getObject(106);
		}

		if (outputData.getSelectDevice()) {
			sendCommand.append("\u001b=\u0001");
		}

		int PageModeFirst = 0;

		if (m_bInit && outputData.getFlowControl() != 0) {
			sendCommand.append(m_owner.m_PrinterSetting.getCurrentSettingCommand(false));
			m_bMustSendRotate180 = true;

			pageModeColor = ((StationSettingForTenryu) m_owner.m_StationSetting[0])
				.getPageModeColor();
			pageModeOffset = ((StationSettingForTenryu) m_owner.m_StationSetting[0])
				.getPageModeOffset();
			lineWidth = m_owner.m_StationSetting[0]
				.getLineWidth();
			pageModeWidth = m_owner.m_StationSetting[0]
				.getPageModeWidth();

			sendCommand.append("");

			sendCommand.append(lineWidth % 256);
			sendCommand.append(lineWidth / 256);
			sendCommand.append(pageModeWidth % 256);
			sendCommand.append(pageModeWidth / 256);
			sendCommand.append(pageModeOffset % 256);
			sendCommand.append(pageModeOffset / 256);
			sendCommand.append(pageModeColor);
			PageModeFirst = 1;

		} else if (m_bPowerOff) {
			m_bMustSendRotate180 = true;
		}

		if (m_bSlipNeedFeed
				&& outputData.getStation() == 4) {
			m_owner.m_bEjectingSlip = true;
		}

		station = outputData.getStation();
		setforStation = null;
		arrTransmit = outputData.getStartTransmitInfo();

		transmitInfoLength = 0;
		outbuff = outputData.getData();
		boolean first_section = false;

		if (station > 0 && arrTransmit != null) {
			transmitInfoLength = arrTransmit.length;
			if (station == 3){
				setforStation = new int[2];
				setforStation[0] = m_owner.m_PrinterSetting
						.getStationIndex(2);
				setforStation[1] = m_owner.m_PrinterSetting
						.getStationIndex(1);

				if (m_owner.m_iCurrentStation != 2) {
					sendCommand
							.append(m_owner.m_StationSetting[setforStation[0]].m_SetCmd.m_strSelectSheet);
				}

				// LF
				if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[setforStation[0]]
						.getMustFeed()) {
					sendCommand.append(10);
					if(m_owner.m_iStationType[setforStation[0]] == 1){
						sendCommand.append(
							m_owner.m_StationSetting[setforStation[0]].m_SetCmd.getAlignmentCommand(0));
					}
				}

				if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[setforStation[1]]
						.getMustFeed()) {
					sendCommand.append(
						m_owner.m_StationSetting[setforStation[1]].m_SetCmd.m_strSelectSheet);
					sendCommand.append(10);
					if(m_owner.m_iStationType[setforStation[1]] == 1){
						sendCommand.append(
							m_owner.m_StationSetting[setforStation[1]].m_SetCmd.getAlignmentCommand(0));
					}
					sendCommand.append(
							m_owner.m_StationSetting[setforStation[0]].m_SetCmd.m_strSelectSheet);
				}

				first_section = true;
			}else{
				setforStation = new int[1];
				setforStation[0] = m_owner.m_PrinterSetting.getStationIndex(outputData.getStation());

				if(m_owner.m_iCurrentStation != station){
					if(station == 2 && m_owner.m_iCurrentStation == 1){
						if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[1]
								.getMustFeed() && first_section == false) {
							// LF
							first_section = true;
							sendCommand.append(10);
							if(m_owner.m_iStationType[1] == 1){
								sendCommand.append(
									m_owner.m_StationSetting[1].m_SetCmd.getAlignmentCommand(0));
							}

							restoreflag = true;
							iChangeStation = m_owner.m_iCurrentStation;
						}
									
					}else if(station == 1 && m_owner.m_iCurrentStation == 2){
						if (!m_owner.m_PrinterTransInfo.m_TransmitInfo[0]
								.getMustFeed() && first_section == false) {
							// LF
							first_section = true;
							sendCommand.append(10);
							if(m_owner.m_iStationType[0] == 1){
								sendCommand.append(
									m_owner.m_StationSetting[0].m_SetCmd.getAlignmentCommand(0));
							}

							restoreflag = true;
							iChangeStation = 0;
						}

					}
					if (m_owner.m_StationSetting[setforStation[0]].m_SetCmd.m_strSelectSheet != null) {
						sendCommand.append(
							m_owner.m_StationSetting[setforStation[0]].m_SetCmd.m_strSelectSheet);
					}

					if(PageModeFirst == 0){
						pageModeColor = ((StationSettingForTenryu) m_owner.m_StationSetting[setforStation[0]])
							.getPageModeColor();
						pageModeOffset = ((StationSettingForTenryu) m_owner.m_StationSetting[setforStation[0]])
							.getPageModeOffset();
						lineWidth = m_owner.m_StationSetting[setforStation[0]]
							.getLineWidth();
						pageModeWidth = m_owner.m_StationSetting[setforStation[0]]
							.getPageModeWidth();

						sendCommand.append("");

						sendCommand.append(lineWidth % 256);
						sendCommand.append(lineWidth / 256);
						sendCommand.append(pageModeWidth % 256);
						sendCommand.append(pageModeWidth / 256);
						sendCommand.append(pageModeOffset % 256);
						sendCommand.append(pageModeOffset / 256);
						sendCommand.append(pageModeColor);
						PageModeFirst = 1;
					}
				}

				if(arrTransmit[0].getMustFeed() && PageModeFirst == 0){
					pageModeColor = ((StationSettingForTenryu) m_owner.m_StationSetting[setforStation[0]])
						.getPageModeColor();
					pageModeOffset = ((StationSettingForTenryu) m_owner.m_StationSetting[setforStation[0]])
						.getPageModeOffset();
					lineWidth = m_owner.m_StationSetting[setforStation[0]]
						.getLineWidth();
					pageModeWidth = m_owner.m_StationSetting[setforStation[0]]
						.getPageModeWidth();

					sendCommand.append("");

					sendCommand.append(lineWidth % 256);
					sendCommand.append(lineWidth / 256);
					sendCommand.append(pageModeWidth % 256);
					sendCommand.append(pageModeWidth / 256);
					sendCommand.append(pageModeOffset % 256);
					sendCommand.append(pageModeOffset / 256);
					sendCommand.append(pageModeColor);
					PageModeFirst = 1;
				}
			}


			for (int iHasTransmitInfo = 0; iHasTransmitInfo < transmitInfoLength; iHasTransmitInfo++){
				boolean rotate180 = arrTransmit[iHasTransmitInfo].getRotate180();
				int characterset = arrTransmit[iHasTransmitInfo].getCharacterSet();
				int font = arrTransmit[iHasTransmitInfo].getFont();
				boolean letterqu = arrTransmit[iHasTransmitInfo].getLetterQuality();
				int linespace = arrTransmit[iHasTransmitInfo].getLineSpace();
				int charheight = arrTransmit[iHasTransmitInfo].getCharHeight();

				if (arrTransmit[iHasTransmitInfo].getMustFeed() && !m_owner.m_PrinterTransInfo.m_TransmitInfo[setforStation[iHasTransmitInfo]].getMustFeed() && !first_section){
					// LF
					first_section = true;
					sendCommand.append(10);
					if(m_owner.m_iStationType[setforStation[iHasTransmitInfo]] == 1){
						sendCommand.append(
							m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.getAlignmentCommand(0));
					}
				}
				ByteArray sendCommandUse = new ByteArray();

				if (rotate180 != m_owner.m_PrinterTransInfo.m_TransmitInfo[setforStation[iHasTransmitInfo]].getRotate180()
						|| m_bMustSendRotate180){
					if(!m_owner.m_PrinterTransInfo.m_TransmitInfo[setforStation[iHasTransmitInfo]].getMustFeed() && !first_section){
						first_section = true;
						sendCommand.append(10);
						if(m_owner.m_iStationType[setforStation[iHasTransmitInfo]] == 1){
							sendCommand.append(
								m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.getAlignmentCommand(0));
						}
					}

					if (rotate180) {
						sendCommandUse.append("\u001b{\u0001");
					} else {
						sendCommandUse.append("\u001b{\u0000");
					}
				}

				//SET character COMMAND
				if (characterset != m_owner.m_PrinterTransInfo.m_TransmitInfo[setforStation[iHasTransmitInfo]].getCharacterSet()) {
					sendCommandUse.append(m_owner.m_PrinterSetting.getCharacterSetCommand());
				}

				//SET Font COMMAND
				if (font != m_owner.m_PrinterTransInfo.m_TransmitInfo[setforStation[iHasTransmitInfo]].getFont()) {
					sendCommandUse.append(
						m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.getFontCommand(font));
				}

				//SET LetterQuality command
				if(iHasTransmitInfo == 1 && m_owner.m_PrinterTransInfo.getSameLetterQuality()){
					if(letterqu != arrTransmit[0].getLetterQuality()){
						sendCommandUse.append(
							m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.getLetterQualityCommand(letterqu));
					}
				}else{
					if(letterqu != m_owner.m_PrinterTransInfo.m_TransmitInfo[setforStation[iHasTransmitInfo]].getLetterQuality()){
						sendCommandUse.append(
							m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.getLetterQualityCommand(letterqu));
					}
				}

				//SET LineSpace
				if (linespace != m_owner.m_PrinterTransInfo.m_TransmitInfo[setforStation[iHasTransmitInfo]].getLineSpace()) {
					sendCommandUse.append(
						m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.getLineSpaceCommand(linespace*m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].getVPich()));
				}

				//SET CharHeight
				if(iHasTransmitInfo == 1 && m_owner.m_PrinterTransInfo.getSameLetterQuality()){
					if(charheight != arrTransmit[0].getCharHeight()){
						sendCommandUse.append(
							m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.getCharHeightCommand(charheight));
					}
				}else{
					if (charheight != m_owner.m_PrinterTransInfo.m_TransmitInfo[setforStation[iHasTransmitInfo]].getCharHeight()) {
						sendCommandUse.append(
							m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.getCharHeightCommand(charheight));
					}
				}

				if(sendCommandUse.getBytes().length != 0){
					if(iHasTransmitInfo == 1){
						if (m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.m_strChangeSettigSheet != null) {
							sendCommandUse.insert(0,
								m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.m_strChangeSettigSheet);
						}
						// The second station's settings go into the data at the station change point
						ByteArray outbuffUse = new ByteArray(outbuff);
						int change= outbuffUse.indexOf(new ByteArray("\u001bc0\u0001"));
						if(change != -1){
							outbuffUse.insert(change,
								sendCommandUse);
						}

						outbuff = outbuffUse.getBytes();
					}else{
						if (m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.m_strChangeSettigSheet != null) {
							sendCommand.append(
								m_owner.m_StationSetting[setforStation[iHasTransmitInfo]].m_SetCmd.m_strChangeSettigSheet);
						}

						sendCommand.append(sendCommandUse.getBytes());
					}
				}

			}

		} else {
			if (outputData.getStartTransmitInfo() != null){
				if(!m_owner.m_PrinterTransInfo.getMustFeed()){
					sendCommand.append(10);
				}
			}
		}

		sendCommand.append(outbuff);

		if (outputData.getTransmitType() == 2) {
			sendCommand.append("\u001d(H\u0006\u000000");
			sendCommand.append(convOutIDtoProID(m_iLocalOutputID));
		} else if (outputData.getTransmitType() == 1) {
			sendCommand.append("\u001dr\u0001");
		}

		long ltransTimeout = (long) m_iTransmitBaseTime * sendCommand.getBytes().length
				+ 5000L;
		if (m_iTransmitBaseTime < 20) {
			if (sendCommand.getBytes().length > 256) {
				ltransTimeout = 20L
						* sendCommand.getBytes().length
						+ 5000L;
			}
		}
		m_lPrinttingTime = (long) m_iPrinttingBaseTime * sendCommand.getBytes().length + 20000L;

		try {
			m_owner.m_TransmitResponse.resetGSRFlag();
			m_owner.m_BaseCommPort.writeData(m_owner, sendCommand
					.getBytes(), m_iLocalOutputID, outputData
					.getFlowControl(),
					outputData.getImmediate(), true);

			if (station == 4) {
				m_owner.m_bPrintingSlip = true;
			}
		} catch (Exception e) {
			if (outputData.getStation() == 4) {
				m_owner.m_bEjectingSlip = false;
			}
			errCode = new int[1];
			errMessage = new String[] { new String() };
			check = m_owner.m_ErrorCheck.checkError(station, errCode,
					errMessage, 1);
			if (check != 0) {
				throw JposExceptionEx.getObject(check, errCode[0],
						errMessage[0]);
			} else {
				throw new JposException(106, 1009,
						"The printer is offline.");
			}
		} finally {
			if (m_bSlipNeedFeed && outputData.getStation() == 4) {
				m_bSlipNeedFeed = false;
				m_owner.m_bEjectingSlip = false;
			}
		}

		m_iLocalOutputID++;

		try {

			if (!waitFinishTransmit(m_iLocalOutputID - 1, ltransTimeout,
					outputData.getFlowControl() != 0)) {
				if (outputData.getTransmitType() == 1
						&& (m_owner.m_iErrorOption & 1) == 1) {
					checkErrorForGSR(station);
				} else {
					checkError(station);
				}
			}

			if (outputData.getTransmitType() == 1) {

				if (!waitGSRResponse(m_iLocalOutputID - 1,
						m_lPrinttingTime)) {
					if ((m_owner.m_iErrorOption & 1) == 1) {
						checkErrorForGSR(station);
					} else {
						checkError(station);
					}
				}
			} else if (outputData.getTransmitType() == 2 && waitRespons) {
				if (!waitResponseID(m_iLocalOutputID - 1, m_lPrinttingTime)) {
					checkError(station);
				}
			}
		} catch (JposException je) {
			m_bMustSendRotate180 = true;
			m_bInit = true;
			throw je;
		}

		if (outputData.getFlowControl() != 0) {
			m_bInit = false;
			if (station > 0 && arrTransmit != null) {
				m_bMustSendRotate180 = false;
			}
			m_bPowerOff = false;

		}

		if(station > 0 && outputData.getEndTransmitInfo() != null){
			for(int i=0;i<transmitInfoLength;i++){
				outputData.getEndTransmitInfo()[i].setMustFeed(outputData.getHome());
				m_owner.setTransmitInfo(setforStation[i],outputData.getEndTransmitInfo()[i]);
			}
		}else{
			if(outputData.getHome()){
				m_owner.m_PrinterTransInfo.resetCursorPosition();
			}
		}

		if(station > 0){
			if(transmitInfoLength== 1){
				m_owner.m_iCurrentStation = station;
			}else{
				m_owner.m_iCurrentStation = 1;
			}

			if(restoreflag){
				m_owner.m_PrinterTransInfo.resetCursorPosition(iChangeStation);
			}
		}

		if (station == 4 && waitRespons) {
			m_owner.m_bPrintingSlip = false;
		}

		return m_iLocalOutputID - 1;
	}

	private byte[] convOutIDtoProID(int outputID) {
		byte[] proID = new byte[] { 0x20, 0x20, 0x20, 0x20 };
		int outID1 = outputID % 95;
		int outID2 = (outputID / 95) % 95;
		int outID3 = (outputID / 9025) % 95;
		int outID4 = (outputID / 857375) % 95;
		proID[3] += outID1;
		proID[2] += outID2;
		proID[1] += outID3;
		proID[0] += outID4;
		return proID;
	}

	public boolean waitFinishTransmit(int iOutputID, long transTimeOut,
			boolean bOutNoFeed) {
		m_iTransmitStatus = 0;
		int[] iOutputIds = new int[] { iOutputID };

		// Check Transmit Result
		do {
			m_iTransmitStatus = m_owner.m_TransmitResponse
					.waitFinishTransmit(iOutputIds, transTimeOut);
		} while (m_iTransmitStatus != 0
				&& m_iTransmitStatus != 1
				&& !(m_iTransmitStatus == 5 && m_owner
						.getPortType() == 2)
				&& !bOutNoFeed);
		if (m_iTransmitStatus == 0) {
			return true;
		}
		return false;
	}

	public boolean waitGSRResponse(int iOutputID, long transTimeOut) {
		int iResponseStatus = 0;
		int[] iOutputIds = new int[] { iOutputID };

		iResponseStatus = m_owner.m_TransmitResponse.waitGSRResponse(
				iOutputIds, transTimeOut);

		if (iResponseStatus == 3) {
			return true;
		}
		return false;
	}

	public boolean waitResponseID(int iOutputID, long transTimeOut) {
		int iResponseStatus = 0;
		int[] iOutputIds = new int[] { iOutputID };

		iResponseStatus = m_owner.m_TransmitResponse.waitResponseID(
				iOutputIds, transTimeOut);

		if (iResponseStatus == 3) {
			return true;
		}
		return false;
	}

	private void checkError(int iStation) throws JposException {

		int[] errCode = new int[1];
		String[] errMessage = new String[] { new String() };
		int check = m_owner.m_ErrorCheck.checkError(iStation,
				errCode, errMessage, 1);

		if (check != 0) {
			if (check == 108
					&& errCode[0] == 0
					&& errMessage[0].indexOf("feeding paper") != -1) {
				throw JposExceptionEx.getObject(106,
						1010, "Operation could not be completed within the timeout period.");
			} else {
				throw JposExceptionEx.getObject(check, errCode[0],
						errMessage[0]);
			}
		}

		throw JposExceptionEx.getObject(106,
				1010, "Operation could not be completed within the timeout period.");
	}

	private void checkErrorForGSR(int iStation) throws JposException {

		int[] errCode = new int[1];
		String[] errMessage = new String[] { new String() };
		int check = m_owner.m_ErrorCheck.checkError(iStation,
				errCode, errMessage, 1);

		if (check != 0) {
			if (errCode[0] == 5001
					|| errCode[0] == 5002
					|| errCode[0] == 5003
					|| errCode[0] == 5006) {
				throw JposExceptionEx.getObject(check, errCode[0],
						errMessage[0]);
			} else {
				throw JposExceptionEx.getObject(106,
						1010, "Operation could not be completed within the timeout period.");
			}
		}

		throw JposExceptionEx.getObject(106,
				1010, "Operation could not be completed within the timeout period.");
	}

}
