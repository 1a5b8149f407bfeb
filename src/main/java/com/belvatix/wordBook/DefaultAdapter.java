/*
 * Backs a list with a fixed CharSequence array, inflating one row layout per item and writing each
 * entry into its text1 view; the mode value picks which single row gets a " (default)" suffix.
 */
package com.belvatix.wordBook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class DefaultAdapter<T> extends ArrayAdapter
{

	public DefaultAdapter(Context context, int resource)
	{
		super(context, resource);
	}

	public DefaultAdapter(Context context, int resource, int textViewResourceId)
	{
		super(context, resource, textViewResourceId);
	}

	/**
	 * Only this constructor fills info, resource, mode and inflater, which getCount, getItem and
	 * getView all read.
	 */
	public DefaultAdapter(Context context, int resource, CharSequence[] cInfo,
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
		if (convertView == null)
		{
			convertView = inflater.inflate(resource, null, false);
		}

		// Mode 0 marks the fourth entry and mode 1 the sixth; any other mode marks none. For
		// example, with mode 1 and info[5] equal to "X", row 5 shows "X (default)".
		if (mode == 0 && position == 3)
			((TextView) convertView.findViewById(android.R.id.text1))
					.setText(info[position] + " (default)");
		else if (mode == 1 && position == 5)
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
