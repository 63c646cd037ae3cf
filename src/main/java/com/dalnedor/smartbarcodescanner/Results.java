/*
 * Shows one scanned value and, for a new scan, stores it in the history. The "from" extra picks
 * the path: "history" renders the entry's HTML from the "result" extra and stops. Anything else
 * reads AppUtils.barcode, shows the raw value and prepends a dated entry to the JSON list of
 * strings kept under the "history" preference.
 */
package com.dalnedor.smartbarcodescanner;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows a scan's barcode ("camera", "imagereader": AppUtils.barcode) and adds it to the history,
 * or shows a history entry ("history": the "result" extra).
 */
public class Results extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView resultText = findViewById(R.id.tv_result);
        if ("history".equals(getIntent().getStringExtra("from"))) {
            // fromHtml turns the stored bold and <br> markup into styled text, so
            // "<b>Tue</b><br>second" shows as "Tue" and "second" on two lines.
            resultText.setText(Html.fromHtml(getIntent().getStringExtra("result")));
            return;
        }
        String value = AppUtils.barcode.rawValue;
        resultText.setText(value);
        // Shaped as HistoryList.stripHtml expects: the scan's date and time in bold, then the value.
        addToHistory("<b>" + DateFormat.getDateTimeInstance().format(new Date()) + "</b><br>" + value);
    }

    private void addToHistory(String entry) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // A missing key falls back to "[]", which parses to an empty list, so the first scan
        // starts the history.
        List<String> history = new Gson().fromJson(prefs.getString("history", "[]"), type);
        // Newest first.
        history.add(0, entry);
        // apply writes to disk in the background; the in-memory preferences already hold the new
        // list for later reads.
        prefs.edit().putString("history", new Gson().toJson(history)).apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen, returning to whichever screen opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
