/*
 * Declares an empty class whose only member is a no-argument constructor.
 */
package com.alveTro.dondeHacerlo;

public class GPSHelper {

	public GPSHelper(){
	}
}
