/*
 * Builds the Amazon-specific receipt fields of a session API payload from a completed purchase.
 * The receipt id comes from providerReceipt, and the user id, SKU, item type and purchase date are
 * read from the purchase response JSON stored in providerPurchaseData.
 */
package com.soldelin.core.frontend.payment.provider.amazon;

import com.soldelin.core.frontend.payment.data.PaymentConfig;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.sessionapi.data.ReceiptPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptPayloadAmazon extends ReceiptPayload {

	public static final class Fields {

		public static final String itemType = "itemType";
		public static final String purchaseDate = "purchaseDate";
		public static final String receipt = "receipt";
		public static final String receiptId = "receiptId";
		public static final String sku = "sku";
		public static final String userData = "userData";
		public static final String userId = "userId";
	}

	String itemType;
	String purchaseDate;
	String receipt;
	String receiptId;
	String sku;
	String userData;
	String userId;

	protected ReceiptPayloadAmazon(
			PaymentPurchase amazonPurchase, PaymentConfig config
	) throws JSONException {
		super(amazonPurchase, config);
	}

	/**
	 * getJSONObject and getString throw JSONException when a key is missing. providerPurchaseData
	 * therefore needs userData.userId and receipt.sku, receipt.itemType and receipt.purchaseDate.
	 */
	@Override
	protected void assignProviderUniqueFields(PaymentPurchase purchase)
			throws JSONException {
		if (purchase.providerReceipt != null) {
			//for amazon signature = receipt is inside PaymentPurchase.providerReceipt
			signature = purchase.providerReceipt.id;
		}
		// receiptId always mirrors signature, including the value signature already had when
		// providerReceipt is null.
		this.receiptId = this.signature;

		//extract some json fields from providerPurchaseData
		JSONObject amazonPurchase = new JSONObject(purchase.providerPurchaseData);
		userId = amazonPurchase.getJSONObject(Fields.userData).getString(Fields.userId);

		JSONObject amazonReceipt = amazonPurchase.getJSONObject(Fields.receipt);
		sku = amazonReceipt.getString(Fields.sku);
		itemType = amazonReceipt.getString(Fields.itemType);
		purchaseDate = amazonReceipt.getString(Fields.purchaseDate);
	}

	public String getItemType() {
		return itemType;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public String getReceipt() {
		return receipt;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getSku() {
		return sku;
	}

	public String getUserData() {
		return userData;
	}

	public String getUserId() {
		return userId;
	}
}
