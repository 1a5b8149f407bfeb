/*
 * Dictionary search screen of the word book. Each edit of the keyword field runs searchSpell,
 * which picks one of four views (home, prefix list, embedded entry, web page) through setMode and
 * starts a debounced SearchKeywordTask for the list. Enter or the search button runs search(),
 * which records the word in the shared history and then shows either the embedded entry for
 * currWord or the web dictionary URL. Local broadcasts from other screens return the screen to
 * home or rerun the search after a dictionary change. Tapping a word inside a meaning opens a
 * popup with its own swipe-back history. init runs only when WordManager is loaded, and only then
 * is the receiver registered.
 */
package com.belvatix.wordBook;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belvatix.manage.CustomClickable;
import com.belvatix.manage.NetUtil;
import com.belvatix.manage.TouchableSpan;
import com.belvatix.wordBook.controls.CheckBoxEx;
import com.belvatix.wordBook.controls.ImageButtonEx;
import com.belvatix.wordBook.controls.WebDictionarySettingsPopup;
import com.belvatix.wordBook.misc.DicLinkMovementMethod;
import com.belvatix.wordBook.misc.WordHistory;
import com.belvatix.wordBook.misc.WordReporter;

import java.util.ArrayList;

/**
 * The link-click callback serves EE dictionary meanings, and getClickableSpan supplies the spans
 * that open the word popup.
 */
public class SearchActivity extends ListActivity implements
		DicLinkMovementMethod.OnLinkClickListener, CustomClickable {

	/**
	 * Positions in the options dialog list built by showWordOption; the order of its itemIds must
	 * stay copy, move, delete to match.
	 */
	static final int COPY = 0;
	static final int MOVE = 1;
	static final int DELETE = 2;

	/**
	 * Set in init from WordManager; SearchKeywordTask.onPreExecute recreates ekDic, keDic and
	 * idiomDic if they are null, but not eeDic.
	 */
	private WordManager manager;
	private DBDictionary ekDic;
	private DBDictionary keDic;
	private DBDictionary idiomDic;
	private DBDictionary eeDic;
	private EditText tfKeyword;
	private WebView webView;
	private View embedDicView;
	/**
	 * Recomputed from the configuration's keyboardHidden on every global layout pass of webView.
	 */
	private boolean keyboardVisible;
	private ProgressBar progressBar;
	/**
	 * Latest prefix query; searchList cancels it before replacing it, so only one result at a time
	 * reaches the list.
	 */
	private SearchKeywordTask searchTask;

	/**
	 * Trail of words reached through EE meaning links; back presses walk it, and it is passed to
	 * WebActivity as the "history" extra.
	 */
	private WordHistory embedHistory = new WordHistory();
	/**
	 * Touch-down point on the popup footer, used to measure a swipe on touch-up.
	 */
	private Point pressPos;
	private Word popupWord;
	/**
	 * Popup browsing stack with posHistory as the cursor into it; it is cleared when the popup
	 * closes.
	 */
	private ArrayList<Word> wordHistory;
	private int posHistory;
	/**
	 * Last popup dialog; it is dismissed before a new popup is built so only one shows at a time.
	 */
	protected AlertDialog ad;

	private FolderSelectPopup folderSelectPopup;

	private TextView tvDicName;

	private View homeView;
	private View listView;// wordList

	private DicLinkMovementMethod linkMethod;
	/**
	 * search() hides the keyboard only while this is true; the changedic handler clears it around
	 * its own search so the keyboard stays as it was.
	 */
	private boolean searchHideKeyboardFlag = true;
	/**
	 * Starts at HOME, so homeView is the view shown first; setMode keeps the view of the current
	 * mode visible.
	 */
	private Mode mode = Mode.HOME;
	private static enum Mode {
		HOME, LIST, EMBED, WEB
	};

	/**
	 * Word shown by the embedded view and the target of its favorite, edit, remove, sound and
	 * option buttons; search() sets it, and the cancel button clears it.
	 */
	private Word currWord;// for embedmode;

	/**
	 * init sets this false, and the changedic handler reruns the search only while it is false.
	 */
	private boolean adViewVisible;

	/**
	 * Reads the "command" string extra. The hideKeyboard, changeFolder and historyDelete commands
	 * act whatever tab is showing; changedic and retabclick act only when the search tab, index 0,
	 * is current.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("command");
			if (message.equals("hideKeyboard")) {
				Utils.hideKeyboard(SearchActivity.this, tfKeyword);
			} else if (message.equals("changeFolder") || message.equals("historyDelete")){
				// 홈화면으로 간다.
				tfKeyword.setText("");
				setMode(Mode.HOME);
				return;
			}
			// Tab index 0 is this search screen; later commands are ignored while another tab is
			// in front.
			if (WordManager.instance().currentTabIndex != 0)
				return;
			if (message.equals("changedic")) {
				progressBar.setVisibility(View.INVISIBLE);
				if (manager.dictionary == WordManager.DIC_EMBED_EE) {
					tvDicName.setText("WordNet / 2.4.2");
				} else {
					tvDicName.setText("");
				}
				// 보여지고 있는것들을 처리해준다.
				if (!adViewVisible) {
					searchHideKeyboardFlag = false;
					Utils.markTime();
					search();
					Utils.traceElapsedTime("search time");
					searchHideKeyboardFlag = true;
				}
			}
			// 탭을 다시 선택했을때 처리
			else if (message.equals("retabclick")) {

				if (WordManager.instance().currentTabIndex == 0) {
					tfKeyword.setText("");
					setMode(Mode.HOME);
				}
			}
		};
	};

	/**
	 * Maps each mode to its view; the result is null until init has found the views, and setMode
	 * skips null views.
	 */
	private View getModeView(Mode mode){
		View v = null;
		switch(mode){
		case HOME:
			v = homeView;
			break;
		case EMBED:
			v=embedDicView;
			break;
		case LIST:
			v=listView;
			break;
		case WEB:
			v=webView;
			break;
		}
		return v;
	}
	/**
	 * Hides the current mode's view and shows the new one. Setting the same mode hides then shows
	 * the same view.
	 */
	private void setMode(Mode mode){
		// Before init runs the views are null, so the checks let setMode be called safely in that
		// state too.
		View oldView = getModeView(this.mode);
		if (oldView != null)
			oldView.setVisibility(View.INVISIBLE);
		this.mode = mode;
		View newView = getModeView(this.mode);
		if (newView != null)
			newView.setVisibility(View.VISIBLE);
	}
	@Override
    protected void onResume() {
        super.onResume();
        if(!WordManager.instance().isLoaded()){
        }
	}
    
	/**
	 * Back steps through the state of the current mode before leaving. HOME hands back to the
	 * parent activity. EMBED and LIST first try embedHistory, which is given the field; when it
	 * returns non-null, search() reruns on whatever the field then holds. EMBED then falls back to
	 * the prefix list if one has been loaded. WEB goes back in the page history, which search()
	 * clears on each new web search, so back stops at that search's first page.
	 */
	@Override
	public void onBackPressed() {
		switch(mode){
		case HOME:{
			getParent().onBackPressed();
			break;
		}
		case EMBED:{
			if(embedHistory.processBack(tfKeyword)!=null){
				search();
				return;
			}else{
				ListView lst = getListView();
				ListAdapter adapter = lst.getAdapter();
				if (adapter != null) {
					setMode(Mode.LIST);
					return;
				}
			}
			tfKeyword.setText("");
			setMode(Mode.HOME);
			break;
		}
		case LIST:{
			if(embedHistory.processBack(tfKeyword)!=null){
				search();
				return;
			}
			tfKeyword.setText("");
			setMode(Mode.HOME);
			break;
		}
		case WEB:{
			if(webView.canGoBack()){
				webView.goBack();
				return;
			}
			tfKeyword.setText("");
			setMode(Mode.HOME);
			break;
		}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The locale is applied before setContentView so that the layout inflates with the chosen
		// language.
		SettingsActivity.changeLocale(this);
		setContentView(R.layout.activity_search);
		// Without a loaded WordManager nothing is wired, and every view field and dictionary field
		// stays null.
		if (WordManager.instance().isLoaded()) {
			init();
			
			// adView
			int conn = NetUtil.getConnectivityStatus(this);
			// The banner is added to the home view only when a network is connected and ad removal
			// has not been bought. Any exception is printed, and the screen opens without the ad.
			if (conn != NetUtil.TYPE_NOT_CONNECTED
					&& !WordManager.instance().adRemovalPurchased) { 
				try {
					LinearLayout adLinLay = (LinearLayout) findViewById(R.id.homeView);
					AdView mAdView = new AdView(this);
					mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					mAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 350));
					adLinLay.addView(mAdView);
					AdRequest adRequest = new AdRequest.Builder().build();
					mAdView.loadAd(adRequest);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Giving the adapter a null cursor closes the cursor it held, as
		// CursorAdapter.changeCursor does.
		MyDbAdapter adapter = (MyDbAdapter) getListAdapter();
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		// Pairs with the registration in init.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	WebDictionarySettingsPopup popup;

	public void onSettings(View view) {
		// The listener saves the new order of web dictionaries in the dictionary manager and
		// rebuilds the dictionary tab.
		popup = new WebDictionarySettingsPopup(this,
				new WebDictionarySettingsPopup.OnChangeListener() {

					@Override
					public void onChange(
							WebDictionarySettingsPopup webDictionarySettings,
							ArrayList<WebDictionary> dicOrders) {
						WordManager.instance().dictManager.setOrders(dicOrders);
						WordManager.instance().updateDictionaryTab();
					}
				});
	}

	public void onSearchKeywordCancel(View v) {
		// Clearing the text fires afterTextChanged, so searchSpell switches to HOME. With currWord
		// null, the web button then uses the field text.
		this.tfKeyword.setText("");
		Utils.showKeyboard(SearchActivity.this, tfKeyword);
		currWord = null;
	}

	/**
	 * Caches the dictionaries, finds the mode views and wires them. Order matters: setup must run
	 * before the receiver can use tfKeyword. The list and embedded views start GONE, while mode is
	 * HOME, so only homeView shows.
	 */
	private void init() {
		manager = WordManager.instance();
		ekDic = WordManager.instance().getEKDictionary();
		keDic = WordManager.instance().getKEDictionary();
		idiomDic = WordManager.instance().getIdiomDictionary();
		eeDic = WordManager.instance().getEEDictionary();
		
		listView = getListView();
		embedDicView = findViewById(R.id.embed_dic_view);
		homeView = findViewById(R.id.homeView);

		tvDicName = (TextView) findViewById(R.id.tvDicName);
		ImageButton btnWebDic = (ImageButton) findViewById(R.id.btnWebDic);
		
		// Query priority is the spell of currWord, then the trimmed field text, then no query at
		// all. The embedHistory trail goes along in every case.
		btnWebDic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(currWord!=null){
				
					startActivity(new Intent(SearchActivity.this, WebActivity.class).putExtra("history", embedHistory).putExtra("query", currWord.spell));
				}
				else{
					String keyword = tfKeyword.getText().toString().trim();
					if(!(keyword.isEmpty()||(keyword == null)))
					{
						startActivity(new Intent(SearchActivity.this, WebActivity.class).putExtra("history", embedHistory).putExtra("query", keyword));
					}else
					{
						startActivity(new Intent(SearchActivity.this, WebActivity.class).putExtra("history", embedHistory));
					}
				}
			}
		});
		

		// Receives the app-wide command broadcasts handled by mMessageReceiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("com.belvatix.wordBook.appMessage"));

		setup();

		listView.setVisibility(View.GONE);
		embedDicView.setVisibility(View.GONE);
		adViewVisible = false;
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.INVISIBLE);

		// The id is the cursor row id, looked up in the dictionary that produced the list. KE2
		// rows come from the meaning search in ekDic. For EE the link trail restarts at the
		// clicked word. setText first fires searchSpell, which sets LIST and starts a new prefix
		// query; search() then reads the field and switches to EMBED.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?>  parent, View v, int position, long id) {
						Word word=null;
						switch (manager.dictionary) {
							case WordManager.DIC_EMBED_KE:
								word = keDic.getWordById(id);
							    break;
							case WordManager.DIC_EMBED:
								word = ekDic.getWordById(id);
								break;
							case WordManager.DIC_EMBED_KE2:
								word = ekDic.getWordById(id);
								break;
							case WordManager.DIC_EMBED_EE:
								word = eeDic.getWordById(id);
								if(word!=null)
									embedHistory.resetWithFirstWord(word.spell);
								break;
							case WordManager.DIC_EMBED_IDIOM:
								word = idiomDic.getWordById(id);
								break;
							default:
								break;
						}
						if(word!=null){
							tfKeyword.setText(word.spell);
							tfKeyword.setSelection(tfKeyword.length());
						}
						search();
					}
				});
		setupEmbedWordViewButton();
	}

	/**
	 * All of these buttons act on currWord. The embedded view is shown only after search() has set
	 * it.
	 */
	private void setupEmbedWordViewButton() {
		final CheckBoxEx chkbox = (CheckBoxEx) findViewById(R.id.checkbox);
		chkbox.setImage(R.drawable.icon_favorites_on,
				R.drawable.icon_favorites_off);
		chkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The favorite state is stored on the history entry and the history screen is
				// notified. Checking also auto-copies the word into a folder, and the folder list
				// is notified only when that copy reports true.
				currWord.checked = chkbox.isChecked();
				WordManager.instance().getHistoryList()
						.setChecked(currWord.id, currWord.checked);
				
				manager.sendMessage(SearchActivity.this, "notiChangeHistory", "");
				updateEmbedWordView(currWord);
				if (currWord.checked) {
					if (WordManager.instance().getHistoryList()
							.autoCopyFolder(currWord, true)) {
						manager.sendMessage(SearchActivity.this, "notiChangeFolderList", "");
					}
				}
			}
		});
		View btnSound = findViewById(R.id.btn_sound);
		btnSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WordManager.instance().playEnglishSound(currWord.spell);
			}
		});
		final View btnEdit = findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditDialog();
			}
		});
		View btnRemove = findViewById(R.id.btn_remove);
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeCurrWord();
			}
		});
		View btnWordOption = findViewById(R.id.btn_word_option);
		btnWordOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWordOption(currWord);
			}
		});
	}

	/**
	 * After a confirmation and a network check, WordReporter sends currWord. A modal progress
	 * dialog stays up until onReportFinish dismisses it and toasts the result.
	 */
	public void onRequestRegistration(View view) {
		Utils.confirm(SearchActivity.this,
				getString(R.string.notification),
				getString(R.string.request_registration),
				R.drawable.icon_notice,
				new Utils.OnConfirmListener() {

					@Override
					public void onConfirm(boolean yes) {
						if (yes) {
							int conn = NetUtil
									.getConnectivityStatus(SearchActivity.this);
							if (conn == NetUtil.TYPE_NOT_CONNECTED) {
								Toast.makeText(
										SearchActivity.this,
										getString(R.string.check_network), 500)
										.show();
							} else {
								final ProgressDialog dlg=ProgressDialog.show(SearchActivity.this, "", "sending...",true);
								wordReporter = new WordReporter(SearchActivity.this, currWord, new WordReporter.OnReportListener() {
									
									@Override
									public void onReportFinish(boolean success) {
										dlg.dismiss();
										if(!success)
											Toast.makeText(SearchActivity.this, R.string.report_fail, Toast.LENGTH_SHORT).show();
										else
											Toast.makeText(SearchActivity.this, R.string.report_succ, Toast.LENGTH_SHORT).show();
									}
								});
								
								wordReporter.report();
							}
						}
					}
				});
	}


	

	/**
	 * Opens a folder picker titled copy or move, preselected with the folder last used for that
	 * action, and passes 1 for copy or 2 for move. On selection the word is added to that folder
	 * and the count refreshed. For a move the word is also removed from history. The chosen
	 * position is remembered for next time.
	 */
	private void moveToMyFolderPopup(final Word word, final boolean isCopy) {
		
		if (word == null) {
			return;
		}
		
		final HistoryList historyList= manager.getHistoryList();
	
		folderSelectPopup = new FolderSelectPopup(this, ResTool.convert(isCopy ? R.string.copy : R.string.move),
				isCopy ? R.drawable.icon_copy : R.drawable.icon_move, new FolderSelectPopup.OnFolderSelectListener() 
		{
			@Override
			public void onFolderSelectOkButtonClick() {
			}
			
			@Override
			public void onFolderSelect(int pos) {
				WordContainer des = manager.getWordContainerManager().getWordContainerAt(pos);
				des.open();
				des.addWord(word, true,false);
				des.updateCountInfo();
				des.close();

				if (!isCopy) {
					historyList.removeWord(word.id);
				}
				if (isCopy) {
					Utils.setCopyFolderId(SearchActivity.this, pos);
				} else {
					Utils.setMoveFolderId(SearchActivity.this, pos);
				}
				manager.sendMessage(SearchActivity.this, "notiChangeFolderList", null);
				// This receiver also gets historyDelete, which clears the field and returns this
				// screen to home.
				if (!isCopy) {
					manager.sendMessage(SearchActivity.this, "historyDelete","");
				}
			}

		}, isCopy ? Utils.getCopyFolderId(this) : Utils
				.getMoveFolderId(this),isCopy?1:2);
	}

	/**
	 * Builds a list dialog whose item index is matched against COPY, MOVE and DELETE; imageItemIds
	 * gives the icons in the same order.
	 */
	private void showWordOption(final Word word) {
		AlertDialog.Builder ab;
		// The themed Builder constructor is used only from ICE_CREAM_SANDWICH on; older versions
		// get the default theme.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			ab = new AlertDialog.Builder(this);
		}
		final int[] imageItemIds = { R.drawable.icon_copy,
				R.drawable.icon_move,
				R.drawable.icon_delete};

		final int[] itemIds;
		if (WordManager.instance().dictionary == WordManager.DIC_EMBED && currWord!=null
				&&currWord.mean.length()>0) {
			itemIds = new int[] { R.string.copy,
					R.string.move,
					R.string.delete};
		} else {
			itemIds = new int[] {  R.string.copy, R.string.move,
					R.string.delete};
		}
		ab.setTitle(ResTool.convert(R.string.options));
		ab.setIcon(R.drawable.icon_settings_mini);
		ab.setAdapter(
				new CustomAlertDialogListAdapter(SearchActivity.this, ResTool
						.convert(itemIds), imageItemIds)
				,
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
							// removeCurrWord acts on currWord, so the chosen word is made current
							// first.
							currWord = word;
							removeCurrWord();
							break;
						}
					}
				}
				);
		ab.setNegativeButton(ResTool.cancelString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		ab.show();
	}

	/**
	 * The text box is pre-filled with the meaning from getEmbedDicMean for the current dictionary.
	 * OK stores the edited text as the meaning of the history entry and redraws the embedded view.
	 * The soft input mode opens the keyboard together with the dialog.
	 */
	private void showEditDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.edit_dialog,
				(ViewGroup) findViewById(R.id.layout_root));
		final EditText editText = (EditText) layout.findViewById(R.id.etMean);
		String mean = manager.getEmbedDicMean(manager.dictionary, currWord.spell, currWord.mean);
		editText.setText(mean);
		AlertDialog.Builder aDialog = new AlertDialog.Builder(SearchActivity.this);
		aDialog.setTitle(currWord.spell);
		aDialog.setIcon(R.drawable.icon_edit);
		aDialog.setView(layout);
		aDialog.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				currWord.mean=editText.getText().toString();
				WordManager.instance().getHistoryList().setMeaning(currWord.id, currWord.mean);
				updateEmbedWordView(currWord);
			}
		});
		aDialog.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		AlertDialog ad = aDialog.create();
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		ad.show();
	}

	/**
	 * Does nothing when currWord is null. currWord is not cleared afterwards. The historyDelete
	 * broadcast reaches this screen's receiver as well, which again clears the field and goes
	 * home.
	 */
	private void removeCurrWord() {
		if(currWord!=null)
		{
			manager.getHistoryList().removeWord(currWord.id);
			setMode(Mode.HOME);
			tfKeyword.setText("");
			manager.sendMessage(this, "historyDelete", "");
		}
	}

	/**
	 * tfKeyword and webView must be found before setupInput and setupWebview use them.
	 */
	private void setup() {
		tfKeyword = (EditText) findViewById(R.id.tfKeyword);
		 Utils.forceSamsungImeEnglish(this, tfKeyword);
		Utils.hideKeyboard(SearchActivity.this, tfKeyword);

		webView = (WebView) findViewById(R.id.webView1);
		setupWebview();

		setupInput();

		// 검색버튼
		Button btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = tfKeyword.getText().toString().trim();
				 // KE2 searches meanings and shows them as a list. EE restarts the link trail at
				 // the typed word so back presses begin from it. Every other dictionary runs
				 // search().
				 if(manager.dictionary == WordManager.DIC_EMBED_KE2)
					 searchList(keyword);
				 else
					 {
					 //처음시작을 다시 초기화
					 if(manager.dictionary == WordManager.DIC_EMBED_EE){
							embedHistory.resetWithFirstWord(keyword);
					 }
						// search() adds the keyword to history and makes the history word
						// currWord, which the favorite, edit and remove buttons act on.
						search();
						
					 }
			}
		});

	}

	/**
	 * The watcher also fires on setText calls made in code, such as a list click, a link click or
	 * a back press, so each of those reruns searchSpell.
	 */
	public void setupInput() {

		// 입력했을때마다 접두사형식의 내부단어들을 검색하여 내부단어목록현시함
		tfKeyword.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
				searchSpell();
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// A private IME hint asking the keyboard to start in English mode.
		tfKeyword.setPrivateImeOptions("defaultInputmode=english");

		tfKeyword.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// An IME action with no key event returns false and keeps the default handling,
				// which sends Enter. Enter searches on its key-down; its key-up calls here too and
				// does nothing.
				if (event == null)
					return false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() != KeyEvent.ACTION_DOWN)
						return true;
					// Same branching as the search button: KE2 lists meanings, EE resets the
					// trail, the others search.
					String keyword = tfKeyword.getText().toString().trim();
					if (manager.dictionary == WordManager.DIC_EMBED_KE2)
						 searchList(keyword);
					else
					 {
						 //처음시작을 다시 초기화
						 if(manager.dictionary == WordManager.DIC_EMBED_EE){
								embedHistory.resetWithFirstWord(keyword);
						 }
						search();
					}
					return true;
				}
				return false;
			}
		});

	}

	public void setupWebview() {
		WebSettings settings = webView.getSettings();
		// JavaScript stays on for dictionary pages and for the keyword script sent by searchSpell.
		settings.setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
							keyboardVisible = true;
						} else {
							keyboardVisible = false;
						}
					}
				});
		// shouldOverrideUrlLoading loads every clicked link inside this WebView instead of handing
		// it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// onJsAlert returns true, so pages never show an alert dialog.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return true;
			}
		});
	}

	Boolean isVisibleKeyboard() {
		return keyboardVisible;
	}

	void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tfKeyword.getWindowToken(), 0);
	}

	String getCurrentURL() {
		return webView.getOriginalUrl();
	}

	public void searchDictionary(String keyword) {
	}

	public void loadDictionary(final String keyword) {
	}

	
	private Word getDictionaryWord(String spell){
		return getCurrentDictionary().getWordBySpell(spell);
	}

	/**
	 * Maps the selected dictionary to its database. KE2 meaning searches and any unknown value
	 * both use the English-Korean dictionary.
	 */
	private DBDictionary getCurrentDictionary(){
		DBDictionary dic = null;
		switch (manager.dictionary) {
		case WordManager.DIC_EMBED_KE:
			dic = keDic;
			break;
		case WordManager.DIC_EMBED:
			dic = ekDic;
			break;
		case WordManager.DIC_EMBED_KE2:
			dic = ekDic;
			break;
		case WordManager.DIC_EMBED_EE:
			dic = eeDic;
			break;
		case WordManager.DIC_EMBED_IDIOM:
			dic = idiomDic;
			break;
		default:
			dic = ekDic;
			break;
		}
		return dic;
	}
	
	private Word getHistoryDictionaryWord(String spell){
		return getCurrentDictionary().getWordBySpell(spell);
	}

	
	
	/**
	 * Cancels the previous task with interruption and clears its running flag. A task still
	 * sleeping stops at once, and one already querying drops its cursor. The progress bar appears
	 * only for KE2 meaning searches, which fetch up to Integer.MAX_VALUE rows.
	 */
	private void searchList(String keyword) {
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask.running = false;
		}
		searchTask = new SearchKeywordTask();
		searchTask.execute(keyword);
		if (manager.dictionary == WordManager.DIC_EMBED_KE2) {
			progressBar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * For KE2, typing starts no query; its list comes only from the search button or Enter.
	 */
	private void searchEmbed(String keyword) {
		if(manager.dictionary == WordManager.DIC_EMBED_KE2)
		{
			
		}else
		{
			searchList(keyword);
		}
	}

	/**
	 * setText also fires searchSpell; the word is then added to the link trail that back presses
	 * walk, and search() shows its entry.
	 */
	@Override
	public void onLinkClick(String link) {
		//넘어올수 있는 문자렬은 mean내용이다.
		tfKeyword.setText(link);
		embedHistory.add(link);
		search();
	}


	/**
	 * A null word or an empty meaning swaps in the prefix list. After 300 ms, longer than the
	 * task's 200 ms sleep, message 100 checks whether the list is still empty and, if so, shows
	 * the not-found footer. If filling in the phonetic throws, the method returns and the older
	 * text stays.
	 */
	private void updateEmbedWordView(Word word) {
	
		if (word==null || word.mean.length()==0) {
			embedDicView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			viewHandler.sendEmptyMessageDelayed(100, 300);
		} else {
			findViewById(R.id.wordview_footer).setVisibility(View.VISIBLE);
			findViewById(R.id.wordview_footer_notfound).setVisibility(View.GONE);
		}
		if (word != null) {
			TextView tvSpell = (TextView) findViewById(R.id.tv_spell);
			tvSpell.setText(word.spell);
			TextView tvPhonetic = (TextView) findViewById(R.id.tv_phonetic);
			TextView tvMean = (TextView) findViewById(R.id.tv_mean);
	
			try {
				Utils.replenishPhonetic(word);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// EE meanings are rendered through embedHistory with a link method created once, so
			// tapped words come back through onLinkClick. Other dictionaries show a span whose
			// click does nothing.
			if (manager.dictionary == WordManager.DIC_EMBED_EE) {
				if(linkMethod==null)
				{
					linkMethod = new DicLinkMovementMethod(this, this);
				}
				embedHistory.updateEmbedWord(word, tvMean,this,linkMethod);
			} else {
				String mean = manager.getEmbedDicMean(manager.dictionary,
						word.spell, word.mean);
				TouchableSpan touchSpan = new TouchableSpan(SearchActivity.this){
					@Override
					public void onClick(View widget) {
					}
				};
				touchSpan.initMean(mean, tvMean);
				tvMean.setClickable(false);
			}
			tvPhonetic.setText(Utils.phoneticFormat(word.phonetic));
	
			CheckBoxEx chk = (CheckBoxEx) findViewById(R.id.checkbox);
			chk.setImage(R.drawable.icon_favorites_on,
					R.drawable.icon_favorites_off);
			chk.setChecked(word.checked);
		}
	}
	
	/**
	 * The returned span opens a word popup when tapped. The popup looks the word up in
	 * English-Korean first and then Korean-English. It pushes the word onto a browser-like stack:
	 * with stack [a,b,c] at position 0, tapping d gives [a,d] at position 1. Radio buttons switch
	 * the dictionary used, and horizontal swipes on the footer step through the stack.
	 */
	@Override
	public TouchableSpan getClickableSpan(final String word) {
		return new TouchableSpan(0xFF000000, 0xFFFFFFFF, 0xFF808080) {
			final String mWord=word;
			@Override
			public void onClick(View widget) {
				if (ad != null) {
					if(ad.isShowing())
						ad.dismiss();
				}
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.popup_wordview, null);
				popupWord = ekDic.getWordBySpell(mWord);
	
				if (popupWord != null) {
					// Only English-Korean hits are added to the shared history; a Korean-English
					// fallback is shown but not recorded.
					WordManager.instance().getHistoryList().addHistory(popupWord);
					manager.sendMessage(SearchActivity.this,"notiChangeHistory", null);
					if (wordHistory == null) {
						wordHistory = new ArrayList<Word>();
					}
				
					// Entries after the current position are dropped before the push, as a browser
					// forgets forward pages.
					if (wordHistory.size() > 0) {
						if (posHistory != wordHistory.size() - 1) {
							wordHistory.subList(posHistory + 1, wordHistory.size())
									.clear();
						}
					}
					wordHistory.add(popupWord);
					posHistory = wordHistory.size() - 1;
				}
	
				Utils.replenishPhonetic(popupWord);
	
				final CheckBoxEx chkbox = (CheckBoxEx) layout.findViewById(R.id.checkbox);
				chkbox.setImage(R.drawable.icon_favorites_on,R.drawable.icon_favorites_off);
				if (popupWord != null) {
					chkbox.setChecked(popupWord.checked);
				}
				chkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWord != null) {
							popupWord.checked = chkbox.isChecked();
							WordManager.instance().getHistoryList().setChecked(popupWord.id, popupWord.checked);
							manager.sendMessage(SearchActivity.this,"notiChangeHistory","");
							if (popupWord.checked) {
								if (WordManager.instance().getHistoryList().autoCopyFolder(popupWord, true)) {
									manager.sendMessage(SearchActivity.this,"notiChangeFolderList","");
								}
							}
						} else {
							chkbox.setChecked(false);
						}
					}
				});
	
				final TextView tvSpell = (TextView) layout.findViewById(R.id.tv_spell);
				final TextView tvMean = (TextView) layout.findViewById(R.id.tv_mean);
				final TextView tvPhonetic = (TextView) layout.findViewById(R.id.tv_phonetic);
				final Word keWord = keDic.getWordBySpell(mWord);
	
				// Falls back to the Korean-English entry; a null result is not pushed, but
				// posHistory is still reset to the end.
				if (popupWord == null) {
					popupWord = keWord;
					if (wordHistory == null) {
						wordHistory = new ArrayList<Word>();
					}
					if (wordHistory.size() > 0) {
						if (posHistory != wordHistory.size() - 1) {
							wordHistory.subList(posHistory + 1, wordHistory.size())
									.clear();
						}
					}
					if (popupWord != null) {
						wordHistory.add(popupWord);
					}
					posHistory = wordHistory.size() - 1;
				}
	
				if (popupWord != null) {
					tvSpell.setText(popupWord.spell);
					TouchableSpan span = new TouchableSpan(SearchActivity.this){
						@Override
						public void onClick(View widget) {
						}
					};
					span.initMean(popupWord.mean, tvMean);
					tvMean.setClickable(false);
					if (!popupWord.phonetic.isEmpty()) {
						tvPhonetic.setText("[" + popupWord.phonetic + "]");
					} else {
						tvPhonetic.setText("");
					}
					layout.findViewById(R.id.wordview_mean).setVisibility(
							View.VISIBLE);
					layout.findViewById(R.id.wordview_footer_notfound).setVisibility(
							View.GONE);
				} else {
					tvSpell.setText(mWord);
					layout.findViewById(R.id.wordview_mean).setVisibility(View.GONE);
					layout.findViewById(R.id.wordview_footer_notfound).setVisibility(
							View.VISIBLE);
				}
	
				final RadioGroup rgDicEmbed = (RadioGroup) layout
						.findViewById(R.id.rgDicEmbed);
				// The English-Korean button is checked before the listener is attached, so that
				// check runs no lookup. The checks made after attachment do reload the popup.
				rgDicEmbed.check(R.id.btn_embed_ek);
				final int currDic = manager.dictionary;
				rgDicEmbed
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								switch (checkedId) {
								case R.id.btn_embed_ek:
									popupWord = ekDic.getWordBySpell(mWord);
									if (popupWord == null) {
										popupWord = keWord;
									}
									if (popupWord != null) {
										layout.findViewById(R.id.wordview_mean)
												.setVisibility(View.VISIBLE);
										layout.findViewById(R.id.wordview_footer_notfound)
												.setVisibility(View.GONE);
									} else {
										layout.findViewById(R.id.wordview_mean)
												.setVisibility(View.GONE);
										layout.findViewById(R.id.wordview_footer_notfound)
												.setVisibility(View.VISIBLE);
									}
									Utils.replenishPhonetic(popupWord);
									break;
								case R.id.btn_embed_ke2:
									if (keWord != null) {
										popupWord = keWord;
									} else {
										popupWord = ekDic.getWordBySpell(mWord);
									}
									if (popupWord != null) {
										layout.findViewById(R.id.wordview_mean)
												.setVisibility(View.VISIBLE);
										layout.findViewById(R.id.wordview_footer_notfound)
												.setVisibility(View.GONE);
									} else {
										layout.findViewById(R.id.wordview_mean)
												.setVisibility(View.GONE);
										layout.findViewById(R.id.wordview_footer_notfound)
												.setVisibility(View.VISIBLE);
									}
									break;
								case R.id.btn_embed_idiom:
									popupWord = idiomDic.getWordBySpell(mWord);
									Utils.replenishPhonetic(popupWord);
									layout.findViewById(R.id.wordview_mean).setVisibility(
											View.VISIBLE);
									layout.findViewById(R.id.wordview_footer_notfound)
											.setVisibility(View.GONE);
									break;
								}
								// With no idiom entry the meaning text is cleared; for the other
								// two buttons a miss leaves the old text and only shows the
								// not-found footer.
								Utils.replenishPhonetic(popupWord);
								if (popupWord == null) {
									if (checkedId == R.id.btn_embed_idiom) {
										tvMean.setText("");
									}
								} else {
									tvSpell.setText(popupWord.spell);
									TouchableSpan span = new TouchableSpan(SearchActivity.this){
										@Override
										public void onClick(View widget) {
										}
									};
									span.initMean(popupWord.mean, tvMean);
									tvMean.setClickable(false);
									if (!popupWord.phonetic.isEmpty()) {
										tvPhonetic.setText("[" + popupWord.phonetic
												+ "]");
									}
								}
							}
						});
				// Selects the tab that matches the dictionary in use; since the listener is now
				// attached, this reloads popupWord from that dictionary.
				if (currDic == WordManager.DIC_EMBED_KE2) {
					rgDicEmbed.check(R.id.btn_embed_ke2);
				} else if (currDic == WordManager.DIC_EMBED_IDIOM) {
					rgDicEmbed.check(R.id.btn_embed_idiom);
				}
	
				final ImageButtonEx btnCopy = (ImageButtonEx) layout
						.findViewById(R.id.btn_word_copy);
				btnCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWord != null) {
							moveToMyFolderPopup(popupWord, true);
						} else {
							Toast.makeText(SearchActivity.this,
									getString(R.string.not_exist_word), 500).show();
						}
					}
				});
				final ImageButtonEx btnSound = (ImageButtonEx) layout
						.findViewById(R.id.btn_sound);
				btnSound.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWord != null) {
							WordManager.instance().playEnglishSound(popupWord.spell);
						}else
						{
							WordManager.instance().playEnglishSound(mWord);
						}
					}
				});
				ImageButton btnWebDic = (ImageButton) layout.findViewById(R.id.btnWebDic);

				btnWebDic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Falls back to the spell shown in the popup when no entry was found.
						if(popupWord !=null){
						
							startActivity(new Intent(SearchActivity.this, WebActivity.class).putExtra("history", embedHistory).putExtra("query", popupWord.spell));
						}
						else{
							if(tvSpell.getText().toString()!=null)
							{
								startActivity(new Intent(SearchActivity.this, WebActivity.class).putExtra("history", embedHistory).putExtra("query", tvSpell.getText().toString()));
							}
						
						}
					}
				});
		
	
				AlertDialog.Builder aDialog = new AlertDialog.Builder(SearchActivity.this,AlertDialog.THEME_HOLO_LIGHT);
				aDialog.setView(layout);
				ad = aDialog.create();
				ad.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				ad.show();
	
				((Button) layout.findViewById(R.id.btnClose)).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Clearing the stack on close, and also on cancel below, makes the
								// next popup start a fresh trail.
								wordHistory.clear();
								ad.dismiss();
							}
						});
				ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						wordHistory.clear();
					}
				});
				LinearLayout wordviewFooter = (LinearLayout) layout
						.findViewById(R.id.wordview_footer);
				// 슬라이팅을 하여 현재보고 있는 단어의 설명 현시하는것
				wordviewFooter.setOnTouchListener(new View.OnTouchListener() {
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
							x -= pressPos.x;
							y -= pressPos.y;
							if (Math.abs(x) > Math.abs(y)) {
								y = 0;
							} else {
								x = 0;
							}
							if (x > 40) {
								posHistory--;
								if (posHistory < 0) {
									posHistory = 0;
								}
								if (wordHistory.size() != 0)
									viewWord(wordHistory.get(posHistory));
							} else if (x < -40) {
								posHistory++;
								if (wordHistory.size() - 1 < posHistory) {
									posHistory = wordHistory.size() - 1;
								}
								if (wordHistory.size() != 0)
									viewWord(wordHistory.get(posHistory));
							} else if (Math.abs(y) > 40) {
							}
						}
						return false;
					}
	
					// Looks the spell up again in English-Korean, then Korean-English, whatever
					// radio button is selected.
					public void viewWord(Word word) {
						if (word != null) {
							popupWord = ekDic.getWordBySpell(word.spell);
							Word keWord = keDic.getWordBySpell(word.spell);
							if (popupWord == null) {
								popupWord = keWord;
							}
							if (popupWord != null) {
								tvSpell.setText(popupWord.spell);
								TouchableSpan span = new TouchableSpan(SearchActivity.this){
									@Override
									public void onClick(View widget) {
									}
								};
								span.initMean(popupWord.mean, tvMean);
								tvMean.setClickable(false);
	
								if (!popupWord.phonetic.isEmpty()) {
									tvPhonetic.setText("[" + popupWord.phonetic + "]");
								} else {
									tvPhonetic.setText("");
								}
								layout.findViewById(R.id.wordview_mean).setVisibility(
										View.VISIBLE);
								layout.findViewById(R.id.wordview_footer_notfound)
										.setVisibility(View.GONE);
							} else {
								layout.findViewById(R.id.wordview_mean).setVisibility(
										View.GONE);
								layout.findViewById(R.id.wordview_footer_notfound)
										.setVisibility(View.VISIBLE);
							}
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

	/**
	 * Uses the current dictionary's entry for the keyword when one exists; a lookup exception is
	 * printed and treated as a miss, giving a bare Word. The history list returns the word it
	 * holds, and that word is returned. If the manager or its history list is null, the unrecorded
	 * word is returned instead.
	 */
	public Word addHistory(String keyword) {
		WordManager manager = WordManager.instance();
		Word dicWord=null;
		try {
			dicWord = getHistoryDictionaryWord(keyword);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(dicWord==null)
			dicWord = new Word(keyword);
		if (manager != null) {
			HistoryList l = manager.getHistoryList();
			if (l != null) {
				Word word = l.addHistory(dicWord);
				manager.sendMessage(SearchActivity.this, "notiChangeHistory", null);
				// The argument is false here, whereas the favorite buttons pass true.
				if(manager.getHistoryList().autoCopyFolder(word, false)){
					manager.sendMessage(SearchActivity.this, "notiChangeFolderList", null);
					
				}
				dicWord=word;
				
			}
		}
		return dicWord;
	}

	/**
	 * An empty trimmed keyword goes home. Any other keyword is first recorded in history. For
	 * embedded dictionaries currWord becomes the history word; when the dictionary has an entry,
	 * its meaning and phonetic are copied over whatever the history word held. For web
	 * dictionaries the page history is cleared before loading, so back cannot reach the previous
	 * search.
	 */
	public void search() {
		if (searchHideKeyboardFlag) {
			Utils.hideKeyboard(SearchActivity.this, tfKeyword);
		}
		String keyword = tfKeyword.getText().toString().trim();
		if (keyword.length() == 0)
		{
			setMode(Mode.HOME);
		}else
		{
			Word historyword = addHistory(keyword);
			int currDic = manager.dictionary;
			if(manager.isEmbedDictionary(currDic)){
				setMode(Mode.EMBED);
				//즉 내부단어 
				Word word = null;
				try {
					word = getCurrentDictionary().getWordBySpell(keyword);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(word==null){
					currWord = historyword;
				}else{
					currWord = historyword;
					currWord.mean = word.mean;
					currWord.phonetic= word.phonetic;
				}
				updateEmbedWordView(currWord);
				
			}else{// 외부단어
				setMode(Mode.WEB);
				currWord = historyword;
				webView.clearHistory();
				webView.loadUrl(WebDictionary.getDictionaryUrl(currDic,keyword));
			}
		}
		
	}
	/**
	 * Any dictionary that is not a web dictionary counts as embedded.
	 */
	private boolean isEmbedDic(int dic){
		return !manager.isWebDictionary(dic);
	}
	
	/**
	 * keyword 의 입력이 진행되는 상태에서 지역적으로 검색을 수행한다.
	 * 
	 * */
	public void searchSpell() {
		int currDic = manager.dictionary;
		String keyword = tfKeyword.getText().toString().trim(); 
		if(keyword.length()<1)
			setMode(Mode.HOME);
		else if(!isEmbedDic(currDic)){
			setMode(Mode.WEB);
			WebDictionary.setSearchKeywordScript(webView, manager.dictionary, keyword);
		}else{
			setMode(Mode.LIST);
			if(manager.dictionary == WordManager.DIC_EMBED_KE2){
				//  MyDbAdapter 에 보관하고있는 cursor 삭제한다.
				ListView listView = getListView();
				MyDbAdapter adapter = null;
				try {
					adapter = (MyDbAdapter) listView.getAdapter();
				} catch (Exception e) {
				}
				if (adapter != null) {
					adapter.changeCursor(null);
				}
			}
			searchEmbed(keyword);
		}
		
	}

	/**
	 * Debounced list query: each task sleeps 200 ms, and a newer searchList interrupts that sleep.
	 * The cursor passes to the list adapter in onPostExecute. It is closed instead if the running
	 * flag was cleared or the task was cancelled.
	 */
	class SearchKeywordTask extends AsyncTask<String, Integer, Boolean> {
		private static final int DELAY = 200;
		/**
		 * Row limit for prefix queries; the KE2 meaning search and idiom search do not use it.
		 */
		private static final int MAX_COUNT = 20;// 내부 사전에서 현시할 단어 수효
		public boolean running = true;
		private Cursor c;

		public SearchKeywordTask() {
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so a missing database is opened there before the
			// background query.
			if (ekDic == null) {
				ekDic = new DBDictionary(SearchActivity.this, "engkor",
						20,
						"databases/engkor.sqlite");
			}
			if (keDic == null) {
				keDic = new DBDictionary(SearchActivity.this, "koreng",
						22,
						"databases/koreng.sqlite");
			}
			if (idiomDic == null) {
				idiomDic = new DBDictionary(SearchActivity.this, "idiom",
						1,
						"databases/idiom.sqlite");
			}
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... keywords) {
			try {
				Thread.sleep(DELAY);
			} catch (InterruptedException e) {
				// An interrupted sleep means a newer keyword replaced this task.
				return false;
			}
			if (!running)
				return false;
				int currDic = manager.dictionary;
				switch (currDic) {
				case WordManager.DIC_EMBED_EE:
					this.c = eeDic.getPrefixWords(keywords[0],
							MAX_COUNT);
					break;
				case WordManager.DIC_EMBED_KE:
				case WordManager.DIC_EMBED:
					// 영한사전에서 찾지 못하면 한영사전에서 찾는다.
					c = ekDic.getPrefixWords(keywords[0], MAX_COUNT, true);
					if (c.getCount() == 0) {
						c = keDic.getPrefixWords(keywords[0], MAX_COUNT);
						manager.dictionary = WordManager.DIC_EMBED_KE;
					} else {
						manager.dictionary = WordManager.DIC_EMBED;
					}
					break;

				case WordManager.DIC_EMBED_IDIOM:
					c = idiomDic.getSearchWords(keywords[0]);
					break;
				case WordManager.DIC_EMBED_KE2://단어정의에 포함된 단어검색 
					c = ekDic.getMeanContainedWords(keywords[0], Integer.MAX_VALUE);
					break;
				}
				if (!running) {
					if (c != null)
						c.close();
					return false;
				}
				// For any dictionary value not listed, c stays null and the result is false.
				return c != null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onCancelled(Boolean result) {
			// A task cancelled after its query passed the running check skips onPostExecute, so
			// no adapter takes its cursor.
			if (c != null)
				c.close();
		}

		/**
		 * A false result leaves the list unchanged. The first result creates the adapter. Later
		 * results replace the adapter's cursor, which closes the old one, and scroll back to the
		 * top. A task whose running flag was cleared leaves the progress bar alone for its
		 * replacement.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {

			} else {
				ListView lv = getListView();

				MyDbAdapter adapter = null;
				try {
					adapter = (MyDbAdapter) lv.getAdapter();
				} catch (Exception e) {
				}

				if (adapter == null) {
					lv.setAdapter(new MyDbAdapter(SearchActivity.this, this.c));
				} else {
					adapter.changeCursor(this.c);
					lv.setSelection(0);
				}

			}
			if (running)
				progressBar.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Reads columns by index 1 and 2, so it depends on the column order of the DBDictionary
	 * queries. KE2 rows show word and meaning joined by " / ".
	 */
	class MyDbAdapter extends CursorAdapter {

		public MyDbAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater li = LayoutInflater.from(context);
			// The row view is the inner text1 view, not the inflated root, which is what lets
			// bindView cast it to TextView.
			return li.inflate(R.layout.item_textview, parent, false).findViewById(
					android.R.id.text1);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if (manager.dictionary == WordManager.DIC_EMBED_KE2)
				((TextView) view).setText(cursor.getString(1)+" / "+cursor.getString(2));
			else
				((TextView) view).setText(cursor.getString(1));
		}

	}

	WordReporter wordReporter;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true with no items added.
		return true;
	}
	
	/**
	 * Message 100, sent 300 ms after updateEmbedWordView falls back to the list, shows the
	 * embedded view with its not-found footer when the list has no word rows. A footer view counts
	 * in the adapter, so with a footer the minimum is 2. A count of 1 then means only the footer
	 * is there. Any exception is printed.
	 */
	Handler viewHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) 
			{
				case 100:
				{
					try
					{
						boolean hasFooter = (getListView().getFooterViewsCount()>0);
						int minItemCnt = 1;
						if(hasFooter)
							minItemCnt = 2;
						if(getListView().getAdapter().getCount()<minItemCnt){
							embedDicView.setVisibility(View.VISIBLE);
							findViewById(R.id.wordview_footer)
									.setVisibility(View.GONE);
							findViewById(R.id.wordview_footer_notfound)
									.setVisibility(View.VISIBLE);
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
	
			}
		};
	};
	

}
