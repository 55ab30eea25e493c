package com.obladex.prometheus.ui.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * One screen of the setup wizard. It reaches the wizard through its SetupWizardController, which
 * the controller gives it before it is added (or the hosting activity provides on attach), and
 * asks the wizard for its toolbar and progress bar once its view exists.
 */
public abstract class SetupWizardFragment extends Fragment {

    protected SetupWizardController mSetupWizardController;

    public void setSetupWizardController(SetupWizardController controller) {
        mSetupWizardController = controller;
    }

    public SetupWizardController getSetupWizardController() {
        return mSetupWizardController;
    }

    protected Context getSetupWizardContext() {
        return mSetupWizardController.getContext();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mSetupWizardController == null && activity instanceof SetupWizardControllerProvider) {
            setSetupWizardController(((SetupWizardControllerProvider) activity).getSetupWizardController());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSetupWizardController.requestUpdateToolbar(getToolbarConfiguration());
        mSetupWizardController.requestUpdateProgressBar(getProgressBarConfiguration());
    }

    public ToolbarConfiguration getToolbarConfiguration() {
        return new ToolbarConfiguration(getSetupWizardContext());
    }

    /**
     * No progress bar unless a screen shows one.
     */
    public ProgressBarConfiguration getProgressBarConfiguration() {
        return new ProgressBarConfiguration(getSetupWizardContext()) {
            @Override
            public boolean hasProgressBar() {
                return false;
            }
        };
    }

    /**
     * The toolbar's next button was tapped.
     */
    public void onNext() {
    }

    /**
     * True when the screen handled back itself, so the wizard does not go back.
     */
    public boolean onBack() {
        return false;
    }

    /**
     * A result that reached the wizard's activity while this screen is on top.
     */
    public void onParentActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
