/*
 * Tracks a selection flag for each cursor row and keeps a running count in step with the flags.
 * The array is sized to the cursor's row count when constructed. Rows are read by fixed column
 * index: 0 is the id, 1 and 2 go to the Word constructor, 3 is phonetic and 4 is a checked flag.
 */
package com.belvatix.wordBook.misc;

import android.database.Cursor;

import com.belvatix.wordBook.Word;

import java.util.ArrayList;
import java.util.Arrays;

public class CursorSelection{
	private int selectedCount;

	private Cursor cursor;
	private boolean[] sels;

	public CursorSelection(Cursor c) {
		cursor = c;
		sels = new boolean[c.getCount()];
		Arrays.fill(sels, false);
		selectedCount = 0;
	}
	
	public void selectAllChecked() {
		if(cursor.moveToFirst()) {
			int i = 0;
			do {
				int chk = cursor.getInt(4);
				// Uses setSelected so the count stays right; rows whose flag is 0 keep whatever
				// selection they already had.
				if(chk != 0) setSelected(i, true);
				i++;
			}while(cursor.moveToNext());
		}
	}
	
	public boolean isAllSelected() {
		return selectedCount == sels.length;
	}
	
	public int getSelectedCount() {
		return selectedCount;
	}
	
	public int getUnselectedCount() {
		return sels.length - selectedCount;
	}

	public boolean getSelected(int pos) {
		return sels[pos];
	}
	
	public void selectAll(){
		Arrays.fill(sels, true);
		selectedCount = sels.length;
	}
	
	public void deselectAll() {
		Arrays.fill(sels, false);
		selectedCount = 0;
	}
	
	public void setSelected(int pos, boolean selected) {
		// The count changes only when the flag actually flips, so repeating a call with the same
		// value does not count twice.
		if(sels[pos] != selected){
			sels[pos] = selected;
			selectedCount += (selected ? 1 : -1);
		}
	}
	
	public boolean[] getSelecteds() {
		return sels;
	}

	public ArrayList<Word> getSelectedWords(boolean initChecked) {
		ArrayList<Word> selected = new ArrayList<Word>();
		// The cursor is advanced once per array slot, selected or not, so slot i always reads row
		// i.
		cursor.moveToFirst();
		for (boolean sel : sels) {
			if (sel) {
				Word word = new Word(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2));
				word.phonetic = cursor.getString(3);
				if(word.phonetic == null) word.phonetic = "";
				// When initChecked is true, every returned word starts unchecked; otherwise the
				// value comes from column 4.
				word.checked = initChecked ? false : cursor.getInt(4) != 0;
				selected.add(word);
			}
			cursor.moveToNext();
		}
		return selected;
	}

	/**
	 * The select argument picks the side: true returns ids of selected rows, false returns ids of
	 * unselected rows.
	 */
	public ArrayList<Long> getSelectedIds(boolean select) {
		ArrayList<Long> ids = new ArrayList<Long>();
		int pos = 0;
		for (boolean sel : sels) {
			if (select == sel) {
				cursor.moveToPosition(pos);
				long id = cursor.getLong(0);
				ids.add(id);
			}
			pos++;
		}
		return ids;
	}

	/**
	 * Joins matching ids into comma-separated strings of at most unit ids each. For example, five
	 * matches with unit 2 give "a,b", "c,d" and "e". With a unit of 0 or less, i never equals
	 * unit, so all ids land in one string.
	 */
	public ArrayList<String> getSelectedIds(boolean select, int unit) {
		ArrayList<String> ids = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		int i = 0;
		int pos = 0;
		for (boolean sel : sels) {
			if (select == sel) {
				cursor.moveToPosition(pos);
				int id = cursor.getInt(0);
				if (i > 0) sb.append(",");
				sb.append(id);
				i++;
				if (i == unit) {
					i = 0;
					ids.add(sb.toString());
					sb = new StringBuilder();
				}
			}
			pos++;
		}
		// Flushes the last partial group; when no rows match, the list comes back empty.
		if (i > 0) {
			ids.add(sb.toString());
		}
		return ids;
	}


}
