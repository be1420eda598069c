/*
 * FileSystem: the native side of FunActivity. It keeps the AssetManager that the activity hands it,
 * as a global reference, so native code can read the app's assets.
 */
#include <jni.h>

static jobject g_asset_manager = NULL;

JNIEXPORT void JNICALL
Java_com_melvalia_FunActivity_SetAssetManager(JNIEnv *env, jclass clazz, jobject asset_manager)
{
    (void) clazz;
    if (g_asset_manager != NULL) {
        (*env)->DeleteGlobalRef(env, g_asset_manager);
        g_asset_manager = NULL;
    }
    if (asset_manager != NULL) {
        g_asset_manager = (*env)->NewGlobalRef(env, asset_manager);
    }
}
