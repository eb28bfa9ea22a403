/*
 * Reads and writes single values in one private SharedPreferences file named share. The file is
 * reached through the application context, so any Context passed in maps to the same store. Each
 * write opens an editor, applies one change and commits it synchronously before returning.
 */
package com.ralrevel.price.util;

import android.content.Context;
import android.content.SharedPreferences;

import javax.annotation.Nullable;

public class SharedUtil {
    private static final String SHARED_PATH = "share";
    public static SharedPreferences getDefaultSharedPreferences(Context context){
        // Going through getApplicationContext keeps the store independent of which activity or
        // service calls in.
        return context.getApplicationContext().getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
    }
    public static void putInt(Context context, String key, int value){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key,value);
        // commit writes to disk before returning, so the value is stored once this method ends.
        editor.commit();
    }
    public static int getInt(Context context, String key){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        // Returns 0 when the key is absent, so a stored 0 and a missing key look the same.
        return sp.getInt(key,0);
    }
    public static void putString(Context context, String key, String value){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,value);
        editor.commit();
    }
    /**
     * Removes every key in the share file, not just one caller's entries.
     */
    public static void clear(Context context){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
    public static void remove(Context context,String key){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }
    @Nullable
    public static String getString( Context context,String key){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        // Returns null when the key is absent.
        return sp.getString(key,null);
    }

    public static void putBoolean( Context context,String key,boolean value){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key,value);
        editor.commit();
    }

    /**
     * frist is the fallback returned when the key is absent.
     */
    public static boolean getBoolean( Context context,String key,boolean frist){
        SharedPreferences sp = getDefaultSharedPreferences(context);
        return sp.getBoolean(key,frist);
    }
}
