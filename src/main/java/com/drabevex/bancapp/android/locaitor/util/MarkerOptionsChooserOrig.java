package com.drabevex.bancapp.android.locaitor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drabevex.bancapp.android.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Chooses the icon for a map marker or cluster.
 * <p>
 * Clusters are drawn from a local resource with their size printed on them. Single markers use a pin
 * image cached in internal storage, which is downloaded in the background when it isn't cached yet.
 */
public class MarkerOptionsChooserOrig {

  private static final int IO_BUFFER_SIZE = 8192;
  /**
   * Held weakly so this chooser and its background downloads do not keep the context alive. Every
   * use checks for null and does nothing once the context has been collected.
   */
  private final WeakReference<Context> contextRef;
  private final Paint clusterPaintSmall;
  private final Paint clusterPaintMedium;
  private final Paint clusterPaintLarge;
  /**
   * Holds the pin file names that have a download in flight, so repeated choose calls for the same
   * pin start only one task. Only the presence of a key matters, not its value.
   */
  private HashMap<String, Integer> tasks;

  public MarkerOptionsChooserOrig(Context context) {
    contextRef = new WeakReference<Context>(context);

    tasks = new HashMap<String, Integer>();

    Resources resources = context.getResources();

    clusterPaintMedium = new Paint();
    clusterPaintMedium.setColor(Color.WHITE);
    clusterPaintMedium.setAlpha(255);
    clusterPaintMedium.setTextAlign(Paint.Align.CENTER);
    clusterPaintMedium.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
    clusterPaintMedium.setTextSize(resources.getDimension(R.dimen.cluster_text_size_medium));

    // Copies the medium paint's colour, alignment and typeface, so the three paints differ only in
    // text size.
    clusterPaintSmall = new Paint(clusterPaintMedium);
    clusterPaintSmall.setTextSize(resources.getDimension(R.dimen.cluster_text_size_small));

    clusterPaintLarge = new Paint(clusterPaintMedium);
    clusterPaintLarge.setTextSize(resources.getDimension(R.dimen.cluster_text_size_large));
  }

  /**
   * Returns the text after the last "/", e.g. "a/b/atm.png" gives "atm.png". Returns "" for null,
   * an empty string, or a string whose only "/" is at index 0.
   */
  private String getPinFileName(final String pin) {
    String pinName = "";

    if (pin != null && pin.length() > 0 && pin.lastIndexOf("/") > 0) {
      try {
        pinName = pin.substring(pin.lastIndexOf("/") + 1);
      } catch (IndexOutOfBoundsException e) {
        e.printStackTrace();
      }
    }

    return pinName;
  }

  /**
   * Determines which bitmap to load either synchronously or asynchronously.
   * <p>
   * The bitmap will be loaded synchronously if it already exists in the cache
   * (assuming the download task has finished), otherwise an asynchronous task will be used. Since bitmaps are cached
   * by the file name taken from their URL, this method also determines whether or not an asynchronous task needs to be used.
   *
   * @param options Marker options to which a Bitmap Descriptor will be associated.
   * @param dataPoint Cluster point data containing the marker URL and size.
   */
  public void choose(MarkerOptions options, ClusterPoint dataPoint) {
    Context context = contextRef.get();

    if (context != null) {
      Resources resources = context.getResources();
      // A size above 1 means the point stands for several markers, so their count is drawn on the
      // icon.
      final boolean isCluster = dataPoint.size > 1;
      final int default_marker_drawable_id =
          isCluster ? R.drawable.ic_marker_cluster : R.drawable.ic_marker;

      BitmapDescriptor icon = null;

      if (isCluster) {

        // A cluster is always drawn using local resources.
        icon = BitmapDescriptorFactory.fromBitmap(
            getClusterBitmap(resources, default_marker_drawable_id, dataPoint.size));
      } else {
        // A marker uses its pin image if it is already cached locally; otherwise the image
        // is downloaded in the background and the default marker is shown meanwhile.

        if (dataPoint.pin != null && dataPoint.pin.length() > 0) {

          // The cached file is named after the last path segment of the pin URL.
          final String pinName = getPinFileName(dataPoint.pin);
          // A file appears under the final name only after a finished download is renamed, so a
          // partly written file is never picked up here.
          final boolean fileExists = context.getFileStreamPath(pinName).exists();

          if (fileExists) {
            icon = BitmapDescriptorFactory.fromFile(pinName);
          } else {
            // While a download for this name is pending, the default marker is shown and no second
            // task is started.
            if (!tasks.containsKey(pinName)) {


              // An async task will be created to retrieve the bitmap, and saved to a file
              // which represents the permanent file name of the bitmap.
              new DownloadFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                  dataPoint.pin, pinName);
              tasks.put(pinName, 1);
            }
          }
        }

        // If no local resource and no file, default marker is used.
        if (icon == null) {
          icon = BitmapDescriptorFactory.fromResource(default_marker_drawable_id);
        }
      }

      options.icon(icon);
      // Anchors the icon at its bottom centre so the pin's tip sits on the position.
      options.anchor(0.5f, 1.0f);
    }
  }

  /**
   * Gets a cluster bitmap to be used as a cluster glyph.
   *
   * @param resources         Resources to decode the drawable from.
   * @param defaultDrawableID Drawable used as the cluster background.
   * @param size              Size of cluster represented by bitmap.
   * @return Cluster bitmap.
   */
  private Bitmap getClusterBitmap(Resources resources, int defaultDrawableID, int size) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    // The count is drawn onto this bitmap, so it must be mutable. If the decoder returns an
    // immutable one anyway, a mutable copy is made.
    options.inMutable = true;

    Bitmap bitmap = BitmapFactory.decodeResource(resources, defaultDrawableID, options);
    if (!bitmap.isMutable()) {
      bitmap = bitmap.copy(bitmap.getConfig(), true);
    }

    final Canvas canvas = new Canvas(bitmap);

    Paint paint;
    float offset;

    // Fewer digits get larger text and a lower baseline. For example, 42 uses the large paint at
    // 64% of the height, and 1500 uses the small paint at 56%.
    if (size < 100) {
      paint = clusterPaintLarge;
      offset = bitmap.getHeight() * 0.64f;
    } else if (size < 1000) {
      paint = clusterPaintMedium;
      offset = bitmap.getHeight() * 0.60f;
    } else {
      paint = clusterPaintSmall;
      offset = bitmap.getHeight() * 0.56f;
    }

    // The x value is the centre because the paints use Align.CENTER; offset is the text baseline.
    canvas.drawText(String.valueOf(size), bitmap.getWidth() * 0.5f, offset, paint);

    return bitmap;
  }

  private class DownloadFileTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
      String pinName = null;

      // Expects exactly the URL and the file name. Anything else returns null, so no entry is
      // removed from tasks.
      if (params != null && params.length == 2 && params[0] != null && params[0].length() > 0) {
        pinName = params[1];
        String tmpPinName = pinName + ".tmp";

        final Context context = contextRef.get();
        if (context != null) {
          // The image is downloaded into a temporary file, which is renamed once complete.
          FileOutputStream fileOut;
          try {
            // Writes to "<name>.tmp" first, so the final name never holds a partial image.
            fileOut = context.openFileOutput(tmpPinName, Context.MODE_PRIVATE);
            boolean downloaded = downloadUrlToStream(params[0], fileOut);
            fileOut.close();

            File downloadedFile = context.getFileStreamPath(tmpPinName);

            // Renaming only after a successful copy makes the image appear under its final name in
            // one step.
            if (downloaded && downloadedFile.exists()) {
              // Temporary file is now the actual file
              File newFile = context.getFileStreamPath(pinName);
              downloadedFile.renameTo(newFile);
            }
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      return pinName;
    }

    @Override
    protected void onPostExecute(String pinName) {
      if (pinName != null) {
        // Runs after failed downloads too, which lets a later choose call try again.
        tasks.remove(pinName);
      }
    }

    public boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
      HttpURLConnection urlConnection = null;
      BufferedOutputStream out = null;
      BufferedInputStream in = null;

      try {
        final URL url = new URL(urlString);
        urlConnection = (HttpURLConnection) url.openConnection();
        in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
        out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);

        // Copies byte by byte; the buffers keep this from becoming one read or write call per
        // byte.
        int data = in.read();
        while (data != -1) {
          out.write(data);
          data = in.read();
        }
        // The finally block still runs before this value reaches the caller. The buffered bytes are
        // flushed here, so a failed write is caught and the method returns false.
        out.flush();
        return true;
      } catch (final IOException e) {
        e.printStackTrace();
      } finally {
        if (urlConnection != null) {
          urlConnection.disconnect();
        }
        try {
          if (out != null) {
            out.close();
          }
          if (in != null) {
            in.close();
          }
        } catch (final IOException e) {
        }
      }
      return false;
    }
  }
}
