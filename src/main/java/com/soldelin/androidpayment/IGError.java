/*
 * An error value that pairs a code of any type with an optional nested cause error, so causes can
 * be chained. toString renders the code and then each nested cause under a "due to:" heading,
 * recursing down the chain.
 */
package com.soldelin.androidpayment;

@Api public class IGError<Actual,Reason> {

    private Actual errorCode;
    private IGError<Reason, Object> failureReason;

    @Api public IGError(Actual errorCode){
        this(errorCode,null);
    }

    @Api public IGError(Actual errorCode, IGError<Reason, Object> failureReason){
        this.errorCode = errorCode;
        this.failureReason = failureReason;
    }

    @Api public Actual getErrorCode() {
        return errorCode;
    }

    @Api public IGError<Reason, Object> getFailureReason() {
        return failureReason;
    }

    @Api public String toString(){
        StringBuilder ret = new StringBuilder();
        ret.append(errorCode.toString());
        if(failureReason != null)   {
            // The cause's own toString adds its cause in turn. For example, code A with cause B
            // renders as "Adue to:\n    B".
            ret.append(String.format("due to:\n    %s", getFailureReason().toString()));
        }
        return ret.toString();
    }
}
