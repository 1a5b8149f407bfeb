/*
 * Resolves resource ids to strings through one static Context and can wrap them in templates.
 * setContext must run before any other method, because each one passes the stored context to
 * Utils. In the template methods, every "%%" in the template is replaced. For example, template
 * "Open %%" with resource text "File" gives "Open File".
 */
package com.belvatix.wordBook;

import android.content.Context;

public class ResTool {
	private static Context context;

	public static void setContext(Context context) {
		ResTool.context = context;
	}

	public static String[] convert(int[] resArray) {
		return Utils.resourceArrayToStringArray(context, resArray);
	}

	public static String okString() {
		return Utils.resourceString(context, R.string.ok);
	}

	public static String cancelString() {
		return Utils.resourceString(context, R.string.cancel);
	}

	public static String[] convert(int[] resArray, String template) {
		String[] strs = new String[resArray.length];
		for (int i = 0; i < strs.length; i++) {
			String s = Utils.resourceString(context, resArray[i]);
			strs[i] = template.replace("%%", s);
		}
		return strs;
	}

	public static String[] convertImportMenuItems(int[] resArray, String template) {
		String[] strs = new String[resArray.length];
		for (int i = 0; i < strs.length; i++) {
			String s = Utils.resourceString(context, resArray[i]);
			// Entries 3 and 4 are used as is, without the template
			if (i == 3 || i == 4)
				strs[i] = s;
			else
				strs[i] = template.replace("%%", s);
		}
		return strs;
	}

	public static String convert(int res, String template) {
		String s = Utils.resourceString(context, res);
		return template.replace("%%", s);
	}

	/**
	 * No resource lookup is done here, so this works even before setContext has been called.
	 */
	public static String templateString(String key, String template) {
		return template.replace("%%", key);
	}

	public static String convert(int res) {
		return Utils.resourceString(context, res);
	}

	public static String[] resourceArrayToStringArray(int[] resArray) {
		return Utils.resourceArrayToStringArray(context, resArray);
	}

	public static String resourceString(int res) {
		return Utils.resourceString(context, res);
	}
}
