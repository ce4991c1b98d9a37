package jp.co.calvanor.jpos180.micr;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonMICRConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.MICRConst;

/**
 * Insertion handling that reports failures of endInsertion as error events
 * instead of exceptions.
 */
public class InsertionWithoutError17 extends InsertionWithoutError implements MICRConst, EpsonMICRConst
{
    public InsertionWithoutError17( BaseMICRService micr )
    {
        super( micr );
    }

    public synchronized void endInsertion(IComm comm)  throws JposException 
    {
        long lResponsetime = m_MICRService.m_lResponseTime; 
        boolean bAutodisable    = m_MICRService.m_bAutoDisable;
        m_bCheckHealthMode      = m_MICRService.m_bCheckHealthMode;
        m_bGotMICRData          = false;
        m_bGotErrorData         = false;
        m_bEndInsertion         = true;
        m_iErrorType            = 0;
        
        try{ 
            comm.writeData( m_MICRService, m_CheckReadCommand.getBytes(), 1);
        } 
        catch( CommControlException e )
        {
            m_bEndInsertion = false;
            try{comm.unlockWriteData( m_MICRService);}catch(CommControlException ce){}
            m_MICRService.checkError(true);
        }

        try
        {
            waitForCheckData( comm, lResponsetime);
        }
        catch(JposException je)
        {
            int iCode   = je.getErrorCode();
            int iXCode  = je.getErrorCodeExtended();
            if( iXCode == 201)
            {
                iCode = 114;
                iXCode = 208;
            }
            m_MICRService.addErrorEvent(iCode,iXCode); //has to notify events even when exception is thrown.
            return;
        }
        
        m_bEndInsertion = false;

        if( !m_bGotMICRData ) //no MICR data received
        {
            m_MICRService.m_iMICRReadStage = 1000;
            int iCode =  0;
            int iXCode = 0;
            
            try
            {
                comm.unlockWriteData( m_MICRService);
                ByteArray byteRepose = new ByteArray("\u001b=\u0001\u0010\u0005\u0003");
                comm.writeData(m_MICRService, byteRepose.getBytes(), 1, 0);

                iCode = 114;
                iXCode = 201;
               
            }
            catch(CommControlException cce)
            {
                iCode   = 106;
                iXCode  = cce.getResultCode();
            }
            
            boolean bCommReady = true;
            try{
                m_MICRService.checkError(false);
            }
            catch(JposException je)
            {
                iCode   = je.getErrorCode();
                iXCode  = je.getErrorCodeExtended();
                if( iXCode == 201)
                {
                    iCode = 114;
                    iXCode = 208;
                }

                m_MICRService.addErrorEvent(iCode,iXCode); //has to notify events even when exception is thrown.
                return;
            }
            
            try{ bCommReady = comm.getLineStatus( 4);}
            catch(Exception ce){}
            if( !bCommReady )  
            {
                iCode  = 108;
                iXCode = 0;
            }
            
            m_MICRService.addErrorEvent(iCode,iXCode); //has to notify events even when exception is thrown.
            
            return;
            
            
        }else //success
        {
            boolean bForceReadError = false;
            
            if(!m_bCheckHealthMode)
            {
                try
                {
                    m_MICRService.selectSlip();
                }
                catch( JposException je)
                {
                    int iCode   = je.getErrorCode();
                    int iXCode  = je.getErrorCodeExtended();
                    m_MICRService.addErrorEvent(iCode,iXCode); //has to notify events even when exception is thrown.
                    return;
                }
            }
            
            try
            {
                comm.unlockWriteData( m_MICRService);
            }catch(CommControlException cce)
            {
                int iError = cce.getResultCode();
                m_MICRService.addErrorEvent( 106, iError);
                return;
            }

            if( m_bGotErrorData && !bForceReadError)//there is invalid MICR data
            {
                if( m_bCheckHealthMode )  //causes exception of spoiled mediam
                {
                    throw JposExceptionEx.getObject(114,201,"Invalid check.");
                }
                //report the invalid data as an error
                m_MICRService.handleDataError(m_iErrorType, bForceReadError);
            }
            else if( !m_bCheckHealthMode) 
            {
                if ( bAutodisable)
                    try{ m_MICRService.setDeviceEnabled(false);}catch(JposException je){}
                                
                m_MICRService.m_vDataQ.addElement( m_MicrDataArray);
                m_MICRService.addDataEvent();
            }
            m_MICRService.m_iMICRReadStage = 1002;
            m_bGotMICRData  = false;
            m_bGotErrorData = false;
            return;
        }
    }    
    
}
