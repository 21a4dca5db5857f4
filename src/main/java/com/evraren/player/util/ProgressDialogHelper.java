/*
 * Shows and hides one shared loading dialog across screens through a single static instance.
 * showDialog creates the fragment lazily and returns if it is already added, and closeDialog
 * dismisses it and drops the reference so the next show builds a fresh one. Since the field is
 * shared, a close from any screen hides the dialog opened by another.
 */
package com.evraren.player.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.R;

/**
 * 加载进度条
 */
public class ProgressDialogHelper {
	
	private final static String TAG = ProgressDialogHelper.class.getSimpleName();

	private DialogFragment mDialogFragment = null;
	
	private static final ProgressDialogHelper mInstance = new ProgressDialogHelper();

	public static ProgressDialogHelper getInstance() {
		return mInstance;
	}

	/**
	 * 显示对话框
	 */
	public void showDialog(FragmentActivity context) {
		if (mDialogFragment == null) {
			mDialogFragment = createProgressDialog(context);
		} else if (mDialogFragment.isAdded()) {
			return;
		}
		mDialogFragment.show(context.getSupportFragmentManager(), TAG);
	}

	/**
	 * 结束进度对话框
	 */
	public void closeDialog() {
		if (null != mDialogFragment) {
			mDialogFragment.dismiss();
			// Clearing the field makes the next showDialog build a new fragment instead of reusing
			// a dismissed one.
			mDialogFragment = null;
		}
	}
	
	private DialogFragment createProgressDialog(Context context) {
		
		DialogFragment dialogFragment = new DialogFragment() {
			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
			    return inflater.inflate(R.layout.favourite_loading_layout, container, false);
			}
		};
		
		dialogFragment.setStyle(R.style.progress_dialog, R.style.progress_dialog);
		// Cancelling removes the fragment but keeps mDialogFragment set, which showDialog handles
		// by re-showing it.
		dialogFragment.setCancelable(true);
		
		return dialogFragment;
	}

	/**
	 * Create a dialog box which shows a progress bar.
	 */
	@SuppressLint("InflateParams")
	private static Dialog createProgressDialog(Context context, String text) {
	    View layout = LayoutInflater.from(context).inflate(R.layout.favourite_loading_layout, null);

		// Unlike the fragment version, this plain Dialog cannot be cancelled by the user.
		Dialog dialog = new Dialog(context, R.style.progress_dialog);
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		
	    return dialog;
	}
	
}
