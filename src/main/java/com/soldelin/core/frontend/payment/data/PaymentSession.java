package com.soldelin.core.frontend.payment.data;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A payment session on the payment server: its id, the token that authorises its updates and its
 * state ("open", "done", "cancel", "failed").
 */
@ToString
@EqualsAndHashCode
public class PaymentSession {
    public final int sessionId;
    public final String token;
    public final String state;

    public PaymentSession(int sessionId, String token, String state) {
        this.sessionId = sessionId;
        this.token = token;
        this.state = state;
    }

    /**
     * A session is valid once the server has given it an id.
     */
    public static boolean isValid(PaymentSession session) {
        return session != null && session.sessionId > 0;
    }
}
