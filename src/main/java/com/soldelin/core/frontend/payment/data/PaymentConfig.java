package com.soldelin.core.frontend.payment.data;

import com.soldelin.core.frontend.commons.StringUtils;
import com.soldelin.core.frontend.payment.LocalLogger;
import com.soldelin.core.frontend.payment.enums.PaymentEnvironment;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Mandatory data needed to communicate with core session api
 */
@Getter
@EqualsAndHashCode(doNotUseGetters = true)
@ToString(doNotUseGetters = true)
public final class PaymentConfig
{
	private static LocalLogger logger = new LocalLogger("PaymentConfig");

	/**
	 * The unique identifier of the player
	 */
	private final int playerId;
	/**
	 * Short unique name of the game (e.g. mge, ffo, etc...)
	 */
	private final String gameName;
	/**
	 * Name of the gameworld
	 */
	private final String worldId;
	/**
	 * Market name
	 */
	private final String market;
	/**
	 * Identifier of the sender. This might be android, see
	 * https://developer.mozilla.org/en-US/docs/Web/HTTP/Browser_detection_using_the_user_agent
	 */
	private final String userAgent;
	/**
	 * This string is needed for some markets, else pass /market_game. Use when markets referrer url is needed.
	 * required: games domain without market (this must be generated ad-hoc)
	 * optional: urlPart which will be appended to domain e.g. market_mge
	 */
	private final String marketReferrer;
	/**
	 * Should user be allowed to do subscriptions
	 */
	private final boolean shouldRequestSubscriptions;
	/**
	 * Sets the payment server environment/url.
	 */
	private final PaymentEnvironment environment;
	/**
	 * Device name of the users phone
	 */
	private final String device;
	/**
	 * Timeout in milliseconds
	 */
	private final int timeoutInMs;

	/**
	 * The PaymentSessionTrackingId is used to track all payments in a shop session
	 */
	private String paymentSessionTrackingId;

	/**
	 * Creates a new Payment Server Config.
	 *
	 * @param environment Sets the payment server environment/url.
	 * @param playerId The unique identifier of the player
	 * @param gameName Short unique name of the game (e.g. mge, ffo, etc...)
	 * @param worldId Name of the gameworld
	 * @param market Market name
	 * @param userAgent Identifier of the sender. This might be android, see
	 * https://developer.mozilla.org/en-US/docs/Web/HTTP/Browser_detection_using_the_user_agent
	 * @param marketReferrer This string is needed for some markets, else pass /market_game. Use when markets
	 * referrer url is needed. required: games domain without market (this must be generated ad-hoc);
	 * optional: urlPart which will be appended to domain e.g. market_mge
	 * @param shouldRequestSubscriptions Should user be allowed to do subscriptions
	 * @param device Device name of the users phone
	 * @param timeoutInMs Timeout in milliseconds
	 * 
	 */
	public PaymentConfig( //
			final PaymentEnvironment environment, //
			final int playerId, //
			final String gameName, //
			final String worldId, //
			final String market, //
			final String userAgent, //
			final String marketReferrer, //
			final boolean shouldRequestSubscriptions, //
			final String device, //
			final int timeoutInMs //
	){
		super();
		this.environment = environment;
		this.playerId = playerId;
		this.gameName = gameName;
		this.worldId = worldId;
		this.market = market;
		this.userAgent = userAgent;
		this.marketReferrer = marketReferrer;
		this.shouldRequestSubscriptions = shouldRequestSubscriptions;
		this.device = device;
		this.timeoutInMs = timeoutInMs;
	}

	public String getPaymentSessionTrackingId()
	{
		if (paymentSessionTrackingId == null)
		{
			logger.warning("getPaymentSessionTrackingId - Fallback: creating new session tracking id. " //
					+ "Did you call createPaymentSessionTrackingId when you opened your shop? "//
					+ "If not, your tracking data will be wrong.");
			return createPaymentSessionTrackingId();
		}
		return paymentSessionTrackingId;
	}
	
	public String createPaymentSessionTrackingId()
	{
		paymentSessionTrackingId = gameName + "-" + market + "-" + playerId + "_" + (System.currentTimeMillis() / 1000);
		return paymentSessionTrackingId;
	}
	
	public void validate() throws IllegalStateException
	{
		final StringBuilder errors = new StringBuilder();
		
		if (playerId < 0)
			errors.append("Invalid player ID. ");
		
		if (StringUtils.isEmpty(market))
			errors.append("Market is null or empty. ");
		
		if (StringUtils.isEmpty(gameName))
			errors.append("Game name is null or empty. ");
		
		if (StringUtils.isEmpty(worldId))
			errors.append("World ID is null or empty. ");
		
		if (StringUtils.isEmpty(userAgent))
			errors.append("User agent is null or empty. ");
		
		if (environment == PaymentEnvironment.NONE)
			errors.append("Payment environment is not set. ");

		if (StringUtils.isEmpty(device))
			errors.append("Device is null or empty. ");
		
		if (timeoutInMs <= 0)
			errors.append("Invalid timeout value. Must be larger than 0. ");
		
		if (errors.length() > 0)
			throw new IllegalStateException("PaymentConfig validation errors: " + errors);
	}
}
