/*
 * Drives UnityPlayerNativeActivity's static widget and badge entry points under Robolectric and
 * checks what reaches the HomeManager stub, the alarm queue and the started activities. Each test
 * sets up a fresh activity in start(), then usually names the game with startGame so that the
 * alarm can be armed. The update calls fill the first group's rows and may schedule the next
 * alarm, which fireAlarm plus an idle looper replays. HomeManager is one static instance for all
 * tests, and the activity's static fields outlive each test, so a test that clears them relies on
 * the next start to set them again.
 */
package com.velviro.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.amazon.device.home.GroupedListHeroWidget.ListEntry;
import com.amazon.device.home.HomeManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Kept so that destroyCancelsAlarmAndUnregisters can take this same activity through pause,
     * stop and destroy.
     */
    private ActivityController<UnityPlayerNativeActivity> controller;
    private UnityPlayerNativeActivity activity;
    private HomeManager home;
    /**
     * peekNextScheduledAlarm gives null when nothing is scheduled, which several tests assert
     * directly.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        activity = controller.get();
        home = HomeManager.getInstance(activity);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** The game names itself before the alarm is armed, 10 s after the start. */
    private void startGame(String apk, String game) {
        UnityPlayerNativeActivity.onInitHeroWidget(apk, game, 60000);
        // Robolectric's main looper is paused, so idling exactly 10 s runs the delayed step that
        // arms the alarm; at 9 s the first test still finds br null.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    private List<ListEntry> rows() {
        // The rows are read from the first group of the widget last given to HomeManager; this
        // throws if there is no widget.
        return home.getWidget().getGroups().get(0).getListEntries();
    }

    private long msecsToNextAlarm() {
        // The clock does not move between calls, so this is exact: an update given 1000 ms yields
        // 1000, and after a fired alarm the test expects the 60000 passed to onInitHeroWidget.
        return alarms.peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
    }

    @Test
    public void startFindsHomeManagerAndArmsAlarmAfterTenSeconds() {
        // Clearing the static first proves that the new activity fetched HomeManager itself; the
        // stub is a singleton, hence assertSame.
        UnityPlayerNativeActivity.mHomeManager = null;
        UnityPlayerNativeActivity started = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        assertSame(home, UnityPlayerNativeActivity.mHomeManager);
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(started.br);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(started.br);
    }

    @Test
    public void updatesBeforeTheAlarmIsArmedOrWithoutHomeManager() throws Exception {
        // am is private and static, so the test clears it through reflection; updates must still
        // redraw the rows while it is null.
        java.lang.reflect.Field am = UnityPlayerNativeActivity.class.getDeclaredField("am");
        am.setAccessible(true);
        am.set(null, null); // as in the first ten seconds of the first start
        UnityPlayerNativeActivity.onUpdateHeroWidget(12, "icon", "desc", 0, 1000, false, "3");
        assertEquals("Level 12", rows().get(0).getPrimaryText());
        UnityPlayerNativeActivity.onUpdateDiversionHeroWidget(2, "2-7", 120, 1000);
        assertEquals("Level 2-7", rows().get(0).getPrimaryText());

        // With mHomeManager null, the badge and widget calls must do nothing and not throw, so the
        // Level 2-7 rows from the previous call remain.
        UnityPlayerNativeActivity.mHomeManager = null;
        UnityPlayerNativeActivity.onChangeBadge(4);
        UnityPlayerNativeActivity.onUpdateHeroWidget(13, "icon", "desc", 0, 1000, false, "3");
        assertEquals("Level 2-7", rows().get(0).getPrimaryText());
    }

    @Test
    public void heroWidgetRowsByLivesAndQuit() {
        startGame("com.game", "SnowSpin");
        // The badge is set to 7 first so that the next assertion shows a hero-widget update
        // resetting it to 0.
        home.updateNumericBadge(7);
        UnityPlayerNativeActivity.onUpdateHeroWidget(12, "icon", "desc", 0, 1000, false, "3");
        assertEquals(0, home.getNumericBadge());
        // The tap data is "launch_app:" + apk + ":" + the last argument, here
        // "launch_app:com.game:3".
        assertEquals("launch_app:com.game:3", rows().get(0).getContentIntent().getData());
        assertEquals("Level 12", rows().get(0).getPrimaryText());
        // With the fourth argument 0, the second row shows the charging text and the alarm is set
        // to the 1000 ms given.
        assertEquals("Suns are charging...", rows().get(1).getPrimaryText());
        assertEquals(1000, msecsToNextAlarm());

        // The fourth argument picks the first row's text: 1 gives the singular form, 3 the counted
        // form.
        UnityPlayerNativeActivity.onUpdateHeroWidget(12, "icon", "desc", 1, 1000, false, "3");
        assertEquals("One Sun Charged", rows().get(0).getPrimaryText());
        UnityPlayerNativeActivity.onUpdateHeroWidget(12, "icon", "desc", 3, 1000, false, "3");
        assertEquals("3 Suns charged!", rows().get(0).getPrimaryText());

        // At 5 the first row reads fully charged and no alarm is left scheduled.
        UnityPlayerNativeActivity.onUpdateHeroWidget(12, "icon", "desc", 5, 1000, false, "3");
        assertEquals("Suns FULLY Charged!", rows().get(0).getPrimaryText());
        assertNull(alarms.peekNextScheduledAlarm());

        // With the sixth argument true no alarm is scheduled; a count of 2 puts the ready row
        // second, and a count of 0 leaves a single row.
        UnityPlayerNativeActivity.onUpdateHeroWidget(12, "icon", "desc", 2, 1000, true, "3");
        assertEquals("Charged and ready", rows().get(1).getPrimaryText());
        assertNull(alarms.peekNextScheduledAlarm());
        UnityPlayerNativeActivity.onUpdateHeroWidget(12, "icon", "desc", 0, 1000, true, "3");
        assertEquals(1, rows().size());
    }

    @Test
    public void alarmRunsTheCurrentGamesUpdate() {
        startGame("com.game", "SnowSpin");
        UnityPlayerNativeActivity.onUpdateHeroWidget(4, "icon", "desc", 0, 1000, false, "4");
        // Idling after fireAlarm lets the receiver run the named game's update: the count goes to
        // one, the badge to 1, and the next alarm is set at the 60000 ms init interval.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertEquals("One Sun Charged", rows().get(0).getPrimaryText());
        assertEquals(1, home.getNumericBadge());
        assertEquals(60000, msecsToNextAlarm());

        // A broadcast with the right action and id but another token must change nothing, so the
        // row still reads One Sun Charged.
        activity.sendBroadcast(new Intent("com.velviro.player").putExtra("id", "SnowSpin").putExtra("token", "forged"));
        ShadowLooper.idleMainLooper();
        assertEquals("One Sun Charged", rows().get(0).getPrimaryText());

        // Re-naming the game without idling: after the next alarm the rows are the TeamAwesome
        // ones, two of them headed Level 3, not SnowSpin's.
        UnityPlayerNativeActivity.onInitHeroWidget("com.game", "TeamAwesome", 60000);
        UnityPlayerNativeActivity.onUpdateAwesomeHeroWidget(3, "icon", "desc", 75, 1000);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertEquals("Level 3", rows().get(0).getPrimaryText());
        assertEquals(2, rows().size());
    }

    @Test
    public void awesomeWidgetShowsTheBonusOnceAfterTheAlarm() {
        startGame("com.game", "TeamAwesome");
        // With 75 as the fourth argument, the second row reads 50% Complete.
        UnityPlayerNativeActivity.onUpdateAwesomeHeroWidget(3, "icon", "desc", 75, 1000);
        assertEquals("Level 3", rows().get(0).getPrimaryText());
        assertEquals("50% Complete", rows().get(1).getSecondaryText());
        // After the alarm a bonus row is put first (three rows) and the badge becomes 1; the next
        // plain update goes back to two rows, so the bonus shows once.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertEquals("Daily Bonus Ready!", rows().get(0).getPrimaryText());
        assertEquals(3, rows().size());
        assertEquals(1, home.getNumericBadge());
        UnityPlayerNativeActivity.onUpdateAwesomeHeroWidget(3, "icon", "desc", 75, 1000);
        assertEquals(2, rows().size());
    }

    @Test
    public void snowboardWidget() {
        startGame("com.game", "Snowboard");
        // Three rows: level, progress, and the tip from the third argument; the tap data uses the
        // first argument, 29.
        UnityPlayerNativeActivity.onUpdateSnowboardHeroWidget(29, 45, "Jump early");
        assertEquals(3, rows().size());
        assertEquals("launch_app:com.game:29", rows().get(0).getContentIntent().getData());
        // 29 below 45 gives the highest-unlocked text.
        assertEquals("Highest unlocked level", rows().get(0).getSecondaryText());
        assertEquals("50% Complete", rows().get(1).getSecondaryText());
        assertEquals("Jump early", rows().get(2).getSecondaryText());
        // When both numbers are equal, 30 and 30, the first row switches to the replay text and
        // the progress reads 33%.
        UnityPlayerNativeActivity.onUpdateSnowboardHeroWidget(30, 30, "Jump early");
        assertEquals("Replay levels to increase your total score and ranking", rows().get(0).getSecondaryText());
        assertEquals("33% Complete", rows().get(1).getSecondaryText());

    }

    @Test
    public void diversionWidgetShowsTheMegaBonusOnceAfterTheAlarm() {
        startGame("com.game", "Diversion");
        // The tap data takes the string "2-7", not the int 2; 120 gives 25% Complete.
        UnityPlayerNativeActivity.onUpdateDiversionHeroWidget(2, "2-7", 120, 1000);
        assertEquals("launch_app:com.game:2-7", rows().get(0).getContentIntent().getData());
        assertEquals("25% Complete", rows().get(1).getSecondaryText());
        // As with TeamAwesome, the alarm adds a one-time mega bonus row and sets the badge to 1.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertEquals("Daily Mega Bonus Ready!", rows().get(0).getPrimaryText());
        assertEquals(1, home.getNumericBadge());
        UnityPlayerNativeActivity.onUpdateDiversionHeroWidget(2, "2-7", 120, 1000);
        assertEquals(2, rows().size());
    }

    @Test
    public void badgesAndGroups() {
        startGame("com.game", "SnowSpin");
        UnityPlayerNativeActivity.onChangeBadge(4);
        assertEquals(4, home.getNumericBadge());
        UnityPlayerNativeActivity.onIncrementBadge();
        // The increment's result is read rather than asserted, and is the base for the delayed
        // checks.
        int incremented = home.getNumericBadge();
        // The second call, 800 ms later, replaces the first: at 1600 ms nothing has changed though
        // the first call's 1000 ms has passed, and at 1800 ms, 1000 ms after the second call, the
        // badge has gone up exactly once.
        UnityPlayerNativeActivity.onIncrementBadgeDelay(1000);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        UnityPlayerNativeActivity.onIncrementBadgeDelay(1000);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertEquals(incremented, home.getNumericBadge());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(incremented + 1, home.getNumericBadge());

        // Removing the widget first shows that onSetGroup itself gives HomeManager a widget;
        // onSetEmptyGroup leaves none.
        home.removeWidget();
        UnityPlayerNativeActivity.onSetGroup();
        assertNotNull(home.getWidget());
        UnityPlayerNativeActivity.onSetEmptyGroup();
        assertNull(home.getWidget());
    }

    @Test
    public void tapLaunchesTheGameThroughTargetActivity() {
        startGame("com.velviro.Diversion", "SnowSpin");
        UnityPlayerNativeActivity.onUpdateHeroWidget(8, "icon", "desc", 0, 1000, false, "8");
        ListEntry level = rows().get(0);
        Application app = RuntimeEnvironment.getApplication();
        // Imitates the launcher's tap: a broadcast to the entry intent's target class, carrying
        // its data in the hero-widget extra, which must lead to TargetActivity being started.
        Intent tap = new Intent().setClassName(app, level.getContentIntent().getTarget())
                .putExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA", level.getContentIntent().getData());
        app.sendBroadcast(tap);
        ShadowLooper.idleMainLooper();
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), target.getComponent().getClassName());

        // TargetActivity must pass the data on to UnityPlayerNativeActivity under EXTRA_KEY and
        // finish.
        TargetActivity targetActivity = Robolectric.buildActivity(TargetActivity.class, target).setup().get();
        Intent launch = shadowOf(targetActivity).getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("launch_app:com.velviro.Diversion:8", launch.getStringExtra(UnityPlayerNativeActivity.EXTRA_KEY));
        assertTrue(targetActivity.isFinishing());

        // With the data naming a package the package manager does not know, TargetActivity starts
        // nothing yet still finishes.
        target.putExtra("data", "launch_app:com.not.installed");
        targetActivity = Robolectric.buildActivity(TargetActivity.class, target).setup().get();
        assertNull(shadowOf(targetActivity).getNextStartedActivity());
        assertTrue(targetActivity.isFinishing());
    }

    @Test
    public void destroyCancelsAlarmAndUnregisters() {
        startGame("com.game", "SnowSpin");
        UnityPlayerNativeActivity.onUpdateHeroWidget(4, "icon", "desc", 0, 1000, false, "4");
        assertNotNull(alarms.peekNextScheduledAlarm());
        // Taking the activity through destroy must cancel the pending alarm and unregister br from
        // the application.
        controller.pause().stop().destroy();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == activity.br));
    }
}
