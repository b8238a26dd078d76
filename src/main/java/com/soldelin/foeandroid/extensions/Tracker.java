/*
 * Maps named game and login events to short token strings and sends them as WrappedAdjustEvent
 * objects through AdjustWrapper. Every public track method logs, looks up its token with
 * getEventToken, sometimes attaches callback parameters, and hands the event to trackEvent, or to
 * trackEventOnlyOnce for milestones that should count a single time. Both senders do nothing while
 * m_allowTracking is false. The once-only path and the purchase history share boolean flags stored
 * through UserDefaults under m_currentPlayerId. setUserForTrackingSDKs should run before the
 * success, purchase and once-only events, since m_userForTracking feeds their user parameter and
 * flag keys.
 */
package com.soldelin.foeandroid.extensions;

import android.util.Log;

import com.google.firebase.analytics.AdjustWrapper;
import com.google.firebase.analytics.WrappedAdjustEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Tracker {

	/**
	 * Defaults to true, so events are sent until setAllowTracking(false) is called.
	 */
	private static boolean m_allowTracking = true;
	/**
	 * Nothing in this class reassigns it, so every flag read or written here lives under player id
	 * "1".
	 */
	private static String m_currentPlayerId = "1";
	/**
	 * Starts empty, so until setUserForTrackingSDKs runs, once-only keys look like
	 * "Tracking__<token>" and user parameters end in a bare underscore, e.g. "foe_en_".
	 */
	private static String m_userForTracking = "";
	/**
	 * Event name to token table, built on first use by getTrackingMap and shared by all lookups.
	 */
	private static Map<String, String> eventMap;

	/**
	 * Returns the reverse of the tracking table, token to event name, in a new map on each call.
	 * If two event names ever shared a token, only one would survive, and which one depends on
	 * HashMap iteration order.
	 */
	public static Map<String,String> getTokenMap() {
		Map<String, String> events = getTrackingMap();
		Map<String, String> tokens = new HashMap();
		Set<String> keys = events.keySet();
		for (String key : keys) {
			tokens.put(events.get(key), key);
		}
		return tokens;
	}

	/**
	 * Fills the table on the first call only; later calls skip every put because eventMap is no
	 * longer null and return the same map.
	 */
	private static Map<String,String> getTrackingMap() {
		if (eventMap == null) {
			eventMap = new HashMap();

			eventMap.put("cash_shop_open", "d7te0v");
			eventMap.put("initiate_purchase", "niamvq");
			eventMap.put("max_era_reached", "m0g24q");
			eventMap.put("max_province_conquered", "yztnx0");
			eventMap.put("purchase", "8y6sp3");
			eventMap.put("register_success", "oomih9");
			eventMap.put("retention_10", "og9eil");
			eventMap.put("retention_1h", "iadjc3");
			eventMap.put("retention_3d", "xen20v");
			eventMap.put("retention_7d", "ermidl");
			eventMap.put("tutorial", "zg7wu0");
			eventMap.put("fblogin_confirm", "hxr4hu");
			eventMap.put("fblogin_success", "7jcqh8");
			eventMap.put("fbregister_confirm", "6th1jx");
			eventMap.put("fbregister_success", "o2pl88");
			eventMap.put("forgotpw_click", "kfuwai");
			eventMap.put("guest_confirm", "ftu0ef");
			eventMap.put("guest_success", "l33z07");
			eventMap.put("guestlogin_confirm", "m7w8qr");
			eventMap.put("guestlogin_success", "lc8ggf");
			eventMap.put("login_click", "3v4n5h");
			eventMap.put("login_confirm", "itgmvn");
			eventMap.put("login_success", "t54g5e");
			eventMap.put("logincred_error", "6vlhkg");
			eventMap.put("marketchange_click", "rmor6c");
			eventMap.put("register_click", "y230ah");
			eventMap.put("register_confirm", "u88k8g");

			String buildType = "and_google";
			// The second table applies only when buildType equals "and_amazon". It overwrites 23
			// of the 27 keys and leaves the four fblogin and fbregister entries with the tokens
			// set above.
			if ("and_amazon".equals(buildType)) {
				eventMap.put("cash_shop_open", "idqduo");
				eventMap.put("initiate_purchase", "9tal71");
				eventMap.put("max_era_reached", "rcx2um");
				eventMap.put("max_province_conquered", "d9r1q2");
				eventMap.put("purchase", "6ushsc");
				eventMap.put("register_success", "dlgzrm");
				eventMap.put("retention_10", "v58kih");
				eventMap.put("retention_1h", "j4ihn2");
				eventMap.put("retention_3d", "p2zhzo");
				eventMap.put("retention_7d", "189e0f");
				eventMap.put("tutorial", "55ykm4");
				eventMap.put("forgotpw_click", "s4x07l");
				eventMap.put("guest_confirm", "4h27g3");
				eventMap.put("guest_success", "237gub");
				eventMap.put("guestlogin_confirm", "ol9c5j");
				eventMap.put("guestlogin_success", "oxuiqo");
				eventMap.put("login_click", "k8hgaz");
				eventMap.put("login_confirm", "hx1d2x");
				eventMap.put("login_success", "q96cri");
				eventMap.put("logincred_error", "dgx8nf");
				eventMap.put("marketchange_click", "fv9ywc");
				eventMap.put("register_click", "nbbsmb");
				eventMap.put("register_confirm", "3hxvlt");
			}
		}
		return eventMap;
	}

	/**
	 * Returns null for a name missing from the table; every caller in this class passes a name the
	 * table contains.
	 */
	private static String getEventToken(String event) {
		String token = getTrackingMap().get(event);
		Log.d("FOE", "EventToken k: " + event + " v: " + token);
		return token;
	}

	/**
	 * Affects only later sends. A once-only milestone skipped while this is false leaves no flag
	 * behind, so it can still be sent after tracking is re-enabled.
	 */
	public static void setAllowTracking(boolean allowTracking)
	{
		m_allowTracking = allowTracking;
		Log.i("FOE", "Tracker:allowTracking: " + m_allowTracking);
	}

	/**
	 * Changing the user also changes the once-only keys, so a milestone already sent for one user
	 * can be sent again for another.
	 */
	public static void setUserForTrackingSDKs(String user)
	{
		Log.i("FOE", "Tracker:setUserForTrackingSDKs " + user);
		m_userForTracking = user;
	}

	public static void trackMarketSelected(String market, boolean confirmed)
	{
		Log.i("FOE", "Tracker:trackMarketSelected");
		//no event
	}

	/**
	 * Sent at most once per user through trackEventOnlyOnce, keyed by the retention_10 token.
	 */
	public static void trackEventRetention10()
	{
		Log.i("FOE", "Tracker:trackEventRetention10");
		String token = getEventToken("retention_10");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEventOnlyOnce(event, token);
	}

	/**
	 * provId goes out as decimal text, e.g. 12 becomes "12". Unlike the milestones, this event can
	 * be sent any number of times.
	 */
	public static void trackEventMaxProvinceConquered(int provId)
	{
		Log.i("FOE", "Tracker:trackEventMaxProvinceConquered");
		String token = getEventToken("max_province_conquered");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		event.addCallbackParameter("Max_Province_Conquered", Integer.toString(provId));
		trackEvent(event);
	}

	public static void trackEventMaxEraReached(int eraId)
	{
		Log.i("FOE", "Tracker:trackEventMaxEraReached");
		String token = getEventToken("max_era_reached");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		event.addCallbackParameter("Max_Era_Reached", Integer.toString(eraId));
		trackEvent(event);
	}

	/**
	 * Reports the era milestone under the retention_7d token, once per user.
	 */
	public static void trackEventIronAgeEraReached()
	{
		Log.i("FOE", "Tracker:trackEventIronAgeEraReached");
		String token = getEventToken("retention_7d");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEventOnlyOnce(event, token);
	}

	/**
	 * Reports this research under the retention_3d token, once per user.
	 */
	public static void trackEventResearchedThatchedHouses()
	{
		Log.i("FOE", "Tracker:trackEventResearchedThatchedHouses");
		String token = getEventToken("retention_3d");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEventOnlyOnce(event, token);
	}

	/**
	 * Reports this research under the retention_1h token, once per user.
	 */
	public static void trackEventResearchedConstruction()
	{
		Log.i("FOE", "Tracker:trackEventResearchedConstruction");
		String token = getEventToken("retention_1h");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEventOnlyOnce(event, token);
	}

	public static void trackEventCashShopOpen()
	{
		Log.i("FOE", "Tracker:trackEventCashShopOpen");
		String token = getEventToken("cash_shop_open");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	public static void trackEventCashShopInitiatePurchase()
	{
		Log.i("FOE", "Tracker:trackEventCashShopInitiatePurchase");
		String token = getEventToken("initiate_purchase");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	/**
	 * Marks the player as a payer before m_allowTracking is checked, so everPayed turns true even
	 * while sending is disabled. productId and amount only reach the log line.
	 */
	public static void trackPurchase(String productId, int price, String currency, int amount, String transaction)
	{
		Log.i("FOE", "Tracker:trackPurchase " + productId + " : " + Integer.toString(price) + " : " + currency + " : " + Integer.toString(amount));
		UserDefaults.Shared().AddBoolValue(m_currentPlayerId,"DID_PAY_ALREADY", true);
		String token = getEventToken("purchase");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		event.addCallbackParameter("user", m_userForTracking);
		// price is in hundredths of the currency unit, so 499 becomes revenue 4.99.
		event.setRevenue(price*0.01, currency);
		event.setOrderId(transaction);
		trackEvent(event);
	}

	public static void trackForgetPasswordPressed()
	{
		Log.i("FOE", "Tracker:trackForgetPasswordPressed");
		String token = getEventToken("forgotpw_click");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	public static void trackFacebookRegister()
	{
		Log.i("FOE", "Tracker:trackFacebookRegister");
		String token = getEventToken("fbregister_confirm");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	public static void trackFacebookRegisterSuccessfull(String market, String id)
	{
		Log.i("FOE", "Tracker:trackFacebookRegisterSuccessfull");
		String token = getEventToken("fbregister_success");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		event.addCallbackParameter("user", trackingIdentifierFromMarket(market, m_userForTracking));
		trackEvent(event);
	}

	public static void trackFacebookLogin()
	{
		Log.i("FOE", "Tracker:trackFacebookLogin");
		String token = getEventToken("fblogin_confirm");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	public static void trackFacebookLoginSuccessfull(String market, String id)
	{
		Log.i("FOE", "Tracker:trackFacebookLoginSuccessfull");
		String token = getEventToken("fblogin_success");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		event.addCallbackParameter("user", trackingIdentifierFromMarket(market, m_userForTracking));
		trackEvent(event);
	}

	public static void trackGuestRegister()
	{
		Log.i("FOE", "Tracker:trackGuestRegister");
		String token = getEventToken("guest_confirm");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	public static void trackGuestRegisterSuccessfull(String market, String id)
	{
		Log.i("FOE", "Tracker:trackGuestRegisterSuccessfull");
		String token = getEventToken("guest_success");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		event.addCallbackParameter("user", trackingIdentifierFromMarket(market, m_userForTracking));
		trackEvent(event);
	}

	public static void trackGuestLogin()
	{
		Log.i("FOE", "Tracker:trackGuestLogin");
		String token = getEventToken("guestlogin_confirm");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	public static void trackGuestLoginSuccessfull(String market, String id)
	{
		Log.i("FOE", "Tracker:trackGuestLoginSuccessfull");
		String token = getEventToken("guestlogin_success");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		event.addCallbackParameter("user", trackingIdentifierFromMarket(market, m_userForTracking));
		trackEvent(event);
	}

	/**
	 * Reported as login_click, while trackLoginPressed uses the separate login_confirm token.
	 */
	public static void trackFirstLoginPressed()
	{
		Log.i("FOE", "Tracker:trackFirstLoginPressed");
		String token = getEventToken("login_click");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	public static void trackLoginPressed()
	{
		Log.i("FOE", "Tracker:trackLoginPressed");
		String token = getEventToken("login_confirm");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	public static void trackWrongCredentials()
	{
		Log.i("FOE", "Tracker:trackWrongCredentials");
		String token = getEventToken("logincred_error");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	public static void trackLoginSuccessfull(String market, String id)
	{
		Log.i("FOE", "Tracker:trackLoginSuccessfull");
		String token = getEventToken("login_success");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		event.addCallbackParameter("user", trackingIdentifierFromMarket(market, m_userForTracking));
		trackEvent(event);
	}

	public static void trackChangeMarketPressed()
	{
		Log.i("FOE", "Tracker:trackChangeMarketPressed");
		String token = getEventToken("marketchange_click");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	public static void trackNewAccountPressed()
	{
		Log.i("FOE", "Tracker:trackNewAccountPressed");
		String token = getEventToken("register_click");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	public static void trackRegisterPressed()
	{
		Log.i("FOE", "Tracker:trackRegisterPressed");
		String token = getEventToken("register_confirm");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEvent(event);
	}

	/**
	 * Takes only the market; the user part comes from m_userForTracking, as in the other success
	 * events.
	 */
	public static void trackRegisterSuccessfull(String market)
	{
		Log.i("FOE", "Tracker:trackRegisterSuccessfull");
		String token = getEventToken("register_success");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		event.addCallbackParameter("user", trackingIdentifierFromMarket(market, m_userForTracking));
		trackEvent(event);
	}

	/**
	 * Goes through the once-only path, so finishing the tutorial again for the same user is not
	 * reported again.
	 */
	public static void trackTutorialFinished()
	{
		Log.i("FOE", "Tracker:trackTutorialFinished");
		String token = getEventToken("tutorial");
		WrappedAdjustEvent event = new WrappedAdjustEvent(token);
		trackEventOnlyOnce(event, token);
	}

	/**
	 * Reads the flag that trackPurchase writes under player id "1". trackPurchase is the only
	 * place in this class that sets DID_PAY_ALREADY.
	 */
	public static boolean everPayed()
	{
		return UserDefaults.Shared().getBoolValue(m_currentPlayerId,"DID_PAY_ALREADY");
	}

	/**
	 * Joins the parts with underscores, e.g. market "en" and id "123" give "foe_en_123". A null
	 * part becomes the text "null" through string concatenation.
	 */
	private static String trackingIdentifierFromMarket(String market, String id)
	{
		return "foe_" + market + "_" + id;
	}

	/**
	 * Drops the event while tracking is disabled; nothing is queued for later.
	 */
	private static void trackEvent(WrappedAdjustEvent event)
	{
		if (!m_allowTracking) return;

		AdjustWrapper.trackEvent(event);
	}

	/**
	 * Sends the event only if its flag under "Tracking_<user>_<key>" is not yet set. Callers pass
	 * the token as the key, not the event name, so switching token tables would give fresh keys.
	 */
	private static void
	trackEventOnlyOnce(WrappedAdjustEvent event, String key)
	{
		if (!m_allowTracking) return;

		// For example, user "123" and key "abc" give "Tracking_123_abc".
		String fullKey = "Tracking_" + m_userForTracking + "_" + key;

		if (!UserDefaults.Shared().getBoolValue(m_currentPlayerId, fullKey))
		{
			// The flag is written before the send, so if AdjustWrapper.trackEvent fails, the
			// milestone stays marked and is not sent again.
			UserDefaults.Shared().AddBoolValue(m_currentPlayerId, fullKey, true);
			AdjustWrapper.trackEvent(event);
		}
	}

}
