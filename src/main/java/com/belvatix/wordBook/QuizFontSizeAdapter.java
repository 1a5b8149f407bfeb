/*
 * Serves a fixed array of labels to a list. getCount, getItem and getView all read info, so the
 * array the base ArrayAdapter is also given is never used for rows. Each row shows its label in
 * android.R.id.text1, and row 5 also carries " (default)".
 */
package com.belvatix.wordBook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Same as DefaultAdapter, but row 5 is always labelled the default, whatever mode holds.
 */
class QuizFontSizeAdapter<T> extends ArrayAdapter
{

	public QuizFontSizeAdapter(Context context, int resource)
	{
		super(context, resource);
	}

	public QuizFontSizeAdapter(Context context, int resource, int textViewResourceId)
	{
		super(context, resource, textViewResourceId);
	}

	/**
	 * This is the only constructor that sets inflater and info, which getCount and getView read.
	 */
	public QuizFontSizeAdapter(Context context, int resource, CharSequence[] cInfo,
			int mode)
	{
		super(context, resource, cInfo);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		info = cInfo;
		this.resource = resource;
		this.mode = mode;
	}

	@Override
	public int getCount()
	{
		return info.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Items are the labels themselves; ids are just their positions.
		return info[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflated without a parent, so the layout parameters on the XML root are not applied; the
		// resource must contain android.R.id.text1.
		if (convertView == null)
		{
			// A recycled convertView is reused, so every branch below must set the text.
			convertView = inflater.inflate(resource, null, false);
		}

		// The default mark is tied to position 5, so a list with fewer than six labels shows no
		// default.
		if (position == 5)
			((TextView) convertView.findViewById(android.R.id.text1))
					.setText(info[position] + " (default)");
		else
			((TextView) convertView.findViewById(android.R.id.text1))
					.setText("" + info[position]);

		return convertView;
	}

	LayoutInflater inflater;
	CharSequence[] info;
	int resource, mode;

}
