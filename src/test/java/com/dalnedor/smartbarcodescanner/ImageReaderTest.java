/*
 * Robolectric tests for the image scanner. pick creates the activity, answers its image picker
 * with a file Uri and runs the main thread, after which each test checks the outcome. Images are
 * written as PNG files in a temporary folder, with or without a QR code. Together the tests cover
 * a found code, no code, a cancelled pick, an unreadable file and a denied read permission.
 */
package com.dalnedor.smartbarcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(ManifestProvidersTestRunner.class)
public class ImageReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // AsyncTasks run inline on the calling thread, so decoding finishes inside pick and no
        // test has to wait for it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted up front so the activity goes straight to the picker; deniedPermissionShowsRetry
        // takes it away again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void qrCodeImageOpensResultsAndIsAddedToHistory() throws Exception {
        ImageReader activity = pick(image(new QRCodeWriter().encode("hello image", BarcodeFormat.QR_CODE, 200, 200)));

        // The picked image is shown in the preview view.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_preview)).getDrawable());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Results.class.getName(), opened.getComponent().getClassName());
        assertEquals("imagereader", opened.getStringExtra("from"));
        assertTrue(activity.isFinishing());

        Results results = Robolectric.buildActivity(Results.class, opened).setup().get();
        assertEquals("hello image", ((TextView) results.findViewById(R.id.tv_result)).getText().toString());
        // The scan wrote exactly one history entry: a bold date, then the value, as Results
        // formats it.
        String[] history = new Gson().fromJson(
                PreferenceManager.getDefaultSharedPreferences(results).getString("history", null), String[].class);
        assertEquals(1, history.length);
        // The entry itself is the failure message, so a mismatch shows what was stored.
        assertTrue(history[0], history[0].matches("<b>.+</b><br>hello image"));
    }

    @Test
    public void imageWithoutCodeOffersAnotherImage() throws Exception {
        // An all-clear BitMatrix gives a plain white image with nothing to decode.
        ImageReader activity = pick(image(new BitMatrix(200, 200)));

        assertFalse(activity.isFinishing());
        assertEquals("No QRCode or BarCode Detected in this Image", text(activity, R.id.tv_alert));
        assertEquals("Select Another Image", text(activity, R.id.btn_again));

        // Trying again starts an ACTION_OPEN_DOCUMENT picker and hides the retry button.
        activity.findViewById(R.id.btn_again).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_again).getVisibility());
    }

    @Test
    public void cancelledPickToastsAndCloses() {
        ImageReader activity = Robolectric.setupActivity(ImageReader.class);
        // The picker is answered with RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals("No Image Selected !", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableImageToastsAndCloses() throws Exception {
        // The file is never created, so reading the picked Uri fails.
        ImageReader activity = pick(new File(folder.getRoot(), "missing.png"));

        assertEquals("Whoops, An Error Occurred While Selecting Image!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionShowsRetry() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ImageReader activity = Robolectric.setupActivity(ImageReader.class);
        // The denial is delivered straight after creation, and the retry text and button are then
        // checked.
        activity.onRequestPermissionsResult(1111, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("You must provide the Read Permission in order to select an image for scanning", text(activity, R.id.tv_alert));
        assertEquals("Click here to try again", text(activity, R.id.btn_again));
    }

    private File image(BitMatrix matrix) throws Exception {
        // A white margin round the code, as on a printed page.
        BufferedImage image = new BufferedImage(matrix.getWidth() + 40, matrix.getHeight() + 40, BufferedImage.TYPE_INT_RGB);
        // A pixel is black only inside the 20 px margin where the matrix marks it set, and white
        // everywhere else; a 200x200 matrix gives a 240x240 image with the code at 20 to 219.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                boolean dark = x >= 20 && y >= 20 && x < matrix.getWidth() + 20 && y < matrix.getHeight() + 20
                        && matrix.get(x - 20, y - 20);
                image.setRGB(x, y, dark ? 0x000000 : 0xffffff);
            }
        }
        File file = folder.newFile("picked.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static ImageReader pick(File file) {
        ImageReader activity = Robolectric.setupActivity(ImageReader.class);
        // The activity asked for an image on creation; that request is answered with RESULT_OK and
        // the file's Uri.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Runs the main-thread work the result set off, including anything posted with up to one
        // second of delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
