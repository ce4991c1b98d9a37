package jp.co.calvanor.jpos180.ptr;

/**
 * Driver class for the TM-J7100 receipt printer.
 **/
public class J7100 extends J7000
{
	
  /**
   * Constructor.<BR> 
   * Set fixed properties.
   * 
   **/
  public J7100(){
  	super();
    //Device Service Description
    m_strDeviceServiceDescription = "TM-J7100 Printer JavaPOS Service Driver, Copyright(c) NORTHWIND DEVICES INC. 2002-2004";
    //Device Service Version
    m_iDeviceServiceVersion = 1008103;
    //Physical Device Description
    m_strPhysicalDeviceDescription = "NORTHWIND TM-J7100 Printer";
    //Receipt page mode, two-color
    super.m_iRecPageModeColor = 3;
    //Slip page mode, two-color
    super.m_iSlpPageModeColor = 3;
  }

  /**
   * Settings are read from the Jpos setting file, including the extended page mode flag.
   * If there is no corresponding item, the default is used.
   *
   * @param logicalDeviceName Logical Name
   **/  
  protected void readJposEntry(String logicalDeviceName)
  {
    super.readJposEntry(logicalDeviceName);

    try
    {
	    //Flag of Extended page mode
      	super.m_bExtendPageMode = (Integer.parseInt((String)m_JposEntry.getPropertyValue("PageModeExt")) != 0);
    }
    catch(Exception e1) 
	{
		//Keep the current value when there is no setting.
	}
    
    if (super.m_bExtendPageMode)
    {
   	  //RECEIPT page mode, one color
   	  super.m_iRecPageModeColor = 1;
   	  //SLIP page mode, one color
   	  super.m_iSlpPageModeColor = 1;
    }	
  }

  /**
   * Set basic Properties common to each station<BR>
   * Property value is set and column of fixed property is set in order of the Javapos.<BR>
   *
   * Side Effects:
   *   This method alters the values of:
   *     <UL>
   *     <LI>m_bCapRec2Color
   *     <LI>m_iCapRecColor
   *     <LI>m_bCapSlp2Color
   *     <LI>m_iCapSlpColor
   *     </UL>
   *
   **/  
  protected void setCommonProperties()
  {
    super.setCommonProperties();

    //With Two-color printing function, TRUE
    m_bCapRec2Color = true;
    //Printer can print Two-color.
    m_iCapRecColor = 3;

    //Items for 2 color
    //With Two-color printing function, TRUE
    m_bCapSlp2Color = true;
    //Printer can print Two-color.
    m_iCapSlpColor = 3;
  }

  /**
   * Attribute of the present print station is initialized.
   * The printer setting is processed.
   * 
   * Side Effects:
   *   This method alters the values of:
   *     <UL>
   *     <LI>BasePrinterService.class m_PrinterSetting
   *     <LI>BasePrinterService.class m_StationSetting
   *     </UL>
   **/  
  protected void setJposSetting()
  {
    super.setJposSetting();

    //Overwrite lower value
    //The printer can handle Two-color.
    m_b2Color = true;
    //method is called for station setting of each color
    m_StationSetting[0].set2Color(true);
    //Command of Color
    m_StationSetting[0].m_SetCmd.m_strColor = "\u001Br";
    //Print mode Flag of color
    m_StationSetting[0].m_SetCmd.m_b2Color = true;

    //method is called for station setting of each color
    m_StationSetting[2].set2Color(true);
    //Command of Color
    m_StationSetting[2].m_SetCmd.m_strColor = "\u001Br";
    //Print mode Flag of color
    m_StationSetting[2].m_SetCmd.m_b2Color = true;
  }

  /**
   * Receipt, print characters<BR>
   * Switch letter construction information (numbers of letters in 1 line, vertical and horizontal direction multiple size, line spacing, etc.) according to kanji<BR>
   *
   * @param bKanji kanji flag
   * Side Effects:
   *   This method alters the values of:
   *     <UL>
   *     <LI>m_iRecSidewaysMaxChars
   *     </UL>
   *
   **/  
  protected void setRecCharInfo(boolean bKanji)
  {
  	//call super class setRecCharInfo(bKanji) first.
  	super.setRecCharInfo(bKanji);
  	
  	if(!super.m_bExtendPageMode)
  	{
		switch(m_iPaperSize)
		{
			case 58:
			  //Max characters length when printing mode(Sideway)
			  m_iRecSidewaysMaxChars = 584;
			  break;
			case 70:
			  //Max characters length when printing mode(Sideway)
			  m_iRecSidewaysMaxChars = 488;
			  break;
			case 82:
			  //Max characters length when printing mode(Sideway)
			  m_iRecSidewaysMaxChars = 416;
			  break;
			default:
			  //Max characters length when printing mode(Sideway)
			  m_iRecSidewaysMaxChars = 440;
			  break;
		    }	
  	}
  }

  /**
   * Slip, print characters<BR>
   * Switch letter construction information (numbers of letters in 1 line, vertical and horizontal direction multiple size, line spacing, etc.) according to kanji<BR>
   *
   * @param bKanji kanji flag
   * Side Effects:
   *   This method alters the values of:
   *     <UL>
   *     <LI>m_iSlpSidewaysMaxChars
   *     </UL>
   *
   **/  
  protected void setSlpCharInfo(boolean bKanji)
  {
	//call super class setSlpCharInfo(bKanji) first.
	super.setSlpCharInfo(bKanji);  
	if(!super.m_bExtendPageMode)
	{
		//Max characters length when printing mode(Sideway)
		m_iSlpSidewaysMaxChars = 368;
	}
  }

  /**
   * Change the printing position and the setting of both sides printing.<BR>
   * Set the printing mode for slip station according to the side value passed in and <BR>
   * store printing mode and the setting value in the member variable.<BR>
   *
   * @param printSide		value set by the side parameter
   *						<UL>
   *						<LI>1 			:Set the printing side to top side
   *						<LI>2			:Set both sides printing is mode
   *						</UL>
   *Side Effects:
   *   This may alter the values of:
   *     <UL>
   *     <LI>m_iSlpPrintSide
   *     <LI>m_iSlpSidewaysMaxChars
   *     </UL>
   **/   
  public void setSlipConfigration(int printSide)
  {
	if (!m_bCapSlpBothSidesPrint && printSide == 2) 
	{
		//Both sides printing is not supported, the top side is used
		m_iSlpPrintSide = 1;
		return;
	}	
	super.setSlipConfigration(printSide);
	
	if (!m_bExtendPageMode)
	{
		if (printSide != 2)
		{
			//Set the initial slip line print params
			if (printSide == 1 && m_iSlpPrintSide==2)
			{
				//Max characters length when printing mode(Sideway)
				m_iSlpSidewaysMaxChars = 368;
				//sets to a variable character information(Number of characters when printing mode(Sideway))
				m_StationSetting[2].setLineInfomation(m_iSlpLineWidth
		                                                                ,m_iLineSpacing[2]
		                                                                ,m_iSlpSidewaysMaxChars);
			}
		}
	}		  
  }	  
}
