// Stand-in for the Facebook SDK (an outside sign-in, share and app-events service): only the members
// the SDK calls.
// No Facebook servers here: show() reports success for a photo with a picture, an error otherwise.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<?> contentType) {
		return contentType == SharePhotoContent.class;
	}

	public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(SharePhotoContent content) {
		boolean hasPicture = !content.getPhotos().isEmpty();
		for (SharePhoto photo : content.getPhotos())
			hasPicture &= photo.getBitmap() != null;
		Log.i("ShareDialog", "share " + content.getPhotos().size() + " photo(s), picture: " + hasPicture);
		if (callback == null)
			return;
		if (hasPicture)
			callback.onSuccess(new Sharer.Result(String.valueOf(System.currentTimeMillis())));
		else
			callback.onError(new FacebookException("no picture to share"));
	}
}
