/*
 * Wraps the app's default SharedPreferences with typed save and load helpers, each save committing
 * at once, and keeps favorite and liked hotel ids as comma-separated strings in single string
 * preferences. Loaders return "" or 0 when a key is absent. The id helpers build on
 * loadStringPreference and savePreference, so every list change is a read, a string edit and a
 * write back.
 */
package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class CacheManager {	

		/**
		 * Returns 0 for any text Integer.parseInt rejects, including null, "" and "12a", logging a
		 * warning instead of throwing; a caller can't tell a stored 0 from bad input.
		 */
		public static int parseInt(String number)
	    {
	        // log error if not parsable
	        int i=0;
	        
	        try {
	            i = Integer.parseInt(number);
	        } catch (NumberFormatException nfe) {
	            Log.w("cat", "Warning - incorrect format for int");	           
	        }
	        
	        return i;
	    }
		
		/**
		 * Boolean.valueOf gives true only for "true" in any letter case and false for everything
		 * else, null included, e.g. "yes" yields false.
		 */
		public static Boolean parseBoolean(String val)
	    {
	        // log error if not parsable
	        Boolean b = false;
	        
	        try {
	        	b = Boolean.valueOf(val);
	        } catch (NumberFormatException nfe) {
	        	Log.w("cat", "Warning - incorrect format for boolean");	           
	        }
	        
	        return b;
	    }
		
	public static void cleanProfileData(Context c) {
	}
	
	public static void clearCachedData(Context c){
	}
	
	public static void savePreference(String key, String val, Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		Log.i("cat", ("Saved preference: " + key + " - Value is: " + val));
		editor.putString(key, val);
		// commit writes to storage synchronously on the calling thread before returning.
		editor.commit();		
	}

	public static void savePreference(String key, Boolean val, Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		Log.i("cat", ("Saved preference: " + key + " - Value is: " + val));
		// Stored as the string "true" or "false", so it is read back with loadStringPreference and
		// converted with parseBoolean; getBoolean on this key would throw ClassCastException.
		editor.putString(key, val.toString());
		editor.commit();		
	}
	
	
	/**
	 * Stores a real long, readable with loadlongPreference.
	 */
	public static void savelongPreference(String key, long val, Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		Log.i("cat", ("Saved preference: "+key+" - Value is: "+val));
		editor.putLong(key, val);
		editor.commit();		
	}
	
	public static void saveintPreference(String key, int val, Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		Log.i("cat", ("Saved preference: " + key + " - Value is: " + val));
		editor.putInt(key, val);
		editor.commit();		
	}
	
	public static void savePreference(String key, long val, Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor editor = prefs.edit();
		Log.i("cat", ("Saved preference: " + key + " - Value is: " + val));
		editor.putLong(key, val);
		editor.commit();		
	}
	
	public static String loadStringPreference(String key, Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		// "" is returned when the key is absent.
		String val = prefs.getString(key, "");			
		return val;		
	}
	
	public static int loadIntPreference(String key, Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		int val = prefs.getInt(key, 0);			
		return val;		
	}
	
	public static long loadlongPreference(String key, Context c){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		long val = 0;
		// getLong throws ClassCastException when the key holds another type, such as a string
		// saved by savePreference; the catch turns that case into 0.
		try {
			val = prefs.getLong(key, 0);
		} catch (Exception e) {			
		}
		return val;		
	}
	
	public static void saveProfileData(String id, String fname, String lname, String email, String sessionKey, String gender, String pendingRels, String userImg, Context c){
	}
	
	/**
	 * Appends to the stored list, e.g. "3,7" plus 12 becomes "3,7,12"; an id already present is
	 * appended again.
	 */
	public static void addAndSaveFavoriteId(int id, Context c){
		String favoriteIds = loadStringPreference(CustomPreferences.PREF_FAVORITE_IDS, c);			
		if (favoriteIds.equals("")) {
			favoriteIds = String.valueOf(id);
		} else {
			favoriteIds = favoriteIds + "," + String.valueOf(id);
		}
		
		savePreference(CustomPreferences.PREF_FAVORITE_IDS, favoriteIds, c);		
	}
	
	public static void removeAndSaveFavoriteId(int id, Context c){
		String favoriteIds = loadStringPreference(CustomPreferences.PREF_FAVORITE_IDS, c);					
		String newString;		
			
		// With several ids the regex removes the id only as a whole comma-delimited element: from
		// "13,3" removing 3 matches ",3$" and leaves "13"; from "3,14,7" removing 14 matches ",14"
		// before a comma and leaves "3,7".
		if (favoriteIds.contains(",")) {
			//Last, first or middle value; a middle value keeps the following comma
			newString = favoriteIds.replaceAll("," + id + "$|^" + id + ",|," + id + "(?=,)", "");
		} else {
			// A lone stored id, e.g. "7" with 7 removed, becomes "".
			newString = favoriteIds.replaceAll(String.valueOf(id), "");
		}		
		savePreference(CustomPreferences.PREF_FAVORITE_IDS, newString, c);
	}
	
	public static String[] loadFavoriteIds(Context c){
		String favoriteIds = loadStringPreference(CustomPreferences.PREF_FAVORITE_IDS, c);	
		// An empty preference splits into a one-element array holding "", not an empty array.
		String[] favoriteIdArray = favoriteIds.split(",");   
	    return favoriteIdArray;
	}
	
	public static boolean idAlreadyLiked(Context c, int hotelId){
		String likeIds = loadStringPreference(CustomPreferences.PREF_LIKE_IDS, c);
		
	    Boolean exists = (likeIds.matches("(.*," + hotelId + "$.*)|(.*^" + hotelId + ",.*)|(.*," + hotelId + ",.*)|(.*^" + hotelId + "$.*)"));
	    Log.i("cat", "***********Exists is: " + exists);
	    
        return exists;        
	}
	
	public static void addLikeId(int id, Context c){
		String likeIds = loadStringPreference(CustomPreferences.PREF_LIKE_IDS, c);			
		if (likeIds == "") {
			likeIds = String.valueOf(id);
		} else {
			likeIds = likeIds + "," + String.valueOf(id);
		}
		
		savePreference(CustomPreferences.PREF_LIKE_IDS, likeIds, c);		
	}
	
	/**
	 * Returns the raw comma-separated string rather than a split array; the boolean only selects
	 * this overload and is not read.
	 */
	public static String loadFavoriteIds(Context c, boolean f){
		String favoriteIds = "";
				
		favoriteIds = loadStringPreference(CustomPreferences.PREF_FAVORITE_IDS, c);
		
		return favoriteIds;
	}
	    
}
