/*
 * Parses scanner packets. checkDataType sorts a packet by its leading bytes into 100
 * (unrecognised), 101, 102 or 103. Each check*Block method then reads bit 0 of byte 2: if set, the
 * frame continues, the method returns 1 and m_iResult is -1; if clear, the frame is final, it
 * returns 2 and m_iResult is 1. checkFileInfoBlock returns 3 for errors, and checkImageDataBlock
 * collects payload bytes in m_bosImageData. The result fields and the stream are inherited from
 * DataInfoBase and shared across calls.
 */
package jp.co.calvanor.jpos180.cscan;

public class BinaryDataInfo extends DataInfoBase {

    BinaryDataInfo() {
        super();
    }

    // ファイル情報ブロックのチェック
    // 戻り値 1:フレーム(途中) 2:フレーム(終了) 3:エラー
    protected int checkFileInfoBlock(byte[] byData) {
        // byData must hold at least three bytes, or reading byData[2] throws
        // ArrayIndexOutOfBoundsException.
        int iRet;

        // フレーム(途中)01
        if (1 == (byData[2] & 0x01)) {
            iRet = 1;
        } else {
            // フレーム（終了）
            iRet = 2;
        }
        // The loop leaves i at the first 0x1F, or at byData.length if there is none; the increment
        // then points one past it.
        int i = 0;
        for (i = 0; i < byData.length; i++) {
            // byDataの中から1Fが見つからなければエラー
            if (byData[i] == 0x1F)
                break;
        }
        i++;

        // If nothing follows the 0x1F, the method fails. For example, {0x53,0x20,0x43,0x1F} gives
        // i = 4 after the increment, which equals the length, so m_iResult becomes 101 and 3 is
        // returned.
        if (byData.length <= i) {
            m_iResult = 101;
            iRet = 3;
            return iRet;
        }
        // 1Fの次のバイトのbit5が立っていればファイルのエラー
        boolean bFileInfoError = false;
        // m_iResultEx is reset on every call, so only the codes '`' and 'a' leave it nonzero.
        m_iResultEx = 0;
        // Bit 5 of the byte after 0x1F flags a file error, and the next byte picks the code. When
        // that byte is absent, 0 is used and no case matches. The codes '`' and 'a' set only
        // m_iResultEx and leave m_iResult as it was.
        if ((byData[i] & 0x20) == 0x20) {
            bFileInfoError = true;
            switch (byData.length > i + 1 ? byData[i + 1] : 0) {
            case 'A':
                m_iResult = 102;
                break;
            case 'D':
                m_iResult = 104;
                break;
            case 'F':
                m_iResult = 106;
                break;
            case 'G':
                m_iResult = 107;
                break;
            case 'H':
                m_iResult = 105;
                break;
            case '`':
                m_iResultEx = 109;
                break;
            case 'a':
                m_iResultEx = 110;
                break;
            }
        }

        // A continuing frame overwrites any error code with -1 and returns 1, so a file error is
        // reported only on the final frame, which returns 3.
        if (1 == iRet) {
            // フレーム(途中)
            m_iResult = -1;
        } else {
            // フレーム(終了)
            if (bFileInfoError) {
                iRet = 3;
            } else {
                m_iResult = 1;
            }
        }
        return iRet;
    }

    // サイズ情報ブロックのチェック
    protected int checkSizeInfoBlock(byte[] byData) {
        // Only the frame bit is checked; the size payload itself is not read.
        int iRet;
        // フレーム(途中)01
        if (1 == (byData[2] & 0x01)) {
            iRet = 1;
        } else {
            // フレーム（終了）
            iRet = 2;
        }

        // フレーム(途中)
        if (1 == iRet) {
            m_iResult = -1;
        } else// フレーム(終了)
        {
            m_iResult = 1;
        }
        return iRet;
    }

    // イメージ・データ・ブロックのチェック
    protected int checkImageDataBlock(byte[] byData) {
        // The image payload is appended on every frame, continuing or final, so m_bosImageData
        // collects all the frames' data in arrival order.
        int iLen = byData.length;
        int iRet;
        // フレーム(途中)01
        if (1 == (byData[2] & 0x01)) {
            iRet = 1;
        } else {
            // フレーム（終了）
            iRet = 2;
        }
        // 最初の5byteはヘッダなので実データはbyData[5]から
        m_bosImageData.write(byData, 5, iLen - 5);

        // フレーム(途中)
        if (1 == iRet) {
            m_iResult = -1;
        } else// フレーム(終了)
        {
            m_iResult = 1;
        }
        return iRet;

    }

    // 渡されたパケットの種類を返します。
    // byData パケット
    protected int checkDataType(byte[] byData) {
        // 100 is the default, meaning unrecognised, and is returned if no case below changes it.
        int iRet = 100;
        // byDataの大きさ
        int iLen = byData.length;
        // 3Byteないときはエラー
        if (iLen < 3) {
            m_iResult = 101;
            iRet = 100;
            return iRet;
        }
        // 1byte目が0x53でないときはエラー
        if (0x53 != byData[0]) {
            m_iResult = 101;
            iRet = 100;
            return iRet;
        }

        // Byte 1 must be 0x20; byte 2 then selects the packet kind.
        switch (byData[1]) {
        case 0x20:
            switch (byData[2]) {
            case 0x42:
                iRet = 101;
                break;
            case 0x43:
                // A 0x43 packet needs at least nine bytes, and its byte 5 decides the kind. For
                // example, {0x53,0x20,0x43,x,x,'S',x,x,x} returns 102. A shorter packet, or any
                // other byte 5, returns 100 and leaves m_iResult untouched.
                if (iLen < 9) {
                    break;
                }

                // byData[5]で種類を判定
                if (byData[5] == 'F') {
                    iRet = 101;
                } else if (byData[5] == 'S') {
                    iRet = 102;
                }
                break;
            case 0x40:
            case 0x41:
                iRet = 103;
                break;
            // An unknown byte 2 sets m_iResult to 101 but still returns 100.
            default:
                m_iResult = 101;
                break;
            }
            break;
        default:
            m_iResult = 101;
            iRet = 100;
        }
        return iRet;
    }
}
