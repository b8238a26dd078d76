/*
 * An immutable pair of an ErrorCodes value and a message; Lombok generates the two getters and a
 * toString listing both.
 */
package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.enums.ErrorCodes;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class PaymentError {
    private final ErrorCodes errorCode;
    private final String message;

    public PaymentError(ErrorCodes errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
