package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view, which can't be had here. Making the view records
 * its activity as currentActivity, as the engine does; each message sent to Unity is logged and
 * kept in {@link #messages} as "object|method|parameter" for a test or the example to read.
 */
public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;
	public static final List<String> messages = new ArrayList<String>();

	public UnityPlayer(ContextWrapper context)
	{
		super(context);
		if (context instanceof Activity)
			currentActivity = (Activity) context;
	}

	public static void UnitySendMessage(String gameObject, String method, String parameter)
	{
		Log.i("Unity", "UnitySendMessage: " + gameObject + ", " + method + ", " + parameter);
		synchronized (messages)
		{
			// Unlike Unity, which hands the message to a scene object, this stub only logs and
			// records it.
			messages.add(gameObject + "|" + method + "|" + parameter);
		}
	}
}
