/*
 * Computes an MD5 digest of a string's bytes in a chosen encoding and returns it as hex text in a
 * 32-byte array. digestString resets the state and bit counter and feeds the bytes through update.
 * update gathers them into 64-byte blocks in buffer and runs transform on each full block. finish
 * then pads, appends the length and writes state into digest. All of this state lives in the
 * instance with no locking, so one instance must not be used by two threads at once.
 */
package com.mivino.util;

import java.io.UnsupportedEncodingException;

public final class Md5Digest{
	/**
	 * Padding source for finish: a 0x80 byte followed by zeros. 64 bytes covers the largest pad
	 * finish asks for, which is 64 when 56 bytes are buffered.
	 */
	static final byte PADDING[] = new byte[64];
	static{
		PADDING[0] = (byte) 0x80;
	}

	/**
	 * Chaining words; only the low 32 bits of each long matter, since the round helpers cast to
	 * int and encodeWords masks each byte.
	 */
	private long state[];
	/**
	 * Input length in bits, low part in count[0] and high part in count[1]; bits 3 to 8 of
	 * count[0] give the number of bytes waiting in buffer.
	 */
	private long count[];
	/**
	 * Holds the trailing bytes of a partial 64-byte block between update calls.
	 */
	private byte buffer[];
	private byte digest[];

	public Md5Digest(){
		state = new long[4];
		count = new long[2];
		buffer = new byte[64];
		digest = new byte[16];
		reset();
	}

	public byte[] digestString(String src, String encoding){
		// Resetting first lets one instance hash many strings; buffer need not be cleared, because
		// count restarts at zero and new bytes overwrite it from offset 0.
		reset();
		byte[] string = null;
		try{
			string = src.getBytes(encoding);
			update(string, 0, string.length);
		}catch(UnsupportedEncodingException e){
		}
		// If the encoding is unsupported nothing was fed, so the result is the digest of zero
		// bytes of input.
		finish();
		String temp = "";
		for(int i=0;i<16;i++){
			temp += IdCodec.toHex(digest[i]);
		}
		// Each hex character is narrowed to one byte; the array is fixed at 32 entries, so the hex
		// text must not exceed 32 characters, and a shorter text leaves zero bytes at the end.
		byte[] tStr = new byte[32];
		for(int i=0;i<temp.length();i++){
			tStr[i] = (byte) temp.charAt(i);
		}
		return tStr;
	}
	
	private void reset(){
		count[0] = 0L;
		count[1] = 0L;
		state[0] = 0x67452301L;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476L;
	}

	private long boolF(long l1, long l2, long l3){
		// Takes bits of l2 where l1 is set and bits of l3 where it is clear.
		return l1 & l2 | ~l1 & l3;
	}

	// 以 32 位整数完成循环左移
	private long roundF(long l1, long l2, long l3, long l4, long l5, long l6, long l7){
		// Adds l1, the mixing function of the next three, message word l5 and constant l7 in 32
		// bits, rotates left by l6, then adds l2; with l6 = 7 the top 7 bits wrap to the bottom.
		int i = (int) (l1 + (boolF(l2, l3, l4) + l5 + l7));
		return (i >>> (int) (32L - l6) | i << (int) l6) + l2;
	}

	private long boolG(long l1, long l2, long l3){
		// A bitwise select again, but controlled by l3: bits of l1 where l3 is set, bits of l2
		// where it is clear.
		return l1 & l3 | l2 & ~l3;
	}

	private long roundG(long l1, long l2, long l3, long l4, long l5, long l6, long l7){
		int i = (int) (l1 + (boolG(l2, l3, l4) + l5 + l7));
		return (i >>> (int) (32L - l6) | i << (int) l6) + l2;
	}

	private long boolH(long l1, long l2, long l3){
		return l1 ^ l2 ^ l3;
	}

	private long roundH(long l1, long l2, long l3, long l4, long l5, long l6, long l7){
		int i = (int) (l1 + (boolH(l2, l3, l4) + l5 + l7));
		return (i >>> (int) (32L - l6) | i << (int) l6) + l2;
	}

	private long boolI(long l1, long l2, long l3){
		return l2 ^ (l1 | ~l3);
	}

	private long roundI(long l1, long l2, long l3, long l4, long l5, long l6, long l7){
		int i = (int) (l1 + (boolI(l2, l3, l4) + l5 + l7));
		return (i >>> (int) (32L - l6) | i << (int) l6) + l2;
	}

	private void update(byte abyte0[], int i, int j){
		byte abyte1[] = new byte[64];
		// Bytes already buffered: after 70 bytes, count[0] is 560 bits and k = 70 mod 64 = 6.
		int k = (int) (count[0] >>> 3) & 0x3f;
		// The length is added in bits before any data is copied; the high part also takes j >>>
		// 29, the bits that j << 3 pushes past 32.
		if((count[0] += (long)(j << 3)) < (long)(j << 3)){
			count[1]++;
		}
		count[1] += j >>> 29;
		int l = 64 - k;
		int i1 = 0;
		// With k = 6 and j = 100: l = 58, so 58 bytes complete buffer, which is transformed; the
		// loop test 58 + 63 < 100 fails at once, and the last 42 bytes go to buffer at offset 0.
		// If j < l, nothing is transformed and all j bytes are appended at k.
		if(j >= l){
			copyBytes(buffer, abyte0, k, i, l);
			transform(buffer);
			// Further full blocks are copied into a scratch array and transformed directly,
			// bypassing buffer.
			for(i1 = l;i1 + 63 < j;i1 += 64){
				copyBytes(abyte1, abyte0, 0, i1 + i, 64);
				transform(abyte1);
			}
			k = 0;
		}
		copyBytes(buffer, abyte0, k, i1 + i, j - i1);
	}

	private void finish(){
		byte abyte0[] = new byte[8];
		// The length must be captured before padding, because the two update calls below also
		// advance count.
		encodeWords(abyte0, count, 8);
		int i = (int) (count[0] >>> 3) & 0x3f;
		// Pads until the buffered count is 56 mod 64, leaving room for the 8-byte length: i = 6
		// gives 50, and i = 60 gives 60, which crosses into the next block.
		int j = i >= 56 ? 120 - i : 56 - i;
		update(PADDING, 0, j);
		update(abyte0, 0, 8);
		// After the length update the buffer is empty again and state holds the result, written
		// out low byte first.
		encodeWords(digest, state, 16);
	}

	private void copyBytes(byte[] dst, byte[] src, int dst_off, int src_off, int len){
		for(int i=0;i<len;i++){
			dst[dst_off + i] = src[src_off + i];
		}
	}

	private void transform(byte abyte0[]){
		// Works on local copies, so state changes only at the end when the four results are added.
		// Each group of 16 steps rotates which variable is updated and reads the message words in
		// its own order.
		long l1 = state[0];
		long l2 = state[1];
		long l3 = state[2];
		long l4 = state[3];
		long al[] = new long[16];
		decodeWords(al, abyte0, 64);
		l1 = roundF(l1, l2, l3, l4, al[0], 7L, 0xd76aa478L);
		l4 = roundF(l4, l1, l2, l3, al[1], 12L, 0xe8c7b756L);
		l3 = roundF(l3, l4, l1, l2, al[2], 17L, 0x242070dbL);
		l2 = roundF(l2, l3, l4, l1, al[3], 22L, 0xc1bdceeeL);
		l1 = roundF(l1, l2, l3, l4, al[4], 7L, 0xf57c0fafL);
		l4 = roundF(l4, l1, l2, l3, al[5], 12L, 0x4787c62aL);
		l3 = roundF(l3, l4, l1, l2, al[6], 17L, 0xa8304613L);
		l2 = roundF(l2, l3, l4, l1, al[7], 22L, 0xfd469501L);
		l1 = roundF(l1, l2, l3, l4, al[8], 7L, 0x698098d8L);
		l4 = roundF(l4, l1, l2, l3, al[9], 12L, 0x8b44f7afL);
		l3 = roundF(l3, l4, l1, l2, al[10], 17L, 0xffff5bb1L);
		l2 = roundF(l2, l3, l4, l1, al[11], 22L, 0x895cd7beL);
		l1 = roundF(l1, l2, l3, l4, al[12], 7L, 0x6b901122L);
		l4 = roundF(l4, l1, l2, l3, al[13], 12L, 0xfd987193L);
		l3 = roundF(l3, l4, l1, l2, al[14], 17L, 0xa679438eL);
		l2 = roundF(l2, l3, l4, l1, al[15], 22L, 0x49b40821L);
		l1 = roundG(l1, l2, l3, l4, al[1], 5L, 0xf61e2562L);
		l4 = roundG(l4, l1, l2, l3, al[6], 9L, 0xc040b340L);
		l3 = roundG(l3, l4, l1, l2, al[11], 14L, 0x265e5a51L);
		l2 = roundG(l2, l3, l4, l1, al[0], 20L, 0xe9b6c7aaL);
		l1 = roundG(l1, l2, l3, l4, al[5], 5L, 0xd62f105dL);
		l4 = roundG(l4, l1, l2, l3, al[10], 9L, 0x02441453L);
		l3 = roundG(l3, l4, l1, l2, al[15], 14L, 0xd8a1e681L);
		l2 = roundG(l2, l3, l4, l1, al[4], 20L, 0xe7d3fbc8L);
		l1 = roundG(l1, l2, l3, l4, al[9], 5L, 0x21e1cde6L);
		l4 = roundG(l4, l1, l2, l3, al[14], 9L, 0xc33707d6L);
		l3 = roundG(l3, l4, l1, l2, al[3], 14L, 0xf4d50d87L);
		l2 = roundG(l2, l3, l4, l1, al[8], 20L, 0x455a14edL);
		l1 = roundG(l1, l2, l3, l4, al[13], 5L, 0xa9e3e905L);
		l4 = roundG(l4, l1, l2, l3, al[2], 9L, 0xfcefa3f8L);
		l3 = roundG(l3, l4, l1, l2, al[7], 14L, 0x676f02d9L);
		l2 = roundG(l2, l3, l4, l1, al[12], 20L, 0x8d2a4c8aL);
		l1 = roundH(l1, l2, l3, l4, al[5], 4L, 0xfffa3942L);
		l4 = roundH(l4, l1, l2, l3, al[8], 11L, 0x8771f681L);
		l3 = roundH(l3, l4, l1, l2, al[11], 16L, 0x6d9d6122L);
		l2 = roundH(l2, l3, l4, l1, al[14], 23L, 0xfde5380cL);
		l1 = roundH(l1, l2, l3, l4, al[1], 4L, 0xa4beea44L);
		l4 = roundH(l4, l1, l2, l3, al[4], 11L, 0x4bdecfa9L);
		l3 = roundH(l3, l4, l1, l2, al[7], 16L, 0xf6bb4b60L);
		l2 = roundH(l2, l3, l4, l1, al[10], 23L, 0xbebfbc70L);
		l1 = roundH(l1, l2, l3, l4, al[13], 4L, 0x289b7ec6L);
		l4 = roundH(l4, l1, l2, l3, al[0], 11L, 0xeaa127faL);
		l3 = roundH(l3, l4, l1, l2, al[3], 16L, 0xd4ef3085L);
		l2 = roundH(l2, l3, l4, l1, al[6], 23L, 0x04881d05L);
		l1 = roundH(l1, l2, l3, l4, al[9], 4L, 0xd9d4d039L);
		l4 = roundH(l4, l1, l2, l3, al[12], 11L, 0xe6db99e5L);
		l3 = roundH(l3, l4, l1, l2, al[15], 16L, 0x1fa27cf8L);
		l2 = roundH(l2, l3, l4, l1, al[2], 23L, 0xc4ac5665L);
		l1 = roundI(l1, l2, l3, l4, al[0], 6L, 0xf4292244L);
		l4 = roundI(l4, l1, l2, l3, al[7], 10L, 0x432aff97L);
		l3 = roundI(l3, l4, l1, l2, al[14], 15L, 0xab9423a7L);
		l2 = roundI(l2, l3, l4, l1, al[5], 21L, 0xfc93a039L);
		l1 = roundI(l1, l2, l3, l4, al[12], 6L, 0x655b59c3L);
		l4 = roundI(l4, l1, l2, l3, al[3], 10L, 0x8f0ccc92L);
		l3 = roundI(l3, l4, l1, l2, al[10], 15L, 0xffeff47dL);
		l2 = roundI(l2, l3, l4, l1, al[1], 21L, 0x85845dd1L);
		l1 = roundI(l1, l2, l3, l4, al[8], 6L, 0x6fa87e4fL);
		l4 = roundI(l4, l1, l2, l3, al[15], 10L, 0xfe2ce6e0L);
		l3 = roundI(l3, l4, l1, l2, al[6], 15L, 0xa3014314L);
		l2 = roundI(l2, l3, l4, l1, al[13], 21L, 0x4e0811a1L);
		l1 = roundI(l1, l2, l3, l4, al[4], 6L, 0xf7537e82L);
		l4 = roundI(l4, l1, l2, l3, al[11], 10L, 0xbd3af235L);
		l3 = roundI(l3, l4, l1, l2, al[2], 15L, 0x2ad7d2bbL);
		l2 = roundI(l2, l3, l4, l1, al[9], 21L, 0xeb86d391L);
		state[0] += l1;
		state[1] += l2;
		state[2] += l3;
		state[3] += l4;
	}

	/**
	 * Writes len bytes from len/4 words, low byte first, ignoring bits above 32.
	 */
	private void encodeWords(byte[] output, long[] input, int len){
		int j = 0;
		for(int i=0;i<len;i+=4,j++){
			output[i] = (byte) (input[j] & 0xffL);
			output[i + 1] = (byte) (input[j] >>> 8 & 0xffL);
			output[i + 2] = (byte) (input[j] >>> 16 & 0xffL);
			output[i + 3] = (byte) (input[j] >>> 24 & 0xffL);
		}
	}

	private void decodeWords(long[] output, byte[] input, int len){
		int j = 0;
		for(int i=0;i<len;i+=4,j++){
			// Reads four bytes as one little-endian word: bytes 01 02 03 04 give 0x04030201.
			output[j] = unsignedByte(input[i]) | unsignedByte(input[i + 1]) << 8
					| unsignedByte(input[i + 2]) << 16 | unsignedByte(input[i + 3]) << 24;
		}
	}

	private static long unsignedByte(byte byte0){
		// Maps a negative byte into 0..255, so (byte) -1 becomes 255; without this, sign extension
		// would flood the upper bits of the word.
		return byte0 >= 0 ? (long) byte0 : (long) byte0 & 255L;
	}
};
