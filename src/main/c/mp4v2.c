/*
 * Stand-in for the native mp4v2 writer (libmp4v2) of com.mivino.mp4.Mp4Util. It writes no MP4
 * boxes: the file gets the H.264 samples one after another, as they come (an Annex-B stream).
 */
#include <stdio.h>
#include "com_mivino_mp4_Mp4Util.h"

#define MAX_FILES 16

static FILE *files[MAX_FILES];

JNIEXPORT jlong JNICALL Java_com_mivino_mp4_Mp4Util_openMp4File(JNIEnv *env, jobject self, jstring fileName)
{
	const char *name = (*env)->GetStringUTFChars(env, fileName, NULL);
	for (int i = 0; i < MAX_FILES; i++) {
		if (files[i] == NULL) {
			files[i] = fopen(name, "wb");
			(*env)->ReleaseStringUTFChars(env, fileName, name);
			return files[i] != NULL ? i + 1 : 0;
		}
	}
	(*env)->ReleaseStringUTFChars(env, fileName, name);
	return 0;
}

JNIEXPORT void JNICALL Java_com_mivino_mp4_Mp4Util_closeMp4File(JNIEnv *env, jobject self, jlong file)
{
	if (file > 0 && file <= MAX_FILES && files[file - 1] != NULL) {
		fclose(files[file - 1]);
		files[file - 1] = NULL;
	}
}

JNIEXPORT jlong JNICALL Java_com_mivino_mp4_Mp4Util_addVideoTrack(JNIEnv *env, jobject self, jlong file,
		jint timescale, jint bitrate, jint width, jint height, jshort profile, jshort level, jshort compat)
{
	/* one track per file */
	return (file > 0 && file <= MAX_FILES && files[file - 1] != NULL) ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_mivino_mp4_Mp4Util_writeH264Data(JNIEnv *env, jobject self, jlong file,
		jlong track, jbyteArray data, jint length)
{
	if (file <= 0 || file > MAX_FILES || files[file - 1] == NULL || length <= 0) {
		return;
	}
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	fwrite(bytes, 1, (size_t) length, files[file - 1]);
	fflush(files[file - 1]);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}
