// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
package com.facebook.share.model;

public class AppInviteContent {
	private final String applinkUrl;
	private final String previewImageUrl;

	private AppInviteContent(String applinkUrl, String previewImageUrl) {
		this.applinkUrl = applinkUrl;
		this.previewImageUrl = previewImageUrl;
	}

	public String getApplinkUrl() {
		return applinkUrl;
	}

	public String getPreviewImageUrl() {
		return previewImageUrl;
	}

	public static class Builder {
		private String applinkUrl;
		private String previewImageUrl;

		public Builder setApplinkUrl(String applinkUrl) {
			this.applinkUrl = applinkUrl;
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			this.previewImageUrl = previewImageUrl;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(applinkUrl, previewImageUrl);
		}
	}
}
