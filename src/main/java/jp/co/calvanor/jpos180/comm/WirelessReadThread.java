/*
 * Reads incoming bytes from a WirelessComm's input stream until the thread is told to stop. Each
 * pass that is not waiting blocks for one byte while holding the TCP port lock. It then takes the
 * UDP port read lock, collects whatever else is already available, and passes the chunk to
 * checkReadStatus. End of stream or an I/O error switches the thread into wait mode and reports
 * power off through checkPowerStatus(false). It then sleeps in 50 ms steps until another thread
 * clears m_bWaitCommand, which WirelessEvent does on power on.
 */
package jp.co.calvanor.jpos180.comm;

import java.io.IOException;
import java.io.InterruptedIOException;

import jp.co.calvanor.jposcommon.EpsonJposThread;

class WirelessReadThread extends EpsonJposThread {
    
    private WirelessComm m_objEnetComm = null;
    /**
     * Volatile because WirelessEvent clears it from another thread while this loop reads it.
     */
    public volatile boolean m_bWaitCommand = false;
    /**
     * True while the thread is waiting; it is cleared at the start of each read pass.
     */
    public boolean m_bWaitFlag = false;

    public WirelessReadThread(WirelessComm enetcomm){
        m_objEnetComm = enetcomm;
    }
    
    public void run(){
        while(super.m_bStopThread != true)
        {
            threadAction();
        }
    }
    
    protected void threadAction(){
         
        if ( m_bWaitCommand == false ) {
            int iLen = 0;
            boolean bIsWaitThread = false;
            byte[] readBuf = new byte[1];
            byte[] s = null;
         
            m_bWaitFlag = false;
            synchronized (m_objEnetComm.m_tcpPort) {
                try {
                    // The blocking single-byte read ends with a byte, at end of stream, or with an
                    // InterruptedIOException (such as a socket read timeout).
                    int iRead = ((Comm)m_objEnetComm).m_objInstream.read();
                    // End of stream: the device closed the connection, handled as a system error.
                    if (iRead < 0) {
                        bIsWaitThread = true;
                    } else {
                        readBuf[0] = (byte) iRead;
                        iLen = 1;
                    }
                } catch (InterruptedIOException io) {
                } catch (IOException e) {
                    bIsWaitThread = true;
                } catch (Exception e2) {
                    // Timeouts just retry on the next pass. I/O errors and any other exception
                    // make the thread wait and report power off.
                    bIsWaitThread = true;
                }
                if (iLen > 0) {
                    synchronized (m_objEnetComm.m_udpPort.m_objReadLock)
                    {
                        iLen = 0;
                        try {
                            // Test that there is data.
                            iLen = ((Comm)m_objEnetComm).m_objInstream.available();
                        } catch (IOException e) {
                        }
                        if(iLen > 0) {
                            // there is data.
                            s = new byte[iLen+1];
                            s[0] = readBuf[0];
                            try {
                                iLen = 0;
                                iLen = ((Comm)m_objEnetComm).m_objInstream.read(s, 1, s.length-1);
                                // A short read is trimmed: if only 3 of 5 bytes arrive, s becomes
                                // 4 bytes. If read returns -1, s becomes empty and is dropped by
                                // the length check below.
                                if (s.length-1 != iLen) {
                                    byte[] b = new byte[iLen+1];
                                    System.arraycopy(s, 0, b, 0, iLen+1);
                                    s = b;
                                }
                            } catch (IOException e) {
                                // readed stop code(1B).
                                // the position that can't receive more is met.
                                s = readBuf;
                            }
                        } else {
                            // It didn't     time-out.and didn't receive it.
                            s = readBuf;    // readed stop code(1B).
                        }
                    }
                }

                // Still under the TCP port lock, so the received chunk is handled before the next
                // blocking read.
                if ((s != null)&&(s.length > 0)) {
                    m_objEnetComm.checkReadStatus(s);
                }
            }
            
            // Wait mode is set before power off is reported, so the thread is already idle when
            // WirelessEvent notifies listeners.
            if (bIsWaitThread == true) {
                m_bWaitCommand = true;
                m_bWaitFlag = true;
                m_objEnetComm.checkPowerStatus(false);
            }
         }
         else {
            m_bWaitFlag = true;
            try {
                Thread.sleep(50);
            } catch (Exception e) { }
         }
      }
}
