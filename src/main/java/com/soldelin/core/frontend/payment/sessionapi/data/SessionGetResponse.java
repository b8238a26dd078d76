/*
 * Adds no fields or behaviour of its own to SessionCreationResponse. It is the type that
 * PaymentSessionApi.readSession parses a read-back session into with Gson, separate from the
 * response to a creation.
 */
package com.soldelin.core.frontend.payment.sessionapi.data;

import lombok.ToString;

/**
 * A session as the payment server reports it when it is read back.
 */
@ToString(callSuper = true)
public class SessionGetResponse extends SessionCreationResponse {
    /**
     * Gson does not use this constructor when parsing; it sets the fields by reflection. The
     * constructor only serves code that builds a response by hand. Its parameter list mirrors the
     * superclass one by one, so any field added there has to be added here as well. The boxed
     * Integer parameters may be null, while the int ones always carry a number.
     */
    public SessionGetResponse(String featureMainType,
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
        // Arguments go through in exactly the superclass's order. Many neighbours are both String
        // or both int, so swapping two of them would still compile and silently put values into
        // the wrong fields.
        super(featureMainType, featureSubType, premiumAmount, isSubscription, game, market, worldId, playerId, price, productId, marketingReferrer, marketingBonusPercental, marketingBonusAbsolute, crmTargetId, userAgent, signature, locale, paymentSessionTrackingId, payload, oneTimeBonusApplicable, currency, provider, sessionId, status, country, ipAddress, created, updated, message, token, bonusPremiumAmount, bonusExpiresAt, subscriptionRuntimeType, subscriptionRuntimeValue, subscriptionPayoutIntervalInMinutes, subscriptionIntervalPremiumAmount, device);
    }
}
