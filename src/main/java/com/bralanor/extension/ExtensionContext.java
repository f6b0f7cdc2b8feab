/*
 * Tells AIR which Java function answers each name ActionScript calls, building a fresh map with
 * new function objects every time getFunctions runs; dispose frees nothing.
 */
package com.bralanor.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.bralanor.extension.nanigans.NanigansTracking;

import java.util.HashMap;
import java.util.Map;

/**
 * Names the functions ActionScript may call.
 */
public class ExtensionContext extends FREContext {
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		// Keys must match the names ActionScript calls exactly, since get on an unknown name
		// returns null.
		functions.put("getAccountDetails", new AccountDetailsFunctions());
		functions.put("getDeviceDetails", new DeviceDetailsFunctions());
		functions.put("getAdvertisementID", new GetAdvertismentID());
		functions.put("trackNanigansEvent", new NanigansTracking());
		return functions;
	}

	@Override
	public void dispose() {
	}
}
