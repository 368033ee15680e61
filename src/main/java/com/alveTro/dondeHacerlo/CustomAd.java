/*
 * Fills a given WebView with an ad page and returns the same WebView. A background thread first
 * checks whether the ad server URL, built from the app's package name, can be connected to. The UI
 * thread then loads either that URL or a bundled asset page. A WebViewClient keeps the ad URL and
 * any data: or file: URL inside the view and hands every other link to an ACTION_VIEW intent.
 */
package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CustomAd 
{
	public static WebView initAd(final WebView mWebView, final Context context)
	{
		// JavaScript is enabled before any page is loaded.
		mWebView.getSettings().setJavaScriptEnabled(true);
		final String nameapp = context.getPackageName();
		final String url = "http://www.adserver.example/publicidad.php?nameapp="+nameapp;
		
		// The check connects, so it runs on its own thread; the page loads on the UI thread.
		new Thread() { public void run() {
		// The check opens a network connection, which is why it runs on its own thread.
		final boolean connected = CustomAd.isConnected(url);
		// post puts the load back on the WebView's UI thread, where loadUrl has to run.
		mWebView.post(new Runnable() { public void run() {
		if (connected)
			mWebView.loadUrl(url); 
		else
		{
			// Fallback when the server cannot be reached. Overview mode and wide viewport make the
			// local page fit the screen width.
			mWebView.loadUrl("file:///android_asset/publicidad.php");
			mWebView.getSettings().setLoadWithOverviewMode(true);
	        mWebView.getSettings().setUseWideViewPort(true);
		}
		}});
		}}.start();
		
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
 
        final WebViewClient newWebClient = new WebViewClient() 
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
            {
                //Abro los links externos en el navegador, y el aviso queda
                if (!url.equals("http://www.adserver.example/publicidad.php?nameapp="+nameapp) && !url.contains("data:") && !url.contains("file:"))
                {
                	Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
                	view.getContext().startActivity(newIntent);
                	// Returning true tells the WebView the link was handled here, so it does not
                	// navigate away from the ad.
                	return true;
                }
                // Returning false lets the WebView load the ad URL, data: and file: URLs itself.
                return false;
            }
        };
     
        mWebView.setWebViewClient(newWebClient);
        
        return mWebView;
	}
	
	/**
	 * Returns true once connect() completes without an IOException; the HTTP status code is never
	 * checked. A malformed URL raises IllegalStateException instead of returning false.
	 */
	public static boolean isConnected(String urlString)
	{
		boolean connected = false;
	    try
	    {
	        final URL url = new URL(urlString);
	        final URLConnection conn = url.openConnection();
	        conn.connect();
	        connected = true;
	        ((HttpURLConnection) conn).disconnect();
	    }
	    catch (MalformedURLException e)
	    {
	        throw new IllegalStateException("Bad URL: " + urlString, e);
	    }
	    catch (IOException e)
	    {
	    	connected = false;
	    }
	    return connected;
	}
}
