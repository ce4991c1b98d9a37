/*
 * Extends a base check-scanner service with a second card ("photo ID") mode, image-sharpness
 * control and one saved property set per mode. claimSpecific queries the device and reads the
 * reply bytes to learn whether store memory, an extra image format and color, the card mode and
 * firmware sharpness are present. It records these as flags and as bits in m_iSupportFunction.
 * directIO commands switch the mode, toggle sharpness or auto-size, and report the support bits.
 * Before insertion and removal steps, m_iCurrentMode is pushed into the slip-state tracker, the
 * command builder and the image memory. Scan-command building picks a card, sharpness or base path
 * and sets the read and convert formats that setReceiveData then stores with the image.
 */
package jp.co.calvanor.jpos180.cscan;

import java.awt.Frame;
import java.awt.Image;

import javax.swing.JOptionPane;

import jp.co.calvanor.jpos180.HealthDialog;
import jp.co.calvanor.jpos180.image.BmpImageLoader;
import jp.co.calvanor.jpos180.ptr.util.PrinterInputEvent;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

/**
 * Most insertion, removal and health overrides below hand straight to the superclass when
 * m_bPhotoIDSupport is false or m_iCurrentMode is 0. So until claimSpecific sees the card-support
 * bit, the device behaves as the base check scanner.
 */
public class H6000IIScanner extends BaseCheckScannerService
{
	//Constructor
    public H6000IIScanner()
    {
        //Set class version info
        m_iDeviceServiceVersion = 1008103;
        m_strDeviceServiceDescription = "TM-H6000II CheckScanner JavaPOS Service Driver, Copyright(c) ACME INC. 2002-2004";
        m_strPhysicalDeviceDescription = "ACME TM-H6000II Scanner";
        m_strPhysicalDeviceName = "TM-H6000II";
    }

    //Image Sharpness
    protected boolean	m_bSharpness = false;
    /**
     * Chooses software rather than firmware sharpening; the value is forwarded to the image memory
     * whenever it changes.
     */
    protected boolean	m_bSoftwareSharpness = true;
    /**
     * While true, setSoftwareSharpnessFlag re-derives m_bSoftwareSharpness from color and port;
     * directIO_SharpnessAt clears it so an explicit choice sticks.
     */
    protected boolean	m_bAutoSharpness = true;
	/**
	 * The three thresholds are loaded and clamped to 0..255 in readJposEntry, then handed to the
	 * memory object only in initMemory.
	 */
	protected int		m_iFixThreshold;			//Fix threshold
	protected int		m_iWhiteThreshold;			//White threshold	
	protected int		m_iBlackThreshold;			//Black threshold
    //Image Sharpness

	//PhotoID
    protected boolean						m_bPhotoIDSupport = false;
    
    /**
     * Active mode, 0 or 1; directIO_ChangeMode accepts no other value, and mode 0 uses
     * m_objCheckScanner while mode 1 uses m_objPhotoID.
     */
    protected int							m_iCurrentMode = 0;
    /**
     * Each mode keeps its own snapshot of base-class properties; m_objCurrentMode points at the
     * snapshot matching m_iCurrentMode.
     */
    protected CSPropertiesInfo				m_objCheckScanner = new CSPropertiesInfo();
    protected CSPropertiesInfo				m_objPhotoID = new CSPropertiesInfo();
    protected CSPropertiesInfo				m_objCurrentMode = null;
    
    /**
     * Bit set returned by directIO 15: 1 is set at init, 4 is added for store memory and 2 for
     * card support in claimSpecific.
     */
    protected int							m_iSupportFunction = 0;

    /**
     * Only consulted in mode 1 by setReceiveData: when true, received data goes through the base
     * handling instead of the direct store.
     */
    protected boolean						m_bAutoSizeExec = false;
    /**
     * Set by checkInsertionProc once its insertion command was sent; endInsertionProc uses it to
     * decide on the extra recovery command and clears it in its finally block.
     */
    protected boolean						m_bInsertCardCmd = false; 
	//PhotoID
	
	//JPEG Compress
	protected float			m_fJpegCompressMono;
	protected float			m_fJpegCompressGrayScale;    
    //JPEG Compress
    
    //Firmware sharpness
    protected boolean		m_bFirmSharpnessSupport = false;
    //Firmware sharpness
    
    //initialize variables
    protected void initializeVariables()
    {
        // The base defaults are set first, so every assignment below overrides them.
        super.initializeVariables();

        super.m_bCapAutoGenerateImageTagData = false;
        super.m_bCapAutoGenerateFileID = false;
        super.m_bCapAutoSize = false;
        super.m_bCapConcurrentMICR = false;
        super.m_bCapImageTagData = true;
        super.m_bCapStoreImageFiles = true;
        super.m_bCapValidationDevice = false;
        super.m_bCapDefineCropArea = false;
        super.m_iMaxCropAreas = 10;
        super.m_iCapImageFormat = 6;
        super.m_iCapColor = 1;
        super.m_bCapMICRDevice = true;
        
        // Image conversion widens capabilities: auto size and crop areas become available and bit
        // 8 is added to the image-format capability.
        if(super.m_bImageConversion)
        {
            super.m_bCapAutoSize = true;
            super.m_bCapDefineCropArea = true;
            super.m_iCapImageFormat |= 8;
        }
        
        super.m_iImageFormat = 2;
        super.m_iQuality = 200;
        super.m_strQualityList = new String("200");
        super.m_iMapMode = 3;
        super.m_iColor = 1;
        super.m_bConcurrentMICR = false;
        super.m_iCropAreaCount = 0;
        super.m_iDocumentHeight = 0;
        super.m_iDocumentWidth = 0;
        super.m_iFileIndex = 0;
        super.m_iImageMemoryStatus = 0;
        super.m_iRemainingImagesEstimate = 0;
        super.m_abyImageData = new byte[0];
        super.m_strFileID = new String("");
        super.m_strImageTagData = new String("");
        super.m_aiQualityList = new int[]{200};
        //Image Sharpness
        m_bAutoSharpness = true;
        m_bSharpness = false;
        //Image Sharpness        
        //PhotoID
        m_SlipState = new ScanSlipStateForPhotoID();
        m_objCommand = new ChkScnCommandForPhotoID();
        m_bPhotoIDSupport = false;
        m_iCurrentMode = 0;
        m_iSupportFunction = 1;
        // The check-scanner set is active by default, matching m_iCurrentMode 0.
        m_objCurrentMode = m_objCheckScanner;
        // Both property snapshots are rebuilt on each initialization, discarding values saved by
        // earlier mode switches.
        initCheckScannerProperties();
        initPhotoIDProperties();
        m_bAutoSizeExec = false;
        m_bInsertCardCmd = false;
        //PhotoID
        //Firmware sharpness
        m_bFirmSharpnessSupport = false;
        //Firmware sharpness
    }
    
    protected void claimSpecific() throws JposException
    {
    	// Initialization notification stays on only while the capability reply is awaited; it is
    	// switched off on a send failure and after the wait.
    	notifyInitialize(true);
    	
    	ByteArray	ba = null;
		//PhotoID 
		long		stopTime;
		
        //Device Capability Check Command        
        byte byData[] = m_objCommand.deviceCapCheck();
        
        //PhotoID
        //Receive GSI3D data
        m_SlipState.resetGSI3D();
		//PhotoID        
        try 
        {
			// resetGSI3D was called before this send, so the wait below sees only the reply to
			// this command.
			outputData(byData);
		} 
        catch (JposException e) 
        {
			notifyInitialize(false);
			throw e;
		}
        
		// Polls every 10 ms for at most 2500 ms; on timeout execution continues with whatever
		// getGSI3D returns, and no error is raised.
		stopTime = System.currentTimeMillis();
        while (!m_SlipState.isReceiveGSI3D())
        {                       		  			
    		try 
    		{
				Thread.sleep(10);
			} 
    		catch (InterruptedException e) {}
    		
    		if ((System.currentTimeMillis()-stopTime) >= 2500) 
    			break;                                                         		
        }
        
        byte[]	byGSI3D = m_SlipState.getGSI3D();
		notifyInitialize( false);
		

		// A reply shorter than 5 bytes leaves every capability at its init value, so card mode
		// stays off. Example: byte 3 equal to 7 sets store memory, adds format bit 8 and color bit
		// 2, enables card mode, and turns m_iSupportFunction from 1 into 7.
		if (byGSI3D.length >= 5) 
		{
			//PhotoID
	        // TM-Store
	        if( (byGSI3D[3] & 1) == 1 )
	            m_bTMStoreMemory = true;
	        else
	            m_bTMStoreMemory = false;
	
	        // Bit 1 of byte 3 adds image format 8 and color 2 to the reported capabilities even
	        // when image conversion is off.
	        if ((byGSI3D[3] & 2) == 2)
	        {
	            super.m_iCapImageFormat |= 8;
	            super.m_iCapColor |= 2;
	        }
	        
	        // The support bits are ORed in, so a second claim without a fresh initializeVariables
	        // keeps earlier bits.
	        m_iSupportFunction |= (m_bTMStoreMemory ? 4 : 0);
	        
	        m_bPhotoIDSupport = ((byGSI3D[3] & 4) == 4);
	        m_iSupportFunction |= (m_bPhotoIDSupport ? 2 : 0);
	        // TM-Store	        
	        //PhotoID  
	     
		}
	    ((ScanSlipStateForPhotoID)m_SlipState).setPhotoIDSupport(m_bPhotoIDSupport);
        
	    //Image Sharpness
	    if (m_bFirmSharpnessSupport)
	    	return;	// firmware sharpness support already detected
	    
	    // A color command with the sharpness flag set is sent before the second query; any send
	    // failure propagates out of the claim.
	    byte[] by = ((ChkScnCommandForPhotoID)m_objCommand).colorCmd(m_iColor, m_bDioBorderColor, true);
	    try 
	    {
			outputData(by);
		} 
	    catch (JposException e) 
		{
			throw e;
		}
	      
	    ba = new ByteArray(ChkScnCommand.CHK_CMD_FS_g);
	    ba.append(new byte[]{2, 0x00, 0x50, 0x30});
	    	      
        // resetScanState clears the previous reply so isReceiveScanState below reflects only the
        // answer to this query.
        m_SlipState.resetScanState();
        try 
        {
			outputData(ba.getBytes());
		} 
        catch (JposException e) 
		{
			throw e;
		}
              
        // Same polling pattern with a 2000 ms limit; a missing reply is not an error and simply
        // leaves firmware sharpness off.
        stopTime = System.currentTimeMillis();
        while (!m_SlipState.isReceiveScanState())
        {                       		  			
    		try 
    		{
				Thread.sleep(10);
			} 
    		catch (InterruptedException e) {}
    		
    		if ((System.currentTimeMillis()-stopTime) >= 2000) 
    			break;                                                         		
        }
        
        if (!m_SlipState.isReceiveScanState ())
        	return;
        
        // The second reply must be at least 12 bytes, and the flag is set only when bytes 10 and
        // 11 match the tested pair.
        byGSI3D = m_SlipState.getFSgD();
        if (byGSI3D.length >= 12)
        {
	        if (byGSI3D[10] == 0x35 && byGSI3D[11] == 0x30)
	        	m_bFirmSharpnessSupport = true;
        }
        //Image Sharpness
    }
    
    protected void selectSendFormat() throws JposException
    {
        // Once the base has chosen the send format, the software/firmware choice is recomputed,
        // because isOnBoardUSB depends on the port type and binary mode.
        super.selectSendFormat();
        
        //Image Sharpness
        if(isSharpnessSupport())
           setSoftwareSharpnessFlag();
        //Image Sharpness
    }
    
    protected boolean initMemory()
    {
        try
        {
            // The memory is replaced by the sharpness-capable subclass; any Throwable while
            // building it makes initMemory report false and skips the setup below.
            m_objMemory = new CSMemoryForSharpness(m_bImageConversion, m_strStorageDirectory,
                                 m_iMemoryCapacity);
        }
        catch (Throwable throwable)
        {
            return false;
        }

        // The estimate and status come from the newly built memory, so they reflect its capacity.
        m_iRemainingImagesEstimate = m_objMemory.getRemainingImagesEstimate();
        m_iImageMemoryStatus = m_objMemory.getImageMemoryStatus();
        
        //Image Sharpness
        ((CSMemoryForSharpness)m_objMemory).setSharpness( m_bSharpness );

        // CompatibleImageMode
        ((CSMemoryForSharpness)m_objMemory).setSoftwareSharpness( m_bSoftwareSharpness );
        ((CSMemoryForSharpness)m_objMemory).setColor( super.m_iColor );
        ((CSMemoryForSharpness)m_objMemory).setFixThreshold( m_iFixThreshold );
        ((CSMemoryForSharpness)m_objMemory).setWhiteThreshold( m_iWhiteThreshold );
        ((CSMemoryForSharpness)m_objMemory).setBlackThreshold( m_iBlackThreshold );
        ((CSMemoryForSharpness)m_objMemory).setJpegCompressMono( m_fJpegCompressMono );
        ((CSMemoryForSharpness)m_objMemory).setJpegCompressGrayScale( m_fJpegCompressGrayScale );
        // CompatibleImageMode
        //Image Sharpness

        return true;
    }
    
    /**
     * After the base accepts and stores the color, the memory color and the sharpness mode follow
     * it. When no memory exists yet, only the base value changes, and initMemory picks it up
     * later.
     */
    public synchronized void setColor(int i) throws JposException
    {
        super.setColor(i);
        
        //Image Sharpness
        if (m_objMemory != null)
        {
        	((CSMemoryForSharpness)m_objMemory).setColor(i);
        	setSoftwareSharpnessFlag();
        }
        //Image Sharpness
    }
    
    protected void readJposEntry()
    {
        super.readJposEntry();

        //Image Sharpness
        int	 iValue;
        try
        {
        	// A missing entry, a non-string value or a non-numeric string all land in the catch
        	// and use the default. Out-of-range values are clamped, so "300" becomes 255 and "-5"
        	// becomes 0.
        	iValue = Integer.parseInt((String)m_JposEntry.getPropertyValue("Threshold"));
        }
        catch (Exception e)
        {
        	iValue = 15;
        }
        m_iFixThreshold = iValue;
        if (m_iFixThreshold < 0)
            m_iFixThreshold = 0;
        else if(m_iFixThreshold > 255)
            m_iFixThreshold = 255;

        try
        {
        	iValue = Integer.parseInt((String)m_JposEntry.getPropertyValue("BlackThreshold"));
        }
        catch (Exception e)
        {
        	iValue = 30;
        }
        m_iBlackThreshold = iValue;
        if (m_iBlackThreshold < 0)
            m_iBlackThreshold = 0;
        else if(m_iBlackThreshold > 255)
            m_iBlackThreshold = 255;

        try
        {
        	iValue = Integer.parseInt((String)m_JposEntry.getPropertyValue("WhiteThreshold"));
        }
        catch (Exception e)
        {
        	iValue = 180;
        }
        m_iWhiteThreshold = iValue;        
        if(m_iWhiteThreshold < 0)
            m_iWhiteThreshold = 0;
        else if(m_iWhiteThreshold > 255)
            m_iWhiteThreshold = 255;
        //Image Sharpness
        
        //JPEG Compress
        try
        {
        	// JPEG entries are percentages clamped to 0..100 and divided by 100. The default 75
        	// gives 0.75 and "150" gives 1.0.
        	iValue = Integer.parseInt((String)m_JposEntry.getPropertyValue("JPEGCompressMono"));
        }
        catch (Exception e)
        {
        	iValue = 75;
        }
        if( iValue < 0 )
        	iValue = 0;
        else if( iValue > 100)
        	iValue = 100;
        m_fJpegCompressMono = (float)iValue/100;
        
        try
        {
        	iValue = Integer.parseInt((String)m_JposEntry.getPropertyValue("JPEGCompressGrayScale"));
        }
        catch (Exception e)
        {
        	// The gray-scale default of 15 gives a factor of 0.15.
        	iValue = 15;
        }
        if( iValue < 0 )
        	iValue = 0;
        else if( iValue > 100)
        	iValue = 100;        
        m_fJpegCompressGrayScale = (float)iValue/100;
        //JPEG Compress
        
    }
    
    public synchronized void directIO(int command, int[] pInt, Object pObj) throws JposException
    {
        // The open, claim and enable check runs first for every command, including those passed to
        // the superclass.
        checkOpenClaimEnable();

        switch(command)
        {
        case 13:	// change mode
            directIO_ChangeMode(pInt);
            break;
        case 14:	// sharpness image
            directIO_SharpnessImage(pInt);
            break;
        case 15:	// get support function
            directIO_SupportFunction(pInt);
            break;
        case 16:	// sharpness at
        	directIO_SharpnessAt(pInt);
        	break;
        case 10001:	// auto size image
            directIO_AutoSizeImage(pInt);
            break;
        default:
            // Unknown command codes, including the base prescan command, go to the base
            // implementation.
            super.directIO(command, pInt, pObj);
        }
    }
    
    protected void beginInsertionProc(int iData) throws JposException
    {
    	// Without card support the extra mode checks below are skipped entirely.
    	if (!m_bPhotoIDSupport)
    	{
    		super.beginInsertionProc(iData);
    		return;
    	}
    	
        checkOpenClaimEnable();

        // -1 and any non-negative timeout are accepted; anything below -1 raises error 7001.
        if (iData < -1)                   //forever
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  7001);
            
        waitSerialPowerON(m_iSerialPowerWait, true);

        checkError(false);

        ((ScanSlipStateForPhotoID)m_SlipState).setCurrentMode(m_iCurrentMode);
        ((ChkScnCommandForPhotoID)m_objCommand).setCurrentMode(m_iCurrentMode);
        
        // The slip-state tracker gets the final say on whether insertion may begin in the current
        // mode.
        if(!((ScanSlipStateForPhotoID)m_SlipState).exclusiveBeginInsertion(m_iCurrentMode))    //case not Compatible Mode
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
            
        // In mode 1, a selectCard() result of true rejects the call before anything is sent.
        if( (m_iCurrentMode == 1 ) && (((ScanSlipStateForPhotoID)m_SlipState).selectCard()) )                            //In case of exclusive usage without CompatbileMode when a slip is already selected.
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
            
        try 
        {
        	super.beginInsertionProc(iData);
		}
        catch (JposException e)
        {
        	// Only a timeout in mode 1 is reworded for the card; every other error and mode
        	// rethrows the original exception.
        	if( (e.getErrorCode() == JposConst.JPOS_E_TIMEOUT) && (m_iCurrentMode == 1) )
        		throw JposExceptionEx.getObject( JposConst.JPOS_E_TIMEOUT, "Card is not inserted");
        	throw e;
        }
    }    
    
    protected void endInsertionProc() throws JposException
    {
    	// The memory also receives the mode here, since the image data that follows is stored
    	// according to it.
    	if (!m_bPhotoIDSupport)
    	{
    		super.endInsertionProc();
    		return;
    	}
    	
        checkOpenClaimEnable();

        checkError(false);
        
        ((ScanSlipStateForPhotoID)m_SlipState).setCurrentMode(m_iCurrentMode);
        ((ChkScnCommandForPhotoID)m_objCommand).setCurrentMode(m_iCurrentMode);
        ((CSMemoryForSharpness)m_objMemory).setCurrentMode(m_iCurrentMode);
        
        if(!((ScanSlipStateForPhotoID)m_SlipState).exclusiveEndInsertion(m_iCurrentMode))    //When inserted in a different mode
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        
        // Mode 0 finishes through the base without the card checks or recovery below.
        if(m_iCurrentMode == 0)	//check mode
        {
        	super.endInsertionProc();
        	return;
        }
            
        
        // In card mode the call is refused while selectCard() reports true.
        if( ((ScanSlipStateForPhotoID)m_SlipState).selectCard())                            //If a slip is there already are present.
            throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
            
        
        // On failure, if the card insertion command had been sent and power is on, a recovery
        // command is sent and its acknowledgement flag polled every 10 ms for up to 4000 ms.
        // Device errors are ignored during that wait, then scanCancel runs and the original
        // exception is rethrown.
        try 
        {
            super.endInsertionProc();
		}
        catch (JposException e)
        {
        	boolean	bComp = true;
        	
        	if (m_bInsertCardCmd && (m_bPowerFlag)) 
        	{
        		((ScanSlipStateForPhotoID)m_SlipState).resetDLEDC4Flag();
        		try 
        		{
       				outputData(((ChkScnCommandForPhotoID)m_objCommand).DLEDC48Cmd(), false);
    			} 
        		catch (JposException e1) 
        		{
        			bComp = false;
    			}
        	
        		if (bComp) 
        		{
                    long startTime = System.currentTimeMillis();
                    
                    while (!((ScanSlipStateForPhotoID)m_SlipState).isDLEDC4Flag())
                    {
                    	try 
                    	{
    						Thread.sleep(10);
    					} 
                    	catch (InterruptedException e1) { }
                    	
                    	try
                    	{
                    		checkError(false);
                    	}
                    	catch (JposException e2)
                    	{
                    	}
                    	
                    	if (System.currentTimeMillis()-startTime >= 4000)
                    		break;
                    }
        		}
        	}
        	scanCancel();	//cancel processing in program when error
        	throw e;
        }
        finally
        {
        	// Cleared on success and failure alike, so a later endInsertion does not repeat the
        	// recovery for an old command.
        	m_bInsertCardCmd = false;	//reset flag
        }
    }
    
    protected void checkInsertionProc() throws JposException
    {
    	// Only card mode has its own procedure; mode 0 uses the base check.
    	if( m_iCurrentMode != 1)
    	{
    		super.checkInsertionProc();
    		return;
    	}
    	
        // The state must already be ready to end insertion, otherwise extended error 201 is raised
        // without touching the device.
        if(!m_SlipState.readyEndInsertion())
        	throw JposExceptionEx.getObject( JposConst.JPOS_E_EXTENDED, 201, "Card not inserted");

        // The buffer clear, active-sheet and insertion commands go out as one batch in this order.
        ByteArray ba = new ByteArray();
        ba.append(m_objCommand.clearBufferCmd());
        ba.append(m_objCommand.activeSheet(true));
        ba.append(m_objCommand.checkInsertionCmd());    
        
        // The port is held exclusively from here. It is released here only when the send or the
        // wait fails; on success it stays held.
        exclusivePort(true);
        try 
        {
        	outputData(ba.getBytes());
		} 
        catch (JposException e1) 
		{
			try 
			{
				exclusivePort(false);
			} 
			catch (JposException e2) 
			{
			}
			throw e1;
		}
		
		// Both flags are set only after the send succeeded, and the catch below clears
		// m_bSelectCheck but leaves m_bInsertCardCmd for endInsertionProc's recovery.
		m_bInsertCardCmd = true;
        m_bSelectCheck = true;
        try
        {
        	long startTime = System.currentTimeMillis();
        	// Polls every 5 ms for up to 10000 ms. Each pass lets checkError throw device errors,
        	// and losing slip detection raises error 201 immediately.
        	do
            {
        		try 
        		{
					Thread.sleep(5);
				} 
        		catch (InterruptedException e) { }            
                checkError(false);
                
                if(!m_SlipState.detectSlip())       //Read error when not slip is inserted at active
                {
                    throw JposExceptionEx.getObject( JposConst.JPOS_E_EXTENDED, 201, "Card not inserted");
                }
            }while(!m_SlipState.readyBeginRemoval() && (System.currentTimeMillis()-startTime) < 10000);
        	
        	// Running out of time without the state becoming ready for removal is reported as an
        	// illegal mode.
        	if (!m_SlipState.readyBeginRemoval()) 
        	{
        		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, "Invalid mode."); 
        	}
        }
        catch (JposException e)
        {
            // Any failure sends the cancel command and releases the port; errors from both are
            // ignored so that the original exception is the one thrown.
            byte[] data = m_objCommand.insertCancelCmd();
            try 
            {
				outputData(data, false);
			} 
            catch (Exception e1) 
            {
			}
            
            try 
            {
				exclusivePort(false);
			}
            catch (JposException e2) 
            {
			}

            m_bSelectCheck = false;
            throw e;
        }
    
    }
    
    protected void beginRemovalProc(int iData) throws JposException
    {
    	if (!m_bPhotoIDSupport)
    	{
    		super.beginRemovalProc(iData);
    		return;
    	}
    	
        // bPhotoID marks that the card slot was chosen, so only that path rewords a timeout.
        boolean	bPhotoID = false;
        // The tracker's mode is saved and restored after both success and failure, so a temporary
        // switch never changes the mode the caller set.
        int		backupMode = ((ScanSlipStateForPhotoID)m_SlipState).getCurrentMode();
        
        try
        {
        	// The card slot is checked first. A medium selected or detected in slot 1 forces mode
        	// 1 for the removal, otherwise slot 0 forces mode 0.
        	if ( ((ScanSlipStateForPhotoID)m_SlipState).selectSlip(1) || ((ScanSlipStateForPhotoID)m_SlipState).detectSlip(1) )
        	{
        		((ScanSlipStateForPhotoID)m_SlipState).setCurrentMode(1);
        		((ChkScnCommandForPhotoID)m_objCommand).setCurrentMode(1);
        		bPhotoID = true;
        		super.beginRemovalProc(iData);
        	}
        	else if ( ((ScanSlipStateForPhotoID)m_SlipState).selectSlip(0) || ((ScanSlipStateForPhotoID)m_SlipState).detectSlip(0) )
 		    {
        		((ScanSlipStateForPhotoID)m_SlipState).setCurrentMode(0);
        		((ChkScnCommandForPhotoID)m_objCommand).setCurrentMode(0);
 		    	super.beginRemovalProc(iData);
 		    }
        	else
        	{
        		// With nothing detected the base runs under the unchanged mode, so returning here
        		// skips the restore safely.
        		super.beginRemovalProc(iData);
        		return;
        	}
        	
        	((ScanSlipStateForPhotoID)m_SlipState).setCurrentMode(backupMode);
    		((ChkScnCommandForPhotoID)m_objCommand).setCurrentMode(backupMode);
        }
        catch (JposException e)
        {
        	((ScanSlipStateForPhotoID)m_SlipState).setCurrentMode(backupMode);
        	((ChkScnCommandForPhotoID)m_objCommand).setCurrentMode(backupMode);
        	
        	// A timeout on the card path gets a card-specific message; other errors are rethrown
        	// unchanged.
        	if (bPhotoID)
        	{
        		if (e.getErrorCode () == JposConst.JPOS_E_TIMEOUT)
        			throw JposExceptionEx.getObject( JposConst.JPOS_E_TIMEOUT, "Card has not been removed");
        	}
        	throw e;
        }
    }
  
    protected void endRemovalProc() throws JposException
    {
        if(!m_bPhotoIDSupport)
        {
        	super.endRemovalProc();
        	return;
        }
        
        checkOpenClaimEnable();
        
        waitSerialPowerON(m_iSerialPowerWait, true);
        
        checkError(false);
        
        // Leaving removal while slot 0 still has a selected slip raises extended error 202 before
        // the base runs.
        if (((ScanSlipStateForPhotoID)m_SlipState).selectSlip(0))                //already a slip is selected
            throw JposExceptionEx.getObject( JposConst.JPOS_E_EXTENDED, 202, "The device was taken out of removal mode while a check was still present.");

        super.endRemovalProc();
    }
    
    public void dataUpdate(PrinterInputEvent printerinputevent)
    {
         // Kind 8 responses go only to the card-capable state object and never reach the base; if
         // m_SlipState is not that subclass they are dropped.
         if(printerinputevent.getKind() == 8)	//PhotoID GS ( response
         {
             if(m_SlipState instanceof ScanSlipStateForPhotoID)
                 ((ScanSlipStateForPhotoID)m_SlipState).setStateForGSParenthesis(printerinputevent.getData());
         }
         else
        {
         super.dataUpdate(printerinputevent);
         }
    }
    
    protected void selectSlip(boolean bExclusive, boolean bAutoDisable)
    {
       // In card mode no slip selection is done here at all.
       if(m_iCurrentMode == 1)
          return;
    
       super.selectSlip(bExclusive, bAutoDisable);
    }

    protected void preScanProc(boolean bAutoDisable) throws JposException
    {
        // Prescan preparation happens only in mode 0; in mode 1 the call does nothing.
        if(m_iCurrentMode == 0)
            super.preScanProc(bAutoDisable);
    }
    
    protected byte[] getScanCommand(byte[] abyData, boolean bAutoDisable)
    {
        // When card support exists, the image-scanner selection command leads the batch in every
        // mode.
        ByteArray	ba = new ByteArray();
        
        //Image Sharpness
        if( m_bPhotoIDSupport )
            ba.append(((ChkScnCommandForPhotoID)m_objCommand).setImageScannerCmd());

		// Card mode wins over sharpness. The sharpness path is used only outside card mode, with
		// sharpness on and no auto-disable; everything else uses the base command.
		if(m_iCurrentMode == 1)
		{	    
			ba.append(getScanCommandForPhotoID(abyData, bAutoDisable));
		}
		else
        if(m_bSharpness && (!bAutoDisable))     //In case Sharpness is effective
        {
			ba.append( getScanCommandForSharpness( abyData, bAutoDisable ) );           
        }
        else
        {
        	ba.append( super.getScanCommand( abyData, bAutoDisable ) );        	
        }
        return ba.getBytes();
    }
 
	protected byte[] getScanCommandForSharpness(byte[] abyData, boolean bAutoDisable)
	{
		// byAlways is passed to formatCmd; it stays true only for monochrome without software
		// sharpening.
		boolean byAlways = true;
	    ByteArray ba = new ByteArray();

	    ba.append(m_objCommand.clearBufferCmd());
	    ba.append(m_objCommand.sendDataFormatCmd(m_iSendFormat));
	    ba.append(m_objCommand.qualityCmd(m_iQuality));
	    ba.append(m_objCommand.resetCroppingAreaCmd(0));
	    ba.append(m_objCommand.resetReadAreaCmd());
	    
        // Read and convert formats start at the configured image format; setReceiveData and the
        // memory later rely on the values left here.
        m_iReadImageFormat = m_iImageFormat;
        m_iReadConvertFormat = m_iImageFormat;
        if(m_iColor == 2) //GrayScale
        {
        	// Software sharpening, when active and not storing to device memory, asks the device
        	// for color 2, the gray-scale m_iColor value, and converts with format 3.
        	if(m_bSoftwareSharpness && m_bSharpness && (!m_bDioTmStore))
        	{
        		ba.append(m_objCommand.colorCmd(2, m_bDioBorderColor));
        		m_iReadConvertFormat = 3;
        	}
        	else
        	{
        		ba.append(((ChkScnCommandForPhotoID)m_objCommand).
                    colorCmd(m_iColor, m_bDioBorderColor, m_bSharpness));
        		// Without software sharpening, gray scale still converts with format 3 when image
        		// conversion is on, the read format is 2 and store mode is off.
        		if (m_bImageConversion && m_iReadImageFormat == 2 && !m_bDioTmStore)
        			m_iReadConvertFormat = 3;
        	}
            byAlways = false;
        }
        else
        if(m_iColor == 1) //Monochrome
        {
        	// Example: monochrome with software sharpness and sharpness on, store mode off, sends
        	// color 2, sets convert format 3 and turns byAlways off.
        	if(m_bSoftwareSharpness && m_bSharpness && (!m_bDioTmStore))
        	{
        		ba.append(m_objCommand.colorCmd(2, m_bDioBorderColor));
        		m_iReadConvertFormat = 3;
                byAlways = false;
        	}
        	else
        	{
        		// If a prescan already ran, its color setting is reused and no color command is
        		// sent; m_bPreScanExec is cleared at the end so the next scan sends one.
        		if (!m_bPreScanExec)
        			ba.append(((ChkScnCommandForPhotoID)m_objCommand).colorCmd(m_iColor, m_bDioBorderColor, m_bSharpness));
        		
        		if ((m_bImageConversion && !m_bDioTmStore) || (m_bDioTmStore && (m_iReadImageFormat == 4)) )
        		{
        			// Convert format 3 is chosen only for send format 2 on port type 2 with read
        			// format 2 or 3; any other case under these conditions gets 2.
        			if (m_iSendFormat == 2 && m_iPortType == 2 && (m_iReadImageFormat == 3 || m_iReadImageFormat == 2))
        					m_iReadConvertFormat = 3;
        			else
    					m_iReadConvertFormat = 2;
        		}
        	}
        }

        // Format, area, insertion check and active sheet are appended in this order, and the scan
        // command comes last.
        ba.append(m_objCommand.formatCmd(m_iReadConvertFormat, byAlways));
        ba.append(getDioAreaCommand());
        ba.append(m_objCommand.checkInsertionCmd());
        ba.append(m_objCommand.activeSheet(true));
        
        // The store ID is used only when storing to device memory and not auto-disabling;
        // otherwise 0 is sent.
        if(m_bDioTmStore && (!bAutoDisable))
        	ba.append(m_objCommand.scanCmd(abyData, m_iDioStoreID));
        else
        	ba.append(m_objCommand.scanCmd( abyData, 0 ));
        
        m_bPreScanExec = false;
	    return ba.getBytes();
	}    
    
	protected byte[] getScanCommandForPhotoID(byte[] abyData, boolean bAutoDisable)
	{	    
	    ByteArray ba = new ByteArray();
	    
	    ba.append(m_objCommand.sendDataFormatCmd(m_iSendFormat));
	    ba.append(m_objCommand.qualityCmd(m_iQuality));

	    // The auto-disable path always reads format 3. It converts to 4 for gray scale or 2 for
	    // monochrome when image conversion is on, and keeps 3 when it is off.
	    if(bAutoDisable)
	    {
	    	ba.append(m_objCommand.colorCmd(m_iColor, m_bDioBorderColor));
	    	if( m_bImageConversion)
	    	{
	    		m_iReadImageFormat = 3;
	    		if (m_iColor == 2) //GrayScale
	    			m_iReadConvertFormat = 4;
	    		else
	    			m_iReadConvertFormat = 2;
	    		ba.append(m_objCommand.formatCmd(m_iReadConvertFormat));
	    	}
	        else
	        {
	        	m_iReadImageFormat = 3;
	        	m_iReadConvertFormat = 3;
	        	ba.append(m_objCommand.formatCmd(m_iReadConvertFormat));
	        }
	    }
	    else
	    {
	    	boolean	byAlways = true;  
	    	m_iReadImageFormat = m_iImageFormat;
	    	m_iReadConvertFormat = m_iImageFormat;
	        // Like the sharpness path, software sharpening requests color 2 and convert format 3;
	        // byAlways is false in every non-auto-disable case.
	        if(m_bSoftwareSharpness && m_bSharpness && (!m_bDioTmStore))
	        {
	        	ba.append(m_objCommand.colorCmd(2, m_bDioBorderColor));
	        	m_iReadConvertFormat = 3;
	        }
	        else
	        {
	        	ba.append(((ChkScnCommandForPhotoID)m_objCommand).
                        colorCmd(m_iColor, m_bDioBorderColor, m_bSharpness));
	    		if (m_bImageConversion && m_iReadImageFormat == 2 && !m_bDioTmStore)
	    			m_iReadConvertFormat = 3;
	        }
	        
	        ba.append(m_objCommand.formatCmd(m_iReadConvertFormat, false));
	    }
	    
        if(m_bDioTmStore && (!bAutoDisable))
        	ba.append(m_objCommand.scanCmd(abyData, m_iDioStoreID));
        else
        	ba.append(m_objCommand.scanCmd( abyData, 0 ));
        
	    return ba.getBytes();
	}    
    
    protected void directIO_PreScan() throws JposException
    {
        ((ScanSlipStateForPhotoID)m_SlipState).setCurrentMode(m_iCurrentMode);
        ((ChkScnCommandForPhotoID)m_objCommand).setCurrentMode(m_iCurrentMode);
        // The mode is pushed before the check, and prescan is refused in card mode.
        if(m_iCurrentMode == 1)
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL, "Invalid mode.");
        super.directIO_PreScan();
    }
    
    protected void directIO_ChangeMode(int[] pdata ) throws JposException
    {
        // Checks run in this order: empty input gives 7002, no card support gives 1006, the same
        // mode returns quietly, and a value other than 0 or 1 gives 7002.
        if((pdata == null) || (pdata.length == 0))
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  7002);
        
        if(!m_bPhotoIDSupport)
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  1006);
        
        if(pdata[0] == m_iCurrentMode)
            return;

        if((pdata[0] != 0) && (pdata[0] != 1))
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  7002);
        
        // The four user-settable values are saved into the outgoing set before the incoming set
        // overwrites the base fields. Example: switching 0 to 1 with color 1 saves 1 into the
        // check set and loads color 2 from the card set.
        saveProperties(m_objCurrentMode);
        m_iCurrentMode = pdata[0];
        if(m_iCurrentMode == 0 )
           m_objCurrentMode = m_objCheckScanner;
        else
        if(m_iCurrentMode == 1)
           m_objCurrentMode = m_objPhotoID;
        readProperties(m_objCurrentMode);
        
        ((CSMemoryForSharpness)m_objMemory).setColor( m_iColor );
        setSoftwareSharpnessFlag();
    }
    
    protected void directIO_SharpnessImage(int[] pdata ) throws JposException
    {
        if((pdata == null) || (pdata.length == 0))
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  7002);
        
        // Sharpness needs image conversion plus firmware sharpness or the on-board port; otherwise
        // 1006 is raised.
        if(!isSharpnessSupport())
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  1006);
        
        switch(pdata[0])
        {
        default:
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  7002);
        case 0:			// No
            m_bSharpness = false;
            break;
        case 1:			// Yes
            m_bSharpness = true;
            break;
        }
        ((CSMemoryForSharpness)m_objMemory).setSharpness( m_bSharpness );
    }
    
    protected void directIO_SupportFunction(int[] pdata) throws JposException
    {
        if((pdata == null) || (pdata.length == 0))
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  7002);
        // Writes the support bits into the caller's array, for example 7 when store memory and
        // card support were both found.
        pdata[0] = m_iSupportFunction;
    }
    
    protected void directIO_SharpnessAt(int[] pdata ) throws JposException
    {
        if ((pdata == null) || (pdata.length == 0))
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  7002);
        
        if (!isSharpnessSupport())
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  1006);
        
        // Choice 1 selects firmware, allowed only when firmware sharpness was detected; choice 2
        // selects software. Either one disables automatic selection for later color changes.
        switch(pdata[0])
        {
        default:
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  7002);
        case 1:			// firmware
        	if (!m_bFirmSharpnessSupport)
        		throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  1006);
        	m_bAutoSharpness = false;
            m_bSoftwareSharpness = false;
            if (m_objMemory != null)
            	((CSMemoryForSharpness)m_objMemory).setSoftwareSharpness( m_bSoftwareSharpness );
            break;
        case 2:			// software
            m_bAutoSharpness = false;
            m_bSoftwareSharpness = true;
            if (m_objMemory != null)
            	((CSMemoryForSharpness)m_objMemory).setSoftwareSharpness( m_bSoftwareSharpness );
            break;
        }
        
    }

    protected void setSoftwareSharpnessFlag()
    {
        // Without automatic selection the current choice is kept. With it, gray scale selects
        // software, monochrome selects software only on the on-board port, and any other color
        // leaves the flag unchanged.
        if(m_bAutoSharpness)
        {
        	if (m_iColor == 2) 
                m_bSoftwareSharpness = true;   
            else
            if (m_iColor == 1) 
            {
            	if (isOnBoardUSB())
                    m_bSoftwareSharpness = true;
               else
                   m_bSoftwareSharpness = false;
            }
            // The memory is updated only when it exists; initMemory copies the flag later
            // otherwise.
            if (m_objMemory != null)
                ((CSMemoryForSharpness)m_objMemory).setSoftwareSharpness( m_bSoftwareSharpness );
        }
    }
    protected void directIO_AutoSizeImage(int[] pdata) throws JposException
    {
        if ((pdata == null) || (pdata.length == 0))
            throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  7002);
        
        // Only 0 and 1 are accepted; the flag matters only for mode 1 in setReceiveData.
        switch(pdata[0])
        {
            default:
                throw JposExceptionEx.getObject( JposConst.JPOS_E_ILLEGAL,  7002);
            case 0:			// No
                m_bAutoSizeExec = false;
                break;
            case 1:			// Yes
                m_bAutoSizeExec = true;
                break;
        }
    }
    
    protected boolean isOnBoardUSB()
    {
        // True for port type 2 in binary mode; setSoftwareSharpnessFlag and isSharpnessSupport
        // both rely on it.
        return ((m_iPortType == 2) && (m_bBinaryMode));
    }

    protected boolean isSharpnessSupport()
    {
        return ((m_bFirmSharpnessSupport||isOnBoardUSB()) && m_bImageConversion);
    }
    
    protected void readProperties(CSPropertiesInfo propInfo)
    {
        // Every capability and setting is loaded from the set, so a mode switch replaces the
        // capabilities computed by initializeVariables and claimSpecific.
        super.m_bCapDefineCropArea= propInfo.m_bCapDefineCropArea;
        super.m_bCapMICRDevice= propInfo.m_bCapMICRDevice;
        super.m_bCapAutoGenerateImageTagData = propInfo.m_bCapAutoGenerateImageTagData;
        super.m_bCapAutoGenerateFileID = propInfo.m_bCapAutoGenerateFileID;
        super.m_bCapAutoSize = propInfo.m_bCapAutoSize;
        super.m_bCapConcurrentMICR = propInfo.m_bCapConcurrentMICR;
        super.m_bCapImageTagData = propInfo.m_bCapImageTagData;
        super.m_bCapStoreImageFiles = propInfo.m_bCapStoreImageFiles;
        super.m_bCapValidationDevice = propInfo.m_bCapValidationDevice;
        
        super.m_iCapImageFormat = propInfo.m_iCapImageFormat;
        super.m_iCapColor = propInfo.m_iCapColor;
        super.m_bConcurrentMICR = propInfo.m_bConcurrentMICR;
        super.m_iImageFormat = propInfo.m_iImageFormat;
        super.m_iQuality = propInfo.m_iQuality;
        super.m_iColor = propInfo.m_iColor;
        super.m_strQualityList = propInfo.m_strQualityList;
        super.m_aiQualityList = propInfo.m_aiQualityList;
    }
    
    protected void saveProperties(CSPropertiesInfo propInfo)
    {
       //not copy m_bCapDefineCropArea, m_bCapMICRDevice
       //not copy m_iCapImageFormat, m_iCapColor
        propInfo.m_bConcurrentMICR = super.m_bConcurrentMICR;
        propInfo.m_iImageFormat = super.m_iImageFormat;
        propInfo.m_iQuality = super.m_iQuality;
        propInfo.m_iColor = super.m_iColor;
        //not copy m_strQualityList
        //not copy m_aiQualityList
    }
    
    protected void initCheckScannerProperties()
    {
        // These defaults differ from initializeVariables (for example image format capability 14
        // rather than 6) and take effect only when readProperties loads this set during a mode
        // switch.
        m_objCheckScanner.m_bCapDefineCropArea = true;
        m_objCheckScanner.m_bCapMICRDevice = true;
        m_objCheckScanner.m_bCapAutoGenerateImageTagData = false;
        m_objCheckScanner.m_bCapAutoGenerateFileID = false;
        m_objCheckScanner.m_bCapAutoSize = true;
        m_objCheckScanner.m_bCapConcurrentMICR = false;
        m_objCheckScanner.m_bCapImageTagData = true;
        m_objCheckScanner.m_bCapStoreImageFiles = true;
        m_objCheckScanner.m_bCapValidationDevice = false;
        
        m_objCheckScanner.m_iCapImageFormat = 14;
        m_objCheckScanner.m_iCapColor = 3;
        m_objCheckScanner.m_bConcurrentMICR = false;
        m_objCheckScanner.m_iImageFormat = 2;
        m_objCheckScanner.m_iQuality = 200;
        m_objCheckScanner.m_iColor = 1;
        m_objCheckScanner.m_strQualityList = "200";
        m_objCheckScanner.m_aiQualityList = new int[]{200};
    }
    
    protected void initPhotoIDProperties()
    {
        m_objPhotoID.m_bCapDefineCropArea = true;
        m_objPhotoID.m_bCapMICRDevice = true;
        m_objPhotoID.m_bCapAutoGenerateImageTagData = false;
        m_objPhotoID.m_bCapAutoGenerateFileID = false;
        m_objPhotoID.m_bCapAutoSize = false;
        m_objPhotoID.m_bCapConcurrentMICR = false;
        m_objPhotoID.m_bCapImageTagData = true;
        m_objPhotoID.m_bCapStoreImageFiles = true;
        m_objPhotoID.m_bCapValidationDevice = false;
        
        m_objPhotoID.m_iCapImageFormat = 14;
        // The card set defaults to image format 4 and color 2, and only color 2 is reported as a
        // capability.
        m_objPhotoID.m_iCapColor = 2;
        m_objPhotoID.m_bConcurrentMICR = false;
        m_objPhotoID.m_iImageFormat = 4;
        m_objPhotoID.m_iQuality = 200;
        m_objPhotoID.m_iColor = 2;
        m_objPhotoID.m_strQualityList = "200";
        m_objPhotoID.m_aiQualityList = new int[]{200};
    }    
    
    protected void setReceiveData(byte[] abyData)
    {
        // Mode 0, and mode 1 with auto size on, use the base handling; only plain card-mode images
        // are stored directly below.
        if(m_iCurrentMode == 0)
        {
            super.setReceiveData(abyData);
            return;
        }
        
        //photoID
        if(m_bAutoSizeExec)
        {
            super.setReceiveData(abyData);
            return;
        }
        //photoID
        
        //Store the received image data
        CSImageDataStruct csimagedatastruct = new CSImageDataStruct();
        csimagedatastruct.byData = abyData;
        csimagedatastruct.iDataFormat = m_iReadConvertFormat;
        csimagedatastruct.iDataFormat2 = m_iReadImageFormat;
        csimagedatastruct.bAutoTrim = false;
        csimagedatastruct.bManualTrim = false;
        csimagedatastruct.bRotate = m_bDioRotate;
        csimagedatastruct.iHeight = m_iDocumentHeight;
        csimagedatastruct.iWidth = m_iDocumentWidth;
        csimagedatastruct.strAttachData = null;
        m_objMemory.setImageData(csimagedatastruct);
        // With auto-size capability, the document size is taken from the stored image and replaces
        // the values passed in.
        if(m_bCapAutoSize)
        {
            m_iDocumentWidth = m_objMemory.getImageWidth();
            m_iDocumentHeight = m_objMemory.getImageHeight();
        }
        StatusUpdateEvent statusupdateevent = new StatusUpdateEvent(m_EventSource, 11);	//image ready
        // With auto disable, the device is disabled before the image-ready event is queued; a
        // failure to disable is ignored.
        if(m_bAutoDisable)
            try
            {
                setDeviceEnabledProc(false);
            }
            catch(JposException jposexception) { }
        addEventObjectSpecial(statusupdateevent);
    }

	protected void actionCheckHealth() throws JposException
	{
	    if(!m_bPhotoIDSupport)
	    {
	        super.actionCheckHealth();
	        return;
	    }

	    if ( m_iCurrentMode == 0 )
	    {
	        super.actionCheckHealth();
	        return;
	    }

	    // beginInsertion is retried with a 1000 ms timeout. On a timeout the user is asked to
	    // insert a card: OK retries, while any other answer or any other error rethrows.
	    boolean up = true;
	    while (up)
	    {
	        try
	        {
	            beginInsertionProc(1000);
	            up = false;
	        }
	        catch (JposException e)
	        {
	        	if (e.getErrorCode () == JposConst.JPOS_E_TIMEOUT) 
	        	{
	        		int ch = JOptionPane.showConfirmDialog(m_HealthDlg, "Please insert card.", "beginInsertion", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
	        		if(ch == JOptionPane.OK_OPTION)
		        		continue;
	        	}
	            throw e;
	        }
	   }

	    try
	    {
	        // The insertion check runs only when no slip is selected yet.
	        if (!m_SlipState.selectSlip())
	        	checkInsertionProc();

	        // Health results are reset before the scan, and a non-zero result afterwards is turned
	        // into an exception.
	        m_iHealthResult = 0;
	        m_iHealthResultEx = 0;
	        m_strHealthString = "";
	        m_iScanType = 3;	//check health scan
	        commonScanProc( null, 100000, true );

	        if (m_iHealthResult != 0)
	        {
	            throw JposExceptionEx.getObject( m_iHealthResult, m_iHealthResultEx, m_strHealthString );
	        }
	    }
	    catch(JposException e)
	    {
	        // Any failure after insertion sends the cancel command, ignoring its own errors,
	        // before rethrowing.
	        byte[] data = m_objCommand.insertCancelCmd();
	        try 
	        {
				outputData(data, false);
			} 
	        catch (Exception e1) 
	        {
			}
	        throw e;
	    }

	    // Without captured image data the health check ends without showing anything.
	    if (m_byHealthData == null)
	    {
	      return;
	    }

	    Frame frame = new Frame();
	    ShowImageDialog dlg = new ShowImageDialog(frame, "CheckScanner");
	    BmpImageLoader loader;

	    loader = new BmpImageLoader();
	    Image image = null;
	    // An image that cannot be decoded as a bitmap closes the dialogs and returns without an
	    // error.
	    try 
	    {
			image = loader.getImage(getInputStreamFromByteArray(m_byHealthData));
		} 
	    catch (Exception e) 
	    {
	    	dlg.dispose();
	    	frame.dispose();
	    	return;
		}

	    dlg.setImage(image);

	    // The health dialog is non-modal only while the image dialog is shown, then becomes modal
	    // again.
	    m_HealthDlg.setModal(false);
	    dlg.show();
	    m_HealthDlg.setModal(true);
	    dlg.dispose();
	    frame.dispose();
	    dlg = null;
	    frame = null;
	    loader = null;

	    // Cleared so a later check cannot show a stale image.
	    m_byHealthData = null;
	}    

	public synchronized void checkHealth(int level) throws JposException
	{
		if(!m_bPhotoIDSupport)
	    {
	        super.checkHealth(level);
	        return;
	    }

	    if ( m_iCurrentMode == 0 )
	    {
	        super.checkHealth(level);
	        return;
	    }

		checkOpenClaimEnable();
		
		// In card mode only the interactive level is supported: internal and external raise 1006,
		// and any other level raises 7001.
		switch (level)
		{
			case JposConst.JPOS_CH_INTERNAL:
			case JposConst.JPOS_CH_EXTERNAL:
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1006);
			
			case JposConst.JPOS_CH_INTERACTIVE:
			{
		        Frame 	frame = new Frame("");
				m_HealthDlg = new HealthDialog(this, frame, "CheckScannerService: CheckHealth", "Read");
    		    m_HealthDlg.setString("Insert Card");
    		    m_HealthDlg.setLocation(40, 40);
                // m_bCheckHealthMode is true only while the health dialog is showing.
                super.m_bCheckHealthMode = true;
    		    m_HealthDlg.show();
                super.m_bCheckHealthMode = false;
                frame.dispose();

				JposException	e = null;
				// An exception captured by the dialog is recorded in the health text and rethrown;
				// m_HealthDlg is cleared on both paths.
				if ((e = m_HealthDlg.getJposException()) != null) 
				{
					m_strCheckHealthText = "Interactive HCheck: Error - " + e.getMessage();
					m_HealthDlg = null;
	                throw e;
				}
				
				m_strCheckHealthText = "Interactive HCheck: " + m_HealthDlg.getString();
				
				m_HealthDlg = null;
				break;
			}
			
			default:
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 7001);
		}
	}	
}
