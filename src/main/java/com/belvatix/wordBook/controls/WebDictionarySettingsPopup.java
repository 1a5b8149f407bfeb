/*
 * Shows a dialog in which the user reorders, removes, enables and disables web dictionaries in a
 * drag-and-sort list. The constructor builds and shows the dialog right away. The list holds
 * clones of the dictionary manager's ordered list, and the drop, remove and checkbox handlers edit
 * only those clones. Pressing OK passes the edited list to the OnChangeListener, the only way the
 * edits leave the popup; Cancel does nothing, so the edits are dropped.
 */
package com.belvatix.wordBook.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.belvatix.wordBook.R;
import com.belvatix.wordBook.WebDictionary;
import com.belvatix.wordBook.WordManager;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public class WebDictionarySettingsPopup {

	public static interface OnChangeListener {
		void onChange(WebDictionarySettingsPopup popup, ArrayList<WebDictionary> dicts);
	}

	/**
	 * May be null; it is checked before the OK button calls it.
	 */
	OnChangeListener listener;
	private ArrayAdapter<WebDictionary> adapter;
	/**
	 * The adapter is built on this same list, so its remove and insert calls reorder and shrink
	 * it. The list handed out on OK therefore carries every edit.
	 */
	private ArrayList<WebDictionary> dicts;

	public WebDictionarySettingsPopup(Context context, OnChangeListener listener) {
		this.listener = listener;
		
		DragSortListView lv = (DragSortListView) LayoutInflater.from(context).inflate(
				R.layout.popup_webdict, null);
		// Field initialisers run before the constructor body, so these listener fields are already
		// set here; they only reach the adapter once the user acts, after it has been assigned.
		lv.setDropListener(onDrop);
		lv.setRemoveListener(onRemove);
		lv.setDragScrollProfile(ssProfile);

		// work on copies so that cancelling leaves the manager's list untouched
		ArrayList<WebDictionary> oldDicts = WordManager.instance().dictManager.getOrders();
		dicts = new ArrayList<WebDictionary>();
		for (WebDictionary dict : oldDicts) {
			dicts.add(dict.clone());
		}
		// Each row is built from item_webdic, and ArrayAdapter puts each dictionary's toString
		// into R.id.text1.
		adapter = new MyAdapter(context, R.layout.item_webdic, R.id.text1, this.dicts);
		lv.setAdapter(adapter);

		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(context.getString(R.string.select_dictionary));
		ab.setIcon(R.drawable.icon_settings_mini);
		ab.setView(lv);
		ab.setPositiveButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (WebDictionarySettingsPopup.this.listener != null) {
							WebDictionarySettingsPopup.this.listener.onChange(
									WebDictionarySettingsPopup.this,
									WebDictionarySettingsPopup.this.dicts);
						}
					}
				});

		ab.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		ab.show();
	}

	class MyAdapter extends ArrayAdapter<WebDictionary> {

		public MyAdapter(Context context, int resource, int textViewResourceId,
				ArrayList<WebDictionary> items) {
			super(context, resource, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			CheckBox check = (CheckBox) view.findViewById(R.id.checkBox1);
			check.setChecked(getItem(position).active);
			check.setTag(getItem(position));

			check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox check = (CheckBox) v;
					WebDictionary dic = (WebDictionary) check.getTag();
					// Only the clone's flag changes; no refresh is needed because the checkbox
					// already shows the new state.
					dic.active = check.isChecked();
				}
			});
			return view;
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moves by removing and then inserting at the target index. For [A, B, C], drop(0, 2)
			// removes A to give [B, C], then inserts it at 2 to give [B, C, A].
			WebDictionary item = adapter.getItem(from);
			adapter.notifyDataSetChanged();
			adapter.remove(item);
			adapter.insert(item, to);
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Removing from the adapter also removes from dicts.
			adapter.remove(adapter.getItem(which));
		}
	};

	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// w is how far the drag has gone into the scroll region. Past 0.8 the speed is count /
			// 0.001, so 20 items give 20000. Otherwise it grows linearly, so w = 0.5 gives 5.
			if (w > 0.8f) {
				// Traverse all views in a millisecond
				return (float) adapter.getCount() / 0.001f;
			} else {
				return 10.0f * w;
			}
		}
	};

}
