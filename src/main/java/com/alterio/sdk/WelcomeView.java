/*
 * Shows a text notice over the game's activity and takes it away after SHOW_MILLIS. setPlayerName
 * fills the text from the ddl_usersys_welcome string resource. starAnimation attaches the view to
 * the activity's decor view when needed, fades it in over 300 ms and schedules the shared remove
 * task.
 */
package com.alterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alterio.sdk.util.ResourceUtil;

/**
 * The "welcome, player" notice after a login: it fades in at the top of the game's activity and
 * goes away after a few seconds. One view serves every login.
 */
public class WelcomeView extends TextView {
	private static final long SHOW_MILLIS = 3000;
	/**
	 * Detaches the view only while it is still attached, so a run after the view was already
	 * removed does nothing.
	 */
	private final Runnable remove = new Runnable() {
		@Override
		public void run() {
			if (getParent() != null)
				((ViewGroup) getParent()).removeView(WelcomeView.this);
		}
	};

	public WelcomeView(Context context) {
		super(context);
		setBackgroundColor(Color.argb(230, 33, 33, 33));
		setTextColor(Color.WHITE);
		setPadding(24, 12, 24, 12);
	}

	public void setPlayerName(String name) {
		setText(getContext().getString(ResourceUtil.getStringId(getContext(), "ddl_usersys_welcome"), name));
	}

	public void starAnimation() {
		// Any pending removal is cancelled first, so a second login within 3000 ms restarts the
		// full delay instead of cutting the new notice short.
		removeCallbacks(remove);
		// The view is added only when not yet attached; the context must be an Activity, since it
		// is cast to reach the window.
		if (getParent() == null) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this, params);
		}
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(300);
		startAnimation(fadeIn);
		postDelayed(remove, SHOW_MILLIS);
	}
}
