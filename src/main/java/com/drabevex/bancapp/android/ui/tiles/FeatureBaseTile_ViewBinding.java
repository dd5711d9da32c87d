/*
 * Fills a FeatureBaseTile's icon and label fields from a source view tree and clears them again on
 * unbind. Unbind may run only once: the first call nulls the target, so a second call throws
 * IllegalStateException.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class FeatureBaseTile_ViewBinding implements Unbinder {
  private FeatureBaseTile target;

  public FeatureBaseTile_ViewBinding(FeatureBaseTile target, View source) {
    this.target = target;

    // Optional lookups leave a field null when the layout has no such id, which is why most of the
    // tile's view setters check for null.
    target.myImgTileIcon = Utils.findOptionalViewAsType(source, R.id.tile_icon, "field 'myImgTileIcon'", ImageView.class);
    target.myLblTileText = Utils.findOptionalViewAsType(source, R.id.tile_text, "field 'myLblTileText'", TextView.class);
  }

  @Override
  public void unbind() {
    FeatureBaseTile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myImgTileIcon = null;
    target.myLblTileText = null;
  }
}
