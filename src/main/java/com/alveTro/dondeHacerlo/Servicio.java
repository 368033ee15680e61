/*
 * Holds a service's display name and picture name as a public pair, set by the constructor.
 */
package com.alveTro.dondeHacerlo;

public class Servicio {
	public String name;
	public String pic;
	
	public Servicio(String iName, String iPic){
		name = iName;
		pic = iPic;
		
	}
}
