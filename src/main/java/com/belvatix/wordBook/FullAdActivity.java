/*
 * Shows a full-screen ad through AdUtils with two buttons. btnAsHome and the back key finish with
 * RESULT_OK, while btnAsReturn finishes without setting a result, which the caller sees as
 * RESULT_CANCELED. The ad's lifecycle calls follow the activity's own.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belvatix.wordBook.controls.ImageButtonEx;
import com.belvatix.wordBook.misc.AdUtils;

public class FullAdActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullad);

		AdUtils.setupAdmobForPopup(this);

		ImageButtonEx button = (ImageButtonEx) findViewById(R.id.btnAsHome);

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				setResult(RESULT_OK);
				finish();
			}
		});

		button = (ImageButtonEx) findViewById(R.id.btnAsReturn);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		AdUtils.destroy(this);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		AdUtils.resume(this);
	}

	@Override
	protected void onPause()
	{
		// The ad is paused before super.onPause, and destroyed before super.onDestroy.
		AdUtils.pause(this);
		super.onPause();
	}
}
