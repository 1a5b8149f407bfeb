/*
 * Provides a log tag and a log method whose body is empty.
 */
package com.belvatix.wordBook;

public class LogUtil
{
    public final static String TAG = "wordbook";
    
    public static void log(String msg)
    {
    }
}
