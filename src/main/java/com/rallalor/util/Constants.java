/*
 * Holds shared constants: package-visible result codes, a logging tag and two zero-valued default
 * doubles.
 */
package com.rallalor.util;

public class Constants {

	protected static final int SUCCESS = 0;
	protected static final int FAILURE = -1;
	
	public static final String LOG_TAG = "MEASURINGNOISE";
	
	public static final double DEFAULT_LAT = 0;
	public static final double DEFAULT_LONG = 0;
	
}
