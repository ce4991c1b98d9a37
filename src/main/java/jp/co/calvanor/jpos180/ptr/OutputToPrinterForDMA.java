package jp.co.calvanor.jpos180.ptr;

import jp.co.calvanor.jpos180.ptr.util.OutputInfo;
import jp.co.calvanor.jpos180.ptr.util.OutputInfoForDMA;
import jp.co.calvanor.jpos180.ptr.util.PrinterSettingForDMA;
import jp.co.calvanor.jpos180.ptr.util.TransmitInfo;
import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;

public class OutputToPrinterForDMA extends OutputToPrinter{
	private int m_iPrintStation = 2;
	private BasePrinterService m_owner = null;						//Base Printerサービスオブジェクト
	private boolean m_bInit = false;								//初期化中
	private boolean m_bMustSendRotate180 = false;					//180度回転コマンドを送信する必要あり
	private boolean m_bPowerOff = false;							//パワーオフ状態

	/**出力用ID*/           //出力IDは4桁の95進数で送信する
	private int m_iLocalOutputID = 0;

	private int m_iTransmitBaseTime = 1;//ms 1バイトあたりの転送時間
	protected long m_lAddedTransmitTime = 10000;			//転送タイムアウトに足す時間(ms)

	private int m_iTransmitStatus = 0;
	private int m_iPrinttingBaseTime = 20;//ms 1バイトあたりの印字時間
	private long m_lPrinttingTime = m_iPrinttingBaseTime;

	/**転送速度による1byt当たりの時間*/
	private int[] m_BaseTime = { 67, 34, 17, 9, 5, 3, 2, 1, 1, 1, 1, 1 };	// ms per byte at BaudRate index 0..11 (150 to 115200 bps)


	/**
	 * @param owner	Base Printerサービスオブジェクト
	 */
	public void init(BasePrinterService owner){
		m_owner = owner;
		m_bInit = false;
		m_iLocalOutputID = 2;
		if(m_owner.m_iBaudRate > 0 && m_owner.m_iBaudRate <12){
			m_iTransmitBaseTime = m_BaseTime[m_owner.m_iBaudRate];
		}
	}

	/**
	 * 初期化
	 */
	public void initializePrinter(){
		m_bInit = true;
	}

	/**
	 * パワーオフ状態
	 */
	public void setPowerOff(){
		m_bPowerOff = true;
	}

	/**
	 * @return 印字タイムアウト
	 */
	public long getTimeout(){
		return m_lPrinttingTime;
	}

	/**
	 * @param lTime 転送タイムアウトに足す時間
	 */
	public void setAddedTransmitTime(long lTime){
		m_lAddedTransmitTime = lTime;
	}

    /**
     * データの転送を行う
     *
     * @param info 出力情報
     * @param isBlockResponse 応答IDを待つかどうか
     * @param primarykey 未使用
     * @return 出力ID
     * @throws JposException
     */
	public synchronized int output(OutputInfo info, boolean isBlockResponse, int primarykey) throws JposException{
		// フロー制御ありまたはパワーオフ時はエラーをチェック
		if((info.getFlowControl() != 0 || m_owner.m_bPowerOff)){
			int iErrorCode[] = new int[1];
			String sErrorString[] = { new String() };
			int iSOResultCode = m_owner.m_ErrorCheck.checkError(info.getStation(), iErrorCode, sErrorString, 1);

			if(iSOResultCode != JposConst.JPOS_SUCCESS){
				throw JposExceptionEx.getObject(iSOResultCode, iErrorCode[0], sErrorString[0]);
			}
		}
		// ステーション4とそれ以外のステーションとの切り替えは，JPOS_E_ILLEGALで返す
		if(info.getStation() != 0){
			if((m_owner.m_iCurrentStation == 4 && info.getStation() != 4)
					||(m_owner.m_iCurrentStation != 4 && info.getStation() == 4)){
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL);
			}
		}
		ByteArray buffer = new ByteArray();

		// デバイス選択コマンドを先頭に付加
		if(info.getSelectDevice()) {
			buffer.append("\u001b=\u0001");
		}

		// プリンター初期化コマンドの処理
		if(m_bInit && info.getFlowControl() != 0){
			buffer.append(m_owner.m_PrinterSetting.getCurrentSettingCommand(false));
			m_bMustSendRotate180 = true;
		}
		else if(m_bPowerOff){
			m_bMustSendRotate180 = true;
		}

		int station = info.getStation();
		int iStationIndex[] = null;	// 指定ステーション(配列の添え字も意味する）
		TransmitInfo transmitInfo[] = info.getStartTransmitInfo();
		int transmitInfoLength = 0;
		byte data[] = info.getData();
		boolean isHomeChange = false;									// カーソル位置をリセットするか
		int homeStation = 0;											// カーソル位置をリセットするステーションの添え字

		if((station != 0) && (transmitInfo != null)){	// 指定ステーションあり

			boolean isFeed = false;	// 用紙送り済フラグ

			transmitInfoLength = transmitInfo.length;

			// 用紙送りを行う
			if(station == 3){	// レシート兼用ステーション
				iStationIndex = new int[2];
				iStationIndex[0] = m_owner.m_PrinterSetting.getStationIndex(2);
				iStationIndex[1] = m_owner.m_PrinterSetting.getStationIndex(1);

				// バリデーションを排出済にする
				if(m_owner.m_iCurrentStation != 2){	// 現在のステーションがバリデーション以外ならば

					// バリデーションを選択する
					buffer.append(m_owner.m_StationSetting[iStationIndex[0]].m_SetCmd.m_strSelectSheet);
				}
				if(!(m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[0]]).getMustFeed()){

					// バリデーションを行頭に移動
					buffer.append(0x0a);
					if(m_owner.m_iStationType[iStationIndex[0]] == 1){
						buffer.append(m_owner.m_StationSetting[iStationIndex[0]].m_SetCmd.getAlignmentCommand(0));
					}
				}
				// レシートを改行する
				if(!(m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[1]]).getMustFeed()){
					buffer.append(m_owner.m_StationSetting[iStationIndex[1]].m_SetCmd.m_strSelectSheet);
					buffer.append(0x0a);
					if(m_owner.m_iStationType[iStationIndex[1]] == 1){

						// レシートを行頭に移動
						buffer.append(m_owner.m_StationSetting[iStationIndex[1]].m_SetCmd.getAlignmentCommand(0));
					}

                    // バリデーションを選択する
					buffer.append(m_owner.m_StationSetting[iStationIndex[0]].m_SetCmd.m_strSelectSheet);
				}
				isFeed = true;
			}
			else{	// それ以外のタイプ
				iStationIndex = new int[1];
				iStationIndex[0] = m_owner.m_PrinterSetting.getStationIndex(info.getStation());

				if(m_owner.m_iCurrentStation != station){	//現在のステーションでなければ紙送り

                    if(station == 2 && m_owner.m_iCurrentStation == 1){
                        if(!(m_owner.m_PrinterTransInfo.m_TransmitInfo[1]).getMustFeed() && isFeed == false){

                            // 紙送り
                            buffer.append(0x0a);
                            if(m_owner.m_iStationType[1] == 1){
                                buffer.append(m_owner.m_StationSetting[1].m_SetCmd.getAlignmentCommand(0));
                            }
                            isFeed = true;
                            isHomeChange = true;
                            homeStation = 1;
                        }
                    }
                    else if(station == 1 && m_owner.m_iCurrentStation == 2){
                        if(!(m_owner.m_PrinterTransInfo.m_TransmitInfo[0]).getMustFeed() && isFeed == false){
                            // 紙送り
                            buffer.append(0x0a);

                            // 行頭に移動
                            if(m_owner.m_iStationType[0] == 1){
                            	buffer.append(m_owner.m_StationSetting[0].m_SetCmd.getAlignmentCommand(0));
                            }
                            isFeed = true;
                            isHomeChange = true;
                            homeStation = 0;
                        }
                    }

					if(m_owner.m_StationSetting[iStationIndex[0]].m_SetCmd.m_strSelectSheet != null){
						buffer.append(m_owner.m_StationSetting[iStationIndex[0]].m_SetCmd.m_strSelectSheet);
					}
				}
			}

			// 現在の設定がm_PrinterTransInfo内と異なる場合、設定を変える

			for(int i=0; i < transmitInfoLength; i++){
				// 値の取得
				boolean rotateFlag = transmitInfo[i].getRotate180();
				int characterSet = transmitInfo[i].getCharacterSet();
				int font = transmitInfo[i].getFont();
				boolean letterQuality = transmitInfo[i].getLetterQuality();
				int lineSpace = transmitInfo[i].getLineSpace();
				int charHeight = transmitInfo[i].getCharHeight();

				// 改行が必要か？
				if(transmitInfo[i].getMustFeed() && !(m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]]).getMustFeed()){
					if(isFeed == false){
						isFeed = true;

						buffer.append(0x0a);

						// 行頭に移動
						if(m_owner.m_iStationType[iStationIndex[i]] == 1){
							buffer.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getAlignmentCommand(0));
						}
					}
				}

				ByteArray transmitBuffer = new ByteArray();
				if(rotateFlag != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getRotate180() || m_bMustSendRotate180){

					// 回転の変更前に改行する
					if(!(m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]]).getMustFeed()  && isFeed == false){
						isFeed = true;
						buffer.append(0x0a);

						// 行頭に移動
						if(m_owner.m_iStationType[iStationIndex[i]] == 1){
							buffer.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getAlignmentCommand(0));
						}
					}
					if(rotateFlag){	//回転情報
						transmitBuffer.append("\u001b{\u0001");
					}
					else{
						transmitBuffer.append("\u001b{\u0000");
					}
				}

				// 文字セットを変更する
				if(characterSet != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getCharacterSet()){
					transmitBuffer.append(m_owner.m_PrinterSetting.getCharacterSetCommand());
				}

				// フォント
				if(font != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getFont()){
					transmitBuffer.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getFontCommand(font));
				}

				// 印字品位のケースは、2nd Transが指定された場合、1st Trans側に指定値があればそれを
				// 指定値がなければ、現在の設定にするため
				if(i == 1 && m_owner.m_PrinterTransInfo.getSameLetterQuality()){
					if(letterQuality != transmitInfo[0].getLetterQuality()){
						transmitBuffer.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getLetterQualityCommand(letterQuality));
					}
				}
				else{
					if(letterQuality != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getLetterQuality()){
						transmitBuffer.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getLetterQualityCommand(letterQuality));
					}
				}

				if(lineSpace != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getLineSpace()){
					transmitBuffer.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getLineSpaceCommand(lineSpace*m_owner.m_StationSetting[iStationIndex[i]].getVPich()));
				}

				// 印字品位のケースは、2nd Transが指定された場合、1st Trans側に指定値があればそれを
				// 指定値がなければ、現在の設定にするため
				if(i == 1 && m_owner.m_PrinterTransInfo.getSameLetterQuality()){
					if(charHeight != transmitInfo[0].getCharHeight()){
						transmitBuffer.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getCharHeightCommand(charHeight));
					}
				}
				else{
					if(charHeight != m_owner.m_PrinterTransInfo.m_TransmitInfo[iStationIndex[i]].getCharHeight()){
						transmitBuffer.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.getCharHeightCommand(charHeight));
					}
				}

				if(transmitBuffer.getBytes().length != 0){
					// 2nd Transの設定は出力データ内に挿入する
					if(i == 1){	//2番目のTrans
						if(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.m_strChangeSettigSheet != null){
							transmitBuffer.insert(0, m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.m_strChangeSettigSheet);
						}
						ByteArray dataBuffer = new ByteArray(data);
						final ByteArray refBuffer = new ByteArray("\u001bc0\u0001");
						int s = dataBuffer.indexOf(refBuffer);
						if (s != -1) {
							dataBuffer.insert(s, transmitBuffer);
						}
						data = dataBuffer.getBytes();
					}
					else{	//1番目のTrans
						if(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.m_strChangeSettigSheet != null){
							buffer.append(m_owner.m_StationSetting[iStationIndex[i]].m_SetCmd.m_strChangeSettigSheet);
						}
						buffer.append(transmitBuffer.getBytes());
					}
				}
			}
		}
		else if((info.getStartTransmitInfo() != null) && (!m_owner.m_PrinterTransInfo.getMustFeed())){
			buffer.append(0x0a);
		}
		buffer.append(data);	//ユーザの出力データを足す

		// 出力IDを足す
		if(info.getTransmitType() == 2){		// 応答発生の印字
			buffer.append("\u001d(H\u0006\u000000");
			buffer.append(convOutIDtoProID(m_iLocalOutputID));
		}
		else if(info.getTransmitType() == 1){		// GSR機器対応の印字
			buffer.append("\u001dr\u0001");
		}

		long timeout;
		if(m_iTransmitBaseTime < 20 && buffer.getBytes().length>256){
			timeout = 20;
		}
		else{
			timeout = m_iTransmitBaseTime;
		}
		long writeTimeout = timeout * buffer.getBytes().length + m_lAddedTransmitTime;
		m_lPrinttingTime = (long)m_iPrinttingBaseTime * buffer.getBytes().length + 20*1000;  //プラス20秒

		// データ送信
        try{
        	m_owner.m_TransmitResponse.resetGSRFlag();
			m_owner.m_BaseCommPort.writeData(m_owner, buffer.getBytes(), m_iLocalOutputID, info.getFlowControl(), info.getImmediate(), true);

        	if(station == 4){
        		m_owner.m_bPrintingSlip = true;								//印刷中
        	}
        }catch (Exception e) {
			// パワーオフのエラーチェック
			int[] iErrorCode = new int[1];
			final String[] sErrorString = {new String()};
        	int iSOResultCode = m_owner.m_ErrorCheck.checkError(station, iErrorCode, sErrorString, 1);
        	if (iSOResultCode != JposConst.JPOS_SUCCESS) {
        		throw JposExceptionEx.getObject(iSOResultCode, iErrorCode[0], sErrorString[0]);
        	}
        	//想定外エラーは、オフラインとして扱う
        	throw new JposException(JposConst.JPOS_E_ILLEGAL, 1009, "The printer is offline.");
        }

        m_iLocalOutputID ++;

		try{
			// 出力を完了するのを，待つ
			if(!waitFinishTransmit(m_iLocalOutputID - 1, writeTimeout, info.getFlowControl() != 0)){
				try{
					//エラーの設定によって、GSRエラーを有効なするか
					if(info.getTransmitType() == 1 && (m_owner.m_iErrorOption & 1) == 1){
						checkErrorForGSR(station);
					}
					else{
						checkError(station);
					}
				}
				catch(JposException e){
					// DMA転送サイズを元に戻す
					if(m_owner.getPortType() != 0) {
						if((info instanceof OutputInfoForDMA) && (m_owner.m_PrinterSetting instanceof PrinterSettingForDMA)) {
							int originalLength = ((OutputInfoForDMA)info).getDMATransSize();
							((PrinterSettingForDMA)m_owner.m_PrinterSetting).setDMATransSize(originalLength);
						}
					}
					throw e;
				}
			}
			if(info.getTransmitType() == 1){

				// 出力を完了するのを，待つ
				if(!waitGSRResponse(m_iLocalOutputID - 1, m_lPrinttingTime)){
					//エラーの設定によって、GSRエラーを有効なするか
					if((m_owner.m_iErrorOption & 1) == 1){
						checkErrorForGSR(station);
					}
					else{
						checkError(station);
					}
				}
			}
			else if(info.getTransmitType() == 2 && isBlockResponse){
				if(!waitResponseID(m_iLocalOutputID - 1, m_lPrinttingTime)){
					checkError(station);
				}
			}
		}
		catch(JposException e){
			if(info.getTransmitType() != 2){
				m_bMustSendRotate180 = true;
				m_bInit = true;
			}
			throw e;
		}

		if(info.getFlowControl() != 0){
			m_bInit = false;			// 初期化完了

			if((station != 0) && (transmitInfo != null)){
				m_bMustSendRotate180 = false;	//180度回転コマンド不必要
			}
			m_bPowerOff = false;		// パワーオフ状態解除
		}

		// 終了時の設定を保存する
		if((station != 0) && (info.getEndTransmitInfo() != null)){

			for(int i = 0; i < transmitInfoLength; i++){
				((info.getEndTransmitInfo())[i]).setMustFeed(info.getHome());
				m_owner.setTransmitInfo(iStationIndex[i], (info.getEndTransmitInfo())[i]);
			}
		}
		else{
			if(info.getHome()){	//そのままhome
				m_owner.m_PrinterTransInfo.resetCursorPosition();
			}
		}

		if(station != 0){
			if(transmitInfoLength == 1){
				m_owner.m_iCurrentStation = station;
			}
			else{	//レシート兼用ステーションの場合は、レシートに設定
				m_owner.m_iCurrentStation = 1;
			}

			if(isHomeChange){
				m_owner.m_PrinterTransInfo.resetCursorPosition(homeStation);
			}
		}

		if(station == 4){		//印刷中解除
			m_owner.m_bPrintingSlip = false;
		}
		return m_iLocalOutputID - 1;
	}

	/**
	 * 出力IDを4桁の95進数のアスキーに変換する
	 *
	 * @param iOutputNumber 出力ID(10進数)
	 * @return 出力ID(アスキー)
	 */
	private byte[] convOutIDtoProID(int iOutputNumber){
		final byte bOutputID[] = new byte[]{ ' ', ' ', ' ', ' '};
		final int[] n = new int[4];
		n[3] = iOutputNumber % 95;
		n[2] = iOutputNumber / 95 % 95;
		n[1] = iOutputNumber / 9025 % 95;
		n[0] = iOutputNumber / 857375 % 95;
		bOutputID[3] += n[3];
		bOutputID[2] += n[2];
		bOutputID[1] += n[1];
		bOutputID[0] += n[0];
		return bOutputID;
	}

	 /**
	  * 転送完了を待つ.
	  *
	  * @param iOutputID 出力ID
	  * @param lTimeout タイムアウト
	  * @param isNoRetry trueの場合は再待機しない
	  *
	  * @return true:成功, false:タイムアウト
	  */
	 public boolean waitFinishTransmit(int iOutputID, long lTimeout, boolean isNoRetry){
		 m_iTransmitStatus = 0;
		 final int[] iTargetID = { iOutputID };

		 do{
			m_iTransmitStatus = m_owner.m_TransmitResponse.waitFinishTransmit(iTargetID, lTimeout);
		 }while((m_iTransmitStatus != 0 && m_iTransmitStatus != 1) &&
                (!(m_iTransmitStatus == 5 && m_owner.getPortType() == 2)) &&
                (!isNoRetry));

		 if(m_iTransmitStatus == 0){
			 return true;
		 }
		 else{
			 return false;
		 }
	 }

	 /**
	  * GSR応答を待つ.
	  *
	  * @param iOutputID 出力ID
	  * @param lTimeout タイムアウト
	  *
	  * @return true:成功, false:タイムアウト
	  */
	 public boolean waitGSRResponse(int iOutputID, long lTimeout){
		 int iResult = 0;
		 final int[] iTargetID = { iOutputID };

		 if(m_owner.m_TransmitResponse.waitGSRResponse(iTargetID, lTimeout) == 3){
			 return true;
		 }
		 else{
			 return false;
		 }
	 }

	 /**
	  * 応答IDを待つ.
	  *
	  * @param iOutputID 出力ID
	  * @param lTimeout タイムアウト
	  *
	  * @return true:成功, false:タイムアウト
	  */
	 public boolean waitResponseID(final int iOutputID, long lTimeout){
		 int iResult = 0;
		 final int[] iTargetID = { iOutputID };

		 if(m_owner.m_TransmitResponse.waitResponseID(iTargetID, lTimeout) == 3){
			 return true;
		 }
		 else{
			 return false;
		 }
	 }


    /**
     * @param station ステーション
     * @throws JposException
     */
	private void checkError(int station) throws JposException{
		int[] iErrorCode = new int[1];
		// エラー情報を取得する
		final String[] sErrorString = {new String()};
		final int iSOResultCode = m_owner.m_ErrorCheck.checkError(station, iErrorCode, sErrorString, 1);
		if (iSOResultCode != JposConst.JPOS_SUCCESS) {
			if (iSOResultCode == JposConst.JPOS_E_OFFLINE && iErrorCode[0] == 0 && sErrorString[0].indexOf("feeding paper") != -1) {
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL, 1010, "Operation could not be completed within the timeout period.");
			}
	    	throw JposExceptionEx.getObject(iSOResultCode, iErrorCode[0], sErrorString[0]);
		}
		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1010,"Operation could not be completed within the timeout period.");
	}

    /**
     * GSR機器のエラーチェック
     * GSRエラー(5001,5002,5003,5006)以外はタイムアウトとして扱う
     *
     * @param station ステーション
     * @throws JposException
     */
	private void checkErrorForGSR(int station) throws JposException{
		int[] iErrorCode = new int[1];
		// エラー情報を取得する
		final String[] sErrorString = {new String()};
		final int iSOResultCode = m_owner.m_ErrorCheck.checkError(station, iErrorCode, sErrorString, 1);
		if (iSOResultCode != JposConst.JPOS_SUCCESS) {
			if(iErrorCode[0] == 5001
					|| iErrorCode[0] == 5002
					|| iErrorCode[0] == 5003
					|| iErrorCode[0] == 5006){
				throw JposExceptionEx.getObject(iSOResultCode, iErrorCode[0], sErrorString[0]);
			}
			else{
				throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1010,"Operation could not be completed within the timeout period.");
			}
		}
		throw JposExceptionEx.getObject(JposConst.JPOS_E_ILLEGAL,1010,"Operation could not be completed within the timeout period.");
	}
}
