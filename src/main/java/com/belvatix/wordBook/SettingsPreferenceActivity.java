/*
 * Loads a preference screen from XML and listens for clicks on three keyed preferences, handling
 * each by key. The app key and the more-apps key open store pages through Utils. The
 * clipboard-search key has no action in the click handler.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Menu;

public class SettingsPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settingpref);
		
	    Preference pAppName = this.findPreference("setting_activity_app");
	    // The cast requires the XML to declare this key as a CheckBoxPreference.
	    CheckBoxPreference cbpClipboardSearch = (CheckBoxPreference) this.findPreference("setting_activity_clipboard_search");
	    Preference pMoreApp = this.findPreference("setting_activity_moreapp");
	    
		pAppName.setOnPreferenceClickListener(this);
		pMoreApp.setOnPreferenceClickListener(this);
		cbpClipboardSearch.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings_preference, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
    	// Back goes to the hosting activity when embedded; with no host it closes this screen.
    	Activity parent = getParent();
    	if (parent == null)
    		finish();
    	else
    		parent.onBackPressed();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.i("myapp", preference.getKey());
		if (preference.getKey().equals("setting_activity_app")) {
			Utils.gotoAppPage(this);
		}
		else if (preference.getKey().equals("setting_activity_moreapp")) {
			Utils.gotoMoreAppsPage(this);
		}
		else if (preference.getKey().equals("setting_activity_clipboard_search")) {
		}
		
		// Returning false lets the framework go on with its own click handling, such as starting
		// an intent set on the preference.
		return false;
	}
}
