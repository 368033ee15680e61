package com.alveTro.dondeHacerlo;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class HTTPHelper {

	/**
	 * The entity's content as a String, or "" when it can't be read.
	 */
	public static String _getResponseBody(HttpEntity entity) {
		try {
			return EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
