/*
 * Tests NativeXPlugin with MonetizationManager, AdvertiserManager and UnityPlayer classes whose
 * static lists show what was shown, recorded and sent to Unity. Before each test the plugin
 * singleton is reset and the Unity message list cleared, and last reads the newest answer for a
 * method from that list. The cases cover the session with its offers and interstitial, balances
 * turned into JSON, banner placement by position and removal, and the answers of the rate and
 * upgrade dialogs.
 */
package com.ixsafen;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.nativex.advertiser.AdvertiserManager;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.Balance;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NativeXPluginTest {
    private Activity activity;
    private NativeXPlugin plugin;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(com.velviro.player.UnityPlayerNativeActivity.class).setup().get();
        // Clearing _instance makes instance() build a new plugin, so no session or banner carries
        // over from an earlier test.
        NativeXPluginBase._instance = null;
        plugin = NativeXPlugin.instance();
        UnityPlayer.messages.clear();
    }

    private String last(String method) {
        // Runs posted UI work first, so messages sent from the main thread are counted.
        ShadowLooper.idleMainLooper();
        String answer = null;
        for (String message : UnityPlayer.messages)
            if (message.startsWith("NativeXAndroidManager|" + method + "|"))
                answer = message.substring(message.indexOf('|', 22) + 1);
        return answer;
    }

    @Test
    public void sessionOffersAndInterstitial() {
        plugin.init(7, "pub", "Diversion", "com.velviro.Diversion", false);
        plugin.cacheFeaturedOffer();
        assertEquals("1", last("featuredOfferDidLoad"));
        plugin.showFeaturedOffer();
        plugin.showInterstitial(true);
        assertEquals("1", last("interstitialDownloaded"));
        assertTrue(MonetizationManager.shown.contains("featuredOffer"));
        assertTrue(MonetizationManager.shown.contains("interstitial"));
        // The last recorded app run carries the id 7 passed to init.
        assertEquals(Integer.valueOf(7), AdvertiserManager.appRuns.get(AdvertiserManager.appRuns.size() - 1));

        // After endSession both the featured-offer cache and the interstitial report 0.
        plugin.endSession();
        plugin.cacheFeaturedOffer();
        assertEquals("0", last("featuredOfferDidLoad"));
        plugin.showInterstitial(false);
        assertEquals("0", last("interstitialDownloaded"));

        MonetizationManager.shown.clear();
        plugin.showOfferWall(true);
        plugin.showOfferWall(false);
        ShadowLooper.idleMainLooper();
        // The rewarded wall and the non-rewarded wall are shown in call order.
        assertEquals("[offerWall, nonRewardOfferWall]", MonetizationManager.shown.toString());

        plugin.actionTaken(42);
        ShadowLooper.idleMainLooper();
        assertEquals(Integer.valueOf(42), AdvertiserManager.actionsTaken.get(AdvertiserManager.actionsTaken.size() - 1));
    }

    @Test
    public void balancesAsJson() {
        plugin.init(7, "pub", "Diversion", "com.velviro.Diversion", false);
        plugin.cacheAvailableBalances();
        assertEquals("1", last("balancesDidLoad"));
        MonetizationManager.balances.add(new Balance("10", "Coins", "c1", "b1"));
        MonetizationManager.balances.add(new Balance("3", "Gems", "g1", "b2"));
        // With false the balances are sent as a JSON array, each with its four string fields, in
        // the order they were added.
        plugin.transferBalances(false);
        assertEquals("[{\"amount\":\"10\",\"displayName\":\"Coins\",\"externalCurrencyId\":\"c1\",\"id\":\"b1\"},"
                + "{\"amount\":\"3\",\"displayName\":\"Gems\",\"externalCurrencyId\":\"g1\",\"id\":\"b2\"}]",
                last("onTransferBalances"));
        plugin.transferBalances(true);
        // The call with true answers an empty string.
        assertEquals("", last("onTransferBalances"));

        MonetizationManager.balances.add(new Balance("5", "Coins", "c1", "b3"));
        // The redeemed list holds only b3, so the two balances already transferred are not sent
        // again.
        plugin.redeemCurrency();
        assertEquals("[{\"amount\":\"5\",\"displayName\":\"Coins\",\"externalCurrencyId\":\"c1\",\"id\":\"b3\"}]",
                last("onRedeem"));
    }

    @Test
    public void bannerPlacedByPositionAndDestroyed() {
        float density = activity.getResources().getDisplayMetrics().density;
        // Positions 0 to 2 run along the top from left to right, 3 is the centre, and 4 to 6 run
        // along the bottom from left to right.
        int[] gravities = { Gravity.LEFT | Gravity.TOP, Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                Gravity.RIGHT | Gravity.TOP, Gravity.CENTER, Gravity.LEFT | Gravity.BOTTOM,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, Gravity.RIGHT | Gravity.BOTTOM,
                Gravity.START | Gravity.TOP /* NO_GRAVITY, as LinearLayout keeps it */ };
        for (int position = 0; position < gravities.length; position++) {
            plugin.createNonIncentedBanner(position);
            ShadowLooper.idleMainLooper();
            assertEquals(gravities[position], plugin._layout.getGravity());
            // Each call reuses the one layout inside the content view holding a single banner,
            // rather than adding another.
            assertSame(activity.findViewById(android.R.id.content), plugin._layout.getParent());
            assertEquals(1, plugin._layout.getChildCount());
        }
        View banner = plugin._layout.getChildAt(0);
        // The banner is 320 by 50 dp, converted to pixels with the screen density and truncated by
        // the int cast.
        assertEquals((int) (320f * density), banner.getLayoutParams().width);
        assertEquals((int) (50f * density), banner.getLayoutParams().height);
        plugin.destroyBanner();
        ShadowLooper.idleMainLooper();
        assertEquals(0, plugin._layout.getChildCount());
        // Destroying empties the layout and hides it but leaves it in place.
        assertEquals(View.GONE, plugin._layout.getVisibility());
    }

    @Test
    public void rateAndUpgradeAnswerByButton() {
        plugin.rateMyApp("Coins", 5);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1", last("userPerformedAction"));
        plugin.upgradeMyApp("Coins", 5);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("0", last("userPerformedAction"));
    }
}
