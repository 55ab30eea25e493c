/*
 * A dialog for entering an API server address and an auth token value, prefilled with the current
 * server. Pressing the keyboard's Go action in the server field dismisses the dialog. The
 * overridden dismiss then copies both fields into PrometheusConfig. The int tag passes through the
 * dialog builder so the hosting activity, set as delegate, can tell which dialog it is handling.
 */
package com.obladex.prometheus.common.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusConfig;

public class ApiServerDialogFragment extends DialogFragment {

    private EditText inputEditText;

    private EditText fakeAuthTokenEt;

    private int tag;

    public static ApiServerDialogFragment newInstance(Context context, int tag) {
        ApiServerDialogFragment dialogFragment = new ApiServerDialogFragment();
        // The tag is kept in fragment arguments as well, so it survives recreation.
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        dialogFragment.setArguments(args);
        dialogFragment.tag = tag;
        return dialogFragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_api_server, null, false);
        inputEditText = (EditText) customView.findViewById(R.id.input_api_server_edit_text);
        fakeAuthTokenEt = (EditText) customView.findViewById(R.id.input_fake_auth_token);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other actions, or events from another view, return false so the default editor
                // behaviour still applies.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO && v.getId() == R.id.input_api_server_edit_text) {
                    handled = true;
                    performGoAction();
                }
                return handled;
            }
        });

        inputEditText.setText(PrometheusConfig.apiServer);
        inputEditText.requestFocus();

        String[] titles = { getString(android.R.string.ok) };
        Context context = getActivity();
        ShineDialogBuilder builder = new ShineDialogBuilder(context, titles).setCustomView(customView);
        // After recreation only the arguments hold the tag, so they take priority. The field is
        // used only as the fallback default.
        if (getArguments() != null) {
            tag = getArguments().getInt("tag", tag);
        }
        builder.setTag(tag);
        // The activity context is the delegate, so button results go to the hosting activity.
        builder.setDelegate(context);
        return builder.create();

    }

    public boolean performGoAction() {
        dismiss();
        return true;
    }

    /**
     * Any call to this dismiss(), including through performGoAction, stores the texts after
     * closing. A value entered before a dismiss() call therefore replaces the current
     * configuration, even when empty.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        PrometheusConfig.apiServer = inputEditText.getText().toString();
        PrometheusConfig.fakeAuthToken = fakeAuthTokenEt.getText().toString();
    }
}
