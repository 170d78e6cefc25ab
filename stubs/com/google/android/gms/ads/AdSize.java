// Stand-in for the ad service's banner size, which no registry here serves: BANNER only.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Holds no dimensions, unlike the real 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
