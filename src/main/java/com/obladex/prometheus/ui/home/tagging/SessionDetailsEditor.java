/*
 * Base class for a session editor: subclasses supply the fields, colors, resource ids and use
 * cases, and the hosting activity drives it. initialize() must run first because it installs the
 * default overlap checker, which never reports an overlap. After onBeginBindEditor,
 * buildEditableFieldViews lays out the subclass's fields. commitEdit and delete each store a
 * listener and run a use case. onEditFinished and onDeleteFinished later route the Event's success
 * flag to the stored listener. Subclasses call onDetailsChanged when a field changes, and it
 * forwards to the listener the activity registered.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Space;

import com.obladex.prometheus.common.widget.EditableValueView;
import com.obladex.prometheus.domain.Event;
import com.obladex.prometheus.domain.UseCase;

import java.util.List;

public abstract class SessionDetailsEditor {
    /**
     * Used as a LayoutParams height, so it is a raw pixel count for full-width (size 2) rows and
     * does not scale with screen density.
     */
    private final int EDIT_SINGLE_LINE_VIEW_HEIGHT = 80;
    private Context mContext;
    private int mTimezoneOffset;
    /**
     * Each listener and use case is kept from the start call until the matching finished callback,
     * so commitEdit or delete must run before onEditFinished or onDeleteFinished.
     */
    private ResultListener mCommitResultListener;
    private UseCase mCommitUseCase;
    private ResultListener mDeleteResultListener;
    private UseCase mDeleteUseCase;

    /**
     * Stays null until initialize() runs.
     */
    private OverlapChecker mOverlapChecker;

    private OnDetailsChangedListener mOnDetailsChangedListener;

    public SessionDetailsEditor(Context context, int timezoneOffset) {
        mContext = context;
        mTimezoneOffset = timezoneOffset;
    }

    public Context getContext() {
        return mContext;
    }

    public int getTimezoneOffset() {
        return mTimezoneOffset;
    }

    /**
     * Stores the new offset before calling the hook, so an override of onTimezoneOffsetChanged
     * already sees it through getTimezoneOffset().
     */
    public void changeTimezoneOffset(int timezoneOffset) {
        mTimezoneOffset = timezoneOffset;
        onTimezoneOffsetChanged(timezoneOffset);
    }

    protected void onTimezoneOffsetChanged(int timezoneOffset) {
    }

    /**
     * Initializes the editor. Called by the activity right after the editor has been created.
     */
    public void initialize() {
        // Gives the activity's overlap check a non-null checker; a subclass can swap it with
        // setOverlapChecker after calling super.initialize().
        mOverlapChecker = new NeverOverlapChecker();
    }

    /**
     * When this returns false, the activity hides the intensity seeker and never calls
     * setIntensity.
     */
    public boolean isHasIntensityField() {
        return false;
    }

    public int getInitIntensity() {
        return 0;
    }

    public void setIntensity(int intensity) {
    }

    /**
     * Called by the activity before it starts binding the editor's data to its views.
     */
    public void onBeginBindEditor() {
    }

    public abstract int getLargeIconResId();

    public abstract int getPrimaryColor();

    /**
     * Packs fields into horizontal rows of two columns, with column tracking the next free slot (0
     * or 1). Example for sizes 0,1,2,0: the first field opens a row and leaves column at 1. The
     * half field fills slot 1 and column wraps to 0. The size-2 field gets its own full-width row
     * with column left at 0. The last field opens a new row. Throws if the container already has
     * children.
     */
    public final void buildEditableFieldViews(LinearLayout container) {
        if (container.getChildCount() > 0) {
            throw new IllegalStateException(
                    "The editable field container should be empty before building editable views.");
        }
        container.setOrientation(LinearLayout.VERTICAL);
        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout rowLayout = null;
        int column = 0;
        for (ValueField<?> valueField : getEditableValueFields()) {
            // A new row starts whenever the previous row is full or none exists yet.
            if (column == 0) {
                rowLayout = new LinearLayout(container.getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(rowLayout);
            }

            LinearLayout valueView;
            if (valueField.isThisViewEditableValueView()) {
                valueView = valueField.buildEditableValueView(inflater, rowLayout);
            } else {
                valueView = valueField.buildToggleView(inflater, rowLayout);
            }

            // Labels are tinted with the editor's primary color.
            if (valueView instanceof EditableValueView) {
                ((EditableValueView) valueView).setLabelColor(getPrimaryColor());
            }

            switch (valueField.getSize()) {
                case 0:
                    // Takes one of the two columns of the current row
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    rowLayout.addView(valueView, params);
                    // Alternates 0 and 1, so two size-0 fields share a row.
                    column = (column + 1) % 2;
                    break;
                case 1:
                    // Half width; a spacer fills the rest of the row when placed in the first column
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    rowLayout.addView(valueView, params);

                    column++;
                    // When the half field takes the first slot, a Space fills the second, and
                    // column goes 1 to 2 and then wraps to 0.
                    if (column == 1) {
                        Space space = new Space(container.getContext());
                        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                        rowLayout.addView(space, params);
                        column++;
                    }
                    column = column % 2;
                    break;
                case 2:
                    // Full width on a row of its own
                    if (column == 1) {
                        Space space = new Space(container.getContext());
                        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                        rowLayout.addView(space, params);
                        column = 0;
                    }
                    rowLayout = new LinearLayout(container.getContext());
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    container.addView(rowLayout);
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            EDIT_SINGLE_LINE_VIEW_HEIGHT, 1.0f);
                    rowLayout.addView(valueView, params);
                    break;
                default:
                    throw new IllegalArgumentException("Illegal field size " + valueField.getSize());
            }
            // The hook only gets views that are EditableValueView instances.
            if (valueView instanceof EditableValueView) {
                onValueFieldViewBuilt(valueField, (EditableValueView) valueView);
            }
        }
    }

    protected void onValueFieldViewBuilt(ValueField<?> valueField, EditableValueView view) {
    }

    public abstract List<ValueField<?>> getEditableValueFields();

    public abstract int getJumpMessageResId();

    public abstract int getJumpButtonTextResId();

    public Intent getEditOverlappedSessionIntent(Context context) {
        return null;
    }

    /**
     * With this default the activity keeps the confirm button disabled until a subclass reports
     * readiness.
     */
    protected boolean isReadyToCommit() {
        return false;
    }

    /**
     * Replaces any earlier listener, so only the latest caller is told the result.
     */
    public void commitEdit(ResultListener resultListener) {
        mCommitResultListener = resultListener;
        mCommitUseCase = createCommitUseCase();
        mCommitUseCase.execute();
    }

    protected abstract UseCase createCommitUseCase();

    public void onEditFinished(Event event) {
        if (event.isSuccess()) {
            mCommitResultListener.onSuccess();
        } else {
            mCommitResultListener.onFailed();
        }
    }

    public boolean isDeletable() {
        return false;
    }

    public abstract int getConfirmButtonTextResId();

    public abstract int getTitleResId();

    public int getDeleteWarningMessageResId() {
        return 0;
    }

    /**
     * Throws unless isDeletable() is true. The default createDeleteUseCase returns null, so a
     * subclass that returns true must override it.
     */
    public void delete(ResultListener resultListener) {
        if (!isDeletable()) {
            throw new RuntimeException("You can not delete a session that can't be deleted");
        }
        mDeleteUseCase = createDeleteUseCase();
        mDeleteResultListener = resultListener;
        mDeleteUseCase.execute();
    }

    protected UseCase createDeleteUseCase() {
        return null;
    }

    public void onDeleteFinished(Event event) {
        if (event.isSuccess()) {
            mDeleteResultListener.onSuccess();
        } else {
            mDeleteResultListener.onFailed();
        }
    }

    protected OverlapChecker getOverlapChecker() {
        return mOverlapChecker;
    }

    protected void setOverlapChecker(OverlapChecker overlapChecker) {
        mOverlapChecker = overlapChecker;
    }

    /**
     * Called by the activity when the overlapped session has been deleted from its own editor.
     */
    public void onOverlappedSessionChanged() {
    }

    /**
     * Does nothing when no listener is set.
     */
    protected void onDetailsChanged() {
        if (mOnDetailsChangedListener != null) {
            mOnDetailsChangedListener.onDetailsChanged();
        }
    }

    public void setOnDetailsChangedListener(OnDetailsChangedListener listener) {
        mOnDetailsChangedListener = listener;
    }

    interface OverlapChecker {
        boolean checkOverlap();
        Object getOverlappedSession();
    }

    interface OnDetailsChangedListener {
        void onDetailsChanged();
    }

    /**
     * Default checker used until a subclass installs its own.
     */
    private class NeverOverlapChecker implements OverlapChecker {

        @Override
        public boolean checkOverlap() {
            return false;
        }

        @Override
        public Object getOverlappedSession() {
            return null;
        }
    }
}
