/*
 * Represents a created payment session: it carries every request field through the superclass plus
 * the session id, token, status and related details. Because the request fields pass through the
 * superclass constructor, they are normalized the same way, so an empty signature or a zero bonus
 * given here is stored as null. The generated toString prints the superclass fields as well.
 */
package com.soldelin.core.frontend.payment.sessionapi.data;

import lombok.ToString;

@ToString(callSuper = true)
public class SessionCreationResponse extends SessionCreationRequest {
    public final int sessionId;
    public final String country;
    public final String status;
    public final String ipAddress;
    public final String message;
    public final String created;
    public final String updated;
    public final String token;

    /**
     * The marketing bonuses and oneTimeBonusApplicable arrive as primitives and are boxed for the
     * superclass, so they are never null and a bonus of 0 simply becomes null. bonusPremiumAmount
     * stays an Integer and must be non-null, since the superclass unboxes it for its > 0 check.
     */
    public SessionCreationResponse(String featureMainType,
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
                                   int marketingBonusPercental,
                                   int marketingBonusAbsolute,
                                   String crmTargetId,
                                   String userAgent,
                                   String signature,
                                   String locale,
                                   String paymentSessionTrackingId,
                                   String payload,
                                   boolean oneTimeBonusApplicable,
                                   String currency,
                                   String provider,
                                   int sessionId,
                                   String status,
                                   String country,
                                   String ipAddress,
                                   String created,
                                   String updated,
                                   String message,
                                   String token,
                                   Integer bonusPremiumAmount,
                                   String bonusExpiresAt,
                                   String subscriptionRuntimeType,
                                   Integer subscriptionRuntimeValue,
                                   Integer subscriptionPayoutIntervalInMinutes,
                                   Integer subscriptionIntervalPremiumAmount,
                                   String device
    ) {
        // Parameter order differs from the superclass list: sessionId, status, country and the
        // other session values sit between provider and bonusPremiumAmount, so callers must follow
        // this signature rather than the field order.
        super(featureMainType, featureSubType, premiumAmount, isSubscription, game, market, worldId, playerId, price, productId,
                marketingReferrer, marketingBonusPercental, marketingBonusAbsolute, crmTargetId, userAgent,
                signature, locale, paymentSessionTrackingId, payload, oneTimeBonusApplicable, currency, provider
                , bonusPremiumAmount, bonusExpiresAt, subscriptionRuntimeType, subscriptionRuntimeValue,
                subscriptionPayoutIntervalInMinutes, subscriptionIntervalPremiumAmount, device);

        // These eight fields are copied without any normalization, so an empty message or token
        // stays empty.
        this.sessionId = sessionId;
        this.status = status;
        this.country = country;
        this.ipAddress = ipAddress;
        this.created = created;
        this.updated = updated;
        this.message = message;
        this.token = token;
    }
}
