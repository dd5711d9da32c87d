package com.drabevex.bancapp.android.bat.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.BindView;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.core.util.BancappApplication;
import com.drabevex.bancapp.android.ui.AuthCheckerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity listing all the available app gallery images so that the user can pick from those images.
 */

public class ListAvatars
		extends AuthCheckerActivity
{
	/**
	 * The 'extra' that is added to the data intent, to pass back the file path of the selected image.
	 */
	public static final String RETURNED_EXTRA_IMAGE_PATH = "IMAGE_PATH";
	/**
	 * The key where the image name is stored in each item in the list containing all images from the 'app gallery'.
	 */
	private static final String KEY_IMAGE_NAME = "imageName";
	/**
	 * The key where the image path is stored in each item in the list containing all images from the 'app gallery'.
	 */
	private static final String KEY_IMAGE_PATH = "imagePath";
	/**
	 * The ListView that contains all the images from the app gallery.
	 */
	@BindView(R.id.listAvatars_lsvList)
	ListView myLsvImages;
	/**
	 * A {@link TextView} displayed when there are no images to list.
	 */
	@BindView(R.id.listAvatars_lblNoImages)
	TextView myLblNoImages;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_avatars);

		// The label replaces the list whenever the adapter is empty, for example when no drawable
		// name starts with "pic".
		myLsvImages.setEmptyView(myLblNoImages);
		// Dropdown arrow next to Titlebar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((BancappApplication) getApplication()).logFirebaseScreen(this,
																  "Banking > settings accounts customize pic app gallery");

        // Get all the images starting with "pic" from the drawable folders
        Field[]       fields = R.drawable.class.getFields();
        final List<Map<String, String>> resourceNames = new ArrayList<>(); // a list of maps, each holding the name and path of one image
		Map<String, String> map;
		String          imagePath;
		// Scans the public fields of R.drawable. Any drawable whose name starts with "pic" joins
		// the gallery, so naming a drawable that way is enough to list it.
		for(int i = 0; i < fields.length; i++)
		{
			if(fields[i].getName().startsWith("pic"))
			{
				map 	  = new HashMap<>();
				imagePath = "android.resource://" + getPackageName() + "/drawable/" + fields[i].getName();
				map.put(KEY_IMAGE_NAME, fields[i].getName());
				map.put(KEY_IMAGE_PATH, imagePath);
				resourceNames.add(map);
			}
		}

        // SimpleAdapter sets the ImageView from the path string. Because the string is not a
        // number, it is treated as a URI.
        SimpleAdapter adapter = new SimpleAdapter(this, resourceNames, R.layout.avatar_item, new String[] {KEY_IMAGE_PATH}, new int[] {R.id.img});
        myLsvImages.setAdapter(adapter);
        myLsvImages.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> inAdapterView, View inView, int inPosition, long arg3)
            {
                // The position indexes resourceNames directly, which holds because the adapter was
                // built from that same list.
                String imagePath = resourceNames.get(inPosition).get(KEY_IMAGE_PATH);
				Intent intent = new Intent();
				intent.putExtra(RETURNED_EXTRA_IMAGE_PATH, imagePath); // return as data, a resource path of the selected image
				// The caller receives RESULT_OK with the resource path under
				// RETURNED_EXTRA_IMAGE_PATH. Leaving by back returns no path.
				setResult(Activity.RESULT_OK, intent);
				finish();
            }
        });
	}

	@Override protected void onUserInit(){}
}
