package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the share SDK's PlatformActionListener: how a platform reports the end of an action.
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
