/*
 * Collects a hotel proposal from five text fields and posts it as a URL-encoded form to a remote
 * PHP endpoint on a background thread. Both the send button and the Done action on the web field
 * start a new Thread that wraps the same submitNuevoHotel runnable. The worker reads the field
 * texts and runs the request, then extracts an error code from the response body. It hands that
 * result back to the UI thread to show a toast. Once a response is parsed, the activity finishes
 * whatever the code is; on an exception it only shows a toast and stays open.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NuevoHotelActivity extends	Activity {

	private Button btnEnviar;
	private EditText editHotelName;
	private EditText editHotelWeb;
	private EditText editHotelDireccion;
	private EditText editHotelCiudad;
	private EditText editHotelProvincia;
    private String hotelName = "";
    private int hotelId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, or they return null.
		setContentView(R.layout.nuevo_hotel_short_layout);

		btnEnviar = (Button) this.findViewById(R.id.btnSend);
		editHotelName = (EditText) this.findViewById(R.id.editNomHotel);
		editHotelWeb = (EditText) this.findViewById(R.id.editWeb);
		editHotelDireccion = (EditText) this.findViewById(R.id.editDireccion);
		editHotelCiudad = (EditText) this.findViewById(R.id.editCiudad);
		editHotelProvincia = (EditText) this.findViewById(R.id.editProvincia);

		this.formatControls();

		// Pressing Done on the web field submits the form just like the send button.
		editHotelWeb.setOnEditorActionListener(actionListenerEnviar);
	}

	/**
	 * Coloca el onclick del botón que envía la propuesta de hotel.
	 */
	private void formatControls() {
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
               // Each click wraps the shared submitNuevoHotel object in a fresh Thread, so the
               // network call runs off the UI thread.
               new Thread(submitNuevoHotel).start();
			}
		});
	}
 /**
  * Used only as a Runnable: the wrapping threads call its run(), and this Thread object itself is
  * never started.
  */
 private Thread submitNuevoHotel = new Thread() {
	 public void run() {
		 try {
	            HttpClient httpclient = new DefaultHttpClient();

	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				HttpPost httppost = new HttpPost("http://www.hotelsite.example/proponerhotel.php");
				// The field texts are read when the worker thread runs, not when the button was
				// pressed.
				nameValuePairs.add(new BasicNameValuePair("nombre", editHotelName.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("direccion", editHotelDireccion.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("website", editHotelWeb.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("localidad", editHotelCiudad.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("provincia", editHotelProvincia.getText().toString()));

	            // UrlEncodedFormEntity encodes the pairs as a name=value&name=value request body
	            // in the order they were added.
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            HttpResponse response = httpclient.execute(httppost);
	            HttpEntity httpEntity = response.getEntity();

                HTTPHelper._getResponseBody(httppost.getEntity());

	            String body = EntityUtils.toString(httpEntity);

	            // errCode is final so the inner Runnable can capture it; "0" is treated as success
	            // and any other value as an error.
	            final String errCode = XMLHelper.extractErrCode(body);
	            // Toasts and finish() touch the UI, so they are posted to the main thread instead
	            // of running on this worker.
	            runOnUiThread(new Runnable() { public void run() {
	            if (!errCode.equals("0")) {
	            	// Ocurrió un error al enviar el hotel nuevo.

	               Log.e("cat", "Error en submitNuevoHotel callback. Errcode devuelto es:" + errCode + " - El hotelId es: " + hotelId);
	               Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar nuevo hotel", Toast.LENGTH_SHORT).show();
	            } else {
	               Toast.makeText(getApplicationContext(), "Propuesta enviada exitosamente.", Toast.LENGTH_SHORT).show();
	            }

	            // This runs in both branches, so the screen closes even when the server reports an
	            // error code.
	            NuevoHotelActivity.this.finish();
	            }});
	         } catch(Exception e) {
	        	Log.e("cat","Error in submitNuevoHotel. error is: " + e.getMessage());
	        	// The activity is not finished on an exception, so the user stays on the form and
	        	// can send again.
	        	runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar nuevo hotel", Toast.LENGTH_SHORT).show(); }});
	        }
	 }
 };

 TextView.OnEditorActionListener actionListenerEnviar = new TextView.OnEditorActionListener() {
	 @Override
	 public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	 // Only the IME_ACTION_DONE action triggers a submit; returning false leaves the action
	 // unconsumed, so the default editor handling still runs.
	 if (actionId == EditorInfo.IME_ACTION_DONE){
		 new Thread(submitNuevoHotel).start();
	 }
	 return false;
	 }
	 };
}
