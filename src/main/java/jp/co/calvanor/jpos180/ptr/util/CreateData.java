/*
 * Turns a string of text and "ESC |" escape sequences into printer command bytes for one station.
 * create scans the string one character at a time. It groups printable characters into runs, turns
 * line breaks into \n or \r, and switches 2-byte mode on and off. Each "ESC |" sequence is handed
 * to checkESC, which returns command bytes built by the StationSetting's m_SetCmd. Logo markers
 * are replaced first by checkLogo. Cursor, alignment, the 2-byte flag and the counters live in
 * fields that each create clears, and the getters read them afterwards. setProperties supplies the
 * code page, map mode and cut settings that these steps read.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;
import jp.co.calvanor.jpos180.util.ByteArray2;

import jpos.POSPrinterConst;

/**
 * エスケープシーケンスを実際のデータに変換するためのクラスです。
 */
public class CreateData implements ICreateData, POSPrinterConst
{
	protected boolean m_bNowRotate180 = false;						//180度回転印字の設定
	protected int m_iLineToPaperCut = 0;									//カッタまでの行数
	protected boolean m_bCanCR  = false;									//\rや\nが解釈できるか
	protected int m_iCursor = 0;											//カーソルの位置
	protected int m_iCodePage = 0;										//表示する文字セット
	protected int m_iMapMode = 0;											//印字座標モード

	/**
	 * Set only when a cut (P) or bitmap (B) command arrives while the cursor is at line start and
	 * nothing has been output yet. Each create clears it.
	 */
	protected boolean m_bNeedFeed = false;		//印字開始前の改ページ用

	/**
	 * Rebuilt by each create call. checkESC also appends line breaks and attribute resets to it
	 * directly, so those bytes land ahead of the bytes checkESC returns.
	 */
	protected ByteArray2 m_objNewData;							//新しいデータ
	protected boolean m_bWordChar;							//2バイト文字を印字中
	protected int m_iAlignment = 0;			//印字揃え
	protected StationSetting m_ss = null;						//印字位置ごとの設定
	protected int m_iChars = 0;			//印字した文字数
	protected int m_iLineFeed = 0;		//印刷位置を改行した数
	protected int m_iLinePrint = 0;		//行印刷で印刷位置を改行した数
	protected int m_iPaperCut = 0;		//紙カットをした回数
	protected int m_iStampFire = 0;		//証印を押した回数

	/**
	 * The StationSetting is reset at the start and end of every create, so its state lasts only
	 * within one call.
	 */
	public CreateData( StationSetting ss )
	{
		m_ss = ss;
	}

	/**
	 * データ作成メソッドに印字に関わるプロパティーを設定します。
	 * @param bCanCR 0x0d,0x0aが解釈できるか
	 * @param iLineToPaperCut カット時の印字位置情報
	 * @param bNowRotate180 180度回転印字の可否
	 */
	public void setProperties( int iCodePage, int iMapMode, boolean bCanCR, int iLineToPaperCut, boolean bNowRotate180 )
	{
		// create, setKanjiCommand, check2ByteChar and changeDOTMode read these values. Until this
		// method is called they keep their 0/false defaults.
		m_iCodePage = iCodePage;
		m_iMapMode = iMapMode;
		m_bCanCR = bCanCR;
		m_iLineToPaperCut = iLineToPaperCut;
		m_bNowRotate180 = bNowRotate180;
	}

	/** カーソルを設定します。 */
	public void setCursor( int iCursor )
	{
		m_iCursor = iCursor;
	}

	/** カーソルの位置を取得します。 */
	public int getCursor()
	{
		return m_iCursor;
	}

	/** ページ印字モードの、印字開始前の改ページ用
	 * 現在のカーソル位置からで改ページする必要があるのかを調べます。
	 */
	public boolean getNeedFeed()
	{
		return m_bNeedFeed;
	}

	/**
	 　文字をエスケープシーケンスで印字するためのバイト配列に変換します。
	 * @param strArg 印字する文字列
	 * @param bControlChar 2バイト文字のモード切替コマンドを付加するかどうか
	 * @return 対象文字列の印字データを返します
	 */
    public byte[] create( String strArg, boolean bControlChar )
    {
    	// The per-call counters are cleared here, so the getters report only the latest create
    	// call.
    	m_iChars = 0;
    	m_iLineFeed = 0;
    	m_iLinePrint = 0;
    	// Start index of the pending run of printable characters, or -1 when there is none. The
    	// run is flushed as one substring through setData before any break, mode switch or
    	// command.
    	int iPrintStart = -1;
    	// Stays true until the first printable character. That character then gets a 2-byte start
    	// or end command whatever m_bWordChar holds.
    	boolean bFlg = true;
    	m_iPaperCut = 0;
    	m_iStampFire = 0;

    	// 印字位置ごとの設定を初期化
    	m_ss.reset();

    	int iLen;

    	String strEscSequence;
    	// 2バイト文字モードのフラグを初期化
    	m_bWordChar = false;
    	// 改行要否のフラグを初期化
    	m_bNeedFeed = false;
    	// 位置合わせ設定値を初期化
    	m_iAlignment = 0;
    	// ロゴ印字命令を先にすべてロゴ印字コマンドに変換する
    	strEscSequence = checkLogo(strArg);

    	// The length is taken after logo replacement, because the logo strings can change it.
    	iLen = strEscSequence.length();
    	m_objNewData = new ByteArray2();
    	m_objNewData.m_CodePage = m_iCodePage;
    	for(int i=0; i < iLen; i++)
    	{
    		char c = strEscSequence.charAt(i);
    		// A \n resets the cursor and counts one line feed. A \r right after it is skipped, so
    		// \n\r yields a single break.
    		if (c == '\n')
    		{
    			m_iLineFeed++;
	    		// 直前まで印字するデータが存在した場合
				if(iPrintStart != -1)
				{
					m_objNewData.append(setData(strEscSequence, iPrintStart, i));
					iPrintStart = -1;
				}
    			// \nを印字
				m_objNewData.append(strEscSequence.substring(i,i+1));	//"\n"
				// 印字位置を先頭にする
				m_iCursor = 0;
    			// 次の文字が\rの時は読み飛ばす
    			if(i < iLen - 1 && strEscSequence.charAt(i+1) == '\r')
    				i++;
    		}
    		// \rの場合、m_bCanCRがtrueなら\rを、それ以外は\nに変換して印字
    		else if(c == '\r')
    		{
	    		// 直前のデータを印字する
				if(iPrintStart != -1)
				{
					m_objNewData.append(setData(strEscSequence, iPrintStart, i));
					iPrintStart = -1;
				}
				// カーソル位置を検証
				if(m_iCursor != 0)
				{
					// 次の文字が\nの場合はこちらを印字させる
					if(i < iLen - 1 && strEscSequence.charAt(i+1) == '\n')
					{
						// With the cursor mid-line, \r\n is left to the \n branch so only one
						// break is output. A \r at cursor 0 is dropped entirely.
						continue;
					}
					// 印字位置が先頭ではない場合
					if(m_bCanCR == true)
		    		{
		    			// \rを印字
						m_objNewData.append(strEscSequence.substring(i,i+1));
		    		}
		    		else
		    		{
		    			// \nを印字
						m_objNewData.append(strEscSequence.substring(i,i+1).replace('\r','\n'));
		    			// Counted only when the \r is output as \n; a real \r returns the carriage
		    			// without feeding.
		    			m_iLineFeed++;
		    		}
					// 印字位置を先頭にする
		    		m_iCursor = 0;
				}
    		}
    		// データ値が32以上の文字の場合
    		else if(c > 31)
    		{
	    		// Every printable character adds 1 to both counters, and so does a 2-byte
	    		// character.
	    		m_iChars++;
    			m_iCursor++;

    			//２バイト以上の文字が使用可能
    			if ( check2ByteChar(c) )
    			{
					//２バイトモード開始
    				if ((m_bWordChar == false) || (bFlg == true))
    				{
						// Mode commands are written only when bControlChar is true. Otherwise
						// m_bWordChar stays false and 2-byte characters pass through as plain
						// text.
						if (bControlChar == true)
						{
							//直前のデータを印字する
							if (iPrintStart != -1)
							{
								m_objNewData.append(setData(strEscSequence, iPrintStart, i));
								iPrintStart = -1;
							}
							// The pending run was flushed first, so the mode command sits exactly
							// between the single-byte text and the 2-byte text.
							m_objNewData.append(setKanjiCommand(true));
							m_bWordChar = true;
						}
    				}
    			}
    			else
    			{
    				//２バイトモード終了
    				if ((m_bWordChar == true) || (bFlg == true))
    				{
    					if (bControlChar == true)
    					{
    						//直前のデータを印字する
    						if (iPrintStart != -1)
    						{
    							m_objNewData.append(setData(strEscSequence, iPrintStart, i));
    							iPrintStart = -1;
    						}
    						m_objNewData.append(setKanjiCommand(false));
        					m_bWordChar = false;
    					}
    				}
    			}
    			bFlg = false;

    			// A run is opened only when none is open, so consecutive printable characters
    			// share one substring. For example, "ab" followed by \n becomes a single
    			// setData(s, i-2, i) append.
    			if(iPrintStart == -1)
    			{
    				iPrintStart = i;
    			}
    		}
    		// 制御文字です。
    		else
    		{
				// Only ESC followed by | starts a command. Any other control character is copied
				// as is after the pending text is flushed.
				if (strEscSequence.startsWith("\u001b|", i))
    			{
    				//直前のデータを印字する
    				if(iPrintStart != -1)
    				{
    					m_objNewData.append(setData(strEscSequence, iPrintStart, i));
    					iPrintStart = -1;
    				}
    				int[] returnvalue = new int[1];		//関数の戻り値（処理した文字数）
    				// checkESC starts after "ESC |" and reports the characters it consumed,
    				// counting the |. The loop's own i++ then skips the last one. For "ESC|bC" at
    				// i it returns 3, i moves to C, and the loop steps past it.
    				m_objNewData.append(checkESC(strEscSequence, i+2, returnvalue, bControlChar));
    				i += returnvalue[0];
    			}
    			else
				{
					if (iPrintStart != -1)
					{
						m_objNewData.append(setData(strEscSequence, iPrintStart, i));
						iPrintStart = -1;
					}
    				m_objNewData.append(c);
				}
    			
    		}
    	}
    	// 未印刷データの処理
		if(iPrintStart != -1)
		{
			// Flushes any trailing text after the last break or command.
			m_objNewData.append(setData(strEscSequence, iPrintStart, strEscSequence.length()));
			iPrintStart = -1;
		}
		// Same end-of-line rule as the N command: with a non-default alignment, a partly filled
		// line is closed with \r.
		if (m_iAlignment != 0 && m_iCursor != 0 && m_bCanCR == true)
		{
			// \rを印字
			m_objNewData.append("\r");
			// 印字位置を先頭にする
			m_iCursor = 0;
		}
		//２バイトモード終了
		if ((m_bWordChar == true))
		{
			// Leaves the printer out of 2-byte mode at the end of the data.
			m_objNewData.append(setKanjiCommand(false));
		}
		//文字の印字方法をデフォルトに
		m_objNewData.append(m_ss.m_SetCmd.getCharacterAttributeResetCommand());
		// Every result ends with attribute-reset bytes, and the station settings are reset to
		// match.
		m_ss.reset();

		return m_objNewData.getBytes();
    }

    /**
     * 印字データ内のエスケープシーケンスロゴ印字コマンドをロゴ印字コマンドに変換します。
     * @param strSrc　エスケープシーケンスロゴ印字コマンドを含む文字列
     * @return ロゴ印字コマンドを含む文字列を返します
     */
	protected String checkLogo(String strSrc)
	{
		// 下部ロゴ印字、上部ロゴ印字命令をコマンドに置換
		StringBuffer sbData = new StringBuffer();
		// Each "ESC|tL" marker (4 characters) is replaced by the configured top logo string. For
		// example, "a" + marker + "b" becomes "a" + logo + "b". With no logo configured the
		// markers stay, and checkESC later consumes them without output.
		int index = 0;
		int hogeIndex = 0;
		if (m_ss.m_SetCmd.m_strTopLogo != null && !m_ss.m_SetCmd.m_strTopLogo.equals(""))
		{
			//上部ロゴを印字
			while (index != -1)
			{
				hogeIndex = index;
				index = strSrc.indexOf("\u001b|tL", index);
				if (index == -1)
				{
					sbData.append(strSrc.substring(hogeIndex));
				}
				else
				{
					sbData.append(strSrc.substring(hogeIndex, index) + m_ss.m_SetCmd.m_strTopLogo);
					hogeIndex = index + 4;
					index += 4;
				}
				// When a marker ends the string, index equals the length and the loop stops; the
				// empty tail has nothing to append.
				if (index >= strSrc.length())
				{
					break;
				}
			}
		}
		else
		{
			sbData.append(strSrc);
		}
		if (m_ss.m_SetCmd.m_strBottomLogo != null && !m_ss.m_SetCmd.m_strBottomLogo.equals(""))
		{
			//下部ロゴを印字
			String strTmp = sbData.toString();
			sbData = new StringBuffer();
			index = 0;
			hogeIndex = 0;
			while (index != -1)
			{
				hogeIndex = index;
				index = strTmp.indexOf("\u001b|bL", index);
				if (index == -1)
				{
					sbData.append(strTmp.substring(hogeIndex));
				}
				else
				{
					sbData.append(strTmp.substring(hogeIndex, index) + m_ss.m_SetCmd.m_strBottomLogo);
					hogeIndex = index + 4;
					index += 4;
				}
				if (index >= strTmp.length())
				{
					break;
				}
			}
		}
		return sbData.toString();
	}

    /**
     *指定範囲の文字列を取り出すメソッド。範囲が不正な場合は空文字列を返します。
     *@param strSrc 取り出したい文字が含まれている文字列
     *@param iStart 開始位置
     *@param iEnd　終了位置
     *@return strRet 処理後の文字列
     */
	protected String setData( String strSrc, int iStart, int iEnd )
	{
		// An out-of-range pair of indices is swallowed and yields an empty string, so a bad range
		// simply outputs nothing.
		String strRet = "";

		try {
			strRet = strSrc.substring(iStart, iEnd);
		} catch (Exception e) {
		}
		return strRet;
	}

    /**
     * 漢字モードを開始・終了するコマンドを作成します。
     * @param bStart	モード開始の指定
     * @return strRet データ
     */
    protected String setKanjiCommand( boolean bStart )
    {
		String strRet = new String("");
		if (bStart == true)
		{
			// Code page 6 gets its own start sequence. When ending, it also emits an extra command
			// ahead of the common end sequence.
			if (m_iCodePage == 0x6)
			{
				strRet = "\u001cC\001";
			}
			else
			{
				strRet = "\u001c&";
			}
		}
		else
		{
			if (m_iCodePage == 0x6)
			{
				strRet = "\u001cC\000";
			}
			strRet += "\u001c.";
		}
		return strRet;
	}

	/**
	 * エスケープシーケンスを実際の印字データに変換するします。エスケープシーケンスで設定した
	 * データ(印字位置等)は、システムが保持している印字位置に反映します。
	 * @param strSrc 変換対象のデータ
	 * @param iPos 変換対象の開始位置
	 * @param returnvalue 実際に施した処理の文字数
	 * @param bControlChar 2バイト文字のモード切替コマンドを付加するかどうか
	 * @return 変換したデータを返します。
	 */
    protected byte[] checkESC( String strSrc, int iPos, int[] returnvalue, boolean bControlChar )
    {
		ByteArray baData = new ByteArray();

		// Starts at 1 to count the | that create already matched. Each branch adds the length of
		// its command letters, and the number parser adds the digits.
		int iEscCnt = 1;		//処理した文字数（|の分を含む）
		int iNumCnt = 0;		//指定された数値
		boolean bNumber = false;	//数値が指定された場合にTrue
		int iSPos = iPos;		//数値の開始位置
		boolean bif = true;		//処理されなかった場合にTrue

		if( iSPos <= strSrc.length() - 1)
		{

			// A leading run of digits is the numeric argument. Digits are added while the value
			// still parses as an int, so on overflow the last fitting value is kept and the rest
			// are not consumed. For example, "ESC|12lF" has two digits, so iEscCnt becomes 3 and
			// iPos moves to l.
			if( '0' <=  strSrc.charAt(iSPos) && strSrc.charAt(iSPos) <= '9')
			{
			    try
			    {
					String strTmp;
					StringBuffer sbNumber = new StringBuffer();
					// 数値を数字部分を終わりまで取り出す
					int iNumEnd = iSPos;		//数値の終了位置
					while (iNumEnd < strSrc.length())
					{
						strTmp = strSrc.substring(iNumEnd, iNumEnd+1);
						if ('0' <= strTmp.charAt(0) && strTmp.charAt(0) <= '9')
						{
							sbNumber.append(strTmp);
							try
							{
								iNumCnt = Integer.parseInt(sbNumber.toString());
							}
							catch (NumberFormatException e)
							{
								break;
							}
						}
						else
						{
							break;
						}
						iNumEnd++;
					}
					iEscCnt += iNumEnd - iSPos;
					iPos = iNumEnd;
					bNumber = true;
			    }
			    catch (Throwable ex)
			    {
					// If anything throws, only the | is consumed and nothing is output.
					returnvalue[0] = 1;
					return baData.getBytes();
			    }
			}
			// ロゴ印字命令関連(tL,bL,sL)
			else if(strSrc.startsWith("tL",iPos))			// tL
			{
				// This chain of commands is recognised only without a numeric prefix. A number
				// leaves bif true, so only the second chain below is tried.
				bif = false;
				// tL and bL markers that checkLogo left in place (no logo configured) are consumed
				// with no output.
				iEscCnt += 2;
			}
			else if(strSrc.startsWith("bL",iPos))			// bL
			{
				bif = false;
				iEscCnt += 2;
			}
			else if(strSrc.startsWith("sL",iPos))			// sL
			{
				bif = false;
				iEscCnt += 2;
				// 証印コマンドを印字
				baData.append(m_ss.m_SetCmd.getStampCommand());
				if (m_ss.m_SetCmd.getStampCommand() != null)
				{
					// The stamp counter rises only when a stamp command exists.
					m_iStampFire++;
				}
			}
			//文字属性関連(bC,iC,rvC,tbC,tpC)
			else if(strSrc.startsWith("bC",iPos))			// bC
			{
				bif = false;
				iEscCnt += 2;
				//太文字のコマンドを印字
				baData.append(m_ss.m_SetCmd.getBoldCommand(true));
			}

			else if(strSrc.startsWith("iC",iPos))			// iC
			{
				bif = false;
				iEscCnt += 2;
				//斜体のコマンドを印字
				baData.append(m_ss.m_SetCmd.getItalicCommand(true));
			}
			else if(strSrc.startsWith("rvC",iPos))			// rvC
			{
				bif = false;
				iEscCnt += 3;
				//反転のコマンドを印字
				baData.append(m_ss.m_SetCmd.getReverseCommand(true));
			}
			else if(strSrc.startsWith("tbC",iPos))			// tbC
			{
				// tbC and tpC are consumed without output.
				bif = false;
				iEscCnt += 3;
			}
			else if(strSrc.startsWith("tpC",iPos)) 		 // tpC
			{
				bif = false;
				iEscCnt += 3;
			}
			//縦横の位置合わせ関連(cA,rA)
			else if(strSrc.startsWith("cA",iPos))			// cA
			{
				bif = false;
				iEscCnt += 2;
				// 位置合わせコマンドを変換

				// 印字中の場合、場合によっては改行する
				if(m_iCursor != 0 && m_bCanCR == true)
				{
					// The \r goes straight into the main buffer, so it precedes the alignment
					// bytes that this call returns.
					m_objNewData.append("\r");
					m_iCursor = 0;
				}

				//位置合わせ設定：中央揃えコマンドを印字
				baData.append(m_ss.m_SetCmd.getAlignmentCommand(1));
				//位置合わせ値を記憶
				m_iAlignment = 1;	// 中央揃え
			}
			else if(strSrc.startsWith("rA",iPos))		// rA （印字位置を右揃え）
			{
				bif = false;
				iEscCnt += 2;
				// 位置合わせコマンドを変換

				// 印字中の場合、場合によっては改行する
				if(m_iCursor != 0 && m_bCanCR == true)
				{
					m_objNewData.append("\r");
					m_iCursor = 0;
				}

				//位置合わせ設定：右揃えコマンドを印字
				baData.append(m_ss.m_SetCmd.getAlignmentCommand(2));
				//位置合わせ値を記憶
				m_iAlignment = 2;	// 右揃え
			}
			// 改行命令
			else if(strSrc.startsWith("N",iPos)) 			// N (改行)
			{
				bif = false;
				iEscCnt++;

				// 位置合わせ設定値がデフォルト値以外で
				// 現在の状態が未処理の場合とき、場合によっては改行コマンドを印字
				if (m_iAlignment != 0 && m_iCursor != 0 && m_bCanCR == true)
				{
					// \rを印字
					m_objNewData.append("\r");
					// 印字位置を改行して先頭にする
					m_iCursor = 0;
				}

				// After ending an aligned line, N resets character attributes, station settings
				// and alignment back to 0.
				m_objNewData.append(m_ss.m_SetCmd.getCharacterAttributeResetCommand());
				m_ss.reset();
				m_iAlignment = 0;
			}
		}

		// Reached for numeric-prefixed commands and for anything the first chain did not match.
		if(bif == true)
		{
			if( strSrc.startsWith("P",iPos)) 		// P (カット)
			{
				// 数値部分を変換
				if( bNumber == false || iNumCnt > 100)
				{
					// A missing count or one above 100 becomes 100. For example, ESC|P and
					// ESC|150P both pass 100 to the cutter command.
					iNumCnt = 100;
				}
				// Pの取り込み
				iEscCnt++;

				// A cut is made only when a cutter command exists and the station is 0x2.
				// Otherwise P is consumed silently.
				if(m_ss.m_SetCmd.m_strCutter != null && m_ss.getStation() == 0x2)
				{
					m_iPaperCut++;
					// 改行が必要な場合
					if(m_iCursor != 0)
					{
						// 改行を印字
						m_objNewData.append("\r");
					}
					else if(m_objNewData.length() == 0)
					{
						// まだ印字していないため改行が必要
						m_bNeedFeed = true;
					}

					// 指定のNに従いカット処理
					baData.append(m_ss.m_SetCmd.getCutterCommand(iNumCnt));
					// 印字位置が先頭なので、改行処理は必要なし
					m_iCursor = 0;
				}
			}
			else if( strSrc.startsWith("fP",iPos)) 		// fP (カット)
			{
				// 数値部分を変換
				if(bNumber == false || iNumCnt > 100)
					iNumCnt = 100;
				// fPの取り込み
				iEscCnt += 2;

				// fP needs station 0x2 but does not check for a cutter command.
				if(m_ss.getStation() == 0x2)
				{
					m_iPaperCut++;
					// fP（指定カット）の場合
					int iLineFeed = m_iLineToPaperCut;

					// The feed before the cut is m_iLineToPaperCut lines times the vertical pitch.
					// It is split into one line and then the rest, so 3 gives feeds of 1 and 2
					// lines. At 1 or less it is a single feed of that many lines.
					if(m_iLineToPaperCut > 1)
					{
						iLineFeed--;
						// 1行分の紙送りを印字
						baData.append(m_ss.m_SetCmd.getUnitFeedCommand(1 * m_ss.getVPich()));
					}
					// カット位置まで紙送りを印字
					baData.append(m_ss.m_SetCmd.getUnitFeedCommand(iLineFeed * m_ss.getVPich()));
					// 指定のNに従いカット処理のコマンドを印字
					baData.append(m_ss.m_SetCmd.getCutterCommand(iNumCnt));
				}
			}
			else if( strSrc.startsWith("sP",iPos)) 		// sP (証印後カット)
			{
				// 数値部分を変換
				if(bNumber == false || iNumCnt > 100)
					iNumCnt = 100;
				iEscCnt += 2;

				// sP depends only on a configured stamp string. It feeds fully, cuts, then stamps,
				// counting one cut and one stamp.
				if(m_ss.m_SetCmd.m_strStamp != null)
				{
					m_iPaperCut++;
					// カット位置まで紙送りを印字
					baData.append(m_ss.m_SetCmd.getUnitFeedCommand(m_iLineToPaperCut * m_ss.getVPich()));
					// 指定のNに従いカット処理のコマンドを印字
					baData.append(m_ss.m_SetCmd.getCutterCommand(iNumCnt));

					// 証印コマンドを印字
					baData.append(m_ss.m_SetCmd.getStampCommand());
					m_iStampFire++;
				}
			}
			else if(strSrc.startsWith("B",iPos)) 			// B（セーブビットマップ印字）
			{
				// 数値部分を変換
				if(iNumCnt < 1||iNumCnt > m_ss.m_SetCmd.m_iTempBmpInfoNum)
				{
					// The number is a 1-based slot in m_BitmapInfo and must lie in
					// 1..m_iTempBmpInfoNum. Without a number it is 0, so it is rejected and only
					// the | is consumed.
					returnvalue[0] = 1;
					return baData.getBytes();
				}
				iEscCnt++;

				iNumCnt--;
				if(m_ss.m_SetCmd.m_BitmapInfo[iNumCnt] != null)
				{
					//一時使用ビットマップ
					int bimapType = m_ss.m_SetCmd.m_BitmapInfo[iNumCnt].m_iBitmapType;

					// A type with both low bits set is treated as type 2 for the capability
					// checks.
					if ( (bimapType & 3) == 3 )
						bimapType = 2;


					// The bitmap is printed only if its type matches the capability mask for the
					// current rotation state. An empty slot or an unsupported type consumes the
					// command with no output.
					if(((bimapType & m_ss.m_SetCmd.m_iCapBitmap) != 0 && !m_bNowRotate180) ||
					   ((bimapType & m_ss.m_SetCmd.m_iCapRotate180Bitmap) != 0 && m_bNowRotate180))
					{
						// A line in progress is ended with \n in the main buffer. At the very
						// start of output, m_bNeedFeed is set instead.
						if(m_iCursor != 0)
							m_objNewData.append("\n");
						else if(m_objNewData.length() == 0)
						{
							// まだ印字していないため先頭なので改行が必要
							m_bNeedFeed = true;
						}

						// 左揃えをセット
						baData.append(m_ss.m_SetCmd.getAlignmentCommand(0));

						//ビットマップコマンドの調整
						if( m_bNowRotate180          &&
							bimapType != 128         &&
							bimapType != 256         &&
							bimapType != 16777728    &&
							bimapType != 16778240    &&
							m_ss.m_SetCmd.m_BitmapInfo[iNumCnt].m_baPrintDataForRotate180 != null)
						{
							// 紙送りを印字
							baData.append(m_ss.m_SetCmd.getUnitFeedCommand(1 * m_ss.getVPich()));
							// 倒立印字を解除して180度回転用のデータを印字し、倒立印字を再設定
							baData.append("\u001b{\000");
							baData.append(m_ss.m_SetCmd.m_BitmapInfo[iNumCnt].m_baPrintDataForRotate180);
							baData.append("\u001b{\001");
							baData.append(m_ss.m_SetCmd.getUnitFeedCommand(1 * m_ss.getVPich()));
						}
						else
							baData.append(m_ss.m_SetCmd.m_BitmapInfo[iNumCnt].m_baPrintData);

						int[] iX={0},iY={0};
						int iWidth = m_ss.m_SetCmd.m_BitmapInfo[iNumCnt].m_iWidth;
						int iHeight = m_ss.m_SetCmd.m_BitmapInfo[iNumCnt].m_iHeight;

						m_ss.getFontSize(0,iX,iY,null);

						// The counters are estimated from the area over one character cell. For
						// example, a 200x48 bitmap with a 12x24 font adds 9600/288 = 33 chars and
						// 48/24 = 2 lines. A zero font size skips the division.
						if(iX[0]*iY[0] > 0)
							m_iChars += (iWidth*iHeight)/(iX[0]*iY[0]);
						if(iY[0] > 0)
						{
							m_iLineFeed += (iHeight)/iY[0];
							m_iLinePrint += (iHeight)/iY[0];
						}

						m_iCursor = 0;		//印字位置を先頭に

						// 位置調整を再印字
						baData.append(m_ss.m_SetCmd.getAlignmentCommand(m_iAlignment));
					}
				}
			}
			else if( strSrc.startsWith("lF",iPos)) 		// lF (改行)
			{
				// 数値部分を変換
				if(bNumber == false)
				{
					// Without a number, one line is fed; counts above 10000 become 9999.
					iNumCnt = 1;
				}
				if(iNumCnt>10000)
				{
					iNumCnt =9999;
				}
				iEscCnt += 2;

				baData.append(m_ss.m_SetCmd.getLineFeedCommand(iNumCnt));

				// The line count is added only when a line-feed command string is configured.
				if(m_ss.m_SetCmd.m_strLineFeed!=null)
					m_iLineFeed += iNumCnt;
				m_iCursor = 0;		//印字位置を先頭に
			}
			else if( strSrc.startsWith("uF",iPos)) 	// uF (紙送り)

			{
				// 数値部分を変換
				if(bNumber == false)
				{
					iNumCnt = 1;
				}
				if(iNumCnt>10000)
				{
					iNumCnt =9999;
				}
				iEscCnt += 2;

				// uF's count is in map-mode units. It is converted to dots here and then
				// multiplied by the vertical pitch.
				iNumCnt = changeDOTMode(iNumCnt);
				baData.append(m_ss.m_SetCmd.getUnitFeedCommand(iNumCnt*m_ss.getVPich()));
				m_iCursor = 0;		//印字位置を先頭に
			}
			else if( strSrc.startsWith("rF",iPos)) 	// rF (逆紙送り)

			{
				// 数値部分を変換
				if(bNumber == false)
				{
					iNumCnt = 1;
				}
				iEscCnt += 2;

				baData.append(m_ss.m_SetCmd.getReverseFeedCommand(iNumCnt));
				m_iCursor = 0;		//印字位置を先頭に
			}
			else if( strSrc.startsWith("E",iPos)) 		// E (制御文字以降をそのまま印字)
			{
				// 数値部分を変換
				if(bNumber == false)
					iNumCnt = 1;
				else if(iNumCnt > 999)
	            	iNumCnt = 999;

				// 文字列の文字数を超えている場合、文字列の文字数を数値とする
				if (strSrc.length() <= iPos + iNumCnt)
				{
					// The count is cut down to the characters that follow E. For example,
					// "ESC|5Eab" at the end of the string has length 6 and iPos 3, so the count is
					// 6-1-3 = 2.
					iNumCnt = (strSrc.length() - 1) - iPos;
				}
				// The consumed length covers E plus the raw characters, so create does not parse
				// them again as text.
				iEscCnt += iNumCnt + 1;	//(指定した文字数 + Eの分)分

				if(iNumCnt > 0)
				{
					// Eの後に指定した文字数分の文字列を印字
					byte[] bytes;
					try {
						// The raw characters are encoded with the code page's charset, falling
						// back to the platform default if that fails.
						bytes = strSrc.substring(iPos+1, iPos+1+iNumCnt).getBytes(ByteArray2.getCodePageString(m_iCodePage));
					} catch (Exception e) {
						bytes = strSrc.substring(iPos+1, iPos+1+iNumCnt).getBytes();
					}
					baData.append(bytes);
				}
			}
			// 特殊文字関連
			// 登録文字印字コマンド、キャラクタフォントタイプの設定
			else if( strSrc.startsWith("fT",iPos)) 		// fT
			{
				// 数値部分を変換
				if(bNumber == false)
				{
					// fT needs a number; without one, only the | is consumed.
					returnvalue[0] = 1;
					return baData.getBytes();
				}
				iEscCnt += 2;
				baData.append(m_ss.m_SetCmd.getFontTypeCommand(iNumCnt));
			}
			// 文字属性関連 (uC,rC,sC,C,hC,vC,fC)
			else if( strSrc.startsWith("uC",iPos)) 		// uC
			{
				// 数値部分を変換
				if(bNumber == false)
				{
					iNumCnt = 1;
				}
				iEscCnt += 2;

				baData.append(m_ss.m_SetCmd.getUnderLineCommand(iNumCnt));
			}
			else if( strSrc.startsWith("rC",iPos)) 		// rC
			{
				// 数値部分を変換
				if(bNumber == false)
				{
					// rC defaults to 2. A value of 2 selects getColorCommand(true), 1 selects
					// getColorCommand(false), and any other number outputs nothing.
					iNumCnt = 2;
				}

				iEscCnt += 2;
				// 文字反転設定コマンドを印字
				if(iNumCnt == 0x02)
				{
					baData.append(m_ss.m_SetCmd.getColorCommand(true));
				}
				else if(iNumCnt == 0x01)
				{
					baData.append(m_ss.m_SetCmd.getColorCommand(false));
				}
			}
			else if( strSrc.startsWith("sC",iPos)) 		// sC
			{
				iEscCnt += 2;

				// 何もしません
			}
			else if( strSrc.startsWith("C",iPos)) 			// C
			{
				iEscCnt += 1;
				int iWidth = 1;
				int iHeight = 1;
				// C takes 1 to 4: 2 doubles the width, 3 the height, 4 both. Any other value,
				// including a missing number (0), consumes only the |.
				switch (iNumCnt) {
				case 1:
					break;
				case 2:
					iWidth = 2;
					break;
				case 3:
					iHeight = 2;
					break;
				case 4:
					iWidth = 2;
					iHeight = 2;
					break;
				default:
					returnvalue[0] = 1;
					return baData.getBytes();
				}
				baData.append(m_ss.m_SetCmd.getFontSizeCommand(iWidth, iHeight));

			}
			else if( strSrc.startsWith("hC",iPos)) 		// hC
			{
				// 数値部分を変換
				if(bNumber == false)
				{
					iNumCnt = 1;
				}

				// -1 is passed for the axis that hC does not set.
				iEscCnt += 2;

				// 横倍角コマンドを印字
				baData.append(m_ss.m_SetCmd.getFontSizeCommand(iNumCnt,-1));
			}
			else if( strSrc.startsWith("vC",iPos)) 	// vC
			{
				// 数値部分を変換
				if(bNumber == false)
				{
					iNumCnt = 1;
				}

				iEscCnt += 2;

				// 縦倍角コマンドを印字
				baData.append(m_ss.m_SetCmd.getFontSizeCommand(-1,iNumCnt));
			}
			else if( strSrc.startsWith("fC",iPos)) 	// fC
			{
				iEscCnt += 2;

				// 何もしません
			}
		}

		// The caller adds this count to its own index; see create.
		returnvalue[0] = iEscCnt;
		return baData.getBytes();
    }

	/**
	 * 印字座標モードに応じて単位を変換してドット数を返します。
	 * @param iArg 印字座標モードの単位での値
	 * @return ドット数
	 */
	protected int changeDOTMode( int iArg )
	{
		int iDiv = 0;

		int iRetData = iArg;
		int iPick = m_ss.getVDPI();

		// The divisor is units per inch, and the result rounds up. Mode 1 uses the DPI itself, so
		// dots pass through unchanged. In mode 4 at 200 DPI, 1000 gives (200000+2539)/2540 = 79
		// dots.
		switch(m_iMapMode)
		{
		case 1:		// ドット
			iDiv = iPick;
			break;
		case 2:		// 1/1440インチ
			iDiv = 1440;
			break;
		case 3:		// 1/1000インチ
			iDiv = 1000;
			break;
		case 4:		// 1/100ミリ
			iDiv = 2540;
			break;
		default:
			break;
		}

		// The argument is capped at MAX_VALUE/DPI so that iArg*iPick stays within int range. The
		// result is capped at the same bound.
		int iDiv2 = Integer.MAX_VALUE/iPick;
		if(iArg > iDiv2)
			iArg = iDiv2;

		// (iArg * iPick + (iDiv-1)) / iDiv で、小数点以下を加算してから切り捨て
		iRetData = (iArg * iPick +(iDiv - 1))/iDiv;

		if(iRetData >= iDiv2)
			iRetData = iDiv2;

		return iRetData;

	}


	 /**
     * 現在の文字セットで２バイトの文字コードが使用可能かを調べます。
     * @return ２バイトの文字コードが使用可能かどうか
     */
    protected boolean check2ByteChar(char c)
    {
    	// 変数を定義
		boolean bCheck = false;

		// Only code pages 6, 7, 8 and 14 can report true. The character is encoded in that page's
		// charset: pages 6 to 8 need exactly 2 bytes, while 14 accepts 2 or more. An encoding
		// failure gives false.
		switch( m_iCodePage )
		{
		case 6:
		case 7:
		case 8:
			// 1文字を比較
			try
			{
				char[] bytes = new char[1];
				bytes[0] = c;
				// 指定した文字セットへ変換
				String str = new String(bytes);
				byte[] tmp = str.getBytes(ByteArray2.getCodePageString(m_iCodePage));
				if(tmp.length == 2){
					// ２バイトで印字可能
					bCheck = true;
				}
			}
			catch (Exception ex)
			{
			}
			break;
		case 14:
			// 1文字を比較
			try
			{
				char[] bytes = new char[1];
				bytes[0] = c;
				// 指定した文字セットへ変換
				String str = new String(bytes);
				byte[] tmp = str.getBytes(ByteArray2.getCodePageString(m_iCodePage));
				if(tmp.length >= 2){
					// ２バイト以上で印字可能
					bCheck = true;
				}
			}
			catch (Exception ex)
			{
			}
			break;
		default:
			break;
		}
		return bCheck;
    }

	/**
	 * 印字される文字数を返します。
	 * @return 印字される文字数を返します。
	 */
	public int getChars() {
		return m_iChars;
	}

	/**
	 * 印字位置を進めるための改行コマンドの数を返します。
	 * @return 印字位置を進めるための改行コマンドの数を返します。
	 */
	public int getLineFeed() {
		// Adds up \n, each \r turned into \n, lF lines when configured, and bitmap heights.
		return m_iLineFeed;
	}

	/**
	 * 紙カットのコマンド数を返します。
	 * @return 紙カットのコマンド数を返します
	 */
	public int getPaperCut() {
		// Counted for each P, fP or sP whose station or command condition held.
		return m_iPaperCut;
	}

	/**
	 * 証印のコマンド数を返します。
	 * @return 証印のコマンド数を返します。
	 */
	public int getStampFire() {
		// Counted by sL when a stamp command exists and by each sP that stamped.
		return m_iStampFire;
	}

	/**
	 * 印字位置を進めるための行印字の改行コマンドの数を返します。
	 * @return 印字位置を進めるための行印字の改行コマンドの数を返します。
	 */
	public int getLinePrint() {
		// Only bitmap printing (B) adds to this count.
		return m_iLinePrint;
	}

}
