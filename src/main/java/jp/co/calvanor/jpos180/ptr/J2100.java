package jp.co.calvanor.jpos180.ptr;

/**
 * Driver class for the TMJ2100 receipt printer. 
 *
 **/
public class J2100 extends J2000
{
	
  /**
   * Constructor.<BR> 
   * Set fixed properties.
   * 
   **/
  public J2100(){
    //Device Service Description
    m_strDeviceServiceDescription = "TM-J2100 Printer JavaPOS Service Driver, Copyright(c) NORTHWIND DEVICES INC. 2001-2004";
    //Device Service Version
    m_iDeviceServiceVersion = 1008103;
    //Physical Device Description
    m_strPhysicalDeviceDescription = "NORTHWIND TM-J2100 Printer";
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
   * 	     </UL>
   *
   **/  
  protected void setCommonProperties() {
    super.setCommonProperties();

    //With Two-color printing function, TRUE
    m_bCapRec2Color = true;
    //Printer can print Two-color.
    m_iCapRecColor = 3;
  }

  /**
   * Set model specific properties.<BR>
   *
   **/  
  protected void setSpecificProperties() {
    super.setSpecificProperties();
    
    switch(m_iPaperSize)
    {
      case 58:
        //Maximum characters length when printing mode(Sideway)
        m_iRecSidewaysMaxChars = 912;
        break;
		case 70:
        //Maximum characters length when printing mode(Sideway)
        m_iRecSidewaysMaxChars = 760;
        break;
			case 82:
        //Maximum characters length when printing mode(Sideway)
        m_iRecSidewaysMaxChars = 640;
        break;
      default:
        //Maximum characters length when printing mode(Sideway)
        m_iRecSidewaysMaxChars = 680;
        break;
    }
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

    //Overwrite value
    //The printer can handle Two-color.
    m_b2Color = true;
    //method is called for station setting of each color
    m_StationSetting[0].set2Color(true);
    //Command of Color
    m_StationSetting[0].m_SetCmd.m_strColor = "\u001Br";
    //Print mode Flag of color
    m_StationSetting[0].m_SetCmd.m_b2Color = true;
  }
}
