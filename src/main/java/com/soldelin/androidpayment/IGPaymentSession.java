/*
 * Holds one payment session as read from a JSON object: its token, id, open or done state,
 * optional product, market, world, player, price in cents and currency. The payment queue attaches
 * a session to the payment it is executing. For a restored payment, the queue then copies the
 * payment's receipt and signature onto the session with setReceiptAndSignature before building the
 * purchase transaction. The no-argument constructor and the setters let a session be filled field
 * by field instead of from JSON.
 */
package com.soldelin.androidpayment;

import org.json.JSONException;
import org.json.JSONObject;

@Api
public class IGPaymentSession {
    /**
     * Two states, and getVal gives each one's numeric code: 0 for open and 1 for done.
     */
    @Api public enum IGPaymentSessionState {
        @Api IGPaymentSessionStateOpen(0),
        @Api IGPaymentSessionStateDone(1);

        private int val;

        IGPaymentSessionState(int val) {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    };

    /**
     * JSON keys read by the constructor; STATE_DONE is the status value compared against, not a
     * key.
     */
    private static final String AMOUNT = "amount";
    private static final String CURRENCY = "currency";
    private static final String MARKET = "market";
    private static final String PLAYER = "player";
    private static final String PRODUCT_ID = "productId";
    private static final String SESSION_ID = "sessionId";
    private static final String STATE_DONE = "done";
    private static final String STATUS = "status";
    private static final String TOKEN = "token";
    private static final String WORLD = "world";

    private static final String TAG = IGPaymentSession.class.getSimpleName();
    /* Private iVars */
    private IGPaymentSessionState state;
    /**
     * Stays null when the JSON has no productId key.
     */
    private IGProductIdentifier productIdentifier;
    private int sessionId, priceInCents;
    private String token, currency, market, world, player;
    /**
     * These are not part of the JSON and are only filled by setReceiptAndSignature.
     */
    private String receiptAsJSON, receiptSignature;


    /**
     * Usually we always construct a session from JSON.
     * This returns an instance of IGPaymentSession with all its attributes.
     * @param jsonDictionary the JSON object that carries all informations
     */
    public IGPaymentSession(JSONObject jsonDictionary) {
        // Keys are read in this order, and a JSONException stops at the first missing or mistyped
        // key. It is logged and the constructor still returns, so every field not yet read keeps
        // its default of null or 0. For example, a JSON without market leaves market, world,
        // player and currency null and priceInCents 0, while token, state, sessionId and any
        // product identifier are set.
        try {
            this.token = jsonDictionary.getString(TOKEN);
            String status = jsonDictionary.getString(STATUS);

            // Any status other than exactly "done", such as "open" or "Done", gives the open
            // state.
            if (status.equals(STATE_DONE)) {
                this.state = IGPaymentSessionState.IGPaymentSessionStateDone;
            } else {
                this.state =IGPaymentSessionState.IGPaymentSessionStateOpen;
            }
            this.sessionId = jsonDictionary.getInt(SESSION_ID);
            // productId is the only optional key; has() guards it so its absence raises no
            // exception.
            if (jsonDictionary.has(PRODUCT_ID)) {
                String productID = jsonDictionary.getString(PRODUCT_ID);
                if (productID != null) {
                    this.productIdentifier = new IGProductIdentifier(productID);
                }
            }
            this.market = jsonDictionary.getString(MARKET);
            this.world = jsonDictionary.getString(WORLD);
            this.player = jsonDictionary.getString(PLAYER);
            this.priceInCents = jsonDictionary.getInt(AMOUNT);
            this.currency = jsonDictionary.getString(CURRENCY);

        } catch(JSONException error) {
            PaymentLog.e(TAG, "construction failed");
        }

        // Runs whether or not parsing succeeded, so the logged text can show only part of the
        // fields.
        PaymentLog.v(TAG, "created payment session %s", this);

    }

    @Api public IGPaymentSessionState getState() { return state; }
    @Api public String getToken() { return token; }
    @Api public IGProductIdentifier getProductIdentifier() { return productIdentifier; }
    @Api public String getMarket() { return market; }
    @Api public String getWorld() { return world; }
    @Api public String getPlayer() { return player; }
    @Api public int getPriceInCents() { return priceInCents; }
    @Api public String getCurrency() { return currency; }
    @Api public int getSessionId() { return sessionId; }

    /**
     * The payment queue calls this for restored payments with the payment's receipt JSON and
     * signature; both are stored as given.
     */
    public void setReceiptAndSignature(String receipt, String signature) {
        this.receiptAsJSON = receipt;
        this.receiptSignature = signature;
    }

    @Api
    public String getReceiptAsJSON() { return receiptAsJSON; }

    @Api
    public String getReceiptSignature() { return receiptSignature; }


    @Api
    public void setState(IGPaymentSessionState state) { this.state = state; }

    @Api
    public void setProductIdentifier(IGProductIdentifier productIdentifier) { this.productIdentifier = productIdentifier; }

    @Api
    public void setSessionId(int sessionId) { this.sessionId = sessionId; }

    @Api
    public void setPriceInCents(int priceInCents) { this.priceInCents = priceInCents; }

    @Api
    public void setToken(String token) { this.token = token; }

    @Api
    public void setCurrency(String currency) { this.currency = currency; }

    @Api
    public void setMarket(String market) { this.market = market; }

    @Api
    public void setWorld(String world) { this.world = world; }

    @Api
    public void setPlayer(String player) { this.player = player; }

    /**
     * Leaves every field at its default (state and strings null, numbers 0) until the setters fill
     * them.
     */
    @Api
    public IGPaymentSession() {

    }

    @Override
    public String toString() {
        // The text includes the receipt and signature, and the constructor's log line uses it.
        return "IGPaymentSession{" +
                "state=" + state +
                ", productIdentifier=" + productIdentifier +
                ", sessionId=" + sessionId +
                ", priceInCents=" + priceInCents +
                ", token='" + token + '\'' +
                ", currency='" + currency + '\'' +
                ", market='" + market + '\'' +
                ", world='" + world + '\'' +
                ", player='" + player + '\'' +
                ", receiptAsJSON='" + receiptAsJSON + '\'' +
                ", receiptSignature='" + receiptSignature + '\'' +
                '}';
    }
}
