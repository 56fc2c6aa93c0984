// Stand-in for the Google Mobile Ads SDK, which is not served as a jar: only what MainActivity calls.
// It fetches nothing: loadAd shows a plain "Ad" text and reports the ad loaded once the view is on screen.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {

	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Ignored in this stub; the SDK's AdView keeps the size and unit id, and its loadAd throws
	 * IllegalStateException if either is unset.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	/**
	 * Always reports a load here, never onAdFailedToLoad as the SDK can.
	 */
	public void loadAd(AdRequest adRequest) {
		setText("Ad");
		post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
