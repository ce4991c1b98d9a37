/*
 * Pairs a job's source object with its PortData for the output queue.
 */
package jp.co.calvanor.jpos180.comm;

class OutputDataStructure {
	protected Object m_Obj = null;
	protected Object m_PortData = null;

	public OutputDataStructure(Object Obj,Object PortData){
		m_Obj = Obj;
		m_PortData = PortData;
	}
}
