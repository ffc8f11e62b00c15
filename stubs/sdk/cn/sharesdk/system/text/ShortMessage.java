package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

/**
 * Stand-in for the share SDK's system text message (SMS) platform; see Platform for what sharing does here.
 */
public class ShortMessage extends Platform {

	public static final String NAME = "ShortMessage";

	public ShortMessage() {
		super(NAME);
	}
}
