/*
 * Builds a settings screen from four fixed-height lists whose rows each map to a numeric item id,
 * and routes each row tap to a dialog, an outside screen, a background export or a language
 * change. An id is the group index times GROUP_POSITON_OFFSET plus the row index. MyListAdapter
 * stores that id as the row view's tag, onItemClick switches on it, and getListAdapter divides it
 * to find the list to refresh. Speech speed lives in the default SharedPreferences and the
 * language in the "LOCALE_SETTING" int pref. Purchase state and TTS come from the WordManager
 * singleton, and a local broadcast refreshes the ad-removal row once the purchase state changes.
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvatix.manage.DBDateCheck;
import com.belvatix.manage.PrefUtils;
import com.belvatix.wordBook.controls.CheckBoxEx;

import java.util.Locale;

public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener {
	protected static final int REQUEST_TTS = 100;
	
	private static final boolean CLIPBOARD_SEARCH_DEFAULT = false;
	/**
	 * Gap between the id ranges of the groups, so a group can hold at most 10 rows before its ids
	 * reach the next group's. For example, ITEM_LANGUAGE is 2*10+1 = 21, which is list 2 (the
	 * third list), row 1.
	 */
	private static final int GROUP_POSITON_OFFSET = 10;
	/**
	 * The TYPE_ values also index the resIds array in MyListAdapter.getView: 0 is the arrow image,
	 * 1 the checkbox and 2 the text label.
	 */
	private static final int TYPE_BUTTON = 0;
	private static final int TYPE_CHECK = 1;
	private static final int TYPE_LABEL = 2;
	private static final String KEY_CLIPBOARD_SEARCH = "setting_activity_clipboard_search";
	
	
	/**
	 * Ids of the first group. The row order in settings1 must match these values, because the
	 * adapter derives each id from offset plus row position.
	 */
	private static final int ITEM_RATE = 0;
	private static final int ITEM_CONTACT = 1;
	private static final int ITEM_FAQ = 2;
	
	private static final int ITEM_SPEECH_SPEED = GROUP_POSITON_OFFSET + 0;
	private static final int ITEM_SPEECH_SETTINGS = GROUP_POSITON_OFFSET + 1;
	
	private static final int ITEM_SAVE_ALL = GROUP_POSITON_OFFSET*2 + 0;
	private static final int ITEM_LANGUAGE = GROUP_POSITON_OFFSET*2 + 1;
	
	private static final int ITEM_AD_REMOVAL = GROUP_POSITON_OFFSET*3 + 0;
	/**
	 * Index i holds the list for group i, in the same order as settingsList in onCreate, which
	 * getListAdapter relies on.
	 */
	private ListView[] listViews;
	private final SettingItem[] settings1 = {
			new SettingItem(ResTool.convert(R.string.rate_review), TYPE_BUTTON, null),
			new SettingItem(ResTool.convert(R.string.contact), TYPE_LABEL, null),
			new SettingItem(ResTool.convert(R.string.faq), TYPE_BUTTON, null),
		};
	private final SettingItem[] settings2 = {
			new SettingItem(ResTool.convert(R.string.speech_speed), TYPE_LABEL, null),
			new SettingItem(ResTool.convert(R.string.speech_settings), TYPE_BUTTON, null),
		};
	private final SettingItem[] settings3 = {
			new SettingItem(ResTool.convert(R.string.save_all), TYPE_BUTTON, null),
			new SettingItem(ResTool.convert(R.string.language_title), TYPE_LABEL, null),
	};
	private final SettingItem[] settings4 = {
			new SettingItem(ResTool.convert(R.string.adremoval), TYPE_BUTTON, null),
	};

	/**
	 * Display names for speech speeds, indexed by the stored "speechSpeed" int, which defaults to
	 * 2.
	 */
	private String[] speechSpeeds;
	private SharedPreferences preference;
	private ProgressDialog progressDlg;
	private SaveAllTask task;
	private AlertDialog mAlertDialog;
    /**
     * Language names indexed by the "LOCALE_SETTING" value. changeLocale maps 0 to English and 1
     * to Korean.
     */
    String[] selectLocale;
	private int selectLocalePosition;
	
	/**
	 * Hides the wait screen shown by showAdRemovalPopup and redraws the ad-removal row so it shows
	 * the purchased text. Only the "notiAdRemovalChanged" command does anything.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra("command");
			if(command.equals("notiAdRemovalChanged")) {
				findViewById(R.id.wait_screen).setVisibility(View.INVISIBLE);
				getListAdapter(ITEM_AD_REMOVAL).notifyDataSetChanged();
			}
		  }
		};
	private boolean ttsSettingsRequested;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the layout inflates with the stored language's strings.
		changeLocale(this);
		setContentView(R.layout.activity_settings);
        this.selectLocalePosition = PrefUtils.loadIntPref(this, "LOCALE_SETTING");

        selectLocale = getResources().getStringArray(R.array.select_language);
        
		// When WordManager has not finished loading, only the layout and locale fields are set up:
		// no adapters, preferences or broadcast receiver.
		if(WordManager.instance().isLoaded()) {
			speechSpeeds = getResources().getStringArray(R.array.speeds_array);
			preference = PreferenceManager.getDefaultSharedPreferences(this);
			
			// Register to receive app messages.
			LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter("com.belvatix.wordBook.appMessage"));
			
			this.listViews = new ListView[]{
					(ListView)findViewById(R.id.list1), 
					(ListView)findViewById(R.id.list2), 
					(ListView)findViewById(R.id.list3),
					(ListView)findViewById(R.id.list4)};
			SettingItem[][] settingsList = {settings1, settings2, settings3, settings4};
			// get a row height
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
			View view = LayoutInflater.from(this).inflate(R.layout.item_setting, null);
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			int rowHeight = view.getMeasuredHeight();
			for(int i=0; i<listViews.length; i++) {
				// The offset i*10 turns each row position into its item id inside the adapter.
				listViews[i].setAdapter(new MyListAdapter(this, settingsList[i], i*GROUP_POSITON_OFFSET));
				listViews[i].setOnItemClickListener(this);
				listViews[i].setTag(i);
				// Sizes each list to fit all its rows, so the list itself never needs to scroll.
				setListViewHeightBasedOnChildren(listViews[i], rowHeight);
			}
			dbManager = new DBDateCheck(getApplicationContext(), "dc_mnd.db", null, 1);
		}
	}
    
    /**
     * Asks the parents not to intercept touches on the list. Returning false still lets the list
     * handle the event, so it can scroll inside a scrolling parent.
     */
    public void setListTouch(final ListView lv)
    {
        lv.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
             public boolean onTouch(View v, MotionEvent event)
             {
                   lv.requestDisallowInterceptTouchEvent(true);
                   return false;
             }           
       });
    }

	/**
	 * Height is itemHeight*count plus one divider between each pair of rows. For example, 3 rows
	 * of 48px with a 1px divider give 144 + 2 = 146px. A list with no adapter is left unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int itemHeight) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter ==null) 
	        return;

	    int totalHeight = itemHeight*listAdapter.getCount();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
    	// Back is handed to the hosting parent activity rather than closing this screen.
    	Activity parent = getParent();
    	parent.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the system TTS settings screen opened by
		// ITEM_SPEECH_SETTINGS.
		WordManager.instance().notifyTTSChange();
		// The message is shown once and the flag is then cleared, so later resumes stay silent
		// until the flag is set again.
		if(isRecommend) {
			Toast.makeText(this, "종료후 재실행하시면 광고 제거가 적용됩니다.", 500).show();
			isRecommend = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("wordbook", "result="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private MyListAdapter getListAdapter(int itemId) {
		// Integer division picks the list. For example, ITEM_AD_REMOVAL = 30 gives 30/10 = 3, the
		// fourth list.
		return (MyListAdapter) listViews[itemId/GROUP_POSITON_OFFSET].getAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the item id set by MyListAdapter.getView, not the row position, so one switch
		// serves all four lists.
		int itemId = (Integer)view.getTag();
		switch(itemId) {
		case ITEM_FAQ:
			startActivity(new Intent(this, FaqActivity.class));
			break;
		case ITEM_CONTACT:
			sendEMail();
			break;
		case ITEM_RATE:
			Utils.gotoAppPage(this);
			break;
		case ITEM_SAVE_ALL:
			saveAll();  
			break;
		case ITEM_SPEECH_SPEED:  
			showSpeechSpeedPopup();
			break;
		case ITEM_SPEECH_SETTINGS:
			ttsSettingsRequested = true;
	        // From API 14 the TTS settings screen opens by action. Older versions name the
	        // settings component directly, and any exception there is swallowed, so the tap then
	        // does nothing.
	        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
		        Intent intent = new Intent();
		        intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The result reaches onActivityResult with REQUEST_TTS, which only logs the result
                // code.
                startActivityForResult(intent, REQUEST_TTS);
	        }
	        else {
	            try {                   
	                String cn = "com.android.settings";
	                String fcn = cn +".TextToSpeechSettings";
	                ComponentName componentToLaunch = new ComponentName(cn, fcn);
	                Intent intent = new Intent();
	                intent.addCategory(Intent.CATEGORY_LAUNCHER);
	                intent.setComponent(componentToLaunch);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivityForResult(intent, REQUEST_TTS);
	              } catch (Exception e) {}
	        }
            break;
		case ITEM_LANGUAGE:
			// 언어 설정 창 보여주기
        	createLocaleDialog((TextView)view.findViewById(R.id.accTextView));
			break;
		case ITEM_AD_REMOVAL:
			showAdRemovalPopup();
			break;
		}
	}
	
	/**
	 * Offers two formats. The chosen index (0 Excel, 1 text) goes to SaveAllTask, and the progress
	 * dialog stays up until onPostExecute dismisses it.
	 */
	private void saveAll() {
		AlertDialog.Builder ab;
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}
		else {
			ab= new AlertDialog.Builder(this);
		}
		ab.setIcon(R.drawable.icon_save);
		ab.setTitle(getString(R.string.save_all) + "/k_dictionary/");
		String[] items = {getString(R.string.save_all_excel), getString(R.string.save_all_text)};
		ListAdapter adapter = new CustomAlertDialogListAdapter(this, items);
		
		ab.setAdapter(adapter, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int item){
				dialog.dismiss();
			     // progressDlg is assigned before the task starts because onProgressUpdate and
			     // onPostExecute reach it through this field.
			     progressDlg = ProgressDialog.show(SettingsActivity.this, "saving...", "");
			     progressDlg.setCancelable(true);
			     progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					 	// cancel(false) only raises the cancelled flag without interrupting.
					 	// doInBackground checks it after the history save and after the favorites
					 	// save.
					 	if(task != null)
					 		task.cancel(false);
					}
			     });
			     
			     task = new SaveAllTask();
			     task.execute(item);
			}
		});
		ab.setCancelable(true);
		ab.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}); 

		ab.show();
	}
	
    private void showAdRemovalPopup() {        
        // The wait screen goes up before the dialog. Cancel hides it, while OK starts the purchase
        // and leaves it up until the "notiAdRemovalChanged" broadcast.
        if(WordManager.instance().adRemovalPurchased) {
			Toast.makeText(this, "already purchased", Toast.LENGTH_LONG).show();
        }
        else {
	        findViewById(R.id.wait_screen).setVisibility(View.VISIBLE);
	        
	        AlertDialog.Builder alert;
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
		        alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}
			else {
			    alert = new AlertDialog.Builder(this);
			}
			
			TextView tv = new TextView(this);
			tv.setText(getString(R.string.adremoval_desc));
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			alert.setTitle(getString(R.string.adremoval));
			alert.setView(tv);
			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	WordManager.instance().purchaseAdRemoval();
			    }
			});

			alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			        dialog.cancel();
			    }
			});
			// Cancel, Back and a tap outside all cancel the dialog, which hides the wait screen.
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    public void onCancel(DialogInterface dialog) {
			    	findViewById(R.id.wait_screen).setVisibility(View.INVISIBLE);
			    }
			});

			alert.show();
			
			// The TextView only has a parent once show() has attached it, so the padding around
			// the custom view can be cleared only after that call.
			ViewGroup parent = (ViewGroup)tv.getParent();
			parent.setPadding(0, 0, 0, 0);
        }
	}
	
    /**
     * OK does nothing here. Cancel hides the wait screen, which this method does not show itself.
     */
    private void showAdRemovalRestrictPopup() {
        if(WordManager.instance().adRemovalPurchased) {
			Toast.makeText(this, "이미 광고가 제거된 상태입니다.", Toast.LENGTH_LONG).show();
        }
        else {
	        AlertDialog.Builder alert;
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
		        alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			}
			else {
			    alert = new AlertDialog.Builder(this);
			}
			TextView tv = new TextView(this);
			tv.setText(getString(R.string.adremovalrestrict_desc));
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			alert.setTitle(getString(R.string.adremoval_recommend));
			alert.setView(tv);
			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    }
			});

			alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	findViewById(R.id.wait_screen).setVisibility(View.INVISIBLE);
			        dialog.cancel();
			    }
			});

			alert.show();
			
			ViewGroup parent = (ViewGroup)tv.getParent();
			parent.setPadding(0, 0, 0, 0);
        }
    }
	private void sendEMail() {
	  Intent i = new Intent(Intent.ACTION_SEND);
	  // The "message/rfc822" type limits the chooser to apps that handle mail. With no such app,
	  // startActivity throws and a toast is shown instead.
	  i.setType("message/rfc822");
	  i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@wordbook.example"});
	  i.putExtra(Intent.EXTRA_SUBJECT, "");
	  i.putExtra(Intent.EXTRA_TEXT   , "");
	  try {
	      startActivity(Intent.createChooser(i, ResTool.convert(R.string.contact)));
	  } catch (ActivityNotFoundException ex) {
	      Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	  }
	}
	
	// 발음 속도 팝업 보여주기
	private void showSpeechSpeedPopup() {
		String title = getString(R.string.speech_speed);
		AlertDialog.Builder alert;
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
	        alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}
		else {
		    alert = new AlertDialog.Builder(this);
		}
		alert.setTitle(title);
		// The checked entry is the stored "speechSpeed" index, default 2. The tapped position is
		// stored as-is and later indexes speechSpeeds in the adapter.
		alert.setSingleChoiceItems(R.array.speeds_array, preference.getInt("speechSpeed", 2), 
		 		new DialogInterface.OnClickListener() {   
		 			public void onClick(DialogInterface dialog, int position) {
		 				SharedPreferences.Editor editor = preference.edit();
		 				editor.putInt("speechSpeed", position);
		 				// commit writes synchronously, so the new value is stored before
		 				// updateSpeechRate and the row refresh run.
		 				editor.commit();
		 				WordManager.instance().updateSpeechRate(SettingsActivity.this);
		 				// Redraws the speech-speed row so its label shows the new speed name.
		 				getListAdapter(ITEM_SPEECH_SPEED).notifyDataSetChanged();
		 				dialog.dismiss();                  
		 			}
		 		});
		alert.setCancelable(true);
		alert.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		        dialog.cancel();
		    }
		});

		alert.show();
	}
	
	/**
	 * Renders SettingItem rows. positionOffset is the group's base id, so offset plus position
	 * gives the same id the ITEM_ constants use.
	 */
	public class MyListAdapter extends ArrayAdapter<SettingItem> {
		private final Activity context;
		private SettingItem[] list;
		private int positionOffset; 
		
		public MyListAdapter(Activity context, SettingItem[] list, int positionOffset) {
		   super(context, android.R.layout.simple_list_item_2, list);
		   this.context = context;
		   this.list = list;
		   this.positionOffset = positionOffset; 
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view; 
		    // Recycled rows are reused as they are, so every visibility and text below is set
		    // again for each row.
		    if (convertView == null)
		    	view = context.getLayoutInflater().inflate(R.layout.item_setting, null);
		    else
		    	view = convertView;
		    
		    TextView tv;
		    SettingItem item = list[position];
		    tv = (TextView)view.findViewById(R.id.text1);
		    // Only the save-all row appends the folder name, matching the save dialog's title.
		    if(positionOffset+position == ITEM_SAVE_ALL)
		    	tv.setText(item.title + " /k_dictionary/");
		    else if(positionOffset+position == ITEM_AD_REMOVAL) {
		        if(WordManager.instance().adRemovalPurchased) {
		        	tv.setText(getString(R.string.adremoval_done));
		        }
		        else {
		        	tv.setText(item.title);
		        }
		    }
		    else {
		    	tv.setText(item.title);
		    }
		    View v;
		    int visibility;
		    // The loop skips index 0, so the arrow image keeps its inflated or recycled
		    // visibility. The checkbox shows only for TYPE_CHECK and the text label only for
		    // TYPE_LABEL. For a TYPE_LABEL row, i=1 goes GONE and i=2 goes VISIBLE.
		    int[] resIds = {R.id.accImageView, R.id.accCheckBox,  R.id.accTextView};
		    for(int i=0; i<resIds.length; i++) {
		    	if(i == TYPE_BUTTON)
		    		continue;
		    	visibility = (i == item.type) ? View.VISIBLE : View.GONE;
		    	v = view.findViewById(resIds[i]);
		    	v.setVisibility(visibility);
		    }
		    int finalItemPos = positionOffset+position;
		    // This tag is what onItemClick reads as the item id.
		    view.setTag(finalItemPos);
		    switch(item.type) {
		    // There is no break here, so button rows run into the TYPE_LABEL code. None of the
		    // three ids tested there belongs to a button row, so it only looks up the label view
		    // for them.
		    case TYPE_BUTTON:
		    	ImageView iv = (ImageView)view.findViewById(R.id.accImageView);
			    if(finalItemPos == ITEM_AD_REMOVAL) {
			        if(WordManager.instance().adRemovalPurchased) {
			        	// INVISIBLE rather than GONE keeps the row's layout width the same once
			        	// the purchase is made.
			        	iv.setVisibility(ImageView.INVISIBLE);
			        }
			    }
		    case TYPE_LABEL:
		    	TextView tvLabel = (TextView)view.findViewById(R.id.accTextView);
		    	if(finalItemPos == ITEM_SPEECH_SPEED)
		    		tvLabel.setText(speechSpeeds[preference.getInt("speechSpeed", 2)]);
		    	else if(finalItemPos == ITEM_CONTACT)
		    		tvLabel.setText("support@wordbook.example");
		    	else if(finalItemPos == ITEM_LANGUAGE)
		    		tvLabel.setText(selectLocale[PrefUtils.loadIntPref(context, "LOCALE_SETTING")]);
		    	break;
		    case TYPE_CHECK:
		    	// The checkbox is disabled, so it only shows the stored clipboard-search value,
		    	// default false.
		    	CheckBoxEx checkBox = (CheckBoxEx)view.findViewById(R.id.accCheckBox);
		    	if(checkBox != null) {
		    		checkBox.setEnabled(false);
		    		boolean value = preference.getBoolean(KEY_CLIPBOARD_SEARCH, CLIPBOARD_SEARCH_DEFAULT);
		    		checkBox.setChecked(value);
		    	}
	    		break;
		    }
		    return view;
		  }
	}
	
	/**
	 * Plain holder. type must be one of TYPE_BUTTON, TYPE_CHECK or TYPE_LABEL, because getView
	 * compares it against the resIds indexes.
	 */
	class SettingItem {
		SettingItem(String title, int type, String desc) {
			this.title = title;
			this.type = type;
			this.desc = desc;
		}
		String title;
		int type;
		String desc;
	}

	/**
	 * Writes one history file, one favorites file, then one file per word container. totalCount is
	 * containers + 2, so a full run ends with progress equal to totalCount. With 3 containers the
	 * messages run "1/5" through "5/5".
	 */
	class SaveAllTask extends AsyncTask<Integer, Integer, Void> {
		 Activity context = SettingsActivity.this;
		 private int progress;
		 private int totalCount;
		 private String failMessage = null;
		 
		 @Override
		 protected Void doInBackground(Integer... params) {
			 try {
				// Index 0 gives format 0 (.xls) and any other value gives 1 (.txt). The format
				// also indexes exts.
				int format = (params[0]==0)?0:1;
				 
	    		WordContainerManager conManager = WordManager.instance().getWordContainerManager();
	    		this.totalCount = conManager.getCount() + 2;
	    		this.progress = 0;
	    		// save histories
	    		HistoryList historyList = WordManager.instance().getHistoryList();
	    		
	    		String[] exts = {".xls", ".txt"};
	    		// History and favorites are both written from the same history list. Only the
	    		// first boolean differs, false here and true for favorites.
	    		DataUtils.saveActually(context, historyList, 
	        			format,
	        			DataUtils.getSDCardSaveFilePath("history") + exts[format], 
	        					false, false);
	    		progress++;
	    		publishProgress(progress);
	    		
	    		if(isCancelled())
	    			return null;

	    		// save favorites
	        		DataUtils.saveActually(context, historyList, 
	            			format,
	            			DataUtils.getSDCardSaveFilePath("favorites") + exts[format], 
	            					true, false);
		    		progress++;
		    		publishProgress(progress);

					if(isCancelled())
						return null;
	    		// save containers one by one
	    		for(int i=0; i<conManager.getCount(); i++) {
	    			WordContainer con = conManager.getWordContainerAt(i);
	    			// Each container's file is named after its title, passed through fixFileName.
	    			String filename = DataUtils.fixFileName(con.title) + exts[format];
	    			String path = DataUtils.getSDCardSaveFilePath(filename);
	        		DataUtils.saveActually(context, con, 
	        			format, 
	        			path,
	        			false, false);
		    		progress++;
		    		publishProgress(progress);
	    		}
			} catch (Exception e) {
				Utils.log(Log.getStackTraceString(e));
				failMessage = "failed to save!!!";
			}

    	    return null;
		 }
		 
		 @Override
		protected void onProgressUpdate(Integer... values) {
				// Shows the task's progress field, not the published values, as "done/total".
				SettingsActivity.this.progressDlg.setMessage(this.progress+"/"+this.totalCount);
			 	super.onProgressUpdate(values);
		}
		 @Override
        protected void onPostExecute(Void result) {
			 if(SettingsActivity.this.progressDlg != null)
				 SettingsActivity.this.progressDlg.dismiss();
			 if(failMessage != null)
				 Toast.makeText(context, failMessage, Toast.LENGTH_LONG).show();
    		 super.onPostExecute(result);
        }
	}
	
    public void createLocaleDialog(final TextView tv) {
        // Reloaded on every open so the checked entry matches the last saved choice.
        this.selectLocalePosition = PrefUtils.loadIntPref(this, "LOCALE_SETTING");
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// BUTTON_NEGATIVE is a negative constant, so it cannot clash with the list indexes
				// 0 and 1.
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
				case 0:
					selectPosition = 0;
					tv.setText(selectLocale[0]);
					PrefUtils.saveIntPref(SettingsActivity.this, "LOCALE_SETTING", 0);
					// Updates the application context's resources. Views already on screen keep
					// their text, except the label passed in as tv.
					changeLocale(getApplicationContext());
					dialog.dismiss();
					break;
				case 1:
					selectPosition = 1;
					tv.setText(selectLocale[1]);
					PrefUtils.saveIntPref(SettingsActivity.this, "LOCALE_SETTING", 1);
					changeLocale(getApplicationContext());
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        mAlertDialog = alert.setTitle(getResources().getString(R.string.language_title))
        		.setSingleChoiceItems(selectLocale, selectLocalePosition, clickListener)
        		.setNegativeButton(getResources().getString(R.string.cancel), clickListener)
        		.show();
	}

    /**
     * Applies the stored choice to the context's resources: the application's at start and after
     * a choice, and each tab screen's own, which do not follow the application's. Stored choices
     * other than 0 and 1 leave the language unchanged.
     */
    static void changeLocale(Context context) {
        int choice = PrefUtils.loadIntPref(context, "LOCALE_SETTING");
        if (choice == 0) {
        	changeLanguage(context, "en_US");
        } else if (choice == 1) {
        	changeLanguage(context, "ko_KR");
        }
    }
    
    DBDateCheck dbManager;
    int selectPosition = 0;
    boolean isRecommend = false;
    public static void changeLanguage(Context context, String strLocale) {
        // The code is split at fixed offsets: "en_US" gives language "en" and country "US". The
        // string must hold a two-letter language, one separator and the country from index 3 on.
        Locale locale = new Locale(strLocale.substring(0, 2), strLocale.substring(3));
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The new Configuration only sets the locale and is applied with null display metrics.
        context.getResources().updateConfiguration(config, null);
    }

}
