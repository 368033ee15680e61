/*
 * Shows a form for inviting someone to a hotel: recipient name and email, the sender's name and
 * email, and a comment. The hotel id arrives as the hotelId intent extra, and every field gets the
 * same listener, which clears known placeholder texts on click or touch. Tapping send runs
 * submitInvitacion on a new background thread, which posts the form together with a device
 * identifier built by getDeviceId_2. The parsed reply is reported with a toast on the UI thread.
 * Success closes the activity, while an error re-enables the send button.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class InvitacionActivity  extends Activity {
	private String hotelName = "";
	private int hotelId;	
	private EditText editName;
	private EditText editEmail;
	private EditText editTuNom;
	private EditText editTuEmail;
	private EditText editComments;
	private Button btnEnviar;

	public void onCreate(Bundle savedInstanceState) 
	{
	 	// Create all stuff here.
		super.onCreate(savedInstanceState);
		// A missing hotelId extra yields 0, which is then sent as the idhotel parameter.
		hotelId = getIntent().getIntExtra("hotelId", 0);
		this.setContentView(R.layout.invitacion_layout);

		editName = (EditText)findViewById(R.id.editNom);
		editEmail = (EditText)findViewById(R.id.editEmail);
		editTuNom = (EditText)findViewById(R.id.editTuNom);
		editTuEmail = (EditText)findViewById(R.id.editTuEmail);
		
		btnEnviar = (Button)findViewById(R.id.btnSend);
		editComments = (EditText)findViewById(R.id.editComments);
		
		setAutoEraseListener(editName);
		setAutoEraseListener(editEmail);
		setAutoEraseListener(editTuNom);
		setAutoEraseListener(editTuEmail);
		setAutoEraseListener(editComments);
		formatControls();
	}
	
	private void formatControls(){
		btnEnviar.setOnClickListener (new Button.OnClickListener() {
			public void onClick(View v) {
				// Each send runs on a new background thread.
				new Thread(submitInvitacion).start();
			}
		});		
	}
	
	public void setAutoEraseListener(EditText e) {
		 e.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v)
			 {
				 String curText = ((TextView)v).getText().toString();
				 // Placeholders are matched against the whole set, so any of the five texts is
				 // cleared from whichever field holds it. Typed text that differs is kept.
				 if (curText.equals("Comentario") || curText.equals("Nombre destinatario") || curText.equals("Email de destinatario") || curText.equals("Tu nombre") || curText.equals("Tu email")) 
				 ((TextView)v).setText("");
			 }
		 });
		 
		 e.setOnTouchListener(new View.OnTouchListener()
		 {
		 	@Override
		 	public boolean onTouch(View v, MotionEvent event)
		 	{
		 		String curText = ((TextView)v).getText().toString();
				if ((curText.equals("Comentario") || curText.equals("Nombre destinatario") || curText.equals("Email de destinatario") || curText.equals("Tu nombre") || curText.equals("Tu email"))) 
					((TextView)v).setText("");
		 		 // The touch also toggles the soft keyboard with a forced show. Returning false
		 		 // lets the EditText handle the touch and its click as usual.
		 		 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 		 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		 		
		 		return false;
		 	}
		 });		
	}
	
	private Thread submitInvitacion = new Thread() {
		public void run() {			
		try {
			HttpClient httpclient = new DefaultHttpClient();
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	        String url = "https://www.sample-host.example/invitacion.php";
	        HttpPost httppost;
	        httppost = new HttpPost(url);
	
	        // Sends a device identifier, the hotel id, the recipient's email and name, the
	        // sender's email and name, and the comment. All field values are read at send time.
	        nameValuePairs.add(new BasicNameValuePair("idand", getDeviceId_2()));
	        nameValuePairs.add(new BasicNameValuePair("idhotel", String.valueOf(hotelId)));
	        nameValuePairs.add(new BasicNameValuePair("emaildest", editEmail.getText().toString()));
	        nameValuePairs.add(new BasicNameValuePair("namedest", editName.getText().toString()));
	        nameValuePairs.add(new BasicNameValuePair("emailorig", editTuEmail.getText().toString()));
	        nameValuePairs.add(new BasicNameValuePair("nameorig", editTuNom.getText().toString()));
	        nameValuePairs.add(new BasicNameValuePair("comentarios", editComments.getText().toString()));           
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity httpEntity = response.getEntity();
	        HTTPHelper._getResponseBody(httppost.getEntity());
	        String respString = EntityUtils.toString(httpEntity);
	        
	        // The parsed result is compared only against "error", and any other value counts as
	        // success.
	        final String responseCode = XMLHelper.extractInvitacionResult(respString);
	        runOnUiThread(new Runnable() { public void run() {
	        // The button is disabled first and re-enabled only on the error branch. On success the
	        // activity finishes instead.
	        btnEnviar.setEnabled(false);
	        if (responseCode.equals("error")){
	    		Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar la invitación", Toast.LENGTH_SHORT).show();
	    		btnEnviar.setEnabled(true);
	    	}
	    	else{
	    		Toast.makeText(getApplicationContext(), "La invitación ha sido enviada!", Toast.LENGTH_SHORT).show();
	    		finish();
	    	}
	        }});
	
		} catch (Exception e) {
	           // An exception leaves the form as it was and shows the error toast.
	           Log.e("cat", "Error in submitInvitacion. error is: " + e.getMessage());
	           runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar la invitación", Toast.LENGTH_SHORT).show(); }});
		}
	
		}
	};	

	/**
	 * Builds a UUID from the hash codes of the Android ID, the telephony device id and the SIM
	 * serial. It falls back to "FFFFFF" when any step throws.
	 */
	private String getDeviceId_2() {
		String deviceId = "FFFFFF";
		try{
			final TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
	
			final String tmDevice, tmSerial, androidId;
			// Prefixing with an empty string turns a null value into the text "null", so hashCode
			// below never sees null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + android.provider.Settings.Secure.getString(
					getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
	
			// The Android ID hash forms the high 64 bits. The low 64 bits put the device id hash
			// in their upper half and OR in the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32)
					| tmSerial.hashCode());
			deviceId = deviceUuid.toString();
		}catch(Exception e){}
		return deviceId;
	}	
}
