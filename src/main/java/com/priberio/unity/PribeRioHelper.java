/*
 * Wraps an ad SDK instance for a Unity game on Android, posting each SDK call that touches views
 * to the activity's UI thread with runOnUiThread. Either constructor creates the SDK instance
 * inside a posted runnable, so until that runnable has run, every method does nothing or returns
 * false. Banner and insert-ad setup add new views to the activity's content, and the insert-ad
 * layout is kept so showInsertAd can draw into it. Score requests pass UnityScoreCallback objects
 * to the SDK and keep them in two tables so they can be cancelled in bulk.
 */
package com.priberio.unity;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ad.android.sdk.api.AdSdk;
import com.ad.android.sdk.api.GetScoreCallback;
import com.ad.android.sdk.api.SubScoreCallback;

import java.util.Hashtable;

public class PribeRioHelper {

	/**
	 * Assigned on the UI thread but read from the caller's thread, so volatile makes the
	 * assignment visible; null until the constructor's posted runnable has run.
	 */
	volatile AdSdk _ad;
	RelativeLayout _relativeLayout;
	/**
	 * Callbacks handed to the SDK, stored under the decimal string of their hashCode so the cancel
	 * methods can reach each one.
	 */
	Hashtable<String, GetScoreCallback> _getScoreCallbacks;
	Hashtable<String, SubScoreCallback> _subScoreCallbacks;
	Activity _activity;
	
	/**
	 * Only sets the account; no ad unit pids are configured here, so they must be set later
	 * through the prepare or show methods.
	 */
	public PribeRioHelper(Activity myActivity, String myAccount) {
		_activity = myActivity;
		_getScoreCallbacks = new Hashtable<String, GetScoreCallback>();
		_subScoreCallbacks = new Hashtable<String, SubScoreCallback>();

		_activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				_ad = AdSdk.getInstace(_activity.getApplicationContext());
				_ad.setAccount(myAccount);
			}
		});
	}
	
	/**
	 * Each ad unit is configured only when its pid is non-null and non-empty; the others are left
	 * untouched.
	 */
	public PribeRioHelper(Activity myActivity, String myAccount, String bannerAdPid, String insertAdPid, String adWallAdPid) {
		_activity = myActivity;
		_getScoreCallbacks = new Hashtable<String, GetScoreCallback>();
		_subScoreCallbacks = new Hashtable<String, SubScoreCallback>();

		_activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				_ad = AdSdk.getInstace(_activity.getApplicationContext());
				_ad.setAccount(myAccount);
				
				if(bannerAdPid != null && !bannerAdPid.isEmpty())
				{
					_ad.setBannerAdPid(bannerAdPid);

					FrameLayout frame = new FrameLayout(_activity.getApplicationContext());
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				       // This banner sits at the bottom, whereas showBannerAd places its banner at
				       // the top.
				       params.gravity = Gravity.BOTTOM|Gravity.CENTER;
					_activity.addContentView(frame, params);
					_ad.showBannerAd(frame);
				}
				
				if(insertAdPid != null && !insertAdPid.isEmpty())
				{
					_ad.setInsertAdPid(insertAdPid);
				    // A full-screen layout is added over the content and kept in _relativeLayout,
				    // which showInsertAd later passes to the SDK.
				    _relativeLayout = new RelativeLayout(_activity.getApplicationContext());
				    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
				    _activity.addContentView(_relativeLayout, params);
				}
				
				if(adWallAdPid != null && !adWallAdPid.isEmpty()){
					_ad.setAdWallAdPid(adWallAdPid);
				}
			}
		});
	}
	
	public void setAccount(String account)
	{
		// Skips silently while the SDK is not yet created, so an early call is dropped rather than
		// queued.
		if(_ad != null){
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					_ad.setAccount(account);
				}
			});
		}
	}
	
	/**
	 * Show Banner Ad
	 * @param adPID
	 */
	public void showBannerAd(String adPID)
	{
		if(_ad != null)
		{
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					_ad.setBannerAdPid(adPID);

					// A new frame is added on every call, so repeated calls add further banner
					// containers to the content view.
					FrameLayout frame = new FrameLayout(_activity.getApplicationContext());
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.TOP|Gravity.CENTER;
					_activity.addContentView(frame, params);
					_ad.showBannerAd(frame);
				}
			});
		}
	}
	
	/**
	 * Prepare Insert Ad
	 * @param adPID
	 */
	public void prepareInsertAd(String adPID)
	{
		if(_ad != null)
		{
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					_ad.setInsertAdPid(adPID);
					
				    // Replaces any earlier layout reference; the earlier layout remains in the
				    // content view.
				    _relativeLayout = new RelativeLayout(_activity.getApplicationContext());
				    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
				            android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
				    _activity.addContentView(_relativeLayout, params);
				}
			});
		}
	}
	
	/**
	 * Check If Insert Ad Is Prepared, If Yes Show It
	 * @return whether the insert ad is prepared
	 */
	public boolean showInsertAd()
	{
		if(_ad == null)
		{
			return false;
		}
		else
		{
			_activity.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					if(_ad.isInsertAdPrepared())
					{
						_ad.showInsertAd(_activity.getApplicationContext(), _relativeLayout);
					}
				}
			});
			
			// Read on the calling thread right away, independent of whether the posted runnable
			// has run yet.
			return _ad.isInsertAdPrepared();
		}
	}
	
	/**
	 * Inquire If Insert Ad Is Prepared
	 * @return whether the insert ad is prepared
	 */
	public boolean isInsertAdPrepared()
	{
		return (_ad == null) ? false : _ad.isInsertAdPrepared();
	}
	
	/**
	 * Set Banner Visible Or Invisible
	 * @param visible
	 */
	public void setBannerVisible(boolean visible)
	{
		if(_ad != null)
		{
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					_ad.setBannerVisible(visible);
				}
			});
		}
	}
	
	/**
	 * Prepare Ad Wall
	 * @param adPID
	 */
	public void prepareAdWall(String adPID)
	{
		if(_ad != null)
		{
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					_ad.setAdWallAdPid(adPID);
				}
			});
		}
	}
	
	/**
	 * Show Ad Wall
	 */
	public void showAdWall()
	{
		if(_ad != null)
		{			
			_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					_ad.showAdWall();
				}
			});
		}
	}
		
	/**
	 * Get Score
	 * @param objectName
	 * @param methodSuccess
	 * @param methodException
	 */
	public void getScore(String objectName, String methodSuccess, String methodException)
	{
		if(_ad != null)
		{
			// For objectName "Player", methodSuccess "OnScore" and methodException "OnError" the
			// key is "go:Player,s:OnScore,e:OnError".
			String key = "go:"+objectName+",s:"+methodSuccess+",e:"+methodException;
			GetScoreCallback getScoreCallback = null;
			
			if(_getScoreCallbacks.contains(key))
			{
				getScoreCallback = _getScoreCallbacks.get(key);
			}
			else
			{
				getScoreCallback = new UnityScoreCallback(objectName, methodSuccess, methodException);
			}
			
			_ad.getScore(getScoreCallback);
			
			// Stored after the request so cancelGetScoreCallbacks can cancel it; reusing the same
			// callback overwrites its own entry, since its hashCode key is unchanged.
			_getScoreCallbacks.put(Integer.toString(getScoreCallback.hashCode()), getScoreCallback);
		}
	}
	
	/**
	 * Destroy Get Score Callback
	 */
	public void cancelGetScoreCallbacks()
	{
		if(_ad != null)
		{
			// Cancels each stored callback with the SDK, then empties the table so no callback is
			// cancelled twice.
			for(GetScoreCallback callback:_getScoreCallbacks.values())
			{
				_ad.cancleGetScoreCallback(callback);
			}
			
			_getScoreCallbacks.clear();
		}
	}
	
	/**
	 * Subtract Score
	 */
	public void subScore(int value, String objectName, String methodSuccess, String methodException)
	{
		if(_ad != null)
		{
			String key = "go:"+objectName+",s:"+methodSuccess+",e:"+methodException;
			SubScoreCallback subScoreCallback = null;
			
			if(_subScoreCallbacks.contains(key))
			{
				subScoreCallback = _subScoreCallbacks.get(key);
			}
			else
			{
				subScoreCallback = new UnityScoreCallback(objectName, methodSuccess, methodException);
			}
			
			_ad.subScore(value, subScoreCallback);
			// Tracked by hashCode string, like the getScore callbacks, for
			// cancelSubScoreCallbacks.
			_subScoreCallbacks.put(Integer.toString(subScoreCallback.hashCode()), subScoreCallback);
		}
	}
	
	public void cancelSubScoreCallbacks()
	{
		if(_ad != null)
		{
			for(SubScoreCallback callback:_subScoreCallbacks.values())
			{
				_ad.cancleSubScoreCallback(callback);
			}
			
			_subScoreCallbacks.clear();
		}
	}
}
