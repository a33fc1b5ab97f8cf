/*
 * The app's native library CPP. Each function returns the value of a setting, read from the
 * environment: HADI_BASE_URL (the API base URL, ending in '/'), HADI_MEDIA_URL (the prefix of the
 * media addresses: images, videos and quiz files), HADI_CLIENT_NAME (the client name sent as the
 * User-Agent) and HADI_VIDEO_KEY (the 16-byte AES key of the lesson videos).
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name)
{
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value != NULL ? value : "");
}

#define SETTING(function, name) \
    JNIEXPORT jstring JNICALL function(JNIEnv *env, jobject owner) { return setting(env, name); }

SETTING(Java_weltavik_ir_hadi_data_ServiceGenerator_getBaseUrl, "HADI_BASE_URL")
SETTING(Java_weltavik_ir_hadi_data_ServiceGenerator_getAppClientName, "HADI_CLIENT_NAME")
SETTING(Java_weltavik_ir_hadi_data_signInOrUp_source_remote_SignUpServiceGenerator_getBaseUrl, "HADI_BASE_URL")
SETTING(Java_weltavik_ir_hadi_cipherUtils_CipherKeyUtils_getPassword, "HADI_VIDEO_KEY")
SETTING(Java_weltavik_ir_hadi_mainCategoryShow_CategoryShowMainActivityActivity_getSystemAddressBack, "HADI_MEDIA_URL")
SETTING(Java_weltavik_ir_hadi_category_CategoryActivity_getSystemAddressBack, "HADI_MEDIA_URL")
SETTING(Java_weltavik_ir_hadi_category_CategoryActivity_getSystemAddressBackMain, "HADI_MEDIA_URL")
SETTING(Java_weltavik_ir_hadi_category_CategoryFragment_getVideoPath, "HADI_MEDIA_URL")
SETTING(Java_weltavik_ir_hadi_category_CategorAdapter_getSystemAddressIcon, "HADI_MEDIA_URL")
SETTING(Java_weltavik_ir_hadi_mainCategoryShow_adapter_CategoryShowRecyclerAdapter_getSystemAddress, "HADI_MEDIA_URL")
SETTING(Java_weltavik_ir_hadi_mainCategoryShow_ad_AdFetcher_getAppAddress, "HADI_MEDIA_URL")
SETTING(Java_weltavik_ir_hadi_productShow_ProductShowViewModel_getBaseAddress, "HADI_MEDIA_URL")
SETTING(Java_weltavik_ir_hadi_productListening_ListeningViewModel_getAppAddress, "HADI_MEDIA_URL")
SETTING(Java_weltavik_ir_hadi_productShow_quiz_quizDialog_getDowloadPath, "HADI_MEDIA_URL")
