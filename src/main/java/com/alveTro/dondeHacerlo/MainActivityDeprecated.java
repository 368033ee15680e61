/*
 * Shows a start screen with map and list buttons and, on creation, makes sure the local database
 * exists and is open. The buttons start GPSMapActivity and MainActivity, and the database helper
 * is closed in onDestroy.
 */
package com.alveTro.dondeHacerlo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

public class MainActivityDeprecated extends Activity {
	Context _context;
	Boolean refreshDB;
	Button btnMap;
	Button btnList;
	DataBaseHelper myDbHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_layout);
		init();
		
		myDbHelper = new DataBaseHelper(getCurContext());
		// refreshDB is set false just before the check, so the guia database is kept and not
		// deleted here.
		refreshDB = false;		
		if(refreshDB)
			this.deleteDatabase("guia");
		createDbIfNotExistent();		
	}	
	
	private void init(){
		btnMap = (Button)findViewById(R.id.btnMap);
		btnList = (Button)findViewById(R.id.btnList);
		
		btnMap.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMapScreen();
			}	
		});	
		btnList.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				showListScreen();
			}	
		});	
	}
	
	private void createDbIfNotExistent(){
		
		// This helper replaces the one made in onCreate and is the one onDestroy closes.
		myDbHelper = new DataBaseHelper(this);
		try{ 
			myDbHelper.createDataBase();
		}catch (IOException ioe){
			   Log.e("cat", "Error in createDB. Error is: " + ioe.getMessage());
			   // A failed creation is logged and turned into an Error, which nothing here catches,
			   // so startup fails.
			   throw new Error("Unable to create database");
		}
		try {			  
				myDbHelper.openDataBase();
			}catch(SQLException sqle){
				throw sqle;
		}
		
	}
	
	private void showMapScreen(){
	    Intent i = new Intent(getCurContext(), GPSMapActivity.class);
	    startActivity(i);
	}
	private void showListScreen(){
		Intent i = new Intent(getCurContext(), MainActivity.class);
		startActivity(i);
	}
	
    /**
     * Caches the application context on first use.
     */
    private Context getCurContext() {
        if (_context == null)
        	_context = getApplicationContext();
        return _context;
   }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myDbHelper.close();
	}
}
