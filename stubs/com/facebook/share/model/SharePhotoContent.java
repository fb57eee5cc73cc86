// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent {
	private final List<SharePhoto> photos;

	private SharePhotoContent(List<SharePhoto> photos) {
		this.photos = photos;
	}

	public List<SharePhoto> getPhotos() {
		return photos;
	}

	public static class Builder {
		private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

		public Builder addPhoto(SharePhoto photo) {
			photos.add(photo);
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent(photos);
		}
	}
}
