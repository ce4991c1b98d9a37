/*
 * Builds one byte stream for a one- or two-color image. A 15-byte header carries the total
 * parameter length, two key-code bytes, the color count, the width in dots and the height rounded
 * up to 8 rows. Then comes, for each color, a marker byte followed by column-major bytes of 8
 * vertical dots. The second color is present only when custom1Data is non-empty, and it is read
 * with primaryData's dimensions. The escape-rewriting state cont runs through both colors.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jpos180.util.ByteArray;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class DownloadBitmapFor2Color_Column implements JposConst, POSPrinterConst {

	public DownloadBitmapFor2Color_Column() {
	}

	public byte[] create( byte[][] primaryData, byte[][] custom1Data, int dpi, int keyCode) throws JposException 
	{
		int i,j,numOfColors,horzDotNum,vertDotNum;
		int temp;
		byte hod,vod;
		int cont = 0;
		int odwBitmapDevice = 0;
		int byte_count;
		int byteIndex;

		ByteArray fullData = new ByteArray();
		byte[] header = new byte[15];
		byte[] decodedData;
		
		int ms,ls;

		//numOfColors
		if(custom1Data != null && custom1Data.length != 0)
		{
			numOfColors = 2;
		}
		else
		{
			numOfColors = 1;
		}
		// Number Of Dots in Horizontal Direction of image
		if(((horzDotNum = primaryData[0].length*8 & 0x00ff) & 0x80) != 0){
			hod = (byte) (horzDotNum-256);
		}else{
			hod = (byte) horzDotNum;
		}
		// Number Of Dots in Vertical Direction of image
		if(((vertDotNum = ((primaryData.length+7)/8)*8 & 0x00ff) & 0x80) != 0){
			vod = (byte) (vertDotNum-256);
		}else{
			vod = (byte) vertDotNum;
		}
		
		// The length counts color planes of width*ceil(rows/8) bytes, one marker per color and the
		// 10 header bytes from header[5] on. For example, 576 dots, 100 rows and one color give
		// 7499 = 0x1D4B, so header[3] is 0x4B and header[4] is 0x1D.
		ms = (( primaryData[0].length*8*((primaryData.length+7)/8)*numOfColors + numOfColors + 10 ) & 0x00ff);
		ls = ((( primaryData[0].length*8*((primaryData.length+7)/8)*numOfColors + numOfColors + 10 ) & 0x00ff00) >> 8);

		header[0] = (byte)0x1d;	//GS
		header[1] = (byte)0x28;	//(
		header[2] = (byte)0x4c;	//L
		if((ms & 0x80) != 0){
			header[3] = (byte)(ms - 256);
		}else{
			header[3] = (byte)ms;
		}
		if((ls & 0x80) != 0){
			header[4] = (byte)(ls - 256);
		}else{
			header[4] = (byte)ls;
		}
		header[5] = (byte)0x30;
		header[6] = (byte)0x54;
		header[7] = (byte)0x30;
		// Both key-code bytes are offset by 32, so keyCode 1 stores 33 twice.
		header[8] = (byte)( 32 + keyCode );		// key code
		header[9] = (byte)( 32 + keyCode );		// key code
		header[10] = (byte)numOfColors;		//colorNumber
		header[11] = hod;		//hod
		header[12] = (byte)(((primaryData[0].length*8)&0xff00)>>8);		//hod high
		header[13] = vod;		//vod
		header[14] = (byte)(((((primaryData.length+7)/8)*8)&0xff00)>>8);		//vod high
		fullData.append(header);

		// Any exception here, such as custom1Data having fewer rows or row bytes than primaryData,
		// becomes a JposException with code 100. An empty primaryData instead throws
		// ArrayIndexOutOfBoundsException while the header is built, outside this block.
		try{
			temp = 0;
			cont = 0;
			// Each color takes its marker byte plus ceil(rows/8) bytes for every dot column.
			decodedData = new byte[(((primaryData[0].length*8)*((primaryData.length+7)/8))+1)*numOfColors];
			decodedData[temp++]= (byte)0x31; //priColData
			for (i=0;i<primaryData[0].length*8;i++) {
				byteIndex = i/8;
				byte_count = 0;
				odwBitmapDevice = (1 << (7-i%8));
				// Only full 8-row groups are handled here: a byte is emitted after every eighth
				// row, with the group's top row in bit 7.
				for (j=0;(j<(primaryData.length/8)*8);j++) {
					if(((primaryData[j][byteIndex]) & odwBitmapDevice) != 0)
						byte_count |= 1 << (7-j%8);
					if ((j%8)==7){
						if(byte_count > 127){
							decodedData[temp++] = (byte)(byte_count-256);
						}
						else{
							decodedData[temp++] = (byte)byte_count;
						}	
						byte_count=0;
						// Alter bytes that would otherwise form DLE / FS command sequences
						if (decodedData[temp-1] == 0x10) cont = 1;
						else if (decodedData[temp-1] == 0x1c) cont = 2;
						else if (cont == 1) {
							if ((decodedData[temp-1] == 0x04) || (decodedData[temp-1] == 0x05))
								decodedData[temp-1] = 0x06;
							if (decodedData[temp-1] == 0x14) decodedData[temp-1] = 0x15;
							cont = 0;
						}
						else if (cont == 2) {
							if (decodedData[temp-1] == 0x28) decodedData[temp-1] = 0x20;
							cont = 0;
						}
					}
				}
				// Leftover rows fill the high bits of one more byte, so 100 rows leave 4 rows,
				// which land in bits 7 to 4.
				if(((primaryData.length%8) != 0)){
					byte_count = 0;
					for (j=0;(j<8)&&(j<(primaryData.length%8));j++) {
						if((primaryData[(primaryData.length/8)*8+j][byteIndex]& odwBitmapDevice) != 0)
							byte_count |= 1 << (7-j%8);
					}//for(j)
					if(byte_count > 127){
						decodedData[temp++] = (byte)(byte_count-256);
					}
					else{
						decodedData[temp++] = (byte)byte_count;
					}	
					if (decodedData[temp-1] == 0x10) cont = 1;
					else if (decodedData[temp-1] == 0x1c) cont = 2;
					else if (cont == 1) {
						if ((decodedData[temp-1] == 0x04) || (decodedData[temp-1] == 0x05))
							decodedData[temp-1] = 0x06;
						if (decodedData[temp-1] == 0x14) decodedData[temp-1] = 0x15;
						cont = 0;
					}
					else if (cont == 2) {
						if (decodedData[temp-1] == 0x28) decodedData[temp-1] = 0x20;
						cont = 0;
					}
				}
			}
			
			// The second plane reuses primaryData's sizes, and cont is not reset, so a pending
			// 0x10 or 0x1c from the last primary byte affects the first custom1 byte.
			if(numOfColors == 2){
				decodedData[temp++]= (byte)0x32; //secColData
				for (i=0;i<primaryData[0].length*8;i++) {
					byteIndex = i/8;
					byte_count = 0;
					odwBitmapDevice = (1 << (7-i%8));
					for (j=0;(j<(primaryData.length/8)*8);j++) {
						if(((custom1Data[j][byteIndex]) & odwBitmapDevice) != 0)
							byte_count |= 1 << (7-j%8);
						if ((j%8)==7){
							if(byte_count > 127){
								decodedData[temp++] = (byte)(byte_count-256);
							}
							else{
								decodedData[temp++] = (byte)byte_count;
							}	
							byte_count=0;
							if (decodedData[temp-1] == 0x10) cont = 1;
							else if (decodedData[temp-1] == 0x1c) cont = 2;
							else if (cont == 1) {
								if ((decodedData[temp-1] == 0x04) || (decodedData[temp-1] == 0x05))
									decodedData[temp-1] = 0x06;
								if (decodedData[temp-1] == 0x14) decodedData[temp-1] = 0x15;
								cont = 0;
							}
							else if (cont == 2) {
								if (decodedData[temp-1] == 0x28) decodedData[temp-1] = 0x20;
								cont = 0;
							}
						}
					}
					if(((primaryData.length%8) != 0)){
						byte_count = 0;
						for (j=0;(j<8)&&(j<(primaryData.length%8));j++) {
							if((custom1Data[(primaryData.length/8)*8+j][byteIndex]& odwBitmapDevice) != 0)
								byte_count |= 1 << (7-j%8);
						}//for(j)
						if(byte_count > 127){
							decodedData[temp++] = (byte)(byte_count-256);
						}
						else{
							decodedData[temp++] = (byte)byte_count;
						}	
						if (decodedData[temp-1] == 0x10) cont = 1;
						else if (decodedData[temp-1] == 0x1c) cont = 2;
						else if (cont == 1) {
							if ((decodedData[temp-1] == 0x04) || (decodedData[temp-1] == 0x05))
								decodedData[temp-1] = 0x06;
							if (decodedData[temp-1] == 0x14) decodedData[temp-1] = 0x15;
							cont = 0;
						}
						else if (cont == 2) {
							if (decodedData[temp-1] == 0x28) decodedData[temp-1] = 0x20;
							cont = 0;
						}
					}
				}

			}
			// The header was appended first, so the returned bytes begin with it.
			fullData.append(decodedData);
		}catch(Exception e){
			throw new JposException(100);
		}

		
		return fullData.getBytes();
	}
	
	
}
