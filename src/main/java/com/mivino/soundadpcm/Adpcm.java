/*
 * Bridges Java to a native frame decoder loaded from the adpcm library: decode copies one encoded
 * frame out, decodes it natively, and copies the samples into the caller's array at outputPos.
 */
package com.mivino.soundadpcm;

import android.util.Log;

public class Adpcm{
	static{
		try{
			System.loadLibrary("adpcm");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private native int DecodeFrame(byte[] input, int inputLen, short[] output);

	public int getDecodedLength(int encodedLen, int channels){
		if(encodedLen%channels!=0){
			Log.e("decode", "inSize%subCount!=0");
			return 0;
		}
		int inSize = encodedLen/channels;
		// Each channel's share, minus 4 bytes, yields two samples per byte: 132 bytes over 2
		// channels gives (66-4)*2*2 = 248.
		return ((inSize-4)<<1)*channels;
	}

	public int decode(byte[] input, int inputPos, int inputLen, short[] output, int outputPos){
		byte[] buf = new byte[inputLen];
		System.arraycopy(input, inputPos, buf, 0, inputLen);
		short[] decoded = new short[((inputLen-4)<<1)];
		DecodeFrame(buf, inputLen, decoded);
		System.arraycopy(decoded, 0, output, outputPos, decoded.length);
		return decoded.length;
	}
};
