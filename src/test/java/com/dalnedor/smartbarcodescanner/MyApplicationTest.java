/*
 * Drives MainActivity into the foreground again and again, then reads what the app leaves behind:
 * an open count in the app_prefs file and the ad manager's log lines caught by ShadowLog.
 */
package com.dalnedor.smartbarcodescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(ManifestProvidersTestRunner.class)
public class MyApplicationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Test
    public void everyThirdForegroundEntryLoadsThenShowsAnAd() {
        enterForeground(3);
        assertEquals(3, openCount());
        assertEquals(1, logged("new Ad was loaded."));
        assertEquals(0, logged("Ad showed fullscreen content."));

        // Entries four to six take the count to 6, and the ad loaded earlier is shown once. The
        // stub's show reports shown and dismissed together.
        enterForeground(3);
        assertEquals(6, openCount());
        assertEquals(1, logged("Ad showed fullscreen content."));
        assertEquals(2, logged("new Ad was loaded.")); // the next one, after the shown ad is dismissed
    }

    @Test
    public void noCountWhileAdsAreOff() {
        // commit() writes at once, so the flag is already in the default preferences before the
        // activity first starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PREF_SHOW_ADS", false).commit();
        enterForeground(3);
        assertEquals(0, openCount());
    }

    /** Brings the app to the foreground the given number of times, going to the background between. */
    private void enterForeground(int times) {
        for (int i = 0; i < times; i++) {
            if (controller == null) {
                controller = Robolectric.buildActivity(MainActivity.class).setup();
            } else {
                controller.pause().stop();
                // ProcessLifecycleOwner holds back its pause and stop by 700 ms, so idling for one
                // second lets the process reach the background before the restart.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                controller.restart().resume();
            }
            // Runs the main looper's queued work, such as the stub ad's posted load callback.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int openCount() {
        return app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("PREF_APP_OPEN_COUNT", 0);
    }

    private static long logged(String message) {
        return ShadowLog.getLogsForTag("AppOpenAdManager_ALEX").stream().filter(log -> log.msg.equals(message)).count();
    }
}
