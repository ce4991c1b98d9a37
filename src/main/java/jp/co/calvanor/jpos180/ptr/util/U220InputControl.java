/*
 * Splits the incoming byte stream of one port into typed messages and keeps one shared control per
 * port name. instance registers or reuses the control and counts its users. dataUpdateAvailable
 * feeds each byte to a state machine held in m_iDataType: a checker method first claims a byte,
 * and the same checker then gets every following byte until it returns false. Bytes that no
 * checker claims go to the listeners one at a time, and checkCertifData gathers a frame that
 * starts with a brace and ends with a zero byte into a single event.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.comm.events.DataUpdateEvent;
import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.config.JposEntry;

public class U220InputControl extends InputControl {
    public static final int CERTIF = 13;

	/**
     * インスタンス返す
     */
    public static synchronized InputControl instance(
        String strPortName,
        int iPortType,
        JposEntry jobsEntry
    ) {
        // ms_vCommVector and ms_vInputVector are parallel, so a port name's index in the first is
        // its control's index in the second; a name already present returns the existing control
        // with its original port type and entry, and every call raises m_iInstanceCnt by one.
        InputControl objInputControl = null;
        int iIndex = ms_vCommVector.indexOf(strPortName);
        if (iIndex == -1) {
            objInputControl = new U220InputControl(); 
            objInputControl.m_strPortName = strPortName;
            objInputControl.m_iPortType = iPortType;
            objInputControl.m_jposEntry = jobsEntry;
            ms_vCommVector.addElement(strPortName);
            ms_vInputVector.addElement(objInputControl);
        } else {
            objInputControl = (InputControl)ms_vInputVector.elementAt(iIndex);
        }
        objInputControl.m_iInstanceCnt += 1;
        return objInputControl;
    }
    
    
    /**
     * データが更新された
     */

    public void dataUpdateAvailable(DataUpdateEvent dueEvent) {
        byte[] bydata = dueEvent.getData();    
        ByteArray obaData = new ByteArray();
        boolean bStartFlag = false;
        
        int i;
        Object objLock = dueEvent.getLockedObject();
        // A type 2 or 10 message left open by the previous event is dropped once its 1500 ms
        // deadline has passed; a message split over reads one second apart carries on, but two
        // seconds apart it restarts in state 0.
        if ((m_iDataType == 2) || (m_iDataType == 10)) {
            m_bInputWait = false;
            if (m_lECCDataIntervalTime < System.currentTimeMillis()) {
                m_iDataType = 0;
                m_lECCDataIntervalTime = 0;
                m_bDataFlag = false;
                ma_byData = null;
            }
        }
        
        for (i = 0; i < bydata.length; i++) {
            // Cleared for each byte, so only the checker run on this byte can ask for the byte to
            // be read again.
            m_bReAnalyze = false;
            switch (m_iDataType) {
                case 0:
                    // In state 0 the checkers are tried in this order, and the first one that
                    // accepts the byte fixes the message type.
                    m_iDataCount = 0;
                    if (checkMICRData(bydata[i])) {
                        m_iDataType = 2;
                    } else if (checkGSI3DData(bydata[i])) {
                        m_iDataType = 11;
                    } else if (checkECCDData(bydata[i])) {
                        m_iDataType = 10;
                    } else if (checkASBData(bydata[i])) {
                        m_iDataType = 1;
                    } else if (checkInkASBData(bydata[i])) {
                        m_iDataType = 4;
                    } else if (checkEJData(bydata[i])) {
                        m_iDataType = 3;
                    } else if (checkExtASBData(bydata[i])) {
                        m_iDataType = 5;
                    } else if (checkPowerData(bydata[i])) {
                        m_iDataType = 7;
                        dueEvent.setLastData((byte)0xf0);
					} else if (checkCertifData(bydata[i])) {
                            m_iDataType = CERTIF;
                    } else {
                        // An unclaimed byte with the high bit clear goes to every listener as a
                        // one-byte event; if the event carries a lock object, it goes only to that
                        // object, and only when that object is a registered listener; high-bit
                        // bytes are only recorded as last data.
                        if ((bydata[i] & 0x80) == 0) {
                            if (objLock == null) {
	                            PrinterInputEvent pieEvent = new PrinterInputEvent(this, 0, 0, 0, bydata[i]);
	                            for (int j = 0; j < m_vInputEventListener.size(); j++) {
	                                PrinterInputListener pilListener = (PrinterInputListener)m_vInputEventListener.elementAt(j);
	                                pilListener.dataUpdate(pieEvent);
	                            }
	                            dueEvent.setLastData(bydata[i]);
	                        } else {
	                            if (m_vInputEventListener.indexOf(objLock) != -1) {
	                                PrinterInputEvent pieEvent = new PrinterInputEvent(this, 0, 0, 0, bydata[i]);
	                                PrinterInputListener pilListener = (PrinterInputListener)objLock;
	                                pilListener.dataUpdate(pieEvent);
	                                dueEvent.setLastData(bydata[i]);
	                            } else {
	                                dueEvent.setLastData(bydata[i]);
	                            }
	                        }
                        } else {
                        	dueEvent.setLastData(bydata[i]);
                        }
                    }
                    break;

                case 1:
                    // Each other state passes bytes to its own checker and returns to state 0 when
                    // that checker declines; the declined byte is not examined again, except in
                    // type 1 when m_bReAnalyze was set, where i-- runs the same byte through state
                    // 0.
                    bStartFlag = checkASBData(bydata[i]);
                    if (bStartFlag == false) {
                        m_iDataType = 0;
                        if (m_bReAnalyze == true) {
                            i--;
                        }
                    }
                    break;
                case 2:
                    bStartFlag = checkMICRData(bydata[i]);
                    if (bStartFlag == false) {
                        m_iDataType = 0;
                    }
                    break;
                case 3:
                    bStartFlag = checkEJData(bydata[i]);
                    if (bStartFlag == false) {
                        m_iDataType = 0;
                    }
                    break;
                case 4:
                    bStartFlag = checkInkASBData(bydata[i]);
                    if (bStartFlag == false) {
                        m_iDataType = 0;
                    }
                    break;
                case 10:
                    bStartFlag = checkECCDData(bydata[i]);
                    if (bStartFlag == false) {
                        m_iDataType = 0;
                    }
                    break;
                case 11:
                     bStartFlag = checkGSI3DData(bydata[i]);
                     if (bStartFlag == false) {
                         m_iDataType = 0;
                     }
                     break;
                case 7:
                    bStartFlag = checkPowerData(bydata[i]);
                    if (bStartFlag == false) {
                        m_iDataType = 0;
                    }
                    break;
                case 5:
                    bStartFlag = checkExtASBData(bydata[i]);
                    if (bStartFlag == false) {
                        m_iDataType = 0;
                    }
                    break;
				case CERTIF:
                    bStartFlag = checkCertifData(bydata[i]);
                    if (bStartFlag == false) {
                        m_iDataType = 0;
                    }
                    break;
				default:
					break;
            }
        }

        // An event that ends inside a type 2 or 10 message sets the deadline checked at the top of
        // the next event and marks input as pending.
        if ((m_iDataType == 2) || (m_iDataType == 10)) {
            m_lECCDataIntervalTime = System.currentTimeMillis() + 1500;
            m_bInputWait = true;
        }
        return;
    }
	/****************************************
	 *  認証証拠判定メソッド
	 ****************************************/
    protected boolean checkCertifData(byte byData) {
        // 認証証拠開始データ判定
        if ((!m_bDataFlag) && (byData == '{')) {
			// A '{' outside a frame starts a new buffer; m_bDataFlag is also cleared when
			// dataUpdateAvailable drops a timed-out message.
			ma_byData = new ByteArray(byData);
			m_bDataFlag = true;
			return true;
        } else {
            // 認証証拠データ判定
			if ((m_bDataFlag) && (byData == (byte)0x00)) {
				// The closing 0x00 stays in the frame, so '{', 'a', 0x00 yields a three-byte
				// CERTIF event, and returning false sends the state machine back to state 0.
				ma_byData.append(byData);
				dataUpdateAll(new PrinterInputEvent(this, CERTIF, 0, 0, ma_byData.getBytes()));
				m_bDataFlag = false;
				ma_byData = null;
				return false;
            } else {
				if (m_bDataFlag) {
					// Inside a frame every other byte, including another '{', is appended.
					ma_byData.append(byData);
					return true;
				} else {
					// Outside a frame, a byte other than '{' is declined.
					return false;
				}
            }
        }
    }

}
