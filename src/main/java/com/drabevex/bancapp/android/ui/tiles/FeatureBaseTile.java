package com.drabevex.bancapp.android.ui.tiles;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.ui.IfLoaderIdFactory;
import com.drabevex.bancapp.android.utils.ErrorHandler;
import com.drabevex.bancapp.android.utils.ViewStyler;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.MissingResourceException;

/**
 * The FeatureBaseTile is a fragment that is meant for use within a tile view where
 * an icon can be clicked
 * and has an optional text title. The appearance of the tile can be set via
 * xml styling.
 *
 * This class is meant to be extended if further client side interaction is required.
 */
public abstract class FeatureBaseTile extends Fragment {

    /**
     * Used when no resource is found by a caller.
     */
    public static final int NO_RESOURCE_FOUND = -1;

    /**
     * Fully opaque.
     */
    private static final int OPACITY_FULL = 255;

    /**
     * Strings are expected to be specified with this identifier.
     */
    private static final String RESOURCE_TYPE_STRING = "string";

    /**
     * The integer resource is expected to be specified with this identifier.
     */
    private static final String RESOURCE_TYPE_INT = "integer";

    /**
     * Callback interface used to obtain callbacks when tiles are clicked.
     */
    private FeatureTileClicked myListener;

    /**
     * The icon imageview that appears in the tile. This can be null if no
     * icon is used in the view
     */
    @BindView(R.id.tile_icon)
    public ImageView myImgTileIcon;

    /**
     * The text label that may be present in the tile widget. This is null
     * if there is no text in the view.
     */
    @BindView(R.id.tile_text)
    TextView myLblTileText;

    /**
     * Customiser used to build the tile view, if one was declared.
     */
    private TileCustomiser myCustomiser;

    /**
     * Class of the custom implementation of the tile.
     */
    private String myCustomiserClass;

    /**
     * Necessary for binding views to the view.
     */
    private Unbinder unbinder;

    /**
     * Additional resource that objects may need to assign for use.
     */
    private int myExtraRes;

    /**
     * Title assigned to the additional resouce value, if any.
     */
    private String myExtraTitle;

    /**
     * Reference to the image style resource that will be used for the view.
     */
    private int myImageStyleRes;

    /**
     * Reference to the text style resource that will be used for the view.
     */
    private int myTextStyleRes;

    /**
     * Layout that will be used as the view.
     */
    private int myLayoutRes;

    /**
     * View in which the tile is contained in.
     */
    private View myTileView;

    /**
     * Boolean state stating if the tile is active or not.
     */
    private boolean myIsTileActive = true;

    /**
     * Drawable of the tile icon.
     */
    private Drawable myDrawable;

    /**
     * Drawable resource used as the background of the tile
     */
    private int myTileBackground;

    /**
     * Alpha of the background used for the tile
     */
    private int myTileBackgroundAlpha;

    /**
     * Tint used for the image of the tile icon
     */
    private int myTileImageTint;

    /**
     * Boolean indicating if a single animation click should be applied upon click
     */
    private boolean myHasSingleClickAnimation;

    /**
     * Boolean indicating if a double animation click should be applied upon click
     */
    private boolean myHasDoubleClickAnimation;

    /**
     * Boolean indicating if a long animation click should be applied upon click
     */
    private boolean myHasLongClickAnimation;

    /**
     * Loader id used by the tile
     */
    private int myLoaderId;

    /**
     * View used to show the tile update overlay
     */
    private View myLoaderView;

    /**
     * Resource used for the background of a section tile.
     */
    private int mySectionTileBackgroundRes;

    /**
     * Wraps the tile layout in a new FrameLayout and stacks the loader overlay above it. This
     * container, not the tile layout, receives touches and the background. It is also what
     * getView() returns to the click and animation code.
     */
    @Override
    public View onCreateView(final LayoutInflater theInflater, final ViewGroup theContainer,
                             final Bundle theSavedInstanceState) {

        // Created before the tile view so initView can set the tile background on it.
        final FrameLayout container = new FrameLayout(theInflater.getContext());

        // A declared customiser builds the view itself, so ButterKnife never binds. myImgTileIcon,
        // myLblTileText and unbinder stay null, and none of the style, tint or background
        // attributes are applied.
        if (!TextUtils.isEmpty(myCustomiserClass)) {
            myTileView = customiseTile(theInflater, theContainer, theSavedInstanceState);
        } else {
            myTileView = theInflater.inflate(myLayoutRes, theContainer, false);
            initView(container, myTileView);
        }
        // Tap, double tap and long press all come from this one detector, which the container
        // feeds.
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new SimpleGestureDetector());
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true even for ACTION_DOWN keeps the rest of the gesture coming to this
                // listener. Without it the detector would never see the up event.
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        // Inflated without a parent, so layout params on the overlay's root element are ignored
        // and FrameLayout defaults apply. It stays hidden until showUpdateOverlay(true).
        myLoaderView = theInflater.inflate(R.layout.tile_loader, null);
        myLoaderView.setVisibility(View.GONE);
        // The empty listener makes the overlay clickable. While it is visible it consumes taps, so
        // the container's gesture detector does not see them.
        myLoaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Order matters: the overlay is added last so it draws above the tile and gets touches
        // first.
        if (myTileView != null) {
            container.addView(myTileView);
        }
        container.addView(myLoaderView);
        container.setPadding(0, 0, 0, 0);

        return container;
    }

    /**
     * When the view is destroyed all bindings with the view are cleared.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Views are only bound when no customiser built the tile.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        if (myTileView != null) {

            // Set again on every start, so a subclass's getContentDescription may change between
            // starts.
            myTileView.setContentDescription(getContentDescription());
        }
    }

    /**
     * Sets the default image Drawable for the tile.
     */
    public void setDefaultImage() {

        // myDrawable is captured only after the first layout pass in initView, and only when an
        // image style is set. Until then this does nothing.
        if (myDrawable != null) {

            myImgTileIcon.setImageDrawable(myDrawable);
        }
    }

    /**
     * Sets an image that lies within the drawable folder for the
     * tile icon.
     *
     * @param theResId Resource id of the drawable asset.
     */
    public void setImage(final int theResId) {

        // Requires a bound icon view, which is null when the layout has no tile_icon or a
        // customiser built the view.
        myImgTileIcon.setImageResource(theResId);
    }

    /**
     * Sets a custom image used for the tile icon.
     *
     * @param theImageUrl URL used by the picasso library to download the image that will
     *                    be used for the tile.
     */
    public void setImage(final String theImageUrl) {

        // The current drawable is the placeholder, so the icon keeps showing while the download
        // runs. fit() waits until the view is measured and scales the image to its bounds.
        Picasso.with(getActivity()).load(theImageUrl)
                .placeholder(myImgTileIcon.getDrawable()).fit()
                .into(myImgTileIcon);
    }

    /**
     * Set a custom image from a file for the
     * tile icon.
     *
     * @param theFile File handle which has the image that will be used.
     */
    public void setImage(final File theFile) {

        Picasso.with(getActivity()).load(theFile)
                .into(myImgTileIcon);
    }

    /**
     * @param theValue Text to be set in the label.
     */
    public void setText(final String theValue) {

        if (myLblTileText != null) {

            myLblTileText.setText(theValue);
        }

    }

    /**
     * @param theValue String of the text to set the label
     * @param theTitle End index of the string to color the title of the section tile.
     */
    public void setText(final String theValue, final int theTitle) {

        if (myLblTileText != null) {

            // theTitle is an exclusive end index and must not exceed the text length. For example,
            // "ATM Finder" with theTitle 3 colours "ATM" and leaves " Finder" unchanged.
            myLblTileText.setText(theValue);
            myLblTileText.setText(theValue, TextView.BufferType.SPANNABLE);
            // The cast depends on the SPANNABLE buffer type set just above.
            Spannable span = (Spannable)myLblTileText.getText();
            // With INCLUSIVE_EXCLUSIVE, text later inserted at index 0 takes the colour, but text
            // inserted at theTitle does not.
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.atm_title_color)), 0, theTitle, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * @param theValue The values for this field should be the same as the view's.
     */
    public void setTextVisibility(final int theValue) {

        if (myLblTileText != null) {

            myLblTileText.setVisibility(theValue);
        }
    }

    /**
     * Used to hide the visibility of the image.
     *
     * @param theValue The values for this field should be the same as the view's.
     */
    public void setImageVisibility(final int theValue) {

        if (myImgTileIcon != null) {

            myImgTileIcon.setVisibility(theValue);
        }
    }

    /**
     * @return Reference to a {@link TileCustomiser} object if any was declared on
     * the tile. If not null is returned.
     */
    public TileCustomiser getCustomiser() {

        return myCustomiser;
    }

    /**
     * @return ResourceId of the extra attribute set by the user.
     */
    public int getExtraRes() {

        return myExtraRes;
    }

    /**
     * @return String resource value or the resource id specified on the extra
     * attribute of the tile.
     */
    public String getStringExtra() {

        // With no extra declared this throws MissingResourceException. An extra that is not a
        // string resource throws ClassCastException.
        if (myExtraRes == NO_RESOURCE_FOUND) {

            throw new MissingResourceException("No resource has been assigned to tile fragment " + getClass().getSimpleName(),
                                                getClass().getSimpleName(),
                                                "tile_extra");
        } else if (getResources().getResourceTypeName(myExtraRes).equals(RESOURCE_TYPE_STRING)) {

            return getString(myExtraRes);
        }

        throw new ClassCastException("The resource type used in the " + getClass().getSimpleName()
                + " for the extra data is not of type String.");
    }

    /**
     * @return Integer resource of the string specified on the extra attribute of this tile.
     * If there is no attribute declared it may be that no resource has been associated
     * with this attribute.
     */
    public int getIntExtra(final int theDefault) {
        // A missing extra or an unresolvable id returns theDefault. Only a resource of another
        // type throws, since the catch covers NotFoundException alone.
        int result;
        try {

            if (myExtraRes == NO_RESOURCE_FOUND) {

                result = theDefault;
            } else if (getResources().getResourceTypeName(myExtraRes).equals(RESOURCE_TYPE_INT)) {

                result = getResources().getInteger(myExtraRes);
            } else {

                throw new ClassCastException("The resource type used in the " + getClass().getSimpleName()
                        + " for the extra data is not of type int.");
            }

        } catch (final Resources.NotFoundException theEx) {

            result = theDefault;
        }
        return result;
    }

    /**
     * @return String resource of the title attached to the extra data of the tile.
     * If no title was explicitly used the default value will be added to the view.
     */
    public String getStringExtraTitle() {

        // Falls back to the tile_name_information string when no extra title attribute was given.
        return (myExtraTitle == null)
                ? getResources().getString(R.string.tile_name_information)
                : myExtraTitle;
    }

    /**
     * @return Reference to the underlying view. Null if no view has been assigned.
     */
    protected View getTileView() {

        return myTileView;
    }

    /**
     * @return Reference to the resource of the text style declared in the tile.
     */
    int getTextStyleRes() {

        return myTextStyleRes;
    }

    @Override
    public void onInflate(final Context theContext, final AttributeSet theAttrs, final Bundle theSavedInstanceState) {

        super.onInflate(theContext, theAttrs, theSavedInstanceState);

        // Attributes are read by raw index into the FeatureTile styleable, so these indices must
        // follow its declared order. FeatureTile also reads index 7 as the layout.
        final TypedArray values = theContext.obtainStyledAttributes(theAttrs, R.styleable.FeatureTile);

        myLayoutRes = values.getResourceId(7, NO_RESOURCE_FOUND);
        myCustomiserClass = values.getString(0);
        myTextStyleRes = values.getResourceId(9, NO_RESOURCE_FOUND);
        myImageStyleRes = values.getResourceId(5, NO_RESOURCE_FOUND);
        myTileBackground = values.getResourceId(1, NO_RESOURCE_FOUND);
        // -1 doubles as "not set" for alpha and tint, and initView skips either one when it is -1.
        myTileBackgroundAlpha = values.getInt(2, NO_RESOURCE_FOUND);
        // Since the unset marker is -1, an explicit opaque white tint (0xFFFFFFFF, which is -1 as
        // an int) counts as no tint and is never applied.
        myTileImageTint = values.getColor(6, NO_RESOURCE_FOUND);
        myExtraRes = values.getResourceId(3, NO_RESOURCE_FOUND);
        myExtraTitle = values.getString(4);
        mySectionTileBackgroundRes = values.getResourceId(8, NO_RESOURCE_FOUND);
        // Recycled before the layout check so the TypedArray is returned even when the exception
        // below is thrown.
        values.recycle();
        // The layout is required even when a customiser class is declared, although the customiser
        // path never inflates it.
        if (myLayoutRes == NO_RESOURCE_FOUND) {

            throw new MissingResourceException("No layout found for feature tile "
                    + getClass().getSimpleName()
                    + " Make sure you have added the layout to attribute tile_layout in xml.",
                    getClass().getSimpleName(),
                    "tile_layout");
        }
    }

    @Override
    public void onAttach(final Context theContext) {

        super.onAttach(theContext);

        try {

            // The host activity must implement both FeatureTileClicked and IfLoaderIdFactory;
            // either cast failing is rethrown as this one ClassCastException. A new loader id is
            // requested on every attach.
            myListener = (FeatureTileClicked) getActivity();
            myLoaderId = ((IfLoaderIdFactory) getActivity()).createLoaderId();
        } catch (ClassCastException theEx) {

            throw new ClassCastException(getActivity().getClass().getSimpleName()
                + " must implement " + FeatureTileClicked.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Cleared so the detached tile holds no reference to the activity through the listener.
        myListener = null;
    }

    /**
     * @return If true a {@link ScaleAnimation} will be applied to the tile content view before
     * the {@link #onTileClick()} event fires.
     */
    public boolean hasSingleClickAnimation() {

        return myHasSingleClickAnimation;
    }

    /**
     * Used to specifiy if a click animation should be performed before the
     * {@link #onTileClick()} event fires.
     *
     * @param theValue True if a click animation should be executed, false if not.
     */
    public void setHasSingleClickAnimation(final boolean theValue) {

        myHasSingleClickAnimation = theValue;
    }

    /**
     * @return If true a {@link ScaleAnimation} will be applied to the tile content view before
     * the {@link #onDoubleClick()} event fires.
     */
    public boolean hasDoubleClickAnimation() {

        return myHasDoubleClickAnimation;
    }

    /**
     * Used to specify if a click animation should be performed before the
     * {@link #onDoubleClick()} event fires.
     *
     * @param theValue True if a click animation should be executed, false if not.
     */
    public void setHasDoubleClickAnimation(final boolean theValue) {

        myHasDoubleClickAnimation = theValue;
    }

    /**
     * @return If true a {@link ScaleAnimation} will be applied to the tile content view before
     * the {@link #onLongClick()} event fires.
     */
    public boolean hasLongClickAnimation() {

        return myHasLongClickAnimation;
    }

    /**
     * @param theValue Value which indicates if an animation should be
     * run before the long click is executed.
     */
    public void setHasLongClickAnimation(final boolean theValue) {

        myHasLongClickAnimation = theValue;
    }

    /**
     * @return If true the tile is active.
     */
    public boolean isTileActive() {

        return myIsTileActive;
    }

    /**
     * View that contains the background and icon for the tile being updated.
     *
     * @param theShow If true the update is visible, false hides the icon.
     */
    public void showUpdateOverlay(final boolean theShow) {

        // Only valid after onCreateView has created the overlay.
        myLoaderView.setVisibility(theShow ? View.VISIBLE : View.GONE);
    }

    /**
     * @return Resource id assigned for the background drawable, if any, when using a section tile.
     */
    protected int getSectionTileDrawable() {

        return mySectionTileBackgroundRes;
    }

    /**
     * @return Loader id assigned to the tile.
     */
    protected int getLoaderId() {

        return myLoaderId;
    }

    /**
     * @return The text label that may be present in the tile widget. This is null
     * if there is no text in the view.
     */
    protected TextView getTileTextView() {

        return myLblTileText;
    }

    /**
     * @return Content description applied to the tile view.
     */
    protected abstract CharSequence getContentDescription();

    /**
     * Calls the event when the user has clicked the tile.
     */
    public void onTileClick() {
    }

    /**
     * Calls the event when the user has double clicked the tile.
     */
    public void onDoubleClick() {
    }

    /**
     * Calls the event when the user has long clicked the tile.
     */
    public void onLongClick() {
    }

    /**
     * @param theValue Sets if the tile is currently active or not.
     */
    protected void setActive(final boolean theValue) {

        myIsTileActive = theValue;
    }

    /**
     * Triggers the tile click event.
     */
    public void performClick() {

        try {

            // The animation runs only for an active tile. An inactive tile fires at once even when
            // the flag is set.
            if (myHasSingleClickAnimation && myIsTileActive) {

                clickAnimation(new Animation.AnimationListener() {
                    // onAnimationEnd runs later on the UI thread, outside this try, so exceptions
                    // thrown there are not passed to ErrorHandler.
                    public void onAnimationEnd(Animation theAnim) {
                        onTileClick();
                        // Also fires any OnClickListener on the container, after the subclass's
                        // own onTileClick.
                        getView().performClick();
                    }

                    public void onAnimationRepeat(Animation theAnim) {
                    }

                    public void onAnimationStart(Animation theAnim) {
                    }
                });
            } else {

                onTileClick();
                getView().performClick();
            }
        } catch (Exception ex) {
            // Exceptions on the immediate path are recorded and swallowed rather than propagated
            // to the host.
            ErrorHandler.saveExceptionToHockey(ex,null);
        }
    }

    /**
     * Triggers the tile double click event.
     */
    public void performDoubleClick() {

        // Unlike performClick, the double and long click animations run whether or not the tile is
        // active.
        if (myHasDoubleClickAnimation) {

            clickAnimation(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation theAnim) {
                    onDoubleClick();
                }

                public void onAnimationRepeat(Animation theAnim) {
                }

                public void onAnimationStart(Animation theAnim) {
                }
            });
        } else {

            onDoubleClick();
        }
    }

    /**
     * Triggers the tile long click event
     */
    public void performLongClick() {

        if (myHasLongClickAnimation) {

            clickAnimation(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation theAnim) {
                    onLongClick();
                }

                public void onAnimationRepeat(Animation theAnim) {
                }

                public void onAnimationStart(Animation theAnim) {
                }
            });
        } else {

            onLongClick();
        }
    }

    /**
     * Applies a shrink animation to the tile view.
     *
     * @param theListener Callback notified of the animation's progress.
     */
    private void clickAnimation(final Animation.AnimationListener theListener) {
        // getView() is the outer container from onCreateView, so the whole tile shrinks, overlay
        // included.
        final View view = getView();
        // Pivots are in the view's own coordinates and use integer division before widening: a
        // 201x101 view pivots at (100, 50).
        final float pivot_y = (view.getBottom() - view.getTop()) / 2;
        final float pivot_x = (view.getRight() - view.getLeft()) / 2;
        Animation.AnimationListener animation_listener = theListener;
        // Scales from full size to zero on both axes. setFillAfter keeps it at zero after the 400
        // ms, so the tile stays invisible until its animation is cleared or replaced.
        ScaleAnimation shrink_icon = new ScaleAnimation(1, 0, 1, 0, pivot_x, pivot_y);
        shrink_icon.setDuration(400);
        shrink_icon.setFillAfter(true);
        shrink_icon.setAnimationListener(animation_listener);
        view.startAnimation(shrink_icon);
    }

    /**
     * Sets up the default appearance of the feature tile.
     * <p>
     * If a {@link TileCustomiser} exists this
     * method is not called.
     *
     * @param theParent     View group that the tile will be added to.
     * @param theTileLayout The instantiated view that will be added to the tile.
     */
    private void initView(final View theParent, final View theTileLayout) {

        // Views are looked up as optional, so a layout without tile_icon or tile_text leaves that
        // field null instead of failing.
        unbinder = ButterKnife.bind(this, theTileLayout);

        if (myImgTileIcon != null && myImageStyleRes != NO_RESOURCE_FOUND) {

            ViewStyler.setStyle(myImgTileIcon, myImageStyleRes);

            // Runs once: the listener removes itself on the first layout pass, then records the
            // drawable the style put in place. setDefaultImage later restores that drawable.
            myImgTileIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {

                    // removeOnGlobalLayoutListener only exists from API 16 (Jelly Bean), so older
                    // devices need the deprecated name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                        myImgTileIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {

                        myImgTileIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    myDrawable = myImgTileIcon.getDrawable();
                }
            });
            // Applied only inside this block, so the tint needs both an icon view and an image
            // style. SRC_IN keeps the icon's shape from its alpha and replaces its colours with
            // the tint.
            if (myTileImageTint != -1) {

                myImgTileIcon.setColorFilter(new PorterDuffColorFilter(myTileImageTint, PorterDuff.Mode.SRC_IN));
            }
        }
        if (myLblTileText != null && myTextStyleRes != NO_RESOURCE_FOUND) {

            ViewStyler.setStyle(myLblTileText, myTextStyleRes);
        }
        // The background goes on theParent, the outer container, not on the inflated tile layout.
        if (myTileBackground != -1) {

            Drawable drawable = theParent.getContext().getResources().getDrawable(myTileBackground);
            if (myTileBackgroundAlpha != -1) {

                drawable.setAlpha(myTileBackgroundAlpha);
            }
            theParent.setBackground(drawable);
        }
    }

    /**
     * Used to create a custom view which can be used to modify
     * the appearance of the view.
     * <p>
     * If a customiser class was not declared this method is not
     * called.
     *
     * @return Reference to a View if a customiser class is declared and instantiated
     * successfully. Null if a {@link TileCustomiser} object could not be instantiated.
     */
    private View customiseTile(final LayoutInflater theInflater,
                               final ViewGroup theParent,
                               final Bundle theSavedInstanceState) {

        // Every failure below is only logged and yields null, which onCreateView then uses as the
        // tile view.
        View result = null;
        try {

            // The customiser needs a public no-argument constructor, since getConstructor() does
            // not find non-public ones.
            final Class<?> clazz = Class.forName(myCustomiserClass);
            final Constructor<?> constructor = clazz.getConstructor();
            // A class that does not implement TileCustomiser fails here and lands in the
            // ClassCastException branch.
            myCustomiser = (TileCustomiser) constructor.newInstance();

            result = myCustomiser.getCustomisedTile(theInflater, theParent, theSavedInstanceState);
        } catch (final ClassNotFoundException theEx) {

            Log.e(FeatureBaseTile.class.getSimpleName(), "The class '" + myCustomiserClass
                    + "' does not exist. Please check the correct fully qulified class path is used");
        } catch (final NoSuchMethodException theEx) {

            Log.e(FeatureBaseTile.class.getSimpleName(), "The class '" + myCustomiserClass
                    + "' must have a default constructor to be used as a customiser");
        } catch (final ClassCastException theEx) {

            Log.e(FeatureBaseTile.class.getSimpleName(), "The customiser "
                    + myCustomiserClass
                    + " used in "
                    + getClass().getSimpleName()
                    + " must implement "
                    + TileCustomiser.class.getSimpleName());
        } catch (final Exception theEx) {

            // Last resort.
            Log.e(FeatureBaseTile.class.getSimpleName(), "An error occured while trying to "
                    + " instantiate\t" + myCustomiserClass + '.');
        }
        return result;
    }

    /**
     * Used to handle when a user clicks on the tile.
     */
    private class SimpleGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * A single tap waits this many milliseconds so that a following double tap can cancel it.
         */
        private static final int DOUBLE_CLICK_DURATION = 250;
        private boolean myHasDoubleClickOccured;

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // All three gestures follow the same rule. An inactive tile runs its own action
            // directly. An active tile asks the host first and runs its own action only when the
            // host returns false.
            if (!myIsTileActive) {
                performDoubleClick();
            } else if (myIsTileActive) {
                if (!myListener.onTileDoubleClicked(FeatureBaseTile.this)) {

                    performDoubleClick();
                }
            }
            // Cancels the single tap posted by the first tap of this pair.
            myHasDoubleClickOccured = true;
            return super.onDoubleTap(event);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Reset on every tap so an earlier double tap does not suppress this one.
            myHasDoubleClickOccured = false;
            // The Handler uses the looper of the thread handling the touch, so the delayed check
            // runs on that thread too.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (!myHasDoubleClickOccured) {

                        if (!myIsTileActive) {
                            performClick();
                        } else if (myIsTileActive) {
                            if (!myListener.onTileClicked(FeatureBaseTile.this)) {

                                performClick();
                            }
                        }
                    }
                }
            }, DOUBLE_CLICK_DURATION);
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (!myIsTileActive) {
                performLongClick();
            } else if (myIsTileActive) {
                if (!myListener.onTileLongClicked(FeatureBaseTile.this)) {

                    performLongClick();
                }
            }
            super.onLongPress(event);
        }

    }

}
