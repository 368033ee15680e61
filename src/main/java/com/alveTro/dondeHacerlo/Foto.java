/*
 * Holds one photo's small and large image URLs. The two bitmaps start null until something sets
 * them.
 */
package com.alveTro.dondeHacerlo;

import android.graphics.Bitmap;

public class Foto {
	public String smallPic;
	public String bigPic;
	public Bitmap smallBmp;
	public Bitmap bigBmp;
	
	public Foto(String smallPic, String bigPic){
		this.smallPic = smallPic;
		this.bigPic = bigPic;
	}
}
