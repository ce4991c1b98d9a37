/*
 * Holds one output job: the bytes to send, an output ID, whether an empty event is wanted, and a
 * flow-control code. LptComm sends the bytes in blocks and uses the ID and the response flag for
 * its events. OutputDataInfo matches jobs by ID and flow-control code.
 */
package jp.co.calvanor.jpos180.comm;

public class PortData {
	/**
	 * The array is stored and returned by reference, so changes the caller makes after queuing
	 * show up in the data that is sent.
	 */
	private byte[] ma_byteData = new byte[0];
	private int m_iOutputId = 0;			// Output ID
	/**
	 * When true, LptComm sends an OutputEmptyEvent to the source once the job has drained.
	 */
	private boolean m_bResponse = false;	// レスポンスの有り無し
	/**
	 * setFlowControl only stores 0 or 1, but the constructor accepts any int; OutputDataInfo tests
	 * for 1 and for 0.
	 */
	private int m_iFlowControl = 0;


	//***********************************************************************
	// コンストラクター
	//***********************************************************************
	public PortData(byte[] byteData,int iOutputId,boolean bResponse,int iFlowControl ){
		ma_byteData 		= byteData;
		m_iOutputId		= iOutputId;
		m_bResponse		= bResponse;
		m_iFlowControl	= iFlowControl;
	}

	//***********************************************************************
	// セット：出力データバイト配列
	//***********************************************************************
	public void setByteData(byte[] byteData){
		ma_byteData = byteData;
	}
	//***********************************************************************
	// セット：出力ID
	//***********************************************************************
	public void setOutputID(int iOutID){
		m_iOutputId = iOutID;
	}
	//***********************************************************************
	// セット：レスポンス有無
	//***********************************************************************
	public void setResponse(boolean bResponse){
		m_bResponse = bResponse;
	}
	//***********************************************************************
	// セット：フローコントロール
	//***********************************************************************
	public void setFlowControl(boolean bFlowControl){
		// true maps to 1 and false to 0, the two codes that checkDTRDSR and checkNONFLOW look for.
		m_iFlowControl = bFlowControl ? 1 : 0;
	}
	//***********************************************************************
	// ゲット：出力データバイト配列
	//***********************************************************************
	public byte[] getByteData(){
		return	ma_byteData;
	}
	//***********************************************************************
	// ゲット：出力ID
	//***********************************************************************
	public int getOutputID(){
		return	m_iOutputId;
	}
	//***********************************************************************
	// ゲット：レスポンス有無
	//***********************************************************************
	public boolean getResponse(){
		return	m_bResponse;
	}
	//***********************************************************************
	// ゲット：フローコントロール
	//***********************************************************************
	public int getFlowControl(){
		return	m_iFlowControl;
	}

}
