/*
 * Converts a row-major 1-bit bitmap, with the leftmost dot in bit 7, into a column-major stream of
 * 8-dot vertical bytes. The stream sits behind a 4-byte header that carries the block counts.
 * Those counts are first checked against the caller's limits.
 */
package jp.co.calvanor.jpos180.ptr.util;

import jp.co.calvanor.jposcommon.JposExceptionEx;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class DownloadBitmap implements JposConst, POSPrinterConst {
	byte[] data = new byte[0];

	public byte[] create(byte[][] data, int width, int height, int maxWidthBlocks, int maxHeightBlocks,int maxTotalBlocks)
			throws JposException {
		int i,j,k;
		int blocks_x,blocks_y,byte_count;
		int odwBitmapDevice = 0;
		int cont = 0;
		int temp;

		int[] dat = new int[8];
		// Counts round up to whole 8-dot blocks, so width 20 gives 3.
		blocks_x = width/8 +( (width%8)==0 ? 0 : 1 );
		blocks_y = height/8
				+ ( (height%8)==0 ? 0 : 1 );
		if (blocks_x * blocks_y > maxTotalBlocks){
			throw JposExceptionEx.getObject(
					JPOS_E_EXTENDED,JPOS_EPTR_TOOBIG,"The bitmap is too wide to print without transformation.");
		}
		if ( blocks_x > maxWidthBlocks ){
			throw JposExceptionEx.getObject(
					JPOS_E_EXTENDED,JPOS_EPTR_TOOBIG,"The bitmap is too wide to print without transformation.");
		}
		if ( blocks_y > maxHeightBlocks ){
			throw JposExceptionEx.getObject(
					JPOS_E_EXTENDED,JPOS_EPTR_TOOBIG,"The bitmap is too wide to print without transformation.");
		}
		temp = 0;

		// The buffer holds the header plus one byte per block row for each of blocks_x*8 columns;
		// columns past width stay zero.
		this.data = new byte[blocks_x * blocks_y * 8 + 4];
		for (i=0;i< blocks_x * blocks_y * 8 + 4;i++){
			this.data[i] = 0;
		}

		for (i = 0;i< 8;i++) {
			dat[i] = 0;
		}
		this.data[temp++] = (byte)0x1d;
		this.data[temp++] = (byte)0x2a;
		if(blocks_x > 127){
			this.data[temp++] = (byte) (blocks_x - 256);
		}
		else{
			this.data[temp++] = (byte) blocks_x;
		}
		if(blocks_y > 127){
			this.data[temp++] = (byte) (blocks_y -256);
		}
		else{
			this.data[temp++] = (byte) blocks_y;
		}

		for (i=0;i<width;i++) {
			// Selects the column's bit in byte i/8 of each row: column 10 gives mask 0x20 in byte
			// 1.
			odwBitmapDevice = (1 << (7-i%8));
			for (j=0;j<blocks_y;j++) {
				byte_count = 0;
				for (k=0;k<8;k++)dat[k] = 0;
				// Row j*8 lands in dat[7], so the block's top dot becomes bit 7; rows past height
				// stay zero.
				for (k=0;k<8 && k<(height-j*8);k++)
					dat[7-k] = data[j*8+k][i/8];
				for (k=0;k<8;k++) {
					dat[k] &= odwBitmapDevice;
					if (dat[k] != 0) byte_count |= 1 << k;
				}
				if(byte_count > 127){
					this.data[temp++] = (byte)(byte_count-256);
				}
				else{
					this.data[temp++] = (byte)byte_count;
				}

				// Alter bytes that would otherwise form DLE / FS command sequences
				if (this.data[temp-1] == 0x10) cont = 1;
				else if (this.data[temp-1] == 0x1c) cont = 2;
				else if (cont == 1) {
					// cont carries across block rows and columns, and a repeated 0x10 keeps it at
					// 1.
					if ((this.data[temp-1] == 0x04) || (this.data[temp-1] == 0x05))
						this.data[temp-1] = 0x06;
					if (this.data[temp-1] == 0x14) this.data[temp-1] = 0x15;
					cont = 0;
				}
				else if (cont == 2) {
					if (this.data[temp-1] == 0x28) this.data[temp-1] = 0x20;
					cont = 0;
				}
			}
		}
		// The field keeps this result until the next call replaces it.
		return this.data;
	}
}
