package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.payment.enums.PaymentProductType;
import com.soldelin.core.frontend.payment.sessionapi.data.SessionGetResponse;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import lombok.Data;

/**
 * Core model representing a product in the store.
 */
@Data
public final class PaymentProduct
{
	/**
	 * Unique product identifier in the store
	 */
	private final String productIdentifier;
	/**
	 * Type of the product
	 */
	private final PaymentProductType paymentProductType;
	/**
	 * The price in cents
	 */
	private final int priceInCents;
	/**
	 * ISO 4217 currency code for the price
	 */
	private final String currencyCode;
	/**
	 * The localized price with a currency symbol like $2.99
	 */
	private final String localizedPrice;
	/**
	 * The localized name of the product
	 */
	private final String localizedTitle;
	/**
	 * Description of the product
	 */
	private final String description;

	public PaymentProduct(
			final String productIdentifier, //
			final PaymentProductType paymentProductType, //
			final int priceInCents, //
			final String currencyCode, //
			final String localizedPrice, //
			final String localizedTitle, //
			final String description //
	){
		super();
		this.productIdentifier = productIdentifier;
		this.paymentProductType = paymentProductType;
		this.priceInCents = priceInCents;
		this.currencyCode = currencyCode;
		this.localizedPrice = localizedPrice;
		this.localizedTitle = localizedTitle;
		this.description = description;
	}

	public PaymentProduct(SessionGetResponse response)
	{
		this.productIdentifier = response.productId;
		this.priceInCents = response.price;
		this.currencyCode = response.currency;
		this.localizedTitle = response.productId;
		this.description = "";

		this.paymentProductType = response.isSubscription ? PaymentProductType.SUBSCRIPTION : PaymentProductType.CONSUMABLE;
		this.localizedPrice = getLocalizedPrice(response.price, response.locale, response.currency);
	}

	public boolean isSubscription()
	{
		return paymentProductType == PaymentProductType.SUBSCRIPTION;
	}

	public boolean isConsumable()
	{
		return paymentProductType == PaymentProductType.CONSUMABLE;
	}

	// Written out because the private overload below keeps Lombok from generating it.
	public String getLocalizedPrice()
	{
		return localizedPrice;
	}

	private String getLocalizedPrice(long price, String localeString, String currency)
	{
 		final BigDecimal priceAsDecimal = new BigDecimal(price);
		final String[] tokens = localeString.split("_");
		
		if (tokens.length == 2 && !currency.isEmpty()) {
			final Locale locale = new Locale(tokens[0], tokens[1]);
			final int digits = Currency.getInstance(currency).getDefaultFractionDigits();
			final BigDecimal priceInMajorUnits = priceAsDecimal.movePointLeft(digits);
			return NumberFormat.getCurrencyInstance(locale).format(priceInMajorUnits);	
		}
		return String.valueOf(price);
	}
}
