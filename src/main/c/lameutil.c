/* Stand-in for the czt AndroidMp3Recorder native encoder: com.czt.mp3recorder.util.LameUtil's
   native methods on the system's LAME library (Debian libmp3lame-dev). */
#include <jni.h>
#include <lame/lame.h>
#include "com_czt_mp3recorder_util_LameUtil.h"

static lame_global_flags *lame = NULL;

JNIEXPORT void JNICALL Java_com_czt_mp3recorder_util_LameUtil_init(JNIEnv *env, jclass cls,
        jint inSamplerate, jint inChannel, jint outSamplerate, jint outBitrate, jint quality) {
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_in_samplerate(lame, inSamplerate);
    lame_set_num_channels(lame, inChannel);
    lame_set_out_samplerate(lame, outSamplerate);
    lame_set_brate(lame, outBitrate);
    lame_set_quality(lame, quality);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_czt_mp3recorder_util_LameUtil_encode(JNIEnv *env, jclass cls,
        jshortArray bufferLeft, jshortArray bufferRight, jint samples, jbyteArray mp3buf) {
    if (lame == NULL) {
        return -1;
    }
    jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int len = lame_encode_buffer(lame, left, right, samples, (unsigned char *) out,
            (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return len;
}

JNIEXPORT jint JNICALL Java_com_czt_mp3recorder_util_LameUtil_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    if (lame == NULL) {
        return -1;
    }
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int len = lame_encode_flush(lame, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return len;
}

JNIEXPORT void JNICALL Java_com_czt_mp3recorder_util_LameUtil_close(JNIEnv *env, jclass cls) {
    if (lame != NULL) {
        lame_close(lame);
        lame = NULL;
    }
}
