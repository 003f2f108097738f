/*
 * Holds one public string constant that other classes can share as a key.
 */
package com.melbenex.rsa.th.common;

public class CommonKeys {
	
	public static final String KEY_ARGUMENT_PROFILE_SETTING = "com.melbenex.rsa.th.common.KEY_ARGUMENT_PROFILE_SETTING";
	
	
}
