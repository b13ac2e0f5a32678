// Stand-in for the ad library's AdRequest: no ads are requested or served.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		/**
		 * Returns an empty request; this stub's Builder has no options, unlike the library's.
		 */
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
