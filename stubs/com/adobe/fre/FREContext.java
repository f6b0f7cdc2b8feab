// Stand-in for the Adobe AIR runtime's Java API, which only AIR supplies: an extension context.
// The host gives it its Activity and a listener for the status events it dispatches.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	/** Receives what the context dispatches, as ActionScript's StatusEvent would. */
	public interface StatusListener {
		void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusListener statusListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		if (statusListener == null)
			throw new IllegalStateException("no host listens for status events");
		// Runs the listener at once on the calling thread, unlike AIR, which delivers events to
		// ActionScript later.
		statusListener.onStatusEvent(code, level);
	}
}
