/*
 * Bridges a Unity game to the NativeX advertiser and monetization SDKs: each public call from the
 * game is posted to the UI thread through runSafelyOnUiThread, and SDK results go back to Unity
 * through UnitySendMessage as "1"/"0" flags or JSON arrays of balances. The instance is also the
 * listener for interstitial downloads, rate-my-app clicks and banner creation. init sets up both
 * SDKs and opens a monetization session, which endSession closes. Banners flow from prepLayout to
 * bannerCreated and then destroyBanner, all sharing _layout and _adView.
 */
package com.ixsafen;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.nativex.advertiser.AdvertiserListener;
import com.nativex.advertiser.AdvertiserManager;
import com.nativex.monetization.DialogInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.listeners.BannerCreated;
import com.nativex.monetization.listeners.ClickListenerV1;
import com.nativex.monetization.listeners.ClickListenerV2;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.OnInterstitialDownloadComplete;
import com.nativex.monetization.listeners.ResponseListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeXPlugin extends NativeXPluginBase implements AdvertiserListener, CurrencyListenerBase, OnInterstitialDownloadComplete, ClickListenerV1, BannerCreated
{
	/**
	 * The banner view now held in _layout, set by bannerCreated and cleared on the UI thread by
	 * destroyBanner; while it is null, destroyBanner does nothing.
	 */
	private View _adView;

	public NativeXPlugin()
	{
	}
	
	
	public void init( final int appId, final String publisherId, final String appDisplayName, final String appPackageName, final boolean enableLogging )
	{
        // Exceptions inside the task are only logged: every wrapper in this class uses the
        // overload without a method name, so Unity gets no failure message.
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
	    		// This instance receives advertiser callbacks, and its onActionComplete does
	    		// nothing.
	    		AdvertiserManager.initialize( getActivity(), enableLogging, NativeXPlugin.this );
	    		AdvertiserManager.appWasRun( appId );

	    		MonetizationManager.initialize( getActivity(), appDisplayName, appId, publisherId, appPackageName );
				MonetizationManager.enableLogging( enableLogging );
				MonetizationManager.createSession();
	        }
        });
	}
	
	
	public void endSession()
	{
		// Runs directly on the caller's thread, unlike the other methods.
		MonetizationManager.endSession();
	}

	
	public void cacheFeaturedOffer()
	{
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
	    	    MonetizationManager.getAndCacheFeaturedOffer(getActivity(), new ResponseListener()
	    	    {
	    	        @Override
	    	        public void onComplete(boolean didLoad)
	    	        {
                        // Unity's featuredOfferDidLoad gets "1" when the offer loaded and "0"
                        // otherwise.
                        UnitySendMessage( "featuredOfferDidLoad", didLoad ? "1" : "0" );
	    	        }
	    	    });
	        }
        });	
	}
	
	
	public void showFeaturedOffer()
	{
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
	    	    MonetizationManager.showCachedFeaturedOffer( getActivity() );
	        }
        });
	}
	
	
	public void cacheAvailableBalances()
	{
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
	    	    MonetizationManager.getAvailableBalances( getActivity(), new ResponseListener()
	    	    {
	    	        @Override
	    	        public void onComplete(boolean didLoad)
	    	        {
                        UnitySendMessage( "balancesDidLoad", didLoad ? "1" : "0" );
	    	        }
	    	    });
	        }
        });	
	}
	
	
	public void transferBalances( final boolean showDialog )
	{
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
				// The returned list is serialized right away, with each Balance becoming an object
				// with amount, displayName, externalCurrencyId and id keys.
				List<Balance> balances = MonetizationManager.transferBalances( getActivity(), showDialog );
				
				if( balances != null && balances.size() > 0 )
				{
					JSONArray json = new JSONArray();
					for( Balance b : balances )
					{
						try
						{
							JSONObject jsonObject = new JSONObject();
							jsonObject.put( "amount", b.getAmount() );
							jsonObject.put( "displayName", b.getDisplayName() );
							jsonObject.put( "externalCurrencyId", b.getExternalCurrencyId() );
							jsonObject.put( "id", b.getId() );
							
							json.put( jsonObject );
						}
						catch( JSONException e )
						{
							// A balance that fails to serialize is logged and skipped, so the
							// array can hold fewer entries than the list.
							Log.i( TAG, "failed to create JSONObject from balance: " + e.getMessage() );
						}
					}
					
					UnitySendMessage( "onTransferBalances", json.toString() );
				}
				else
				{
					// A null or empty list is sent as an empty string, not as "[]".
					UnitySendMessage( "onTransferBalances", "" );
				}
	        }
        });
	}
	
	
	public void redeemCurrency()
	{
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
	    	    MonetizationManager.redeemCurrency( getActivity(), new CurrencyListenerV1()
	    	    {
	    	        @Override
	    	        public void onRedeem( List<Balance> balances )
	    	        {
	    				JSONArray json = new JSONArray();
	    				// Same balance-to-JSON mapping as transferBalances, but with no size
	    				// check, so an empty list reaches Unity as "[]".
	    				for( Balance b : balances )
	    				{
	    					try
	    					{
	    						JSONObject jsonObject = new JSONObject();
	    						jsonObject.put( "amount", b.getAmount() );
	    						jsonObject.put( "displayName", b.getDisplayName() );
	    						jsonObject.put( "externalCurrencyId", b.getExternalCurrencyId() );
	    						jsonObject.put( "id", b.getId() );
	    						
	    						json.put( jsonObject );
	    					}
	    					catch( JSONException e )
	    					{
	    						Log.i( TAG, "failed to create JSONObject from balance: " + e.getMessage() );
	    					}
	    				}
	    				
	    				UnitySendMessage( "onRedeem", json.toString() );
	    	        }
	    	    });
	        }
        });
	}
	
	
	public void showOfferWall( final boolean rewardeded )
	{
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
	    		if( rewardeded )
					MonetizationManager.showOfferWall();
				else
					MonetizationManager.showNonRewardWebOfferWall();
	        }
        });
	}
	
	
	public void showInterstitial( final boolean showRightAway )
	{
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
	    		// Passing this routes the download result to downloadComplete, which reports
	    		// "interstitialDownloaded".
	    		MonetizationManager.showInterstitial( getActivity(), NativeXPlugin.this, showRightAway );
	        }
        });
	}
	
	
	public void createNonIncentedBanner( final int position )
	{
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
				// prepLayout detaches an existing _layout and sets its gravity: 0 to 2 are top
				// left, center and right, 3 is center, 4 to 6 are bottom left, center and right,
				// and any other value gives no gravity. bannerCreated attaches the layout later.
				prepLayout( position );
				MonetizationManager.showNonRewardBanner( getActivity(), NativeXPlugin.this );
	        }
        });
	}
	
	
	public void destroyBanner()
	{
		// Checked on the caller's thread. _layout stays attached to the activity but hidden until
		// the next prepLayout detaches it.
		if( _adView != null )
		{
	        runSafelyOnUiThread( new Runnable()
	        {
		        public void run()
		        {
					// clear the banner out of the layout
					_layout.removeAllViews();
					
					// hide the now empty layout
					_layout.setVisibility( View.GONE );
					_adView = null;
		        }
	        });
		}
	}
	
	
	public void upgradeMyApp( String currencyName, int currencyAmount )
	{
		// Built before the UI task and captured as final, so the task sees these values.
		final DialogInputs inputs = new DialogInputs();
		inputs.setCurrencyName( currencyName );
		inputs.setCurrencyAmount( currencyAmount );
		
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
				MonetizationManager.upgradeMyApp( getActivity(), inputs, new ClickListenerV2()
				{
					@Override
					public void onClick( int value, boolean userPerformedAction )
					{
						// The click value is dropped, and only the user-action flag reaches Unity,
						// under the same message name that onClick uses for rateMyApp.
						UnitySendMessage( "userPerformedAction", userPerformedAction ? "1" : "0" );
					}
				});
	        }
        });
	}
	
	
	public void rateMyApp( String currencyName, int currencyAmount )
	{
		final DialogInputs inputs = new DialogInputs();
		inputs.setCurrencyName( currencyName );
		inputs.setCurrencyAmount( currencyAmount );
		
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
	    		// This instance acts as the click listener, so the result arrives in onClick
	    		// below.
	    		MonetizationManager.rateMyApp( getActivity(), inputs, NativeXPlugin.this );
	        }
        });
	}
	
	
	public void actionTaken( final int actionId )
	{
        runSafelyOnUiThread( new Runnable()
        {
	        public void run()
	        {
				AdvertiserManager.actionTaken( actionId );
	        }
        });
	}
	
	
	//// AdvertiserListener
	
	public void onActionComplete( Boolean success )
	{
	}

	
	//// MonetizationManager Callbacks
	
	public void onClick( boolean userPerformedAction )
	{
		UnitySendMessage( "userPerformedAction", userPerformedAction ? "1" : "0" );
	}

	
	//// OnInterstitialDownloadComplete
	
	public void downloadComplete( boolean didDownload )
	{
		UnitySendMessage( "interstitialDownloaded", didDownload ? "1" : "0" );		
	}

	
	//// BannerCreated
	
	public void bannerCreated( View view )
	{
		Log.i( TAG, "bannerCreated. adding to hierarchy now" );
		
		// Adds _layout as a content view that fills the screen, so its gravity from prepLayout
		// places the banner. This relies on prepLayout having detached the layout from any earlier
		// parent.
		getActivity().addContentView( _layout, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT ) );
        _layout.setVisibility( View.VISIBLE );
        
		// we need to convert the logical density independent pixels into the actual number of pixels
        float density = getActivity().getResources().getDisplayMetrics().density;
        // The banner is 320 by 50 density-independent pixels: at density 2.0 that is 640 by 100
        // pixels, and at 1.5 it is 480 by 75, with the cast truncating any fraction.
        int finalWidth = (int)( 320f * density );
        int finalHeight = (int)( 50f * density );
        
 		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( finalWidth, finalHeight );
		_adView = view;
		_adView.setLayoutParams( params );
		_layout.removeAllViews(); // a banner created before this one goes
		_layout.addView( view );
	}

}
