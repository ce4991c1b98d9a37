/*
 * A FIFO queue of output jobs: callers add jobs with setData, and getData blocks until a job is
 * there. Every method synchronizes on the instance. setData appends a job, or puts it at the front
 * when bCancel is true, and wakes one waiter. The size field counts elements alongside the Vector:
 * index, source and full removals keep the two in step, while getSize reads the Vector itself.
 */
package jp.co.calvanor.jpos180.comm;

import java.util.Vector;

class OutputDataInfo{
	protected Vector m_vODS = new Vector(0);
	private int size = 0;

	public OutputDataInfo(){
		size = 0;;
	}

	public synchronized void setData(OutputDataStructure OData,boolean bCancel) {
		if(bCancel == false){
			m_vODS.addElement(OData);
		}else{
			m_vODS.insertElementAt(OData,0);
		}
		size++;
		notify();
	}

	//***********************************************************************
	// キューの要素を削除
	//***********************************************************************
	public synchronized void removeAt(int iIndex){
		// An index at or past the count is ignored instead of throwing; after each removal,
		// trimToSize shrinks the capacity to the current size.
		if(iIndex >= size){
			return;
		}
		m_vODS.removeElementAt(iIndex);
		m_vODS.trimToSize();	//キャパシティのサイズを使用領域の現在サイズに変更
		size--;
	}

	//***********************************************************************
	// ソースの要素を削除（iIDが0以外の時はそのOutputIDのみ）
	//***********************************************************************
	public synchronized void removeID(Object objSource,int iID){
		int i=0;
		if(iID == 0){
			for(i=m_vODS.size()-1; (i>=0);i--){
				if(((OutputDataStructure)(m_vODS.elementAt(i))).m_Obj.equals(objSource)){
					removeAt(i);
				}
			}
		}else{
			for(i=m_vODS.size()-1; (i>=0);i--){
				if(((OutputDataStructure)(m_vODS.elementAt(i))).m_Obj.equals(objSource)){
					if((((PortData)((OutputDataStructure)(m_vODS.elementAt(i))).m_PortData).getOutputID()) == iID){
						removeAt(i);
					}
				}
			}
		}
	}
	//***********************************************************************
	// すべての要素を削除
	//***********************************************************************
	public synchronized void removeAll(){
		m_vODS.removeAllElements();
		size = 0;
	}

	//***********************************************************************
	// リストから最前の要素を取得
	//***********************************************************************
	public synchronized OutputDataStructure getData(){
		// Waits without a timeout until setData notifies, and an interrupt only repeats the check.
		// The head is read and removed under one lock, so no job goes to two consumers.
		while(size == 0){
			try{
				wait();
			}catch(InterruptedException e){
			}
		}

		OutputDataStructure oeee = (OutputDataStructure)m_vODS.firstElement();
		//キューの先頭のOutputDataを読み込んで、キューから削除
		removeAt(0);
		return oeee;
	}

	//***********************************************************************
	// キューの要素数を取得
	//***********************************************************************
	public synchronized int getSize(){
		if(m_vODS!=null){
			return(m_vODS.size());
		}else
			return(0);
	}
	//***********************************************************************
	// CheckFLOWCONTROL()チェック（DTR/DSR)
	//***********************************************************************
	public synchronized boolean checkDTRDSR(){
		// Returns true as soon as one queued job has flow-control code 1; checkNONFLOW below does
		// the same for code 0.
		for(int i=0; i<size; i++){
			if(((PortData)((OutputDataStructure)(m_vODS.elementAt(i))).m_PortData).getFlowControl() == 1){
				return true;
			}
		}
		return false;
	}
	//***********************************************************************
	// CheckFLOWCONTROL()チェック（NONE)
	//***********************************************************************
	public synchronized boolean checkNONFLOW(){
		for(int i=0; i<size; i++){
			if(((PortData)((OutputDataStructure)(m_vODS.elementAt(i))).m_PortData).getFlowControl() == 0){
				return true;
			}
		}
		return false;
	}
}
