/*
 * Holds pending JPOS events in arrival order for a consumer thread, with blocking reads that wait
 * until an event arrives. m_iSize mirrors the vector's size, and every add or removal updates
 * both. Input-data error events jump to the front, while clearInput and clearOutput drop only
 * matching events. A stop flag decides whether an interrupt during a blocked read ends it or is
 * ignored.
 */
package jp.co.calvanor.jpos180;

import java.util.Vector;

import jpos.JposConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;

public class JposEventQueue
{
	private Vector   m_vEventQ = new Vector(0) ;
	private volatile int        m_iSize;
	private volatile boolean    m_bFlag;

	public JposEventQueue()
	{
		m_iSize=0;
		m_bFlag=false;
	}

	public void setFlag(boolean bFlag) {
		m_bFlag = bFlag;
	}

	/**
	 * The notify call wakes one thread blocked in peekObject or getObject.
	 */
	public synchronized void addObject(JposEvent je)
	{
		if (je instanceof ErrorEvent) {
			if (((ErrorEvent)je).getErrorLocus() == JposConst.JPOS_EL_INPUT_DATA) { 
				// For example, a queue [A, B] plus an input-data ErrorEvent E becomes [E, A, B].
				m_vEventQ.insertElementAt(je,0);
  			} else {
  				m_vEventQ.addElement(je);
  			}
  		} else {
  			m_vEventQ.addElement(je);
  		}

		m_iSize++;
		notify();
		return;
	}

	/**
	 * Returns the head without removing it. An interrupt escapes only when the stop flag is set,
	 * and the flag is then cleared, so one stop request ends one wait.
	 */
	public synchronized JposEvent peekObject() throws InterruptedException
	{
		while(m_iSize==0) {
			try{
				wait();
			} catch(InterruptedException ie) {
				if (m_bFlag) {
					m_bFlag = false;
					throw ie;
				}
			}
		}

		return ((JposEvent)(m_vEventQ.firstElement()));
	}

	public synchronized JposEvent getObject() throws InterruptedException
	{
		JposEvent j=null;
		while(m_iSize==0) {
			try{
				wait();
			} catch(InterruptedException ie) {
				if (m_bFlag) {
					m_bFlag = false;
					throw ie;
				}
			}
		}

		j=(JposEvent)(m_vEventQ.firstElement());
		m_iSize--;
		m_vEventQ.removeElementAt(0);
		return j;
	}

	public synchronized boolean isEmpty()
	{
		if (m_iSize == 0) return true;
		else return false;
	}

	public synchronized void clearAll()
	{
		m_vEventQ.removeAllElements();
		m_vEventQ.trimToSize();
		m_iSize=0;
	}

	public synchronized void clearOutput() {
        int i;
		Object je;

		// Walks from the end so that removing an element does not shift the indices still to be
		// visited.
		for(i=m_iSize-1 ; i>=0 ; i--){
			je = m_vEventQ.elementAt(i);
			if (je instanceof ErrorEvent) {
				if (((ErrorEvent)je).getErrorLocus() == JposConst.JPOS_EL_OUTPUT) {
					m_vEventQ.removeElementAt(i);
					m_iSize--;
				}
			}
		}
	}

	public synchronized void clearInput() {
        int       i;
		Object    je;

		// Removes input and input-data error events and every DataEvent; for example, [DataEvent,
		// StatusUpdateEvent, input ErrorEvent] becomes [StatusUpdateEvent].
		for(i=m_iSize-1 ; i>=0 ; i--){
			je = m_vEventQ.elementAt(i);
			if (je instanceof ErrorEvent) {
				if (((ErrorEvent)je).getErrorLocus() == JposConst.JPOS_EL_INPUT) {
					m_vEventQ.removeElementAt(i);
					m_iSize--;
				} else if (((ErrorEvent)je).getErrorLocus() == JposConst.JPOS_EL_INPUT_DATA) {
					m_vEventQ.removeElementAt(i);
					m_iSize--;
				}
			} else if (je instanceof DataEvent) {
				m_vEventQ.removeElementAt(i);
				m_iSize--;
			}
		}
	}
}
