/* Stand-in for the AdMob SDK's AdSize, which no registry serves. */
package com.google.ads;

public class AdSize {

	/**
	 * Carries no dimensions, unlike the SDK's banner size.
	 */
	public static final AdSize BANNER = new AdSize();
}
