/* Stand-in for libun7z.so: Un7z.un7zip(String, String) hands on to the Java class un7z.SevenZip
   (stubs/java), which unpacks with Apache Commons Compress. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_evbedor_category_utils_Un7z_un7zip(JNIEnv *env, jclass cls, jstring src, jstring dir) {
    jclass sevenZip = (*env)->FindClass(env, "un7z/SevenZip");
    if (sevenZip == NULL) {
        return 0;
    }
    jmethodID un7zip = (*env)->GetStaticMethodID(env, sevenZip, "un7zip", "(Ljava/lang/String;Ljava/lang/String;)I");
    if (un7zip == NULL) {
        return 0;
    }
    return (*env)->CallStaticIntMethod(env, sevenZip, un7zip, src, dir);
}
