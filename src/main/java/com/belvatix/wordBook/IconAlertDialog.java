/*
 * Builds and shows a new AlertDialog on every show call. Its rows come from
 * CustomAlertDialogListAdapter, fed with the strings that ResTool.convert makes of itemStringIds
 * and with the unboxed icons. The tapped row's index reaches the callback together with this
 * IconAlertDialog object.
 */
package com.belvatix.wordBook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

/**
 * A list dialog of rows with an icon and a text. A tap closes it and hands the row's index to
 * the callback.
 */
public class IconAlertDialog {
	public interface IconAlertDialogCallback {
		void onAlertDialogSelected(IconAlertDialog dlg, int index);
	}

	public void show(Context context, String title, int icon, int[] itemStringIds, Integer[] itemIcons,
			final IconAlertDialogCallback callback) {
		// Unboxed one entry at a time; a null entry in itemIcons throws here.
		int[] icons = new int[itemIcons.length];
		for (int i = 0; i < icons.length; i++)
			icons[i] = itemIcons[i];

		AlertDialog.Builder ab;
		// From API 14 the holo light theme is applied; older devices get the default theme.
		if (Build.VERSION.SDK_INT >= 14)
			ab = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		else
			ab = new AlertDialog.Builder(context);
		ab.setIcon(icon);
		ab.setTitle(title);
		ab.setAdapter(new CustomAlertDialogListAdapter(context, ResTool.convert(itemStringIds), icons),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onAlertDialogSelected(IconAlertDialog.this, which);
					}
				});
		// Cancel only closes the dialog; the callback is not called.
		ab.setNegativeButton(ResTool.cancelString(), null);
		ab.show();
	}
}
