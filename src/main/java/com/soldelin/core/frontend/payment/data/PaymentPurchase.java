/*
 * Holds one purchase's full payment data: the pending-purchase state it inherits plus locale,
 * tracking, bonus and subscription values fixed at construction. Every constructor ends in the
 * seventeen-argument one, which assigns each field once. The shorter forms fill the rest with
 * empty strings, zeros and false, and the twenty-argument form drops its last three values.
 * Building from a PendingPurchase copies that object's product, session, receipt, purchase data
 * and external flag after the defaults are set.
 */
package com.soldelin.core.frontend.payment.data;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Lombok's generated toString lists only the fields declared in this class, so it prints no
 * product identifier, receipt or session, and it replaces PendingPurchase's version.
 */
@ToString
@EqualsAndHashCode(callSuper = true)
public class PaymentPurchase extends PendingPurchase {
    public final String locale;
    public final String crmTrackingId;
    /**
     * These are boxed, so they can be null when passed through the full constructor; the shorter
     * constructors set them to 0 or false.
     */
    public final Integer marketBonusAbsolute;
    public final Integer marketBonusPercental;
    public final Boolean oneTimeBonusApplicable;

    public final String subscriptionRuntimeType;
    public final Integer subscriptionRuntimeValue;

    public final Integer subscriptionPayoutIntervalInMinutes;
    public final Integer subscriptionIntervalPremiumAmount;

    public PaymentPurchase() {
        this("", "", "", "", 0);
    }

    public PaymentPurchase(PendingPurchase pendingPurchase) {
        // Java requires the this(...) call to come first, so the inherited non-final fields are
        // copied afterwards. The identifier is read from the raw field rather than through
        // getProductIdentifier(), but product is copied too, so the new object's getter returns
        // the same value. isValidationRequested and purchased are not copied and stay false.
        this(pendingPurchase.productIdentifier, "", "", "", 0);
        this.product = pendingPurchase.product;
        this.session = pendingPurchase.session;
        this.providerReceipt = pendingPurchase.providerReceipt;
        this.providerPurchaseData = pendingPurchase.providerPurchaseData;
        this.isExternalProduct = pendingPurchase.isExternalProduct;
    }

    public PaymentPurchase(String productIdentifier, String signature, String featureMainType, String featureSubType, int premiumAmount) {
        // Supplies the trailing twelve values: empty developer payload, locale, tracking id, bonus
        // expiry and runtime type; zero for each bonus, runtime and payout number; and false for
        // oneTimeBonusApplicable.
        this(productIdentifier, signature, featureMainType, featureSubType, premiumAmount, "", "", "", 0, 0, false, 0, "", "", 0, 0, 0);
    }

    public PaymentPurchase(
            String productIdentifier,
            String signature,
            String featureMainType,
            String featureSubType,
            int premiumAmount,
            String developerPayload,
            String locale,
            String crmTrackingId,
            Integer marketBonusAbsolute,
            Integer marketBonusPercental,
            Boolean oneTimeBonusApplicable,
            Integer bonusPremiumAmount,
            String bonusExpiresAt,
            String subscriptionRuntimeType,
            Integer subscriptionRuntimeValue,
            Integer subscriptionPayoutIntervalInMinutes,
            Integer subscriptionIntervalPremiumAmount
    ) {
        // The implicit super() runs the package-private PendingPurchase constructor first, so
        // receipt, session and purchase data start as null here, and only the fields below are
        // set.
        this.productIdentifier = productIdentifier;
        this.signature = signature;
        this.featureMainType = featureMainType;
        this.featureSubType = featureSubType;
        this.premiumAmount = premiumAmount;
        this.developerPayload = developerPayload;
        this.locale = locale;
        this.crmTrackingId = crmTrackingId;
        this.marketBonusAbsolute = marketBonusAbsolute;
        this.marketBonusPercental = marketBonusPercental;
        this.oneTimeBonusApplicable = oneTimeBonusApplicable;
        this.bonusPremiumAmount = bonusPremiumAmount;
        this.bonusExpiresAt = bonusExpiresAt;
        this.subscriptionRuntimeType = subscriptionRuntimeType;
        this.subscriptionRuntimeValue = subscriptionRuntimeValue;
        this.subscriptionPayoutIntervalInMinutes = subscriptionPayoutIntervalInMinutes;
        this.subscriptionIntervalPremiumAmount = subscriptionIntervalPremiumAmount;
    }

    /**
     * The game's form: the values after subscriptionIntervalPremiumAmount are not part of the
     * purchase's data.
     */
    public PaymentPurchase(
            String productIdentifier,
            String signature,
            String featureMainType,
            String featureSubType,
            int premiumAmount,
            String developerPayload,
            String locale,
            String crmTrackingId,
            Integer marketBonusAbsolute,
            Integer marketBonusPercental,
            Boolean oneTimeBonusApplicable,
            Integer bonusPremiumAmount,
            String bonusExpiresAt,
            String subscriptionRuntimeType,
            Integer subscriptionRuntimeValue,
            Integer subscriptionPayoutIntervalInMinutes,
            Integer subscriptionIntervalPremiumAmount,
            Object unused1,
            Object unused2,
            String productKey
    ) {
        // Forwards the first seventeen values unchanged; unused1, unused2 and productKey are not
        // stored anywhere.
        this(productIdentifier, signature, featureMainType, featureSubType, premiumAmount, developerPayload, locale,
             crmTrackingId, marketBonusAbsolute, marketBonusPercental, oneTimeBonusApplicable, bonusPremiumAmount,
             bonusExpiresAt, subscriptionRuntimeType, subscriptionRuntimeValue, subscriptionPayoutIntervalInMinutes,
             subscriptionIntervalPremiumAmount);
    }
}
