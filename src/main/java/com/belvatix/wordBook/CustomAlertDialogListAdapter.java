/*
 * Renders dialog list rows from plain strings. Each string is split at its first '|' into a title
 * and a subtitle, and each row can show an icon taken by position from a parallel array of
 * resource ids.
 */
package com.belvatix.wordBook;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomAlertDialogListAdapter extends ArrayAdapter<String> {

	/**
	 * Icon resource ids read in step with the items. When set, it must be at least as long as the
	 * item list, because getView reads imageItems[position] directly. When null, no icon is set.
	 */
	private int[] imageItems;
	
	public CustomAlertDialogListAdapter(Context context, List<String> objects) {
		super(context, R.layout.item_textview, objects);
	}

	public CustomAlertDialogListAdapter(Context context, String[] objects) {
		super(context, R.layout.item_textview, objects);
	}
	public CustomAlertDialogListAdapter(Context context, String[] objects, int[] imageItems) {
		super(context, R.layout.item_textview, objects);
		this.imageItems = imageItems;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		if (v == null) {
	        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
	                Context.LAYOUT_INFLATER_SERVICE);
	        // The row layout is item_textview2, not the item_textview given to the superclass,
	        // because this override never falls back to the superclass's getView.
	        v = vi.inflate(R.layout.item_textview2, null);
		}
		
		String text = getItem(position);
		String text1, text2;
		// Only the first '|' splits the text: "run|to move fast|x" gives the title "run" and the
		// subtitle "to move fast|x".
		int deliPos = text.indexOf("|");
		
		// "title|subtitle" is split into the two text views
		if(deliPos >= 0) {
			 text1 = text.substring(0, deliPos);
			 text2 = text.substring(deliPos + 1);
		}
		else {
			text1 = text;
			text2 = null;
		}
		
		if(imageItems != null) {
			ImageView iconView = (ImageView)v.findViewById(R.id.iconView);
			iconView.setImageResource(imageItems[position]);
		}
		
		TextView tv1 = (TextView) v.findViewById(android.R.id.text1);
		tv1.setText(text1);
		
		// The typeface is set in both branches because a recycled row may still be bold from an
		// earlier item.
		if(text1.contains("스터디뱅크") || text1.contains("StudyBank")) {
			tv1.setTypeface(null, Typeface.BOLD);
		}
		else {
			tv1.setTypeface(null, Typeface.NORMAL);
		}
		TextView tv2 = (TextView) v.findViewById(android.R.id.text2);	
		// An empty string clears any subtitle left on a recycled row.
		tv2.setText(text2 == null ? "" : text2);

		return v;
	}
	
}
