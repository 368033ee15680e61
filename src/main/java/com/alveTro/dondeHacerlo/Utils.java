package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;

public class Utils {

	/** Pixels for dp on this screen's density. */
	public static int convertDpToPixel(int dp, Context context) {
		// Rounded, not truncated. For example, 3dp at density 1.5 is 4.5 and becomes 5px, and 10dp
		// becomes 15px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Logs the request as a URL with its query. */
	public static void showURL(HttpPost httppost, List<NameValuePair> nameValuePairs) {
		// For logging only. The POST's pairs are shown as a query string, although they are sent
		// in the body.
		Log.i("cat", httppost.getURI() + "?" + URLEncodedUtils.format(nameValuePairs, "UTF-8"));
	}
}
