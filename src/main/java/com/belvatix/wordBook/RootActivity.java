/*
 * The tabbed root screen. It adds five activity tabs, keeps WordManager.currentTabIndex and the
 * dictionary bar in step with the selected tab, and turns a tap on the current tab into a
 * CommandReTabClick message. Messages go both ways through WordManager: the activity sends
 * CommandHideKeyboard, CommandTabClick and NotifyAdRemovalChanged, and it listens for
 * CommandShowDictionaryTab on the APP_INTENT local broadcast. The receiver is registered in
 * onCreate and removed in onDestroy. State is saved in onPause once WordManager has loaded.
 */
package com.belvatix.wordBook;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.android.vending.billing.InAppBilling;
import com.belvatix.wordBook.controls.DictionaryTab;

/**
 * The main screen: a tab host over the app's screens, with the search tab's dictionary tab bar
 * above them. It does for its tabs what only the root can: tab messages, the quit popup and the
 * ad removal purchase.
 */
public class RootActivity extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Matches the first tab added in addTabs; the order there fixes every tab index.
	 */
	public static final int TAB_SEARCH = 0;

	private DictionaryTab dictTab;
	private TabHost tabHost;

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "tag" extra carries "true" or "false" as text; Boolean.parseBoolean turns
			// anything other than "true", null included, into hiding the bar.
			if (WordManager.CommandShowDictionaryTab.equals(intent.getStringExtra("command")))
				setDictionaryTabVisible(Boolean.parseBoolean(intent.getStringExtra("tag")));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this reports a restart, the rest of set-up is skipped.
		if (WordManager.checkRestartApp(this))
			return;
		setContentView(R.layout.activity_root);
		WordManager manager = WordManager.instance();
		manager.setRootContext(this);
		DataUtils.checkSDCardFolder(this);
		dictTab = new DictionaryTab(manager.dictManager, this, true);

		tabHost = getTabHost();
		addTabs();
		// The listener is set only after the tabs are added, so adding them fires no onTabChanged;
		// the call at the end of onCreate does that first sync by hand.
		tabHost.setOnTabChangedListener(this);
		TabWidget tabs = tabHost.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			final int index = i;
			// This replaces each tab view's own click handling, so switching tabs happens only
			// through setCurrentTab below.
			tabs.getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A second tap on the open tab switches nothing and only sends
					// CommandReTabClick; setCurrentTab on another tab leads to onTabChanged.
					if (tabHost.getCurrentTab() == index)
						WordManager.instance().sendMessage(RootActivity.this, WordManager.CommandReTabClick, null);
					else
						tabHost.setCurrentTab(index);
				}
			});
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(WordManager.APP_INTENT));
		onTabChanged(tabHost.getCurrentTabTag());
	}

	private void addTabs() {
		addTab("search", R.string.search, new Intent(this, SearchActivity.class));
		addTab("history", R.string.history, new Intent(this, HistoryActivity.class));
		// Favorites reuses HistoryActivity, told apart only by the "mode" extra.
		addTab("favorites", R.string.favorites, new Intent(this, HistoryActivity.class).putExtra("mode", "favorites"));
		addTab("folders", R.string.my_folders, new Intent(this, MyFolderActivity.class));
		addTab("settings", R.string.settings, new Intent(this, SettingsActivity.class));
	}

	private void addTab(String tag, int label, Intent intent) {
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(intent));
	}

	@Override
	public void onTabChanged(String tabId) {
		WordManager manager = WordManager.instance();
		// The previous index is read before it is overwritten, so CommandHideKeyboard is sent only
		// when leaving the search tab, not on every change.
		int previous = manager.currentTabIndex;
		manager.currentTabIndex = tabHost.getCurrentTab();
		if (previous == TAB_SEARCH && manager.currentTabIndex != TAB_SEARCH)
			manager.sendMessage(this, WordManager.CommandHideKeyboard, null);
		setDictionaryTabVisible(manager.currentTabIndex == TAB_SEARCH);
		// Sent on every tab change, after the index and the bar are updated.
		manager.sendMessage(this, WordManager.CommandTabClick, null);
	}

	private void setDictionaryTabVisible(boolean visible) {
		// The flag in WordManager and the visibility of R.id.rgDic are set together; GONE also
		// frees the bar's space.
		WordManager.instance().dictionaryTabVisible = visible;
		findViewById(R.id.rgDic).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void updateDictionaryTab() {
		dictTab.update();
	}

	public void setMyDictionaryTabVisible(boolean visible) {
		dictTab.setMyDictionaryTabVisible(visible);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		dictTab.onConfigurationChanged();
	}

	@Override
	public void onBackPressed() {
		// super is never called, so back does not finish the activity here; Utils.alertBack takes
		// it over.
		Utils.alertBack(this, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving only after loading keeps an unloaded WordManager from being written out.
		if (WordManager.instance().isLoaded())
			WordManager.instance().save(this);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	public void showAdRemovalPopup() {
		new AlertDialog.Builder(this).setTitle(R.string.adremoval).setMessage(R.string.adremoval_desc)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						purchaseAdRemoval();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	public void purchaseAdRemoval() {
		InAppBilling.purchase(this, WordManager.SKU_ADREMOVAL, new InAppBilling.OnPurchaseFinishedListener() {
			public void onPurchaseFinished(String sku, boolean paid) {
				WordManager manager = WordManager.instance();
				// The purchase flag is set and stored only when paid.
				if (paid) {
					manager.adRemovalPurchased = true;
					manager.updateAdRemovalPurchase(RootActivity.this);
				}
				// The change notice goes out whether or not the purchase was paid.
				manager.sendMessage(RootActivity.this, WordManager.NotifyAdRemovalChanged, null);
			}
		});
	}
}
