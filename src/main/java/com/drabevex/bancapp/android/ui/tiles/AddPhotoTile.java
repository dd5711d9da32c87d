/*
 * Tile fragment that lets the user pick a photo and shows it in the tile's image view. It creates
 * a PhotoAdder in onCreate, gives it the bound image view and its measured size once layout has
 * run, and passes activity and permission results on to it. PhotoAdder then calls onImageLoaded or
 * onImageReset to hide or restore the tile's own text and icon.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.utils.PhotoAdder;

/**
 * AddPhotoTile is to upload a photo.  The tile's text and icon are hidden once a photo is
 * loaded and shown again when the photo is reset.
 *
 */

public class AddPhotoTile extends FeatureBaseTile implements PhotoAdder.ImageLoadListener {
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * File name given to PhotoAdder for the picked image.
     */
    private static final String IMAGE_FILE_NAME = "addPhotoPicture.png";

    private static final int ASPECT_RATIO_WIDTH = 1;
    private static final int ASPECT_RATIO_HEIGHT = 1;

    private PhotoAdder myPhotoAdder;
    private Unbinder unbinder;

    @BindView(R.id.addPhoto_imageImage)
    ImageView myImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasSingleClickAnimation(false);

        // The tile starts inactive. PhotoAdder is created here rather than in onCreateView, so it
        // survives view re-creation and is released only in onDestroy.
        setActive(false);

        myPhotoAdder = new PhotoAdder(IMAGE_FILE_NAME, getActivity());
        myPhotoAdder.setImageLoadedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        unbinder = ButterKnife.bind(this, view);

        // Posting defers init until the view has been laid out, so getWidth and getHeight return
        // real sizes instead of zero.
        myImageView.post(new Runnable() {
            @Override
            public void run() {
                myPhotoAdder.init(AddPhotoTile.this, myImageView, myImageView.getWidth(), myImageView.getHeight());
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone while the fragment may live on, so the binding is cleared here;
        // myImageView must not be used after this point.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myPhotoAdder.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the picker that PhotoAdder started arrive at this fragment, so they are
        // passed straight back to it.
        myPhotoAdder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageLoaded() {
        setTextVisibility(View.GONE);
        setImageVisibility(View.GONE);
    }

    @Override
    public boolean onImageReset() {
        setTextVisibility(View.VISIBLE);
        setImageVisibility(View.VISIBLE);
        return true;
    }

    @Override
    protected CharSequence getContentDescription() {
        return getString(R.string.accessibility_tile_add_photo);
    }

    @Override
    public void onTileClick() {
        myPhotoAdder.showAddPhotoDialog();
        ((BancappApplication)getActivity().getApplication()).logFirebaseScreen(getActivity(), "AddAPhoto");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        myPhotoAdder.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The overlay is hidden whatever the permission outcome.
        showUpdateOverlay(false);
    }
}
