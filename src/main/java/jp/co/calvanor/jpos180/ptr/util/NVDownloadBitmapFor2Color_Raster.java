/*
 * Builds the same nonvolatile bitmap storage command as the column form, but copies the bitmap
 * rows unchanged instead of regrouping them into columns. create takes its size from colorData1
 * and uses one color when colorData2 is null or empty. It writes a header with the length, a key
 * code from printArea, the color count, the width in dots and the exact line count. Each plane
 * follows, prefixed by 0x31 or 0x32. Every data byte passes the DLE/FS substitution, with prevCode
 * shared across rows and both planes.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

/**
 * Creates an NV image download command (monochrome/2color, raster format)
 */
public class NVDownloadBitmapFor2Color_Raster extends NVDownloadBitmapFor2Color
    implements JposConst, POSPrinterConst
{

    /**
     * colorData1 must be non-null with at least one row, and every row must be at least as long as
     * row 0. colorData2, when present, needs the same number of rows and bytes per row.
     */
    public byte[] create(byte[][] colorData1, byte[][] colorData2,
            int width, int printArea) throws JposException{
        int bytesWidth = colorData1[0].length;
        int nLines = colorData1.length;
        int dots = bytesWidth * 8;
        int ofMonoImage = 0;
        int ofMonoLineImage = 0;
        // 1: previous byte was DLE, 2: previous byte was FS
        int prevCode = 0;
        int byteHeight = 0;
        int color = 2;
        int cnt = 0;
        int h = 0;
        int data1 = 0;
        int lenByteL = 0,lenByteH = 0;
        int dotsL = 0,dotsH = 0,heightL = 0,heightH = 0;

        if (colorData2 == null || colorData2.length == 0)
        {
            color = 1;
        }

        // width in dots (low, high)
        int intValue = dots & 0x000000ff;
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

        // height in lines (low, high)
        intValue = nLines & 0x000000ff;
        if (intValue > 127)
        {
            heightL = (byte)(intValue - 256);
        }
        else
        {
            heightL = (byte)intValue;
        }

        intValue= (nLines & 0x0000ff00) >> 8;
        if (intValue > 127)
        {
            heightH = (byte)(intValue - 256);
        }
        else
        {
            heightH = (byte)intValue;
        }

        // Unlike the column form, the height is the plain line count, so 20 lines give 20 and no
        // padding rows are added.
        int areaY = nLines;

        ByteArray array = new ByteArray();
        byte[] image = new byte[0];
        byte[] imageMacro2;

        // totalbyte covers the 10 fixed bytes after the length field, one plane-number byte per
        // color, and bytesWidth * nLines data bytes per plane. For 3 bytes by 20 lines in two
        // colors this is 3 * 20 * 2 + 2 + 10 = 132.
        int totalbyte = bytesWidth * nLines * color + color + 10;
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
            // This header matches the column one except for 'C' in place of 'D' after the first
            // 0x30, and the height, which is not rounded.
            imageMacro2 = new byte[]{
                29, '(', 'L'
                , (byte) lenByteL
                , (byte) lenByteH
                , 0x30, 'C', 0x30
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
            int lenByteUL = (totalbyte & 0x00ff0000) >> 16;
            int lenByteUH = (totalbyte & 0xff000000) >> 24;
            // Above 65535 the length takes four little-endian bytes and the second command byte
            // changes from '(' to '8', making the header two bytes longer.
            imageMacro2 = new byte[]{
                29, '8', 'L'
                , (byte) lenByteL
                , (byte) lenByteH
                , (byte) lenByteUL
                , (byte) lenByteUH
                , 0x30, 'C', 0x30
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
            // byteSize is totalbyte minus the 10 fixed bytes, 122 in the example, and the loops
            // below fill it exactly.
            int byteSize = (bytesWidth * nLines + 1) * color;
            byte[] imageData = new byte[byteSize];

            // data of the first color
            imageData[ofMonoImage++] = 0x31;

            // Rows are copied top to bottom and each row left to right, byte for byte, before
            // substitution.
            for (h = 0; h < areaY; h++)
            {
                for (cnt = 0; cnt < bytesWidth; cnt++)
                {
                    data1 = colorData1[h][cnt];
                    imageData[ofMonoImage++] = (byte)data1;
                    data1 = 0;

                    // replace certain bytes that follow DLE or FS
                    if (imageData[ofMonoImage - 1] == '\u0010')
                    {
                        // A DLE or FS is never changed itself; it marks only the following byte.
                        // After a DLE, 4 and 5 become 6 and 20 becomes 21; after an FS, 40 becomes
                        // 32.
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
                // prevCode is not reset here, so a DLE or FS ending the first plane still acts on
                // the first data byte of the second plane.
                imageData[ofMonoImage++] = 0x32;

                for (h = 0; h < areaY; h++)
                {
                    for (cnt = 0; cnt < bytesWidth; cnt++)
                    {
                        imageData[ofMonoImage++] = colorData2[h][cnt];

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

            }
            // append the image data after the command header
            array.append(imageData);


        } catch (Exception e) {
            // A row shape mismatch in either plane surfaces here as a bare JPOSERR.
            throw new JposException(JPOSERR);
        }
        // The output is the 15-byte short header, or the 17-byte long one, followed by the planes.
        // The example gives 15 + 122 = 137 bytes.
        return array.getBytes();
    }

}
