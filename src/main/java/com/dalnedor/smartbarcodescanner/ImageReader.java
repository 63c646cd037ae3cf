/*
 * Lets the user pick an image from storage, scans it for barcodes and hands the first one found to
 * Results. The flow runs checkReadPermission, asking for read access when needed, then
 * openImagePicker, then onActivityResult. There a background task loads the picked image into
 * selectedBitmap, and on the main thread decodeBarcodesFromBitmap runs detection. A hit is stored
 * in AppUtils.barcode before Results opens with "from" set to "imagereader". A miss or a denied
 * permission shows a message and a retry button whose handler restarts the flow at the permission
 * check. selectedBitmap is written on the background thread and read afterwards on the main
 * thread.
 */
package com.dalnedor.smartbarcodescanner;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class ImageReader extends AppCompatActivity {
    private ImageView previewImage;
    private ProgressBar progressBar;
    private TextView statusText;
    private Button retryButton;

    /**
     * Picked image, set by the background task and read by onPostExecute and the detector; null
     * when loading failed.
     */
    Bitmap selectedBitmap = null;


    private void checkReadPermission() {
        // Clears any earlier error message and retry button before each new attempt.
        retryButton.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        // Read access is only requested at runtime from Marshmallow on; older versions go straight
        // to the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back in onRequestPermissionsResult under code 1111.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1111);
            Log.e("err", "perm is false");
        } else openImagePicker();
    }


    private void openImagePicker() {

        Intent intent;

        // Before KitKat the generic content picker is used; from KitKat the document picker is
        // used, limited to openable files.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.setType("image/*");
        // The picked image returns to onActivityResult under request code 2222.
        startActivityForResult(intent, 2222);
    }

    private void setupActionBar() {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception e) {
            Log.e("err", e.toString());
        }
    }

    private void decodeBarcodesFromBitmap() {
        Log.e("err", ": processing");

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(0).build();

        Frame barcodeFrame = new Frame.Builder().setBitmap(selectedBitmap).build();
        // Detection runs synchronously on the calling thread, so the result set is complete before
        // the detector is released.
        SparseArray<Barcode> barcodes = barcodeDetector.detect(barcodeFrame);
        barcodeDetector.release();

        // The result is applied after a 500 ms delay on the main thread, using the barcodes
        // already detected.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (barcodes.size() != 0) {
                    progressBar.setVisibility(View.GONE);
                    Log.e("err", "My QR Code's Data" + barcodes.valueAt(0).rawValue);

                    // Only the first detected barcode is kept, even if the image holds several;
                    // Results reads it from AppUtils.barcode.
                    AppUtils.barcode = barcodes.get(barcodes.keyAt(0));


                    finish();

                    startActivity(new Intent(ImageReader.this, Results.class).putExtra("from", "imagereader"));
                } else {
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("No QRCode or BarCode Detected in this Image");

                    retryButton.setVisibility(View.VISIBLE);
                    retryButton.setText("Select Another Image");
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Shown when the picker was cancelled or another request code arrives; replaced if
        // starting the load throws.
        String msg = "No Image Selected !";
        if (requestCode == 2222 && resultCode == RESULT_OK) {
            Log.e("err", "result select pic");
            try {
                progressBar.setVisibility(View.VISIBLE);
                final ContentResolver resolver = getContentResolver();

                new AsyncTask<String, String, String>() {

                    @Override
                    protected String doInBackground(String... params) {
                        Log.e("err", "doInBackground: getting image bitmap");
                        // Reads the onActivityResult intent, which the anonymous task can use
                        // because that parameter is never reassigned.
                        Uri uri = intent.getData();

                        try {
                            // On IOException, selectedBitmap is cleared, so onPostExecute reports
                            // the error and no earlier image is scanned again.
                            selectedBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                        } catch (IOException e) {
                            Log.e("err", "Oops, something went wrong :(");
                            selectedBitmap = null;
                        }

                        return null;
                    }


                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        Log.e("err", "onPostExecute: set image now");
                        // A null bitmap means loading failed, so the screen ends instead of
                        // scanning.
                        if (selectedBitmap == null) {
                            Toast.makeText(ImageReader.this, "Whoops, An Error Occurred While Selecting Image!", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        previewImage.setImageBitmap(selectedBitmap);
                        decodeBarcodesFromBitmap();
                        Log.e("err", "POSTEXXEC");

                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        Toast.makeText(ImageReader.this, "Please Wait", Toast.LENGTH_SHORT).show();

                        Log.e("err", "onPreExecute");
                    }
                }.execute("", ",", "");
                // Returning here skips the toast and finish below, which are only for the cancel,
                // other-request and error cases.
                return;

            } catch (Exception e) {
                Log.e("err", e.toString());
                msg = "Whoops, An Error Occurred While Selecting Image!";
            }

        }

        Toast.makeText(ImageReader.this, msg, Toast.LENGTH_SHORT).show();
        // Without a usable selection the screen closes after the message.
        finish();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_reader);
        setupActionBar();

        statusText = findViewById(R.id.tv_alert);
        previewImage = findViewById(R.id.iv_preview);
        progressBar = findViewById(R.id.progressbar);
        retryButton = findViewById(R.id.btn_again);

        checkReadPermission();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home button takes the same path as the back key.
            onBackPressed();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored here and not passed to the superclass.
        if (requestCode == 1111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                // A denial leaves the screen open with a message and a retry button, so the user
                // can ask again.
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setText("Click here to try again");

                statusText.setVisibility(View.VISIBLE);
                statusText.setText("You must provide the Read Permission in order to select an image for scanning");


                progressBar.setVisibility(View.GONE);
            }
        }
    }

    public void selectAnotherImage(View view) {
        // Restarts the whole flow at the permission check, which also hides the earlier message
        // and button.
        checkReadPermission();
    }
}
