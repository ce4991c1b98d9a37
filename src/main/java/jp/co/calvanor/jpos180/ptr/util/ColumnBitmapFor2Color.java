package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class ColumnBitmapFor2Color implements JposConst, POSPrinterConst {
	private byte m_baData[][] = new byte[0][0];

	private int m_iHeight = 128;

	private boolean m_bQuality = false;

	private int m_iOneLineDots = 64;

	// Constructor
	public ColumnBitmapFor2Color() {
	}

	public byte[][] create(byte baData[][], byte baData2[][], int iBitmapWidth,
			int iColor) throws JposException {
		int iByte = baData[0].length;

		int iHeight = baData.length;

		int iWidth = iByte * 8;

		int iCount = 0;

		int iDot = 0;

		int iSend = 0;

		int iWide_L = iWidth & 0xff;

		byte baWide_L;
		if (iWide_L > 127)
			baWide_L = (byte) (iWide_L - 256);
		else
			baWide_L = (byte) iWide_L;

		int iWide_H = (iWidth & 0xff00) >> 8;

		byte baWide_H;
		if (iWide_H > 127)
			baWide_H = (byte) (iWide_H - 256);
		else
			baWide_H = (byte) iWide_H;

		int iColorCount = 0;

		ByteArray baTemp = new ByteArray();
		if (iColor == 1) {
			baTemp.append(new String("\u001d(L\u0004\u000001\u0033\u0033"));
			m_iHeight = 128;
			m_bQuality = true;

		} else if (iColor == 2) {
			baTemp.append(new String("\u001d(L\u0004\u000001\u0032\u0032"));
			m_iHeight = 64;
			m_bQuality = true;

		} else if (iColor == 3) {
			baTemp.append(new String("\u001d(L\u0004\u000001\u0032\u0032"));
			m_iHeight = 64;
			m_bQuality = false;

		}

		iCount = iHeight / m_iHeight;

		iDot = iHeight % m_iHeight;

		if (iDot == 0)
			m_baData = new byte[iCount][0];
		else
			m_baData = new byte[iCount + 1][0];

		try {
			sendLoop1(iWidth, iCount, baData, baData2, baWide_L, baWide_H);

			if (iDot != 0) {
				ByteArray elementData = new ByteArray();
				elementData.append(sendLoop2(iWidth, iCount, iDot, baData,
						baWide_L, baWide_H, 0));

				if (baData2 != null)
					elementData.append(sendLoop2(iWidth, iCount, iDot, baData2,
							baWide_L, baWide_H, 1));

                elementData.append(new String("\u001d(L\u0002\u000002"));
                m_baData[iCount] = elementData.getBytes();
            }
        } catch (Exception escException) {
            throw new JposException(JPOSERR);
		}

        baTemp.append(m_baData[0]);

        m_baData[0] = baTemp.getBytes();
        return m_baData;
    }

    private void sendLoop1(int iWidth, int iCount, byte baData[][], byte[][] baData2, byte baWide_L, byte baWide_H) {
        int iDot = 0;
        int cr = 0;
        int iByte = m_iHeight / 8;

        /*
         * GS '(' 'L' Pl, Ph, a, fn, m, nL, nH, b //----------------------------------
         * Pl+Ph*256: Number of data bytes in ESC n,a and b a: Vertical unit of
         * dots fn: Command m: Parameter b: graphic data
         */

        int p = iWidth * iByte + 10;

        int p_l = p % 256;

        byte baP_l;
        if (p_l > 127) {
            baP_l = (byte) (p_l - 256);
        } else {
            baP_l = (byte) (p_l);
        }
        int p_h = p / 256;

        byte baP_h;
        if (p_h > 127) {
            baP_h = (byte) (p_h - 256);
        } else {
            baP_h = (byte) (p_h);
        }

        int iMax = 2;
        if (baData2 == null)
            iMax = 1;

        int iLoopW, iLoopH;

        for (int i = 0; i < iCount; i++) {
            byte baSend[] = new byte[0];
            int pos = 0;
            if (baData2 != null && baData2.length != 0) {
                baSend = new byte[(iWidth * iByte + 15) * 2 + 7];
            } else {
                baSend = new byte[iWidth * iByte + 15 + 7];
            }
            for (int z = 0; z < iMax; z++) {
                baSend[pos++] = 0x1D;
                baSend[pos++] = 0x28;
                baSend[pos++] = 0x4C;
                baSend[pos++] = baP_l;
                baSend[pos++] = baP_h;
                baSend[pos++] = 0x30;
                baSend[pos++] = 0x71;
                baSend[pos++] = 0x30;
                if (m_bQuality) {
                    baSend[pos++] = 0x01;
                    baSend[pos++] = 0x01;
                } else {
                    baSend[pos++] = 0x02;
                    baSend[pos++] = 0x02;
                }
                if (z == 0) {
                    baSend[pos++] = 0x31;
                } else {
                    baSend[pos++] = 0x32;
                }
                baSend[pos++] = baWide_L;
                baSend[pos++] = baWide_H;
                baSend[pos++] = (byte) (m_iHeight);
                baSend[pos++] = 0x00;

                for (iLoopW = 0; iLoopW < iWidth; iLoopW++) {
                    int x = iLoopW / 8;

                    int iFlag = 1 << (7 - iLoopW % 8);

                    int iData = 0;

                    for (iLoopH = 0; iLoopH < m_iHeight; iLoopH++) {

                        if (z == 0) {
                            iDot = baData[i * m_iHeight + iLoopH][x]
                                    & iFlag;
                        } else {
                            iDot = baData2[i * m_iHeight + iLoopH][x]
                                    & iFlag;
                        }
                        if (iDot != 0) {
                            iData |= 1 << (7 - iLoopH % 8);
                        }
                        if (iLoopH % 8 == 7) {
                            if (iData > 127) {
                                baSend[pos++] = (byte) (iData - 256);
                            } else {
                                baSend[pos++] = (byte) iData;
                            }
                            iData = 0;

                            if (baSend[pos - 1] == 0x10) {
                                cr = 1;
                            } else if (baSend[pos - 1] == 0x1C) {
                                cr = 2;
                            } else if (cr == 1) // 0x10 + 0x04
                            {
                                if (baSend[pos - 1] == 0x04
                                        || baSend[pos - 1] == 0x05) {
                                    baSend[pos - 1] = 0x06;
                                }
                                if (baSend[pos - 1] == 0x14) {
                                    baSend[pos - 1] = 0x15;
                                }

                                cr = 0;
                            } else if (cr == 2) { // 0x1C + 0x28
                                if (baSend[pos - 1] == 0x28) {
                                    baSend[pos - 1] = 0x20;
                                }

                                cr = 0;
                            }
                        } // end of 'iLoopH % 8 == 7'
                    } // end of 'iLoopH'
                } // end of 'iLoopW'
            } // end of 'for(int z = 0; z < iMax; z++)

            baSend[pos++] = 0x1D;
            baSend[pos++] = 0x28;
            baSend[pos++] = 0x4C;
            baSend[pos++] = 0x02;
            baSend[pos++] = 0x00;
            baSend[pos++] = 0x30;
            baSend[pos++] = 0x02;            

            m_baData[i] = baSend;
        } // end of 'for(int i = 0; i < iCount; i++)'
    }

	private byte[] sendLoop2(int iWidth, int iCount, int iDot, byte[][] baData,
			byte baWide_L, byte baWide_H, int iSheet) {
		/*
		 * GS '(' 'L' Pl Ph a fn m nL nH b //----------------------------------
		 * Pl+Ph*256: Number of data bytes in ESC n,a and b a: Vertical unit of
		 * dots fn: Command m: Parameter b: graphic data
		 */
		byte baSend[] = new byte[iWidth * ((iDot + 7) / 8) + 15];
		int pos = 0;
		int iLoopH = 0;
		int iLoopW = 0;

		int p = iWidth * ((iDot + 7) / 8) + 10;

		int p_l = p % 256;

		byte baP_l;
		if (p_l > 127) {
			baP_l = (byte) (p_l - 256);
		} else {
			baP_l = (byte) (p_l);
		}
		int p_h = p / 256;

		byte baP_h;
		if (p_h > 127) {
			baP_h = (byte) (p_h - 256);
		} else {
			baP_h = (byte) (p_h);
		}

		int x = 0;
		int cr = 0;

		baSend[pos++] = 0x1D;
		baSend[pos++] = 0x28;
		baSend[pos++] = 0x4C;
		baSend[pos++] = baP_l;
		baSend[pos++] = baP_h;
		baSend[pos++] = 0x30;
		baSend[pos++] = 0x71;
		baSend[pos++] = 0x30;
		if (m_bQuality) {
			baSend[pos++] = 0x01;
			baSend[pos++] = 0x01;
		} else {
			baSend[pos++] = 0x02;
			baSend[pos++] = 0x02;
		}
		if (iSheet == 0) {
			baSend[pos++] = 0x31;
		} else {
			baSend[pos++] = 0x32;
		}
		baSend[pos++] = baWide_L;
		baSend[pos++] = baWide_H;
		baSend[pos++] = (byte) (((iDot + 7) / 8) * 8);
		baSend[pos++] = 0x00;

		for (iLoopW = 0; iLoopW < iWidth; iLoopW++) {
			x = iLoopW / 8;
			int iFlag = 1 << (7 - iLoopW % 8);
			int iData = 0;

			for (iLoopH = 0; iLoopH < iDot; iLoopH++) {
				if ((baData[iCount * m_iHeight + iLoopH][x] & iFlag) != 0) {
					iData = iData | (1 << (7 - iLoopH % 8));
				}
				if (iLoopH % 8 == 7 || iLoopH == iDot - 1) {
					if (iData > 127) {
						baSend[pos++] = (byte) (iData - 256);
					} else {
						baSend[pos++] = (byte) (iData);
					}
					iData = 0;
					// 0x10 + 0x04
					if (baSend[pos - 1] == 0x10) {
						cr = 1;
					}
					// 0x1C + 0x28
					else if (baSend[pos - 1] == 0x1C) {
						cr = 2;
					} else if (cr == 1) // 0x10 + 0x04
					{
						if (baSend[pos - 1] == 0x04
								|| baSend[pos - 1] == 0x05) {
							baSend[pos - 1] = 0x06;
						}
						if (baSend[pos - 1] == 0x14) {
							baSend[pos - 1] = 0x15;
						}

						cr = 0;
					} else if (cr == 2) // 0x1C + 0x28
					{
						if (baSend[pos - 1] == 0x28) {
							baSend[pos - 1] = 0x20;
						}

						cr = 0;
					}
				}
			}
		}
		return baSend;
	}
}
