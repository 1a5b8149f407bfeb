/*
 * Sets up a test layout and logs each click on a CheckBoxEx together with its checked state after
 * the click.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.belvatix.wordBook.controls.CheckBoxEx;

import java.io.IOException;
import java.util.ArrayList;

public class TestActivity extends Activity {

	private ArrayList<String> arr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		testCheckBox();
	}

	private void testCheckBox() {
		LogUtil.log("start");
		final CheckBoxEx chk = (CheckBoxEx) findViewById(R.id.checkBoxEx);
		chk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.log("click");
				CheckBoxEx clicked = (CheckBoxEx) v;
				LogUtil.log("checked=" + clicked.isChecked());
			}
		});
	}

	private void testDBDictionary() {
		try {
			// An IOException from installing the database is ignored, and the dictionary is then
			// opened anyway.
			DBDictionary.install(this, "databases/idiom.sqlite", "idiom", false);
		} catch (IOException e) {
		}
		DBDictionary dic = new DBDictionary(this, "idiom", 1, "databases/idiom.sqlite");
		// Logs one random word, then closes the dictionary.
		LogUtil.log("word=" + dic.randomWord());
		dic.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_test, menu);
		return true;
	}

}
