/*
 * Runs the game's main Android activity: it loads the native "game" library, sets up platform
 * services around it and passes their results back through native methods. onCreate does the
 * setup. It handles the splash screen, network receiver, tracking, shake sensor, proxy and user
 * agent capture, web view, payments, Crashlytics keys, deep links and sign-in wrappers, then calls
 * handleIntent. onResume and onPause register and remove the shake listener and network receiver,
 * and set the foreground flag. Static fields such as activity, userAgent, httpProxy, layout and
 * openingUrl are filled in onCreate. The static getters and helpers that read them therefore
 * depend on onCreate having run.
 */
package com.soldelin.foeandroid;

import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.splashscreen.SplashScreen;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.soldelin.foeandroid.extensions.AppConfig;
import com.soldelin.foeandroid.extensions.CocosAutomation;
import com.soldelin.foeandroid.extensions.FirebaseTracking;
import com.soldelin.foeandroid.extensions.FoEConsentManagementLayer;
import com.soldelin.foeandroid.extensions.ImplWebView;
import com.soldelin.foeandroid.extensions.ShowLoadingIndicator;
import com.soldelin.foeandroid.extensions.payment.PaymentWrapper;
import com.soldelin.foeandroid.extensions.pushnotification.FoePushNotificationsWrapper;
import com.soldelin.foeandroid.extensions.pushnotification.FoePushPlugin;
import com.soldelin.foeandroid.extensions.service.GooglePlayServiceWrapper;
import com.soldelin.foeandroid.extensions.service.GoogleSSOWrapper;
import com.soldelin.foeandroid.extensions.tracker.SingularTracker;
import com.soldelin.foeandroid.receiver.MouseListener;
import com.soldelin.foeandroid.receiver.NetworkStateReceiver;
import com.soldelin.foeandroid.receiver.ShakeDetector;
import com.soldelin.foeandroid.receiver.ShakeListener;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.soldelin.tools.pushnotifications.PushBroadcastReceiver;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built on Cocos2dxActivity. The static block below loads the native library that backs every
 * native method declared here.
 */
public class foeandroid extends Cocos2dxActivity {
    public static final String TAG = foeandroid.class.getSimpleName();

    /**
     * Stays null unless GooglePlayServiceWrapper.isSupported() is true in onCreate, so
     * setPushToken drops tokens on devices without support.
     */
    private FoePushPlugin pushPlugin = null;
    /**
     * Created only under the same support check as pushPlugin, which is why onStart and onResume
     * null-check it and getPGSWrapper may return null.
     */
    private GooglePlayServiceWrapper googlePlayGamesServiceWrapper = null;
    /**
     * Set only when GoogleSSOWrapper.isSupported() is true, so getSSOWrapper can return null.
     */
    private GoogleSSOWrapper googleSSOWrapper = null;


    /**
     * One receiver instance is reused for every register and unregister, because
     * unregisterReceiver must get the same object that was registered.
     */
    private NetworkStateReceiver mNetworkStateReceiver = new NetworkStateReceiver();
    /**
     * onCreate, onResume and onResumeOnThread all register, so this flag stops a second
     * registration of the same receiver.
     */
    private boolean isStateReceiverRegistered = false;

    public GoogleSSOWrapper getSSOWrapper() { return googleSSOWrapper; }

    /**
     * @return the FoEConsentManagementLayer instance.
     */
    public static Object getConsentManagementLayer() { return CONSENT_MANAGEMENT_LAYER; }

    /**
     * Method to initiate a request for the current network state via the NetworkStateReceiver
     */
    public static long requestNetworkUpdate() {
        // Reads the static activity, so it returns a useful state only after onCreate has stored
        // this instance.
        return NetworkStateReceiver.currentNetworkState(activity);
    }

    /**
     * Method configures the network state receiver to receive changes in the systems network state
     */
    private void registerNetworkStateReceiver() {
        if (!isStateReceiverRegistered) {
            // Listens for the connectivity-change broadcast action on the activity's context.
            getContext().registerReceiver(mNetworkStateReceiver,
                                          new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            isStateReceiverRegistered = true;
        }
    }

    /**
     * Method cancel's this events listener for changes in the systems network state.
     * The NetworkStateReceiver stops receiving those events.
     */
    private void unregisterNetworkStateReceiver() {
        if (isStateReceiverRegistered) {
            //the receiver might already been unregister
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // It is caught so that onPause can continue.
                getContext().unregisterReceiver(mNetworkStateReceiver);
            } catch (IllegalArgumentException ex) {
                Log.e("FOE", ex.getMessage());
            }

            // Cleared even after a failed unregister, so the next registerNetworkStateReceiver
            // call registers again.
            isStateReceiverRegistered = false;
        }
    }

    public GooglePlayServiceWrapper getPGSWrapper()  {
        return googlePlayGamesServiceWrapper;
    }

    public void setPushToken(Context context, String pushToken) {
        if(pushPlugin != null)
            pushPlugin.setNewPushToken(context, pushToken);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //prevent the opening of multiple game instances
        if (!isTaskRoot()
         && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
         && Intent.ACTION_MAIN.equals(getIntent().getAction())){

            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        //replace the default launch splash screen with the app's own splash screen
        SplashScreen.installSplashScreen(this);
        // installSplashScreen above has to come before super.onCreate for the splash to take
        // effect.
        super.onCreate(savedInstanceState);

        // Cached statically so getLayout can serve it to the game without a context.
        this.layout = getContext().getResources().getString(R.string.layout);
        registerNetworkStateReceiver();
        // Stored before anything that later reads foeandroid.activity, such as the getAppSetId
        // success callback and the static Facebook helpers.
        activity = this;
        firebaseTracking.initializeFirebaseTracker(this);
        SingularTracker.init(this, getIntent());
        BackupManager backupManager = new BackupManager(getApplicationContext());

        // The sensor objects are only created here. The listener is attached in onResume and
        // removed in onPause.
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(new ShakeListener());

        String hostname = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if(hostname != null && port != null)
            this.httpProxy = hostname + ":" + port;

        this.userAgent = System.getProperty("http.agent");

        this.mainWebView = new ImplWebView(this);

        // Constructed without keeping a reference.
        new ShowLoadingIndicator(this);

        // The AppConfig flag chooses whether payments start against staging.
        boolean useStaging = AppConfig.Use("StagingPayment");
        Log.d("FOE", "Using Staging Payment: " + Boolean.toString(useStaging));
        PaymentWrapper.getInstance().init(this, useStaging);

        FirebaseCrashlytics.getInstance().setCustomKey("device region", com.soldelin.foeandroid.FoESystem.getRegion());
        FirebaseCrashlytics.getInstance().setCustomKey("device language", com.soldelin.foeandroid.FoESystem.getLanguage());

        //parse the launching intent for automation parameters
        Intent intent = getIntent();
        // Automation parameters are read from the launch intent only when the UIAutomation config
        // flag is on.
        if(AppConfig.Use("UIAutomation"))
            CocosAutomation.extractParameter(intent);


        // The data string is kept in openingUrl for getOpeningUrl and is also passed straight to
        // native deep-link handling. A launch with no data leaves openingUrl null.
        if(intent != null) {
            foeandroid.openingUrl = intent.getDataString();
            Log.i("FOE", "DeepLink url: "+ foeandroid.openingUrl);
            Uri data = intent.getData();
            if (foeandroid.openingUrl != null) {
                handleDeeplinkUrl(foeandroid.openingUrl);
            }
        }

        foeandroid.appIsInForeground = true;

        // Single sign-on is set up with the server client ID from resources, and only where the
        // wrapper reports support.
        if(GoogleSSOWrapper.isSupported()) {
            String oauthClientID = getContext().getResources().getString(R.string.GPGS_server_client_id);
            googleSSOWrapper = new GoogleSSOWrapper(this);
            googleSSOWrapper.setup(oauthClientID);
        }

        if(GooglePlayServiceWrapper.isSupported()) {
            // The plugin is registered with PushBroadcastReceiver before register(), so broadcasts
            // that arrive during registration find it.
            pushPlugin = new FoePushPlugin();
            PushBroadcastReceiver.registerPushNotificationsPlugin(pushPlugin);
            pushPlugin.register();

            googlePlayGamesServiceWrapper = new GooglePlayServiceWrapper(this);
            googlePlayGamesServiceWrapper.initSignIn();
        }

        // Passes generic motion events, such as mouse input, on the GL surface to MouseListener.
        getGLSurfaceView().setOnGenericMotionListener(new MouseListener());

        // Asynchronous. The ID reaches the game later through onAppSetID.
        getAppSetId(getContext());

        // onResume calls this too. handleTrackOpenAction resets the intent so that the second call
        // does not track again.
        handleIntent();
    }

    @Override
    public void onActivityResult (int requestCode, int responseCode, Intent intent) {
        //Check if Facebook callback manager should handle the result
        if(this.facebookCallbackManager != null && this.facebookCallbackManager.onActivityResult(requestCode, responseCode, intent)) {
            super.onActivityResult(requestCode, responseCode, intent);
            return;
        }

        //Check if chooser file should handle the result
        if(requestCode == ImplWebView.FILECHOOSER_REQUESTCODE) {
            this.mainWebView.onActivityResult(requestCode, responseCode, intent);
            super.onActivityResult(requestCode, responseCode, intent);
        } else if (!PaymentWrapper.getInstance().handleActivityResult(requestCode, responseCode, intent)) {
            super.onActivityResult(requestCode, responseCode, intent);
        }
    }

    //Crashlytics: forward arguments to Firebase Crashlytics
    public static void crashlyticsLog(String debugMessage) {
        FirebaseCrashlytics.getInstance().log(debugMessage);
    }
    public static void crashlyticsSetCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public static void crashlyticsSetCustomKey(String key, long value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public static void crashlyticsSetUserIdentifier(String userIdentifier) {
        FirebaseCrashlytics.getInstance().setUserId(userIdentifier);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(null != googlePlayGamesServiceWrapper)
            googlePlayGamesServiceWrapper.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();

        if(null != googlePlayGamesServiceWrapper)
            googlePlayGamesServiceWrapper.onResume();
        PaymentWrapper.getInstance().onResume(this);
        registerNetworkStateReceiver();
        appIsInForeground = true;

        // Runs after the receiver is registered again, so any connection change missed while
        // paused is picked up.
        NetworkStateReceiver.checkAndUpdateConnectionState(getContext());

        //inform the AppController
        FoePushNotificationsWrapper.getInstance().informAppController();
        // The listener is removed in onPause, so shakes are only detected while the activity is
        // resumed.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);

        handleIntent();
    }

    @Override
    public void onPause(){
        // The shake listener and network receiver are removed before super.onPause. They match the
        // registrations in onResume.
        mSensorManager.unregisterListener(mShakeDetector);
        unregisterNetworkStateReceiver();
        PaymentWrapper.getInstance().onPause();
        appIsInForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // setIntent makes the following handleIntent call in onResume see this intent instead of
        // the launch one.
        setIntent(newIntent);
        if(newIntent != null) {
            String url = newIntent.getDataString();
            if (url != null) {
                Log.i("FOE", "DeepLink url (onNewIntent): " + url);
                // Overwritten only when the new intent carries data. A data-less intent keeps the
                // previous URL.
                foeandroid.openingUrl = url;
                handleDeeplinkUrl(url);
            }
        }
    }

    /**
     * Does part of onResume: payments, the network receiver and the foreground flag. It skips the
     * shake sensor, play services, the connection check and handleIntent.
     */
    public void onResumeOnThread() {
        super.onResume();

        PaymentWrapper.getInstance().onResume(this);
        registerNetworkStateReceiver();
        appIsInForeground = true;
    }

    @Override
    public void onTrimMemory(int level) {
        // Every trim level is forwarded unchanged to the native side.
        onMemoryPressure();
    }

    native void onMemoryPressure();

    static {
        // Runs when the class is initialized, before any native method here can be called.
        System.loadLibrary("game");
    }

    public static boolean getAppIsInForeground() {
        return appIsInForeground;
    }

    public static foeandroid getActivity() {
        return foeandroid.activity;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static String getHttpProxy() {
        return httpProxy;
    }

    public static String getOpeningUrl() { return foeandroid.openingUrl; }

    public static String platformString() {
        // A fixed platform identifier handed to the game.
        return "and_google";
    }

    public static String getLayout() {
        return layout;
    }
    native void onAppSetID(String appSetID);

    public static int getOrientation() {
        // Returns the default display's rotation constant, 0 to 3 for 0, 90, 180 and 270 degrees.
        // It needs the static activity to be set.
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static void openUrl(String url) {
        // The string is parsed into a VIEW intent. If no app can handle it, the
        // ActivityNotFoundException is swallowed and the call does nothing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            foeandroid.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(getContext(), intent);
        } catch (ActivityNotFoundException ex) {}
    }

    /** A flag specifying if the app is currently in foreground or not **/
    private static boolean appIsInForeground;

    private SensorManager   mSensorManager;
    private Sensor          mAccelerometer;
    private ShakeDetector   mShakeDetector;
    private ImplWebView     mainWebView;
    private CallbackManager  facebookCallbackManager;

    private static String userAgent;
    private static String httpProxy;
    /** Used to keep a reference of the currently running activity **/
    private static foeandroid activity;
    private static String layout;
    private static String openingUrl;

    /** Handle intents with actions and data**/
    private static String defaultActionString = Intent.ACTION_MAIN;
    private static String trackOpenActionString = "TRACK_OPEN";
    /**
     * Extras key whose value is a JSON string with notification_id, game_market and
     * game_player_id.
     */
    private static String trackOpenDataKey = "ig";
    private static String INVALID_TOKEN = "Invalid token";

    /**
     * Handles the current intent by its action. A missing intent or action, or MAIN, does nothing.
     * TRACK_OPEN tracks a push open. Anything else is only logged.
     */
    private void handleIntent () {
        if (getIntent() == null) {
            Log.d(TAG, "handleIntent: No intent found.");
            return;
        }

        if(getIntent().getAction() == null) {
            Log.d(TAG, "handleIntent: Intent didn't specify any action.");
            return;
        }

        // Action opened the Game manually. Let the game handle the intent data.
        if(foeandroid.defaultActionString.equals(getIntent().getAction())) {
            return;
        }

        // Tracking push notification open event
        if(foeandroid.trackOpenActionString.equals(getIntent().getAction())) {
            handleTrackOpenAction();
            return;
        }

        Log.w(TAG, "handleIntent: Unknown action found: '" + getIntent().getAction() + "'.");
    }

    private void handleTrackOpenAction() {
        Log.d(TAG, "'TRACK_OPEN' action found! Tracking notificationOpenEvent...");

        if (getIntent().getExtras() == null) {
            Log.e(TAG, "handleTrackOpenAction: No extras found. Cannot track open event.");
            return;
        }

        // For example, {"notification_id":"n1","game_market":"m","game_player_id":"p"} yields the
        // three strings passed to the native tracker.
        String jsonString = getIntent().getExtras().getString(foeandroid.trackOpenDataKey);
        if(jsonString == null || jsonString.isEmpty()) {
            Log.e(TAG, "handleTrackOpenAction: No data found. Cannot track open event.");
            return;
        }

        String notificationId = "";
        String gameMarket = "";
        String playerId = "";
        try {
            JSONObject data = new JSONObject(jsonString);
            // getString throws JSONException when a key is missing. Lacking any one of the three
            // fields therefore aborts tracking through the catch below.
            notificationId = data.getString("notification_id");
            gameMarket = data.getString("game_market");
            playerId = data.getString("game_player_id");
        } catch (JSONException e) {
            Log.e(TAG, "handleTrackOpenAction: jsonString contains invalid json: '" + jsonString + "'.");
            return;
        }

        // A present but empty notification_id is also rejected, because the open event needs an
        // ID.
        if(notificationId.isEmpty()) {
            Log.e(TAG, "handleTrackOpenAction: Cannot track open event, as notificationId was not provided.");
            return;
        }

        Log.d(TAG, "handleTrackOpenAction:: trackPushNotificationOpenedEvent for notificationId: " + notificationId);
        trackPushNotificationOpenedEvent(notificationId, gameMarket, playerId);

        //reset the action and extras of the intent so we don't track the event again handleIntent is called again from this activity
        Log.d(TAG, "handleTrackOpenAction:: resetting action and trackOpenData...");
        // After a successful track, the action becomes MAIN and the JSON extra is removed, so
        // later handleIntent calls return early.
        getIntent().setAction(foeandroid.defaultActionString);
        getIntent().removeExtra(foeandroid.trackOpenDataKey);
    }

    private void handleDeeplinkUrl (String deeplinkUrl) {
        // A null or empty URL never reaches the native handler.
        if (deeplinkUrl == null || deeplinkUrl.isEmpty()){
            return;
        }
        Log.d(TAG, "handleDeeplinkUrl: Processing deeplink: " + deeplinkUrl);
        handleDeeplink(deeplinkUrl);
    }

    native void handleDeeplink(String deeplinkUrl);

    /**
     * Hands a message from the Unity player to the game.
     */
    public native void receiveUnityMessage(String message);


    public static void initFacebookLogin (String fbLoginBehavior) {
        setFacebookLoginBehavior(fbLoginBehavior);
    }

    private static void setFacebookLoginBehavior (String loginBehavior) {
        // Falls back to NATIVE_WITH_FALLBACK. For example, "WEB_ONLY" selects that constant, while
        // "web" throws IllegalArgumentException and null throws NullPointerException, and both
        // keep the default.
        LoginBehavior loginBehaviorEnum = LoginBehavior.NATIVE_WITH_FALLBACK;
        try {
            loginBehaviorEnum = LoginBehavior.valueOf(loginBehavior);
        } catch (IllegalArgumentException ex) {
            Log.w(TAG, "init: unknown loginBehavior: '" + loginBehavior + "'.");
        } catch (NullPointerException ex) {
            Log.w(TAG, "init: no loginBehavior specified.");
        }

        LoginManager.getInstance().setLoginBehavior(loginBehaviorEnum);
    }

    public static void loginToFacebook(ArrayList<String> permissions) {
        // Uses the static activity, so it needs onCreate to have run.
        foeandroid.activity.performFacebookLogin(permissions);
    }

    /**
     * Triggers the sign-in to facebook natively
     */
    private void performFacebookLogin(ArrayList<String> permissions) {
        // Created once and reused. onActivityResult forwards to it only when it is non-null, so
        // results before the first login skip Facebook.
        if (this.facebookCallbackManager == null) {
            this.facebookCallbackManager = CallbackManager.Factory.create();
        }

        // The callback is registered again on every login. Each outcome is passed to the matching
        // native method.
        LoginManager.getInstance().registerCallback(this.facebookCallbackManager, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                Log.i("FacebookLogin", "Facebook login successfull.");
                foeandroid.this.onFacebookLoginSuccess(loginResult.getAccessToken().getToken());
            }

            public void onCancel() {
                Log.i("FacebookLogin", "Facebook login cancelled.");
                foeandroid.this.onFacebookLoginCancelled();
            }

            public void onError(FacebookException exception) {
                Log.i("FacebookLogin", "Facebook login error: '" + exception.toString() + "'.");
                foeandroid.this.onFacebookLoginError(exception.toString());
            }
        });
        // Starts the login UI. Its result comes back through onActivityResult to the callback
        // manager.
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    native void onFacebookLoginSuccess(String accessToken);
    native void onFacebookLoginCancelled();
    native void onFacebookLoginError(String error);

    public static void logoutFromFacebook() {
        LoginManager.getInstance().logOut();
    }

    public static boolean isLoggedInToFacebook() {
        return AccessToken.isCurrentAccessTokenActive();
    }

    public static String getFacebookAccessToken() {
        if (!isLoggedInToFacebook()) {
            // Returns the fixed sentinel "Invalid token" instead of null when no active token
            // exists.
            return INVALID_TOKEN;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken.getToken();
    }

    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = activity.getPackageManager();
        boolean appInstalled = false;

        try {
            // getPackageInfo throws NameNotFoundException when that package is not installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }

        return appInstalled;
    }

    native void trackPushNotificationOpenedEvent(String notificationId, String gameMarket, String playerId);

    public static void getAppSetId (Context context) {
        // The ID is delivered to the game through the static activity's onAppSetID, not through
        // the context passed in.
        AppSetIdClient client = AppSet.getClient(context);
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();
        task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo info) {
                String appSetId = info.getId();
                foeandroid.activity.onAppSetID(appSetId);
            }
        });
    }

    /**
     * Created once at class initialization and handed out as Object by getConsentManagementLayer.
     */
    private static final FoEConsentManagementLayer CONSENT_MANAGEMENT_LAYER = new FoEConsentManagementLayer();
    /**
     * Shared tracker, initialized with the activity in onCreate.
     */
    private static FirebaseTracking firebaseTracking = new FirebaseTracking();

    /**
     * Logs the call, returns on a null intent, and passes the intent to
     * BrandSafetyUtils.detectAdClick with a fixed tag before starting it on the given context.
     * openUrl starts its intents through here.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent==null){
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        context.startActivity(intent);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to DetectTouchUtils before normal dispatch. The return value is
        // whatever super reports.
        DetectTouchUtils.activityOnTouch(this, "org.coco2dx",event);
        return super.dispatchTouchEvent(event);
    }
}
