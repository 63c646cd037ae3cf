/*
 * Launches MainActivity under Robolectric, checks that its action bar shows, then clicks three
 * buttons in turn and checks which activity each click starts.
 */
package com.dalnedor.smartbarcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The start: `mvn test -Dtest=MainActivityTest` launches the app's launcher screen in Robolectric.
 */
@RunWith(ManifestProvidersTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithActionBarAndEachButtonOpensItsScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getSupportActionBar().isShowing());

        assertOpens(activity, R.id.btn_scan_camera, BarcodeCaptureActivity.class);
        assertOpens(activity, R.id.btn_scan_image, ImageReader.class);
        assertOpens(activity, R.id.btn_history, HistoryList.class);
    }

    private static void assertOpens(Activity activity, int buttonId, Class<?> screen) {
        activity.findViewById(buttonId).performClick();
        // getNextStartedActivity removes the next intent from Robolectric's record of started
        // activities, so each check sees only the intent its own click fired. If a button starts
        // nothing, the call gives null and the test fails with a NullPointerException rather than
        // an assertion error.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
