/*
 * Static wrapper around a private SharedPreferences file named "record". init must run, after
 * Utils.context is set, before any read or write.
 */
package com.velveza.base;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
	private static SharedPreferences prefs;
	public static int readInt(String key,final int defaultValue){
	    // Returns defaultValue when the key is absent.
	    return prefs.getInt(key, defaultValue);
	}
	public static void init(){
		prefs=Utils.context.getSharedPreferences("record",Context.MODE_PRIVATE);
	}
	public static void writeBoolean(String key,boolean boolVal){
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean(key,boolVal);
		// commit writes synchronously, so this call blocks until the value is stored.
		editor.commit();		
	}
	/**
	 * Read a boolean value and assume true
	 */
	public static boolean readBoolean(String key){
	    return prefs.getBoolean(key, true);
	}
	public static void writeInt(String key,int intVal){
		SharedPreferences.Editor editor=prefs.edit();
		editor.putInt(key,intVal);
		editor.commit();
	}
}
