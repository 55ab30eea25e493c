/*
 * Email entry step of the support flow. The fragment watches its own email field and, on each
 * change, shows an error or a check icon and enables the next button only for an address that
 * ValidateHelper accepts. With the direct contact argument, the button submits a ticket built from
 * the arguments' issue type and message with an empty title, and going back is refused. Without
 * that argument, the button opens SupportContentFragment with the typed email.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.ValidateHelper;
import com.obladex.prometheus.common.widget.MaterialButton;
import com.obladex.prometheus.ui.ticket.TicketRequest;

public class SupportEmailFragment extends TroubleShootingFragment implements TextWatcher, TicketRequest.OnTicketSubmitListener {
    /**
     * Argument keys read in onCreate, set by whoever creates this fragment.
     */
    public static final String ARGUMENT_CONTACT_CS_DIRECTLY = "contact_cs_directly";

    public static final String ARGUMENT_ISSUE_TYPE = "issue_type";
    public static final String ARGUMENT_ISSUE_MESSAGE = "issue_message";

    private EditText mEmailAddress;
    private ImageView mEmailVerifyStatues;
    private TextView mEmailVerifyErrorMsg;
    private MaterialButton mNextButton;

    /**
     * Missing arguments leave this false, the issue type 0 and the message null.
     */
    private boolean mContactCsDirectly = false;
    private int mIssueType;
    private String mIssueMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mContactCsDirectly = args.getBoolean(ARGUMENT_CONTACT_CS_DIRECTLY, false);
            // getInt returns 0 when the key is absent.
            mIssueType = args.getInt(ARGUMENT_ISSUE_TYPE);
            mIssueMessage = args.getString(ARGUMENT_ISSUE_MESSAGE);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tsg_support_email, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmailAddress = (EditText) view.findViewById(R.id.et_tsg_email_address);
        // The fragment itself is the TextWatcher, so onTextChanged below runs on every edit.
        mEmailAddress.addTextChangedListener(this);

        mEmailVerifyStatues = (ImageView) view.findViewById(R.id.iv_email_verify);
        mEmailVerifyErrorMsg = (TextView)view.findViewById(R.id.tv_tsg_email_error_msg);

        mNextButton = (MaterialButton) view.findViewById(R.id.tsg_next_button);
        mNextButton.setOnClickListener(mNextButtonOnClickListener);

        setTitle(R.string.tsg_email_address_title);
        // The summary depends on the mode; in the non-direct mode the button text is also replaced
        // with the send string.
        if(mContactCsDirectly) {
            setSummary(R.string.tsg_email_contact_cs_directly_summary);
        } else {
            setSummary(R.string.tsg_email_summary);
            mNextButton.setText(R.string.send);
        }
    }

    @Override
    protected boolean canGoPrevious() {
        // Going back is refused only in direct contact mode.
        return !mContactCsDirectly;
    }

    private View.OnClickListener mNextButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both paths use the field's current text, which onTextChanged has already accepted
            // whenever the button is enabled.
            if (mContactCsDirectly) {
                submitTicket();
            } else {
                ((TroubleShootingActivity) getActivity()).navigateTo(
                        SupportContentFragment.newInstance(mEmailAddress.getText().toString()), true);
            }
        }
    };

    private void submitTicket() {
        if (PrometheusUtils.isNetworkAvailable()) {
            // The title is sent as an empty string, and the body is the message taken from the
            // arguments.
            TicketRequest.createTicketRequest(getActivity(), mIssueType, mEmailAddress.getText().toString(),
                    "", mIssueMessage, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            DialogDisplayer.alertNetworkError();
        }
    }

    @Override
    public void onTicketSubmitted() {
        ((TroubleShootingActivity) getActivity()).navigateTo(ResultFragment.newInstance(2), true);
        // Same event name as in SupportContentFragment, so both submission paths are counted under
        // one event.
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_tsg_contact_CS");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checks the whole field text rather than the changed range, so pasting or deleting gives
        // the same result as typing. The error text is made INVISIBLE rather than GONE, so it
        // keeps its space and the layout does not shift.
        if (!ValidateHelper.isValidEmailAddress(mEmailAddress.getText().toString())) {
            mEmailVerifyErrorMsg.setVisibility(View.VISIBLE);
            mEmailVerifyStatues.setImageResource(R.drawable.ic_tsg_email_error);
            mEmailVerifyStatues.setVisibility(View.VISIBLE);
            mNextButton.setEnabled(false);
        } else {
            mEmailVerifyErrorMsg.setVisibility(View.INVISIBLE);
            mEmailVerifyStatues.setImageResource(R.drawable.ic_tsg_email_correct);
            mEmailVerifyStatues.setVisibility(View.VISIBLE);
            mNextButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
