/* Stand-in for the native HOTKAMVOICE library that AppDevicesPlugin loads. It is only loaded:
 * the voice2.encoder stand-in does the sound-wave work in Java. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }
