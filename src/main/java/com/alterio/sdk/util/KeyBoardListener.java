package com.alterio.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps a full-screen page usable while the soft keyboard shows: the content view is resized to
 * the visible part of the window on every layout change.
 */
public class KeyBoardListener {
	private final Activity activity;
	private int lastHeight;

	private KeyBoardListener(Activity activity) {
		this.activity = activity;
	}

	public static KeyBoardListener getInstance(Activity activity) {
		return new KeyBoardListener(activity);
	}

	public void init() {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		final View child = content.getChildCount() > 0 ? content.getChildAt(0) : content;
		content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				child.getWindowVisibleDisplayFrame(visible);
				int height = visible.bottom - visible.top;
				if (height > 0 && height != lastHeight) {
					ViewGroup.LayoutParams params = child.getLayoutParams();
					if (params != null) {
						params.height = height;
						child.requestLayout();
					}
					lastHeight = height;
				}
			}
		});
	}
}
