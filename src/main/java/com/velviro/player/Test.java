/*
 * Holds static references to an activity and a UnityPlayer, set and read through static accessors
 * and logged under the tag "Bridge"; both stay null until their setters are called.
 */
package com.velviro.player;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Test
{
	protected final static String TAG = "Bridge";
	
	protected static Activity m_activity = null;
	protected static UnityPlayer m_unityPlayer = null;
	
	public static void Hello()
	{
		Log.w(TAG, "Test Said hello");
	}
	
	public static Activity GetActivity()
	{
		return m_activity;
	}
	
	public static void SetActivity(Activity activity)
	{
		m_activity = activity;
	}
	
	public static UnityPlayer GetUnityPlayer()
	{
		Log.w(TAG, "Test Getting mUnityPlayer");
		return m_unityPlayer;
	}
	
	public static void SetUnityPlayer(UnityPlayer unityPlayer)
	{
		m_unityPlayer = unityPlayer;
		Log.w(TAG, "Test Saved mUnityPlayer");
	}
}
