/*
 * Tests the four functions ExtensionContext exposes, each called through the same name lookup
 * ActionScript uses. Before every test a fresh NanigansServer is started and its endpoint
 * published in the nanigans.endpoint property. Then an Extension is initialized, and its context
 * is given a Robolectric activity and a listener that queues status events. After every test the
 * server is stopped and the property cleared, so no later test sends to a closed port. Results
 * come back either as the returned FREObject or, for the advertising ID, as a queued event awaited
 * for up to ten seconds.
 */
package com.bralanor.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nanigans.NanigansServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
	private Activity activity;
	private FREContext context;
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private NanigansServer nanigans;

	@Before
	public void startAsAirDoes() throws Exception {
		nanigans = new NanigansServer();
		// Published before any function can run, so the tracking test's request reaches this
		// test's own server.
		System.setProperty("nanigans.endpoint", nanigans.endpoint());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Extension extension = new Extension();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity);
		// Joins level before code with one space, and the advertising tests compare against
		// exactly that joined text.
		context.setStatusListener((code, level) -> events.add(level + " " + code));
	}

	@After
	public void stopNanigans() {
		nanigans.stop();
		System.clearProperty("nanigans.endpoint");
	}

	/**
	 * Takes a new function map on each call, since getFunctions builds one every time; calling
	 * with no args passes an empty array.
	 */
	private FREObject call(String name, FREObject... args) {
		return context.getFunctions().get(name).call(context, args);
	}

	@Test
	public void accountDetailsAreThoseOfTheFirstEmailAccount() {
		AccountManager accounts = AccountManager.get(activity);
		shadowOf(accounts).addAccount(new Account("Player One", "com.example.game"));
		shadowOf(accounts).addAccount(new Account("ann.lee@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("bob@example.org", "com.google"));
		// The com.example.game account is skipped, and of the two com.google accounts only the
		// first is used: its part before the @, a colon, then the full address.
		assertEquals("ann.lee:ann.lee@example.com", call("getAccountDetails").getAsString());
	}

	@Test
	public void deviceDetailsJoinReleaseMakerAndModel() {
		ShadowBuild.setVersionRelease("15");
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Phone X");
		// Each field is Label:value, and the fields are separated by three colons, so 15, Acme and
		// Phone X give the string below.
		assertEquals("Version:15:::Manufacturer:Acme:::Model:Phone X", call("getDeviceDetails").getAsString());
	}

	@Test
	public void advertisingIdArrivesAsStatusEvent() throws Exception {
		// The call answers null at once and delivers the ID later as a status event.
		assertEquals(null, call("getAdvertisementID"));
		// The client keeps one ID in the app's preferences, so asking again here yields the same
		// ID the extension read.
		String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		assertEquals("gotAdvertisementID ID:" + id, events.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void limitedAdTrackingWithholdsTheId() throws Exception {
		// commit writes before returning, so the flag is already set when the extension reads the
		// advertising info.
		activity.getSharedPreferences(AdvertisingIdClient.PREFS, Context.MODE_PRIVATE).edit()
				.putBoolean(AdvertisingIdClient.KEY_LIMIT_AD_TRACKING, true).commit();
		call("getAdvertisementID");
		assertEquals("gotAdvertisementID ERROR:User has disabled advertisement tracking.", events.poll(10, TimeUnit.SECONDS));
	}

	private static FREObject[] event(String type, String name) {
		FREObject level = new FREObject().setProperty("name", FREObject.newObject("level")).setProperty("value", FREObject.newObject("7"));
		FREObject coins = new FREObject().setProperty("name", FREObject.newObject("coins")).setProperty("value", FREObject.newObject("250"));
		// The fifth argument's name/value objects become extra query parameters, level=7 and
		// coins=250, next to the four fixed ones.
		return new FREObject[] {FREObject.newObject("user_id:player 42"), FREObject.newObject(type),
				FREObject.newObject(name), FREObject.newObject("1234567890"), new FREArray(level, coins)};
	}

	@Test
	public void trackedEventReachesNanigansWithAllItsParameters() {
		String url = call("trackNanigansEvent", event("user", "level_up")).getAsString();
		assertEquals(1, nanigans.requests().size());
		NanigansServer.Request request = nanigans.requests().get(0);
		// The returned text is the full request URL: the endpoint, a question mark and the raw
		// query the server saw.
		assertEquals(nanigans.endpoint() + "?" + request.query(), url);
		Map<String, List<String>> got = request.parameters();
		assertEquals(List.of("user"), got.get("type"));
		assertEquals(List.of("level_up"), got.get("name"));
		assertEquals(List.of("1234567890"), got.get("fb_app_id"));
		// The user_id: prefix of the first argument is dropped, and the space in player 42
		// survives the URL encoding.
		assertEquals(List.of("player 42"), got.get("user_id"));
		assertEquals(List.of("7"), got.get("level"));
		assertEquals(List.of("250"), got.get("coins"));
		// List.of rejects null, so this also requires that the tracking stored a nan_hash in
		// nanTrackingPrefs, and the sent value must equal it.
		assertEquals(List.of(activity.getSharedPreferences("nanTrackingPrefs", Context.MODE_PRIVATE).getString("nan_hash", null)), got.get("nan_hash"));
	}

	@Test
	public void blankTypeOrNameIsRefusedAndNothingSent() {
		// A type that is only a space counts as blank just like an empty name, and each refusal
		// comes back as returned text rather than an exception.
		assertEquals("TRACK EVENT ERROR: type required", call("trackNanigansEvent", event(" ", "level_up")).getAsString());
		assertEquals("TRACK EVENT ERROR: name required", call("trackNanigansEvent", event("user", "")).getAsString());
		// Neither refused call may reach the server.
		assertTrue(nanigans.requests().isEmpty());
	}

	@Test
	public void fewerThanFiveArgumentsAreRefused() {
		FREObject[] four = {FREObject.newObject("user_id:1"), FREObject.newObject("user"), FREObject.newObject("x"), FREObject.newObject("1")};
		// Four arguments are one short of the five required, and the refusal is returned as text.
		assertEquals("Argument length is less than 5", call("trackNanigansEvent", four).getAsString());
	}
}
