// Stand-in for the ad service's ad request, which no registry here serves: an empty request
// that its Builder builds.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
