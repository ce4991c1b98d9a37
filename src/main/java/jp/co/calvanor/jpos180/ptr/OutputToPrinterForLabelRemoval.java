package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.OutputInfoForTakeup;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposException;

public class OutputToPrinterForLabelRemoval extends OutputToPrinter
{
    private int m_iPrintStation = 2;
    private BasePrinterService m_owner = null;
    private boolean m_bInit = false;
    private boolean m_bMustSendRotate180 = false;
    private boolean m_bPowerOff = false;

    private int m_iLocalOutputID = 0;

    //転送タイムアウト
    //デフォルトは1ms/byteとする
    private int m_iTransmitBaseTime = 1;
    //転送結果
    private int m_iTransmitStatus = 0; 

    //印字ベースタイム(ms/byte)
    private int m_iPrinttingBaseTime = 20;
    //印字/レスポンスのタイムアウト
    private long m_lPrinttingTime = 20L;

    private int[] m_BaseTime = { 67, 34, 17, 9, 5, 3, 2, 1, 1, 1, 1, 1 };	// ms per byte at BaudRate index 0..11 (150 to 115200 bps)

    protected boolean m_bSlipNeedFeed = false;

    public void init(BasePrinterService owner)
    {
        m_owner = owner;
        m_bInit = false;
        m_iLocalOutputID = 2;
        //通信速度のベースタイムの設定
        if (m_owner.m_iBaudRate > 0 && m_owner.m_iBaudRate < 12)
        {
            m_iTransmitBaseTime = m_BaseTime[m_owner.m_iBaudRate];
        }
    }

    public void initializePrinter()
    {
        m_bInit = true;
    }

    public void setPowerOff()
    {
        m_bPowerOff = true;
    }

    public void setSlipNeedFeed(boolean slipNeedFeed)
    {
        m_bSlipNeedFeed = slipNeedFeed;
    }

    public long getTimeout()
    {
        return m_lPrinttingTime;
    }

    public synchronized int output(OutputInfo outputInfo, boolean waitRespons, int iTimeout) throws JposException
    {
        // step1：ErrorCheck
        if ((outputInfo.getFlowControl() != 0)
                || m_owner.m_bPowerOff)
        {
            int[] pErrorCode = new int[1];
            String[] pErrorString = new String[1];
            pErrorString[0] = new String();
            int ret = m_owner.m_ErrorCheck.checkError(outputInfo.getStation(), pErrorCode, pErrorString, 1);
            if (ret != 0)
            {
                throw JposExceptionEx.getObject(ret, pErrorCode[0], pErrorString[0]);
            }
        }
        if (outputInfo.getStation() != 0
                && ((m_owner.m_iCurrentStation == 4 && outputInfo.getStation() != 4)
                || (m_owner.m_iCurrentStation != 4 && outputInfo.getStation() == 4)))
        {
            //局4とそれ以外の局をまたぐ出力はエラー
            throw JposExceptionEx.getObject(106);
        }

        // step2: 出力コマンドの作成
        ByteArray sendCmd = new ByteArray();

        if (outputInfo.getSelectDevice())
        {
            sendCmd.append("\u001b=\u0001");
        }
        if (m_bInit
            && outputInfo.getFlowControl() != 0)
        {
            sendCmd.append(m_owner.m_PrinterSetting.getCurrentSettingCommand(false));
            m_bMustSendRotate180 = true;
        }
        else if (m_bPowerOff)
        {
            m_bMustSendRotate180 = true;
        }

        if (m_bSlipNeedFeed
                && outputInfo.getStation() == 4)
        {
            //開始行までの用紙送り
            String feedCmd = m_owner.m_StationSetting[2].m_SetCmd.m_strFeedToStartLine;
            if(feedCmd != null)
            {
                m_owner.m_bEjectingSlip = true;
                sendCmd.append(feedCmd);
            }
        }

        // 出力処理
        int iSettingIndex = outputInfo.getStation();
        int iSheetNum = 0; //0:局指定なし 1:1票紙 2:2票紙
        int[] pSettingIndex = null;
        TransmitInfo[] pInfo = outputInfo.getStartTransmitInfo();

        boolean bMustChangeSheet = false;
        int iCurrentStation = 0;
        byte[] sendData = outputInfo.getData();

        if (iSettingIndex != 0 && pInfo != null)
        {
            boolean bFeed = false;

            iSheetNum = pInfo.length;
            if (iSettingIndex == 3)
            {
                // 2票紙の場合
                pSettingIndex = new int[2];
                pSettingIndex[0] = m_owner.m_PrinterSetting.getStationIndex(2);
                pSettingIndex[1] = m_owner.m_PrinterSetting.getStationIndex(1);

                if (m_owner.m_iCurrentStation != 2)
                {
                    sendCmd.append(m_owner.m_StationSetting[pSettingIndex[0]].m_SetCmd.m_strSelectSheet);
                }
                //2票目のMustFeedがFalseの場合にはここで改行する
                if (m_owner.m_PrinterTransInfo.m_TransmitInfo[pSettingIndex[0]].getMustFeed() == false ) 
                {
                    sendCmd.append(10);
                    if(m_owner.m_iStationType[pSettingIndex[0]] == 1)
                    {
                        sendCmd.append(m_owner.m_StationSetting[pSettingIndex[0]].m_SetCmd.getAlignmentCommand(0));
                    }
                }
                //1票目のMustFeedがFalseの場合も2票目と同様に改行する
                if (m_owner.m_PrinterTransInfo.m_TransmitInfo[pSettingIndex[1]].getMustFeed() == false) 
                {
                    sendCmd.append(m_owner.m_StationSetting[pSettingIndex[1]].m_SetCmd.m_strSelectSheet);
                    sendCmd.append(10);
                    if(m_owner.m_iStationType[pSettingIndex[1]] == 1)
                    {
                        sendCmd.append(m_owner.m_StationSetting[pSettingIndex[1]].m_SetCmd.getAlignmentCommand(0));
                    }
                    sendCmd.append(m_owner.m_StationSetting[pSettingIndex[0]].m_SetCmd.m_strSelectSheet);
                }

                bFeed = true;
            }
            else
            {
                pSettingIndex = new int[1];
                pSettingIndex[0] = m_owner.m_PrinterSetting.getStationIndex(outputInfo.getStation());

                if (m_owner.m_iCurrentStation != iSettingIndex)
                {
                    //局が切り替わる場合、直前の局で出力があれば改行する
                    if (iSettingIndex == 2
                            && m_owner.m_iCurrentStation == 1)
                    {
                        if (m_owner.m_PrinterTransInfo.m_TransmitInfo[1].getMustFeed() == false && bFeed == false) 
                        {
                            bFeed = true;
                            sendCmd.append(10);
                            if (m_owner.m_iStationType[1] == 1)
                            {
                                sendCmd.append(m_owner.m_StationSetting[1].m_SetCmd.getAlignmentCommand(0));
                            }
                            bMustChangeSheet = true;
                            iCurrentStation = 1;
                        }
                    }
                    else if (iSettingIndex == 1
                                && m_owner.m_iCurrentStation == 2)
                    {
                        if (m_owner.m_PrinterTransInfo.m_TransmitInfo[0].getMustFeed() == false && bFeed == false) 
                        {
                            bFeed = true;
                            sendCmd.append(10);
                            if (m_owner.m_iStationType[0] == 1)
                            {
                                sendCmd.append(m_owner.m_StationSetting[0].m_SetCmd.getAlignmentCommand(0));
                            }
                            bMustChangeSheet = true;
                            iCurrentStation = 0;
                        }
                    }

                    //セットシートコマンドが登録されている場合は設定する
                    if (m_owner.m_StationSetting[pSettingIndex[0]].m_SetCmd.m_strSelectSheet != null)
                    {
                        sendCmd.append(m_owner.m_StationSetting[pSettingIndex[0]].m_SetCmd.m_strSelectSheet);
                    }
                }
            }

            //局の設定を行なう
            for (int i = 0; i < iSheetNum; i++)
            {
                boolean bRotate180 = pInfo[i].getRotate180();
                int iCharacterSet = pInfo[i].getCharacterSet();
                int iFont = pInfo[i].getFont();
                boolean bLetterQuality = pInfo[i].getLetterQuality();
                int iLineSpace = pInfo[i].getLineSpace();
                int iBufferLength = pInfo[i].getCharHeight();

                //用紙送りを行なう
                if (pInfo[i].getMustFeed() == true 
                        && m_owner.m_PrinterTransInfo.m_TransmitInfo[pSettingIndex[i]].getMustFeed() == false && bFeed == false)
                {
                    bFeed = true;
                    sendCmd.append(10);
                    if (m_owner.m_iStationType[pSettingIndex[i]] == 1)
                    {
                        sendCmd.append(m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.getAlignmentCommand(0));
                    }
                }

                //コマンドの作成
                ByteArray tmpCmd = new ByteArray();
                // 180度回転コマンド（設定が変わった場合か再送が必要な場合）
                if (bRotate180 != m_owner.m_PrinterTransInfo.m_TransmitInfo[pSettingIndex[i]].getRotate180()
                    || m_bMustSendRotate180)
                {
                    if (m_owner.m_PrinterTransInfo.m_TransmitInfo[pSettingIndex[i]].getMustFeed() == false && bFeed == false)
                    {
                        bFeed = true;
                        sendCmd.append(10);
                        if(m_owner.m_iStationType[pSettingIndex[i]] == 1)
                        {
                            sendCmd.append(m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.getAlignmentCommand(0));
                        }
                    }

                    // 180度回転
                    if (bRotate180)
                    {
                        tmpCmd.append("\u001b{\u0001");
                    }
                    // 0度回転
                    else
                    {
                        tmpCmd.append("\u001b{\u0000");
                    }
                }
                // キャラクタセットコマンド
                if (iCharacterSet != m_owner.m_PrinterTransInfo.m_TransmitInfo[pSettingIndex[i]].getCharacterSet())
                {
                    tmpCmd.append(m_owner.m_PrinterSetting.getCharacterSetCommand());
                }
                // フォントコマンド
                if (iFont != m_owner.m_PrinterTransInfo.m_TransmitInfo[pSettingIndex[i]].getFont())
                {
                    tmpCmd.append(m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.getFontCommand(iFont));
                }
                // 印字品質コマンド
                if (i == 1 && m_owner.m_PrinterTransInfo.getSameLetterQuality() == true)
                {
                    //LQ/DFが同じ場合は1票目と同じ印字品質
                    if (bLetterQuality != pInfo[0].getLetterQuality())
                    {
                        tmpCmd.append(m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.getLetterQualityCommand(bLetterQuality));
                    }
                }
                else
                {
                    //個別設定を行う場合
                    if (bLetterQuality != m_owner.m_PrinterTransInfo.m_TransmitInfo[pSettingIndex[i]].getLetterQuality())
                    {
                        tmpCmd.append(m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.getLetterQualityCommand(bLetterQuality));
                    }
                }
                // 行間設定コマンド
                if (iLineSpace != m_owner.m_PrinterTransInfo.m_TransmitInfo[pSettingIndex[i]].getLineSpace())
                {
                    tmpCmd.append(m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.getLineSpaceCommand(iLineSpace * m_owner.m_StationSetting[pSettingIndex[i]].getVPich()));
                }
                //文字拡大コマンド（縦拡大）
                if (i == 1 && m_owner.m_PrinterTransInfo.getSameLetterQuality() == true)
                {
                    //LQ/DFが同じ場合は1票目と同じ文字拡大設定
                    if (iBufferLength != pInfo[0].getCharHeight())
                    {
                        tmpCmd.append(m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.getCharHeightCommand(iBufferLength));
                    }
                }
                else
                {
                    //個別設定を行う場合
                    if (iBufferLength != m_owner.m_PrinterTransInfo.m_TransmitInfo[pSettingIndex[i]].getCharHeight())
                    {
                        tmpCmd.append(m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.getCharHeightCommand(iBufferLength));
                    }
                }

                if (tmpCmd.getBytes().length != 0)
                {
                    //2票目の場合は2票目の転送の直前に持っていく
                    if (i == 1)
                    {
                        if (m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.m_strChangeSettigSheet != null)
                        {
                            tmpCmd.insert(0, m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.m_strChangeSettigSheet);
                        }
                        ByteArray tmpData = new ByteArray(sendData);
                        int idx = tmpData.indexOf(new ByteArray("\u001bc0\u0001"));
                        if (idx != -1)
                        {
                            tmpData.insert(idx, tmpCmd);
                        }
                        sendData = tmpData.getBytes();
                    }
                    else
                    {
                        if (m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.m_strChangeSettigSheet != null)
                        {
                            sendCmd.append(m_owner.m_StationSetting[pSettingIndex[i]].m_SetCmd.m_strChangeSettigSheet);
                        }
                        sendCmd.append(tmpCmd.getBytes());
                    }
                }
            }
        }
        else
        {
            //局の指定なしの場合の改行
            if (outputInfo.getStartTransmitInfo() != null
                && m_owner.m_PrinterTransInfo.getMustFeed() == false)
            {
                sendCmd.append(10);
            }
        }

        //データ本体の追加
        sendCmd.append(sendData);

        //同期通信のリソースIDの送信
        if (outputInfo.getTransmitType() == 2)
        {
            sendCmd.append("\u001d(H\u0006\u000000");
            sendCmd.append(convOutIDtoProID(m_iLocalOutputID));
        }
        else if (outputInfo.getTransmitType() == 1)
        {
            sendCmd.append("\u001dr\u0001");
        }

        //長いデータの場合は転送ベースタイムを印字ベースタイムに切り替える
        long lTimeOut = (long) m_iTransmitBaseTime * sendCmd.getBytes().length + 5000L;
        if (m_iTransmitBaseTime < 20
            && sendCmd.getBytes().length > 256)
        {
            lTimeOut = 20L * sendCmd.getBytes().length + 5000L;
        }

        m_lPrinttingTime = (long) m_iPrinttingBaseTime * sendCmd.getBytes().length + 20000L;


        try
        {
            // 前転送のGSRレスポンスフラグをリセット
            m_owner.m_TransmitResponse.resetGSRFlag();
            m_owner.m_BaseCommPort.writeData(m_owner, sendCmd.getBytes(), m_iLocalOutputID, outputInfo.getFlowControl(), outputInfo.getImmediate(), true);
            if (iSettingIndex == 4)
            {
                m_owner.m_bPrintingSlip = true;
            }
        }
        catch (Exception e)
        {
            if (m_bSlipNeedFeed
                    && (outputInfo.getStation() == 4)
                    && m_owner.m_StationSetting[2].m_SetCmd.m_strFeedToStartLine != null)
            {
                m_owner.m_bEjectingSlip = false;
            }
            // 出力に失敗した場合、エラーを先に判定する
            // エラーならその例外をスローする
            // ない場合は【EscMsg：1009】通信エラーを返す
            int[] pErrorCode = new int[1];
            String[] pErrorString = new String[1];
            pErrorString[0] = new String();
            int ret = m_owner.m_ErrorCheck.checkError(iSettingIndex, pErrorCode, pErrorString, 1);
            if (ret != 0)
            {
                throw JposExceptionEx.getObject(ret, pErrorCode[0], pErrorString[0]);
            }
            throw new JposException(106, 1009, "The printer is offline.");
        }

        // 転送完了待ち
        m_iLocalOutputID++;
        try
        {
            boolean bRet = waitFinishTransmit(m_iLocalOutputID-1, lTimeOut, (outputInfo.getFlowControl() != 0));
            if (!bRet)
            {
                if (outputInfo.getTransmitType() == 1
                    && (m_owner.m_iErrorOption & 1) == 1)
                {
                    // GSR拡張時ステータスの受信に失敗(タイムアウト)
                   checkErrorForGSR(iSettingIndex);
                }
                else
                {
                    // 不明エラー
                    checkError(iSettingIndex);
                }
            }

            // 要素を用意
            boolean bTakeup = false;
            if (outputInfo instanceof OutputInfoForTakeup)
            {
                bTakeup = ((OutputInfoForTakeup)outputInfo).getTakeup();
            }
            // 非同期要求 - GSR
            if (outputInfo.getTransmitType() == 1)
            {
                // GSRレスポンス待ち
                bRet = waitGSRResponse(m_iLocalOutputID-1, m_lPrinttingTime, bTakeup);
                if (!bRet)
                {
                    if ((m_owner.m_iErrorOption & 1) == 1)
                    {
                        // GSR拡張時ステータスの受信に失敗(タイムアウト)
                        checkErrorForGSR(iSettingIndex);
                    }
                    else
                    {
                        // 不明エラー
                        checkError(iSettingIndex);
                    }
                }
            }
            // 同期要求 - リソースID
            else if (outputInfo.getTransmitType() == 2
                     && waitRespons == true)
            {
                // リソースレスポンス待ち
                bRet = waitResponseID(m_iLocalOutputID-1, m_lPrinttingTime, bTakeup);
                if (!bRet)
                {
                    // 不明エラー
                    checkError(iSettingIndex);
                }
            }
        }
        catch (JposException e)
        {
            if (outputInfo.getTransmitType() != 2)
            {
                //異常終了時は次回出力で180度回転と各種設定を再送する
                m_bMustSendRotate180 = true;
                m_bInit = true;
            }
            throw e;
        }
        finally
        {
            if((outputInfo.getStation() == 4)
                && m_owner.m_StationSetting[2].m_SetCmd.m_strFeedToStartLine != null)
            {
                m_bSlipNeedFeed = false;
                m_owner.m_bEjectingSlip = false;
            }
        }

        // 正常終了したので再送フラグをクリアする
        if (outputInfo.getFlowControl() != 0)
        {
            m_bInit = false;
            if (iSettingIndex != 0
                && pInfo != null) 
            {
                m_bMustSendRotate180 = false;
            }
            m_bPowerOff = false;
        }

        //MustFeedステータスの更新（正常終了時のみ）
        if (iSettingIndex != 0
            && outputInfo.getEndTransmitInfo() != null)
        {
            // GetHome値をMustFeedにセットし、2票指定時も反映する
            for(int i = 0; i < iSheetNum; i++)
            {
                outputInfo.getEndTransmitInfo()[i].setMustFeed(outputInfo.getHome());
                m_owner.setTransmitInfo(pSettingIndex[i], outputInfo.getEndTransmitInfo()[i]);
            }
        }
        else
        {
            //GetHome=Trueの場合はカーソル位置をリセットする
            if(outputInfo.getHome() == true)
            {
                m_owner.m_PrinterTransInfo.resetCursorPosition();
            }
        }
        
        //カレント局の更新
        if(iSettingIndex != 0) 
        {
            if(iSheetNum == 1) {
                m_owner.m_iCurrentStation = iSettingIndex;
            }
            else
            {
                m_owner.m_iCurrentStation = 1;
            }
            //局の切替時に改行した場合はカーソル位置をリセットする
            if (bMustChangeSheet)
            {
                m_owner.m_PrinterTransInfo.resetCursorPosition(iCurrentStation);
            }
        }
        if (iSettingIndex == 4)
        {
            m_owner.m_bPrintingSlip = false;
        }
        return m_iLocalOutputID-1;
    }

    /**
     * 出力IDを95進数の4桁に分解し、各桁に0x20のオフセットを付けたASCII表示文字に変換する<br>
     * リソースIDは95^4（81,450,625）で循環する
     * @param iMessageID 内部バッファごとに設定するトランザクションID
     * @return 送信用リソースID
     */
    private byte[] convOutIDtoProID(int iMessageID)
    {
        byte[] byRet = {32, 32, 32, 32};

        int i = iMessageID % 95;
        int j = iMessageID / 95 % 95;
        int k = iMessageID / 9025 % 95;
        int l = iMessageID / 857375 % 95;
        byRet[3] += i;
        byRet[2] += j;
        byRet[1] += k;
        byRet[0] += l;

        return byRet;
    }

    /**
     * 転送完了のレスポンスを待機する<br>
     * @param iMessageID 内部バッファごとに設定するトランザクションID
     * @param lTimeout 待機するタイムアウト時間
     * @param bRetry trueの場合は1回のみ待機する
     * @return 転送完了[true：完了][false：未完了]
     */
    public boolean waitFinishTransmit(int iMessageID, long lTimeout, boolean bRetry)
    {
        m_iTransmitStatus = 0;
        int[] pMessageID = new int[1];
        pMessageID[0] = iMessageID;

        while (true)
        {
            m_iTransmitStatus = m_owner.m_TransmitResponse.waitFinishTransmit(pMessageID, lTimeout);
            if (m_iTransmitStatus == 0x00)
            {
                break;
            }
            else if (m_iTransmitStatus == 1)
            {
                break;
            }
            else if (m_iTransmitStatus == 5
                     && m_owner.getPortType() == 2)
            {
                break;
            }
            else if (bRetry == true)
            {
                break;
            }
        }

        if (m_iTransmitStatus == 0x00)
        {
            return true;
        }
        return false;
    }

    /**
     * GSRレスポンスを待機する<br>
     * 結果が8の場合は500msだけ再度待機する
     * 
     * @param iMessageID 内部バッファごとに設定するトランザクションID
     * @param lTimeout 待機するタイムアウト時間
     * @return レスポンス受信[true：正常][false：異常]
     */
    public boolean waitGSRResponse(int iMessageID, long lTimeout, boolean bCutting)
    {
        int iRetStatus = 0;
        int[] pMessageID = new int[1];
        pMessageID[0] = iMessageID;

        iRetStatus = m_owner.m_TransmitResponse.waitGSRResponse(pMessageID, lTimeout);
        if (iRetStatus == 8)
        {
            pMessageID[0] = iMessageID;
            lTimeout = 500;
            iRetStatus = m_owner.m_TransmitResponse.waitGSRResponse(pMessageID, lTimeout);
        }

        if (iRetStatus == 3)
        {
            return true;
        }
        return false;
    }

    /**
     * リソースIDレスポンスを待機する<br>
     * bCuttingがtrueで結果が8の場合は500msだけ再度待機する
     * 
     * @param iMessageID 内部バッファごとに設定するトランザクションID
     * @param lTimeout 待機するタイムアウト時間
     * @return レスポンス受信[true：正常][false：異常]
     */
    public boolean waitResponseID(int iMessageID, long lTimeout, boolean bCutting)
    {
        int iRetStatus = 0;
        int[] pMessageID = new int[1];
        pMessageID[0] = iMessageID;

        iRetStatus = m_owner.m_TransmitResponse.waitResponseID(pMessageID, lTimeout);
        if (bCutting == true
            && iRetStatus == 8)
        {
            pMessageID[0] = iMessageID;
            iRetStatus = m_owner.m_TransmitResponse.waitResponseID(pMessageID, 500);
        }

        if (iRetStatus == 3)
        {
            return true;
        }
        return false;
    }

    /**
     * エラーチェックを行なう（レスポンスがタイムアウトした場合を想定）<br>
     * 用紙送り中のエラーはタイムアウトに変換する<br>
     * @throw 取得された情報に応じた例外<br>
     */
    private void checkError(int iSettingIndex) throws JposException
    {
        int[] pErrorCode = new int[1];
        String[] pErrorString = new String[1];
        pErrorString[0] = new String();
        int ret = m_owner.m_ErrorCheck.checkError(iSettingIndex, pErrorCode, pErrorString, 1);
        if (ret != 0)
        {
            //用紙送り中のエラーはタイムアウトとして返す
            if (ret == 108
                && pErrorCode[0] == 0
                && pErrorString[0].indexOf("feeding paper") != -1)
            {
                throw JposExceptionEx.getObject(106, 1010, "Operation could not be completed within the timeout period.");
            }

            throw JposExceptionEx.getObject(ret, pErrorCode[0], pErrorString[0]);
        }
        else
        {
            // エラーなし→タイムアウトを返す
            throw JposExceptionEx.getObject(106, 1010, "Operation could not be completed within the timeout period.");

        }
    }

    /**
     * GSR用のエラーチェックを行なう（レスポンスがタイムアウトした場合を想定）<br>
     * 拡張エラーコードが5001,5002,5003,5006以外の場合はタイムアウトとする<br>
     * @throw 取得された情報に応じた例外<br>
     */
    private void checkErrorForGSR(int iSettingIndex) throws JposException
    {
        int[] pErrorCode = new int[1];
        String[] pErrorString = new String[1];
        pErrorString[0] = new String();
        int ret = m_owner.m_ErrorCheck.checkError(iSettingIndex, pErrorCode, pErrorString, 1);
        if (ret != 0)
        {
            if (pErrorCode[0] != 5001
                && pErrorCode[0] != 5002
                && pErrorCode[0] != 5003
                && pErrorCode[0] != 5006)
            {
                throw JposExceptionEx.getObject(106, 1010, "Operation could not be completed within the timeout period.");
            }
            throw JposExceptionEx.getObject(ret, pErrorCode[0], pErrorString[0]);
        }
        else
        {
            // エラーなし→タイムアウトを返す
            throw JposExceptionEx.getObject(106, 1010, "Operation could not be completed within the timeout period.");

        }
    }

}
