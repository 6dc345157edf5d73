#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>

#define MAX_TONES 32
static double tones[MAX_TONES];
static int toneCount;

JNIEXPORT jstring JNICALL Java_com_welnora_WelnoRaAPI_stringFromJNI(JNIEnv *env, jclass cls)
{
	char str[64];
	snprintf(str, sizeof str, "ToneDetect library, tones: %d", toneCount);
	return (*env)->NewStringUTF(env, str);
}

JNIEXPORT void JNICALL Java_com_welnora_WelnoRaAPI_ToneInit(JNIEnv *env, jclass cls, jstring strInitParam)
{
	const char *param = (*env)->GetStringUTFChars(env, strInitParam, NULL);
	char *p = (char *)param;
	toneCount = 0;
	while (*p && toneCount < MAX_TONES) {
		tones[toneCount++] = strtod(p, &p);
		if (*p++ != ',') break;
	}
	(*env)->ReleaseStringUTFChars(env, strInitParam, param);
}

JNIEXPORT jint JNICALL Java_com_welnora_WelnoRaAPI_ToneDetect(JNIEnv *env, jclass cls, jbyteArray audioData, jint offset)
{
	jbyte pcm[512];
	double x[256], energy = 0, best = 0;
	int i, t, result = -1;
	(*env)->GetByteArrayRegion(env, audioData, offset, 512, pcm);
	for (i = 0; i < 256; i++) {
		x[i] = (short)((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] & 0xff) << 8);
		energy += x[i] * x[i];
	}
	for (t = 0; t < toneCount; t++) {
		double c = 2 * cos(2 * M_PI * tones[t] / 48000), s0, s1 = 0, s2 = 0, power;
		for (i = 0; i < 256; i++) {
			s0 = x[i] + c * s1 - s2;
			s2 = s1;
			s1 = s0;
		}
		power = 2 * (s1 * s1 + s2 * s2 - c * s1 * s2) / 256;
		if (power > energy / 2 && power > best) {
			best = power;
			result = t;
		}
	}
	return result;
}

JNIEXPORT void JNICALL Java_com_welnora_AudioThread_isToneDetected(JNIEnv *env, jobject thiz, jint tone_index)
{
	jclass cls = (*env)->GetObjectClass(env, thiz);
	(*env)->CallVoidMethod(env, thiz, (*env)->GetMethodID(env, cls, "PostDetectionMessage", "(I)V"), tone_index);
}
