/*
 * Binds the optional second text line of a LocaitorTile on top of the base tile bindings, leaving
 * it null when the layout lacks that id. unbind nulls it before the base unbind and throws
 * IllegalStateException if called again.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drabevex.bancapp.android.R;

public class LocaitorTile_ViewBinding extends FeatureBaseTile_ViewBinding {
  private LocaitorTile target;

  public LocaitorTile_ViewBinding(LocaitorTile target, View source) {
    super(target, source);

    this.target = target;

    target.myLblLine2 = Utils.findOptionalViewAsType(source, R.id.tile_text_line2, "field 'myLblLine2'", TextView.class);
  }

  @Override
  public void unbind() {
    LocaitorTile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myLblLine2 = null;

    super.unbind();
  }
}
