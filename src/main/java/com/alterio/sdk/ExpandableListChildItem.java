/*
 * Pairs a channel name with a drawable resource id; AlteRioPaywaySwitchActivity builds lists of
 * these as the child entries of its payment-method groups.
 */
package com.alterio.sdk;

public class ExpandableListChildItem {

	private String title;
	private int draw;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDraw() {
		return draw;
	}

	public void setDraw(int draw) {
		this.draw = draw;
	}

	public ExpandableListChildItem(String title, int draw) {
		this.title = title;
		this.draw = draw;
	}
}
