package jp.co.calvanor.jpos180.comm;

import jp.co.calvanor.jposcommon.EpsonExtendedConst;

/**
 * CommConst
 *
 */
public interface CommConst extends EpsonExtendedConst
{
	////////////////////////////////////////////////////////////////////////////////
	// Method Success 
	////////////////////////////////////////////////////////////////////////////////
	int COMM_SUCCESS  = 0;
	
	
	////////////////////////////////////////////////////////////////////////////////
	// ERROR CODE
	////////////////////////////////////////////////////////////////////////////////
	//Invalid Interface Parameter
	int COMM_E_BAT_INTERFACE = 1001;

	//Not supported Interface
	int COMM_E_NOSUPPORT_INTERFACE = 1001;

	//Already open the same port
	int COMM_E_REOPEN = 10001;

	//Offline error parameter
	int COMM_E_OFFLINE = 1009;
	//Port in use
	int COMM_E_PORTUSED = 1002;
	//Invalid Port
	int COMM_E_NOTPORT = 1001;
	
	//createOutputStream Error
	int COMM_E_STREAM = 10002;
	
	//Set Param Error
	int COMM_E_SETPARAM = 10003;

	//Lock the port
	int COMM_E_LOCK = 10004;

	//Lock the port previous called program
	int COMM_E_LOCKED = 1005;

	////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////
	// Port Type
	// Serial
	int SERIAL = 0;

	// LPT
	int LPT = 1;

	// USB
	int USB = 2;

	// Ethernet
	int ETHERNET = 3;
	
	//Wireless
	int WIRELESS = 5;
	////////////////////////////////////////////////////////////////////////////////

	// Flow control
	int DTRDSR = 1;
	/**
	 * These flow-control codes reuse the numbers 1 and 2 that LPT and USB have as port types. What
	 * an int means depends on which setting it is passed to.
	 */
	int RTSCTS = 2;

	////////////////////////////////////////////////////////////////////////////////
	// Serial Port Max 
	int SERIAL_MAX = 10;

	// LPT Port Max 
	int LPT_MAX = 4;

	// USB Port Max 
	int USB_MAX = 10;

}
