/*
 * Holds the immutable set of values sent to create a payment session, with each optional string,
 * bonus and subscription field normalized so that an unused value is null rather than empty or
 * zero. One constructor takes every value directly; the other reads them from a purchase, the
 * payment configuration and a provider name. Both apply the same rules: empty strings become null,
 * bonus amounts of zero or less become null, and the four subscription fields are null unless
 * isSubscription is true.
 */
package com.soldelin.core.frontend.payment.sessionapi.data;

import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;

import lombok.ToString;

/**
 * The corresponding SessionCreationResponse inherits from this object as it contains a subset of the fields.
 */
@ToString
public class SessionCreationRequest {
    public final String featureMainType;
    public final String featureSubType;
    public final int premiumAmount;
    public final boolean isSubscription;
    public final String game;
    public final String market;
    public final String worldId;
    public final int playerId;
    public final int price;
    public final String productId;
    public final String marketingReferrer;
    /**
     * Nullable wrappers let an absent bonus be stored as null; neither constructor ever keeps a
     * value of zero or less here.
     */
    public final Integer marketingBonusPercental;
    public final Integer marketingBonusAbsolute;
    public final String crmTargetId;
    public final String userAgent;
    public final String signature;
    public final String locale;
    public final String paymentSessionTrackingId;
    public final String payload;
    /**
     * Copied unchanged by both constructors, so a null passed in stays null.
     */
    public final Boolean oneTimeBonusApplicable;
    public final String currency;

    public final String provider;
    public final Integer bonusPremiumAmount;
    public final String bonusExpiresAt;
    public final String subscriptionRuntimeType;
    public final Integer subscriptionRuntimeValue;
    public final Integer subscriptionPayoutIntervalInMinutes;
    public final Integer subscriptionIntervalPremiumAmount;
    public final String device;

    /**
     * Every argument is stored as given except for the normalizing below. marketingBonusPercental,
     * marketingBonusAbsolute and bonusPremiumAmount must not be null, because the > 0 test unboxes
     * them and a null would throw NullPointerException.
     */
    public SessionCreationRequest(String featureMainType,
                                  String featureSubType,
                                  int premiumAmount,
                                  boolean isSubscription,
                                  String game,
                                  String market,
                                  String worldId,
                                  int playerId,
                                  int price,
                                  String productId,
                                  String marketingReferrer,
                                  Integer marketingBonusPercental,
                                  Integer marketingBonusAbsolute,
                                  String crmTargetId,
                                  String userAgent,
                                  String signature,
                                  String locale,
                                  String paymentSessionTrackingId,
                                  String payload,
                                  Boolean oneTimeBonusApplicable,
                                  String currency,
                                  String provider,
                                  Integer bonusPremiumAmount,
                                  String bonusExpiresAt,
                                  String subscriptionRuntimeType,
                                  Integer subscriptionRuntimeValue,
                                  Integer subscriptionPayoutIntervalInMinutes,
                                  Integer subscriptionIntervalPremiumAmount,
                                  String device
    ) {
        this.featureMainType = featureMainType;
        this.featureSubType = featureSubType;
        this.premiumAmount = premiumAmount;
        this.isSubscription = isSubscription;
        this.game = game;
        this.market = market;
        this.worldId = worldId;
        this.playerId = playerId;
        this.price = price;
        // A null or empty productId is stored as null; the same rule applies to crmTargetId,
        // signature, locale, payload and bonusExpiresAt below.
        this.productId = productId != null && productId.length() != 0 ? productId : null;
        this.marketingReferrer = marketingReferrer;
        // Example: 15 is kept as 15, while 0 or -5 becomes null, so a zero bonus is stored the
        // same way as no bonus.
        this.marketingBonusPercental = marketingBonusPercental > 0 ? marketingBonusPercental : null;
        this.marketingBonusAbsolute = marketingBonusAbsolute > 0 ? marketingBonusAbsolute : null;
        this.crmTargetId = crmTargetId != null && crmTargetId.length() != 0 ? crmTargetId : null;
        this.userAgent = userAgent;
        this.signature = signature != null && signature.length() != 0 ? signature : null;
        this.locale = locale != null && locale.length() != 0 ? locale : null;
        this.paymentSessionTrackingId = paymentSessionTrackingId;
        this.payload = payload != null && payload.length() != 0 ? payload : null;
        this.oneTimeBonusApplicable = oneTimeBonusApplicable;
        this.currency = currency;
        this.provider = provider;
        this.bonusPremiumAmount = bonusPremiumAmount > 0 ? bonusPremiumAmount : null;
        this.bonusExpiresAt = bonusExpiresAt != null && bonusExpiresAt.length() != 0 ? bonusExpiresAt : null;
        // Subscription details are dropped when isSubscription is false, so a runtime value of 12
        // passed for a one-off purchase ends up null; when true they are copied as given, null
        // included.
        this.subscriptionRuntimeType = isSubscription ? subscriptionRuntimeType : null;
        this.subscriptionRuntimeValue = isSubscription ? subscriptionRuntimeValue : null;
        this.subscriptionPayoutIntervalInMinutes = isSubscription ? subscriptionPayoutIntervalInMinutes : null;
        this.subscriptionIntervalPremiumAmount = isSubscription ? subscriptionIntervalPremiumAmount : null;
        this.device = device;
    }

    /**
     * purchase.product must be non-null, since both price and currency are read from it; the
     * provider name is stored exactly as passed.
     */
    public SessionCreationRequest(PaymentPurchase purchase,
                                  PaymentConfig paymentConfig,
                                  String provider) {
        this.featureMainType = purchase.featureMainType;
        this.featureSubType = purchase.featureSubType;
        this.premiumAmount = purchase.premiumAmount;
        // Assigned before the subscription fields at the end, which read this value to decide
        // whether to keep them.
        this.isSubscription = purchase.isSubscription();
        this.game = paymentConfig.getGameName();
        this.market = paymentConfig.getMarket();
        this.worldId = paymentConfig.getWorldId();
        this.playerId = paymentConfig.getPlayerId();
        this.price = purchase.product.getPriceInCents();
        this.productId = (purchase.getProductIdentifier() != null && purchase.getProductIdentifier().length() != 0)
                ? purchase.getProductIdentifier() : null;
        this.marketingReferrer = paymentConfig.getMarketReferrer();
        // Unlike the direct constructor, each wrapper is checked for null before the > 0 test, so
        // a missing bonus yields null instead of an exception.
        this.marketingBonusPercental = (purchase.marketBonusPercental != null && purchase.marketBonusPercental > 0)
                ? purchase.marketBonusPercental : null;
        this.marketingBonusAbsolute = (purchase.marketBonusAbsolute != null && purchase.marketBonusAbsolute > 0)
                ? purchase.marketBonusAbsolute : null;
        // The purchase's crmTrackingId fills crmTargetId, and further down developerPayload fills
        // payload; both become null when empty.
        this.crmTargetId = purchase.crmTrackingId != null && purchase.crmTrackingId.length() != 0
                ? purchase.crmTrackingId : null;
        this.userAgent = paymentConfig.getUserAgent();
        this.signature = purchase.signature != null && purchase.signature.length() != 0
                ? purchase.signature : null;
        this.locale = purchase.locale != null && purchase.locale.length() != 0 ? purchase.locale : null;
        // Taken from the configuration with no empty-string check, like userAgent and device.
        this.paymentSessionTrackingId = paymentConfig.getPaymentSessionTrackingId();
        this.payload = purchase.developerPayload != null && purchase.developerPayload.length() != 0
                ? purchase.developerPayload : null;
        this.oneTimeBonusApplicable = purchase.oneTimeBonusApplicable;
        this.currency = purchase.product.getCurrencyCode();
        this.provider = provider;
        this.bonusPremiumAmount = (purchase.bonusPremiumAmount != null && purchase.bonusPremiumAmount > 0)
                ? purchase.bonusPremiumAmount : null;
        this.bonusExpiresAt = (purchase.bonusExpiresAt != null && purchase.bonusExpiresAt.length() != 0)
                ? purchase.bonusExpiresAt : null;
        this.subscriptionRuntimeType = isSubscription ? purchase.subscriptionRuntimeType : null;
        this.subscriptionRuntimeValue = isSubscription ? purchase.subscriptionRuntimeValue : null;
        this.subscriptionPayoutIntervalInMinutes = isSubscription ? purchase.subscriptionPayoutIntervalInMinutes : null;
        this.subscriptionIntervalPremiumAmount = isSubscription ? purchase.subscriptionIntervalPremiumAmount : null;
        this.device = paymentConfig.getDevice();
    }

}
