/*
 * Connects the Amazon Appstore purchasing service to the generic payment provider. Requests go out
 * through the purchasing service proxy, and results come back later through the PurchasingListener
 * methods. Each of those methods turns the store's request status into a PaymentError or a result
 * and reports it to PaymentProviderCallbacks. initialize must run first, because it stores the
 * callbacks and registers this object as the listener; connect then fetches user data. Non-null
 * user data marks the provider as connected, and the product, purchase, consume and
 * pending-purchase calls check it. At most one product request is tracked at a time, and the
 * products it returns are cached for the purchase-updates pass, which gathers receipts across
 * pages before reporting.
 */
package com.soldelin.core.frontend.payment.provider.amazon;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.soldelin.core.frontend.commons.StringUtils;
import com.soldelin.core.frontend.payment.LocalLogger;
import com.soldelin.core.frontend.payment.Optional;
import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentError;
import com.soldelin.core.frontend.payment.data.PaymentProduct;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PendingPurchase;
import com.soldelin.core.frontend.payment.data.ProviderReceipt;
import com.soldelin.core.frontend.payment.enums.ErrorCodes;
import com.soldelin.core.frontend.payment.enums.PaymentProductType;
import com.soldelin.core.frontend.payment.provider.PaymentProvider;
import com.soldelin.core.frontend.payment.provider.amazon.buildinfo.BuildInfoProvider;
import com.soldelin.core.frontend.payment.provider.amazon.iap.AmazonPurchasingServiceProxy;
import com.soldelin.core.frontend.payment.provider.amazon.utils.AmazonLocales;
import com.soldelin.core.frontend.payment.provider.callbacks.PaymentProviderCallbacks;
import com.soldelin.core.frontend.payment.sessionapi.data.ReceiptPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ProviderAmazon extends PaymentProvider implements PurchasingListener {
	@SuppressWarnings("SpellCheckingInspection")
	public static final String PROVIDER_NAME = "amazon-appstore";

	private static final LocalLogger logger = new LocalLogger("ProviderAmazon");
	private static final String DISCONNECTED_MESSAGE = "Provider is not connected. Did you call connect?";
	private static final String UNKNOWN_ERROR_STR = "unknown error. status code: ";
	private static final String NOT_SUPPORTED_ERROR_STR = "not supported error";
	private static final String UNKNOWN_STR = "unknown";

	private final AmazonPurchasingServiceProxy amazonPurchasingService;
	private final BuildInfoProvider buildInfoProvider;
	private final AmazonLocales amazonLocales = new AmazonLocales();

	/**
	 * Products from the latest successful product response, keyed by SKU. Both maps are emptied at
	 * the start of every caching pass, so they never mix results from two responses; ids requested
	 * as subscription groups go to the second map.
	 */
	private final Map<String, PaymentProduct> paymentProductsCache = new HashMap<>();
	private final Map<String, PaymentProduct> paymentSubscriptionGroupsCache = new HashMap<>();

	/**
	 * Non-null only while a product request awaits onProductDataResponse; a second request during
	 * that time fails with an in-progress error instead of being queued.
	 */
	private ProductsRequest activeProductsRequest;
	/**
	 * The purchase whose response is awaited. Every outcome reported by onPurchaseResponse clears
	 * it, and starting a new purchase overwrites it.
	 */
	private PaymentPurchase activePurchase;
	/**
	 * Pending purchases gathered over the pages of one purchase updates request.
	 */
	private final List<PendingPurchase> pendingPurchases = new ArrayList<>();
	/**
	 * Set only by a successful user data response that carries a user id. Its marketplace drives
	 * the store country code and the locale used for prices.
	 */
	private UserData amazonUserData;

	/**
	 * Takes its collaborators directly, while the public no-argument constructor builds the
	 * default proxy and build info provider.
	 */
	ProviderAmazon(
			AmazonPurchasingServiceProxy amazonPurchasingService,
			BuildInfoProvider buildInfoProvider
	) {
		this.amazonPurchasingService = amazonPurchasingService;
		this.buildInfoProvider = buildInfoProvider;
	}

	@Keep
	@SuppressWarnings({"unused", "RedundantSuppression"})
	public ProviderAmazon() {
		this(new AmazonPurchasingServiceProxy(), new BuildInfoProvider());
	}

	@Override
	public String getProviderName() {
		return PROVIDER_NAME;
	}

	@Override
	public ReceiptPayload createReceiptPayload(
			PaymentPurchase amazonPurchase, PaymentConfig config
	) throws JSONException {
		return new ReceiptPayloadAmazon(amazonPurchase, config);
	}

	@Override
	public boolean isSubscriptionsSupported() {
		return amazonPurchasingService.isSubscriptionsSupported();
	}

	@Override
	protected Optional<String> getStoreVersion(String packageName) {
		Optional<String> storeVersionOptional = super.getStoreVersion(packageName);

		// on Amazon devices, report an "unknown" version if the store version couldn't be retrieved
		if (!storeVersionOptional.isPresent() && buildInfoProvider.getManufacturer().equalsIgnoreCase("amazon")) {
			return Optional.of(UNKNOWN_STR);
		}
		return storeVersionOptional;
	}

	@Override
	public void initialize(final Activity mainActivity, final PaymentProviderCallbacks callback) {
		logger.debug("initialize");
		// Without a callback nothing is stored and no listener is registered, so the provider
		// stays uninitialised.
		if (callback == null) {
			logger.error("initialize - callback not provided!");
			return;
		}

		this.callbacks = callback;
		this.mainActivity = mainActivity;

		// Registration must come before connect, because every store result arrives through the
		// listener methods of this object.
		amazonPurchasingService.initialize(mainActivity, this);
		validateInitialization("com.amazon.venezia");
	}

	@Override
	public void connect() {
		logger.debug("connecting");
		// The provider is not connected when this returns; the outcome arrives in
		// onUserDataResponse.
		amazonPurchasingService.requestUserData();
	}

	@Override
	public void onUserDataResponse(final UserDataResponse userDataResponse) {
		logger.debug("onUserDataResponse");
		PaymentError error = getUserDataResponseError(userDataResponse);
		// Any error also drops earlier user data, so a failed reconnect leaves isConnected false
		// even after a previous success.
		if (error != null) {
			amazonUserData = null;
			callbacks.onProviderConnectFailed(error);
		} else {
			amazonUserData = userDataResponse.getUserData();
			callbacks.onProviderConnectSuccess();
		}
	}

	@Nullable
	private PaymentError getUserDataResponseError(UserDataResponse userDataResponse) {
		// A SUCCESSFUL status still fails when user data or its user id is missing, so the
		// connected state always carries a user id.
		switch (userDataResponse.getRequestStatus()) {
			case SUCCESSFUL:
				final UserData userData = userDataResponse.getUserData();
				if (userData == null || userData.getUserId() == null) {
					return new PaymentError(
							ErrorCodes.PaymentStoreAccountNotFoundError, "user id not found"
					);
				} else {
					return null;
				}
			case FAILED:
				return new PaymentError(ErrorCodes.PaymentStoreNotReachableError, "connection failed");
			case NOT_SUPPORTED:
				return new PaymentError(ErrorCodes.PaymentProviderApiNotSupportedError, NOT_SUPPORTED_ERROR_STR);
			default:
				UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
				return new PaymentError(ErrorCodes.PaymentUnknownError, UNKNOWN_ERROR_STR + status);
		}
	}

	@Override
	public boolean isConnected() {
		return amazonUserData != null;
	}

	@Override
	public void disconnect() {
		logger.verbose("disconnect - disconnecting provider");
		amazonUserData = null;
	}

	@Override
	public String getStoreCountryCode() {
		// The store country is the user's marketplace, known once connected.
		return amazonUserData == null ? "" : amazonUserData.getMarketplace();
	}

	@Override
	public boolean isDirectToCustomerOptionAllowed() {
		// The Appstore offers no direct-to-customer option.
		return false;
	}

	@Override
	public void setShouldRequestSubscriptions(boolean shouldRequestSubscriptions) {
		// empty by design
	}

	@Override
	public void requestProducts(final List<String> productIds) {
		final List<String> subscriptionGroupIds = new ArrayList<>();
		requestProducts(productIds, subscriptionGroupIds);
	}

	/**
	 * The disconnected check runs first and also drops any tracked request; only then is an
	 * in-progress request rejected.
	 */
	private void requestProducts(
			final List<String> productIds,
			final List<String> subscriptionGroupIds
	) {
		logger.debug("requestProducts - requesting products");
		if (!isConnected()) {
			activeProductsRequest = null;
			callbacks.onProviderProductsRequestFailed(getDisconnectedError());
			return;
		}

		if (activeProductsRequest != null) {
			PaymentError error = new PaymentError(
					ErrorCodes.PaymentProductRequestInProgressError,
					"Cannot start a product request with another in progress."
			);
			callbacks.onProviderProductsRequestFailed(error);
			return;
		}

		// Both lists go to the store as one request. For example, 3 product ids and 1 group id
		// send 4 ids, and 4 is the count later compared with the products received.
		activeProductsRequest = new ProductsRequest(productIds, subscriptionGroupIds);
		final List<String> allProductsIds = activeProductsRequest.getAllProductsIds();
		amazonPurchasingService.getProductData(allProductsIds);
	}

	@Override
	public PaymentProduct getProduct(String productId) {
		// Only products from the latest product response are found; an unknown id gives null.
		// Caching puts each id into one map only, so the order of lookups cannot pick between two
		// entries.
		if (paymentProductsCache.containsKey(productId)) {
			return paymentProductsCache.get(productId);
		} else if (paymentSubscriptionGroupsCache.containsKey(productId)) {
			return paymentSubscriptionGroupsCache.get(productId);
		} else {
			return null;
		}
	}

	@Override
	public int getReceivedProductsCount() {
		return paymentProductsCache.size() + paymentSubscriptionGroupsCache.size();
	}

	@Override
	public void onProductDataResponse(final ProductDataResponse productDataResponse) {
		logger.debug("onProductDataResponse");
		PaymentError productDataError = getProductDataResponseError(productDataResponse);
		// On error the tracked request is dropped before reporting, so the caller may request
		// products again.
		if (productDataError != null) {
			activeProductsRequest = null;
			callbacks.onProviderProductsRequestFailed(productDataError);
			return;
		}

		cacheReceivedProducts(productDataResponse);

		// Unavailable and entitled products are not cached, so the counts can differ. For example,
		// 5 requested with 1 unavailable gives 4 received: success is reported with 4 products and
		// the mismatch is only logged. Failure is reported only when nothing was cached.
		final int amountProductsRequested = activeProductsRequest.getAmountProductsRequested();
		final int amountProductsReceived = paymentProductsCache.size() + paymentSubscriptionGroupsCache.size();
		final boolean isProductAmountMatching = (amountProductsRequested == amountProductsReceived);

		if (amountProductsReceived > 0) {
			// Only the regular product map is handed to the callback; products cached as
			// subscription groups are reachable through getProduct.
			callbacks.onProviderProductsRequestSuccess(new ArrayList<>(paymentProductsCache.values()));
		}

		if (!isProductAmountMatching) {
			String message = "Miss-matched amount of products requested. " +
					"\nRequested: " + amountProductsRequested +
					"\nReceived: " + amountProductsReceived;

			if (amountProductsReceived > 0) {
				logger.warning(message);
			} else {
				callbacks.onProviderProductsRequestFailed(new PaymentError(
						ErrorCodes.PaymentProductRequestError,
						message
				));
			}
		}

		// Cleared on the success path too, so the next requestProducts call is accepted.
		activeProductsRequest = null;

		// pause and resume the main activity
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(mainActivity);
		instrumentation.callActivityOnResume(mainActivity);
	}

	@Nullable
	private PaymentError getProductDataResponseError(final ProductDataResponse productDataResponse) {
		switch (productDataResponse.getRequestStatus()) {
			case SUCCESSFUL:
				// An empty product map counts as an error even when the status is SUCCESSFUL, so
				// caching never runs on an empty response.
				if (productDataResponse.getProductData().size() == 0) {
					return new PaymentError(
							ErrorCodes.PaymentProductRequestError,
							"no product found"
					);
				} else {
					return null;
				}
			case FAILED:
				return new PaymentError(ErrorCodes.PaymentProductRequestError, "connection failed");
			case NOT_SUPPORTED:
				return new PaymentError(ErrorCodes.PaymentProviderApiNotSupportedError, "device not supported");
			default:
				ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
				return new PaymentError(ErrorCodes.PaymentUnknownError, UNKNOWN_ERROR_STR + status);
		}
	}

	private void cacheReceivedProducts(final ProductDataResponse productDataResponse) {
		// Emptied first, so products from earlier requests disappear from getProduct even when
		// this response lacks them.
		paymentProductsCache.clear();
		paymentSubscriptionGroupsCache.clear();
		Set<String> unavailableProducts = productDataResponse.getUnavailableSkus();
		for (final Map.Entry<String, Product> entry : productDataResponse.getProductData().entrySet()) {
			final String productId = entry.getKey();
			final Product product = entry.getValue();
			if (unavailableProducts.contains(productId)) {
				logger.warning("onProductDataResponse - unavailable product:" + product);
			} else {
				// entitled
				if (product.getProductType() == com.amazon.device.iap.model.ProductType.ENTITLED) {
					logger.warning("onProductDataResponse - entitled not supported:" + product);
				} else {
					logger.verbose("product received. Id:" + productId + " ; Json: " + product);
					final PaymentProduct paymentProduct = createProduct(product);
					// Sorting depends on the active request's group ids, so this must run before
					// activeProductsRequest is cleared.
					if (activeProductsRequest.subscriptionGroupIds.contains(productId)) {
						paymentSubscriptionGroupsCache.put(productId, paymentProduct);
					} else {
						paymentProductsCache.put(productId, paymentProduct);
					}
				}
			}
		}
	}

	PaymentProduct createProduct(Product product) {
		String id = product.getSku();
		String price = product.getPrice();
		String title = product.getTitle();
		String description = product.getDescription();
		// Only CONSUMABLE maps to consumable; any other type maps to subscription, and entitled
		// products never reach here from cacheReceivedProducts.
		PaymentProductType type = product.getProductType() == ProductType.CONSUMABLE ?
				PaymentProductType.CONSUMABLE : PaymentProductType.SUBSCRIPTION;

		String amazonMarketplace;
		String currencyCode;
		int priceInCents;

		// Without user data the marketplace is "unknown". AmazonLocales maps the marketplace to a
		// locale, which then gives the currency code and an integer cents value parsed from the
		// store's price string; the raw string is kept as the display price.
		if (amazonUserData == null) {
			amazonMarketplace = UNKNOWN_STR;
		} else {
			amazonMarketplace = amazonUserData.getMarketplace();
		}
		Locale locale = amazonLocales.getLocale(amazonMarketplace);
		currencyCode = amazonLocales.getCurrencyCode(locale);
		priceInCents = amazonLocales.getPriceInCents(locale, product.getPrice());

		String productPrice = product.getPrice();
		String precomputedLocale = String.valueOf(locale);
		String defaultLocale = String.valueOf(Locale.getDefault());
		logger.verbose(
				"\nAmazonProductId: " + id +
						"\nproductPrice: " + productPrice +
						"\npriceInCents: " + priceInCents +
						"\nlocale: " + precomputedLocale +
						"\nLocale.getDefault(): " + defaultLocale
		);

		return new PaymentProduct(
				id, type, priceInCents, currencyCode, price, title, description
		);
	}

	@Override
	public void purchase(final PaymentPurchase purchase) {
		logger.debug("purchase - purchasing");
		purchase(purchase, null);
	}

	@Override
	public void purchase(
			final PaymentPurchase purchase, final PaymentProduct productToBeReplaced
	) {
		// When disconnected, the purchase fails at once and no store call is made.
		if (!isConnected()) {
			activePurchase = null;
			callbacks.onProviderPurchaseFailed(getDisconnectedError(), purchase);
			return;
		}

		if (productToBeReplaced == null) {
			// Stored before the store call so that onPurchaseResponse can match the receipt SKU
			// against it.
			activePurchase = purchase;
			amazonPurchasingService.purchase(this.activePurchase.product.getProductIdentifier());
		} else {
			// A replacement request fails without changing activePurchase, so a purchase already
			// awaiting its response stays tracked.
			PaymentError error = new PaymentError(
					ErrorCodes.PaymentProviderFeatureNotSupportedError,
					"Amazon doesn't support subscriptions replacement"
			);
			callbacks.onProviderPurchaseFailed(error, purchase);
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		logger.debug("onPurchaseResponse");
		final Receipt receipt = purchaseResponse.getReceipt();
		// A cancelled receipt is checked before the request status and reported as a cancellation
		// rather than a failure.
		if (receipt != null && receipt.isCanceled()) {
			callbacks.onProviderPurchaseCancelled(activePurchase);
			activePurchase = null;
			return;
		}

		PaymentError error = getPurchaseResponseError(purchaseResponse);
		// Even a SUCCESSFUL status fails when no purchase is tracked, the receipt is missing, or
		// its SKU differs from the started product.
		if (error == null) {
			if (this.activePurchase == null) {
				String skuError = receipt != null
						? receipt.getSku()
						: UNKNOWN_STR;
				error = new PaymentError(
						ErrorCodes.PaymentProductInvalidError,
						"Cannot complete purchase since currentPurchase == null. Received: " + skuError
				);
			} else if (receipt == null || !receipt.getSku().equals(this.activePurchase.getProductIdentifier())) {
				String skuError = receipt != null
						? receipt.getSku()
						: UNKNOWN_STR;
				error = new PaymentError(
						ErrorCodes.PaymentProductInvalidError,
						"The purchase being finalised (" + skuError + ") doesn't match " +
								"with the one started."
				);
			}
		}

		if (error != null) {
			callbacks.onProviderPurchaseFailed(error, this.activePurchase);
			activePurchase = null;
		} else {
			// The receipt id becomes providerReceipt: consume sends it to notifyFulfillment, and
			// ReceiptPayloadAmazon uses it as the signature. The full response JSON becomes
			// providerPurchaseData, which ReceiptPayloadAmazon parses.
			this.activePurchase.providerReceipt = new ProviderReceipt(receipt.getReceiptId());
			try {
				this.activePurchase.providerPurchaseData = purchaseResponse.toJSON().toString();
			} catch (JSONException e) {
				error = new PaymentError(
						ErrorCodes.PaymentJsonSerializationError,
						"cannot convert purchase response"
				);
				callbacks.onProviderPurchaseFailed(error, this.activePurchase);
				activePurchase = null;
				return;
			}
			callbacks.onProviderPurchaseSuccess(this.activePurchase);
			activePurchase = null;
		}
	}

	@Nullable
	private PaymentError getPurchaseResponseError(final PurchaseResponse purchaseResponse) {
		switch (purchaseResponse.getRequestStatus()) {
			case SUCCESSFUL:
				return null;
			case FAILED:
				return new PaymentError(
						ErrorCodes.PaymentAmazonPurchaseFailedOrUserCancelledError,
						"Failed to purchase. Purchase Response:" + purchaseResponse
				);
			case INVALID_SKU:
				return new PaymentError(
						ErrorCodes.PaymentProductInvalidError,
						"Product id invalid"
				);
			case ALREADY_PURCHASED:
				return new PaymentError(
						ErrorCodes.PaymentProviderItemAlreadyOwnedError,
						"Item already owned"
				);
			case NOT_SUPPORTED:
				return new PaymentError(ErrorCodes.PaymentProviderApiNotSupportedError, NOT_SUPPORTED_ERROR_STR);
			default:
				PurchaseResponse.RequestStatus requestStatus = purchaseResponse.getRequestStatus();
				return new PaymentError(ErrorCodes.PaymentUnknownError, UNKNOWN_ERROR_STR + requestStatus);
		}
	}

	@Override
	public void consume(final PaymentPurchase purchase) {
		logger.debug("consume - consuming");
		if (!isConnected()) {
			callbacks.onProviderPurchaseConsumeFailed(getDisconnectedError(), purchase);
			return;
		}

		// consume reads providerReceipt without checking it; canConsumePurchase is the test for a
		// usable receipt id. Success is reported straight after the fulfillment call, without
		// waiting for any store response.
		amazonPurchasingService.notifyFulfillment(purchase.providerReceipt.id);
		callbacks.onProviderPurchaseConsumeSuccess(purchase);
	}

	@Override
	public boolean canConsumePurchase(PaymentPurchase purchase) {
		if (purchase.providerReceipt == null) {
			return false;
		}
		return !StringUtils.isEmpty(purchase.providerReceipt.id);
	}

	@Override
	public void requestPendingPurchases() {
		logger.debug("requestPendingPurchases - requesting pending purchases.");
		if (!isConnected()) {
			callbacks.onProviderPendingPurchasesRequestFailed(getDisconnectedError());
			return;
		}
		// Cleared here, not per page, so the pages of one request add up while an earlier
		// request's results are dropped.
		pendingPurchases.clear();
		amazonPurchasingService.getPurchaseUpdates();
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		logger.debug("onPurchaseUpdatesResponse");
		PaymentError error = getPurchaseUpdatesResponseError(purchaseUpdatesResponse);
		// An error on any page fails the whole request, and the receipts already gathered from
		// earlier pages are not reported.
		if (error != null) {
			callbacks.onProviderPendingPurchasesRequestFailed(error);
			return;
		}

		final UserData userData = purchaseUpdatesResponse.getUserData();
		final List<Receipt> receipts = purchaseUpdatesResponse.getReceipts();

		for (final Receipt receipt : receipts) {
			String productId = receipt.getSku();
			PaymentProduct paymentProduct = null;
			ProductType productType = receipt.getProductType();
			// The product comes from the cache matching the receipt type. It is null when that SKU
			// was not in the latest product response, and the pending purchase is still listed.
			// Entitled receipts are skipped.
			switch (productType) {
				case ENTITLED:
					logger.warning("onPendingPurchaseDataReceived - unwanted case as we do not support entitle. Got: " + receipt);
					continue;
				case CONSUMABLE: {
					paymentProduct = paymentProductsCache.get(productId);
					break;
				}
				case SUBSCRIPTION: {
					paymentProduct = paymentSubscriptionGroupsCache.get(productId);
					break;
				}
			}

			logger.verbose("onPendingPurchaseDataReceived - restoring: " + receipt);
			// Rebuilding a purchase response gives providerPurchaseData the same JSON shape as a
			// live purchase, which ReceiptPayloadAmazon relies on.
			String rawData = recoverProviderPurchaseRawData(purchaseUpdatesResponse, userData, receipt);
			if (rawData != null) {
				ProviderReceipt providerReceipt = new ProviderReceipt(receipt.getReceiptId());
				PendingPurchase pendingPurchase = new PendingPurchase(productId, providerReceipt);
				pendingPurchase.providerPurchaseData = rawData;
				pendingPurchase.product = paymentProduct;
				// Cancelled receipts are still listed, marked as not purchased.
				pendingPurchase.purchased = !receipt.isCanceled();
				pendingPurchases.add(pendingPurchase);
			} else {
				logger.warning("onPendingPurchaseDataReceived - could not recover receipt: " + receipt);
			}
		}

		// Here we auto-manage pagination for the client
		if (purchaseUpdatesResponse.hasMore()) {
			amazonPurchasingService.getPurchaseUpdates();
		} else {
			logger.verbose("onPendingPurchaseDataReceived - pending purchases found: " + pendingPurchases.size());
			// Hands over the same list instance, which the next requestPendingPurchases call
			// clears.
			callbacks.onProviderPendingPurchasesRequestSuccess(pendingPurchases);
		}
	}

	@Nullable
	private PaymentError getPurchaseUpdatesResponseError(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		switch (purchaseUpdatesResponse.getRequestStatus()) {
			case SUCCESSFUL:
				return null;
			case FAILED:
				return new PaymentError(ErrorCodes.PaymentStoreNotReachableError, "service request failed");
			case NOT_SUPPORTED:
				return new PaymentError(ErrorCodes.PaymentProviderApiNotSupportedError, NOT_SUPPORTED_ERROR_STR);
			default:
				PurchaseUpdatesResponse.RequestStatus requestStatus = purchaseUpdatesResponse.getRequestStatus();
				return new PaymentError(ErrorCodes.PaymentUnknownError, UNKNOWN_ERROR_STR + requestStatus);
		}
	}

	@Nullable
	private String recoverProviderPurchaseRawData(PurchaseUpdatesResponse response, UserData userData, Receipt receipt) {
		PurchaseResponseBuilder builder = new PurchaseResponseBuilder();
		builder.setReceipt(receipt);
		builder.setUserData(userData);
		builder.setRequestId(response.getRequestId());
		builder.setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL);
		builder.build();
		try {
			return new PurchaseResponse(builder).toJSON().toString();
		} catch (JSONException e) {
			return null;
		}
	}

	private PaymentError getDisconnectedError() {
		return new PaymentError(
				ErrorCodes.PaymentStoreNotConnectedError, DISCONNECTED_MESSAGE
		);
	}

	/**
	 * Remembers which ids were asked for, so the response can be counted and its products sorted
	 * into regular products and subscription groups.
	 */
	static class ProductsRequest {

		final List<String> productsIds;
		final List<String> subscriptionGroupIds;

		ProductsRequest(final List<String> productIds, final List<String> subscriptionGroupIds) {
			this.productsIds = productIds;
			// Null group ids become an empty list; product ids are used as given. An id present in
			// both lists is counted and sent twice.
			this.subscriptionGroupIds = subscriptionGroupIds != null ? subscriptionGroupIds : new ArrayList<>();
		}

		public int getAmountProductsRequested() {
			return productsIds.size() + subscriptionGroupIds.size();
		}

		public List<String> getAllProductsIds() {
			final List<String> allProductsIds = new ArrayList<>(productsIds);
			allProductsIds.addAll(subscriptionGroupIds);
			return allProductsIds;
		}
	}
}
