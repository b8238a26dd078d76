package com.soldelin.core.frontend.payment.unity;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soldelin.core.frontend.payment.callbacks.PaymentCallbacks;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.json.GsonEnumToIntTypeAdapter;
import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * Hands the payment service's results to a Unity object: each callback sends the Unity method of
 * the same name (e.g. "onPurchaseSubmittedToWallet") one string, the result as JSON with the keys
 * and enum ints that {@link PaymentServiceUnityBridge} reads (UpperCamelCase), so a purchase sent
 * here can be handed back to the bridge as it is. Callbacks without a result send "", an error with
 * a purchase is sent as {"Error": ..., "Purchase": ...}.
 */
public class PaymentCallbacksUnityBridge implements PaymentCallbacks {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(GsonEnumToIntTypeAdapter.ENUM_FACTORY)
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .create();

    private String listenerObject;

    /**
     * The name of the Unity game object whose methods receive the results.
     */
    public void setListenerObject(String listenerObject) {
        this.listenerObject = listenerObject;
    }

    private static final class PurchaseError {
        final PaymentError error;
        final PaymentPurchase purchase;

        PurchaseError(PaymentError error, PaymentPurchase purchase) {
            this.error = error;
            this.purchase = purchase;
        }
    }

    private void send(String method, Object result) {
        UnityPlayer.UnitySendMessage(listenerObject, method, result == null ? "" : gson.toJson(result));
    }

    @Override
    public void onInitializationSuccess() {
        send("onInitializationSuccess", null);
    }

    @Override
    public void onInitializationFailed(PaymentError paymentError) {
        send("onInitializationFailed", paymentError);
    }

    @Override
    public void onConnectSuccess() {
        send("onConnectSuccess", null);
    }

    @Override
    public void onConnectFailed(PaymentError paymentError) {
        send("onConnectFailed", paymentError);
    }

    @Override
    public void onPurchaseSubmittedToWallet(PaymentPurchase purchase) {
        send("onPurchaseSubmittedToWallet", purchase);
    }

    @Override
    public void onPurchaseCancelled(PaymentPurchase purchase) {
        send("onPurchaseCancelled", purchase);
    }

    @Override
    public void onPurchaseFailed(PaymentError paymentError, PaymentPurchase purchase) {
        send("onPurchaseFailed", new PurchaseError(paymentError, purchase));
    }

    @Override
    public void onPurchasePending(PaymentPurchase purchase) {
        send("onPurchasePending", purchase);
    }

    @Override
    public void onConsumeSuccess(PaymentPurchase purchase) {
        send("onConsumeSuccess", purchase);
    }

    @Override
    public void onConsumeFailed(PaymentError paymentError, PaymentPurchase purchase) {
        send("onConsumeFailed", new PurchaseError(paymentError, purchase));
    }

    @Override
    public void onProductsRequestSuccess(List<PaymentProduct> products) {
        send("onProductsRequestSuccess", products);
    }

    @Override
    public void onProductsRequestFailed(PaymentError paymentError) {
        send("onProductsRequestFailed", paymentError);
    }

    @Override
    public void onProductsRequestMismatch(List<String> missingIds) {
        send("onProductsRequestMismatch", missingIds);
    }

    @Override
    public void onPendingPurchasesRequestSuccess(List<PaymentPurchase> purchases) {
        send("onPendingPurchasesRequestSuccess", purchases);
    }

    @Override
    public void onPendingPurchasesRequestFailed(PaymentError paymentError) {
        send("onPendingPurchasesRequestFailed", paymentError);
    }

    @Override
    public void onContinuePendingPurchasesFinished() {
        send("onContinuePendingPurchasesFinished", null);
    }
}
