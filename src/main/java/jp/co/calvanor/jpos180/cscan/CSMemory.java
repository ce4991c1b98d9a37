package jp.co.calvanor.jpos180.cscan;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import jp.co.calvanor.jpos180.cscan.util.CSFileMap;
import jp.co.calvanor.jpos180.cscan.util.ConvertImage;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

/**
 * This object implements the memory mapping of <code>ImageFile</code> and 
 * <code>ImageTagData</code>.
 */
public class CSMemory implements FileFilter {
	/** Image Library flag. */
	boolean		m_bImageAPI = false;
	/** working memory. */
	byte[]		m_abyWorkerMem = null;
	/** Image Library instance. */
	Object		m_objImage = null;
	/** image format. */
	int			m_iImageFormat = 0;
	/** information of the image. */
	int			m_iImageWidth = 0;
	/** information of the image. */
	int			m_iImageHeight = 0;
	/** storage directory. */
	String		m_strStorageDir = "CSStore";
	/** memory maximum size. */
	int			m_iMemoryCapacity = 0;
	/** number of stored images. */
	int			m_iSaveCount = 0;
	/** image memory status. */
	int			m_iImageMemoryStatus = 0;
	/** used memory size. */
	int			m_iUseMemory = 0;
	/** size of the last stored data. */
	int			m_iLastSaveLen = 10 * 1024;
	/** FileID to FileIndex map. */
	CSFileMap	m_objFileIDMap = null;
	/** ImageTagData to FileIndex map. */
	CSFileMap	m_objTagDataMap = null;
	/** reusable FileIndex list. */
	Vector		m_vFreeIndex = null;
	/** FileID of the last loaded file. */
	String		m_strLastID = new String("");
	/** ImageTagData of the last loaded file. */
	String		m_strLastTag = new String("");
	/** retrieveMemory executed flag. */
	boolean		m_bRetrieveMemoryExec = false;

	/** FileID File */
	static final String	FILE_ID_LIST_NAME = new String("IdList.csl");
	/** ImageTagData File */
	static final String	TAG_DATA_LIST_NAME = new String("TgList.csl");

	/**
	 * constructor.
	 * @param useImageLib use Image Library
	 * @param strDir storage
	 * @param iSize memory maximum size
	 * @exception Throwable Initialization failure
	 */
	CSMemory(boolean useImageLib, String strDir, int iSize) throws Throwable {
		// image library load
		m_bImageAPI = useImageLib;
		// If ConvertImage cannot be created, the object falls back to keeping raw byte copies, and
		// cropping, width and height are then unavailable.
		if (m_bImageAPI) {
			try {
				m_objImage = new ConvertImage();
			} catch (Throwable t) {
				// not use image library
				m_bImageAPI = false;
			}
		}
		// setting storage dir. and memory size
		if (strDir != null && !strDir.equals("")) {
			m_strStorageDir = strDir;
		}
		// Capacity is taken as is; with zero, getRemainingImagesEstimate returns 0 and every
		// saveFile call is rejected.
		m_iMemoryCapacity = iSize;
		// class construction
		m_objFileIDMap = new CSFileMap(m_strStorageDir, FILE_ID_LIST_NAME);
		m_objTagDataMap = new CSFileMap(m_strStorageDir, TAG_DATA_LIST_NAME);
		// object restructuring
		m_vFreeIndex = new Vector();
		initMemory();
	}
	
	/**
	 * release of object.
	 */
	public void releaseObject() {
		// release of object
		m_objFileIDMap.releaseObject();
		m_objTagDataMap.releaseObject();
		m_vFreeIndex.removeAllElements();
		// set a null
		m_objFileIDMap = null;
		m_objTagDataMap = null;
		m_vFreeIndex = null;
	}

	/**
	 * set border color.
	 * @param iColor Parts of black
	 */
	public void setBorderColor(int iColor) {
		if (m_objImage == null) return ;
		((ConvertImage)m_objImage).setBorderColor(iColor);
	}

	/**
	 * set the trimming threshold.
	 * @param iValue
	 */
	public void setTrimOffset(int iValue) {
		if (m_objImage == null) return ;
		((ConvertImage)m_objImage).setTrimOffset(iValue);
	}

	/**
	 * Initialization memory information.
	 */
	public void initMemory() {
		File file = new File(m_strStorageDir);
		// memory information initialization
		File savedFile[] = file.listFiles(this);
		m_iUseMemory = 0;
		// Counts every accepted .csd file, including any whose name does not parse as a hex index
		// below.
		m_iSaveCount = savedFile.length;
		// FileID, ImageTagData initialization
		file = null;
		m_vFreeIndex.removeAllElements();
		// index/free index setting
		Collection indexSet = new HashSet();
		int maxIndex = 0;
		for (int i = 0; i < savedFile.length; i++) {
			m_iUseMemory += savedFile[i].length();
			// Names come from createFileName, so the first 8 characters are the hex index, e.g.
			// "0000001A.csd" gives 26.
			String strIndex = savedFile[i].getName().substring(0, 8);
			int iIndex;
			try {
				iIndex = Integer.parseInt(strIndex, 16);
				indexSet.add(new Integer(iIndex));
			} catch (NumberFormatException nfe) {
				// ignored.
				continue;
			}
			if (maxIndex < iIndex) {
				maxIndex = iIndex;
			}
		}
		// Every index from 1 to the highest one found that has no file becomes free, in ascending
		// order. For example, files 1, 2 and 4 give a free list of [3]. storeImage takes the
		// lowest gap first.
		for (int i = 1; i <= maxIndex; i++) {
			Integer index = new Integer(i);
			if (!indexSet.contains(index)) {
				m_vFreeIndex.add(index);
			}
		}
		indexSet.clear();
		indexSet = null;
		savedFile = null;
		// setting image memory status
		if (m_iUseMemory == 0) {
			// default status
			m_iImageMemoryStatus = 1;
		} else {
			// Status is 1 when nothing is stored, 3 when no further image of the last saved size
			// fits, and 2 otherwise.
			if (getRemainingImagesEstimate() == 0) {
				m_iImageMemoryStatus = 3;
			} else {
				m_iImageMemoryStatus = 2;
			}
		}
	}

	/**
	 * get the width of the image.
	 * @return width of the image
	 */
	public int getImageWidth() {
		return (m_iImageWidth);
	}

	/**
	 * get the height of the image.
	 * @return height of the image
	 */
	public int getImageHeight() {
		return (m_iImageHeight);
	}

	/**
	 * get the remaining number of images which can be acquired.
	 * @return the remaining number of images
	 */
	public int getRemainingImagesEstimate() {
		if (m_iMemoryCapacity - m_iUseMemory <= 0) return (0);
		// Divides the free space by the size of the last save attempt, which defaults to 10 KiB.
		// For example, capacity 1,000,000, used 200,000 and last 40,000 give 20. A rejected
		// attempt also sets this size.
		return ((m_iMemoryCapacity - m_iUseMemory) / m_iLastSaveLen);
	}

	/**
	 * get the current state of the image storage memory.
	 * @return the state of the image storage memory
	 */
	public int getImageMemoryStatus() {
		return (m_iImageMemoryStatus);
	}

	/**
	 * set internal image data.
	 * @param objImageData Image data
	 */
	public void setImageData(CSImageDataStruct objImageData) {
		// Without the library, a private copy is kept so that later changes to the caller's array
		// do not alter what is stored.
		if (!m_bImageAPI) {
			byte[] abyData = objImageData.byData;
			m_abyWorkerMem = null;
			m_abyWorkerMem = new byte[abyData.length];
			System.arraycopy(abyData, 0, m_abyWorkerMem, 0, abyData.length);
		} else {
			((ConvertImage)m_objImage).setImageData(objImageData);
			m_iImageWidth = ((ConvertImage)m_objImage).getWidth();
			m_iImageHeight = ((ConvertImage)m_objImage).getHeight();
		}
		// Clearing the flag below makes retrieveImage usable again after a retrieveMemory call.
		m_iImageFormat = objImageData.iDataFormat2;
		// clear flag
		m_bRetrieveMemoryExec = false;
	}

	/**
	 * get imge data.
	 * @return image data
	 * @exception JposException 
	 */
	public byte[] retrieveImage() throws JposException {
		return (retrieveImage(0, 0, 0, 0));
	}

	/**
	 * get imge data.
	 * @param x x-coordinate value of cropping
	 * @param y y-coordinate value of cropping
	 * @param iWidth Cropping width(-1 is automatic setting)
	 * @param iHeight Cropping height(-1 is automatic setting)
	 * @return image data
	 * @exception JposException 
	 */
	public byte[] retrieveImage(int x, int y, int iWidth, int iHeight) 
													throws JposException {
		// Once data has been loaded from storage by retrieveMemory, retrieveImage is refused until
		// setImageData is called again.
		if (m_bRetrieveMemoryExec) {
			throw JposExceptionEx.getObject(106,
												"Invalid mode.");
		}
		byte[] abyData = null;
		abyData = getImageData(x, y, iWidth, iHeight);
		return (abyData);
	}

	/**
	 * get imge data.
	 * @param iFileIndex FileIndex
	 * @param strFileID FileID
	 * @return image data
	 * @exception JposException 
	 */
	public byte[] retrieveMemoryFromID(int[] iFileIndex, String strFileID) 
													throws JposException {
		byte[] abyData = null;
		int iIndex = 0;
		// File ID File Index Search
		iIndex = m_objFileIDMap.get(strFileID);
		if (iIndex == 0) {
			// The specified storage location contains no data.
			throw JposExceptionEx.getObject(109,
				"There is no image data at the specified memory location.");
		}
		// iFileIndex is a one-element out-parameter that receives the index found.
		iFileIndex[0] = iIndex;
		// image data get
		abyData = retrieveMemory(iIndex);
		return (abyData);
	}

	/**
	 * get imge data.
	 * @param iFileIndex FileIndex
	 * @return image data
	 * @exception JposException 
	 */
	public byte[] retrieveMemoryFromIndex(int[] iFileIndex)
													 throws JposException {
		byte[] abyData = null;
		// There is no data
		if (iFileIndex[0] == 0) {
			// The specified storage location contains no data.
			throw JposExceptionEx.getObject(109,
				"There is no image data at the specified memory location.");
		}
		// image data get
		abyData = retrieveMemory(iFileIndex[0]);
		return (abyData);
	}

	/**
	 * get imge data.
	 * @param strTag ImageTagData
	 * @param iFileIndex FileIndex
	 * @return image data
	 * @exception JposException 
	 */
	public byte[] retrieveMemoryFromTag(int[] iFileIndex, String strTag) 
													throws JposException {
		byte[] abyData = null;
		int iIndex = 0;
		// ImageTagData File Index Search
		iIndex = m_objTagDataMap.get(strTag);
		if (iIndex == 0) {
			// The specified storage location contains no data.
			throw JposExceptionEx.getObject(109,
				"There is no image data at the specified memory location.");
		}
		iFileIndex[0] = iIndex;
		// image data get
		abyData = retrieveMemory(iIndex);
		return (abyData);
	}

	/**
	 * get imge data from memory(storage).
	 * @param iIndex FileIndex
	 * @return image data
	 * @exception JposException 
	 */
	public byte[] retrieveMemory(int iIndex) 
										throws JposException {
		byte[] abyImageData = null;
		// drive image file
		byte[] abyRetrieve = loadFile(iIndex);
		abyImageData = abyRetrieve;
		if (!m_bImageAPI) {
			m_abyWorkerMem = null;
			m_abyWorkerMem = new byte[abyRetrieve.length];
			System.arraycopy(abyRetrieve, 
							0, m_abyWorkerMem, 0, abyRetrieve.length);
		} else {
			// image library set
			m_iImageFormat = ((ConvertImage)
								m_objImage).setRetrieveData(abyRetrieve);
		}
		// set flag
		m_bRetrieveMemoryExec = true;
		return (abyImageData);
	}

	/**
	 * get last FileID.
	 * @return last FileID
	 */
	public String getLastID() {
		return(m_strLastID);
	}

	/**
	 * get last ImageTagData.
	 * @return last ImageTagData
	 */
	public String getLastTag() {
		return(m_strLastTag);
	}

	/**
	 * storage memory to image data.
	 * @param fileID fileID
	 * @param tagData ImageTagData
	 * @return storage FileIndex
	 * @exception JposException 
	 */
	public int storeImage(String fileID, String tagData) 
										throws JposException {
		return(storeImage(fileID, tagData, 0, 0, 0, 0));
	}

	/**
	 * storage memory to image data.
	 * @param strFileID fileID
	 * @param strTag ImageTagData
	 * @param x x-coordinate value of cropping
	 * @param y y-coordinate value of cropping
	 * @param iWidth Cropping width(-1 is automatic setting)
	 * @param iHeight Cropping height(-1 is automatic setting)
	 * @return storage FileIndex
	 * @exception JposException 
	 */
	public int storeImage(String strFileID, String strTag, 
							int x, int y, int iWidth, int iHeight) 
												throws JposException {
		// memory image data to image data get
		byte[] abyData = null;
		// The image is fetched before the duplicate checks, so an "Invalid mode" error takes
		// precedence over a duplicate FileID or tag.
		abyData = getImageData(x, y, iWidth, iHeight);
		// FileID used check
		if (m_objFileIDMap.containsKey(strFileID)) {
			// This specification file id is already used. 
			throw JposExceptionEx.getObject(106,
						9014,
						"The specified FileID already exists.");
		}
		// ImageTagData used check
		if (m_objTagDataMap.containsKey(strTag)) {
			// which has been specified image tag data already uses. 
			throw JposExceptionEx.getObject(106,
						9015,
						"The specified ImageTagData already exists.");
		}
		// memory image save work
		// target file name search 
		int iSaveIndex = 0;
		boolean bUsedFreeIndex = false;
		if (m_vFreeIndex.size() > 0) {
			// free index reuse
			Integer index = (Integer)m_vFreeIndex.elementAt(0);
			iSaveIndex = index.intValue();
			bUsedFreeIndex = true;
		} else {
			// With no gaps, the used indexes are 1..count. For example, 3 stored files give index
			// 4.
			iSaveIndex = m_iSaveCount + 1;
		}
		// image data file save
		saveFile(iSaveIndex, strFileID, strTag, abyData);
		// FileID grouping update
		m_objFileIDMap.add(strFileID, iSaveIndex);
		// ImageTagData grouping update
		m_objTagDataMap.add(strTag, iSaveIndex);
		// head information update
		if (bUsedFreeIndex) {
			// acquisition saved information
			m_iSaveCount++;
			// Free reuse index delete
			m_vFreeIndex.removeElementAt(0);
		} else {
			// acquisition saved information
			m_iSaveCount++;
		}
		// saved index return
		return (iSaveIndex);
	}

	/**
	 * clear all image data.
	 * @exception JposException 
	 */
	public void clearImageAll() 
								throws JposException {
		File file = new File(m_strStorageDir);
		// get image data name list
		File savedFile[] = file.listFiles(this);
		// Fails with 109 when no .csd file is on disk, even if the maps still hold entries.
		if (savedFile.length == 0) {
			// The specified storage location contains no data.
			throw JposExceptionEx.getObject(109,
				"There is no image data at the specified memory location.");
		}
		// delete image data files
		for (int i = 0; i < savedFile.length; i++) {
			try {
				// Delete failures are ignored. The maps and counters are reset regardless.
				savedFile[i].delete();
			} catch (Throwable e) {
				// ignored.
			}
		}
		// FileID delete all
		m_objFileIDMap.deleteAll();
		// ImageTagData delet ALL
		m_objTagDataMap.deleteAll();
		// FreeIndex
		m_vFreeIndex.removeAllElements();
		// variable init
		m_iSaveCount = 0;
		m_iUseMemory = 0;
		// default status
	    m_iImageMemoryStatus = 1;
	}

	/**
	 * clear image data.
	 * @param strFileID FileID
	 * @exception JposException 
	 */
	public void clearImageFromID(String strFileID) 
									throws JposException {
		// File ID File Index Search
		int iIndex = m_objFileIDMap.get(strFileID);
		if (iIndex == 0) {
			// The specified storage location contains no data.
			throw JposExceptionEx.getObject(109,
				"There is no image data at the specified memory location.");
		}
		// image data clear
		clearImage(iIndex);
	}

	/**
	 * clear image data.
	 * @param iIndex Fileindex
	 * @exception JposException 
	 */
	public void clearImageFromIndex(int iIndex)
									throws JposException {
		// There is no data
		if (iIndex == 0) {
			// The specified storage location contains no data.
			throw JposExceptionEx.getObject(109,
				"There is no image data at the specified memory location.");
		}
		// image data clear
		clearImage(iIndex);
	}

	/**
	 * clear image data.
	 * @param strTag ImageTagData
	 * @exception JposException 
	 */
	public void clearImageFromTag(String strTag) 
										throws JposException {
		// ImageTagData File Index Search
		int iIndex = m_objTagDataMap.get(strTag);
		if (iIndex == 0) {
			// The specified storage location contains no data.
			throw JposExceptionEx.getObject(109,
				"There is no image data at the specified memory location.");
		}
		// image data clear
		clearImage(iIndex);
	}

	/**
	 * clear image data.
	 * @param iIndex FileIndex
	 * @exception JposException 
	 */
	public void clearImage(int iIndex) 
										throws JposException {
		byte[] abyRetrieve = null;
		// From memory image data generate
		abyRetrieve = loadFile(iIndex);
		String strFileName = createFileName(iIndex);
		File file = new File(m_strStorageDir, strFileName);
		// This is the length of the whole file, as counted by saveFile and initMemory.
		int iDataLen = (int)file.length();
		boolean bDeleted = false;
		try {
			bDeleted = file.delete();
		} catch (Throwable e) {
			// NOP
			e.printStackTrace();
		}
		if (!bDeleted) {
			throw JposExceptionEx.getObject(111,
				"The image data could not be deleted.");
		}
		// FileID index eliminate
		m_objFileIDMap.delete(m_strLastID);
		// ImageTagData index eliminate
		m_objTagDataMap.delete(m_strLastTag);
		// freeIndex adjustment
		if (m_iSaveCount + m_vFreeIndex.size() > iIndex) {
			boolean bSet = false;
			Integer intIndex = null;
			for (int i = 0; i < m_vFreeIndex.size(); i++) {
				int iFreeIndex = ((Integer)m_vFreeIndex.elementAt(i)).intValue();
				if (iFreeIndex > iIndex) {
					intIndex = new Integer(iIndex);
					m_vFreeIndex.insertElementAt(intIndex, i);
					bSet = true;
					break;
				}
			}
			if (!bSet) {
				m_vFreeIndex.addElement(new Integer(iIndex));
			}
		}
		// head information adjustment
		m_iSaveCount--;
		// image setting
		if (m_iSaveCount == 0) {
		    m_iImageMemoryStatus = 1;
			m_iUseMemory = 0;
		} else {
		    m_iImageMemoryStatus = 2;
			m_iUseMemory -= iDataLen;
		}
	}

	/**
	 * get the image data.
	 * @param x x-coordinate value of cropping
	 * @param y y-coordinate value of cropping
	 * @param iWidth Cropping width(-1 is automatic setting)
	 * @param iHeight Cropping height(-1 is automatic setting)
	 * @return image data
	 * @exception JposException 
	 */
	protected byte[] getImageData(int x, int y, int iWidth, int iHeight)
									throws JposException {
		byte[] abyData = null;
		// Without the library, the crop arguments are ignored and a copy of the whole working
		// buffer is returned.
		if (!m_bImageAPI) {
			// image library not used
			if (m_abyWorkerMem == null) {
				// Invalid call
				throw JposExceptionEx.getObject(106,
														"Invalid mode.");
			} else {
				abyData = new byte[m_abyWorkerMem.length];
				System.arraycopy(m_abyWorkerMem, 
							0, abyData, 0, m_abyWorkerMem.length);
			}
		} else {
			// image library use
			if (((ConvertImage)m_objImage).isEmpty()) {
				// Invalid call
				throw JposExceptionEx.getObject(106,
														"Invalid mode.");
			} else {
				// All four values at 0 means the whole image, which is the form used by the
				// no-argument overloads.
				if (x != 0 || y != 0 || iWidth != 0 || iHeight != 0) {
					// image data cropping
					if (iWidth == -1) {
						iWidth = ((ConvertImage)m_objImage).getWidth();
					}
					if (iHeight == -1) {
						iHeight = ((ConvertImage)m_objImage).getHeight();
					}
					abyData = ((ConvertImage)m_objImage).getCropImageData(
									m_iImageFormat, x, y, iWidth, iHeight);
				} else {
					// image data
					abyData = ((ConvertImage)m_objImage).getImageData(
														m_iImageFormat);
				}
			}
		}
		// fault
		if (abyData == null) {
			// Failure of the image processing
			throw JposExceptionEx.getObject(111);
		}
		return (abyData);
	}

	/**
	 * Image data storage.
	 * @param iIndex FileIndex
	 * @param strFileID FileID
	 * @param strImageTagData ImageTagData
	 * @param byDataByte Imagedata
	 * @exception JposException 
	 */
	protected void saveFile(int iIndex, String strFileID, String strImageTagData, byte[] byDataByte)
							throws JposException {
		// file name generation
		String strFileName = createFileName(iIndex);
		// storage location directory generation
		File file = new File(m_strStorageDir);
		try {
			// Creates the storage directory on first use.
			file.mkdirs();
		} catch (SecurityException se) {
			// cannot use SecurityManager
			throw JposExceptionEx.getObject(111,
													se.getMessage());
		}
		// file exist check
		File fileStore = new File(m_strStorageDir, strFileName);
		// An existing file is never overwritten. Error 9013 is raised instead.
		if (fileStore.exists()) {
			throw JposExceptionEx.getObject(106,
					9013, 
					"The data does not exist.");
		}
		int iDataLen = 0;
		// fileID/ImageTagData Length (in bytes, as written and read back)
		byte[] byFileID = strFileID.getBytes();
		byte[] byImageTagData = strImageTagData.getBytes();
		int iIdLen = byFileID.length;
		int iTagDataLen = byImageTagData.length;
		// head data
		byte[] byIdLen = new byte[4];
		byte[] byTagDataLen = new byte[4];
		// File layout: 4-byte little-endian ID length, ID bytes, 4-byte tag length, tag bytes,
		// then the image. For example, a length of 300 is stored as 2C 01 00 00.
		byIdLen[0] = (byte)(iIdLen & 0x000000ff);
		byIdLen[1] = (byte)(((iIdLen & 0x0000ff00) >> 8) & 0x0000ff);
		byIdLen[2] = (byte)(((iIdLen & 0x00ff0000) >> 16) & 0x00ff);
		byIdLen[3] = (byte)(((iIdLen & 0xff000000) >> 24) & 0xff);
		byTagDataLen[0] = (byte)(iTagDataLen & 0x000000ff);
		byTagDataLen[1] = (byte)(((iTagDataLen & 0x0000ff00) >> 8) & 0x0000ff);
		byTagDataLen[2] = (byte)(((iTagDataLen & 0x00ff0000) >> 16) & 0x00ff);
		byTagDataLen[3] = (byte)(((iTagDataLen & 0xff000000) >> 24) & 0xff);
		// estimated value save size
		iDataLen = 8 + iIdLen + iTagDataLen + byDataByte.length;
		// data image size check
		if (m_iUseMemory + iDataLen > m_iMemoryCapacity) {
			// A rejected save writes nothing but still records its size and sets status 3.
			m_iLastSaveLen = iDataLen;
			m_iImageMemoryStatus = 3;
			// Storage memory in the device is short
			throw JposExceptionEx.getObject(114,
							203, 
							"The device does not have enough free storage memory.");
		}
		// fileID,imagetagdata,imagedata storage
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileStore);
			fos.write(byIdLen);
			fos.write(byFileID);
			fos.write(byTagDataLen);
			fos.write(byImageTagData);
			fos.write(byDataByte);
			fos.flush();
			fos.close();
		} catch (IOException ioe) {
			// failed save processing
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignored.
				}
			}
			fileStore.delete();
			// Storage memory in the device is short
			m_iImageMemoryStatus = 3;
			throw JposExceptionEx.getObject(114,
							203, 
							ioe.getMessage());
		}
		// image data storage successful
		m_iImageMemoryStatus = 2;
		m_iLastSaveLen = iDataLen;
		m_iUseMemory += m_iLastSaveLen;
	}

	/**
	 * Image data folder reading.
	 * @param iIndex FileIndex
	 * @return Imagedata
	 * @exception JposException 
	 */
	protected byte[] loadFile(int iIndex) 
								throws JposException {
		byte[] abyFile = null;
		// file name generation
		String strFileName = createFileName(iIndex);
		// storage location directory generation
		File file = new File(m_strStorageDir, strFileName);
		// file exist check
		if (!file.exists()) {
			// specifing index data is is not exist
			throw JposExceptionEx.getObject(109,
					"The data does not exist.");
		}
		int iFileLen = 0;
		// SecurityManager exist check
		try {
			iFileLen = (int)file.length();
		} catch (SecurityException se) {
			// cannot use SecurityManager
			throw JposExceptionEx.getObject(111,
				se.getMessage());
		}
		// image data object pool from a file
		byte[] byFileWork = new byte[iFileLen];
		// data loading from a file
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			fis.read(byFileWork);
			fis.close();
		} catch (IOException ioe) {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// ignored.
				}
			}
			throw JposExceptionEx.getObject(111,
					ioe.getMessage());
		}
		// fileID/ImageTagData/imagedata all get
		// image tagdata get
		int[] iRead = new int[1];
		iRead[0] = 0;
		// The ID and tag are read in the order written. They are kept as the "last" values, which
		// clearImage depends on.
		m_strLastID = getStringData(byFileWork, iRead);
		m_strLastTag = getStringData(byFileWork, iRead);
		// imagedata get
		abyFile = new byte[iFileLen - iRead[0]];
		System.arraycopy(byFileWork, iRead[0], 
									abyFile, 0, abyFile.length);
		// working memory release
		byFileWork = null;
		return (abyFile);
	}

	/**
	 * get lengh and string data.
	 * @param abyData target data
	 * @param iRead[0] start position
	 * @return String data
	 * @exception JposException 
	 */
	protected String getStringData(byte[] abyData, int[] iRead) 
										throws JposException {
		String strData = "";
		int iStrLen = 0;
		// insufficient data length check
		if (abyData.length < iRead[0] + 4) {
			// Data malfunction of the image data has been memorized
			throw JposExceptionEx.getObject(111,
					"Storage data error.");
		}
		// fileID/ImageTagData Length get
		iStrLen = (0x000000ff & abyData[iRead[0] + 0]) +
					((0x000000ff & abyData[iRead[0] + 1]) << 8) +
					((0x000000ff & abyData[iRead[0] + 2]) << 16) +
					((0x000000ff & abyData[iRead[0] + 3]) << 24);
		iRead[0] += 4;
		// insufficient data length check
		if (abyData.length < iRead[0] + iStrLen) {
			// Data malfunction of the image data has been memorized
			throw JposExceptionEx.getObject(111,
					"Storage data error.");
		}
		// strin data get		
		strData = new String(abyData, iRead[0], iStrLen);
		// iRead is left just past the string, so consecutive calls read consecutive fields.
		iRead[0] += iStrLen;
		return(strData);
	}

	/**
	 * serial number length(8 letter)generation.
	 * @param iIndex target index
	 * @return target file name
	 */
	protected String createFileName(int iIndex) {
		// Pads to at least 8 hex digits and keeps the last 8, e.g. 26 gives "0000001A.csd".
		String strLfromServer = "00000000" + Integer.toHexString(iIndex).toUpperCase();
		String str1 = strLfromServer.substring(strLfromServer.length() - 8);
		return (str1 + ".csd");
	}

	/**
	 * <code>FileFilter</code> implementation
	 * @param pathname file object
	 * @return acceptable
	 * @see	FileFilter
	 */
	public boolean accept(File pathname) {
		// check1 file checks
		boolean bAccept = pathname.isFile();
		// Only regular files ending in .csd are accepted, which excludes the .csl list files and
		// any subdirectories.
		if (bAccept) {
			// check2 file extension
			bAccept = pathname.getName().endsWith(".csd");
		}
		return bAccept;
	}

}
