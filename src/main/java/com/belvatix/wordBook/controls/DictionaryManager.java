/*
 * Keeps the ordered list of web dictionaries, each with an active flag, built from a fixed default
 * range and stored in the default shared preferences as a flat comma-separated list of id and flag
 * pairs. load must run before the query methods, which all walk the current list. Positions among
 * active dictionaries are counted by skipping the inactive ones.
 */
package com.belvatix.wordBook.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvatix.wordBook.Utils;
import com.belvatix.wordBook.WebDictionary;
import com.belvatix.wordBook.WordManager;

import java.util.ArrayList;

public class DictionaryManager {
	private ArrayList<WebDictionary> orders;
	private ArrayList<WebDictionary> temps;
	private Context context;

	public DictionaryManager(Context context) {
		this.context = context;
		temps = new ArrayList<WebDictionary>();
		initDicts();
	}

	/**
	 * Builds one default dictionary for each id from WEB_DIC_INDEX through DIC_WIKTIONARY_KO
	 * inclusive, in id order.
	 */
	private void initDicts() {
		for (int i = WordManager.WEB_DIC_INDEX; i <= WordManager.DIC_WIKTIONARY_KO; i++) {
			temps.add(new WebDictionary(i));
		}
	}

	public int getActiveCount() {
		int result = 0;
		for(WebDictionary d : orders) {
			if (d.active)
				result++;
		}
		return result;
	}
	
	public void load(boolean initOldSettings) {
		String orderString = null;
		if (context != null) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			if (!initOldSettings) {
				orderString = settings.getString("webDictList", null);
			}
			if (orderString == null) {
				// ArrayList.clone is shallow: the list is new, but its WebDictionary objects are
				// the default ones themselves.
				orders = (ArrayList<WebDictionary>) temps.clone();
			} else {
				int[] intList = Utils.splitInts(orderString, ",");
				orders = new ArrayList<WebDictionary>();
				// Entries are read two ints at a time, id then flag, and only a flag of 1 means
				// active.
				for (int i = 0; i < intList.length; i += 2) {
					orders.add(new WebDictionary(intList[i], intList[i + 1] == 1));
				}

				// Defaults with an id above every stored one were added after the list was saved
				// and are appended; one that the user removed stays removed.
				int maxId = 0;
				for (WebDictionary d : orders)
					maxId = Math.max(maxId, d.id);
				for (int i = intList.length/2; i < temps.size(); i++) {
					if (temps.get(i).id > maxId)
						orders.add(temps.get(i));
				}
			}
		}
	}

	public void save() {
		if (context != null) {
			// Two ints per dictionary; for example, an active first entry and an inactive second
			// entry give "id1,1,id2,0".
			int[] intList = new int[orders.size() * 2];
			for (int i = 0; i < intList.length; i += 2) {
				intList[i] = orders.get(i / 2).id;
				intList[i + 1] = orders.get(i / 2).active ? 1 : 0;
			}
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("webDictList", Utils.joinInts(intList, ","));
			editor.commit();
		}
	}

	public ArrayList<WebDictionary> getOrders() {
		return orders;
	}

	/**
	 * Stores the list as given and writes it out at once.
	 */
	public void setOrders(ArrayList<WebDictionary> orders) {
		this.orders = orders;
		save();
	}

	public WebDictionary getWebDictionary(int id) {
		for (WebDictionary d : orders)
			if (d.id == id)
				return d;
		return null;
	}

	public WebDictionary getActiveDictionary(int index) {
		int i = 0;
		for (WebDictionary d : orders) {
			if (!d.active)
				continue;
			if (i == index)
				return d;
			i++;
		}
		return null;
	}
	
	/**
	 * Gives the position among active entries, matched by identity: for A active, B inactive, C
	 * active, C gives 1, and the inactive B also gives 1, the number of active entries before it.
	 */
	public int getActiveIndex(WebDictionary dict) {
		int i = 0;
		for (WebDictionary d : orders) {
			if (d == dict)
				return i;
			if (d.active)
				i++;
		}
		return -1;
	}
}
