package com.obladex.prometheus.ui.onboarding;

/**
 * Implemented by the activity hosting the setup wizard, so its fragments can find the controller
 * again when they are attached.
 */
public interface SetupWizardControllerProvider {

    SetupWizardController getSetupWizardController();

}
