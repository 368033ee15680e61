/*
 * Holds a country name and a drawable resource name, and looks up and caches the resource ids for
 * its flag and its small flag (the name with "_ch" appended); -1 marks an id not yet looked up.
 */
package com.alveTro.dondeHacerlo;

import android.content.Context;

public class Pais {
	public String nombre;
	public String strBandera;
	private int bandera = -1;
	private int banderach = -1;
	
	public Pais(String name, String strb) {
		nombre = name;
		strBandera = strb;
	}
	
	public int getDrawableId(Context c) {
		if (bandera == -1) {
		try {
		// getIdentifier returns 0 rather than throwing when nothing matches, so 0 is cached and
		// the lookup is not repeated.
		int id = c.getResources().getIdentifier(strBandera, "drawable", "com.alveTro.dondeHacerlo");
		this.bandera = id;
		return id;
		 } catch(Exception e) {
			 e.printStackTrace();
	 } 
		 return -1;
		
		 } else return bandera;
	}
	
	public int getBanderaChicaDrawableId(Context c) {
		if (banderach == -1) {
		try {
		// For example, a strBandera of "es" looks up the drawable named "es_ch".
		int id = c.getResources().getIdentifier(this.strBandera + "_ch", "drawable", "com.alveTro.dondeHacerlo");
		this.banderach = id;
		return id;
		 } catch(Exception e) {
		 e.printStackTrace();
		 } 
		 return -1;
		} else return banderach;
		 }

}
