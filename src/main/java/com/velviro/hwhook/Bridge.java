package com.velviro.hwhook;

import com.unity3d.player.UnityPlayer;

/**
 * Static and instance methods here return fixed values so C# can read results back through JNI;
 * SendUnityMessage pushes a string to a named GameObject method.
 */
public class Bridge
{
	// These methods show how to return various data back to c#

	public static String ReturnString()
	{
		// Returning a string back
		return "Hello Unity! THIS IS A STATIC STRING.";
	}
	
	public static int ReturnInt()
	{
		// Returning an int back
		return 5;
	}
	
	public int ReturnInstanceInt()
	{
		// Returning an int back
		return 654984;
	}
	
	public String ReturnInstanceString()
	{
		// Returning a string back
		return "Hello Unity! This is an Instance String";
	}
	
	
	/**
	 * All three values pass straight through to UnityPlayer.UnitySendMessage, so the target object
	 * and method must exist in the running scene.
	 */
	public static void SendUnityMessage( String gameObjectName, String methodName, String parameterString )
	{
		UnityPlayer.UnitySendMessage(gameObjectName, methodName, parameterString);
	}
	
}
