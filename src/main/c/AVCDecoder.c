/*
 * Stand-in for the native H.264 decoder (libAVCDecoder) of com.mivino.h264decoder.H264Decoder.
 * It decodes no H.264: each frame becomes a picture of one colour taken from the frame's bytes,
 * with a darker band every 16 rows, as RGB565 in the output array.
 */
#include <string.h>
#include "com_mivino_h264decoder_H264Decoder.h"

#define MAX_DECODERS 16

static int used[MAX_DECODERS];
static unsigned short colour[MAX_DECODERS];

JNIEXPORT jint JNICALL Java_com_mivino_h264decoder_H264Decoder_Open(JNIEnv *env, jobject self)
{
	for (int i = 0; i < MAX_DECODERS; i++) {
		if (!used[i]) {
			used[i] = 1;
			colour[i] = 0;
			return i + 1;
		}
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mivino_h264decoder_H264Decoder_Close(JNIEnv *env, jobject self, jint handle)
{
	if (handle > 0 && handle <= MAX_DECODERS) {
		used[handle - 1] = 0;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mivino_h264decoder_H264Decoder_DecodeFrame(JNIEnv *env, jobject self,
		jint handle, jbyteArray input, jint size)
{
	if (handle <= 0 || handle > MAX_DECODERS || !used[handle - 1] || size <= 0) {
		return 0;
	}
	jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
	unsigned int r = 0, g = 0, b = 0;
	for (int i = 0; i < size; i++) {
		unsigned int v = (unsigned char) in[i];
		r = (r * 31 + v) & 0xFFFF;
		g = (g + v * (i + 1)) & 0xFFFF;
		b = (b ^ (v << (i % 8))) & 0xFFFF;
	}
	(*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
	colour[handle - 1] = (unsigned short) (((r & 0x1F) << 11) | ((g & 0x3F) << 5) | (b & 0x1F));
	return 1;
}

JNIEXPORT jint JNICALL Java_com_mivino_h264decoder_H264Decoder_GetData(JNIEnv *env, jobject self,
		jint handle, jbyteArray output15, jbyteArray output37)
{
	if (handle <= 0 || handle > MAX_DECODERS || output15 == NULL) {
		return 0;
	}
	jsize len = (*env)->GetArrayLength(env, output15);
	jbyte *out = (*env)->GetByteArrayElements(env, output15, NULL);
	unsigned short c = colour[handle - 1];
	unsigned short dark = (unsigned short) ((c >> 1) & 0x7BEF);
	/* 16 rows of a 320-pixel-wide picture per band */
	for (jsize i = 0; i + 1 < len; i += 2) {
		unsigned short p = ((i / 2) / (320 * 16)) % 2 ? dark : c;
		out[i] = (jbyte) (p & 0xFF);
		out[i + 1] = (jbyte) (p >> 8);
	}
	(*env)->ReleaseByteArrayElements(env, output15, out, 0);
	return len;
}
