/*
 * Stand-in for the native H.264 encoder (libAVCEncoder) of
 * com.mivino.confcenter.videomgr.H264Encoder. It encodes nothing: each frame becomes one
 * Annex-B unit (start code, an IDR NAL header) followed by as much of the input as fits.
 */
#include <string.h>
#include "com_mivino_confcenter_videomgr_H264Encoder.h"

#define MAX_ENCODERS 16

static int opened[MAX_ENCODERS];

JNIEXPORT jint JNICALL Java_com_mivino_confcenter_videomgr_H264Encoder_Open(JNIEnv *env, jobject self,
		jint width, jint height, jint bitRate, jint gopSize, jint frameRate)
{
	for (int i = 0; i < MAX_ENCODERS; i++) {
		if (!opened[i]) {
			opened[i] = 1;
			return i + 1;
		}
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mivino_confcenter_videomgr_H264Encoder_Close(JNIEnv *env, jobject self, jint handle)
{
	if (handle > 0 && handle <= MAX_ENCODERS) {
		opened[handle - 1] = 0;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_mivino_confcenter_videomgr_H264Encoder_EncodeFrame(JNIEnv *env, jobject self,
		jint handle, jbyteArray input, jbyteArray output)
{
	if (handle <= 0 || handle > MAX_ENCODERS || !opened[handle - 1]) {
		return 0;
	}
	jsize inLen = (*env)->GetArrayLength(env, input);
	jsize outLen = (*env)->GetArrayLength(env, output);
	if (outLen < 5) {
		return 0;
	}
	jsize n = inLen < outLen - 5 ? inLen : outLen - 5;
	jbyte header[5] = { 0, 0, 0, 1, 0x65 };
	(*env)->SetByteArrayRegion(env, output, 0, 5, header);
	jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
	(*env)->SetByteArrayRegion(env, output, 5, n, in);
	(*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
	/* key frame flag in the top byte, length below */
	return (1 << 24) | (n + 5);
}
