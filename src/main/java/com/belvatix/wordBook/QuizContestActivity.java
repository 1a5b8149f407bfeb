/*
 * Runs a timed multiple-choice word quiz over the active word container, with scoring, a stored
 * best score and Games leaderboard and achievement calls. onCreate opens the container and calls
 * nextQuiz, which draws random words, builds a Quiz and binds a fresh OptionAdapter. A correct row
 * click raises the score, rearms the countdown and schedules the next question through
 * nextQuizDelayed; a wrong one ends the run through gameOver. Every input handler checks the
 * shared canInput and isGameOver flags, so taps are ignored while a question change is pending or
 * the result dialog is up. The countdown is created only by nextQuiz when the score is 1.
 */
package com.belvatix.wordBook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.belvatix.manage.PrefUtils;
import com.belvatix.wordBook.controls.CheckBoxEx;
import com.belvatix.wordBook.game.BaseGameActivity;
import com.belvatix.wordBook.misc.AdUtils;

import java.util.ArrayList;

public class QuizContestActivity extends BaseGameActivity implements View.OnClickListener {

	private static final int SETTING_SOUND = 0;
	private static final int SETTING_EFFECT = 1;
	/**
	 * The SETTING_* values are row positions in the settings list and also the tags read back from
	 * its switches.
	 */
	private static final int SETTING_Q_LANG = 2;

	private static final int SETTING_AUTO_CHECK = 3;
	private Quiz quiz;
	private TextView tvTitle;
	private ImageView ivCorrect;
	private TextView tvCount;
	private TextView tvQuestion;
	private ListView lvOption;
	private CheckBoxEx checkBox;
	/**
	 * False from nextQuizDelayed until the next question is shown, so that taps during the 300 ms
	 * gap cannot mark or score the old quiz.
	 */
	private boolean canInput;
	private boolean questionIsSpell = true;
	private boolean autoCheck = true;

	/**
	 * Effect-sound volume from 0.0 to 1.0, passed to every Utils.playSound call and persisted by
	 * setSettings.
	 */
	private float effectVolume = 1.0f;
	private String[] settingTitles;
	/**
	 * Order must match the SETTING_* indexes 0 to 3, because getView uses the position both to
	 * pick the title and to choose the control.
	 */
	private final int[] settingTitleResIds = {R.string.sound, R.string.effects, R.string.language, R.string.auto_check};
	private CheckBoxEx checkBoxReplay;
	private boolean chkSound = false;
	TextView tvCountDown;

	private boolean isGameOver = false;
	private TextView tvScore;
	private TextView tvBest;
	
	private boolean mAutoStartSignInflow = true;
	private boolean mSignInClicked = false;
	
	private WordContainer currCon;
	int score = 0;
	int bestScore = 0;
	/**
	 * mnExitDelay * mnMilliSecond = 7 * 1000 = 7000 ms is the span of each CountDownTimer that
	 * startTimer creates.
	 */
	private int mnMilliSecond = 1000;
	private int mnExitDelay = 7;
	private int secondsLeft = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz_contest);
		// Returning here leaves currCon null, and onDestroy checks for null before closing it.
		if (WordManager.checkRestartApp(this)) return;
		settingTitles = ResTool.convert(settingTitleResIds);
		Utils.setResultOk(this, "study");
		currCon = WordManager.instance().getWordContainerManager().getActiveWordContainer();
		if (currCon.unchkCount == 0) {
			Utils.toast(this, ResTool.convert(R.string.no_words_for_study));
			finish();
			currCon = null; // not opened, so onDestroy does not close it
			return;
		}
		// Set-up click listeners for the sign-in buttons
		findViewById(R.id.sign_in_button).setOnClickListener(this);
		findViewById(R.id.sign_out_button).setOnClickListener(this);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvCount = (TextView)findViewById(R.id.tvCount);
		tvCountDown = (TextView)findViewById(R.id.tvCountDown);
		tvQuestion = (TextView)findViewById(R.id.tvQuestion);
		tvBest = (TextView)findViewById(R.id.tvBest);
		tvScore = (TextView)findViewById(R.id.tvScore);
		// The best score outlives the activity through this preference key, which the option click
		// handler rewrites whenever the score beats it.
		bestScore = PrefUtils.loadIntPref(this,"best_score_g0");
		
		tvBest.setText("" + bestScore);
		tvScore.setText("" + score);
		checkBox = (CheckBoxEx)findViewById(R.id.checkBox);
		checkBox.setImage(R.drawable.icon_check_big_on, R.drawable.icon_check_big_off);
		checkBox.setEnabled(false);
		ivCorrect = (ImageView)findViewById(R.id.ivCorrect);
		lvOption = (ListView)findViewById(R.id.lvOption);
		checkBoxReplay = (CheckBoxEx)findViewById(R.id.checkBoxReplay);
		checkBoxReplay.setImage(R.drawable.icon_sound_on, R.drawable.icon_sound_off);
		// If the box reports checked after the click, the answer counts as known: the word is
		// checked in the container, the answer is marked and the quiz moves on. Otherwise it is
		// forced back to checked, so this path never unchecks a word.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isGameOver) return;
				if (quiz == null) return;
				if (!canInput) return;
				if (checkBox.isChecked()) {
					setAnswerCheck();
					Utils.playSound(QuizContestActivity.this, R.raw.correct, effectVolume);
					quiz.setMark(quiz.getAnswerIndex());
					((OptionAdapter)lvOption.getAdapter()).notifyDataSetChanged();
					nextQuizDelayed();
				} else
					checkBox.setChecked(true);
			}
		});
		// Must run before checkBoxReplay.setChecked, so the box shows the stored chkSound instead
		// of the field default.
		getSettings();
		checkBoxReplay.setChecked(chkSound);
		checkBoxReplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chkSound = ((CheckBoxEx)view).isChecked();
				setSettings();
			}
		});
		// Paired with close in onDestroy; nextQuiz draws words from the container, so it must be
		// open first.
		currCon.open();
		updateTitle();
		nextQuiz();
		// Admob Code
		AdUtils.setupAdmob(this);
	}
	public void startTimer()
	{
		// Six ticks bring secondsLeft from 6 down to 0. They fit inside the 7000 ms span, so the
		// game ends from onTick, and onFinish is left empty.
		secondsLeft = 6;
		int delay = mnExitDelay * mnMilliSecond;
		if( timer != null )
			timer.cancel();
		// Any earlier timer is cancelled above, so only one countdown ticks and chimes at a time.
		timer = new CountDownTimer(delay,1000)
		{
			// callback function
			@Override
			public void onFinish(){
			}
			@Override
			public void onTick(long millisUntilFinished){  
				secondsLeft--;
				tvCountDown.setText("" + secondsLeft);
				Utils.playSound(QuizContestActivity.this, R.raw.chime, effectVolume);
				// The timer is cancelled before gameOver so that no further tick can call gameOver
				// a second time.
				if (secondsLeft == 0){
					timer.cancel();
					gameOver();
				}
				Log.v("MyAutoExit", Integer.toString(secondsLeft));
			}
		};
		timer.start();
	}
	CountDownTimer timer;
	public void gameOver()
	{
		// Set first so that every option and check-box handler ignores taps while the dialog is
		// shown.
		isGameOver = true;
		
		AlertDialog.Builder alert_confirm;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			alert_confirm = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			alert_confirm = new AlertDialog.Builder(this);

		alert_confirm.setTitle("점수");
		// The message shows the current run's score; bestScore is only used by the submit button.
		alert_confirm.setMessage("\n" + "맞춘갯수 : " + score + "\n\n" + 
				"점수 : " + score + "\n");
		// Retry resets the score and drops the timer entirely, so the next run plays untimed until
		// its first correct answer. At that point score becomes 1 and nextQuiz calls startTimer
		// again.
		alert_confirm.setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isGameOver = false;
				score = 0;
				tvScore.setText("" + score);
				nextQuizDelayed();
				if( timer != null ) {
					timer.cancel();
					timer = null;  	
				}
				
				secondsLeft = 5;
				tvCountDown.setText("" + secondsLeft);
			}
		});
		alert_confirm.setPositiveButton(getString(R.string.score_update), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Submits bestScore only when the user has signed in and the client reports
				// connected; otherwise the button just closes the dialog.
				if (mSignInClicked && getApiClient() != null && getApiClient().isConnected() )
					Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_), bestScore);

			}
		});
		AlertDialog alert = alert_confirm.show();
		// The message view exists only after show(), which is why the lookup and centering follow
		// it.
		TextView messageView = (TextView) alert.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
	}
	@Override
	protected void onDestroy() {
		if (currCon != null)
			currCon.close();
		// Admob
		AdUtils.destroy(this);

		// Cancelling stops pending onTick calls, which would otherwise touch views and play sounds
		// after the activity is gone.
		if( timer != null ) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Admob
		AdUtils.resume(this);
	}

	@Override
	protected void onPause() {
		// Ads are paused before super.onPause, just as onResume resumes them only after
		// super.onResume.
		AdUtils.pause(this);
		super.onPause();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.quiz, menu);
		return true;
	}
	
	public void onPlaySound(View view) {
		// The answer's spelling is spoken only while the replay box is checked.
		if (checkBoxReplay.isChecked())
			WordManager.instance().playEnglishSound(quiz.getAnswer().spell);
	}

	public void onSettings(View view) {
		showSettingsPopup();
	}

	public void onNextQuiz(View view) {
		// Skipping goes straight to nextQuiz without marking or scoring, and is ignored while a
		// question change is pending.
		if (!canInput) return;
		nextQuiz();
	}
	public void onRanking(View view) {
		try {
			// Show the leaderboard
			if (mSignInClicked && getApiClient() != null && getApiClient().isConnected() == true)
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), getString(R.string.leaderboard_)), 123);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Built anew by showSettingsPopup each time, so each row reflects the current field values
	 * when the dialog opens.
	 */
	class SettingsAdapter extends ArrayAdapter<String> implements CompoundButton.OnCheckedChangeListener {
		int count = 0;
		public SettingsAdapter(Context context) 
		{
			super(context, 0, settingTitles);
			setup();
		}
		
		private void setup() {
			
		}

		@Override
		public void onCheckedChanged(CompoundButton sw, boolean isChecked) {
			// The tag holds the row position set in getView, which identifies which setting the
			// switch controls.
			int tag = (Integer)sw.getTag();
			if (tag == SETTING_Q_LANG) {
				// updateQuiz redraws the question and options with the swapped languages;
				// setSettings stores only effectVolume and chkSound, so this choice lasts only for
				// this activity instance.
				questionIsSpell = sw.isChecked();
				updateQuiz();
				setSettings();
			} else if (tag == SETTING_AUTO_CHECK) {
				autoCheck = sw.isChecked();
				setSettings();
			}
			
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_quiz_setting, null);
				v.setTag("view" + count++);
			}
			
			TextView tv = (TextView)v.findViewById(R.id.textView1);
			tv.setText(settingTitles[position]); 
			
			LinearLayout con = (LinearLayout)v.findViewById(R.id.cell);
			// Index 0 of the cell holds the title, and index 1 holds the control added last time.
			// A recycled row drops that control so controls do not pile up.
			if (con.getChildCount() == 2)
				con.removeViewAt(1);
			
			if (position == SETTING_SOUND) {
				SeekBar seekBar = new SeekBar(getContext());
				final AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// The bar runs at ten steps per volume level, and onStopTrackingTouch divides by
				// 10 with integer division. For example, with a maximum of 15 the bar spans 0 to
				// 150, and progress 87 sets level 8.
				seekBar.setMax(maxVol * 10);
				seekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 10);

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress() / 10, AudioManager.FLAG_PLAY_SOUND);
					}
					public void onStartTrackingTouch(SeekBar seekBar) {}
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				con.addView(seekBar, params );
			} else if (position == SETTING_EFFECT) {
				SeekBar seekBar = new SeekBar(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				con.addView(seekBar, params );
				
				seekBar.setMax(100);
				// Maps 0.0 to 1.0 onto 0 to 100, so 0.75 shows as 75, and releasing at 40 stores
				// 0.4.
				seekBar.setProgress((int)(effectVolume * 100));
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {
						effectVolume = (float)seekBar.getProgress() / 100;
						setSettings();
					}
					public void onStartTrackingTouch(SeekBar seekBar) {}
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
			} else {
				ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_AppCompat_Light);
			    SwitchCompat sw = new SwitchCompat(ctw);
				sw.setTag(position);
				sw.setShowText(true);
				sw.setSwitchMinWidth(Utils.dpToPx(getApplicationContext(), 80));
				sw.setThumbResource(R.drawable.switch_thumb);
				
				if (position == SETTING_Q_LANG) {
					// Checked means the question shows the spelling and the options show the
					// meaning, as in getQuestionText and getOptionText.
					sw.setChecked(questionIsSpell);
					sw.setTextOn(getString(R.string.english));
					sw.setTextOff(getString(R.string.korean));
					// The switch is created disabled; its checked state reflects questionIsSpell,
					// and its listener still routes through onCheckedChanged by tag.
					sw.setEnabled(false);
				} else {
					sw.setTextOn("On");
					sw.setTextOff("Off");
					sw.setChecked(autoCheck);
					sw.setEnabled(false);
				}
				sw.setOnCheckedChangeListener(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx(getApplicationContext(), 150), 70);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;

				con.addView(sw, params );
			}
			
			return v;
		}
	}
	
	private void setSettings() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("effectVolume", effectVolume);
		editor.putBoolean("quizCheckSound", chkSound);
		editor.commit();
	}
	
	private void getSettings() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		effectVolume = settings.getFloat("effectVolume", 1.0F);
		chkSound = settings.getBoolean("quizCheckSound", false);
	}
	
	class OptionAdapter extends ArrayAdapter<Word> 
	{
		public OptionAdapter(Context context,  ArrayList<Word> options) 
		{
			super(context, 0, options);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_quiz_option, null);
				TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
				tvTitle.setSingleLine();
				tvTitle.setEllipsize(TextUtils.TruncateAt.END);			
			}
			
			
			// The current position is set on every bind, because convertView may be a row recycled
			// from another position.
			v.setTag(position);
			
			TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
			ImageView ivMark = (ImageView)v.findViewById(R.id.ivMark);
			tvTitle.setText(getOptionText(quiz.getOption(position)));

			int answerIndex = quiz.getAnswerIndex();
			boolean isMarked = quiz.isMarked(position);
			// A marked correct option shows the tick icon, and a marked wrong one shows the cross;
			// unmarked rows hide the icon but keep its space.
			if (isMarked) {
				int resId = answerIndex == position ? R.drawable.icon_v : R.drawable.icon_x;
				ivMark.setVisibility(View.VISIBLE);
				ivMark.setImageResource(resId);
			} else 
				ivMark.setVisibility(View.INVISIBLE);
			
			v.setOnClickListener(new View.OnClickListener()	{
				@Override
				public void onClick(View v) {
					if (isGameOver == true)
						return;
					if ( canInput == false )
						return;
					if (quiz.isMarked(position)) return;	// 맞춘 문제다 그냥 리턴...
					// The mark is set before checking correctness, so getMarkCount below already
					// includes this pick; a count of 1 means the answer was found on the first
					// pick.
					quiz.setMark(position);
					if( position == quiz.getAnswerIndex() ) {
						Utils.playSound(QuizContestActivity.this, R.raw.correct, effectVolume);
						if( quiz.getMarkCount() == 1 ) {
							ivCorrect.setVisibility(View.VISIBLE);
							if (autoCheck)
								setAnswerCheck();
						}
						// The next question is posted before score++, so when it runs 300 ms later
						// it sees the new score. After the first correct answer that is 1, which
						// makes nextQuiz call startTimer.
						nextQuizDelayed();
						// Cancel, reset secondsLeft to 6, then start again to give a fresh countdown per
						// question. Before the first correct answer timer is null, so these steps
						// are skipped.
						if( timer != null ) {
							timer.cancel();
						}
						
						secondsLeft = 6;
						if( timer != null ) {
							timer.start();
						}
					
						score++;
						tvScore.setText("" + score);								
						if( score > bestScore ) {
							bestScore = score;
							PrefUtils.saveIntPref(getApplicationContext(), "best_score_g0", bestScore);
							tvBest.setText("" + bestScore);
						}						
						
						try {
						if( mSignInClicked && getApiClient() != null && getApiClient().isConnected() == true ) {
							// Each correct answer raises the score by exactly 1, so each threshold
							// is hit once per run. For example, going from 4 to 5 unlocks the
							// first achievement.
							switch( score ) {
							case 5:
								Games.Achievements.unlock(getApiClient(), getString(R.string.achievement__1));
								break;
							case 10:
								Games.Achievements.unlock(getApiClient(), getString(R.string.achievement__2));
								break;
							case 15:
								Games.Achievements.unlock(getApiClient(), getString(R.string.achievement__3));
								break;
							case 20:
								Games.Achievements.unlock(getApiClient(), getString(R.string.achievement__4));
								break;
							case 25:
								Games.Achievements.unlock(getApiClient(), getString(R.string.achievement__5));
								break;
							}
						}
						}catch(Exception e){
							e.printStackTrace();
						}
					} else {
						Utils.playSound(QuizContestActivity.this, R.raw.wrong, effectVolume);
						if( timer != null ) {
							timer.cancel();
						}
						// A wrong pick ends the run at once, after stopping the countdown so it
						// cannot also call gameOver.
						gameOver();
					}
					// Redraws the rows so the new tick or cross mark appears.
					notifyDataSetChanged();
				}
			});
			return v;
		}
	}

	private void setAnswerCheck() {
		// Marks the answer word as checked in the container; updateTitle then shows the reduced
		// unchecked count.
		currCon.setChecked(quiz.getAnswer(), true);
		checkBox.setChecked(true);
		// The strike-through shows that the word is checked; updateQuiz clears it for the next
		// question.
		tvQuestion.setPaintFlags(tvQuestion.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		updateTitle();
	}

	private String getQuestionText(Word word) {
		// This and getOptionText always return opposite fields, so the options answer the question
		// in the other language.
		return questionIsSpell ? word.spell : word.mean;
	}

	private String getOptionText(Word word) {
		return questionIsSpell ? word.mean: word.spell;
	}
	private void endQuiz() {
		Utils.alert(this, ResTool.convert(R.string.congratulations), ResTool.convert(R.string.completed), new Utils.OnAlertListener() {
			public void onAlertOk() {
				finish();		
			}
		}, true, R.drawable.icon_notice);
	}
	
	private void nextQuiz() {
		if( score == 1 ) {
			startTimer();
		}
		// An empty result ends the quiz. quiz is then null, which the check-box handler guards
		// against.
		ArrayList<Word> words = currCon.getRandomWords(4, true);
		if (words.size() == 0) {
			quiz = null;
			endQuiz();
		} else {
			quiz = new Quiz(words);
			// The answer is spoken only when the question shows the English spelling and the
			// replay box is checked.
			if (questionIsSpell)
				if (checkBoxReplay.isChecked())
					WordManager.instance().playEnglishSound(quiz.getAnswer().spell);
			
			updateQuiz();
			// Input is reopened only after the new options are bound.
			canInput = true;
			ivCorrect.setVisibility(View.INVISIBLE);
		}
	}
	
	private void nextQuizDelayed() {
		canInput = false;
		// The Handler binds to the calling thread's looper, so nextQuiz runs on that thread 300 ms
		// later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				nextQuiz();
			}
		}, 300);
	}
	
	private void updateTitle() {
		tvTitle.setText(currCon.getTitle());
		// Shows the container's unchecked count in parentheses, for example (12).
		tvCount.setText("(" + currCon.getUncheckedCount() + ")");
	}
	
	private void showSettingsPopup() {
		AlertDialog.Builder aDialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			aDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			aDialog = new AlertDialog.Builder(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_quiz_settings, null);
		ListView listView = (ListView) contentView.findViewById(R.id.listView1);
		listView.setAdapter(new SettingsAdapter(this));
		aDialog.setView(contentView);
		aDialog.setTitle(ResTool.convert(R.string.options));
		aDialog.setCancelable(true);
		aDialog.setIcon(R.drawable.icon_settings_mini);
		aDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dlg = aDialog.create();
		dlg.show();
	}

	private void updateQuiz() {
		// Clears any strike-through and check left by setAnswerCheck, so each question starts
		// unmarked.
		tvQuestion.setPaintFlags(tvQuestion.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		checkBox.setChecked(false);
		Word answer = quiz.getAnswer();
		tvQuestion.setText(getQuestionText(answer));
		// A new adapter per quiz makes every row read from the current Quiz's options and marks.
		lvOption.setAdapter(new OptionAdapter(this, quiz.getOptions()));
	}
	
	
	@Override
	public void onSignInFailed() {
		// Sign in has failed. So show the user the sign-in button.
		findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
		findViewById(R.id.sign_out_button).setVisibility(View.GONE);
	}

	@Override
	public void onSignInSucceeded() {
		// Show sign-out button on main menu
		mSignInClicked = true;
		findViewById(R.id.sign_in_button).setVisibility(View.GONE);
		findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);
	}  

	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.sign_in_button) {
			// start the sign-in flow
			mSignInClicked = true;
			// The first sign-in builds the helper through getGameHelper; later ones reconnect the
			// existing client.
			if (mHelper == null )
				getGameHelper();
			else
				reconnectClient();

		} else if (view.getId() == R.id.sign_out_button) {
			// user wants to sign out
			// sign out.
			mSignInClicked = false;
			signOut();

			// show sign-in button, hide the sign-out button
			findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
			findViewById(R.id.sign_out_button).setVisibility(View.GONE);
		}
	}
	public void onBack(View view) {
		onBackPressed();
	}
}
