/* Stand-in for Google's old Maps add-on: a pin's point, title and snippet. */
package com.google.android.maps;

/**
 * Lacks the add-on's getPoint, getTitle and getSnippet.
 */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}
}
