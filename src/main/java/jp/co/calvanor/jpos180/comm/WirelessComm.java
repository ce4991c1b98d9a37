/*
 * Drives a device over a network link, using a UDP port for liveness, flow-control, buffer-size,
 * reset and clear requests, and a TCP connection for the byte streams held by the Comm superclass.
 * The constructor calls openCommPort, which reads addresses, ports and timeouts from the
 * JposEntry, probes the UDP side, connects TCP, and starts a status thread and a read thread.
 * writeData checks the line and queues data in m_outputInfo, and outputData takes one queued item
 * and writes it in chunks no larger than the device's reported free buffer. Power, line and
 * incoming-data changes are passed on through a WirelessEvent, and a drop in power makes
 * shutDownConnection close both sockets and put the status thread into reconnect mode.
 * closeCommPort sets m_bClosing, which every wait loop checks, so that blocked writers and waiters
 * can exit.
 */
package jp.co.calvanor.jpos180.comm;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Vector;

import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.cscan.BaseCheckScannerService;

import jpos.config.JposEntry;

public class WirelessComm extends Comm implements IWirelessComm, CommConst, WirelessConst {

    /**
     * Filled from the "PortName" property, as is the UDP address, so both sockets target the same
     * host; null makes openCommPort fail.
     */
    private String m_strTCPIPAddress = null;

    /**
     * -1 means not configured, and openCommPort then refuses to open.
     */
    private int m_iTCPPortNo = -1;

    private String m_strUDPIPAddress = null;

    private int m_iUDPPortNo = -1;

    private int m_iOutMaxLen = 10;

    protected WirelessUDPPort m_udpPort = null;

    protected WirelessTCPIPPort m_tcpPort = null;

    /**
     * Started in openCommPort, which does not return until this thread sets its m_bProcessThread
     * flag.
     */
    private WirelessStatusThread m_statusThread = null;

    protected WirelessReadThread m_readThread = null;

    /**
     * Compared in checkPowerStatus so that power events fire only on a change; most wait loops
     * here stop as soon as it is false.
     */
    protected boolean m_bPowerOn = false;

    protected boolean m_bOnLine = false;

    protected Vector m_vLineStatusListener = new Vector(0);

    protected Vector m_vPowerStatusListener = new Vector(0);

    /**
     * Event kind codes passed to WirelessEvent.fireEvent by checkReadStatus, checkLineStatus and
     * checkPowerStatus.
     */
    public static final int DATA_AVAILABLE = 1;

    public static final int OUTPUT_BUFFER_EMPTY = 2;

    public static final int LINE_STATUS = 3;

    public static final int POWER_STATUS = 4;

    /**
     * Milliseconds given to stopThread when the read and status threads are stopped.
     */
    private final long m_lThreadTimeout = 5000;

    /**
     * Set first in closeCommPort; outputData, setForceSendDataENPC, checkUIBBuffer, checkSignalON
     * and shutDownConnection poll it so their loops end during close.
     */
    private boolean m_bClosing = false;

    private WirelessEvent m_objEnetEvent = null;

    /**
     * Set to 1 when the port opens and back to 0 when it closes.
     */
    protected int m_iPowerEventIndex = 0;

    /**
     * Status polling interval in milliseconds; also passed as the second argument of
     * isPortAliveENPC.
     */
    protected int m_iStatusIntervalTime = 500;

    /**
     * Free buffer space last reported by the device, reduced locally after each write so it stays
     * an estimate; outputData refreshes it when it drops to 1024 or below, or below the bytes
     * still to send, and it is zeroed whenever the connection is torn down so the next write asks
     * again.
     */
    private long m_lUIBFreeMemory = 0;

    /**
     * How long, in milliseconds, checkUIBBuffer lets an unchanging non-zero buffer status persist
     * before giving up with 1.
     */
    private int m_iEnetTimeout = 2000;

    private int m_iPingRetry = 3;

    /**
     * In getDevicePropertyValue the configured "ReceiveTimeout" is multiplied by 50, so a value of
     * 10 gives 500.
     */
    private int m_iTCPSocketTimeout = 500;

    private int m_iUDPSocketTimeout = 500;

    /**
     * Set after a lone 0x06 byte is written for a BaseCheckScannerService; while it is set, the
     * next item skips all flow and line checks, and a two-byte buffer starting with 0x06 or 0x18
     * is cut down to that first byte.
     */
    private boolean m_bACK_MODE = false;

    protected int m_iOfflineCount = 2;

    protected int m_iOffCount = 10;

    // common constructor
    public WirelessComm(String strPortName, JposEntry jeProps)
            throws CommControlException {
        // openCommPort reads its settings through super.m_JposEntry, so the superclass constructor
        // runs first.
        super(strPortName, jeProps);
        // open port name
        try {
            this.openCommPort(strPortName);
            super.m_strPortName = strPortName;
            super.m_iPortType = 5;
            // The entry is dropped on both success and failure once the settings have been read
            // from it.
            super.m_JposEntry = null;
        } catch (CommControlException eObj) {
            super.m_JposEntry = null;
            throw eObj;
        }
    }

    /**
     * Recreates the list if it is null and ignores a listener that is already registered, so each
     * listener is notified at most once.
     */
    public void addLineStatusListener(LineStatusListener l, int id) {
        if (this.m_vLineStatusListener == null)
            this.m_vLineStatusListener = new Vector();
        if (!this.m_vLineStatusListener.contains(l)) {
            this.m_vLineStatusListener.addElement(l);
        }
    }

    /**
     * Removes only a registered listener, then shrinks the vector's capacity to its new size.
     */
    public void removeLineStatusListener(LineStatusListener l, int id) {
        if (this.m_vLineStatusListener != null) {
            if (this.m_vLineStatusListener.contains(l)) {
                this.m_vLineStatusListener.removeElement(l);
                this.m_vLineStatusListener.trimToSize();
            }
        }
    }

    public void addPowerStatusListener(PowerStatusListener l) {
        if (this.m_vPowerStatusListener == null)
            this.m_vPowerStatusListener = new Vector();
        if (!this.m_vPowerStatusListener.contains(l)) {
            this.m_vPowerStatusListener.addElement(l);
        }
    }

    public void removePowerStatusListener(PowerStatusListener l) {
        if (this.m_vPowerStatusListener != null) {
            if (this.m_vPowerStatusListener.contains(l)) {
                this.m_vPowerStatusListener.removeElement(l);
                this.m_vPowerStatusListener.trimToSize();
            }
        }
    }

    /**
     * Goes through checkFlowControl, so while power is off the result is false without asking the
     * status thread.
     */
    public boolean getLineStatus(int obj) {
        return checkFlowControl(obj);
    }

    public int getBaudRate() {
        return -1;
    }

    /**
     * Does nothing unless power is on. Because m_bPowerOn is true here, the
     * checkPowerStatus(false) call always fires a power-off event and calls shutDownConnection,
     * which forces the link to be rebuilt after the clear.
     */
    public void clearPortBuffer() {
        if (this.m_bPowerOn) {
            if (this.m_udpPort != null && this.m_udpPort.isWorking()) {
                try {
                    // A NullPointerException from the port call is swallowed so that the power
                    // check below still runs.
                    this.m_udpPort.clearPortBufferENPC();
                } catch (NullPointerException e) {
                }
            }

            checkPowerStatus(false);
        }
    }

    public void hardwareReset() {
        // Sent only while power is on and the UDP port reports that it is working; otherwise the
        // request is silently dropped.
        if (this.m_bPowerOn && this.m_udpPort != null && this.m_udpPort.isWorking()) {
            try {
                this.m_udpPort.hardwareResetENPC();
            } catch (NullPointerException e) {

            }
        }
    }

    protected void outputData() {
        byte[] byteBuffer;
        long lRemain;
        long lOutSize;
        long lWork;
        boolean bForceSendDataFlow;
        int iCheckResult;
        int iOutputID;
        long lSentSize;
        boolean bResponse;
        boolean bMakeEvent;
        int iFlowControl;

        // Takes one queued item. m_bOutputData stays true while it is handled, and closeCommPort
        // waits for it to turn false with an empty queue; every return path resets it.
        OutputDataStructure objOutData = super.m_outputInfo.getData();
        super.m_bOutputData = true;

        if (objOutData != null) {
            Object objPrint = objOutData.m_Obj;
            PortData objPData = (PortData) objOutData.m_PortData;
            byteBuffer = objPData.getByteData();
            iOutputID = objPData.getOutputID();
            iFlowControl = objPData.getFlowControl();
            bResponse = objPData.getResponse();
            lOutSize = byteBuffer.length;
            bMakeEvent = true;
            bForceSendDataFlow = false;
            iCheckResult = 0;
            lSentSize = 0;
            lRemain = lOutSize;

            // b selects buffer-polling flow control. It is set when the device supports flow
            // control and the item's flow value, which is the wait time that writeData was given
            // for this port type, is 0.
            boolean b = false;
            if (super.m_bUIBSupportFlowControl && iFlowControl == 0)
                b = true;

            // while in ACK mode for the check scanner, a two-byte ACK/CAN is sent as a single byte
            if (m_bACK_MODE) {
                if (objPrint instanceof BaseCheckScannerService) {
                    // Example: {0x06, 0x41} becomes {0x06}, so one byte is sent and ACK mode ends.
                    // A lone 0x06 keeps ACK mode on, and any other buffer, or a writer that is not
                    // a check scanner, clears it.
                    if (byteBuffer.length == 2 && (byteBuffer[0] == 0x06 || byteBuffer[0] == 0x18)) {
                        byte x = (byteBuffer[0] == 0x06) ? (byte) 0x06 : (byte) 0x18;
                        byteBuffer = new byte[1];
                        byteBuffer[0] = x;
                        lOutSize = byteBuffer.length;
                        lRemain = lOutSize;
                        m_bACK_MODE = false;
                    } else if (!(byteBuffer.length == 1 && byteBuffer[0] == 0x06)) {
                        m_bACK_MODE = false;
                    }
                } else {
                    m_bACK_MODE = false;
                }
            }

            // Each pass checks for close and clear, waits for the line, refreshes the free space
            // and writes one chunk; passes that send nothing loop back to these checks.
            while (lRemain > 0) {
                lWork = 0;

                if (this.m_bClosing == true) {
                    super.m_bOutputData = false;
                    return;
                }

                // A pending clear aimed at this item's writer aborts the item and clears the port;
                // a clear aimed at anyone else is discarded.
                if (super.m_objClearFlag != null) {
                    if (objPrint.equals(super.m_objClearFlag)) {
                        super.m_objClearFlag = null;
                        super.m_bOutputData = false;
                        clearPortBuffer();
                        return;
                    } else {
                        super.m_objClearFlag = null;
                    }
                }

                iCheckResult = 0;

                // In ACK mode iCheckResult stays 0, so the chunk is written without waiting on the
                // buffer or the line.
                if (!m_bACK_MODE) {
                    if (b) {
                        // checkUIBBuffer returns 0 once the buffer has drained, 1 when its status
                        // stops changing, -1 when the link or power is lost and -2 on a matching
                        // clear. A result of 1 sets lWork, so forced sending is switched on before
                        // the next write.
                        if ((iCheckResult = this.checkUIBBuffer(objPrint)) != 0) {
                            if (iCheckResult < 0) {
                                super.m_bOutputData = false;

                                if (iCheckResult == -2)
                                    clearPortBuffer();

                                return;
                            }

                            lWork = 0x01;
                        }
                    }

                    // checkSignalON returns 0 when online, 2 when it gives up under buffer flow
                    // control, 1 on a plain timeout and negative values to abort.
                    iCheckResult = checkSignalON(objPrint, b);
                }

                if (!(iCheckResult == 0)) {
                    if (iCheckResult < 0) {
                        super.m_bOutputData = false;

                        if (iCheckResult == -2)
                            clearPortBuffer();

                        return;
                    }

                    // A result of 1 fires one error event per item. The item is dropped if nothing
                    // has been sent yet; otherwise the loop retries, switching to buffer flow
                    // control when checkNONFLOW reports true so that the next wait can return 2.
                    if (iCheckResult != 2) {
                        if (bMakeEvent) {
                            bMakeEvent = false;
                            fireOutputErrorEvent(objPrint, iOutputID, (int) lSentSize);
                        }

                        if (lSentSize == 0) {
                            super.m_bOutputData = false;
                            return;
                        }

                        if (super.m_outputInfo.checkNONFLOW()) {
                            b = true;
                        }

                        continue;
                    } else {
                        lWork = 0x01;
                    }
                }

                // Example: with 5000 free and 300 left, no query is made, but with 1000 free the
                // device is asked, because 1000 is at most 1024.
                if ((this.m_lUIBFreeMemory <= 1024L) || (this.m_lUIBFreeMemory < lRemain)) {
                    long[] lStatus = new long[1];
                    lStatus[0] = 1;
                    if (this.m_udpPort != null && this.m_udpPort.isWorking()) {
                        try {
                            this.m_lUIBFreeMemory = this.m_udpPort.getUIBBufferSizeENPC(lStatus);
                        } catch (NullPointerException e) {
                            super.m_bOutputData = false;
                            return;
                        }

                    } else {
                        super.m_bOutputData = false;
                        return;
                    }
                }

                // When there is no free space nothing is written and the loop repeats its checks;
                // forced sending is switched on once first, if flow polling had timed out.
                if (this.m_lUIBFreeMemory <= 0) {
                    if (b && (lWork == 0x01) && (bForceSendDataFlow == false)) {
                        if (this.m_udpPort != null && this.m_udpPort.isWorking()) {
                            try {
                                m_udpPort.forceSendDataModeOnENPC(true);
                                bForceSendDataFlow = true;
                            } catch (NullPointerException e) {
                                super.m_bOutputData = false;
                                return;
                            }
                        } else {
                            super.m_bOutputData = false;
                            return;
                        }
                    }
                    continue;
                }
                // Chunk size is the smaller of free space and remaining bytes. Example: 3000 left
                // with 2048 free writes 2048 from offset 0, and the remaining 952 follow after the
                // next refresh.
                if (this.m_lUIBFreeMemory < lRemain)
                    lOutSize = this.m_lUIBFreeMemory;
                else
                    lOutSize = lRemain;

                try {
                    // Forced sending is switched on at most once per item, and it is switched off
                    // again by setForceSendDataENPC(false) after the loop.
                    if (b && (lWork == 0x01) && (bForceSendDataFlow == false)) {
                        if (this.m_udpPort != null && this.m_udpPort.isWorking()) {
                            try {
                                m_udpPort.forceSendDataModeOnENPC(true);
                                bForceSendDataFlow = true;

                            } catch (NullPointerException e) {
                                super.m_bOutputData = false;
                                return;
                            }
                        } else {
                            super.m_bOutputData = false;
                            return;
                        }
                    }

                    // lSentSize doubles as the offset into byteBuffer, so the counters advance
                    // only after a successful write and flush.
                    super.m_objOutstream.write(byteBuffer, (int) lSentSize, (int) lOutSize);
                    super.m_objOutstream.flush();
                    lSentSize = lSentSize + lOutSize;
                    lRemain = lRemain - lOutSize;
                    this.m_lUIBFreeMemory = this.m_lUIBFreeMemory - lOutSize;

                } catch (IOException eObj) {
                    if (bMakeEvent) {
                        bMakeEvent = false;
                        fireOutputErrorEvent(objPrint, iOutputID, (int) lSentSize);
                    }
                } catch (Exception e) {
                }
            }

            // When not closing: if power has dropped, no event fires; otherwise forced sending is
            // turned off and an empty event fires only if a response was requested and no error
            // event was raised.
            if (this.m_bClosing == false) {
                if (this.m_bPowerOn == false) {
                    super.m_bOutputData = false;
                    return;
                }

                if (bForceSendDataFlow)
                    setForceSendDataENPC(false);

                if ((bResponse) && (bMakeEvent)) {
                    fireOutputEmptyEvent(objPrint, iOutputID);
                }
            }
            // Writing a lone 0x06 for a check scanner arms ACK mode for that writer's next item.
            if (m_bACK_MODE == false) {
                if ((objPrint instanceof BaseCheckScannerService) &&
                        (byteBuffer.length == 1) && (byteBuffer[0] == 0x06)) {
                    m_bACK_MODE = true;
                }
            }
        }
        super.m_bOutputData = false;
        return;
    }

    /**
     * Returns the online flag after asking the status thread to refresh. Power is checked again
     * because it can change while checkStatus waits.
     */
    protected boolean checkFlowControl(int iObj) {

        if (this.m_bPowerOn == false)
            return false;

        checkStatus();

        if (this.m_bPowerOn == false)
            return false;

        return this.m_bOnLine;
    }

    /**
     * m_bClosing is set before anything else so that output and wait loops exit. The method then
     * waits, with no time limit, for the output item in progress to finish and the queue to empty,
     * stops both threads, closes the streams and shuts down both sockets.
     */
    protected void closeCommPort() {
        int iRet;

        this.m_bClosing = true;

        this.m_udpPort.setClose();

        // Polls every 10 ms until no item is in progress and the queue is empty.
        while (true) {
            iRet = this.m_outputInfo.getSize();
            if (super.m_bOutputData == false && iRet == 0)
                break;
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
        }

        if (this.m_readThread != null) {
            this.m_readThread.stopThread(this.m_lThreadTimeout);
            this.m_readThread = null;
        }

        if (m_statusThread != null) {
            m_statusThread.stopThread(m_lThreadTimeout);
            m_statusThread = null;
        }

        if (super.m_objOutstream != null) {
            try {
                super.m_objOutstream.close();
            } catch (Exception e) {
            }
            super.m_objOutstream = null;
        }

        if (super.m_objInstream != null) {
            try {
                super.m_objInstream.close();
            } catch (Exception e) {
            }
            super.m_objInstream = null;
        }

        if (m_tcpPort != null) {
            m_tcpPort.shutdown();
            m_tcpPort = null;
        }

        if (this.m_udpPort != null) {
            this.m_udpPort.shutdown();
            this.m_udpPort = null;
        }

        if (this.m_objEnetEvent != null)
            this.m_objEnetEvent = null;

        this.m_iPowerEventIndex = 0;
        this.m_lUIBFreeMemory = 0L;
    }

    protected int getFlowControl() {
        return -1;
    }

    /**
     * Returns quietly when there is no input stream, as happens after shutDownConnection has
     * closed it.
     */
    public synchronized void clearReadData() throws CommControlException {

        if (super.m_objInstream == null) {
            return;
        }
        super.clearReadData();
    }

    /**
     * Builds the link in order: settings, UDP socket, liveness probe, flow-control query, TCP
     * connection, status thread, streams, read thread. Each failure undoes what was built before
     * it and throws 1001, or 10002 for stream failures.
     */
    private void openCommPort(String strPortName) throws CommControlException {
        if (strPortName == null) {
            throw new CommControlException(1001);
        }

        m_udpPort = null;
        m_tcpPort = null;
        m_statusThread = null;
        m_readThread = null;
        super.m_bOutputData = false;
        this.m_bClosing = false;
        this.m_bOnLine = false;
        this.m_bPowerOn = false;
        this.m_iPowerEventIndex = 1;
        // Reset to 500 before the settings are read, because the "StatusIntervalTime" property
        // overrides it only when present and numeric.
        this.m_iStatusIntervalTime = 500;
        this.m_lUIBFreeMemory = 0;

        getDevicePropertyValue();

        this.m_objEnetEvent = new WirelessEvent(this);

        // Both addresses and both port numbers are required.
        if (m_strTCPIPAddress == null || m_strUDPIPAddress == null || m_iTCPPortNo == -1 || m_iUDPPortNo == -1) {
            this.m_objEnetEvent = null;
            throw new CommControlException(1001);
        }

        boolean bIOError = false;

        try {
            this.m_udpPort = new WirelessUDPPort(this.m_strUDPIPAddress, this.m_iUDPPortNo, m_iUDPSocketTimeout);
            this.m_udpPort.create();

        } catch (UnknownHostException eObj) {
            this.m_udpPort = null;
            this.m_objEnetEvent = null;
            throw new CommControlException(1001);
        } catch (IOException eObj) {
            bIOError = true;
        }
        if (bIOError) {
            this.m_udpPort = null;
            this.m_objEnetEvent = null;
            throw new CommControlException(1001);
        }

        bIOError = false;
        try {
            // bIOError is reused here as a success flag, so a false result or a
            // NullPointerException both fail the open.
            bIOError = this.m_udpPort.isPortAliveENPC(this.m_iPingRetry, this.m_iStatusIntervalTime);
        } catch (NullPointerException e) {
        }

        if (!bIOError) {
            this.m_udpPort.shutdown();
            this.m_udpPort = null;
            this.m_objEnetEvent = null;
            throw new CommControlException(1001);
        }

        // Set true before the query; the value the UDP port reports replaces it below.
        super.m_bUIBSupportFlowControl = true;

        bIOError = false;
        try {
            bIOError = this.m_udpPort.checkSuportFlowControlENPC();
        } catch (NullPointerException e) {
        }

        if (bIOError == false) {
            this.m_udpPort.shutdown();
            this.m_udpPort = null;
            this.m_objEnetEvent = null;
            throw new CommControlException(1001);
        }

        super.m_bUIBSupportFlowControl = this.m_udpPort.m_bUIBSupportFlowControl;

        bIOError = false;
        try {
            this.m_tcpPort = new WirelessTCPIPPort(this.m_strTCPIPAddress, this.m_iTCPPortNo, this.m_iTCPSocketTimeout);
            this.m_tcpPort.connect();
        } catch (UnknownHostException eObj) {
            this.m_tcpPort = null;
            this.m_udpPort.shutdown();
            this.m_udpPort = null;
            this.m_objEnetEvent = null;
            throw new CommControlException(1001);
        } catch (IOException eObj) {
            bIOError = true;
        }
        if (bIOError) {
            this.m_tcpPort = null;
            this.m_udpPort.shutdown();
            this.m_udpPort = null;
            this.m_objEnetEvent = null;
            throw new CommControlException(1001);
        }

        // Started before the streams are fetched; if fetching them fails it is stopped again.
        this.m_statusThread = new WirelessStatusThread(this, this.m_iStatusIntervalTime);
        ((Thread) this.m_statusThread).setDaemon(true);
        ((Thread) this.m_statusThread).start();

        try {
            super.m_objOutstream = m_tcpPort.getOutputStream();
        } catch (Exception e) {
            bIOError = true;
        }
        if (bIOError) {
            this.m_statusThread.stopThread(this.m_lThreadTimeout);
            this.m_statusThread = null;
            this.m_tcpPort.shutdown();
            this.m_tcpPort = null;
            this.m_udpPort.shutdown();
            this.m_udpPort = null;
            this.m_objEnetEvent = null;
            throw new CommControlException(10002);
        }

        try {
            super.m_objInstream = m_tcpPort.getInputStream();
        } catch (Exception e) {
            bIOError = true;
        }
        if (bIOError) {
            this.m_statusThread.stopThread(this.m_lThreadTimeout);
            this.m_statusThread = null;

            try {
                super.m_objOutstream.close();
            } catch (Exception e) {
            }
            super.m_objOutstream = null;
            super.m_objInstream = null;

            this.m_tcpPort.shutdown();
            this.m_udpPort.shutdown();
            this.m_objEnetEvent = null;
            throw new CommControlException(10002);
        }

        this.m_readThread = new WirelessReadThread(this);
        this.m_readThread.start();

        // Waits with no time limit, in 10 ms steps, until the status thread reports that it is
        // processing.
        while (this.m_statusThread.m_bProcessThread == false) {
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Applies defaults, then parses each property on its own. A missing or non-numeric value keeps
     * the default or falls back to the value in its catch block, so one bad entry does not block
     * the others.
     */
    private void getDevicePropertyValue() {
        this.m_strTCPIPAddress = null;
        this.m_iTCPPortNo = -1;

        this.m_strUDPIPAddress = null;
        this.m_iUDPPortNo = -1;

        super.m_iRetryWait = 100;
        super.m_iTimeout = 500;
        this.m_iOutMaxLen = 10;
        this.m_iEnetTimeout = 2000;
        this.m_iTCPSocketTimeout = 500;
        this.m_iUDPSocketTimeout = 500;

        try {
            this.m_strTCPIPAddress = (String) super.m_JposEntry.getPropertyValue("PortName");
        } catch (Exception e) {
        }
        try {
            this.m_iTCPPortNo = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("TcpSocketPort"));
        } catch (Exception e) {
        }
        try {
            // The UDP address is taken from the same "PortName" property as the TCP address.
            this.m_strUDPIPAddress = (String) super.m_JposEntry.getPropertyValue("PortName");
        } catch (Exception e) {
        }
        try {
            this.m_iUDPPortNo = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("UdpSocketPort"));
        } catch (Exception e) {
        }
        try {
            super.m_iRetryWait = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("RetryTime"));
        } catch (Exception e) {
        }
        try {
            super.m_iTimeout = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("TimeoutTime"));
        } catch (Exception e) {
        }
        try {
            this.m_iOutMaxLen = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("OutputLength"));
        } catch (Exception e) {
        }
        try {
            this.m_iStatusIntervalTime = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("StatusIntervalTime"));
        } catch (Exception e) {
        }
        try {
            this.m_iEnetTimeout = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("EthernetTimeoutTime"));
        } catch (Exception e) {
            this.m_iEnetTimeout = 2000;
        }
        try {
            this.m_iPingRetry = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("EthernetPingRetry"));
        } catch (Exception e) {
            this.m_iPingRetry = 3;
        }
        try {
            this.m_iTCPSocketTimeout = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("ReceiveTimeout"));
        } catch (Exception e) {
            // The fallback 10 becomes 500 ms after the multiplication below; a configured 4 would
            // give 200 ms.
            this.m_iTCPSocketTimeout = 10;
        }
        this.m_iTCPSocketTimeout = this.m_iTCPSocketTimeout * 50;

        try {
            this.m_iUDPSocketTimeout = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("EthernetUDPTimeout"));
        } catch (Exception e) {
            // The fallback here is 1500 ms, not the 500 ms preset above.
            this.m_iUDPSocketTimeout = 1500;
        }
        
        try {
            this.m_iOfflineCount = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("EthernetOfflineCount"));
        } catch (Exception e) {
            m_iOfflineCount = 2;
        }

        try {
            this.m_iOffCount = Integer.parseInt((String) super.m_JposEntry.getPropertyValue("EthernetOffCount"));
        } catch (Exception e) {
            m_iOffCount = 10;
        }
    }

    /**
     * Called when power goes off. It asks both threads to pause and waits in 50 ms steps until
     * both report waiting, unless close starts first. It then closes the streams and sockets while
     * holding both port locks, UDP then TCP, zeroes the free-space estimate, and releases the
     * status thread in reconnect mode.
     */
    private void shutDownConnection() {
        this.m_statusThread.m_bWaitCommand = true;
        this.m_readThread.m_bWaitCommand = true;

        while ((this.m_bClosing == false) && ((this.m_statusThread.m_bWaitFlag == false) || (this.m_readThread.m_bWaitFlag == false))) {
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }

        if (this.m_bClosing == true)
            return;

        synchronized (m_udpPort) {
            synchronized (m_tcpPort) {
                try {
                    super.m_objOutstream.close();
                } catch (Exception e) {
                }
                super.m_objOutstream = null;


                try {
                    super.m_objInstream.close();
                } catch (Exception e) {
                }
                super.m_objOutstream = null;
                super.m_objInstream = null;

                this.m_tcpPort.shutdown();
                this.m_udpPort.shutdown();
            }
        }

        this.m_lUIBFreeMemory = 0L;

        // Clearing m_bWaitCommand last means the status thread resumes only after the reconnect
        // flags are in place.
        this.m_statusThread.m_bStartReConnectMode = true;
        this.m_statusThread.m_bPrevPowerOn = false;
        this.m_statusThread.m_bWaitCommand = false;
    }

    /**
     * Acts only on a change. Example: with m_bPowerOn true, a call with false fires POWER_STATUS
     * false and tears down the connection, while a call with true does nothing. m_bPowerOn itself
     * is not changed here.
     */
    protected void checkPowerStatus(boolean bCurrentPower) {
        if (bCurrentPower == this.m_bPowerOn)
            return;

        synchronized (this.m_objEnetEvent) {
            this.m_objEnetEvent.fireEvent(POWER_STATUS, bCurrentPower, null);
        }

        if (bCurrentPower == false)
            shutDownConnection();
    }

    protected void checkLineStatus(boolean bCurrentLine, boolean bWrite) {
        // Fires on a change, when a write requests it, or when the UDP port's m_bFireEvent is set,
        // so repeated states can still be reported.
        if ((bCurrentLine != this.m_bOnLine) || (bWrite) || (this.m_udpPort.m_bFireEvent)) {
            synchronized (this.m_objEnetEvent) {
                this.m_objEnetEvent.fireEvent(LINE_STATUS, bCurrentLine, null);
            }
        }
    }

    /**
     * Incoming bytes are handed to listeners as a DATA_AVAILABLE event, while holding the event
     * object's lock like the other event kinds.
     */
    protected void checkReadStatus(byte[] aData) {
        synchronized (this.m_objEnetEvent) {
            this.m_objEnetEvent.fireEvent(DATA_AVAILABLE, false, aData);
        }
    }

    /**
     * Reuses an existing port object and only re-creates its socket; any host or I/O failure gives
     * false.
     */
    protected boolean crateUdpPort() {

        if (this.m_udpPort == null) {
            this.m_udpPort = new WirelessUDPPort(this.m_strUDPIPAddress, this.m_iUDPPortNo, m_iUDPSocketTimeout);
        }

        try {
            this.m_udpPort.create();
            return true;
        } catch (UnknownHostException eObj) {
            return false;
        } catch (IOException eObj) {
            return false;
        }
    }

    /**
     * Connects and fetches both streams into the superclass fields. If fetching the output stream
     * fails, the input stream is closed and the socket shut down before returning false.
     */
    protected boolean crateTcpPort() {
        if (this.m_tcpPort == null)
            this.m_tcpPort = new WirelessTCPIPPort(this.m_strTCPIPAddress, this.m_iTCPPortNo, m_iTCPSocketTimeout);

        try {
            this.m_tcpPort.connect();
        } catch (UnknownHostException eObj) {
            return false;
        } catch (IOException eObj) {
            return false;
        }

        try {
            super.m_objInstream = this.m_tcpPort.getInputStream();
        } catch (Exception e) {
            this.m_tcpPort.shutdown();
            return false;
        }

        try {
            super.m_objOutstream = this.m_tcpPort.getOutputStream();
            return true;
        } catch (Exception e) {
        }

        try {
            super.m_objInstream.close();
        } catch (Exception e) {
        }
        this.m_tcpPort.shutdown();
        return false;
    }

    /**
     * First waits until the device reports an empty buffer, stops reporting, or keeps the same
     * non-zero status, then sends the force-send setting every 100 ms until the port accepts it or
     * power drops.
     */
    private void setForceSendDataENPC(boolean flgSend) {
        long lStatus[] = new long[1];
        lStatus[0] = 1;

        long lZeroCount = 0;
        int iSameCount = 0;
        long lTime;
        // wait until the buffered data has been sent or stops draining
        while (true) {
            if ((this.m_bClosing == true) || (this.m_bPowerOn == false))
                return;
            if (this.m_udpPort == null || this.m_udpPort.isWorking() == false)
                break;
            try {
                this.m_lUIBFreeMemory = this.m_udpPort.getUIBBufferSizeENPC(lStatus);

            } catch (NullPointerException e) {
                break;
            }

            if (lStatus[0] == 0)
                break;

            // A repeated status is counted and polled every 100 ms; the wait ends once the count
            // reaches four, that is about 400 ms with no progress.
            if (lZeroCount != lStatus[0]) {
                lZeroCount = lStatus[0];
                iSameCount = 0;
            } else {
                iSameCount++;
                if (iSameCount > 3)
                    break;

                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                continue;
            }

            // Sleeps 0.004 ms per unit of status, with a floor of 50 ms. Example: a status of
            // 20000 sleeps 80 ms, and 5000 would give 20, so it sleeps 50.
            if (((double) lStatus[0]) * 0.004 < 50)
                lTime = 50;
            else
                lTime = (int) (((double) lStatus[0]) * 0.004);
            try {
                Thread.sleep(lTime);
            } catch (Exception e) {
            }
        }

        while (this.m_udpPort != null && this.m_udpPort.isWorking()) {
            boolean bCheckStatus;
            try {
                bCheckStatus = this.m_udpPort.forceSendDataModeOnENPC(flgSend);
            } catch (NullPointerException e) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            if (bCheckStatus || this.m_bPowerOn == false)
                break;
        }
    }

    /**
     * Polls the device's buffer status until it reaches 0 and returns 0. It returns -2 on a clear
     * aimed at objClass, -1 when the UDP port stops working, the call throws, or closing or power
     * loss ends the loop, and 1 when the status stays unchanged for m_iEnetTimeout ms.
     */
    private int checkUIBBuffer(Object objClass) {
        long lOldStatus = 0L;

        long[] lStatus = new long[1];

        lStatus[0] = 1;

        long lStart = System.currentTimeMillis();
        long lTime;

        while ((this.m_bClosing == false) && (this.m_bPowerOn)) {
            if (m_objClearFlag != null) {
                if (objClass.equals(m_objClearFlag)) {
                    m_objClearFlag = null;
                    return -2;
                }

                m_objClearFlag = null;
            }

            if (this.m_udpPort == null || this.m_udpPort.isWorking() == false) {
                return -1;
            }
            try {
                this.m_lUIBFreeMemory = this.m_udpPort.getUIBBufferSizeENPC(lStatus);
            } catch (NullPointerException e) {
                return -1;
            }

            if (lStatus[0] == 0)
                return 0;

            // Any change restarts the stall timer. Example: a status stuck at 300 for 2000 ms with
            // the default timeout returns 1.
            if (lStatus[0] != lOldStatus) {
                lOldStatus = lStatus[0];
                lStart = System.currentTimeMillis();
            } else {
                if (System.currentTimeMillis() - lStart < this.m_iEnetTimeout) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }
                    continue;
                }

                return 1;
            }

            if (((double) lStatus[0]) * 0.004 < 50)
                lTime = 50;
            else
                lTime = (int) (((double) lStatus[0]) * 0.004);
            try {
                Thread.sleep(lTime);
            } catch (Exception e) {
            }
        }

        return -1;
    }

    /**
     * Polls checkFlowControl until the line is online and returns 0. Under buffer flow control it
     * returns 2 on the fourth failed check or once m_iTimeout has elapsed. Otherwise, after
     * m_iTimeout it returns 1 unless checkUIBBuffer reports the buffer has drained, which restarts
     * the wait; -2 means a matching clear, and -1 means closing or power loss.
     */
    private int checkSignalON(Object objClass, boolean bFlgFlow) {
        long lStartTime = System.currentTimeMillis();
        long lLoopTime = 0L;
        int iCheckCount = 0;

        while ((this.m_bClosing == false) && (this.m_bPowerOn)) {
            if (m_objClearFlag != null) {
                if (objClass.equals(m_objClearFlag)) {
                    m_objClearFlag = null;
                    return -2;
                }

                m_objClearFlag = null;
            }
            try {
                boolean bStatus = checkFlowControl(0);

                if (bStatus == false) {
                    if ((this.m_bClosing == true) || (this.m_bPowerOn == false)) {
                        return -1;
                    }
                }

                if (bStatus) {
                    return 0;
                }

                // iCheckCount is tested before it is incremented, so checks that fail with counts
                // 0, 1 and 2 retry, and the next failure returns 2.
                if ((iCheckCount > 2) && (bFlgFlow))
                    return 2;

                iCheckCount++;
                try {
                    Thread.sleep(super.m_iRetryWait);
                } catch (Exception e) {
                }

                lLoopTime = super.m_iTimeout;
            } catch (Exception eObj) {
                lLoopTime = super.m_iTimeout;
            }

            if (System.currentTimeMillis() - lStartTime < lLoopTime)
                continue;
            if (bFlgFlow)
                return 2;

            // Any result other than 0 from the buffer check, including -1 or -2, ends here as 1.
            if (checkUIBBuffer(objClass) == 0) {
                iCheckCount = 0;
                lStartTime = System.currentTimeMillis();
                lLoopTime = 0L;
                continue;
            }

            return 1;
        }

        return -1;
    }

    /**
     * Notifies objClass only if it is itself registered in the superclass's empty-listener list,
     * and calls it on the current thread.
     */
    private void fireOutputEmptyEvent(Object objClass, int iID) {
        if (super.m_vOutputEmptyListener != null && super.m_vOutputEmptyListener.contains(objClass)) {
            OutputEmptyEvent obj = new OutputEmptyEvent(this, iID);
            ((OutputEmptyListener) objClass).outputEmptyAvailable(obj);
        }

    }

    /**
     * Same rule as the empty event; iSize carries how many bytes had been written before the
     * failure.
     */
    private void fireOutputErrorEvent(Object objClass, int iID, int iSize) {
        if (super.m_vOutputErrorListener != null && super.m_vOutputErrorListener.contains(objClass)) {
            OutputErrorEvent obj = new OutputErrorEvent(this, iID, iSize);
            ((OutputErrorListener) objClass).outputErrorAvailable(obj);
        }
    }

    /**
     * Rebuilds the link in the same order as openCommPort, minus the flow-control query and
     * threads: UDP socket, liveness probe, then TCP with streams. Any failure after the UDP socket
     * is created shuts it down and returns false.
     */
    protected boolean reConnectPort() {
        this.m_lUIBFreeMemory = 0;
        if (crateUdpPort()) {
            boolean bCheckStatus = false;
            try {
                bCheckStatus = this.m_udpPort.isPortAliveENPC(this.m_iPingRetry, this.m_iStatusIntervalTime);
            } catch (NullPointerException e) {
            }

            if (bCheckStatus) {
                if (crateTcpPort())
                    return true;
            }
            m_udpPort.shutdown();
        }

        return false;
    }

    /**
     * Asks the status thread up to five times, 50 ms apart, stopping early on success or power
     * loss; the status call runs before the counter test, which is why it can run a fifth time.
     */
    private void checkStatus() {
        int i = 0;
        while ((this.m_statusThread.checkStatus(false, 0) == false) && (this.m_bPowerOn == true) && (i <= 3)) {
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
            i++;
        }
    }

    /**
     * Rejects writers other than the one holding the lock or reservation (1005). It waits for the
     * line unless flow control applies, lazily starts the output thread, and queues the data; the
     * wait time becomes the flow value that outputData reads.
     */
    public synchronized void writeData(Object objPrint, byte[] byteData, int iOffSet, int iWaitTime,
                                       boolean bClrFlag, boolean bEvent) throws CommControlException {
        int iRet;

        long lStartTime;
        if ((super.m_lockObject != null && super.m_lockObject != objPrint)
                || (super.m_reserveObject != null && super.m_reserveObject != objPrint)) {
            throw new CommControlException(1005);
        }

        boolean bFlgStatus = true;
        int iWaitProcess;
        if (super.m_iPortType == 0) {
            if (iWaitTime != -1) {
                iWaitProcess = iWaitTime;
            } else {
                iWaitProcess = getFlowControl();
            }
        } else {
            iWaitProcess = iWaitTime;
        }

        // The constructor sets the port type to 5, so for this class a zero wait time on a device
        // with flow control skips the line check.
        if (((super.m_iPortType == 3) && (iWaitTime == 0) && (super.m_bUIBSupportFlowControl))
                || ((super.m_iPortType == 2) && (iWaitTime == 0) && (super.m_bUIBSupportFlowControl))
                || ((super.m_iPortType == 5) && (iWaitTime == 0) && (super.m_bUIBSupportFlowControl))) {
            bFlgStatus = false;
        }

        lStartTime = System.currentTimeMillis();
        iRet = 0;
        while (true) {
            if (bFlgStatus == false) {
                iRet = 1;
                break;
            }
            if (checkFlowControl(iWaitProcess)) {
                iRet = 1;
                break;
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }

            // Example: with m_iTimeout 500 the limit is 100 ms, so roughly two 50 ms polls are
            // made before throwing 1009.
            if (System.currentTimeMillis() - lStartTime < super.m_iTimeout / 5) {
                continue;
            } else {
                iRet = 0;
                break;
            }
        }

        if (iRet == 0) {
            throw new CommControlException(1009);
        }


        if (super.m_outputThread == null) {
            super.m_outputThread = new OutputThread(this);
            super.m_outputThread.setDaemon(true);
            super.m_outputThread.start();
        }

        PortData objPData = new PortData(byteData, iOffSet, bEvent, iWaitProcess);
        OutputDataStructure objoutData = new OutputDataStructure(objPrint, objPData);
        // bClrFlag is passed to the queue together with the item; whether it clears earlier
        // entries depends on m_outputInfo.
        super.m_outputInfo.setData(objoutData, bClrFlag);

    }
}
