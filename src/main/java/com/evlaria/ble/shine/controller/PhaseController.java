/*
 * Base for controllers that run an action as a sequence of requests: sendRequest makes a request
 * current and hands it to the listener to send, and subclasses react in onResponse and
 * onNotification. state starts at -1 and holds a final result code once set.
 */
package com.evlaria.ble.shine.controller;

import com.evlaria.ble.obfuscated.request.BaseRequest;
import com.evlaria.ble.shine.ActionID;

public abstract class PhaseController {
    public static interface ControllerListener {
        public void onCommand(PhaseController phaseController, BaseRequest phase);

        public void onControllerFailed(PhaseController phaseController);

        public void onControllerDone(PhaseController phaseController);

        public void onPhaseEnded(PhaseController phaseController);

        public void onPhaseAborted(PhaseController phaseController);

        public void onPhaseTimedOut(PhaseController phaseController);
    }

    /**
     * The request most recently passed to sendRequest; subclasses compare replies against it.
     */
    protected BaseRequest currentPhase;
    protected ControllerListener listener;
    protected int state;
    private String actionName = null;
    private ActionID actionId = null;

    protected PhaseController(ActionID actionId, String actionName,
            ControllerListener listener) {
        this.actionId = actionId;
        this.actionName = actionName;
        this.listener = listener;
        this.state = -1;
    }

    public ActionID getActionId() {
        return actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public ControllerListener getListener() {
        return listener;
    }

    public void onStart() {

    }

    /**
     * Records result 7, reports failure and drops the current request, so later replies no longer
     * match it.
     */
    public void cancel() {
        this.state = 7;
        this.listener.onControllerFailed(this);
        this.currentPhase = null;
    }

    public void onResponse(BaseRequest phase, int error) {
    }

    public void onNotification(BaseRequest phase, int error) {
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    // -1 is the initial state; any other value is a final result code
    public boolean isFinished() {
        return this.state != -1;
    }

    /**
     * A null request, such as the one OtaController.createPhase returns for an unlisted type, is
     * not sent; instead it fails the controller with result 6.
     */
    public void sendRequest(BaseRequest request) {
        if (request != null) {
            this.currentPhase = request;
            this.listener.onCommand(this, request);
        } else {
            this.state = 6;
            this.listener.onControllerFailed(this);
        }
    }
}
