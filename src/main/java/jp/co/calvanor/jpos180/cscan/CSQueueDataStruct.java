package jp.co.calvanor.jpos180.cscan;

/** 
 * This object acts as repository for the information of the queue.
 */
public class CSQueueDataStruct {

	// member variable declaration
	/** Image data*/
	public byte[]	byData = null;
	/** FileIndex */
	public int		iFileIndex = 0;
	/** FileID */
	public String   strFileID = "";
	/** ImageTagData */
	public String   strImageTagData = "";

	/**
	 * constructor.
	 */
	public CSQueueDataStruct() {
	}

}
