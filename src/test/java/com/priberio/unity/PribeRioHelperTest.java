/*
 * Tests PribeRioHelper inside the Unity activity, with AdTesting resetting the SDK and starting
 * the ad server before each test. The helper adds ad containers to the activity's content view, so
 * the tests find them by child index, and Unity answers are read from UnityPlayer.messages as
 * object|method|value strings built from the names passed to getScore and subScore. The cases
 * cover banners, insert ads and the ad wall; empty or null ids and a helper built off the UI
 * thread; and an install reward later read and spent as coins.
 */
package com.priberio.unity;

import static com.ad.android.sdk.api.AdTesting.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ad.android.sdk.a.c.DownloadItem;
import com.ad.android.sdk.a.d.DownloadDatabase;
import com.ad.android.sdk.api.AdDownloadService;
import com.ad.android.sdk.api.AdTesting;
import com.ad.android.sdk.api.AdWallActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PribeRioHelperTest {
    private Application app;
    private Activity activity;
    private ViewGroup content;

    @Before
    public void start() throws Exception {
        app = AdTesting.start();
        activity = Robolectric.buildActivity(com.velviro.player.UnityPlayerNativeActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        UnityPlayer.messages.clear();
    }

    private View last() {
        // The view added most recently, which is the last child of the content view.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void adsShownByTheHelper() throws Exception {
        PribeRioHelper helper = new PribeRioHelper(activity, "acct", "banner1", "insert1", "wall1");
        ShadowLooper.idleMainLooper();
        // Child 0 is the Unity player's view; the helper adds the bottom banner frame at index 1
        // and the insert-ad layer after it.
        FrameLayout bottom = (FrameLayout) content.getChildAt(1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
        assertTrue(last() instanceof RelativeLayout);
        waitFor(() -> bottom.getChildCount() == 1 && helper.isInsertAdPrepared());

        helper.showBannerAd("banner2");
        ShadowLooper.idleMainLooper();
        // A banner with a new id goes into a new frame at the top, at index 3.
        FrameLayout top = (FrameLayout) content.getChildAt(3);
        assertEquals(Gravity.TOP | Gravity.CENTER, ((FrameLayout.LayoutParams) top.getLayoutParams()).gravity);
        waitFor(() -> top.getChildCount() == 1);
        helper.setBannerVisible(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, top.getVisibility());

        assertTrue(helper.showInsertAd());
        ShadowLooper.idleMainLooper();
        // Showing the insert ad fills the layer at index 2 with one view.
        assertEquals(1, ((RelativeLayout) content.getChildAt(2)).getChildCount());
        helper.prepareInsertAd("insert2");
        ShadowLooper.idleMainLooper();
        // showInsertAd returns true only once an insert ad is prepared, so the test waits for the
        // second one.
        waitFor(helper::isInsertAdPrepared);
        assertTrue(helper.showInsertAd());
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((RelativeLayout) last()).getChildCount());

        helper.prepareAdWall("wall2");
        helper.showAdWall();
        ShadowLooper.idleMainLooper();
        assertEquals(AdWallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyIdsAndCallsBeforeTheSetUpDoNothing() throws Exception {
        PribeRioHelper[] made = new PribeRioHelper[1];
        // Built on a separate thread with an empty banner id and a null insert id. showAdWall and
        // the insert-ad calls run before the main looper runs the helper's set-up, and the test
        // expects them to do nothing: no activity started, only the Unity view in the content.
        Thread game = new Thread(() -> made[0] = new PribeRioHelper(activity, "acct", "", null, "wall1"));
        game.start();
        game.join();
        made[0].showAdWall();
        assertFalse(made[0].isInsertAdPrepared());
        ShadowLooper.idleMainLooper();
        assertFalse(made[0].showInsertAd());
        ShadowLooper.idleMainLooper();
        assertEquals(1, content.getChildCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installCreditsTheRewardOnceAndCoinsReachUnity() throws Exception {
        // A new account name for each run, so the score starts from an account that no earlier run
        // used.
        String account = "player-" + System.nanoTime();
        PribeRioHelper helper = new PribeRioHelper(activity, account);
        ShadowLooper.idleMainLooper();
        // A row already marked downloaded, so the install broadcast alone drives the reward
        // handling in the service created next.
        DownloadDatabase.getInstance(app).save(new DownloadItem("com.example.game1", "", "", "", "com.example.game1", "downloaded", 0));
        Robolectric.buildService(AdDownloadService.class).create();
        // The package is installed twice and lands in the cpa set of the ad_sdk preferences, yet
        // the coins read next are 10, so the reward is credited once.
        for (int i = 0; i < 2; i++) {
            AdTesting.install(app, "com.example.game1");
            waitFor(() -> app.getSharedPreferences("ad_sdk", 0).getStringSet("cpa", java.util.Collections.emptySet()).contains("com.example.game1"));
        }
        helper.getScore("Coins", "Ok", "Err");
        waitFor(() -> UnityPlayer.messages.contains("Coins|Ok|10"));
        helper.subScore(4, "Coins", "Ok", "Err");
        waitFor(() -> UnityPlayer.messages.contains("Coins|Ok|6"));
        // Spending 7 when 6 remain fails, and the error text goes to the Err method.
        helper.subScore(7, "Coins", "Ok", "Err");
        waitFor(() -> UnityPlayer.messages.contains("Coins|Err|金币不足"));

        helper.getScore("Coins", "Ok", "Err");
        // These callbacks are cancelled before they answer, and the final count of four messages
        // shows none of them reached Unity.
        helper.cancelGetScoreCallbacks();
        helper.subScore(1, "Coins", "Ok", "Err");
        helper.cancelSubScoreCallbacks();
        // After switching accounts the score is read for the new account, which starts at 0.
        helper.setAccount("other-" + account);
        ShadowLooper.idleMainLooper();
        helper.getScore("Other", "Ok", "Err");
        waitFor(() -> UnityPlayer.messages.contains("Other|Ok|0"));
        assertEquals(4, UnityPlayer.messages.size());
    }
}
