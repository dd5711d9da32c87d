/*
 * A tile that inflates tile_base into itself and shows a label with an image, each taken from XML
 * attributes or set in code. The setters delegate directly to the TextView and ImageView looked up
 * in init. As a Picasso Target, the tile puts placeholder, error and loaded images into that
 * ImageView.
 */
package com.drabevex.bancapp.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.drabevex.bancapp.android.R;

public class BaseTile extends FrameLayout implements Target {

    private TextView myTextView;
    private ImageView myDrawable;

    public BaseTile(@NonNull Context context) {
        super(context);
        // attrs is null on this path, so init only inflates and leaves the label and image empty.
        init(context, null);
    }

    public BaseTile(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTile(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public Drawable getDrawable() {
        return myDrawable.getDrawable();
    }

    public void setDrawable(Drawable drawable) {
        myDrawable.setImageDrawable(drawable);
    }

    public void setDrawableRes(int drawableRes) {
        myDrawable.setImageResource(drawableRes);
    }

    public void setDrawableTint(int colorRes) {
        // For example, "#ff336699".substring(3, 9) is "336699", which parses as #336699.
        String colorString = "#" + getResources().getString(colorRes).substring(3, 9); // resources return argb instead of rgb, so the alpha part is dropped
        int color = Color.parseColor(colorString);
        // SRC_IN keeps the image's alpha shape and replaces its colours with the tint.
        myDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public CharSequence getText() {
        return myTextView.getText();
    }

    public void setText(String text) {
        this.myTextView.setText(text);
    }

    public void setTextColor(@ColorRes int colorRes) {
        myTextView.setTextColor(getResources().getColor(colorRes));
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.tile_base, this);
        myTextView = findViewById(R.id.baseTile_text);
        myDrawable = findViewById(R.id.baseTile_image);

        // Without attributes there is nothing to read; the label and image stay as the layout
        // defines them.
        if (attrs == null) {
            return;
        }
        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.BaseTile);
        // Index 1 is read as the label and index 0 as the image; an attribute that is absent
        // yields null, which empties that view.
        myTextView.setText(ar.getString(1));
        myDrawable.setImageDrawable(ar.getDrawable(0));
        ar.recycle();
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        setDrawable(new BitmapDrawable(getContext().getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        setDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        setDrawable(placeHolderDrawable);
    }
}
