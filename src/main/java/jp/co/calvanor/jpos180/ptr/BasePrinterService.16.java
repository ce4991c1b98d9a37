/*
 * Provides the shared core of a JavaPOS POS printer service: it routes each print request either
 * straight to the OutputToPrinter object or into the AsyncDataBuffer queue, and tracks the device
 * state around that queue. Three-element arrays, indexed by station, hold the formatting that
 * getTransmitInfo packs for output. A static table of per-port-type lists records which ports are
 * claimed, so separate instances can detect each other's claims. Helper methods convert between
 * map mode units and printer dots, decode ink bits from ASB status words, and poll the port or
 * status every 10 ms while waiting for power-on or slip removal.
 */
package jp.co.calvanor.jpos180.ptr;
import java.util.StringTokenizer;
import java.util.Vector;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.util.AsyncDataBuffer;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.InputControl;
import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.PrinterSetting;
import jp.co.calvanor.jpos180.ptr.util.PrinterStatistics;
import jp.co.calvanor.jpos180.ptr.util.PrinterTransmitInfo;
import jp.co.calvanor.jpos180.ptr.util.StationSetting;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService18;

/**
 * Abstract; subclasses supply the remaining POSPrinterService18 work and must assign
 * m_InputControl, m_OutputData, m_BaseCommPort, m_ErrorCheck, m_ClearBufferThread and the
 * m_StationSetting entries before the methods here that use them run.
 */
public abstract class BasePrinterService extends CommonService
                                        implements POSPrinterService18,
                                                   JposConst,
                                                   POSPrinterConst,
                                                   EpsonExtendedConst,
                                                   PrinterInputListener,
                                                   OutputEmptyListener,
                                                   OutputErrorListener,
                                                   LineStatusListener,
                                                   PowerStatusListener,
                                                   InitDataListener,
                                                   CommPtrConst,
                                                   CommConst
{

	/***** Points to inputControl object */
    protected InputControl m_InputControl;

	/***** Points to the printing control object */
    protected OutputToPrinter m_OutputData;

	/***** Write buffer management */
    protected AsyncDataBuffer m_AsyncData = new AsyncDataBuffer();

	/***** Points to the communication class */
    protected IComm m_BaseCommPort;

	/***** Clear buffer thread control object */
	protected ClearBufferThread m_ClearBufferThread = null;

	/***** Name of the port in use */
	protected String m_strPortName = null;

   	/***** Holds the current station */
  	protected int m_iCurrentStation;

	/***** Flag to indicate an Idle event is outstanding */
	protected boolean m_bIdleEvent;

	/***** Font type of each station */
	protected int[] m_iCharFontType = { 0, 0, 0 };

	/***** Settings of each station, including its font size */
    protected StationSetting[] m_StationSetting = { null, null, null };

	/***** Holds the printer properties */
    protected PrinterSetting m_PrinterSetting = new PrinterSetting();

    /***** Object to check for errors */
    protected BasePrinterCondition m_ErrorCheck = null;

	/***** Saves transmitting info for printer property */
    protected PrinterTransmitInfo m_PrinterTransInfo = new PrinterTransmitInfo();

    /***** Keeps track of what ports are claimed */
    protected static Vector[] ms_vClaimed = {new Vector(0), new Vector(0), new Vector(0), new Vector(0)};

	/***** Printer statistics class */
    protected PrinterStatistics m_objPrinterStat = new PrinterStatistics();

    /**
     * Incremented only by dataOutput for queued asynchronous requests and stamped onto the
     * OutputInfo before it is queued, so the first queued request gets ID 1.
     */
    protected int m_iOutputID = 0;

	/***** Used by Character Set */
	protected int m_iCharacterSet = 0;

	/***** Flag to report an idle status update event */
	protected boolean m_bFlagWhenIdle = false;

	/***** Used by Map Mode */
	protected int m_iMapMode = 0;

    /**
     * These per-station arrays are read by getTransmitInfo with index 0 to 2; any other index
     * falls back to slot 0.
     */
    protected int   m_iLineHeight[] = { 0, 0, 0 };       //Character height
    protected int   m_iLineSpacing[] = { 0, 0, 0 };      //Line feed size
    protected boolean m_bLetterQuality[] = { false, false, false};//Letter Quality

   /***** Used by Slip Station */
	protected boolean m_bOnSelectSlp = false;

	/***** Power state of the printer */
	protected boolean m_bPowerOff = false;

	/***** Rotation mode of each station */
	protected int[] m_iRotateMode = { PTR_RP_NORMAL, PTR_RP_NORMAL, PTR_RP_NORMAL };

	/***** Used by waitForRemoval()  */
	protected boolean m_bEjectingSlip = false;

	/***** ClearBufferThread is initializing */
	protected boolean m_bNowInitializing = false;

	/***** Flag to control buffer clearing for USB printers */
	protected boolean m_bSendBufferClearForUSB = false;

	/** Flag for indicating slip is printing
	 *  
	 * True indicates slip is printing
	 * False indicates slip is not printing
	 *  
	 * */
	protected volatile boolean m_bPrintingSlip = false;

	/**
	 * Set at the start of waitForRemoval and cleared only when it returns normally, so it stays
	 * true after that method exits with an exception.
	 */
	protected boolean m_bRetryBeginRemoval = false;


  	/** Checks the primary ink status in the ASB data.
	 *  
	 * @param monitor ASB data
	 * @return Result code
	 * */
    protected int checkPrimaryInkASB(int monitor){

    	// Only the high byte of monitor is tested, and the first matching bit wins in the order
    	// 0x04, 0x02, 0x20, 0x01, giving 1, 2, 8 or 4; with none set the result is 0. Example:
    	// monitor 0x0600 gives high byte 0x06, so 0x04 matches first and the result is 1.
    	int iReturnCode = 0;

		boolean bInk3 = false;
		boolean bInk2 = false;
		boolean bInk1 = false;
		boolean bInk0 = false;
		boolean bInkEmpty = false;

    	int iMonitor0 = (monitor & 0xFF00) >> 8;
        int iMonitor1 = monitor & 0xFF;

		bInk2 = ((iMonitor0 & 0x04) != 0);
		bInk1 = ((iMonitor0 & 0x02) != 0);
		bInk3 = ((iMonitor0 & 0x20) != 0);
		bInk0 = ((iMonitor0 & 0x01) != 0);

		bInkEmpty = !bInk2 && !bInk1 && !bInk3 && !bInk0;

        if( bInk2 )
			iReturnCode = 1;
    	else if ( bInk1 )
    		iReturnCode = 2;
    	else if ( bInk3 )
    		iReturnCode = 8;
    	else if ( bInk0 )
    		iReturnCode = 4;
        
    	return iReturnCode;
    }


  	/** Checks the ink status in the ASB data (CustomModel1).
	 * 
	 * @param monitor ASB data
	 * @return Result code
	 * */
	protected int checkCustom1InkASB(int monitor){

    	// Unlike checkPrimaryInkASB, this reads both bytes: bits 0x08 and 0x20 of the high byte
    	// and bits 0x02 and 0x01 of the low byte. Priority is high 0x08 (1), low 0x02 (2), high
    	// 0x20 (8), low 0x01 (4), else 0. Example: monitor 0x0003 has low byte 0x03, no high bit
    	// matches first, so low 0x02 wins and the result is 2.
    	int iReturnCode = 0;

		boolean bInk3 = false;
		boolean bInk2 = false;
		boolean bInk1 = false;
		boolean bInk0 = false;
		boolean bInkEmpty = false;

    	int iMonitor0 = (monitor & 0xFF00) >> 8;
        int iMonitor1 = monitor & 0xFF;

		bInk3 = ((iMonitor0 & 0x08) != 0);
		bInk1 = ((iMonitor1 & 0x02) != 0);
		bInk2 = ((iMonitor0 & 0x20) != 0);
		bInk0 = ((iMonitor1 & 0x01) != 0);

		bInkEmpty = !bInk3 && !bInk1 && !bInk0 && !bInk2;

		if( bInk3 )
			iReturnCode = 1;
    	else if ( bInk1 )
    		iReturnCode = 2;
    	else if ( bInk2 )
    		iReturnCode = 8;
    	else if ( bInk0 )
    		iReturnCode = 4;

		 	return iReturnCode;

	}

	/******************************************************************
	 * Checks extended ASB data; does nothing here
	 * 【Argument】
	 *  No.1  monitor0
	 *  No.2  monitor1
	 * 【Return Code】
	 *  none
	 ******************************************************************/

    protected void checkExtASB(int monitor0,int monitor1){
}



	/******************************************************************
	 * Check printer exclusive control
	 * 【Argument】
	 *  none
	 * 【Return Code】
	 *  none
	 ******************************************************************/

	protected void checkExclusiveAccess() throws JposException{

		// JPOS_E_CLAIMED is thrown only when this instance holds no claim, the port name is in the
		// claim list for this port type, and that entry is marked claimed; a port missing from the
		// list passes.
		int iIndex = getPortNameIndex();

		if(!m_bClaimed && iIndex != -1 && ((PortInfo)ms_vClaimed[m_iPortType].elementAt(iIndex)).getClaimed()){
			throw JposExceptionEx.getObject(JPOS_E_CLAIMED);
		}
	}


	/******************************************************************
	 * Get port name index
	 * 【Argument】
	 *  none
	 * 【Return Code】
	 *  Index of the port, or -1 if not found
	 ******************************************************************/

	protected int getPortNameIndex(){

		// A linear search of the list for m_iPortType, one of four lists, compared with equals; a
		// NullPointerException, such as from an entry with a null name, is swallowed and reported
		// as not found (-1).
		try{
			for(int i=0;i<ms_vClaimed[m_iPortType].size();i++){
				PortInfo pinfo = (PortInfo)ms_vClaimed[m_iPortType].elementAt(i);
				if(pinfo.getPortName().equals(m_strPortName)){
					return i;
				}
			}
		}catch(NullPointerException e){}

		return -1;
	}


   /******************************************************************
    * Performs a map mode conversion.
    * 【Argument】
    *   no.1  value               Value in dots
    *   no.2  defaultValue        Printer resolution
    * 【Return Code】
    *   Mode coversion result
    ******************************************************************/
	protected int changeMapMode(int value, int defaultValue){
		// Converts dots to the current map mode as value times units-per-inch divided by the
		// printer resolution, truncating. Example: 180 dots at 180 dpi in metric mode gives
		// 180*2540/180 = 2540. A defaultValue of zero throws ArithmeticException.
		int defTwips = value;
		int mapModeSetting = 0;

		switch(m_iMapMode){
			case PTR_MM_DOTS:
				return value;
			case PTR_MM_TWIPS:
				mapModeSetting = 1440;
				break;
			case PTR_MM_ENGLISH:
				mapModeSetting = 1000;
				break;
			case PTR_MM_METRIC:
				mapModeSetting = 2540;
				break;
		}

		return (value * mapModeSetting) / defaultValue;
	}

   /*************************************************************************
	* Converts from specified Map Mode to dots
	* 【Argument】
	*   value             Value in  Map Mode
	*   dotMode           Resolution of printer
	* 【Return Code】
	*   dots
	**************************************************************************/
	protected int changeDotMode(int value, int dotMode){
		// The inverse of changeMapMode: units-per-inch is chosen the same way, but the division
		// rounds up instead of truncating.
		int mapModeSetting = 0;

		switch(m_iMapMode){
			case PTR_MM_DOTS:
				return value;
			case PTR_MM_TWIPS:
				mapModeSetting = 1440;
				break;
			case PTR_MM_ENGLISH:
				mapModeSetting = 1000;
				break;
			case PTR_MM_METRIC:
				mapModeSetting = 2540;
				break;
		}
		// Adding mapModeSetting - 1 before dividing gives a ceiling. Example: 100 metric units at
		// 180 dpi is (18000 + 2539) / 2540 = 8 dots, where plain division would give 7.
		return (value * dotMode + (mapModeSetting - 1)) / mapModeSetting;
	}

   /*************************************************************************
	* Sets state of the POS Printer and reports if changed of State
	* 【Argument】
	*   state             State of the printer
	* 【Return Code】
	*   none
	*************************************************************************/
	protected synchronized void setState(int state){

		// Synchronized on the service, so state changes from different threads do not interleave.
		m_iState = state;

		// A BUSY request with nothing left in the async buffer becomes IDLE, so callers can pass
		// BUSY without checking the queue.
		if(m_iState == JPOS_S_BUSY && m_AsyncData.getSize() == 0){
			m_iState = JPOS_S_IDLE;
		}

		// The idle StatusUpdateEvent is queued only when m_bFlagWhenIdle is set and no idle event
		// is already outstanding. This method sets m_bIdleEvent but never clears it.
		if(m_bFlagWhenIdle && m_iState == JPOS_S_IDLE && !m_bIdleEvent){
			m_bIdleEvent = true;
			addEventObject(new StatusUpdateEvent(m_EventSource, PTR_SUE_IDLE));
		}
	}

   /*************************************************************************
	* Returns Jpos Source
	* 【Argument】
	*   none
	* 【Return Code】
	*   Event source
	*************************************************************************/
	protected BaseControl getEventSource(){
		return m_EventSource;
	}

   /*************************************************************************
	* Returns port Type
	* 【Argument】
	*   none
	* 【Return Code】
	*   Port type
	*************************************************************************/
	protected int getPortType(){
		return m_iPortType;
	}

	/******************************************************************
	 * Performs output processing
	 * 【Argument】
	 *   data Output information
	 * 【Return Code】
	 *   none
	 ******************************************************************/

	public void dataOutput(OutputInfo data) throws JposException{

		// Only synchronous requests are checked here; an asynchronous request is accepted even
		// while the device is busy or in error.
		if(!data.getAsyncMode()){
			if(!data.getImmediate() && (m_iState == JPOS_S_BUSY || m_iState == JPOS_S_ERROR)){
				throw JposExceptionEx.getObject(JPOS_E_BUSY);
			}
			if(data.getFlowControl() != 0){
				int[] ecode = new int[1];
				// ecode is a one-element array so checkError can write back into it; it goes in as
				// 1008, and whatever it holds afterwards becomes the exception's extended code.
				ecode[0] = 1008;
				String[] message = {new String()};

				int result = m_ErrorCheck.checkError(data.getStation(), ecode, message, 1);

				if(result != 0){
					throw JposExceptionEx.getObject(result, ecode[0], message[0]);
				}
			}else if(m_bPowerOff){

				int[] ecode = new int[1];
				ecode[0] = 1008;
				String[] message = {new String()};

				int result = m_ErrorCheck.checkError(data.getStation(), ecode, message, 1);

				if(result != 0){
					throw JposExceptionEx.getObject(result, ecode[0], message[0]);
				}
			}
		}

		// Synchronous or immediate requests skip queuing; only asynchronous non-immediate ones go
		// into m_AsyncData.
		if (!data.getAsyncMode() || data.getImmediate()){
		}else{
			//Set to state S_BUSY
			m_iOutputID++;
			// The state change and the enqueue happen under the buffer's lock, so a consumer
			// holding the same lock sees a queued item only together with BUSY. Only IDLE moves to
			// BUSY; ERROR is kept.
			synchronized(m_AsyncData){
				if(m_iState == JPOS_S_IDLE){
					m_iState = JPOS_S_BUSY;
				}

				data.setOutputID(m_iOutputID);
				m_AsyncData.setData(data);
			}
		}

		// Station 0 skips the mode check. Otherwise a slip request is refused unless the slip
		// station is current, and a non-slip request is refused while it is.
		if(!data.getAsyncMode() || data.getImmediate()){

			if(data.getStation() != 0){
				if(m_iCurrentStation == PTR_S_SLIP && data.getStation() != PTR_S_SLIP){
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid mode.");
				}else if(m_iCurrentStation != PTR_S_SLIP && data.getStation() == PTR_S_SLIP){
					throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, "Invalid mode.");
				}
			}

			// Queued asynchronous data is not sent here; only the direct path reaches
			// OutputToPrinter at this point.
			m_OutputData.output(data, true, m_iCurrentStation);
		}
	}

	/******************************************************************
	 * Drop buffer using for USB
	 * Discards the pending write data, then starts the clear buffer
	 * thread and initializes the printer.
	 * 【Argument】
	 *  isClaim  (not used)
	 * 【Return Code】
	 *  none
	 ******************************************************************/

    protected void sendBufferClearForUSB(boolean isClaim) {
        // Does nothing unless claimed. m_bSendBufferClearForUSB is true only while this method
        // runs.
        if ( !m_bClaimed ) {
            return;
        }
		m_bSendBufferClearForUSB = true;

		// m_ClearBufferThread must be non-null here, since it is locked. If the thread is already
		// working, the whole reset is skipped.
		synchronized(m_ClearBufferThread){
	        if(!m_ClearBufferThread.isWork()){	//Is the clear buffer thread free?
    	        //Notify the communication layer: writing will not be performed.
            	try{
                	// Pending writes are discarded first so old data is not sent after the reset;
                	// a CommControlException is ignored and the reset still goes on.
                	m_BaseCommPort.clearWriteData(this);
	                } catch(CommControlException e){
            	}
	            //Start the thread
    	        m_bNowInitializing = true;
        	    // Flags are set before the thread starts, so the thread and the error checker see
        	    // the initializing state from its first pass; m_bPrintingSlip is cleared because
        	    // any slip job is dropped with the buffer.
        	    m_ErrorCheck.setClearBuffer( true );

            	m_bPrintingSlip = false;

                m_ClearBufferThread.startThread();

                m_OutputData.initializePrinter();
	        }
	    }

		m_bSendBufferClearForUSB = false;

    }

	/*******************************
	 * Stops the clear buffer thread
	 * ****************************/
	protected void stopClearBufferThread() {
		//Stop the processing done during the clear buffer thread
		m_ErrorCheck.stopReset();
		// Undoes the m_bNowInitializing flag set by sendBufferClearForUSB after the error
		// checker's reset is stopped.
		m_bNowInitializing = false;
	}


	/******************************************************************
	 * Retrieves registered attributes.
	 * 【Argument】
	 *  no.1    Index
	 * 【Return Code】
	 *  Registered attributes
	 ******************************************************************/

	protected TransmitInfo getTransmitInfo(int type){

		// Builds a new TransmitInfo from the per-station fields on every call; it does not read
		// m_PrinterTransInfo, which setTransmitInfo writes.
		TransmitInfo getInfo = new TransmitInfo();

		getInfo.setCharacterSet(m_iCharacterSet);

		switch(type){
			case 0:
			case 1:
			case 2:
				getInfo.setFont(m_iCharFontType[type]);
				getInfo.setLetterQuality(m_bLetterQuality[type]);
				getInfo.setCharHeight(m_iLineHeight[type]);
				getInfo.setLineSpace(m_iLineSpacing[type]);
				getInfo.setRotate180(m_iRotateMode[type] == PTR_RP_ROTATE180);
				break;
			default:
				getInfo.setFont(m_iCharFontType[0]);
				getInfo.setLetterQuality(m_bLetterQuality[0]);
				getInfo.setCharHeight(m_iLineHeight[0]);
				getInfo.setLineSpace(m_iLineSpacing[0]);
				getInfo.setRotate180(m_iRotateMode[0] == PTR_RP_ROTATE180);
				break;
		}

		return getInfo;
	}

	/******************************************************************
	 * Registration attributes
	 * 【Argument】
	 *  no.1    Index
	 *  no.2    TransmitInfo
	 * 【Return Code】
	 *  none
	 ******************************************************************/

	protected void setTransmitInfo(int type,TransmitInfo trInfo){

		m_PrinterTransInfo.updateTramsmitInfo(type ,trInfo);

		return;
	}

	/**
	 * Only forwards to CommonService; it stays here as the point where subclasses can intercept
	 * events.
	 */
	protected void addEventObject(JposEvent e) {
			super.addEventObject(e);
	}

	/**
	 * Adds index to a comma-separated numeric list, keeping it sorted ascending. Index 0 or a
	 * value already present returns the input unchanged. Example: "437,850" with index 1252 gives
	 * [437,850,1252] and the result "437,850,1252".
	 */
	protected String addCharacterSetList(String charListStr,int index){
		if(index == 0){
			return charListStr;
		}

		String createStr = new String("");

        StringTokenizer st = new StringTokenizer(charListStr,",");
        // One slot more than the token count is kept for the new index.
        int[] charArray = new int[st.countTokens() + 1];
        int iCount = 0;
        boolean bCompFlg = false;

        while(st.hasMoreTokens()){
        	try{
            	charArray[iCount] = Integer.parseInt(st.nextToken());
            }catch(NumberFormatException e){
        		// Tokens that are not numbers become 0; they still count toward duplicate
        		// detection, but zeros are left out when the list is rebuilt.
        		charArray[iCount] = 0;
        	}
            if(charArray[iCount] == index){
            	bCompFlg = true;
            }

            iCount++;
        }

        if(bCompFlg == true) return charListStr;	//No update required.

        charArray[iCount] = index;

        //Bubble sort (ascending)
        for( int i = 0; i < charArray.length - 1; i++ ){
            for( int j = i + 1; j < charArray.length; j++ ){
	        	if( charArray[i] > charArray[j] ){
	            	int work = charArray[j];
	            	charArray[j] = charArray[i];
	            	charArray[i] = work;
	       	    }
			}
	    }

        for(int i=0;i<charArray.length;i++){
        	if(charArray[i] != 0){
	        	createStr = createStr + String.valueOf(charArray[i]) + ",";
	        }
        }

        // Index is non-zero here, so at least one value is written and there is always a trailing
        // comma to remove. An empty input gives just the index.
        createStr = createStr.substring(0,createStr.length() - 1);

		return createStr;
	}

	/** Detect if printer power is ON within the wait period
	 *  
	 * @param millis Wait time
	 * @param startup Whether printer errors are checked while waiting
	 * @throws jpos.JposException
	 * 
	 * */
    protected void waitSerialPowerON(long millis, boolean startup) throws JposException {

    	int[] ResultCode = new int[1];
		String[] ErrorString = {new String()};

        // Polling happens only for port type 0 and a positive wait; any other port or wait returns
        // at once.
        if(m_iPortType == 0 && millis > 0){
	        long lstartTime = System.currentTimeMillis();
    	    while(true){

				if(startup){
					// With startup set, printer errors are checked on every pass before the line
					// status, so an error is raised ahead of the offline timeout.
					int bReturn = m_ErrorCheck.checkError(m_iCurrentStation, ResultCode, ErrorString, 1);
					if(bReturn != 0){
						throw JposExceptionEx.getObject(bReturn, ResultCode[0], ErrorString[0]);
					}
				}

	            try{
	                if(m_BaseCommPort.getLineStatus(4)){
		                break;
		            }
                }catch(CommControlException e){//No processing is performed for errors like port not open error
                }

                // The elapsed time is checked after sleeping, so the line is polled at least once;
                // a 500 ms wait gives about 50 polls before JPOS_E_OFFLINE.
                sleep(10);//Call again after sleeping a certain amount of time so other objects can be processed
				if(System.currentTimeMillis() - lstartTime >= millis){
					throw JposExceptionEx.getObject(JPOS_E_OFFLINE,"The printer is offline.");
				}
			}
		}
	}

	/**
	 * Update printer statistics for block printing
	 * @param station Station
	 * @param size Data size
	 * @param count Number of lines
	 * 
	 * */
    protected void setStatisticsForPrintBlock(int station, int size, int count) {

        int[] iCharHeight = new int[1];
        int[] iCharWidth = new int[1];

    	//[Get the station font size]
        int iStation = m_PrinterSetting.getStationIndex(station);
       	// m_StationSetting must already hold an entry for the station index returned here; the
       	// fields start as null.
       	m_StationSetting[iStation].getFontSize(0,iCharWidth,iCharHeight,null);
	    int iCharCount = 0;

   		// Counts come from size times count divided by the font's cell area. Example: size 576,
   		// count 48 and a 12x24 font give 576*48/288 = 96 characters and 48/24 = 2 lines. A zero
   		// font dimension leaves both at 0.
   		if(iCharHeight[0] * iCharWidth[0] > 0){
       		iCharCount = size * count / (iCharHeight[0] * iCharWidth[0]);
   	    }

        int iLineCount = 0;

        if(iCharHeight[0] > 0){
            iLineCount = count / iCharHeight[0];
        }

    	//[Set the statistical information for the station to a count value.]
        m_objPrinterStat.setCharacterPrintedCount(station,iCharCount);
        // The line feed count is set to the same value as the line count.
        m_objPrinterStat.setLinePrintedCount(station,iLineCount);
        m_objPrinterStat.setLineFeedCount(station,iLineCount);
    }

	/** Waits until the slip is removed
	 *  
	 * @param timeout Wait time (-1 waits without limit)
	 * @throws jpos.JposException
	 * */

	protected void waitForRemoval(int timeout) throws JposException{

		// bTimeOut stays true unless the slip deselect flag is seen, so leaving the loop by time
		// alone reports a timeout.
		boolean bTimeOut = true;

		m_bRetryBeginRemoval = true;

        long lstartTime = System.currentTimeMillis();
		do{
			if(m_bOnSelectSlp == false){
				bTimeOut = false;
				break;
			}

			// Checked on every pass: power off, or any ASB bit under mask 0x2C0000, ends the wait
			// with the checkError result or, if that is 0, with JPOS_E_OFFLINE.
			int iMonitor = m_InputControl.getASBData();

        	if(m_bPowerOff || (iMonitor & 0x2C0000) != 0){
				m_bEjectingSlip = false;
        		setSlipConfigration(1);

				int[] ecode = new int[1];
				String[] message = {new String()};
				int result = m_ErrorCheck.checkError(m_iCurrentStation, ecode, message, 1);
				if(result != 0){
					throw JposExceptionEx.getObject(result, ecode[0], message[0]);
				}

        		throw JposExceptionEx.getObject(JPOS_E_OFFLINE, "The device is busy or off-line.");
        	}
        	
			// The do-while runs at least one pass even for timeout 0; -1 loops until the slip is
			// deselected or an error occurs, and any other negative value ends after one pass.
			sleep(10);
			
		}while((System.currentTimeMillis() - lstartTime < timeout) || timeout == -1);

		// The slip configuration is reset on normal completion only when the slip is no longer
		// selected; on timeout it is left as is.
		m_bEjectingSlip = false;
		if(m_bOnSelectSlp == false){
			setSlipConfigration(1);
		}

		if(bTimeOut)
			throw JposExceptionEx.getObject(JPOS_E_TIMEOUT,"The specified time has elapsed without the form being properly inserted.");

		m_bRetryBeginRemoval = false;

	}
	/**
	 * Empty in this class; calling it has no effect here.
	 */
	protected void clearEvents() {
	}
   
    /**
     * Empty in this class; statistics are updated only through the m_objPrinterStat calls in
     * setStatisticsForPrintBlock.
     */
    protected void updateStatisticsProperties() {
    	
    }
}
