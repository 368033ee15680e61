/*
 * Gives read access to a prebuilt SQLite hotel database that ships in the app assets and is copied
 * into the app's database folder on first use. createDataBase must run before any query, because
 * each query method reopens the copied file read-only through openDataBase. Each query then reads
 * every row of its cursor and closes both the cursor and the database before returning. Hotel rows
 * become Hotel objects through extractFromCursor, and several text columns are decoded from raw
 * bytes as ISO-8859-1. Country filters use the preferred country, which the constructor reads
 * once.
 */
package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper{
	 
	/**
	 * Directory of the database file, ending in a slash, so that DB_PATH + DB_NAME is the full
	 * file path.
	 */
	private String DB_PATH;
	 
	private static String DB_NAME ="guia";
	 
	private SQLiteDatabase myDataBase; 
	 
	private final Context myContext;
	
	/**
	 * Read once in the constructor, so a later change to the preference is not seen by this
	 * instance.
	 */
	private String selectedCountry;
	
	/**
	 * Overwritten with a fresh list on each getNearHotels call.
	 */
	private ArrayList<Hotel> hoteles;
	
	
	public DataBaseHelper(Context context) {
		super(context, 
			  DB_NAME, 
			  null, 
			  1); /*Esto es el version del Schema,
			  		solo usado cuando hacemos un upgrade.
			  		No nos importa.*/ 
		this.myContext = context;
		// getDatabasePath gives the file path; getParent keeps only its folder, and the slash is
		// added for concatenation.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		selectedCountry =CacheManager.loadStringPreference(CustomPreferences.PREF_COUNTRY, myContext);
	}	
 
	/**
	 * Crea una base de datos vacia e inicializa la base de datos. Porque
	 * no le pasamos la base de datos al constructor mas arriba? Porque 
	 * tambien lo usaremos para crear una database default la cual sera 
	 * sobreescrita con la base de datos real luego.
	 */
	public void createDataBase() throws IOException{
		// The copy happens only when the file cannot be opened, so an existing database is never
		// overwritten.
		boolean dbExist = checkDataBase();
		
		if(dbExist){
			
			//Database ya existe, no hay que hacer nada
			
		}else{
			
			//Llamada a este metodo hace que la base de datos default
			// sea accedida. No quiero que estorbe la copia de abajo
			// asi que la cierro.
			this.getReadableDatabase().close();
			
			try {			
				copyDataBase();				
			} catch (IOException e) {
				Log.e("cat","Error copying the database",e);
				// The IOException is rethrown as an Error, so callers catching only IOException
				// will not see it.
				throw new Error(e.getLocalizedMessage());
			}
		}	
	}
 
	/**
	 * Verifica si la base de datos mencionada arriba ya existe,
	 * para así relizar la creación o no.
	 * @return true if it has  false if it doesn't
	 */
	private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		// Opening read-only fails with SQLiteException when the file is missing or unreadable,
		// which leaves checkDB null.
		try{
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, 
												  null, 
												  SQLiteDatabase.OPEN_READONLY);
			}catch(SQLiteException e){
				//La base de datos no existe
			}
		if(checkDB != null){
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}
 
    /**
     * Copia la base de datos desde la carpeta local Assets hacia la
     * recién creada base de datos, lo cual es creada a través del método
     * relativamente vacío detallado arriba.
     * Esto es hecho copiando el contenido del archivo en bloques de bytes. 
     */
    private void copyDataBase() throws IOException{
    	AssetManager m = myContext.getAssets();
    	//Abre daterminada base de datos en el asset folder
    	InputStream myInput = m.open(DB_NAME); 
 
    	// Ruta del nuevo archivo de base de datos vacío
    	String outFileName = DB_PATH + DB_NAME;
 
    	//Abre archivo de base de datos vacío para llenar
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//Remplaza los archivos
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream, which ends the loop, and each write copies only the
    	// bytes actually read into the 1024-byte buffer.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Cierra el archivo
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
 
    /**
     * Every query method calls this first, so each query works on a newly opened read-only handle.
     */
    public void openDataBase() throws SQLException{		
    	//Cierra cualquiera de las bases de datos previamente abiertas    	
    	try{
    		if(myDataBase != null){
        		myDataBase.close();
        	}
    	}catch(Exception e1){
    		
    	}    	 
    	String myPath = DB_PATH + DB_NAME;
    	
    	try{
    		// On failure the Toast is shown and myDataBase is not reassigned, so it still refers
    		// to the handle closed above.
    		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(Exception ex){  		
    		Toast.makeText(myContext, "Hay problemas con la base de datos. Por favor contacte al depto. de soporte.", Toast.LENGTH_SHORT).show();    		
    	}
    }
 
    @Override
	public synchronized void close() {
    	    if(myDataBase != null)
    		    myDataBase.close();    		    
    	    super.close();
	}
	/**
	 * Empty because the schema and data come from the copied asset file, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
 
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	

	/**
	 * Returns active hotels inside a square of 0.09 degrees around the given point. For example,
	 * clat 40.0 gives the bounds 39.91 and 40.09.
	 */
	public List<Hotel> getNearHotels(double clat, double clon){
		
		openDataBase();
		hoteles = new ArrayList<Hotel>();
		
		float offSet  = 0.09f;
		String latMax = String.valueOf(clat+offSet),
		   	   latMin = String.valueOf(clat-offSet),
			   longiMax=String.valueOf(clon+offSet),
			   longiMinorThan=String.valueOf(clon-offSet);
		
		String[] args=new String[]{"*"};
		// Each pair of conditions keeps latitud and longitud strictly between their min and max
		// bounds, and estado=1 limits the result to active rows.
		String where="(?>latitud) and (?<latitud) and (?>longitud) and (?<longitud) and estado=?";
		// The arguments are bound in placeholder order: maximum before minimum for each axis, then
		// the estado value.
		String[] argsWhere =new String[]{latMax,latMin,longiMax,longiMinorThan,"1"};
		Cursor c = myDataBase.query ("hoteles", args, where, argsWhere, "", "","");	
				
	   	// moveToFirst on an empty result leaves the cursor after the last row, so the isAfterLast
	   	// check skips the loop.
	   	c.moveToFirst();
		if (!c.isAfterLast()){
			
			do{
				hoteles.add(extractFromCursor(c));
			}while(c.moveToNext());
		}		
		
		c.close();
		myDataBase.close();
		return hoteles;		
	}
	
	
	/**
	 * Grouping by provincia returns each province of the country only once. This query has no
	 * estado filter.
	 */
	public List<String> getProvincias(String country){
		openDataBase();
		List<String> r = new ArrayList<String>();	
		Cursor c;	
		c = myDataBase.query ("hoteles", new String[]{"provincia"}, "pais=?", new String[]{String.valueOf(country)}, "provincia","","");		  	
	   	c.moveToFirst();
		
		if (!c.isAfterLast())
		{			
			do{		
				try {
					// The column is read as raw bytes and decoded as ISO-8859-1.
					// If decoding throws, that row is skipped and the loop continues.
					r.add(new String(c.getBlob(0), "ISO-8859-1"));
				} catch (UnsupportedEncodingException e) {
				
					e.printStackTrace();
				}
			}while(c.moveToNext());
		}		
		c.close();
		myDataBase.close();
		return r;
	}
	
	public List<String> getHotelesName(String country){
		openDataBase();
		List<String> r = new ArrayList<String>();		
		Cursor c;	
		// Grouping by nombre yields each name of the country once.
		c = myDataBase.query ("hoteles", new String[]{"nombre"}, "pais=?", new String[]{String.valueOf(country)}, "nombre","","");	
		
		c.moveToFirst();
		
		if (!c.isAfterLast())
		{			
			do{		
				try {
					r.add(new String(c.getBlob(0), "ISO-8859-1"));
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
			}while(c.moveToNext());
		}		
		c.close();
		myDataBase.close();
		return r;
	}
	
	public List<String> getLocalidadByProvincia(String provincia){		
		openDataBase();
		List<String> r = new ArrayList<String>();		
		Cursor c;		
		
		String prov=provincia.replace("á", "%").replace("é", "%").replace("í", "%").replace("ó", "%").replace("ú", "%");
		if(prov.equals("Todos")){
			prov="%";
		}
		
		c=myDataBase.rawQuery("select localidad from hoteles where provincia like ? and estado=? group by localidad", new String[]{prov,"1"});		  	
	   	c.moveToFirst();
		
		if (!c.isAfterLast())
		{			
			do{		
				try {
					r.add(new String(c.getBlob(0), "ISO-8859-1"));
				} catch (UnsupportedEncodingException e) {
				
					e.printStackTrace();
				}
			}while(c.moveToNext());
		}		
		c.close();
		myDataBase.close();
		return r;
	}
	
	public List<Hotel> getHotelesByLocalidad(String selectedLoc){
		openDataBase();
		
		List<Hotel> r = new ArrayList<Hotel>();			
		Cursor c;				 		
		String selected=selectedLoc.replace("á", "%").replace("é", "%").replace("í", "%").replace("ó", "%").replace("ú", "%");
		if(selected.equals("Todas")){
			selected="%";
		}
		
		// Filters by the preferred country as well as by localidad.
		c=myDataBase.rawQuery("select * from hoteles where localidad like ? and pais=? and estado=?", new String[]{selected,selectedCountry,"1"});		  	
	   	c.moveToFirst();
		
		if (!c.isAfterLast())
		{			
			do{		
				r.add(extractFromCursor(c));
			}while(c.moveToNext());
		}		
		c.close();
		myDataBase.close();
		return r;
	}
	
	
	
	public List<Hotel> getHotelesByProvincia(String selectedProv){
		openDataBase();
		
		List<Hotel> r = new ArrayList<Hotel>();			
		Cursor c;				 		
		String selected=selectedProv.replace("á", "%").replace("é", "%").replace("í", "%").replace("ó", "%").replace("ú", "%");
		if(selected.equals("Todos")){
			selected="%";
		}
		
		c=myDataBase.rawQuery("select * from hoteles where provincia like ? and estado=? ", new String[]{selected,"1"});		  	
	   	c.moveToFirst();
		
		if (!c.isAfterLast())
		{			
			do{		
				r.add(extractFromCursor(c));
			}while(c.moveToNext());
		}		
		c.close();
		myDataBase.close();
		return r;
	}
	
	/**
	 * Treats null, the empty string and "Todas" alike as no filter.
	 */
	private Boolean isNullOrEmpty(String s){
		if(s==null){
			return true;
		}else{
			if(s.equals("")){
				return true;
			}else{
				if(s.equals("Todas")){
					return true;
				}else{
				    return false;
				}
			}
		}
	}
	
	/**
	 * The four if blocks cover every combination of empty and non-empty location and province, so
	 * c is always assigned. lst collects the bound arguments in the same order as the placeholders
	 * in the SQL.
	 */
	public List<Hotel> getHotelesByLocalidadAndProvincia(String selectedLoc,String selectedProv, boolean privateParking){		
		openDataBase();		
		List<Hotel> r = new ArrayList<Hotel>();			
		Cursor c=null;				 		
		
		List<String> lst=new ArrayList<String>();
		String pp="";
		if(isNullOrEmpty(selectedLoc)&&isNullOrEmpty(selectedProv)){
			//Trae todo el país seleccionado
			lst.add(selectedCountry);
			lst.add("1");
			// The parking flag adds both its placeholder and its value, so the argument count
			// always matches the SQL.
			if(privateParking){lst.add("1");pp=" and privateparking=?";}
			// The country filter applies only when both location and province are empty. The other
			// three branches search all countries.
			c=myDataBase.rawQuery("select * from hoteles where pais=? and estado=?"+pp, lst.toArray(new String[lst.size()]));		  	
		}		
		
		if(isNullOrEmpty(selectedLoc)&&!isNullOrEmpty(selectedProv)){
			//Filtra por provincia
			selectedProv=selectedProv.replace("á", "%").replace("é", "%").replace("í", "%").replace("ó", "%").replace("ú", "%");			
			lst.add(selectedProv);lst.add("1");
			if(privateParking){lst.add("1");pp=" and privateparking=?";}				
			c=myDataBase.rawQuery("select * from hoteles where provincia like ? and estado=?"+pp, lst.toArray(new String[lst.size()]));		  	
			}
		
		if((!isNullOrEmpty(selectedLoc))&&isNullOrEmpty(selectedProv)){
			//Filtra por localidad			
			selectedLoc=selectedLoc.replace("á", "%").replace("é", "%").replace("í", "%").replace("ó", "%").replace("ú", "%");			
			lst.add(selectedLoc);lst.add("1");
			if(privateParking){lst.add("1");pp=" and privateparking=?";}
					
			c=myDataBase.rawQuery("select * from hoteles where localidad like ? and estado=?"+pp, lst.toArray(new String[lst.size()]));		  	
		}
		
		if(!(isNullOrEmpty(selectedLoc))&&!(isNullOrEmpty(selectedProv))){
			//Filtra por localidad y provincia
			selectedProv=selectedProv.replace("á", "%").replace("é", "%").replace("í", "%").replace("ó", "%").replace("ú", "%");
			selectedLoc =selectedLoc.replace("á", "%").replace("é", "%").replace("í", "%").replace("ó", "%").replace("ú", "%");
			lst.add(selectedProv);lst.add(selectedLoc);lst.add("1");
			if(privateParking){lst.add("1");pp=" and privateparking=?";}
			
			c=myDataBase.rawQuery("select * from hoteles where provincia like ? and localidad like ? and estado=?"+pp, lst.toArray(new String[lst.size()]));		  	
		}
		
		c.moveToFirst();
		
		if (!c.isAfterLast())
		{			
			do{		
				r.add(extractFromCursor(c));
			}while(c.moveToNext());
		}		
		c.close();
		myDataBase.close();
		return r;
	}	

	public List<Hotel> getHotelesByName(String name){
		openDataBase();
		List<Hotel> r = new ArrayList<Hotel>();		
		Cursor c;		
		// Wrapping the name in % makes this a substring match, so "Sol" matches "Hotel Sol Mar".
		name="%"+name+"%";		
		c=myDataBase.rawQuery("select * from hoteles where nombre like ? and pais like ? and estado=?", new String[]{name,selectedCountry,"1"});		  	
	   	c.moveToFirst();
		
		if (!c.isAfterLast())
		{			
			do{		
				r.add(extractFromCursor(c));
			}while(c.moveToNext());
		}		
		c.close();
		myDataBase.close();
		return r;
	}
	
	public List<Hotel> getHoteles(){
		openDataBase();
		List<Hotel> r = new ArrayList<Hotel>();		
		Cursor c;		
		// Results are sorted by name. Because pais is matched with LIKE, wildcards in the stored
		// preference would widen the match.
		c=myDataBase.rawQuery("select * from hoteles where pais like ? and estado=? order by nombre asc", new String[]{selectedCountry,"1"});		  	
	   	c.moveToFirst();
		
		if (!c.isAfterLast())
		{			
			do{		
				r.add(extractFromCursor(c));
			}while(c.moveToNext());
		}		
		c.close();
		myDataBase.close();
		return r;
	}
	
	public List<Hotel> getHotelesById(String[] ids){
		
		openDataBase();
		List<Hotel> r = new ArrayList<Hotel>();		
		Cursor c;				
		
		// One placeholder per id keeps the ids bound as arguments. Ids that match no active row
		// are left out of the result.
		c=myDataBase.rawQuery("select * from hoteles where _id in("+makePlaceholders(ids.length)+") and estado=1", ids);
		
	   	c.moveToFirst();
		
		if (!c.isAfterLast())
		{			
			do{		
				r.add(extractFromCursor(c));
			}while(c.moveToNext());
		}		
		c.close();
		myDataBase.close();
		return r;
		
	}
	
	/**
	 * Same query as getHotelesById, plus a log entry once the hotels are fetched.
	 */
	public List<Hotel> getLocalPremiums(String[] param){
		openDataBase();
		
		List<Hotel> hs = new ArrayList<Hotel>();
		Cursor cu = myDataBase.rawQuery("select * from hoteles where _id in (" +
				makePlaceholders(param.length) +
				" )  and estado=1"
			, param);
		
		cu.moveToFirst();
		if (!cu.isAfterLast()){
			do{
				Hotel h = this.extractFromCursor(cu);
				hs.add(h);
			}while(cu.moveToNext());		
		}
		
		cu.close();
		myDataBase.close();
		Log.i("cat","GetLocalPremiums fetched");
		return hs;
		
	}
	
	/**
	 * Replaces all stored premium levels with those in the given list. Level 1 ids are then read
	 * back and their count is logged.
	 */
	public void updateLocalPremiums(List<Hotel> premiumHotels){		
		List<String> plat = new ArrayList<String>();
		List<String> gold = new ArrayList<String>();
		List<String> silver = new ArrayList<String>();
		String[] p = new String[]{};
		List<Hotel> platHotels =new ArrayList<Hotel>();
		
		for (Hotel hotel : premiumHotels) {
			if(hotel.premiumLevel==1)
			    plat.add(String.valueOf(hotel.id));
			if(hotel.premiumLevel==2)
				gold.add(String.valueOf(hotel.id));
			if(hotel.premiumLevel==3)
				silver.add(String.valueOf(hotel.id));
		}		
				
		// the updates need the database open for writing
		myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
	   	//Borro todos los premiums anteriores
		myDataBase.execSQL("update hoteles set premium=0 where premium > 0");
		for (Hotel hotel : premiumHotels) {
			myDataBase.execSQL("update hoteles set premium=? where _id=?", new Object[]{hotel.premiumLevel, hotel.id});
		}
		// toArray with the zero-length array p returns a new array sized to plat.
		p= plat.toArray(p);
		
		// This check has no estado filter, so inactive level 1 hotels are counted too.
		Cursor cu = myDataBase.rawQuery("select * from hoteles where _id in (" +
				makePlaceholders(p.length) +
				" ) " 
			, p );
		
		cu.moveToFirst();
		if (!cu.isAfterLast()){
			do{
				Hotel h = this.extractFromCursor(cu);
				platHotels.add(h);
			}while(cu.moveToNext());		
		}
		
		Log.i("cat",String.valueOf(platHotels.size()));
		
		cu.close();
		myDataBase.close();
		
	}
	
	/**
	 * Returns the hotel ids as strings in list order, ready to be passed as arguments for
	 * makePlaceholders queries.
	 */
	public String[] getPremiumIDs(List<Hotel> hoteles){
		
		String[] r;
		List<String> pids = new ArrayList<String>();
				
		for (Hotel hotel : hoteles) {
					
			pids.add(String.valueOf(hotel.id));
		}
			
		r = pids.toArray(new String[]{});
		
		return r;		
	}
	
	/**
	 * Builds comma-separated placeholders, for example 3 gives "?,?,?" and 0 gives an empty
	 * string.
	 */
	public String makePlaceholders(int len){
    	
		String r="";
		for(int i=0;i< len;i++){
			if(i==0)
				r="?";
			else
			   r+=",?";
			
		}		
		return r;
    }
	
	/**
	 * Reads columns by position, so it depends on the column order of select * on hoteles.
	 * Position 7 is not read.
	 */
	public Hotel extractFromCursor(Cursor c){
		Hotel h = new Hotel();
		
		try {
			h.id=c.getInt(0);
			// The name, locality and address are decoded from raw bytes as ISO-8859-1, while other
			// text columns use getString.
			h.nombre=new String(c.getBlob(1), "ISO-8859-1");
			h.provincia=c.getString(2);
			h.localidad=new String(c.getBlob(3), "ISO-8859-1");;
		    h.direccion=new String(c.getBlob(4), "ISO-8859-1");;
		    h.tel=c.getString(5);
		    h.web=c.getString(6);
		    h.latitud=c.getFloat(8);
		    h.longitud=c.getFloat(9);
		    h.pais=c.getString(10);
		} catch (UnsupportedEncodingException e) {
					
			// If decoding fails, the fields set so far stay and the partly filled Hotel is still
			// returned.
			e.printStackTrace();
		}
		
		
		return h;		
	}
    
}
