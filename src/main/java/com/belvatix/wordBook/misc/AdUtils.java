/*
 * Static helpers that run the AdView with id ad through its Activity lifecycle and set up its
 * first request. Every lifecycle call is skipped once WordManager reports the ad removal purchase.
 * The default footer stays visible only until an ad loads or the purchase flag hides it.
 */
package com.belvatix.wordBook.misc;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvatix.wordBook.R;
import com.belvatix.wordBook.WordManager;

public class AdUtils {
	
	public static AdView getAdView(Activity activity){
		return (AdView)activity.findViewById(R.id.ad);
	}
	
	public static void resume(Activity activity){
		// With the purchase flag set, the AdView is never touched, so resume, pause and destroy
		// are all skipped.
		if(WordManager.instance().adRemovalPurchased) return;
		
		AdView av = getAdView(activity);
		// The null check lets layouts without an ad view call this safely.
		if( av != null) av.resume();
	}

	public static void pause(Activity activity){
		if(WordManager.instance().adRemovalPurchased) return;
		
		AdView av = getAdView(activity);
		if( av != null) av.pause();
	}
	
	public static void destroy(Activity activity){
		if(WordManager.instance().adRemovalPurchased) return;
		
		AdView av = getAdView(activity);
		if( av != null) av.destroy();
	}
	
	public static void setupAdmob(final Activity activity){
		View adCon = activity.findViewById(R.id.adcon);
		// Once purchased, both the ad container and the default footer are hidden, and no request
		// is made.
		if(WordManager.instance().adRemovalPurchased){
			adCon.setVisibility(View.GONE);
			activity.findViewById(R.id.footer_default).setVisibility(View.GONE);
		}else{
			adCon.setVisibility(View.VISIBLE);
			
			AdView adView = (AdView)activity.findViewById(R.id.ad);
			  // Requests are marked as coming from a test device when run on the emulator.
			  AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			  adView.loadAd(adRequest);
			  adView.setAdListener(new AdListener(){
					public void onAdLoaded(){
						// The footer is removed only after an ad arrives, so on load failure the
						// footer keeps the space.
						activity.findViewById(R.id.footer_default).setVisibility(View.GONE);
					}
					public void onAdFailedToLoad(int errorcode){
					}
			  });
		}
	}
	public static void setupAdmobForPopup(final Activity activity){
		AdView adView = (AdView)activity.findViewById(R.id.ad);
		  AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		  adView.loadAd(adRequest);
		  adView.setAdListener(new AdListener(){
				public void onAdLoaded(){
					activity.findViewById(R.id.footer_default).setVisibility(View.GONE);
				}
				public void onAdFailedToLoad(int errorcode){
					Log.d("DJ","onAdFailedToLoad = "+errorcode);
				}
		  });
		  // The request above is sent whatever the flag says; only the footer's visibility follows
		  // the purchase here.
		  if(WordManager.instance().adRemovalPurchased){
			  activity.findViewById(R.id.footer_default).setVisibility(View.GONE);
		  }else{
			  activity.findViewById(R.id.footer_default).setVisibility(View.VISIBLE);
		  }
	}

	

}
