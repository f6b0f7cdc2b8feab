/*
 * Runs the whole extension once the way the AIR runtime would, printing what each function returns
 * rather than asserting anything. A Robolectric activity plays the device and is seeded with three
 * accounts. The extension is then initialized and asked for a context, which gets the activity and
 * a status listener that queues each dispatched event. The three detail functions are called with
 * no arguments, and the first queued status event is awaited, since the advertising ID arrives
 * that way. Last, trackNanigansEvent is sent to a local NanigansServer and the requests it
 * received are printed.
 */
package com.bralanor.extension;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.nanigans.NanigansServer;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * Does Adobe AIR's part, with Robolectric as the Android device: mvn test -Dtest=AirHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowAccountManager accounts = shadowOf(AccountManager.get(activity));
		accounts.addAccount(new Account("Player One", "com.example.game"));
		accounts.addAccount(new Account("player.one@example.com", "com.google"));
		accounts.addAccount(new Account("second@example.org", "com.google"));

		FREExtension extension = new Extension();
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(activity);
		BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		context.setStatusListener((code, level) -> events.add("level " + level + ", code " + code));
		Map<String, FREFunction> functions = context.getFunctions();

		for (String name : new String[] {"getAccountDetails", "getDeviceDetails", "getAdvertisementID"})
			System.out.println(name + " returned: " + functions.get(name).call(context, new FREObject[0]));
		// Waits up to ten seconds for the advertising ID's event and prints null if none came.
		System.out.println("status event: " + events.poll(10, TimeUnit.SECONDS));

		NanigansServer nanigans = new NanigansServer();
		// Set before trackNanigansEvent runs so that its request goes to this loopback server.
		System.setProperty("nanigans.endpoint", nanigans.endpoint());
		FREObject level = new FREObject().setProperty("name", FREObject.newObject("level")).setProperty("value", FREObject.newObject("7"));
		FREObject coins = new FREObject().setProperty("name", FREObject.newObject("coins")).setProperty("value", FREObject.newObject("250"));
		FREObject[] event = {FREObject.newObject("user_id:player-42"), FREObject.newObject("user"),
				FREObject.newObject("level_up"), FREObject.newObject("1234567890"), new FREArray(level, coins)};
		System.out.println("trackNanigansEvent returned: " + functions.get("trackNanigansEvent").call(context, event));
		System.out.println("the Nanigans stand-in received: " + nanigans.requests());
		nanigans.stop();
	}
}
