package com.drabevex.bancapp.android.bat.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.drabevex.bancapp.android.R;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The savings goal's picture (PhotoAdder in SetSavingsGoal, no session needed): picked from the
 * device gallery, cropped to a square, kept and shown. The gallery is the OS's app, so the test
 * hands back a made-up picture as it would; the external storage is not mounted, as Robolectric
 * has it, so the temp file goes through InternalStorageContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavingsGoalPictureTest {

    @Test
    public void aGalleryPictureIsCroppedSquareKeptAndShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SetSavingsGoal screen = Robolectric.buildActivity(SetSavingsGoal.class).setup().get();
        ImageView picture = screen.findViewById(R.id.savingsGoal_imgImage);

        picture.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = new File(screen.getCacheDir(), "gallery.png");
        Bitmap wide = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(picked)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent cropRequest = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), cropRequest.getComponent().getClassName());
        ActivityController<CropImage> crop = Robolectric.buildActivity(CropImage.class, cropRequest).setup();
        findButton(crop.get().getWindow().getDecorView(), "Save").performClick();
        shadowOf(screen).receiveResult(cropRequest, shadowOf(crop.get()).getResultCode(),
                shadowOf(crop.get()).getResultIntent());

        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(new File(screen.getFilesDir(), "savingsPic"))) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(100, size.outWidth);
        assertEquals(100, size.outHeight);

        // Picasso decodes on its own threads and hands the result over on the app's clock.
        for (int i = 0; i < 500 && (picture.getDrawable() == null || picture.getDrawable().getIntrinsicWidth() != 100); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(100, picture.getDrawable().getIntrinsicWidth());
        assertEquals(100, picture.getDrawable().getIntrinsicHeight());
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
