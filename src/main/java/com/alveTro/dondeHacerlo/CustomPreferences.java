package com.alveTro.dondeHacerlo;

/**
 * Preference keys and constants used across the application.
 */
public class CustomPreferences
{
	/** Base URL of the server */
	public static final String SERVER_DOMAIN = "http://www.appserver.example";
	/** The security code preference key */
	public static final String PREF_SECURITY_CODE = "pref_sec_code";
	/** The favorite ids preference used to store the ids of hotels favs */
	public static final String PREF_FAVORITE_IDS = "pref_favorite_ids";
	/** The like ids preference used to store the ids of hotels liked */
	public static final String PREF_LIKE_IDS = "pref_like_ids";
	/** Country preference key */
	public static final String PREF_COUNTRY = "pref_country";
	/** Pref template id preference */
	public static final String PREF_TEMPLATE_ID = "pref_template_id";
	/** Flag preference key */
	public static final String PREF_FLAG = "pref_flag";
	
	/**
	 * Key for the camouflage mode preference.
	 */
	public static final String PREF_PIRATE_MODE = "pref_camouflage_mode";

	//Niveles y distancias maximas en km
	public static final int MAX_LEVEL_2 = 5;
	/**
	 * Level limits. MAX_LEVEL_2 is 5 and MAX_LEVEL_3 is 3, so the higher level has the smaller
	 * limit.
	 */
	public static final int MAX_LEVEL_3 = 3;
	/**
	 * Maximum distances in km for levels one to three. Each level allows roughly half the previous
	 * one: 1.5, 0.8, 0.4.
	 */
	public static final float MAX_KM_LEVEL_1 = 1.5f;
	public static final float MAX_KM_LEVEL_2 = 0.8f;
	public static final float MAX_KM_LEVEL_3 = 0.4f;
}
