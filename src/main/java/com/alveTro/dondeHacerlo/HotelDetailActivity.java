/*
 * Shows one hotel's detail screen inside a FanView that slides between the detail layout and a
 * side menu. onCreate reads the hotel's basic fields from the launching Intent, pins the hotel on
 * the map, wires the collapsible sections, and starts a background request. That request replaces
 * curHotel, then posts fillAllFields to the UI thread, which fills the phone, photos, services,
 * logo, rating, rooms and like state and rebuilds the menu. Ratings and the "fui" like are sent on
 * worker threads and report back through mHandler, which was created on the UI thread. Until the
 * details arrive, every handler that reads curHotel sees the default Hotel built at construction.
 */
package com.alveTro.dondeHacerlo;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.deaux.fan.FanView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MapActivity so the layout can host a MapView. The four LocationListener callbacks have
 * empty bodies, so any location update they receive has no effect here; custom menu picks arrive
 * through MenuItemSelectedEvent.
 */
public class HotelDetailActivity extends MapActivity implements LocationListener,CustomMenu.OnMenuItemSelectedListener {
	private MapController mapController;
	private MapView mapView;
	private MyLocationOverlay myLocationOverlay = null;
	private CustomMenu mMenu;
	private LocationManager locationManager;
	private LinearLayout layoutRating;
	private RatingBar ratingBarInfo;
	private TextView txtNomHotel,txtDireccion,txtLocalidad,txtDistancia,txtTel;
	private ImageView ivHotelFoto,btnFui,ivPromocion,ivDial,imgBanderaChica,btnInvitar,ivCustomAd,connStat;
	/**
	 * Filled from Intent extras in onCreate; getStringExtra returns null for a missing key, so
	 * these can become null despite the empty-string defaults.
	 */
	private String hotelName="",hotelAddress="",hotelLoc="";
	private int hotelId=0,hotelCantFui=0;
	/**
	 * Comes from the "isOnline" extra; it picks the connection icon and decides whether
	 * loadCustomMenu adds the comments entry.
	 */
	private Boolean isWifiProviderOn=false;
	private Boolean hotelIsPremium=false;
	/**
	 * hotelDistance is in kilometres: formatControls prints it as km above 0.999 and multiplies it
	 * by 1000 for metres below that.
	 */
	private float currentLat,currentLongit,hotelDistance=0;
	float hotelLat,hotelLong;
	private TextView txtServNotloaded,txtHabNotloaded,txtFotosNotloaded,txtRatingND,txtFui;
	private LinearLayout seccionMapa,seccionHab,seccionServic,seccionFotos,tarjetaLayout;
	private Button btnMapa,btnHab,btnServic,btnFotos,btnGoogleMaps;
	private ExpandableHeightGridView fotoGallery,serviceGrid,tarjetaGrid;
	private Resources res;
	private ScrollView scrollView;
	private View relIcoMenu,habitacionItemView;
	private ViewGroup habitacionViewGroup;
	private Dialog dialogFui,califDialog;	
	private DataBaseHelper dbHelper;
	private ImageView ivFotoHabitacion;
	private RelativeLayout hotelHeader;
	Toast serviceToast;
	private String selectedCountry;
	/**
	 * Whole-star values captured by the rating dialog listeners and read by the submitRating
	 * thread; each stays 0 until its bar changes, and nothing resets them between dialog openings.
	 */
	private int ratingLimpieza=0,ratingPrecio=0,ratingServicios=0,ratingAtencion=0,ratingAmbientacion=0;
	RatingBar rbLimpieza,rbPrecio,rbServicios,rbAtencion,rbAmbientacion;
	/**
	 * Replaced wholesale on the background thread by getHotelDetails; UI code sees the new object
	 * once fillAllFields runs from the handler queue.
	 */
	private Hotel curHotel = new Hotel();
	private Boolean renderedDetallesHab=false;
	/**
	 * ARGB values: 0x77 alpha gives a dimmed, roughly half-opaque white for sections without data,
	 * and 0xff gives full white.
	 */
	private int disabledColor = 0x77ffffff,enabledColor=0xffffffff;
	private FanView fan;
	private List<Hotel> hoteles;
	Intent launchGoogleMaps;
	String accion;
	private Handler mHandler;
	private Boolean alreadyVoted=false;
	CustomAd customAd;
	private WebView mWebView; 
	private final Context curContext=this;
	/**
	 * Posted at the front of the handler queue after a rating is submitted, so it runs before the
	 * result toast.
	 */
	private DismissPopup mDismissPopup = new DismissPopup();
	private PopupWindow mpopup,loadingPopup;
	private Context _context;
	/**
	 * Set to true when the rating dialog opens and back to false by DismissPopup.
	 */
	private Boolean alreadyPressed=false;
	private String pais="";
	
	//al tocar el rating o el logo se abre el dialogo de calificacion
	OnTouchListener ratingBarListener = new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event){
			// Reacting only to ACTION_DOWN opens a single dialog per touch instead of one per move
			// event; returning false leaves the event for the view's own handling.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				showCalificarDialog();
			}
			return false;
		}
	};
	
@Override
	public void onCreate(Bundle savedInstanceState){
	    // FanView receives the detail layout and the menu layout on setViews, and every detail
	    // view lookup below runs after that call.
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.menu_layout);
	    fan=(FanView) findViewById(R.id.fan_view);
	    fan.setViews(R.layout.hotel_detail_layout,R.layout.menu_content_layout);
	    
	    
		
		// Missing numeric extras fall back to 0 and booleans to false; formatControls calls
		// pais.equals, so the launching screen is expected to supply "pais".
		Intent i = getIntent();
		hotelLat = i.getFloatExtra("hotelLat", 0);
		hotelLong = i.getFloatExtra("hotelLongit",0);
		hotelName = i.getStringExtra("hotelName"); 
		hotelAddress = i.getStringExtra("hotelAddress");
		hotelDistance = i.getFloatExtra("hotelDistance",0);
		hotelLoc = i.getStringExtra("hotelLoc");   
		hotelId = i.getIntExtra("hotelId", 0);
		hotelIsPremium=i.getBooleanExtra("isPremium", false);
		hotelCantFui=i.getIntExtra("hotelCantFui", 0);
		pais=i.getStringExtra("pais");
		isWifiProviderOn = i.getBooleanExtra("isOnline",false);
		connStat=(ImageView) findViewById(R.id.ivEstado);
		
		res=getResources();
		
		txtNomHotel=(TextView) findViewById(R.id.txtNomHotel);
		txtDireccion=(TextView) findViewById(R.id.txtDir);
		txtLocalidad=(TextView) findViewById(R.id.txtLocalidad);
		txtDistancia=(TextView) findViewById(R.id.txtDistancia);
		ratingBarInfo=(RatingBar) findViewById(R.id.ratingBarInfo);
		ivHotelFoto=(ImageView) findViewById(R.id.ivHotelFoto);
		relIcoMenu=findViewById(R.id.relIcoMenu);
		txtServNotloaded=(TextView) findViewById(R.id.txtServiciosDataNotLoaded);
		txtHabNotloaded=(TextView) findViewById(R.id.txtHabitacionesDataNotLoaded);
		txtFotosNotloaded=(TextView) findViewById(R.id.txtFotosDataNotLoaded);
		txtRatingND=(TextView) findViewById(R.id.txtratingnd);
		txtTel=(TextView)findViewById(R.id.txtTel);
		btnInvitar=(ImageView) findViewById(R.id.btnInvitar);	
		scrollView=(ScrollView) findViewById(R.id.scrollLayout);
		ivPromocion=(ImageView) findViewById(R.id.ivPromocion);
		ivDial=(ImageView) findViewById(R.id.ivLlamar);
		hotelHeader=(RelativeLayout)findViewById(R.id.hotelHeader);
		
		
		// This toast is replaced a few lines down by the loading toast; the service grid later
		// reuses whichever instance is held here.
		serviceToast=Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		//seteo el pais para ocultar ciudad y hacer que el TextView de direccion pueda ocupar
		//toda la pantalla...		
		selectedCountry=CacheManager.loadStringPreference(CustomPreferences.PREF_COUNTRY, getApplicationContext());
		
		//aca renderizo el mapa
		mapView = (MapView)findViewById(R.id.mapView);
		// Traffic is drawn and the zoom is fixed at level 15 before the hotel pin is added.
		mapView.setTraffic(true);
		mapController = mapView.getController();
		mapController.setZoom(15);
		dbHelper=new DataBaseHelper(this.getApplicationContext());
		List<Overlay> mapOverlays = mapView.getOverlays();
		// Enabled here and again in onResume, disabled in onPause, so GPS is used only while the
		// screen is in front.
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableMyLocation();
		mapOverlays.add(myLocationOverlay);
		mHandler = new Handler();
		
		// The Location object only carries the hotel coordinates into point(); the provider name
		// is just a label and no fix is requested.
		Location l= new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(hotelLat);
		l.setLongitude(hotelLong);		
		point(l);
		formatControls();
		// Runs asynchronously; everything that depends on server data is applied later by
		// fillAllFields.
		new getHotelDets ().execute();
		// Shown only for premium hotels; the same toast object is reused by loadServiceGrid to
		// display service names.
		serviceToast=Toast.makeText(getApplicationContext(), "Cargando datos...", Toast.LENGTH_SHORT);
		if(hotelIsPremium){
			serviceToast.show();
		}
		mWebView = (WebView)findViewById(R.id.webView);
		// The returned WebView is not kept here, unlike initWebView, which stores it.
		CustomAd.initAd(mWebView, getApplicationContext());
		// loadCustomMenu, called next, builds its own CustomMenu and assigns it to mMenu, so this
		// instance is replaced at once.
		mMenu = new CustomMenu(this, this, getLayoutInflater());
		mMenu.setHideOnSelect(true);
		loadCustomMenu(true);
		relIcoMenu=findViewById(R.id.relIcoMenu);
		// onResume attaches an identical listener again, so the icon behaves the same after
		// returning to the screen.
		relIcoMenu.setOnClickListener(new OnClickListener() {
	    	@Override
			public void onClick(View arg0) {
	    		//en vez de dar el toggle va a mostrar el menu...
	    		fan.showMenu();
	    		mMenu.loadMenuItems(fan.getMenuView());
			}
		});
		btnGoogleMaps=(Button) findViewById(R.id.btnGoogleMaps);
		btnGoogleMaps.setOnClickListener(new OnClickListener() {  
            @Override
            public void onClick(View v) {
                Intent goToMarket;    
                // Verifica se o aplicativo requerido está instalado
                launchGoogleMaps = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
                // getLaunchIntentForPackage returns null when the maps app is not installed, and
                // the user is sent to its store listing instead.
                if(launchGoogleMaps==null){
                        // Vai pro android market tentar instalar
                        accion="click en Google Maps -- MARKET";
                        goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                        startActivity(goToMarket);
                    }
                else{
                	// Example: lat 10.5, long -66.9 and name "Sol" give
                	// "geo:10.5,-66.9?q=10.5,-66.9(Sol)", which drops a labelled pin at those
                	// coordinates.
                	String urlGMaps="geo:"+hotelLat+","+hotelLong+"?q="+hotelLat+","+hotelLong+"("+hotelName+")";
                	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
                		    Uri.parse(urlGMaps));
                		// Fixing the component sends the view intent straight to the maps activity
                		// instead of letting the system ask the user to choose an app.
                		intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                		startActivity(intent);
                }
            }
        });
	}
	
	 
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
/**
 * Both public View handlers make the same fan.showMenu() call that the menu icon uses.
 */
public void unclick(View v)
{
		fan.showMenu(); 
}
public void click(View v)
{
		fan.showMenu();
}
private void alturaRelativeVenezuela(){
	// The comparison is exact and case-sensitive; only then is the header height set to 165dp
	// converted to pixels, by editing the existing LayoutParams in place during onCreate before
	// the first layout.
	if(pais.equals("Venezuela")){
		ViewGroup.LayoutParams paramsRelatve = hotelHeader.getLayoutParams();
		paramsRelatve.height = Utils.convertDpToPixel(165,getApplicationContext());
	}
}
/**
 * Uses only Intent data and cached state, because it runs before the details request returns; it
 * binds the section buttons, header texts, distance, call, invite and like controls.
 */
private void formatControls(){
	
	seccionMapa=(LinearLayout)findViewById(R.id.seccionMapa);
	seccionHab=(LinearLayout)findViewById(R.id.seccionHabitaciones);
	seccionServic=(LinearLayout)findViewById(R.id.seccionServicios);
	seccionFotos=(LinearLayout)findViewById(R.id.seccionFotos);
	tarjetaLayout=(LinearLayout)findViewById(R.layout.tarjeta_gallery);
	btnMapa=(Button)findViewById(R.id.btnSecMapa);
	btnHab=(Button)findViewById(R.id.btnSecHab);
	btnServic=(Button)findViewById(R.id.btnSecServ);
	btnFotos=(Button)findViewById(R.id.btnSecFotos);
	btnFui=(ImageView)findViewById(R.id.btnFui);
	imgBanderaChica=(ImageView)findViewById(R.id.imgBandera);
	// Nudges the scroll position down 50 pixels at startup.
	scrollView.scrollBy(0,50);
	txtFui=(TextView)findViewById(R.id.txtFui);
	
	alturaRelativeVenezuela();
	//un toque diferente si es premium o no..
	if(hotelIsPremium){
		// Premium hotels get all tabs in full white up front; for other hotels the loaders whiten
		// a tab only when its list has more than one entry.
		btnFotos.setTextColor(enabledColor);
		btnHab.setTextColor(enabledColor);
		btnServic.setTextColor(enabledColor);
		btnFotos.setTextColor(enabledColor);
	}
	
	
	// Each section button acts as an accordion: it rewrites all four titles, hides the other
	// sections and their no-data labels, toggles its own section, then scrolls to itself.
	btnMapa.setOnClickListener(new OnClickListener() {
    	@Override
		public void onClick(View v) {
    		//seteo el texto de las secciones
    		btnMapa.setText(res.getString(R.string.arrowDown)+" Mapa");
    		// The toggle helpers replace only the first character of these titles, so the arrow
    		// strings are expected to be one character long.
    		btnHab.setText(res.getString(R.string.arrowRight)+" Habitaciones y Tarifas");
    		btnServic.setText(res.getString(R.string.arrowRight)+" Servicios");
    		btnFotos.setText(res.getString(R.string.arrowRight)+" Fotos");
    		//cierro la seccion anterior y muestro esta
    		simpleToggleVisibility(seccionMapa,btnMapa);
    		// The map section has no no-data label; all three labels are hidden here because the
    		// map toggle never shows one.
    		seccionHab.setVisibility(View.GONE);
    		seccionServic.setVisibility(View.GONE);
    		seccionFotos.setVisibility(View.GONE);
    		txtFotosNotloaded.setVisibility(View.GONE);
    		txtServNotloaded.setVisibility(View.GONE);
    		txtHabNotloaded.setVisibility(View.GONE);
    		// Posting defers the scroll until after the visibility changes are laid out; the
    		// target is the button's top minus 15 pixels, leaving a small margin above it.
    		scrollView.post(new Runnable() {		     		    
    		    public void run() {
    		    	scrollView.scrollTo(0,v.getTop()-15);
    		    }
    		});
		}
	});
	
	btnHab.setOnClickListener(new OnClickListener() {
    	@Override
		public void onClick(View v) {
    		//seteo el texto de las secciones
    		btnMapa.setText(res.getString(R.string.arrowRight)+" Mapa");
    		btnHab.setText(res.getString(R.string.arrowDown)+" Habitaciones y Tarifas");
    		btnServic.setText(res.getString(R.string.arrowRight)+" Servicios");
    		btnFotos.setText(res.getString(R.string.arrowRight)+" Fotos");
    		//cierro la seccion anterior y muestro esta
    		seccionMapa.setVisibility(View.GONE);
    		// The data flag reads the room list; before the details arrive it reflects the default
    		// Hotel.
    		toggleVisibility(seccionHab,btnHab,curHotel.detalleHabitaciones.size()>0,R.id.txtHabitacionesDataNotLoaded);
    		seccionServic.setVisibility(View.GONE);
    		seccionFotos.setVisibility(View.GONE);
    		
    		txtFotosNotloaded.setVisibility(View.GONE);
    		txtServNotloaded.setVisibility(View.GONE);
    		
    		scrollView.post(new Runnable() {		     		    
    		    public void run() {
    		    	scrollView.scrollTo(0,v.getTop()-15);
    		    }
    		}); 
		}
	});
	btnServic.setOnClickListener(new OnClickListener() {
    	@Override
		public void onClick(View v) {
    		//seteo el texto de las secciones
    		btnMapa.setText(res.getString(R.string.arrowRight)+" Mapa");
    		btnHab.setText(res.getString(R.string.arrowRight)+" Habitaciones y Tarifas");
    		btnServic.setText(res.getString(R.string.arrowDown)+" Servicios");
    		btnFotos.setText(res.getString(R.string.arrowRight)+" Fotos");
    		//cierro la seccion anterior y muestro esta
    		seccionMapa.setVisibility(View.GONE);
    		seccionHab.setVisibility(View.GONE);
    		toggleVisibility(seccionServic,btnServic,curHotel.servicios.size()>0,R.id.txtServiciosDataNotLoaded);
    		seccionFotos.setVisibility(View.GONE);
    		txtFotosNotloaded.setVisibility(View.GONE);
    		txtHabNotloaded.setVisibility(View.GONE);
    		scrollView.post(new Runnable() {		     		    
    		    public void run() {
    		    	scrollView.scrollTo(0,v.getTop()-15);
    		    }
    		});
		}
	});
	
	btnFotos.setOnClickListener(new OnClickListener() {
    	@Override
		public void onClick(View v) {
    		//seteo el texto de las secciones
    		btnMapa.setText(res.getString(R.string.arrowRight)+" Mapa");
    		btnHab.setText(res.getString(R.string.arrowRight)+" Habitaciones y Tarifas");
    		btnServic.setText(res.getString(R.string.arrowRight)+" Servicios");
    		btnFotos.setText(res.getString(R.string.arrowDown)+" Fotos");
    		//cierro la seccion anterior y muestro esta
    		seccionMapa.setVisibility(View.GONE);
    		seccionHab.setVisibility(View.GONE);
    		seccionServic.setVisibility(View.GONE);
    		toggleVisibility(seccionFotos,btnFotos,curHotel.pics.size()>0,R.id.txtFotosDataNotLoaded);
    		txtServNotloaded.setVisibility(View.GONE);
    		txtHabNotloaded.setVisibility(View.GONE);
    		scrollView.post(new Runnable() {		     		    
    		    public void run() {
    		    	scrollView.scrollTo(0,v.getTop()-15);
    		    }
    		});
		}
	});
	
	// Connection icon follows the "isOnline" extra only; it is not updated later.
	if(isWifiProviderOn){
		connStat.setBackgroundResource(R.drawable.conexion_act);
	}
	else{
		connStat.setBackgroundResource(R.drawable.conexion_inact);
	}
	
	txtNomHotel.setText(hotelName);
	txtDireccion.setText(hotelAddress);
	// Must follow setText because resizeAddressToFit measures the text already in the view.
	resizeAddressToFit();
	
	// In Venezuela the locality text is left unset so the address can use the full width.
	if(!selectedCountry.equals("Venezuela")){
		txtLocalidad.setText(hotelLoc);
	}
		
	//seteo la distancia
	if(hotelDistance>0.999){
		txtDistancia.setText(new DecimalFormat("#.##").format(hotelDistance)+"km");
	}
	else if(hotelDistance>0.0){
		txtDistancia.setText(new DecimalFormat("#.#").format((hotelDistance*1000))+"m");
	}
	else{
		txtDistancia.setText("");
	}
	
	// The rating bar and the hotel logo share one touch listener, so tapping either opens the
	// rating dialog.
	ratingBarInfo.setClickable(true);
	ratingBarInfo.setOnTouchListener(ratingBarListener);	
	ivHotelFoto.setOnTouchListener(ratingBarListener);
	
	//muestro el dial si el equipo puede llamar
	renderDialButton();
	
	// curHotel.tel exists only after the details load; the dial button stays hidden unless the
	// hotel is premium and the device can place calls.
	ivDial.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v){
			Dial(curHotel.tel);
		}
		
	});
	
	btnInvitar.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v){
			showInviteScreen();
		}
		
	});
		
	// A like stored in the cache shows the "on" image and leaves no click action, so the same
	// device cannot send it twice from here.
	if(CacheManager.idAlreadyLiked(getApplicationContext(),hotelId)){
		btnFui.setOnClickListener(null);
		btnFui.setImageResource(R.drawable.bot_fui_on);
	}
	else{
		btnFui.setImageResource(R.drawable.bot_fui_off);
		btnFui.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			// Wrapping sendLike in a new Thread runs its run() on a fresh thread for each click,
			// since a Thread object can only be started once.
			new Thread(sendLike).start();
			}
		});
	}
	// Hides the counter using the count from the Intent; initCantLikesTxt later recomputes it from
	// curHotel.cantLiked.
	if(hotelCantFui==0){
		txtFui.setVisibility(View.INVISIBLE);
	}
}
private void resizeAddressToFit(){
	// Addresses longer than 24 characters drop to 11sp so they fit on one line more often.
	if(txtDireccion.getText().length()>24){
	txtDireccion.setTextSize(11);
	}
}
private void showCalificarDialog(){
	
	// A new dialog is built on every call, so the listeners below are bound again to fresh
	// RatingBars each time.
	califDialog=new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
	califDialog.setContentView(R.layout.calificacion_layout);
	califDialog.show();
	alreadyPressed=true;
	Button btnEnviar=(Button) califDialog.findViewById(R.id.btnEnviar);
	
	rbLimpieza=(RatingBar) califDialog.findViewById(R.id.ratingLimpieza);
	rbPrecio=(RatingBar) califDialog.findViewById(R.id.ratingPrecio);
	rbServicios=(RatingBar) califDialog.findViewById(R.id.ratingServicios);
	rbAtencion=(RatingBar) califDialog.findViewById(R.id.ratingAtencion);
	rbAmbientacion=(RatingBar) califDialog.findViewById(R.id.ratingAmbientacion);
	
	// Each listener truncates to whole stars: a touch at 3.5 becomes 3, and setRating(3) fires the
	// listener once more with 3.0, which changes nothing further.
	rbLimpieza.setOnRatingBarChangeListener(new OnRatingBarChangeListener(){
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
			rbLimpieza.setRating((int)rating);
			ratingLimpieza=(int)rating;
		}
	});
	
	rbPrecio.setOnRatingBarChangeListener(new OnRatingBarChangeListener(){
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
			rbPrecio.setRating((int)rating);
			ratingPrecio=(int)rating;
		}
	});	
	
	rbServicios.setOnRatingBarChangeListener(new OnRatingBarChangeListener(){
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
			rbServicios.setRating((int)rating);
			ratingServicios=(int)rating;
		}
	});
	
	rbAtencion.setOnRatingBarChangeListener(new OnRatingBarChangeListener(){
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
			rbAtencion.setRating((int)rating);
			ratingAtencion=(int)rating;
		}
	});
	
	rbAmbientacion.setOnRatingBarChangeListener(new OnRatingBarChangeListener(){
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser){
			rbAmbientacion.setRating((int)rating);
			ratingAmbientacion=(int)rating;
		}
	});
	
	
	// The dialog closes right away; the outcome is reported later by a toast from the submitRating
	// thread.
	btnEnviar.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View v){
			alreadyVoted=true;
			//enviar server request al server para guardar los votos...
			new submitRating().execute();
			califDialog.dismiss();
		}		
	});
	
}

/**
 * Shows a "clicked" toast and nothing else.
 */
public void launchRatingView(View v){
	Toast.makeText(v.getContext(), "clicked", Toast.LENGTH_SHORT).show();
}


private void renderDialButton(){
	// Runs only from formatControls, before the details request returns, so curHotel.isPremium
	// here is the default Hotel's value and the Intent's premium flag decides.
	TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	
	//si no tiene capacidad para marcar lo quito de ahi...
	if(manager.getPhoneType()==TelephonyManager.PHONE_TYPE_NONE){
		// PHONE_TYPE_NONE means the device has no phone radio, so the call button is hidden.
		ivDial.setVisibility(View.INVISIBLE);
	}
	else if(curHotel.isPremium!=true&&hotelIsPremium!=true){
		ivDial.setVisibility(View.INVISIBLE);
	}
	else{
		ivDial.setVisibility(View.VISIBLE);
	}
}
private void showMapsDirectionScreen(){
	Uri uri = Uri.parse("http://maps.google.com/maps?saddr=43.0054446,-87.9678884&daddr=42.9257104,-88.0508355");
	Intent intent= new Intent(Intent.ACTION_VIEW,uri); 
	intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"); 
	startActivity(intent);
}
private void renderRandomAd(){
}
/**
 * Keeps the WebView returned by CustomAd.initAd, replacing the field.
 */
private void initWebView(){
	mWebView=CustomAd.initAd(mWebView, getApplicationContext());
}

private void renderHotelLogo(){
	// Captured as a final local so the worker thread reads the logo URL held by curHotel at this
	// moment.
	final String path =curHotel.logo;
	// the download runs on its own thread; the image is set back on the UI thread
	new Thread(){ public void run(){
	Bitmap bmp=null;
	// A null or malformed path, a network error or undecodable data leaves bmp null or throws;
	// either way the error is logged and the current image stays.
	try {
	  URL ulrn = new URL(path);
	  HttpURLConnection con = (HttpURLConnection) ulrn.openConnection();
	  InputStream is = con.getInputStream();
	  bmp = BitmapFactory.decodeStream(is);
	  is.close();
	  con.disconnect();
	} catch (Exception e) {
		Log.e("cat","Exception at transforming URL into bitmap in getBigImageBitmap. Error is: "+e.getMessage());
	}
	
	if(bmp!=null){
	  final Bitmap logo=bmp;
	  // mHandler was created on the UI thread in onCreate, so the ImageView is touched only there.
	  mHandler.post(new Runnable(){ public void run(){
	  ivHotelFoto.setImageBitmap(logo);
	  }});
	}
	}}.start();
}

public void moveToHome(View v){
	finish();
}
/**
 * Runs on the UI thread after the server answers "ok"; the like id is cached first so
 * initLikeButton sees it and clears the click listener.
 */
private void processFui(){
	//cargo en cache la info para no volverlo a mostrar
	CacheManager.addLikeId(hotelId, getApplicationContext());
	//deshabilito el boton
	btnFui.setEnabled(false);
	curHotel.alreadyLiked=1;
	//actualizo la cant de fui al hotel en el layout..
	curHotel.cantLiked++;
	// The counter is increased locally by one instead of refetching the hotel.
	initCantLikesTxt();
	initLikeButton();
	showFuiDialog();
}
/**
 * Builds a stable identifier from the device id, SIM serial and ANDROID_ID; the same inputs always
 * give the same UUID because String hash codes are deterministic.
 */
private String getDeviceId_2(){
	
	// Returned as-is when reading any of the identifiers throws.
	String deviceId="FFFFFF";
	      try {
	          TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	          final String tmDevice,tmSerial,androidId;
	          // Concatenating with "" turns a null value into the text "null", so missing
	          // identifiers still hash.
	          tmDevice = "" + tm.getDeviceId();              
	          tmSerial = "" + tm.getSimSerialNumber();
	          androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
	                    android.provider.Settings.Secure.ANDROID_ID);
	          // The ANDROID_ID hash forms the high 64 bits; the low 64 bits combine the device id
	          // hash shifted left 32 bits with the SIM serial hash.
	          UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	          
	          deviceId = deviceUuid.toString();
	      }
	      catch (Exception e) {
	      }
	 
	      return deviceId;
	}

/**
 * Example: 0 hides the text, 1 shows the singular sentence, and 5 shows "5 personas fueron y les
 * gustó!".
 */
private void initCantLikesTxt(){
	//cargo el contador
	int c=curHotel.cantLiked;
	if(c==0){
		txtFui.setVisibility(View.INVISIBLE);
	}
	else{
		txtFui.setVisibility(View.VISIBLE);
	}
	if(c==1){
	txtFui.setText("1 persona fué y le gustó!");
	}
	if(c>1){
		txtFui.setText(c+" personas fueron y les gustó!");
		}
}
private void initLikeButton(){
	// The local cache wins; otherwise a server flag of 1 marks the button on and records the hotel
	// both as liked and as a favourite. With neither, the button is left as formatControls set it.
	if(CacheManager.idAlreadyLiked(getApplicationContext(), hotelId)){
		//veo si en cache esta como "like"		
			btnFui.setOnClickListener(null);
			btnFui.setImageResource(R.drawable.bot_fui_on);
	}
	else if(curHotel.alreadyLiked==1){
			btnFui.setImageResource(R.drawable.bot_fui_on);
			//marco al hotel como fui en cache
			CacheManager.addLikeId(hotelId, getApplicationContext());
			
			//se agrega a favoritos si ya fue...
			CacheManager.addAndSaveFavoriteId(hotelId, getApplicationContext());
	}
}
private void renderRating(){
	//solo muestro el rating si el hotel tiene calificaciones
	if(!(curHotel.rating<.5)||curHotel.cantCalificaciones!=0){
		//muestro el rating y lo seteo en la barrita
		txtRatingND.setVisibility(View.GONE);
		// Shown when the rating is at least 0.5 or any rating has been counted; for example rating
		// 0.3 with 0 ratings keeps the "not available" label and leaves the bar untouched.
		ratingBarInfo.setRating(curHotel.rating);
	}
	
}
/** Downloads the photo at that position on its own thread and shows it on the UI thread. */
private void showBigImage(final GalleryAdapter adapter, final int position){
	// The adapter fetch runs off the UI thread; a null bitmap passed to setImageBitmap clears the
	// big image.
	new Thread(){ public void run(){
		final Bitmap bmp=adapter.getBigImageBitmap(position);
		mHandler.post(new Runnable(){ public void run(){
			ivFotoHabitacion.setImageBitmap(bmp);
		}});
	}}.start();
}
private void renderTelefono(){
	txtTel.setText(curHotel.tel);
}
/**
 * Called once from fillAllFields, after curHotel holds the server data.
 */
private void loadPhotoGallery(){
	fotoGallery = (ExpandableHeightGridView) findViewById(R.id.gallerygridview);
	fotoGallery.setExpanded(true);
	ivFotoHabitacion = (ImageView) findViewById(R.id.ivSelectedPic);
	
	// The adapter is final so the click listener and showBigImage use the same instance.
	final GalleryAdapter adapter=new GalleryAdapter(getApplicationContext(),curHotel.pics);
	fotoGallery.setAdapter(adapter);
	
	// With exactly one photo the tab keeps its layout colour unless the hotel is premium.
	if(curHotel.pics.size()>1){
		btnFotos.setTextColor(enabledColor);
	}
	
	//seteo la seleccion por default
	
	try{
		// The try covers only starting the thread; the download and any error inside it happen on
		// the new thread, outside this block.
		showBigImage(adapter, 0);
	}catch(Exception e){
		
	}
	//seteo el click listener del grid...
    fotoGallery.setOnItemClickListener(new OnItemClickListener() {

		// Tapping a thumbnail loads that position's large image in the same way as the default
		// selection.
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			//seteo la imagen seleccionada en el imageview del centro
			showBigImage(adapter, position);
			
			
		}
    });
    //sino hay fotos oculto el contenido en post.
    if(curHotel.pics.size()==0){
    	// With no photos the grid is removed from layout, leaving only the large image view.
    	fotoGallery.setVisibility(View.GONE);
    }

}

private void loadServiceGrid(){
	//setea el grid de los servicios
	serviceGrid = (ExpandableHeightGridView) findViewById(R.id.servicegridview);
	// Services come from the server data; the grid expands and blends on a transparent background.
	final ServiceGridAdapter adapter = new ServiceGridAdapter(getApplicationContext(),curHotel.servicios);
	serviceGrid.setAdapter(adapter);
	serviceGrid.setCacheColorHint(Color.TRANSPARENT);
	
	serviceGrid.setExpanded(true);
	// Same rule as photos: more than one entry whitens the tab.
	if(curHotel.servicios.size()>1){
		btnServic.setTextColor(enabledColor);
	}
	serviceGrid.setOnItemClickListener(new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			// serviceToast was created in onCreate, so normally the existing toast gets new text,
			// and fast taps update one toast instead of queueing several.
			if(serviceToast==null){
				serviceToast=Toast.makeText(getApplicationContext(), curHotel.servicios.get(position).name, Toast.LENGTH_SHORT);
			}
			else{
				serviceToast.setText(curHotel.servicios.get(position).name);
			}
			// Shown at the top so the toast does not cover the grid.
			serviceToast.setGravity(Gravity.TOP, 0, 0);serviceToast.show();
			
		}
    });
}
private void loadTarjetaGrid(){
	
	//setea el grid de las tarjetas
	tarjetaGrid = (ExpandableHeightGridView) findViewById(R.id.tarjetagridview);
	tarjetaGrid.setExpanded(true);
	// Columns equal the card count up to five: 3 cards give 3 columns, 8 cards give 5 columns over
	// two rows.
	if(curHotel.tarjetas.size()<5){
		tarjetaGrid.setNumColumns(curHotel.tarjetas.size());
	}else{
		tarjetaGrid.setNumColumns(5);
	}
	
	Log.i("cat","Tarjetas amount: "+curHotel.tarjetas.size());
	
	final TarjetaGridAdapter tarjetaAdapter = new TarjetaGridAdapter(getApplicationContext(),curHotel.tarjetas);
	
	tarjetaGrid.setAdapter(tarjetaAdapter);
    // With no cards the grid is hidden after setNumColumns(0) was applied.
    if(curHotel.tarjetas.size()<1){
		tarjetaGrid.setVisibility(View.GONE);
	}
}
/**
 * Appends rows to the existing ListHabitaciones content; it runs once per details load, from
 * fillAllFields.
 */
private void loadHabitacionesList(){
	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	//cargo las tarjetas
	loadTarjetaGrid();
	
	// The card grid is filled first, every time the room list is built.
	ViewGroup viewGroup = (ViewGroup) findViewById(R.id.ListHabitaciones);
	if(curHotel.detalleHabitaciones.size()>1){
		btnHab.setTextColor(enabledColor);
	}
	
	for(int current=0;current<curHotel.detalleHabitaciones.size();current++){
		View view = inflater.inflate(R.layout.habitacion_list_item, null);
		TextView habName=(TextView)view.findViewById(R.id.txtHabName);
		TextView habPrecio=(TextView)view.findViewById(R.id.txtHabPrecio);
		TextView habDesc=(TextView)view.findViewById(R.id.txtHabDesc);
		
		DetalleHabitacion hab = curHotel.detalleHabitaciones.get(current);
		
		// The first room is shown without a price; every later room gets the currency and price,
		// as in "Bs 250".
		if(current==0){
			habName.setText(hab.nombre);
			habDesc.setText(hab.desc);	
		}
		else{
			habName.setText(hab.nombre);
			habPrecio.setText(curHotel.moneda+" "+hab.precio);
			habDesc.setText(hab.desc);
		}
	
		viewGroup.addView(view);
		// Separators go only between rows: 3 rooms add row, separator, row, separator, row, five
		// children in all.
		if(current<(curHotel.detalleHabitaciones.size()-1)){
		view = inflater.inflate(R.layout.separador_habitacion_list_item, null, false);
		viewGroup.addView(view);
		}
	}
	
}


/**
 * Collapses a section when either the section or its no-data label is visible. Otherwise, for a
 * section that is GONE, it shows the section with a down arrow, or hides the section's children
 * and shows the label, keeping the caller's title.
 */
private void toggleVisibility(View v,Button b,Boolean dataIsPresent,int resId){
	// resId names the no-data TextView paired with this section.
	TextView txtNotLoaded=(TextView) findViewById(resId);
	
	// Callers pass LinearLayouts, whose children are hidden one by one when there is no data.
	LinearLayout ll = (LinearLayout)v;
	String title=b.getText().toString();
	String.valueOf(title.charAt(0));
	
	// Checking the label as well lets a second tap close a section that only showed its no-data
	// text.
	if(v.getVisibility()==View.VISIBLE||txtNotLoaded.getVisibility()==View.VISIBLE){
		v.setVisibility(View.GONE);
		txtNotLoaded.setVisibility(View.GONE);
		title=res.getString(R.string.arrowRight)+ title.substring(1);
	}
	else if(v.getVisibility()==View.GONE){	
		//si el hotel tiene datos los muestro, sino muestro el label que manifiesta que no hay datos
		if(!dataIsPresent){
			// Hiding the children keeps the container itself GONE while the no-data label takes
			// its place.
			for(int i=0;i<ll.getChildCount();i++){
				View vChild=ll.getChildAt(i);
				vChild.setVisibility(View.GONE);
			}
			txtNotLoaded.setVisibility(View.VISIBLE);
		}
		else{//muestro la seccion
			v.setVisibility(View.VISIBLE);			
			title =res.getString(R.string.arrowDown)+ title.substring(1);
		}
	}
	// The title keeps everything after the first character, which holds the arrow.
	b.setText(title);
	
}

/**
 * Same as toggleVisibility without the data check, used only for the map, which always has
 * content.
 */
private void simpleToggleVisibility(View v,Button b){
	String title=b.getText().toString();
	String.valueOf(title.charAt(0));
	// Example: a visible map with title "x Mapa" becomes GONE with arrowRight followed by " Mapa".
	if(v.getVisibility()==View.VISIBLE){
		v.setVisibility(View.GONE);
		title=res.getString(R.string.arrowRight)+ title.substring(1);
	}
	else if(v.getVisibility()==View.GONE){		
			v.setVisibility(View.VISIBLE);
			title =res.getString(R.string.arrowDown)+ title.substring(1);
	}
	b.setText(title);	
}

private void Dial(String phone){
	Intent myintent = new Intent(Intent.ACTION_CALL);      
    // Strips hyphens and parentheses: "(0212)555-0100" becomes "tel:02125550100"; spaces stay, and
    // a null tel would throw on replace.
    myintent.setData(Uri.parse("tel:"+phone.replace("-","").replace("(","").replace(")","")));
    // ACTION_CALL dials at once without the dialer confirmation, which on Android needs the
    // CALL_PHONE permission.
    myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(myintent);  
}



/**
 * Handles the system options menu: id 0 opens the report screen with the hotel's name and id, and
 * id 1 opens the invite screen.
 */
public boolean onMenuItemSelected(int featureId, MenuItem item) {
	switch(item.getItemId()){
	case 0:
		Intent i=new Intent(this,DenunciaActivity.class);
        i.putExtra("hotelName",hotelName);
        i.putExtra("hotelId",hotelId);
        startActivity(i);
		break;
	case 1:
		   showInviteScreen();
		break;
	}
	return super.onMenuItemSelected(featureId, item);
}

/**
 * Only the hotel id is passed to the invite screen.
 */
private void showInviteScreen(){
	Intent j=new Intent(this,InvitacionActivity.class);
	j.putExtra("hotelId", hotelId);
	startActivity(j);
}
/**
 * MapActivity requires this; false states that no route is drawn on the map.
 */
protected boolean isRouteDisplayed()
{
	return false;
}


@Override
public void onPause(){
	// Stopping the overlay before super.onPause stops location updates while the screen is hidden.
	myLocationOverlay.disableMyLocation();
	mMenu.hide();
	super.onPause();
}

@Override
public void onResume(){
		myLocationOverlay.enableMyLocation();
		//cargo la imagen de la bandera
		int flagDrawable = CacheManager.loadIntPreference(CustomPreferences.PREF_FLAG,getApplicationContext());
		// The stored int is used directly as a drawable resource id.
		imgBanderaChica.setImageResource(flagDrawable);
		
		relIcoMenu.setOnClickListener(new OnClickListener() {
		    	@Override
				public void onClick(View arg0) {
		    		//en vez de dar el toggle va a mostrar el menu...
		    		fan.showMenu();
		    		mMenu.loadMenuItems(fan.getMenuView());
				}
		});
		
		// The fan menu is closed after super.onResume so the screen comes back showing the
		// details.
		super.onResume();
		fan.forceMenuClose();
				
	
}
private void processOnLocation(Location location){
}

/**
 * Converts degrees to the microdegree integers GeoPoint uses: 10.5 becomes 10500000.
 */
private void point(Location location){
	int lat = (int) (location.getLatitude() * 1E6);
	int lng = (int) (location.getLongitude() * 1E6);
 
	GeoPoint point = new GeoPoint(lat, lng);
	mapController.animateTo(point);
 
	List<Overlay> mapOverlays = mapView.getOverlays();
	Drawable drawable = this.getResources().getDrawable(R.drawable.hotel_pinpoint);
 
	// A new overlay is added on every call, so repeated calls stack pins instead of moving one.
	CustomItemizedOverlay itemizedOverlay = new CustomItemizedOverlay(drawable, this);
	OverlayItem overlayitem = new OverlayItem(point, hotelName,hotelAddress);
 
	itemizedOverlay.addOverlay(overlayitem);
	mapOverlays.add(itemizedOverlay);
}

/**
 * Same as the Location version but with the dot drawable and fixed title strings.
 */
private void point(float lati, float longit){
	int lat = (int) (lati* 1E6);
	int lng = (int) (longit * 1E6);	
 
	GeoPoint point = new GeoPoint(lat, lng);
	mapController.animateTo(point);
 
	List<Overlay> mapOverlays = mapView.getOverlays();
	Drawable drawable = this.getResources().getDrawable(R.drawable.dot);
 
	CustomItemizedOverlay itemizedOverlay = new CustomItemizedOverlay(drawable, this);
	OverlayItem overlayitem = new OverlayItem(point, "Title", "ContentText");
 
	itemizedOverlay.addOverlay(overlayitem);
	mapOverlays.add(itemizedOverlay);
}

public void onLocationChanged(Location location) {
}


public void onProviderDisabled(String arg0) {
	
}


public void onProviderEnabled(String arg0) {
	
}


public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	
}
/**
 * Caches the application context on first use so later toasts share one Context.
 */
private Context getCurContext(){
	if(_context==null)
		_context=getApplicationContext();
	return _context;		
}
/**
 * Makes a blocking HTTP request, so it must run off the UI thread.
 */
private JSONObject getLocationInfo(String address) {
	   HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" +
	                   address + "ka&sensor=false");  
	   HttpClient client = new DefaultHttpClient();
	   HttpResponse response;
	   StringBuilder stringBuilder = new StringBuilder();
	 
	   try {
	    response = client.execute(httpGet);
	    HttpEntity entity = response.getEntity();
	    InputStream stream = entity.getContent();
	    int b;
	    // Reads the body one byte at a time into the builder.
	    while ((b = stream.read()) != -1) {
	     stringBuilder.append((char) b);
	    }
	   } catch (ClientProtocolException e) {
	   } catch (IOException e) {
	   }
	 
	   JSONObject jsonObject = new JSONObject();       
	   try {
	    // A failed request leaves the builder empty; parsing "" throws JSONException, and the
	    // empty JSONObject above is returned.
	    jsonObject = new JSONObject(stringBuilder.toString());
	   } catch (JSONException e) {
	 
	    e.printStackTrace();
	   }
	 
	   return jsonObject; 
	 }

/**
 * Takes the first geocoder result; a missing key or empty results array is caught, leaving both
 * values 0 and returning GeoPoint(0, 0).
 */
private GeoPoint getGeoPoint(JSONObject jsonObject) {
 
	 Double lon = new Double(0);
	 Double lat = new Double(0);
	 
	 try {
 
		lon =((JSONArray)jsonObject.get("results")).getJSONObject(0)
	        .getJSONObject("geometry").getJSONObject("location")
	        .getDouble("lng");
 
		lat =
			  ((JSONArray)jsonObject.get("results")).getJSONObject(0)
	        .getJSONObject("geometry").getJSONObject("location")
	        .getDouble("lat");
		} catch (JSONException e) {
			e.printStackTrace();
			}
		// Example: lat 10.5 and lon -66.9 give GeoPoint(10500000, -66900000).
		return new GeoPoint((int) (lat * 1E6),
	       (int) (lon * 1E6));
}
private void loadCustomMenu(final Boolean isFirstRun){
	// A fresh CustomMenu is built on every call, replacing any earlier instance.
	mMenu = new CustomMenu(this, this, getLayoutInflater());
	mMenu.setHideOnSelect(true);
	
	ArrayList<CustomMenuItem> menuItems=null;
	menuItems = new ArrayList<CustomMenuItem>();
	
	// Ids must match the cases in MenuItemSelectedEvent; no item here uses id 1.
	menuItems.add(new CustomMenuItem(0, "Invitar a alguien...",R.drawable.ico_r_invitar));
	menuItems.add(new CustomMenuItem(2, "Calificar hotel",R.drawable.ico_r_calificar));
	menuItems.add(new CustomMenuItem(3, "Agregar a favoritos",R.drawable.ico_r_favoritos));
	menuItems.add(new CustomMenuItem(4, "Denunciar hotel",R.drawable.ico_r_denunciar));
	menuItems.add(new CustomMenuItem(5, "Dejar comentario",R.drawable.ico_r_dejar_coment));
	// The comments entry exists only when online; its label depends on whether the details have
	// loaded.
	if(isWifiProviderOn){
		// First run with 0 comments shows the loading label; after the details arrive, 0 comments
		// show "(0)".
		if(curHotel.cantComment==0&&isFirstRun){
			menuItems.add(new CustomMenuItem(6, "Cargando comentarios...",R.drawable.ico_r_ver_coment,true));
		}
		if(curHotel.cantComment==0&&!isFirstRun){
			menuItems.add(new CustomMenuItem(6, "Ver comentarios (0)",R.drawable.ico_r_ver_coment,true));
		}
		if(curHotel.cantComment==1){
			menuItems.add(new CustomMenuItem(6, "Ver comentario ("+curHotel.cantComment+")",R.drawable.ico_r_ver_coment));
			
		}
		if(curHotel.cantComment>1){
			menuItems.add(new CustomMenuItem(6, "Ver comentarios ("+curHotel.cantComment+")",R.drawable.ico_r_ver_coment));
			
		}
			
	}
	menuItems.add(new CustomMenuItem(7, "Cuánto te salió?",R.drawable.ico_r_moneda));
	

	//solo hago el set items si no esta mostrando el menu,
	//porque es una actividad asincrona y se puede cambiar de pantallas en cualquier momento..
	if(!mMenu.isShowing()){
		// isShowing is asked of the new instance created above; any exception from setMenuItems is
		// ignored, leaving the menu without these items.
		try{
			mMenu.setMenuItems(menuItems);
		}catch(Exception e){
		}
	}
}
@Override
public void MenuItemSelectedEvent(CustomMenuItem selection) {
	// Every selection first makes the same fan.showMenu() call as the menu icon, then acts on the
	// chosen id.
	fan.showMenu();
	switch(selection.getId()){
	case 0:
		Intent i=new Intent(this,InvitacionActivity.class);
		i.putExtra("hotelId",hotelId);
		startActivity(i);
		//envia a la actividad de invitacion..
		break;
		
	// No item built in loadCustomMenu has id 1; id 4 is the report entry that passes the hotel's
	// data.
	case 1:
		Intent j=new Intent(this,DenunciaActivity.class);
		
		startActivity(j);
		//envia a la actividad de denuncia..
		break;
	case 2:
		showCalificarDialog();
		break;
	case 3:
		addToFavorites();
		break;
	case 4:
		Intent k=new Intent(this,DenunciaActivity.class);
        k.putExtra("hotelName",hotelName);
        k.putExtra("hotelId",hotelId);
        startActivity(k);
		break;
	case 5:
		Intent l=new Intent(this,SendCommentActivity.class);
        l.putExtra("hotelId",hotelId);
        startActivity(l);
        break;
	case 6:
		// With no comments the entry does nothing.
		if(curHotel.cantComment>0){
			Intent z=new Intent(this,SeeCommentActivity.class);
	        z.putExtra("hotelId",hotelId);
	        startActivity(z);
		}
		//ir a l pantalla de los comentarios si hay...
        break;
	case 7:
		//ir a l pantalla de plata...
		Intent x=new Intent(this,CuantoTeSalioActivity.class);
        x.putExtra("hotelId",hotelId);
        startActivity(x);
        break;	
	}
	
}
/**
 * Stores the id through the cache helper, then confirms with a toast.
 */
private void addToFavorites(){
	//guarda en Mis Hoteles Favoritos...	
	CacheManager.addAndSaveFavoriteId(hotelId, getApplicationContext());
	Toast.makeText(getCurContext(), "Hotel agregado exitosamente al listado de favoritos", Toast.LENGTH_SHORT).show();
}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Menu and Back return true, consuming the key; other keys go to the default handling.
			boolean ret = true;
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				//muestra el menu
				fan.showMenu();
				mMenu.loadMenuItems(fan.getMenuView());
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Back first closes an open custom menu and only finishes the activity when none
				// is showing.
				if (mMenu.isShowing()) {
					// hide the menu instead
					mMenu.hide();
				} else {
					// else go as normal back button
					finish();
				}
			}
			else {
				ret = super.onKeyDown(keyCode, event);
			}
			return ret;
	}
	//esto muestra u oculta el custom menu
	private void doMenu() {
		// Toggles the custom menu anchored on the main layout view.
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			mMenu.show(findViewById(R.id.mainlayout));
		}
	}
	
 /**
  * Runs on the UI thread, resets alreadyPressed, and dismisses mpopup when one is set, otherwise
  * logs an error.
  */
 class DismissPopup implements Runnable {
	    @Override
	    public void run() {
	    	
	    	alreadyPressed=false;
	        if (mpopup != null) {
	            mpopup.dismiss();
	        } else {
	        	Log.e("cat", "MPOPUP IS NULLLL!! CANT DISMISS you cant handle the truth");
	        }
	    }
	}
 
	private Runnable dismissDialog= new Runnable(){
		public void run(){
			mpopup.dismiss();
		}
	};

	//pide los detalles del hotel al server
	private Thread getHotelDetails = new Thread() {
	@Override
	public void run()
	{	
		// Blocking request: posts the hotel id and the device id, parses the reply into a new
		// Hotel, then hands rendering to the UI thread.
		try {			
			HttpClient httpclient = new DefaultHttpClient();		
		    HttpPost httppost = new HttpPost("http://www.hotelguide.example/hoteldetalle.php");
		    
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        
	        nameValuePairs.add(new BasicNameValuePair("idhotel",String.valueOf(hotelId)));
	        nameValuePairs.add(new BasicNameValuePair("idand",getDeviceId_2()));
	        //le agrego estos parametros a la llamada HTTP
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity r_entity = response.getEntity(); 
	        
        	HTTPHelper._getResponseBody(httppost.getEntity());
	        String result=EntityUtils.toString(r_entity);	        
	       // Assigned on this worker thread; the handler post on the next line hands the new
	       // object to the UI thread.
	       curHotel=XMLHelper.getHotelDetails(result);
	       
	       mHandler.post(fillAllFields);
	       
	    } catch (Exception e) {
	    	// On any failure curHotel keeps its default and fillAllFields is never posted, so the
	    	// sections keep their defaults and the menu keeps the loading label.
	    	Log.e("cat", "Error in getHotelDetails. error is: "+e.getMessage());
		}
	}
	};
	
	/**
	 * Runs on the UI thread once per successful details load; the order matters only in that
	 * loadCustomMenu comes last, so the menu sees the loaded comment count.
	 */
	private Runnable fillAllFields = new Runnable() {
	@Override
	public void run()
	{
			AQuery aq = new AQuery(HotelDetailActivity.this);
			// The promotion image is loaded by AQuery only when the server sent a non-empty URL.
			if(!curHotel.promocion.equals("")){
				aq.id(R.id.ivPromocion).image(curHotel.promocion);
				aq.id(R.id.ivPromocion).height(102);
			}
		
		renderTelefono();
		loadPhotoGallery();  
		loadServiceGrid();
		renderHotelLogo();
		renderRating();
		loadHabitacionesList();
		initLikeButton();
		initCantLikesTxt();
		//actualizo el menu para mostrar la cantidad de comentarios
		loadCustomMenu(false);
	}
	};
	
	private class getHotelDets extends AsyncTask<Void, Void, Void> {
	    @Override
	    protected Void doInBackground(Void... params) {
	    	// A Thread that was never started is not alive, so the first call takes the else
	    	// branch and runs the request directly on the AsyncTask's worker thread.
	    	if(getHotelDetails.isAlive()){
	    		getHotelDetails.start();
	    	}
	    	else
	    	{
	    		getHotelDetails.run();
	    	}
	    	
	        return null;
	    }
	}
	//submit rating
	private class submitRating extends AsyncTask<Void, Void, Void> {
	    /**
	     * Inside this class the simple name submitRating resolves to the Thread field, because a
	     * variable name obscures a type name in expression context.
	     */
	    @Override
	    protected Void doInBackground(Void... params) {
	    	if(submitRating.isAlive()){
	    		submitRating.start();
	    	}
	    	else
	    	{
	    		// Calling run() directly never starts the Thread, so it can be invoked again by
	    		// each new AsyncTask, once per rating submission.
	    		submitRating.run();
	    	}
	    	
	        return null;
	    }
	}
	
	
	
	private Thread submitRating = new Thread() {
		@Override
		public void run()
		{	
			try {
				
				// Sends the hotel id and the five whole-star values captured by the rating dialog.
				HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost("http://www.hotelguide.example/savecalif.php");
			       
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        
			    nameValuePairs.add(new BasicNameValuePair("idhotel",String.valueOf(hotelId)));
			    nameValuePairs.add(new BasicNameValuePair("limpieza",String.valueOf(ratingLimpieza)));
			    nameValuePairs.add(new BasicNameValuePair("precio",String.valueOf(ratingPrecio)));
			    nameValuePairs.add(new BasicNameValuePair("servicios",String.valueOf(ratingServicios)));
			    nameValuePairs.add(new BasicNameValuePair("atencion",String.valueOf(ratingAtencion)));
			    nameValuePairs.add(new BasicNameValuePair("ambiente",String.valueOf(ratingAmbientacion)));
			    Utils.showURL(httppost,nameValuePairs);

		        //le agrego estos parametros a la llamada HTTP
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        
		        //armo el response buscando el stream y demas
		        HttpResponse response = httpclient.execute(httppost);
		        HttpEntity r_entity = response.getEntity(); 
		        
	        	HTTPHelper._getResponseBody(httppost.getEntity());
	        	String result=EntityUtils.toString(r_entity);
		        
		        // An error code of "0" means success; any other code logs and shows the error
		        // toast.
		        final String errCode = XMLHelper.extractErrCode(result);
		        mHandler.post(new Runnable(){ public void run(){
		        if(!errCode.equals("0")){
		        	Log.e("cat","Error en submitRating callback. Errcode devuelto es:"+errCode+" - El hotelId es: "+hotelId);
		        	Toast.makeText(getCurContext(), "Ha ocurrido un error al calificar al hotel", Toast.LENGTH_SHORT).show();

		        }
		        else{
		        	Toast.makeText(getCurContext(), "La calificación ha sido enviada", Toast.LENGTH_SHORT).show();

		        }
		        }});
		        
		        // postAtFrontOfQueue makes DismissPopup run before the toast posted just above; if
		        // an exception occurs earlier, neither is posted and only the log remains.
		        mHandler.postAtFrontOfQueue(mDismissPopup);
	        } catch (Exception e) {
				Log.e("cat", "Error in submitRating. error is: "+e.getMessage());
			}
		}
		};
	
	private Thread sendLike = new Thread() {
		@Override
		public void run()
		{	
			// Reports every outcome through a toast or processFui on the UI thread, since toasts
			// and views must not be touched from this thread.
			try{
		        HttpClient httpclient = new DefaultHttpClient();
		       
		        HttpPost httppost = new HttpPost("http://www.hotelguide.example/ilikeit.php");
			       
	            //cargo la array con los valores a enviar por POST
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            nameValuePairs.add(new BasicNameValuePair("idhotel",String.valueOf(hotelId)));
	            // The device id lets the server tell a repeated like from the same device.
	            nameValuePairs.add(new BasicNameValuePair("idand",getDeviceId_2()));
	            
	            //le agrego estos parametros a la llamada HTTP
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	           
	            HttpResponse response = httpclient.execute(httppost);
	            HttpEntity r_entity = response.getEntity(); 
	            
	            HTTPHelper._getResponseBody(httppost.getEntity());
	            String result =EntityUtils.toString(r_entity);
	 
	            String returnCode=XMLHelper.extractReturnCode(result);
	            
	            // Only "ok" counts as a new like; any other code is treated as a vote already
	            // cast.
	            if(returnCode.equals("ok")){
	            	//agrego el like del hotel...
	            	mHandler.post(new Runnable(){
	            		public void run(){
	            			processFui();
	            		}	            		
	            	});
	            }
	            else{
	            	mHandler.post(new Runnable(){ public void run(){
	            	Toast.makeText(getApplicationContext(), "Ya votaste este hotel!",Toast.LENGTH_SHORT).show();
	            	}});
	            }
		    } catch (Exception e) {
		    	// Network or parsing failures leave the button and cache unchanged, so the user
		    	// can try again.
		    	mHandler.post(new Runnable(){ public void run(){
		    	Toast.makeText(getApplicationContext(), "Problemas al enviar datos, por favor intente de nuevo mas tarde!",Toast.LENGTH_SHORT).show();
		    	}});
				Log.e("cat", "Error in sendLike. error is: "+e.getMessage());
			}
		}
		};
		
	class MapOverlay extends Overlay
    {
       /**
        * Geocodes an address and moves the map to the first match; no match leaves the map where
        * it is.
        */
       private void pointSpecificLocation(String address){
    	   Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
    	   try {
    	    List<Address> addresses = geocoder.getFromLocationName(address, 1);
    	    if(addresses.size() > 0) { 
    	        GeoPoint p = new GeoPoint(
    	            (int) (addresses.get(0).getLatitude() * 1E6), 
    	            (int) (addresses.get(0).getLongitude() * 1E6)); 

    	       mapController.animateTo(p);
    	       mapView.invalidate(); 
    	    }
    	   }   
    	   catch (IOException e) {
    	            e.printStackTrace();
    	            Log.e("","Error in geocoder. Error is: "+e.getMessage());
    	   }
    	}
    	
           @Override
           public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) 
           {
               // In the Maps overlay API returning true asks for an immediate redraw; this draw
               // paints nothing.
               return true;
           }

           @Override
           public boolean onTouchEvent(MotionEvent event, MapView mapView) 
           {   
               // Returning false lets the map handle the touch.
               return false;
           }                   
           
    }
	
		private void showFuiDialog(){
			// Shown after a successful like; a new dialog is built each time.
			dialogFui= new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar);
			
			dialogFui.setContentView(R.layout.dialog_fui);
			dialogFui.show();
			Button botOk=(Button)dialogFui.findViewById(R.id.btnAceptar);
			botOk.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					dialogFui.dismiss();
					}
			});
			// Called after setContentView so the dialog's text view exists.
			initFuiText();

		}
		private void initFuiText(){
			// This local shadows the txtFui field; it refers to the dialog's own text view.
			TextView txtFui=(TextView)dialogFui.findViewById(R.id.txtFuiYMeGusto);
			int cantLiked=curHotel.cantLiked;
			// HTML fragment appended to the message and rendered underlined, bold and coloured by
			// Html.fromHtml.
			String calificarloFormatted="<u><b><font color=\"#f09030\">calificarlo</font></b></u>";
			if(cantLiked==0){
				txtFui.setVisibility(View.INVISIBLE);
			}
			else{
				txtFui.setVisibility(View.VISIBLE);
			}
			String msg="";
			// The count is formatted into a string resource: 1 uses the singular text, and 3 fills
			// the plural text with 3.
			if(cantLiked==1){
				msg=getString(R.string.fuiymegusto,1);
				txtFui.setText(Html.fromHtml(msg+" "+calificarloFormatted));
			}
			if(cantLiked>1){
				msg=getString(R.string.fueronylesgusto,cantLiked);
				txtFui.setText(Html.fromHtml(msg+" "+calificarloFormatted));
			}
			// Tapping the message closes this dialog and opens the rating dialog.
			txtFui.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					dialogFui.dismiss();
					showCalificarDialog();
				}
			});
		}
  
}
