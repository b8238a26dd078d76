/*
 * An immutable receipt made of id, token and signature, and compared on all three. The
 * one-argument form sets token and signature to empty strings.
 */
package com.soldelin.core.frontend.payment.data;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class ProviderReceipt {
    public final String id;
    public final String token;
    public final String signature;

    public ProviderReceipt(String id) {
        this(id, "", "");
    }

    public ProviderReceipt(String id, String token, String signature) {
        this.id = id;
        this.token = token;
        this.signature = signature;
    }

    @Override
    public String toString() {
        // Prints only the id; toStringDetails adds the token and signature.
        return String.format("ProviderReceipt { Id=%s, }", id);
    }

    public String toStringDetails() {
        return String.format("ProviderReceipt { Id=%s, Token=%s, Signature=%s }", id, token, signature);
    }
}
