package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class OutputToPrinterForTwoNormal extends OutputToPrinter {
    
    private int m_iPrintStation = 2;
    private BasePrinterService  m_owner = null;
    private boolean m_bInit = false;
    private boolean m_bMustSendRotate180 = false;
    private boolean m_bPowerOff = false;
    private int m_iLocalOutputID = 0;
    private int m_iTransmitBaseTime = 1;
    private int m_iTransmitStatus = 0;
    private int m_iPrinttingBaseTime = 20;
    private long m_lPrinttingTime = 20;
    private int[] m_BaseTime = { 67, 34, 17, 9, 5, 3, 2, 1, 1, 1, 1, 1 };	// ms per byte at BaudRate index 0..11 (150 to 115200 bps)
    

    public void init(BasePrinterService owner){
        m_owner = owner;
        m_bInit = false;
        m_iLocalOutputID = 2;

        if(m_owner.m_iBaudRate > 0 && m_owner.m_iBaudRate < 12){
            m_iTransmitBaseTime = m_BaseTime[m_owner.m_iBaudRate];          
        }
    }

    public void initializePrinter(){
        m_bInit = true;
    }

    public void setPowerOff(){
        m_bPowerOff = true;
    }

    public long getTimeout(){
        return m_lPrinttingTime;
    }

    public synchronized int output(OutputInfo outStatus,boolean bWaitResponse, int DirectIOommand) throws JposException{
        if((outStatus.getFlowControl() != 0) || m_owner.m_bPowerOff){
            int[] CErrorCode = new int[1];
            String[] strErrorString = new String[1];
            strErrorString[0] = new String();
            int jposErrorCode = m_owner.m_ErrorCheck.checkError(outStatus.getStation(),CErrorCode,strErrorString,1);
            if(jposErrorCode != 0){
                throw JposExceptionEx.getObject(jposErrorCode,CErrorCode[0],strErrorString[0]);
            }
        }
        
        if(outStatus.getStation() != 0){
            if( ((m_owner.m_iCurrentStation == 4) && (outStatus.getStation() != 4)) ||
                 ((m_owner.m_iCurrentStation != 4) && (outStatus.getStation() == 4)) ){
                throw JposExceptionEx.getObject(106);
            }
        }

        ByteArray buildTransmitData = new ByteArray();
        if(outStatus.getSelectDevice()){
            buildTransmitData.append("\u001b=\u0001");
        }
        if(m_bInit && (outStatus.getFlowControl() != 0)){
            buildTransmitData.append(m_owner.m_PrinterSetting.getCurrentSettingCommand(false));
            m_bMustSendRotate180 = true;
        }
        else if(m_bPowerOff) {
            m_bMustSendRotate180 = true;
        }

        int[] iStationIndex = null;

        byte[] cFrameData = outStatus.getData();
        
        TransmitInfo[] startTransmitInfo = outStatus.getStartTransmitInfo();
        int infoCount = 0;

        boolean bFed = false;
        boolean bExchangeCursor = false;
        int iExchangeStation = 0;

        if((outStatus.getStation() != 0) && (startTransmitInfo != null)){
            infoCount = startTransmitInfo.length;           
            
            if(outStatus.getStation() == 3){
                iStationIndex = new int[2];
                iStationIndex[0] = m_owner.m_PrinterSetting.getStationIndex(2);
                iStationIndex[1] = m_owner.m_PrinterSetting.getStationIndex(1);
                
                if(m_owner.m_iCurrentStation != 2){
                    buildTransmitData.append(m_owner.m_StationSetting[iStationIndex[0]].m_SetCmd.m_strSelectSheet);
                }
                else if(m_bInit){
                    buildTransmitData.append(m_owner.m_StationSetting[iStationIndex[0]].m_SetCmd.m_strSelectSheet);
                }
                if(!m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[0]].getMustFeed()){
                    buildTransmitData.append(10);
                    if(m_owner.m_iStationType[iStationIndex[0]] == 1){
                        buildTransmitData.append(m_owner.m_StationSetting[iStationIndex[0]].m_SetCmd.getAlignmentCommand(0));
                    }
                }
                if(!m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[1]].getMustFeed()){
                    buildTransmitData.append(m_owner.m_StationSetting[iStationIndex[1]].m_SetCmd.m_strSelectSheet);

                    buildTransmitData.append(10);
                    if(m_owner.m_iStationType[iStationIndex[1]] == 1){
                        buildTransmitData.append(m_owner.m_StationSetting[iStationIndex[1]].m_SetCmd.getAlignmentCommand(0));
                    }
                    buildTransmitData.append(m_owner.m_StationSetting[iStationIndex[0]].m_SetCmd.m_strSelectSheet);
                }
                bFed = true;
            }
            else{
                iStationIndex = new int[1];
                iStationIndex[0] = m_owner.m_PrinterSetting.getStationIndex(outStatus.getStation());

                if(m_owner.m_iCurrentStation != outStatus.getStation() || m_bInit){
                    if((outStatus.getStation() == 2) && (m_owner.m_iCurrentStation == 1 || m_bInit)){
                        if(!m_owner.m_PrinterTransInfo.m_TransmitInfo[1].getMustFeed() && !bFed){
                            bFed = true;
                            buildTransmitData.append(10);
                            if(m_owner.m_iStationType[1] == 1){
                                buildTransmitData.append(m_owner.m_StationSetting[1].m_SetCmd.getAlignmentCommand(0));
                            }
                            bExchangeCursor = true;
                            iExchangeStation = 1;
                        }
                    }
                    else if((outStatus.getStation() == 1) && (m_owner.m_iCurrentStation == 2 || m_bInit)){
                        if(!m_owner.m_PrinterTransInfo.m_TransmitInfo[0].getMustFeed() && !bFed){
                            bFed = true;
                            buildTransmitData.append(10);
                            if(m_owner.m_iStationType[0] == 1){
                                buildTransmitData.append(m_owner.m_StationSetting[0].m_SetCmd.getAlignmentCommand(0));
                            }
                            bExchangeCursor = true;
                            iExchangeStation = 0;
                        }
                    }
                    if(m_owner.m_StationSetting[iStationIndex[0]].m_SetCmd.m_strSelectSheet != null){
                        buildTransmitData.append(m_owner.m_StationSetting[iStationIndex[0]].m_SetCmd.m_strSelectSheet);
                    }
                }
            }

            for(int i = 0; i < infoCount; i++){
                boolean bRotate180 = startTransmitInfo[i].getRotate180();
                int iCharacterSet = startTransmitInfo[i].getCharacterSet();
                int iFont = startTransmitInfo[i].getFont();            
                boolean bLetterQuality = startTransmitInfo[i].getLetterQuality();
                int iLineSpace = startTransmitInfo[i].getLineSpace();
                int iCharHeight = startTransmitInfo[i].getCharHeight();
                
                if(startTransmitInfo[i].getMustFeed()){
                    if(!m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getMustFeed()){
                        if(!bFed){
                            bFed = true;
                            buildTransmitData.append(10);
                            if(m_owner.m_iStationType[iStationIndex[i]] == 1){
                                buildTransmitData.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getAlignmentCommand(0));
                            }
                        }
                    }
                }
                
                // Setting commands that differ from the station's current state
                ByteArray byteTemp = new ByteArray();
                
                if( ((bRotate180 != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getRotate180()) ) ||
                    (m_bMustSendRotate180)){
                    if(!m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getMustFeed()){
                        if(!bFed){
                            bFed = true;
                            buildTransmitData.append(10);
                            if(m_owner.m_iStationType[iStationIndex[i]] == 1){
                                buildTransmitData.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getAlignmentCommand(0));
                            }
                        }
                    }
                    if(bRotate180){
                        byteTemp.append("\u001b{\u0001");
                    }
                    else{
                        byteTemp.append("\u001b{\u0000");
                    }
                }
                if(iCharacterSet != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getCharacterSet()){
                    byteTemp.append(m_owner.m_PrinterSetting.getCharacterSetCommand()); 
                }
                if(iFont != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getFont()){
                    byteTemp.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getFontCommand(iFont));
                }
                                
                if((i == 1) && m_owner.m_PrinterTransInfo.getSameLetterQuality()){
                    if(bLetterQuality != startTransmitInfo[0].getLetterQuality()){
                        byteTemp.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getLetterQualityCommand(bLetterQuality));
                    }
                }
                else{
                    if(bLetterQuality != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getLetterQuality()){
                        byteTemp.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getLetterQualityCommand(bLetterQuality));
                    }
                }
                if(iLineSpace != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getLineSpace()){
                    byteTemp.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getLineSpaceCommand(iLineSpace * m_owner.m_StationSetting[iStationIndex[i]].getVPich()));
                }
                if((i == 1) && m_owner.m_PrinterTransInfo.getSameLetterQuality()){
                    if(iCharHeight != startTransmitInfo[0].getCharHeight()){
                        byteTemp.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getCharHeightCommand(iCharHeight));
                    }
                }
                else {
                    if(iCharHeight != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getCharHeight()){
                        byteTemp.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getCharHeightCommand(iCharHeight));
                    }
                    
                }
                if(byteTemp.getBytes().length != 0){
                    if(i == 1){
                        if(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.m_strChangeSettigSheet != null){
                            byteTemp.insert(0,m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.m_strChangeSettigSheet);
                        }

                        // The second station's settings go into the frame data at the section separator
                        ByteArray byteCommand = new ByteArray(cFrameData);
                        int iOffset = byteCommand.indexOf(new ByteArray("\u001bc0\u0001"));
                        if(iOffset != -1){
                            byteCommand.insert(iOffset,byteTemp);
                        }
                        cFrameData = byteCommand.getBytes();
                    }
                    else{
                        if(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.m_strChangeSettigSheet != null){
                            buildTransmitData.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.m_strChangeSettigSheet);
                        }
                        buildTransmitData.append(byteTemp.getBytes());
                    }
                }
            }
        }
        else{
            if(outStatus.getStartTransmitInfo() != null){
                if(!m_owner.m_PrinterTransInfo.getMustFeed()){
                    buildTransmitData.append(10);
                }
            }
        }
            
        buildTransmitData.append(cFrameData);

        if(outStatus.getTransmitType() == 2){
            buildTransmitData.append("\u001d(H\u0006\u000000");
            buildTransmitData.append(convOutIDtoProID(m_iLocalOutputID));
        }
        else if(outStatus.getTransmitType() == 1){
            buildTransmitData.append("\u001dr\u0001");
        }

        long timeout = (long)m_iTransmitBaseTime*buildTransmitData.getBytes().length + 5000L;
        if(m_iTransmitBaseTime < 20){
            if(buildTransmitData.getBytes().length > 256){
                timeout = 20L * buildTransmitData.getBytes().length + 5000L;
            }
        }

        m_lPrinttingTime = (long)m_iPrinttingBaseTime*buildTransmitData.getBytes().length + 20000L;
        
        try{
            m_owner.m_TransmitResponse.resetGSRFlag();
            m_owner.m_BaseCommPort.writeData(m_owner,buildTransmitData.getBytes(),m_iLocalOutputID,outStatus.getFlowControl(),outStatus.getImmediate(),true);
            if(outStatus.getStation() == 4){
                m_owner.m_bPrintingSlip = true;
            }
        }catch(Exception e){
            int[] CErrorCode = new int[1];
            String[] strErrorString = new String[1];
            strErrorString[0] = new String();
            int jposErrorCode = m_owner.m_ErrorCheck.checkError(outStatus.getStation(),CErrorCode,strErrorString,1);
            if(jposErrorCode != 0){
                throw JposExceptionEx.getObject(jposErrorCode,CErrorCode[0],strErrorString[0]);
            }
            throw new JposException(106,1009,"The printer is offline.");
        }
        
        m_iLocalOutputID++;

        try{
        if(waitFinishTransmit(m_iLocalOutputID-1,timeout,(outStatus.getFlowControl() != 0)) == false){
            if( (outStatus.getTransmitType() == 1) &&
                ((m_owner.m_iErrorOption & 1) == 1) ){
                checkErrorForGSR(outStatus.getStation());
            }
            else{
                checkError(outStatus.getStation());
            }
        }
        
        if(outStatus.getTransmitType() == 1){
            if(waitGSRResponse(m_iLocalOutputID-1,m_lPrinttingTime) == false){
                if((m_owner.m_iErrorOption & 1) == 1){
                    checkErrorForGSR(outStatus.getStation());
                }
                else{
                    checkError(outStatus.getStation());
                }
            }
        }
        else if(outStatus.getTransmitType() == 2){
            if(bWaitResponse == true){
                if(waitResponseID(m_iLocalOutputID-1,m_lPrinttingTime) == false){
                    checkError(outStatus.getStation());
                }
            }
        }
        }catch(JposException e){
            if(outStatus.getTransmitType() != 2){
                m_bMustSendRotate180 = true;
                m_bInit = true;

                if((outStatus.getStation() != 0) && (outStatus.getEndTransmitInfo() != null)){
                    for(int i = 0; i < infoCount; i++){
                        outStatus.getEndTransmitInfo()[i].setMustFeed(outStatus.getHome());
                        m_owner.setTransmitInfo(iStationIndex[i],outStatus.getEndTransmitInfo()[i]);
                    }
                }
                else{
                    if(outStatus.getHome()){
                        m_owner.m_PrinterTransInfo.resetCursorPosition();
                    }
                }
                if(outStatus.getStation() != 0){
                    if(infoCount == 1){
                        m_owner.m_iCurrentStation = outStatus.getStation();
                    }
                    else{
                        m_owner.m_iCurrentStation = 1;
                    }
                    if(bExchangeCursor){
                        m_owner.m_PrinterTransInfo.resetCursorPosition(iExchangeStation);
                    }
                }
            }
            throw e;
        }
        if(outStatus.getFlowControl() != 0){
            m_bInit = false;
            if((outStatus.getStation() != 0) && (startTransmitInfo != null)){
                m_bMustSendRotate180 = false;
            }
            m_bPowerOff = false;
        }
        if((outStatus.getStation() != 0) && (outStatus.getEndTransmitInfo() != null)){
            for(int i = 0; i < infoCount; i++){
                outStatus.getEndTransmitInfo()[i].setMustFeed(outStatus.getHome());
                m_owner.setTransmitInfo(iStationIndex[i],outStatus.getEndTransmitInfo()[i]);
            }
        }
        else{
            if(outStatus.getHome()){
                m_owner.m_PrinterTransInfo.resetCursorPosition();
            }
        }

        if(outStatus.getStation() != 0){
            if(infoCount == 1){
                m_owner.m_iCurrentStation = outStatus.getStation();
            }
            else{
                m_owner.m_iCurrentStation = 1;
            }
            if(bExchangeCursor){
                m_owner.m_PrinterTransInfo.resetCursorPosition(iExchangeStation);
            }
        }
          
        if(outStatus.getStation() == 4 && bWaitResponse){
            m_owner.m_bPrintingSlip = false;
        }
        return (m_iLocalOutputID-1);
    }
    
    // Encodes the output ID as four base-95 printable characters
    private byte[] convOutIDtoProID(int OutputID)
    {
        byte[] byteProID = {' ',' ',' ',' '};
        int i,j,k,l;

        i = OutputID % 95;
        j = (OutputID / 95) % 95;
        k = (OutputID / 9025) % 95;
        l = (OutputID / 857375) % 95;
        
        byteProID[3] = (byte)(byteProID[3] + i);
        byteProID[2] = (byte)(byteProID[2] + j);
        byteProID[1] = (byte)(byteProID[1] + k);
        byteProID[0] = (byte)(byteProID[0] + l);
        
        return byteProID;
    }

    public boolean waitFinishTransmit(int OutputID,long waitTime,boolean bAysnc){

        m_iTransmitStatus = 0;
        int[] OutputIDs = new int[1];
        OutputIDs[0] = OutputID;
        
        do{
            m_iTransmitStatus = m_owner.m_TransmitResponse.waitFinishTransmit(OutputIDs,waitTime);
        }while(
                ((m_iTransmitStatus != 0) && 
                (m_iTransmitStatus != 1) &&
                !((m_iTransmitStatus == 5) && (m_owner.getPortType() == 2))) && 
                !bAysnc);

        if(m_iTransmitStatus == 0){
            return true;
        }
        
        return false;
    }

    public boolean waitGSRResponse(int OutputID,long waitTime){
        int susFlag = 0;
        int[] OutputIDs = new int[1];
        OutputIDs[0] = OutputID;
        
        susFlag = m_owner.m_TransmitResponse.waitGSRResponse(OutputIDs,waitTime);
        if(susFlag == 3){
            return true;
        }
        return false;
    }

    public boolean waitResponseID(int OutputID,long waitTime){
        int susFlag = 0;
        int[] OutputIDs = new int[1];
        OutputIDs[0] = OutputID;
        
        susFlag = m_owner.m_TransmitResponse.waitResponseID(OutputIDs,waitTime);
        if(susFlag == 3){
            return true;
        }
        return false;
    }

    private void checkError(int station) throws JposException{
        int[] CErrorCode = new int[1];
        String[] strErrorString = new String[1];
        strErrorString[0] = new String();
        int jposErrorCode = m_owner.m_ErrorCheck.checkError(station,CErrorCode,strErrorString,1);
        if(jposErrorCode != 0){
            if(jposErrorCode == 108 && CErrorCode[0] == 0 && strErrorString[0].indexOf("feeding paper") != -1){
                throw JposExceptionEx.getObject(106,1010,"Operation could not be completed within the timeout period.");
            }
            else{
                throw JposExceptionEx.getObject(jposErrorCode,CErrorCode[0],strErrorString[0]);
            }
        }
        throw JposExceptionEx.getObject(106,1010,"Operation could not be completed within the timeout period.");
    }

    private void checkErrorForGSR(int station) throws JposException{
        int[] CErrorCode = new int[1];
        String[] strErrorString = new String[1];
        strErrorString[0] = new String();
        int jposErrorCode = m_owner.m_ErrorCheck.checkError(station,CErrorCode,strErrorString,1);
        if(jposErrorCode != 0){
            if( (CErrorCode[0] == 5001) || 
                (CErrorCode[0] == 5002) || 
                (CErrorCode[0] == 5003) || 
                (CErrorCode[0] == 5006) ){
                throw JposExceptionEx.getObject(jposErrorCode,CErrorCode[0],strErrorString[0]);
            }
            else{
                throw JposExceptionEx.getObject(106,1010,"Operation could not be completed within the timeout period.");
            }
        }
        throw JposExceptionEx.getObject(106,1010,"Operation could not be completed within the timeout period.");
    }
}
