/*
 * A worker thread bound to one window index that waits on a DisplayThreadControl and then re-sends
 * that window's viewport data through the owning service to animate marquee or teletype output,
 * pacing each frame by the window's waiting time. initializeThread and setDisplayWindow must be
 * called before the thread starts. When a write fails, that frame's data is kept in a stock buffer
 * and sent first on the next round. stopThread ends run entirely, while stopThread1 wakes the
 * window's wait and drops the thread back to waiting on the control.
 */
package jp.co.calvanor.jpos180.disp;

import jp.co.calvanor.jpos180.disp.util.ByteData;
import jp.co.calvanor.jpos180.disp.util.DisplayThreadControl;
import jp.co.calvanor.jpos180.disp.util.DisplayWindow;

import jpos.JposException;
import jpos.LineDisplayConst;

public class DisplayThread extends Thread implements LineDisplayConst
{
	private int m_iCurrentWindow  = 0; 
	private byte[] ma_byOutput          = new byte[0];
	private DisplayThreadControl m_ThreadControl = null;
	private DMDisplayService m_ower = null;
	private DisplayWindow    m_DisplayWindow;
	/**
	 * Cleared by stopThread1 to leave the current round; it is reset to true when next checked
	 * after a wake.
	 */
	private boolean m_bThread = true;
	/**
	 * Once false, run returns after the inner loop next breaks.
	 */
	private boolean bRunThread = true;

	/**
	 * Set on each output failure and not cleared anywhere in this class.
	 */
	protected boolean m_bOutputError = false;
  /**
   * Frame kept after a failed marquee write and re-sent before fresh viewport data.
   */
  protected byte[]  m_byteStockOutputData;
  protected boolean m_bStockDataFlag = false;
  protected byte[]  m_byteStockOutputTeleData;
  protected boolean m_bStockTeleDataFlag = false;

	/**
	 * Must be called before start, because run dereferences the control and the owner without
	 * checking for null.
	 */
	public void initializeThread(DMDisplayService pdisp, int window, DisplayThreadControl threadCntl) {
		m_ower = pdisp;
		m_iCurrentWindow = window;
		m_ThreadControl = threadCntl;
	}
	public synchronized void setDisplayWindow(DisplayWindow window){
		m_DisplayWindow = window;
	}
	
	public void stopThread() {
			m_bThread = false;
			bRunThread = false;
	}

	/**
	 * Notifies under the window's monitor so a pending wait ends early; does nothing if no window
	 * is set.
	 */
	public void stopThread1() {
		if (m_DisplayWindow != null)
			synchronized (m_DisplayWindow) {
				m_DisplayWindow.notifyEx();
				m_bThread = false;
			}
	}

	public void run() {
		boolean bMarquee;
		boolean bTeletype;
		long lStart = 0;
		long lNotifyStart = 0;
	  long lChangeStart = 0;
		int iAttribute    = -1;
		byte[] data = null;
		
			while (bRunThread) {
			// a break in this loop goes back to the bRunThread check
			while (true) {
				try {
					// wakeUp blocks until the control signals. An interrupt ends the thread by
					// clearing bRunThread.
					m_ThreadControl.wakeUp();
				} catch (InterruptedException ie) {
					bRunThread = false;
					break;
				}
			  if (m_bThread==false) {
			  	m_bThread = true;
					break;
				}
				synchronized (m_ThreadControl) {
					try { 
				  	// A disabled device, a failed query or a missing window stops the control and
				  	// returns to waiting.
				  	if (m_ower.getDeviceEnabled() == false) {
				   	 m_ThreadControl.stopThread();
				   	 break;
             }
					} catch(JposException je) {
						m_ThreadControl.stopThread();
						break;
					}
				  if (m_DisplayWindow == null) {
				    m_ThreadControl.stopThread();
				    break;
				  }
				}
				lStart = System.currentTimeMillis();
				bMarquee  = false;
				bTeletype = false;
				data = new byte[0];
				
				synchronized (m_ThreadControl) {
					bMarquee = m_DisplayWindow.isMarqueeOn();
					bTeletype = m_DisplayWindow.isTeletypeOn();
				  // A stocked frame takes priority over fresh viewport data, so a frame whose
				  // write failed is retried before the animation moves on.
				  if(bMarquee == true){
						if(this.getStockDataFlag()) {
		      		data = this.getStockOutputData();
		      		this.setStockDataFlag(false);
				  	} else {
				  		data = m_DisplayWindow.getViewportData();
			  		}
				  	iAttribute = m_DisplayWindow.getAttribute();
				  } else if(bTeletype == true){
						if(this.getStockTeleDataFlag()) {
		      		data = this.getStockOutputTeleData();
		      		this.setStockTeleDataFlag(false);
		      	} else {
				  		data = m_DisplayWindow.getViewportData();
			  		}
				  	iAttribute = m_DisplayWindow.getAttribute();
					}else{
						// With neither animation on, pending teletype data is written once right
						// away, and continue skips the pacing wait and goes back to wakeUp.
						if(m_DisplayWindow.checkTeletypeData() == true){
							data = m_DisplayWindow.getViewportData();
				  		iAttribute = m_DisplayWindow.getAttribute();
							if(data != null){
			  				ma_byOutput = m_ower.selectWindowCommand(m_iCurrentWindow, m_DisplayWindow.getViewportColumnPosition(),
			  				m_DisplayWindow.getViewportRowPosition(), m_DisplayWindow.getViewportColumns(), 
			  				m_DisplayWindow.getViewportRows());
      				ma_byOutput = ByteData.jointByte(ma_byOutput, data);
							try{
								m_ower.m_outputToDisplay.setBlink(iAttribute);
								if (data.length==1 && data[0]==0x00) 
									m_ower.m_outputToDisplay.outputSync(new byte[0]);
								else
	  							m_ower.m_outputToDisplay.outputSync(ma_byOutput);
							}catch(JposException e){
				  			setOutputError(true);
								if (bMarquee) {
      						if(!this.getStockDataFlag()) {
	      						this.setStockOutputData(data);
		      					this.setStockDataFlag(true);
      						}
								} else if (bTeletype) {
      						if(!this.getStockTeleDataFlag()) {
	      						this.setStockOutputTeleData(data);
		      					this.setStockTeleDataFlag(true);
      						}
								}
		      			try {
    	  					Thread.sleep(10);
      					} catch (InterruptedException ie) {
      					}
							}
							continue;
							}else if(data == null || data.length == 0){
								m_ThreadControl.stopThread();
								break;
							}
						}else{
							data = null;
						}
					}
					try { 
		    		// Without an active animation or without data there is nothing to pace, so the
		    		// control is stopped.
		    		if ((bMarquee == false) && (bTeletype == false)) {
		    			 m_ThreadControl.stopThread();
		    			 break;
		    		} else if ((data == null) || (data.length == 0)) {
		    			 m_ThreadControl.stopThread();
		    			 break;
		    		}
		  		} catch (Exception e) {
		    			m_ThreadControl.stopThread();
		    			break;
						}
				}
				if(data != null){
					// Re-read so the failure path stores the frame in the right stock buffer.
					bMarquee = m_DisplayWindow.isMarqueeOn();
					bTeletype = m_DisplayWindow.isTeletypeOn();
					
		  		ma_byOutput = m_ower.selectWindowCommand(m_iCurrentWindow, m_DisplayWindow.getViewportColumnPosition(),
		  		m_DisplayWindow.getViewportRowPosition(), m_DisplayWindow.getViewportColumns(), 
		  		m_DisplayWindow.getViewportRows());
      		ma_byOutput = ByteData.jointByte(ma_byOutput, data);
					try{
						m_ower.m_outputToDisplay.setBlink(iAttribute);
						// A one-byte 0x00 frame is sent as an empty write instead of window
						// selection plus data.
						if (data.length==1 && data[0]==0x00) 
							m_ower.m_outputToDisplay.outputSync(new byte[0]);
						else
  						m_ower.m_outputToDisplay.outputSync(ma_byOutput);
					}catch(JposException e){
		  			setOutputError(true);
						if (bMarquee) {
      				if(!this.getStockDataFlag()) {
      					this.setStockOutputData(data);
	      				this.setStockDataFlag(true);
      				}
						} else if (bTeletype) {
      				if(!this.getStockTeleDataFlag()) {
      					this.setStockOutputTeleData(data);
	      				this.setStockTeleDataFlag(true);
      				}
						}
		      	// After a failed write, a 10 ms pause comes before the frame wait.
		      	try {
    	  			Thread.sleep(10);
      			} catch (InterruptedException ie) {
      			}
					}
					try {
						synchronized (m_DisplayWindow) {
							long lChangeStop= System.currentTimeMillis();
							long lInterval  = lChangeStop - lStart;
							// The remaining wait is the waiting time minus the time spent since
							// lStart. For example, a 200 ms waiting time with 30 ms spent on
							// output leaves 170 ms.
							long lTimeout   = m_DisplayWindow.getWaitingTime() - lInterval;
							
							if(lTimeout < 0){
								lTimeout = 0;
							}
							lChangeStart = System.currentTimeMillis();
							
							// wait out the rest of the waiting time; a notify recomputes the timeout
							boolean bLoop = true;
							while(bLoop == true){
								// With no time left, a 10 ms sleep is taken, the marquee-repeat
								// flag is cleared and the frame ends.
								if (lTimeout <= 0) {
									try {
										Thread.sleep(10);
									} catch (Exception ex) {}
									if (m_DisplayWindow.getMarqueeRepeat()) {
										m_DisplayWindow.setMarqueeRepeat(false);
									}
									break;
								}
								try {
									m_DisplayWindow.setNotify(false);
									while (true) {
										// Waits in 10 ms slices. A notify signals a changed
										// waiting time, which is recomputed from lChangeStart; a
										// new waiting time of 100 ms with 40 ms already elapsed
										// leaves 60 ms, and zero or less ends the wait.
										m_DisplayWindow.wait(10);
										if(m_DisplayWindow.getNotify() == true){
											lChangeStop = System.currentTimeMillis();
								    		long newTimeout  = m_DisplayWindow.getWaitingTime() - (lChangeStop - lChangeStart);
								    		if(newTimeout <= 0 ){
												m_DisplayWindow.setNotify(false);
												bLoop = false;
								    			break;
								    		}
								    		lTimeout = newTimeout;
								    	}
									  	long currentTime = System.currentTimeMillis();
									  	lInterval = currentTime - lChangeStart	;
									  	if(lInterval<lTimeout){
									  		continue;
									  	}else{
												break;
									  	}
									  }
								} catch (Exception ex) {}
								// stopThread1, a text clear or a window refresh each end the wait
								// early.
								if (m_bThread == false) {
									bLoop = false;
									break;
								} 
						  	if (m_DisplayWindow.getClearText()) {
						  		m_DisplayWindow.setClearText(false);
						  		bLoop = false;
						  		break;
								} 
								
								if(m_DisplayWindow.getRefreshWindow()){
										m_DisplayWindow.setRefreshWindow(false);
										bLoop = false;
										break;
							  }
								long currentTime = System.currentTimeMillis();
								int iWaitingTime = m_DisplayWindow.getWaitingTime();
							  lInterval = currentTime - lChangeStart	;
							  
							  // Otherwise waiting continues until the waiting time, less the
							  // output time before lChangeStart, has passed. With 30 ms of output
							  // and a 200 ms waiting time, it runs until 170 ms after
							  // lChangeStart.
							  if(lInterval < iWaitingTime - (lChangeStart - lStart)){
							  	lTimeout = iWaitingTime - (lChangeStart - lStart);
							  	continue;
							  }
							  else {
								  bLoop = false;
								  if (m_DisplayWindow.getMarqueeRepeat()) {
								  	m_DisplayWindow.setMarqueeRepeat(false);
								  }
								}
							}
						} 
					} catch (Exception ex) {
					}
				}
			}
			}
	} 
	
	public void setOutputError(boolean bError) {
		m_bOutputError = bError;
	}
	
	public boolean getOutputError() {
		return m_bOutputError;
	}

  protected void setStockOutputData(byte[] data) {
    m_byteStockOutputData = data;
  }
  
  protected byte[] getStockOutputData() {
    return m_byteStockOutputData;
  }
  
	protected void setStockDataFlag(boolean bFlag) {
		m_bStockDataFlag = bFlag;
	}
	
	protected boolean getStockDataFlag() {
		return m_bStockDataFlag;
	}

  protected void setStockOutputTeleData(byte[] data) {
    m_byteStockOutputTeleData = data;
  }
  
  protected byte[] getStockOutputTeleData() {
    return m_byteStockOutputTeleData;
  }
  
	protected void setStockTeleDataFlag(boolean bFlag) {
		m_bStockTeleDataFlag = bFlag;
	}
	
	protected boolean getStockTeleDataFlag() {
		return m_bStockTeleDataFlag;
	}
}
