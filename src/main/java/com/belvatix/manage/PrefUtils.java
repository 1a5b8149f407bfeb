/*
 * Reads and writes single values in one private SharedPreferences file named by PREF, so every key
 * constant below shares that one store. Each save method opens an editor, puts one value and
 * commits it before returning. Each load method returns a fixed default when the key is missing.
 * Callers pass the key constants as the key argument.
 */
package com.belvatix.manage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefUtils {

     public static final String PREF="studybank_app_pref";

    public static final String ANIMAL_CHECK_SET="ANIMAL_CHECK_SET";

    public static final String FLAG_CHECK_SET="FLAG_CHECK_SET";

    public static final String CARD_CHECK_SET="CARD_CHECK_SET2";

    public static final  String IS_FIRST_RUN="IS_FIRST_RUN";

    public static final String SOUND_SETTING="SOUND_SETTING";

    public static final String RANDOM_SETTING="RANDOM_SETTING";

    public static final String SPEED_SETTING="SPEED_SETTING";

    public static final String LOCALE_SETTING="LOCALE_SETTING";

    public static void saveBooleanPref(Context context, String key, boolean  value){
        SharedPreferences pref=context.getSharedPreferences(PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit= pref.edit();
        edit.putBoolean(key,value);
        // commit() writes on the calling thread and returns whether the write succeeded; that
        // result is dropped here.
        edit.commit();

    }
    public static void saveIntPref(Context context, String key, int value){
         SharedPreferences pref=         context.getSharedPreferences(PREF,Context.MODE_PRIVATE);
         SharedPreferences.Editor edit= pref.edit();
         edit.putInt(key,value);
         edit.commit();
    }

    public static void saveStringPref(Context context,String key, String value){
        SharedPreferences pref=context.getSharedPreferences(PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit= pref.edit();
        edit.putString(key,value);
        edit.commit();
    }

    public static void  saveStringSetPref(Context context,String key, Set<String> value)
    {
        SharedPreferences pref=context.getSharedPreferences(PREF,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit= pref.edit();
        edit.putStringSet(key,value);
        edit.commit();
    }

    public static boolean loadFirstPref(Context context,String key){

        SharedPreferences pref=context.getSharedPreferences(PREF,Context.MODE_PRIVATE);
        // Defaults to true, so a key never saved, such as IS_FIRST_RUN on a first run, reads true
        // until saveBooleanPref stores false.
        return pref.getBoolean(key,true);
    }

    public static boolean  loadBooleanPref(Context context,String key){
        SharedPreferences pref=context.getSharedPreferences(PREF,Context.MODE_PRIVATE);
        return pref.getBoolean(key,false);
    }

    public static int loadIntPref(Context context,String key){
        SharedPreferences pref=context.getSharedPreferences(PREF,Context.MODE_PRIVATE);
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return pref.getInt(key,0);
    }

    public static String loadStringPref(Context context,String key){
        SharedPreferences pref=context.getSharedPreferences(PREF,Context.MODE_PRIVATE);
        // Returns null, not an empty string, when the key was never saved.
        return pref.getString(key,null);
    }

    public static Set<String> loadStringSetPref(Context context,String key)
    {
        SharedPreferences pref=context.getSharedPreferences(PREF,Context.MODE_PRIVATE);
        // Returns null when absent; per the SharedPreferences contract the returned set must not
        // be modified, so copy it before changing it.
        return pref.getStringSet(key,null);
    }
}
