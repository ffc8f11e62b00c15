package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the share SDK's Platform. No client app and no network here: share() reports the
 * outcome that ShareSDK.setTestResult() chose (by default onError, as when the client app is
 * missing) to the listener, on the main thread.
 */
public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	private boolean authorised;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Whether the platform's client app is installed: only when a test made shares succeed. */
	public boolean isClientValid() {
		return ShareSDK.getTestResult() == ShareSDK.RESULT_COMPLETE;
	}

	/** Whether an account is authorised on this platform. */
	public boolean isValid() {
		return authorised;
	}

	public void removeAccount(boolean removeCookies) {
		authorised = false;
	}

	public void share(final ShareParams params) {
		ShareSDK.recordShare(this, params);
		final PlatformActionListener target = listener;
		if (target == null) {
			return;
		}
		final int result = ShareSDK.getTestResult();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result == ShareSDK.RESULT_COMPLETE) {
					authorised = true;
					target.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				} else if (result == ShareSDK.RESULT_CANCEL) {
					target.onCancel(Platform.this, ACTION_SHARE);
				} else {
					target.onError(Platform.this, ACTION_SHARE,
							new IllegalStateException(name + " client is not installed"));
				}
			}
		});
	}

	/** What to share; the platforms' own ShareParams extend it. */
	public static class ShareParams {
		private int shareType;
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String url;

		public int getShareType() {
			return shareType;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
