/*
 * Start screen with two buttons, one opening GPSMapActivity and one opening MainActivity. It also
 * makes sure the local database exists and is open. onCreate wires the buttons and then calls
 * createDbIfNotExistent, which creates and opens the database through DataBaseHelper. onDestroy
 * closes that helper.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.io.IOException;

public class StatusHelper extends Activity {
    Boolean refreshDB;//si es true borra la base de datos despues vuelve a mandarla a llamar
    Button btnList;
    Button btnMap;
    DataBaseHelper myDbHelper;
    Context _context;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        
        init();
        
        myDbHelper = new DataBaseHelper(getCurContext());
         refreshDB = false;

    	if (refreshDB)
    		deleteDatabase("guia");
        
        createDbIfNotExistent();
    }
    
    private void init(){
    	btnMap = (Button) findViewById(R.id.btnMap);
    	btnList = (Button) findViewById(R.id.btnList);
    	
    	btnMap.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showMapScreen();
			}
		});
    	btnList.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				showListScreen();
			}
		});
    }
    
    /**
     * Replaces the helper built in onCreate with one bound to this activity, and that replacement
     * is the one onDestroy closes. An IOException from createDataBase becomes an Error, which
     * stops the activity from being created.
     */
    private void createDbIfNotExistent(){
        myDbHelper = new DataBaseHelper(this);
  	  
        try {
        	myDbHelper.createDataBase();
 	 	} catch (IOException ioe) {
 	 		Log.e("cat", "Error in createDB. Error is: " + ioe.getMessage());   
        	throw new Error("Unable to create database");
 	 	}
 	  
 	 	try {
 	 		myDbHelper.openDataBase();
 	 	}catch(SQLException sqle){
 	 		// A SQLException from openDataBase is passed on unchanged.
 	 		throw sqle;
 	 	}
   }
    
    private void showMapScreen() {
    	Intent i = new Intent(getCurContext(),GPSMapActivity.class);
     	startActivity(i);
	}
    
    private void showListScreen() {
    	Intent i = new Intent(getCurContext(),MainActivity.class);
     	startActivity(i);
	}

    /**
     * Caches the application context on the first call; later calls return the same object.
     */
    private Context getCurContext(){
    	if (_context == null)
        	_context =  getApplicationContext();
        
        return _context;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myDbHelper.close();
    }
}
