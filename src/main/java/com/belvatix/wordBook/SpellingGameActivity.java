/*
 * Runs a letter-guessing spelling game over the active word container: each round picks a random
 * word, shows its meaning and a masked spelling, and the player taps on-screen letter keys. A hit
 * uncovers letters, and a miss costs one of seven lives. At zero lives the keyboard keeps only the
 * word's letters and the game enters remind mode, where misses cost nothing. When the word is
 * fully uncovered, a background thread posts timed messages to a Handler that blinks the word on
 * the UI thread and then starts the next round. Effect volume and auto-check are kept in the
 * default SharedPreferences and edited from a popup list.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belvatix.wordBook.controls.CheckBoxEx;
import com.belvatix.wordBook.controls.SpellingView;
import com.belvatix.wordBook.misc.AdUtils;

public class SpellingGameActivity extends Activity implements View.OnClickListener {
	static private final int MODE_NEXT = 0;
	static private final int MODE_REMIND = 1;
	private static final int DEFAULT_LIFE = 7;

	/**
	 * Holds seven icons: the first comes from the layout and setup creates the other six.
	 */
	private ImageView[] lifes = new ImageView[DEFAULT_LIFE];
	/**
	 * Filled in layout order by setup; nextGame and uncoverSpell use indices 0 to 25 as the letter
	 * keys.
	 */
	private Button[] buttons = new Button[27];
	private WordContainer currCon;
	private CheckBoxEx checkBoxReplay;
	private int life;
	private TextView tvTitle;
	private TextView tvCount;
	private Word currWord;
	private TextView tvMean;
	private SpellingView spellView;
	/**
	 * MODE_NEXT is normal play; MODE_REMIND is set once lives run out and is reset by the
	 * Handler's finish message or by onNextGame.
	 */
	private int mode;
	/**
	 * Cleared from the moment a word is solved until nextGame runs, so taps are ignored while the
	 * word blinks.
	 */
	private boolean canInput = true;
	/**
	 * Ranges from 0 to 1 and is passed to every effect sound; the effect slider sets it as
	 * progress / 100.
	 */
	private float effectVolume;
	private boolean autoCheck;
	private String[] settingTitles;
	private final int[] settingTitleResIds = new int[] { R.string.sound,
			R.string.effects, R.string.auto_check };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spelling_game);
		// On an early return currCon stays null, which onDestroy checks so it neither saves
		// settings nor closes a container.
		if (WordManager.checkRestartApp(this))
			return;
		settingTitles = ResTool.convert(settingTitleResIds);
		Utils.setResultOk(this, "study");
		setup();
		currCon = WordManager.instance().getWordContainerManager()
				.getActiveWordContainer();
		// Paired with currCon.close() in onDestroy.
		currCon.open();
		nextGame();
		updateTitle();
		getSettings();
		AdUtils.setupAdmob(this);
	}

	@Override
	protected void onDestroy() {
		AdUtils.destroy(this);
		if (currCon != null) {
			// Saves settings before the container is closed, so slider changes persist even if the
			// dialog never wrote them.
			setSettings();
			currCon.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		AdUtils.pause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdUtils.resume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.spelling_game, menu);
		return true;
	}

	private void setup() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvCount = (TextView) findViewById(R.id.tvCount);
		spellView = (SpellingView) findViewById(R.id.spellingView1);
		tvMean = (TextView) findViewById(R.id.tvMean);
		checkBoxReplay = (CheckBoxEx) findViewById(R.id.checkBoxReplay);
		checkBoxReplay.setImage(R.drawable.icon_replay_on,
				R.drawable.icon_replay_off);
		// life bar
		LinearLayout lifeBar = (LinearLayout) findViewById(R.id.lifeBar);
		lifes[0] = (ImageView) lifeBar.getChildAt(0);
		for (int i = 1; i < DEFAULT_LIFE; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.icon_spelling);
			lifeBar.addView(imageView);
			lifes[i] = imageView;
		}
		// virtual keyboard
		TableLayout table = (TableLayout) findViewById(R.id.virtualKeyboard);
		int count = table.getChildCount();
		int index = 0;
		// Skips non-row children and non-button cells, so key order follows the layout; more than
		// 27 buttons would overflow the array.
		for (int i = 0; i < count; i++) {
			View view = table.getChildAt(i);
			if (view instanceof TableRow) {
				TableRow row = (TableRow) view;
				int cols = row.getChildCount();
				for (int j = 0; j < cols; j++) {
					if (!(row.getChildAt(j) instanceof Button))
						continue;
					Button btn = (Button) row.getChildAt(j);
					buttons[index++] = btn;
					btn.setOnClickListener(this);
				}
			}
		}
	}

	private void updateTitle() {
		tvTitle.setText(currCon.getTitle());
		// Shows the unchecked count in parentheses, for example "(12)".
		tvCount.setText("(" + currCon.getUncheckedCount() + ")");
	}

	public void onPlaySound(View view) {
		if (currWord != null)
			WordManager.instance().playEnglishSound(currWord.spell);
	}

	public void onSettings(View view) {
		showSettingsPopup();
	}

	private void setSettings() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("effectVolume", effectVolume);
		editor.putBoolean("spellGameAutoCheck", autoCheck);
		editor.commit();
	}

	private void getSettings() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		effectVolume = settings.getFloat("effectVolume", 1.0f);
		autoCheck = settings.getBoolean("spellGameAutoCheck", true);
	}

	public void nextGame() {
		// A null result means there is nothing to study. finish() does not stop the rest of
		// onCreate, which still runs afterwards.
		currWord = currCon.getRandomWordOfEnglish(1, 1000, true);
		if (currWord == null) {
			Utils.toast(this,
					ResTool.convert(R.string.no_words_for_study));
			finish();
		} else {
			// Re-enables input, refills the seven lives and shows again every key hidden in the
			// previous round.
			canInput = true;
			if (checkBoxReplay.isChecked())
				onPlaySound(null);
			spellView.setWord(currWord);
			tvMean.setText(currWord.mean);
			setLife(DEFAULT_LIFE);
			for (int i = 0; i < 26; i++)
				buttons[i].setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each key is hidden and then shown again only if its first label character equals a character
	 * of the lowercased spelling; for "Cat", only the keys labelled c, a and t stay visible.
	 */
	public void uncoverSpell() {
		for (int i = 0; i < 26; i++) {
			buttons[i].setVisibility(View.INVISIBLE);
			String spell = currWord.spell.toLowerCase();
			char key = buttons[i].getText().toString().charAt(0);
			for (int j = 0; j < spell.length(); j++) {
				char ch = spell.charAt(j);
				if (ch == key) {
					buttons[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void setLife(int n) {
		// Negative values clamp to 0; icons with index below life are shown, so setLife(4) shows
		// the first four and hides the last three.
		life = (n < 0) ? 0 : n;
		for (int i = 0; i < DEFAULT_LIFE; i++) {
			lifes[i].setVisibility((i < life) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (canInput == false)
			return;
		// With no lives left in normal mode, a tap starts a new word instead of counting as a
		// guess.
		if (life == 0 && mode == MODE_NEXT) {
			nextGame();
		} else {
			Button btn = (Button) v;
			String s = btn.getText().toString();
			char ch = s.charAt(0);
			// A true result is treated as a hit and plays the correct sound; isClear then means
			// every letter is uncovered.
			if (spellView.setMaskAlphabet(ch)) {
				Utils.playSound(this, R.raw.correct, effectVolume);
				if (spellView.isClear()) {
					canInput = false;
					Utils.playSound(this, R.raw.complete, effectVolume);
					// A word counts as learned only when it is solved before the lives run out and
					// auto-check is on.
					if (mode != MODE_REMIND) {
						if (autoCheck)
							setAnswerCheck();
					}
					// Five iterations, 200 ms apart, send cover, uncover, cover, uncover and
					// cover. Message 200 then loads the next word. An interrupt ends the loop
					// early but still sends 200.
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean isBlink = true;
							for (int i = 0; i < 5; i++) {
								try {
									if (isBlink) {
										mHandler.sendEmptyMessage(100);
										isBlink = false;
										Thread.sleep(200);
									} else {
										mHandler.sendEmptyMessage(110);
										isBlink = true;
										Thread.sleep(200);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
									break;
								}
							}
							mHandler.sendEmptyMessage(200);
						}
					}).start();
				}
			} else {
				// In remind mode a miss does nothing beyond hiding the key.
				if (mode == MODE_NEXT) {
					Utils.playSound(this, R.raw.wrong, effectVolume);
					if (life > 0)
						setLife(life - 1);
					// Reaching zero shows which keys belong to the word and switches to remind
					// mode, so the player finishes it without penalty.
					if (life == 0) {
						uncoverSpell();
						mode = MODE_REMIND;
					}
				}
			}
			// The tapped key is hidden after a hit or a miss, so each letter can be tried once per
			// word.
			btn.setVisibility(View.INVISIBLE);
		}
	}

	private void setAnswerCheck() {
		// Marks the word by id and refreshes the unchecked count shown in the title.
		currCon.setChecked(currWord.id, true);
		updateTitle();
	}

	/**
	 * Built during construction on the main thread, so its messages run on the UI thread where the
	 * views can be changed.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: // blink: cover
				spellView.coverAll();
				break;
			case 110: // blink: uncover
				spellView.noneCoverAll();
				break;
			case 200: // blinking finished, start the next word
				// Resetting the mode first lets a word finished in remind mode lead back into
				// normal play.
				mode = MODE_NEXT;
				nextGame();
				break;
			}
		}
	};

	private void showSettingsPopup() {
		AlertDialog.Builder aDialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			aDialog = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT);
		} else {
			aDialog = new AlertDialog.Builder(this);
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_quiz_settings, null);
		ListView listView = (ListView) contentView.findViewById(R.id.listView1);
		listView.setAdapter(new SettingsAdapter(this));

		aDialog.setView(contentView);
		aDialog.setTitle(ResTool.convert(R.string.options));
		aDialog.setCancelable(true);
		aDialog.setIcon(R.drawable.icon_settings_mini);

		// The empty listener only closes the dialog, because every control applies its change as
		// it is used.
		aDialog.setNegativeButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dlg = aDialog.create();
		dlg.show();
	}

	/**
	 * Row 0 holds the system music volume slider, row 1 the effect volume slider and row 2 the
	 * auto-check switch, matching the order of settingTitles.
	 */
	class SettingsAdapter extends ArrayAdapter<String> implements
			CompoundButton.OnCheckedChangeListener {
		int count = 0;

		public SettingsAdapter(Context context) {
			super(context, 0, settingTitles);
			setup();
		}

		private void setup() {
		}

		private static final int SETTING_SOUND = 0;
		private static final int SETTING_EFFECT = 1;
		private static final int SETTING_AUTO_CHECK = 2;

		@Override
		public void onCheckedChanged(CompoundButton sw, boolean isChecked) {
			// The tag is the row position that getView set on the switch.
			int index = (Integer) sw.getTag();
			switch (index) {
			case SETTING_AUTO_CHECK:
				// Auto-check is written to preferences at once, while effect volume is saved only
				// through setSettings.
				autoCheck = sw.isChecked();
				setSettings();
				break;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_quiz_setting, null);
				v.setTag("view" + count++);
			}
			TextView tv = (TextView) v.findViewById(R.id.textView1);
			tv.setText(settingTitles[position]);
			LinearLayout con = (LinearLayout) v.findViewById(R.id.cell);
			// A recycled row may still hold the control from its earlier position, so it is
			// removed and only the title remains before the new control is added.
			if (con.getChildCount() == 2)
				con.removeViewAt(1);
			if (position == SETTING_SOUND) {
				SeekBar seekBar = new SeekBar(getContext());
				final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Scaled by ten for a finer track, then truncated on release; with a maximum of 15
				// the range is 0 to 150, and progress 87 sets volume 8.
				seekBar.setMax(maxVol * 10);
				seekBar.setProgress(am
						.getStreamVolume(AudioManager.STREAM_MUSIC) * 10);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC,
								seekBar.getProgress() / 10,
								AudioManager.FLAG_PLAY_SOUND);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				con.addView(seekBar, params);
			} else if (position == SETTING_EFFECT) {
				SeekBar seekBar = new SeekBar(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				con.addView(seekBar, params);
				seekBar.setMax(100);
				// Maps 0 to 1 onto 0 to 100; 0.35 shows as 35, and releasing at 35 stores 0.35.
				seekBar.setProgress((int) (effectVolume * 100));
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						effectVolume = seekBar.getProgress() / 100f;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});
			} else {
				// SwitchCompat needs an AppCompat theme, so it is built on a wrapped context.
				ContextThemeWrapper ctw = new ContextThemeWrapper(
						getApplicationContext(), R.style.Theme_AppCompat_Light);
				SwitchCompat sw = new SwitchCompat(ctw);
				sw.setTag(position);
				sw.setChecked(autoCheck);
				sw.setTextOn("On");
				sw.setTextOff("Off");
				sw.setShowText(true);
				sw.setSwitchMinWidth(Utils.dpToPx(getApplicationContext(), 80));
				sw.setThumbResource(R.drawable.switch_thumb);
				sw.setOnCheckedChangeListener(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dpToPx(
						getApplicationContext(), 150), 70);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				con.addView(sw, params);
			}
			return v;
		}
	}

	/**
	 * Ignored while a solved word blinks; otherwise it skips the current word without marking it
	 * and returns to normal mode.
	 */
	public void onNextGame(View view) {
		if (canInput == false)
			return;
		mode = MODE_NEXT;
		nextGame();
	}

	public void onBack(View view) {
		onBackPressed();
	}
}
