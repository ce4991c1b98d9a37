package jp.co.calvanor.jpos180.drw;

import java.awt.Frame;
import java.awt.Toolkit;
import java.util.Vector;

import jp.co.calvanor.jpos180.CommonService;
import jp.co.calvanor.jpos180.HealthDialog;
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
import jp.co.calvanor.jpos180.comm.events.PowerStatusEvent;
import jp.co.calvanor.jpos180.comm.events.PowerStatusListener;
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
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jpos180.util.PortInfo;
import jp.co.calvanor.jposcommon.EpsonExtendedConst;
import jp.co.calvanor.jposcommon.JposExceptionEx;
import jp.co.calvanor.jposcommon.statistics.DeviceStatistics;

import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.CashDrawerService18;
import jpos.services.EventCallbacks;

public class CashDrawerService extends CommonService implements 
    CashDrawerService18, JposConst, CashDrawerConst, EpsonExtendedConst, PrinterInputListener,
    OutputEmptyListener, OutputErrorListener, LineStatusListener, InitDataListener, PowerStatusListener
{

    protected int           m_iOffTime = 400;
    protected int           m_iOnTime = 100;
    protected ByteArray     m_openDrawerCommand = null;
    protected boolean       m_bFirstASB = true;

    protected InputControl  m_InputControl = null;
    protected IComm         m_BaseCommPort = null;
    protected String        m_strPortName = null;
    protected String        m_strLogicalName = null;
    protected boolean       m_bCapStatus = false;
    protected boolean       m_bCapStatisticsReporting = false;
    protected boolean       m_bCapUpdateStatistics = false;    
    protected String        m_strPrinterName = null;
    protected boolean       m_bDrawerOpened = false;
    protected int           m_iPinNumber = 0;
    protected static Vector[] g_Claimed =        {
                                                    new Vector(0),
                                                    new Vector(0),
                                                    new Vector(0),
                                                    new Vector(0)
                                                 };

    protected String        m_NoASBDevices = "";
    protected String        m_10PulseDevices = "";
    public  boolean         getCapStatusMultiDrawerDetect()
                                                throws JposException 
    {                                                   
        checkOpened();
        return m_bCapStatusMultiDrawerDetect;
    }
        
    public  boolean	        getCapStatisticsReporting() throws JposException 
    {
        checkOpened();
        return m_bCapStatisticsReporting;
    }        
    public  boolean	        getCapUpdateStatistics() throws JposException
    {
        checkOpened();
        return m_bCapUpdateStatistics;       
    }
    protected boolean       m_bClosedStatusPhase = false;        
    protected boolean       m_bUseRealTime = false;
    protected boolean       m_bCapStatusMultiDrawerDetect = false;        
    protected PrinterCondition m_objPState = new BasePrinterCondition(); 
    protected GetPrinterResponse m_objPtrInfo = null;
    protected int           m_iInitIndex = 0;
    protected int           m_iLastInitIndex = 0;
    protected boolean       m_bOutputComplete = false;
    protected boolean       m_bPowerFlag = false;
    protected volatile boolean  m_bFireEvent = false;
    protected DeviceStatistics m_Statistics = null;
    protected String        m_strCategory = "";
    protected String        m_strSerialNumber = "";
    protected int           m_iCommErrorCount = 0;
    protected boolean       m_bForciblyOpen = false;
    protected boolean       m_bRealTimeResponceFlag = false;    
    
    public  CashDrawerService()
    {
        m_strDeviceServiceDescription = new String(
            "EPSON CashDrawer JavaPOS Service Driver, Copyright(c) SEIKO EPSON CORPORATION 1999-2004"
        );
        m_iDeviceServiceVersion = 1008103;        
        
    }
    protected void initializeVariables()
    {        
        m_bCapStatus                = true;
        m_bDrawerOpened             = false;
        m_strPrinterName            = null;
        m_iPortType                 = 0;
        m_iOnTime = 100;
        m_iOffTime = 400;    
        m_strCheckHealthText        = "";
        m_bClaimed                  = false;
        m_bDeviceEnabled            = false;
        m_bFreezeEvents             = false;
        m_iState                    = JPOS_S_IDLE;
        m_strPhysicalDeviceDescription = new String("CashDrawer");
        m_strPhysicalDeviceName     = new String("");        
        m_bCapStatisticsReporting   = true;     
        m_bCapUpdateStatistics      = true;      
    }
    protected void readJSD(String p_strLogicalName)
                                                throws JposException        
    {
    
        int     iClosedStatusPhase      = 0;
        String  strTemp                 = null;
        
        (this).m_bClosedStatusPhase = false;        
        (this).m_iPortType = 0;
        (this).m_strPrinterName = "";
        (this).m_iPinNumber = 0;
        
        (this).m_strLogicalName = p_strLogicalName;
        
        //-----------------------------------------------------------------------
        try {
            //---------------------------------------------------------------------------
            // Get LogicalDevice property
            //---------------------------------------------------------------------------
            try      {   strTemp = (String) m_JposEntry.getPropertyValue("LogicalDevice");   }
            catch (Exception e)  {   }
            
            //---------------------------------------------------------------------------
            // Get PortType property. (Default: 0)
            //---------------------------------------------------------------------------
            try  {
                strTemp = (String) m_JposEntry.getPropertyValue("PortType");
                m_iPortType = Integer.parseInt(strTemp);
            } catch (Exception e)   {   }
            
            //---------------------------------------------------------------------------
            // Get PortName property.        
            //---------------------------------------------------------------------------
            try      {   m_strPortName = (String) m_JposEntry.getPropertyValue("PortName");   }
            catch (Exception e)  {   }
                        
            //---------------------------------------------------------------------------
            // Get PhysicalDevice property.        
            //---------------------------------------------------------------------------
            try      {   m_strPhysicalDeviceName = (String) m_JposEntry.getPropertyValue("PhysicalDevice");   }
            catch (Exception e)  {   }
                
            //---------------------------------------------------------------------------
            // Get PinNO property
            //---------------------------------------------------------------------------
            try      {
                strTemp = (String) m_JposEntry.getPropertyValue("PinNO"); 
                m_iPinNumber = Integer.parseInt(strTemp);   
            }
            catch (Exception e)  {   }
            
            //---------------------------------------------------------------------------
            // Get PulseONTime property.
            //---------------------------------------------------------------------------
            try      {
                    strTemp = (String) m_JposEntry.getPropertyValue("PulseONTime");
                    m_iOnTime = Integer.parseInt(strTemp);
            }
            catch (Exception e)  {  /* Do nothing  */ }
            
            //---------------------------------------------------------------------------
            // Get PulseOFFTime property.
            //---------------------------------------------------------------------------
            try {
                strTemp = (String) m_JposEntry.getPropertyValue("PulseOFFTime");
                m_iOffTime = Integer.parseInt(strTemp);
            }
            catch (Exception e) {  /* Do nothing    */ }
            
            //---------------------------------------------------------------------------
            // Get PrinterName property.
            //---------------------------------------------------------------------------
            try {
                strTemp = (String) m_JposEntry.getPropertyValue("Uses");
                m_strPrinterName = strTemp;
            }  
            catch (Exception e)  {   }
              
            //---------------------------------------------------------------------------
            // Get ClosedStatusPhase property.
            //---------------------------------------------------------------------------
            try  {
                strTemp = (String) m_JposEntry.getPropertyValue("ClosedStatusPhase");
                iClosedStatusPhase = Integer.parseInt(strTemp);
            }
            catch (Exception e) {  /* Do nothing  */ }

            //---------------------------------------------------------------------------
            // Get deviceCategory property.
            //---------------------------------------------------------------------------
            try
            {
                strTemp = (String)m_JposEntry.getPropertyValue("deviceCategory");
                m_strCategory = strTemp;
            }
            catch  (Exception e)
            {
                m_strCategory = "CashDrawer";
            }       
        }
        catch (Exception e)  {
             return; 
        }
        //-----------------------------------------------------------------------
        // Check invalid value.
        if ( (m_iPinNumber < 0) || (m_iPinNumber > 1) )
            throw JposExceptionEx.getObject(JposConst.JPOS_E_NOSERVICE, "Invalid Pin Number");
        
        //-----------------------------------------------------------------------
        // Common initializing
        if ( (m_NoASBDevices.lastIndexOf(m_strPrinterName) != -1) || m_iPortType == 1 )
            m_bCapStatus = false;
            
        if ( (m_strPrinterName.indexOf("T88II") == -1) && (m_strPrinterName.indexOf("T285") == -1) &&
                (m_strPrinterName.indexOf("J8000") == -1) && (m_strPrinterName.indexOf("U") == -1))
        {
            if (m_iPinNumber == 1)      m_openDrawerCommand = new ByteArray("\u0010\u0014\u0001\u0001");
            else                        m_openDrawerCommand = new ByteArray("\u0010\u0014\u0001\u0000");
                
            //---------------------------------------------------------------------
            // Set the valid ON/OFF time
            if (m_iOnTime < 100)        {   m_openDrawerCommand.append(0x01);   }
            else if (m_iOnTime < 800)   {   m_openDrawerCommand.append(m_iOnTime/100);   }
            else                        {   m_openDrawerCommand.append(0x08);   }
            m_bUseRealTime = true;            
        }            
        else
        {
            if (m_iPinNumber == 1)      m_openDrawerCommand = new ByteArray("\u001bp\u0001");
            else                        m_openDrawerCommand = new ByteArray("\u001bp\u0000");
            if (m_iOnTime < 508)        {   m_openDrawerCommand.append(m_iOnTime/2);   }
            else                        {   m_openDrawerCommand.append(0xfe);   }
            if (m_iOffTime < 510)       {   m_openDrawerCommand.append(m_iOffTime/2);   }
            else                        {   m_openDrawerCommand.append(0xff);   }
            m_bUseRealTime = false;        
        }
        //---------------------------------------------------------------------------
        // Updates the status 
        
        if (iClosedStatusPhase == 0) 
            m_bClosedStatusPhase = false;
        else 
            m_bClosedStatusPhase = true;                
        //---------------------------------------------------------------------------
        // Updates physical name and description.
        
        //-----------------------------------------------------------------------
        // Gets the device description string.
        if (m_strPhysicalDeviceName.equalsIgnoreCase("standard"))
		{
            m_strPhysicalDeviceDescription = new StringBuffer()
                .append("EPSON ")
                .append(m_strPhysicalDeviceName.trim())
                .append(" CashDrawer")
                .toString()
            ;
        }
        else    
        {
            m_strPhysicalDeviceDescription = new StringBuffer()
                .append("MATSUSHIRO ")
                .append(m_strPhysicalDeviceName.trim())
                .append(" CashDrawer")
                .toString()
            ;
        }
        if (m_strPrinterName.equals("")  || m_strPrinterName.equals(""))
        {
            m_bCapStatusMultiDrawerDetect = true;
        }
        m_objPState = PrinterConditionFactory.getInstance(m_strPrinterName);
    }
	protected int getPortNameIndex() 
    {
      try
      {
        for (int x = 0; x < g_Claimed[m_iPortType].size(); x++) {
            if ( ((PortInfo)(g_Claimed[m_iPortType].elementAt(x))).getPortName().equals(m_strLogicalName) ) return x;
        }    
    
        return -1;
      }
      catch (NullPointerException npe)
      {
        return -1;
      }
    }
    
    public  synchronized void open(String p_strLogicalName, EventCallbacks p_objCallbacks)
                                                        throws JposException
    {
        if (m_bOpened)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1003);

        initializeVariables();
        m_bCheckedClaimed = false;

        readJSD(p_strLogicalName);
        
        switch (m_iPortType)
        {
            case 0:
                m_iCapPowerReporting = JPOS_PR_STANDARD;
                break;
            case 2:
            case 3:
                m_iCapPowerReporting = JPOS_PR_ADVANCED;
                break;
            default:
                m_iCapPowerReporting = JPOS_PR_NONE;
                break;
        }
      
        startJposEventThread(p_objCallbacks);

        m_bOpened = true;
    }
    
    public  synchronized void   close()
                                                        throws JposException
    {
                
        checkOpened();
                
        if (m_bClaimed)
            release();
        if (m_bDeviceEnabled)
            setDeviceEnabled(false);
        //Clear all queued events.
        m_JposEventQueue.clearAll();        
        super.close();
                
        m_bOpened = false;
        m_iState = JPOS_S_CLOSED;

        m_openDrawerCommand = null;
        m_InputControl      = null;
        m_BaseCommPort      = null;
        m_objPState         = null;
        m_objPtrInfo        = null;        
    }
    

    public  synchronized void   claim(int p_iTimeOut)
                                                        throws JposException
    {
        
        checkOpened();

        //-------------------------------------------------------------------------------
        // Rejects a negative timeout other than -1 (wait forever).
        //-------------------------------------------------------------------------------
        if (p_iTimeOut < -1)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
       
        //-------------------------------------------------------------------------------
        // If  this service instance has already claimed the device then return.
        // No state change.
        if (m_bClaimed)
            return;
   
        long    lonTimeStart = 0;

        lonTimeStart = System.currentTimeMillis();


        do {
            synchronized (g_Claimed[m_iPortType]) {
            int index = getPortNameIndex();
            
            if (index == -1) {
                PortInfo aPortInfo = new PortInfo(m_strLogicalName);
                g_Claimed[m_iPortType].addElement(aPortInfo);
                
                index = getPortNameIndex();
            }

            if (((PortInfo)(g_Claimed[m_iPortType].elementAt(index))).getClaimed()) {
                // waits 10 ms with the registry free for the other instances
                try {
                    g_Claimed[m_iPortType].wait(10);
                } catch (Exception e) {}

            } else {
                ((PortInfo)(g_Claimed[m_iPortType].elementAt(index))).setClaimed(true);
        
            
                m_bClaimed = true;

                return;
            }
            }
        } while ((System.currentTimeMillis() - lonTimeStart  < p_iTimeOut) || (p_iTimeOut == -1) );


        throw JposExceptionEx.getObject(JPOS_E_TIMEOUT, "Unable to get Exclusive Access");
    }
   public  synchronized void   release()
                                                            throws JposException
    {
      
        checkOpened();
    
        if (!m_bClaimed)
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1004);
    
         // get the index that matches the current logical name

        int index = getPortNameIndex();
         //set the claimed boolean to false
        if (index != -1)
            ((PortInfo)(g_Claimed[m_iPortType].elementAt(index))).setClaimed(false);

        m_bClaimed = false;
    
    }

    public  synchronized void   setDeviceEnabled(boolean p_bEnable)
                                                        throws JposException
    {
        checkOpened();
  
        if (m_bDeviceEnabled == p_bEnable)
            return;

        if (p_bEnable)
        {
            int     iAsbResult  = JPOS_SUCCESS;

            try      {
                m_BaseCommPort = (IComm) ((ICommControl)
                    CommControl.instance()).portOpen(m_iPortType, m_strPortName, m_JposEntry);
            }
            catch (CommControlException e)   
            {
                m_iCommErrorCount++;
                throw JposExceptionEx.getObject(
                    JPOS_E_ILLEGAL,
                    e.getResultCode()
                );                
            }
                        
            //-----------------------------------------------------------------------
            // Adds this for event from communication layer.
            m_BaseCommPort.addOutputEmptyListener(this);
            m_BaseCommPort.addOutputErrorListener(this);
                    
            if (m_bCapStatus)
            {
                if ( (m_strPrinterName.indexOf("L90") == -1) && (m_strPrinterName.indexOf("U220") == -1))
                { 
                    m_InputControl = InputControl.instance(m_strPortName, m_iPortType, m_JposEntry);
                }
                else 
                {
                    m_InputControl = U220InputControl.instance(m_strPortName, m_iPortType, m_JposEntry);
                }
                m_InputControl.addPrinterInputListener(this);
                m_BaseCommPort.addDataUpdateListener(m_InputControl);
                m_BaseCommPort.addInputErrorListener(m_InputControl);
                
                //-------------------------------------------------------------------
                // Enables the ASB feature.
                // Request ASB.
                m_bFirstASB = true;
                if ( (!m_strPrinterName.equals("TM-U925")) && (!m_strPrinterName.equals("")) )
                {
                    m_objPtrInfo = PrinterInfo.instance(m_strPrinterName, m_strPortName, m_iPortType,
                        m_JposEntry);
                    m_objPtrInfo.addInitDataListener(this);
                    try {   
                        m_objPtrInfo.startInitData(0);
                    } catch (JposException jpe) {
                        if (jpe.getErrorCode() != JPOS_E_FAILURE) {
                            iAsbResult = -1;
                        }
                    }
                    m_iLastInitIndex = 0;
                }
                else    
                {
                    ByteArray asbSignal = new ByteArray("\u001da");                    
                    asbSignal.append((byte) 0xff);
                    try      {
                        m_BaseCommPort.writeData(this,asbSignal.getBytes(),1);
                    }
                    
                    catch (CommControlException e)   {
                        iAsbResult = -1;   
                    }                  
                }
 
                if (iAsbResult == -1)
                {
                    m_iCommErrorCount++;
                    
                    // Get rid of the device instance from the Input Control
                    if (m_objPtrInfo != null) 
                    {
                        m_objPtrInfo.removeInitDataListener(this);
                        m_objPtrInfo.close();
                        m_objPtrInfo = null;
                    }
                    m_InputControl.close();
                    m_InputControl.removePrinterInputListener(this);
                
                    // If the instancecount of the Input Control is 0,
                    // then remove the dataupdate and inputerror listeners
                    if (m_InputControl.getInstanceCount() == 0) 
                    {
                        //---------------------------------------------------------------
                        // Removes listener class from communication layer.
                        m_BaseCommPort.removeDataUpdateListener(m_InputControl);
                        m_BaseCommPort.removeInputErrorListener(m_InputControl);
                    }       

                    try                  {   m_BaseCommPort.portClose();                 } 
                    catch (CommControlException  ccex2) {       /* Do nothing  */       }
                                        
                    //  Throws JposException.
                    
                    throw JposExceptionEx.getObject(JPOS_E_OFFLINE, 1009);
                }
                

                // Added it to wait for the response if device is online
                // or for the timeout.
                long lonTimeStart = System.currentTimeMillis();

                do {
                  try {
                     Thread.sleep(10);
                  }
                  catch (InterruptedException e) {}
                } while (m_bFirstASB && ((System.currentTimeMillis()-lonTimeStart) < 4000));
                
            }
            //-----------------------------------------------------------------------
            // Creates this device's statistics.
            m_Statistics = DeviceStatistics.instance(m_strCategory, m_strPhysicalDeviceName, "");
                  
            // Prepares to connect the device.
            if (m_Statistics != null) {
                try {
                    m_Statistics.init(1008103, "-----", m_strPhysicalDeviceName, "", "", "",
                        m_iPortType);
                    m_Statistics.setData(m_strCategory, 1012,
                        m_iCommErrorCount);
                    m_iCommErrorCount = 0;
                } catch (JposException jpex) {
                    m_iCommErrorCount++;
                    m_bFirstASB = false;
                }
            } else {
                m_iCommErrorCount++;
                m_bFirstASB = false;
            }
           
            if (m_bFirstASB && m_bCapStatus)  {
              if (m_objPtrInfo != null) {
                m_objPtrInfo.removeInitDataListener(this);
                m_objPtrInfo.close();
                m_objPtrInfo = null;
              }
              m_InputControl.close();
              m_InputControl.removePrinterInputListener(this);
                
              if (m_InputControl.getInstanceCount() == 0)                  {
                m_BaseCommPort.removeDataUpdateListener(m_InputControl);
                m_BaseCommPort.removeInputErrorListener(m_InputControl);
              }
                                
              try {
                 m_BaseCommPort.portClose();
              }
              catch (CommControlException ce) {}
              
              m_bDeviceEnabled = false;
              throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                      "There is no response from the device.");
            }

            m_bFireEvent = false;
            m_bDeviceEnabled        = true;
            
            m_bPowerFlag = true;

            // Reports the current drawer state.
            int iDrawerState = CASH_SUE_DRAWERCLOSED;
            if ( m_bDrawerOpened )  iDrawerState = CASH_SUE_DRAWEROPEN;
            
            addEventObject(new StatusUpdateEvent(m_EventSource, iDrawerState));  

            m_BaseCommPort.addPowerStatusListener(this);                     

                
            if (m_iCapPowerReporting != JPOS_PR_NONE && m_iPowerNotify == JPOS_PN_ENABLED) {
            
                m_BaseCommPort.addLineStatusListener(this, 4);
                int iTemp = JPOS_PS_ONLINE;
                m_iPowerState = JPOS_PS_ONLINE;
                
                try {
            
                    if (m_BaseCommPort.getLineStatus(4) == true) {
                        m_iPowerState = JPOS_PS_ONLINE;
                        iTemp = JPOS_PS_ONLINE;
                    } else {
                        if (m_iCapPowerReporting == JPOS_PR_STANDARD) {
                            m_iPowerState = JPOS_PS_OFF_OFFLINE;
                            iTemp = JPOS_PS_OFF_OFFLINE;
                        } else if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
                            if (m_bPowerFlag) {
                                m_iPowerState = JPOS_PS_OFFLINE;
                                iTemp = JPOS_PS_OFFLINE;
                            } else {
                                m_iPowerState = JPOS_PS_OFF;
                                iTemp = JPOS_PS_OFF;
                            }
                        }
                    }
                
                    addEventObject(new StatusUpdateEvent(m_EventSource, iTemp));
                } catch (CommControlException cce) {
                    m_iPowerState = JPOS_PS_UNKNOWN;
                }
            
            }
            m_bFireEvent = true;
            m_objPState.setPower(null);
        }
        else {
            m_bFireEvent = false;

            if (m_Statistics != null && !m_Statistics.isDataLock()) {
                try {
                    m_Statistics.saveStatisticsData(m_strCategory);
                } catch (JposException jpex){}
                m_Statistics.close();
                m_Statistics = null;
            }

            if (m_objPtrInfo != null) {	
                m_objPtrInfo.removeInitDataListener(this);
                m_objPtrInfo.close();
                m_objPtrInfo = null;
            }

            if (m_bCapStatus) {
                m_InputControl.close();
                m_InputControl.removePrinterInputListener(this);
                
                // If the instancecount of the Input Control is 0,
                // then remove the dataupdate and inputerror listeners
                if (m_InputControl.getInstanceCount() == 0) 
                {
                    //---------------------------------------------------------------
                    // Removes listener class from communication layer.
                    m_BaseCommPort.removeDataUpdateListener(m_InputControl);
                    m_BaseCommPort.removeInputErrorListener(m_InputControl);
                }                
            }
            m_BaseCommPort.removePowerStatusListener(this); 


            if (m_iCapPowerReporting != JPOS_PR_NONE && m_iPowerNotify == JPOS_PN_ENABLED) {
                m_BaseCommPort.removeLineStatusListener(this, 4);
                m_iPowerState = JPOS_PS_UNKNOWN;
            }
            try {
                m_BaseCommPort.portClose();
            }
            catch (CommControlException ca) {
                m_bFireEvent = true;
                throw (new JposException(JPOS_E_ILLEGAL, 1101));
            }
            m_bDeviceEnabled = false;        
            m_bFireEvent = true;  
        }
        notifyJposEvent();        
    }
    
    
    protected  void     checkExclusiveAccess() throws JposException
    {
    
        // Check only when the claim has been succesful.
        int index = getPortNameIndex();
        if (!m_bClaimed && index != -1){            
            if (((PortInfo)(g_Claimed[m_iPortType].elementAt(index))).getClaimed()) {
                throw JposExceptionEx.getObject(JPOS_E_CLAIMED, ""
                + "CashDrawer device claimed by some other application");
            }
        }
    }

    public  boolean     getDrawerOpened() throws JposException
    {
        checkOpenEnable();
        return m_bDrawerOpened;
    }
    public  boolean     getCapStatus() throws JposException
    {
        checkOpened();
        if (m_strPrinterName == null)
            throw JposExceptionEx.getObject( JPOS_E_ILLEGAL, "could not read JSD");
        return m_bCapStatus;
    }
    public  synchronized void checkHealth(int p_iLevel) throws JposException
    {                
        
        checkOpenEnable();
        //-------------------------------------------------------------------------------
        // If device has not been claimed, this method checks if the device isn't claimed by
        // another application.        
        checkExclusiveAccess();        
      
        String strOpenDrawer = "Open Drawer";               

        HealthDialog drawerDialog;
        
        switch (p_iLevel)         {   
            case JPOS_CH_INTERNAL:
            case JPOS_CH_EXTERNAL:
            //  Normal test is not implemented.            
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1006);
            case JPOS_CH_INTERACTIVE:
            
                // Displays the drawer open dialog.
                drawerDialog = new HealthDialog(this, new Frame(""),
                "POS CashDrawerService: CheckHealth", strOpenDrawer);
                drawerDialog.setString("Click on [Open Drawer] Button");
                drawerDialog.setLocation(40,40);
                drawerDialog.show();
                drawerDialog.getOwner().dispose();
                JposException    jpe = null;
                jpe = drawerDialog.getJposException();
                if (jpe != null) {
                    m_strCheckHealthText = new StringBuffer()
                            .append("Interactive HCheck: Error - ")
                            .append(jpe.getMessage()).toString();
                    throw jpe;
                } else {
                    m_strCheckHealthText = new StringBuffer()
                            .append("Interactive HCheck: ")
                            .append(drawerDialog.getString()).toString();
                }
                break;
            default:
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 
                                                            7001);    
        }
    }
    protected  void actionCheckHealth() throws JposException
    {
        (this).m_bForciblyOpen = false;            
        openDrawerProc();
    }
    public  void    waitForDrawerClose(int p_iBeepTimeout, int p_iBeepFrequency,
                        int p_iBeepDuration, int p_iBeepDelay) throws JposException
    {
    
        String strJava = System.getProperty("os.name");
        long TempTime = 0;
        boolean winflag = false;

        checkOpenEnable();
       
        checkExclusiveAccess();
        
        //  If No drawers than return.
        if (!m_bCapStatus) return;


        int[] pErrorCode = new int[1];


        String[] pErrorCodeExtended = new String[1];                
       
        int iError = m_objPState.checkError(-1, pErrorCode,pErrorCodeExtended);            
        if(iError != JPOS_SUCCESS){
            if(iError == JPOS_E_EXTENDED) iError = JPOS_E_OFFLINE;        
            throw JposExceptionEx.getObject(iError, pErrorCode[0], pErrorCodeExtended[0]);
        } 
        
        //---------------------------------------------------------------------------
        //  Prevents to wait the closeDrawer when already closed.        
        if (!m_bDrawerOpened) return;
        
        long lonTimeStart = System.currentTimeMillis();
        
        // this will check if the drawer status is closed for timeout milliseconds 
        while ( ( (System.currentTimeMillis() - lonTimeStart) < p_iBeepTimeout ) && 
                                                                    m_bDrawerOpened             ) 
        { 
            try { 
                Thread.sleep(5); 
            } catch (InterruptedException e) {}           
        }


        if (strJava.startsWith("Windows 9"))
        	winflag = true;	

        if (winflag == false)
        {
           //this is to make sure that the delay between beeps are atlease 100 msecs for all environments
           if(p_iBeepDelay < 100)
           {
               p_iBeepDelay = 100;
           }
        }

        while (m_bDrawerOpened)
        {
            TempTime = System.currentTimeMillis();
            
            //Beeps only on Windows 9x.
            while (((System.currentTimeMillis()  - TempTime) < p_iBeepDuration) && winflag ) {
            	Toolkit.getDefaultToolkit().beep();
            }
                
            long tmpTime = System.currentTimeMillis();
            long curTime = System.currentTimeMillis();
            
            do {
                long waitLen = p_iBeepDelay - (tmpTime - curTime);
                        
                try { Thread.sleep(waitLen);} catch (Exception e){}
                tmpTime = System.currentTimeMillis();
            } while (tmpTime - curTime < p_iBeepDelay );
        }
		   
    }
    
    public  synchronized void   openDrawer() throws JposException
    {
    	(this).m_bForciblyOpen = false;
        openDrawerProc();
    }
    
    public  void   openDrawerProc() throws JposException
    {
        //-------------------------------------------------------------------------------
        // If device has not been claimed, this method checks if the device isn't claimed by
        // another application.        
        checkOpenEnable();
        
        // Add for Double claiming.
        checkExclusiveAccess();
                
        //-----------------------------------------------------------------------
        //  Checks the printer state before sending the command.

        if (m_bCapStatus && !m_bUseRealTime) {
            int[] pErrorCode = new int[1];


            String[] pErrorCodeExtended = new String[1];

            int iError = m_objPState.checkError(-1, pErrorCode,pErrorCodeExtended);

            if(iError != JPOS_SUCCESS){
                setStatisticsData(6002,1);
                if(iError==JPOS_E_EXTENDED) iError = JPOS_E_OFFLINE;        
                throw JposExceptionEx.getObject(iError, pErrorCode[0], pErrorCodeExtended[0]);                
            }
        }
                    
        //  Does not send a open command when already open.        
        if (m_bCapStatusMultiDrawerDetect && m_bDrawerOpened) return;

        try {        
        
            int[] pErrorCode = new int[1];


            String[] pErrorCodeExtended = new String[1];                
         
            int iError = m_objPState.checkError(-1, pErrorCode,
                                                pErrorCodeExtended);            
            if(iError==JPOS_E_NOHARDWARE) {            
                setStatisticsData(6002, 1);
                throw JposExceptionEx.getObject(
                            iError, pErrorCode[0], pErrorCodeExtended[0]);
            }

            if (iError != 0 && (m_bUseRealTime) && (m_bForciblyOpen== true)) {
                if (m_iPortType == 0) {                
                    try {
                        checkDrawerProc();
                    } catch (JposException jpe) {
                        setStatisticsData(6002,
                                            1);
                        if (m_bCapStatus)           {   throw jpe;  }
                        else                                {   return; }
                    }    
                }
                //---------------------------------------------------------------------
                m_bOutputComplete = false;                
                m_BaseCommPort.writeData(this, m_openDrawerCommand.getBytes(), 2, 0);
            } else {
                m_bOutputComplete = false;
                m_BaseCommPort.writeData(this, m_openDrawerCommand.getBytes(), 2);
            }
        }
        catch (CommControlException ce) {
            setStatisticsData(6002,1);
            //------------------------------------------------------------------
            // Throws JposException.  
            
            if (m_bForciblyOpen == true)
            {
                throw JposExceptionEx.getObject(JPOS_E_NOHARDWARE,
                        5006, "The printer is disconnected or is not powered on.");
            }
                        
            int[] pErrorCode = new int[1];
                
            String[] pErrorCodeExtended = new String[1];
         
            int iError = m_objPState.checkError(-1, pErrorCode,
                                                pErrorCodeExtended);            
            if(iError != JPOS_SUCCESS) {
                if(iError==JPOS_E_EXTENDED) iError = JPOS_E_OFFLINE;        
                throw JposExceptionEx.getObject(iError, 
                                  pErrorCode[0], pErrorCodeExtended[0]);
            }
            throw JposExceptionEx.getObject(JPOS_E_OFFLINE, ce.getResultCode());

        }        
        
        // Waits until the command has been sent or the power is lost.
        long lonTimeStart = System.currentTimeMillis();
        do
        {
            try  {
                Thread.sleep(5);    
            } catch (InterruptedException e) {}
            if (m_bOutputComplete) {
                setStatisticsData(6001, 1);
                return;
            }
            if (!m_bPowerFlag) {
                setStatisticsData(6002, 1);
                if (m_bCapStatus) {
                    if (!m_bForciblyOpen && m_iPortType == 0) {
                        throw JposExceptionEx.getObject(JPOS_E_FAILURE,
                                5001, "An unrecoverable error has occurred.");
                    }
                    throw JposExceptionEx.getObject(JPOS_E_NOHARDWARE,
                            5006, "The printer is disconnected or is not powered on.");
                }
                return;
            }
        } while ((System.currentTimeMillis() - lonTimeStart) < 40000);
        setStatisticsData(6002, 1);
        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1010);
    }

    public synchronized void retrieveStatistics(String[] p_strStatistics) throws JposException {
        checkOpenClaimEnable();
        if (m_bCapStatisticsReporting && m_Statistics != null) {
            if (p_strStatistics[0] == null) {
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
            }
            int[] pErrorCode = new int[1];
            String[] pErrorCodeExtended = new String[1];
            if (m_objPState.checkError(-1, pErrorCode, pErrorCodeExtended) == JPOS_SUCCESS) {
                m_Statistics.connectDevice(m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry);
            } else {
                m_Statistics.disconnectALLDevice();
            }
            try {
                p_strStatistics[0] = m_Statistics.retrieveStatistics(m_strCategory, p_strStatistics[0]);
            } finally {
                m_Statistics.disconnectDevice();
            }
            return;
        }
        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    public synchronized void updateStatistics(String p_strStatistics) throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapUpdateStatistics) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }
        if (m_bCapStatisticsReporting && m_Statistics != null) {
            if (p_strStatistics == null) {
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
            }
            int[] pErrorCode = new int[1];
            String[] pErrorCodeExtended = new String[1];
            if (m_objPState.checkError(-1, pErrorCode, pErrorCodeExtended) == JPOS_SUCCESS) {
                m_Statistics.connectDevice(m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry);
            } else {
                m_Statistics.disconnectALLDevice();
            }
            try {
                m_Statistics.updateStatistics(m_strCategory, p_strStatistics);
            } finally {
                m_Statistics.disconnectDevice();
            }
            return;
        }
        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    public synchronized void resetStatistics(String p_strStatistics) throws JposException {
        checkOpenClaimEnable();
        if (!m_bCapUpdateStatistics) {
            throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
        }
        if (m_bCapStatisticsReporting && m_Statistics != null) {
            if (p_strStatistics == null) {
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 7001);
            }
            int[] pErrorCode = new int[1];
            String[] pErrorCodeExtended = new String[1];
            if (m_objPState.checkError(-1, pErrorCode, pErrorCodeExtended) == JPOS_SUCCESS) {
                m_Statistics.connectDevice(m_strPortName, m_iPortType, m_BaseCommPort, m_JposEntry);
            } else {
                m_Statistics.disconnectALLDevice();
            }
            try {
                m_Statistics.resetStatistics(m_strCategory, p_strStatistics);
            } finally {
                m_Statistics.disconnectDevice();
            }
            return;
        }
        throw JposExceptionEx.getObject(JPOS_E_ILLEGAL, 1007);
    }

    public synchronized void directIO(int p_iCommand, int[] p_iData,
                    Object p_objData) throws JposException {
        checkOpenClaimEnable();
                
        switch (p_iCommand) {
            
            // Opens the drawer regardless of the printer state.
            case 100: {
                (this).m_bForciblyOpen = true;
                openDrawerProc();
                break;
            }
            default: {
                throw JposExceptionEx.getObject(JPOS_E_ILLEGAL,
                        7001);
            }
        }
    }


    public void dataUpdate(PrinterInputEvent p_Event) {
        //-----------------------------------------------------------------------
        // It stores the ASB status.
        if( p_Event.getKind() == 1 ) {
                m_objPState.setASB(p_Event.getNewValue());
        }
        else if( p_Event.getKind() == 4 ) {
                m_objPState.setASBInk(p_Event.getNewValue());
        }
        //-----------------------------------------------------------------------
        // Power status: re-initializes the printer after it has been reset.
        //-----------------------------------------------------------------------
        else if (p_Event.getKind() == 7)
        {
            byte[] btInChar = p_Event.getData();
            m_objPState.setPower(btInChar);
                
            if (   (btInChar[0] == 59)
                && (m_objPtrInfo != null) && (m_bDeviceEnabled) && (m_iPortType == 0)){
                boolean bInitFlag = false;
                if (m_strPrinterName.equals("TM-J8000")) {
                    if (    btInChar[1]
                         ==  48)
                    {
                        bInitFlag = true;
                    }
                }
                else {
                    if (    btInChar[1]
                         ==  49)
                    {
                        bInitFlag = true;
                    }
                }
                //  Does only initialize printer when application initialized.
                if (bInitFlag) { 
                    if (m_iLastInitIndex < p_Event.getNewValue()) {
                        try {
                            m_iInitIndex = p_Event.getNewValue();
                            m_objPtrInfo.startInitData(m_iInitIndex);
                        } catch (JposException jpex) {/*  Do nothing  */}
                    } else {
                        m_objPState.setPower(null);   
                    }
                }                
            }
        }
        //---------------------------------------------------------------------------
        // Real-time status response received.
        //---------------------------------------------------------------------------  
        else if (   (p_Event.getKind() == 0)
                 && (m_bRealTimeResponceFlag))
        {		
            m_bRealTimeResponceFlag = false;		
        }                        

        //-----------------------------------------------------------------------
        // This event handles DRAWER Status.
        if (     (p_Event.getKind() == 1)
            &&  (p_Event.getNewValue() != 0))
        {            
            int iNew = p_Event.getNewValue();
            int iChange = p_Event.getChangeValue();
            
            //  Ignore first event.
            boolean bIgnoreEvent = m_bFirstASB;
            
            //  Clear change status at first.
            if (m_bFirstASB) {
                    iChange = -1;
                m_bFirstASB = false;
            }

            int iBit;
            
            if (     (m_bCapStatusMultiDrawerDetect == true)
                 &&  (m_iPinNumber == 1))
            {
                iBit = 0x40;
            }
            else
            {                
                iBit = 0x4000000;
            }                           
            
            if ((iChange & iBit) == iBit) {
                int iDrawerState;
                if ((iNew & iBit) == iBit) {
                    if (m_bClosedStatusPhase) {
                        m_bDrawerOpened     = true;
                        iDrawerState        = CASH_SUE_DRAWEROPEN;
                    } else {
                        m_bDrawerOpened     = false;
                        iDrawerState        = CASH_SUE_DRAWERCLOSED;
                    }    
                } else {
                    if (m_bClosedStatusPhase) {
                        m_bDrawerOpened     = false;
                        iDrawerState        = CASH_SUE_DRAWERCLOSED;
                    } else {
                        m_bDrawerOpened     = true;
                        iDrawerState        = CASH_SUE_DRAWEROPEN;      
                    }
                }
        
                //  Does not fire an event while an ASB information initializing.
                if (!bIgnoreEvent) {
                    addEventObject(new StatusUpdateEvent(m_EventSource, iDrawerState)); 
                }
            }
        }
    }
    
    public void outputEmptyAvailable(OutputEmptyEvent p_ObjEvent)
    {
       if( (p_ObjEvent.getOutputID() == 2) ) {
          m_bOutputComplete = true;
        }
    }
    public void outputErrorAvailable(OutputErrorEvent p_ObjEvent){}
    
    public void lineStatusAvailable(LineStatusEvent p_objEvent) {
        if (m_bFireEvent) {
            boolean bFire = false;
            int iEventType;


            if (p_objEvent.getValue())
            {
               if ( m_iPowerState != JPOS_PS_ONLINE )
               {
                  bFire = true;
               }
               
               iEventType = m_iPowerState = JPOS_PS_ONLINE;
            }
            else 
            {
               if (m_iCapPowerReporting == JPOS_PR_ADVANCED) {
                  if ( m_iPowerState != JPOS_PS_OFFLINE )
                  {
                     bFire = true;
                  }
                  iEventType = m_iPowerState = JPOS_PS_OFFLINE;
               }
               else {
                  if ( m_iPowerState != JPOS_PS_OFF_OFFLINE ) 
                  {
                     bFire = true;
                  }
                  iEventType = m_iPowerState = JPOS_PS_OFF_OFFLINE;
               }
            }
            if (bFire == true)
               addEventObject(new StatusUpdateEvent(m_EventSource, iEventType));  
        }    
    }
    
    public void powerStatusAvailable(PowerStatusEvent p_objEvent) {
        if (p_objEvent.getValue() == 1) {
            m_bPowerFlag = true;
            
            //  Does only initialize printer when Index updated.
            if (p_objEvent.getIndex() > m_iInitIndex) {
                m_iInitIndex = p_objEvent.getIndex();
                if (m_objPtrInfo != null) {
                    m_objPState.setPower(CommonService.POWER_ON_DATA);
                    try {
                        m_objPtrInfo.startInitData(m_iInitIndex);
                    } catch (JposException jpex) { /* Do nothing */  }
                }
		
                if (m_iLastInitIndex >= m_iInitIndex) {
                    m_objPState.setPower(null);
                }

            }
        } else {
            m_bPowerFlag = false;
            m_objPState.setPower(CommonService.POWER_OFF_DATA); 
            if (    (m_bFireEvent)
                 && (m_iPowerNotify == JPOS_PN_ENABLED)
                 && (m_bDeviceEnabled == true) 
                 && (m_iPowerState != JPOS_PS_OFF )) {
                m_iPowerState = JPOS_PS_OFF;
                addEventObject(new StatusUpdateEvent(m_EventSource, JPOS_PS_OFF));                 
            }
        }   
    }
            
    public void initializeFinished(int iIndex) {
        m_iLastInitIndex = iIndex;
        if (m_iInitIndex <= m_iLastInitIndex) {
            m_objPState.setPower(null);
        }
    }
    
    public void duringRealtimeStatus(boolean p_bReturn) {
    }
    protected void setStatisticsData(int iItem, int iValue) {
        if( m_Statistics != null ) {
            m_Statistics.setData(m_strCategory, iItem, iValue);
        }
    }
    //  Requests the drawer status in real time.
    protected void  checkDrawerProc() throws JposException
    {
        ByteArray   cmd = new ByteArray("\u0010\u0004\u0001");
        
        try {
            getINPUT(cmd);    
        } catch (JposException jpex) {
            throw jpex;
        }
    }
    
    //  Sends a real-time command and waits for its response.
    protected void  getINPUT(ByteArray p_objCmd) throws JposException
    {
   
        m_bRealTimeResponceFlag = true;
        try      {
            m_BaseCommPort.writeData(this, p_objCmd.getBytes(), 2, 0);
        } catch (CommControlException ce) {
            m_bRealTimeResponceFlag = false;
            throw JposExceptionEx.getObject(JPOS_E_NOHARDWARE, 5006,
                "The printer is disconnected or is not powered on.");
        }
      
        long lonTimeStart = System.currentTimeMillis();
        do {  try {   Thread.sleep(5);    } catch (InterruptedException e) {}
        } while (m_bRealTimeResponceFlag && ((System.currentTimeMillis()-lonTimeStart) < 1500) );   
                
        
        if (m_bRealTimeResponceFlag) {
            m_bRealTimeResponceFlag = false;
            throw JposExceptionEx.getObject(JPOS_E_NOHARDWARE, 5006,
                "The printer is disconnected or is not powered on.");
        }
    }
}
