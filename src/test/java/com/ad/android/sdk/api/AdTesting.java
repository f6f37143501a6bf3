/*
 * Shared set-up and helpers for the SDK tests: start clears static state through reflection and
 * starts the ad server so each test begins fresh, install mimics the system installing a package,
 * and waitFor polls a condition while running the main looper.
 */
package com.ad.android.sdk.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.ad.android.sdk.a.Storage;
import com.ad.android.sdk.a.d.DownloadDatabase;
import com.ad.android.sdk.a.f.Checks;
import com.ad.android.sdk.a.f.ImageLoader;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import adserver.AdServer;

/** Starts the ad server's stand-in, and forgets the SDK's state of an earlier test: singletons, the last click, downloaded files. */
public class AdTesting {
    public static Application start() throws Exception {
        // Nulls the static field named instance in each of the three singletons, so their next use
        // builds a new object for this test's application.
        for (Class<?> type : new Class<?>[] { AdSdk.class, DownloadDatabase.class, ImageLoader.class }) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        java.lang.reflect.Field lastClick = Checks.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // Half of Long.MIN_VALUE puts the last click far in the past while leaving room to
        // subtract it from the current time within a long; Long.MIN_VALUE itself would overflow
        // such a subtraction.
        lastClick.set(null, Long.MIN_VALUE / 2);
        Application app = RuntimeEnvironment.getApplication();
        File[] downloaded = new File(Storage.ROOT + "/" + app.getPackageName() + "/ad").listFiles();
        // listFiles returns null when the directory does not exist, as on a first run, so the null
        // check ends the loop.
        for (int i = 0; downloaded != null && i < downloaded.length; i++)
            downloaded[i].delete();
        AdServer.start(app, new File("stubs/adserver"));
        return app;
    }

    /** Installs a package, and announces it as the system does. */
    public static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The broadcast's data is package:<name>, the form the system uses for
        // ACTION_PACKAGE_ADDED.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /** Runs the UI thread until the condition holds, for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the looper delivers work that background threads posted to the UI thread, and
            // the sleep gives those threads time to run between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
