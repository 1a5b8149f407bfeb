/*
 * Ties two radio groups to the shared WordManager dictionary choice: one group holds fixed
 * embedded-dictionary buttons and the other holds buttons built from the active web dictionaries.
 * Each web button uses its dictionary id as its view id, and the two mapping methods convert
 * between dictionary numbers and button ids. Every selection made in code goes through
 * setDictionary, whose check call fires onCheckedChanged; that handler clears the other group,
 * records the choice, posts a "changedic" message and notifies the listener. A search tab writes
 * its choice back to the shared dictionary; any other tab keeps its choice local.
 */
package com.belvatix.wordBook.controls;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvatix.wordBook.R;
import com.belvatix.wordBook.WebDictionary;
import com.belvatix.wordBook.WordManager;

public class DictionaryTab implements RadioGroup.OnCheckedChangeListener {
	public DictionaryTab(DictionaryManager dictManager, Activity context,
			boolean isSearchTab) {
		this.dictManager = dictManager;
		this.isSearchTab = isSearchTab;
		this.context = context;
		currDictionary = WordManager.instance().dictionary;
		rgDic = context.findViewById(R.id.rgDic);
		rgDicEmbed = (RadioGroup) rgDic.findViewById(R.id.rgDicEmbed);
		rgDicWeb = (RadioGroup) rgDic.findViewById(R.id.rgDicWeb);
		rgDicEmbed.setOnCheckedChangeListener(this);
		rgDicWeb.setOnCheckedChangeListener(this);

		// manager must be set before updateTabs, which reads manager.dictionary.
		manager = WordManager.instance();
		updateTabs();

		// The search tab restores the shared choice; any other tab starts on the personal folder,
		// replacing the selection updateTabs just made.
		if (isSearchTab)
			setDictionary(manager.dictionary);
		else
			setDictionary(WordManager.DIC_MY_FOLDER);

	}

	public interface OnDictionaryChangeListener {
		void onDictionaryChange(DictionaryTab tab, int dic);
	}

	private DictionaryManager dictManager;
	private boolean isSearchTab;

	private Activity context;

	private RadioGroup rgDicEmbed;
	private RadioGroup rgDicWeb;
	private View rgDic;

	private WordManager manager;

	private OnDictionaryChangeListener listener;

	public void setOnDictionaryChangeListener(OnDictionaryChangeListener l) {
		listener = l;
	}

	public int currDictionary;

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Clearing a group reports checkedId -1; returning early here stops the clearCheck below
		// from re-entering this handler.
		if (checkedId == -1)
			return;
		RadioButton rb = (RadioButton) group.findViewById(checkedId);
		if (rb.isChecked()) {
			if (group == rgDicEmbed)
				rgDicWeb.clearCheck();
			else
				rgDicEmbed.clearCheck();
			int dic = getTabResourceDictionary(checkedId);
			// An id that maps to no dictionary is treated as dictionary 0.
			if (dic == -1)
				dic = 0;
			currDictionary = dic;
			if (isSearchTab)
				manager.dictionary = dic;
			manager.sendMessage(context, "changedic", null);
			if (isSearchTab)
				rgDicEmbed.findViewById(R.id.btn_my_word).setVisibility(
						View.GONE);
			else
				rgDicEmbed.findViewById(R.id.btn_embed_ke2).setVisibility(
						View.GONE);
			if (listener != null)
				listener.onDictionaryChange(this, dic);
		}
	}

	public void onConfigurationChanged() {
		updateLayout();
	}

	public void update() {
		updateTabs();
	}

	private void updateTabs() {
		// Cleared first so that no button stays checked under an id that is about to be
		// reassigned.
		rgDicWeb.clearCheck();
		SegmentedControlButton btnTabFirst = (SegmentedControlButton) rgDicWeb
				.getChildAt(0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnTabFirst
				.getLayoutParams();

		// 更新网络词典控件
		int activeCount = dictManager.getActiveCount();
		for (int i = 0; i < activeCount; i++) {
			WebDictionary d = dictManager.getActiveDictionary(i);
			SegmentedControlButton btnTab;
			// Existing buttons are reused in order; any extra buttons needed are created with the
			// first button's layout params.
			if (i >= rgDicWeb.getChildCount()) {
				btnTab = new SegmentedControlButton(context);
				btnTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1.0f);
				rgDicWeb.addView(btnTab, params);
			} else
				btnTab = (SegmentedControlButton) rgDicWeb.getChildAt(i);
			// The view id becomes the dictionary id, which getTabResourceDictionary passes
			// straight back.
			btnTab.setId(d.id);
			btnTab.setText(d.getName());
			btnTab.setVisibility(View.VISIBLE);
		}
		for (int i = activeCount; i < rgDicWeb.getChildCount(); i++) {
			View v = rgDicWeb.getChildAt(i);
			v.setVisibility(View.GONE);
		}

		updateLayout();
		// A non-search tab keeps its own choice; only the search tab follows the shared one.
		setDictionary(isSearchTab ? manager.dictionary : currDictionary);
	}

	private void updateLayout() {
		Display display = context.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		HorizontalScrollView hsDicTab = (HorizontalScrollView) context
				.findViewById(R.id.dictTabScroll);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rgDicWeb
				.getLayoutParams();
		// The display's width already follows its rotation.
		int lineWidth = width;
		int btnWidth = lineWidth / 4;
		int count = dictManager.getActiveCount();
		// Up to four active dictionaries share the full width; with more, each gets a quarter of
		// it, so a width of 720 and six dictionaries give a row 1080 wide.
		if (count <= 4)
			params.width = lineWidth;
		else {
			params.width = btnWidth * count;
		}
		rgDicWeb.setLayoutParams(params);
	}

	public void setDictionary(int dic) {
		currDictionary = dic;
		rgDicEmbed.clearCheck();
		rgDicWeb.clearCheck();
		// An inactive or removed web dictionary falls back to dictionary 1.
		if (dic >= WordManager.WEB_DIC_INDEX && (dictManager.getWebDictionary(dic) == null || !dictManager.getWebDictionary(dic).active))
			currDictionary = WordManager.DIC_EMBED;
		// check fires onCheckedChanged, so every call here is followed by the changedic message
		// and the listener.
		if (manager.isEmbedDictionary(currDictionary))
			rgDicEmbed.check(getDictionaryTabResource(currDictionary));
		else
			rgDicWeb.check(getDictionaryTabResource(currDictionary));
	}

	public void setMyDictionaryTabVisible(boolean visible) {
		if (rgDic != null) {
			RadioGroup group = (RadioGroup) rgDic.findViewById(R.id.rgDicEmbed);
			group.findViewById(R.id.btn_my_word).setVisibility(
					visible ? View.VISIBLE : View.GONE);
		}
	}

	public int getDictionaryTabResource(int dic) {
		if (dic >= WordManager.WEB_DIC_INDEX)
			return dic;
		switch (dic) {
		case WordManager.DIC_MY_FOLDER:
			return R.id.btn_my_word;
		case WordManager.DIC_EMBED_KE2:
			return R.id.btn_embed_ke2;
		case WordManager.DIC_EMBED_IDIOM:
			return R.id.btn_embed_idiom;
		case WordManager.DIC_EMBED:
			return R.id.btn_embed_ek;
		default:
			return -1;
		}
	}

	public int getTabResourceDictionary(int tabId) {
		// Ids below 110 are returned unchanged as dictionary numbers.
		if (tabId < 110)
			return tabId;
		switch (tabId) {
		case R.id.btn_my_word:
			return WordManager.DIC_MY_FOLDER;
		case R.id.btn_embed_ke2:
			return WordManager.DIC_EMBED_KE2;
		case R.id.btn_embed_idiom:
			return WordManager.DIC_EMBED_IDIOM;
		case R.id.btn_embed_ek:
			return WordManager.DIC_EMBED;
		default:
			return -1;
		}
	}
}
