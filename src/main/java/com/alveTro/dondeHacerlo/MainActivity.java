/*
 * Builds and shows a hotel list from a local database, sorted by distance from the device's
 * location when one is known, and, while a network connection is up, merges in premium entries
 * fetched by HTTP POST and parsed by XMLHelper. onResume resets the list and calls init to wire
 * views and location updates, then takes one of three paths: no search extras gives the nearby
 * list on a worker thread, search extras give a parameter query, and offline with no extras loads
 * all hotels in an AsyncTask. Premium fetches run inside getPremium, which first waits for any
 * country detection thread; the fetch then posts renderHotels to the main thread, which merges the
 * premiums into hoteles and calls formatList to rebuild the adapter. Background threads write the
 * shared fields hoteles, premiumHotels, currentLoc and selectedCountry, and the UI thread reads
 * them. A side menu, a favorites mode, a country picker and a camouflage overlay unlocked by a
 * security code complete the screen.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.deaux.fan.FanView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Serves as its own LocationListener, so fixes from both providers arrive in onLocationChanged. It
 * also listens for selections in the custom side menu.
 */
public class MainActivity extends Activity implements LocationListener,
		CustomMenu.OnMenuItemSelectedListener {

	/**
	 * Created in onCreate on the main thread, so anything posted through it runs on the UI thread.
	 * Background fetches use it to reach views.
	 */
	private Handler mHandler;
	/**
	 * The rows on screen. Loaders replace this reference instead of editing the list. The click
	 * handler in formatList indexes this field directly, so it must still hold the list the
	 * adapter was built on.
	 */
	private List<Hotel> hoteles;
	/**
	 * Result of the last premium fetch. It starts empty, so renderHotels can still run after a
	 * failed request.
	 */
	private List<Hotel> premiumHotels = new ArrayList<Hotel>();
	/**
	 * Lets processOnLocationNearHotels build the location list only once. onResume clears it, and
	 * so does leaving favorites mode.
	 */
	private Boolean alreadyRenderedList = false;
	private ListView listHotel;
	private List<String> listProvs = new ArrayList<String>();
	private List<String> listLocs = new ArrayList<String>();
	private Location currentLoc;
	private LocationManager locationManager;
	private Button btnProv;
	private Button btnLoc;
	/**
	 * Both defaults are overwritten in onCreate by intent extras, which can be null. isNullOrEmpty
	 * treats null, "", "Todas" and "Nombre" alike as no filter.
	 */
	private String selectedLocalidad = "Todas";
	private String selectedProv = "Todas";
	private Dialog dialog;
	private DataBaseHelper dbHelper;
	private ImageView connStat;
	private Button btnList;
	private Button btnMap;
	private ImageView ivCustomAd;
	private CustomAd customAd;
	/**
	 * Set only by isOnline() in onCreate, to true when wifi or mobile data is connected. It is not
	 * refreshed on resume.
	 */
	private Boolean isOnline = false;
	/**
	 * processOnLocationNearHotels builds the list only while numberOfFixes is below
	 * maxNumberOfFixes.
	 */
	private int numberOfFixes = 0;
	private int maxNumberOfFixes = 7;
	View loadingPanel;
	/**
	 * Written by filterPremiumsByCriteria and then narrowed by separateExcluded to the premiums
	 * that are not excluded. renderHotels prepends what is left.
	 */
	private List<Hotel> filteredPremiumHotels = new ArrayList<Hotel>();
	/**
	 * Once true, onLocationChanged stops starting the nearby-hotels worker, so a parameter search
	 * is not replaced by the nearby list.
	 */
	private Boolean isAdvancedSearch = false;
	private ImageView imgBanderaChica;
	private List<Pais> paises;
	/**
	 * Loaded from preferences in onCreate. An empty string means no country has been chosen, which
	 * triggers detection online or the picker offline. Several methods call equals on it, so it is
	 * expected to be non-null.
	 */
	public String selectedCountry;
    /**
     * Makes the "fetching hotels" toast on mobile data appear once per activity instance.
     */
    private Boolean notShownMessageYet = true; 
    private Boolean refreshDB;
    
    /**
     * These three are reloaded from preferences by initPirateScreen on every resume.
     */
    private Boolean pirateMode = false;
    private String securityCode = "";
    private long templateId = 0;
    private LinearLayout fakeLayout;
    private EditText txtSecurityCode;
    private ImageView ivFakeScreen;
    private WebView mWebView;
    private FanView fan;						// Used to load animated side thing
    private View relIcoMenu;					// used as a hotspot for pressing the icon to show menu just like a menu button press
	/**
	 * Cached application context, filled lazily by getCurContext.
	 */
	private Context _context;
    /**
     * Preference file and key that validateLastVersion uses to remember the last version code it
     * saw.
     */
    private static final String PRIVATE_PREF = "myapp";
    private static final String VERSION_KEY = "version_number";
	
	/**
	 * Mobile network state. It is refreshed by isOnline() and at the start of asyncProcessHotels,
	 * and processOnLocationNearHotels reads it to choose its fallback.
	 */
	private NetworkInfo mMobile;
    
	/**
	 * Id of the hotel under the last long press. onCreateContextMenu sets it and
	 * onContextItemSelected reads it.
	 */
	private int longClickedHotelID = 0;
	private CustomMenu mMenu;
	private Dialog dialogWhatsNew;
	/**
	 * Decides the label of menu item 4 and whether the context item adds or removes a favorite.
	 */
	private boolean onlyFavorites;
	private ImageView imgLoading;
	private DataBaseHelper myDbHelper;
	private String selectedName;
	private int contLevel2 = 0;
	private int contLevel3 = 0;
	private List<Integer> level2Excedentes = new ArrayList<Integer>();
	private List<Integer> level3Excedentes = new ArrayList<Integer>();
    /**
     * When set, renderHotels shows only premium level 1 entries instead of merging premiums into
     * the database list.
     */
    private boolean flagOnlyPremium = false;
    private boolean hasPrivateParking = false;
    /**
     * startProcessHotels checks hotelsWorker so only one nearby computation runs at a time.
     * getPremium joins countryDetection before it requests premiums.
     */
    private Thread hotelsWorker, countryDetection;
	
	/**
	 * Sets up everything that does not depend on the main layout's views. View lookups, location
	 * updates and list loading happen in onResume through init, because onResume runs after
	 * onCreate and again after every pause.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);

	    
		// FanView inflates both the main layout and the menu layout. Every later findViewById for
		// list, buttons and flag relies on this call having happened.
		fan = (FanView) this.findViewById(R.id.fan_view);
        fan.setViews(R.layout.main_layout, R.layout.menu_content_layout);		
		
		mHandler = new Handler();
		hoteles = new ArrayList<Hotel>();
		imgLoading = ((ImageView) findViewById(R.id.loadingImg));
        
		// A first helper. createDbIfNotExistent replaces it with one built on the activity
		// context.
		myDbHelper = new DataBaseHelper(getCurContext());
        // refreshDB is set to true just before the test, so the "guia" database is deleted on
        // every onCreate. The next call then creates it again.
        refreshDB = true;
        if(refreshDB)
        {
        	deleteDatabase("guia");
        }
        
    	// Must come after the deletion above and before anything queries the database.
    	createDbIfNotExistent();
    	
    	validateLastVersion();

    	// An empty result leads onResume to detect the country online or to show the picker
    	// offline.
    	selectedCountry = CacheManager.loadStringPreference(CustomPreferences.PREF_COUNTRY, getApplicationContext());
		mMenu = new CustomMenu(this, this, getLayoutInflater());
        mMenu.setHideOnSelect(true);


        // The return value is ignored. The call is made for its side effects: it sets the isOnline
        // field, mMobile and locationManager.
        this.isOnline();

        // String extras that are missing come back null, which isNullOrEmpty counts as no filter.
        // Together with the two boolean extras they decide in onResume between the nearby list and
        // a parameter search.
        selectedProv = this.getIntent().getStringExtra("selectedProv");
        selectedLocalidad = this.getIntent().getStringExtra("selectedLocalidad");
        selectedName = this.getIntent().getStringExtra("selectedName");
        flagOnlyPremium = this.getIntent().getBooleanExtra("flagOnlyPremium", false);
        hasPrivateParking = this.getIntent().getBooleanExtra("hasPrivateParking", false);
        
   }

	/**
	 * Both unclick and click toggle the side fan, the same as a menu key press.
	 */
	public void unclick(View v)
	{
		fan.showMenu();
	}
	
	public void click(View v)
	{
		fan.showMenu();
	}
	

	/**
	 * Shows the what's-new dialog once per version update. It compares the installed versionCode
	 * with the one stored in PRIVATE_PREF and then stores the newer one. Example: stored 0 on a
	 * first install and versionCode 5 shows the dialog and saves 5; with 5 saved, later starts
	 * show nothing. If the package lookup throws, the current version stays 0 and nothing is
	 * shown.
	 */
	private void validateLastVersion() {
		SharedPreferences sharedPref = this.getSharedPreferences(
			      PRIVATE_PREF, Context.MODE_PRIVATE);		
		int currentVersionNumber = 0;
		int savedVersionNumber = sharedPref.getInt(VERSION_KEY, 0);  
		try {
		    PackageInfo pi = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		    currentVersionNumber = pi.versionCode;
		} catch (Exception e) {}
	    if (currentVersionNumber > savedVersionNumber) {
	        showWhatsNew();
	        SharedPreferences.Editor editor = sharedPref.edit();
	        editor.putInt(VERSION_KEY, currentVersionNumber);
	        editor.commit();
	    }
	}
	
	/**
	 * Reads the camouflage settings and shows or hides the overlay layout. Boolean.parseBoolean
	 * gives false for anything other than "true" in any letter case, including null, so the
	 * overlay appears only when the preference holds that word.
	 */
	private void initPirateScreen()
	{
		this.pirateMode = Boolean.parseBoolean(CacheManager.loadStringPreference(CustomPreferences.PREF_PIRATE_MODE,getApplicationContext()));
		this.securityCode = CacheManager.loadStringPreference(CustomPreferences.PREF_SECURITY_CODE,getApplicationContext());
		this.templateId = CacheManager.loadlongPreference(CustomPreferences.PREF_TEMPLATE_ID,getApplicationContext());
		this.fakeLayout = ((LinearLayout) findViewById(R.id.fakeLayout));
		this.txtSecurityCode = ((EditText) findViewById(R.id.txtCode));
		this.ivFakeScreen = (ImageView) findViewById(R.id.ivFakeScreen);
		
		if(!this.pirateMode)
		{
			this.fakeLayout.setVisibility(View.GONE);
		}
		else
		{
			// templateId 0 to 3 selects one of four cover images. Any other value leaves the image
			// view with whatever the layout set. A tap on the image closes the activity.
			switch((int)this.templateId)
			{
				case 0: 
					this.ivFakeScreen.setImageResource(R.drawable.camuflage_futbol);
					break;
				case 1:
					this.ivFakeScreen.setImageResource(R.drawable.camuflage_tenis);
					break;				
				case 2:
					this.ivFakeScreen.setImageResource(R.drawable.camuflage_pilates);
					break;				
				case 3: 
					this.ivFakeScreen.setImageResource(R.drawable.camuflage_cocina);
					break;				
			}
			this.ivFakeScreen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MainActivity.this.finish();
				}
			});
		}
	}	
	
	/**
	 * A matching code hides the overlay for this instance only. The preference is untouched, so
	 * the next onResume calls initPirateScreen again and the overlay returns. Any other text,
	 * including an empty field, closes the activity.
	 */
	public void sendCode(View v)
	{
		if(this.txtSecurityCode.getText().toString().equals(this.securityCode))
		{
			this.fakeLayout.setVisibility(View.GONE);
			this.pirateMode = false;
		}
		else
		{
			finish();
		}
	}
	
	/**
	 * Rebuilds the screen on every return to the foreground. Fresh state, view wiring and location
	 * updates come first, then a load path chosen from connectivity and the search extras, then
	 * the menu and the overlay.
	 */
	public void onResume() {
		super.onResume();
		
		
		// A new empty list and a cleared flag let processOnLocationNearHotels build the list again
		// for this resume.
		this.hoteles = new ArrayList<Hotel>();
		this.alreadyRenderedList = false;
		
		init();
		onlyFavorites = false;
		

		// Checks whether the comma-separated list of allowed location providers includes
		// "network". If not, a dialog that cannot be cancelled sends the user to the location
		// settings screen.
		if (!android.provider.Settings.Secure.getString(this.getContentResolver(),
                android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED).contains("network"))
		{
			AlertDialog ad = new AlertDialog.Builder(MainActivity.this).create();  
			ad.setCancelable(false);
			ad.setMessage("Para obtener la ubicacion del hotel mas cercano debe tener activada la opción correspondiente.\n\nActívela yendo a Configurar -> Ubicación y seguridad -> Usar redes inalámbricas");
			ad.setButton("OK", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss();     
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}  
			});  
			ad.show(); 		
		}
			
		// Looked up again because the view belongs to the layout inflated by the fan.
		imgLoading = ((ImageView) findViewById(R.id.loadingImg));

		if (imgLoading != null) {
			imgLoading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate   ));
		}

		if (isOnline) {
			// if shared preferences doesnt exist for country, detect it
			if(this.selectedCountry.equals(""))
			{
				// detection connects, so it runs on its own thread; getPremium waits for it
				this.countryDetection = new Thread(this.DetectCountry);
				this.countryDetection.start();
			}

			// Only when all five search inputs are empty does the nearby path run. Any locality,
			// province, name, parking or premium-only filter turns this into a parameter search.
			if (isNullOrEmpty(selectedLocalidad) && isNullOrEmpty(selectedProv) && isNullOrEmpty(selectedName) && !this.hasPrivateParking && !this.flagOnlyPremium) {
				startProcessHotels();
			} else {
				this.isAdvancedSearch = true;
				this.getHotelesByParams(selectedLocalidad, selectedProv, selectedName, this.hasPrivateParking, this.flagOnlyPremium);
			}

			// Shows the connected icon; the status callbacks below keep it in step with isOnline.
			this.connStat.setBackgroundResource(R.drawable.conexion_act);
		} else {
			
			if(this.selectedCountry.equals(""))
			{
				// Offline there is no detection, so the user picks a country in the grid dialog.
				showBanderaGallery();
			}
			if (isNullOrEmpty(selectedLocalidad) && isNullOrEmpty(selectedProv) && isNullOrEmpty(selectedName) && !this.hasPrivateParking && !this.flagOnlyPremium) {
				// Offline full load: getAllHotelsAsync reads every hotel off the main thread and
				// then posts formatList.
				new getAllHotelsAsync().execute();
			} else {
				this.isAdvancedSearch = true;
				this.getHotelesByParams(selectedLocalidad, selectedProv, selectedName, this.hasPrivateParking, this.flagOnlyPremium);

    			// Offline, getPremium fetches nothing and renderHotels is never posted, so the
    			// parameter results have to be rendered here.
    			mHandler.post(new Runnable(){
    				public void run() {
    					formatList();
    				}
    			});			
			}			
			
			this.connStat.setBackgroundResource(R.drawable.conexion_inact);
		}

		// The menu icon area behaves like the menu key: it toggles the fan and fills the menu into
		// the fan's menu view.
		this.relIcoMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fan.showMenu();		// Show the fan when is not visible or hide it when it is
				mMenu.loadMenuItems(fan.getMenuView());				// Fill result list for this fan
			}
		});
		
		// The fan starts closed on every resume.
		this.fan.forceMenuClose();
		
		// Runs last, so the overlay reflects the current preferences. loadCustomMenu then rebuilds
		// the items with onlyFavorites back to false.
		this.initPirateScreen();
		this.loadCustomMenu();
	} 
	
	public void moveToHome(View v)
	{
		
	}
    
	/**
	 * Location updates stop while the activity is not visible. init registers them again on the
	 * next resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMenu.hide();
		locationManager.removeUpdates(this);
	}

	/**
	 * Closes the helper opened in createDbIfNotExistent.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myDbHelper.close();
	}

	/**
	 * Reads wifi and mobile state, stores mMobile and locationManager, and sets the isOnline
	 * field. The return value always matches the field.
	 */
	private Boolean isOnline() {
		
	    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		
		this.isOnline = mWifi.isConnected() || mMobile.isConnected();
		
		Log.i("cat", "wifi: "+mWifi.isConnected()+" - GPS: "+locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) + " Data Network: "+mMobile.isConnected());
		
		if (!mWifi.isConnected() && !mMobile.isConnected()) {
			return false;
		} else {
			return true;
		}	

	}

	/**
	 * Looks up the views of the main layout and registers for location updates. It then seeds
	 * currentLoc from the last known GPS fix, or, failing that and only on wifi, from the last
	 * network fix. It also sets the header flag and starts the ad web view.
	 */
	private void init() {
		this.dbHelper = new DataBaseHelper(getApplicationContext());
		this.listHotel = (ListView) findViewById(R.id.listHotel);
		this.btnProv = (Button) findViewById(R.id.btnProv);
		this.btnLoc = (Button) findViewById(R.id.btnLocalidad);
		this.connStat = (ImageView) findViewById(R.id.ivEstado);
		this.imgBanderaChica = (ImageView) findViewById(R.id.imgBandera);
		this.relIcoMenu = findViewById(R.id.relIcoMenu);

		this.locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// A 100 ms minimum interval and 0 m minimum distance let nearly every fix reach
		// onLocationChanged. startProcessHotels then ignores the fixes that arrive while a worker
		// is still running.
		this.locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 100, 0, this);
		this.locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 100, 0, this);

		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			this.currentLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} 

		
		// The country list must exist before getPais is called below.
		populateCountryList();
		try
		{
			// getPais returns null for an empty or unknown country. The resulting exception is
			// swallowed and the flag keeps its layout image.
			imgBanderaChica.setImageResource(getPais(selectedCountry).getBanderaChicaDrawableId(getApplicationContext()));
		}catch(Exception e){}
		
		if (currentLoc != null) {
			Log.i("cat", "+loc got info from GPS provider");
		} else {
			Log.i("cat", "-loc was null for GPS provider");
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// The network provider's last fix is only read while on wifi.
			if(mWifi.isConnected())
			{
				currentLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			
			if(currentLoc != null)
			{
				Log.i("cat", "+loc got info from network provider! Processing onLocation");				
			}
			
			Log.i("cat", "-loc was null for network  provider too ¬¬");
		}

		mWebView = (WebView)findViewById(R.id.webView);
		CustomAd.initAd(mWebView, getApplicationContext());
		
	}



	/**
	 * Shows a single "no records" row. A blank Hotel is added so the adapter has one item, and
	 * getView inflates the no_registros layout whatever the item is.
	 */
	private void mostrar_noregistro() {
		Hotel h = new Hotel();
		hoteles.add(h);
		ArrayAdapter<Hotel> adapter = new ArrayAdapter<Hotel>(
				getApplicationContext(), R.layout.hotel_list_item, hoteles) {
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(
								android.content.Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.no_registros, null);
				return convertView;
			}
		};
		listHotel.setAdapter(adapter);
	}
	
	/**
	 * The country names here must match the strings saveCountry accepts and the values stored as
	 * selectedCountry.
	 */
	private void populateCountryList() {
		paises = new ArrayList<Pais>();
		paises.add(new Pais("Argentina","bandera_argentina"));
        paises.add(new Pais("Venezuela","bandera_venezuela"));
        paises.add(new Pais("Mexico","bandera_mexico"));
	}
	
	/**
	 * Exact, case-sensitive match by name. It returns null when no country matches, including for
	 * an empty string.
	 */
	private Pais getPais(String pais)
    {
    	for(Pais p:paises)
    	{
    		if(p.nombre.equals(pais))
    		{
    			return p;
    		}
    	}
    	return null;
    }	
	/**
	 * selectedCountry must name one of the listed countries, otherwise getPais returns null here.
	 */
	public Integer getFlagDrawable() {
		return getPais(selectedCountry).getBanderaChicaDrawableId(getApplicationContext());
	}

	/**
	 * Posted to mHandler after every premium fetch, so it runs on the main thread. It merges
	 * premiumHotels into hoteles and redraws the list.
	 */
	private Runnable renderHotels = new Runnable(){
		public void run() {		
            // In premium-only mode getHotelesByParams does not query the database, so hoteles is
            // still the empty list from onResume and ends up holding only the level 1 entries.
            if (flagOnlyPremium)
            {
            	List<Hotel> platinumHotels = new ArrayList<Hotel>();
            	for(Hotel h : premiumHotels)
            	{
            		if(h.premiumLevel == 1)
            			platinumHotels.add(h);
            	}
            	hoteles.addAll(0, platinumHotels);
            }
            else
            {
        		// Example: hoteles ids [4, 7, 9] with premiums 7 (level 2, not excluded) and 9
        		// (level 3, excluded). Entry 9 gets level 3 where it stands, 7 is removed and then
        		// prepended, giving [7, 4, 9].
        		filteredPremiumHotels = filterPremiumsByCriteria(premiumHotels);
        		List<Hotel> excludedHotels;

        		// separateExcluded also rewrites the filteredPremiumHotels field to the entries
        		// that are not excluded. The removal and prepend below use that subset, not the
        		// list assigned just above.
        		excludedHotels = separateExcluded(filteredPremiumHotels);
        		setPremiumValues(excludedHotels);
        		if(MainActivity.this.hasPrivateParking)
        		{
        			// With the parking filter, every premium's level, not only the excluded ones,
        			// is copied onto the matching database rows.
        			setPremiumValues(MainActivity.this.premiumHotels);
        		}
        		hoteles = removeDuplicated(hoteles, filteredPremiumHotels);
        		hoteles.addAll(0, filteredPremiumHotels);         	
            }
			formatList();
		}
	};
	
	/**
	 * Offline only, it inflates the loading panel from its stub. ViewStub.inflate replaces the
	 * stub in the layout, so a later run finds no stub and the exception is swallowed.
	 */
	private Runnable inflateLoadingPanel = new Runnable(){
		public void run() {		
			try
			{
				if(!isOnline)	// Si no esta online tampoco hay premiums, dejar tal como est
				{
					loadingPanel = ((ViewStub) findViewById(R.id.stub_import))
						    .inflate();
				}
			}
			catch(Exception e){}
		}
	};
	
	
	/**
	 * Does its work at call time, on the caller's thread, and returns null; it is not a Runnable
	 * to be run later. Callers must therefore invoke it on the UI thread, as
	 * processOnLocationNearHotels does inside runOnUiThread.
	 */
	private Runnable runnableHideImage(){
		imgLoading.setVisibility(View.GONE);
		// The image gets alpha 0 as well as GONE.
		imgLoading.setAlpha(0);
		Log.i("cat","Reached hiding image runnable...loading animation should be invisible now!");
		
		if(loadingPanel != null)
		{
			Log.i("cat","LoadingPanel is different than null so we make it invisible");
			loadingPanel.setVisibility(View.GONE);
			((TextView)loadingPanel.findViewById(R.id.txtLoadingMSG)).setText("");
			loadingPanel.postInvalidate();
			listHotel.postInvalidate();
		}
		else
		{
			Log.i("cat","mmmnope, loadingPanel was null...");
		}
		return null;
	}
	
	/**
	 * Rebuilds the list adapter from the current hoteles and must run on the UI thread. A
	 * non-empty list gets rows with distance, premium badge and click-through to the detail
	 * screen. An empty list stops the spinner and shows the single placeholder row.
	 */
	public void formatList() {
		if (hoteles.size() > 0) {
			
			imgLoading.setAnimation(null);
			imgLoading.setVisibility(View.INVISIBLE);

			ArrayAdapter<Hotel> adapter = new ArrayAdapter<Hotel>(
					getApplicationContext(), R.layout.hotel_list_item, hoteles) {
				public View getView(int position, View convertView,
						ViewGroup parent) {
					LayoutInflater inflater = (LayoutInflater) getApplicationContext()
							.getSystemService(
									android.content.Context.LAYOUT_INFLATER_SERVICE);
					Hotel curHot = getItem(position);
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.hotel_list_item,
								null);
					}

					TextView txtName = ((TextView) convertView
							.findViewById(R.id.txtName));
					TextView txtDist = ((TextView) convertView
							.findViewById(R.id.txtDist));
					TextView txtAddress = ((TextView) convertView
							.findViewById(R.id.txtAdd));
					TextView txtLocalidad = ((TextView) convertView
							.findViewById(R.id.txtLocalidad));

					txtName.setText(curHot.nombre);
					// Distance is in km. Example: 2.3456 shows "2.35km", 0.4567 becomes 456.7 and
					// shows "456.7m", and 0, which getDistance returns when no location is known,
					// shows nothing.
					String df;
					if (curHot.distance > 0.999)
						 df = new DecimalFormat("#.##").format(curHot.distance)
								+ "km";
					else if (curHot.distance > 0) 
						 df = new DecimalFormat("#.#").format(curHot.distance * 1000)
								+ "m";
					else
						df = "";

					ImageView ivPrem = ((ImageView) convertView
							.findViewById(R.id.ivPremium));

					// Any positive level marks the hotel premium. Levels 1, 2 and 3 pick the
					// platinum, gold and silver badge; another positive level shows the badge view
					// with whatever background it already had.
					if(curHot.premiumLevel > 0)
					{
						curHot.isPremium = true;
					}
					
					if (curHot.isPremium) {
						switch (curHot.premiumLevel) {
						case 1:
							ivPrem.setBackgroundResource(R.drawable.icono_vip_pla_g);
							break;
						case 2:
							ivPrem.setBackgroundResource(R.drawable.icono_vip_gold);
							break;
						case 3:
							ivPrem.setBackgroundResource(R.drawable.icono_vip_silver);
							break;
						}
						ivPrem.setVisibility(View.VISIBLE);
					} 
					else
						ivPrem.setVisibility(View.GONE);


					// The locality line is filled only when the country is Argentina.
					if(selectedCountry.equals("Argentina"))
					{
						txtLocalidad.setText(curHot.localidad);
					} 

					txtDist.setText(df);
					txtAddress.setText(curHot.direccion);
					
					// The first row that gets drawn hides the loading spinner.
					if(imgLoading != null && imgLoading.getVisibility() == View.VISIBLE)
					{
						mHandler.post(runnableHideImage());
					}
					 
					return convertView;
				}
			};
			
			this.listHotel.setAdapter(adapter);	
			
	        this.listHotel
	        	.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int position,
							long arg3) {
	
						// Every field the detail screen needs travels as an extra. The position
						// indexes the hoteles field, which must still be the adapter's list.
						Intent i = new Intent(
								getApplicationContext(),
								HotelDetailActivity.class);
	
						i.putExtra("hotelLat",
								hoteles.get(position).latitud);
						i.putExtra("hotelLongit",
								hoteles.get(position).longitud);
						i.putExtra("hotelName",
								hoteles.get(position).nombre);
						i.putExtra("hotelAddress",
								hoteles.get(position).direccion);
						i.putExtra("hotelDistance",
								hoteles.get(position).distance);
						i.putExtra("hotelLoc",
								hoteles.get(position).localidad);
						i.putExtra("hotelId",
								hoteles.get(position).id);
						i.putExtra("isPremium",
								hoteles.get(position).isPremium);
						i.putExtra("hotelCantFui",
								hoteles.get(position).cantLiked);
						// A hotel with an empty country is set to Argentina, and the change is
						// written back into the hotel object before it is sent.
						if(hoteles.get(position).pais.equals(""))
						{
							hoteles.get(position).pais = "Argentina";
						}
						i.putExtra("pais",
								hoteles.get(position).pais);
						i.putExtra("isOnline", isOnline);
						// The current coordinates are added only when a fix exists.
						if (currentLoc != null) {
							i.putExtra("currentLat",
									currentLoc.getLatitude());
							i.putExtra("currentLongit",
									currentLoc.getLongitude());
						}
						MainActivity.this.startActivity(i);
					}
				});			
	        registerForContextMenu(this.listHotel);  
				
		} else {
			
			imgLoading.setAnimation(null);
			imgLoading.setVisibility(View.INVISIBLE);
			mostrar_noregistro();
		}
	}
	
    /**
     * ArrayAdapter returns the position as the item id, so info.id works as a position here. The
     * menu holds one item with id 0, labelled by whether favorites mode is on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
    	
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        longClickedHotelID = ((Hotel) listHotel.getItemAtPosition((int) info.id)).id;
        
        menu.setHeaderTitle("Menú contextual");
        String[] menuItems;
        String contextFirstItem;
        if(this.onlyFavorites)
        {
        	contextFirstItem = "Remover de favoritos";
        }
        else
        {
        	contextFirstItem = "Agregar a favoritos";	
        }
        
        menuItems = new String[]{contextFirstItem};    
        
        for (int i = 0; i<menuItems.length; i++) {
          menu.add(Menu.NONE, i, i, menuItems[i]);
        }
    }	

    /**
     * Item 0 removes the hotel from the favorites and reloads that view when favorites mode is on;
     * otherwise it adds the hotel to the favorites. Every item returns true, so the event is
     * always consumed.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case 0: 
	        	
	        	if(this.onlyFavorites)
	        	{
	        		CacheManager.removeAndSaveFavoriteId(longClickedHotelID,getApplicationContext());
	        		this.setFavoritesAdapter();
	        	}
	        	else
	        	{
		            CacheManager.addAndSaveFavoriteId(longClickedHotelID,getApplicationContext());
	        	}
	            break;
			default:
				break;
        }
        return true;
    }    
    
    private void showListScreen()
    {
    	Intent i = new Intent(MainActivity.this.getCurContext(), MainActivity.class);
		startActivity(i);
    }

    /**
     * Caches the application context on first use and returns it afterwards.
     */
    private Context getCurContext() {
		if(_context == null)
		{
			_context = getApplicationContext();
		}
		return _context;
	}	    
    
    /**
     * Loads the hotels whose ids are stored as favorites, adds distances and renders them. Unlike
     * the other loaders it does not sort them.
     */
    private void setFavoritesAdapter() {
    	this.hoteles = this.dbHelper.getHotelesById(CacheManager.loadFavoriteIds(getApplicationContext()));
    	this.hoteles = putDistances(this.currentLoc, this.hoteles);
    	formatList();
	}

	/**
	 * Exactly one of the four branches applies, because their conditions cover every combination
	 * of locality and province being set or not. Example: locality "Todas" with a province chosen
	 * takes only the second branch and keeps premiums whose province matches. The parameter
	 * shadows the premiumHotels field.
	 */
	private List<Hotel> filterPremiumsByCriteria(List<Hotel> premiumHotels) {

		this.filteredPremiumHotels = new ArrayList<Hotel>();
		if (isNullOrEmpty(selectedLocalidad) && isNullOrEmpty(selectedProv)) {

			for (Hotel hotel : premiumHotels) {
				this.filteredPremiumHotels.add(hotel);
			}
		}

		if (isNullOrEmpty(selectedLocalidad) && !isNullOrEmpty(selectedProv)) {
			for (Hotel hotel : premiumHotels) {
				if (hotel.provincia.equals(selectedProv))
					this.filteredPremiumHotels.add(hotel);
			}
		}

		if (!isNullOrEmpty(selectedLocalidad) && isNullOrEmpty(selectedProv)) {
			for (Hotel hotel : premiumHotels) {
				if (hotel.localidad.equals(selectedLocalidad))
					this.filteredPremiumHotels.add(hotel);
			}
		}

		if (!isNullOrEmpty(selectedLocalidad) && !isNullOrEmpty(selectedProv)) {
			for (Hotel hotel : premiumHotels) {
				if (hotel.localidad.equals(selectedLocalidad)
						&& hotel.provincia.equals(selectedProv))
					this.filteredPremiumHotels.add(hotel);
			}
		}
		return this.filteredPremiumHotels;
	}

	/**
	 * Returns true for null, "" and the two sentinel values "Todas" and "Nombre", which the rest
	 * of the class uses to mean that no filter is set.
	 */
	private Boolean isNullOrEmpty(String s) {
		return s == null || s.equals("") || s.equals("Todas") || s.equals("Nombre") ? true
				: false;
	}

	/**
	 * A fix replaces currentLoc only while online; offline the location seeded in init stays.
	 * Outside a parameter search each fix asks for a rebuild, and startProcessHotels ignores it
	 * while one is still running.
	 */
	public void onLocationChanged(Location location) {
		if(isOnline)
		{
			this.currentLoc = location;
		}
		if (!this.isAdvancedSearch)
		{
			startProcessHotels();
		} 

	}

	/**
	 * Provider changes only refresh the connection icon from the isOnline field; they do not test
	 * the network again.
	 */
	public void onProviderDisabled(String provider) {
		Log.i("cat",
				"guia - Provider " + provider + " disabled");
		if (isOnline) {
			connStat.setBackgroundResource(R.drawable.conexion_act);
		} else {
			connStat.setBackgroundResource(R.drawable.conexion_inact);
		}
	}

	public void onProviderEnabled(String provider) {
		Log.i("cat",
				"guia - Provider " + provider + " enabled");
		// Registers for GPS updates again with a 3 s interval whenever a provider is enabled.
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 3000, 0, this);
		connStat.setBackgroundResource(R.drawable.conexion_act);

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("cat", "Provider Status changed. Status is: " + status);

		if (isOnline) {
			connStat.setBackgroundResource(R.drawable.conexion_act);
		} else {
			connStat.setBackgroundResource(R.drawable.conexion_inact);
		}

	}

	/**
	 * Returns the straight-line distance in km, for example 1500 m gives 1.5. Any exception, such
	 * as a null currentLoc, leaves 0, which formatList shows as blank.
	 */
	private float getDistance(Location currentLoc, Hotel hotel) {
		float f = 0;
		try {
			Location hotelLoc = new Location(LocationManager.NETWORK_PROVIDER);
			hotelLoc.setLatitude(hotel.latitud);
			hotelLoc.setLongitude(hotel.longitud);
			f = currentLoc.distanceTo(hotelLoc) / 1000;
		} catch (Exception e) {
		}
		return f;
	}

	/**
	 * Sets distances in place on the same list and returns it. A null location leaves every
	 * distance untouched, and null entries are skipped.
	 */
	private List<Hotel> putDistances(Location currentLoc, List<Hotel> hoteles) {
		if (currentLoc != null) {
			for (Hotel hotel : hoteles) {
				if (hotel != null)
					hotel.distance = getDistance(currentLoc, hotel);
			}
			return hoteles;
		}
		else
		{
			return hoteles;
		}
	}

	/** Runs asyncProcessHotels on its own thread, unless the last run is still under way. */
	private void startProcessHotels() {
		if (hotelsWorker == null || !hotelsWorker.isAlive()) {
			// isAlive is false for a finished thread, so each run gets a new Thread.
			// asyncProcessHotels serves only as its Runnable, which lets the same object run many
			// times.
			hotelsWorker = new Thread(asyncProcessHotels);
			hotelsWorker.start();
		}
	}

	private Thread asyncProcessHotels = new Thread() {
		public void run() {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// On mobile data the toast is shown once, from the UI thread.
			if (mMobile.isConnected() && notShownMessageYet) {
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(getCurContext(), "Obteniendo listado de hoteles...", Toast.LENGTH_SHORT).show();
				}});
				notShownMessageYet = false;
			}
			// Reads currentLoc when the work starts; a later fix only counts on the next run.
			processOnLocationNearHotels(MainActivity.this.currentLoc);
		}
	};

	/**
	 * Builds the list once per resume from the given location, using the database and optionally
	 * premiums. It runs on the worker from startProcessHotels, or on the UI thread when favorites
	 * mode is left. With no location, or once rendered, it either stops location updates or falls
	 * back to all hotels.
	 */
	private void processOnLocationNearHotels(Location location) {

		Log.i("cat", "Location received - entered processOnLocationNearHotels");
		
		if (!alreadyRenderedList && location != null
				&& numberOfFixes < maxNumberOfFixes) {
			 

			// Only a null locality selects the coordinate query; "Todas" or any other value goes
			// to the locality query.
			if (selectedLocalidad == null)
				this.hoteles = dbHelper.getNearHotels(location.getLatitude(), 	    	
						location.getLongitude());
			else
				this.hoteles = dbHelper
						.getHotelesByLocalidad(selectedLocalidad);

			hoteles = putDistances(location, hoteles);
			// Collections.sort uses Hotel's natural ordering.
			Collections.sort(hoteles);
	    	
	    	// An empty result falls back to every hotel, sorted the same way. When more than 30
	    	// remain, subList(0, 31) keeps the first 31; for example 50 hotels become 31.
	    	if(this.hoteles.size() == 0)
	    	{
	    		this.hoteles = this.dbHelper.getHoteles();
	    		this.hoteles = putDistances(location, hoteles);
	    		Collections.sort(this.hoteles);
	    		if (this.hoteles.size() > 30)
	    		{
	    			this.hoteles = this.hoteles.subList(0, 31);
	    		}
	    	}
		    		
			// The database list is shown at once below; once the fetch ends, renderHotels redraws
			// it with premiums merged in.
			if(this.isOnline)
			{
				new getPremium().execute();
			}
			runOnUiThread(new Runnable() { public void run() {
			formatList();
			}});
			// Set after the render is queued, so later fixes reach the else branch below.
			alreadyRenderedList = true;
		}else
		{
			// A device that is off mobile data, or a list that is already built, only stops
			// updates and hides the spinner. On mobile data with nothing rendered yet it loads
			// every hotel instead; that list reaches the screen only through getPremium's
			// renderHotels, which fetches only while online.
			if(!mMobile.isConnected() || alreadyRenderedList)
			{
				// updates stop once the list is built or offline; online they go on until a fix comes
				if(location != null || !isOnline) locationManager.removeUpdates(this);
				runOnUiThread(new Runnable() { public void run() {
				runnableHideImage();
				}});
			}
			else
			{
	    		this.getAllHotels();
			}
		}

	}
	
	/**
	 * Creates the database from the activity context and opens it. A failed create becomes an
	 * Error, which stops the app. A failed open is only swallowed.
	 */
	private void createDbIfNotExistent() {
	    this.myDbHelper = new DataBaseHelper(this);
    	try {
	    		this.myDbHelper.createDataBase();
	 	} catch (IOException ioe) {
    		Log.e("cat", "Error in createDB. Error is: "+ioe.getMessage());
	 		throw new Error("Unable to create database");
	 	}
 
	 	try {
	 		this.myDbHelper.openDataBase();
	 	}catch(SQLException sqle){}


	}
	
	/**
	 * Runs a search from the selected locality, province and name fields. With neither locality
	 * nor province and no parking filter, a name gives a name search, and with no name hoteles
	 * stays as it was. Any locality, province or parking filter uses the combined query.
	 * Premium-only skips the database. In every case getPremium follows; it fetches nothing
	 * offline.
	 */
	private void getHotelesByParams(String sloc, String sprov, String name, boolean hasPrivateParking, boolean onlyPremium) {

		
		this.dbHelper = new DataBaseHelper(getApplicationContext());
		Log.i("cat","Entered getHotelesByParams");
		if(!onlyPremium)
		{
			if ((this.isNullOrEmpty(this.selectedLocalidad) && this.isNullOrEmpty(this.selectedProv)) && hasPrivateParking == false)
			{
				if (!this.isNullOrEmpty(this.selectedName))
				{
					hoteles = this.dbHelper.getHotelesByName(selectedName);
				}
			}
			else
			{
				hoteles = this.dbHelper.getHotelesByLocalidadAndProvincia(selectedLocalidad, selectedProv, hasPrivateParking);
			}
			this.hoteles = this.putDistances(currentLoc, this.hoteles);
	    	Collections.sort(this.hoteles);		
		}
		new getPremium().execute();

	}


	/**
	 * Loads every hotel, adds distances, sorts them and, when online, starts the premium fetch. It
	 * is called off the main thread from getAllHotelsAsync and from the worker.
	 */
	private void getAllHotels() {
		
		dbHelper = new DataBaseHelper(getApplicationContext());	
    	hoteles = this.dbHelper.getHoteles();
    	this.hoteles = this.putDistances(currentLoc, this.hoteles);
    	Collections.sort(this.hoteles);		
		
    	if(this.isOnline)
    	{
    		new getPremium().execute();
    	}
	}

	/**
	 * getPremium runs this object's run() on its own background thread. It posts the coordinates,
	 * the country and, with the parking filter, cocheras=1, and replaces premiumHotels with the
	 * parsed reply. A null currentLoc or a failed request is logged and leaves the previous
	 * premiums in place.
	 */
	private Thread getPremiumHotelList = new Thread(){
		public void run()
		{
			   try {
				   HttpClient httpclient = new DefaultHttpClient();
				   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				   HttpPost httppost ; 
				   
				   httppost = new HttpPost("http://www.hotel-guide.example/listPremium_new.php");
				   String lat = String.valueOf(currentLoc.getLatitude()).replace(',', '.');
				   String lng = String.valueOf(currentLoc.getLongitude()).replace(',', '.');
				   nameValuePairs.add(new BasicNameValuePair("latitud",lat));
				   nameValuePairs.add(new BasicNameValuePair("longitud",lng));
				   nameValuePairs.add(new BasicNameValuePair("pais",selectedCountry));
				   if(MainActivity.this.hasPrivateParking)
				   {
					   nameValuePairs.add(new BasicNameValuePair("cocheras","1"));
				   }
				   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		
				   //Execute HTTP Post Request
				   HttpResponse response = httpclient.execute(httppost);
				   HttpEntity entity = response.getEntity();
				   
				   String webText = EntityUtils.toString(entity);
				   premiumHotels = XMLHelper.extractPremiumHotels(webText);
				   runOnUiThread(new Runnable() { public void run() {
				   // The connected icon is set only after a successful reply.
				   connStat.setBackgroundResource(R.drawable.conexion_act);
				   }});
			  
		       }
		  
		       catch(Exception e)
		       {
		    	   Log.e("cat","Error in getPremiumList. error is: "+e.getMessage());
			   }
		     // Posted even after a failure, so the database list still gets rendered.
		     mHandler.post(renderHotels);
		}
	};
	
	private Thread syncPremiumHotelList = new Thread(){
		public void run()
		{
			   try {
				   HttpClient httpclient = new DefaultHttpClient();
				   selectedCountry = "";
				   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				   HttpPost httppost ; 
				   
				   httppost = new HttpPost("http://www.hotel-guide.example/listPremium_new.php");
				   String lat = String.valueOf(currentLoc.getLatitude()).replace(',', '.');
				   String lng = String.valueOf(currentLoc.getLongitude()).replace(',', '.');
				   nameValuePairs.add(new BasicNameValuePair("latitud",lat));
				   nameValuePairs.add(new BasicNameValuePair("longitud",lng));
				   nameValuePairs.add(new BasicNameValuePair("pais",selectedCountry));
				   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				   //Execute HTTP Post Request
				   HttpResponse response = httpclient.execute(httppost);
				   HttpEntity entity = response.getEntity();
				   String webText = EntityUtils.toString(entity);
				   premiumHotels = XMLHelper.extractPremiumHotels(webText);
				   dbHelper.updateLocalPremiums(premiumHotels);
			  
		       }
		  
		       catch(Exception e)
		       {
		    	   Log.e("cat","Error in getPremiumList. error is: "+e.getMessage());
			   }
		     mHandler.post(renderHotels);
		}
	};	
	
	/**
	 * The name-search variant: it sends the typed name and country, then adds distances to the
	 * premiums it gets back, since these do not come from the database. It posts renderHotels
	 * whether or not the request succeeds.
	 */
	private Thread getPremiumHotelListByName = new Thread(){
		public void run()
		{
			   try {
				   HttpClient httpclient = new DefaultHttpClient();
				   List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				   HttpPost httppost ; 

				   httppost = new HttpPost("http://www.hotel-guide.example/listadopornombre.php");
				   nameValuePairs.add(new BasicNameValuePair("namehotel",selectedName));
				   nameValuePairs.add(new BasicNameValuePair("pais",selectedCountry));
				   httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


				   //Execute HTTP Post Request
				   HttpResponse response = httpclient.execute(httppost);
				   HttpEntity entity = response.getEntity();
				   
				   String webText = EntityUtils.toString(entity);
				   premiumHotels = XMLHelper.extractPremiumHotels(webText);
				   premiumHotels = putDistances(currentLoc,premiumHotels);
			  
		       }
		  
		       catch(Exception e)
		       {
		    	   Log.e("cat","Error in getPremiumList. error is: "+e.getMessage());
			   }
		     mHandler.post(renderHotels);
		}
	};	
	
	/**
	 * Returns the excluded premiums and, as a side effect, puts the rest into the
	 * filteredPremiumHotels field.
	 */
	private List<Hotel> separateExcluded(List<Hotel> premiums) {
		List<Hotel> excluded =  new ArrayList<Hotel>();
		filteredPremiumHotels =  new ArrayList<Hotel>();
		for(Hotel hotel: premiums){
			if(hotel.isExcluded)
			{
				excluded.add(hotel);
			}
			else
			{
				filteredPremiumHotels.add(hotel);
			}
		}
		return excluded;
	}

	/**
	 * Copies each premium's level onto every database row with the same id. Premiums with no
	 * matching row are ignored. The nested loops cost rows × premiums comparisons.
	 */
	private void setPremiumValues(List<Hotel> excludedH) {
		for(Hotel eh : excludedH ){
			for(Hotel h : hoteles)
			{
				if(h.id == eh.id)
				{
					h.premiumLevel = eh.premiumLevel;
				}
			}
		}
	}
	
	/**
	 * Keeps the rows whose id matches no premium that is not excluded. An excluded premium never
	 * removes its row, so that row stays in place with the level set earlier.
	 */
	private List<Hotel> removeDuplicated(List<Hotel> hotelList, List<Hotel> premiumList) {
		List<Hotel> result =  new ArrayList<Hotel>();
		for(Hotel h : hotelList)
		{
			Boolean isDupped = false;
			for(Hotel ph : premiumList){
				if(ph.id == h.id && !ph.isExcluded)
				{
					 isDupped = true;
				}
			}	
			if(!isDupped)
			{
				result.add(h);
			}
		}
		return result;
	}	
	
    /**
     * Fetches premiums off the main thread. It first waits for country detection so the request
     * carries the country. It does nothing offline. An empty name chooses the coordinate list, any
     * other name the name search.
     */
    private class getPremium extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params)
        {
        	Log.i("cat","Entered asynctask!");
        	// premium hotels are asked for by country, so a detection under way comes first
        	try { if (countryDetection != null) countryDetection.join(); } catch (InterruptedException e) {}
			if(isOnline)
			{
				if(isNullOrEmpty(selectedName))
				{	
					// The fetch threads are used as runnables: when they are not alive, run()
					// performs the request on this AsyncTask's thread.
					if(getPremiumHotelList.isAlive())
					{
						MainActivity.this.getPremiumHotelList.start();
					}
					else
					{
						MainActivity.this.getPremiumHotelList.run();
					}
				}
				else
				{	
					if(getPremiumHotelListByName.isAlive())
					{
						MainActivity.this.getPremiumHotelListByName.start();
					}
					else
					{
						MainActivity.this.getPremiumHotelListByName.run();
					}					
				}
			}
			return null;
        }
    }
    
    /**
     * Shows a full-screen translucent grid of the supported countries. A pick saves the country
     * and the header flag's drawable id to preferences and updates the header flag. Offline it
     * also reloads all hotels.
     */
    private void showBanderaGallery() {
		dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.pais_gallery_layout);
        dialog.setTitle("Elija país");
        GridView logoGrid = (GridView)dialog.findViewById(R.id.logoGrid);

        ArrayAdapter<Pais> adapter = new ArrayAdapter<Pais>(
				getApplicationContext(), R.layout.logo_gallery_item, paises) {
			
        	// The holder is kept in an adapter field but is reassigned in each getView call, and
        	// only used within that call.
        	ViewHolder holder;
        	
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.pais_gallery_item, null);
					holder = new ViewHolder();
					holder.imgBandera = ((ImageView) convertView.findViewById(R.id.imageLogo)); 
					holder.nombre = ((TextView) convertView.findViewById(R.id.txtName));
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				// The grid uses getDrawableId, while the header and the saved preference use
				// getBanderaChicaDrawableId.
				int d = paises.get(position).getDrawableId(getApplicationContext());
				holder.imgBandera.setImageResource(d);
				holder.nombre.setText(paises.get(position).nombre);

				return convertView;
			}
			class ViewHolder
			{
				ImageView imgBandera;
				TextView nombre;
			}
		};
		
		logoGrid.setAdapter(adapter);		

		logoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int position,
					long arg3) {

				selectedCountry = paises.get(position).nombre; 
				CacheManager.savePreference(CustomPreferences.PREF_COUNTRY, selectedCountry, getApplicationContext());
        		int d = getPais(MainActivity.this.selectedCountry).getBanderaChicaDrawableId(getApplicationContext());
        		MainActivity.this.imgBanderaChica.setImageResource(d);
        		CacheManager.saveintPreference(CustomPreferences.PREF_FLAG, d, getApplicationContext());
				if (!isOnline) {
					new getAllHotelsAsync().execute();
				}				
				dialog.dismiss();
			}
		});
        dialog.show();
	}
    
	
	/**
	 * Handed to a new Thread in onResume, so only its run() is used. It asks one service for the
	 * public IP and another for a page about that IP, takes the country from it with XMLHelper and
	 * passes it to saveCountry. Network errors post askCountry to open the picker; other
	 * exceptions are only logged.
	 */
	private Thread DetectCountry = new Thread()
	{
		public void run()
		{
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("http://api.externalip.net/ip/");
				try {
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					String ip = EntityUtils.toString(entity);
					Log.i("cat",ip);
	
					httppost = new HttpPost("http://www.geoiptool.com/en/?IP="+ip);
					response = httpclient.execute(httppost);
					entity = response.getEntity();
					String countryHTML = EntityUtils.toString(entity);
					String country;
					country = XMLHelper.extractCountry(countryHTML);
					saveCountry(country);
	
				} catch (ClientProtocolException e) {
					mHandler.post(askCountry);
				} catch (IOException e) {
					mHandler.post(askCountry);
				}
			} catch (Exception e) {
				Log.i("cat", "EXCEPTIONNNNNNNNN IN GETCOUNTRY - ERROR IS "+e.getMessage());
			}

		}
	};	

	/** With no detection, the country is asked as it is offline. */
	private Runnable askCountry = new Runnable(){ public void run(){ showBanderaGallery(); }};

	/**
	 * Accepts only the three supported countries, after trimming whitespace. A change is announced
	 * with a toast; the country is then saved to preferences and to the field, and the header flag
	 * is updated 500 ms later on the main thread. Any other name shows a toast asking for a manual
	 * choice and leaves selectedCountry unchanged.
	 */
	private void saveCountry(String country)
	{
		country = country.trim();
		// A final copy so the toast runnables can read the trimmed name.
		final String detected = country;
		if(country.equals("Venezuela") || country.equals("Argentina") || country.equals("Mexico"))
		{
			if(!this.selectedCountry.equals(country))
			{
				mHandler.post(new Runnable(){ public void run(){
				Toast.makeText(getCurContext(), "País detectado: "+detected, Toast.LENGTH_SHORT).show();		
				}});
			}
			CacheManager.savePreference(CustomPreferences.PREF_COUNTRY, country, getApplicationContext());
			selectedCountry = country;
			mHandler.postDelayed(new Runnable(){
				public void run() {
					Integer d = getPais(selectedCountry).getBanderaChicaDrawableId(getApplicationContext());
					imgBanderaChica.setImageResource(d);
					CacheManager.saveintPreference(CustomPreferences.PREF_FLAG, d, getApplicationContext());
				}
			}, 500);
		}
		else
		{
			mHandler.post(new Runnable(){ public void run(){
			Toast.makeText(getCurContext(), "No hay información para "+detected +", por favor elija manualmente otro país desde el menú.", Toast.LENGTH_SHORT).show();
			}});
		}
	}
	
	class addLoadingItem extends AsyncTask<Void, String, Void> {  
	    @Override  
	    protected Void doInBackground(Void... unused) {
	    	Log.i("cat","Entered async addLoadingMessage");
			MainActivity.this.runOnUiThread(MainActivity.this.inflateLoadingPanel);  	    	
	        return null;  
	    }  
	  
	    protected void onProgressUpdate(String... item) {  
	    } 
	   
	    protected void onPostExecute(Void unused) {   
	    }  
	}	
	
	/**
	 * Loads every hotel on the AsyncTask thread, then posts formatList so the list is drawn on the
	 * main thread after the load has finished.
	 */
	class getAllHotelsAsync extends AsyncTask<Void, String, Void> {  
	    @Override  
	    protected Void doInBackground(Void... unused) {
	    	MainActivity.this.getAllHotels();
			mHandler.post(new Runnable(){
				public void run() {
					formatList();
				}
			});	
	        return null;  
	    }  
	  
	    protected void onProgressUpdate(String... item) {  
	    } 
	   
	    protected void onPostExecute(Void unused) {   
	    }  	    	
	}
	
	/**
	 * Shown from validateLastVersion on an upgrade; its OK button only dismisses it.
	 */
	private void showWhatsNew() {
		dialogWhatsNew = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialogWhatsNew.setContentView(R.layout.dialog_whatsnew);
		dialogWhatsNew.show();

		Button botOk = (Button) dialogWhatsNew.findViewById(R.id.botOk);
		

		botOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogWhatsNew.dismiss();	
			}
		});
	}
	
	/**
	 * Replaces the menu built in onCreate with a fresh one. Ids are not in display order: 2 comes
	 * last, and the label of id 4 follows onlyFavorites. Items are set only when the menu is not
	 * showing, and errors are logged.
	 */
	private void loadCustomMenu() {
		mMenu = new CustomMenu(this, this, getLayoutInflater());
        mMenu.setHideOnSelect(true);
        
     // ====================================================
        // 1. Generate a list of CustomMenuItems	
        // ====================================================
        ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();
        menuItems.add(new CustomMenuItem(0,"Búsqueda Avanzada",R.drawable.ico_bh_buscar));
        menuItems.add(new CustomMenuItem(1,"Proponer Hotel",R.drawable.ico_bh_nuevo_hotel));
        menuItems.add(new CustomMenuItem(3,"Opciones",R.drawable.ico_bh_opciones));
        if(this.onlyFavorites)
        {
        	menuItems.add(new CustomMenuItem(4,"Todos",R.drawable.ico_bh__favoritos));
        }
        else
        {
        	menuItems.add(new CustomMenuItem(4,"Favoritos",R.drawable.ico_bh__favoritos));        	
        }
       
        menuItems.add(new CustomMenuItem(5,"Seleccionar país",R.drawable.ico_bh_selec_pais));
        menuItems.add(new CustomMenuItem(6,"Feedback!",R.drawable.ico_bh_feedback));
        menuItems.add(new CustomMenuItem(2,"Me interesa estar en DH",R.drawable.ico_bh_me_interesa));
     // Load the menu items 
        if(!mMenu.isShowing())
        {
        	try
        	{
        		mMenu.setMenuItems(menuItems);
        	}
        	catch(Exception e)
        	{
        		Log.e("cat","Error while creating customMenu");
        	}
        }
	}

	
	/**
	 * Toggles the fan first, which closes it after a pick. Ids 0, 1, 2, 3 and 6 open other
	 * screens, 5 opens the country picker and 4 switches favorites mode.
	 */
	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		fan.showMenu();
		Intent i;
		switch (selection.getId()) {
        case 0: 
        	i = new Intent(this, AdvancedSearchActivity.class);
			startActivity(i);
        	break;
        case 1: 
        	i = new Intent(this, NuevoHotelActivity.class);
			startActivity(i);
        	break;
        case 2: 
        	i = new Intent(this, ContactActivity.class);
			startActivity(i);
        	break;
        case 3: 
        	i = new Intent(this, OptionsActivity.class);
			startActivity(i);
        	break;
        case 4: 
        	// aplicar filtro de fav y cambiar nombre del menu a "Todos" para ver todos
        	if(this.onlyFavorites)
        	{
        		// Leaving favorites mode: init registers for location again and the flag is
        		// cleared. Online, the nearby list is rebuilt here on the UI thread rather than
        		// through the worker; offline, all hotels are loaded in the background.
        		init();
        		this.alreadyRenderedList = false;

        		if(isOnline)
        		{
        			processOnLocationNearHotels(currentLoc);
        		}
        		else
        		{
        			new getAllHotelsAsync().execute();
        		}
				this.onlyFavorites = false;
        	}
        	else
        	{
	        	this.setFavoritesAdapter();
				this.onlyFavorites = true;
        	}
        	this.loadCustomMenu();
        	break;
       case 5: 
        	this.showBanderaGallery();
        	break;        	
        case 6: 
        	i = new Intent(this, FeedbackActivity.class);
			startActivity(i);
        	break;        	
        default:
    	break;
		}		
	}
    /**
     * The menu key toggles the fan and fills the menu. Back hides an open menu or otherwise closes
     * the activity. Both keys are consumed, and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean pass = true;
        // Handle item selection
    	if(keyCode == KeyEvent.KEYCODE_MENU){
    		fan.showMenu();
    		mMenu.loadMenuItems(fan.getMenuView());		// Fill result list for this fan
            pass = false;
    	}
    	else if(keyCode == KeyEvent.KEYCODE_BACK){
    		if(mMenu.isShowing())
    		{
    			mMenu.hide();
    			pass = false;
    		}
    		else
    		{
    			finish();
    			pass = false;
    		}
    	}
    	if(pass){
    		return super.onKeyDown(keyCode, event);
    	}
    	else
    	{
    		return true;
    	}    	
    }
    
    private void doMenu(){ 

        if(mMenu.isShowing())
        {
        	mMenu.hide();
        }
        else if(fakeLayout == null || fakeLayout.getVisibility() != View.VISIBLE)
        {
        	mMenu.show(findViewById(R.id.mainlayout));
        }        
    }      
}
