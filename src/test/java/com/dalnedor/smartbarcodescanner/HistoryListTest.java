/*
 * Robolectric tests for the history screen: stored entries show as numbered rows with their markup
 * stripped, a tap opens Results with the raw entry, and a missing history shows the alert.
 */
package com.dalnedor.smartbarcodescanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ManifestProvidersTestRunner.class)
public class HistoryListTest {

    @Test
    public void showsNumberedStrippedRowsAndATapOpensTheRawEntry() {
        // Two entries in the format Results writes; commit writes synchronously, so they are
        // stored before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("history", "[\"<b>Mon</b><br>first\",\"<b>Tue</b><br>second\"]").commit();
        HistoryList activity = Robolectric.setupActivity(HistoryList.class);
        ListView list = activity.findViewById(R.id.list_view);
        // A ListView creates its rows only when laid out, so it is measured and laid out before
        // its children are counted.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        assertEquals(View.GONE, activity.findViewById(R.id.tv_alert).getVisibility());
        assertEquals(2, list.getChildCount());
        // Rows are numbered from 1, and the row text has the tags replaced: each bold tag by a
        // space, <br> by a newline.
        assertRow(list.getChildAt(0), "1", " Mon \nfirst");
        assertRow(list.getChildAt(1), "2", " Tue \nsecond");

        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Results.class.getName(), opened.getComponent().getClassName());
        assertEquals("history", opened.getStringExtra("from"));
        assertEquals("<b>Tue</b><br>second", opened.getStringExtra("result"));

        Results results = Robolectric.buildActivity(Results.class, opened).setup().get();
        // Results renders the raw HTML itself, so the text comes through without the spaces the
        // row adds.
        assertEquals("Tue\nsecond", ((TextView) results.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void emptyHistoryShowsTheAlert() {
        // No history is written in this test, so the list is empty.
        HistoryList activity = Robolectric.setupActivity(HistoryList.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_alert).getVisibility());
    }

    private static void assertRow(View row, String index, String text) {
        assertEquals(index, ((TextView) row.findViewById(R.id.tv_index)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(R.id.tv_result_row)).getText().toString());
    }
}
