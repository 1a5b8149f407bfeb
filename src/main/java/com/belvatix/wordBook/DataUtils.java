/*
 * Static helpers that move a word list between a WordContainer and files or text: folder paths on
 * external storage, parsing of "//"-separated records, export to xls, csv and txt, and import from
 * those formats. Each export opens the container and walks a cursor whose column 1 is the spell, 2
 * the meaning and 3 the phonetic. It writes a 단어/발음/뜻 header and then the rows, and closes the
 * container. Each import parses the whole file into a list of Word first, then creates a container
 * through WordManager and adds the list; a header row, when present, picks the column order. save
 * asks before overwriting an existing file and hands the full path to saveActually, which picks
 * the writer by format and reports the result.
 */
package com.belvatix.wordBook;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.belvatix.wordBook.misc.MediaFileFunctions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DataUtils {
	/**
	 * Used by regularExpressionCharToNormal as a plain set of characters, not as a pattern, so
	 * every character of the literal counts, the brackets and backslash included.
	 */
	public static final String regularSpecialChars = "[`~!@#$%^&*()_+[\\]\\\\;',./{}|:\"<>?]";
	public static final String WORD_DELIMITER = "//";
	/**
	 * Record terminator written by appendRawData: thirteen spaces then CRLF, so the parsers find a
	 * CRLF and split on it, trimming the spaces away.
	 */
	public static final String LINE_DELIMITER = "             \r\n";
	public static final String LINE_DELIMITER_RETURN = "\r\n";
	public static final String LINE_DELIMITER_SPACE = "             ";
	/**
	 * The save, upload and base constants share one value, so the save and upload helpers below
	 * resolve to the same folder.
	 */
	public static final String SDCARD_SAVE_PATH = "/k_dictionary/";
	public static final String SDCARD_UPLOAD_PATH = "/k_dictionary/";
	public static final String SDCARD_BASE_PATH = "/k_dictionary/";
	public static final String TEXT_EXT = ".txt";
	public static final String EXCEL_EXT = ".xls";
	
	/**
	 * True only when external storage is mounted with read and write access;
	 * MEDIA_MOUNTED_READ_ONLY counts as absent.
	 */
	public static boolean isSDCardExists(){
		String state = Environment.getExternalStorageState();
	    return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * Broadcasts a media-scanner request for the file so the media store picks it up.
	 */
	public static void scanFile(Context context, File file) {
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(file);
		scanIntent.setData(uri);
		context.sendBroadcast(scanIntent);		
	}
	
	/**
	 * The result of mkdirs is not checked. On Honeycomb and later the folder is handed to
	 * MediaFileFunctions.addSDCardFolder, on older releases to a scan broadcast.
	 */
	public static void createDirectory(Context context, File file) {
		file.mkdirs();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			MediaFileFunctions.addSDCardFolder(context, file.getAbsolutePath());
		}
		else {
			scanFile(context, file);
		}
	}
	
	/**
	 * Does nothing without mounted storage. Because both constants are equal, the second exists
	 * check finds the folder the first one made.
	 */
	public static void checkSDCardFolder(Context context){
		if (isSDCardExists() == false)
			return;
		File sd = Environment.getExternalStorageDirectory();
		File uploadPath = new File(sd, SDCARD_UPLOAD_PATH);
		if(uploadPath.exists() == false ) {
			createDirectory(context, uploadPath);
		}		
		File savePath = new File(sd, SDCARD_SAVE_PATH);
		if(savePath.exists() == false ) {
			createDirectory(context, savePath);
		}		
	}
	
	/**
	 * Unlike the helpers below, no storage directory is prefixed: "w.xls" gives
	 * "/k_dictionary/w.xls".
	 */
	public static String getSDCardVisiblePathName(String filename) {
		return SDCARD_BASE_PATH + filename;
	}
	
	public static String getSDCardSaveFilePath(String filename) {
		File sd = Environment.getExternalStorageDirectory();
		return sd.getAbsolutePath() + SDCARD_SAVE_PATH + filename;
	}
	
	public static String getSDCardUploadFilePath(String filename) {
		File sd = Environment.getExternalStorageDirectory();
		return sd.getAbsolutePath() + SDCARD_UPLOAD_PATH + filename;
	}
	
	public static String getSDCardSavePath() {
		File sd = Environment.getExternalStorageDirectory();
		return sd.getAbsolutePath() + SDCARD_SAVE_PATH;
	}
	
	public static String getSDCardUploadPath() {
		File sd = Environment.getExternalStorageDirectory();
		return sd.getAbsolutePath() + SDCARD_UPLOAD_PATH;
	}
	
	/**
	 * Blocking GET that returns the body with its line breaks removed, since readLine drops them
	 * and nothing is appended between lines. A non-200 status or a protocol or I/O error yields an
	 * empty string, so a failure looks the same as an empty body.
	 */
	public static String getUrl(String url){		
		StringBuilder all = new StringBuilder();
		HttpClient client = new DefaultHttpClient();	
		HttpGet request = new HttpGet(url);		
		try {
			HttpResponse response = client.execute(request);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();			
			if (statusCode == HttpStatus.SC_OK) {				
				HttpEntity entity = response.getEntity();
				InputStream istream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(istream));
				String tmp = "";
				while( (tmp = reader.readLine()) != null )
					all.append(tmp);
			}
			else {
				Log.e("myapp", "Failed to download file code" + statusCode);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return all.toString();
	}		
	
	/**
	 * Takes everything after the last dot, without the dot: "list.v2.xls" gives "xls", while
	 * "README" and "a." both give "".
	 */
	public static String getFileExtension(String f) {
		String ext = "";
		int i = f.lastIndexOf('.');
		if (i == -1) {
			return ext;
		} else {
			ext = f.substring(i+1);
		}
		return ext;
	}
	
	/**
	 * Decodes with the platform default charset and appends CRLF after every line, the last
	 * included, so "a\nb" comes back as "a\r\nb\r\n". A missing file gives "", and a read error
	 * returns what was read so far.
	 */
	public static String readTextFile(File f){
		String lineSeparator = "\r\n";
		BufferedReader reader;
		try {
			reader = new BufferedReader( new InputStreamReader(new FileInputStream(f)) );
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return "";
		}
		StringBuilder all = new StringBuilder();
		try {
			String tmp = "";
		
			while( (tmp = reader.readLine()) != null ){
				all.append(tmp);
				all.append(lineSeparator);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return all.toString();
	}
	
	private static final String ReservedFilenameChars = "|\\?*<\":>+[]/'";
	
	/**
	 * Swaps each reserved character for an underscore, one for one, so the length is kept: "a/b:c"
	 * becomes "a_b_c".
	 */
	public static String fixFileName(String a) {
		StringBuffer s = new StringBuffer();
		for( int i = 0; i < a.length(); i++ ) {
			char chr = a.charAt(i);
			if( ReservedFilenameChars.indexOf(chr) >= 0 ) {
				s.append('_');
			}
			else {
				s.append(chr);
			}
		}			 
		return s.toString();
	}
	
	/**
	 * Puts a backslash before each character found in regularSpecialChars so the text can sit
	 * inside a pattern: "a.b" becomes "a\.b" and "x|y" becomes "x\|y".
	 */
	public static String regularExpressionCharToNormal(String regularCharString) {
		StringBuffer s = new StringBuffer();
		for( int i = 0; i < regularCharString.length(); i++ ) {
			char chr = regularCharString.charAt(i);
			if( regularSpecialChars.indexOf(chr) >= 0 ) {
				s.append('\\');
			}
			s.append(chr);
		}			 
		return s.toString();
	}
	
	/**
	 * StringTokenizer reads the delimiter as a set of single characters and skips empty tokens.
	 * With "//", both "a//b" and "a/b" give {"a","b"}, and "//a" gives {"a"}.
	 */
	public static String[] split(String instr, String delimiter) {
		ArrayList<String> list = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(instr, delimiter);
		while( st.hasMoreElements() ) {
			String token = st.nextToken();
			list.add(token);
		}
		return list.toArray(new String[list.size()]);
	}
	
	public static ArrayList<Word> parseTitledRawData(String rawData) {
		ArrayList<Word> list = new ArrayList<Word>();
		int order = 2;
		String delimiter = LINE_DELIMITER_SPACE;
		// Any CRLF in the data switches record splitting to line breaks; otherwise records are
		// split on runs of thirteen spaces. Text with neither is one record.
		if( rawData.indexOf(LINE_DELIMITER_RETURN) >= 0 ) {
			delimiter = LINE_DELIMITER_RETURN;
		}
		int i = rawData.indexOf(delimiter);
		// first is the first record, or the whole text when no delimiter occurs; its fields decide
		// whether a header is present.
		String first = i >= 0 ? rawData.substring(0, i) : rawData;
		String[] titleArray = split(first, WORD_DELIMITER);
		Utils.log("titles/" + titleArray.length + "/" + first + "//");
		// A first record whose title is "단어" (spaces ignored) is a header and is dropped. If the
		// second title is "뜻", the meaning comes second and the second and third fields swap
		// places in the Word constructor, as in the other importers.
		if( titleArray.length > 1 && titleArray[0].replace(" ", "").equals("단어") ) {
			// Only the header text is cut off; the delimiter after it stays and yields an empty
			// token that the tokenizer skips.
			rawData = rawData.substring(first.length());
			if( titleArray[1].replace(" ", "").equals("뜻") ) {
				order = 1;
			}
		}
		// StringTokenizer treats the delimiter as a set of characters, so thirteen-space runs
		// become CRLF first; either CR or LF then ends a token, and empty tokens are skipped.
		StringTokenizer st = new StringTokenizer(rawData.replace(delimiter, LINE_DELIMITER_RETURN), LINE_DELIMITER_RETURN);
		while( st.hasMoreTokens() ) {
			String token = st.nextToken().trim();
			int index = token.indexOf(WORD_DELIMITER);
			// Tokens without "//" are dropped, as are tokens whose spell is empty after trimming.
			if( index != -1 ) {
				String spell = token.substring(0, index).trim();
				if( spell.length() == 0 )
					continue;
				int start = index + WORD_DELIMITER.length();
				int secondIndex = token.indexOf(WORD_DELIMITER, start);
				// Example with order 2: "apple // 애플 // 사과" gives spell "apple", pron "애플" and
				// mean "사과". Any further "//" stays inside mean.
				if( secondIndex != -1 ) {
					String pron = token.substring(start, secondIndex).trim();
					String mean = token.substring(secondIndex + WORD_DELIMITER.length()).trim();
					if( order == 2 ) {
						list.add(new Word(spell, mean, pron));
					}
					else {
						list.add(new Word(spell, pron, mean));
					}
				}
				else {
					// Two-field record: the meaning is not trimmed on its own, so spaces right
					// after "//" remain; its end was already trimmed with the token.
					String mean = token.substring(start);
					list.add(new Word(spell, mean));
				}
			}
		}
		return list;		
	}
	
	/**
	 * Reads text in the makeRawData form back into spell and meaning. Everything after the first
	 * "//" is the meaning, so "a//b//c" gives meaning "b//c".
	 */
	public static ArrayList<Word> parseRawData(String rawData) {
		ArrayList<Word> list = new ArrayList<Word>();
		String delimiter = LINE_DELIMITER_SPACE;
		if( rawData.indexOf(LINE_DELIMITER_RETURN) >= 0 ) {
			delimiter = LINE_DELIMITER_RETURN;
		}
		// Same delimiter choice and splitting as parseTitledRawData. Records without "//" or with
		// an empty spell are dropped.
		StringTokenizer st = new StringTokenizer(rawData.replace(delimiter, LINE_DELIMITER_RETURN), LINE_DELIMITER_RETURN);
		while( st.hasMoreTokens() ) {
			String token = st.nextToken().trim();
			int index = token.indexOf(WORD_DELIMITER);
			if( index != -1 ) {
				String spell = token.substring(0, index).trim();
				String mean = token.substring(index+WORD_DELIMITER.length()).trim();
				if( spell.length() > 0 ) 
					list.add(new Word(spell, mean));
			}
		}
		return list;		
	}
	
	/**
	 * Appends one record as spell//meaning followed by LINE_DELIMITER, the form parseRawData reads
	 * back.
	 */
	public static void appendRawData(StringBuffer rawData, String spell, String mean) {
		rawData.append(spell);
		rawData.append(WORD_DELIMITER);
		rawData.append(mean);
		rawData.append(LINE_DELIMITER);
	} 
	
	/**
	 * Cursor column 1 is read as the spell and column 2 as the meaning; an empty cursor gives "".
	 * The cursor is left open for the caller.
	 */
	public static String makeRawData(Cursor c) {
		StringBuffer rawData = new StringBuffer();
		
		if( c.moveToFirst() == true ) {
			do {
				String spell = c.getString(1);
				String mean = c.getString(2);	
				appendRawData(rawData, spell, mean);
			} while( c.moveToNext() );
		}
		return rawData.toString();
	}
	
	/**
	 * Non-breaking spaces (char 160) become plain spaces first, so that runs of thirteen of them
	 * also turn into CRLF record breaks in the second replace.
	 */
	public static String fixClipboardString(String a) {
		return a.replace( (char)160, ' ').replace(LINE_DELIMITER_SPACE, LINE_DELIMITER_RETURN);
	}
	
	/**
	 * Deletes the file at the app's database path for that name. A failed delete is only logged,
	 * and nothing is thrown.
	 */
	public static void removeDatabase(Context context, String database) {
		File file = context.getDatabasePath(database);
		String path = file.getAbsolutePath();
		boolean success = file.delete();
		Utils.log("delete " + (success ? "success":"failed") + " for " + path);
	}
	
	/////////////////////////////////////////////////////////////////////////////// save ///////////////////
	
	////////// excel
	public static boolean saveExcel(WordContainer list, String filename) {
		// Passes checkedOnly as false, so no checked-only filter is requested.
		return saveExcel(list, filename, false);
	}
	
	/**
	 * Writes one sheet named after the container. importExcel reads it back with the same columns,
	 * because this header's column 2 does not contain "발음". Any I/O or write error returns false,
	 * and the container is closed after every error these catches handle.
	 */
	public static boolean saveExcel(WordContainer list, String filename, boolean checkedOnly) {
		boolean success = true;
		list.open();
		try {
			File file = new File(filename);
			WritableWorkbook workbook = Workbook.createWorkbook( file );
			workbook.createSheet(list.getTitle(), 0);
			
			WritableSheet sheet = workbook.getSheet(0);		
			sheet.addCell(new Label(0, 0, "단어"));
			sheet.addCell(new Label(1, 0, "발음"));
			sheet.addCell(new Label(2, 0, "뜻"));			
			
			// Data starts at row 1 because row 0 holds the header. The columns are spell, then
			// phonetic from cursor column 3, then meaning from cursor column 2.
			int rows = 1;
	    	Cursor c = list.getListCursor(IWordContainer.SortMode.Date, checkedOnly);
	    	while(c.moveToNext()) {
				sheet.addCell(new Label(0, rows, c.getString(1))); // spell
				sheet.addCell(new Label(1, rows, c.getString(3))); // phonetic
				sheet.addCell(new Label(2, rows, c.getString(2))); // mean
				rows++;
			}
			c.close();
			workbook.write(); 
			workbook.close();			
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
	    } catch (RowsExceededException e) {
	    	e.printStackTrace();
	    	success = false;
        } catch (WriteException e) {
        	e.printStackTrace();
        	success = false;
	    }
		list.close();
		return success;
	}
	
	//////////////////////////// csv
	public static boolean saveCSV(WordContainer con, String filename) {
		// success becomes true only after the writer closes, so any IOException returns false.
		// Header and column order match saveExcel, and no checked-only argument is passed to the
		// cursor.
		boolean success = false;
		con.open();
		try {
			CSVWriter writer = new CSVWriter(new FileWriter( new File(filename) ));
			Cursor c = con.getListCursor(IWordContainer.SortMode.Date);
			String[] header = {
					"단어", "발음", "뜻"
			};
			writer.writeNext(header);
			String[] body = new String[3];
			while( c.moveToNext() ) {
				body[0] = c.getString(1); // spell
				body[1] = c.getString(3); // phonetic
				body[2] = c.getString(2); // mean
				writer.writeNext(body);
			}
			c.close();
            writer.close();
            success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		con.close();
		return success;
	}
	
	/**
	 * Replaces "//" and each CR or LF with a space so that a value cannot add a field or a line to
	 * the text export: "a//b\nc" becomes "a b c".
	 */
	public static String rawTXTItem(String a) {
		return a
				.replace(WORD_DELIMITER, " ")
				.replace("\r", " ")
				.replace("\n", " ")
				;
	}
	
	/////////////////////////// txt start
	public static boolean saveTXT(WordContainer con, String filename, boolean checkedOnly) {
		
		//save with UTF-8 code set
		con.open();
		// The whole export is built in memory before the file is opened, so the cursor is closed
		// before any write happens.
		Cursor c = con.getListCursor(IWordContainer.SortMode.Date, checkedOnly);
		// The header's second field is "발음", not "뜻", so importTXT keeps its default spell,
		// phonetic, meaning order when it reads this file back.
		String header = "단어" + WORD_DELIMITER + "발음" + WORD_DELIMITER + "뜻" + LINE_DELIMITER_RETURN;
		boolean success = true;
		StringBuffer texts = new StringBuffer();
		while (c.moveToNext()) {
			String spell = c.getString(1);
			String mean = c.getString(2);
			String phonetic = c.getString(3);
			texts.append(rawTXTItem(spell));
			texts.append(WORD_DELIMITER);
			texts.append(rawTXTItem(phonetic));
			texts.append(WORD_DELIMITER);
			texts.append(rawTXTItem(mean));
			texts.append(LINE_DELIMITER_RETURN);
		}
		c.close();
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(filename), "UTF-8"));
			// UTF-8 is set explicitly here, while importTXT and readTextFile decode with the
			// platform default charset.
			writer.write(header + texts.toString());
		} catch (IOException e) {
			Utils.log(Log.getStackTraceString(e));
			success = false;
		} finally {
			// flush and close run even after a write failure. An error while closing is logged but
			// does not change success.
			try {
				if (writer != null) {
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {
				Utils.log(Log.getStackTraceString(e));
			}
		}
		con.close();
		return success;
	}
	
	public static boolean saveTXT(WordContainer con, String filename) {
		return saveTXT(con, filename, false);
	}
	
	/////////////////////////// txt end
	
	/////////////////////////////////////////////////////////////////////////////// Import //////////////////////
	
	//////////////////// excel
	public static boolean importExcel(File file, String title, long parent_id) {
		// A file that is not a readable xls workbook returns false before any container is made.
		Workbook workbook = null;
		try {
			workbook = Workbook.getWorkbook( file );
		} catch (BiffException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		Sheet sheet = workbook.getSheet(0);
		int rows = sheet.getRows();
		int cols = sheet.getColumns();
		Utils.log(rows + "/" + cols);
		int r = 0;
		int orderPhonetic = 1;
		int orderMean = 2;
		
		ArrayList<Word> list = new ArrayList<Word>();
		
		// getCell throws outside the sheet, so an empty sheet has no header to read.
		Cell cell;
		String t = rows > 0 ? sheet.getCell(0, 0).getContents() : "";
		if( t.replace(" ", "").equals("단어") ) {
			r = 1; // header exists;
		}
		t = cols > 2 ? sheet.getCell(2, 0).getContents() : "";
		// Column 2 of row 0 decides the column order even when row 0 is not a header. If it
		// contains "발음", meaning is read from column 1 and phonetic from column 2. A sheet of
		// two columns is spell and meaning, with no phonetic; one of a single column has no words.
		if( t.replace(" ", "").indexOf("발음") >= 0 || cols < 3 ) {
			orderMean = 1;
			orderPhonetic = 2;
		}
		// Example: a sheet whose header row is 단어, 뜻, 발음 skips row 0, finds "발음" in column 2, and
		// reads each row as spell from column 0, meaning from column 1 and phonetic from column 2.
		for( int i = r; i < rows; i++ ) {
			cell = sheet.getCell(0, i);
			String spell = cell.getContents();
			// Rows with an empty first cell are skipped. With fewer than two columns every row is
			// skipped, which leaves an empty container.
			if( spell.length() == 0 || cols < 2 ) 
				continue;
			 // for phonetic
			String phonetic = orderPhonetic < cols ? sheet.getCell(orderPhonetic, i).getContents() : "";
			
			// In a two-column sheet orderPhonetic is 2, which is out of range, so the phonetic
			// above came out empty and the meaning here comes from column 1.
			cell = sheet.getCell(orderMean, i);
			String mean = cell.getContents();
			
			
			Word w = new Word(spell, mean, phonetic);
			list.add(w);
			// add word
		}
		WordContainer container;
		// A parent_id of -1 selects the addWordContainer overload that takes no parent. The
		// container is created only after the whole sheet is parsed, and true is returned even
		// when no row yielded a word.
		if( parent_id != -1 ) {
			container = WordManager.instance().getWordContainerManager().addWordContainer(title, parent_id);
		}
		else {
			container = WordManager.instance().getWordContainerManager().addWordContainer(title);
		}
		container.open();
		container.addWords(list);
		container.close();
		return true;		
	}
	
	//////////////////////// csv
	public static boolean importCSV(File file, String title) {
		CSVReader csv;
		try {
			csv = new CSVReader( new FileReader(file) );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		ArrayList<Word> list = new ArrayList<Word>();
		int i = 0;
		try {
			int orderMean = 2;
			int orderPhonetic = 1;
			while(true) {
				String[] token = csv.readNext();
				if( token == null ) 
					break;
				// Rows of three or more fields give spell, phonetic and meaning by default, and
				// fields after the third are ignored. Rows of a single field are dropped.
				if( token.length >= 3 ) {
					
				
					// i counts every record read, so a header is recognized only as the very first
					// record and only when it has at least three fields. A "단어,뜻,발음" header moves
					// the meaning to column 1 and the phonetic to column 2.
					if( i == 0 && token[0].replace(" ", "").equals("단어") ) {
						if( token[1].replace(" ", "").equals("뜻") ) {
							orderMean = 1;
							orderPhonetic = 2;
						}
						i++;
						continue;
					}
					String spell = token[0];
					String mean = token[orderMean];
					String phonetic = token[orderPhonetic];
					Word w = new Word(spell, mean, phonetic);
					list.add(w);
				}
				else if( token.length == 2 ) {
					String spell = token[0];
					String mean = token[1];
					Word w = new Word(spell, mean);
					list.add(w);					
				}
				i++;
			}
			csv.close();
		} catch (IOException e) {
			// On a read error the reader is closed, any error while closing is ignored, and no
			// container is created.
			try {
				csv.close();
			} catch (IOException e1) { }
			e.printStackTrace();
			return false;
		}
		// The container is made only after the whole file has parsed without error, always at the
		// level the title-only overload gives.
		WordContainer container = WordManager.instance().getWordContainerManager().addWordContainer(title);
		container.open();
		container.addWords(list);
		container.close();
		
		return true;		
	}
	
	//////////////////// txt
	public static boolean importTXT(File file, String title, long parent_id) {
		// Lines without "//" are skipped, and fields are not trimmed, so spaces around the
		// delimiters stay in the stored words.
		ArrayList<Word> list = new ArrayList<Word>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader( new InputStreamReader(new FileInputStream(file)) );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// Start of the parse-time measurement logged as time1; time2 then covers creating and
		// filling the container.
		long benchmarkTime = System.currentTimeMillis();
				
		try {
			int i = 0;
			int orderSpell = 0;
			int orderPhonetic = 1;
			int orderMean = 2;
			String fields[] = new String[3];
			int elements = 0;
			// The fields array is reused across lines. elements says which slots belong to the
			// current line, so a stale third slot from an earlier line is never read for a
			// two-field line.
			while( true ) {
				String line = reader.readLine();
				if( line == null )
					break;
				// Only the first two "//" split a line: "a//b//c//d" gives phonetic "b" and
				// meaning "c//d".
				int firstDelim = line.indexOf(WORD_DELIMITER);
				if( firstDelim != -1 ) {
					int secondDelim = line.indexOf(WORD_DELIMITER, firstDelim+WORD_DELIMITER.length());
					if( secondDelim == -1 ) {
						elements = 2;
						fields[0] = line.substring(0, firstDelim); // spell
						fields[1] = line.substring(firstDelim+WORD_DELIMITER.length()); // mean
					}
					else {
						elements = 3;
						fields[0] = line.substring(0, firstDelim); // spell
						fields[1] = line.substring(firstDelim+WORD_DELIMITER.length(), secondDelim); // phonetic
						fields[2] = line.substring(secondDelim+WORD_DELIMITER.length()); // mean
					}
					if( elements == 3 ) {
						// The header test applies to the first line that holds "//", since i only
						// advances for such lines. Unlike the spell check, "뜻" must match exactly,
						// spaces included.
						if( i==0 && fields[0].replace(" ", "").equals("단어") ) {
							if( fields[1].equals("뜻")) {
								orderMean = 1;
								orderPhonetic = 2;
							}
							i++;
							continue;
						}						
						list.add(new Word(fields[orderSpell], fields[orderMean], fields[orderPhonetic]));
					}
					else {
						// Two-field lines always take fields[1] as the meaning, whatever order a
						// header set.
						list.add(new Word(fields[orderSpell], fields[1]));
					}
					i++;
				}
			}
			reader.close();
		} catch (IOException e) {
			try {
				reader.close();
			} catch (IOException e1) { }
			e.printStackTrace();
			return false;
		}
		long nowTime = System.currentTimeMillis();
		Utils.log("time1=" + (nowTime-benchmarkTime));
		WordContainer container;
		if( parent_id != -1 ) {
			container = WordManager.instance().getWordContainerManager().addWordContainer(title, parent_id);
		}
		else {
			container = WordManager.instance().getWordContainerManager().addWordContainer(title);
		}
		container.open();
		container.addWords(list);
		container.close();
		long addedTime = System.currentTimeMillis();
		Utils.log("time2=" + (addedTime-nowTime));
		return true;
	}
		
	/**
	 * Only FORMAT_EXCEL and FORMAT_TXT are handled; any other value writes nothing and counts as
	 * failure. With popupMsg set, success triggers a media scan of the file and a toast built from
	 * the filename, and failure shows the fail message.
	 */
	public static boolean saveActually(Context context, WordContainer con, int fileFormat, String filename, boolean checkedOnly, boolean popupMsg) {
		boolean success = false;
		switch( fileFormat ) {
		case FORMAT_EXCEL:
			success = saveExcel(con, filename, checkedOnly);
			break;
		case FORMAT_TXT:
			success = saveTXT(con, filename, checkedOnly);
			break;
		}
		if( popupMsg ) {
			if( success ) {
				String	msg = ResTool.templateString(filename, context.getString(R.string.export_ok_template));
				scanFile(context, new File(filename) );
				Utils.toast(context, msg);
			}
			else {
				Utils.toast(context, ResTool.convert(R.string.export_fail));				
			}
		}
		return success;
	}
	
	/**
	 * filename is resolved under the save folder, and the full path is what reaches saveActually
	 * and its toast. The folder is not created here, so it must already exist, as
	 * checkSDCardFolder ensures. When the file exists, writing waits for the user's answer and
	 * happens in the callback, so save returns before anything is written; declining writes
	 * nothing.
	 */
	public static void save(final Context context, final WordContainer con, String filename, final int fileFormat, final boolean checkedOnly) {
		final String path = DataUtils.getSDCardSaveFilePath(filename);
		File file = new File(path);
		if( file.exists() == true ) {
			Utils.confirm(context, filename + ResTool.convert(R.string.overwrite_file), new Utils.OnConfirmListener(){
				@Override
				public void onConfirm(boolean yes) {
					if( yes == false ) 
						return;
					saveActually(context, con, fileFormat, path, checkedOnly, true);
		    		return;
				}
			});
		}
		else {
			saveActually(context, con, fileFormat, path, checkedOnly, true);					
		}
	}
	
	/**
	 * Values for the fileFormat argument of save and saveActually.
	 */
	public final static int FORMAT_EXCEL = 0;
	public final static int FORMAT_TXT = 1;
	
	/**
	 * The message/rfc822 type limits the chooser to apps that handle mail. When no such app
	 * exists, a short toast is shown instead.
	 */
	public static void sendEmail(Context context, String subject, String text) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT   , text);
		try {
		    context.startActivity(Intent.createChooser(i, "만능사전 단어 보내기"));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Same as rawTXTItem with a caller-chosen delimiter: each occurrence of it, and each CR and
	 * LF, turns into a space.
	 */
	public static String rawTextItem(String a, String DELIMITER) {
		return a
				.replace(DELIMITER, " ")
				.replace("\r", " ")
				.replace("\n", " ")
				;
	}
	
	/**
	 * Builds one line per word as spell, phonetic and meaning joined by DELIMITER, in alphabetical
	 * order with checkedOnly false, each line ending in CRLF. Only the meaning is cleaned with
	 * rawTextItem, and a null phonetic becomes "" so the line keeps three columns.
	 */
	public static String getRawText(WordContainer con, String DELIMITER) {
		StringBuffer text = new StringBuffer();
		con.open();
		Cursor cursor = con.getListCursor(IWordContainer.SortMode.Alphabet, false);
		while(cursor.moveToNext()) {
			String spell = cursor.getString(1);
			String mean = cursor.getString(2);
			String phonetic = cursor.getString(3);
			if( phonetic == null )
				phonetic = "";
			text.append(spell);
			text.append(DELIMITER);
			text.append(phonetic);
			text.append(DELIMITER);
			text.append(rawTextItem(mean, DELIMITER));
			text.append("\r\n");
		}
		cursor.close();
		con.close();
		return text.toString();
		
	}
	
	/**
	 * Reverses getRawText. Runs of CR and LF split the lines, so blank lines vanish. DELIMITER
	 * goes to String.split as a regular expression, so characters that are special there need
	 * escaping, as regularExpressionCharToNormal provides.
	 */
	public static ArrayList<Word> getRawTextWords(String text, String DELIMITER) {
		ArrayList<Word> result = new ArrayList<Word>();
		String[] lines = text.split("[\\r\\n]+");

		Utils.log("lines" + lines.length);
		for( String line : lines ) {
			line = line.trim();
			if( line.length() == 0 ) 
				continue;
			// Three columns give spell, phonetic and meaning; two give spell and meaning; any
			// other count drops the line. split removes trailing empty strings: with the pattern
			// "\\|", the line "a||b" keeps three columns with an empty phonetic, while "a|p|"
			// becomes two columns and "p" is read as the meaning.
			String[] cols = line.split(DELIMITER);
			if( cols.length == 2 ) {
				String spell = cols[0].trim();
				String mean = cols[1].trim();
				String phonetic = "";
				result.add(new Word(spell, mean, phonetic));
			}
			else if( cols.length == 3 ) {
				String spell = cols[0].trim();
				String mean = cols[2].trim();
				String phonetic = cols[1].trim();
				result.add(new Word(spell, mean, phonetic));
			}
		}
		return result;
	}
}
