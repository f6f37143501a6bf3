/*
 * Tests AdWallActivity and AppDetailActivity against the ad server that AdTesting starts. Setup
 * waits for the first page of ten ads, and the tests read row views from the wall's adapter by
 * position and child id. They cover paging on scroll; the help, reload and close buttons of the
 * bar that holds the list; the row button moving from download to install to open as the download
 * service and install broadcasts advance it; and the detail screen's fields and buttons.
 */
package com.ad.android.sdk.api;

import static com.ad.android.sdk.api.AdTesting.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ad.android.sdk.a.Storage;
import com.ad.android.sdk.a.d.DownloadDatabase;
import com.ad.android.sdk.a.g.AppDetailView;
import com.ad.android.sdk.a.g.HelpView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdWallTest {
    private Application app;
    private ActivityController<AdWallActivity> controller;
    private AdWallActivity wall;

    @Before
    public void start() throws Exception {
        app = AdTesting.start();
        controller = Robolectric.buildActivity(AdWallActivity.class).setup();
        wall = controller.get();
        // The progress dialog is shown at once, before the first page arrives; the test then waits
        // for ten ads and for the dialog to close.
        assertEquals("正在获取数据...", shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).getMessage());
        waitFor(() -> wall.list.size() == 10 && !ShadowDialog.getLatestDialog().isShowing());
    }

    private String text(int position, int id) {
        // Ids 2 to 6 are the row's name, size, description, reward and action button, as the
        // assertions below read them.
        return ((TextView) wall.adapter.getView(position, null, wall.listView).findViewById(id)).getText().toString();
    }

    /** Waits for the loading thread to have asked for a page, without running the UI thread. */
    private void waitForNextPage(int nextPage) throws InterruptedException {
        // The main looper is not idled here, so a loaded page stays queued for the UI thread and
        // the test can check the list before it grows.
        for (long end = System.currentTimeMillis() + 10000; wall.nextPage != nextPage; Thread.sleep(20))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    private void click(int position, int id) {
        // Idling a second of looper time first leaves a gap since the previous click; the test
        // below relies on a click without that gap being dropped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        wall.adapter.getView(position, null, wall.listView).findViewById(id).performClick();
    }

    @Test
    public void wallListsPagesAndItsBarWorks() throws Exception {
        assertEquals("星际跑酷", text(0, 2));
        assertEquals("3.1M", text(0, 3));
        assertEquals("星际跑酷，休闲必备", text(0, 4));
        assertEquals("奖励10金币", text(0, 5));
        assertEquals("下载", text(0, 6));
        // Ten ads plus a loading row at position 10, which holds a ProgressBar.
        assertEquals(11, wall.adapter.getCount());
        View loading = wall.adapter.getView(10, null, wall.listView);
        assertTrue(((ViewGroup) loading).getChildAt(0) instanceof ProgressBar);
        // Passing the loading row in as the recycled view still yields an ad row, so a convertView
        // of the wrong kind is not reused as it is.
        assertEquals("星际跑酷", ((TextView) wall.adapter.getView(0, loading, wall.listView).findViewById(2)).getText().toString());

        // Reaching the idle scroll state asks for the next page.
        shadowOf(wall.listView).getOnScrollListener().onScrollStateChanged(wall.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForNextPage(3);
        // The list still holds 10 ads while the next page waits on the unidled UI thread.
        assertEquals(10, wall.list.size()); // the page reaches the list on the UI thread
        waitFor(() -> wall.adapter.getCount() == 12);
        assertEquals("找茬王", text(11, 2));

        View bar = (View) wall.listView.getParent();
        ((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildAt(1).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        ((HelpView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getCloseButton().performClick();
        assertFalse(help.isShowing());
        // An empty list with nextPage reset to 1 is the state that the reload button starts again
        // from page 1.
        wall.list.clear(); // as after a first load that failed
        wall.nextPage = 1;
        ((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildAt(2).performClick();
        waitFor(() -> wall.list.size() == 10);
        ((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildAt(3).performClick();
        assertTrue(wall.isFinishing());
        // A page is requested with nextPage 1 and then the activity is destroyed; the test waits
        // for the request and idles the looper, so delivering that page to a destroyed wall must
        // not throw.
        wall.nextPage = 1;
        wall.getAd();
        controller.pause().stop().destroy(); // closed while a page loads
        waitForNextPage(2);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rowButtonFollowsTheDownloadFromDownloadToOpen() throws Exception {
        // The first download click shows the help dialog and turns the row's button to its
        // downloading label.
        click(0, 6);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing() && ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0) instanceof HelpView);
        ShadowLooper.idleMainLooper();
        assertEquals("下载中", text(0, 6));
        waitFor(() -> DownloadDatabase.getInstance(app).find("com.example.game1") != null);
        // This click on row 1 skips the one-second idle that click adds; after 300 ms its package
        // has no row, so a click this soon after another is expected to be ignored.
        wall.adapter.getView(1, null, wall.listView).findViewById(6).performClick();
        Thread.sleep(300);
        assertNull(DownloadDatabase.getInstance(app).find("com.example.game2"));

        assertEquals(AdDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service fetches the queued file, after which the row switches to its install label.
        Robolectric.buildService(AdDownloadService.class).create().startCommand(0, 1);
        waitFor(() -> text(0, 6).equals("安装"));
        File apk = new File(Storage.ROOT + "/" + app.getPackageName() + "/ad/com.example.game1.apk");
        click(0, 6);
        // The install click opens the downloaded apk with the package-archive MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());

        AdTesting.install(app, "com.example.game1");
        // The install broadcast turns the row's button to its open label, and clicking it launches
        // the package.
        waitFor(() -> text(0, 6).equals("打开"));
        click(0, 6);
        assertEquals("com.example.game1", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void rowOpensTheAdsDetails() throws Exception {
        wall.adapter.getView(0, null, wall.listView).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        AppDetailView view = (AppDetailView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("星际跑酷", view.getNameView().getText().toString());
        assertEquals("3.1M", view.getSizeView().getText().toString());
        assertEquals("奖励10金币", view.getRewardView().getText().toString());
        assertEquals(3, view.getFeaturesLayout().getChildCount());
        assertEquals("星际跑酷是一款好玩的游戏。>> 立即下载", view.getDescriptionView().getText().toString());
        assertEquals(2, view.getScreenshotsLayout().getChildCount());
        // The icon is loaded off the UI thread, so the test waits for it.
        waitFor(() -> view.getIconView().getDrawable() != null);

        assertEquals("下载", view.getTopButton().getText().toString());
        // Both buttons show the same state: clicking the bottom one changes the top one's label to
        // downloading.
        view.getBottomButton().performClick();
        assertEquals("下载中", view.getTopButton().getText().toString());
        assertNotNull(DownloadDatabase.getInstance(app).find("com.example.game1"));
        // The appdownloaded broadcast is limited to this package with setPackage, and the view
        // updates once the looper runs.
        app.sendBroadcast(new Intent("com.android.ad.appdownloaded").setPackage(app.getPackageName()).putExtra("packagename", "com.example.game1"));
        ShadowLooper.idleMainLooper();
        assertEquals("安装", view.getBottomButton().getText().toString());
        File apk = new File(Storage.ROOT + "/" + app.getPackageName() + "/ad/com.example.game1.apk");
        // An empty file at the expected path is enough for the install intent, since no real
        // download ran in this test.
        apk.createNewFile();
        view.getTopButton().performClick();
        assertEquals(apk.getPath(), shadowOf(detail).getNextStartedActivity().getData().getPath());
        app.sendBroadcast(new Intent("com.android.ad.appinstalled").putExtra("packagename", "com.example.game1"));
        ShadowLooper.idleMainLooper();
        assertEquals("打开", view.getTopButton().getText().toString());
        view.getTopButton().performClick();
        assertEquals("com.example.game1", shadowOf(detail).getNextStartedActivity().getPackage());
        view.getBackButton().performClick();
        assertTrue(detail.isFinishing());
    }
}
