package com.drabevex.bancapp.android.bat.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The data adapter for a grid of image chunks.
 */

public class ImageAdapter extends BaseAdapter
{
	/**
	 * The context of the activity associated with this adapter.
	 */
	private Context mContext;

	/**
	 * A list containing all the smaller images to fill the grid view.
	 */
	private ArrayList<Bitmap> imageChunks;

	/**
	 * The width of each image chunk.
	 */
	private int imageWidth;

	/**
	 * The height of each image chunk.
	 */
	private int imageHeight;

	/**
	 * Constructor to instantiate the adapter. The chunk size is taken from the first chunk.
	 *
	 * @param inContext The context the image views are created in.
	 * @param inImageChunks The list containing all the individual chunk bitmaps.
	 */
	public ImageAdapter(Context inContext, ArrayList<Bitmap> inImageChunks)
	{
		this.mContext 	  = inContext;
		this.imageChunks  = inImageChunks;
		// The list must hold at least one bitmap, because get(0) throws on an empty list. Every
		// cell takes the first chunk's size.
		this.imageWidth   = inImageChunks.get(0).getWidth();
		this.imageHeight  = inImageChunks.get(0).getHeight();
	}

	@Override public int getCount(){ return imageChunks.size(); }

	@Override public Object getItem(int inPosition){ return imageChunks.get(inPosition); }

	/**
	 * The position doubles as the id, so ids are not stable if the list changes.
	 */
	@Override public long getItemId(int inPosition){ return inPosition; }

	@Override
	public View getView(int inPosition, View inConvertView, ViewGroup inParent)
	{
		ImageView imageView;
		// A recycled view already has the cell size and zero padding, so only its bitmap needs
		// replacing.
		if(inConvertView == null)
		{
			imageView = new ImageView(this.mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
			imageView.setPadding(0, 0, 0, 0);
		}
		else
			imageView = (ImageView) inConvertView;

		//Show the chunk at this position.
		imageView.setImageBitmap(imageChunks.get(inPosition));
		return imageView;
	}
}
