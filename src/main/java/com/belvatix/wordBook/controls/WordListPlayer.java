/*
 * Drives auto-play through a word list from the activity's play, previous and next buttons.
 * Starting play begins a Timer that fires every 2000 ms. Each tick is posted to a Handler, so the
 * listener's playNext runs on the thread that built the player, and playback stops once the
 * current index reaches the last item. setPlaying keeps the play/pause icon and the visibility of
 * the previous and next buttons in step with the state.
 */
package com.belvatix.wordBook.controls;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.belvatix.wordBook.R;

import java.util.Timer;
import java.util.TimerTask;

public class WordListPlayer implements View.OnClickListener {

	public static interface WordListPlayListener {
		int getCount();

		int getCurrent();

		void playNext();
	}

	private WordListPlayListener listener;
	private Activity activity;
	private ImageButtonEx btnPlay;
	private ImageButtonEx btnLeft, btnRight;
	private boolean playing;

	public WordListPlayer(Activity activity, WordListPlayListener listener) {
		this.activity = activity;
		this.btnPlay = (ImageButtonEx) activity.findViewById(R.id.btn_play);
		this.btnLeft = (ImageButtonEx) activity.findViewById(R.id.btn_prev);
		this.btnRight = (ImageButtonEx) activity.findViewById(R.id.btn_next);

		this.listener = listener;
		btnPlay.setOnClickListener(this);
	}

	/**
	 * Created with the player, so it is bound to the constructing thread's Looper.
	 */
	private Handler handler = new Handler();
	private final static int AUTO_PLAY_DURATION = 2000;
	private final static int AUTO_PLAY_TICK = 100;
	private int duration = AUTO_PLAY_DURATION;
	private long startTime;
	private Timer timer;
	private TimerTask timerTask;

	private void initTimer() {
		// Cancelling first means a restart never leaves two timers firing.
		if (timer != null)
			timer.cancel();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// advance on the UI thread; stop after the last word
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With 5 words, current index 3 advances to 4; at index 4 playback stops
						// instead.
						if (listener.getCurrent() + 1 < listener.getCount()) {
							listener.playNext();
							startTime = System.currentTimeMillis();
						} else {
							stop();
						}
					}
				});
			}
		};
		timer = new Timer();
		// The first advance comes one full duration after scheduling, then one every duration
		// after that.
		timer.schedule(timerTask, duration, duration);
	}

	/**
	 * Restarts the interval, so the next advance comes a full duration from now.
	 */
	public void resetTimer() {
		initTimer();
	}

	public void play() {
		setPlaying(true);
		startTime = System.currentTimeMillis();
		resetTimer();
	}

	public void stop() {
		// Does nothing when not playing.
		if (isPlaying()) {
			setPlaying(false);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

	public void dispose() {
		stop();
	}

	@Override
	public void onClick(View v) {
		if (isPlaying()) {
			stop();
		} else {
			play();
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
		btnLeft.setVisibility(playing ? View.INVISIBLE : View.VISIBLE);
		// Both buttons are hidden while playing and shown otherwise.
		btnRight.setVisibility(!playing ? View.VISIBLE : View.INVISIBLE);
		btnPlay.setImageResource(playing ? R.drawable.icon_pause : R.drawable.icon_play);
	}
}
