package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's ad request; there is no ad network to send it to.
 */
public class AdRequest {

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
