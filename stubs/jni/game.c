/*
 * Stand-in for the game's native library (the cocos2d-x game itself is not here). It implements
 * every native method that the Java side declares; each one logs one line through
 * android.util.Log with the tag "game": the method's name and its arguments, arrays joined.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char *text;
    size_t length;
} Line;

static void add(Line *line, const char *part)
{
    size_t n = strlen(part);
    line->text = realloc(line->text, line->length + n + 1);
    memcpy(line->text + line->length, part, n + 1);
    line->length += n;
}

static void addString(JNIEnv *env, Line *line, jstring value)
{
    if (value == NULL) {
        add(line, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    add(line, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void addArray(JNIEnv *env, Line *line, jobjectArray values)
{
    jsize count = values == NULL ? 0 : (*env)->GetArrayLength(env, values);
    add(line, "[");
    for (jsize i = 0; i < count; i++) {
        jstring value = (*env)->GetObjectArrayElement(env, values, i);
        if (i > 0)
            add(line, ",");
        addString(env, line, value);
        (*env)->DeleteLocalRef(env, value);
    }
    add(line, "]");
}

static void addNumber(Line *line, long long value)
{
    char digits[32];
    snprintf(digits, sizeof digits, "%lld", value);
    add(line, digits);
}

/*
 * Logs "name(arguments)" through android.util.Log.i("game", ...). kinds has one letter for each
 * argument: s a String, a a String[], i an int, j a long.
 */
static void say(JNIEnv *env, const char *name, const char *kinds, ...)
{
    Line line = { NULL, 0 };
    va_list args;
    va_start(args, kinds);
    add(&line, name);
    add(&line, "(");
    for (const char *kind = kinds; *kind; kind++) {
        if (kind != kinds)
            add(&line, ", ");
        switch (*kind) {
        case 's': addString(env, &line, va_arg(args, jstring)); break;
        case 'a': addArray(env, &line, va_arg(args, jobjectArray)); break;
        case 'i': addNumber(&line, va_arg(args, jint)); break;
        case 'j': addNumber(&line, va_arg(args, jlong)); break;
        }
    }
    va_end(args);
    add(&line, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, line.text));
    free(line.text);
}

#define PLATFORM(method) JNIEXPORT void JNICALL Java_com_platform_AndroidPlatform_##method

PLATFORM(responseAccessToken)(JNIEnv *env, jclass c, jstring token, jint error)
{
    say(env, "responseAccessToken", "si", token, error);
}

PLATFORM(responseGetAccountName)(JNIEnv *env, jclass c, jstring name)
{
    say(env, "responseGetAccountName", "s", name);
}

PLATFORM(sendInviteSuccess)(JNIEnv *env, jclass c)
{
    say(env, "sendInviteSuccess", "");
}

PLATFORM(sendInviteFail)(JNIEnv *env, jclass c)
{
    say(env, "sendInviteFail", "");
}

PLATFORM(responseGetFacebookFriends)(JNIEnv *env, jclass c, jstring friends)
{
    say(env, "responseGetFacebookFriends", "s", friends);
}

PLATFORM(responseGetFacebookFriendsComplete)(JNIEnv *env, jclass c)
{
    say(env, "responseGetFacebookFriendsComplete", "");
}

PLATFORM(responseGetFacebookFriendsFail)(JNIEnv *env, jclass c)
{
    say(env, "responseGetFacebookFriendsFail", "");
}

PLATFORM(doGetZaloFriends)(JNIEnv *env, jclass c)
{
    say(env, "doGetZaloFriends", "");
}

JNIEXPORT void JNICALL Java_com_zaltatia_farmnew_UtilityHelper_nativeSetDeviceInfo(JNIEnv *env, jclass c, jstring phone, jstring zingCode, jstring imei)
{
    say(env, "nativeSetDeviceInfo", "sss", phone, zingCode, imei);
}

JNIEXPORT void JNICALL Java_com_zaltatia_farmnew_UtilityHelper_nativeOnFinishDialog(JNIEnv *env, jclass c, jlong callbackAddress, jint targetId, jint buttonId)
{
    say(env, "nativeOnFinishDialog", "jii", callbackAddress, targetId, buttonId);
}

JNIEXPORT void JNICALL Java_com_zaltatia_social_SocialManager_nativeZingSessionRequestComplete(JNIEnv *env, jclass c, jlong callbackAddress, jstring sessionKey, jint result)
{
    say(env, "nativeZingSessionRequestComplete", "jsi", callbackAddress, sessionKey, result);
}

JNIEXPORT void JNICALL Java_com_zaltatia_social_FacebookConnector_nativeLoadDataFriendDone(JNIEnv *env, jclass c, jobjectArray names, jobjectArray ids, jobjectArray pictures)
{
    say(env, "nativeLoadDataFriendDone", "aaa", names, ids, pictures);
}

JNIEXPORT void JNICALL Java_com_zaltatia_social_FacebookConnector_nativeLoadDataUserDone(JNIEnv *env, jclass c, jstring name, jstring uid, jstring picture, jstring link)
{
    say(env, "nativeLoadDataUserDone", "ssss", name, uid, picture, link);
}
