/*
 * Holds a card's name and picture name. The no-argument constructor fills in the fixed values
 * "temptest" and "tarj_visa".
 */
package com.alveTro.dondeHacerlo;

public class Tarjeta {

	public String name;
	public String pic;
	
	public Tarjeta(String iName, String iPic){
		name = iName;
		pic = iPic;
		
	}
	
	public Tarjeta(){
		name = "temptest";
		pic = "tarj_visa";
		
	}
}
