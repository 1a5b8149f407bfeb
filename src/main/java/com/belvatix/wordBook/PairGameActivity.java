/*
 * Runs a matching game in which each round draws up to seven random words from the active word
 * container. Spellings go in a left column and meanings are shuffled into a right column, and the
 * player taps one button on each side to pair them. Button tags carry side and row, and
 * meanIndices links each left row to the right row showing its meaning, which onClick tests. After
 * a round is fully matched, the next round is dealt, or a completion alert closes the screen once
 * no unchecked words remain. A settings dialog adjusts music volume, effect volume and
 * auto-checking of words matched without a mistake.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvatix.wordBook.misc.AdUtils;

import java.util.ArrayList;

public class PairGameActivity extends Activity implements View.OnClickListener {
	/**
	 * Upper bound on rows per round; it sizes every per-row array and is the word count requested
	 * from the container.
	 */
	private static final int MAX_ROW_COUNT = 7;
	
	private ArrayList<Word> words;
	private Button[] leftButtons = new Button[MAX_ROW_COUNT];
	private Button[] rightButtons = new Button[MAX_ROW_COUNT];
	/**
	 * meanIndices[i] is the right-column row that shows the meaning of the word in left row i;
	 * nextGame fills and shuffles it.
	 */
	private int[] meanIndices = new int[MAX_ROW_COUNT];
	/**
	 * Marks left rows whose word was paired wrongly at least once this round, which blocks
	 * auto-checking that word.
	 */
	private boolean[] wrongFlags = new boolean[MAX_ROW_COUNT];
	/**
	 * Number of pairs matched in the current round; it also picks the color from colors before
	 * being incremented.
	 */
	private int matchCount;
	/**
	 * First button of a pending pair, or null when no button is waiting for its partner.
	 */
	private Button pressButton;
	private WordContainer list;
	private TextView tvTitle, tvCount;
	private int backgroundResId;
	private int selectColor = 0xffefefef;
	/**
	 * Seven colors, one per possible match in a round, indexed by matchCount.
	 */
	private int[] colors = {0xffff8888, 0xff88ff88, 0xffffff88, 0xff8888ff, 0xff88ffff, 0xffffff88, 0xffccff88};
	private String[] settingTitles;
	/**
	 * Order must match the SETTING_* positions in SettingsAdapter: 0 sound, 1 effects, 2 auto
	 * check.
	 */
	private final int[] settingTitleResIds = new int[]{
		R.string.sound, 
		R.string.effects, 
		R.string.auto_check, 
	};
	
	private boolean autoCheck;
	private float effectVolume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pair_game);
	
		// restart force if need
		if (WordManager.checkRestartApp(this))
			return;
		
		Utils.setResultOk(this, "study");
		
		settingTitles = ResTool.convert(this.settingTitleResIds);
		
		// Loaded before the first round so autoCheck and effectVolume are ready for the first tap.
		getSettings();

		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvCount = (TextView)findViewById(R.id.tvCount);
		
		backgroundResId = android.R.drawable.btn_default;
		ViewGroup left = (ViewGroup)findViewById(R.id.leftpanel);
		// Tags are "l" plus the row number; onClick reads the first character as the side and the
		// rest as the row. The panel may hold at most MAX_ROW_COUNT buttons, and nextGame replaces
		// the placeholder text for rows in use.
		for (int i = 0; i < left.getChildCount(); i++) {
			Button b = (Button)left.getChildAt(i);
			leftButtons[i] = b;
			b.setTag("l"+i);
			b.setText("bb" + i);
			b.setOnClickListener(this);
			b.setBackgroundResource(backgroundResId);
		}

		ViewGroup right = (ViewGroup)findViewById(R.id.rightpanel);
		// Same setup for the right column, with "r" tags.
		for (int i = 0; i < left.getChildCount(); i++) {
			Button b = (Button)right.getChildAt(i);
			rightButtons[i] = b;
			b.setTag("r"+i);
			b.setText("rr" + i);
			b.setOnClickListener(this);
			b.setBackgroundResource(backgroundResId);
		}
	
		list = WordManager.instance().getWordContainerManager().getActiveWordContainer();
		// Opened here and closed in onDestroy.
		list.open();
		
		nextGame();
		updateTitle();
		
		AdUtils.setupAdmob(this);
	}
	
	@Override
	protected void onDestroy() {
		if (list != null)
			list.close();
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pair_game, menu);
		return true;
	}
	
	private void updateTitle() {
		tvTitle.setText(list.getTitle());
		// Shows how many words in the container are still unchecked, e.g. "(12)"; it is refreshed
		// after auto-check marks a word.
		tvCount.setText("(" + list.getUncheckedCount() + ")");
	}
	
	public void onSettings(View v) {
		showSettingsPopup();
	}

	private void showSettingsPopup() {
		AlertDialog.Builder aDialog;
	    // The Holo light dialog theme constructor is only used on API level 14 and above.
	    if (Build.VERSION.SDK_INT >= 14) {
			aDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
	    } else {
	    	aDialog = new AlertDialog.Builder(this);
	    }
	    
		final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_quiz_settings, null);
		
		// Listview에 설정제목 표시
		ListView listView = (ListView)contentView.findViewById(R.id.listView1);
		listView.setAdapter(new SettingsAdapter(this));
				
		aDialog.setView(contentView);
	    aDialog.setTitle(ResTool.convert(R.string.options));
	    aDialog.setCancelable(true);
	    aDialog.setIcon(R.drawable.icon_settings_mini);
	    // The row controls apply settings as they change, so this button only needs AlertDialog's
	    // default dismissal.
	    aDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    final AlertDialog dlg = aDialog.create();
	    dlg.show();
	}
	
	class SettingsAdapter extends ArrayAdapter<String> implements CompoundButton.OnCheckedChangeListener {
		private static final int SETTING_SOUND = 0;
		private static final int SETTING_EFFECT = 1;
		private static final int SETTING_AUTO_CHECK = 2;
		
		public SettingsAdapter(Context context) {
			super(context, 0, settingTitles);
			setup();
		}
		
		private void setup() {
		}

		/**
		 * Running counter used only to tag freshly inflated rows as "view0", "view1" and so on.
		 */
		int count = 0;
		
		@Override
		public void onCheckedChanged(CompoundButton sw, boolean isChecked) {
			// The tag is the row position set in getView, boxed as an Integer; only the auto-check
			// row has a switch.
			int tag = (Integer)sw.getTag();
			switch (tag) {
			case SETTING_AUTO_CHECK : 
				// Saved right away so the choice survives leaving the screen.
				autoCheck = sw.isChecked(); 
				setSettings();
				break;
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_quiz_setting, null);
				v.setTag("view" + count++);
			}
			
			TextView tv = (TextView)v.findViewById(R.id.textView1);
			tv.setText(settingTitles[position]);
			
			LinearLayout con = (LinearLayout)v.findViewById(R.id.cell);
			// A recycled row still holds the control added last time at index 1, and removing it
			// keeps controls from piling up.
			if (con.getChildCount() == 2)
				con.removeViewAt(1);
			
			LinearLayout.LayoutParams params;

			if (position == SETTING_SOUND) {
				final SeekBar seekBar = new SeekBar(getContext());
				final AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
				final int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Scales the range by ten; on release the progress is divided back with integer
				// division. For example, a maximum of 15 gives 0..150, and progress 87 sets stream
				// volume 8.
				seekBar.setMax(maxVol * 10);
				seekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 10);
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Only the release changes the system music volume, not each drag
							// step.
							am.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress() / 10, AudioManager.FLAG_PLAY_SOUND);
						}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {}
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
				params = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				con.addView(seekBar, params);
			}
			else if (position == SETTING_EFFECT) {
				final SeekBar seekBar = new SeekBar(getContext());
				params = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				con.addView(seekBar, params);
				seekBar.setMax(100);
				// Effect volume is stored as 0..1 and shown as 0..100, e.g. 0.45 shows as 45.
				seekBar.setProgress((int)(effectVolume * 100));
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Turns progress back into a fraction, e.g. 45 becomes 0.45, and
							// persists it.
							effectVolume = (float)seekBar.getProgress() / 100;
							setSettings();
						}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {}
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
				});
			}
			else {
				ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_AppCompat_Light);
				SwitchCompat sw = new SwitchCompat(ctw);
				// The position lets onCheckedChanged tell which setting the switch belongs to.
				sw.setTag(position);
				sw.setChecked(autoCheck);
				sw.setTextOn("On");
				sw.setTextOff("Off");
				sw.setShowText(true);
				sw.setSwitchMinWidth(Utils.dpToPx(getApplicationContext(), 80));
				sw.setThumbResource(R.drawable.switch_thumb);
				sw.setOnCheckedChangeListener(this);
				params = new LinearLayout.LayoutParams(Utils.dpToPx(getApplicationContext(), 150), 70);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 20;
				con.addView(sw, params);
			}
					
			return v;
		}
	}

	@Override
	public void onClick(View v) {
		// With no words in the round, taps are ignored.
		if (words.size() < 1)
			return;
		
		Button b = (Button)v;
		// Tapping a spelling speaks the word in that row, whether the tap starts or completes a
		// pair.
		if (((String)b.getTag()).charAt(0) == 'l') {
			int index = Integer.parseInt(((String)b.getTag()).substring(1));
			WordManager.instance().playEnglishSound(words.get(index).spell);
		}
		
		// First tap of a pair: remember it and highlight it.
		if (pressButton == null) {
			pressButton = b;
			b.setSelected(true);
			b.setBackgroundColor(selectColor);
		}
		else {
			// 동종의 것을 누르면 이전 것은 취소되어야 한다.
			String old = (String)pressButton.getTag();
			String cur = (String)b.getTag();
			
			// A second button on the same side cancels the pending one, and the new tap is not
			// selected either.
			if (old.charAt(0) == cur.charAt(0)) {
				pressButton.setBackgroundResource(backgroundResId);
				pressButton.setSelected(false);
				pressButton = null;
				return;
			}
			
			// From here leftTag/leftIndex always refer to the left (spelling) row and
			// rightTag/rightIndex to the right row, whichever was tapped first.
			boolean oldLeft = old.charAt(0) == 'l';  // left 는 spell을 담당한다.
			String leftTag, rightTag;
			int index, leftIndex;
			// index ends up as the left row number in either branch, the same as leftIndex; it
			// keys wrongFlags and words.
			if (oldLeft) {
				leftTag = old;
				rightTag = cur;
				index = Integer.parseInt(old.substring(1));
			} else {
				leftTag = cur;
				rightTag = old;
				index = Integer.parseInt(cur.substring(1));
			}
			
			leftIndex = Integer.parseInt(leftTag.substring(1));
			int rightIndex = Integer.parseInt(rightTag.substring(1));
			
			// 옳바름
			if (meanIndices[leftIndex] == rightIndex) {
				// 각각의 버튼을 감춘다.
				b.setVisibility(View.INVISIBLE);
				// Matched buttons are hidden and made unclickable, so they stay out of play until
				// nextGame resets them.
				pressButton.setVisibility(View.INVISIBLE);
				pressButton.setBackgroundColor(colors[matchCount]);
				b.setSelected(true);
				b.setBackgroundColor(colors[matchCount]);
				pressButton.setClickable(false);
				b.setClickable(false);
				pressButton = null;
				matchCount++;
				
				// 처음부터 틀린적이 없으면 체크 설정
				if (autoCheck && !wrongFlags[index]) {
					Word w = words.get(index);
					list.setChecked(w.id, true);
					updateTitle();
				}
				
				// 옳바른 처리
				Utils.playSound(this, R.raw.correct, effectVolume);
				
				// 단어 모두 소진되었으면 다음을 출제한다.
				if (matchCount >= words.size()) {
					Utils.playSound(this, R.raw.complete, effectVolume);
					
					// uncheck 단어가 없으면,
					if (list.getUncheckedCount() == 0) {
						// end 처리
						endQuiz();
					}
					else
						nextGame();
				}
			}  // 옳바른 경우
			else {
				// 처음부터 틀린 것으로 기록한다.
				wrongFlags[index] = true;
				pressButton.setBackgroundResource(backgroundResId);
				pressButton.setSelected(false);
				pressButton = null;
				
				// 틀린 처리
				Utils.playSound(this, R.raw.wrong, effectVolume);
			}
		}
	}
	
	private void endQuiz() {
		// The activity closes only when the user confirms the alert.
		Utils.alert(this, ResTool.convert(R.string.congratulations), ResTool.convert(R.string.completed), new Utils.OnAlertListener() {
			@Override
			public void onAlertOk() {
				finish();
			}
		}, true, R.drawable.icon_notice);

	}

	private void nextGame() {
		// The container may return fewer than MAX_ROW_COUNT words; count decides which rows show.
		words = list.getRandomWords(MAX_ROW_COUNT, true);
		matchCount = 0;
		int count = words.size();
		
		// init MeanIndex
		for (int i = 0; i < MAX_ROW_COUNT; i++) {
			wrongFlags[i] = false;
			leftButtons[i].setVisibility(i < count ? View.VISIBLE : View.INVISIBLE);
			rightButtons[i].setVisibility(i < count ? View.VISIBLE : View.INVISIBLE);
			leftButtons[i].setClickable(true);
			rightButtons[i].setClickable(true);
			leftButtons[i].setBackgroundResource(backgroundResId);
			rightButtons[i].setBackgroundResource(backgroundResId);
		}
		// Starts with the identity mapping, so left i points to right i before mixing.
		for (int i = 0; i < count; i++) {
			meanIndices[i] = i;
		}
		
		// mixing
		int temp, i1, i2;
		// Makes count random swaps of two positions, possibly the same one; each swap keeps
		// meanIndices a permutation of 0..count-1.
		for (int i = 0; i < count; i++) {
			i1 = (int)(Math.random() * count);
			i2 = (int)(Math.random() * count);
			temp = meanIndices[i1];
			meanIndices[i1] = meanIndices[i2];
			meanIndices[i2] = temp;
		}
		
		// set words
		for (int i = 0; i < count; i++) {
			Word w = words.get(i);
			leftButtons[i].setText(w.spell);
			// This placement is what the meanIndices[leftIndex] == rightIndex test in onClick
			// checks against.
			rightButtons[meanIndices[i]].setText(w.mean);
		}
	}

	/**
	 * Writes autoCheck and effectVolume under the keys getSettings reads; commit writes
	 * synchronously.
	 */
	private void setSettings() {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("pairGameAutoCheck", autoCheck);
		editor.putFloat("effectVolume", effectVolume);
		editor.commit();
	}

	private void getSettings() {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults when nothing is stored are auto-check on and full effect volume.
		autoCheck = settings.getBoolean("pairGameAutoCheck", true);
		effectVolume = settings.getFloat("effectVolume", 1);
	}

	/**
	 * Layout click handler that behaves like the system back key.
	 */
	public void onBack(View view) {
		onBackPressed();
	}
}
