/*
 * Static helpers for a word-book app: text and number formatting, clipboard and keyboard access,
 * sound playback, stock dialogs, preference storage, and a small viewer of wise sayings. The
 * sayings part shares static state: parseWiseSaying fills the sayings list from an asset file, and
 * random, onBack, onFoward, onShuffle and SwipeGestureDetector move sayingIndex through that list
 * and render into the static textView. Dialog helpers report the user's choice through the small
 * listener interfaces declared alongside them. The word helpers fill empty meaning and phonetic
 * fields from the dictionaries held by WordManager.instance().
 */
package com.belvatix.wordBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.belvatix.manage.PrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {

    public static void log(String message) {
	}
    
    /**
     * Joins the elements with commas and passes the result to log.
     */
    public static void traceArray(Object[] arr) {
        log(Utils.join(arr, ","));
    }

    /**
     * Converts the list to an array and reuses traceArray.
     */
    public static void traceArrayList(ArrayList<Object> arr) {
        traceArray(arr.toArray());        
    }
	
    /**
     * Reads the id of the system's default input method from secure settings;
     * forceSamsungImeEnglish matches against this string.
     */
    @SuppressWarnings("deprecation")
    public static String getDefaultIme(Context ctx) {
        return Settings.Secure.getString(
                        ctx.getContentResolver(), 
                        Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    /**
     * Keeps only the first line, trimmed, then cuts it to maxLength characters; for example "
     * apple \r\npie" with maxLength 3 gives "app".
     */
    public static String fixClipboardWord(String clipWord, int maxLength) {
        String str = clipWord.split("[\\r\\n]+")[0].trim();
        if (str.length() > maxLength) {
            str = str.substring(0, maxLength);
        }
        return str;
    }
    
    /**
     * The counter i tells the last element apart, so the separator goes only between elements:
     * {"a","b","c"} with "," gives "a,b,c". A null element throws NullPointerException from
     * toString.
     */
    public static String join(Object arr[], String sep) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        for (Object obj : arr) {
            sb.append(obj.toString());
            if (i < arr.length - 1) {
                sb.append(sep);
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * Uses the US locale so grouping always uses commas regardless of the device locale; 1234567
     * gives "1,234,567".
     */
    public static String thousandNumberString(int num) {
        NumberFormat nf = 
                NumberFormat.getNumberInstance(Locale.US);
        return nf.format(num);
    }

    /**
     * Start time shared by markTime and traceElapsedTime; markTime must run first, or the elapsed
     * value counts from zero.
     */
    private static long markedTime;
    
    public static void markTime() {
        markedTime = System.currentTimeMillis();
    }
    
    /**
     * Logs the message with the milliseconds since the last markTime, as in "load=42".
     */
    public static void traceElapsedTime(String message) {
        LogUtil.log(message + "=" + (
                (System.currentTimeMillis() - markedTime)));
        
        
    }
    
    /**
     * Null and empty both give "", so callers can concatenate the result without checks; "ab"
     * gives "[ab]".
     */
    public static String phoneticFormat(String phonetic) {
        if (phonetic == null || phonetic.length() == 0) {
            return "";
        } else {
            return "[" + phonetic + "]";
        }
    }
    
    /**
     * The single speech player used by playEnglishSound, or null when none is active.
     */
    private static MediaPlayer player = null;  
   
    /**
     * Each call creates its own player, and that player releases itself on completion, so
     * overlapping effects do not interfere. A volume of exactly zero plays nothing.
     */
    public static void playSound(Context context, int soundResId, float volume) {
        if (volume != 0) {
            
            MediaPlayer mp = MediaPlayer.create(context, soundResId);
            if (volume >= 0) {  // a negative volume keeps the player's default
                mp.setVolume(volume, volume);
            }
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
                
            }); 
            
            mp.start();
        }
    }
    
    /**
     * Passes -1 so the player keeps its default volume.
     */
    public static void playSound(Context context, int soundResId) {
        playSound(context, soundResId, -1);
    }

    /**
     * The text is appended to the request URL as given, and prepare() loads the stream
     * synchronously, so the call blocks the calling thread until the audio is ready or fails. Each
     * failure is printed and the method returns without playing.
     */
    public static void playEnglishSound(Context context, String speakString) {
        // Only one speech player is kept. The previous one is released, which also stops it,
        // before being replaced; stop alone is refused by a player whose stream failed to load.
        // The last one releases itself when playback completes.
        if (player != null) {
            player.release();
        }    
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                // Clears the shared field only if it still refers to this player, so an older
                // player finishing late never drops a newer one.
                if (player == mp) {
                    player = null;
                }
            }

        });
        try 
        {
            player.setDataSource("http://translate.google.com/translate_tts?tl=en&q="+speakString);
            LogUtil.log("http://translate.google.com/translate_tts?tl=en&q="+speakString);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            player.setVolume(1.0f, 1.0f);
            // Started only once prepared; a stream that fails to load is not played.
            player.start();
        }
        catch (IllegalArgumentException e) 
        {
            e.printStackTrace();
        }
        catch (SecurityException e) 
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e) 
        {
            e.printStackTrace();
        }
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }    
    
    public interface OnAlertListener {
        void onAlertOk();
    }
    
    /**
     * Shows the message as the dialog's only list item. The single button's label is chosen by
     * okButton, and pressing it calls listener.onAlertOk before dismissing, so listener must not
     * be null.
     */
    public static void alert(final Context context, 
            String title, 
            String message, 
            final OnAlertListener listener, 
            boolean okButton, int icon) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);
        alert.setItems(new String[]{message} , null);

        if (icon != 0) {
            alert.setIcon(icon);
        }
        alert.setCancelable(true);
        alert.setPositiveButton(ResTool.convert(okButton ? R.string.ok : R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.onAlertOk();
                dialog.dismiss();

            }
        });

        // getListView only exists once the dialog is shown. Disabling it stops the message item
        // from reacting to taps.
        AlertDialog dlg = alert.show();
        dlg.getListView().setEnabled(false); 
    }
    
    /**
     * Untitled, icon-less form that passes false for okButton.
     */
    public static void alert(final Context context, 
            String message, 
            OnAlertListener listener) { 
        alert(context, "", message, listener, false, 0);
    }    
    
    public interface OnConfirmListener {
        void onConfirm(boolean ok);
    }
    
    /**
     * On API 14 and higher the builder gets the light Holo theme. OK reports true and Cancel
     * reports false. A back-key or outside cancel calls neither, so the listener may never hear
     * back.
     */
    public static void confirm(final Context context, String title, String message, 
            int icon, 
            final OnConfirmListener listener) {
        AlertDialog.Builder alert;
        
        if(Build.VERSION.SDK_INT>=14) {
            alert = new AlertDialog.Builder(context, 
                    android.app.AlertDialog.THEME_HOLO_LIGHT);
        } else {
            alert = new AlertDialog.Builder(context);
        }
        alert.setTitle(title);
        
        if (icon != 0) {
            alert.setIcon(icon);
        }

        alert.setItems(new String[]{message} , null);
        alert.setCancelable(true);
        alert.setPositiveButton(ResTool.convert(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.onConfirm(true);
                dialog.dismiss();

            }
        });

        alert.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.onConfirm(false);
                dialog.dismiss();

            }
        });
        
        // As in alert, the list view is disabled after show so the message row cannot be clicked.
        AlertDialog dlg = alert.show();
        dlg.getListView().setEnabled(false); 
    }    

    public static void confirm(final Context context, 
            String message, OnConfirmListener listener) {
        
        confirm(context, "", message, 0, listener);
    }
    
    static float x1,x2;
    static int MIN_DISTANCE = 150;
    static TextView textView;
    private static int sayingIndex;
    static boolean isClickCancel = false;
    
    /**
     * Builds the quit popup from R.layout.popup_quit. Its Yes button and a back-key cancel both
     * run the exit sequence. No just closes it, Support opens the app's store page, and the
     * ad-removal button opens WordManager's ad menu. context must be an Activity, because every
     * exit path casts it.
     */
    public static void alertBack(final Context context, final InterstitialAd interstitial) {
            
        ContextThemeWrapper themeContext;
        themeContext = new ContextThemeWrapper(context, android.R.style.Theme_Dialog);

        final Dialog dlg = new Dialog(themeContext);

        // Reset on each show; the No button sets it so the cancel listener can tell its own cancel
        // apart from a back-key cancel.
        isClickCancel = false;
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_quit, null);
        dlg.setContentView(layout);
        
        // The width is copied into fresh layout params and applied after show, so the window keeps
        // its other attributes and only stretches to full width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dlg.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        dlg.show();
        dlg.getWindow().setAttributes(lp);
        
        
          
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override   
            public void onCancel(DialogInterface dialog) {          
                dlg.dismiss();
                // Exit sequence: resets the "best_score_g0" preference to 0, finishes the activity
                // and starts the splash screen with CLEAR_TOP and the "Exit me" extra.
                if(!isClickCancel){
                    PrefUtils.saveIntPref(context, "best_score_g0", 0);
                    ((Activity) context).finish();
                    Intent splashScreen = new Intent(context, SplashWindowActivity.class);
                    splashScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    splashScreen.putExtra("Exit me", true);
                    ((Activity) context).startActivity(splashScreen);
                    ((Activity) context).finish();
                }
            }       
        }); 
        
        dlg.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                PrefUtils.saveIntPref(context, "best_score_g0", 0);
                ((Activity) context).finish();
                Intent splashScreen = new Intent(context, SplashWindowActivity.class);
                splashScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                splashScreen.putExtra("Exit me", true);
                ((Activity) context).startActivity(splashScreen);
                ((Activity) context).finish();
            }
        });

        // Sets isClickCancel so the cancel listener skips the exit sequence.
        dlg.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                dlg.cancel();
                isClickCancel = true;
            }
        });

        dlg.findViewById(R.id.btnSupport).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
                gotoAppPage((Activity) context);
            }
        });
        
        // The button is hidden when the ad-removal purchase flag is set. Otherwise it closes the
        // popup and shows the ad menu.
        View btnAdRemoval = dlg.findViewById(R.id.btnAdRemoval);
        if (WordManager.instance().adRemovalPurchased) {
            btnAdRemoval.setVisibility(View.GONE);
        } else {
            btnAdRemoval.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                    WordManager.instance().showAdMenu();
                }
            });
        }        
       
    }
    
    
    /**
     * Picks an index in [0, size) and displays it; with an empty list the index is 0 and
     * showSaying's get throws.
     */
    public static void random() {
        sayingIndex = (int)(Math.random() * sayings.size());
        showSaying();
    }
    
    /**
     * Adds a "- author -" line below the saying only when the author is non-empty. The static
     * textView must be set before any call.
     */
    public static void showSaying() {
        Saying saying = sayings.get(sayingIndex);
        if (saying.author.length() > 0) {
            textView.setText( saying.saying + "\r\n\r\n" + "- " + saying.author + " -");
        } else {
            textView.setText(saying.saying);
        }
    }   
    
    /**
     * Steps back with wrap-around: with 5 sayings, index 0 becomes -1 and then 4.
     */
    public static void onBack(View view) {
        sayingIndex--;
        if (sayingIndex < 0) {
            sayingIndex += sayings.size();
        }
        showSaying();
    }
    
    /**
     * Steps forward with wrap-around: with 5 sayings, index 4 becomes 5 and then 0.
     */
    public static void onFoward(View view) {
        sayingIndex++;
        if (sayingIndex >= sayings.size()) {
            sayingIndex -= sayings.size();
        }
        showSaying();
    }

    public static void onShuffle(View view) {
        random();
    }    
    
    /**
     * Filled by parseWiseSaying and read by the display and navigation methods through
     * sayingIndex.
     */
    private static ArrayList<Saying> sayings = new ArrayList<Saying>();

    /**
     * Appends, never clears, so each call adds every line again. Any exception while reading ends
     * parsing silently, keeping what was added so far. The reader is closed in finally.
     */
    public static void parseWiseSaying(Context context) {
        

        BufferedReader reader = null;

        try
        {
            reader =
                    new BufferedReader
                    (
                            new InputStreamReader(
                                    context.getAssets()
                                            .open("great_words.tsv"))
                          );

            String line;
            
            while ((line = reader.readLine()) != null) 
            {
                // String.split drops trailing empty tokens, so "author\t" yields one token and is
                // stored as a saying with no author.
                String[] tokens = line.split("\t");
                // Two columns are author then saying, in that order. Lines with three or more
                // columns are skipped.
                if (tokens.length == 2) {
                    String saying = tokens[1];
                    String author = tokens[0];
                    sayings.add(new Saying(saying, author));
                } else if (tokens.length == 1) {
                    String saying = tokens[0].trim();
                    if (saying.length() > 0) {
                        sayings.add(new Saying(saying, ""));
                    }                        
                }
            }
        }
        catch (Exception e) {
            
        }
        finally
        {
            if (reader != null)
            try
            {
                reader.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }    
    
    private static GestureDetector gestureDetector;
    /**
     * Turns flings that start inside textView into saying navigation. A mainly horizontal fling
     * steps to a neighbour, and a mainly vertical one jumps to a random saying. Distances are in
     * pixels and velocities in pixels per second.
     */
    static class SwipeGestureDetector 
        extends GestureDetector.SimpleOnGestureListener
    {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 200;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            try {
                if (isPointInsideView(e1.getX(), e1.getY(), textView)) {
                
                    float distX = Math.abs(e1.getX() - e2.getX());
                    float distY = Math.abs(e1.getY() - e2.getY());                
                    float dx = e1.getX() - e2.getX();
                    float dy = e1.getY() - e2.getY();
                    // The larger of the horizontal and vertical travel decides the axis, so a
                    // fling of 150 across and 40 down is horizontal.
                    if (distX > distY) { // right & left
                        
                        // A positive dx means the finger moved left. Over 120 px at more than 200
                        // px/s this steps back, and the mirror case steps forward, each with the
                        // same wrap-around as onBack and onFoward.
                        if (dx > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            sayingIndex--;
                            if (sayingIndex < 0 ) {
                                sayingIndex += sayings.size();
                            }
                            showSaying();                        

                        } else if (-dx > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                            
                            sayingIndex++;
                            if (sayingIndex >= sayings.size()) {
                                sayingIndex -= sayings.size();
                            }
                            showSaying();                        
                        }
                        
                    } else {
                        // Either direction counts, since only the absolute distance and speed are
                        // compared.
                        if (Math.abs(dy) > SWIPE_MIN_DISTANCE
                                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                            Utils.random();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("YourActivity", "Error on gestures");
            }
            // Returns false whether or not a swipe was handled, reporting the fling as not
            // consumed.
            return false;
        }    
              
    }
    
    /**
     * Compares the point with the view's on-screen rectangle from getLocationOnScreen. The strict
     * comparisons leave points exactly on the edge outside.
     */
    private static boolean isPointInsideView(float x, float y, View view){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        //point is inside view bounds
        if(( x > viewX && x < (viewX + view.getWidth())) &&
                ( y > viewY && y < (viewY + view.getHeight()))){
            return true;
        } else {
            return false;
        }
    }    
    
    
    static class Saying {
        public Saying(String saying, String author) {
            this.saying = saying;
            this.author = author;
        }
        public String saying;
        public String author;
    }
    
    /**
     * Plain OK/Cancel quit dialog: OK finishes the activity, Cancel only dismisses. context must
     * be an Activity.
     */
    public static void alertBackOld(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(ResTool.convert(R.string.app_name));
        alert.setMessage(ResTool.convert(R.string.turn_off) );
        alert.setCancelable(true);
        alert.setPositiveButton(ResTool.convert(R.string.ok), 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ((Activity) context).finish();
            }
        });

        alert.setNegativeButton(ResTool.convert(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

            }
        });

        
        alert.show();
    }    
    
    public interface OnPromptViewListener {
        void onPromptOk(View view);
        void onPromptCancel();
    }
    
    /**
     * Inflates layoutId as the dialog body and returns it right after showing, so the caller can
     * fill or read its fields. OK hands the same view to onPromptOk, and Cancel calls
     * onPromptCancel.
     */
    public static View promptView(Context context, 
            String title,
            int iconId,
            int layoutId,
            final OnPromptViewListener listener) {
        AlertDialog.Builder alertDialog;
        if(Build.VERSION.SDK_INT>=14) {
            alertDialog = new AlertDialog.Builder(context, 
                    android.app.AlertDialog.THEME_HOLO_LIGHT);
        } else {
            alertDialog = new AlertDialog.Builder(context);
        }
        
        alertDialog.setTitle(title);
        if (iconId != 0) {
            alertDialog.setIcon(iconId);
        }

        final View view = 
                LayoutInflater.
                from(context).
                inflate(layoutId, null);
        alertDialog.setView(view);

        
        alertDialog.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.onPromptOk(view);
            }
        });

        alertDialog.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
        
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                listener.onPromptCancel();
                
            }
        });        
        
        AlertDialog alert = alertDialog.create();
        alert.show();
        Window window = alert.getWindow();
        // Asks for the soft keyboard to be always shown with the dialog, so input fields are ready
        // to type in.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);        
        
        return view;

    }
    
    public interface OnPromptListener {
        void onPromptOk(String text);
        void onPromptCancel();
    }
    
    /**
     * Single-line text prompt. A null hint or defaultValue is simply not set. A back-key cancel
     * calls neither listener method.
     */
    public static void prompt(Context context, 
            String title,
            String defaultValue,
            String hint, int icon, 
            final OnPromptListener listener) {
        
        final EditText input = new EditText(context);
        if (hint != null) {
            input.setHint(hint);
        }
        
        if (defaultValue != null)
            input.setText(defaultValue);
        input.setLines(1);
        
        AlertDialog.Builder alertDialog;
        if(Build.VERSION.SDK_INT>=14) {
            alertDialog = new AlertDialog.Builder(context, 
                    android.app.AlertDialog.THEME_HOLO_LIGHT);
        } else {
            alertDialog = new AlertDialog.Builder(context);
        }
        
        alertDialog.setTitle(title);
        if (icon != 0) {
            alertDialog.setIcon(icon);
        }
        alertDialog.setView(input);

        
        alertDialog.setPositiveButton(ResTool.okString(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The entry is trimmed before it is reported, so "  word " arrives as "word".
                listener.onPromptOk(input.getText().toString().trim());
            }
        });

        alertDialog.setNegativeButton(ResTool.cancelString(), new DialogInterface.OnClickListener() {
        
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                listener.onPromptCancel();
                
            }
        });        
        
        
        
        AlertDialog alert = alertDialog.create();
        alert.show();
        Window window = alert.getWindow();
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);        
    }

    
    
    /**
     * Opens the app's store listing through an ACTION_VIEW intent; startActivity throws
     * ActivityNotFoundException if no installed app handles the market scheme.
     */
    public static void gotoAppPage(Activity context) {
        Uri uri = 
                Uri.parse("market://details?id=com.belvatix.wordBook");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }
    
    /**
     * Same as gotoAppPage, but opens a publisher search in the store.
     */
    public static void gotoMoreAppsPage(Activity context) {
        Uri uri = 
            Uri.parse("market://search?q=pub:belvatix");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }    
    
    /**
     * Returns "" when there is no clipboard service or no text. Otherwise the text is cut to its
     * first trimmed line and to WordManager.MAX_CLIPBOARD_WORD_LENGTH by fixClipboardWord.
     */
    public static String getClipboardText(Context ctx) {
        String clipboardWord = 
                "";
        
        ClipboardManager clipboard = 
                (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && clipboard.getText() != null) {
            clipboardWord = clipboard.getText().toString();
            clipboardWord = Utils.fixClipboardWord(clipboardWord, WordManager.MAX_CLIPBOARD_WORD_LENGTH);
        }
        return clipboardWord;
    }
    
    /**
     * Reads from the default shared preferences, the store the settings screens use.
     */
    public static boolean getSettingsFlag(Context context, String name, boolean defaultValue) {
        SharedPreferences pref = 
            PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(name, defaultValue);
    }    
    
    /**
     * Same output as thousandNumberString: US grouping, 1000 gives "1,000".
     */
    public static String formatNumber3Comma(int n) {
        NumberFormat nf = 
                NumberFormat.getNumberInstance(Locale.US);
        return nf.format(n);
    }  
    
    /**
     * Hides the keyboard for the window that holds the given field; flags 0 means no extra
     * conditions.
     */
    public static void hideKeyboard(Context ctx, EditText text) {
        
        InputMethodManager imm = 
                (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.hideSoftInputFromWindow(
                       text.getWindowToken(),
                       0);        
    }
	
    /**
     * Focus is requested first, because showSoftInput acts on the view currently taking input.
     */
    public static void showKeyboard(Context ctx, EditText editText) {
        editText.requestFocus();
        
        InputMethodManager imm = 
                (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);        
    }
    
    /**
     * Only a word with a missing or empty phonetic is changed. It takes the embedded dictionary's
     * phonetic for the same spelling, and only when that one is non-empty.
     */
    public static void replenishPhonetic(Word word) {
        if (word != null) {
            if (word.phonetic == null || word.phonetic.length() <= 0) {
                WordManager manager = 
                        WordManager.instance();
                Word wordWithPhonetic = 
                        manager.
                                getEmbedDictionary().
                                        getWordBySpell(word.spell);
                if (wordWithPhonetic != null &&
                        wordWithPhonetic.phonetic != null &&
                        wordWithPhonetic.phonetic.length() > 0) {
                    word.phonetic = wordWithPhonetic.phonetic;
                }
            }
        }
    }   
    
    /**
     * Looks the spelling up in the idiom dictionary first when it is the selected dictionary,
     * otherwise in the embedded one first, falling back to the other. Only empty meaning or
     * phonetic fields are filled. word.mean and word.phonetic must not be null. A null one throws
     * inside the try, the exception is swallowed, and the word keeps whatever was set before it.
     */
    public static void replenishWordWithDictionary(Word word) {
        if (word != null) {
            WordManager manager = 
                    WordManager.instance();
            if (manager != null) {
                try {
                    Word wordWithMeaning = null;
                    // with the idiom dictionary chosen, look in it first
                    if (manager.dictionary == WordManager.DIC_EMBED_IDIOM) {
                        wordWithMeaning = 
                                manager.getIdiomDictionary().
                                    getWordBySpell(word.spell);                  
                        if (wordWithMeaning == null) {
                            wordWithMeaning = 
                                    manager.getEmbedDictionary().
                                        getWordBySpell(word.spell);
                            
                        }
                    } else {
                        wordWithMeaning = 
                                manager.getEmbedDictionary().
                                    getWordBySpell(word.spell);
                        if (wordWithMeaning == null) {
                            wordWithMeaning = 
                                    manager.getIdiomDictionary().
                                    getWordBySpell(word.spell);
                        
                        }
                    }
                    
                    // A missing field in the found entry is stored as "" instead of null, so later
                    // length checks on it do not fail.
                    if (wordWithMeaning != null) {
                        if (word.mean.length() == 0)
                            word.mean =
                              (wordWithMeaning.mean != null? wordWithMeaning.mean : "");
                        
                        if (word.phonetic.length() == 0)
                            word.phonetic =
                              (wordWithMeaning.phonetic != null? wordWithMeaning.phonetic : "");
                        
                    }
                } catch (Exception ex) {
                    
                }
            }                 
        }
    }  

    public static void toast(Context ctx, String text) {
        Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Resolves dbPath inside the app's database directory. Returns File.delete's result, false
     * when nothing was deleted.
     */
    public static Boolean deleteDbFile(Context ctx, String dbPath) {
        File dbFile = ctx.getDatabasePath(dbPath);
        return dbFile.delete();    
    }
    
    
    public static void setResultOk(Activity ctx) {
        setResultOk(ctx, null);
    }
    
    /**
     * Always sets RESULT_OK. The "tag" extra is added only for a non-null tag, so the caller gets
     * an empty intent otherwise.
     */
    public static void setResultOk(Activity ctx, String tag) {
        Intent returnIntent = new Intent();
        if (tag != null) {
            returnIntent.putExtra("tag",tag);
        }
        ctx.setResult(Activity.RESULT_OK,returnIntent);    
    }
    
    /**
     * Maps each resource id to its string in the same order; an unknown id makes getString throw.
     */
    public static String[] resourceArrayToStringArray(Context ctx, int[] resIds) {
        String[] strs = new String[resIds.length];
        
        for (int i = 0; i < strs.length; i ++) {
            strs[i] = ctx.getResources().getString(resIds[i]);
        }
        
        return strs;
    }
    
    public static String resourceString(Context ctx, int resId) {
        return ctx.getResources().getString(resId);
    }
    
    /**
     * show wins; when hidden, gone picks GONE (frees layout space) over INVISIBLE (keeps it).
     */
    public static void showView(View view, boolean show, boolean gone) {
        view.setVisibility(show? View.VISIBLE : 
            (gone? View.GONE : View.INVISIBLE));
    }

    /**
     * Writes every element but the last with a trailing separator, then the last alone: {1,2,3}
     * with "," gives "1,2,3", and an empty array gives "".
     */
    public static String joinInts(int[] arr, String sep) {
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < arr.length - 1; i ++) {
            sb.append(arr[i]);
            sb.append(sep);
        }
        
        if (arr.length > 0) {
            sb.append(arr[arr.length - 1]);
        }
        
        return sb.toString();
    }
    
    /**
     * sep is a regular expression, so "." or "|" must be escaped. Each token must parse as an int:
     * "" splits into one empty token and Integer.valueOf throws NumberFormatException.
     */
    public static int[] splitInts(String str, String sep) {
        String[] strArr = str.split(sep);
        int[] arr = new int[strArr.length];
        for (int i = 0; i < strArr.length; i ++) {
            arr[i] = Integer.valueOf(strArr[i]);
        }
        return arr;
    }

    public void updateExternalFolder(Context ctx){
        // ACTION_MEDIA_MOUNTED is the system's own broadcast, so the folder is scanned instead.
        DataUtils.scanFile(ctx, Environment.getExternalStorageDirectory());
    }
    
    /**
     * Only when the default input method's id contains the checked name, the field gets the URI
     * text variation. This sets the raw input type without changing the field's key listener.
     */
    public static void forceSamsungImeEnglish(Context ctx, EditText tfKeyword) {
        if (Utils.getDefaultIme(ctx).contains("Samsung")) {
            tfKeyword.setRawInputType(InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
        }        
    }

    /**
     * commit writes synchronously, so a following getCopyFolderId sees the value.
     */
    public static void setCopyFolderId(Context ctx, int folderId) {
        SharedPreferences settings = 
                PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("copyFolderId", folderId);
        editor.commit();
    }
    
    /**
     * Returns 0 when no folder has been stored.
     */
    public static int getCopyFolderId(Context ctx) {
        SharedPreferences settings = 
                PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getInt("copyFolderId", 0);
    }    
    
    /**
     * Same scheme as setCopyFolderId under the "moveFolderId" key.
     */
    public static void setMoveFolderId(Context ctx, int folderId) {
        SharedPreferences settings = 
                PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("moveFolderId", folderId);
        editor.commit();
    }
    
    /**
     * Returns 0 when no folder has been stored.
     */
    public static int getMoveFolderId(Context ctx) {
        SharedPreferences settings = 
                PreferenceManager.getDefaultSharedPreferences(ctx);
        return settings.getInt("moveFolderId", 0);
    }    
    
    /**
     * Scales by the horizontal physical dpi over the 160-dpi baseline and rounds. With xdpi 320,
     * 10 dp gives 10 × 2 = 20 px.
     */
    public static int dpToPx(Context ctx, int dp) {
        DisplayMetrics displayMetrics = 
                ctx.getResources().getDisplayMetrics();
        
        int px = Math.round(dp * (displayMetrics.xdpi / 
                DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }    
    
    
}
