/*
 * Maps list positions onto the indexes of the visible labels. getItemId does the mapping, and
 * getItem and getView use its index for both labels and icons, so icons needs an entry at every
 * index that is shown.
 */
package com.lorledex.magicart_free;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The drawer's entries: a label and an icon each. Hidden entries are skipped, and an item's id is
 * its entry's index in the labels array, whatever its position.
 */
public class MenuDrawerAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final String[] labels;
	private final Drawable[] icons;
	private final boolean[] hidden;

	public MenuDrawerAdapter(Context context, String[] labels, Drawable[] icons) {
		inflater = LayoutInflater.from(context);
		this.labels = labels;
		this.icons = icons;
		hidden = new boolean[labels.length];
	}

	public void hide(int index) {
		hidden[index] = true;
		// Makes the list ask for getCount and getView again, so the hidden entry disappears.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (boolean h : hidden)
			if (!h) count++;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return labels[(int) getItemId(position)];
	}

	@Override
	public long getItemId(int position) {
		for (int i = 0; i < labels.length; i++) {
			// The post-decrement counts down once per visible entry: with entry 1 hidden, position
			// 1 passes entry 0 (1 becomes 0), skips entry 1 and returns 2.
			if (!hidden[i] && position-- == 0)
				return i;
		}
		// Reached when the position is at or past the number of visible entries.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : inflater.inflate(R.layout.drawer_item, parent, false);
		int index = (int) getItemId(position);
		((TextView) v.findViewById(R.id.drawer_label)).setText(labels[index]);
		((ImageView) v.findViewById(R.id.drawer_icon)).setImageDrawable(icons[index]);
		return v;
	}
}
