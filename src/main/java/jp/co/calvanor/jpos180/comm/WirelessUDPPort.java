/*
 * Talks to a UIB device over UDP by sending fixed command frames and polling for the matching
 * reply until a millisecond deadline passes. create() must run first: it opens the socket,
 * resolves the host and records the local IP address, and every command method returns its failure
 * value while the socket is null. Each command builds a frame whose byte 9 holds a command code,
 * sends it, and then loops over recieve() until a reply echoes byte 6 == 3, the same byte 9 and a
 * zero result in bytes 10-11. Status, buffer, flow-control and address data are read from fixed
 * offsets of that reply, and the public wrappers retry the private commands. setClose() raises a
 * flag that makes every wait loop stop early.
 */
package jp.co.calvanor.jpos180.comm;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * UDP port used to exchange ENPC commands with a UIB device.
 */
public class WirelessUDPPort implements WirelessConst {
    /**
     * Null until create() succeeds and again after shutdown(); every command checks it for null
     * before sending.
     */
    public DatagramSocket m_DatagramSocket = null;

    private int m_iUDPPortNum = 0;
    /**
     * Milliseconds; used both as the socket receive timeout and as the length of each command's
     * reply deadline.
     */
    private int m_iTimeOut    = 0;
    private String m_strHostName = null;
    private InetAddress m_hostAddress = null;
    /**
     * Last status word from checkStatusENPC, assembled big-endian from reply bytes 15-18; reset to
     * 0 at the start of every status query.
     */
    public int  m_iASB  = 0;
    /**
     * Status word from the previous successful status reply; it is never reset, so the bit-27
     * rising-edge test compares against the last good answer.
     */
    private int  m_iOldASB = 0;
    
    /**
     * True only when the last status reply turned bit 27 of the status word from clear to set.
     */
    public boolean  m_bFireEvent = false;
    public boolean  m_bDeviceOnline  = false;
    public boolean  m_bUIBSupportFlowControl = true;  /* false when the UIB does not support flow control */
    private String  m_strMyIPAddress = null;

    /**
     * Checked at the top of each wait loop; setClose() sets it and create() clears it.
     */
    boolean m_bClosing              = false;
            
    /**
     * Only checkStatusENPC takes this lock, so status queries run one at a time; the other
     * commands do not take it.
     */
    protected Object m_objReadLock = new Object();

    //------------------------------------------------------------------------
    //    Constructor
    //------------------------------------------------------------------------
    public WirelessUDPPort(String strHostName, int PortNum, int iTimeOut) {
        // Only stores the settings; no socket exists until create() is called.
        m_strHostName = strHostName;
        m_iUDPPortNum = PortNum;
        m_iTimeOut    = iTimeOut;
        m_bClosing    = false;
    }

    // Creates the datagram socket and resolves the host address
    // -----------------------------------------------------
    public synchronized void create() throws IOException , UnknownHostException {
        // Does nothing if a socket already exists, so repeated calls keep the first socket and
        // address.
        if (m_DatagramSocket == null) {
            // =======================================
            // Socket Create
            // =======================================
            try {

                // On this path a failure leaves the socket null and rethrows.
                m_DatagramSocket = new DatagramSocket();
                m_DatagramSocket.setSoTimeout(m_iTimeOut);
 
            } catch (IOException iOE) {
                m_DatagramSocket = null;
                throw iOE;
            }

            // =======================================
            // Host address Analyze
            // =======================================
            try {

                // If the name cannot be resolved, the socket just created is closed and nulled so
                // a later create() can start over.
                m_hostAddress = InetAddress.getByName(m_strHostName);
 
            } catch (UnknownHostException iOE) {
                m_DatagramSocket.close();
                m_DatagramSocket = null;
                throw iOE;
            }
            
            // =======================================
            // UDP Connect
            // =======================================
            try {

                // Connecting a UDP socket sends nothing; it only binds a route, so
                // getLocalAddress() then returns the interface used to reach the device. The
                // socket is disconnected again right away, and send() names the destination in
                // each packet.
                m_DatagramSocket.connect(m_hostAddress, m_iUDPPortNum);

                // =======================================
                // Get my Address
                // =======================================
                m_strMyIPAddress = m_DatagramSocket.getLocalAddress().getHostAddress();
                m_DatagramSocket.disconnect();

            } catch (Exception iOE) {
                try {
                    // Fallback when connect or reading the local address fails: the host's own
                    // address is used instead, and only a failure here undoes the socket.
                    m_strMyIPAddress = InetAddress.getLocalHost().getHostAddress();
                } catch (UnknownHostException uhExn) {
                    m_DatagramSocket.close();
                    m_DatagramSocket = null;
                    throw uhExn;
                }
            }
            
            // Clears any earlier setClose() so the wait loops work again on the new socket.
            m_bClosing = false;
        }
    }
    
    // =================================================
    // Sends a packet to the ENPC port
    // =================================================

    private synchronized void send(byte[] cmdBuf) throws IOException {
    
        try {
            // Any IOException from the socket is passed on unchanged; every caller swallows it and
            // simply waits out its reply deadline.
            DatagramPacket dataPacket = new DatagramPacket(cmdBuf, cmdBuf.length, m_hostAddress, m_iUDPPortNum);
            m_DatagramSocket.send(dataPacket); 
            
        } catch (IOException iOE) { throw iOE; }   
    }

    // Waits for a packet until the timeout expires or the port is closing
    private synchronized byte[] recieve() {
        int iHostFlag = 0;

        // A fresh 498-byte array on each call; bytes past the received length stay zero, and
        // callers read fixed offsets from the whole array.
        byte[] dataBuf = new byte[498];
        DatagramPacket dataPacket = new DatagramPacket(dataBuf, dataBuf.length);

        // Overall deadline: one receive blocks up to m_iTimeOut, so a wait can last about two
        // timeouts plus the 50 ms sleeps.
        long lLimit = System.currentTimeMillis() + m_iTimeOut;
        while(true) {
            if (m_bClosing) { break;}
            
            try {
                // Short pause before each receive attempt, even the first.
                Thread.sleep(50);
            } catch (InterruptedException iE) {}

            try {
                // With m_iTimeOut of 0 this blocks until a datagram arrives, since a socket
                // timeout of 0 means no limit.
                m_DatagramSocket.receive(dataPacket);
                iHostFlag = 1;
            } catch (InterruptedIOException iIOE) { 
            	iHostFlag = 0;
            } catch (IOException iOE) {
            	iHostFlag = 0;
            }

            // Any received datagram is returned; the caller decides whether it is the reply it
            // waited for.
            if (iHostFlag != 0) {
                return dataPacket.getData();
            }

            // A timeout or other IOException before the deadline just loops and tries again.
            if (System.currentTimeMillis() > lLimit) {
                return null;
            }
            
        }
        
        return null;
    }

    /**
     * Closes the datagram socket.
     */
    public synchronized void shutdown() {
        // Closes and nulls the socket but leaves m_bClosing unchanged; create() can build a new
        // socket afterwards.
        if (m_DatagramSocket != null) {
            
            try {   m_DatagramSocket.close();   } 
            catch (Exception sIOE) {}

            m_DatagramSocket = null;
        }
    }

    /**
     * Checks whether the port answers, trying up to iCheckLevel different queries.
     */
    public boolean isPortAliveENPC(int iCheckLevel, int iInterval) {
        // iCheckLevel is clamped to 0..4 and sets how many different queries are tried; with 0 the
        // loop never runs and false is returned.
        if (iCheckLevel < 0) {
            iCheckLevel = 0;
        } else if (iCheckLevel > 4) {
            iCheckLevel = 4;
        }

        // The pause between failed queries is at least 100 ms.
        if (iInterval < 100) {
            iInterval = 100;
        }
    
        boolean bPortWritable = false;
        long     lBuf[] = {1L};

        // Each pass uses another kind of query until one of them is answered
        for (int iStep = 0; iStep < iCheckLevel; iStep++) {
            // Step order: 0 uses the device information query (default branch), 1 the status
            // query, 2 the buffer query, 3 the address check. For example, level 2 tries
            // information, then status, and stops at the first answer.
            switch (iStep) {
                case 1:
                    bPortWritable = checkStatusENPC();
                    break;
                case 2:
                    bPortWritable = (getUIBBufferInfoENPC(lBuf) < 0L) ? false : true;
                    break;
                case 3:
                    // Any answer counts as alive here, including 0 (address mismatch) and 1 (no
                    // address); only -1 (no reply) fails.
                    bPortWritable = (checkConnectionIPENPC() < 0) ? false : true;
                    break;
                default:
                    bPortWritable = getUIBInformationENPC();
                    break;
            }

            if (bPortWritable) {
                break;
            }

            // The pause also follows the last failed step before returning false.
            try {
                Thread.sleep(iInterval);
            } catch (InterruptedException iO) {}
        }

        return bPortWritable;
    }

    /**
     * Queries the device status and updates the ASB and online flags.
     */
    public boolean checkStatusENPC() {
        // Status query frame with command code 0x10 in byte 9.
        byte[] cmdBuffer = {     (byte)'E' ,(byte)'P'  , (byte)'S' ,(byte)'O', (byte)'N',  (byte)'Q', 3,
                                 0   ,0    , 0x10, 0, 0, 0, 0 };
        synchronized(m_objReadLock) {
            // Cleared before anything else, so a missing socket, timeout or closing leaves the
            // device reported offline with ASB 0 and no event.
            m_iASB      = 0;
            m_bDeviceOnline = false;
            m_bFireEvent = false;

            if (m_DatagramSocket == null) {
                return false;
            }

            // A send failure is ignored; the loop then waits until the deadline and returns false.
            try { send(cmdBuffer); }
            catch (IOException iOE) { }

            byte[] resultcode = null;
            int  iASB;

            resultcode = new byte[2]; 

            long  lLimit = System.currentTimeMillis() + m_iTimeOut;
            while (true) {
                if (m_bClosing) { break;}
                
                byte[] recvBuf = recieve();
                if (recvBuf != null) {
                    resultcode[0] = recvBuf[10];
                    resultcode[1] = recvBuf[11];
                    // Replies with another command code or a nonzero result are skipped, and
                    // waiting goes on until the deadline.
                    if (recvBuf[6] == 3 && recvBuf[9] == 0x10) {
                        if (resultcode[0] == 0 && resultcode[1] == 0) {

                            // Bit 0x10 of reply byte 14 set means offline; otherwise online.
                            if ((recvBuf[14] & 0x10) == 0x10) {
                                m_bDeviceOnline = false;
                            }else {
                                m_bDeviceOnline = true;
                            }

                            // Bytes are masked with 255 to drop sign extension; for example bytes
                            // 0x08,0x00,0x00,0x00 give 0x08000000, which has bit 27 set.
                            iASB = ((recvBuf[15] & 255) << 24
                                    | (recvBuf[16] & 255) << 16
                                    | (recvBuf[17] & 255) << 8
                                    | recvBuf[18] & 255);

                            // A UIB without flow control support is treated as offline while send data mode is on
                            if (m_bUIBSupportFlowControl == false){
                                if (m_bDeviceOnline == true){ 
                                    if ((iASB & 0x08000000) != 0){  //bit 27 set => enabled data send
                                        m_bDeviceOnline = false; 
                                    }
                                }
                            }
                            
                            // Event fires only on a rising edge: old ASB 0x00000000 and new
                            // 0x08000000 sets it; two successive 0x08000000 replies do not.
                            if (((m_iOldASB & 0x08000000) == 0) && ((iASB & 0x08000000) == 0x08000000)) {
                                m_bFireEvent = true;
                            }
                            m_iOldASB   = iASB;
                            m_iASB      = iASB;
                            
                            return true;
                        }
                    }
                }
                if (System.currentTimeMillis() > lLimit) {
                    return false;
                }
                try { 
                    Thread.sleep(50);
                } catch (InterruptedException iO) { }
            }
        }

        return false;
    }

    /**
     * Resets the ENPC timeout.
     */
    public boolean resetTimeoutENPC() {
        if (m_DatagramSocket == null) {
            return false;
        }

        // Command frame with code 22 in byte 9.
        byte[] cmdBuffer = {'E', 'P', 'S', 'O', 'N', 'C', 3,
                            0  , 0  , 22 , 0, 0, 0, 0 };

        // Outer 5-second deadline: the command is resent each time one inner wait of m_iTimeOut
        // ends without a matching reply.
        long lRetLimit = System.currentTimeMillis() + 5000L;
        while (true) {
            if (System.currentTimeMillis() >= lRetLimit) { break; }

            byte[]  recvBuf = null;

            try { send(cmdBuffer); } catch (Exception iOE)  { }

            long lLimit = System.currentTimeMillis() + m_iTimeOut;
            while (true) {
                // Closing ends only the inner wait; the outer loop keeps resending until its
                // 5-second deadline.
                if (m_bClosing) { break;}

                recvBuf = recieve();
                if (recvBuf != null) {
                    if (recvBuf[6] == 3 && recvBuf[9] == 22 && recvBuf[10] == 0 && recvBuf[11] == 0) {
                        return true;
                    }
                }
                if (System.currentTimeMillis() > lLimit) {
                    break;
                }
                try { Thread.sleep(50);
                } catch (InterruptedException iO) { }
            }
        }
        return false;
    }
    
//
// UIB
//
    /**
    *    Gets the free size of the UIB buffer.
    */
    public long getUIBBufferSizeENPC(long[] lBufLen) {

        // Up to 5 queries, 200 ms apart; the first non-negative free size is returned.
        int iTry = 0;
        int iCount = 5;

        while (true) {
            if (iTry >= iCount) {
                break;
            }

            long lSize = getUIBBufferInfoENPC(lBufLen);

            if (lSize >= 0L) {
                return lSize;
            }

            iTry ++;
            try {
                Thread.sleep(200L);
            } catch (InterruptedException iO) {}
        }
        // When all tries fail the result is 0, the same as a full buffer, and lBufLen is left
        // unchanged.
        return  0L;
    }

    /**
     * Returns free bytes, or -1 for no socket, timeout, closing or a reply with the wrong length
     * field; on success lBufLen[0] receives the used size, so it needs at least one element.
     */
    private long getUIBBufferInfoENPC(long[] lBufLen) {

        byte[] cmdBuffer = {'E', 'P', 'S', 'O', 'N',  'Q', 3,
                            0  , 0  , 0x14 , 0, 0, 0, 0 };

        if (m_DatagramSocket == null) {
            return -1L;
        }

        try { send(cmdBuffer); }
        catch (IOException iOE) { }

        byte[]  recvBuf = null;
        long  lLimit = System.currentTimeMillis() + m_iTimeOut;

        while (true) {
            if (m_bClosing) { break;}

            recvBuf = recieve();
            if (recvBuf != null) {
                if (recvBuf[6] == 3 && recvBuf[9] == 0x14 && recvBuf[10] == 0 && recvBuf[11] == 0) {
                    // Bytes 12 and 13 are combined as byte12*16+byte13 and must equal 8, the eight
                    // data bytes read at offsets 14-21.
                    if (0x8 == (recvBuf[12] * 16 + recvBuf[13])) {

                        int[] iIPAddr = new int[4];

                        // Bytes 18-21 hold the total buffer size
                        for (int i = 18; i < 18+4; i++) {
                            if (recvBuf[i] < 0) {
                                // Adding 256 turns a negative signed byte into its unsigned value,
                                // for example -1 into 255.
                                iIPAddr[i - 18] = recvBuf[i] + 256;
                            } else {
                                iIPAddr[i - 18] = recvBuf[i];
                            }
                        }
                        // Big-endian combination; for example bytes 0x00,0x01,0x00,0x00 give
                        // 65536.
                        long bufsz =   iIPAddr[0] * 256 * 256 * 256
                        + iIPAddr[1] * 256 * 256
                        + iIPAddr[2] * 256
                        + iIPAddr[3];

                        // Bytes 14-17 hold the used size
                        for (int i = 14; i < 14+4; i++) {
                            if (recvBuf[i] < 0) {
                                iIPAddr[i - 14] = recvBuf[i] + 256;
                            } else {
                                iIPAddr[i - 14] = recvBuf[i];
                            }
                        }
                        long bufsz_used =   iIPAddr[0] * 256 * 256 * 256
                        + iIPAddr[1] * 256 * 256
                        + iIPAddr[2] * 256
                        + iIPAddr[3];

                        // Used size is stored before the free size is returned.
                        lBufLen[0] = bufsz_used;

                        // The free size keeps 1024 bytes in reserve; for example total 65536 and
                        // used 4096 give 65536 - 4096 - 1024 = 60416, and a nearly full buffer can
                        // give a negative result.
                        return bufsz - bufsz_used - 1024L;
                    } else {
                        return -1L;
                    }
                }
            }
            if (System.currentTimeMillis() > lLimit) {
                return -1L;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException iO) { }
        }

        return -1L;
    }

    /**
    *    Clears the UIB buffer.
    */
    public boolean clearPortBufferENPC() {
        // Repeats the flush command every 200 ms until one succeeds or 5 seconds pass.
        boolean bFlushed = false;

        long lCount = System.currentTimeMillis() + 5000L;
        while (true) {
            if (System.currentTimeMillis() >= lCount) {
                return bFlushed;
            }

            bFlushed = setUIBBufferFlushENPC();
            if (bFlushed) {
                return bFlushed;
            }

            try {
                Thread.sleep(200L);
            } catch (InterruptedException iO) {}
        }
    }

    private boolean setUIBBufferFlushENPC() {

        // Flush command frame with code 19 in byte 9.
        byte[] cmdBuffer = {'E', 'P', 'S', 'O', 'N', 'C', 3,
                            0  , 0  , 19 , 0, 0, 0, 0 };

        if (m_DatagramSocket == null) {
            return false;
        }

        try { send(cmdBuffer); } catch (IOException iOE) { }

        byte[]  recvBuf = null;
        long  lLimit = System.currentTimeMillis() + m_iTimeOut;

        while (true) {
            if (m_bClosing) { break;}

            // No extra sleep in this loop; the 50 ms pause inside recieve() paces it.
            recvBuf = recieve();
            if (recvBuf != null) {
                if (recvBuf[6] == 3 && recvBuf[9] == 19 && recvBuf[10] == 0 && recvBuf[11] == 0) {
                    return true;
                }
            }
            if (System.currentTimeMillis() > lLimit) {
                return false;
            }
        }

        return false;
    }

    /**
    *    Makes the UIB perform a hardware reset.
    */
    public boolean  hardwareResetENPC() {
        // Repeats the reset command every 200 ms until one succeeds or 5 seconds pass.
        boolean bResetted = false;
        long lCount = System.currentTimeMillis() + 5000L;
        while (true) {
            if (System.currentTimeMillis() >= lCount) {
                return bResetted;
            }
            bResetted = setHardwareResetENPC();

            if (bResetted) {
                return bResetted;
            }

            try {
                Thread.sleep(200L);
            } catch (InterruptedException iO) {}
        }
    }

    /**
    *    Sends the hardware reset command to the UIB.
    */
    private boolean setHardwareResetENPC() {

        // Frame with code 18 and one data byte: bytes 12-13 hold 0,1 and byte 14 holds 0.
        byte[] cmdBuffer = {'E', 'P', 'S', 'O', 'N', 'C', 3,
                            0  , 0  , 18 , 0, 0, 0, 1, 0 };

        if (m_DatagramSocket == null) {
            return false;
        }

        try { send(cmdBuffer); } catch (IOException iOE) { }

        byte[]  recvBuf = null;
        long  lLimit = System.currentTimeMillis() + m_iTimeOut;
        while (true) {
            if (m_bClosing) { break;}

            recvBuf = recieve();
            if (recvBuf != null) {
                if (recvBuf[6] == 3 && recvBuf[9] == 18 && recvBuf[10] == 0 && recvBuf[11] == 0) {
                    return true;
                }
            }
            if (System.currentTimeMillis() > lLimit) {
                return false;
            }
            try { Thread.sleep(50); }
            catch (InterruptedException iO) {}
        }

        return false;
    }

    /**
    *  Switches the UIB send data mode on or off.
    */
    public boolean forceSendDataModeOnENPC(boolean bEnable) 
    {
        // setUIBFlowControlENPC is tried up to six times, because the count check comes after the
        // 200 ms sleep that follows each failure.
        int iTry = 0;
        int iCount = 5;

        while (true) {

            boolean bRetVal = setUIBFlowControlENPC(bEnable);
            if (bRetVal) {
                return bRetVal;
            }

            try {
                Thread.sleep(200L);
            } catch (InterruptedException iO) {}

            if (iTry >= iCount) {
                return bRetVal;
            }

            iTry++;
        }
    }

    /**
     * Frame with code 21 and one data byte at offset 14: 1 when bMode is true, 0 when false.
     */
    private boolean setUIBFlowControlENPC(boolean bMode) {

        byte[] cmdBuffer = {'E', 'P', 'S', 'O', 'N', 'C', 3,
                            0  , 0  , 21 , 0, 0, 0, 1, 1};

        if (m_DatagramSocket == null) {
            return false;
        }

        // iBit keeps the requested value so it can be compared with the byte the device echoes
        // back.
        int iBit = 1;
        if (bMode == false) {
            iBit = 0;
            cmdBuffer[14] = 0;
        }

        try { send(cmdBuffer); }      catch (Exception iOE) { }

        byte[]  recvBuf = null;
        long    lLimit = System.currentTimeMillis() + m_iTimeOut;
        while (true) {
            if (m_bClosing) { break;}
            recvBuf = recieve();

            if (recvBuf != null) {
                if (recvBuf[6] == 3 && recvBuf[9] == 21 && recvBuf[10] == 0 && recvBuf[11] == 0) {

                    // A code-21 reply ends the wait at once: true only if bytes 12-13 give length
                    // 1 and byte 14 equals the requested bit, else false without waiting further.
                    if (0x1 == (recvBuf[12] * 16 + recvBuf[13]) && iBit == recvBuf[14]) {
                        return true;
                    } else { return false; }
                }
            }
            if (System.currentTimeMillis() > lLimit) {
                return false;
            }
        }

        return false;
    }

    /**
    *    Checks whether the UIB supports flow control.
    */
    public boolean checkSuportFlowControlENPC() {
        // Like forceSendDataModeOnENPC, this tries up to six times, 200 ms apart; true means the
        // information reply arrived, not that flow control is supported.
        int iTry = 0;
        int iCount = 5;

        while (true) {                
            boolean bRetVal = getUIBInformationENPC();
            if (bRetVal) {
                return bRetVal;
            }

            try {
                Thread.sleep(200L);
            } catch (InterruptedException iO) {}

            if (iTry >= iCount) {
                return bRetVal;
            }
            iTry ++;
        }
    }
    
    /**
     * Information query with code 0; a valid reply updates m_bUIBSupportFlowControl, which
     * checkStatusENPC reads to decide whether send data mode counts as offline.
     */
    private boolean getUIBInformationENPC() {
        byte[] cmdBuffer = {'E' ,'P'  , 'S' ,'O', 'N',  'Q',
                            3,
                            0   ,0    , 0, 0, 0, 0, 0};

        if (m_DatagramSocket == null) {
            return false;
        }

        try { send(cmdBuffer); 
        } catch (IOException iOE) { }

        byte[] resultcode = null;

        resultcode = new byte[2];

        long  lLimit = System.currentTimeMillis() + m_iTimeOut;
        while (true) {
            if (m_bClosing) { break;}
            byte[] recvBuf = recieve();
            if (recvBuf != null) {
                resultcode[0] = recvBuf[10];
                resultcode[1] = recvBuf[11];
                if (recvBuf[6] == 3 && recvBuf[9] == 0) {
                    if (resultcode[0] == 0 && resultcode[1] == 0) {

                        // Only unit types 4 and 5 support flow control
                        int iMyIntf = recvBuf[15];
                        // Reply byte 15 is read as a signed byte and compared with 4 and 5; any
                        // other value clears the flag.
                        if ((iMyIntf == 4) || (iMyIntf == 5)) {
                           m_bUIBSupportFlowControl = true;
                        } else {
                           m_bUIBSupportFlowControl = false;
                        }
                        
                        return true;
                    }
                }
            }
            if (System.currentTimeMillis() > lLimit) {
               return false;
            }
            try { 
               Thread.sleep(50);
            } catch (InterruptedException iO) { }
        }

        return false;
    }
    
    /**
     * Checks the IP address reported by the UIB against the local address.
     * Returns 2 on match, 0 on mismatch, 1 when no address is reported and -1 without response.
     */
    public int checkConnectionIPENPC() {
        
 
        // Address query frame with code 0x17 in byte 9.
        byte[] cmdBuffer = {'E' ,'P'  , 'S' ,'O', 'N',  'Q',
                            3   ,0    , 0   , 0x17, 0, 0, 0, 0};

        if (m_DatagramSocket == null) {
            return -1;
        }

        try { send(cmdBuffer);}
        catch (IOException iOE) { }

        byte[] recvBuf = null;
        long  lLimit = System.currentTimeMillis() + m_iTimeOut;
        while (true) {
            if (m_bClosing) { break;}
            
            recvBuf = recieve();
            if (recvBuf != null) {
                if (recvBuf[6] == 3 && recvBuf[9] == 0x17 && recvBuf[10] == 0 && recvBuf[11] == 0) {

                   // All four address bytes zero means the device reports no address, which
                   // returns 1 before any string is built.
                   if (recvBuf[14] == 0 && 
                       recvBuf[15] == 0 &&
                       recvBuf[16] == 0 &&
                       recvBuf[17] == 0) {
                       
                       return 1;
                    }

                    String resA;
                    // Each byte is turned into its unsigned decimal text so the result matches the
                    // dotted form from getHostAddress(); for example byte -56 becomes 200.
                    if (recvBuf[14] < 0) {
                        resA = String.valueOf(recvBuf[14] + 256);
                    } else {
                        resA = String.valueOf(recvBuf[14]);
                    }
                    String resB;
                    if (recvBuf[15] < 0) {
                        resB = String.valueOf(recvBuf[15] + 256);
                    } else {
                        resB = String.valueOf(recvBuf[15]);
                    }
                    String resC;
                    if (recvBuf[16] < 0) {
                        resC = String.valueOf(recvBuf[16] + 256);
                    } else {
                        resC = String.valueOf(recvBuf[16]);
                    }
                    String resD;
                    if (recvBuf[17] < 0) {
                        resD = String.valueOf(recvBuf[17] + 256);
                    } else {
                        resD = String.valueOf(recvBuf[17]);
                    }

                    StringBuffer sbIP;
                    sbIP = new StringBuffer();

                    sbIP.append(resA);
                    sbIP.append('.');
                    sbIP.append(resB);
                    sbIP.append('.');
                    sbIP.append(resC);
                    sbIP.append('.');
                    sbIP.append(resD);

                    // Compares against the address found in create(); if create() never ran,
                    // m_strMyIPAddress is null, but the null-socket check above returns -1 before
                    // this point.
                    if(sbIP.toString().equalsIgnoreCase(m_strMyIPAddress)) {
                       return 2;
                    } else {
                       return 0;
                    }
                }
            }
            if (System.currentTimeMillis() > lLimit) {
               return -1;
            }
            try { 
               Thread.sleep(50);
            } catch (InterruptedException iO) { }
        }
        
        return -1;
    }

    /**
     * True from a successful create() until shutdown().
     */
    public boolean   isWorking() {
        if (m_DatagramSocket != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stops current and future wait loops until create() runs again; the socket stays open.
     */
    public void   setClose() {
        m_bClosing = true;
    }

}
