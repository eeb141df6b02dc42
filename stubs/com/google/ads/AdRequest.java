/* Stand-in for the AdMob SDK's AdRequest, which no registry serves: it asks for nothing. */
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public void addTestDevice(String device) {
	}
}
