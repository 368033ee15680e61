/*
 * Lets a user post a comment about a hotel. The name and comment fields are cleared of the
 * placeholders "Nombre" and "Comentario" on click or touch. Pressing send first checks that a real
 * comment was entered. A background thread then POSTs the hotel id, a hashed device identifier,
 * the name (or "Anónimo") and the comment to a script. If the request completes without an
 * exception, a success toast is shown and the activity finishes; otherwise an error toast is shown
 * and the screen stays open.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class SendCommentActivity extends Activity{
	EditText editNom;
	EditText editComment;
	Button btnEnviar;
	int hotelId;
	String androidId;
	/**
	 * validname and validcomment hold the text last read by the auto-erase listeners. The send
	 * path reads the EditTexts directly instead.
	 */
	private String validname = "";
	private String validcomment = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.send_comment);
    	editNom = (EditText) findViewById(R.id.editNom);
    	editComment = (EditText) findViewById(R.id.editComments);
    	btnEnviar =  (Button) findViewById(R.id.btnEnviar);
    	
    	// hotelId falls back to 0 when the extras lack "hotelId".
    	hotelId = this.getIntent().getExtras().getInt("hotelId", 0);
    	androidId = android.provider.Settings.Secure.getString(getContentResolver(),
	            android.provider.Settings.Secure.ANDROID_ID);
    	
    	setAutoEraseName();
    	setAutoEraseComments();
    	formatControls();
	}
	
	/**
	 * Uses the same identifier scheme as in RecomendarActivity. The Android ID's hash fills the
	 * high bits of a UUID, the device-id and SIM-serial hashes fill the low bits, and any
	 * exception yields the fixed fallback.
	 */
	private String getDeviceId_2 () {
	    String deviceId = "FFFFFF";
	    	
	    try {
	        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	  	 
	    	final String tmDevice, tmSerial, androidId;
	    	// "" + null gives "null", so the hashCode() calls below never see null.
	    	tmDevice = "" + tm.getDeviceId();
	    	tmSerial = "" + tm.getSimSerialNumber();
	  	 
	    	androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
	    	   	                  android.provider.Settings.Secure.ANDROID_ID);
	  	 
	    	UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    	deviceId = deviceUuid.toString();
	    }catch (Exception e) {
	    	
	    }
	    return deviceId;
	}

	
	private void formatControls() {
		btnEnviar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rejects blank input and the untouched placeholder after trimming: both "   " and
				// " Comentario " show the warning, and nothing is sent.
				if(editComment.getText().toString().trim().equals("") || editComment.getText().toString().trim().equals("Comentario"))
					Toast.makeText(SendCommentActivity.this.getApplicationContext(),"No se puede enviar el mensaje sin comentarios",Toast.LENGTH_SHORT).show();	
				else{
					// Each send runs on a new background thread.
					new Thread(submitComment).start();
				}
			}
		});
	}
	
	
	/**
	 * Clears the name only when its whole text is exactly "Nombre"; "Nombre " with a trailing
	 * space is kept.
	 */
	public void setAutoEraseName(){
		editNom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validname = editNom.getText().toString();
				if(validname.equals("Nombre"))
					editNom.setText("");
				
				
			}
		});
		
		editNom.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				validname = editNom.getText().toString();
				if(validname.equals("Nombre"))
					editNom.setText("");
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
			    InputMethodManager.SHOW_FORCED,
			    InputMethodManager.HIDE_IMPLICIT_ONLY);
				// Returning false lets the EditText handle the touch normally, so focus and cursor
				// still work. The keyboard toggle runs for every MotionEvent delivered.
				return false;
			}
		});
	}
	
	/**
	 * Same pattern as the name field, keyed on the exact text "Comentario".
	 */
	public void setAutoEraseComments(){
		editComment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validcomment = editComment.getText().toString();
				if(validcomment.equals("Comentario"))
					editComment.setText("");
				
			}
		});
		
		editComment.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				validcomment = editComment.getText().toString();
				if(validcomment.equals("Comentario"))
					editComment.setText("");
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
			    InputMethodManager.SHOW_FORCED,
			    InputMethodManager.HIDE_IMPLICIT_ONLY);
				return false;
			}
		});
	}
	
	/**
	 * Trims the name and substitutes "Anónimo" when it is blank or still the placeholder: "  Ana "
	 * gives "Ana", while "Nombre" or "" gives "Anónimo".
	 */
	private String parseNombre(EditText e){
		
		if (e.getText().toString().trim().equals("") || e.getText().toString().trim().equals("Nombre")){
			return "Anónimo";
		}else{
			return e.getText().toString().trim();
		}
	}

	/**
	 * formatControls uses this as a Runnable, so each accepted tap runs this body on a fresh
	 * thread.
	 */
	private Thread submitComment = new Thread() {
        @Override
        public void run() {
            try {                  
                    //recogemos el contenido proveniente del servidor por POST
                    HttpClient httpclient = new DefaultHttpClient();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();             

                    //PHP al cual conectar, tiene que estar en un servidor web para que funcione
                    HttpPost httppost = new HttpPost("http://www.service-host.example/newcomment.php");
                    
                   
                    
                    nameValuePairs.add(new BasicNameValuePair("idhotel",String.valueOf(hotelId)));
                    nameValuePairs.add(new BasicNameValuePair("idand",getDeviceId_2()));
                    nameValuePairs.add(new BasicNameValuePair("nombre",parseNombre(editNom)));
                    // The comment is sent untrimmed, unlike the name.
                    nameValuePairs.add(new BasicNameValuePair("comentario",editComment.getText().toString()));
                    
                        
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                     
                    //respuesta de conexion
                    httpclient.execute(httppost);
                    // The response is neither read nor checked: reaching this line means execute
                    // returned, and that alone triggers the success toast.
                    httpclient.getConnectionManager().shutdown();
                    
                    // UI calls go through runOnUiThread because this runs on a worker thread.
                    runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(SendCommentActivity.this.getApplicationContext(),"El mensaje ha sido enviado",Toast.LENGTH_SHORT).show();	                                    
                    finish();
                    }});
                    
            } catch (Exception e) {
            	// Reached only when an exception was thrown above; the toast is posted first and
            	// the error is logged after.
            	runOnUiThread(new Runnable() { public void run() {
            	Toast.makeText(SendCommentActivity.this.getApplicationContext(),"Ha ocurrido un error al enviar el mensaje",Toast.LENGTH_SHORT).show();	
            	}});
            	Log.e("cat", "Error in sendComment. error is: " + e.getMessage());    
            }
        }
    };

	
   
}
