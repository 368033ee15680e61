/*
 * Shows a contact form with an email field and a comment field and posts both to a web server.
 * onCreate binds the views, adds listeners that clear each field's placeholder text on click or
 * touch, and wires the send button. Each tap on send runs submitContacto on a new background
 * thread, which posts the form, reads the reply and parses an error code from it. The outcome is
 * shown as a toast posted to the UI thread, after which the activity closes.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FeedbackActivity extends Activity {
	private String hotelName = "";
	private int hotelId;	
	private EditText editEmail;
	private EditText editComments;
	private Button btnEnviar;

	public void onCreate(Bundle savedInstanceState) 
	{
	 	// Create all stuff here.
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		this.setContentView(R.layout.feedback_layout);

		editEmail = (EditText)findViewById(R.id.editEmail);
		editComments = (EditText)findViewById(R.id.editComments);
		
		btnEnviar = (Button)findViewById(R.id.btnSend);
		
		setAutoEraseComments();
		setAutoEraseEmails();
		formatControls();
	}
	
	private void formatControls(){
		btnEnviar.setOnClickListener (new Button.OnClickListener() {
			public void onClick(View v) {
				// Each send runs on a new background thread.
				new Thread(submitContacto).start();
			}
		});		
	}
	
	public void setAutoEraseComments() {
		editComments.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the exact placeholder text is cleared, so anything the user typed is left
				// alone.
				if(editComments.getText().toString().equals("Comentario")){
					editComments.setText("");	
				}					
			}
		});
		editComments.setOnTouchListener(new View.OnTouchListener(){
		 	@Override
		 	public boolean onTouch(View v, MotionEvent event) {
		 		if(editComments.getText().toString().equals("Comentario")){
		 			editComments.setText("");	
		 		}
		 		// The touch also toggles the soft keyboard with a forced show. Returning false
		 		// leaves the event unconsumed, so the EditText still takes focus and the click
		 		// listener above still fires.
		 		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		 		return false;
		 	}
		 });	
	}
	
	public void setAutoEraseEmails() {
		editEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(editEmail.getText().toString().equals("Email de contacto")){
					editEmail.setText("");	
				}					
			}
		});
		editEmail.setOnTouchListener(new View.OnTouchListener(){
		 	@Override
		 	public boolean onTouch(View v, MotionEvent event) {
		 		if(editEmail.getText().toString().equals("Email de contacto")){
		 			editEmail.setText("");	
		 		}
		 		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		 		return false;
		 	}
		 });	
	}
	
	/**
	 * Unlike the two setters above, this one clears the field on every click or touch, whatever
	 * text it holds.
	 */
	public void setAutoEraseListener(EditText e) {
		 e.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v)
			 {
				 ((TextView)v).setText("");
			 }
		 });
		 
		 e.setOnTouchListener(new View.OnTouchListener()
		 {
		 	@Override
		 	public boolean onTouch(View v, MotionEvent event) 
		 	{
		 		((TextView)v).setText("");
		 		
		 		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		 		
		 		return false;
		 	}
		 });		
	}
	
	
	
	/**
	 * The send, one per activity; each tap runs it on a new thread.
	 */
	private Thread submitContacto = new Thread() {
		public void run() {			
		try {
           HttpClient httpclient = new DefaultHttpClient();
           List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	       String url = "https://www.sample-host.example/feedback.php";
           HttpPost httppost;
           httppost = new HttpPost(url);

           // Field values are read on the background thread at send time and posted under the
           // parameter names email and comentarios.
           nameValuePairs.add(new BasicNameValuePair("email",editEmail.getText().toString()));
           nameValuePairs.add(new BasicNameValuePair("comentarios",editComments.getText().toString()));
               
           httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

           HttpResponse response = httpclient.execute(httppost);
           HttpEntity httpEntity = response.getEntity();
           HTTPHelper._getResponseBody(httppost.getEntity());
           // The reply body is read into a string before the connection manager is shut down,
           // because shutting it down releases the connection the body is streamed from.
           String respString = EntityUtils.toString(httpEntity);
           httpclient.getConnectionManager().shutdown();
	       final String errCode = XMLHelper.extractErrCode(respString);
	       // Toasts and finish must run on the UI thread, so the outcome is posted there. errCode
	       // is final so the inner runnable can capture it.
	       runOnUiThread(new Runnable() { public void run() {
	       // An error code of "0" means success and any other value shows the error toast. In both
	       // cases the activity closes afterwards.
	       if (!errCode.equals("0"))
	    	   Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar el mensaje", Toast.LENGTH_SHORT).show();
	       else
	    	   Toast.makeText(getApplicationContext(), "El mensaje ha sido enviado", Toast.LENGTH_SHORT).show();
	       
           // An exception before this line shows the error toast, and the activity stays open.
           finish();
	       }});
			
		} catch (Exception e) {
		       // Any failure in building, sending or parsing lands here, and the log line carries
		       // only the exception message.
		       Log.e("cat", "Error in contacto. error is: " + e.getMessage());
		       runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar el mensaje", Toast.LENGTH_SHORT).show(); }});
		}

		}
	};	
	
}
