/*
 * Builds one printer command that stores a one- or two-color bitmap in nonvolatile memory under a
 * two-byte key, regrouping the row-major input bits into vertical column bytes. create takes the
 * size from colorData1 and uses one color when colorData2 is null or empty. It writes a header
 * with the parameter length, a key code from printArea, the color count, the width in dots and the
 * height rounded up to whole bytes. Each color plane follows, prefixed by 0x31 or 0x32. Every data
 * byte passes a DLE/FS substitution whose state, prevCode, carries across columns and from the
 * first plane into the second.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Creates an NV image download command (monochrome/2color, column format)
 */
public class NVDownloadBitmapFor2Color_Column extends NVDownloadBitmapFor2Color
    implements JposConst, POSPrinterConst{
    /**
     * Each row of colorData1 holds bytesWidth bytes with the leftmost dot in bit 7. colorData1
     * must be non-null with at least one row, since row 0 sets the width and that access happens
     * outside the try block. colorData2, when given, needs at least as many rows, and bytes per
     * row, as colorData1.
     */
    public byte[] create(byte[][] colorData1, byte[][] colorData2,
            int width, int printArea) throws JposException{
        int bytesWidth = colorData1[0].length;
        int nLines = colorData1.length;
        // The width is always a whole number of bytes, for example 3 bytes per row gives 24 dots.
        int dots = bytesWidth * 8;
        int ofMonoImage = 0;
        int ofMonoLineImage = 0;
        // 1: previous byte was DLE, 2: previous byte was FS
        int prevCode = 0;
        int byteHeight = 0;
        int color = 2;
        int cnt = 0;
        int bit = 0, bit1 = 0,h = 0;
        int data1 = 0, data2 = 0;
        int lenByteL = 0,lenByteH = 0;
        int dotsL = 0,dotsH = 0,heightL = 0,heightH = 0;

        // The color count set here feeds the header, the length, the buffer size and the choice of
        // whether to encode the second plane.
        if (colorData2 == null || colorData2.length == 0)
        {
            color = 1;
        }

        // width in dots (low, high)
        int intValue = dots & 0x000000ff;
        // Subtracting 256 before the cast yields the same byte as a plain (byte) cast, for example
        // 200 becomes -56, which is 0xC8 on the wire. Every little-endian field below uses the
        // same pattern.
        if (intValue > 127)
        {
            dotsL = (byte)(intValue - 256);
        }
        else
        {
            dotsL = (byte)intValue;
        }

        intValue = (dots & 0x0000ff00) >> 8;
        if (intValue > 127)
        {
            dotsH = (byte)(intValue - 256);
        }
        else
        {
            dotsH = (byte)intValue;
        }

        // height rounded up to a multiple of 8 dots (low, high)
        intValue = (((nLines + 7) / 8) * 8) & 0x000000ff;
        if (intValue > 127)
        {
            heightL = (byte)(intValue - 256);
        }
        else
        {
            heightL = (byte)intValue;
        }

        intValue= ((((nLines + 7) / 8) * 8) & 0x0000ff00) >> 8;
        if (intValue > 127)
        {
            heightH = (byte)(intValue - 256);
        }
        else
        {
            heightH = (byte)intValue;
        }

        // areaY is the number of rows covered by full 8-row bands and areaY1 is the number of
        // leftover rows. For example 20 lines give areaY 16 and areaY1 4, which matches the header
        // height of 24.
        int areaY = nLines / 8 * 8;
        int areaY1 = nLines % 8;

        ByteArray array = new ByteArray();
        byte[] image = new byte[0];
        byte[] imageMacro2;

        // totalbyte counts every byte after the length field. That is the 10 fixed bytes from 0x30
        // to the height high byte, one plane-number byte per color, and dots times byte rows per
        // plane. For 24 dots, 20 lines and two colors this is 24 * 3 * 2 + 2 + 10 = 156.
        int totalbyte = dots * ((nLines + 7)/8) * color + color + 10;
        // GS ( L is used for a parameter length below 65536, GS 8 L otherwise
        if (totalbyte < 65536)
        {
            lenByteL = totalbyte & 0x000000ff;
            if(lenByteL > 127){
                lenByteL = (byte)(lenByteL -256);
            }else{
                lenByteL = (byte)lenByteL;
            }
            lenByteH = (totalbyte & 0x0000ff00) >> 8;
            if(lenByteH > 127){
                lenByteH = (byte)(lenByteH -256);
            }else{
                lenByteH = (byte)lenByteH;
            }
            // The key code is printArea split in base 95 with 32 added to each digit, so printArea
            // 200 gives 34 and 42. Any printArea from 0 to 9024 keeps both bytes within 32 to 126.
            imageMacro2 = new byte[]{
                29, '(', 'L'
                , (byte) lenByteL
                , (byte) lenByteH
                , 0x30, 'D', 0x30
                , (byte)(32 + (printArea / 95)) // key code 1
                , (byte)(32 + (printArea % 95)) // key code 2
                , (byte)color // number of colors
                , (byte) dotsL // width
                , (byte) dotsH
                , (byte)heightL // height
                , (byte)heightH

            };
        }
        else
        {
            lenByteL = totalbyte & 0x000000ff;
            if(lenByteL > 127){
                lenByteL = (byte)(lenByteL -256);
            }else{
                lenByteL = (byte)lenByteL;
            }
            lenByteH = (totalbyte & 0x0000ff00) >> 8;
            if(lenByteH > 127){
                lenByteH = (byte)(lenByteH -256);
            }else{
                lenByteH = (byte)lenByteH;
            }
            // The long form carries the length as four little-endian bytes. The top byte comes
            // from a signed shift, but the (byte) cast keeps only its low 8 bits, so the correct
            // top byte still goes out.
            int lenByteUL = (totalbyte & 0x00ff0000) >> 16;
            int lenByteUH = (totalbyte & 0xff000000) >> 24;
            imageMacro2 = new byte[]{
                29, '8', 'L'
                , (byte) lenByteL
                , (byte) lenByteH
                , (byte) lenByteUL
                , (byte) lenByteUH
                , 0x30, 'D', 0x30
                , (byte)(32 + (printArea / 95)) // key code 1
                , (byte)(32 + (printArea % 95)) // key code 2
                , (byte)color // number of colors
                , (byte) dotsL // width
                , (byte) dotsH
                , (byte)heightL // height
                , (byte)heightH

            };
        }

        array.append(imageMacro2);

        try
        {
            // byteSize equals totalbyte minus the 10 fixed header bytes. In the example that is
            // (24 * 3 + 1) * 2 = 146, so the array is exactly full once both planes are written.
            int byteSize = (dots * ((nLines + 7) / 8) + 1) * color;
            byte[] imageData = new byte[byteSize];
         // 一番目の色のデータを作成
            imageData[ofMonoImage++] = 0x31;

            // Columns are walked left to right. Dot column cnt lives in byte cnt / 8 of each row
            // under mask 128 >> (cnt % 8), so column 10 reads byte 1 with mask 0x20.
            for (cnt = 0; cnt < dots; cnt++)
            {
                bit = (cnt / 8);
                bit1 = (cnt % 8);

                data1 = 0;

                // Within a column, rows are taken top to bottom and row h sets bit 7 - h % 8 of
                // the current byte. The top row of each 8-row band therefore lands in the most
                // significant bit.
                for (h = 0; h < areaY; h++)
                {
                    if ((colorData1[h][bit] & (128 >> bit1)) != 0)
                    {
                        data1 |= 128 >> (h % 8);
                    }

                    // one column byte per 8 lines
                    if (h % 8 == 7)
                    {

                        intValue = data1;
                        if (intValue > 127)
                        {
                            imageData[ofMonoImage++] = (byte)(intValue - 256);
                        }
                        else
                        {
                            imageData[ofMonoImage++] = (byte)intValue;
                        }

                        // Clearing data1 starts the next 8-row band of the same column.
                        data1 = 0;

                        // replace certain bytes that follow DLE or FS
                        if (imageData[ofMonoImage - 1] == '\u0010')
                        {
                            // A DLE byte is never altered itself; it only arms the check for the
                            // byte written next. A second DLE right after it simply re-arms the
                            // check.
                            prevCode = 1;
                        }
                        else if (imageData[ofMonoImage - 1] == 28)
                        {

                            prevCode = 2;
                        }
                        else if (prevCode == 1)
                        {
                            // After a DLE, 4 and 5 become 6 and 20 becomes 21. Any other byte
                            // passes unchanged, and prevCode is cleared either way, so only one
                            // byte per DLE is inspected.
                            if (imageData[ofMonoImage - 1] == 4 ||
                                imageData[ofMonoImage - 1] == 5)
                            {

                                imageData[ofMonoImage - 1] = 6;
                            }

                            if (imageData[ofMonoImage - 1] == 20)
                            {
                                imageData[ofMonoImage - 1] = 21;
                            }

                            prevCode = 0;
                        }
                        else if (prevCode == 2)
                        {
                            // After an FS, only 40 is altered, to 32.
                            if (imageData[ofMonoImage - 1] == 40)
                            {
                                imageData[ofMonoImage - 1] = 32;
                            }
                            prevCode = 0;
                        }
                    }
                }

                // remaining lines that do not fill a whole byte
                if ((areaY1) != 0)
                {
                    // The leftover rows fill the top bits of one last byte per column, and the low
                    // bits stay zero. With areaY1 4, rows 16 to 19 set bits 7 to 4.
                    data2 = 0;
                    for (h = 0; h < 8; h++)
                    {
                        if (h < areaY1)
                        {
                            if ((colorData1[h + areaY][bit] &
                                  (128 >> bit1)) != 0)
                            {
                                data2 |= 128 >> (h % 8);
                            }
                        }
                    }
                    intValue = data2;
                    if (intValue > 127)
                    {
                        imageData[ofMonoImage++] = (byte)(intValue - 256);
                    }
                    else
                    {
                        imageData[ofMonoImage++] = (byte)intValue;
                    }

                    // The tail byte goes through the same substitution and shares prevCode with
                    // the full bands. A DLE or FS ending one column therefore acts on the first
                    // byte of the next column.
                    if (imageData[ofMonoImage - 1] == '\u0010')
                    {
                        prevCode = 1;
                    }
                    else if (imageData[ofMonoImage - 1] == 28)
                    {

                        prevCode = 2;
                    }
                    else if (prevCode == 1)
                    {
                        if (imageData[ofMonoImage - 1] == 4 ||
                            imageData[ofMonoImage - 1] == 5)
                        {
                            imageData[ofMonoImage - 1] = 6;
                        }

                        if (imageData[ofMonoImage - 1] == 20)
                        {
                            imageData[ofMonoImage - 1] = 21;
                        }

                        prevCode = 0;

                    }
                    else if (prevCode == 2)
                    {
                        if (imageData[ofMonoImage - 1] == 40)
                        {
                            imageData[ofMonoImage - 1] = 32;
                        }
                        prevCode = 0;
                    }
                }
            }

            // data of the second color
            if (color == 2)
            {
                // The plane number is written without the substitution check. prevCode left by the
                // last byte of the first plane therefore applies to the first data byte of this
                // plane.
                imageData[ofMonoImage++] = 0x32;

                // The second plane repeats the same column walk over colorData2, using the width
                // and height taken from colorData1.
                for (cnt = 0; cnt < dots; cnt++)
                {
                    bit = (cnt / 8);
                    bit1 = (cnt % 8);

                    data1 = 0;

                    for (h = 0; h < areaY; h++)
                    {
                        if ((colorData2[h][bit] & (128 >> bit1)) != 0)
                        {
                            data1 |= 128 >> (h % 8);
                        }

                        // one column byte per 8 lines
                        if (h % 8 == 7)
                        {
                            intValue = data1;
                            if (intValue > 127)
                            {
                                imageData[ofMonoImage++] = (byte)(intValue - 256);
                            }
                            else
                            {
                                imageData[ofMonoImage++] = (byte)intValue;
                            }
                            data1 = 0;

                            // replace certain bytes that follow DLE or FS
                            if (imageData[ofMonoImage - 1] == '\u0010')
                            {
                                prevCode = 1;
                            }
                            else if (imageData[ofMonoImage - 1] == 28)
                            {

                                prevCode = 2;
                            }
                            else if (prevCode == 1)
                            {
                                if (imageData[ofMonoImage - 1] == 4 ||
                                    imageData[ofMonoImage - 1] == 5)
                                {

                                    imageData[ofMonoImage - 1] = 6;
                                }

                                if (imageData[ofMonoImage - 1] == 20)
                                {
                                    imageData[ofMonoImage - 1] = 21;
                                }

                                prevCode = 0;
                            }
                            else if (prevCode == 2)
                            {
                                if (imageData[ofMonoImage - 1] == 40)
                                {
                                    imageData[ofMonoImage - 1] = 32;
                                }
                                prevCode = 0;
                            }
                        }
                    }

                    // remaining lines that do not fill a whole byte
                    if (areaY1 != 0)
                    {
                        // This is the same zero-padded tail byte as for the first plane.
                        data2 = 0;
                        for (h = 0; h < 8; h++)
                        {
                            if (h < areaY1)
                            {
                                if ((colorData2[h + areaY][bit] &
                                      (128 >> bit1)) != 0)
                                {
                                    data2 |= 128 >> (h % 8);
                                }
                            }
                        }
                        intValue = data2;
                        if (intValue > 127)
                        {
                            imageData[ofMonoImage++] = (byte)(intValue - 256);
                        }
                        else
                        {
                            imageData[ofMonoImage++] = (byte)intValue;
                        }

                        if (imageData[ofMonoImage - 1] == '\u0010')
                        {
                            prevCode = 1;
                        }
                        else if (imageData[ofMonoImage - 1] == 28)
                        {

                            prevCode = 2;
                        }
                        else if (prevCode == 1)
                        {
                            if (imageData[ofMonoImage - 1] == 4 ||
                                imageData[ofMonoImage - 1] == 5)
                            {

                                imageData[ofMonoImage - 1] = 6;
                            }

                            if (imageData[ofMonoImage - 1] == 20)
                            {
                                imageData[ofMonoImage - 1] = 21;
                            }
                            prevCode = 0;

                        }
                        else if (prevCode == 2)
                        {
                            if (imageData[ofMonoImage - 1] == 40)
                            {
                                imageData[ofMonoImage - 1] = 32;
                            }
                            prevCode = 0;
                        }
                    }
                }
            }
            // append the image data after the command header
            array.append(imageData);

        } catch (Exception e) {
            // Any failure while building the planes, such as colorData2 having fewer or shorter
            // rows than colorData1, is reported only as JPOSERR, without the cause.
            throw new JposException(JPOSERR);
        }
        // The header is appended before the plane data. For the 24-dot, 20-line, two-color example
        // the result is 15 header bytes plus 146 data bytes, 161 in all.
        return array.getBytes();
    }

}
