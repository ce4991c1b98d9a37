/*
 * Converts a 1-bit-per-pixel bitmap, stored as rows of bytes with the leftmost pixel in the high
 * bit, into print-line command rows. Each row starts with a five-byte header (27, 0x2A, a mode
 * byte, then the width's low and high bytes). The header is followed by one column of vertical dot
 * bytes for every pixel column. The bitmap type picks the mode byte and the band height of 8, 24
 * or 48 dots. After a 0x10 or 0x1C byte, certain following bytes are replaced with other values.
 */
package jp.co.calvanor.jpos180.ptr.util;

public class NormalBitmap {

    byte[][]    data            = new byte [0][0];
    private int m_iOneLineDots  = 0;

    public byte[][] create( byte[][] bitmap, int bmpWidth, int bmpHeight, int bitmapType ){

        int    mag    = 0;
        // dotFlg is declared outside the loops, so a pending replacement carries across columns
        // and lines.
        byte   dotFlg = 0;

        /* Set the printing density */
        switch( bitmapType ){
          case 1:
          case 5:
            mag = 0;
            m_iOneLineDots    = 8;
            break;

          case 2:
          case 6:
            mag = 33;
            m_iOneLineDots    = 24;
            break;

          case 3:
            mag = 32;
            m_iOneLineDots    = 24;
            break;

          case 4:
            mag = 81;
            m_iOneLineDots    = 48;
            break;
          default:
            break;
        }

        // For example, type 2 with width 300 and height 50 gives 3 bytes per column, 2 full bands
        // plus 1 partial band (3 lines), and 5+3*300=905 bytes per line.
        int bytesize    = m_iOneLineDots/8;
        // the number of print lines
        int remain      = bmpHeight%m_iOneLineDots;
        int printLines  = bmpHeight/m_iOneLineDots + ((remain!=0) ? 1 : 0);

        // Horizontal size of the image data (low and high byte)
        int Wl = bmpWidth&0x000000ff;
        // Shifting into the signed byte range keeps the same low 8 bits once cast. For example,
        // width 300 (0x012C) gives Wl=44 and Wh=1.
        if( Wl > 127 )
            Wl = Wl - 256;
        int Wh = (bmpWidth&0x0000ff00) >> 8;
        if( Wh > 127 )
            Wh = Wh - 256;

        // Size of the image data
        data = new byte[printLines][5 + ( bytesize * bmpWidth )];

        // Data within a single column
        int[] buf = new int[m_iOneLineDots];

        int add;

        for( int loopCnt = 0; loopCnt < printLines; loopCnt++ ){
            add = 0;
            // Image command data
            data[loopCnt][add++] = 27;
            data[loopCnt][add++] = (byte)0x2A;
            data[loopCnt][add++] = (byte)mag;
            data[loopCnt][add++] = (byte)Wl;
            data[loopCnt][add++] = (byte)Wh;

            // single column unit
            for( int cntX = 0; cntX < bmpWidth; cntX++ ){
                // byte position of the column
                int bitPos = cntX / 8;
                // bit mask of the column
                int mask = 1 << (7 - (cntX % 8));

                // clear the single column data
                for( int i = 0; i < m_iOneLineDots; i++ )
                    buf[i] = 0;

                // The last band may be partial. Rows past the bitmap height stay zero, so its
                // lower dots print blank.
                for( int y = 0; (y < m_iOneLineDots) && (y < bmpHeight - (loopCnt * m_iOneLineDots)); y++ ){
                    // copy the rows of this print line in reverse order
                    buf[m_iOneLineDots - 1 - y] = bitmap[( loopCnt * m_iOneLineDots ) + y][bitPos];
                }

                // The rows were stored reversed, so the highest buffer slots hold the top rows.
                // Emitting num from high to low puts the top of the band first, with its top dot
                // in the most significant bit.
                for( int num = bytesize - 1; num >= 0; num-- ){
                    int i = 0;
                    for( int bit = 8 * num; bit < 8 * ( num + 1 ); bit++ ){
                        buf[bit] &= mask;
                        if( buf[bit] != 0 )
                             i = i | ( 1 << ( bit % 8 ) );
                    }
                    if( i > 127 ){
                        data[loopCnt][add++] = (byte)( i - 256 );
                    }
                    else{
                        data[loopCnt][add++] = (byte)i;
                    }
                    // replace bytes that would form control sequences after 0x10 / 0x1C
                    if( data[loopCnt][add-1] == (byte)0x10 )
                        dotFlg = 1;
                    else if( data[loopCnt][add-1] == (byte)0x1C )
                        dotFlg = 2;
                    else if( dotFlg == 1 ){
                        // Only the byte directly after 0x10 or 0x1C is checked. The flag is then
                        // cleared, so a value is changed at most once.
                        if( (data[loopCnt][add-1] == (byte)0x04) || (data[loopCnt][add-1] == (byte)0x05) )
                            data[loopCnt][add-1] = 0x06;
                        if( data[loopCnt][add-1] == (byte)0x14 )
                            data[loopCnt][add-1] = (byte)0x15;
                        dotFlg = 0;
                    }
                    else if( dotFlg == 2 ){
                        if( data[loopCnt][add-1] == (byte)0x28 )
                            data[loopCnt][add-1] = (byte)0x20;
                        dotFlg = 0;
                    }
                }
             }
        }
        return data;
    }

    /**
     * Returns the band height chosen by the last create call, or 0 before any call.
     */
    public int getLineDots(){
        return m_iOneLineDots;
    }
}
