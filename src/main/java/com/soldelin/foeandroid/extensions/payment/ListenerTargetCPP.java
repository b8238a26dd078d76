/*
 * Declares the native callbacks through which IGPaymentWrapper hands converted purchase events to
 * the game's native code; every method is native, and the wrapper calls them only from runnables
 * queued on the Cocos2dx GL thread.
 */
package com.soldelin.foeandroid.extensions.payment;

import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGRemoteProduct;
import com.soldelin.androidpayment.IGRestorablePayment;

import java.util.ArrayList;

public class ListenerTargetCPP {
	public native void onDidCompleted(IGPayment payment);

	public native void onDidCancelled();

	public native void onDidPurchased(IGPayment payment);

	public native void onDidFailedAsRestoreable(IGPayment payment);

	public native void onPaymentDidFail(IGPayment payment);

	public native void onPaymentDidFinish(IGPayment payment);

	/**
	 * When called from IGPaymentWrapper, failedPayments is always an empty list.
	 */
	public native void onPendingPurchasesUpdated(
			ArrayList<IGRestorablePayment> pendingPayments, ArrayList<IGPayment> failedPayments);

	public native void onProductList(ArrayList<IGRemoteProduct> products);

	public native void onDidConnected();

	public native void onFailedConnected(String error);

	public native void onUnkownProductFound(ArrayList<String> productIds);

	public native void onProductListUnavailable();

	public native void onUnkownEvent();

	public native void onStoreMissing();

	public native void onStoreFound();

	public native void onAuthentificated();

	public native void onAuthentificationFailed();
}
