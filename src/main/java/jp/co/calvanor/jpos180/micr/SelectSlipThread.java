/*
 * Retries slip selection on a worker thread for a MICR service: it writes the owner's validation
 * data to the shared port, reports the slip positioned, waits for the status to settle, then
 * releases the write lock and flags the thread to stop.
 */
package jp.co.calvanor.jpos180.micr;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.ptr.BasePrinterService;
import jp.co.calvanor.jposcommon.EpsonJposThread;

public class SelectSlipThread extends EpsonJposThread
{
    protected BaseMICRService m_owner = null;

    public SelectSlipThread( BaseMICRService parent )
    {
        m_owner = parent;
    }

    protected void threadAction()
    {
        try{Thread.sleep(10L);}catch( Exception e ){}
        IComm comm = m_owner.m_BaseCommPort;            

        // The write is skipped only when auto-eject is on and the cover is open; then the thread
        // goes straight to the unlock.
        if( !m_owner.m_bAutoEject || 
            !m_owner.m_bCoverOpen
          )
        {
            BasePrinterService printer  = (BasePrinterService)comm.getPairDevice();
            if( m_owner.m_bCapValidationDevice && printer != null){
                printer.setSlipPositioningFlag(true);
            }
            try
            {
                comm.writeData( m_owner, m_owner.m_ValidationData.getBytes(),
                                1
                              );
            }catch( CommControlException e )
            {
                // When the write fails, the positioning flag set above is cleared and the method
                // returns at once, without reaching the unlock or the stop flag below.
                if( m_owner.m_bCapValidationDevice &&
                    printer != null
                  )
                {
                    printer.setSlipPositioningFlag(false);
                }
                return;
            }
            m_owner.slipPositioned();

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
            // Polls every 5 ms until both low bits of the status data are clear or 4000 ms have
            // passed.
            while(
                    ( m_owner.m_InputControl.getASBData() & 3 ) != 0 &&
                    ( System.currentTimeMillis() - lSelSlpTime)  < 4000L
                 );
        }

        try{
            comm.unlockWriteData( m_owner );
        }
        catch( CommControlException ce)
        {
        
        }

        super.m_bStopThread = true;
    }
}
