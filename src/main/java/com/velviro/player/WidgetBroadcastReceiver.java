package com.velviro.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WidgetBroadcastReceiver extends BroadcastReceiver {

    protected final static String TAG = "Bridge";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the broadcast lacks this extra; the null is still forwarded as "data".
        String data = intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA");
        Log.w(TAG, "BroadcastReceiver CALLED with this data: " + data);

        // TargetActivity reads the payload from the same extra.
        Intent startActivity = new Intent(context, TargetActivity.class);
        startActivity.putExtra(UnityPlayerNativeActivity.EXTRA_KEY, data);

        // Starting an activity from a receiver context requires a new task
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(startActivity);
    }
}
