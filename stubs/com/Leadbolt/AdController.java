package com.Leadbolt;

import android.app.Activity;

/**
 * Stand-in for the Leadbolt ad SDK's controller: no ad server is reached, so every load fails and
 * the listener is told so.
 */
public final class AdController {
	private final AdListener listener;

	public AdController(Activity activity, String sectionId, AdListener listener) {
		this.listener = listener;
	}

	public void setAsynchTask(boolean asynch) {
	}

	public void loadAd() {
		listener.onAdFailed();
	}

	public void destroyAd() {
	}
}
