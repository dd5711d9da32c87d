/*
 * Shows one tour page in a WebView, loading an HTML file from the app's assets named by the "url"
 * and "file" arguments.
 */
package com.drabevex.bancapp.android.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.R;

public class AppTourDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_apptour_details,container,false);

        Bundle args = getArguments();
        String filename = "file:///android_asset/";
        if(args != null){
            filename += args.getString("url")+"/"+args.getString("file");
        }
        WebView tourView = (WebView) rootView.findViewById(R.id.tourwebview);
        tourView.loadUrl(filename);

        return rootView;
    }

}
