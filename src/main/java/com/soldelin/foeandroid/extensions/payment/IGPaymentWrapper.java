/*
 * Bridges an in-app payment controller to native game code. A lazily created singleton forwards
 * lifecycle, connection, product and purchase calls to the controller, and subscribes itself as an
 * observer of twenty purchase event types. Each event is posted onto the Cocos2dx GL thread, where
 * it is converted and handed to a ListenerTargetCPP. registerPurchaseController must run before
 * any other instance method, and setPurchaseConfig before purchases or Finished and Purchased
 * events with restorable payments. purchaseProduct can only find products after a
 * PurchasableProductsUpdated event has filled the product map, and events are dropped once
 * removeTarget clears the listener.
 */
package com.soldelin.foeandroid.extensions.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.androidpayment.IGPaymentObservable.IGPaymentObserver;
import com.soldelin.androidpayment.IGProductIdentifier;
import com.soldelin.androidpayment.IGRemoteProduct;
import com.soldelin.androidpayment.IGRestorablePayment;
import com.soldelin.androidpayment.controller.IGLocalProduct;
import com.soldelin.androidpayment.controller.IGProduct;
import com.soldelin.androidpayment.controller.IGPurchaseConfig;
import com.soldelin.androidpayment.controller.IGPurchaseController;
import com.soldelin.androidpayment.controller.IGPurchaseController.IGPurchaseEvent;
import com.soldelin.androidpayment.controller.IGStringProduct;
import com.soldelin.androidpayment.controller.InstallationStatus;
import com.soldelin.foeandroid.foeandroid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observer whose event parameter is untyped: depending on the event it is a product list, a local
 * product list, a payment, a String or nothing.
 */
public class IGPaymentWrapper implements
		IGPaymentObserver<IGPurchaseEvent, Object> {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static IGPaymentWrapper paymentWrapper = null;
	/**
	 * Set only by registerPurchaseController and null until then, so every forwarding method
	 * throws NullPointerException if called earlier.
	 */
	private IGPurchaseController purchaseController;
	/**
	 * Built by setPurchaseConfig and passed to every purchase; its market, world and player id
	 * also fill the payments rebuilt from restorable receipts.
	 */
	private IGPurchaseConfig purchaseConfig;
	/**
	 * Products keyed by remote product id, replaced wholesale on each PurchasableProductsUpdated
	 * event and null before the first one.
	 */
	private Map<String, IGProduct> products;
	/**
	 * Native callback target, non-null only between addTarget and removeTarget; checked on the GL
	 * thread before each dispatch.
	 */
	private ListenerTargetCPP listener;

	/**
	 * Carries an event and its parameter into the queued runnable; inside run, the names event and
	 * param resolve to these inherited fields, which hold the same values passed to fireEvent.
	 */
	private abstract class RunnableEvent implements Runnable {
		public IGPurchaseEvent event;
		public Object param;

		public RunnableEvent(IGPurchaseEvent event, Object param) {
			this.event = event;
			this.param = param;
		}
	}

	/**
	 * Returns the controller's boolean answer unchanged.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.i("IGPaymentWrapper", "handleActivityResult: requestCode = "
				+ requestCode + ", resultCode = " + resultCode);
		return purchaseController.handleActivityResult(requestCode, resultCode,
				data);
	}

	/**
	 * After resuming the controller, re-runs the installation check only when its status is
	 * UNINSTALLED; any other status skips the check.
	 */
	public void onResume(Activity activity) {
		Log.i("IGPaymentWrapper", "onResume");
		purchaseController.onResume(activity);
		if (purchaseController.getInstallationStatus() == InstallationStatus.UNINSTALLED) {
			purchaseController.checkInstallation();
		}
	}

	public void onPause() {
		Log.i("IGPaymentWrapper", "onPause");
		purchaseController.onPause();
	}

	public void setSamsungSettings() {
		purchaseController.setMode(0);
	}

	/**
	 * Lazily creates the shared wrapper on first use; later calls return the same object.
	 */
	public static IGPaymentWrapper getInstance() {
		Log.i("IGPaymentWrapper", "getInstance");
		if (paymentWrapper == null)
			paymentWrapper = new IGPaymentWrapper();
		return paymentWrapper;
	}

	/**
	 * Creates a fresh native listener and subscribes this wrapper to twenty event types, all
	 * delivered through fireEvent; a second call replaces the listener and registers with the
	 * controller again.
	 */
	public void addTarget() {
		Log.i("IGPaymentWrapper", "addTarget");
		listener = new ListenerTargetCPP();
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventUnknown);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventPurchasableProductsUpdated);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventUnknownProductsFound);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventRequestingProductsFailed);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventPendingPurchasesUpdated);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventCompleted);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventFinished);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventPurchased);
		purchaseController
				.addTarget(this, IGPurchaseEvent.IGPurchaseEventFailed);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventFailedAsRestorable);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventCancelled);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventConnectedToService);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventFailedToConnectToService);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventTracked);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventDidLostConnectivity);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventProductAlreadyInUse);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventAuthentificated);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventAutentificationFailed);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventStoreMissing);
		purchaseController.addTarget(this,
				IGPurchaseEvent.IGPurchaseEventStoreFound);

	}

	/**
	 * Clears the listener before unsubscribing, so events already queued on the GL thread find it
	 * null and are dropped with a log line; unsubscribes the same twenty event types addTarget
	 * registered.
	 */
	public void removeTarget() {
		Log.i("IGPaymentWrapper", "removeTarget");
		listener = null;
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventUnknown);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventPurchasableProductsUpdated);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventUnknownProductsFound);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventRequestingProductsFailed);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventPendingPurchasesUpdated);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventCompleted);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventFinished);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventPurchased);
		purchaseController
				.removeTarget(this, IGPurchaseEvent.IGPurchaseEventFailed);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventFailedAsRestorable);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventCancelled);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventConnectedToService);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventFailedToConnectToService);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventTracked);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventDidLostConnectivity);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventProductAlreadyInUse);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventAuthentificated);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventAutentificationFailed);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventStoreMissing);
		purchaseController.removeTarget(this,
				IGPurchaseEvent.IGPurchaseEventStoreFound);
	}

	/**
	 * Registers and fetches the process-wide controller only on the first call; later calls keep
	 * the existing controller and ignore the new activity and config.
	 */
	public void registerPurchaseController(Activity activity,
			IGPaymentConfig config) {
		Log.i("IGPaymentWrapper", "registerPurchaseController");
		if (purchaseController == null) {
			IGPurchaseController.registerPurchaseController(activity, config);
			purchaseController = IGPurchaseController.getPurchaseController();
		}
	}

	/**
	 * Replaces any earlier config; the player id is stored boxed and unboxed again with intValue
	 * when restorable payments are rebuilt.
	 */
	public void setPurchaseConfig(String world, String market, int playerId) {
		Log.i("IGPaymentWrapper", "setPurchaseConfig");
		this.purchaseConfig = new IGPurchaseConfig();
		purchaseConfig.setWorld(world);
		purchaseConfig.setMarket(market);
		purchaseConfig.setPlayerId(new Integer(playerId));
	}

	public void connect() {
		Log.i("IGPaymentWrapper", "connect");
		// already connected: report the connection again instead of reconnecting
		if (purchaseController.isConnected()) {
			// fireEvent queues the dispatch on the GL thread, so the listener gets the same
			// onDidConnected callback as after a real connection.
			fireEvent(IGPurchaseEvent.IGPurchaseEventConnectedToService, null);
		} else {
			purchaseController.connect();
		}
	}

	public void checkInstallation() {
		Log.i("IGPaymentWrapper", "checkInstallation");
		purchaseController.checkInstallation();
	}

	public void install() {
		Log.i("IGPaymentWrapper", "install");
		purchaseController.install();
	}

	public void authentificate() {
		Log.i("IGPaymentWrapper", "authentificate");
		purchaseController.authentificate();
	}

	/**
	 * Wraps each id in an IGStringProduct, keeping order, and hands the list to the controller; an
	 * empty list is passed on as is, and a null list throws in the loop.
	 */
	public void requestPurchasableProductsForLocalProducts(ArrayList<String> productIds) {
		Log.i("IGPaymentWrapper", "requestPurchasableProductsForLocalProducts");
		ArrayList<IGLocalProduct> localProducts = new ArrayList<IGLocalProduct>();
		for (String productId : productIds) {
			localProducts.add((IGLocalProduct) new IGStringProduct(productId));
		}
		purchaseController.requestPurchasableProductsForLocalProducts(localProducts);
	}

	public void requestPendingPurchases() {
		Log.i("IGPaymentWrapper", "requestPendingPurchases");
		purchaseController.requestPendingPurchases();
	}

	public void continueInterruptedPurchase() {
		Log.i("IGPaymentWrapper", "continueInterruptedPurchase");
		purchaseController.continueInterruptedPurchase();
	}

	public void cancelInterruptedPurchase() {
		Log.i("IGPaymentWrapper", "cancelInterruptedPurchase");
		purchaseController.cancelInterruptedPurchase();
	}

	/**
	 * Forwards to the controller's completeFailedPurchase.
	 */
	public void completeInterruptedPurchase() {
		Log.i("IGPaymentWrapper", "completeInterruptedPurchase");
		purchaseController.completeFailedPurchase();
	}

	/**
	 * Looks the product up in the map built by the last PurchasableProductsUpdated event; while
	 * that map is still null, the NullPointerException is caught and only printed, so no purchase
	 * starts. An unknown id passes a null product to the controller. No tracking id is sent.
	 */
	public void purchaseProduct(String id, String devPayLoad) {
		Log.i("IGPaymentWrapper", "purchaseProduct: id = " + id
				+ ", devPayLoad = " + devPayLoad);
		IGProduct product;
		try {
			product = products.get(id);
			purchaseController.purchaseProduct(product, devPayLoad, null,
					foeandroid.getUserAgent(), null, purchaseConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Same lookup and exception handling as the two-argument form, but forwards trackingId to the
	 * controller.
	 */
	public void purchaseProduct(String id, String devPayLoad, String trackingId) {
		Log.i("IGPaymentWrapper", "purchaseProduct: id = " + id
				+ ", devPayLoad = " + devPayLoad + ", trackingId = " + trackingId);
		IGProduct product;
		try {
			product = products.get(id);
			purchaseController.purchaseProduct(product, devPayLoad, trackingId,
					foeandroid.getUserAgent(), null, purchaseConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Uses the controller overload that also takes the sandbox flag; the log line leaves isSandbox
	 * out.
	 */
	public void purchaseProduct(String id, String devPayLoad,
			String trackingId, boolean isSandbox) {
		Log.i("IGPaymentWrapper", "purchaseProduct: id = " + id
				+ ", devPayLoad = " + devPayLoad + ", trackingId = " + trackingId);
		IGProduct product;
		try {
			product = products.get(id);
			purchaseController.purchaseProduct(product, devPayLoad, trackingId,
					foeandroid.getUserAgent(), null, isSandbox, purchaseConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Forwards the id as an external product identifier.
	 */
	public void didReceivePremiumCurrencyForProductWithIdentifier(
			String productId) {
		Log.i("IGPaymentWrapper",
				"didReceivePremiumCurrencyForProductWithIdentifier: productId = "
						+ productId);
		purchaseController
				.didReceivePremiumCurrencyForProductWithExternalProductIdentifier(productId);
	}

	/**
	 * Copies the controller's restorable payments into a new list, so the listener receives its
	 * own list rather than the controller's collection.
	 */
	public ArrayList<IGRestorablePayment> getPendingPayments() {
		Log.i("IGPaymentWrapper", "getPendingPayments");
		ArrayList<IGRestorablePayment> pending = new ArrayList<IGRestorablePayment>();
		for (IGRestorablePayment payment : purchaseController
				.getRestorablePayments()) {
			pending.add(payment);
		}
		return pending;
	}

	/**
	 * Always returns a new empty list, so the pending-purchases callback never reports failed
	 * payments.
	 */
	public ArrayList<IGPayment> getFailedPayments() {
		Log.i("IGPaymentWrapper", "getFailedPayments");
		return new ArrayList<IGPayment>();
	}

	@Override
	public void fireEvent(final IGPurchaseEvent event, final Object param) {
		Log.i("IGPaymentWrapper", "FireEvent" + event.toString());
		Cocos2dxGLSurfaceView.getInstance().queueEvent(
				new RunnableEvent(event, param) {
					@Override
					public void run() {
						// Checked when the runnable runs, not when it is queued, so events queued
						// before removeTarget are dropped.
						if (listener == null) {
							Log.i("IGPaymentWrapper", "no listener found!");
							return;
						}
						switch (event) {
						case IGPurchaseEventUnknown:
							listener.onUnkownEvent();
							break;
						case IGPurchaseEventPurchasableProductsUpdated:
							ArrayList<IGRemoteProduct> remoteProducts = new ArrayList<IGRemoteProduct>();
							ArrayList<IGProduct> updatedProducts = (ArrayList<IGProduct>) param;
							// Rebuilt from scratch, so products left out of this update can no
							// longer be purchased; if two products share an id, the later one wins
							// in the map while both appear in the list sent to the listener.
							products = new HashMap<String, IGProduct>();
							for (IGProduct product : updatedProducts) {
								products.put(product.getProduct().getProductId(), product);
								remoteProducts.add(product.getProduct());
							}
							listener.onProductList(remoteProducts);
							break;
						case IGPurchaseEventUnknownProductsFound:
							ArrayList<String> unknownProductIds = new ArrayList<String>();
							// Only the ids of the local products the controller reported as
							// unknown are passed on.
							for (IGLocalProduct localProduct : (ArrayList<IGLocalProduct>) param) {
								unknownProductIds.add(localProduct.getProductId());
							}
							listener.onUnkownProductFound(unknownProductIds);
							break;
						case IGPurchaseEventRequestingProductsFailed:
							listener.onProductListUnavailable();
							break;
						case IGPurchaseEventPendingPurchasesUpdated:
							// Pending payments are a fresh copy from the controller; failed
							// payments are always empty.
							listener.onPendingPurchasesUpdated(
									getPendingPayments(), getFailedPayments());
							break;
						case IGPurchaseEventCompleted:
							// The cast throws on the GL thread if the parameter is not an
							// IGPayment.
							IGPayment payment = (IGPayment) param;
							Log.i("IGPaymentWrapper", payment.toString());
							listener.onDidCompleted(payment);
							break;
						case IGPurchaseEventFinished:
							// The exact class comparison below converts only IGRestorablePayment
							// itself; any other payment class, subclasses included, is passed
							// through unchanged.
							payment = (IGPayment) param;
							// restorable payments are rebuilt as plain payments from the receipt's product id
							if (param.getClass() == IGRestorablePayment.class) {
								IGRestorablePayment restorablePayment = (IGRestorablePayment) param;
								Log.i("IGPaymentWrapper",
										restorablePayment.getReceiptAsJSON());
								Log.i("IGPaymentWrapper",
										restorablePayment.getSignature());
								// If the receipt fails to parse, jsonObject stays null and
								// productIdentifier keeps its single-space default; a parsed
								// receipt without productId also keeps that default. A receipt
								// {"productId":"p1"} yields the identifier p1.
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(
											restorablePayment
													.getReceiptAsJSON());
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								String productIdentifier = " ";
								if (jsonObject != null) {
									try {
										productIdentifier = jsonObject
												.getString("productId");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
								// Market, world and player id come from purchaseConfig, so a null
								// config throws here; the remaining fields are empty strings and
								// zero.
								payment = new IGPayment(
										new IGProductIdentifier(
												productIdentifier),
										"",
										purchaseConfig.getMarket(),
										purchaseConfig.getWorld(),
										purchaseConfig.getPlayerId()
												.intValue(),
										0,
										"");
							}
							Log.i("IGPaymentWrapper", payment.toString());
							listener.onPaymentDidFinish(payment);
							break;
						case IGPurchaseEventPurchased:
							// Same conversion as in the Finished branch, but the result goes to
							// onDidPurchased.
							payment = (IGPayment) param;
							// restorable payments are rebuilt as plain payments from the receipt's product id
							if (param.getClass() == IGRestorablePayment.class) {
								IGRestorablePayment restorablePayment = (IGRestorablePayment) param;
								Log.i("IGPaymentWrapper",
										restorablePayment.getReceiptAsJSON());
								Log.i("IGPaymentWrapper",
										restorablePayment.getSignature());
								JSONObject jsonObject = null;
								try {
									jsonObject = new JSONObject(
											restorablePayment
													.getReceiptAsJSON());
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								String productIdentifier = " ";
								if (jsonObject != null) {
									try {
										productIdentifier = jsonObject
												.getString("productId");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
								payment = new IGPayment(
										new IGProductIdentifier(
												productIdentifier),
										"",
										purchaseConfig.getMarket(),
										purchaseConfig.getWorld(),
										purchaseConfig.getPlayerId()
												.intValue(),
										0,
										"");
							}
							Log.i("IGPaymentWrapper", payment.toString());
							listener.onDidPurchased(payment);
							break;
						case IGPurchaseEventFailed:
							payment = (IGPayment) param;
							Log.i("IGPaymentWrapper", payment.toString());
							listener.onPaymentDidFail(payment);
							break;
						case IGPurchaseEventFailedAsRestorable:
							payment = (IGPayment) param;
							Log.i("IGPaymentWrapper", payment.toString());
							listener.onDidFailedAsRestoreable(payment);
							break;
						case IGPurchaseEventCancelled:
							listener.onDidCancelled();
							break;
						case IGPurchaseEventConnectedToService:
							listener.onDidConnected();
							break;
						case IGPurchaseEventFailedToConnectToService:
							// The parameter is cast to String and passed on as the error text.
							listener.onFailedConnected((String) param);
							break;
						// Tracked, DidLostConnectivity and ProductAlreadyInUse are subscribed but
						// reach no listener method.
						case IGPurchaseEventTracked:
							break;
						case IGPurchaseEventDidLostConnectivity:
							break;
						case IGPurchaseEventProductAlreadyInUse:
							break;
						case IGPurchaseEventAuthentificated:
							listener.onAuthentificated();
							break;
						case IGPurchaseEventAutentificationFailed:
							listener.onAuthentificationFailed();
							break;
						case IGPurchaseEventStoreMissing:
							listener.onStoreMissing();
							break;
						case IGPurchaseEventStoreFound:
							listener.onStoreFound();
							break;
						// Any event value without its own case is reported as an unknown event.
						default:
							listener.onUnkownEvent();
						}
					}
				});
	}
}
