package com.velviro.player;

import com.amazon.device.home.GroupedListHeroWidget.ListEntry;
import com.amazon.device.home.HomeManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, under Robolectric: starts the game's activity, lets the 10 s pass after which
 * the alarm is armed, calls the widget as the game would with the values given as system
 * properties (apk, game, level, lives, quit), and prints the widget and badge that the
 * home-screen stand-in holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        // setup() takes the activity through create, start and resume, so whatever it posts on the
        // main looper is pending before the clock moves.
        UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        // Moves the main looper's clock on by 10 s, so tasks posted with a delay up to then run
        // before the widget calls below.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Kept as a string: it is parsed for the level number and also passed as it stands as the
        // last argument.
        String level = System.getProperty("level", "12");
        UnityPlayerNativeActivity.onInitHeroWidget(System.getProperty("apk", "com.velviro.Diversion"),
                System.getProperty("game", "SnowSpin"), 1500000);
        // A "level" or "lives" property that is not a whole number makes parseInt throw
        // NumberFormatException.
        UnityPlayerNativeActivity.onUpdateHeroWidget(Integer.parseInt(level), "icon", "Level " + level + " unlocked",
                Integer.parseInt(System.getProperty("lives", "3")), 600000,
                Boolean.parseBoolean(System.getProperty("quit", "false")), level);
        HomeManager home = HomeManager.getInstance(activity);
        System.out.println("Badge: " + home.getNumericBadge());
        // Prints only the first group's rows; with no groups, get(0) throws.
        for (ListEntry entry : home.getWidget().getGroups().get(0).getListEntries())
            System.out.println("Row: " + entry.getPrimaryText() + " | " + entry.getSecondaryText() + " | "
                    + entry.getPrimaryIcon() + " | " + entry.getContentIntent().getData());
    }
}
