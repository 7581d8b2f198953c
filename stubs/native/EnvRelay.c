/*
 * Stand-in for the game's native engine and renderer (libEnvRelay), which this project cannot have.
 * It implements each com.tq.impt.RelayNative native that the Java side calls, with plain results:
 * InitEngine returns 1, the frame figures are fixed small numbers, OnTouchEvent leaves raw touches
 * unconsumed (so gestures reach the gesture handlers) and the gesture handlers consume theirs. It draws nothing. Every call writes one line, "Name(arg, arg, ...)", to the
 * file that the environment variable ENVRELAY_LOG names, else to standard output.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define FRAME_INTERVAL_MS 33
#define MAX_FRAME_RATE 30

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

static void log_call(const char *format, ...)
{
	va_list args;
	const char *path = getenv("ENVRELAY_LOG");
	pthread_mutex_lock(&log_lock);
	FILE *out = (path != NULL && path[0] != '\0') ? fopen(path, "a") : NULL;
	FILE *target = out != NULL ? out : stdout;
	va_start(args, format);
	vfprintf(target, format, args);
	va_end(args);
	fputc('\n', target);
	if (out != NULL) {
		fclose(out);
	} else {
		fflush(stdout);
	}
	pthread_mutex_unlock(&log_lock);
}

/* A Java string as UTF-8, "null" for null; release with release_text. */
static const char *text(JNIEnv *env, jstring value)
{
	return value == NULL ? "null" : (*env)->GetStringUTFChars(env, value, NULL);
}

static void release_text(JNIEnv *env, jstring value, const char *chars)
{
	if (value != NULL) {
		(*env)->ReleaseStringUTFChars(env, value, chars);
	}
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_tq_impt_RelayNative_##name

NATIVE(void, Render)(JNIEnv *env, jclass cls) { log_call("Render()"); }

NATIVE(void, Process)(JNIEnv *env, jclass cls) { log_call("Process()"); }

NATIVE(void, Resize)(JNIEnv *env, jclass cls, jint width, jint height)
{
	log_call("Resize(%d, %d)", width, height);
}

NATIVE(void, DestroyEngine)(JNIEnv *env, jclass cls) { log_call("DestroyEngine()"); }

NATIVE(jint, InitEngine)(JNIEnv *env, jclass cls, jint width, jint height, jint densityDpi,
		jboolean isPad, jstring resPath, jstring soPath, jstring dataPath, jstring type,
		jint programVer, jint productId)
{
	const char *res = text(env, resPath), *so = text(env, soPath);
	const char *data = text(env, dataPath), *kind = text(env, type);
	log_call("InitEngine(%d, %d, %d, %s, %s, %s, %s, %s, %d, %d)", width, height, densityDpi,
			isPad ? "true" : "false", res, so, data, kind, programVer, productId);
	release_text(env, resPath, res);
	release_text(env, soPath, so);
	release_text(env, dataPath, data);
	release_text(env, type, kind);
	return 1;
}

NATIVE(jint, GetFrameInterval)(JNIEnv *env, jclass cls)
{
	log_call("GetFrameInterval() = %d", FRAME_INTERVAL_MS);
	return FRAME_INTERVAL_MS;
}

NATIVE(jint, GetMaxFrameRate)(JNIEnv *env, jclass cls)
{
	log_call("GetMaxFrameRate() = %d", MAX_FRAME_RATE);
	return MAX_FRAME_RATE;
}

NATIVE(void, GameDataSetProcess)(JNIEnv *env, jclass cls) { log_call("GameDataSetProcess()"); }

NATIVE(void, OnLogin)(JNIEnv *env, jclass cls, jint result, jstring userName, jstring token)
{
	const char *user = text(env, userName), *session = text(env, token);
	log_call("OnLogin(%d, %s, %s)", result, user, session);
	release_text(env, userName, user);
	release_text(env, token, session);
}

NATIVE(void, OnLogout)(JNIEnv *env, jclass cls) { log_call("OnLogout()"); }

NATIVE(void, OnInputString)(JNIEnv *env, jclass cls, jstring value, jboolean isOk)
{
	const char *chars = text(env, value);
	log_call("OnInputString(%s, %s)", chars, isOk ? "true" : "false");
	release_text(env, value, chars);
}

NATIVE(void, OnAutoPatch)(JNIEnv *env, jclass cls, jint result)
{
	log_call("OnAutoPatch(%d)", result);
}

NATIVE(jboolean, OnSingleTap)(JNIEnv *env, jclass cls, jint pointerId, jfloat x, jfloat y,
		jlong downTime, jlong eventTime)
{
	log_call("OnSingleTap(%d, %.1f, %.1f, %lld, %lld)", pointerId, x, y, (long long) downTime,
			(long long) eventTime);
	return JNI_TRUE;
}

NATIVE(jboolean, OnDoubleTap)(JNIEnv *env, jclass cls, jint pointerId, jfloat x, jfloat y,
		jlong downTime, jlong eventTime)
{
	log_call("OnDoubleTap(%d, %.1f, %.1f, %lld, %lld)", pointerId, x, y, (long long) downTime,
			(long long) eventTime);
	return JNI_TRUE;
}

NATIVE(void, OnLongPress)(JNIEnv *env, jclass cls, jint pointerId, jfloat x, jfloat y,
		jlong downTime, jlong eventTime)
{
	log_call("OnLongPress(%d, %.1f, %.1f, %lld, %lld)", pointerId, x, y, (long long) downTime,
			(long long) eventTime);
}

NATIVE(jboolean, OnFling)(JNIEnv *env, jclass cls, jint downPointerId, jfloat downX, jfloat downY,
		jlong downDownTime, jlong downUpTime, jint upPointerId, jfloat upX, jfloat upY,
		jlong upDownTime, jlong upUpTime, jfloat velocityX, jfloat velocityY)
{
	log_call("OnFling(%d, %.1f, %.1f, %lld, %lld, %d, %.1f, %.1f, %lld, %lld, %.1f, %.1f)",
			downPointerId, downX, downY, (long long) downDownTime, (long long) downUpTime,
			upPointerId, upX, upY, (long long) upDownTime, (long long) upUpTime, velocityX,
			velocityY);
	return JNI_TRUE;
}

NATIVE(void, OnScale)(JNIEnv *env, jclass cls, jfloat focusX, jfloat focusY, jlong focusDownTime,
		jlong focusUpTime, jfloat scale)
{
	log_call("OnScale(%.1f, %.1f, %lld, %lld, %.3f)", focusX, focusY, (long long) focusDownTime,
			(long long) focusUpTime, scale);
}

NATIVE(jboolean, OnTouchEvent)(JNIEnv *env, jclass cls, jint pointerId, jfloat x, jfloat y,
		jlong downTime, jlong eventTime, jint action)
{
	log_call("OnTouchEvent(%d, %.1f, %.1f, %lld, %lld, %d)", pointerId, x, y,
			(long long) downTime, (long long) eventTime, action);
	return JNI_FALSE;
}

NATIVE(void, OnUDID)(JNIEnv *env, jclass cls, jstring udid)
{
	const char *chars = text(env, udid);
	log_call("OnUDID(%s)", chars);
	release_text(env, udid, chars);
}
