/*
 * Lets the user report a hotel. The hotel id and name come from intent extras, and the name is
 * shown on screen. A click sends the id and the text of the chosen reason radio button as a form
 * POST from a background thread. The response is then parsed for an error code and a result toast
 * is shown on the UI thread. The screen closes once a reply arrives, but stays open if the send
 * throws.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class DenunciaActivity extends Activity {
	private Button btnDenunciar;
	private TextView txtHotelName;
	private String hotelName="";
	private int hotelId;
	RadioGroup radioGroup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the extra is missing, the id defaults to 0.
		hotelId= getIntent().getIntExtra("hotelId", 0);
		hotelName=getIntent().getStringExtra("hotelName");
		
		setContentView(R.layout.denuncia_layout);
		btnDenunciar=(Button)findViewById(R.id.btnSend);
		txtHotelName=(TextView) findViewById(R.id.txtHotelName);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		formatControls();
	}
	
	private void formatControls(){
		btnDenunciar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {		
							
				// A report needs its reason; each send runs on a new background thread.
				if(radioGroup.getCheckedRadioButtonId()==-1){
					Toast.makeText(getApplicationContext(),"Elija el motivo de la denuncia",Toast.LENGTH_SHORT).show();
				}else{
					// submitDenuncia serves only as the Runnable of the new thread, so its run
					// method executes there and the field itself is never started.
					new Thread(submitDenuncia).start();
				}
								
			}			
			
		});
		
		txtHotelName.setText(hotelName);
	}	

	/**
	 * The send, created with the activity; each submission runs it on a new thread.
	 */
	private Thread submitDenuncia = new Thread() {
	    @Override
	    public void run() {
			try {	
					HttpClient httpclient = new DefaultHttpClient();				
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			    
					HttpPost httppost = new HttpPost("http://www.guia-hoteles.example/denunciarhotel.php");				   
					nameValuePairs.add(new BasicNameValuePair("idhotel", String.valueOf(hotelId)));
					// The checked button is read at send time, so the reason sent is the one
					// selected when run executes.
					RadioButton rb=(RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());							
					nameValuePairs.add(new BasicNameValuePair("razon", rb.getText().toString()));						
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);		
					HttpEntity entity = response.getEntity();	
					
					HTTPHelper._getResponseBody(httppost.getEntity());				
					// Reads the response body as a string before shutting down the connection
					// manager, which releases the connection.
					String data = EntityUtils.toString(entity);		
					httpclient.getConnectionManager().shutdown();
				
					// An error code of "0" means success. Any other value is logged together with
					// the hotel id.
					final String errCode = XMLHelper.extractErrCode(data);
					// Toasts and finish must run on the UI thread, so they are posted from the
					// worker thread.
					runOnUiThread(new Runnable(){ public void run(){
					if(errCode.equals("0")){
						Toast.makeText(getApplicationContext(),"La denuncia ha sido enviada",Toast.LENGTH_SHORT).show();	
					}else{								
						Log.e("cat","Error en submitDenuncia callback. Errcode devuelto es:"+errCode+" - El hotelId es: "+hotelId);
						Toast.makeText(getApplicationContext(),"Ha ocurrido un error al calificar al hotel",Toast.LENGTH_SHORT).show();								
					}							
				
				// Closes the activity whether the code reported success or an error.
				finish();
					}});
				
			
			} catch (Exception e) {
				Log.e("cat","Error in submitDenuncia. error is: "+e.getMessage());
				// On an exception the activity stays open, so the user can try again.
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "Ha ocurrido un error al calificar al hotel", Toast.LENGTH_SHORT).show(); }});
			}	
	    	
	    }
	};
}
