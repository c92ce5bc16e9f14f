/* Stand-in for the native HOTKAMENCRYPT library behind com.dralenex.AppCrypto. A cipher of its own
 * (not any device's): UTF-8 bytes XOR a keystream from xorshift64* seeded by FNV-1a of the key's
 * UTF-8 bytes, written as lowercase hex. decrypt/decryptOld reverse it (the key string is the
 * device_type); bad hex gives "". deviceKey: 32 hex chars, FNV of key then id, stretched by xorshift. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FNV_PRIME 0x100000001b3ULL

static jbyteArray utf8(JNIEnv *env, jstring s) {
  if (!s) return (*env)->NewByteArray(env, 0);
  jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, s), "getBytes", "(Ljava/lang/String;)[B");
  jbyteArray r = (*env)->CallObjectMethod(env, s, m, (*env)->NewStringUTF(env, "UTF-8"));
  if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
  return r ? r : (*env)->NewByteArray(env, 0);
}

static jstring from_utf8(JNIEnv *env, const jbyte *b, jsize n) {
  jbyteArray a = (*env)->NewByteArray(env, n);
  (*env)->SetByteArrayRegion(env, a, 0, n, b);
  jclass c = (*env)->FindClass(env, "java/lang/String");
  jmethodID m = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");
  return (*env)->NewObject(env, c, m, a, (*env)->NewStringUTF(env, "UTF-8"));
}

/* FNV-1a over the UTF-8 bytes of s, then its length, continuing from h. */
static uint64_t absorb(JNIEnv *env, uint64_t h, jstring s) {
  jbyteArray a = utf8(env, s);
  jsize n = (*env)->GetArrayLength(env, a);
  jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
  for (jsize i = 0; i < n; i++) h = (h ^ (uint8_t)b[i]) * FNV_PRIME;
  (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
  h = (h ^ (uint64_t)n) * FNV_PRIME; /* the length ends the field */
  return h ? h : 1;
}

static uint64_t next(uint64_t *s) {
  uint64_t x = *s;
  x ^= x << 13; x ^= x >> 7; x ^= x << 17;
  *s = x;
  return x * 0x2545F4914F6CDD1DULL;
}

static int nib(char c) {
  if (c >= '0' && c <= '9') return c - '0';
  if (c >= 'a' && c <= 'f') return c - 'a' + 10;
  if (c >= 'A' && c <= 'F') return c - 'A' + 10;
  return -1;
}

static jstring undo(JNIEnv *env, jstring cipher, jstring key) {
  const char *h = cipher ? (*env)->GetStringUTFChars(env, cipher, NULL) : "";
  size_t n = strlen(h) / 2;
  int ok = strlen(h) % 2 == 0;
  jbyte *d = malloc(n + 1);
  uint64_t s = absorb(env, 0xcbf29ce484222325ULL, key);
  for (size_t i = 0; ok && i < n; i++) {
    int hi = nib(h[2 * i]), lo = nib(h[2 * i + 1]);
    ok = hi >= 0 && lo >= 0;
    d[i] = (jbyte)(((hi << 4) | lo) ^ (next(&s) >> 56));
  }
  if (cipher) (*env)->ReleaseStringUTFChars(env, cipher, h);
  jstring r = ok ? from_utf8(env, d, (jsize)n) : (*env)->NewStringUTF(env, "");
  free(d);
  return r;
}

JNIEXPORT jstring JNICALL Java_com_dralenex_AppCrypto_encrypt(JNIEnv *env, jclass c, jstring text, jstring type) {
  static const char hex[] = "0123456789abcdef";
  uint64_t s = absorb(env, 0xcbf29ce484222325ULL, type);
  jbyteArray a = utf8(env, text);
  jsize n = (*env)->GetArrayLength(env, a);
  jbyte *d = (*env)->GetByteArrayElements(env, a, NULL);
  char *out = malloc(2 * (size_t)n + 1);
  for (jsize i = 0; i < n; i++) {
    uint8_t b = (uint8_t)d[i] ^ (uint8_t)(next(&s) >> 56);
    out[2 * i] = hex[b >> 4];
    out[2 * i + 1] = hex[b & 15];
  }
  out[2 * n] = 0;
  (*env)->ReleaseByteArrayElements(env, a, d, JNI_ABORT);
  jstring r = (*env)->NewStringUTF(env, out);
  free(out);
  return r;
}

JNIEXPORT jstring JNICALL Java_com_dralenex_AppCrypto_decrypt(JNIEnv *env, jclass c, jstring cipher, jstring type) {
  return undo(env, cipher, type);
}

JNIEXPORT jstring JNICALL Java_com_dralenex_AppCrypto_decryptOld(JNIEnv *env, jclass c, jstring cipher, jstring key) {
  return undo(env, cipher, key);
}

JNIEXPORT jstring JNICALL Java_com_dralenex_AppCrypto_deviceKey(JNIEnv *env, jclass c, jstring id, jstring type) {
  uint64_t s = absorb(env, absorb(env, 0xcbf29ce484222325ULL, type), id);
  uint64_t a = next(&s), b = next(&s);
  char out[33];
  snprintf(out, sizeof out, "%016llx%016llx", (unsigned long long)a, (unsigned long long)b);
  return (*env)->NewStringUTF(env, out);
}
