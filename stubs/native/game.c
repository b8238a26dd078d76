/*
 * Stand-in for the game's native library ("game"): the engine and the game itself are not rebuilt.
 * Every native method of the Java classes in the build is defined here; each one logs a line
 * through android.util.Log (tag "game") that names the method and its arguments, so that runs and
 * tests can read what the game was told. AppConfig.Use(key) answers true when key is listed in the
 * system property "game.appconfig" (comma-separated); handleCustomKeyEvent answers false.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

typedef struct {
    char text[8192];
    size_t len;
    int args;
} Call;

static void append(Call *c, const char *s) {
    size_t n = strlen(s);
    if (c->len + n >= sizeof(c->text)) n = sizeof(c->text) - c->len - 1;
    memcpy(c->text + c->len, s, n);
    c->len += n;
    c->text[c->len] = 0;
}

static void next(Call *c) {
    if (c->args++) append(c, ", ");
}

static void begin(Call *c, const char *method) {
    c->len = 0;
    c->args = 0;
    c->text[0] = 0;
    append(c, method);
    append(c, "(");
}

static void addObject(JNIEnv *env, Call *c, jobject o) {
    next(c);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf",
                                                  "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, o);
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    append(c, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void addLong(Call *c, long long v) {
    char b[32];
    next(c);
    snprintf(b, sizeof(b), "%lld", v);
    append(c, b);
}

static void addDouble(Call *c, double v) {
    char b[64];
    next(c);
    snprintf(b, sizeof(b), "%g", v);
    append(c, b);
}

static void addBool(Call *c, jboolean v) {
    next(c);
    append(c, v ? "true" : "false");
}

static void emit(JNIEnv *env, Call *c) {
    append(c, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"),
                                (*env)->NewStringUTF(env, c->text));
}

#define NATIVE(ret, cls, name) JNIEXPORT ret JNICALL Java_com_soldelin_##cls##_##name
#define CALL(name) Call c; begin(&c, name)
#define O(x) addObject(env, &c, x)
#define L(x) addLong(&c, (long long) (x))
#define D(x) addDouble(&c, (double) (x))
#define Z(x) addBool(&c, x)
#define END emit(env, &c)

/* true when key is one of the comma-separated names in the system property game.appconfig */
static jboolean configured(JNIEnv *env, jstring key) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
                                                             (*env)->NewStringUTF(env, "game.appconfig"));
    if (value == NULL || key == NULL) return JNI_FALSE;
    const char *list = (*env)->GetStringUTFChars(env, value, NULL);
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    size_t n = strlen(k);
    jboolean found = JNI_FALSE;
    for (const char *p = list; *p && !found; ) {
        const char *end = strchr(p, ',');
        size_t len = end ? (size_t) (end - p) : strlen(p);
        found = len == n && strncmp(p, k, n) == 0;
        p = end ? end + 1 : p + len;
    }
    (*env)->ReleaseStringUTFChars(env, key, k);
    (*env)->ReleaseStringUTFChars(env, value, list);
    return found;
}

/* com.soldelin.foeandroid.AppConfig and com.soldelin.foeandroid.extensions.AppConfig */
NATIVE(jboolean, foeandroid_AppConfig, Use)(JNIEnv *env, jclass cls, jstring name) {
    CALL("AppConfig.Use"); O(name); END;
    return configured(env, name);
}
NATIVE(jboolean, foeandroid_extensions_AppConfig, Use)(JNIEnv *env, jclass cls, jstring key) {
    CALL("AppConfig.Use"); O(key); END;
    return configured(env, key);
}

/* com.soldelin.foeandroid.Sentry */
NATIVE(void, foeandroid_Sentry, error__Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring msg) {
    CALL("Sentry.error"); O(msg); END;
}
NATIVE(void, foeandroid_Sentry, error__Ljava_lang_String_2Ljava_util_Map_2)(JNIEnv *env, jobject self, jstring msg, jobject tags) {
    CALL("Sentry.error"); O(msg); O(tags); END;
}
NATIVE(void, foeandroid_Sentry, warning__Ljava_lang_String_2)(JNIEnv *env, jobject self, jstring msg) {
    CALL("Sentry.warning"); O(msg); END;
}
NATIVE(void, foeandroid_Sentry, warning__Ljava_lang_String_2Ljava_util_Map_2)(JNIEnv *env, jobject self, jstring msg, jobject tags) {
    CALL("Sentry.warning"); O(msg); O(tags); END;
}

/* com.soldelin.foeandroid.extensions.ImplWebView */
NATIVE(void, foeandroid_extensions_ImplWebView, onError)(JNIEnv *env, jobject self, jstring err) {
    CALL("onError"); O(err); END;
}
NATIVE(jboolean, foeandroid_extensions_ImplWebView, handleCustomKeyEvent)(JNIEnv *env, jobject self, jint keyCode) {
    CALL("handleCustomKeyEvent"); L(keyCode); END;
    return JNI_FALSE;
}
NATIVE(void, foeandroid_extensions_ImplWebView, onWebViewEvent)(JNIEnv *env, jobject self, jstring response) {
    CALL("onWebViewEvent"); O(response); END;
}

/* com.soldelin.foeandroid.receiver.MouseListener */
NATIVE(void, foeandroid_receiver_MouseListener, notifyOnMouseScroll)(JNIEnv *env, jobject self, jfloat h, jfloat v, jfloat x, jfloat y) {
    CALL("notifyOnMouseScroll"); D(h); D(v); D(x); D(y); END;
}

/* com.soldelin.foeandroid.extensions.payment.NativeGameCallbacks */
#define PAY(name) NATIVE(void, foeandroid_extensions_payment_NativeGameCallbacks, name)
PAY(onProductRequestSuccess)(JNIEnv *env, jobject self, jobject products) {
    CALL("onProductRequestSuccess"); O(products); END;
}
PAY(onProductRequestFailed)(JNIEnv *env, jobject self, jobject error) {
    CALL("onProductRequestFailed"); O(error); END;
}
PAY(onReceivedPendingPurchasesSuccess)(JNIEnv *env, jobject self, jobject purchases) {
    CALL("onReceivedPendingPurchasesSuccess"); O(purchases); END;
}
PAY(onReceivedPendingPurchasesFailed)(JNIEnv *env, jobject self, jobject error) {
    CALL("onReceivedPendingPurchasesFailed"); O(error); END;
}
PAY(onContinuePendingPurchasesFinished)(JNIEnv *env, jobject self) {
    CALL("onContinuePendingPurchasesFinished"); END;
}
PAY(onPurchaseSubmittedToWallet)(JNIEnv *env, jobject self, jobject purchase) {
    CALL("onPurchaseSubmittedToWallet"); O(purchase); END;
}
PAY(onPurchaseCancelled)(JNIEnv *env, jobject self, jobject purchase) {
    CALL("onPurchaseCancelled"); O(purchase); END;
}
PAY(onPurchaseFailed)(JNIEnv *env, jobject self, jobject error, jobject purchase) {
    CALL("onPurchaseFailed"); O(error); O(purchase); END;
}
PAY(onPurchasePending)(JNIEnv *env, jobject self, jobject purchase) {
    CALL("onPurchasePending"); O(purchase); END;
}
PAY(onPurchaseCompleted)(JNIEnv *env, jobject self, jobject purchase) {
    CALL("onPurchaseCompleted"); O(purchase); END;
}
PAY(onConsumeFailed)(JNIEnv *env, jobject self, jobject error, jobject purchase) {
    CALL("onConsumeFailed"); O(error); O(purchase); END;
}
PAY(onInitializationSuccess)(JNIEnv *env, jobject self) {
    CALL("onInitializationSuccess"); END;
}
PAY(onConnected)(JNIEnv *env, jobject self) {
    CALL("onConnected"); END;
}
PAY(onSetConfigurationFailed)(JNIEnv *env, jobject self, jobject error) {
    CALL("onSetConfigurationFailed"); O(error); END;
}
PAY(onConnectFailed)(JNIEnv *env, jobject self, jobject error) {
    CALL("onConnectFailed"); O(error); END;
}

/* com.soldelin.foeandroid.foeandroid */
#define APP(name) NATIVE(void, foeandroid_foeandroid, name)
APP(onMemoryPressure)(JNIEnv *env, jobject self) { CALL("onMemoryPressure"); END; }
APP(onAppSetID)(JNIEnv *env, jobject self, jstring id) { CALL("onAppSetID"); O(id); END; }
APP(handleDeeplink)(JNIEnv *env, jobject self, jstring url) { CALL("handleDeeplink"); O(url); END; }
APP(receiveUnityMessage)(JNIEnv *env, jobject self, jstring msg) { CALL("receiveUnityMessage"); O(msg); END; }
APP(onFacebookLoginSuccess)(JNIEnv *env, jobject self, jstring token) { CALL("onFacebookLoginSuccess"); O(token); END; }
APP(onFacebookLoginCancelled)(JNIEnv *env, jobject self) { CALL("onFacebookLoginCancelled"); END; }
APP(onFacebookLoginError)(JNIEnv *env, jobject self, jstring error) { CALL("onFacebookLoginError"); O(error); END; }
APP(trackPushNotificationOpenedEvent)(JNIEnv *env, jobject self, jstring id, jstring market, jstring player) {
    CALL("trackPushNotificationOpenedEvent"); O(id); O(market); O(player); END;
}

/* com.soldelin.foeandroid.receiver */
NATIVE(void, foeandroid_receiver_ShakeListener, onShake)(JNIEnv *env, jobject self, jint count) {
    CALL("onShake"); L(count); END;
}
NATIVE(void, foeandroid_receiver_NetworkStateChangedListener, onChangeNetworkState)(JNIEnv *env, jobject self, jint state) {
    CALL("onChangeNetworkState"); L(state); END;
}

/* com.soldelin.foeandroid.AgeVerificationHelper */
NATIVE(void, foeandroid_AgeVerificationHelper, setApprovalStatus)(JNIEnv *env, jclass cls, jint status) {
    CALL("setApprovalStatus"); L(status); END;
}
NATIVE(void, foeandroid_AgeVerificationHelper, setInstallationId)(JNIEnv *env, jclass cls, jstring id) {
    CALL("setInstallationId"); O(id); END;
}
NATIVE(void, foeandroid_AgeVerificationHelper, setAgeRange)(JNIEnv *env, jclass cls, jint lower, jint upper) {
    CALL("setAgeRange"); L(lower); L(upper); END;
}

/* com.soldelin.foeandroid.extensions.FirebaseTracking and tracker.SingularTracker */
NATIVE(void, foeandroid_extensions_FirebaseTracking, setRemoteConfigValueFromJava)(JNIEnv *env, jclass cls, jstring key, jstring value) {
    CALL("setRemoteConfigValueFromJava"); O(key); O(value); END;
}
NATIVE(void, foeandroid_extensions_tracker_SingularTracker, setSingularCampaignNameFromJava)(JNIEnv *env, jclass cls, jstring value) {
    CALL("setSingularCampaignNameFromJava"); O(value); END;
}
NATIVE(void, foeandroid_extensions_tracker_SingularTracker, setSingularTrackerTokenFromJava)(JNIEnv *env, jclass cls, jstring value) {
    CALL("setSingularTrackerTokenFromJava"); O(value); END;
}
NATIVE(void, foeandroid_extensions_tracker_SingularTracker, setSingularInvitationTokenFromJava)(JNIEnv *env, jclass cls, jstring value, jstring market) {
    CALL("setSingularInvitationTokenFromJava"); O(value); O(market); END;
}

/* com.soldelin.foeandroid.extensions.FoEConsentManagementLayer */
#define CMP(name) NATIVE(void, foeandroid_extensions_FoEConsentManagementLayer, name)
CMP(consentChoiceUpdated)(JNIEnv *env, jobject self, jstring controllerId, jstring tcString) {
    CALL("consentChoiceUpdated"); O(controllerId); O(tcString); END;
}
CMP(noInteractionWithConsentLayer)(JNIEnv *env, jobject self, jstring tcString) { CALL("noInteractionWithConsentLayer"); O(tcString); END; }
CMP(consentManagementLayerInitialized)(JNIEnv *env, jobject self, jboolean collect) { CALL("consentManagementLayerInitialized"); Z(collect); END; }
CMP(consentManagementLayerReset)(JNIEnv *env, jobject self, jboolean collect) { CALL("consentManagementLayerReset"); Z(collect); END; }
CMP(consentManagementSessionRestored)(JNIEnv *env, jobject self, jboolean collect) { CALL("consentManagementSessionRestored"); Z(collect); END; }
CMP(onRestoreUserSessionErrorOccurred)(JNIEnv *env, jobject self) { CALL("onRestoreUserSessionErrorOccurred"); END; }
CMP(consentManagementLayerErrorOccurred)(JNIEnv *env, jobject self, jint code, jstring message) {
    CALL("consentManagementLayerErrorOccurred"); L(code); O(message); END;
}
CMP(consentManagementLayerOpened)(JNIEnv *env, jobject self) { CALL("consentManagementLayerOpened"); END; }

/* com.soldelin.foeandroid.extensions.FOEAdMediation */
#define ADS(name) NATIVE(void, foeandroid_extensions_FOEAdMediation, name)
ADS(initializationCompleted)(JNIEnv *env, jobject self, jboolean again) { CALL("initializationCompleted"); Z(again); END; }
ADS(didReceiveRewardForPlacement)(JNIEnv *env, jobject self, jstring placement, jstring label, jint amount) {
    CALL("didReceiveRewardForPlacement"); O(placement); O(label); L(amount); END;
}
ADS(didClickRewardedVideo)(JNIEnv *env, jobject self, jstring placement) { CALL("didClickRewardedVideo"); O(placement); END; }
ADS(rewardedVideoHasChangedAvailability)(JNIEnv *env, jobject self, jboolean available) {
    CALL("rewardedVideoHasChangedAvailability"); Z(available); END;
}
ADS(rewardedVideoDidFailToShowWithError)(JNIEnv *env, jobject self, jint code, jstring message) {
    CALL("rewardedVideoDidFailToShowWithError"); L(code); O(message); END;
}
ADS(rewardedVideoDidOpen)(JNIEnv *env, jobject self) { CALL("rewardedVideoDidOpen"); END; }
ADS(rewardedVideoDidClose)(JNIEnv *env, jobject self) { CALL("rewardedVideoDidClose"); END; }

/* com.soldelin.foeandroid.extensions.service and pushnotification */
NATIVE(void, foeandroid_extensions_service_GoogleSSOWrapper, notifyGoogleSSOSignInStatus)(JNIEnv *env, jobject self, jboolean success) {
    CALL("notifyGoogleSSOSignInStatus"); Z(success); END;
}
NATIVE(void, foeandroid_extensions_service_GooglePlayServiceWrapper, notifyGooglePGSSignInStatus)(JNIEnv *env, jobject self, jboolean success) {
    CALL("notifyGooglePGSSignInStatus"); Z(success); END;
}
NATIVE(void, foeandroid_extensions_service_GooglePlayServiceWrapper, notifyGooglePGSServerAuthCode)(JNIEnv *env, jobject self, jstring code, jstring player) {
    CALL("notifyGooglePGSServerAuthCode"); O(code); O(player); END;
}
NATIVE(void, foeandroid_extensions_pushnotification_FoePushPlugin, setPushInfo)(JNIEnv *env, jobject self, jstring deviceId, jstring token) {
    CALL("setPushInfo"); O(deviceId); O(token); END;
}
NATIVE(void, foeandroid_extensions_pushnotification_FoePushNotificationsWrapper, informAppController)(JNIEnv *env, jobject self) {
    CALL("informAppController"); END;
}
