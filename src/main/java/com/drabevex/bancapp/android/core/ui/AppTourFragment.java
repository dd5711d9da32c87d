/*
 * Builds a tour you can swipe through from the HTML files in an asset folder. onCreate lists the
 * folder named by the string resource from getTourDir and keeps only the names ending in ".html".
 * onCreateView attaches a TourPagerAdapter that creates one AppTourDetailsFragment per file, each
 * given the folder and the file name. A subclass can override getTourDir to use another folder.
 */
package com.drabevex.bancapp.android.core.ui;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drabevex.bancapp.android.R;

import java.io.IOException;
import java.util.ArrayList;

public class AppTourFragment extends Fragment {

    private ArrayList<String> pages = null;
    private TourPagerAdapter tourPagerAdapter;
    private ViewPager tourPager;

    @Override
    public void onCreate(Bundle saved){
        super.onCreate(saved);
        // Filled in onCreate, before onCreateView attaches the adapter that reads its size and
        // entries.
        pages = new ArrayList<String>();
        AssetManager am = this.getResources().getAssets();
        if(am != null){
            String pagefiles[];
            try {
                // The listing holds bare file names in the order the AssetManager returns them,
                // and that order is the page order; an IOException leaves the tour with no pages.
                pagefiles = am.list(getString(getTourDir()));
                for(int i = 0;i < pagefiles.length; i++){
                    if(pagefiles[i]!= null && pagefiles[i].endsWith(".html"))
                        pages.add(pagefiles[i]);
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }

    }

    /** The string resource naming the asset folder that holds this tour's pages. */
    protected int getTourDir() {
        return R.string.apptour_dir;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_apptour,container,false);
        tourPagerAdapter = new TourPagerAdapter(getChildFragmentManager());
        tourPager = (ViewPager) rootView.findViewById(R.id.pager);
        tourPager.setAdapter(tourPagerAdapter);

        return rootView;
    }

    public class TourPagerAdapter extends FragmentStatePagerAdapter {

        public TourPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // A new fragment is built for each requested position i, which indexes pages from 0 to
            // pages.size() - 1.
            Fragment frag = new AppTourDetailsFragment();
            Bundle args = new Bundle();
            args.putString("url", getString(getTourDir()));
            args.putString("file", pages.get(i));
            frag.setArguments(args);
            return frag;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

}
