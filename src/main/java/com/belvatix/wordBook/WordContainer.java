/*
 * Wraps one per-list SQLite database that holds a single word table, and gives counted, sorted,
 * filtered and random access to its words plus ways to add, check, move, deduplicate and delete
 * them. open and close keep a reference count: the first open builds the DBHelper, which creates
 * the table and index when they are missing, then asks the manager to refresh the counts, and the
 * close that brings the count back to zero releases the database. totalCount and unchkCount are
 * cached values, and the random pickers size their offsets from them. Calls such as removeWord,
 * setChecked and deleteWords refresh them through updateCountInfo, and db is null until open runs.
 */
package com.belvatix.wordBook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvatix.wordBook.misc.CursorSelection;

import java.util.ArrayList;
import java.util.List;

public class WordContainer implements IWordContainer{
	protected static final String TABLE="word";
	public long id;
	public String dbName;
	public String sourceDbName;
	public String title;
	/**
	 * Cached row counts for the whole table and for rows with checked=0; they change only through
	 * updateCountInfoValues or clear.
	 */
	public int totalCount,unchkCount;
	/**
	 * Null while the container is closed, so every query needs a prior open.
	 */
	public SQLiteDatabase db;
	private DBHelper dbHelper;  
	
	public int position;
	private WordContainerManager manager;
	
	/**
	 * Zero-pads the id to ten digits, so id 42 gives "voc_0000000042" and each list id maps to its
	 * own database name.
	 */
	public static String getDbNameForId(long id){		
		return "voc_" + String.format("%010d", id);
	}
	public WordContainer(WordContainerManager manager,long id,String title){
		this.manager=manager;		
		this.id=id;
		this.title=title;
		this.dbName=getDbNameForId(id);		
	}
	
	/**
	 * Number of outstanding open calls; the database stays open from the first open until this
	 * returns to zero or forceToClose runs.
	 */
	private int openCount;
	
	/**
	 * Only the first call builds the helper and loads counts; later calls just raise the counter,
	 * so each open needs one matching close.
	 */
	public void open(){
		openCount++;
		if(db==null){
			dbHelper=new WordContainer.DBHelper(manager.getContext(),dbName,null,manager.getVersion());			
			db=dbHelper.getDb();
			updateCountInfo();
		}
	}	
	
	public boolean isOpen(){
		return openCount>0;
	}
	
	/**
	 * Releases the database only when the counter lands exactly on zero.
	 */
	public void close(){
		openCount--;
		if(openCount==0)
			forceToClose();		
	}
	
	/**
	 * Drops the database regardless of how many opens are still outstanding, and resets the
	 * counter so a later open starts fresh.
	 */
	public void forceToClose(){
		openCount=0;
		if(db!=null){
			dbHelper.close();
			dbHelper=null;
			db=null;
		}
	}
	
	/**
	 * Appends the unchecked count, formatted by Utils.thousandNumberString, in parentheses after
	 * the title.
	 */
	public static String displayTitle(String title,int uncheckedCount){
		return title + " (" + Utils.thousandNumberString(uncheckedCount) + ")";
	}
	
	public String getDisplayTitle(){		
		return displayTitle(title,unchkCount);
	}
	public String getTitle(){
		return title;	
	}	
	
	public int getCount() {
		return totalCount;
	}	
	
	@Override
	public int getUncheckedCount(){
		return unchkCount;
	}
	
	@Override
	public int getTotalCount(){
		return totalCount;
	}
	
	/**
	 * Derived from the two cached counts, e.g. 120 total and 45 unchecked give 75 checked.
	 */
	public int getCheckedCount(){
		return totalCount-unchkCount;
	}
	
	public void updateCountInfo(){
		manager.updateWordContainerInfo(this);
	}
	
	/**
	 * Each count is reset to 0 first, so an empty result cursor leaves it at 0 rather than a stale
	 * value.
	 */
	public void updateCountInfoValues(){
		Cursor c;
		totalCount=0;
		c=db.rawQuery("select count(*) from word",null);
		if(c.moveToNext()) totalCount=c.getInt(0);
		c.close();
		
		unchkCount=0;
		c=db.rawQuery("select count(*) from word where checked=0",null);
		if(c.moveToNext()) unchkCount=c.getInt(0);
		c.close();
	}
	
	/**
	 * In Date mode the position is the number of rows with a smaller _id. In Alphabet mode it is
	 * the rows whose spelling sorts strictly before, plus rows with the same spelling and a
	 * smaller _id, so ties break by _id: with "ant"(1), "bee"(3), "bee"(5), the word bee/5 gets
	 * 1+1=2. Returns -1 if the cursor yields no row.
	 */
	public int getIndexOf(Word w,SortMode sortMode){
		Cursor c;		
		if(sortMode==SortMode.Date){
			String sql="select count(_id) from word where _id<" + w.id;
			c=db.rawQuery(sql, null);				
		}else{
			String sql="select (select count(_id) from word where spelling<?)+" 
					+ "(select count(_id) from word where spelling=? and _id<" + w.id + ")";		
			c=db.rawQuery(sql, new String[]{w.spell,w.spell});
		}
		int index=-1;
		if(c.moveToNext())
			index=c.getInt(0); 
		c.close();
		return index;	
	}
	
	private String dbString(String s){
		return s==null?"":s;
	}	
	
	/**
	 * Picks the row at offset index among spellings starting with keyword, using "limit index,1".
	 * Alphabet orders by spelling; Date adds no order by clause, so it follows SQLite's scan
	 * order. Returns null when the offset is past the last match.
	 */
	public Word getWordAt(int index,String keyword,SortMode sortMode){
		String sql;
		if(sortMode==SortMode.Alphabet){
			sql="select _id,spelling,meaning,phonetic,checked from word where spelling like ? order by spelling limit " + index + ",1";
		}else if(sortMode==SortMode.Date){
			sql="select _id,spelling,meaning,phonetic,checked from word where spelling like ? limit " + index + ",1";
		}else{
			throw new Error("invalid sortmode");
		}
		Cursor c=db.rawQuery(sql,new String[]{keyword + "%" });
		Word word=null;
		if (c.moveToNext()){
			word=new Word(c.getString(1),c.getString(2));
			word.id=c.getLong(0);
			word.phonetic=dbString(c.getString(3));
			word.checked=c.getInt(4)!=0;
			c.close();
		} 		
		return word;		
	}	
	
	/**
	 * Same offset lookup as the keyword version, over the whole table.
	 */
	public Word getWordAt(int index,SortMode sortMode){
		String sql;
		if(sortMode==SortMode.Alphabet){
			sql="select _id,spelling,meaning,phonetic,checked from word order by spelling limit " + index + ",1";
		}else if(sortMode==SortMode.Date){
			sql="select _id,spelling,meaning,phonetic,checked from word limit " + index + ",1";
		}else{
			throw new Error("invalid sortmode");
		}
		Cursor c=db.rawQuery(sql,null);
		Word word=null;
		if (c.moveToNext()){
			word=new Word(c.getString(1),c.getString(2));
			word.id=c.getLong(0);
			word.phonetic=dbString(c.getString(3));
			word.checked=c.getInt(4)!=0;
			c.close();
		} 
		return word;		
	}
	
	/**
	 * Expects columns in the order _id, spelling, meaning, checked, phonetic, which differs from
	 * the list cursors that put phonetic before checked; a null phonetic becomes "".
	 */
	public Word wordFromCursor(Cursor c){
		Word w=new Word();
		w.id=c.getLong(0);
		w.spell=c.getString(1);
		w.mean=c.getString(2);
		w.checked=(c.getInt(3)!=0);				
		w.phonetic=dbString(c.getString(4));
		return w;
	}
	
	/**
	 * Makes as many swaps as the list has elements, each between two uniformly drawn positions;
	 * draws where a equals b are skipped, and an empty list is left as is.
	 */
	public static void shuffle(List<Word> arr){		
		int count=arr.size();
		for(int i=0;i<count;i++){
			int a=(int)(Math.random() * count); 
			int b=(int)(Math.random() * count);
			if(a!=b){
				Word t=arr.get(a);
				arr.set(a,arr.get(b));
				arr.set(b,t);				
			}
		}		
	}
	
	/**
	 * If the pool has no more words than requested, the whole pool is read and shuffled. Otherwise
	 * words are drawn one at a time and rejected when their id is already in the result.
	 */
	public ArrayList<Word> getRandomWords(int count,boolean onlyUnchecked){
		ArrayList<Word> words=new ArrayList<Word>();
		String sql;
		// Pool size comes from the cached counts, so those counts must be current before this
		// call.
		int leftCount=onlyUnchecked?unchkCount:totalCount;
		if(leftCount<=count){
			if(onlyUnchecked){
				sql="select _id,spelling,meaning,checked,phonetic from word where checked=0";				
			}else{
				sql="select _id,spelling,meaning,checked,phonetic from word";								
			}
			
			Cursor c=db.rawQuery(sql, null);			
			while(c.moveToNext()){
				Word w=wordFromCursor(c);
				words.add(w);
			}
			c.close();
			shuffle(words);
		}else{		
			// At most 1000 draws are made, so the result can hold fewer than count words when
			// duplicates keep coming up.
			for(int i=0;i<1000;i++){			
				// getRandomWord(false) draws only checked rows, so all words are drawn by offset.
				Word word=onlyUnchecked?getRandomWord(true):getWordAt((int)(Math.random()*totalCount),SortMode.Date);
				boolean exists=false;
				for(Word w:words){
					if(w.id==word.id){
						exists=true;
						break;
					}
				}
				if(!exists){
					words.add(word);
					if(words.size()==count)
						break;
				}
			}		
		}
		return words;		
	}	
	
	/**
	 * Uses a Date-ordered cursor over all words and picks random positions, with masks marking
	 * positions already taken. The built words carry only id, spelling and meaning. When the table
	 * has count or fewer rows, all of them are returned in cursor order without shuffling.
	 */
	public ArrayList<Word> getRandomWords(int count){
		ArrayList<Word> words=new ArrayList<Word>();
		
		Cursor c=getListCursor(SortMode.Date);
		if(c.getCount()>count){
			int totalCount=c.getCount();
			int currCount=0;
			int[] masks=new int[totalCount];
			//random
			for(int i=0;i<1000;i++){
				int index=(int)(Math.random() * totalCount);
				if(masks[index]==0){
					masks[index]=1;
					c.moveToPosition(index);
					long id=c.getLong(0);
					String spell=c.getString(1);
					String mean=c.getString(2);
					words.add(new Word(id,spell,mean));
					currCount++;
				}
				if(currCount>=count)
					break;
			}				
		}else{
			while(c.moveToNext()){
				long id=c.getLong(0);
				String spell=c.getString(1);
				String mean=c.getString(2);
				words.add(new Word(id,spell,mean));
			}			
		}
		c.close();
		return words;
	}	
	
	/**
	 * Both length bounds are inclusive. One row is chosen uniformly from the whole matching
	 * cursor, and null is returned when nothing matches. The word has no phonetic set.
	 */
	public Word getRandomWordBySpellLength(int spellMinLength,int spellMaxLength,boolean onlyUnchecked){
		String sql;
		if(onlyUnchecked){
			sql="select _id,spelling,meaning,checked from word where checked=0 and length(spelling)>=" + spellMinLength 
					+ " and length(spelling)<=" + spellMaxLength;			
		}else{
			sql="select _id,spelling,meaning,checked from word where length(spelling)>=" + spellMinLength 
					+ " and length(spelling)<=" + spellMaxLength;		
		}
		
		Cursor c=db.rawQuery(sql, null);
		
		Word word=null;
		if(c.getCount()>0){								
			int index=(int) Math.floor(Math.random() * c.getCount());			
			c.moveToPosition(index);
			
			word=new Word(c.getString(1),c.getString(2));
			word.id=c.getLong(0);
			word.checked=(c.getInt(3)!=0);
			c.close();
		}else{
			c.close();			
		}
		return word;
	}
	
	//注：拼写需含有英文字母
	public Word getRandomWordOfEnglish(int spellMinLength,int spellMaxLength,boolean onlyUnchecked){
		String sql;
		if(onlyUnchecked){
			sql="select _id,spelling,meaning,checked from word where checked=0 and length(spelling)>=" + spellMinLength 
					+ " and length(spelling)<=" + spellMaxLength;
		}else{
			sql="select _id,spelling,meaning,checked from word where length(spelling)>=" + spellMinLength 
					+ " and length(spelling)<=" + spellMaxLength;		
		}
		
		Cursor c=db.rawQuery(sql, null);
		
		Word word=null;
		if(c.getCount()>0){								
			int index=(int) Math.floor(Math.random() * c.getCount());			
			c.moveToPosition(index);
			
			String spell=c.getString(1);
			if(Word.containsAlphabet(spell)){					
				word=new Word(spell,c.getString(2));
				word.id=c.getLong(0);
				word.checked=(c.getInt(3)!=0);
				c.close();				
			}else{
				//从第一条开始找一个英文字符串
				if(c.moveToFirst()){
					do{
						spell=c.getString(1);
						if(Word.containsAlphabet(spell)){
							word=new Word(spell,c.getString(2));
							word.id=c.getLong(0);
							word.checked=(c.getInt(3)!=0);
							c.close();
							return word;
						}
					}while(c.moveToNext());
				}				
				c.close();				
				word=null;
			}									
		}else{
			c.close();			
		}
		return word;		
	}
	
	/**
	 * The offset is drawn from the cached count for the chosen group (unchecked, or total minus
	 * unchecked). A zero count gives offset 0, which finds no row and yields null.
	 */
	public Word getRandomWord(boolean onlyUnchecked){
		Word word=null;
		String sql;
		if(onlyUnchecked){
			int index=(int) Math.floor(Math.random() * unchkCount);
			sql="select _id,spelling,meaning,checked,phonetic from word where checked=0 limit " + index + ",1";
		}else{
			int index=(int) Math.floor(Math.random() * (totalCount-unchkCount));
			sql="select _id,spelling,meaning,checked,phonetic from word where checked=1 limit " + index + ",1";
		}
		Cursor c=db.rawQuery(sql, null);		
		if(c.moveToNext()){									
			word=new Word(c.getString(1),c.getString(2));
			word.id=c.getLong(0);
			word.checked=(c.getInt(3)!=0);
			word.phonetic=dbString(c.getString(4));
			c.close();
		}
		return word;
	}	
	
	@Override
	public Word addWord(Word word){		
		return addWord(word,false);		
	}
	
	public Word addWord(Word word,boolean clone){		
		return addWord(word,clone,true);
	}	
	
	/**
	 * checkedCopy false forces the stored row to unchecked. With clone, a new Word carrying the
	 * new id is returned and the argument is left untouched; otherwise the argument's id is
	 * overwritten. A null phonetic is left out so the column default applies. Counts are not
	 * refreshed here.
	 */
	public Word addWord(Word word,boolean clone,boolean checkedCopy){				
		boolean checked=checkedCopy?word.checked:false;
		ContentValues values=new ContentValues();
		values.put("spelling",word.spell);
		values.put("meaning",word.mean);
		values.put("checked",checked);		
		
		if(word.phonetic!=null){
			values.put("phonetic",word.phonetic);
		}						
		long id=db.insert("word", null, values);		
		if(clone){
			Word w=new Word(word.spell,word.mean,word.phonetic);
			w.id=id;
			w.checked=checked;
			word=w;
		}else{
			word.id=id;					
		}
		return word;		
	}	
	
	/**
	 * All inserts run in one transaction, and the counts are refreshed before the commit, inside
	 * that same transaction.
	 */
	public void addWords(ArrayList<Word> words){
		db.setLockingEnabled(false);
		db.beginTransaction();
		for(Word word:words){
			addWord(word);			
		}
		updateCountInfo();		
		db.setTransactionSuccessful();
		db.endTransaction();
		db.setLockingEnabled(true);		
	}	
	
	/**
	 * Updates every row at once and then refreshes the cached counts.
	 */
	public void setCheckAll(boolean checked){
		String sql="update word set checked=" + (checked?1:0);
		db.execSQL(sql);
		updateCountInfo();
	}
	
	/**
	 * Deletes from this list first, then opens the destination only for the insert and closes it
	 * again, keeping its open count balanced. addWord overwrites word.id with the destination's
	 * new row id.
	 */
	public void moveWord(Word word,WordContainer des){
		removeWord(word);
		manager.updateWordContainerInfo(this);
		
		des.open();
		des.addWord(word);
		manager.updateWordContainerInfo(des);
		des.close();
	}
	public void removeWord(Word word){				
		String sql="delete from word where _id=" + word.id;
		db.execSQL(sql);
		updateCountInfo();
	}
	public void removeChecked(){		
		String sql="delete from word where checked=1";
		db.execSQL(sql);
		updateCountInfo();		
	}
	
	/**
	 * For each spelling that occurs more than once, keeps the row with the lowest _id and deletes
	 * the rest; e.g. "cat" at ids 4, 9 and 12 keeps 4. Spellings must match exactly, and the
	 * cached counts are not refreshed here.
	 */
	public void removeDuplicated(){				
		Cursor cursor=db.rawQuery("select spelling,min(_id) from word group by spelling having (count(spelling)>1)",null);
		while(cursor.moveToNext()){
			String spell=cursor.getString(0);
			int	minId=cursor.getInt(1);
			String sql="delete from word where spelling=? and _id>" + minId;
			db.execSQL(sql,new String[]{spell});
		}
		cursor.close();		
	}
	
	/**
	 * Builds a CursorSelection over the given cursor, selects its checked rows and hands them to
	 * moveWords.
	 */
	public void moveCheckedWords(Cursor cursor,WordContainer des,boolean copy,boolean clearChecked){
		CursorSelection selection=new CursorSelection(cursor);
		selection.selectAllChecked();
		Utils.log("sels=" + selection.getSelectedCount());
		moveWords(selection,des,copy,clearChecked);
	}	
	
	/**
	 * Empty selections return at once. Words are added to the destination before any source rows
	 * are deleted, and the source rows are deleted only when copy is false.
	 */
	public void moveWords(CursorSelection selection,WordContainer des,boolean copy,boolean clearChecked){		
		if(selection.getSelectedCount()==0)	return;
		
		ArrayList<Word> words=selection.getSelectedWords(clearChecked);
		des.open();
		des.addWords(words);
		des.close();
					
		if(!copy) deleteWords(selection);		
	}
	
	/**
	 * The selected ids come back as strings that are each spliced into an in(...) clause, and all
	 * the deletes run in one transaction. The counts are refreshed after the commit.
	 */
	public void deleteWords(CursorSelection selection){		
		if(selection.getSelectedCount()==0) return;
		
		ArrayList<String> idsList=selection.getSelectedIds(true, 50);
		
		db.setLockingEnabled(false);
		db.beginTransaction();
		for(String ids:idsList){
			db.execSQL("delete from word where _id in (" + ids + ")");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.setLockingEnabled(true);		
		updateCountInfo();
	}

	/**
	 * Logs every _id as a comma-separated line, with a trailing comma.
	 */
	public void traceIds(){
		Cursor cursor=db.rawQuery("select _id from word", null);
		StringBuffer sb=new StringBuffer();
		while(cursor.moveToNext()){			
			sb.append(cursor.getInt(0));
			sb.append(",");
		}
		Utils.log(sb.toString());
		cursor.close();
	}	
	
	/**
	 * Only the meaning changes, so the cached counts are left alone.
	 */
	public void updateWordMean(Word word){		
		ContentValues values=new ContentValues();		
		values.put("meaning",word.mean);		
		db.update("word", values,"_id=" + word.id,null);
	}
	
	
	/**
	 * Writes 1 or 0 for the flag and refreshes the cached counts, since the unchecked total may
	 * change.
	 */
	public void setChecked(long id,boolean checked){		
		Utils.log("Setchecked = " + id + "/" + checked);
		
		ContentValues values=new ContentValues();
		values.put("checked", checked?1:0);
		db.update("word", values,"_id=" + id,null);
		updateCountInfo();
	}	
	
	public void setMeaning(long id,String mean){
		ContentValues values=new ContentValues();
		values.put("meaning",mean);
		db.update("word", values,"_id=" + id,null);
	}	
	
	/**
	 * Columns are _id, spelling, meaning, phonetic. checked=true limits rows to checked ones,
	 * while false returns every row rather than only unchecked ones.
	 */
	public Cursor getWordCursor(boolean checked){
		String sql="select _id,spelling,meaning,phonetic from word";
		if(checked) {
			sql=sql + " where checked=1";				
		}

		return db.rawQuery(sql,null);
	}
	
	public Cursor getCheckedWordCursor(){
		return getWordCursor(true);
	}	
	
	/**
	 * The constructor opens a writable database at once, so onCreate runs during construction
	 * whenever the database file is new.
	 */
	class DBHelper extends SQLiteOpenHelper {
		 
        private SQLiteDatabase db;

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            db=this.getWritableDatabase();
        }
        public SQLiteDatabase getDb() {
            return db;
        }
        
        /**
         * Guarded by existsTable so clear can call it right after dropping the table and the call
         * stays harmless when the table already exists.
         */
        @Override  
        public void onCreate(SQLiteDatabase db) {
        	if(!existsTable(db,"word")){
        		// phonetic defaults to an empty string and checked and duplic to 0, so inserts may
        		// omit them; the index on spelling serves the spelling lookups and sorts.
        		String sql="CREATE TABLE word(_id integer PRIMARY KEY,spelling text NOT NULL,meaning text NOT NULL,phonetic text NOT NULL DEFAULT (''),checked integer NOT NULL  DEFAULT (0),duplic integer NOT NULL  DEFAULT (0))";
    	        db.execSQL(sql);
    	        db.execSQL("CREATE INDEX spell_idx on word(spelling)");
        	}        	
        }        
		/**
		 * Empty, so a version change keeps the existing schema and rows as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
		/**
		 * Looks the name up in sqlite_master; true only when at least one row comes back.
		 */
		private boolean existsTable(SQLiteDatabase db,String tableName){
			Cursor cursor=db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'",null);
			if(cursor!=null){
				if(cursor.getCount()>0){
					cursor.close();			
					return true;
				}else{
					cursor.close();
					return false;
				}
			}else{
				return false;
			}			
		}		
		
		/**
		 * Clears the cached database reference after the base class closes it.
		 */
		@Override
		public void close() {
			super.close();
			this.db=null;
		}
        
    }	

	/**
	 * Drops and recreates the table through the helper's onCreate and zeroes the cached counts
	 * directly, without a manager refresh.
	 */
	public void clear() {
		db.execSQL("drop table word");
		dbHelper.onCreate(db);
		unchkCount=0;
		totalCount=0;
	}
	
	/**
	 * A non-empty keyword is a prefix match with "keyword%"; null or empty falls back to the
	 * unfiltered cursor. The filtered Alphabet order uses plain spelling order, while the fallback
	 * sorts with COLLATE NOCASE.
	 */
	public Cursor getListCursor(SortMode sortMode,String keyword){
		Cursor cursor;
		if(keyword!=null&&keyword.length()!=0){
			String sql;
			String paKeyword=keyword + "%"; 
			if(sortMode==SortMode.Alphabet){					
				sql="select _id,spelling,meaning,phonetic,checked from word where spelling like ? order by spelling ";				
			}else if(sortMode==SortMode.Date){
				sql="select _id,spelling,meaning,phonetic,checked from word where spelling like ? ";
			}else{
				throw new Error("invalid sortmode");
			}					
			cursor = db.rawQuery(sql,new String[]{paKeyword});
		}else{
			cursor = getListCursor(sortMode);
		}		
		return cursor;
	}	
	
	/**
	 * inputText matches anywhere in the spelling through "%text%". args stays null when there is
	 * no text, so the queries without a placeholder get no arguments. useChecked adds a checked=1
	 * or checked=0 filter, and Alphabet sorts case-insensitively.
	 */
	public Cursor getListCursorWithChecked(SortMode sortMode,boolean useChecked,boolean checked,String inputText){		
		String sql;
		String[] args=null;
		if(inputText!=null&&inputText.length()!=0){
			args=new String[]{"%" + inputText + "%"};
		}
		if(sortMode==SortMode.Alphabet){					
			if(useChecked){
				if(inputText!=null&&inputText.length()!=0){
					sql="select _id,spelling,meaning,phonetic,checked from word "
						+ "where spelling like ? and checked=" + (checked?1:0) + " order by spelling COLLATE NOCASE";
				}else{
					sql="select _id,spelling,meaning,phonetic,checked from word " 
							+ "where checked=" + (checked?1:0) + " order by spelling COLLATE NOCASE";
				}				
			}else{
				if(inputText!=null&&inputText.length()!=0){
					sql="select _id,spelling,meaning,phonetic,checked from word "
							+ "where spelling like ? order by spelling COLLATE NOCASE";
				}else{
					sql="select _id,spelling,meaning,phonetic,checked from word order by spelling COLLATE NOCASE";
				}				
			}
		}else if(sortMode==SortMode.Date){
			if(useChecked){
				if(inputText!=null&&inputText.length()!=0){
					sql="select _id,spelling,meaning,phonetic,checked from word " 
							+ "where spelling like ? and checked=" + (checked?1:0);					
				}else{
					sql="select _id,spelling,meaning,phonetic,checked from word "
							+ "where checked=" + (checked?1:0);					
				}				
			}else{
				if(inputText!=null&&inputText.length()!=0){
					sql="select _id,spelling,meaning,phonetic,checked from word "
							+ "where spelling like ?";
				}else{
					sql="select _id,spelling,meaning,phonetic,checked from word";
				}				
			}			
		}else{
			throw new Error("invalid sortmode");
		}
		return db.rawQuery(sql,args);
	}	
	
	//checkedOnly 为true时只返回已勾选的单词
	public Cursor getListCursor(SortMode sortMode,boolean checkedOnly){
		String sql;
		if(sortMode==SortMode.Alphabet){					
			if(checkedOnly){
				sql="select _id,spelling,meaning,phonetic,checked from word where checked=1 order by spelling";
			}else{
				sql="select _id,spelling,meaning,phonetic,checked from word order by spelling";
			}				
		}else if(sortMode==SortMode.Date){
			if(checkedOnly){
				sql="select _id,spelling,meaning,phonetic,checked from word where checked=1";
			}else{
				sql="select _id,spelling,meaning,phonetic,checked from word";
			}			
		}else{
			throw new Error("invalid sortmode");
		}
		return db.rawQuery(sql,null);
	}
	
	/**
	 * Alphabet sorts case-insensitively; Date adds no ordering clause.
	 */
	public Cursor getListCursor(SortMode sortMode){
		String sql;
		if(sortMode==SortMode.Alphabet){					
			sql="select _id,spelling,meaning,phonetic,checked from word order by spelling COLLATE NOCASE";
		}else if(sortMode==SortMode.Date){
			sql="select _id,spelling,meaning,phonetic,checked from word";
		}else{
			throw new Error("invalid sortmode");
		}
		return db.rawQuery(sql,null);
	}
	
	/**
	 * Expects the list-cursor column layout, with phonetic at 3 and checked at 4. An index outside
	 * 0..count-1 returns null, and otherwise the cursor is left at that position.
	 */
	public Word getWord(Cursor c,int index){
		Word word=null;
		if(index<0||index>=c.getCount()) return word;
		Utils.log("index=" + index);
		c.moveToPosition(index);
		word=new Word(c.getString(1),c.getString(2));
		word.id=c.getLong(0);
		word.checked=c.getInt(4)!=0;
		word.phonetic=dbString(c.getString(3));		
		return word;
	}
	
	@Override
	public String toString(){
		return "WordList(" + id + "," + title + "," + totalCount + ")";
	}

	@Override
	public long getId() {
		throw new Error("not implement");
	}

	@Override
	public String getName() {
		throw new Error("not implement");
	}

	/**
	 * Reads the single matching row through getWord at position 0 and closes the cursor on both
	 * paths.
	 */
	@Override
	public Word getWordById(long id) {
		String sql="select _id,spelling,meaning,phonetic,checked from word where _id=" + id;
		Cursor c=db.rawQuery(sql, null);
		if(c!=null&&c.moveToNext()){
			Word word=getWord(c, 0);
			c.close();
			return word;
		}else{
			if(c!=null) c.close();
			return null;
		}
	}

	@Override
	public Word getWordBySpell(String spell) {
		spell=spell.trim();
		String sql="select _id,spelling,meaning,phonetic,checked from word where spelling=?";
		Cursor c=db.rawQuery(sql,new String[]{spell});
		if(c!=null&&c.moveToNext()){
			Word word=getWord(c, 0);
			c.close();
			return word;
		}else{
			if(c!=null) c.close();
			return null;
		}
	}	

	@Override
	public Word getWordAt(int index) {
		throw new Error("not implement");
	}

	@Override
	public Cursor getWordsWithPrefix(String prefix) {
		throw new Error("not implement");
	}

	@Override
	public void setSortMode(SortMode dateSortmode) {
		throw new Error("not implement");
	}

	/**
	 * Deletes by id alone and then refreshes the cached counts.
	 */
	@Override
	public void removeWord(long id) {
		String sql="delete from word where _id=" + id;
		db.execSQL(sql);
		updateCountInfo();		
	}

	@Override
	public void updateWord(Word word) {
		ContentValues values=new ContentValues();
		values.put("spelling",word.spell);
		values.put("meaning",word.mean);
		values.put("checked",word.checked);
		values.put("phonetic",word.phonetic);
		db.update("word", values,"_id=" + word.id,null);
		updateCountInfo();		
	}

	public void setChecked(Word word,boolean checked){
		setChecked(word.id,checked);
		
		//同步更新对象的标志，供其它View刷新时使用
		word.checked=checked;
	}

	public void removeAllWords() {
		clear();
	}

	/**
	 * Appends each row's spelling and meaning through DataUtils.appendRawData, in the table's scan
	 * order.
	 */
	public String toRawDataString() {
		String sql="select _id,spelling,meaning,phonetic,checked from word";
		Cursor c=db.rawQuery(sql, null);
		StringBuffer sb=new StringBuffer();
		while(c.moveToNext()){
			DataUtils.appendRawData(sb,c.getString(1),c.getString(2));			
		}
		c.close();
		return sb.toString();
	}

}
