package com.velviro.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Started by WidgetBroadcastReceiver with a widget entry's data, "launch_app:<package>" or
 * "launch_app:<package>:<level>": launches that package carrying the data, then finishes.
 */
public class TargetActivity extends Activity
{
	protected final static String TAG = "Bridge";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Any intent without this extra, or with other data, launches nothing.
		String data = getIntent().getStringExtra(UnityPlayerNativeActivity.EXTRA_KEY);
		if (data != null && data.startsWith("launch_app:"))
		{
			// For "launch_app:<package>" parts[1] is the package. "launch_app:" alone splits to
			// one part, so nothing is launched.
			String[] parts = data.split(":");
			Intent launch = parts.length > 1 ? getPackageManager().getLaunchIntentForPackage(parts[1]) : null;
			if (launch != null)
			{
				launch.putExtra(UnityPlayerNativeActivity.EXTRA_KEY, data);
				// The launched app gets the whole data string, level included, under the same key.
				startActivity(launch);
			}
			else
				Log.w(TAG, "No app to launch for: " + data);
		}
		// Finishes whether or not anything was launched, so this activity never stays on screen.
		finish();
	}
}
