/*
 * Reads most-significant-bit-first fields of up to 32 bits from a byte array, as RecordThread does
 * with an H.264 NAL unit. The constructor preloads byte 0 as the current byte. bitOffset counts
 * that byte's unread low bits and remainingBits counts the bits in bytes not yet loaded. readBits
 * takes bits from the current byte first, then whole bytes, then the top bits of a newly loaded
 * byte. It returns 0 for a bad count or when data runs out, which callers cannot tell apart from a
 * real zero.
 */
package com.mivino.monitor.center.videomgr;

public class BitReader {
	private byte[] data;
	/**
	 * Bits in the bytes after the current byte that have not been loaded yet; it only ever drops
	 * by whole bytes.
	 */
	private int  remainingBits; 
	/**
	 * Unread bits left in curByte, counted from its low end; a field ends at bit position
	 * bitOffset.
	 */
	private int bitOffset;   
	private int bytePos = 0; 
	private byte curByte = 0; 

	public BitReader(byte[] buffer, int iSize) {
		data = buffer;
		// Byte 0 is preloaded below, so only the other iSize - 1 bytes count here; the buffer must
		// hold at least one byte.
		remainingBits = (iSize - 1) * 8; 
		bitOffset = 8;  
		bytePos = 1;    
		curByte = buffer[0]; 
	}
	public int readBits(int iBitCount) {
		   // iMask[n] has the low n bits set, so masking with it drops both sign extension from
		   // the signed byte and bits consumed earlier.
		   int[] iMask = new int[33];   
		    iMask[1]=0x00000001;
		    iMask[2]=0x00000003;
		    iMask[3]=0x00000007;
		    iMask[4]=0x0000000f;
		    iMask[5]=0x0000001f;
		    iMask[6]=0x0000003f;
		    iMask[7]=0x0000007f;
		    iMask[8]=0x000000ff;
		    iMask[9]=0x000001ff;
		    iMask[10]=0x000003ff;
		    iMask[11]=0x000007ff;
		    iMask[12]=0x00000fff;
		    iMask[13]=0x00001fff;
		    iMask[14]=0x00003fff;
		    iMask[15]=0x00007fff;
		    iMask[16]=0x0000ffff;
		    iMask[17]=0x0001ffff;
		    iMask[18]=0x0003ffff;
		    iMask[19]=0x0007ffff;
		    iMask[20]=0x000fffff;
		    iMask[21]=0x001fffff;
		    iMask[22]=0x003fffff;
		    iMask[23]=0x007fffff;
		    iMask[24]=0x00ffffff;
		    iMask[25]=0x01ffffff;
		    iMask[26]=0x03ffffff;
		    iMask[27]=0x07ffffff;
		    iMask[28]=0x0fffffff;
		    iMask[29]=0x1fffffff;
		    iMask[30]=0x3fffffff;
		    iMask[31]=0x7fffffff;
		    iMask[32]=0xffffffff;
		    
		    int retVal=0;
		    
		    // Counts above 32 don't fit in an int, and a zero count has nothing to read; both give
		    // 0 without moving the position.
		    if (iBitCount > 32) {
		        return 0;
		    }

		    if (iBitCount == 0) {
		        return 0;
		    }

		    // Whole field lies in the current byte, for example reading 3 bits from a fresh byte
		    // 0xB4 leaves bitOffset 5 and yields 0xB4 >> 5 = 5.
		    if (bitOffset >= iBitCount) {
		        bitOffset = bitOffset - iBitCount;
		        retVal = curByte >> (bitOffset); 
		    } else {
		        // Bits still needed after the current byte's unread bits are used up; for 12 bits
		        // with bitOffset 5 this is 7.
		        int leftShiftBits = iBitCount - bitOffset;  
		        // Only reachable for a 32-bit read with an empty current byte; the four bytes are
		        // placed at shifts 24, 16, 8 and 0, leaving leftShiftBits at 0.
		        if (leftShiftBits == 32) {
		            retVal = 0;
		            for (int i = 0; i < 4; i++) {
		                leftShiftBits -= 8;
		                if (remainingBits < 8) {
		                    return 0;
		                }
		                remainingBits -= 8;
		                retVal |= (data[bytePos++] & 0xff) << (leftShiftBits);
		            }
		        } else {
		            // The current byte's unread bits move above the bits still to come; any higher
		            // bits it shifts up are removed by the final mask.
		            retVal = curByte << leftShiftBits;
		        }
		        // Whole bytes still needed (leftShiftBits / 8) are taken straight from the array,
		        // each at a shift 8 lower than the last.
		        switch (leftShiftBits / 8){
		        case 1:
		            leftShiftBits -= 8;
		            if (remainingBits < 8) {
		                return 0;
		            }
		            retVal |= (data[bytePos++] & 0xff) << (leftShiftBits);
		            remainingBits -= 8;
		            break;
		        case 2:
		            for (int i = 0; i < 2; i++) {
		                leftShiftBits -= 8;
		                if (remainingBits < 8) {
		                    return 0;
		                }
		                remainingBits -= 8;
		                retVal |= (data[bytePos++] & 0xff) << (leftShiftBits);
		            }
		            break;
		        case 3:
		            for (int i = 0; i < 3; i++) {
		                leftShiftBits -= 8;
		                if (remainingBits < 8) {
		                    return 0;
		                }

		                remainingBits -= 8;
		                retVal |= (data[bytePos++] & 0xff) << leftShiftBits;
		            }
		            break;
		        }
		        // Fewer loaded bits remain than the tail needs, so the read fails with 0.
		        if (remainingBits < leftShiftBits) {
		            return 0;
		        }
		        if (remainingBits > 0) {
		            curByte = data[bytePos++];
		        }
		        // The new byte keeps its bits below the tail just read; in the 12-bit example 8 -
		        // 7 leaves bitOffset 1 and the tail is the new byte >> 1 masked to 7 bits.
		        bitOffset = min(8, remainingBits) - leftShiftBits;
		        remainingBits -= min(8, remainingBits);
		        retVal = retVal | (curByte >> bitOffset) & iMask[(leftShiftBits)];
		    }

		    // Trims the result to exactly iBitCount bits.
		    return retVal & iMask[iBitCount];
		}
	private int min(int a, int b){
		return a > b ? b : a;
	}
}
