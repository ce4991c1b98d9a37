/*
 * Base for check insertion in a MICR service. It tracks slip and eject flags from printer status
 * events and waits for subclass-parsed MICR data. dataUpdate forwards received data to
 * checkMicrData only while m_bEndInsertion is set. waitForCheckData polls until m_bGotMICRData,
 * the timeout, the check leaving the path, or an error, then records one statistics entry.
 */
package jp.co.calvanor.jpos180.micr;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.micr.util.DecodeMICRData;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonPrinterConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;

public abstract class Insertion
implements PrinterInputListener, JposConst, EpsonPrinterConst
{
	protected	ByteArray	m_CheckReadCommand;
	protected	ByteArray   m_MicrDataArray = null;
	protected	int		m_iErrorType = 0;
	protected	boolean	m_bGotAnalyzableChars = false;
	protected	boolean	m_bGotMICRData = false;
	protected	boolean	m_bGotErrorData = false;
	protected	boolean	m_bCheckAtTOF;
	protected	boolean	m_bCheckAtBOF;
	protected	boolean	m_bCheckEject = true;
	protected	boolean	m_bCheckHealthMode = false;

	protected   boolean m_bEndInsertion = false;

	protected   int m_iErrorOption;

	abstract public void endInsertion(IComm comm) throws JposException;
	protected abstract void checkMicrData(byte[] cmd);
	protected abstract String getRawCheckData(ByteArray vArray );
	protected abstract DecodeMICRData getDecodeData(byte[] cMICRData);

	protected BaseMICRService m_MICRService = null;

	public Insertion(BaseMICRService micrService){
		m_MICRService = micrService;
		m_iErrorOption = m_MICRService.m_iErrorOption;

		m_CheckReadCommand = new ByteArray(m_MICRService.m_EndInsertionData);
		// A change mask of -1 marks every bit as changed, so all three flags start from the
		// current status.
		checkASB(m_MICRService.m_InputControl.getASBData(), -1);
	}

	protected void waitForCheckData(IComm comm, long lTimeOut) throws JposException
	{
		long lCurrentTime = System.currentTimeMillis();

		while(!m_bGotMICRData && (System.currentTimeMillis() - lCurrentTime < lTimeOut)){
			try{
				Thread.sleep(5);
			}catch(InterruptedException e){}

			// Polling goes on only while the check is at top or bottom of form or not yet ejected;
			// otherwise it waits two seconds and stops.
			if (m_bCheckAtBOF || m_bCheckAtTOF || !m_bCheckEject){
				try{
					m_MICRService.checkError(false);
				}catch(JposException e){
					m_bEndInsertion = false;
					// An offline error ends the wait quietly unless its extended code is 5006. Any
					// other error releases the write lock, counts 3002, and is rethrown.
					if (e.getErrorCode()!= JPOS_E_OFFLINE || 5006 == e.getErrorCodeExtended()){
						try{
							comm.unlockWriteData(m_MICRService);
						}catch(CommControlException ex){
							throw JposExceptionEx.getObject(
									JPOS_E_ILLEGAL,
									ex.getResultCode());
						}
						m_MICRService.setStatisticsData(3002,1);
						throw e;
					}
					break;
				}
			}else{
				/* check has left the slip path */
				try{
					Thread.sleep(2000);
				}catch(Exception e){}
				break;
			}
		}
		// Exactly one entry is counted: 3003 for error type 70, 3002 for other error data or no
		// data, and 3001 for clean data.
		if (m_bGotMICRData){
			if (m_bGotErrorData)
				if(m_iErrorType == 70){
					m_MICRService.setStatisticsData(3003,1);
				}else{
					m_MICRService.setStatisticsData(3002,1);
				}
			else{
				m_MICRService.setStatisticsData(3001,1);
			}
		}else{
			m_MICRService.setStatisticsData(3002,1);
		}
	}

	public void dataUpdate(PrinterInputEvent event){
		switch(event.getKind()) {
			case 1: /* ASB status */
				checkASB( event.getNewValue(), event.getChangeValue());
				break;
			case 2: /* received data */
				// Data arriving outside an endInsertion wait is dropped.
				if (m_bEndInsertion){
					checkMicrData( event.getData());
				}
		}
	}

	protected void checkASB(int iNewValue, int iChangeValue) {
		/* slip at bottom of form */
		if ( (iChangeValue & 0x4000) != 0){
			if ( (iNewValue & 0x4000) != 0){
				m_bCheckAtBOF = false;
			}else{
				m_bCheckAtBOF = true;
			}
		}

		/* slip at top of form */
		if ( (iChangeValue & 0x2000) != 0){
			if ( (iNewValue & 0x2000) != 0){
				m_bCheckAtTOF = false;
			}else{
				m_bCheckAtTOF = true;
			}
		}
		/* check ejected */
		if ( (iChangeValue & 0x40) != 0){
			// The eject bit has the opposite sense: when set, m_bCheckEject becomes true.
			if ( (iNewValue & 0x40) != 0) {
				m_bCheckEject = true;
			}else{
				m_bCheckEject = false;
			}
		}
	}
}
