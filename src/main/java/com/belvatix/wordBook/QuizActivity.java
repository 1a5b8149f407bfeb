/*
 * Runs a multiple-choice vocabulary quiz over the unchecked words of the active word container.
 * onCreate loads saved settings, wires the views, opens the container and calls nextQuiz, which
 * asks the container for four random words, wraps them in a Quiz and has updateQuiz render the
 * question and a fresh OptionAdapter. That adapter is also the click callback for the option list.
 * A correct pick plays a sound, marks the row and schedules the next question after 300 ms, while
 * canInput blocks further taps. A settings dialog built by SettingsAdapter edits the volumes,
 * question language, auto-check and font sizes, and each change is written through setSettings to
 * the default SharedPreferences.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.belvatix.wordBook.controls.CheckBoxEx;
import com.belvatix.wordBook.misc.AdUtils;

import java.util.ArrayList;

/**
 * Quiz state lives in fields shared by the listeners on the UI thread; quiz becomes null once the
 * container returns no words, and canInput gates the check box, option and next clicks.
 */
public class QuizActivity extends Activity {
	/**
	 * These indexes double as row positions in the settings list and as indexes into
	 * settingTitleResIds, so their order must match that array.
	 */
	private final static int SETTING_SOUND=0;
	private final static int SETTING_EFFECT=1;
	private final static int SETTING_Q_LANG=2;
	private final static int SETTING_AUTO_CHECK=3;
	/**
	 * FONTSIZE_TOP and FONTSIZE_BOTTOM must stay adjacent, because getView derives the dialog's
	 * pos as position minus SETTING_FONTSIZE_TOP, giving 0 or 1.
	 */
	private final static int SETTING_FONTSIZE_TOP=4;
	private final static int SETTING_FONTSIZE_BOTTOM=5;
	private WordContainer currCon;
	private TextView tvTitle;	
	private TextView tvCount;	
	private TextView tvQuestion;	
	private ListView lvOption;	
	private Quiz quiz;
	private CheckBoxEx checkBox;
	private CheckBoxEx checkBoxReplay;
	/**
	 * False from a correct answer until the delayed next question is shown, so taps during that
	 * wait are ignored.
	 */
	private boolean canInput;
	/**
	 * True shows the spelling as the question and the meanings as options; false swaps the two.
	 */
	private boolean questionIsSpell;
	/**
	 * Ranges from 0 to 1 and is set from the effect seek bar's progress divided by 100.
	 */
	private float effectVolume=1f;
	private boolean autoCheck; 
	private ImageView ivCorrect;
	/**
	 * Resolved from settingTitleResIds in onCreate; SettingsAdapter reads it, so the settings
	 * popup only works after that step.
	 */
	private String settingTitles[];
	private final int settingTitleResIds[]={
			R.string.sound,
			R.string.effects, 
			R.string.language,
			R.string.auto_check,
			R.string.fontsize_top,
			R.string.fontsize_bottom,
	};
	private boolean chkSound=false;
	/**
	 * Stays 0 until getSettings loads the saved value, which defaults to 20.
	 */
	private int fontsize_top=0;
	private int fontsize_bottom=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);
		// Returning here skips all view setup, so none of the listeners or adapters below are
		// wired.
		if (WordManager.checkRestartApp(this)) return;
		settingTitles=ResTool.convert(settingTitleResIds);		
		Utils.setResultOk(this, "study");		

		currCon=WordManager.instance().getWordContainerManager().getActiveWordContainer();
		// An unchecked count of 0 means there is nothing to ask, so the activity closes before
		// anything is opened.
		if (currCon.unchkCount==0) {
			Utils.toast(this, ResTool.convert(R.string.no_words_for_study));
			finish();
			currCon=null; // not opened, so onDestroy does not close it
			return;
		}
		// Must run before the font size and the replay box state are applied below.
		getSettings();
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		tvCount=(TextView) findViewById(R.id.tvCount);
		tvQuestion=(TextView) findViewById(R.id.tvQuestion);
		tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize_top);
		checkBox=(CheckBoxEx) findViewById(R.id.checkBox);
		checkBox.setImage(R.drawable.icon_check_big_on, R.drawable.icon_check_big_off);
		ivCorrect=(ImageView) findViewById(R.id.ivCorrect);
		lvOption=(ListView) findViewById(R.id.lvOption);
		// List clicks go through listener, which updateQuiz points at the adapter of the question
		// on screen.
		lvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClicked(position);
			}
		});
		checkBoxReplay=(CheckBoxEx) findViewById(R.id.checkBoxReplay);
		checkBoxReplay.setImage(R.drawable.icon_sound_on, R.drawable.icon_sound_off);

		// A click that leaves the box checked records the word as known; any other click sets the
		// box back to checked, so it can't be unchecked here.
		checkBox.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (quiz==null) return;
				if(!canInput) return;
				if (checkBox.isChecked()) {
					setAnswerCheck();
					Utils.playSound(QuizActivity.this, R.raw.correct, effectVolume);
					// Marking the answer index makes its row show the correct icon before the next
					// question loads.
					quiz.setMark(quiz.getAnswerIndex());
					((OptionAdapter)lvOption.getAdapter()).notifyDataSetChanged();
					nextQuizDelayed();
				} else
					checkBox.setChecked(true);
			}});

		// The replay toggle is restored from preferences and saved again on every click.
		checkBoxReplay.setChecked(chkSound);
		checkBoxReplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chkSound=checkBoxReplay.isChecked();
				setSettings();
			}
		});


		// Opened only after both early returns, which pairs it with the close in onDestroy.
		currCon.open();
		updateTitle();
		nextQuiz();	
		AdUtils.setupAdmob(this);
	}


	@Override
	protected void onDestroy() {
		// currCon is null when onCreate returned early (the restart check, no words). This closes
		// what open() opened.
		if (currCon!=null)
			currCon.close();
		AdUtils.destroy(this);
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		AdUtils.resume(this);
	}
	
	
	@Override
	protected void onPause() {
		AdUtils.pause(this);
		super.onPause();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.quiz, menu);
		return true;
	}

	/**
	 * Called from the layout; it replays the answer's spelling only when the replay box is on.
	 */
	public void onPlaySound(View view){
		if(checkBoxReplay.isChecked())
			WordManager.instance().playEnglishSound(quiz.getAnswer().spell);
	}

	public void onSettings(View view){
		showSettingsPopup();
	}
	public void onNextQuiz(View view){
		if(!canInput) return;
		nextQuiz();
	}

	/**
	 * Writes all six values together with a synchronous commit; the keys must match those read in
	 * getSettings.
	 */
	private void setSettings() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("questionIsSpell", questionIsSpell);
		editor.putBoolean("quizAutoCheck", autoCheck);
		editor.putFloat("effectVolume", effectVolume);
		editor.putBoolean("quizCheckSound",chkSound);
		editor.putInt("quizFontSizeTop" ,fontsize_top);
		editor.putInt("quizFontSizeBottom" ,fontsize_bottom);
		editor.commit();
	}


	/**
	 * The defaults are a spelling question, auto-check on, full effect volume, replay off and 20
	 * dip for both font sizes.
	 */
	private void getSettings() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		questionIsSpell=settings.getBoolean("questionIsSpell", true);
		autoCheck=settings.getBoolean("quizAutoCheck",true);
		effectVolume=settings.getFloat("effectVolume",1f);
		chkSound=settings.getBoolean("quizCheckSound", false);
		fontsize_top= settings.getInt("quizFontSizeTop", 20);
		fontsize_bottom= settings.getInt("quizFontSizeBottom", 20);
	}

	/**
	 * Marks the word as checked in the container, strikes through the question and refreshes the
	 * title, since the unchecked count has changed.
	 */
	private void setAnswerCheck() {
		currCon.setChecked(quiz.getAnswer(), true);
		checkBox.setChecked(true);
		tvQuestion.setPaintFlags(tvQuestion.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		updateTitle();
	}
	private String getQuestionText(Word w) {
		return questionIsSpell ? w.spell : w.mean;
	}
	private String getOptionText(Word w) {
		return questionIsSpell ? w.mean : w.spell;
	}
	/**
	 * The alert's OK handler finishes the activity, ending the quiz screen.
	 */
	private void endQuiz() {
		Utils.alert(this, ResTool.convert(R.string.congratulations), ResTool.convert(R.string.completed), 
				new Utils.OnAlertListener() {@Override public void onAlertOk() {finish();}}, true, R.drawable.icon_notice);
	}
	private void nextQuiz() {
		ArrayList<Word> words=currCon.getRandomWords(4, true);
		// An empty list ends the quiz; with quiz null, later check box clicks return at once.
		if (words.size()==0) {
			quiz=null;
			endQuiz();
		} else {
			this.quiz=new Quiz(words);
			// The sound is played automatically only when the question shows the spelling and
			// replay is on.
			if (questionIsSpell && checkBoxReplay.isChecked()) {
				WordManager.instance().playEnglishSound(quiz.getAnswer().spell);
			}
			updateQuiz();

			// Input is re-enabled only once the new question is drawn, and the correct badge from
			// the last question is hidden.
			canInput=true;
			ivCorrect.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * canInput is cleared before posting, so taps during the 300 ms wait can't add marks; the
	 * Handler is created on the UI thread and runs nextQuiz there.
	 */
	private void nextQuizDelayed() {
		canInput=false;
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				nextQuiz();
			}}, 300);
	}

	private void updateTitle(){
		tvTitle.setText(currCon.getTitle());
		tvCount.setText("("+currCon.getUncheckedCount()+")");
	}

	private void showSettingsPopup() {
		final AlertDialog.Builder aDialog;
		// Uses the Holo light dialog theme on API 14 and above, and the default theme below.
		if (Build.VERSION.SDK_INT>=14) {
			aDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			aDialog = new AlertDialog.Builder(this); 
		}

		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);         
		View view = li.inflate(R.layout.dialog_quiz_settings,null);         
		ListView listView = (ListView)view.findViewById(R.id.listView1); 

		listView.setAdapter(new SettingsAdapter(this));

		aDialog.setView(view);
		aDialog.setTitle(ResTool.convert(R.string.options));         
		aDialog.setCancelable(true);
		aDialog.setIcon(R.drawable.icon_settings_mini);
		// The button only closes the dialog, because each setting is already saved when its
		// control changes.
		aDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
			}});
		AlertDialog dlg=aDialog.create();
		dlg.show();
	}

	public interface ItemClickedCallback {
		void onItemClicked(int index);
	}
	/**
	 * Replaced in each updateQuiz call, so it always belongs to the current option list.
	 */
	ItemClickedCallback listener;
	private void updateQuiz() {
		// Clears the strike-through and check state left from the previous question, which
		// setAnswerCheck sets.
		tvQuestion.setPaintFlags(tvQuestion.getPaintFlags()&~Paint.STRIKE_THRU_TEXT_FLAG);
		checkBox.setChecked(false);
		Word answer=quiz.getAnswer();
		tvQuestion.setText(getQuestionText(answer));
		// A new adapter is built per question; the language switch also calls this method to
		// redraw the same question with the texts swapped.
		OptionAdapter optionAdapter=new OptionAdapter(this, quiz.getOptions());
		listener=optionAdapter;
		lvOption.setAdapter(optionAdapter);
	}

	public void onBack(View v) {
		onBackPressed();
	}

	

	// Manual Input for Option's Font Size
	
	CharSequence[] fontSizes = {"40", "36", "32", "28", "24", "20", "16", "12"};
	
	// pos is 0 for the question font size, 1 for the option font size
	public void fontSizeListDialog(final TextView tv, final int pos) {

		QuizFontSizeAdapter<CharSequence> adapter = new QuizFontSizeAdapter<CharSequence>(this, R.layout.single_choice_item, fontSizes, pos );

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // pos chooses both the title and which stored size preselects a row.
        builder.setTitle(( pos == 0 ) ? getString(R.string.fontsize_top) : getString(R.string.fontsize_bottom) );

        // The stored size maps back to a row as (40 - size) / 4, so the default 20 selects row 5
        // ("20") and 12 selects row 7. Only multiples of 4 from 12 to 40 line up with a row in
        // fontSizes.
        builder.setSingleChoiceItems(adapter, (pos == 0) ? ((40-fontsize_top)/4) : ((40-fontsize_bottom)/4), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            		// Row index turns back into a size as 40 - which * 4, so row 0 is 40 and row 7
            		// is 12. This must stay the inverse of the mapping above and match the order
            		// of fontSizes.
            		tv.setText("" + (40-(which*4)));
            		if( pos == 0 ) {
            			fontsize_top = (40-(which*4));
            			tvQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize_top);
            		}else {
            			fontsize_bottom = (40-(which*4));
            			((OptionAdapter)lvOption.getAdapter()).notifyDataSetChanged();
            		}
            		// Each pick is saved at once and the dialog closes without an OK step.
            		setSettings();
                    dialog.dismiss(); // dialog close
            }
        });
        builder.show();
    }
	
	/**
	 * Builds one row per settingTitles entry and appends a position-specific control as the row's
	 * second child.
	 */
	class SettingsAdapter extends ArrayAdapter<String> implements CompoundButton.OnCheckedChangeListener {
		/**
		 * Only counts inflated rows to give each a distinct tag.
		 */
		int count=0;
		public SettingsAdapter(Context context) {
			super(context, 0, settingTitles);
			setup();
		}
		private void setup() {
		}


		@Override
		public void onCheckedChanged(CompoundButton sw, boolean isChecked) {
			// The tag is the row position set when the switch was built; only switch rows register
			// this listener.
			int tag=(Integer)sw.getTag();
			if (tag==SETTING_Q_LANG) {
				questionIsSpell=sw.isChecked();
				// Redraws the current question so the new language shows at once; the existing
				// marks stay, because the adapter reads them from quiz.
				updateQuiz();
				setSettings();
			} else if (tag==SETTING_AUTO_CHECK) {
				autoCheck=sw.isChecked();
				setSettings();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=convertView;
			if (v==null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v=vi.inflate(R.layout.item_quiz_setting,null);
				v.setTag("view"+(count++));
			}
			TextView tv=(TextView)v.findViewById(R.id.textView1);
			tv.setText(settingTitles[position]);
			LinearLayout con=(LinearLayout)v.findViewById(R.id.cell);
			// A recycled row still holds the control from its old position, so that second child
			// is removed before a new one is added.
			if (con.getChildCount()==2) con.removeViewAt(1);
			if (position==SETTING_SOUND) {
				SeekBar seekBar=new SeekBar(getContext());
				final AudioManager am=(AudioManager) getSystemService(AUDIO_SERVICE);
				int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// The bar runs at ten steps per volume level; with a maximum of 15 the bar spans
				// 150, and progress 73 sets volume 73/10 = 7.
				seekBar.setMax(maxVol*10);
				seekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC)*10);
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// The system volume changes only when the drag ends, and FLAG_PLAY_SOUND
						// plays a sample at the new level.
						am.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress()/10, AudioManager.FLAG_PLAY_SOUND);
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) { }
				});
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				con.addView(seekBar,params);
			}  else if (position==SETTING_EFFECT) {
				SeekBar seekBar=new SeekBar(getContext());
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				con.addView(seekBar,params);
				seekBar.setMax(100);
				// An effect volume of 0.5 shows as progress 50.
				seekBar.setProgress((int) (effectVolume*100f));
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Applied and saved on release; progress 35 becomes 0.35.
						effectVolume=seekBar.getProgress()/100f;
						setSettings();
					}
					@Override public void onStartTrackingTouch(SeekBar seekBar) {}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					}
				});} else if( (position==SETTING_FONTSIZE_TOP) || (position ==SETTING_FONTSIZE_BOTTOM) ) {
					final TextView textView = new TextView(getContext());
					// Gives 0 for the question size row and 1 for the option size row, matching
					// fontSizeListDialog.
					final int pos = position - SETTING_FONTSIZE_TOP;
					textView.setText( (position==SETTING_FONTSIZE_TOP ) ? ("" + fontsize_top ) : ("" + fontsize_bottom));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(80, 70);
					params.gravity=Gravity.CENTER_VERTICAL;
					params.rightMargin = 20;
					con.addView(textView,params);
					// The whole cell opens the size dialog, which then writes the chosen value
					// into this text view.
					con.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							fontSizeListDialog(textView,pos);
						}
					});
				} else {

					// The SwitchCompat is built from an AppCompat-themed wrapper context because
					// this activity is a plain Activity.
					Context themedContext = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_AppCompat_Light);
					SwitchCompat sw=new SwitchCompat(themedContext);
					sw.setTag(position);
					sw.setShowText(true);
					sw.setSwitchMinWidth(Utils.dpToPx(getApplicationContext(), 80));
					sw.setThumbResource(R.drawable.switch_thumb);

					// When the switch is checked, the question shows the spelling, labeled by the
					// English string.
					if (position==SETTING_Q_LANG) {
						sw.setChecked(questionIsSpell);
						sw.setTextOn(getString(R.string.english));
						sw.setTextOff(getString(R.string.korean));
					} else {
						sw.setTextOn("On");
						sw.setTextOff("Off");
						sw.setChecked(autoCheck);
					}
					sw.setOnCheckedChangeListener(this);


					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(Utils.dpToPx(getApplicationContext(), 150), 70);
					params.gravity=Gravity.CENTER_VERTICAL;
					params.rightMargin = 20;
					con.addView(sw,params);
				}
			return v;
		}
	}
	/**
	 * Draws the options of the current quiz and handles their clicks through ItemClickedCallback.
	 */
	class OptionAdapter extends ArrayAdapter<Word> implements ItemClickedCallback {
		public OptionAdapter(Context context, ArrayList<Word> options ) {
			super(context, 0, options);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=convertView;
			if (v==null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v=vi.inflate(R.layout.item_quiz_option,null);
				TextView tvTitle=(TextView)v.findViewById(R.id.tvTitle);
				// Single-line ellipsizing is set once when the row is inflated, since recycled
				// rows keep it.
				tvTitle.setSingleLine();
				tvTitle.setEllipsize(TextUtils.TruncateAt.END);
			}
			v.setTag(position);
			TextView tvTitle=(TextView)v.findViewById(R.id.tvTitle);
			ImageView ivMark=(ImageView)v.findViewById(R.id.ivMark);
			// The size is applied on every bind, so notifyDataSetChanged after a size change
			// resizes the rows.
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize_bottom);
			tvTitle.setText(getOptionText(quiz.getOption(position)));
			int answerIndex=quiz.getAnswerIndex();
			boolean isMarked=quiz.isMarked(position);
			// A marked row shows a check if it is the answer and a cross otherwise.
			if (isMarked) {
				int resId = answerIndex==position ? R.drawable.icon_v : R.drawable.icon_x;
				ivMark.setVisibility(View.VISIBLE);
				ivMark.setImageResource(resId);
			} else {
				ivMark.setVisibility(View.INVISIBLE);
			}
			return v;
		}
		@Override
		public void onItemClicked(int index) {
			// Ignores taps during the delay and repeat taps on an option that is already marked.
			if (!canInput || quiz.isMarked(index)) return;

			quiz.setMark(index);

			if (index==quiz.getAnswerIndex()) {
				Utils.playSound(QuizActivity.this, R.raw.correct, effectVolume);
				// A mark count of 1 means the first pick was right; wrong then right gives 2, so
				// the badge and auto-check are skipped and the word stays unchecked.
				if (quiz.getMarkCount()==1) {
					ivCorrect.setVisibility(View.VISIBLE);
					if (autoCheck)
						setAnswerCheck();
				}
				nextQuizDelayed();
			} else {
				Utils.playSound(QuizActivity.this, R.raw.wrong, effectVolume);
			}
			// Redraws the rows so the new mark appears.
			notifyDataSetChanged();
		}
	}
}
