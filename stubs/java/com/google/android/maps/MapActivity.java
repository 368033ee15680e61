/* Stand-in for Google's old Maps add-on (a renderer, not rebuilt here): an Activity that hosts a MapView. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
