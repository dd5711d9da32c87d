package com.drabevex.bancapp.android.ui.helpers;

import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import com.drabevex.bancapp.android.managers.DataCacheMgr;

/**
 * A single step shown inside a FormWizardFragment. The wizard must call setWizardFragment before
 * this step calls setResult, closeWizard or goBack; until then those methods throw
 * NullPointerException.
 */
public abstract class SingleStepFragment extends Fragment {
    private FormWizardFragment myWizardFragment;
    private boolean myIsResultSet;
    private Object myResult;
    private FragmentCompleteListener myListener;
    private boolean myIsNextAnimationCancelled;

    /**
     * This method will return the result of this step.
     * @return the result object
     */
    public Object getResult(){
        return this.myResult;
    }

    /**
     * This method is used to set the result of this step and pass it on to the wizard.
     * @param result
     */
    protected void setResult(Object result){
        if(myWizardFragment == null){
            throw new NullPointerException("This step has not yet been added to the wizard. " +
                    "Ensure this fragment has been passed back in getNextStep()");
        }
        // The flag and the value are stored before the wizard is notified, so isResultSet and
        // getResult already return the new result while onResultSet runs.
        myIsResultSet = true;
        myResult = result;
        myWizardFragment.onResultSet(this.myResult);
    }

    /**
     * This method will cancel the next animation of this fragment.
     * @param cancelled if true, this will cancel the animation of this fragment
     */
    public void setCancelNextAnimation(boolean cancelled){
        myIsNextAnimationCancelled = cancelled;
    }

    /**
     * Override the fragments default onCreateAnimation method so that a call to
     * {@link #setCancelNextAnimation(boolean)} cancels the animation once.
     * @param transit the transition
     * @param enter whether the fragment is entering
     * @param nextAnim the animation resource
     * @return use the passed in value from super {@link Fragment} or return a custom animation.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        // The flag is cleared here, so one call to setCancelNextAnimation skips exactly one
        // transition. Later transitions use the default again.
        if(myIsNextAnimationCancelled) {
            myIsNextAnimationCancelled = false;
            // An empty animation with zero duration stands in for the animation that would have
            // run, so the change appears at once.
            Animation an = new Animation() {};
            an.setDuration(0);
            return an;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * This will close out the wizard
     */
    public void closeWizard(){
        if(myWizardFragment == null){
            throw new NullPointerException("This step has not yet been added to the wizard. " +
                    "Ensure this fragment has been passed back in getNextStep()");
        }
        myWizardFragment.closeWizard();
        // The listener gets this fragment's tag and a null result.
        myListener.onManageComplete(getTag(), null);
    }

    /**
     * Will attempt to go back to the previous step.
     */
    public void goBack() {
        if(myWizardFragment == null){
            throw new NullPointerException("This step has not yet been added to the wizard. " +
                    "Ensure this fragment has been passed back in getNextStep()");
        }
        myWizardFragment.decrementStep();
    }

    /**
     * check to see if you have added a result to this step
     * @return true if setResult() has been called
     */
    boolean isResultSet() {
        return myIsResultSet;
    }

    /**
     * Sets the wizard this step belongs to.
     * @param parentFragment
     */
    void setWizardFragment(FormWizardFragment parentFragment) {
        this.myWizardFragment = parentFragment;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onIncrement(){ }

    /**
     * Hook for subclasses; returns true by default.
     */
    protected boolean onDecrement(){
        return true;
    }

    /**
     * Gets a tag from the data cache for the given base tag and step count.
     * @param baseTag the base tag to use.
     * @param stepsBack the step count passed to the data cache.
     * @return the tag.
     */
    protected String getTag(String baseTag, int stepsBack) {
        // baseTag and stepsBack are passed to the data cache unchanged, together with this
        // fragment's context.
        return DataCacheMgr.getInstance().getTag(getContext(), baseTag, stepsBack);
    }

    public void onAuthChanged(int status){ }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the cast fails, the problem is only logged and the listener stays unset.
        try {
            myListener = (FragmentCompleteListener) getActivity();
        } catch (ClassCastException e) {
            Log.w(RequesterFragment.class.getSimpleName(), getActivity().getClass().getSimpleName() + " doesn't implement " + FragmentCompleteListener.class.getSimpleName());
        }
    }
}
