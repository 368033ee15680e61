package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CustomAd 
{
	public static WebView initAd(WebView mWebView, final Context context)
	{
		mWebView.getSettings().setJavaScriptEnabled(true);
		final String nameapp = context.getPackageName();
		String url = "http://www.adserver.example/publicidad.php?nameapp="+nameapp;
		
		if (CustomAd.isConnected(url))
			mWebView.loadUrl(url); 
		else
		{
			mWebView.loadUrl("file:///android_asset/publicidad.php");
			mWebView.getSettings().setLoadWithOverviewMode(true);
	        mWebView.getSettings().setUseWideViewPort(true);
		}
		
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
 
        final WebViewClient newWebClient = new WebViewClient() 
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) 
            {
                super.onPageStarted(view, url, favicon); 
                //Abro los links externos en el navegador
                if (!url.equals("http://www.adserver.example/publicidad.php?nameapp="+nameapp) && !url.contains("data:") && !url.contains("file:"))
                {
                	Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
                	view.getContext().startActivity(newIntent);
                }
            }
        };
     
        mWebView.setWebViewClient(newWebClient);
        
        return mWebView;
	}
	
	public static boolean isConnected(String urlString)
	{
		boolean connected = false;
	    try
	    {
	        final URL url = new URL(urlString);
	        final URLConnection conn = url.openConnection();
	        conn.connect();
	        connected = true;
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
