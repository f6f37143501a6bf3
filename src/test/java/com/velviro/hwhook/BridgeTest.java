/*
 * Checks that Bridge returns its fixed strings and numbers, statically and per instance, and
 * forwards messages to the UnityPlayer stub, and that Test hands back the activity and player it
 * is given.
 */
package com.velviro.hwhook;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.velviro.player.Test;
import com.velviro.player.UnityPlayerNativeActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @org.junit.Test
    public void bridgeReturnsValuesAndReachesUnity() {
        assertEquals("Hello Unity! THIS IS A STATIC STRING.", Bridge.ReturnString());
        assertEquals(5, Bridge.ReturnInt());
        assertEquals(654984, new Bridge().ReturnInstanceInt());
        assertEquals("Hello Unity! This is an Instance String", new Bridge().ReturnInstanceString());
        Bridge.SendUnityMessage("Main", "OnHello", "hi");
        // messages is static and never cleared, so only containment is checked; the stub records
        // each call as object|method|parameter.
        assertTrue(UnityPlayer.messages.contains("Main|OnHello|hi"));
    }

    @org.junit.Test
    public void testHoldsTheGameActivityAndItsPlayer() {
        UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        Test.Hello();
        assertTrue(ShadowLog.getLogsForTag("Bridge").stream().anyMatch(l -> l.msg.equals("Test Said hello")));
        // The UnityPlayer stub's constructor stores its Activity context in currentActivity, so
        // after setup this is the activity just built.
        Test.SetActivity(UnityPlayer.currentActivity);
        // The player is expected to be the content frame's first child.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Test.SetUnityPlayer(player);
        assertSame(activity, Test.GetActivity());
        assertNotNull(Test.GetUnityPlayer());
        assertSame(activity, Test.GetUnityPlayer().getContext());
    }
}
