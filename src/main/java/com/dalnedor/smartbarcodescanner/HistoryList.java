/*
 * Shows the scan history saved in the default shared preferences as a numbered list, and opens an
 * entry in Results when it is tapped. onResume reloads the history each time the screen comes
 * back, so entries added elsewhere appear, then refreshes the adapter and the empty-list message.
 * The history is held in two parallel lists: historyEntries keeps each entry as stored, with its
 * HTML tags, and is what gets passed on. displayEntries keeps the same entries at the same indexes
 * with the tags replaced, for showing in rows.
 */
package com.dalnedor.smartbarcodescanner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HistoryList extends AppCompatActivity {
    /**
     * Stored entries, parsed from the JSON string array saved under the "history" key; row count
     * and click results come from here.
     */
    List<String> historyEntries = new ArrayList<>();
    /**
     * Tag-free copies of historyEntries at matching positions, rebuilt by loadHistory and read
     * only for row text.
     */
    List<String> displayEntries = new ArrayList<>();
    private TextView emptyView;
    private HistoryAdapter historyAdapter;

    private void loadHistory() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit();

        // The string "null" is the default when no history has been saved yet, so it marks the
        // no-history case.
        String previousHistory = prefs.getString("history", "null");
        if (previousHistory.equals("null")) {
            // This branch leaves displayEntries as it was, but getCount is now 0, so no rows read
            // it.
            historyEntries = new ArrayList<>();
            return;
        }
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // Gson turns the stored JSON array back into a list of strings; TypeToken supplies the
        // generic List<String> type.
        historyEntries = new Gson().fromJson(previousHistory, type);
        displayEntries.clear();
        for (int i = 0; i < historyEntries.size(); i++) {
            displayEntries.add(stripHtml(historyEntries.get(i)));
        }
    }

    public String stripHtml(String html) {
        // Turns line breaks into newlines and bold tags into spaces, so "A<br><b>B</b>" becomes
        // "A", a newline, then " B ".
        return html.replaceAll("<br>", "\n")
                .replaceAll("<b>", " ").replaceAll("</b>", " ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
            Log.e("err", e.toString());
        }


        ListView listView = findViewById(R.id.list_view);
        emptyView = findViewById(R.id.tv_alert);

        historyAdapter = new HistoryAdapter(this);
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the raw stored entry, tags included, rather than the row text, and marks
                // the source as "history".
                startActivity(new Intent(HistoryList.this, Results.class)
                        .putExtra("from", "history")
                        .putExtra("result", historyEntries.get(position)));
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadHistory();

        historyAdapter.notifyDataSetChanged();

        // Runs after loadHistory, so the empty message matches the list just loaded.
        emptyView.setVisibility(historyEntries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    class HistoryAdapter extends BaseAdapter {
        private Context ctx;

        public HistoryAdapter(Context ctx) {
            this.ctx = ctx;
        }


        @Override
        public int getCount() {
            return historyEntries.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the stored entry with its tags, not the text shown in the row.
            return historyEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Inflates a row only when no recycled view is offered; otherwise the existing row's
            // text views are reused.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) ctx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.list_item_history, parent, false);
            }

            TextView tvIndex = v.findViewById(R.id.tv_index);
            TextView tvResult = v.findViewById(R.id.tv_result_row);
            tvResult.setText(displayEntries.get(position));
            // Numbers rows from 1, so position 0 is labelled "1".
            tvIndex.setText(position + 1 + "");
            return v;
        }
    }
}
