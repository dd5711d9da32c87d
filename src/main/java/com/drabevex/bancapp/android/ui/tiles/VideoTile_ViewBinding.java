/*
 * Finds the video tile's thumbnail view and play icon by id in the inflated layout and assigns
 * them to VideoTile's fields, after the base binding has set the inherited ones. unbind nulls
 * those fields and then clears the base bindings.
 */
package com.drabevex.bancapp.android.ui.tiles;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.drabevex.bancapp.android.R;

public class VideoTile_ViewBinding extends FeatureBaseTile_ViewBinding {
  private VideoTile target;

  @UiThread
  public VideoTile_ViewBinding(VideoTile target, View source) {
    super(target, source);

    this.target = target;

    target.myImgYoutubeIcon = Utils.findRequiredViewAsType(source, R.id.tile_icon, "field 'myImgYoutubeIcon'", YouTubeThumbnailView.class);
    target.myPlayIconImage = Utils.findRequiredViewAsType(source, R.id.tile_play_icon, "field 'myPlayIconImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoTile target = this.target;
    // unbind may run only once; the first call nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myImgYoutubeIcon = null;
    target.myPlayIconImage = null;

    super.unbind();
  }
}
