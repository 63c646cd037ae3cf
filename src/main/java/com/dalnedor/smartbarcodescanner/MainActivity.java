/*
 * Launcher screen whose three buttons each start one other screen: the camera scanner, the image
 * scanner or the history list.
 */
package com.dalnedor.smartbarcodescanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen: one button a screen, each wired by its onClick in activity_main.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    /**
     * Public, with a single View parameter: the signature a layout's onClick attribute needs to
     * find the method.
     */
    public void openCameraScanner(View view) {
        startActivity(new Intent(this, BarcodeCaptureActivity.class));
    }

    public void openImageScanner(View view) {
        startActivity(new Intent(this, ImageReader.class));
    }

    public void openHistory(View view) {
        startActivity(new Intent(this, HistoryList.class));
    }
}
