/*
 * Shows a splash screen while word data loads in the background, then sends the user on to the
 * main screen, possibly after an interstitial ad. onCreate starts a LoadingTask and a title blink
 * timer, and schedules a 2 second callback that sets loaded and turns the title into a steady
 * "Start". After that, tapping the image calls start, which may show the ad; startMain is reached
 * either directly or through the ad listener. Meanwhile quotes read from an asset file are shown
 * in a text view, and the user can browse them by index or at random.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belvatix.manage.DBDateCheck;
import com.belvatix.wordBook.misc.FileLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashWindowActivity extends Activity {

	private TextView tvTitle;
	private Timer timer;
	private Handler handler;
	private Handler bgHandler;
	private Thread thread;
	/**
	 * Set only by the 2 second callback; it gates the image tap, the back button and the blink
	 * toggling.
	 */
	private boolean loaded = false;
	private boolean firstLoad = false;
	/**
	 * Guards startMain, so the ad listener and the direct paths together open RootActivity at most
	 * once.
	 */
	private boolean isStartMain = false;

	private ArrayList<Saying> sayings = new ArrayList<Saying>();
	private Saying saying;
	float x1, x2;
	private TextView textView;
	private GestureDetector gestureDetector;
	private int sayingIndex;
	private InterstitialAd interstitial;
	/**
	 * Horizontal travel in pixels, between touch down and up, that counts as a swipe on the quote
	 * text.
	 */
	int MIN_DISTANCE = 150;

	@Override
	// Initialization
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_window);

		// The same extra is checked in onNewIntent, so a caller can close this screen through
		// either path.
		if (getIntent().getBooleanExtra("Exit me", false)) {
			finish();
			return;
		}

		initAds();

		FileLog.log(this, "Splash", "onCreate");
		bgHandler = new Handler();
		handler = new Handler();
		new LoadingTask().execute();

		// The callback runs on the main thread after onCreate has returned, so timer and tvTitle,
		// which are assigned further down, are set by then.
		bgHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loaded = true;
				timer.cancel();
				timer = null;
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText("Start");
			}
		}, 2000);

		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loaded) {
					start(SplashWindowActivity.this);
				}
			}
		});

		tvTitle = (TextView) findViewById(R.id.textView1);
		tvTitle.setText("Loading ...");

		// blink the title until loading is done
		TimerTask tt = new TimerTask() {
			public void run() {
				count++;
				handler.post(new Runnable() {
					public void run() {
						if (loaded) {
							tvTitle.setVisibility(View.VISIBLE);
						} else {
							tvTitle.setVisibility(tvTitle.getVisibility() == View.VISIBLE ? View.INVISIBLE
									: View.VISIBLE);
						}
					}
				});
			}
		};
		timer = new Timer();
		timer.schedule(tt, 500, 500);

		parseWiseSaying();

		gestureDetector = new GestureDetector(this, new SwipeGestureDetector());
		textView = (TextView) findViewById(R.id.content);
		textView.setMovementMethod(new ScrollingMovementMethod());
		textView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x1 = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					x2 = event.getX();
					float deltaX = x2 - x1;
					// Both directions call random, so any horizontal drag longer than 150 px shows
					// a new random quote; returning false leaves the scrolling movement method to
					// handle the touch.
					if (Math.abs(deltaX) > MIN_DISTANCE) {
						// Left to Right swype action
						if (x2 > x1) {
							random();
						}

						// Right to left swype action
						else {
							random();
						}

					}

					break;
				}
				return false;
			}
		});

		// Assumes parseWiseSaying has added at least one entry, because showSaying reads
		// sayings.get(sayingIndex).
		random();

	}

	public void initAds() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	private void startMain() {
		if (!isStartMain) {
			isStartMain = true;
			// If the background load has not finished, a second LoadingTask is started before
			// RootActivity opens.
			boolean isLoaded = WordManager.instance().isLoaded();
			if (!isLoaded) {
				new LoadingTask().execute();
			}
			Intent i = new Intent(SplashWindowActivity.this, RootActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until the 2 second callback has run; after that the shared WordManager
		// data is disposed before the activity closes.
		if (loaded) {
			WordManager.instance().dispose();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		FileLog.log(this, "Splash", "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.splash_window, menu);
		return true;
	}

	class LoadingTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Stores the load result in firstLoad.
			firstLoad = WordManager.instance().load(SplashWindowActivity.this);
			return null;
		}
	}

	private int count = 0;

	/**
	 * Compares the point with the view's on-screen rectangle using strict inequalities, so a point
	 * exactly on an edge counts as outside.
	 */
	private boolean isPointInsideView(float x, float y, View view) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		// point is inside view bounds
		if ((x > viewX && x < (viewX + view.getWidth()))
				&& (y > viewY && y < (viewY + view.getHeight()))) {
			return true;
		} else {
			return false;
		}
	}

	public void random() {
		// Math.random() is in [0, 1), so with 40 sayings the index is 0 to 39.
		sayingIndex = (int) (Math.random() * sayings.size());
		showSaying();
	}

	public void showSaying() {
		Saying saying = sayings.get(sayingIndex);
		// A non-empty author is added after a blank line in the form "- author -"; entries without
		// an author show the quote alone.
		if (saying.author.length() > 0)
			textView.setText(saying.saying + "\r\n\r\n- " + saying.author + " -");
		else
			textView.setText(saying.saying);
	}

	class Saying {
		public String saying;
		public String author;

		public Saying(String saying, String author) {
			this.saying = saying;
			this.author = author;
		}

	}

	/**
	 * A mostly horizontal fling that starts inside the quote text moves to the previous or next
	 * saying, and a mostly vertical one picks a random saying; both need at least 120 px of travel
	 * and 200 px/s of speed.
	 */
	private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 200;
		 

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {
				if (isPointInsideView(e1.getX(), e1.getY(),textView)) {

					float distPathX = Math.abs((e1.getX() - e2.getX()));
					float distPathY = Math.abs((e1.getY() - e2.getY()));
					float distPathDiffX = e1.getX() - e2.getX();
					float distPathDiffY = e1.getY() - e2.getY();
				 
					
					if (distPathX > distPathY) {
						if (distPathDiffX > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

							// Wraps from the first saying to the last, e.g. index 0 with 40
							// sayings becomes 39.
							sayingIndex--;
							if (sayingIndex < 0)
								sayingIndex += sayings.size();
							showSaying();

						} else if (-distPathDiffX > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

							sayingIndex++;
							if (sayingIndex >= sayings.size())
								sayingIndex -= sayings.size();
							showSaying();

						}
					} else {
						if (Math.abs(distPathDiffY) > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

							random();
						}

					}

				}// end of if(location)

			} catch (Exception e) {
				// Any exception during the fling is logged and dropped, and false is still
				// returned.
				Log.e("YourActivity", "Error on gestures");
			}
			return false;

		}
	}

	public void parseWiseSaying() {
		BufferedReader br = null;
		String str = null;
		try {
			br = new BufferedReader(new InputStreamReader(getAssets().open(
					"great_words.tsv")));			
			while ((str = br.readLine()) != null) {
				// Lines with two tab-separated fields are read as author then quote; a single
				// non-blank field becomes a quote with an empty author; lines with any other field
				// count are skipped.
				final String[] data = str.split("\t");
				if (data.length == 2) {
					final String saying = data[1];
					final String author = data[0];
					sayings.add(new Saying(saying, author));
				}else if (data.length == 1){
					  str = data[0].trim();
					  if (str.length() > 0)
						  sayings.add(new Saying(str, ""));
				}
			}
			
		} catch (Exception e) {
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}



	  @Override
	  protected void onNewIntent(Intent intent) {
		  Log.d("DJ", "onNewIntent~~");
	    super.onNewIntent(intent);
	 
	    // Use the getIntent() method later to get this intent
	    setIntent(intent);
	    
	    if (getIntent().getBooleanExtra("Exit me", false)) {
			finish();
			return;
		}
	  }
	  
	  
 
			void start(final Context context) {
				// checkdate is true when the date stored in this database passes checkComfirmDate;
				// in that case, or if reading fails and it stays false, the ad decision below uses
				// that value.
				DBDateCheck dbCheck = new DBDateCheck(getApplicationContext(),
						"dc_mnd.db", null, 1);
				boolean checkdate = false;
				try {
					String dateDB = dbCheck.retrieveData();
					checkdate = dbCheck.checkComfirmDate(dateDB);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without the ad-removal purchase, a loaded ad is shown unless checkdate is set;
				// otherwise a new ad is requested and checked again after 500 ms.
				if(!WordManager.instance().adRemovalPurchased){
					if (interstitial.isLoaded() && !checkdate ) {				
						interstitial.show();
					} else {
						AdRequest adRequest = new AdRequest.Builder()
								.build();
						interstitial.loadAd(adRequest);
						try {
							// Blocks the calling thread for 500 ms before checking whether the new
							// ad has loaded.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (interstitial.isLoaded() && !checkdate) {						
							interstitial.show();
						} else {
							startMain();
						}
					}	
				}else {
					startMain();
				}
				
				// The listener is attached after the show or load request, and closing the ad or a
				// failed load goes on to startMain; the isStartMain guard makes repeated calls
				// harmless.
				interstitial.setAdListener(new AdListener() {
					public void onAdClosed() {
						super.onAdClosed();
						startMain();
					}
					
					public void onAdFailedToLoad(int error) {
						super.onAdFailedToLoad(error);
						startMain();
					}
				});
			}
 
	public void onBack(View v){
		sayingIndex--;
		// Wraps below zero to the last saying, matching the backward fling.
		if (sayingIndex < 0)
			sayingIndex += sayings.size();
		showSaying();
	}

	public void onFoward(View v){
		sayingIndex++;
		// Wraps past the end to index 0, e.g. 40 with 40 sayings becomes 0.
		if (sayingIndex >= sayings.size())
			sayingIndex -= sayings.size();
		showSaying();
	}

	public void onShuffle(View view){
		random();
	}

}
