package com.elbezo.dd.tools;

/**
 * Process-wide flags shared between screens.
 */
public class GlobalFlags {

	/** Set to "1" when the settings screen is destroyed. */
	public static String flag = "";
}
