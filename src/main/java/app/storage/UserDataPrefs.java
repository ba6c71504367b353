/*
 * Wraps the private SharedPreferences file named user_data in static getters and setters that
 * catch any Exception. When one is caught it is logged to CrashReporter; getters then return their
 * default and setters drop the write. Setters commit with apply, which updates the in-memory
 * values at once and writes to disk in the background.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.CrashReporter;

public abstract class UserDataPrefs {

	/**
	 * Removes every key in user_data, not just keys written through these methods.
	 */
	public static void clearPreferences(Context context) {
		try {
			context.getSharedPreferences("user_data",Context.MODE_PRIVATE)
			.edit().clear().apply();
		} catch (Exception e) {
			CrashReporter.recordException(UserDataPrefs.class.getSimpleName(), e);
		}
	}

	/**
	 * Returns false when the key is missing. If the key holds another type, the ClassCastException
	 * is caught and false is returned as well.
	 */
	public static boolean getBoolean2(Context context, String user_data) {
		try {
			return context.getSharedPreferences("user_data",Context.MODE_PRIVATE)
			.getBoolean(user_data, false);
		} catch (Exception e) {
			CrashReporter.recordException(UserDataPrefs.class.getSimpleName(), e);
			return false;
		}
	}

	/**
	 * Delegates with a default of 0, so a stored 0 and a missing key look alike.
	 */
	public static int getInt2(Context context, String user_data) {
		return getIntWithDefault(context,user_data,0);
	}

	/**
	 * Returns i when the key is missing or holds a non-int value, for example a key stored with
	 * putLong.
	 */
	public static int getIntWithDefault(Context context, String user_data, int i) {
		try {
			return context.getSharedPreferences("user_data",Context.MODE_PRIVATE)
			.getInt(user_data, i);
		} catch (Exception e) {
			CrashReporter.recordException(UserDataPrefs.class.getSimpleName(), e);
			return i;
		}
	}

	public static long getLong2(Context context,String user_data) {
		try {
			return context.getSharedPreferences("user_data",Context.MODE_PRIVATE)
			.getLong(user_data, 0);
		} catch (Exception e) {
			CrashReporter.recordException(UserDataPrefs.class.getSimpleName(), e);
			return 0;
		}
	}

	/**
	 * Returns null when the key is missing, so callers must handle null.
	 */
	public static String getString2(Context context,String user_data) {
		try {
			return context.getSharedPreferences("user_data",Context.MODE_PRIVATE)
			.getString(user_data,null);
		} catch (Exception e) {
			CrashReporter.recordException(UserDataPrefs.class.getSimpleName(), e);
			return null;
		}
	}

	/**
	 * Each setter opens its own editor and applies one key, so two separate calls make two
	 * separate writes.
	 */
	public static void putBoolean(Context context, String user_data, boolean value) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("user_data",Context.MODE_PRIVATE)
			.edit();
			editor.putBoolean(user_data, value);
			editor.apply();
		} catch (Exception e) {
			CrashReporter.recordException(UserDataPrefs.class.getSimpleName(), e);
		}
	}

	public static void putInt(Context context, String user_data, int value) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("user_data",Context.MODE_PRIVATE)
			.edit();
			editor.putInt(user_data, value);
			editor.apply();
		} catch (Exception e) {
			CrashReporter.recordException(UserDataPrefs.class.getSimpleName(), e);
		}
	}

	public static void putLong(Context context, String user_data,long value) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("user_data",Context.MODE_PRIVATE)
			.edit();
			editor.putLong(user_data, value);
			editor.apply();
		} catch (Exception e) {
			CrashReporter.recordException(UserDataPrefs.class.getSimpleName(), e);
		}
	}

	public static void putString(Context context, String key,String value) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences("user_data",Context.MODE_PRIVATE)
			.edit();
			editor.putString(key, value);
			editor.apply();
		} catch (Exception e) {
			CrashReporter.recordException(UserDataPrefs.class.getSimpleName(), e);
		}
	}
}
