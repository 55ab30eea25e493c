/*
 * Asks for a contact email, prefilled with a default, before a support ticket is sent. Both the
 * Submit button and the keyboard's Go action run performSubmitAction. It validates the address and
 * either passes it, with the stored ticket id, invalid-serial flag and serial number, to the
 * delegate, or marks the field with an error and keeps the dialog open. Cancel just dismisses.
 */
package com.obladex.prometheus.ui.ticket;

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
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.ValidateHelper;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;

public class TicketDialogFragment extends DialogFragment {

	public interface SubmitTicketDelegate {
		public void submitTicket(String email, int ticketType, boolean hasInvalidSN,String serialNumber);
	}

	private int mTicketId;
	private boolean mHasInvalidSN;
	private String mSerialNumber;
	private String mDefaultEmailAddress;

	private EditText mEmailField;
	private SubmitTicketDelegate mSubmitTicketDelegate;

	/**
	 * Values go straight into the new fragment's fields. The delegate must be non-null, because
	 * submitTicket calls it without a check.
	 */
	static public TicketDialogFragment newInstance(int ticketId, boolean hasInvalidSN, String serialNumber,
	                                               SubmitTicketDelegate submitTicketDelegate,
	                                               String defaultEmailAddress) {
		TicketDialogFragment dialogFragment = new TicketDialogFragment();
		dialogFragment.mTicketId = ticketId;
		dialogFragment.mHasInvalidSN = hasInvalidSN;
		dialogFragment.mSerialNumber = serialNumber;
		dialogFragment.mDefaultEmailAddress = defaultEmailAddress;
		dialogFragment.mSubmitTicketDelegate = submitTicketDelegate;
		Bundle args = new Bundle();
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_contact_evlaria, null, false);
		mEmailField = (EditText) customView.findViewById(R.id.input_email_edit_text);
		mEmailField.setText(mDefaultEmailAddress);
		mEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Go action from the email field is consumed. Returning false for any
				// other action leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					if (v.getId() == R.id.input_email_edit_text) {
						handled = true;
						performSubmitAction();
					}
				}
				return handled;
			}
		});
		mEmailField.requestFocus();
		String[] btnTitles = {getString(android.R.string.cancel), getString(R.string.submit)};
		Context context =  getActivity();
		ShineDialogBuilder builder = new ShineDialogBuilder(context, btnTitles)
				.setCustomView(customView);
		builder.setDelegate(new ShineDialogBuilder.OnClickOnShineDialog() {
			@Override
			public void onClick(TextView view, int index, int tag) {
				// Index follows btnTitles: 0 is Cancel and 1 is Submit. Any index other than 1 is
				// treated as Cancel.
				if (index == 1) {
					// The dialog is dismissed and the submit event logged only when the email
					// passed validation.
					if (performSubmitAction()) {
						dismiss();
						UserEventManager.sharedInstance().logEvent("m_evlaria_sync_fail_contact_us_tap_submit");
					}
				} else {
					dismiss();
					UserEventManager.sharedInstance().logEvent("m_evlaria_sync_fail_contact_us_tap_cancel");
				}
			}
		});

		return builder.create();
	}

	/**
	 * Returns whether the email was valid, so the button handler can decide whether to dismiss.
	 */
	public boolean performSubmitAction() {
		String email = mEmailField.getText().toString();
		boolean validEmail = ValidateHelper.isValidEmailAddress(email);
		if (validEmail) {
			submitTicket(email);
		} else {
			mEmailField.setError(getString(R.string.error_invalid_email));
			mEmailField.requestFocus();
		}
		return validEmail;
	}

	public void submitTicket(String email) {
		mSubmitTicketDelegate.submitTicket(email, mTicketId, mHasInvalidSN, mSerialNumber);
	}

}
