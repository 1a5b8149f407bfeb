/*
 * Shows the user's word folders as a list backed by a database cursor and lets the user create,
 * import, study, reorder, rename, delete and export folders. onCreate runs setup only once the
 * WordManager has loaded. setup builds the FolderListAdapter, wires the toolbar buttons and
 * registers a local broadcast receiver that refreshes the list on command. Folder changes refresh
 * the list by swapping in a fresh cursor from the WordContainerManager, and screens launched for
 * result do the same when they return OK. The buttons on every row share one OptionClickListener,
 * which remembers the folder last clicked so that follow-up dialogs act on it.
 */
package com.belvatix.wordBook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatix.wordBook.misc.FileLog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class MyFolderActivity extends Activity {
	private enum Mode {
		LIST, EMBED, WEB, FOLDER,
	}

	/**
	 * Separator passed to DataUtils both when parsing pasted text into words and when turning a
	 * folder into plain text for the clipboard or e-mail, so exported text uses the same separator
	 * that import expects.
	 */
	private static final String DELIMITER = "//";

	private WordManager manager;
	private View wordListView;
	private Point pressPos;
	/**
	 * Starts at FOLDER; onBackPressed and the broadcast receiver read it to decide what Back and a
	 * tab re-click do.
	 */
	private Mode mode = Mode.FOLDER;

	private View folderView;

	private ListView folderListView;

	private View embedDicView;
	private WebView webView;
	private Word currWord;
	
	private FolderListAdapter folderAdapter;
	
	/**
	 * Import formats. Each value equals the row index of the matching entry in showImportMenu's
	 * list. FORMAT_EXCEL and FORMAT_TXT also index exts and are passed to DataUtils.save on
	 * export.
	 */
	private static final int FORMAT_EXCEL = 0;
	private static final int FORMAT_TXT = 1;
	private static final int FORMAT_DAUM_DIC = 2;
	private static final int FORMAT_STUDYBANK = 3;
	private static final int FORMAT_STUDYBANK_MYWORD = 4;
	private static final int FORMAT_QUIZLET = 5;
	private static final int FORMAT_HISTORY = 6;
	private static final int FORMAT_FAVORITES = 7;
	private static final int FORMAT_CLIPBOARD = 8;
	/**
	 * Extension per file format, indexed by FORMAT_EXCEL (0) and FORMAT_TXT (1); kept lower case
	 * because ExtFileFilter lowercases names before matching.
	 */
	static String[] exts = { ".xls", ".txt" };

	@Override
	public void onBackPressed() {
		// Back steps the stored mode outward one level, EMBED to LIST and LIST to FOLDER; at
		// FOLDER it hands Back to the parent activity that hosts this screen.
		switch (mode) {
		case EMBED:
			setMode(Mode.LIST);
			break;
		case LIST:
			setMode(Mode.FOLDER);
			break;
		case FOLDER:
			getParent().onBackPressed();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every screen started from here uses request code 100. A successful return refreshes the
		// list, and a "study" tag reopens the study popup for the folder just studied.
		if (requestCode == WordManager.REQUEST_DATA_CHANGED && resultCode == Activity.RESULT_OK) {
			updateFolderList();
			String tag = data.getStringExtra("tag");
			if (tag != null && tag.equals("study")) {
				showStudyPopup();
			}
		}
	}

	/**
	 * Maps a mode to its container view; any mode without a case, such as WEB, yields null.
	 */
	private View getModeView(Mode mode) {
		View returnView = null;
		switch (mode) {
		case FOLDER:
			returnView = folderView;
			break;
		case LIST:
			returnView = wordListView;
			break;
		case EMBED:
			returnView = embedDicView;
			break;
		}
		return returnView;
	}

	private void setMode(Mode mode) {
		this.mode = mode;
	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is chosen by the string in the "command" extra; a "changedic" command is
			// dropped unless the mode is LIST.
			String message = intent.getStringExtra("command");
			if (message.equals("changedic") && mode != Mode.LIST)
				return;

			// Tapping this tab again while it is already selected (index 3) returns to the folder
			// view.
			if (message.equals("retabclick")
					&& WordManager.instance().currentTabIndex == 3)
				setMode(Mode.FOLDER);
			else if (message.equals("notiChangeFolderList")) {
				Utils.log("change command=" + message);
				updateFolderList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsActivity.changeLocale(this);
		setContentView(R.layout.activity_my_folder);

		FileLog.log(this, "MyFolder", "onCreate");

		// When the word data is not loaded yet, setup is skipped, leaving the adapter, views and
		// receiver unset; onDestroy checks the adapter for null for that case.
		if (WordManager.instance().isLoaded()) {
			setup();
		}
	}

	@Override
	protected void onDestroy() {
		FileLog.log(this, "MyFolder", "onDestroy");
		// changeCursor(null) closes the adapter's current cursor, so the database cursor does not
		// outlive the activity.
		if ( folderAdapter != null )
			folderAdapter.changeCursor(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu is empty.
		return true;
	}

	private void setup() {
		manager = WordManager.instance();
		folderView = findViewById(R.id.folderViewCon);
		folderListView = (ListView) findViewById(R.id.folderListView);

		// The adapter starts with the manager's list cursor; later refreshes swap cursors through
		// changeCursor instead of building a new adapter.
		folderAdapter = new FolderListAdapter(this, WordManager.instance()
				.getWordContainerManager().getListCursor());
		folderListView.setAdapter(folderAdapter);

		// Hidden here and shown again at the end of setup, once the adapter and listeners are in
		// place.
		folderView.setVisibility(View.GONE);

		findViewById(R.id.btnImport).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showImportMenu();
			}
		});

		findViewById(R.id.btnStudybank).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Mode 0 matches the plain study bank entry of the import menu; the "my words"
				// entry uses mode 1.
				Intent i = new Intent(MyFolderActivity.this, StudyBankActivity.class)
						.putExtra("mode", 0);
				startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
			}
		});

		findViewById(R.id.btnQuizlet).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(MyFolderActivity.this, QuizletActivity.class)
						.putExtra("mode", 0);
				startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
			}
		});

		findViewById(R.id.btnNewFolder).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Utils.prompt(MyFolderActivity.this,
						ResTool.convert(R.string.add_a_folder), null, ResTool
								.convert(R.string.folder_name),
						R.drawable.icon_folder_plus, new Utils.OnPromptListener() {
							@Override
							public void onPromptOk(String text) {
								// An empty name is ignored; otherwise the folder is added and the
								// cursor replaced so the new row shows up.
								if (text.length() > 0) {
									manager.getWordContainerManager().addWordContainer(
											text);
									folderAdapter.changeCursor(manager
											.getWordContainerManager().getListCursor());
								}
							}

							@Override
							public void onPromptCancel() {								
							}
						});
			}
		});

		// Registered only in setup, so a screen created before the data loaded receives no refresh
		// commands.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter(WordManager.APP_INTENT));

		// mode must be FOLDER before getModeView, which then returns folderView to make visible.
		mode = Mode.FOLDER;
		getModeView(mode).setVisibility(View.VISIBLE);
	}

	private void showClipboardImportPopup() {
		// promptView returns the dialog's content view; its content field is looked up so it can
		// be prefilled with the clipboard text below.
		TextView tvContent = (TextView) Utils.promptView(this, "붙여넣기",
				R.drawable.icon_import, R.layout.dialog_import_clipboard,
				new Utils.OnPromptViewListener() {
					public void onPromptOk(View parent) {
						EditText tfTitle = (EditText) parent
								.findViewById(R.id.tfBookName);
						EditText tfContent = (EditText) parent
								.findViewById(R.id.tfContent);
						// The title is trimmed, so a name of only spaces counts as empty and
						// nothing is created.
						String title = tfTitle.getText().toString().trim();
						if (title.length() == 0) {
							Utils.toast(MyFolderActivity.this, "폴더 이름을 입력하세요.");
						} else {
							// Pasted text is split with DELIMITER; when no word parses, a toast
							// appears and no folder is created.
							ArrayList<Word> words = DataUtils.getRawTextWords(
									tfContent.getText().toString(), DELIMITER);
							if (words.size() == 0)
								Utils.toast(MyFolderActivity.this, "단어가 없습니다.");
							else {
								WordContainerManager conManager = WordManager
										.instance().getWordContainerManager();
								// The new container is opened around addWords and closed
								// afterwards, then the list is refreshed to show it.
								WordContainer con = conManager.addWordContainer(title);
								con.open();
								con.addWords(words);
								con.close();

								updateFolderList();
							}
						}
					}

					public void onPromptCancel() {
					}
				}).findViewById(R.id.tfContent);
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Falls back to an empty field when the clipboard holds no text.
		String clipText = clipboard.hasText() ? clipboard.getText().toString() : "";
		tvContent.setText(clipText);
	}

	private void showImportMenu() {
		// Every import source, including those that read no file, requires an SD card here.
		if (DataUtils.isSDCardExists() == false)
			Utils.toast(this, ResTool.convert(R.string.need_sdcard_to_import));
		else {
			// The order of resIds must match the FORMAT_ constants, because the tapped row index
			// is compared against them; for example the third row, index 2, is FORMAT_DAUM_DIC and
			// opens DaumWordBookActivity.
			final int[] resIds = { R.string.excel, R.string.txt, R.string.daum,
					R.string.study_bank, R.string.study_bank_my, R.string.quizlet,
					R.string.history, R.string.favorites, R.string.clipboard, };

			String template = ResTool.convert(R.string.import_data_template);
			String[] items = ResTool.convertImportMenuItems(resIds, template);

			AlertDialog.Builder ab;
			// API 14 and above get the Holo light dialog theme; older versions use the default
			// builder.
			if (Build.VERSION.SDK_INT >= 14)
				ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			else
				ab = new AlertDialog.Builder(this);
			ab.setIcon(R.drawable.icon_import);
			ab.setTitle(ResTool.convert(R.string.import_data) + " /k_dictionary/");
			ab.setAdapter(new CustomAlertDialogListAdapter(this, items),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// File formats open a file picker, the study bank, Daum and Quizlet
							// sources open screens for result so the list refreshes on return, and
							// history or favorites are added through the manager and refreshed at
							// once.
							switch (item) {
							case FORMAT_TXT:
							case FORMAT_EXCEL:
								showSDFiles(item);
								break;

							case FORMAT_QUIZLET: {
								Intent i = new Intent(MyFolderActivity.this,
										QuizletActivity.class);
								startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
								break;
							}

							case FORMAT_DAUM_DIC: {
								Intent i = new Intent(MyFolderActivity.this,
										DaumWordBookActivity.class);
								startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
								break;
							}

							case FORMAT_STUDYBANK_MYWORD: {
								Intent i = new Intent(MyFolderActivity.this,
										StudyBankActivity.class).putExtra("mode", 1);
								startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
								break;
							}

							case FORMAT_STUDYBANK: {
								Intent i = new Intent(MyFolderActivity.this,
										StudyBankActivity.class).putExtra("mode", 0);
								startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
								break;
							}

							case FORMAT_HISTORY: {
								WordManager.instance().getWordContainerManager()
										.addHistory();
								updateFolderList();
								break;
							}

							case FORMAT_FAVORITES: {
								WordManager.instance().getWordContainerManager()
										.addFavorites();
								updateFolderList();
								break;
							}

							case FORMAT_CLIPBOARD: {
								showClipboardImportPopup();
								break;
							}

							}
							// Dismisses the menu after any choice, including those that open
							// another dialog or screen.
							dialog.dismiss();
						}
					});
			ab.setNegativeButton(ResTool.convert(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
			ab.show();
		}
	}

	private void showSDFiles(int format) {
		File folder = new File(DataUtils.getSDCardUploadPath());
		// The listing is stored in extFiles so the dialog's click handler can map the tapped row
		// back to its file; format picks the extension, 0 for ".xls" and 1 for ".txt".
		extFiles = folder.listFiles(new ExtFileFilter(exts[format]));
		// listFiles returns null when the folder is missing or unreadable
		if (extFiles == null || extFiles.length == 0) {
			Utils.toast(this, Utils.resourceString(this, R.string.no_file_exists));
		} else {
			// Row i of the dialog shows extFiles[i], so names are copied in the same order.
			String[] filenames = new String[extFiles.length];
			int index = 0;
			for (File f : extFiles) {
				filenames[index++] = f.getName();
			}

			AlertDialog.Builder ab;
			if (Build.VERSION.SDK_INT >= 14)
				ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			else
				ab = new AlertDialog.Builder(this);
			ab.setIcon(R.drawable.icon_import);
			ab.setTitle(Utils.resourceString(this, R.string.import_data)
					+ "/k_dictionary/");
			ab.setAdapter(new CustomAlertDialogListAdapter(this, filenames),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							File file = extFiles[item];
							// The folder title is the file name up to its last dot, so
							// "words.v2.txt" becomes "words.v2"; the filter guarantees the name
							// ends in an extension, so a dot is always present.
							String title = file.getName().substring(0,
									file.getName().lastIndexOf("."));

							boolean ok = false;
							// Only the two file formats reach here; any other format leaves ok
							// false and nothing is refreshed.
							switch (format) {
							case FORMAT_EXCEL:
								ok = DataUtils.importExcel(file, title, -1);
								break;
							case FORMAT_TXT:
								ok = DataUtils.importTXT(file, title, -1);
								break;
							}

							// The list is refreshed only when the import reports success.
							if (ok) {
								updateFolderList();
							}
							dialog.dismiss();
						}
					});
			ab.setNegativeButton(ResTool.convert(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
			ab.show();
		}
	}

	/**
	 * Replaces the adapter's cursor with a fresh query result, and changeCursor closes the
	 * previous one. It needs setup to have run, since folderAdapter and manager are set there.
	 */
	private void updateFolderList() {
		folderAdapter.changeCursor(manager.getWordContainerManager().getListCursor());
	}

	private void showStudyPopup() {
		folderAdapter.showStudyPopup();
	}

	private void sendToEmail(WordContainer con) {
		String text = getTextData(con);
		// The subject is a fixed prefix plus the folder title; the body is the same text that
		// copyToClipboard produces.
		DataUtils.sendEmail(this, "만능사전 단어장 : " + con.getTitle(), text);
	}

	@SuppressWarnings({ "deprecation" })
	private void copyToClipboard(WordContainer con) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipboard.setText(getTextData(con));
	}

	public String getTextData(WordContainer con) {
		// Folder text uses DELIMITER, the same separator the clipboard import parses.
		return DataUtils.getRawText(con, DELIMITER);
	}

	/**
	 * Binds one row per folder from the list cursor. A row click opens that folder, and each row's
	 * settings, study and quiz buttons go to the shared OptionClickListener.
	 */
	class FolderListAdapter extends CursorAdapter implements View.OnClickListener {
		/**
		 * Tags set on the row buttons so the shared listener can tell which one was pressed.
		 */
		private static final int TAG_SETTINGS = 0;
		private static final int TAG_STUDY = 1;
		private static final int TAG_QUIZ_CONTEST = 2;

		/**
		 * One instance serves every row, so its con field is overwritten by each button click.
		 */
		private OptionClickListener optionClickListener = new OptionClickListener();

		public FolderListAdapter(Context context, Cursor c) {
			super(context, c);
		}

		public void showStudyPopup() {
			// The popup after a study is for the folder just studied, which is the active one.
			optionClickListener.con = manager.getWordContainerManager().getActiveWordContainer();
			new IconAlertDialog().show(MyFolderActivity.this, Utils
					.resourceString(MyFolderActivity.this, R.string.study),
					R.drawable.icon_study, MyFolderViewActivity.studyItemResources,
					MyFolderViewActivity.studyIcons, optionClickListener);
		}

		class OptionClickListener implements View.OnClickListener,
				IconAlertDialog.IconAlertDialogCallback {
			/**
			 * These values equal the row positions of the items array in showMenu; reordering one
			 * requires reordering the other.
			 */
			private static final int CHANGE_NAME = 0;
			private static final int REMOVE = 1;
			private static final int MOVE_TO_TOP = 2;
			private static final int MOVE_UP = 3;
			private static final int MOVE_DOWN = 4;
			private static final int EXPORT_EXCEL = 5;
			private static final int EXPORT_TEXT = 6;
			private static final int EXPORT_CLIPBOARD = 7;
			private static final int EXPORT_EMAIL = 8;

			/**
			 * One listener is shared by every row, so this holds the folder from the most recent
			 * button click, or the active folder once a study returns. Later dialogs and the study
			 * popup act on it.
			 */
			private WordContainer con;

			@Override
			public void onAlertDialogSelected(IconAlertDialog dlg, int index) {
				// The chosen folder becomes active and is opened before the study screen starts;
				// index picks the screen from MyFolderViewActivity.studyClasses.
				manager.getWordContainerManager().setActiveWordContainer(con);
				con.open();

				Intent i = new Intent(MyFolderActivity.this,
						MyFolderViewActivity.studyClasses[index]);
				startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
			}

			public void onClick(View v) {
				// The button's parent row carries the cursor position set in bindView, so the
				// buttons must be direct children of the row view for this lookup to work.
				int pos = (Integer) ((View) v.getParent()).getTag();
				con = manager.getWordContainerManager().getWordContainerAt(pos);

				switch ((Integer) v.getTag()) {
				case TAG_SETTINGS:
					showMenu();
					break;
				case TAG_STUDY:
					new IconAlertDialog().show(MyFolderActivity.this,
							Utils.resourceString(MyFolderActivity.this,
									R.string.study), R.drawable.icon_study,
							MyFolderViewActivity.studyItemResources,
							MyFolderViewActivity.studyIcons, this);
					break;

				case TAG_QUIZ_CONTEST: {
					manager.getWordContainerManager().setActiveWordContainer(con);
					con.open();

					Intent i = new Intent(MyFolderActivity.this, QuizContestActivity.class);
					// Started without a result, so returning from the quiz does not refresh the
					// list.
					startActivity(i);
					break;
				}
				}
			}
			@SuppressWarnings("deprecation")
			private void showChangeNamePopup() {
				Utils.prompt(MyFolderActivity.this, Utils.resourceString(
						MyFolderActivity.this, R.string.rename), con.title, null,
						R.drawable.icon_folder, new Utils.OnPromptListener() {
							@Override
							public void onPromptOk(String text) {
								// An empty name leaves the title unchanged.
								if (text.length() > 0) {
									manager.getWordContainerManager().updateTitle(con,
											text);
									updateFolderList();
								}
							}

							@Override
							public void onPromptCancel() {
								
							}
						});
			}
			
			private void toastMoveLocation() {
				// The position is zero-based, so 1 is added: with five folders, moving one to the
				// top shows "1/5" followed by the moved message. The parentheses make the sum
				// numeric before string concatenation.
				Utils.toast(
						MyFolderActivity.this,
						(manager.getWordContainerManager().getIndexOfWordContainer(con) + 1)
								+ "/"
								+ manager.getWordContainerManager().getCount()
								+ " "
								+ Utils.resourceString(MyFolderActivity.this,
										R.string.folder_moved));
			}

			@SuppressWarnings("deprecation")
			private void showMenu() {
				String template = getString(R.string.export_data_template);
				final String[] items = { getString(R.string.rename),
						getString(R.string.delete), getString(R.string.move_to_top),
						getString(R.string.move_up), getString(R.string.move_down),
						ResTool.convert(R.string.excel, template), ResTool.convert(R.string.txt, template),
						ResTool.convert(R.string.save_clipboard, template),
						ResTool.convert(R.string.save_email, template), };

				AlertDialog.Builder ab;
				if (Build.VERSION.SDK_INT >= 14)
					ab = new AlertDialog.Builder(MyFolderActivity.this,
							AlertDialog.THEME_HOLO_LIGHT);
				else
					ab = new AlertDialog.Builder(MyFolderActivity.this);
				ab.setIcon(R.drawable.icon_folder);
				ab.setTitle(con.getDisplayTitle());

				// No click listener is given here; item clicks are attached to the list after
				// show, below.
				ab.setAdapter(new CustomAlertDialogListAdapter(
						MyFolderActivity.this, items), null);
				ab.setCancelable(true);
				ab.setNegativeButton(Utils.resourceString(MyFolderActivity.this,
						R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

				// show returns the built dialog, whose list view is available from this point.
				final AlertDialog dialog = ab.show();
				// Item clicks are handled here so the move actions can keep the dialog open
				ListView listView = dialog.getListView();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// This local shadows the field; both are obtained from
						// WordManager.instance().
						WordManager manager = WordManager.instance();

						boolean isDismiss = true;

						switch (position) {
						case CHANGE_NAME:
							showChangeNamePopup();
							break;
						case REMOVE:
							Utils.confirm(MyFolderActivity.this, con.title,
									ResTool.convert(R.string.delete),
									R.drawable.icon_delete,
									new Utils.OnConfirmListener() {
										@Override
										public void onConfirm(boolean yes) {
											if (yes) {
												// When removal returns false, the list stays as it
												// is and a toast shows the must_have_folder message.
												if (manager.getWordContainerManager()
														.removeWordContainer(con))
													updateFolderList();
												else
													Utils.toast(
															MyFolderActivity.this,
															Utils.resourceString(
																	MyFolderActivity.this,
																	R.string.must_have_folder));
											}
										}
									});
							break;
						case MOVE_TO_TOP:
							// Move actions keep the dialog open and act on the same con, so
							// repeated taps keep moving the same folder, with a toast of its new
							// position each time.
							isDismiss = false;
							manager.getWordContainerManager().moveToTop(con);
							updateFolderList();
							toastMoveLocation();
							break;
						case MOVE_UP:
							isDismiss = false;
							manager.getWordContainerManager().moveUp(con);
							updateFolderList();
							toastMoveLocation();
							break;
						case MOVE_DOWN:
							isDismiss = false;
							manager.getWordContainerManager().moveDown(con);
							updateFolderList();
							toastMoveLocation();
							break;
						case EXPORT_EXCEL: {
							// The export file name is the folder title passed through
							// DataUtils.fixFileName plus the extension; the outer FORMAT_ constant
							// tells save which format to write.
							String filename = DataUtils.fixFileName(con.title)
									+ ".xls";
							DataUtils.save(MyFolderActivity.this, con, filename,
									FORMAT_EXCEL, false);
							break;
						}
						case EXPORT_TEXT: {
							String filename = DataUtils.fixFileName(con.title)
									+ ".txt";
							DataUtils.save(MyFolderActivity.this, con, filename,
									FORMAT_TXT, false);
							break;
						}
						case EXPORT_CLIPBOARD:
							copyToClipboard(con);
							break;

						case EXPORT_EMAIL:
							sendToEmail(con);
							break;
						}

						if (isDismiss)
							dialog.dismiss();
					}
				});
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// The click listener is set once at inflation, while the row's position tag is
			// refreshed on every bind, so recycled views open the right folder.
			View v = inflater.inflate(R.layout.item_folder, parent, false);
			v.setOnClickListener(this);
			return v;
		}

		@Override
		public void onClick(View v) {
			// The tag is the cursor position written in bindView, used as an index into the
			// WordContainerManager's folders.
			int pos = (Integer) v.getTag();
			WordContainer con = WordContainerManager.getInstance().getWordContainerAt(
					pos);
			WordContainerManager.getInstance().setActiveWordContainer(con);
			Intent i = new Intent(MyFolderActivity.this, MyFolderViewActivity.class);
			startActivityForResult(i, WordManager.REQUEST_DATA_CHANGED);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			// Read title from cursor
			String title = cursor.getString(1);

			tvTitle.setText(title);

			TextView tvCount = (TextView) view.findViewById(R.id.tvCount);
			// Column 3 is read as a long and shown in parentheses, so 12 displays as "(12)".
			long uncheckedCount = cursor.getLong(3);
			tvCount.setText("(" + uncheckedCount + ")");

			// This position tag is read both by the row click and by OptionClickListener, which
			// reaches it through the button's parent.
			view.setTag(cursor.getPosition());
			
			View btnSettings = view.findViewById(R.id.btnSettings);
			View btnStudy = view.findViewById(R.id.btnStudy);
			btnSettings.setTag(TAG_SETTINGS);
			btnStudy.setTag(TAG_STUDY);
			// Listeners and tags are reassigned on every bind because row views are reused.
			btnSettings.setOnClickListener(optionClickListener);
			btnStudy.setOnClickListener(optionClickListener);
			View btnQuizContest = view.findViewById(R.id.btnQuizContest);
			btnQuizContest.setTag(TAG_QUIZ_CONTEST);
			btnQuizContest.setOnClickListener(optionClickListener);

		}
	}
	
	/**
	 * Accepts files whose lower-cased name ends with ext, so "Words.XLS" matches ".xls"; ext is
	 * compared as given, so it must be lower case.
	 */
	public class ExtFileFilter implements FilenameFilter {
		private String ext;

		public ExtFileFilter(String ext) {
			this.ext = ext;
		}

		@SuppressLint("DefaultLocale")
		public boolean accept(File dir, String name) {
			return (name.toLowerCase().endsWith(ext));
		}

	}

	/**
	 * Filled by showSDFiles and read by its dialog's click handler; it holds only the most recent
	 * listing.
	 */
	private File[] extFiles;
}
