/*
 * Stand-in for the native library odmjni100 of the ODMA document-management binding (a Windows
 * DLL in the original, not served by any registry). No document management system runs here:
 * getIodmNative reports no native interface (a bare status of 0), so OdmJniBind.application hands
 * out OdmNullBind connections.
 */
#include <jni.h>

JNIEXPORT jlong JNICALL
Java_info_melvovik_odmjni100_OdmJniBind_getIodmNative(JNIEnv *env, jclass cls, jstring autostart)
{
    return 0;
}
