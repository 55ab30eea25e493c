package com.obladex.prometheus.iab.framwork;

/**
 * The outcome of a billing operation: a response code of the billing service (0 is success) or
 * one of IabHelper's own negative codes, with a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isCanceled() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED || mResponse == IabHelper.IABHELPER_USER_CANCELLED;
    }

    public boolean isBillingUnavailable() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    public boolean isItemAlreadyOwned() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
