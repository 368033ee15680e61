/*
 * Shows a contact form of name, email, phone, subject and comment fields whose placeholder text is
 * cleared when the user first touches or clicks a field. The Send button runs submitContacto on a
 * background thread, which reads the five fields, posts them form-encoded over HTTP and reads an
 * error code from the XML reply through XMLHelper. Results return to the main thread through
 * runOnUiThread, which shows a toast and, after a parsed reply, closes the activity.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class ContactActivity extends Activity {
	
	private Button btnEnviar;
	
	private EditText editName;
	private EditText editEmail;
	private EditText editPhone;
	private EditText editSubject;
	private EditText editComments;
	
	RadioGroup radioGroup;
	private int hotelId;
	private String hotelName = "";
	
	private String validname = "";
	private String validmail = "";
	private String validphone = "";
	private String validsubject = "";
	private String validcomment = "";		
	
	/**
	 * setContentView must come before the findViewById lookups, and the lookups before the
	 * setAutoErase and formatControls calls, which attach listeners to those views.
	 */
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.contact_short_layout);
	      
	      editName = (EditText) findViewById(R.id.editNom);
	      editEmail = (EditText) findViewById(R.id.editEmail);
	      editPhone = (EditText) findViewById(R.id.editPhone);
	      editSubject = (EditText) findViewById(R.id.editSubject);
	      editComments = (EditText) findViewById(R.id.editComments);
	      btnEnviar = (Button) findViewById(R.id.btnSend);
	      
	      setAutoEraseName();
	      setAutoEraseEmail();
	      setAutoErasePhone();
	      setAutoEraseSubject();
	      setAutoEraseComments();	      	      
	      formatControls();
	      	      
	}
	
	private void formatControls() {
				
		btnEnviar.setOnClickListener(new View.OnClickListener() {
				
			@Override
				public void onClick(View v) {
					// submitContacto holds the send; each tap runs it on a new background thread.
					new Thread(submitContacto).start();
				}			
		});
	}
	
	/**
	 * Clears the field only while it still shows the "Nombre" placeholder, so text the user typed
	 * survives later taps.
	 */
	public void setAutoEraseName() {
		
		editName.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	validname = editName.getText().toString();
            	if (validname.equals("Nombre")) {
            		editName.setText("");
            	}
            }
        });
        
        // Touch arrives before click, so this listener usually does the clearing; it also toggles
        // the soft keyboard, and returning false lets the EditText still take focus and place the
        // cursor.
        editName.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	validname = editName.getText().toString();
            	if (validname.equals("Nombre")) {
            		editName.setText("");
            	}
            	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		            	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
		                    InputMethodManager.HIDE_IMPLICIT_ONLY);

		            return false;
            }
        });
		
	}
	
/**
 * Same pattern as the name field, with "Email de contacto" as the placeholder.
 */
public void setAutoEraseEmail() {
		
		editEmail.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	validmail = editEmail.getText().toString();
            	if (validmail.equals("Email de contacto")) {
            		editEmail.setText("");
            	}
            }
        });
        
        editEmail.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	validmail = editEmail.getText().toString();
            	if (validmail.equals("Email de contacto")) {
            		editEmail.setText("");
            	}
            	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		            	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
		                    InputMethodManager.HIDE_IMPLICIT_ONLY);

		            return false;
            }
        });
		
	}

/**
 * Same pattern, with "Teléfono de contacto"; the comparison is exact, so text without the accent
 * would not be cleared.
 */
public void setAutoErasePhone() {
	
editPhone.setOnClickListener(new View.OnClickListener() {
    
    public void onClick(View v) {
    	validphone = editPhone.getText().toString();
    	if (validphone.equals("Teléfono de contacto")) {
    		editPhone.setText("");
    	}
    }
});

editPhone.setOnTouchListener(new View.OnTouchListener() {
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	validphone = editPhone.getText().toString();
    	if (validphone.equals("Teléfono de contacto")) {
    		editPhone.setText("");
    	}
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY);

        return false;
    }
});

}

/**
 * Same pattern, with "Asunto" as the placeholder.
 */
public void setAutoEraseSubject() {
	
editSubject.setOnClickListener(new View.OnClickListener() {
    
    public void onClick(View v) {
    	validsubject = editSubject.getText().toString();
    	if (validsubject.equals("Asunto")) {
    		editSubject.setText("");
    	}
    }
});

editSubject.setOnTouchListener(new View.OnTouchListener() {
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	validsubject = editSubject.getText().toString();
    	if (validsubject.equals("Asunto")) {
    		editSubject.setText("");
    	}
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY);
        return false;
    }
});

}

/**
 * Same pattern, with "Comentario" as the placeholder.
 */
public void setAutoEraseComments() {
	
editComments.setOnClickListener(new View.OnClickListener() {
    
    public void onClick(View v) {
    	validcomment = editComments.getText().toString();
    	if (validcomment.equals("Comentario")) {
    		editComments.setText("");
    	}
    }
});

editComments.setOnTouchListener(new View.OnTouchListener() {
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	validcomment = editComments.getText().toString();
    	if (validcomment.equals("Comentario")) {
    		editComments.setText("");
    	}
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY);

        return false;
    }
});

}
	
	/**
	 * Unlike the per-field methods, clears whatever text the field holds on every click or touch,
	 * with no placeholder check.
	 */
	public void setAutoEraseListener(EditText editText) {
        
		editText.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                ((TextView)v).setText("");
                
            }
        });
        
		editText.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((TextView)v).setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);

                return false;
            }
        });
        
    }	
	
	/**
	 * Extends Thread but serves as a Runnable: its run executes on the wrapper thread that
	 * formatControls creates, so repeated taps never call start on this object itself.
	 */
	private Thread submitContacto = new Thread() {
		public void run() {
			// Any exception from building, sending or reading the request lands in the catch below
			// instead of ending the thread silently.
			try {
				HttpClient httpclient = new DefaultHttpClient();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
	            HttpPost httppost = new HttpPost("http://www.contact-site.example/contacto.php");
	            nameValuePairs.add(new BasicNameValuePair("nombre", editName.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("email", editEmail.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("tel", editPhone.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("asunto", editSubject.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("comentarios", editComments.getText().toString()));
				
	            // UrlEncodedFormEntity encodes the pairs as application/x-www-form-urlencoded,
	            // e.g. nombre=X&tel=123, using ISO-8859-1 when no charset is given.
	            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);	            
	            httppost.setEntity(entity);
	            // execute blocks this thread until the server answers or the connection fails.
	            HttpResponse response = httpclient.execute(httppost);
	                            
	            HttpEntity httpEntity = response.getEntity();
	            
	            HTTPHelper._getResponseBody(httppost.getEntity());
                
                // The body is read before shutdown, because shutting down the connection manager
                // closes the connection the entity streams from.
                String data = EntityUtils.toString((httpEntity));
                httpclient.getConnectionManager().shutdown();
                // Declared final so the UI Runnable below can capture it; "0" is the only code
                // treated as success.
                final String errCode = XMLHelper.extractErrCode(data);
                // Toasts and finish must run on the main thread, so the outcome is posted there.
                runOnUiThread(new Runnable() { public void run() {
                if (!errCode.equals("0")) {
                	
                	Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar el mensaje", Toast.LENGTH_SHORT).show();
                		
                } else {                	
                		
                	Toast.makeText(getApplicationContext(), "El mensaje ha sido enviado", Toast.LENGTH_SHORT).show();
                }
                
                // The activity closes after any reply, success or error; an exception shows the
                // error toast and leaves it open.
                ContactActivity.this.finish();	        
                }});
	            
			} catch (Exception e) {
				// Covers network, client and parsing failures alike; the user sees the same error
				// toast as for a nonzero code.
				Log.e("cat","Error in contacto. error is: "+e.getMessage());
				runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "Ha ocurrido un error al enviar el mensaje", Toast.LENGTH_SHORT).show(); }});
			}
		}
	};
	
}
