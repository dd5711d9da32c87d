/*
 * Creates a round image button, 56dp across with a 6dp shadow, and adds it over an activity's
 * content. The Builder collects the image, colour, gravity and dp margins. create() converts every
 * dp value to pixels through the button's own resources, gives the button a background that
 * changes with its enabled state, and attaches it to the activity's android.R.id.content view, so
 * the caller gets back a button already on screen.
 */
package com.drabevex.bancapp.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * A round button floating over an activity's content. It is made with {@link Builder}, which adds
 * it to the activity's content frame at the given gravity and margins.
 */
public class FloatingActionButton extends ImageButton {

    private static final int SIZE_DP = 56;
    private static final int ELEVATION_DP = 6;

    public FloatingActionButton(Context context) {
        super(context);
    }

    /**
     * Converts dp to whole pixels for this display, rounded to the nearest pixel; for example 56dp
     * at a density of 2.0 gives 112 px.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * Builds a button and attaches it to the activity. Margins are in dp.
     */
    public static class Builder {
        private final Activity activity;
        private Drawable drawable;
        /**
         * Defaults used when not set: a dark grey disc in the bottom end corner with no margins.
         */
        private int buttonColor = Color.DKGRAY;
        private int gravity = Gravity.BOTTOM | Gravity.END;
        private int marginLeft;
        private int marginTop;
        private int marginRight;
        private int marginBottom;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        public Builder withButtonColor(int color) {
            this.buttonColor = color;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder withMargins(int left, int top, int right, int bottom) {
            this.marginLeft = left;
            this.marginTop = top;
            this.marginRight = right;
            this.marginBottom = bottom;
            return this;
        }

        public FloatingActionButton create() {
            FloatingActionButton button = new FloatingActionButton(activity);
            button.setImageDrawable(drawable);
            button.setScaleType(ScaleType.CENTER);
            button.setBackground(background(buttonColor));
            button.setElevation(button.dp(ELEVATION_DP));

            // The button is square at this size and the oval background fills it, so it is drawn
            // as a circle.
            int size = button.dp(SIZE_DP);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, gravity);
            params.setMargins(button.dp(marginLeft), button.dp(marginTop), button.dp(marginRight), button.dp(marginBottom));
            // The start and end margins are also taken from the left and right values, so in a
            // right-to-left layout the left value lands on the start side, which is the right
            // edge.
            params.setMarginStart(button.dp(marginLeft));
            params.setMarginEnd(button.dp(marginRight));

            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // Each call to create() adds a new button to the content view, so calling it twice
            // gives two buttons.
            content.addView(button, params);
            return button;
        }

        /**
         * A disc of the button colour; while disabled it is drawn faded.
         */
        private static Drawable background(int color) {
            GradientDrawable enabled = new GradientDrawable();
            enabled.setShape(GradientDrawable.OVAL);
            enabled.setColor(color);

            GradientDrawable disabled = new GradientDrawable();
            disabled.setShape(GradientDrawable.OVAL);
            // Keeps the same RGB at alpha 0x66, about 40 percent opacity; for example 0xFF336699
            // becomes 0x66336699.
            disabled.setColor(Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color)));

            StateListDrawable states = new StateListDrawable();
            // Order matters here: the list uses the first entry whose states match, and the empty
            // state set matches every state, so the disabled entry must come first or it would
            // never show.
            states.addState(new int[]{-android.R.attr.state_enabled}, disabled);
            states.addState(new int[]{}, enabled);
            return states;
        }
    }
}
