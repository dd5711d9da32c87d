/*
 * Multi-step form host. Each step is a SingleStepFragment supplied by getNextStep and swapped into
 * the wizard's content area through the fragment manager's back stack. Next calls the current
 * step's onIncrement, and Back calls its onDecrement. incrementStep advances myStep, commits the
 * new step and snapshots the button label and visibility for it. onBackStackChanged detects a
 * single pop, steps myStep back and restores those snapshots. A step must set a result before the
 * wizard moves past it, and closing is reported to a FormWizardCallback on the activity or the
 * parent fragment, one of which must implement it.
 */
package com.drabevex.bancapp.android.ui.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drabevex.bancapp.android.R;

/**
 * T is the parcelable base item and S the response type, both handed through to RequesterFragment.
 */
public abstract class FormWizardFragment<T extends Parcelable, S> extends RequesterFragment<T, S>
        implements FragmentManager.OnBackStackChangedListener {

    public interface FormWizardCallback {
        void onWizardClosed(Fragment child);
        void onWizardComplete(Fragment child);
    }

    /**
     * Static, so shared by every wizard: when false, the next onStart of any wizard skips its
     * automatic advance and sets the flag back to true.
     */
    public static boolean needToIncrement = true;
    /**
     * myStep starts at -1 so the first incrementStep asks getNextStep for step 0.
     */
    private static final int NOT_INITIALISED = -1;

    private Button myBtnProgress;
    private Button myBtnCancel;
    private boolean myIsSendRequestAtEnd = false;

    private FormWizardCallback myListener;

    /**
     * True while incrementStep runs, so setNoBackPoint calls made during an advance don't start
     * another one.
     */
    private boolean myIsGettingNextStep;
    private int myStep = NOT_INITIALISED;
    /**
     * Back stack size seen last; onBackStackChanged compares against it to tell a single pop from
     * other changes.
     */
    private int myStackEntryCount;

    /**
     * Per-step snapshots of the Next and Back buttons keyed by step index, used to restore them
     * when going back.
     */
    private SparseArray<ButtonState> myNextBtnStates = new SparseArray<>();
    private SparseArray<ButtonState> myBackBtnStates = new SparseArray<>();
    /**
     * Live step fragments keyed by index; a step's entry is removed when it is popped.
     */
    private SparseArray<SingleStepFragment> myStepFrags = new SparseArray<>();

    /**
     * Label and visibility of one button at one step; visible by default.
     */
    private static class ButtonState {
        String btnText;
        boolean isBtnVisible = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_form_wizard, container, false);
        myBtnProgress = v.findViewById(R.id.cards_btmBtns_btnOk);
        myBtnCancel = v.findViewById(R.id.cards_btmBtns_btnCancel);

        myBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step decides whether Back is handled by the wizard; if so and the back
                // stack has nothing to pop, the wizard closes.
                boolean isWizardManaged = myStepFrags.get(myStep).onDecrement();
                // When the pop succeeds, onBackStackChanged does the step rewind; the wizard is
                // only closed here when there was nothing to pop.
                if (isWizardManaged && !getFragmentManager().popBackStackImmediate()){
                        // If there is no more pages in the pop stack
                    notifyWizardClosed();
                }
            }
        });
        myBtnProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next only forwards to the step; this handler never changes myStep itself.
                myStepFrags.get(myStep).onIncrement();
            }
        });

        // Wrapped in the loader so setLoading covers the whole wizard.
        return addLoader(v);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so back-stack changes are only tracked while resumed.
        getFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getFragmentManager().addOnBackStackChangedListener(this);

        // Fresh baseline, so changes made while paused aren't taken for pops.
        myStackEntryCount = getFragmentManager().getBackStackEntryCount();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The first start loads step 0; any later start advances again unless needToIncrement was
        // cleared beforehand.
        if(needToIncrement) {
            incrementStep();
        } else {
            needToIncrement = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the activity listener is stored; a parent fragment callback is looked up again in
        // notifyWizardClosed.
        boolean activityHandles = activity instanceof FormWizardCallback;
        if(!activityHandles && !(getParentFragment() instanceof FormWizardCallback)) {
            throw new ClassCastException(FormWizardFragment.class.getSimpleName() + " must have it's activity" +
                    " or a target fragment implement " + FormWizardCallback.class.getSimpleName());
        } else if(activityHandles) {
            myListener = (FormWizardCallback)activity;
        }
    }

    @Override
    public void onBackStackChanged() {
        int stackCount = getFragmentManager().getBackStackEntryCount();
        // E.g. 1 entry dropping to 0 means the first step was popped and the wizard closes; 3
        // dropping to 2 means one step was popped, so its fragment is dropped, myStep goes back
        // one and that step's buttons are restored. Other changes only update the count.
        if(myStackEntryCount == 1 && stackCount == 0) {
            notifyWizardClosed();
        } else if(stackCount == myStackEntryCount - 1) {
            // A deduction from the back stack;
            myStepFrags.remove(myStep);
            myStep--;
            resetButtonStates();
        }
        myStackEntryCount = stackCount;
    }

    protected int getCurrentStep() {
        return myStep;
    }

    /*
     * Sets that when a result has been set that there the backstack shouldn't allow a rewind.
     */
    protected void setNoBackPoint()  {
        // The next step's transaction isn't put on the back stack, so a pop can't undo it; ignored
        // while an advance is already running.
        if(!myIsGettingNextStep) {
            incrementStep(false);
        }
    }

    /**
     * Same guard, with the caller choosing whether the next step joins the back stack.
     */
    protected void setNoBackPoint(boolean isGoingFoward)  {
        if(!myIsGettingNextStep) {
            incrementStep(isGoingFoward);
        }
    }

    /*
     * Increments the Form to the next step. Assumes that there has been a result set.
     */
    protected void incrementStep() {
        incrementStep(true);
    }

    /*
     * Increments the Form to the next step. Assumes that there has been a result set.
     */
    protected void incrementStep(boolean isGoingFoward) {
        try {
            // Throws when the current step has no result; the catch below logs it and myStep is
            // left unchanged.
            checkResultSet();
            myIsGettingNextStep = true;
            // Pre-increment: from step 1 this asks for step 2, and myStep already names the new
            // step while getNextStep runs.
            SingleStepFragment currentFrag = getNextStep(++myStep);

            if(currentFrag != null) {
                currentFrag.setWizardFragment(this);
                myStepFrags.put(myStep, currentFrag);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // First step takes focus immediately and thus doesn't need an in/out animation.
                if(myStep > 0) {
                    transaction.setCustomAnimations(
                            R.anim.anim_slide_in_from_right,
                            R.anim.anim_slide_out_to_left,
                            R.anim.anim_slide_in_from_left,
                            R.anim.anim_slide_out_to_right
                    );
                }
                // Only steps added to the back stack can be reached again with Back.
                if(isGoingFoward) {
                    transaction.addToBackStack(null);
                }
                // Tag is the step class's simple name.
                transaction.replace(R.id.formWizrd_content, currentFrag, currentFrag.getClass().getSimpleName());
                transaction.commit();

                // Records the buttons as they are when this step is entered; the step's own setter
                // calls later overwrite the same entry, so it ends up holding what the step last
                // showed.
                ButtonState state = myNextBtnStates.get(myStep);
                if (state == null) {
                    state = new ButtonState();
                }

                state.btnText = myBtnProgress.getText().toString();
                state.isBtnVisible = myBtnProgress.getVisibility() == View.VISIBLE;
                myNextBtnStates.put(myStep, state);

                state = myBackBtnStates.get(myStep);
                if (state == null) {
                    state = new ButtonState();
                }

                state.btnText = myBtnCancel.getText().toString();
                state.isBtnVisible = myBtnCancel.getVisibility() == View.VISIBLE;
                myBackBtnStates.put(myStep, state);
            } else { // Must have finished the wizard
                // getNextStep returned null, so myStep is put back on the last real step.
                myStep--;
            }
        } catch (IllegalStateException exc) {
            Log.e(FormWizardFragment.class.getSimpleName(), exc.getMessage());
        }
        // Reset outside the try so a logged failure doesn't leave setNoBackPoint blocked.
        myIsGettingNextStep = false;
    }

    protected void decrementStep() {
        if(getFragmentManager().getBackStackEntryCount() > 0){
            // Pops synchronously; onBackStackChanged then rewinds myStep.
            getFragmentManager().popBackStackImmediate();
        }
    }

    private void checkResultSet() {
        // Before the first advance myStep is -1 with no fragment, so the check passes;
        // setResult(null) counts as set.
        SingleStepFragment currentFrag = myStepFrags.get(myStep);
        if(currentFrag != null && !currentFrag.isResultSet()) {
            throw new IllegalStateException("A result has not been set for the current step " + myStep + " " +
                    "Please check that setResult() has been called in the step. setResult(null) is legal");
        }
    }

    protected Object getResult(int step) {
        // Null for steps never reached or already popped.
        SingleStepFragment frag = myStepFrags.get(step);
        return frag != null ? frag.getResult() : null;
    }
     /*
     * Sets the text of the progress button.
     * @param btnText The text to display on the button.
     */
    protected void setNextButtonText(String btnText) {
        // Each setter updates the button now and stores the value under the current step so
        // resetButtonStates can restore it after a pop.
        myBtnProgress.setText(btnText);

        ButtonState state = myNextBtnStates.get(myStep);

        if(state == null){
            state = new ButtonState();
        }
        state.btnText = btnText;
        myNextBtnStates.put(myStep, state);
    }

    /*
     * Sets the text of the back button.
     * @param btnText The text to display on the button.
     */
    protected void setBackButtonText(String btnText) {
        myBtnCancel.setText(btnText);

        ButtonState state = myBackBtnStates.get(myStep);

        if(state == null){
            state = new ButtonState();
        }
        state.btnText = btnText;
        myBackBtnStates.put(myStep, state);
    }

    /*
     * Shows or hides the back button and remembers the state for the current step.
     * @param isVisible Flag to tell button it is visible.
     */
    protected void setBackButtonVisibility(boolean isVisible) {
        myBtnCancel.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        ButtonState state = myBackBtnStates.get(myStep);

        if(state == null){
            state = new ButtonState();
        }
        state.isBtnVisible = isVisible;
        myBackBtnStates.put(myStep, state);
    }

    /*
     * Shows or hides the next button and remembers the state for the current step.
     * @param isVisible Flag to tell button it is visible.
     */
    protected void setNextButtonVisibility(boolean isVisible) {
        myBtnProgress.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        ButtonState state = myNextBtnStates.get(myStep);

        if(state == null) {
            state = new ButtonState();
        }

        state.isBtnVisible = isVisible;
        myNextBtnStates.put(myStep, state);
    }

    /**
     * Returns the fragment for the given step, or null when there are no more steps, which makes
     * incrementStep undo its increment.
     */
    protected abstract SingleStepFragment getNextStep(int myStep);
    protected abstract void onResultSet(int step, Object result);

    protected void closeWizard() {
        notifyWizardClosed();
    }

    /**
     * Package-private entry for steps; tags the result with the current step index.
     */
    void onResultSet(Object result) {
        onResultSet(myStep, result);
    }

    /**
     * Restores the snapshots of the step being returned to, and the setters rewrite the same
     * entries; a missing snapshot throws a NullPointerException that is printed and skipped.
     */
    private void resetButtonStates() {
        try {
            ButtonState state = myNextBtnStates.get(myStep);
            setNextButtonText(state.btnText);
            setNextButtonVisibility(state.isBtnVisible);

            state = myBackBtnStates.get(myStep);
            setBackButtonText(state.btnText);
            setBackButtonVisibility(state.isBtnVisible);
        }catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Both the stored activity listener and a parent fragment implementing the callback are told,
     * so both can receive it.
     */
    private void notifyWizardClosed() {
        FormWizardCallback listener = myListener;

        if(listener != null){
            listener.onWizardClosed(FormWizardFragment.this);
        }

        Fragment parent = getParentFragment();
        if(parent != null && parent instanceof FormWizardCallback) {
            ((FormWizardCallback) parent).onWizardClosed(FormWizardFragment.this);
        }
    }

}
