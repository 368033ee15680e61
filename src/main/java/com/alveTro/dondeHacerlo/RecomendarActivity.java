/*
 * Lets a user recommend a hotel to someone else through a form. Five text fields start with
 * placeholder text that is cleared when the field is touched. The send button posts the field
 * values, the hotel id from the launching Intent and a hashed device identifier to a web script on
 * a background thread. The script's reply goes through XMLHelper.extractInvitacionResult: a result
 * of "error" shows a failure toast and keeps the screen open, and any other result shows success
 * and finishes the activity. Exceptions are logged and reported with the same failure toast.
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

public class RecomendarActivity extends Activity{
	private Button btnEnviar;
	private EditText editComments;
	private EditText editEmail;
	private EditText editName;
	private EditText editTuNom;
	private EditText editTuEmail;
	private int hotelId;
	private String hotelName = "";
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    			
    	// The default of 0 is what gets posted as idhotel when the launching Intent has no
    	// "hotelId" extra.
    	hotelId = getIntent().getIntExtra("hotelId", 0);	
    	
    	setContentView(R.layout.invitacion_layout);
    	
    	editName = (EditText) findViewById(R.id.editNom);
    	editEmail = (EditText) findViewById(R.id.editEmail);
    	editTuNom = (EditText) findViewById(R.id.editTuNom);
    	editTuEmail = (EditText) findViewById(R.id.editTuEmail);
    	btnEnviar = (Button) findViewById(R.id.btnSend);
    	editComments = (EditText) findViewById(R.id.editComments);
    	
    	
    	// Each field is cleared only when its whole text equals one of five fixed placeholder
    	// strings, so text the user typed is never erased.
    	setAutoEraseListener(editName);
    	setAutoEraseListener(editEmail);
    	setAutoEraseListener(editTuNom);
    	setAutoEraseListener(editTuEmail);
    	setAutoEraseListener(editComments);
    	
    	formatControls();
	}
	
	private void formatControls() {
		btnEnviar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each send runs on a new background thread.
				new Thread(submitInvitacion).start();
			}
		});
	}
	
	/**
	 * Installs both a click and a touch listener so the placeholder is cleared by whichever event
	 * arrives first. The comparison is on the whole text: "Tu email" is cleared, but "Tu email
	 * nuevo" is kept.
	 */
	public void setAutoEraseListener(EditText e){
        e.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				String curText = ((TextView) v).getText().toString();
				
				if (curText.equals("Comentario") || curText.equals("Nombre destinatario") ||
						curText.equals("Email de destinatario")|| curText.equals("Tu nombre") ||
						curText.equals("Tu email")	
				){
					((TextView) v).setText("");
				}
			}
		});
        
        e.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String curText = ((TextView) v).getText().toString();
				
				if (curText.equals("Comentario") || curText.equals("Nombre destinatario") ||
						curText.equals("Email de destinatario")|| curText.equals("Tu nombre") ||
						curText.equals("Tu email")	
				){
					((TextView) v).setText("");
				}
				  ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
						  InputMethodManager.SHOW_FORCED,
					      InputMethodManager.HIDE_IMPLICIT_ONLY);
				
				// Returning false leaves the touch unconsumed, so the EditText still takes focus
				// and places the cursor. The keyboard toggle above runs for every MotionEvent
				// delivered, not only the first touch down.
				return false;
			}
		});
    }
	
    /**
     * Work for one send: it builds a URL-encoded POST of seven fields, executes it, reads the body
     * and then reports the outcome on the UI thread.
     */
    private Thread submitInvitacion = new Thread() {
        @Override
        public void run() {
            try {
                    //recogemos el contenido proveniente del servidor por POST
                    HttpClient httpclient = new DefaultHttpClient();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();             

                    //PHP al cual conectar, tiene que estar en un servidor web para que funcione
                    HttpPost httppost = new HttpPost("https://www.sample-host.example/invitacion.php");
                    
                    //Enviar identificador del telefono
                    nameValuePairs.add(new BasicNameValuePair("idand",getDeviceId_2()));
                    
                    //Datos para enviar
                    nameValuePairs.add(new BasicNameValuePair("idhotel", String.valueOf(hotelId)));
                    // Field text is sent exactly as shown, so an untouched placeholder such as
                    // "Email de destinatario" is posted as the value.
                    nameValuePairs.add(new BasicNameValuePair("emaildest", editEmail.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("namedest", editName.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("emailorig", editTuEmail.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("nameorig", editTuNom.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("comentarios", editComments.getText().toString()));                        
                    // UrlEncodedFormEntity turns the pairs into an
                    // application/x-www-form-urlencoded body.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                     
                    //respuesta de conexion
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity httpEntity = response.getEntity();

                    HTTPHelper._getResponseBody(httppost.getEntity());
                    
                    //en la variable result se guarda el resultado
                    String result = EntityUtils.toString(httpEntity);
                    // The body is read into result before shutdown, because the entity's content
                    // stream depends on the connection that shutdown releases.
                    httpclient.getConnectionManager().shutdown();
                    
                    // Declared final so the UI Runnable below can capture it.
                    final String rtnValue = XMLHelper.extractInvitacionResult(result);
                    // Toast and finish() are posted to the UI thread because this code runs on a
                    // worker thread.
                    runOnUiThread(new Runnable() { public void run() {
                    // Only the exact string "error" counts as failure; every other result, an
                    // empty one included, is treated as sent.
                    if (rtnValue.equals("error")) {
                    	Toast.makeText(RecomendarActivity.this.getApplicationContext(), "Ha ocurrido un error al enviar la invitación",Toast.LENGTH_SHORT).show();	
                    }else {
                    	Toast.makeText(RecomendarActivity.this.getApplicationContext(), "La invitación ha sido enviada!",Toast.LENGTH_SHORT).show();
                    	finish();
                    }
                    }});
                
            } catch (Exception e) {
                    // Failures while building, sending or reading the request all land here. A
                    // null getMessage() is printed as "null" by string concatenation.
                    Log.e("cat", "Error in submitInvitacion. error is: " + e.getMessage());   
                    runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar la invitación", Toast.LENGTH_SHORT).show(); }});
            }
        }
    };
    
    /**
     * Builds an identifier from the Android ID, the telephony device id and the SIM serial. The
     * Android ID's hash fills the high 64 bits of a UUID, and the two telephony hashes are packed
     * into the low 64 bits. If any step throws, for example when the telephony service cannot be
     * read, the fixed fallback set below is returned.
     */
    private String getDeviceId_2 () {
    	String deviceId = "FFFFFF";
    	
    	try {
    		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
    		 
    		final String tmDevice, tmSerial, androidId;
    		// Prefixing "" turns a null result into the text "null", so hashCode() is never called
    		// on null.
    		tmDevice = "" + tm.getDeviceId();
    		tmSerial = "" + tm.getSimSerialNumber();
    		 
    		androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),
    		                      android.provider.Settings.Secure.ANDROID_ID);
    		 
    		// The int hash of androidId is widened to a long for the high half. tmDevice's hash is
    		// shifted into the upper 32 bits of the low half and OR'ed with tmSerial's hash.
    		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
    		deviceId = deviceUuid.toString();
    	}catch (Exception e) {
    		
    	}
    	return deviceId;
    }
    
    
}
