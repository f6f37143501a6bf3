/*
 * Checks AsyncRunnable's static cancel and two Utilities helpers. The first test starts two tasks
 * that block in sleep, then expects cancel to interrupt both and make isCancelled true inside
 * each; the second checks the UTC time string and the colour-to-hex conversion.
 */
package com.nativex.monetization.util;

import static org.junit.Assert.*;

import android.graphics.Color;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void asyncRunnableRunsTasksAndCancelFlagsAndInterruptsEach() throws Exception {
        final CountDownLatch started = new CountDownLatch(2);
        final CountDownLatch stopped = new CountDownLatch(2);
        final AtomicInteger cancelledAndInterrupted = new AtomicInteger();
        for (int i = 0; i < 2; i++) {
            new AsyncRunnable() {
                public void task() {
                    started.countDown();
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        if (isCancelled())
                            cancelledAndInterrupted.incrementAndGet();
                    }
                    stopped.countDown();
                }
            }.start();
        }
        // Waiting for both tasks to start makes cancel act on running tasks rather than on ones
        // yet to begin.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        AsyncRunnable.cancel();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        // Both tasks were interrupted and both saw the cancelled flag, so cancel reaches every
        // running task.
        assertEquals(2, cancelledAndInterrupted.get());
    }

    @Test
    public void utilitiesTimeAndColourHex() {
        long before = System.currentTimeMillis();
        // The string parses as milliseconds since the epoch and must lie between the clock
        // readings taken just before and just after.
        long time = Long.parseLong(Utilities.getDateTimeUtcAsString());
        assertTrue(time >= before && time <= System.currentTimeMillis());
        // Alpha 128 is dropped and each colour channel becomes two lowercase hex digits: 10 gives
        // 0a, 255 gives ff, 0 gives 00.
        assertEquals("0aff00", Utilities.convertColorToRGBHex(Color.argb(128, 10, 255, 0)));
    }
}
