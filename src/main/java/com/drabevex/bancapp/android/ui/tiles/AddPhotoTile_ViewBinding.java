/*
 * Binds AddPhotoTile's image view by id from the inflated view, throwing if the view is absent,
 * and clears it again on unbind before the base binding unbinds.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class AddPhotoTile_ViewBinding extends FeatureBaseTile_ViewBinding {
    private AddPhotoTile target;

    public AddPhotoTile_ViewBinding(AddPhotoTile target, View source) {
        super(target, source);

        this.target = target;

        target.myImageView = Utils.findRequiredViewAsType(source, R.id.addPhoto_imageImage, "field 'myImageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        AddPhotoTile target = this.target;
        // A second unbind fails fast, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myImageView = null;

        super.unbind();
    }
}
