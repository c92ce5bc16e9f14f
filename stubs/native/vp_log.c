/* Stand-in for the native vp_log library behind com.lorbevex.vp_log.VPLogApi:
 * keeps the level and listener refs, and the p2p log file (open/append, reset, flush). */
#include <jni.h>
#include <stdio.h>
#include <pthread.h>
#include <unistd.h>

static int level;
static jobject listener, p2p_listener;
static FILE *p2p_file;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

static void keep(JNIEnv *env, jobject *slot, jobject obj) {
  pthread_mutex_lock(&mu);
  if (*slot) (*env)->DeleteGlobalRef(env, *slot);
  *slot = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
  pthread_mutex_unlock(&mu);
}

#define FN(name) JNICALL Java_com_lorbevex_vp_1log_VPLogApi_##name

JNIEXPORT void FN(setLevel)(JNIEnv *env, jclass c, jint l) { level = l; }

JNIEXPORT void FN(setListener)(JNIEnv *env, jclass c, jobject l) { keep(env, &listener, l); }

JNIEXPORT void FN(setp2pListener)(JNIEnv *env, jclass c, jobject l) { keep(env, &p2p_listener, l); }

/* Opens file for appending (closing any earlier one) and writes json as one line to disk. */
JNIEXPORT void FN(setP2pLogFile)(JNIEnv *env, jclass c, jstring file, jstring json) {
  if (!file) return;
  const char *path = (*env)->GetStringUTFChars(env, file, NULL);
  if (!path) return;
  pthread_mutex_lock(&mu);
  if (p2p_file) fclose(p2p_file);
  p2p_file = fopen(path, "a");
  if (p2p_file && json) {
    const char *s = (*env)->GetStringUTFChars(env, json, NULL);
    if (s) { fprintf(p2p_file, "%s\n", s); fflush(p2p_file); (*env)->ReleaseStringUTFChars(env, json, s); }
  }
  pthread_mutex_unlock(&mu);
  (*env)->ReleaseStringUTFChars(env, file, path);
}

/* Empties the open file; later writes start at its beginning. */
JNIEXPORT void FN(fileReset)(JNIEnv *env, jclass c) {
  pthread_mutex_lock(&mu);
  if (p2p_file) { fflush(p2p_file); if (ftruncate(fileno(p2p_file), 0) == 0) rewind(p2p_file); }
  pthread_mutex_unlock(&mu);
}

JNIEXPORT void FN(fileFlash)(JNIEnv *env, jclass c) {
  pthread_mutex_lock(&mu);
  if (p2p_file) fflush(p2p_file);
  pthread_mutex_unlock(&mu);
}
