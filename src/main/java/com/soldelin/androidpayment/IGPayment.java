/*
 * Describes one purchase request. The required fields are product, market, world, player, expected
 * price and currency; the optional ones are developer payload, tracking id, user agent, bonus and
 * CRM data. A payment session and an error can be attached after construction. Every shorter
 * constructor passes nulls down a chain that ends in the full constructor. validatePayment checks
 * the required fields, treating -1 as the unset marker for the int fields. toParseableString gives
 * a pipe-separated summary.
 */
package com.soldelin.androidpayment;

@Api public class IGPayment {

    protected IGProductIdentifier productIdentifier;
    private String developerPayload;
    private String paymentSessionTrackingId;
    private String userAgent;
    private String marketIdentifier;
    private String worldIdentifier;
    /**
     * -1 means unset, and validatePayment rejects it, so a player id of -1 can never pass
     * validation.
     */
    private int playerId = -1;
    /**
     * Also -1 when unset; a price of 0 passes validation.
     */
    private int expectedPriceInCents = -1;
    private String currencyIdentifier;
    /**
     * These boxed fields use null to mean absent. Only the full constructor can set
     * oneTimeBonusApplicable.
     */
    private Integer resourceBonusPercental;
    private Integer resourceBonusAbsolut;
    private Boolean oneTimeBonusApplicable;
    private String crmTargetId;

    /**
     * Stored as a raw IGError with no type arguments and set through setError.
     */
    private IGError error;
    /**
     * Attached later through setPaymentSession. IGItemDeliveryObservator reads its session id and
     * token when subscribing and when matching notifications.
     */
    private IGPaymentSession paymentSession;
    private final String TAG = IGPayment.class.getSimpleName();

    /**
     * getVal returns codes 0 to 6 in declaration order.
     */
    @Api public enum IGPaymentError {
        @Api IGPaymentErrorUnknown(0),
        @Api IGPaymentErrorInnoPaymentInvalidResponse(1),
        @Api IGPaymentErrorInnoPaymentNotReachable(2),
        @Api IGPaymentErrorPaymentProviderNotReachable(3),
        @Api IGPaymentErrorPaymentProviderInvalidProductId(4),
        @Api IGPaymentErrorPaymentProviderUnavailableProductId(5),
        @Api IGPaymentErrorPaymentProviderUserCancelled(6);
        private int val;
        IGPaymentError(int val) {
            this.val = val;
        }
        public int getVal() {
            return val;
        }
    }

    /**
     * Leaves the required fields null or -1, so validatePayment throws on this object unless the
     * fields get values some other way.
     */
    @Api public IGPayment() {
    }

    /**
     * Every other argument-taking constructor ends here.
     */
    @Api public IGPayment(IGProductIdentifier productIdentifier, String developerPayload, String paymentSessionTrackingId, String userAgent, String marketIdentifier, String worldIdentifier, int playerId, int expectedPriceInCents, String currencyIdentifier, Integer resourceBonusPercental, Integer resourceBonusAbsolut, Boolean oneTimeBonusApplicable, String crmTargetId) {
        this.productIdentifier = productIdentifier;
        this.developerPayload = developerPayload;
        this.paymentSessionTrackingId = paymentSessionTrackingId;
        this.userAgent = userAgent;
        this.marketIdentifier = marketIdentifier;
        this.worldIdentifier = worldIdentifier;
        this.playerId = playerId;
        this.expectedPriceInCents = expectedPriceInCents;
        this.currencyIdentifier = currencyIdentifier;
        this.resourceBonusPercental = resourceBonusPercental;
        this.resourceBonusAbsolut = resourceBonusAbsolut;
        this.oneTimeBonusApplicable = oneTimeBonusApplicable;
        this.crmTargetId = crmTargetId;
    }

    /**
     * Chain for this form: the tracking id is passed as null, then the 8-argument form adds a null
     * userAgent and crmTargetId. The 10-argument form adds null bonuses, and the 12-argument form
     * adds a null oneTimeBonusApplicable before reaching the full constructor.
     */
    @Api public IGPayment(IGProductIdentifier productIdentifier, String developerPayload, String marketIdentifier, String worldIdentifier, int playerId, int expectedPriceInCents, String currencyIdentifier) {
        this(productIdentifier, developerPayload, null, marketIdentifier, worldIdentifier, playerId, expectedPriceInCents, currencyIdentifier);
    }

    @Api public IGPayment(IGProductIdentifier productIdentifier, String developerPayload, String paymentSessionTrackingId, String marketIdentifier, String worldIdentifier, int playerId, int expectedPriceInCents, String currencyIdentifier) {
        this(productIdentifier, developerPayload, paymentSessionTrackingId, null, marketIdentifier, worldIdentifier, playerId, expectedPriceInCents, currencyIdentifier, null);
    }

    @Api public IGPayment(IGProductIdentifier productIdentifier, String developerPayload, String paymentSessionTrackingId, String userAgent, String marketIdentifier, String worldIdentifier, int playerId, int expectedPriceInCents, String currencyIdentifier, String crmTargetId) {
        this(productIdentifier, developerPayload, paymentSessionTrackingId, userAgent, marketIdentifier, worldIdentifier, playerId, expectedPriceInCents, currencyIdentifier, null, null, crmTargetId);
    }

    @Api public IGPayment(IGProductIdentifier productIdentifier, String developerPayload, String paymentSessionTrackingId, String userAgent, String marketIdentifier, String worldIdentifier, int playerId, int expectedPriceInCents, String currencyIdentifier, Integer resourceBonusPercental, Integer resourceBonusAbsolut, String crmTargetId) {
        this(productIdentifier, developerPayload, paymentSessionTrackingId, userAgent, marketIdentifier, worldIdentifier, playerId, expectedPriceInCents, currencyIdentifier, resourceBonusPercental, resourceBonusAbsolut, null, crmTargetId);
    }

    /**
     * Checks the fields in a fixed order and throws IllegalArgumentException naming the first
     * missing one. Payload, tracking id, user agent, bonuses and CRM id are never checked, and
     * empty strings pass.
     */
    @Api protected void validatePayment() {
        PaymentLog.v(TAG, "validate payment");
        if (productIdentifier == null) {
            throw new IllegalArgumentException("Property \"productIdentifier\" must be set");
        }
        if (marketIdentifier == null) {
            throw new IllegalArgumentException("Property \"marketIdentifier\" must be set");
        }
        if (worldIdentifier == null) {
            throw new IllegalArgumentException("Property \"worldIdentifier\" must be set");
        }
        if (playerId == -1) {
            throw new IllegalArgumentException("Property \"playerId\" must be set");
        }
        if (expectedPriceInCents == -1) {
            throw new IllegalArgumentException("Property \"expectedPriceInCents\" must be set");
        }
        if (currencyIdentifier == null) {
            throw new IllegalArgumentException("Property \"currencyIdentifier\" must be set");
        }
    }

    @Api public String getProductId() {
        // Throws NullPointerException when no product identifier is set.
        return getProductIdentifier().toString();
    }

    @Api public IGProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    @Api public String getPaymentSessionTrackingId() {
        return paymentSessionTrackingId;
    }

    @Api public String getUserAgent() {
        return userAgent;
    }

    @Api public String getMarketIdentifier() {
        return marketIdentifier;
    }

    @Api public String getWorldIdentifier() {
        return worldIdentifier;
    }

    @Api public int getPlayerId() {
        return playerId;
    }

    @Api public int getExpectedPriceInCents() {
        return expectedPriceInCents;
    }

    @Api public String getCurrencyIdentifier() {
        return currencyIdentifier;
    }

    @Api public String getDeveloperPayload() {
        return developerPayload;
    }

    @Api public Integer getResourceBonusPercental() {
        return resourceBonusPercental;
    }

    @Api public Integer getResourceBonusAbsolut() {
        return resourceBonusAbsolut;
    }

    @Api public Boolean getOneTimeBonusApplicable() {
        return oneTimeBonusApplicable;
    }

    @Api public IGPaymentSession getPaymentSession() {
        return paymentSession;
    }

    @Api public void setPaymentSession(IGPaymentSession paymentSession) {
        this.paymentSession = paymentSession;
    }

    @Api public String getCrmTargetId() {
        return crmTargetId;
    }

    public IGError getError() {
        return error;
    }

    public void setError(IGError error) {
        this.error = error;
    }

    @Override
    public String toString() {
        // Includes every field, with error and session rendered by their own toString.
        // IGPaymentAbstractQueue uses this form when it logs the payment.
        return "IGPayment{" +
                "productIdentifier=" + productIdentifier +
                ", developerPayload='" + developerPayload + '\'' +
                ", paymentSessionTrackingId='" + paymentSessionTrackingId + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", marketIdentifier='" + marketIdentifier + '\'' +
                ", worldIdentifier='" + worldIdentifier + '\'' +
                ", playerId=" + playerId +
                ", expectedPriceInCents=" + expectedPriceInCents +
                ", currencyIdentifier='" + currencyIdentifier + '\'' +
                ", resourceBonusPercental=" + resourceBonusPercental +
                ", resourceBonusAbsolut=" + resourceBonusAbsolut +
                ", oneTimeBonusApplicable=" + oneTimeBonusApplicable +
                ", error=" + error +
                ", paymentSession=" + paymentSession +
                ", crmTargetId='" + crmTargetId + '\'' +
                '}';
    }

    /**
     * Fields are rendered with %s, and missing values appear as "null". A product identifier
     * rendering as "gold100", player 5, market "m", world "w" and no tracking id give
     * "IGPayment|gold100|5|m|w|null".
     */
    public String toParseableString() {
        return String.format("IGPayment|%s|%s|%s|%s|%s",
                productIdentifier,
                playerId,
                marketIdentifier,
                worldIdentifier,
                paymentSessionTrackingId);
    }

}
