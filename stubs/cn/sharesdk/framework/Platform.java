/*
 * Stand-in for ShareSDK (social sharing service, not served by any registry): a platform
 * whose share completes at once through its listener, the shared fields as the result.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	private static final int ACTION_SHARE = 9;

	public static class ShareParams {
		private final HashMap<String, Object> map = new HashMap<String, Object>();

		public void setTitle(String title) {
			map.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			map.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			map.put("text", text);
		}

		public void setImageUrl(String imageUrl) {
			map.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			map.put("url", url);
		}

		public void setComment(String comment) {
			map.put("comment", comment);
		}

		public void setSite(String site) {
			map.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			map.put("siteUrl", siteUrl);
		}

		public HashMap<String, Object> toMap() {
			return map;
		}
	}

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.toMap()));
		}
	}
}
