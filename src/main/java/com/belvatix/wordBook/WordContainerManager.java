/*
 * Keeps the list of word containers: one row per container in a master table of the "wordmanager"
 * database, holding title, display position, source asset and word counts. The class is a
 * singleton, and initialize must run before any other instance method because it opens the
 * database every query uses. On first run it copies the word manager's folder into a new container
 * and installs the bundled asset databases. It then loads the rows in position order into the
 * in-memory list, which add, move and remove keep in step with the table. destroy closes the
 * database.
 */
package com.belvatix.wordBook;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class WordContainerManager{
	private final static String DB_NAME = "wordmanager";
	private final static String TABLE = "wordcon";
	/**
	 * Entries alternate title then asset file name, and initialize reads them two at a time, so
	 * the array must keep an even length.
	 */
	private static final String[] EMBED_WORD_CONS={
		"단어-초등학교", "voc_element.sqlite",
		"단어-중학교", "voc_middle.sqlite",
		"단어-고등학교", "voc_high.sqlite",
		"단어-토익1", "voc_toeic1.sqlite",
		"단어-토익2", "voc_toeic2.sqlite",
		
		"숙어-중학교", "idiom_middle.sqlite",
		"숙어-고등학교", "idiom_high.sqlite",
		"숙어-종합1", "idiom_total1.sqlite",
		"숙어-종합2", "idiom_total2.sqlite",
		
		"토플",	"toefl.sqlite"
	};
	
	/**
	 * Mirrors the table rows in pos order; moveUp, moveDown and removeWordContainer change the
	 * table and this list together.
	 */
	private ArrayList<WordContainer> lists = new ArrayList<WordContainer>();
	private WordContainer activeWordContainer;
	private Context context;
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private int version;
	public static final String KEY_SAMPLE_DATA="sampleDataInstall";
	
	/**
	 * Singleton instance 생성용 class
	 */
	private static class ManagerGenerator{
		/**
		 * The holder class is initialized on the first getInstance call, so the manager is created
		 * once, at that point.
		 */
		public static WordContainerManager manager=new WordContainerManager();
	}
	
	public static WordContainerManager getInstance(){
		return ManagerGenerator.manager;
	}
	
	private WordContainerManager(){
	}
	
	/**
	 * Stores the context and version and opens the master database through DBHelper; every later
	 * call that touches db depends on this having run.
	 */
	public void initialize(Context context, int version){
		this.context=context;
		this.version=version;
		
		dbHelper=new DBHelper(context, DB_NAME, null, version);
		db=dbHelper.getDatabase();
		
		SharedPreferences settings=PreferenceManager.getDefaultSharedPreferences(context);
		boolean sampleDataInstalled=settings.getBoolean(KEY_SAMPLE_DATA, false);
		// The flag is written only after the migration and every asset install, so if the process
		// stops before the commit, the whole first-run step runs again on the next start.
		if(!sampleDataInstalled){
			Utils.log("sample date installed");
			
			Utils.log("old word data convert");
			ArrayList<Word> myFolder=WordManager.instance().myFolder;
			// An empty folder creates no container.
			if(myFolder.size()>0){
				WordContainer con = addWordContainer("내 단어장");
				WordManager.instance().sortArray(myFolder, false);
				con.open();
				con.addWords(myFolder);
				updateWordContainerInfo(con);
				con.close();
			}
			
			// i moves in steps of two: i is the title and i+1 the asset file, read from the
			// "databases/" asset folder.
			for(int i=0;i<EMBED_WORD_CONS.length;i+=2){
				String title=EMBED_WORD_CONS[i];
				String filename="databases/"+EMBED_WORD_CONS[i+1];
				WordContainer con=addWordContainer(title, filename, -1);
				// A null result means the asset copy failed and addWordContainer already removed
				// the row, so there are no counts to update.
				if(con!=null)
					updateWordContainerInfo(con);
			}
			
			SharedPreferences.Editor editor=settings.edit();
			editor.putBoolean(KEY_SAMPLE_DATA, true);
			editor.commit();
		}
		
		// Rebuilds the list from the table, so the containers created above are replaced by fresh
		// objects read back in pos order.
		lists=listWordContainer();
		Utils.log("###list size="+lists.size());
		Utils.log("###manager initalize "+context.getDatabasePath(DB_NAME));
	}
	
	public void destroy(){
		Utils.log("manager close");
		
		// After this, db is null, and any method that queries it throws NullPointerException until
		// initialize runs again.
		db.close();
		db=null;
	}
	
	/**
	 * Returns false when the install throws an IOException.
	 */
	public static boolean install(Context context, String assetFilename, String dbName, boolean force){
		try{
			DBDictionary.install(context, assetFilename, dbName, force);
		}catch(IOException e){
			return false;
		}
		return true;
	}
	
	/**
	 * Opens the container only if it was closed, and closes only what it opened here. The header
	 * line is written before the word rows. Returns false when the file cannot be written.
	 */
	public boolean saveAsTextFile(WordContainer list, String textPath){
		boolean newOpened=false;
		boolean saved=true;
		if(!list.isOpen()){
			list.open();
			newOpened=true;
		}
		
		try{
			// Rows are exported in date order and the cursor is closed before the file is written.
			Cursor cursor= list.getListCursor(IWordContainer.SortMode.Date);
			String data="단어//뜻             \r\n";
			data+=DataUtils.makeRawData(cursor);
			cursor.close();
			BufferedWriter out=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(textPath), "UTF-8"));
			try{
				out.write(data);
			}finally{
				out.close();
			}
		}
		catch(IOException e){
			e.printStackTrace();
			saved=false;
		}
		
		if(newOpened){
			list.close();
		}
		
		return saved;
	}
	
	/**
	 * Returns null when the file parses to no words, and the container added for it is removed.
	 */
	public WordContainer createWordContainerFromTextFile(String title, String textPath){
		// The row is created before the file is read, so it exists even while parsing.
		WordContainer list=addWordContainer(title);
		
		String data=DataUtils.readTextFile(new File(textPath));
		ArrayList<Word> words=DataUtils.parseTitledRawData(data);
		if(words.size()>0){
			list.open();
			list.addWords(words);
			list.close();
		}else{
			// removeWordContainer deletes only while more than one container is listed.
			removeWordContainer(list);
			list=null;
		}
		
		return list;
	}
	
	public void addHistory(){
		addHistory(false, context.getString(R.string.history));
	}
	
	public void addFavorites(){
		addHistory(true, context.getString(R.string.favorites));
	}
	
	/**
	 * checkedOnly true copies only the checked history words, which is how addFavorites differs
	 * from addHistory.
	 */
	public void addHistory(boolean checkedOnly, String title){
		WordContainer des=addWordContainer(title);
		HistoryList src=WordManager.instance().getHistoryList();
		
		des.open();
		src.open();

		// Locking is turned off and a transaction opened around the copy loop; both are restored
		// after the counts are updated.
		db.setLockingEnabled(false);
		db.beginTransaction();
		Cursor cursor=src.getWordCursor(checkedOnly);
		while(cursor.moveToNext()){
			// Cursor columns 1 to 3 hold spell, meaning and phonetic.
			String spell=cursor.getString(1);
			String mean=cursor.getString(2);
			String phonetic=cursor.getString(3);
			des.addWord(new Word(spell, mean, phonetic));
		}
		cursor.close();
		des.updateCountInfo();
		db.setTransactionSuccessful();
		db.endTransaction();
		db.setLockingEnabled(true);
		
		src.close();
		des.close();
	}
	
	public Context getContext(){
		return context;
	}
	
	public int getVersion(){
		return version;
	}

	public WordContainer createWordContainerFromAssetDatabase(String title, String assetFileName){
		WordContainer con=addWordContainer(title, assetFileName, -1);
		
		if(con!=null)
			install(context, assetFileName, con.dbName, true);
		return con;
	}
	
	public WordContainer getWordContainerAt(int index){
		return lists.get(index);
	}

	public WordContainer getWordContainerById(long id){
		for(WordContainer con:lists){
			if(con.id==id)
				return con;
		}
		
		return null;
	}
	
	/**
	 * Answers 0 both for -1 and for an id not in the list, so a caller cannot tell a missing id
	 * from the first container.
	 */
	public int getIndexOfWordConById(long id){
		if(id!=-1){
			for(int i=0;i<lists.size();i++){
				if(lists.get(i).id==id)
					return i;
			}
			return 0;
		}else{
			return 0;
		}
	}
	
	public int getIndexOfWordContainer(WordContainer list){
		return lists.indexOf(list);
	}
	
	/**
	 * Answers -1 when no row has this id.
	 */
	private long getPosition(WordContainer list){
		Cursor c = db.rawQuery("select pos from "+TABLE+" where _id="+list.id, null);
		
		long pos=-1;
		if(c.moveToNext()){
			pos=c.getInt(0);
		}
		c.close();
		
		return pos;
	}
	
	/**
	 * Finds the largest pos below the given one, the neighbour moveUp swaps with; -1 means no
	 * usable smaller value.
	 */
	private long getPrevPos(long pos){
		String sql="select max(pos) from "+TABLE+" where pos<"+pos;
		Cursor c=db.rawQuery(sql, null);
		
		long prevPos=-1;
		if(c.moveToNext()){
			prevPos=c.getInt(0);
			if(prevPos>=pos)
				prevPos=-1;
		}
		c.close();
		
		return prevPos;
	}
	
	private long getNextPos(long pos){
		String sql="select min(pos) from "+TABLE+" where pos>"+pos;
		Cursor c=db.rawQuery(sql, null);
		
		long nextPos=-1;
		if(c.moveToNext()){
			nextPos=c.getInt(0);
			if(nextPos<=pos)
				nextPos=-1;
		}
		c.close();
		
		return nextPos;
	}

	/**
	 * Each moveUp call shifts the container one place, so index calls bring it to index 0.
	 */
	public void moveToTop(WordContainer list){
		int index=lists.indexOf(list);
		if(index==0)
			return;
		
		while(--index>=0){
			moveUp(list);
		}
	}
	
	public void moveUp(WordContainer list){
		int index=lists.indexOf(list);
		if(index==0)
			return;
		
		long pos=getPosition(list);
		long prevPos=getPrevPos(pos);
		if(prevPos!=-1){
			// Both rows get (pos+prevPos) minus their own pos, which swaps them in one statement:
			// with pos 5 and prevPos 3, the row at 5 becomes 8-5=3 and the row at 3 becomes 8-3=5.
			db.execSQL("update "+TABLE+" set pos="+(pos+prevPos)+"-pos where pos in ("+pos+","+prevPos+")");
			lists.remove(list);
			lists.add(index-1, list);
		}
	}
	
	public void moveDown(WordContainer list){
		int index=lists.indexOf(list);
		if(index>=lists.size()-1)
			return;
		
		long pos=getPosition(list);
		long nextPos=getNextPos(pos);
		if(nextPos!=-1){
			// The same sum-minus-self swap as moveUp, with the next larger position.
			db.execSQL("update "+TABLE+" set pos="+(pos+nextPos)+"-pos where pos in ("+pos+","+nextPos+")");
			lists.remove(list);
			lists.add(index+1, list);
		}
	}
	
	/**
	 * At least one container is always kept, and it returns false when only one remains.
	 */
	public boolean removeWordContainer(WordContainer con){
		boolean removed=false;
		if(getCount()>1){
			con.forceToClose();
			
			// The auto-copy targets that point at the removed container are reset, so later copies
			// do not go to a deleted id.
			if(con.id == WordManager.instance().autoCopyFolderId){
				WordManager.instance().setAutoCopyFolderId(0, -1);
			}
			
			if(con.id == WordManager.instance().autoCopyFavoritesFolderId){
				WordManager.instance().setAutoCopyFolderId(-1, 0);
			}
			
			String name=WordContainer.getDbNameForId(con.id);
			File file = context.getDatabasePath(name);
			file.delete();
			
			db.execSQL("delete from "+TABLE+" where _id="+con.id);
			
			int index=lists.indexOf(con);
			lists.remove(con);
			
			if(activeWordContainer==con){
				if(lists.size()>0){
					// The container that takes the removed one's index becomes active, or the new
					// last one: removing index 2 of three leaves two, and min(2,1) picks index 1.
					activeWordContainer=getWordContainerAt(Math.min(index, lists.size()-1));
				}else{
					activeWordContainer=null;
				}
			}
			
			removed=true;
		}
		return removed;
	}
	
	public void clear(){
		for(WordContainer list: lists){
			String dbName=WordContainer.getDbNameForId(list.id);
			DataUtils.removeDatabase(context, dbName);
		}
		
		// Dropping the table and calling onCreate again empties it, so positions start over.
		db.execSQL("drop table "+TABLE);
		dbHelper.onCreate(db);
		lists.clear();
		activeWordContainer=null;
		WordManager.instance().setAutoCopyFolderId(0, 0);
	}
	
	public void updateTitle(WordContainer list, String newTitle){
		list.title=newTitle;
		// The title is passed as a bind argument, so quotes in it cannot break the statement.
		db.execSQL("update "+TABLE+" set title=? where _id="+list.id, new String[]{newTitle});
	}
	
	/**
	 * Opens the container, recomputes its totals and unchecked count, stores them in the
	 * container's row, then closes it.
	 */
	public void updateWordContainerInfo(WordContainer list){
		list.open();
		list.updateCountInfoValues();
		
		ContentValues values=new ContentValues();
		values.put("totalcnt", list.totalCount);
		values.put("unchkcnt", list.unchkCount);
		db.update(TABLE, values, "_id="+list.id, null);
		
		list.close();
	}
	
    public void setActiveWordContainer(WordContainer list) {
    	// The previous container is force-closed even when it is the same object being set again.
    	if(activeWordContainer!=null){
    		activeWordContainer.forceToClose();
    	}
    	
        activeWordContainer = list;
    }
    
    public WordContainer getActiveWordContainer() {
    	return activeWordContainer;
    }

    public int getActiveWordContainerIndex() {
    	return lists.indexOf(activeWordContainer);
    }
    
    public int getCount(){
    	return lists.size();
    }
    
	public ArrayList<WordContainer> listWordContainer(){
		ArrayList<WordContainer> containers=new ArrayList<WordContainer>();
		
		String[] columns={"_id", "title", "totalcnt", "unchkcnt"};
		Cursor cursor=db.query(TABLE, columns, null, null,null,null, "pos");
		
		while(cursor.moveToNext()){
			long id=cursor.getLong(0);
			String title=cursor.getString(1);
			WordContainer list=new WordContainer(this, id, title);
			list.totalCount=cursor.getInt(2);
			list.unchkCount=cursor.getInt(3);
			containers.add(list);
		}
		cursor.close();
		return containers;
	}
	
	public ArrayList<WordContainer> getList(){
		return lists;
	}
	
	public Cursor getListCursor(){
		String[] columns={"_id", "title", "totalcnt", "unchkcnt" };
		return db.query(TABLE, columns, null, null, null, null, "pos");
	}
	
	/**
	 * New containers take this value plus one, which appends them after every existing position.
	 */
	public int getLastPosition(){
		Cursor cursor=db.rawQuery("select max(pos) from "+TABLE, null);
		int pos=0;
		if(cursor.moveToFirst()){
			pos=cursor.getInt(0);
		}
		cursor.close();
		return pos;
	}
	
	public WordContainer addWordContainer(String title){
		return addWordContainer(title, null, -1);
	}
	
	public WordContainer addWordContainer(String title, long id){
		return addWordContainer(title, null, id);
	}
	
	/**
	 * With dbIdx -1 a new row is inserted and, when srcDbName is given, its asset is copied into
	 * the database named for the new id; if that copy fails, the row and the database are removed
	 * and null is returned. Any other dbIdx adds no row and answers the listed container with that
	 * existing id.
	 */
	public WordContainer addWordContainer(String title, String srcDbName, long dbIdx){
		// pos is computed before the branch, but a row is inserted only when dbIdx is -1.
		int pos=getLastPosition()+1;
		
		ContentValues values=new ContentValues();
		values.put("title", title);
		values.put("pos", pos);
	   	if(srcDbName!=null){
    		values.put("srcdbname", srcDbName);
    	}
	   	
	   	long id=-1;
	   	if(dbIdx==-1){
	   		id=db.insert(TABLE, null, values);
	   		if(srcDbName!=null && !install(context, srcDbName, WordContainer.getDbNameForId(id), true)){
	   			db.delete(TABLE, "_id="+id, null);
	   			DataUtils.removeDatabase(context, WordContainer.getDbNameForId(id));
	   			return null;
	   		}
	   	}
	   	WordContainer list;
	   	// No row is inserted here; the answer is whatever getWordContainerById finds, which is
	   	// null if that id is not listed.
	   	if(dbIdx!=-1){
	   	    Log.d("DJ","dbIdx = "+dbIdx);
	        return getWordContainerById(dbIdx);
		 }else{
			 list=  new WordContainer(this, id, title);
		 }
	    lists.add(list);
	    return list;
	}
	
	/**
	 * Copies the checked words of src into des, then removes them from src.
	 */
	public void moveChecked(WordContainer src, WordContainer des){
		src.open();
		des.open();
		
		Cursor cursor=src.getCheckedWordCursor();
		while(cursor.moveToNext()){
			String spell=cursor.getString(1);
			String mean=cursor.getString(2);
			String phonetic=cursor.getString(3);
			des.addWord(new Word(spell, mean, phonetic));
		}
		cursor.close();
		src.removeChecked();
		
		src.close();
		des.close();
	}
	
	public void traceList(){
		Utils.log("len="+lists.size()+"////");
		Utils.traceArray(lists.toArray());
	}
	
	/**
	 * The constructor calls getWritableDatabase, so onCreate runs while the helper is being
	 * constructed if the database file has no table yet.
	 */
	class DBHelper extends SQLiteOpenHelper{
		private SQLiteDatabase db;
		
		public DBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
			db=getWritableDatabase();
		}

		public SQLiteDatabase getDatabase(){
			return db;
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// pos orders the list, and totalcnt and unchkcnt cache the counts listWordContainer
			// reads, so it does not have to open each container.
			String sql="CREATE TABLE "+TABLE+"(_id integer PRIMARY KEY, title text NOT NULL, pos integer NOT NULL,"
					+ "dbname text NOT NULL DEFAULT (''), srcdbname text NOT NULL DEFAULT (''), totalcnt integer NOT NULL DEFAULT (0), "
					+ "unchkcnt integer NOT NULL DEFAULT (0), idiom integer NOT NULL DEFAULT (0))";

			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
		@Override
		public void close(){
			super.close();
			db=null;
		}
	}
}
