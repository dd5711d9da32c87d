package com.drabevex.bancapp.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevex.bancapp.android.R;

/**
 * Component in `View` `Form` which represent bolded title, some text below title 
 * and arrow at right
 */
public class ItemTitleDesc extends RelativeLayout {
	/**
	 * Resource id 0 means "no drawable", and setRightDrawable(int) then hides the arrow.
	 */
	private static final int NO_DRAWABLE = 0;
	@BindView(R.id.itemTitleDesc_lblTitle)
	TextView myLblTitle;
	@BindView(R.id.itemTitleDesc_lblDesc)
	TextView myLblDesc;
	@BindView(R.id.itemTitleDesc_imgArrow)
	ImageView myImgArrow;
	
	/**
	 * Pixels, since LayoutParams.setMargins takes pixels. setDescInLine(false) reads it, so call
	 * setTitleLeftMargin first for a new value to apply to the desc.
	 */
	private int leftMarginOfTitle=8;
	
	/**
	 * Without attributes the arrow is hidden, the title is empty and the desc is gone.
	 */
	public ItemTitleDesc(Context context) {
		super(context);
		init(context, null);
	}
	
	/**
	 * For android to be able to inflate it
	 */
	public ItemTitleDesc(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context, attrs);
	}
	
	/**
	 * For android to be able to inflate it
	 */
	public ItemTitleDesc(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public void setTitle(String title){
		myLblTitle.setText(title);
	}
	
	/**
	 * A null or empty desc hides the label, so the two trailing spaces are never seen then.
	 */
	public void setDesc(String desc){
		myLblDesc.setText(desc + "  ");
		myLblDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
	}
	
	public void setDescColor(int color){
		myLblDesc.setTextColor(color);
	}
	
	public void setDescGravity(int gravity){
		myLblDesc.setGravity(gravity);
	}
	
	/**
	 * Replaces all title layout params. The right margin is half the left, so 8 gives 8 left and 4
	 * right.
	 */
	public void setTitleLeftMargin(int leftMargin) {
		LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(leftMargin, 0, leftMargin/2, 0);
		myLblTitle.setLayoutParams(lp);
		
		this.leftMarginOfTitle=leftMargin;
	}
	
	public void setRightDrawable(int resId){
		myImgArrow.setImageResource(resId);
		myImgArrow.setVisibility(resId == NO_DRAWABLE ? GONE : VISIBLE);
	}
	
	public void setRightDrawable(Drawable drawable){
		myImgArrow.setImageDrawable(drawable);
		myImgArrow.setVisibility(drawable == null ? GONE : VISIBLE);
	}
	
	public void setError(String message){
		myLblDesc.setError(message);
	}
	
	/**
	 * Moves desc right next to title or below it
	 * 
	 * @param isInLine If true places desc right after title, 
	 * 			else places it below the title
	 */
	public void setDescInLine(boolean isInLine){
		// Width 0 lets the RelativeLayout rules stretch the label between its left anchor and the
		// arrow. New params replace every earlier rule on the label.
		LayoutParams lp=new LayoutParams(0, LayoutParams.WRAP_CONTENT);
	    //set alignment with title label
		if (isInLine){
			lp.addRule(RIGHT_OF, R.id.itemTitleDesc_lblTitle);
		}
		else{
			lp.addRule(BELOW, R.id.itemTitleDesc_lblTitle);
			lp.setMargins(leftMarginOfTitle, 0, 0, 0);
			lp.addRule(ALIGN_PARENT_LEFT);
		}
		
	    lp.addRule(LEFT_OF, R.id.itemTitleDesc_imgArrow);
	    
	    myLblDesc.setLayoutParams(lp);
	}
	
	/**
	 * Inflating into this view must come before binding, because the bound views only exist after
	 * inflation.
	 */
	private void init(Context context, AttributeSet attrs){
		View view=View.inflate(context, R.layout.item_title_desc, this);
		
		ButterKnife.bind(this, view);
		
		// With null attrs every lookup returns its default value.
		TypedArray array=view.getContext().obtainStyledAttributes(attrs, R.styleable.ItemTitleDesc);
		
		//styleable indices: 0 = desc, 1 = title, 2 = arrow icon
		int drawableRes=array.getResourceId(2, 0);
		if (drawableRes == 0)
			myImgArrow.setVisibility(GONE);
		else
			myImgArrow.setImageResource(drawableRes);
		
		String title=array.getString(1);
		myLblTitle.setText(title);
		
		String desc=array.getString(0);
		setDesc(desc);

		
		// Recycled only after all reads, because the array cannot be used afterwards.
		array.recycle();
	}
}
