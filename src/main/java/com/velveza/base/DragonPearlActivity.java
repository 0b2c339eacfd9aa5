/*
 * Hosts the game. On creation it stores the context and display density in Utils, sets an untitled
 * full-screen window, initializes the ad services, and lays out a FrameLayout with the GameView
 * filling it and a banner ad along the top. Pausing, or losing window focus, calls
 * GameView.exitScreen through pauseGame. Key handling returns true for the back key and false for
 * every other key.
 */
package com.velveza.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.velveza.zumafrog.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.searchboxsdk.android.StartAppSearch;
import com.startapp.android.publish.StartAppAd;

public class DragonPearlActivity extends Activity
{
	private GameView gameView;
	private AdView bannerAd;
	private InterstitialAd interstitial;

	private StartAppAd startAppAd = new StartAppAd(this);
	
	@Override
	public void onResume() 
	{
		super.onResume();
		startAppAd.onResume();
	}
	
	@Override
	@TargetApi(5)
	public void onBackPressed() 
	{
		startAppAd.onBackPressed();
		super.onBackPressed();
	}
	
	/**
	 * Does nothing if the game view has not been created yet.
	 */
	private void pauseGame()
	{
		if(gameView!= null) gameView.exitScreen();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both values are assigned before GameView is constructed below.
		Utils.context= this;
		Utils.scale= getResources().getDisplayMetrics().density;
		Log.e("density", String.valueOf(Utils.scale));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		String publisherId= "YOUR_ADMOB_PUBLISHER_ID";
		final String developerId = "YOUR_STARTAPP_DEVELOPER_ID";
		final String appId = "YOUR_STARTAPP_APP_ID";
		StartAppAd.init(this, developerId, appId);
		StartAppSearch.init(this, developerId, appId);
		interstitial = new InterstitialAd(this, publisherId);
		AdRequest request = new AdRequest();
		interstitial.loadAd(request);

		setContentView(R.layout.main);

		gameView= new GameView(this);
		// A freshly inflated FrameLayout becomes the content view; the game view is added first,
		// so the banner added after it sits above it.
		FrameLayout mainLayer = (FrameLayout)getLayoutInflater().inflate(R.layout.main, null);

		mainLayer.addView(gameView,new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, Gravity.CENTER));

		bannerAd= new AdView(this, AdSize.BANNER, publisherId);
		mainLayer.addView(bannerAd, new FrameLayout.LayoutParams(
		    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		setContentView(mainLayer);

		// Keeps the banner drawn over the game view.
		bannerAd.bringToFront();
		bannerAd.loadAd(new AdRequest());

		// Focus goes to the game view, so key events are dispatched to it before reaching the
		// activity's onKeyDown.
		gameView.requestFocus();
	}
	
	/**
	 * Shows the interstitial ad that was loaded in onCreate.
	 */
	public void showWall()
	{
		interstitial.show();
	}
	
	@Override
	public void onDestroy()
	{
		bannerAd.destroy();
		startAppAd.onBackPressed();
		interstitial.show();

		super.onDestroy();
	}
	
	/**
	 * Returning true marks KEYCODE_BACK as handled; every other key returns false, leaving it
	 * unhandled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				return true;
		}
		return false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		pauseGame();
		interstitial.show();
	   	Log.e("onPause", "onPause");
	}
	
	@Override
	 public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(!hasFocus)
		{
			interstitial.show();
		   	pauseGame();
		}
			
	   	Log.e("onWindowFocusChanged", "" + hasFocus);
		interstitial.show();
	 }
}
