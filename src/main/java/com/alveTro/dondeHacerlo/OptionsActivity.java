/*
 * Settings screen that loads the stored pirate-mode flag into a checkbox and fills a gallery with
 * a TemplatesAdapter. On enviar it saves the typed security code, the checkbox state and the
 * selected gallery item id through CacheManager, then closes. Whenever an item is selected, the
 * gallery listener dims the views two positions either side and makes the selected one fully
 * opaque.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

public class OptionsActivity extends Activity {
	private AnimatedSizingGallery gallery;
	private Boolean pirateModeOn = false;
	private Boolean pirateMode = false;
	private CheckBox chkpirateMode;
	private EditText txtCodigo;
	
	
	public void onCreate(Bundle b) {
	super.onCreate(b);
	setContentView(R.layout.options_layout);
	// The preference is stored as a string; Boolean.parseBoolean yields false for null or anything
	// other than "true" (case ignored).
	this.pirateMode = Boolean.parseBoolean(CacheManager.loadStringPreference(CustomPreferences.PREF_PIRATE_MODE,getApplicationContext()));
	gallery = (AnimatedSizingGallery) findViewById(R.id.galleryView);
	chkpirateMode = (CheckBox) findViewById(R.id.checkBox1);
	txtCodigo = (EditText) findViewById(R.id.txtCode);
	// The checkbox is only changed when the flag is true; otherwise it keeps the state from the
	// layout.
	if (this.pirateMode) chkpirateMode.setChecked(true);
	loadGallery(); 
	}

private void loadGallery()
{
gallery.setAdapter(new TemplatesAdapter(getApplicationContext())); 
// Unselected items are drawn at 80% opacity.
gallery.setUnselectedAlpha(0.8f);
gallery.setHorizontalFadingEdgeEnabled(true);
gallery.setFadingEdgeLength(20);
gallery.setSpacing(10);
gallery.setOnItemSelectedListener(new GallerySelectListener());
}

private class GallerySelectListener implements AdapterView.OnItemSelectedListener
{
private Animation grow = AnimationUtils.loadAnimation(OptionsActivity.this,
R.anim.grow);
private int last = 0;
public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
// Atenúa las vistas vecinas a la seleccionada

try {
	// Neighbours are found by treating positions as view ids; findViewById returns null when no
	// child has that id, and the null checks skip those cases, including negative positions.
	int anterior = position-1;
	
	ImageView last1 = ((ImageView)parent.findViewById(anterior));
	 if (last1 != null) {
	   // ImageView.setAlpha(int) takes 0–255, so 100 is about 39% opaque, while 255 below is fully
	   // opaque.
	   last1.setAlpha(100);
	 }

		int vecino = position-2;
		
	 ImageView last2 = ((ImageView)parent.findViewById(vecino));
	 if (last2 != null) {
		 last2.setAlpha(100); }
	
		vecino = position+1;
		
	 ImageView last3 = ((ImageView)parent.findViewById(vecino));
   if (last3 != null) {
  last3.setAlpha(100);
   }
   vecino = position+2;
	 ImageView last4 = ((ImageView)parent.findViewById(vecino));
  if (last4 != null) {
 last4.setAlpha(100);
  }
	 // Set the new view selected!
	 ImageView span = ((ImageView) v);
	 span.setAlpha(255);
	 
} catch (Exception e) {
	Log.e("cat","Error ocurred. Error is " + e.getMessage());
}

last = position;
}

public void onNothingSelected(AdapterView<?> v) {
}

}

private void quitarTeclado(View v) {
InputMethodManager teclado = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
// A flags value of 0 hides the keyboard without extra conditions.
teclado.hideSoftInputFromWindow(v.getWindowToken(), 0);
}

public void enviar(View v) {
	CacheManager.savePreference(CustomPreferences.PREF_SECURITY_CODE, txtCodigo.getText().toString(), getApplicationContext());
	CacheManager.savePreference(CustomPreferences.PREF_PIRATE_MODE, chkpirateMode.isChecked(), getApplicationContext());
	// getSelectedItemId returns the adapter's id for the selected item, or
	// AdapterView.INVALID_ROW_ID when nothing is selected.
	CacheManager.savelongPreference(CustomPreferences.PREF_TEMPLATE_ID, gallery.getSelectedItemId(),getApplicationContext());
	
	// The preferences are already saved here, so a failure while hiding the keyboard is ignored
	// and finish() still runs.
	try {
		// Oculta el teclado.
		quitarTeclado(v);
	 }
	 catch (Exception e) {
	 }
	 this.finish();
}

}
