/*
 * Stores one cached text payload and its timestamp in a private SharedPreferences file named by
 * the caller. Each setter commits synchronously, and setAll writes both keys in one commit so they
 * change together. The getters return 0 and an empty string when nothing is stored yet.
 */
package com.evraren.player.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceOnline {
	private SharedPreferences sp;  
	
	public SharedPreferenceOnline(Context context, String file){
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}
	
	public Long getTime(){
		return (sp.getLong("time", 0));
	}
	
	public String getData(){
		return (sp.getString("data", ""));
	}
	
	/**
	 * A null times throws NullPointerException when it is unboxed for putLong.
	 */
	public void setTime(Long times){
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("time", times);
		editor.commit();
	}
	
	public void setData(String data){
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("data", data);
		editor.commit();
	}
	
	public void setAll(Long times, String data){
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("time", times);
		editor.putString("data", data);
		editor.commit();
	}

}
