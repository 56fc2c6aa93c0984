// Stand-in for the Google Mobile Ads SDK, which is not served as a jar: only what MainActivity calls.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Has no width or height here, unlike the SDK's full-width banner size.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
