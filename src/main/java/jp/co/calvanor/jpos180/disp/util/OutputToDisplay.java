package jp.co.calvanor.jpos180.disp.util;

import jp.co.calvanor.jpos180.comm.CommConst;
import jp.co.calvanor.jpos180.comm.CommControl;
import jp.co.calvanor.jpos180.comm.CommControlException;
import jp.co.calvanor.jpos180.comm.IComm;
import jp.co.calvanor.jpos180.comm.ICommControl;
import jp.co.calvanor.jpos180.comm.events.LineStatusEvent;
import jp.co.calvanor.jpos180.comm.events.LineStatusListener;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyEvent;
import jp.co.calvanor.jpos180.comm.events.OutputEmptyListener;
import jp.co.calvanor.jpos180.comm.events.OutputErrorEvent;
import jp.co.calvanor.jpos180.comm.events.OutputErrorListener;
import jp.co.calvanor.jpos180.ptr.info.GetPrinterResponse;
import jp.co.calvanor.jpos180.ptr.info.InitDataListener;
import jp.co.calvanor.jpos180.ptr.info.PrinterInfo;
import jp.co.calvanor.jpos180.ptr.util.BasePrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.InputControl;
import jp.co.calvanor.jpos180.ptr.util.PrinterCondition;
import jp.co.calvanor.jpos180.ptr.util.PrinterConditionFactory;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputListener;
import jp.co.calvanor.jpos180.ptr.util.U220InputControl;
import jp.co.calvanor.jpos180.util.SyncObject;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

/**
 * This class sends data to the display through commcontrol.
 * 
 */
//----------------------------------------------------------------------
public class OutputToDisplay implements
      OutputEmptyListener,
      OutputErrorListener,
      CommConst,
      JposConst,
      LineStatusListener,
      PrinterInputListener,
      InitDataListener
{

	/*--------------------------------------------------------------------------------------------*/
	/*                 V A R I A B L E                                                            */
	/*--------------------------------------------------------------------------------------------*/

	/** Variable for sending data to the port */
//----------------------------------------------------------------------
   public IComm  m_portControl = null;   // Port control

	/** Variable for receiving data from the port */
//----------------------------------------------------------------------
	protected InputControl  m_inCtrl = null;

	/**
	 * Sending data completion flag
	 */
//----------------------------------------------------------------------
	protected boolean m_bOutputEmpty = false;

	/**
	 * Sending error flag
	 */
//----------------------------------------------------------------------
	protected boolean m_bOutputError = false;

	/**
	 * Code page : this is the initial value
	 */
//----------------------------------------------------------------------
	protected int m_iCharacterSet = 0;

	/**
	 * Flow control activation
	 */
//----------------------------------------------------------------------
	protected int m_iFlowControl = 2;

	/**
	 * Transmission speed: The index used when getting the total transmission time of the print
	 * data.
	 */
//----------------------------------------------------------------------
	protected int m_iBaudRate = -1;

	/**
	 * Time taken to send one byte of data
	 */
//----------------------------------------------------------------------
	/*ms*/
   protected float[]  m_BaseTime = { 67, 34, 17, 9 ,5 ,3 ,2 ,1 ,(float)0.5, (float)0.4, (float)0.2 };

	/**
	 * Synchronous object
	 */
//----------------------------------------------------------------------
	protected SyncObject sync = new SyncObject();

	/**
	 * Writing data when last written to the register (true = brightness, false = screen off)
	 */
//----------------------------------------------------------------------
	public boolean m_bBright = true;

	/**
	 * Blink mode to be written
	 */
//----------------------------------------------------------------------
	public int m_iBlink = 0;

	/**
	 * Blink mode when last written
	 */
//----------------------------------------------------------------------
	public int m_iLastBlink = 0;

	/**
	 * Display number
	 */
//----------------------------------------------------------------------
	int m_iDisplayNumber = 0;

	/**
	 *  Printer status class
	 */
//----------------------------------------------------------------------
	protected PrinterCondition  m_objPState = new BasePrinterCondition();

   /** Interface type:*/
//----------------------------------------------------------------------
	int m_iPortType = 0;
	
	/** CTS timing statistics */
//----------------------------------------------------------------------
 	long	m_lCTSOnTime = 0;			// Time of getting the CTS on
	long	m_lCTSOffTime = 0;			// Time of getting the CTS off
	/**
	 * Sum of the CTS off spans measured since the last send started.
	 */
	long	m_lLineOffTime = 0;

	/**
	 * Information used to obtain the information for displays from the printer.
	 */
//----------------------------------------------------------------------
	protected GetPrinterResponse  m_objPtrInfo = null;

   /**object instantiation flag*/
//----------------------------------------------------------------------
   protected boolean  m_bOpened = false;

	protected int m_iInitIndex = 0;			// Index used when starting initialization processing of displays part
	protected int m_iLastInitIndex = 0;		// Index of initialization processing last set up by the display part

   /**Blink rate*/
//----------------------------------------------------------------------
   protected int m_iBlinkRate;

	/** Change blink mode (whether the wait time is not processed)*/
//----------------------------------------------------------------------
	protected boolean m_bChangeBlink = false;

	/** Whether to fire outputcomplete */
//----------------------------------------------------------------------
	protected volatile boolean m_bFireEvent = false;
	
   // Device name, set by setPtrName
   String m_strPtrName = new String();

	/*--------------------------------------------------------------------------------------------*/
	/*                 C O N S T R U C T O R                                                      */
	/*--------------------------------------------------------------------------------------------*/

	/**
	 * Constructor
	 *
	 */
//----------------------------------------------------------------------
   public OutputToDisplay() {
	   m_iDisplayNumber = 0;
   }

	/*--------------------------------------------------------------------------------------------*/
	/*                 M E T H O D                                                                */
	/*--------------------------------------------------------------------------------------------*/

	/**
	 * Device name setting
	 * @param strName Device name
	 *
	 */
//----------------------------------------------------------------------
   public void setPtrName(String strName)
   {
      m_strPtrName = new String(strName);
      
   }
	
	/**
	 * Port open processing
	 * @param portKey setting key (if the interface is serial, the port is specified,
	 * if his is USB or Ethernet, the logical name is specified)
	 * @param iPortType interface type (serial/USB/Ethernet)
	 * @param iFlowControl flow control argument
	 * @param entry property
	 * @exception JposException 
	 *
	 */
//----------------------------------------------------------------------
	public synchronized void  open(String portKey, int iPortType, int iFlowControl, JposEntry entry)
		throws JposException
   {
      //Return Value
      int iResultCode;

      //Instantiate and open port
      try
      {
         ICommControl   comm = CommControl.instance();

         m_iPortType = iPortType;
         m_portControl = (IComm)comm.portOpen(iPortType, portKey, entry);
      }
      catch (CommControlException e)
      {
         iResultCode = e.getResultCode();
         throw JposExceptionEx.getObject(106, iResultCode);
      }
      
      String strUses = new String();
      try
      {
         // A failure reading "Uses" and a null value both leave an empty string. The device checks
         // below therefore always run and fall back to InputControl.
         strUses = (String)entry.getPropertyValue("Uses");
      }
      catch (Exception e){}
      if (strUses == null){
         strUses = new String();
      }

      if ((strUses.indexOf("TM-L90") != -1) ||
         (strUses.indexOf("TM-U220") != -1))
      {
         // Only "Uses" values containing TM-L90 or TM-U220 select U220InputControl.
         m_inCtrl = U220InputControl.instance(portKey, iPortType, entry);
      }
      else
      {
         m_inCtrl = InputControl.instance(portKey, iPortType, entry);
      }
      
      // The input control listens to the port, and this object listens to the input control, so
      // printer status reaches dataUpdate through m_inCtrl.
      m_inCtrl.addPrinterInputListener(this);
      m_portControl.addDataUpdateListener(m_inCtrl);
      m_portControl.addInputErrorListener(m_inCtrl);

      //Add Outputcompletelistener
      m_portControl.addOutputEmptyListener(this);
      m_portControl.addOutputErrorListener(this);

      //Establish the value for flowcontrol
      int[] aiConverter = { 150, 300, 600, 1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200 };

      m_iFlowControl = iFlowControl;
      
      //Gets the transmission speed and converts it to an index
      m_iBaudRate = m_portControl.getBaudRate();
      // Only a rate listed in aiConverter becomes its index, which also indexes m_BaseTime. For
      // example, 19200 becomes 7, a per-byte time of 1 ms.
      if (m_iBaudRate != -1){
         int iRate = m_iBaudRate;
         //Rate not in the table: use the index for 9600
         m_iBaudRate = 6;
         for (int ii=0; ii<aiConverter.length; ii++){
            if (aiConverter[ii] == iRate){
               m_iBaudRate = ii;
               break;
            }
         }
      }
      else
      {
         //Speed unknown: use the index for 9600
         m_iBaudRate = 6;
      }
      
      m_objPState = PrinterConditionFactory.getInstance(m_strPtrName);

      //Object the information on the printer
      m_objPtrInfo = PrinterInfo.instance(m_strPtrName, portKey, iPortType, entry);
      if (m_objPtrInfo != null) 
		{
			//Start the obtaining process for the information on the printer
			m_objPtrInfo.addInitDataListener(this);
			try
			{
				// Initialization data is requested from index 0 here; later indexes are started
				// from dataUpdate.
				m_objPtrInfo.startInitData(0);
			}
			catch (JposException e)
			{
				//On error, close and report the failure
				try
				{
					// The port is already open at this point, so it is closed before reporting. An
					// error from close itself is dropped, so the caller sees 108 / 1009.
					close();
				}
				catch (JposException ee) 
				{}
				throw JposExceptionEx.getObject(108, 1009);
			}

			//Store the index needed to start the initialization
			m_iLastInitIndex = 0;
			m_objPState.setASB(m_inCtrl.getASBData());
      }
   
      //Device application completion
      m_bOpened = true;
      // m_bOpened is set before this call; dataUpdate starts further initialization only once it
      // is true.
      m_objPState.setPower(null);
   }

	/**
	 * Port close processing
	 * @exception JposException 
	 *
	 */
//----------------------------------------------------------------------
	public synchronized void  close()
		throws JposException
	{
      // close also runs from open when initialization fails, so the printer information is
      // released and nulled first.
      if (m_objPtrInfo != null) 
		{
			//Transfer and close the preparation for the information on the printer
			m_objPtrInfo.removeInitDataListener(this);
			m_objPtrInfo.close();
			m_objPtrInfo = null;
		}

      //Closing of the input class
      m_inCtrl.removePrinterInputListener(this);
		m_inCtrl.close();

      // The input control may serve other users of the same port. Its listeners are removed from
      // the port only when getInstanceCount reports none left.
      if (m_inCtrl.getInstanceCount() == 0)
      {
         m_portControl.removeDataUpdateListener(m_inCtrl);
         m_portControl.removeInputErrorListener(m_inCtrl);
      }
      
      //Close the port
      try
      {
         m_portControl.portClose();
      }
      catch (CommControlException e)
      {
         // A port close failure is reported as 106 / 1101, and m_bOpened then stays true.
         throw new JposException(106, 1101);
      }

      //Indicates the end of device application
      m_bOpened = false;

	}

	/**
	 * Assign character set
	 * @param iCode code page
	 *
	 */
//----------------------------------------------------------------------
	public void setCharacterSet(int iCode)
	{
		m_iCharacterSet = iCode;
	}

	/**
	 * Set the blink mode
	 * @param iBlink 
	 *
	 */
//----------------------------------------------------------------------
	public void setBlink(int iBlink){
		m_iBlink = iBlink;
	}

	/**
	 * Assign the display No.
	 * @param iNumber display number
	 *
	 */
//----------------------------------------------------------------------
	public void setDisplayNumber(int iNumber)
	{
		m_iDisplayNumber = iNumber;
	}

	/**
	 * Synchronous send: Does not return until the send is complete.
	 * @param output String for the send
	 * @exception JposException 
	 *
	 */
//----------------------------------------------------------------------
	public synchronized void  outputSync(byte[] output)
		throws JposException
	{
		outputSync(output, true);
	}

	/**
	 * Synchronous send: does not return until the send is complete.
	 * @param output String for the send
	 * @param bAddCode Whether the code is added or not
	 * @exception JposException 
	 *
	 */
//----------------------------------------------------------------------
	public synchronized void  outputSync(byte[] output, boolean bAddCode)
		throws JposException
	{
		outputSync(output, bAddCode, true);
	}

	/**
	 * Synchronous send: don't return until the send is complete.
	 * @param output String for the send
	 * @param bAddCode Whether the code is added or not
	 * @param bChangeDisplay Whether the display is changed or not
	 * @exception JposException 
	 *
	 */
//----------------------------------------------------------------------
	public synchronized void  outputSync(
      byte[] output, boolean  bAddCode,  boolean bChangeDisplay)
		throws JposException
	{
      int   iTime = 0;
		int	iResultCode = 0;//Result code

		//Timeout: ten bits per byte, at least ten seconds
		int iWait = (int)m_BaseTime[m_iBaudRate];
		// From 38400 baud up (indexes 8 to 10), the per-byte times 0.5, 0.4 and 0.2 truncate to 0.
		// Using 1 ms keeps the timeout from collapsing to zero.
		if (iWait <= 0){
			iWait = 1;
		}
		// The timeout is sized from the caller's data alone, before any prefix is joined. Example
		// at 9600 baud (index 6, 2 ms per byte): 100 bytes give 100 * 10 * 2 = 2000 ms, which the
		// floor below raises to 10000 ms.
		iTime = output.length * 10 * iWait;

		if (iTime < 10000) {
			iTime = 10000;
		}
      
      byte[] oldOutput = output;
      // Each jointByte(prefix, output) below puts its bytes in front, so the prefix added last is
      // sent first. The final order is SELECT_DISPLAY, then the display number command, then
      // brightness or blink, then the character set, then the caller's data. In the bAddCode false
      // branch, blink commands are appended after the data instead.
      output = ByteData.jointByte(DisplayCommand.getCharcterSet(m_iCharacterSet), output);

      //Process up until the status at the end of Writing
      if (bAddCode){
	      // If the screen was last left off, brightness is always restored and no blink command is
	      // added here. Blink is marked as changed only when m_iBlink is not -1.
	      if (!m_bBright){
	      	//If the display is off last time, write the screen brightness.
				output = ByteData.jointByte(DisplayCommand.BRIGHTNESS1, output);
            if (m_iBlink != -1){
               m_bChangeBlink = true;
            }
	      }
	      else if (m_iBlink != m_iLastBlink){
            if (m_iBlink != -1){
               if (m_iBlink == 1){
		      		m_bChangeBlink = true;
			      	output = ByteData.jointByte(blinkOnCommand(m_iBlinkRate), output);
               }
               else if (m_iBlink == 0){
		      		m_bChangeBlink = true;
			      	output = ByteData.jointByte(DisplayCommand.BLINK_OFF, output);
               }
		      }
	      }
	  	   	
		}
		else {
	     	// Without bAddCode, a blink command is added only while the screen is bright, and it
	     	// goes after the data. When m_iBlink is neither 0 nor 1, the last written mode is sent
	     	// again.
	     	if (m_bBright){
			   if (m_iBlink == 1){
               output = ByteData.jointByte(output, blinkOnCommand(m_iBlinkRate));
               m_bChangeBlink = true;
			   }
			   else if (m_iBlink == 0){
		      		m_bChangeBlink = true;
			      output = ByteData.jointByte(output, DisplayCommand.BLINK_OFF);
			   }
            //If the blinking status is not changed, write it back to the status before writing
            else if (m_iLastBlink == 1)
            {
               output = ByteData.jointByte(output, blinkOnCommand(m_iBlinkRate));
            }
            else if (m_iLastBlink == 0)
            {
               output = ByteData.jointByte(output, DisplayCommand.BLINK_OFF);
            }
	      }
	    }

      //if the specified box number is not 0, added		
      if (m_iDisplayNumber != 0){
         byte[] tmpCmd = DisplayCommand.SPECIFY_DISPLAY_NUMBER;
         // tmpCmd is the DisplayCommand array itself, not a copy, so this byte stays written in
         // SPECIFY_DISPLAY_NUMBER for every later user.
         tmpCmd[7] = (byte) m_iDisplayNumber;
         output = ByteData.jointByte(tmpCmd, output);
      }

      if (bChangeDisplay){
         output = ByteData.jointByte(DisplayCommand.SELECT_DISPLAY, output);
      }

	   m_inCtrl.getASBData();

      // Both flags are cleared before the write so that a completion or error left over from an
      // earlier send cannot end this wait.
      m_bOutputEmpty = false;
		m_bOutputError = false;
		int[] iError16 = new int[1];
		String[] strStats	= new String[1];

		iResultCode = m_objPState.checkError(-1, iError16, strStats);
      // Status errors are raised only when a device name was set through setPtrName. A 114 from
      // checkError is reported as 108.
      if (m_strPtrName.length() > 0 && iResultCode != 0)
      {
			//errorcode conversion
			if (iResultCode == 114){
				iResultCode = 108;
			}
			
	      throw JposExceptionEx.getObject(iResultCode, iError16[0], strStats[0]);
      }

      //Print
      try {
      	//Set the synchronous object.
      	sync.waitFlag = false;

  			   // Completion and errors of this write come back through the output listeners added
  			   // in open.
  			   m_portControl.writeData(this,output,1,m_iFlowControl);
      	
         //The time for on/off
      	m_lCTSOnTime = 0;
      	m_lCTSOffTime = 0;
      	m_lLineOffTime = 0;
      }
      catch (CommControlException e) {
         throw JposExceptionEx.getObject(108, e.getResultCode());
      }

      long lStartTime = System.currentTimeMillis();
		int lTime;
		if (output.length * m_BaseTime[m_iBaudRate] > m_BaseTime[m_iBaudRate] * 10){
			lTime =(int)(output.length * m_BaseTime[m_iBaudRate]);
		}
		else {
			lTime = (int)(m_BaseTime[m_iBaudRate] * 10);
		}

		//Waiting
		while(true){
			// The flags are checked before the deadline, so a completion that arrives just as the
			// timeout passes still counts as success.
			if(m_bOutputEmpty) {
            if (m_bChangeBlink){
               // m_iLastBlink follows m_iBlink only once the device has taken the whole send.
               // After an error or a timeout it keeps the old mode, so the next send repeats the
               // blink command.
               m_iLastBlink = m_iBlink;    // Stores the blink mode when the board last wrote it
               m_bChangeBlink = false;
            }
				break;
			}
			if(m_bOutputError) {
				//Synchronous if an error occurs during transfer
            throw JposExceptionEx.getObject(111, 1008);
			}

			// Waiting
			if(System.currentTimeMillis() - lStartTime > iTime){
				//If timeout occurs
				throw JposExceptionEx.getObject(111, 1008);
			}

			// sync.waiting is given the full timeout on every pass; both flags and the deadline
			// are rechecked each time it returns.
			sync.waiting(iTime);
		}
	}
 
	/**
	 * Notification that the output is empty.
	 * @param event OutputEmptyEvent
	 *
	 */
//----------------------------------------------------------------------
	public void  outputEmptyAvailable(OutputEmptyEvent event){
		// The flag is set before notifying, so the waiting loop in outputSync sees it when it
		// wakes.
		m_bOutputEmpty = true;
		sync.setNotify();
	}

	/**
	 * Notification that an output error occurred.
	 * @param event OutputErrorEvent
	 *
	 */
//----------------------------------------------------------------------
	public void  outputErrorAvailable(OutputErrorEvent event){
		m_bOutputError = true;
		sync.setNotify();
	}

	/**
	 * Records the CTS on/off times.
	 * @param event LineStatusEvent
	 *
	 */
//----------------------------------------------------------------------
	public void  lineStatusAvailable(LineStatusEvent event){
		// CTS changes are timed only while m_bFireEvent is set.
		if (m_bFireEvent){
			if (event.getValue()){
				// Each on event adds the span since the last off event. Example: off at 1000 ms
				// and on at 1250 ms add 250 ms to m_lLineOffTime.
				m_lCTSOnTime = System.currentTimeMillis();

				//Calculates the time when the CTS goes off.
				m_lLineOffTime += m_lCTSOnTime - m_lCTSOffTime;
			}
			else {
				// Stores the time when the CTS went Off
				m_lCTSOffTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Notification of the status-related data where information is received from a printer
	 * @param dua The RDE
	 *
	 */
//----------------------------------------------------------------------
	public void  dataUpdate(PrinterInputEvent dua)
	{
		if (dua.getKind() == 1)
		{
			m_objPState.setASB(dua.getNewValue());
		}
		else if (dua.getKind() == 4)
		{
			m_objPState.setASBInk(dua.getNewValue());
		}
		else if (dua.getKind() == 7)
		{
			m_objPState.setPower(dua.getData());
			
			byte[]   pData = dua.getData();

			// Only a response starting with ';', received while open and with printer information
			// present, can start initialization. TM-J8000 needs '0' as the second byte; every
			// other device needs '1'.
			if (pData[0] == (byte)';' && m_objPtrInfo != null && m_bOpened){
				boolean	bInit = false;
				if (m_strPtrName.equals("TM-J8000")){
					if (pData[1] == (byte)0x30){	//0
						bInit = true;
					}
				}
				else if (pData[1] == (byte)0x31){	//1
					bInit = true;
				}
				
				if (bInit){
					// Compare lastly initialized index & next initialized index ==> do nothing if the same
					if (m_iLastInitIndex < dua.getNewValue())
               {
						try {
					//Index initialization
							m_iInitIndex = dua.getNewValue();
							m_objPtrInfo.startInitData(m_iInitIndex);
						}
                  catch (jpos.JposException e) {
               		//Errors are ignored
						}
               }
					else
               {
                  m_objPState.setPower(null);
               }
				}
			}
		}
	}

	/**
	 * Event that tells you that you're done not receiving data for printer initialization.
	 * @param iIndex data index
	 *
	 */
//----------------------------------------------------------------------
	public void  initializeFinished(int iIndex)
	{
		m_iLastInitIndex = iIndex;//Set to the index for the most recent initialization 	include interruption
		// The power state is cleared only when the finished index reaches the index last requested
		// from dataUpdate. An earlier index finishing leaves it set.
		if (m_iInitIndex <= m_iLastInitIndex)
      {
         m_objPState.setPower(null);
      }
	}

	/**
	 * Notification of the real-time status.
	 * @param bOnOff whether real-time status processing is in progress
	 *
	 */
//----------------------------------------------------------------------
	public void  duringRealtimeStatus(boolean bOnOff)
	{}

	/**
	 * Commands for turning on the blink
	 */
//----------------------------------------------------------------------
	public byte[] blinkOnCommand(int iBlinkInterval)
	{
      byte[] pCommand = DisplayCommand.BLINK_ON;
      // The interval is written into DisplayCommand.BLINK_ON itself, and that same array is
      // returned, so every holder of BLINK_ON sees the latest rate.
      pCommand[2] = (byte)iBlinkInterval;
      return pCommand;
	}

	/**
	 * Sets the Blink for the display.
	 */
//----------------------------------------------------------------------
	public void setBlinkRate(int iBlinkRate)
	{
		m_iBlinkRate = iBlinkRate;
	}

	/**
	 * Gets the Blink for the display.
	 */
//----------------------------------------------------------------------
	public int getBlinkRate()
	{
		return  m_iBlinkRate;
	}

	/**
	 * Sets whether to fire outputcomplete
	 */
//----------------------------------------------------------------------
	public void setFireEventFlag(boolean bFireEvent)
	{
		m_bFireEvent = bFireEvent;
	}
}
