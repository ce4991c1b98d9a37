package jp.co.calvanor.jpos180.micr;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.ptr.BasePrinterService;
import jp.co.calvanor.jpos180.ptr.info.GetHavePhotoID;
import jp.co.calvanor.jpos180.ptr.info.GetHaveValidation;
import jp.co.calvanor.jpos180.ptr.util.H6000IIPrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.PrinterConditionFactory;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class TMH60002MICR extends TMH6000MICR
{
    protected volatile boolean  m_bMicrMode = false;//true while in MICR mode
    protected boolean           m_bCheckAtValidation = false;

    
    public TMH60002MICR()
    {
        m_iDeviceServiceVersion         = 1008103;
        m_strDeviceServiceDescription   = "TM-H6000II MICR JavaPOS Service Driver, Copyright(c) EXAMPLE CORPORATION 2001-2004";
        m_strPhysicalDeviceDescription  = "EXAMPLE TM-H6000II MICR";
        m_strPhysicalDeviceName         = "TM-H6000II";

        m_bSupportDLE_DC4               = true;
    }

    protected void readJposEntry()
    {
        super.readJposEntry();
        
        m_objPState  = PrinterConditionFactory.getInstance(m_strPhysicalDeviceName);
    }
    
    protected void initVartieties()
    {
        if( m_PrinterInfo instanceof GetHavePhotoID && 
            ((GetHavePhotoID)m_PrinterInfo).getHavePhotoID()
          )
        {
            ((H6000IIPrinterCondition)m_objPState).setPhotoID(true);
        }

        //Validation exist?
        if( m_PrinterInfo instanceof GetHaveValidation &&
            ((GetHaveValidation)m_PrinterInfo).getHaveValidation()
          )
        {
            m_bHaveValidation = true;
            ((H6000IIPrinterCondition)m_objPState).setValidation(true);
            
            //command data sent at the end of insertion
            m_EndInsertionData  = new ByteArray("\u001b=\u0001");
            m_EndInsertionData  .append("\u001bd\0");
        }

        super.initVartieties();
    }
            
    public synchronized void endInsertion()throws JposException
    {
        try
        {
            m_bEndInsertion = true;
            actualEndInsertion();
        }finally
        {
            m_bEndInsertion = false;
        }
    }
    

    //Verify that is insertion Enable
    protected void actualBeginInsertion(int timeout)throws JposException 
    {
        checkOpenClaimEnable();
        if( timeout < -1 ) throw JposExceptionEx.getObject(106,7001);
        checkError(false);
        if( m_bHaveValidation &&    //Does device have validation ability?
            m_bCheckAtValidation
          )
        {
            throw JposExceptionEx.getObject( 106,"Invalid mode.");
        }
        super.actualBeginInsertion(timeout); 
    }

    protected void actualEndInsertion()throws JposException 
    {
        checkOpenClaimEnable();
        checkError(false);
        if( m_bHaveValidation &&    //Does device have validation ability?
            m_bCheckAtValidation
          )
        {
            throw JposExceptionEx.getObject( 106,"Invalid mode.");
        }
        super.actualEndInsertion(); 
    }
    
    //Verify that is removal Enable
    protected void actualBeginRemoval(int timeout)throws JposException 
    {
        checkOpenClaimEnable();
        if( timeout < -1 ) throw JposExceptionEx.getObject(106,7001);
        checkError(false);
        if( m_bHaveValidation &&    //Does device have validation ability?
            m_bSelectValid  //It is already in select slip mode
          )
        {
            throw JposExceptionEx.getObject( 106,"Invalid mode.");
        }
        super.actualBeginRemoval(timeout); 
    }

    protected void actualEndRemoval()throws JposException 
    {
        checkOpenClaimEnable();
        if( m_bHaveValidation &&    //Does device have validation ability?
            m_bSelectValid  //It is already in select slip mode
          )
        {
            throw JposExceptionEx.getObject( 106,"Invalid mode.");
        }
        super.actualEndRemoval(); 
    }
    
    //put the micr related directIO
    public void directIO(int command, int[] data, Object object) throws JposException
    {
        checkOpenClaimEnable();
        if( command != 0 )  throw JposExceptionEx.getObject(106 , 7001 ); 
        if( m_bHaveValidation )
        {
            if(m_bCheckAtValidation)
                throw JposExceptionEx.getObject( 106,"Invalid mode.");
                
            if( m_bSelectValid ) //cannnot enable micr mode if validation mode
                throw JposExceptionEx.getObject( 106,"Invalid mode" );
        }
        super.directIO( command, data, object);
    }


    protected void checkASB(int asbdata,int changedata )
    {
        //track whether a check is at the validation position
        if( m_bHaveValidation ) 
        {
            if( ( changedata & 0x20 ) != 0 )
            {
                if ( (asbdata & 0x20) != 0 )
                    m_bCheckAtValidation = false;
                else    
                    m_bCheckAtValidation = true;
            }
        }
        super.checkASB(asbdata,changedata);
    }

 
    public void dataUpdate(PrinterInputEvent e)
    {
        if( e.getKind() == 5 )
        {
            int iStatus = e.getByte();
            if ((iStatus & 1) ==0 )
                m_bMicrMode = true;
            else
                m_bMicrMode = false;

            if(m_bEndInsertion)
                iStatus |= 1;            //keep bit 0 set while endInsertion runs

            m_objPState.setASBEx(iStatus);
        }
        else
        {
            super.dataUpdate(e);
        }
    }
        

    protected void selectSlip() throws JposException 
    {
        BasePrinterService printer  = (BasePrinterService)m_BaseCommPort.getPairDevice();
        try
        {        
            m_BaseCommPort.writeData( this, m_ValidationData.getBytes(), 1);
            slipPositioned();
        }catch(CommControlException e)
        {
            if( m_bCoverOpen )
            {
                if( ! m_bAutoEject ){
                    try{
                        ByteArray byteRepose = new ByteArray("\u001b=\u0001\u0010\u0005\u0003");
                        m_BaseCommPort.writeData(this, byteRepose.getBytes(), 1, 0);
                    }
                    catch( CommControlException ce){}
                }//if Auto eject

                try
                {                
                    m_BaseCommPort.unlockWriteData( this );
                }catch( CommControlException ce )
                {
                    throw JposExceptionEx.getObject( 106, ce.getResultCode());    
                }
                checkError( true);
            }//if cover open
            else
            {
                if( m_SelectSlipThread == null )
                    m_SelectSlipThread = new SelectSlipThread( this );
                ( (Thread)m_SelectSlipThread).start();
                checkError( true );
            }
        }

        long  lSelSlpTime = System.currentTimeMillis();
        //wait for completing
        do
        {
            try
            {
                Thread.sleep( 5L );
            }catch( InterruptedException ie )
            {
            }
        }
        while(
                ( !m_bSelectSlp || !m_bStandbySlp || m_bMicrMode) &&
                ( System.currentTimeMillis() - lSelSlpTime)  < 4000L
             );

        if( 
            m_bSelectSlp && m_bStandbySlp && 
            !m_bMicrMode &&    //not in a MICR Mode
            printer != null
          )
        {
            if( m_bCapValidationDevice )
                printer.setSlipPositioningFlag(true);
            else
                printer.setSlipPositioningFlag(false);
        }

        //Let the paired printer feed the slip
        if( printer != null ) printer.setSlipNeedFeed(true);
     }    
}
