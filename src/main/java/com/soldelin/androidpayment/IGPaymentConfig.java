/*
 * Holds the payment endpoint settings. The backend chosen at construction sets both the service
 * URL and the websocket URL, and the provider's alternate name completes the crediting URL. The
 * int-based constructors translate their codes through fromVal and then delegate to the enum-based
 * constructor. The URL builders concatenate the current base URL with fixed paths at call time, so
 * the URL setters, if used, affect every later call.
 */
package com.soldelin.androidpayment;

@Api public class IGPaymentConfig {

    private static final String PAYMENT_SESSION_URI = "/api/sessions";
    /**
     * The trailing slash lets a session id be appended directly, as in "/api/sessions/" + "17".
     */
    private static final String PAYMENT_SESSION_REQUEST_URI = "/api/sessions/";
    private static final String PAYMENT_CREDITING_URI = "/provider/notifications";

    private String paymentServiceURL;
    private String paymentWebsocketUrl;
    private ConfigPaymentProvider paymentProvider;
    private boolean isUsingStartMarketActivity;
    private ConfigPaymentBackend paymentBackend;
    private String base64PublicKey;
    private boolean debugRemote = false;
    private final String TAG = IGPaymentConfig.class.getSimpleName();

    /**
     * val is the numeric code read by fromVal and the int constructors. alternateName goes into
     * the crediting URL and the factory's error message.
     */
    @Api public enum ConfigPaymentProvider {
        @Api Amazon(1,"amazon-appstore"),
        @Api GooglePlay(0,"google-play"),
        @Api Samsung(2, "samsung");

        private String alternateName;
        private int val;
        @Api ConfigPaymentProvider(int val, String alternateName) {
            this.val = val;
            this.alternateName = alternateName;
        }

        /**
         * Recognises only "google-play" and "amazon-appstore"; "samsung" or any other name returns
         * null. A null argument throws NullPointerException.
         */
        public static ConfigPaymentProvider fromXmlName(String xmlName) {
            if (xmlName.equals("google-play")) {
                return GooglePlay;
            }
            if (xmlName.equals("amazon-appstore")) {
                return Amazon;
            }
            return null;
        }

        public String getAlternateName() {
            return alternateName;
        }

        public int getVal() {return val;}

        /**
         * Maps 0, 1 and 2 to the providers; any other value returns null.
         */
        public static ConfigPaymentProvider fromVal(int val) {
            switch (val) {
                case 0:
                    return GooglePlay;
                case 1:
                    return Amazon;
                case 2:
                    return Samsung;
            }
            return null;
        }
    }

    /**
     * Codes run from local 3 down to production 0, and fromVal maps them back, returning null for
     * any other value.
     */
    @Api public enum ConfigPaymentBackend {@Api local(3),@Api develop(2),@Api staging(1),@Api production(0);
        private int val;
        ConfigPaymentBackend(int val) {this.val = val;}
        public int getVal() {return val;}
        public static ConfigPaymentBackend fromVal(int val) {
            switch (val) {
                case 0:
                    return production;
                case 1:
                    return staging;
                case 2:
                    return develop;
                case 3:
                    return local;
            }
            return null;
        }
    }

    /**
     * An unknown providerValue is stored as a null provider. An unknown backendValue gives a null
     * backend, which makes the backend switch throw NullPointerException.
     */
    @Api public IGPaymentConfig(int providerValue, String serviceUrl, int backendValue, boolean isUsingStartMarketActivity) {
        this(ConfigPaymentProvider.fromVal(providerValue), serviceUrl, ConfigPaymentBackend.fromVal(backendValue), isUsingStartMarketActivity);
    }

    @Api public IGPaymentConfig(int providerValue, String serviceUrl, int backendValue, boolean isUsingStartMarketActivity, boolean debugRemote) {
        this(ConfigPaymentProvider.fromVal(providerValue), serviceUrl, ConfigPaymentBackend.fromVal(backendValue), isUsingStartMarketActivity, debugRemote);
    }

    public IGPaymentConfig(ConfigPaymentProvider provider, String serviceUrl, ConfigPaymentBackend backend, boolean isUsingStartMarketActivity) {
        this(provider, serviceUrl, backend, isUsingStartMarketActivity, false);
    }

    public IGPaymentConfig(ConfigPaymentProvider paymentProvider, String serviceUrl, ConfigPaymentBackend paymentBackend, boolean isUsingStartMarketActivity, boolean debugRemote) {
        // Each case assigns both URLs before the other fields are stored.
        switch (paymentBackend) {
            case local:
                setLocalPaymentConfig();
                break;
            case develop:
                setDevelopPaymentConfig();
                break;
            case staging:
                setStagingPaymentConfig();
                break;
            case production:
                setProductionPaymentConfig();
                break;
        }
        this.paymentProvider = paymentProvider;
        this.paymentBackend = paymentBackend;
        this.isUsingStartMarketActivity = isUsingStartMarketActivity;
        this.debugRemote = debugRemote;
        // Logs the whole config through toString, including both URLs.
        PaymentLog.v(TAG, "initiated payment config with values %s", this);
    }


    /**
     * With base "B", this gives "B/api/sessions".
     */
    public String generateSessionURL() {
        return paymentServiceURL + PAYMENT_SESSION_URI;
    }

    public String generateCreditingURL() {
        // With base "B" and GooglePlay, this gives "B/provider/notifications/google-play". It
        // throws NullPointerException if the provider is null.
        return paymentServiceURL + String.format("%s/%s", PAYMENT_CREDITING_URI, paymentProvider.getAlternateName());
    }

    public String generateRequestSessionURL(String sessionId) {
        // The session id is appended as given, with no encoding. With base "B" and id "17", this
        // gives "B/api/sessions/17".
        return paymentServiceURL + PAYMENT_SESSION_REQUEST_URI + sessionId;
    }

    /**
     * Called only from the constructor's backend switch.
     */
    @Api private void setProductionPaymentConfig() {
        paymentServiceURL = "https://www.billing.example";
        paymentWebsocketUrl = "ws://172.17.52.138:9993";
    }

    @Api private void setStagingPaymentConfig() {
        paymentServiceURL = "https://staging.billing.example";
        paymentWebsocketUrl = "ws://172.17.52.138:9993";
    }

    @Api private void setDevelopPaymentConfig() {
        paymentServiceURL = "https://dev.billing.example";
        paymentWebsocketUrl = "ws://172.17.52.138:9993";
    }
    @Api private void setLocalPaymentConfig(){
        paymentServiceURL = "http://172.17.52.138:9998";
        paymentWebsocketUrl = "ws://172.17.52.138:9993";
    }

    //getter & setter

    @Api public void setPaymentServiceURL(String paymentServiceURL) {
        // Replaces the base URL that the backend chose, and every URL builder reads it at call
        // time.
        this.paymentServiceURL = paymentServiceURL;
    }

    public void setPaymentWebsocketUrl(String paymentWebsocketUrl) {
        this.paymentWebsocketUrl = paymentWebsocketUrl;
    }

    @Api public String getBase64PublicKey() {
        return base64PublicKey;
    }

    @Api public ConfigPaymentProvider getConfigPaymentProvider() {
        return paymentProvider;
    }

    @Api public ConfigPaymentBackend getPaymentBackend() {
        return paymentBackend;
    }

    @Api public boolean isUsingStartMarketActivity() {
        return isUsingStartMarketActivity;
    }

    @Api public String getPaymentProviderName() {
        // Throws NullPointerException when the provider is null.
        return paymentProvider.getAlternateName();
    }

    @Api public boolean isDebugRemote() {
        return debugRemote;
    }

    @Api public void setDebugRemote(boolean debugRemote) {
        this.debugRemote = debugRemote;
    }

    @Api public String getPaymentWebsocketUrl() {
        return paymentWebsocketUrl;
    }

    @Override
    public String toString() {
        return "IGPaymentConfig{" +
                "paymentServiceURL='" + paymentServiceURL + '\'' +
                ", paymentWebsocketUrl='" + paymentWebsocketUrl + '\'' +
                ", paymentProvider=" + paymentProvider +
                ", isUsingStartMarketActivity=" + isUsingStartMarketActivity +
                ", paymentBackend=" + paymentBackend +
                ", base64PublicKey='" + base64PublicKey + '\'' +
                ", debugRemote=" + debugRemote +
                '}';
    }
}
