/*
 * Form for a support ticket's title and message, sent for an email address passed in through
 * newInstance. Every edit to either field rechecks both and enables the send button only when both
 * are non-empty. Tapping the button submits a TicketRequest on the thread pool if the network is
 * available, or shows a network error dialog otherwise. When the request calls back
 * onTicketSubmitted, the screen navigates to a ResultFragment and logs an event.
 */
package com.obladex.prometheus.ui.troubleshooting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.MaterialButton;
import com.obladex.prometheus.ui.ticket.TicketRequest;

public class SupportContentFragment extends TroubleShootingFragment implements TicketRequest.OnTicketSubmitListener{
    private EditText mFormTitle;
    private EditText mFormContent;
    private MaterialButton mSendButton;
    private String mEmailAddr;
    private static final String EXTRA_EMAIL_ADDRESS = "extra_email_address";

    /**
     * Create this fragment through this factory, because onViewCreated reads the arguments without
     * a null check.
     */
    public static SupportContentFragment newInstance(String userEmail) {
        Bundle args = new Bundle();
        args.putString(EXTRA_EMAIL_ADDRESS, userEmail);

        SupportContentFragment fragment = new SupportContentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tsg_support_content, container, false);
    }

    @Override
    protected boolean canGoPrevious() {
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.tsg_email_form_title);
        setSummary(R.string.tsg_email_summary);
        
        mEmailAddr = getArguments().getString(EXTRA_EMAIL_ADDRESS);
        mFormTitle = (EditText) view.findViewById(R.id.et_tsg_email_title);
        // Focus starts in the title field.
        mFormTitle.requestFocus();
        mFormTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged( final CharSequence s, final int start, final int before, final int count) {
                // Both watchers call validate on every change, so either field can toggle the
                // button.
                validate();
            }

            @Override
            public void afterTextChanged( final Editable s) {}
        });
        mFormContent = (EditText) view.findViewById(R.id.et_tsg_email_content);
        mFormContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged( final CharSequence s, final int start, final int before, final int count) {
                validate();
            }

            @Override
            public void afterTextChanged( final Editable s) {}
        });

        mSendButton = (MaterialButton) view.findViewById(R.id.tsg_send_button);
        mSendButton.setOnClickListener(mSendButtonOnClickListener);
    }

    private View.OnClickListener mSendButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitTicket();
        }
    };

    /**
     * Only the exact empty string disables the button, so a field of spaces counts as filled.
     * Until the first edit, the button keeps whatever enabled state the layout gives it.
     */
    private void validate() {
        if ("".equals(mFormTitle.getText().toString()) || "".equals(mFormContent.getText().toString())) {
            mSendButton.setEnabled(false);
        } else {
            mSendButton.setEnabled(true);
        }
    }
    
    private void submitTicket() {
        if (PrometheusUtils.isNetworkAvailable()) {
            // This fragment is passed as the listener, so the request reports back through
            // onTicketSubmitted below. Field text is read at tap time.
            TicketRequest.createTicketRequest(getActivity(), 5, mEmailAddr,
                    mFormTitle.getText().toString(), mFormContent.getText().toString(), this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // With no network, nothing is sent and the form stays as it is, so the user can retry.
            DialogDisplayer.alertNetworkError();
        }
    }
    
    @Override
    public void onTicketSubmitted() {
        ((TroubleShootingActivity)getActivity()).navigateTo(ResultFragment.newInstance(2), true);
        // Logged after the navigation is requested.
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_tsg_contact_CS");
    }
}
