package jp.co.calvanor.jpos180.micr;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.micr.util.DecodeMICRData;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.EpsonMICRConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;
import jpos.MICRConst;

/**
 * Insertion handling that reads the check with a single read command and
 * reports invalid MICR data as an error.
 */
public class InsertionWithoutError extends Insertion implements MICRConst, EpsonMICRConst
{
    public InsertionWithoutError( BaseMICRService micr )
    {
        super( micr );
        // FS a 0 read command followed by its parameter
        m_CheckReadCommand.append("\u001ca0");
        m_CheckReadCommand.append(m_MICRService.m_iFSa0_param);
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
        waitForCheckData( comm, lResponsetime);
        m_bEndInsertion = false;

        if(!m_bGotMICRData || m_bGotErrorData) //MICR Error data or other error had occured
        {
            m_MICRService.m_iMICRReadStage = 1000;
            int iEc =  0;
            int iEx = 0;
            String strError = "";
            
            try
            {
                comm.unlockWriteData( m_MICRService);
                ByteArray byteRepose = new ByteArray("\u001b=\u0001\u0010\u0005\u0003");
                comm.writeData(m_MICRService, byteRepose.getBytes(), 1, 0);

                iEc = 114;
                iEx = 201;
                strError = "Invalid check.";
               
            }catch(CommControlException cce)
            {
                iEc = 106;
                iEx = cce.getResultCode();
                strError = "Illegal request.";
            }
            
            m_MICRService.checkError(false);
            
            {
                boolean bCommReady = true;
                try{ bCommReady = comm.getLineStatus( 4);}catch(Exception ce){}
                if(!bCommReady)  
                {
                    throw JposExceptionEx.getObject(108, "The device is busy or off-line.");
                }
            }
            throw JposExceptionEx.getObject(iEc, iEx, strError); 
            
        }else //success
        {
            if(!m_bCheckHealthMode)
                m_MICRService.selectSlip();
            
            try
            {
                comm.unlockWriteData( m_MICRService);
            }catch(CommControlException cce)
            {
            }

            if( !m_bCheckHealthMode) 
            {
                if ( bAutodisable)
                    try{ m_MICRService.setDeviceEnabled(false);}catch(JposException je){}
                                
                //post the check data to the application as event
                m_MICRService.m_vDataQ.addElement( m_MicrDataArray);
                m_MICRService.addDataEvent();
            }
            m_MICRService.m_iMICRReadStage = 1002;
            m_bGotMICRData  = false;
            m_bGotErrorData = false;
            return;
        }
    }    
    
    /**
     * Stores the received MICR data and flags it when it is error data.
     */
    protected void checkMicrData( byte[] array)
    {
        if( array == null || array.length < 3)return;//not enough data
        
        m_MicrDataArray      = new ByteArray( array); //copy the byte for return.
        
        if( array[0] == 95 && (array[1] & 0x20) != 0)
        {
            m_iErrorType    = 0;
            m_bGotErrorData = true;
        }

        m_bGotMICRData       = true;
        
        if(m_bCheckHealthMode) 
        {
            if(m_bGotErrorData) 
            {
                String strError = getErrorMessage( array);
                 m_MICRService.m_HealthDlg.setTextinText(strError);
            }
            else 
            {
                String strData = getRawCheckData(new ByteArray(array));
                m_MICRService.m_HealthDlg.setTextinText(strData);
            }
        }
    }
    
    protected String getRawCheckData( ByteArray byteReadData ) 
    {
        int iIndex;
        String  strReadData = new String("");
        try 
        {
            // Skips the two header bytes and cuts the data at the first NULL
            String strConverted =
                new String(byteReadData.getBytes()).toLowerCase().replace('d','-');
            iIndex = byteReadData.indexOf((byte)0);
            if (byteReadData.byteAt(0) == 95) {
                strReadData = ( iIndex != -1) ? new String(strConverted.substring(2,iIndex))
                                              : new String(strConverted.substring(2));
            }
        } 
        catch (Exception e) 
        {
        }
        return strReadData;
    }
    
    //Sub Class may replace method with none/Retail Specific method
    protected String getErrorMessage( byte[] data)
    {
        return "Invalid Check!!";
    }
    
    protected DecodeMICRData getDecodeData( byte[] data)
    {
        ByteArray     byteArray = new ByteArray( data);
        String        printData = getRawCheckData( byteArray);
        DecodeMICRData mdata = new DecodeMICRData( printData);
        mdata.decodeData();
        return mdata;
    }
}
