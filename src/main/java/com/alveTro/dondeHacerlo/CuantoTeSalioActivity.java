/*
 * Collects up to five room prices for the hotel whose id arrives in the launching intent, posts
 * them as a URL-encoded form to a server, and then closes the screen. onCreate binds the views and
 * shows a "$" label when the stored country preference is "Argentina". It also gives each price
 * field listeners that clear the "Precio" placeholder. The send button runs validar; on success it
 * starts the submitPrecioHab thread. That thread reads the fields, adds a device identifier from
 * getDeviceId_2, posts the form and reports the outcome with a toast on the UI thread before
 * finishing the activity.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CuantoTeSalioActivity extends Activity {
	Button botEnviar;
	EditText editPrecioOne;
	EditText editPrecioTwo;
	EditText editPrecioThree;
	EditText editPrecioFour;
	EditText editPrecioFive;
	TextView txtPrecioOne;
	TextView txtPrecioTwo;
	TextView txtPrecioThree;
	TextView txtPrecioFour;
	TextView txtPrecioFive;
	private int hotelId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cuantotesalio);
        // Defaults to 0 when the intent carries no "hotelId" extra; the value is sent unchanged as
        // the idhotel form field.
        hotelId = getIntent().getIntExtra("hotelId", 0);
        
        // Must run before obtener_pais and the listener setup calls, since they all dereference
        // the view fields that initialize assigns.
        initialize();
        obtener_pais();
        setAutoEraseListenerPrecioOne();
        setAutoEraseListenerPrecioTwo();
        setAutoEraseListenerPrecioThree();
        setAutoEraseListenerPrecioFour();
        setAutoEraseListenerPrecioFive();
        
        botEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation reads the fields on the UI thread; the background send reads them
				// again when it builds the form.
				if (validar())
				{
					// Each send runs on a new background thread.
					new Thread(submitPrecioHab).start();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Datos incompletos!", Toast.LENGTH_SHORT).show();
				}
			}
        });
	}

	/**
	 * Runs off the UI thread because it performs a blocking HTTP post. Success and failure both
	 * end the same way: a toast on the UI thread followed by finish(), so the screen closes either
	 * way.
	 */
	private Thread submitPrecioHab = new Thread()
	{
		@Override
		public void run()
		{	
			try 
			{
				HttpClient httpclient = new DefaultHttpClient();
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				HttpPost httppost = new HttpPost("http://www.appserver.example/savepropprecio.php");

				// The device identifier comes from getDeviceId_2, or is "FFFFFF" if building it
				// failed.
				nameValuePairs.add(new BasicNameValuePair("idandroid", getDeviceId_2()));
				nameValuePairs.add(new BasicNameValuePair("idhotel", String.valueOf(hotelId)));
				nameValuePairs.add(new BasicNameValuePair("precio1", editPrecioOne.getText().toString()));
				// The first price is always sent with its text and the fixed room name, because
				// validar has already required it to be filled.
				nameValuePairs.add(new BasicNameValuePair("nombhab1", "habitacion1"));
				
				// Fields 2 to 5 send an empty price and an empty name when the field is blank or
				// still reads "Precio". For example, "  " or "Precio" yields precio2="" and
				// nombhab2="", while "1200" yields precio2="1200" and nombhab2="habitacion2". The
				// untrimmed text is what gets sent.
				if (editPrecioTwo.getText().toString().trim().equals("") || editPrecioTwo.getText().toString().equals("Precio"))
				{
					nameValuePairs.add(new BasicNameValuePair("precio2", ""));
					nameValuePairs.add(new BasicNameValuePair("nombhab2", ""));
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair("precio2", editPrecioTwo.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("nombhab2", "habitacion2"));
				}
				
				if (editPrecioThree.getText().toString().trim().equals("") || editPrecioThree.getText().toString().equals("Precio"))
				{
					nameValuePairs.add(new BasicNameValuePair("precio3", ""));
					nameValuePairs.add(new BasicNameValuePair("nombhab3", ""));
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair("precio3", editPrecioThree.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("nombhab3", "habitacion3"));
				}
				
				if (editPrecioFour.getText().toString().trim().equals("") || editPrecioFour.getText().toString().equals("Precio"))
				{
					nameValuePairs.add(new BasicNameValuePair("precio4", ""));
					nameValuePairs.add(new BasicNameValuePair("nombhab4", ""));
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair("precio4", editPrecioFour.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("nombhab4", "habitacion4"));
				}
				
				if (editPrecioFive.getText().toString().trim().equals("") || editPrecioFive.getText().toString().equals("Precio"))
				{
					nameValuePairs.add(new BasicNameValuePair("precio5", ""));
					nameValuePairs.add(new BasicNameValuePair("nombhab5", ""));
				}
				else
				{
					nameValuePairs.add(new BasicNameValuePair("precio5", editPrecioFive.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("nombhab5", "habitacion5"));
				}
				
				// The pairs are encoded in list order as an application/x-www-form-urlencoded
				// body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				// The response is not read, so any call that returns without throwing counts as a
				// successful send.
				httpclient.execute(httppost);
				// A new client is built on every run, so its connections are released here once
				// the request is done.
				httpclient.getConnectionManager().shutdown();
				
				// Toast and finish touch the UI, so they are posted to the main thread instead of
				// running on this worker thread.
				runOnUiThread(new Runnable() { public void run() {
				Toast.makeText(getApplicationContext(), "Los datos han sido enviados!", Toast.LENGTH_SHORT).show();
				finish();
				}});
			} 
			catch (Exception e)
			{
				 // Any exception from building or sending the request lands here, including
				 // network failures.
				 runOnUiThread(new Runnable() { public void run() {
				 Toast.makeText(getApplicationContext(), "Error de conexión, intente más tarde!", Toast.LENGTH_SHORT).show();
				 finish();
				 }});
			}
		}
	};
	
	/**
	 * These lookups depend on setContentView having installed the cuantotesalio layout first.
	 */
	private void initialize()
	{
		editPrecioOne = (EditText)findViewById(R.id.editPrecioOne);
		editPrecioTwo = (EditText)findViewById(R.id.editPrecioTwo);
		editPrecioThree = (EditText)findViewById(R.id.editPrecioThree);
		editPrecioFour = (EditText)findViewById(R.id.editPrecioFour);
		editPrecioFive = (EditText)findViewById(R.id.editPrecioFive);
		
		txtPrecioOne = (TextView)findViewById(R.id.txtPrecioOne);
		txtPrecioTwo = (TextView)findViewById(R.id.txtPrecioTwo);
		txtPrecioThree = (TextView)findViewById(R.id.txtPrecioThree);
		txtPrecioFour = (TextView)findViewById(R.id.txtPrecioFour);
		txtPrecioFive = (TextView)findViewById(R.id.txtPrecioFive);
		
		botEnviar = (Button)findViewById(R.id.btnSend);
	}
	
	private void obtener_pais()
	{
		// Only an exact match on "Argentina" changes the labels; any other country keeps the label
		// text defined in the layout.
		String prefs = CacheManager.loadStringPreference(CustomPreferences.PREF_COUNTRY, getApplicationContext());
		
		if (prefs.equals("Argentina"))
		{
			txtPrecioOne.setText("$");
			txtPrecioTwo.setText("$");
			txtPrecioThree.setText("$");
			txtPrecioFour.setText("$");
			txtPrecioFive.setText("$");
		}
	}
	
	/**
	 * All five fields must be non-blank after trimming, but only the first is also rejected while
	 * it still reads "Precio". For example, "900","Precio","Precio","Precio","Precio" passes, and
	 * the send then treats fields 2 to 5 as unset.
	 */
	private boolean validar()
	{
		boolean validate = true;
		
		if (editPrecioOne.getText().toString().trim().equals("") || editPrecioOne.getText().toString().equals("Precio") ||
			editPrecioTwo.getText().toString().trim().equals("") ||
			editPrecioThree.getText().toString().trim().equals("") ||
			editPrecioFour.getText().toString().trim().equals("") ||
			editPrecioFive.getText().toString().trim().equals(""))
		{
			validate = false;
		}
		
		return validate;
	}
	
	/**
	 * Both a click and a touch clear the placeholder. The touch handler also toggles the soft
	 * keyboard on each touch event it receives.
	 */
	public void setAutoEraseListenerPrecioOne() 
	{
		editPrecioOne.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				// clears the "Precio" placeholder text
				if(editPrecioOne.getText().toString().equals("Precio"))
				{
					editPrecioOne.setText("");
				}
			}
		});
		
		editPrecioOne.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// clears the "Precio" placeholder text
				if(editPrecioOne.getText().toString().equals("Precio"))
				{
					editPrecioOne.setText("");
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
				// Returning false leaves the touch unconsumed, so the EditText still does its own
				// focus and cursor handling.
				return false;
			}
		});
	}
	
	/**
	 * Same placeholder clearing and keyboard toggle as the first field, applied to the second
	 * price field.
	 */
	public void setAutoEraseListenerPrecioTwo() 
	{
		editPrecioTwo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				// clears the "Precio" placeholder text
				if(editPrecioTwo.getText().toString().equals("Precio"))
				{
					editPrecioTwo.setText("");
				}
			}
		});
		
		editPrecioTwo.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// clears the "Precio" placeholder text
				if(editPrecioTwo.getText().toString().equals("Precio"))
				{
					editPrecioTwo.setText("");
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
				return false;
			}
		});
	}
	
	/**
	 * Same placeholder clearing and keyboard toggle as the first field, applied to the third price
	 * field.
	 */
	public void setAutoEraseListenerPrecioThree() 
	{
		editPrecioThree.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				// clears the "Precio" placeholder text
				if(editPrecioThree.getText().toString().equals("Precio"))
				{
					editPrecioThree.setText("");
				}
			}
		});
		
		editPrecioThree.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// clears the "Precio" placeholder text
				if(editPrecioThree.getText().toString().equals("Precio"))
				{
					editPrecioThree.setText("");
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
				return false;
			}
		});
	}
	
	/**
	 * Same placeholder clearing and keyboard toggle as the first field, applied to the fourth
	 * price field.
	 */
	public void setAutoEraseListenerPrecioFour() 
	{
		editPrecioFour.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				// clears the "Precio" placeholder text
				if(editPrecioFour.getText().toString().equals("Precio"))
				{
					editPrecioFour.setText("");
				}
			}
		});
		
		editPrecioFour.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// clears the "Precio" placeholder text
				if(editPrecioFour.getText().toString().equals("Precio"))
				{
					editPrecioFour.setText("");
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
				return false;
			}
		});
	}
	
	/**
	 * Same placeholder clearing and keyboard toggle as the first field, applied to the fifth price
	 * field.
	 */
	public void setAutoEraseListenerPrecioFive() 
	{
		editPrecioFive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				// clears the "Precio" placeholder text
				if(editPrecioFive.getText().toString().equals("Precio"))
				{
					editPrecioFive.setText("");
				}
			}
		});
		
		editPrecioFive.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// clears the "Precio" placeholder text
				if(editPrecioFive.getText().toString().equals("Precio"))
				{
					editPrecioFive.setText("");
				}								
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
				return false;
			}
		});
	}
	
	/**
	 * Builds a UUID from three hashes instead of sending the raw identifiers. If any step throws,
	 * for example a missing telephony permission, it returns the fixed fallback "FFFFFF".
	 */
	private String getDeviceId_2() 
	{
	    String uniqueId = "FFFFFF";
	    try 
	    {
	        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

	        final String tmDevice, tmSerial, androidId;
	        // Concatenating with "" turns a null result into the text "null", so the hashCode
	        // calls below never see null.
	        tmDevice = "" + tm.getDeviceId();
	        tmSerial = "" + tm.getSimSerialNumber();

	        androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

	        // The high 64 bits come from the ANDROID_ID hash. The low 64 bits come from the device
	        // id hash shifted into the top 32 bits, OR'd with the SIM serial hash.
	        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	        uniqueId = deviceUuid.toString();

	    } catch (Exception e) 
	    {

	    }
	    return uniqueId;
	}
}
