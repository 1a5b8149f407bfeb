/*
 * Shows the saved search-history list, or in favorites mode only the flagged words, and lets the
 * user open a word in an embedded dictionary view or a web dictionary, step between words, select
 * rows to copy, move or delete, and set options. The list is a CursorAdapter over a cursor that is
 * reloaded from the shared history store whenever a local broadcast arrives, such as a history
 * change, sort change, deletion or dictionary switch. Most actions therefore write to the store
 * and then broadcast, rather than updating views directly. A mode field picks which of three views
 * is visible and steers back handling, swipes and options. Setup runs in init only once the word
 * manager is loaded.
 */
package com.belvatix.wordBook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.manage.CustomClickable;
import com.belvatix.manage.TouchableSpan;
import com.belvatix.wordBook.FolderSelectPopup.OnFolderSelectListener;
import com.belvatix.wordBook.IWordContainer.SortMode;
import com.belvatix.wordBook.controls.CheckBoxEx;
import com.belvatix.wordBook.controls.ImageButtonEx;
import com.belvatix.wordBook.controls.WordListPlayer;
import com.belvatix.wordBook.controls.WordListPlayer.WordListPlayListener;
import com.belvatix.wordBook.misc.CursorSelection;
import com.belvatix.wordBook.misc.DicLinkMovementMethod;
import com.belvatix.wordBook.misc.DicLinkMovementMethod.OnLinkClickListener;
import com.belvatix.wordBook.misc.WordHistory;
import com.belvatix.wordBook.misc.WordHistory.WordItem;

import java.util.ArrayList;

/**
 * Runs inside a parent activity, since back at the root of the list is handed to getParent. It
 * also receives link clicks from the English-English meaning view and builds the clickable spans
 * used for words inside meanings.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HistoryActivity extends ListActivity implements OnLinkClickListener, CustomClickable {
	/**
	 * Positions of the copy, move and delete entries in the per-word option dialog that
	 * showWordOption builds; its click handler switches on these values, so they must match the
	 * order of its texts and icons arrays.
	 */
	static final int COPY = 0;
	static final int MOVE = 1;
	static final int DELETE = 2;

	/**
	 * Which content view is showing: the word list, the embedded dictionary entry or the web
	 * dictionary page. getModeView maps each value to its view, and setMode keeps exactly one of
	 * them visible.
	 */
	private enum Mode {
		LIST, EMBED, WEB
	};

	private Mode mode = Mode.LIST;
	private WordListAdapter adapter;
	private WordManager manager;
	private HistoryList historyList;
	private WebView webView;
	/**
	 * History entry being viewed. Prev/next, the favorites checkbox, editing and sound all act on
	 * it, and it is null while nothing is open.
	 */
	private Word currWord;
	/**
	 * Entry actually displayed when the English-English dictionary is active. It starts as the
	 * dictionary lookup of currWord and is replaced each time the user follows a link in the
	 * meaning, so it can differ from currWord.
	 */
	private Word linkWord;
	private boolean autoPlaySound;
	private View listViewCon;
	private View embedDicView;
	private RadioGroup rgSortType;

	private CursorSelection cursorSelection;
	/**
	 * Plays through the list word by word; it drives navigation through playListener below.
	 */
	private WordListPlayer wordListPlayer;
	private View editBar;
	private View defaultBar;
	private CheckBox checkBoxAll;
	/**
	 * When true, rows show selection boxes instead of option buttons and the edit bar replaces the
	 * default bar; cursorSelection is only meaningful while this is set.
	 */
	private boolean editMode = false;
	private FolderSelectPopup folderSelectPopup;

	/**
	 * Set from the launching intent. It selects the favorites-only query, the tab index this
	 * screen answers to (2 instead of 1), and the favorites option menu.
	 */
	private boolean favoritesMode;
	/**
	 * Current list cursor, shared by the adapter, prev/next navigation, the player and edit-mode
	 * selection; updateWordList replaces it.
	 */
	private Cursor wordCursor;

	/**
	 * Touch-down point shared by the swipe in dispatchTouchEvent and the footer swipe inside the
	 * word popup; each compares the release point against it.
	 */
	private Point pressPos;
	private SortMode sortMode;
	/**
	 * Cursor position of currWord. A row tap sets it from the row's stored index and prev/next
	 * step it; the player reads it as its current position.
	 */
	private int currWordIndex;
	/**
	 * Chain of words visited by following links in the English-English view; it is reset to one
	 * word whenever a new history word is opened, and goBack walks it backwards.
	 */
	private WordHistory embedHistory = new WordHistory();

	/**
	 * Words opened in the popup in visit order, with posHistory marking the one shown; the popup
	 * footer swipes through it and closing the popup empties it.
	 */
	private ArrayList<Word> wordHistory; // search history
	private int posHistory; // search history pos
	protected AlertDialog ad;
	private DicLinkMovementMethod linkMethod;
	/**
	 * Entry shown in the word popup. The dictionary radio buttons and footer swipes reassign it,
	 * and the popup's copy, sound and web buttons act on whatever it holds at click time.
	 */
	private Word popupWord;

	/**
	 * Lets the list player walk the same cursor the screen shows: it reads position and size from
	 * currWordIndex and the cursor, and advances with moveNextWord, so playback also moves the
	 * embedded view.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsActivity.changeLocale(this);
		setContentView(R.layout.activity_history);

		// When the manager is not loaded yet, no view wiring, receiver or cursor is set up, and
		// every field used by the other methods stays null.
		if (WordManager.instance().isLoaded()) {
			init();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered inside the player check because init creates the player and
		// registers the receiver together, so a screen that never ran init has neither.
		if (wordListPlayer != null) {
			wordListPlayer.dispose();
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		}
		// Only the latest cursor is open here, because updateWordList hands each new cursor to the
		// adapter's changeCursor, which closes the one it replaces.
		if (wordCursor != null)
			wordCursor.close();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The hardware menu key opens the options for the current mode, the same dialogs the
		// settings button shows.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showOptions();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Swipe handling applies only in the embedded dictionary view. A horizontal travel over
		// 100 pixels between down and up changes word: down at x 300 and up at x 150 gives dx
		// -150, so the next word opens, and a rightward swipe opens the previous one. The event is
		// always passed on, so buttons still get the touch.
		if (mode == Mode.EMBED) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				pressPos = new Point(x, y);
			} else if (action == MotionEvent.ACTION_UP && pressPos != null) {
				int x = (int) ev.getX();
				int dx = x - pressPos.x;

				if (Math.abs(dx) > 100) {
					if (dx > 0) {
						movePrevWord();
					} else {
						moveNextWord();
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		Utils.log("onBackpress");
		goBack();
	}

	/**
	 * Wires the edit bar, list adapter, broadcast receiver, sort control, web view and
	 * embedded-view buttons. It must run before any handler that uses manager, historyList,
	 * adapter or these views.
	 */
	void init() {
		manager = WordManager.instance();
		historyList = manager.getHistoryList();
		wordListPlayer = new WordListPlayer(this, playListener);

		editBar = findViewById(R.id.editBar);
		defaultBar = findViewById(R.id.defaultBar);

		editBar.findViewById(R.id.btnCopy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveSelectedWords(true);
			}
		});
		editBar.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeSelectionWords();
			}
		});
		editBar.findViewById(R.id.btnMove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveSelectedWords(false);
			}
		});

		final View btnEditBarCancel = editBar.findViewById(R.id.btnCancel);
		// Tints the edit bar's cancel button and whitens its text so it stands apart from the
		// action buttons.
		btnEditBarCancel.getBackground().setColorFilter(0xff33ff33, PorterDuff.Mode.MULTIPLY);
		((Button) btnEditBarCancel).setTextColor(0xffffffff);
		btnEditBarCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditMode(false);
			}
		});

		checkBoxAll = (CheckBox) findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting or clearing all changes only the selection object, so the adapter is
				// refreshed afterwards to redraw every row's checkbox from it.
				if (checkBoxAll.isChecked()) {
					cursorSelection.selectAll();
					updateSelectionCount();
				} else {
					cursorSelection.deselectAll();
					updateSelectionCount();
				}
				adapter.notifyDataSetChanged();
			}
		});

		// The launching intent's "mode" extra decides whether this screen lists only favorites;
		// any other value or no extra gives the full history.
		String mode = getIntent().getStringExtra("mode");
		favoritesMode = mode != null && mode.equals("favorites");

		sortMode = manager.historyAlphabetOrder ? SortMode.Alphabet : SortMode.Date;

		// If loading the list throws, the adapter is created over a null cursor and the list
		// starts empty.
		try {
			wordCursor = getWords();
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter = new WordListAdapter(this, wordCursor);
		setListAdapter(adapter);

		// Register to receive messages.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter(WordManager.APP_INTENT));

		listViewCon = findViewById(R.id.listViewCon);
		embedDicView = findViewById(R.id.embedDicView);
		// Starts on the list; the embedded view is hidden here, and the web view is shown only
		// when setMode switches to it.
		embedDicView.setVisibility(View.GONE);

		rgSortType = (RadioGroup) findViewById(R.id.rgSortType);
		rgSortType.check(manager.historyAlphabetOrder ? R.id.btn_sort_by_alphabet : R.id.btn_sort_by_time);
		// Changing the sort saves the choice on the shared manager, reloads the list in the new
		// order and broadcasts the change so the other history-based screen reloads as well.
		rgSortType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean alphabetOrder = checkedId == R.id.btn_sort_by_alphabet;
				manager.historyAlphabetOrder = alphabetOrder;
				sortMode = manager.historyAlphabetOrder ? SortMode.Alphabet : SortMode.Date;
				updateWordList();
				// notify
				WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistorySortType", null);
			}
		});

		webView = (WebView) findViewById(R.id.webView1);
		setupWebview();
		setupEmbedWordViewButton();

		// Tells the tab host that no dictionary view is open, so it starts in list state.
		showDictionaryTab(false);

		updateDicName();

		ImageButton btnWebDic = (ImageButton) findViewById(R.id.btnWebDic);
		// Opens the separate web screen, passing the current word as the query when one is open,
		// otherwise with no query.
		btnWebDic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currWord != null) {
					startActivity(new Intent(HistoryActivity.this, WebActivity.class).putExtra("query", currWord.spell));
				} else {
					startActivity(new Intent(HistoryActivity.this, WebActivity.class));
				}

			}
		});

	}

	/**
	 * Click handler for the default bar's edit button; it switches rows to selection mode.
	 */
	public void onBarEdit(View v) {
		setEditMode(true);
	}

	public void onSettings(View v) {
		wordListPlayer.stop();
		showOptions();
	}

	/**
	 * Central refresh point. Most actions in this class only change the store and broadcast a
	 * command, and the list, the current word and the mode are brought up to date here. Tab
	 * commands are honoured only when the manager's current tab index matches this screen's tab: 2
	 * for favorites, 1 for history.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int currTabIndex = favoritesMode ? 2 : 1;
			String message = intent.getStringExtra("command");
			if (message.equals("notiChangeHistory")) {
				// After any history change the cursor is reloaded, and the open word is fetched
				// again by id so its flags and meaning match the store before the embedded view is
				// redrawn.
				updateWordList();
				if (currWord != null) {
					currWord = historyList.getWordById(currWord.id);
					updateEmbedWordView();
				}
			} else if (message.equals("notiChangeHistorySortType")) {
				// The radio check fires the sort listener only if the selection actually changes,
				// because checking an already-checked id is ignored, so receiving this echo does
				// not loop.
				updateWordList();
				updateSortType();
			} else if (message.equals("historyDelete") || message.equals("changeFolder")) {
				setMode(Mode.LIST);
				updateWordList();
			} else if (message.equals("changedic") && mode != Mode.LIST) {
				final int dic = WordManager.instance().dictionary;
				final boolean isEmbed = !WordManager.instance().isWebDictionary(dic);

				Utils.replenishWordWithDictionary(currWord);

				setMode(isEmbed ? Mode.EMBED : Mode.WEB);
				updateDicName();

				if (currWord != null) {
					embedHistory.resetWithFirstWord(currWord.spell);
					if (manager.dictionary == WordManager.DIC_EMBED_EE) {
						linkWord = WordManager.instance().getEEDictionary().getWordBySpell(currWord.spell);
					}
				}

				if (!isEmbed) {
					wordListPlayer.stop();
				}
				refreshWordView();
			} else if (message.equals("retabclick") && WordManager.instance().currentTabIndex == currTabIndex) {
				if (mode == Mode.LIST) {
					manager.historyAlphabetOrder = !manager.historyAlphabetOrder;
					sortMode = manager.historyAlphabetOrder ? SortMode.Alphabet : SortMode.Date;
					updateSortType();
				} else {
					setMode(Mode.LIST);
				}
			} else if (message.equals("tabclick")) {
				if (WordManager.instance().currentTabIndex == currTabIndex) {
					// Tells the host whether this tab currently shows a dictionary view; tapping
					// another tab stops list playback instead.
					showDictionaryTab(mode != Mode.LIST);
				} else {
					wordListPlayer.stop();
				}
			}
		}
	};

	/**
	 * Configures the web view used for web dictionaries: scripts enabled, no scrollbars and a
	 * transparent background.
	 */
	private void setupWebview() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(0);
		webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}
		});

		// Loads followed links in this same web view and reports them handled, so dictionary pages
		// do not leave the app and their back history stays available to goBack.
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
	 * Wires the embedded view's toolbar: favorites flag, sound, auto-replay, previous/next,
	 * meaning edit and word options.
	 */
	private void setupEmbedWordViewButton() {
		final CheckBoxEx chkbox = (CheckBoxEx) findViewById(R.id.checkbox);
		chkbox.setImage(R.drawable.icon_favorites_on, R.drawable.icon_favorites_off);

		chkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.log("click check" + mode);
				currWord.checked = chkbox.isChecked();
				// The flag is saved to the store first. When the word becomes a favorite and
				// auto-copy places it in a folder, the folder list is told to refresh.
				historyList.setChecked(currWord.id, currWord.checked);
				if (currWord.checked && WordManager.instance().getHistoryList().autoCopyFolder(currWord, true)) {
					WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeFolderList", "");
				}
				// In favorites mode, unflagging the open word removes it from this list, so the
				// embedded view is hidden. The notiChangeHistory handler's updateWordList then
				// returns to the list, because the word is either cleared here or no longer
				// flagged.
				if (favoritesMode && currWord != null && !currWord.checked) {
					getModeView(Mode.EMBED).setVisibility(View.GONE);
					int wordCount = getWordCount();
					if (wordCount == 0) {
						WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);
					} else {
						currWord = null;
						WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);
					}
				} else {
					WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);
				}
			}
		});

		ImageButtonEx btnSound = (ImageButtonEx) findViewById(R.id.btn_sound);
		btnSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playCurrentWordSound();
			}
		});

		final CheckBoxEx checkReplay = (CheckBoxEx) findViewById(R.id.btn_replay);
		checkReplay.setImage(R.drawable.icon_replay_on, R.drawable.icon_replay_off);
		checkReplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When on, every word change (prev, next, link, row tap) also plays the shown
				// word's sound.
				autoPlaySound = checkReplay.isChecked();
			}
		});

		ImageButtonEx btnPrev = (ImageButtonEx) findViewById(R.id.btn_prev);
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				movePrevWord();
			}
		});
		ImageButtonEx btnNext = (ImageButtonEx) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveNextWord();
			}
		});

		View btnEdit = findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editWordMeaning();
			}
		});

		View btnWordOption = findViewById(R.id.btn_word_option);
		btnWordOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Options act on the word at the current cursor position, read fresh from the
				// cursor rather than from currWord; playback is stopped first.
				wordListPlayer.stop();
				Word w = historyList.getWord(wordCursor, currWordIndex);
				showWordOption(w);
			}
		});
	}

	public void backPressFromRoot() {
		goBack();
	}

	/**
	 * Back is layered by mode. In the English-English embedded view it first steps back along the
	 * link chain, then returns to the list. In the list it leaves edit mode, then hands back to
	 * the parent. In the web view it goes back through page history, then returns to the list.
	 */
	private void goBack() {
		switch (mode) {
		case EMBED:
			if (manager.dictionary == WordManager.DIC_EMBED_EE) {
				// A non-null item means an earlier link word is still in the chain; it is shown
				// instead of leaving the embedded view.
				WordItem item = embedHistory.processBack(null);
				if (item != null) {
					linkWord = manager.getEEDictionary().getWordBySpell(item.word);
					updateEmbedWordView();
					break;
				}
			}
			setMode(Mode.LIST);
			break;
		case LIST:
			if (editMode) {
				setEditMode(false);
			} else {
				// At the root of the list the hosting parent activity handles back.
				getParent().onBackPressed();
			}
			break;
		case WEB:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				setMode(Mode.LIST);
			}
			break;
		}
	}

	/**
	 * Does nothing when the mode is unchanged. Otherwise the host is told whether a dictionary
	 * view will be showing, the old view is hidden before the field changes (getModeView reads the
	 * old mode) and the new view is shown. Returning to the list also stops playback.
	 */
	private void setMode(Mode mode) {

		Utils.log("setmode:" + mode);

		if (mode != this.mode) {
			Utils.log("setmode:-->" + mode);
			showDictionaryTab(mode != Mode.LIST);
			getModeView(this.mode).setVisibility(View.GONE);
			this.mode = mode;
			getModeView(mode).setVisibility(View.VISIBLE);

			if (mode == Mode.LIST) {
				if (wordListPlayer != null) {
					wordListPlayer.stop();
				}
			}
		}
	}

	private View getModeView(Mode mode) {
		View ret = null;
		switch (mode) {
		case EMBED:
			ret = embedDicView;
			break;
		case LIST:
			ret = listViewCon;
			break;
		case WEB:
			ret = webView;
			break;
		}
		return ret;
	}

	/**
	 * Toggles the bars and rebinds every row, so rows swap option buttons for selection boxes.
	 * Entering edit mode builds a new selection object over the current cursor and shows its
	 * count.
	 */
	private void setEditMode(boolean editMode) {
		this.editMode = editMode;
		defaultBar.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
		editBar.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
		if (editMode) {
			cursorSelection = new CursorSelection(wordCursor);
			updateSelectionCount();
		}
		WordListAdapter adapter = (WordListAdapter) getListAdapter();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the English-English dictionary shows a source label; every other dictionary clears it.
	 */
	private void updateDicName() {
		TextView tvDicName = (TextView) embedDicView.findViewById(R.id.tvDicName);

		if (manager.dictionary == WordManager.DIC_EMBED_EE) {
			tvDicName.setText("WordNet / 2.4.2");
		} else {
			tvDicName.setText("");
		}
	}

	public boolean isDictionaryVisible() {
		return mode != Mode.LIST;
	}

	/**
	 * Sends the dictionary-visible state to the host only while this screen's tab is the current
	 * tab, so the history and favorites screens do not overwrite each other.
	 */
	private void showDictionaryTab(boolean value) {
		int currTabIndex = favoritesMode ? 2 : 1;
		if (WordManager.instance().currentTabIndex == currTabIndex)
			WordManager.instance().sendMessage(this, "showDictionaryTab", String.valueOf(value));
	}

	private Cursor getWords() {
		return historyList.getList(favoritesMode, sortMode);
	}

	private int getWordCount() {
		return historyList.getCount(favoritesMode);
	}

	/**
	 * Copies or moves the rows ticked in edit mode into a folder picked from a popup; with nothing
	 * ticked it only shows a notice.
	 */
	private void moveSelectedWords(final boolean isCopy) {
		if (cursorSelection.getSelectedCount() == 0) {
			Utils.toast(this, ResTool.convert(R.string.no_checked_words));
		} else {
			folderSelectPopup = new FolderSelectPopup(this, ResTool.convert(isCopy ? R.string.copy : R.string.move),
					isCopy ? R.drawable.icon_copy : R.drawable.icon_move, new OnFolderSelectListener() {
						@Override
						public void onFolderSelect(int pos) {
							WordContainer des = manager.getWordContainerManager().getWordContainerAt(pos);
							historyList.moveWords(cursorSelection, des, isCopy, true);
							manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", null);
							// The historyDelete broadcast makes the receiver return to the list
							// and reload the cursor, which also rebuilds the selection while still
							// in edit mode.
							manager.sendMessage(HistoryActivity.this, "historyDelete", "");
						};

						@Override
						public void onFolderSelectOkButtonClick() {
						}
					});
		}
	}

	/**
	 * Only edit mode shows a count, so outside it this does nothing.
	 */
	private void updateSelectionCount() {
		if (editMode) {
			TextView tv = (TextView) editBar.findViewById(R.id.tvAmount);
			int count = cursorSelection.getSelectedCount();
			tv.setText(Utils.formatNumber3Comma(count));
		}
	}

	/**
	 * Syncs the radio control to the shared sort flag; a changed selection fires its listener,
	 * which reloads the list.
	 */
	private void updateSortType() {
		rgSortType.check(manager.historyAlphabetOrder ? R.id.btn_sort_by_alphabet : R.id.btn_sort_by_time);
	}

	private void showOptions() {
		if (mode == Mode.LIST) {
			showListViewOptions();
		} else {
			showWordViewOptions();
		}
	}

	/**
	 * With the English-English dictionary the sound follows the displayed entry (linkWord), so
	 * after following a link the linked word is spoken; with no linked entry nothing plays. Other
	 * dictionaries speak the history word.
	 */
	private void playCurrentWordSound() {
		if (currWord != null) {
			if (manager.dictionary == WordManager.DIC_EMBED_EE) {
				if (linkWord != null) {
					WordManager.instance().playEnglishSound(linkWord.spell);
				}
			} else {
				WordManager.instance().playEnglishSound(currWord.spell);
			}
		}
	}

	/**
	 * Asks for confirmation before deleting the ticked rows; the dialog shows the count as a
	 * single list line.
	 */
	private void removeSelectionWords() {
		if (cursorSelection.getSelectedCount() == 0) {
			Utils.toast(this, ResTool.convert(R.string.no_checked_words));
		} else {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle(ResTool.convert(R.string.delete));
			ab.setIcon(R.drawable.icon_delete);
			ab.setItems(new String[] { Utils.formatNumber3Comma(cursorSelection.getSelectedCount()) + " "
					+ ResTool.convert(R.string.words) }, null);
			ab.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					historyList.deleteWords(cursorSelection);
					manager.sendMessage(HistoryActivity.this, "historyDelete", "");
					dialog.dismiss();
				}
			});
			ab.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			AlertDialog dlg = ab.show();
			// The list is disabled so the count line in the delete dialog cannot be tapped like a
			// choice.
			dlg.getListView().setEnabled(false);
		}
	}

	/**
	 * Deletes the open word, clears it and returns to the list; the broadcast then reloads the
	 * cursor on this and any other listening screen.
	 */
	private void removeCurrWord() {
		if (currWord != null) {
			historyList.removeWord(currWord.id);
			adapter.notifyDataSetChanged();
			currWord = null;
			setMode(Mode.LIST);

			manager.sendMessage(HistoryActivity.this, "historyDelete", "");
		}
	}

	private void editWordMeaning() {
		showEditDialog();
	}

	private Word getWord(Cursor c, int index) {
		return getWord(c, index, false);
	}

	/**
	 * Both overloads read the word at a cursor position through the history list.
	 */
	private Word getWord(Cursor c, int index, boolean detail) {
		return historyList.getWord(c, index);
	}

	/**
	 * Steps back one row unless already at the first row, the index is -1 or the list is empty.
	 * With the English-English dictionary the link chain restarts at the new word, and if that
	 * dictionary lacks the word the history entry itself is shown.
	 */
	private void movePrevWord() {
		if (currWordIndex == -1 || currWordIndex == 0 || wordCursor.getCount() == 0)
			return;

		currWordIndex--;
		currWord = getWord(wordCursor, currWordIndex);

		if (manager.dictionary == WordManager.DIC_EMBED_EE) {
			embedHistory.resetWithFirstWord(currWord.spell);
			linkWord = WordManager.instance().getEEDictionary().getWordBySpell(currWord.spell);
			if (linkWord == null) {
				linkWord = currWord;
			}
		}

		Utils.replenishWordWithDictionary(currWord);
		updateEmbedWordView();
		if (autoPlaySound) {
			playCurrentWordSound();
		}
	}

	/**
	 * Steps forward one row unless already at the last row or the index is -1: with 5 rows, index
	 * 4 is the last and the call returns. This is also the player's advance step, so reaching the
	 * end stops movement.
	 */
	private void moveNextWord() {
		if (currWordIndex == -1 || currWordIndex >= wordCursor.getCount() - 1)
			return;

		currWordIndex++;
		currWord = getWord(wordCursor, currWordIndex);

		if (manager.dictionary == WordManager.DIC_EMBED_EE) {
			embedHistory.resetWithFirstWord(currWord.spell);
			linkWord = WordManager.instance().getEEDictionary().getWordBySpell(currWord.spell);
			if (linkWord == null) {
				linkWord = currWord;
			}
		}

		Utils.replenishWordWithDictionary(currWord);
		updateEmbedWordView();
		if (autoPlaySound) {
			playCurrentWordSound();
		}
	}

	/**
	 * Adds one word to a folder picked from a popup. The container is opened, written, recounted
	 * and closed in that order. A move also removes the word from history. The chosen folder is
	 * stored separately for copy and move and preselected next time; the trailing 1 or 2 tells the
	 * popup which of the two it serves.
	 */
	private void moveToMyFolderPopup(final Word word, final boolean isCopy) {
		if (word != null) {
			folderSelectPopup = new FolderSelectPopup(this, ResTool.convert(isCopy ? R.string.copy : R.string.move),
					isCopy ? R.drawable.icon_copy : R.drawable.icon_move, new OnFolderSelectListener() {
						@Override
						public void onFolderSelect(int pos) {
							WordContainer des = manager.getWordContainerManager().getWordContainerAt(pos);
							des.open();
							des.addWord(word, true, false);
							des.updateCountInfo();
							des.close();

							if (!isCopy) {
								historyList.removeWord(word.id);
							}
							if (isCopy) {
								Utils.setCopyFolderId(HistoryActivity.this, pos);
							} else {
								Utils.setMoveFolderId(HistoryActivity.this, pos);
							}
							adapter.notifyDataSetChanged();
							setMode(Mode.LIST);

							manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", null);
							manager.sendMessage(HistoryActivity.this, "historyDelete", "");
						}

						@Override
						public void onFolderSelectOkButtonClick() {
						}

					}, isCopy ? Utils.getCopyFolderId(this) : Utils.getMoveFolderId(this), isCopy ? 1 : 2);
		}
	}

	private void moveToMyFolder() {
		moveToMyFolderPopup(currWord, false);
	}

	/**
	 * Edits the open word's meaning. The field starts with the meaning the current dictionary
	 * gives for the spelling, falling back to the saved meaning. OK stores the text on the word
	 * and in the store, then reloads the list.
	 */
	private void showEditDialog() {
		final EditText editText;

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.edit_dialog, (ViewGroup) findViewById(R.id.layout_root));

		editText = (EditText) layout.findViewById(R.id.etMean);
		String mean = manager.getEmbedDicMean(manager.dictionary, currWord.spell, currWord.mean);
		editText.setText(mean);

		AlertDialog.Builder aDialog = new AlertDialog.Builder(HistoryActivity.this);
		aDialog.setTitle(currWord.spell);
		aDialog.setIcon(R.drawable.icon_edit);
		aDialog.setView(layout);
		aDialog.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				currWord.mean = editText.getText().toString();
				historyList.setMeaning(currWord.id, currWord.mean);
				updateWordList();
			}
		});

		aDialog.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog ad = aDialog.create();
		// The soft keyboard is requested as soon as the dialog opens, so the meaning can be typed
		// straight away.
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		ad.show();
	}

	/**
	 * Requeries with the current favorites and sort settings. Outside favorites mode the adapter
	 * takes the new cursor immediately and an open embedded word is redrawn. In favorites mode the
	 * open word is dropped and the list shown when the list is empty, nothing is open or the word
	 * is no longer flagged, and the adapter is updated only after that check.
	 */
	private void updateWordList() {
		wordCursor = getWords();
		if (!favoritesMode) {
			adapter.changeCursor(wordCursor);
		}
		if (editMode) {
			// A reloaded cursor can have different rows, so edit-mode selection restarts on it and
			// select-all is cleared.
			cursorSelection = new CursorSelection(wordCursor);
			updateSelectionCount();
			checkBoxAll.setChecked(false);
		}

		if (favoritesMode) {
			if (getWordCount() == 0 || currWord == null || !currWord.checked) {
				currWord = null;
				setMode(Mode.LIST);
			}
			adapter.changeCursor(wordCursor);
		} else {
			if (mode == Mode.EMBED) {
				updateEmbedWordView();
			}
		}
	}

	/**
	 * Following a link in the English-English meaning pushes it onto the link chain and shows that
	 * entry. A word missing from the dictionary is shown as a bare word built from the link text;
	 * currWord stays the history word.
	 */
	@Override
	public void onLinkClick(String link) {
		embedHistory.add(link);
		linkWord = manager.getEEDictionary().getWordBySpell(link);
		if (linkWord == null) {
			linkWord = new Word(link);
		}
		if (autoPlaySound) {
			playCurrentWordSound();
		}
		updateEmbedWordView();
	}

	/**
	 * Binds list rows from the cursor. Each row view carries its Word as a tag, and the adapter
	 * itself is the row click listener that opens the word.
	 */
	class WordListAdapter extends CursorAdapter implements View.OnClickListener {
		/**
		 * The option button's tag is its row view and the row's tag is the Word set in bindView,
		 * so the button reaches the row's current word even after the row is rebound.
		 */
		private OnClickListener moveListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				View itemView = (View) v.getTag();
				Word w = (Word) itemView.getTag();
				showWordOption(w);
			}
		};

		public WordListAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_checked, null);

			View btnWordOption = view.findViewById(R.id.btn_word_option);
			btnWordOption.setOnClickListener(moveListener);
			btnWordOption.setTag(view);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Row taps are ignored in edit mode, where rows are only selected. The stored cursor
			// position becomes currWordIndex so prev/next continue from the tapped row.
			if (!editMode) {
				Word w = (Word) v.getTag();
				if (manager.dictionary == WordManager.DIC_EMBED_EE) {
					linkWord = manager.getEEDictionary().getWordBySpell(w.spell);
					embedHistory.resetWithFirstWord(w.spell);
				}
				currWordIndex = w.index;
				viewWord(w);
			}
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Cursor columns are read by position: 0 id, 1 spelling, 2 meaning, 3 phonetic, and 4
			// the favorites flag, where only the value 1 counts as flagged. A fresh Word is built
			// on every bind, so row tags never go stale.
			long id = cursor.getLong(0);
			final String spell = cursor.getString(1);
			boolean checked = cursor.getInt(4) == 1;

			Word word = new Word();
			word.id = id;
			word.spell = spell;
			word.mean = cursor.getString(2);
			word.phonetic = cursor.getString(3);
			word.checked = checked;
			word.index = cursor.getPosition();

			view.setTag(word);
			view.setOnClickListener(this);

			TextView tvSpell = (TextView) view.findViewById(R.id.textView1);
			// Long spellings are shortened for display with the same limit used for clipboard
			// words.
			tvSpell.setText(Utils.fixClipboardWord(spell, WordManager.MAX_CLIPBOARD_WORD_LENGTH));

			CheckBoxEx cb = (CheckBoxEx) view.findViewById(R.id.checkBox1);
			cb.setImage(R.drawable.icon_favorites_on, R.drawable.icon_favorites_off);
			cb.setTag(word);
			// Toggling the star saves the flag, triggers auto-copy when the word becomes a
			// favorite, and broadcasts a history change, which reloads the list.
			cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView view = (TextView) ((ViewGroup) v.getParent()).findViewById(R.id.textView1);
					Word word = (Word) v.getTag();
					word.checked = ((CheckBoxEx) v).isChecked();
					historyList.setChecked(word.id, word.checked);
					if (word.checked && WordManager.instance().getHistoryList().autoCopyFolder(word, true)) {
						manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", "");
					}
					WordManager.instance().sendMessage(HistoryActivity.this, "notiChangeHistory", null);
				}
			});
			cb.setChecked(word.checked);

			View btnWordOption = view.findViewById(R.id.btn_word_option);
			btnWordOption.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);

			CheckBox chkBox = (CheckBox) view.findViewById(R.id.checkBox);
			// The selection box is visible only in edit mode. Its tag holds the row's cursor
			// position, so its click can update the selection even though row views are recycled.
			chkBox.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
			chkBox.setTag(cursor.getPosition());
			if (editMode) {
				// In edit mode the box is redrawn from the selection object, so recycled rows
				// never keep another row's tick.
				chkBox.setChecked(cursorSelection.getSelected(cursor.getPosition()));
			}
			chkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox chk = (CheckBox) v;
					int pos = (Integer) v.getTag();
					cursorSelection.setSelected(pos, chk.isChecked());
					updateSelectionCount();
				}
			});

		}
	}

	/**
	 * Opens a word in the view that suits the current dictionary (web or embedded), draws it, and
	 * plays its sound when auto-replay is on.
	 */
	private void viewWord(Word w) {
		this.currWord = w;
		Utils.replenishPhonetic(currWord);
		setMode(WordManager.instance().isWebDictionary(WordManager.instance().dictionary) ? Mode.WEB : Mode.EMBED);
		refreshWordView();
		if (autoPlaySound) {
			playCurrentWordSound();
		}
	}

	/**
	 * Word-view options hold a single sound row, whose volume slider SettingsAdapter adds.
	 */
	private void showWordViewOptions() {
		final Dialog dlg = new Dialog(this);
		View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_quiz_settings, null);
		ListView listView = (ListView) contentView.findViewById(R.id.listView1);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		int[] settingIds = { R.string.sound };
		String[] settingTitles = ResTool.convert(settingIds);

		listView.setAdapter(new SettingsAdapter(this, settingTitles));

		dlg.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dlg.setContentView(contentView);
		dlg.setTitle(ResTool.convert(R.string.options));
		dlg.setCancelable(true);
		dlg.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon_settings_mini);
		dlg.show();
	}

	/**
	 * Unlike moveSelectedWords, this acts on words flagged as favorites in the store, not on
	 * edit-mode ticks, and counts them through the history list. After the transfer the list is
	 * refreshed and shown.
	 */
	private void moveCheckedWords(final boolean isCopy) {
		if (historyList.getCheckedCount() == 0) {
			Utils.toast(this, ResTool.convert(R.string.no_checked_words));
		} else {
			folderSelectPopup = new FolderSelectPopup(this, ResTool.convert(isCopy ? R.string.copy : R.string.move),
					isCopy ? R.drawable.icon_copy : R.drawable.icon_move, new OnFolderSelectListener() {
						@Override
						public void onFolderSelect(int pos) {
							WordContainer des = manager.getWordContainerManager().getWordContainerAt(pos);
							historyList.moveCheckedWords(wordCursor, des, isCopy, true);
							adapter.notifyDataSetChanged();
							setMode(Mode.LIST);

							manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", null);
							manager.sendMessage(HistoryActivity.this, "historyDelete", "");
						}

						@Override
						public void onFolderSelectOkButtonClick() {
						}
					});
		}
	}

	/**
	 * Row positions in the two list-option menus. The favorites menu has no delete-unchecked row,
	 * so later rows shift by one and a number can mean different things: 4 is text export in
	 * history but auto-copy in favorites.
	 */
	private static final int AUTO_COPY = 5;
	private static final int FAVO_AUTOCOPY = 4;
	private static final int HISTORY_EXPORT_TEXT = 4;
	private static final int HISTORY_EXPORT_EXCEL = 3;
	private static final int FAVO_EXPORT_TEXT = 3;
	private static final int FAVO_EXPORT_EXCEL = 2;
	private static final int REMOVE_UNCHECKED = 2;
	private static final int MOVE_CHECKED = 1;
	private static final int COPY_CHECKED = 0;

	/**
	 * Sets the auto-copy target folder for either the history or the favorites slot. Picking a
	 * folder passes its container id for the chosen slot and -1 for the other; the OK button
	 * passes 0 for the chosen slot. The popup opens on the folder currently configured for that
	 * slot.
	 */
	private void showAutoCopyFileSelectPopup(final boolean favo) {
		folderSelectPopup = new FolderSelectPopup(this, getString(R.string.autocopy), getString(R.string.autocopy_off),
				R.drawable.icon_copy, new OnFolderSelectListener() {
					@Override
					public void onFolderSelect(int pos) {
						WordContainer con = WordManager.instance().getWordContainerManager().getWordContainerAt(pos);
						if (favo) {
							WordManager.instance().setAutoCopyFolderId(-1, (int) con.id);
						} else {
							WordManager.instance().setAutoCopyFolderId((int) con.id, -1);
						}
					}

					@Override
					public void onFolderSelectOkButtonClick() {
						if (favo) {
							WordManager.instance().setAutoCopyFolderId(-1, 0);
						} else {
							WordManager.instance().setAutoCopyFolderId(0, -1);
						}
					}
				}, WordContainerManager.getInstance().getIndexOfWordConById(
						WordManager.instance().getAutoCopyFolderId(favo)));
	}

	private void showHistoryListViewOptions(Builder ab) {
		String template = getString(R.string.export_data_template);
		// Labels are listed in the order the constants expect; the auto-copy label ends with On
		// when a history auto-copy folder id above 0 is set.
		String[] items = { getString(R.string.copy_checked_words),// 0
				getString(R.string.move_checked_words),// 1
				getString(R.string.delete_unchecked_words),// 2
				ResTool.convert(R.string.excel, template),// 3
				ResTool.convert(R.string.txt, template),// 4
				getString(R.string.autocopy) + "|" + (WordManager.instance().autoCopyFolderId > 0 ? "On" : "Off")// 5
		};

		ab.setAdapter(new CustomAlertDialogListAdapter(this, items), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				WordManager manager = WordManager.instance();
				boolean changed = false;
				boolean removed = false;
				switch (item) {
				case COPY_CHECKED:
					changed = true;
					moveCheckedWords(true);
					break;
				case MOVE_CHECKED:
					changed = true;
					moveCheckedWords(false);
					break;
				case REMOVE_UNCHECKED:
					changed = true;
					removed = true;
					historyList.removeAllUncheckedWords();
					break;
				case HISTORY_EXPORT_EXCEL:
					DataUtils.save(HistoryActivity.this, historyList, "history.xls", DataUtils.FORMAT_EXCEL, false);
					break;
				case HISTORY_EXPORT_TEXT:
					DataUtils.save(HistoryActivity.this, historyList, "history.txt", DataUtils.FORMAT_TXT, false);
					break;
				case AUTO_COPY:
					showAutoCopyFileSelectPopup(false);
					break;
				}
				// Copy and move open a folder popup and return at once, so this refresh runs
				// before the transfer; removing unchecked words also broadcasts historyDelete to
				// reload the list.
				if (changed) {
					((WordListAdapter) getListAdapter()).notifyDataSetChanged();
				}
				if (removed) {
					manager.sendMessage(HistoryActivity.this, "historyDelete", "");
				}
			}
		});

	}

	private void showFavoritesListViewOptions(Builder ab) {
		String template = getString(R.string.export_data_template);
		// Favorites options omit the delete-unchecked row; the auto-copy label reflects the
		// separate favorites auto-copy folder id.
		String[] items = { getString(R.string.copy_checked_words),// 0
				getString(R.string.move_checked_words),// 1
				ResTool.convert(R.string.excel, template),// 2
				ResTool.convert(R.string.txt, template),// 3
				getString(R.string.autocopy) + "|" + (WordManager.instance().autoCopyFavoritesFolderId > 0 ? "On" : "Off")// 4
		};

		ab.setAdapter(new CustomAlertDialogListAdapter(this, items), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				WordManager manager = WordManager.instance();
				boolean changed = false;
				boolean removed = false;
				switch (item) {
				case COPY_CHECKED:
					changed = true;
					moveCheckedWords(true);
					break;
				case MOVE_CHECKED:
					changed = true;
					moveCheckedWords(false);
					break;
				case FAVO_EXPORT_EXCEL:
					DataUtils.save(HistoryActivity.this, historyList, "favorites.xls", DataUtils.FORMAT_EXCEL, true);
					break;
				case FAVO_EXPORT_TEXT:
					DataUtils.save(HistoryActivity.this, historyList, "favorites.txt", DataUtils.FORMAT_TXT, true);
					break;
				case FAVO_AUTOCOPY:
					showAutoCopyFileSelectPopup(true);
					break;
				}
				if (changed) {
					((WordListAdapter) getListAdapter()).notifyDataSetChanged();
				}

				if (removed) {
					manager.sendMessage(HistoryActivity.this, "historyDelete", "");
				}
			}
		});
	}

	/**
	 * Builds the options for the list, using the light holo theme on API 14 and later, with
	 * contents picked by favorites mode.
	 */
	private void showListViewOptions() {
		AlertDialog.Builder ab;
		if (Build.VERSION.SDK_INT >= 14)
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			ab = new AlertDialog.Builder(this);

		if (favoritesMode) {
			showFavoritesListViewOptions(ab);
		} else {
			showHistoryListViewOptions(ab);
		}
		ab.setTitle(ResTool.convert(R.string.options));
		ab.setIcon(R.drawable.icon_settings_mini);
		ab.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		ab.show();
	}

	/**
	 * Per-word options for a row or the open word. Delete makes the word current first, because
	 * removeCurrWord only works on currWord.
	 */
	private void showWordOption(final Word word) {
		Builder ab;
		if (Build.VERSION.SDK_INT >= 14)
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		else
			ab = new AlertDialog.Builder(this);
		ab.setTitle(ResTool.convert(R.string.options));
		ab.setIcon(R.drawable.icon_settings_mini);

		int[] texts = { R.string.copy, R.string.move, R.string.delete };
		int[] icons = { R.drawable.icon_copy, R.drawable.icon_move, R.drawable.icon_delete };
		ab.setAdapter(new CustomAlertDialogListAdapter(this, ResTool.convert(texts), icons), new DialogInterface.OnClickListener() {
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
	 * Redraws the open word in whichever dictionary view is showing; the list mode and a null word
	 * need nothing.
	 */
	private void refreshWordView() {
		if (currWord != null) {
			if (mode == Mode.EMBED) {
				updateEmbedWordView();
			} else if (mode == Mode.WEB) {
				refreshWebView();
			}
		}
	}

	private void refreshWebView() {
		if (currWord != null) {
			Utils.log("show webview");
			String keyword = currWord.spell;
			final WordManager manager = WordManager.instance();

			// Web history is cleared before loading the new word, so back in the web view never
			// returns to a previous word's pages and instead falls through to the list.
			webView.clearHistory();
			WebDictionary.viewWord(webView, manager.dictionary, keyword);
		}
	}

	/**
	 * A local variable shadows currWord so the displayed entry can be swapped for linkWord without
	 * changing the open history word. The linked entry borrows the history word's favorites flag,
	 * so the star reflects the history entry.
	 */
	private void updateEmbedWordView() {
		if (currWord != null) {
			Word currWord = this.currWord;
			boolean isLinkWord = false;

			if (manager.dictionary == WordManager.DIC_EMBED_EE && linkWord != null) {
				isLinkWord = true;
				currWord = linkWord;
				Utils.replenishPhonetic(currWord);
				linkWord.checked = this.currWord.checked;
			}

			if (currWord != null) {
				TextView tvSpell = (TextView) findViewById(R.id.tv_spell);
				String spell = currWord.spell;
				// The origin suffix appears only after at least one link has been followed:
				// opening "run" and then following "sprint" shows "sprint (origin:run)".
				if (isLinkWord && embedHistory.size() > 1) {
					spell = spell + " (origin:" + this.currWord.spell + ")";
				}
				tvSpell.setText(spell);

				TextView tvPhonetic = (TextView) findViewById(R.id.tv_phonetic);
				tvPhonetic.setText(Utils.phoneticFormat(currWord.phonetic));

				TextView tvMean = (TextView) findViewById(R.id.tv_mean);
				if (manager.dictionary == WordManager.DIC_EMBED_EE) {
					// One link handler is created lazily and reused for every English-English
					// redraw.
					if (linkMethod == null) {
						linkMethod = new DicLinkMovementMethod(this, this);
					}

					embedHistory.updateEmbedWord(currWord, tvMean, this, linkMethod);
				} else {
					String mean = manager.getEmbedDicMean(manager.dictionary, currWord.spell, currWord.mean);
					tvMean.setText(mean);

					// Other embedded dictionaries show the meaning through a span helper whose
					// click does nothing, and the text view is made non-clickable.
					TouchableSpan touchSpan = new TouchableSpan(this) {
						@Override
						public void onClick(View widget) {
						}
					};
					touchSpan.initMean(mean, tvMean);
					tvMean.setClickable(false);
				}
				CheckBoxEx check = (CheckBoxEx) findViewById(R.id.checkbox);
				check.setChecked(currWord.checked);
			}
		}
	}

	/**
	 * Draws the word-view option rows. Only the sound row gets an extra control, a slider for the
	 * music stream volume.
	 */
	class SettingsAdapter extends ArrayAdapter<String> {
		private static final int SETTING_SOUND = 0;
		private String[] titles;

		public SettingsAdapter(Context context, String[] titles) {
			super(context, 0, titles);
			this.titles = titles;
			setup();
		}

		private void setup() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = ((LayoutInflater) (getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(
						R.layout.item_quiz_setting, null);
			}

			TextView tv = (TextView) v.findViewById(R.id.textView1);
			tv.setText(titles[position]);

			LinearLayout con = (LinearLayout) v.findViewById(R.id.cell);

			// Rows are recycled, so a slider left from an earlier bind (the second child) is
			// removed before one may be added again.
			if (con.getChildCount() == 2)
				con.removeViewAt(1);

			if (position == SETTING_SOUND) {
				SeekBar seekBar = new SeekBar(getContext());

				final AudioManager am = (AudioManager) HistoryActivity.this.getSystemService(Context.AUDIO_SERVICE);
				final int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				// The slider is ten times finer than the volume scale and divided back on release:
				// with a maximum volume of 15 it spans 0 to 150, and releasing at 73 sets volume
				// 7. Volume is applied only when the drag ends.
				seekBar.setMax(maxVol * 10);
				seekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 10);

				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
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
	 * Builds the clickable span for a word inside a meaning. Tapping it opens a popup showing the
	 * word from the embedded dictionaries, records it in history and the popup's navigation list,
	 * and offers dictionary switching, copy, sound, web lookup and swipe navigation through
	 * earlier popup words.
	 */
	@Override
	public TouchableSpan getClickableSpan(final String word) {
		return new TouchableSpan(Color.BLACK, Color.WHITE, Color.GRAY) {
			final String mWord = word;

			@Override
			public void onClick(View widget) {
				// Only one popup is kept: an earlier one still showing is dismissed before the new
				// one is built.
				if (ad != null && ad.isShowing()) {
					ad.dismiss();
				}
				
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				View layout = inflater.inflate(R.layout.popup_wordview, null);
				
				// The English-Korean dictionary is tried first. A hit is added to the history
				// store and broadcast so the lists refresh, and it is appended to the popup
				// navigation list.
				popupWord = manager.getEKDictionary().getWordBySpell(mWord);
				
				if(popupWord != null) {
					//save to history db
					WordManager.instance().getHistoryList().addHistory(popupWord);
					
					manager.sendMessage(HistoryActivity.this, "notiChangeHistory", null);
					
					if(wordHistory == null) {
						wordHistory = new ArrayList<Word>();
					}
					
					// when a new word's popup search, previous words history is after pos, so after the letter
					// shoud be deleted. but if pos is size()-1, it means just last. so nothing is processed.
					if(wordHistory.size() > 0
							&& posHistory != wordHistory.size()-1) {
						// Opening a word after swiping back drops the entries ahead of the current
						// position: with [a, b, c] at position 0, opening d clears b and c, giving
						// [a, d] at position 1.
						wordHistory.subList(posHistory + 1, wordHistory.size()).clear();
					}
					
					wordHistory.add(popupWord);
					posHistory = wordHistory.size() - 1;
				}
				
				Utils.replenishPhonetic(popupWord);	
				
				final CheckBoxEx chkbox;	
				chkbox = (CheckBoxEx) layout.findViewById(R.id.checkbox);
				chkbox.setImage(R.drawable.icon_favorites_on, R.drawable.icon_favorites_off);
				
				if(popupWord != null) {
					chkbox.setChecked(popupWord.checked);
				}
				chkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(popupWord != null) {
							popupWord.checked = chkbox.isChecked();
							Log.d("DJ", "isChecked = " + popupWord.checked);
							WordManager.instance().getHistoryList().setChecked(popupWord.id, popupWord.checked);
							
							manager.sendMessage(HistoryActivity.this, "notiChangeHistory", "");
							
							// Auto copy process
							if(popupWord.checked && WordManager.instance().getHistoryList().autoCopyFolder(popupWord, true)) {
								manager.sendMessage(HistoryActivity.this, "notiChangeFolderList", "");
							}
						}
						else {
							chkbox.setChecked(false);
						}
					}
							
				});
				
				final TextView tvSpell;
				final TextView tvMean;
				final TextView tvPhonetic;
				
				tvSpell = (TextView) layout.findViewById(R.id.tv_spell);
				tvMean = (TextView)layout.findViewById(R.id.tv_mean);
				tvPhonetic = (TextView)layout.findViewById(R.id.tv_phonetic);
				
				// The Korean-English entry is fetched up front; it is both the fallback when the
				// first lookup misses and the result for the KE2 radio button.
				final Word keWord = manager.getKEDictionary().getWordBySpell(mWord);
				
				// not in the EK dictionary, fall back to KE
				if(popupWord == null) {
					// A word found only here is added to the navigation list but not recorded in
					// the history store; when neither dictionary has it, only the position is
					// reset.
					popupWord = keWord;
					
					if(wordHistory == null) {
						wordHistory = new ArrayList<Word>();
					}
					
					// when a new word's popup search, previous words history is after pos, so after the letter
					// shoud be deleted. but if pos is size()-1, it means just last. so nothing is processed.
					if(wordHistory.size() > 0
							&& posHistory != wordHistory.size()-1) {
						wordHistory.subList(posHistory + 1, wordHistory.size()).clear();
					}
					
					if(popupWord != null)
						wordHistory.add(popupWord);
					posHistory = wordHistory.size() - 1;
				}
				
				if(popupWord != null) {
					tvSpell.setText(popupWord.spell);

					TouchableSpan touchSpan = new TouchableSpan(HistoryActivity.this) {
						@Override
						public void onClick(View widget) {
						}
					};
					touchSpan.initMean(popupWord.mean, tvMean);
					tvMean.setClickable(false);
					if(!popupWord.phonetic.isEmpty())
						tvPhonetic.setText("[" + popupWord.phonetic + "]");
				}				
				else {
					tvSpell.setText(mWord);
				}
				
				// The English-Korean button is checked before the listener is attached, so this
				// first check does not trigger a lookup.
				RadioGroup rgDicEmbed = (RadioGroup) layout.findViewById(R.id.rgDicEmbed);
				rgDicEmbed.check(R.id.btn_embed_ek);
				
				final int currDic = manager.dictionary;
				rgDicEmbed.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each button swaps the shown entry. KE2 and English-Korean each fall back
						// to the other dictionary. The idiom button has no fallback and clears the
						// meaning when the word is not an idiom; other misses leave the previous
						// text on screen.
						switch(checkedId) {
							case R.id.btn_embed_ke2: 	if(keWord != null)
															popupWord = keWord;
														else
															popupWord = manager.getEKDictionary().getWordBySpell(mWord);
														break;
							
							case R.id.btn_embed_ek: 	popupWord = manager.getEKDictionary().getWordBySpell(mWord);
														if(popupWord == null)
															popupWord = keWord;
														break;
							case R.id.btn_embed_idiom: 	popupWord = manager.getIdiomDictionary().getWordBySpell(mWord);							
														break;
						}
						
						Utils.replenishPhonetic(popupWord);
						if(popupWord == null) {
							if(checkedId == R.id.btn_embed_idiom) {
								tvMean.setText("");
							}
						}
						else {
							tvSpell.setText(popupWord.spell);
							
							TouchableSpan touchSpan = new TouchableSpan(HistoryActivity.this) {
								@Override
								public void onClick(View widget) {
								}
							};
							touchSpan.initMean(popupWord.mean, tvMean);
							tvMean.setClickable(false);
							if(!popupWord.phonetic.isEmpty())
								tvPhonetic.setText("[" + popupWord.phonetic + "]");
						}
					}
				});
				// These checks run after the listener is attached, so when the main dictionary is
				// KE2 or idiom the popup immediately looks the word up in that dictionary.
				if(currDic == WordManager.DIC_EMBED_KE2) {
					rgDicEmbed.check(R.id.btn_embed_ke2);
				}
				else if(currDic == WordManager.DIC_EMBED_IDIOM) {
					rgDicEmbed.check(R.id.btn_embed_idiom);
				}
				
				// Copies whichever entry the popup is showing into a folder; with no entry it
				// shows a not-found notice instead.
				ImageButtonEx btnCopy = (ImageButtonEx) layout.findViewById(R.id.btn_word_copy);
				btnCopy.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						if(popupWord != null) {
							moveToMyFolderPopup(popupWord, true);
						} else {
							Toast.makeText(HistoryActivity.this, getString(R.string.not_exist_word), 500).show();
						}						
					}		
				});
				
				// Speaks the shown entry's spelling, or the tapped text itself when no dictionary
				// has it.
				ImageButtonEx btnSound = (ImageButtonEx) layout.findViewById(R.id.btn_sound);
				btnSound.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(popupWord != null) {
							WordManager.instance().playEnglishSound(popupWord.spell);
						} else {
							WordManager.instance().playEnglishSound(mWord);
						}
					}
				});
				
				// Opens the web screen for the shown entry, passing the link chain along with the
				// query.
				ImageButton btnWebDic = (ImageButton) layout.findViewById(R.id.btnWebDic);
				btnWebDic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(popupWord != null) {
							startActivity(new Intent(HistoryActivity.this, WebActivity.class).putExtra("history", embedHistory).putExtra("query", popupWord.spell));
						} 
					}
				});
				
				AlertDialog.Builder aDialog = new AlertDialog.Builder(HistoryActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				aDialog.setView(layout);
				ad = aDialog.create();
				ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				ad.show();

				
				Button close = (Button)layout.findViewById(R.id.btnClose);
				close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing, like cancelling below, empties the navigation list so the next
						// popup starts a fresh trail.
						wordHistory.clear();
						ad.dismiss();
					}
				});

				ad.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						wordHistory.clear();
					}
				});
				
				LinearLayout linearLayout = (LinearLayout)layout.findViewById(R.id.wordview_footer);
				// Swipes on the popup footer move through the popup navigation list.
				linearLayout.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						if (action == MotionEvent.ACTION_DOWN) {
							int x = (int) event.getX();
							int y = (int) event.getY();
							pressPos = new Point(x, y);
						} else if (action == MotionEvent.ACTION_UP) {
							int x = (int) event.getX();
							int y = (int) event.getY();

							int dx = x - pressPos.x;
							int dy = y - pressPos.y;

							// Only the dominant axis counts: down at (100, 50) and up at (160, 70)
							// gives dx 60 and dy 20, so dy is zeroed and the swipe moves back one
							// word, since dx is over 40.
							if (Math.abs(dx) > Math.abs(dy)) {
								dy = 0;
							} else {
								dx = 0;
							}

							// swipe through the popup search history, if any
							if (wordHistory.isEmpty()) {
							}
							else if (dx > 40) {
								// Position is clamped to the list ends, so swiping past the first
								// or last entry shows that end again.
								posHistory--;
								if(posHistory < 0)
									posHistory = 0;
								viewWord(wordHistory.get(posHistory));
							}
							else if (dx < -40) {
								posHistory++;
								if(wordHistory.size()-1 < posHistory)
									posHistory = wordHistory.size()-1;
								viewWord(wordHistory.get(posHistory));
							}
							else if (Math.abs(dy) > 40) {
							}
						}
						
						// Returning false leaves the touch unconsumed, so the footer's buttons
						// still get their clicks.
						return false;
					}	
					
					// Shows a navigation-list entry inside the popup without changing the list:
					// the word is looked up again, English-Korean first and then Korean-English;
					// if neither has it, the previous text stays.
					public void viewWord(Word word) {	
						if(word == null)
							return;
						
						popupWord = manager.getEKDictionary().getWordBySpell(word.spell);
						final Word keWord = manager.getKEDictionary().getWordBySpell(word.spell);
						
						// not in the EK dictionary, fall back to KE
						if(popupWord == null) {
							popupWord = keWord;
						}
						
						if(popupWord != null) {
							tvSpell.setText(popupWord.spell);

							TouchableSpan touchSpan = new TouchableSpan(HistoryActivity.this) {
								@Override
								public void onClick(View widget) {
								}
							};
							touchSpan.initMean(popupWord.mean, tvMean);
							tvMean.setClickable(false);
							if(!popupWord.phonetic.isEmpty())
								tvPhonetic.setText("[" + popupWord.phonetic + "]");
						}
					}
				});
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
			}
		};
	}
}
