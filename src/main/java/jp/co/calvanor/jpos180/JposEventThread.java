/*
 * Runs a delivery loop that takes JavaPOS events from a JposEventQueue and hands each one to the
 * owning CommonService only when the tracked device state allows it. The owner calls
 * initialThread, then setCheckedFlag to choose which states gate delivery. It calls setFlag
 * whenever claim, enable, freeze or data-event state changes, and stopThread to end the loop; both
 * of these notify this object's monitor. run() peeks the queue head and dispatches by event type
 * to a fire method. That method waits for its gating states, removes the head only if it is still
 * the same object, and calls the owner outside this object's lock.
 */
package jp.co.calvanor.jpos180;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/**
 * JposEventThread
 *
 * Delivers the events of the JposEventQueue to the owning service
 * once the device state allows it.
 */
public class JposEventThread extends Thread {
    /**
     * Read by run() outside any lock. It is cleared by stopThread and also when a queue call is
     * interrupted.
     */
    volatile boolean m_bRunThread = true;
    // whether the corresponding state has to be checked before delivering
    boolean m_bCheckedClaimed = false;
    boolean m_bCheckedDeviceEnabled = false;
    boolean m_bCheckedDataEventEnabled = false;
    // current device state
    boolean m_bClaimed = false;
    boolean m_bDeviceEnabled = false;
    boolean m_bDataEventEnabled = false;
    /**
     * Starts true, so run() blocks in its first wait until setFlag passes false or stopThread is
     * called.
     */
    boolean m_bFreezeEvents = true;

    /**
     * Set only by initialThread. run() and the fire methods use the owner and the queue without
     * null checks, so initialThread has to run before the thread starts.
     */
    CommonService m_owner = null;

    /**
     * JposEventQueue
     */
    JposEventQueue m_JposEventQueue;
    /**
     * initialThread
     * @param owner CommonService
     * @param queue JposEventQueue
     */
    public void initialThread(CommonService owner, JposEventQueue queue) {
        // Resets every flag, so setCheckedFlag must follow this call. While a checked flag is
        // false, setFlag never updates that state, it stays false, and events that need it are
        // held.
        m_owner = owner;
        m_JposEventQueue = queue;
        m_bRunThread = true;
        m_bCheckedClaimed = false;
        m_bCheckedDeviceEnabled = false;
        m_bCheckedDataEventEnabled = false;
        m_bClaimed = false;
        m_bDeviceEnabled = false;
        m_bDataEventEnabled = false;
        m_bFreezeEvents = true;
    }

    /**
     * stopThread
     */
    public synchronized void stopThread() {

        m_bRunThread = false;
        // Clearing the freeze lets run() leave its wait loop and reach the m_bRunThread test,
        // which returns; without it the woken thread would go straight back to waiting.
        m_bFreezeEvents = false;
        // Wakes the delivery thread whether it waits in run() or in a fire method; a fire method
        // then breaks out because m_bRunThread is false.
        notify();
    }

    /**
     * setCheckedFlag
     * @param bCheckedClaimed boolean
     * @param bCheckedDeviceEnabled boolean
     * @param bCheckedDataEventEnabled boolean
     */
    public void setCheckedFlag( boolean bCheckedClaimed
                                , boolean bCheckedDeviceEnabled
                                , boolean bCheckedDataEventEnabled) {
        // Example: setCheckedFlag(true, true, false) forces m_bDataEventEnabled to true, so
        // DataEvent and ErrorEvent delivery then depends only on claim, enable and freeze.
        m_bCheckedClaimed = bCheckedClaimed;
        m_bCheckedDeviceEnabled = bCheckedDeviceEnabled;
        m_bCheckedDataEventEnabled = bCheckedDataEventEnabled;

        // a state that is not checked is treated as always satisfied
        if( !bCheckedClaimed ) {
            m_bClaimed = true;
        }
        if( !bCheckedDeviceEnabled ) {
            m_bDeviceEnabled = true;

        }
        if( !bCheckedDataEventEnabled ) {
            m_bDataEventEnabled = true;
        }
    }

    /**
     * setFlag
     * @param bClaimed boolean
     * @param bDeviceEnabled boolean
     * @param bFreezeEvents boolean
     * @param bDataEventEnabled boolean
     */
    public synchronized void setFlag( boolean bClaimed
                                , boolean bDeviceEnabled
                                , boolean bFreezeEvents
                                , boolean bDataEventEnabled ) {
        // States not chosen in setCheckedFlag keep their forced true value, so passing false for
        // them here has no effect; the freeze state below is always taken.
        if( m_bCheckedClaimed ) {
            m_bClaimed = bClaimed;
        }
        if( m_bCheckedDeviceEnabled ) {
            m_bDeviceEnabled = bDeviceEnabled;
        }
        if( m_bCheckedDataEventEnabled ) {
            m_bDataEventEnabled = bDataEventEnabled;
        }
        m_bFreezeEvents = bFreezeEvents;

        // Wakes a fire method blocked in wait() so it re-tests its conditions against the new
        // flags.
        notify();
    }

    // **************************************
    // Run Method
    // **************************************

    public void run() {
        JposEvent obj = null;
        while (m_bRunThread) {
            synchronized(this) {
                // A loop rather than a single test, because wait() can return on an interrupt or
                // spuriously; the interrupt is swallowed and the freeze is re-tested.
                while(m_bFreezeEvents) {
                    try {
                        wait();
                    } catch(InterruptedException e) {
                        // keep waiting
                    }
                }
                if( !m_bRunThread ) {
                    return;
                }
                obj = null;
            }
            try {
                // Reads the head without removing it. A fire method removes it only when it
                // actually delivers, so an event held back stays queued and is peeked again on the
                // next pass.
                obj = m_JposEventQueue.peekObject();
            } catch (InterruptedException e) {
                m_bRunThread = false;
                return;
            }
            if( obj == null ) {
                break;
            }
            // An event of any other type is left at the head and peeked again on the next pass.
            if (obj instanceof DataEvent) {
                fireDataEvent((DataEvent) obj);
            }
            else if (obj instanceof DirectIOEvent) {
                fireDirectIOEvent((DirectIOEvent) obj);
            }
            else if (obj instanceof ErrorEvent) {
                fireErrorEvent((ErrorEvent) obj);
            }
            else if (obj instanceof OutputCompleteEvent) {
                fireOutputCompleteEvent((OutputCompleteEvent) obj);
            }
            else if (obj instanceof StatusUpdateEvent) {
                fireStatusUpdateEvent((StatusUpdateEvent) obj);
            }
        }
    } // run()

    /**
     * Delivers a DataEvent only when the device is claimed, device enabled, data events enabled
     * and not frozen. While waiting it polls once a second and gives up if the queue empties or
     * its head is no longer obj. Example: obj is frozen when peeked; setFlag(true, true, false,
     * true) wakes the wait; obj still heads the queue, so the loop re-tests and exits with bSleep
     * true and returns. The next run() pass finds every condition met, removes obj and delivers
     * it.
     */
    private void fireDataEvent(DataEvent obj) {

        boolean bRemoveObject = false;

        DataEvent peekEvent = null;

        synchronized(this) {
            // Set on the first pass of the wait loop. Any wait, even one that ends with all
            // conditions met, makes this call return without delivering, so run() re-checks the
            // freeze and re-peeks first.
            boolean bSleep = false;
            while ((m_bClaimed == false)
                   || (m_bDeviceEnabled == false)
                   || (m_bDataEventEnabled == false)
                   || m_bFreezeEvents) {
                bSleep = true;

                // An unclaimed device or a stop ends the wait at once instead of polling, and the
                // return below leaves obj queued.
                if ((m_bClaimed == false)
                || (m_bRunThread == false)) {
                    break;
                }

                try {
                    wait(1000);
                } catch(InterruptedException e) {
                    // keep waiting
                }

                // stop waiting once obj is no longer at the head of the queue
                try {
                    // The queue lock is taken inside this object's lock. The head test is repeated
                    // after every wakeup because the queue may have changed during the wait.
                    synchronized (m_JposEventQueue) {
                        if (m_JposEventQueue.isEmpty() == true) {
                            return;
                        }
                        if( (m_JposEventQueue.peekObject() instanceof DataEvent )
                                && (obj == (DataEvent)m_JposEventQueue.peekObject())) {
                            continue;
                        }
                        return;
                    }
                } catch (InterruptedException e) {
                    // Only the flag is cleared here. The next pass of the loop breaks on it, or
                    // the test after the loop returns.
                    m_bRunThread = false;
                }
            } // while

            // after having waited, the event is delivered on the next pass of run()
            if (!m_bClaimed || !m_bRunThread || bSleep) {
                return;
            }

            try {
                synchronized (m_JposEventQueue) {
                    peekEvent = (DataEvent)m_JposEventQueue.peekObject();
                    // Identity comparison: if the head changed since run() peeked it, nothing is
                    // removed and nothing is delivered.
                    if (obj == peekEvent){
                        m_JposEventQueue.getObject();
                        bRemoveObject = true;
                    }
                }
            } catch (InterruptedException e) {
                m_bRunThread = false;
            }
        } // synchronized(this)

        if (bRemoveObject) {
            // Runs after leaving the synchronized block, so the owner's handler does not hold this
            // monitor and setFlag or stopThread are not blocked by it.
            m_owner.fireDataEvent(obj);
        }
    }

    /**
     * Gates only on claim and freeze, not on the enable states. It waits with no timeout and never
     * re-checks the queue head, so only setFlag or stopThread wakes it. An unclaimed device does
     * not end the wait; only a stop does.
     */
    private void fireDirectIOEvent(DirectIOEvent obj) {
        boolean bRemoveObject = false;

        DirectIOEvent peekEvent = null;

        synchronized(this) {
            boolean bSleep = false;
            while ((m_bClaimed == false)
                   || m_bFreezeEvents) {
                bSleep = true;

                if (m_bRunThread == false) {
                    break;
                }

                try {
                    wait();
                } catch(InterruptedException e) {
                    // keep waiting
                }
            } // while

            // after having waited, the event is delivered on the next pass of run()
            if (!m_bClaimed || !m_bRunThread || bSleep) {
                return;
            }

            try {
                synchronized (m_JposEventQueue) {
                    peekEvent = (DirectIOEvent)m_JposEventQueue.peekObject();
                    if (obj == peekEvent){
                        m_JposEventQueue.getObject();
                        bRemoveObject = true;
                    }
                }
            } catch (InterruptedException e) {
                m_bRunThread = false;
            }
        } // synchronized(this)

        if (bRemoveObject) {
            m_owner.fireDirectIOEvent(obj);
        }
    }

    /**
     * Uses the same gates and once-a-second head polling as fireDataEvent, so an ErrorEvent is
     * also held while data events are disabled.
     */
    private void fireErrorEvent(ErrorEvent obj) {
        boolean bRemoveObject = false;

        ErrorEvent peekEvent = null;

        synchronized(this) {
            boolean bSleep = false;
            while ((m_bClaimed == false)
                   || (m_bDataEventEnabled == false)
                   || (m_bDeviceEnabled == false)
                   || m_bFreezeEvents) {
                bSleep = true;

                if ((m_bClaimed == false)
                || (m_bRunThread == false)) {
                    break;
                }

                try {
                    wait(1000);
                } catch(InterruptedException e) {
                    // keep waiting
                }

                // stop waiting once obj is no longer at the head of the queue
                try {
                    synchronized (m_JposEventQueue) {
                        if (m_JposEventQueue.isEmpty() == true){
                            return;
                        }
                        if( (m_JposEventQueue.peekObject() instanceof ErrorEvent )
                                && (obj == (ErrorEvent)m_JposEventQueue.peekObject())) {
                            continue;
                        }
                        return;
                    }
                } catch(InterruptedException e) {
                    m_bRunThread = false;
                }
            } // while

            // after having waited, the event is delivered on the next pass of run()
            if (!m_bClaimed || !m_bRunThread || bSleep) {
                return;
            }

            try {
                synchronized (m_JposEventQueue) {
                    peekEvent = (ErrorEvent)m_JposEventQueue.peekObject();
                    if (obj == peekEvent){
                        m_JposEventQueue.getObject();
                        bRemoveObject = true;
                    }
                }
            } catch (InterruptedException e) {
                m_bRunThread = false;
            }
        } // synchronized(this)

        if (bRemoveObject) {
            m_owner.fireErrorEvent(obj);
        }
    }

    /**
     * Gates on claim, device enabled and freeze. It waits with no timeout and no head polling, and
     * breaks at once if the device is unclaimed or the thread is stopping.
     */
    private void fireOutputCompleteEvent(OutputCompleteEvent obj) {
        boolean bRemoveObject = false;

        OutputCompleteEvent peekEvent = null;

        synchronized(this) {
            boolean bSleep = false;
            while ((m_bClaimed == false)
                   || (m_bDeviceEnabled == false)
                   || m_bFreezeEvents) {
                bSleep = true;

                if ((m_bClaimed == false)
                || (m_bRunThread == false)) {
                    break;
                }

                try {
                    wait();
                } catch(InterruptedException e) {
                    // keep waiting
                }
            } // while

            // after having waited, the event is delivered on the next pass of run()
            if (!m_bClaimed || !m_bRunThread || bSleep) {
                return;
            }

            try {
                synchronized (m_JposEventQueue) {
                    peekEvent = (OutputCompleteEvent)m_JposEventQueue.peekObject();
                    if (obj == peekEvent){
                        m_JposEventQueue.getObject();
                        bRemoveObject = true;
                    }
                }
            } catch (InterruptedException e) {
                m_bRunThread = false;
            }
        } // synchronized(this)

        if (bRemoveObject) {
            m_owner.fireOutputCompleteEvent(obj);
        }
    }

    /**
     * Waits the same way as fireOutputCompleteEvent, so status updates do not depend on the
     * data-event enable state.
     */
    private void fireStatusUpdateEvent(StatusUpdateEvent obj){
        boolean bRemoveObject = false;

        StatusUpdateEvent peekEvent = null;

        synchronized(this) {
            boolean bSleep = false;
            while ((m_bClaimed == false)
                   || (m_bDeviceEnabled == false)
                   || m_bFreezeEvents) {
                bSleep = true;

                if ((m_bClaimed == false)
                || (m_bRunThread == false)) {
                    break;
                }

                try {
                    wait();
                } catch(InterruptedException e) {
                    // keep waiting
                }
            } // while

            // after having waited, the event is delivered on the next pass of run()
            if (!m_bClaimed || !m_bRunThread || bSleep) {
                return;
            }

            try {
                synchronized (m_JposEventQueue) {
                    peekEvent = (StatusUpdateEvent)m_JposEventQueue.peekObject();
                    if (obj == peekEvent){
                        m_JposEventQueue.getObject();
                        bRemoveObject = true;
                    }
                }
            } catch (InterruptedException e) {
                m_bRunThread = false;
            }
        } // synchronized(this)

        if (bRemoveObject) {
            m_owner.fireStatusUpdateEvent(obj);
        }
    }

} // JposEventThread
