/*
 * A toolbar that takes its background from the toolbarBackground attribute and sends setTitle and
 * setLogo to its own title TextView and left ImageView instead of the Toolbar's built-in ones.
 * Those views are bound only in onFinishInflate with optional lookups, so the setters need the
 * view inflated from a layout that contains both ids.
 */
package com.drabevex.bancapp.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;

public class EasyStyleToolbar extends Toolbar {
    /**
     * Position of toolbarBackground within STYLE_ATTRIBUTE_ARRAY.
     */
    public static final int STYLE_INDEX = 0;

    private static final int[] STYLE_ATTRIBUTE_ARRAY = new int[]{
            R.attr.toolbarBackground
    };

    @BindView(R.id.text_toolbar_title)
    TextView titleView;
    @BindView(R.id.icon_toolbar_left)
    ImageView logoView;

    public EasyStyleToolbar(Context context) {
        this(context, null);
        init(context, null, R.attr.toolbarStyle);
    }

    public EasyStyleToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
        init(context, attrs, R.attr.toolbarStyle);
    }

    public EasyStyleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int styleAttr) {
        final TypedArray styleAttributes = context.obtainStyledAttributes(attrs, STYLE_ATTRIBUTE_ARRAY);
        // Only a defined drawable replaces the background; otherwise the inherited background
        // stays.
        if (styleAttributes.getDrawable(STYLE_INDEX) != null) {
            setBackground(styleAttributes.getDrawable(STYLE_INDEX));
        }
        styleAttributes.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here, after the children are inflated, is what lets the title and logo fields
        // find their views.
        ButterKnife.bind(this);
    }

    @Override
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setLogo(int resId) {
        logoView.setImageResource(resId);
    }

    @Override
    public void setLogo(Drawable logo) {
        logoView.setImageDrawable(logo);
    }

    public void setVisibilityLogo(boolean isVisible) {
        // GONE also frees the icon's space, so the title can move into it.
        logoView.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
