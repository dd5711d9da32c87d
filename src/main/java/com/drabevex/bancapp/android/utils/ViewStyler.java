/*
 * Applies view attributes to views built in code, reading them either from a style resource or
 * from an XML AttributeSet. Each public entry point for ImageView, TextView or EditText first runs
 * the generic View stage and then the stage for its own type. Each stage obtains a TypedArray
 * against one attribute array, whose order the matching INDEX_ constants must follow. It applies
 * only the attributes that are present and recycles the array. Padding is applied at once, but
 * margins wait for the next global layout pass, when the view's layout params are expected to
 * exist.
 */
package com.drabevex.bancapp.android.utils;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Deprecated calls such as removeGlobalOnLayoutListener are kept for devices below API 16, so
 * their warnings are suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class ViewStyler
{

    /**
     * Computed once when the class loads. It decides whether setRelativeLayoutParams adds
     * start/end rules or left/right rules.
     */
    private static boolean HAS_SDK_17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    /**
     * Style indexes
     */
    public static final int   INDEX_TEXTVIEW_APPEARANCE            = 0;
    /**
     * TextView indexes are positions in STYLE_ATTRIBUTE_ARRAY_TEXTVIEW, from textAppearance at 0
     * to inputType at 13. A TypedArray returns values in the order of the array it was obtained
     * with, so reordering either side reads the wrong attribute.
     */
    public static final int   INDEX_TEXTVIEW_TEXT_SIZE             = 1;
    public static final int   INDEX_TEXTVIEW_TYPEFACE              = 2;
    public static final int   INDEX_TEXTVIEW_TEXT_STYLE            = 3;
    public static final int   INDEX_TEXTVIEW_TEXT_COLOUR           = 4;
    public static final int   INDEX_TEXTVIEW_ELLIPSIZE             = 5;
    public static final int   INDEX_TEXTVIEW_GRAVITY               = 6;
    public static final int   INDEX_TEXTVIEW_TEXT                  = 7;
    public static final int   INDEX_TEXTVIEW_DRAWABLE_TOP          = 8;
    public static final int   INDEX_TEXTVIEW_DRAWABLE_BOTTOM       = 9;
    public static final int   INDEX_TEXTVIEW_DRAWABLE_LEFT         = 10;
    public static final int   INDEX_TEXTVIEW_DRAWABLE_RIGHT        = 11;
    public static final int   INDEX_TEXTVIEW_DRAWABLE_PADDING      = 12;
    public static final int   INDEX_TEXTVIEW_INPUT_TYPE            = 13;
    /**
     * View indexes restart at 0 because the generic stage obtains its own TypedArray from
     * STYLE_ATTRIBUTE_ARRAY. For example, layout_width is the tenth entry there, so its index is
     * 9.
     */
    public static final int   INDEX_VIEW_LAYOUT_GRAVITY            = 0;
    public static final int   INDEX_VIEW_BACKGROUND                = 1;
    public static final int   INDEX_VIEW_PADDING                   = 2;
    public static final int   INDEX_VIEW_PADDING_LEFT              = 3;
    public static final int   INDEX_VIEW_PADDING_TOP               = 4;
    public static final int   INDEX_VIEW_PADDING_RIGHT             = 5;
    public static final int   INDEX_VIEW_PADDING_BOTTOM            = 6;
    public static final int   INDEX_VIEW_VISIBILITY                = 7;
    public static final int   INDEX_VIEW_CLICKABLE                 = 8;
    public static final int   INDEX_VIEW_LAYOUT_WIDTH              = 9;
    public static final int   INDEX_VIEW_LAYOUT_HEIGHT             = 10;
    public static final int   INDEX_VIEW_MARGIN                    = 11;
    public static final int   INDEX_VIEW_MARGIN_LEFT               = 12;
    public static final int   INDEX_VIEW_MARGIN_TOP                = 13;
    public static final int   INDEX_VIEW_MARGIN_RIGHT              = 14;
    public static final int   INDEX_VIEW_MARGIN_BOTTOM             = 15;
    public static final int   INDEX_VIEW_TEXT                      = 16;
    public static final int   INDEX_VIEW_LAYOUT_ALIGN_PARENT_LEFT  = 17;
    public static final int   INDEX_VIEW_LAYOUT_ALIGN_PARENT_TOP   = 18;
    public static final int   INDEX_VIEW_LAYOUT_ALIGN_PARENT_RIGHT = 19;
    public static final int   INDEX_VIEW_LAYOUT_ALIGN_PARENT_BOTTOM= 20;
    public static final int   INDEX_VIEW_LAYOUT_ALIGN_CENTER_IN_PARENT = 21;
    public static final int   INDEX_VIEW_LAYOUT_ALIGN_CENTER_HORIZONTAL = 22;
    public static final int   INDEX_VIEW_LAYOUT_ALIGN_CENTER_VERTICAL = 23;
    public static final int   INDEX_VIEW_LAYOUT_ALIGN_PARENT_START = 24;
    public static final int   INDEX_VIEW_LAYOUT_ALIGN_PARENT_END = 25;

    /**
     * Alpha is the last entry of STYLE_ATTRIBUTE_ARRAY. An attribute added later must be appended
     * to the array and given the next index, 27.
     */
    public static final int INDEX_VIEW_ALPHA = 26;

    /**
     * Positions in STYLE_ATTRIBUTE_ARRAY_IMAGEVIEW, which the ImageView stage reads from its own
     * TypedArray.
     */
    public static final int   INDEX_IMAGEVIEW_SRC                  = 0;
    public static final int   INDEX_IMAGEVIEW_SCALE_TYPE           = 1;
    public static final int   INDEX_IMAGEVIEW_ADJUST_VIEW_BOUNDS   = 2;

    /**
     * Positions in STYLE_ATTRIBUTE_ARRAY_EDITTEXT, read only by the EditText overload of
     * setStyleFromAttibs.
     */
    public static final int   INDEX_EDITTEXT_IME_OPTIONS           = 0;
    public static final int   INDEX_EDITTEXT_FOCUS_LEFT            = 1;
    public static final int   INDEX_EDITTEXT_FOCUS_RIGHT           = 2;
    public static final int   INDEX_EDITTEXT_FOCUS_UP              = 3;
    public static final int   INDEX_EDITTEXT_FOCUS_DOWN            = 4;
    public static final int   INDEX_EDITTEXT_FOCUS_FORWARD         = 5;
    /**
     * Default values
     */
    private static final int  NOT_SET                              = -100;
    /**
     * NO_RESOURCE_FOUND is the default passed to most TypedArray getters here, so a result of -1
     * means the attribute was absent. NOT_SET is used for layout width, height and gravity
     * instead, because -1 and -2 are real values for the sizes (match_parent, wrap_content).
     */
    private static final int  NO_RESOURCE_FOUND                    = -1;

    /**
     * XML attributes
     */
    private static final int[] VISIBILITY_FLAGS                     = { View.VISIBLE, View.INVISIBLE, View.GONE };
    /**
     * The order of this array defines every INDEX_VIEW_ constant, and entry n is read back at
     * index n. VISIBILITY_FLAGS above is indexed by the visibility enum value: 0 gives VISIBLE, 1
     * INVISIBLE and 2 GONE.
     */
    private static final int[] STYLE_ATTRIBUTE_ARRAY                = {
                                                                            android.R.attr.layout_gravity,
                                                                            android.R.attr.background,
                                                                            android.R.attr.padding,
                                                                            android.R.attr.paddingLeft,
                                                                            android.R.attr.paddingTop,
                                                                            android.R.attr.paddingRight,
                                                                            android.R.attr.paddingBottom,
                                                                            android.R.attr.visibility,
                                                                            android.R.attr.clickable,
                                                                            android.R.attr.layout_width,
                                                                            android.R.attr.layout_height,
                                                                            android.R.attr.layout_margin,
                                                                            android.R.attr.layout_marginLeft,
                                                                            android.R.attr.layout_marginTop,
                                                                            android.R.attr.layout_marginRight,
                                                                            android.R.attr.layout_marginBottom,
                                                                            android.R.attr.text,
                                                                            android.R.attr.layout_alignParentLeft,
                                                                            android.R.attr.layout_alignParentTop,
                                                                            android.R.attr.layout_alignParentRight,
                                                                            android.R.attr.layout_alignParentBottom,
                                                                            android.R.attr.layout_centerInParent,
                                                                            android.R.attr.layout_centerHorizontal,
                                                                            android.R.attr.layout_centerVertical,
                                                                            android.R.attr.layout_alignParentStart,
                                                                            android.R.attr.layout_alignParentEnd,
                                                                            android.R.attr.alpha};
    /**
     * Read back with INDEX_IMAGEVIEW_SRC, INDEX_IMAGEVIEW_SCALE_TYPE and
     * INDEX_IMAGEVIEW_ADJUST_VIEW_BOUNDS, in this order.
     */
    private static final int[] STYLE_ATTRIBUTE_ARRAY_IMAGEVIEW      = {
                                                                            android.R.attr.src,
                                                                            android.R.attr.scaleType,
                                                                            android.R.attr.adjustViewBounds};
    /**
     * Read back with the INDEX_EDITTEXT_ constants, in this order: imeOptions first, then the five
     * focus targets.
     */
    private static final int[] STYLE_ATTRIBUTE_ARRAY_EDITTEXT       = {
                                                                            android.R.attr.imeOptions,
                                                                            android.R.attr.nextFocusLeft,
                                                                            android.R.attr.nextFocusRight,
                                                                            android.R.attr.nextFocusUp,
                                                                            android.R.attr.nextFocusDown,
                                                                            android.R.attr.nextFocusForward };
    /**
     * Read back with the INDEX_TEXTVIEW_ constants. The text attribute appears here and in the
     * generic array, and each TypedArray resolves it on its own.
     */
    private static final int[] STYLE_ATTRIBUTE_ARRAY_TEXTVIEW       = {
                                                                            android.R.attr.textAppearance,
                                                                            android.R.attr.textSize,
                                                                            android.R.attr.typeface,
                                                                            android.R.attr.textStyle,
                                                                            android.R.attr.textColor,
                                                                            android.R.attr.ellipsize,
                                                                            android.R.attr.gravity,
                                                                            android.R.attr.text,
                                                                            android.R.attr.drawableTop,
                                                                            android.R.attr.drawableBottom,
                                                                            android.R.attr.drawableLeft,
                                                                            android.R.attr.drawableRight,
                                                                            android.R.attr.drawablePadding,
                                                                            android.R.attr.inputType };

    /**
     * Textview style types
     */
    private static final int  TYPEFACE_SANS                        = 0;
    /**
     * Typeface enum values, from 0 for sans to 2 for monospace. getTypefaceFromAttrs maps them to
     * the platform typefaces.
     */
    private static final int  TYPEFACE_SERIF                       = 1;
    private static final int  TYPEFACE_MONOSPACE                   = 2;

    /**
     * Ellipsization types
     */
    private static final int  ELLIPSIZE_INT_START                  = 1;
    /**
     * Ellipsize enum values 1 to 4, matched by setEllipsize. Any other value, including -1 for
     * absent, leaves the view's ellipsize unchanged.
     */
    private static final int  ELLIPSIZE_INT_MIDDLE                 = 2;
    private static final int  ELLIPSIZE_INT_END                    = 3;
    private static final int  ELLIPSIZE_INT_MARQUEE                = 4;

    /**
     * Image scaletype types
     */
    private static final int  SCALE_TYPE_MATRIX                    = 0;
    /**
     * ScaleType enum values 0 to 7, matched by setImageScaleType. Values outside that range leave
     * the scale type unchanged.
     */
    private static final int  SCALE_TYPE_FITXY                     = 1;
    private static final int  SCALE_TYPE_FIT_START                 = 2;
    private static final int  SCALE_TYPE_FIT_CENTER                = 3;
    private static final int  SCALE_TYPE_FIT_END                   = 4;
    private static final int  SCALE_TYPE_CENTER                    = 5;
    private static final int  SCALE_TYPE_CENTER_CROP               = 6;
    private static final int  SCALE_TYPE_CENTER_INSIDE             = 7;

    /**
     * Layout gravity values
     */
    private static final int  LAYOUT_GRAVITY_TOP                   = 48;
    /**
     * Numerically equal to Gravity.TOP (0x30), Gravity.BOTTOM (0x50), Gravity.LEFT and
     * Gravity.RIGHT.
     */
    private static final int  LAYOUT_GRAVITY_BOTTOM                = 80;
    private static final int  LAYOUT_GRAVITY_LEFT                  = 3;
    private static final int  LAYOUT_GRAVITY_RIGHT                 = 5;

    /**
     * Applies the generic View attributes and then the ImageView attributes from the same style
     * resource. Each obtainStyledAttributes call yields a separate TypedArray, and the stage that
     * receives it recycles it.
     */
    public static void setStyle(ImageView view, int styleResId)
    {
        // The cast selects the private View overload. Without it, overload resolution picks this
        // method again and recurses until the stack overflows.
        setStyle((View) view, styleResId);
        setStyleFromTypedArrary(view, view.getContext().obtainStyledAttributes(styleResId, STYLE_ATTRIBUTE_ARRAY_IMAGEVIEW));
    }

    /**
     * Same two stages as setStyle(ImageView, int), but the values come from an XML attribute set,
     * for example one passed to a custom view constructor.
     */
    public static void setStyleFromAttibs(ImageView view, AttributeSet attributeSet)
    {
        // The cast selects the View overload, which avoids calling this method again.
        setStyleFromAttibs((View) view, attributeSet);
        setStyleFromTypedArrary(view, view.getContext().obtainStyledAttributes(attributeSet, STYLE_ATTRIBUTE_ARRAY_IMAGEVIEW));
    }

    /**
     * Applies the View attributes and then the TextView attributes from the style, in two separate
     * TypedArrays.
     */
    public static void setStyle(TextView view, int styleResId)
    {
        // The cast is needed for the same overload reason as in the ImageView variant.
        setStyle((View) view, styleResId);
        setStyleFromTypedArrary(view, view.getContext().obtainStyledAttributes(styleResId, STYLE_ATTRIBUTE_ARRAY_TEXTVIEW));
    }

    /**
     * Attribute-set counterpart of setStyle(TextView, int).
     */
    public static void setStyleFromAttibs(TextView view, AttributeSet attributeSet)
    {
        // Without the cast, the call would resolve back to this TextView overload.
        setStyleFromAttibs((View) view, attributeSet);
        setStyleFromTypedArrary(view, view.getContext().obtainStyledAttributes(attributeSet, STYLE_ATTRIBUTE_ARRAY_TEXTVIEW));
    }

    /**
     * Runs three stages in order: View, TextView, then the EditText extras (IME options and focus
     * navigation).
     */
    public static void setStyleFromAttibs(EditText view, AttributeSet attributeSet)
    {
        // The cast selects the TextView overload, which runs the View and TextView stages. Without
        // it, EditText is the most specific match and this method would call itself forever.
        setStyleFromAttibs((TextView) view, attributeSet);

        TypedArray typedArray = view.getContext().obtainStyledAttributes(attributeSet, STYLE_ATTRIBUTE_ARRAY_EDITTEXT);
        // imeOptions is a flag int. An absent attribute returns the -1 default and is skipped, so
        // options already set on the view survive.
        int imeOption = typedArray.getInt(INDEX_EDITTEXT_IME_OPTIONS, NO_RESOURCE_FOUND);
        if (imeOption != NO_RESOURCE_FOUND)
        {
            view.setImeOptions(imeOption);
        }

        // getResourceId returns -1 when the attribute is absent. For example,
        // nextFocusLeft="@id/amount" yields that view's id, which becomes the left focus target.
        // The same variable is reused for each of the five focus directions.
        int reusouceId = typedArray.getResourceId(INDEX_EDITTEXT_FOCUS_LEFT, NO_RESOURCE_FOUND);
        if (reusouceId != NO_RESOURCE_FOUND)
        {
            view.setNextFocusLeftId(reusouceId);
        }

        reusouceId = typedArray.getResourceId(INDEX_EDITTEXT_FOCUS_RIGHT, NO_RESOURCE_FOUND);
        if (reusouceId != NO_RESOURCE_FOUND)
        {
            view.setNextFocusRightId(reusouceId);
        }

        reusouceId = typedArray.getResourceId(INDEX_EDITTEXT_FOCUS_UP, NO_RESOURCE_FOUND);
        if (reusouceId != NO_RESOURCE_FOUND)
        {
            view.setNextFocusUpId(reusouceId);
        }

        reusouceId = typedArray.getResourceId(INDEX_EDITTEXT_FOCUS_DOWN, NO_RESOURCE_FOUND);
        if (reusouceId != NO_RESOURCE_FOUND)
        {
            view.setNextFocusDownId(reusouceId);
        }

        reusouceId = typedArray.getResourceId(INDEX_EDITTEXT_FOCUS_FORWARD, NO_RESOURCE_FOUND);
        if (reusouceId != NO_RESOURCE_FOUND)
        {
            view.setNextFocusForwardId(reusouceId);
        }

        // Recycling returns the array to the resource pool, so the array must not be read after
        // this.
        typedArray.recycle();
    }

    /**
     * Generic stage driven by a style resource. Values come from the style itself rather than from
     * an XML attribute set.
     */
    private static void setStyle(View view, int styleResId)
    {
        // The TypedArray created here is owned and recycled by setStyleFromTypedArrary(View,
        // TypedArray).
        setStyleFromTypedArrary(view, view.getContext().obtainStyledAttributes(styleResId, STYLE_ATTRIBUTE_ARRAY));
    }

    /**
     * Generic stage driven by an XML attribute set.
     */
    private static void setStyleFromAttibs(View view, AttributeSet attributeSet)
    {
        // The callee recycles this TypedArray as well.
        setStyleFromTypedArrary(view, view.getContext().obtainStyledAttributes(attributeSet, STYLE_ATTRIBUTE_ARRAY));
    }

    /**
     * Applies ImageView attributes that are present and recycles the array it was given, so the
     * caller must not reuse that array.
     */
    private static void setStyleFromTypedArrary(ImageView view, TypedArray typedArray)
    {
        // getDrawable returns null when src is absent, so the current image is kept.
        Drawable src = typedArray.getDrawable(INDEX_IMAGEVIEW_SRC);
        if (src != null)
        {
            view.setImageDrawable(src);
        }

        // scaleType is stored as its enum int; -1 means absent.
        int scaleType = typedArray.getInt(INDEX_IMAGEVIEW_SCALE_TYPE, NO_RESOURCE_FOUND);
        if (scaleType != NO_RESOURCE_FOUND)
        {
            setImageScaleType(view, scaleType);
        }

        // getBoolean cannot tell an absent attribute from an explicit false. Checking hasValue
        // first keeps an existing adjustViewBounds=true when the attribute is absent.
        if (typedArray.hasValue(INDEX_IMAGEVIEW_ADJUST_VIEW_BOUNDS))
        {
            view.setAdjustViewBounds(typedArray.getBoolean(INDEX_IMAGEVIEW_ADJUST_VIEW_BOUNDS, false));
        }

        typedArray.recycle();
    }

    /**
     * Applies TextView attributes that are present and recycles the array at the end. Each
     * attribute is read just before it is applied.
     */
    private static void setStyleFromTypedArrary(TextView view, TypedArray typedArray)
    {

        // The default of 0 equals TYPE_NULL, so an explicit inputType of none cannot be told apart
        // from an absent one and is not applied.
        int inputType = typedArray.getInt(INDEX_TEXTVIEW_INPUT_TYPE, 0);

        if (inputType != 0)
        {
            view.setInputType(inputType);
        }

        // getDimensionPixelSize returns pixels, so the value is divided by density and applied as
        // dp. Example: 24 px at density 2.0 becomes 12 dp.
        float textSize = typedArray.getDimensionPixelSize(INDEX_TEXTVIEW_TEXT_SIZE, NO_RESOURCE_FOUND);
        if (textSize != NO_RESOURCE_FOUND)
        {
            textSize = textSize / view.getResources().getDisplayMetrics().density;
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }

        String typeface = typedArray.getString(INDEX_TEXTVIEW_TYPEFACE);

        // textStyle holds flags: 0 normal, 1 bold, 2 italic, 3 bold|italic.
        int textStyle = typedArray.getInt(INDEX_TEXTVIEW_TEXT_STYLE, NO_RESOURCE_FOUND);
        if (textStyle != NO_RESOURCE_FOUND)
        {
            setTextStyle(view, textStyle);
        }

        // Returns null when absent. Both a plain colour and a colour selector resource come back
        // as a ColorStateList.
        ColorStateList textColour = typedArray.getColorStateList(INDEX_TEXTVIEW_TEXT_COLOUR);
        if (textColour != null)
        {
            view.setTextColor(textColour);
        }

        // No presence check is needed here, because setEllipsize ignores -1 and any unmatched
        // value.
        int ellipsizeMode = typedArray.getInt(INDEX_TEXTVIEW_ELLIPSIZE, NO_RESOURCE_FOUND);
        setEllipsize(view, ellipsizeMode);

        // gravity is a Gravity flag int and is passed through unchanged, for example center as 17.
        int gravity = typedArray.getInt(INDEX_TEXTVIEW_GRAVITY, NO_RESOURCE_FOUND);
        if (gravity != NO_RESOURCE_FOUND)
        {
            view.setGravity(gravity);
        }

        // TextUtils.isEmpty is true for both null and "". An absent or empty text attribute
        // therefore never clears text already on the view.
        CharSequence text = typedArray.getText(INDEX_TEXTVIEW_TEXT);
        if (!TextUtils.isEmpty(text))
        {
            view.setText(text);
        }

        // Each getDrawable returns null for an absent side.
        Drawable drawableTop = typedArray.getDrawable(INDEX_TEXTVIEW_DRAWABLE_TOP);
        Drawable drawableBottom = typedArray.getDrawable(INDEX_TEXTVIEW_DRAWABLE_BOTTOM);
        Drawable drawableLeft = typedArray.getDrawable(INDEX_TEXTVIEW_DRAWABLE_LEFT);
        Drawable drawableRight = typedArray.getDrawable(INDEX_TEXTVIEW_DRAWABLE_RIGHT);
        // All four sides are set in one call (left, top, right, bottom), so a side absent from the
        // style removes any drawable already on that side. With intrinsic bounds, each drawable is
        // sized to its own width and height.
        view.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);

        // getDimension returns float pixels, and the cast truncates toward zero, so 10.7 px
        // becomes 10. An absent attribute yields -1.0, which becomes -1.
        int drawablePadding = (int) typedArray.getDimension(INDEX_TEXTVIEW_DRAWABLE_PADDING, NO_RESOURCE_FOUND);
        if (drawablePadding != NO_RESOURCE_FOUND)
        {
            view.setCompoundDrawablePadding(drawablePadding);
        }

        typedArray.recycle();
    }

    /**
     * Sets the textstyles of the TextView argument
     *
     * @param view           the textview to alter style of
     * @param textStyleIndex the text style
     */
    private static void setTextStyle(TextView view, int textStyleIndex)
    {
        // Values 0, 1, 2 and 3 select normal, bold, italic and bold|italic. Any other value
        // selects normal. The current typeface family is kept.
        switch (textStyleIndex)
        {
            case Typeface.NORMAL:
                view.setTypeface(view.getTypeface(), Typeface.NORMAL);
                break;
            case Typeface.BOLD:
                view.setTypeface(view.getTypeface(), Typeface.BOLD);
                break;
            case Typeface.ITALIC:
                view.setTypeface(view.getTypeface(), Typeface.ITALIC);
                break;
            case Typeface.BOLD_ITALIC:
                view.setTypeface(view.getTypeface(), Typeface.BOLD_ITALIC);
                break;
            default:
                view.setTypeface(view.getTypeface(), Typeface.NORMAL);
                break;
        }
    }

    /**
     * Maps the typeface enum 0, 1 or 2 to SANS_SERIF, SERIF or MONOSPACE. Any other value,
     * including -1, returns MONOSPACE.
     */
    private static Typeface getTypefaceFromAttrs(int typefaceIndex)
    {
        switch (typefaceIndex)
        {
            case TYPEFACE_SANS:
                return Typeface.SANS_SERIF;
            case TYPEFACE_SERIF:
                return Typeface.SERIF;
            case TYPEFACE_MONOSPACE:
                return Typeface.MONOSPACE;
            default:
                return Typeface.MONOSPACE;
        }
    }

    /**
     * Order of work: background, alpha, visibility, layout size, relative rules, layout gravity,
     * recycle, then padding and margins. All reads must happen before recycle. Padding and margins
     * can come after it because their values are already held in local ints.
     */
    private static void setStyleFromTypedArrary(View view, TypedArray typedArray)
    {
        // A null drawable means no background attribute, which keeps the view's current
        // background.
        if(typedArray.getDrawable(INDEX_VIEW_BACKGROUND) != null)
        {
            view.setBackground(typedArray.getDrawable(INDEX_VIEW_BACKGROUND));
        }

        // The default is 1.0, so a style without alpha resets the view to fully opaque.
        view.setAlpha(typedArray.getFloat(INDEX_VIEW_ALPHA, 1.0f));

        // Each padding and margin is read as whole pixels, with -1 meaning absent. setViewPadding
        // and setViewMargin resolve the absent sides.
        int defaultPadding = typedArray.getDimensionPixelSize(INDEX_VIEW_PADDING, NO_RESOURCE_FOUND);
        int leftPadding = typedArray.getDimensionPixelSize(INDEX_VIEW_PADDING_LEFT, NO_RESOURCE_FOUND);
        int rightPadding = typedArray.getDimensionPixelSize(INDEX_VIEW_PADDING_RIGHT, NO_RESOURCE_FOUND);
        int topPadding = typedArray.getDimensionPixelSize(INDEX_VIEW_PADDING_TOP, NO_RESOURCE_FOUND);
        int bottomPadding = typedArray.getDimensionPixelSize(INDEX_VIEW_PADDING_BOTTOM, NO_RESOURCE_FOUND);

        int defaultMargin = typedArray.getDimensionPixelSize(INDEX_VIEW_MARGIN, NO_RESOURCE_FOUND);
        int leftMargin = typedArray.getDimensionPixelSize(INDEX_VIEW_MARGIN_LEFT, NO_RESOURCE_FOUND);
        int rightMargin = typedArray.getDimensionPixelSize(INDEX_VIEW_MARGIN_RIGHT, NO_RESOURCE_FOUND);
        int topMargin = typedArray.getDimensionPixelSize(INDEX_VIEW_MARGIN_TOP, NO_RESOURCE_FOUND);
        int bottomMargin = typedArray.getDimensionPixelSize(INDEX_VIEW_MARGIN_BOTTOM, NO_RESOURCE_FOUND);

        // The visibility enum is 0, 1 or 2 and indexes VISIBILITY_FLAGS. An absent attribute gives
        // -1, which setViewVisibility skips.
        int visibilityStyleIndex = typedArray.getInteger(INDEX_VIEW_VISIBILITY, NO_RESOURCE_FOUND);
        setViewVisibility(view, visibilityStyleIndex);

        int layoutWidth;
        int layoutHeight;
        // layout_width and layout_height may hold an enum value such as match_parent (-1) or
        // wrap_content (-2) instead of a dimension. getDimensionPixelSize throws
        // UnsupportedOperationException for those, so both sizes are then re-read with
        // getLayoutDimension, which accepts either form.
        try
        {
            layoutWidth = typedArray.getDimensionPixelSize(INDEX_VIEW_LAYOUT_WIDTH, NOT_SET);
            layoutHeight = typedArray.getDimensionPixelSize(INDEX_VIEW_LAYOUT_HEIGHT, NOT_SET);
        }
        catch (UnsupportedOperationException e)
        {
            layoutWidth = typedArray.getLayoutDimension(INDEX_VIEW_LAYOUT_WIDTH, NOT_SET);
            layoutHeight = typedArray.getLayoutDimension(INDEX_VIEW_LAYOUT_HEIGHT, NOT_SET);
        }

        // Layout params exist once the view has been inflated into a parent or given params in
        // code.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(layoutParams != null)
        {
            // NOT_SET keeps the current size. For example, a style that sets only
            // layout_width="match_parent" gives width -1 and leaves the height untouched.
            layoutParams.width = layoutWidth == NOT_SET ? layoutParams.width : layoutWidth;
            layoutParams.height = layoutHeight == NOT_SET ? layoutParams.height : layoutHeight;

            // Alignment attributes only take effect under a RelativeLayout parent.
            if(layoutParams instanceof RelativeLayout.LayoutParams)
            {
                setRelativeLayoutParams(typedArray, (RelativeLayout.LayoutParams) layoutParams);
            }

            // layout_gravity is read with the NOT_SET default and applied only to LinearLayout
            // params. Params of other types are left as they are.
            int gravity = typedArray.getInt(INDEX_VIEW_LAYOUT_GRAVITY, NOT_SET);
            if(gravity != NOT_SET && layoutParams instanceof LinearLayout.LayoutParams)
            {
                setLayoutGravity(gravity, (LinearLayout.LayoutParams) layoutParams);
            }
        }
        else if(layoutHeight != NOT_SET && layoutWidth != NOT_SET)
        {
            view.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth, layoutHeight));
        }

        // Relative rules and layout gravity were read above, so this is the last use of the array.
        typedArray.recycle();

        /**
         * We do this here instead to allow for configurations in styles to only set padding or margin the same for left top right bottom
         * ie. if no left padding passed use the value of the general default padding
         * if default padding not present as well use the padding applied already in xml
         */
        setViewPadding(defaultPadding, leftPadding, rightPadding, topPadding, bottomPadding, view);
        // The margin values are captured in final locals and applied later, at layout time.
        setViewMargin(defaultMargin, leftMargin, rightMargin, topMargin, bottomMargin, view);
    }

    /**
     * Stores the raw attribute int as LinearLayout gravity, for example 17 for center.
     */
    private static void setLayoutGravity(int gravity, LinearLayout.LayoutParams linearLayoutParams)
    {
        linearLayoutParams.gravity = gravity;
    }

    /**
     * Adds a RelativeLayout rule for each alignment attribute that is present and true; existing
     * rules are not removed. addRule without an anchor marks the rule as set.
     */
    private static void setRelativeLayoutParams(TypedArray typedArray, RelativeLayout.LayoutParams relativeLayoutParams)
    {
        // On API 17 and above, left and right are mapped to start and end. In a right-to-left
        // layout, alignParentLeft therefore aligns to the right edge.
        if (HAS_SDK_17)
        {
            // hasValue is checked first so that an absent attribute never adds a rule.
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_LEFT) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_LEFT, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_TOP) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_TOP, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_RIGHT) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_RIGHT, false))
            {
                // alignParentRight adds ALIGN_PARENT_END here, which is the same rule that
                // alignParentEnd adds further down.
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_BOTTOM) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_BOTTOM, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_CENTER_IN_PARENT) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_CENTER_IN_PARENT, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_CENTER_HORIZONTAL) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_CENTER_HORIZONTAL, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_CENTER_VERTICAL) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_CENTER_VERTICAL, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_START) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_START, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_END) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_END, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
        }
        else
        {
            // Below API 17, the start and end constants are not used, so every horizontal rule
            // falls back to ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT.
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_LEFT) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_LEFT, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_TOP) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_TOP, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_RIGHT) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_RIGHT, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_BOTTOM) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_BOTTOM, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_CENTER_IN_PARENT) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_CENTER_IN_PARENT, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_CENTER_HORIZONTAL) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_CENTER_HORIZONTAL, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_CENTER_VERTICAL) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_CENTER_VERTICAL, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            // alignParentStart becomes left and alignParentEnd becomes right, which matches
            // left-to-right layout only.
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_START) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_START, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
            if(typedArray.hasValue(INDEX_VIEW_LAYOUT_ALIGN_PARENT_END) && typedArray.getBoolean(INDEX_VIEW_LAYOUT_ALIGN_PARENT_END, false))
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
    }

    /**
     * Sets the view padding to either the general default, a specific side or the padding from xml on the view itself
     *
     * @param defaultPadding the padding value to be set for all sides if a specific side is not passed
     * @param leftPadding    the left padding
     * @param rightPadding   the right padding
     * @param topPadding     the top padding
     * @param bottomPadding  the bottom padding
     * @param view           the view to apply the padding to
     */
    private static void setViewPadding(int defaultPadding, int leftPadding, int rightPadding, int topPadding, int bottomPadding, View view)
    {
        // An absent general padding is treated as 0 from here on, so an explicit padding of 0
        // behaves the same as an absent one.
        defaultPadding = defaultPadding == NO_RESOURCE_FOUND ? 0 : defaultPadding;
        // A side given in the style is used as is. If it is absent, the view's own padding is kept
        // when it is positive and there is no general padding; otherwise the general padding is
        // used. Examples with left absent: padding 8 and view left 4 gives 8; no padding and view
        // left 4 gives 4; no padding and view left 0 gives 0.
        leftPadding = leftPadding == NO_RESOURCE_FOUND ? view.getPaddingLeft() > 0 && defaultPadding == 0 ? view.getPaddingLeft() : defaultPadding : leftPadding;
        rightPadding = rightPadding == NO_RESOURCE_FOUND ? view.getPaddingRight() > 0 && defaultPadding == 0 ? view.getPaddingRight() : defaultPadding : rightPadding;
        topPadding = topPadding == NO_RESOURCE_FOUND ? view.getPaddingTop() > 0 && defaultPadding == 0 ? view.getPaddingTop() : defaultPadding : topPadding;
        bottomPadding = bottomPadding == NO_RESOURCE_FOUND ? view.getPaddingBottom() > 0 && defaultPadding == 0 ? view.getPaddingBottom() : defaultPadding : bottomPadding;

        // setPadding takes left, top, right, bottom, which differs from this method's parameter
        // order.
        view.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }


    /**
     * Sets the view margin to either the general default, a specific side or 0 if no other value given
     *
     * @param defaultMargin the margin value to be set for all sides if a specific side is not passed
     * @param leftMargin    the left margin
     * @param rightMargin   the right margin
     * @param topMargin     the top margin
     * @param bottomMargin  the bottom margin
     * @param view          the view to apply the margins to
     */
    private static void setViewMargin(final int defaultMargin, final int leftMargin, final int rightMargin, final int topMargin, final int bottomMargin, final View view)
    {
        // Unlike padding, margins never fall back on the view's existing values. Any side without
        // a value gets the general margin or 0. For example, marginTop 12 alone gives left 0, top
        // 12, right 0, bottom 0. This runs for every styled view, so margins set earlier are
        // overwritten.
        final int finalDefaultMargin = defaultMargin == NO_RESOURCE_FOUND ? 0 : defaultMargin;

        final int finalMarginLeft = leftMargin == NO_RESOURCE_FOUND ? finalDefaultMargin : leftMargin;
        final int finalMarginTop = topMargin == NO_RESOURCE_FOUND ? finalDefaultMargin : topMargin;
        final int finalMarginRight = rightMargin == NO_RESOURCE_FOUND ? finalDefaultMargin : rightMargin;
        final int finalMarginBottom = bottomMargin == NO_RESOURCE_FOUND ? finalDefaultMargin : bottomMargin;

        // Margins wait for the next global layout, because params may be missing or replaced when
        // the view is added to a parent. The listener only reads the final locals captured above.
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself before changing params, so it runs once. Otherwise
                // the layout that setLayoutParams triggers would fire it again. The older
                // removeGlobalOnLayoutListener name is the one available below API 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                else
                {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null)
                {
                    // Only MarginLayoutParams can hold margins. Any other params type just logs
                    // and keeps its values.
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams)
                    {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                        marginLayoutParams.setMargins(finalMarginLeft, finalMarginTop, finalMarginRight, finalMarginBottom);
                        // Setting the params back makes the view request a new layout, so the
                        // margins take effect.
                        view.setLayoutParams(marginLayoutParams);
                    }
                    else
                    {
                        Log.d(ViewStyler.class.getSimpleName(), "The layout params for this views parent. does not support margins");
                    }
                }
                else
                {
                    Log.d(ViewStyler.class.getSimpleName(), "View has not yet had layoutparams set. Unable to assign layout margins");
                }
            }
        });
    }

    private static void setViewVisibility(View view, int visibilityStyle)
    {
        // -1 means the attribute was absent. Values 0 to 2 map to VISIBLE, INVISIBLE and GONE
        // through VISIBILITY_FLAGS.
        if (visibilityStyle != -1)
        {
            view.setVisibility(VISIBILITY_FLAGS[visibilityStyle]);
        }
    }

    private static void setEllipsize(TextView view, int ellipsizeMode)
    {
        // With no default case, unmatched values such as -1 or 0 leave the view's ellipsize as it
        // was.
        switch (ellipsizeMode)
        {
            case ELLIPSIZE_INT_START:
                view.setEllipsize(TextUtils.TruncateAt.START);
                break;
            case ELLIPSIZE_INT_MIDDLE:
                view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case ELLIPSIZE_INT_END:
                view.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case ELLIPSIZE_INT_MARQUEE:
                view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                break;
        }
    }

    private static void setImageScaleType(ImageView imageView, int scaleTypeInt)
    {
        // The caller has already filtered out -1. Values 0 to 7 map in the order of the
        // SCALE_TYPE_ constants; any other value changes nothing.
        switch (scaleTypeInt)
        {
            case SCALE_TYPE_MATRIX:
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                break;
            case SCALE_TYPE_FITXY:
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case SCALE_TYPE_FIT_START:
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case SCALE_TYPE_FIT_CENTER:
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case SCALE_TYPE_FIT_END:
                imageView.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case SCALE_TYPE_CENTER:
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case SCALE_TYPE_CENTER_CROP:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case SCALE_TYPE_CENTER_INSIDE:
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
        }
    }
}
