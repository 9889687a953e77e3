package com.garleren.music4uplayer.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Toast;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.views.controls.DialogMessage;

/**
 * Toasts and dialogs the screens show through BaseActivity's msgUtil.
 */
public class MsgUtil {

	public void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A progress wheel dialog, not yet shown: the screens show it when a request starts and
	 * dismiss it when it ends.
	 */
	public Dialog initCustomDialogProgress(Context context, DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	public void showDialogMessage(Context context, String title, String message, boolean showOk, boolean showCancel,
			String okText, String cancelText, DialogMessage.ProcessDialogMessage process) {
		new DialogMessage(context, title, message, showOk, showCancel, okText, cancelText, process).show();
	}
}
