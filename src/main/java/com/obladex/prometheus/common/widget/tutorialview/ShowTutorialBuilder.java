/*
 * Collects settings for a TutorialView through chained calls and hands back the configured view.
 * The constructor creates one TutorialView for the given Activity. Each setter forwards its value
 * to that same instance and returns the builder. build returns the instance as is, so settings
 * applied after build still reach the view already returned.
 */
package com.obladex.prometheus.common.widget.tutorialview;

import android.app.Activity;
import android.view.View;

public class ShowTutorialBuilder {

    /**
     * The single view that every setter writes to; it is created once in the constructor and never
     * replaced, so repeated build calls return the same object.
     */
    TutorialView showTipsView;

    /**
     * Provide an Activity to create a boilerplate ShowCaseView that you can
     * customize
     * with more details.
     *
     * @param act The Activity we're currently in.
     */
    public ShowTutorialBuilder(Activity act) {

        showTipsView = new TutorialView(act);
    }

    public TutorialView build() {
        return showTipsView;
    }

    public ShowTutorialBuilder setTarget(View target) {
        showTipsView.setTarget(target);
        return this;
    }

    public ShowTutorialBuilder setSecondTargetView(View target) {
        showTipsView.setSecondTargetView(target);
        return this;
    }

    public ShowTutorialBuilder setTitle(String title) {
        showTipsView.setTitle(title);
        return this;
    }

    public ShowTutorialBuilder setSecondTitle(String title) {
        showTipsView.setSecondTitle(title);
        return this;
    }

    public ShowTutorialBuilder setDescription(String description) {
        showTipsView.setDescription(description);
        return this;

    }

    /**
     * Sets the one-time flag and its id together, so callers going through the builder cannot turn
     * the flag on without supplying an id.
     */
    public ShowTutorialBuilder displayOneTime(int id) {
        showTipsView.setDisplayOneTime(true);
        showTipsView.setDisplayOneTimeID(id);
        return this;
    }


    public ShowTutorialBuilder setCallback(ShowTipsViewInterface listener) {
        showTipsView.setCallback(listener);
        return this;
    }

    public ShowTutorialBuilder setDelay(int delay) {
        showTipsView.setDelay(delay);
        return this;
    }

    public ShowTutorialBuilder setBackgroundColor(int color) {
        showTipsView.setBackgroundColor(color);
        return this;
    }

    /**
     * Passes the starting step straight to the view; the builder keeps no copy of this or any
     * other value.
     */
    public ShowTutorialBuilder setStep(int step) {
        showTipsView.setStep(step);
        return this;
    }

    public ShowTutorialBuilder setTargetType(int type) {
        showTipsView.setTargetType(type);
        return this;
    }

    public ShowTutorialBuilder setThirdTargetView(View thirdTargetView) {
        showTipsView.setThirdTargetView(thirdTargetView);
        return this;
    }

    public ShowTutorialBuilder setFourthTargetView(View fourthTargetView) {
        showTipsView.setFourthTargetView(fourthTargetView);
        return this;
    }

    public ShowTutorialBuilder setFifthTargetView(View fifthTargetView) {
        showTipsView.setFifthTargetView(fifthTargetView);
        return this;
    }

}
