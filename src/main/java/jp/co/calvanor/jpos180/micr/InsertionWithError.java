package jp.co.calvanor.jpos180.micr;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.micr.util.DecodeMICRData;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonMICRConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.MICRConst;

public class InsertionWithError extends Insertion implements MICRConst, EpsonMICRConst{
  public InsertionWithError(BaseMICRService micrService){
    super(micrService);

    m_CheckReadCommand.append("\u001c(f\u0008\u00000");
    m_CheckReadCommand.append((byte) -1);
    m_CheckReadCommand.append("112");
    if ((m_iErrorOption & 1) == 1){
      m_CheckReadCommand.append("0");
    }else{
      m_CheckReadCommand.append("1");
    }
    m_CheckReadCommand.append("31");
    m_CheckReadCommand.append("\u001ca0");
    m_CheckReadCommand.append(m_MICRService.m_iFSa0_param);
  }

  public synchronized void endInsertion(IComm comm) throws JposException
  {

	long lResponseTime = m_MICRService.m_lResponseTime;
	boolean bAutoDisable = m_MICRService.m_bAutoDisable;
	m_bCheckHealthMode = m_MICRService.m_bCheckHealthMode;
	m_bGotMICRData = false;
	m_bGotErrorData = false;
	m_bEndInsertion = true;
	m_iErrorType = 0;

     try{
		comm.writeData(m_MICRService, m_CheckReadCommand.getBytes(), 1);
      }catch(CommControlException e){
		m_bEndInsertion = false;
		try{
			comm.unlockWriteData(m_MICRService);
		}catch(CommControlException ex){/*NOP*/}
		m_MICRService.checkError(true);
      }

	waitForCheckData(comm,lResponseTime);

	m_bEndInsertion = false;

	if(!m_bGotMICRData || m_bGotErrorData){
		if(((m_iErrorOption &  1) != 0) && m_iErrorType != 70  ){
			m_MICRService.m_iMICRReadStage = 1000;
		}else{
			m_MICRService.m_iMICRReadStage = 1002;
		}
	}

	 if (m_bGotMICRData && !(m_bGotErrorData && m_iErrorType == 73) ){
		int iReason = 0;
  		boolean bAcceptVerify = false;

		if(m_bGotErrorData){ /*it is a read error data*/
			if (m_iErrorType == 70) {
				String rawData = getRawCheckData(m_MicrDataArray);
				DecodeMICRData decodeData = new DecodeMICRData(rawData);
				bAcceptVerify =   (((m_iErrorOption & 4) == 0)? decodeData.checkValidChars():false);
			}
			iReason = (((m_iErrorOption & 2) != 0 ) || bAcceptVerify)? 1:0 ;
		}

		if (!m_bCheckHealthMode){
			if((!m_bGotErrorData
				||	!((m_iErrorOption & 1) != 0)
				|| bAcceptVerify
				&& (m_iErrorType == 70
					|| m_iErrorType == 72)
				)){
					m_MICRService.selectSlip();
			}
		}/*is not in health check*/

		try{
			comm.unlockWriteData(m_MICRService);
		}catch(CommControlException ex){/*NOP*/}

		 if(!m_bGotErrorData || bAcceptVerify){
			 if (m_bCheckHealthMode){
				 /*No Data Event is generated*/
			 }else{
				 if (bAutoDisable){
					 try{
						 m_MICRService.setDeviceEnabled(false);
					 }catch(JposException e){/*NOP*/
					 }
				 }
				 m_MICRService.m_vDataQ.addElement(m_MicrDataArray);
				 if (m_bGotErrorData){
					 m_MICRService.handleDataError(m_iErrorType, true); /*add read error data*/
				 }
				 m_MICRService.addDataEvent();
			}
		 }else if ( iReason == 1){
			if (m_bCheckHealthMode){
				throw JposExceptionEx.getObject(JPOS_E_EXTENDED, EMICR_NOCHECK, "Invalid check.");
			}else{
				m_MICRService.handleDataError(m_iErrorType, false); /*add read error data*/
			}
		}else{
	        if ((m_iErrorOption & 1) != 0){
				try{
					ByteArray eject = new ByteArray("\u001ca2");
					comm.writeData(m_MICRService, eject.getBytes(), 1, 0);
				}catch(CommControlException ex){/*NOP*/}
			}
			throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 204, "Invalid check.");
		}

		m_MICRService.m_iMICRReadStage = 1002;
		return;
	}

	int iErrorCode = 0;
	int	iERROR_CODE_EXTENDED = 0;
	String	sErrorString = "";

	try{
		comm.unlockWriteData(m_MICRService);
		ByteArray eject = new ByteArray("\u001ca2");
		comm.writeData(m_MICRService, eject.getBytes(), 1, 0);
		if (!m_bGotErrorData){
	  		iErrorCode = JPOS_E_EXTENDED;
			iERROR_CODE_EXTENDED = EMICR_NOCHECK;
			sErrorString = "Check not inserted.";
		}
		else{
		  	iErrorCode = JPOS_E_OFFLINE;
			iERROR_CODE_EXTENDED = 0;
			sErrorString ="The device is busy or off-line.";
		}
	}catch(CommControlException ex){
		iErrorCode = JPOS_E_ILLEGAL;
		iERROR_CODE_EXTENDED = ex.getResultCode();
		sErrorString = "Illegal request.";
	}

	m_MICRService.checkError(false);

	boolean bLineStatus = true;
	try{
		bLineStatus = comm.getLineStatus(4);
	}catch(Exception e){}

	if (!bLineStatus){
		throw JposExceptionEx.getObject(JPOS_E_OFFLINE,  "The device is busy or off-line.");
	}

	throw JposExceptionEx.getObject(iErrorCode, iERROR_CODE_EXTENDED, sErrorString);
  }

  protected void checkMicrData(byte[] cMICRData ){
	if (cMICRData == null || cMICRData.length < 5) return;
	m_MicrDataArray = new ByteArray(cMICRData);

	if (cMICRData[0] == 0x37 ){ /* if (cMICRData[0] is '7')  == ERROR_DATA */
		if ( (cMICRData[2] & 0x20) != 0) { /* if (data[2] bit 5 = 1) == Error detection */
			m_iErrorType = cMICRData[3]; /*get error type */
			m_bGotErrorData = true;
		}
	}

	m_bGotMICRData = true;

	/*in health check */
	if (m_bCheckHealthMode){
		String sError;
		if (m_bGotErrorData){
			sError = getErrorMessage(cMICRData);
			m_MICRService.m_HealthDlg.setTextinText(sError);
		}else{
			sError = getRawCheckData(new ByteArray(cMICRData));
			m_MICRService.m_HealthDlg.setTextinText(sError);
		}
	}

	return;
  }

   //to get Raw Data
  protected String getRawCheckData(ByteArray vArray ){
  	String sRawCheckData = new String("");

	try{
		/*change d to - */
		String sRawData = new String(vArray.getBytes());
		String s = sRawData.toLowerCase().replace('d','-');
		int index =vArray.indexOf((byte) 0);
		if (vArray.byteAt(0) == 0x37){ /* for error data */
			int iPos;
			if (s.charAt(4) != 0x1f){
				iPos = 3;
			}else{
				iPos = 5;
			}

			if (index != -1 ){
				sRawCheckData = new String(s.substring(iPos, index));
			}else{
				sRawCheckData = new String(s.substring(iPos));
			}

		}
	}catch(Exception e){}
	return sRawCheckData;
  }

  protected String getErrorMessage(byte[] cMICRData){
	String sErrorMsg = new String("Invalid Check!!");
	if ( (cMICRData != null && cMICRData.length >= 5 ) &&
	cMICRData[4] ==  0x1f){
		switch(m_iErrorType){
			case 70:
				sErrorMsg = new String("UnRecognised Characters in the check!!");
				break;
			case 69:
				sErrorMsg = new String("Magnetic Wave Form Not Detected!!");
				break;
			case 68:
				sErrorMsg = new String("Invalid Check Size!!");
				break;
			case 72:
				sErrorMsg = new String("Noise while reading check!!");
				break;
			default:
				sErrorMsg = new String("Invalid Check!!");
		}
	}
	return sErrorMsg;
  }

  protected DecodeMICRData getDecodeData(byte[] cMICRData){
	DecodeMICRData decodeData = null;

	String rawCheckData = getRawCheckData(new ByteArray(cMICRData));
	decodeData = new DecodeMICRData(rawCheckData);

	if (cMICRData[0] != 0x37 || // if (cMICRData[0] isn't '7' )== normal data
	 	( (cMICRData[2] & 0x20) == 0 ) ) /* if (data[2] bit 5 = 0)	*/{
		decodeData.decodeData(); //normalData
	}
	return decodeData;
  }
}
