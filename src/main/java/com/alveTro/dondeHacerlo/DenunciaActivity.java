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
		
		// The id defaults to 0 when the intent carries no "hotelId".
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
							
				// A thread that has not started is not alive, so the first click calls run()
				// directly on the UI thread, including the network call. A Thread can only be
				// started once.
				if(submitDenuncia.isAlive()){
					submitDenuncia.start();
				}else{
					submitDenuncia.run();
				}
								
			}			
			
		});
		
		txtHotelName.setText(hotelName);
	}	

	/**
	 * A single Thread instance is created with the activity and reused for every submission.
	 */
	private Thread submitDenuncia = new Thread() {
	    @Override
	    public void run() {
			try {	
					HttpClient httpclient = new DefaultHttpClient();				
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();			    
					HttpPost httppost = new HttpPost("http://www.guia-hoteles.example/denunciarhotel.php");				   
					nameValuePairs.add(new BasicNameValuePair("idhotel", String.valueOf(hotelId)));
					// With no radio button checked the id is -1, findViewById returns null, and
					// the exception is caught and only logged below.
					RadioButton rb=(RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());							
					nameValuePairs.add(new BasicNameValuePair("razon", rb.getText().toString()));						
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);		
					HttpEntity entity = response.getEntity();	
					
					HTTPHelper._getResponseBody(httppost.getEntity());				
					String data = EntityUtils.toString(entity);		
				
					String errCode = XMLHelper.extractErrCode(data);
					
					if(errCode.equals("0")){
						// When run() is called from a background thread, Toast without a Looper
						// throws; that exception is caught below, and finish() is then skipped.
						Toast.makeText(getApplicationContext(),"La denuncia ha sido enviada",Toast.LENGTH_SHORT).show();	
					}else{								
						Log.e("cat","Error en submitDenuncia callback. Errcode devuelto es:"+errCode+" - El hotelId es: "+hotelId);
						Toast.makeText(getApplicationContext(),"Ha ocurrido un error al calificar al hotel",Toast.LENGTH_SHORT).show();								
					}							
				
				// finish() runs whatever the error code was, but not when an exception is thrown
				// before this line.
				finish();
				
			
			} catch (Exception e) {
				Log.e("cat","Error in submitDenuncia. error is: "+e.getMessage());
			}	
	    	
	    }
	};
}
