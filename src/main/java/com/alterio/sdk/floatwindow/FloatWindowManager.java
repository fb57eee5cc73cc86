/*
 * Builds a floating button and a horizontal menu row and adds both straight to the decor view of
 * the activity passed as the context. A click on the button opens or closes the menu. addMeun and
 * replaceMeun keep the entries list and rebuild the menu from it in order, and each entry closes
 * the menu before it runs its listener. isHide is static, so it applies to every instance.
 */
package com.alterio.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alterio.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A small floating button over the game's activity; a tap opens or closes a row of menu entries
 * (icon and text), each running its listener.
 */
public class FloatWindowManager {
	/** While true, show() leaves the button off the screen. */
	public static boolean isHide = false;

	private final Context context;
	private final List<TextView> entries = new ArrayList<TextView>();
	private final TextView button;
	private final LinearLayout menu;

	public FloatWindowManager(Context context) {
		this.context = context;
		button = new TextView(context);
		button.setText("Menu");
		button.setTextColor(Color.WHITE);
		button.setPadding(16, 12, 16, 12);
		button.setBackgroundResource(ResourceUtil.getDrawableId(context, "ddl_float_icon"));
		button.setContentDescription("AlteRio menu");
		// The listener reads the menu field only when clicked, so creating menu after this line
		// still works.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is placed 96 pixels to the right of the button's position, at the same
				// top margin.
				if (menu.getParent() == null)
					attach(menu, 96);
				else
					detach(menu);
			}
		});
		menu = new LinearLayout(context);
		menu.setBackgroundColor(Color.argb(220, 33, 33, 33));
	}

	public void addMeun(String text, int drawableId, View.OnClickListener listener) {
		// A null slot is reserved first so that replaceMeun can set the last index; without it,
		// set would throw.
		entries.add(null);
		replaceMeun(entries.size() - 1, text, drawableId, listener);
	}

	/**
	 * index must lie between 0 and entries.size() - 1, otherwise set throws
	 * IndexOutOfBoundsException.
	 */
	public void replaceMeun(int index, String text, int drawableId, final View.OnClickListener listener) {
		TextView entry = new TextView(context);
		entry.setText(text);
		entry.setTextColor(Color.WHITE);
		entry.setGravity(Gravity.CENTER);
		entry.setPadding(12, 8, 12, 8);
		entry.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
		entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detach(menu);
				listener.onClick(v);
			}
		});
		entries.set(index, entry);
		// The whole row is rebuilt from entries, so the on-screen order follows the list.
		menu.removeAllViews();
		for (TextView view : entries)
			menu.addView(view);
	}

	public void show() {
		if (!isHide && button.getParent() == null)
			attach(button, 0);
	}

	public void dismiss() {
		detach(menu);
		detach(button);
	}

	/**
	 * context must be an Activity; every view is placed 120 pixels from the top.
	 */
	private void attach(View view, int leftMargin) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
		params.leftMargin = leftMargin;
		params.topMargin = 120;
		((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(view, params);
	}

	private static void detach(View view) {
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}
}
