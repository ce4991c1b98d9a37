/*
 * Drives check insertion, removal and slip selection for one MICR model by sending commands
 * through output and then polling volatile status flags in 5 or 10 ms sleep loops. checkASB and
 * dataUpdate update those flags from device status, and the begin/end insertion and removal
 * methods wait on them with fixed or caller-given limits. The read stage becomes 1001 after
 * insertion, moves from 1002 to 1003 at begin removal and returns to 1000 at end removal. Failure
 * paths call cancelInsertMode before throwing.
 */
package jp.co.calvanor.jpos180.micr;

import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.ptr.BasePrinterService;
import jp.co.calvanor.jpos180.ptr.util.PrinterConditionFactory;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class TMJ7000MICR extends BaseMICRService
{

    public TMJ7000MICR()
    {
        m_bGetSlpStatus = false;
        m_bCanFeedTOF = false;
        m_iDeviceServiceVersion = 1008103;
        m_strDeviceServiceDescription = "TM-J7000 MICR JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 2002-2004";
        m_strPhysicalDeviceDescription = "EPSON TM-J7000 MICR";
        m_strPhysicalDeviceName = "";
        m_bCapValidationDevice = false;
        m_bInsertionWithError = true;
        m_EndInsertionData = new ByteArray("");
        m_EndInsertionData.append("");
        m_EndInsertionData.append("");
        m_ValidationData = new ByteArray();
        m_ValidationData.append("");
    }

    protected void readJposEntry()
    {
        super.readJposEntry();
        m_objPState = PrinterConditionFactory.getInstance(m_strPhysicalDeviceName);
    }

    /**
     * Waits in two phases. If the device is not yet waiting for insertion, an empty wrapped
     * command is sent, and insert-wait must come up within 5000 ms or error 108 is thrown. It then
     * waits for the check to reach TOF while insert-wait is still active. A timeout of -1 waits
     * without limit, and 0 lets the do-while check once; a timeout raises error 112.
     */
    protected void actualBeginInsertion(int timeout)
        throws JposException
    {
        checkOpenClaimEnable();
        if (timeout < -1)
        {
            throw JposExceptionEx.getObject(106, 7001);
        }
        boolean bTimeout = true;
        waitSerialPowerON(m_iSerialPowerWait, true);
        checkError(false);
        // Slip selection, or validation selection on a model with validation, conflicts with
        // insertion unless insert-wait is already active.
        if ((m_bSelectSlp || m_bSelectValid && m_bHaveValidation) && !m_bOnWaitInsert)
        {
            throw JposExceptionEx.getObject(106, "Invalid mode.");
        }
        if (!m_bOnWaitInsert)
        {
            output(new byte[0], true);
            long iStartTime = System.currentTimeMillis();
            do
            {
                waitSerialPowerON(m_iSerialPowerWait, true);
                if (!m_bOnWaitInsert)
                {
                    checkError(false);
                } else
                {
                    bTimeout = false;
                    break;
                }
                try
                {
                    Thread.sleep(5L);
                }
                catch (InterruptedException e) { }
            } while (System.currentTimeMillis() - iStartTime < 5000L);
            if (bTimeout)
            {
                throw JposExceptionEx.getObject(108, "The device is busy or off-line.");
            }
        }
        long iStartTime = System.currentTimeMillis();
        // Reset because the first phase may have cleared it; for example, a timeout of 300 allows
        // about 60 polls of 5 ms each.
        bTimeout = true;
        do
        {
            if (m_bCheckAtTOF && m_bOnWaitInsert)
            {
                bTimeout = false;
                break;
            }
            checkError(false);
            try
            {
                Thread.sleep(5L);
            }
            catch (InterruptedException e) { }
        } while (System.currentTimeMillis() - iStartTime < (long)timeout || timeout == -1);
        if (bTimeout)
        {
            throw JposExceptionEx.getObject(112, "Check is not inserted");
        } else
        {
            m_iMICRReadStage = 1001;
            return;
        }
    }

    /**
     * Needs insert-wait with the check at both sensors, then takes the write lock. If preparation
     * fails, the lock is released and the error is rethrown; on success the lock is still held
     * when the insertion strategy's endInsertion runs. Clearing the retry flag makes the next
     * begin removal take the full path.
     */
    protected void actualEndInsertion()
        throws JposException
    {
        checkOpenClaimEnable();
        checkError(false);
        checkSlipPaperForInsertion();
        getLock();
        try
        {
            checkError(false);
            getReadyForEndInsertion();
        }
        catch (JposException e)
        {
            releaseLock();
            throw e;
        }
        m_bCoverOpen = false;
        m_Insertion.endInsertion(m_BaseCommPort);
        m_bRetryBeginRemoval = false;
    }

    /**
     * Once the retry flag is set, a repeat call skips the mode checks and only waits for removal.
     * Outside check-health mode it needs a selected slip or an existing select-slip thread and no
     * insert-wait, and it stops that thread before finishSlipMode sends its command and waits.
     */
    protected void actualBeginRemoval(int timeout)
        throws JposException
    {
        checkOpenClaimEnable();
        if (timeout < -1)
        {
            throw JposExceptionEx.getObject(106, 7001);
        }
        if (m_bRetryBeginRemoval)
        {
            waitForRemoval(timeout);
            return;
        }
        checkError(false);
        if (!m_bCheckHealthMode)
        {
            // Parsed as: neither slip selected nor thread present, or insert-wait active.
            if (!m_bSelectSlp && m_SelectSlipThread == null || m_bOnWaitInsert)
            {
                throw JposExceptionEx.getObject(106, "Invalid mode.");
            }
            stopThread();
        }
        finishSlipMode(timeout);
        if (m_iMICRReadStage == 1002)
        {
            m_iMICRReadStage = 1003;
        }
    }

    protected void actualEndRemoval()
        throws JposException
    {
        checkOpenClaimEnable();
        waitSerialPowerON(m_iSerialPowerWait, true);
        checkError(false);
        if (m_bSelectSlp && m_bOnWaitInsert)
        {
            throw JposExceptionEx.getObject(106, "Invalid mode.");
        }
        // A slip that is still selected means the check was not taken out and raises 114/202;
        // otherwise the retry flag is cleared and the stage returns to 1000.
        if (m_bSelectSlp)
        {
            throw JposExceptionEx.getObject(114, 202, "Ends removing mode without the device removing a check paper.");
        } else
        {
            m_bRetryBeginRemoval = false;
            m_iMICRReadStage = 1000;
            return;
        }
    }

    /**
     * Best effort: the write uses timeout 0 and any JposException is swallowed, so error paths can
     * call it without losing their own exception.
     */
    protected void cancelInsertMode()
    {
        byte cmd[] = new byte[0];
        try
        {
            output(cmd, false);
        }
        catch (JposException ignored) { }
    }

    protected void checkSlipPaperForInsertion()
        throws JposException
    {
        // Losing either the TOF or the BOF sensor during insert-wait cancels insert mode and
        // raises 114/201; not being in insert-wait at all is an invalid mode.
        if (m_bOnWaitInsert && (!m_bCheckAtTOF || !m_bCheckAtBOF))
        {
            cancelInsertMode();
            throw JposExceptionEx.getObject(114, 201);
        }
        if (!m_bOnWaitInsert)
        {
            throw JposExceptionEx.getObject(106, "Invalid mode.");
        } else
        {
            return;
        }
    }

    protected void getReadyForEndInsertion()
        throws JposException
    {
        byte cmd[] = new byte[0];
        if ((m_iErrorOption & 1) != 0)
        {
            cmd[17] = 49;
        }
        try
        {
            output(cmd, true);
        }
        catch (JposException e)
        {
            cancelInsertMode();
            throw e;
        }
        // Any non-zero result cancels insert mode first; 1 raises 114/201, while 2 and 3 both
        // raise invalid mode.
        int iFeedResult = checkFeedTOF();
        if (iFeedResult != 0)
        {
            cancelInsertMode();
            if (iFeedResult == 1)
            {
                throw JposExceptionEx.getObject(114, 201, "Check not inserted");
            } else
            {
                throw JposExceptionEx.getObject(106, "Invalid mode.");
            }
        } else
        {
            return;
        }
    }

    // Returns 0 if the check can be fed to TOF, 1 if the check left the sensors,
    // 2 if no slip status arrived in time, 3 if feeding to TOF is not possible.
    protected int checkFeedTOF()
        throws JposException
    {
        int iResult = 0;
        byte cmd[] = new byte[0];
        // Both flags are cleared before the query is sent, because dataUpdate records only the
        // first matching reply while m_bGetSlpStatus is false.
        m_bGetSlpStatus = false;
        m_bCanFeedTOF = false;
        output(cmd, true, false);
        boolean bDeviceReady = false;
        long iStartTime = System.currentTimeMillis();
        do
        {
            if (m_bGetSlpStatus)
            {
                bDeviceReady = true;
                break;
            }
            // A reply ends the wait first. Otherwise both sensors must still see the check on
            // every 10 ms pass, and losing either one returns 1 at once.
            if (m_bCheckAtBOF && m_bCheckAtTOF)
            {
                checkError(false);
                try
                {
                    Thread.sleep(10L);
                }
                catch (InterruptedException e) { }
                continue;
            } else
            {
                return 1;
            }
        } while (System.currentTimeMillis() - iStartTime < 5000L);
        if (!bDeviceReady)
        {
            iResult = 2;
        } else
        if (!m_bCanFeedTOF)
        {
            iResult = 3;
        }
        return iResult;
    }

    protected void finishSlipMode(int timeout)
        throws JposException
    {
        byte cmd[] = new byte[0];
        output(cmd, true);
        waitForRemoval(timeout);
    }

    /**
     * Tells the paired printer service, if one is attached to the port, to use slip configuration
     * 2.
     */
    protected void slipPositioned()
    {
        BasePrinterService printerServiceForMICR = (BasePrinterService)m_BaseCommPort.getPairDevice();
        if (printerServiceForMICR != null)
        {
            printerServiceForMICR.setSlipConfigration(2);
        }
    }

    /**
     * Sends the validation data unwrapped. On failure with the cover open, insert mode is
     * cancelled unless auto-eject is on, and the lock is released; otherwise the select-slip
     * thread is created if needed and started. The error is rethrown in both cases. After a
     * successful send it waits up to 4000 ms for m_bSelectSlp alone.
     */
    protected void selectSlip()
        throws JposException
    {
        BasePrinterService printerServiceForMICR = (BasePrinterService)m_BaseCommPort.getPairDevice();
        try
        {
            output(m_ValidationData.getBytes(), true, false);
            slipPositioned();
        }
        catch (JposException e)
        {
            if (m_bCoverOpen)
            {
                if (!m_bAutoEject)
                {
                    cancelInsertMode();
                }
                releaseLock();
            } else
            {
                if (m_SelectSlipThread == null)
                {
                    m_SelectSlipThread = new SelectSlipThread(this);
                }
                ((Thread) (m_SelectSlipThread)).start();
            }
            throw e;
        }
        long iStartTime = System.currentTimeMillis();
        do
        {
            try
            {
                Thread.sleep(5L);
            }
            catch (InterruptedException e)
            {
            }
            if (m_bSelectSlp)
            {
                break;
            }
            if (System.currentTimeMillis() - iStartTime < 4000L)
            {
                continue;
            }
            break;
        } while (true);
        if (m_bSelectSlp && printerServiceForMICR != null)
        {
            if (m_bCapValidationDevice)
            {
                printerServiceForMICR.setSlipPositioningFlag(true);
            } else
            {
                printerServiceForMICR.setSlipPositioningFlag(false);
            }
        }
        if (printerServiceForMICR != null)
        {
            printerServiceForMICR.setSlipNeedFeed(true);
        }
    }

    /**
     * Validation capability comes from printer info only if it is not already set. The insertion
     * strategy is chosen from m_b15Compatible and m_bInsertionWithError and is registered as a
     * printer input listener so it receives device events.
     */
    protected void initVartieties()
    {
        if (!m_bCapValidationDevice)
        {
            m_bCapValidationDevice = m_PrinterInfo.getHaveEP();
            if (m_bCapValidationDevice)
            {
                m_ValidationData = new ByteArray();
                m_ValidationData.append("");
            }
        }
        if (m_b15Compatible)
        {
            if (m_bInsertionWithError)
            {
                m_Insertion = new InsertionWithErrorForTenryu(this);
            } else
            {
                m_Insertion = new InsertionWithoutError(this);
            }
        } else
        if (m_bInsertionWithError)
        {
            m_Insertion = new InsertionWithErrorForTenryu17(this);
        } else
        {
            m_Insertion = new InsertionWithoutError17(this);
        }
        m_InputControl.addPrinterInputListener(m_Insertion);
        // For example, port type 3 disables auto-eject even with DLE_DC4 support; any other port
        // type enables it only when DLE_DC4 is supported.
        m_bAutoEject = m_iPortType != 3 && m_bSupportDLE_DC4;
        m_objPState.setPower(null);
    }

    /**
     * Event kind 9 is handled here and never reaches the base class. Only a reply whose first two
     * bytes are 55 and 58, arriving while no status is recorded, sets m_bCanFeedTOF, which is true
     * when bit value 2 of the third byte is clear; for example, 0x02 gives false.
     */
    public void dataUpdate(PrinterInputEvent pevt)
    {
        if (pevt.getKind() == 9)
        {
            byte rData[] = pevt.getData();
            if (rData[0] == 55 && rData[1] == 58 && !m_bGetSlpStatus)
            {
                m_bCanFeedTOF = (rData[2] & 2) == 0;
                m_bGetSlpStatus = true;
            }
        } else
        {
            super.dataUpdate(pevt);
        }
    }

    /**
     * After base handling, status bit 0x200 sets insert-wait and bit 0x800 sets remove-wait, each
     * only when the same bit is in the mask. With mask 0x200 and status 0, insert-wait becomes
     * false and remove-wait is unchanged.
     */
    protected void checkASB(int iNewASB, int iASBMask)
    {
        super.checkASB(iNewASB, iASBMask);
        if ((iASBMask & 0x200) != 0)
        {
            if ((iNewASB & 0x200) != 0)
            {
                m_bOnWaitInsert = true;
            } else
            {
                m_bOnWaitInsert = false;
            }
        }
        if ((iASBMask & 0x800) != 0)
        {
            if ((iNewASB & 0x800) != 0)
            {
                m_bOnWaitRemove = true;
            } else
            {
                m_bOnWaitRemove = false;
            }
        }
    }

    /**
     * Written by checkASB and dataUpdate and read by the polling loops; volatile makes each write
     * visible to a polling thread.
     */
    protected volatile boolean m_bOnWaitInsert;
    protected volatile boolean m_bOnWaitRemove;
    protected volatile boolean m_bGetSlpStatus;
    protected volatile boolean m_bCanFeedTOF;

    protected void output(byte rawData[], boolean bEnableException)
        throws JposException
    {
        output(rawData, bEnableException, true);
    }

    /**
     * bWrap chooses which ByteArray the payload is appended to. With exceptions enabled, writeData
     * gets timeout -1, and with them disabled it gets 0. A write failure is handed to
     * checkError(true).
     */
    protected void output(byte rawData[], boolean bEnableException, boolean bWrap)
        throws JposException
    {
        JposException Error = null;
        ByteArray byteArray;
        if (bWrap)
        {
            byteArray = new ByteArray("");
        } else
        {
            byteArray = new ByteArray();
        }
        int iTimeOut = -1;
        if (!bEnableException)
        {
            iTimeOut = 0;
        }
        try
        {
            m_BaseCommPort.writeData(this, byteArray.append(rawData), 1, iTimeOut);
        }
        catch (CommControlException e)
        {
            checkError(true);
        }
    }

    /**
     * A comm error on unlock becomes error 106 carrying the comm result code.
     */
    protected void releaseLock()
        throws JposException
    {
        try
        {
            m_BaseCommPort.unlockWriteData(this);
        }
        catch (CommControlException e)
        {
            throw JposExceptionEx.getObject(106, e.getResultCode());
        }
    }
}
