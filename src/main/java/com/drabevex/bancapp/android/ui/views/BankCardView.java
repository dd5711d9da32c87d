/*
 * Draws a card-shaped view: a background image stretched over the padded area, an optional logo
 * near the top-left, an optional lock icon in the centre when the locked flag is set, and the card
 * number as monospace text. init reads the XML attributes once. invalidateTextPaintAndMeasurements
 * then re-applies the text paint and caches the padding and the image's intrinsic size, and the
 * setters call it so onMeasure and onDraw see current values. Each Picasso Target callback passes
 * its drawable to setImageDrawable, which requests a new layout only when the image size changes.
 */
package com.drabevex.bancapp.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.drabevex.bancapp.android.R;

public class BankCardView extends View implements Target {
    private String myCardNumber;
    private Drawable myCardImage;
    private Drawable myCardLogoDrawable;
    private Drawable myCardLockDrawable;
    private int myTextColor = Color.WHITE;
    /**
     * Pixel offset of the logo from the top-left corner of the padded area, applied to both axes.
     */
    private float myLogoPadding = 0;
    /**
     * Text size in pixels; it stays 0 unless the attribute supplies one.
     */
    private int myTextSize = 0;
    private boolean myCardIsLock = false;

    // Used for physical drawing
    private TextPaint mTextPaint;
    //Drawing values
    private float mTextWidth;
    private float mTextHeight;
    /**
     * Copies of the view padding taken when measurements are refreshed; onDraw uses these copies
     * rather than the live padding.
     */
    private int myPaddingLeft;
    private int myPaddingRight;
    private int myPaddingTop;
    private int myPaddingBottom;
    /**
     * Intrinsic size of the card image, cached by invalidateTextPaintAndMeasurements and used by
     * onMeasure as the preferred size; both stay 0 until an image is set.
     */
    private int myImageWidth;
    private int myImageHeight;

    public BankCardView(Context context) {
        super(context);
        init(null, 0);
    }

    public BankCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public BankCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public String getCardNumber() {
        return myCardNumber;
    }

    public void setCardNumber(String myCardNumber) {
        this.myCardNumber = myCardNumber;
        invalidateTextPaintAndMeasurements();
    }

    public int getTextColor() {
        return myTextColor;
    }

    public void setTextColor(int textColor) {
        myTextColor = textColor;
        invalidateTextPaintAndMeasurements();
    }

    public void setImageDrawable(Drawable myImage) {
        // A callback with no drawable leaves the current image in place instead of clearing it.
        if (myImage == null) {
            return;
        }
        myCardImage = myImage;
        // The old size is saved before the refresh so a change can be detected. Only a size change
        // needs a new layout, because onMeasure depends on it, but a redraw is always needed.
        int oldImageHeight = myImageHeight;
        int oldImageWidth = myImageWidth;
        invalidateTextPaintAndMeasurements();
        if (oldImageHeight != myImageHeight || oldImageWidth != myImageWidth) {
            requestLayout();
        }
        invalidate();
    }

    public Drawable getLogo() {
        return myCardLogoDrawable;
    }

    public Drawable getLockIcon() {
        return myCardLockDrawable;
    }

    public boolean isMyCardIsLock() {
        return myCardIsLock;
    }

    public void setMyCardIsLock(boolean isLock) {
        myCardIsLock = isLock;
    }

    public void setLogo(Drawable logo) {
        myCardLogoDrawable = logo;
    }

    public void setLockIcon(Drawable blankLockDrawable) {
        myCardLockDrawable = blankLockDrawable;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        // Passing the resources lets the BitmapDrawable apply screen density to its intrinsic
        // size.
        setImageDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        setImageDrawable(placeHolderDrawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Despite its name, this holds the content width: view width minus horizontal padding. For
        // example, width 1000 with padding 50 on each side gives 900. The next line does the same
        // for height.
        int paddingLeft = getWidth() - myPaddingLeft - myPaddingRight;
        int paddingTop = getHeight() - myPaddingTop - myPaddingBottom;

        if (myCardImage != null) {
            // A disabled view shows the image in greyscale (saturation 0). The filter is cleared
            // when enabled because the drawable keeps its filter between draws.
            if (!isEnabled()) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                myCardImage.setColorFilter(filter);
            } else {
                myCardImage.clearColorFilter();
            }
            // The image is stretched to the whole content rectangle; the aspect ratio is kept only
            // through onMeasure's choice of height.
            myCardImage.setBounds(myPaddingLeft, myPaddingTop, myPaddingLeft + paddingLeft, myPaddingTop + paddingTop);
            myCardImage.draw(canvas);
        }

        if (myCardLogoDrawable != null) {
            int w = myCardLogoDrawable.getIntrinsicWidth();
            int h = myCardLogoDrawable.getIntrinsicHeight();
            // The logo keeps its intrinsic size, offset by padding plus myLogoPadding; the int
            // casts truncate the float sums.
            myCardLogoDrawable.setBounds((int) (myPaddingLeft + myLogoPadding),
                    (int) (myPaddingTop + myLogoPadding),
                    (int) (myPaddingLeft + myLogoPadding + w),
                    (int) (myPaddingTop + myLogoPadding + h));
            myCardLogoDrawable.draw(canvas);
        }

        if (myCardLockDrawable != null && isMyCardIsLock()) {
            int w = myCardLockDrawable.getIntrinsicWidth();
            int h = myCardLockDrawable.getIntrinsicHeight();

            // The lock is centred on the whole view, not the padded area. For example, width 1000
            // and icon width 48 give 476..524; an odd width such as 49 loses a pixel to integer
            // division.
            myCardLockDrawable.setBounds(
                    getWidth() / 2 - w / 2,
                    getHeight() / 2 - h / 2,
                    getWidth() / 2 + w / 2,
                    getHeight() / 2 + h / 2);

            myCardLockDrawable.draw(canvas);
        }

        // Draw the text.
        if (myCardNumber != null && !TextUtils.isEmpty(myCardNumber)) {
            // A resource boolean picks the baseline: a quarter or an eighth of the content height
            // below the middle. For example, a content area of 900x560 with padding 50 gives x =
            // 50+100 = 150 and y = 50+280+140 = 470, or 400 with the eighth.
            boolean moveFurtherDown = getResources().getBoolean(R.bool.move_card_number_further_down);
            canvas.drawText(myCardNumber,
                    myPaddingLeft + paddingLeft / 9,
                    myPaddingTop + (paddingTop / 2) + (moveFurtherDown ? (paddingTop / 4) : (paddingTop / 8)),
                    mTextPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get measure specs
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth;
        // EXACTLY takes the given width, AT_MOST caps the image width at the limit, and
        // UNSPECIFIED uses the image width as is.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            chosenWidth = widthSpecSize;
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            chosenWidth = Math.min(myImageWidth, widthSpecSize);
        } else {
            chosenWidth = myImageWidth;
        }

        int chosenHeight;
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            chosenHeight = heightSpecSize;
        } else {
            // Keep the image aspect ratio when the width differs from the image width
            int scaledHeight;
            // The height is scaled to keep the image ratio. For example, a 400x250 image with
            // AT_MOST width 300 gives ratio 1.6 and a height of 300/1.6 = 187, then capped by an
            // AT_MOST height limit. A zero image dimension skips scaling.
            if (chosenWidth != myImageWidth && myImageWidth != 0 && myImageHeight != 0) {
                scaledHeight = (int) (chosenWidth / ((double) myImageWidth / (double) myImageHeight));
            } else {
                scaledHeight = myImageHeight;
            }

            if (heightSpecMode == MeasureSpec.AT_MOST) {
                chosenHeight = Math.min(scaledHeight, heightSpecSize);
            } else {
                chosenHeight = scaledHeight;
            }
        }

        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.BankCardView, defStyle, 0);

        // Attributes are read by position in the BankCardView styleable array. Missing ones keep
        // the field initialisers, except the card number, which becomes null.
        myCardNumber = a.getString(4);

        myTextColor = a.getColor(5, myTextColor);

        myLogoPadding = a.getDimension(3, myLogoPadding);

        myTextSize = a.getDimensionPixelSize(6, myTextSize);

        // Set up logo
        if (a.hasValue(2)) {
            myCardLogoDrawable = a.getDrawable(2);
            myCardLogoDrawable.setCallback(this);
        }

        // Set up lock logo
        if (a.hasValue(1)) {
            myCardLockDrawable = a.getDrawable(1);
            if (myCardLockDrawable != null) {
                // The lock icon is tinted by multiplying with card_lock_color only here, so a
                // drawable passed to setLockIcon is not tinted.
                myCardLockDrawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.card_lock_color), PorterDuff.Mode.MULTIPLY));
            }
            myCardLockDrawable.setCallback(this);
        }

        // The TypedArray must not be read after recycle, so all reads come first.
        a.recycle();

        // Set up a default TextPaint object
        mTextPaint = new TextPaint();
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // Update TextPaint and text measurements from attributes
        invalidateTextPaintAndMeasurements();
    }

    /**
     * Re-applies every paint setting from the current fields, re-measures the number, and
     * refreshes the cached padding and image size.
     */
    private void invalidateTextPaintAndMeasurements() {
        mTextPaint.setTextSize(myTextSize);
        mTextPaint.setColor(myTextColor);
        mTextPaint.setStrokeWidth(1);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setShadowLayer(1, 1, 1, getResources().getColor(R.color.greylight));
        mTextPaint.setTypeface(Typeface.MONOSPACE);


        // Null or empty numbers measure as width 0 instead of calling measureText.
        mTextWidth = myCardNumber == null || TextUtils.isEmpty(myCardNumber)
                ? 0 : mTextPaint.measureText(myCardNumber);

        myPaddingLeft = getPaddingLeft();
        myPaddingTop = getPaddingTop();
        myPaddingRight = getPaddingRight();
        myPaddingBottom = getPaddingBottom();

        // With no image, the cached size keeps its previous values (0 before any image).
        if (myCardImage != null) {
            myImageHeight = myCardImage.getIntrinsicHeight();
            myImageWidth = myCardImage.getIntrinsicWidth();
        }
        mTextHeight = mTextPaint.getFontMetrics().bottom;
    }
}
