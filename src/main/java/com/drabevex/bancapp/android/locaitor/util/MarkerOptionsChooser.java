package com.drabevex.bancapp.android.locaitor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.core.util.BitmapLruCache;

import java.lang.ref.WeakReference;

/**
 * Sets the icon and anchor for a ClusterPoint marker. Clusters get a numbered cluster bitmap.
 * Single points get their pin image if it is already loaded, otherwise the default marker.
 */
public class MarkerOptionsChooser {

    /**
     * Held weakly so the chooser does not keep the context alive. choose() does nothing once the
     * context is gone.
     */
    private final WeakReference<Context> contextRef;
    private final BancappApplication bancapp = BancappApplication.getInstance();

    private final Paint clusterPaintMedium;
    private final Paint clusterPaintSmall;
    private final Paint clusterPaintLarge;

    private int markerHeightDP = 50;
    private int markerHeight = 0;
    private int markerWidth = 0;

    public MarkerOptionsChooser(Context context) {
        contextRef = new WeakReference<>(context);

        // create cluster icon paints
        Resources res = context.getResources();
        clusterPaintMedium = new Paint();
        clusterPaintMedium.setColor(Color.WHITE);
        clusterPaintMedium.setAlpha(255);
        clusterPaintMedium.setTextAlign(Paint.Align.CENTER);
        clusterPaintMedium.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        clusterPaintMedium.setTextSize(res.getDimension(R.dimen.cluster_text_size_medium));

        // Copies the medium paint, so all three paints share colour, alignment and typeface and
        // differ only in text size.
        clusterPaintSmall = new Paint(clusterPaintMedium);
        clusterPaintSmall.setTextSize(res.getDimension(R.dimen.cluster_text_size_small));

        clusterPaintLarge = new Paint(clusterPaintMedium);
        clusterPaintLarge.setTextSize(res.getDimension(R.dimen.cluster_text_size_large));

        // determine marker bounds based on image aspect ratio
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Returns no pixels. Only outWidth and outHeight are filled in.
        bitmapOptions.inJustDecodeBounds = true; // to get bounds quickly
        BitmapFactory.decodeResource(res, R.drawable.ic_marker, bitmapOptions);
        markerHeight = (int)convertDpToPixel(markerHeightDP,context);
        // Keeps the image's aspect ratio. Example: 50 dp at 320 dpi is 100 px high, and a 40x60
        // image gives a width of 100 * 40 / 60 = 66 after integer division. Multiplying before
        // dividing avoids losing the ratio to truncation.
        markerWidth = markerHeight * bitmapOptions.outWidth / bitmapOptions.outHeight;

    }

    public void choose(MarkerOptions markerOptions, ClusterPoint point) {
        Context context = contextRef.get();
        if (context == null) {
            return; // activity or application is dead
        }

        // get marker bitmap and render icon in the options object
        Resources res = context.getResources();

        BitmapDescriptor markerIcon = null;
        // A point of size 1 is drawn as a single location, never as a cluster.
        boolean isCluster = point.size > 1;

        if (isCluster) {
            // draw a cluster icon
            Bitmap clusterIcon = getClusterBitmap(res, R.drawable.ic_marker_cluster, point.size);
            markerIcon = BitmapDescriptorFactory.fromBitmap(clusterIcon);
        } else {

            // Try to get a marker bmp from the pin image if it has a valid pin.
            boolean hasPin = point.pin != null && point.pin.length() > 0;
            if (hasPin && bancapp.volleyImageLoader != null) {
                // A width of 0 leaves width unconstrained; height is capped at markerHeight. The
                // listener does nothing, so only a bitmap available when get returns is used. A
                // load still in progress does not update this marker.
                ImageLoader.ImageContainer img =  bancapp.volleyImageLoader.get(point.pin,
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // do nothing.
                            }
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // do nothing.
                            }
                        },
                        0, markerHeight);

                if(img!=null && img.getBitmap()!=null) {
                    markerIcon = BitmapDescriptorFactory.fromBitmap(img.getBitmap());
                }
            } // else use the default marker.

            // Covers points with no pin, no image loader, and images not yet loaded.
            if (markerIcon == null) {
                Bitmap markerBmp = getDefaultMarker(res);
                markerIcon = BitmapDescriptorFactory.fromBitmap(markerBmp);
            }
        }

        markerOptions.icon(markerIcon);

        // position the center of the bottom part of the balloon at the given lat/lng
        float anchorU = 0.5f;
        float anchorV = 1;
        markerOptions.anchor(anchorU, anchorV);
    }

    /* Loads the default marker, using the cache where possible
     */
    private Bitmap getDefaultMarker(Resources res) {
        Bitmap result = getMarker(res, R.drawable.ic_marker);
        return result;
    }

    /**
     * The key combines drawable id and target size, so the same drawable at another size is cached
     * separately.
     */
    private Bitmap getMarker(Resources res, int drawableId) {
        Bitmap result = null;

        // See if we can find a bitmap in the cache.
        BitmapLruCache cache = bancapp.bitmapLruCache;
        String key = BancappApplication.getCacheKey(drawableId, markerWidth, markerHeight);
        result = bancapp.bitmapLruCache.getBitmap(key);

        // If we didn't find one, create one manually and add it to the cache.
        if (result == null) {
            // get the marker image (no density adjustment required if we set the scaled height and width below)
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inMutable = true;
            Bitmap immutableBmp = BitmapFactory.decodeResource(res, drawableId, bitmapOptions);

            if (immutableBmp != null) {
                result = Bitmap.createScaledBitmap(immutableBmp, markerWidth, markerHeight, true);
                // The unscaled decode is not kept. Only the scaled bitmap goes into the cache.
                immutableBmp.recycle(); // clean up
            }
            cache.putBitmap(key, result);
        }
        return result;
    }

    /* Generate a cluster bitmap - for groups of locations grouped close together
     */
    private Bitmap getClusterBitmap(Resources res, int resourceId, int clusterSize) {

        Bitmap markerBmp = getMarker(res, resourceId);
        // Draws on a mutable copy so the cached bitmap, shared by every cluster, never gets a
        // number painted on it.
        Bitmap clusterBmp = markerBmp.copy(markerBmp.getConfig(), true);
        Canvas canvas = new Canvas(clusterBmp);

        // vertical text alignment depends on number of digits to print in cluster
        float textCenterV;
        Paint clusterPaint;
        if (clusterSize >= 1000) {
            clusterPaint = clusterPaintSmall;
            textCenterV = 0.46f * clusterBmp.getHeight();
        } else if (clusterSize >= 100) {
            clusterPaint = clusterPaintMedium;
            textCenterV = 0.50f * clusterBmp.getHeight();
        } else {
            clusterPaint = clusterPaintLarge;
            textCenterV = 0.54f * clusterBmp.getHeight();
        }

        // With CENTER alignment, x at half the width centres the digits horizontally.
        canvas.drawText(String.valueOf(clusterSize), 0.5f * clusterBmp.getWidth(), textCenterV, clusterPaint);

        return clusterBmp;
    }


    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px A value in px (pixels) unit. Which we need to convert into dp
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
