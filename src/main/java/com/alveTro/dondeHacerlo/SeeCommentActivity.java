/*
 * Shows the comments posted for one hotel. onCreate reads the hotel id, starts a background thread
 * that POSTs it to a listing script, and loads a banner ad in the meantime.
 * XMLHelper.extractCommentHotels parses the reply into Comentario objects, which are stored in
 * listComment. formatList then binds them to the ListView on the UI thread. On an exception only a
 * toast is shown and the list stays as it was.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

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

public class SeeCommentActivity extends Activity{
	ListView listHotelComment;
    /**
     * Starts empty so there is a list before data arrives. The worker thread replaces it
     * wholesale, and the adapter then reads it.
     */
    private List<Comentario> listComment = new ArrayList<Comentario>();
    ArrayAdapter<String> adaptador;
    int hotelId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    	    	
   
    	
    	setContentView(R.layout.see_comment);
    	
    	listHotelComment = (ListView) findViewById(R.id.listHotelComment);
    	
    	// Falls back to 0 when the extras carry no "hotelId".
    	hotelId = this.getIntent().getExtras().getInt("hotelId", 0);
    	
    	//fill the list with the comments
    	submitViewComment.start();
    	
    	// The ad request is issued while the comment thread may still be loading; neither waits
    	// for the other.
    	AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest request = new AdRequest();
        adView.loadAd(request);
    	
	}
	
	/**
	 * A Thread can be started only once. The field is created anew with each activity instance, so
	 * each onCreate runs exactly one load.
	 */
	private Thread submitViewComment = new Thread() {
        @Override
        public void run() {
        	
            try {
                  
                    //recogemos el contenido proveniente del servidor por POST
                    HttpClient httpclient = new DefaultHttpClient();
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();             

                    //PHP al cual conectar, tiene que estar en un servidor web para que funcione
                    HttpPost httppost = new HttpPost("http://www.service-host.example/listcomment.php");
                   
                                  
                    // The hotel id is the only form field sent.
                    nameValuePairs.add(new BasicNameValuePair("idhotel",String.valueOf(hotelId)));
                    
                        
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                     
                    //respuesta de conexion
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity httpEntity = response.getEntity();

                    HTTPHelper._getResponseBody(httppost.getEntity());
                    
                    //en la variable result se guarda el resultado
                    String result = EntityUtils.toString(httpEntity);
                    
                     
                    // Assigned on the worker thread; formatList is posted afterwards, so the
                    // adapter is built over the new list.
                    listComment = XMLHelper.extractCommentHotels(result);
                    runOnUiThread(new Runnable() { public void run() {
                    formatList();
                    }});
                   
            } catch (Exception e) {
            	Log.e("cat", "Error in contacto. error is: " + e.getMessage());    
            	// Network, reading and parsing errors all show this same toast.
            	runOnUiThread(new Runnable() { public void run() { Toast.makeText(getApplicationContext(), "Ha ocurrido un error al cargar los comentarios", Toast.LENGTH_SHORT).show(); }});
            }
        }
    };
	
	/**
	 * Builds a new adapter over listComment on each call. getView fills each row from the
	 * Comentario at that position, reusing convertView when the list recycles a row and inflating
	 * hotel_list_comment otherwise.
	 */
	public void formatList(){
        listHotelComment.setAdapter(new ArrayAdapter<Comentario>(getApplicationContext(), R.layout.hotel_list_comment, listComment)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) 
            {               
            	LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View row;
               
                // Reads from the field, which is the same list handed to the adapter, so positions
                // match the adapter's count.
                Comentario comment = listComment.get(position);
                              
                if(convertView == null) 
                {
                    row = inflater.inflate(R.layout.hotel_list_comment, null);  
                } 
                else
                {
                    row = convertView;  
              }
                  
                TextView txtName = (TextView)row.findViewById(R.id.txtNombre); 
                
                TextView txtComment = (TextView)row.findViewById(R.id.txtComment); 
                
                txtName.setText(comment.nombre);  
                txtComment.setText(comment.comentario);
                return row;
            }
        });
    }
	
   
}
