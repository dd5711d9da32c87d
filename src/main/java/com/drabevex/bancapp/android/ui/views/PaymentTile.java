package com.drabevex.bancapp.android.ui.views;

import android.graphics.drawable.Drawable;

/**
 * A payment tile with an id, image and text
 */
public class PaymentTile {
	private String myText;
	private int myId;
	private Drawable myImage;
	/**
	 * Tiles start enabled and not colour-inverted.
	 */
	private boolean myEnabled=true;
	private boolean myIsTileColourInverted;
	
	/**
	 * Construct a new Payment item
	 * @param id The id of the item
	 * @param image The image to associate with the item
	 * @param text The text to associate with the item
	 */
	public PaymentTile(int id, Drawable image, String text){
		// Id, image and text are fixed after construction. Only the two flags can change.
		this.myImage=image;
		this.myText=text;
		this.myId=id;
	}
	
	public Drawable getImage() {
		return myImage;
	}
	
	public String getText() {
		return myText;
	}
	
	public int getId() {
		return myId;
	}
	
	public boolean isEnabled() {
		return myEnabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.myEnabled=enabled;
	}

	public boolean isTileColourInverted() {
		return myIsTileColourInverted;
	}

	public void setTileColourInverted(boolean isTileColourInverted) {
		this.myIsTileColourInverted = isTileColourInverted;
	}
}
