package com.drabevex.bancapp.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.addphoto.ui.tiles.InternalStorageContentProvider;
import com.drabevex.bancapp.android.bat.settings.ListAvatars;
import com.drabevex.bancapp.android.managers.SharedprefsMgr;
import com.drabevex.bancapp.android.ui.tiles.AddPhotoTile;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * A convenience class that handles all of the user interaction required to add a photo to an
 * {@link ImageView}.
 */

public class PhotoAdder {

    private static final String DIALOG_TITLE = "Pick a Photo";

    private static final String OPTION_APP_GALLERY = "From App Gallery";

    private static final String OPTION_RESET = "Reset Image";

    /**
     * Fallback positions of the device gallery and camera entries. They are used only when the
     * tapped text is neither the app gallery nor the reset option, so both dialog arrays must keep
     * gallery first and camera second.
     */
    private static final int OPTION_INDEX_GALLERY = 0;

    private static final int OPTION_INDEX_PHOTO = 1;

    private static final int OPTION_INDEX_RESET = 2;

    /**
     * Selects which weak reference starts activities and requests permissions. 0 is also the value
     * before any init call.
     */
    private static final int INITIALISED_BY_ACTIVITY = 0;

    private static final int INITIALISED_BY_FRAGMENT = 1;

    /**
     * Any result with one of these codes is claimed here, so the host must not reuse them.
     * REQUEST_CODE_GALLERY doubles as the storage permission request code.
     */
    private static final int REQUEST_CODE_GALLERY = 100;

    private static final int REQUEST_CODE_PHOTO = 101;

    private static final int REQUEST_CODE_CROP_IMAGE = 102;

    private static final int REQUEST_CODE_APP_GALLERY = 103;

    /**
     * Shared temp file in the external cache. The camera writes to it, and the cropped result is
     * read back from it.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * Weak so this helper does not keep the view or host alive. get() returns null once they are
     * collected or after destroy().
     */
    private WeakReference<ImageView> myView;

    private WeakReference<Fragment> myFragment;

    private WeakReference<Activity> myActivity;

    private int myAspectRatioWidth;

    private int myAspectRatioHeight;

    private Context myContext;

    private Drawable myDefaultImage;

    private String myImageName;

    private String myCustomImageLocation;

    /**
     * Holds a file URI for the temp file when external storage is mounted, otherwise
     * InternalStorageContentProvider.CONTENT_URI.
     */
    private Uri myImageCaptureUri;

    /**
     * The temp file itself: in the external cache, or in the files directory behind
     * InternalStorageContentProvider.CONTENT_URI.
     */
    private File myTempFile;

    /**
     * Set only by successful loads and cleared by resetImage. It decides whether the dialog offers
     * the reset option.
     */
    private boolean myIsUserImageDisplaying;

    private boolean myIsDisplayingAppGallery;

    private ImageLoadListener myImageLoadListener;

    private int myInitType;

    /**
     * A callback method that is invoked when the image has been loaded.
     */
    public interface ImageLoadListener {

        /**
         * Called when the image has been loaded into the view.
         */
        void onImageLoaded();

        /**
         * Called when the image has been reset to the default image.
         *
         * @return true if your want this photo adder to remove the user selected image, false
         * otherwise
         */
        boolean onImageReset();

    }

    /**
     * Constructor for a new {@link PhotoAdder}. Establishes reference to a new instance of {@link
     * Context}.
     *
     * @param name    The name for the image.
     * @param context The new instance of {@link Context}
     */
    public PhotoAdder(String name, Context context) {
        myImageName = name;
        myContext = context;
    }

    /**
     * Releases resources that are associated with this PhotoAdder. Call this method from {@link
     * Activity#onDestroy()} or {@link Fragment#onDestroyView()}
     */
    public void destroy() {
        if (myView != null && myView.get() != null) {
            // Cancel any pending Picasso load first so its callback cannot write into the view or
            // set the displayed flag after teardown.
            Picasso.with(getContext()).cancelRequest(myView.get());
            myView.get().setOnClickListener(null);
            myView.clear();
        }
        if (myActivity != null) {
            myActivity.clear();
        }
        if (myFragment != null) {
            myFragment.clear();
        }
    }

    /**
     * Initializes the required resources that are required for this photo adder to function. This
     * must be called before any other method.
     *
     * @param fragment    The fragment that this photo adder will be used in.
     * @param view        The image view that will display the user's image.
     * @param aspectRatioWidth The aspect radio width of the user's image.
     * @param aspectRatioHeight The aspect radio height of the user's image.
     */
    public void init(Fragment fragment, ImageView view, int aspectRatioWidth, int aspectRatioHeight) {
        // Record the fragment and the route before the shared init, so later activity starts and
        // permission requests go through the fragment.
        myFragment = new WeakReference<>(fragment);
        myInitType = INITIALISED_BY_FRAGMENT;
        init(view, aspectRatioWidth, aspectRatioHeight);
    }

    /**
     * Checks if the image is displaying
     * @return <code>true</code> if the user image is being displayed
     */
    public boolean isImageLoaded() {
        return myIsUserImageDisplaying;
    }

    /**
     * Initializes the required resources that are required for this photo adder to function. This
     * must be called before any other method.
     *
     * @param activity    The activity that this photo adder will be used in.
     * @param view        The image view that will display the user's image.
     * @param aspectRatioWidth The aspect radio width of the user's image.
     * @param aspectRatioHeight The aspect radio height of the user's image.
     */
    public void init(Activity activity, ImageView view, int aspectRatioWidth, int aspectRatioHeight) {
        myActivity = new WeakReference<>(activity);
        myInitType = INITIALISED_BY_ACTIVITY;
        init(view, aspectRatioWidth, aspectRatioHeight);
    }

    /**
     * Updates the default image.
     */
    public void updateDefaultImage(Drawable defaultImage) {
        this.myDefaultImage = defaultImage;
    }

    /**
     * Set the listener for when the image has been loaded into the view.
     *
     * @param imageLoadListener The image listener to load the image.
     */
    public void setImageLoadedListener(ImageLoadListener imageLoadListener) {
        this.myImageLoadListener = imageLoadListener;
    }

    /**
     * Removes a previously registered image loaded listener.
     */
    public void removeImageLoadListener() {
        this.myImageLoadListener = null;
    }

    /**
     * Return the URI of the image's file in the external cache directory.
     *
     * @return The image's file URI.
     */
    public String getImageURI() {

        // This is the external cache, not the files directory that init uses for the kept image.
        // getExternalCacheDir returns null when storage is unavailable, leaving only the bare
        // name.
        File cacheDir = getContext().getExternalCacheDir();

        // Get the complete file path and name
        File file = new File(cacheDir, myImageName);
        return Uri.fromFile(file).toString();
    }

    /**
     * This should be called from an activity's {@link Activity#onActivityResult(int, int, Intent)}
     * method so that this photo adder can handle the result from an activity that it has started.
     *
     * @param requestCode The request code.
     * @param resultCode  The result code.
     * @param data        The intent containing the data.
     * @return True if this class successfully handled the result from an activity that it started.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // Null only before init has run. Returning false leaves the result to the
                    // caller.
                    if (myImageCaptureUri == null) {
                        return false;
                    }
                    // The picked content is copied over the temp file so the crop screen gets a
                    // plain path. If the copy fails nothing is cropped, but the result still
                    // counts as handled.
                    File downloadedFile = myTempFile;
                    String imagePath = copyFile(data.getData(), downloadedFile);
                    if (!TextUtils.isEmpty(imagePath)) {
                        cropImage(imagePath);
                    }
                }
                // True even on cancel, since the request was issued here.
                return true;
            case REQUEST_CODE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    if (myImageCaptureUri == null) {
                        return false;
                    }
                    // The camera wrote straight to myImageCaptureUri through EXTRA_OUTPUT, so no
                    // copy is needed.
                    cropImage(myTempFile.getPath());
                }
                return true;
            case REQUEST_CODE_CROP_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop result is read from the temp location, copied to the permanent file
                    // and shown from there. Only after that is the temp file removed.
                    File downloadedFile = new File(myCustomImageLocation);
                    copyFile(myImageCaptureUri, downloadedFile);
                    loadImage(downloadedFile);
                    File croppedTemp = myTempFile;
                    if (croppedTemp.exists()) {
                        croppedTemp.delete();
                    }
                }
                return true;
            case REQUEST_CODE_APP_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    File downloadedFile = new File(myCustomImageLocation);
                    // The avatar list must return "IMAGE_PATH"; a missing extra makes Uri.parse
                    // throw.
                    Uri imagePath = Uri.parse(data.getStringExtra("IMAGE_PATH"));
                    copyFile(imagePath, downloadedFile);
                    loadImage(downloadedFile);

                }
                return true;
            default:
                // Unknown codes are left for the caller to handle.
                return false;
        }

    }

    /**
     * This should be called from an activity's {@link Activity#onCreate(Bundle)} method or from a
     * fragment's {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)} method. If the
     * user has previously added a photo then the user's photo will be displayed in the image view
     * otherwise the default background image will be utilised.
     */
    public void validate() {
        if (myView != null && myView.get() != null) {
            // loadUserImageIfAvailable can already reset the view. This line also covers the case
            // where the files directory is null.
            if (!loadUserImageIfAvailable()) {
                myView.get().setImageDrawable(myDefaultImage);
            }
        }
    }

    /**
     * Allows the user to select from the current onscreen app gallery.
     *
     * @param shouldDisplayAppGallery Should a user be allowed to select from the app gallery or
     *                                not.
     */
    public void canSelectFromAppGallery(boolean shouldDisplayAppGallery) {
        myIsDisplayingAppGallery = shouldDisplayAppGallery;
    }

    /**
     * This should be called from an activity's or a fragments's {@link
     * Activity#onRequestPermissionsResult(int, String[], int[])} method so that this photo adder
     * can handle the responses from requesting permissions.
     *
     * @param requestCode  The request code
     * @param permissions  The permissions that are being requested
     * @param grantResults The result from the permission requests
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because checkPermission always requests a single
        // permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    showGallery();
                    break;
                default:
                    //Do nothing
            }
        } else {
            // A denial is only logged; the user has to pick the option again.
            for (int i = 0; i < permissions.length; i++) {
                Log.w(PhotoAdder.class.getSimpleName(), "User denied the permission : " + permissions[i]);
            }
        }
    }

    /**
     * Show the dialog that will allow the user to take a photo with their device's camera or
     * allow the user to browse to an image on their device.
     */
    public void showAddPhotoDialog() {

        // Built at show time so the list reflects whether a user image is displayed now.
        final String[] options = getOptions(getContext());

        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.select_dialog_item,
                options);

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder = new AlertDialog.Builder(getContext(), R.style.MyDialogThemePostLollipop);
        } else {
            builder = new AlertDialog.Builder(getContext(), R.style.MyDialogThemePreLollipop);
        }
        builder.setTitle(DIALOG_TITLE);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //use item string to determine which item was clicked so that we don't always have
                //to treat the first item in the array as the reset option.
                String item = options[which];
                // Text checks come first because the app gallery entry shifts the positions of
                // later items. The index checks hold only for the first two entries.
                if (OPTION_APP_GALLERY.equals(item)) {
                    showAppGallery();
                } else if (OPTION_RESET.equals(item)) {
                    resetImage();
                } else if (which == OPTION_INDEX_GALLERY) {
                    showGallery();
                } else if (which == OPTION_INDEX_PHOTO) {
                    takePhoto();
                }
            }
        });

        //show dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the app gallery activity.
     */
    private void showAppGallery() {
        Intent intent = new Intent(getContext(), ListAvatars.class);
        startActivityForResult(intent, REQUEST_CODE_APP_GALLERY);
    }

    /**
     * Fetch the options for the dialog. When the app gallery can be shown, its option is inserted
     * before the reset option, or appended at the end when there is no reset option.
     *
     * @param context The activity's context.
     * @return An array containing the correct options for the dialog.
     */
    private String[] getOptions(Context context) {
        String[] options;

        if (myIsUserImageDisplaying) {
            options = context.getResources().getStringArray(R.array.add_photo_tile_dialog_reset);
        } else {
            options = context.getResources().getStringArray(R.array.add_photo_tile_dialog);
        }

        if (myIsDisplayingAppGallery) {
            // Example with the app gallery on and a user image shown: [A, B, Reset Image] becomes
            // [A, B, From App Gallery, Reset Image]. The reset array must hold OPTION_RESET
            // exactly once and the other array must not hold it, or a slot stays null or the index
            // runs past the end.
            String[] gallery = new String[options.length + 1];
            int index = 0;
            for (String option : options) {
                if (option.equals(OPTION_RESET)) {
                    gallery[index] = OPTION_APP_GALLERY;
                    index++;
                }
                gallery[index] = option;
                index++;
            }

            // If the app gallery option wasn't inserted throughout the middle of the array then add
            // it to the end of the array.
            if (!myIsUserImageDisplaying) {
                // Without a user image there was no reset entry to insert before, so the last slot
                // is still empty.
                gallery[index] = OPTION_APP_GALLERY;
            }

            return gallery;
        } else {
            return options;
        }
    }

    /**
     * Retrieve the context of this photo adder.
     *
     * @return The android {@link Context}.
     */
    private Context getContext() {
        return myContext;
    }

    /**
     * Start the required activity.
     *
     * @param intent      The intent to start the activity.
     * @param requestCode The request code.
     */
    private void startActivityForResult(Intent intent, int requestCode) {
        // Before init, myInitType is 0 and myActivity is null, so this path needs init to have
        // run.
        if (myInitType == INITIALISED_BY_ACTIVITY) {
            myActivity.get().startActivityForResult(intent, requestCode);
        } else if (myInitType == INITIALISED_BY_FRAGMENT) {
            // The result reaches the fragment's onActivityResult, which must forward it here.
            myFragment.get().startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Initializes this fragment's data members.
     *
     * @param view        The image view that will display the user's photo.
     * @param aspectRatioWidth The aspect radio width of the user's image.
     * @param aspectRatioHeight The aspect radio height of the user's image.
     */
    private void init(ImageView view, int aspectRatioWidth, int aspectRatioHeight) {
        myView = new WeakReference<>(view);

        if (myContext == null) {
            myContext = myView.get().getContext();
        }

        myAspectRatioWidth = aspectRatioWidth;
        myAspectRatioHeight = aspectRatioHeight;

        // The background is captured only if no default is set yet, so updateDefaultImage called
        // before init takes precedence.
        if (myDefaultImage == null) {
            // When the photo adder is first being initialised, the background image will be the
            // default image.This image should be left untouched because it might be needed later.
            myDefaultImage = view.getBackground();
        }

        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            // note that this is a temporary file, the place that the intent will store the photo
            // taken from the camera.
            File file = new File(getContext().getExternalCacheDir(), TEMP_PHOTO_FILE_NAME);
            try {
                if (!file.exists()) {
                    // make sure the directory we plan to store the photo in exists
                    File directory = file.getParentFile();
                    // The result of mkdirs is ignored and a failed createNewFile is only logged.
                    // The URI below is set either way.
                    directory.mkdirs();
                    file.createNewFile();
                }
            } catch (IOException e) {
                Log.e(AddPhotoTile.class.getSimpleName(), "Could not create file. ["+e+"]");
            }

            myTempFile = file;
            myImageCaptureUri = Uri.fromFile(new File(getContext().getExternalCacheDir(),
                    TEMP_PHOTO_FILE_NAME));
        } else {
            // fallback to internal storage when external storage is not mounted
            myTempFile = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
            myImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
        }

        // Plain concatenation, so myImageName must be a bare file name for the path to stay inside
        // the files directory.
        myCustomImageLocation = getContext().getFilesDir() + "/" + myImageName;

        //check for image and set accordingly
        loadUserImageIfAvailable();

    }

    /**
     * Method that will make a copy of the file that the user selected from the gallery.
     *
     * @param selectedImageUri the file chosen as the user's image
     * @return the path to the temporary copy of the file or null if the copy couldn't be copied or
     * downloaded.
     */
    private String copyFile(Uri selectedImageUri, File destinationFile) {
        // Returns the written path or null. The stream is handed to AndroidFileUtils.downloadFile
        // and closed here once the copy ends. The crop, app gallery and saved-image paths ignore the
        // result.
        ContentResolver resolver = getContext().getContentResolver();

        try (InputStream stream = resolver.openInputStream(selectedImageUri)) {
            String destinationPath = destinationFile.getParent();
            String destinationName = destinationFile.getName();
            return AndroidFileUtils.downloadFile(stream, destinationPath, destinationName);

        } catch (FileNotFoundException e) {
            Log.e(AddPhotoTile.class.getSimpleName(),
                    "Failed to find image file that was selected by the user [" + e + "]");
        } catch (IOException e) {
            Log.e(AddPhotoTile.class.getSimpleName(),
                    "Failed to download image file to temp directory that was selected by the user [" + e + "]");
        }

        return null;
    }

    /**
     * Open crop image activity for chosen image.
     *
     * @param filePath the file path for the chosen image
     */
    private void cropImage(String filePath) {
        Intent intent = new Intent(getContext(), CropImage.class);

        // Keys of the CropImage intent. aspectX and aspectY fix the crop box to the ratio given to
        // init.
        intent.putExtra("image-path", filePath);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", myAspectRatioWidth);
        intent.putExtra("aspectY", myAspectRatioHeight);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Set the user's image to the ImageView, if there's no user image, then set the ImageView with
     * the default no image image.
     */
    private boolean loadUserImageIfAvailable() {

        File file;

        // A URI saved in preferences takes precedence: its content is copied over the kept file on
        // every call before loading. Otherwise an existing file is loaded, and a missing one
        // resets the view.
        Uri imageUri = SharedprefsMgr.getUserImageURI(myImageName);
        File filesDir = getContext().getFilesDir();

        if (imageUri != null && filesDir != null) {
            file = new File(filesDir, myImageName);
            copyFile(imageUri, file);
            loadImage(file);
            return true;
        } else {
            if (filesDir != null) {
                file = new File(filesDir, myImageName);
                if (file.exists()) {
                    loadImage(file);
                    return true;
                } else {
                    // No file exists here, so resetImage only restores the default and clears the
                    // flag. The listener is not consulted.
                    resetImage();
                }

            }

        }

        return false;
    }

    /**
     * Called when the user opts to choose a gallery photo
     */
    private void showGallery() {
        int permissionCheck = getContext().checkCallingOrSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without the permission the picker is deferred until onRequestPermissionsResult calls
        // showGallery again.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } else {
            checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_GALLERY);
        }
    }

    /**
     * Called when the user opts to take a photo
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // The full-size photo goes to the temp URI, which REQUEST_CODE_PHOTO then crops. The
            // catch covers devices with no camera app.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, myImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_PHOTO);

        } catch (ActivityNotFoundException e) {
            Log.e(AddPhotoTile.class.getSimpleName(),
                    "Failed to open camera as the associated activity couldn't be found [" + e + "]");
        }

    }

    /**
     * Reset the default image and remove the saved custom image.
     */
    public void resetImage() {
        myIsUserImageDisplaying = false;
        if (myView != null && myView.get() != null) {
            myView.get().setImageDrawable(myDefaultImage);
            File filesDir = getContext().getFilesDir();
            if (filesDir != null) {
                File file = new File(filesDir, myImageName);
                if (file.exists()) {
                    //Delete the file when
                    // a. There is no listener
                    // b. The listener agrees to the reset.
                    if (this.myImageLoadListener == null ||
                            (this.myImageLoadListener != null && this.myImageLoadListener.onImageReset())) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Image Saver for JPEG Format.
     *
     * @param bitmap with selected image in bitmap
     */
    private void saveImage(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        // insertImage returns the new MediaStore URI string, or null on failure. That value
        // becomes the saved URI that loadUserImageIfAvailable reads first.
        String imagePath = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, myImageName, null);
        SharedprefsMgr.setUserImageURI(myImageName, imagePath);

    }

    /**
     * Load the image file into the imageview using picasso.
     *
     * @param file The image file.
     */
    private void loadImage(File file) {
        Picasso picasso = Picasso.with(getContext());
        // Drop Picasso's cached copy: the same path is overwritten by each new image, and without
        // this the old bitmap would show.
        picasso.invalidate(file);
        picasso.load(file).into(myView.get(), new Callback() {
            @Override
            public void onSuccess() {
                // The flag changes only on success; an error leaves the previous state.
                myIsUserImageDisplaying = true;
                if (myImageLoadListener != null) {
                    myImageLoadListener.onImageLoaded();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Verify Android permissions, if a permission is not granted then ask the user to grant
     * permission.
     *
     * @param permission The permission to check whether it was granted or not.
     */
    private void checkPermission(String permission, int permissionRequestCode) {
        // Context.checkSelfPermission exists only from API 23.
        if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            Activity activity = null;
            if (myInitType == INITIALISED_BY_ACTIVITY) {
                activity = myActivity.get();
            } else if (myInitType == INITIALISED_BY_FRAGMENT) {
                activity = myFragment.get().getActivity();
            }
            requestPermissions(new String[]{permission}, permissionRequestCode);
        }
    }

    /**
     * Ask the system to grant the permission to this app.
     *
     * @param permission The permission that needs to be granted.
     * @param requestID  The request ID.
     */
    private void requestPermissions(String[] permission, int requestID) {
        if (myInitType == INITIALISED_BY_ACTIVITY) {
            myActivity.get().requestPermissions(permission, requestID);
        } else if (myInitType == INITIALISED_BY_FRAGMENT) {
            myFragment.get().requestPermissions(permission, requestID);
        }
    }

    /**
     * An asyncronous task for setting the user's profile image.
     */
    private class SetImageTask extends AsyncTask<String, Void, BitmapDrawable> {

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            return new BitmapDrawable(getContext().getResources(),
                    BitmapFactory.decodeFile(params[0]));
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            // onPostExecute runs on the main thread, so the view can be updated here.
            if (result != null && myView != null) {
                myView.get().setImageDrawable(result);
                myIsUserImageDisplaying = true;
                if (myImageLoadListener != null) {
                    myImageLoadListener.onImageLoaded();
                }
            } else {
                resetImage();
            }
        }
    }

}
