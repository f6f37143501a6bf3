package com.ad.android.sdk.api;

import static com.ad.android.sdk.api.AdTesting.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ad.android.sdk.a.c.a_2;
import com.ad.android.sdk.a.d.c;
import com.ad.android.sdk.a.d_2;
import com.ad.android.sdk.a.f_2;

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
    private a_2 ad;
    private c list;
    private File apk;

    @Before
    public void start() throws Exception {
        app = AdTesting.start();
        ad = com.ad.android.sdk.a.e.e.a(app, 1, 10).b().get(0);
        list = c.a(app);
        apk = new File(d_2.a + "/" + app.getPackageName() + "/ad/" + ad.g() + ".apk");
        apk.delete();
    }

    private boolean fetched() {
        return apk.exists() && "downloaded".equals(list.a(ad.g()).f());
    }

    @Test
    public void downloadIsFetchedCheckedAndAnnounced() throws Exception {
        f_2.a(app, ad.g(), ad.i(), "", ad.d());
        assertNull(list.a(ad.g()).f());
        assertEquals(AdDownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AdDownloadService service = Robolectric.buildService(AdDownloadService.class).create().startCommand(0, 1).get();
        waitFor(this::fetched);
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("com.android.ad.appdownloaded")
                && ad.g().equals(i.getStringExtra("packagename"))));

        f_2.a(app, "com.example.game2", ad.i(), "", "0123456789abcdef0123456789abcdef");
        service.onStartCommand(null, 0, 2);
        waitFor(() -> list.a("com.example.game2") == null);
        assertFalse(new File(apk.getParent(), "com.example.game2.apk").exists());
        assertFalse(new File(apk.getParent(), "com.example.game2.apk.downloading").exists());
    }

    @Test
    public void downloadTheServerCannotServeEndsTheRunAndStaysListed() throws Exception {
        f_2.a(app, "com.example.gone", ad.i().replace("app.apk", "gone.apk"), "", ad.d());
        AdDownloadService service = Robolectric.buildService(AdDownloadService.class).create().startCommand(0, 1).get();
        waitFor(() -> !service.mIsDownloading);
        assertNotNull(list.a("com.example.gone"));
    }

    @Test
    public void installedPackageIsMarkedAndAnnounced() throws Exception {
        f_2.a(app, ad.g(), ad.i(), "", ad.d());
        Robolectric.buildService(AdDownloadService.class).create().startCommand(0, 1);
        waitFor(this::fetched);
        AdTesting.install(app, ad.g());
        waitFor(() -> "installed".equals(list.a(ad.g()).f()));
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("com.android.ad.appinstalled")));
    }

    @Test
    public void connectivityChangeFetchesOnWifiAndOnMobileWhereAllowed() throws Exception {
        AdDownloadService service = Robolectric.buildService(AdDownloadService.class).create().get();
        list.a(new com.ad.android.sdk.a.c.d(ad.g(), ad.i(), ad.d(), d_2.a, ad.g(), null, 0));
        new File(apk.getParent()).mkdirs();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifiDown = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobileUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiDown);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileUp);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(service.mIsDownloading);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(service.mIsDownloading);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileUp);

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putBoolean("AD_MOBILE_DOWNLOAD", true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> fetched() && !service.mIsDownloading);

        apk.delete();
        list.c(ad.g());
        list.a(new com.ad.android.sdk.a.c.d(ad.g(), ad.i(), ad.d(), d_2.a, ad.g(), null, 0));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(this::fetched);
    }
}
