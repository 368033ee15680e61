/*
 * Builds a search screen where the user picks a province and a locality from database-backed
 * dialogs, may tick private parking and may type a hotel name with autocomplete, then launches
 * MainActivity with those choices as Intent extras. The province and locality strings start as
 * "Todas" and are shared between the dialog handlers and the two search triggers. Choosing a
 * province reloads the locality list, so the locality dialog offers entries only after a province
 * has been picked. The Search button and the keyboard search action put the same set of extras on
 * the Intent.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdvancedSearchActivity extends Activity {
	
	private Context _context;	
	/**
	 * Holds "Todas", the first entry of each dialog list, until the user picks a locality, and is
	 * reset to "Todas" on every province change.
	 */
	private String selectedLocalidad = "Todas";
	private String selectedProv = "Todas";	
	private boolean flagOnlyPremium;
	/**
	 * Mirrors the parking checkbox through its change listener and is sent as the
	 * hasPrivateParking extra.
	 */
	private boolean hasPrivateParking;	
	private String selectedName;			    //Not currently used
	private DataBaseHelper dbHelper;
	private List<String> hotelNames;
	private String[] hotelNamesArray;	
	private List<String> listProvs;
	/**
	 * Starts empty, so the locality dialog shows nothing until a province pick fills it with
	 * "Todas" prepended.
	 */
	private List<String> listLocs;
	private Button btnProv;
	private Button btnLoc;
	private Button btnBuscar;
	private EditText editName;	
	private CheckBox chkPremium;              //Not currently used
	private CheckBox chkPrivateParking;	
	private String country;
	
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.advanced_search_layout);
	      flagOnlyPremium = false;
	      hasPrivateParking = false;
	      listProvs = new ArrayList<String>();
	      listLocs = new ArrayList<String>();	      
	      // Built with the cached application context from getCurContext rather than the activity
	      // itself.
	      dbHelper = new DataBaseHelper(getCurContext());
	      // Must run before the next line, because formatControls assigns editName; attaching the
	      // listener first would throw a NullPointerException.
	      formatControls(); 	      
	      editName.setOnEditorActionListener(actionListenerBuscar); 
	      // loadStringPreference returns "" when the key is missing, which the following check
	      // replaces with the default "Argentina".
	      country = CacheManager.loadStringPreference(CustomPreferences.PREF_COUNTRY, getApplicationContext());
	      if (country.equals("")) {
	          country = "Argentina";
	      }		 
	      // Runs only after country is settled, because the hotel names offered are fetched for
	      // that country.
	      initAutoComplete();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    /**
     * Fills the name field's suggestions with every hotel name the database returns for the
     * current country; the same view is also held as editName.
     */
    private void initAutoComplete(){   	
    	AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.editName);
    	hotelNames = dbHelper.getHotelesName(country);
    	hotelNamesArray = hotelNames.toArray(new String[hotelNames.size()]);
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,hotelNamesArray);
    	textView.setAdapter(adapter);   	
    }
          
	/**
	 * Looks up the views and wires every listener; onCreate relies on it having set editName
	 * before that field is used.
	 */
	private void formatControls() {
		
		btnProv = (Button) findViewById(R.id.btnProv);
		btnLoc = (Button) findViewById(R.id.btnLocalidad);
		btnBuscar = (Button) findViewById(R.id.btnBuscar);
		editName = (EditText) findViewById(R.id.editName);
		chkPrivateParking = (CheckBox) findViewById(R.id.chkPrivateParking);		
		
		btnProv.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				showProvinciasList();				
			}
		});
		
		btnLoc.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				showLocalidadesList();				
			}
		});		
				
		chkPrivateParking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Keeps hasPrivateParking equal to the checkbox state, e.g. ticking it makes the
				// next search send hasPrivateParking=true.
				if (isChecked) {
					chkPrivateParking.setChecked(true);
					hasPrivateParking = true;
				} else {
					chkPrivateParking.setChecked(false);
					hasPrivateParking = false;
				}				
			}
		});
		
		btnBuscar.setOnClickListener(new View.OnClickListener() {		
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent (getCurContext(), MainActivity.class);
				i.putExtra("selectedLocalidad", selectedLocalidad);
				i.putExtra("selectedProv", selectedProv);
				i.putExtra("flagOnlyPremium", flagOnlyPremium);
				i.putExtra("hasPrivateParking", hasPrivateParking);
				
				// Text equal to the por_nombre string counts as no name, so an empty selectedName
				// is sent; any other text, even blank, is sent as typed.
				if (editName.getText().toString().equals(getString(R.string.por_nombre)))
					i.putExtra("selectedName", "");
				else
					i.putExtra("selectedName", editName.getText().toString());
				
				startActivity(i);
			}			
		});
			
	}
        
    /**
     * Reloads provinces from the database on every open and puts "Todas" at index 0, so dialog
     * positions map straight to listProvs indexes.
     */
    private void showProvinciasList() {
    	   	
    	listProvs = dbHelper.getProvincias(country);
    	listProvs.add(0,"Todas");
    	
		// Copied into a CharSequence array because AlertDialog.Builder.setItems takes an array,
		// not a List.
		CharSequence[] provs = new CharSequence[(listProvs.size())];
		int i = 0;
		for (String p: listProvs) {
			provs[i] = p;
			i++;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Por provincia");
		builder.setItems(provs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				//The 'pos' argument contains the index position of the selected item	
				selectedProv = listProvs.get(pos).trim();
				// A new province makes the earlier locality stale, so the locality resets to
				// "Todas" and its list is reloaded for the chosen province with "Todas" at index
				// 0.
				selectedLocalidad = "Todas";
				listLocs = dbHelper.getLocalidadByProvincia(selectedProv);
				listLocs.add(0,"Todas");					
				btnProv.setText( listProvs.get(pos).trim() );
				btnLoc.setText("Todas");					
			}
		});
		builder.show();
    }
    
   private void showLocalidadesList() {
    	   
	    // Does nothing until listLocs has entries; after any province pick it holds at least
	    // "Todas".
	    if (listLocs != null && listLocs.size() > 0){
	    	
		    CharSequence[] locs = new CharSequence[(listLocs.size())];
			int i = 0;
			for (String p: listLocs) {
				locs[i] = p;
				i++;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Por localidad");
			builder.setItems(locs, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int pos) {
					//Contains index position of the selected item					
					selectedLocalidad = listLocs.get(pos).trim();
			        selectedProv = selectedProv.trim();			        
			        // The button label shows the trimmed choice, the same value later sent as
			        // selectedLocalidad.
			        btnLoc.setText(selectedLocalidad);
			    }
			});
			builder.show();
	   }
   }
    
	/**
	 * Lazily caches the application context on the first call and returns that same instance
	 * afterwards; unlike the activity, it lives as long as the app.
	 */
	private Context getCurContext() {
	    if (_context == null) {
	    	_context = getApplicationContext();
	    }
	    return _context;
	}
		
	/**
	 * Acts only on the keyboard's search action, building the same extras as the Search button;
	 * returning false leaves the action unconsumed so default handling still runs.
	 */
	TextView.OnEditorActionListener actionListenerBuscar = new TextView.OnEditorActionListener() {			
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				Intent i = new Intent (getCurContext(), MainActivity.class);
				i.putExtra("selectedLocalidad", selectedLocalidad);
				i.putExtra("selectedProv", selectedProv);
				i.putExtra("flagOnlyPremium", flagOnlyPremium);
				i.putExtra("hasPrivateParking", hasPrivateParking);
				
				if (editName.getText().toString().equals(getString(R.string.por_nombre)))
					i.putExtra("selectedName", "");
				else
					i.putExtra("selectedName", editName.getText().toString());
				
				startActivity(i);
			};
			return false;
		};		
	};	
	
	private void Search() {		
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		i.putExtra("selectedProv", selectedProv);
		i.putExtra("selectedLocalidad", selectedLocalidad);
		if (selectedName.equals(getString(R.string.por_nombre)))
			selectedName = "";
		
		i.putExtra("selectedName", selectedName);
		startActivity(i);
	}

}
