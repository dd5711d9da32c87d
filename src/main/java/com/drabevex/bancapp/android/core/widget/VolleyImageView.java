package com.drabevex.bancapp.android.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.drabevex.bancapp.android.core.util.BancappApplication;

/**
 * ImageView that loads a network image through Volley's ImageLoader, sized to the view. When
 * setAsBackground is true, images go to the background instead of the foreground.
 */
public class VolleyImageView extends ImageView {

    private final BancappApplication bancapp = BancappApplication.getInstance();

    /**
     * Static, so it is shared by every instance. It counts loads skipped for low memory, and the
     * toast shows on the first skip and then once every 21 skips.
     */
    private static int numberOfRequests = 20;

    /**
     * The URL of the network image to load
     */
    private String mUrl;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    private int mDefaultImageId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    private int mErrorImageId;

    /**
     * Local copy of the ImageLoader.
     */
    private ImageLoader mImageLoader;

    /**
     * Current ImageContainer. (either in-flight or finished)
     */
    private ImageLoader.ImageContainer mImageContainer;

    /**
     * Set the view as an image or a background
     */
    public boolean setAsBackground = false;

    public VolleyImageView(Context context) {
        this(context, null);
    }

    public VolleyImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolleyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The default image is shown at once only if the view already has a size and no URL is set.
     */
    public void loadDefaultImage(int resource) {
        mDefaultImageId = resource;
        loadImageIfNecessary();
    }

    /**
     * Sets URL of the image that should be loaded into this view. Note that calling this will
     * immediately either set the cached image (if available) or the default image specified by
     * {@link VolleyImageView#setDefaultImageResId(int)} on the view.
     * <p/>
     * NOTE: If applicable, {@link VolleyImageView#setDefaultImageResId(int)} and
     * {@link VolleyImageView#setErrorImageResId(int)} should be called prior to calling
     * this function.
     *
     * @param url         The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        // The URL has potentially changed. See if we need to load it.
        loadImageIfNecessary();
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setImageBitmap(Bitmap bm) {
        // ImageLoader's listener delivers results through this method and setImageResource.
        // Overriding both routes network images, placeholders and error images into the background
        // when requested.
        if (setAsBackground) {
            BitmapDrawable ob = null;
            if (bm != null) {
                ob = new BitmapDrawable(getResources(), bm);
            }

            // setBackground exists only from API 16, so older versions need setBackgroundDrawable.
            // A null bitmap clears the background.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                super.setBackgroundDrawable(ob);
            } else {
                super.setBackground(ob);
            }
        } else {
            super.setImageBitmap(bm);
        }
    }

    @Override
    public void setImageResource(int resId) {
        if (setAsBackground) {
            super.setBackgroundResource(resId);
        } else {
            super.setImageResource(resId);
        }
    }

    /**
     * Decodes the resource downsampled to the view size, then caches and shows it. If decoding
     * yields null, nothing is cached and the view is left as it was.
     */
    private void setImageResource(int resId, String cacheKey, int width, int height) {
        Bitmap bitmap = decodeSampledBitmapFromResource(getResources(), resId, width, height);
        if (bitmap != null) {
            bancapp.bitmapLruCache.putBitmap(cacheKey, bitmap);
            setImageBitmap(bitmap);
        }
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     */
    private void loadImageIfNecessary() {

        // Check Runtime
        float total = Runtime.getRuntime().maxMemory() / 1024.0f / 1024.0f;
        float used = Runtime.getRuntime().totalMemory() / 1024.0f / 1024.0f;
        float available = total - used;
        float recommended = used / 10.0f;

        if (available <= recommended) { // Need more memory
            numberOfRequests++;
            if (numberOfRequests > 20) {
                Toast.makeText(getContext(), "Cannot show images, needs more memory.", Toast.LENGTH_SHORT).show();
                numberOfRequests = 0;
            }
            return;
        }

        int width = getWidth();
        int height = getHeight();

        // Wait until the view has a size
        if (width == 0 && height == 0) {
            return;
        }

        // If the view was bound to an image url, but now it's not, cancel the request
        // and set the default image
        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }

            // If default image resource is available, cache and set it
            if (mDefaultImageId != 0) {
                // The key includes the size, so the same resource at different view sizes is
                // cached separately.
                String cacheKey = BancappApplication.getCacheKey(mDefaultImageId, width, height);
                Bitmap bitmap = bancapp.bitmapLruCache.getBitmap(cacheKey);
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                } else {
                    setImageResource(mDefaultImageId, cacheKey, width, height);
                }
            } else {
                setImageBitmap(null);
            }
            return;
        }

        // If there is an old request, check whether it is for the current URL.
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                mImageContainer.cancelRequest();
                // Clears the old URL's image so it is not shown while the new one loads.
                setImageBitmap(null);
            }
        }

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        ImageLoader.ImageContainer newContainer = mImageLoader.get(mUrl,
                ImageLoader.getImageListener(this, mDefaultImageId, mErrorImageId), width, height);

        // update the ImageContainer to be the new bitmap container.
        mImageContainer = newContainer;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout is where the width and height first become known, so a load deferred for lack of
        // size is retried here.
        loadImageIfNecessary();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the container lets a later reattach reload, because the same-URL check only
        // returns early while a container exists.
        if (mImageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object when decoding
     * bitmaps using the decode* methods from {@link BitmapFactory}. This implementation calculates
     * the closest inSampleSize that will result in the final decoded bitmap having a width and
     * height equal to or larger than the requested width and height. This implementation does not
     * ensure a power of 2 is returned for inSampleSize which can be faster when decoding but
     * results in a larger bitmap which isn't as useful for caching purposes.
     *
     * @param options   An options object with out* params already populated (run through a decode*
     *                  method with inJustDecodeBounds==true
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The value to be used for inSampleSize
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Example: a 1200x800 image requested at 300x300 gives a height ratio of round(2.67) =
            // 3 and a width ratio of 4, so 3 is picked.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Use the smaller ratio so both dimensions stay at least as large as requested
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private static Bitmap decodeSampledBitmapFromResource(Resources resources, int resId,
                                                          int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeResource(resources, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}
