/*
 * Mutable holder for one image: its bytes, attached text, two format codes, data offset, trim and
 * rotate flags, and size. The constructor starts with an empty array and an empty string, turns
 * auto-trim and rotate on, and sets the rest to zero or false.
 */
package jp.co.calvanor.jpos180.cscan;

public class CSImageDataStruct {
	public  byte[]		byData;
	public 	String		strAttachData;
	public 	int			iDataFormat;
	public 	int			iDataFormat2;
	public 	int			iOffset;		// データの先頭のオフセット
	public 	boolean		bAutoTrim;
	public 	boolean		bManualTrim;
	public 	boolean		bRotate;

	// 画像サイズ
	public int			iWidth;	
	/**
	 * Width and height stay 0 until a caller fills them in.
	 */
	public int			iHeight;
	
	public CSImageDataStruct(){
		super();
		byData 	= new byte[0];
		strAttachData = new String();
		iDataFormat = 0;
		iDataFormat2 = 0;
		iOffset = 0;
		bAutoTrim = true;
		bManualTrim = false;
		bRotate = true;
		iWidth	= 0;
		iHeight = 0;
	}
	
		
}
