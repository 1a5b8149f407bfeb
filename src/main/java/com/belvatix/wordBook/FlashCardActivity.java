/*
 * Shows the words of the active word container as flash cards, one at a time, with optional
 * speech. The user can step through the words in alphabetical order or draw random ones, flip
 * between front and back, and check words off. Navigation through nextWord, prevWord and
 * randomCard sets currWord and currentIdx. updateWord and checkVisible then use spellMode and the
 * screen setting to decide which of the spell, phonetic and meaning views are filled. Auto-play
 * runs a Timer that polls every 100 ms and advances on the UI thread once startTime is 2000 ms
 * old, the settings dialog is closed and soundFinished is set; sound callbacks and check clicks
 * adjust those fields to steer it. Options are read from default shared preferences at creation
 * and written back by setSettings after they change, partly through a settings dialog whose rows
 * SettingsAdapter builds.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvatix.wordBook.controls.CheckBoxEx;
import com.belvatix.wordBook.controls.ImageButtonEx;
import com.belvatix.wordBook.controls.SegmentedControl;
import com.belvatix.wordBook.controls.SwitchControl;
import com.belvatix.wordBook.misc.FileLog;
import com.belvatix.wordBook.misc.WordHistory;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the text-to-speech callback so the activity itself can be passed to playEnglishSound
 * during auto-play, where finished sounds drive replays and release the auto-play timer;
 * replayListener plays that role outside auto-play.
 */
public class FlashCardActivity extends Activity
	implements WordManager.TTSCallbackListener
{
	/**
	 * Active container, fetched in onCreate; its unchkCount and totalCount fields decide when a
	 * check click ends the session and when the arrow buttons are dimmed.
	 */
	private WordContainer wordCon;
	
	private View cardView;
	private TextView tvTitle ;
	private TextView tvCount ;

	private TextView tvWord;
	private TextView tvMean;
	private TextView tvPhonetic;
	
	/**
	 * True shows the front of the card and false the back; flipCard toggles it and every newly
	 * shown card resets it to true.
	 */
	private boolean spellMode=true;

	private CheckBoxEx checkBox;
	private CheckBoxEx checkBoxReplay;
	/**
	 * Handler and pending runnable used after a check click outside auto-play; the earlier
	 * runnable is removed before a new one is posted so queued clicks advance only once.
	 */
	private Handler checkBoxNextWordHandler;
	private Runnable checkBoxNextWordHandlerRunnable;
	private ImageButtonEx btnNext;
	private ImageButtonEx btnPrev;
	private CheckBoxEx checkBoxRandom;

	private ImageButtonEx btnCardLeft;
	private ImageButtonEx btnCardRight;
	private ImageButtonEx btnEdit;
	private CheckBoxEx checkBoxAutoPlay;
	private TextView tvScreen;
	private TextView tvRepeatCount;
	/**
	 * Touch-down point that onTouch subtracts from the touch-up point to measure a swipe.
	 */
	private Point pressPos;
	private TimerTask timerTask;
	private Timer timer;

	/**
	 * Card on screen, or null when navigation ran past either end or no word matched.
	 */
	private Word currWord;
	/**
	 * Auto-play counts elapsed time from here; setting it to now minus 2000 plus 300 leaves 300 ms
	 * before the next advance.
	 */
	private long startTime;
	/**
	 * Milliseconds a card stays up in auto-play, and the polling period of the timer task.
	 */
	private static final int AUTO_PLAY_DURATION=2000,AUTO_PLAY_TICK=100;
	
	/**
	 * Titles are built from settingTitleResIds in the same order, and each SETTING_* constant is
	 * an index into that array and a row position in the settings list, so the three must stay
	 * aligned.
	 */
	private String[] settingTitles ;
	private final static int[] settingTitleResIds=
	{
		R.string.sound,R.string.checkbox,R.string.repetition,R.string.screen,R.string.random,R.string.fontsize_top,R.string.fontsize_bottom
	};
	private static final int SETTING_SOUND=0,
			SETTING_CHECK_POS=1,SETTING_REPLAY_COUNT=2,SETTING_SCREEN=3,SETTING_RANDOM=4,
			SETTING_FONTSIZE_TOP=5,SETTING_FONTSIZE_BOTTOM=6;

	private final static int CHECK_POS_TOPLEFT=0;
	private final static int CHECK_POS_TOPRIGHT=1;
	
	/**
	 * MODE_UNCHECKED presents only words not yet checked and MODE_CHECKED only checked ones; the
	 * value comes from the starting intent.
	 */
	private final static int MODE_UNCHECKED=1,MODE_CHECKED=2;
	private final static int SCREEN_SHOW_ONE=0;
	private final static int SCREEN_SHOW_ALL=1;
	private final static int SCREEN_SHOW_EACH=2;
	private final static int MAX_SCREEN=2;
	
	/**
	 * Cycles 0 to MAX_SCREEN, through taps on tvScreen or vertical swipes, and selects one of the
	 * three visibility layouts in checkVisible.
	 */
	private int screen=SCREEN_SHOW_ONE;
	private int checkPos=CHECK_POS_TOPLEFT;
	private boolean autoPlayMode=false;
	
	/**
	 * replayCount is the total number of plays per card, 1 to 3; currReplayCount counts the extra
	 * plays already started for the current card and is reset whenever a new card is shown.
	 */
	private int replayCount=1;
	private int currReplayCount;
	/**
	 * Spell of the card shown before the latest sequential move; onSoundPlayFinished does not
	 * replay while the current spell equals it.
	 */
	private String prevSpell="";
	
	private boolean chkSound=false;
	private boolean chkRandom=true;
	private int fontsize_top=0;
	private int fontsize_bottom=0;
	private int chMode=MODE_UNCHECKED;
	private WordHistory embedHistory=new WordHistory();
	/**
	 * Auto-play waits on this; nextWord and prevWord set it at once when sound is off, and the
	 * sound callbacks set it after the last replay.
	 */
	private boolean soundFinished;
	/**
	 * Index in alphabetical order; -1 sits before the first word, and prevWord sets it to
	 * getCount() so the next backward step lands on the last word.
	 */
	private int currentIdx=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_card);
		FileLog.log(this, "FlashCard", "onCreate");
		// The whole setup below runs only when checkRestartApp returns false; otherwise only the
		// bare layout is shown.
		if(!WordManager.checkRestartApp(this))
		{
			Utils.setResultOk(this,"study");

	        // Titles must exist before any SettingsAdapter is built, and getSettings must run
	        // before configureComponent because configureComponent applies the loaded font sizes.
	        settingTitles=ResTool.convert(settingTitleResIds);
	    	getSettings();
			configureComponent();
			// The container is fetched after the listeners are attached; those listeners read it
			// only on later user events.
			wordCon=WordManager.instance().getWordContainerManager().getActiveWordContainer();
			checkBoxReplay.setChecked(chkSound);
			checkBoxRandom.setChecked(chkRandom);
			// With no unchecked words, the arrow buttons get their dimmed images.
			if(wordCon.unchkCount<1)
			{
				btnNext.setImageResource(R.drawable.icon_right_none);
				btnPrev.setImageResource(R.drawable.icon_left_none);
			}
			// In sequential mode the card buttons show left and right images; otherwise both show
			// the random image, since both then call randomCard.
			if(chkRandom)
			{
				btnCardLeft.setImageResource(R.drawable.card_left);
				btnCardRight.setImageResource(R.drawable.card_right);
			}
			else
			{
				btnCardLeft.setImageResource(R.drawable.card_random);
				btnCardRight.setImageResource(R.drawable.card_random);
			}
			updateRandomBtn();
		
			tvScreen=(TextView)findViewById(R.id.tvScreen);
			tvScreen.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View view) {
					// Cycles SHOW_ONE, SHOW_ALL, SHOW_EACH and back, then saves and redraws.
					if(screen==SCREEN_SHOW_ONE)
					{
						screen=SCREEN_SHOW_ALL;
					}
					else if(screen==SCREEN_SHOW_ALL)
					{
						screen=SCREEN_SHOW_EACH;
					}
					else
					{
						screen=SCREEN_SHOW_ONE;
					}
					setSettings();
					updateScreen();
				}
			});

			tvRepeatCount=(TextView)findViewById(R.id.tvRepeatCount);
			tvRepeatCount.setText(String.valueOf(replayCount));
			tvRepeatCount.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Steps by the displayed text rather than the field: 1 becomes 2, 2 becomes 3,
					// and anything else returns to 1.
					if(tvRepeatCount.getText().toString().equals("1"))
					{
						replayCount=2;
						tvRepeatCount.setText("2");
					}
					else if(tvRepeatCount.getText().toString().equals("2"))
					{
						replayCount=3;
						tvRepeatCount.setText("3");
					}
					else
					{
						replayCount=1;
						tvRepeatCount.setText("1");
					}	
					setSettings();
				}
			});

			checkBox.setImage(R.drawable.icon_check_big_on,R.drawable.icon_check_big_off);
	
			checkBoxReplay.setImage(R.drawable.icon_sound_on,R.drawable.icon_sound_off);
	
			checkBoxAutoPlay.setImage(R.drawable.icon_pause,R.drawable.icon_play);
	
			// The checked state shows icon_random_off, because checked here means chkRandom is
			// true, which selects sequential order.
			checkBoxRandom.setImage(R.drawable.icon_random_off,R.drawable.icon_random_on);

	        if(getIntent().getStringExtra("input")!=null)
				Utils.setResultOk(this,"");		
			// The extra is decremented because nextWord increments before it reads, so an idx of 5
			// becomes 4 and the card at 5 is shown first; the default of -1 is left alone and the
			// first word is shown.
			currentIdx=getIntent().getIntExtra("idx", -1);
			if(currentIdx>-1) currentIdx--;

			chMode=getIntent().getIntExtra("chMode", MODE_UNCHECKED);

			// The first card always comes from sequential navigation, whatever chkRandom holds.
			nextWord();
			updateCheckBoxPosition();
			startTime=System.currentTimeMillis();
			if(autoPlayMode)
			{
				resetTimer();
			}
			// This handler is used only by check clicks, which can happen only after onCreate
			// returns.
			checkBoxNextWordHandler=new Handler();
			updateTitle();
			updateScreen();
			
	         // In landscape the toolbar and ad container are hidden; onConfigurationChanged
	         // repeats this for later rotations.
	         if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	 		{
	        	 RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.toolBar);
	        	 if(relativeLayout.getVisibility() == View.VISIBLE)
	 			{
	        		 relativeLayout.setVisibility(View.GONE);
	 			}
	        	 
	        	 RelativeLayout advertiseLayout = (RelativeLayout)findViewById(R.id.adcon);
	        	 if(advertiseLayout.getVisibility() == View.VISIBLE)
	 			{
	        		 advertiseLayout.setVisibility(View.GONE);
	 			}
	 		}
		}
    }
    @Override
	protected void onDestroy()
    {
		FileLog.log(this, "FlashCard", "onDestroy");
		// Cancelling the timer stops the background task from posting advances to a destroyed
		// activity.
		if(timer!=null)
		{
			timer.cancel();
			timer=null;
		}
		super.onDestroy();
	}
	@Override
	protected void onResume()
	{
		FileLog.log(this, "FlashCard", "onResume");
		super.onResume();
	}
	@Override
	protected void onPause()
	{
		FileLog.log(this, "FlashCard", "onPause");
		super.onPause();
	}
    private void updateTitle()
    {
		tvTitle.setText(wordCon.getTitle());
		// Shows the unchecked count in parentheses, for example "(12)".
		tvCount.setText("("+wordCon.getUncheckedCount()+")");
    }
    private void resetTimer()
    {
		// Does nothing unless auto-play is on.
		if(autoPlayMode)
		{
			startTime=System.currentTimeMillis();
			// Any earlier timer is cancelled so that only one task polls.
			if(timer!=null)
				timer.cancel();
			// The Handler is bound to the calling UI thread, so the advance posted from the
			// Timer's background thread runs on the UI thread where the views may be touched.
			final Handler uiHandler = new Handler();
			timerTask=new TimerTask() {
				@Override
				public void run() {
					long elapsedTime = System.currentTimeMillis() - startTime;
					// Example: with startTime at 10,000 ms, the first tick at or after 12,000 ms
					// with the dialog closed and sound finished posts an advance; nextWord and
					// randomCard then move startTime forward, which stops further posts for that
					// card.
					if (!settingsVisible && elapsedTime >= AUTO_PLAY_DURATION && soundFinished) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() 
							{
								// chkRandom true means sequential order; false draws a random
								// card.
								if(chkRandom)
								{
									nextWord();
								}
								else
								{
									randomCard();
								}
							}
						});
					}
				}
			};
			timer=new Timer();
			timer.schedule(timerTask, AUTO_PLAY_TICK, AUTO_PLAY_TICK);
		}
    }
    private void configureComponent()
    {
        checkBox=(CheckBoxEx)findViewById(R.id.checkBoxWord);
		checkBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stores the check in the container first, then mirrors it on currWord so
				// updateWord draws the new state with the right typeface.
				wordCon.setChecked(currWord.id, checkBox.isChecked());
				currWord.checked=checkBox.isChecked();
				updateWord();
				updateTitle();
				// preCheck is true when the click moved the word out of the set being studied, for
				// example checking it in MODE_UNCHECKED; only then does the card advance.
				boolean preCheck=false;
				if(chMode==MODE_UNCHECKED && checkBox.isChecked()) 
					preCheck=true;
				else if(chMode==MODE_CHECKED && !checkBox.isChecked()) 
					preCheck=true;
				if(preCheck) {
					 if (autoPlayMode) {
							// In auto-play this leaves 300 ms before the timer advances and marks
							// the sound done so playback does not hold the card.
							startTime=System.currentTimeMillis()-AUTO_PLAY_DURATION + 300;
							soundFinished=true;
						}
						else
						{
							if(checkBoxNextWordHandlerRunnable!=null)
								checkBoxNextWordHandler.removeCallbacks(checkBoxNextWordHandlerRunnable);
							checkBoxNextWordHandlerRunnable=new Runnable()
							{
	
								@Override
								public void run()
								{
									// Ends the session when the set is empty: no unchecked words
									// left in MODE_UNCHECKED, or every word unchecked in
									// MODE_CHECKED.
									if((chMode==MODE_UNCHECKED && (wordCon.unchkCount==0)) ||
										(chMode==MODE_CHECKED && wordCon.unchkCount==wordCon.totalCount))
										endQuiz();
									else
										if (chkRandom) {
											nextWord();
										} else {
											randomCard();
										}
	
								}
							};
							// A zero delay still defers the advance until the current click
							// handling has returned.
							checkBoxNextWordHandler.postDelayed(checkBoxNextWordHandlerRunnable, 0);
						}
					}
				}
			});
        
		checkBoxReplay=(CheckBoxEx)findViewById(R.id.checkBoxReplay);
		checkBoxReplay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only stores the flag; each navigation reads checkBoxReplay directly to decide
				// whether to speak.
				chkSound=checkBoxReplay.isChecked();
				setSettings();
	
			}
		});
		
		checkBoxAutoPlay=(CheckBoxEx)findViewById(R.id.checkBoxAutoPlay);
		checkBoxAutoPlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleAutoMode();
			}
		});
		
		btnNext=(ImageButtonEx)findViewById(R.id.btnNext);
		btnPrev=(ImageButtonEx)findViewById(R.id.btnPrev);

		checkBoxRandom=(CheckBoxEx)findViewById(R.id.checkBoxRandom);
		checkBoxRandom.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Saves the order mode, swaps the card button images to match, and shows or hides
				// the arrows.
				chkRandom=checkBoxRandom.isChecked();
				setSettings();
				
				if(chkRandom)
				{
					btnCardLeft.setImageResource(R.drawable.card_left);
					btnCardRight.setImageResource(R.drawable.card_right);
				}
				else
				{
					btnCardLeft.setImageResource(R.drawable.card_random);
					btnCardRight.setImageResource(R.drawable.card_random);
				}
				updateRandomBtn();
			}
		});
		
		btnEdit=(ImageButtonEx)findViewById(R.id.btnEditCard);

		btnCardLeft=(ImageButtonEx)findViewById(R.id.btnCardLeft);
		btnCardRight=(ImageButtonEx)findViewById(R.id.btnCardRight);
		btnCardLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!chkRandom)
					randomCard();
				else
					prevWord();
			}
		});
		btnCardRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!chkRandom)
					randomCard();
				else
					nextWord();
			}
		});

		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvCount=(TextView)findViewById(R.id.tvCount);
		tvWord=(TextView)findViewById(R.id.tvWord);
		tvWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize_top);
		tvPhonetic=(TextView)findViewById(R.id.tvPhonetic);
		tvMean=(TextView)findViewById(R.id.tvMean);
		tvMean.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize_bottom);
		
		cardView=findViewById(R.id.cardView);
		// A touch-down records the start point. On touch-up the dominant axis is kept and the
		// other is zeroed, and 40 px is the threshold. Example: a move of +60, -10 keeps x=60,
		// which is a right swipe. Moves under 40 px on both axes count as a tap and flip the card.
		cardView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				int action=event.getAction();
				if(action==MotionEvent.ACTION_DOWN)
				{
					int x=(int)event.getX();
					int y=(int)event.getY();
					pressPos=new Point(x,y);
				}
				else if(action==MotionEvent.ACTION_UP)
				{
					int x=(int)event.getX();
					int y=(int)event.getY();
					x=x-pressPos.x;
					y=y-pressPos.y;
					if(Math.abs(x)>Math.abs(y))
					{
						y=0;
					}
					else
						x=0;
					{
						// Positive x means the finger moved right, which goes back a word in
						// sequential mode.
						if(x>40)
						{
							if(!chkRandom)
								randomCard();
							else
								prevWord();
						}
						else if(x<-40)
						{
							if(!chkRandom)
								randomCard();
							else
								nextWord();
						}
						else if(Math.abs(y)>40)
						{
							if(y>40)
							{
								// A swipe down steps the screen layout backward, wrapping -1 to
								// MAX_SCREEN; a swipe up steps forward, wrapping past MAX_SCREEN
								// to 0.
								screen--;
								if(screen==-1) screen=MAX_SCREEN;
								updateWord();
								updateScreen();
								setSettings();
							}
							else if(y<-40)
							{
								screen++;
								if(screen>MAX_SCREEN) screen=0;
								updateWord();
								updateScreen();
								setSettings();
							}
						}
						else
							flipCard();
					}
				}
				return false;
			}

		});
		
		// Opens the web lookup with embedHistory and the current spell. With no card, it falls
		// back to the text in tvWord and omits the query when that text is blank.
		ImageButton btnWebDic=(ImageButton)findViewById(R.id.btnWebDic);
		btnWebDic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
		    	if(currWord!=null)
		    	{
		    		startActivity(new Intent(FlashCardActivity.this,WebActivity.class)
		    					.putExtra("history", embedHistory)
					    		 .putExtra("query", currWord.spell));
		    	}
		    	else
		    	{
		    		String keyword = tvWord.getText().toString().trim();
		    		if(keyword.isEmpty())
		    			startActivity(new Intent(FlashCardActivity.this,WebActivity.class)
    						.putExtra("history", embedHistory));
		    		else
			    		startActivity(new Intent(FlashCardActivity.this,WebActivity.class)
		    					.putExtra("history", embedHistory)
		    					.putExtra("query", keyword));
		    	}
			}
		});
		
		ImageButton btnAddFavor=(ImageButton)findViewById(R.id.btnAddFavor);
		btnAddFavor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
		    	AlertDialog.Builder aDialog;
		    	// On SDK 14 and above the dialog uses the holo light theme.
		    	if(android.os.Build.VERSION.SDK_INT>=14)
		    		aDialog = new AlertDialog.Builder(FlashCardActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		    	else 
		    		aDialog = new AlertDialog.Builder(FlashCardActivity.this);
		    	aDialog.setTitle("즐겨찾기에 추가");
		    	aDialog.setMessage("즐겨찾기에 추가하시겠습니까?");
		    	aDialog.setNegativeButton(getString(R.string.cancel), null);
		    	aDialog.setPositiveButton(getString(R.string.ok), 
		    			new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The card may have been cleared while the dialog was open.
								if(currWord==null)
									return;
								WordManager manager=WordManager.instance();
								HistoryList list=manager.getHistoryList();
								// The word added to the history list is marked checked and a
								// change notice is sent. A folder-change notice follows only when
								// autoCopyFolder returns true.
								Word insertedWord = list.addWord(currWord);
								manager.getHistoryList().setChecked(insertedWord.id, true);
								manager.sendMessage(FlashCardActivity.this, "notiChangeHistory", null);
								if(manager.getHistoryList().autoCopyFolder(insertedWord, false))
									manager.sendMessage(FlashCardActivity.this, "notiChangeFolderList", null);
							}
		    				
		    			});
		    	aDialog.show();
			}
		});

		updateCheckBoxPosition();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
	private void toggleAutoMode()
	{
		// Set first so the first tick is not held back by a sound left over from manual use.
		soundFinished=true;
		autoPlayMode=!autoPlayMode;
		checkBoxAutoPlay.setChecked(autoPlayMode);
		if(autoPlayMode)
		{
			// Keeps the display awake and hides the edit button while cards advance on their own.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			resetTimer();
			btnEdit.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(timer!=null)
			{
				timer.cancel();
				timer=null;
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Stops any speech in progress when auto-play is turned off.
			WordManager.instance().stopTTS();
			btnEdit.setVisibility(View.VISIBLE);
			checkBoxReplay.setVisibility(View.VISIBLE);
		}
	}
	private void setSettings()
	{
		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor ed=settings.edit();
		ed.putInt("flashCardCheckPos", checkPos);
		ed.putInt("flashCardReplayCount", replayCount);
		ed.putInt("flashCardScreen", screen);
		ed.putBoolean("flashCardCheckSound", chkSound);
		ed.putBoolean("flashCardCheckRandom", chkRandom);
		ed.putInt("flashCardFontSizeTop", fontsize_top);
		ed.putInt("flashCardFontSizeBottom", fontsize_bottom);
		// commit writes synchronously, so the values are on disk when this returns.
		ed.commit();
	}
	private void getSettings()
	{
		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(this);
		checkPos=settings.getInt("flashCardCheckPos", 0);
		replayCount=settings.getInt("flashCardReplayCount", 1);
		screen=settings.getInt("flashCardScreen", 0);
		chkSound=settings.getBoolean("flashCardCheckSound", false);
		chkRandom=settings.getBoolean("flashCardCheckRandom", true);
		// Font sizes default to 28 and 20 dip when nothing has been stored.
		fontsize_top=settings.getInt("flashCardFontSizeTop", 28);
		fontsize_bottom=settings.getInt("flashCardFontSizeBottom", 20);
	}
	/**
	 * Read by the timer's background thread; while true, auto-play does not advance.
	 */
	private boolean settingsVisible;
	public void onSettings(View view)
	{
		settingsVisible=true;
    	AlertDialog.Builder aDialog;
    	if(android.os.Build.VERSION.SDK_INT>=14)
    		aDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    	else 
    		aDialog = new AlertDialog.Builder(this);

		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView=inflater.inflate(R.layout.dialog_quiz_settings, null);
		ListView listView=(ListView)contentView.findViewById(R.id.listView1);
		listView.setAdapter(new SettingsAdapter(this));

		aDialog.setView(contentView);
		aDialog.setTitle(ResTool.convert(R.string.options));
	    aDialog.setCancelable(true);
	    aDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
	    {
			@Override
			public void onCancel(DialogInterface arg0)
			{
				// Closing the dialog restarts the countdown: if the current card is checked the
				// advance comes about 300 ms later, otherwise on the next tick, provided
				// soundFinished is set.
				settingsVisible=false;
				if(checkBox.isChecked()){
					startTime = System.currentTimeMillis() - AUTO_PLAY_DURATION + 300;
				}
				else
					startTime = System.currentTimeMillis() - AUTO_PLAY_DURATION;
			}
		});
	    
		aDialog.setIcon(R.drawable.icon_settings_mini);
		aDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				settingsVisible=false;
				if(checkBox.isChecked()){
					startTime = System.currentTimeMillis() - AUTO_PLAY_DURATION + 300;
				}
				else
					startTime = System.currentTimeMillis() - AUTO_PLAY_DURATION;
			}
		});
		AlertDialog dlg = aDialog.create();
		dlg.show();
	}
	/**
	 * Supplies one row per setting title and attaches a control chosen by row position. It also
	 * receives the change events of the switch and segmented controls it creates.
	 */
	class SettingsAdapter extends ArrayAdapter<String>
		implements SwitchControl.OnSwitchChangeListener, SegmentedControl.OnSegmentChangeListener
	{
		/**
		 * Numbers newly inflated rows, tagging them "view0", "view1" and so on.
		 */
		int count=0;
		public SettingsAdapter(Context context)
		{
			super(context, 0, settingTitles);
			setup();
		}

		private void setup()
		{
		}

		@Override
		public void onChange(SwitchControl sw)
		{
			// The tag holds the row position set in getView.
			int settingPos=(Integer)sw.getTag();
			switch(settingPos)
			{
				case SETTING_SOUND:
					break;
				case SETTING_CHECK_POS:
					// On means left.
					checkPos=sw.isOn()?CHECK_POS_TOPLEFT:CHECK_POS_TOPRIGHT;
					updateCheckBoxPosition();
					break;
				case SETTING_RANDOM:
				{
					chkRandom=sw.isOn();
					break;
				}
			}
			// Runs after every switch change, keeping the toolbar's random checkbox in step with
			// chkRandom before saving.
			checkBoxRandom.setChecked(chkRandom);
			setSettings();
		}

		private final String[] screenTitles={"1","2","3"};
		@Override
		public void onChange(SegmentedControl sc)
		{
			switch((Integer)sc.getTag())
			{
				case SETTING_REPLAY_COUNT:
					// Segment index 0 to 2 maps to a play count of 1 to 3.
					replayCount=sc.getSelectedIndex()+1;
					tvRepeatCount.setText(String.valueOf(replayCount));
					break;
				case SETTING_SCREEN:
					screen=sc.getSelectedIndex();
					// Forcing the front side in SHOW_ALL makes both spell and meaning visible,
					// because that layout shows nothing on the back.
					if(screen==SCREEN_SHOW_ALL)
						spellMode=true;
					break;
			}
			updateScreen();
			setSettings();
		}
		@Override
	    public View getView(final int position, View convertView, ViewGroup parent)
		{
			View v=convertView;
			if(v==null)
			{
				LayoutInflater vi = (LayoutInflater)getContext().
										getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_quiz_setting, null);
				v.setTag("view"+(count++));
			}
			TextView tv=(TextView)v.findViewById(R.id.textView1);
			tv.setText(settingTitles[position]);
			
			LinearLayout con=(LinearLayout)v.findViewById(R.id.cell);
			// A recycled row still holds the control of its earlier position, so it is removed
			// before a new one is added; a cell holds the title plus at most one control.
			if(con.getChildCount()==2)
				con.removeViewAt(1);
			if(position==SETTING_SOUND)
			{
				SeekBar seekBar = new SeekBar(getContext());
				final AudioManager am=(AudioManager)getSystemService(AUDIO_SERVICE);
				int maxVol=am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// The seek bar works at ten times the volume scale and divides back on release.
				// For example, a maximum of 15 gives a range of 150, and a progress of 74 sets
				// volume 7.
				seekBar.setMax(maxVol*10);
				seekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC)*10);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							am.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress()/10,
									AudioManager.FLAG_PLAY_SOUND);
							setSettings();
						}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
						}
				});
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
						(300,
								LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.CENTER_VERTICAL;
				params.rightMargin=20;
				con.addView(seekBar,params);
			}
			else if(position==SETTING_SCREEN)
			{
				SegmentedControl sc=new SegmentedControl(getContext());
				sc.setTag(position);
				sc.setOnSegmentChangeListener(this);
				sc.setTitles(screenTitles);
				sc.setSelectedIndex(screen);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
						(375,
								70);
				params.gravity=Gravity.CENTER_VERTICAL;
				params.rightMargin=20;
				con.addView(sc,params);
			}
			else if(position==SETTING_REPLAY_COUNT)
			{
				SegmentedControl sc=new SegmentedControl(getContext());
				sc.setTag(position);
				sc.setOnSegmentChangeListener(this);
				sc.setTitles(screenTitles);
				sc.setSelectedIndex(replayCount-1);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
						(375,
								70);
				params.gravity=Gravity.CENTER_VERTICAL;
				params.rightMargin=20;
				con.addView(sc,params);
			}
			else if (position == SETTING_FONTSIZE_TOP || position == SETTING_FONTSIZE_BOTTOM) {
				final TextView textView=new TextView(getContext());
				// 0 for the top font size and 1 for the bottom, which fontSizeListDialog uses to
				// choose which view and field to change.
				final int pos = position-SETTING_FONTSIZE_TOP;
				textView.setText(position == SETTING_FONTSIZE_TOP?fontsize_top+"":fontsize_bottom+"");
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
						(80,
								70);
				params.gravity=Gravity.CENTER_VERTICAL;
				params.rightMargin=20;
				con.addView(textView,params);
				// The whole cell opens the size picker, not only the number.
				con.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						fontSizeListDialog(textView, pos);
					}
				});
			}
			else
			{
				// Rows reaching this branch get an on/off switch, initialised from the current
				// field and reporting back through onChange.
				SwitchControl sw=new SwitchControl(getContext());
				switch(position)
				{
					case SETTING_SOUND:
						break;
					case SETTING_CHECK_POS:
						sw.setIsOn(checkPos==CHECK_POS_TOPLEFT);
						sw.setTitle(ResTool.convert(R.string.left),ResTool.convert(R.string.right));
						break;
					case SETTING_REPLAY_COUNT:
					    sw.setIsOn(replayCount==1);
						break;
					case SETTING_SCREEN:
						sw.setIsOn(screen==SCREEN_SHOW_ONE);
						break;
					case SETTING_RANDOM:
					    sw.setIsOn(chkRandom);
					    sw.setTitle(ResTool.convert(R.string.off),ResTool.convert(R.string.on));
						break;
				}
				if(position!=SETTING_CHECK_POS && position!=SETTING_RANDOM)
					sw.setTitle("1","2");
				
				sw.setTag(position);
				sw.setOnSwitchChangeListener(this);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
						(250,
								70);
				params.gravity=Gravity.CENTER_VERTICAL;
				params.rightMargin=20;
				con.addView(sw,params);
			}
			return v;
		}
	}
	private void updateCheckBoxPosition()
	{
        // The opposite alignment rule is cleared with 0 before the new one is set, so only one
        // side rule is active. setLayoutParams then reapplies the changed params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)checkBox.getLayoutParams();
		switch(checkPos)
		{
			case CHECK_POS_TOPLEFT:
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,1);
				break;
			case CHECK_POS_TOPRIGHT:
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
		        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
				break;
		}
		checkBox.setLayoutParams(params);
	}
	private void updateRandomBtn()
	{
		// The arrow buttons appear only in sequential mode.
		if(!chkRandom)
		{
			btnNext.setVisibility(View.GONE);
			btnPrev.setVisibility(View.GONE);
		}
		else
		{
			btnNext.setVisibility(View.VISIBLE);
			btnPrev.setVisibility(View.VISIBLE);
		}
	}
	String notNullString(String src)
	{
		// null and empty both yield an empty string; any other text is bracketed, so "abc" becomes
		// "[abc]".
		return src==null?"":
					(src.length()>0?"["+src+"]":src);
	}
	private void updateScreen()
	{
		// Recomputes visibility first, then updates the layout label and the card texts; unlike
		// updateWord it leaves the checkbox and typeface alone.
		checkVisible();
		switch(screen)
		{
			case SCREEN_SHOW_ONE:
				tvScreen.setText(getString(R.string.screen1));
				break;
			case SCREEN_SHOW_ALL:
				tvScreen.setText(getString(R.string.screen2));
				break;
			case SCREEN_SHOW_EACH:
				tvScreen.setText(getString(R.string.screen3));
				break;
		}
		if(currWord!=null)
		{
			LogUtil.log("널이 아닙니다"+currWord.checked);
			tvMean.setText(meanVisible?currWord.mean:"");
			tvWord.setText(spellVisible?currWord.spell:"");
			tvPhonetic.setText(spellVisible?notNullString(currWord.phonetic):"");
		}
	}
	public void onPrev(View view)
	{
		prevWord();
	}
	public void onNext(View view)
	{
		nextWord();
	}
	
	/**
	 * Callback used outside auto-play. With replayCount 3: after the first play 0+1<3 replays,
	 * after the second 1+1<3 replays, after the third 2+1<3 fails and soundFinished is set, for
	 * three plays in all.
	 */
	WordManager.TTSCallbackListener replayListener=new WordManager.TTSCallbackListener()
	{
		@Override
		public void onSoundPlayFinished()
		{
			if(currWord!=null && currReplayCount+1<replayCount)
			{
				WordManager.instance().playEnglishSound(currWord.spell, replayListener);
				currReplayCount++;
			}
			else
				soundFinished=true;
		}
	};
	public void onEditCard(View view)
	{
		if(currWord!=null)
			showEditDialog();
	}
	public void onRandom(View view)
	{
		randomCard();
	}
	private void randomCard()
	{
		startTime=System.currentTimeMillis();
		// Only unchecked words are drawn in MODE_UNCHECKED. The alphabetical index is looked up so
		// that switching back to sequential order continues from this word.
		boolean onlyUnchecked=(chMode==MODE_UNCHECKED);
		currReplayCount = 0;
		currWord=wordCon.getRandomWord(onlyUnchecked);
		if(currWord!=null)
		{
			currentIdx=wordCon.getIndexOf(currWord, IWordContainer.SortMode.Alphabet);
			Utils.replenishWordWithDictionary(currWord);
			spellMode=true;
			updateWord();
			if(currWord!=null)
			{
				
				if (checkBoxReplay.isChecked())
				{
					// The callback is passed only in auto-play, so outside it a random card is
					// spoken once without replays.
					WordManager.instance().playEnglishSound(currWord.spell, autoPlayMode?this:null);
				}
			}
		}
	}
	private void flipCard()
	{
		if(currWord != null)
		{
			if(checkBoxReplay.isChecked())
				WordManager.instance().playEnglishSound(currWord.spell, this);
			spellMode=!spellMode;
			updateWord();
			resetTimer();
		}
	}
	public void onFlipCard(View view)
	{
		flipCard();
	}
	boolean spellVisible=false,meanVisible=false;
	private void checkVisible()
	{
		// SHOW_ONE always shows the spell and adds the meaning on the back. SHOW_ALL shows both on
		// the front and nothing on the back. SHOW_EACH shows the meaning on the front and the
		// spell on the back.
		switch(screen)
		{
			case SCREEN_SHOW_ONE:
				spellVisible=true;meanVisible=!spellMode;
				break;
			case SCREEN_SHOW_ALL:
				spellVisible=spellMode;meanVisible=spellMode;
				break;
			case SCREEN_SHOW_EACH:
				spellVisible=!spellMode;meanVisible=spellMode;
				break;
		}
	}
	private void updateWord()
	{
		// With no card, the texts are cleared and the checkbox is disabled, so its click handler
		// cannot run without a word.
		if(currWord==null) //단어가 비었을때
		{
			tvWord.setText("");
			tvPhonetic.setText("");
			tvMean.setText("");
			checkBox.setChecked(false);
			checkBox.setEnabled(false);
		}
		else
		{
			if(!checkBox.isEnabled())
				checkBox.setEnabled(true);
			checkVisible();
			tvWord.setText(spellVisible?currWord.spell:"");
			tvMean.setText(meanVisible?currWord.mean:"");
			if(currWord.phonetic.length() > 0 && spellVisible)
				tvPhonetic.setText("["+currWord.phonetic+"]");
			else
				tvPhonetic.setText("");
			// Checked words are drawn in italics.
			checkBox.setChecked(currWord.checked);
			if(currWord.checked)
				tvWord.setTypeface(null,Typeface.ITALIC);
			else
				tvWord.setTypeface(null,Typeface.NORMAL);
				
		}
	}
	@Override
	public void onSoundPlayFinished()
	{
		// Auto-play counterpart of replayListener: it replays until replayCount is reached, but
		// also stops when the card has the same spell as the previous one; the chain passes itself
		// on only while auto-play is on.
		if(currWord!=null && !currWord.spell.equals(prevSpell) &&
				currReplayCount+1 < replayCount)
		{
			WordManager.instance().playEnglishSound(currWord.spell, autoPlayMode?this:null);
			currReplayCount++;
		}
		else
		{
			soundFinished=true;
		}
	}
	
	private void nextWord()
	{
		nextWord(false);
	}
	private void prevWord()
	{
		prevWord(false);
	}
	private void getNextWord()
	{
		// Scans forward to the next word matching chMode; when none matches, it stops on the last
		// index with that non-matching word in currWord.
		while(currentIdx + 1 < wordCon.getCount())
		{
			currentIdx++;
			currWord=wordCon.getWordAt(currentIdx, IWordContainer.SortMode.Alphabet);
			if((chMode==MODE_CHECKED && currWord.checked) ||
				(chMode==MODE_UNCHECKED && !currWord.checked))
				break;
		}
	}
	
	/**
	 * Scans backward from currentIdx to the previous word that matches chMode. It stops at index 0
	 * if none matches.
	 */
	private void getPrevWord()
	{
		while(currentIdx > 0)
		{
			currentIdx--;
			currWord=wordCon.getWordAt(currentIdx, IWordContainer.SortMode.Alphabet);
			if((chMode==MODE_CHECKED && currWord.checked) ||
				(chMode==MODE_UNCHECKED && !currWord.checked))
				break;
		}	}
	private void nextWord(boolean playSoundDelayed)
	{
		LogUtil.log("right = " + currentIdx);
		startTime=System.currentTimeMillis();
		// soundFinished starts false only when a sound is about to play.
		soundFinished = !checkBoxReplay.isChecked();
		if(currWord != null)
			prevSpell = currWord.spell;
		currReplayCount = 0;
		// Past the last word the card goes blank with currentIdx -1, so the next call starts again
		// at index 0. With 10 words, stepping forward from index 9 blanks the card and the
		// following step shows index 0.
		if(currentIdx + 1 >= wordCon.getCount())
		{
			currentIdx = -1;
			currWord = null;
			updateWord();
			return;
		}
		
		currentIdx++;
		currWord=wordCon.getWordAt(currentIdx, IWordContainer.SortMode.Alphabet);
		if(currWord!=null)
		{
			// cardCheck marks a word outside the set being studied, which sends the scan further
			// forward.
			boolean cardCheck=false;
			if(chMode==MODE_UNCHECKED && currWord.checked)
	            cardCheck=true;
			else if(chMode==MODE_CHECKED && !currWord.checked)
				cardCheck=true;
			if(cardCheck) {
				if(currentIdx + 1 > wordCon.getCount()){
					currentIdx--;
					return;
				}
				getNextWord();
				// getNextWord also stops at the last index when nothing matched, so the last
				// word is dropped only when it does not match chMode either.
				if(currentIdx + 1 == wordCon.getCount() && currWord.checked == (chMode==MODE_UNCHECKED))
				{
					currentIdx = -1;
					currWord = null;
					updateWord();
					return;
				}
			}
			// Missing details are filled from the dictionary before the card is drawn.
			Utils.replenishWordWithDictionary(currWord);
			spellMode = true;
			updateWord();
			if(currWord != null)
			{
				if (checkBoxReplay.isChecked())
				{
					// The delayed branch posts the play 10 ms later on the UI thread.
					if(playSoundDelayed)
					{
						Handler handler=new Handler();
						handler.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								WordManager.instance().playEnglishSound(currWord.spell,
										autoPlayMode?FlashCardActivity.this:replayListener);
							}
						}, 10);
					}
					else
						WordManager.instance().playEnglishSound(currWord.spell,
								autoPlayMode?FlashCardActivity.this:replayListener);
				}
			}
			// Dims the arrow images once at most one unchecked word remains; nothing here restores
			// them.
			if(wordCon.unchkCount <= 1) {
				btnNext.setImageResource(R.drawable.icon_right_none);
				btnPrev.setImageResource(R.drawable.icon_left_none);
			}
		}
	}
	private void prevWord(boolean playSoundDelayed)
	{
		LogUtil.log("left = " + currentIdx);
		startTime=System.currentTimeMillis();
		soundFinished = !checkBoxReplay.isChecked();
		if(currWord != null)
			prevSpell = currWord.spell;
		currReplayCount = 0;
		// Before the first word the card goes blank with currentIdx set to getCount(), so the next
		// backward step shows the last word; with 10 words that is index 10, then 9.
		if(currentIdx <= 0)
		{
			currentIdx = wordCon.getCount();
			currWord = null;
			updateWord();
			return;
		}

		currentIdx--;
		currWord=wordCon.getWordAt(currentIdx, IWordContainer.SortMode.Alphabet);
		if(currWord!=null)
		{
			boolean cardCheck=false;
			if(chMode==MODE_UNCHECKED && currWord.checked)
				cardCheck=true;
			else if(chMode==MODE_CHECKED && !currWord.checked)
				cardCheck=true;
			if(cardCheck){
				if(currentIdx < 0){
					currentIdx++;
					return;
				}
				getPrevWord();
				// Mirrors the end check in nextWord: getPrevWord stops at index 0 even when
				// nothing matched, so the card is blanked only if word 0 does not match chMode
				// either.
				if(currentIdx == 0 && currWord.checked == (chMode==MODE_UNCHECKED))
				{
					currentIdx = wordCon.getCount();
					currWord = null;
					updateWord();
					return;
				}
			}
			Utils.replenishWordWithDictionary(currWord);
			spellMode = true;
			updateWord();
			if(currWord != null)
			{
				if (checkBoxReplay.isChecked())
				{
					if(playSoundDelayed)
					{
						Handler handler=new Handler();
						handler.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								WordManager.instance().playEnglishSound(currWord.spell,
										autoPlayMode?FlashCardActivity.this:replayListener);
							}
						}, 10);
					}
					else
						WordManager.instance().playEnglishSound(currWord.spell,
								autoPlayMode?FlashCardActivity.this:replayListener);
				}
			}
			if(wordCon.unchkCount <= 1)
			{
				btnNext.setImageResource(R.drawable.icon_right_none);
				btnPrev.setImageResource(R.drawable.icon_left_none);
			}
		}
	}
	private void endQuiz()
	{
		// Shows the completion alert and finishes the activity when it is confirmed.
		Utils.alert(this, ResTool.convert(R.string.congratulations), ResTool.convert(R.string.completed),
				new Utils.OnAlertListener()
				{
					@Override
					public void onAlertOk()
					{
						finish();
					}
				}, true, R.drawable.icon_notice);
	}

	/**
	 * Opens a dialog prefilled with the card's spell and meaning; on OK it writes both into
	 * currWord, saves through the active container and redraws. onEditCard calls it only when a
	 * card is shown.
	 */
	public void showEditDialog()
	{
		Utils.log("show edit");
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.edit_dialog,
				(ViewGroup) findViewById(R.id.layout_root));
		final EditText editWord=(EditText)layout.findViewById(R.id.etWord);
		final EditText editMean=(EditText)layout.findViewById(R.id.etMean);
		String word = "";
		String mean = "";
		if(currWord != null)
		{
			word = currWord.spell;
			mean = currWord.mean;
		}
		editWord.setText(word);
		editMean.setText(mean);
		
		AlertDialog.Builder aDialog;
		if(android.os.Build.VERSION.SDK_INT>=14)
			aDialog = new AlertDialog.Builder(FlashCardActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		else 
			aDialog = new AlertDialog.Builder(FlashCardActivity.this);
		
		aDialog.setTitle(getString(R.string.modify));
		aDialog.setIcon(R.drawable.icon_edit);
		aDialog.setView(layout);
		Utils.log("test");
		aDialog.setPositiveButton(ResTool.convert(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				currWord.spell = editWord.getText().toString();
				currWord.mean = editMean.getText().toString();
				Utils.log("currmean="+currWord.mean);
				WordManager.instance().getWordContainerManager().getActiveWordContainer().updateWord(currWord);
				updateWord();
			}
		});
		aDialog.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener()
		{
				@Override
				public void onClick(DialogInterface dialog, int which){}
		});
		AlertDialog ad = aDialog.create();
		// Asks for the soft keyboard to be shown together with the dialog.
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		ad.show();

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		//Checks the orientation of the screen
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.toolBar);
			RelativeLayout advertiseLayout = (RelativeLayout)findViewById(R.id.adcon); 
			if(relativeLayout.getVisibility() == View.VISIBLE)
			{
				relativeLayout.setVisibility(View.GONE);
			}
			advertiseLayout.setVisibility(View.GONE);

		} 
		else
		{
			RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.toolBar);
			RelativeLayout advertiseLayout = (RelativeLayout)findViewById(R.id.adcon);
			if(relativeLayout.getVisibility() == View.GONE)
			{
				relativeLayout.setVisibility(View.VISIBLE);
			}
			advertiseLayout.setVisibility(View.VISIBLE);
		}
	}
	public void onBack(View view)
	{
		onBackPressed();
	}
	/**
	 * Sizes run from 40 down to 12 in steps of 4, so index i stands for 40-4i.
	 */
	CharSequence[] fontSizes={"40","36","32","28","24","20","16","12"};

	public void fontSizeListDialog(final TextView tv, final int pos) {
		DefaultAdapter<CharSequence> adapter = new DefaultAdapter<CharSequence>(this,
				R.layout.single_choice_item, fontSizes, pos);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(pos == 0?getString(R.string.fontsize_top):getString(R.string.fontsize_bottom));
		// The preselected index is the inverse of that mapping: a size of 28 gives (40-28)/4 = 3,
		// which is "28".
		builder.setSingleChoiceItems(adapter, pos==0?(40-fontsize_top)/4:(40-fontsize_bottom)/4, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen size is shown in the row, applied to the top or bottom view according
				// to pos, saved, and the picker is closed.
				tv.setText((40 - which*4) + "");
				if (pos == 0){
					fontsize_top=(40 - which*4);
					tvWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize_top);
				}
				else {
					fontsize_bottom=(40 - which*4);
					tvMean.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize_bottom);
				}
				setSettings();
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
