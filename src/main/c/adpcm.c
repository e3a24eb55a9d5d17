/*
 * IMA-ADPCM block decoder for com.mivino.soundadpcm.Adpcm (libadpcm). A block is a 4-byte header
 * (16-bit little-endian predictor, step index, a reserved byte) and then 4-bit codes, low nibble
 * first: (len - 4) * 2 samples of 16-bit PCM.
 */
#include "com_mivino_soundadpcm_Adpcm.h"

static const int indexTable[16] = {
	-1, -1, -1, -1, 2, 4, 6, 8,
	-1, -1, -1, -1, 2, 4, 6, 8
};

static const int stepTable[89] = {
	7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
	50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
	337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
	2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
	15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
};

static short decodeNibble(int code, int *predictor, int *index)
{
	int step = stepTable[*index];
	int diff = step >> 3;
	if (code & 4) diff += step;
	if (code & 2) diff += step >> 1;
	if (code & 1) diff += step >> 2;
	if (code & 8) *predictor -= diff; else *predictor += diff;
	if (*predictor > 32767) *predictor = 32767;
	if (*predictor < -32768) *predictor = -32768;
	*index += indexTable[code];
	if (*index < 0) *index = 0;
	if (*index > 88) *index = 88;
	return (short) *predictor;
}

JNIEXPORT jint JNICALL Java_com_mivino_soundadpcm_Adpcm_DecodeFrame(JNIEnv *env, jobject self,
		jbyteArray input, jint inputLen, jshortArray output)
{
	if (inputLen < 4) {
		return 0;
	}
	jsize outLen = (*env)->GetArrayLength(env, output);
	jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
	jshort *out = (*env)->GetShortArrayElements(env, output, NULL);
	int predictor = (short) (((unsigned char) in[0]) | (((unsigned char) in[1]) << 8));
	int index = (unsigned char) in[2];
	if (index > 88) index = 88;
	int n = 0;
	for (int i = 4; i < inputLen && n < outLen; i++) {
		unsigned char b = (unsigned char) in[i];
		if (n < outLen) out[n++] = decodeNibble(b & 0x0F, &predictor, &index);
		if (n < outLen) out[n++] = decodeNibble(b >> 4, &predictor, &index);
	}
	(*env)->ReleaseShortArrayElements(env, output, out, 0);
	(*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
	return n;
}
