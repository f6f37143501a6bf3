/*
 * Drives AdDownloadService under Robolectric against the ad server that AdTesting starts from
 * stubs/adserver. Each test queues a download through DownloadStarter or a saved DownloadItem,
 * runs the service, and polls with waitFor until the file on disk, the DownloadDatabase row and
 * the broadcasts reach the expected state. The cases cover a fetch that passes its checksum and
 * one that fails it, a URL the server cannot serve, marking an installed package, and connectivity
 * changes that start queued downloads over Wi-Fi, or over mobile when the manifest allows it.
 */
package com.ad.android.sdk.api;

import static com.ad.android.sdk.api.AdTesting.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ad.android.sdk.a.DownloadStarter;
import com.ad.android.sdk.a.Storage;
import com.ad.android.sdk.a.c.AdInfo;
import com.ad.android.sdk.a.c.DownloadItem;
import com.ad.android.sdk.a.d.DownloadDatabase;
import com.ad.android.sdk.a.e.AdPages;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadServiceTest {
    private Application app;
    /**
     * The first ad of the server's first page of 10; its package name, URL and MD5 feed the
     * downloads queued below.
     */
    private AdInfo ad;
    private DownloadDatabase list;
    private File apk;

    @Before
    public void start() throws Exception {
        app = AdTesting.start();
        ad = AdPages.load(app, 1, 10).getAds().get(0);
        list = DownloadDatabase.getInstance(app);
        // The path where a finished download is expected: Storage.ROOT, the app's package, ad,
        // then <package>.apk. Deleting it first means the existence check in fetched can only be
        // satisfied by this test's own download.
        apk = new File(Storage.ROOT + "/" + app.getPackageName() + "/ad/" + ad.getPackageName() + ".apk");
        apk.delete();
    }

    private boolean fetched() {
        // Counts as fetched only when the file exists and the row is marked downloaded, so neither
        // half on its own passes.
        return apk.exists() && "downloaded".equals(list.find(ad.getPackageName()).getStatus());
    }

    @Test
    public void downloadIsFetchedCheckedAndAnnounced() throws Exception {
        DownloadStarter.start(app, ad.getPackageName(), ad.getUrl(), "", ad.getMd5());
        // Queuing alone leaves the row's status null, because the service has not run yet.
        assertNull(list.find(ad.getPackageName()).getStatus());
        assertEquals(AdDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // startCommand with start id 1 runs the first command; the same instance later takes a
        // second one directly through onStartCommand with start id 2.
        AdDownloadService service = Robolectric.buildService(AdDownloadService.class).create().startCommand(0, 1).get();
        waitFor(this::fetched);
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("com.android.ad.appdownloaded")
                && ad.getPackageName().equals(i.getStringExtra("packagename"))));

        // A checksum that cannot match the served file: the test expects the row to be removed and
        // neither the finished .apk nor the partial .downloading file to remain.
        DownloadStarter.start(app, "com.example.game2", ad.getUrl(), "", "0123456789abcdef0123456789abcdef");
        service.onStartCommand(null, 0, 2);
        waitFor(() -> list.find("com.example.game2") == null);
        assertFalse(new File(apk.getParent(), "com.example.game2.apk").exists());
        assertFalse(new File(apk.getParent(), "com.example.game2.apk.downloading").exists());
    }

    @Test
    public void downloadTheServerCannotServeEndsTheRunAndStaysListed() throws Exception {
        DownloadStarter.start(app, "com.example.gone", ad.getUrl().replace("app.apk", "gone.apk"), "", ad.getMd5());
        AdDownloadService service = Robolectric.buildService(AdDownloadService.class).create().startCommand(0, 1).get();
        // mIsDownloading dropping to false marks the end of the run; the row still being listed
        // shows a failed fetch does not remove the queued entry.
        waitFor(() -> !service.mIsDownloading);
        assertNotNull(list.find("com.example.gone"));
    }

    @Test
    public void installedPackageIsMarkedAndAnnounced() throws Exception {
        DownloadStarter.start(app, ad.getPackageName(), ad.getUrl(), "", ad.getMd5());
        Robolectric.buildService(AdDownloadService.class).create().startCommand(0, 1);
        waitFor(this::fetched);
        AdTesting.install(app, ad.getPackageName());
        waitFor(() -> "installed".equals(list.find(ad.getPackageName()).getStatus()));
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("com.android.ad.appinstalled")));
    }

    @Test
    public void connectivityChangeFetchesOnWifiAndOnMobileWhereAllowed() throws Exception {
        AdDownloadService service = Robolectric.buildService(AdDownloadService.class).create().get();
        // The row is saved directly with a null status and no start command is sent, so only a
        // connectivity broadcast can start the fetch.
        list.save(new DownloadItem(ad.getPackageName(), ad.getUrl(), ad.getMd5(), Storage.ROOT, ad.getPackageName(), null, 0));
        new File(apk.getParent()).mkdirs();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifiDown = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobileUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiDown);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileUp);
        // Wi-Fi down and mobile up, without the manifest flag: the test expects no download to
        // start.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(service.mIsDownloading);
        // A null mobile entry models a device without a mobile radio; the receiver must still
        // neither download nor fail.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(service.mIsDownloading);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileUp);

        // Setting AD_MOBILE_DOWNLOAD in the app's manifest metadata allows downloads over mobile,
        // so the same broadcast now starts one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putBoolean("AD_MOBILE_DOWNLOAD", true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> fetched() && !service.mIsDownloading);

        // File and row are reset so the Wi-Fi case starts from the same state as the mobile one.
        apk.delete();
        list.delete(ad.getPackageName());
        list.save(new DownloadItem(ad.getPackageName(), ad.getUrl(), ad.getMd5(), Storage.ROOT, ad.getPackageName(), null, 0));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // Wi-Fi up is enough to start the fetch, even with mobile down.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(this::fetched);
    }
}
