package jp.co.calvanor.jpos180.msr;

import jpos.JposException;

	/*
	 *  Thread class in which AutoDisable is used for the thread. 
	 *  messages are sent to the user program with Events
	 */
	class DisableThread extends Thread
	{
		volatile boolean m_bLocalAutoDisable = false;
		MSRService m_MsrService;

		public DisableThread(boolean bAutoDisable, MSRService MsrService )
		{
			m_bLocalAutoDisable = bAutoDisable;
			m_MsrService = MsrService;
		}
		
		/**
		 * With AutoDisable, the device is disabled before the event fires. A JposException there
		 * is ignored and the event still fires.
		 */
		public void run() 
		{
			if( m_bLocalAutoDisable ) 
			{
				try
				{
					m_MsrService.setDeviceEnabled( false );
					m_MsrService.CallNotifyJposEvent();
				}
				catch( JposException je )
				{
				}
			}
			m_MsrService.fireMSREvent();
		}
	};
