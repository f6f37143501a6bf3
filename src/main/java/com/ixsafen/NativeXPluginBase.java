package com.ixsafen;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NativeXPluginBase
{
    protected final static String MANAGER_NAME = "NativeXAndroidManager";
    protected final static String TAG = "Prime31";
    protected static NativeXPlugin _instance;
    
    protected LinearLayout _layout;
    public Activity _activity;
    private Method _unitySendMessageMethod;
    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;
	
    /**
     * getter for the singleton instance of the class
     */
    public static NativeXPlugin instance()
    {
        // Created lazily on the first call; later calls return the same object.
        if( _instance == null )
            _instance = new NativeXPlugin();
        return _instance;
    }
    
    public NativeXPluginBase()
    {
    	// cache our objects to get the Unity Activity and send messages
    	// methods and find the method to call UnitySendMessage so we don't have to reflect every time
	    try
		{
    		// Found by reflection so the plugin still loads without Unity. If a lookup fails, the
    		// later lookups are skipped and their fields stay null, which sends the code below to
    		// its fallbacks.
    		_unityPlayerClass = Class.forName( "com.unity3d.player.UnityPlayer" );
    		
    		// get the currentActivity field from UnityPlayer so we don't have to reflect for it every time getActivity is called
    		_unityPlayerActivityField = _unityPlayerClass.getField( "currentActivity" ); 
    		
            _unitySendMessageMethod = _unityPlayerClass.getMethod( "UnitySendMessage", String.class, String.class, String.class );
		}
		catch( ClassNotFoundException e )
		{
		    Log.i( TAG, "could not find UnityPlayer class: " + e.getMessage() );
		}
		catch( NoSuchFieldException e )
		{
		    Log.i( TAG, "could not find currentActivity field: " + e.getMessage() );
		}
		catch( Exception e )
		{
		    Log.i( TAG, "unkown exception occurred locating UnityPlayer.currentActivity: " + e.getMessage() );
		}
    }
    
    
    protected Activity getActivity()
    {
    	// if we found the currentActivity field, try to read the value since it changes over time
    	if( _unityPlayerActivityField != null )
    	{
    		try
    		{
    			// The field is static, so the argument is ignored. It is read on every call
    			// because Unity may replace the current activity.
    			return (Activity)_unityPlayerActivityField.get( _unityPlayerClass );
    		}
    		catch( Exception e )
    		{
    			Log.i( TAG, "error getting currentActivity: " + e.getMessage() );
    		}
    	}
    	
		// Fallback when reflection failed; this holds whatever the caller assigned, possibly null.
		return _activity;
    }
    
    
    /**
     * convenience method to send a message to the Unity game object on the Android/Unity side of things.
     * The message will be sent to the "NativeXAndroidManager" object with the method name specified.
     */
    protected void UnitySendMessage( String method, String param )
    {
    	// Unity receives an empty string instead of null.
    	if( param == null )
    		param = "";
    	
    	// if successful, use the UnitySendMessage method to send the message to Unity
        if( _unitySendMessageMethod != null )
        {
        	try
    		{
            	// Static method, hence the null receiver.
            	_unitySendMessageMethod.invoke( null, MANAGER_NAME, method, param );
    		}
    		catch( IllegalArgumentException e )
    		{
    		    Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
    		}
    		catch( IllegalAccessException e )
    		{
    		    Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
    		}
    		catch( InvocationTargetException e )
    		{
    		    Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
    		}
        }
        else
        {
        	// unable to find UnitySendMessage (not running in appplication). Try a Toast
        	Toast.makeText( getActivity(), "UnitySendMessage:\n" + method + "\n" + param, Toast.LENGTH_LONG ).show();
        	Log.i( TAG, "UnitySendMessage: " + MANAGER_NAME + ", " + method + ", " + param );
        }
    }
    
    
	protected void runSafelyOnUiThread( final Runnable task )
	{
		runSafelyOnUiThread( task, null );
	}
	
	
	/**
     * pass in a Runnable to run on the UI thread wrapped in a try/catch and notify Unity if there was
     * an exception. iff methodName is not null and an error occurs, the methodName will be used to notify via UnitySendMessage
     */
	protected void runSafelyOnUiThread( final Runnable task, final String methodName )
	{
		// An Activity runs the task at once when called on the UI thread and queues it otherwise.
		// This requires getActivity() to return non-null.
		getActivity().runOnUiThread( new Runnable()
        {
            public void run()
            {
            	try
            	{
            		task.run();
            	}
            	catch( Exception e )
            	{
            		// The one-argument overload passes null, so its failures are only logged.
            		if( methodName != null )
            			UnitySendMessage( methodName, e.getMessage() );
            		Log.e( TAG, "Exception running command on UI thread: " + e.getMessage() );
            	}
            }
        });
	}
	
	
	protected void prepLayout( int position )
	{
		if( _layout == null )
		{
			_layout = new LinearLayout( getActivity() );
		}
		else
		{
			// remove it from its parent if it exists
			FrameLayout parentView = (FrameLayout)_layout.getParent();
			if( parentView != null )
				parentView.removeView( _layout );
		}
		
		// find the gravity for the alignment
		int gravity = Gravity.NO_GRAVITY;
		
		// 0 to 2 are top left, center and right; 3 is centered; 4 to 6 are bottom left, center and
		// right. Any other value keeps NO_GRAVITY.
		switch( position )
		{
    	    case 0:
    	    	gravity = Gravity.LEFT | Gravity.TOP;
    	    	break;
    	    case 1:
    	    	gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    	    	break;
    	    case 2:
    	    	gravity = Gravity.RIGHT | Gravity.TOP;
    	    	break;
    	    case 3:
    	    	gravity = Gravity.CENTER;
    	    	break;
    	    case 4:
    	    	gravity = Gravity.LEFT | Gravity.BOTTOM;
    	    	break;
    	    case 5:
    	    	gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
    	    	break;
    	    case 6:
    	    	gravity = Gravity.RIGHT | Gravity.BOTTOM;
    	    	break;
    	    default:
    	    	break;
		}
		
		_layout.setGravity( gravity );
	}
	
}
