package com.belvatix.wordBook;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;

import com.belvatix.wordBook.controls.DictionaryManager;
import com.belvatix.wordBook.misc.MediaFileFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class WordManager implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener
{
	// Current data version
	public int version = 14;
	public static final int NEXT_WORD_DELAY = 300;
	public static final int NEXT_WORD_DELAY2 = 1000;
	private static final String DB_EK = "engkor";
	private static final String DB_KE = "koreng";
	private static final String DB_EE = "ee";
	private static final String DB_IDIOM = "idiom";
	public static final int	WEB_DIC_INDEX = 10;
	public static final int DEFAULT_SPEECH_SPEED = 2;
	public static final boolean TEST_MODE = false;
	
	public static String SKU_ADREMOVAL = "com.belvatix.wordbook.proadremoval";
	public static final boolean TEST_IAP = false;
	public static final int 
	DIC_EMBED = 1, DIC_EMBED_KE = 2, DIC_EMBED_KE2 = 3, DIC_EMBED_IDIOM = 4, DIC_MY_FOLDER = 5, 
	DIC_EMBED_EE = 6,
	DIC_DAUM = 10, DIC_DAUM_EE = 12, DIC_NAVER = 11, DIC_NAVER_EE = 13,
	DIC_DAUM_KO = 17, DIC_NAVER_KO = 18,
	DIC_GOOGLE_IMAGE = 14,
	DIC_WIKI_EE = 15,
	DIC_WIKI_KO = 19,
	DIC_WIKTIONARY_EN = 16,
	DIC_WIKTIONARY_KO = 20;
	public static final int EMBED_DIC_MAX = 9;
    private static final int	SDCARD_FOLDER_FORMAT_CHANGE = 14, 	CHANGE_IDIOM_VERSION   = 4, 
			DICT_TAB_CHANGE = 11, 		WEB_DIC_6_ADDED = 12, MOD_EK_DICT_14500 = 10;
    private static final int		ADD_EE_DICT = 6, MOD_EE_DICT = 7, MOD_EK_DICT = 8, MOD_EK_DICT_18052 = 9;
    public static final int 		MAX_HISTORY = 100;
    public static final int			MAX_CLIPBOARD_WORD_LENGTH = 50;
    private static final int		MOD_EK_DIC_223200 = 13;
	public static final String 		GOOGLE_TTS_ENGINE = "com.google.android.tts"; 
	private static final String 	deli   = "\u0003", oldDeli   = "#####";
	private static final int 		RAW_HISTORY_SPELL_VERSION = 1;
	private static final int 		RAW_HISTORY_VERSION = 2;
	private static final int 		DB_FOLDER_VERSION = 3;
	private static final int 		DB_HISTORY_VERSION = 5;
	// ---------- Member variables ---------- //  
	public ArrayList<Word> history = new ArrayList<Word>();
	public ArrayList<Word> myFolder = new ArrayList<Word>();
	public long lastFolderId, lastHistoryId;
	public boolean dictionaryTabVisible;

	public int currentTabIndex;
	
	public int autoCopyFolderId;
	public int autoCopyFavoritesFolderId;
	public boolean adRemovalPurchased;
	public int dictionary = DIC_EMBED;
	private WordContainerManager wordConManager;
	private HistoryList historyList;
	public boolean myFolderAlphabetOrder = true; 
	private boolean flashCardAutoSound = false; 
	public DictionaryManager dictManager;
	private Context context;
	private Context rootContext;
	private boolean firstInit = true;
	private EnglishDictionary   embedDic;
	private DBDictionary idiomDic;
	private DBDictionary eeDic;
	private DBDictionary engHanDic, hanEngDic;
	private float soundVolume; // not initialized
	private float speechRate = 1.0f;
	private TextToSpeech tts;
	private String ttsEngine;
	private float[] speeds = {0.75f, 0.85f, 1.0f, 1.5f, 1.75f};

	// ---------- Class initialization ----------//

	private static class Unique
	{
		public static WordManager	instance = new WordManager();
	}

	public static final String APP_INTENT = "com.belvatix.wordBook.appMessage";
	public static final String CommandTabClick = "tabclick";
	public static final String CommandReTabClick = "retabclick";
	public static final String CommandShowMainTab = "showMainTab";
	public static final String CommandShowDictionaryTab = "showDictionaryTab";
	public static final String	CommandHideKeyboard = "hideKeyboard";
	public static final String	CommandHistoryDelete = "historyDelete";
	public static final String COMMAND_SHOW_ADREMOVAL = "showAdRemoval";
	public static final String NotifyLanguageChanged = "notiLanguageChanged";
	public static final String NotifyChangeHistory = "notiChangeHistory";
	public static final String NotifyChangeFolderList = "notiChangeFolderList";
	public static final String NotifyChangeDic = "changedic";
	public static final String NotifyAdRemovalChanged = "notiAdRemovalChanged";
	public static final String NotifyChangeHistorySortType = "notiChangeHistorySortType";
	public static final String NotifyChangeWordList = "notiChangeWordList";
		
	public static final int REQUEST_DATA_CHANGED = 100;
	public static final String CONTACT_ADDRESS = "support@mail.example";
	public void sendMessage(Context context, String command, String tag)
	{
		Intent intent = new Intent(APP_INTENT);
		intent.putExtra("command", command);
		intent.putExtra("tag", tag);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	
	public static WordManager instance()
	{
		return Unique.instance;
	}

	public void setRootContext(Context context)
	{
		this.rootContext = context;
	}
	
	private WordManager()
	{
	}

	private void initialize(Context context, int oldVer, int version)
    {
		getAdRemovalPurchase(context);
    	this.context = context.getApplicationContext();
		ResTool.setContext(this.context);
		if (embedDic == null)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
			boolean installed = settings.getBoolean(WordContainerManager.KEY_SAMPLE_DATA, false);
			Utils.log("manager : sample data check..");
			if (!installed)
			{
				try 
				{
					this.context.getDatabasePath(DB_KE).delete();
					this.context.getDatabasePath(DB_EK).delete();
					this.context.getDatabasePath(DB_IDIOM).delete();
				}
				catch (Exception e) {}
			}
			if (oldVer < MOD_EK_DIC_223200)
			{
				this.context.getDatabasePath(DB_EK).delete();
			}
			embedDic = new EnglishDictionary(this.context);
			engHanDic = embedDic.getEngHanDictionary();
			hanEngDic = embedDic.getHanEngDictionary();
		}
		if (wordConManager == null)
		{
			wordConManager = WordContainerManager.getInstance();
			wordConManager.initialize(this.context, 1);
			Utils.log("################ history list create");
		}
		if (historyList == null)
		{
			historyList = new HistoryList(wordConManager);
			historyList.open();
			if (oldVer < DB_HISTORY_VERSION)
			{
				Utils.log("convert history");
				historyList.addWords(this.history);
			}
		}
		if (idiomDic == null)
		{
			idiomDic = new DBDictionary(this.context, DB_IDIOM, 1, "databases/idiom.sqlite");
		}
		if (eeDic == null)
		{
			if (oldVer < DICT_TAB_CHANGE)
			{
				this.context.getDatabasePath(DB_EE).delete();
				dictionary = DIC_EMBED;
			}
		}
		if (tts == null)
		{
			tts = new TextToSpeech(this.context, this);
			firstInit = true;
			ttsEngine = tts.getDefaultEngine();
		}
		
		if (oldVer < WEB_DIC_6_ADDED)
			initDictionaryManager(true);
		else
			initDictionaryManager(false);
		
		if (oldVer > 0 && oldVer < SDCARD_FOLDER_FORMAT_CHANGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			MediaFileFunctions.changeToFolder(this.context, DataUtils.getSDCardSavePath());
		}
    }
	
	@TargetApi(14)
	public void createGoogleTTS()
	{
		try 	{
			this.tts = new TextToSpeech(this.context, this, GOOGLE_TTS_ENGINE);
			ttsEngine = GOOGLE_TTS_ENGINE;
		}
		catch (Exception e) {
			this.tts = null;
		}
	}

	@Override
	public void onInit(int status)
	{
		int result;
		if (tts != null) {
			if (status == TextToSpeech.SUCCESS) {
		        try	{
			        result = tts.setLanguage(Locale.US);
		        }
		        catch (Exception e)		{
		        	e.printStackTrace();
					result = tts.isLanguageAvailable(Locale.US);
		        }
		        if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
					// Success
					tts.setOnUtteranceCompletedListener(this);
				}
				else {
					// Dropped engines are shut down so their service binding is let go.
					tts.shutdown();
					tts = null;		
				}
			}		
			else {
				tts.shutdown();
				tts = null;
			}
		}
	}

	private void initDictionaryManager(boolean initOldSettings)
	{
		Utils.log("init dicmanager");
		dictManager = new DictionaryManager(context);
		dictManager.load(initOldSettings);
		Utils.log("load dicmanager");
	}
    // ---------- Class destruction ----------//
	
	public void dispose()
	{
		context = null;
		if (tts != null)
		{
			tts.shutdown();
			tts = null;
		}
		Utils.log("manager : Despose");
		if (embedDic != null)
		{
			embedDic.dispose();
			embedDic = null;
		}
		if (idiomDic != null)
		{
			idiomDic.dispose();
			idiomDic = null;
		}
		if (eeDic != null)
		{
			eeDic.dispose();
			eeDic = null;
		}
		if (hanEngDic != null) {
			hanEngDic.dispose();
			hanEngDic = null;
		}
		if (engHanDic != null) {
			engHanDic .dispose();
			engHanDic = null;
		}
		if (historyList != null)
		{
			historyList.forceToClose();
			historyList = null;
		}
	}

	public void updateDictionaryTab() {
		if (rootContext != null)
		{
			((RootActivity)rootContext).updateDictionaryTab();
		}
	}
	
	public void setMyDictionaryTabVisible(boolean visible)
	{
		if (rootContext != null)
		{
			((RootActivity)rootContext).setMyDictionaryTabVisible(visible);
		}
	}
	public WordContainerManager getWordContainerManager() {
		return wordConManager;
	}
	public EnglishDictionary getEmbedDictionary()
	{
		return embedDic;
	}
	
	public DBDictionary getIdiomDictionary()
	{
		return idiomDic;
	}

	public DBDictionary getEEDictionary()
	{
		return eeDic;
	}
	
	public DBDictionary getEKDictionary()
	{
		return engHanDic;
	}

	public DBDictionary getKEDictionary()
	{
		return  hanEngDic; 
	}

	public boolean isWebDictionary(int dic)
	{
		return !isEmbedDictionary(dic);
	}
	
	public boolean isEmbedDictionary(int dic)
	{
		return dic <= EMBED_DIC_MAX;
	}
	
	public String getEmbedDicMean(int currDic, String spell, String mean)
	{
		Word word = null;
		switch (currDic) {
		case DIC_EMBED: 
		case DIC_EMBED_KE: 
			word = engHanDic.getWordBySpell(spell);
			if (word == null)
				word = hanEngDic.getWordBySpell(spell);
			break;
		case DIC_EMBED_KE2: 
			word = getEKDictionary().getWordBySpell(spell);
			break;
		case DIC_EMBED_IDIOM: 
			word = getIdiomDictionary().getWordBySpell(spell);
			break;
		case DIC_MY_FOLDER: // mean already has value. 
			return mean;
		case DIC_EMBED_EE: 
			word = getEEDictionary().getWordBySpell(spell);
			break;
		}
		if (word != null)
			mean = word.mean;
		else
			mean = "";
		return mean;
	}
	
    public HistoryList getHistoryList() { return historyList; }
	public boolean isLoaded() { return context != null; }
	
	public boolean load(Context context)
	{
		if (this.context == context.getApplicationContext())
		{
			return false; // already loaded;
		}
		context = context.getApplicationContext();
		// settings
		int oldVersion = 0;
		boolean sampleDataInstalled = false;
		try	{
		    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		    myFolderAlphabetOrder = settings.getBoolean("folderAlphabetOrder", true);
		    flashCardAutoSound = settings.getBoolean("flashCardAutoSound", false);
		    oldVersion = settings.getInt("version", 0);
		    dictionary = settings.getInt("dictionary", DIC_EMBED);
		    autoCopyFolderId = settings.getInt("autoCopyFolderId", 0);
		    autoCopyFavoritesFolderId = settings.getInt("autoCopyFavoritesFolderId", 0);
		    Utils.log("load dictionary" + dictionary);
		    updateSpeechRate(context);
			Utils.log("curr data version=" + oldVersion);
			if (oldVersion > 0 && oldVersion < CHANGE_IDIOM_VERSION)
			{
				Utils.log("delete old idiom");
				try {
					context.getDatabasePath(DB_IDIOM).delete();
				}
				catch (Exception e) {}
			}
		    if (oldVersion == 0)
		    {
		    	saveHistory(context);
		    }
			else if (oldVersion == RAW_HISTORY_SPELL_VERSION)
			{
				loadSpellOnlyHistory(context);
				saveHistory(context);
			}
			else if (oldVersion < DB_HISTORY_VERSION)
			{
				loadHistory(context);
				sampleDataInstalled = settings.getBoolean(WordContainerManager.KEY_SAMPLE_DATA, false);
				if (!sampleDataInstalled)
				{
					loadFolder(context); 
				}
			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("version", version);
			editor.commit();
		}
		catch (Exception e){ }
		initialize(context, oldVersion != 0 ? oldVersion : version, version);
		return true;
	}
	
	public void save(Context context)
	{
		save(context, true);
	}
	
	public void save(Context context, boolean all)
	{
		Utils.log("manager : save settings");
		if (all)
			saveHistory(context);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("version", version);
		editor.putInt("dictionary", dictionary);
		Utils.log("save dictionary" + dictionary);
		editor.commit();
	}
	
	public void saveDictionary()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("dictionary", dictionary);
		editor.commit();
	}
	
	public void setFlashCardAutoSound(Context context, boolean value)
	{
		flashCardAutoSound = value;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("flashCardAutoSound", value);
		editor.commit();
	}
	
	public boolean getFlashCardAutoSound() {
		return flashCardAutoSound;
	}
	
	public void setSortMode(Context context, IWordContainer.SortMode mode)
	{
		myFolderAlphabetOrder = mode == IWordContainer.SortMode.Alphabet;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("folderAlphabetOrder", myFolderAlphabetOrder);
		editor.commit();
	}
	
	public IWordContainer.SortMode getFolderSortMode()	{
		return (myFolderAlphabetOrder ? IWordContainer.SortMode.Alphabet : IWordContainer.SortMode.Date);
	}
	
	public void updateSpeechRate(Context context)
	{
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	    int speed = settings.getInt("speechSpeed", DEFAULT_SPEECH_SPEED);
	    speechRate = speeds[speed];
	}
	
	public void setAutoCopyFolderId(int folderId, int favoritedFolderId)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = settings.edit();
		if (folderId != -1)	{
			autoCopyFolderId = folderId;			
			edit.putInt("autoCopyFolderId", autoCopyFolderId);
		}
		if (favoritedFolderId != -1)	{
			autoCopyFavoritesFolderId = favoritedFolderId;
			edit.putInt("autoCopyFavoritesFolderId", autoCopyFavoritesFolderId);
		}
		edit.commit();
	}
	
	public int getAutoCopyFolderId(boolean favorite)	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return (favorite ? settings.getInt("autoCopyFavoritesFolderId", 0) : settings.getInt("autoCopyFolderId", 0)); 
	}
	
	public Word addHistory(String spell)
	{
		Word result = null;
		if (spell != null)
		{
			spell = spell.trim();
			if (spell.length() != 0)
			{
				result = null;
				for (Word word : history)
				{
					if (word.spell.equals(spell))
					{
						result = word;
						break;
					}
				}
				if (result == null)
				{
					result = new Word(spell);
				}
				else
				{
					history.remove(result);
				}
				result.id = lastHistoryId++;
				sortArray(history, false);
				history.add(0, result);
				if (history.size() > MAX_HISTORY)
					history.remove(history.size() -1);
				if (historyAlphabetOrder)
					sortArray(history, true);
			}
		}
		return result;
	}
	public boolean historyAlphabetOrder = false;

	public void addWord(Word word, boolean clone, boolean nochecked)
	{
		if (clone)
		{
			word = new Word(word.spell, word.mean);
		}
		if (nochecked) word.checked = false;
		word.id = lastFolderId++;
		sortArray(myFolder, false);
		myFolder.add(0, word);
		if (myFolderAlphabetOrder) {
			sortArray(myFolder, true);
		}
	}
	
	public void copyHistoryWord(Word w)
	{
		Word newWord = new Word(w.spell, w.mean);
		addWord(newWord, false, false);
	}
	
	public boolean hasCheckedHistory()
	{
		for (Word word : history)
		{
			if (word.checked)
				return true;
		}
		return false;
		
	}

	public ArrayList<Word> getCheckedHistory()
	{
		ArrayList<Word> words = new ArrayList<Word>();
		for (Word word : history)
		{
			if (word.checked)
				words.add(word);
		}
		return words;
	}

	public void removeChecked(ArrayList<Word> words, boolean checked)	{
		int len = words.size();
		for (int i = len - 1; i >= 0; i--)	{
			if (words.get(i).checked == checked)
				words.remove(i);
		}
	}
	
	public void removeChecked(ArrayList<Word> words)
	{
		removeChecked(words, true);
	}
	
	public void removeHistoryWord(Word w)
	{
		if (!history.contains(w))
			LogUtil.log("no word for removing" + w);
		else
			history.remove(w);
	}
	
	public void removeWord(Word w)
	{
		if (!myFolder.contains(w))
			LogUtil.log("no word for removing" + w);
		else
			myFolder.remove(w);
	}
	
	public void removeFolderDuplicated()
	{
		if (myFolder.size() > 1)
		{
			sortArray(myFolder, true);
			Word preWord = myFolder.get(0), currWord;
			for (int i=1;i<myFolder.size();i++)
			{	
				currWord = myFolder.get(i);
				if (preWord.spell.equals(currWord.spell))
				{
					myFolder.remove(i);
					i--;
				}
				else
					preWord = currWord;
			}
			if (!myFolderAlphabetOrder)
				sortArray(myFolder, false);
		}
	}

	/** Sorts words to alphabet(true) / dateInfo order(false). */
	public void sortArray(ArrayList<Word> words, boolean alphabet)	{
		Comparator<Word> currComparator = alphabet ? Word.alphabetComparator : Word.dateComparator;
		Collections.sort(words, currComparator);
	}

	public void saveFolder(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		StringBuffer buffer = new StringBuffer();
		for (Word w : myFolder)
		{
			buffer.append(w.id); 
			buffer.append(deli);
			buffer.append(w.spell);
			buffer.append(deli);
			buffer.append(w.mean);
			buffer.append(deli);
			buffer.append(w.checked ? '1' : '0');
			buffer.append(deli);
		}
		editor.putString("myfolder", buffer.toString());
		editor.commit();
	}
	
	public void loadFolder(Context context)
	{
		myFolder.clear();
		String data = PreferenceManager.getDefaultSharedPreferences(context).getString("myfolder", "");		
	    String[] ws = data.split(deli);
	    long maxId = 0;
	    int count = ws.length / 4;
	    for (int i = 0; i < count; i++)
	    {
	    	Word word = new Word();
	    	word.id = Integer.parseInt(ws[i*4]);
	    	word.spell = ws[i*4 + 1];
	    	word.mean = ws[i*4 + 2];
	    	word.checked = Integer.parseInt(ws[i*4 + 3]) == 1;
	    	myFolder.add(word);
	    	if (word.id > maxId)
	    		maxId = word.id;
	    }
	    lastFolderId = maxId + 1;
	}
	
	public void saveHistory(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		StringBuffer buffer = new StringBuffer();
		for (Word w : history)
		{
			buffer.append(w.id); 
			buffer.append(deli);
			buffer.append(w.spell);
			buffer.append(deli);
			buffer.append(w.mean);
			buffer.append(deli);
			buffer.append(w.checked ? 1 : 0);
			buffer.append(deli);
		}
		editor.putString("recent_words", buffer.toString());
		editor.commit();
	}
	
	// Reads the oldest history format: spells only, joined by oldDeli
	private void loadSpellOnlyHistory(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String recentWordsString = settings.getString("recent_words", "");
		if (settings.getInt("version", 0) == RAW_HISTORY_SPELL_VERSION) 
		{
		    String[] recentWords = recentWordsString.split(oldDeli);
		    long id = 0;
		    for (String w : recentWords)
		    {
		    	Word word = new Word(w);
		    	word.id = id++;
		    	history.add(word);
		    }
		    lastHistoryId = id;
		}
	}

	private void convertHistoryToWordContainer(Context context) {
	}
	
	public void loadHistory(Context context)
	{
		history.clear();
		String data = PreferenceManager.getDefaultSharedPreferences(context).getString("recent_words", "");		
	    String[] ws = data.split(deli);
	    int count = ws.length / 4;
	    for (int i = 0; i < count; i++)
	    {
	    	Word word = new Word();
	    	word.id = Integer.parseInt(ws[i*4]);
	    	word.spell = ws[i*4 + 1];
	    	word.mean = ws[i*4 + 2];
	    	word.checked = Integer.parseInt(ws[i*4 + 3]) == 1;
	    	history.add(word);
	    }
	    long id = 0;
	    sortArray(history, false);
	    for (Word w : history)
	    	w.id = id++;
	    lastHistoryId = id;
	}	
	
	public void getAdRemovalPurchase(Context context) {
		adRemovalPurchased = context.getSharedPreferences("ad", 0).getBoolean("adRemovalPurchased", false);
	}
	
	public void updateAdRemovalPurchase(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("ad", 0).edit();
		editor.putBoolean("adRemovalPurchased", adRemovalPurchased);
		editor.commit();
	}
	
	public void purchaseAdRemoval() {
		if (rootContext != null)
		{
			((RootActivity)rootContext).purchaseAdRemoval();
		}
	}
	
	public void showAdMenu() {
		if (rootContext != null)
		{
			((RootActivity)rootContext).showAdRemovalPopup();
		}
	}

	public static interface TTSCallbackListener	{
		void onSoundPlayFinished();
	}
	private TTSCallbackListener ttsCallbackListener;
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		if (ttsCallbackListener != null)
			ttsCallbackListener.onSoundPlayFinished();
	}
	public void stopTTS() {
		if (tts != null)
			tts.stop();
	}
	boolean isPackageInstalled(final String packagename) {
	    if (context==null) return false;
	    final PackageManager pm = context.getPackageManager();
	    PackageInfo pi;
	    try {
	        pi = pm.getPackageInfo(packagename, 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        pi = null;
	    }
	    return pi!=null;
	}	
	public void playEnglishSound(String spell, TTSCallbackListener listener)
	{
		if (spell == null || spell.length() ==0) return;
		ttsCallbackListener = listener; // called as soon as finished.
		if (tts != null) 
		{
			HashMap<String, String> params = null;
			if (listener != null) {
				params = new HashMap<String,String>();
				params.put(	TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,	"SOME MESSAGE" );
			}
			tts.setSpeechRate(this.speechRate);
			tts.speak(spell, TextToSpeech.QUEUE_FLUSH, params);
		}
		else
		{
			Utils.playEnglishSound(context, spell);
		}
	}
	public void playEnglishSound(String spell)
	{
		playEnglishSound(spell, null); // try tts engine
	}

	public void notifyTTSChange() {
        try {
			if (tts != null)
			{
				if (tts.getDefaultEngine().equals(ttsEngine))
					return;			
		        tts.shutdown();
		        tts = null;
			}
	        tts = new TextToSpeech(context, this);
	        if (tts != null)
	        	ttsEngine = tts.getDefaultEngine();		        
        } catch (Exception e) {
        }			        
	}
	
	public static boolean checkRestartApp(Activity main) {
		if (WordManager.instance().isLoaded())
		{
			return false;
		}
		else
		{
			Intent rsIntent = new Intent(main, SplashWindowActivity.class);
			rsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main.startActivity(rsIntent);
			main.finish();
			return true;
		}
	}
}
