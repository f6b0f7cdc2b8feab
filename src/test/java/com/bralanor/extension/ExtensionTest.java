package com.bralanor.extension;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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

	@Before
	public void startAsAirDoes() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Extension extension = new Extension();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity);
		context.setStatusListener((code, level) -> events.add(level + " " + code));
	}

	private FREObject call(String name, FREObject... args) {
		return context.getFunctions().get(name).call(context, args);
	}

	@Test
	public void accountDetailsAreThoseOfTheFirstEmailAccount() {
		AccountManager accounts = AccountManager.get(activity);
		shadowOf(accounts).addAccount(new Account("Player One", "com.example.game"));
		shadowOf(accounts).addAccount(new Account("ann.lee@example.com", "com.google"));
		shadowOf(accounts).addAccount(new Account("bob@example.org", "com.google"));
		assertEquals("ann.lee:ann.lee@example.com", call("getAccountDetails").getAsString());
	}

	@Test
	public void deviceDetailsJoinReleaseMakerAndModel() {
		ShadowBuild.setVersionRelease("15");
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Phone X");
		assertEquals("Version:15:::Manufacturer:Acme:::Model:Phone X", call("getDeviceDetails").getAsString());
	}

	@Test
	public void advertisingIdArrivesAsStatusEvent() throws Exception {
		assertEquals(null, call("getAdvertisementID"));
		String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		assertEquals("gotAdvertisementID ID:" + id, events.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void limitedAdTrackingWithholdsTheId() throws Exception {
		activity.getSharedPreferences(AdvertisingIdClient.PREFS, 0).edit()
				.putBoolean(AdvertisingIdClient.KEY_LIMIT_AD_TRACKING, true).commit();
		call("getAdvertisementID");
		assertEquals("gotAdvertisementID ERROR:User has disabled advertisement tracking.", events.poll(10, TimeUnit.SECONDS));
	}
}
