/*
 * Shows and dismisses the app's dialogs through static helpers: one-button, multi-button and
 * multiple-choice alerts built with ShineDialogBuilder, plus a progress dialog. Each path that
 * builds or shows a dialog first calls shouldShowAlert, so a null, non-Activity or finishing
 * context makes it do nothing. The latest alert shown here is kept in alertDialog and the progress
 * dialog in progressDialog. isShowingDialog, dismissAlert and dismissProgress act only on those
 * fields, so a newer alert replaces the reference to an older one without closing it.
 */
package com.obladex.prometheus.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Spanned;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.ViewServer;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.common.wrapper.AlertDialogWrapper;

public class DialogUtils {
	/**
	 * Latest alert created by the alert methods; buildConfirmDialog does not set it. Only a
	 * successful dismissAlert clears it.
	 */
	private static AlertDialogWrapper alertDialog = null;
	/**
	 * Current progress dialog; alertProgress dismisses it before creating a new one.
	 */
	private static ProgressDialog progressDialog = null;
	
	public static void alert(final Context context, final String messsage) {
		// Empty title, with the system Cancel string as the only button.
		alert(context, "", messsage);
	}

	public static void alert(final Context context, final String title,
			final String messsage) {
		// The single button is labelled with the system Cancel string, and tapping it closes the
		// alert.
		alert(context, title, messsage, context.getString(android.R.string.cancel));
	}
	
	public static void alertNetworkError(Context context){  
		alert(context, R.string.alert_network_error,
				R.string.alert_network_error_msg, android.R.string.ok);
	}
	
	public static void alert(final Context context, final String title,
			final String messsage, String btnTitle) {
		// The delegate must be built before the call so it records the previous alertDialog.
		// takeShownDialog runs afterwards and keeps the new wrapper only if the call replaced the
		// field. If shouldShowAlert failed, the field is unchanged, mShown stays null and a click
		// does nothing.
		ClosesOwnDialog delegate = new ClosesOwnDialog();
		alert(context, title, messsage, btnTitle, true, delegate);
		delegate.takeShownDialog();
	}

	public static void alert(final Context context, final String title,
							 final Spanned messsage, String btnTitle) {
		ClosesOwnDialog delegate = new ClosesOwnDialog();
		alert(context, title, messsage, btnTitle, true, delegate);
		delegate.takeShownDialog();
	}

	/**
	 * Closes the dialog its button belongs to when it is tapped, then removes the popup from
	 * ViewServer. The dialog is the one the alert call showed, if it showed one.
	 */
	private static class ClosesOwnDialog implements ShineDialogBuilder.OnClickOnShineDialog {
		/**
		 * Snapshot taken at construction, compared in takeShownDialog to tell whether the alert
		 * call set a new wrapper.
		 */
		private final AlertDialogWrapper mPrevious = alertDialog;
		private AlertDialogWrapper mShown;

		void takeShownDialog() {
			if (alertDialog != mPrevious) {
				mShown = alertDialog;
			}
		}

		public void onClick(TextView view, int index, int tag) {
			if(mShown != null){
				mShown.dismiss();
				ViewServer.get().removePopup();
			}
		}
	}
	public static void alert(final Context context, final String title,
			final String messsage, String btnTitle, boolean isCancelAble, ShineDialogBuilder.OnClickOnShineDialog delegate) {
		// The new wrapper overwrites alertDialog without dismissing any earlier alert that may
		// still be showing.
		if (DialogUtils.shouldShowAlert(context)) {
			String[] buttons = { btnTitle };
			ShineDialogBuilder  builder = new ShineDialogBuilder(context,
					buttons);
			builder.setMessage(messsage).setTitle(title).setDelegate(delegate);
			alertDialog = builder.createWrapper();
			alertDialog.setCancelable(isCancelAble);
			alertDialog.show();
		}
	}

	public static void alert(final Context context, final String title,
							 final Spanned messsage, String btnTitle, boolean isCancelAble, ShineDialogBuilder.OnClickOnShineDialog delegate) {
		if (DialogUtils.shouldShowAlert(context)) {
			String[] buttons = { btnTitle };
			ShineDialogBuilder  builder = new ShineDialogBuilder(context,
					buttons);
			builder.setMessage(messsage).setTitle(title).setDelegate(delegate);
			alertDialog = builder.createWrapper();
			alertDialog.setCancelable(isCancelAble);
			alertDialog.show();
		}
	}

	/**
	 * A null context is skipped here because getString would fail on it. Non-null contexts still
	 * pass through shouldShowAlert in the String overload.
	 */
	public static void alert(Context context, int titleResId,
			int messageResId, int btnTitleResId){
		if(context != null){
			String message = context.getString(messageResId);
			String title = context.getString(titleResId);
			String btnTitle = context.getString(btnTitleResId);
			alert(context, title, message, btnTitle); 
		}
	}
	

	public static void alert(final Context context, final String title,
			final String messsage, String[] btnTitle, ShineDialogBuilder.OnClickOnShineDialog click) {
		// Unlike the next overload, this one leaves cancelable at the wrapper's default.
		if (DialogUtils.shouldShowAlert(context)) {
			ShineDialogBuilder  builder = new ShineDialogBuilder(context, btnTitle);
			builder.setMessage(messsage).setTitle(title).setDelegate(click);
			alertDialog = builder.createWrapper();
			alertDialog.show();
		}
	}
	
	public static void alert(final Context context, final String title,
			final String messsage, String[] btnTitle, boolean isCancelAble, ShineDialogBuilder.OnClickOnShineDialog click) {
		if (DialogUtils.shouldShowAlert(context)) {
			ShineDialogBuilder  builder = new ShineDialogBuilder(context, btnTitle);
			builder.setMessage(messsage).setTitle(title).setDelegate(click);
			alertDialog = builder.createWrapper();
			alertDialog.setCancelable(isCancelAble);
			alertDialog.show();
		}
	}

	public static void alertMultipleChoicesDialog(final Context context, final String title,
			final String[] btnTitle, ShineDialogBuilder.OnClickOnShineDialog click) {
		if (DialogUtils.shouldShowAlert(context)) {
			// 1 selects the multiple-choices layout
			ShineDialogBuilder builder = new ShineDialogBuilder(context, 1, btnTitle);
			// No message; the choices come from btnTitle.
			builder.setMessage(null).setTitle(title).setDelegate(click);
			alertDialog = builder.createWrapper();
			alertDialog.show();
		}
	}
	
	public static boolean isShowingDialog(){
		return alertDialog == null ? false : alertDialog.isShowing();
	}

	
	public static void alertProgress(final Activity context, String message, boolean isCancelAble){
		if (DialogUtils.shouldShowAlert(context)) {
			// Closes the previous progress dialog first, so two are not stacked.
			dismissProgress(context);

			// When cancelable, Back closes the dialog through dismissProgress, which also clears
			// the field. The other variant ignores Back.
			if(isCancelAble){
				progressDialog = new ProgressDialog(context){
					@Override
					public void onBackPressed(){
						dismissProgress((Activity)context);    	
					}
				};
			}else{
				progressDialog = new ProgressDialog(context){
					@Override
					public void onBackPressed(){}
				};
			}
			progressDialog.setMessage(message);
			progressDialog.setCancelable(isCancelAble);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}
	
	public static void alertProgress(final Activity context, String message){
		alertProgress(context, message, false); 
	}
	
	public static void alertProgress(final Activity context, int resourceId){
		alertProgress(context, context.getString(resourceId), false);
	}
	
	public static void alertProgress(final Activity context, int resourceId, boolean isCancelAble){
		alertProgress(context, context.getString(resourceId), isCancelAble);
	}
	
	public static void dismissProgress(final Activity context){
		// Does nothing when no dialog is showing or the activity is null or destroyed. The field
		// is cleared only after dismiss returns, so a caught IllegalArgumentException leaves it
		// set.
		if (progressDialog != null && progressDialog.isShowing() && context != null && !context.isDestroyed()){
			try {
				progressDialog.dismiss();    
				progressDialog = null;    
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	public static void dismissAlert() {
		if (isShowingDialog()) {
			try {
				alertDialog.dismiss();
				alertDialog = null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds but does not show a dialog whose buttons are Cancel at index 0 and Confirm at index
	 * 1. The tag is passed to the builder. Returns null when shouldShowAlert fails, so callers
	 * must check for it. The result is not stored in alertDialog, so isShowingDialog and
	 * dismissAlert ignore it.
	 */
	public static AlertDialogWrapper buildConfirmDialog(Context context, ShineDialogBuilder.OnClickOnShineDialog listener,
										int tag, Object message, Object header) {
		if (DialogUtils.shouldShowAlert(context)) {
			String btn1 = context
					.getString(android.R.string.cancel);
			String btn2 = context
					.getString(R.string.alert_confirm);
			String[] buttons = { btn1, btn2 };
			return  new ShineDialogBuilder(
					context, buttons).setDelegate(listener)
					.setTag(tag).setMessage(message).setTitle(header)
					.createWrapper();
		}
		return null;
	}
	
	public static void alertUnexpectedError(Context context){
		alert(context, R.string.alert_oops,
				R.string.error_unexpected, android.R.string.ok);
	}
	
	public static boolean shouldShowAlert(Context context){
		// An application or service Context fails the instanceof check, so every alert needs a
		// live Activity.
		return context != null && context instanceof Activity && !(((Activity)context).isFinishing());
	}

	
}
