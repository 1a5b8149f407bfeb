/*
 * Shows the words of the active word container in a filterable list and opens one word at a time
 * in an embedded or web dictionary pane. Every list refresh goes through updateWordList, which
 * rebuilds the cursor for the stored show mode (all, unchecked or checked) and the sort mode,
 * while the keyword box reruns the same query through the adapter's filter; calls that change data
 * therefore reapply the keyword afterward. Opening a word sets currWord and currWordIndex, its row
 * position in the current cursor, which movePrevWord, moveNextWord, swipes and WordListPlayer use
 * to step through the list. setMode switches among the LIST, EMBED and WEB views, and
 * onBackPressed unwinds edit mode, link history or web history before the list is left. Dialogs
 * handle export, import, folder copy and move, study games, an alphabet index popup and a volume
 * setting.
 */
package com.belvatix.wordBook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.belvatix.manage.DialogUtils;
import com.belvatix.manage.DialogUtils.OnCompleteListener;
import com.belvatix.manage.view.FlowLayout;
import com.belvatix.manage.view.Section;
import com.belvatix.manage.view.SectionedAdapter;
import com.belvatix.manage.view.SectionedListView;
import com.belvatix.manage.view.SideSelector;
import com.belvatix.wordBook.FolderSelectPopup.OnFolderSelectListener;
import com.belvatix.wordBook.IWordContainer.SortMode;
import com.belvatix.wordBook.IconAlertDialog.IconAlertDialogCallback;
import com.belvatix.wordBook.Utils.OnConfirmListener;
import com.belvatix.wordBook.Utils.OnPromptViewListener;
import com.belvatix.wordBook.controls.CheckBoxEx;
import com.belvatix.wordBook.controls.DictionaryTab;
import com.belvatix.wordBook.controls.DictionaryTab.OnDictionaryChangeListener;
import com.belvatix.wordBook.controls.ImageButtonEx;
import com.belvatix.wordBook.controls.WordListPlayer;
import com.belvatix.wordBook.controls.WordListPlayer.WordListPlayListener;
import com.belvatix.wordBook.misc.AdUtils;
import com.belvatix.wordBook.misc.CursorSelection;
import com.belvatix.wordBook.misc.DicLinkMovementMethod;
import com.belvatix.wordBook.misc.DicLinkMovementMethod.OnLinkClickListener;
import com.belvatix.wordBook.misc.FileLog;
import com.belvatix.wordBook.misc.WordHistory;
import com.belvatix.wordBook.misc.WordHistory.WordItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * 선택한 마이폴더를 보여준다.
 */
public class MyFolderViewActivity extends ListActivity implements IconAlertDialogCallback, OnLinkClickListener, OnCompleteListener {
	/**
	 * Positions in the import menu built by showImportMenu, continuing after FORMAT_EXCEL (0) and
	 * FORMAT_TXT (1); the switch there compares the tapped item index with them.
	 */
	private static final int FORMAT_DAUM_DIC = 2;
	private static final int FORMAT_STUDYBANK = 3;
	private static final int FORMAT_STUDYBANK_MYWORD = 4;
	private static final int FORMAT_QUIZLET = 5;
	private static final int FORMAT_HISTORY = 6;
	private static final int FORMAT_FAVORITES = 7; 
	private static final int FORMAT_CLIPBOARD = 8;

	
	/**
	 * Passed to DataUtils.getRawText when the folder is turned into text for the clipboard and for
	 * email.
	 */
	private static final String DELIMITER = "//";

	/**
	 * Positions in the options list of showListViewOptions, following SORT_ABC (0) and SORT_DATE
	 * (1); the item array there must keep this order for the switch to match.
	 */
	private static final int CHECK_ALL = 2;
	private static final int UNCHECK_ALL = 3;
	private static final int REMOVE_CHECKED = 4;
	private static final int REMOVE_DUPLICATED = 5;

	/**
	 * Each mode is also an index into listShowModeButtons and the value saved under
	 * folderListShowMode.
	 */
	private static final int LIST_SHOW_MODE_ALL = 0;
	private static final int LIST_SHOW_MODE_UNCHECKED = 1; 
	private static final int LIST_SHOW_MODE_CHECKED = 2;

	
	/**
	 * Options list positions for the two sort orders; CHECK_ALL and the rest continue from 2.
	 */
	private static final int SORT_ABC = 0, SORT_DATE = 1;

	/**
	 * Positions in the word options dialog of showWordOption, matched against the tapped item
	 * index; the string and icon arrays there follow the same order.
	 */
	static final int COPY = 0;
	static final int MOVE = 1;
	static final int DELETE = 2;
	static final int EDIT = 3;
	static final int NOTIFICATION = 4;

	/**
	 * Radio button ids indexed by list show mode; getListShowModeForResourceId maps an id back to
	 * its index.
	 */
	private static int[] listShowModeButtons = { R.id.btnShowAll, R.id.btnShowUnchecked, R.id.btnShowChecked };

	/**
	 * Parallel arrays for the study popup: the item tapped in IconAlertDialog gives the index that
	 * onAlertDialogSelected uses to pick the activity class.
	 */
	public static final int[] studyItemResources = { R.string.flash_card, R.string.speed_quiz, R.string.match_up, R.string.spelling_bee };
	public static final Class<?>[] studyClasses = { FlashCardActivity.class, QuizActivity.class, PairGameActivity.class, SpellingGameActivity.class };
	public static final Integer[] studyIcons = { R.drawable.icon_study, R.drawable.icon_quiz, R.drawable.icon_match, R.drawable.icon_spelling };

	/**
	 * Export and file import formats; each is also an index into exts.
	 */
	static final int FORMAT_EXCEL = 0;
	static final int FORMAT_TXT = 1;

	/**
	 * Extension per format, used both to name exported files and to filter the files offered for
	 * import.
	 */
	static final String[] exts = { ".xls", ".txt" };
	/**
	 * Files listed by showSDFiles, kept so the dialog's click handler can map the tapped row back
	 * to its File.
	 */
	private File[] extFiles;
	private FolderSelectPopup folderSelectPopup;

	
	
	/**
	 * Accepts names ending with the given extension in any letter case, so VERBS.XLS passes a
	 * filter built with .xls.
	 */
	public class ExtFileFilter implements FilenameFilter {
		private String ext;

		public ExtFileFilter(String ext) {
			this.ext = ext;
		}

		@SuppressLint("DefaultLocale") @Override
		public boolean accept(File dir, String name) {
			return name.toLowerCase().endsWith(ext);
		}
	}
	
	/**
	 * LIST shows the word list; EMBED and WEB hide it and show the word pane, with embedDicView
	 * visible only for EMBED.
	 */
	private enum Mode {
		LIST, EMBED, WEB
	}


	private WordContainer currCon;
	private TextView tvTitle, tvCount;
	private View wordListView;
	private View wordConView;
	private View embedDicView;
	private View defaultBar;
	private View editBar;
	private WebView webView;
	private Word currWord;
	/**
	 * Position of currWord in the cursor the list adapter currently holds, used to step to the
	 * previous or next row.
	 */
	private int currWordIndex;
	private DictionaryTab dictTab;

	private RadioGroup rgListShowMode;
	/**
	 * One of the LIST_SHOW_MODE values; read from preferences in getSettings and written back in
	 * onDestroy.
	 */
	private int listShowMode = 0;
	private boolean editMode;

	private boolean isChanged;
	/**
	 * Latest cursor behind the list, replaced by updateWordList and by every adapter cursor
	 * change, keyword filtering included.
	 */
	private Cursor wordCursor;

	/**
	 * Edit-mode row selection tied to wordCursor; it is rebuilt whenever the cursor changes, so
	 * selections do not survive a reload.
	 */
	private CursorSelection cursorSelection;
	private CheckBox checkBoxAll;

	private WordListAdapter adapt;

	SectionedAdapter<String> adapter;
	SectionedListView listview;

	private EditText edtKeyword;
	/**
	 * Twenty-six upper-case letters used by the side selector to turn a touch height into a
	 * section letter.
	 */
	public static String[] ALPHABET = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	/**
	 * Maps a section letter to its first row in the alphabet popup list; filled by onPopup.
	 */
	private LinkedHashMap<String, Integer> mapIndex;
	private WordManager manager;
	/**
	 * English-English entry shown in place of the folder word's own text when that dictionary is
	 * selected; may be null.
	 */
	private Word linkWord;

	private boolean autoPlaySound;
	private WordListPlayer wordListPlayer;
	/**
	 * Point of the last ACTION_DOWN seen by dispatchTouchEvent in EMBED mode.
	 */
	private Point pressPos;

	/**
	 * Chain of English-English lookups reached by following links, walked back by onBackPressed
	 * and restarted when another folder word is shown.
	 */
	private WordHistory embedHistory = new WordHistory();

	private DicLinkMovementMethod linkMethod;

	private Mode mode = Mode.LIST;

	/**
	 * Lets WordListPlayer advance through the list by calling moveNextWord and read the current
	 * position and the row count of wordCursor.
	 */
	private WordListPlayListener playListener = new WordListPlayListener() {
		@Override
		public void playNext() {
			moveNextWord();
		}

		@Override
		public int getCurrent() {
			return currWordIndex;
		}

		@Override
		public int getCount() {
			return wordCursor.getCount();
		}
	};

	/**
	 * Builds the screen in an order later steps rely on. checkRestartApp may return early and
	 * leave fields null, which onDestroy and onBackPressed test for. The dictionary tab listener
	 * switches between EMBED and WEB and redraws the word. If the active container cannot be
	 * opened, a toast is shown and the activity finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_folder_view);
		FileLog.log(this, "MyFolderView", "onCreate");
		if (WordManager.checkRestartApp(this))
			return;
		manager = WordManager.instance();
		wordListPlayer = new WordListPlayer(this, playListener);
		dictTab = new DictionaryTab(WordManager.instance().dictManager, this, false);
		dictTab.setOnDictionaryChangeListener(new OnDictionaryChangeListener() {
			@Override
			public void onDictionaryChange(DictionaryTab dictTab, int dict) {
				// Web dictionaries show the word in the WebView; any other choice uses the
				// embedded pane.
				setMode(!manager.isWebDictionary(dict) ? Mode.EMBED : Mode.WEB);
				if (currWord != null) {
					// Switching to English-English needs the linked entry for the current spelling
					// before the redraw.
					if (dict == WordManager.DIC_EMBED_EE) {
						getLinkWord();
					}
				}
				refreshWordView();
				updateDicName();
				if (manager.isEmbedDictionary(dict)) {
					wordListPlayer.stop();
				}
			}
		});
		try {
			currCon = manager.getWordContainerManager().getActiveWordContainer();
			currCon.open();
		} catch (Exception e) {
			Utils.toast(this, "DB 열기에 실패했습니다.");
			finish();
			return;
		}
		// Must come before configure, which applies listShowMode through setShowMode.
		getSettings();

		AdUtils.setupAdmob(this);
		configure();
		updateWordList();
		setMode(Mode.LIST);
		// RESULT_OK is set before the user does anything, so it is the result whenever the
		// activity finishes without another setResult.
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
	}

	/**
	 * Adds no items; options open from the menu key in onKeyDown or from the settings button.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * wordListPlayer stays null when onCreate returns at checkRestartApp, so the player, the saved
	 * show mode and the container are handled only after a full start. The adapter cursor is
	 * closed after the container, and errors while closing are ignored.
	 */
	@Override
	protected void onDestroy() {
		FileLog.log(this, "MyFolderView", "onDestroy");
		if (wordListPlayer != null) {
			wordListPlayer.dispose();
			setSettings();
			if (currCon != null) {
				try {
					currCon.close();
					Cursor c = ((CursorAdapter) getListAdapter()).getCursor();
					if (c != null) {
						c.close();
					}
				} catch (Exception e) {
				}
			}
		}
		AdUtils.destroy(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		FileLog.log(this, "MyFolderView", "onResume");
		super.onResume();
		AdUtils.resume(this);
	}

	@Override
	protected void onPause() {
		FileLog.log(this, "MyFolderView", "onPause");
		AdUtils.pause(this);
		super.onPause();
	}

	/**
	 * Reloads after a study or import screen reports a data change, then reapplies the keyword
	 * because updateWordList queries with an empty one. A tag extra of study reopens the study
	 * chooser.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WordManager.REQUEST_DATA_CHANGED && resultCode == RESULT_OK) {
			Log.d("DJ", "result ok");
			updateWordList();
			if (edtKeyword.length() > 0) {
				adapt.getFilter().filter(edtKeyword.getText().toString());
			}
			String tag = data.getStringExtra("tag");
			if (tag != null && tag.equals("study")) {
				showStudyPopup();
			}
		}

	}

	/**
	 * The hardware menu key opens the options for the current mode; every other key gets the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			handled = true;
			showOptions();
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * In EMBED mode a horizontal swipe wider than 100 pixels moves between words: right (dx > 0)
	 * goes back, left goes forward. Down at x=300 and up at x=150 gives dx=-150, so the next word
	 * shows. The event is passed on in every case, so child views still receive it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = false;
		if (mode != Mode.EMBED) {
			handled = super.dispatchTouchEvent(event);
		} else {
			final int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				final int x = (int) event.getX();
				final int y = (int) event.getY();
				pressPos = new Point(x, y);
			} else if (action == MotionEvent.ACTION_UP) {
				final int x = (int) event.getX();
				final int dx = x - pressPos.x;
				if (Math.abs(dx) > 100) {
					if (dx > 0) {
						movePrevWord();
					} else
						moveNextWord();
				}
			}
			handled = super.dispatchTouchEvent(event);

		}
		return handled;
	}

	/**
	 * Back steps out one layer at a time: edit mode, then each English-English link in
	 * embedHistory, then web history, and only then the word pane. Leaving the activity happens
	 * from the list outside edit mode, or at once when dictTab is null because onCreate stopped
	 * early.
	 */
	@Override
	public void onBackPressed() {
		if (dictTab == null) {
			super.onBackPressed();
			return;
		}
		int currDic = dictTab.currDictionary;
		switch (mode) {
		case LIST:
			if (editMode)
				setEditMode(false);
			else
				super.onBackPressed();
			break;
		case EMBED:
			if (currDic == WordManager.DIC_EMBED_EE) {
				// processBack gives the previous lookup, or null when none is left, in which case
				// the list is shown.
				WordItem item = embedHistory.processBack(null);
				if (item != null) {
					linkWord = manager.getEEDictionary().getWordBySpell(item.word);
					updateEmbedWordView();
					return;
				}
			}
			setMode(Mode.LIST);
			break;
		case WEB:
			if (webView.canGoBack())
				webView.goBack();
			else
				setMode(Mode.LIST);
			break;
		}
	}

	/**
	 * Checks the matching radio button, stores the mode and reloads. updateWordList is what
	 * assigns edtKeyword, so the keyword check that follows depends on it having run first; a
	 * non-empty keyword is reapplied to the fresh unfiltered cursor.
	 */
	private void setShowMode(int mode) {
		rgListShowMode.check(listShowModeButtons[mode]);
		listShowMode = mode;
		updateWordList();
		if (edtKeyword.length() > 0) {
			adapt.getFilter().filter(edtKeyword.getText().toString());
		}
	}

	/**
	 * Shows the list or the word pane and keeps embedDicView visible only in EMBED. Returning to
	 * LIST stops playback, reopens the active container if it is closed, and reloads the list so
	 * edits made in the word pane show up.
	 */
	private void setMode(Mode mode) {
		if (mode == Mode.LIST) {
			wordConView.setVisibility(View.GONE);
			wordListView.setVisibility(View.VISIBLE);
			wordListPlayer.stop();
		} else {
			wordListView.setVisibility(View.GONE);
			wordConView.setVisibility(View.VISIBLE);
		}
		final boolean showEmbed = (mode == Mode.EMBED);
		embedDicView.setVisibility(!showEmbed ? View.GONE : View.VISIBLE);
		this.mode = mode;
		if (mode == Mode.LIST) {
			WordContainer con = manager.getWordContainerManager().getActiveWordContainer();
			if (!con.isOpen())
				con.open();
			updateWordList();
		}
	}

	/**
	 * onSettings, onBarEdit and onStudy are layout click handlers; each stops playback before
	 * opening its dialog or mode.
	 */
	public void onSettings(View view) {
		wordListPlayer.stop();
		showOptions();
	}

	public void onBarEdit(View view) {
		wordListPlayer.stop();
		setEditMode(true);
	}

	public void onStudy(View v) {
		wordListPlayer.stop();
		showStudyPopup();
	}

	/**
	 * Finds the views and wires the list-screen controls. The setShowMode call here also runs the
	 * first updateWordList, which creates the adapter and hooks up the keyword box. The edit bar
	 * copies, moves or deletes the rows selected in cursorSelection.
	 */
	private void configure() {
		editBar = findViewById(R.id.editBar);
		defaultBar = findViewById(R.id.defaultBar);
		editBar.findViewById(R.id.btnCopy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveSelectedWords(true);
			}
		});
		editBar.findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSelectionWords();
			}
		});
		editBar.findViewById(R.id.btnMove).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveSelectedWords(false);
			}
		});
		View btnEditBarCancel = editBar.findViewById(R.id.btnCancel);
		// MULTIPLY tints the cancel button's background toward green while keeping its shading.
		btnEditBarCancel.getBackground().setColorFilter(0xff33ff33, PorterDuff.Mode.MULTIPLY);
		((Button) btnEditBarCancel).setTextColor(Color.WHITE);
		btnEditBarCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				setEditMode(false);
			}
		});
		// Selects or clears every row of the current cursor, then rebinds so the row checkboxes
		// follow.
		checkBoxAll = (CheckBox) findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkBoxAll.isChecked()) {
					cursorSelection.selectAll();
					updateSelectionCount();
				} else {
					cursorSelection.deselectAll();
					updateSelectionCount();
				}
				notifyDatasetChanged();
			}
		});
		

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvCount = (TextView) findViewById(R.id.tvCount);
		wordListView = findViewById(R.id.wordListView);
		wordConView = findViewById(R.id.wordConView);

		embedDicView = findViewById(R.id.embedDicView);
		webView = (WebView) findViewById(R.id.webView1);
		setupWebview();

		rgListShowMode = (RadioGroup) findViewById(R.id.rgShowTab);
		// Maps the tapped button back to its mode index.
		rgListShowMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setShowMode(getListShowModeForResourceId(checkedId));
			}
		});
		setShowMode(listShowMode);

		findViewById(R.id.btnAddWord).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddWordDialog();
			}
		});

		findViewById(R.id.btnSave).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveFolder();
			}
		});
		findViewById(R.id.btnImport).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showImportMenu();
			}
		});


		// Swipes on the dictionary text use a smaller 20 pixel threshold and their own press
		// point. Swipes of more than 100 pixels are left to dispatchTouchEvent, which sees them too.
		embedDicView.setOnTouchListener(new View.OnTouchListener() {
			Point pressPos;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					final int x = (int) event.getX();
					final int y = (int) event.getY();
					pressPos = new Point(x, y);
					handled = true;
				} else if (action == MotionEvent.ACTION_UP) {
					final int x = (int) event.getX();
					final int dx = x - pressPos.x;
					if (Math.abs(dx) > 20 && Math.abs(dx) <= 100) {
						if (dx > 0) {
							movePrevWord();
						} else
							moveNextWord();
					}
				}
				return handled;
			}
		});
		// Opens the copy, move, delete, edit and notify options for the word shown in the pane.
		findViewById(R.id.btn_word_option).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currWord != null) {
					wordListPlayer.stop();
					showWordOption(currWord);
				}
			}
		});
		setupEmbedWordViewButton();
		updateDicName();
	}

	/**
	 * Wires the word pane buttons. Toggling the checkbox writes the checked flag to the database
	 * and reloads the list; under a checked or unchecked filter this can drop the word from the
	 * cursor, which movePrevWord and moveNextWord detect.
	 */
	private void setupEmbedWordViewButton() {
		final CheckBoxEx chkbox = (CheckBoxEx) findViewById(R.id.checkbox);
		chkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currWord.checked = chkbox.isChecked();
				manager.getWordContainerManager().getActiveWordContainer().setChecked(currWord.id, currWord.checked);
				updateWordList();
				isChanged = true;
				TextView tv = (TextView) findViewById(R.id.tv_spell);
				tv.setTypeface(null, currWord.checked ? Typeface.ITALIC : Typeface.NORMAL);
			}
		});

		ImageButtonEx btnSound = (ImageButtonEx) findViewById(R.id.btn_sound);
		btnSound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playCurrentWordSound();
			}
		});

		final CheckBoxEx checkReplay = (CheckBoxEx) findViewById(R.id.btn_replay);
		checkReplay.setImage(R.drawable.icon_replay_on, R.drawable.icon_replay_off);
		checkReplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only sets the flag; movePrevWord, moveNextWord, viewWord and onLinkClick play
				// the sound when it is on.
				autoPlaySound = checkReplay.isChecked();
			}
		});

		View btnEdit = findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currWord != null) {
					wordListPlayer.stop();
					showEditDialog();
				}
			}
		});

		ImageButtonEx btnPrev = (ImageButtonEx) findViewById(R.id.btn_prev);
		btnPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				movePrevWord();
			}
		});

		ImageButtonEx btnNext = (ImageButtonEx) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveNextWord();
			}
		});
	}

	/**
	 * Falls back to the unchecked-only list when nothing is stored.
	 */
	private void getSettings() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		listShowMode = settings.getInt("folderListShowMode", LIST_SHOW_MODE_UNCHECKED);
	}

	/**
	 * commit writes synchronously, so the value is stored before onDestroy goes on.
	 */
	private void setSettings() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("folderListShowMode", listShowMode);
		editor.commit();

	}

	/**
	 * Offers the study games; the choice comes back through onAlertDialogSelected.
	 */
	private void showStudyPopup() {
		final IconAlertDialog dlg = new IconAlertDialog();
		dlg.show(this, ResTool.convert(R.string.study), R.drawable.icon_study, studyItemResources, studyIcons, this);
	}

	/**
	 * Needs currWord to be non-null; looks up its spelling in the English-English dictionary and
	 * passes the result to Utils.replenishPhonetic.
	 */
	private void getLinkWord() {
		linkWord = WordManager.instance().getEEDictionary().getWordBySpell(currWord.spell);
		Utils.replenishPhonetic(linkWord);
	}

	/**
	 * Returns the index of resId in listShowModeButtons, which is the show mode, or -1 when none
	 * matches.
	 */
	private int getListShowModeForResourceId(int resId) {
		for (int i = 0; i < listShowModeButtons.length; i++)
			if (listShowModeButtons[i] == resId)
				return i;
		return -1;
	}

	private void changeDicTab(int newDic) {
		dictTab.setDictionary(newDic);
	}

	/**
	 * Shows a source label only for the English-English dictionary.
	 */
	private void updateDicName() {
		TextView tvDicName = (TextView) embedDicView.findViewById(R.id.tvDicName);
		if (dictTab.currDictionary == WordManager.DIC_EMBED_EE) {
			tvDicName.setText("WordNet / 2.4.2");
		} else
			tvDicName.setText("");
	}

	/**
	 * Copies or moves the rows selected in edit mode to the folder picked in FolderSelectPopup.
	 * The popup starts at the last folder used for that operation, and the new pick is stored
	 * again. Afterward the list reloads, the keyword is reapplied and notiChangeFolderList is sent
	 * through manager.sendMessage.
	 */
	private void moveSelectedWords(final boolean isCopy) {
		if (cursorSelection.getSelectedCount() == 0)
			Utils.toast(this, ResTool.convert(R.string.no_checked_words));
		else {
			folderSelectPopup = new FolderSelectPopup(
					this, 
					ResTool.convert(isCopy ? R.string.copy : R.string.move), 
					isCopy ? R.drawable.icon_copy : R.drawable.icon_move, 
					new OnFolderSelectListener() {
				@Override
				public void onFolderSelect(int pos) {
					final WordContainer des = manager.getWordContainerManager().getWordContainerAt(pos);
					if (isCopy)
						Utils.setCopyFolderId(MyFolderViewActivity.this, pos);
					else
						Utils.setMoveFolderId(MyFolderViewActivity.this, pos);
					currCon.moveWords(cursorSelection, des, isCopy, true);
					updateWordList();
					if (edtKeyword.length() > 0) {
						adapt.getFilter().filter(edtKeyword.getText().toString());
					}
					
					manager.sendMessage(MyFolderViewActivity.this, "notiChangeFolderList", null);
				}

				@Override
				public void onFolderSelectOkButtonClick() {
				}
			}, isCopy ? Utils.getCopyFolderId(this) : Utils.getMoveFolderId(this), isCopy ? 1 : 2);

		}
	}

	/**
	 * Asks before deleting the selected rows. The count appears as a single list item that is
	 * disabled after showing, so tapping it does nothing; deletion happens only on the positive
	 * button.
	 */
	private void removeSelectionWords() {
		if (cursorSelection.getSelectedCount() == 0)
			Utils.toast(this, ResTool.convert(R.string.no_checked_words));
		else {

			AlertDialog.Builder ab;
			if (Build.VERSION.SDK_INT >= 14) {
				ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			} else {
				ab = new AlertDialog.Builder(this);
			}
			ab.setTitle(ResTool.convert(R.string.delete));
			ab.setIcon(R.drawable.icon_delete);
			ab.setItems(new String[] { Utils.formatNumber3Comma(cursorSelection.getSelectedCount()) + " " + ResTool.convert(R.string.words) }, null);

			ab.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					currCon.deleteWords(cursorSelection);
					updateTitle();
					updateWordList();
					dialog.dismiss();
				}
			});
			ab.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			AlertDialog dlg = ab.show();
			dlg.getListView().setEnabled(false);
		}

	}

	/**
	 * Updated only while the edit bar is visible.
	 */
	private void updateSelectionCount() {
		if (editMode) {
			TextView tv = (TextView) editBar.findViewById(R.id.tvAmount);
			int count = cursorSelection.getSelectedCount();
			tv.setText(Utils.formatNumber3Comma(count));
		}
	}

	/**
	 * Swaps the default and edit bars. Entering edit mode starts a fresh selection over
	 * wordCursor; leaving keeps the old object, but rows stop showing it. Rebinding toggles the
	 * per-row selection boxes.
	 */
	private void setEditMode(boolean newEditMode) {
		editMode = newEditMode;

		defaultBar.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
		editBar.setVisibility(!editMode ? View.INVISIBLE : View.VISIBLE);

		if (editMode) {
			cursorSelection = new CursorSelection(wordCursor);
			updateSelectionCount();
		}
		notifyDatasetChanged();
	}

	/**
	 * Rebinds every visible row so the selection boxes match editMode and cursorSelection.
	 */
	private void notifyDatasetChanged() {
		adapt = (WordListAdapter) getListAdapter();
		adapt.notifyDataSetChanged();
	}


	/**
	 * In the English-English view with a linked entry, the sound follows the linked spelling
	 * rather than the folder word.
	 */
	private void playCurrentWordSound() {
		if (currWord != null) {
			String spell = currWord.spell;
			if (dictTab.currDictionary == WordManager.DIC_EMBED_EE && linkWord != null) {
				spell = linkWord.spell;
			}
			WordManager.instance().playEnglishSound(spell);
		}
	}

	/**
	 * Enables JavaScript for web dictionary pages and loads clicked links in this same WebView,
	 * which keeps navigation there so onBackPressed can step back through it with canGoBack.
	 */
	private void setupWebview() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

	}

	/**
	 * The number in brackets is the unchecked word count from the container's counts, which
	 * updateCountInfo refreshes.
	 */
	private void updateTitle() {
		tvTitle.setText(currCon.getTitle());
		tvCount.setText("(" + currCon.getUncheckedCount() + ")");
	}

	/**
	 * Adds the typed spelling and meaning to the active container, refreshes its counts and
	 * reloads the list.
	 */
	private void showAddWordDialog() {
		Utils.promptView(this, ResTool.convert(R.string.add_a_word), R.drawable.icon_word_plus, R.layout.dialog_add_word, new OnPromptViewListener() {
			@Override
			public void onPromptOk(View view) {
				EditText tfSpell = (EditText) view.findViewById(R.id.tfSpell);
				EditText tfMean = (EditText) view.findViewById(R.id.tfMean);

				Word w = new Word(tfSpell.getText().toString(), tfMean.getText().toString());
				manager.getWordContainerManager().getActiveWordContainer().addWord(w);
				manager.getWordContainerManager().getActiveWordContainer().updateCountInfo();
				updateWordList();
				isChanged = true;
			}

			@Override
			public void onPromptCancel() {
			}
		});
	}

	/**
	 * Folder text built by DataUtils.getRawText with DELIMITER; shared by clipboard and email
	 * export.
	 */
	public String getTextData() {
		return DataUtils.getRawText(currCon, DELIMITER);
	}

	private void sendToEmail() {
		String text = getTextData();
		DataUtils.sendEmail(this, "만능사전 단어장 : " + currCon.getTitle(), text);
	}

	@SuppressWarnings("deprecation") private void copyToClipboard() {
		// Gets a handle to the clipboard service.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(getTextData());
	}

	/**
	 * Export menu: items 0 and 1 write a file whose name DataUtils builds from the folder title,
	 * followed by the extension from exts, and ask before overwriting an existing file; 2 copies
	 * the text to the clipboard and 3 sends it by email. A missing SD card stops every choice, the
	 * text ones included.
	 */
	private void saveFolder() {
		if (!DataUtils.isSDCardExists()) {
			Utils.toast(this, ResTool.convert(R.string.need_sdcard_to_export));
			return;
		}
		int[] itemResIds = { R.string.excel, R.string.txt, R.string.save_clipboard, R.string.save_email };
		final String[] items = ResTool.convert(itemResIds, ResTool.convert(R.string.export_data_template));
		AlertDialog.Builder ab;
		if (Build.VERSION.SDK_INT >= 14) {
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			ab = new AlertDialog.Builder(this);
		}
		ab.setIcon(R.drawable.icon_save);
		ab.setTitle(ResTool.convert(R.string.export_data) + " /k_dictionary/");

		ab.setAdapter(new CustomAlertDialogListAdapter(this, items), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case FORMAT_EXCEL:
				case FORMAT_TXT:
					String filename = DataUtils.fixFileName(currCon.title) + exts[item];
					final String path = DataUtils.getSDCardSaveFilePath(filename);
					if (new File(path).exists()) {
						Utils.confirm(MyFolderViewActivity.this, filename + ResTool.convert(R.string.overwrite_file), new OnConfirmListener() {
							@Override
							public void onConfirm(boolean yes) {
								if (yes) {
									save(item, path);
								}
							}
						});
					} else {
						save(item, path);
						dialog.dismiss();
					}
					break;
				case 2:
					copyToClipboard();
					break;
				case 3:
					sendToEmail();
					break;
				}

			}
		});
		ab.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		ab.show();
	}

	/**
	 * Writes the folder in the given format; on success the new file is passed to
	 * DataUtils.scanFile, and a toast reports success or failure.
	 */
	private void save(int format, String path) {
		boolean ok = false;

		switch (format) {
		case FORMAT_EXCEL:
			ok = (DataUtils.saveExcel(currCon, path));
			break;
		case FORMAT_TXT:
			ok = (DataUtils.saveTXT(currCon, path));
			break;
		}
		if (ok) {
			DataUtils.scanFile(this, new File(path));
			Utils.toast(this, ResTool.convert(R.string.export_ok));
		} else
			Utils.toast(this, ResTool.convert(R.string.export_fail));
	}

	/**
	 * Steps to the previous row of the adapter cursor and redraws the pane; at row 0 nothing
	 * happens unless the current word has left the filtered list.
	 */
	private void movePrevWord() {
		if (currWord == null)
			return;
		// checkedChanged means the list shows only checked or only unchecked words and the current
		// word no longer fits. The word has left the refreshed cursor, and the word before it
		// still sits at currWordIndex - 1.
		boolean checkedChanged = false;
		if (listShowMode != LIST_SHOW_MODE_ALL && (currWord.checked != (listShowMode == LIST_SHOW_MODE_CHECKED))) {
			checkedChanged = true;
		}
		if (checkedChanged || currWordIndex != 0) {
			// At index 0 after a drop nothing is before, so the word that now sits there is shown.
			if (currWordIndex > 0)
				--currWordIndex;
			Cursor c = ((WordListAdapter) getListAdapter()).getCursor();

			currWord = currCon.getWord(c, currWordIndex);
			if (currWord == null) {
				updateEmbedWordView();
			} else {
				int currDic = dictTab.currDictionary;
				Utils.replenishPhonetic(currWord);
				if (currDic == WordManager.DIC_EMBED_EE) {
					embedHistory.resetWithFirstWord(currWord.spell);
					// In the English-English view a new history starts at this word, and the
					// folder word itself is shown when the dictionary has no entry for it.
					linkWord = WordManager.instance().getEEDictionary().getWordBySpell(currWord.spell);
					if (linkWord == null)
						linkWord = currWord;
				}
				updateEmbedWordView();

				if (autoPlaySound)
					playCurrentWordSound();
			}
		}
	}

	/**
	 * Steps to the next row. Normally the index rises by one: index 4 of 10 rows becomes 5. If the
	 * check filter dropped the word, the next word already sits at its index, so the index stays,
	 * unless the dropped word was last: 5 rows become 4 and index 4 falls back to 3. On the last
	 * row with no drop nothing happens.
	 */
	private void moveNextWord() {
		if (currWord == null)
			return;

		boolean checkedChanged = false;
		if (listShowMode != LIST_SHOW_MODE_ALL && (currWord.checked != (listShowMode == LIST_SHOW_MODE_CHECKED))) {
			checkedChanged = true;
		}
		Cursor c = ((WordListAdapter) getListAdapter()).getCursor();
		if (checkedChanged || currWordIndex + 1 < c.getCount()) {

			if (!checkedChanged)
				++currWordIndex;
			else if (currWordIndex >= c.getCount())
				--currWordIndex;
			currWord = currCon.getWord(c, currWordIndex);
			if (currWord == null) {
				updateEmbedWordView();
			} else {
				Utils.replenishPhonetic(currWord);
				if (dictTab.currDictionary == WordManager.DIC_EMBED_EE) {
					embedHistory.resetWithFirstWord(currWord.spell);
					// Unlike movePrevWord, a missing entry leaves linkWord null, and
					// updateEmbedWordView then shows the folder word.
					linkWord = WordManager.instance().getEEDictionary().getWordBySpell(currWord.spell);
				}
				updateEmbedWordView();

				if (autoPlaySound)
					playCurrentWordSound();
			}
		}
	}

	/**
	 * Edits the spelling and meaning of currWord in place, saves them through updateWord and
	 * switches the tab to the folder dictionary before redrawing. The soft keyboard is asked to
	 * show when the dialog opens.
	 */
	public void showEditDialog() {
		Utils.log("show edit");
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.edit_dialog, (ViewGroup) findViewById(R.id.layout_root));
		final EditText editWord = (EditText) layout.findViewById(R.id.etWord);
		final EditText editText = (EditText) layout.findViewById(R.id.etMean);
		String word = "";
		String mean = "";

		if (currWord != null) {
			word = currWord.spell;
			mean = currWord.mean;
		}
		editWord.setText(word);
		editText.setText(mean);

		AlertDialog.Builder aDialog;
		if (Build.VERSION.SDK_INT >= 14) {
			aDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			aDialog = new AlertDialog.Builder(this);
		}
		aDialog.setTitle(getString(R.string.modify));
		aDialog.setIcon(R.drawable.icon_edit);
		aDialog.setView(layout);
		aDialog.setPositiveButton(ResTool.convert(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				currWord.spell = editWord.getText().toString();
				currWord.mean = editText.getText().toString();
				Utils.log("currmean=" + currWord.mean);
				manager.getWordContainerManager().getActiveWordContainer().updateWord(currWord);
				changeDicTab(WordManager.DIC_MY_FOLDER);
				updateEmbedWordView();
			}
		});
		aDialog.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog ad = aDialog.create();
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		ad.show();
	}

	/**
	 * Makes w the current word and opens the embedded or web pane for the selected dictionary; a
	 * null w clears currWord but changes no view.
	 */
	private void viewWord(Word w) {
		currWord = w;
		if (currWord != null) {
			int currDic = dictTab.currDictionary;
			if (manager.isEmbedDictionary(currDic)) {
				Utils.replenishPhonetic(currWord);
			}
			if (autoPlaySound)
				playCurrentWordSound();
			setMode(manager.isEmbedDictionary(currDic) ? Mode.EMBED : Mode.WEB);
			refreshWordView();
		}
	}

	/**
	 * Deletes currWord, reloads, and keeps the index so the following word takes its place;
	 * removing the last of 3 rows (index 2) leaves 2 rows and index 1. When no rows remain the
	 * index becomes -1, currWord becomes null and the list is shown.
	 */
	private void removeCurrWord() {
		if (currWord != null && currCon.totalCount != 0) {
			currCon.removeWord(currWord);
			updateWordList();
			Cursor c = ((WordListAdapter) getListAdapter()).getCursor();
			if (currWordIndex >= c.getCount())
				--currWordIndex;
			if (currWordIndex == -1)
				currWord = null;
			else {
				currWord = currCon.getWord(c, currWordIndex);
			}
			updateEmbedWordView();
			isChanged = true;
			if (currWord == null) {
				setMode(Mode.LIST);
			}
		}

	}

	/**
	 * Checked-only passes true and true, unchecked-only passes true and false, and all passes
	 * false and false, together with the sort mode held by the manager.
	 */
	private Cursor getCurrentModeListCursor(String inputText) {
		// Every mode passes the keyword on; the all-words mode does not filter on checked.
		return currCon.getListCursorWithChecked(manager.getFolderSortMode(), listShowMode != LIST_SHOW_MODE_ALL, (listShowMode == LIST_SHOW_MODE_CHECKED),
				inputText);

	}

	/**
	 * Central reload: refreshes counts and title, then queries with an empty keyword, so a caller
	 * with a typed keyword must apply it again. In edit mode the selection restarts over the new
	 * cursor.
	 */
	private void updateWordList() {
		currCon.updateCountInfo();
		updateTitle();
		adapt = (WordListAdapter) getListAdapter();
		Cursor c = getCurrentModeListCursor("");
		wordCursor = c;
		if (editMode) {
			cursorSelection = new CursorSelection(wordCursor);
			updateSelectionCount();
			checkBoxAll.setChecked(false);
		}

		// Only the first call creates the adapter, whose filter reruns the same query with the
		// typed text; later calls use changeCursor, which closes the previous cursor.
		if (adapt == null) {
			adapt = new WordListAdapter(this, c);
			adapt.setFilterQueryProvider(new FilterQueryProvider() {
				@Override
				public Cursor runQuery(CharSequence constraint) {
					return getCurrentModeListCursor(constraint.toString());
				}
			});
			setListAdapter(adapt);
		} else {
			adapt.changeCursor(c);
		}

		// The keyword box is looked up here, so edtKeyword is null until the first reload; each
		// text change filters the list through the adapter.
		edtKeyword = (EditText) findViewById(R.id.edtKeyword);
		edtKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapt.getFilter().filter(s.toString());
			}
		});

		edtKeyword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter only hides the keyboard; filtering has already happened while typing.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					hideKeyboard(edtKeyword);
					return true;
				}
				return false;
			}
		});

		((Button) findViewById(R.id.btnCancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which filters with an empty keyword and
				// brings back the full list.
				edtKeyword.setText("");
			}
		});

	}

	/**
	 * Follows a link in an English-English entry: records it in embedHistory for Back, and when
	 * the dictionary lacks the word shows a bare Word with that spelling.
	 */
	@Override
	public void onLinkClick(String s) {
		embedHistory.add(s);
		linkWord = manager.getEEDictionary().getWordBySpell(s);
		if (linkWord == null)
			linkWord = new Word(s);
		if (autoPlaySound)
			playCurrentWordSound();
		Utils.replenishPhonetic(linkWord);
		updateEmbedWordView();
	}

	/**
	 * Binds word rows from the container cursor and opens a word when its row is tapped outside
	 * edit mode.
	 */
	class WordListAdapter extends CursorAdapter implements Filterable, OnClickListener {
		public WordListAdapter(Context context, Cursor c) {
			super(context, c);
		}

		/**
		 * The keyword filter swaps the cursor here too, so wordCursor and the edit selection follow
		 * the rows shown.
		 */
		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			wordCursor = cursor;
			if (editMode) {
				cursorSelection = new CursorSelection(cursor);
				updateSelectionCount();
				checkBoxAll.setChecked(false);
			}
		}

		/**
		 * The option button's tag is the row view, whose own tag bindView sets to the row's Word,
		 * so moveListener can reach the word.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.item_checked, null);
			View btnWordOption = view.findViewById(R.id.btn_word_option);
			btnWordOption.setOnClickListener(moveListener);
			btnWordOption.setTag(view);
			return view;
		}

		private OnClickListener moveListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				View itemView = (View) v.getTag();
				Word w = (Word) itemView.getTag();
				showWordOption(w);
			}
		};


		/**
		 * Outside edit mode a tap records the row position, shows the word in the pane and also
		 * starts FlashCardActivity at the word's alphabetical index with the current show mode;
		 * the result comes back to onActivityResult.
		 */
		@Override
		public void onClick(View v) {
            if ( !editMode ) {
            	final Word w = (Word) v.getTag();
                if (dictTab.currDictionary == WordManager.DIC_EMBED_EE) {
                    linkWord = manager.getEEDictionary().getWordBySpell(w.spell);
                    embedHistory.resetWithFirstWord(w.spell);
                }
                currWordIndex = w.index;
                viewWord(w);
               
                final Intent i = new Intent(MyFolderViewActivity.this, FlashCardActivity.class);
	            WordContainer container = manager.getWordContainerManager().getActiveWordContainer();
	            i.putExtra("idx", container.getIndexOf(w, SortMode.Alphabet));
	            i.putExtra("chMode", listShowMode);
	            i.putExtra("input", "yes");
				startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
				
            	}
            }

		/**
		 * Columns read here: 0 id, 1 spelling, 2 meaning, 3 phonetic, 4 checked flag, where 1
		 * means checked. word.index keeps the cursor position that the pane uses for previous and
		 * next.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final long id = cursor.getLong(0);
			final String spell = cursor.getString(1);
			final boolean checked = (cursor.getInt(4) == 1);
			final Word word = new Word();
			word.id = id;
			word.spell = spell;
			word.mean = cursor.getString(2);
			word.phonetic = cursor.getString(3);
			word.checked = checked;
			word.index = cursor.getPosition();
			view.setTag(word);
			view.setOnClickListener(this);
			TextView tvSpell = (TextView) view.findViewById(R.id.textView1);
			tvSpell.setText(spell);
			tvSpell.setTypeface(null, word.checked ? Typeface.ITALIC : Typeface.NORMAL);

			final CheckBoxEx cb = (CheckBoxEx) view.findViewById(R.id.checkBox1);
			cb.setTag(word);
			cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final TextView tv = (TextView) ((ViewGroup) v.getParent()).findViewById(R.id.textView1);
					Word word = (Word) v.getTag();
					// Writes the checked flag, italicizes checked words and reloads; under a
					// checked or unchecked filter the reload removes this row.
					word.checked = ((CheckBoxEx) v).isChecked();
					manager.getWordContainerManager().getActiveWordContainer().setChecked(word.id, word.checked);
					tv.setTypeface(null, word.checked ? Typeface.ITALIC : Typeface.NORMAL);
				
					if (isChanged == false) {
						isChanged = true;
					}
					updateWordList();
					updateTitle();
				
				}
			});
			cb.setChecked(word.checked);
			View btnWordOption = view.findViewById(R.id.btn_word_option);
			btnWordOption.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);

			// The selection box carries the row position in its tag, so its click handler updates
			// cursorSelection at that position.
			CheckBox chkBox = (CheckBox) view.findViewById(R.id.checkBox);
			chkBox.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
			chkBox.setTag(cursor.getPosition());
			if (editMode) {
				// cursorSelection is read only in edit mode, where setEditMode or a reload has
				// created it.
				chkBox.setChecked(cursorSelection.getSelected(cursor.getPosition()));
			}

			chkBox.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;
					int pos = (Integer) v.getTag();
					cursorSelection.setSelected(pos, chk.isChecked());
					updateSelectionCount();
				}
			});

		}

	};

	/**
	 * List options: the sort items store the sort mode, reload and clear the keyword; the check,
	 * uncheck and remove items change the container and reload.
	 */
	private void showListViewOptions() {

		final String[] items = Utils.resourceArrayToStringArray(this, new int[] { R.string.sort_by_abc, R.string.sort_by_time, R.string.check_all, R.string.uncheck_all, R.string.delete_checked_words, R.string.remove_duplicate_words });

		AlertDialog.Builder ab;
		if (Build.VERSION.SDK_INT >= 14) {
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			ab = new AlertDialog.Builder(this);
		}
		ab.setIcon(R.drawable.icon_settings_mini);
		ab.setTitle(ResTool.convert(R.string.options));
		ab.setAdapter(new CustomAlertDialogListAdapter(this, items), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				WordManager manager = WordManager.instance();
				WordContainer con = manager.getWordContainerManager().getActiveWordContainer();

				switch (item) {
				case SORT_ABC:
					 manager.setSortMode(MyFolderViewActivity.this, SortMode.Alphabet);
					updateWordList();
					// Emptying the box also refilters through the keyword listener.
					edtKeyword.setText("");

					break;
				case SORT_DATE:
					manager.setSortMode(MyFolderViewActivity.this, SortMode.Date);
					updateWordList();
					edtKeyword.setText("");
						
					break;
				case CHECK_ALL:
					con.setCheckAll(true);
					updateWordList();
					break;
				case UNCHECK_ALL:
					con.setCheckAll(false);
					updateWordList();
					break;
				case REMOVE_CHECKED:
					con.removeChecked();
					updateWordList();
					break;
				case REMOVE_DUPLICATED:
					con.removeDuplicated();
					updateWordList();
					break;
				}
			}
		});
		ab.setNegativeButton(Utils.resourceString(this, R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		ab.show();
	}

	/**
	 * Copies or moves a single word: the destination is opened, given the word, has its counts
	 * refreshed and is closed. A move also removes the word from this folder and clears currWord.
	 * The view returns to the list, the keyword is reapplied, and notiChangeFolderList and
	 * historyDelete are sent.
	 */
	private void moveToMyFolderPopup(final Word word, final boolean isCopy) {
		if (word == null)
			return;
		folderSelectPopup = new FolderSelectPopup(
				this, 
				ResTool.convert(isCopy ? R.string.copy : R.string.move), 
				isCopy ? R.drawable.icon_copy : R.drawable.icon_move, 
				new OnFolderSelectListener() {
			@Override
			public void onFolderSelect(int pos) {
				final WordContainer des = manager.getWordContainerManager().getWordContainerAt(pos);
				des.open();
				des.addWord(word, true, true);
				des.updateCountInfo();
				des.close();
				if (!isCopy) {
					currCon.removeWord(word);
					currWord = null;
				}
				if (isCopy)
					Utils.setCopyFolderId(MyFolderViewActivity.this, pos);
				else
					Utils.setMoveFolderId(MyFolderViewActivity.this, pos);
				
				setMode(Mode.LIST);
				updateWordList();
				if (edtKeyword.length() > 0) {
					adapt.getFilter().filter(edtKeyword.getText().toString());
				}
				manager.sendMessage(MyFolderViewActivity.this, "notiChangeFolderList", null);
				manager.sendMessage(MyFolderViewActivity.this, "historyDelete", "");
			}

			@Override
			public void onFolderSelectOkButtonClick() {
			}
		}, isCopy ? Utils.getCopyFolderId(this) : Utils.getMoveFolderId(this), isCopy ? 1 : 2);

	}

	/**
	 * Options for one word, in the order COPY through NOTIFICATION. Delete goes through
	 * removeCurrWord; edit goes through DialogUtils with this activity as the completion listener,
	 * so onComplete reloads. After any choice the keyword is reapplied.
	 */
	private void showWordOption(final Word word) {
		AlertDialog.Builder ab;

		if (Build.VERSION.SDK_INT >= 14) {
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			ab = new AlertDialog.Builder(this);
		}
		ab.setTitle(ResTool.convert(R.string.options));
		ab.setIcon(R.drawable.icon_settings_mini);

		ab.setAdapter(
				new CustomAlertDialogListAdapter(
						this,
						ResTool.convert(new int[] { R.string.copy, R.string.move, R.string.delete, R.string.edit, R.string.notify }),
						new int[] { R.drawable.icon_copy, R.drawable.icon_move, R.drawable.icon_delete, R.drawable.icon_edit, R.drawable.icon_notify }),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case COPY:
							moveToMyFolderPopup(word, true);
							break;
						case MOVE:
							moveToMyFolderPopup(word, false);
							break;
						case DELETE:
							currWord = word;
							removeCurrWord();
							break;
						case EDIT:
							DialogUtils.showEditDialog( MyFolderViewActivity.this, word, MyFolderViewActivity.this );
							break;
						case NOTIFICATION:
							// The word's id, cast to int, is the notification id, so notifying the
							// same word again replaces its earlier notification; tapping it opens
							// RootActivity and dismisses it.
							NotificationManager manager= (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
							NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFolderViewActivity.this)
							.setSmallIcon(R.drawable.ic_smallnoti)
					        .setTicker("Notify")
					        .setContentTitle(word.spell)
					        .setContentText(word.mean);
							
							builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
							Intent intent=new Intent(MyFolderViewActivity.this, RootActivity.class);
							PendingIntent pending=PendingIntent.getActivity(MyFolderViewActivity.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							builder.setContentIntent(pending);
							builder.setAutoCancel(true);
							Notification notification =builder.build();
							manager.notify((int)word.id, notification);							
							break;
						}
						if (edtKeyword.length() > 0) {
							adapt.getFilter().filter(edtKeyword.getText().toString());
						}
					}
				});
		ab.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		ab.show();
	}

	/**
	 * Alphabet index popup: letters along the top and a SideSelector jump to sections of a list
	 * that groups the current rows by initial; tapping a word opens FlashCardActivity for it. When
	 * the current list has no rows, the method returns before the dialog is shown.
	 */
	public void onPopup(View view) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.search_word_popup, null);
		AlertDialog.Builder ab;
		if (Build.VERSION.SDK_INT >= 14) {
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			ab = new AlertDialog.Builder(this);
		}
		ab.setIcon(R.drawable.icon_search_white);

		ab.setView(layout);
		ab.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		FlowLayout parallel = (FlowLayout) layout.findViewById(R.id.parallel);

		String[] alphabets = getResources().getStringArray(R.array.alphabet_list);
		for (int i = 0; i < alphabets.length; i++) {
			final TextView tv = new TextView(this);
			tv.setText(alphabets[i]);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.f);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(25, 0, 25, 0);
			tv.setIncludeFontPadding(false);
			// Touching a letter scrolls to its first row in mapIndex; returning false lets the
			// touch go on.
			tv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_POINTER_DOWN)) {
						listview.setSelectionFromTop(mapIndex.get(tv.getText().toString()), 0);
					}
					return false;
				}
			});
			parallel.addView(tv);
		} // 상단 알파벳.
		
		

		listview = (SectionedListView) layout.findViewById(R.id.sectionedListView1);
		adapter = new SectionedAdapter<String>() {
			@Override
			public View getSectionView(Section section, View convertView, ViewGroup parent) {

				View view = View.inflate(parent.getContext(), R.layout.section_header, null);
				((TextView) view).setText(section.getTitle());
				
				view.setBackgroundColor(0xffcccccc);
				view.setOnClickListener(null);
				
				return view;
			}

			@Override
			public View getItemView(Section section, String item, View convertView, ViewGroup parent) {
				View view = View.inflate(parent.getContext(), R.layout.item_simple_textview, null);
				
				((TextView) view).setText(item);
				view.setBackgroundColor(Color.TRANSPARENT);

				return view;
			}
		}; // end of SectionedAdapter.
		
		
		final EditText edtKeyword = (EditText) layout.findViewById(R.id.edtKeyword);
		edtKeyword.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					searchPopupKeyword(edtKeyword);
					return true;
				}
				return false;
			}
		});
		((Button) layout.findViewById(R.id.btnCancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edtKeyword.setText("");
			}
		});
		
		((Button) layout.findViewById(R.id.btnSearch)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchPopupKeyword(edtKeyword);
			}
		});
		

		// The walk below consumes the cursor once, letter by letter, so it expects rows grouped by
		// initial in the order of the letters.
		mapIndex = new LinkedHashMap<String, Integer>();
		Cursor c = getCurrentModeListCursor("");
		if (c.getCount() == 0)
			return;
		c.moveToFirst();
		int index = 0;
		String firstWord = "";
		// Advances to the first row whose spelling starts with a Latin letter; firstWord holds
		// that letter in upper case, and earlier rows, such as ones starting with a digit, are
		// passed over.
		do {
			String spell = c.getString(1);
			boolean pass = Pattern.matches("^[A-Z]*$", spell.substring(0, 1).toUpperCase());
			if (pass) {
				firstWord = spell.substring(0, 1).toUpperCase();
				break;
			}
		} while (c.moveToNext());

		boolean firstCheck = false;

		for (int i = 0; i < alphabets.length; i++) {
			Section section = new Section();
			section.setTitle(alphabets[i]);

			ArrayList<String> list = new ArrayList<String>();

			// Records the row where this letter's header lands, counting every header and row
			// before it.
			if (mapIndex.get(alphabets[i]) == null) {
				mapIndex.put(alphabets[i], index);
			}

			if (firstCheck || alphabets[i].equals(firstWord)) {
				firstCheck = true;
				// The header and the words take list.size() + 1 rows. For apple, ant, cat, the A
				// section adds 3 to index, so B starts at row 3.
				do {
					try {
						String spell = c.getString(1);
						// A row with another initial ends this letter and stays current for the
						// next one; reaching the end of the cursor or a read error also ends it.
						if (spell.substring(0, 1).toUpperCase().equals(alphabets[i])) {
							list.add(spell);
						} else
							break;
						if (c.moveToNext() == false)
							break;
					} catch (Exception e) {
						break;
					}
				} while (true);
				index += list.size() + 1;
				// Continuing the example, B starts at row 3 and, having no words, gets a header
				// and one blank row, so C starts at row 5.
				if (list.size() == 0) {
					list.add("");
					index += 1;
				}
				adapter.addSection(section, list);
			} else {
				// Letters before the first word get only an empty placeholder row.
				list.add("");
				index += 2; // the header and the blank row
				adapter.addSection(section, list);
			}

		}

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Blank placeholder rows are ignored; a word row is looked up by spelling and
				// opened in FlashCardActivity at its alphabetical index.
				if (!adapter.getItem(position).toString().isEmpty()) {
					Word w = manager.getWordContainerManager().getActiveWordContainer().getWordBySpell(adapter.getItem(position).toString());
					Intent i = new Intent(MyFolderViewActivity.this, FlashCardActivity.class);
					i.putExtra("idx", manager.getWordContainerManager().getActiveWordContainer().getIndexOf(w, SortMode.Alphabet));
					i.putExtra("chMode", listShowMode);
					i.putExtra("input", "yes");
					startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);

				}

			}
		});
		final SideSelector sideSelector = (SideSelector) layout.findViewById(R.id.side_selector);
		sideSelector.setListView(listview);
		sideSelector.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				// Maps touch height to a letter: y=150 on a padded height of 520 gives 150/520*26
				// = 7.5, truncated to 7, the letter H.
				float selectedIndex = ((float) y / (float) sideSelector.getPaddedHeight()) * ALPHABET.length;
				
				if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
					// Jumps only when the adapter has a section at that index and the index is
					// below 26, which covers a touch at or past the bottom edge.
					if (((SectionedAdapter<?>) listview.getAdapter()).getPositionForSection((int) selectedIndex) != -1) {
						if ((int) selectedIndex < ALPHABET.length) {
							listview.setSelectionFromTop(mapIndex.get(ALPHABET[(int) selectedIndex]), 0);
						}

					}
				}
				return true;
			}
		}); // 사이드.
		ab.show();

	}
	/**
	 * Compares the keyword as typed with each row lowercased and scrolls a match to 90 pixels from
	 * the top; the loop does not stop at a match, so the last one wins, and the keyboard is then
	 * hidden.
	 */
	public void searchPopupKeyword(EditText edt) {
		String keyword = edt.getText().toString();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (keyword.equals(adapter.getItem(i).toString().toLowerCase())) {
				listview.setSelectionFromTop(i, 90);
			}
		}
		hideKeyboard(edt);
	} // 팝업창에서 키워드 찾을 때 사용.
	
	public void hideKeyboard(EditText edt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}

	/**
	 * Lists import files of the chosen format from the upload folder. The picked file's name
	 * without its extension becomes the title, so Verbs.xls gives Verbs; the filter ensures the
	 * name contains a dot. The data goes into the current container by id, and the list reloads on
	 * success.
	 */
	private void showSDFiles(final int format) {
		File dir = new File(DataUtils.getSDCardUploadPath());
		extFiles = dir.listFiles(new ExtFileFilter(exts[format]));
		// listFiles returns null when the upload folder is missing
		if (extFiles == null || extFiles.length == 0) {
			Utils.toast(this, Utils.resourceString(this, R.string.no_file_exists));
			return;
		}
		String[] filenames = new String[extFiles.length];
		int index = 0;
		for (File f : extFiles) {
			filenames[index++] = f.getName();
		}

		AlertDialog.Builder ab;
		if (Build.VERSION.SDK_INT >= 14) {
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			ab = new AlertDialog.Builder(this);
		}
		ab.setIcon(R.drawable.icon_import);
		ab.setTitle(Utils.resourceString(this, R.string.import_data) + "/k_dictionary/");

		ab.setAdapter(new CustomAlertDialogListAdapter(this, filenames), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				File file = extFiles[item];
				String title = file.getName().substring(0, file.getName().lastIndexOf("."));
				boolean ok = false;
				switch (format) {
				case FORMAT_EXCEL:
					ok = (DataUtils.importExcel(file, title, currCon.id));
					break;
				case FORMAT_TXT:
					ok = (DataUtils.importTXT(file, title, currCon.id));
					break;
				}
				if (ok) {
					updateFolderList();
				}
				dialog.dismiss();
			}
		});
		ab.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		ab.show();

	}

	/**
	 * Called when the DialogUtils edit dialog completes; reloads and reapplies the keyword.
	 */
	@Override
	public void onComplete() {
		updateWordList();
		if (edtKeyword.length() > 0) {
			adapt.getFilter().filter(edtKeyword.getText().toString());
		}
	}

	/**
	 * Import menu: Excel and text files come from the SD card, and the other three items open
	 * their own activities with this container's id and report back through onActivityResult.
	 */
	private void showImportMenu() {
		if (!DataUtils.isSDCardExists()) {
			Utils.toast(this, ResTool.convert(R.string.need_sdcard_to_import));
			return;
		}

		int[] itemResIds = { R.string.excel, R.string.txt, R.string.daum, R.string.study_bank, R.string.study_bank_my };
		final String[] items = ResTool.convertImportMenuItems(itemResIds, ResTool.convert(R.string.import_data_template));
		AlertDialog.Builder ab;
		if (Build.VERSION.SDK_INT >= 14) {
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			ab = new AlertDialog.Builder(this);
		}

		ab.setIcon(R.drawable.icon_import);
		ab.setTitle(ResTool.convert(R.string.import_data) + " /k_dictionary/");

		ab.setAdapter(new CustomAlertDialogListAdapter(this, items), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Intent i;
				switch (item) {
				case FORMAT_EXCEL:
				case FORMAT_TXT:
					showSDFiles(item);
					break;
				case FORMAT_DAUM_DIC:
					i = new Intent(MyFolderViewActivity.this, DaumWordBookActivity.class).putExtra("idx", currCon.id);
					startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
					break;
				case FORMAT_STUDYBANK:
					i = new Intent(MyFolderViewActivity.this, StudyBankActivity.class).putExtra("mode", 0).putExtra("idx", currCon.id);
					startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
					break;
				case FORMAT_STUDYBANK_MYWORD:
					i = new Intent(MyFolderViewActivity.this, StudyBankActivity.class).putExtra("mode", 1).putExtra("idx", currCon.id);
					startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
					break;
				}
				dialog.dismiss();
			}
		});
		ab.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		ab.show();
	}

	/**
	 * Reloads the word list after a successful file import.
	 */
	private void updateFolderList() {
		updateWordList();
	}

	/**
	 * One-row settings list for the word pane options; row SETTING_SOUND gets a volume slider.
	 */
	class SettingsAdapter extends ArrayAdapter<String> {
		private static final int SETTING_SOUND = 0;
		

		public SettingsAdapter(Context context, String[] titles) {
			super(context, 0, titles);
			this.titles = titles;
			setup();
		}

		private String[] titles;

		private void setup() {
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_quiz_setting, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.textView1);
			tv.setText(titles[position]);

			LinearLayout con = (LinearLayout) v.findViewById(R.id.cell);

			// drop the control added when this row was bound before
			if (con.getChildCount() == 2)
				con.removeViewAt(1);

			if (position == SETTING_SOUND) {
				SeekBar seekBar = new SeekBar(getContext());
				final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				{
					// The slider uses ten steps per volume level: with a maximum of 15 it runs to
					// 150, and releasing at 87 sets volume 8 by integer division.
					seekBar.setMax(maxVol * 10);
					seekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 10);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						am.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress() / 10, AudioManager.FLAG_PLAY_SOUND);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(300, 60);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.rightMargin = 10;
				con.addView(seekBar, params);
			}
			return v;
		}
	}

	/**
	 * Redraws the pane for the current mode; LIST needs nothing here.
	 */
	private void refreshWordView() {
		if (currWord == null)
			return;
		if (mode == Mode.EMBED)
			updateEmbedWordView();
		else if (mode == Mode.WEB)
			refreshWebView();
	}

	/**
	 * Clears WebView history before loading, so Back in WEB mode does not return to pages of
	 * earlier words.
	 */
	private void refreshWebView() {
		if (currWord == null)
			return;
		int dic = dictTab.currDictionary;
		String keyword = currWord.spell;
		webView.clearHistory();
		WebDictionary.viewWord(webView, dic, keyword);
	}


	/**
	 * Fills the word pane. With no word the fields are blank and the checkbox is disabled. In the
	 * English-English view a linked entry replaces the folder word, takes its checked state and,
	 * when the history holds more than one entry, names the folder word as origin, as in run
	 * (origin:ran). English-English meanings go through embedHistory with link handling; other
	 * dictionaries use getEmbedDicMean.
	 */
	private void updateEmbedWordView() {
		final TextView tvSpell = (TextView) findViewById(R.id.tv_spell);
		final TextView tvPhonetic = (TextView) findViewById(R.id.tv_phonetic);
		final TextView tvMean = (TextView) findViewById(R.id.tv_mean);
		final CheckBoxEx check = (CheckBoxEx) findViewById(R.id.checkbox);
		if (currWord == null) {
			tvSpell.setText("");
			tvPhonetic.setText("");
			tvMean.setText("");
			check.setChecked(false);
			check.setEnabled(false);
		} else {
			Word currWord = this.currWord;
			boolean isLinkWord = false;
			int currDic = dictTab.currDictionary;
			if (currDic == WordManager.DIC_EMBED_EE && linkWord != null) {
				isLinkWord = true;
				currWord = linkWord;
				Utils.replenishPhonetic(currWord);
				linkWord.checked = this.currWord.checked;
			}
			tvSpell.setTypeface(null, currWord.checked ? Typeface.ITALIC : Typeface.NORMAL);
			String spell = currWord.spell;
			if (isLinkWord) {
				if (embedHistory.size() > 1) {
					spell = spell + " (origin:" + this.currWord.spell + ")";
				}
			}
			tvSpell.setText(spell);
			tvPhonetic.setText(Utils.phoneticFormat(currWord.phonetic));
			if (currDic == WordManager.DIC_EMBED_EE) {
				// Created once and reused on every redraw.
				if (linkMethod == null) {
					linkMethod = new DicLinkMovementMethod(this, this);
				}
				embedHistory.updateEmbedWord(currWord, tvMean, this, linkMethod);
			} else {
				String mean = manager.getEmbedDicMean(currDic, currWord.spell, currWord.mean);
				Utils.log("currmean==" + mean);
				tvMean.setText(mean);
			}
			check.setEnabled(true);
			check.setChecked(currWord.checked);

		}
	}


	/**
	 * index comes from the study popup and picks the matching entry of studyClasses.
	 */
	@Override
	public void onAlertDialogSelected(IconAlertDialog dlg, int index) {
		Intent i = new Intent(this, studyClasses[index]);
		startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
	}

	/**
	 * LIST gets the list options; EMBED and WEB get the sound setting.
	 */
	@SuppressLint("DefaultLocale") private void showOptions() {
		if (mode == Mode.LIST)
			showListViewOptions();
		else
			showWordViewOptions();
	}

	/**
	 * Builds a dialog around the one-row SettingsAdapter; the layout's own cancel button dismisses
	 * it.
	 */
	private void showWordViewOptions() {
		AlertDialog.Builder ab;

		final View contentView;
		if (Build.VERSION.SDK_INT >= 14) {
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			ab = new AlertDialog.Builder(this);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_quiz_settings, null);
		final ListView listView = (ListView) contentView.findViewById(R.id.listView1);
		int[] settingIds = { R.string.sound };
		String[] settingTitles = ResTool.convert(settingIds);
		listView.setAdapter(new SettingsAdapter(this, settingTitles));
		ab.setView(contentView);
		ab.setTitle(ResTool.convert(R.string.options));
		ab.setCancelable(true);
		ab.setIcon(R.drawable.icon_settings_mini);

		final AlertDialog dlg = ab.create();

		contentView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		dlg.show();
	}

	/**
	 * Layout click handler that acts like the Back key.
	 */
	public void onBack(View view) {
		onBackPressed();
	}

}
