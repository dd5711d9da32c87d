/*
 * Stand-in for the crop screen of the simple-crop-image library (eu.janmuller.android.simplecropimage),
 * which can't be had from a Maven repository. Only what the app uses: started with the extras
 * "image-path" (the picture's file), "aspectX" and "aspectY" (the shape of the crop; "scale" is
 * accepted and ignored). It shows the crop of the picture and, on Save, writes it as a JPEG over
 * the same file and returns RESULT_OK with "image-path"; Cancel or an unreadable picture returns
 * RESULT_CANCELED.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

    private static final String EXTRA_IMAGE_PATH = "image-path";
    private static final String EXTRA_ASPECT_X = "aspectX";
    private static final String EXTRA_ASPECT_Y = "aspectY";
    private static final int JPEG_QUALITY = 90;

    private String myImagePath;
    private Bitmap myBitmap;
    private Rect myCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myImagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        myBitmap = decode(myImagePath);
        if (myBitmap == null) {
            Log.e(CropImage.class.getSimpleName(), "Cannot read the picture " + myImagePath);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        myCrop = centreCrop(myBitmap.getWidth(), myBitmap.getHeight(),
                getIntent().getIntExtra(EXTRA_ASPECT_X, 0), getIntent().getIntExtra(EXTRA_ASPECT_Y, 0));

        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(crop());

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancel);
        buttons.addView(save);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons);
        setContentView(root);
    }

    private static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The largest centred rectangle of the asked shape; the whole picture when no shape is asked.
     */
    private static Rect centreCrop(int width, int height, int aspectX, int aspectY) {
        if (aspectX <= 0 || aspectY <= 0) {
            return new Rect(0, 0, width, height);
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    private Bitmap crop() {
        return Bitmap.createBitmap(myBitmap, myCrop.left, myCrop.top, myCrop.width(), myCrop.height());
    }

    private void save() {
        try (OutputStream out = new FileOutputStream(myImagePath)) {
            crop().compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.e(CropImage.class.getSimpleName(), "Cannot write the cropped picture [" + e + "]");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_IMAGE_PATH, myImagePath);
        setResult(RESULT_OK, result);
        finish();
    }
}
