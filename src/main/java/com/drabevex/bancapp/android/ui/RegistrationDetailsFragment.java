package com.drabevex.bancapp.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabevex.bancapp.android.R;
import com.drabevex.bancapp.android.ui.interfaces.RegistrationPageLoadListener;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RegistrationDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegistrationDetailsFragment extends Fragment {

    /**
     * True from onCreateAnimation until that animation ends. While it is set, onResume leaves the
     * "finished" notice to onAnimationEnd, so the listener hears it once per transition.
     */
    private boolean myAnimationInProgress;

    private static final String ARGS_DATA = "DATA";

    @BindView(R.id.regDetails_wvSteps)
    WebView myWebview;
    @BindView(R.id.regDetails_flProgress)
    ViewGroup myProgressBar;

    /**
     * Starts true so the progress overlay shows until setLoadingState(false) is called. It is kept
     * here so a view created later picks up the last requested state.
     */
    private boolean myIsLoading = true;

    private Unbinder unbinder;

    private RegistrationPageLoadListener myPageLoadListener;

    public RegistrationDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment RegistrationDetailsFragment.
     */
    public static RegistrationDetailsFragment newInstance() {
        RegistrationDetailsFragment fragment = new RegistrationDetailsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myAnimationInProgress = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_registration_details, container, false);
        // The fields bound here are cleared again in onDestroyView. setData and setLoadingState
        // check for null because they can run while no view exists.
        unbinder = ButterKnife.bind(RegistrationDetailsFragment.this, view);

        // Relies on onAttach having set the listener, which happens before the view is created.
        myPageLoadListener.onPageLoadingStarted();

        // Re-applies step text stored by an earlier setData call, including one made before the
        // view existed.
        if(getArguments().containsKey(ARGS_DATA))
            setData(getArguments().getString(ARGS_DATA));

        setLoadingState(myIsLoading);

        myProgressBar.setBackgroundColor(getArguments().getInt("COLOR"));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Register listener
        try {
            // The host activity must implement the listener. A mismatch fails at attach time with
            // a message naming the activity.
            myPageLoadListener = (RegistrationPageLoadListener) getActivity();
        } catch (ClassCastException ex) {
            throw new ClassCastException(getActivity().getClass().getSimpleName() + " must implement " + RegistrationPageLoadListener.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        //Release listener
        myPageLoadListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Notify finished loading after creating view if no animation is in progress
        if(!myAnimationInProgress) {
            // Without an entry animation, this is the only place that reports loading finished.
            myPageLoadListener.onPageLoadingFinished();
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0)
            return super.onCreateAnimation(transit, enter, nextAnim);
        //Notify progress
        myAnimationInProgress = true;
        //Set listener on animation to hide loading
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // onAnimationEnd reports finished and clears the flag, so the next onResume without a
        // transition reports it directly.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                myPageLoadListener.onPageLoadingFinished();
                myAnimationInProgress = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return anim;
    }

    // Update the contents of the fragment with the step data
    public void setData(String data){
        // Stored in the arguments so the text survives view recreation and is replayed by
        // onCreateView.
        getArguments().putString(ARGS_DATA, data);
        String html = "<p>"+ data +"</p>";

        if(myWebview != null) {
            // The android_asset base URL lets relative references in the markup resolve to bundled
            // assets.
            myWebview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

            //Add link handling to webview
            myWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Phone links open the dialer with the number filled in rather than calling.
                    // Returning true stops the WebView navigating itself.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    // Web links open in another app. Any other scheme returns false and is handled
                    // inside the WebView.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    return false;
                }
            });
        }
    }

    //Show or hide loading dialog when ready to start transitioning Fragment
    public void setLoadingState(boolean isLoading){
        // Remembered even without a view, so onCreateView can apply it later.
        myIsLoading = isLoading;
        if(myProgressBar != null)
            myProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    //Determine if the fragment is in a loading state
    public boolean isLoading(){
        //If there is no dialog, and there is not data to show, then we must be showing progress
        if(myProgressBar == null){
            // With no view, loading means no step text has been set yet. Missing arguments also
            // count as loading.
            return (getArguments() == null || !getArguments().containsKey(ARGS_DATA));
        }
        //Check for visibility of progress bar
        return (myProgressBar.getVisibility() == View.VISIBLE);
    }
}
